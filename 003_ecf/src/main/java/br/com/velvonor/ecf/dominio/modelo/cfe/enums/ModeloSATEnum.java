package br.com.velvonor.ecf.dominio.modelo.cfe.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Modelo do equipamento SAT; getDll é o caminho, dentro do bundle, da biblioteca do modelo usada
 * quando o SAT marca a opção de utilizar a DLL do sistema.
 */
public enum ModeloSATEnum {

	/**
	 * Every model must name a non-null manufacturer, or getModelosFabricante throws
	 * NullPointerException on it.
	 */
	EMULADOR(FabricanteSATEnum.EMULADOR, "Emulador SAT SEFAZ-SP", "dll/emulador/SAT.dll");

	private final FabricanteSATEnum fabricante;
	private final String descricao;
	private final String dll;

	private ModeloSATEnum(FabricanteSATEnum fabricante, String descricao, String dll) {
		this.fabricante = fabricante;
		this.descricao = descricao;
		this.dll = dll;
	}

	public FabricanteSATEnum getFabricante() {
		return fabricante;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getDll() {
		return dll;
	}

	/**
	 * Os modelos do fabricante informado; nenhum quando o fabricante é nulo.
	 */
	public static List<ModeloSATEnum> getModelosFabricante(FabricanteSATEnum fabricante) {
		// Returns a new list on each call, so a caller may change it without affecting other
		// callers.
		List<ModeloSATEnum> modelos = new ArrayList<ModeloSATEnum>();
		for (ModeloSATEnum modelo : values()) {
			if (modelo.getFabricante().equals(fabricante)) {
				modelos.add(modelo);
			}
		}
		return modelos;
	}
}
