/*
 * Shows the customer categories fetched from the server in a pull-to-refresh list, with a
 * title-bar action to add a category and per-row edit and delete. getNetData runs on every
 * onResume and on every pull-down. Each successful fetch installs a new MyAdapter over the
 * returned list. MyHolder binds each row. Delete asks for confirmation, calls categoryDelete, then
 * refetches. Change opens CustomerCategoryAddActivity with the row's id and name. Because onResume
 * refetches, returning from the add or edit screen reloads the list.
 */
package com.norvovel.berp.ui.system.CustomerSetting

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
import com.norvovel.berp.bean.CategoryListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CustomerCategoryActivity : BaseActivity() {

    var noticeView: NoticeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("客户类别设置", R.layout.a_common_refresh_recycler)
        // The add action uses the no-argument launch, which passes an empty id and name, so the
        // add screen treats the submit as a create.
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            CustomerCategoryAddActivity.launch(context)
        })
        noticeView = NoticeView(this)

        // Only the layout manager is set here; the adapter is attached later, once a fetch returns
        // data.
        findViewById<RecyclerView>(R.id.recycler_common).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        // Only pull-down refresh is enabled, because categoryList takes no paging arguments and
        // each fetch replaces the whole list.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getNetData()
            }
        })

    }

    /**
     * This also runs right after onCreate on first start, so the initial load happens here rather
     * than in onCreate.
     */
    override fun onResume() {
        super.onResume()

        getNetData()
    }

    /**
     * The request is asynchronous through HttpC.req. The result arrives in suc or def, and both
     * end the refresh animation started by a pull-down.
     */
    fun getNetData(){
        HttpC.req(
            HttpC.createApi().categoryList(),
            object : Respo<CategoryListBean> {
                override fun suc(t: CategoryListBean, code: Int) {
                    // When data is null the previous adapter stays, so the list keeps the rows it
                    // last showed, or stays empty on the first load.
                    if (t.data != null) {
                        findViewById<RecyclerView>(R.id.recycler_common).let {
                            it.adapter = MyAdapter(t.data)
                        }
                    }

                    // Both the success and failure paths stop the refresh spinner.
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                }

                // On failure the current list is left unchanged and only the message is shown.
                override fun def(msg: String, code: Int) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                    IToast.show(msg)
                }
            }
        )
    }
    /**
     * The adapter keeps the list exactly as given and does no diffing. The item count is simply
     * the list size, and a reload replaces the whole adapter.
     */
    inner class MyAdapter(val listBeans: List<CategoryListBean.DataBean>) :
        RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_customer_category,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans[position])
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }
    }
    /**
     * The three views are looked up once per holder. bindData re-registers the click listeners on
     * every bind, so clicks always act on the bean currently shown in the row.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvChange:TextView
        val tvDelete:TextView
        init {
            tvName = itemView.findViewById(R.id.tv_name)
            tvChange = itemView.findViewById(R.id.tv_change)
            tvDelete = itemView.findViewById(R.id.tv_delete)
        }
        fun bindData(bean: CategoryListBean.DataBean) {
            tvName.setText(bean.name)
            // The delete request is sent only after the user confirms in the dialog.
            tvDelete.setOnClickListener { view ->
                //展示
                MyAlertDialog.Builder(itemView.context)
                    .setTitle("是否删除")
                    .setSureClick(View.OnClickListener {
                        HttpC.req(
                            HttpC.createApi().categoryDelete(bean.id),
                            object : Respo<BaseResponse> {
                                override fun suc(t: BaseResponse, code: Int) {
                                    // After a delete the whole list is fetched again rather than
                                    // the row being removed locally, so the list always matches
                                    // the server.
                                    getNetData()
                                }

                                override fun def(msg: String, code: Int) {
                                }
                            }
                        )
                    })
                    .create()
                    .show()
            }
            tvChange.setOnClickListener {
                // Passing the id and name opens the add screen in edit mode with the current name
                // prefilled.
                CustomerCategoryAddActivity.launch(context,bean.id,bean.name)
            }
        }
    }

    companion object {
        /**
         * With a null context the safe call skips startActivity, so nothing is opened.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, CustomerCategoryActivity::class.java)
            context?.startActivity(intent)
        }
    }

}
