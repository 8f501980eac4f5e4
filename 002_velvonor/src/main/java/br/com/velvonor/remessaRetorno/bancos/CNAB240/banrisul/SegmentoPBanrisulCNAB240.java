/*
 * Formats the Banrisul fields of the CNAB 240 P segment, the per-title record, from the
 * Movimentacao given to the constructor. These fields are the nosso numero, document number,
 * interest, discount and title kind. The account, branch and branch digit defer to the superclass
 * default helpers. The company-use field reuses the output of getNossoNumero.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;

import java.math.BigDecimal;

public class SegmentoPBanrisulCNAB240 extends SegmentoPCNAB240{

	public SegmentoPBanrisulCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro,
			Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}


	@Override
	public String getNossoNumero() {
		// Nosso numero field of 20 positions: the value space-padded on the right to 10, followed
		// by 10 zero-fill positions.
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.espacoDireita(movimentacao.getNossoNumero(), 10));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 10));
		
		return sb.toString();
	}
	
	@Override
	public String getNumeroDocumento() {
		StringBuilder sb = new StringBuilder();
		// Document number in 13 positions plus 2 blank ones, 15 in all.
		sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 13));
		sb.append(FormatterHelper.espacoDireita("", 2));
		
		return sb.toString();
	}
	
	@Override
	public String getJuros() {
		StringBuilder sb = new StringBuilder();
		
		// Interest block: the interest code, 8 zero positions where a date would go, and the
		// interest value zero-padded to 15.
		sb.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda("", 8));
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(),15));
		
		return sb.toString();
	}
	
	
	@Override
	public String getDesconto() {
		StringBuilder sb = new StringBuilder();
		
		// Only a fixed-value discount is copied as given. Any other discount code is rewritten as
		// the fixed-value code, with the amount computed from the title value.
		if(movimentacao.getDesconto().getCodioDesconto() == CodigoDescontoEnum.VALOR_FIXO_ATE_A_DATA_INFORMADA) {
			sb.append(movimentacao.getDesconto().getCodioDesconto().getCodigo());
			sb.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(),15));
		}else {
			// Converte o percentual de desconto em valor fixo sobre o valor do titulo
			sb.append(CodigoDescontoEnum.VALOR_FIXO_ATE_A_DATA_INFORMADA.getCodigo());
			sb.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));
			// Amount = title value × (discount ÷ 100). Dividing by 100 always gives an exact
			// decimal, so this divide without a rounding mode cannot throw. For example, title
			// 200.00 and discount 5 give 0.05 × 200.00 = 10.0000 before formatting.
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo()
					.multiply(movimentacao.getDesconto().getValorDesconto().divide(new BigDecimal(100))),15));
			
		}
		
		
		return sb.toString();
	}
	
	@Override
	public String getCodigoParaBaixarDevolucao() {
		return " ";
	}
	
	@Override
	public String getPrazoParaBaixarDevolucao() {
		return FormatterHelper.espacoEsquerda("", 3);
	}


	@Override
	public String getEspecieTitulo() {
		return movimentacao.getEspecieTitulo().getCodigo();
	}


	@Override
	public String getContaCorrente() {
		return getContaCorrentePadrao();
	}


	@Override
	public String getAgenciaCobradora() {
		return getAgenciaCobradoraPadrao();
	}


	@Override
	public String getDvAgenciaCobradora() {
		return getDvAgenciaCobradoraPadrao();
	}


	
	@Override
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo() {
		// Takes the 20-position nosso numero output and space-pads it to 25.
		return FormatterHelper.espacoDireita(getNossoNumero(), 25);
	}
}
