package br.com.velvonor.ecf.dominio.modelo.maquinaCartao;

import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.util.Arrays;
import java.util.List;

/**
 * How a card machine credits a payment; each kind has its own fees in ParametroMaquina.
 */
public enum TipoCreditoEnum {

	DEBITO("Débito"),
	CREDITOAVISTA("Crédito à vista"),
	CREDITOPARCELADO("Crédito parcelado");

	private final String descricao;

	private TipoCreditoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Returns a fixed-size list over a fresh copy of values(), so adding or removing items throws.
	 */
	public static List<TipoCreditoEnum> getTipoCredito() {
		return Arrays.asList(values());
	}

	/**
	 * The kind of credit a card payment gets: debit, credit in one instalment or in several.
	 */
	public static TipoCreditoEnum getTipoCreditoByFormaPagamento(FormaPagamentoEnum forma, Integer parcelas) {
		// A null forma, or any form other than CARTAOCREDITO, falls through to DEBITO.
		if (FormaPagamentoEnum.CARTAOCREDITO.equals(forma)) {
			// A null instalment count and a count of 1 or less both count as one instalment; 2 or
			// more counts as several.
			return parcelas != null && parcelas > 1 ? CREDITOPARCELADO : CREDITOAVISTA;
		}
		return DEBITO;
	}
}
