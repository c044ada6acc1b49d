/*
 * Fills the work tab with two four-column grids of tiles. The entry grid comes from the fixed
 * entries list, filtered by the user's auth and given pending counts from readNum; the workflow
 * grid is rebuilt from the workflow request. Both requests run on every resume and each time the
 * hidden tab is shown again, and a failed request leaves its grid as it was.
 */
package com.norvovel.berp.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.MenuWorkFlowBean
import com.norvovel.berp.bean.ReadNumBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.aftersales.AfterSalesListActivity
import com.norvovel.berp.ui.announcement.AnnouncementListActivity
import com.norvovel.berp.ui.finance.InvoiceMangerActivity
import com.norvovel.berp.ui.neworder.OrderAddActivity
import com.norvovel.berp.ui.neworder.OrderRemindActivity
import com.norvovel.berp.ui.neworder.SaleOrderActivity
import com.norvovel.berp.ui.sharefile.ShareFileMainActivity
import com.norvovel.berp.ui.shareinfo.ShareInfoActivity
import com.norvovel.berp.ui.system.AgentActivity
import com.norvovel.berp.ui.workflow.WorkFlowListActivity
import com.norvovel.berp.utils.SPHelper

/**
 * The work tab: entries to the order, finance, after-sales, agent and sharing screens with their
 * pending counts, and the workflow templates the user can start.
 */
class WorkFragment : BaseFragment() {

    /**
     * One entry: auth is the id its screen checks (null when none is checked), num picks its
     * pending count.
     */
    class Entry(val name: String, val auth: String?, val num: ((ReadNumBean.DataBean) -> Int)?, val open: (Context) -> Unit)

    /**
     * What the adapter binds: a ready name, an icon resource where 0 means none, a count and the
     * click action.
     */
    class Tile(val name: String, val icon: Int, val count: Int, val open: (Context) -> Unit)

    /**
     * Filtered entries keep this order; an entry with a null num always gets count 0 and so never
     * shows a badge.
     */
    private val entries = listOf(
        Entry("销售订单", "3000", { it.orderCount }) { SaleOrderActivity.launch(it) },
        Entry("新建订单", null, null) { OrderAddActivity.launch(it) },
        Entry("订单提醒", null, { it.remindCount }) { OrderRemindActivity.launch(it) },
        Entry("发票管理", null, { it.invoiceCount }) { InvoiceMangerActivity.launch(it) },
        Entry("售后服务", null, { it.afgerSaleCount }) { AfterSalesListActivity.start(it) },
        Entry("代理申请", "1000", { it.agentApplicationCount }) { AgentActivity.start(it) },
        Entry("公告", null, null) { AnnouncementListActivity.launch(it) },
        Entry("信息共享", null, null) { ShareInfoActivity.launch(it) },
        Entry("共享文件", null, null) { ShareFileMainActivity.launch(it) },
        Entry("代理商", null, null) { HostActivity.launch(it, "代理商", HostActivity.AGENT) },
        Entry("代理订单", null, null) { HostActivity.launch(it, "代理订单", HostActivity.ORDER) }
    )
    private val menuAdapter = TileAdapter()
    private val flowAdapter = TileAdapter()

    override fun getLayoutId(): Int = R.layout.f_work

    override fun initView(view: View) {
        view.findViewById<RecyclerView>(R.id.recycler_work_menu).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = menuAdapter
        }
        view.findViewById<RecyclerView>(R.id.recycler_work_flow).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = flowAdapter
        }
        // Shows the entries at once with no counts, so the grid is filled before readNum answers.
        showEntries(null)
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Showing a hidden fragment again does not call onResume, so this reloads too; the view check
     * skips the call before the view exists.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && view != null) loadData()
    }

    /**
     * Rebuilds the tiles from scratch: entries with null auth always stay, the others only when
     * SPHelper.haveAuth accepts their id. The count is num applied to counts, or 0 when either is
     * null; with invoiceCount 3 the 发票管理 tile gets 3, while 公告 stays 0. Entry tiles use icon 0, so
     * no picture sits above the name.
     */
    private fun showEntries(counts: ReadNumBean.DataBean?) {
        menuAdapter.tiles = entries.filter { it.auth == null || SPHelper.haveAuth(it.auth) }
            .map { e -> Tile(e.name, 0, counts?.let { e.num?.invoke(it) } ?: 0, e.open) }
        menuAdapter.notifyDataSetChanged()
    }

    private fun loadData() {
        HttpC.req(HttpC.createApi().readNum(), object : Respo<ReadNumBean> {
            override fun suc(t: ReadNumBean, code: Int) {
                showEntries(t.data)
            }

            override fun def(msg: String, code: Int) {
            }
        })
        HttpC.req(HttpC.createApi().workflow(), object : Respo<MenuWorkFlowBean> {
            override fun suc(t: MenuWorkFlowBean, code: Int) {
                // The last icon whose name occurs in workFlowIcon wins, and no match or a null
                // workFlowIcon gives 0; with icons named a then ab, a workFlowIcon of "xab"
                // matches both and takes ab.
                val icons = BC.getIcons()
                // Null data empties the grid instead of failing.
                flowAdapter.tiles = (t.data ?: listOf()).map { f ->
                    Tile(f.workFlowName, icons.lastOrNull { f.workFlowIcon?.contains(it.name) == true }?.iconRes ?: 0, 0) {
                        WorkFlowListActivity.launch(it, f.id, f.workFlowName)
                    }
                }
                flowAdapter.notifyDataSetChanged()
            }

            override fun def(msg: String, code: Int) {
            }
        })
    }

    /**
     * Serves both grids; the fragment replaces tiles whole and then calls notifyDataSetChanged
     * itself.
     */
    class TileAdapter : RecyclerView.Adapter<TileAdapter.TileHolder>() {
        var tiles: List<Tile> = listOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder =
            TileHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_work_entry, parent, false))

        override fun onBindViewHolder(holder: TileHolder, position: Int) {
            val tile = tiles[position]
            holder.tvName.text = tile.name
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, tile.icon, 0, 0)
            // Zero or negative counts hide the badge.
            holder.tvNum.visibility = if (tile.count > 0) View.VISIBLE else View.GONE
            holder.tvNum.text = tile.count.toString()
            // Opens with the item view's context, the activity holding the grid.
            holder.itemView.setOnClickListener { tile.open(it.context) }
        }

        override fun getItemCount(): Int = tiles.size

        class TileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.tv_name)
            val tvNum: TextView = itemView.findViewById(R.id.tv_num)
        }
    }
}
