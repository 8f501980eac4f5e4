/*
 * The pizza part of a sold product. It is embedded in the owning entity rather than stored as its
 * own row. Crust, size and kind point to catalogue rows, while the chosen flavours are
 * SaborPizzaProduto rows it owns. Flavours change through adicionarSaborPizza and
 * removerSaborPizza, which work on the list held in the sabores field.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PizzaCustomizer;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.eclipse.persistence.annotations.Customizer;

@Embeddable
@Customizer(PizzaCustomizer.class)
public class Pizza implements Serializable {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private BordaPizza borda;

	private boolean montagemPersonalizada;

	/**
	 * Cascade ALL saves new flavour links together with the owner, and orphanRemoval deletes the
	 * row of a link taken out of this list.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	private List<SaborPizzaProduto> sabores = Lists.newArrayList();

	@ManyToOne
	private TamanhoPizza tamanho;

	@ManyToOne
	private TipoPizza tipo;

	public BordaPizza getBorda() {
		return borda;
	}

	public void setBorda(BordaPizza borda) {
		this.borda = borda;
	}

	public boolean isMontagemPersonalizada() {
		return montagemPersonalizada;
	}

	public void setMontagemPersonalizada(boolean montagemPersonalizada) {
		this.montagemPersonalizada = montagemPersonalizada;
	}

	public List<SaborPizzaProduto> getSabores() {
		return sabores;
	}

	public void setSabores(List<SaborPizzaProduto> sabores) {
		this.sabores = sabores;
	}

	public TamanhoPizza getTamanho() {
		return tamanho;
	}

	public void setTamanho(TamanhoPizza tamanho) {
		this.tamanho = tamanho;
	}

	public TipoPizza getTipo() {
		return tipo;
	}

	public void setTipo(TipoPizza tipo) {
		this.tipo = tipo;
	}

	public void adicionarSaborPizza(SaborPizzaProduto sabor) {
		sabores.add(sabor);
	}

	public void removerSaborPizza(SaborPizzaProduto sabor) {
		// SaborPizzaProduto does not override equals, so this removes only that exact instance.
		// Another object loaded for the same row is left in the list.
		sabores.remove(sabor);
	}
}
