package app.service.parser;

import java.io.StringReader;

import k.c.a.g.a.f_2;
import k.c.a.g.b.d_2;
import k.c.a.g.b.j_2;
import k.c.a.i.k_2;
import k.c.a.i.p.n_2;

import org.xml.sax.InputSource;

public class ServiceDescriptorParser extends j_2 {
    @Override
    public <S extends n_2>
    S a(S service, String descriptorXml) throws d_2, k_2 {
        // An empty descriptor is rejected before any parsing starts.
        if (descriptorXml.length() == 0)
            throw new d_2("Null or empty descriptor");

        try {
            k.d.c.b_2 xmlReader = new ServiceXmlHandler();

 f_2 binder =
                    new f_2();
            f(binder, service);
            g_2 h
                    = new g_2(binder, xmlReader);

            // Leading whitespace is trimmed because XML parsers reject anything before the XML
            // declaration.
            InputSource source = new InputSource(new StringReader(descriptorXml.trim()));
            try {
                xmlReader.a.parse(source);
            } catch (Exception ex) {
                throw new k.d.c.a(ex);
            }

            return (S) binder.a(service.e_4);
        } catch (k_2 ex) {
            throw ex;
        } catch (Exception ex) {
            throw new d_2("Could not parse service descriptor: " + ex.toString(), ex);
        }
    }
}
