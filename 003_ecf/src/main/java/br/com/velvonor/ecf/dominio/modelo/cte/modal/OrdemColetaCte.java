/*
 * Persists one collection order of a road modal CT-e: series, number, issue date, the issuer's
 * CNPJ, state registration, state and phone, plus an internal code and the owning company. It is
 * the owning side of the link to ModalRodoviario, so this object's modalRodo field alone decides
 * which modal lists it. Equality and hashing use only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

/**
 * Ordem de coleta associada ao CT-e (grupo occ): série, número, data e o emitente da ordem.
 */
@Entity
@Table(schema = "cte")
public class OrdemColetaCte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Nullable Integer; bean validation requires the number but not the series.
	 */
	@Column
	private Integer serie;

	/**
	 * Bean validation rejects only null here with the given message; zero or negative values pass.
	 */
	@Column
	@NotNull(message = "Informe o número da ordem de coleta")
	private Long numero;

	/**
	 * Mapped as a DATE, so only the calendar day is stored and any time of day on the Date is
	 * dropped when saved.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataEmissao;

	@Column(length = 14)
	private String cnpj;

	@Column
	private Long codigoInterno;

	@Column(length = 14)
	private String inscricaoEstadual;

	/**
	 * The issuer's state is an Estado entity, unlike the two-character code strings
	 * FiscalIcmsInterestadual uses.
	 */
	@ManyToOne
	private Estado uf;

	@Column(length = 14)
	private String telefone;

	/**
	 * Owning side for ModalRodoviario.ordensColetas: set this and save the order to attach it,
	 * since nothing cascades from the modal.
	 */
	@ManyToOne
	private ModalRodoviario modalRodo;

	/**
	 * Filled at construction from EmpresaHelper.getEmpresaLogada(), so each new order starts with
	 * the company that call returns.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getSerie() {
		return serie;
	}

	public void setSerie(Integer serie) {
		this.serie = serie;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Long getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(Long codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public Estado getUf() {
		return uf;
	}

	public void setUf(Estado uf) {
		this.uf = uf;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public ModalRodoviario getModalRodo() {
		return modalRodo;
	}

	public void setModalRodo(ModalRodoviario modalRodo) {
		this.modalRodo = modalRodo;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Unsaved orders all hash to 31; id 12 gives 31 + 12 = 43.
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
		OrdemColetaCte other = (OrdemColetaCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
