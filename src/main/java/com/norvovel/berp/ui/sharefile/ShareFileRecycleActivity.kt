/*
 * Shows the items held in a recycle bin for the id and name passed in the launch intent, and lets
 * the user restore any of them. onCreate reads the extras, wires a pull-to-refresh list and calls
 * getData. getData fetches the list, refills the shared files list and switches the notice view
 * between empty and normal states. Each row's restore button asks for confirmation, then calls
 * restoreFile. On success, restoreFile broadcasts a change event and calls getData again.
 */
package com.norvovel.berp.ui.sharefile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.app.BC
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.RecycleListBean
import com.norvovel.berp.bean.event.FileChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

class ShareFileRecycleActivity:BaseActivity()
{
    lateinit var noticeView: NoticeView
    /**
     * The adapter holds this same list object, so getData must change its contents in place rather
     * than assign a new list.
     */
    var files:ArrayList<RecycleListBean.DataDTO> =ArrayList<RecycleListBean.DataDTO>()
    var adapter=ShareFileAdapter(files)
    /**
     * The launch extras overwrite these defaults in onCreate, and both values are sent with every
     * request in getData.
     */
    var id="0"
    var name="垃圾箱"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("垃圾箱",R.layout.a_common_refresh_recycler)
        id=intent.getStringExtra("id")
        name=intent.getStringExtra("name")

        // The layout manager and adapter are set before the first getData call, so the first
        // response has somewhere to render.
        findViewById<RecyclerView>(R.id.recycler_common)!!.layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_common)!!.adapter=adapter

        // Only pull-to-refresh is enabled, because the server returns the whole list in one
        // response with no paging.
        findViewById<SmartRefreshLayout>(R.id.refresh_common)!!.setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_common)!!.setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_common)!!.setOnRefreshListener { getData() }

        // Must be created before getData, since both success paths call setState on this lateinit
        // field.
        noticeView=NoticeView(this)
        getData()
    }

    fun getData()
    {
        // The full URL is built from BC.FILE_HOST plus the recycle-bin path, and the current id
        // and name are passed as parameters.
        HttpC.req(HttpC.createApi().showRecycle(BC.FILE_HOST + "/recycleBin/goToTheRecycleBin",
            id,name), object :
            Respo<RecycleListBean> {
            override fun suc(t: RecycleListBean, code: Int) {
                // Clearing first replaces the old rows. For example, 5 old items and 3 returned
                // leaves 3, not 8.
                files.clear()
                files.addAll(t.data!!)
                adapter.notifyDataSetChanged()
                if(files.isEmpty())
                {
                    noticeView.setState(NoticeView.NO_DATA)
                }
                else
                {
                    noticeView.setState(NoticeView.NORMAL)
                }
                // The refresh is finished on both success and failure, so the spinner never stays
                // open.
                findViewById<SmartRefreshLayout>(R.id.refresh_common)!!.finishRefresh()
            }

            override fun def(msg: String, code: Int) {
                findViewById<SmartRefreshLayout>(R.id.refresh_common)!!.finishRefresh()
            }
        })


    }

    companion object
    {
        // Callers should start the screen through this method, because onCreate expects both
        // extras to be present.
        fun launch(context: Context, id:String, name:String)
        {
            val intent= Intent(context,ShareFileRecycleActivity::class.java)
            intent.putExtra("id",id)
            intent.putExtra("name",name)
            context.startActivity(intent)
        }

    }
    /**
     * Shares the activity's files list, so getItemCount always matches what getData last loaded.
     */
    inner class ShareFileAdapter(val files:List<RecycleListBean.DataDTO>):RecyclerView.Adapter<ShareFileHolder>()
        {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareFileHolder {
                return ShareFileHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sharefile,parent,false))
            }

            override fun onBindViewHolder(holder: ShareFileHolder, position: Int) {
                holder.setFile(files[position])
            }

            override fun getItemCount(): Int {
                return files.size
            }
        }
     /**
      * Inner so that the restore flow can reach the activity's context and its getData method.
      */
     inner class ShareFileHolder(itemView: View):RecyclerView.ViewHolder(itemView)
        {
          /**
           * The views are looked up once per holder and reused each time a row is bound.
           */
          val title=itemView.findViewById<TextView>(R.id.tv_item_sharefile_title)
          val fileName=itemView.findViewById<TextView>(R.id.tv_item_sharefile_name)
          val remarkName=itemView.findViewById<TextView>(R.id.tv_item_sharefile_remark)
          val fileType=itemView.findViewById<TextView>(R.id.tv_item_sharefile_type)
          val fileTypeLinear=itemView.findViewById<LinearLayout>(R.id.ll_item_sharefile_type)
          val creatorName=itemView.findViewById<TextView>(R.id.tv_item_sharefile_creator)
          val createTime=itemView.findViewById<TextView>(R.id.tv_item_sharefile_createtime)
          val addRecycle=itemView.findViewById<TextView>(R.id.tv_item_sharefile_recyle)
          val showFile=itemView.findViewById<TextView>(R.id.tv_item_sharefile_show)
          val download=itemView.findViewById<TextView>(R.id.tv_item_sharefile_download)
            fun setFile(file:RecycleListBean.DataDTO)
            {

                // sourceType 1 gets the file label and any other value gets the folder label. The
                // type row is hidden in both cases.
                if(file.sourceType==1)
                {
                    title.text="文    件："
                    fileTypeLinear.visibility= View.GONE

                }
                else
                {
                    title.text="文件夹："
                    fileTypeLinear.visibility= View.GONE
                }
                fileName.text=file.sourceName
                remarkName.text=file.sourceRemarkName
                creatorName.text=file.createUserName
                createTime.text=file.createTime
                // Rows in the bin hide the move-to-recycle action and reuse the download button as
                // the restore action.
                addRecycle.visibility= View.GONE
                showFile.text="预览"

                download.text="还原"
                // A confirmation dialog that names the item opens before any request is sent.
                download.setOnClickListener {
                    MyAlertDialog.Builder(this@ShareFileRecycleActivity.context)
                        .setTitle("请确认是否将"+file.sourceName+"还原。")
                        .setSureClick(object:View.OnClickListener
                        {
                            override fun onClick(v: View?) {
                                val id=file.sourceId
                                // sourceId must be present here, because a null value throws
                                // before the request is made.
                                restoreFile(id!!)
                            }

                        })
                        .create().show()
                }
            }

            fun restoreFile(id: String)
            {
            HttpC.req<BaseResponse>(HttpC.createApi().recycleBinRestore(BC.FILE_HOST + "/recycleBin/recycleBinRestore",
                id), object:Respo<BaseResponse>
            {
                override fun suc(t: BaseResponse, code: Int) {
                IToast.show("已还原")
                    // Other screens subscribed to FileChangeEvent can reload. getData then removes
                    // the restored item from this list.
                    EventBus.getDefault().post(FileChangeEvent())
                    getData()
                }

                override fun def(msg: String, code: Int) {
                    // On failure the server message is shown and the list is left unchanged.
                    IToast.err(msg)
                }

            })
            }
        }

}
