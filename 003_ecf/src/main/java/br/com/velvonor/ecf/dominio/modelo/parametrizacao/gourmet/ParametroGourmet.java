/*
 * Stores one company's settings for the gourmet flow as a JPA entity: flags for saving and
 * printing, printer types, left margins, copy counts, print groups, panel password options and
 * product display modes. The unique index on empresa_id allows one row per Empresa, and the
 * companion repository fetches that row with findByEmpresa. Every column default written into
 * columnDefinition matches the field's Java initializer, so a new instance and a row inserted
 * without that column start from the same value. Apart from the getters and setters, only
 * isVisualizacaoProdutosAgrupado derives anything, and equals and hashCode look at id and empresa
 * alone.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;

/**
 * The index is unique, so the database rejects a second ParametroGourmet for the same company on
 * insert, even though empresa is mapped as ManyToOne.
 */
@Entity
@Indexes({
    @Index(name = "parametro_gourmet", columnNames = { "empresa_id" }, unique = true) })
public class ParametroGourmet implements Serializable {

    // Fixed so that instances serialized earlier still deserialize after compatible field changes;
    // changing it makes those streams unreadable.
    private static final long serialVersionUID = -1120316776558637154L;

    // Filled by the database identity column on insert, so it stays null until the entity is
    // persisted; equals and hashCode both read it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Required twice: the join column is NOT NULL, and bean validation reports the message when a
    // null company is validated before the insert.
    @ManyToOne
    @JoinColumn(nullable = false)
    @NotNull(message = "Empresa deve ser preenchido.")
    private Empresa empresa;

    // Created eagerly so getLog does not return null on a new instance; its fields are stored as
    // columns of this same row.
    @Embedded
    private Log log = new Log();

    // The columnDefinition default acts only in the database, for rows inserted without this
    // column; the initializer gives the same false to objects built in Java.
    @Column(columnDefinition = "boolean default false")
    private boolean salvamentoAutomatico = false;

    @Column(columnDefinition = "boolean default false")
    private boolean imprimirComprovanteEstorno = false;

    // No columnDefinition here, so the column has no declared default; only the Java initializer
    // sets false.
    @Column
    private boolean imprimirAutomaticamenteComprovantePedido = false;

