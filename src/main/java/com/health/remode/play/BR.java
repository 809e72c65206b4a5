/*
 * Holds a single public integer constant, _all, whose value is zero.
 */
package com.health.remode.play;

public class BR {
    public static final int _all = 0;
}
