/*
 * Maps the tpEmis code of an NF-e, turning the SVC choice into the code of the contingency service
 * that serves the issuer's state.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal;

import java.util.Arrays;
import java.util.List;

/**
 * Emission form of an NF-e (tpEmis).
 */
public enum TipoEmissaoNfeEnum {

	NORMAL("1", "Normal"),
	CONTINGENCIA("3", "Contingência SCAN"),
	SVC("6", "Contingência SVC");

	private String codigo;
	private String descricao;

	private TipoEmissaoNfeEnum(String codigo, String descricao) {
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
	 * Null or unknown codes, "7" among them, fall back to NORMAL.
	 */
	public static TipoEmissaoNfeEnum getTipoEmissaoByCodigo(String codigo) {
		for (TipoEmissaoNfeEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return NORMAL;
	}

	private static final List<String> ESTADOS_SVCRS = Arrays.asList("AM", "BA", "GO", "MA", "MS", "MT", "PE", "PR");

	/**
	 * SVC answers from SVC-RS (7) for the states it serves and from SVC-AN (6) for the others.
	 */
	public static String getCodigoTipoEmissao(TipoEmissaoNfeEnum tipoEmissao, String uf) {
		// With SVC, uf "PR" gives "7" and "SP" gives "6"; the match is exact, so "pr" gives "6".
		// Any other type returns its own code, and a null tipoEmissao passes the check and throws
		// NullPointerException at getCodigo.
		if (SVC.equals(tipoEmissao)) {
			return ESTADOS_SVCRS.contains(uf) ? "7" : "6";
		}
		return tipoEmissao.getCodigo();
	}

}
