package com.fenvovel.framework.cli;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;

/**
 * Builds a CliListener from a data factory and a settings map.
 */
public interface CliFactory {
	/**
	 * Create and initialize cli implementation.
	 *
	 * @param dataFactory  the data factory
	 * @param settings     the settings
	 *
	 * @return             the cli implementation
	 */
	public CliListener createCli(DataFactory dataFactory, ByteMap settings);
}
