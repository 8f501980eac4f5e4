/*
 * Writes the Santander variant of CNAB240 segment R by overriding getters of SegmentoRCNAB240,
 * which reads desconto, multa and the other constructor arguments. Each optional block is either
 * filled from its source object or replaced by a zero run of the same width. The debit fields are
 * always zeros or getCNAB fillers.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.santander;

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

public class SegmentoRSantanderCNAB240 extends SegmentoRCNAB240 {

	public SegmentoRSantanderCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao,
			Empresa empresa, Desconto desconto, Multa multa, Instrucoes instrucoes) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao, empresa, desconto, multa, instrucoes);
	}

	@Override
	public String getDescontos(){
		StringBuilder sb = new StringBuilder();
		// The null check runs first, so the value is compared only when a code exists; a code with
		// a null value throws NullPointerException. A present, non-zero discount gives code + date
		// + 15-digit value; otherwise the block is "0" plus 23 zeros, 24 characters.
		if(desconto.getCodigoDesconto2() != null && desconto.getValorPercentualDesconto2().compareTo(BigDecimal.ZERO) != 0){
			sb.append(desconto.getCodigoDesconto2());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto2()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto2(), 15));
		}else{
			sb.append("0"+FormatterHelper.preencherZeroEsquerda("", 23));
		}		
		// The third discount follows the same rule, so the method returns two consecutive blocks.
		if(desconto.getCodigoDesconto3() != null && desconto.getValorPercentualDesconto3().compareTo(BigDecimal.ZERO) != 0){
			sb.append(desconto.getCodigoDesconto3());
			sb.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto3()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto.getValorPercentualDesconto3(), 15));
		}else{
			sb.append("0"+FormatterHelper.preencherZeroEsquerda("", 23));
		}		
		return sb.toString();
	}
	
	@Override
	public String getMulta(){
		StringBuilder sb = new StringBuilder();
		// Only the presence of a fine code is tested. Any non-null code writes the PERCENTUAL
		// code, the fine date and its 15-digit value, while a null code yields 24 zeros.
		if(multa.getCodigoMulta() != null){
			sb.append(CodigoMultaEnum.PERCENTUAL.getCodigo());
			sb.append(FormatterHelper.dateToString(multa.getDataMulta()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(multa.getValorPercentualMulta(), 15));
		}else{
			sb.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}
		return sb.toString();
	}
	
	@Override
	public String getAvisoParaDebito(){
		return "0";
	}
	
	@Override
	public String getDadosParaDebito(){
		StringBuilder sb = new StringBuilder();
		// Apart from the three getCNAB(1) fillers, this is 20 zeros in groups of 3, 5 and 12.
		sb.append(FormatterHelper.preencherZeroEsquerda("", 3)); //Código do banco para débito
		sb.append(FormatterHelper.preencherZeroEsquerda("", 5)); //Agência para Débito
		sb.append(getCNAB(1)); //Dígito verificador da agência
		sb.append(FormatterHelper.preencherZeroEsquerda("", 12)); //Número da conta corrente para débito
		sb.append(getCNAB(1)); //Dígito verificador da conta
		sb.append(getCNAB(1)); //Dígito verificador Ag/Conta
		return sb.toString();
	}

}
