/*
 * Models a service order as a JPA entity. It holds the customer and contact data, equipment,
 * situation and type, a price table, stored money totals, discount and surcharge, advance
 * payments, free-text problem and service descriptions, and the flags that control printing.
 * Product and service lines share the produtos list, and the derived views split it by each item's
 * own isProduto or isServico answer. The outstanding balance is the stored valorTotal minus the
 * summed balances of the advances, so valorTotal must be set by the caller before getSaldoTotal or
 * getValorTotalDocumento give a meaningful figure. Equality and hashing rest only on the generated
 * id.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IVenda;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;

/**
 * The unique index pairs numeroOrdem with empresa_id, so the same order number can exist once for
 * each company but may not repeat inside one company.
 */
@Entity
@Indexes({ @Index(name = "idx_ordem_numero", columnNames = { "numeroOrdem", "empresa_id" }, unique = true) })
public class OrdemServico implements Serializable, IVenda {

    private static final long serialVersionUID = -4146193105205342185L;

    // Filled by a database identity column, so it stays null until the entity is persisted, and
    // equals and hashCode depend on that.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column
    private Long numeroOrdem;

    // Stored as the enum constant's name, so renaming a Status constant leaves existing rows
    // unreadable; new instances start as ABERTO and validation rejects a null.
    @Enumerated(EnumType.STRING)
    @NotNull(message = "Informe o status da ordem de serviço")
    private Status status = Status.ABERTO;

    // Bean validation rejects the order when no situation is set.
    @ManyToOne
    @NotNull(message = "Informe a situação da ordem de serviço")
    private Situacao situacao;

    @ManyToOne
    private Tipo tipo;

    @ManyToOne
    private CFOP natureza;

    @ManyToOne
    private Equipamento equipamento;

    // Holds both product and service lines. The item side owns the relation through its
    // ordemServico field, so each item must point back to this order to be saved correctly. Merge,
    // persist and refresh cascade, but removal does not; dropping an item from the list deletes it
    // through orphanRemoval.
    @OneToMany(mappedBy = "ordemServico", cascade = { CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH }, orphanRemoval = true, fetch = FetchType.EAGER)
    private List<ItemOrdemServico> produtos = Lists.newArrayList();

    // Mapped the same way as produtos: items must reference this order, and removing one from the
    // list deletes it.
    @OneToMany(mappedBy = "ordemServico", cascade = { CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH }, orphanRemoval = true, fetch = FetchType.EAGER)
    private List<ItemUsoConsumo> itens = Lists.newArrayList();

    // Every money column keeps 14 digits with 2 after the decimal point, so values are rounded or
    // rejected by the database beyond that.
    @Column(precision = 14, scale = 2)
    private BigDecimal valorProdutos;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorServico;

    // Nothing in this class computes this from the items; it is read as stored by getSaldoTotal
    // and getValorTotalDocumento.
    @Column(precision = 14, scale = 2)
    private BigDecimal valorTotal;

    // Defaults to the moment the object is built; loading from the database replaces it with the
    // stored value.
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataEmissao = new Date();

    // Mapped as DATE, so only the day is kept and any time of day is dropped, unlike the two
    // TIMESTAMP fields around it.
    @Temporal(TemporalType.DATE)
    private Date prazoConclusao;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dataConclusao;

    // The validation limit matches the column length, so text over 2000 characters fails
    // validation before it reaches the database.
    @Column(length = 2000)
    @Length(max = 2000, message = "A observação não pode ultrapassar 2000 caracteres.")
    private String observacao;

    // Mapped as a large object, so these three descriptions have no fixed length limit, unlike
    // observacao.
    @Lob
    private String problemaInformado;

    @Lob
    private String problemaConstatado;

    @Lob
    private String servicoExecutado;

    @ManyToOne
    @NotNull(message = "Informe o cliente da ordem de serviço")
    private ClienteFornecedor cliente;

    @Column
    private String telefone;

    @Column
    private String telefoneAdicional;

    @Column
    private String usuarioOrdem;

    @Column
    private String celular;

    @Column
    private String contato;

    @ManyToOne
    private Empresa empresa;

    // Its columns live in this entity's own table. It is created up front so it is not null unless
    // setLog(null) is called.
    @Embedded
    private Log log = new Log();

