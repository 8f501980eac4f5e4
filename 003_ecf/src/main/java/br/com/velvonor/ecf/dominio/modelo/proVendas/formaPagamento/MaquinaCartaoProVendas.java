/*
 * Describes a card machine from ProVendas, with its code, description, reference, establishment
 * number, credenciadora CNPJ and active flag. It carries the MaquinaCartao it maps to on the ECF
 * side. Only that link has a setter, so it can be attached to an instance whose other fields stay
 * unchanged.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.formaPagamento;

import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;

public class MaquinaCartaoProVendas {

	private Long codigo;
	private String descricao;
	private String referencia;
	private String numeroEstabelecimento;
	private String cnpjCredenciadora;
	private boolean ativo;
	private MaquinaCartao maquinaCartaoEcf;

	public MaquinaCartao getMaquinaCartaoEcf() {
		return maquinaCartaoEcf;
	}

	public void setMaquinaCartaoEcf(MaquinaCartao maquinaCartaoEcf) {
		this.maquinaCartaoEcf = maquinaCartaoEcf;
	}

	public String getNumeroEstabelecimento() {
		return numeroEstabelecimento;
	}

	public String getCnpjCredenciadora() {
		return cnpjCredenciadora;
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
