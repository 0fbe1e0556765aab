// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.binding.xml;

/** A descriptor that could not be read. */
public class DescriptorBindingException extends Exception {

    public DescriptorBindingException(String message) {
        super(message);
    }

    public DescriptorBindingException(String message, Throwable cause) {
        super(message, cause);
    }
}
