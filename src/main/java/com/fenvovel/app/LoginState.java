package com.fenvovel.app;

/**
 * The login of this session: a restore of backed-up account data sets the login id it brought
 * and marks the login as changed.
 */
public final class LoginState {
	private static LoginState instance;

	public boolean changed;
	public String loginId;

	public static synchronized LoginState getInstance() {
		if (instance == null) {
			instance = new LoginState();
		}
		return instance;
	}
}
