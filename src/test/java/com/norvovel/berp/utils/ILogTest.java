/*
 * Checks ILog.INSTANCE.json under Robolectric: object and array text, with surrounding spaces
 * trimmed, comes back indented by two spaces, empty input gives a fixed message, and plain text
 * that is neither gives null.
 */
package com.norvovel.berp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ILogTest {
    @Test
    public void jsonIndentsObjectsAndArraysAndReportsBadInput() {
        assertEquals("{\n  \"a\": 1\n}", ILog.INSTANCE.json(" {\"a\":1} "));
        assertEquals("[\n  1,\n  2\n]", ILog.INSTANCE.json("[1,2]"));
        assertEquals("Empty/Null json content", ILog.INSTANCE.json(""));
        assertNull(ILog.INSTANCE.json("plain"));
    }
}
