// Small replacement for ksoap2: a SOAP 1.1 Fault element of a response, thrown as an IOException.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    /**
     * Reads the Fault element the parser stands on (its faultcode and faultstring children) up to
     * its end tag.
     */
    static SoapFault parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String string = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                code = parser.nextText();
            } else if ("faultstring".equals(name)) {
                string = parser.nextText();
            } else {
                SoapEnvelope.skip(parser);
            }
        }
        return new SoapFault(code, string);
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
