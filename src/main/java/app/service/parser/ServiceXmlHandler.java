package app.service.parser;

import org.fourthline.cling.binding.staging.MutableService;
import org.seamless.xml.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a service descriptor (SCPD) as the parser goes through it: the name of each action in
 * its actionList goes to the service being described. It takes the parser's events from its
 * creation on.
 */
public class ServiceXmlHandler extends DefaultHandler {

    public final MutableService service;
    /** The text of the element being read. */
    public final StringBuilder text = new StringBuilder();
    /** How deep inside an action element the parser is; 0 outside any. */
    public int actionDepth;

    public ServiceXmlHandler(MutableService service, SAXParser parser) {
        this.service = service;
        parser.setContentHandler(this);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (actionDepth > 0 || "action".equals(localName)) {
            actionDepth++;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The action's own name is a direct child; its arguments have names of their own, deeper.
        if (actionDepth == 2 && "name".equals(localName)) {
            service.actions.add(text.toString().trim());
        }
        if (actionDepth > 0) {
            actionDepth--;
        }
    }
}
