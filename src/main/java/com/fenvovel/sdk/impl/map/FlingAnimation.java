package com.fenvovel.sdk.impl.map;

import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.MapCallback;

/**
 * animation that keeps moving the map after a pan, slowing down over time.
 *  
 */
public final class FlingAnimation implements MapCallback {

	/*
	 * target view 
	 */
	private BaseMapView target;

	/*
	 * animation duration
	 */
	private float duration;

	/*
	 * initial speed
	 */
	private float initialSpeed;

	/*
	 * acceleration
	 */
	private float acceleration;

	/*
	 * initial panning vector starting x
	 */
	private int vectorX;

	/*
	 * initial panning vector starting y;
	 */
	private int vectorY;

	/*
	 * normalized X diretion
	 */
	private float normX;

	/*
	 * normalized Y direction
	 */
	private float normY;

	/**
	 * instantiate an instance for this class.
	 * 
	 * @param eng
	 * @param degreePerSecondX
	 * @param degreePerSecondY
	 * @param panDuration
	 * @param cap
	 */
	public FlingAnimation(MapEngine eng, int degreePerSecondX, int degreePerSecondY, long panDuration,
			int cap) {
		// eng must be a BaseMapView, otherwise this throws ClassCastException.
		target = (BaseMapView) eng;
		// milliseconds to seconds, e.g. 500 becomes 0.5.
		duration = panDuration / 1000f;

		// magnitude of the rate vector, e.g. 30 and 40 give 50. If both are 0, normX and normY
		// become NaN, which cast to int as 0, so the map does not move.
		float velocity = (float) Math.sqrt(degreePerSecondX * degreePerSecondX + degreePerSecondY
				* degreePerSecondY);
		// e.g. 50 / 0.5 = 100, then limited to cap.
		initialSpeed = velocity / duration;
		// apply the cap
		if (initialSpeed > cap) {
			initialSpeed = cap;
		}
		// acceleration is calculated here
		acceleration = initialSpeed / 1000f;

		// set the initial vector startings
		vectorX = eng.getCenterY();
		// the start point is captured once; every progress step is an offset from it, not from the
		// current position.
		vectorY = eng.getTilt();

		// determine the directions of the animation
		normX = degreePerSecondX / velocity;
		normY = degreePerSecondY / velocity;
	}

	/**
	 * ready callback implementation.
	 */
	@Override
	public final void onReady() {
		// the view is marked idle as soon as the animation is ready.
		target.markIdle();
	}

	/**
	 * progress callback implementation.
	 */
	@Override
	public final void onProgress(int step, int max, long hasElapsed, long duration) {

		// make sure the durationElapsed is not larger than the duration
		if (hasElapsed > duration) {
			// here duration is the parameter, which hides the field; clamping keeps the fraction
			// hasElapsed / duration at most 1.
			hasElapsed = duration;
		}

		// calculate the distance moved
		float distance = (initialSpeed - initialSpeed * hasElapsed / duration + initialSpeed) / 2
				* acceleration * hasElapsed / duration;
		// we always do a forward
		if (distance < 0) {
			distance = 0;
		}

		// determine the offset
		int offsetX = (int) (normX * distance);
		// e.g. initialSpeed 80, acceleration 0.08 and fraction 0.5 give (80 - 40 + 80) / 2 * 0.08
		// * 0.5 = 2.4; at fraction 1 the distance is 3.2. The int cast truncates, so offsets below
		// 1 do not move the map.
		int offsetY = (int) (distance * normY);
		int x = vectorX + offsetX;
		int y = vectorY + offsetY;

		// place the image at new position
		target.setPivot(x, y);

		// if this is the last step or the durationElapsed is larger than current
		// duration, mark the animation as done
		if (step >= max - 1 || hasElapsed >= duration) {
			// mark the view as idle
			target.markIdle();
		}
	}

	/**
	 * get the state of this animation.
	 */
	@Override
	public final int getState() {
		return 1;
	}

}
