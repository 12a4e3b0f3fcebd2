// Stands in for the Fortumo SDK's service status callback (obfuscated name).
package com.fortumo.android;

public interface ey {
	void a(fa request, int status);
}
