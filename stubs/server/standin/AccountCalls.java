package standin;

/** PLACEHOLDER */
class AccountCalls {
	static void register(GameServer server) {
	}
}
