/*
 * A component holding an int value with a step and range.
 */
package com.fenvovel.framework.uilite;

public interface Slider extends Component
{
	
	void setStep(int step);

	void setValue(int value);

	void setRange(int value, int length);

	int getValue();

}
