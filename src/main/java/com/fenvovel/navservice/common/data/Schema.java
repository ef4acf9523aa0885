package com.fenvovel.navservice.common.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Describes how a JSON payload is marshalled to bytes.
 */
public interface Schema {
	/** Writes the parts of the payload that this schema names. */
	public void write(DataOutputStream out, RichJSONObject payload) throws IOException;

	/** @return how many fixes a packet written with this schema may hold. */
	public int getMaxFixes();
}
