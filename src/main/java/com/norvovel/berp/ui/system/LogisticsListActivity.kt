/*
 * Shows a pull-to-refresh list of logistics company names and lets the user add, rename and delete
 * entries through dialogs that call the server. The whole list is fetched by getNetData in
 * onResume and on pull, and again after each successful add, rename or delete; every load that
 * returns data builds a fresh adapter. Row buttons reach the activity's methods because the
 * adapter and holder are inner classes. Failure callbacks for add, rename and delete do nothing,
 * and the list failure only stops the refresh spinner.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.EditDialog
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

class LogisticsListActivity : BaseActivity() {


    var noticeView:NoticeView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout supplies recycler_common and refresh_common, which the synthetic import
        // exposes as properties.
        setContentWithTitle("物流公司管理", R.layout.a_common_refresh_recycler)
        // The confirmed dialog text goes to insert, which rejects an empty name before any request
        // is made.
        setRightTitle("添加",R.color.theme_color,View.OnClickListener {
            EditDialog.Builder(getContext())
                .setTitle("添加物流公司")
                .setLengh(20)
                .setHint("请填写物流名称")
                .setSureClick(object : EditDialog.OnSelectNum{
                    override fun selectNum(depname: String?) {
                        insert(depname!!)
                    }
                }).create().show()
        })
        noticeView = NoticeView(this)
        recycler_common.layoutManager= LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false)
        recycler_common.addItemDecoration(RecycleViewDivider(getContext()))
        // Only pull-down refresh is enabled because one request returns the entire list, so there
        // is nothing further to page in.
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(false)

        refresh_common.setOnRefreshListener {
            getNetData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate fetches the list on first display and again every
        // time the screen returns to the foreground.
        getNetData()
    }

    fun insert(name:String){
        // isEmpty only catches zero length, so a name made of spaces passes and is sent.
        if(name.isEmpty()){
            IToast.err("请填写名称")
            return
        }
        HttpC.req(HttpC.createApi().logisticsAdd(name),object :Respo<BaseResponse>{
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("添加成功")
                // The list is reloaded from the server after adding, rather than appending one row
                // locally.
                getNetData()
            }

            override fun def(msg: String, code: Int) {
            }
        })
    }


    fun getNetData() {
        HttpC.req(HttpC.createApi().logisticsList(), object: Respo<ReceivListBean>{
            override fun suc(t: ReceivListBean, code: Int) {
                if (t.data != null) {
                    // If data is null the previous adapter stays, so the old rows remain on
                    // screen.
                    recycler_common.adapter = MyAdapter(t.data!!)
                }
                // finishRefresh is called on both success and failure so the refresh indicator
                // always stops after a load.
                refresh_common.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }

        })
    }


    // Rows read straight from the given list by position; the list is never changed, so a new load
    // means a new adapter.
    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) :
        RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subsys_post, parent, false)
            return MyHolder(view)
        }


        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAuth: TextView
        val tvDelete: TextView
        val tvName: TextView
        val tvDes:TextView
        val tvEdit:TextView

        init {
            tvName = itemView.findViewById(R.id.tv_name)
            tvDelete = itemView.findViewById(R.id.tv_delete)
            tvAuth = itemView.findViewById(R.id.tv_auth)
            tvDes = itemView.findViewById(R.id.tv_des)
            tvEdit = itemView.findViewById(R.id.tv_edit)
        }

        fun bindData(bean: ReceivListBean.DataBean){

            // INVISIBLE keeps tvAuth's space in the shared row layout, while GONE removes tvDes
            // entirely.
            tvAuth.visibility = View.INVISIBLE
            tvDes.visibility = View.GONE
            tvName.text = bean.name

            tvEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The dialog opens with the current name filled in, and confirming sends the
                    // row's id with the new text to update.
                    EditDialog.Builder(getContext())
                        .setTitle("修改物流")
                        .setLengh(20)
                        .setHint("请填写名称")
                        .setEdit(bean.name)
                        .setSureClick(object : EditDialog.OnSelectNum {
                            override fun selectNum(depname: String?) {
                                update(bean.id!!, depname!!)
                            }
                        }).create().show()
                }
            })

            tvDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Deletion only runs after the user confirms, then reloads the list on
                    // success.
                    MyAlertDialog.Builder(itemView.context).setTitle("是否删除")
                        .setSureClick {
                            HttpC.req(
                                HttpC.createApi().logisticstDelete(bean.id!!),
                                object : Respo<BaseResponse> {
                                    override fun suc(t: BaseResponse, code: Int) {
                                        getNetData()
                                    }

                                    override fun def(msg: String, code: Int) {}
                                })
                        }.create().show()
                }
            })
        }

        /**
         * Same empty-name check as insert; it can call getNetData directly because the holder is
         * an inner class of the activity.
         */
        fun update(id:String,name:String){
            if(name.isEmpty()){
                IToast.err("请填写名称")
                return
            }
            HttpC.req(HttpC.createApi().logisticsUpdate(id,name),object : Respo<BaseResponse>{
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("修改成功")
                    getNetData()
                }
                override fun def(msg: String, code: Int) {
                }
            })
        }
    }

    companion object{
        /**
         * Starts the screen with a plain intent carrying no extras.
         */
        fun launch(context: Context){
            context.startActivity(Intent(context,LogisticsListActivity::class.java))
        }
    }


}
