/*
 * Overrides the CNAB 240 R segment fields for this bank. The fine comes from the parent default,
 * and the second and third discounts come from the Desconto stored by the superclass constructor.
 * The debit-notice and debit-data fields are filled with getCNAB at widths 3 and 21.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoRCNAB240;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Instrucoes;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoRCaixaCNAB240 extends SegmentoRCNAB240{

	public SegmentoRCaixaCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao, Empresa empresa, Desconto desconto, Multa multa,
			Instrucoes instrucoes) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao, empresa, desconto, multa, instrucoes);
	}

	@Override
	public String getMulta() {
		return getMultaPadrao();
	}

	@Override
	public String getDescontos() {
		StringBuilder sb = new StringBuilder();
		
		// The second and third discounts are written as two consecutive blocks. A null code
		// selects the filler branch instead of reading the date and value.
		if (desconto.getCodigoDesconto2() != null) {

			// When a code is present, the block is the code, the limit date and the value or
			// percentage in a 15-wide field.
			sb.append(desconto.getCodigoDesconto2());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto2()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto2(), 15));
		} else {
			// Filler for an absent discount: "1" followed by a 23-wide zero field, 24 characters
			// in all.
			sb.append("1".concat(FormatterHelper.preencherZeroEsquerda("", 23)));
		}
		if (desconto.getCodigoDesconto3() != null) {
			sb.append(desconto.getCodigoDesconto3());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto3()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto3(), 15));
		} else {
			sb.append("1".concat(FormatterHelper.preencherZeroEsquerda("", 23)));
		}
		return sb.toString();
	
	}


	@Override
	public String getAvisoParaDebito() {
		return getCNAB(3);
	}

	@Override
	public String getDadosParaDebito() {
		return getCNAB(21);
	}

}
