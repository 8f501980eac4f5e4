/*
 * Persists a sales quote as a database entity. It holds customer identification and contact
 * fields, a list of line items, price, discount and freight totals, a block of tax totals, and
 * links to the order, service order and invoice tied to it. Items live in one list and are split
 * on read into products and services, each sorted by item position. The class also fulfils the
 * INFe contract, so a quote can be passed to code that expects a fiscal document: customer,
 * seller, nature, issue date, total and items are mapped onto it, while most other document
 * accessors return null, false or zero and the matching setters discard their argument. Equality
 * and hashing rest on customer, company and quote number, not on the generated id, and the
 * expired, closed and customer flags are computed on demand by a fresh OrcamentoViewModel.
 */
package br.com.velvonor.ecf.dominio.modelo.orcamento;

import static br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum.SEM_OCORRENCIA;
import static java.math.BigDecimal.ZERO;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.INFe;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FormatoDanfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEnderecoPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IObservacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IEspecieVolumeDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IVeiculoNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IChaveAcessoReferenciada;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDuplicataNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IItemNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.ILoteNfe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaProdutorRuralReferenciada;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Stored in the notafiscal schema. The unique index on numeroOrcamento with empresa_id lets
 * different companies reuse a quote number, but one company cannot use it twice. The other two
 * indexes serve lookups by number and by validity date.
 */
@Entity
@Table(schema = "notafiscal")
@Indexes(value = { @Index(name = "idx_orc_num", columnNames = "numeroOrcamento"),
        @Index(name = "idx_data_validade", columnNames = "validade"),
        @Index(name = "idx_orcamento_numero_unique", columnNames = "numeroOrcamento, empresa_id", unique = true)})
public class Orcamento implements Serializable, INFe {

    private static final long serialVersionUID = 1L;

    // The database fills this on insert under the IDENTITY strategy, so it stays null until the
    // quote is persisted; getIsVencida and getIsFechado use that null to detect unsaved quotes.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The embedded Log's columns are stored in this quote's own table, and every new quote starts
    // with a fresh Log instance.
    @Embedded
    private Log log = new Log();

    // ItemOrcamento owns the foreign key through its orcamento field, so each item must point back
    // to this quote for the link to be stored. Persist, merge and refresh cascade to the items,
    // and orphanRemoval deletes the rows of items taken out of this list.
    @OneToMany(mappedBy = "orcamento", cascade = { CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH }, orphanRemoval = true)
    private List<ItemOrcamento> produtos = Lists.newArrayList();

    // Mapped as a large object, so its text is not limited by a column length the way observacao
    // is.
    @Lob
    private String orcamento;

    // This is the value getValorTotalDocumento hands to fiscal-document code; valorTotalAPrazo
    // below is stored alongside it but no method here reads it.
    @Column(precision = 14, scale = 2)
    private BigDecimal valorTotal = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorTotalAPrazo = BigDecimal.ZERO;

    // The initializer runs for every new instance, including the ones the persistence provider
    // builds through the no-argument constructor when loading rows; for those, the loaded company
    // then replaces it. A quote built where no company is logged in gets whatever EmpresaHelper
    // returns at that point.
    @ManyToOne
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();

    // Optional link to a registered customer. When set, it takes precedence over nome in the
    // summary text and serves as the INFe destinatário; when null, isMesmoUfDestinatarioEmitente
    // returns false.
    @ManyToOne
    private ClienteFornecedor cliente;

    // Validated as non-null, kept unique per company by the index above, and one of the three
    // fields that drive equals and hashCode.
    @Column
    @NotNull(message = "Informe um número para o orçamento")
    private Long numeroOrcamento;

    // Has no mapping annotation, but as a non-transient field it is still persisted under JPA
    // defaults; the other amount fields carry the quote's values.
    @Deprecated
    private BigDecimal valor = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorProdutos = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorProdutosAPrazo = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorServico = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorFrete = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorDescontoProdutos = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorDescontoServico = BigDecimal.ZERO;

    @Column
    private boolean impostos;
    
    // Customer name typed on the quote. getStringOrcamentoVincendo uses it only when no
    // ClienteFornecedor is linked.
    @Column
    @NotEmpty(message = "Informe o nome do cliente")
    private String nome;
    
    @Column
    private String cpf;
    
    @Column
    private String telefone;
    
    @Column
    private String celular;
    
    @Column
    private String telefoneAdicional;

    @Column
    private String contato;
    
