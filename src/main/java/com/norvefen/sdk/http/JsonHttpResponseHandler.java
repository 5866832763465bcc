package com.norvefen.sdk.http;

/**
 * The SDK's name for loopj's JsonHttpResponseHandler (android-async-http 1.4.4).
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
