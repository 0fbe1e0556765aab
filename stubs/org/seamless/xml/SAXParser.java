// Stand-in for the UPnP control-point library's XML helper (seamless-xml), which no package registry here serves.
package org.seamless.xml;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** A namespace-aware SAX reader; handlers register on xr before parse() runs. */
public class SAXParser {

    protected final XMLReader xr;

    public SAXParser() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xr = factory.newSAXParser().getXMLReader();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setContentHandler(ContentHandler handler) {
        xr.setContentHandler(handler);
    }

    public void parse(InputSource source) throws ParserException {
        try {
            xr.parse(source);
        } catch (Exception ex) {
            throw new ParserException(ex);
        }
    }
}
