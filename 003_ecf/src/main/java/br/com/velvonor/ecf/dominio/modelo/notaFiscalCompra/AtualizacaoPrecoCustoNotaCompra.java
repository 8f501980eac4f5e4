package br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Atualização do preço de custo da nota de compra
 */
public class AtualizacaoPrecoCustoNotaCompra
{

    // item
    private ItemNotaFiscalEntrada itemNotaCompra;

    // quantidade
    private BigDecimal quantidade;

    // custo
    private BigDecimal custo;

    // margem
    private BigDecimal margem;

    // preço unitário
    private BigDecimal valorUnitario;

    // valor sugerido
    private BigDecimal valorSugerido;

    // valor de venda
    private BigDecimal valorVenda;

    // lote
    private String loteProduto;

    // validade
    private Date dataValidadeLoteProduto;

    /**
     * Recupera o item
     */
    public ItemNotaFiscalEntrada getItemNotaCompra()
    {
        // This is a plain holder with no validation. Every field starts as null, and the setters
        // accept null, so readers must check for it.
        return itemNotaCompra;
    }

    /**
     * Recupera a quantidade
     */
    public BigDecimal getQuantidade()
    {
        return quantidade;
    }

    /**
     * Recupera o custo
     */
    public BigDecimal getCusto()
    {
        return custo;
    }

    /**
     * Recupera o valor de venda
     */
    public BigDecimal getValorVenda()
    {
        return valorVenda;
    }

    /**
     * Estabelece o item da nota fiscal de compra
     * @param item
     */
    public void setItemNotaCompra(ItemNotaFiscalEntrada item)
    {
        // The item is stored by reference; later changes to it show through this object.
        this.itemNotaCompra = item;
    }

    /**
     * Estabelece a quantidade
     * @param quantidade
     */
    public void setQuantidade(BigDecimal quantidade)
    {
        this.quantidade = quantidade;
    }

    /**
     * Estabelece o Custo
     * @param custo
     */
    public void setCusto(BigDecimal custo)
    {
        // The custo, margem, valorSugerido and valorVenda values are not computed or checked
        // against each other here. Whoever fills them must keep them consistent.
        this.custo = custo;
    }

    /**
     * Estabelece o valor de venda
     * @param valorVenda
     */
    public void setValorVenda(BigDecimal valorVenda)
    {
        this.valorVenda = valorVenda;
    }

    /**
     * Recupera o valor sugerido
     */
    public BigDecimal getValorSugerido()
    {
        return valorSugerido;
    }

    /**
     * Estabelece o valor sugerido
     * @param valorSugerido
     */
    public void setValorSugerido(BigDecimal valorSugerido)
    {
        this.valorSugerido = valorSugerido;
    }

    /**
     * Recupera a margem
     */
    public BigDecimal getMargem()
    {
        return margem;
    }

    /**
     * Estabelece a margem
     * @param margem
     */
    public void setMargem(BigDecimal margem)
    {
        this.margem = margem;
    }

    /**
     * Recupera o valor unitário
     */
    public BigDecimal getValorUnitario()
    {
        return valorUnitario;
    }

    /**
     * Estabelece o valor unitário
     * @param valorUnitario
     */
    public void setValorUnitario(BigDecimal valorUnitario)
    {
        this.valorUnitario = valorUnitario;
    }

    /**
     * Recupera o lote
     */
    public String getLoteProduto()
    {
        return loteProduto;
    }

    /**
     * Estabelece o lote
     * @param loteProduto
     */
    public void setLoteProduto(String loteProduto)
    {
        this.loteProduto = loteProduto;
    }

    /**
     * Recupera a data de validade do lote
     */
    public Date getDataValidadeLoteProduto()
    {
        return dataValidadeLoteProduto;
    }

    /**
     *  Estabelece a data de validade do lote
     * @param dataValidadeLoteProduto
     */
    public void setDataValidadeLoteProduto(Date dataValidadeLoteProduto)
    {
        // The Date is kept by reference, not copied. Changing the caller's Date afterwards also
        // changes the validity date stored here.
        this.dataValidadeLoteProduto = dataValidadeLoteProduto;
    }

}
