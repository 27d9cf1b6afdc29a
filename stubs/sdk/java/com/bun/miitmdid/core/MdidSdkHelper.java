// Stand-in for the MSA OAID SDK (com.bun): reports to the listener an OAID made once on the device
// and kept there; nothing is read from a vendor service or sent anywhere.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_LOAD_CONFIGFILE = 1008613;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (JLibrary.context() == null) {
            // InitEntry was not called first.
            return INIT_ERROR_LOAD_CONFIGFILE;
        }
        SharedPreferences sp = context.getSharedPreferences("msa_oaid_stub", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return id;
                }
            });
        }
        return INIT_OK;
    }
}
