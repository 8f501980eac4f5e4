package br.com.velvonor.wsclient;

import br.com.velvonor.wsclient.shared.AsyncResponseHandlerInterface;
import br.com.velvonor.wsclient.shared.InvokerInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.ws.Dispatch;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/** Responsável por receber um arquivo XML, convertê-lo em mensagem
 SOAP e invocar um serviço web. */
public class Invoker implements InvokerInterface
{
    /** Logger */
    private Logger logger = Logger.getLogger(this.getClass());

    /** Início da mensagem de log */
    private String mensagemRequest = "WebService request: \n";

    /** Início da mensagem de log */
    private String mensagemResponse = "WebService response: \n";

    /** Conexão com o WebService. */
    Dispatch<SOAPMessage> dispatch;

    /** Construtor padrão. */
    public Invoker()
    {
        super();
    }

    public Invoker(Dispatch<SOAPMessage> dispatch)
    {
        super();
        this.dispatch = dispatch;
    }

    /** Converte o XML em uma mensagem SOAP 1.1 e invoca o serviço web.
     * @param xml XML a ser enviado.
     * @return XML com a resposta da solictação.
     * @throws TransformerException
     * @throws SOAPException
     * @throws IOException
     */
    public String invokeSoapV1_1(final String xml) throws TransformerException, SOAPException, IOException {
        // isEmpty rejects both null and "", before anything is logged or converted.
        if (StringUtils.isEmpty(xml)) {
            throw new IllegalArgumentException("Não é possível invocar um web service sem o XML. (Argument \"xml\" cannot be null).");
        }

        // The request is logged before conversion, so it appears in the log even if parsing fails.
        logger.info(mensagemRequest + xml);

        // Only the message factory protocol changes here. The dispatch binding is whatever the
        // Builder chose.
        return invoke(convertXmlToSoapV1_1(xml));
    }

    /** Converte o XML em uma mensagem SOAP 1.2 e invoca o serviço web.
     * @param xml XML a ser enviado.
     * @return XML com a resposta da solictação.
     * @throws TransformerException
     * @throws SOAPException
     * @throws IOException
     */
    public String invoke(final String xml) throws TransformerException, SOAPException, IOException
    {
        if (StringUtils.isEmpty(xml)) {
            throw new IllegalArgumentException("Não é possível invocar um web service sem o XML. (Argument \"xml\" cannot be null).");
        }

        logger.info(mensagemRequest + xml);

        // This overload always builds a SOAP 1.2 envelope.
        return invoke(convertXmlToSoap(xml));
    }

    /** Método utilizado para invocar a operação no serviço
     cuja URI é utilizada para criação da conexão.
     * @param message Mensagem para envio.
     * @return A mensagem de resposta do serviço.
     * @throws TransformerException
     * @throws SOAPException
     * @throws IOException
     */
    public String invoke(final SOAPMessage message) throws TransformerException, SOAPException, IOException
    {
        if (message == null) {
            throw new IllegalArgumentException("Não é possível invocar um web service sem o SOAPMessage. (Argument \"message\" cannot be null).");
        }

        // This logs the message's toString, not its XML content.
        logger.info(mensagemRequest + message);

        // Requires dispatch to be set. The no-argument constructor leaves it null, and this call
        // then throws NullPointerException.
        SOAPMessage response = dispatch.invoke(message);

        String responseContent = convertSoapToXml(response);

        logger.info(mensagemResponse + responseContent);

        return responseContent;
    }

