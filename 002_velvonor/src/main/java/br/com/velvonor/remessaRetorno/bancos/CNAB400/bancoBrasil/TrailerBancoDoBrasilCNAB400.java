/*
 * Banco do Brasil trailer body made of a single 393-wide blank field; with the leading "9" and the
 * six-wide count from TrailerLoteCNAB400, the requested widths add up to 400.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.bancoBrasil;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.TrailerLoteCNAB400;
import br.com.velvonor.remessaRetorno.common.Empresa;

public class TrailerBancoDoBrasilCNAB400 extends TrailerLoteCNAB400 {

	public TrailerBancoDoBrasilCNAB400(BancosEnum banco, Empresa empresa, String numeroLoteServico, String quantidadeRegistros) {
		super(banco, empresa, numeroLoteServico, quantidadeRegistros);
	}

	@Override
	protected String getDados() {
		StringBuilder sb = new StringBuilder();

		sb.append(FormatterHelper.espacoDireita("", 393));

		return sb.toString();
	}
}
