/*
 * Marks a reply whose envelope reported failure; extending IOException lets a Retrofit converter
 * throw it, so execute throws it too.
 */
package com.pelvavik.app.http;

import java.io.IOException;

/**
 * The server answered but reported a failure; the message is the server's msg.
 * Thrown from the response converter, so Retrofit hands it to Callback.onFailure.
 */
public class CustomException extends IOException {

    public CustomException(String message) {
        super(message);
    }
}
