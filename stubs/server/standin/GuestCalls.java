package standin;

/** PLACEHOLDER */
class GuestCalls {
	static void register(GameServer server) {
	}
}
