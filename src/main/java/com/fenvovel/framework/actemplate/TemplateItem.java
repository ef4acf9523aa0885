package com.fenvovel.framework.actemplate;

import java.util.Vector;

/**
 * getName may return null; findItem then never matches that item by name.
 */
public interface TemplateItem {
	/**
	 * @return title
	 */
	String getTitle();
	/**
	 * @return 用户输入的数据集合
	 */
	Vector getItems();
	/**
	 * @return name
	 */
	String getName();

}
