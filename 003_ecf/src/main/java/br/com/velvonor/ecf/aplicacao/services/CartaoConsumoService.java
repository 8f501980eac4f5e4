/*
 * Keeps one current consumption card, which salvar(), excluir, desativar, reativar and isDirty act
 * on. Counting, usage and internal-number queries go to the repository. Deactivating and
 * reactivating only flip the ativo flag and save, so the card stays stored.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumoRepository;

import java.util.List;

public class CartaoConsumoService extends VelvonorService<CartaoConsumo> {
    
    /**
     * The card used by the no-argument operations. It is protected, so subclasses can reach it
     * directly.
     */
    protected CartaoConsumo cartaoConsumo;

    public void salvar() {
        getRepository().saveOrUpdate(cartaoConsumo);
    }

    /**
     * Saves the given card; the held card is not replaced.
     */
    public void salvar(CartaoConsumo cartaoConsumo) {
        getRepository().saveOrUpdate(cartaoConsumo);
    }

    public void excluir() {
        getRepository().delete(cartaoConsumo);
    }

    /**
     * Changes the held card in place and then saves it. setCartaoConsumo must therefore have been
     * called first.
     */
    public void desativar() {
        this.cartaoConsumo.setAtivo(false);
        this.salvar();
    }

    public void reativar() {
        this.cartaoConsumo.setAtivo(true);
        this.salvar();
    }

    public CartaoConsumo find(Long id) {
        return getRepository().find(id);
    }

    public List<CartaoConsumo> findAll() {
        return getRepository().findAll();
    }

    public List<CartaoConsumo> findAllDesativados() {
        return getRepository().findAllDesativados();
    }

    public Long findUltimoNumeroInterno() {
        return getRepository().findUltimoNumeroInterno();
    }

    /**
     * The next number is the last number plus one. For example, a last number of 41 gives 42. A
     * null result, as when the repository finds no number, gives 1.
     */
    public Long proximoNumeroInterno() {
        Long numero = this.findUltimoNumeroInterno();
        return numero != null ? numero + 1 : 1;
    }

    public Boolean cartaoInUse(CartaoConsumo cartao) {
        return getRepository().findCartaoOcupado(cartao);
    }

    public Long totalCartoesEmUso() {
        return getRepository().findCartoesEmUso();
    }

    public Long totalCartoesLivres() {
        return getRepository().findTotalCartoesLivres();
    }

    public List<CartaoConsumo> findAllEmUso() {
        return getRepository().findAllEmUso();
    }

    public List<CartaoConsumo> findAllEmUso(CartaoConsumo cartaoConsumo) {
        return getRepository().findAllEmUso(cartaoConsumo);
    }

    public List<CartaoConsumo> findAllLivres() {
        return getRepository().findAllLivres();
    }

    public CartaoConsumo findNumeroInterno(Long numeroInterno) {
        return getRepository().findNumeroInterno(numeroInterno);
    }

    /**
     * This value comes straight from the repository; it does not use proximoNumeroInterno's
     * last-plus-one rule.
     */
    public Long findProximoNumero() {
        return getRepository().findProximoNumero();
    }
    
    @Override
    protected CartaoConsumoRepository getRepository() {
        return getInjector().getInstance(CartaoConsumoRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(cartaoConsumo);
    }

    public CartaoConsumo getCartaoConsumo() {
        return cartaoConsumo;
    }

    public void setCartaoConsumo(CartaoConsumo cartaoConsumo) {
        this.cartaoConsumo = cartaoConsumo;
    }

    public List<CartaoConsumo> findFiltro(String buscaNome) {
        return getRepository().findFiltro(buscaNome);
    }
    
}
