package com.tormelia.touch;

import android.os.SystemClock;
import android.view.ViewConfiguration;

import java.util.ArrayDeque;

/**
 * One pointer's touch. The UI thread queues its downs, moves and ups; the GL thread takes them once a
 * frame, at most one of each kind, in the order down, move, up. Moves in one frame merge into one that
 * carries the position last sent; whatever cannot go in this frame's order waits for the next.
 */
public class VirtualTouch {
	private static final int DOWN = 0;
	private static final int MOVE = 1;
	private static final int UP = 2;

	private static class Event {
		final int type;
		final float x;
		final float y;
		final int tapCount;

		Event(int type, float x, float y, int tapCount) {
			this.type = type;
			this.x = x;
			this.y = y;
			this.tapCount = tapCount;
		}
	}

	private final ArrayDeque<Event> _events = new ArrayDeque<Event>();
	private boolean _down = false;
	private int _tapCount = 0;
	private long _lastUpTime = -1;
	private float _sentX;
	private float _sentY;

	/** The pointer's id only names the touch; each pointer has its own VirtualTouch. */
	public VirtualTouch(int pointerId) {
	}

	/**
	 * A down within the double-tap timeout of this touch's last up counts one more tap. A down while
	 * down, or an up while up, repeats the last event and is dropped.
	 */
	public synchronized void onDown(float x, float y) {
		if (_down) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		boolean quick = _lastUpTime >= 0 && now - _lastUpTime <= ViewConfiguration.getDoubleTapTimeout();
		_tapCount = quick ? _tapCount + 1 : 1;
		_down = true;
		_events.add(new Event(DOWN, x, y, _tapCount));
	}

	public synchronized void onMove(float x, float y) {
		_events.add(new Event(MOVE, x, y, _tapCount));
	}

	public synchronized void onUp(float x, float y) {
		if (!_down) {
			return;
		}
		_down = false;
		_lastUpTime = SystemClock.uptimeMillis();
		_events.add(new Event(UP, x, y, _tapCount));
	}

	public synchronized boolean isDown() { return _down; }

	public synchronized void processEvents(VirtualTouchEventBuffer down, VirtualTouchEventBuffer move, VirtualTouchEventBuffer up) {
		int lastType = -1;
		Event lastMove = null;
		while (!_events.isEmpty()) {
			Event event = _events.peek();
			if (event.type < lastType || (event.type == lastType && event.type != MOVE)) {
				break;
			}
			_events.poll();
			lastType = event.type;
			if (event.type == DOWN) {
				down.add(event.tapCount, event.x, event.y);
				_sentX = event.x;
				_sentY = event.y;
			} else if (event.type == MOVE) {
				lastMove = event;
			} else {
				up.add(event.tapCount, event.x, event.y);
			}
		}
		if (lastMove != null) {
			move.add(lastMove.tapCount, lastMove.x, lastMove.y, _sentX, _sentY);
			_sentX = lastMove.x;
			_sentY = lastMove.y;
		}
	}
}
