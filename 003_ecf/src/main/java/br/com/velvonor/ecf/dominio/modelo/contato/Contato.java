/*
 * Records one contact made with a client: when it happened, its type and a note, optionally tied
 * to a ClienteFornecedor and to a Compromisso. The client's name, phone and mobile are stored as
 * plain text next to the link, so they may differ from the linked record. Bean Validation requires
 * the contact, date, time, note and type before saving.
 */
package br.com.velvonor.ecf.dominio.modelo.contato;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@Entity
public class Contato implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String celular;

	/**
	 * Optional link; nomeCliente, telefone and celular are not filled from it by this class.
	 */
	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	@ManyToOne
	private Compromisso compromisso;

	@NotEmpty(message = "Informe o contato")
	private String contato;

	/**
	 * DATE keeps only the day; the time of day lives separately in hora as text.
	 */
	@NotNull(message = "Informe a data do contato")
	@Temporal(TemporalType.DATE)
	private Date dataContato;

	/**
	 * Starts as EmpresaHelper.getEmpresaLogada() when built and is overwritten by the stored value
	 * on load.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Free text checked only for emptiness; no time format is enforced, so any non-empty string
	 * passes.
	 */
	@NotEmpty(message = "Informe a hora do contato")
	private String hora;

	/**
	 * Embedded, so its columns live in this table's row; each new contact gets a fresh Log.
	 */
	@Embedded
	private Log log = new Log();

	private String nomeCliente;

	@NotEmpty(message = "Informe a observação")
	private String observacao;

	private String telefone;

	/**
	 * Required, and referenced without cascade, so the TipoContato must already be persistent.
	 */
	@NotNull(message = "Informe o tipo de contato")
	@ManyToOne
	private TipoContato tipo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public Compromisso getCompromisso() {
		return compromisso;
	}

	public void setCompromisso(Compromisso compromisso) {
		this.compromisso = compromisso;
	}

	public String getContato() {
		return contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
	}

	public Date getDataContato() {
		return dataContato;
	}

	public void setDataContato(Date dataContato) {
		this.dataContato = dataContato;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public TipoContato getTipo() {
		return tipo;
	}

	public void setTipo(TipoContato tipo) {
		this.tipo = tipo;
	}
}
