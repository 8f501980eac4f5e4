/*
 * Builds the batch trailer line of a CNAB240 remittance: a control prefix carrying the batch
 * number, the batch record count and blank filler.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public class TrailerLoteCNAB240 {

	protected BancosEnum banco;
	protected String quantidadeRegistros;
	protected String numeroLoteServico;

	public TrailerLoteCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
		this.banco = banco;
		this.quantidadeRegistros = quantidadeRegistros;
		this.numeroLoteServico = numeroLoteServico;
	}

	public String getControle() {
		final StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoEsquerdaDinamico(numeroLoteServico, 4, "0"));
		sb.append(TipoRegistroControleEnum.TRAILER_DE_LOTE.getCodigo());

		return sb.toString();
	}

	public String getCNAB(int tamanho) {
		return StringUtils.leftPad("", tamanho, ' ');
	}

	/**
	 * Protected, so subclasses can override it; the stored string is zero-filled to six places.
	 */
	protected String getQuantidadeRegistros() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeRegistros, 6);
	}

	/**
	 * After the control prefix come 9 blanks, the 6-wide count and 217 blanks, 232 characters in
	 * all, the same tail length as the file trailer.
	 */
	public String getLinha() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getCNAB(9));
		sb.append(getQuantidadeRegistros());
		sb.append(getCNAB(217));

		return sb.toString();
	}

}
