/*
 * JPA entity in the notafiscal schema that records an export declaration attached to one note
 * item, exposed to the emitter side through IDeclaracaoExportacaoNotaFiscal. Its identity is a
 * database-generated id, which alone drives equals and hashCode. clone produces a copy with no id
 * and no item, ready to be attached elsewhere and saved as a new row.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoExportacaoNotaFiscal;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(schema = "notafiscal")
public class DeclaracaoExportacao implements Serializable, Cloneable, IDeclaracaoExportacaoNotaFiscal {

	private static final long serialVersionUID = -4644156801268369184L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * Only REFRESH cascades, so saving or deleting a declaration never saves or deletes its item.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH)
	private ItemNotaFiscal itemNotaFiscal;
	
	@Column
	private String numeroDrawback;
	
	/*
	 * Indica se a declaração é de exportação indireta. 
	 */
	@Column
	private boolean isExportacaoIndireta = true;
	
	@Column
	private Long numeroExportacao;
	
	@Column
	private String chaveAcessoNfeExportacao;
	
	/**
	 * Allows up to 16 digits with 4 after the point, for example 123456789012.3456.
	 */
	@Column(precision=16, scale=4)
	private BigDecimal quantidadeExportado;
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	@Override
	public ItemNotaFiscal getItemNotaFiscal() {
		return itemNotaFiscal;
	}
	
	public void setItemNotaFiscal(ItemNotaFiscal itemNotaFiscal) {
		this.itemNotaFiscal = itemNotaFiscal;
	}
	
	public String getNumeroDrawback() {
		return numeroDrawback;
	}
	
	public void setNumeroDrawback(String numeroDrawback) {
		this.numeroDrawback = numeroDrawback;
	}

	public boolean isExportacaoIndireta() {
		return isExportacaoIndireta;
	}

	public void setExportacaoIndireta(boolean isExportacaoIndireta) {
		this.isExportacaoIndireta = isExportacaoIndireta;
	}

	public Long getNumeroExportacao() {
		return numeroExportacao;
	}

	public void setNumeroExportacao(Long numeroExportacao) {
		this.numeroExportacao = numeroExportacao;
	}

	public String getChaveAcessoNfeExportacao() {
		return chaveAcessoNfeExportacao;
	}

	public void setChaveAcessoNfeExportacao(String chaveAcessoNfeExportacao) {
		this.chaveAcessoNfeExportacao = chaveAcessoNfeExportacao;
	}

	public BigDecimal getQuantidadeExportado() {
		return quantidadeExportado;
	}

	public void setQuantidadeExportado(BigDecimal quantidadeExportado) {
		this.quantidadeExportado = quantidadeExportado;
	}
	
	@Override
	public DeclaracaoExportacao clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares the same String, Long and
		// BigDecimal references as the original.
		DeclaracaoExportacao clone = (DeclaracaoExportacao) super.clone();
		// With no id, the copy is stored as a new identity-generated row. Clearing the item leaves
		// the caller to attach the copy to its target item.
		clone.setId(null);
		clone.setItemNotaFiscal(null);
		return clone;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on id: a null id gives 31*1+0 = 31, and id 5 gives 31+5 = 36. An
		// instance's hash therefore changes once persisting assigns its id.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DeclaracaoExportacao other = (DeclaracaoExportacao) obj;
		// Any two instances whose ids are both null are equal to each other. The getClass check
		// above rejects instances of any other class, subclasses included.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
}
