/*
 * JPA entity in the notafiscal schema holding one set of NFS-e tax settings for an Empresa. It
 * holds the withheld COFINS, CSLL, INSS, IRPF and PIS rates, the ISS rate and the withheld ISS
 * rate, an approximate-tax percentage with its message text, and two flags. Each row also carries
 * a vigencia date and a RegimeTributario. The link to Empresa is many-to-one, so a company can
 * have several rows. ParametrosImpostosNFSeRepository.findByEmpresa takes a company and a date and
 * returns a single row. Rates start at zero and flags at false, so an unfilled record holds zeros
 * rather than nulls.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;

import java.io.Serializable;
import java.math.BigDecimal;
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

/**
 * Alíquotas de retenção e de ISS usadas na NFS-e da empresa, válidas a partir da vigência.
 */
@Entity
@Table(schema = "notafiscal")
public class ParametrosImpostosNFSe implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database fills the id on insert (identity column), so it is null before persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Empresa empresa;

	/**
	 * Stored as a SQL DATE with no time of day. It is the date that findByEmpresa receives
	 * alongside the company.
	 */
	@Temporal(TemporalType.DATE)
	private Date vigencia;

	@ManyToOne
	private RegimeTributario regimeTributario;

	/**
	 * Precision 7 with scale 4 gives three digits before the decimal point and four after, so the
	 * largest storable value is 999.9999. Every rate field below shares these limits.
	 */
	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaCofinsRetido = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaCsllRetido = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaInssRetido = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIrpfRetido = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaPisRetido = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIss = BigDecimal.ZERO;

	@Column(precision = 7, scale = 4)
	private BigDecimal aliquotaIssRetido = BigDecimal.ZERO;

	/**
	 * Same 999.9999 ceiling as the rates. It is stored apart from mensagemTributos, and nothing
	 * here builds that text from this number.
	 */
	@Column(precision = 7, scale = 4)
	private BigDecimal percentualAproxTributo = BigDecimal.ZERO;

	/**
	 * No length is given, so the JPA default of 255 characters applies to the column.
	 */
	@Column
	private String mensagemTributos;

	/**
	 * Defaults to false both in Java and in the column definition, so a row inserted without this
	 * column reads as false.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean arredondarCima = false;

	/**
	 * Stored independently of aliquotaIssRetido: nothing in this class keeps the flag and the
	 * withheld rate consistent with each other.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean issRetido = false;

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

	public Date getVigencia() {
		return vigencia;
	}

	public void setVigencia(Date vigencia) {
		this.vigencia = vigencia;
	}

	public RegimeTributario getRegimeTributario() {
		return regimeTributario;
	}

	public void setRegimeTributario(RegimeTributario regimeTributario) {
		this.regimeTributario = regimeTributario;
	}

	public BigDecimal getAliquotaCofinsRetido() {
		return aliquotaCofinsRetido;
	}

	public void setAliquotaCofinsRetido(BigDecimal aliquotaCofinsRetido) {
		this.aliquotaCofinsRetido = aliquotaCofinsRetido;
	}

	public BigDecimal getAliquotaCsllRetido() {
		return aliquotaCsllRetido;
	}

	public void setAliquotaCsllRetido(BigDecimal aliquotaCsllRetido) {
		this.aliquotaCsllRetido = aliquotaCsllRetido;
	}

	public BigDecimal getAliquotaInssRetido() {
		return aliquotaInssRetido;
	}

	public void setAliquotaInssRetido(BigDecimal aliquotaInssRetido) {
		this.aliquotaInssRetido = aliquotaInssRetido;
	}

	public BigDecimal getAliquotaIrpfRetido() {
		return aliquotaIrpfRetido;
	}

	public void setAliquotaIrpfRetido(BigDecimal aliquotaIrpfRetido) {
		this.aliquotaIrpfRetido = aliquotaIrpfRetido;
	}

	public BigDecimal getAliquotaPisRetido() {
		return aliquotaPisRetido;
	}

	public void setAliquotaPisRetido(BigDecimal aliquotaPisRetido) {
		this.aliquotaPisRetido = aliquotaPisRetido;
	}

	public BigDecimal getAliquotaIss() {
		return aliquotaIss;
	}

	public void setAliquotaIss(BigDecimal aliquotaIss) {
		this.aliquotaIss = aliquotaIss;
	}

	public BigDecimal getAliquotaIssRetido() {
		return aliquotaIssRetido;
	}

	public void setAliquotaIssRetido(BigDecimal aliquotaIssRetido) {
		this.aliquotaIssRetido = aliquotaIssRetido;
	}

	public BigDecimal getPercentualAproxTributo() {
		return percentualAproxTributo;
	}

	public void setPercentualAproxTributo(BigDecimal percentualAproxTributo) {
		this.percentualAproxTributo = percentualAproxTributo;
	}

	public String getMensagemTributos() {
		return mensagemTributos;
	}

	public void setMensagemTributos(String mensagemTributos) {
		this.mensagemTributos = mensagemTributos;
	}

	public boolean isArredondarCima() {
		return arredondarCima;
	}

	public void setArredondarCima(boolean arredondarCima) {
		this.arredondarCima = arredondarCima;
	}

	public boolean isIssRetido() {
		return issRetido;
	}

	public void setIssRetido(boolean issRetido) {
		this.issRetido = issRetido;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash: an unsaved record gives 31, and id 12 gives 31 + 12 = 43.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check, so subclass instances never compare equal to this class.
		if (getClass() != obj.getClass())
			return false;
		ParametrosImpostosNFSe other = (ParametrosImpostosNFSe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
