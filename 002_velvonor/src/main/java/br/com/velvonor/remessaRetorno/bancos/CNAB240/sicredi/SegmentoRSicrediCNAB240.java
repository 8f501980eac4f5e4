/*
 * Produces the R segment of a CNAB 240 remittance for one bank by overriding SegmentoRCNAB240
 * hooks, using the inherited multa and desconto. The fine block and the second and third discount
 * blocks are each filled from those objects or replaced by a zero placeholder, so a missing value
 * still occupies its positions. The debit data block is always zeros and blanks, and the debit
 * notice is fixed at "0".
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi;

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

public class SegmentoRSicrediCNAB240 extends SegmentoRCNAB240 {

	public SegmentoRSicrediCNAB240 (BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao, Empresa empresa, Desconto desconto, Multa multa, Instrucoes instrucoes) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao, empresa, desconto, multa, instrucoes);
	}
	
	public String getMulta() {
		StringBuilder sb = new StringBuilder();
		// Any non-null fine code writes the PERCENTUAL code rather than the stored one, followed
		// by the fine date and the value at width 15. A null code gives 24 zeros instead.
		if (multa.getCodigoMulta() != null) {
			sb.append(CodigoMultaEnum.PERCENTUAL.getCodigo());
			sb.append(FormatterHelper.dateToString(multa.getDataMulta()));	//	DATA MULTA
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(multa.getValorPercentualMulta(), 15));
		}else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}
		return sb.toString();
	}
	
	public String getDescontos() {
		
		StringBuilder sb = new StringBuilder();
		
		// A discount is written only when its code is non-null and its value is non-zero, and a
		// negative value also passes this test. Otherwise the block becomes "1" plus 23 zeros.
		if (desconto.getCodigoDesconto2() != null && desconto.getValorPercentualDesconto2().compareTo(BigDecimal.ZERO) != 0) {
			sb.append(desconto.getCodigoDesconto2());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto2()));	//	DATA DO DESC
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto2(), 15));	//	VALOR OU % DO DESC
		} else {
			sb.append("1".concat(FormatterHelper.preencherZeroEsquerda("", 23)));	//	CODIGO 1 - SEM DESCONTO
		}
		
		//DESCONTO 3
		if (desconto.getCodigoDesconto3() != null && desconto.getValorPercentualDesconto3().compareTo(BigDecimal.ZERO) != 0) {
			sb.append(desconto.getCodigoDesconto3());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto3()));	//	DATA DO DESC
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto3(), 15));	//	VALOR OU % DO DESC
		}else {
			sb.append("1".concat(FormatterHelper.preencherZeroEsquerda("", 23)));		//	CODIGO 1 - SEM DESCONTO
		}
		return sb.toString();
	}
	
	@Override
	public String getAvisoParaDebito() {
		return "0";
	}
	
	/**
	 * Bank, agency and account are zeros of widths 3, 5 and 12, and each of the three check-digit
	 * positions takes one getCNAB(1) filler.
	 */
	public String getDadosParaDebito() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda("", 3));	//	BANCO - NAO PREENCHER
		sb.append(FormatterHelper.preencherZeroEsquerda("", 5));	//	AGENCIA - NAO PREENCHER
		sb.append(this.getCNAB(1));									//	BRANCOS (DV AGENCIA) - NAO PREENCHER
		sb.append(FormatterHelper.preencherZeroEsquerda("", 12));	//	CONTA - NAO PREENCHER
		sb.append(this.getCNAB(1));									//	BRANCOS (DV CONTA) - NAO PREENCHER
		sb.append(this.getCNAB(1));									//	BRANCOS (DV AG/CTA) - NAO PREENCHER
		return sb.toString();
	}
	
	
}
