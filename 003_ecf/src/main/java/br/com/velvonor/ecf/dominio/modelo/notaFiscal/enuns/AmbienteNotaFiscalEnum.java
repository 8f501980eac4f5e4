/*
 * Deprecated mapping of environment codes "1" and "2" to a label and the matching AmbienteEnum.
 * Static helpers resolve a code back to a constant and read the NFC and NF-e environment codes
 * from the logged-in company's Preferencia.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.enuns;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

@Deprecated
public enum AmbienteNotaFiscalEnum {
	PRODUCAO("1", "Produção", AmbienteEnum.PRODUCAO), 
	HOMOLOGACAO("2", "Homologação", AmbienteEnum.HOMOLOGACAO);
	
	private String codigo;
	private String descricao;
	private AmbienteEnum ambienteEmissorDoc;
	
	private AmbienteNotaFiscalEnum(String codigo, String descricao, AmbienteEnum ambienteEmissorDoc){
		this.codigo = codigo;
		this.descricao = descricao;
		this.ambienteEmissorDoc = ambienteEmissorDoc;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public AmbienteEnum getAmbienteEmissorDoc() {
		return ambienteEmissorDoc;
	}

	/**
	 * Linear scan over both constants. A null or unmatched code falls back to HOMOLOGACAO, so the
	 * result is never null; a null argument does not throw, because equals(null) returns false.
	 */
	public static AmbienteNotaFiscalEnum findAmbienteByCodigo(String codigo){
    	for(AmbienteNotaFiscalEnum e : values()){
    		if(e.getCodigo().equals(codigo)){
    			return e;
    		}
    	}
    	return AmbienteNotaFiscalEnum.HOMOLOGACAO;
    }
	
	/**
	 * Returns "0" when there is no Preferencia for the logged-in company or it has no NFC
	 * environment; otherwise it returns the AmbienteEnum code.
	 */
	public static String getStringAmbienteNfc() {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		String stringAmbiente = "0";
		if (preferencia != null) {
			AmbienteEnum ambiente = preferencia.getAmbienteNfc();
			if (ambiente != null) {
				stringAmbiente = ambiente.getCodigo();
			}
		}
		return stringAmbiente;
	}
	
	/**
	 * Same fallback as the NFC version, but reads the general getAmbiente value.
	 */
	public static String getStringAmbienteNfe(){
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		String stringAmbiente = "0";
		if(preferencia != null){
			AmbienteEnum ambiente = preferencia.getAmbiente();
			if(ambiente != null){
				stringAmbiente = ambiente.getCodigo();
			}
		}
		return stringAmbiente;
	}
}
