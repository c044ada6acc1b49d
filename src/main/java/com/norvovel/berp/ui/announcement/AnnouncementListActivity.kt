/*
 * Shows two paged, searchable announcement lists on one screen, switched by two tabs: the left
 * list is loaded through noticeList and the right through noticeOutList. The isLeft flag decides
 * which adapter and which page counter a refresh, load-more, retry block or item click acts on. A
 * refresh clears the active adapter, resets its page to 1 and fetches again. A load-more raises
 * the page first, and the response callbacks append rows and stop the SmartRefreshLayout spinners.
 * The search text is read from the field on every request, so each fetch filters by whatever is
 * typed at that moment.
 */
package com.norvovel.berp.ui.announcement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.AnnouncementListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 公告列表
 */
class AnnouncementListActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener, AnnounceListAdapter.OnClickItemListener {

    /**
     * Set to NO_NET by either request's failure callback; the block given to bindWithBase repeats
     * onRefresh's steps for whichever tab is active.
     */
    var noticeView: NoticeView? = null

    /**
     * The two adapters differ only by the constructor flag; the left one backs recycler_left and
     * the right one backs recycler_right.
     */
    private var adapter = AnnounceListAdapter(false)
    private var rightAdapter = AnnounceListAdapter(true)

    /**
     * Page numbers start at 1 and are kept per tab, so switching tabs does not lose the other
     * tab's paging position.
     */
    private var pageCurrent = 1
    private var rightCurrent = 1
    /**
     * Starts true, so the first onResume refresh loads the left list.
     */
    var isLeft = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("公司公告", R.layout.a_announcement_list)

        adapter.setClickListener(this)
        rightAdapter.setClickListener(this)

        noticeView = NoticeView(this)
        noticeView?.bindWithBase {
            findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(true)
            hideKeyboard(findViewById(R.id.et_search))
            noticeView?.setState(NoticeView.NORMAL)
            findViewById<EditText>(R.id.et_search).clearFocus()
            if (isLeft) {
                adapter.clearData()
                pageCurrent = 1
                getLeftData()
            } else {
                rightAdapter.clearData()
                rightCurrent = 1
                getRightData()
            }
        }

        // The add button is only added when this permission check passes; otherwise the title bar
        // has no right action.
        if (SPHelper.haveAuth("8000")) {
            setRightTitle("新增", R.color.theme_color, View.OnClickListener {
                AnnouncementAddActivity.launch(getContext())
            })
        }

