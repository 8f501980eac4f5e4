package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.AtributoGradeCustomizer;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.eclipse.persistence.annotations.Customizer;

/**
 * EclipseLink also runs AtributoGradeCustomizer on this mapping when it builds the descriptor.
 */
@Entity
@Customizer(AtributoGradeCustomizer.class)
public class AtributoGrade implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String nome;

	@Enumerated(EnumType.STRING)
	private TipoAtributoGradeEnum tipo;

	private boolean todasEmpresas;

	/**
	 * ValorAtributoGrade.atributo owns the relation, so a value saves linked only if it points
	 * back here, which adicionarValorAtributo ensures. With orphanRemoval, a value dropped from
	 * the list is deleted.
	 */
	@OneToMany(mappedBy = "atributo", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ValorAtributoGrade> valores = Lists.newArrayList();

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

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public TipoAtributoGradeEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoAtributoGradeEnum tipo) {
		this.tipo = tipo;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public List<ValorAtributoGrade> getValores() {
		return valores;
	}

	public void setValores(List<ValorAtributoGrade> valores) {
		this.valores = valores;
	}

	public void adicionarValorAtributo(ValorAtributoGrade valor) {
		valor.setAtributo(this);
		valores.add(valor);
	}

	/**
	 * The value keeps its atributo reference; orphanRemoval deletes it once the change is
	 * committed.
	 */
	public void removerValorAtributo(ValorAtributoGrade valor) {
		valores.remove(valor);
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Unsaved instances all hash to 0 and equal only themselves. The hash changes once an id
		// is assigned, so an unsaved instance kept in a hash set is lost there after the save.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return id != null && id.equals(((AtributoGrade) obj).id);
	}
}
