/*
 * Sicredi Segment A record with no overrides: the constructor passes bank, lot number, record
 * number and the Movimentacao to SegmentoACNAB240, so all content comes from there.
 */
package br.com.velvonor.pagamentos.bancos.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.pagamentos.bancos.SegmentoACNAB240;
import br.com.velvonor.pagamentos.common.Movimentacao;

public class SegmentoASicrediCNAB240 extends SegmentoACNAB240 {

	public SegmentoASicrediCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro,
			Movimentacao movimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao);
	}

}
