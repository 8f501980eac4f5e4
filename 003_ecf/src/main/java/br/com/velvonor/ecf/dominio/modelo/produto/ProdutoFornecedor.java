/*
 * JPA entity linking a Produto to a ClienteFornecedor. It stores the code that party uses for the
 * product, an internal code and a unit value. Each instance belongs to an Empresa, which is taken
 * from EmpresaHelper.getEmpresaLogada() when the object is built. The id is assigned by the
 * database identity column on insert.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ProdutoFornecedor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is first persisted, because IDENTITY generation takes the key from the
	 * database insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	private String codigoInterno;

	private String codigoInternoFornecedor;

	/**
	 * This initializer runs on every construction, so the value is whatever EmpresaHelper reports
	 * at that moment. When a row is loaded, the stored column replaces it. Call setEmpresa to
	 * assign a different company before saving.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@ManyToOne
	private Produto produto;

	private BigDecimal valorUnitario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public String getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getCodigoInternoFornecedor() {
		return codigoInternoFornecedor;
	}

	public void setCodigoInternoFornecedor(String codigoInternoFornecedor) {
		this.codigoInternoFornecedor = codigoInternoFornecedor;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
}
