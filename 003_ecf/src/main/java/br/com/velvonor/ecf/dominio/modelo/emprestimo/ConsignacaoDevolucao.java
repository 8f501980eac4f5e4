/*
 * Persists one return record against a Consignacao: when it was delivered, which Usuario recorded
 * it, and its line items. The record owns its ItemConsignacaoDevolucao rows through a cascading
 * one-to-many, so saving, merging or deleting it carries the items along. The database link itself
 * is held by each item's own consignacaoDevolucao field.
 */
package br.com.velvonor.ecf.dominio.modelo.emprestimo;

import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.Table;
import javax.persistence.TemporalType;

@Entity
@Table(schema = "ecf")
public class ConsignacaoDevolucao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Consignacao consignacao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEntrega;

	/**
	 * mappedBy makes each item's consignacaoDevolucao field the owner of the link, so an item
	 * added to this list without that field set back to this record is saved with no parent.
	 * orphanRemoval deletes an item's row once the item leaves this list.
	 */
	@OneToMany(mappedBy = "consignacaoDevolucao", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ItemConsignacaoDevolucao> itens = Lists.newArrayList();

	@ManyToOne
	private Usuario usuario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Consignacao getConsignacao() {
		return consignacao;
	}

	public void setConsignacao(Consignacao consignacao) {
		this.consignacao = consignacao;
	}

	public Date getDataEntrega() {
		return dataEntrega;
	}

	public void setDataEntrega(Date dataEntrega) {
		this.dataEntrega = dataEntrega;
	}

	public List<ItemConsignacaoDevolucao> getItens() {
		return itens;
	}

	public void setItens(List<ItemConsignacaoDevolucao> itens) {
		this.itens = itens;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
}
