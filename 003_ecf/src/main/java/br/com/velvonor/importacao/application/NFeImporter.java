/*
 * Downloads a single NF-e by its access key through the DF-e distribution query and maps its XML
 * onto the import model. It also provides the XML helpers that DistribuicaoDFeImporter uses.
 * importar validates the key, fills a ConsultaDFeInteresseConfig from the logged-in company, runs
 * the query under a time limit in consultar, unpacks the first docZip and passes the full note to
 * converterXml. converterXml walks infNFe with elemento, texto, valor and data, which search
 * descendants by local name and turn absent values into null or zero instead of failing. Key,
 * lookup, unpacking and parse failures surface as InvalidNFeException, and timeouts or call errors
 * from consultar as IllegalStateException.
 */
package br.com.velvonor.importacao.application;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.importacao.web.exception.InvalidCaptchaException;
import br.com.velvonor.importacao.web.exception.InvalidNFeException;
import br.com.velvonor.importacao.web.model.nfe.NotaFiscal;
import br.com.velvonor.importacao.web.model.nfe.common.Duplicata;
import br.com.velvonor.importacao.web.model.nfe.common.Endereco;
import br.com.velvonor.importacao.web.model.nfe.common.Entidade;
import br.com.velvonor.importacao.web.model.nfe.common.FormaPagamento;
import br.com.velvonor.importacao.web.model.nfe.common.ItemNotaFiscal;
import br.com.velvonor.importacao.web.model.nfe.common.SituacaoNota;
import br.com.velvonor.importacao.web.model.nfe.common.TipoOperacao;
import br.com.velvonor.importacao.web.model.nfe.common.Totais;
import br.com.velvonor.importacao.web.shared.CaptchaTextProvider;
import br.com.velvonor.importacao.web.shared.ConsultaDFeInteresseConfig;
import br.com.velvonor.importacao.web.shared.nfe.NotaFiscalImportResult;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Importação de uma NF-e pela chave de acesso: baixa o XML da nota processada pela distribuição
 * de DF-e da SEFAZ (com o certificado da empresa logada) e o converte no modelo da importação.
 * A consulta não pede captcha; o fornecedor de captcha fica para consultas que o exijam.
 */
public final class NFeImporter {

	private NFeImporter() {
	}

	/**
	 * @param tempoLimite segundos de espera pela SEFAZ; passado esse tempo, a importação falha com
	 *                    "timed out".
	 * @throws InvalidCaptchaException numa consulta que exija captcha, quando o texto não confere
	 *                    (a consulta pela distribuição de DF-e não pede nenhum).
	 */
	public static NotaFiscalImportResult importar(String chaveAcesso, CaptchaTextProvider captcha, IProgressMonitor monitor, int tempoLimite)
			throws InvalidCaptchaException, InvalidNFeException {
		// Non-digits are stripped first, so a key typed with spaces or dots still passes; null
		// becomes an empty string and fails the 44-digit check.
		String chave = chaveAcesso == null ? "" : chaveAcesso.replaceAll("\\D", "");
		if (chave.length() != 44) {
			throw new InvalidNFeException("A chave de acesso deve ter 44 dígitos.");
		}
		// The query targets this one key (chNFe) and uses the logged-in company's certificate,
		// state and CNPJ.
		ConsultaDFeInteresseConfig config = new ConsultaDFeInteresseConfig();
		config.setCertificadoDigital(EmpresaHelper.getCertificadoEmpresaLogada());
		config.setUf(EmpresaHelper.getEstadoEmpresaLogada().getId().toString());
		config.setCnpj(EmpresaHelper.getEmpresaLogada().getCnpj());
		config.setChNFe(chave);

		monitor.subTask("Consultando a NF-e na SEFAZ...");
		// Runs on a worker thread bounded by tempoLimite seconds; a timeout or a failing call
		// arrives as IllegalStateException, not InvalidNFeException.
		String resposta = consultar(new ConsultaDFeInteresse(config), tempoLimite);
		Document retorno = lerXml(resposta);
		String cStat = texto(retorno.getDocumentElement(), "cStat");
		// Only the first docZip is read; a reply without one is reported with its cStat and
		// xMotivo.
		String docZip = texto(retorno.getDocumentElement(), "docZip");
		if (docZip == null) {
			throw new InvalidNFeException("A NF-e não foi encontrada na SEFAZ: " + cStat + " - " + texto(retorno.getDocumentElement(), "xMotivo"));
		}
		String xml;
		try {
			// Any decompression failure is rewrapped, so the caller sees InvalidNFeException for
			// it as well.
			xml = FileHelper.decompress(docZip);
		} catch (Exception e) {
			throw new InvalidNFeException("Não foi possível extrair o XML da NF-e: " + e.getMessage());
		}
		// A document without nfeProc is only a summary, which cannot fill items or totals, so it
		// is refused here with that instruction.
		if (!xml.contains("nfeProc")) {
			throw new InvalidNFeException("Só o resumo da NF-e está disponível: registre a manifestação do destinatário e tente de novo.");
		}
		monitor.subTask("Lendo o XML da NF-e...");
		return new NotaFiscalImportResult(converterXml(xml));
	}

