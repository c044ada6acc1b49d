/*
 * Provides a pull-to-refresh header for the SmartRefresh layout that only shows the view_header
 * layout centered in a RelativeLayout. Its pull, release, state and color callbacks do nothing, so
 * the header does not animate in response to the drag. It moves with the content as
 * SpinnerStyle.Translate, and onFinish returns 0 as its finish duration.
 */
package com.norvovel.berp.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.norvovel.berp.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class CustomHeader : RelativeLayout,RefreshHeader{


    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Inflating with a null root drops the XML root's own layout params, so the centered
     * WRAP_CONTENT params set here decide its placement.
     */
    private fun init() {
        var view=inflate(context, R.layout.view_header, null)
        val params=LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT)
        addView(view, params)
    }

    /**
     * Read through getSpinnerStyle; Translate makes the header slide along with the pulled
     * content.
     */
    protected var mSpinnerStyle: SpinnerStyle = SpinnerStyle.Translate

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {

    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    /**
     * The refresh layout adds whatever this returns, so the RelativeLayout itself with its
     * inflated child is used.
     */
    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return mSpinnerStyle;
    }

    override fun onStateChanged(refreshLayout: RefreshLayout?, oldState: RefreshState?, newState: RefreshState?) {

    }

    override fun onPulling(percent: Float, offset: Int, height: Int, extendHeight: Int) {

    }

    override fun onReleasing(percent: Float, offset: Int, height: Int, extendHeight: Int) {

    }

    override fun onReleased(refreshLayout: RefreshLayout?, height: Int, extendHeight: Int) {

    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    /**
     * False declares that this header does not support horizontal drag.
     */
    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }


}
