/*
 * Shows the server's list of invoice-receiving addresses in a pull-to-refresh list, with a
 * title-bar action to add one and row actions to edit or delete one. getNetData reloads the list
 * on every onResume and on each pull-to-refresh, so changes made on InvoiceRecieveAddActivity
 * appear when the user comes back. Each successful load installs a new MyAdapter over the returned
 * rows. MyHolder binds each row; its delete action confirms with a dialog, calls the delete API
 * and reloads on success, while its edit action hands the row's fields to
 * InvoiceRecieveAddActivity.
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
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class InvoiceRecieveActivity : BaseActivity() {
    var noticeView: NoticeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("收票地址", R.layout.a_common_refresh_recycler)
        // The add action starts InvoiceRecieveAddActivity with no extras, which puts that screen
        // in create mode.
        setRightTitle("添加", R.color.theme_color,
            View.OnClickListener { v: View? -> InvoiceRecieveAddActivity.launch(getContext()) })
        noticeView = NoticeView(this)
        (findViewById<View>(R.id.recycler_common) as RecyclerView).setLayoutManager(
            LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(
            RecycleViewDivider(
                getContext()
            )
        )
        // Only pull-to-refresh is enabled; there is no paging, and each load fetches the whole
        // list at once.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getNetData()
            }
        })
    }

    /**
     * onResume runs after onCreate on first display and again after returning from the add or edit
     * screen, so both the first load and the reload after a change happen here.
     */
    override fun onResume() {
        super.onResume()
        getNetData()
    }

    /**
     * Requests the full address list. Success swaps in a fresh adapter, and both callbacks call
     * finishRefresh so the pull-to-refresh spinner always stops.
     */
    fun getNetData() {
        HttpC.req(HttpC.Companion.createApi().invoiceReceivingList(),
            object : Respo<ReceivListBean> {
                override fun suc(res: ReceivListBean, code: Int) {
                    // If the response has no data, the previous adapter is kept, so the list still
                    // shows the rows from the last load.
                    if (res.getData() != null) {
                        (findViewById<View>(R.id.recycler_common) as RecyclerView).setAdapter(
                            MyAdapter(
                                res.getData()
                            )
                        )
                    }
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                }

                // On failure the list is left unchanged and no message is shown; only the refresh
                // indicator is stopped.
                override fun def(msg: String, code: Int) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                }
            })
    }

    /**
     * Read-only adapter over one response's rows; it is never updated in place, because getNetData
     * replaces it.
     */
    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) :
        RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_customer_recieve, parent, false)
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
     * Looks up the row's child views once per holder, so binding a row does not search the view
     * tree again.
     */
    inner class MyHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvChange: TextView
        val tvDelete: TextView
        val tvAddress: TextView
        val tvMobile: TextView

        init {
            tvName = itemView.findViewById(R.id.tv_name)
            tvChange = itemView.findViewById(R.id.tv_change)
            tvDelete = itemView.findViewById(R.id.tv_delete)
            tvAddress = itemView.findViewById(R.id.tv_address)
            tvMobile = itemView.findViewById(R.id.tv_mobile)
        }

        /**
         * The listeners are set again on every bind, so a recycled holder always acts on the bean
         * it currently shows, not on a previous row.
         */
        fun bindData(bean: ReceivListBean.DataBean) {
            tvName.setText(bean.getName())
            tvAddress.setText(bean.getAddress())
            tvMobile.setText(bean.getMobile())
            tvDelete.setOnClickListener { v ->
                MyAlertDialog.Builder(
                    itemView.getContext()
                ).setTitle("是否删除")
                    .setSureClick(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Runs only after the user confirms in the dialog; it deletes by the
                            // row's id and then reloads the whole list.
                            HttpC.req(HttpC.Companion.createApi()
                                .invoiceReceivingDelete(bean.getId()),
                                object : Respo<BaseResponse> {
                                    override fun suc(res: BaseResponse, code: Int) {
                                        getNetData()
                                    }

                                    // Delete failures are ignored: the list stays as it was and no
                                    // message is shown.
                                    override fun def(msg: String, code: Int) {}
                                })
                        }
                    }).create().show()
            }
            tvChange.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Passing the id together with the current values opens
                    // InvoiceRecieveAddActivity in edit mode with its fields prefilled.
                    InvoiceRecieveAddActivity.Companion.launch(
                        getContext(),
                        bean.getId(),
                        bean.getName(),
                        bean.getMobile(),
                        bean.getAddress()
                    )
                }
            })
        }
    }

    companion object {
        /**
         * Starts the list screen; it takes no extras.
         */
        fun launch(context: Context) {
            val intent = Intent(context, InvoiceRecieveActivity::class.java)
            context.startActivity(intent)
        }
    }
}
