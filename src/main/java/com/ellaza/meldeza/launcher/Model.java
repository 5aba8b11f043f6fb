/*
 * Declares two public string constants named after device models.
 */
package com.ellaza.meldeza.launcher;

public class Model {
	public static final String OPPO_R7PLUS = "R7Plus";
	public static final String MI4_LTE = "mi 4LTE";
}
