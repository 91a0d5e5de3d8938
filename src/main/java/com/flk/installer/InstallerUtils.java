/*
 * Device checks for the installer: whether external storage is mounted, and a GPU code taken from
 * the GL_RENDERER string of a temporary EGL context, which the installer uses to pick its
 * game-data file.
 */
package com.flk.installer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Environment;

public class InstallerUtils {

	// Any GPU without game data of its own.
	public static final int GPU_GENERIC = 0;

	public static boolean isExternalStorageAvailable() {
		// Read-only mounts do not count, because only MEDIA_MOUNTED matches.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getGpuCode() {
		return getGpuCode(getGlRenderer());
	}

	/**
	 * Case-sensitive substring checks are tried in order and the first match wins. "Adreno (TM)
	 * 330" gives 6, while "Mali-400 MP" matches none and gives GPU_GENERIC.
	 */
	public static int getGpuCode(String glRenderer) {
		if (glRenderer == null)
			return GPU_GENERIC;
		//Snapdragon
		if (glRenderer.contains("Adreno"))
			return 6;
		if (glRenderer.contains("PowerVR"))
			return 7;
		if (glRenderer.contains("Tegra"))
			return 8;
		return GPU_GENERIC;
	}

	// Reads GL_RENDERER through a short-lived EGL pbuffer context.
	private static String getGlRenderer() {
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// The major and minor versions land in the same array, at offsets 0 and 1.
		EGL14.eglInitialize(display, version, 0, version, 1);
		EGLConfig[] configs = new EGLConfig[1];
		int[] configCount = new int[1];
		EGL14.eglChooseConfig(display, new int[] { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE }, 0, configs, 0, 1, configCount, 0);
		EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
				new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE }, 0);
		// glGetString needs a current context, hence the 1x1 pbuffer; the context is unbound
		// before it is destroyed.
		EGL14.eglMakeCurrent(display, surface, surface, context);
		String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, surface);
		EGL14.eglDestroyContext(display, context);
		EGL14.eglTerminate(display);
		return glRenderer;
	}
}
