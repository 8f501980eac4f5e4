/*
 * Base for the CNAB400 trailer record. getLinha writes "9", then the subclass's getDados body,
 * then quantidadeRegistros in a six-wide field, and normalizes the line.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Empresa;

public abstract class TrailerLoteCNAB400 {

	protected BancosEnum banco;

	protected Empresa empresa;
	/**
	 * This is held as a string and is supplied ready by the caller; nothing here counts records.
	 */
	protected String quantidadeRegistros;
	protected String numeroLoteServico;

	public TrailerLoteCNAB400(BancosEnum banco, Empresa empresa, String numeroLoteServico, String quantidadeRegistros) {
		this.banco = banco;
		this.empresa = empresa;
		this.quantidadeRegistros = quantidadeRegistros;
		this.numeroLoteServico = numeroLoteServico;
	}

	protected abstract String getDados();

	public String getLinha() {
		StringBuilder sb = new StringBuilder();

		sb.append("9");
		sb.append(getDados());
		sb.append(FormatterHelper.preencherZeroEsquerda(quantidadeRegistros, 6));

		return FormatterHelper.normalizarString(sb.toString());
	}
}
