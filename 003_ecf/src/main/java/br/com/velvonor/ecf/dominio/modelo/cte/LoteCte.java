/*
 * Persisted batch of CT-e sent together, holding the environment code, send time, receipt number,
 * return code and message, and the CT-e it contains. LoteCteRepository finds a batch by its
 * receipt number, and equality uses only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Lote de envio de CT-e à SEFAZ.
 */
@Entity
@Table(schema = "cte", name = "loteCte")
public class LoteCte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Column widths cap the stored values: ambiente 1, numeroRecibo 15, codigoRetorno 3 and
	 * mensagemRetorno 255 characters.
	 */
	@Column(length = 1)
	private String ambiente;

	/**
	 * Keeps both the date and the time of the send.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEnvio;

	@Column(length = 15)
	private String numeroRecibo;

	@Column(length = 3)
	private String codigoRetorno;

	@Column(length = 255)
	private String mensagemRetorno;

	/**
	 * The Cte side owns the foreign key through its lote field, so adding a Cte to this list alone
	 * stores nothing; set the Cte's lote instead. No cascade is declared, so saving a batch does
	 * not save its CT-e.
	 */
	@OneToMany(mappedBy = "lote")
	private List<Cte> ctes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}

	public String getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	public String getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}

	public List<Cte> getCtes() {
		return ctes;
	}

	public void setCtes(List<Cte> ctes) {
		this.ctes = ctes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id gives 31; id 3 gives 34.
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
		LoteCte other = (LoteCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
