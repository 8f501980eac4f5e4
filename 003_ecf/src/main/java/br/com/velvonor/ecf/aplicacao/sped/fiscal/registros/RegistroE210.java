/*
 * Builds one record line for this register: the identifier from the base class, a movement
 * indicator, then thirteen amounts, each passed through formatarValorDuasCasas. Every value comes
 * from a private method that returns a constant: "0" for the indicator and BigDecimal.ZERO for
 * each amount. The line therefore has the same content on every build. getLinha writes into the
 * base-class buffer through append and returns that buffer's text via getLinhaResultado.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

import java.math.BigDecimal;

public class RegistroE210 extends Registro {

	private String getIndicadorMovimento() {
		return "0";
	}

	private BigDecimal getValorSaldoCredorAnteriorSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorIcmsStDevolucao() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalIcmsStRessarcimentos() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalAjustesOutrosCreditosSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalAjustesCreditoSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalIcmsRetidoPorSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalAjustesOutrosDebitosSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalAjustesDebitoSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalSaldoDevedor() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalAjustesDeducoesSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorImpostoRecolherSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorSaldoCredorSt() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorRecolhidoOuRecolher() {
		return BigDecimal.ZERO;
	}

	@Override
	public String getLinha() {

		// The order of these append calls fixes the field positions in the output: identifier,
		// then indicator, then the amounts. Moving one call shifts every field after it.
		append(getRegistro());
		append(getIndicadorMovimento());
		// Each zero amount goes through the same two-decimal formatter the base class provides, so
		// it is written in that form rather than as a bare "0".
		append(formatarValorDuasCasas(getValorSaldoCredorAnteriorSt()));
		append(formatarValorDuasCasas(getValorIcmsStDevolucao()));
		append(formatarValorDuasCasas(getValorTotalIcmsStRessarcimentos()));
		append(formatarValorDuasCasas(getValorTotalAjustesOutrosCreditosSt()));
		append(formatarValorDuasCasas(getValorTotalAjustesCreditoSt()));
		append(formatarValorDuasCasas(getValorTotalIcmsRetidoPorSt()));
		append(formatarValorDuasCasas(getValorTotalAjustesOutrosDebitosSt()));
		append(formatarValorDuasCasas(getValorTotalAjustesDebitoSt()));
		append(formatarValorDuasCasas(getValorTotalSaldoDevedor()));
		append(formatarValorDuasCasas(getValorTotalAjustesDeducoesSt()));
		append(formatarValorDuasCasas(getValorImpostoRecolherSt()));
		append(formatarValorDuasCasas(getValorSaldoCredorSt()));
		append(formatarValorDuasCasas(getValorRecolhidoOuRecolher()));

		return getLinhaResultado().toString();
	}

}
