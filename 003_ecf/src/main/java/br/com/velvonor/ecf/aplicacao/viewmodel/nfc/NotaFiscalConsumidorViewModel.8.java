package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ParcelaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.FormaPagamentoNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ModeloNotaContabilEnum;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.nfce.ConsultarNfcJob;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService {

	private Logger log = Logger.getLogger(getClass());
	
	private Map<NotaFiscalConsumidor, IRetornoSituacaoNota> mapRetornoConsultaNota;

	/**
	 * Header, items and payments are copied field by field into a new NotaContabil marked as model
	 * NFCE. Each copied item and payment points back to the new note.
	 */
	public NotaContabil converteNfcEmNotaContabil(NotaFiscalConsumidor nfc) {
		NotaContabil notaContabil = new NotaContabil();
		notaContabil.setDestinatario(nfc.getDestinatario());
		notaContabil.setNomeDestinatario(nfc.getNomeDestinatario());
		notaContabil.setCpfDestinatario(nfc.getCpfDestinatario());
		notaContabil.setDadosAdicionais(nfc.getDadosAdicionais());
		if (nfc.getVendedorFuncionario() != null) {
			notaFiscalConsumidor.setVendedorFuncionario(nfc
					.getVendedorFuncionario());
		}
		notaContabil.setTipoEmissao(nfc.getTipoEmissao());
		notaContabil.isConversao();
		notaContabil.setCpfDestinatario(nfc.getCpfDestinatario());
		notaContabil.setNatureza(nfc.getNatureza());
		notaContabil.setModeloEnum(ModeloNotaContabilEnum.NFCE);

		for (ItemNotaFiscalConsumidor item : nfc
				.getItensNotaFiscalConsumidor()) {
			ItemNotaContabil itemNfce = new ItemNotaContabil();
			itemNfce.setNotaContabil(notaContabil);
			itemNfce.setAliquotaCofins(item.getAliquotaCofins());
			itemNfce.setAliquotaIcms(item.getAliquotaIcms());
			itemNfce.setAliquotaPis(item.getAliquotaPis());
			itemNfce.setAliquotaIpi(item.getAliquotaIpi());
			itemNfce.setCfop(item.getCfop());
			itemNfce.setCstIcms(item.getCstIcms());
			itemNfce.setCstPisCofins(item.getCstPisCofins());
			itemNfce.setCstIpi(item.getCstIpi());
			itemNfce.setDescricaoProduto(item.getDescricaoProduto());
			itemNfce.setInfAdicional(item.getInfAdicional());
			itemNfce.setProduto(item.getProduto());
			itemNfce.setQuantidade(item.getQuantidade());
			itemNfce.setValorCofins(item.getValorCofins());
			itemNfce.setValorDesconto(item.getValorDesconto());
			itemNfce.setValorIcms(item.getValorIcms());
			itemNfce.setValorOutros(item.getValorOutros());
			itemNfce.setValorPis(item.getValorPis());
			itemNfce.setValorTotal(item.getValorTotal());
			itemNfce.setValorTotalTributacao(item.getValorTotalTributacao());
			itemNfce.setValorUnitario(item.getValorUnitario());
			itemNfce.setTipoItem(item.getTipoItem());
			itemNfce.setBaseCalcIcms(item.getBaseCalcIcms());
			itemNfce.setPercentualRedBCIcms(item.getPercentualRedBCIcms());
			itemNfce.setModalidadeBCST(item.getModalidadeBCST());
			itemNfce.setAliquotaIcmsST(item.getAliquotaIcmsST());
			itemNfce.setAliquotaIcmsSTDestino(item.getAliquotaIcmsSTDestino());
			itemNfce.setValorIcmsST(item.getValorIcmsST());
			itemNfce.setValorBCST(item.getValorBCST());
			itemNfce.setValorBCIcmsSTRet(item.getValorBCIcmsSTRet());
			itemNfce.setValorIcmsSTRet(item.getValorIcmsSTRet());
			itemNfce.setValorFrete(item.getValorFrete());
			itemNfce.setValorSeguro(item.getValorSeguro());
			itemNfce.setValorTaxaServico(item.getValorTaxaServico());
			
			itemNfce.setCodigoBeneficioFiscal(item.getCodigoBeneficioFiscal());
			itemNfce.setCfop(item.getCfop());
			notaContabil.adicionarItem(itemNfce);
		}

		for (FormaPagamentoNFC forma : nfc.getFormasPagamentos()) {
			FormaPagamentoNotaContabil formaNFC = new FormaPagamentoNotaContabil();
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setDocumentoFiscal(forma.getDocumentoFiscal());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setMovimentacaoCreditoSaida(forma
					.getMovimentacaoCreditoSaida());

			formaNFC.setNotaContabil(notaContabil);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			notaContabil.getFormasPagamentos().add(formaNFC);

		}

		return notaContabil;
	}
	
	/**
	 * The job runs asynchronously under the shared consultation rule, so consultations run one at
	 * a time. The map is filled from the job's completion callback, and only when the job ends OK.
	 * A failed consultation leaves no entry.
	 */
	private void consultarStatusNota(NotaFiscalConsumidor nfce) {
		final ConsultarNfcJob job = new ConsultarNfcJob("Consultando status da NFC-e", nfce);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					mapRetornoConsultaNota.put(nfce, job.getRetorno());
				}
			}
		});
		job.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
		job.schedule();
	}
	
	private BigDecimal getValorJurosItemContaGourmet(ItemContaGourmet item) {
		BigDecimal valorJurosTotal = BigDecimal.ZERO;
		for(ItemContaGourmet itemTemp : item.getContaGourmet().getProdutosBaixados()) {
			valorJurosTotal = valorJurosTotal.add(itemTemp.getJuros());
		}
		if(valorJurosTotal.compareTo(BigDecimal.ZERO) > 0) {
			// A single item keeps the whole interest, so no rounding is lost when splitting.
			if(item.getContaGourmet().getProdutosBaixados().size() == 1) {
				return valorJurosTotal;
			} else {
				// The item's interest is its share of the whole order's interest. With 6.00 of
				// interest and an item of 25.00 in a 100.00 order, perc is 25.00 and the result is
				// 6 / 100 * 25 = 1.50. The int passed to divide is a rounding mode, not a scale. A
				// zero order total throws ArithmeticException.
				BigDecimal perc = MoneyHelper.arredondarDuasCasas(item.getValorTotal().multiply(new BigDecimal(100)).divide(item.getContaGourmet().getValorTotal(), 2));
				return MoneyHelper.arredondarDuasCasas(valorJurosTotal.divide(new BigDecimal(100)).multiply(perc));
			}
		}
		return BigDecimal.ZERO;
	}
	
	private BigDecimal getValorJurosItemDelivery(ItemDelivery item) {
		BigDecimal valorJurosTotal = BigDecimal.ZERO;
		for(ItemDelivery itemTemp : item.getDelivery().getProdutos()) {
			valorJurosTotal = valorJurosTotal.add(itemTemp.getJuros());
		}
		if(valorJurosTotal.compareTo(BigDecimal.ZERO) > 0) {
			if(item.getDelivery().getProdutos().size() == 1) {
				return valorJurosTotal;
			} else {
				// Same proportional split as for ContaGourmet items, with the delivery total as
				// the base.
				BigDecimal perc = MoneyHelper.arredondarDuasCasas(item.getValorTotal().multiply(new BigDecimal(100)).divide(item.getDelivery().getValorTotal(), 2));
				return MoneyHelper.arredondarDuasCasas(valorJurosTotal.divide(new BigDecimal(100)).multiply(perc));
			}
		}
		return BigDecimal.ZERO;
	}
	
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		notaFiscalConsumidor.setTabelaPreco(tabelaPreco);
		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			// Item totals are rebuilt from the table price before the note is recalculated.
			// Recalculating first would use the old values.
			item.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));			
			item.setValorTotal(item.getValorUnitario().multiply(item.getQuantidade()));
		}
		recalcularValoresNota();
	}
	
	public void removerTabelaPreco() {
		notaFiscalConsumidor.setTabelaPreco(null);
		for (ItemNotaFiscalConsumidor produto : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			// Without a table, each item goes back to the product's commercial unit price, rounded
			// to two places.
			produto.setValorUnitario(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
			produto.setValorTotal(produto.getValorUnitario().multiply(produto.getQuantidade()));
		}
		recalcularValoresNota();
	}
	
	// remove os juros da forma de pagamento, rateando-os entre os itens da nota
	public void removerJurosFormaPagamento(BigDecimal juros) {
		
		// A null or zero amount leaves the items untouched.
		if(juros == null || juros.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}

		int quantidadeItens = notaFiscalConsumidor
				.getItensNotaFiscalConsumidor().size();
		// The rate is taken over the total without interest. A 110.00 note carrying 10.00 of
		// interest gives 10 * 100 / 100 = 10%, so a 50.00 item gives back 5.00.
		BigDecimal totalJuros = juros;
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED),
				notaFiscalConsumidor.getValorTotalNota().subtract(juros));
		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor
				.getItensNotaFiscalConsumidor()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			// quantidadeItens drops by one on each pass, so the last item takes whatever
			// totalJuros is left. Rounding leftovers end up on that item instead of being lost.
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			} else {
				jurosItem = MoneyHelper.dividir(
						item.getValorTotal().multiply(juros),
						MoneyHelper.ONE_HUNDRED);
			}

			// The item's share is removed only while it fits in the interest still left to hand
			// out. Otherwise only the remainder is removed, so the amount taken off never goes
			// above the interest passed in.
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				item.setValorJuros(item.getValorJuros().subtract(jurosItem));

				// An item whose share was larger than its own interest is floored at zero, not
				// left negative.
				if (item.getValorJuros().compareTo(BigDecimal.ZERO) < 0) {
					item.setValorJuros(BigDecimal.ZERO);
				}

				// A leftover of exactly one cent from rounding is treated as no interest at all.
				if (item.getValorJuros().compareTo(new BigDecimal("0.01")) == 0) {
					item.setValorJuros(BigDecimal.ZERO);
				}
			} else {
				item.setValorJuros(item.getValorJuros().subtract(totalJuros));
			}
			// The note is recalculated after each item, so later items and calcularTotalPago see
			// totals that already reflect the items before them. A failure in calcularTotalPago is
			// only logged and does not stop the loop.
			recalcularValoresNota();
			try {
				calcularTotalPago();
			} catch (Exception e) {
				log.error(e.getMessage());
			}

			totalJuros = totalJuros.subtract(jurosItem);
			quantidadeItens--;
		}
	}
	
	public IStatus converterContaGourmetEmNFCe(ContaGourmet contaGourmet, List<FormaPagamentoContaGourmet> formasPagamento) throws Exception {
		novaNota();
		buscarPreferenciasNota();

		BigDecimal vlrTroco = null;
		
		// Advance payments are flagged before they join the list, so the converted payments keep
		// that mark. The caller's list is changed in place.
		for(FormaPagamentoContaGourmet formaAdiantamento : contaGourmet.getFormasPagamentosAdiantados()) {
			formaAdiantamento.setPagoAntecipadamente(true);
		}
		
		formasPagamento.addAll(contaGourmet.getFormasPagamentosAdiantados());
		
		notaFiscalConsumidor.setDestinatario(contaGourmet.getCliente());
		notaFiscalConsumidor.setNomeDestinatario(contaGourmet.getNome());
		notaFiscalConsumidor.setCpfDestinatario(contaGourmet.getCpf());
		notaFiscalConsumidor.setDadosAdicionais(contaGourmet.getObservacao());
		if (contaGourmet.getGarcom() != null) {
			notaFiscalConsumidor.setVendedorFuncionario(contaGourmet.getGarcom());
		}
		
		for (ItemContaGourmet item : contaGourmet.getProdutosBaixados()) {
			// The stored acréscimo is folded into the unit value passed to the item.
			ItemNotaFiscalConsumidor itemNFC = adicionarItemNota(item.getProduto(), 
					item.getQuantidade(), item.getDesconto(), item.getJuros(), 
					item.getValorTaxaServico(), item.getValorItem().add(item.getAcrescimo()),
					item.getKitProduto(), false);
			
			// If any item cannot be added, the method stops before payments are copied or the note
			// is saved.
			if(itemNFC == null) {
				return Status.CANCEL_STATUS;
			}
			
			itemNFC.setDescricaoProduto(item.getDescricaoComAdicionais());
			
			for (AdicionalItemContaGourmet adicionalContaGourmet : item.getAdicionais()) {				
				itemNFC.getAdicionais().add(adicionalContaGourmet.getAdicional());				
			}
		}
		
		for (FormaPagamentoContaGourmet forma : formasPagamento) {
			FormaPagamentoNFC formaNFC = new FormaPagamentoNFC();
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setNotaFiscalConsumidor(notaFiscalConsumidor);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			formaNFC.setValor(forma.getValor());
			formaNFC.setTroco(forma.getTroco());
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setCheque(forma.getCheque());
			formaNFC.setClifor(forma.getClifor());
			formaNFC.setObservacao(forma.getObservacao());
			formaNFC.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			formaNFC.setContaBancaria(forma.getContaBancaria());
			if(forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
				
				List<ParcelaPagamentoNfc> parcelasNFC = Lists.newArrayList();
				for(ParcelaPagamentoContaGourmet parcela : forma.getParcelas()) {					
					ParcelaPagamentoNfc parcNfc = new ParcelaPagamentoNfc();
					parcNfc.setDataVencimento(parcela.getDataVencimento());
					parcNfc.setNumeroParcela(parcela.getNumeroParcela());
					parcNfc.setValor(parcela.getValor());										
					parcelasNFC.add(parcNfc);	
				}				
				formaNFC.setParcelas(parcelasNFC);
			}
			
			// Paying with customer credit needs a destinatario that has a CreditoCliente. The
			// balance is lowered right away by the amount paid, and the outgoing movement is
			// linked to this payment.
			if(formaNFC.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				CreditoCliente creditoCliente = notaFiscalConsumidor.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());				
				movimentacaoCredito.setFormaPagamento(formaNFC);
				
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaNFC.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			
			notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);
			
			// Change is summed across all payments. It stays null when there are no payments, and
			// each payment's troco must be non-null once a sum has started.
			if (vlrTroco == null) {
				vlrTroco = forma.getTroco();
			} else {
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
			
		}
		
		notaFiscalConsumidor.setValorTroco(vlrTroco);
		notaFiscalConsumidor.setContaGourmet(contaGourmet);
		recalcularValoresNota();			
		
		// The order password is generated only after the note has been saved successfully.
		if(salvarNotaFiscal().isOK()) {
			gerarSenhaPedido(notaFiscalConsumidor, contaGourmet);
			return Status.OK_STATUS;
		}
		
		
		return Status.CANCEL_STATUS;
		
	}
	

	/**
	 * Only the last selector given counts. With none, selecionado stays empty and nothing is set.
	 * Nothing happens either when the note has no positive service fee.
	 */
	public void inserirTaxaServicoItem(ItemNotaFiscalConsumidor item, int indiceAtual, String... taxaServicoSelecionado) {	
		String selecionado = "";
		for (String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
		}
		
		if (notaFiscalConsumidor.getTaxaServico() == null || notaFiscalConsumidor.getTaxaServico().compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}
		
		if (selecionado.equals("%")) {
			// In "%" mode the fee is a percentage of the unit price, multiplied by the quantity
			// for the item's total.
			BigDecimal valorTaxa = MoneyHelper.calcularValorPercentual(item.getValorUnitario(),
																		notaFiscalConsumidor.getTaxaServico());
			BigDecimal valorTaxaPrazo = MoneyHelper.calcularValorPercentual(item.getValorPrazo(),
																		notaFiscalConsumidor.getTaxaServico());
			
			item.setValorTaxaServico(item.getQuantidade().multiply(valorTaxa));
			item.setValorTaxaServicoPrazo(valorTaxaPrazo);
		} else if (selecionado.equals("R$")) {
			// In "R$" mode the fixed fee is split across all items of the note. indiceAtual picks
			// this item's part of the split.
			int quantidade = notaFiscalConsumidor.getItensNotaFiscalConsumidor().size();
						
			BigDecimal valorTaxa = MoneyHelper.ratearValorEntreProdutos(notaFiscalConsumidor.getTaxaServico(), 
					quantidade, indiceAtual);
			item.setValorTaxaServico(valorTaxa);
			item.setValorTaxaServicoPrazo(valorTaxa);
		}
				
	}

	public void inserirTaxaEntregaItem() {
		
		// With no items there is nothing to spread the freight over.
		if (notaFiscalConsumidor.getItensNotaFiscalConsumidor().isEmpty()) {
			return;
		}
		
		BigDecimal valorTotal = null;
		
		valorTotal = notaFiscalConsumidor.getValorFrete();
		
		// The note's freight is spread across its items, and the note is recalculated from the new
		// item values.
		CalculationHelper.distribuirValor(valorTotal, 
				notaFiscalConsumidor.getItensNotaFiscalConsumidor(),
				new CalculationHelper.ValueSetter<ItemNotaFiscalConsumidor>() {

					@Override
					public void setValue(ItemNotaFiscalConsumidor objeto, BigDecimal valor) {
						objeto.setValorFrete(valor);
					}
				});
		
		recalcularValoresNota();

	}

	
}
