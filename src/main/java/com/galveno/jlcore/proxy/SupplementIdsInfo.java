/*
 * An immutable holder: the support flag and the three ids are set once in the constructor and may
 * be null if passed so.
 */
package com.galveno.jlcore.proxy;

/** The device ids the MSA OAID SDK delivered. */
public class SupplementIdsInfo {

    public final boolean isSupport;
    public final String oaid;
    public final String vaid;
    public final String aaid;

    public SupplementIdsInfo(boolean isSupport, String oaid, String vaid, String aaid) {
        this.isSupport = isSupport;
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }
}
