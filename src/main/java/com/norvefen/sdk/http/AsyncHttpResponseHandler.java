package com.norvefen.sdk.http;

/**
 * The SDK's name for loopj's AsyncHttpResponseHandler (android-async-http 1.4.4).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
