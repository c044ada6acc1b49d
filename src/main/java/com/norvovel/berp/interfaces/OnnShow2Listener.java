/*
 * Implementers supply a display string through show and a boolean through choose.
 */
package com.norvovel.berp.interfaces;

public interface OnnShow2Listener {

    String show();

    boolean choose();
}
