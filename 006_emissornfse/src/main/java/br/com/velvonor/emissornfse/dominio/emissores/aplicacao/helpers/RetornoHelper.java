/*
 * Reads the XML answers of the NFS-e services into the shared response objects: lot send, lot
 * state, lot query, cancellation, query by RPS, note query and the view URL. Each public reader
 * parses the answer string with DOCTYPE declarations refused and takes the text of a node reached
 * by a fixed chain of first and last children. It then pulls tag values out of that text by name
 * through XMLHelper, with tag names chosen per provider by the inherited TagsRespostaAbstract
 * lookups. Messages (code, message, correction) are matched by position, then the operation's own
 * data is read, and when neither was found a catch-all message holding the whole document text is
 * set. Parse and configuration failures are logged and turn into null; dates go through
 * getXMLGregorianCalendar and per-note cancellations through getCancelamento.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.enums.IssNetTipoEventoEnvelopeEnum;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.retornos.TagsRespostaAbstract;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.retorno.EnviarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsCancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfsePorRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarSituacaoLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.TcCancelamentoNfse;
import br.com.velvonor.emissornfse.shared.retorno.TcIdentificacaoNfse;
import br.com.velvonor.emissornfse.shared.retorno.TcMensagemRetorno;
import br.com.velvonor.emissornfse.shared.retorno.TcNfse;
import br.com.velvonor.emissornfse.shared.retorno.TcNfseSemCancelamento;
import br.com.velvonor.emissornfse.shared.retorno.TcProtocolo;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * Classe responsável para o recebimento e leitura do retorno do serviço
 * 
 *
 */
public class RetornoHelper extends TagsRespostaAbstract {

	/**
	 * Shared by all readers: the extracted answer text is logged at info before any tag is read,
	 * and each caught exception is logged at error just before null is returned.
	 */
	private static Logger logger = Logger.getLogger(RetornoHelper.class);

