/*
 * A Container type that declares nothing beyond Container.
 */
package com.fenvovel.framework.uilite;

public interface Panel extends Container
{

}
