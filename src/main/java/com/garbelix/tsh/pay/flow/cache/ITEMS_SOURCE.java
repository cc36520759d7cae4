/*
 * Names the origin of the shop's items; network loading is the only one listed.
 */
package com.garbelix.tsh.pay.flow.cache;

/**
 * Where the shop's items came from.
 */
public enum ITEMS_SOURCE {
    LOADED_FROM_NETWORK
}
