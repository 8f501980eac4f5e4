/*
 * Creates a batch trailer record that passes banco, batch number and record count to
 * TrailerLoteCNAB240 unchanged, adding no overrides.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bradesco;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

public class TrailerLoteBradescoCNAB240 extends TrailerLoteCNAB240{	
	
	
	
	
	public TrailerLoteBradescoCNAB240(BancosEnum banco,
			String numeroLoteServico, String quantidadeRegistros) {
		super(banco, numeroLoteServico, quantidadeRegistros);
	}
}
