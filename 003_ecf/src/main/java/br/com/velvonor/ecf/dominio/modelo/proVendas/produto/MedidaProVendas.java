package br.com.velvonor.ecf.dominio.modelo.proVendas.produto;

import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

/**
 * Classe para converter o Dto da ProVendas e realizar a transferência dos dados. Objetos importados não serão
 * persistidos(neste caso.) por isso não precisa de anotation para persistência.
 *
 */
public class MedidaProVendas {

	/**
	 * Same read-only import fields as the other ProVendas classes, plus the unit's sigla.
	 */
	private Long codigo;
	private String descricao;
	private boolean ativo;
	private String sigla;
	private String referencia;

	// Objeto.
	private UnidadeMedida medidaEcf;

	/**
	 * Null until a caller attaches the matching local UnidadeMedida.
	 */
	public UnidadeMedida getMedidaEcf() {
		return medidaEcf;
	}

	public void setMedidaEcf(UnidadeMedida medidaEcf) {
		this.medidaEcf = medidaEcf;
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

	public String getSigla() {
		return sigla;
	}

	public String getReferencia() {
		return referencia;
	}
}
