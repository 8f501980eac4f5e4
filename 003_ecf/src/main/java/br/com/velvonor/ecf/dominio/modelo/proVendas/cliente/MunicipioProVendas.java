/*
 * Holds a municipality referenced by ClienteProVendas, with its id, code, name, full name and
 * state, all exposed only through getters.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.cliente;

public class MunicipioProVendas {

	private Long id;
	private String nome;
	private Long codigo;
	private EstadoProVendas estado;
	private String nome_completo;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public Long getCodigo() {
		return codigo;
	}

	public EstadoProVendas getEstado() {
		return estado;
	}

	public String getNome_completo() {
		return nome_completo;
	}

}
