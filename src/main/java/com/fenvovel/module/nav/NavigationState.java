package com.fenvovel.module.nav;

/**
 * What the moving map layers show for the current route state: the info bar text and sign data,
 * and the speed against the limit in both units.
 */
public final class NavigationState {
	/** While set, the info bar text is cleared and the speed sign keeps its last values. */
	public boolean guidancePaused;
	public String  infoText;
	public int[]   signValues;
	public int[]   signTypes;
	public int     speed;
	public int     speedLimit;
	/** The limit shown on the sign, in the primary and in the secondary unit. */
	public int     primaryLimit;
	public int     secondaryLimit;
	/** The position comes from the cell network rather than GPS. */
	public boolean cellMode;
	/** Set while the driving-state detector reports driving (onDrivingStarted), cleared by onDrivingStopped. */
	public boolean drivingActive;
}
