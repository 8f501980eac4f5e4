/*
 * Builds the CNAB 240 file trailer. It holds a control code (bank, lot 9999, file-trailer type), 9
 * blanks, then the lot, record and reconciliation-account counts, each passed to
 * preencherZeroEsquerda with width 6, and then 205 blanks. Unlike the other record classes,
 * getLinha does not pass the text through normalizarString. The generator supplies the lot count
 * 1, a record count of numeroRegistro + 3 and an empty reconciliation count.
 */
package br.com.velvonor.pagamentos.bancos;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public class TrailerArquivoCNAB240 {

	protected BancosEnum banco;

	protected String quantidadeLotes;

	protected String quantidadeRegistros;

	protected String quantidadeContasConciliacao;

	/**
	 * The counts arrive as text and are only formatted here; the caller must compute them, for
	 * example 8 records for a file with two movements.
	 */
	public TrailerArquivoCNAB240(BancosEnum banco,String quantidadeLotes, String quantidadeRegistros, String quantidadeContasConciliacao) {

		this.banco = banco;
		this.quantidadeLotes = quantidadeLotes;
		this.quantidadeRegistros = quantidadeRegistros;
		this.quantidadeContasConciliacao = quantidadeContasConciliacao;
	}

	/**
	 * 9999 fills the lot position for the file trailer, as 0000 does for the file header.
	 */
	public String getControle() {
		StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append("9999");
		sb.append(TipoRegistroControleEnum.TRAILER_DE_ARQUIVO.getCodigo());
		return sb.toString();
	}

	public String getCNAB(int tamanho) {
		return StringUtils.leftPad("",tamanho,' ');
	}
	
	private String getQuantidadeLotes() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeLotes, 6);
	}


	private String getQuantidadeRegistros() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeRegistros, 6);
	}

	private String getQuantidadeContasConciliacao() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeContasConciliacao, 6);
	}
	
	public String getLinha() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getCNAB(9));
		sb.append(getQuantidadeLotes());
		sb.append(getQuantidadeRegistros());
		sb.append(getQuantidadeContasConciliacao());
		sb.append(getCNAB(205));
		return sb.toString();
	}
}
