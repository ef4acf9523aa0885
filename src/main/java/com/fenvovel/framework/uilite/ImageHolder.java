/*
 * A component holding one image; setImage passes it to setChildListener(Display2).
 */
package com.fenvovel.framework.uilite;

import com.fenvovel.framework.ui.Display2;

public interface ImageHolder extends Component{

	void setChildListener(Display2 image);

	public Display2 getImage();

	default void setImage(Display2 image) {
		setChildListener(image);
	}
}
