package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;

/**
 * A dialog of named buttons with one selected; ButtonDialog is the implementation that
 * UiFactory.createMenuWidget returns.
 */
public interface SelectableItem extends Component {

	int getSelectedIndex();

	void setSelectedIndex(int index);

	Focusable getFocusable();

	void setDescription(String description);

	void setTooltip(String tooltip);

	void setName(String name);

	void setButtons(Component buttons);

	void setNamedItem(String label, UiComponent command);

	void setItem(UiComponent item);

	default Focusable asFocusable() {
		return getFocusable();
	}

	default void selectIndex(int index) {
		setSelectedIndex(index);
	}

	/**
	 * The row's icon, the same when focused and not.
	 */
	default void setImage(com.fenvovel.framework.ui.Display2 image) {
		setImages(image, image);
	}

	default void setTitle(String name) {
		setName(name);
	}

	default void setSubtitle(String description) {
		setDescription(description);
	}

	default void addCommand(UiComponent command) {
		setItem(command);
	}

	default Focusable build() {
		return getFocusable();
	}

	default Focusable create() {
		return getFocusable();
	}

	default Focusable getView() {
		return getFocusable();
	}

	/** The list of the dialog's buttons, where the browser sets its filter and properties. */
	default Focusable getItemList() {
		return getFocusable();
	}
}
