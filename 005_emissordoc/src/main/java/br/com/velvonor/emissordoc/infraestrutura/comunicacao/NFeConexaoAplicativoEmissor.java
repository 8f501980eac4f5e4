/*
 * Drives the NF-e exchanges with the state tax web services: sending a note for authorization,
 * polling the batch result, querying a note's status, cancelling, voiding a number range, checking
 * service status, and sending correction-letter and recipient-manifestation events.
 * setConfiguracoes stores the settings and construirAplicativo builds the XML builder, signer and
 * web service manager from them, so both must run before any other operation. Each operation then
 * follows the same path: the builder produces the JAXB request, the signer signs it when needed,
 * an NFeService from NFeWebServiceManager.getInstance() wraps it in SOAP and invokes it, and the
 * reply is unmarshalled and copied into a Retorno* object.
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
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IManifestacaoDestinatario;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNota;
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
import br.com.velvonor.emissordoc.dominio.retornos.RetornoEvento;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoLoteNota;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoNota;
import br.com.velvonor.emissordoc.dominio.retornos.RetornoSituacaoNota;
import br.com.velvonor.emissordoc.infraestrutura.assinadores.AssinadorNfe;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.construtores.ConstrutorJaxbNFe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class NFeConexaoAplicativoEmissor extends AbstractConstruirConexaoAplicativoEmissor implements ConstrutorAplicativoNFe {

	
	/**
	 * Per-instance log4j logger; most operations log the signed XML and the raw reply, so the log
	 * holds full document contents.
	 */
	private Logger log = Logger.getLogger(NFeConexaoAplicativoEmissor.class);
	
	/**
	 * Creates the settings object on the first call and on later calls overwrites every field on
	 * that same instance instead of replacing it, so whoever already holds it sees the new values.
	 * Nothing here builds the builder or signer, so construirAplicativo has to follow to apply the
	 * settings to them.
	 */
	@Override
	public void setConfiguracoes(AmbienteEnum ambiente, ICertificadoDigitalDocumentoFiscal certificadoDigital,
			RegimeTributarioEnum regimeEmpresa, TipoEmissaoEnum tipoEmissao, String versaoSistema, IEstadoDocumentoFiscal estado, Boolean preferenciaNaoEnviarIpiProduto, String pathCacerts) {
		if(configuracoesAplicativo == null) {
			configuracoesAplicativo = new WebServiceManager.EmissorDocumentoConfiguracoes(ambiente, certificadoDigital, regimeEmpresa, tipoEmissao, versaoSistema, estado, preferenciaNaoEnviarIpiProduto, pathCacerts);
		} else {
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
	 * Marks this emitter as NF-e, reuses or creates the web service manager, and builds a fresh
	 * JAXB builder and signer from the current settings, returning this same object as the
	 * executable application. The operation methods rely on construtor and assinador, which are
	 * assigned here, so this must be called after setConfiguracoes and before any operation.
	 * Calling it again after new settings rebuilds both so they pick up the new values.
	 */
	@Override
	public AplicativoExecutavelNFe construirAplicativo() throws IOException, GeneralSecurityException {
		this.documentoFiscal = DocumentoFiscalEmissaoEnum.NOTA_FISCAL;
		if(serviceManager == null) {
			serviceManager = new NFeWebServiceManager();
		}
		serviceManager.setConfiguracoes(this.configuracoesAplicativo);
		this.construtor = new ConstrutorJaxbNFe(this.configuracoesAplicativo);
		this.assinador = new AssinadorNfe();
		
		return this;
	}

	/**
	 * Builds the batch for a single note, signs it, sends it to the authorization service and
	 * returns only the receipt data. It does not return the authorization itself; the receipt
	 * number in the result is what consultaStatusLoteNf later polls with.
	 */
	@Override
	public IRetornoLoteNota enviarNotaFiscal(INotaFiscal notaFiscal) throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException,
		IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException, InvokeWebserviceException, RetornoXMLException, QrCodeException {
		
		log.info("Criando o serviço para envio de NF-e (AUTORIZAÇÃO)");
		NFeService<NfeAutorizacaoLoteResult> servicoEmissao = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.AUTORIZACAO, NfeAutorizacaoLoteResult.class);
		
		log.info("Construindo e assinando o XML");
		
		ICertificadoDigitalDocumentoFiscal certificado = getConfiguracoes().getCertificadoDigital();
		// The builder's request for the note is signed with the configured certificate and state,
		// and the signed TEnviNFe carries the resulting XML text that is sent below.
		TEnviNFe enviNFe = (TEnviNFe) assinador.assinarEnvioDocumento(construtor.getEnviarDocumentoFiscal(notaFiscal), certificado, getConfiguracoes().getUf());
		
		//Assinatura do XML de envio
		String xmlAssinado = enviNFe.getConteudoXml();
		
		log.info("XML assinado: " + xmlAssinado);
		
		SOAPMessage message = servicoEmissao.enveloparXml(xmlAssinado);
		
		log.info("XML envelopado. Iniciando envio do XML");
		String xmlRetornado = servicoEmissao.invoke(message);
		log.info("XML de retorno: " + xmlRetornado);
		
		// Unmarshals the SOAP reply into the authorization result type requested when the service
		// was created.
		JAXBElement<NfeAutorizacaoLoteResult> ret = servicoEmissao.getRetorno(xmlRetornado);
		
		TRetEnviNFe retornoRecepcao = ret.getValue().getRetEnviNFe();
		
		// Any status other than batch received aborts before a result is built. For schema
		// failures two known reply texts are matched by substring and turned into clearer
		// messages; any other rejection uses the generic message with cStat and xMotivo.
		if(!CodigoRetornoHelper.isLoteRecebido(retornoRecepcao.getCStat())){ 
			log.error("Falha no recebimento do lote: [" + retornoRecepcao.getCStat() + " - " + retornoRecepcao.getXMotivo() + "]");
			if(CodigoRetornoHelper.isFalhaSchemaXml(retornoRecepcao.getCStat())) {
				if(retornoRecepcao.getXMotivo().contains("One of '{\"http://www.portalfiscal.inf.br/nfe\":IE}' is expected")) {
					throw new RetornoXMLException("Inscrição Estadual ou Indicação de Contribuinte ICMS não conferem com o exigido pela SEFAZ. Verifique o cadastro do destinatário.");
				} else if(retornoRecepcao.getXMotivo().contains("Value 'http://www.dfeportal.fazenda.pr.gov.br/dfe-portal/rest/servico/consultaNFCe") ) {
					throw new RetornoXMLException("Problema ao montar link de consulta da nota. Verifique o CSC e ID CSC do Certificado Digital");
				}
			}
			throw new RetornoXMLException("Falha no recebimento do lote: " + retornoRecepcao.getCStat() + " - " + retornoRecepcao.getXMotivo());
			
		}
		
		log.info("Iniciando o processamento do retorno da consulta");
		
		RetornoLoteNota retornoLote = new RetornoLoteNota();
		retornoLote.setCodigoRetorno(retornoRecepcao.getCStat());
		retornoLote.setMensagemRetorno(retornoRecepcao.getXMotivo());
		retornoLote.setNumeroRecibo(retornoRecepcao.getInfRec().getNRec());
		
		// The receipt timestamp is optional in the reply, so the date is left unset when it is
		// absent.
		if(retornoRecepcao.getDhRecbto() != null){
			retornoLote.setDataRecebimento(retornoRecepcao.getDhRecbto().toGregorianCalendar().getTime());
		}
		
		// Finds the signed note whose Id, without its first three characters, equals the note's
		// access key number, and copies its signed XML and key into the result. If more than one
		// note matched, the last one would win; if none matches, those fields stay empty.
		for(TNFe nfe:enviNFe.getNFe()){
			if(nfe.getInfNFe().getId().substring(3).equals(notaFiscal.getNumeroChaveAcesso())){
				if(nfe.getSignature().getSignedInfo().getReference().getDigestValue() != null){
					// The digest is stored as Base64 text; Base64 output is plain ASCII, so
					// decoding it as ISO-8859-1 gives the same characters.
					byte[] base64 = Base64.encodeBase64(nfe.getSignature().getSignedInfo().getReference().getDigestValue());
					String digestValue = new String(base64, StandardCharsets.ISO_8859_1);
					retornoLote.setDigestValue(digestValue);
				}
				retornoLote.setConteudoXml(nfe.getConteudoXml());
				retornoLote.setChaveAcesso(nfe.getInfNFe().getId().substring(3));
			}
		}
		
		log.info("Retorno processado com sucesso. " + retornoLote.toString());
		return retornoLote;
	}

	/**
	 * Polls the authorization result of the note's batch and returns the protocol data for this
	 * note. JAXB errors and an interrupted wait are rethrown as RetornoXMLException.
	 */
	@Override
	public IRetornoNota consultaStatusLoteNf(INotaFiscal notaFiscal)
		throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException, InvokeWebserviceException, RetornoXMLException, QrCodeException {
		
		try {
			log.info("Criando o serviço para consulta de retorno do envio de NF-e (CONSULTA AUTORIZAÇÃO)");
			NFeService<NfeRetAutorizacaoResult> servicoConsulta = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.CONSULTA_AUTORIZACAO, NfeRetAutorizacaoResult.class);
			
			log.info("Criando e envelopando o XML");
			
			// The query is built from the note's batch, so the batch must already carry the
			// receipt obtained when it was sent.
			SOAPMessage message = servicoConsulta.enveloparXml(construtor.getConsultarRecebimentoLoteDocumento(notaFiscal.getLote()));
			
			log.info("Enviando consulta de autorização para Receita Estadual");
			String xmlRetornado = servicoConsulta.invoke(message);
			log.info(xmlRetornado);
			
			JAXBElement<NfeRetAutorizacaoResult> retorno = servicoConsulta.getRetorno(xmlRetornado);
			
			TRetConsReciNFe retornoConsulta = retorno.getValue().getRetConsReciNFe();
			
			// While the batch is still being processed the same SOAP message is re-sent up to 10
			// times, 2000 ms apart, stopping at the first reply that is no longer in processing.
			// That is at most about 20 seconds of sleeping plus call time; if the batch is still
			// in processing after the tenth try, the code falls through to the protocol check
			// below.
			if(CodigoRetornoHelper.isLoteEmProcessamento(retornoConsulta.getCStat())){
				for(Integer tentativa = 1; tentativa <= 10; tentativa++) {
					Thread.sleep(2000);
					log.info("Consultando autorização da NF-e ("+tentativa+"ª tentativa)");
					xmlRetornado = servicoConsulta.invoke(message);
					retorno = servicoConsulta.getRetorno(xmlRetornado);
					// A reply that cannot be unmarshalled aborts the polling at once instead of
					// retrying.
					if(retorno == null) {
						throw new RetornoXMLException("Erro ao consultar o status da NF-e.");
					}
					retornoConsulta = retorno.getValue().getRetConsReciNFe();
					
					if(!CodigoRetornoHelper.isLoteEmProcessamento(retornoConsulta.getCStat())){
						break;
					}
				}
			} else if("656".equals(retorno.getValue().getRetConsReciNFe().getCStat())) {
				throw new RetornoXMLException("Erro ao consultar o status da NFC-e: Consumo indevido do serviço!");
			}
			
			// Without any protocol entries there is nothing to report for the note, which also
			// covers a batch that was still processing after all retries.
			if(retornoConsulta.getProtNFe() == null) { 
				log.error("Não foi possível consultar o retorno do processamento da NF-e. Não houve resposta ou o sistema não pôde ler a resposta do servidor.");
				throw new RetornoXMLException("Não foi possível consultar o retorno do processamento da NF-e. Não houve resposta ou o sistema não pôde ler a resposta do servidor.");
			}
			
			log.info("Iniciando o processamento do retorno da consulta");
			
			// The batch-level code, message and receipt go into a nested RetornoLoteNota, while
			// the note-level fields come from the matching protocol entry.
			RetornoNota retornoNota = new RetornoNota();
			RetornoLoteNota retornoLote = new RetornoLoteNota();
			
			retornoLote.setCodigoRetorno(retornoConsulta.getCStat());
			retornoLote.setMensagemRetorno(retornoConsulta.getXMotivo());
			retornoLote.setNumeroRecibo(retornoConsulta.getNRec());
			
			retornoNota.setRetornoLote(retornoLote);
			
			for(TProtNFe protNFe:retornoConsulta.getProtNFe()){
				// Only the protocol whose access key equals the note's key is used; if none
				// matches, the returned note holds just the batch data.
				if(protNFe.getInfProt().getChNFe().equals(notaFiscal.getChaveAcesso())){
					retornoNota.setCodigoRetorno(protNFe.getInfProt().getCStat());
					retornoNota.setMensagemRetorno(protNFe.getInfProt().getXMotivo());
					
					// Date, protocol number and protocol XML are filled only for an authorized
					// note; a rejected note carries just its code and message.
					if(CodigoRetornoHelper.isAutorizado(protNFe.getInfProt().getCStat())){
						retornoNota.setDataRecebimento(protNFe.getInfProt().getDhRecbto().toGregorianCalendar().getTime());
						retornoNota.setNumeroProtocolo(protNFe.getInfProt().getNProt());
						// Failing to serialize the protocol is logged and swallowed, so the note
						// is still returned as authorized but without its protocol XML.
						try {
							retornoNota.setXmlProtocoloAutorizacao( (ConstrutorJaxbHelper.getTProtNFeXml(protNFe)) );
						} catch (Exception e) {
							log.error("Erro ao buscar o protocolo da NF-e", e);
						}
					} 
				}
			}
			return retornoNota;
		} catch (JAXBException | InterruptedException  e) {
			log.error("Erro ao transformar o XML em String", e);
			throw new RetornoXMLException(e);
		}
	}

	/**
	 * Queries the current situation of one note by access key and maps code, message, key, any
	 * event, protocol data and environment into the result. XML parsing and transformation errors
	 * are rethrown as RetornoXMLException.
	 */
	@Override
	public IRetornoSituacaoNota consultarSituacaoNota(INotaFiscal notaFisca)
		throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException, InvokeWebserviceException, RetornoXMLException {
		
		try{
			log.info("Criando o serviço para consulta da situação da NF-e (CONSULTA CHAVE ACESSO)");
			NFeService<NfeConsultaNF2Result> servicoConsultaNota = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.CONSULTA_CHAVE_ACESSO, NfeConsultaNF2Result.class);
			
			log.info("Envelopando o XML");
			SOAPMessage xmlEnvelopado = servicoConsultaNota.enveloparXml(construtor.getConsultaSituacaoDocumentoFiscal(notaFisca));
			
			log.info("Enviando solicitação para Receita Estadual");
			String xmlRetorno = servicoConsultaNota.invoke(xmlEnvelopado);
			
			log.info("Processando retorno da solicitação");
			JAXBElement<NfeConsultaNF2Result> retorno = servicoConsultaNota.getRetorno(xmlRetorno);
			
			TRetConsSitNFe retornoConsulta = retorno.getValue().getRetConsSitNFe();
			
			RetornoSituacaoNota retornoSituacao = new RetornoSituacaoNota();
			retornoSituacao.setCodigoRetorno(retornoConsulta.getCStat());
			retornoSituacao.setMensagemRetorno(retornoConsulta.getXMotivo());
			retornoSituacao.setChaveAcesso(retornoConsulta.getChNFe());
			
			//Buscando evento de cancelamento ou carta de correção
			if(retornoConsulta.getProcEventoNFe() != null && !retornoConsulta.getProcEventoNFe().isEmpty()) {
				retornoSituacao.setXmlProtocoloEvento(ConstrutorJaxbHelper.converterJaxbToString(retornoConsulta.getProcEventoNFe().get(0)));
			}
			
			// The protocol block is optional in the reply; when it is present its receipt date is
			// read without a further null check, so an absent dhRecbto there would raise a
			// NullPointerException.
			if(retornoConsulta.getProtNFe() != null){
				TProtNFe protNfe = retornoConsulta.getProtNFe();
				
				retornoSituacao.setDataRecebimento(protNfe.getInfProt().getDhRecbto().toGregorianCalendar().getTime());
				retornoSituacao.setNumeroProtocolo(protNfe.getInfProt().getNProt());
				
				if(protNfe.getInfProt().getDigVal() != null){
					// The digest value from the protocol is exposed as Base64 text, as in
					// enviarNotaFiscal.
					byte[] base64 = Base64.encodeBase64(protNfe.getInfProt().getDigVal());
					retornoSituacao.setDigestValue(new String(base64, StandardCharsets.ISO_8859_1));
				}
			}
			retornoSituacao.setAmbiente(retornoConsulta.getTpAmb());
			
			return retornoSituacao;
		} catch(ParserConfigurationException | JAXBException | SAXException | TransformerException ex){
			log.error("Erro ao transformar o XML em String", ex);
			throw new RetornoXMLException(ex);
		}
	}

	/**
	 * Builds a cancellation event for the note, optionally referring to a substitute access key,
	 * signs it and sends it to the event reception service. The result keeps the batch code and
	 * message plus the full reply XML, and the event's own code and message.
	 */
	@Override
	public IRetornoCancelamentoNota cancelarNotaFiscal(INotaFiscal notaFiscal, String motivoCancelamento, String chaveAcessoSubstituta)
		throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException, GeneralSecurityException, URLWebServiceException, EnvelopXmlException, InvokeWebserviceException, RetornoXMLException {
		
		try {
			
			log.info("Criando o serviço para cancelamento da nota (RECEPÇÃO EVENTO)");
			NFeService<NfeRecepcaoEventoResult> servicoCancelamento = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO, NfeRecepcaoEventoResult.class);
			
			// The builder returns a generic event, cast here to TEnvEvento because the signer and
			// the reply handling need that type.
			TEnvEvento envEvento = (TEnvEvento) construtor.getCancelamentoDocumentoFiscal(notaFiscal, motivoCancelamento, chaveAcessoSubstituta);
			
			log.info("Assinando dados do XML");
			String xmlEvento = assinador.assinarEvento(envEvento, getConfiguracoes().getCertificadoDigital());
			
			log.info("Envelopando o XML");
			SOAPMessage xmlEnvelopado = servicoCancelamento.enveloparXml(xmlEvento);
			
			log.info("Enviando a solicitação para Receita Estadual (aguarde)"
					+ "\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
			String xmlRetornado = servicoCancelamento.invoke(xmlEnvelopado);
			log.info(xmlRetornado);
			
			log.info("Processando retorno do envio");
			JAXBElement<NfeRecepcaoEventoResult> ret = servicoCancelamento.getRetorno(xmlRetornado);
			TRetEnvEvento retorno = ret.getValue().getRetEnvEvento();
			
			RetornoCancelamentoNota retornoCancelamento = new RetornoCancelamentoNota();
			
			// Batch fields and the serialized reply are set before the status check, but on
			// failure the exception replaces this object, so callers never see it.
			retornoCancelamento.setCodigoRetornoLote(retorno.getCStat());
			retornoCancelamento.setMensagemRetornoLote(retorno.getXMotivo());
			retornoCancelamento.setXmlRetornoCancelamento(ConstrutorJaxbHelper.converterJaxbToString(retorno));
			
			// A batch that was not processed aborts with the batch cStat and xMotivo; the
			// individual event result is not inspected in that case.
			if(!CodigoRetornoHelper.isLoteEventoProcessado(retorno.getCStat())){
				log.error("Erro ao cancelar a NF-e.");
				throw new RetornoXMLException("Falha no recebimento do lote: " + retorno.getCStat() + " - " + retorno.getXMotivo());
			}
			
			// Only the first event result is read. With an empty or missing list the result has no
			// event code, message or cancellation date.
			if(retorno.getRetEvento() != null && !retorno.getRetEvento().isEmpty()){
				TretEvento.InfEvento infEvento = retorno.getRetEvento().get(0).getInfEvento();
				//No cancelamento por substituição o retorno é tratado como cancelamento homologado
				if(infEvento.getTpEvento().equals(TipoEventoEnum.CANCELAMENTO_COM_SUBSTITUICAO.getCodigo())
						&& ("135".equals(infEvento.getCStat()) || "155".equals(infEvento.getCStat()))) {
					// A registered cancellation by substitution is reported with the code for a
					// homologated cancellation, 101, so callers treat both kinds of cancellation
					// alike. The message comes from xEvento rather than xMotivo.
					retornoCancelamento.setCodigoRetorno("101"); //Caso ocorra cancelamento
					retornoCancelamento.setMensagemRetorno(infEvento.getXEvento());
				} else {
					retornoCancelamento.setCodigoRetorno(infEvento.getCStat());
					retornoCancelamento.setMensagemRetorno(infEvento.getXMotivo());
				}
				// The cancellation date is this machine's current time, not the timestamp from the
				// tax authority's reply.
				retornoCancelamento.setDataCancelamento(new Date());
			}
			
			log.info("Cancelamento processado.");
			return retornoCancelamento;
			
		} catch(ParserConfigurationException | JAXBException | SAXException | TransformerException ex){
			log.error("Erro ao transformar o XML em String", ex);
			throw new RetornoXMLException(ex);
		}
	}

	/**
	 * Voids a range of note numbers: builds and signs the request, sends it, and returns the
	 * authority's code, message and protocol number together with a combined XML of request and
	 * reply. No status check is made, so a rejection comes back as a normal result with its code.
	 */
	@Override
	public IRetornoInutilizacao inutilizarDocumentoFiscal(IInutilizacaoDocumentoFiscal inutilizacao)
			throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException,
			GeneralSecurityException, URLWebServiceException, EnvelopXmlException, InvokeWebserviceException,
			RetornoXMLException {
		
		log.info("Criando o serviço para inutilizar numeração de Nota Fiscal de Consumidor Eletrônica (INUTILIZAÇÃO)");
		NFeService<NfeInutilizacaoNF2Result> servicoInutilizacao = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.INUTILIZACAO, NfeInutilizacaoNF2Result.class);
		
		TInutNFe inutNFe = (TInutNFe) construtor.getInutilizarDocumentoFiscal(inutilizacao);
		
		log.info("Assinando dados do XML");
		// The signed object replaces the unsigned one, so the later getConteudoXml calls return
		// the signed XML.
		inutNFe = (TInutNFe) assinador.assinarInutilizacao(inutNFe, getConfiguracoes().getCertificadoDigital());
		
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
		
		
		// The processed XML is assembled as text: the signed request followed by the reply with
		// its SOAP envelope removed, wrapped in a ProcInutNFe element with version 4.00. Removal
		// is textual, so only an envelope whose opening and closing text matches these literals
		// exactly is stripped; any other form stays inside the result.
		String xmlRetornoInut = 
				"<ProcInutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">"+
				inutNFe.getConteudoXml()+
				xmlRetornado.replaceAll("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Header/><env:Body><nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4\">", "").replaceAll("</nfeResultMsg></env:Body></env:Envelope>", "")+
				"</ProcInutNFe>";
		
		retorno.setCodigoRetorno(dadosInutilizacao.getCStat());
		retorno.setMensagemRetorno(dadosInutilizacao.getXMotivo());
		retorno.setConteudoXml(xmlRetornoInut);
		// The key id comes from the signed request, not from the reply.
		retorno.setChaveId(inutNFe.getInfInut().getId());
		retorno.setNumeroProtocolo(dadosInutilizacao.getNProt());
		
		return retorno;
	}

	/**
	 * Asks the service status endpoint whether the web service is available for the given
	 * environment and returns code, message, receipt date, environment and observation.
	 */
	@Override
	public IRetornoDisponibilidadeWebservice consultarDisponibilidadeWebservice(AmbienteEnum ambiente)
			throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException,
			GeneralSecurityException, URLWebServiceException, EnvelopXmlException, InvokeWebserviceException,
			RetornoXMLException {
		
		try{
			log.info("Criando o serviço para verificar disponibilidade do webservice da NF-e (CONSULTA STATUS SERVIÇO)");
			
			NFeService<NfeStatusServicoNF2Result> servicoConsulta = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.CONSULTA_STATUS_SERVICO, NfeStatusServicoNF2Result.class);
			//Não é necessário assinar o XML
			SOAPMessage xmlEnvelopado = servicoConsulta.enveloparXml(construtor.getConsultarDisponibilidadeWebservice(ambiente));
			// Logs the SOAPMessage object itself, so the output is its toString rather than the
			// XML text.
			log.debug("XML envelopado: "+xmlEnvelopado);
			
			String xmlRetornado = servicoConsulta.invoke(xmlEnvelopado);
			log.info(xmlRetornado);
			
			JAXBElement<NfeStatusServicoNF2Result> ret = servicoConsulta.getRetorno(xmlRetornado);
			
			TRetConsStatServ retornoRecepcao = ret.getValue().getRetConsStatServ();
			
			RetornoDisponibilidadeWebservice retorno = new RetornoDisponibilidadeWebservice();
			
			retorno.setCodigoRetorno(retornoRecepcao.getCStat());
			retorno.setMensagemRetorno(retornoRecepcao.getXMotivo());
			// The reply's receipt date is read without a null check, so it must be present for
			// this mapping to succeed.
			retorno.setDataRecebimento(retornoRecepcao.getDhRecbto().toGregorianCalendar().getTime());
			// The reply's environment code is turned back into an AmbienteEnum through its lookup
			// by code.
			retorno.setAmbiente(AmbienteEnum.findAmbienteByCodigo(retornoRecepcao.getTpAmb()));
			retorno.setObservacao(retornoRecepcao.getXObs());
			
			return retorno;
		} catch (JAXBException e) {
			log.error("Erro ao transformar o XML em String", e);
			throw new RetornoXMLException(e);
		}
		
	}

	/**
	 * Builds, signs and sends a correction letter for the note with the given sequence number and
	 * text, returning the sent and received XML with batch and event codes. There is no status
	 * check: a rejected event is returned with its code.
	 */
	@Override
	public IRetornoEvento enviarCartaCorrecaoNotaFiscal(INotaFiscal notaFiscal, String numeroSequencial, String conteudoCarta)
			throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, IOException,
			GeneralSecurityException, URLWebServiceException, EnvelopXmlException, InvokeWebserviceException,
			RetornoXMLException {
		
		NFeService<NfeRecepcaoEventoResult> servicoRecepcao = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO, NfeRecepcaoEventoResult.class);
		
		TEnvEvento envEvento = (TEnvEvento) construtor.getEventoCartaCorrecao(notaFiscal, numeroSequencial, conteudoCarta);
		log.info("Assinando dados...");
		String xmlEvento = assinador.assinarEvento(envEvento, getConfiguracoes().getCertificadoDigital());
		
		log.info("Envelopando o XML...");
		SOAPMessage xmlEnvelopado = servicoRecepcao.enveloparXml(xmlEvento);
			
		log.info("Enviando a carta de correção..");
		String xmlRetornado = servicoRecepcao.invoke(xmlEnvelopado);
		log.info(xmlRetornado);
		
		log.info("Processando retorno da carta de correção...");
		JAXBElement<NfeRecepcaoEventoResult> ret = servicoRecepcao.getRetorno(xmlRetornado);
		
		TRetEnvEvento retornoRecepcao = ret.getValue().getRetEnvEvento();
		// A reply without any event result aborts with RetornoXMLException; otherwise the first
		// event result supplies the event code and message.
		if(retornoRecepcao.getRetEvento() != null && !retornoRecepcao.getRetEvento().isEmpty()){
			RetornoEvento retorno = new RetornoEvento();
			// The signed event XML and the raw SOAP reply are both kept so the caller can store
			// them.
			retorno.setXmlEnvio(xmlEvento);
			retorno.setXmlRetorno(xmlRetornado);
			
			retorno.setCodigoRetornoLote(retornoRecepcao.getCStat());
			retorno.setMensagemRetornoLote(retornoRecepcao.getXMotivo());
			if(retornoRecepcao.getRetEvento() != null && !retornoRecepcao.getRetEvento().isEmpty()){
				retorno.setCodigoRetorno(retornoRecepcao.getRetEvento().get(0).getInfEvento().getCStat());
				retorno.setMensagemRetorno(retornoRecepcao.getRetEvento().get(0).getInfEvento().getXMotivo());
			}
			
			return retorno;
		} else {
			throw new RetornoXMLException("Não foi possível obter o retorno do evento de cancelamento");
		}
	}

	/**
	 * Rebuilds and re-signs the note's XML locally, without any web service call, and wraps it
	 * with the note's protocol in an nfeProc element. When the note belongs to a batch the whole
	 * batch is built and signed, and the note is then picked from it by access key.
	 */
	@Override
	public String construirtXmlComProcNFe(INotaFiscal nota) throws NoCertificateException, AssinarXMLException, CertificadoInvalidoException, QrCodeException{
		String conteudoXml = null;
		
		TEnviNFe enviNFe;
		
		if(nota.getLote() != null){
			enviNFe = (TEnviNFe) construtor.getEnviarLoteDocumentosFiscais(nota.getLote());
		} else {
			enviNFe = (TEnviNFe) construtor.getEnviarDocumentoFiscal(nota);
		}
		enviNFe = (TEnviNFe) assinador.assinarEnvioDocumento(enviNFe, getConfiguracoes().getCertificadoDigital(), configuracoesAplicativo.getUf());
		
		// Picks the signed note whose Id, without its first three characters, equals the note's
		// key; if none matches, conteudoXml stays null and String concatenation puts the text null
		// into the output.
		for(TNFe nfe:enviNFe.getNFe()){
			if(nfe.getInfNFe().getId().substring(3).equals(nota.getNumeroChaveAcesso())){
				conteudoXml = nfe.getConteudoXml();
			} 
		}
		
		// The version attribute comes from VersaoXMLEnum.NFE, and the protocol text is appended
		// after the note inside nfeProc, or nothing when the note has no protocol.
		return String.format("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"%s\">%s</nfeProc>", VersaoXMLEnum.NFE.getVersao(), conteudoXml + (nota.getProtocoloNfe() != null ? nota.getProtocoloNfe() : ""));
	}

	/**
	 * Sends a recipient-manifestation event through the RECEPCAO_EVENTO_MD service and returns the
	 * sent and received XML with batch and event codes. No status check is made here; interpreting
	 * the codes is left to the caller.
	 */
	@Override
	public IRetornoEvento emitirManifestacaoDestinatario(IManifestacaoDestinatario manifestacao)
			throws NoCertificateException, IOException, GeneralSecurityException, URLWebServiceException,
			AssinarXMLException, CertificadoInvalidoException, EnvelopXmlException, InvokeWebserviceException,
			RetornoXMLException {
		
		NFeService<NfeRecepcaoEventoResult> servicoRecepcao = NFeWebServiceManager.getInstance().criarServico(NFeWebServiceManager.NFeServicos.RECEPCAO_EVENTO_MD, NfeRecepcaoEventoResult.class);
		
		TEnvEvento envEvento = construtor.getEventoManifestacaoDestinatario(manifestacao);
		log.info("Assinando dados...");
		String xmlEvento = assinador.assinarEvento(envEvento, getConfiguracoes().getCertificadoDigital());
		
		log.info("Envelopando o XML...");
		// Unlike the other operations, this envelope is built with a SOAP header.
		SOAPMessage xmlEnvelopado = servicoRecepcao.enveloparXmlWithHeader(xmlEvento);
			
		log.info("Enviando a manifestação do destinatário...");
		String xmlRetornado = servicoRecepcao.invoke(xmlEnvelopado);
		log.info(xmlRetornado);
		
		log.info("Processando retorno da manifestação...");
		JAXBElement<NfeRecepcaoEventoResult> ret = servicoRecepcao.getRetorno(xmlRetornado);
		
		TRetEnvEvento retornoRecepcao = ret.getValue().getRetEnvEvento();
		
		RetornoEvento retorno = new RetornoEvento();
		retorno.setXmlEnvio(xmlEvento);
		retorno.setXmlRetorno(xmlRetornado);
		
		retorno.setCodigoRetornoLote(retornoRecepcao.getCStat());
		retorno.setMensagemRetornoLote(retornoRecepcao.getXMotivo());
		// The event code and message come from the first event result and stay unset when the
		// reply has none, while the batch code is always copied.
		if(retornoRecepcao.getRetEvento() != null && !retornoRecepcao.getRetEvento().isEmpty()){
			retorno.setCodigoRetorno(retornoRecepcao.getRetEvento().get(0).getInfEvento().getCStat());
			retorno.setMensagemRetorno(retornoRecepcao.getRetEvento().get(0).getInfEvento().getXMotivo());
		}
		
		return retorno;
	}

	/**
	 * Builds and signs the note's submission XML exactly as enviarNotaFiscal does, but returns the
	 * signed text without contacting any web service.
	 */
	@Override
	public String gerarXml(INotaFiscal notaFiscal) throws NoCertificateException, AssinarXMLException,
			CertificadoInvalidoException, IOException, GeneralSecurityException, URLWebServiceException,
			EnvelopXmlException, InvokeWebserviceException, RetornoXMLException, QrCodeException {
		log.info("Construindo e assinando o XML");
		
		ICertificadoDigitalDocumentoFiscal certificado = getConfiguracoes().getCertificadoDigital();
		TEnviNFe enviNFe = (TEnviNFe) assinador.assinarEnvioDocumento(construtor.getEnviarDocumentoFiscal(notaFiscal), certificado, getConfiguracoes().getUf());
		
		//Assinatura do XML de envio
		String xmlAssinado = enviNFe.getConteudoXml();
		
		log.info("XML assinado: " + xmlAssinado);
		return xmlAssinado;
	}

}
