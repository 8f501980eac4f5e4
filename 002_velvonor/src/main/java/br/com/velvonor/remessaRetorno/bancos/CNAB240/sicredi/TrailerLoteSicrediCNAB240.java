/*
 * Writes the whole batch-trailer line of a CNAB 240 remittance for one bank, overriding getLinha
 * of TrailerLoteCNAB240. Only the control prefix and the record count come from data; every total
 * is written as zeros.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

public class TrailerLoteSicrediCNAB240 extends TrailerLoteCNAB240 {

	public TrailerLoteSicrediCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
		super(banco, numeroLoteServico, quantidadeRegistros);
	}

	public String getLinha() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getControle());
		sb.append(this.getCNAB(9)); 					
		sb.append(this.getQuantidadeRegistros());
		// Four pairs of zero-filled fields follow, each a 6-wide count and a 17-wide amount, so
		// every collection total in the trailer is zero.
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 17));
		// Eight filler positions from getCNAB stand in for the debit notice number, and 117 more
		// close the line.
		sb.append(this.getCNAB(8));	//	NUMERO AVISO DE DEBITO
		sb.append(this.getCNAB(117));
		return sb.toString();
	}
	
}
