/*
 * JPA entity in the notafiscal schema that records a request to void a range of document numbers.
 * It stores the model, environment code, series, first and last number and the reason, along with
 * the return code, protocol, key id and XML sent back. Optional links tie it to the NotaFiscal,
 * NotaFiscalConsumidor or Cte it came from. Through IInutilizacaoDocumentoFiscal it derives the
 * environment from the one-character ambiente code and the emitter CNPJ from the company's client
 * record. Equality is by database id only.
 */
package br.com.velvonor.ecf.dominio.modelo.inutilizacao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;

import org.hibernate.validator.constraints.Length;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

/**
 * Inutilização de uma faixa de numeração de NF-e, NFC-e ou CT-e, com o retorno da SEFAZ e o XML.
 * Quando vem de um documento, guarda também o documento inutilizado.
 */
@Entity
@Table(schema = "notafiscal")
public class Inutilizacao implements Serializable, IInutilizacaoDocumentoFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Defaults to EmpresaHelper.getEmpresaLogada() at construction; getCnpjEmitente reads its
	 * CNPJ.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Stored by the ModeloEnum constant name.
	 */
	@Enumerated(EnumType.STRING)
	private ModeloEnum modeloInutilizacao;

	/**
	 * A one-character code that both getDescricaoAmbiente and getTipoAmbiente interpret.
	 */
	@Column(length = 1)
	private String ambiente;

	@Column
	private Integer serie;

	/**
	 * numeroInicial and numeroFinal are both required by Bean Validation.
	 */
	@Column
	@NotNull(message = "Informe o número inicial")
	private Long numeroInicial;

	@Column
	@NotNull(message = "Informe o número final")
	private Long numeroFinal;

	@Column(length = 255)
	@Length(min = 15, max = 255, message = "O motivo de inutilização deve ter entre 15 e 255 caracteres.")
	private String motivoInutilizacao;

	/**
	 * Stored as TIMESTAMP, so the time of day is kept.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataInutilizacao;

	/**
	 * The return code, protocol and key id have column limits of 3, 20 and 50 characters.
	 */
	@Column(length = 3)
	private String codigoRetorno;

	@Column(length = 20)
	private String protocoloInutilizacao;

	@Column(length = 50)
	private String idChave;

	/**
	 * Lob, so the full XML is stored as large text without the usual column length limit.
	 */
	@Lob
	private String conteudoXml;

	/**
	 * Joins on five columns (empresaid, numero, serie, tipofaturamento and ambiente), which
	 * together must identify one NotaFiscal row.
	 */
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "notafiscal_empresaid", referencedColumnName = "empresaid"),
			@JoinColumn(name = "notafiscal_numero", referencedColumnName = "numero"),
			@JoinColumn(name = "notafiscal_serie", referencedColumnName = "serie"),
			@JoinColumn(name = "notafiscal_tipofaturamento", referencedColumnName = "tipofaturamento"),
			@JoinColumn(name = "notafiscal_ambiente", referencedColumnName = "ambiente") })
	private NotaFiscal notafiscal;

	/**
	 * A single foreign-key link, unlike the composite join used for notafiscal.
	 */
	@ManyToOne
	private NotaFiscalConsumidor notaFiscalConsumidor;

	@ManyToOne
	private Cte conhecimentoTransporte;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public ModeloEnum getModeloInutilizacao() {
		return modeloInutilizacao;
	}

	public void setModeloInutilizacao(ModeloEnum modeloInutilizacao) {
		this.modeloInutilizacao = modeloInutilizacao;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public Integer getSerie() {
		return serie;
	}

	public void setSerie(Integer serie) {
		this.serie = serie;
	}

	public Long getNumeroInicial() {
		return numeroInicial;
	}

	public void setNumeroInicial(Long numeroInicial) {
		this.numeroInicial = numeroInicial;
	}

	public Long getNumeroFinal() {
		return numeroFinal;
	}

	public void setNumeroFinal(Long numeroFinal) {
		this.numeroFinal = numeroFinal;
	}

	public String getMotivoInutilizacao() {
		return motivoInutilizacao;
	}

	public void setMotivoInutilizacao(String motivoInutilizacao) {
		this.motivoInutilizacao = motivoInutilizacao;
	}

	public Date getDataInutilizacao() {
		return dataInutilizacao;
	}

	public void setDataInutilizacao(Date dataInutilizacao) {
		this.dataInutilizacao = dataInutilizacao;
	}

	public String getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getProtocoloInutilizacao() {
		return protocoloInutilizacao;
	}

	public void setProtocoloInutilizacao(String protocoloInutilizacao) {
		this.protocoloInutilizacao = protocoloInutilizacao;
	}

	public String getIdChave() {
		return idChave;
	}

	public void setIdChave(String idChave) {
		this.idChave = idChave;
	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

	public NotaFiscal getNotafiscal() {
		return notafiscal;
	}

	public void setNotafiscal(NotaFiscal notafiscal) {
		this.notafiscal = notafiscal;
	}

	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	public Cte getConhecimentoTransporte() {
		return conhecimentoTransporte;
	}

	public void setConhecimentoTransporte(Cte conhecimentoTransporte) {
		this.conhecimentoTransporte = conhecimentoTransporte;
	}

	/**
	 * Produção ou Homologação, conforme o código do ambiente (1 ou 2); vazio sem ambiente.
	 */
	public String getDescricaoAmbiente() {
		// A null ambiente gives ""; "1" gives Produção, and any other value, "2" or otherwise,
		// gives Homologação.
		if (ambiente == null) {
			return "";
		}
		return "1".equals(ambiente) ? "Produção" : "Homologação";
	}

	/**
	 * O ambiente como enum do emissor; um código desconhecido ou nulo dá homologação.
	 */
	@Override
	public AmbienteEnum getTipoAmbiente() {
		// Passes the raw code, null included, to AmbienteEnum.findAmbienteByCodigo.
		return AmbienteEnum.findAmbienteByCodigo(ambiente);
	}

	/**
	 * CNPJ (só dígitos) da empresa que inutiliza; nulo sem empresa.
	 */
	@Override
	public String getCnpjEmitente() {
		// A missing empresa, cliFor or cpfCnpj returns null instead of throwing.
		if (empresa == null || empresa.getCliFor() == null || empresa.getCliFor().getCpfCnpj() == null) {
			return null;
		}
		// Strips every non-digit, so "12.345.678/0001-90" becomes "12345678000190".
		return empresa.getCliFor().getCpfCnpj().replaceAll("\\D", "");
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id contributes: a null id gives 31, and id 5 gives 31 * 1 + 5 = 36.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so subclass instances are never equal.
		if (getClass() != obj.getClass())
			return false;
		Inutilizacao other = (Inutilizacao) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
