/*
 * Connects the consumer-invoice issuer to the state tax web services. It covers sending a single
 * note or a batch, signing notes for offline contingency, polling authorization, querying a note's
 * situation, cancelling, voiding number ranges and checking whether the service is up.
 * setConfiguracoes stores the settings first, and construirAplicativo then creates the JAXB
 * builder and the signer from them; every later call depends on those inherited fields. Each
 * online operation follows the same path: the builder produces a JAXB request, the signer signs it
 * where needed, and an NFCeService from the NFCeWebServiceManager singleton wraps it in SOAP,
 * invokes it and unmarshals the reply. The reply's status codes are then copied into domain result
 * objects.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.DocumentoFiscalEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.VersaoXMLEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AssinarXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.RetornoXMLException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.ILoteNfce;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.TretEvento;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao.TEnvEvento;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TProtNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetConsReciNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetConsSitNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetConsStatServ;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetEnvEvento;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetEnviNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetInutNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.autorizacao.NfeAutorizacaoLoteResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEnviNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TInutNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.recepcaoevento.NfeRecepcaoEventoResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retautorizacao.NfeRetAutorizacaoResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsulta.NfeConsultaNF2Result;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsultastatus.NfeStatusServicoNF2Result;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retinutilizacao.NfeInutilizacaoNF2Result;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoCancelamentoNota;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoDisponibilidadeWebservice;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoLoteNFC;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoLoteNota;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoNota;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoSituacaoNota;
import br.com.velvonor.emissordoc.infraestrutura.assinadores.AssinadorNfce;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.construtores.ConstrutorJaxbNFCe;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * The class is both the builder and the executable application. construirAplicativo returns this,
 * so the object callers receive is the same instance whose inherited builder, signer and
 * configuration fields were just filled.
 */
