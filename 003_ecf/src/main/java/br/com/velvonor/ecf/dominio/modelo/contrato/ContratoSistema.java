/*
 * Persisted record of a system-contract acceptance: when it happened, the MAC address and name of
 * the computer that accepted it, and the system name and version it applies to. It holds only
 * plain fields with getters and setters and defines no equals or hashCode, so two instances of one
 * row compare as different objects.
 */
package br.com.velvonor.ecf.dominio.modelo.contrato;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class ContratoSistema implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored as a timestamp, so both the date and the time of the acceptance are kept.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAceite;

	private String macComputadorAceite;

	private String nomeComputadorAceite;

	private String sistema;

	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataAceite() {
		return dataAceite;
	}

	public void setDataAceite(Date dataAceite) {
		this.dataAceite = dataAceite;
	}

	public String getMacComputadorAceite() {
		return macComputadorAceite;
	}

	public void setMacComputadorAceite(String macComputadorAceite) {
		this.macComputadorAceite = macComputadorAceite;
	}

	public String getNomeComputadorAceite() {
		return nomeComputadorAceite;
	}

	public void setNomeComputadorAceite(String nomeComputadorAceite) {
		this.nomeComputadorAceite = nomeComputadorAceite;
	}

	public String getSistema() {
		return sistema;
	}

	public void setSistema(String sistema) {
		this.sistema = sistema;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
