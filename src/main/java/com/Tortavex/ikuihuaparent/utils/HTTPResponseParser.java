/*
 * Holds only a TAG constant taken from the class's simple name.
 */
package com.Tortavex.ikuihuaparent.utils;

public class HTTPResponseParser {
	private static final String TAG = HTTPResponseParser.class.getSimpleName();


}