public class NFCeConexaoAplicativoEmissor
        extends AbstractConstruirConexaoAplicativoEmissor
        implements ConstrutorAplicativoNFCe {

    /**
     * One logger per instance. Signed XML is logged at debug level and raw service replies at info
     * level, so these levels decide whether full invoice XML appears in the logs.
     */
    private Logger log = Logger.getLogger(NFCeConexaoAplicativoEmissor.class);

    /**
     * The first call creates the configuration object. Later calls overwrite its fields on the
     * same object instead of replacing it, so anything already holding that reference sees the new
     * values. Nothing else is built here, so construirAplicativo has to run after the first call,
     * because it hands this object to the web service manager and the JAXB builder.
     */
    @Override
    public void setConfiguracoes(AmbienteEnum ambiente, ICertificadoDigitalDocumentoFiscal certificadoDigital,
                                 RegimeTributarioEnum regimeEmpresa, TipoEmissaoEnum tipoEmissao, String versaoSistema,
                                 IEstadoDocumentoFiscal estado, Boolean preferenciaNaoEnviarIpiProduto,
                                 String pathCacerts) {
        if(configuracoesAplicativo == null) {
            configuracoesAplicativo = new WebServiceManager.EmissorDocumentoConfiguracoes(ambiente, certificadoDigital,
                    regimeEmpresa, tipoEmissao, versaoSistema, estado, preferenciaNaoEnviarIpiProduto, pathCacerts);
        } else {
            // Every argument is passed on, and none is skipped because it is null.
            configuracoesAplicativo.setAmbiente(ambiente);
            configuracoesAplicativo.setCertificadoDigital(certificadoDigital);
            configuracoesAplicativo.setRegimeEmpresa(regimeEmpresa);
            configuracoesAplicativo.setTipoEmissao(tipoEmissao);
            configuracoesAplicativo.setVersaoSistema(versaoSistema);
            configuracoesAplicativo.setEstado(estado);
            configuracoesAplicativo.setPreferenciaNaoEnviarIpiProduto(preferenciaNaoEnviarIpiProduto);
            configuracoesAplicativo.setPathCacerts(pathCacerts);
        }
    }

    /**
     * Recebe o aplicativo para a emissão de notas fiscais.
     *
     * @throws IOException
     * @throws GeneralSecurityException
     */
    @Override
    public AplicativoExecutavelNFCe construirAplicativo()
            throws IOException, GeneralSecurityException {
        // Records the document kind on the inherited field. It is set on every build call, not
        // only the first.
        this.documentoFiscal = DocumentoFiscalEmissaoEnum.NOTA_FISCAL_CONSUMIDOR;

        // The manager is created once and reused across repeated construirAplicativo calls; only
        // its configuration is refreshed each time.
        if(serviceManager == null) {
            serviceManager = new NFCeWebServiceManager();
        }

        this.serviceManager.setConfiguracoes(this.configuracoesAplicativo);

        // The builder and signer are recreated on every call, so calling construirAplicativo again
        // after setConfiguracoes makes them use the current settings. All send and build methods
        // below use construtor and assinador, so this method must run before them.
        this.construtor = new ConstrutorJaxbNFCe(this.configuracoesAplicativo);
        this.assinador = new AssinadorNfce();

        return this;
    }

    /**
     * Envia uma única nota fiscal de consumidor para a Receita.
     *
     * @param notaFiscalConsumidor Nota fiscal que será enviada para a Receita.
     * @return O resultado do retorno da nota fiscal de consumidor.
     */
    @Override
    public IRetornoLoteNFC enviarNotaFiscalConsumidor(INotaFiscalConsumidor notaFiscalConsumidor)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException,
            GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException, QrCodeException {
        //Montar cliente WS

        NFCeService<NfeAutorizacaoLoteResult> servicoEmissao = NFCeWebServiceManager.getInstance()
                .criarServico(NFCeWebServiceManager.NFCeServicos.AUTORIZACAO, NfeAutorizacaoLoteResult.class);

        // Builds the send request for one note, signs it with the configured certificate and
        // state, and posts it to the authorization service. The returned lot result carries the
        // signed XML, QR code URL, digest and key of the note. Its nested RetornoNota holds the
        // protocol only when the reply already includes one for this note.
        ICertificadoDigitalDocumentoFiscal certificado = this.getConfiguracoes().getCertificadoDigital();

        // The cast relies on the builder returning a TEnviNFe. The signed object is kept because
        // its NFe list, signature and QR code are read again after the service replies.
        TEnviNFe enviNFe = (TEnviNFe) this.assinador.assinarEnvioDocumento(
                this.construtor.getEnviarDocumentoFiscal(notaFiscalConsumidor),
                certificado,
                this.getConfiguracoes().getUf());
        String xmlAssinado = enviNFe.getConteudoXml();

        log.debug("XML assinado: " + xmlAssinado);

        //Enviar XML para o WS
        SOAPMessage message = servicoEmissao.enveloparXml(xmlAssinado);

        // invoke returns the raw response text, and getRetorno then unmarshals it into the
        // authorization result wrapper.
        String xmlRetornado = servicoEmissao.invoke(message);

        log.info(xmlRetornado);

        JAXBElement<NfeAutorizacaoLoteResult> ret = servicoEmissao.getRetorno(xmlRetornado);

        TRetEnviNFe retornoRecepcao = ret.getValue().getRetEnviNFe();

        // Two lot statuses are accepted here, received or already processed, so a reply that
        // already carries the processed result passes. Any other status is logged and raised as
        // RetornoXMLException. The batch method accepts only the first status.
        if (!CodigoRetornoHelper.isLoteRecebido(retornoRecepcao.getCStat())
                && !CodigoRetornoHelper.isLoteProcessado(retornoRecepcao.getCStat())) {
            log.error("Falha no recebimento do lote: [" + retornoRecepcao.getCStat()
                    + " - " + retornoRecepcao.getXMotivo() + "]");

            // On schema failures the reason text is searched for two known fragments and turned
            // into user-facing messages. The first fragment names the IE element; the second is
            // the start of a consultation URL, which the message ties to the CSC settings. If
            // neither fragment matches, the generic exception below is thrown with the raw code
            // and reason.
            if(CodigoRetornoHelper.isFalhaSchemaXml(retornoRecepcao.getCStat())) {
                if(retornoRecepcao.getXMotivo().contains("One of '{\"http://www.portalfiscal.inf.br/nfe\":IE}' is expected")) {
                    throw new RetornoXMLException("Inscrição Estadual ou Indicação de Contribuinte ICMS " +
                            "não conferem com o exigido pela SEFAZ. Verifique o cadastro do destinatário.");
                } else if(retornoRecepcao.getXMotivo().contains("Value 'http://www.dfeportal.fazenda.pr.gov.br/dfe-portal/rest/servico/consultaNFCe")) {
                    //Problema ao montar QR Code
                    throw new RetornoXMLException("Problema ao montar link de consulta da nota. Verifique o" +
                            " CSC e ID CSC do Certificado Digital");
                }
            }

            // This generic failure is the end of every rejected path that was not translated
            // above.
            throw new RetornoXMLException("Falha no recebimento do lote: " + retornoRecepcao.getCStat()
                    + " - " + retornoRecepcao.getXMotivo());
        }

        // The lot-level code and message are copied first. The reception time is optional in the
        // reply and is converted through its GregorianCalendar only when present.
        RetornoLoteNFC retornoLote = new RetornoLoteNFC();
        retornoLote.setCodigoRetorno(retornoRecepcao.getCStat());
        retornoLote.setMensagemRetorno(retornoRecepcao.getXMotivo());

        if(retornoRecepcao.getDhRecbto() != null) {
            retornoLote.setDataRecebimento(retornoRecepcao.getDhRecbto().toGregorianCalendar().getTime());
        }

        // Matches the signed note to the input by dropping the first three characters of the
        // infNFe Id and comparing the rest with getNumeroChaveAcesso; for example, an Id of
        // "XYZ123" yields "123". If no note matches, the digest, QR code, XML and key stay unset.
        // If several match, the last one wins.
        for (TNFe nfe : enviNFe.getNFe()) {
            if (nfe.getInfNFe().getId().substring(3).equals(notaFiscalConsumidor.getNumeroChaveAcesso())) {
                // The digest is raw bytes. Base64 output is plain ASCII, so decoding it as
                // ISO-8859-1 gives the usual Base64 text without loss.
                if (nfe.getSignature().getSignedInfo().getReference().getDigestValue() != null) {
                    byte[] base64 = Base64.encodeBase64(nfe.getSignature().getSignedInfo()
                            .getReference().getDigestValue());
                    String digestValue = new String(base64, StandardCharsets.ISO_8859_1);
                    retornoLote.setDigestValue(digestValue);
                }
                // The QR code URL and XML are read from the signed object, not from the service
                // reply.
                retornoLote.setUrlQRCode(nfe.getInfNFeSupl().getQrCode());
                retornoLote.setConteudoXml(nfe.getConteudoXml());
                retornoLote.setChaveAcesso(nfe.getInfNFe().getId().substring(3));
            }
        }

        // RetornoNota stays empty unless the reply includes a protocol for this note. It is
        // attached to the lot result either way, so callers must check its code rather than
        // whether it exists.
        RetornoNota retornoNFC = new RetornoNota();

        TProtNFe protNFe = retornoRecepcao.getProtNFe();

        // The protocol key is compared with getChaveAcesso, a different getter from the
        // getNumeroChaveAcesso used to match the signed note above.
        if(protNFe != null && protNFe.getInfProt().getChNFe().equals(notaFiscalConsumidor.getChaveAcesso())) {
            retornoNFC.setCodigoRetorno(protNFe.getInfProt().getCStat());
            retornoNFC.setMensagemRetorno(protNFe.getInfProt().getXMotivo());

            // When cMsg equals "200" and xMsg is not empty, xMsg is stored with every "| "
            // separator turned into the platform line separator; for example, "01| 02| 03" becomes
            // three lines. The same rule appears in consultaStatusLoteNfc and
            // consultarSituacaoNota.
            if(protNFe.getInfProt().getCMsg() != null && protNFe.getInfProt().getCMsg().equals("200") &&
                    StringUtils.isNotEmpty(protNFe.getInfProt().getXMsg())) {
                retornoNFC.setDezenasNotaMSPremiada(protNFe.getInfProt().getXMsg().replace("| ", System.lineSeparator()));
            }

            // The date, protocol number and protocol XML are filled only for an authorized status.
            // The XML conversion is best effort: a failure is logged, leaves that field unset and
            // does not fail the send.
            if(CodigoRetornoHelper.isAutorizado(protNFe.getInfProt().getCStat())) {
                retornoNFC.setDataRecebimento(protNFe.getInfProt().getDhRecbto().toGregorianCalendar().getTime());
                retornoNFC.setNumeroProtocolo(protNFe.getInfProt().getNProt());
                try {
                    retornoNFC.setXmlProtocoloAutorizacao(ConstrutorJaxbHelper.getTProtNFeXml(protNFe));
                } catch (Exception e) { log.error("Erro ao buscar o protocolo da NF-e", e); }
            }
        }

        retornoLote.setRetornoNota(retornoNFC);

        return retornoLote;
    }

    /**
     * Este método envia um lote de notas fiscais de consumidor para a Receita.
     *
     * @param loteNfce Lote de nota fiscais de consumidor que serão enviadas para a Receita.
     * @return Resultado do lote de nota fiscal de consumidor.
     * @throws NoCertificateException
     * @throws AssinarXMLException
     * @throws CertificadoInvalidoException
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws URLWebServiceException
     * @throws EnvelopXmlException
     * @throws InvokeWebserviceException
     * @throws RetornoXMLException
     */
    @Override
    public List<IRetornoLoteNFC> enviarLoteNotasFiscaisConsumidor(ILoteNfce loteNfce)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException,
            GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException, QrCodeException {
        //Montar cliente WS

        NFCeService<NfeAutorizacaoLoteResult> servicoEmissao = NFCeWebServiceManager.getInstance()
                .criarServico(NFCeWebServiceManager.NFCeServicos.AUTORIZACAO, NfeAutorizacaoLoteResult.class);

        // Signs and sends every note of the lot in one request. It returns one entry per input
        // note carrying only lot-level data and that note's signed artefacts, with no per-note
        // protocol, so authorization has to be fetched afterwards with consultaStatusLoteNfc.
        ICertificadoDigitalDocumentoFiscal certificado = this.getConfiguracoes().getCertificadoDigital();

        TEnviNFe enviNFe = (TEnviNFe) this.assinador.assinarEnvioDocumento(
                this.construtor.getEnviarLoteDocumentosFiscais(loteNfce),
                certificado,
                this.getConfiguracoes().getUf());
        String xmlAssinado = enviNFe.getConteudoXml();

        log.debug("XML assinado: " + xmlAssinado);

        //Enviar XML para o WS
        SOAPMessage message = servicoEmissao.enveloparXml(xmlAssinado);

        String xmlRetornado = servicoEmissao.invoke(message);

        log.info(xmlRetornado);

        JAXBElement<NfeAutorizacaoLoteResult> ret = servicoEmissao.getRetorno(xmlRetornado);

        TRetEnviNFe retornoRecepcao = ret.getValue().getRetEnviNFe();

        // Only the received status is accepted here; a reply with a processed lot status is thrown
        // as a failure. The schema-message translation is the same as in the single send.
        if (!CodigoRetornoHelper.isLoteRecebido(retornoRecepcao.getCStat())) {
            log.error("Falha no recebimento do lote: [" + retornoRecepcao.getCStat()
                    + " - " + retornoRecepcao.getXMotivo() + "]");

            if(CodigoRetornoHelper.isFalhaSchemaXml(retornoRecepcao.getCStat())) {
                if(retornoRecepcao.getXMotivo().contains("One of '{\"http://www.portalfiscal.inf.br/nfe\":IE}' is expected")) {
                    throw new RetornoXMLException("Inscrição Estadual ou Indicação de Contribuinte ICMS " +
                            "não conferem com o exigido pela SEFAZ. Verifique o cadastro do destinatário.");
                } else if(retornoRecepcao.getXMotivo().contains("Value 'http://www.dfeportal.fazenda.pr.gov.br/dfe-portal/rest/servico/consultaNFCe")) {
                    //Problema ao montar QR Code
                    throw new RetornoXMLException("Problema ao montar link de consulta da nota. Verifique o" +
                            " CSC e ID CSC do Certificado Digital");
                }
            }

            throw new RetornoXMLException("Falha no recebimento do lote: " + retornoRecepcao.getCStat()
                    + " - " + retornoRecepcao.getXMotivo());
        }


        // The list follows the order of loteNfce.getNotasFiscaisConsumidor. An empty lot gives an
        // empty list, but only after the request has already been sent.
        List<IRetornoLoteNFC> retornosLote = Lists.newArrayList();

        for(INotaFiscalConsumidor nota : loteNfce.getNotasFiscaisConsumidor()) {
            RetornoLoteNFC retornoLote = new RetornoLoteNFC();
            retornoLote.setCodigoRetorno(retornoRecepcao.getCStat());
            retornoLote.setMensagemRetorno(retornoRecepcao.getXMotivo());
            // The receipt number comes from infRec and is copied into every entry; the single send
            // never sets it.
            retornoLote.setNumeroRecibo(retornoRecepcao.getInfRec().getNRec());

            if(retornoRecepcao.getDhRecbto() != null) {
                retornoLote.setDataRecebimento(retornoRecepcao.getDhRecbto().toGregorianCalendar().getTime());
            }

            // Each note scans the whole signed list, so the work grows with the square of the lot
            // size; for example, 50 notes mean 2,500 Id comparisons. An entry is still added when
            // nothing matches, holding only the lot-level fields.
            for (TNFe nfe : enviNFe.getNFe()) {
                if (nfe.getInfNFe().getId().substring(3).equals(nota.getNumeroChaveAcesso())) {
                    if (nfe.getSignature().getSignedInfo().getReference().getDigestValue() != null) {
                        byte[] base64 = Base64.encodeBase64(nfe.getSignature().getSignedInfo()
                                .getReference().getDigestValue());
                        String digestValue = new String(base64, StandardCharsets.ISO_8859_1);
                        retornoLote.setDigestValue(digestValue);
                    }
                    retornoLote.setUrlQRCode(nfe.getInfNFeSupl().getQrCode());
                    retornoLote.setConteudoXml(nfe.getConteudoXml());
                    retornoLote.setChaveAcesso(nfe.getInfNFe().getId().substring(3));
                }
            }

            retornosLote.add(retornoLote);
        }

        return retornosLote;
    }

    /**
     * Assina uma nota fiscal de consumidor para emissão em contingência offline, sem enviá-la para a Receita.
     *
     * @param notaFiscalConsumidor Nota fiscal emitida em contingência.
     * @return Os dados da nota fiscal de consumidor assinada.
     */
    @Override
    public IRetornoLoteNFC enviarNotaFiscalConsumidorContingeciaOffline(INotaFiscalConsumidor notaFiscalConsumidor)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException,
            GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException, QrCodeException {
        // Performs only the local part of the single send, build and sign, with no web service
        // call. The result has no status code or message. The digest, QR code URL, signed XML and
        // key come from the same matching loop as the online send.
        ICertificadoDigitalDocumentoFiscal certificado = this.getConfiguracoes().getCertificadoDigital();

        TEnviNFe enviNFe = (TEnviNFe) this.assinador.assinarEnvioDocumento(
                this.construtor.getEnviarDocumentoFiscal(notaFiscalConsumidor),
                certificado,
                this.getConfiguracoes().getUf());
        String xmlAssinado = enviNFe.getConteudoXml();

        log.debug("XML assinado: " + xmlAssinado);

        RetornoLoteNFC retornoLote = new RetornoLoteNFC();

        // If no signed note matches the key, an empty RetornoLoteNFC is returned.
        for (TNFe nfe : enviNFe.getNFe()) {
            if (nfe.getInfNFe().getId().substring(3).equals(notaFiscalConsumidor.getNumeroChaveAcesso())) {
                if (nfe.getSignature().getSignedInfo().getReference().getDigestValue() != null) {
                    byte[] base64 = Base64.encodeBase64(nfe.getSignature().getSignedInfo()
                            .getReference().getDigestValue());
                    String digestValue = new String(base64, StandardCharsets.ISO_8859_1);
                    retornoLote.setDigestValue(digestValue);
                }
                retornoLote.setUrlQRCode(nfe.getInfNFeSupl().getQrCode());
                retornoLote.setConteudoXml(nfe.getConteudoXml());
                retornoLote.setChaveAcesso(nfe.getInfNFe().getId().substring(3));
            }
        }

        return retornoLote;
    }

    /**
     * Este método consulta o status da NFC-e na Receita.
     *
     * @throws NoCertificateException
     * @throws AssinarXMLException
     * @throws CertificadoInvalidoException
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws URLWebServiceException
     * @throws EnvelopXmlException
     * @throws InvokeWebserviceException
     * @throws RetornoXMLException
     */
    @Override
    public IRetornoNota consultaStatusLoteNfc(INotaFiscalConsumidor notaFiscalConsumidor)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException,
            IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException, QrCodeException {
        // Polls the authorization-return service for the note's lot and extracts the protocol for
        // this note. JAXB and interruption errors from the whole block are wrapped in
        // RetornoXMLException.
        try {

            NFCeService<NfeRetAutorizacaoResult> servicoConsulta = NFCeWebServiceManager.getInstance()
                    .criarServico(NFCeWebServiceManager.NFCeServicos.CONSULTA_AUTORIZACAO, NfeRetAutorizacaoResult.class);

            log.info("Envelopando o XML");
            // The request is built from notaFiscalConsumidor.getLote(), so the note must carry the
            // lot being queried. The same SOAP message is reused for every retry below.
            SOAPMessage message = servicoConsulta.enveloparXml(this.construtor
                    .getConsultarRecebimentoLoteDocumento(notaFiscalConsumidor.getLote()));

            log.info("Enviando consulta de autorização para Receita Estadual (aguarde)\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
            String xmlRetornado = servicoConsulta.invoke(message);

            log.info(xmlRetornado);

            JAXBElement<NfeRetAutorizacaoResult> retorno = servicoConsulta.getRetorno(xmlRetornado);
            TRetConsReciNFe retornoConsulta = retorno.getValue().getRetConsReciNFe();

            // While the lot is still in processing, the query is repeated up to 10 times, with a
            // 2-second sleep before each try, so polling can add at least 20 seconds plus call
            // time. The loop stops at the first status that is no longer in processing. If all 10
            // replies are still in processing, execution continues with the last reply.
            if (CodigoRetornoHelper.isLoteEmProcessamento(retornoConsulta.getCStat())) {
                for (Integer tentativa = 1; tentativa <= 10; tentativa++) {
                    Thread.sleep(2000L);
                    log.info("Consultando autorização da NFC-e (" + tentativa + "ª tentativa)");
                    xmlRetornado = servicoConsulta.invoke(message);

                    retorno = servicoConsulta.getRetorno(xmlRetornado);

                    // A null unmarshalled reply inside the loop ends polling with an exception;
                    // the first reply before the loop has no such check.
                    if (retorno == null) {
                        throw new RetornoXMLException("Erro ao consultar o status da NFC-e.");
                    }

                    retornoConsulta = retorno.getValue().getRetConsReciNFe();

                    if (!CodigoRetornoHelper.isLoteEmProcessamento(retornoConsulta.getCStat())) {
                        break;
                    }
                }
            } else if ("656".equals((retornoConsulta.getCStat()))) {
                throw new RetornoXMLException("Erro ao consultar o status da NFC-e: Consumo indevido do serviço!");
            }

            // With no protocol data in the reply there is nothing to map, so a warning is logged
            // and the method throws.
            if (retornoConsulta.getProtNFe() == null) {
                log.warn("Não foi possível consultar o retorno do processamento da NF-e. " +
                        "Não houve resposta ou o sistema não pôde ler a resposta do servidor.");

                throw new RetornoXMLException("Não foi possível consultar o retorno do processamento da NF-e. " +
                        "Não houve resposta ou o sistema não pôde ler a resposta do servidor.");
            }

            RetornoNota retornoNFC = new RetornoNota();

            // The lot-level code, message and receipt are kept in a nested RetornoLoteNota,
            // whether or not this note's protocol is found.
            RetornoLoteNota retornoLote = new RetornoLoteNota();
            retornoLote.setCodigoRetorno(retornoConsulta.getCStat());
            retornoLote.setMensagemRetorno(retornoConsulta.getXMotivo());
            retornoLote.setNumeroRecibo(retornoConsulta.getNRec());

            retornoNFC.setRetornoLote(retornoLote);

            // Only the protocol whose key equals getChaveAcesso fills the note result; if none
            // matches, the result holds only the nested lot data. Authorized protocols get the
            // date, protocol number and protocol XML, as in the single send.
            for (TProtNFe protNFe : retornoConsulta.getProtNFe()) {
                if (protNFe.getInfProt().getChNFe().equals(notaFiscalConsumidor.getChaveAcesso())) {
                    retornoNFC.setCodigoRetorno(protNFe.getInfProt().getCStat());
                    retornoNFC.setMensagemRetorno(protNFe.getInfProt().getXMotivo());

                    if (protNFe.getInfProt().getCMsg() != null && protNFe.getInfProt().getCMsg().equals("200") &&
                            StringUtils.isNotEmpty(protNFe.getInfProt().getXMsg())) {
                        retornoNFC.setDezenasNotaMSPremiada(protNFe.getInfProt().getXMsg().replace("| ", System.lineSeparator()));
                    }

                    if (CodigoRetornoHelper.isAutorizado(protNFe.getInfProt().getCStat())) {
                        retornoNFC.setDataRecebimento(protNFe.getInfProt().getDhRecbto().toGregorianCalendar().getTime());
                        retornoNFC.setNumeroProtocolo(protNFe.getInfProt().getNProt());
                        try {
                            retornoNFC.setXmlProtocoloAutorizacao(ConstrutorJaxbHelper.getTProtNFeXml(protNFe));
                        } catch (Exception e) { log.error("Erro ao buscar o protocolo da NF-e", e); }
                    }
                }
            }

            return retornoNFC;

        } catch (JAXBException | InterruptedException e) {
            log.error("Erro ao transformar o XML em String", e);

            throw new RetornoXMLException(e);
        }
    }

    /**
     * Este método solicita para a Receita a situação da NFC-e, consultada pela chave de acesso.
     *
     * @throws NoCertificateException
     * @throws AssinarXMLException
     * @throws CertificadoInvalidoException
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws URLWebServiceException
     * @throws EnvelopXmlException
     * @throws InvokeWebserviceException
     * @throws RetornoXMLException
     */
    @Override
    public IRetornoSituacaoNota consultarSituacaoNota(INotaFiscalConsumidor notaFiscalConsumidor)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException,
            IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException {

        // Queries the note's current situation by access key and copies the reply's code, message,
        // key and environment. For the protocol XML field, the first event process entry takes
        // precedence over the authorization protocol. The authorization protocol is used only when
        // the event list is null or empty.
        try {
            NFCeService<NfeConsultaNF2Result> servicoConsultaNota = NFCeWebServiceManager.getInstance()
                    .criarServico(NFCeWebServiceManager.NFCeServicos.CONSULTA_CHAVE_ACESSO, NfeConsultaNF2Result.class);

            log.info("Envelopando o XML");
            SOAPMessage xmlEnvelopado = servicoConsultaNota.enveloparXml(this.construtor
                    .getConsultaSituacaoDocumentoFiscal(notaFiscalConsumidor));

            log.info("Enviando solicitação para Receita Estadual (aguarde)\nObs: Pode levar " +
                    "alguns segundos (depende da velocidade da internet)");
            String xmlRetorno = servicoConsultaNota.invoke(xmlEnvelopado);

            log.info("Processando retorno da solicitação");
            JAXBElement<NfeConsultaNF2Result> retorno = servicoConsultaNota.getRetorno(xmlRetorno);
            TRetConsSitNFe retornoConsulta = retorno.getValue().getRetConsSitNFe();

            RetornoSituacaoNota retornoSituacao = new RetornoSituacaoNota();
            retornoSituacao.setCodigoRetorno(retornoConsulta.getCStat());
            retornoSituacao.setMensagemRetorno(retornoConsulta.getXMotivo());
            retornoSituacao.setChaveAcesso(retornoConsulta.getChNFe());

            if(retornoConsulta.getProcEventoNFe() != null && !retornoConsulta.getProcEventoNFe().isEmpty()) {
                retornoSituacao.setXmlProtocoloEvento(
                        ConstrutorJaxbHelper.converterJaxbToString(retornoConsulta.getProcEventoNFe().get(0)));
            } else if(retornoConsulta.getProtNFe() != null) {
                retornoSituacao.setXmlProtocoloEvento(ConstrutorJaxbHelper.converterJaxbToString(retornoConsulta.getProtNFe()));
            }

            // When a protocol is present, the reception date and protocol number come from it, and
            // the prize message follows the same "| " to line-separator rule as the sends.
            if (retornoConsulta.getProtNFe() != null) {
                TProtNFe protNfe = retornoConsulta.getProtNFe();
                retornoSituacao.setDataRecebimento(protNfe.getInfProt().getDhRecbto().toGregorianCalendar().getTime());
                retornoSituacao.setNumeroProtocolo(protNfe.getInfProt().getNProt());

                if(protNfe.getInfProt().getCMsg() != null && protNfe.getInfProt().getCMsg().equals("200") &&
                        StringUtils.isNotEmpty(protNfe.getInfProt().getXMsg())) {
                    retornoSituacao.setDezenasNotaMSPremiada(protNfe.getInfProt().getXMsg().replace("| ", System.lineSeparator()));
                }

                // The digest returned by the service is Base64-encoded here. Passing
                // Charsets.ISO_8859_1.toString() selects the String(byte[], String) constructor,
                // whose UnsupportedEncodingException is covered by the declared IOException.
                if (protNfe.getInfProt().getDigVal() != null) {
                    byte[] base64 = Base64.encodeBase64(protNfe.getInfProt().getDigVal());
                    retornoSituacao.setDigestValue(new String(base64, Charsets.ISO_8859_1.toString()));
                }
            }

            // The environment is copied from tpAmb as returned, without the AmbienteEnum lookup
            // used in consultarDisponibilidadeWebservice.
            retornoSituacao.setAmbiente(retornoConsulta.getTpAmb());

            return retornoSituacao;
        } catch (ParserConfigurationException | JAXBException | SAXException | TransformerException e) {
            log.error("Erro ao transformar o XML em String", e);

            throw new RetornoXMLException(e);
        }
    }

    /**
     * Este método cancela uma NFC-e na Receita.
     *
     * @throws NoCertificateException
     * @throws AssinarXMLException
     * @throws CertificadoInvalidoException
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws URLWebServiceException
     * @throws EnvelopXmlException
     * @throws InvokeWebserviceException
     * @throws RetornoXMLException
     */
    @Override
    public IRetornoCancelamentoNota cancelarNotaFiscalConsumidor(INotaFiscalConsumidor notaFiscalConsumidor, String motivoCancelamento,
                                                                 String chaveAcessoSubstituta)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException,
            IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException {

        log.info("Cancelando a Nota Fiscal de Consumidor Eletrônica");

        try {

            // Builds a cancellation event for the note, passing the reason and the substitute key
            // to the builder. The event is signed, sent to the event reception service, and the
            // first event reply is mapped. The lot-level code and message, and the full reply as
            // XML, are recorded before the status check.
            NFCeService<NfeRecepcaoEventoResult> servicoCancelamento = NFCeWebServiceManager.getInstance()
                    .criarServico(NFCeWebServiceManager.NFCeServicos.RECEPCAO_EVENTO, NfeRecepcaoEventoResult.class);

            TEnvEvento envEvento = (TEnvEvento) this.construtor.getCancelamentoDocumentoFiscal(notaFiscalConsumidor,
                    motivoCancelamento, chaveAcessoSubstituta);

            log.info("Assinando dados do XML");
            // assinarEvento returns the signed XML text directly, unlike the send path, where the
            // signed object exposes getConteudoXml.
            String xmlEvento = this.assinador.assinarEvento(envEvento, this.getConfiguracoes().getCertificadoDigital());

            log.info("Envelopando o XML");
            SOAPMessage xmlEnvelopado = servicoCancelamento.enveloparXml(xmlEvento);

            log.info("Enviando a solicitação para Receita Estadual (aguarde)\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
            String xmlRetornado = servicoCancelamento.invoke(xmlEnvelopado);

            log.info(xmlRetornado);

            log.info("Processando retorno do envio");
            JAXBElement<NfeRecepcaoEventoResult> ret = servicoCancelamento.getRetorno(xmlRetornado);

            TRetEnvEvento retorno = ret.getValue().getRetEnvEvento();

            RetornoCancelamentoNota retornoCancelamento = new RetornoCancelamentoNota();
            retornoCancelamento.setCodigoRetornoLote(retorno.getCStat());
            retornoCancelamento.setMensagemRetornoLote(retorno.getXMotivo());
            retornoCancelamento.setXmlRetornoCancelamento(ConstrutorJaxbHelper.converterJaxbToString(retorno));

            // If the lot-level status is not an event-processed status, the method throws, so a
            // returned object always comes from a processed lot. In that case the reply XML stored
            // just above is not handed back.
            if (!CodigoRetornoHelper.isLoteEventoProcessado(retorno.getCStat())) {
                log.error("Erro ao cancelar a NFC-e.");

                throw new RetornoXMLException("Falha no recebimento do lote: "
                        + retorno.getCStat() + " - " + retorno.getXMotivo());
            }

            // Only the first event reply is read. If the reply has no event entries, the code,
            // message and cancellation date stay unset while the lot-level fields are filled.
            if (retorno.getRetEvento() != null && !retorno.getRetEvento().isEmpty()) {
                TretEvento.InfEvento infEvento = retorno.getRetEvento().get(0).getInfEvento();

                // For a registered cancellation with substitution the result is reported as code
                // "101" with the event description; otherwise the event's own status is kept. The
                // cancellation date is the local clock time, not a time returned by the service.
                if (infEvento.getTpEvento().equals(TipoEventoEnum.CANCELAMENTO_COM_SUBSTITUICAO.getCodigo())
                        && ("135".equals(infEvento.getCStat()) || "155".equals(infEvento.getCStat()))) {
                    retornoCancelamento.setCodigoRetorno("101");
                    retornoCancelamento.setMensagemRetorno(infEvento.getXEvento());
                } else {
                    retornoCancelamento.setCodigoRetorno(infEvento.getCStat());
                    retornoCancelamento.setMensagemRetorno(infEvento.getXMotivo());
                }

                retornoCancelamento.setDataCancelamento(new Date());
            }

            log.info("Cancelamento processado.");

            return retornoCancelamento;
        } catch (ParserConfigurationException | JAXBException | SAXException | TransformerException e) {
            log.error("Erro ao transformar o XML em String", e);

            throw new RetornoXMLException(e);
        }
    }

    /**
     * Este método solicita para a Receita inutilizar a numeração de notas fiscais de consumidor eletrônica.
     *
     * @throws NoCertificateException
     * @throws AssinarXMLException
     * @throws CertificadoInvalidoException
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws URLWebServiceException
     * @throws EnvelopXmlException
     * @throws InvokeWebserviceException
     * @throws RetornoXMLException
     */
    @Override
    public IRetornoInutilizacao inutilizarDocumentoFiscal(IInutilizacaoDocumentoFiscal inutilizacao)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException,
            IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException {

        // Builds the voiding request for a number range, signs it, sends it, and returns the code,
        // reason, protocol number, request Id and a process XML that joins the signed request with
        // the reply. No status check is made, so a rejected request comes back as a normal result
        // carrying its code.
        log.info("Inutilizando numeração de Nota Fiscal de Consumidor Eletrônica");

        NFCeService<NfeInutilizacaoNF2Result> servicoInutilizacao = NFCeWebServiceManager.getInstance()
                .criarServico(NFCeWebServiceManager.NFCeServicos.INUTILIZACAO, NfeInutilizacaoNF2Result.class);

        TInutNFe inutNFe = (TInutNFe) this.construtor.getInutilizarDocumentoFiscal(inutilizacao);

        log.info("Assinando dados do XML");
        // The signed object replaces the unsigned one because its XML and infInut Id are reused
        // below for the process XML and chaveId.
        inutNFe = (TInutNFe) this.assinador.assinarInutilizacao(inutNFe, this.getConfiguracoes().getCertificadoDigital());
        String xmlAssinado = inutNFe.getConteudoXml();

        log.info("Envelopando o XML");
        SOAPMessage xmlEnvelopado = servicoInutilizacao.enveloparXml(xmlAssinado);

        log.info("Enviando a solicitação de inutilização para Receita Estadual (aguarde)");
        String xmlRetornado = servicoInutilizacao.invoke(xmlEnvelopado);

        log.info("Processando retorno da solicitação");
        JAXBElement<NfeInutilizacaoNF2Result> ret = servicoInutilizacao.getRetorno(xmlRetornado);
        TRetInutNFe retornoInut = ret.getValue().getRetInutNFe();

        RetornoInutilizacaoDocumentoFiscal retorno = new RetornoInutilizacaoDocumentoFiscal();

        TRetInutNFe.InfInut dadosInutilizacao = retornoInut.getInfInut();

        // The process XML is assembled as text: a root with the fixed version "4.00", then the
        // signed request, then the raw SOAP reply with the envelope opening and closing text
        // removed. replaceAll removes them only when the reply contains exactly this envelope
        // text. A reply with other prefixes, spacing or namespace prefixes keeps its envelope
        // inside the result.
        String xmlRetornoInut = "<ProcInutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">"
                + inutNFe.getConteudoXml()
                + xmlRetornado.replaceAll("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<env:Header/><env:Body><nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4\">", "")
                .replaceAll("</nfeResultMsg></env:Body></env:Envelope>", "") + "</ProcInutNFe>";

        retorno.setCodigoRetorno(dadosInutilizacao.getCStat());
        retorno.setMensagemRetorno(dadosInutilizacao.getXMotivo());
        retorno.setConteudoXml(xmlRetornoInut);
        // chaveId is the Id of the signed request's infInut, not a value taken from the reply.
        retorno.setChaveId(inutNFe.getInfInut().getId());
        retorno.setNumeroProtocolo(dadosInutilizacao.getNProt());

        return retorno;
    }

    /**
     * Este método verifica a disponibilidade dos servidores da rede da Receita.
     *
     * @param ambiente Ambiente de produção ou homologação.
     * @throws NoCertificateException
     * @throws AssinarXMLException
     * @throws CertificadoInvalidoException
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws URLWebServiceException
     * @throws EnvelopXmlException
     * @throws InvokeWebserviceException
     * @throws RetornoXMLException
     */
    @Override
    public IRetornoDisponibilidadeWebservice consultarDisponibilidadeWebservice(AmbienteEnum ambiente)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException,
            GeneralSecurityException, URLWebServiceException, EnvelopXmlException,
            InvokeWebserviceException, RetornoXMLException {

        // Sends a status-service request for the given environment and maps the code, message,
        // reception time, returned environment and observation. JAXB errors are wrapped in
        // RetornoXMLException.
        try {
            log.info("Verificando disponibilidade do webservice da NFC-e");

            NFCeService<NfeStatusServicoNF2Result> servicoConsulta = NFCeWebServiceManager.getInstance()
                    .criarServico(NFCeWebServiceManager.NFCeServicos.CONSULTA_STATUS_SERVICO,
                            NfeStatusServicoNF2Result.class);

            SOAPMessage xmlEnvelopado = servicoConsulta.enveloparXml(construtor.getConsultarDisponibilidadeWebservice(ambiente));

            log.debug("XML envelopado: " + xmlEnvelopado);

            String xmlRetornado = servicoConsulta.invoke(xmlEnvelopado);

            log.info(xmlRetornado);

            JAXBElement<NfeStatusServicoNF2Result> ret = servicoConsulta.getRetorno(xmlRetornado);
            TRetConsStatServ retornoRecepcao = ret.getValue().getRetConsStatServ();

            RetornoDisponibilidadeWebservice retorno = new RetornoDisponibilidadeWebservice();
            retorno.setCodigoRetorno(retornoRecepcao.getCStat());
            retorno.setMensagemRetorno(retornoRecepcao.getXMotivo());
            retorno.setDataRecebimento(retornoRecepcao.getDhRecbto().toGregorianCalendar().getTime());
            // The returned tpAmb is converted to AmbienteEnum by its code. The ambiente argument
            // is used only to build the request.
            retorno.setAmbiente(AmbienteEnum.findAmbienteByCodigo(retornoRecepcao.getTpAmb()));
            retorno.setObservacao(retornoRecepcao.getXObs());

            return retorno;
        } catch (JAXBException e) {
            log.error("Erro ao transformar o XML em String", e);

            throw new RetornoXMLException(e);
        }
    }

    @Override
    public String construirtXmlComProcNFe(INotaFiscalConsumidor nota)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException,
            QrCodeException {

        // Rebuilds and re-signs the note locally, without contacting the service. It wraps the
        // note and its stored protocol in an nfeProc root carrying the NFC-e XML version.
        String conteudoXml = null;
        TEnviNFe enviNFe;

        // A note that belongs to a lot causes the whole lot to be built and signed, and only the
        // matching note is kept; for example, with a lot of three notes, all three are signed and
        // one is extracted.
        if(nota.getLote() != null) {
            enviNFe = (TEnviNFe) construtor.getEnviarLoteDocumentosFiscais(nota.getLote());
        } else {
            enviNFe = (TEnviNFe) construtor.getEnviarDocumentoFiscal(nota);
        }


        enviNFe = (TEnviNFe) assinador.assinarEnvioDocumento(enviNFe,
                this.getConfiguracoes().getCertificadoDigital(), configuracoesAplicativo.getUf());

        // If no signed note's Id, minus its first three characters, matches, conteudoXml stays
        // null and string concatenation writes the text "null" into the nfeProc body.
        for (TNFe nfe : enviNFe.getNFe()) {
            if (nfe.getInfNFe().getId().substring(3).equals(nota.getNumeroChaveAcesso())) {

                conteudoXml = nfe.getConteudoXml();
            }
        }

        // The protocol is appended right after the note XML, or nothing is appended when
        // getProtocoloNfe is null. For example, a note "<NFe/>" and a protocol "<protNFe/>" give
        // an nfeProc whose body is "<NFe/><protNFe/>".
        return String.format("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s</nfeProc>",
                VersaoXMLEnum.NFCE.getVersao(),
                conteudoXml + (nota.getProtocoloNfe() != null
                        ? nota.getProtocoloNfe() : ""));
    }

    @Override
    public IRetornoLoteNFC construirtConteudoXml(INotaFiscalConsumidor nota)
            throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException,
            QrCodeException {

        // Uses the same build-and-sign steps as construirtXmlComProcNFe, but returns the signed
        // note's digest, QR code URL, XML and key in a RetornoLoteNFC with no status fields.
        // Unlike the offline contingency method, it also handles notes that belong to a lot.
        TEnviNFe enviNFe;

        if(nota.getLote() != null) {
            enviNFe = (TEnviNFe) construtor.getEnviarLoteDocumentosFiscais(nota.getLote());
        } else {
            enviNFe = (TEnviNFe) construtor.getEnviarDocumentoFiscal(nota);
        }

        RetornoLoteNFC retornoLote = new RetornoLoteNFC();

        // The loop below reads the object returned by the signer, not the unsigned request built
        // above.
        enviNFe = (TEnviNFe) assinador.assinarEnvioDocumento(enviNFe, this.getConfiguracoes().getCertificadoDigital(),
                configuracoesAplicativo.getUf());

        // The key matching is the same as in the send methods; if nothing matches, the result is
        // returned empty.
        for (TNFe nfe : enviNFe.getNFe()) {
            if (nfe.getInfNFe().getId().substring(3).equals(nota.getNumeroChaveAcesso())) {
                if (nfe.getSignature().getSignedInfo().getReference().getDigestValue() != null) {
                    byte[] base64 = Base64.encodeBase64(nfe.getSignature().getSignedInfo()
                            .getReference().getDigestValue());
                    String digestValue = new String(base64, StandardCharsets.ISO_8859_1);
                    retornoLote.setDigestValue(digestValue);
                }
                retornoLote.setUrlQRCode(nfe.getInfNFeSupl().getQrCode());
                retornoLote.setConteudoXml(nfe.getConteudoXml());
                retornoLote.setChaveAcesso(nfe.getInfNFe().getId().substring(3));
            }
        }

        return retornoLote;
    }

}
