package com.velbevan.pinshe;

/**
 * These are permission names as strings. Each shares the com.velbevan.pinshe.uniqueflag prefix, so
 * renaming the prefix changes every permission name.
 */
public final class Manifest {
	public static final class permission {
	    public static final String C2D_MESSAGE = "com.velbevan.pinshe.uniqueflag.permission.C2D_MESSAGE";

	    public static final String PUSH_WRITE_PROVIDER = "com.velbevan.pinshe.uniqueflag.permission.PUSH_WRITE_PROVIDER";

	    public static final String MESSAGE = "com.velbevan.pinshe.uniqueflag.push.permission.MESSAGE";

	    public static final String MIPUSH_RECEIVE = "com.velbevan.pinshe.uniqueflag.permission.MIPUSH_RECEIVE";
    		public static final String PUSH_PROVIDER = "com.velbevan.pinshe.uniqueflag.permission.PUSH_PROVIDER";

    		public static final String PROCESS_PUSH_MSG = "com.velbevan.pinshe.uniqueflag.permission.PROCESS_PUSH_MSG";
	}
}
