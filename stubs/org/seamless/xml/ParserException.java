// Stand-in for the UPnP control-point library's XML helper (seamless-xml), which no package registry here serves.
package org.seamless.xml;

public class ParserException extends Exception {

    public ParserException(Throwable cause) {
        super(cause);
    }
}
