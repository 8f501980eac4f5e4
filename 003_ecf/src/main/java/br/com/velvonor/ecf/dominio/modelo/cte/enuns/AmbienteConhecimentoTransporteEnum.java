/*
 * Maps each CT-e environment to its one-character code and a display label, and resolves the
 * environment in use. Lookups by code fall back to homologation, while getStringAmbiente reads the
 * logged-in company's preference and returns a code string.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

public enum AmbienteConhecimentoTransporteEnum {

	PRODUCAO("1", "Produção"),
	HOMOLOGACAO("2", "Homologação");

	private String codigo;
	private String descricao;

	private AmbienteConhecimentoTransporteEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * A null or unknown code matches no constant and yields HOMOLOGACAO, so this never returns
	 * null.
	 */
	public static AmbienteConhecimentoTransporteEnum findAmbienteByCodigo(String codigo) {
		for (AmbienteConhecimentoTransporteEnum ambiente : AmbienteConhecimentoTransporteEnum.values()) {
			if (ambiente.getCodigo().equals(codigo)) {
				return ambiente;
			}
		}
		return HOMOLOGACAO;
	}

	public static String getStringAmbiente() {
		// "0" stays as the result when there is no preference or it has no CT-e environment; it is
		// neither constant's code.
		String stringAmbiente = "0";
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (pref != null) {
			AmbienteConhecimentoTransporteEnum ambiente = pref.getAmbienteCte();
			if (ambiente != null) {
				stringAmbiente = ambiente.getCodigo();
			}
		}
		
		return stringAmbiente;
	}

}
