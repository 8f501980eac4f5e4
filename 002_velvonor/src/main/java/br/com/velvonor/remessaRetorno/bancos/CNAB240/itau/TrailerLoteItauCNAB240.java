package br.com.velvonor.remessaRetorno.bancos.CNAB240.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

/**
 * Itaú batch trailer; adds nothing to the common CNAB 240 trailer.
 */
public class TrailerLoteItauCNAB240 extends TrailerLoteCNAB240 {

	/**
	 * 
	 * <p>Constroi um objeto do tipo <code>TrailerLote</code>.</p>
	 * 
	 * @param banco Objeto do banco sacador. Não deve ser <code>Null</code>.
	 * 
	 * @param numeroLoteServico String com o número sequencial do serviço. Não deve ser
	 *        <code>Null</code>.
	 * 
	 * @param quantidadeRegistros String com o número de registros.
	 */
	public TrailerLoteItauCNAB240(BancosEnum banco, String numeroLoteServico,
			String quantidadeRegistros) {
		super(banco, numeroLoteServico, quantidadeRegistros);
	}

}
