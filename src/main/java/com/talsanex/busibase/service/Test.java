/*
 * Declares an empty main method, so running this class does nothing.
 */
package com.talsanex.busibase.service;

public class Test {

	public static void main(String[] args) throws Exception {
	}

}
