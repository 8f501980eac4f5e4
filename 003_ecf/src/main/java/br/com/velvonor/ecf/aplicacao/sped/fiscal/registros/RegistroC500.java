/*
 * Renders one line for a utility-type DocumentoFiscal. The operation type ("0"), issuer indicator
 * ("1") and situation ("00") are fixed, and the sub-series and complementary-info code are empty.
 * All other fields are read from the document and its supply/consumption data. getLinha appends 27
 * fields in a fixed order, so each getter's result lands in a set position.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;

public class RegistroC500 extends Registro {

	/**
	 * Every getter reads this document. Several of them call getFornecimentoConsumo() without a
	 * null check, so that object must be present.
	 */
	private DocumentoFiscal doc;

	public RegistroC500(DocumentoFiscal doc) {
		this.doc = doc;
	}

	public String getTipoOperacao() {
		return "0";
	}

	public String getIndicadorEmitente() {
		return "1";
	}

	public String getCodigoParticipante() {
		// The participant code is derived from the document's supplier through SpedHelper.
		return SpedHelper.getCodigoParticipante(doc.getFornecedor());
	}

	public String getModeloDoc() {
		// The document model is the species enum's code.
		return doc.getEspecie().getCodigo();
	}

	public String getSituacaoDocumento() {
		return "00";
	}

	public String getSerie() {
		return doc.getSerie();
	}

	public String getSubSerie() {
		return "";
	}

	public String getCodigoConsumo() {
		// Passes through two levels: the supply data and then its consumption class.
		return doc.getFornecimentoConsumo().getClasseConsumo().getCodigo();
	}

	public String getNumeroDoc() {
		return doc.getNumeroDoc();
	}

	public String getDataEmissao() {
		return formatarDiaMesAno(doc.getDataEmissaoDocumento());
	}

	public String getDataEntrada() {
		return formatarDiaMesAno(doc.getDataEntrada());
	}

	public String getValorDoc() {
		return formatarValorDuasCasas(doc.getValorTotalDocumento());
	}

	public String getValorDesconto() {
		return formatarValorDuasCasas(doc.getValorTotalDescontos());
	}

	public String getValorServico() {
		// Service, untaxed, third-party and accessory values all come from the supply object
		// rather than from the document totals.
		return formatarValorDuasCasas(doc.getFornecimentoConsumo().getValorFornecidoConsumido());
	}

	public String getValorNaoTributado() {
		return formatarValorDuasCasas(doc.getFornecimentoConsumo().getValorServicoNaoTributadoIcms());
	}

	public String getValorTerceiros() {
		return formatarValorDuasCasas(doc.getFornecimentoConsumo().getValorCobradoTerceiros());
	}

	public String getValorDespAcessorias() {
		return formatarValorDuasCasas(doc.getFornecimentoConsumo().getValorDespesasAcessorias());
	}

	public String getBCIcms() {
		return formatarValorDuasCasas(doc.getBaseCalcIcms());
	}

	public String getValorICMS() {
		return formatarValorDuasCasas(doc.getValorIcms());
	}

	public String getBCIcmsST() {
		return formatarValorDuasCasas(doc.getBaseCalcIcmsSt());
	}

	public String getValorIcmsST() {
		return formatarValorDuasCasas(doc.getValorICMSST());
	}

	public String getCodInfoComplementares() {
		return "";
	}

	public String getValorPis() {
		return formatarValorDuasCasas(doc.getValorTotalPis());
	}

	public String getValorCofins() {
		return formatarValorDuasCasas(doc.getValorTotalCofins());
	}

	public String getTipoLigacao() {
		// Filled only for NOTAFISCALENERGIAELETRICA; any other species gives an empty field.
		// getGrupoTensao below uses the same rule.
		if(doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALENERGIAELETRICA)){
			return doc.getFornecimentoConsumo().getTipoLigacao().getCod();
		}
		return "";
	}

	public String getGrupoTensao() {
		if(doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALENERGIAELETRICA)){
			return doc.getFornecimentoConsumo().getGrupoTensao().getId();
		}
		return "";
	}

	@Override
	public String getLinha() {
		append(getRegistro());
		append(getTipoOperacao());
		append(getIndicadorEmitente());
		append(getCodigoParticipante());
		append(getModeloDoc());
		append(getSituacaoDocumento());
		append(getSerie());
		append(getSubSerie());
		append(getCodigoConsumo());
		append(getNumeroDoc());
		append(getDataEmissao());
		append(getDataEntrada());
		append(getValorDoc());
		append(getValorDesconto());
		append(getValorServico());
		append(getValorNaoTributado());
		append(getValorTerceiros());
		append(getValorDespAcessorias());
		append(getBCIcms());
		append(getValorICMS());
		append(getBCIcmsST());
		append(getValorIcmsST());
		append(getCodInfoComplementares());
		append(getValorPis());
		append(getValorCofins());
		append(getTipoLigacao());
		append(getGrupoTensao());
		return getLinhaResultado().toString();
	}
}