    /**
     * Método utilizado para invocar a operação no serviço cuja URI é utilizada para criação da conexão
     * utilizando a chamada assíncrona do serviço.
     * @param xml XML a ser enviado.
     * @param responseHandler Objeto que implementa a interface respondedora da classe com que invoca o serviço.
     * @throws IOException
     * @throws SOAPException
     */
    public void invokeAsync(final String xml, final AsyncResponseHandlerInterface responseHandler) throws IOException, SOAPException
    {
        if (StringUtils.isEmpty(xml)) {
            throw new IllegalArgumentException("Não é possível invocar um web service sem o XML. (Argument \"xml\" cannot be null).");
        }
        if (responseHandler == null) {
            throw new IllegalArgumentException("Argument \"responseHandler\" cannot be null.");
        }

        logger.info(mensagemRequest + xml);

        SOAPMessage soapMsg = convertXmlToSoap(xml);

        // The callback runs on a thread of the JAX-WS runtime. Failures after this point reach
        // responseHandler.handleError and are never thrown to the caller of invokeAsync. Only
        // conversion errors before the call are thrown.
        dispatch.invokeAsync(soapMsg, response ->
        {
            Exception runtimeException = null;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            SOAPMessage soapResponse = null;

            try
            {
                // The handler fires only once the response is complete, so get() returns the
                // result or its failure without waiting.
                soapResponse = response.get();

                soapResponse.writeTo(baos);
            }
            catch (InterruptedException e) {
                runtimeException = new InterruptedException("O processo de requisição do webservice foi interrompido.");

                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here. The new exception carries no cause.
                Thread.currentThread().interrupt();
            }
            catch (ExecutionException e) {
                runtimeException = new ExecutionException("Houve um problema ao receber a resposta da requisição do webservice.", e);
            }
            catch (IOException e) {
                runtimeException = new IOException("Houve um problema ao ler o XML de envio. Verifique a senha e o arquivo.", e);
            }
            catch (SOAPException e) {
                runtimeException = new SOAPException("Houve um problema ao converter o XML de envio em uma mensagem SOAP.", e);
            }

            // At most one exception is recorded. On any failure the handler gets handleError and
            // never handleResponse.
            if (runtimeException != null)
            {
                responseHandler.handleError(runtimeException);

                return;
            }

            // The bytes are decoded as UTF-8, the same encoding used for requests.
            String responseContent = new String(baos.toByteArray(), StandardCharsets.UTF_8);

            logger.info(mensagemResponse + responseContent);

            // Exceptions thrown by the handler are logged and stop here, so they do not propagate
            // into the JAX-WS callback thread.
            try
            {
                responseHandler.handleResponse(responseContent);
            }
            catch (Exception e)
            {
                logger.error("Erro ao processar a resposta do WebService.", e);
            }
        });
    }

    /** Converte o XML em uma mensagem SOAP
     (javax.xml.soap.SOAPMessage).
     * @param xml XML para se converter em mensagem SOAP.
     * @return A mensagem SOAP que representa o xml recebido.
     * @throws IOException
     * @throws SOAPException
     */
    private static SOAPMessage convertXmlToSoap(final String xml) throws IOException, SOAPException
    {
        return convertXmlToSoap(xml, SOAPConstants.SOAP_1_2_PROTOCOL);
    }

    /** Converte o XML em uma mensagem SOAP
     (javax.xml.soap.SOAPMessage).
     * @param xml XML para se converter em mensagem SOAP.
     * @return A mensagem SOAP que representa o xml recebido.
     * @throws IOException
     * @throws SOAPException
     */
    private static SOAPMessage convertXmlToSoapV1_1(final String xml) throws IOException, SOAPException
    {
        return convertXmlToSoap(xml, SOAPConstants.SOAP_1_1_PROTOCOL);
    }

    /** Converte o XML em uma mensagem SOAP
     (javax.xml.soap.SOAPMessage).
     * @param xml XML para se converter em mensagem SOAP.
     * @return A mensagem SOAP que representa o xml recebido.
     * @throws IOException
     * @throws SOAPException
     */
    private static SOAPMessage convertXmlToSoap(final String xml, String soapVersion) throws IOException, SOAPException
    {
        SOAPMessage soapMsg = null;

        try
        {
            // The text is encoded as UTF-8 and parsed as it is. It must already be a complete SOAP
            // envelope of the requested version, because nothing is wrapped around it.
            soapMsg = MessageFactory.newInstance(soapVersion).createMessage(null, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

            // The message is committed here so its headers and content are fixed before it is
            // sent.
            soapMsg.saveChanges();

            return soapMsg;
        }
        catch (IOException e) {
            // The original exception is kept as the cause.
            throw new IOException("Houve um problema ao ler o XML de envio. Verifique a senha e o arquivo.", e);
        }
        catch (SOAPException e) {
            throw new SOAPException("Houve um problema ao converter o XML de envio em uma mensagem SOAP.", e);
        }
    }

    /** Converte a mensagem SOAP (javax.xml.soap.SOAPMessage)
     para o XML que a compõe.
     * @param message Classe que representa a mensagem SOAP a ser convertida.
     * @return XML que representa a mensagem SOAP recebida.
     * @throws SOAPException
     * @throws IOException
     */
    private static String convertSoapToXml(final SOAPMessage message) throws SOAPException, IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            message.writeTo(baos);
        }
        catch (IOException e) {
            throw new IOException("Houve um problema ao ler a mensagem SOAP. Verifique a senha e o arquivo.", e);
        }
        catch (SOAPException e) {
            throw new SOAPException("Houve um problema ao converter a mensagem SOAP em um XML.", e);
        }

        // The bytes are decoded as UTF-8.
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }
}
