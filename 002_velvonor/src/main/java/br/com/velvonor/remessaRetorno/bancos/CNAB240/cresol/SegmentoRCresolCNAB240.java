/*
 * Overrides the Cresol segment R fields of SegmentoRCNAB240 (second and third discounts, fine, and
 * debit data), reading the Desconto and Multa given to the constructor. Each discount and fine
 * block holds a code, a date and a 15-position amount when data is present, and a fixed filler
 * otherwise. The debit fields carry no data at all.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoRCNAB240;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Instrucoes;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMultaEnum;

import java.math.BigDecimal;

public class SegmentoRCresolCNAB240 extends SegmentoRCNAB240 {

	public SegmentoRCresolCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao, Empresa empresa, Desconto desconto, Multa multa, Instrucoes instrucoes) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao, empresa, desconto, multa, instrucoes);
	}

	@Override
	public String getDescontos() {
		StringBuilder sb = new StringBuilder();
		// The code null check runs first, so the value is compared only when a code exists; a
		// missing code or a zero value writes "1" followed by 23 zeros.
		if (desconto.getCodigoDesconto2() != null && desconto.getValorPercentualDesconto2().compareTo(BigDecimal.ZERO) != 0) {
			sb.append(desconto.getCodigoDesconto2()); // 01 Codigo do desconto
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto2())); // 02 data limite para desconto
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto2(), 15)); // 03 Valor percentual do desconto
		} else {
			sb.append("1".concat(FormatterHelper.preencherZeroEsquerda("", 23)));
		}

		// The third discount follows the same rule and is appended right after the second.
		if (desconto.getCodigoDesconto3() != null && desconto.getValorPercentualDesconto3().compareTo(BigDecimal.ZERO) != 0) {
			sb.append(desconto.getCodigoDesconto3());  // 04 Codigo do desconto
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto3())); // 05 data limite para desconto
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto3(), 15)); // 06 Valor percentual do desconto
		} else {
			sb.append("1".concat(FormatterHelper.preencherZeroEsquerda("", 23)));
		}
		
		return sb.toString();
	}

	@Override
	public String getMulta() {
		StringBuilder sb = new StringBuilder();
		// Any non-null fine code writes the PERCENTUAL code, whatever code was actually set;
		// without a code, 24 zeros fill the code, date and percentage positions.
		if (multa.getCodigoMulta() != null) {
			sb.append(CodigoMultaEnum.PERCENTUAL.getCodigo());
			sb.append(FormatterHelper.dateToString(multa.getDataMulta()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(multa.getValorPercentualMulta(), 15));
		} else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 24)); // Codigo-Data-Percentual-
		}
		return sb.toString();
	}

	@Override
	public String getAvisoParaDebito() {
		return "0";
	}

	@Override
	public String getDadosParaDebito() {
		// No debit data is sent: zero groups of 3, 5 and 12 positions are written, with inherited
		// getCNAB fillers between and after them.
		StringBuilder sb = new StringBuilder();
		
		sb.append(FormatterHelper.preencherZeroEsquerda("", 3));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 5));
		sb.append(getCNAB(1));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 12));
		sb.append(getCNAB(1));
		sb.append(getCNAB(1));
		
		return sb.toString();
	}
}