	/**
	 * Waits at most tempoLimite seconds for chamarServico on a one-thread executor. Example: with
	 * 30, a call still running after 30 s raises TimeoutException, which becomes an
	 * IllegalStateException starting with 'Read timed out'. shutdownNow in finally runs on every
	 * path and sends an interrupt to a call still in progress.
	 */
	private static String consultar(ConsultaDFeInteresse consulta, int tempoLimite) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<String> resposta = executor.submit(consulta::chamarServico);
			return resposta.get(tempoLimite, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			throw new IllegalStateException("Read timed out: a SEFAZ não respondeu em " + tempoLimite + " segundos", e);
		} catch (ExecutionException e) {
			// Unwraps the task's exception, so the message shown is the call's own, not the
			// executor's wrapper.
			throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared, so code
			// further up can still see it.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Consulta interrompida", e);
		} finally {
			executor.shutdownNow();
		}
	}

	/** Converte o XML de uma NF-e (NFe ou nfeProc, leiaute 3.10/4.00) no modelo da importação. */
	public static NotaFiscal converterXml(String xml) throws InvalidNFeException {
		// Accepts either a bare NFe or an nfeProc root, because infNFe is searched among all
		// descendants.
		Element raiz = lerXml(xml).getDocumentElement();
		Element infNFe = elemento(raiz, "infNFe");
		if (infNFe == null) {
			throw new InvalidNFeException("O XML não contém uma NF-e.");
		}
		NotaFiscal nota = new NotaFiscal();
		String id = infNFe.getAttribute("Id");
		// Id is 'NFe' followed by the key, so dropping three characters leaves the key. When Id
		// lacks that prefix (getAttribute gives an empty string if it is absent), the first chNFe
		// anywhere under the root is used, or an empty string when there is none.
		nota.setChaveAcesso(id != null && id.startsWith("NFe") ? id.substring(3) : StringUtils.defaultString(texto(raiz, "chNFe")));

		Element ide = elemento(infNFe, "ide");
		nota.setModelo(texto(ide, "mod"));
		nota.setSerie(texto(ide, "serie"));
		String nNF = texto(ide, "nNF");
		// A missing or non-numeric nNF leaves numero null instead of failing the import.
		nota.setNumero(StringUtils.isNumeric(nNF) ? Long.valueOf(nNF) : null);
		nota.setNaturezaOperacao(texto(ide, "natOp"));
		// dhEmi carries date, time and offset, and dEmi, read when dhEmi is absent, carries the
		// date only; data handles both.
		nota.setDataEmissao(data(texto(ide, "dhEmi") != null ? texto(ide, "dhEmi") : texto(ide, "dEmi")));
		nota.setTipoOperacao(TipoOperacao.getTipoOperacao(texto(ide, "tpNF")));
		// When ide has no indPag, the whole infNFe is searched, so an indPag inside the payment
		// group is found. No match gives null.
		nota.setFormaPagamento(FormaPagamento.getFormaPagamento(texto(ide, "indPag") != null ? texto(ide, "indPag") : texto(infNFe, "indPag")));

		nota.setEmitente(entidade(elemento(infNFe, "emit"), "enderEmit"));
		// A note without dest gets a null destinatario, since entidade returns null for a missing
		// element.
		nota.setDestinatario(entidade(elemento(infNFe, "dest"), "enderDest"));

		// Items are appended in document order to the list NotaFiscal already created.
		NodeList dets = infNFe.getElementsByTagNameNS("*", "det");
		for (int i = 0; i < dets.getLength(); i++) {
			nota.getItens().add(item((Element) dets.item(i)));
		}

		// Without ICMSTot, elemento returns null and each valor call below yields zero, so all
		// totals become zero rather than null.
		Element icmsTot = elemento(infNFe, "ICMSTot");
		Totais totais = nota.getTotais();
		totais.setValorTotalBcIcms(valor(icmsTot, "vBC"));
		totais.setValorTotalIcms(valor(icmsTot, "vICMS"));
		totais.setValorTotalBcIcmsST(valor(icmsTot, "vBCST"));
		totais.setValorTotalIcmsST(valor(icmsTot, "vST"));
		totais.setValorTotalProdutos(valor(icmsTot, "vProd"));
		totais.setValorTotalFrete(valor(icmsTot, "vFrete"));
		totais.setValorTotalSeguro(valor(icmsTot, "vSeg"));
		totais.setValorTotalDescontos(valor(icmsTot, "vDesc"));
		totais.setValorTotalIpi(valor(icmsTot, "vIPI"));
		totais.setValorTotalPis(valor(icmsTot, "vPIS"));
		totais.setValorTotalCofins(valor(icmsTot, "vCOFINS"));
		totais.setValorTotalOutrasDespesas(valor(icmsTot, "vOutro"));
		totais.setValorTotalNota(valor(icmsTot, "vNF"));
		// valorTotalNF repeats vNF, so full notes and summaries expose the total in the same
		// field.
		nota.setValorTotalNF(totais.getValorTotalNota());

		// Collects every dup under infNFe; a missing due date becomes null and a missing value
		// becomes zero.
		NodeList dups = infNFe.getElementsByTagNameNS("*", "dup");
		for (int i = 0; i < dups.getLength(); i++) {
			Element dup = (Element) dups.item(i);
			Duplicata duplicata = new Duplicata();
			duplicata.setNumero(texto(dup, "nDup"));
			duplicata.setDataVencimento(data(texto(dup, "dVenc")));
			duplicata.setValor(valor(dup, "vDup"));
			nota.getDuplicatas().add(duplicata);
		}

		// Without infProt, situacao keeps the AUTORIZADA default and dataResp stays null.
		Element infProt = elemento(raiz, "infProt");
		if (infProt != null) {
			nota.setSituacao(SituacaoNota.getSituacao(texto(infProt, "cStat")));
			nota.setDataResp(data(texto(infProt, "dhRecbto")));
		}
		return nota;
	}

	/**
	 * Returns null when the participant element is absent. Otherwise the Entidade gets an
	 * Endereco, which is empty if the address tag is missing. CNPJ is preferred, and CPF is read
	 * only when there is no CNPJ.
	 */
	private static Entidade entidade(Element participante, String tagEndereco) {
		if (participante == null) {
			return null;
		}
		Entidade entidade = new Entidade();
		entidade.setCpfCnpj(texto(participante, "CNPJ") != null ? texto(participante, "CNPJ") : texto(participante, "CPF"));
		entidade.setRazaoSocial(texto(participante, "xNome"));
		entidade.setNomeFantasia(texto(participante, "xFant"));
		entidade.setInscricaoEstadual(texto(participante, "IE"));
		entidade.setEmail(texto(participante, "email"));
		Element ender = elemento(participante, tagEndereco);
		Endereco endereco = new Endereco();
		if (ender != null) {
			String numero = texto(ender, "nro");
			// Logradouro e número juntos ("Rua A, 123"), como na consulta da nota.
			endereco.setLogradouro(StringUtils.defaultString(texto(ender, "xLgr")) + (numero != null ? ", " + numero : ""));
			endereco.setNumero(numero);
			endereco.setComplemento(texto(ender, "xCpl"));
			endereco.setBairro(texto(ender, "xBairro"));
			endereco.setCodMunicipio(texto(ender, "cMun"));
			endereco.setMunicipio(texto(ender, "xMun"));
			endereco.setUf(texto(ender, "UF"));
			endereco.setCep(texto(ender, "CEP"));
			endereco.setFoneFax(texto(ender, "fone"));
		}
		entidade.setEndereco(endereco);
		return entidade;
	}

	/**
	 * nItem gives the position (null when not numeric), prod gives codes and amounts, and each tax
	 * group is read only when present.
	 */
	private static ItemNotaFiscal item(Element det) {
		ItemNotaFiscal item = new ItemNotaFiscal();
		String nItem = det.getAttribute("nItem");
		item.setPosicaoItem(StringUtils.isNumeric(nItem) ? Integer.valueOf(nItem) : null);
		Element prod = elemento(det, "prod");
		item.setCodigo(texto(prod, "cProd"));
		item.setDescricao(texto(prod, "xProd"));
		// EAN codes become an empty string instead of null when absent.
		item.setEanComercial(StringUtils.defaultString(texto(prod, "cEAN")));
		item.setEanTributado(StringUtils.defaultString(texto(prod, "cEANTrib")));
		item.setNcm(texto(prod, "NCM"));
		item.setCfop(texto(prod, "CFOP"));
		item.setUnidadeComercial(texto(prod, "uCom"));
		item.setUnidadeTributada(texto(prod, "uTrib"));
		item.setQuantidadeComercial(valor(prod, "qCom"));
		item.setQuantidadeTributado(valor(prod, "qTrib"));
		item.setValorUnitarioComercial(valor(prod, "vUnCom"));
		item.setValorUnitarioTributado(valor(prod, "vUnTrib"));
		item.setValorItem(valor(prod, "vProd"));
		item.setValorDesconto(valor(prod, "vDesc"));
		item.setValorFrete(valor(prod, "vFrete"));
		item.setValorOutrasDespesas(valor(prod, "vOutro"));

		Element icms = elemento(det, "ICMS");
		if (icms != null) {
			item.setOrigemMercadoria(texto(icms, "orig"));
			// elemento finds the first ICMS element, and the CST and CSOSN lookups search below
			// it. CST is used, or CSOSN when there is no CST.
			item.setCstIcms(texto(icms, "CST") != null ? texto(icms, "CST") : texto(icms, "CSOSN"));
			item.setValorBCIcms(valor(icms, "vBC"));
			item.setAliquotaIcms(valor(icms, "pICMS"));
			item.setValorIcms(valor(icms, "vICMS"));
			item.setValorBCIcmsSt(valor(icms, "vBCST"));
			item.setAliquotaIcmsSt(valor(icms, "pICMSST"));
			item.setValorIcmsSt(valor(icms, "vICMSST"));
		}
		Element ipi = elemento(det, "IPI");
		if (ipi != null) {
			item.setCstIpi(texto(ipi, "CST"));
			item.setValorBCIpi(valor(ipi, "vBC"));
			item.setAliquotaIpi(valor(ipi, "pIPI"));
			item.setValorIpi(valor(ipi, "vIPI"));
		} else {
			// With no IPI group the IPI amounts are zero, not null, and cstIpi stays unset.
			item.setValorBCIpi(BigDecimal.ZERO);
			item.setAliquotaIpi(BigDecimal.ZERO);
			item.setValorIpi(BigDecimal.ZERO);
		}
		Element pis = elemento(det, "PIS");
		// PIS and COFINS keep only their CST; a missing group gives null.
		item.setCstPis(pis == null ? null : texto(pis, "CST"));
		Element cofins = elemento(det, "COFINS");
		item.setCstCofins(cofins == null ? null : texto(cofins, "CST"));
		return item;
	}

	/**
	 * Namespace awareness is needed because the helpers look elements up by local name with
	 * getElementsByTagNameNS. Secure processing is on and DOCTYPE declarations are disallowed, so
	 * a document carrying one fails to parse. The string is encoded as UTF-8 bytes before parsing,
	 * and every parse failure becomes InvalidNFeException with the parser's message.
	 */
	static Document lerXml(String xml) throws InvalidNFeException {
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			fabrica.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new InvalidNFeException("XML inválido: " + e.getMessage());
		}
	}

	/** O primeiro elemento descendente com o nome (sem prefixo de namespace). */
	static Element elemento(Element pai, String nome) {
		// A null parent gives null, so lookups inside a missing section fall through to null or
		// zero instead of throwing.
		if (pai == null) {
			return null;
		}
		// Searches all descendants, not just children, and takes the first in document order, so a
		// same-named tag deeper in an earlier branch wins.
		NodeList lista = pai.getElementsByTagNameNS("*", nome);
		return lista.getLength() == 0 ? null : (Element) lista.item(0);
	}

	/**
	 * Gives the trimmed text of the first matching descendant, or null when there is none; an
	 * empty element gives an empty string.
	 */
	static String texto(Element pai, String nome) {
		Node no = elemento(pai, nome);
		return no == null ? null : no.getTextContent().trim();
	}

	/** Valor decimal do XML (ponto decimal); ausente vale zero. */
	static BigDecimal valor(Element pai, String nome) {
		String texto = texto(pai, nome);
		try {
			// Example: '10.50' becomes 10.50. A blank or absent value, or text BigDecimal rejects
			// such as '10,50', becomes zero.
			return StringUtils.isBlank(texto) ? BigDecimal.ZERO : new BigDecimal(texto);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** Data do XML: data com hora e fuso (2024-03-10T14:30:00-03:00) ou só a data (2024-03-10). */
	static Date data(String texto) {
		// Blank input gives null, and so does text that none of the patterns below can parse.
		if (StringUtils.isBlank(texto)) {
			return null;
		}
		try {
			// The pattern is chosen by length. More than 19 characters means an offset is present
			// (2024-03-10T14:30:00-03:00 has 25), exactly 19 means local date and time, and
			// anything shorter means the date only. Each call builds its own SimpleDateFormat, so
			// no formatter instance is shared between threads.
			if (texto.length() > 19) {
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(texto);
			}
			if (texto.length() == 19) {
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(texto);
			}
			return new SimpleDateFormat("yyyy-MM-dd").parse(texto);
		} catch (ParseException e) {
			return null;
		}
	}
}
