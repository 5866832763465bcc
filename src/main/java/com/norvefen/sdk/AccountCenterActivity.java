package com.norvefen.sdk;

/** PLACEHOLDER */
public class AccountCenterActivity extends TowBaseActivity {
}
