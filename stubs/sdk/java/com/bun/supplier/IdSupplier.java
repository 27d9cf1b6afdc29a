// Stand-in for the MSA OAID SDK (com.bun): hands out the device identifiers.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
