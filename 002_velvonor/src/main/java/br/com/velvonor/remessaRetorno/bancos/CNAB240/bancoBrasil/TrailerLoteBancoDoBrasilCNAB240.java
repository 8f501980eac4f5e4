package br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

/**
 * 
 * TRAILER DE LOTE DE COBRANCA<br>
 * Informacoes contidas no trailer de lote<br>
 * O Trailer de Lote delimita o fim das repeticoes dos registros detalhe (segmentos) para eventual conferencia
 * dos dados detalhe realizados com um Header de Lote.
 * 
 * 
 */
public class TrailerLoteBancoDoBrasilCNAB240 extends TrailerLoteCNAB240 {

	/**
	 * Builds the lot trailer only from the bank, the lot number and the record count, using only
	 * the superclass layout.
	 */
	public TrailerLoteBancoDoBrasilCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros) {
		super(banco, numeroLoteServico, quantidadeRegistros);
	}

}
