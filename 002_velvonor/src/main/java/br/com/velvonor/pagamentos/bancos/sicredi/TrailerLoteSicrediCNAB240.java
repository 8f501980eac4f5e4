/*
 * Sicredi lot trailer adding nothing to TrailerLoteCNAB240; its line is the inherited getLinha
 * layout, built from the bank, lot number, record count and value total given here.
 */
package br.com.velvonor.pagamentos.bancos.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.pagamentos.bancos.TrailerLoteCNAB240;

import java.math.BigDecimal;

public class TrailerLoteSicrediCNAB240 extends TrailerLoteCNAB240 {

	public TrailerLoteSicrediCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros,
			BigDecimal somatorioValores) {
		super(banco, numeroLoteServico, quantidadeRegistros, somatorioValores);
	}

}
