/*
 * Wraps a FacebookHandler as a Facebook SDK callback and keeps the handler in a field.
 */
package com.lormeno.twintv.data2.handlers;

final class FacebookCallback implements com.facebook.FacebookCallback {

    private final FacebookHandler handler;

    FacebookCallback(FacebookHandler handler) {
        this.handler = handler;
    }
}
