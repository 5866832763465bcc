package com.norvefen.sdk;

/** PLACEHOLDER */
public class AgreementActivity extends TowBaseActivity {
}
