/*
 * Abstract view type that adds no members to the LifecycleCallback contract.
 */
package com.fenvovel.module.nav.easydial;

import com.fenvovel.framework.handset.LifecycleCallback;

public abstract class EasyDialView implements LifecycleCallback {
}