	/**
	 * Reads the answer to a lot send. Unlike the other readers it takes the text four levels down
	 * and goes one level deeper only when that node has a child. It is the only reader that stores
	 * the sent XML (conteudoXml) in the response. Returns null when the answer can't be parsed.
	 */
	public static EnviarLoteRpsResposta getRetornoEnvioResposta(String objJaxb, String conteudoXml, ProvedorNFSeEnum provedor) {

		EnviarLoteRpsResposta retornoEnvioLoteRps;
		try {

			// Secure processing is on and DOCTYPE declarations are refused, so an answer carrying
			// a DOCTYPE fails to parse with a SAXException and the method returns null; every
			// reader below builds its parser the same way.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// The answer is parsed from its characters, so non-ASCII content does not depend on the
			// platform charset.
			Document document = builder.parse(new InputSource(new StringReader(objJaxb)));
			// getTextContent joins the text of all descendants of that node, so the tag searches
			// below work on a plain string rather than on DOM nodes; a document with fewer levels
			// than this chain ends in a NullPointerException, which is not among the caught
			// exceptions.
			String textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getTextContent(); // elemento que é retonado o texto

			// When the node has a further child, that child's text replaces the one just read, so
			// both shapes of answer end up in textContent.
			if (document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild() != null) {
				textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild().getTextContent();
			}

			logger.info("\n\nRETORNO: [" + textContent + "]\n\n");

			// Busca as resposta do RETORNO do SERVIÇO
			List<String> tagCodigos = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCodigo());
			// The three lists are read independently and matched only by position: entry i of each
			// is taken as part of the same message.
			List<String> tagMessage = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getMensagem());
			List<String> tagCorrecao = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCorrecao());
			retornoEnvioLoteRps = new EnviarLoteRpsResposta();

			for (int i = 0; i < tagCodigos.size(); i++) {

				TcMensagemRetorno mensagemRetorno = new TcMensagemRetorno(); // Se deseja pegar a mensagem de retorno do
																				// serviço

				mensagemRetorno.setCodigo(tagCodigos.size() > i && tagCodigos.size() != 0 ? tagCodigos.get(i) : "");
				// The loop runs once per code; a message or correction list shorter than the code
				// list gives an empty string for the missing entries instead of an index error.
				// Example: two codes and one message give a second message with an empty text.
				mensagemRetorno.setMensagem((tagMessage.size() > i && tagMessage.size() != 0 ? tagMessage.get(i) : ""));
				mensagemRetorno.setCorrecao((tagCorrecao.size() > i && tagCorrecao.size() != 0 ? tagCorrecao.get(i) : ""));
				// Called once per code with a new TcMensagemRetorno; whether the response keeps
				// all of them or only the last is decided by EnviarLoteRpsResposta.
				retornoEnvioLoteRps.setMensagemRetorno(mensagemRetorno);

			} // fim for

			// Leitura das tags referentes ao protocolo do lote para fazer o for
			List<String> tagLote = XMLHelper.getTagValues(textContent, getEnvioTagResposta(provedor).getNumeroLote());
			List<String> tagRecebimento = XMLHelper.getTagValues(textContent, getEnvioTagResposta(provedor).getDataRecebimento());
			List<String> tagProtocolo = XMLHelper.getTagValues(textContent, getEnvioTagResposta(provedor).getProtocolo());

			// Protocol entries are driven by the lot-number list; protocol and receipt date lists
			// are matched to it by position.
			for (int i = 0; i < tagLote.size(); i++) {

				TcProtocolo protocolo = new TcProtocolo(); // Datas referente ao lote

				// The lot number must be a decimal integer: BigInteger throws
				// NumberFormatException otherwise, and that unchecked exception is not caught
				// here, so it reaches the caller.
				protocolo.setNrLote(new BigInteger(tagLote.size() > i && tagLote.size() != 0 ? tagLote.get(i) : null));
				protocolo.setNrProtocolo((tagProtocolo.size() > i && tagProtocolo.size() != 0 ? tagProtocolo.get(i) : null));
				// A receipt date that doesn't fit yyyy-MM-dd HH:mm:ss once T is replaced leaves
				// dtRecebimento null, since getXMLGregorianCalendar logs and returns null.
				protocolo.setDtRecebimento((tagRecebimento.size() > i && tagRecebimento.size() != 0 ? getXMLGregorianCalendar(tagRecebimento.get(i)) : null));

				retornoEnvioLoteRps.setProtocolo(protocolo);

			} // fim for

			// Neither a message nor a protocol means none of the expected tags matched; the
			// catch-all message keeps the whole document text so the caller still receives what
			// came back instead of an empty response.
			if (retornoEnvioLoteRps.getMensagemRetorno() == null && retornoEnvioLoteRps.getProtocolo() == null) {
				retornoEnvioLoteRps.setMensagemRetorno(getSomeThingExpection(document));
			}

			retornoEnvioLoteRps.setConteudoXml(conteudoXml);

		} catch (SAXException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(e);
			return null;
		}

		return retornoEnvioLoteRps;
	}

	/**
	 * Reads the answer to a lot state query. Message tags are looked up with the
	 * CONSULTAR_SITUACAO_LOTE_RPS event and searched with that entry's namespace, while lot number
	 * and state use the plain tag search; like the readers below it takes the text five levels
	 * down.
	 */
	public static EsConsultarSituacaoLoteRpsResposta getRetornoConsultaSituacaoResposta(String objJaxb, ProvedorNFSeEnum provedor) {
		EsConsultarSituacaoLoteRpsResposta consultarSituacaoLoteRpsResposta;
		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(objJaxb)));
			String textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild().getTextContent();
			logger.info("\n\nRETORNO: [" + textContent + "]\n\n");

			// Busca as resposta do RETORNO do SERVIÇO
			List<String> tagCodigos = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS).getCodigo(), getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS).getNameSpace());
			List<String> tagMessage = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS).getMensagem(), getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS).getNameSpace());
			List<String> tagCorrecao = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS).getCorrecao(), getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS).getNameSpace());
			List<String> tagNumeroLote = XMLHelper.getTagValues(textContent, getConsultaSituacaoTagResposta(provedor).getNumeroLote());
			List<String> tagSituacaoLote = XMLHelper.getTagValues(textContent, getConsultaSituacaoTagResposta(provedor).getSituacaoLote());

			consultarSituacaoLoteRpsResposta = new EsConsultarSituacaoLoteRpsResposta();

			// Lot numbers drive the loop and the state list is indexed with the same i, so it must
			// have at least as many entries; each pass calls the same two setters. Both values
			// must be decimal integers, else NumberFormatException reaches the caller.
			for (int i = 0; i < tagNumeroLote.size(); i++) {
				consultarSituacaoLoteRpsResposta.setNrLoteRps(new BigInteger(tagNumeroLote.get(i)));
				consultarSituacaoLoteRpsResposta.setStLote(new Integer(tagSituacaoLote.get(i)));
			} // fim for

			// Same position matching of code, message and correction as in the lot send reader,
			// with empty strings for missing message or correction entries.
			for (int i = 0; i < tagCodigos.size(); i++) {

				TcMensagemRetorno mensagemRetorno = new TcMensagemRetorno(); // Se deseja pegar a mensagem de retorno do
																				// serviço

				mensagemRetorno.setCodigo(tagCodigos.size() > i && tagCodigos.size() != 0 ? tagCodigos.get(i) : "");
				mensagemRetorno.setMensagem((tagMessage.size() > i && tagMessage.size() != 0 ? tagMessage.get(i) : ""));
				mensagemRetorno.setCorrecao((tagCorrecao.size() > i && tagCorrecao.size() != 0 ? tagCorrecao.get(i) : ""));
				consultarSituacaoLoteRpsResposta.setMensagemRetorno(mensagemRetorno);

			} // fim for

			// Fallback used when no message and no lot number were set.
			if (consultarSituacaoLoteRpsResposta.getMensagemRetorno() == null && consultarSituacaoLoteRpsResposta.getNrLoteRps() == null) {
				consultarSituacaoLoteRpsResposta.setMensagemRetorno(getSomeThingExpection(document));
			}

		} catch (SAXException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(e);
			return null;
		}

		return consultarSituacaoLoteRpsResposta;
	}

	/**
	 * Reads the answer to a lot query into a ListaNfse with one TcNfse per authentication code
	 * found, each carrying the note data and, when its own part of the answer has a cancellation
	 * date, a TcCancelamentoNfse.
	 */
	public static EsConsultarLoteRpsResposta getRetornoConsultarLoteRpsEnvio(String objJaxb, ProvedorNFSeEnum provedor) {

		EsConsultarLoteRpsResposta consultarLoteRps;
		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(objJaxb)));
			String textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild().getTextContent();
			logger.info("\n\nRETORNO: [" + textContent + "]\n\n");

			// Busca as resposta do RETORNO do SERVIÇO
			List<String> tagCodigos = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCodigo());
			List<String> tagMessage = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getMensagem());
			List<String> tagCorrecao = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCorrecao());
			consultarLoteRps = new EsConsultarLoteRpsResposta();

			for (int i = 0; i < tagCodigos.size(); i++) {

				TcMensagemRetorno mensagemRetorno = new TcMensagemRetorno(); // Se deseja pegar a mensagem de retorno do
																				// serviço

				mensagemRetorno.setCodigo(tagCodigos.size() > i && tagCodigos.size() != 0 ? tagCodigos.get(i) : "");
				mensagemRetorno.setMensagem((tagMessage.size() > i && tagMessage.size() != 0 ? tagMessage.get(i) : ""));
				mensagemRetorno.setCorrecao((tagCorrecao.size() > i && tagCorrecao.size() != 0 ? tagCorrecao.get(i) : ""));
				consultarLoteRps.setMensagemRetorno(mensagemRetorno);
			}

			// Leitura das tags referentes a resposta da consulta de lote para fazer o for
			List<String> tagNrNfse = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroNfse());
			List<String> tagCdAutenticacao = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getCodigoAutenticacao());
			List<String> tagDtEmissaoNfs = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getDataEmissaoNfse());
			List<String> tagNrRps = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroRps());
			List<String> tagNrEmissorRps = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroEmissorRps());
			// The lists read above are used as they are for every provider but ISS_NET, whose
			// NFS-e and RPS number lists are replaced here.
			if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
				// ISS_NET names both numbers tc:Numero, so each note's NFS-e number is read right under
				// tc:InfNfse and its RPS number under tc:IdentificacaoRps, one entry per note.
				tagNrNfse = XMLHelper.getTagValuesWithReference(textContent, "tc:InfNfse", getConsultaTagResposta(provedor).getNumeroNfse());
				// The recursive search receives the text with every whitespace character removed,
				// so spaces and line breaks between tags, and inside values, are gone from what it
				// reads.
				tagNrRps = XMLHelper.getTagValuesRecursive(textContent.replaceAll("\\s+", ""), getConsultaTagResposta(provedor).getNumeroRps(), "tc:IdentificacaoRps");
			}
			// Each note's part of the answer runs from its own authentication code to the next
			// note's, so its cancelamento, when it has one, is read there and not by list index.
			String[] partesNotas = textContent.split("<" + getConsultaTagResposta(provedor).getCodigoAutenticacao() + ">");
			EsConsultarLoteRpsResposta.ListaNfse nfseList = new EsConsultarLoteRpsResposta.ListaNfse();

			// The number of authentication codes sets the number of notes; the emission date and,
			// for ISS_NET and EQUIPLANO, the NFS-e number are read with get(i) and need an entry
			// per code, while emitter and RPS numbers become null when their lists are shorter.
			for (int i = 0; i < tagCdAutenticacao.size(); i++) {
				TcNfse nfse = new TcNfse();
				TcNfseSemCancelamento nfseValida = new TcNfseSemCancelamento();
				TcCancelamentoNfse nfseCancelada = null;

				// Nota VALIDA
				nfseValida.setCdAutenticacao(tagCdAutenticacao.get(i));
				// An emission date that can't be parsed leaves dtEmissaoNfs null rather than
				// failing.
				nfseValida.setDtEmissaoNfs(getXMLGregorianCalendar(tagDtEmissaoNfs.get(i)));
				nfseValida.setNrEmissorRps((tagNrEmissorRps.size() > i ? new BigInteger(tagNrEmissorRps.get(i)) : null));

				// The two provider branches do the same thing; for any other provider nrNfs and
				// nrRps are left unset.
				if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
					nfseValida.setNrNfs(new BigInteger(tagNrNfse.get(i)));
					nfseValida.setNrRps((tagNrRps.size() > i ? new BigInteger(tagNrRps.get(i)) : null));
				} else if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
					nfseValida.setNrNfs(new BigInteger(tagNrNfse.get(i)));
					nfseValida.setNrRps((tagNrRps.size() > i ? new BigInteger(tagNrRps.get(i)) : null));
				}

				// Nota Cancelada
				nfseCancelada = getCancelamento(partesNotas, i);

				nfse.setNfse(nfseValida);
				nfse.setCancelamento(nfseCancelada);
				nfseList.getNfse().add(nfse);

			} // fim for
				// adicionar a lista de nfse no lote rps
			consultarLoteRps.setListaNfse(nfseList);

			// An empty list with no message means none of the expected tags matched, so the
			// catch-all message is added; the list itself is still set, empty.
			if (consultarLoteRps.getMensagemRetorno() == null && consultarLoteRps.getListaNfse().getNfse().isEmpty()) {
				consultarLoteRps.setMensagemRetorno(getSomeThingExpection(document));
			}

		} catch (SAXException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(e);
			return null;
		}
		return consultarLoteRps;
	}

	/**
	 * Reads the answer to an NFS-e cancellation. Message tags use the CANCELAR_NFSE event entry
	 * and its namespace; success and cancellation date use the plain tag search.
	 */
	public static EsCancelarNfseResposta getRetornoCancelarNFSeEnvio(String objJaxb, ProvedorNFSeEnum provedor) {
		EsCancelarNfseResposta cancelarNfseResposta;

		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(objJaxb)));
			String textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild().getTextContent();
			logger.info("\n\nRETORNO: [" + textContent + "]\n\n");

			// Busca a resposta
			List<String> tagCodigos = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE).getCodigo(), getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE).getNameSpace());
			List<String> tagMessage = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE).getMensagem(), getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE).getNameSpace());
			List<String> tagCorrecao = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE).getCorrecao(), getMensagemTagResposta(provedor, IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE).getNameSpace());

			// Leitura das mensagem de retorno
			cancelarNfseResposta = new EsCancelarNfseResposta();

			for (int i = 0; i < tagCodigos.size(); i++) {

				TcMensagemRetorno mensagemRetorno = new TcMensagemRetorno(); // caso queira pegar a mensagem de retorno do
																				// serviço

				mensagemRetorno.setCodigo((tagCodigos.size() > i && tagCodigos.size() != 0 ? tagCodigos.get(i) : ""));
				mensagemRetorno.setMensagem((tagMessage.size() > i && tagMessage.size() != 0 ? tagMessage.get(i) : ""));
				mensagemRetorno.setCorrecao((tagCorrecao.size() > i && tagCorrecao.size() != 0 ? tagCorrecao.get(i) : ""));

				cancelarNfseResposta.setMensagemRetorno(mensagemRetorno);

			} // fim for


			List<String> tagSucesso = XMLHelper.getTagValues(textContent, getCancelamentoTagResposta(provedor).getSucesso());
			List<String> tagCancelamento = XMLHelper.getTagValues(textContent, getCancelamentoTagResposta(provedor).getDataCancelamento());

			// Each success tag sets sucesso to true and takes the cancellation date at the same
			// position, so the date list must be at least as long; with several success tags the
			// setters run once per tag.
			for (int i = 0; i < tagSucesso.size(); i++) {

				cancelarNfseResposta.setSucesso(true);
				cancelarNfseResposta.setDtCancelamento(getXMLGregorianCalendar(tagCancelamento.get(i)));

			} // fim for

			// The fallback depends on the date, not on sucesso: a success tag whose date couldn't
			// be parsed leaves the date null, so the catch-all message is added as well.
			if (cancelarNfseResposta.getMensagemRetorno() == null && cancelarNfseResposta.getDtCancelamento() == null) {
				cancelarNfseResposta.setMensagemRetorno(getSomeThingExpection(document));
			}

		} catch (SAXException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(e);
			return null;
		}

		return cancelarNfseResposta;
	}

	/**
	 * Reads the answer to a query by RPS. For each authentication code it builds a
	 * TcIdentificacaoNfse and sets it on the response, carrying a cancelled flag instead of
	 * cancellation details.
	 */
	public static EsConsultarNfsePorRpsResposta getRetornoConsultarNfsePorRps(String objJaxb, ProvedorNFSeEnum provedor) {
		EsConsultarNfsePorRpsResposta consultarNfsePorRpsResposta;

		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(objJaxb)));
			String textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild().getTextContent();
			logger.info("\n\nRETORNO: [" + textContent + "]\n\n");

			// Busca as resposta do RETORNO do SERVIÇO
			List<String> tagCodigos = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCodigo());
			List<String> tagMessage = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getMensagem());
			List<String> tagCorrecao = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCorrecao());
			consultarNfsePorRpsResposta = new EsConsultarNfsePorRpsResposta();

			for (int i = 0; i < tagCodigos.size(); i++) {

				TcMensagemRetorno mensagemRetorno = new TcMensagemRetorno(); // Se deseja pegar a mensagem de retorno do
																				// serviço

				mensagemRetorno.setCodigo(tagCodigos.size() > i && tagCodigos.size() != 0 ? tagCodigos.get(i) : "");
				mensagemRetorno.setMensagem((tagMessage.size() > i && tagMessage.size() != 0 ? tagMessage.get(i) : ""));
				mensagemRetorno.setCorrecao((tagCorrecao.size() > i && tagCorrecao.size() != 0 ? tagCorrecao.get(i) : ""));
				consultarNfsePorRpsResposta.setMensagemRetorno(mensagemRetorno);

			} // fim for

			// Leitura das tags referentes a resposta da consulta para fazer o for
			List<String> tagNrNfse = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroNfse());
			List<String> tagCdAutenticacao = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getCodigoAutenticacao());
			List<String> tagNrRps = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroRps());
			List<String> tagNrEmissorRps = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroEmissorRps());
			// Values of the cancellation success tag are only counted: the note at position i is
			// flagged cancelled when this list has more than i entries. Example: one success tag
			// flags note 0 only.
			List<String> statusCancelado = XMLHelper.getTagValues(textContent, getCancelamentoTagResposta(provedor).getSucesso());

			for (int i = 0; i < tagCdAutenticacao.size(); i++) {
				TcIdentificacaoNfse nfse = new TcIdentificacaoNfse();
				nfse.setCdAutenticacao(tagCdAutenticacao.get(i));
				// Unlike the other readers, the emitter number here is required: get(i) needs one
				// entry per authentication code.
				nfse.setNrEmissorRps(new BigInteger(tagNrEmissorRps.get(i)));
				nfse.setStatusCancelado(statusCancelado.size() > i ? true : false);

				if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
					// For ISS_NET the NFS-e number always comes from the first entry of its list
					// and the RPS number from the second entry of its list, whatever i is;
					// EQUIPLANO takes both by position i.
					nfse.setNrNfse(new BigInteger(tagNrNfse.get(0)));
					nfse.setNrRps((tagNrRps.size() > i ? new BigInteger(tagNrRps.get(1)) : null));
				} else if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
					nfse.setNrNfse(new BigInteger(tagNrNfse.get(i)));
					nfse.setNrRps((tagNrRps.size() > i ? new BigInteger(tagNrRps.get(i)) : null));
				}

				consultarNfsePorRpsResposta.setNfse(nfse);

			} // fim for

			// Fallback used when no message and no note were set.
			if (consultarNfsePorRpsResposta.getMensagemRetorno() == null && consultarNfsePorRpsResposta.getNfse() == null) {
				consultarNfsePorRpsResposta.setMensagemRetorno(getSomeThingExpection(document));
			}

		} catch (SAXException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(e);
			return null;
		}

		return consultarNfsePorRpsResposta;

	}

	/**
	 * Reads the answer to an NFS-e query into a ListaNfse, one TcNfse per authentication code, in
	 * the same way as the lot query reader, plus a second cancellation check by NFS-e number.
	 */
	public static EsConsultarNfseResposta getRetornoConsultarNfse(String objJaxb, ProvedorNFSeEnum provedor) {

		EsConsultarNfseResposta consultarNfseResposta;
		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(objJaxb)));
			String textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild().getTextContent();
			logger.info("\n\nRETORNO: [" + textContent + "]\n\n");

			// Busca as resposta do RETORNO do SERVIÇO
			List<String> tagCodigos = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCodigo());
			List<String> tagMessage = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getMensagem());
			List<String> tagCorrecao = XMLHelper.getTagValues(textContent, getMensagemTagResposta(provedor).getCorrecao());
			consultarNfseResposta = new EsConsultarNfseResposta();

			for (int i = 0; i < tagCodigos.size(); i++) {

				TcMensagemRetorno mensagemRetorno = new TcMensagemRetorno(); // Se deseja pegar a mensagem de retorno do
																				// serviço

				mensagemRetorno.setCodigo(tagCodigos.size() > i && tagCodigos.size() != 0 ? tagCodigos.get(i) : "");
				mensagemRetorno.setMensagem((tagMessage.size() > i && tagMessage.size() != 0 ? tagMessage.get(i) : ""));
				mensagemRetorno.setCorrecao((tagCorrecao.size() > i && tagCorrecao.size() != 0 ? tagCorrecao.get(i) : ""));
				consultarNfseResposta.setMensagemRetorno(mensagemRetorno);

			}

			// Each character becomes one ISO-8859-1 byte and the bytes are read back as UTF-8, so
			// a pair such as Ã§ becomes ç; a lone byte at or above 0x80 that is not valid UTF-8,
			// such as a single é, becomes the replacement character.
			byte[] ptext = textContent.getBytes(Charset.forName("ISO-8859-1"));
			String value = new String(ptext, Charset.forName("UTF-8"));
			// Only the ISS_NET RPS search reads this re-decoded, whitespace-free copy; every other
			// search uses textContent.
			value = value.replaceAll("\\s+", "");

			// Leitura das tags referentes a resposta da consulta para fazer o for
			List<String> tagNrRps = null;
			// Replaced below for ISS_NET by the numbers read right under tc:InfNfse.
			List<String> tagNrNfse = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroNfse());

			if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
				tagNrRps = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroRps());
			} else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
				// The ISS_NET RPS numbers are searched with the NFS-e number tag name, limited to
				// what lies under tc:IdentificacaoRps.
				tagNrRps = XMLHelper.getTagValuesRecursive(value, getConsultaTagResposta(provedor).getNumeroNfse(), "tc:IdentificacaoRps");
				tagNrNfse = XMLHelper.getTagValuesWithReference(textContent, "tc:InfNfse", getConsultaTagResposta(provedor).getNumeroNfse());
			}

			List<String> tagCdAutenticacao = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getCodigoAutenticacao());
			List<String> tagDtEmissaoNfs = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getDataEmissaoNfse());
			List<String> tagNrEmissorRps = XMLHelper.getTagValues(textContent, getConsultaTagResposta(provedor).getNumeroEmissorRps());
			// Same split as in the lot query reader: piece i + 1 is note i's part of the answer.
			String[] partesNotas = textContent.split("<" + getConsultaTagResposta(provedor).getCodigoAutenticacao() + ">");
			// Every value of a tag literally named NumeroNfse, wherever it appears in the answer,
			// is gathered for the check in the loop below.
			List<String> tagNfseCanceladas = XMLHelper.getTagValues(textContent, "NumeroNfse");
			EsConsultarNfseResposta.ListaNfse nfseList = new EsConsultarNfseResposta.ListaNfse();

			for (int i = 0; i < tagCdAutenticacao.size(); i++) {
				TcNfse nfse = new TcNfse();
				TcNfseSemCancelamento nfseValida = new TcNfseSemCancelamento();
				TcCancelamentoNfse nfseCancelada = null;

				// Nota VALIDA
				nfseValida.setCdAutenticacao(tagCdAutenticacao.get(i));
				nfseValida.setDtEmissaoNfs(getXMLGregorianCalendar(tagDtEmissaoNfs.get(i)));
				nfseValida.setNrEmissorRps((tagNrEmissorRps.size() > i ? new BigInteger(tagNrEmissorRps.get(i)) : null));
				// nrNfs is read with get(i) for every provider here, so the NFS-e number list
				// needs one entry per authentication code.
				nfseValida.setNrNfs(new BigInteger(tagNrNfse.get(i)));
				nfseValida.setNrRps((tagNrRps.size() > i ? new BigInteger(tagNrRps.get(i)) : null));

				// Nota Cancelada
				nfseCancelada = getCancelamento(partesNotas, i);

				// When any gathered NumeroNfse value equals this note's number, the cancellation
				// becomes a new empty TcCancelamentoNfse, replacing one that getCancelamento may
				// have built with date and reason.
				for (String nr : tagNfseCanceladas) {
					if (tagNrNfse.get(i).equals(nr)) {
						nfseCancelada = new TcCancelamentoNfse();
					}
				}

				nfse.setNfse(nfseValida);
				nfse.setCancelamento(nfseCancelada);
				nfseList.getNfse().add(nfse);
			}

			consultarNfseResposta.setListaNfse(nfseList);

			// Fallback used when no message was set and no note was found.
			if (consultarNfseResposta.getMensagemRetorno() == null && consultarNfseResposta.getListaNfse().getNfse().isEmpty()) {
				consultarNfseResposta.setMensagemRetorno(getSomeThingExpection(document));
			}

		} catch (SAXException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(e);
			return null;
		}
		return consultarNfseResposta;
	}

	/**
	 * Obtém a URL de Visualização da NFSe.
	 *
	 * @param objJaxb
	 * @param provedor
	 * @return
	 */
	public static String getConsultarUrlVisualizacaoNfse(String objJaxb, ProvedorNFSeEnum provedor) {
		// The answer is parsed and reduced to text the same way as in the other readers; only the
		// first UrlVisualizacao value is returned, and a parse failure also gives null.
		try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(objJaxb)));
			String textContent = document.getFirstChild().getLastChild().getFirstChild().getFirstChild().getFirstChild().getTextContent();
			logger.info("\n\nRETORNO: [" + textContent + "]\n\n");

			// Obtem URL;
			List<String> urlVisualizacao = XMLHelper.getTagValues(textContent, "UrlVisualizacao");
			// An answer without UrlVisualizacao returns null.
			return urlVisualizacao.isEmpty() ? null : urlVisualizacao.get(0);
		} catch (SAXException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error(e);
			return null;
		}
	}

	/**
	 * The cancellation of note i, read from that note's own part of the answer (partesNotas[i + 1],
	 * from its authentication code to the next note's); null when that part has no dtCancelamento.
	 */
	private static TcCancelamentoNfse getCancelamento(String[] partesNotas, int i) {
		// A note index past the last piece reads an empty string, which has no dtCancelamento and
		// so yields null. Example: two notes split into three pieces, so i = 0 reads piece 1 and i
		// = 1 reads piece 2.
		String parteNota = partesNotas.length > i + 1 ? partesNotas[i + 1] : "";
		List<String> dtCancelamento = XMLHelper.getTagValues(parteNota, "dtCancelamento");
		if (dtCancelamento.isEmpty()) {
			return null;
		}
		// Only the first date and reason of the piece are used; a missing reason leaves
		// dsCancelamento null while the date still marks the note cancelled.
		List<String> dsCancelamento = XMLHelper.getTagValues(parteNota, "dsCancelamento");
		TcCancelamentoNfse nfseCancelada = new TcCancelamentoNfse();
		// If the date text can't be parsed the object is still returned, with a null date.
		nfseCancelada.setDtCancelamento(getXMLGregorianCalendar(dtCancelamento.get(0)));
		nfseCancelada.setDsCancelamento(dsCancelamento.isEmpty() ? null : dsCancelamento.get(0));
		return nfseCancelada;
	}

	/**
	 * Builds the catch-all message every reader falls back on: code unknow and, as the message,
	 * the joined text of all nodes under the root element, so tags are lost but their text stays.
	 */
	private static TcMensagemRetorno getSomeThingExpection(Document document) {
		String textContent;
		textContent = document.getDocumentElement().getTextContent();

		TcMensagemRetorno mensagemRetorno = new TcMensagemRetorno();
		mensagemRetorno.setCodigo("unknow");
		mensagemRetorno.setMensagem(textContent);

		return mensagemRetorno;
	}

	/**
	 * Converte a data recebida no retorno em XMLGregorianCalendar
	 *
	 * @param dateToParse
	 *            data a ser parseada
	 * @return XMLGregorianCalendar data parseada
	 */
	private static XMLGregorianCalendar getXMLGregorianCalendar(String dateToParse) {
		XMLGregorianCalendar xmlGregorianCalendar;
		DatatypeFactory datatypeFactory;
		try {
			GregorianCalendar calendar = new GregorianCalendar();
			// Every T becomes a space, then the yyyy-MM-dd HH:mm:ss pattern is applied; parse
			// reads only the leading part it needs, so fractions of a second or an offset after
			// the seconds are ignored. A value without a time fails with ParseException and null
			// is returned. The default SimpleDateFormat is lenient, so out-of-range fields roll
			// over instead of failing.
			Date dob = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateToParse.replace("T", " "));
			// Parsing and the fields read back below both use the default time zone, so the
			// wall-clock values of the text come through unchanged.
			calendar.setTime(dob);
			// A new factory is looked up on every call; a DatatypeConfigurationException from it
			// is logged and gives null.
			datatypeFactory = DatatypeFactory.newInstance();

			// Calendar months start at 0, hence the + 1; milliseconds and time zone are left
			// undefined, so the result carries no offset.
			xmlGregorianCalendar = datatypeFactory.newXMLGregorianCalendar(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), dob.getHours(), dob.getMinutes(), dob.getSeconds(), DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
		} catch (DatatypeConfigurationException e) {
			logger.error(e);
			return null;
		} catch (ParseException e) {
			logger.error(e);
			return null;
		}
		return xmlGregorianCalendar;
	}

}
