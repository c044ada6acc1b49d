/*
 * Sends log lines through Orhanobut Logger under fixed tags for errors, network and test output,
 * and pretty-prints JSON strings for display.
 */
package com.norvovel.berp.utils

import android.text.TextUtils
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ILog {
    /**
     * 是否显示日志
     */
    private const val isShowLog = true
    const val TAG = "hxzn"
    const val TAG_TEST = "test"
    const val TAG_ERROR = "error"
    const val TAG_NET = "net"

    const val _NET = "hxzn_net"
    private const val JSON_INDENT = 2

    fun e(info: String?) {
        // A null message is logged as an empty string.
        Logger.t(TAG_ERROR).e(info?:"")
    }


    fun json(json: String?,tag:String?) {
        Logger.t(tag).json(json)
    }

    fun net(info: Any?) {
        Logger.t(TAG_NET).d(info)
    }

    fun test(info: Any?) {
        Logger.t(TAG_TEST).d(info)
    }


    /**
     * 格式化Json数据
     *
     * @param json Json数据
     *
     * @return 格式化后的Json字符串
     */
    fun json(json: String): String? {
        if (TextUtils.isEmpty(json)) {
            return "Empty/Null json content"
        }
        try {
            // Trimming removes every character up to and including space, so leading control
            // characters are dropped too.
            val s: String = json.trim { it <= ' ' }
            // The first character picks the parser: "  [1,2]" trims to "[1,2]" and is printed as a
            // JSONArray indented by two spaces.
            if (s.startsWith("{")) {
                return JSONObject(s).toString(JSON_INDENT)
            }
            if (s.startsWith("[")) {
                return JSONArray(s).toString(JSON_INDENT)
            }
            // Text that is neither an object nor an array logs an error and falls through to
            // return null.
            e("Invalid Json")
        } catch (ex: JSONException) {
            e("error Json")
            // On malformed JSON the parser's message is returned in place of formatted text.
            return ex.message
        }

        return null
    }


}
