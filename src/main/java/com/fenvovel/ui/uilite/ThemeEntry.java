package com.fenvovel.ui.uilite;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Command;

/**
 * A command entry of a screen's menu or soft keys, as Toolkit.createComponent builds it: the id
 * (getWidth), the label (getTitle), the type (getX) and the position (getY). It has no icon and
 * stays shown until setVisible(false).
 */
final class ThemeEntry implements Command {
	private final int id;
	private final String label;
	private final int type;
	private final int position;
	private boolean visible = true;

	ThemeEntry(int id, String label, int type, int position) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.position = position;
	}

	@Override
	public int getX() {
		return type;
	}

	@Override
	public int getY() {
		return position;
	}

	@Override
	public int getWidth() {
		return id;
	}

	@Override
	public Display2 getStyle() {
		return null;
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public boolean isFocused() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
