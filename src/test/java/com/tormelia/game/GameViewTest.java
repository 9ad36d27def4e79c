package com.tormelia.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tormelia.fieldrunners2.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/** The screen is 1280 x 800 pixels, landscape. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GameViewTest {

	@Test
	public void framesReachTheEngineOnlyAfterTheFirstSurfaceSize() {
		Host host = new Host();
		GameView view = host.glView();
		// A frame drawn after the surface is created but before any size produces no update line.
		view.onSurfaceCreated(host.gl, null);
		view.onDrawFrame(host.gl);
		assertFalse(Host.engineLines().contains("update"));

		// After the first size, the size change reaches the engine first and the next frame's
		// update follows.
		view.onSurfaceChanged(host.gl, 1280, 800);
		view.onDrawFrame(host.gl);
		assertEquals(asList("onSurfaceChanged 1280 800", "update"), Host.engineLines());
	}

	/**
	 * EGL without the platform's native library, which Robolectric lacks; a java.lang.reflect.Proxy would
	 * load EGL10's constants, which need it.
	 */
	private static class EglStandIn implements EGL10 {
		/**
		 * Each method only returns a fixed value and touches no native code.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] m) { return false; }
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] m) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	@Test
	public void aRepeatedSizeIsIgnoredButANewContextsFirstSizeIsNot() {
		Host host = new Host();
		host.createSurface(1280, 800);
		GameView view = host.glView();
		Host.engineLines();
		// Portrait sizes count as their landscape twin.
		view.onSurfaceChanged(host.gl, 800, 1280);
		assertEquals(asList(), Host.engineLines());

		// Losing the context is reported as onSurfaceDestroyed. The frame drawn in between sends
		// no update, and the same 1280 x 800 size, ignored before, is passed on again as the new
		// context's first size.
		view.destroyContext(new EglStandIn(), null, null);
		view.onDrawFrame(host.gl);
		view.onSurfaceChanged(host.gl, 1280, 800);
		assertEquals(asList("onSurfaceDestroyed", "onSurfaceChanged 1280 800"), Host.engineLines());
	}

	@Test
	public void aQuitRequestSendsTheUserHome() {
		Host host = new Host();
		host.createSurface(1280, 800);
		// The quit request is acted on in the next frame: the home screen is started instead of
		// the activity finishing. A second frame starts nothing, so the request is handled only
		// once.
		host.activity.getFactory().getEngine().backButtonPressed();
		host.drawFrame();
		Intent home = shadowOf(host.activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(host.activity.isFinishing());
		host.drawFrame();
		assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void aQuitRequestFinishesWhenStartedToFinishOnQuit() {
		// With the finishOnQuit extra set to true, the same request finishes the activity instead.
		Host host = new Host(new Intent().putExtra("finishOnQuit", true));
		host.createSurface(1280, 800);
		host.activity.getFactory().getEngine().backButtonPressed();
		host.drawFrame();
		assertTrue(host.activity.isFinishing());
	}

	/** A touch event with one pointer per x, y pair, pointer ids 0, 1, ... */
	private static MotionEvent touch(int action, float... xy) {
		return touch(action, null, xy);
	}

	/** A touch event with one pointer per x, y pair and the given pointer ids. */
	private static MotionEvent touch(int action, int[] ids, float... xy) {
		// The pointer count is half the number of coordinates, so an odd trailing value is
		// ignored. Each pointer's id is its index unless ids are given.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids == null ? i : ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the rest means no meta or button state, precision
		// 1 in x and y, device 0, no edge flags, source 0 and flags 0.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int pointer(int action, int index) {
		// Packs the pointer index into the action's upper bits: ACTION_POINTER_DOWN (5) with index
		// 1 gives 5 | 1 << 8 = 261.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void oneFingerDownMoveUpWithYFlipped() {
		Host host = new Host();
		host.createSurface(1280, 800);
		GameView view = host.glView();
		Host.engineLines();
		// y is flipped against the 800-pixel height, so a down at y 50 reaches the engine as 750.
		// The two moves within one frame arrive as a single touchesMoved, from the down position
		// 100,750 to the last one, 120,730.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
		host.drawFrame();
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 60));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 70));
		host.drawFrame();
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 120, 70));
		host.drawFrame();
		assertEquals(asList("touchesBegan 100.0,750.0 tap 1", "update",
				"touchesMoved 120.0,730.0 from 100.0,750.0 tap 1", "update",
				"touchesEnded 120.0,730.0 tap 1", "update"), Host.engineLines());
	}

	@Test
	public void aWholeTapInOneFrameArrivesInOrder() {
		Host host = new Host();
		host.createSurface(1280, 800);
		GameView view = host.glView();
		Host.engineLines();
		// Down, up and down again before a frame: the first tap's begin and end come before that
		// frame's update. The second down is held for the next frame and counts as tap 2. A y of 0
		// arrives as 800.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 0));
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
		host.drawFrame();
		host.drawFrame();
		assertEquals(asList("touchesBegan 10.0,800.0 tap 1", "touchesEnded 10.0,800.0 tap 1", "update",
				"touchesBegan 10.0,800.0 tap 2", "update"), Host.engineLines());
	}

	@Test
	public void severalFingersAndAPointerUpAmongThem() {
		Host host = new Host();
		host.createSurface(1280, 800);
		GameView view = host.glView();
		Host.engineLines();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
		// Three fingers down within one frame arrive as one touchesBegan with three touches.
		// Lifting the pointer at index 1 (x 2) ends only that touch.
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 0, 2, 0));
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 1, 0, 2, 0, 3, 0));
		host.drawFrame();
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 1, 0, 2, 0, 3, 0));
		host.drawFrame();
		assertEquals(asList("touchesBegan 1.0,800.0 tap 1; 2.0,800.0 tap 1; 3.0,800.0 tap 1", "update",
				"touchesEnded 2.0,800.0 tap 1", "update"), Host.engineLines());
	}

	@Test
	public void aMoveReleasesOnlyTheFingerThatHasGoneWhenIdsSkip() {
		Host host = new Host();
		host.createSurface(1280, 800);
		GameView view = host.glView();
		int[] both = { 0, 2 };
		// Pointer ids 0 and 2, with no id 1 between them.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, 1, 0));
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), both, 1, 0, 3, 0));
		host.drawFrame();
		Host.engineLines();
		// Both fingers move 10 pixels down the screen, so each y goes from 800 to 790 in one
		// touchesMoved.
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, both, 1, 10, 3, 10));
		host.drawFrame();
		// Finger 0 has gone without an up, so the next move releases it at that move's position.
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 2 }, 4, 20));
		host.drawFrame();
		assertEquals(asList("touchesMoved 1.0,790.0 from 1.0,800.0 tap 1; 3.0,790.0 from 3.0,800.0 tap 1", "update",
				"touchesMoved 4.0,780.0 from 3.0,790.0 tap 1", "touchesEnded 4.0,780.0 tap 1", "update"),
				Host.engineLines());
	}

	@Test
	public void aQuickSecondTapCountsTwoAndASlowOneCountsOne() {
		Host host = new Host();
		host.createSurface(1280, 800);
		GameView view = host.glView();
		for (int tap = 0; tap < 2; tap++) {
			view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 0));
			host.drawFrame();
			view.onTouchEvent(touch(MotionEvent.ACTION_UP, 5, 0));
			host.drawFrame();
		}
		// After a wait longer than the double-tap timeout, a new down counts as tap 1 again.
		SystemClock.sleep(ViewConfiguration.getDoubleTapTimeout() + 1);
		Host.engineLines();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 0));
		host.drawFrame();
		assertEquals(asList("touchesBegan 5.0,800.0 tap 1", "update"), Host.engineLines());
	}

	@Test
	public void outOfMemoryShowsTheDialogAndTurnsHighDefinitionOff() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Total memory of 1 << 31 bytes, which is 2 GiB; with it, the activity is asserted to
		// choose high-definition textures.
		memory.totalMem = 1L << 31;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		Host host = new Host();
		assertTrue(host.activity.getFactory().getCapabilities().isUsingHighDefTextures());
		host.createSurface(1280, 800);
		Host.engineLines();

		// On the next frame glGetError reports out of memory. The engine is then suspended, a
		// dialog about conserving memory is shown, and high-definition textures are turned off.
		host.glError = GL10.GL_OUT_OF_MEMORY;
		host.drawFrame();
		assertTrue(Host.engineLines().contains("suspend"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("conserve memory"));
		assertFalse(host.activity.getShouldUseHighDefTextures());
	}
}
