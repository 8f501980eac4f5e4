package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.TotalizadorPropertyViewerFilter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Converte o que o usuário digitou numa célula de tabela (valor, quantidade, desconto,
 * percentual) em BigDecimal. Um valor que não é número ou está fora da faixa aceita dá null, com um
 * aviso ao usuário, e a célula fica como estava.
 */
public abstract class EditingSupportHelper {

	private static Logger log = Logger.getLogger(EditingSupportHelper.class);

	private static final int CASAS_VALOR = 2;

	private static final int CASAS_QUANTIDADE = 3;

	private static final BigDecimal CEM = new BigDecimal("100");

	private EditingSupportHelper() {
	}

	/** Linhas de total das tabelas não são editáveis. */
	public static boolean isTotalizador(Object elemento) {
		// Totals rows are not editable.
		return elemento instanceof TotalizadorPropertyViewerFilter.Totalizador;
	}

	/** Valor unitário maior que zero, com duas casas. */
	public static BigDecimal getValorUnitInformado(Object valor) {
		return getValorUnitInformado(valor, CASAS_VALOR);
	}

	/** Valor unitário maior que zero, com o número de casas informado. */
	public static BigDecimal getValorUnitInformado(Object valor, int casas) {
		BigDecimal numero = converter(valor, casas);
		// A null from converter has already shown its own warning, so it is passed on without
		// another.
		if (numero != null && numero.signum() <= 0) {
			NotifierHelper.notifyWarn("Valor inválido", "O valor unitário deve ser maior que zero.");
			return null;
		}
		return numero;
	}

	/** Valor unitário maior ou igual a zero, com duas casas. */
	public static BigDecimal getValorUnitInformadoPermitirZero(Object valor) {
		return naoNegativo(converter(valor, CASAS_VALOR), "O valor unitário não pode ser negativo.");
	}

	/** Valor do campo (texto), maior ou igual a zero, com duas casas. */
	public static BigDecimal getValorInformado(String valor) {
		return naoNegativo(converter(valor, CASAS_VALOR), "O valor não pode ser negativo.");
	}

	/** Desconto em reais, maior ou igual a zero, com duas casas. */
	public static BigDecimal getDescontoInformado(Object valor) {
		return naoNegativo(converter(valor, CASAS_VALOR), "O desconto não pode ser negativo.");
	}

	/** Percentual de 0 a 100, com duas casas. */
	public static BigDecimal getPercentualInformadoPermitirZero(Object valor) {
		BigDecimal numero = naoNegativo(converter(valor, CASAS_VALOR), "O percentual não pode ser negativo.");
		// Exactly 100 is accepted; a negative value was already turned into null above.
		if (numero != null && numero.compareTo(CEM) > 0) {
			NotifierHelper.notifyWarn("Percentual inválido", "O percentual não pode passar de 100%.");
			return null;
		}
		return numero;
	}

	/** Quantidade maior que zero, com três casas. */
	public static BigDecimal getQuantidadeInformada(Object valor) {
		return quantidade(valor, CASAS_QUANTIDADE, null, BigDecimal.ZERO);
	}

	/** Quantidade maior que zero que o estoque do produto comporta (sem produto, sem estoque). */
	public static BigDecimal getQuantidadeInformada(Object valor, Produto produto) {
		return quantidade(valor, CASAS_QUANTIDADE, produto, BigDecimal.ZERO);
	}

	/**
	 * Quantidade maior que zero que o estoque do produto comporta junto com a quantidade que a
	 * venda já tem dele nas outras linhas.
	 */
	public static BigDecimal getQuantidadeInformada(Object valor, Produto produto, BigDecimal quantidadeNaVenda) {
		return quantidade(valor, CASAS_QUANTIDADE, produto, quantidadeNaVenda);
	}

	/** Como getQuantidadeInformada, com as casas decimais de quantidade das preferências. */
	public static BigDecimal getQuantidadeInformadaPreferencia(Object valor, Produto produto) {
		return quantidade(valor, PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade(), produto, BigDecimal.ZERO);
	}

	public static BigDecimal getQuantidadeInformadaPreferencia(Object valor, Produto produto, BigDecimal quantidadeNaVenda) {
		return quantidade(valor, PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade(), produto, quantidadeNaVenda);
	}

	/** Quantidade maior ou igual a zero, com três casas. */
	public static BigDecimal getQuantidadeInformadaPermitirZero(Object valor) {
		return getQuantidadeInformadaPermitirZero(valor, BigDecimal.ZERO);
	}

	/** Quantidade maior ou igual ao mínimo informado, com três casas. */
	public static BigDecimal getQuantidadeInformadaPermitirZero(Object valor, BigDecimal minimo) {
		BigDecimal numero = converter(valor, CASAS_QUANTIDADE);
		if (numero != null && numero.compareTo(minimo) < 0) {
			NotifierHelper.notifyWarn("Quantidade inválida", "A quantidade não pode ser menor que " + minimo.toPlainString() + ".");
			return null;
		}
		return numero;
	}

	private static BigDecimal quantidade(Object valor, int casas, Produto produto, BigDecimal quantidadeNaVenda) {
		BigDecimal numero = converter(valor, casas);
		if (numero == null) {
			return null;
		}
		if (numero.signum() <= 0) {
			NotifierHelper.notifyWarn("Quantidade inválida", "A quantidade deve ser maior que zero.");
			return null;
		}
		// Stock is checked only for products that have an id.
		if (produto != null && produto.getId() != null) {
			// The quantity already in the sale's other lines is added, so the check covers the
			// whole sale.
			BigDecimal total = numero.add(quantidadeNaVenda == null ? BigDecimal.ZERO : quantidadeNaVenda);
			// A false result rejects the value.
			if (!ValidatorHelper.validarEstoqueProduto(produto, total)) {
				return null;
			}
		}
		return numero;
	}

	private static BigDecimal naoNegativo(BigDecimal numero, String mensagem) {
		if (numero != null && numero.signum() < 0) {
			NotifierHelper.notifyWarn("Valor inválido", mensagem);
			return null;
		}
		return numero;
	}

	/**
	 * O número digitado (formato brasileiro, "1.234,56") arredondado às casas informadas; vazio ou
	 * inválido dá null.
	 */
	static BigDecimal converter(Object valor, int casas) {
		if (valor == null) {
			return null;
		}
		BigDecimal numero;
		if (valor instanceof BigDecimal) {
			numero = (BigDecimal) valor;
		} else if (valor instanceof Number) {
			// Going through toString keeps a Double such as 0.1 as "0.1" instead of its exact
			// binary value.
			numero = new BigDecimal(valor.toString());
		} else {
			String texto = valor.toString().trim();
			// Blank input clears the value without a warning.
			if (StringUtils.isEmpty(texto)) {
				return null;
			}
			try {
				numero = NumberHelper.parseBigDecimal(texto);
			} catch (ParseException | RuntimeException e) {
				log.debug("Valor digitado inválido: " + texto);
				NotifierHelper.notifyWarn("Valor inválido", "O valor informado [" + texto + "] não é um número válido.");
				return null;
			}
		}
		// BigDecimal input is rounded as well; HALF_UP turns 1.005 into 1.01 with two places.
		return numero.setScale(casas, RoundingMode.HALF_UP);
	}
}
