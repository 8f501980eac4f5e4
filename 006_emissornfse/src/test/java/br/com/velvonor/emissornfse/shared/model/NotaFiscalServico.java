/*
 * Mutable RPS model for tests that implements IRps by storing each value in a private field and
 * returning it unchanged. It has no constructor logic, so until a setter runs, object fields read
 * as null and boolean fields as false. Several getters have no matching setter, and no code in the
 * class assigns their fields, so those getters always return null. Tests fill only the setters
 * they need before passing the object to code that reads it through IRps.
 */
package br.com.velvonor.emissornfse.shared.model;

import br.com.velvonor.emissornfse.shared.IEndereco;
import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.IItemNotaServico;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.OperacaoEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * RPS de teste; cada getter devolve o que o setter guardou.
 */
public class NotaFiscalServico implements IRps {

    /**
     * Both numbers are boxed Long, so an unset RPS number or handle reads as null and not as zero.
     */
    private Long numeroRps;
    private Long handleTecnoSpeed;
    /**
     * No setter and no other code writes this field, so getNumeroEmissorRps always returns null.
     */
    private String numeroEmissorRps;
    private String codigoVerificacao;
    private String serieRps;
    private Date dataEmissaoRps;
    /**
     * Also never assigned, so getStatusRps returns null and the status cannot be set up through
     * this class.
     */
    private StatusNFSeRpsEnum statusRps;
    /**
     * As a primitive, this is false until setIssRetido(true) is called, so unset means "not
     * withheld" and never null.
     */
    private boolean issRetido;
    private IEntidade tomador;
    private IEntidade prestador;
    /**
     * The list is stored and returned by reference, not copied. Changes made to it after
     * setItemServico are seen through getItensServico.
     */
    private List<IItemNotaServico> itemServico;
    /**
     * All amounts and rates are null until set. Code that sums them has to handle null, because
     * the class does not default them to zero.
     */
    private BigDecimal valorTotalRps;
    private BigDecimal valorLiquidoRps;
    /**
     * Never assigned, so getDescricaoImposto is always null.
     */
    private String descricaoImposto;
    private BigDecimal valorCofinsRetido;
    private BigDecimal valorCsllRetido;
    private BigDecimal valorInssRetido;
    private BigDecimal valorIrpfRetido;
    private BigDecimal valorPisRetido;
    private BigDecimal valorIssRetido;
    private BigDecimal aliquotaCofinsRetido;
    private BigDecimal aliquotaCsllRetido;
    private BigDecimal aliquotaInssRetido;
    private BigDecimal aliquotaIrpfRetido;
    private BigDecimal aliquotaPisRetido;
    /**
     * This field has no setter either, so the total discount reads as null, not zero.
     */
    private BigDecimal valorTotalDesconto;
    private Long numeroNfse;
    private String codigoAutenticacao;
    /**
     * Date objects are mutable and are kept by reference. Changing a Date after passing it in also
     * changes what the matching getter returns.
     */
    private Date dataEmissaoNfse;
    private String motivoCancelamento;
    private Date dataCancelamento;
    private String numeroProtocolo;
    /**
     * Together with enderecoTomador and tipoOperacaoDSF below, this field is never written, so
     * their getters always return null.
     */
    private String informacoesAdicionais;
    private TipoTributacaoEnum tipoTributacao;
    private IEndereco enderecoTomador;
    private OperacaoEnum tipoOperacaoDSF;
    /**
     * Stays null until setExigibilidadeIss is called.
     */
    private ExigibilidadeISSEnum exigibilidadeIss;
    /**
     * Both flags are primitives and default to false.
     */
    private boolean incentivoFiscal;
    private boolean incentivadorCultural;

    @Override
    public Long getNumeroRps() {
        return this.numeroRps;
    }

    public void setNumeroRps(Long numeroRps) {
        this.numeroRps = numeroRps;
    }

    @Override
    public Long getHandleTecnoSpeed() {
        return this.handleTecnoSpeed;
    }

    public void setHandleTecnoSpeed(Long handleTecnoSpeed) {
        this.handleTecnoSpeed = handleTecnoSpeed;
    }

