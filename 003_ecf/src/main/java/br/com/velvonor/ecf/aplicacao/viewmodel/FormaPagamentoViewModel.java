/*
 * Static helpers that turn a user's payment choice into payment records on many document types,
 * and then into receivables and cash or bank movements. selecionarFormaPagamento opens
 * FormaPagamentoDialog, starting from getValorRestante, and builds one payment, or one per
 * selected cheque, through gerarFormaPagamento. calcularParcelas splits an amount into dated
 * installments, and provisionarContasPorParcela turns installments into one saved receivable each.
 * baixarContas instead settles a payment at once and hands it to geraMovimentacao for the cash or
 * bank entry. Other helpers place change on a payment, sum cancellable amounts, pick icons and
 * copy an order's payments onto a new document; the only class state is the logger.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroMaquinaService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.utils.Triple;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ParcelaPagamentoCfe;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.FormaPagamentoCTE;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ParcelaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ParcelamentoPagamentoNf;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ParcelaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.dialogs.AbrirFecharCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.FormaPagamentoDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Raw lists and unchecked casts are used where payment and installment lists of different concrete
 * types pass through untyped code, such as listaPagementos and the List<T> parameters below.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FormaPagamentoViewModel {
	private static Logger log = Logger.getLogger(FormaPagamentoViewModel.class);

	// Every member is static. The constructor throws, so even a reflective call cannot create an
	// instance.
	private FormaPagamentoViewModel() {
		throw new IllegalStateException("Utility class");
	}

	// Shortcut that shows the discount field and starts the dialog from the document's remaining
	// balance. It sets no recipient, hides the change field and runs outside the order flow.
	public static List<IFormaPagamento> selecionarFormaPagamento(IDocFiscal documento,
			IFormaPagamento formaPagamento, boolean exibirJuros) {

		return selecionarFormaPagamento(documento, formaPagamento, true, exibirJuros, null, null, false);
	}

	// Same as the three-argument form, but passes origemPedido on; when true, gerarFormaPagamento
	// does not attach the dialog's customer-credit withdrawal.
	public static List<IFormaPagamento> selecionarFormaPagamento(IDocFiscal documento,
			IFormaPagamento formaPagamento, boolean exibirJuros, boolean origemPedido) {

		return selecionarFormaPagamento(documento, formaPagamento, true, exibirJuros, null, null, origemPedido);
	}

	// Keeps the change field hidden (showTroco false). A null vlrPagamento makes the dialog start
	// from getValorRestante.
	public static List<IFormaPagamento> selecionarFormaPagamento(IDocFiscal documento,
			IFormaPagamento formaPagamento, boolean exibirDesconto, boolean exibirJuros, BigDecimal vlrPagamento,
			ClienteFornecedor destinatario, boolean origemPedido) {

		return selecionarFormaPagamento(documento, formaPagamento, exibirDesconto, exibirJuros, vlrPagamento,
				destinatario, false, origemPedido);
	}

	// Returns null when the dialog is cancelled or is confirmed with an empty cheque list. Without
	// cheques, the caller's own formaPagamento is filled and returned in a fixed-size
	// Arrays.asList list, so callers cannot add to it. With cheques, each cheque gets a fresh
	// payment of the same concrete class. Cheques already on the document, and payment classes
	// outside the instanceof chain below, add nothing, so the list can be shorter than the cheque
	// list or empty.
	public static List<IFormaPagamento> selecionarFormaPagamento(IDocFiscal documento,
			IFormaPagamento formaPagamento, boolean exibirDesconto, boolean exibirJuros, BigDecimal vlrPagamento,
			ClienteFornecedor destinatario, boolean showTroco, boolean origemPedido) {
		// When vlrPagamento is given, it replaces the remaining balance as the amount the dialog
		// starts from.
		FormaPagamentoDialog dialog = new FormaPagamentoDialog(documento,
				vlrPagamento != null ? vlrPagamento : getValorRestante(documento), exibirDesconto, exibirJuros,
				destinatario, showTroco, origemPedido);
		// A return code of OK means the dialog was confirmed.
		if (dialog.open() == Window.OK) {
			// A null cheque list marks a payment that is not split by cheque, so the dialog's own
			// amount is used.
			if (dialog.getChequesRecebidos() == null) {
				return Arrays.asList(gerarFormaPagamento(documento, formaPagamento, dialog, null, origemPedido));
			}
			// A non-null but empty list skips this block and ends in the null return below.
			if (!dialog.getChequesRecebidos().isEmpty()) {
				List listaPagementos = Lists.newArrayList();
				for (ChequeRecebido cheque : dialog.getChequesRecebidos()) {
					IFormaPagamento iFormaPagamento = null;
					// Each cheque needs its own instance. Reusing formaPagamento would put the
					// same object in the list several times, all pointing at the last cheque.
					if (formaPagamento instanceof FormaPagamentoNF) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoNF(), dialog, cheque,
								origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoNFC) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoNFC(), dialog, cheque,
								origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoNFS) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoNFS(), dialog, cheque,
								origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoCupomFiscal) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoCupomFiscal(), dialog, cheque,
								origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoAuxiliarVenda) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoAuxiliarVenda(), dialog, cheque,
								origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoAuxiliarServico) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoAuxiliarServico(), dialog, cheque,
								origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoDevolucaoProduto) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoDevolucaoProduto(), dialog,
								cheque, origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoPedido) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoPedido(), dialog, cheque,
								origemPedido);
					} else if (formaPagamento instanceof FormaPagamentoContaGourmet) {
						iFormaPagamento = gerarFormaPagamento(documento, new FormaPagamentoContaGourmet(), dialog, cheque,
								origemPedido);
					}
					// gerarFormaPagamento returns null for a cheque already used on the document,
					// and that cheque is dropped here.
					if (iFormaPagamento != null) {
						listaPagementos.add(iFormaPagamento);
					}
				}
				return listaPagementos;
			}
		}
		return null;
	}

	// Copies the dialog's choices onto formaPagamento and returns it. It returns null, before any
	// amount is set, when chequeRecebido is already among the document's payments. The fields set
	// before that check do no harm: on the cheque path the object is a fresh one that the caller
	// drops, and on the non-cheque path the check never runs.
	private static IFormaPagamento gerarFormaPagamento(IDocFiscal documento, IFormaPagamento formaPagamento,
			FormaPagamentoDialog dialog, ChequeRecebido chequeRecebido, boolean origemPedido) {
		formaPagamento.setDocumentoFiscal(documento);
		formaPagamento.setBandeiraCartao(dialog.getBandeira() != null ? dialog.getBandeira() : null);
		formaPagamento.setCnpjCredenciadora(dialog.getCnpjCredenciadora());
		formaPagamento.setForma(dialog.getFormaPagamento());
		formaPagamento.setMaquinaCartao(dialog.getMaquina());
		formaPagamento.setNumeroTransacao(dialog.getNumeroTransacao());
		formaPagamento.setVale(dialog.getVale());
		// For a cheque, valorPago and valor both equal the cheque's amount, whatever the dialog
		// showed. For example, cheques of 50.00 and 70.00 yield two payments of 50.00 and 70.00.
		if (chequeRecebido != null) {
			if (!validarCheque(documento, chequeRecebido)) {
				return null;
			}
			formaPagamento.setValorPago(chequeRecebido.getValor());
			formaPagamento.setValor(chequeRecebido.getValor());
			formaPagamento.setCheque(chequeRecebido);
		} else {
			// Without a cheque, valor and valorPago both take the dialog's paid amount. Discount
			// and surcharge are stored separately just below.
			formaPagamento.setValorPago(dialog.getValorPago());
			formaPagamento.setValor(dialog.getValorPago());
		}
		formaPagamento.setDesconto(dialog.getDesconto());
		formaPagamento.setAcrescimo(dialog.getJuros());
		formaPagamento.setObservacaoPagamento(dialog.getObservacaoPagamento());
		formaPagamento.setObservacao(dialog.getObservacao());
		formaPagamento.setContaBancaria(dialog.getContaBancaria());
		formaPagamento.setMovimentacaoOutro(dialog.getMovimentacaoOutro());
		formaPagamento.setMoedaEstrangeira(dialog.getMoedaEstrangeira());
		formaPagamento.setValorCotacaoMoedaEstrangeira(dialog.getValorCotacaoMoedaEstrangeira());
		formaPagamento.setValorMoedaEstrangeira(dialog.getValorMoedaEstrangeira());
		// Installments and duplicates come straight from the dialog; nothing here computes them.
		formaPagamento.setParcelasPagamento(dialog.getParcelas());
		formaPagamento.setDuplicatasNota(dialog.getDuplicatas());

		// A customer picked in the dialog becomes the document's recipient, except on a CT-e,
		// whose recipient stays as it is.
		if (dialog.getClienteInformado() != null && !(documento instanceof Cte)) {
			documento.setDestinatario(dialog.getClienteInformado());
		}
		// Outside the order flow, the dialog's credit withdrawal and the payment are linked both
		// ways. A null withdrawal still overwrites any earlier value with null. For orders the
		// field is left untouched here.
		if (!origemPedido) {
			MovimentacaoCreditoSaida movimentacaoSaida = dialog.getMovimentacaoCredito();
			if (movimentacaoSaida != null) {
				movimentacaoSaida.setFormaPagamento(formaPagamento);
			}
			formaPagamento.setMovimentacaoCreditoSaida(movimentacaoSaida);
		}
		return formaPagamento;
	}

	// Picks the duplicate-cheque check by document class. Any document class not listed here
	// accepts every cheque.
	private static boolean validarCheque(IDocFiscal documento, ChequeRecebido cheque) {
		if (documento instanceof NotaFiscalConsumidor) {
			return validarChequeNotaFiscalConsumidor(documento, cheque);
		} else if (documento instanceof NotaFiscal) {
			return validarChequeNotaFiscal(documento, cheque);
		} else if (documento instanceof NotaFiscalServico) {
			return validarChequeNotaFiscalServico(documento, cheque);
		} else if (documento instanceof CupomFiscal) {
			return validarChequeCupomFiscal(documento, cheque);
		} else if (documento instanceof AuxiliarVenda) {
			return validarChequeAuxiliarVenda(documento, cheque);
		} else if (documento instanceof AuxiliarServico) {
			return validarChequeAuxiliarServico(documento, cheque);
		} else if (documento instanceof DevolucaoTrocaProduto) {
			return validarChequeDevolucaoTroca(documento, cheque);
		} else {
			return true;
		}
	}

	// Returns false when a payment already on the NFC-e holds a cheque equal to this one by
	// ChequeRecebido.equals; payments without a cheque are skipped. The six methods below run the
	// same scan over their own document's payment list.
	private static boolean validarChequeNotaFiscalConsumidor(IDocFiscal documento, ChequeRecebido cheque) {
		NotaFiscalConsumidor nfce = (NotaFiscalConsumidor) documento;
		for (FormaPagamentoNFC fp : nfce.getFormasPagamentos()) {
			if (fp.getCheque() != null && fp.getCheque().equals(cheque)) {
				return false;
			}
		}
		return true;
	}

	private static boolean validarChequeNotaFiscal(IDocFiscal documento, ChequeRecebido cheque) {
		NotaFiscal nfe = (NotaFiscal) documento;
		for (FormaPagamentoNF fp : nfe.getFormasPagamento()) {
			if (fp.getCheque() != null && fp.getCheque().equals(cheque)) {
				return false;
			}
		}
		return true;
	}

	private static boolean validarChequeNotaFiscalServico(IDocFiscal documento, ChequeRecebido cheque) {
		NotaFiscalServico nfse = (NotaFiscalServico) documento;
		for (FormaPagamentoNFS fp : nfse.getFormasPagamentos()) {
			if (fp.getCheque() != null && fp.getCheque().equals(cheque)) {
				return false;
			}
		}
		return true;
	}

	private static boolean validarChequeCupomFiscal(IDocFiscal documento, ChequeRecebido cheque) {
		CupomFiscal cupom = (CupomFiscal) documento;
		for (FormaPagamentoCupomFiscal fp : cupom.getFormasPagamentos()) {
			if (fp.getCheque() != null && fp.getCheque().equals(cheque)) {
				return false;
			}
		}
		return true;
	}

	private static boolean validarChequeAuxiliarVenda(IDocFiscal documento, ChequeRecebido cheque) {
		AuxiliarVenda auxiliar = (AuxiliarVenda) documento;
		for (FormaPagamentoAuxiliarVenda fp : auxiliar.getFormasPagamento()) {
			if (fp.getCheque() != null && fp.getCheque().equals(cheque)) {
				return false;
			}
		}
		return true;
	}

	private static boolean validarChequeAuxiliarServico(IDocFiscal documento, ChequeRecebido cheque) {
		AuxiliarServico auxiliar = (AuxiliarServico) documento;
		for (FormaPagamentoAuxiliarServico fp : auxiliar.getFormasPagamentos()) {
			if (fp.getCheque() != null && fp.getCheque().equals(cheque)) {
				return false;
			}
		}
		return true;
	}

	private static boolean validarChequeDevolucaoTroca(IDocFiscal documento, ChequeRecebido cheque) {
		DevolucaoTrocaProduto devolucao = (DevolucaoTrocaProduto) documento;
		for (FormaPagamentoDevolucaoProduto fp : devolucao.getFormasPagamento()) {
			if (fp.getCheque() != null && fp.getCheque().equals(cheque)) {
				return false;
			}
		}
		return true;
	}

	// Gives the document total minus the valorPago of every payment already on it. For example, a
	// total of 100.00 with payments of 30.00 and 50.00 gives 20.00. Nothing is clamped, so an
	// overpaid document gives a negative value. A document class with no branch below gives its
	// full total. A payment whose valorPago is null makes subtract throw a NullPointerException.
	private static BigDecimal getValorRestante(IDocFiscal documento) {
		BigDecimal restante = documento.getValorTotalDocumento();

		if (documento instanceof CupomFiscal) {
			CupomFiscal cupomFiscal = (CupomFiscal) documento;
			for (IFormaPagamento forma : cupomFiscal.getFormasPagamentos()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof NotaFiscalConsumidor) {
			NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) documento;
			for (IFormaPagamento forma : notaFiscalConsumidor.getFormasPagamentos()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof AuxiliarVenda) {
			AuxiliarVenda auxiliar = (AuxiliarVenda) documento;
			for (FormaPagamentoAuxiliarVenda forma : auxiliar.getFormasPagamento()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof NotaFiscalServico) {
			NotaFiscalServico notaFiscalServico = (NotaFiscalServico) documento;
			for (FormaPagamentoNFS forma : notaFiscalServico.getFormasPagamentos()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof AuxiliarServico) {
			AuxiliarServico auxiliarServico = (AuxiliarServico) documento;
			for (FormaPagamentoAuxiliarServico forma : auxiliarServico.getFormasPagamentos()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		// A return/exchange ignores getValorTotalDocumento and starts from the exchange total
		// minus the returned total. For example, exchange 150.00, return 100.00 and one 20.00
		// payment leave 30.00.
		if (documento instanceof DevolucaoTrocaProduto) {
			DevolucaoTrocaProduto devolucao = (DevolucaoTrocaProduto) documento;
			restante = devolucao.getTotalTroca().subtract(devolucao.getTotalDevolucao());
			for (FormaPagamentoDevolucaoProduto forma : devolucao.getFormasPagamento()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof NotaContabil) {
			NotaContabil notaFiscalConsumidor = (NotaContabil) documento;
			for (IFormaPagamento forma : notaFiscalConsumidor.getFormasPagamentos()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof NotaFiscal) {
			NotaFiscal notaFiscal = (NotaFiscal) documento;
			for (IFormaPagamento forma : notaFiscal.getFormasPagamento()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof ContaGourmet) {
			ContaGourmet contaGourmet = (ContaGourmet) documento;
			for (IFormaPagamento forma : contaGourmet.getFormasPagamentos()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if (documento instanceof Delivery) {
			Delivery delivery = (Delivery) documento;
			for (IFormaPagamento forma : delivery.getFormasPagamento()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if(documento instanceof Cte) {
			Cte cte = (Cte) documento;
			for (IFormaPagamento forma : cte.getFormasPagamento()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		if(documento instanceof Pedido) {
			Pedido pedido = (Pedido) documento;
			for (IFormaPagamento forma : pedido.getFormasPagamento()) {
				restante = restante.subtract(forma.getValorPago());
			}
		}
		return restante;
	}

	// Splits valor into qtdParcelas installments whose cents add back up to valor, with dates
	// starting at dataVencimento. Returns null when forma is null; a qtdParcelas of 0 makes the
	// BigDecimal division throw ArithmeticException. Example, 10.00 in 6: the 3-place quotient is
	// 1.666, which the helper cuts to 1.66, so resto is 10.00 - 9.96 = 0.04 and four installments
	// need one extra cent.
	public static List<ParcelaPagamento> calcularParcelas(BigDecimal valor, int qtdParcelas,
			LocalDate dataVencimento, FormaPagamentoEnum forma, MaquinaCartao maquina) {
		
		if(forma == null) {
			return null;
		}
		List<ParcelaPagamento> parcelas = Lists.newArrayList();
		BigDecimal valorParcela = MoneyHelper.arredondarDuasCasasDown(valor.divide(new BigDecimal(qtdParcelas), 3, RoundingMode.DOWN));
		
		BigDecimal resto = MoneyHelper.arredondarDuasCasasDown(MoneyHelper.subtrair(valor, MoneyHelper.multiplicar(valorParcela, new BigDecimal(qtdParcelas))));
		
		//Centavos que sobram da divisão são distribuídos entre as parcelas
		int qtdParcelaCentavo = MoneyHelper.dividir(resto, MoneyHelper.ONE_CENT).intValue();
		
		// Installments numbered above qtdParcelaCentavoNovo get one cent more, so the extra cents
		// land on the last ones. With 6 installments and 4 extra cents the cut-off is 2, and
		// installments 3 to 6 are 1.67: 1.66 + 1.66 + 4 × 1.67 = 10.00. A negative count takes a
		// cent off the first |count| installments instead, and a zero count leaves them all equal.
		int qtdParcelaCentavoNovo = 0;
		if(qtdParcelaCentavo > 0) {
			qtdParcelaCentavoNovo = qtdParcelas - qtdParcelaCentavo;
		}else{
			qtdParcelaCentavoNovo = qtdParcelaCentavo * -1;
		}
		
		for (int i = 1; i <= qtdParcelas; i++) {
			ParcelaPagamento parcela = new ParcelaPagamento();
			// Each installment is due at midnight of the current dataVencimento in the system time
			// zone. The date advances only after the installment is added, so the step affects
			// later installments.
			parcela.setDataVencimento(Date.from(dataVencimento.atStartOfDay(ZoneId.systemDefault()).toInstant()));
			parcela.setNumeroParcela(i);
			
			if(i > qtdParcelaCentavoNovo && qtdParcelaCentavo > 0) {
				parcela.setValor(valorParcela.add(MoneyHelper.ONE_CENT));
			}else if(i <= qtdParcelaCentavoNovo && qtdParcelaCentavo < 0){
				parcela.setValor(valorParcela.subtract(MoneyHelper.ONE_CENT));
			}else {
				parcela.setValor(valorParcela);
			}
			
			parcela.setCartao(forma.equals(FormaPagamentoEnum.CARTAODEBITO) || forma.equals(FormaPagamentoEnum.CARTAOCREDITO));
			parcelas.add(parcela);

			// For debit or credit card, each pass looks up the machine parameter valid today for
			// this credit type and installment count. When that parameter has
			// previsaoDiasDeposito, installments are that many days apart. Otherwise, including a
			// card with no matching parameter, they are one calendar month apart.
			ParametroMaquina parametroMaquinaByVigencia;
			if ((forma.equals(FormaPagamentoEnum.CARTAODEBITO) || forma.equals(FormaPagamentoEnum.CARTAOCREDITO)) &&
					(parametroMaquinaByVigencia = new ParametroMaquinaService().findParametroMaquinaByVigencia(
							TipoCreditoEnum.getTipoCreditoByFormaPagamento(forma, qtdParcelas),maquina, new Date(), new Long(qtdParcelas))) != null &&
							parametroMaquinaByVigencia.getPrevisaoDiasDeposito() != null) {

				dataVencimento = dataVencimento.plusDays(parametroMaquinaByVigencia.getPrevisaoDiasDeposito());
			} else {
				dataVencimento = dataVencimento.plusMonths(1);
				// The month-end check reads the first installment's date on every pass, not the
				// current one. It also needs forma CREDIARIO and the company preference
				// getUltimoDiaMesCrediario.
				Calendar primeiraParcela = Calendar.getInstance();
				primeiraParcela.setTime(parcelas.get(0).getDataVencimento());
				if (primeiraParcela.get(Calendar.DAY_OF_MONTH) == primeiraParcela.getActualMaximum(Calendar.DAY_OF_MONTH)
						&& forma.equals(FormaPagamentoEnum.CREDIARIO)
						&& PreferenciaHelper.getPreferenciaEmpresaLogada().getUltimoDiaMesCrediario()) {
					dataVencimento = dataVencimento.minusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
				}
			}
		}
		return parcelas;
	}
	
	// In this variant the last installment always takes valor minus the sum of the earlier ones,
	// so the total matches even without cent spreading. With considerarResto false, resto stays
	// zero: 100.00 in 3 gives 33.33, 33.33 and 100.00 - 66.66 = 33.34. With it true, extra cents
	// are spread as in the other overload, except that the last installment still takes the
	// balance.
	public static List<ParcelaPagamento> calcularParcelas(BigDecimal valor, int qtdParcelas,
			LocalDate dataVencimento, FormaPagamentoEnum forma, MaquinaCartao maquina, boolean considerarResto) {
		
		if(forma == null) {
			return null;
		}
		List<ParcelaPagamento> parcelas = Lists.newArrayList();
		// Here the 3-place quotient comes from MoneyHelper.dividir rather than from
		// BigDecimal.divide with RoundingMode.DOWN.
		BigDecimal valorParcela = MoneyHelper.arredondarDuasCasasDown(MoneyHelper.dividir(valor,new BigDecimal(qtdParcelas), 3));
		// Holds the sum of installments 1 to n-1, which sizes the last one.
		BigDecimal valorTotalCalculado = BigDecimal.ZERO;
		BigDecimal resto = BigDecimal.ZERO;
		if(considerarResto) {
			resto = MoneyHelper.arredondarDuasCasasDown(MoneyHelper.subtrair(valor, MoneyHelper.multiplicar(valorParcela, new BigDecimal(qtdParcelas))));
		}
		
		int qtdParcelaCentavo = MoneyHelper.dividir(resto, MoneyHelper.ONE_CENT).intValue();
		
		int qtdParcelaCentavoNovo = 0;
		if(qtdParcelaCentavo > 0) {
			qtdParcelaCentavoNovo = qtdParcelas - qtdParcelaCentavo;
		}else{
			qtdParcelaCentavoNovo = qtdParcelaCentavo * -1;
		}
		
		for (int i = 1; i <= qtdParcelas; i++) {
			ParcelaPagamento parcela = new ParcelaPagamento();
			parcela.setDataVencimento(Date.from(dataVencimento.atStartOfDay(ZoneId.systemDefault()).toInstant()));
			parcela.setNumeroParcela(i);
			
			// Example with considerarResto, 10.00 in 6: the cut-off is 2, installments 3 to 5 are
			// 1.67, the first five sum to 8.33, and the sixth is 10.00 - 8.33 = 1.67.
			if( i == qtdParcelas) {
				parcela.setValor(valor.subtract(valorTotalCalculado));
			}else if(i > qtdParcelaCentavoNovo && qtdParcelaCentavo > 0) {
				parcela.setValor(valorParcela.add(MoneyHelper.ONE_CENT));
				valorTotalCalculado = valorTotalCalculado.add(valorParcela.add(MoneyHelper.ONE_CENT));
			}else if(i <= qtdParcelaCentavoNovo && qtdParcelaCentavo < 0){
				parcela.setValor(valorParcela.subtract(MoneyHelper.ONE_CENT));
				valorTotalCalculado = valorTotalCalculado.add(valorParcela.subtract(MoneyHelper.ONE_CENT));
			}else {
				parcela.setValor(valorParcela);
				valorTotalCalculado = valorTotalCalculado.add(valorParcela);
			}
			
			parcela.setCartao(forma.equals(FormaPagamentoEnum.CARTAODEBITO) || forma.equals(FormaPagamentoEnum.CARTAOCREDITO));
			parcelas.add(parcela);

			// Dates step as in the other overload: by the card's deposit days when a machine
			// parameter gives them, otherwise by one month with the same crediário month-end
			// check.
			ParametroMaquina parametroMaquinaByVigencia;
			if ((forma.equals(FormaPagamentoEnum.CARTAODEBITO) || forma.equals(FormaPagamentoEnum.CARTAOCREDITO)) &&
					(parametroMaquinaByVigencia = new ParametroMaquinaService().findParametroMaquinaByVigencia(
							TipoCreditoEnum.getTipoCreditoByFormaPagamento(forma, qtdParcelas),maquina, new Date(), new Long(qtdParcelas))) != null &&
							parametroMaquinaByVigencia.getPrevisaoDiasDeposito() != null) {

				dataVencimento = dataVencimento.plusDays(parametroMaquinaByVigencia.getPrevisaoDiasDeposito());
			} else {
				dataVencimento = dataVencimento.plusMonths(1);
				Calendar primeiraParcela = Calendar.getInstance();
				primeiraParcela.setTime(parcelas.get(0).getDataVencimento());
				if (primeiraParcela.get(Calendar.DAY_OF_MONTH) == primeiraParcela.getActualMaximum(Calendar.DAY_OF_MONTH)
						&& forma.equals(FormaPagamentoEnum.CREDIARIO)
						&& PreferenciaHelper.getPreferenciaEmpresaLogada().getUltimoDiaMesCrediario()) {
					dataVencimento = dataVencimento.minusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
				}
			}
		}
		return parcelas;
	}

	// Puts the document's change on one payment in the list, trying cash first, then cheque, then
	// credit or debit card, then vale. Within a form, the search stops at the first payment
	// already holding exactly this change; otherwise the change goes to the first payment whose
	// valorPago is strictly greater than it. Null or non-positive change, or no qualifying
	// payment, changes nothing. Example: change 5.00 with cash 3.00 and a 100.00 cheque goes to
	// the cheque, because 3.00 is not above 5.00. getForma and getTroco must be non-null.
	public static void lancarValorTrocoNoPagamento(IDocFiscal documento, List<IFormaPagamento> formasPagamentos) {
		if (documento.getValorTroco() != null && documento.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			for (IFormaPagamento pgto : formasPagamentos) {
				if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
					// A payment already holding an equal change ends the search with nothing
					// changed.
					if (pgto.getTroco().compareTo(documento.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(documento.getValorTroco()) > 0) {
						pgto.setTroco(documento.getValorTroco());
						return;
					}
				}
			}
			// Reached only when no cash payment took or already held the change.
			for (IFormaPagamento pgto : formasPagamentos) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
					if (pgto.getTroco().compareTo(documento.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(documento.getValorTroco()) > 0) {
						pgto.setTroco(documento.getValorTroco());
						return;
					}
				}
			}
			for (IFormaPagamento pgto : formasPagamentos) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
						|| pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
					if (pgto.getTroco().compareTo(documento.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(documento.getValorTroco()) > 0) {
						pgto.setTroco(documento.getValorTroco());
						return;
					}
				}
			}

			// Vale is the last form tried; payments of any other form never receive the change in
			// this method.
			for (IFormaPagamento pgto : formasPagamentos) {
				if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
					if (pgto.getTroco().compareTo(documento.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(documento.getValorTroco()) > 0) {
						pgto.setTroco(documento.getValorTroco());
						return;
					}
				}
			}
		}
	}

	// Maps a payment form to an icon from ImageCache. Credit card, debit card, food voucher and
	// meal voucher share one card-machine image, and OUTROS shares the cash image. Forms not
	// listed return null, and a null forma throws a NullPointerException.
	public static Image getImageFormaPagamento(FormaPagamentoEnum forma) {
		if (forma.equals(FormaPagamentoEnum.DINHEIRO)) {
			return ImageCache.getImage("caixa/cash16.png");
		} else if (forma.equals(FormaPagamentoEnum.CHEQUE)) {
			return ImageCache.getImage("cheque/cheque16.png");
		} else if (forma.equals(FormaPagamentoEnum.CARTAOCREDITO)) {
			return ImageCache.getImage("financeiro/maquinaCard16.png");
		} else if (forma.equals(FormaPagamentoEnum.CARTAODEBITO)) {
			return ImageCache.getImage("financeiro/maquinaCard16.png");
		} else if (forma.equals(FormaPagamentoEnum.VALE)) {
			return ImageCache.getImage("vale/valePresente16.png");
		} else if (forma.equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
			return ImageCache.getImage("financeiro/person_credit16.png");
		} else if (forma.equals(FormaPagamentoEnum.OUTROS)) {
			return ImageCache.getImage("caixa/cash16.png");
		} else if (forma.equals(FormaPagamentoEnum.CREDIARIO)) {
			return ImageCache.getImage("contaPagarReceber/crediario16.png");
		} else if (forma.equals(FormaPagamentoEnum.DUPLICATA)) {
			return ImageCache.getImage("nfe/nfe16.png");
		} else if (forma.equals(FormaPagamentoEnum.VALEALIMENTACAO)) {
			return ImageCache.getImage("financeiro/maquinaCard16.png");
		} else if (forma.equals(FormaPagamentoEnum.VALEREFEICAO)) {
			return ImageCache.getImage("financeiro/maquinaCard16.png");
		} else if (forma.equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
			return ImageCache.getImage("boleto/barcode16.png");
		}
		return null;
	}

	// True when any payment on the document is CREDITOCLIENTE. The enum is the receiver of equals,
	// so a payment with a null forma just counts as false. Any document class without a branch
	// here gives false.
	public static boolean isCreditoClienteLancado(IDocumentoFiscal documento) {
		if (documento instanceof AuxiliarVenda) {
			AuxiliarVenda auxiliar = (AuxiliarVenda) documento;
			for (FormaPagamentoAuxiliarVenda forma : auxiliar.getFormasPagamento()) {
				if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
					return true;
				}
			}
		}
		if (documento instanceof CupomFiscal) {
			CupomFiscal cupomFiscal = (CupomFiscal) documento;
			for (IFormaPagamento forma : cupomFiscal.getFormasPagamentos()) {
				if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
					return true;
				}
			}
		}
		if (documento instanceof NotaFiscalConsumidor) {
			NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) documento;
			for (IFormaPagamento forma : notaFiscalConsumidor.getFormasPagamentos()) {
				if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
					return true;
				}
			}
		}
		if (documento instanceof NotaFiscalServico) {
			NotaFiscalServico notaFiscalServico = (NotaFiscalServico) documento;
			for (FormaPagamentoNFS forma : notaFiscalServico.getFormasPagamentos()) {
				if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
					return true;
				}
			}
		}
		if (documento instanceof AuxiliarServico) {
			AuxiliarServico auxiliarServico = (AuxiliarServico) documento;
			for (FormaPagamentoAuxiliarServico forma : auxiliarServico.getFormasPagamentos()) {
				if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
					return true;
				}
			}
		}
		if (documento instanceof DevolucaoTrocaProduto) {
			DevolucaoTrocaProduto devolucao = (DevolucaoTrocaProduto) documento;
			for (FormaPagamentoDevolucaoProduto forma : devolucao.getFormasPagamento()) {
				if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
					return true;
				}
			}
		}
		if (documento instanceof NotaContabil) {
			NotaContabil notaFiscalConsumidor = (NotaContabil) documento;
			for (IFormaPagamento forma : notaFiscalConsumidor.getFormasPagamentos()) {
				if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
					return true;
				}
			}
		}

		if (documento instanceof NotaFiscal) {
            NotaFiscal notaFiscal = (NotaFiscal) documento;
            for (IFormaPagamento forma : notaFiscal.getFormasPagamento()) {
                if (FormaPagamentoEnum.CREDITOCLIENTE.equals(forma.getForma())) {
                    return true;
                }
            }
        }

		return false;
	}

	// Sums valorPago minus troco over the cash and cheque payments only; card, credit and other
	// forms add nothing. Example: cash 50.00 with 10.00 change, a 30.00 cheque and a 100.00 card
	// payment give 40.00 + 30.00 = 70.00. Document classes without a branch, such as Pedido or
	// ContaGourmet, give zero.
	public static BigDecimal getValorCancelavelDocumento(IDocFiscal documento) {
		BigDecimal valorValidoPagamento = BigDecimal.ZERO;
		List<FormaPagamentoEnum> formasValidas = Arrays.asList(FormaPagamentoEnum.DINHEIRO, FormaPagamentoEnum.CHEQUE);

		if (documento instanceof CupomFiscal) {
			CupomFiscal cupomFiscal = (CupomFiscal) documento;
			for (IFormaPagamento forma : cupomFiscal.getFormasPagamentos()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof NotaFiscalConsumidor) {
			NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) documento;
			for (IFormaPagamento forma : notaFiscalConsumidor.getFormasPagamentos()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof AuxiliarVenda) {
			AuxiliarVenda auxiliar = (AuxiliarVenda) documento;
			for (FormaPagamentoAuxiliarVenda forma : auxiliar.getFormasPagamento()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof NotaFiscalServico) {
			NotaFiscalServico notaFiscalServico = (NotaFiscalServico) documento;
			for (FormaPagamentoNFS forma : notaFiscalServico.getFormasPagamentos()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof AuxiliarServico) {
			AuxiliarServico auxiliarServico = (AuxiliarServico) documento;
			for (FormaPagamentoAuxiliarServico forma : auxiliarServico.getFormasPagamentos()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof DevolucaoTrocaProduto) {
			DevolucaoTrocaProduto devolucao = (DevolucaoTrocaProduto) documento;
			for (FormaPagamentoDevolucaoProduto forma : devolucao.getFormasPagamento()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof NotaContabil) {
			NotaContabil notaFiscalConsumidor = (NotaContabil) documento;
			for (IFormaPagamento forma : notaFiscalConsumidor.getFormasPagamentos()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof NotaFiscal) {
			NotaFiscal notaFiscal = (NotaFiscal) documento;
			for (IFormaPagamento forma : notaFiscal.getFormasPagamento()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof Delivery) {
			Delivery delivery = (Delivery) documento;
			for (IFormaPagamento forma : delivery.getFormasPagamento()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago().subtract(forma.getTroco()));
				}
			}
		}
		if (documento instanceof Cte) {
			Cte cte = (Cte) documento;
			for (IFormaPagamento forma : cte.getFormasPagamento()) {
				if (formasValidas.contains(forma.getForma())) {
					valorValidoPagamento = valorValidoPagamento.add(forma.getValorPago());
				}
			}
		}

		return valorValidoPagamento;
	}

	// Counts the payments whose form is exactly e; enum constants are compared by identity. Every
	// element is cast to IFormaPagamento, so any other element type throws ClassCastException.
	public static <T> int getNumeroPagamentos(FormaPagamentoEnum e, List<T> pagamentos) {
		int count = 0;
		for (T forma : pagamentos) {
			IFormaPagamento iforma = (IFormaPagamento) forma;
			if (iforma.getForma() == e) {
				count++;
			}
		}
		return count;
	}

	// Provisions with the follow-up steps enabled: promissory notes for crediário and bank slips
	// for boleto.
	public static <T> void provisionarContasPorParcela(IFormaPagamento forma, List<T> parcelas) {
		provisionarContasPorParcela(forma, parcelas, true);
	}

	// Creates and saves one receivable per installment, all sharing one group number fetched
	// before the loop. Does nothing for a payment marked as paid in advance. A
	// PreferenciasInvalidasException on any installment shows an error and returns at once, so
	// receivables saved for earlier installments stay and no notes or slips are produced. Elements
	// of parcelas must implement IParcelaPagamento.
	public static <T> void provisionarContasPorParcela(IFormaPagamento forma, List<T> parcelas, boolean showDialog) {
		if (forma.isPagoAntecipadamente()) {
			return;
		}

		List<ContaPagarReceber> contas = Lists.newArrayList();
		ContaPagarReceberViewModel contaViewModel = new ContaPagarReceberViewModel();

		Long numeroGrupoParcelas = contaViewModel.findProximoNumeroGrupoParcelas();

		// Holds the suffix for the receivable, for example " parcelado em 2/3 parcelas" for the
		// second of three.
		String infoParcela;
		for (T parcela : parcelas) {
			IParcelaPagamento iParcela = (IParcelaPagamento) parcela;
			try {
				infoParcela = new StringBuilder().append(" parcelado em ").append(iParcela.getNumeroParcela())
						.append("/").append(parcelas.size()).append(" parcelas").toString();

				ContaPagarReceber contaPagarReceber = ContaPagarReceberViewModel.criarContaReceber(forma, contaViewModel,
						iParcela.getValor(), infoParcela);

				contaPagarReceber.setDataVencimento(iParcela.getDataVencimento());
				contaPagarReceber.setNrParcela(iParcela.getNumeroParcela());
				contaPagarReceber.setNumeroGrupoParcelas(numeroGrupoParcelas);

				// When the payment has a bank account, it becomes the account this receivable
				// settles into.
				if (forma.getContaBancaria() != null) {
					contaPagarReceber.setContaBaixa(forma.getContaBancaria());
				}

				// The counterparty name is the first one found among: registered customer, sales
				// auxiliary customer name, NFC-e recipient name, CF-e recipient name. When none is
				// found, whatever criarContaReceber set is kept.
				if (contaPagarReceber.getClienteFornecedor() != null) {
					contaPagarReceber.setNomeClifor(contaPagarReceber.getClienteFornecedor().getNomeRazao());
				} else if (contaPagarReceber.getAuxiliarVenda() != null && 
						contaPagarReceber.getAuxiliarVenda().getNomeCliente() != null) {
					contaPagarReceber.setNomeClifor(contaPagarReceber.getAuxiliarVenda().getNomeCliente());
				} else if (contaPagarReceber.getNotaFiscalConsumidor() != null	&& 
						contaPagarReceber.getNotaFiscalConsumidor().getNomeDestinatario() != null) {
					contaPagarReceber.setNomeClifor(contaPagarReceber.getNotaFiscalConsumidor().getNomeDestinatario());
				} else if (contaPagarReceber.getCupomFiscal() != null && 
						contaPagarReceber.getCupomFiscal().getNomeDestinatario() != null) {
					contaPagarReceber.setNomeClifor(contaPagarReceber.getCupomFiscal().getNomeDestinatario());
				}

				BigDecimal valor = iParcela.getValor();
				contaPagarReceber.setValor(valor);

				// For card payments, the machine's rate and advance rate for this credit type and
				// installment count are stored on the receivable. A non-zero rate is also appended
				// to the observation as a percentage and a money value.
				if (forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
						|| forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
					Triple<BigDecimal, BigDecimal, BigDecimal> trio = new Triple<BigDecimal, BigDecimal, BigDecimal>();
					trio.setAll(BigDecimal.ZERO, BigDecimal.ZERO, valor);

					trio = calcularValorLiquidoParcelaCartao(contaPagarReceber,
							TipoCreditoEnum.getTipoCreditoByFormaPagamento(forma.getForma(), parcelas.size()), forma,
							valor, (long) parcelas.size());

					contaPagarReceber.setPercentualTaxaMaquina(trio.getLeft());
					contaPagarReceber.setPercentualTaxaAntecipacaoMaquina(trio.getMiddle());
					contaPagarReceber.setMaquinaCartao(forma.getMaquinaCartao());
					if (trio.getLeft().compareTo(BigDecimal.ZERO) != 0) {
						String observacao = new StringBuilder(String.valueOf(contaPagarReceber.getObservacao()))
									.append(", valor da taxa bancária ").append(contaPagarReceber.getPercentualTaxaMaquina())
									.append("% (R$").append(contaPagarReceber.getValorTotalTaxaMaquina()).append(")")
									.toString();

						contaPagarReceber.setObservacao(observacao);
					}
				}

				// Each receivable is saved before the next one is built, which is why a failure
				// midway leaves a partial set.
				contaViewModel.salvar(contaPagarReceber);
				contas.add(contaPagarReceber);
				log.info("Conta provisionada com sucesso!");

			} catch (PreferenciasInvalidasException e) {
				log.error(e);
				MessageHelper.openErrorStatus("Erro ao gerar boletos bancários",  ExceptionHelper.getStackTrace(e));
				return;
			}
		}

		if (showDialog) {

			if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
				// Promissory notes are printed or previewed for all crediário receivables created
				// above.
				ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
			}

			try {
				if (forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					// Slips are generated only when the company's slip settings do not say to skip
					// issuing them.
					if(!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
						new BoletoGeradoViewModel().gerarBoletosByContas(contas);
					}
				}
			} catch (PreferenciasInvalidasException e) {
				MessageHelper.openErrorStatus("Erro ao provisionar boletos bancários",  e.getMessage());
				log.error("erro ao provisionar os boletos", e);
			}catch (Exception ex) {
				if(ex.getMessage() != null && ex.getMessage().contains("idx_boletogerado_unicidade")) {
					Display.getDefault().asyncExec(() -> NotifierHelper.notifyWarn("Erro ao gerar boletos", 
							"Sequencial do nosso número está incorreto, verifique o cadastro da conta."));
				}
				log.error("erro ao provisionar os boletos", ex);
			}
		}
	}
	
	// Returns (bank rate, advance rate, amount after MoneyHelper.calcularValorMinimo) from the
	// machine parameter valid on the document's emission date. calcularParcelas, by contrast,
	// looks the parameter up by today's date. Without a parameter, the result is (0, 0, valor)
	// with valor unchanged. forma.getDocumentoFiscal() must be non-null.
	private static Triple<BigDecimal, BigDecimal, BigDecimal> calcularValorLiquidoParcelaCartao(ContaPagarReceber contaPagarReceber, TipoCreditoEnum tipoCredito, IFormaPagamento forma, BigDecimal valor, Long parcelas) {
		Triple<BigDecimal, BigDecimal, BigDecimal> valorETaxa = new Triple<BigDecimal, BigDecimal, BigDecimal>();
		ParametroMaquinaService paramtroMaquinaService = new ParametroMaquinaService();
		ParametroMaquina parametroMaquinaByVigencia = paramtroMaquinaService.findParametroMaquinaByVigencia(tipoCredito, forma.getMaquinaCartao(), forma.getDocumentoFiscal().getDataEmissao(), parcelas);

		if (parametroMaquinaByVigencia == null) {
			valorETaxa.setAll(BigDecimal.ZERO, BigDecimal.ZERO, valor);
			return valorETaxa;
		}
		valor = MoneyHelper.calcularValorMinimo(valor, parametroMaquinaByVigencia.getTaxaBancaria());
		valorETaxa.setAll(parametroMaquinaByVigencia.getTaxaBancaria(), parametroMaquinaByVigencia.getTaxaBancariaAdiantamento(), valor);
		return valorETaxa;
	}

	// Settles a payment in one step by building a single receivable for valorPago that carries the
	// payment's change. Customer credit and vale are only saved through the view model; every
	// other form goes to geraMovimentacao for the cash or bank entry. Payments marked as paid in
	// advance are skipped, and a PreferenciasInvalidasException is only logged.
	public static void baixarContas(IFormaPagamento forma) {
		if (forma.isPagoAntecipadamente()) {
			return;
		}

		ContaPagarReceberViewModel contaViewModel = new ContaPagarReceberViewModel();
		ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
		List<ContaPagarReceber> contas = Lists.newArrayList();

		String infoParcela;
		try {

			infoParcela = " parcelado em 1/1 parcela";
			contaPagarReceber = ContaPagarReceberViewModel.criarContaReceber(forma, contaViewModel, forma.getValorPago(), infoParcela);
			// Due date and payment date are both the current moment.
			contaPagarReceber.setDataVencimento(new Date());
			contaPagarReceber.setDataPagamento(new Date());
			contaPagarReceber.setValorPago(forma.getValorPago());
			contaPagarReceber.setTroco(forma.getTroco());

			contas.add(contaPagarReceber);
			contaViewModel.setContaPagarReceber(contas);
			if (forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)
					|| forma.getForma().equals(FormaPagamentoEnum.VALE)) {
				contaViewModel.salvar();
			} else {
				geraMovimentacao(forma, contaPagarReceber);
			}

		} catch (PreferenciasInvalidasException e) {
			log.error("Erro ao baixar contas", e);
		}
	}

	// Settles contaPagarReceber in order. First it picks a change description and a settlement
	// account by payment class. Then it records either a cash-register entry or a credit bank
	// movement for valorPago, then a change payout when the receivable has change, and it saves
	// the bank movement last. Payment classes not listed leave the account as it was and the
	// description null.
	public static void geraMovimentacao(IFormaPagamento forma, ContaPagarReceber contaPagarReceber) {
		String motivoMovimentacaoTroco = null;

		MovimentacaoBancariaService movBancariaService = null;

		if (forma instanceof FormaPagamentoCupomFiscal) {
			CupomFiscal cupom = (CupomFiscal) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de CF-e SAT Nº")
					.append(cupom.getNumero()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCfe());
		} else if (forma instanceof FormaPagamentoAuxiliarVenda) {
			AuxiliarVenda auxVenda = (AuxiliarVenda) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de Auxiliar de Venda Nº:")
					.append(auxVenda.getId()).toString();
			// A sales auxiliary falls back to its own contaBaixa, not to a company default.
			setContaBaixaDocumento(forma, contaPagarReceber, auxVenda.getContaBaixa());
		} else if (forma instanceof FormaPagamentoAuxiliarServico) {
			AuxiliarServico auxServico = (AuxiliarServico) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de Auxiliar de Serviço Nº")
					.append(auxServico.getNumero()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAuxiliarServico());
		} else if (forma instanceof FormaPagamentoNFC) {
			NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de NFC-e Nº")
					.append(notaFiscalConsumidor.getNumero()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfc());
		} else if (forma instanceof FormaPagamentoNF) {
			NotaFiscal notaFiscal = (NotaFiscal) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de NF-e Nº").append(notaFiscal.getNotaFiscalId().getNumero()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota());
		} else if (forma instanceof FormaPagamentoNFS) {
			NotaFiscalServico notaFiscalServico = (NotaFiscalServico) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de RPS Nº")
					.append(notaFiscalServico.getNumeroRps()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfs());
		} else if (forma instanceof FormaPagamentoCTE) {
			Cte cte = (Cte) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de CT-e Nº")
					.append(cte.getNumero()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCte());
		} else if (forma instanceof FormaPagamentoDevolucaoProduto) {
			// Returns get an empty change description with no document number.
			motivoMovimentacaoTroco ="";
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoDevolucao());
		} else if (forma instanceof FormaPagamentoContaGourmet) {
			ContaGourmet conta = (ContaGourmet) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a adiantamento de conta cliente Nº")
					.append(conta.getId()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoContaGourmet());
		} else if (forma instanceof FormaPagamentoPedido) {
			Pedido pedido = (Pedido) forma.getDocumentoFiscal();
			motivoMovimentacaoTroco = new StringBuilder("Troco para cliente referente a pagamento de Pedido Nº ")
					.append(pedido.getNumeroPedido()).toString();
			setContaBaixaDocumento(forma, contaPagarReceber,PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoPedido());
		}

		// A receivable settling into the cash account needs an open cash session. Without one, the
		// user is asked to open it. Declining returns at once and skips the change payout. Opening
		// it records the entry. Cancelling the open dialog records no entry but still goes on to
		// the change step.
		if (contaPagarReceber.isCaixaContaBaixa()) {
			MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService();
			if(UsuarioHelper.getCaixaUsuarioLogado() != null) {
				movCaixaService.gerarMovimentacaoContaReceber(forma.getMotivoMovimentacao(), contaPagarReceber.getValorPago(), contaPagarReceber, null, forma.getForma());				
			}else {
				if(MessageHelper.openConfirm("Para lançar a venda ao contas é necessário abrir o caixa. Deseja abri-lo?")) {
					AbrirFecharCaixaDialog dialog = new AbrirFecharCaixaDialog();
					if(dialog.open() == Window.OK) {
						movCaixaService.gerarMovimentacaoContaReceber(forma.getMotivoMovimentacao(), contaPagarReceber.getValorPago(), contaPagarReceber, null, forma.getForma());						
					}
				}else {
					return;
				}
			}
		} else {
			// Any other account gets a credit ("C") bank movement dated on the payment date. It is
			// held in the service and saved at the end of the method.
			movBancariaService = new MovimentacaoBancariaService();
			MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
			movimentacaoBancaria.setDataMovimentacao(contaPagarReceber.getDataPagamento());
			movimentacaoBancaria.setObservacao(forma.getMotivoMovimentacao());
			movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
			movimentacaoBancaria.setTipoMovimentacao("C");
			movimentacaoBancaria.setClienteFornecedor(contaPagarReceber.getClienteFornecedor());
			movimentacaoBancaria.setConta(contaPagarReceber.getContaBaixa());
			movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
			movimentacaoBancaria.setValor(contaPagarReceber.getValorPago());
			movimentacaoBancaria.setContaPagarReceber(contaPagarReceber);
			movimentacaoBancaria.setFormaPagamento(forma.getForma());
			movBancariaService.setMovimentacaoBancaria(movimentacaoBancaria);
		}

		// The receivable is reloaded by id before the change payout, so it must already have an id
		// the service can find. The payout uses the reloaded change and the description chosen
		// above.
		if (contaPagarReceber.getTroco().compareTo(BigDecimal.ZERO) > 0) {
			MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService();
			contaPagarReceber = new ContaPagarReceberService().find(contaPagarReceber.getId());
			movCaixaService.gerarMovimentacaoPagarTroco(motivoMovimentacaoTroco, contaPagarReceber.getTroco(), contaPagarReceber, null);
		}

		// The bank service is only set on the bank path; the cash path leaves it null.
		if (movBancariaService != null && movBancariaService.getMovimentacaoBancaria() != null) {
			movBancariaService.salvar();
		}
	}

	// Account priority: cash always goes to the cash account. Otherwise the card machine's bank
	// account comes first, then the payment's own bank account, then the document type's default.
	// For a cheque, the cheque's own account is used, or the document type's default when it has none.
	private static void setContaBaixaDocumento(
			IFormaPagamento forma, ContaPagarReceber contaPagarReceber, Conta contaPadrao) {

		// A CHEQUE payment without a cheque object skips this branch and goes through the machine,
		// bank account and default checks below. With a cheque, the cheque's status is also
		// updated and saved.
		if (forma.getForma().equals(FormaPagamentoEnum.CHEQUE) && forma.getCheque() != null) {
			ChequeRecebido cheque = forma.getCheque();
			if (cheque.getContaCheque() != null) {
				contaPagarReceber.setContaBaixa(cheque.getContaCheque());
			} else {
				contaPagarReceber.setContaBaixa(contaPadrao);
			}
			setStatusCheque(forma, contaPagarReceber, cheque);
		} else if (forma.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
			contaPagarReceber.setContaBaixa(new ContaService().getContaCaixa());
		} else if (forma.getMaquinaCartao() != null && forma.getMaquinaCartao().getContaBancaria() != null) {
			contaPagarReceber.setContaBaixa(forma.getMaquinaCartao().getContaBancaria());
		} else if (forma.getContaBancaria() != null) {
			contaPagarReceber.setContaBaixa(forma.getContaBancaria());
		}else {
			contaPagarReceber.setContaBaixa(contaPadrao);
		}
	}

	// On CT-e and NF-e payments, a cheque that is A_COMPENSAR is passed on: it becomes REPASSADO
	// and is made payable to the recipient's razão social, or to its nome fantasia when that is
	// null. Any other cheque on those payments becomes A_COMPENSAR. Other payment classes always
	// set A_COMPENSAR. In every case the cheque is saved and reloaded onto the receivable; a
	// history entry is written only on the CT-e/NF-e path.
	private static void setStatusCheque(IFormaPagamento forma, ContaPagarReceber contaPagarReceber, ChequeRecebido cheque) {
		ChequeRecebidoService chequeService = new ChequeRecebidoService();

		if (forma instanceof FormaPagamentoCTE || forma instanceof FormaPagamentoNF) {
			if (cheque.getSituacao().getStatusChequeRecebido().equals(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR)) {
				cheque.setStatus(ChequeRecebido.StatusChequeRecebido.REPASSADO);
				cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.REPASSADO));

				// This needs a non-null recipient on the document and a non-null situation on the
				// cheque.
				cheque.setPara(forma.getDocumentoFiscal().getDestinatario().getRazaoSocial() != null 
						? forma.getDocumentoFiscal().getDestinatario().getRazaoSocial() 
								: forma.getDocumentoFiscal().getDestinatario().getNomeFantasia());
			}else {
				cheque.setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR);
				cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR));
			}
			chequeService.salvar(cheque);
			contaPagarReceber.setChequeRecebido(chequeService.find(cheque.getId()));
			new HistoricoMovimentacaoChequeService().registrarHistorico(cheque, null);
		}else {
			cheque.setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR);			
			cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR));			
			chequeService.salvar(cheque);
			contaPagarReceber.setChequeRecebido(chequeService.find(cheque.getId()));			
		}
	}
	
	// Copies an order's payments onto a new CF-e, NFC-e, sales auxiliary or NF-e, after setting
	// that document's group from the company preferences. Other document classes are left as they
	// are. Payments are appended to the document's existing list, so calling twice duplicates
	// them. Only for NF-e is the paid total recalculated afterwards.
	public static void transfereFormaPagamentoDocumento(List<FormaPagamentoPedido> formas, IDocFiscal documento) {
		if (documento instanceof CupomFiscal) {
			CupomFiscal cupomFiscal = (CupomFiscal) documento;
			cupomFiscal.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoCfe());
			for (FormaPagamentoPedido forma: formas) {
				
				// Bank-slip payments need company slip settings. When none exist, an empty
				// ParametroBoleto is saved, so the account lookup below has settings to read.
				if(forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					if(new ParametroBoletoService().findEmpresaLogada() == null) {
						ParametroBoletoService parametroBoletoService = new ParametroBoletoService();
						ParametroBoleto params = new ParametroBoleto();
						parametroBoletoService.setParametroBoleto(params);
						parametroBoletoService.saveOrUpdate();
					}
					
					// When the order's payment has no account, it takes the current account from
					// the bank slip settings, unless those settings say not to issue slips. Any
					// error here is logged and reported, and the payment is copied without an
					// account.
					try {
						if(forma.getContaBancaria() == null
								&& PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente() != null) {
							if(!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
								forma.setContaBancaria(PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente());
							}
						}
					}catch (Exception e) {
						log.error("Erro ao ler parâmetros de boleto", e);
						MessageHelper.openErrorStatus("Erro ao ler parâmetros de boleto", e.getMessage());
					}
				}
				
				FormaPagamentoCupomFiscal formaCupom = new FormaPagamentoCupomFiscal();
				formaCupom.setDocumentoFiscal(cupomFiscal);
				// Installments are copied by due date, number and value only, into the document's
				// own installment class.
				if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
					List<ParcelaPagamentoCfe> parcelasNFC = Lists.newArrayList();

					for (ParcelaPagamentoPedido parcela : forma.getParcelas()) {
						ParcelaPagamentoCfe parcCfe = new ParcelaPagamentoCfe();
						parcCfe.setDataVencimento(parcela.getDataVencimento());
						parcCfe.setNumeroParcela(parcela.getNumeroParcela());
						parcCfe.setValor(parcela.getValor());
						parcelasNFC.add(parcCfe);
					}
					formaCupom.setParcelas(parcelasNFC);
				}
				// The document link is set before this copy, so a credit withdrawal created there
				// points at a payment already tied to this document.
				criaFormaPagamentoDocumento(formaCupom, forma);
				cupomFiscal.getFormasPagamentos().add(formaCupom);
				
			}
		}

		// Same steps for an NFC-e, using the default NFC-e group.
		if (documento instanceof NotaFiscalConsumidor) {
			NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) documento;
			notaFiscalConsumidor.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());
			for (FormaPagamentoPedido forma: formas) {
				
				if(forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					if(new ParametroBoletoService().findEmpresaLogada() == null) {
						ParametroBoletoService parametroBoletoService = new ParametroBoletoService();
						ParametroBoleto params = new ParametroBoleto();
						parametroBoletoService.setParametroBoleto(params);
						parametroBoletoService.saveOrUpdate();
					}
					
					try {
						if(forma.getContaBancaria() == null
								&& PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente() != null) {
							if(!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
								forma.setContaBancaria(PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente());
							}
						}
					}catch (Exception e) {
						log.error("Erro ao ler parâmetros de boleto", e);
						MessageHelper.openErrorStatus("Erro ao ler parâmetros de boleto", e.getMessage());
					}
				}
				
				FormaPagamentoNFC formaNFC = new FormaPagamentoNFC();
				formaNFC.setDocumentoFiscal(notaFiscalConsumidor);
				if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
					List<ParcelaPagamentoNfc> parcelasNFC = Lists.newArrayList();

					for (ParcelaPagamentoPedido parcela : forma.getParcelas()) {
						ParcelaPagamentoNfc parcNfc = new ParcelaPagamentoNfc();
						parcNfc.setDataVencimento(parcela.getDataVencimento());
						parcNfc.setNumeroParcela(parcela.getNumeroParcela());
						parcNfc.setValor(parcela.getValor());
						parcelasNFC.add(parcNfc);
					}
					formaNFC.setParcelas(parcelasNFC);
				}
				criaFormaPagamentoDocumento(formaNFC, forma);
				notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);
				
			}
		}

		// Same steps for a sales auxiliary, using the default auxiliary group.
		if (documento instanceof AuxiliarVenda) {
			AuxiliarVenda auxiliar = (AuxiliarVenda) documento;
			auxiliar.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoAuxiliar());
			for (FormaPagamentoPedido forma: formas) {
				
				if(forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					if(new ParametroBoletoService().findEmpresaLogada() == null) {
						ParametroBoletoService parametroBoletoService = new ParametroBoletoService();
						ParametroBoleto params = new ParametroBoleto();
						parametroBoletoService.setParametroBoleto(params);
						parametroBoletoService.saveOrUpdate();
					}
					
					try {
						if(forma.getContaBancaria() == null
								&& PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente() != null) {
							if(!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
								forma.setContaBancaria(PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente());
							}
						}
					}catch (Exception e) {
						log.error("Erro ao ler parâmetros de boleto", e);
						MessageHelper.openErrorStatus("Erro ao ler parâmetros de boleto", e.getMessage());
					}
				}
				
				FormaPagamentoAuxiliarVenda formaAuxiliar = new FormaPagamentoAuxiliarVenda();
				formaAuxiliar.setDocumentoFiscal(auxiliar);
				if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
					List<ParcelaPagamentoAuxiliarVenda> parcelasNFC = Lists.newArrayList();

					for (ParcelaPagamentoPedido parcela : forma.getParcelas()) {
						ParcelaPagamentoAuxiliarVenda parcAux = new ParcelaPagamentoAuxiliarVenda();
						parcAux.setDataVencimento(parcela.getDataVencimento());
						parcAux.setNumeroParcela(parcela.getNumeroParcela());
						parcAux.setValor(parcela.getValor());
						parcelasNFC.add(parcAux);
					}
					formaAuxiliar.setParcelas(parcelasNFC);
				}
				criaFormaPagamentoDocumento(formaAuxiliar, forma);
				auxiliar.getFormasPagamento().add(formaAuxiliar);
			}
		}

		// Same steps for an NF-e, using the preference's general group.
		if (documento instanceof NotaFiscal) {
			NotaFiscal nota = (NotaFiscal) documento;
			nota.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupo());
			for (FormaPagamentoPedido forma: formas) {
				
				if(forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					if(new ParametroBoletoService().findEmpresaLogada() == null) {
						ParametroBoletoService parametroBoletoService = new ParametroBoletoService();
						ParametroBoleto params = new ParametroBoleto();
						parametroBoletoService.setParametroBoleto(params);
						parametroBoletoService.saveOrUpdate();
					}
					
					try {
						if(forma.getContaBancaria() == null
								&& PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente() != null) {
							if(!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
								forma.setContaBancaria(PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente());
							}
						}
					}catch (Exception e) {
						log.error("Erro ao ler parâmetros de boleto", e);
						MessageHelper.openErrorStatus("Erro ao ler parâmetros de boleto", e.getMessage());
					}
				}
				
				FormaPagamentoNF formaNota = new FormaPagamentoNF();
				formaNota.setDocumentoFiscal(nota);
				if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
					List<ParcelamentoPagamentoNf> parcelasNF = Lists.newArrayList();

					for (ParcelaPagamentoPedido parcela : forma.getParcelas()) {
						ParcelamentoPagamentoNf parcNf = new ParcelamentoPagamentoNf();
						parcNf.setDataVencimento(parcela.getDataVencimento());
						parcNf.setNumeroParcela(parcela.getNumeroParcela());
						parcNf.setValor(parcela.getValor());
						parcelasNF.add(parcNf);
					}
					formaNota.setParcelas(parcelasNF);
				}
				criaFormaPagamentoDocumento(formaNota, forma);
				nota.getFormasPagamento().add(formaNota);
			}
			new NotaFiscalViewModel().calcularTotalPago(nota);
		}
	}
	
	// Copies the order payment's fields onto the document's payment. The document link set by the
	// caller is kept. For customer credit, it creates a new credit withdrawal of the
	// paid amount, lowers the customer's balance in memory right away, and moves the withdrawal
	// off the order payment so it is not used twice. This needs the order's recipient to be a
	// ClienteFornecedor that has a credit record.
	private static void criaFormaPagamentoDocumento(IFormaPagamento formaDocumento, IFormaPagamento formaPedido) {
		formaDocumento.setBandeiraCartao(formaPedido.getBandeiraCartao());
		formaDocumento.setCnpjCredenciadora(formaPedido.getCnpjCredenciadora());
		formaDocumento.setForma(formaPedido.getForma());
		formaDocumento.setMaquinaCartao(formaPedido.getMaquinaCartao());
		formaDocumento.setNumeroTransacao(formaPedido.getNumeroTransacao());
		formaDocumento.setVale(formaPedido.getVale());
		formaDocumento.setValorPago(formaPedido.getValorPago());
		formaDocumento.setValor(formaPedido.getValor());
		formaDocumento.setDesconto(formaPedido.getDesconto());
		formaDocumento.setAcrescimo(formaPedido.getAcrescimo());
		// Change and installments are not copied here; each caller copies installments itself.
		formaDocumento.setMovimentacaoGerada(formaPedido.isMovimentacaoGerada());
		formaDocumento.setObservacao(formaPedido.getObservacao());
		formaDocumento.setMovimentacaoOutro(formaPedido.getMovimentacaoOutro());
		formaDocumento.setObservacao(formaPedido.getObservacao());
		formaDocumento.setContaBancaria(formaPedido.getContaBancaria());
		
		if(formaDocumento.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
			ClienteFornecedor destinatario = (ClienteFornecedor) formaPedido.getDocumentoFiscal().getDestinatario();
			CreditoCliente creditoCliente = destinatario.getCreditoCliente();
			MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
			movimentacaoCredito.setValor(formaPedido.getValorPago());
			
			movimentacaoCredito.setFormaPagamento(formaDocumento);
			creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
			formaDocumento.setMovimentacaoCreditoSaida(movimentacaoCredito);
			formaPedido.setMovimentacaoCreditoSaida(null);
		}
		
		// Only cheque payments carry the cheque object across.
		if(formaDocumento.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
			formaDocumento.setCheque(formaPedido.getCheque());
		}
	}
	
	// Reads the payments from the document itself and also lowers the matched payment's valor to
	// valorPago minus the change. Priority is cash, then cheque, then card, then any payment. For
	// cash, cheque and the final fallback, the change is written on the last payment in the
	// document's list while the matched payment's valor is reduced; for card, both go on the
	// matched payment. Example: [cash 50.00, card 30.00] with change 10.00 sets the card's troco
	// to 10.00 and the cash valor to 40.00.
	public static void lancarValorTrocoNoPagamento(IDocFiscal documento, BigDecimal valorTroco) {
		// The size is read once to index the last payment. An empty list makes every loop a no-op,
		// so the index is never used.
		int qtParcelasPagamento = documento.getFormasPagamento().size();
		if (valorTroco != null && valorTroco.compareTo(BigDecimal.ZERO) > 0) {
			for (IFormaPagamento pgto : documento.getFormasPagamento()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
					if (pgto.getTroco().compareTo(valorTroco) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(valorTroco) > 0) {
						documento.getFormasPagamento().get(qtParcelasPagamento -1).setTroco(valorTroco);
						pgto.setValor(pgto.getValorPago().subtract(valorTroco));
						return;
					}
				}
			}
			for (IFormaPagamento pgto : documento.getFormasPagamento()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
					if (pgto.getTroco().compareTo(valorTroco) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(valorTroco) > 0) {
						documento.getFormasPagamento().get(qtParcelasPagamento -1).setTroco(valorTroco);
						pgto.setValor(pgto.getValorPago().subtract(valorTroco));
						return;
					}
				}
			}
			for (IFormaPagamento pgto : documento.getFormasPagamento()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
						|| pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
					if (pgto.getTroco().compareTo(valorTroco) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(valorTroco) > 0) {
						pgto.setTroco(valorTroco);
						pgto.setValor(pgto.getValorPago().subtract(valorTroco));
						return;
					}
				}
			}
			// Fallback over every payment whatever its form, so a payment of any form, such as
			// VALE or crediário, can take the change here.
			for (IFormaPagamento pgto : documento.getFormasPagamento()) {

				if (pgto.getTroco().compareTo(valorTroco) == 0) {
					return;
				}
				if (pgto.getValorPago().compareTo(valorTroco) > 0) {
					documento.getFormasPagamento().get(qtParcelasPagamento -1).setTroco(valorTroco);
					pgto.setValor(pgto.getValorPago().subtract(valorTroco));
					return;
				}
			}
		}
	}

}
