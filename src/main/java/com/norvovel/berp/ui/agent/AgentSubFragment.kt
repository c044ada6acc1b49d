/*
 * Shows a paged list of agent applications in a RecyclerView inside a SmartRefreshLayout. A pull
 * to refresh calls getAgentList, which sets current back to 1, empties the list and asks for page
 * 1; loading more raises current and asks for the next page, whose rows are appended. Both paths
 * end in loadPage, whose callback adds the returned rows to agents, redraws the adapter built on
 * that same list, and stops both indicators through finish. Each request sends the search field's
 * text as it is at the moment of the gesture; the first load in initView sends null.
 */
package com.norvovel.berp.ui.agent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.AgentListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * One brand page of AgentFragment: the agent applications, 20 a page, filtered by the shared
 * search field. Agreeing and refusing are done in AgentActivity.
 */
class AgentSubFragment() : BaseFragment() {
    /**
     * Fills the arguments that id and name read; the no-argument primary constructor stays for the
     * framework to call.
     */
    constructor(id: String, name: String) : this() {
        arguments = Bundle().apply { putString("id", id); putString("name", name) }
    }
    // Kept in the arguments, so the fragment that Android restores after recreating the screen has them too.
    val id: String get() = requireArguments().getString("id")!!
    /**
     * The !! throws if the key is absent, for example when the fragment was built with the
     * no-argument constructor and no arguments.
     */
    val name: String get() = requireArguments().getString("name")!!
    // The search field of AgentFragment, shared by every brand page.
    val etSearch: EditText get() = requireParentFragment().requireView().findViewById(R.id.et_search)
    var agents: MutableList<AgentListBean.DataBean> = ArrayList()
    var current = 1
    /**
     * The adapter holds the same list object as agents, so clear and addAll on agents show up
     * after notifyDataSetChanged; assigning a new list to agents would leave the adapter on the
     * old one.
     */
    private val adapter = AgentAdapter(agents)

    override fun getLayoutId(): Int = R.layout.a_common_refresh_recycler

    override fun initView(view: View) {
        view.findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recycler_common).adapter = adapter
        view.findViewById<SmartRefreshLayout>(R.id.refresh_common).apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshListener { getAgentList(etSearch.text.toString()) }
            setOnLoadMoreListener {
                // The page number moves before the request is sent; the failure callback moves it
                // back.
                current++
                loadPage(etSearch.text.toString())
            }
        }
        getAgentList(null)
    }

    /**
     * Reloads from page 1 with the given filter (null: none).
     */
    fun getAgentList(search: String?) {
        current = 1
        agents.clear()
        // The old rows are cleared from the screen at once, before page 1 arrives.
        adapter.notifyDataSetChanged()
        loadPage(search)
    }

    private fun loadPage(search: String?) {
        HttpC.req(HttpC.createApi().agentList(current, 20, search), object : Respo<AgentListBean> {
            override fun suc(t: AgentListBean, code: Int) {
                // A null data or rows adds nothing, but the indicators are still stopped below.
                t.data?.rows?.let { agents.addAll(it) }
                adapter.notifyDataSetChanged()
                finish()
            }

            override fun def(msg: String, code: Int) {
                // Example: a failed load of page 3 sets current back to 2, so the next load more
                // asks for page 3 again; page 1 is never lowered.
                if (current > 1) current--
                finish()
            }
        })
    }

    private fun finish() {
        // The view is null if the fragment's view is gone before the answer arrives, and then
        // nothing is done. Both indicators are stopped because one callback serves refresh and
        // load more.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.apply {
            finishRefresh()
            finishLoadMore()
        }
    }

    class AgentAdapter(val agents: List<AgentListBean.DataBean>) : RecyclerView.Adapter<AgentAdapter.AgentHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgentHolder =
            AgentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_distribution_content, parent, false))

        override fun onBindViewHolder(holder: AgentHolder, position: Int) {
            val bean = agents[position]
            holder.itemView.findViewById<TextView>(R.id.tv_company_name).text = bean.agentName
            holder.itemView.findViewById<TextView>(R.id.tv_cbrand_name).text = bean.manufacturerName
            holder.itemView.findViewById<TextView>(R.id.tv_apply_man).text = bean.agentContact
            holder.itemView.findViewById<TextView>(R.id.tv_tel).text = bean.agentMobile
            holder.itemView.findViewById<TextView>(R.id.tv_apply_date).text = bean.createTime
            holder.itemView.findViewById<TextView>(R.id.tv_state).text = bean.statusCHN
            // The reason line is filled only for status 1; other rows get an empty text, which
            // also clears a recycled row.
            holder.itemView.findViewById<TextView>(R.id.tv_state_explain).text = if (bean.status == 1) "理由：" + bean.explain else ""
            // The three action views are hidden on every bind, including recycled rows.
            for (v in intArrayOf(R.id.tv_yes, R.id.tv_no, R.id.tv_terminate)) {
                holder.itemView.findViewById<View>(v).visibility = View.GONE
            }
        }

        override fun getItemCount(): Int = agents.size

        class AgentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
