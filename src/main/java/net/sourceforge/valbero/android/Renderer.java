/*
 * GL view renderer that passes each surface size change and each frame to native code and sets up
 * nothing when the surface is created.
 */
package net.sourceforge.valbero.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands frames and size changes of the GL view to native code.
 */
public class Renderer implements android.opengl.GLSurfaceView.Renderer {
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		NativeInterface.onSurfaceChanged(width, height);
	}
	
	public void onDrawFrame(GL10 gl) {
		NativeInterface.onDrawFrame();
	}
	
	public void swapBuffers() {
		// Uses whichever display and draw surface are current, so it must run on the thread where
		// the EGL context is current.
		EGL10 egl = (EGL10)EGLContext.getEGL();
		egl.eglSwapBuffers(egl.eglGetCurrentDisplay(), egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
	}
}
