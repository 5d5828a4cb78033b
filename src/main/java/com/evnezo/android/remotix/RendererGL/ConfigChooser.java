package com.evnezo.android.remotix.RendererGL;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with exactly the requested color sizes and at least the requested
 * depth and stencil sizes. EGL lists deeper color configs first, so an exact match is searched
 * for; the first ES 2 config is the fallback.
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private final int mRed, mGreen, mBlue, mAlpha, mDepth, mStencil;

	ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mAlpha = alpha;
		mDepth = depth;
		mStencil = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attribs = {
				EGL10.EGL_RED_SIZE, mRed,
				EGL10.EGL_GREEN_SIZE, mGreen,
				EGL10.EGL_BLUE_SIZE, mBlue,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
		};
		int[] count = new int[1];
		egl.eglChooseConfig(display, attribs, null, 0, count);
		if (count[0] <= 0) {
			throw new IllegalArgumentException("No OpenGL ES 2 configs match");
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attribs, configs, count[0], count);

		for (EGLConfig config : configs) {
			if (attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mDepth
					&& attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= mStencil
					&& attrib(egl, display, config, EGL10.EGL_RED_SIZE) == mRed
					&& attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreen
					&& attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlue
					&& attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlpha) {
				return config;
			}
		}
		return configs[0];
	}

	private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
