/*
 * Maps an ICMS CST code to the CFOP of a sale, with two candidate codes per CST chosen by whether
 * the product is own production subject to IPI. findCFOPConvertidoByCST finds the matching
 * constant, then loads the CFOP entity by code through one CFOPService that the static block
 * creates and all calls share.
 */
package br.com.velvonor.ecf.dominio.modelo.cfop;

import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

public enum CfopOfCstTEnum {

	/**
	 * Arguments run CST, commerce CFOP, industry CFOP, as the constructor reads them: CST_10 gives
	 * 5405 for commerce and 5101 for industry.
	 */
	CST_00("00", "5102", "5101"), CST_10("10", "5405", "5101"), CST_20("20", "5102", "5101"), CST_30("30", "5405", "5101"), CST_40("40", "5102", "5101"), CST_41("41", "5102", "5101"), CST_50("50", "5102", "5101"), CST_51("51", "5102", "5101"), CST_60("60", "5405", "5101"), CST_70("70", "5405", "5101"), CST_90("90", "5102", "5101");

	private String cst;
	private String cfopIndustria;
	private String cfopComercio;

	private static CFOPService cfopService;

	static {
		cfopService = new CFOPService();
	}

	CfopOfCstTEnum(String cst, String cfopComercio, String cfopIndustria) {
		this.cst = cst;
		this.cfopComercio = cfopComercio;
		this.cfopIndustria = cfopIndustria;
	}

	public String getCst() {
		return cst;
	}

	public String getCfopComercio() {
		return cfopComercio;
	}

	public String getCfopIndustria() {
		return cfopIndustria;
	}

	private static CfopOfCstTEnum getConversao(CST cst) {

		// Linear scan with an exact string match, so a code such as "0" instead of "00", or "101",
		// matches nothing and yields null.
		for (CfopOfCstTEnum conversao : CfopOfCstTEnum.values()) {
			if (conversao.getCst().equals(cst.getCodigo()))
				return conversao;
		}

		return null;
	}

	/**
	 * Para cada CST, existe 2 CFOPs possíveis para finalidades comerciais e industriais.
	 * 
	 * @param cst
	 * @param produto
	 */
	public static CFOP findCFOPConvertidoByCST(CST cst, Produto produto) {

		if (cst == null) {
			return null;
		}

		CfopOfCstTEnum conversao = getConversao(cst);

		if (conversao == null) {
			return null;
		}

		// A null product gets the commerce CFOP.
		if (produto != null && produto.getProducaoPropriaSujeitaIpi()) {
			return CfopOfCstTEnum.cfopService.findByCodigo(conversao.getCfopIndustria());
		} else {
			return CfopOfCstTEnum.cfopService.findByCodigo(conversao.getCfopComercio());
		}
	}

}
