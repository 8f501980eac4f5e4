/*
 * Builds one Segmento P detail line of a CNAB240 remittance file by joining fixed-width fields
 * taken from the bank, lot number, record number, Movimentacao, Empresa and Cobranca passed to the
 * constructor. getLinha appends the fields in line order, mixing concrete getters with abstract
 * hooks that each subclass fills with its bank's layout, such as nosso número, document number,
 * account block and agência cobradora. For CRESOL it writes zero-filled blocks and its own
 * emission and distribution defaults in place of the cobrança characteristics and the contract and
 * free-use tail. The whole line is passed through FormatterHelper.normalizarString at the end.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.TipoRegistroControleEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Segmento P do CNAB240
 */
public abstract class SegmentoPCNAB240 {

	protected BancosEnum banco;

	protected String numeroLoteServico;

	protected String numeroRegistro;

	protected Movimentacao movimentacao;

	protected Empresa empresa;

	protected Cobranca cobranca;

	public SegmentoPCNAB240(BancosEnum banco, String numeroLoteServico,
	        String numeroRegistro, Movimentacao movimentacao, Empresa empresa,
	        Cobranca cobranca) {
		this.banco = banco;
		this.numeroLoteServico = numeroLoteServico;
		this.numeroRegistro = numeroRegistro;
		this.movimentacao = movimentacao;
		this.empresa = empresa;
		this.cobranca = cobranca;
	}

	/**
	 * Captura a linha formatada conforme padrão CNAB240
	 *
	 * @return String
	 */

	public String getLinha() {

		// getNossoNumero is called once, before anything is appended, and the same value is used
		// by whichever branch runs.
		final String nossoNumero = this.getNossoNumero();
		final StringBuilder sb = new StringBuilder();

		sb.append(getControle()); // Controle do lote
		sb.append(getServico()); // Serviço
		sb.append(this.getContaCorrente()); // Conta corrente

		// For CRESOL, nosso número sits between a 3-zero and 5-zero block before it and three
		// single zeros after it. Emission and distribution fall back to "2" and "0" when Cobranca
		// leaves them null, not to the blanks that getCaracteristicasCobranca writes.
		if (this.banco != null && this.banco.equals(BancosEnum.CRESOL)) {

			sb.append(FormatterHelper.preencherZeroEsquerda("", 3));
			sb.append(FormatterHelper.preencherZeroEsquerda("", 5));
			sb.append(nossoNumero);
			sb.append(FormatterHelper.preencherZeroEsquerda("",1));
			sb.append(FormatterHelper.preencherZeroEsquerda("",1));
			sb.append(FormatterHelper.preencherZeroEsquerda("",1));
			sb.append(this.cobranca.getEmissaoBloqueto() != null ? this.cobranca.getEmissaoBloqueto().getCodigo() : "2");
			sb.append(this.cobranca.getDistribuicaoBloqueto() != null ? this.cobranca.getDistribuicaoBloqueto().getCodigo() : "0");
			sb.append(getNumeroDocumento());
			sb.append(getVencimento());
			sb.append(getValorTitulo());		
			sb.append(getAgenciaCobradora());
			sb.append(getDvAgenciaCobradora());
			sb.append(getEspecieTitulo());
			sb.append(getAceite());
			sb.append(getDataEmissaoTitulo());
			sb.append(getJuros());
			sb.append(getDesconto());
			sb.append(getValorIOF());
			sb.append(getValorAbatimento());
			sb.append(getUsoEmpresaBeneficiarioIdentificacaoTitulo());
			sb.append(getCodigoProtesto());
			sb.append(getPrazoProtesto());
			sb.append(getCodigoParaBaixarDevolucao());
			sb.append(getPrazoParaBaixarDevolucao());
			sb.append(getCodigoMoeda());
			// These eleven zeros take the place of getNumeroContrato (10 zeros) plus getUsoLivre
			// (1 blank) in the other branch. Both branches therefore end with 11 characters here,
			// but CRESOL uses zeros.
			sb.append(FormatterHelper.preencherZeroEsquerda("",11));

		} else {

			// For every other bank, nosso número is followed directly by the five cobrança codes
			// from getCaracteristicasCobranca.
			sb.append(nossoNumero);	
			sb.append(getCaracteristicasCobranca()); // Características da cobrança
			sb.append(getNumeroDocumento());
			sb.append(getVencimento());
			sb.append(getValorTitulo());
			sb.append(getAgenciaCobradora());
			sb.append(getDvAgenciaCobradora());
			sb.append(getEspecieTitulo());
			sb.append(getAceite());
			sb.append(getDataEmissaoTitulo());
			sb.append(getJuros());
			sb.append(getDesconto());
			sb.append(getValorIOF());
			sb.append(getValorAbatimento());
			sb.append(getUsoEmpresaBeneficiarioIdentificacaoTitulo());
			sb.append(getCodigoProtesto());
			sb.append(getPrazoProtesto());
			sb.append(getCodigoParaBaixarDevolucao());
			sb.append(getPrazoParaBaixarDevolucao());
			sb.append(getCodigoMoeda());
			sb.append(getNumeroContrato());
			sb.append(getUsoLivre()); // 1A - Uso livre

		}

		return FormatterHelper.normalizarString(sb.toString());
	}

