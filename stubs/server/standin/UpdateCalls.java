package standin;

/** PLACEHOLDER */
class UpdateCalls {
	static void register(GameServer server) {
	}
}
