/*
 * Builds a tabbed screen of agent lists. When the view is created it asks the server for
 * classifications, and each one returned becomes both a title in a horizontal RecyclerView and a
 * page in a ViewPager that holds an AgentSubFragment. The title strip and the pager follow each
 * other: tapping a title moves the pager, and a page change underlines that title and scrolls the
 * strip to it. The search field and its clear icon reload only the list on the visible page. A
 * scan icon checks the camera permission and opens CaptureActivity, and a scanned string is sent
 * with the stored token in a QR login request.
 */
package com.norvovel.berp.ui.agent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ClassificationBean
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.zxing.CaptureActivity

class AgentFragment : BaseFragment() {
    lateinit var titleAdapter: TitleAdapter
    /**
     * getData fills this in the order of the classifications, so pager page i, title i and
     * fragments[i] all refer to the same classification. It stays empty until the classification
     * request succeeds.
     */
    var fragments: ArrayList<AgentSubFragment> = arrayListOf()
    override fun getLayoutId(): Int=R.layout.f_agent

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler_title).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<ImageView>(R.id.iv_scanning).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The permission is checked at runtime only above API 22; on older versions the
                // camera opens directly. Request code 1 ties this call to both
                // onRequestPermissionsResult and onActivityResult.
                if (Build.VERSION.SDK_INT > 22) {
                    val checkSelfPermission: Int = ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA)
                    if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
                    }else{
                        val intent = Intent(context, CaptureActivity::class.java)
                        startActivityForResult(intent, 1)
                    }
                } else {
                    val intent = Intent(context, CaptureActivity::class.java)
                    startActivityForResult(intent, 1)
                }
            }

        })
        requireView().findViewById<ImageView>(R.id.iv_clear_search).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<EditText>(R.id.et_search).setText("")
                // Only the sub-fragment of the visible page is reloaded, with a null filter.
                // Nothing is reloaded until getData has filled fragments.
                fragments.getOrNull(requireView().findViewById<ViewPager>(R.id.vp_distribution).currentItem)?.getAgentList(null)
            }
        })
        requireView().findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // INVISIBLE rather than GONE, so the icon keeps its place in the layout while the
                // text is empty.
                requireView().findViewById<ImageView>(R.id.iv_clear_search).visibility = if(s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })
        requireView().findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed. For any other action, returning false lets
                // the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard(requireView().findViewById(R.id.et_search))
                    // Passes the text as it is, which can be an empty string, whereas the clear
                    // icon passes null.
                    fragments.getOrNull(requireView().findViewById<ViewPager>(R.id.vp_distribution).currentItem)?.getAgentList(requireView().findViewById<EditText>(R.id.et_search).text.toString())
                    return true
                }
                return false
            }
        })
        classificationList()
    }

    /**
     * Appends to fragments rather than replacing it, and adds a page change listener on every
     * call, so it expects to run once per view.
     */
    fun getData(classifications: List<ClassificationBean>){
        titleAdapter = TitleAdapter(
            classifications,
            requireView().findViewById(R.id.vp_distribution)
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_title).adapter = titleAdapter
        for (obj in classifications) {
            fragments.add(AgentSubFragment(obj.id, obj.name))
        }
        requireView().findViewById<ViewPager>(R.id.vp_distribution).adapter =
            VpAdapter(childFragmentManager, fragments)
        // Keeps up to three pages alive on each side of the current one, so those sub-fragments
        // are not rebuilt when swiping within that range.
        requireView().findViewById<ViewPager>(R.id.vp_distribution).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.vp_distribution)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // For example, swiping to page 2 sets selPosition to 2 and rebinds all titles
                    // so that only title 2 shows its line. It then scrolls the strip so that title
                    // 2 is in view.
                    titleAdapter.changePos(position)
                    requireView().findViewById<RecyclerView>(R.id.recycler_title).smoothScrollToPosition(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
    }

    fun classificationList(){
        HttpC.req(HttpC.createApi().classificationList(null, null, null), object : Respo<ClassificationListBean>{
            override fun suc(t: ClassificationListBean, code: Int) {
                // The response can arrive after the view is destroyed. Returning here keeps
                // getData's requireView calls from throwing.
                if (view == null) return
                // Copies only id and name from each entry. If the request fails, def does nothing
                // and the screen stays without tabs.
                getData(t.data.map { ClassificationBean().apply { id = it.id; name = it.name } })
            }

            override fun def(msg: String, code: Int) {
            }
        })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only the first result is checked, because only the camera permission was requested.
            // When it is denied, a toast asks for the camera permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(context, CaptureActivity::class.java)
                startActivityForResult(intent, 1)
            } else {
                IToast.show("请打开相机权限")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //处理扫描结果
        if (resultCode == Activity.RESULT_OK && null != data) {
            // A result without extras ends the handling silently.
            val bundle = data.extras ?: return
            // Only result_type 1 is read as a scan carrying result_string; other types are
            // ignored.
            if (bundle.getInt("result_type") == 1) {
                val s = bundle.getString("result_string")
                ILog.test(s)
                getScan(s)
            }
        }
    }

    fun getScan(scan: String?){
        // The token is null if none is stored. Success shows a login toast, and failure is silent.
        HttpC.req(HttpC.createApi().QRCodeLoginPC(scan, SPHelper.getString("token", null)), object : Respo<BaseResponse>{
            override fun suc(t: BaseResponse, code: Int) {
                IToast.show("登录成功")
            }

            override fun def(msg: String, code: Int) {
            }
        })
    }


    class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val line: View = itemView.findViewById(R.id.view_line)
    }

    class TitleAdapter(private val titles: List<ClassificationBean>?, private val vp: ViewPager) : RecyclerView.Adapter<TitleHolder>() {
        /**
         * The index of the underlined title. It starts at 0, matching the pager's first page.
         */
        var selPosition = 0
        fun changePos(position: Int){
            selPosition = position
            // Refreshes the whole list, because both the previous and the new selected titles must
            // be rebound.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
            return TitleHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_distribution_title, parent, false)
            )
        }

        override fun onBindViewHolder(holder: TitleHolder, position: Int) {
            holder.title.text = titles?.get(position)?.name ?: ""
            if(selPosition == position){
                holder.line.visibility = View.VISIBLE
            }else{
                holder.line.visibility = View.INVISIBLE
            }
            // The listener is set again on each bind, so it uses the position this holder now
            // shows. The pager then fires onPageSelected, which updates selPosition.
            holder.itemView.setOnClickListener { vp.setCurrentItem(position, true) }
        }

        override fun getItemCount(): Int {
            return titles?.size ?: 0
        }
    }

    class VpAdapter(  fm: FragmentManager?,
        var fragments: List<Fragment>) : FragmentPagerAdapter(fm!!) {
        override fun getItem(position: Int): Fragment {
            // Returns the instance already in the list for that position instead of creating a new
            // fragment.
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }
}
