/*
 * One-method callback interface that hands implementers a single boolean value.
 */
package com.fenvovel.module.flow;

public interface FlagCallback 
{
    void onChanged(boolean yes);
}
