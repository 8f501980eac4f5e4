/*
 * Tells whether a tax regime uses CSOSN or CST codes by comparing it with the regime stored under
 * code "SI".
 */
package br.com.velvonor.ecf.dominio.modelo.cst;

import br.com.velvonor.ecf.aplicacao.services.RegimeTributarioService;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;

public enum TipoCSTEnum {

	CSOSN,
	CST;
	
	public static TipoCSTEnum getTipoByRegime(RegimeTributario regime) {
		// A new service is created and the "SI" regime queried on every call.
		RegimeTributarioService regimeTributarioService = new RegimeTributarioService();
		RegimeTributario regimeTributarioByCodigo = regimeTributarioService.getRegimeTributarioByCodigo("SI");
		// A missing "SI" regime gives CSOSN; otherwise a matching code gives CSOSN and any other
		// gives CST, and regime must be non-null in that case.
		return regimeTributarioByCodigo != null ? regimeTributarioByCodigo.getCodigo().equals(regime.getCodigo()) ? CSOSN : CST : CSOSN;
	}

}
