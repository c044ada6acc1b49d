/*
 * Callback interface with one method, tryAgain, taking no arguments and returning nothing.
 */
package com.norvovel.berp.interfaces

interface OnNoListener{
    fun tryAgain()
}
