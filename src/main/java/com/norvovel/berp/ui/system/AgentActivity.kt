package com.norvovel.berp.ui.system

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.AgentListBean
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.a_agent.*

class AgentActivity : BaseActivity() {

    lateinit var noticeView: NoticeView
    var agents: MutableList<AgentListBean.DataBean> = ArrayList()
    var current = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("客户代理申请", R.layout.a_agent)
        recycler_content.layoutManager = LinearLayoutManager(this)
        smart_distribution.setEnableRefresh(true)
        smart_distribution.setEnableLoadMore(true)
        smart_distribution.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh drops the search filter as well as the loaded rows, so the list
                // restarts from page 1 unfiltered.
                et_search.setText("")
                current = 1
                agents.clear()
                recycler_content.adapter!!.notifyDataSetChanged()
                getAgentList(null)
            }
        })
        smart_distribution.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances the page before requesting and keeps the current search text, so later
                // pages follow the same filter as the first one.
                current++
                getAgentList(et_search.text.toString())
            }
        })

        noticeView = NoticeView(this)
        // The retry action on the notice view resets the same state as pull-to-refresh before
        // reloading.
        noticeView.bindWithBase {
            et_search.setText("")
            agents.clear()
            recycler_content.adapter!!.notifyDataSetChanged()
            current = 1
            getAgentList(null)
        }
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a filtered search from page 1. Other
                // editor actions return false, so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(et_search)
                    current = 1
                    agents.clear()
                    recycler_content.adapter!!.notifyDataSetChanged()
                    getAgentList(et_search.text.toString())
                    return true
                }
                return false;
            }
        })
        // The adapter holds this same list object, so clearing or appending to `agents` followed
        // by notifyDataSetChanged is what updates the rows.
        recycler_content.adapter = DistributAdapter(agents)

        getAgentList(null)
    }

    fun getAgentList(search: String?) {
        // Requests page `current` with a fixed page size of 20; for example, current = 3 asks for
        // rows 41 to 60. Results are appended to `agents`; page 1 replaces them, so callers that
        // want a fresh list reset `current` to 1 first.
        HttpC.req(HttpC.createApi().agentList(current, 20, search), object : Respo<AgentListBean> {
            override fun suc(t: AgentListBean, code: Int) {
                // Null data or rows adds nothing, but the empty-state check below still runs, so a
                // first page with no rows shows NO_DATA.
                if (t.data != null && t.data.rows != null) {
                    if (current == 1) agents.clear()
                    agents.addAll(t.data.rows)
                    recycler_content.adapter!!.notifyDataSetChanged()
                }
                if (agents.size == 0) {
                    noticeView.setState(NoticeView.NO_DATA)
                } else {
                    noticeView.setState(NoticeView.NORMAL)
                }
                // Both finish calls run whichever gesture started the request, so neither the
                // refresh header nor the load-more footer stays spinning.
                smart_distribution.finishRefresh()
                smart_distribution.finishLoadMore()
            }

            // Any failure, including a server error message, shows the no-network state and ends
            // both indicators. Rows already loaded stay in `agents`.
            override fun def(msg: String, code: Int) {
                if (current > 1) current--
                noticeView.setState(NoticeView.NO_NET)
                smart_distribution.finishRefresh()
                smart_distribution.finishLoadMore()
            }
        })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AgentActivity::class.java))
        }
    }

    inner class DistributAdapter(val agents: List<AgentListBean.DataBean>) :
        RecyclerView.Adapter<DistributHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistributHolder {
            return DistributHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_distribution_content, parent, false)
            )
        }

        override fun onBindViewHolder(holder: DistributHolder, position: Int) {
            holder.setData(agents.get(position))
        }

        override fun getItemCount(): Int {
            return agents.size
        }

    }

    inner class DistributHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCompany: TextView = itemView.findViewById(R.id.tv_company_name)
        val tvBrand: TextView = itemView.findViewById(R.id.tv_cbrand_name)
        val tvDate: TextView = itemView.findViewById(R.id.tv_apply_date)
        val tvTel: TextView = itemView.findViewById(R.id.tv_tel)
        val tvName: TextView = itemView.findViewById(R.id.tv_apply_man)
        val tvYes: TextView = itemView.findViewById(R.id.tv_yes)
        val tvNo: TextView = itemView.findViewById(R.id.tv_no)
        val tvState: TextView = itemView.findViewById(R.id.tv_state)
        val tvExplain: TextView = itemView.findViewById(R.id.tv_state_explain)
        val tvTerminate: TextView = itemView.findViewById(R.id.tv_terminate)
        val llState: LinearLayout = itemView.findViewById(R.id.ll_state)

        /**
         * Views are recycled, so every branch sets the visibility of each button and label it
         * uses. Leaving one unset would carry over state from an earlier row.
         */
        fun setData(bean: AgentListBean.DataBean) {
            tvCompany.text = bean.agentName
            tvBrand.text = bean.manufacturerName
            tvTel.text = bean.agentMobile
            tvDate.text = bean.createTime
            tvName.text = bean.agentContact
            tvState.text = bean.statusCHN

            // Listeners are reattached on every bind so that they capture this row's bean rather
            // than a recycled one.
            tvYes.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MyAlertDialog.Builder(itemView.context)
                        .setRightText("确定")
                        .setSureClick(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // 可以签约
                                HttpC.req(
                                    HttpC.createApi().agentAgree(bean.id),
                                    object : Respo<BaseResponse> {
                                        // After agreeing, the list reloads so the row can show its
                                        // new status.
                                        override fun suc(t: BaseResponse, code: Int) {
                                            IToast.show("签约成功")
                                            current = 1
                                            getAgentList(et_search.text.toString())
                                        }

                                        override fun def(msg: String, code: Int) {
                                            IToast.show(msg)
                                        }
                                    })
                            }
                        }).setTitle("是否确定和" + bean.agentName + "签约").create().show()
                }

            })
            tvNo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // State 1 opens the dialog in refuse mode. State 3, below, opens it in
                    // terminate mode.
                    sayNo(bean.id, 1)
                }
            })
            tvTerminate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sayNo(bean.id, 3)
                }
            })

            // Status 0 hides the state block. The agree and refuse buttons are shown only to users
            // holding permission "1001".
            if (bean.status == 0) {
                llState.visibility = View.GONE
                if (SPHelper.haveAuth("1001")) {
                    tvYes.visibility = View.VISIBLE
                    tvNo.visibility = View.VISIBLE
                } else {
                    tvYes.visibility = View.GONE
                    tvNo.visibility = View.GONE
                }
            } else {
                tvYes.visibility = View.GONE
                tvNo.visibility = View.GONE
                llState.visibility = View.VISIBLE
                // A refused application (status 1) shows the reason text and colours the state
                // label with the orage colour.
                if (bean.status == 1) {
                    //已拒签
                    tvExplain.visibility = View.VISIBLE
                    tvTerminate.visibility = View.GONE
                    tvExplain.text = "理由：" + bean.explain
                    tvState.setTextColor(itemView.context.resources.getColor(R.color.orage))
                } else if (bean.status == 2) {
                    tvExplain.visibility = View.GONE
                    if (SPHelper.haveAuth("1001")) {
                        tvTerminate.visibility = View.VISIBLE
                    } else {
                        tvTerminate.visibility = View.GONE
                    }
                    tvExplain.text = ""
                    tvState.setTextColor(itemView.context.resources.getColor(R.color.theme_color))
                } else if (bean.status == 3) {
                    //已解约
                    tvExplain.visibility = View.GONE
                    tvTerminate.visibility = View.GONE
                    // The reason text is set here while its view is hidden.
                    tvExplain.text = "理由：" + bean.explain
                    tvState.setTextColor(itemView.context.resources.getColor(R.color.theme_color))
                }
            }
        }

        // 拒签/解约理由
        fun sayNo(id: String, state: Int) {
            val dialog = Dialog(itemView.context)
            dialog.setCancelable(true)
            // The back key can close the dialog, but a tap outside it cannot, which guards against
            // losing typed text by accident.
            dialog.setCanceledOnTouchOutside(false)
            val container = (itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.v_sayno_dialog, null, false)
            // The content is wrapped to its own size and added to a plain Dialog rather than
            // through setContentView.
            dialog.addContentView(
                container, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            val etContent = container.findViewById<EditText>(R.id.et_refuse_explain)
            val ivClose = container.findViewById<ImageView>(R.id.iv_close)
            val tvTitle = container.findViewById<TextView>(R.id.tv_dialog_title)
            val tvSure = container.findViewById<TextView>(R.id.tv_sure)
            if (state == 3) {
                tvTitle.setText("解除签约理由")
                etContent.setHint("请输入解除签约理由")
            } else {
                tvTitle.setText("拒签理由")
                etContent.setHint("请输入拒签理由")
            }
            ivClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }
            })
            tvSure.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // State 3 sends the termination request and other states send the refusal
                    // request with the typed reason. A status update request with the same state
                    // and text is also sent afterwards.
                    if (state == 3) {
                        // 解约
                        release(id, dialog)
                    } else {
                        //拒签
                        reject(id, etContent.text.toString(), dialog)
                    }
                    HttpC.req(
                        HttpC.createApi().updateStatus(id, state, etContent.text.toString()),
                        object : Respo<BaseResponse> {
                            override fun suc(t: BaseResponse, code: Int) {
                                dialog.dismiss()
                                current = 1
                                getAgentList(et_search.text.toString())
                            }

                            override fun def(msg: String, code: Int) {
                                IToast.show(msg)
                            }
                        })
                }
            })
            dialog.show()
            // The window background is made transparent after show() so that only the inflated
            // layout's own background is visible.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }

        // 解约
        fun release(id: String, dialog: Dialog) {
            HttpC.req(
                HttpC.createApi().agentRelease(id),
                object : Respo<BaseResponse> {
                    // On success the dialog closes and the list reloads through getAgentList. On
                    // failure the dialog stays open and the server message is shown as a toast.
                    override fun suc(t: BaseResponse, code: Int) {
                        dialog.dismiss()
                        current = 1
                        getAgentList(et_search.text.toString())
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.show(msg)
                    }
                })
        }

        //拒签
        fun reject(id: String, explain: String, dialog: Dialog) {
            HttpC.req(
                HttpC.createApi().agentReject(id, explain),
                object : Respo<BaseResponse> {
                    override fun suc(t: BaseResponse, code: Int) {
                        dialog.dismiss()
                        current = 1
                        getAgentList(et_search.text.toString())
                    }

                    override fun def(msg: String, code: Int) {
                        IToast.show(msg)
                    }
                })
        }
    }
}
