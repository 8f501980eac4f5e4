/*
 * Builds and reads the Itaú CNAB 400 title detail record. getDados writes the remission line field
 * by field from the company, the movement and its payer, with getJuros, getDesconto and
 * isProtestar producing the computed fields. leituraLinhaCNAB400 is static and stands apart: it
 * cuts a return line at fixed zero-based offsets into a BoletoRetorno, turning amounts with two
 * implied decimals into BigDecimal and DDMMAA dates into Date.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.boletos.util.Helper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.DetalheCNAB400;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoProtestoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;
import br.com.velvonor.remessaRetorno.common.enums.itau.CodigoMovimentacaoRemessaItauCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.itau.CodigoMovimentacaoRetornoItauCNAB400Enum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

/**
 * Registro detalhe (tipo "1") do CNAB 400 do Itaú: monta a linha de remessa do título e lê a
 * linha de retorno. As posições seguem o layout de cobrança de 400 posições do banco.
 */
public class DetalheItauCNAB400 extends DetalheCNAB400 {

	/**
	 * getDados reads the inherited banco, empresa and movimentacao fields; this class adds no
	 * state of its own.
	 */
	public DetalheItauCNAB400(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao,
			Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	/**
	 * Juros de um dia (13 posições); uma taxa mensal vira o valor diário dividindo por 30.
	 */
	private String getJuros() {
		// No interest, or interest without a value, gives thirteen zeros, so the field is always
		// present.
		if (movimentacao.getJuros() == null || movimentacao.getJuros().getValorJuros() == null) {
			return FormatterHelper.bigDecimalToStringZerosEsquerda(BigDecimal.ZERO, 13);
		}
		// A monthly rate is a percentage of the title value spread over 30 days: a 1000.00 title
		// at rate 3 gives 1000 times 3 divided by 3000 = 1.00, written as 0000000000100; any other
		// code sends the stored value unchanged.
		if (Helper.in(movimentacao.getJuros().getCodioJurosMulta(), CodigoJurosMoraEnum.TAXA_MENSAL)) {
			return FormatterHelper.bigDecimalToStringZerosEsquerda(
					movimentacao.getValorTitulo().multiply(movimentacao.getJuros().getValorJuros()).divide(new BigDecimal(100 * 30), 2, RoundingMode.HALF_UP), 13);
		}
		return FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 13);
	}

