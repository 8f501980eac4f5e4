/*
 * JPA entity holding one tax-benefit parameter record, identified in practice by the triple of
 * code, validity start date and state, which a unique database index enforces, so one code can
 * repeat only under another date or state. The caching annotation turns off the EclipsePersistence
 * shared cache and always refreshes, so each read reflects the current database row. The eleven
 * cstIcms flags, from 00 to 90, are independent yes/no columns set through plain accessors.
 * Equality and hashing use only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.beneficiofiscal;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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
 * Tabela de benefícios fiscais.
 * 
 */
@Entity
@Indexes({@Index(name="idx_parametro_beneficio_fiscal_unique", columnNames={"codigo", "datavigencia", "estado_id"}, unique = true)})
@Cache(type=CacheType.NONE, expiry=0, alwaysRefresh=true)
public class ParametroBeneficioFiscal implements Serializable {

	// Changing this value makes instances serialized with the old value fail to deserialize.
	private static final long serialVersionUID = -7933876113342273471L;

	// Filled by the database identity column on insert, so it stays null until the entity is
	// persisted, which equals and hashCode depend on.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Required at the column level and part of the unique index with dataVigencia and estado.
	@Column(nullable = false)
	private String codigo;

	// Mapped as a large object so descriptions are not limited to a normal string column length.
	@Lob
	@Column
	private String descricao;

	// Only the date part is stored, so two values on the same day with different times collide in
	// the unique index.
	@Temporal(TemporalType.DATE)
	@NotNull(message = "Informe a data de vigência")
	private Date dataVigencia;

	// Nullable, unlike dataVigencia, so a record may have a start date and no end date.
	@Temporal(TemporalType.DATE)
	@Column
	private Date dataVigenciaFinal;

	// Primitive boolean, so a new instance starts with every flag false rather than null.
	@Column
	private boolean cstIcms00;

	@Column
	private boolean cstIcms10;
	
	@Column
	private boolean cstIcms20;

	@Column
	private boolean cstIcms30;
	
	@Column
	private boolean cstIcms40;
	
	@Column
	private boolean cstIcms41;
	
	@Column
	private boolean cstIcms50;
	
	@Column
	private boolean cstIcms51;
	
	@Column
	private boolean cstIcms60;
	
	@Column
	private boolean cstIcms70;
	
	@Column
	private boolean cstIcms90;

	// Required by bean validation and the third column of the unique index.
	@ManyToOne
	@NotNull
	private Estado estado;
	
	@ManyToOne
	private Log log;

	@Column
	private String versao;


	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return this.descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDataVigencia() {
		return this.dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}

	public Date getDataVigenciaFinal() {
		return this.dataVigenciaFinal;
	}

	public void setDataVigenciaFinal(Date dataVigenciaFinal) {
		this.dataVigenciaFinal = dataVigenciaFinal;
	}

	public boolean isCstIcms00() {
		return cstIcms00;
	}

	public void setCstIcms00(boolean cstIcms00) {
		this.cstIcms00 = cstIcms00;
	}

	public boolean isCstIcms10() {
		return cstIcms10;
	}

	public void setCstIcms10(boolean cstIcms10) {
		this.cstIcms10 = cstIcms10;
	}

	public boolean isCstIcms20() {
		return cstIcms20;
	}

	public void setCstIcms20(boolean cstIcms20) {
		this.cstIcms20 = cstIcms20;
	}

	public boolean isCstIcms30() {
		return cstIcms30;
	}

	public void setCstIcms30(boolean cstIcms30) {
		this.cstIcms30 = cstIcms30;
	}

	public boolean isCstIcms40() {
		return cstIcms40;
	}

	public void setCstIcms40(boolean cstIcms40) {
		this.cstIcms40 = cstIcms40;
	}

	public boolean isCstIcms41() {
		return cstIcms41;
	}

	public void setCstIcms41(boolean cstIcms41) {
		this.cstIcms41 = cstIcms41;
	}

	public boolean isCstIcms50() {
		return cstIcms50;
	}

	public void setCstIcms50(boolean cstIcms50) {
		this.cstIcms50 = cstIcms50;
	}

	public boolean isCstIcms51() {
		return cstIcms51;
	}

	public void setCstIcms51(boolean cstIcms51) {
		this.cstIcms51 = cstIcms51;
	}

	public boolean isCstIcms60() {
		return cstIcms60;
	}

	public void setCstIcms60(boolean cstIcms60) {
		this.cstIcms60 = cstIcms60;
	}

	public boolean isCstIcms70() {
		return cstIcms70;
	}

	public void setCstIcms70(boolean cstIcms70) {
		this.cstIcms70 = cstIcms70;
	}

	public boolean isCstIcms90() {
		return cstIcms90;
	}

	public void setCstIcms90(boolean cstIcms90) {
		this.cstIcms90 = cstIcms90;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	// Joins code and description with " - ", for example "A1" and "Isento" give "A1 - Isento"; a
	// null description appears as the text "null".
	public String getCodigoDescricao() {
		return this.codigo + " - " + this.descricao;
	}

	// With a null id this returns 31 (31 * 1 + 0); after persisting it depends on the assigned id.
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
		ParametroBeneficioFiscal other = (ParametroBeneficioFiscal) obj;
		// Two unsaved instances, both with null ids, compare equal here regardless of their other
		// fields.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
