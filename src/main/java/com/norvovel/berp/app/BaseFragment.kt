/*
 * Template fragment in which subclasses supply a layout id and an initView hook. onCreateView
 * inflates the layout, and onViewCreated then hands the new view to initView, so lookups there
 * find the inflated children.
 */
package com.norvovel.berp.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: inflates getLayoutId(), then initView once the view exists.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /** Nullable because callers pass findViewById results straight in. */
    fun hideKeyboard(view: View?) {
        // requireContext throws IllegalStateException when the fragment isn't attached.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
