package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

/**
 * Fabricante do equipamento SAT; EMULADOR é o emulador oficial da SEFAZ-SP.
 */
public enum FabricanteSATEnum {

	/**
	 * ModeloSATEnum.getModelosFabricante groups models by these constants.
	 */
	EMULADOR("Emulador SEFAZ-SP");

	private final String descricao;

	private FabricanteSATEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
