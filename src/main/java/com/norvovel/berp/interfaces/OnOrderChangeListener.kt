/*
 * Callback interface with one method, removePosition, taking no arguments and returning nothing.
 */
package com.norvovel.berp.interfaces

interface OnOrderChangeListener{
    fun removePosition()
}
