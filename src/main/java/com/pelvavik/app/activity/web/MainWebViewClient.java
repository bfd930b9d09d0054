/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvavik.app.activity.web;

public class MainWebViewClient {
}
