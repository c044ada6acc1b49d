/*
 * Generic single-method callback that passes one selected value of type T.
 */
package com.norvovel.berp.interfaces;

public interface OnnSelectListener<T> {
    void selected(T t);

}
