/*
 * JPA entity for one cell of a product grid: a column attribute value under an
 * ItemGradeProdutoLinha, with its stock quantity, reserved quantity, code, product and position.
 * The reserved quantity is kept on the entity and, when null, is recomputed through
 * ItemGradeProdutoColunaService. The available quantity is the stock minus that reserved figure.
 * Two transient fields live only in memory and are never written to the table. getNomeCompleto
 * builds a display name from the product, row and column descriptions.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.aplicacao.services.ItemGradeProdutoColunaService;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Cache;

@Entity
@Cache(alwaysRefresh = true)
public class ItemGradeProdutoColuna implements Serializable
{

    private static final long serialVersionUID = 684337858267725613L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side of ItemGradeProdutoLinha.colunas, so this field, not that list, sets the foreign
     * key.
     */
    @ManyToOne
    private ItemGradeProdutoLinha itemGradeLinha;

    @ManyToOne
    private ValorAtributoGrade atributoColuna;

    /**
     * Holds at most 6 digits before the point and 4 after. It has no default, so a new cell's
     * quantity stays null until set, and getQuantidadeDisponivel and both stock filters then
     * throw.
     */
    @Column(precision = 10, scale = 4)
    private BigDecimal quantidade;
    
    /**
     * Starts at zero for a new cell. A null value, whether loaded from a null column or passed to
     * the setter, makes getQuantidadeReservada recompute it.
     */
    @Column(precision = 10, scale = 4)
    private BigDecimal quantidadeReservada = BigDecimal.ZERO;

    @Column
    private String codigo;

    @ManyToOne
    private Produto produto;

    /**
     * Required column; the owning row's colunas list is ordered by this value.
     */
    @Column(nullable = false)
    private Integer posicao;

    @Column(columnDefinition = "boolean default true")
    private boolean ativo = true;

    /**
     * Transient, like the flag below: it is held only in memory, never persisted, and absent on
     * any freshly loaded instance.
     */
    @Transient
    private ItemGradeProdutoColunaRegistro itemGradeColunaRegistro = null;

    @Transient
    private boolean inverterLinhaColunaEtiqueta = false;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public ItemGradeProdutoLinha getItemGradeLinha()
    {
        return itemGradeLinha;
    }

    public void setItemGradeLinha(ItemGradeProdutoLinha itemGradeLinha)
    {
        this.itemGradeLinha = itemGradeLinha;
    }

    public ValorAtributoGrade getAtributoColuna()
    {
        return atributoColuna;
    }

    public void setAtributoColuna(ValorAtributoGrade atributoColuna)
    {
        this.atributoColuna = atributoColuna;
    }

    public BigDecimal getQuantidade()
    {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade)
    {
        this.quantidade = quantidade;
    }

    public void setQuantidadeReservada(BigDecimal quantidadeReservada)
    {
        this.quantidadeReservada = quantidadeReservada;
    }

    public String getCodigo()
    {
        return codigo;
    }

    public void setCodigo(String codigo)
    {
        this.codigo = codigo;
    }

    public Produto getProduto()
    {
        return produto;
    }

    public void setProduto(Produto produto)
    {
        this.produto = produto;
    }

    public Integer getPosicao()
    {
        return posicao;
    }

    public void setPosicao(Integer posicao)
    {
        this.posicao = posicao;
    }

    public boolean isAtivo()
    {
        return ativo;
    }

    public void setAtivo(boolean ativo)
    {
        this.ativo = ativo;
    }

    public ItemGradeProdutoColunaRegistro getItemGradeColunaRegistro()
    {
        return itemGradeColunaRegistro;
    }

    public void setItemGradeColunaRegistro(ItemGradeProdutoColunaRegistro itemGradeColunaRegistro)
    {
        this.itemGradeColunaRegistro = itemGradeColunaRegistro;
    }

    /**
     * Fills a null value by asking the service once. A non-null value, including the initial zero,
     * is returned as is and is never refreshed here.
     */
    public BigDecimal getQuantidadeReservada()
    {
        if(quantidadeReservada == null){
            atualizarQuantidadeReservada();
        }
        return quantidadeReservada;
    }
    
    /**
     * Builds a new service on each call and overwrites the stored value with its result. Call this
     * to refresh after reservations change, since the getter keeps any non-null value.
     */
    public void atualizarQuantidadeReservada()
    {
        this.quantidadeReservada = new ItemGradeProdutoColunaService().getQuantidadeEstoqueReservado(this);
    }
    
    /**
     * Stock minus reserved: 10 in stock with 3 reserved gives 7. The result can be negative when
     * reservations exceed stock, and a null quantidade throws NullPointerException.
     */
    public BigDecimal getQuantidadeDisponivel()
    {
        return quantidade.subtract(getQuantidadeReservada());
    }

    public boolean isInverterLinhaColunaEtiqueta()
    {
        return inverterLinhaColunaEtiqueta;
    }

    public void setInverterLinhaColunaEtiqueta(boolean inverterLinhaColunaEtiqueta)
    {
        this.inverterLinhaColunaEtiqueta = inverterLinhaColunaEtiqueta;
    }

    /**
     * Appends the product description, then " / " and the row attribute, then " - " and the column
     * attribute, each only when present, giving for example "Camisa / Azul - M". A product is
     * required, and so is a row attribute whenever a row is set.
     */
    public String getNomeCompleto()
    {
        StringBuilder nome = new StringBuilder();
        nome.append(getProduto().getDescricao());
        if (getItemGradeLinha() != null)
        {
            nome.append(" / ").append(getItemGradeLinha().getAtributoLinha().getDescricao());
        }
        if (getAtributoColuna() != null)
        {
            nome.append(" - ").append(getAtributoColuna().getDescricao());
        }
        return nome.toString();
    }
}
