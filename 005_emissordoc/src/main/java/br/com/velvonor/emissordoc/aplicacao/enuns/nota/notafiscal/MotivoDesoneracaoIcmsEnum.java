/*
 * Maps the motDesICMS code to the reason for an ICMS relief, with a lookup that never returns
 * null.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

/**
 * Reason of the ICMS relief (motDesICMS); SEM_DESONERACAO sends none.
 */
public enum MotivoDesoneracaoIcmsEnum {

	/**
	 * Only this code is zero-padded; the others are plain numbers, so "01" matches nothing while
	 * "1" is TAXI.
	 */
	SEM_DESONERACAO("00", "Sem desoneração"),
	TAXI("1", "Táxi"),
	PRODUTOR_AGROPECUARIO("3", "Produtor Agropecuário"),
	FROTISTA_LOCADORA("4", "Frotista/Locadora"),
	DIPLOMATICO_CONSULAR("5", "Diplomático/Consular"),
	UTILITARIOS_MOTOCICLETAS_AMAZONIA("6", "Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio"),
	SUFRAMA("7", "SUFRAMA"),
	VENDA_ORGAO_PUBLICO("8", "Venda a Órgão Público"),
	OUTROS("9", "Outros"),
	DEFICIENTE_CONDUTOR("10", "Deficiente Condutor"),
	DEFICIENTE_NAO_CONDUTOR("11", "Deficiente Não Condutor"),
	ORGAO_FOMENTO("12", "Órgão de fomento e desenvolvimento agropecuário"),
	SOLICITADO_FISCO("90", "Solicitado pelo Fisco");

	private String codigo;
	private String descricao;

	private MotivoDesoneracaoIcmsEnum(String codigo, String descricao) {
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
	 * A null or unknown code, such as "2" or "01", falls back to SEM_DESONERACAO, so a mistyped
	 * code quietly means no relief.
	 */
	public static MotivoDesoneracaoIcmsEnum getMotivoDesoneracaoByCodigo(String codigo) {
		for (MotivoDesoneracaoIcmsEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return SEM_DESONERACAO;
	}

}