	public abstract String getNossoNumero();

	public abstract String getNumeroDocumento();

	public abstract String getEspecieTitulo();

	public abstract String getJuros();
	
	public abstract String getDesconto();

	public abstract String getCodigoParaBaixarDevolucao();
	
	public abstract String getPrazoParaBaixarDevolucao();

	public abstract String getAgenciaCobradora();

	public abstract String getDvAgenciaCobradora();

	public abstract String getUsoEmpresaBeneficiarioIdentificacaoTitulo();

	// REGISTRO P
	/**
	 * Controle: código do banco, número do lote e tipo de registro detalhe
	 */
	public String getControle() {

		final StringBuilder sb = new StringBuilder();

		// Bank code, then the lot number left-padded with "0" to 4 characters (lot "1" gives
		// "0001"), then the detail record type code.
		sb.append(this.banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoEsquerdaDinamico(this.numeroLoteServico,
		        4, "0"));
		sb.append(TipoRegistroControleEnum.DETALHE240.getCodigo());

		return sb.toString();
	}

	// REGISTRO P
	public String getServico() {
		final StringBuilder sb = new StringBuilder();
		// The record number is zero-padded to 5 digits and followed by the segment letter, one
		// blank and the movement code from Movimentacao. For example, record "3" gives "00003P "
		// and then the code.
		sb.append(FormatterHelper.preencherZeroEsquerda(this.numeroRegistro, 5));
		sb.append("P"); // SEGMENTO
		sb.append(" ");
		sb.append(this.movimentacao.getCodigoMovimentacao().getCodigo());

		return sb.toString();
	}

	// REGISTRO P
	public abstract String getContaCorrente();

	/**
	 * This is a default account block that subclasses can return from getContaCorrente. It holds a
	 * 5-digit agency, a 1-character agency digit, a 12-digit account, the upper-cased account
	 * digit and a 1-character agency/account digit.
	 */
	public String getContaCorrentePadrao() {

		final StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(
		        this.empresa.getNumeroAgencia(), 5)); // 5N - Agência
		// Dígito da agência: usa apenas o último caractere quando houver mais de um
		if (this.empresa.getDvAgencia() != null
		        && this.empresa.getDvAgencia().trim().length() > 1) {
			// When the trimmed agency digit is longer than one character, only its last character
			// is kept. For example, " 12 " is trimmed to "12" and becomes "2".
			sb.append(this.empresa.getDvAgencia().trim()
			        .substring(this.empresa.getDvAgencia().trim().length() - 1)
			        .toUpperCase()); // 1A
		} else {
			// A single-character or empty digit is padded on the right to width 1. A null digit is
			// treated as "" and so becomes one blank.
			sb.append(FormatterHelper
			        .espacoDireita(this.empresa.getDvAgencia() != null ? this.empresa
			        .getDvAgencia().trim().toUpperCase() : "", 1));
		}
		sb.append(FormatterHelper.preencherZeroEsquerda(
		        this.empresa.getNumeroConta(), 12)); // 12N - Conta
		sb.append(this.empresa.getDvConta().toUpperCase()); // Dígito da conta
		// A null agency/account digit is written as one blank, so the following fields keep their
		// positions.
		if (empresa.getDvContaAgencia() == null) {
			sb.append(" "); // 1A - Dígito agência/conta
		} else {
			sb.append(empresa.getDvContaAgencia()); // 1A - Dígito agência/conta
		}

