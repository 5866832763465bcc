package com.norvefen.sdk;

/** PLACEHOLDER */
public class TwoThirdLoginActivity extends TowBaseActivity {
}