    @Override
    public String getNumeroEmissorRps() {
        return this.numeroEmissorRps;
    }

    @Override
    public String getCodigoVerificacao() {
        return this.codigoVerificacao;
    }

    public void setCodigoVerificacao(String codigoVerificacao) {
        this.codigoVerificacao = codigoVerificacao;
    }

    @Override
    public String getSerieRps() {
        return this.serieRps;
    }

    public void setSerieRps(String serieRps) {
        this.serieRps = serieRps;
    }

    @Override
    public Date getDataEmissaoRps() {
        return this.dataEmissaoRps;
    }

    public void setDataEmissaoRps(Date dataEmissaoRps) {
        this.dataEmissaoRps = dataEmissaoRps;
    }

    @Override
    public StatusNFSeRpsEnum getStatusRps() {
        return this.statusRps;
    }

    @Override
    public boolean isIssRetido() {
        return this.issRetido;
    }

    public void setIssRetido(boolean issRetido) {
        this.issRetido = issRetido;
    }

    @Override
    public IEntidade getTomador() {
        return this.tomador;
    }

    public void setTomador(IEntidade tomador) {
        this.tomador = tomador;
    }

    @Override
    public IEntidade getPrestador() {
        return this.prestador;
    }

    public void setPrestador(IEntidade prestador) {
        this.prestador = prestador;
    }

    @Override
    public List<IItemNotaServico> getItensServico() {
        return this.itemServico;
    }

    /**
     * This is the only writer of the list that getItensServico returns. The setter and getter
     * names differ, so a bean-property tool would not pair them.
     */
    public void setItemServico(List<IItemNotaServico> itemServico) {
        this.itemServico = itemServico;
    }

    @Override
    public BigDecimal getValorTotalRps() {
        return this.valorTotalRps;
    }

    public void setValorTotalRps(BigDecimal valorTotalRps) {
        this.valorTotalRps = valorTotalRps;
    }

    @Override
    public BigDecimal getValorLiquidoRps() {
        return this.valorLiquidoRps;
    }

    public void setValorLiquidoRps(BigDecimal valorLiquidoRps) {
        this.valorLiquidoRps = valorLiquidoRps;
    }

    @Override
    public String getDescricaoImposto() {
        return this.descricaoImposto;
    }

    @Override
    public BigDecimal getValorCofinsRetido() {
        return this.valorCofinsRetido;
    }

    public void setValorCofinsRetido(BigDecimal valorCofinsRetido) {
        this.valorCofinsRetido = valorCofinsRetido;
    }

    @Override
    public BigDecimal getValorCsllRetido() {
        return this.valorCsllRetido;
    }

    public void setValorCsllRetido(BigDecimal valorCsllRetido) {
        this.valorCsllRetido = valorCsllRetido;
    }

    @Override
    public BigDecimal getValorInssRetido() {
        return this.valorInssRetido;
    }

    public void setValorInssRetido(BigDecimal valorInssRetido) {
        this.valorInssRetido = valorInssRetido;
    }

    @Override
    public BigDecimal getValorIrpfRetido() {
        return this.valorIrpfRetido;
    }

    public void setValorIrpfRetido(BigDecimal valorIrpfRetido) {
        this.valorIrpfRetido = valorIrpfRetido;
    }

    @Override
    public BigDecimal getValorPisRetido() {
        return this.valorPisRetido;
    }

    public void setValorPisRetido(BigDecimal valorPisRetido) {
        this.valorPisRetido = valorPisRetido;
    }

    @Override
    public BigDecimal getValorIssRetido() {
        return this.valorIssRetido;
    }

    public void setValorIssRetido(BigDecimal valorIssRetido) {
        this.valorIssRetido = valorIssRetido;
    }

    @Override
    public BigDecimal getAliquotaCofinsRetido() {
        return this.aliquotaCofinsRetido;
    }

    public void setAliquotaCofinsRetido(BigDecimal aliquotaCofinsRetido) {
        this.aliquotaCofinsRetido = aliquotaCofinsRetido;
    }

    @Override
    public BigDecimal getAliquotaCsllRetido() {
        return this.aliquotaCsllRetido;
    }

