/*
 * Stores one service invoice as a JPA entity in the "notafiscal" schema, with validation messages
 * on the fields that must be filled. The RPS fields are required from the start, while the NFS-e
 * number, emission date and cancellation data may stay null. Beyond plain accessors, it serves the
 * IRps and IDocFiscal interfaces by answering their getters from its own fields: recipient,
 * change, emitter and payment views read tomador, troco, prestador and formasPagamentos, and the
 * document total reads the net RPS value. Items, payments and sale origins are child rows this
 * entity owns through cascaded, eagerly fetched lists, and equality and hashing depend on the
 * generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal;

import br.com.velvonor.ecf.aplicacao.annotations.NotaServicoISSRetido;
import br.com.velvonor.ecf.aplicacao.annotations.NotaServicoValidaPagamento;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.IEndereco;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.OperacaoEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;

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
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Table(schema = "notafiscal")
@NotaServicoISSRetido
@NotaServicoValidaPagamento
public class NotaFiscalServico implements Serializable, IRps, IDocFiscal {

    private static final long serialVersionUID = 3744088528620826374L;

    /**
     * The database identity column assigns this on insert, so it stays null on a new instance
     * until the entity is persisted and flushed; equals and hashCode read only this field.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(nullable = false)
    @NotNull(message = "Empresa deve ser preenchido.")
    private Empresa empresa;

    /**
     * JPA applies a column length only to string columns, so the 15 here does not bound this Long
     * in generated DDL; only the not-null rules apply.
     */
    @Column(length = 15, nullable = false)
    @NotNull(message = "Número da RPS deve ser preenchido.")
    private Long numeroRps;

    /**
     * Nullable, unlike numeroRps; getNumero returns this value, so that view stays null until this
     * is set.
     */
    @Column(length = 15)
    private Long numeroNfse;

    @Column
    private String codigoAutenticacao;

    @Column
    private String codigoVerificacao;

    @Column
    private String numeroProtocolo;

    @Column(length = 5, nullable = false)
    @NotNull(message = "Série do RPS deve ser preenchido.")
    private String serieRps;

    /**
     * Defaults to "1", so a freshly built note passes the not-null check without a caller setting
     * it.
     */
    @Column(length = 5, nullable = false)
    @NotNull(message = "Número do equipamento emissor do RPS.")
    private String numeroEmissorRps = "1";

    /**
     * Starts as the moment the object is constructed; on a loaded note the stored column value
     * replaces it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    @NotNull(message = "Data do RPS deve ser preenchida.")
    private Date dataEmissaoRps = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date dataCancelamento;

    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date dataEmissaoNfse;

    /**
     * Stored by constant name, so renaming a constant of this enum leaves existing rows unreadable
     * as that constant.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    @NotNull(message = "Informe o status do RPS")
    private StatusNFSeRpsEnum statusRps;

    /**
     * Stored by name like the status; getTipoAmbiente reads this field's code and needs it to be
     * non-null.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    @NotNull(message = "Informe o ambiente de emissão")
    private AmbienteNFSeEnum ambienteEmissao;

    @Column(nullable = false)
    private boolean issRetido;

    @Column(nullable = false)
    private boolean impostosRetido;

    /**
     * Required at both database and validation level; getEmitente returns this same object.
     */
    @ManyToOne
    @JoinColumn(nullable = false)
    @NotNull(message = "Prestador do serviço deve ser preenchido.")
    private ClienteFornecedor prestador;

    /**
     * Optional, unlike prestador; getDestinatario and setDestinatario read and write this same
     * field, so the two pairs of accessors alias one value.
     */
    @ManyToOne
    @JoinColumn
    private ClienteFornecedor tomador;

    @OneToMany(mappedBy = "notaFiscalServico", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @NotEmpty(message = "O lote deve conter ao menos uma nota fiscal de serviço")
    @OrderBy("posicaoItem DESC")
    private List<ItemNotaFiscalServico> itensServico = Lists.newArrayList();

    /**
     * Same ownership as the items: each FormaPagamentoNFS must reference this note, removing one
     * from the list deletes its row, and getFormasPagamento exposes this very list.
     */
    @OneToMany(mappedBy = "notaFiscalServico", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @NotEmpty(message = "A nota deve conter pelo menos uma forma de pagamento")
    private List<FormaPagamentoNFS> formasPagamentos = Lists.newArrayList();

    /**
     * getValorTroco and setValorTroco also read and write this field.
     */
    @Column(precision = 15, scale = 2)
    @NotNull(message = "Informe o troco")
    private BigDecimal troco;

    @Column(precision = 15, scale = 2)
    @NotNull(message = "Informe o valor total pago")
    private BigDecimal valorTotalPago;

    /**
     * Amount columns use precision 15 and scale 2, leaving up to 13 digits before the decimal
     * point and 2 after it.
     */
    @Column(precision = 15, scale = 2)
    @NotNull(message = "Informe o valor total do RPS.")
    private BigDecimal valorTotalRps;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorTotalIss;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorTotalBaseCalculo;

    /**
     * getValorTotalDocumento returns this net value, not valorTotalRps.
     */
    @Column(precision = 15, scale = 2)
    @NotNull(message = "Informe o valor liquído do RPS.")
    private BigDecimal valorLiquidoRps;

    /**
     * Mapped as a large object, yet validation caps it at 500 characters; the getter also flattens
     * line breaks when reading.
     */
    @Lob
    @Column
    @Length(max = 500, message = "A descrição do imposto não deve ultrapassar 500 caracteres")
    private String descricaoImposto;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorCofinsRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorCsllRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorInssRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorIrpfRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorPisRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorIssRetido;

    /**
     * The rate fields share the 15,2 column shape of the amounts, so each rate keeps two decimal
     * places.
     */
    @Column(precision = 15, scale = 2)
    private BigDecimal aliquotaCofinsRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal aliquotaCsllRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal aliquotaInssRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal aliquotaIrpfRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal aliquotaPisRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal aliquotaIssRetido;

    @Column(precision = 15, scale = 2)
    private BigDecimal valorTotalDesconto;

    /**
     * Cascade ALL on this many-to-one means persisting, merging or removing the note applies the
     * same operation to its lot; the join column is not nullable, so a lot must be set before
     * insert.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(nullable = false)
    private LoteNfse loteNfse;

    /**
     * Required by validation but not marked not-null on the column, so only the validator enforces
     * it.
     */
    @Column(precision = 15, scale = 2)
    @NotNull(message = "Informe a alíquota ISS")
    private BigDecimal aliquotaIss;

    /**
     * Hibernate Validator's Length treats null as valid, so the limits apply only once a reason is
     * set: null passes, a 10-character reason fails, a 20-character one passes.
     */
    @Lob
    @Column
    @Length(min = 15, max = 1000, message = "O motivo de cancelamento deve ter entre 15 e 1000 caracteres.")
    private String motivoCancelamento;

    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    @NotNull(message = "Informe o tipo de tributação")
    private TipoTributacaoEnum tipoTributacao;

    @Column
    @Lob
    private String conteudoXml;

    @OneToMany(mappedBy = "notaFiscalServico", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private List<VendasOrigem> origemVenda;

    /**
     * The embedded log's columns live in this table; the initialiser keeps getLog from returning
     * null on a new instance unless setLog(null) is called.
     */
    @Embedded
    private Log log = new Log();

    @ManyToOne
    private Funcionario funcionario;

    @ManyToOne
    private Endereco enderecoTomador;

    /**
     * This and the next two fields hold an integration handle, its return message and a response
     * status; in this class only their accessors touch them.
     */
    @Column
    private Long handleTecnoSpeed;

    @Column
    @Lob
    private String mensagemRetornoTecnoSpeed;

    @Column
    @Enumerated(EnumType.STRING)
    private TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum situacaoRespostaTecnoSpeed;

    @ManyToOne
    private Caixa caixaAberto;

    @Column
    @Enumerated(EnumType.STRING)
    private OperacaoEnum tipoOperacaoDSF;

    @Column
    @Enumerated(EnumType.STRING)
    private ExigibilidadeISSEnum exigibilidadeIss;

    @Column
    private boolean incentivoFiscal = false;

    @Column
    private boolean incentivadorCultural = false;

    @ManyToOne
    private GrupoDespesaReceita grupo;

    /**
     * Transient, so it is never stored: every note loaded from the database starts with false, and
     * the flag lasts only as long as this object.
     */
    @Transient
    private boolean descontoAutorizado = false;

    @Column
    private String codigoCnae;

    /**
     * The column length and the validator limit are both 255, so validation rejects a longer text
     * before the database would.
     */
    @Column(length = 255)
    @Length(max = 255, message = "As informações adicionais não podem ultrapassar 255 caracteres.")
    private String informacoesAdicionais;

    public String getInformacoesAdicionais() {
        return informacoesAdicionais;
    }

    public void setInformacoesAdicionais(String informacoesAdicionais) {
        this.informacoesAdicionais = informacoesAdicionais;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    @Override
    public Long getNumeroRps() {
        return numeroRps;
    }

    public void setNumeroRps(Long numeroRps) {
        this.numeroRps = numeroRps;
    }

    public String getSerieRps() {
        return serieRps;
    }

    public void setSerieRps(String serieRps) {
        this.serieRps = serieRps;
    }

    public String getNumeroEmissorRps() {
        return numeroEmissorRps;
    }

    public void setNumeroEmissorRps(String numeroEmissorRps) {
        this.numeroEmissorRps = numeroEmissorRps;
    }

    public Date getDataEmissaoRps() {
        return dataEmissaoRps;
    }

    public void setDataEmissaoRps(Date dataEmissaoRps) {
        this.dataEmissaoRps = dataEmissaoRps;
    }

    public StatusNFSeRpsEnum getStatusRps() {
        return statusRps;
    }

    public void setStatusRps(StatusNFSeRpsEnum statusRps) {
        this.statusRps = statusRps;
    }

    public boolean isIssRetido() {
        return issRetido;
    }

    public void setIssRetido(boolean issRetido) {
        this.issRetido = issRetido;
    }

    @Override
    public ClienteFornecedor getTomador() {
        return tomador;
    }

    public void setTomador(ClienteFornecedor tomador) {
        this.tomador = tomador;
    }

    public List<ItemNotaFiscalServico> getItensServico() {
        return itensServico;
    }

    public void setItensServico(List<ItemNotaFiscalServico> itensServico) {
        this.itensServico = itensServico;
    }

    public BigDecimal getValorTotalRps() {
        return valorTotalRps;
    }

    public void setValorTotalRps(BigDecimal valorTotalRps) {
        this.valorTotalRps = valorTotalRps;
    }

    public BigDecimal getValorLiquidoRps() {
        return valorLiquidoRps;
    }

    public void setValorLiquidoRps(BigDecimal valorLiquidoRps) {
        this.valorLiquidoRps = valorLiquidoRps;
    }

    /**
     * Each run of tabs, newlines and carriage returns becomes one space, e.g. "ISS\r\n\t5%" reads
     * as "ISS 5%"; the stored field keeps its original text, and null is returned unchanged.
     */
    public String getDescricaoImposto() {
        return descricaoImposto != null ? descricaoImposto.replaceAll("[\\t\\n\\r]+", " ") : descricaoImposto;
    }

    public void setDescricaoImposto(String descricaoImposto) {
        this.descricaoImposto = descricaoImposto;
    }

    public BigDecimal getValorCofinsRetido() {
        return valorCofinsRetido;
    }

    public void setValorCofinsRetido(BigDecimal valorCofinsRetido) {
        this.valorCofinsRetido = valorCofinsRetido;
    }

    public BigDecimal getValorCsllRetido() {
        return valorCsllRetido;
    }

    public void setValorCsllRetido(BigDecimal valorCsllRetido) {
        this.valorCsllRetido = valorCsllRetido;
    }

    public BigDecimal getValorInssRetido() {
        return valorInssRetido;
    }

    public void setValorInssRetido(BigDecimal valorInssRetido) {
        this.valorInssRetido = valorInssRetido;
    }

    public BigDecimal getValorIrpfRetido() {
        return valorIrpfRetido;
    }

    public void setValorIrpfRetido(BigDecimal valorIrpfRetido) {
        this.valorIrpfRetido = valorIrpfRetido;
    }

    public BigDecimal getValorPisRetido() {
        return valorPisRetido;
    }

    public void setValorPisRetido(BigDecimal valorPisRetido) {
        this.valorPisRetido = valorPisRetido;
    }

    public BigDecimal getValorIssRetido() {
        return valorIssRetido;
    }

    public void setValorIssRetido(BigDecimal valorIssRetido) {
        this.valorIssRetido = valorIssRetido;
    }

    public BigDecimal getAliquotaCofinsRetido() {
        return aliquotaCofinsRetido;
    }

    public void setAliquotaCofinsRetido(BigDecimal aliquotaCofinsRetido) {
        this.aliquotaCofinsRetido = aliquotaCofinsRetido;
    }

    public BigDecimal getAliquotaCsllRetido() {
        return aliquotaCsllRetido;
    }

    public void setAliquotaCsllRetido(BigDecimal aliquotaCsllRetido) {
        this.aliquotaCsllRetido = aliquotaCsllRetido;
    }

    public BigDecimal getAliquotaInssRetido() {
        return aliquotaInssRetido;
    }

    public void setAliquotaInssRetido(BigDecimal aliquotaInssRetido) {
        this.aliquotaInssRetido = aliquotaInssRetido;
    }

    public BigDecimal getAliquotaIrpfRetido() {
        return aliquotaIrpfRetido;
    }

    public void setAliquotaIrpfRetido(BigDecimal aliquotaIrpfRetido) {
        this.aliquotaIrpfRetido = aliquotaIrpfRetido;
    }

    public BigDecimal getAliquotaPisRetido() {
        return aliquotaPisRetido;
    }

    public void setAliquotaPisRetido(BigDecimal aliquotaPisRetido) {
        this.aliquotaPisRetido = aliquotaPisRetido;
    }

    public BigDecimal getAliquotaIssRetido() {
        return aliquotaIssRetido;
    }

    public void setAliquotaIssRetido(BigDecimal aliquotaIssRetido) {
        this.aliquotaIssRetido = aliquotaIssRetido;
    }

    @Override
    public ClienteFornecedor getPrestador() {
        return prestador;
    }

    public void setPrestador(ClienteFornecedor prestador) {
        this.prestador = prestador;
    }

    public BigDecimal getValorTotalIss() {
        return valorTotalIss;
    }

    public void setValorTotalIss(BigDecimal valorTotalIss) {
        this.valorTotalIss = valorTotalIss;
    }

    public BigDecimal getValorTotalBaseCalculo() {
        return valorTotalBaseCalculo;
    }

    public void setValorTotalBaseCalculo(BigDecimal valorTotalBaseCalculo) {
        this.valorTotalBaseCalculo = valorTotalBaseCalculo;
    }

    public LoteNfse getLoteNfse() {
        return loteNfse;
    }

    public void setLoteNfse(LoteNfse loteNfse) {
        this.loteNfse = loteNfse;
    }

    public BigDecimal getValorTotalDesconto() {
        return valorTotalDesconto;
    }

    public void setValorTotalDesconto(BigDecimal valorTotalDesconto) {
        this.valorTotalDesconto = valorTotalDesconto;
    }

    public boolean getImpostosRetido() {
        return impostosRetido;
    }

    public void setImpostosRetido(boolean impostosRetido) {
        this.impostosRetido = impostosRetido;
    }

    public BigDecimal getAliquotaIss() {
        return aliquotaIss;
    }

    public void setAliquotaIss(BigDecimal aliquotaIss) {
        this.aliquotaIss = aliquotaIss;
    }

    @Override
    public Long getNumeroNfse() {
        return numeroNfse;
    }

    public void setNumeroNfse(Long numeroNfse) {
        this.numeroNfse = numeroNfse;
    }

    public void setCodigoVerificacao(String codigoVerificacao) {
        this.codigoVerificacao = codigoVerificacao;
    }

    public String getCodigoAutenticacao() {
        return codigoAutenticacao;
    }

    public void setCodigoAutenticacao(String codigoAutenticacao) {
        this.codigoAutenticacao = codigoAutenticacao;
    }

    public Date getDataEmissaoNfse() {
        return dataEmissaoNfse;
    }

    public void setDataEmissaoNfse(Date dataEmissaoNfse) {
        this.dataEmissaoNfse = dataEmissaoNfse;
    }

    public String getMotivoCancelamento() {
        return motivoCancelamento;
    }

    public void setMotivoCancelamento(String motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    public Date getDataCancelamento() {
        return dataCancelamento;
    }

    public void setDataCancelamento(Date dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    public String getNumeroProtocolo() {
        return numeroProtocolo;
    }

    public void setNumeroProtocolo(String numeroProtocolo) {
        this.numeroProtocolo = numeroProtocolo;
    }

    public TipoTributacaoEnum getTipoTributacao() {
        return tipoTributacao;
    }

    public void setTipoTributacao(TipoTributacaoEnum tipoTributacao) {
        this.tipoTributacao = tipoTributacao;
    }

    public List<FormaPagamentoNFS> getFormasPagamentos() {
        return formasPagamentos;
    }

    public void setFormasPagamentos(List<FormaPagamentoNFS> formasPagamentos) {
        this.formasPagamentos = formasPagamentos;
    }

    public AmbienteNFSeEnum getAmbienteEmissao() {
        return ambienteEmissao;
    }

    public void setAmbienteEmissao(AmbienteNFSeEnum ambienteEmissao) {
        this.ambienteEmissao = ambienteEmissao;
    }

    public String getConteudoXml() {
        return conteudoXml;
    }

    public void setConteudoXml(String conteudoXml) {
        this.conteudoXml = conteudoXml;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public BigDecimal getTroco() {
        return troco;
    }

    public void setTroco(BigDecimal troco) {
        this.troco = troco;
    }

    public BigDecimal getValorTotalPago() {
        return valorTotalPago;
    }

    public void setValorTotalPago(BigDecimal valorTotalPago) {
        this.valorTotalPago = valorTotalPago;
    }

    @Override
    public List<VendasOrigem> getOrigemVenda() {
        return origemVenda;
    }

    public void setOrigemVenda(List<VendasOrigem> origemVenda) {
        this.origemVenda = origemVenda;
    }

    @Override
    public boolean isDescontoAutorizado() {
        return descontoAutorizado;
    }

    @Override
    public void setDescontoAutorizado(boolean descontoAutorizado) {
        this.descontoAutorizado = descontoAutorizado;
    }

    /**
     * Shows only the RPS number, e.g. "RPS: 42", or "RPS: null" when it is unset, so it touches no
     * related entity.
     */
    @Override
    public String toString() {
        return new StringBuilder("RPS: ").append(this.numeroRps).toString();
    }

    /**
     * Computes 31 * 1 + id.hashCode(), so every note without an id hashes to 31, and the hash of a
     * note changes once persisting assigns its id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Compares with getClass rather than instanceof, so only objects of exactly this runtime class
     * can be equal; notes with equal ids are equal, and two notes that both lack an id are also
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NotaFiscalServico other = (NotaFiscalServico) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * The interface date is the NFS-e emission date, not dataEmissaoRps, so it is null until
     * dataEmissaoNfse is set.
     */
    @Override
    public Date getDataEmissao() {
        return this.dataEmissaoNfse;
    }

    /**
     * The document total is the net RPS value, so discounts or withholdings reflected in
     * valorLiquidoRps show up here, not the gross valorTotalRps.
     */
    @Override
    public BigDecimal getValorTotalDocumento() {
        return this.valorLiquidoRps;
    }

    @Override
    public ClienteFornecedor getDestinatario() {
        return this.tomador;
    }

    /**
     * Writes tomador, the same field setTomador sets; the last call of either wins.
     */
    @Override
    public void setDestinatario(ClienteFornecedor destinatario) {
        this.tomador = destinatario;
    }

    @Override
    public Funcionario getFuncionario() {
        return this.funcionario;
    }

    @Override
    public void setFuncionario(Funcionario funcionario) {
        this.funcionario = funcionario;
    }

    public Long getHandleTecnoSpeed() {
        return handleTecnoSpeed;
    }

    public void setHandleTecnoSpeed(Long handleTecnoSpeed) {
        this.handleTecnoSpeed = handleTecnoSpeed;
    }

    public String getMensagemRetornoTecnoSpeed() {
        return mensagemRetornoTecnoSpeed;
    }

    public void setMensagemRetornoTecnoSpeed(String mensagemRetornoTecnoSpeed) {
        this.mensagemRetornoTecnoSpeed = mensagemRetornoTecnoSpeed;
    }

    public TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum getSituacaoRespostaTecnoSpeed() {
        return situacaoRespostaTecnoSpeed;
    }

    public void setSituacaoRespostaTecnoSpeed(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum situacaoRespostaTecnoSpeed) {
        this.situacaoRespostaTecnoSpeed = situacaoRespostaTecnoSpeed;
    }

    @Override
    public String getModelo() {
        return null;
    }

    @Override
    public BigDecimal getValorTroco() {
        return this.troco;
    }

    /**
     * Writes troco, the same field setTroco sets, so both names always agree.
     */
    @Override
    public void setValorTroco(BigDecimal valorTroco) {
        this.troco = valorTroco;
    }

    /**
     * Handed out as IEndereco although stored as Endereco; the setter takes the concrete Endereco
     * so the relation stays mappable.
     */
    public IEndereco getEnderecoTomador() {
        return enderecoTomador;
    }

    public void setEnderecoTomador(Endereco enderecoTomador) {
        this.enderecoTomador = enderecoTomador;
    }

    public void setTipoOperacaoDSF(OperacaoEnum tipoOperacaoDSF) {
        this.tipoOperacaoDSF = tipoOperacaoDSF;
    }

    public OperacaoEnum getTipoOperacaoDSF() {
        return tipoOperacaoDSF;
    }

    public ExigibilidadeISSEnum getExigibilidadeIss() {
        return exigibilidadeIss;
    }

    public void setExigibilidadeIss(ExigibilidadeISSEnum exigibilidadeIss) {
        this.exigibilidadeIss = exigibilidadeIss;
    }

    public boolean isIncentivoFiscal() {
        return incentivoFiscal;
    }

    public void setIncentivoFiscal(boolean incentivoFiscal) {
        this.incentivoFiscal = incentivoFiscal;
    }

    public boolean isIncentivadorCultural() {
        return incentivadorCultural;
    }

    public void setIncentivadorCultural(boolean incentivadorCultural) {
        this.incentivadorCultural = incentivadorCultural;
    }

    @Override
    public Caixa getCaixaAberto() {
        return caixaAberto;
    }

    @Override
    public void setCaixaAberto(Caixa caixaAberto) {
        this.caixaAberto = caixaAberto;
    }

    @Override
    public GrupoDespesaReceita getGrupo() {
        return grupo;
    }

    @Override
    public void setGrupo(GrupoDespesaReceita grupo) {
        this.grupo = grupo;
    }

    /**
     * Returns the same list as getFormasPagamentos under a wildcard type, so callers going through
     * this method cannot add elements other than null.
     */
    @Override
    public List<? extends IFormaPagamento> getFormasPagamento() {
        return this.getFormasPagamentos();
    }

    /**
     * Parses serieRps as a decimal integer, e.g. "1" gives 1; a non-numeric series such as "A", or
     * a null one, throws NumberFormatException.
     */
    public Integer getSerie() {
        return Integer.valueOf(this.serieRps);
    }

    /**
     * Returns the NFS-e number, not numeroRps, so it is null until numeroNfse is filled.
     */
    public Long getNumero() {
        return this.getNumeroNfse();
    }

    /**
     * The emitter is the service provider; this compiles only because ClienteFornecedor is an
     * IPessoaDocumentoFiscal.
     */
    @Override
    public IPessoaDocumentoFiscal getEmitente() {
        return this.getPrestador();
    }

    /**
     * Translates the NFS-e environment into the shared AmbienteEnum by matching its code; with
     * ambienteEmissao still null this throws NullPointerException before any lookup.
     */
    public AmbienteEnum getTipoAmbiente() {
        return AmbienteEnum.findAmbienteByCodigo(ambienteEmissao.getCodigo());
    }

    public String getCodigoCnae() {
        return codigoCnae;
    }

    public void setCodigoCnae(String codigoCnae) {
        this.codigoCnae = codigoCnae;
    }

    public String getCodigoVerificacao() {
        return null;
    }

    public String getChaveAcesso() {
        return null;
    }

    @Override
    public List<String> getCnpjAutoXML() {
        return null;
    }
}
