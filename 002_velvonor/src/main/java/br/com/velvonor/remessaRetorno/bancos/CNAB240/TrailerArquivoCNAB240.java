/*
 * Builds the file trailer line of a CNAB240 remittance from the bank and three counts that the
 * caller computes. getLinha writes the fields in a fixed order with blank filler around them.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public class TrailerArquivoCNAB240 {

	protected BancosEnum banco;
	protected String quantidadeLotes;
	protected String quantidadeRegistros;
	protected String quantidadeContasConciliacao;

	public TrailerArquivoCNAB240(BancosEnum banco, String quantidadeLotes, String quantidadeRegistros,
			String quantidadeContasConciliacao) {
		this.banco = banco;
		this.quantidadeLotes = quantidadeLotes;
		this.quantidadeRegistros = quantidadeRegistros;
		this.quantidadeContasConciliacao = quantidadeContasConciliacao;
	}

	/**
	 * Bank code, then the literal "9999" in the batch position, then the file-trailer record-type
	 * code.
	 */
	public String getControle() {
		final StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append("9999");
		sb.append(TipoRegistroControleEnum.TRAILER_DE_ARQUIVO.getCodigo());

		return sb.toString();
	}

	public String getCNAB(int tamanho) {
		return StringUtils.leftPad("", tamanho, ' ');
	}

	/**
	 * Each count arrives as a string and is zero-filled to six places.
	 */
	private String getQuantidadeLotes() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeLotes, 6);
	}

	private String getQuantidadeRegistros() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeRegistros, 6);
	}

	private String getQuantidadeContasConciliacao() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeContasConciliacao, 6);
	}

	/**
	 * After the control prefix come 9 blanks, the three 6-wide counts in the order batches,
	 * records, reconciliation accounts, and 205 blanks: 232 characters beyond the control part.
	 */
	public String getLinha() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getCNAB(9));
		sb.append(getQuantidadeLotes());
		sb.append(getQuantidadeRegistros());
		sb.append(getQuantidadeContasConciliacao());
		sb.append(getCNAB(205));

		return sb.toString();
	}

}
