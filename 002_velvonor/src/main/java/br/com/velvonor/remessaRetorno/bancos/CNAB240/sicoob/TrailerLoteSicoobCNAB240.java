package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.TrailerLoteCNAB240;

/**
 * Sicoob batch trailer. Every count and sum block is sent as zeros, and only the record count is
 * filled.
 */
public class TrailerLoteSicoobCNAB240 extends TrailerLoteCNAB240{

	public TrailerLoteSicoobCNAB240(BancosEnum banco, String numeroLoteServico, String quantidadeRegistros){
		super(banco, numeroLoteServico, quantidadeRegistros);
	}

	@Override
	public String getLinha() {
		StringBuilder builder = new StringBuilder();
		builder.append(getControle());
		builder.append(getCNAB(9));
		// Four pairs follow, each a 6-digit count and a 17-digit amount: 4 × 23 = 92 zeros.
		builder.append(getQuantidadeRegistros());		
		builder.append(FormatterHelper.preencherZeroEsquerda("",6)); // quantidade de títulos em cobrança
		builder.append(FormatterHelper.preencherZeroEsquerda("",17)); // somatória dos valores em cobrança
		builder.append(FormatterHelper.preencherZeroEsquerda("",6)); // quantidade de títulos em "cobrança simples"
		builder.append(FormatterHelper.preencherZeroEsquerda("",17)); // somatória dos valores em "cobrança simples"
		builder.append(FormatterHelper.preencherZeroEsquerda("",6)); // quantidade de títulos em "cobrança vinculada"
		builder.append(FormatterHelper.preencherZeroEsquerda("",17)); // somatória dos valores em "cobrança vinculada"
		builder.append(FormatterHelper.preencherZeroEsquerda("",6)); // quantidade de títulos em "cobrança caucionada"
		builder.append(FormatterHelper.preencherZeroEsquerda("",17)); // somatória dos valores em "cobrança caucionada"		
		builder.append(getCNAB(8));
		builder.append(getCNAB(117)); // branco
		return builder.toString();
	}
}
