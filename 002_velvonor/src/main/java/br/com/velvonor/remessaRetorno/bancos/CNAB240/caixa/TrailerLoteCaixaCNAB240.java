/*
 * Builds the whole CNAB 240 batch trailer line itself rather than relying on the parent's layout.
 * It writes the control and record count from the superclass, the title count and total value from
 * this class's own fields, then zero and getCNAB filler blocks.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

import java.math.BigDecimal;

public class TrailerLoteCaixaCNAB240 extends TrailerLoteCNAB240 {

	/**
	 * The total and title count are supplied by the caller at construction. They are not computed
	 * from the batch.
	 */
	private BigDecimal valorTotal;
	private Integer qtdTitulos;
	
	public TrailerLoteCaixaCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros, BigDecimal valorTotal, int qtdTitulos) {
		super(banco, numeroLoteServico, quantidadeRegistros);
		this.valorTotal = valorTotal;
		this.qtdTitulos = qtdTitulos;
	}

	@Override
	public String getLinha() {
		StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getCNAB(9));
		sb.append(getQuantidadeRegistros());
		// qtdTitulos is boxed from an int in the constructor, so toString cannot meet null here.
		sb.append(FormatterHelper.preencherZeroEsquerda(qtdTitulos.toString(), 6));
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(valorTotal, 17));
		// Four zero blocks of widths 6, 17, 6 and 17 follow the count and value, before the 31-
		// and 117-wide getCNAB fillers.
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17));
		sb.append(getCNAB(31));
		sb.append(getCNAB(117));
		return sb.toString();
	}
	
}
