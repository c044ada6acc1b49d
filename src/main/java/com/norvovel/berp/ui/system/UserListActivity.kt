/*
 * Loads staff page by page and shows the rows that match the search text. users gathers every
 * loaded page; shown is the filtered copy the adapter reads, rebuilt by filter after each page and
 * on the search key. current is the page last requested: reload sets it back to 1 and empties
 * users, and load-more moves it forward. Deleting a user reloads from the first page.
 */
package com.norvovel.berp.ui.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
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
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_workflow_list.*

/**
 * Staff list, 20 a page. userList takes no search, so the search text filters the loaded rows by
 * name or account.
 */
class UserListActivity : BaseActivity() {

    companion object {
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, UserListActivity::class.java))
        }
    }

    // Every row loaded since the last reload, in page order.
    var users: MutableList<DepartmentListBean.DataBean.Department> = ArrayList()
    // Rows that passed the last filter; the adapter reads only this list.
    var shown: MutableList<DepartmentListBean.DataBean.Department> = ArrayList()
    // Page number of the latest request, starting at 1.
    var current = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("员工管理", R.layout.a_workflow_list)
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            UserAddActivity.launch(context)
        })
        recycler_common.layoutManager = LinearLayoutManager(context)
        recycler_common.addItemDecoration(RecycleViewDivider(context))
        recycler_common.adapter = MyAdapter()
        refresh_common.setEnableRefresh(true)
        refresh_common.setEnableLoadMore(true)
        refresh_common.setOnRefreshListener { reload() }
        refresh_common.setOnLoadMoreListener {
            // The page is raised before the request; if the request fails, def takes it back.
            current++
            getNetData()
        }
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(et_search)
                // The filter runs only on the search key, not on every keystroke.
                filter()
                true
            } else false
        }
    }

    // Reloaded on every return, so a user added or changed in the other screens shows here.
    override fun onResume() {
        super.onResume()
        // Also runs on first show, since onCreate itself loads nothing.
        reload()
    }

    fun reload() {
        current = 1
        // users is emptied here, but shown keeps the old rows until the answer's filter call, so
        // the list doesn't go blank while loading.
        users.clear()
        getNetData()
    }

    fun getNetData() {
        HttpC.req(HttpC.createApi().userList(current, 20), object : Respo<DepartmentListBean> {
            override fun suc(t: DepartmentListBean, code: Int) {
                // New rows are appended, then filter rebuilds shown with the current search text.
                t.data?.rows?.let { users.addAll(it) }
                filter()
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }

            override fun def(msg: String, code: Int) {
                // Example: loading page 3 fails, current drops back to 2, and the next load-more
                // asks for page 3 again. A failed first page stays at 1.
                if (current > 1) current--
                IToast.err(msg)
                refresh_common.finishRefresh()
                refresh_common.finishLoadMore()
            }
        })
    }

    fun filter() {
        val key = et_search.text.toString()
        shown.clear()
        // An empty key keeps every row. Otherwise the match is case-sensitive on name or account:
        // key "li" keeps name "lily" or account "li01". A null name or account counts as no match.
        shown.addAll(users.filter { key.isEmpty() || it.name?.contains(key) == true || it.account?.contains(key) == true })
        // The adapter is set in onCreate, before any load or search can call this.
        recycler_common.adapter!!.notifyDataSetChanged()
    }

    inner class MyAdapter : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder =
            MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subsys_post, parent, false))

        override fun onBindViewHolder(holder: MyHolder, position: Int) = holder.bindData(shown[position])

        override fun getItemCount(): Int = shown.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvDes: TextView = itemView.findViewById(R.id.tv_des)
        val tvEdit: TextView = itemView.findViewById(R.id.tv_edit)
        val tvDelete: TextView = itemView.findViewById(R.id.tv_delete)

        fun bindData(bean: DepartmentListBean.DataBean.Department) {
            // The shared row layout has a tv_auth view, which this list doesn't use.
            itemView.findViewById<View>(R.id.tv_auth).visibility = View.GONE
            tvName.text = bean.name
            tvDes.visibility = View.VISIBLE
            // A missing department name shows as nothing rather than "null".
            tvDes.text = "账号:" + bean.account + "  " + (bean.departmentName ?: "")
            // Tapping the row and tapping the edit button open the same screen.
            itemView.setOnClickListener { UserChangeActivity.check(context, bean.id) }
            tvEdit.setOnClickListener { UserChangeActivity.check(context, bean.id) }
            tvDelete.setOnClickListener {
                MyAlertDialog.Builder(itemView.context).setTitle("是否删除")
                    .setSureClick {
                        HttpC.req(HttpC.createApi().userDelete(bean.id), object : Respo<BaseResponse> {
                            override fun suc(t: BaseResponse, code: Int) {
                                // After a delete the list reloads from the first page, which drops
                                // any later pages already loaded.
                                reload()
                            }

                            override fun def(msg: String, code: Int) {
                                IToast.err(msg)
                            }
                        })
                    }.create().show()
            }
        }
    }
}
