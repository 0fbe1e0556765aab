/*
 * Checks the lenient service descriptor reader. A descriptor with a newline and spaces before its
 * XML declaration yields a service whose actions are read in document order and whose type is
 * taken from the service passed in. An empty descriptor throws DescriptorBindingException.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.fourthline.cling.binding.xml.DescriptorBindingException;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.junit.Test;

import app.service.parser.ServiceDescriptorParser;

/** The tolerant service descriptor reader: blank lines a renderer sends before the XML declaration are dropped. */
public class ServiceDescriptorParserTest {
    @Test
    public void aDescriptorAfterBlankLinesIsReadAndAnEmptyOneRefused() throws Exception {
        Service service = new Service(ServiceType.valueOf("urn:schemas-upnp-org:service:AVTransport:1"));
        // The descriptor begins with "\n  " ahead of the declaration; Play has one argument and
        // Stop has none, and both must still be read.
        Service described = new ServiceDescriptorParser().describe(service, "\n  <?xml version=\"1.0\"?>"
                + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList><action><name>Play</name><argumentList>"
                + "<argument><name>InstanceID</name></argument></argumentList></action><action><name>Stop</name></action>"
                + "</actionList></scpd>");
        // The actions are compared as a list of names, so order matters: Play first, then Stop.
        assertEquals(Arrays.asList("Play", "Stop"), described.actions);
        assertEquals(service.getServiceType(), described.getServiceType());
        // An empty string has no leading lines to drop and no content, so it must throw rather
        // than return an empty service.
        assertThrows(DescriptorBindingException.class, () -> new ServiceDescriptorParser().describe(service, ""));
    }
}
