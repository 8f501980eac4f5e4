package br.com.velvonor.emissordoc.aplicacao.interfaces.conexao;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AssinarXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.RetornoXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IManifestacaoDestinatario;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Contract for an NF-e client against the SEFAZ web services. It mirrors the NFC-e contract but
 * adds a correction letter and recipient manifestation, and it has no batch send and no offline
 * contingency send. Every network call declares the same checked exceptions, so callers must
 * handle certificate, signing, URL lookup, envelope, invocation and response-parsing failures on
 * each of them. QrCodeException is declared only where the nota XML is built: enviarNotaFiscal,
 * consultaStatusLoteNf, construirtXmlComProcNFe and gerarXml. The situation query, cancellation,
 * voiding, availability, correction and manifestation calls do not declare it, so any QR code work
 * added to those paths must be handled inside the implementation or the signature must change for
 * every caller. ConstrutorAplicativoNFe extends this interface, so any method added here must also
 * be implemented by every builder, not just by the built client.
 */
public interface AplicativoExecutavelNFe {

    /**
     * Envia uma nota para autorização no SEFAZ via Webservice e aguarda o retorno.
     * <p/>obs: A nota deve ser preenchida com os dados do configurador da NFe.</p>
     * <br/>
     * @param notaFiscal - Nota a ser autorizada
     * @return Retorno após a autorização
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                         Se nao conseguir ler o xml
     * @throws GeneralSecurityException            Se não conseguir assinar o xml
     * @throws URLWebServiceException              Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException                 Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException           Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException                 Se ocorrer um erro ao processar o retorno do webservice
     * @throws QrCodeException
     */
    public IRetornoLoteNota enviarNotaFiscal(INotaFiscal notaFiscal) throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException,
            QrCodeException;

    /**
     * Consulta um lote já enviado na sefaz e verifica seu status.
     * <p/>obs: A nota deve ser preenchida com os dados do configurador da NFe.</p>
     * <br/>
     * @param notaFiscal - Nota a qual o lote está associado.
     * @return Retorno com o status da nota;
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                         Se nao conseguir ler o xml
     * @throws GeneralSecurityException            Se não conseguir assinar o xml
     * @throws URLWebServiceException              Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException                 Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException           Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException                 Se ocorrer um erro ao processar o retorno do webservice
     * @throws QrCodeException
     */
    public IRetornoNota consultaStatusLoteNf(INotaFiscal notaFiscal) throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException,
            QrCodeException;


    /**
     * Consulta a situação da nota na sefaz.
     *
     * @param notaFiscal - Nota a ser consultado
     * @return Retorno após a consulta
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                         Se nao conseguir ler o xml
     * @throws GeneralSecurityException            Se não conseguir assinar o xml
     * @throws URLWebServiceException              Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException                 Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException           Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException                 Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoSituacaoNota consultarSituacaoNota(INotaFiscal notaFiscal)
            throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException;

    /**
     * Cancela uma nota na sefaz.
     *
     * @param notaFiscal   - Nota a ser cancelada.
     * @param motivo       - Motivo do cancelamento.
     * @param protocolo    - Número do protocolo de autorização da nota.
     * @return Retorno após o cancelamento.
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                         Se nao conseguir ler o xml
     * @throws GeneralSecurityException            Se não conseguir assinar o xml
     * @throws URLWebServiceException              Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException                 Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException           Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException                 Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoCancelamentoNota cancelarNotaFiscal(INotaFiscal notaFiscal, String motivo,String protocolo)
            throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException;

    /**
     * Realiza a inutilizaçãoda nota.
     * @param inutilizacao - Numeros a serem inutilizados.
     * @return Retorno após a inutilização.
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                         Se nao conseguir ler o xml
     * @throws GeneralSecurityException            Se não conseguir assinar o xml
     * @throws URLWebServiceException              Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException                 Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException           Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException                 Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoInutilizacao inutilizarDocumentoFiscal(IInutilizacaoDocumentoFiscal inutilizacao) throws NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException;

    /**
     * Consulta a disponibilidade da sefaz.
     * @param ambienteEnum - Ambiente a ser consultado.
     * @return Retorno após a consulta.
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                         Se nao conseguir ler o xml
     * @throws GeneralSecurityException            Se não conseguir assinar o xml
     * @throws URLWebServiceException              Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException                 Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException           Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException                 Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoDisponibilidadeWebservice consultarDisponibilidadeWebservice(AmbienteEnum ambienteEnum)
            throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException;

    /**
     * Envia uma carta de correção da nota para a sefaz.
     *
     * @param notaFiscal                    - Nota a ser corrigida;
     * @param descricao                     - Descrição contendo o texto da carta de correção
     * @param sequencia                     - Sequencia do evento de correcao.
     * @return Retorno do evento;
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                         Se nao conseguir ler o xml
     * @throws GeneralSecurityException            Se não conseguir assinar o xml
     * @throws URLWebServiceException              Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException                 Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException           Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException                 Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoEvento enviarCartaCorrecaoNotaFiscal(INotaFiscal notaFiscal, String descricao, String sequencia)
            throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException;

    /**
     * Constroi o xml comprocNFe para impressão do danfe
     * @param notaFiscal - Nota a ser lida.
     * @return - Xml do comprovante para a impressão.
     * @throws NoCertificateException              Se nenhum certificado for passado.
     * @throws AssinarXMLException                 Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException        Se o certificado não for de um dos padrões [A1,A3]
     * @throws QrCodeException
     */
    public String construirtXmlComProcNFe(INotaFiscal notaFiscal) throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            QrCodeException;

    /**
     * Sends the recipient manifestation event and returns the event response, the same return type
     * as the correction letter. It declares the full network exception set but not
     * QrCodeException, so no nota XML with a QR code is expected to be built on this path. Any
     * certificate, signing or transport failure reaches the caller as one of the declared checked
     * exceptions.
     */
    public IRetornoEvento emitirManifestacaoDestinatario(IManifestacaoDestinatario manifestacao) throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException;

    /**
     * Returns the nota XML as a String. It declares the full network exception set plus
     * QrCodeException, unlike construirtXmlComProcNFe, which declares only the certificate,
     * signing and QR exceptions. Callers must therefore be ready for URL lookup, envelope, web
     * service and response-parsing failures here, even though the result is only XML text.
     */
    public String gerarXml(INotaFiscal notaFiscal) throws
            NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            IOException,
            GeneralSecurityException,
            URLWebServiceException,
            EnvelopXmlException,
            InvokeWebserviceException,
            RetornoXMLException,
            QrCodeException;
}
