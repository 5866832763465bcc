/*
 * Holds one top-up channel read from the payment config: id, display name, comma-separated
 * amounts, coins per yuan and coin name, all kept as strings exactly as given.
 */
package com.norvefen.sdk.adapter;

/**
 * 充值渠道：支付配置 QUDAO 数组中的一项（QUDAO_ID, QUDAO_NAME, PAY_MONEY, BI_PER_RMB, BI_NAME）
 */
public class TwoQudao {
	private String qudao_id;
	private String qudao_name;
	/** 逗号分隔的金额，如 "50,100,150" */
	private String pay_money;
	/** 1元兑换的游戏币数，可为空 */
	private String bi_per_rmb;
	private String bi_name;

	public String getQudao_id() {
		return qudao_id;
	}

	public void setQudao_id(String qudao_id) {
		this.qudao_id = qudao_id;
	}

	public String getQudao_name() {
		return qudao_name;
	}

	public void setQudao_name(String qudao_name) {
		this.qudao_name = qudao_name;
	}

	public String getPay_money() {
		return pay_money;
	}

	/**
	 * The value is stored as is; splitting and parsing the amounts is left to the code that reads
	 * it.
	 */
	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}

	public String getBi_per_rmb() {
		return bi_per_rmb;
	}

	public void setBi_per_rmb(String bi_per_rmb) {
		this.bi_per_rmb = bi_per_rmb;
	}

	public String getBi_name() {
		return bi_name;
	}

	public void setBi_name(String bi_name) {
		this.bi_name = bi_name;
	}
}
