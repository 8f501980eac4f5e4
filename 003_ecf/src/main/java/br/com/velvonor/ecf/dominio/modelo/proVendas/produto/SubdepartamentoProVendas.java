package br.com.velvonor.ecf.dominio.modelo.proVendas.produto;

import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

/**
 * Classe para converter o Dto da ProVendas e realizar a transferência dos dados. Objetos importados não serão
 * persistidos(neste caso.) por isso não precisa de anotation para persistência.
 *
 */
public class SubdepartamentoProVendas {

	/**
	 * Read-only import fields; only the link to the local Subdepartamento below can be changed
	 * here.
	 */
	private Long codigo;
	private String descricao;
	private boolean ativo;
	private String referencia;

	// Objeto.
	private Subdepartamento subdepartamentoEcf;

	/**
	 * Null until a caller attaches the matching local Subdepartamento through the setter.
	 */
	public Subdepartamento getSubdepartamentoEcf() {
		return subdepartamentoEcf;
	}

	public void setSubdepartamentoEcf(Subdepartamento subdepartamentoEcf) {
		this.subdepartamentoEcf = subdepartamentoEcf;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public String getReferencia() {
		return referencia;
	}
}
