package br.com.velvonor.ecf.dominio.modelo.proVendas.cliente;

/**
 * Read-only state data of a ProVendas municipality.
 */
public class EstadoProVendas {

	/**
	 * None of these fields has a setter, and each may be null.
	 */
	private Long id;
	private String nome;
	private String sigla;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getSigla() {
		return sigla;
	}

}