    // Defaults to the day the object is built and keeps only the date part. Both getIsVencida and
    // the summary string read it.
    @Temporal(TemporalType.DATE)
    @NotNull(message = "Informe uma data de validade")
    private Date validade = new Date();

    // Sized to 4000 characters at the column level, so longer observations do not fit the stored
    // column.
    @Column(length = 4_000)
    private String observacao;

    // Stored as the enum constant's name, so renaming a Status constant would leave existing rows
    // pointing at a name that no longer exists. New quotes start as ABERTO.
    @Enumerated(EnumType.STRING)
    @NotNull(message = "O status do orçamento está em branco")
    private Status statusOrcamento = Status.ABERTO;

    // The column default covers rows inserted without this value, and the field initializer covers
    // new objects, so both start at SEM_OCORRENCIA.
    @Column(columnDefinition = "VARCHAR default 'SEM_OCORRENCIA'")
    @Enumerated(EnumType.STRING)
    private TipoFreteNotaEnum tipoFrete = SEM_OCORRENCIA;

    @Temporal(TemporalType.DATE)
    private Date prazoEntrega;

    @Column
    private String descricaoPrazoEntrega;

    // Starts at 0 and is rejected by validation when null.
    @Column(length = 1)
    @NotNull(message = "Favor informar a forma de pagamento.")
    private Integer formaPagamento = 0;

    @Column
    private String descricaoFormaPagamento;

    @Column
    private String nomeResponsavel;

    // Also exposed to fiscal-document code as the funcionario through getFuncionario and
    // setFuncionario.
    @ManyToOne
    private Funcionario vendedor;

    // Unlike the other amounts, it has no zero default and may be null; getValorTotalServicos
    // checks for that before adding it.
    @Column(precision = 14, scale = 2)
    private BigDecimal valorServicoAdicional;

    // No cascade is declared here or on ordemServico below, so the linked order and service order
    // have to be persisted on their own.
    @OneToOne
    private Pedido pedido;

    @OneToOne
    private OrdemServico ordemServico;

    // CascadeType.ALL already includes PERSIST. Persisting, merging, refreshing or removing the
    // quote is therefore carried over to the linked invoice as well.
    @OneToOne(cascade = { CascadeType.PERSIST, CascadeType.ALL })
    private NotaFiscal notaFiscal;

    @Column
    private String historicoNegociacao;

    @ManyToOne
    private TabelaPreco tabelaPreco;

    @ManyToOne
    private Equipamento equipamento;

    // When set, this address's municipality replaces the customer's own when
    // isMesmoUfDestinatarioEmitente picks the destination state.
    @ManyToOne
    private Endereco enderecoCliente;
    
    // Set to the instant the object is built, date and time, and exposed through the INFe
    // getDataEmissao.
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataEmissao = new Date();

    // Not persisted, so it reads false on every quote loaded from the database and has to be set
    // again wherever it is needed.
    @Transient
    private boolean descontoAutorizado = false;
    
    @Column(columnDefinition = "boolean default false")
    private boolean orcamentoDetalhado = false;
    
    // Exposed to fiscal-document code as the CFOP through getCfop.
    @ManyToOne
    private CFOP natureza;
    
    // New quotes count as going to a final consumer unless set otherwise, and the column default
    // gives the same value to rows inserted without it.
    @Column(columnDefinition = "boolean default true")
    private boolean consumidorFinal = true;

    // Precision 10 with scale 2 allows at most eight digits before the decimal point, so these tax
    // amounts top out at 99999999.99. The fields declared with precision 13 go up to
    // 99999999999.99.
    @Column(precision = 10, scale = 2)
    private BigDecimal baseCalculoIcms = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorIcms = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorIpi = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorIcmsDiferido = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorIcmsOperacional = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorPis = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorCofins = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorIcmsST = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal baseCalculoIcmsST = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorDesoneracao = ZERO;    
    
    @Column(precision = 13, scale = 2)
    private BigDecimal valorFundoPobrezaUfDest = ZERO;    
    
    @Column(precision = 13, scale = 2)
    private BigDecimal valorIcmsUfDest = ZERO;    
    
    @Column(precision = 13, scale = 2)
    private BigDecimal valorIcmsUfRemet = ZERO;    
    
    @Column(precision = 13, scale = 2)
    private BigDecimal valorFundoPobrezaST = ZERO;    
    
    @Column(precision = 13, scale = 2)
    private BigDecimal valorFundoPobrezaSTRet = ZERO;    
    
