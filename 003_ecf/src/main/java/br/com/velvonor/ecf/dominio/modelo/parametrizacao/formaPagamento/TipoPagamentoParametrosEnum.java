/*
 * Enumerates the two payment terms, each pairing a display label with an avista flag; the static
 * helpers build lists of constants from values() for selection and filtering.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento;

import com.google.common.collect.Lists;

import java.util.List;

public enum TipoPagamentoParametrosEnum {

    AVISTA("À Vista",true),
    APRAZO("A Prazo",false);

    private String descricaoTipo;
    private boolean avista;

    TipoPagamentoParametrosEnum(String descricaoTipo,boolean avista){
        this.descricaoTipo = descricaoTipo;
        this.avista = avista;
    }

    public String getDescricaoTipo() {
        return descricaoTipo;
    }

    public boolean isAvista() {
        return avista;
    }

    /**
     * Builds a new mutable list on each call, holding only the constants flagged avista in
     * declaration order; with the current constants that is AVISTA alone.
     */
    public static List<TipoPagamentoParametrosEnum> getTiposPagamentoAvista() {
        List<TipoPagamentoParametrosEnum> tiposPagamento = Lists.newArrayList();
        for (TipoPagamentoParametrosEnum tipo : values()) {
            if (tipo.isAvista()){
                tiposPagamento.add(tipo);
            }
        }
        return tiposPagamento;
    }

    /**
     * Returns every constant in declaration order, AVISTA then APRAZO, as a fresh list that
     * callers can modify without affecting the enum.
     */
    public static List<TipoPagamentoParametrosEnum> getTiposPagamento() {
        List<TipoPagamentoParametrosEnum> tiposPagamento = Lists.newArrayList();
        for (TipoPagamentoParametrosEnum tipo : values()) {
                tiposPagamento.add(tipo);
        }
        return tiposPagamento;
    }
}
