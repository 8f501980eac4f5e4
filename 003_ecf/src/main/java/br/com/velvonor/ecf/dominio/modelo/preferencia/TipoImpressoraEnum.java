/*
 * Lists printer paper formats, each with a display label and a showAll flag, plus static helpers
 * that test a value and build filtered choice lists.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import com.google.common.collect.Lists;

import java.util.List;

public enum TipoImpressoraEnum {

	IMPRESSAO_A4("Folha A4", true), IMPRESSAO_80MM("Bobina 80mm", true), IMPRESSAO_58MM("Bobina 58mm", false);

	private String impressora;
	/**
	 * True for A4 and 80mm and false only for 58mm; getTipoImpressaoSEM58mm filters on it.
	 */
	private boolean showAll;

	private TipoImpressoraEnum(String impressora, boolean showAll) {
		this.impressora = impressora;
		this.showAll = showAll;
	}

	public String getImpressora() {
		return impressora;
	}

	public boolean isShowAll() {
		return showAll;
	}
	
	/**
	 * Calls equals on the argument, so a null argument throws NullPointerException; is58MM behaves
	 * the same way.
	 */
	public static boolean isFolhaA4(TipoImpressoraEnum tipoImpressao) {
		return tipoImpressao.equals(IMPRESSAO_A4);
	}

	public static boolean is58MM(TipoImpressoraEnum tipoImpressao) {
		return tipoImpressao.equals(IMPRESSAO_58MM);
	}
	
	/**
	 * Adds every constant without filtering, so the list holds A4, 80mm and 58mm in declaration
	 * order.
	 */
	public static List<TipoImpressoraEnum> getTipoImpressao58mm() {
		List<TipoImpressoraEnum> tipoImpressora = Lists.newArrayList();
		for (TipoImpressoraEnum tipo : values()) {
			tipoImpressora.add(tipo);
		}
		return tipoImpressora;
	}
	
	/**
	 * Keeps only the constants whose showAll is true, which is currently A4 and 80mm.
	 */
	public static List<TipoImpressoraEnum> getTipoImpressaoSEM58mm() {
		List<TipoImpressoraEnum> tipoImpressora = Lists.newArrayList();
		for (TipoImpressoraEnum tipo : values()) {
			if(tipo.showAll) {
				tipoImpressora.add(tipo);
			}
		}
		return tipoImpressora;
	}
	
	/**
	 * Keeps every constant except IMPRESSAO_A4, giving 80mm and 58mm.
	 */
	public static List<TipoImpressoraEnum> getTipoImpressaoBobina() {
		List<TipoImpressoraEnum> tipoImpressora = Lists.newArrayList();
		for (TipoImpressoraEnum tipo : values()) {
			if(tipo != IMPRESSAO_A4) {
				tipoImpressora.add(tipo);
			}
		}
		return tipoImpressora;
	}
}
