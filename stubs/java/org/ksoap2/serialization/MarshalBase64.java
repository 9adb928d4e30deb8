/*
 * Stand-in for the ksoap2 library, which Maven Central does not serve: lets byte[] values travel as
 * base64 text.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
