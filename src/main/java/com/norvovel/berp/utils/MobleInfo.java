/*
 * Static helpers that read device facts through Android system services: a brand, model and
 * release string, the kind of active network, whether a network or Wi-Fi is available, screen size
 * in pixels or dp, and an app-store detail page launcher. The network methods get their
 * ConnectivityManager from the application context held by BERPApp, so they need no caller
 * context; the screen methods and goToMarket use the Context passed in. No state is kept between
 * calls, and each method queries the system again.
 */
package com.norvovel.berp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norvovel.berp.app.BERPApp;

public class MobleInfo {

    public static String getMoble() {//设备信息
        // Brand and model are joined with no separator, and the label and release number follow,
        // so the result is one unbroken string.
        return Build.BRAND + Build.MODEL + "系统版本：" + Build.VERSION.RELEASE;//拿到手机设备信息
    }

    public static String getNetType() {//返回当前网络状态
        // An empty string is returned when there is no active network, and also when the active
        // network is neither Wi-Fi nor mobile.
        String type = "";
        Context context = BERPApp.Companion.getContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            type = "";
        } else {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = info.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Because && binds tighter than ||, the roaming test applies only to LTE, EVDO_0
                // and CDMA, while UMTS, HSDPA, GPRS and EDGE count as mobile even when roaming.
                if (nSubType == TelephonyManager.NETWORK_TYPE_LTE          //4G
                        && !telephonyManager.isNetworkRoaming()
                        || nSubType == TelephonyManager.NETWORK_TYPE_UMTS   //3G
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 //3G
                        && !telephonyManager.isNetworkRoaming()
                        || nSubType == TelephonyManager.NETWORK_TYPE_GPRS   //2G
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        && !telephonyManager.isNetworkRoaming()) {
                    type = "mobile";
                } else {
                    // Reached for any other mobile subtype, and for LTE, EVDO_0 or CDMA while
                    // roaming.
                    type = "unknow";
                }
            }
        }
        return type;
    }

    /**
     * 检查网络是否已连接
     */
    public static boolean isNetworkConnected() {
        Context context = BERPApp.Companion.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // Reports whether the active network is available; with no active network the result is
        // false.
        if (ni != null) {
            return ni.isAvailable();
        }
        return false;
    }

    /**
     * 打开应用市场的详情页
     *
     * @param packages 包名
     */
    public static void goToMarket(Context context, String packages) {
        // The package name is appended to the market scheme, and the link is resolved by whichever
        // installed app handles that scheme.
        Uri uri = Uri.parse("market://details?id=" + packages);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no app handles the intent, the ActivityNotFoundException is only printed, so the
            // caller gets no sign that nothing opened.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕的像素宽度
     *
     * @param context 上下文
     */
    public static int getScreenWidth(Context context) {
        WindowManager mWindowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The default display's metrics follow the current orientation, so width and height swap
        // when the device rotates.
        mWindowmanager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;// 获取屏幕宽高像素
        int screenHeight = metrics.heightPixels;// 获取屏幕宽高像素
        float scale = metrics.density;
        return screenWidth;
    }

    /**
     * 获取屏幕的有效宽度
     *
     * @param context 上下文
     */
    public static int getScreenWidthDp(Context context) {
        WindowManager mWindowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowmanager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;// 获取屏幕宽高像素
        int screenHeight = metrics.heightPixels;// 获取屏幕宽高像素
        float scale = metrics.density;
        int densityDpi = metrics.densityDpi;
        // Pixels are divided by density and truncated, so 1080 px at density 3.0 gives 360.
        return (int) (screenWidth / scale);
    }

    /**
     * 获取屏幕的像素高度
     *
     * @param context 上下文
     */
    public static int getScreenHeight(Context context) {
        WindowManager mWindowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowmanager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;// 获取屏幕宽高像素
        int screenHeight = metrics.heightPixels;// 获取屏幕宽高像素
        float scale = metrics.density;
        int densityDpi = metrics.densityDpi;
        return screenHeight;
    }

    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            // The context argument is only checked for null; the service itself comes from the
            // application context.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) BERPApp.Companion.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            //WIFI网络是否可用
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                // This is the availability of the Wi-Fi network, not whether it is the active one,
                // and the result is false when the system returns no Wi-Fi info.
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    public static boolean isWeChatAppInstalled(Context context) {
        return false;
    }
}
