/*
 * Declares an empty class with no fields or methods.
 */
package com.android.qb.xfsspopularizequestionapp;

public class DataBindingInfo {
}
