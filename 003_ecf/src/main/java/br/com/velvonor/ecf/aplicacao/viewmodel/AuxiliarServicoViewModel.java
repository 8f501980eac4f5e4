/*
 * Holds the screen-side logic of an auxiliary service document (AuxiliarServico). It decides when
 * the document may still be edited, creates new or cloned documents, and recomputes gross, net,
 * discount, paid and change totals from the items and payments. It also turns payments into cash
 * movements, provisioned receivables or settled accounts. Cancellation checks the cash register,
 * reverses those records, restores customer credit and vouchers, and cancels linked billing. The
 * valorTroco field is shared: getCalcularValorTotalPagoETroco sets it and setarTroco reads it, so
 * the calculation must run first.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.VelvonorReportCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.AuxiliarServicoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ParcelaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Extends AuxiliarServicoService, so the current document (the auxiliarServico field and
 * getAuxiliarServico) and persistence calls such as salvar and findProximoNumero come from the
 * superclass.
 */
public class AuxiliarServicoViewModel extends AuxiliarServicoService {

	private static Logger log = Logger.getLogger(AuxiliarServicoViewModel.class);
	/**
	 * Signed result of net value minus amount paid from the last getCalcularValorTotalPagoETroco
	 * call; a negative value means the customer paid more than owed. It starts at zero, so
	 * setarTroco does nothing before a calculation has run.
	 */
	private BigDecimal valorTroco = BigDecimal.ZERO;

