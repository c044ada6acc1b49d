/*
 * Shows one after-sale case as a list: the case details at the top, then its conversation messages
 * below. The adapter reverses the message list once at construction. Position 0 always binds the
 * case record (`asBean.data`) through `ASInfoHolder`. Each later position p binds message p-1
 * through `RightHolder` when that message's agentId is empty, and through `LeftHolder` otherwise.
 * The case holder nests `HeadAdapter` to list the purchased products, and both message holders
 * switch between text, logistics and picture layouts by `messageType`.
 */
package com.norvovel.berp.ui.aftersales

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvovel.berp.R
import com.norvovel.berp.bean.AfterSaleGetBean
import com.norvovel.berp.bean.AfterSaleMessageBean
import com.norvovel.berp.ui.common.PhotoShowActivity
import com.norvovel.berp.ui.common.ShowPicAdapter
import com.norvovel.berp.utils.Glider

import java.util.Collections

/**
 * 售后沟通记录信息的适配器
 * 加载营销售后详情的不同布局
 */
class AfterSaleInfoAdapter(
    var listBean: List<AfterSaleMessageBean.DataBean>,
    var asBean: AfterSaleGetBean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for the single case-details row that heads the list.
     */
    val INFO = 0

    init {
        // Reverses the given list object in place, not a copy, so the caller sees the new order
        // too. All later `position - 1` lookups index this reversed order.
        Collections.reverse(listBean)
    }

    /**
     * View types for message rows: RIGHT for messages with an empty agentId, LEFT for all others.
     */
    val RIGHT = 1
    val LEFT = 2

    /**
     * 创建RecyclerView中的布局
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder:RecyclerView.ViewHolder
        // Any view type that is neither INFO nor RIGHT falls through to the left-hand message
        // layout.
        if (viewType == INFO) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_aftersale_info_product, parent, false)
            holder = ASInfoHolder(view)
        } else if(viewType == RIGHT){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_aftersale_info_right, parent, false)
            holder = RightHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_aftersale_info_left, parent, false)
            holder = LeftHolder(view)
        }
        return holder
    }

    /**
     * 绑定数据
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are matched by class, not by position, so each holder type must stay paired with
        // the view type chosen in `getItemViewType`.
        if (holder is ASInfoHolder) {
            holder.bindData(asBean.data)  //绑定售后信息
        } else if (holder is RightHolder) {
            // Subtracts 1 to skip the header row, so adapter position 1 reads `listBean[0]`.
            holder.bindData(listBean[position - 1])
        } else if(holder is LeftHolder) {
            holder.bindData(listBean[position - 1])
        }
    }

    /**
     * 第一项为售后信息，其余根据agentId是否为空区分左右布局
     */
    override fun getItemViewType(position: Int): Int {
        // A null or empty agentId counts as empty. For example, with three messages, position 2
        // checks `listBean[1].agentId`.
        return if (position == 0) {
            INFO
        } else if (TextUtils.isEmpty(listBean[position - 1].agentId)) {
            RIGHT
        } else {
            LEFT
        }
    }

    /**
     * 消息数量加上顶部的售后信息
     */
    override fun getItemCount(): Int {
        // Adds 1 for the header, so an empty or null message list still shows the case details.
        // Three messages give a count of 4.
        return (if (listBean == null) 0 else listBean.size) + 1
    }

    /**
     * 售后信息的ViewHolder
     */
    class ASInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDate: TextView? = itemView.findViewById(R.id.tv_date)  //时间
        var tvQuesion: TextView = itemView.findViewById(R.id.tv_quesion)  //问题描述
        var recyclerPic: RecyclerView? = itemView.findViewById(R.id.recycler_pic)  //图片
        var tvContacts: TextView? = itemView.findViewById(R.id.tv_contacts)  //联系方式
        var recyclerHead: RecyclerView? = itemView.findViewById(R.id.recycler_head)  //产品列表

        init {
            // Layout managers are set once per holder, since holders are reused across binds.
            // Pictures sit in a five-column grid and products in a vertical list.
            recyclerPic!!.layoutManager = GridLayoutManager(itemView.context, 5)
            recyclerHead!!.layoutManager = LinearLayoutManager(itemView.context)
        }

        /**
         * 绑定售后信息
         */
        fun bindData(bean: AfterSaleGetBean.DataDTO) {
            tvDate!!.text = bean.createTime
            tvQuesion.text = bean.explain
            // Puts contact person and phone on one line, separated by fixed spaces. A null
            // contactPerson prints as "null" through `toString()`.
            tvContacts!!.text = "联系人：" + bean.contactPerson.toString() + "      联系电话：" + bean.contactMobile
            // The picture adapter is attached only when imageUrl is non-empty, and the whole
            // string is handed to `ShowPicAdapter`.
            if (!TextUtils.isEmpty(bean.imageUrl)) {
                val adapter = ShowPicAdapter(bean.imageUrl)
                recyclerPic!!.adapter = adapter
            }
            // The product list is attached only when productList is non-null.
            if (bean.productList != null) {
                recyclerHead!!.adapter = HeadAdapter(bean.productList)
            }
        }

        /**
         * 营销售后详情/沟通记录下购买的产品列表
         */
        class HeadAdapter(var productList: List<AfterSaleGetBean.DataDTO.ProductListDTO>?) :
            RecyclerView.Adapter<HeadAdapter.HeadHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeadHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_aftersale_head, parent, false)
                return HeadHolder(view)
            }

            override fun onBindViewHolder(holder: HeadHolder, position: Int) {
                // The `!!` is reached only when `getItemCount` reported rows, which happens only
                // for a non-null list.
                holder.bindData(productList!![position])
            }

            override fun getItemCount(): Int {
                // A null product list yields zero rows, so nothing is bound.
                return productList?.size ?: 0
            }

            inner class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                var ivCover: ImageView = itemView.findViewById(R.id.iv_cover)  //商品头像
                var tvName: TextView = itemView.findViewById(R.id.tv_name)  //商品名称
                var tvFactory: TextView = itemView.findViewById(R.id.tv_factory)  //商品型号
                var tvUnit: TextView = itemView.findViewById(R.id.tv_unit)  //商品单位
                var tvNumber: TextView = itemView.findViewById(R.id.tv_number)  //商品数量

                fun bindData(bean: AfterSaleGetBean.DataDTO.ProductListDTO) {
                    Glider.loadRound(
                        itemView.context,
                        ivCover,
                        "https://" + bean.productImageUrl.trim()
                    )
                    tvName.text = bean.productName
                    tvUnit.text = "单位：" + bean.productUnit
                    tvFactory.text = "型号" + bean.factoryModel
                    // A null quantity is shown as "0" instead of "null".
                    tvNumber.text = "数量：" + (if (bean.productNumber == null) "0" else bean.productNumber)

                }
            }
        }
    }

    /**
     * 创建ViewHolder
     * 加载营销售后详情、沟通记录中他人沟通时使用的布局
     */
    class LeftHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivHead: ImageView = itemView.findViewById(R.id.iv_head)  //头像
        var tvUsername: TextView = itemView.findViewById(R.id.tv_username)  //发信人姓名
        var tvContent: TextView = itemView.findViewById(R.id.tv_content)  //显示消息
        var tvLogistic: TextView = itemView.findViewById(R.id.tv_logistic)  //物流查看渠道
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)  //消息时间
        var ivPic: ImageView = itemView.findViewById(R.id.iv_pic)  //消息图片
        var llTest: LinearLayout = itemView.findViewById(R.id.ll_text)
        var rlPic: RelativeLayout = itemView.findViewById(R.id.rl_pic)

        /**
         * 绑定消息内容数据
         */
        fun bindData(bean: AfterSaleMessageBean.DataBean) {
            // Type 1 is plain text, type 2 is text with the logistics link shown, and any other
            // value is treated as a picture. Text messages are rendered as HTML through
            // `Html.fromHtml`.
            if (bean.messageType == 1) {
                llTest.visibility =View.VISIBLE
                tvLogistic.visibility = View.GONE
                rlPic.visibility = View.GONE
                tvUsername.text = bean.createUserName
                tvContent.text = Html.fromHtml(bean.message)
            } else if (bean.messageType == 2) {
                llTest.visibility =View.VISIBLE
                tvLogistic.visibility = View.VISIBLE
                rlPic.visibility = View.GONE
                tvUsername.text = bean.createUserName
                tvContent.text = Html.fromHtml(bean.message)
            } else {
                llTest.visibility =View.GONE
                rlPic.visibility = View.VISIBLE
                tvUsername.text = bean.createUserName
                Glider.loadRound(itemView.context, ivPic, "https://" + bean.message)
            }
            //点击后放大显示
            ivPic.setOnClickListener {
                PhotoShowActivity.launch(
                    itemView.context,
                    "查看图片",
                    "https://" + bean.message,
                    false
                )
            }
            tvTime.text = bean.createTime
            //点击跳转查看物流信息
            tvLogistic.setOnClickListener {
                // For logistics messages, the raw message text is passed unchanged to
                // `LogisticsActivity`.
                LogisticsActivity.start(
                    itemView.context,
                    bean.message
                )
            }
            //从bean中获取消息头像，并加载到控件里
            Glider.loadHead(itemView.context, ivHead, bean.imageUrl)
        }
    }

    /**
     * 创建ViewHolder
     * 加载营销售后详情、沟通记录中本人沟通时使用的布局
     */
    class RightHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivHead: ImageView = itemView.findViewById(R.id.iv_head)  //头像
        var tvUsername: TextView = itemView.findViewById(R.id.tv_username)  //发件人姓名
        var tvContent: TextView = itemView.findViewById(R.id.tv_content)  //沟通文本内容
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)  //消息时间
        var tvLogistic: TextView = itemView.findViewById(R.id.tv_logistic)  //物流渠道
        var ivPic: ImageView = itemView.findViewById(R.id.iv_pic)  //沟通图片
        var llTest:LinearLayout = itemView.findViewById(R.id.ll_text)
        var rlPic:RelativeLayout = itemView.findViewById(R.id.rl_pic)

        /**
         * 绑定消息内容数据
         */
        fun bindData(bean: AfterSaleMessageBean.DataBean) {
            if (bean.messageType == 1) {
                llTest.visibility =View.VISIBLE
                tvLogistic.visibility = View.GONE
                rlPic.visibility = View.GONE
                tvUsername.text = bean.createUserName
                tvContent.text = Html.fromHtml(bean.message)
            } else if (bean.messageType == 2) {
                llTest.visibility =View.VISIBLE
                tvLogistic.visibility = View.VISIBLE
                rlPic.visibility = View.GONE
                tvUsername.text = bean.createUserName
                tvContent.text = Html.fromHtml(bean.message)
            } else {
                // The picture branch hides the text block and shows the picture container.
                llTest.visibility =View.GONE
                rlPic.visibility = View.VISIBLE
                tvUsername.text = bean.createUserName
                Glider.loadRound(itemView.context, ivPic, "https://" + bean.message)
            }
            // Reassigned on each bind so the click always opens the image of the bound message.
            ivPic.setOnClickListener {
                PhotoShowActivity.launch(
                    itemView.context,
                    "查看图片",
                    "https://" + bean.message,
                    false
                )
            }
            tvTime.text = bean.createTime
            // Opens logistics with the message text as its argument. The link is visible only for
            // type 2 messages.
            tvLogistic.setOnClickListener {
                LogisticsActivity.start(
                    itemView.context,
                    bean.message
                )
            }
            // The avatar is loaded from the message's own imageUrl on every bind, replacing any
            // image left from a recycled row.
            Glider.loadHead(itemView.context, ivHead, bean.imageUrl)
        }
    }
}
