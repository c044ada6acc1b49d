/*
 * Shows a horizontal strip of folder titles above a pager, with one page for each folder. On
 * create it wires the back and recycle-bin buttons, then requests the visible folders. On success,
 * setTitles builds the title adapter and one ShareFolderFragment per folder in the same order, so
 * title index and page index always match. Tapping a title moves the pager, and every page change
 * updates the highlight and scrolls the strip. A failed request shows a toast and leaves both
 * views empty.
 */
package com.norvovel.berp.ui.sharefile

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
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.ShareFileTitleBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast

class ShareFileMainActivity  : BaseActivity() {

    companion object{
        /**
         * Opens the screen from any context without extras.
         */
        fun launch(context: Context){
            context.startActivity(Intent(context,ShareFileMainActivity::class.java))
        }
    }
    /**
     * Filled only in setTitles and handed to VpAdapter by reference; each setTitles call appends,
     * it does not clear.
     */
    var fragments: ArrayList<Fragment> = ArrayList()
    var titleAdapter:TitleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_sharefile)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_recycle).setOnClickListener {
            // Opens the recycle bin for parent id "0", the same parent used for the folder
            // request.
            ShareFileRecycleActivity.launch(this,"0","垃圾箱")
        }
        // Set before the data arrives so the strip can lay out as soon as setTitles attaches its
        // adapter.
        findViewById<RecyclerView>(R.id.recycler_sharefile).layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        getData()
    }

    fun getData() {
        // Requests folders under parent "0"; the result comes back through suc, or through def on
        // failure.
        HttpC.req(HttpC.createApi().getVissibleData(BC.FILE_HOST + "/folder/getVisibleData", "0"),object: Respo<ShareFileTitleBean> {
            override fun suc(t: ShareFileTitleBean, code: Int) {
                setTitles(t.data.folder)
            }

            override fun def(msg: String, code: Int) {
                IToast.err(msg)
            }
        })
    }

    fun setTitles(folders: List<ShareFileTitleBean.DataDTO.FolderDTO>){
        val vp = findViewById<ViewPager>(R.id.vp_sharefile)
        titleAdapter = TitleAdapter(folders,vp)
        findViewById<RecyclerView>(R.id.recycler_sharefile).adapter = titleAdapter
        // Keeps the response order, so page i shows folder i, the same index TitleAdapter uses for
        // its titles.
        for(i in folders){
            val fragment = ShareFolderFragment(i.id,i.folderName)
            fragments.add(fragment)
        }
        findViewById<ViewPager>(R.id.vp_sharefile).adapter = VpAdapter(supportFragmentManager,fragments)
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby folders does not rebuild them.
        findViewById<ViewPager>(R.id.vp_sharefile).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.vp_sharefile).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Swipes and title taps both end here, because a tap only calls setCurrentItem;
            // highlight and strip scroll follow the pager.
            override fun onPageSelected(position: Int) {

                titleAdapter?.changePos(position)
                findViewById<RecyclerView>(R.id.recycler_sharefile).smoothScrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    inner class TitleAdapter(private val titles:List<ShareFileTitleBean.DataDTO.FolderDTO>?,
                             private val vp: ViewPager):RecyclerView.Adapter<TitleAdapter.TitleHolder>(){
        inner class TitleHolder(itemView:View):RecyclerView.ViewHolder(itemView){
            val title:TextView = itemView.findViewById<TextView>(R.id.tv_sharefile)
            val line:View = itemView.findViewById(R.id.view_sharefile)
        }
        /**
         * Index of the highlighted title; starts at 0 to match the pager's first page.
         */
        var selPosition = 0
        fun changePos(p:Int){
            selPosition = p
            // Rebinds every row so the old highlight is cleared and the new one is drawn.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sharefile_title, parent, false)
            return TitleHolder(itemView)
        }

        fun getClassId(position: Int):String{
            // Gives an empty string only when titles is null; a position out of range still throws
            // from get.
            return titles?.get(position)?.id ?: ""
        }

        override fun onBindViewHolder(holder: TitleHolder, position: Int) {
            holder.title.text =  titles?.get(position)?.folderName ?: ""
            if(selPosition == position){
                holder.line.visibility = View.VISIBLE
                holder.title.setTextColor(resources.getColor(R.color.theme_color))
            }else{
                holder.title.setTextColor(resources.getColor(R.color.black))
                // INVISIBLE rather than GONE keeps the underline's space, so rows do not change
                // size when the selection moves.
                holder.line.visibility = View.INVISIBLE
            }

            holder.itemView.setOnClickListener {
                vp.setCurrentItem(position,true)
            }
        }

        override fun getItemCount(): Int {
            return titles?.size ?: 0
        }


    }

    class VpAdapter(fm:FragmentManager?, var fragments: List<Fragment>) : FragmentPagerAdapter(fm!!) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }
}
