/*
 * JPA entity for a batch of NFC-e sent to SEFAZ, holding the last return code, message, receipt
 * number, send and receive times and environment. The notes in the batch point to it through their
 * own lote field. Because the batch number sent is the database id, the batch must be persisted
 * before that number exists. Equality and hashing use only the id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc;

import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.ILoteNfce;

import java.io.Serializable;
import java.util.ArrayList;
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
 * Lote de envio de NFC-e à SEFAZ com o último retorno recebido.
 */
@Entity
@Table(schema = "notafiscal")
public class LoteNfce implements Serializable, ILoteNfce {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Up to 3 characters for the return code; longer values fail at the column.
	 */
	@Column(length = 3)
	private String codigoRetorno;

	@Column(length = 255)
	private String mensagemRetorno;

	/**
	 * The receipt number is kept as text of up to 15 characters, so leading zeros survive.
	 */
	@Column(length = 15)
	private String numeroRecibo;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEnvio;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataRecebimento;

	/**
	 * A single character for the environment.
	 */
	@Column(length = 1)
	private String ambiente;

	/**
	 * mappedBy = "lote" makes NotaFiscalConsumidor the owning side. Adding a note to this list
	 * alone writes nothing; the note's lote must be set. The list starts empty so new batches
	 * never return null.
	 */
	@OneToMany(mappedBy = "lote")
	private List<NotaFiscalConsumidor> notasFiscaisConsumidor = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}

	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public List<NotaFiscalConsumidor> getNotasFiscaisConsumidor() {
		return notasFiscaisConsumidor;
	}

	public void setNotasFiscaisConsumidor(List<NotaFiscalConsumidor> notasFiscaisConsumidor) {
		this.notasFiscaisConsumidor = notasFiscaisConsumidor;
	}

	/**
	 * O número do lote enviado à SEFAZ é o próprio id.
	 */
	@Override
	public Long getNumeroLote() {
		// Returns null until the batch has been saved and given an id.
		return id;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash depends only on id: 0 while unsaved, then the id's hash. An unsaved batch placed in
		// a HashSet cannot be found there after it is saved.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The runtime classes must match exactly, so instances of a subclass never equal a
		// LoteNfce.
		if (getClass() != obj.getClass())
			return false;
		LoteNfce other = (LoteNfce) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
