/*
 * Guice binds this to IngredienteSaborPizzaListRepositoryImpl. Beyond BasicRepository it checks
 * whether a description is among the autocomplete items and returns all of them as a String array.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.IngredienteSaborPizzaListRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(IngredienteSaborPizzaListRepositoryImpl.class)
public interface IngredienteSaborPizzaListRepository extends BasicRepository<IngredienteSaborPizzaList> {

	public boolean containItemInAutoComplete(String descricao);

	public String[] findAutoComplete();
}
