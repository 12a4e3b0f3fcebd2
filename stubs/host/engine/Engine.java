// Stand-in for the native game engine (libktales): records, in order, what the Java side told it,
// and holds what the engine would hold (saved Facebook token data, public key, EAN, set as settings).
package engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Engine {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	public static final String[] tokenData = new String[3];

	public static void reset() {
		calls.clear();
		settings.clear();
		tokenData[0] = tokenData[1] = tokenData[2] = null;
	}

	static synchronized void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? "," : "").append(String.valueOf(args[i]));
		}
		calls.add(call.append(')').toString());
		Engine.class.notifyAll();
	}

	/** Waits until a call equal to `call` (or starting with it, when it ends with "(") was recorded. */
	public static synchronized boolean await(String call, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			synchronized (calls) {
				for (String c : calls) {
					if (c.equals(call) || (call.endsWith("(") && c.startsWith(call))) return true;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) return false;
			Engine.class.wait(left);
		}
	}
}
