/*
 * JPA entity for a brand owned by a company, persisted through EclipseLink with MarcaCustomizer
 * applied to its mapping. It also carries a transient JSON payload that is never stored. New
 * instances start active, tied to the logged-in company and holding a fresh embedded Log.
 */
package br.com.velvonor.ecf.dominio.modelo.marca;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.MarcaCustomizer;

import com.google.gson.JsonObject;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(MarcaCustomizer.class)
public class Marca implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New brands start active, and a caller must set false explicitly to deactivate one.
	 */
	private boolean ativo = true;

	private Long codigo;

	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@Transient
	private JsonObject integracaoProVendas;

	@Embedded
	private Log log = new Log();

	private boolean todasEmpresas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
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

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	/**
	 * Concatenation turns nulls into text: codigo 12 with descricao Tinta gives "12 - Tinta", and
	 * an unset codigo gives "null - Tinta".
	 */
	public String getNomeExibicao() {
		return codigo + " - " + descricao;
	}
}
