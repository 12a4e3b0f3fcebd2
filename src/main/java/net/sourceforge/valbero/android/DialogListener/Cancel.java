/*
 * A dialog button listener that, on click, sends the cancel notice to the native side by queueing
 * it to run on the GL view's rendering thread.
 */
package net.sourceforge.valbero.android.DialogListener;

import android.content.DialogInterface;

import net.sourceforge.valbero.android.NativeInterface;

public class Cancel implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int id) {
        NativeInterface.AprilActivity.GlView.queueEvent(new Runnable() {
            public void run() {
                NativeInterface.onDialogCancel();
            } });
    }
}
