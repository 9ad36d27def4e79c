package com.tormelia.touch;

/**
 * One frame's touch events of one kind, laid out for the engine: each event's floats in positions (x, y,
 * and for a move the previous x, y), and its tap count in tapCounts.
 */
public class VirtualTouchEventBuffer {
	public final float[] positions;
	public final int[] tapCounts;
	private final int _floatsPerEvent;
	private int _eventCount = 0;

	public VirtualTouchEventBuffer(int maxEvents, int maxFloats) {
		positions = new float[maxFloats];
		tapCounts = new int[maxEvents];
		_floatsPerEvent = maxFloats / maxEvents;
	}

	public void reset() { _eventCount = 0; }

	public int getEventCount() { return _eventCount; }

	void add(int tapCount, float... values) {
		System.arraycopy(values, 0, positions, _eventCount * _floatsPerEvent, _floatsPerEvent);
		tapCounts[_eventCount++] = tapCount;
	}
}
