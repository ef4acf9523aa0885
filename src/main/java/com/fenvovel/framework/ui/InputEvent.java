package com.fenvovel.framework.ui;

import com.fenvovel.framework.event.Event;

/**
 * Mutable event with public fields; setters and direct field writes have the same effect.
 */
public class InputEvent implements Event {

	public int count;
	public int type;
    public int code;
	public char character;
	public ListView2 handler;

    public int flags;
	public int modifiers;

	public Object payload;
	public Object extra;

    /**
     * character, flags, modifiers, payload and extra start at 0, '\0' or null.
     */
    public InputEvent(int type, int code, int count, ListView2 handler) {
        this.type = type;
        this.code = code;
        this.count = count;
        this.handler = handler;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * A key event (type 2) carries the app's key (select -2, back -7) in count and the device's key
	 * code in code; other events carry theirs in code.
	 */
	public int getKeyCode() {
		return this.type == 2 ? this.count : this.code;
	}

	/**
	 * The event type is reported from code, not type; getType returns the type field.
	 */
	@Override
	public int getEventType() {
		return this.code;
	}

	public void setHandler(ListView2 handler) {
		this.handler = handler;
	}

	public ListView2 getHandler() {
		return handler;
	}

	@Override
	public Object getPayload() {
		return payload;
	}

	@Override
	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void setCharacter(char character) {
		this.character = character;
	}

	public char getCharacter() {
		return character;
	}

    /**
     * The name the map page uses for setType: it turns an event into a type-1 command event.
     */
    public void setState(int type) {
        setType(type);
    }

    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    public int getModifiers() {
        return modifiers;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * The component that sent the event is stored as the extra.
     */
    public Object getSource() {
        return extra;
    }

	/**
	 * A touch event (type 11) carries x in the modifiers and y in the flags, and down, move and
	 * up as codes 1, 2 and 3 (the action).
	 */
	public int getX() {
		return modifiers;
	}

	public int getY() {
		return flags;
	}

	public int getAction() {
		return code;
	}

	public void setAction(int action) {
		this.code = action;
	}

	public char getChar() {
		return character;
	}
}