        // The keyboard search action runs a full refresh, so results restart at page 1 with the
        // new text; returning true consumes the action.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(findViewById(R.id.et_search))
                onRefresh(null)
                true
            } else {
                false
            }
        }

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            // INVISIBLE rather than GONE keeps the clear icon's space in the layout when the field
            // is empty.
            override fun afterTextChanged(s: Editable) {
                findViewById<ImageView>(R.id.iv_sencelist_delete).visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })

        // Clearing the text does not reload the list; the unfiltered rows appear only on the next
        // search or refresh.
        findViewById<ImageView>(R.id.iv_sencelist_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
        }

        // Both pull gestures are handled by this activity's onRefresh and onLoadMore.
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.recycler_left).layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_left).addItemDecoration(RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 5F, getContext().resources.getColor(R.color.f7), 0))

        findViewById<RecyclerView>(R.id.recycler_right).layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_right).addItemDecoration(RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 5F, getContext().resources.getColor(R.color.f7), 0))
        findViewById<RecyclerView>(R.id.recycler_left).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_right).adapter = rightAdapter

        // Opening the right tab fetches only if its adapter has never received data (beans is
        // null), so later switches reuse the rows already loaded.
        findViewById<LinearLayout>(R.id.ll_right_out).setOnClickListener {
            isLeft = false
            findViewById<RecyclerView>(R.id.recycler_left).visibility = View.INVISIBLE
            findViewById<RecyclerView>(R.id.recycler_right).visibility = View.VISIBLE
            findViewById<View>(R.id.view_right).visibility = View.VISIBLE
            findViewById<View>(R.id.view_left).visibility = View.INVISIBLE
            if (rightAdapter.beans == null) {
               getRightData()
            }
        }

        // Returning to the left tab fetches nothing; it shows the rows it already holds.
        findViewById<LinearLayout>(R.id.ll_left_in).setOnClickListener {
            isLeft = true
            findViewById<RecyclerView>(R.id.recycler_left).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_right).visibility = View.INVISIBLE
            findViewById<View>(R.id.view_right).visibility = View.INVISIBLE
            findViewById<View>(R.id.view_left).visibility = View.VISIBLE
        }

    }

    /**
     * Refreshes the active tab every time the screen comes back to the foreground, e.g. after
     * returning from the add or detail screen, and also on first start.
     */
    override fun onResume() {
        super.onResume()
        onRefresh(null)
    }

    /**
     * Requests page pageCurrent of PAGESIZE rows with the current search text; on success it stops
     * both spinners and appends, never replaces, so callers must clear the adapter first when
     * restarting at page 1.
     */
    fun getLeftData() {
        HttpC.req(HttpC.createApi().noticeList(pageCurrent, PAGESIZE, findViewById<EditText>(R.id.et_search).text.toString()), object: Respo<AnnouncementListBean> {
            override fun suc(announcementListBean: AnnouncementListBean, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore()
                // An empty or missing page is ignored, leaving the list as it is while the
                // spinners still stop.
                if (announcementListBean.data != null && announcementListBean.data.rows != null && announcementListBean.data.rows.size != 0) {
                    adapter.addData(announcementListBean.data.rows)
                }
            }

            override fun def(msg: String, code: Int) {
                // A failed first page stays at 1; a failed page 3 drops back to 2, so the next
                // load-more asks for 3 again.
                if (pageCurrent > 1) pageCurrent--
                noticeView?.setState(NoticeView.NO_NET)
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore()
            }
        })
    }

    /**
     * Same flow as getLeftData but for the right tab, using noticeOutList, rightCurrent and
     * rightAdapter.
     */
    fun getRightData() {
        HttpC.req(HttpC.createApi().noticeOutList(rightCurrent, PAGESIZE, findViewById<EditText>(R.id.et_search).text.toString()), object: Respo<AnnouncementListBean> {
            override fun suc(announcementListBean: AnnouncementListBean, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore()
                if (announcementListBean.data != null && announcementListBean.data.rows != null && announcementListBean.data.rows.size != 0) {
                    rightAdapter.addData(announcementListBean.data.rows)
                }
            }

            override fun def(msg: String, code: Int) {
                // Rolls back rightCurrent the same way, never below 1.
                if (rightCurrent > 1) rightCurrent--
                noticeView?.setState(NoticeView.NO_NET)
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh_common).finishLoadMore()
            }
        })
    }

    /**
     * The page counter is bumped before the request, and a failed request rolls it back, so a
     * retry after an error asks for the failed page again.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The counter is raised before the request because getLeftData and getRightData read it as
        // the page to fetch.
        if (isLeft) {
            pageCurrent++
            getLeftData()
        } else {
            rightCurrent++
            getRightData()
        }
    }

    /**
     * Nullable parameter so onResume and the search action can call it without a layout.
     */
    override fun onRefresh(refreshLayout: RefreshLayout?) {
        findViewById<SmartRefreshLayout>(R.id.refresh_common).setEnableLoadMore(true)
        hideKeyboard(findViewById(R.id.et_search))
        noticeView?.setState(NoticeView.NORMAL)
        findViewById<EditText>(R.id.et_search).clearFocus()
        if (isLeft) {
            // The adapter is cleared before fetching, because the success callback only appends
            // rows.
            adapter.clearData()
            pageCurrent = 1
            getLeftData()
        } else {
            rightAdapter.clearData()
            rightCurrent = 1
            getRightData()
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view; flag 0 applies no extra
     * hide conditions.
     */
    override fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Passes isLeft along with the id so the detail screen knows which list the item came from.
     */
    override fun onClick(bean: AnnouncementListBean.ListBean, position: Int) {
        AnnounceShowActivity.launch(getContext(), bean.id, isLeft)
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, AnnouncementListActivity::class.java)
            // NEW_TASK lets this be started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Page size shared by both lists' requests.
         */
        const val PAGESIZE = 10
    }
}
