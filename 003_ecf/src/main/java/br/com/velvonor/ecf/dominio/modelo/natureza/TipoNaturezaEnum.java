/*
 * Lists the nature types, each with a numeric code, a label and a deduction flag, and maps a
 * payable/receivable kind to a type.
 */
package br.com.velvonor.ecf.dominio.modelo.natureza;

import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;

public enum TipoNaturezaEnum {
	
	RECEITA(1L, "Receita", false),
	DEDUCAO(2L, "Dedução", true),
	DESPESA_CUSTO(3L, "Custo/Despesa", true);
	
	private long codigo;
	private String descricao;
	private boolean deducao;
	
	private TipoNaturezaEnum(long codigo, String descricao, boolean deducao) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.deducao = deducao;
	}
	
	public long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isDeducao() {
		return deducao;
	}
	
	/**
	 * For PAGAR, the scan skips RECEITA and returns DEDUCAO, the first constant with deducao true,
	 * so DESPESA_CUSTO is never returned. Any other kind, null included, gives RECEITA.
	 */
	public static TipoNaturezaEnum getNaturezaFromTipoConta(PagarReceberEnum tpContaEnum){
		for(TipoNaturezaEnum nat : TipoNaturezaEnum.values()){
			if(PagarReceberEnum.PAGAR.equals(tpContaEnum) && nat.isDeducao()){
				return nat;
			}
		}
		return RECEITA;
	}
}
