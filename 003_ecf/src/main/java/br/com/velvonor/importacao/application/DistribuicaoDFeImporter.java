/*
 * Walks the SEFAZ distribution of DF-e documents batch by batch and turns each unpacked document
 * into a NotaFiscal. importar sends one query per batch, checks its cStat, decompresses every
 * docZip and hands the XML to converter. converter parses summaries here and full notes through
 * NFeImporter.converterXml. The ConsultaDFeInteresseConfig given to the constructor is shared
 * state: after each batch its ultNSU is moved forward, so the next query and the caller both see
 * where the search stopped.
 */
package br.com.velvonor.importacao.application;

import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.importacao.web.model.nfe.common.Endereco;
import br.com.velvonor.importacao.web.model.nfe.common.Entidade;
import br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal;
import br.com.velvonor.importacao.web.model.nfe.common.SituacaoNota;
import br.com.velvonor.importacao.web.model.nfe.common.TipoOperacao;
import br.com.velvonor.importacao.web.shared.ConsultaDFeInteresseConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Busca na distribuição de DF-e as NF-e destinadas ao interessado depois do último NSU recebido,
 * lote a lote até o NSU máximo: resumos (resNFe) e notas completas (procNFe). Eventos ficam de
 * fora.
 */
public class DistribuicaoDFeImporter {

	private static Logger log = Logger.getLogger(DistribuicaoDFeImporter.class);

	/** Limite de lotes por busca (50 documentos cada), para não consumir a SEFAZ indevidamente. */
	private static final int MAXIMO_LOTES = 20;

	/**
	 * Held by reference, as the constructor assigns it: importar writes ultNSU back into this
	 * object, so the caller's own config shows the progress after the call.
	 */
	private final ConsultaDFeInteresseConfig config;

	public DistribuicaoDFeImporter(ConsultaDFeInteresseConfig config) {
		this.config = config;
	}

	/**
	 * Collects notes over at most MAXIMO_LOTES queries. The loop stops early when the monitor is
	 * cancelled (checked before each batch), when cStat is not 138, or when ultNSU is missing or
	 * equals maxNSU. If the call or the parsing throws, the exception propagates and the notes of
	 * earlier batches are not returned, while config keeps the ultNSU already advanced.
	 */
	public List<NotaFiscal> importar(IProgressMonitor monitor) throws Exception {
		List<NotaFiscal> notas = new ArrayList<NotaFiscal>();
		for (int lote = 0; lote < MAXIMO_LOTES && !monitor.isCanceled(); lote++) {
			// A blank ultNSU is shown as 0 in the progress text.
			monitor.subTask("Consultando documentos a partir do NSU " + StringUtils.defaultIfBlank(config.getUltNSU(), "0") + "...");
			// A new query object per batch, built from the config after the previous batch stored
			// its ultNSU.
			Element retorno = NFeImporter.lerXml(new ConsultaDFeInteresse(config).chamarServico()).getDocumentElement();
			String cStat = NFeImporter.texto(retorno, "cStat");
			if (!"138".equals(cStat)) {
				// 137: nenhum documento novo; os demais (656 consumo indevido, 593 etc.) encerram a busca.
				log.info("Distribuição de DF-e: " + cStat + " - " + NFeImporter.texto(retorno, "xMotivo"));
				break;
			}
			// The namespace wildcard matches docZip by local name, whatever namespace the reply
			// uses.
			NodeList documentos = retorno.getElementsByTagNameNS("*", "docZip");
			for (int i = 0; i < documentos.getLength(); i++) {
				Element docZip = (Element) documentos.item(i);
				// The text content is trimmed before FileHelper.decompress, so surrounding
				// whitespace never reaches it.
				NotaFiscal nota = converter(FileHelper.decompress(docZip.getTextContent().trim()));
				if (nota != null) {
					// The NSU comes from the docZip attribute, not from the XML inside, so
					// summaries and full notes carry it the same way.
					nota.setNsu(docZip.getAttribute("NSU"));
					notas.add(nota);
				}
			}
			String ultNSU = NFeImporter.texto(retorno, "ultNSU");
			String maxNSU = NFeImporter.texto(retorno, "maxNSU");
			// ultNSU is stored before the stop test, so even the last batch leaves the config past
			// what was read. It comes from the reply, so skipped event documents still advance it.
			config.setUltNSU(ultNSU);
			// Example: ultNSU 150 with maxNSU 150 ends the loop, while ultNSU 100 with maxNSU 150
			// queries again if the batch limit allows.
			if (ultNSU == null || ultNSU.equals(maxNSU)) {
				break;
			}
		}
		return notas;
	}

	/** Nota do documento, se for resumo ou NF-e processada; eventos dão null. */
	static NotaFiscal converter(String xml) throws Exception {
		if (xml.contains("<resNFe")) {
			return converterResumo(NFeImporter.lerXml(xml).getDocumentElement());
		}
		if (xml.contains("nfeProc")) {
			return NFeImporter.converterXml(xml);
		}
		return null;
	}

	/**
	 * Fills only what a summary holds: the key, the issuer (with an empty Endereco and no
	 * recipient), dates, operation type, total and situation. Items, duplicatas and totais stay as
	 * NotaFiscal creates them.
	 */
	private static NotaFiscal converterResumo(Element resNFe) {
		NotaFiscal nota = new NotaFiscal();
		nota.setChaveAcesso(NFeImporter.texto(resNFe, "chNFe"));
		Entidade emitente = new Entidade();
		emitente.setCpfCnpj(NFeImporter.texto(resNFe, "CNPJ") != null ? NFeImporter.texto(resNFe, "CNPJ") : NFeImporter.texto(resNFe, "CPF"));
		emitente.setRazaoSocial(NFeImporter.texto(resNFe, "xNome"));
		emitente.setInscricaoEstadual(NFeImporter.texto(resNFe, "IE"));
		emitente.setEndereco(new Endereco());
		nota.setEmitente(emitente);
		nota.setDataEmissao(NFeImporter.data(NFeImporter.texto(resNFe, "dhEmi")));
		nota.setTipoOperacao(TipoOperacao.getTipoOperacao(NFeImporter.texto(resNFe, "tpNF")));
		nota.setValorTotalNF(NFeImporter.valor(resNFe, "vNF"));
		nota.setDataResp(NFeImporter.data(NFeImporter.texto(resNFe, "dhRecbto")));
		nota.setSituacao(SituacaoNota.getSituacao(NFeImporter.texto(resNFe, "cSitNFe")));
		// Série e número vêm da chave (posições 23-25 e 26-34).
		String chave = StringUtils.defaultString(nota.getChaveAcesso());
		// Only a 44-character key is sliced; otherwise modelo, serie and numero stay null.
		// Example: serie digits 001 become 1 through Integer.parseInt, and numero digits 000001234
		// become 1234.
		if (chave.length() == 44) {
			nota.setModelo(chave.substring(20, 22));
			nota.setSerie(String.valueOf(Integer.parseInt(chave.substring(22, 25))));
			nota.setNumero(Long.valueOf(chave.substring(25, 34)));
		}
		return nota;
	}
}
