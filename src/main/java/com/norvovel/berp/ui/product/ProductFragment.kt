/*
 * Shows products grouped by classification, with a horizontal strip of titles above a pager that
 * holds one ProductSubFragment for each classification. initView sets up the strip and the add
 * button, then classificationList requests the classifications. On success, getData feeds the same
 * list to both TitleAdapter and the pager pages, so title i always matches page i. The two views
 * stay in step both ways: tapping a title moves the pager, and selecting a page moves the title's
 * underline and scrolls the strip to it.
 */
package com.norvovel.berp.ui.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper

class ProductFragment : BaseFragment() {

    var titleAdapter: TitleAdapter? = null
    /**
     * Rebuilt on each getData call; VpAdapter reads pages from it by index.
     */
    var fragments = ArrayList<Fragment>()
    override fun getLayoutId(): Int = R.layout.f_product

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler_title).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Adding is allowed only with auth code 2001. The class id comes from the title at the
        // pager's current page, or is empty while titleAdapter is still null before the list has
        // loaded.
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            if (SPHelper.haveAuth("2001"))
                ProductInfoAddActivity.launch(
                    context,
                    titleAdapter?.getClassId(requireView().findViewById<ViewPager>(R.id.vp_product).currentItem)
                        ?: ""
                )
            else IToast.err("您没有添加产品的权限")
        }

        classificationList()
        // The rl_auth layout is hidden when auth code 2000 is held and shown otherwise.
        if (SPHelper.haveAuth("2000")) {
            requireView().findViewById<RelativeLayout>(R.id.rl_auth).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_auth).visibility = View.VISIBLE
        }
    }

    fun getData(classifications: List<ClassificationListBean.DataBean>) {
        // The strip and the pager are built from one list, so a title's position equals its page
        // index.
        titleAdapter = TitleAdapter(classifications, requireView().findViewById(R.id.vp_product))
        requireView().findViewById<RecyclerView>(R.id.recycler_title).adapter = titleAdapter

        // Clears the fragment list first, so each call of getData builds exactly one set of
        // pages.
        fragments.clear()
        for (dataBean in classifications) {
            val fragment = ProductSubFragment(dataBean.id, dataBean.name)
            fragments.add(fragment)
        }
        requireView().findViewById<ViewPager>(R.id.vp_product).adapter = VpAdapter(childFragmentManager, fragments)
        // Keeps up to three pages on each side of the current one, so swiping between nearby
        // classifications doesn't recreate their fragments.
        requireView().findViewById<ViewPager>(R.id.vp_product).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.vp_product).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                //改变选中的位置
                titleAdapter?.changePos(position)
                //联动recyclerView
                requireView().findViewById<RecyclerView>(R.id.recycler_title).smoothScrollToPosition(position)
            }

        })
    }

    fun classificationList() {
        HttpC.req(
            HttpC.createApi().classificationList(
                null, null, null
            ), object : Respo<ClassificationListBean> {
                override fun suc(t: ClassificationListBean, code: Int) {
                    // The reply can arrive after the view is gone. getData calls requireView,
                    // which would throw then, so the result is dropped.
                    if (view == null) return
                    getData(t.data)
                }

                // On failure nothing is shown or retried, and the strip and pager stay empty.
                override fun def(msg: String, code: Int) {
                }

            })
    }

    class TitleAdapter(private val titles: List<ClassificationListBean.DataBean>?, private val vp: ViewPager) :
        RecyclerView.Adapter<TitleAdapter.TitleHolder>() {

        /**
         * Index of the underlined title. It starts at 0 to match the pager's first page.
         */
        var selPosition = 0

        fun changePos(p: Int) {
            selPosition = p
            // A full refresh lets both the previously selected row and the new one rebind their
            // underline.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
            return TitleHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_distribution_title, parent, false)
            )

        }

        /**
         * Empty string when the list is null or the position is out of range.
         */
        fun getClassId(position: Int): String = titles?.getOrNull(position)?.id ?: ""

        override fun onBindViewHolder(holder: TitleHolder, position: Int) {
            holder.title.text = titles?.get(position)?.name ?: ""
            if (selPosition == position) {
                holder.line.visibility = View.VISIBLE
            } else {
                holder.line.visibility = View.INVISIBLE
            }
            // The animated page change fires onPageSelected from getData, which then updates
            // selPosition through changePos.
            holder.itemView.setOnClickListener { vp.setCurrentItem(position, true) }
        }

        override fun getItemCount(): Int {
            return titles?.size ?: 0
        }

        class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.tv_title)
            val line: View = itemView.findViewById(R.id.view_line)

        }
    }

    class VpAdapter(fm: FragmentManager?, var fragments: List<Fragment>) :
        FragmentPagerAdapter(fm!!) {

        /**
         * Pages are served by position straight from the list built in getData, so the page count
         * always equals the list size.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }
}
