/*
 * JPA entity for one invoice carried by a transport document, with a many-to-one link back to that
 * document record. It stores the invoice's model as an enum name, plus its number, series, issue
 * date, note and goods values, gross and net weight, and volume count. Monetary and measure fields
 * start at zero. Identity rests on the database id alone, and clone keeps that id so an edit can
 * be undone.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal;

import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Nota fiscal transportada por um conhecimento de transporte lançado como documento fiscal de entrada.
 */
@Entity
public class NFConhecimentoTransporteDocReferenciado implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The foreign key to the transport document is in this entity's table, so the link is saved
	 * from this side.
	 */
	@ManyToOne
	private ConhecimentoTransporteDocumentoRef conhecimentoTransporte;

	/**
	 * The enum is stored by constant name in up to 40 characters, so renaming a constant leaves
	 * older rows unreadable as that constant.
	 */
	@Enumerated(EnumType.STRING)
	@Column(length = 40)
	private EspecieDocumentoEnum modelo;

	@Column
	private Long numero;

	@Column(length = 3)
	private String serie;

	/**
	 * Mapped as DATE, so any time of day is dropped when the value is stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataEmissao;

	/**
	 * Note and goods values are independent; no method here checks one against the other.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorNota = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorMercadoria = BigDecimal.ZERO;

	/**
	 * Weights and volume use precision 15, scale 4, up to 99999999999.9999.
	 */
	@Column(precision = 15, scale = 4)
	private BigDecimal pesoBruto = BigDecimal.ZERO;

	@Column(precision = 15, scale = 4)
	private BigDecimal pesoLiquido = BigDecimal.ZERO;

	@Column(precision = 15, scale = 4)
	private BigDecimal quantidadeVolume = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ConhecimentoTransporteDocumentoRef getConhecimentoTransporte() {
		return conhecimentoTransporte;
	}

	public void setConhecimentoTransporte(ConhecimentoTransporteDocumentoRef conhecimentoTransporte) {
		this.conhecimentoTransporte = conhecimentoTransporte;
	}

	public EspecieDocumentoEnum getModelo() {
		return modelo;
	}

	public void setModelo(EspecieDocumentoEnum modelo) {
		this.modelo = modelo;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public BigDecimal getValorNota() {
		return valorNota;
	}

	public void setValorNota(BigDecimal valorNota) {
		this.valorNota = valorNota;
	}

	public BigDecimal getValorMercadoria() {
		return valorMercadoria;
	}

	public void setValorMercadoria(BigDecimal valorMercadoria) {
		this.valorMercadoria = valorMercadoria;
	}

	public BigDecimal getPesoBruto() {
		return pesoBruto;
	}

	public void setPesoBruto(BigDecimal pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	public BigDecimal getPesoLiquido() {
		return pesoLiquido;
	}

	public void setPesoLiquido(BigDecimal pesoLiquido) {
		this.pesoLiquido = pesoLiquido;
	}

	public BigDecimal getQuantidadeVolume() {
		return quantidadeVolume;
	}

	public void setQuantidadeVolume(BigDecimal quantidadeVolume) {
		this.quantidadeVolume = quantidadeVolume;
	}

	/**
	 * Cópia rasa (mantém o id); usada para desfazer a edição cancelada de uma nota da lista.
	 */
	@Override
	public NFConhecimentoTransporteDocReferenciado clone() throws CloneNotSupportedException {
		// The copy shares the same Date object, so changing that date in place through one copy
		// also changes it in the other.
		return (NFConhecimentoTransporteDocReferenciado) super.clone();
	}


	/**
	 * The hash is 31 while id is null and 31 + id.hashCode() once the database assigns it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * The classes must match exactly, and a null id makes two distinct instances unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NFConhecimentoTransporteDocReferenciado other = (NFConhecimentoTransporteDocReferenciado) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
