/*
 * Final class with no members.
 */
package com.fenvovel.framework.cli;

public final class CliHelper {
}
