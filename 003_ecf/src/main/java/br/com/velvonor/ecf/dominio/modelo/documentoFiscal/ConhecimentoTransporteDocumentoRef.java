/*
 * Holds a referenced transport document as a JPA entity: its sender, recipient and payer parties,
 * its loading and ending municipalities, the transported notes it owns, and its ICMS figures.
 * Required fields are marked for Bean Validation. The note list is managed through addNota and
 * removerNota, and isCteComIcmsPartilha derives from the two parties whether ICMS sharing applies.
 * Equality and hashing use only the database id.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoConhecimentoTransporte;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

/**
 * Representa as informações do documento de transporte referenciado em seu
 * XML 55
 */
@Entity
public class ConhecimentoTransporteDocumentoRef implements Serializable {

	private static final long serialVersionUID = 5396513571442292562L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@NotNull(message = "Preencha o remetente")
	private ClienteFornecedor remetente;

	@ManyToOne
	@NotNull(message = "Informe o destinatário")
	private ClienteFornecedor destinatario;

	@ManyToOne
	private ClienteFornecedor tomador;

	@ManyToOne
	@NotNull(message = "Informe o município de carga do conhecimento")
	private Municipio municipioCarga;

	@ManyToOne
	private Municipio municipioTermino;

	/**
	 * Starts as an empty list so addNota works on a new instance. Cascade ALL with orphan removal
	 * saves the notes with this entity and deletes any note removed from the list.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	private List<NFConhecimentoTransporteDocReferenciado> notasTransportadas = Lists
			.newArrayList();

	@Column
	private TipoConhecimentoTransporte tipo;

	@Column
	private String numeroDespacho;

	@Column
	private TipoTomadorCteEnum tipoTomador;

	@Column
	private CstIcmsCteEnum cstIcms;

	/**
	 * Precision 12, scale 2 allows up to 10 integer digits and 2 decimals, e.g. 9999999999.99.
	 */
	@Column(precision = 12, scale = 2)
	private BigDecimal baseCalcIcms;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorIcms;

	@Column(precision = 12, scale = 2)
	private BigDecimal aliquotaIcms;

	/**
	 * Precision 6, scale 2 caps this value at 9999.99.
	 */
	@Column(precision = 6, scale = 2)
	private BigDecimal percRedBcIcms;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornecedor getRemetente() {
		return remetente;
	}

	public void setRemetente(ClienteFornecedor remetente) {
		this.remetente = remetente;
	}

	public ClienteFornecedor getDestinatario() {
		return destinatario;
	}

	public void setDestinatario(ClienteFornecedor destinatario) {
		this.destinatario = destinatario;
	}

	public ClienteFornecedor getTomador() {
		return tomador;
	}

	public void setTomador(ClienteFornecedor tomador) {
		this.tomador = tomador;
	}

	public List<NFConhecimentoTransporteDocReferenciado> getNotasTransportadas() {
		return notasTransportadas;
	}

	/**
	 * Replacing the list with null makes addNota and removerNota throw NullPointerException.
	 */
	public void setNotasTransportadas(
			List<NFConhecimentoTransporteDocReferenciado> notasTransportadas) {
		this.notasTransportadas = notasTransportadas;
	}

	public Municipio getMunicipioCarga() {
		return municipioCarga;
	}

	public void setMunicipioCarga(Municipio municipioCarga) {
		this.municipioCarga = municipioCarga;
	}

	public TipoConhecimentoTransporte getTipo() {
		return tipo;
	}

	public void setTipo(TipoConhecimentoTransporte tipo) {
		this.tipo = tipo;
	}

	public String getNumeroDespacho() {
		return numeroDespacho;
	}

	public void setNumeroDespacho(String numeroDespacho) {
		this.numeroDespacho = numeroDespacho;
	}

	public TipoTomadorCteEnum getTipoTomador() {
		return tipoTomador;
	}

	public void setTipoTomador(TipoTomadorCteEnum tipoTomador) {
		this.tipoTomador = tipoTomador;
	}

	public Municipio getMunicipioTermino() {
		return municipioTermino;
	}

	public void setMunicipioTermino(Municipio municipioTermino) {
		this.municipioTermino = municipioTermino;
	}

	public CstIcmsCteEnum getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(CstIcmsCteEnum cstIcms) {
		this.cstIcms = cstIcms;
	}

	public BigDecimal getBaseCalcIcms() {
		return baseCalcIcms;
	}

	public void setBaseCalcIcms(BigDecimal baseCalcIcms) {
		this.baseCalcIcms = baseCalcIcms;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public BigDecimal getPercRedBcIcms() {
		return percRedBcIcms;
	}

	public void setPercRedBcIcms(BigDecimal percRedBcIcms) {
		this.percRedBcIcms = percRedBcIcms;
	}

	/**
	 * Hash and equality use only the id. Two unsaved instances with null ids are equal, and the
	 * hash changes once an id is assigned.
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
		ConhecimentoTransporteDocumentoRef other = (ConhecimentoTransporteDocumentoRef) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public boolean addNota(NFConhecimentoTransporteDocReferenciado nota) {
		return this.notasTransportadas.add(nota);
	}

	/**
	 * Returns whether the list changed, with the match found through the argument's equals. Orphan
	 * removal deletes the note when this entity is saved.
	 */
	public boolean removerNota(NFConhecimentoTransporteDocReferenciado nota) {
		return this.notasTransportadas.remove(nota);
	}

	/**
	 * Returns true only when both parties are set, the recipient's ICMS contribution is
	 * NAO_CONTRIBUINTE or ISENTO, and the two municipalities lie in different states by equals.
	 * For example, an ISENTO recipient in one state and a sender in another gives true, while the
	 * same state gives false. With both parties set, each needs a municipality and the sender's
	 * state must be non-null, or a NullPointerException is thrown.
	 */
	public boolean isCteComIcmsPartilha() {
		if (destinatario != null && remetente != null) {
			if ((destinatario.getContribuicaoIcms() == ContribuicaoICMSEnum.NAO_CONTRIBUINTE || destinatario
					.getContribuicaoIcms() == ContribuicaoICMSEnum.ISENTO)
					&& !remetente.getMunicipio()
							.getEstado()
							.equals(destinatario.getMunicipio().getEstado()))
				return true;

			return false;
		} else {
			return false;
		}

	}
}
