/*
 * Lists logistics companies from the logisticsList API and returns the tapped one to the caller,
 * with an option to add a new company by name. The add button opens an EditDialog limited to 20
 * characters whose confirm callback passes the text to insert. insert rejects an empty name and,
 * after a successful logisticsAdd call, shows a toast and reloads the list through getNetData.
 * getNetData runs on every resume and on every pull-to-refresh and swaps in a new MyAdapter for
 * each successful response. A row tap sends the bean back as JSON with result code 200 and
 * finishes; launch starts the screen for a result with request code 776.
 */
package com.norvovel.berp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ReceivListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.EditDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

/**
 * @desc : 选择物流公司
 */
class SelectLogisticsActivity : BaseActivity() {
    var noticeView: NoticeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("选择物流公司", R.layout.a_common_refresh_recycler)
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            EditDialog.Builder(context).setTitle("添加物流公司").setLengh(20).setHint("请填写物流名称")
                    .setSureClick(object : EditDialog.OnSelectNum {
                        // The dialog hands over its text unchecked; the emptiness check happens in
                        // insert.
                        override fun selectNum(depname: String) {
                            insert(depname)
                        }

                    }).create().show()
        })
        noticeView = NoticeView(this)
        recycler_common.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(false)
        refresh_common.setOnRefreshListener {
            getNetData()
        }
    }

    // Because onResume follows onCreate, this call also performs the initial load.
    override fun onResume() {
        super.onResume()
        getNetData()
    }


    // An empty name, for example "", only shows an error toast and makes no request.
    fun insert(name: String) {
        if (name.length == 0) {
            IToast.err("请填写名称")
            return
        }
        HttpC.req(HttpC.createApi().logisticsAdd(name), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("添加成功")
                getNetData()
            }

            // A failed add gives no feedback from this callback and leaves the list unchanged.
            override fun def(msg: String, code: Int) {
            }
        })
    }

    fun getNetData() {
        HttpC.req(HttpC.createApi().logisticsList(), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                // Null data leaves the previous adapter in place.
                if (t.data != null) {
                    recycler_common.adapter = MyAdapter(t.data)
                }
                // Called on both outcomes so the refresh spinner stops either way.
                refresh_common.finishRefresh()

            }

            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh()
            }
        })
    }


    // Each fetch builds a new adapter over the returned list instead of updating this one.
    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) : RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subsys_post, parent, false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAuth: TextView = itemView.findViewById(R.id.tv_auth)
        val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvDes: TextView = itemView.findViewById(R.id.tv_des)
        val tvEdit: TextView = itemView.findViewById(R.id.tv_edit)


        /**
         * Reuses the post row layout: auth, edit and delete are set to INVISIBLE, so they keep
         * their space, while the description is removed entirely with GONE.
         */
        fun bindData(bean: ReceivListBean.DataBean) {
            tvAuth.visibility = View.INVISIBLE
            tvDes.visibility = View.GONE
            tvName.text = bean.name
            tvEdit.visibility = View.INVISIBLE
            tvDelete.visibility = View.INVISIBLE
            itemView.setOnClickListener {
                // The launching intent has no extras, so the returned intent carries just the
                // chosen bean under "json"; callers check for result code 200 rather than
                // RESULT_OK.
                intent.putExtra("json", Gson().toJson(bean))
                setResult(200, intent)
                finish()
            }

        }

    }

    companion object {

        fun launch(context: Activity) {
            val intent = Intent(context, SelectLogisticsActivity::class.java)
            // Request code 776 is what the caller's onActivityResult must match to pick up the
            // chosen company.
            context.startActivityForResult(intent, 776)
        }
    }
}
