package com.norvefen.sdk.services;

/** PLACEHOLDER (issue 10) */
public class TwoNewAppVersionInfo {
}
