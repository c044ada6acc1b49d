/*
 * Shows the company's departments in a pull-to-refresh list and lets the user add, rename and
 * delete them through server calls. The list is fetched on every resume and on each pull, and each
 * load replaces the RecyclerView adapter with a new MyAdapter over the returned rows. Each row
 * holder wires its edit and delete buttons to dialogs. A successful add, rename or delete calls
 * getNetData again, so the list is reloaded from the server rather than patched locally. Failed
 * requests at most stop the refresh spinner or show a toast.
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
import com.norvovel.berp.bean.DepartmentListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.EditDialog
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class DepartmentListActivity : BaseActivity() {
    var noticeView: NoticeView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("部门管理", R.layout.a_common_refresh_recycler)
        // The add dialog limits input to 20 characters, and its confirm callback hands the text to
        // insert, which does the empty check.
        setRightTitle("添加", R.color.theme_color, View.OnClickListener { EditDialog.Builder(context).setTitle("添加部门").setLengh(20).setHint("请填写部门名称").setSureClick { depname -> insert(depname) }.create().show() })
        noticeView = NoticeView(this)
        findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(RecycleViewDivider(context))
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        // Load-more is off because getNetData always sends the same fixed request, so there is no
        // further request to make.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener { getNetData() }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate fetches the list on first show and again each time
        // the user comes back from another screen.
        getNetData()
    }

    fun insert(name: String) {
        // An empty name gets an error toast and sends no request. A name of only spaces is not
        // empty, so it passes this check.
        if (name.isEmpty()) {
            IToast.err("请填写名称")
            return
        }
        // A successful add reloads the list, as the add dialog is on this screen and no resume follows.
        HttpC.req<BaseResponse>(HttpC.createApi().departmentAdd(name), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("添加成功")
                getNetData()
            }

            // A failed add shows nothing and leaves the list as it was.
            override fun def(msg: String, code: Int) {
            }
        })
    }

    fun getNetData() {
        HttpC.req<DepartmentListBean>(HttpC.createApi().departmentList(1, 100), object : Respo<DepartmentListBean> {
            override fun suc(t: DepartmentListBean, code: Int) {
                // When data is null the old adapter stays, so the previous rows remain visible.
                // finishRefresh runs in both branches, so the spinner stops either way.
                if (t.data != null) {
                    findViewById<RecyclerView>(R.id.recycler_common).adapter = MyAdapter(t.data.rows)
                }
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }

            // On failure only the spinner stops, and msg is not shown.
            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }
        })
    }

    /**
     * Holds a fixed snapshot of rows that is never changed. New data arrives only by getNetData
     * swapping in a new adapter.
     */
    inner class MyAdapter(val listBeans: List<DepartmentListBean.DataBean.Department>) : RecyclerView.Adapter<MyHolder>() {

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subsys_post, parent, false))
        }

        public override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvDes: TextView
        val tvAuth: TextView
        val tvEdit: TextView
        val tvDelete: TextView

        init {
            tvAuth = itemView.findViewById(R.id.tv_auth)
            tvDelete = itemView.findViewById(R.id.tv_delete)
            tvName = itemView.findViewById(R.id.tv_name)
            tvDes = itemView.findViewById(R.id.tv_des)
            tvEdit = itemView.findViewById(R.id.tv_edit)
        }

        fun bindData(bean: DepartmentListBean.DataBean.Department) {
            // INVISIBLE keeps the auth view's space in the row, while GONE collapses the
            // description.
            tvAuth.visibility = View.INVISIBLE
            tvDes.visibility = View.GONE
            // A canDelete of 0 hides delete and any other value shows it. Both branches set
            // visibility because holders are recycled, and a hidden button from an earlier row
            // would otherwise stay hidden.
            if (bean.canDelete == 0) {
                tvDelete.visibility = View.GONE
            } else {
                tvDelete.visibility = View.VISIBLE
            }
            tvName.text = bean.name
            // Listeners are set again on every bind, so a recycled holder acts on its current
            // bean. The dialog is prefilled with the current name.
            tvEdit.setOnClickListener { view -> EditDialog.Builder(context).setTitle("修改部门").setLengh(20).setHint("请填写部门名称").setEdit(bean.name).setSureClick { depname -> update(bean.id, depname) }.create().show() }
            // Delete asks for confirmation first. On success it reloads the list without a toast,
            // and on failure it shows the server's message.
            tvDelete.setOnClickListener { view -> MyAlertDialog.Builder(itemView.context).setTitle("是否删除").setSureClick { HttpC.req(HttpC.createApi().departmentDelete(bean.id), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    getNetData()
                }

                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }
            }) }.create().show() }
        }

        /**
         * Lives in the holder but reaches the activity's getNetData through the inner-class link.
         * It rejects empty names just as insert does.
         */
        fun update(id: String, name: String) {
            if (name.isEmpty()) {
                IToast.err("请填写名称")
                return
            }
            HttpC.req<BaseResponse>(HttpC.createApi().departmentUpdate(id, name), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("修改成功")
                    getNetData()
                }

                // A failed rename is silent and the old name stays in the list.
                override fun def(msg: String, code: Int) {
                }
            })
        }
    }

    companion object {

        /**
         * Opens this screen with an explicit intent and no extras, since the activity reads no
         * input.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, DepartmentListActivity::class.java))
        }
    }

}
