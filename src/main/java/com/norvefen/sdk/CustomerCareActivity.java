package com.norvefen.sdk;

/** PLACEHOLDER */
public class CustomerCareActivity extends TowBaseActivity {
}
