package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.services.DocumentoFiscalService;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ConhecimentoTransporteDocumentoRef;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;

import java.math.BigDecimal;

//CTe
//Ver comando para notas de entrada
public class RegistroD100 extends Registro {

	private Cte cte;
	private ConhecimentoTransporteDocumentoRef cteDoc;
	private boolean isCteDoc = false;
	private DocumentoFiscal doc;

	private boolean isCteCancelado = false;

	/**
	 * Own CTe path; when cancelled, most value fields below come out null.
	 */
	public RegistroD100(Cte cte, boolean isCteCancelado) {
		this.cte = cte;
		this.isCteCancelado = isCteCancelado;
	}

	/**
	 * Received CTe path: performs a service lookup on construction, so building this record
	 * touches persistence.
	 */
	public RegistroD100(ConhecimentoTransporteDocumentoRef cteDoc) {
		this.cteDoc = cteDoc;
		this.isCteDoc = true;
		doc = new DocumentoFiscalService().getDocByCteID(this.cteDoc);
	}

	/*
	 * [REG 01] – DOMÍNIO – CÓDIGO: Saída = ‘1’; Entrada = ‘0’
	 */
	private String getIndicadorOperacao() {

		// Only the document-reference constructor sets isCteDoc, so every Cte passed directly is
		// reported as output.
		if (isCteDoc) {//CTe Entrada
			return "0";
		} else {
			// Se o Cte passado é denegado,cancelado, subsituido, emitido de complementar, então é de Saída
			return "1";
		}
		
		
	}

	/*
	 * [REG 02] – DOMÍNIO – CÓDIGO: Emissão própria = ‘0’; Terceiros = ‘1’
	 */
	private String getIndicadorEmitente() {
		if (isCteDoc) {
			return "1"; // Terceiros
		}

		// A direct Cte may still be issued by a third party, depending on the helper's check.
		if (SpedHelper.emissãoPropriaCte(cte)) {
			return "0"; // Emissão Propria
		} else {
			return "1"; // Terceiros
		}

	}

