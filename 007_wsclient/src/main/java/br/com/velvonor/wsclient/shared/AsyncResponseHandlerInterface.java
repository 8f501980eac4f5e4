/*
 * Callback for invokeAsync that receives either the response XML or the failure.
 */
package br.com.velvonor.wsclient.shared;

public interface AsyncResponseHandlerInterface
{
    public void handleResponse(String xml);
    public void handleError(Exception exception);
}
