package br.com.velvonor.remessaRetorno.common.enums;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;

/**
 * Tipo de registro de cada linha dos arquivos CNAB (posição 8 no CNAB 240, posição 1 no CNAB
 * 400).
 */
public enum TipoRegistroControleEnum {

	HEADER_DE_ARQUIVO("0"),
	HEADER_DE_LOTE("1"),
	DETALHE240("3"),
	TRAILER_DE_LOTE("5"),
	TRAILER_DE_ARQUIVO("9"),
	/**
	 * DETALHE400 shares "1" with HEADER_DE_LOTE, so the code alone never tells them apart; the
	 * layout decides.
	 */
	DETALHE400("1"),
	DETALHE400_CONVENIO_7_POSICOES("7");

	private String codigo;

	TipoRegistroControleEnum(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	/**
	 * Diz se o tipo de registro lido é um detalhe do CNAB 400 do banco: o Banco do Brasil (convênio
	 * de 7 posições) usa "7", os demais "1".
	 */
	public static boolean isSeguintoAtualDetalhe(String registroLote, BancosEnum banco) {
		// For Banco do Brasil a "1" is not a detail. A null registroLote gives false for every
		// bank.
		if (BancosEnum.BANCO_DO_BRASIL.equals(banco)) {
			return DETALHE400_CONVENIO_7_POSICOES.getCodigo().equals(registroLote);
		}
		return DETALHE400.getCodigo().equals(registroLote);
	}

}
