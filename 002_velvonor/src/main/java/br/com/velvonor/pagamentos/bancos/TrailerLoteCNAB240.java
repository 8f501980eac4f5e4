/*
 * Builds one fixed-width lot trailer line. getLinha joins the control prefix from getControle,
 * blank filler from getCNAB and the private zero- or space-filled fields, in a fixed order that
 * sets each field's column.
 */
package br.com.velvonor.pagamentos.bancos;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public abstract class TrailerLoteCNAB240 {

	protected BancosEnum banco;

	protected String quantidadeRegistros;

	protected String numeroLoteServico;

	protected BigDecimal somatorioValores;

	public TrailerLoteCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros,
			BigDecimal somatorioValores) {
		super();
		this.banco = banco;
		this.quantidadeRegistros = quantidadeRegistros;
		this.numeroLoteServico = numeroLoteServico;
		this.somatorioValores = somatorioValores;

	}

	public String getControle() {
		StringBuilder sb = new StringBuilder();

		sb.append(this.banco.getCodigoBanco());
		// The lot number is fitted to 4 places with "0" as filler, between the bank code and the
		// record-type code.
		sb.append(FormatterHelper.espacoEsquerdaDinamico(this.numeroLoteServico, 4, "0"));
		sb.append(TipoRegistroControleEnum.TRAILER_DE_LOTE.getCodigo());

		return sb.toString();
	}

	public String getCNAB(int tamanho) {
		// leftPad of an empty string yields exactly tamanho spaces, so getCNAB(9) gives nine
		// blanks.
		return StringUtils.leftPad("", tamanho, ' ');
	}

	private String getQuantidadeRegistros() {
		return FormatterHelper.preencherZeroEsquerda(quantidadeRegistros, 6);
	}

	private String getSomatoriaValores() {
		return FormatterHelper.bigDecimalToStringZerosEsquerda(somatorioValores, 18);
	}

	private String getQuantidadeMoeda() {
		// An empty input is passed, so this field is zero-filled to 18 places whatever the lot
		// holds.
		return FormatterHelper.preencherZeroEsquerda("", 18);
	}

	private String getAvisoDebito() {
		return FormatterHelper.espacoEsquerdaDinamico("", 6, " ");
	}

	private String getOcorrencias() {
		return FormatterHelper.espacoEsquerdaDinamico("", 10, " ");
	}

	/**
	 * After the control prefix the parts take 9+6+18+18+6+165+10 = 232 characters, so the full
	 * width also depends on the lengths of the bank and record-type codes.
	 */
	public String getLinha() {
		StringBuilder sb = new StringBuilder();

		sb.append(getControle());
		sb.append(getCNAB(9));
		sb.append(this.getQuantidadeRegistros());
		sb.append(this.getSomatoriaValores());
		sb.append(this.getQuantidadeMoeda());
		sb.append(this.getAvisoDebito());
		sb.append(this.getCNAB(165));
		sb.append(this.getOcorrencias());

		return sb.toString();
	}

}
