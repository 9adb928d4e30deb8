/*
 * Stand-in for the ksoap2 library, which Maven Central does not serve: the part of its SOAP 1.1
 * envelope that the app uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    /** The reply's body content, set by the transport. */
    public Object bodyIn;
    /** The request's body content. */
    public Object bodyOut;

    protected int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
