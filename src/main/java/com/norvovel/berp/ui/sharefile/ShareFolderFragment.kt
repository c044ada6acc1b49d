/*
 * Shows the contents of one shared folder as a single pull-to-refresh list, folders first and then
 * files, fetched from the file server with the folder id held in the fragment's arguments.
 * initView registers for events, wires the notice view's retry and the refresh gesture to one
 * reload sequence (clear both lists, notify the adapter, call getData), then starts the first
 * load. The adapter reads the fragment's two lists directly, so each update to the screen works by
 * refilling those lists. Each row can open a folder in HostActivity or, after confirmation, send a
 * file or folder to the recycle bin and then reload.
 */
package com.norvovel.berp.ui.sharefile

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
import com.norvovel.berp.app.BaseFragment
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.bean.ShareFileRecyclerResBean
import com.norvovel.berp.bean.ShareFileTitleBean
import com.norvovel.berp.bean.event.FileChangeEvent
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.ui.HostActivity
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.view.MyAlertDialog
import com.norvovel.berp.view.NoticeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareFolderFragment(): BaseFragment() {
    /**
     * Both values must be passed here, because id and name read them back with !!. A fragment
     * built through the no-argument constructor without these arguments throws as soon as either
     * is read.
     */
    constructor(id: String, name: String) : this() {
        arguments = Bundle().apply { putString("id", id); putString("name", name) }
    }
    // Kept in the arguments, so the fragment that Android restores after recreating the screen has them too.
    val id: String get() = requireArguments().getString("id")!!
    val name: String get() = requireArguments().getString("name")!!
    lateinit var noticeView: NoticeView
    var folders: ArrayList<ShareFileTitleBean.DataDTO.FolderDTO> = ArrayList()
    var files: ArrayList<ShareFileTitleBean.DataDTO.FileDTO> = ArrayList()
    /**
     * The adapter is handed these same list objects, so refilling folders and files and then
     * calling notifyDataSetChanged is enough to redraw the rows.
     */
    var adapter: ShareFileAdapter = ShareFileAdapter(folders, files)
    override fun initView(view: View) {
        // The register here is paired with the unregister in onDestroyView, so FileChangeEvent
        // reloads happen only while this view exists.
        EventBus.getDefault().register(this)
        noticeView = NoticeView(view)
        // The notice view's retry action runs the same clear-and-reload sequence as a
        // pull-to-refresh.
        noticeView.bindWithBase {
            folders.clear()
            files.clear()
            adapter.notifyDataSetChanged()
            getData()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_common).apply {
            layoutManager = LinearLayoutManager(this@ShareFolderFragment.context)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_common).apply {
            setEnableRefresh(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_common).apply {
            // Load-more is turned off because getData returns the whole folder in a single
            // response.
            setEnableLoadMore(false)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_common)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    folders.clear()
                    files.clear()
                    adapter.notifyDataSetChanged()
                    getData()
                }
            })
        requireView().findViewById<RecyclerView>(R.id.recycler_common).apply {
            adapter = this@ShareFolderFragment.adapter
        }
        // This first load runs only after the layout manager, the refresh listener and the adapter
        // are all in place.
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the lists and the adapter are only changed on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FileChangeEvent) {
        folders.clear()
        files.clear()
        adapter.notifyDataSetChanged()
        getData()
    }


    override fun getLayoutId(): Int {
        return R.layout.a_common_refresh_recycler
    }

    inner class ShareFileAdapter(
        val folders: List<ShareFileTitleBean.DataDTO.FolderDTO>,
        val files: List<ShareFileTitleBean.DataDTO.FileDTO>,
    ):RecyclerView.Adapter<ShareFileHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareFileHolder {
            return ShareFileHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sharefile,parent,false))
        }

        override fun onBindViewHolder(holder: ShareFileHolder, position: Int) {
            // Folder rows come first, then file rows. For example, with 2 folders and 3 files
            // there are 5 items: positions 0 and 1 are folders, and position 3 maps to files[3 -
            // 2] = files[1].
            if(position> folders.size-1){
                holder.setFile(files[position-folders.size])
            }else{
                holder.setFolder(folders[position])
            }
        }

        override fun getItemCount(): Int {
            return folders.size+files.size
        }

    }
    inner class ShareFileHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val title:TextView = itemView.findViewById(R.id.tv_item_sharefile_title)
        val fileName:TextView = itemView.findViewById(R.id.tv_item_sharefile_name)
        val remarkName:TextView = itemView.findViewById(R.id.tv_item_sharefile_remark)
        val fileType:TextView = itemView.findViewById(R.id.tv_item_sharefile_type)
        val fileTypeLinear:LinearLayout = itemView.findViewById(R.id.ll_item_sharefile_type)
        val creatorName:TextView = itemView.findViewById(R.id.tv_item_sharefile_creator)
        val createTime:TextView = itemView.findViewById(R.id.tv_item_sharefile_createtime)
        val addRecycle:TextView = itemView.findViewById(R.id.tv_item_sharefile_recyle)
        val showFile:TextView = itemView.findViewById(R.id.tv_item_sharefile_show)
        val download:TextView = itemView.findViewById(R.id.tv_item_sharefile_download)
        fun setFolder(folder: ShareFileTitleBean.DataDTO.FolderDTO){
            title.text = "文件夹："
            // Holders are reused for both kinds of row. Each setter therefore sets every
            // visibility, text and listener that the other setter changes.
            fileTypeLinear.visibility = View.GONE
            fileName.text = folder.folderName
            remarkName.text = folder.remarkName
            creatorName.text = folder.createUserName
            createTime.text = folder.createTime
            download.visibility = View.GONE
            showFile.text = "进入"
            // Opens the folder in HostActivity in FOLDER mode, passing the folder's own id so the
            // next screen loads that folder's contents.
            showFile.setOnClickListener { HostActivity.launch(itemView.context, folder.folderName, HostActivity.FOLDER, folder.id) }
            addRecycle.setOnClickListener {
                // context here is the outer fragment's context. The item is only moved to the
                // trash if the user confirms the dialog.
                MyAlertDialog.Builder(context)
                    .setTitle("请确认是否将${folder.folderName}丢入垃圾箱。")
                    .setSureClick {
                        // Type 2 marks the id as a folder.
                        addToRecycle(folder.id,2)
                    }.create().show()

            }
        }

        fun setFile(file: ShareFileTitleBean.DataDTO.FileDTO){
            title.text = "文    件："
            fileTypeLinear.visibility = View.VISIBLE
            fileType.text = file.fileType
            fileName.text = file.fileName
            remarkName.text = file.remarkName
            creatorName.text = file.createUserName
            createTime.text = file.createTime
            download.visibility = View.VISIBLE
            showFile.text = "预览"
            // This clears the "enter" action a recycled folder row may still carry, so the preview
            // button does nothing for files.
            showFile.setOnClickListener(null)
            addRecycle.setOnClickListener {
                MyAlertDialog.Builder(context)
                    .setTitle("请确认是否将${file.fileName}丢入垃圾箱。")
                    .setSureClick {
                        // Type 1 marks the id as a file.
                        addToRecycle(file.id,1)
                    }.create().show()
            }
        }

        // type: 1 for a file, 2 for a folder
        fun addToRecycle(id:String,type:Int){
            // Posts the id and type to the recycle-bin endpoint. On success it shows a toast and
            // reloads the folder. On failure it shows the server message and leaves the list as it
            // was.
            HttpC.req(HttpC.createApi().throwInTheTrash(BC.FILE_HOST + "/recycleBin/throwInTheTrash", ShareFileRecyclerResBean(id,type)),object:
                Respo<BaseResponse> {
                override fun suc(t: BaseResponse, code: Int) {
                    IToast.show("已添加到垃圾箱")
                    folders.clear()
                    files.clear()
                    adapter.notifyDataSetChanged()
                    getData()
                }

                override fun def(msg: String, code: Int) {
                    IToast.err(msg)
                }

            })
        }

    }


    fun getData(){
        // Asks for the items visible in the folder whose id is in this fragment's arguments.
        HttpC.req(HttpC.createApi().getVissibleData(BC.FILE_HOST + "/folder/getVisibleData", id),object:
            Respo<ShareFileTitleBean> {
            override fun suc(t: ShareFileTitleBean, code: Int) {
                // Results replace the current lists, so overlapping calls never list an item
                // twice.
                folders.clear()
                files.clear()
                folders.addAll(t.data.folder)
                files.addAll(t.data.file)
                adapter.notifyDataSetChanged()
                // An empty folder switches the notice view to its no-data state, and any result
                // with items switches it back to normal.
                if(folders.isEmpty()&&files.isEmpty()){
                    noticeView.setState(NoticeView.NO_DATA)
                }else{
                    noticeView.setState(NoticeView.NORMAL)
                }
                // view can be null if the reply arrives after the view is destroyed. The safe
                // calls then skip stopping the refresh indicators instead of throwing.
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishLoadMore()
            }

            override fun def(msg: String, code: Int) {
                // On failure the lists keep whatever they held before, which after a reload
                // sequence is nothing, and only the refresh indicators are stopped.
                IToast.err(msg)
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_common)?.finishLoadMore()
            }

        })
    }
}
