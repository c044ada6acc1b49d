/*
 * Holds the success code 911000, which HttpC.req treats as success.
 */
package com.norvovel.berp.net

object ResqCode {
    const val SUC = 911000//接口成功标识
}
