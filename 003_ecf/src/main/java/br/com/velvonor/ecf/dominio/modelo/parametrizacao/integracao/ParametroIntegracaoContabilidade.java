/*
 * Stores one company's settings for three accounting integrations as a single JPA row. Each
 * integration's fields come from an embedded object mapped into this same table, and two boolean
 * flags switch integrations on. The company reference is filled from
 * EmpresaHelper.getEmpresaLogada() whenever an instance is constructed, so a new record belongs to
 * the company in session unless setEmpresa replaces it.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * The mapping annotations sit on fields, so JPA uses field access and takes each column name from
 * the field name, exactly as spelled. Renaming a field changes the column it expects.
 */
@Entity
public class ParametroIntegracaoContabilidade implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * This initializer runs on every construction of the class, not only when a new record is
	 * being created.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The three embedded objects start as new instances, so a freshly built record never returns
	 * null from their getters. Their columns live in this entity's table, not in a separate one.
	 */
	@Embedded
	private IntegracaoDominio integracaoDominio = new IntegracaoDominio();

	@Embedded
	private IntegracaoSieg integracaoSieg = new IntegracaoSieg();

	@Embedded
	private IntegracaoVelvonor integracaoVelvonor = new IntegracaoVelvonor();

	/**
	 * Both flags are primitive and start false, so a new record has no integration switched on
	 * until a setter changes it.
	 */
	private boolean itegracaoDominioAtiva;

	private boolean itegracaoSiegAtiva;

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

	public IntegracaoDominio getIntegracaoDominio() {
		return integracaoDominio;
	}

	public void setIntegracaoDominio(IntegracaoDominio integracaoDominio) {
		this.integracaoDominio = integracaoDominio;
	}

	public IntegracaoSieg getIntegracaoSieg() {
		return integracaoSieg;
	}

	public void setIntegracaoSieg(IntegracaoSieg integracaoSieg) {
		this.integracaoSieg = integracaoSieg;
	}

	public IntegracaoVelvonor getIntegracaoVelvonor() {
		return integracaoVelvonor;
	}

	public void setIntegracaoVelvonor(IntegracaoVelvonor integracaoVelvonor) {
		this.integracaoVelvonor = integracaoVelvonor;
	}

	public boolean isItegracaoDominioAtiva() {
		return itegracaoDominioAtiva;
	}

	public void setItegracaoDominioAtiva(boolean itegracaoDominioAtiva) {
		this.itegracaoDominioAtiva = itegracaoDominioAtiva;
	}

	public boolean isItegracaoSiegAtiva() {
		return itegracaoSiegAtiva;
	}

	public void setItegracaoSiegAtiva(boolean itegracaoSiegAtiva) {
		this.itegracaoSiegAtiva = itegracaoSiegAtiva;
	}
}
