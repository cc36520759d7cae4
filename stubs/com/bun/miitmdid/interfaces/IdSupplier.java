// Stand-in for the MSA OAID SDK: the device's identifiers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
