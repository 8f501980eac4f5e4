/*
 * Holds two slip settings, distribution and issuance, as enum values. Cobranca carries fields of
 * the same two enum types.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.DistribuicaoBloquetoEnum;
import br.com.velvonor.remessaRetorno.common.enums.EmissaoBloquetoEnum;

public class Bloqueto {
	
	private DistribuicaoBloquetoEnum distribuicaoBloqueto;
	private EmissaoBloquetoEnum emissaoBloqueto;
	
	/**
	 * Both fields stay null here until the setters run, so readers must handle an unset value.
	 */
	public Bloqueto() {}

	public Bloqueto(DistribuicaoBloquetoEnum distribuicaoBloqueto,
			EmissaoBloquetoEnum emissaoBloqueto) {
		this.distribuicaoBloqueto = distribuicaoBloqueto;
		this.emissaoBloqueto = emissaoBloqueto;
	}

	public DistribuicaoBloquetoEnum getDistribuicaoBloqueto() {
		return distribuicaoBloqueto;
	}

	public void setDistribuicaoBloqueto(
			DistribuicaoBloquetoEnum distribuicaoBloqueto) {
		this.distribuicaoBloqueto = distribuicaoBloqueto;
	}

	public EmissaoBloquetoEnum getEmissaoBloqueto() {
		return emissaoBloqueto;
	}

	public void setEmissaoBloqueto(EmissaoBloquetoEnum emissaoBloqueto) {
		this.emissaoBloqueto = emissaoBloqueto;
	}
	
	
	
}
