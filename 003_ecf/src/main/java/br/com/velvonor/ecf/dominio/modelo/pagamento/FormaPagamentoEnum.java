package br.com.velvonor.ecf.dominio.modelo.pagamento;

import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The ways a sale, an account or a movement can be paid. The codigo is the reference sent to the
 * ProVendas integration; the fiscal form is the one written in NF-e, NFC-e and CF-e.
 */
public enum FormaPagamentoEnum {

	DINHEIRO(1L, "Dinheiro", FormaPagamentoDocumentoFiscalEnum.DINHEIRO),
	CHEQUE(2L, "Cheque", FormaPagamentoDocumentoFiscalEnum.CHEQUE),
	CARTAOCREDITO(3L, "Cartão de Crédito", FormaPagamentoDocumentoFiscalEnum.CARTAO_CREDITO),
	CARTAODEBITO(4L, "Cartão de Débito", FormaPagamentoDocumentoFiscalEnum.CARTAO_DEBITO),
	/**
	 * Crediário has no fiscal form of its own and is written as OUTROS, the same as the OUTROS
	 * constant.
	 */
	CREDIARIO(5L, "Crediário", FormaPagamentoDocumentoFiscalEnum.OUTROS),
	CREDITOCLIENTE(6L, "Crédito de Cliente", FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE),
	/**
	 * Codes are not contiguous: there is no 7 to 9, 13 or 16. Lookups go by codigo, never by
	 * ordinal, so codes must stay unique.
	 */
	VALEALIMENTACAO(10L, "Vale Alimentação", FormaPagamentoDocumentoFiscalEnum.VALE_ALIMENTACAO),
	VALEREFEICAO(11L, "Vale Refeição", FormaPagamentoDocumentoFiscalEnum.VALE_REFEICAO),
	VALE(12L, "Vale", FormaPagamentoDocumentoFiscalEnum.VALE),
	DUPLICATA(14L, "Duplicata", FormaPagamentoDocumentoFiscalEnum.DUPLICATA),
	BOLETO_BANCARIO(15L, "Boleto Bancário", FormaPagamentoDocumentoFiscalEnum.BOLETO_BANCARIO),
	PIX(17L, "PIX", FormaPagamentoDocumentoFiscalEnum.PIX),
	SEM_PAGAMENTO(90L, "Sem pagamento", FormaPagamentoDocumentoFiscalEnum.SEM_PAGAMENTO),
	OUTROS(99L, "Outros", FormaPagamentoDocumentoFiscalEnum.OUTROS);

	private final Long codigo;
	private final String descricaoForma;
	private final FormaPagamentoDocumentoFiscalEnum formaDocumentoFiscal;
	/**
	 * Not final and set at runtime. Each constant is a single shared instance, so every reader
	 * sees the last value set.
	 */
	private JsonObject integracaoProVendas;

