package com.norvefen.sdk.http;

/**
 * The SDK's name for loopj's AsyncHttpClient (android-async-http 1.4.4).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
