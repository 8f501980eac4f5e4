/*
 * Currency record per company: a code, a required description, an active flag and a flag for
 * sharing across all companies, with its mapping adjusted by MoedaCustomizer through EclipseLink's
 * @Customizer.
 */
package br.com.velvonor.ecf.dominio.modelo.moeda;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.MoedaCustomizer;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.validator.constraints.NotEmpty;
import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(MoedaCustomizer.class)
public class Moeda implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New currencies start active; switching the flag off leaves the row in place.
	 */
	private boolean ativo = true;

	private String codigo;

	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Kept beside empresa rather than replacing it, so the row still records its owning company
	 * when the flag is on.
	 */
	private boolean todasEmpresas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Named with get rather than is; JavaBeans still reads the boolean property ativo through it,
	 * unlike Natureza, which uses isAtivo.
	 */
	public boolean getAtivo() {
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

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}
}