    // Explicit column name, unlike the neighbouring flags, so renaming the Java field leaves the
    // mapping intact.
    @Column(name = "imprimir_automaticamente_conferencia_conta", columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteConferenciaConta = false;

    @Column
    private boolean gerarComprovantePedidoAoSalvar = false;

    @Column(name = "gerar_comprovante_estorno", columnDefinition = "boolean default false")
    private boolean gerarComprovanteEstorno = false;

    // Stored as the constant name, so the default 'INDIVIDUAL' must match
    // VisualizacaoProdutosGourmetEnum.INDIVIDUAL, and renaming a constant orphans rows that hold
    // the old name.
    @Column(columnDefinition = "VARCHAR default 'INDIVIDUAL'")
    @Enumerated(EnumType.STRING)
    private VisualizacaoProdutosGourmetEnum visualizacaoProdutos = VisualizacaoProdutosGourmetEnum.INDIVIDUAL;

    // Kept separate from visualizacaoProdutos; isVisualizacaoProdutosAgrupado does not read it.
    @Column(columnDefinition = "VARCHAR default 'INDIVIDUAL'")
    @Enumerated(EnumType.STRING)
    private VisualizacaoProdutosGourmetEnum visualizacaoAdicionais = VisualizacaoProdutosGourmetEnum.INDIVIDUAL;

    @Column
    private boolean imprimirComprovanteCozinhaUnitario = false;

    // Stored by constant name with 'IMPRESSAO_80MM' as default, like the two printer types that
    // follow; each of the three is set separately.
    @Column(columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressora = TipoImpressoraEnum.IMPRESSAO_80MM;

    @Column(columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraComprovantePedido = TipoImpressoraEnum.IMPRESSAO_80MM;

    @Column(name = "tipo_impressora_comprovante_estorno", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraComprovanteEstorno = TipoImpressoraEnum.IMPRESSAO_80MM;

    // Integer rather than int, so the setter accepts null and stores it; callers that unbox the
    // value must handle that, unlike the int copy counts below.
    @Column(columnDefinition = "Integer default 0")
    private Integer margemLeft = 0;

    @Column(columnDefinition = "Integer default 0")
    private Integer margemLeftComprovantePedido = 0;

    // The column name spelled here is what the database holds; it must stay as written unless the
    // column is renamed alongside it.
    @Column(name = "marge_left_comprovante_estorno", columnDefinition = "Integer default 0")
    private Integer margemLeftComprovanteEstorno = 0;

    // Optional reference: without nullable=false, null means no print group is set.
    @ManyToOne
    private GrupoImpressao grupoImpressaoConferenciaConta;

    @ManyToOne
    private GrupoImpressao grupoImpressaoComprovanteEstornoItem;

    @Column
    private boolean utilizarSenhaPainel = false;

    // Defaults to SEQUENCIAL and is stored by constant name like the other enums, so only
    // descricao can change without touching stored rows.
    @Column
    @Enumerated(EnumType.STRING)
    private TipoSenha tipoSenhaPainel = TipoSenha.SEQUENCIAL;

    // Integer with default 1 in both Java and the column; no bounds are checked, so any value, or
    // null, passes through the setter.
    @Column(columnDefinition = "Integer default 1")
    private Integer inicioSequenciaPainel = 1;

    @Column
    private boolean solicitarSenhaPainel = false;

    // @JsonProperty makes Jackson bind the private field itself under this name; it is the only
    // annotated field here and the only flag that defaults to true.
    @JsonProperty
    @Column(columnDefinition = "boolean default true")
    private boolean notificarProdutosSemGrupoImpressao = true;

    // Primitive int like the two counts below, so none of them can be null; each defaults to 1,
    // and the setters accept zero or negative values without a check.
    @Column(name = "print_number_comprovante_pedido", columnDefinition = "Integer default 1")
    private int printNumberComprovantePedido = 1;

    @Column(name = "print_number_conferencia_conta", columnDefinition = "Integer default 1")
    private int printNumberConferenciaConta = 1;

    @Column(name = "print_number_comprovante_estorno", columnDefinition = "Integer default 1")
    private int printNumberComprovanteEstorno = 1;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(final Empresa empresa) {
        this.empresa = empresa;
    }

    public boolean isSalvamentoAutomatico() {
        return salvamentoAutomatico;
    }

    public void setSalvamentoAutomatico(final boolean salvamentoAutomatico) {
        this.salvamentoAutomatico = salvamentoAutomatico;
    }

    public boolean isImprimirComprovanteEstorno() {
        return imprimirComprovanteEstorno;
    }

    public void setImprimirComprovanteEstorno(final boolean imprimirComprovanteEstorno) {
        this.imprimirComprovanteEstorno = imprimirComprovanteEstorno;
    }

    public VisualizacaoProdutosGourmetEnum getVisualizacaoProdutos() {
        return visualizacaoProdutos;
    }

    public void setVisualizacaoProdutos(final VisualizacaoProdutosGourmetEnum visualizacaoProdutos) {
        this.visualizacaoProdutos = visualizacaoProdutos;
    }

    public VisualizacaoProdutosGourmetEnum getVisualizacaoAdicionais() {
        return visualizacaoAdicionais;
    }

    public void setVisualizacaoAdicionais(final VisualizacaoProdutosGourmetEnum visualizacaoAdicionais) {
        this.visualizacaoAdicionais = visualizacaoAdicionais;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(final Log log) {
        this.log = log;
    }

    public boolean isImprimirAutomaticamenteConferenciaConta() {
        return imprimirAutomaticamenteConferenciaConta;
    }

    public void setImprimirAutomaticamenteConferenciaConta(final boolean imprimirAutomaticamenteConferenciaConta) {
        this.imprimirAutomaticamenteConferenciaConta = imprimirAutomaticamenteConferenciaConta;
    }

    public boolean isGerarComprovantePedidoAoSalvar() {
        return gerarComprovantePedidoAoSalvar;
    }

    public void setGerarComprovantePedidoAoSalvar(final boolean gerarComprovantePedidoAoSalvar) {
        this.gerarComprovantePedidoAoSalvar = gerarComprovantePedidoAoSalvar;
    }

    public boolean isImprimirAutomaticamenteComprovantePedido() {
        return imprimirAutomaticamenteComprovantePedido;
    }

    public void setImprimirAutomaticamenteComprovantePedido(final boolean imprimirAutomaticamenteComprovantePedido) {
        this.imprimirAutomaticamenteComprovantePedido = imprimirAutomaticamenteComprovantePedido;
    }

    public TipoImpressoraEnum getTipoImpressora() {
        return tipoImpressora;
    }

    public void setTipoImpressora(final TipoImpressoraEnum tipoImpressora) {
        this.tipoImpressora = tipoImpressora;
    }

    public Integer getMargemLeft() {
        return margemLeft;
    }

    public void setMargemLeft(final Integer margemLeft) {
        this.margemLeft = margemLeft;
    }

    // True only for AGRUPADO, while INDIVIDUAL gives false; visualizacaoAdicionais plays no part.
    // equals is called on the field, so this throws NullPointerException after
    // setVisualizacaoProdutos(null).
    public boolean isVisualizacaoProdutosAgrupado() {
        return visualizacaoProdutos.equals(VisualizacaoProdutosGourmetEnum.AGRUPADO);
    }

    public TipoImpressoraEnum getTipoImpressoraComprovantePedido() {
        return tipoImpressoraComprovantePedido;
    }

    public void setTipoImpressoraComprovantePedido(final TipoImpressoraEnum tipoImpressoraComprovantePedido) {
        this.tipoImpressoraComprovantePedido = tipoImpressoraComprovantePedido;
    }

    public Integer getMargemLeftComprovantePedido() {
        return margemLeftComprovantePedido;
    }

    public void setMargemLeftComprovantePedido(final Integer margemLeftComprovantePedido) {
        this.margemLeftComprovantePedido = margemLeftComprovantePedido;
    }

    public GrupoImpressao getGrupoImpressaoConferenciaConta() {
        return grupoImpressaoConferenciaConta;
    }

    public void setGrupoImpressaoConferenciaConta(final GrupoImpressao grupoImpressaoConferenciaConta) {
        this.grupoImpressaoConferenciaConta = grupoImpressaoConferenciaConta;
    }

    public GrupoImpressao getGrupoImpressaoComprovanteEstornoItem() {
        return grupoImpressaoComprovanteEstornoItem;
    }

    public void setGrupoImpressaoComprovanteEstornoItem(
	    final GrupoImpressao grupoImpressaoComprovanteEstornoItem) {
	this.grupoImpressaoComprovanteEstornoItem = grupoImpressaoComprovanteEstornoItem;
    }

    public boolean isGerarComprovanteEstorno() {
	return gerarComprovanteEstorno;
    }

    public void setGerarComprovanteEstorno(final boolean gerarComprovanteEstorno) {
	this.gerarComprovanteEstorno = gerarComprovanteEstorno;
    }

    public TipoImpressoraEnum getTipoImpressoraComprovanteEstorno() {
	return tipoImpressoraComprovanteEstorno;
    }

    public void setTipoImpressoraComprovanteEstorno(final TipoImpressoraEnum tipoImpressoraComprovanteEstorno) {
	this.tipoImpressoraComprovanteEstorno = tipoImpressoraComprovanteEstorno;
    }

    public Integer getMargemLeftComprovanteEstorno() {
	return margemLeftComprovanteEstorno;
    }

    public void setMargemLeftComprovanteEstorno(final Integer margemLeftComprovanteEstorno) {
	this.margemLeftComprovanteEstorno = margemLeftComprovanteEstorno;
    }

    public boolean isUtilizarSenhaPainel() {
	return utilizarSenhaPainel;
    }

    public void setUtilizarSenhaPainel(final boolean utilizarSenhaPainel) {
	this.utilizarSenhaPainel = utilizarSenhaPainel;
    }

    public TipoSenha getTipoSenhaPainel() {
	return tipoSenhaPainel;
    }

    public void setTipoSenhaPainel(final TipoSenha tipoSenhaPainel) {
	this.tipoSenhaPainel = tipoSenhaPainel;
    }

    public Integer getInicioSequenciaPainel() {
	return inicioSequenciaPainel;
    }

    public void setInicioSequenciaPainel(final Integer inicioSequenciaPainel) {
	this.inicioSequenciaPainel = inicioSequenciaPainel;
    }

    public boolean isSolicitarSenhaPainel() {
	return solicitarSenhaPainel;
    }

    public void setSolicitarSenhaPainel(final boolean solicitarSenhaPainelPedido) {
	this.solicitarSenhaPainel = solicitarSenhaPainelPedido;
    }

    public boolean isImprimirComprovanteCozinhaUnitario() {
	return imprimirComprovanteCozinhaUnitario;
    }

    public void setImprimirComprovanteCozinhaUnitario(final boolean imprimirComprovanteCozinhaUnitario) {
	this.imprimirComprovanteCozinhaUnitario = imprimirComprovanteCozinhaUnitario;
    }

    public boolean isNotificarProdutosSemGrupoImpressao() {
	return notificarProdutosSemGrupoImpressao;
    }

    public void setNotificarProdutosSemGrupoImpressao(final boolean notificarProdutosSemGrupoImpressao) {
        this.notificarProdutosSemGrupoImpressao = notificarProdutosSemGrupoImpressao;
    }

    public int getPrintNumberComprovantePedido() {
	return printNumberComprovantePedido;
    }
    
    public void setPrintNumberComprovantePedido(final int printNumberComprovantePedido) {
	this.printNumberComprovantePedido = printNumberComprovantePedido;
    }

    public int getPrintNumberConferenciaConta() {
	return printNumberConferenciaConta;
    }
    
    public void setPrintNumberConferenciaConta(final int printNumberConferenciaConta) {
	this.printNumberConferenciaConta = printNumberConferenciaConta;
    }

    public int getPrintNumberComprovanteEstorno() {
	return printNumberComprovanteEstorno;
    }
    
    public void setPrintNumberComprovanteEstorno(final int printNumberComprovanteEstorno) {
	this.printNumberComprovanteEstorno = printNumberComprovanteEstorno;
    }

    // Mixes empresa and id with the usual 31 multiplier, treating null as 0: with both null the
    // result is 31 * (31 * 1 + 0) + 0 = 961. id changes on persist, so the hash of a new instance
    // changes too, and a hash set that held it before the save will not find it after.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((empresa == null) ? 0 : empresa.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ParametroGourmet other = (ParametroGourmet) obj;
        if (empresa == null) {
            if (other.empresa != null) {
                return false;
            }
        } else if (!empresa.equals(other.empresa)) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    // Password modes for the panel; tipoSenhaPainel persists the constant name, and descricao
    // holds the Portuguese label returned by getDescricao.
    public static enum TipoSenha {
	SEQUENCIAL("Sequencial"), ALEATORIA("Aleatória");

	private String descricao;

	private TipoSenha(final String descricao) {
	    this.descricao = descricao;
	}

	public String getDescricao() {
	    return descricao;
	}

    }

}
