// Stand-in for the MSA OAID SDK (com.bun): the real one loads its native library here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    private static Context sContext;

    public static void InitEntry(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Context context() {
        return sContext;
    }
}
