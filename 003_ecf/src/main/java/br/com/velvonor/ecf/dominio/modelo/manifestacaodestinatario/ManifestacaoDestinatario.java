/*
 * Records one recipient manifestation event on an access key, holding the request and response
 * XML, the return code and message, the event type and the company. Its defaults make a new
 * instance ready to send: the current time, the company from EmpresaHelper and a confirmation
 * event type. The return fields stay null until an answer is stored, and
 * ManifestacaoDestinatarioRepository finds a stored row by its access key.
 */
package br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IManifestacaoDestinatario;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class ManifestacaoDestinatario implements Serializable, IManifestacaoDestinatario {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * This is the value that ManifestacaoDestinatarioRepository.getChaveAcessoManifestada searches
	 * by.
	 */
	private String chaveAcesso;

	private String cnpj;

	private String codigoRetorno;

	/** When the manifestation is made and sent (the list's "Data envio"). */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEvento = new Date();

	/**
	 * Set at construction from EmpresaHelper.getEmpresaLogada(); when JPA loads a row, the stored
	 * company overwrites it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String justificativa;

	private String mensagemRetorno;

	/**
	 * Stored by constant name, so renaming a TipoEventoEnum constant leaves existing rows
	 * unreadable; new instances start as CONFIRMACAO_OPERACAO.
	 */
	@Enumerated(EnumType.STRING)
	private TipoEventoEnum tipoEvento = TipoEventoEnum.CONFIRMACAO_OPERACAO;

	@Lob
	private String xmlEnvio;

	@Lob
	private String xmlRetorno;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	/** The authority's answer as the list shows it: "code - message", empty until both are known. */
	public String getCodigoMensagemRetorno() {
		// Example: codigoRetorno "1" and mensagemRetorno "ok" give "1 - ok"; if either one is
		// null, the result is "".
		return codigoRetorno != null && mensagemRetorno != null ? codigoRetorno + " - " + mensagemRetorno : "";
	}

	public String getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public Date getDataEvento() {
		return dataEvento;
	}

	public void setDataEvento(Date dataEvento) {
		this.dataEvento = dataEvento;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}

	public TipoEventoEnum getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(TipoEventoEnum tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public String getXmlEnvio() {
		return xmlEnvio;
	}

	public void setXmlEnvio(String xmlEnvio) {
		this.xmlEnvio = xmlEnvio;
	}

	public String getXmlRetorno() {
		return xmlRetorno;
	}

	public void setXmlRetorno(String xmlRetorno) {
		this.xmlRetorno = xmlRetorno;
	}
}
