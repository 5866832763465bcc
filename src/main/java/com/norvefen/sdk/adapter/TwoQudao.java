package com.norvefen.sdk.adapter;

/** PLACEHOLDER (issue 8) */
public class TwoQudao {
	public String getPay_money() { return ""; }
	public String getBi_name() { return ""; }
	public String getBi_per_rmb() { return ""; }
	public String getQudao_name() { return ""; }
	public String getQudao_id() { return ""; }
}
