// Stand-in for the native engine's side of net.sourceforge.valbero.android.NativeInterface.
package engine;

import net.sourceforge.valbero.android.NativeInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric these replace NativeInterface's methods; each only hands its name and
 * arguments to Engine.record.
 */
@Implements(NativeInterface.class)
public class ShadowValbero {
	@Implementation protected static void onTouch(int type, float x, float y, int index) { Engine.record("onTouch", type, x, y, index); }
	@Implementation protected static void onWindowFocusChanged(boolean focused) { Engine.record("onWindowFocusChanged", focused); }
	@Implementation protected static void onDialogCancel() { Engine.record("onDialogCancel"); }
	@Implementation protected static void onKeyDown(int keyCode, int unicode) { Engine.record("onKeyDown", keyCode, unicode); }
	@Implementation protected static void onKeyUp(int keyCode, int unicode) { Engine.record("onKeyUp", keyCode, unicode); }
}