    @Column(precision = 13, scale = 2)
    private BigDecimal valorIpiDevolucao = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotalTributacao = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorOutrasDespesas = ZERO;
    
    @Column(precision = 13, scale = 2)
    private BigDecimal valorFundoPobreza = ZERO;
    
    // The column definition sets 0.00 at the database level too, so rows inserted without this
    // value also start at zero.
    @Column(precision = 13, scale = 2, columnDefinition = "Numeric(13,2) default 0.00")
    private BigDecimal valorAvulsoOutrasDespesas = ZERO;
    
    @Column(precision = 10, scale = 2)
    private BigDecimal valorSeguro = ZERO;
    
    // Held for the quote only; the INFe accessor getTransportador further down returns null and
    // does not read this field.
    @ManyToOne
    private Transportador transportadora;
    
    // The persistence provider builds loaded quotes through this constructor, so every field
    // initializer above runs before stored values are applied.
    public Orcamento() {
    }

    public Transportador getTransportadora() {
		return transportadora;
	}

	public void setTransportadora(Transportador transportadora) {
		this.transportadora = transportadora;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getTelefoneAdicional() {
		return telefoneAdicional;
	}

	public void setTelefoneAdicional(String telefoneAdicional) {
		this.telefoneAdicional = telefoneAdicional;
	}

	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public List<ItemOrcamento> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ItemOrcamento> produtos) {
        this.produtos = produtos;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public Long getNumeroOrcamento() {
        return numeroOrcamento;
    }

    public void setNumeroOrcamento(Long numeroOrcamento) {
        this.numeroOrcamento = numeroOrcamento;
    }

    public Date getValidade() {
        return validade;
    }

    public void setValidade(Date validade) {
        this.validade = validade;
    }

    public ClienteFornecedor getCliente() {
        return cliente;
    }

    public void setCliente(ClienteFornecedor cliente) {
        this.cliente = cliente;
    }

    public void setOrcamento(String orcamento) {
        this.orcamento = orcamento;
    }

    public String getOrcamento() {
        return orcamento;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }

    public BigDecimal getValorTotalAPrazo() {
        return valorTotalAPrazo;
    }

    public void setValorTotalAPrazo(BigDecimal valorTotalAPrazo) {
        this.valorTotalAPrazo = valorTotalAPrazo;
    }

    public BigDecimal getValorProdutos() {
        return valorProdutos;
    }

    public void setValorProdutos(BigDecimal valorProdutos) {
        this.valorProdutos = valorProdutos;
    }

    public BigDecimal getValorProdutosAPrazo() {
        return valorProdutosAPrazo;
    }

    public void setValorProdutosAPrazo(BigDecimal valorProdutosAPrazo) {
        this.valorProdutosAPrazo = valorProdutosAPrazo;
    }

    public BigDecimal getValorServico() {
        return valorServico;
    }

    public void setValorServico(BigDecimal valorServico) {
        this.valorServico = valorServico;
    }

    @Deprecated
    public BigDecimal getValor() {
        return valor;
    }

    @Deprecated
    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Status getStatusOrcamento() {
        return statusOrcamento;
    }

    public void setStatusOrcamento(Status statusOrcamento) {
        this.statusOrcamento = statusOrcamento;
    }

    public String getDescricaoFormaPagamento() {
        return descricaoFormaPagamento;
    }

    public void setDescricaoFormaPagamento(String descricaoFormaPagamento) {
        this.descricaoFormaPagamento = descricaoFormaPagamento;
    }

    public Integer getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(Integer formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public String getNomeResponsavel() {
        return nomeResponsavel;
    }

    public void setNomeResponsavel(String nomeResponsavel) {
        this.nomeResponsavel = nomeResponsavel;
    }

    public Date getPrazoEntrega() {
        return prazoEntrega;
    }

    public void setPrazoEntrega(Date prazoEntrega) {
        this.prazoEntrega = prazoEntrega;
    }

    public Funcionario getVendedor() {
        return vendedor;
    }

    public void setVendedor(Funcionario vendedor) {
        this.vendedor = vendedor;
    }

    public String getDescricaoPrazoEntrega() {
        return descricaoPrazoEntrega;
    }

    public void setDescricaoPrazoEntrega(String descricaoPrazoEntrega) {
        this.descricaoPrazoEntrega = descricaoPrazoEntrega;
    }

    public BigDecimal getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(BigDecimal valorFrete) {
        this.valorFrete = valorFrete;
    }

    public boolean isImpostos() {
        return impostos;
    }

    public void setImpostos(boolean impostos) {
        this.impostos = impostos;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    // An unsaved quote (null id) counts as expired without calling the view model. Otherwise a new
    // OrcamentoViewModel decides, and its ParseException passes through to the caller.
    public Boolean getIsVencida() throws ParseException {
        if (id != null) {
            return new OrcamentoViewModel().isVencido(this);
        } else {
            return true;
        }
    }

    // Follows the same rule as getIsVencida: a quote with no id is reported as closed, and only
    // persisted quotes are checked by a new OrcamentoViewModel.
    public Boolean getIsFechado() {
        if (id != null) {
            return new OrcamentoViewModel().isFechado(this);
        } else {
            return true;
        }
    }

    // Has no id guard, so it asks the view model even for quotes that have not been saved.
    public Boolean getIsCliente() {
        return new OrcamentoViewModel().isCliente(this);
    }

    public BigDecimal getValorServicoAdicional() {
        return valorServicoAdicional;
    }

    public void setValorServicoAdicional(BigDecimal valorServicoAdicional) {
        this.valorServicoAdicional = valorServicoAdicional;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public OrdemServico getOrdemServico() {
        return ordemServico;
    }

    public void setOrdemServico(OrdemServico ordemServico) {
        this.ordemServico = ordemServico;
    }

    public BigDecimal getValorDescontoProdutos() {
        return valorDescontoProdutos;
    }

    public void setValorDescontoProdutos(BigDecimal valorDescontoProdutos) {
        this.valorDescontoProdutos = valorDescontoProdutos;
    }

    public BigDecimal getValorDescontoServico() {
        return valorDescontoServico;
    }

    public void setValorDescontoServico(BigDecimal valorDescontoServico) {
        this.valorDescontoServico = valorDescontoServico;
    }

    public String getHistoricoNegociacao() {
        return historicoNegociacao;
    }

    public void setHistoricoNegociacao(String historicoNegociacao) {
        this.historicoNegociacao = historicoNegociacao;
    }

    public TabelaPreco getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPreco tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public Equipamento getEquipamento() {
        return equipamento;
    }

    public void setEquipamento(Equipamento equipamento) {
        this.equipamento = equipamento;
    }

    // Builds a new list on each call with only the items whose isProduto is true. Adding to or
    // removing from the result does not change the quote, but the item objects themselves are
    // shared with it.
    public List<ItemOrcamento> getProdutosOrcamento() {
        List<ItemOrcamento> produtoItensOrcamento = Lists.newArrayList();

        for (ItemOrcamento itemOrcamento : produtos) {
            if (itemOrcamento.isProduto()) {
                produtoItensOrcamento.add(itemOrcamento);
            }
        }

        // ORDENA A LISTA DE ACORDO COM POSIÇÃO
        // SE ITEM 1 E ITEM 2 FOREM DIFERENTES DE NULOS
        produtoItensOrcamento.sort((item1, item2) -> {
            // A pair where either position is null compares as equal instead of failing with a
            // NullPointerException. With all positions set, items at positions 3, 1, 2 come out
            // ordered 1, 2, 3.
            if (item1.getPosicaoItem() != null && item2.getPosicaoItem() != null) {
                return item1.getPosicaoItem().compareTo(item2.getPosicaoItem());
            } else {
                return 0;
            }
        });
        return produtoItensOrcamento;
    }

    // Uses the same filtering and ordering as getProdutosOrcamento, but keeps items whose
    // isServico is true. An item reporting both flags would appear in both lists.
    public List<ItemOrcamento> getServicosOrcamento() {
        List<ItemOrcamento> servicosItemOrcamento = Lists.newArrayList();

        for (ItemOrcamento itemOrcamento : produtos) {
            if (itemOrcamento.isServico()) {
                servicosItemOrcamento.add(itemOrcamento);
            }
        }

        // ORDENA A LISTA DE ACORDO COM POSIÇÃO
        // SE ITEM 1 E ITEM 2 FOREM DIFERENTES DE NULOS
        servicosItemOrcamento.sort((item1, item2) -> {
            // Uses the same null-tolerant position comparison as the product list above.
            if (item1.getPosicaoItem() != null && item2.getPosicaoItem() != null) {
                return item1.getPosicaoItem().compareTo(item2.getPosicaoItem());
            } else {
                return 0;
            }
        });

        return servicosItemOrcamento;
    }

    // Prefers the linked customer's razão social, then its nome fantasia, and falls back to the
    // typed name only when no customer is linked. For quote 42 whose customer has no razão social
    // and has nome fantasia Loja A, the text reads "Orçamento nº 42. Cliente: Loja A. Vencimento:
    // " followed by the date as FormatterHelper formats it. A null number is appended as the text
    // null.
    public String getStringOrcamentoVincendo() {
        String venc = FormatterHelper.format(getValidade());

        return new StringBuilder("Orçamento nº ").append(numeroOrcamento).append(". Cliente: ")
                .append(cliente != null ? (cliente.getRazaoSocial() != null ? cliente.getRazaoSocial() : cliente.getNomeFantasia()) : nome)
                .append(". Vencimento: ").append(venc).toString();
    }

    // Combines the product and service discounts through MoneyHelper.somar. Both fields start at
    // zero, but their setters accept any value, including null.
    public BigDecimal getValorTotalDescontos() {
        return MoneyHelper.somar(valorDescontoProdutos, valorDescontoServico);
    }

    // Returns valorServico unchanged when no additional service value is set; otherwise both
    // values go through MoneyHelper.somar.
    public BigDecimal getValorTotalServicos() {
        if (valorServicoAdicional != null) {
            return MoneyHelper.somar(valorServico, valorServicoAdicional);
        } else {
            return valorServico;
        }
    }

    // Delegates to the summary text, so printing or logging a quote reads the customer and formats
    // the validity date.
    @Override
    public String toString() {
        return getStringOrcamentoVincendo();
    }

    public Endereco getEnderecoCliente() {
        return enderecoCliente;
    }

    public void setEnderecoCliente(Endereco enderecoCliente) {
        this.enderecoCliente = enderecoCliente;
    }

    public boolean isConsumidorFinal() {
        return consumidorFinal;
    }

    public void setConsumidorFinal(boolean consumidorFinal) {
        this.consumidorFinal = consumidorFinal;
    }

    // Uses the same three fields as equals, so equal quotes hash alike. With all three null, the
    // result is 31 × (31 × (31 × 1 + 0) + 0) + 0 = 29791. Because the fields are mutable, keep
    // customer, company and number unchanged while a quote sits in a hash-based set or map.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cliente == null) ? 0 : cliente.hashCode());
        result = prime * result + ((empresa == null) ? 0 : empresa.hashCode());
        result = prime * result + ((numeroOrcamento == null) ? 0 : numeroOrcamento.hashCode());
        return result;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Orcamento other = (Orcamento) obj;
        if (cliente == null) {
            if (other.cliente != null)
                return false;
        } else if (!cliente.equals(other.cliente))
            return false;
        if (empresa == null) {
            if (other.empresa != null)
                return false;
        } else if (!empresa.equals(other.empresa))
            return false;
        if (numeroOrcamento == null) {
            if (other.numeroOrcamento != null)
                return false;
        } else if (!numeroOrcamento.equals(other.numeroOrcamento))
            return false;
        return true;
    }

    // Reports valorTotal as the document total; the à prazo total plays no part.
    @Override
    public BigDecimal getValorTotalDocumento() {
        return getValorTotal();
    }

    @Override
    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    @Override
    public boolean isDescontoAutorizado() {
        return descontoAutorizado;
    }

    @Override
    public void setDescontoAutorizado(boolean descontoAutorizado) {
        this.descontoAutorizado = descontoAutorizado;
    }

    public CFOP getNatureza() {
        return natureza;
    }

    public void setNatureza(CFOP natureza) {
        this.natureza = natureza;
    }

    public TipoFreteNotaEnum getTipoFrete() {
        return tipoFrete;
    }

    public void setTipoFrete(TipoFreteNotaEnum tipoFrete) {
        this.tipoFrete = tipoFrete;
    }

    @Override
    public ClienteFornecedor getDestinatario() {
        return getCliente();
    }

    @Override
    public void setDestinatario(ClienteFornecedor destinatario) {
        setCliente(destinatario);
    }

    @Override
    public Funcionario getFuncionario() {
        return getVendedor();
    }

    @Override
    public void setFuncionario(Funcionario funcionario) {
        setVendedor(funcionario);
    }

    // Returns the fixed code "55" whatever the quote holds.
    @Override
    public String getModelo() {
        return "55";
    }

    // No change amount is tracked: this getter always gives null and the setter below drops its
    // argument.
    @Override
    public BigDecimal getValorTroco() {
        return null;
    }

    @Override
    public void setValorTroco(BigDecimal valorTroco) {

    }

    // Returns null rather than an empty list, so callers that iterate have to check for null
    // first.
    @Override
    public List<VendasOrigem> getOrigemVenda() {
        return null;
    }

    // No cash register is tracked: the getter returns null and the setter below ignores its
    // argument.
    @Override
    public Caixa getCaixaAberto() {
        return null;
    }

    @Override
    public void setCaixaAberto(Caixa caixa) {

    }

    // Returns null rather than an empty list, like getOrigemVenda.
    @Override
    public List<? extends IFormaPagamento> getFormasPagamento() {
        return null;
    }

    // Follows empresa to its ClienteFornecedor, so the company has to be set before this is
    // called.
    @Override
    public ClienteFornecedor getEmitente() {
        return getEmpresa().getCliFor();
    }

    @Override
    public void setEmitente(ClienteFornecedor emitente) {
        // metodo para interface, o emitente e sempre a empresa do orcamento
    }

    // Returns true only when the company's state and the destination state differ. It returns
    // false when no customer is linked or when the destination state's sigla is EX. The
    // destination municipality comes from enderecoCliente when that is set, otherwise from the
    // customer's own record. A company and customer in the same state give false; in different
    // states, true.
    public boolean isMesmoUfDestinatarioEmitente() {
        if (cliente == null) {
            return false;
        }

        Municipio municipioDest = enderecoCliente != null ? (enderecoCliente).getMunicipio() : (cliente).getMunicipio();

        if (municipioDest.getEstado().getSigla().equals("EX")) {
            return false;
        }

        // Compares Estado objects with equals, so the outcome depends on how that class defines
        // equality.
        return !empresa.getCliFor().getMunicipio().getEstado().equals(municipioDest.getEstado());
    }

    public BigDecimal getBaseCalculoIcms() {
        return baseCalculoIcms;
    }

    public void setBaseCalculoIcms(BigDecimal baseCalculoIcms) {
        this.baseCalculoIcms = baseCalculoIcms;
    }

    public BigDecimal getValorIcms() {
        return valorIcms;
    }

    public void setValorIcms(BigDecimal valorIcms) {
        this.valorIcms = valorIcms;
    }

    public BigDecimal getValorIpi() {
        return valorIpi;
    }

    public void setValorIpi(BigDecimal valorIpi) {
        this.valorIpi = valorIpi;
    }

    public BigDecimal getValorIcmsDiferido() {
        return valorIcmsDiferido;
    }

    public void setValorIcmsDiferido(BigDecimal valorIcmsDiferido) {
        this.valorIcmsDiferido = valorIcmsDiferido;
    }

    public BigDecimal getValorIcmsOperacional() {
        return valorIcmsOperacional;
    }

    public void setValorIcmsOperacional(BigDecimal valorIcmsOperacional) {
        this.valorIcmsOperacional = valorIcmsOperacional;
    }

    public BigDecimal getValorPis() {
        return valorPis;
    }

    public void setValorPis(BigDecimal valorPis) {
        this.valorPis = valorPis;
    }

    public BigDecimal getValorCofins() {
        return valorCofins;
    }

    public void setValorCofins(BigDecimal valorCofins) {
        this.valorCofins = valorCofins;
    }

    public BigDecimal getValorIcmsST() {
        return valorIcmsST;
    }

    public void setValorIcmsST(BigDecimal valorIcmsST) {
        this.valorIcmsST = valorIcmsST;
    }

    public BigDecimal getBaseCalculoIcmsST() {
        return baseCalculoIcmsST;
    }

    public void setBaseCalculoIcmsST(BigDecimal baseCalculoIcmsST) {
        this.baseCalculoIcmsST = baseCalculoIcmsST;
    }

    public BigDecimal getValorDesoneracao() {
        return valorDesoneracao;
    }

    public void setValorDesoneracao(BigDecimal valorDesoneracao) {
        this.valorDesoneracao = valorDesoneracao;
    }

    public BigDecimal getValorFundoPobrezaUfDest() {
        return valorFundoPobrezaUfDest;
    }

    public void setValorFundoPobrezaUfDest(BigDecimal valorFundoPobrezaUfDest) {
        this.valorFundoPobrezaUfDest = valorFundoPobrezaUfDest;
    }

    public BigDecimal getValorIcmsUfDest() {
        return valorIcmsUfDest;
    }

    public void setValorIcmsUfDest(BigDecimal valorIcmsUfDest) {
        this.valorIcmsUfDest = valorIcmsUfDest;
    }

    public BigDecimal getValorIcmsUfRemet() {
        return valorIcmsUfRemet;
    }

    public void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet) {
        this.valorIcmsUfRemet = valorIcmsUfRemet;
    }

    public BigDecimal getValorFundoPobrezaST() {
        return valorFundoPobrezaST;
    }

    public void setValorFundoPobrezaST(BigDecimal valorFundoPobrezaST) {
        this.valorFundoPobrezaST = valorFundoPobrezaST;
    }

    public BigDecimal getValorFundoPobrezaSTRet() {
        return valorFundoPobrezaSTRet;
    }

    public void setValorFundoPobrezaSTRet(BigDecimal valorFundoPobrezaSTRet) {
        this.valorFundoPobrezaSTRet = valorFundoPobrezaSTRet;
    }

    public BigDecimal getValorIpiDevolucao() {
        return valorIpiDevolucao;
    }

    public void setValorIpiDevolucao(BigDecimal valorIpiDevolucao) {
        this.valorIpiDevolucao = valorIpiDevolucao;
    }

    public BigDecimal getValorTotalTributacao() {
        return valorTotalTributacao;
    }

    public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {
        this.valorTotalTributacao = valorTotalTributacao;
    }

    public BigDecimal getValorOutrasDespesas() {
        return valorOutrasDespesas;
    }

    public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
        this.valorOutrasDespesas = valorOutrasDespesas;
    }

    public BigDecimal getValorFundoPobreza() {
        return valorFundoPobreza;
    }

    public void setValorFundoPobreza(BigDecimal valorFundoPobreza) {
        this.valorFundoPobreza = valorFundoPobreza;
    }

    public BigDecimal getValorAvulsoOutrasDespesas() {
        return valorAvulsoOutrasDespesas;
    }

    public void setValorAvulsoOutrasDespesas(BigDecimal valorAvulsoOutrasDespesas) {
        this.valorAvulsoOutrasDespesas = valorAvulsoOutrasDespesas;
    }

    public BigDecimal getValorSeguro() {
        return valorSeguro;
    }

    public void setValorSeguro(BigDecimal valorSeguro) {
        this.valorSeguro = valorSeguro;
    }

    public boolean isOrcamentoDetalhado() {
        return orcamentoDetalhado;
    }

    public void setOrcamentoDetalhado(boolean orcamentoDetalhado) {
        this.orcamentoDetalhado = orcamentoDetalhado;
    }

    public NotaFiscal getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(NotaFiscal notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    // No group is tracked: the getter returns null and the setter below ignores its argument.
    @Override
    public GrupoDespesaReceita getGrupo() {
        return null;
    }

    @Override
    public void setGrupo(GrupoDespesaReceita grupo) {

    }

    // From here on, most INFe accessors return a constant null, false or zero and ignore the
    // quote's data. Code that builds a document from a quote gets null for series, number, access
    // key and similar values.
    public Integer getSerie() {
        return null;
    }

    public Long getNumero() {
        return null;
    }

    public String getChaveAcesso() {
        return null;
    }

    // No environment is recorded on a quote, so this is always null.
    @Override
    public AmbienteEnum getTipoAmbiente() {
        return null;
    }

    public List<? extends IFormaPagamentoDocumentoFiscal> getFormasPagamentos() {
        return null;
    }

    // Hands out the live items list itself, products and services together in stored order, so
    // changes made through it alter the quote.
    public List<? extends IItemNotaFiscal> getItensNotaFiscal() {
        return getProdutos();
    }

    // A quote belongs to no batch, so this is always null.
    @Override
    public ILoteNfe getLote() {
        return null;
    }

    public Long getCodigoNf() {
        return null;
    }

    public Date getDataHoraSaida() {
        return null;
    }

    public TipoFaturamentoNotaEnum getTipoFaturamentoNota() {
        return null;
    }

    public String getDescricaoNatureza() {
        return null;
    }

    // Exposes the stored natureza as the document CFOP.
    @Override
    public ICfop getCfop() {
        return getNatureza();
    }

    public String getChaveAcessoSemDV() {
        return null;
    }

    public TipoEmissaoNfeEnum getTipoEmissaoNota() {
        return null;
    }

    public FinalidadeNotaEnum getFinalidadeNota() {
        return null;
    }

    public String getNumeroChaveAcesso() {
        return null;
    }

    public IndicadorPresencaNotaEnum getIndicadorPresenca() {
        return null;
    }

    public BigDecimal getValorII() {
        return null;
    }

    public BigDecimal getValorTotalProdutos() {
        return null;
    }

    public BigDecimal getValorTotalNota() {
        return null;
    }

    // Always zero, whatever valorDescontoProdutos and valorDescontoServico hold;
    // getValorTotalDescontos gives the quote's own discount total.
    public BigDecimal getValorDesconto() {
        return ZERO;
    }

    // Returns null even when transportadora is set on the quote.
    @Override
    public IPessoaDocumentoFiscal getTransportador() {
        return null;
    }

    @Override
    public IVeiculoNotaFiscal getVeiculo() {
        return null;
    }

    @Override
    public IEspecieVolumeDocumentoFiscal getEspecieVolumes() {
        return null;
    }

    public String getMarcaVolumes() {
        return null;
    }

    public String getNumeracaoVolumes() {
        return null;
    }

    public BigDecimal getPesoBruto() {
        return null;
    }

    public BigDecimal getPesoLiquido() {
        return null;
    }

    public Integer getQuantidadeVolumes() {
        return null;
    }

    public String getCpfCnpjContabilidade() {
        return null;
    }

    public String getInformacoesComplementares() {
        return null;
    }

    // Discards its argument, and the getter above keeps returning null.
    public void setInformacoesComplementares(String informacoesComplementares) {

    }

    public Date getDataContingencia() {
        return null;
    }

    public String getJustificativaContingencia() {
        return null;
    }

    public String getNumeroProtocolo() {
        return null;
    }

    public String getDigestValue() {
        return null;
    }

    public String getProtocoloNfe() {
        return null;
    }

    @Override
    public IEstadoDocumentoFiscal getUFSaidaPais() {
        return null;
    }

    public String getLocDespacho() {
        return null;
    }

    public String getLocExporta() {
        return null;
    }

    public List<? extends IDuplicataNotaFiscal> getDuplicatas() {
        return null;
    }

    public BigDecimal getValorTotalDuplicatas() {
        return null;
    }

    public List<? extends IObservacaoDocumentoFiscal> getObservacoesContribuinte() {
        return null;
    }

    public List<? extends INotaProdutorRuralReferenciada> getNotasProdutorRuralReferenciadas() {
        return null;
    }

    public FormatoDanfeEnum getFormatoDanfe() {
        return null;
    }

    // Returns null even when enderecoCliente holds an address; isMesmoUfDestinatarioEmitente reads
    // that field directly instead.
    @Override
    public IEnderecoPessoaDocumentoFiscal getEnderecoDestinatario() {
        return null;
    }

    // Always false, so no per-item ICMS credit display is requested for a quote.
    public boolean isExibirCreditoICMSPorItem() {
        return false;
    }

    public BigDecimal getPercentualCreditoICMSSN() {
        return null;
    }

    public IndicadorIntermediadorNotaEnum getIndicadorIntermediador() {
        return null;
    }

    public String getCnpjIntermed() {
        return null;
    }

    public String getIdenticadorIntermed() {
        return null;
    }

    public List<? extends IChaveAcessoReferenciada> getChavesAcessoReferenciadas() {
        return null;
    }

    // Always false, like isBrinde and isIdentificadorIntermediador below.
    public boolean isPermitirSemPagamento() {
        return false;
    }

    public boolean isBrinde() {
        return false;
    }

    public boolean isIdentificadorIntermediador() {
        return false;
    }

    public String getTipoEmissao() {
        return null;
    }

	// Returns null rather than an empty list of authorised document numbers.
	@Override
	public List<String> getCnpjAutoXML() {
		return null;
	}

	// Every local descarga accessor from here through getEnderecoLocalDescarga returns null, so a
	// quote never supplies a separate unloading location.
	public String getCpfCnpjLocalDescarga() {
		return null;
	}

	public String getInscricaoEstLocalDescarga() {
		return null;
	}

	public String getTelefoneLocalDescarga() {
		return null;
	}

	public String getRazaoSocialLocalDescarga() {
		return null;
	}

	public String getCepLocalDescarga() {
		return null;
	}

	public String getNumeroLocalDescarga() {
		return null;
	}

	public String getBairroLocalDescarga() {
		return null;
	}

	public String getCodigoIbgeMuncLocalDesc() {
		return null;
	}

	public String getMunicipioLocalDescarga() {
		return null;
	}

	public String getUfLocalDescarga() {
		return null;
	}

	public String getEnderecoLocalDescarga() {
		return null;
	}

	// Always false, so a quote is never flagged as a retirada.
	public boolean isRetirada() {
		return false;
	}
}
