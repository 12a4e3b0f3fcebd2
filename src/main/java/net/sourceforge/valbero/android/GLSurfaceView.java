/*
 * A GL surface view that draws through the package's Renderer and forwards focus and touch input
 * to NativeInterface. Native calls are queued with queueEvent so they run on the GL thread, not
 * the UI thread. The view also reports itself as a text editor so the soft keyboard can type into
 * it through InputConnection.
 */
package net.sourceforge.valbero.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

public class GLSurfaceView extends android.opengl.GLSurfaceView {
	
    protected net.sourceforge.valbero.android.Renderer renderer;
    
    public GLSurfaceView(Context context) {
        super(context);
        // Asks for 8 bits each of red, green, blue and alpha with no depth or stencil buffer,
        // matching the RGBA_8888 surface format set on the next line.
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        this.getHolder().setFormat(PixelFormat.RGBA_8888);
        this.renderer = new net.sourceforge.valbero.android.Renderer();
        this.setRenderer(this.renderer);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setId(85180143);
    }
    
    public void onWindowFocusChanged(final boolean focused) {
        if (focused) {
            this.requestFocus();
            this.requestFocusFromTouch();
            NativeInterface.updateKeyboard();
        }
        // Runs both when focus is gained and when it is lost; only a gain also takes focus and
        // refreshes the keyboard first.
        NativeInterface.AprilActivity.GlView.queueEvent(new Runnable() {
            public void run() {
                NativeInterface.onWindowFocusChanged(focused);
            } });
    }

    public boolean onTouchEvent(final MotionEvent event) {
        int type = -1;
        // Masking drops the pointer index bits, so a second finger going down maps to 0 like the
        // first one; CANCEL and other actions leave type at -1, and the event is not consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            type = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            type = 3;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            type = 1;
            break;
        }
        if (type >= 0) {
            final int actionType = type;
            // Runs later on the GL thread, on a copy, as the framework recycles the event. Every
            // pointer in the event is reported with the same action type, with its pointer index as
            // the last argument.
            final MotionEvent copy = MotionEvent.obtain(event);
            this.queueEvent(new Runnable() {
                public void run() {
                    final int pCount = copy.getPointerCount();
                    for (int i = 0; i < pCount; ++i) {
                        NativeInterface.onTouch(actionType, copy.getX(i), copy.getY(i), i);
                    }
                    copy.recycle();
                } });
            return true;
        } else {
            return false;
        }
    }
    
    // Intercept Keyboard in-out
    public boolean onCheckIsTextEditor() {
        return true;
    }
    public android.view.inputmethod.InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The action key is reported as Done and no full-screen extract editor is used; plain text
        // input is set only when OuyaKeyboardFix is on.
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        if (NativeInterface.AprilActivity.OuyaKeyboardFix)
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        return new InputConnection(this);
    }
    
    public void swapBuffers() {
        renderer.swapBuffers();
    }
}
