/*
 * Holds the custom permission string used for JPush messages.
 */
package com.pelvavik.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.pelvavik.app.permission.JPUSH_MESSAGE";
  }
}
