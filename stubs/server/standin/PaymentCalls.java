package standin;

/** PLACEHOLDER */
class PaymentCalls {
	static void register(GameServer server) {
	}
}
