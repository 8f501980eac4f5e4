/*
 * Voltage groups for electricity supply, each with a unique sequence id, a group code and a label.
 * getByCodigo resolves an id, and toString shows the group code.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

public enum GrupoTensaoEnum {

	ALTA_TENSAO_230KW("01", "A1", "Alta Tensão (230kV ou mais)"),
	ALTA_TENSAO_88_138KV("02", "A2", "Alta Tensão (88 a 138kV)"),
	ALTA_TENSAO_69KV("03", "A3", "Alta Tensão (69kV)"),
	ALTA_TENSAO_30_44KV("04", "A3a","Alta Tensão (30kV a 44kV)"),
	ALTA_TENSAO_23KV_25KV("05", "A4", "Alta Tensão (2,3kV a 25kV)"),
	ALTA_TENSAO_SUBTERRANEO("06", "AS", "Alta Tensão Subterrâneo 06"),
	RESIDENCIAL("07", "B1", "Residencial 07"),
	RESIDENCIAL_BAIXA_RENDA("08", "B1", "Residencial Baixa Renda 08"),
	RURAL("09", "B2", "Rural 09"),
	COOPERATIVA_ELETRIFICACAO_RURAL("10", "B2", "Cooperativa de Eletrificação Rural"),
	SERVICO_PUBLICO_IRRIGACAO("11", "B2", "Serviço Público de Irrigação"),
	DEMAIS_CLASSES("12", "B3", "Demais Classes"),
	ILUMINACAO_PUBLICA_REDE_DIST("13", "B4a", "Iluminação Pública - rede de distribuição"),
	ILUMINACAO_PUBLICA_BULBO_LAMP("14", "B4b", "Iluminação Pública - bulbo de lâmpada");

	private final String id;
	/**
	 * Not unique: B1 is shared by RESIDENCIAL and RESIDENCIAL_BAIXA_RENDA, and B2 by three
	 * constants, so this value alone cannot identify a constant.
	 */
	private final String codigo;
	private final String descricao;

	private GrupoTensaoEnum(final String id, final String codigo, final String descricao) {
		this.id = id;
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getId() {
		return this.id;
	}

	public String getCodigo() {
        return this.codigo;
    }

	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * Matches id, which is unique from 01 to 14: getByCodigo("08") gives RESIDENCIAL_BAIXA_RENDA
	 * even though its code B1 equals that of RESIDENCIAL; unmatched input returns null.
	 */
	public static GrupoTensaoEnum getByCodigo(final String id) {
		for (final GrupoTensaoEnum grp : GrupoTensaoEnum.values()) {
			if ( grp.id.equals( id ) ) {
				return grp;
			}
		}
		return null;
	}

	@Override
	public String toString() {
	    return new StringBuilder(this.codigo).append("- ").append(this.descricao).toString();
	}

}