	/*
	 * [REG 03] – DOMÍNIO – CÓDIGO participante (campo 02 do Registro 0150).
	 */
	private String getCodigoParticipante() {

		// Cancelled CTe leaves the participant empty, checked before the isCteDoc branch.
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			// Always "0" in this branch, so the tomador path below is never reached.
			if (this.getIndicadorOperacao().equals("0")) {
				// CteEntrada
				return SpedHelper.getCodigoParticipante(doc.getFornecedor());
			} else {
				// CteSaida
				return SpedHelper.getCodigoParticipante(cteDoc.getTomador());
			}
		} else {

			// Always "1" for a direct Cte, so only the tomador branches below run.
			if (this.getIndicadorOperacao().equals("0")) {
				return SpedHelper.getCodigoParticipante(cte.getEmitente());
			} else {
				if (cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO)) {
					return SpedHelper.getCodigoParticipante(cte.getDestinatario());
				} else if (cte.getTipoTomador().equals(TipoTomadorCteEnum.EXPEDIDOR)) {
					return SpedHelper.getCodigoParticipante(cte.getExpeditor());
				} else if (cte.getTipoTomador().equals(TipoTomadorCteEnum.RECEBEDOR)) {
					return SpedHelper.getCodigoParticipante(cte.getRecebedor());
				} else if (cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE)) {
					return SpedHelper.getCodigoParticipante(cte.getRemetente());
				} else {
					// Any tomador type other than the four listed falls back to the Cte's own
					// tomador.
					return SpedHelper.getCodigoParticipante(cte.getTomador());
				}
			}

		}

	}

	/*
	 * [REG 04] – DOMÍNIO – CÓDIGO: Conhecimento de transporte rodoviário de carga = 08. Conhecimento de transporte de cargas avulso = 8B. Aquaviário de cargas = 09. Aéreo = 10. Ferroviário de cargas = 11.
	 * Multimodal de cargas = 26. Nota Fiscal de Serviço de Transporte = 27.
	 */
	private String getModeloDoc() {
		if (isCteDoc) {
			return doc.getEspecie().getCodigo(); // alterar conforme retorno do serviço
		}

		//Modelo de CT
		return cte.getModelo() != null ? cte.getModelo().toString(): "57";
	}

	/*
	 * [REG 05] – DOMÍNIO – CÓDIGO: Regular = ‘00’;Vide TABELA 4.2.8.
	 */
	private String getCodSituacao() {
		if (isCteDoc) {
			return "00";
		}
		// 100 - Autorizado o Uso da CTe
		if (cte.getCodigoRetorno().equals("100")) {
			return "00";
		}
		// 101 - Cancelamento de CTe Homologado
		else if (cte.getCodigoRetorno().equals("101")) {
			return "02";
		}
		// 102 - Inutilização de Numeros Homologado
		else if (cte.getCodigoRetorno().equals("102")) {
			return "05";
		}
		// CT-e Complementar	
		else if (cte.getCodigoRetorno().equals("110")) {
			return "04";
		}
		/*
		 * TODO: 00 - Regular, 01 - Escrita Extemporanea, 02 - Cancelado, 03 - Cancelado Extemporaneo, 04 - NF-e Complementar, 05 - Inutilizado, 06 - Denegada
		 */
		
		else {
			return "";
		}
	}

	/*
	 * [REG 06] – DOMÍNIO – CODIGO:
	 */
	private String getSerieDoc() {
		if (isCteDoc) {
			return doc.getSerie();
		}
		// Prefers the document series and falls back to the Cte series.
		return cte.getSerieDoc() != null ? cte.getSerieDoc().toString() : cte.getSerie().toString();
	}

	/*
	 * [REG 07] – Subsérie do documento
	 */
	private String getSubSerie() {
		if (isCteDoc) {
			return "";
		}
		return cte.getSubserieDoc() != null ? cte.getSubserieDoc().toString() : "";
	}

	/*
	 * [REG 08] – Número do conhecimento.
	 */
	private String getNumeroCte() {
		if (isCteDoc) {
			return doc.getNumeroDoc();
		}
		return cte.getNumero().toString();
	}

	/*
	 * [REG 09] – Chave do conhecimento.
	 */
	private String getChaveCte() {
		if (isCteDoc) {

			// Only electronic transport species carry an access key; other species get an empty
			// key.
			if (doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTE) || doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTEOS)) {

				return doc.getChaveAcesso();
			}else {
				return "";
			}

		}
		return cte.getChaveAcesso();
	}

	/*
	 * [REG 10] – DATA: Preenchimento: formato ddmmaaaa.
	 */
	private String getDataEmissao() {
		// Cancelled CTe leaves the issue date empty.
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			return this.formatarDiaMesAno(doc.getDataEmissaoDocumento());
		}
		return this.formatarDiaMesAno(cte.getDataEmissao());
	}

	/*
	 * [REG 11] – Data da prestação do serviço. Data de emissão caso não seja informada. Preenchimento: formato ddmmaaaa.
	 */
	private String getDataPrestacao() {
		return "";
	}

	/*
	 * [REG 13] TABELA deve ser informado de acordo com a finalidade do conhecimento de transporte eletrônico no Campo 05 “FINALIDADE” do IdentificaçãoTransportador.
	 */
	private String getTipoDocumento() {
		if (isCteCancelado) {
			return null;
		}
		
	

		if (isCteDoc) {
			return cteDoc.getTipo().getCodigo().toString();
		}

		return cte.getTipoCTE().getCodigo().toString();
	}

	/*
	 * [REG 14] Chave do Conhecimento Referenciado. Este campo deve ser informado quando o campo 13 for igual a 1 ou 2 (CT-e Complementar ou CT-e de Ajuste).
	 */
	private String getCteReferencia() {
		return "";
	}

	/*
	 * [REG 15] – VALOR: Preenchimento: com quatro inteiros e dois decimais, utilizando a vírgula para separar a parte inteira da parte decimal, no formato “####,##”, com dois dígitos para os centavos,ainda que sejam ,00.
	 */
	private String getValorDocumento() {

		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			return this.formatarValorDuasCasas(doc.getValorTotalDocumento());
		}
		return this.formatarValorDuasCasas(cte.getValorDoc());
	}

	/*
	 * [REG 16] – Valor de desconto da prestação, se houver.
	 */
	private String getDesconto() {

		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			return this.formatarValorDuasCasas(doc.getValorTotalDescontos());
		}

		// Direct Cte always reports zero discount.
		return this.formatarValorDuasCasas(BigDecimal.ZERO);
	}

	/*
	 * [REG 17] TABELA
	 */
	private String getTipoFrete() {
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {

			// Tomador code 1 maps to "0", codes 0 and 3 to "1", code 4 to "2", and anything else
			// to "9".
			if (cteDoc.getTipoTomador().getCodigo() == 1) {
				// Emitente
				return "0";
			} else if (cteDoc.getTipoTomador().getCodigo() == 3 || cteDoc.getTipoTomador().getCodigo() == 0) {
				// Destinatario
				return "1";
			} else if (cteDoc.getTipoTomador().getCodigo() == 4) {
				// Terceiro
				return "2";
			} else {
				// Sem Cobrança de frete
				return "9";
			}
		}

		if (cte.getTipoTomador().getCodigo() == 1) { //tipoTomador é o emitente do cte 'seu cliente'
			// Emitente
			return "0";
		} else if (cte.getTipoTomador().getCodigo() == 3 || cte.getTipoTomador().getCodigo() == 0) { 
			// Destinatario
			return "1";
		} else if (cte.getTipoTomador().getCodigo() == 4) {
			// Terceiro
			return "2";
		} else {
			// Sem Cobrança de frete
			return "9";
		}

	}

	/*
	 * [REG 18] – Valor total do serviço (valor da prestação).
	 */
	private String getValorServico() {
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			// Received documents report total products as the service value.
			return this.formatarValorDuasCasas(doc.getValorTotalProdutos());
		}

		return this.formatarValorDuasCasas(cte.getValorPrestacaoServico());
	}

	/*
	 * [REG 19] – Reflete o somatório da base de cálculo relativa ao ICMS referente á prestação.
	 */
	private String getValorBCIcms() {
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			return this.formatarValorDuasCasas(doc.getBaseCalcIcms());
		}

		return this.formatarValorDuasCasas(cte.getValorBcIcms());
	}

	/*
	 * [REG 20] – Reflete o somatório do ICMS referente á prestação.
	 */
	private String getValorIcms() {
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			return this.formatarValorDuasCasas(doc.getValorIcms());
		}

		return this.formatarValorDuasCasas(cte.getValorIcms());
	}

	/*
	 * [REG 21] – Não tributado.
	 */
	private String getValorNaoTributado() {
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			// Received documents report other expenses as the non-taxed value; a direct Cte always
			// reports zero.
			return this.formatarValorDuasCasas(doc.getValorTotalOutrasDespesas());
		}

		return this.formatarValorDuasCasas(BigDecimal.ZERO);
	}

	/*
	 * [REG 22] – Informações Complementares. Campo 06 do GRUPO Identificação do CT-e (versão 1.03).
	 */
	private String getInformacoesComple() {
		return "";
	}

	/*
	 * [REG 23] – Código da conta analítica do plano de contas contábeis.
	 */
	private String getCodCTA() {
		return "";
	}

	/*
	 * [REG 24] – Código do município (G-107) do início da prestação
	 */
	private String getMunicipioOrigem() {
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			// Writes the municipality entity id, so that id must be the official municipality
			// code.
			return cteDoc.getMunicipioCarga().getId().toString();
		}

		return cte.getMunicipioInicio().getId().toString();
	}

	/*
	 * [REG 25] – Código do município (G-122) do término da prestação
	 */
	private String getMunicipioDestino() {
		if (isCteCancelado) {
			return null;
		}

		if (isCteDoc) {
			return cteDoc.getMunicipioTermino().getId().toString();
		}
		return cte.getMunicipioTermino().getId().toString();
	}

	@Override
	public String getLinha() {

		this.append(this.getRegistro());
		this.append(this.getIndicadorOperacao());
		// Situation "05" (voided numbering) blanks every field except the record, indicator, model
		// and situation. getCodSituacao is recomputed for each field and gives the same value each
		// time.
		this.append(this.getCodSituacao().equals("05") ? "" : this.getIndicadorEmitente());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getCodigoParticipante());
		this.append(this.getModeloDoc());
		this.append(this.getCodSituacao());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getSerieDoc());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getSubSerie());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getNumeroCte());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getChaveCte());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getDataEmissao());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getDataPrestacao());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getTipoDocumento());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getCteReferencia());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getValorDocumento());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getDesconto());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getTipoFrete());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getValorServico());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getValorBCIcms());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getValorIcms());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getValorNaoTributado());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getInformacoesComple());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getCodCTA());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getMunicipioOrigem());
		this.append(this.getCodSituacao().equals("05") ? "" : this.getMunicipioDestino());

		return this.getLinhaResultado().toString();
	}

}
