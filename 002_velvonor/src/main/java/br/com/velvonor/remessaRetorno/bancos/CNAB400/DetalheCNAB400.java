/*
 * Base for one CNAB400 detail record. A subclass supplies the record body through getDados, and
 * getLinha appends numeroRegistro in a six-wide field and runs the whole line through
 * normalizarString. The constructor only stores its arguments, which the subclass reads when
 * getDados runs.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;

public abstract class DetalheCNAB400 {

	protected BancosEnum banco;

	protected String numeroLoteServico;
	protected String numeroRegistro;
	protected Movimentacao movimentacao;
	protected Empresa empresa;
	protected Cobranca cobranca;

	public DetalheCNAB400(BancosEnum banco, String numeroLoteServico, String numeroRegistro,
							  Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.numeroRegistro = numeroRegistro;
		this.movimentacao = movimentacao;
		this.empresa = empresa;
		this.cobranca = cobranca;
	}

	protected abstract String getDados();

	/**
	 * The body comes first and the record number last, so getDados must return exactly the columns
	 * that come before the sequence field.
	 */
	public String getLinha() {
		StringBuilder sb = new StringBuilder();
		sb.append(getDados());
		sb.append(FormatterHelper.preencherZeroEsquerda(numeroRegistro, 6));

		return FormatterHelper.normalizarString(sb.toString());
	}

}
