/*
 * JPA entity holding one generated boleto. It stores the bank and account it is drawn on, the
 * payer, and the bill or grouped bills it settles. It also keeps its dates, amounts, printed codes
 * and nine instruction lines, plus what the bank's return reported back. It starts at
 * situacaoBanco BOLETO_GERADO with no LoteArquivoRemessa; once placed in a remessa it points to
 * that lot, which lists it back. The formatting getters at the end derive agency, carteira and
 * nosso número texts from contaCorrente and nossoNumero without storing anything.
 */
package br.com.velvonor.ecf.dominio.modelo.boleto;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class BoletoGerado implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Primitive, so a new boleto is not aceite until set; geradoRemessa likewise starts false.
	 */
	private boolean aceite;

	/**
	 * Stored by enum name; renaming a BancosEnum constant breaks rows already saved.
	 */
	@Enumerated(EnumType.STRING)
	private BancosEnum banco;

	@ManyToOne
	private ClienteFornecedor cliFor;

	/**
	 * codigoDeBarras and linhaDigitavel are stored as given; nothing here computes or checks them.
	 */
	private String codigoDeBarras;

	private String codigoEspecieMoeda;

	/**
	 * Plain text, kept exactly as set, unlike status, which is limited to
	 * CodigoMovimentacaoRemessaEnum constants.
	 */
	private String codigoMovimentoRetorno;

	/**
	 * The account whose agency, conta and carteira the formatting getters below read; with none
	 * set, those getters return null.
	 */
	@ManyToOne
	private Conta contaCorrente;

	/**
	 * A boleto may point to a single ContaPagarReceber, to a ContasAgrupadas, or to both; the
	 * entity enforces no choice.
	 */
	@ManyToOne
	private ContaPagarReceber contaPagarReceber;

	@ManyToOne
	private ContasAgrupadas contasAgrupadas;

	/**
	 * DATE columns keep only the day; dataPagamento alone is a TIMESTAMP and keeps the time of
	 * payment.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataDocumento;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataPagamento;

	@Temporal(TemporalType.DATE)
	private Date dataProcessamento;

	@Temporal(TemporalType.DATE)
	private Date dataVencimento;

	/**
	 * Assigned from EmpresaHelper.getEmpresaLogada() each time an instance is constructed; loaded
	 * rows then get the stored Empresa.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * especieDocumento, tipoDocumento, especieMoeda and codigoEspecieMoeda are free text with no
	 * link to any enum.
	 */
	private String especieDocumento;

	private String especieMoeda;

	private boolean geradoRemessa;

	/**
	 * Nine separate columns rather than a list, so a tenth line needs a new field, getter, setter
	 * and column.
	 */
	private String instrucoes1;

	private String instrucoes2;

	private String instrucoes3;

	private String instrucoes4;

	private String instrucoes5;

	private String instrucoes6;

	private String instrucoes7;

	private String instrucoes8;

	private String instrucoes9;

	private String linhaDigitavel;

	private String locaisPagamento;

	/**
	 * Owning side of LoteArquivoRemessa.boletos, which is mapped by this field: the foreign key is
	 * written from here, so a boleto added to a lot's list must also get this field set.
	 */
	@ManyToOne
	private LoteArquivoRemessa loteArquivoRemessa;

	private String motivoMovimentoRetorno;

	private String motivoRetorno;

	/**
	 * Kept in its printed form, separators and check digit included; the three nosso número
	 * getters below all read this text.
	 */
	private String nossoNumero;

	private String numeroDocumento;

	/**
	 * numeroVenda is a bare number, not a relation, so no foreign key ties it to a sale row.
	 */
	private Long numeroVenda;

	/**
	 * quantidadeMoeda and valorMoeda are text, not BigDecimal, and no sum here uses them.
	 */
	private String quantidadeMoeda;

	// A boleto just generated waits for the remessa (BoletoGeradoRepositoryImpl.findAllBoletosGerarRemessa).
	@Enumerated(EnumType.STRING)
	private SituacaoBoletoEnum situacaoBanco = SituacaoBoletoEnum.BOLETO_GERADO;

	/**
	 * Stored by enum name, like banco and situacaoBanco.
	 */
	@Enumerated(EnumType.STRING)
	private CodigoMovimentacaoRemessaEnum status;

	private String statusmovimentoretorno;

	private String tipoDocumento;

	/**
	 * Any of these amounts can be null; none is defaulted or checked, and valorBoleto is not
	 * derived from the others here.
	 */
	private BigDecimal valorAcrescimos;

	private BigDecimal valorBoleto;

	private BigDecimal valorDeducoes;

	private BigDecimal valorDescontos;

	private String valorMoeda;

	private BigDecimal valorMulta;

	/**
	 * This is the boleto's own copy; getCarteiraVariacaoCarteiraFormatado reads the account's
	 * variação, not this field.
	 */
	private String variacaoCarteira;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAceite() {
		return aceite;
	}

	public void setAceite(boolean aceite) {
		this.aceite = aceite;
	}

	public BancosEnum getBanco() {
		return banco;
	}

	public void setBanco(BancosEnum banco) {
		this.banco = banco;
	}

	public ClienteFornecedor getCliFor() {
		return cliFor;
	}

	public void setCliFor(ClienteFornecedor cliFor) {
		this.cliFor = cliFor;
	}

	public String getCodigoDeBarras() {
		return codigoDeBarras;
	}

	public void setCodigoDeBarras(String codigoDeBarras) {
		this.codigoDeBarras = codigoDeBarras;
	}

	public String getCodigoEspecieMoeda() {
		return codigoEspecieMoeda;
	}

	public void setCodigoEspecieMoeda(String codigoEspecieMoeda) {
		this.codigoEspecieMoeda = codigoEspecieMoeda;
	}

	public String getCodigoMovimentoRetorno() {
		return codigoMovimentoRetorno;
	}

	public void setCodigoMovimentoRetorno(String codigoMovimentoRetorno) {
		this.codigoMovimentoRetorno = codigoMovimentoRetorno;
	}

	public Conta getContaCorrente() {
		return contaCorrente;
	}

	public void setContaCorrente(Conta contaCorrente) {
		this.contaCorrente = contaCorrente;
	}

	public ContaPagarReceber getContaPagarReceber() {
		return contaPagarReceber;
	}

	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}

	public ContasAgrupadas getContasAgrupadas() {
		return contasAgrupadas;
	}

	public void setContasAgrupadas(ContasAgrupadas contasAgrupadas) {
		this.contasAgrupadas = contasAgrupadas;
	}

	public Date getDataDocumento() {
		return dataDocumento;
	}

	public void setDataDocumento(Date dataDocumento) {
		this.dataDocumento = dataDocumento;
	}

	public Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public Date getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(Date dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getEspecieDocumento() {
		return especieDocumento;
	}

	public void setEspecieDocumento(String especieDocumento) {
		this.especieDocumento = especieDocumento;
	}

	public String getEspecieMoeda() {
		return especieMoeda;
	}

	public void setEspecieMoeda(String especieMoeda) {
		this.especieMoeda = especieMoeda;
	}

	public boolean isGeradoRemessa() {
		return geradoRemessa;
	}

	public void setGeradoRemessa(boolean geradoRemessa) {
		this.geradoRemessa = geradoRemessa;
	}

	public String getInstrucoes1() {
		return instrucoes1;
	}

	public void setInstrucoes1(String instrucoes1) {
		this.instrucoes1 = instrucoes1;
	}

	public String getInstrucoes2() {
		return instrucoes2;
	}

	public void setInstrucoes2(String instrucoes2) {
		this.instrucoes2 = instrucoes2;
	}

	public String getInstrucoes3() {
		return instrucoes3;
	}

	public void setInstrucoes3(String instrucoes3) {
		this.instrucoes3 = instrucoes3;
	}

	public String getInstrucoes4() {
		return instrucoes4;
	}

	public void setInstrucoes4(String instrucoes4) {
		this.instrucoes4 = instrucoes4;
	}

	public String getInstrucoes5() {
		return instrucoes5;
	}

	public void setInstrucoes5(String instrucoes5) {
		this.instrucoes5 = instrucoes5;
	}

	public String getInstrucoes6() {
		return instrucoes6;
	}

	public void setInstrucoes6(String instrucoes6) {
		this.instrucoes6 = instrucoes6;
	}

	public String getInstrucoes7() {
		return instrucoes7;
	}

	public void setInstrucoes7(String instrucoes7) {
		this.instrucoes7 = instrucoes7;
	}

	public String getInstrucoes8() {
		return instrucoes8;
	}

	public void setInstrucoes8(String instrucoes8) {
		this.instrucoes8 = instrucoes8;
	}

	public String getInstrucoes9() {
		return instrucoes9;
	}

	public void setInstrucoes9(String instrucoes9) {
		this.instrucoes9 = instrucoes9;
	}

	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}

	public void setLinhaDigitavel(String linhaDigitavel) {
		this.linhaDigitavel = linhaDigitavel;
	}

	public String getLocaisPagamento() {
		return locaisPagamento;
	}

	public void setLocaisPagamento(String locaisPagamento) {
		this.locaisPagamento = locaisPagamento;
	}

	public LoteArquivoRemessa getLoteArquivoRemessa() {
		return loteArquivoRemessa;
	}

	public void setLoteArquivoRemessa(LoteArquivoRemessa loteArquivoRemessa) {
		this.loteArquivoRemessa = loteArquivoRemessa;
	}

	public String getMotivoMovimentoRetorno() {
		return motivoMovimentoRetorno;
	}

	public void setMotivoMovimentoRetorno(String motivoMovimentoRetorno) {
		this.motivoMovimentoRetorno = motivoMovimentoRetorno;
	}

	public String getMotivoRetorno() {
		return motivoRetorno;
	}

	public void setMotivoRetorno(String motivoRetorno) {
		this.motivoRetorno = motivoRetorno;
	}

	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public Long getNumeroVenda() {
		return numeroVenda;
	}

	public void setNumeroVenda(Long numeroVenda) {
		this.numeroVenda = numeroVenda;
	}

	public String getQuantidadeMoeda() {
		return quantidadeMoeda;
	}

	public void setQuantidadeMoeda(String quantidadeMoeda) {
		this.quantidadeMoeda = quantidadeMoeda;
	}

	public SituacaoBoletoEnum getSituacaoBanco() {
		return situacaoBanco;
	}

	public void setSituacaoBanco(SituacaoBoletoEnum situacaoBanco) {
		this.situacaoBanco = situacaoBanco;
	}

	public CodigoMovimentacaoRemessaEnum getStatus() {
		return status;
	}

	public void setStatus(CodigoMovimentacaoRemessaEnum status) {
		this.status = status;
	}

	public String getStatusmovimentoretorno() {
		return statusmovimentoretorno;
	}

	public void setStatusmovimentoretorno(String statusmovimentoretorno) {
		this.statusmovimentoretorno = statusmovimentoretorno;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public BigDecimal getValorAcrescimos() {
		return valorAcrescimos;
	}

	public void setValorAcrescimos(BigDecimal valorAcrescimos) {
		this.valorAcrescimos = valorAcrescimos;
	}

	public BigDecimal getValorBoleto() {
		return valorBoleto;
	}

	public void setValorBoleto(BigDecimal valorBoleto) {
		this.valorBoleto = valorBoleto;
	}

	public BigDecimal getValorDeducoes() {
		return valorDeducoes;
	}

	public void setValorDeducoes(BigDecimal valorDeducoes) {
		this.valorDeducoes = valorDeducoes;
	}

	public BigDecimal getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(BigDecimal valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public String getValorMoeda() {
		return valorMoeda;
	}

	public void setValorMoeda(String valorMoeda) {
		this.valorMoeda = valorMoeda;
	}

	public BigDecimal getValorMulta() {
		return valorMulta;
	}

	public void setValorMulta(BigDecimal valorMulta) {
		this.valorMulta = valorMulta;
	}

	public String getVariacaoCarteira() {
		return variacaoCarteira;
	}

	public void setVariacaoCarteira(String variacaoCarteira) {
		this.variacaoCarteira = variacaoCarteira;
	}

	/**
	 * Agência / código do beneficiário of the account, e.g. "0001 - 9 / 1234 - 5".
	 */
	public String getAgenciaBeneficiarioFormatado() {
		// With contaCorrente set, joins its agency and account codes with " / "; a null code shows
		// as the text null.
		return contaCorrente == null ? null : contaCorrente.getCodigoDigitoAgencia() + " / " + contaCorrente.getCodigoDigitoConta();
	}

	/**
	 * The account's carteira, with its variação when it has one, e.g. "17-019".
	 */
	public String getCarteiraVariacaoCarteiraFormatado() {
		if (contaCorrente == null) {
			return null;
		}
		// A missing carteira becomes empty, so a carteira of null with variação "019" gives
		// "-019", and both missing give "".
		String carteira = Strings.nullToEmpty(contaCorrente.getNumeroCarteira());
		// The dash is added only when the variação is non-empty; carteira "17" with variação null
		// or "" gives "17".
		return Strings.isNullOrEmpty(contaCorrente.getVariacaoCarteira()) ? carteira : carteira + "-" + contaCorrente.getVariacaoCarteira();
	}

	/**
	 * The nosso número as the bank prints it, with its check digit.
	 */
	public String getNossoNumeroFormatado() {
		// No formatting is applied here: the stored text is already the printed form, so whatever
		// is stored is what gets printed.
		return nossoNumero;
	}

	public String getNossoNumeroSemFormatacao() {
		// Drops every non-digit, e.g. "12345678-9" becomes "123456789"; null stays null.
		return nossoNumero == null ? null : nossoNumero.replaceAll("\\D", "");
	}

	/**
	 * The digits before the check digit.
	 */
	public String getNossoNumeroSemDigito() {
		if (nossoNumero == null) {
			return null;
		}
		// Takes the later of the last '-' and the last '/', since a nosso número may hold both;
		// "24/123456-7" gives index 9.
		int separador = Math.max(nossoNumero.lastIndexOf('-'), nossoNumero.lastIndexOf('/'));
		// A separator after the first character cuts there; otherwise the last character is taken
		// as the digit, so "1234567" gives "123456" and "-5" gives "". An empty nossoNumero has no
		// last character, and substring throws.
		String semDigito = separador > 0 ? nossoNumero.substring(0, separador) : nossoNumero.substring(0, nossoNumero.length() - 1);
		// Removes any remaining separators, e.g. "24/123456" becomes "24123456".
		return semDigito.replaceAll("\\D", "");
	}
}
