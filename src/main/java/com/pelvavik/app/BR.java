/*
 * Holds the binding resource id constant; _all is zero.
 */
package com.pelvavik.app;

/**
 * A generated class to help bridge Data Binding generated Binding classes and
 * the
 * R class for Android.
 */
public class BR {
  public static final int _all = 0;
}
