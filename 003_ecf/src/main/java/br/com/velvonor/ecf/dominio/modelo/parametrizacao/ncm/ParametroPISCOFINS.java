/*
 * Persistent entity holding the PIS/COFINS settings dated from a given vigência for one
 * ParametroNCM. These cover CST codes and rates for the commerce, industry and inbound cases,
 * links to TabelaCstSped rows with their free-text tributação notes, an observation and a required
 * audit Log. Instances are plain field holders with getters and setters, and
 * ParametroPISCOFINSRepository is typed on this class. Identity is the database-generated id
 * alone, which both equals and hashCode follow.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.importacao.TabelaCstSped;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.CacheType;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;

/**
 * The unique index over datavigencia and parametroncm_id allows one row per ParametroNCM per
 * timestamp, so the database rejects a second row with the same pair but accepts the same NCM on
 * another date. Caching is switched off with alwaysRefresh, so EclipseLink reads each instance
 * from the database instead of serving a shared cached copy.
 */
@Entity
@Indexes(
	@Index(
		name = "idx_parametro_piscofins", 
		columnNames = {"datavigencia", "parametroncm_id" }, 
		unique = true)
)
@Cache(type = CacheType.NONE, expiry = 0, alwaysRefresh = true)
public class ParametroPISCOFINS implements Serializable {

	private static final long serialVersionUID = 1L;

	// Assigned by the database identity column on insert, so it stays null on a new instance until
	// then, which matters for equals and hashCode.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Stored as TIMESTAMP, so the time of day is kept: two values on the same day but at different
	// times count as different keys for the unique index. The NotNull check runs through Bean
	// Validation and reports the given message on failure.
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	@NotNull(message = "Informa a vigencia inicial do PIS/COFINS")
	private Date dataVigencia;

	@Column
	private String cstPisCofinsComercioRevenda;

	@Column
	private String cstPisCofinsIndustria;

	@Column
	private String cstPisCofinsEntradaProduto;
	
	@Column
	private String cstPisCofinsEntradaProdutoIndustria;
	
	// Precision 14 with scale 4 allows ten integer digits and four decimals, so a rate such as 7.6
	// is stored as 7.6000 in the column.
	@Column(precision=14, scale=4)
	private BigDecimal aliquotaPisMonofasico;
	
	@Column(precision=14, scale=4)
	private BigDecimal aliquotaCofinsMonofasico;
	
	// This inbound TabelaCstSped link has an industry counterpart just below. Each is a
	// many-to-one with default optional settings, so either can be left empty.
	@ManyToOne
	private TabelaCstSped tabelaCstSpedEntrada;
	
	@ManyToOne
	private TabelaCstSped tabelaCstSpedEntradaIndustria;
	
	// Inbound rates come in PIS and COFINS pairs, each pair with an industry variant, all at the
	// same 14/4 precision as the single-phase rates.
	@Column(precision=14, scale=4)
	private BigDecimal aliquotaPisEntradaDiferenciada;
	
	@Column(precision=14, scale=4)
	private BigDecimal aliquotaCofinsEntradaDiferenciada;
	
	@Column(precision=14, scale=4)
	private BigDecimal aliquotaPisEntradaDiferenciadaIndustria;
	
	@Column(precision=14, scale=4)
	private BigDecimal aliquotaCofinsEntradaDiferenciadaIndustria;
	
	// Lob columns hold free text without the default 255-character length that JPA gives plain
	// String columns.
	@Column
	@Lob
	private String tributacaoTabCstEntrada;
	
	@Column
	@Lob
	private String tributacaoTabCstEntradaIndustria;
	
	@Column
	@Lob
	private String observacao;
	
	@ManyToOne
	private TabelaCstSped tabelaCstSpedComercio;
	
	@Column
	@Lob
	private String tributacaoTabCstComercio;

	@ManyToOne
	private TabelaCstSped tabelaCstSpedIndustria;
	
	@Column
	@Lob
	private String tributacaoTabCstIndustria;

	// The join column is declared NOT NULL, so the database refuses an insert or update that
	// leaves the Log unset.
	@ManyToOne
	@JoinColumn(nullable = false)
	private Log log;

	// This field is required only through Bean Validation, since its join column keeps the default
	// nullable setting, unlike log above.
	@ManyToOne
	@NotNull private ParametroNCM parametroNcm;
	
