/*
 * Stores angle constants derived from PI in the instance initializer, and wraps radian angles into
 * the range zero to two pi.
 */
package com.fenvovel.map60;

public final class AngleMath {
	double longitude;
	double latitude;
	double bearing;
	double PI;
	double TWO_PI;
	double RAD_TO_DEG;
	double DEG_TO_RAD;
	double SCALE_H;
	double SCALE_I;
	
	{
		this.longitude = 0;
		this.latitude = 0;
		this.bearing = 0;
		this.PI =3.141592653589793;
		// This needs PI to be assigned on the line above. If the lines were reordered, TWO_PI
		// would be computed from the field's default of 0.
		this.TWO_PI = 2.0 * PI;
		this.RAD_TO_DEG =180.0/ PI;
		this.DEG_TO_RAD = PI/180.0;
		this.SCALE_H = 0.53;
		this.SCALE_I = 0.5666666666666667;
	}


	/**
	 * Keeps only the fractional turn of angle / TWO_PI. For example, -π/2 gives turns -0.25,
	 * truncation leaves -π/2, and adding TWO_PI returns 3π/2.
	 */
	double normalizeAngle(double angle)
    {
		double turns = (angle / this.TWO_PI);
        angle = (turns - ((long)turns)) * this.TWO_PI;
        if(angle < 0) {
			angle += this.TWO_PI;
		}
		
		return angle;
	}
}
