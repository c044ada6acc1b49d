/*
 * Wraps Glide so that callers can load an image into an ImageView with a preset option set:
 * cropped or fitted with one placeholder/error drawable, full size for PhotoView zoom, rounded
 * corners, a circle crop for avatars, or a bitmap handed to a callback instead of a view. Each
 * method builds RequestOptions and then chains Glide.with(context).load(url) into its target, so
 * the request is tied to the lifecycle of that context. The nullable context and view parameters
 * are force-unwrapped, so a null throws NullPointerException before any request starts.
 */
package com.norvovel.berp.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.norvovel.berp.R

object Glider {


    fun loadCrop(context: Context?, iv: ImageView?, url: Any?) {
        // R.mipmap.zwt serves as both the loading and the failure image when the caller gives
        // none.
        loadCrop(context, iv, url, R.mipmap.zwt)
    }

    fun loadCrop(context: Context?, iv: ImageView?, url: Any?, loading: Int) {
        val options1 = RequestOptions()
                .placeholder(loading)//正在加载中的图片
                .error(loading)//加载失败的图片
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop()
        // The crossfade animates from the placeholder to the loaded drawable instead of swapping
        // it in at once.
        val options2 = DrawableTransitionOptions().crossFade()
        Glide.with(context!!).load(url).apply(options1).transition(options2).into(iv!!)
    }

    @JvmOverloads
    fun loadInside(context: Context?, iv: ImageView?, url: Any?, loading: Int = R.mipmap.zwt) {
        val options1 = RequestOptions()
                .placeholder(loading)//正在加载中的图片
                .error(loading)//加载失败的图片
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter()
        Glide.with(context!!).load(url).apply(options1).into(iv!!)
    }


    fun loadBigPic(context: Context, iv: PhotoView, url: Any, loading: Int) {
        val options1 = RequestOptions()
                .placeholder(loading)//正在加载中的图片
                .error(loading)//加载失败的图片
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        // SIZE_ORIGINAL decodes at the image's own pixel size rather than the view's size, so
        // PhotoView zoom keeps full detail at the cost of memory, and DiskCacheStrategy.ALL caches
        // both the source and the decoded result.
        Glide.with(context).load(url).override(SIZE_ORIGINAL, SIZE_ORIGINAL).apply(options1).into(iv)
    }

    fun loadRound(context: Context,iv:ImageView,url:Any?){
        // The scale type is set on the view before loading, so it applies to the placeholder
        // colour as well as to the result.
        iv.scaleType=ImageView.ScaleType.CENTER_INSIDE
        val options1 = RequestOptions()
                .transform(GlideRoundTransform(4))
                .placeholder(R.color.f7)//正在加载中的图片
                .error(R.mipmap.zwt)//加载失败的图片
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        // dontAnimate turns off the fade, so the result replaces the placeholder colour directly.
        Glide.with(context).load(url).dontAnimate().apply(options1).into(iv)
    }

    fun loadHead(context: Context?, iv: ImageView?, url: Any?) {
        // Only an error image is set, with no placeholder, and circleCrop masks the result to a
        // circle.
        val options1 = RequestOptions()
                .error(R.mipmap.userprofile)//加载失败的图片
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()
        val options2 = DrawableTransitionOptions().crossFade()
        Glide.with(context!!).load(url).apply(options1).transition(options2).into(iv!!)
    }

    fun loadHead(context: Context?, url: Any?, a: A) {
        val options1 = RequestOptions()
                .error(R.mipmap.userprofile)//加载失败的图片
                .placeholder(R.mipmap.userprofile)//加载中的图片
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop()
        val options2 = BitmapTransitionOptions().crossFade()

        // thumbnail(0.2f) also loads a copy at 20% of the size, so onResourceReady can fire twice,
        // first with the small bitmap and then with the full one, and a.b must cope with both
        // calls.
        Glide.with(context!!).asBitmap().load(url).thumbnail(0.2f).apply(options1).transition(options2).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                a.b(resource)
            }
        })
    }

    /**
     * Receives the decoded bitmap from the callback overload of loadHead.
     */
    interface A{
        fun b(resource: Bitmap);
    }



}
