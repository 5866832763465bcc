/*
 * Checks values passed in by the game and throws a typed exception for a null or empty role or
 * server id, or an amount outside the payment limits.
 */
package com.norvefen.sdk.exception;

import com.norvefen.sdk.platform.TwoPaymetManager;

/**
 * 游戏传入数据的校验
 */
public class DataVerification {

	public static void verifyRoleId(String roleId) throws RoleIdException {
		if (roleId == null || roleId.length() == 0) {
			throw new RoleIdException("roleId为空");
		}
	}

	/**
	 * Returns the checked id so callers can validate and assign in one expression.
	 */
	public static String verifyServerId(String serverId) throws ServerIdException {
		if (serverId == null || serverId.length() == 0) {
			throw new ServerIdException("serverId为空");
		}
		return serverId;
	}

	/**
	 * Both limits are inclusive: an amount equal to PAYMENT_MIN_MONEY or PAYMENT_MAX_MONEY passes.
	 */
	public static void verifyPayment(int money) throws PaymentMoneyException {
		if (money < TwoPaymetManager.PAYMENT_MIN_MONEY || money > TwoPaymetManager.PAYMENT_MAX_MONEY) {
			throw new PaymentMoneyException("充值金额超出范围: " + money);
		}
	}
}
