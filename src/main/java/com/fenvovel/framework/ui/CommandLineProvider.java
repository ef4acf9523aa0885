/*
 * Supplies the CliListener that serves as the command line.
 */
package com.fenvovel.framework.ui;

import com.fenvovel.framework.cli.CliListener;

public interface CommandLineProvider {
  public CliListener getCommandLine();
}
