/*
 * A pizza crust option stored as a JPA entity, with a code, a description, a price and an active
 * flag. At construction its company is set from EmpresaHelper.getEmpresaLogada(). It implements
 * IComponentePizza, so code that handles pizza parts reads its description and price through that
 * interface. getDescricaoValor joins both into one display line. Equality and hash go by database
 * id only, so two loaded copies of one row match.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.BordaPizzaCustomizer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(BordaPizzaCustomizer.class)
public class BordaPizza implements Serializable, IComponentePizza {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New crusts start active; setAtivo(false) is how a crust is switched off while its row is
	 * kept.
	 */
	private boolean ativo = true;

	private Long codigo;

	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	/**
	 * Filled at construction from EmpresaHelper.getEmpresaLogada(), so a caller gets the current
	 * company without setting it; setEmpresa replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Starts at zero so a new crust has a price; setValor can still store null, which
	 * getDescricaoValor reads as zero.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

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

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getDescricaoValor() {
		// Uses the default locale's currency format; e.g. description "Catupiry" with valor 5
		// gives "Catupiry - " followed by 5 in that format, and a null valor prints zero instead.
		return descricao + " - " + NumberFormat.getCurrencyInstance().format(valor == null ? BigDecimal.ZERO : valor);
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Every unsaved crust has a null id and so hashes to 0.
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
		// An unsaved crust equals only itself, because a null id fails here even when the other id
		// is null too.
		return id != null && id.equals(((BordaPizza) obj).id);
	}
}
