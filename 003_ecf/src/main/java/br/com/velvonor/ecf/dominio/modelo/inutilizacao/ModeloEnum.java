package br.com.velvonor.ecf.dominio.modelo.inutilizacao;

import java.util.Arrays;
import java.util.List;

/**
 * Modelo do documento cuja numeração é inutilizada; o código é o modelo do documento fiscal.
 */
public enum ModeloEnum {

	NFE("55", "NF-e"),
	NFCE("65", "NFC-e"),
	CTE("57", "CT-e");

	private final String codigo;
	private final String descricao;

	private ModeloEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}

	/**
	 * Os modelos oferecidos no relatório de inutilizações.
	 */
	public static List<ModeloEnum> getModelosNota() {
		// Arrays.asList gives a fixed-size list in declaration order, so calling add or remove on
		// it throws UnsupportedOperationException.
		return Arrays.asList(values());
	}
}
