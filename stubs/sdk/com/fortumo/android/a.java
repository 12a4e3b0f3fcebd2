// Stands in for the Fortumo SDK's background worker (obfuscated name) that its checks run on.
package com.fortumo.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class a {
	private static ExecutorService worker;
	
	static synchronized ExecutorService b() {
		if (worker == null) worker = Executors.newSingleThreadExecutor();
		return worker;
	}
	
	public static synchronized void a() {
		if (worker != null) worker.shutdownNow();
		worker = null;
	}
}
