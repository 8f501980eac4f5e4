/*
 * Lists the ICMS tax situation codes usable on a CT-e, each with a label and an exemption flag.
 * getCstsParaRegime offers the full list or drops the "SN" entry, depending on the logged-in
 * company's tax regime code.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public enum CstIcmsCteEnum {

	ICMS_SIMPLES_NACIONAL("SN", "SIMPLES NACIONAL", true),

	ICMS_00("00", "Tributação Normal ICMS", false),

	ICMS_20("20", "Tributação com BC reduzida do ICMS", false),

	ICMS_40("40", "ICMS isenção", true),

	ICMS_41("41", "ICMS não tributada", true),

	ICMS_51("51", "ICMS diferido", true),

	ICMS_60("60", "ICMS cobrado anteriormente por substituição tributária", false),

	ICMS_90("90", "ICMS outros", false);

	private String codigo;
	private String descricao;
	private boolean isento;

	private CstIcmsCteEnum(String codigo, String descricao, boolean isento) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.isento = isento;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * For ICMS_20 this gives "20 - Tributação com BC reduzida do ICMS".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}

	public boolean isIsento() {
		return isento;
	}

	/**
	 * Only the regime codes "SI" and "SM" keep ICMS_SIMPLES_NACIONAL; any other code removes it.
	 */
	public static List<CstIcmsCteEnum> getCstsParaRegime() {
		boolean simplesNacional = EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI") || EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM");
		// The list is copied from values(), so each element sits at the index equal to its
		// ordinal, which the removal below relies on.
		List<CstIcmsCteEnum> lista = new LinkedList<CstIcmsCteEnum>(Arrays.asList(CstIcmsCteEnum.values()));
		if (simplesNacional) {
			return lista;
		} else {
			// remove(int) removes by index, so this takes out ICMS_SIMPLES_NACIONAL wherever it is
			// declared.
			lista.remove(CstIcmsCteEnum.ICMS_SIMPLES_NACIONAL.ordinal());
			return lista;
		}
	}

}
