package com.tormelia.fieldrunners2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tormelia.game.GameView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the device's part for tests: launches the activity, lets the factory thread and the main looper
 * run, acts as the GL thread, and reads the lines that the engine stand-in prints.
 */
public class Host {
	public final ActivityController<Fieldrunners2Activity> controller;
	public final Fieldrunners2Activity activity;
	/** The error that the GL stand-in's glGetError reports. */
	public int glError = GL10.GL_NO_ERROR;
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getName().equals("glGetError") ? glError : null);

	private static final ByteArrayOutputStream _printed = new ByteArrayOutputStream();

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (_printed) {
					_printed.write(b);
				}
			}
		}, true));
	}

	public Host() {
		this(new Intent());
	}

	/** Launches the activity with the intent and waits for the factory and the GL view. */
	public Host(Intent intent) {
		engineLines();
		controller = Robolectric.buildActivity(Fieldrunners2Activity.class, intent).setup();
		activity = controller.get();
		waitForGLView();
	}

	public void waitForGLView() {
		waitUntil(() -> glView() != null);
	}

	/** Lets the main looper run, for up to 5 s, until the condition holds. */
	private static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) { }
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public GameView glView() {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.relativeLayout);
		for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof GameView) {
				return (GameView) layout.getChildAt(i);
			}
		}
		return null;
	}

	/** The splash view: the layout's child that is not the GL view. */
	public View splash() {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.relativeLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof GameView)) {
				return layout.getChildAt(i);
			}
		}
		return null;
	}

	/** The GL thread's part of the first surface: created, then sized, then the view told of the size. */
	public void createSurface(int width, int height) {
		GameView view = glView();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, width, height);
		view.surfaceChanged(view.getHolder(), 0, width, height);
		idle();
		waitForSplashToHide();
	}

	/** The activity waits for rendering off the UI thread, then hides the splash on it. */
	public void waitForSplashToHide() {
		waitUntil(() -> splash().getVisibility() == View.GONE);
	}

	public void drawFrame() {
		glView().onDrawFrame(gl);
		idle();
	}

	/** The engine stand-in's lines printed since the last call, without their "engine: " prefix. */
	public static List<String> engineLines() {
		List<String> lines = new ArrayList<String>();
		synchronized (_printed) {
			for (String line : _printed.toString().split("\n")) {
				if (line.startsWith("engine: ")) {
					lines.add(line.substring(8));
				}
			}
			_printed.reset();
		}
		return lines;
	}
}
