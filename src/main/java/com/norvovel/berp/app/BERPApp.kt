/*
 * Application class that publishes itself as a global context, then sets up preferences, logging
 * and the default pull-to-refresh header. It also tracks every live activity through lifecycle
 * callbacks, so finishAllActivity can close them all at once.
 */
package com.norvovel.berp.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.norvovel.berp.utils.SPHelper
import com.norvovel.berp.view.CustomHeader
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator

class BERPApp : Application() {

    companion object {
        /**
         * Assigned as the first step of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        /** Live activities, in creation order. */
        private val activities = ArrayList<Activity>()

        fun finishAllActivity() {
            // Loops over a copy, so removals from activities during the loop can't disturb it;
            // activities already finishing are skipped.
            for (a in ArrayList(activities)) {
                if (!a.isFinishing) a.finish()
            }
            // Cleared at once; the later onActivityDestroyed callbacks then remove nothing, since
            // ArrayList.remove ignores absent items.
            activities.clear()
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        SPHelper.initPreferencesManager(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        // Set once here so every SmartRefreshLayout built later gets a CustomHeader without its
        // own setup.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { ctx, _ -> CustomHeader(ctx) })
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activities.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
