/*
 * Creates one DecorationFactory when the class loads and getFactory always returns that same
 * instance; the private constructor blocks instantiation.
 */
package com.fenvovel.map.decoration;

/**
 * Holds the shared decoration factory.
 * @see DecorationFactory
 */
public final class DecorationProvider {
    private static final com.fenvovel.sdk.framework.map.decoration.DecorationFactory factory;

    static {
        factory = new DecorationFactory();
    }

    private DecorationProvider() {
    }

    public static com.fenvovel.sdk.framework.map.decoration.DecorationFactory getFactory() {
        return factory;
    }
}
