/*
 * Returns a new random UUID as its standard 36-character string.
 */
package com.bravizo.lib.util;

import java.util.UUID;

public class M_CreateGUID {
	public static String GenerateGUID(){
		return UUID.randomUUID().toString();
	}
}
