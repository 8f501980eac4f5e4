package br.com.velvonor.remessaRetorno.bancos.CNAB400.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.boletos.util.Helper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.DetalheCNAB400;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;
import br.com.velvonor.remessaRetorno.common.enums.AceiteEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoDescontoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoJurosMoraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMultaEnum;
import br.com.velvonor.remessaRetorno.common.enums.sicredi.CodigoMovimentacaoRemessaSicrediCNAB400Enum;
import br.com.velvonor.remessaRetorno.common.enums.sicredi.CodigoMovimentacaoRetornoSicrediCNAB400Enum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Date;

/**
 * Builds the Sicredi CNAB400 detail record; each fragment is appended in fixed positional order,
 * so field widths and sequence must not change or every later column shifts.
 */
public class DetalheSicrediCNAB400 extends DetalheCNAB400 {

	public DetalheSicrediCNAB400(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Movimentacao movimentacao, Empresa empresa, Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa, cobranca);
	}

	@Override
	protected String getDados() {
		StringBuilder sb = new StringBuilder();
		sb.append("1"); // identificação do tipo de registro

		sb.append("A"); // identificação da unidade de multa
		sb.append("A"); // identificação da unidade de juros
		// Class of variation is "A" only when both installment fields are null; if either is set
		// the record carries installment data.
		if (movimentacao.getParcelaAtual() == null && movimentacao.getParcelaTotal() == null) {
			sb.append("A"); // identificação da classe de variação
		} else {
			sb.append("B");
		}
		sb.append(FormatterHelper.espacoDireita("", 12));
		sb.append("A"); // identificação da unidade de desconto
		// Discount unit "B" marks a percentual discount with a nonzero value; any other code, a
		// zero value or no discount gives "A". The check uses equals, so a zero with a different
		// scale such as 0.00 does not count as zero.
		if (movimentacao.getDesconto() != null) {
			if (!movimentacao.getDesconto().getValorDesconto().equals(BigDecimal.ZERO) && Helper.in(movimentacao.getDesconto().getCodioDesconto(), CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA, CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO, CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL)) {
				sb.append("B");
			} else {
				sb.append("A");
			}
		} else {
			sb.append("A");
		}

		// Interest unit "B" is used only for a nonzero monthly rate; like the discount check,
		// equals makes 0.00 count as nonzero.
		if (movimentacao.getJuros() != null) {
			if (!movimentacao.getJuros().getValorJuros().equals(BigDecimal.ZERO) && Helper.in(movimentacao.getJuros().getCodioJurosMulta(), CodigoJurosMoraEnum.TAXA_MENSAL)) {
				sb.append("B");
			} else {
				sb.append("A");
			}
		} else {
			sb.append("A"); // identificação da unidade de juros ao dia "em %"
		}

		sb.append(FormatterHelper.espacoDireita("", 28)); // Livre para uso da cooperativa
		// Nosso número is appended as is, with no padding, so the caller must supply it at its
		// exact field width.
		sb.append(movimentacao.getNossoNumero()); // Nosso-número
		sb.append(FormatterHelper.espacoDireita("", 6));
		sb.append(FormatterHelper.parseDateToString(new Date(), "yyyyMMdd")); // data de gravação (AAAAMMDD)
		sb.append(FormatterHelper.espacoDireita("", 1)); // deixar em branco
		sb.append("N"); // indicativo de rateio de crédito N= não há rateio de crédito, R= banco fará rateio de crédito, sendo que havendo rateio contibuará
						// arquivo registro referente a mensagem 127 exclusivo para bancos conveniados com lançamento avançado de crédito.
		sb.append(FormatterHelper.espacoDireita("", 1));
		sb.append("B"); // Carteira
		// numero de parcela
		if (movimentacao.getParcelaAtual() == null && movimentacao.getParcelaTotal() == null) {
			sb.append(FormatterHelper.espacoDireita("", 4));
		} else {
			// Installment number and total take two characters each; if only one of them is null
			// this throws a NullPointerException.
			sb.append(FormatterHelper.espacoDireita(movimentacao.getParcelaAtual().toString(), 2));
			sb.append(FormatterHelper.espacoDireita(movimentacao.getParcelaTotal().toString(), 2));
		}
		sb.append(FormatterHelper.espacoDireita("", 4)); // constante espaços
		sb.append(FormatterHelper.preencherZeroEsquerda("", 10)); // data para aplicação da multa (desativado)
		// Multa uses compareTo, so any zero scale writes four zeros. For VALOR_FIXO the value is
		// divided by 100 first, e.g. 250 becomes 2.50; a quotient with a non-terminating expansion
		// would throw ArithmeticException, since this divide has no rounding mode.
		if (movimentacao.getMulta() != null) {
			if (movimentacao.getMulta().getValorPercentualMulta().compareTo(BigDecimal.ZERO) != 0) {
				if (movimentacao.getMulta().getCodigoMulta().equals(CodigoMultaEnum.VALOR_FIXO)) {
					sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta().divide(new BigDecimal(100)), 4));
				} else {
					sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getMulta().getValorPercentualMulta(), 4));
				}
			} else {
				sb.append(FormatterHelper.preencherZeroEsquerda("", 4));
			}
		} else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 4));
		}
		sb.append(FormatterHelper.espacoDireita("", 12));
		// findByCodigoEnum must find a Sicredi code for the movement, otherwise getCodigo fails on
		// null.
		sb.append(CodigoMovimentacaoRemessaSicrediCNAB400Enum.findByCodigoEnum(movimentacao.getCodigoMovimentacao()).getCodigo()); // identificação de ocorrência
		sb.append(FormatterHelper.espacoDireita(movimentacao.getNumeroDocumento(), 10)); // Número do Documento
		sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy")); // Data vencimento
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorTitulo(), 13)); // Valor do título
		sb.append(FormatterHelper.espacoDireita("", 9));
		sb.append("A"); // espécie do título
		sb.append(movimentacao.getAceite().equals(AceiteEnum.ACEITE) ? "S" : "N"); // Aceite
		sb.append(FormatterHelper.parseDateToString(movimentacao.getDataEmissaoTitulo(), "ddMMyy")); //data da emissão (DDMMAA)
		sb.append("00"); // 1ª instrução constante "00"
		sb.append("00"); // Instruçãoa caso a instrução constante 00 seja 93 informar o código de uso da cooperativa para devolução automática.

		// A monthly rate becomes a daily amount by dividing by 30 at the dividend's scale with
		// HALF_UP, e.g. 3.00 / 30 = 0.10.
		if (movimentacao.getJuros() != null && !movimentacao.getJuros().getValorJuros().equals(BigDecimal.ZERO)) {
			if (Helper.in(movimentacao.getJuros().getCodioJurosMulta(), CodigoJurosMoraEnum.TAXA_MENSAL)) {
				// taxa mensal convertida em juros de um dia
				sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros().divide(new BigDecimal(30), RoundingMode.HALF_UP), 13));
			} else {
				sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getJuros().getValorJuros(), 13)); // juros de um dia
			}
		} else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 13));
		}

		// Discount limit date is always the due date.
		sb.append(FormatterHelper.parseDateToString(movimentacao.getDataVencimento(), "ddMMyy")); // data limite para concessão do desconto
		if (movimentacao.getDesconto() != null && !movimentacao.getDesconto().getValorDesconto().equals(BigDecimal.ZERO)) {
			if (Helper.in(movimentacao.getDesconto().getCodioDesconto(), CodigoDescontoEnum.PERCENTUAL_ATE_A_DATA_INFORMADA, CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO, CodigoDescontoEnum.PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL)) {
				// Percentual discounts are divided by 100 before formatting, e.g. 5 becomes 0.05;
				// this divide has no rounding mode either.
				sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto().divide(new BigDecimal(100)), 13));
			} else {
				sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getDesconto().getValorDesconto(), 13)); // Valor do desconto
			}
		} else {
			sb.append(FormatterHelper.preencherZeroEsquerda("", 13));
		}

		sb.append(FormatterHelper.preencherZeroEsquerda("", 2)); // constante zeros (valor do imposto sobre operações financeiras)
		sb.append(FormatterHelper.preencherZeroEsquerda("", 2)); // constante zeros (código do moeda)
		sb.append(FormatterHelper.preencherZeroEsquerda("", 9)); // constante zeros
		sb.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao.getValorAbatimento(), 13)); // valor do abatimento a ser concedido ou cancelado
		// Only an 11-character document is taken as CPF; any other length is reported as CNPJ.
		sb.append(movimentacao.getSacado().getDocumento().length() == 11 ? "1" : "2"); // identificação do tipo de inscrição do sacado (1 - CPF / 2 - CNPJ)
		sb.append("0"); // complemento
		sb.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getSacado().getDocumento(), 14)); // Número inscrição do sacado (CPF/CNPJ)
		sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getNome(), 40)); // nome do sacado
		sb.append(FormatterHelper.espacoDireita(movimentacao.getSacado().getEndereco().getLogradouro(), 40)); // endereço completo
		sb.append(FormatterHelper.preencherZeroEsquerda("", 5)); // constante "zeros"
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6)); // constante "zeros"
		sb.append(FormatterHelper.espacoDireita("", 1)); // brancos
		// CEP is appended without padding and must already have its exact width.
		sb.append(movimentacao.getSacado().getEndereco().getCep()); // CEP
		sb.append(FormatterHelper.preencherZeroEsquerda("", 5)); // constante "zeros"
		sb.append(FormatterHelper.espacoDireita("", 14)); // complemento
		sb.append(FormatterHelper.espacoDireita("", 41)); // complemento
		return sb.toString();
	}

	/**
	 * Reads one return detail line using zero-based substring offsets, so a line shorter than 336
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public static BoletoRetorno leituraLinhaCNAB400(String linha) throws ParseException {
		BoletoRetorno boletoRetorno = new BoletoRetorno();
		boletoRetorno.setNossoNumero(linha.substring(47, 62).trim());

		// An unknown occurrence code leaves the movement, reason and status unset instead of
		// failing.
		CodigoMovimentacaoRetornoEnum movimentacaoRetorno = CodigoMovimentacaoRetornoSicrediCNAB400Enum.findByCodigo(linha.substring(318, 320));
		if (movimentacaoRetorno != null) {
			boletoRetorno.setCodigoMovimentoRetorno(movimentacaoRetorno);
			boletoRetorno.setMotivoRetorno(movimentacaoRetorno.getDescricao());
			boletoRetorno.setSituacaoBoleto(movimentacaoRetorno.getSituacaoBoleto());
		}
		boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(152, 165)));
		boletoRetorno.setValorDesconto(FormatterHelper.stringToBigDecimal(linha.substring(240, 253)));
		boletoRetorno.setValorAbatimento(FormatterHelper.stringToBigDecimal(linha.substring(227, 240)));
		boletoRetorno.setValorPago(FormatterHelper.stringToBigDecimal(linha.substring(253, 266)));
		boletoRetorno.setDataOcorrencia(FormatterHelper.stringToDateDDMMAA(linha.substring(110, 116)));
		boletoRetorno.setDataCredito(FormatterHelper.stringToDateAAAAMMDD(linha.substring(328, 336)));
		// Added value is the sum of the two consecutive 13-character fields at 266 and 279.
		boletoRetorno.setValorAcrecimo(FormatterHelper.stringToBigDecimal(linha.substring(266, 279))
				.add(FormatterHelper.stringToBigDecimal(linha.substring(279, 292))));
		
		//Sem informação
		boletoRetorno.setBanco(null);
		// These fields are not read from the Sicredi line and are set to null explicitly.
		boletoRetorno.setLoteServico(null);
		boletoRetorno.setNumeroSequencialRegistro(null);
		boletoRetorno.setNumeroAgencia(null);
		boletoRetorno.setDvAgencia(null);
		boletoRetorno.setNumeroConta(null);
		boletoRetorno.setDvConta(null);
		boletoRetorno.setDvContaAgencia(null);
		boletoRetorno.setCodigoCarteira(null);
		boletoRetorno.setNumeroDocumento(null);
		boletoRetorno.setDataVencimento(null);
		boletoRetorno.setBancoCobradoRecebido(null);
		boletoRetorno.setAgenciaCobradaRecebida(null);
		boletoRetorno.setDvAgenciaCobradaRecebida(null);
		boletoRetorno.setIdentificacaoEmpresa(null);
		boletoRetorno.setCodigoMoeda(null);
		boletoRetorno.setSacadoTipoInscricao(null);
		boletoRetorno.setSacadoNumeroInscricao(null);
		boletoRetorno.setSacadoNome(null);
		boletoRetorno.setNumeroContrato(null);
		boletoRetorno.setValorTarifa(null);
		boletoRetorno.setValorIOF(null);
		boletoRetorno.setValorLiquido(null);
		boletoRetorno.setValorOutrasDespesas(null);
		boletoRetorno.setValorOutrosCreditos(null);
		
		
		return boletoRetorno;
	}

}
