/*
 * Parses a UPnP service descriptor XML string into a Cling service by running it through a SAX
 * reader whose handler fills a MutableService, then building the result for the original service's
 * device.
 */
package app.service.parser;

import java.io.StringReader;

import org.fourthline.cling.binding.staging.MutableService;
import org.fourthline.cling.binding.xml.DescriptorBindingException;
import org.fourthline.cling.binding.xml.UDA10ServiceDescriptorBinderImpl;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.Service;
import org.seamless.xml.SAXParser;

import org.xml.sax.InputSource;

public class ServiceDescriptorParser extends UDA10ServiceDescriptorBinderImpl {
    @Override
    public <S extends Service>
    S describe(S service, String descriptorXml) throws DescriptorBindingException, ValidationException {
        // An empty string is rejected before any parsing starts.
        if (descriptorXml.length() == 0)
            throw new DescriptorBindingException("Null or empty descriptor");

        try {
            SAXParser xmlReader = new SAXParser();

 MutableService binder =
                    new MutableService();
            hydrateBasic(binder, service);
            ServiceXmlHandler h
                    = new ServiceXmlHandler(binder, xmlReader);

            // Trimming drops surrounding whitespace, which would otherwise come before the XML
            // declaration and fail the parse.
            InputSource source = new InputSource(new StringReader(descriptorXml.trim()));
            xmlReader.parse(source);

            return (S) binder.build(service.getDevice());
        } catch (ValidationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DescriptorBindingException("Could not parse service descriptor: " + ex.toString(), ex);
        }
    }
}
