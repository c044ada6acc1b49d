/*
 * Keeps a price bean in step with an edit field: after every change the field's whole text
 * replaces bean.price, so the bean always holds what is on screen.
 */
package com.norvovel.berp.ui.product

import android.text.Editable
import android.text.TextWatcher

import com.norvovel.berp.bean.CategoryListBean

/**
 * Writes a level row's typed price back into its bean; an emptied field stores "0", as in
 * ProductInfoChangeActivity.
 */
class BindDataTextWatcher(val bean: CategoryListBean.DataBean) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Clearing the field stores "0" instead of an empty string; typing "12" stores "12" as
        // text, with no number check.
        bean.price = if (s.isNullOrEmpty()) "0" else s.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