    public void setAliquotaCsllRetido(BigDecimal aliquotaCsllRetido) {
        this.aliquotaCsllRetido = aliquotaCsllRetido;
    }

    @Override
    public BigDecimal getAliquotaInssRetido() {
        return this.aliquotaInssRetido;
    }

    public void setAliquotaInssRetido(BigDecimal aliquotaInssRetido) {
        this.aliquotaInssRetido = aliquotaInssRetido;
    }

    @Override
    public BigDecimal getAliquotaIrpfRetido() {
        return this.aliquotaIrpfRetido;
    }

    public void setAliquotaIrpfRetido(BigDecimal aliquotaIrpfRetido) {
        this.aliquotaIrpfRetido = aliquotaIrpfRetido;
    }

    @Override
    public BigDecimal getAliquotaPisRetido() {
        return this.aliquotaPisRetido;
    }

    public void setAliquotaPisRetido(BigDecimal aliquotaPisRetido) {
        this.aliquotaPisRetido = aliquotaPisRetido;
    }

    @Override
    public BigDecimal getValorTotalDesconto() {
        return this.valorTotalDesconto;
    }

    @Override
    public Long getNumeroNfse() {
        return this.numeroNfse;
    }

    /**
     * The NFS-e number, authentication code and emission date are stored apart from the RPS
     * fields. Tests can describe an RPS before a note is issued by leaving them null.
     */
    public void setNumeroNfse(Long numeroNfse) {
        this.numeroNfse = numeroNfse;
    }

    @Override
    public String getCodigoAutenticacao() {
        return this.codigoAutenticacao;
    }

    public void setCodigoAutenticacao(String codigoAutenticacao) {
        this.codigoAutenticacao = codigoAutenticacao;
    }

    @Override
    public Date getDataEmissaoNfse() {
        return this.dataEmissaoNfse;
    }

    public void setDataEmissaoNfse(Date dataEmissaoNfse) {
        this.dataEmissaoNfse = dataEmissaoNfse;
    }

    @Override
    public String getMotivoCancelamento() {
        return this.motivoCancelamento;
    }

    public void setMotivoCancelamento(String motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    @Override
    public Date getDataCancelamento() {
        return this.dataCancelamento;
    }

    /**
     * The cancellation date and reason are independent fields. Setting one does not set the other.
     */
    public void setDataCancelamento(Date dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    @Override
    public String getNumeroProtocolo() {
        return this.numeroProtocolo;
    }

    public void setNumeroProtocolo(String numeroProtocolo) {
        this.numeroProtocolo = numeroProtocolo;
    }

    @Override
    public String getInformacoesAdicionais() {
        return this.informacoesAdicionais;
    }

    @Override
    public TipoTributacaoEnum getTipoTributacao() {
        return this.tipoTributacao;
    }

    public void setTipoTributacao(TipoTributacaoEnum tipoTributacao) {
        this.tipoTributacao = tipoTributacao;
    }

    @Override
    public IEndereco getEnderecoTomador() {
        return this.enderecoTomador;
    }

    @Override
    public OperacaoEnum getTipoOperacaoDSF() {
        return this.tipoOperacaoDSF;
    }

    @Override
    public ExigibilidadeISSEnum getExigibilidadeIss() {
        return this.exigibilidadeIss;
    }

    public void setExigibilidadeIss(ExigibilidadeISSEnum exigibilidadeIss) {
        this.exigibilidadeIss = exigibilidadeIss;
    }

    @Override
    public boolean isIncentivoFiscal() {
        return this.incentivoFiscal;
    }

    public void setIncentivoFiscal(boolean incentivoFiscal) {
        this.incentivoFiscal = incentivoFiscal;
    }

    @Override
    public boolean isIncentivadorCultural() {
        return this.incentivadorCultural;
    }

    /**
     * This is the only writer of incentivadorCultural. Its name differs from the
     * isIncentivadorCultural getter.
     */
    public void setIncetivadorCultural(boolean incentivadorCultural) {
        this.incentivadorCultural = incentivadorCultural;
    }
}
