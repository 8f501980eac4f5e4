/*
 * Produces one record line: the identifier from the base class, a movement indicator, then twenty
 * amounts formatted by formatarValorDuasCasas. The first ten amounts form the Difal group and the
 * last ten the Fcp group. Each value source is a private method returning a constant: "0" for the
 * indicator and BigDecimal.ZERO for every amount. The output is therefore identical on every
 * build. getLinha fills the base-class buffer through append and returns its text via
 * getLinhaResultado.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

import java.math.BigDecimal;

public class RegistroE310 extends Registro {

	private String getIndicadorMovimento() {
		return "0";
	}

	private BigDecimal getValorSaldoCredorAnteriorDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalDebitosDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorOutrosDebitosDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalCreditosDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorOutrosCreditosDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorSaldoDevedorAnteriorDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorDeducoesDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorRecolherDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorSaldoCredorTransportar() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorDebitoEspecialDifal() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorSaldoCredorAnteriorFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalDebitosFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalOutrosDebitosFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalOutrosCreditosFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorSaldoDevedorAnteriorFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorTotalCreditosFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorDeducoesFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorRecolherFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorSaldoCredorTransportarFcp() {
		return BigDecimal.ZERO;
	}

	private BigDecimal getValorDebitoEspecialFcp() {
		return BigDecimal.ZERO;
	}

	@Override
	public String getLinha() {

		append(getRegistro());

		append(getIndicadorMovimento());
		// The ten Difal amounts follow the identifier and indicator in exactly this call order.
		// Field positions come from these append calls, not from the order in which the getters
		// are declared.
		append(formatarValorDuasCasas(getValorSaldoCredorAnteriorDifal()));
		append(formatarValorDuasCasas(getValorTotalDebitosDifal()));
		append(formatarValorDuasCasas(getValorOutrosDebitosDifal()));
		append(formatarValorDuasCasas(getValorTotalCreditosDifal()));
		append(formatarValorDuasCasas(getValorOutrosCreditosDifal()));
		append(formatarValorDuasCasas(getValorSaldoDevedorAnteriorDifal()));
		append(formatarValorDuasCasas(getValorDeducoesDifal()));
		append(formatarValorDuasCasas(getValorRecolherDifal()));
		append(formatarValorDuasCasas(getValorSaldoCredorTransportar()));
		append(formatarValorDuasCasas(getValorDebitoEspecialDifal()));
		// The Fcp block follows the same sequence as the Difal block. getValorTotalCreditosFcp is
		// appended before getValorTotalOutrosCreditosFcp and getValorSaldoDevedorAnteriorFcp
		// although it is declared after them. Reordering declarations changes nothing; reordering
		// these calls moves fields.
		append(formatarValorDuasCasas(getValorSaldoCredorAnteriorFcp()));
		append(formatarValorDuasCasas(getValorTotalDebitosFcp()));
		append(formatarValorDuasCasas(getValorTotalOutrosDebitosFcp()));
		append(formatarValorDuasCasas(getValorTotalCreditosFcp()));
		append(formatarValorDuasCasas(getValorTotalOutrosCreditosFcp()));
		append(formatarValorDuasCasas(getValorSaldoDevedorAnteriorFcp()));
		append(formatarValorDuasCasas(getValorDeducoesFcp()));
		append(formatarValorDuasCasas(getValorRecolherFcp()));
		append(formatarValorDuasCasas(getValorSaldoCredorTransportarFcp()));
		append(formatarValorDuasCasas(getValorDebitoEspecialFcp()));

		return getLinhaResultado().toString();
	}

}
