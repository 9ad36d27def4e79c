/*
 * Turns Android touch input into per-pointer virtual touches, feeds them to the native engine in
 * batches, and drives the engine's per-frame update from the renderer callbacks. This view is its
 * own renderer and its own EGL context factory. onTouchEvent records pointer state as events
 * arrive, and onDrawFrame drains it through processTouchEvents; both are synchronized on the view,
 * so the touch map and buffers are never changed and read at once. Drawing begins only after
 * onSurfaceChanged has passed a new size to the native factory and set _renderReady.
 * destroyContext clears that flag and the stored size, so the next surface change counts as new.
 */
package com.tormelia.game;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;

import com.tormelia.jni.JNICapabilities;
import com.tormelia.jni.JNIEngine;
import com.tormelia.jni.JNIFactory;
import com.tormelia.touch.VirtualTouch;
import com.tormelia.touch.VirtualTouchEventBuffer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLContextFactory {

	@Override public void onExit() {}
	@Override public void logLastSwapDuration(long nanoTimeBeforeEglSwap, long nanoTimeAfterEglSwap) {}

	/**
	 * EGL attribute key that createContext pairs with the value 2 to request an OpenGL ES 2.0
	 * context.
	 */
	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Stays true until the first surfaceChanged, which lets onSurfaceCreated tell a re-created
	 * surface from the first one.
	 */
	private boolean			_initialCreation = true;
	/**
	 * Set only when onSurfaceChanged reports a real size change, and cleared in destroyContext;
	 * onDrawFrame does no engine work while it is false.
	 */
	private boolean			_renderReady = false;
	
	private boolean			_isDistribution = true;  // Assume true until the native side tells us otherwise.
	
	/**
	 * Keyed by pointer id; an entry is created the first time an id is seen and reused for later
	 * gestures with that id.
	 */
	private SparseArray<VirtualTouch>	_virtualTouches = new SparseArray<VirtualTouch>();
	/**
	 * Cleared at the start of each onTouchEvent and read only by the MOVE second pass.
	 */
	private List<Integer>				_movesSeen = new ArrayList<Integer>(); // Used to track (more precisely) which touches actually got a move event this frame.
	
	/**
	 * One buffer per touch phase, reset and refilled each frame by processTouchEvents and handed
	 * directly to the engine's touch calls.
	 */
	private VirtualTouchEventBuffer			_downEventBuffer = new VirtualTouchEventBuffer(10, 20);
	private VirtualTouchEventBuffer			_moveEventBuffer = new VirtualTouchEventBuffer(10, 40);
	private VirtualTouchEventBuffer			_upEventBuffer = new VirtualTouchEventBuffer(10, 20);
	
	/**
	 * Last size sent to native, used to drop repeat notifications; zeroed in destroyContext.
	 */
	private int				_lastSurfaceWidth	= 0;
	private int				_lastSurfaceHeight	= 0;

/**
 * Preserving the EGL context on pause and supplying our own context factory keeps the GL context
 * under this view's createContext and destroyContext.
 */
public GameView(GameActivity inContext) {
		super(inContext);
		setFocusable(true);
		setFocusableInTouchMode(true);
        setPreserveEGLContextOnPause(true);
		setEGLContextFactory(this);
		setRenderer(this);
	}
	
	/**
	 * Returns false, leaving the event unconsumed, when capabilities are not available yet or the
	 * action is not down, up or move.
	 */
	@Override
	public synchronized boolean onTouchEvent (MotionEvent ev) {
		final int action = ev.getActionMasked();

		JNICapabilities caps = GameActivity.getInstance().getFactory().getCapabilities();
		if(caps == null) {
			return false;
		}
		
		_movesSeen.clear();
		for (int i = 0; i < ev.getPointerCount(); i++) {
			int actionIndex = i;
			// For MOVE and plain DOWN/UP the loop visits each pointer by index; for pointer
			// down/up it reads only the pointer that changed.
			if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
				// For pointer up/down, we only care about the actions (processing everything results in lots of extra DOWNs and UPs).
				actionIndex = ev.getActionIndex();
			}
			int pointerId = ev.getPointerId(actionIndex);
			float x = ev.getX(actionIndex);
			// Y is flipped so it is measured from the bottom edge: with a pixel height of 800, a
			// touch at y=100 becomes 700.
			float y = caps.getPixelHeight() - ev.getY(actionIndex);

			VirtualTouch vt = _virtualTouches.get(pointerId);
			if(vt == null) {
				vt = new VirtualTouch(pointerId);
				_virtualTouches.append(pointerId, vt);
			}


			switch(ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				vt.onDown(x,y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				vt.onUp(x, y);
				break;

			case MotionEvent.ACTION_MOVE:
				vt.onMove(x,y);
				_movesSeen.add(pointerId);
				break;

			// Other actions, such as cancel, are logged, and the method returns before any virtual
			// touch receives an event.
			default:
				Log.i(GameActivity.LOG_TAG, String.format("TOUCHES: Ignoring event %d for pointer %d.", ev.getActionMasked(), pointerId));
				return false;
			}
		}
		
		// Secondary pass to handle MOVEs from pointers that have left the screen (send 'em an UP)
		if(ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Any touch still down whose id did not appear in this MOVE is treated as lifted and
			// gets an UP at the primary pointer's position (ev.getX() and ev.getY() read index 0).
			for(int i = 0; i < _virtualTouches.size(); i++) {
				VirtualTouch vt = _virtualTouches.valueAt(i);
				if(vt != null) {
					if(vt.isDown() && !_movesSeen.contains(_virtualTouches.keyAt(i))) {
						// We're trying to move him, but there wasn't a move!
						vt.onUp(ev.getX(), caps.getPixelHeight() - ev.getY());
					}
				}
			}
		}
		
		if(!_isDistribution) {
			// For dev builds, pop up the keyboard when a down arrives with more than 2 pointers on screen.
			if( (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) && ev.getPointerCount() > 2 ) {
				// _isDistribution stays true until the first surfaceChanged reads the native flag,
				// so this toggle cannot fire before then.
				InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	
			}
		}

		return true;			
	}
	
	public boolean isRenderReady() { return _renderReady; }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		
		// Only the first surface change hides the splash (passing false) and fetches the native
		// distribution flag; later calls just forward to the superclass.
		if(_initialCreation) {
			GameActivity.getInstance().hideSplashWhenlViewIsReady(false);
			_initialCreation = false;
			
			// Grab the 'true' distribution flag from the native side now.
			_isDistribution = JNIFactory.isDistribution();
		}
	}

	
    /**
     * The native factory hears of each surface creation; when it is a re-creation, the splash is
     * hidden again, this time passing true.
     */
    @Override // GLSurfaceView.Renderer
    public void onSurfaceCreated(GL10 gl, EglConfigInfo config) {
		Log.i(GameActivity.LOG_TAG, "onSurfaceCreated");
		GameActivity.getInstance().getFactory().onSurfaceCreated();

		if(!_initialCreation) {
			// The surface is being re-created after the initial creation.
			GameActivity.getInstance().hideSplashWhenlViewIsReady(true);
		}
    }
    
    /**
     * Width and height are swapped so width is the longer side: 480x800 becomes 800x480, so both
     * orientations of one surface compare equal to the stored size.
     */
    @Override // GLSurfaceView.Renderer
    public void onSurfaceChanged(GL10 renderer, int width, int height) {
    	if(height > width) {
    		int temp = width;
    		width = height;
    		height = temp;
    	}
    	
    	boolean ignoreSpuriousNotification = false;
    	
    	if(_lastSurfaceWidth == width && _lastSurfaceHeight == height) {
    		// Same size as last time, so this is a spurious notification; ignore it.
    		// The stored size is reset to 0x0 when the GL context is destroyed.
    		ignoreSpuriousNotification = true;
    	}
    	
    	if(ignoreSpuriousNotification) {
			Log.i(GameActivity.LOG_TAG, String.format("Ignoring spurious onSurfaceChanged: %d x %d", width, height));
    	} else {
	    	_lastSurfaceWidth = width;
	    	_lastSurfaceHeight = height;
    	
			Log.i(GameActivity.LOG_TAG, String.format("onSurfaceChanged: %d x %d", width, height));
			
			// Native learns the size only on a real change, and only then is rendering enabled.
			GameActivity.getInstance().getFactory().onSurfaceChanged(width, height);
			_renderReady = true;
    	}
    }

    /**
     * Touches are drained and the engine updated only once render-ready; the GL error check runs
     * every frame regardless.
     */
    @Override // GLSurfaceView.Renderer
    public void onDrawFrame(GL10 renderer) {
    	boolean hasRendered = false;
    	if(_renderReady) {
		    processTouchEvents();
		    final JNIEngine engine = GameActivity.getInstance().getFactory().getEngine();
			hasRendered = engine.update();
			
			// The flag is cleared before posting, so one quit request posts one quit runnable,
			// which runs on the UI thread.
			if(engine.getQuitGame()) {
				engine.clearQuitGame();
				GameActivity.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						GameActivity.getInstance().quit();
						
					}
				});
			}
    	}
    	
    	// On GL out-of-memory the engine is suspended unless the activity is already paused, then
    	// an unrecoverable error is shown on the UI thread.
    	int e = renderer.glGetError();
    	if (e == GL10.GL_OUT_OF_MEMORY) {
    		final GameActivity activity = GameActivity.getInstance();
    		if(!activity.isPaused()) {
    			activity.getFactory().getEngine().suspend();
    		}
    		activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				    String errorString = "Whoops!  We ran out of memory. Relaunch Fieldrunners 2 to resume where you left off.";
		    		// If the device can use HD textures, the HD preference is turned off and a
		    		// different message is shown.
		    		if(GameActivity.getInstance().getFactory().getCapabilities().canUseHighDefTextures()) {
		    			errorString = "Whoops!  We need to enable 'conserve memory' in options. Relaunch Fieldrunners 2 to resume where you left off.";
		    			GameActivity.getInstance().setShouldUseHighDefTextures(false);
		    		}
		    		GameActivity.getInstance().onUnrecoverableError(errorString);
				}
			});
    	}
    }
    
    /**
     * Each virtual touch writes its queued events into the three phase buffers, which are then
     * sent to the engine.
     */
    private synchronized void processTouchEvents() {
    	_downEventBuffer.reset();
    	_moveEventBuffer.reset();
    	_upEventBuffer.reset();
    	
  	    for(int i = 0; i < _virtualTouches.size(); i++) {
    		VirtualTouch vt = _virtualTouches.valueAt(i);
    		if(vt != null) {
    			vt.processEvents(_downEventBuffer, _moveEventBuffer, _upEventBuffer);
    		}
    	}
  	    
  	    final JNIEngine engine = GameActivity.getInstance().getFactory().getEngine();
    	
    	// Phases go to the engine in the order began, moved, ended, and empty phases are skipped.
    	if(_downEventBuffer.getEventCount() > 0) {
    		engine.touchesBegan(_downEventBuffer.positions, _downEventBuffer.tapCounts, _downEventBuffer.getEventCount());
    	}
    	
    	if(_moveEventBuffer.getEventCount() > 0) {
    		engine.touchesMoved(_moveEventBuffer.positions, _moveEventBuffer.tapCounts, _moveEventBuffer.getEventCount());
    	}
    	
    	if(_upEventBuffer.getEventCount() > 0) {
    		engine.touchesEnded(_upEventBuffer.positions, _upEventBuffer.tapCounts, _upEventBuffer.getEventCount());
    	}
    }


    /**
     * Devices that support GL2 get an ES 2.0 context; otherwise a null attribute list gives the
     * default client version. EGL errors are only logged, and the context is returned as created.
     */
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // Reading errors first clears stale ones, so the later check reports only errors from
        // context creation.
        checkEglError("Before eglCreateContext", egl);
        EGLContext context;
        if(GameActivity.getInstance().getFactory().getCapabilities().deviceSupportsGL2()) {
            Log.i(GameActivity.LOG_TAG, "Creating OpenGL ES 2.0 context");
	        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	        context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        } else {
            Log.i(GameActivity.LOG_TAG, "Creating OpenGL ES 1.1 context");
        	context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
        }
        checkEglError("After eglCreateContext", egl);
        return context;
    }

    /**
     * Rendering is stopped first, then native cleanup runs if a factory exists, then the stored
     * size is zeroed so any later size counts as a change.
     */
    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        _renderReady = false;
        Log.i(GameActivity.LOG_TAG, "Destroying GL context.");
        
        // Tell the factory we're nuking it, so all cleanup happens here.
        final JNIFactory factory = GameActivity.getInstance().getFactory();
        if(factory != null) {
        	factory.onSurfaceDestroyed();
        }
        
        _lastSurfaceHeight = 0;
        _lastSurfaceWidth = 0;
        
        egl.eglDestroyContext(display, context);
    }

    /**
     * Logs each EGL error in hex until eglGetError returns EGL_SUCCESS; nothing is thrown.
     */
    static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != egl.EGL_SUCCESS) {
            Log.e(GameActivity.LOG_TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

}
