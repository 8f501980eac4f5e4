/*
 * Records one earlier value of one client/supplier field as a JPA entity. The constructor
 * snapshots the field named by a CampoHistorico from a live object, and compareToClienteFornecedor
 * later checks whether that object still holds the same text. getConteudoAnteriorFormatado turns
 * stored country and municipality ids into names. Those lookups use two static services that are
 * created on first use and shared by every instance, while equals and hashCode rely on the
 * generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico;

import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.aplicacao.services.DefaultService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class HistoricoClienteFornecedor {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(value = EnumType.STRING)
	private CampoHistorico campo;

	@Temporal(value = TemporalType.TIMESTAMP)
	private Date dataAlteracao;

	@Column
	private String conteudoAnterior;

	/**
	 * Transient and static, so JPA does not map it; it is created lazily in
	 * getConteudoAnteriorFormatado and reused afterwards.
	 */
	private transient static MunicipioService munService;

	private transient static DefaultService<Pais> defaultService;

	/**
	 * cliforTransportador is read reflectively, so it needs the campo's property path and a "log"
	 * property holding a Log; any other type in "log" makes the cast throw.
	 */
	public HistoricoClienteFornecedor(final Object cliforTransportador, final CampoHistorico campo) {
		this.campo = campo;
		final Log log = (Log) ReflectionHelper.getValue(cliforTransportador, "log");
		// Falls back to the current time when there is no Log or it has no change date, so
		// dataAlteracao is never null after this constructor.
		this.dataAlteracao = log != null && log.getDataAlteracao() != null ? log.getDataAlteracao() : new Date();
		this.conteudoAnterior = campo.getObject(cliforTransportador);
	}

	/**
	 * No-argument constructor kept for JPA, which instantiates entities reflectively before
	 * filling their fields.
	 */
	@SuppressWarnings("unused")
	private HistoricoClienteFornecedor() {
	}

	/**
	 * True when the object's current value equals the snapshot; a field that was null and still is
	 * compares equal because both sides are "". If conteudoAnterior was set to null through the
	 * setter, equals throws.
	 */
	public boolean compareToClienteFornecedor(final Object cliforTransportador) {
		return this.conteudoAnterior.equals(this.campo.getObject(cliforTransportador));
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	/**
	 * @return the campo
	 */
	public CampoHistorico getCampo() {
		return this.campo;
	}

	/**
	 * @param campo the campo to set
	 */
	public void setCampo(final CampoHistorico campo) {
		this.campo = campo;
	}

	/**
	 * @return the dataAlteracao
	 */
	public Date getDataAlteracao() {
		return this.dataAlteracao;
	}

	/**
	 * @param dataAlteracao the dataAlteracao to set
	 */
	public void setDataAlteracao(final Date dataAlteracao) {
		this.dataAlteracao = dataAlteracao;
	}

	/**
	 * @return the conteudoAnterior
	 */
	public String getConteudoAnterior() {
		return this.conteudoAnterior;
	}

	/**
	 * @param conteudoAnterior the conteudoAnterior to set
	 */
	public void setConteudoAnterior(final String conteudoAnterior) {
		this.conteudoAnterior = conteudoAnterior;
	}

	/**
	 * Country and municipality entries store an id, so they are resolved to a name for display; an
	 * unknown id yields "". An empty stored value (the path returned null and "" was stored)
	 * yields "". Long.parseLong throws if the stored value is not numeric.
	 */
	public String getConteudoAnteriorFormatado() {
		if ("".equals(this.conteudoAnterior)) {
			return "";
		}

		if (CampoHistorico.CODIGO_PAIS.equals(this.campo)) {
			// Created on the first formatting of a country entry, then reused by every instance.
			if (defaultService == null) {
				HistoricoClienteFornecedor.defaultService = new DefaultService<>();
			}

			final Pais pais = HistoricoClienteFornecedor.defaultService.findByParameter("Pais",
					Long.parseLong(this.conteudoAnterior), "id");

			return pais == null ? "" : pais.getNome();

		} else if (CampoHistorico.CODIGO_MUNICIPIO.equals(this.campo)) {

			// Same lazy, shared creation as the country service above.
			if (munService == null) {
				HistoricoClienteFornecedor.munService = new MunicipioService();
			}

			final Municipio municipio = HistoricoClienteFornecedor.munService
					.getByCodigoIBGE(Long.parseLong(this.conteudoAnterior));

			return municipio == null ? "" : municipio.getNome();
		}

		return this.conteudoAnterior;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hash depends only on id: any unsaved instance hashes to 31*1+0 = 31, and the value
		// changes once the id is generated, so unsaved instances should not be kept in hash-based
		// collections.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.id == null ? 0 : this.id.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final HistoricoClienteFornecedor other = (HistoricoClienteFornecedor) obj;
		// Two instances whose ids are both null are equal here, even when they record different
		// fields or contents.
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

}
