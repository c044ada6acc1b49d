/*
 * Result callback: HttpC.req calls suc on success and def on failure.
 */
package com.norvovel.berp.interfaces

interface Respo<T> {
    fun suc(t:T,code:Int)
    fun def(msg:String,code:Int)
}
