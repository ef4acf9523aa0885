package com.fenvovel.framework.ui;

/**
 * The key object alone decides equality, not the value or the handler.
 */
public final class IntKey {

	// key value
	public Object key;

	// value
	private Display2 value;

    
    // lookup used to resolve this key
    public Lookup handler;

	public IntKey(Object key) {
		this.key = key;
	}

	@Override
	public final Object clone() {
		IntKey key = new IntKey(this.key);
		key.value = value;
        
        // handler is not copied
		return key;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof IntKey)) {
			return false;
		}
		// Only the wrapped key is compared; value and handler are ignored.
		return ((IntKey) o).key.equals(key);
	}

	@Override
	public final int hashCode() {
		// Only Integer keys hash by value; any other key type uses this IntKey's identity hash.
		if (key instanceof Integer) {
			return key.hashCode();
		} else {
			return super.hashCode();
		}
	}
}
