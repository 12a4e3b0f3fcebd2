// Stands in for the Fortumo SDK's service status callback (obfuscated name).
package com.fortumo.android;

public interface ey {
	/** status: 1 available, 2 unavailable. */
	void a(fa request, int status);
}
