/*
 * Persists pizza flavor ingredient entries and serves the text for an autocomplete field. The
 * no-argument constructor starts with a new empty entry; the other takes one from the caller.
 * salvar, remove and isDirty act on that held entry. findAutoComplete and
 * containItemInAutoComplete go straight to the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IngredienteSaborPizzaList;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IngredienteSaborPizzaListRepository;

import java.util.List;

public class IngredienteSaborPizzaListService extends VelvonorService<IngredienteSaborPizzaList> {

    private IngredienteSaborPizzaList ingredienteSugestao;

    /**
     * The caller's entry becomes the held one, so the no-argument methods act on it.
     */
    public IngredienteSaborPizzaListService(IngredienteSaborPizzaList ingredienteSugestao) {
        this.ingredienteSugestao = ingredienteSugestao;
    }

    public void salvar() {
        getRepository().saveOrUpdate(ingredienteSugestao);
    }

    public List<IngredienteSaborPizzaList> findAll() {
        return getRepository().findAll();
    }

    public IngredienteSaborPizzaList find(Long id) {
        return getRepository().find(id);
    }

    public void remove() {
        getRepository().delete(ingredienteSugestao);
    }

    @Override
    protected IngredienteSaborPizzaListRepository getRepository() {
        return getInjector().getInstance(IngredienteSaborPizzaListRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(ingredienteSugestao);
    }

    /**
     * Gives salvar, remove and isDirty an object to work on even if setIngredienteSugestao is
     * never called.
     */
    public IngredienteSaborPizzaListService() {
        ingredienteSugestao = new IngredienteSaborPizzaList();
    }

    public IngredienteSaborPizzaList getIngredienteSugestao() {
        return ingredienteSugestao;
    }

    public void setIngredienteSugestao(IngredienteSaborPizzaList ingredienteSugestao) {
        this.ingredienteSugestao = ingredienteSugestao;
    }

    public String[] findAutoComplete() {
        return getRepository().findAutoComplete();
    }

    /**
     * The match rule for the description, such as case or partial matching, is decided by the
     * repository query.
     */
    public boolean containItemInAutoComplete(String descricao) {
        return getRepository().containItemInAutoComplete(descricao);
    }

}
