package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.GradeCustomizer;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

/**
 * Crosses atributoColuna with atributoLinha. Unlike AtributoGrade it keeps Object identity
 * equality, so instances from separate loads of one row are not equal.
 */
@Entity
@Customizer(GradeCustomizer.class)
public class Grade implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativa = true;

	@ManyToOne
	private AtributoGrade atributoColuna;

	@ManyToOne
	private AtributoGrade atributoLinha;

	@ManyToOne
	private Departamento departamento;

	/**
	 * Set from EmpresaHelper.getEmpresaLogada() whenever an instance is built, unless setEmpresa
	 * replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String titulo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtiva() {
		return ativa;
	}

	public void setAtiva(boolean ativa) {
		this.ativa = ativa;
	}

	public AtributoGrade getAtributoColuna() {
		return atributoColuna;
	}

	public void setAtributoColuna(AtributoGrade atributoColuna) {
		this.atributoColuna = atributoColuna;
	}

	public AtributoGrade getAtributoLinha() {
		return atributoLinha;
	}

	public void setAtributoLinha(AtributoGrade atributoLinha) {
		this.atributoLinha = atributoLinha;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
}
