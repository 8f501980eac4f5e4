/*
 * Builds one segment R detail record of a CNAB240 remittance batch as a single fixed-position text
 * line. getLinha concatenates control data, service data, discounts, fine, two instruction
 * messages, debit-account data and the debit notice in a fixed order, with blank filler between
 * some of them. Subclasses supply the discount, fine, debit-data and notice parts and can delegate
 * to the *Padrao helpers here for a common layout. All state comes from the constructor and is
 * only read while formatting.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Instrucoes;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.enums.AvisoDebitoAutomaticoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

public abstract class SegmentoRCNAB240 {

	protected BancosEnum banco;
	protected String numeroLoteServico;
	protected String numeroRegistro;
	protected Pagador sacado;
	protected Desconto desconto;
	protected Multa multa;

	protected CodigoMovimentacaoRemessaEnum codigoMovimentacao;

	protected Empresa empresa;

	/**
	 * Private with no getter; only getInformacoes reads it.
	 */
	private Instrucoes instrucoes;

	public SegmentoRCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao, Empresa empresa, Desconto desconto, Multa multa, Instrucoes instrucoes) {

		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.numeroRegistro = numeroRegistro;
		this.codigoMovimentacao = codigoMovimentacao;
		this.sacado = sacado;
		this.empresa = empresa;
		this.desconto = desconto;
		this.multa = multa;
		this.instrucoes = instrucoes;
	}

	/**
	 * Fields are placed purely by position, so changing the order or the width of any piece shifts
	 * every later field. Fixed parts are 10, 20 and 9 blanks, the 80 instruction characters and
	 * the 8-character filler; the rest come from the helpers and the subclass hooks. The whole
	 * text passes through FormatterHelper.normalizarString before it is returned.
	 */
	public String getLinha() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getControle());
		sb.append(getServico());
		sb.append(getDescontos());
		sb.append(getMulta());
		sb.append(getCNAB(10));
		sb.append(getInformacoes());
		sb.append(getCNAB(20));
		sb.append(getCodigoOcorrenciaPagador());
		sb.append(getDadosParaDebito());
		sb.append(getAvisoParaDebito());
		sb.append(getCNAB(9));

		return FormatterHelper.normalizarString(sb.toString());
	}

	public abstract String getMulta();
	
	public abstract String getAvisoParaDebito();

	public String getControle() {
		final StringBuilder sb = new StringBuilder();
		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoEsquerdaDinamico(numeroLoteServico, 4, "0"));
		sb.append(TipoRegistroControleEnum.DETALHE240.getCodigo());

		return sb.toString();
	}

	/**
	 * Record number zero-filled to 5, the literal segment letter R, one blank, then the movement
	 * code; codigoMovimentacao must be non-null.
	 */
	public String getServico() {
		final StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(numeroRegistro, 5));
		sb.append("R");
		sb.append(getCNAB(1));
		sb.append(codigoMovimentacao.getCodigo());

		return sb.toString();
	}
	
	public abstract String getDescontos();

	/**
	 * Default fine block for subclasses. multa must be non-null. With a fine code, Caixa Econômica
	 * Federal gets the code's getCodigo() value, while any other bank gets the code object's
	 * string form. The fine date and the 15-place value follow. Without a fine code, a 24-wide
	 * zero filler keeps later fields in place.
	 */
	public String getMultaPadrao() {
		final StringBuilder sb = new StringBuilder();

		if (multa.getCodigoMulta() != null) {
			if (banco != null && banco.equals(BancosEnum.CAIXA_ECONOMICA_FEDERAL)) {
				sb.append(multa.getCodigoMulta().getCodigo());
			} else {
				sb.append(multa.getCodigoMulta());
			}
			sb.append(FormatterHelper.dateToString(multa.getDataMulta()));
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(multa.getValorPercentualMulta(), 15));
		} else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 24));
		}

		return sb.toString();
	}	

	/**
	 * Messages 3 and 4 become two right-space-padded 40-wide fields. A null instrucoes or a null
	 * message yields a blank field, so the block stays 80 wide in that case.
	 */
	public String getInformacoes() {
		final StringBuilder sb = new StringBuilder();

		if (instrucoes != null && instrucoes.getMensagem3() != null) {
			sb.append(FormatterHelper.espacoDireitaDinamico(instrucoes.getMensagem3(), 40, ' '));
		} else {
			sb.append(FormatterHelper.espacoDireitaDinamico("", 40, ' '));
		}

		if (instrucoes != null && instrucoes.getMensagem4() != null) {
			sb.append(FormatterHelper.espacoDireitaDinamico(instrucoes.getMensagem4(), 40, ' '));
		} else {
			sb.append(FormatterHelper.espacoDireitaDinamico("", 40, ' '));
		}

		return sb.toString();
	}

	/**
	 * Always filler; no occurrence code is taken from the inputs.
	 */
	private String getCodigoOcorrenciaPagador() {
		return FormatterHelper.preencherZeroEsquerda("", 8);
	}

	public abstract String getDadosParaDebito();

	/**
	 * Default debit block: bank code, agency zero-filled to 5, one agency check character, account
	 * zero-filled to 12, upper-cased account check digit, then the agency/account digit or one
	 * blank when it is null. empresa and both check digits must be non-null because they are
	 * dereferenced.
	 */
	public String dadosParaDebitoPadrao() {
		final StringBuilder sb = new StringBuilder();

		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));

		// Only the last character of the agency check digit fits the field
		if (empresa.getDvAgencia().trim().length() > 1) {
			// For example a trimmed value "12" keeps only "2".
			sb.append(empresa.getDvAgencia().trim().substring(empresa.getDvAgencia().trim().length() - 1).toUpperCase());
		} else {
			// A one-character or empty value is used as is, upper-cased.
			sb.append(empresa.getDvAgencia().trim().toUpperCase());
		}

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));
		sb.append((empresa.getDvConta()).toUpperCase());
		if (empresa.getDvContaAgencia() == null) {
			sb.append(" ");
		} else {
			sb.append(empresa.getDvContaAgencia());
		}
		return sb.toString();
	}

	/**
	 * Default for getAvisoParaDebito: returns the NAO_EMITE_AVISO code.
	 */
	public String getAvisoParaDebitoPadrao() {
		return AvisoDebitoAutomaticoEnum.NAO_EMITE_AVISO.getCodigo();
	}

	/**
	 * leftPad of an empty string gives tamanho spaces, e.g. getCNAB(9) is nine blanks; zero or a
	 * negative size gives an empty string.
	 */
	public String getCNAB(int tamanho) {
		return StringUtils.leftPad("", tamanho, ' ');
	}

}
