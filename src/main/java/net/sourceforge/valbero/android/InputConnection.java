/*
 * An input connection for the GL view that turns each delete request from the soft keyboard into a
 * DEL key press and release sent to the activity, then lets the base class apply the deletion.
 */
package net.sourceforge.valbero.android;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class InputConnection extends BaseInputConnection {
    private final KeyEvent delKeyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private final KeyEvent delKeyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
    
    public InputConnection(View targetView) {
        super(targetView, false);
        this.setSelection(0, 0);
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        NativeInterface.Activity.onKeyDown(KeyEvent.KEYCODE_DEL, delKeyDownEvent);
        NativeInterface.Activity.onKeyUp(KeyEvent.KEYCODE_DEL, delKeyUpEvent);
        return super.deleteSurroundingText(leftLength, rightLength);
    }
}
