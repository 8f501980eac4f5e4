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
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.ILoteNfce;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public interface AplicativoExecutavelNFCe {

    /**
     * Envia uma nota para autorização no SEFAZ via Webservice e aguarda o retorno.
     * <p/>obs: A nota deve ser preenchida com os dados do onfigurador da NFe.</p>
     * <br/>
     *
     * @param notaFiscalConsumidor - Nota a ser autorizada
     * @return Retorno após a autorização
     * @throws NoCertificateException          Se nenhum certificado for passado.
     * @throws AssinarXMLException             Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException    Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                     Se nao conseguir ler o xml
     * @throws GeneralSecurityException        Se não conseguir assinar o xml
     * @throws URLWebServiceException          Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException             Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException       Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException             Se ocorrer um erro ao processar o retorno do webservice
     * @throws QrCodeException
     */
    public IRetornoLoteNFC enviarNotaFiscalConsumidor(INotaFiscalConsumidor notaFiscalConsumidor) throws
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
     * Envia uma nota para autorização no SEFAZ via Webservice e aguarda o retorno.
     * <p/>obs: A nota deve ser preenchida com os dados do configurador da NFe.</p>
     * <br/>
     *
     * @param lote - Lote a ser autorizado;
     * @return Retorno após a autorização
     * @throws NoCertificateException          Se nenhum certificado for passado.
     * @throws AssinarXMLException             Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException    Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                     Se nao conseguir ler o xml
     * @throws GeneralSecurityException        Se não conseguir assinar o xml
     * @throws URLWebServiceException          Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException             Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException       Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException             Se ocorrer um erro ao processar o retorno do webservice
     * @throws QrCodeException
     */
    public List<IRetornoLoteNFC> enviarLoteNotasFiscaisConsumidor(ILoteNfce lote) throws NoCertificateException,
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
     * Envia uma nota para autorização no SEFAZ via Webservice e aguarda o retorno.
     * <p/>obs: A nota deve ser preenchida com os dados do configurador da NFe.</p>
     * <br/>
     *
     * @param notaFiscalConsumidor - Nota a ser autorizada
     * @return Retorno após a autorização
     * @throws NoCertificateException          Se nenhum certificado for passado.
     * @throws AssinarXMLException             Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException    Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                     Se nao conseguir ler o xml
     * @throws GeneralSecurityException        Se não conseguir assinar o xml
     * @throws URLWebServiceException          Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException             Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException       Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException             Se ocorrer um erro ao processar o retorno do webservice
     * @throws QrCodeException
     */
    public IRetornoLoteNFC enviarNotaFiscalConsumidorContingeciaOffline(INotaFiscalConsumidor notaFiscalConsumidor) throws NoCertificateException,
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
     * @param notaFiscalConsumidor - Nota a qual o lote está associado.
     * @return Retorno com o status da nota;
     * @throws NoCertificateException       Se nenhum certificado for passado.
     * @throws AssinarXMLException          Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                  Se nao conseguir ler o xml
     * @throws GeneralSecurityException     Se não conseguir assinar o xml
     * @throws URLWebServiceException       Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException          Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException    Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException          Se ocorrer um erro ao processar o retorno do webservice
     * @throws QrCodeException
     */
    public IRetornoNota consultaStatusLoteNfc(INotaFiscalConsumidor notaFiscalConsumidor) throws NoCertificateException,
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
     * @param notaFiscalConsumidor - Nota a ser consultado
     * @return Retorno após a consulta
     * @throws NoCertificateException       Se nenhum certificado for passado.
     * @throws AssinarXMLException          Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                  Se nao conseguir ler o xml
     * @throws GeneralSecurityException     Se não conseguir assinar o xml
     * @throws URLWebServiceException       Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException          Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException    Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException          Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoSituacaoNota consultarSituacaoNota(INotaFiscalConsumidor notaFiscalConsumidor)
            throws NoCertificateException,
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
     * @param notaFiscalConsumidor - Nota a ser cancelada.
     * @param motivo               - Motivo do cancelamento.
     * @param protocolo            - Número do protocolo de autorização da nota.
     * @return Retorno após o cancelamento.
     * @throws NoCertificateException       Se nenhum certificado for passado.
     * @throws AssinarXMLException          Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                  Se nao conseguir ler o xml
     * @throws GeneralSecurityException     Se não conseguir assinar o xml
     * @throws URLWebServiceException       Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException          Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException    Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException          Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoCancelamentoNota cancelarNotaFiscalConsumidor(INotaFiscalConsumidor notaFiscalConsumidor, String motivo, String protocolo)
            throws NoCertificateException,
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
     *
     * @param inutilizacao - Numeros a serem inutilizados.
     * @return Retorno após a inutilização.
     * @throws NoCertificateException       Se nenhum certificado for passado.
     * @throws AssinarXMLException          Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                  Se nao conseguir ler o xml
     * @throws GeneralSecurityException     Se não conseguir assinar o xml
     * @throws URLWebServiceException       Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException          Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException    Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException          Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoInutilizacao inutilizarDocumentoFiscal(IInutilizacaoDocumentoFiscal inutilizacao) throws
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
     * Consulta a disponibilidade da sefaz.
     *
     * @param ambienteEnum - Ambiente a ser consultado.
     * @return Retorno após a consulta.
     * @throws NoCertificateException       Se nenhum certificado for passado.
     * @throws AssinarXMLException          Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException Se o certificado não for de um dos padrões [A1,A3]
     * @throws IOException                  Se nao conseguir ler o xml
     * @throws GeneralSecurityException     Se não conseguir assinar o xml
     * @throws URLWebServiceException       Se houver erro na obtenção do link ao NFeStatusServico
     * @throws EnvelopXmlException          Se ocorrer um erro no Envelopamento do XML
     * @throws InvokeWebserviceException    Se ocorrer um erro ao envia a nota para o servidor.
     * @throws RetornoXMLException          Se ocorrer um erro ao processar o retorno do webservice
     */
    public IRetornoDisponibilidadeWebservice consultarDisponibilidadeWebservice(AmbienteEnum ambienteEnum)
            throws NoCertificateException,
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
     *
     * @param notaFiscalConsumidor - Nota a ser lida.
     * @return - Xml do comprovante para a impressão.
     * @throws NoCertificateException       Se nenhum certificado for passado.
     * @throws AssinarXMLException          Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException Se o certificado não for de um dos padrões [A1,A3]
     * @throws QrCodeException
     */
    public String construirtXmlComProcNFe(INotaFiscalConsumidor notaFiscalConsumidor) throws NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            QrCodeException;

    /**
     * Constroi o conteudo do XML da nota com QRCODE e assinatura.
     *
     * @param notaFiscalConsumidor - Nota a ser lida.
     * @return - Objeto com xml para envio e Xml sem a assinatura.
     * @throws NoCertificateException       Se nenhum certificado for passado.
     * @throws AssinarXMLException          Se houver erro na leitura do xml para gerar a assinatura
     * @throws CertificadoInvalidoException Se o certificado não for de um dos padrões [A1,A3]
     * @throws QrCodeException
     */
    public IRetornoLoteNFC construirtConteudoXml(INotaFiscalConsumidor notaFiscalConsumidor) throws NoCertificateException,
            AssinarXMLException,
            CertificadoInvalidoException,
            QrCodeException;
}
