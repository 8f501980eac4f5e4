/*
 * Fills the Banrisul part of the CNAB 240 R segment from the Desconto and Multa objects that the
 * constructor passes to SegmentoRCNAB240. It covers the second and third discounts, the fine and
 * the debit fields. Each discount and the fine give a code, a date and a 15-digit value, or 24
 * zero positions when absent.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoRCNAB240;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Instrucoes;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class SegmentoRBanrisulCNAB240 extends SegmentoRCNAB240{

	public SegmentoRBanrisulCNAB240(BancosEnum banco,
			String numeroLoteServico,
			String numeroRegistro,
			Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao,
			Empresa empresa,
			Desconto desconto,
			Multa multa,
			Instrucoes instrucoes) {
		
		
		super(banco, numeroLoteServico, numeroRegistro, sacado,		codigoMovimentacao,empresa, desconto, multa, instrucoes);
	}
	
	@Override
	public String getDescontos() {
		StringBuilder sb = new StringBuilder();
		// A discount is written only when its code is set and its value is not zero. compareTo
		// ignores scale, so 0.00 also counts as zero. Otherwise 24 zero positions take the place
		// of code, date and value.
		if(desconto.getCodigoDesconto2() != null && desconto.getValorPercentualDesconto2().compareTo(BigDecimal.ZERO) != 0) {
			sb.append(desconto.getCodigoDesconto2());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto2()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto2(),15));
		}else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}
		
		// The third discount follows the same rule as the second, checked on its own.
		if(desconto.getCodigoDesconto3() != null && desconto.getValorPercentualDesconto3().compareTo(BigDecimal.ZERO) != 0) {
			sb.append(desconto.getCodigoDesconto3());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto3()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto3(),15));
		}else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}
		
		return sb.toString();
	}
	
	@Override
	public String getMulta() {
		StringBuilder sb = new StringBuilder();
		if(multa.getCodigoMulta() != null) {
			// The fine code is only checked for null; the code written is always "3".
			sb.append("3");
			// A multa passa a valer no dia seguinte ao informado
			Date dt = multa.getDataMulta();
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			// Calendar.add rolls over months and years, so a fine date of 31 January is written as
			// 1 February.
			c.add(Calendar.DATE, 1);
			dt = c.getTime();
			sb.append(FormatterHelper.dateToString(dt));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(multa.getValorPercentualMulta(),15,1));
		}else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}
		
		
		return sb.toString();
	}
	
	
	@Override
	public String getAvisoParaDebito() {
		return " ";
	}
	
	@Override
	public String getDadosParaDebito() {
		StringBuilder sb = new StringBuilder();
		// Debit data: 3 and then 5 zero positions, one getCNAB(1) filler, 12 zero positions, then
		// two more getCNAB(1) fillers.
		sb.append(FormatterHelper.preencherZeroEsquerda("", 3));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 5));
		sb.append(getCNAB(1));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 12));
		sb.append(getCNAB(1));
		sb.append(getCNAB(1));
		
		return sb.toString();
	}
	
	
}
