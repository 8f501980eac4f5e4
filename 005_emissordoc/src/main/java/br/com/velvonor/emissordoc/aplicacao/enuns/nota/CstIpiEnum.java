/*
 * Lists the IPI situation codes, entries from 00 to 49 and exits from 50 to 99, with lookup by
 * code and a test for which IPI group a code takes.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns.nota;

/**
 * IPI tax situation codes (CST of IPITrib and IPINT).
 */
public enum CstIpiEnum {

	CST_00("00", "Entrada com recuperação de crédito"),
	CST_01("01", "Entrada tributada com alíquota zero"),
	CST_02("02", "Entrada isenta"),
	CST_03("03", "Entrada não-tributada"),
	CST_04("04", "Entrada imune"),
	CST_05("05", "Entrada com suspensão"),
	CST_49("49", "Outras entradas"),
	CST_50("50", "Saída tributada"),
	CST_51("51", "Saída tributada com alíquota zero"),
	CST_52("52", "Saída isenta"),
	CST_53("53", "Saída não-tributada"),
	CST_54("54", "Saída imune"),
	CST_55("55", "Saída com suspensão"),
	CST_99("99", "Outras saídas");

	private String codigo;
	private String descricao;

	private CstIpiEnum(String codigo, String descricao) {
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
	 * Returns null for a null or unknown code, so callers must handle a missing CST.
	 */
	public static CstIpiEnum getCStIpiByCodigo(String codigo) {
		for (CstIpiEnum e : values()) {
			if (e.getCodigo().equals(codigo)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Codes 00, 49, 50 and 99 carry a taxed IPI group (IPITrib); the others go out as IPINT.
	 */
	public static boolean isTributado(CstIpiEnum cst) {
		// Compares by identity, so a null cst returns false and is treated like an untaxed code.
		return cst == CST_00 || cst == CST_49 || cst == CST_50 || cst == CST_99;
	}

}
