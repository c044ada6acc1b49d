/*
 * Shows the tracking history of one shipment. start puts the id into an Intent extra, onCreate
 * reads it back, shows it and requests logistics data through HttpC. On success the response's
 * entries go to a new LogisticsAdapter and the carrier name to tv_company; on failure the message
 * is toasted. The adapter tells each row whether it is first, middle or last, and the holder hides
 * the connector line above the first row and below the last.
 */
package com.norvovel.berp.ui.aftersales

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
import com.norvovel.berp.bean.LogisticsListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.utils.IToast
import kotlinx.android.synthetic.main.a_logistics.*

class LogisticsActivity : BaseActivity() {
    lateinit var id:String

    companion object{
        /**
         * id may be null; it is put into the "id" extra unchanged.
         */
        fun start(context: Context,id:String?){
            val intent = Intent(context, LogisticsActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentWithTitle("物流详情",R.layout.a_logistics)
        recycler_logistics.layoutManager = LinearLayoutManager(context)
        // getData reads id, so this assignment has to come before the call below.
        id = intent.getStringExtra("id")
        tv_id.text = id
        getData()
    }

    private fun getData() {
        HttpC.req(HttpC.createApi().logistics(id), object :Respo<LogisticsListBean>{
            override fun suc(t: LogisticsListBean, code: Int) {
                // Each successful response replaces the adapter with a new one built from
                // data.showapi_res_body.data.
                recycler_logistics.adapter = LogisticsAdapter(t.data.showapi_res_body.data)
                tv_company.text = t.data.showapi_res_body.expTextName
            }

            override fun def(msg: String, code: Int) {
                IToast.show(msg)
            }

        })
    }

    class LogisticsAdapter(var list:List<LogisticsListBean.DataBeanX.ShowapiResBodyBean.DataBean>?):RecyclerView.Adapter<LogisticsAdapter.LogigHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogigHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_logistics,parent,false)
            return LogigHolder(view)
        }

        override fun onBindViewHolder(holder: LogigHolder, position: Int) {
            // 0 = first item, 1 = middle item, 2 = last item
            var state = 1
            if(position==0) state=0
            // This check runs after the first-item check, so with a single entry position 0 equals
            // size-1 and the state ends as 2.
            if(position==list!!.size-1) state=2
            holder.bindData(list!![position],state)
        }

        override fun getItemCount(): Int {
            // A null list gives zero rows, so onBindViewHolder is not called for it.
            return list?.size?:0
        }
        class LogigHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
            var tvTime: TextView = itemView.findViewById(R.id.tv_date)
            var tvInfo: TextView = itemView.findViewById(R.id.tv_info)
            var vTop: View = itemView.findViewById(R.id.line_top)
            var vBottom: View = itemView.findViewById(R.id.line_bottom)
            fun bindData(bean: LogisticsListBean.DataBeanX.ShowapiResBodyBean.DataBean, type:Int) {
                // time is expected as "date time" separated by a space; split(" ")[1] throws if
                // there is no space.
                val date = bean.time.split(" ")[0]
                val time = bean.time.split(" ")[1]
                // Text before the first space goes on the first line and the second piece on the
                // next; anything after a second space is dropped.
                tvTime.text = "$date\n$time"
                tvInfo.text = bean.context

                // INVISIBLE keeps each line's layout space, so the rows stay aligned while the
                // connector is hidden.
                when(type){
                    0->{
                        vTop.visibility = View.INVISIBLE
                        vBottom.visibility = View.VISIBLE
                    }
                    1->{
                        vTop.visibility = View.VISIBLE
                        vBottom.visibility = View.VISIBLE
                    }
                    else->{
                        vTop.visibility = View.VISIBLE
                        vBottom.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

}
