package com.lormeno.twintv.data2.model;

/**
 * The login the configuration asks for (Configuration authenticateMode). Without one the
 * standard user name and password login is used.
 */
public enum LoginMode {
    pairingCode
}
