/*
 * Carries one product as received from ProVendas, together with its department, subdepartment,
 * unit and brand held in the sibling ProVendas classes, so the data can be read and matched to an
 * ECF Produto. Only produtoEcf has a setter. Every other field is exposed through a getter alone,
 * so this class itself offers no way to fill them.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.produto;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;

/**
 * Classe para converter o Dto da ProVendas e realizar a transferência dos dados. Objetos importados não serão
 * persistidos(neste caso.) por isso não precisa de anotation para persistência.
 *
 */
public class ProdutoProVendas {

	private Long codigo;
	private String descricao;
	private BigDecimal valor;
	private boolean ativo;
	private boolean servico;
	private String tipo;
	private String referencia;
	private String ean;

	// Objetos.
	private DepartamentoProVendas departamento;
	private SubdepartamentoProVendas subdepartamento;
	private MedidaProVendas medida;
	private MarcaProVendas marca;

	/**
	 * Link to the matching ECF Produto. It starts null and stays null until setProdutoEcf is
	 * called, which is the only mutable part of this object.
	 */
	private Produto produtoEcf;

	public Produto getProdutoEcf() {
		return produtoEcf;
	}

	public void setProdutoEcf(Produto produtoEcf) {
		this.produtoEcf = produtoEcf;
	}

	public Long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public boolean isServico() {
		return servico;
	}

	public String getTipo() {
		return tipo;
	}

	public String getReferencia() {
		return referencia;
	}

	public String getEan() {
		return ean;
	}

	public DepartamentoProVendas getDepartamento() {
		return departamento;
	}

	public SubdepartamentoProVendas getSubdepartamento() {
		return subdepartamento;
	}

	public MedidaProVendas getMedida() {
		return medida;
	}

	public MarcaProVendas getMarca() {
		return marca;
	}
}
