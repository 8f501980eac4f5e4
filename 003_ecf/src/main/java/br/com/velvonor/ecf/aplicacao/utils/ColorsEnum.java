/*
 * Holds the UI colors for buttons, PDV screens, tables and dashboard cards. Each color is fetched
 * from SWTResourceManager once, when the enum is first loaded, and getColor then returns it
 * unchanged. Most constants use an RGB triple; TEXT_CARD_VENDAS_DIA uses the single-int overload
 * instead.
 */
package br.com.velvonor.ecf.aplicacao.utils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.SWTResourceManager;

public enum ColorsEnum {

	// Botões
	BUTTON_OK(SWTResourceManager.getColor(0, 117, 39)), BUTTON_CANCEL(SWTResourceManager.getColor(191, 1, 13)), BUTTON_WARNING(SWTResourceManager
			.getColor(250, 184, 0)),

	// TELAS DOS PDV
	TOPO_PDV(SWTResourceManager.getColor(25, 118, 210)), BACKGROUND_PDV(SWTResourceManager.getColor(245, 251, 255)), BACKGROUND_COMPOSITE_PDV(SWTResourceManager
			.getColor(224, 239, 255)), TOTALIZADOR_PDV(SWTResourceManager.getColor(52, 127, 219)), BORDER_TOTALIZADOR_PDV(SWTResourceManager.getColor(85, 216,
			254)), BORDER_BUTTON_WARNING(SWTResourceManager.getColor(245, 193, 2)), BORDER_BUTTON_CANCEL(SWTResourceManager.getColor(200, 0, 9)), BACKGROUND_BUTTON(
			SWTResourceManager.getColor(227, 227, 227)),
	// COR TABELA COLUNA
	ITEM_TABLE_BACKGROUND_SECUNDARIO(SWTResourceManager.getColor(249, 251, 253)),
	// SASH
	TITLE_INACTIVE_BACKGROUND_GRADIENT(SWTResourceManager.getColor(215, 229, 242)),
	// DASHBOARD FINANCEIRO
	RECEITAS(SWTResourceManager.getColor(0, 0, 255)), DESPESAS(SWTResourceManager.getColor(255, 0, 0)), RESULTADO(SWTResourceManager.getColor(0, 128, 0)),
	// CARDS
	BACKGROUND_VENDAS(SWTResourceManager.getColor(255, 165, 0)), CARD_RECEITAS(SWTResourceManager.getColor(16, 185, 129)), CARD_DESPESAS(SWTResourceManager
			.getColor(239, 68, 68)), CARD_RESULTADOS(SWTResourceManager.getColor(59, 130, 246)),
	// DASHBOARD VENDAS
	CARD_VENDAS_DIA(SWTResourceManager.getColor(169, 43, 223)), TEXT_CARD_VENDAS_DIA(SWTResourceManager.getColor(1)), CARD_VENDAS_MES(SWTResourceManager
			.getColor(123, 31, 162)), TEXT_CARD_VENDAS_MES(SWTResourceManager.getColor(99, 102, 241)),

	/**
	 * Each CARD_ constant from here on is a pale background paired with a TEXT_ or SUBTITLE_
	 * constant for the same card. They are independent values, so editing one leaves its partner
	 * as it is.
	 */
	CARD_CONTAS_PAGAR(SWTResourceManager.getColor(254, 235, 239)), TEXT_CARD_PAGAR(SWTResourceManager.getColor(203, 50, 88)), SUBTITLE_CARD_PAGAR(SWTResourceManager
			.getColor(211, 152, 167)),

	CARD_CONTAS_RECEBER(SWTResourceManager.getColor(231, 248, 242)), TEXT_CARD_RECEBER(SWTResourceManager.getColor(27, 137, 102)),

	/**
	 * TEXT_CARD_SALDO_PREVISO keeps that spelling, and callers must use this exact name.
	 */
	CARD_SALDO_PREVISTO(SWTResourceManager.getColor(231, 239, 252)), TEXT_CARD_SALDO_PREVISO(SWTResourceManager.getColor(37, 99, 235)),
	CARD_CONTAS_PAGAR_ATRASO(SWTResourceManager.getColor(253, 234, 238)), TEXT_CONTAS_PAGAR_ATRASO(SWTResourceManager.getColor(190, 18, 60)),

	/**
	 * Same RGB as CARD_CONTAS_RECEBER but a separate constant, so changing one does not change the
	 * other.
	 */
	CARD_CONTAS_RECEBER_ATRASO(SWTResourceManager.getColor(231, 248, 242)), TEXT_CONTAS_RECEBER_ATRASO(SWTResourceManager.getColor(5, 150, 105)),

	/**
	 * Shares its RGB with CARD_SALDO_PREVISTO; the semicolon closes the constant list and must
	 * stay after the last constant.
	 */
	RODAPE_TOTAL_VENDAS(SWTResourceManager.getColor(231, 239, 252));

	/**
	 * Set only by the constructor, so every caller gets the same Color object for a given
	 * constant.
	 */
	private Color color;

	private ColorsEnum(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

}