	@Column
	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}

	public String getCstPisCofinsComercioRevenda() {
		return cstPisCofinsComercioRevenda;
	}

	public void setCstPisCofinsComercioRevenda(String cstPisCofinsComercioRevenda) {
		this.cstPisCofinsComercioRevenda = cstPisCofinsComercioRevenda;
	}

	public String getCstPisCofinsIndustria() {
		return cstPisCofinsIndustria;
	}

	public void setCstPisCofinsIndustria(String cstPisCofinsIndustria) {
		this.cstPisCofinsIndustria = cstPisCofinsIndustria;
	}

	public String getCstPisCofinsEntradaProduto() {
		return cstPisCofinsEntradaProduto;
	}

	public void setCstPisCofinsEntradaProduto(String cstPisCofinsEntradaProduto) {
		this.cstPisCofinsEntradaProduto = cstPisCofinsEntradaProduto;
	}

	public BigDecimal getAliquotaPisMonofasico() {
		return aliquotaPisMonofasico;
	}

	public void setAliquotaPisMonofasico(BigDecimal aliquotaPisMonofasico) {
		this.aliquotaPisMonofasico = aliquotaPisMonofasico;
	}

	public BigDecimal getAliquotaCofinsMonofasico() {
		return aliquotaCofinsMonofasico;
	}

	public void setAliquotaCofinsMonofasico(BigDecimal aliquotaCofinsMonofasico) {
		this.aliquotaCofinsMonofasico = aliquotaCofinsMonofasico;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public TabelaCstSped getTabelaCstSpedComercio() {
		return tabelaCstSpedComercio;
	}

	public void setTabelaCstSpedComercio(TabelaCstSped tabelaCstSpedComercio) {
		this.tabelaCstSpedComercio = tabelaCstSpedComercio;
	}

	public TabelaCstSped getTabelaCstSpedIndustria() {
		return tabelaCstSpedIndustria;
	}

	public void setTabelaCstSpedIndustria(TabelaCstSped tabelaCstSpedIndustria) {
		this.tabelaCstSpedIndustria = tabelaCstSpedIndustria;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public ParametroNCM getParametroNcm() {
		return parametroNcm;
	}

	public void setParametroNcm(ParametroNCM parametroNcm) {
		this.parametroNcm = parametroNcm;
	}

	public String getTributacaoTabCstComercio() {
		return tributacaoTabCstComercio;
	}

	public void setTributacaoTabCstComercio(String tributacaoTabCstComercio) {
		this.tributacaoTabCstComercio = tributacaoTabCstComercio;
	}

	public String getTributacaoTabCstIndustria() {
		return tributacaoTabCstIndustria;
	}

	public void setTributacaoTabCstIndustria(String tributacaoTabCstIndustria) {
		this.tributacaoTabCstIndustria = tributacaoTabCstIndustria;
	}

	public TabelaCstSped getTabelaCstSpedEntrada() {
		return tabelaCstSpedEntrada;
	}

	public void setTabelaCstSpedEntrada(TabelaCstSped tabelaCstSpedEntrada) {
		this.tabelaCstSpedEntrada = tabelaCstSpedEntrada;
	}

	public BigDecimal getAliquotaPisEntradaDiferenciada() {
		return aliquotaPisEntradaDiferenciada;
	}

	public void setAliquotaPisEntradaDiferenciada(BigDecimal aliquotaPisEntradaDiferenciada) {
		this.aliquotaPisEntradaDiferenciada = aliquotaPisEntradaDiferenciada;
	}

	public BigDecimal getAliquotaCofinsEntradaDiferenciada() {
		return aliquotaCofinsEntradaDiferenciada;
	}

	public void setAliquotaCofinsEntradaDiferenciada(BigDecimal aliquotaCofinsEntradaDiferenciada) {
		this.aliquotaCofinsEntradaDiferenciada = aliquotaCofinsEntradaDiferenciada;
	}

	public String getTributacaoTabCstEntrada() {
		return tributacaoTabCstEntrada;
	}

	public void setTributacaoTabCstEntrada(String tributacaoTabCstEntrada) {
		this.tributacaoTabCstEntrada = tributacaoTabCstEntrada;
	}

	public String getCstPisCofinsEntradaProdutoIndustria() {
		return cstPisCofinsEntradaProdutoIndustria;
	}

	public void setCstPisCofinsEntradaProdutoIndustria(String cstPisCofinsEntradaProdutoIndustria) {
		this.cstPisCofinsEntradaProdutoIndustria = cstPisCofinsEntradaProdutoIndustria;
	}

	public TabelaCstSped getTabelaCstSpedEntradaIndustria() {
		return tabelaCstSpedEntradaIndustria;
	}

	public void setTabelaCstSpedEntradaIndustria(TabelaCstSped tabelaCstSpedEntradaIndustria) {
		this.tabelaCstSpedEntradaIndustria = tabelaCstSpedEntradaIndustria;
	}

	public BigDecimal getAliquotaPisEntradaDiferenciadaIndustria() {
		return aliquotaPisEntradaDiferenciadaIndustria;
	}

	public void setAliquotaPisEntradaDiferenciadaIndustria(BigDecimal aliquotaPisEntradaDiferenciadaIndustria) {
		this.aliquotaPisEntradaDiferenciadaIndustria = aliquotaPisEntradaDiferenciadaIndustria;
	}

	public BigDecimal getAliquotaCofinsEntradaDiferenciadaIndustria() {
		return aliquotaCofinsEntradaDiferenciadaIndustria;
	}

	public void setAliquotaCofinsEntradaDiferenciadaIndustria(BigDecimal aliquotaCofinsEntradaDiferenciadaIndustria) {
		this.aliquotaCofinsEntradaDiferenciadaIndustria = aliquotaCofinsEntradaDiferenciadaIndustria;
	}

	public String getTributacaoTabCstEntradaIndustria() {
		return tributacaoTabCstEntradaIndustria;
	}

	public void setTributacaoTabCstEntradaIndustria(String tributacaoTabCstEntradaIndustria) {
		this.tributacaoTabCstEntradaIndustria = tributacaoTabCstEntradaIndustria;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	// Hashes the id alone, so an unsaved instance with a null id yields 31 * 1 + 0 = 31. The value
	// changes once the database assigns an id, so a hash set that held the instance before the
	// save will not find it afterwards.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Equality follows id only and ignores every other field. Two instances with the same id are
	// equal whatever their rates, and two unsaved instances with null ids are also equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals an instance of this
		// class, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		ParametroPISCOFINS other = (ParametroPISCOFINS) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
