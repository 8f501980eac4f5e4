/*
 * Sends request XML to the configured endpoint and returns the response XML; invoke wraps it as
 * SOAP 1.2, invokeSoapV1_1 as SOAP 1.1, and invokeAsync reports through a handler instead.
 */
package br.com.velvonor.wsclient.shared;

import java.io.IOException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

public interface InvokerInterface
{
    public String invokeSoapV1_1(final String xml) throws TransformerException, SOAPException, IOException;
    public String invoke(final String xml) throws TransformerException, SOAPException, IOException;
    public String invoke(final SOAPMessage message) throws TransformerException, SOAPException, IOException;
    public void invokeAsync(final String xml, final AsyncResponseHandlerInterface responseHandler) throws IOException, SOAPException;
}
