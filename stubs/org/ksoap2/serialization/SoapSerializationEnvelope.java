// Small replacement for ksoap2: the envelope of a call - writes the SoapObject request (method element,
// one child element per property, typed with xsi:type) and reads the response body into SoapObject /
// SoapPrimitive properties.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * .NET style: the method element declares its namespace as the default one, so the property
     * elements are in it too; otherwise the method element is prefixed and its properties are
     * unqualified.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The first property of the response body (e.g. the operation's Result element); null when
     * there is no response or it has no property. A fault answer is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject request = (SoapObject) bodyOut;
        String namespace = request.getNamespace();
        writer.setPrefix(dotNet ? "" : "n0", namespace);
        writer.startTag(namespace, request.getName());
        writeProperties(writer, request, dotNet ? namespace : "");
        writer.endTag(namespace, request.getName());
    }

    private void writeProperties(XmlSerializer writer, SoapObject object, String namespace) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            writer.startTag(namespace, name);
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value, namespace);
            } else {
                writer.attribute(XSI, "type", "d:" + xsdType(value));
                writer.text(value.toString());
            }
            writer.endTag(namespace, name);
        }
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Double) {
            return "double";
        } else if (value instanceof Float) {
            return "float";
        }
        return "string";
    }

    /** The response element (e.g. OwnerLogInResponse) with its children as properties. */
    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            body.addProperty(name, readValue(parser));
        }
        return body;
    }

    /**
     * The element the parser stands on, read up to its end tag: null when nil, a SoapObject (named
     * by its xsi:type, else "anyType") when it has child elements or is empty, else a SoapPrimitive
     * of its text.
     */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String nil = parser.getAttributeValue(XSI, "nil");
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(parser);
            return null;
        }
        String typeNamespace = null;
        String typeName = "anyType";
        String type = parser.getAttributeValue(XSI, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            typeName = type.substring(colon + 1);
            typeNamespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
        }
        SoapObject object = null;
        StringBuilder text = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(typeNamespace, typeName);
                }
                String name = parser.getName();
                object.addProperty(name, readValue(parser));
            } else if (event == XmlPullParser.TEXT) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        if (text != null) {
            return new SoapPrimitive(typeNamespace, typeName, text.toString());
        }
        return new SoapObject(typeNamespace, typeName);
    }
}
