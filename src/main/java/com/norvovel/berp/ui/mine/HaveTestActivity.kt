/*
 * Shows a list of quiz questions for an id passed in the launching intent. launch puts the id into
 * the "id" extra, onCreate sets up the RecyclerView and calls getData, and getData requests
 * haveATest(id) and, on success, installs a TestAdapter over the returned list. Each row shows a
 * number starting from 1, the title, the correct answer and up to four option lines labelled A to
 * D. The failure callback does nothing, so on error the list stays empty.
 */
package com.norvovel.berp.ui.mine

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
import com.norvovel.berp.bean.HaveTestBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.net.HttpC
import com.norvovel.berp.view.RecycleViewDivider
import kotlinx.android.synthetic.main.a_havetest.*

/**
 * 测一测
 */
class HaveTestActivity : BaseActivity() {

  companion object {
    fun launch(context: Context?, id: String) {
      val intent = Intent(context, HaveTestActivity::class.java)
      intent.putExtra("id", id)
      context?.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentWithTitle("测一测", R.layout.a_havetest)
    recycler_havetest.layoutManager = LinearLayoutManager(context)
    recycler_havetest.addItemDecoration(RecycleViewDivider(context))
    getData()
  }

  // Reads the id from the intent on each call. It has to run after the layout is set, because the
  // success callback writes to recycler_havetest.
  fun getData() {
    val api = HttpC.createApi()
    val id = intent.getStringExtra("id")
    HttpC.req(api.haveATest(id), object : Respo<HaveTestBean> {
      override fun suc(t: HaveTestBean, code: Int) {
        // A new adapter replaces any earlier one. If t.data is null, the adapter simply reports
        // zero rows.
        recycler_havetest.adapter = TestAdapter(t.data)
      }

      override fun def(msg: String, code: Int) {

      }
    })
  }

  class TestAdapter(var beans: List<HaveTestBean.DataBean>?) : RecyclerView.Adapter<TestAdapter.TestHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TestHolder {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.item_takeexam_select, parent, false)
      return TestHolder(view)
    }

    override fun onBindViewHolder(holder: TestHolder, position: Int) {
      // Only a non-null entry is bound to the holder.
      val bean = beans?.get(position)
      if (bean != null) {
        holder.setData(bean, position)
      }
    }

    override fun getItemCount(): Int = beans?.size ?: 0

    class TestHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
      val tvPosition = itemview.findViewById<TextView>(R.id.tv_item_takeexam_position)
      val tvTitle = itemview.findViewById<TextView>(R.id.tv_item_takeexam_title)
      val tvA = itemview.findViewById<TextView>(R.id.tv_takeexam_a)
      val tvB = itemview.findViewById<TextView>(R.id.tv_takeexam_b)
      val tvC = itemview.findViewById<TextView>(R.id.tv_takeexam_c)
      val tvD = itemview.findViewById<TextView>(R.id.tv_takeexam_d)
      val tvAnswer = itemview.findViewById<TextView>(R.id.tv_item_takeexam_right)

      fun setData(bean: HaveTestBean.DataBean, position: Int) {
        // Numbered from 1: the first question reads "1. ".
        tvPosition.text = (position + 1).toString() + ". "
        tvTitle.text = bean.title
        tvAnswer.text = "正确答案：" + bean.rightAnswer
        // Holders are recycled, so all four option lines are hidden first. Otherwise a row that
        // last showed four options would keep stale C and D lines when it is reused for a question
        // with two options.
        tvA.visibility = View.GONE
        tvB.visibility = View.GONE
        tvC.visibility = View.GONE
        tvD.visibility = View.GONE

        if (bean.sets.isNullOrEmpty()) {
          return
        }
        // Each option line is shown only if the list reaches that index. For example, sets with 3
        // entries shows A, B and C and leaves D hidden. Any entries after the fourth are never
        // shown.
        if (bean.sets.size > 0) {
          tvA.visibility = View.VISIBLE
          tvA.text = "A." + bean.sets[0]
        }
        if (bean.sets.size > 1) {
          tvB.visibility = View.VISIBLE
          tvB.text = "B." + bean.sets[1]
        }
        if (bean.sets.size > 2) {
          tvC.visibility = View.VISIBLE
          tvC.text = "C." + bean.sets[2]
        }
        if (bean.sets.size > 3) {
          tvD.visibility = View.VISIBLE
          tvD.text = "D." + bean.sets[3]
        }
      }
    }
  }
}
