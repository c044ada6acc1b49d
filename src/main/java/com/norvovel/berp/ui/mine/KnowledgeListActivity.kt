/*
 * Shows industry knowledge as a horizontal strip of category titles above a pager with one page
 * per category. The category request runs once in onCreate, and the title adapter, the page
 * fragments and the pager adapter are all built only when it succeeds. The strip and the pager
 * keep each other in step: a tap on a title moves the pager, and every page change moves the
 * highlight and scrolls the strip. Each page loads its own course list by category id when it is
 * created and again on pull-to-refresh, and tapping a course opens its detail screen.
 */
package com.norvovel.berp.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.CourseListBean
import com.norvovel.berp.bean.KnowledgeListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.Glider
import kotlinx.android.synthetic.main.a_knowledgelist.*
import kotlinx.android.synthetic.main.a_knowledgelist_sub.view.*

class KnowledgeListActivity :BaseActivity(){

    companion object{
        /**
         * With a null context the safe call starts nothing.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, KnowledgeListActivity::class.java)
            context?.startActivity(intent)
        }
    }

    // Filled once by initTitle and handed to VpAdapter as the same list object, so page index i is
    // always the fragment for category i.
    var fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("行业知识",R.layout.a_knowledgelist)
        recycler_title.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        getKnowList()
    }

    // A failed request is ignored, so the title strip and pager simply stay empty.
    fun getKnowList() {
        HttpC.req(
            HttpC.createApi().knowledgeList(1,100,null),
            object : Respo<KnowledgeListBean> {
                override fun suc(t: KnowledgeListBean,code: Int) {
                    initTitle(t.data.rows)
                }
                override fun def(msg: String,code: Int) {
                }
            })
    }

    // Titles and pages come from the same list in the same order, so indexes match. For example,
    // tapping the third title calls setCurrentItem(2), which shows the fragment holding the third
    // category's id.
    fun initTitle(titles:List<KnowledgeListBean.DataBean.RowsBean>) {
        val adapter = TitleAdapter(titles,vp_product)
        recycler_title.adapter = adapter
        for (bean in titles){
            val fragment = KnowledgeSubFragment(bean)
            fragments.add(fragment)
        }

        vp_product.adapter = VpAdapter(supportFragmentManager,fragments)
        // Keeps up to three pages on each side of the current one alive, so their loaded lists
        // survive nearby swipes.
        vp_product.offscreenPageLimit = 3
        vp_product.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            // This fires for swipes and for title taps alike, because a tap goes through
            // setCurrentItem, so the highlight is kept in this one place.
            override fun onPageSelected(position: Int) {
                adapter.changePos(position)
                recycler_title.smoothScrollToPosition(position)
            }
        })
    }


    class TitleAdapter(private val titles:List<KnowledgeListBean.DataBean.RowsBean> , private val vp:ViewPager):
        RecyclerView.Adapter<TitleAdapter.TitleHolder>() {
        /**
         * Index of the highlighted title. It starts at 0 to match the pager's first page.
         */
        var selPosition = 0

        fun changePos(p:Int){
            selPosition = p
            // Rebinding every row hides the old underline as well as showing the new one.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): TitleHolder {
            return TitleHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_distribution_title, parent, false))
        }

        override fun onBindViewHolder(holder: TitleHolder, position: Int) {
            holder.title.text = titles[position].name
            // INVISIBLE rather than GONE keeps the underline's space, so rows do not change height
            // when the selection moves.
            if (selPosition == position) holder.line.visibility = View.VISIBLE
            else holder.line.visibility = View.INVISIBLE
            // The position is captured at bind time, which holds because the title list never
            // changes after creation.
            holder.itemView.setOnClickListener {
                vp.setCurrentItem(position,true)
            }
        }

        override fun getItemCount(): Int {
            return titles.size
        }

        class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.tv_title)
            val line:View = itemView.findViewById(R.id.view_line)
        }
    }

    class KnowledgeSubFragment() :BaseFragment(){
        // The category id is kept in the arguments, so the page that Android restores after
        // recreating the screen loads its own courses.
        constructor(bean: KnowledgeListBean.DataBean.RowsBean) : this() {
            arguments = Bundle().apply { putString("id", bean.id) }
        }
        override fun getLayoutId(): Int {
            return R.layout.a_knowledgelist_sub
        }

        override fun initView(view: View) {
            this.view!!.recycler_content.layoutManager = LinearLayoutManager(context)
            // Load-more is off because one request fetches the whole course list, and refresh just
            // repeats that request.
            this.view!!.smart_refresh.setEnableRefresh(true)
            this.view!!.smart_refresh.setEnableLoadMore(false)
            this.view!!.smart_refresh.setOnRefreshListener {
                getCourseList()
            }
            getCourseList()

        }

        fun getCourseList() {
            HttpC.req(
                HttpC.createApi().courseList(1,100,requireArguments().getString("id")),
                object : Respo<CourseListBean> {
                    override fun suc(t: CourseListBean,code: Int) {
                        // The callback may arrive after the page's view is gone, in which case the
                        // safe calls do nothing. Each success swaps in a new adapter instead of
                        // updating the old one.
                        view?.recycler_content?.adapter = KnowSubAdapter(t.data.rows)
                        view?.smart_refresh?.finishRefresh()
                    }
                    override fun def(msg: String,code: Int) {
                        // The refresh indicator is stopped on failure too, and the previously
                        // shown list is left in place.
                        view?.smart_refresh?.finishRefresh()
                    }
                })
        }


        /**
         * A null list counts as zero rows, and every read below goes through safe calls.
         */
        class KnowSubAdapter(var beans:List<CourseListBean.DataBean.RowsBean>?):RecyclerView.Adapter<KnowSubAdapter.KnowSubHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KnowSubHolder {
                return KnowSubHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_knowledge_list,parent,false))
            }

            override fun onBindViewHolder(holder: KnowSubHolder, position: Int) {
                holder.itemView.setOnClickListener {
                    // A course without an id still launches the detail screen, with an empty
                    // string as the id.
                    KnowledgeInfoActivity.launch(holder.itemView.context,beans?.get(position)?.id?:"")
                }
                Glider.loadRound(holder.itemView.context,holder.ivCover,beans?.get(position)?.imageUrl)
                holder.tvTitle.text = beans?.get(position)?.name
                holder.tvTime.text = beans?.get(position)?.createTime+"  上新"
                holder.tvSubTitle.text = beans?.get(position)?.explain
            }

            override fun getItemCount(): Int {
                return beans?.size ?: 0
            }

            class KnowSubHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
                val ivCover:ImageView = itemView.findViewById(R.id.iv_knowledgelist_cover)
                val tvTitle:TextView = itemView.findViewById(R.id.tv_knowledgelist_title)
                val tvSubTitle:TextView = itemView.findViewById(R.id.tv_knowledgelist_subtitle)
                val tvTime:TextView = itemView.findViewById(R.id.tv_knowledgelist_time)
            }
        }
    }

    class VpAdapter(fm: FragmentManager?, var fragments: List<Fragment>) :
        FragmentPagerAdapter(fm!!) {
        override fun getItem(position: Int): Fragment {
            // The same stored instance is returned each time. FragmentPagerAdapter asks for it
            // only when the fragment manager holds no fragment yet for that position.
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
