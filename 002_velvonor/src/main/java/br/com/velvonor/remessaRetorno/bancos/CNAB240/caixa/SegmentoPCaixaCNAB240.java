/*
 * Fills the bank-specific fields of the CNAB 240 P segment, which carries the title record, from
 * the Movimentacao and Empresa passed to the superclass. Document number, interest, discount,
 * account and nosso número are built here. Return and collecting-agency fields are fixed or defer
 * to the parent's defaults. getUsoEmpresaBeneficiarioIdentificacaoTitulo reuses
 * getNumeroDocumento, so changing one changes both fields.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;

import java.math.BigDecimal;

public class SegmentoPCaixaCNAB240 extends SegmentoPCNAB240 {

	public SegmentoPCaixaCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro,
			Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	@Override
	public String getNumeroDocumento() {
		StringBuilder sb = new StringBuilder();
		// 11-wide document number followed by 4 spaces, giving 15 characters in total.
		sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNumeroDocumento(), 11));
		sb.append(FormatterHelper.espacoEsquerda(" ", 4));
		return sb.toString();
	}

	@Override
	public String getJuros(){
		StringBuilder sb = new StringBuilder();
		// Interest block: juros code, then the mora date, then the value in a 15-wide zero-filled
		// field.
		sb.append(movimentacao.getJuros().getCodioJurosMulta().getCodigo());
		sb.append(FormatterHelper.dateToString(movimentacao.getJuros().getDataJurosMora()));
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 15));
		return sb.toString();
	}
	
	@Override
	public String getDesconto() {
		StringBuilder sb = new StringBuilder();
		// A discount of zero or less is written as exempt, with eight zeros in place of the limit
		// date. The value field is still written, so the block keeps the same width either way.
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
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		if (empresa.getDvAgencia().trim().length() > 1) {
			sb.append(empresa.getDvAgencia().trim().substring(empresa.getDvAgencia().trim().length()-1).toUpperCase());
			}else {
				sb.append(empresa.getDvAgencia().trim().toUpperCase());
			}
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 7));
		// The 9-wide zero block after the agreement fills the rest of the account field.
		sb.append(FormatterHelper.preencherZeroEsquerda("0", 9));
		return sb.toString();
	}

	@Override
	public String getNossoNumero() {
		StringBuilder sb = new StringBuilder();
		sb.append("0");
		// Drops the last character of the nosso número and prefixes "0", so "123456789" becomes
		// "012345678". An empty value makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		sb.append(movimentacao.getNossoNumero().substring(0, movimentacao.getNossoNumero().length() -1)); 		
		return sb.toString();
	}

	@Override
	public String getAgenciaCobradora() {
		return getAgenciaCobradoraPadrao();
	}

	@Override
	public String getDvAgenciaCobradora() {
		return "0";
	}

	@Override
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo() {
		// Pads the 15-character document number from getNumeroDocumento out to 25.
		return FormatterHelper.preencherZeroEsquerda(getNumeroDocumento(), 25);
	}

}