		return sb.toString();
	}

	// REGISTRO P
	/**
	 * Obtem Características da Cobrança
	 */
	public String getCaracteristicasCobranca() {

		// Appends carteira, tipo de cadastramento, tipo de documento, emissão and distribuição in
		// that order. Each field is its enum code, or one blank when Cobranca holds null for it.
		final StringBuilder sb = new StringBuilder();

		// Carteira
		if (this.cobranca.getCodigoCarteira() != null) {
			sb.append(this.cobranca.getCodigoCarteira().getCodigo());
		} else {
			sb.append(" ");
		}

		// Tipo de cadastramento
		if (this.cobranca.getTipoCadastramento() != null) {
			sb.append(this.cobranca.getTipoCadastramento().getCodigo());

		} else {
			sb.append(" ");
		}

		// Tipo de documento
		if (this.cobranca.getTipoDocumento() != null) {
			sb.append(this.cobranca.getTipoDocumento().getCodigo());
		} else {
			sb.append(" ");
		}

		// Emissão do bloqueto
		if (this.cobranca.getEmissaoBloqueto() != null) {
			sb.append(this.cobranca.getEmissaoBloqueto().getCodigo());
		} else {
			sb.append(" ");
		}

		// Distribuição do bloqueto
		if (this.cobranca.getDistribuicaoBloqueto() != null) {
			sb.append(this.cobranca.getDistribuicaoBloqueto().getCodigo());

		} else {
			sb.append(" ");
		}
		return sb.toString();
	}

	// REGISTRO P
	/**
	 * Data de Vencimento/Pagamento
	 */
	public String getVencimento() {
		// The due date is formatted by FormatterHelper.dateToString; the same call formats the
		// issue date below.
		return FormatterHelper.dateToString(this.movimentacao
		        .getDataVencimento());
	}

	// REGISTRO P
	/**
	 * Valor Título
	 */
	public String getValorTitulo() {
		// The title value is written as 15 zero-padded digits by bigDecimalToStringZerosEsquerda;
		// IOF and abatimento below use the same 15-position form.
		return FormatterHelper.bigDecimalToStringZerosEsquerda(
		        this.movimentacao.getValorTitulo(), 15);
	}

	/**
	 * Default that subclasses can return from getAgenciaCobradora: five zeros. The matching digit
	 * default below is one blank.
	 */
	public String getAgenciaCobradoraPadrao() {
		return FormatterHelper.preencherZeroEsquerda("", 5);
	}

	public String getDvAgenciaCobradoraPadrao() {
		return StringUtils.leftPad("", 1, ' ');
	}

	// REGISTRO P
	public String getAceite() {
		return this.movimentacao.getAceite().getCodigo(); // Identificação de aceite
	}

	// REGISTRO P
	public String getDataEmissaoTitulo() {
		return FormatterHelper.dateToString(this.movimentacao
		        .getDataEmissaoTitulo()); // Data de Emissão
	}

	public String getValorIOF() {
		return FormatterHelper.bigDecimalToStringZerosEsquerda(
		        this.movimentacao.getValorIOF(), 15);
	}

	public String getValorAbatimento() {
		return FormatterHelper.bigDecimalToStringZerosEsquerda(
		        this.movimentacao.getValorAbatimento(), 15);
	}

	/**
	 * Código de protesto
	 */
	public String getCodigoProtesto() {
		// The protest code and, in getPrazoProtesto, the protest term both come from the Protesto
		// held by Movimentacao.
		return this.movimentacao.getProtesto().getCodigoProtesto().getCodigo();
	}

	public String getPrazoProtesto() {
		// The protest term is padded with spaces on the left to 2 positions.
		return FormatterHelper.espacoEsquerda(this.movimentacao.getProtesto()
		        .getPrazoProtesto(), 2);
	}

	/**
	 * Obtem o código da moeda
	 */
	public String getCodigoMoeda() {
		return this.movimentacao.getCodigoMoeda().getCodigo();
	}

	/**
	 * 10N - Número do contrato, preenchido com zeros
	 */
	public String getNumeroContrato() {
		return FormatterHelper.preencherZeroEsquerda("", 10);
	}

	/**
	 * Uso da empresa: nosso número completado com espaços até as 25 posições do campo
	 */
	public String getUsoEmpresaBeneficiarioDefault() {
		// getNossoNumero is called again here, so subclasses that return this from
		// getUsoEmpresaBeneficiarioIdentificacaoTitulo get a fresh value. For example, "123"
		// becomes "123" followed by 22 blanks.
		return FormatterHelper.espacoDireita(this.getNossoNumero(), 25);
	}

	public String getUsoLivre() {
		return StringUtils.leftPad("", 1, ' ');
	}
}
