/*
 * Base for a CNAB400 header record, which getLinha builds by concatenating pieces in a fixed
 * order. The pieces are a constant prefix, the subclass's company, bank and date sections, the
 * remittance number, the subclass's trailing section, and a sequence field built from "1".
 * Subclasses fill the gaps through four abstract methods and may override
 * getNumeroSequencialArquivo.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;

public abstract class HeaderCNAB400 {

	protected BancosEnum banco;

	protected Empresa empresa;
	protected Arquivo arquivo;
	protected String numeroRemessaRetorno;

	public HeaderCNAB400(BancosEnum banco, Empresa empresa, Arquivo arquivo, String numeroRemessaRetorno) {
		this.banco = banco;
		this.empresa = empresa;
		this.arquivo = arquivo;
		this.numeroRemessaRetorno = numeroRemessaRetorno;
	}

	/**
	 * Builds the same prefix for every header, whatever the stored fields hold: digit 0, digit 1,
	 * the literal word, the code "1" in a two-wide field and a fifteen-wide service name.
	 */
	private String getCabecalho() {
		StringBuilder sb = new StringBuilder();

		sb.append(0);
		sb.append(1);
		sb.append("REMESSA");
		sb.append(FormatterHelper.preencherZeroEsquerda("1", 2));
		sb.append(FormatterHelper.espacoDireita("COBRANCA", 15));

		return sb.toString();
	}

	protected abstract String getDadosEmpresa();

	protected abstract String getDadosBanco();

	protected abstract String getDataGravacaoArquivoAndOutros();

	protected String getNumeroSequencialArquivo() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(numeroRemessaRetorno, 7));
		return sb.toString();
	}

	protected abstract String getExtraInformation();

	/**
	 * The header's own sequence field is built from the constant "1", while detail lines use
	 * numeroRegistro.
	 */
	private String getSequencialArquivo() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda("1", 6));
		return sb.toString();
	}

	public String getLinha() {
		StringBuilder sb = new StringBuilder();

		sb.append(getCabecalho());
		sb.append(getDadosEmpresa());
		sb.append(getDadosBanco());
		sb.append(getDataGravacaoArquivoAndOutros());

		sb.append(getNumeroSequencialArquivo());
		sb.append(getExtraInformation());
		sb.append(getSequencialArquivo());

		return FormatterHelper.normalizarString(sb.toString());
	}

}
