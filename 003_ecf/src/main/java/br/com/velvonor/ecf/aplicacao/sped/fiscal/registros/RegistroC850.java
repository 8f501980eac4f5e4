/*
 * Turns one group of coupon-item totals into a C850 line. The constructor stores the ICMS CST,
 * CFOP, ICMS rate and a totals map, and getLinha appends the register code followed by each field
 * through the private getters. Money fields are read from the map by TotaisItemCupomFiscal key and
 * formatted with two decimals.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.GroupItemCupomFiscal;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;

import java.math.BigDecimal;
import java.util.Map;

public class RegistroC850 extends Registro {
	
	private CST cstIcms;
	private CFOP cfop;
	private BigDecimal aliquotaIcms;
	/**
	 * Holds the caller's map itself, not a copy; only the VALOR_OPERACAO, VALOR_BC_ICMS and
	 * VALOR_ICMS keys are read.
	 */
	private Map<GroupItemCupomFiscal.TotaisItemCupomFiscal, BigDecimal> totais;

	public RegistroC850(Map<GroupItemCupomFiscal.TotaisItemCupomFiscal, BigDecimal> totaisNfc,
						CST cstIcms, CFOP cfop, BigDecimal aliquotaIcms) {
		this.totais = totaisNfc;
		this.cstIcms = cstIcms;
		this.cfop = cfop;
		this.aliquotaIcms = aliquotaIcms;
	}

	private String getCSTIcms() {
		return cstIcms.getCodigo();
	}
	
	private String getCFOP() {
		return cfop.getCodigo();
	}
	
	private String getAliquotaIcms() {
		return this.formatarValorDuasCasas(aliquotaIcms);
	}
	
	private String getValorTotalCFSat() {
		return this.formatarValorDuasCasas(totais.get(GroupItemCupomFiscal.TotaisItemCupomFiscal.VALOR_OPERACAO));

	}
	
	private String getValorIcmsBc() {
		return this.formatarValorDuasCasas(totais.get(GroupItemCupomFiscal.TotaisItemCupomFiscal.VALOR_BC_ICMS));
	}
	
	private String getValorIcms() {
		return this.formatarValorDuasCasas(totais.get(GroupItemCupomFiscal.TotaisItemCupomFiscal.VALOR_ICMS));
	}
	
	/**
	 * The observation field is always written empty.
	 */
	private String getObs() {
		return "";
	}
	
	@Override
	public String getLinha() {
		this.append(this.getRegistro());
		this.append(this.getCSTIcms());
		this.append(this.getCFOP());
		this.append(this.getAliquotaIcms());
		this.append(this.getValorTotalCFSat());
		this.append(this.getValorIcmsBc());
		this.append(this.getValorIcms());
		this.append(this.getObs());
		return this.getLinhaResultado().toString();

	}

}
