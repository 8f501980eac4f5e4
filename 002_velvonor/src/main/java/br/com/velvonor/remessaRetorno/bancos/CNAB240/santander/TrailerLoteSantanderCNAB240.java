/*
 * Santander trailer for a CNAB240 lot. The constructor hands the bank, lot number and record count
 * to TrailerLoteCNAB240, and no behaviour is overridden.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.santander;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

public class TrailerLoteSantanderCNAB240 extends TrailerLoteCNAB240 {
		
	protected BancosEnum banco;
	protected String quantidadeRegistros;
	protected String numeroLoteServico;
	
	public TrailerLoteSantanderCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
		super(banco, numeroLoteServico, quantidadeRegistros);
	}
	
	
}
