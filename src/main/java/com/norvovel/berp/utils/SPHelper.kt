/*
 * Keeps user and session values in one app-private SharedPreferences file behind a singleton.
 * Every helper gets the file through getMySharedPreferences, which opens it from BERPApp.context
 * on first use, so calling initPreferencesManager first is optional. The typed put helpers write
 * with apply(), which updates memory at once and queues the disk write. The key constants name the
 * stored fields: logout removes part of them, and haveAuth reads AUTHLIST. saveDeviceData and
 * getDeviceData store whole objects as Base64 strings of their Java serialization.
 */
package com.norvovel.berp.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import com.norvovel.berp.app.BERPApp

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * @ClassName: SPHelper
 * @Description: sp保存
 */
object SPHelper {
    /**
     * sp 名字 SharedPreferences文件名
     */
    const val SP_NAME = "hxb_sp"

    /**
     * token
     */
    const val TOKEN = "token"


    /**
     * 环保公司名称
     */
    const val MANUFACTURERNAME = "manufacturerName"

    /**
     * 环保公司ID
     */
    const val MANUFACTURERID = "manufacturerId"


    /**
     * 部门ID
     */
    const val DEPARTMENTID = "departmentId"

    /**
     * 部门名称
     */
    const val DEPARTMENTNAME = "departmentName"


    /**
     * 角色ID
     */
    const val ROLEID = "roleId"

    /**
     * 角色名称
     */
    const val ROLENAME = "roleName"

    /**
     * 手机号
     */
    const val MOBILE = "mobile"

    /**
     * 账号
     */
    const val NAME = "name"

    /**
     * 头像地址
     */
    const val HEADPIC = "headpic"

    /**
     * 现登录用户手机号
     */
    const val LOGINMOBILE="loginmobile"

    /**
     * 账号
     */
    const val ACCOUNT = "accout"

    /**
     * id
     */
    const val ID = "id"

    /**
     * 性别
     */
    const val SEX = "sex"

    const val CACHE="cache"

    /**
     * Holds permission ids between '@' marks, as haveAuth reads it.
     */
    const val AUTHLIST="authlist"

    //真正保存到 SharedPreferences的 类
    private var mSharedPreferences: SharedPreferences? = null


    //退出登录清除信息
    fun logout(){
        // Each key is removed in its own edit; HEADPIC, LOGINMOBILE, ID, CACHE and AUTHLIST are
        // not touched here.
        clear(TOKEN)
        clear(ACCOUNT)
        clear(MANUFACTURERNAME)
        clear(MANUFACTURERID)
        clear(DEPARTMENTID)
        clear(DEPARTMENTNAME)
        clear(ROLEID)
        clear(ROLENAME)
        clear(MOBILE)
        clear(NAME)
        clear(SEX)
    }


    fun haveAuth(authId:String):Boolean{
      val authlist=getString(AUTHLIST,null)
        if(authlist!=null){
            return authlist.contains("@"+authId+"@")
        }else{
            return false
        }
    }



