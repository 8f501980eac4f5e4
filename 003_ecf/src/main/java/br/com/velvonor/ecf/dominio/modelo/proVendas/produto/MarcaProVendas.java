package br.com.velvonor.ecf.dominio.modelo.proVendas.produto;

import br.com.velvonor.ecf.dominio.modelo.marca.Marca;

/**
 * Classe para converter o Dto da ProVendas e realizar a transferência dos dados. Objetos importados não serão
 * persistidos(neste caso.) por isso não precisa de anotation para persistência.
 *
 */
public class MarcaProVendas {

	/**
	 * The import fields are read-only here; nothing in this class assigns them, so they stay null
	 * or false unless filled from outside.
	 */
	private Long codigo;
	private String descricao;
	private boolean ativo;
	private String referencia;

	// Objeto.
	private Marca marcaEcf;

	/**
	 * Null until the matching local Marca is attached through the setter.
	 */
	public Marca getMarcaEcf() {
		return marcaEcf;
	}

	public void setMarcaEcf(Marca marcaEcf) {
		this.marcaEcf = marcaEcf;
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
