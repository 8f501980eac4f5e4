/*
 * Holds the data of one accounting note in memory and exposes it through the INFe interface so
 * that note-handling code can read it like any other fiscal document. Header codes, parties,
 * transport and volume details, items, payment entries and tax totals are each kept in their own
 * field and reached through plain getters and setters. Some interface methods map onto those
 * fields under other names: the seller is stored once, and both the vendedor and the funcionario
 * accessors read and write it. Other interface methods return a fixed null, false or empty list,
 * whatever the note holds. Two methods compare the issuer's and recipient's states to decide
 * whether the note crosses state lines.
 */
package br.com.velvonor.ecf.dominio.modelo.notaContabil;

import br.com.velvonor.ecf.aplicacao.interfaces.INFe;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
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
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IChaveAcessoReferenciada;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDuplicataNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IItemNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.ILoteNfe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaProdutorRuralReferenciada;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.ManyToOne;

public class NotaContabil implements INFe {

    /**
     * Plain flag that starts false; nothing in this class reads it except isConversao.
     */
    private boolean conversao = false;
    private Integer numeroDanfe;
    private ModeloNotaContabilEnum modeloEnum;
    private Integer serie;
    private Long numero;
    /**
     * Defaults to 1 and is independent of getTipoFaturamentoNota, which always returns null here.
     */
    private Integer tipoFaturamento = 1;
    /**
     * Stored as a raw code string; getTipoAmbiente converts it to AmbienteEnum on each call, so an
     * unset ambiente is passed to that lookup as null.
     */
    private String ambiente;
    private String tipoEmissao;
    /**
     * Finalidade, consumidorFinal and indPres start as the code "1" and are kept as strings, not
     * enums; their enum-typed getters further down return null and do not read these fields.
     */
    private String finalidade = "1";
    /**
     * isNotaComIcmsPartilha calls equals("1") on this field, so it must not be set to null before
     * that method runs or it throws NullPointerException.
     */
    private String consumidorFinal = "1";
    private String indPres = "1";
    private CFOP natureza;
    private String descricaoNatureza;
    private String numeroChaveAcesso;
    /**
     * Initialised to the moment the object is constructed, so a note built and issued later
     * carries its creation time unless setDataEmissao replaces it.
     */
    private Date dataEmissao = new Date();
    private Date dataHoraSaida;
    private ClienteFornecedor emitente;
    private ClienteFornecedor destinatario;
    /**
     * The recipient's name, CPF and e-mail are kept apart from the destinatario object; setting
     * destinatario does not fill them, and they must be set separately.
     */
    private String nomeDestinatario;
    private String cpfDestinatario;
    private String emailDestinatario;
    private Transportador transportador;
    private Veiculo veiculo;
    /**
     * Starts as SEM_OCORRENCIA rather than null, so a note with no freight choice still reports a
     * value.
     */
    private TipoFreteNotaEnum tipoFrete = TipoFreteNotaEnum.SEM_OCORRENCIA;
    /**
     * Volume count, brand, numbering and both weights have no initialiser and stay null until set,
     * unlike the monetary totals below.
     */
    private Integer quantidadeVolumes;
    private EspecieVolume especieVolumes;
    private String marcaVolumes;
    private String numeracaoVolumes;
    private BigDecimal pesoBruto;
    private BigDecimal pesoLiquido;
    /**
     * Owned by the note and created empty, so adicionarItem works on a fresh note; the getter
     * returns this same list, so changes made through it alter the note.
     */
    private List<ItemNotaContabil> itensNotaContabil = new ArrayList<>();
    /**
     * Created empty and returned live by getFormasPagamentos; the interface method
     * getFormasPagamento does not read it.
     */
    private List<FormaPagamentoNotaContabil> formasPagamentos = new ArrayList<>();
    private String dadosAdicionais;
    private String codigoRetorno;
    private String mensagemRetorno;
    /**
     * Every tax and total field from here down starts at BigDecimal.ZERO, so a fresh note reads as
     * zero amounts; the setters do not check their argument and will store null if given it.
     */
    private BigDecimal valorIcms = BigDecimal.ZERO;
    private BigDecimal baseCalculoIcms = BigDecimal.ZERO;
    private BigDecimal baseCalculoIcmsST = BigDecimal.ZERO;
    private BigDecimal valorIcmsST = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    private BigDecimal valorTroco = BigDecimal.ZERO;
    private BigDecimal valorTotalPago = BigDecimal.ZERO;
    private BigDecimal valorFrete = BigDecimal.ZERO;
    private BigDecimal valorSeguro = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorPis = BigDecimal.ZERO;
    private BigDecimal valorCofins = BigDecimal.ZERO;
    /**
     * This is the field returned by getValorTotalDocumento, not valorTotal, so document-level
     * totals seen through the interface come from here.
     */
    private BigDecimal valorTotalNota = BigDecimal.ZERO;
    private BigDecimal valorOutrasDespesas = BigDecimal.ZERO;
    private BigDecimal valorDesoneracao = BigDecimal.ZERO;
    private BigDecimal valorTotalTributacao = BigDecimal.ZERO;
    private BigDecimal valorIpi = BigDecimal.ZERO;
    private BigDecimal valorIcmsDiferido = BigDecimal.ZERO;
    private BigDecimal valorIcmsOperacional = BigDecimal.ZERO;
    private BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;
    private BigDecimal valorIcmsUfDest = BigDecimal.ZERO;
    private BigDecimal valorFundoPobrezaUfDest = BigDecimal.ZERO;
    private BigDecimal valorFundoPobreza = BigDecimal.ZERO;
    private BigDecimal valorFundoPobrezaST = BigDecimal.ZERO;
    private BigDecimal valorFundoPobrezaSTRet = BigDecimal.ZERO;
    private BigDecimal valorIpiDevolucao = BigDecimal.ZERO;
    private Empresa empresa;
    /**
     * Shared by two accessor pairs: getVendedorFuncionario/setVendedorFuncionario and
     * getFuncionario/setFuncionario both read and write this one field, so the last write through
     * either pair wins.
     */
    private Funcionario vendedorFuncionario;
    /**
     * Exposed only through getuFSaidaPais/setuFSaidaPais; the interface method getUFSaidaPais
     * returns null and does not read it.
     */
    private Estado uFSaidaPais;
    private String locDespacho;
    private String locExporta;
    /**
     * No initialiser, so getAuxiliares returns null until a list is set.
     */
    private List<Object> auxiliares;
    /**
     * Mapped as a many-to-one association, so many notes may refer to the same open cash register;
     * it starts null.
     */
    @ManyToOne
    private Caixa caixaAberto;
    /**
     * Starts false and is only changed through setDescontoAutorizado; nothing in this class checks
     * it against valorDesconto.
     */
    private boolean descontoAutorizado = false;
    /**
     * Persisting or merging this note does the same to the client address; removing the note
     * leaves it in place.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    private Endereco enderecoCliente;

    public Endereco getEnderecoCliente() {
        return enderecoCliente;
    }

    public void setEnderecoCliente(Endereco enderecoCliente) {
        this.enderecoCliente = enderecoCliente;
    }


    /**
     * List.remove(Object) removes only the first element equal to item and does nothing if none
     * matches, so if an item was added twice, one copy stays.
     */
    public void removerItem(ItemNotaContabil item) {
        this.itensNotaContabil.remove(item);
    }

