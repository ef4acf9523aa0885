/*
 * Empty public final class; it declares no fields or methods.
 */
package com.fenvovel.navservice;

public final class R$string {}
