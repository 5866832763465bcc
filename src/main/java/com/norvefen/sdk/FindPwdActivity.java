package com.norvefen.sdk;

/** PLACEHOLDER */
public class FindPwdActivity extends TowBaseActivity {
}
