/*
 * A pizza flavour in the catalogue: code, description, sweet or savoury kind, the pizza kind it
 * belongs to, price and ingredients. Its company is set at construction from
 * EmpresaHelper.getEmpresaLogada(). It owns its IngredienteSaborPizza rows: adicionarIngrediente
 * links both sides, and the cascade saves and deletes them with the flavour. getListaIngredientes
 * joins their names into one line. Unlike BordaPizza and TipoPizza, it keeps Object's
 * identity-based equals.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.SaborPizzaCustomizer;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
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
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(SaborPizzaCustomizer.class)
public class SaborPizza implements Serializable, IComponentePizza {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	private Long codigo;

	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The foreign key lives in IngredienteSaborPizza.saborPizza. An ingredient added to this list
	 * without that field set is therefore stored without its flavour.
	 */
	@OneToMany(mappedBy = "saborPizza", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<IngredienteSaborPizza> ingredientes = Lists.newArrayList();

	/**
	 * Stored as the constant's name, "SALGADO" or "DOCE", so renaming a constant breaks rows
	 * already saved.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo do sabor")
	private TipoSaborEnum tipo;

	@ManyToOne
	@NotNull(message = "Informe o tipo de pizza")
	private TipoPizza tipoPizza;

	/**
	 * Has no zero default, unlike the other pizza parts, so getValor returns null on a new flavour
	 * until setValor is called.
	 */
	private BigDecimal valor;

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

	public List<IngredienteSaborPizza> getIngredientes() {
		return ingredientes;
	}

	public void setIngredientes(List<IngredienteSaborPizza> ingredientes) {
		this.ingredientes = ingredientes;
	}

	public TipoSaborEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoSaborEnum tipo) {
		this.tipo = tipo;
	}

	public TipoPizza getTipoPizza() {
		return tipoPizza;
	}

	public void setTipoPizza(TipoPizza tipoPizza) {
		this.tipoPizza = tipoPizza;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public void adicionarIngrediente(IngredienteSaborPizza ingrediente) {
		// Setting the back reference first makes the saved row point here. An ingredient taken
		// from another flavour is not removed from that flavour's list.
		ingrediente.setSaborPizza(this);
		ingredientes.add(ingrediente);
	}

	/**
	 * The ingredients' names, separated by commas.
	 */
	public String getListaIngredientes() {
		StringBuilder lista = new StringBuilder();
		for (IngredienteSaborPizza ingrediente : ingredientes) {
			// The separator goes in only once the builder holds text. E.g. "Tomate" then "Queijo"
			// give "Tomate, Queijo", and no ingredients give "".
			lista.append(lista.length() == 0 ? "" : ", ").append(ingrediente.getDescricao());
		}
		return lista.toString();
	}
}
