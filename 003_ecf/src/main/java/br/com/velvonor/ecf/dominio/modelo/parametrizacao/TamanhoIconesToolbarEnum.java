package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

/**
 * Size of the toolbar icons; the activity name is the suffix of the toolbar activity ids of that size.
 */
public enum TamanhoIconesToolbarEnum {

	PEQUENO("Pequeno", "Pequeno"),
	/**
	 * The descricao keeps the accent, but the activity suffix is plain "Medio". Ids must end with
	 * the suffix exactly as written here.
	 */
	MEDIO("Médio", "Medio"),
	GRANDE("Grande", "Grande"),
	PERSONALIZADO("Personalizado", "");

	private final String descricao;
	private final String nomeActivity;

	private TamanhoIconesToolbarEnum(String descricao, String nomeActivity) {
		this.descricao = descricao;
		this.nomeActivity = nomeActivity;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getNomeActivity() {
		return nomeActivity;
	}
}
