// Small replacement for ksoap2: a structured SOAP element - the request (namespace, method name and
// its named properties) or a parsed response element whose children are its properties (SoapObject,
// SoapPrimitive, or null for a nil element).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The first property of that name; null when there is none (or it is nil). */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        return index < 0 ? null : propertyValues.get(index);
    }

    /** The text of the first property of that name; null when there is none (or it is nil). */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    /** As ksoap2 prints it: name{prop=value; ...}, e.g. "anyType{}" for an empty element. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
