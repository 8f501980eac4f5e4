/*
 * Carries one title read from a bank return file; a reader such as leituraLinhaCNAB400 fills it
 * through setters and callers read it back through getters, with no logic in between. The Itaú
 * CNAB 400 reader sets only part of the fields, so the rest stay null; the amounts it does set are
 * never null, since blank amount fields read as zero, while blank or zeroed dates read as null.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMoedaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Um título lido de um arquivo de retorno (segmentos T e U do CNAB 240 ou um detalhe do CNAB
 * 400). Os campos que o layout do banco não traz ficam nulos.
 */
public class BoletoRetorno {

	/**
	 * Bank that produced the return; the Itaú reader always sets ITAU.
	 */
	private BancosEnum banco;
	/**
	 * Left null by the Itaú CNAB 400 reader, as are codigoRemessa, dvAgencia, dvContaAgencia and
	 * numeroContrato.
	 */
	private String loteServico;
	/**
	 * For Itaú, the six characters at the end of the line, kept as text with their leading zeros.
	 */
	private String numeroSequencialRegistro;
	private String codigoRemessa;
	/**
	 * Agency, account and DAC are stored as read, untrimmed, so leading zeros are kept.
	 */
	private String numeroAgencia;
	private String dvAgencia;
	private String numeroConta;
	private String dvConta;
	private String dvContaAgencia;
	/**
	 * The company's own reference from the return line, trimmed of padding.
	 */
	private String identificacaoEmpresa;
	private String numeroContrato;
	/**
	 * For Itaú, eight characters without the DAC.
	 */
	private String nossoNumero;
	/**
	 * Document number the company sent, trimmed.
	 */
	private String numeroDocumento;
	/**
	 * Carteira, currency, payer inscription type and payer inscription number are left null by the
	 * Itaú reader.
	 */
	private CodigoCarteiraEnum codigoCarteira;
	private CodigoMoedaEnum codigoMoeda;
	/**
	 * The movement code, its description and the title situation are set together from one lookup,
	 * and all three stay null when the code is unknown.
	 */
	private CodigoMovimentacaoRetornoEnum codigoMovimentoRetorno;
	private String motivoRetorno;
	private SituacaoBoletoEnum situacaoBoleto;
	/**
	 * In the Itaú reader, dates from a blank or zeroed field are null, not an error.
	 */
	private Date dataVencimento;
	private Date dataOcorrencia;
	private Date dataCredito;
	/**
	 * Bank, agency and agency check digit where the title was collected; the bank comes from
	 * BancosEnum.findByCodigo on a three-character code.
	 */
	private BancosEnum bancoCobradoRecebido;
	private String agenciaCobradaRecebida;
	private String dvAgenciaCobradaRecebida;
	private TipoInscricaoEmpresaEnum sacadoTipoInscricao;
	private String sacadoNumeroInscricao;
	/**
	 * Payer name as the bank returned it, trimmed of padding.
	 */
	private String sacadoNome;
	/**
	 * Itaú amounts are read with two implied decimals, so 0000000015050 becomes 150.50 and a blank
	 * field becomes zero.
	 */
	private BigDecimal valorTitulo;
	private BigDecimal valorTarifa;
	/**
	 * Added charges, read from offsets 266-278 by the Itaú reader.
	 */
	private BigDecimal valorAcrecimo;
	private BigDecimal valorDesconto;
	private BigDecimal valorAbatimento;
	private BigDecimal valorIOF;
	private BigDecimal valorPago;
	/**
	 * Net amount and other expenses are left null by the Itaú reader, unlike the other amounts.
	 */
	private BigDecimal valorLiquido;
	private BigDecimal valorOutrasDespesas;
	/**
	 * Other credits, read from offsets 279-291 by the Itaú reader.
	 */
	private BigDecimal valorOutrosCreditos;

	public BancosEnum getBanco() {
		return banco;
	}

	public void setBanco(BancosEnum banco) {
		this.banco = banco;
	}

	public String getLoteServico() {
		return loteServico;
	}

	public void setLoteServico(String loteServico) {
		this.loteServico = loteServico;
	}

	public String getNumeroSequencialRegistro() {
		return numeroSequencialRegistro;
	}

	public void setNumeroSequencialRegistro(String numeroSequencialRegistro) {
		this.numeroSequencialRegistro = numeroSequencialRegistro;
	}

	public String getCodigoRemessa() {
		return codigoRemessa;
	}

	public void setCodigoRemessa(String codigoRemessa) {
		this.codigoRemessa = codigoRemessa;
	}

	public String getNumeroAgencia() {
		return numeroAgencia;
	}

	public void setNumeroAgencia(String numeroAgencia) {
		this.numeroAgencia = numeroAgencia;
	}

	public String getDvAgencia() {
		return dvAgencia;
	}

	public void setDvAgencia(String dvAgencia) {
		this.dvAgencia = dvAgencia;
	}

	public String getNumeroConta() {
		return numeroConta;
	}

	public void setNumeroConta(String numeroConta) {
		this.numeroConta = numeroConta;
	}

	public String getDvConta() {
		return dvConta;
	}

	public void setDvConta(String dvConta) {
		this.dvConta = dvConta;
	}

	public String getDvContaAgencia() {
		return dvContaAgencia;
	}

	public void setDvContaAgencia(String dvContaAgencia) {
		this.dvContaAgencia = dvContaAgencia;
	}

	public String getIdentificacaoEmpresa() {
		return identificacaoEmpresa;
	}

	public void setIdentificacaoEmpresa(String identificacaoEmpresa) {
		this.identificacaoEmpresa = identificacaoEmpresa;
	}

