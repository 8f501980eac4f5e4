/*
 * Fills the Sicoob-specific parts of segment R of a CNAB240 remessa: the second and third
 * discounts, the fine, and the debit fields. Discount and fine data come from the Desconto and
 * Multa passed to the constructor. Any of them that is not configured is written as 24 zeros.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob;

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

public class SegmentoRSicoobCNAB240 extends SegmentoRCNAB240{

	public SegmentoRSicoobCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao, Empresa empresa, Desconto desconto,
			Multa multa, Instrucoes instrucoes){
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao, empresa, desconto, multa, instrucoes);
	}

	/**
	 * Discounts 2 and 3 are each written as code, limit date and 15-digit value only when the code
	 * is non-null and the value differs from zero. A negative value therefore still counts here,
	 * unlike the greater-than-zero test in segment P. Otherwise 24 zeros take its place, so
	 * setting only discount 3 gives 24 zeros followed by discount 3's data.
	 */
	@Override
	public String getDescontos(){
		StringBuilder dados = new StringBuilder();
		if (desconto.getCodigoDesconto2() != null && desconto.getValorPercentualDesconto2().compareTo(BigDecimal.ZERO) != 0){
			dados.append(desconto.getCodigoDesconto2());
			dados.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto2()));
			dados.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto2(), 15));
		}else {
			dados.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}
			
		if (desconto.getCodigoDesconto3() != null && desconto.getValorPercentualDesconto3().compareTo(BigDecimal.ZERO) != 0){
			dados.append(desconto.getCodigoDesconto3());
			dados.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto3()));
			dados.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto3(), 15));
		}else dados.append(FormatterHelper.preencherZeroEsquerda("", 24));

		return dados.toString();
	}
	
	/**
	 * The fine follows the same rule: a non-null code and a non-zero value give code, fine date
	 * and 15-digit value, and anything else gives 24 zeros.
	 */
	@Override
	public String getMulta(){
		StringBuilder dados = new StringBuilder();
		if (multa.getCodigoMulta()!= null && multa.getValorPercentualMulta().compareTo(BigDecimal.ZERO) != 0){
			dados.append(multa.getCodigoMulta().getCodigo());
			dados.append(FormatterHelper.dateToString(multa.getDataMulta()));
			dados.append(FormatterHelper.bigDecimalToStringZerosEsquerda(multa.getValorPercentualMulta(), 15));
		}else {
			dados.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}
		
		return dados.toString();
	} 
	
	@Override
	public String getAvisoParaDebito() {
		return "0";
	}

	/**
	 * Debit data is never filled: zero fields of 3, 5 and 12 characters are interleaved with
	 * getCNAB filler. The literal 01 is an int equal to 1.
	 */
	@Override
	public String getDadosParaDebito() {
		StringBuilder dados = new StringBuilder();
		dados.append(FormatterHelper.preencherZeroEsquerda("", 3));
		dados.append(FormatterHelper.preencherZeroEsquerda("", 5));
		dados.append(getCNAB(01));
		dados.append(FormatterHelper.preencherZeroEsquerda("", 12));
		dados.append(getCNAB(01));
		dados.append(getCNAB(01));
		return dados.toString();
	}
}
