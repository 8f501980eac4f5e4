/*
 * Defines the contract for a payment form attached to a fiscal document: amounts, card data,
 * credit and voucher movements, cheque, bank account, foreign currency and installments. The two
 * default methods translate the domain enums into the enums IFormaPagamentoDocumentoFiscal
 * expects, so implementers only supply getForma and getBandeiraCartao. setDocumentoFiscal and
 * setParcelasPagamento let each implementation bind its own document type and convert generic
 * parcel views into its own parcel entities.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.BandeiraCartaoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;

import java.math.BigDecimal;
import java.util.List;

public interface IFormaPagamento extends IFormaPagamentoDocumentoFiscal {
	
	/**
	 * Maps the domain FormaPagamentoEnum through getFormaDocumentoFiscal; a null forma makes this
	 * throw NullPointerException.
	 */
	@Override
	public default FormaPagamentoDocumentoFiscalEnum getFormaPagamento() {
		return this.getForma().getFormaDocumentoFiscal();
	}
	
	/**
	 * Maps the card brand the same way; when getBandeiraCartao returns null this throws
	 * NullPointerException.
	 */
	@Override
	public default BandeiraCartaoDocumentoFiscalEnum getBandeira() {
		return this.getBandeiraCartao().getBandeiraDocumentoFiscal();
	}
	
	public FormaPagamentoEnum getForma();

	public BigDecimal getValor();

	public BigDecimal getDesconto();

	public BigDecimal getAcrescimo();

	public BigDecimal getTroco();

	public BandeiraCartaoEnum getBandeiraCartao();

	public MaquinaCartao getMaquinaCartao();
	
	public MovimentacaoCreditoSaida getMovimentacaoCreditoSaida();

	public MovimentacaoCreditoEntrada getVale();

	public ChequeRecebido getCheque();
	
	public boolean isPagoAntecipadamente();

	public IDocFiscal getDocumentoFiscal();

	public String getObservacaoPagamento();

	/**
	 * Tells whether the movement for this payment was already generated. Whether the flag survives
	 * a reload depends on how the implementation maps it.
	 */
	public boolean isMovimentacaoGerada();

	public String getObservacao();
	
	public Conta getContaBancaria();

	public MovimentacaoPagamentoOutroEnum getMovimentacaoOutro();
	
	public void setMovimentacaoGerada(boolean movimentacaoGerada);
	
	public void setForma(FormaPagamentoEnum forma);
	
	public void setValorPago(BigDecimal valorPago);
	
	public void setValor(BigDecimal valor);
	
	public void setCnpjCredenciadora(String cnpjCredenciadora);

	public void setBandeiraCartao(BandeiraCartaoEnum bandeiraCartao);
	
	public void setNumeroTransacao(String numeroTransacao);

	public void setMaquinaCartao(MaquinaCartao maquinaCartao);

	public void setMovimentacaoCreditoSaida(MovimentacaoCreditoSaida movimentacaoCreditoSaida);

	public void setVale(MovimentacaoCreditoEntrada vale);

	public void setDesconto(BigDecimal desconto);

	public void setAcrescimo(BigDecimal acrescimo);

	public void setTroco(BigDecimal troco);

	public void setCheque(ChequeRecebido cheque);

	/**
	 * FormaPagamentoAuxiliarVenda and FormaPagamentoNFS silently ignore a document of a type other
	 * than the one they hold.
	 */
	public void setDocumentoFiscal(IDocFiscal documentoFiscal);

	public void setObservacaoPagamento(String observacao);

	public void setPagoAntecipadamente(boolean pagoAntecipadamente);

	public void setObservacao(String observacao);

	public void setContaBancaria(Conta contaBancaria);

	public void setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum movimentacaoOutro);

	/**
	 * Implementations that do not use duplicates may ignore this call, as both payment entities in
	 * this package do.
	 */
	public void setDuplicatasNota(List<DuplicataNota> duplicatasNota);

	/**
	 * Implementations convert each generic parcel into their own parcel type, replacing whatever
	 * parcels they held before.
	 */
	public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento);

	/**
	 * Implementations build it from the default reason followed by a reference to their fiscal
	 * document, such as the sale id or the RPS number.
	 */
	public String getMotivoMovimentacao();
	
	public abstract String getDescricaoForma();

	/**
	 * Foreign-currency amount, quote and currency are separate properties, and nothing in this
	 * interface ties them to getValor.
	 */
	public BigDecimal getValorMoedaEstrangeira();

	public BigDecimal getValorCotacaoMoedaEstrangeira();

	public Moeda getMoedaEstrangeira();

	public void setValorMoedaEstrangeira(BigDecimal valorMoedaEstrangeira);

	public void setValorCotacaoMoedaEstrangeira(BigDecimal valorCotacaoMoedaEstrangeira);

	public void setMoedaEstrangeira(Moeda moedaEstrangeira);
	
}
