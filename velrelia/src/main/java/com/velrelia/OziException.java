/*
 * Checked exception declared by the OziAPI native methods and some value-class constructors.
 */
package com.velrelia;

public class OziException extends Exception {

	public OziException() {
		super();
	}

	public OziException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = 1983274974;

}
