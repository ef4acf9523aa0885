/*
 * Empty marker interface: implementing it adds the type and no methods.
 */
package com.fenvovel.sdk.framework.data;

public interface DataTag {
}
