package com.norvefen.sdk.google;

/** PLACEHOLDER (issue 7) */
public class Purchase {
}
