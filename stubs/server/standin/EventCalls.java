package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Game and advertising events (start, createrole, entergame, register): the stand-in records
 * every event posted to /ad/event and lists them, oldest first, at GET /ad/events as a JSON
 * array of objects holding the parameters each was sent with.
 */
class EventCalls {
	static void register(GameServer server) {
		final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
		server.route("/ad/event", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				synchronized (events) {
					events.add(new TreeMap<String, String>(r.params));
				}
				r.json("{\"state\":\"1\"}");
			}
		});
		server.route("/ad/events", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				StringBuilder sb = new StringBuilder("[");
				synchronized (events) {
					for (Map<String, String> event : events) {
						sb.append(sb.length() > 1 ? ",{" : "{");
						String sep = "";
						for (Map.Entry<String, String> e : event.entrySet()) {
							sb.append(sep).append(GameServer.quote(e.getKey())).append(':').append(GameServer.quote(e.getValue()));
							sep = ",";
						}
						sb.append('}');
					}
				}
				r.json(sb.append(']').toString());
			}
		});
	}
}
