package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App update: GET /app/version?package=...&versionCode=... answers the newest version the
 * stand-in knows for that package (state 0 for a package it does not know), and
 * GET /app/package?pkg=... serves that version's package file, bytes the stand-in makes from
 * the package name and version. At start the newest version of com.norvefen.sdk is 2 "2.0.1";
 * tests may change it in-process with setNewest.
 */
public class UpdateCalls {
	/** package name to {versionCode, versionName} */
	static final Map<String, String[]> newest = new ConcurrentHashMap<String, String[]>();

	public static void setNewest(String pkg, int versionCode, String versionName) {
		newest.put(pkg, new String[] { String.valueOf(versionCode), versionName });
	}

	static void register(final GameServer server) {
		setNewest("com.norvefen.sdk", 2, "2.0.1");
		server.route("/app/version", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				String pkg = r.param("package");
				String[] version = newest.get(pkg);
				if (version == null) {
					r.json("{\"state\":\"0\",\"message\":" + GameServer.quote("未知的应用: " + pkg) + "}");
					return;
				}
				r.json("{\"state\":\"1\",\"versionCode\":" + version[0] + ",\"versionName\":" + GameServer.quote(version[1])
						+ ",\"url\":" + GameServer.quote(server.url() + "/app/package?pkg=" + pkg)
						+ ",\"notes\":" + GameServer.quote("版本 " + version[1] + " 更新说明") + "}");
			}
		});
		server.route("/app/package", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				String[] version = newest.get(r.param("pkg"));
				if (version == null) {
					r.reply(404, "text/plain", "no package");
					return;
				}
				r.reply(200, "application/vnd.android.package-archive", packageBytes(r.param("pkg"), version));
			}
		});
	}

	/** 64 KiB of the package's name and version, repeated. */
	static byte[] packageBytes(String pkg, String[] version) {
		byte[] line = (pkg + " " + version[0] + " " + version[1] + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] bytes = new byte[64 * 1024];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = line[i % line.length];
		}
		return bytes;
	}
}
