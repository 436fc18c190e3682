/*
 * Holds the debug switch, a compile-time constant set to false.
 */
package com.drarilio.login;

public class CONST {
	public static final boolean DEBUG = false;
}
