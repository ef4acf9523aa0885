/*
 * Marks a component as a group and adds no members.
 */
package com.fenvovel.framework.uilite;

public interface ComponentGroup extends Component{
	
}
