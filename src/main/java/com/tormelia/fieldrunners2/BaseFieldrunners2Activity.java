/*
 * Sets up the game's screen in two steps: createSplashView loads the main layout and lays a
 * full-size splash over it, then createGLView clears that layout, adds a GameView and puts the
 * same splash back. createGLView needs createSplashView to have run first, for both the layout and
 * _splashView.
 */
package com.tormelia.fieldrunners2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.tormelia.fieldrunners2.push.ScheduledNotificationReceiver;
import com.tormelia.game.GameActivity;
import com.tormelia.game.GameView;

public abstract class BaseFieldrunners2Activity extends GameActivity {

	public BaseFieldrunners2Activity() {
		super("Fieldrunners2");
	}

	protected void createSplashView() {
		setContentView(R.layout.main);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout);
		_splashView = LayoutInflater.from(this).inflate(R.layout.splash, null);
		layout.addView(_splashView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	protected void createGLView() {
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout);
		layout.removeAllViews();
		_glView = new GameView(this);
		layout.addView(_glView);
		// Added last so the splash stacks above the GameView.
		layout.addView(_splashView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	@Override
	public Intent createScheduledNotificationIntent() {
		return new Intent(this, ScheduledNotificationReceiver.class);
	}

}
