/*
 * Adapts the CNAB 240 segment P record to Cresol by overriding fields of SegmentoPCNAB240 from the
 * Movimentacao and Empresa given to the constructor. The interest and discount blocks come from
 * the movement, while the account and collecting-agency fields fall back to superclass defaults.
 * getUsoEmpresaBeneficiarioIdentificacaoTitulo reuses getNossoNumero, so changing the nosso número
 * layout changes both fields.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;

import java.math.BigDecimal;

public class SegmentoPCresolCNAB240 extends SegmentoPCNAB240 {

	public SegmentoPCresolCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	@Override
	public String getNumeroDocumento() {
		return FormatterHelper.preencherZeroEsquerda(movimentacao.getNumeroDocumento(), 15); // 05 Numero do documento
	}

	@Override
	public String getJuros() {
		StringBuilder sb = new StringBuilder();
		sb.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo()); // 01 codigo do juros
		// The interest date is always sent as eight zeros, so only the code and the one-day amount
		// carry data.
		sb.append(FormatterHelper.preencherZeroEsquerda("", 8)); // 02 data para cobrança de juros
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 15)); // 03 juros de um dia

		return sb.toString();
	}

	@Override
	public String getDesconto() {
		StringBuilder sb = new StringBuilder();
		sb.append(movimentacao.getDesconto().getCodioDesconto().getCodigo());// 01 Codigo do desconto
		// A discount date is written only when the value is above zero; a zero or negative value
		// gets eight zeros instead of the limit date.
		if (movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {// 02 Data de desconto
			sb.append(FormatterHelper.dateToString(movimentacao.getDesconto().getDataLimiteDesconto()));
		} else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 8));
		}
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 15)); // 03 valor ou percentual a ser concedido

		return sb.toString();
	}

	@Override
	public String getCodigoParaBaixarDevolucao() {
		return "1";
	}

	@Override
	public String getPrazoParaBaixarDevolucao() {
		return "060";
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
	public String getNossoNumero() {
		// Drops the first two characters and space-fills the rest to 12, so "1234567" becomes
		// "34567" plus seven spaces. Values shorter than two characters throw
		// StringIndexOutOfBoundsException.
		return FormatterHelper.espacoDireita(movimentacao.getNossoNumero().substring(2, movimentacao.getNossoNumero().length()), 12);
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
		// Left-pads the 12-character nosso número from getNossoNumero to 25.
		return FormatterHelper.preencherZeroEsquerda(getNossoNumero(), 25);
	}
}
