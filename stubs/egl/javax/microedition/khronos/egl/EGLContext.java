// Stand-in for the device's EGL (javax.microedition.khronos.egl), which the JVM under Robolectric lacks.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Android's own EGL reaches a native driver; this one answers that the display has one OpenGL ES 2
 * configuration, so LibGDX's Android backend builds its view. Nothing is drawn: the game's screens run on the
 * desktop start.
 */
public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("eglChooseConfig")) {
					((int[]) args[4])[0] = 1;
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(EGL10.EGL_SUCCESS) : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