    /**
     * 初始化 [SPHelper]
     */
    fun initPreferencesManager(context: Context?) {
        // A null context throws NullPointerException here; MODE_PRIVATE keeps the file readable
        // only by this app.
        mSharedPreferences = context!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun getMySharedPreferences():SharedPreferences?{
        // Lazy open, so helpers work even if nothing called initPreferencesManager first.
        if(mSharedPreferences == null){
            initPreferencesManager(BERPApp.context);
        }
        return mSharedPreferences;
    }

    fun clear(key:String){
        val mySharedPreferences = getMySharedPreferences()
        // Safe calls make this a silent no-op if the preferences are still null; the other helpers
        // use !! and throw instead.
        mySharedPreferences?.edit()?.remove(key)?.apply()
    }


    /**
     * Returns the singleton so calls chain, e.g. putString(a, x).putString(b, y); each call
     * commits its own edit. A null value removes the key, as SharedPreferences defines.
     */
    fun putString(key: String, value: String?):SPHelper {
        val mySharedPreferences = getMySharedPreferences()
        mySharedPreferences!!.edit().putString(key, value).apply()
        return this
    }

    fun getString(key: String, defValue: String?): String? {
        val mySharedPreferences = getMySharedPreferences()
        return mySharedPreferences!!.getString(key,defValue);
    }

    fun putBoolean(key: String, value: Boolean):SPHelper {
        val mySharedPreferences = getMySharedPreferences()
        mySharedPreferences!!.edit().putBoolean(key, value).apply()
        return this
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        val mySharedPreferences = getMySharedPreferences()
        return mySharedPreferences!!.getBoolean(key,defValue);
    }

    fun putInterger(key: String, value: Int):SPHelper{
        val mySharedPreferences = getMySharedPreferences()
        mySharedPreferences!!.edit().putInt(key, value).apply()
        return this
    }

    fun getInterger(key: String, defValue: Int): Int {
        val mySharedPreferences = getMySharedPreferences()
        return mySharedPreferences!!.getInt(key,defValue);
    }

    fun putLong(key: String, value: Long):SPHelper{
        val mySharedPreferences = getMySharedPreferences()
        mySharedPreferences!!.edit().putLong(key, value).apply()
        return this
    }

    fun getLong(key: String, defValue: Long): Long {
        val mySharedPreferences = getMySharedPreferences()
        return mySharedPreferences!!.getLong(key,defValue);
    }

    fun putFloat(key: String, value: Float):SPHelper{
        val mySharedPreferences = getMySharedPreferences()
        mySharedPreferences!!.edit().putFloat(key, value).apply()
        return this
    }

    fun getFloat(key: String, defValue: Float): Float {
        val mySharedPreferences = getMySharedPreferences()
        return mySharedPreferences!!.getFloat(key,defValue);
    }

    /**
     * Same effect as clear, but throws if the preferences could not be opened.
     */
    fun removeSF(key: String){
        val mySharedPreferences = getMySharedPreferences()
        mySharedPreferences!!.edit().remove(key).apply()
    }

    fun contains(key:String):Boolean{
        val mySharedPreferences = getMySharedPreferences()
        return mySharedPreferences!!.contains(key)
    }

    /**
     * Wipes every key in the file, including ones not named by the constants above.
     */
    fun clearShareprefrence(){
        var mySharedPreferences = getMySharedPreferences()
        mySharedPreferences!!.edit().clear().apply()
    }

    /**
     * device must be Serializable or null; otherwise writeObject throws, the exception is caught,
     * nothing is stored and false is returned.
     */
    fun<T> saveDeviceData(key: String, device: T):Boolean{
        val byteArrayOutputStream= ByteArrayOutputStream()
        var r=false;
        try {
            val objectOutputStream=ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(device)
            // 将字节流编码成base64的字符窜
            val oAuth_Base64 = Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
             var oAuth = String(oAuth_Base64)
            val mySharedPreferences = getMySharedPreferences()
            mySharedPreferences!!.edit().putString(key, oAuth).apply()
            // True only once the edit has been queued with apply(), not once it is on disk.
            r=true;
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return r
    }

    /**
     * The cast to T is unchecked, so a wrong T is not caught here and fails later where the caller
     * uses the value. If the key is missing or deserialization throws, this returns null.
     */
    fun<T> getDeviceData(key:String):T?{
        val mySharedPreferences = getMySharedPreferences()
        var oAuthBase64 = mySharedPreferences!!.getString(key, null)
        if(oAuthBase64!=null) {
           val oAuthBase64_Bytes = oAuthBase64.toByteArray()
           val bytearrayInputStream = Base64.decode(oAuthBase64_Bytes, Base64.DEFAULT)
           val byteArrayInputStream = ByteArrayInputStream(bytearrayInputStream)
           try {
               val objectInputStream = ObjectInputStream(byteArrayInputStream)
               return (objectInputStream.readObject()) as T;
           } catch (e: Exception) {
               e.printStackTrace()
           }
       }
        return null
    }
}
