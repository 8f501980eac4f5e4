/*
 * Persistent product department: a coded, described record tied to a company, with its own list of
 * add-on settings, a sort order for them and an optional tare. Apart from its own columns, it
 * cascades only the add-on list, and entries dropped from that list are deleted. Equality rests on
 * the database id, so separately loaded copies match and unsaved instances match only themselves.
 */
package br.com.velvonor.ecf.dominio.modelo.departamento;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.DepartamentoCustomizer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(DepartamentoCustomizer.class)
public class Departamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The child's departamento field owns this link, so adding to this list alone stores no
	 * foreign key. With orphanRemoval, an entry removed from the list is deleted on flush.
	 */
	@JsonProperty
	@OneToMany(mappedBy = "departamento", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<AdicionalProdutoControle> adicionais = Lists.newArrayList();

	private boolean ativo = true;

	@JsonProperty
	@NotNull(message = "Informe o código")
	private Long codigo;

	@JsonProperty
	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	/**
	 * EmpresaHelper fills this each time an instance is constructed, and for a row loaded from the
	 * database the stored company then replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@Transient
	private JsonObject integracaoProVendas;

	@Embedded
	private Log log = new Log();

	/**
	 * Stored as the constant's name, so renaming an OrdenacaoColunasEnum constant leaves existing
	 * rows holding a name that no longer maps.
	 */
	@Enumerated(EnumType.STRING)
	private OrdenacaoColunasEnum ordenarAdicionais = OrdenacaoColunasEnum.CODIGO_CRESCENTE;

	@ManyToOne
	private Tara tara;

	private boolean temAdicional;

	private boolean todasEmpresas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<AdicionalProdutoControle> getAdicionais() {
		return adicionais;
	}

	public void setAdicionais(List<AdicionalProdutoControle> adicionais) {
		this.adicionais = adicionais;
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

	public OrdenacaoColunasEnum getOrdenarAdicionais() {
		return ordenarAdicionais;
	}

	public void setOrdenarAdicionais(OrdenacaoColunasEnum ordenarAdicionais) {
		this.ordenarAdicionais = ordenarAdicionais;
	}

	public Tara getTara() {
		return tara;
	}

	public void setTara(Tara tara) {
		this.tara = tara;
	}

	public boolean isTemAdicional() {
		return temAdicional;
	}

	public void setTemAdicional(boolean temAdicional) {
		this.temAdicional = temAdicional;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	/**
	 * Appends without setting the add-on's departamento, so the caller must set that for the link
	 * to persist.
	 */
	public void adicionarAdicionais(AdicionalProdutoControle adicional) {
		adicionais.add(adicional);
	}

	/**
	 * List.remove drops the first entry equal to the argument by that entry's own equals. Once
	 * flushed, orphanRemoval deletes that row.
	 */
	public void removerAdicionais(AdicionalProdutoControle adicional) {
		adicionais.remove(adicional);
	}
	/**
	 * Joins the code and the description with " - ": codigo 12 and descricao "Bebidas" give "12 -
	 * Bebidas", and a null part prints as "null".
	 */
	public String getNomeExibicao() {
		return codigo + " - " + descricao;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// A null id hashes to 0, so a new instance's hash changes once the database assigns its
		// id.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses getClass instead of instanceof, so an instance of a subclass never equals a
		// Departamento, even with the same id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return id != null && id.equals(((Departamento) obj).id);
	}
}
