/*
 * Formats typed amounts for display.
 */
package com.norvovel.berp.utils;

import java.math.BigDecimal;

/**
 * Number formatting.
 */
public class Mather {

    /** Typed amount as a plain number without trailing zeros; empty or unreadable input gives "0". */
    public static String showFloat(String s) {
        try {
            // "1.500" gives "1.5"; toPlainString keeps "100" from showing as "1E+2" after
            // stripping.
            return new BigDecimal(s.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }
}
