/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.norvovel.berp.bean.event

class TableEvent{
}