	public boolean getAuxiliarLiberadoEdicao() {
		// Editable while any payment has not been persisted yet, or the document itself is new
		for (FormaPagamentoAuxiliarServico forma : getAuxiliarServico().getFormasPagamentos()) {
			if (forma.getId() == null) {
				return true;
			}
		}
		// Reached when every payment already has an id or the payment list is empty; then only an
		// unsaved document stays editable.
		if (getAuxiliarServico().getId() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Same as getAuxiliarLiberadoEdicao but false for warranty documents; the warranty flag is
	 * read from the inherited auxiliarServico field, while the edit check goes through
	 * getAuxiliarServico().
	 */
	public boolean isLiberadaEdicaoAndNotGarantia() {
		if (getAuxiliarLiberadoEdicao() && !auxiliarServico.isAuxiliarGarantia()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when there is at least one payment, editing is allowed and the document is not a
	 * warranty; an empty payment list gives false.
	 */
	public boolean getAuxiliarLiberadoEdicaoOrSemFormaPagamento() {
		if (!getAuxiliarServico().getFormasPagamentos().isEmpty() && getAuxiliarLiberadoEdicao() && !auxiliarServico.isAuxiliarGarantia()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when there is at least one item, editing is allowed and the document is not a
	 * warranty; an empty item list gives false.
	 */
	public boolean getAuxiliarLiberadoEdicaoOrSemItens() {
		if (!getAuxiliarServico().getItensServico().isEmpty() && getAuxiliarLiberadoEdicao() && !auxiliarServico.isAuxiliarGarantia()) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the document is editable, has items, is not a warranty and is not yet fully
	 * paid. Example: net 100.00 with payments 60.00 and 40.00 sums to 100.00, and the comparison
	 * gives 0, so the result is false; with only 60.00 paid it is true. With no payments the paid
	 * check is skipped and the result is true.
	 */
	public boolean getAuxiliarLiberadaEdicaoOrHasPagamento() {
		if (!getAuxiliarLiberadoEdicao()) {
			return false;
		}
		// This call repeats the edit check and adds the non-empty items and non-warranty
		// conditions.
		if (!getAuxiliarLiberadoEdicaoOrSemItens()) {
			return false;
		}
		BigDecimal totalPago = BigDecimal.ZERO;
		for (FormaPagamentoAuxiliarServico forma : getAuxiliarServico().getFormasPagamentos()) {
			// Plain BigDecimal addition, so a null valorPago throws a NullPointerException here.
			totalPago = totalPago.add(forma.getValorPago());
		}
		if (!getAuxiliarServico().getFormasPagamentos().isEmpty() && getAuxiliarServico().getValorLiquido().compareTo(totalPago) <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Builds an unsaved document for the logged company: today's date, next number from
	 * findProximoNumero, the company's own client/supplier record as provider, NORMAL status and
	 * every money total set to zero, so later arithmetic on them doesn't start from null.
	 */
	public AuxiliarServico getNovaAuxiliarServico() {
		AuxiliarServico auxiliarServico = new AuxiliarServico();
		auxiliarServico.setDataEmissao(new Date());
		auxiliarServico.setEmpresa(EmpresaHelper.getEmpresaLogada());
		auxiliarServico.setItensServico(new ArrayList<>());
		auxiliarServico.setNumero(findProximoNumero());
		auxiliarServico.setPrestador(EmpresaHelper.getEmpresaLogada().getCliFor());
		auxiliarServico.setStatus(StatusNFSeRpsEnum.NORMAL);
		auxiliarServico.setTroco(BigDecimal.ZERO);
		auxiliarServico.setValorTotalPago(BigDecimal.ZERO);
		auxiliarServico.setValorLiquido(BigDecimal.ZERO);
		auxiliarServico.setValorTotalDesconto(BigDecimal.ZERO);
		auxiliarServico.setValorTotal(BigDecimal.ZERO);
		// The default group is set only when a preference record exists; otherwise it stays unset.
		Preferencia prefs = new PreferenciaService().find();
		if (prefs != null) {
			auxiliarServico.setGrupo(prefs.getGrupoPadraoAuxiliarServico());
		}
		return auxiliarServico;
	}

	/**
	 * Sums the payments into valorTotalPago, keeps net minus paid with its sign in the valorTroco
	 * field, and stores the absolute value as the document's troco. Example: net 80.00 and paid
	 * 100.00 give -20.00 in valorTroco and 20.00 as troco. Net 100.00 and paid 70.00 give 30.00 in
	 * both, so troco also carries an amount still owed.
	 */
	public void getCalcularValorTotalPagoETroco(AuxiliarServico auxiliarServico) {
		BigDecimal totalPago = BigDecimal.ZERO;
		for (FormaPagamentoAuxiliarServico forma : auxiliarServico.getFormasPagamentos()) {
			totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
		}
		auxiliarServico.setValorTotalPago(totalPago);
		BigDecimal troco = MoneyHelper.subtrair(auxiliarServico.getValorLiquido(), auxiliarServico.getValorTotalPago());
		// The sign is kept here so setarTroco can tell overpayment (negative) from a shortfall.
		setValorTroco(troco);
		if (troco.compareTo(BigDecimal.ZERO) < 0) {
			troco = troco.negate();
		}
		auxiliarServico.setTroco(troco);
	}

	/**
	 * Acts only on overpayment. With valorTroco at -20.00, troco becomes 20.00 and that amount is
	 * passed to FormaPagamentoViewModel.lancarValorTrocoNoPagamento. A zero or positive value
	 * (exact or short payment) leaves the document unchanged.
	 */
	public void setarTroco() {
		if (valorTroco.compareTo(BigDecimal.ZERO) >= 0) {
			return;
		}
		auxiliarServico.setTroco(valorTroco.negate());
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(auxiliarServico, auxiliarServico.getTroco());
	}

	/**
	 * Copies the customer, group, items, totals and warranty flag of notaOld into a fresh document
	 * from getNovaAuxiliarServico. Payments and id are not copied, and status stays NORMAL, so the
	 * clone is unsaved and unpaid. Totals are copied as they are, not recomputed.
	 */
	public AuxiliarServico cloneAuxiliarServico(AuxiliarServico notaOld) {
		AuxiliarServico newAuxiliar = getNovaAuxiliarServico();
		newAuxiliar.setDataEmissao(new Date());
		newAuxiliar.setEmpresa(EmpresaHelper.getEmpresaLogada());
		newAuxiliar.setTomador(notaOld.getTomador());
		// Falls back to the logged company's default group when the source document has none.
		newAuxiliar.setGrupo(notaOld.getGrupo() != null ? notaOld.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoAuxiliarServico());
		newAuxiliar.setItensServico(new ArrayList<>());
		for (ItemAuxiliarServico itemOld : notaOld.getItensServico()) {
			// Each item is a new object tied to newAuxiliar, so the old items stay attached to
			// notaOld.
			ItemAuxiliarServico newItem = new ItemAuxiliarServicoViewModel().getNovoItemAuxiliarServico(newAuxiliar);
			newItem.setValorDesconto(itemOld.getValorDesconto());
			newItem.setValorServicoLiquido(itemOld.getValorServicoLiquido());
			newItem.setQuantidade(itemOld.getQuantidade());
			newItem.setAuxiliarServico(newAuxiliar);
			newItem.setValorServico(itemOld.getValorServico());
			newItem.setDescricaoServico(itemOld.getDescricaoServico());
			newItem.setServico(itemOld.getServico());
			newAuxiliar.getItensServico().add(newItem);
		}
		// findProximoNumero is called again here, after the call inside getNovaAuxiliarServico,
		// and this result replaces the earlier number.
		newAuxiliar.setNumero(findProximoNumero());
		newAuxiliar.setPrestador(EmpresaHelper.getEmpresaLogada().getCliFor());
		newAuxiliar.setValorLiquido(notaOld.getValorLiquido());
		newAuxiliar.setValorTotalDesconto(notaOld.getValorTotalDesconto());
		newAuxiliar.setValorTotal(notaOld.getValorTotal());
		newAuxiliar.setAuxiliarGarantia(notaOld.isAuxiliarGarantia());
		return newAuxiliar;
	}

	/**
	 * Gross total sums valorServico times quantidade, or valorServico alone when quantity is null.
	 * Net comes from getCalcularValorTotalNotaLiquido, and discount is gross minus net. Example:
	 * an item of 10.00 x 3 with 5.00 discount plus an item of 20.00 with null quantity and no
	 * discount gives gross 50.00, net 45.00 and discount 5.00. The document is updated in place
	 * and the gross is returned.
	 */
	public BigDecimal getCalcularValorTotalAuxiliar(AuxiliarServico notaFiscal) {
		BigDecimal valorTotal = BigDecimal.ZERO;
		for (ItemAuxiliarServico itemNota : notaFiscal.getItensServico()) {
			valorTotal = valorTotal.add(itemNota.getQuantidade() != null ? itemNota.getValorServico().multiply(itemNota.getQuantidade()) : itemNota.getValorServico());
		}

		notaFiscal.setValorTotal(valorTotal);
		notaFiscal.setValorLiquido(getCalcularValorTotalNotaLiquido(notaFiscal));
		notaFiscal.setValorTotalDesconto(MoneyHelper.subtrair(notaFiscal.getValorTotal(), notaFiscal.getValorLiquido()));

		return valorTotal;
	}

	/**
	 * Takes the payment's discount off the items' combined discount and spreads what remains
	 * proportionally over item values. Example: items 60.00 and 40.00 with discounts 6.00 and
	 * 4.00, and a payment discount of 5.00. The remaining 5.00 is 5% of 100.00, so the items get
	 * 3.00 and 2.00. The totals used here add valorServico without quantity.
	 */
	public void removerDescontoItens(AuxiliarServico notaFiscal, FormaPagamentoAuxiliarServico formaPagamento) {
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal valorTotalDesconto = BigDecimal.ZERO;

		for (ItemAuxiliarServico itemNota : notaFiscal.getItensServico()) {
			valorTotal = valorTotal.add(itemNota.getValorServico());
			valorTotalDesconto = valorTotalDesconto.add(itemNota.getValorDesconto());
		}

		// Returns after the sums when the payment carried no discount, leaving the items
		// untouched.
		if (formaPagamento.getDesconto().compareTo(BigDecimal.ZERO) == 0)
			return;

		valorTotalDesconto = valorTotalDesconto.subtract(formaPagamento.getDesconto());
		// The percentage keeps 20 decimal places so the per-item split loses little to rounding.
		BigDecimal percentualDesconto = MoneyHelper.dividir(MoneyHelper.multiplicar(valorTotalDesconto, MoneyHelper.ONE_HUNDRED), valorTotal, 20);

		ItemAuxiliarServicoViewModel itemServicoViewModel = new ItemAuxiliarServicoViewModel();
		BigDecimal totalDescontoRateado = BigDecimal.ZERO;

		for (ItemAuxiliarServico itemNota : notaFiscal.getItensServico()) {
			BigDecimal valorCalculadoDesconto = MoneyHelper.dividir(MoneyHelper.multiplicar(itemNota.getValorServico(), percentualDesconto), MoneyHelper.ONE_HUNDRED);

			totalDescontoRateado = totalDescontoRateado.add(valorCalculadoDesconto);

			// When rounding pushes the running sum above the target, this item's share drops by
			// one cent; the running sum itself is not lowered by that cent.
			if (totalDescontoRateado.compareTo(valorTotalDesconto) > 0) {
				valorCalculadoDesconto = MoneyHelper.subtrair(valorCalculadoDesconto, BigDecimal.valueOf(0.01));
			}
			itemNota.setValorDesconto(valorCalculadoDesconto);
			// Recomputes the item's own values from its new discount; reassigning the loop
			// variable does not change the list.
			itemNota = itemServicoViewModel.getCalcularValorItem(itemNota);
		}
		// Refreshes the document's gross, net and discount from the changed items.
		getCalcularValorTotalAuxiliar(notaFiscal);
	}

	/**
	 * Net per item is the same gross as above (value times quantity, or value when quantity is
	 * null) minus the item discount, summed over all items. It also writes net to the document;
	 * the caller then sets the same value again.
	 */
	private BigDecimal getCalcularValorTotalNotaLiquido(AuxiliarServico notaFiscal) {
		BigDecimal valorTotalLiquido = BigDecimal.ZERO;
		for (ItemAuxiliarServico itemNota : notaFiscal.getItensServico()) {
			valorTotalLiquido = valorTotalLiquido.add(MoneyHelper.subtrair(itemNota.getQuantidade() != null ? itemNota.getValorServico().multiply(itemNota.getQuantidade()) : itemNota.getValorServico(), itemNota.getValorDesconto()));
		}
		notaFiscal.setValorLiquido(valorTotalLiquido);
		return valorTotalLiquido;
	}

	/**
	 * Records cash movements for payments and books change. A voucher issued as change is printed,
	 * and a separate cash change movement is booked only when troco is positive and no change
	 * voucher was found.
	 */
	public void gerarCaixaNota(AuxiliarServico auxiliarServico) {
		MovimentacaoCaixaService movimentacaoCaixaService = new MovimentacaoCaixaService();
		boolean isValeTroco = false;
		for (FormaPagamentoAuxiliarServico pgto : auxiliarServico.getFormasPagamentos()) {
			// Customer credit and vouchers don't move cash here, and isMovimentacaoGerada prevents
			// a second movement for a payment already recorded.
			if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE) && !pgto.isMovimentacaoGerada()) {
				movimentacaoCaixaService.gerarMovimentacaoTransmissaoAuxiliarServico(pgto.getMotivoMovimentacao(), "SV", pgto.getValorPago(), auxiliarServico, pgto.getForma());
			}
			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null) {
				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
				isValeTroco = true;
			}
		}
		// When change was handed out as a voucher, no cash change movement is booked.
		if (auxiliarServico.getTroco().compareTo(BigDecimal.ZERO) > 0 && !isValeTroco)
			movimentacaoCaixaService.gerarMovimentacaoTrocoAuxiliarServico("Troco para cliente referente a pagamento do Auxiliar Servico Nº:" + auxiliarServico.getNumero(), "TR", auxiliarServico.getTroco(), auxiliarServico);
	}

	/**
	 * First assigns the change to one payment, then handles each payment. OUTROS with
	 * NAO_MOVIMENTAR is skipped. Crediário, cards, boleto and OUTROS with PROVISIONAR are
	 * provisioned per installment when they have installments. Any other form, except customer
	 * credit and voucher, is settled directly and the document is saved.
	 */
	public void gerarContaPagamentoNota(AuxiliarServico auxServico) {
		lancarValorTrocoNoPagamento(auxServico);

		for (FormaPagamentoAuxiliarServico pgto : auxServico.getFormasPagamentos()) {
			if (pgto.getForma().equals(FormaPagamentoEnum.OUTROS) && pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR)) {
				continue;
			}
			// A card, boleto or crediário payment without installments falls to the else branch
			// and is settled at once.
			if ((pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO) || pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO) || pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || pgto.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO) || (pgto.getForma().equals(FormaPagamentoEnum.OUTROS) && pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.PROVISIONAR))) && pgto.getParcelas() != null && !pgto.getParcelas().isEmpty()) {
				FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());
			} else if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				baixarContaPagarReceber(pgto, auxServico);
			}

			// Prints the change voucher linked to a voucher payment.
			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null) {
				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
			}
		}
	}

	/**
	 * Assigns the document's valorTroco to the first payment that can cover it, searching cash,
	 * then cheque, then cards, then vouchers. A pass stops when a payment already carries exactly
	 * that change, or when its valorPago is strictly greater and it takes the change. Example:
	 * change 15.00 with cash 10.00 and cheque 50.00; the cash fails the greater-than test, so the
	 * cheque gets troco 15.00. Null or zero change, or no qualifying payment, changes nothing.
	 */
	private void lancarValorTrocoNoPagamento(AuxiliarServico auxiliarServico) {
		if (auxiliarServico.getValorTroco() != null && auxiliarServico.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			for (FormaPagamentoAuxiliarServico pgto : auxiliarServico.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
					if (pgto.getTroco().compareTo(auxiliarServico.getValorTroco()) == 0) {
						return;
					} else if (pgto.getValorPago().compareTo(auxiliarServico.getValorTroco()) > 0) {
						pgto.setTroco(auxiliarServico.getValorTroco());
						return;
					}
				}
			}
			for (FormaPagamentoAuxiliarServico pgto : auxiliarServico.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
					if (pgto.getTroco().compareTo(auxiliarServico.getValorTroco()) == 0) {
						return;
					} else if (pgto.getValorPago().compareTo(auxiliarServico.getValorTroco()) > 0) {
						pgto.setTroco(auxiliarServico.getValorTroco());
						return;
					}
				}
			}
			for (FormaPagamentoAuxiliarServico pgto : auxiliarServico.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
					if (pgto.getTroco().compareTo(auxiliarServico.getValorTroco()) == 0) {
						return;
					} else if (pgto.getValorPago().compareTo(auxiliarServico.getValorTroco()) > 0) {
						pgto.setTroco(auxiliarServico.getValorTroco());
						return;
					}
				}
			}
			for (FormaPagamentoAuxiliarServico pgto : auxiliarServico.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
					if (pgto.getTroco().compareTo(auxiliarServico.getValorTroco()) == 0) {
						return;
					} else if (pgto.getValorPago().compareTo(auxiliarServico.getValorTroco()) > 0) {
						pgto.setTroco(auxiliarServico.getValorTroco());
						return;
					}
				}
			}
			return;
		}
	}

	/**
	 * Creates and saves receivables for one payment: one per installment, or a single account due
	 * today for the whole amount paid.
	 */
	@Deprecated
	public void provisionarContaPagarReceber(FormaPagamentoAuxiliarServico pgto, AuxiliarServico auxiliarServico) {
		ContaPagarReceberViewModel contaViewModel = new ContaPagarReceberViewModel();
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		List<ContaPagarReceber> contas = Lists.newArrayList();

		if (pgto.getParcelas() != null && !pgto.getParcelas().isEmpty()) {
			for (ParcelaPagamentoAuxiliarServico parcela : pgto.getParcelas()) {
				ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
				// Only card payments get a settlement bank account, taken from the card machine;
				// other forms get null.
				contaPagarReceber.setContaBaixa(!pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) && !pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO) ? null : pgto.getMaquinaCartao().getContaBancaria());
				contaPagarReceber.setNatureza(pref.getNaturezaPadraoAuxiliarServico());
				contaPagarReceber.setAuxiliarServico(auxiliarServico);
				contaPagarReceber.setFormaPagamento(pgto.getForma());
				contaPagarReceber.setDtEmissaoRps(new Date());
				contaPagarReceber.setNumeroRps(auxiliarServico.getNumero());
				contaPagarReceber.setDataVencimento(parcela.getDataVencimento());
				contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
				contaPagarReceber.setClienteFornecedor(auxiliarServico.getTomador());
				contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
				contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Auxiliar de Serviço".toString()));
				contaPagarReceber.setGrupoDespesaReceita(pref.getGrupoPadraoAuxiliarServico());
				contaPagarReceber.setObservacao("Conta oriunda da emissão de Aux. Serviço");
				contaPagarReceber.setNrParcela(parcela.getNumeroParcela());
				contaPagarReceber.setValor(parcela.getValor());
				contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
				contaViewModel.salvar(contaPagarReceber);
				contas.add(contaPagarReceber);
			}
			// Promissory notes are printed only for CREDIARIO installments.
			if (pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO))
				ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
		} else {
			// The single-account branch takes the NFS-e nature, the NFS-e origin and the NFC group
			// from preferences, unlike the installment branch.
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			contaPagarReceber.setNatureza(pref.getNaturezaPadraoNfs());
			contaPagarReceber.setAuxiliarServico(auxiliarServico);
			contaPagarReceber.setFormaPagamento(pgto.getForma());
			contaPagarReceber.setDtEmissaoRps(new Date());
			contaPagarReceber.setNumeroRps(auxiliarServico.getNumero());
			contaPagarReceber.setDataVencimento(new Date());
			contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
			contaPagarReceber.setClienteFornecedor(auxiliarServico.getTomador());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NFS-e".toString()));
			contaPagarReceber.setGrupoDespesaReceita(pref.getGrupoPadraoNfc());
			contaPagarReceber.setObservacao("Conta oriunda da emissão de Aux. Serviço");
			contaPagarReceber.setNrParcela(1);
			contaPagarReceber.setValor(pgto.getValorPago());
			contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
			contaViewModel.salvar(contaPagarReceber);
			if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO) || pgto.getForma().equals(FormaPagamentoEnum.OUTROS))
				ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
		}

		log.info("Valor da nota lançado ao contas com sucesso!");

	}

	/**
	 * Settles the payment's accounts through FormaPagamentoViewModel, then saves the whole
	 * document; this runs once for each payment settled.
	 */
	private void baixarContaPagarReceber(FormaPagamentoAuxiliarServico pgto, AuxiliarServico auxServico) {
		FormaPagamentoViewModel.baixarContas(pgto);
		salvar(auxServico);
		log.info("Valor da nota lançado ao contas com sucesso!");

	}

	/**
	 * Reverses the money side first. If the document has accounts they are cancelled; only when
	 * there are none are its cash movements reversed one by one. Then customer-side balances are
	 * restored: customer credit spent is cancelled and added back, and a used voucher becomes
	 * valid again while any change voucher issued from it is cancelled.
	 */
	public void gerarEstornoFinanceiro(AuxiliarServico auxliarServico) {
		List<ContaPagarReceber> contas = new ContaPagarReceberService().getContasByAuxiliarServico(auxliarServico);
		if (contas == null || contas.isEmpty()) {
			MovimentacaoCaixaService movimentacaoCaixaService = new MovimentacaoCaixaService();
			List<MovimentacaoCaixa> movimentacaoByNotaServico = movimentacaoCaixaService.findByAuxiliarServico(auxliarServico);
			String motivo = new StringBuilder("Cancelado Auxiliar Servico Nº").append(auxliarServico.getNumero()).append(".").toString();
			for (MovimentacaoCaixa movimentacao : movimentacaoByNotaServico) {
				movimentacaoCaixaService.gerarEstornoAuxiliarServico(movimentacao, motivo, movimentacao.getValor(), auxliarServico);
			}
		} else {
			// The account cancellation reason uses the document id, while the cash reversal reason
			// uses its number.
			new ContaPagarReceberViewModel().cancelarContas(contas, new StringBuilder("Cancelamento do Auxiliar de serviço nº ").append(auxliarServico.getId()).toString());
		}
		for (FormaPagamentoAuxiliarServico pgto : auxliarServico.getFormasPagamentos()) {
			if (pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				pgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				CreditoCliente creditoCliente = pgto.getMovimentacaoCreditoSaida().getCreditoCliente();
				// Example: a credit balance of 50.00 with 30.00 spent on this document becomes
				// 80.00.
				creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), pgto.getMovimentacaoCreditoSaida().getValor()));
				MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
				serviceMovCrediSaida.setMovimentacaoCreditoSaida(pgto.getMovimentacaoCreditoSaida());
				serviceMovCrediSaida.saveOrUpdate();
			} else if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				pgto.getVale().setStatus(StatusCreditoValeClienteEnum.VALIDO);
				if (pgto.getVale().getValeTroco() != null)
					pgto.getVale().getValeTroco().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				new MovimentacaoCreditoEntradaService().saveOrUpdate(pgto.getVale());
			}
		}

	}

	/**
	 * Builds the report parameters inside a background job (document id, plus the preference logo
	 * decoded as an image). Rendering then runs in Display.syncExec, because the report view and
	 * printing touch SWT widgets. The printer type chooses the layout: A4, 58 mm, or 80 mm for
	 * anything else.
	 */
	public void gerarComprovanteAuxiliar(final AuxiliarServico auxiliar) {
		Job job = new Job("Gerando Comprovante Auxiliar... (Aguarde)") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> parametros = new HashMap<>();
					PreferenciaService preferenciaService = new PreferenciaService();
					Preferencia pref = preferenciaService.findPreferencia(EmpresaHelper.getEmpresaLogada());
					parametros.put("id", auxiliar.getId());
					// The logo is added only when preferences hold image bytes; a null preference
					// record throws and is caught by the outer catch.
					if (pref.getImagem() != null) {
						ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagem());
						BufferedImage image = ImageIO.read(baots);
						parametros.put("imagem", image);
					}
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							if (TipoImpressoraEnum.IMPRESSAO_A4.equals(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxServico())) {
								try {
									JasperPrint jprint = JasperReportsGenerator.generateReport(Relatorios.RECIBOAUXILIARSERVICO, parametros);
									// With receipt printing enabled, the receipt goes to the
									// configured print group with the configured copy count;
									// otherwise it is only shown in the report view.
									if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isGerarComprovanteAuxiliarServico()) {
										VelvonorReportCommand.imprimirImpressoraPersonalizada(jprint, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoAuxServico(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberQuantidadeAuxServico());
									} else {
										VelvonorReportCommand.getReportView().setReport(jprint);
									}
								} catch (JRException e) {
									e.printStackTrace();
								}
							} else {
								try {
									if (TipoImpressoraEnum.IMPRESSAO_58MM.equals(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxServico())) {
										JasperPrint jPrint = JasperReportsGenerator.generateJrxmlReport(Relatorios.RECIBOAUXILIARSERVICO_58MM, parametros, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftAuxServico(), null);
										if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isGerarComprovanteAuxiliarServico()) {
											VelvonorReportCommand.imprimirImpressoraPersonalizada(jPrint, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoAuxServico(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberQuantidadeAuxServico());
										}
										// In the 58 mm branch the receipt is shown in the view
										// whether or not it was also printed.
										VelvonorReportCommand.getReportView().setReport(jPrint);
									} else {
										JasperPrint jPrint = JasperReportsGenerator.generateJrxmlReport(Relatorios.RELATORIO_AUX_SERVICO_80MM, parametros, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftAuxServico(), null);
										if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isGerarComprovanteAuxiliarServico()) {
											VelvonorReportCommand.imprimirImpressoraPersonalizada(jPrint, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoAuxServico(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberQuantidadeAuxServico());
										} else {
											VelvonorReportCommand.getReportView().setReport(jPrint);
										}
									}
								} catch (JRException e) {
									NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao gerar relatório", e);
									log.error("Erro ao gerar relatório", e);
								}
							}
						}
					});
				} catch (Exception e) {
					// Any failure is only logged, and the job still returns OK status.
					log.error("ERRO", e);
				}
				return Status.OK_STATUS;
			}
		};
		// Marks it as a user job, so Eclipse shows its progress to the user.
		job.setUser(true);
		job.schedule();

	}

	/**
	 * Returns without notice if validation fails. Otherwise it stamps today's cancellation date
	 * and CANCELADO status, reverses the finances and saves. Only then does it cancel billing on
	 * the linked origins.
	 */
	public void cancelarAuxiliarServico(AuxiliarServico auxiliarServico) {
		if (!validarAuxiliarServicoCancelamento(auxiliarServico)) {
			return;
		}
		auxiliarServico.setDataCancelamento(new Date());
		auxiliarServico.setStatus(StatusNFSeRpsEnum.CANCELADO);
		gerarEstornoFinanceiro(auxiliarServico);
		salvar(auxiliarServico);
		// Only the first origin decides whether order or service-order cancellation runs, and each
		// receives the whole origin list.
		if (auxiliarServico.getOrigemVenda() != null && !auxiliarServico.getOrigemVenda().isEmpty()) {
			List<VendasOrigem> origens = auxiliarServico.getOrigemVenda();
			if (origens.get(0).getPedido() != null) {
				new PedidoViewModel().cancelarFaturaItem(origens, auxiliarServico);
			}
			if (origens.get(0).getOrdemServico() != null) {
				new OrdemServicoViewModel().cancelarFaturaItem(origens, auxiliarServico);
			}
		}
		NotifierHelper.notifySuccess("Cancelado com sucesso", "O auxiliar de serviço foi cancelado com sucesso!");
	}

	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	/**
	 * Requires an open cash register (checked through CaixaHelper.abrirCaixa with the given
	 * message) and enough cash to reverse this document; otherwise it shows an error and returns
	 * false.
	 */
	private boolean validarAuxiliarServicoCancelamento(AuxiliarServico auxiliar) {
		if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois cancelar um auxiliar de serviço.")) {
			return false;
		}

		if (new MovimentacaoCaixaService().isNaoPossuiValorCaixaCancelamento(auxiliar)) {
			MessageHelper.openError("O caixa não possui valor suficiente para cancelar este documento.\nInsira mais dinheiro em caixa e tente cancelar novamente.");
			return false;
		}
		return true;
	}

}
