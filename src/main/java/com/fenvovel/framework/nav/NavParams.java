package com.fenvovel.framework.nav;

/**
 * The navigation unit factors under the name the trip views read them by (NavConstants).
 */
public interface NavParams extends NavConstants
{
}
