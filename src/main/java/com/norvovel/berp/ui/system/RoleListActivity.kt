/*
 * Shows the server's role list in a pull-to-refresh recycler and reloads it on every resume, on
 * each pull and after each successful delete. onCreate wires the title, an add action and the
 * refresh listener, and getNetData fetches the list and swaps in a fresh MyAdapter. MyHolder binds
 * each row and starts edit or delete. Both network callbacks of getNetData end the refresh, so the
 * spinner stops whether the request succeeds or fails.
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
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.norvovel.berp.view.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.a_common_refresh_recycler.*

class RoleListActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen with no extras; the list is loaded by onResume, not passed in.
         */
        fun launch(context: Context) {
            val starter: Intent = Intent(context, RoleListActivity::class.java)
            context.startActivity(starter)
        }
    }

    var noticeView: NoticeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("岗位管理", R.layout.a_common_refresh_recycler)
        // The add screen is opened without a result callback; coming back triggers onResume, which
        // reloads the list.
        setRightTitle("添加", R.color.theme_color, View.OnClickListener {
            RoleAddActivity.launch(context)
        })


        // 构建 noticeView
        noticeView = NoticeView(this)

        recycler_common.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_common.addItemDecoration(RecycleViewDivider(context))

        refresh_common.setEnableRefresh(true)
        // Load-more is off because getNetData fetches a single fixed page.
        refresh_common.setEnableLoadMore(false)
        refresh_common.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getNetData()
            }
        })

    }

    // A blank name is rejected with a toast before any request is made. On success only a toast is
    // shown and the list is not reloaded, and a failed request shows nothing.
    fun insert(name: String) {
        if (name.length == 0) {
            IToast.err("请填写名称")
            return
        }
        HttpC.req(HttpC.createApi().departmentAdd(name), object : Respo<BaseResponse> {
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("添加成功");
            }

            override fun def(msg: String, code: Int) {

            }

        })
    }

    // Runs right after onCreate on first display and again after returning from the add or edit
    // screen, so the list stays current without passing results back.
    override fun onResume() {
        super.onResume()
        getNetData()
    }

    fun getNetData() {
        // Asks for page 1 with 100 rows, so at most 100 roles are ever listed.
        HttpC.req(HttpC.createApi().roleList(1, 100), object : Respo<DepartmentListBean> {
            override fun suc(t: DepartmentListBean, code: Int) {
                // When data is null the previous adapter and rows stay on screen.
                if (t.data != null) {
                    recycler_common.adapter = MyAdapter(t.data.rows)
                }
                refresh_common.finishRefresh();
            }

            override fun def(msg: String, code: Int) {
                refresh_common.finishRefresh();
            }

        })
    }

    // Inner so that rows can reach the activity's context and getNetData.
    inner class MyAdapter(val listBeans: List<DepartmentListBean.DataBean.Department>) : RecyclerView.Adapter<MyHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subsys_post, parent, false))
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bindData(listBeans.get(position))
        }

        override fun getItemCount(): Int {
            return listBeans.size
        }

    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAuth = itemView.findViewById<TextView>(R.id.tv_auth);
        val tvDelete = itemView.findViewById<TextView>(R.id.tv_delete);
        val tvName = itemView.findViewById<TextView>(R.id.tv_name);
        val tvDes = itemView.findViewById<TextView>(R.id.tv_des);
        val tvEdit = itemView.findViewById<TextView>(R.id.tv_edit);

        fun bindData(bean: DepartmentListBean.DataBean.Department) {
            // The auth action is always hidden in this list. The description is hidden and then
            // set again by the explain check below.
            tvAuth.visibility = View.GONE
            tvDes.visibility = View.GONE
            // An empty explain keeps the description hidden; for example, "abc" shows it as the
            // label followed by "abc".
            if (bean.explain.length == 0) {
                tvDes.visibility = View.GONE
            } else {
                tvDes.visibility = View.VISIBLE
            }
            // Only a canDelete of 0 hides delete; any other value, such as 1 or 2, shows it.
            if (bean.canDelete == 0) {
                tvDelete.visibility = View.GONE
            } else {
                tvDelete.visibility = View.VISIBLE
            }
            // For example, departmentName "Sales" and name "Lead" display as "Sales-Lead".
            tvName.text = bean.departmentName + "-" + bean.name
            tvDes.text = "岗位描述:" + bean.explain
            tvEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the edit screen with this row's values, and the list refreshes on
                    // return through onResume.
                    RoleAddActivity.edit(context, bean.id,bean.name,bean.departmentId,bean.explain)
                }
            })
            tvDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The delete request is sent only after the dialog's confirm button. Success
                    // reloads the whole list, and failure shows the server's message.
                    MyAlertDialog.Builder(itemView.context).setTitle("是否删除")
                        .setSureClick(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                HttpC.req(HttpC.createApi().roleDelete(bean.id), object : Respo<BaseResponse> {
                                    override fun suc(t: BaseResponse, code: Int) {
                                        getNetData()
                                    }

                                    override fun def(msg: String, code: Int) {
                                        IToast.err(msg)
                                    }
                                })
                            }
                        }).create().show()
                }
            })

        }

        /**
         * A blank name is rejected before any request. Success shows a toast and reloads the list,
         * while failure is silent.
         */
        fun update(id: String, name: String) {
            if (name.length == 0) {
                IToast.err("请填写名称")
                return
            }
            HttpC.req(HttpC.createApi().departmentUpdate(id, name), object : Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("修改成功");
                    getNetData()
                }

                override fun def(msg: String, code: Int) {

                }

            })
        }
    }
}
