/*
 * Wraps android.util.Base64 so that every encode and decode here uses the same fixed flag. It also
 * adds helpers that turn decoded bytes into text in a chosen charset. FileNameBuilder uses the
 * String-and-charset form to decode Base64 encoded-word file names.
 */
package com.ixvivel.browser.download;

import java.io.UnsupportedEncodingException;

public class Base64 {
    /**
     * Passed as the flags argument of every call; it equals android.util.Base64.NO_WRAP, so
     * encoded output has no line breaks.
     */
    private static final int NO_WRAP = 2;

    public static byte[] encode(byte[] input) {
        return android.util.Base64.encode(input, NO_WRAP);
    }

    public static String encodeToString(byte[] input) {
        return android.util.Base64.encodeToString(input, NO_WRAP);
    }

    public static byte[] decode(byte[] input) {
    	return android.util.Base64.decode(input, NO_WRAP);
    }
    
    public static byte[] decode(String name) {
    	return android.util.Base64.decode(name, NO_WRAP);
    }
    	
    public static String decode(String input, String charsetName) {
	    // A null charset decodes with the platform default; an unsupported charset prints the
	    // stack trace and returns null.
	    if(charsetName==null) {
	    	return new String(android.util.Base64.decode(input, NO_WRAP));
	    }else {
	    	try {
				return new String(android.util.Base64.decode(input, NO_WRAP), charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
	    }
	}
    
    public static String decode(byte[] b, String charsetName) {
    	if(charsetName==null) {
	    	return new String(android.util.Base64.decode(b, NO_WRAP));
	    }else {
	    	try {
				return new String(android.util.Base64.decode(b, NO_WRAP), charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
	    }
    }
}
