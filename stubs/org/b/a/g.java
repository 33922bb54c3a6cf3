package org.b.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2's SoapObject (obfuscated name kept as net/ServiceClient writes it): a named
 * element in a namespace with ordered properties, written by {@link i} as the SOAP body.
 */
public class g {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<String[]>();

    public g(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** addProperty: one child element holding the value's text. */
    public g a(String name, Object value) {
        properties.add(new String[]{name, value == null ? "" : value.toString()});
        return this;
    }
}
