/*
 * Payment form attached to a NotaContabil that keeps only an advance-payment flag, an observation
 * text and a movement-generated flag, all stored in its own fields. The fiscal-document, duplicate
 * and installment hooks inherited from FormaPagamentoAbstract store nothing: they return null, log
 * at info, or do nothing. Both observation accessor pairs read and write the same observacaoPedido
 * field.
 */
package br.com.velvonor.ecf.dominio.modelo.notaContabil;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoAbstract;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Lob;

import org.apache.log4j.Logger;

public class FormaPagamentoNotaContabil extends FormaPagamentoAbstract {

	private NotaContabil notaContabil;
	
	@Column(columnDefinition = "boolean default false")
	private boolean pagoAntecipadamente = false;
	
	@Column(nullable = true)
	@Lob
	private String observacaoPedido;
	
	@Column(columnDefinition = "Boolean default false")
	private boolean movimentacaoGerada;
	
	public NotaContabil getNotaContabil() {
		return notaContabil;
	}

	public void setNotaContabil(NotaContabil notaContabil) {
		this.notaContabil = notaContabil;
	}

	
	@Override
	public IDocFiscal getDocumentoFiscal() {
		return null;
	}

	@Override
	public void setDocumentoFiscal(IDocFiscal documento) {
		Logger.getLogger(this.getClass()).info("Não implementado, pois não este modelo não utiliza pagamentos");
	}

	@Override
	public void setDuplicatasNota(List<DuplicataNota> duplicatasNota) {
		Logger.getLogger(this.getClass()).info("Não implementado, pois não este modelo não utiliza duplicatas");
	}

	/**
	 * Discards the installment list without logging, unlike the two setters above.
	 */
	@Override
	public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento) {};
	
	/**
	 * @return the pagoAntecipadamente
	 */
	@Override
	public boolean isPagoAntecipadamente() {
		return pagoAntecipadamente;
	}

	/**
	 * @param pagoAntecipadamente the pagoAntecipadamente to set
	 */
	@Override
	public void setPagoAntecipadamente(boolean pagoAntecipadamente) {
		this.pagoAntecipadamente = pagoAntecipadamente;
	}

	/**
	 * @return the observacao
	 */
	@Override
	public String getObservacaoPagamento() {
		return observacaoPedido;
	}

	/**
	 * @param observacao the observacao to set
	 */
	@Override
	public void setObservacaoPagamento(String observacao) {
		this.observacaoPedido = observacao;
	}
	
	/**
	 * @return the observacaoPedido
	 */
	public String getObservacaoPedido() {
		return observacaoPedido;
	}

	/**
	 * @param observacaoPedido the observacaoPedido to set
	 */
	public void setObservacaoPedido(String observacaoPedido) {
		this.observacaoPedido = observacaoPedido;
	}

	@Override
	public boolean isMovimentacaoGerada() {
		return this.movimentacaoGerada;
	}

	@Override
	public void setMovimentacaoGerada(boolean movimentacaoGerada) {
		this.movimentacaoGerada = movimentacaoGerada;
		
	}

	@Override
	public String getMotivoMovimentacao() {
		return "";
	}
}
