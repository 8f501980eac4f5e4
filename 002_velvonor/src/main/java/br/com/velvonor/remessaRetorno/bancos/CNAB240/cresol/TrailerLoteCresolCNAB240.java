/*
 * Overrides getLinha to build the entire Cresol batch trailer line from the control data, the
 * record count and filler.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

public class TrailerLoteCresolCNAB240 extends TrailerLoteCNAB240 {

	public TrailerLoteCresolCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
		super(banco, numeroLoteServico, quantidadeRegistros);
	}

	@Override
	public String getLinha() {
		StringBuilder sb = new StringBuilder();

		// Only the control fields and the record count come from data.
		sb.append(getControle());
		sb.append(getCNAB(9)); // 2,10
		sb.append(getQuantidadeRegistros()); // 2,16
		// Four identical zero groups of 6 and then 17 positions follow, so no totals are ever
		// filled in here.
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));// PAN no qual esta
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17)); // 2,39
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));// PAN no qual esta
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17)); // 2,56
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));// PAN no qual esta
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17)); // 2,73
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));// PAN no qual esta
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17)); // 2,90
		// Trailing fillers of 8 and 117 positions close the line.
		sb.append(getCNAB(8)); // 2,98
		sb.append(getCNAB(117));
		return sb.toString();
	}
}
