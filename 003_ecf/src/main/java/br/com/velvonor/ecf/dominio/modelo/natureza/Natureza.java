/*
 * Per-company nature record with number, code, description, type and active and all-companies
 * flags, plus embedded audit Log and a mapping tuned by NaturezaCustomizer. getCodigoDescricao
 * builds its display text, and equals and hashCode compare by database id.
 */
package br.com.velvonor.ecf.dominio.modelo.natureza;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.NaturezaCustomizer;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(NaturezaCustomizer.class)
public class Natureza implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New records start active.
	 */
	private boolean ativo = true;

	private String codigo;

	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@Embedded
	private Log log = new Log();

	/**
	 * Long number kept beside the String codigo; getCodigoDescricao uses this one, not codigo.
	 */
	private Long numero;

	@Enumerated(EnumType.STRING)
	private TipoNaturezaEnum tipoNatureza;

	private boolean todasEmpresas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public TipoNaturezaEnum getTipoNatureza() {
		return tipoNatureza;
	}

	public void setTipoNatureza(TipoNaturezaEnum tipoNatureza) {
		this.tipoNatureza = tipoNatureza;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	/**
	 * Joins numero and descricao with " - ": numero 12 and descricao Vendas give "12 - Vendas"; a
	 * null numero prints as "null - Vendas".
	 */
	public String getCodigoDescricao() {
		return numero + " - " + descricao;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Unsaved instances all hash to 0; once the id is assigned the hash changes, so an
		// instance put in a hashed collection before saving sits in the wrong bucket after saving.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class comparison, so an instance of a subclass never equals a plain Natureza with
		// the same id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two unsaved instances, both with null id, are unequal unless they are the same object;
		// two separate loads of id 5 are equal.
		return id != null && id.equals(((Natureza) obj).id);
	}
}
