/*
 * Handles the brand list answer for ProductInfoAddActivity by writing straight into that activity:
 * select sets its classifId and the label text, both on preselection and on each pick. The picker
 * is attached only when an answer with data arrives, so a failed or empty answer leaves the label
 * without a click action.
 */
package com.norvovel.berp.ui.product

import android.widget.TextView

import com.norvovel.berp.R
import com.norvovel.berp.bean.ClassificationListBean
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.view.CustomSelectDialog

/**
 * Fills the brand choice of the add-product form: the brand of the tab it was opened from is
 * preselected, and tv_classification opens a picker that sets classifId.
 */
class ClassificationListRespo(val activity: ProductInfoAddActivity) : Respo<ClassificationListBean> {
    override fun suc(t: ClassificationListBean, code: Int) {
        val brands = t.data ?: return
        // Only a brand whose id equals activity.id is preselected; with no match, classifId stays
        // as it was.
        brands.firstOrNull { it.id == activity.id }?.let { select(it) }
        activity.findViewById<TextView>(R.id.tv_classification).setOnClickListener {
            CustomSelectDialog(activity, false, "请选择品牌", brands,
                CustomSelectDialog.OnSelectListener<ClassificationListBean.DataBean> { select(it) }).show()
        }
    }

    override fun def(msg: String, code: Int) {
    }

    private fun select(bean: ClassificationListBean.DataBean) {
        activity.classifId = bean.id
        activity.findViewById<TextView>(R.id.tv_classification).text = bean.name
    }
}
