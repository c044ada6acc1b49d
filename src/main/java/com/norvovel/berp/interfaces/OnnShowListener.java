/*
 * Single-method callback whose implementer supplies a string through show.
 */
package com.norvovel.berp.interfaces;

public interface OnnShowListener {
    String show();
}
