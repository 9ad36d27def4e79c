package com.tormelia.fieldrunners2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's example (README): the game starts, renders and shuts down, with the host's part
 * played as a device would. Plain "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void startRenderAndShutDown() {
		Host host = new Host();
		host.createSurface(1280, 720);
		for (int frame = 0; frame < 3; frame++) {
			host.drawFrame();
		}
		assertEquals(View.GONE, host.splash().getVisibility());
		host.activity.finish();
		host.controller.pause().stop().destroy();
		System.out.println("Game started, rendered 3 frames and shut down.");
	}
}
