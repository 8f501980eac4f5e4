package br.com.velvonor.remessaRetorno.bancos.CNAB400.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.DetalheCNAB400;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;

/**
 * Registro opcional de multa (tipo "2") do CNAB 400 do Itaú, logo após o detalhe do título:
 * código da multa (1 valor, 2 percentual), data DDMMAAAA e valor ou percentual com duas casas.
 */
public class DetalheMultaItauCNAB400 extends DetalheCNAB400 {

	public DetalheMultaItauCNAB400(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao,
			Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	@Override
	protected String getDados() {
		StringBuilder sb = new StringBuilder();
		sb.append("2");
		// getMulta() and its code are dereferenced, so this record needs a movement that has a
		// multa.
		sb.append(movimentacao.getMulta().getCodigoMulta().getCodigo());
		// Eight-digit DDMMAAAA date, unlike the DDMMAA dates of the type 1 record. A null date
		// gives "00000000".
		sb.append(FormatterHelper.dateToString(movimentacao.getMulta().getDataMulta()));
		// A value or a percentage, both with two implied decimals: 2% is written as
		// "0000000000200".
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta(), 13));
		// 1 + 1 + 8 + 13 + 371 = 394 positions when the code is one character.
		sb.append(FormatterHelper.espacoDireita("", 371));
		return sb.toString();
	}

}