    // Unlike the item lists, every operation cascades here, so deleting the order also deletes its
    // advances.
    @OneToMany(mappedBy = "ordemServico", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private List<AdiantamentoOrdemServico> adiantamento = Lists.newArrayList();

    // Discount and surcharge start at zero rather than null, so new orders can be summed without
    // null checks.
    @Column(precision = 14, scale = 2)
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    @Column(precision = 14, scale = 2)
    private BigDecimal valorAcrescimo = BigDecimal.ZERO;

    @Column
    private String numeroDocumento;

    @OneToOne
    private Orcamento orcamento;

    @Column
    private String historicoNegociacao;

    // The print flags default to true for new orders; they use the Boolean wrapper, so a null
    // column loads as null and callers must handle that.
    @Column
    private Boolean imprimirProblemaConstatadoCliente = true;

    @Column
    private Boolean imprimirProblemaConstatadoTecnico = true;

    @Column
    private Boolean imprimirServicoExecutado = true;

    @Column
    private Boolean imprimirCamposBrancos = true;

    @Column
    private Boolean imprimirObservacao = true;

    @Column
    private Boolean imprimirNegociacao = true;

    @ManyToOne
    private Funcionario vendedor;

    @ManyToOne
    private TabelaPreco tabelaPreco;

    @ManyToOne
    private Endereco enderecoCliente;

    // A primitive boolean, so a loaded value can never be null, unlike the other print flags.
    @Column
    private boolean naoImprimirValores = false;

    // Transient, so it is never saved and resets to false every time the order is loaded or built;
    // it is exposed through the IVenda methods.
    @Transient
    private boolean descontoAutorizado = false;

    @ManyToOne
    private Transportador transportador;

    public Transportador getTransportador() {
        return transportador;
    }

    public void setTransportador(Transportador transportador) {
        this.transportador = transportador;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNumeroOrdem() {
        return numeroOrdem;
    }

    public void setNumeroOrdem(Long numeroOrdem) {
        this.numeroOrdem = numeroOrdem;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public CFOP getNatureza() {
        return natureza;
    }

    public void setNatureza(CFOP natureza) {
        this.natureza = natureza;
    }

    public Equipamento getEquipamento() {
        return equipamento;
    }

    public void setEquipamento(Equipamento equipamento) {
        this.equipamento = equipamento;
    }

    public List<ItemOrdemServico> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ItemOrdemServico> produtos) {
        this.produtos = produtos;
    }

    public BigDecimal getValorProdutos() {
        return valorProdutos;
    }

    public void setValorProdutos(BigDecimal valorProdutos) {
        this.valorProdutos = valorProdutos;
    }

    public BigDecimal getValorServico() {
        return valorServico;
    }

    public void setValorServico(BigDecimal valorServico) {
        this.valorServico = valorServico;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }

    public Date getPrazoConclusao() {
        return prazoConclusao;
    }

    public void setPrazoConclusao(Date prazoConclusao) {
        this.prazoConclusao = prazoConclusao;
    }

    public Date getDataConclusao() {
        return dataConclusao;
    }

    public void setDataConclusao(Date dataConclusao) {
        this.dataConclusao = dataConclusao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public ClienteFornecedor getCliente() {
        return cliente;
    }

    public void setCliente(ClienteFornecedor cliente) {
        this.cliente = cliente;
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

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public BigDecimal getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public Orcamento getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(Orcamento orcamento) {
        this.orcamento = orcamento;
    }

    public String getHistoricoNegociacao() {
        return historicoNegociacao;
    }

    public void setHistoricoNegociacao(String historicoNegociacao) {
        this.historicoNegociacao = historicoNegociacao;
    }

    // Builds a new OrdemServicoViewModel on every call and returns its isFechado answer for this
    // order, so the result always reflects the current field values.
    public Boolean getIsFechado() {
        OrdemServicoViewModel viewModel = new OrdemServicoViewModel();
        return viewModel.isFechado(this);
    }

    // Same pattern as getIsFechado, delegating to the view model's isCliente.
    public Boolean getIsCliente() {
        OrdemServicoViewModel viewModel = new OrdemServicoViewModel();
        return viewModel.isCliente(this);
    }

    @Override
    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getProblemaConstatado() {
        return problemaConstatado;
    }

    public void setProblemaConstatado(String problemaConstatado) {
        this.problemaConstatado = problemaConstatado;
    }

    public String getProblemaInformado() {
        return problemaInformado;
    }

    public void setProblemaInformado(String problemaInformado) {
        this.problemaInformado = problemaInformado;
    }

    public String getServicoExecutado() {
        return servicoExecutado;
    }

    public void setServicoExecutado(String servicoExecutado) {
        this.servicoExecutado = servicoExecutado;
    }

    public Situacao getSituacao() {
        return situacao;
    }

    public void setSituacao(Situacao situacao) {
        this.situacao = situacao;
    }

    public List<AdiantamentoOrdemServico> getAdiantamento() {
        return adiantamento;
    }

    public void setAdiantamento(List<AdiantamentoOrdemServico> adiantamento) {
        this.adiantamento = adiantamento;
    }

    /**
     * @return the imprimirProblemaConstatadoCliente
     */
    public Boolean getImprimirProblemaConstatadoCliente() {
        return imprimirProblemaConstatadoCliente;
    }

    /**
     * @param imprimirProblemaConstatadoCliente
     *            the imprimirProblemaConstatadoCliente to set
     */
    public void setImprimirProblemaConstatadoCliente(Boolean imprimirProblemaConstatadoCliente) {
        this.imprimirProblemaConstatadoCliente = imprimirProblemaConstatadoCliente;
    }

    /**
     * @return the imprimirProblemaConstatadoTecnico
     */
    public Boolean getImprimirProblemaConstatadoTecnico() {
        return imprimirProblemaConstatadoTecnico;
    }

    /**
     * @param imprimirProblemaConstatadoTecnico
     *            the imprimirProblemaConstatadoTecnico to set
     */
    public void setImprimirProblemaConstatadoTecnico(Boolean imprimirProblemaConstatadoTecnico) {
        this.imprimirProblemaConstatadoTecnico = imprimirProblemaConstatadoTecnico;
    }

    /**
     * @return the imprimirServicoExecutado
     */
    public Boolean getImprimirServicoExecutado() {
        return imprimirServicoExecutado;
    }

    /**
     * @param imprimirServicoExecutado
     *            the imprimirServicoExecutado to set
     */
    public void setImprimirServicoExecutado(Boolean imprimirServicoExecutado) {
        this.imprimirServicoExecutado = imprimirServicoExecutado;
    }

    /**
     * @return the imprimirObservacao
     */
    public Boolean getImprimirObservacao() {
        return imprimirObservacao;
    }

    /**
     * @param imprimirObservacao
     *            the imprimirObservacao to set
     */
    public void setImprimirObservacao(Boolean imprimirObservacao) {
        this.imprimirObservacao = imprimirObservacao;
    }

    /**
     * @return the imprimirNegociacao
     */
    public Boolean getImprimirNegociacao() {
        return imprimirNegociacao;
    }

    /**
     * @param imprimirNegociacao
     *            the imprimirNegociacao to set
     */
    public void setImprimirNegociacao(Boolean imprimirNegociacao) {
        this.imprimirNegociacao = imprimirNegociacao;
    }

    public TabelaPreco getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPreco tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    /**
     * @return the valorAcrescimo
     */
    public BigDecimal getValorAcrescimo() {
        return valorAcrescimo;
    }

    /**
     * @param valorAcrescimo
     *            the valorAcrescimo to set
     */
    public void setValorAcrescimo(BigDecimal valorAcrescimo) {
        this.valorAcrescimo = valorAcrescimo;
    }

    public Funcionario getVendedor() {
        return vendedor;
    }

    public void setVendedor(Funcionario vendedor) {
        this.vendedor = vendedor;
    }

    public String getUsuarioOrdem() {
        return usuarioOrdem;
    }

    public void setUsuarioOrdem(String usuarioOrdem) {
        this.usuarioOrdem = usuarioOrdem;
    }

    public Tipo getTipo() {
        return tipo;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    // Starts from zero and adds each advance's getSaldo through MoneyHelper.somar, so an empty
    // list gives zero. For example, balances of 50.00 and 30.00 give 80.00.
    public BigDecimal getValorTotalAdiantado() {
        BigDecimal totalAdiantado = BigDecimal.ZERO;
        for (AdiantamentoOrdemServico adiantamentoOrdemServico : adiantamento) {
            totalAdiantado = MoneyHelper.somar(totalAdiantado, adiantamentoOrdemServico.getSaldo());
        }
        return totalAdiantado;
    }

    // Subtracts the advanced total from the stored valorTotal; with valorTotal 200.00 and advances
    // totalling 80.00 the result is 120.00. Behavior when valorTotal is null depends on
    // MoneyHelper.subtrair.
    public BigDecimal getSaldoTotal() {
        BigDecimal saldo = BigDecimal.ZERO;
        saldo = MoneyHelper.subtrair(valorTotal, getValorTotalAdiantado());
        return saldo;
    }

    public Endereco getEnderecoCliente() {
        return enderecoCliente;
    }

    public void setEnderecoCliente(Endereco enderecoCliente) {
        this.enderecoCliente = enderecoCliente;
    }

    /**
     * @return the imprimirCamposBrancos
     */
    public Boolean getImprimirCamposBrancos() {
        return imprimirCamposBrancos;
    }

    /**
     * @param imprimirCamposBrancos
     *            the imprimirCamposBrancos to set
     */
    public void setImprimirCamposBrancos(Boolean imprimirCamposBrancos) {
        this.imprimirCamposBrancos = imprimirCamposBrancos;
    }

    /**
     * @return the naoImprimirValores
     */
    public boolean isNaoImprimirValores() {
        return naoImprimirValores;
    }

    /**
     * @param naoImprimirValores
     *            the naoImprimirValores to set
     */
    public void setNaoImprimirValores(boolean naoImprimirValores) {
        this.naoImprimirValores = naoImprimirValores;
    }

    // Returns a new list on each call, so adding to or removing from the result does not change
    // the order. An item for which both isProduto and isServico are false appears in neither this
    // list nor getServicosOrdem.
    public List<ItemOrdemServico> getProdutosOrdem() {
        List<ItemOrdemServico> produtoItensOrdem = Lists.newArrayList();
        for (ItemOrdemServico itemOrdemServico : produtos) {
            if (itemOrdemServico.isProduto())
                produtoItensOrdem.add(itemOrdemServico);
        }
        return produtoItensOrdem;
    }

    // Same filter as getProdutosOrdem but keeps only items whose isServico is true.
    public List<ItemOrdemServico> getServicosOrdem() {
        List<ItemOrdemServico> servicosItensOrdem = Lists.newArrayList();
        for (ItemOrdemServico itemOrdemServico : produtos) {
            if (itemOrdemServico.isServico())
                servicosItensOrdem.add(itemOrdemServico);
        }
        return servicosItensOrdem;
    }

    // Only id feeds the hash, so every unsaved order hashes to 31 (31 * 1 + 0). An order placed in
    // a hash-based collection before saving will not be found after its id is assigned.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of any subclass never compares
        // equal to an OrdemServico.
        if (getClass() != obj.getClass())
            return false;
        OrdemServico other = (OrdemServico) obj;
        // Two orders whose ids are both null count as equal, and an order with an id never equals
        // one without.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    // Gives the IVenda contract the stored valorTotal unchanged, so discount and surcharge are
    // applied only if they were already folded into that stored value.
    @Override
    public BigDecimal getValorTotalDocumento() {
        return getValorTotal();
    }

    @Override
    public boolean isDescontoAutorizado() {
        return descontoAutorizado;
    }

    @Override
    public void setDescontoAutorizado(boolean descontoAutorizado) {
        this.descontoAutorizado = descontoAutorizado;
    }

    public List<ItemUsoConsumo> getItens() {
        return itens;
    }

    public void setItens(List<ItemUsoConsumo> itens) {
        this.itens = itens;
    }

    // True as soon as any service line has no responsavel; product lines are skipped, and an empty
    // list or one with only products gives false.
    public boolean isServicoSemResponsavel() {
        boolean error = false;
        for (ItemOrdemServico servico : produtos) {
            if (servico.isServico() && servico.getResponsavel() == null) {
                error = true;
                break;
            }
        }
        return error;
    }

    // Starts true and turns false at the first service line that has a responsavel, so an empty
    // list or one holding only products gives true. For example, two services both without
    // responsavel give true; if one has a responsavel the result is false.
    public boolean todosServicosSemResponsavel() {
        boolean error = true;
        for (ItemOrdemServico servico : produtos) {
            if (servico.isServico() && servico.getResponsavel() != null) {
                error = false;
                break;
            }
        }
        return error;
    }

}
