// Stand-in for Android's EGL context handle (com.google.android.gles_jni), whose GL binding reaches a native driver
// that the JVM under Robolectric lacks.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** A handle with no GL (see {@link EGLContext}). */
public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
