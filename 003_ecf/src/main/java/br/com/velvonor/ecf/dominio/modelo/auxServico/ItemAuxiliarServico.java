/*
 * Persists one service line of an AuxiliarServico document: its service, amounts, quantity,
 * free-text description and position in the document, plus embedded audit data. It presents the
 * line through the IItemVenda sale-item contract. The unit value comes from valorServico, while
 * the product, kit, promotion, total, service-fee and term-discount members return null or discard
 * their input. copy() builds an unsaved duplicate of the line.
 */
package br.com.velvonor.ecf.dominio.modelo.auxServico;

import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Table(schema = "notafiscal")
public class ItemAuxiliarServico implements Serializable, IItemVenda {

	private static final long serialVersionUID = 3744088528620826374L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Required at three levels: optional=false on the association, a non-null join column, and
	 * bean validation with a user-facing message.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(nullable = false)
	@NotNull(message = "Servi\u00e7o deve ser preenchido.")
	private Servico servico;

	/**
	 * Monetary fields allow 13 integer digits and 2 decimals, e.g. 9999999999999.99.
	 */
	@Column(precision = 15, scale = 2)
	private BigDecimal valorServico;

	@Column(precision = 15, scale = 2)
	private BigDecimal valorServicoLiquido;

	@Column(precision = 15, scale = 2)
	private BigDecimal valorDesconto;
	
	/**
	 * Quantity keeps 4 decimals and 10 integer digits, e.g. 1.2500.
	 */
	@Column(scale=4,precision=14)
	private BigDecimal quantidade;

	/**
	 * Owning side of the link to the parent document; the join column is not nullable, so an item
	 * cannot be saved without it.
	 */
	@ManyToOne
	@JoinColumn(nullable = false)
	private AuxiliarServico auxiliarServico;

	/**
	 * Bean validation rejects null, empty text and text over 5000 characters before the insert,
	 * and the Lob column also forbids null.
	 */
	@Lob
	@Column(nullable = false)
	@NotEmpty(message = "Informe a descri\u00e7\u00e3o do servi\u00e7o")
	@NotNull(message = "Informe a descri\u00e7\u00e3o do servi\u00e7o")
	@Length(max = 5000, message = "Tamanho m\u00e1ximo da descri\u00e7\u00e3o \u00e9 de 5000 caracteres")
	private String descricaoServico;

	/**
	 * Order of the item within its document; it must be set before saving.
	 */
	@Column(nullable = false)
	private Integer posicaoItem;
	
	@ManyToOne
	private Produto kitProduto;
	
	/**
	 * Initialized so that every new item, copies included, starts with its own audit record.
	 */
	@Embedded
	private Log log = new Log();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Servico getServico() {
		return servico;
	}

	public void setServico(Servico servico) {
		this.servico = servico;
	}

	public BigDecimal getValorServico() {
		return valorServico;
	}

	public void setValorServico(BigDecimal valorServico) {
		this.valorServico = valorServico;
	}

	public BigDecimal getValorServicoLiquido() {
		return valorServicoLiquido;
	}

	public void setValorServicoLiquido(BigDecimal valorServicoLiquido) {
		this.valorServicoLiquido = valorServicoLiquido;
	}

	@Override
	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	@Override
	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public AuxiliarServico getAuxiliarServico() {
		return auxiliarServico;
	}

	public void setAuxiliarServico(AuxiliarServico auxiliarServico) {
		this.auxiliarServico = auxiliarServico;
	}

	public String getDescricaoServico() {
		return descricaoServico;
	}

	public void setDescricaoServico(String descricaoServico) {
		this.descricaoServico = descricaoServico;
	}

	public Integer getPosicaoItem() {
		return this.posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	@Override
	public Produto getProduto() {
		// Service lines carry no product, so sale-item code receives null here and must handle it.
		return null;
	}

	@Override
	public Produto getKitProduto() {
		return null;
	}

	public void setKitProduto(Produto kitProduto) {
		this.kitProduto = kitProduto;
	}

	/**
	 * The copy has no id and shares the same Servico, AuxiliarServico and BigDecimal references as
	 * the source. kitProduto and log are not carried over, so the copy gets a fresh
	 * Log.
	 */
	public ItemAuxiliarServico copy() {
		ItemAuxiliarServico copy = new ItemAuxiliarServico();
		copy.setServico(this.servico);
		copy.setValorServico(this.valorServico);
		copy.setValorServicoLiquido(this.valorServicoLiquido);
		copy.setValorDesconto(this.valorDesconto);
		copy.setAuxiliarServico(this.auxiliarServico);
		copy.setDescricaoServico(this.descricaoServico);
		copy.setPosicaoItem(this.posicaoItem);
		// Because the id stays null, saving the copy inserts a new row under the same parent
		// document.
		copy.setQuantidade(this.quantidade);
		return copy;

	}

	/**
	 * Hash and equality use only the id; an unsaved item (no id) is equal only to itself.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		ItemAuxiliarServico other = (ItemAuxiliarServico) obj;

		if (id == null) {
			// Reached only when the other object is a different instance; a null id never matches,
			// not even another unsaved item.
			return false;
		} else if (!id.equals(other.id)) {
			return false;
		}

		return true;
	}

	@Override
	public BigDecimal getValorUnitario() {
		// The unit price is the gross service value, not valorServicoLiquido.
		return this.getValorServico();
	}

	@Override
	public BigDecimal getQuantidade() {
		return this.quantidade;
	}
	
	@Override
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	@Override
	public void setValorTaxaServico(BigDecimal valorTaxa) {
		
	}

	@Override
	public BigDecimal getValorTaxaServico() {
		return null;
	}

	@Override
	public void setValorTotal(BigDecimal valorTotal) {
		
	}

	@Override
	public BigDecimal getValorTotal() {
		return null;
	}

	@Override
	public PromocaoProduto getPromocaoProduto() {
		return null;
	}

	@Override
	public void setPromocaoProduto(PromocaoProduto promocao) {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to Object.clone, which copies fields shallowly with the id and log included,
		// unlike copy().
		return super.clone();
	}

	@Override
	public BigDecimal getValorDescontoPrazo() {
		return null;
	}

	@Override
	public void setValorDescontoPrazo(BigDecimal valor) {
	}

	@Override
	public BigDecimal getValorTaxaServicoPrazo() {
		return null;
	}

	@Override
	public void setValorTaxaServicoPrazo(BigDecimal valorTaxa) {
		
	}
}
