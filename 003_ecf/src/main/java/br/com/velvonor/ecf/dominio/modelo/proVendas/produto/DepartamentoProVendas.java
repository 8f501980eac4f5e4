package br.com.velvonor.ecf.dominio.modelo.proVendas.produto;

import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;

/**
 * Classe para converter o Dto da ProVendas e realizar a transferência dos dados. Objetos importados não serão
 * persistidos(neste caso.) por isso não precisa de anotation para persistência.
 *
 */
public class DepartamentoProVendas {

	/**
	 * The import fields have getters only and no setters, so within this class they are never
	 * assigned; their values come from whatever builds the object from the ProVendas data.
	 */
	private Long codigo;
	private String descricao;
	private boolean ativo;
	private String referencia;

	// Objeto.
	private Departamento departamentoEcf;

	/**
	 * Null until a caller links the matching local Departamento through the setter.
	 */
	public Departamento getDepartamentoEcf() {
		return departamentoEcf;
	}

	public void setDepartamentoEcf(Departamento departamentoEcf) {
		this.departamentoEcf = departamentoEcf;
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
