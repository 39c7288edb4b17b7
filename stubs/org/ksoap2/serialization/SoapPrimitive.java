// Small replacement for ksoap2: a leaf (text-only) element of a response; toString() is its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    /** namespace and name are the element's xsi:type, null when it has none. */
    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
