package br.com.velvonor.ecf.dominio.modelo.proVendas.vendedor;

import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;

/**
 * Classe para converter o Dto da ProVendas e realizar a transferência dos dados. Objetos importados não serão
 * persistidos(neste caso.) por isso não precisa de anotation para persistência.
 *
 */
public class VendedorProVendas {

	/**
	 * The seller's import data is read-only here; name keeps its English spelling, unlike the
	 * other fields.
	 */
	private Long codigo;
	private String email;
	private String name;
	private String referencia;

	// Objeto.
	private Funcionario vendedorEcf;

	/**
	 * The seller maps to a local Funcionario, which stays null until set.
	 */
	public Funcionario getVendedorEcf() {
		return vendedorEcf;
	}

	public void setVendedorEcf(Funcionario vendedorEcf) {
		this.vendedorEcf = vendedorEcf;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getReferencia() {
		return referencia;
	}
}
