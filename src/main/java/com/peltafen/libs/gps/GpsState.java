package com.peltafen.libs.gps;

/**
 * Thresholds for accepting location fixes and the interval of location updates.
 */
public class GpsState {
	/**
	 * A fix this much newer than the current one (ms) is taken without other checks, and a cached
	 * fix older than this is not used at start.
	 */
	public long expiredTime = 2 * 60 * 1000;

	/**
	 * Location update interval in milliseconds.
	 */
	public int interval = 5 * 1000;

	/**
	 * Largest accepted accuracy radius in metres; zero or less turns the check off.
	 */
	public float maxAccuracy = 100;

	/**
	 * Fastest believable movement between two fixes, in metres per second.
	 */
	public float maxVelocity = 40;

	/**
	 * Takes over every threshold of the given state.
	 */
	public void setConfig(GpsState state) {
		expiredTime = state.expiredTime;
		interval = state.interval;
		maxAccuracy = state.maxAccuracy;
		maxVelocity = state.maxVelocity;
	}
}