    /**
     * Appends without any duplicate check or total update; valorTotal and the tax fields are not
     * recalculated here. If setItensNotaContabil stored null or an unmodifiable list, this call
     * throws.
     */
    public void adicionarItem(ItemNotaContabil item) {
        this.itensNotaContabil.add(item);
    }

    public Integer getNumeroDanfe() {
        return numeroDanfe;
    }

    public void setNumeroDanfe(Integer numeroDanfe) {
        this.numeroDanfe = numeroDanfe;
    }

    public ModeloNotaContabilEnum getModeloEnum() {
        return modeloEnum;
    }

    public void setModeloEnum(ModeloNotaContabilEnum modelo) {
        this.modeloEnum = modelo;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public Integer getTipoFaturamento() {
        return tipoFaturamento;
    }

    public void setTipoFaturamento(Integer tipoFaturamento) {
        this.tipoFaturamento = tipoFaturamento;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }

    public String getTipoEmissao() {
        return tipoEmissao;
    }

    public void setTipoEmissao(String tipoEmissao) {
        this.tipoEmissao = tipoEmissao;
    }

    public String getFinalidade() {
        return finalidade;
    }

    public void setFinalidade(String finalidade) {
        this.finalidade = finalidade;
    }

    public String getConsumidorFinal() {
        return consumidorFinal;
    }

    public void setConsumidorFinal(String consumidorFinal) {
        this.consumidorFinal = consumidorFinal;
    }

    public String getIndPres() {
        return indPres;
    }

    public void setIndPres(String indPres) {
        this.indPres = indPres;
    }

    public CFOP getNatureza() {
        return natureza;
    }

    public void setNatureza(CFOP natureza) {
        this.natureza = natureza;
    }

    public String getDescricaoNatureza() {
        return descricaoNatureza;
    }

    public void setDescricaoNatureza(String descricaoNatureza) {
        this.descricaoNatureza = descricaoNatureza;
    }

    /**
     * getChaveAcesso returns this same value, so both getters change together.
     */
    public String getNumeroChaveAcesso() {
        return numeroChaveAcesso;
    }

    public void setNumeroChaveAcesso(String numeroChaveAcesso) {
        this.numeroChaveAcesso = numeroChaveAcesso;
    }

    @Override
    public Date getDataEmissao() {
        return dataEmissao;
    }

    /**
     * Replaces the construction-time default; passing null leaves the note with no emission date.
     */
    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    @Override
    public ClienteFornecedor getEmitente() {
        return emitente;
    }

    @Override
    public void setEmitente(ClienteFornecedor emitente) {
        this.emitente = emitente;
    }

    @Override
    public ClienteFornecedor getDestinatario() {
        return destinatario;
    }

    @Override
    public void setDestinatario(ClienteFornecedor destinatario) {
        this.destinatario = destinatario;
    }

    public String getNomeDestinatario() {
        return nomeDestinatario;
    }

    public void setNomeDestinatario(String nomeDestinatario) {
        this.nomeDestinatario = nomeDestinatario;
    }

    public String getCpfDestinatario() {
        return cpfDestinatario;
    }

    public void setCpfDestinatario(String cpfDestinatario) {
        this.cpfDestinatario = cpfDestinatario;
    }

    public String getEmailDestinatario() {
        return emailDestinatario;
    }

    public void setEmailDestinatario(String emailDestinatario) {
        this.emailDestinatario = emailDestinatario;
    }

    @Override
    public Transportador getTransportador() {
        return transportador;
    }

    public void setTransportador(Transportador transportador) {
        this.transportador = transportador;
    }

    @Override
    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    public TipoFreteNotaEnum getTipoFrete() {
        return tipoFrete;
    }

    public void setTipoFrete(TipoFreteNotaEnum tipoFrete) {
        this.tipoFrete = tipoFrete;
    }

    public Integer getQuantidadeVolumes() {
        return quantidadeVolumes;
    }

    public void setQuantidadeVolumes(Integer quantidadeVolumes) {
        this.quantidadeVolumes = quantidadeVolumes;
    }

    @Override
    public EspecieVolume getEspecieVolumes() {
        return especieVolumes;
    }

    public void setEspecieVolumes(EspecieVolume especieVolumes) {
        this.especieVolumes = especieVolumes;
    }

    public String getMarcaVolumes() {
        return marcaVolumes;
    }

    public void setMarcaVolumes(String marcaVolumes) {
        this.marcaVolumes = marcaVolumes;
    }

    public String getNumeracaoVolumes() {
        return numeracaoVolumes;
    }

    public void setNumeracaoVolumes(String numeracaoVolumes) {
        this.numeracaoVolumes = numeracaoVolumes;
    }

    public BigDecimal getPesoBruto() {
        return pesoBruto;
    }

    public void setPesoBruto(BigDecimal pesoBruto) {
        this.pesoBruto = pesoBruto;
    }

    public BigDecimal getPesoLiquido() {
        return pesoLiquido;
    }

    public void setPesoLiquido(BigDecimal pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    /**
     * Returns the live list, not a copy, so callers can add or remove items without going through
     * adicionarItem/removerItem.
     */
    public List<ItemNotaContabil> getItensNotaContabil() {
        return itensNotaContabil;
    }

    /**
     * Replaces the list reference outright; later adicionarItem and removerItem calls then work on
     * the list passed here.
     */
    public void setItensNotaContabil(List<ItemNotaContabil> itensNotaContabil) {
        this.itensNotaContabil = itensNotaContabil;
    }

    /**
     * Returns the stored payment list; note the plural getFormasPagamentos, distinct from the
     * interface method getFormasPagamento.
     */
    public List<FormaPagamentoNotaContabil> getFormasPagamentos() {
        return formasPagamentos;
    }

    public void setFormasPagamentos(List<FormaPagamentoNotaContabil> formasPagamentos) {
        this.formasPagamentos = formasPagamentos;
    }

    public String getDadosAdicionais() {
        return dadosAdicionais;
    }

    public void setDadosAdicionais(String dadosAdicionais) {
        this.dadosAdicionais = dadosAdicionais;
    }

    public String getCodigoRetorno() {
        return codigoRetorno;
    }

    public void setCodigoRetorno(String codigoRetorno) {
        this.codigoRetorno = codigoRetorno;
    }

    public String getMensagemRetorno() {
        return mensagemRetorno;
    }

    public void setMensagemRetorno(String mensagemRetorno) {
        this.mensagemRetorno = mensagemRetorno;
    }

    public BigDecimal getValorIcms() {
        return valorIcms;
    }

    public void setValorIcms(BigDecimal valorIcms) {
        this.valorIcms = valorIcms;
    }

    public BigDecimal getBaseCalculoIcms() {
        return baseCalculoIcms;
    }

    public void setBaseCalculoIcms(BigDecimal baseCalculoIcms) {
        this.baseCalculoIcms = baseCalculoIcms;
    }

    public BigDecimal getBaseCalculoIcmsST() {
        return baseCalculoIcmsST;
    }

    public void setBaseCalculoIcmsST(BigDecimal baseCalculoIcmsST) {
        this.baseCalculoIcmsST = baseCalculoIcmsST;
    }

    public BigDecimal getValorIcmsST() {
        return valorIcmsST;
    }

    public void setValorIcmsST(BigDecimal valorIcmsST) {
        this.valorIcmsST = valorIcmsST;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }

    @Override
    public BigDecimal getValorTroco() {
        return valorTroco;
    }

    @Override
    public void setValorTroco(BigDecimal valorTroco) {
        this.valorTroco = valorTroco;
    }

    public BigDecimal getValorTotalPago() {
        return valorTotalPago;
    }

    public void setValorTotalPago(BigDecimal valorTotalPago) {
        this.valorTotalPago = valorTotalPago;
    }

    public BigDecimal getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(BigDecimal valorFrete) {
        this.valorFrete = valorFrete;
    }

    public BigDecimal getValorSeguro() {
        return valorSeguro;
    }

    public void setValorSeguro(BigDecimal valorSeguro) {
        this.valorSeguro = valorSeguro;
    }

    public BigDecimal getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto;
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

    /**
     * Same field that getValorTotalDocumento returns; setting it changes both.
     */
    public BigDecimal getValorTotalNota() {
        return valorTotalNota;
    }

    public void setValorTotalNota(BigDecimal valorTotalNota) {
        this.valorTotalNota = valorTotalNota;
    }

    public BigDecimal getValorOutrasDespesas() {
        return valorOutrasDespesas;
    }

    public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
        this.valorOutrasDespesas = valorOutrasDespesas;
    }

    public BigDecimal getValorDesoneracao() {
        return valorDesoneracao;
    }

    public void setValorDesoneracao(BigDecimal valorDesoneracao) {
        this.valorDesoneracao = valorDesoneracao;
    }

    public BigDecimal getValorTotalTributacao() {
        return valorTotalTributacao;
    }

    public void setValorTotalTributacao(BigDecimal valorTotalTributacao) {
        this.valorTotalTributacao = valorTotalTributacao;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public Funcionario getVendedorFuncionario() {
        return vendedorFuncionario;
    }

    /**
     * Writes the same field as setFuncionario.
     */
    public void setVendedorFuncionario(Funcionario vendedorFuncionario) {
        this.vendedorFuncionario = vendedorFuncionario;
    }

    /**
     * Lower-case "u" getter for the stored state; this field is not returned by the interface's
     * getUFSaidaPais.
     */
    public Estado getuFSaidaPais() {
        return uFSaidaPais;
    }

    public void setuFSaidaPais(Estado uFSaidaPais) {
        this.uFSaidaPais = uFSaidaPais;
    }

    public String getLocDespacho() {
        return locDespacho;
    }

    public void setLocDespacho(String locDespacho) {
        this.locDespacho = locDespacho;
    }

    public String getLocExporta() {
        return locExporta;
    }

    public void setLocExporta(String locExporta) {
        this.locExporta = locExporta;
    }

    public Date getDataHoraSaida() {
        return dataHoraSaida;
    }

    public void setDataHoraSaida(Date dataHoraSaida) {
        this.dataHoraSaida = dataHoraSaida;
    }

    /**
     * Reads valorTotalNota, not valorTotal; e.g. with valorTotal 100 and valorTotalNota 95, this
     * returns 95.
     */
    @Override
    public BigDecimal getValorTotalDocumento() {
        return valorTotalNota;
    }

    /**
     * Interface alias for the seller: returns vendedorFuncionario, the same object
     * getVendedorFuncionario returns.
     */
    @Override
    public Funcionario getFuncionario() {
        return vendedorFuncionario;
    }

    /**
     * Overwrites vendedorFuncionario, so a seller set earlier through setVendedorFuncionario is
     * replaced.
     */
    @Override
    public void setFuncionario(Funcionario funcionario) {
        this.vendedorFuncionario = funcionario;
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

    public BigDecimal getValorFundoPobreza() {
        return valorFundoPobreza;
    }

    public void setValorFundoPobreza(BigDecimal valorFundoPobreza) {
        this.valorFundoPobreza = valorFundoPobreza;
    }

    public BigDecimal getValorIcmsUfRemet() {
        return valorIcmsUfRemet;
    }

    public void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet) {
        this.valorIcmsUfRemet = valorIcmsUfRemet;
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

    public boolean isConversao() {
        return conversao;
    }

    public void setConversao(boolean conversao) {
        this.conversao = conversao;
    }

    /**
     * Converts the enum's codigo to text with String.valueOf, e.g. a codigo of 7 becomes "7";
     * modeloEnum must be set first, or the call on a null enum throws NullPointerException.
     */
    @Override
    public String getModelo() {
        return String.valueOf(getModeloEnum().getCodigo());
    }

    public List<Object> getAuxiliares() {
        return auxiliares;
    }

    public void setAuxiliares(List<Object> auxiliares) {
        this.auxiliares = auxiliares;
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
    public boolean isDescontoAutorizado() {
        return descontoAutorizado;
    }

    @Override
    public void setDescontoAutorizado(boolean descontoAutorizado) {
        this.descontoAutorizado = descontoAutorizado;
    }

    /**
     * Returns true only when all four conditions hold, checked in this order: a recipient exists,
     * the recipient's state sigla is not "EX", consumidorFinal is "1", and a non-contributor
     * recipient sits in a state that is not equal to the issuer's state. Example: consumidorFinal
     * "1", a NAO_CONTRIBUINTE recipient, and issuer and recipient states that compare unequal
     * gives true; the same case with equal states gives false.
     */
    public boolean isNotaComIcmsPartilha() {
        // Checked first so that a note with no recipient returns false before any municipality
        // lookup is made.
        if (this.destinatario == null) {
            return false;
        }
        // The recipient's municipio, estado and sigla must all be non-null at this point, or the
        // chain throws NullPointerException; "EX" returns false before the issuer is looked at.
        if (this.destinatario.getMunicipio().getEstado().getSigla().equals("EX")) {
            return false;
        }
        // The && chain stops at the first false test, so emitente is only read when the first two
        // tests pass; in that case emitente and its municipio and estado must be non-null. States
        // are compared with Estado.equals.
        if (this.consumidorFinal.equals("1") &&
                this.destinatario.getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE) &&
                !this.emitente.getMunicipio().getEstado().equals(this.destinatario.getMunicipio().getEstado())) {
            return true;
        }
        return false;
    }

    /* Verdadeiro quando emitente e destinatário estão em UFs diferentes (destinatário no exterior retorna falso) */
    public boolean isMesmoUfDestinatarioEmitente() {
        // Same guard order as isNotaComIcmsPartilha: no recipient, or a recipient whose state
        // sigla is "EX", gives false before the issuer is read.
        if (this.destinatario == null) {
            return false;
        }
        if (this.destinatario.getMunicipio().getEstado().getSigla().equals("EX")) {
            return false;
        }
        // Unlike isNotaComIcmsPartilha, it ignores consumidorFinal and contribution status and
        // only compares the two Estado objects; emitente must be non-null here.
        return !this.emitente.getMunicipio().getEstado().equals(this.destinatario.getMunicipio().getEstado());
    }

    /**
     * Returns null regardless of note state, so callers must null-check before iterating.
     */
    @Override
    public List<VendasOrigem> getOrigemVenda() {
        return null;
    }

    @Override
    public GrupoDespesaReceita getGrupo() {
        return null;
    }

    /**
     * Body is empty: the argument is discarded, and getGrupo keeps returning null.
     */
    @Override
    public void setGrupo(GrupoDespesaReceita grupo) {

    }

    /**
     * Returns the immutable empty list from Collections.emptyList, not formasPagamentos, so code
     * reading payments through this interface method sees none and cannot add to it.
     */
    @Override
    public List<? extends IFormaPagamento> getFormasPagamento() {
        return Collections.emptyList();
    }

    /**
     * Delegates to getNumeroChaveAcesso, so both read numeroChaveAcesso.
     */
    public String getChaveAcesso() {
        return this.getNumeroChaveAcesso();
    }

    /**
     * Looks up the enum from the stored ambiente string on each call; nothing is cached, so a
     * later setAmbiente is reflected immediately.
     */
    @Override
    public AmbienteEnum getTipoAmbiente() {
        return AmbienteEnum.findAmbienteByCodigo(ambiente);
    }

    /**
     * Returns null; the note's items are held in itensNotaContabil and are reached only through
     * getItensNotaContabil.
     */
    public List<? extends IItemNotaFiscal> getItensNotaFiscal() {
        return null;
    }

    @Override
    public ILoteNfe getLote() {
        return null;
    }

    public Long getCodigo() {
        return null;
    }

    public TipoFaturamentoNotaEnum getTipoFaturamentoNota() {
        return null;
    }

    /**
     * Returns false whatever the consumidorFinal string holds; only getConsumidorFinal and
     * isNotaComIcmsPartilha read that field.
     */
    public boolean isConsumidorFinal() {
        return false;
    }

    @Override
    public ICfop getCfop() {
        return null;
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

    public IndicadorPresencaNotaEnum getIndicadorPresenca() {
        return null;
    }

    public BigDecimal getValorII() {
        return null;
    }

    public BigDecimal getValorTotalProdutos() {
        return null;
    }

    public String getCpfCnpjContabilidade() {
        return null;
    }

    public String getInformacoesComplementares() {
        return null;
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

    /**
     * Upper-case "UF" interface method that returns null; the stored state is reached only through
     * getuFSaidaPais.
     */
    @Override
    public IEstadoDocumentoFiscal getUFSaidaPais() {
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

    /**
     * Returns null even when enderecoCliente is set; the client address is reached through
     * getEnderecoCliente.
     */
    @Override
    public IEnderecoPessoaDocumentoFiscal getEnderecoDestinatario() {
        return null;
    }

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

    public Long getCodigoNf() {
        return null;
    }

    /**
     * Body is empty, so the text is discarded and getInformacoesComplementares still returns null;
     * free text kept on the note goes in dadosAdicionais.
     */
    public void setInformacoesComplementares(String informacoesComplementares) {

    }

    /**
     * This flag and the brinde, intermediary and retirada flags below return false regardless of
     * note state, and the local-descarga getters return null.
     */
    public boolean isPermitirSemPagamento() {
        return false;
    }

    public boolean isBrinde() {
        return false;
    }

    public boolean isIdentificadorIntermediador() {
        return false;
    }

    @Override
    public List<String> getCnpjAutoXML() {
        return null;
    }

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

    public boolean isRetirada() {
        return false;
    }
}
