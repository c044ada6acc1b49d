/*
 * Shows a bottom-anchored, full-width dialog offering camera or gallery; picking either calls the
 * matching listener method and then dismisses. The cancel row, a tap on the root layout, back, or
 * an outside touch only dismisses. The window is set up in init, and its background is swapped
 * again after each show.
 */
package com.norvovel.berp.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvovel.berp.R

class PicSelDialog constructor(context: Context,onSelcte: onSelcteListener):Dialog(context) {

    init {
        val inflater = LayoutInflater.from(context)
        setContentView(inflater.inflate(R.layout.v_popup_getpic, null))
        // The listener runs before dismiss, so the dialog is still showing during its callback.
        findViewById<TextView>(R.id.tv_popup_getpic_camera).setOnClickListener {
            onSelcte.camera()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_popup_getpic_gallery).setOnClickListener {
            onSelcte.gallery()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_popup_getpic_canel).setOnClickListener {
            dismiss()
        }
        // The root layout also dismisses, so taps on empty space inside the sheet close it as
        // well.
        findViewById<RelativeLayout>(R.id.rl_popup_getpic).setOnClickListener {
            dismiss()
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val window: Window? = this.window
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0,0,0,0)
        val layoutParams: WindowManager.LayoutParams?= window?.attributes

        // Together with the zeroed decor padding, this makes the sheet span the full screen width.
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

        window?.attributes =layoutParams
        window?.decorView?.setBackgroundColor(Color.YELLOW)
    }

    override fun show() {
        super.show()
        // This runs after super.show(), so it replaces the yellow decor background that init set.
        window?.setBackgroundDrawableResource(R.color.trans)
    }

   interface onSelcteListener{
       fun  camera ()
       fun  gallery ()
   }
}
