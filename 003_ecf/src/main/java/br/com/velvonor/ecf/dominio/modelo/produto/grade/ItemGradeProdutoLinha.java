/*
 * JPA entity for one row of a product grid: a row attribute value under a GradeProduto, holding
 * its column cells in posicao order. Cells are loaded eagerly, cascade every operation and are
 * orphan-removed, so saving a row saves its cells and dropping one from colunas deletes it.
 * getColunasComEstoque is the per-cell filter matching GradeProduto.getLinhasComEstoque.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class ItemGradeProdutoLinha implements Serializable
{

    private static final long serialVersionUID = 3028977283226026567L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side of GradeProduto.linhas. Only REFRESH cascades to the grid, so saving or deleting
     * a row leaves its grid untouched.
     */
    @ManyToOne(cascade =
    { CascadeType.REFRESH })
    private GradeProduto gradeProduto;

    @ManyToOne
    private ValorAtributoGrade atributoLinha;

    @OneToMany(mappedBy = "itemGradeLinha", cascade =
    { CascadeType.ALL }, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy(value = "posicao")
    private List<ItemGradeProdutoColuna> colunas;

    /**
     * Required column; GradeProduto.linhas is ordered by this value.
     */
    @Column(nullable = false)
    private Integer posicao;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public GradeProduto getGradeProduto()
    {
        return gradeProduto;
    }

    public void setGradeProduto(GradeProduto gradeProduto)
    {
        this.gradeProduto = gradeProduto;
    }

    public ValorAtributoGrade getAtributoLinha()
    {
        return atributoLinha;
    }

    public void setAtributoLinha(ValorAtributoGrade atributoLinha)
    {
        this.atributoLinha = atributoLinha;
    }

    public List<ItemGradeProdutoColuna> getColunas()
    {
        return colunas;
    }

    public void setColunas(List<ItemGradeProdutoColuna> colunas)
    {
        this.colunas = colunas;
    }

    public Integer getPosicao()
    {
        return posicao;
    }

    public void setPosicao(Integer posicao)
    {
        this.posicao = posicao;
    }

    /**
     * Creates the list lazily. It does not set the cell's itemGradeLinha, which owns the relation,
     * so callers must set that as well before saving.
     */
    public void adicionarItemGradeColuna(ItemGradeProdutoColuna itemGradeColuna)
    {
        if (colunas == null)
        {
            colunas = Lists.newArrayList();
        }
        colunas.add(itemGradeColuna);
    }

    /**
     * Keeps only cells whose quantity is above zero, so zero and negative cells drop out;
     * quantities 3, 0 and -1 keep only the 3. A null colunas or a null quantity throws
     * NullPointerException.
     */
    public List<ItemGradeProdutoColuna> getColunasComEstoque()
    {
        List<ItemGradeProdutoColuna> list = colunas.stream().filter(coluna ->
        {
            if (coluna.getQuantidade().compareTo(BigDecimal.ZERO) > 0)
            {
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        return list;
    }
}