	/**
	 * Data limite (DDMMAA) e valor do desconto; sem desconto, zeros.
	 */
	private String getDesconto() {
		// The 19 characters are the six-digit date plus the 13-digit amount, so a missing, null or
		// zero discount fills both with zeros.
		if (movimentacao.getDesconto() == null || movimentacao.getDesconto().getValorDesconto() == null
				|| movimentacao.getDesconto().getValorDesconto().compareTo(BigDecimal.ZERO) == 0) {
			return FormatterHelper.preencherZeroEsquerda("", 19);
		}
		StringBuilder sb = new StringBuilder();
		// A null limit date still takes six characters, written as 000000.
		sb.append(FormatterHelper.parseDateToString(movimentacao.getDesconto().getDataLimiteDesconto(), "ddMMyy"));
		// Percentage codes turn the rate into money on the title value: 5 on 200.00 gives 200
		// times 5 divided by 100 = 10.00, written as 0000000001000; other codes send the value as
		// given.
		if (Helper.in(movimentacao.getDesconto().getCodioDesconto(), CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA,
				CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO, CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL)) {
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(
					movimentacao.getValorTitulo().multiply(movimentacao.getDesconto().getValorDesconto()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP), 13));
		} else {
			sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 13));
		}
		return sb.toString();
	}

	/**
	 * Instrução 1 "09" (protestar) com o prazo nas posições 392-393; sem protesto, "00".
	 */
	private boolean isProtestar() {
		// Only the two protest codes count, and a missing protest is false; getDados calls this
		// for both instruction 1 and the protest term, so the two fields always agree.
		return movimentacao.getProtesto() != null
				&& Helper.in(movimentacao.getProtesto().getCodigoProtesto(), CodigoProtestoEnum.PROTESTAR_DIAS_CORRIDOS, CodigoProtestoEnum.PROTESTAR_DIAS_UTEIS);
	}

	@Override
	protected String getDados() {
		StringBuilder sb = new StringBuilder();
		sb.append("1");
		// Any inscription type other than CPF, null included, is written as 02.
		sb.append(TipoInscricaoEmpresaEnum.CPF.equals(empresa.getTipoInscricao()) ? "01" : "02");
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));
		sb.append("00");
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 5));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));
		sb.append(FormatterHelper.espacoDireita("", 4));
		sb.append("0000"); // instrução/alegação a ser cancelada
		sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 25)); // uso da empresa
		// O nosso número vem com o DAC, que o Itaú não recebe na remessa.
		sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNossoNumero().substring(0, movimentacao.getNossoNumero().length() - 1), 8));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 13)); // quantidade de moeda
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getCarteira(), 3));
		sb.append(FormatterHelper.espacoDireita("", 21));
		sb.append("I"); // código da carteira (cobrança em reais)
		sb.append(CodigoMovimentacaoRemessaItauCNAB400Enum.findByCodigoEnum(movimentacao.getCodigoMovimentacao()).getCodigo());
		sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 10)); // seu número
		sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy"));
		// Title value with two implied decimals, so 150.50 becomes 0000000015050; a null value
		// writes zeros.
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo(), 13));
		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.preencherZeroEsquerda("", 5)); // agência cobradora
		sb.append("01"); // espécie: duplicata mercantil
		sb.append(movimentacao.getAceite() != null ? movimentacao.getAceite().getCodigo() : "N");
		sb.append(FormatterHelper.parseDateToString(movimentacao.getDataEmissaoTitulo(), "ddMMyy"));
		sb.append(isProtestar() ? "09" : "00"); // instrução 1
		sb.append("00"); // instrução 2
		sb.append(getJuros());
		sb.append(getDesconto());
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorIOF(), 13));
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorAbatimento(), 13));
		// Payer inscription type, 01 for CPF and 02 otherwise, followed by the document
		// zero-padded to 14.
		sb.append(movimentacao.getSacado().isCpf() ? "01" : "02");
		sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getDocumento(), 14));
		// normalizarString removes accents without changing the length, so the name still fits its
		// 30 places; a null or empty name becomes 30 blanks.
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(movimentacao.getSacado().getNome()), 30));
		sb.append(FormatterHelper.espacoDireita("", 10));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(movimentacao.getSacado().getEndereco().getLogradouro()), 40));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(movimentacao.getSacado().getEndereco().getBairro()), 12));
		// Non-digits are stripped before padding, so 01310-100 is written as 01310100.
		sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getEndereco().getCep().replaceAll("\\D", ""), 8));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(movimentacao.getSacado().getEndereco().getCidade()), 15));
		sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getUf(), 2));
		sb.append(FormatterHelper.espacoDireita("", 30)); // sacador/avalista
		sb.append(FormatterHelper.espacoDireita("", 4));
		// Interest start date as DDMMAA; without juros or without its date the field is 000000.
		sb.append(FormatterHelper.parseDateToString(movimentacao.getJuros() != null ? movimentacao.getJuros().getDataJurosMora() : null, "ddMMyy"));
		// The protest term is padded to two digits only when isProtestar holds; otherwise 00
		// matches instruction 1.
		sb.append(isProtestar() ? FormatterHelper.preencherZeroEsquerda(movimentacao.getProtesto().getPrazoProtesto(), 2) : "00");
		sb.append(" ");
		return sb.toString();
	}

	/**
	 * Lê um detalhe do arquivo de retorno CNAB 400 do Itaú (posições contadas a partir de zero).
	 */
	public static BoletoRetorno leituraLinhaCNAB400(String linha) throws ParseException {
		// The bank is set to ITAU without reading it from the line.
		BoletoRetorno boletoRetorno = new BoletoRetorno();
		boletoRetorno.setBanco(BancosEnum.ITAU);
		// Agency and account sit at the same offsets as in the remission line getDados builds,
		// with the 00 at offsets 21-22 skipped.
		boletoRetorno.setNumeroAgencia(linha.substring(17, 21));
		boletoRetorno.setNumeroConta(linha.substring(23, 28));
		boletoRetorno.setDvConta(linha.substring(28, 29));
		// Offsets 37-61 are the 25-place company field where getDados writes the document number;
		// trailing padding is trimmed.
		boletoRetorno.setIdentificacaoEmpresa(linha.substring(37, 62).trim());
		// Eight characters, matching the nosso número sent without its DAC.
		boletoRetorno.setNossoNumero(linha.substring(62, 70));

		// When the lookup gives null, the return code, reason and situation stay null and reading
		// goes on.
		CodigoMovimentacaoRetornoEnum movimentacaoRetorno = CodigoMovimentacaoRetornoItauCNAB400Enum.findByCodigo(linha.substring(108, 110));
		if (movimentacaoRetorno != null) {
			boletoRetorno.setCodigoMovimentoRetorno(movimentacaoRetorno);
			boletoRetorno.setMotivoRetorno(movimentacaoRetorno.getDescricao());
			boletoRetorno.setSituacaoBoleto(movimentacaoRetorno.getSituacaoBoleto());
		}
		// Blank or all-zero dates become null; the parse is strict, so an impossible day or month
		// throws ParseException.
		boletoRetorno.setDataOcorrencia(FormatterHelper.stringToDateDDMMAA(linha.substring(110, 116)));
		boletoRetorno.setNumeroDocumento(linha.substring(116, 126).trim());
		boletoRetorno.setDataVencimento(FormatterHelper.stringToDateDDMMAA(linha.substring(146, 152)));
		// Amounts carry two implied decimals: 0000000015050 reads as 150.50, and a blank field
		// reads as zero rather than null.
		boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(152, 165)));
		boletoRetorno.setBancoCobradoRecebido(BancosEnum.findByCodigo(linha.substring(165, 168)));
		boletoRetorno.setAgenciaCobradaRecebida(linha.substring(168, 172));
		boletoRetorno.setDvAgenciaCobradaRecebida(linha.substring(172, 173));
		boletoRetorno.setValorTarifa(FormatterHelper.stringToBigDecimal(linha.substring(175, 188)));
		boletoRetorno.setValorIOF(FormatterHelper.stringToBigDecimal(linha.substring(214, 227)));
		boletoRetorno.setValorAbatimento(FormatterHelper.stringToBigDecimal(linha.substring(227, 240)));
		boletoRetorno.setValorDesconto(FormatterHelper.stringToBigDecimal(linha.substring(240, 253)));
		boletoRetorno.setValorPago(FormatterHelper.stringToBigDecimal(linha.substring(253, 266)));
		boletoRetorno.setValorAcrecimo(FormatterHelper.stringToBigDecimal(linha.substring(266, 279)));
		boletoRetorno.setValorOutrosCreditos(FormatterHelper.stringToBigDecimal(linha.substring(279, 292)));
		boletoRetorno.setDataCredito(FormatterHelper.stringToDateDDMMAA(linha.substring(295, 301)));
		boletoRetorno.setSacadoNome(linha.substring(324, 354).trim());
		// The last six places, offsets 394-399, hold the record sequence, so the line must have
		// 400 characters or substring throws.
		boletoRetorno.setNumeroSequencialRegistro(linha.substring(394, 400));
		return boletoRetorno;
	}

}
