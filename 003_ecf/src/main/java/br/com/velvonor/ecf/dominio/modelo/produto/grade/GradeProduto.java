/*
 * JPA entity that ties a product to a grid and owns the grid's rows, each of which owns its column
 * cells with stock quantities. Rows are loaded eagerly in posicao order and cascade every
 * operation, so saving or deleting a grid does the same to its rows and cells. EclipseLink's
 * alwaysRefresh cache makes queries reload the entity from the database instead of reusing a stale
 * cached copy. getLinhasComEstoque walks rows and then cells to keep only rows that still hold
 * stock.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.GradeProdutoCustomizer;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.Customizer;

@Entity
@Cache(alwaysRefresh = true)
@Customizer(GradeProdutoCustomizer.class)
public class GradeProduto implements Serializable
{

    private static final long serialVersionUID = -7022972931453252023L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @OneToOne
    private Produto produto;

    @ManyToOne
    private Grade grade;

    /**
     * The company the grid belongs to; the repository lists the grids of the logged company.
     */
    @ManyToOne
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();

    /**
     * With CascadeType.ALL and orphanRemoval, saving the grid saves its rows, and a row dropped
     * from this list is deleted.
     */
    @OneToMany(mappedBy = "gradeProduto", cascade =
    { CascadeType.ALL }, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy(value = "posicao")
    private List<ItemGradeProdutoLinha> linhas;

    /**
     * Defaults to true both in Java and in the column definition, so an insert that omits the
     * column also yields an active grid.
     */
    @Column(columnDefinition = "boolean default true")
    private boolean ativa = true;

    @ManyToOne
    private Produto produtoOrigem;

    @Embedded
    private Log log = new Log();

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Produto getProduto()
    {
        return produto;
    }

    public void setProduto(Produto produto)
    {
        this.produto = produto;
    }

    public Grade getGrade()
    {
        return grade;
    }

    public void setGrade(Grade grade)
    {
        this.grade = grade;
    }

    public List<ItemGradeProdutoLinha> getLinhas()
    {
        return linhas;
    }

    public void setLinhas(List<ItemGradeProdutoLinha> linhas)
    {
        this.linhas = linhas;
    }

    public Produto getProdutoOrigem()
    {
        return produtoOrigem;
    }

    public void setProdutoOrigem(Produto produtoOrigem)
    {
        this.produtoOrigem = produtoOrigem;
    }

    public boolean isAtiva()
    {
        return ativa;
    }

    public void setAtiva(boolean ativa)
    {
        this.ativa = ativa;
    }

    public Log getLog()
    {
        return log;
    }

    public void setLog(Log log)
    {
        this.log = log;
    }

    /**
     * Creates the list lazily for a new grid. It does not set the row's gradeProduto, which owns
     * the relation through mappedBy, so callers must set that too or the row is saved without its
     * grid.
     */
    public void adicionarItemLinha(ItemGradeProdutoLinha itemLinha)
    {
        if (linhas == null)
        {
            linhas = Lists.newArrayList();
        }
        linhas.add(itemLinha);
    }

    /**
     * Keeps a row when any of its cells has a quantity above zero; cells of 0 and 2 keep the row,
     * cells of 0 and 0 drop it. A null linhas, a null colunas or a null quantity reached by the
     * check throws NullPointerException.
     */
    public List<ItemGradeProdutoLinha> getLinhasComEstoque()
    {
        return linhas.stream().filter(linha -> linha.getColunas().stream().anyMatch(coluna -> coluna.getQuantidade().compareTo(BigDecimal.ZERO) > 0)).collect(Collectors.toList());
    }

}
