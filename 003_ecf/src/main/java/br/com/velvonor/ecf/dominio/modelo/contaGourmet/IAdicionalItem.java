package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;

import java.math.BigDecimal;

/**
 * An add-on applied to an order item, with its value, quantity and kind.
 */
public interface IAdicionalItem {

    /**
     * @return the adicional
     */
    AdicionalProduto getAdicional();

    public BigDecimal getValor();

    public BigDecimal getQuantidade();

    /**
     * Se o adicional é um adicional que está sendo adicionado ou removido ao item do pedido
     */
    public boolean isAdicionando();

    /**
     * Whether this add-on is optional for the item.
     */
    public boolean isOpcional();
}
