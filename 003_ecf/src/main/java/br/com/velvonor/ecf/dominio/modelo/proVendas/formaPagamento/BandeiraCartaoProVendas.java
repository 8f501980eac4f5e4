/*
 * Describes a card brand from ProVendas, with its code, description, reference and active flag. It
 * carries the BandeiraCartaoEnum value it maps to on the ECF side, which is the only field with a
 * setter.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.formaPagamento;

import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;

public class BandeiraCartaoProVendas {
	
	private Long codigo;
	private String descricao;
	private String referencia;
	private boolean ativo;
	private BandeiraCartaoEnum bandeiraEcf;
	
	public BandeiraCartaoEnum getBandeiraEcf() {
		return bandeiraEcf;
	}

	public void setBandeiraEcf(BandeiraCartaoEnum bandeiraEcf) {
		this.bandeiraEcf = bandeiraEcf;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getReferencia() {
		return referencia;
	}


	public boolean isAtivo() {
		return ativo;
	}


}
