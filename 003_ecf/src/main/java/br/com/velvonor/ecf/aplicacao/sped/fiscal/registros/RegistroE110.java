package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

import java.math.BigDecimal;

/**
 * ICMS assessment totals. Apart from debits and credits, every field is fixed at zero, so derived
 * fields follow from those two alone.
 */
public class RegistroE110 extends Registro {

	private BigDecimal valorTotalDebitos;
	private BigDecimal valorTotalICMS;
	private BigDecimal valorTotalCreditos;
	
	public RegistroE110(BigDecimal valorTotalDebitos, BigDecimal valorTotalICMS, BigDecimal valorTotalCreditos) {
		this.valorTotalDebitos = valorTotalDebitos;
		// Stored but never written to the line.
		this.valorTotalICMS = valorTotalICMS;
		this.valorTotalCreditos = valorTotalCreditos;
	}
	
	/* [REG 02] */
	public BigDecimal getValorTotalDebitos() {
		return valorTotalDebitos;
	}
	
	/* [REG 03] */
	public BigDecimal getValorAjustesDebitos() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 04] Gerar automaticamente Registro E111 com os ajustes */
	public BigDecimal getValorTotalAjustesDebitos() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 05] Geralmente zero */
	public BigDecimal getValorEstornosCredito() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 06] */
	public BigDecimal getValorTotalCreditos() {
		return valorTotalCreditos;
	}
	
	/* [REG 07] */
	public BigDecimal getValorAjustesCreditos() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 08] Gerar automaticamente Registro E111 com os ajustes */
	public BigDecimal getValorTotalAjustesCreditos() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 09] Geralmente zero */
	public BigDecimal getValorEstornosDebitos() {
		return BigDecimal.ZERO;
	}

	/* [REG 10] Registro E112 com as Informações adicionais primeiro mes (precisara ser ajustado a partir do segundo mes) */
	public BigDecimal getValorSaldoCredorAnterior() {
		return BigDecimal.ZERO ;
	}
	
	/* [REG 11] Registro E112 com as Informações adicionais primeiro mes (precisara ser ajustado a partir do segundo mes) */
	//Campo Automatico no PVA
	public BigDecimal getValorSaldoApurado() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 12] */
	public BigDecimal getValorTotalDeducoes() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 13] */
	//Campo Automatico no PVA
	public BigDecimal getValorIcmsRecolher() {
		return BigDecimal.ZERO;
	}
	
	/* [REG 14] */
	//Campo Automatico no PVA
	public BigDecimal getValorSaldoCredorTransportar() {
		// Credit balance to carry = credits minus debits when credits exceed debits, otherwise
		// zero. Example: debits 100.00, credits 150.00 gives 50.00; debits 150.00 gives 0.
		BigDecimal deb = BigDecimal.ZERO;
		BigDecimal cred = BigDecimal.ZERO;
		//Somando todos os débitos
		deb = deb.add(this.getValorTotalDebitos()
				.add((this.getValorAjustesDebitos().add(this.getValorTotalAjustesDebitos()))))
				.add(this.getValorEstornosCredito());
		//Somando todos os créditos
		cred = cred.add(this.getValorTotalCreditos().add((this.getValorAjustesCreditos().add(this.getValorTotalAjustesCreditos()))))
				.add(this.getValorEstornosDebitos());
		
		BigDecimal subtract = deb.subtract(cred);

		// Only a negative difference (credits higher) is carried; a debit surplus is not reflected
		// here, since the amount to pay is fixed at zero.
		return subtract.signum() < 0 ? subtract.negate() : BigDecimal.ZERO;
	}
	
	/* [REG 15] */
	public BigDecimal getValoresRecolhidosRecolher() {
		return BigDecimal.ZERO;
	}

	@Override
	public String getLinha() {
		this.append(this.getRegistro());
		this.append(this.formatarValorDuasCasas(this.getValorTotalDebitos()));
		this.append(this.formatarValorDuasCasas(this.getValorAjustesDebitos()));
		this.append(this.formatarValorDuasCasas(this.getValorTotalAjustesDebitos()));
		this.append(this.formatarValorDuasCasas(this.getValorEstornosCredito()));
		this.append(this.formatarValorDuasCasas(this.getValorTotalCreditos()));
		this.append(this.formatarValorDuasCasas(this.getValorAjustesCreditos()));
		this.append(this.formatarValorDuasCasas(this.getValorTotalAjustesCreditos()));
		this.append(this.formatarValorDuasCasas(this.getValorEstornosDebitos()));
		this.append(this.formatarValorDuasCasas(this.getValorSaldoCredorAnterior()));
		this.append(this.formatarValorDuasCasas(this.getValorSaldoApurado()));
		this.append(this.formatarValorDuasCasas(this.getValorTotalDeducoes()));
		this.append(this.formatarValorDuasCasas(this.getValorIcmsRecolher()));
		this.append(this.formatarValorDuasCasas(this.getValorSaldoCredorTransportar()));
		this.append(this.formatarValorDuasCasas(this.getValoresRecolhidosRecolher()));
		return this.getLinhaResultado().toString();
	}

}
