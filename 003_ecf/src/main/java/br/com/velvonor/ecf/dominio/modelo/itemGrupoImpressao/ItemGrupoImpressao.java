/*
 * Persists one link between a Produto and a GrupoImpressao, scoped to an Empresa;
 * ItemGrupoImpressaoRepository finds these links by product.
 */
package br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ItemGrupoImpressao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The initializer calls EmpresaHelper.getEmpresaLogada() on every construction, including when
	 * JPA instantiates a row before loading it. Loaded values then replace it, and a new item
	 * keeps it unless setEmpresa is called.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Both references are plain many-to-one with no cascade, so the group and the product must
	 * already be persisted when this row is saved.
	 */
	@ManyToOne
	private GrupoImpressao grupoImpressao;

	@ManyToOne
	private Produto produto;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public GrupoImpressao getGrupoImpressao() {
		return grupoImpressao;
	}

	public void setGrupoImpressao(GrupoImpressao grupoImpressao) {
		this.grupoImpressao = grupoImpressao;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}
}
