/*
 * Shows one agreement read-only by reusing the add form layout, with the submit button and picture
 * hint hidden. The name, dates and five-column picture grid are filled from the agreement JSON
 * that start passes in.
 */
package com.norvovel.berp.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.norvovel.berp.R
import com.norvovel.berp.app.BaseActivity
import com.norvovel.berp.bean.CustomerAgreentBean
import com.norvovel.berp.ui.common.ShowPicAdapter
import kotlinx.android.synthetic.main.a_agreement_add.*

class CustomerAgreementInfoActivity : BaseActivity(){
    companion object{
        fun start(context: Activity,json:String){
            val intent = Intent(context,CustomerAgreementInfoActivity::class.java)
            intent.putExtra("json",json)
            context.startActivityForResult(intent,202)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json  = intent.getStringExtra("json")
        setContentWithTitle("合同信息",R.layout.a_agreement_add)
        recycler_pics.layoutManager = GridLayoutManager(context,5)
        tv_submit.visibility = View.GONE
        tv_pichint.visibility = View.GONE
        // Without the JSON extra, the form stays empty and no picture adapter is set.
        if(json != null){
            val bean = Gson().fromJson(json, CustomerAgreentBean::class.java)
            tv_endtime.text = bean?.endShow
            tv_starttime.text = bean?.beginShow
            et_name.setText(bean?.agreementName)
            val listPic = ArrayList<String>()
            for(i in bean.customerAgreementFileList){
                listPic.add("https://"+i.fullFilePath)
            }
            recycler_pics.adapter = ShowPicAdapter(listPic)
        }
    }
}
