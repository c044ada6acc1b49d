/*
 * Shows a pull-to-refresh list of payment methods, fetched from paymentList, and has an "添加" title
 * button that opens PaymentAddActivity. getNetData does the fetch and puts a new MyAdapter on the
 * RecyclerView. It runs on every onResume and on every pull-down, so the list is reloaded after
 * returning from the add or edit screen. MyHolder fills each row and decides which of the name,
 * bank and card sub-rows to show. It also wires the delete and edit actions for the row. A delete
 * goes through a confirm dialog and then paymentDelete, and it calls getNetData again once the
 * request succeeds.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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

//支付方式列表
class PaymentListActivity : BaseActivity() {
    var noticeView: NoticeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("支付方式设置", R.layout.a_common_refresh_recycler)
        setRightTitle("添加", R.color.theme_color, object : View.OnClickListener {
            override fun onClick(view: View) {
                PaymentAddActivity.launch(context)
            }
        })
        noticeView = NoticeView(this)

        findViewById<RecyclerView>(R.id.recycler_common)
                .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        findViewById<RecyclerView>(R.id.recycler_common).addItemDecoration(RecycleViewDivider(context))
        // Only pull-to-refresh is turned on. Load-more is off because the whole list comes from
        // one paymentList call with no paging.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).isEnableRefresh = true
        findViewById<SmartRefreshLayout>(R.id.refresh_common).isEnableLoadMore = false
        findViewById<SmartRefreshLayout>(R.id.refresh_common)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        getNetData()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // onCreate does no fetch of its own. This call loads the list the first time the screen is
        // shown and again each time the screen comes back into view.
        getNetData()
    }

    /**
     * The RecyclerView and refresh layout are looked up by id on each call, so this method can run
     * from onResume, from a pull-down, or after a delete.
     */
    fun getNetData() {
        HttpC.req(HttpC.createApi().paymentList(), object : Respo<ReceivListBean> {
            override fun suc(t: ReceivListBean, code: Int) {
                if (t.data != null) {
                    // A null data field keeps whatever adapter is already set, or leaves the list
                    // empty on the first load.
                    findViewById<RecyclerView>(R.id.recycler_common).setAdapter(MyAdapter(t.data))
                }
                // finishRefresh is called in both callbacks, so the refresh spinner stops whether
                // or not the request succeeds.
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
            }
        })
    }

    /**
     * The adapter wraps the list it was given and never changes it. A reload sets a whole new
     * adapter instead of updating this one.
     */
    inner class MyAdapter(val listBeans: List<ReceivListBean.DataBean>) : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.item_payment, parent, false)
            return MyHolder(root)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans.get(position))
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }

    }

    /**
     * The property initializers run after super(itemView), so itemView is already set when each
     * findViewById lookup runs.
     */
    inner class MyHolder : RecyclerView.ViewHolder {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPay: TextView = itemView.findViewById(R.id.tv_pay)
        val llname: LinearLayout = itemView.findViewById(R.id.ll_name)
        val llbank: LinearLayout = itemView.findViewById(R.id.ll_bank)
        val llcard: LinearLayout = itemView.findViewById(R.id.ll_card)
        val tvChange: TextView = itemView.findViewById(R.id.tv_change)
        val tvBank: TextView = itemView.findViewById(R.id.tv_bank)
        val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)
        val tvCard: TextView = itemView.findViewById(R.id.tv_card)

        constructor(itemView: View) : super(itemView) {}

        /**
         * Each bind sets every view and listener again. This matters because RecyclerView reuses
         * holders for other rows.
         */
        fun bindData(bean: ReceivListBean.DataBean) {
            tvPay.setText(bean.paymentName)
            // A null field and a zero-length field are treated the same way. In either case
            // setText is skipped and the sub-row is hidden.
            if (bean.paymentUserName == null || bean.paymentUserName.length <= 0) {
                llname.setVisibility(View.GONE)
            } else {
                tvName.setText(bean.paymentUserName)
                llname.setVisibility(View.VISIBLE)
            }
            if (bean.paymentBank == null || bean.paymentBank.length <= 0) {
                llbank.setVisibility(View.GONE)
            } else {
                tvBank.setText(bean.paymentBank)
                llbank.setVisibility(View.VISIBLE)
            }

            if (bean.paymentCardId == null || bean.paymentCardId.length <= 0) {
                llcard.setVisibility(View.GONE)
            } else {
                tvCard.setText(bean.paymentCardId)
                llcard.setVisibility(View.VISIBLE)
            }

            // This block runs last, so it sets the final visibility and overrides the checks
            // above. For example, a "现金支付" row with a non-empty bank still hides all three
            // sub-rows. "微信支付" and "支付宝支付" rows show the name and card sub-rows and hide the bank.
            // Any other name shows all three.
            if (bean.paymentName == "现金支付") {
                llbank.setVisibility(View.GONE)
                llcard.setVisibility(View.GONE)
                llname.setVisibility(View.GONE)
            } else if (bean.paymentName == "微信支付" || bean.paymentName == "支付宝支付") {
                llbank.setVisibility(View.GONE)
                llcard.setVisibility(View.VISIBLE)
                llname.setVisibility(View.VISIBLE)
            } else {
                llbank.setVisibility(View.VISIBLE)
                llcard.setVisibility(View.VISIBLE)
                llname.setVisibility(View.VISIBLE)
            }

            // The listener captures this bind's bean, so a reused holder deletes the row it
            // currently shows.
            tvDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    MyAlertDialog.Builder(itemView.context)
                            .setTitle("是否删除")
                            .setSureClick(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // The request is only sent after the dialog's confirm button.
                                    // The def callback is empty, so a failed delete leaves the
                                    // list unchanged.
                                    HttpC.req(HttpC.createApi().paymentDelete(bean.id), object : Respo<BaseResponse> {
                                        override fun suc(t: BaseResponse, code: Int) {
                                            getNetData()
                                        }

                                        override fun def(msg: String, code: Int) {}
                                    })
                                }
                            })
                            .create()
                            .show()
                }
            })
            tvChange.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The row's current values are passed along with its id. The inner class
                    // reaches the activity's context here.
                    PaymentAddActivity.edit(context, bean.id, bean.paymentName, bean.paymentBank, bean.paymentCardId, bean.paymentUserName)
                }
            })

        }
    }

    companion object {
        /**
         * Starts the screen using the caller's context; no extras are needed.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, PaymentListActivity::class.java))
        }
    }
}
