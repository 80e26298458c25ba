/*
 * Stand-in for the ksoap2 library, which no registry serves: the SOAP 1.1 envelope that writes
 * the outgoing SoapObject and reads the response body's element and its properties.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    Object bodyOut;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document: the operation element holds one string element per property. */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV)
                .append("\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Header/><v:Body>")
                .append("<n0:").append(request.name).append(" xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.names.size(); i++) {
            String name = request.names.get(i);
            Object value = request.values.get(i);
            xml.append('<').append(name).append(" i:type=\"d:string\">")
                    .append(escape(value == null ? "" : value.toString()))
                    .append("</").append(name).append('>');
        }
        return xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>").toString();
    }

    /**
     * Reads the first element inside the Body into bodyIn, with each child element as a property
     * holding its text. A SOAP Fault throws with its faultstring.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (!(parser.next() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("SOAP Body not found");
            }
        }
        parser.nextTag();
        SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
        String fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace()) ? "" : null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = parser.nextText();
            if (fault != null) {
                if (name.equals("faultstring")) fault = text;
            } else {
                response.addProperty(name, text);
            }
        }
        if (fault != null) {
            throw new IOException("SOAP Fault: " + fault);
        }
        bodyIn = response;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