	public String getNumeroContrato() {
		return numeroContrato;
	}

	public void setNumeroContrato(String numeroContrato) {
		this.numeroContrato = numeroContrato;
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

	public CodigoCarteiraEnum getCodigoCarteira() {
		return codigoCarteira;
	}

	public void setCodigoCarteira(CodigoCarteiraEnum codigoCarteira) {
		this.codigoCarteira = codigoCarteira;
	}

	public CodigoMoedaEnum getCodigoMoeda() {
		return codigoMoeda;
	}

	public void setCodigoMoeda(CodigoMoedaEnum codigoMoeda) {
		this.codigoMoeda = codigoMoeda;
	}

	public CodigoMovimentacaoRetornoEnum getCodigoMovimentoRetorno() {
		return codigoMovimentoRetorno;
	}

	/**
	 * Setting the code does not fill motivoRetorno or situacaoBoleto; the reader sets those
	 * separately.
	 */
	public void setCodigoMovimentoRetorno(CodigoMovimentacaoRetornoEnum codigoMovimentoRetorno) {
		this.codigoMovimentoRetorno = codigoMovimentoRetorno;
	}

	public String getMotivoRetorno() {
		return motivoRetorno;
	}

	/**
	 * Holds the description of the movement code, copied by the reader rather than taken from the
	 * file.
	 */
	public void setMotivoRetorno(String motivoRetorno) {
		this.motivoRetorno = motivoRetorno;
	}

	public SituacaoBoletoEnum getSituacaoBoleto() {
		return situacaoBoleto;
	}

	public void setSituacaoBoleto(SituacaoBoletoEnum situacaoBoleto) {
		this.situacaoBoleto = situacaoBoleto;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public Date getDataOcorrencia() {
		return dataOcorrencia;
	}

	/**
	 * Date of the bank event that the movement code describes.
	 */
	public void setDataOcorrencia(Date dataOcorrencia) {
		this.dataOcorrencia = dataOcorrencia;
	}

	public Date getDataCredito() {
		return dataCredito;
	}

	public void setDataCredito(Date dataCredito) {
		this.dataCredito = dataCredito;
	}

	public BancosEnum getBancoCobradoRecebido() {
		return bancoCobradoRecebido;
	}

	public void setBancoCobradoRecebido(BancosEnum bancoCobradoRecebido) {
		this.bancoCobradoRecebido = bancoCobradoRecebido;
	}

	public String getAgenciaCobradaRecebida() {
		return agenciaCobradaRecebida;
	}

	public void setAgenciaCobradaRecebida(String agenciaCobradaRecebida) {
		this.agenciaCobradaRecebida = agenciaCobradaRecebida;
	}

	public String getDvAgenciaCobradaRecebida() {
		return dvAgenciaCobradaRecebida;
	}

	public void setDvAgenciaCobradaRecebida(String dvAgenciaCobradaRecebida) {
		this.dvAgenciaCobradaRecebida = dvAgenciaCobradaRecebida;
	}

	public TipoInscricaoEmpresaEnum getSacadoTipoInscricao() {
		return sacadoTipoInscricao;
	}

	public void setSacadoTipoInscricao(TipoInscricaoEmpresaEnum sacadoTipoInscricao) {
		this.sacadoTipoInscricao = sacadoTipoInscricao;
	}

	public String getSacadoNumeroInscricao() {
		return sacadoNumeroInscricao;
	}

	public void setSacadoNumeroInscricao(String sacadoNumeroInscricao) {
		this.sacadoNumeroInscricao = sacadoNumeroInscricao;
	}

	public String getSacadoNome() {
		return sacadoNome;
	}

	public void setSacadoNome(String sacadoNome) {
		this.sacadoNome = sacadoNome;
	}

	public BigDecimal getValorTitulo() {
		return valorTitulo;
	}

	public void setValorTitulo(BigDecimal valorTitulo) {
		this.valorTitulo = valorTitulo;
	}

	public BigDecimal getValorTarifa() {
		return valorTarifa;
	}

	public void setValorTarifa(BigDecimal valorTarifa) {
		this.valorTarifa = valorTarifa;
	}

	public BigDecimal getValorAcrecimo() {
		return valorAcrecimo;
	}

	public void setValorAcrecimo(BigDecimal valorAcrecimo) {
		this.valorAcrecimo = valorAcrecimo;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorAbatimento() {
		return valorAbatimento;
	}

	public void setValorAbatimento(BigDecimal valorAbatimento) {
		this.valorAbatimento = valorAbatimento;
	}

	public BigDecimal getValorIOF() {
		return valorIOF;
	}

	public void setValorIOF(BigDecimal valorIOF) {
		this.valorIOF = valorIOF;
	}

	public BigDecimal getValorPago() {
		return valorPago;
	}

	public void setValorPago(BigDecimal valorPago) {
		this.valorPago = valorPago;
	}

	public BigDecimal getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(BigDecimal valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public BigDecimal getValorOutrasDespesas() {
		return valorOutrasDespesas;
	}

	public void setValorOutrasDespesas(BigDecimal valorOutrasDespesas) {
		this.valorOutrasDespesas = valorOutrasDespesas;
	}

	public BigDecimal getValorOutrosCreditos() {
		return valorOutrosCreditos;
	}

	/**
	 * Nothing here keeps the amounts consistent with each other; each setter stores its value as
	 * given.
	 */
	public void setValorOutrosCreditos(BigDecimal valorOutrosCreditos) {
		this.valorOutrosCreditos = valorOutrosCreditos;
	}

}
