// Stand-in for the Amazon in-app purchasing SDK's Offset: where a purchase updates page starts.
package com.amazon.inapp.purchasing;

public final class Offset {
	public static final Offset BEGINNING = new Offset(0);
	final int index;
	Offset(int index) { this.index = index; }
}
