/*
 * Banrisul batch trailer that adds nothing to TrailerLoteCNAB240; its constructor only forwards
 * the bank, batch number and record count.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

public class TrailerLoteBanrisulCNAB240 extends TrailerLoteCNAB240{

	public TrailerLoteBanrisulCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
		super(banco, numeroLoteServico, quantidadeRegistros);
	}
	
}
