package org.b.a;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (obfuscated name kept as net/ServiceClient writes
 * it). Writes a real SOAP envelope: v:Envelope / v:Body / the body object's element in its
 * namespace, with one child element per property holding its text (escaped by the serializer).
 */
public class i {
    /** dotNet: when true the property elements take the body object's namespace. */
    public boolean n;
    private final String env;
    private Object bodyOut;

    /** version 110 = SOAP 1.1, 120 = SOAP 1.2. */
    public i(int version) {
        env = version == 120 ? "http://www.w3.org/2003/05/soap-envelope"
                : "http://schemas.xmlsoap.org/soap/envelope/";
    }

    /** setOutputSoapObject */
    public void a(Object body) {
        bodyOut = body;
    }

    /** write: the whole envelope to the serializer (the caller flushes it). */
    public void a(XmlSerializer writer) throws IOException {
        // Declares only the v prefix and writes no Header, unlike ksoap2, which also declares the
        // i, d and c prefixes and writes an empty v:Header.
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Body");
        if (bodyOut instanceof g) {
            g body = (g) bodyOut;
            String ns = n ? body.namespace : "";
            writer.startTag(body.namespace, body.name);
            for (String[] p : body.properties) {
                writer.startTag(ns, p[0]);
                writer.text(p[1]);
                writer.endTag(ns, p[0]);
            }
            writer.endTag(body.namespace, body.name);
        }
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }
}
