/*
 * Groups the billing options for a remittance as six enum values: wallet code, registration type,
 * document type, slip issuance, slip distribution and billing mode. An instance is passed to
 * GeradorArquivoRemessaRetorno.gerarArquivoRemessa together with the company, file header and
 * movements. Nothing is validated, and any field may be null.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.DistribuicaoBloquetoEnum;
import br.com.velvonor.remessaRetorno.common.enums.EmissaoBloquetoEnum;
import br.com.velvonor.remessaRetorno.common.enums.ModalidadeCobrancaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoCadastramentoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoDocumentoEnum;

public class Cobranca {

	private CodigoCarteiraEnum codigoCarteira;
	private TipoCadastramentoEnum tipoCadastramento;
	private TipoDocumentoEnum tipoDocumento;
	private EmissaoBloquetoEnum emissaoBloqueto;
	private DistribuicaoBloquetoEnum distribuicaoBloqueto;
	private ModalidadeCobrancaEnum modalidadeCobranca;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public Cobranca(){}

	/**
	 * Arguments follow the field declaration order; the last one, named modalidade, is stored in
	 * modalidadeCobranca.
	 */
	public Cobranca(CodigoCarteiraEnum codigoCarteira,
			TipoCadastramentoEnum tipoCadastramento,
			TipoDocumentoEnum tipoDocumento,
			EmissaoBloquetoEnum emissaoBloqueto,
			DistribuicaoBloquetoEnum distribuicaoBloqueto,
			ModalidadeCobrancaEnum modalidade) {
		// Explicit call to Object's constructor; Java would make the same call implicitly.
		super();
		this.codigoCarteira = codigoCarteira;
		this.tipoCadastramento = tipoCadastramento;
		this.tipoDocumento = tipoDocumento;
		this.emissaoBloqueto = emissaoBloqueto;
		this.distribuicaoBloqueto = distribuicaoBloqueto;
		this.modalidadeCobranca = modalidade;
	}

	public DistribuicaoBloquetoEnum getDistribuicaoBloqueto() {
		return distribuicaoBloqueto;
	}

	public void setDistribuicaoBloqueto(
			DistribuicaoBloquetoEnum distribuicaoBloqueto) {
		this.distribuicaoBloqueto = distribuicaoBloqueto;
	}

	public EmissaoBloquetoEnum getEmissaoBloqueto() {
		return emissaoBloqueto;
	}

	public void setEmissaoBloqueto(EmissaoBloquetoEnum emissaoBloqueto) {
		this.emissaoBloqueto = emissaoBloqueto;
	}

	public TipoDocumentoEnum getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(TipoDocumentoEnum tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public TipoCadastramentoEnum getTipoCadastramento() {
		return tipoCadastramento;
	}

	public void setTipoCadastramento(TipoCadastramentoEnum tipoCadastramento) {
		this.tipoCadastramento = tipoCadastramento;
	}

	public CodigoCarteiraEnum getCodigoCarteira() {
		return codigoCarteira;
	}

	public void setCodigoCarteira(CodigoCarteiraEnum codigoCarteira) {
		this.codigoCarteira = codigoCarteira;
	}

	public ModalidadeCobrancaEnum getModalidadeCobranca() {
		return modalidadeCobranca;
	}

	/**
	 * The parameter name differs from the field, but it writes modalidadeCobranca, the same field
	 * the six-argument constructor fills.
	 */
	public void setModalidadeCobranca(ModalidadeCobrancaEnum modalidade) {
		this.modalidadeCobranca = modalidade;
	}

}
