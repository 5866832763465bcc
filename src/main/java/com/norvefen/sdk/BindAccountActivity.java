package com.norvefen.sdk;

/** PLACEHOLDER */
public class BindAccountActivity extends TowBaseActivity {
}
