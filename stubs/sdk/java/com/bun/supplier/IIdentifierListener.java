// Stand-in for the MSA OAID SDK (com.bun): receives the device identifiers.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
