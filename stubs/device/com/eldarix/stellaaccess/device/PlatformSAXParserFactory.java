/*
 * Stands in for the phone's own SAX parser factory (part of the start, stubs/device). On Android,
 * SAXParserFactory.newInstance() hands the platform's Expat-based factory, whose parsers process
 * namespaces unless told otherwise, so a content handler gets each element's local name. Under
 * Robolectric the JDK's javax.xml classes answer instead, whose factory is not namespace-aware by
 * default and passes an empty local name. The phone names this class in the standard JAXP property
 * javax.xml.parsers.SAXParserFactory: the JDK's parser, namespace-aware by default as on the phone.
 */
package com.eldarix.stellaaccess.device;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class PlatformSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory jdkFactory = SAXParserFactory.newDefaultInstance();

    public PlatformSAXParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        jdkFactory.setNamespaceAware(isNamespaceAware());
        // Validation is handed to the JDK parser; the phone's factory throws
        // ParserConfigurationException when asked to validate.
        jdkFactory.setValidating(isValidating());
        return jdkFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdkFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdkFactory.getFeature(name);
    }
}
