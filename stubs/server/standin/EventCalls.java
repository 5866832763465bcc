package standin;

/** PLACEHOLDER */
class EventCalls {
	static void register(GameServer server) {
	}
}
