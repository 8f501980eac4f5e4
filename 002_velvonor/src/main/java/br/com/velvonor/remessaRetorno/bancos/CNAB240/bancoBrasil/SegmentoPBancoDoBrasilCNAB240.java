/*
 * Supplies Banco do Brasil values for the P segment of a CNAB240 remittance by overriding
 * SegmentoPCNAB240 and reading the movimentacao given to the superclass. The interest and discount
 * blocks follow one pattern: a value that is not positive switches to the ISENTO code with eight
 * zeros in place of the date, and the value is always written in 15 zero-padded positions. Account
 * and collecting-agency fields use the superclass's default helpers. The company-use field reuses
 * getNossoNumero, so changing that width also changes it.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;

import java.math.BigDecimal;

public class SegmentoPBancoDoBrasilCNAB240 extends SegmentoPCNAB240 {

	public SegmentoPBancoDoBrasilCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro,
			Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	@Override
	public String getContaCorrente() {
		return getContaCorrentePadrao();
	}

	@Override
	public String getNumeroDocumento() {
		// The document number is space-padded to 15 positions with espacoEsquerda.
		return FormatterHelper.espacoEsquerda(movimentacao.getNumeroDocumento(), 15);
	}

	/**
	 * Codigo, data e valor dos juros; isento quando o valor nao e positivo.
	 */
	@Override
	public String getJuros() {

		StringBuilder sb = new StringBuilder();

		// compareTo <= 0 covers zero and negative values. A value of 0.00 yields the ISENTO code
		// plus "00000000", and the 15-position zero value is still appended below.
		if (movimentacao.getJuros().getValorJuros().compareTo(BigDecimal.ZERO) <= 0) {
			sb.append(CodigoJurosMoraEnum.ISENTO.getCodigo());
			sb.append(FormatterHelper.preencherZeroEsquerda("", 8));

		} else {
			sb.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo());
			sb.append(FormatterHelper.dateToString(movimentacao.getJuros().getDataJurosMora()));
		}

		// The interest value is written in both branches, so an exempt record carries zeros here.
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 15));

		return sb.toString();

	}

	@Override
	public String getDesconto() {

		StringBuilder sb = new StringBuilder();

		// Discounts follow the same rule as interest, with the limit date taking the place of the
		// interest date.
		if (movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) <= 0) {
			sb.append(CodigoDescontoEnum.ISENTO.getCodigo());
			sb.append(FormatterHelper.preencherZeroEsquerda("", 8));

		} else {
			sb.append(movimentacao.getDesconto().getCodioDesconto().getCodigo());
			sb.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));
		}

		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 15));

		return sb.toString();
	}

	@Override
	public String getCodigoParaBaixarDevolucao() {
		// A fixed code of "0" is written, and the matching deadline below is left as three blanks.
		return "0";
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
	public String getNossoNumero() {
		// The nosso numero is right-padded with spaces to 20 positions.
		return FormatterHelper.espacoDireita(movimentacao.getNossoNumero(), 20);
	}
	
	@Override
	public String getAgenciaCobradora() {
		return getAgenciaCobradoraPadrao();
	}
	
	@Override
	public String getDvAgenciaCobradora() {
		return getDvAgenciaCobradoraPadrao();
	}
	
	/**
	 * Uso da empresa: nosso numero seguido de cinco espacos.
	 */
	@Override	
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo() {
		
		StringBuilder sb = new StringBuilder();
		// The 20-position nosso numero plus five spaces normally fills 25 positions.
		sb.append(getNossoNumero());
		sb.append("     ");
		
		return sb.toString();
	}

}
