/*
 * Declares one integer constant, _all, set to 0.
 */
package com.android.qb.xfsspopularizequestionapp;

public class BR {
    public static final int _all = 0;
}
