/*
 * Empty final class with no members, state or behavior.
 */
package com.fenvovel.app.shortcutapp;

public final class ShortcutSupport {
}