	private FormaPagamentoEnum(Long codigo, String descricaoForma, FormaPagamentoDocumentoFiscalEnum formaDocumentoFiscal) {
		this.codigo = codigo;
		this.descricaoForma = descricaoForma;
		this.formaDocumentoFiscal = formaDocumentoFiscal;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getDescricaoForma() {
		return descricaoForma;
	}

	public String getCodigoDescricao() {
		return codigo + " - " + descricaoForma;
	}

	public String getDescricaoAbreviada() {
		return getDescricaoAbreviada(codigo);
	}

	public String getCodigoDescricaoAbreviada() {
		return codigo + " - " + getDescricaoAbreviada(codigo);
	}

	public FormaPagamentoDocumentoFiscalEnum getFormaDocumentoFiscal() {
		return formaDocumentoFiscal;
	}

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	public boolean isNotPagamentoCartao() {
		return !isCartaoCreditoOuDebito(this);
	}

	/**
	 * Paid at once, as ProVendas counts it: everything but instalment and deferred forms.
	 */
	public Boolean isAvistaProVendas() {
		return !Arrays.asList(CREDIARIO, CHEQUE, DUPLICATA, BOLETO_BANCARIO).contains(this);
	}

	public Boolean isCartaoProVendas() {
		// Vale alimentação and vale refeição count as card for ProVendas, but not for
		// isCartaoCreditoOuDebito.
		return Arrays.asList(CARTAOCREDITO, CARTAODEBITO, VALEALIMENTACAO, VALEREFEICAO).contains(this);
	}

	public static boolean isCartaoCreditoOuDebito(FormaPagamentoEnum forma) {
		return CARTAOCREDITO.equals(forma) || CARTAODEBITO.equals(forma);
	}

	/**
	 * The SPED indicator of payment: 0 in cash, 1 by instalments.
	 */
	public static Integer getCodigoSped(FormaPagamentoEnum forma) {
		// Credit card counts as instalments here, although isAvistaProVendas treats it as paid at
		// once. A null form and every other form give 0.
		return Arrays.asList(CREDIARIO, CHEQUE, DUPLICATA, BOLETO_BANCARIO, CARTAOCREDITO).contains(forma) ? 1 : 0;
	}

	public static FormaPagamentoEnum getFormaByCodigo(Long codigo) {
		for (FormaPagamentoEnum forma : values()) {
			// A null or unknown code matches nothing, and the method returns null.
			if (forma.codigo.equals(codigo)) {
				return forma;
			}
		}
		return null;
	}

	/**
	 * The form stored under this name in a database column, or null.
	 */
	public static FormaPagamentoEnum getFormaByString(String nome) {
		for (FormaPagamentoEnum forma : values()) {
			// The match is exact and case-sensitive. A null or unknown name gives null.
			if (forma.name().equals(nome)) {
				return forma;
			}
		}
		return null;
	}

	/**
	 * The short name of the form with this code, for narrow columns.
	 */
	public static String getDescricaoAbreviada(Long codigo) {
		FormaPagamentoEnum forma = getFormaByCodigo(codigo);
		// A null or unknown code gives an empty string rather than null.
		if (forma == null) {
			return "";
		}
		switch (forma) {
		case CARTAOCREDITO:
			return "C. Crédito";
		case CARTAODEBITO:
			return "C. Débito";
		case CREDITOCLIENTE:
			return "Créd. Cliente";
		case VALEALIMENTACAO:
			return "V. Alimentação";
		case VALEREFEICAO:
			return "V. Refeição";
		case BOLETO_BANCARIO:
			return "Boleto";
		default:
			return forma.getDescricaoForma();
		}
	}

	public static List<FormaPagamentoEnum> getFormasPagamentoIntegracaoProVendas() {
		// Every constant in declaration order, in a new list on each call, so callers may change
		// it freely.
		return Lists.newArrayList(values());
	}

	/**
	 * The forms an invoice can be paid with.
	 */
	public static List<FormaPagamentoEnum> getFormasLancamentoNF() {
		List<FormaPagamentoEnum> formas = Lists.newArrayList(values());
		// The list is built fresh on each call, so removing from it touches neither values() nor
		// other callers.
		formas.remove(CREDITOCLIENTE);
		return formas;
	}

	/**
	 * The forms of a sale or movement with no fiscal document behind it (crediário, the client's credit and the vales
	 * included: the payment dialog handles each of them).
	 */
	public static List<FormaPagamentoEnum> getFormasLancamentoAvulso() {
		List<FormaPagamentoEnum> formas = Lists.newArrayList(values());
		formas.remove(SEM_PAGAMENTO);
		return formas;
	}

	/**
	 * The forms a client can buy credit with.
	 */
	public static List<FormaPagamentoEnum> getFormasLancamentoCredito() {
		return Lists.newArrayList(DINHEIRO, CHEQUE, CARTAOCREDITO, CARTAODEBITO, PIX);
	}

	public static List<FormaPagamentoEnum> getFormasLancamentoWithoutCartao() {
		// Starts from the NF list, so CREDITOCLIENTE is missing here as well as both cards.
		List<FormaPagamentoEnum> formas = getFormasLancamentoNF();
		formas.remove(CARTAOCREDITO);
		formas.remove(CARTAODEBITO);
		return formas;
	}
}
