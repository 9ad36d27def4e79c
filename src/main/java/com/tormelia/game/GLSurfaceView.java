package com.tormelia.game;

import android.content.Context;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The platform's GL view and GL thread, with a renderer that also hears when the GL thread stops and how
 * long each buffer swap took, and with a record of whether an EGL context exists.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EglConfigInfo config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
		/** Called once the GL thread has stopped. */
		void onExit();
		/** The platform swaps buffers between two frames: from the end of one to the start of the next. */
		void logLastSwapDuration(long nanoTimeBeforeEglSwap, long nanoTimeAfterEglSwap);
	}

	/**
	 * The EGL config that the surface was created with.
	 */
	public static class EglConfigInfo {
		public final EGLConfig config;

		EglConfigInfo(EGLConfig config) {
			this.config = config;
		}
	}

	private Renderer _renderer;
	private volatile boolean _hasEGLContext = false;

	public GLSurfaceView(Context context) {
		super(context);
	}

	public boolean hasEGLContext() {
		return _hasEGLContext;
	}

	@Override
	public void setEGLContextFactory(final EGLContextFactory factory) {
		super.setEGLContextFactory(new EGLContextFactory() {
			public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
				EGLContext context = factory.createContext(egl, display, eglConfig);
				_hasEGLContext = context != null && context != EGL10.EGL_NO_CONTEXT;
				return context;
			}

			public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
				_hasEGLContext = false;
				factory.destroyContext(egl, display, context);
			}
		});
	}

	public void setRenderer(final Renderer renderer) {
		_renderer = renderer;
		super.setRenderer(new android.opengl.GLSurfaceView.Renderer() {
			private long _frameEnd = -1;

			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				renderer.onSurfaceCreated(gl, new EglConfigInfo(config));
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				renderer.onSurfaceChanged(gl, width, height);
			}

			public void onDrawFrame(GL10 gl) {
				long frameStart = System.nanoTime();
				if (_frameEnd >= 0) {
					renderer.logLastSwapDuration(_frameEnd, frameStart);
				}
				renderer.onDrawFrame(gl);
				_frameEnd = System.nanoTime();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		// The platform stops the GL thread here.
		super.onDetachedFromWindow();
		if (_renderer != null) {
			_renderer.onExit();
		}
	}
}
