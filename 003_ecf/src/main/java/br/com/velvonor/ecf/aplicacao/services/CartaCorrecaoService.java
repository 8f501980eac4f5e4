/*
 * Keeps one current NF-e correction letter for salvar and isDirty. Lookups keyed by a NotaFiscal
 * go to the repository, which is fetched from the injector on every call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecaoRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.util.List;

public class CartaCorrecaoService extends VelvonorService<CartaCorrecao> {

    private CartaCorrecao cartaCorrecao;

    public CartaCorrecaoService() {
    }

    public CartaCorrecaoService(CartaCorrecao cartaCorrecao) {
        this.cartaCorrecao = cartaCorrecao;
    }

    @Override
    protected CartaCorrecaoRepository getRepository() {
        return getInjector().getInstance(CartaCorrecaoRepository.class);
    }

    public CartaCorrecao getCartaCorrecaoFrom(NotaFiscal nota) {
        return getRepository().getCartaCorrecaoNota(nota);
    }

    public List<CartaCorrecao> getCartasCorrecao() {
        return getRepository().findAll();
    }

    public void salvar() {
        getRepository().saveOrUpdate(cartaCorrecao);
    }

    public void setCartaCorrecao(CartaCorrecao cartaCorrecao) {
        this.cartaCorrecao = cartaCorrecao;
    }

    public CartaCorrecao getCartaCorrecao() {
        return cartaCorrecao;
    }

    /**
     * Returns the repository's sequence number as text. toString is called on it directly, so the
     * repository must return a non-null value.
     */
    public String getNumeroSequenciaEvento(NotaFiscal notaFiscal) {
        return getRepository().getSequencialCartaCorrecao(notaFiscal).toString();
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(cartaCorrecao);
    }

}
