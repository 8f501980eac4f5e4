/*
 * JPA entity in the notafiscal schema describing a producer note that a NotaFiscal references. It
 * stores the issuing state, number, series, issue date, model, and the issuer's CPF/CNPJ and state
 * registration. Bean Validation annotations supply the messages for the required number, document
 * and series, while the column mappings set storage limits. Equality and hashing use only the
 * generated id, and clone clears that id so the copy is inserted as a new row under the same note.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoNotaProdutorRuralEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaProdutorRuralReferenciada;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Table(schema="notafiscal")
public class NotaProdutorRuralReferenciada implements Serializable, Cloneable, INotaProdutorRuralReferenciada {

	private static final long serialVersionUID = 3666544725684853182L;
	
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * optional=false declares the issuing state a required part of this association.
	 */
	@ManyToOne(optional=false)
	private Estado estadoEmitente;
	
	/**
	 * Must be present and between 1 and 999999999, that is, at most nine digits; 0 or 1000000000
	 * fail validation with the shown messages.
	 */
	@Column
	@NotNull(message = "Informe o número da NF de Produtor")
	@Min(value=1, message="Informe um número entre 1 - 999999999")
	@Max(value=999999999, message="Informe um número entre 1 - 999999999")
	private Long numeroNotaProdutor;
	
	/**
	 * TemporalType.DATE keeps only the calendar day, so any time of day on the Date is not stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataEmissaoNotaProdutor;
	
	@Column(nullable=false, length=50)
	@NotEmpty(message = "Informe o CPF/CNPJ da NF de Produtor")
	@br.com.velvonor.ecf.aplicacao.annotations.Number(message = "O CPF/CNPJ aceita somente números")
	@Length(max = 14, message = "CPF/CNPJ deve ter no máximo, 14 caracteres")
	private String cpfCnpjEmitente;
	
	/**
	 * Stored as the constant's name, so renaming a TipoNotaProdutorRuralEnum constant leaves
	 * existing rows no longer matching any value.
	 */
	@Enumerated(EnumType.STRING)
	private TipoNotaProdutorRuralEnum modelo;
	
	@Column(length=3)
	@NotBlank(message = "Informe a série da NF de Produtor")
	@Length(max = 3, message = "A série da NF de Produtor deve ter no máximo, 3 caracteres")
	private String serieNotaProdutor;
	
	/**
	 * Has no validation annotation, so only the 14-character column limit applies.
	 */
	@Column(length=14)
	private String inscricaoEstadual;
	
	/**
	 * A primitive boolean, so it is never null and starts as false.
	 */
	@Column
	private boolean isento = false;
	
	@ManyToOne
	private NotaFiscal notaFiscal;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	@Override
	public Estado getEstadoEmitente() {
		return estadoEmitente;
	}

	public void setEstadoEmitente(Estado estadoEmitente) {
		this.estadoEmitente = estadoEmitente;
	}

	public Long getNumeroNotaProdutor() {
		return numeroNotaProdutor;
	}

	public void setNumeroNotaProdutor(Long numeroNotaProdutor) {
		this.numeroNotaProdutor = numeroNotaProdutor;
	}

	public Date getDataEmissaoNotaProdutor() {
		return dataEmissaoNotaProdutor;
	}

	public void setDataEmissaoNotaProdutor(Date dataEmissaoNotaProdutor) {
		this.dataEmissaoNotaProdutor = dataEmissaoNotaProdutor;
	}

	public String getCpfCnpjEmitente() {
		return cpfCnpjEmitente;
	}

	public void setCpfCnpjEmitente(String cnpjEmitente) {
		this.cpfCnpjEmitente = cnpjEmitente;
	}

	public TipoNotaProdutorRuralEnum getModelo() {
		return modelo;
	}

	public void setModelo(TipoNotaProdutorRuralEnum modelo) {
		this.modelo = modelo;
	}

	public String getSerieNotaProdutor() {
		return serieNotaProdutor;
	}

	public void setSerieNotaProdutor(String serieNotaProdutor) {
		this.serieNotaProdutor = serieNotaProdutor;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public boolean isIsento() {
		return isento;
	}

	public void setIsento(boolean isento) {
		this.isento = isento;
	}

	@Override
	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	/**
	 * A shallow copy, so estadoEmitente and notaFiscal remain shared with the source. Clearing id
	 * makes persisting the copy insert a new row.
	 */
	@Override
	public NotaProdutorRuralReferenciada clone() throws CloneNotSupportedException {
		NotaProdutorRuralReferenciada clone = (NotaProdutorRuralReferenciada) super.clone();
		clone.setId(null);
		return clone;
 	}
	
	/**
	 * Hashes only id: a null id gives 31, and id 5 gives 31 + 5 = 36, so the hash changes once the
	 * provider assigns an id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Compares only id. Two unsaved instances, both with a null id, are therefore equal, and a
	 * fresh clone equals any other unsaved instance until ids are assigned.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NotaProdutorRuralReferenciada other = (NotaProdutorRuralReferenciada) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
}
