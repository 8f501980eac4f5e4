/*
 * Writes the line of yes/no indicators, turning thirteen boolean flags into "S" or "N" in a fixed
 * order.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

public class Registro1010 extends Registro {

	/**
	 * Every flag starts false, and no constructor or setter in this class changes one, so every
	 * getter here returns "N".
	 */
	private boolean averbacao = false;
	private boolean credIcmsSefaz = false;
	private boolean combustiveis = false;
	private boolean usina = false;
	private boolean valoresAgregados = false;
	private boolean energia = false;
	private boolean vendaCCCD = false;
	private boolean controlePapel = false;
	private boolean transpAereo = false;
	private boolean giaf1 = false;
	private boolean giaf3 = false;
	private boolean giaf4 = false;
	private boolean restIcms = false;
	
	/**
	 * Each indicator getter uses the same rule: a true flag gives "S" and a false flag gives "N".
	 */
	public String getIndicadorExportacao() {
		if (averbacao) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorCCRF() {
		if (credIcmsSefaz) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorCombustiveis() {
		if (combustiveis) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorUsina() {
		if (usina) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorVA() {
		if (valoresAgregados) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorEE() {
		if (energia) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorCartao() {
		if (vendaCCCD) {
			return "S";
		}
		return "N";
	}
	
	public String getControlePapel() {
		if (controlePapel) {
			return "S";
		}
		return "N";
	}
	
	public String getTransporteAereo() {
		if (transpAereo) {
			return "S";
		}
		return "N";
	}
	
	/**
	 * The GIA indicators exist only for F1, F3 and F4. This class has no F2 flag.
	 */
	public String getIndicadorPossuiGiaF1() {
		if (giaf1) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorPossuiGiaF3() {
		if (giaf3) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorPossuiGiaF4() {
		if (giaf4) {
			return "S";
		}
		return "N";
	}
	
	public String getIndicadorPossuiRestIcms() {
		if (restIcms) {
			return "S";
		}
		return "N";
	}
		
	@Override
	public String getLinha() {
		// The order of these appends sets the field order. The export indicator, taken from
		// averbacao, always comes right after the record code.
		append(getRegistro());
		append(getIndicadorExportacao());
		append(getIndicadorCCRF());
		append(getIndicadorCombustiveis());
		append(getIndicadorUsina());
		append(getIndicadorVA());
		append(getIndicadorEE());
		append(getIndicadorCartao());
		append(getControlePapel());
		append(getTransporteAereo());
		append(getIndicadorPossuiGiaF1());
		append(getIndicadorPossuiGiaF3());
		append(getIndicadorPossuiGiaF4());
		append(getIndicadorPossuiRestIcms());
		
		return getLinhaResultado().toString();
	}
	
}
