package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;

public class NotaFiscalViewModel extends NotaFiscalService {

	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);

	private Preferencia preferencia;

	public void informarFcpInterno() {
		StringBuilder msg = new StringBuilder("Valores totais do Fundo de Combate à Pobreza: ");

		// Only the first positive value in the order FCP, FCP ST, FCP ST Retido is reported; the
		// others are ignored even when they are also positive.
		if (notaFiscal.getValorFundoPobreza() != null && notaFiscal.getValorFundoPobreza().compareTo(BigDecimal.ZERO) > 0) {
			msg.append("FCP ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobreza()))).append(". ");

		} else if (notaFiscal.getValorFundoPobrezaST() != null && notaFiscal.getValorFundoPobrezaST().compareTo(BigDecimal.ZERO) > 0) {
			msg.append("FCP ST ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobrezaST()))).append(". ");

		} else if (notaFiscal.getValorFundoPobrezaSTRet() != null && notaFiscal.getValorFundoPobrezaSTRet().compareTo(BigDecimal.ZERO) > 0) {
			msg.append("FCP ST Retido ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobrezaSTRet()))).append(". ");

		} else {
			// With no positive FCP value the method leaves the additional data untouched, so a
			// summary written earlier stays in place.
			return;
		}

		if (notaFiscal.getDadosAdicionaisPadrao() == null) {
			notaFiscal.setDadosAdicionaisPadrao("");

		} else {
			// Without DOTALL the dot stops at a line break, so this strips the old FCP summary
			// from its marker to the end of that line. Any other text after it on the same line
			// goes too, and the new summary is appended instead of duplicated.
			String regex = "Valores totais do Fundo de Combate.*";
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex, "").trim());
		}

		if (!(notaFiscal.getDadosAdicionais().isEmpty())) {
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));
		}

		notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg.toString()).trim());
	}

	public void informarPagamentosInformacoesComplementares() {
		preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (preferencia.isTipoPagamentoInformacaoAdicional()) {
			StringBuilder msg = new StringBuilder("Formas de pagamentos: ");

			for (FormaPagamentoNF pagamento : notaFiscal.getFormasPagamento()) {
				msg.append(pagamento.getForma().getDescricaoForma() + " " + DecimalFormat.getCurrencyInstance().format(pagamento.getValorPago())).append(". ");
			}

			// Change is listed only when it is above zero.
			if ((notaFiscal.getValorTroco() != null) && (notaFiscal.getValorTroco().compareTo(BigDecimal.ZERO) > 0)) {
				msg.append("TROCO: ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorTroco()))).append(". ");
			}

			if (notaFiscal.getDadosAdicionaisPadrao() == null) {
				notaFiscal.setDadosAdicionaisPadrao("");
			} else {
				// Same removal rule as the FCP summary: the earlier payment list is cut from its
				// marker to the end of the line before the new one is appended.
				String regex = "Formas de pagamentos.*";
				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex, "").trim());
			}
			if (!(notaFiscal.getDadosAdicionaisPadrao().isEmpty())) {
				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));
			}
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg.toString()).trim());
		} else {
			return;
		}
	}

	public void informarIcmsPartilha() {
		StringBuilder msg = new StringBuilder("");

		// The DIFAL text is built unless the company is Simples Nacional and the recipient is a
		// non-contributor. In that case the message stays empty and only the old ICMS summary is
		// removed.
		if (!EmpresaHelper.isEmpresaSimplesNacional() || !notaFiscal.getDestinatario().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
			msg.append("Valores totais do ICMS Interestadual: ");

			if (notaFiscal.getValorIcmsUfDest() != null) {
				msg.append("DIFAL da UF destino ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorIcmsUfDest())));
			}

			if (notaFiscal.getValorFundoPobrezaUfDest() != null) {
				msg.append(" + FCP ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobrezaUfDest()))).append("; ");
			}

			if (notaFiscal.getValorIcmsUfRemet() != null) {
				msg.append("DIFAL da UF Origem ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorIcmsUfRemet()))).append(".");
			}
		}

		if (notaFiscal.getDadosAdicionaisPadrao() == null) {
			notaFiscal.setDadosAdicionaisPadrao("");

		} else {
			String regex = "Valores totais do ICMS.*";
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex, "").trim());

		}

		if (notaFiscal.getDadosAdicionais() != null && !notaFiscal.getDadosAdicionais().isEmpty()) {
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));
		}

		notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg.toString()).trim());
	}

	public void verificarCfopItens() throws ValidationException {
		List<ItemNotaFiscal> itens = Lists.newArrayList();
		CFOP cfopNota = notaFiscal.getNatureza();

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (!item.getCfop().equals(cfopNota))
				itens.add(item);
		}

		if (!itens.isEmpty()) {
			int op = MessageHelper.openQuestionWarnYesNoCancel("Existe itens com CFOP diferentes do CFOP da nota!\nDeseja inserir o CFOP [" + cfopNota.getCodigo() + "] para todos os itens?");
			// Answer 2 overwrites every differing item with the note's CFOP, and answer 1 aborts
			// with a validation error. Any other answer continues with the differing CFOPs left as
			// they are.
			if (op == 2) {
				for (ItemNotaFiscal iten : itens) {
					iten.setCfop(cfopNota);
				}
			}
			if (op == 1) {
				throw new ValidationException("Existe itens com CFOP diferentes do CFOP da nota", null);
			}
		}
	}

	public void verificarCstIpiItens() throws ValidationException {
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getCstIpi() == null) {
				throw new ValidationException(new StringBuilder("Item [").append(item.getDescricaoProduto()).append("] não possui CST de IPI informado!").toString(), null);
			}
		}
	}

	public void verificarCstIcmsItens() throws ValidationException {
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getCstIcms() == null) {
				throw new ValidationException(new StringBuilder("Item [").append(item.getDescricaoProduto()).append("] não possui CST de ICMS informado!").toString(), null);
			}
		}
	}

	public void setInfComplementaresCstICMSDiferido() {
		String msgDiferimento = "";

		if (notaFiscal.getEmpresa().getMunicipio().getEstado().isEspiritoSanto()) {
			msgDiferimento = "FUNDAMENTOS LEGAIS: ICMS ANEXO III (a que se refere o art. 10 do RICMS/ES). IPI : Tributado ou alíquota zero;";
		}

		if (notaFiscal.getDadosAdicionaisPadrao() == null) {
			notaFiscal.setDadosAdicionaisPadrao("");
		} else {
			if (notaFiscal.getDadosAdicionaisPadrao().contains(msgDiferimento))
				return;
		}

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			// Reads the ICMS CST of every item and expects it to be non-null. The text is appended
			// once at most, however many items carry code 51.
			if (item.getCstIcms().getCodigo().equals("51")) {
				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao() + "\n" + msgDiferimento);
				break;
			}
		}
	}

	public void distribuiValor(final String campo) {
		if (notaFiscal.getItensNotaFiscal().isEmpty())
			return;

		BigDecimal valorTotal = null;

		if ("frete".equals(campo))
			valorTotal = notaFiscal.getValorFrete();

		if ("seguro".equals(campo))
			valorTotal = notaFiscal.getValorSeguro();

		if ("outros".equals(campo))
			valorTotal = notaFiscal.getValorAvulsoOutrasDespesas();

		// All three fields share one distribution path; the field name picks both the note total
		// to spread and the item setter that receives each share.
		CalculationHelper.distribuirValor(valorTotal, notaFiscal.getItensNotaFiscal(), new CalculationHelper.ValueSetter<ItemNotaFiscal>() {
			@Override
			public void setValue(ItemNotaFiscal objeto, BigDecimal valor) {
				if ("frete".equals(campo))
					objeto.setValorFrete(valor);

				if ("seguro".equals(campo))
					objeto.setValorSeguro(valor);

				if ("outros".equals(campo))
					objeto.setValorOutros(valor);
			}
		});
	}

	public void arrumarPosicao() {
		// Positions are renumbered from 1 in list order, so removing or reordering items must be
		// followed by this call to keep them contiguous.
		int i = 1;
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			itemNotaFiscal.setPosicaoItem(i++);
		}
		log.debug("Reordenado sequencialmente os itens da NF-e");
	}

	public void adicionarFormaPagamento(TableViewer tv) {

		if (notaFiscal.getItensNotaFiscal().isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe pelo menos um item para nota antes de efetuar o pagamento!");
			return;

		} else if (notaFiscal.getDestinatario() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o destinatário da nota antes de efetuar o pagamento!");
			return;

		} else if (notaFiscal.getNotaFiscalId().getSerie() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe a série da NF-e antes de efetuar o pagamento!");
			return;
		}

		// With the credit-price preference on, the cash-or-credit question is asked first.
		// Cancelling it stops the payment entry.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo())
			return;

		if (tv != null && !tv.getTable().isDisposed())
			tv.refresh();

		// Totals are recalculated before the remessa items are subtracted, so the subtraction
		// starts from fresh values and is not applied twice. For example, a total of 500.00 with a
		// 120.00 remessa item becomes 380.00.
		calcularValores();
		NotaFiscal notaNova = getNotaFiscal();

		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
				notaNova.setValorTotal(notaNova.getValorTotal().subtract(item.getValorTotal()));
				notaNova.setValorTotalNota(notaNova.getValorTotalNota().subtract(item.getValorTotal()));
				notaNova.setValorTotalNotaPrazo(notaNova.getValorTotalNotaPrazo().subtract(item.getValorPrazo()));
			}
		}

		// Busca as formas de pagamento que podem ser definidas pelo usuário
		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(getNotaFiscal(), new FormaPagamentoNF(), false, false, null, notaFiscal.getDestinatario(), false);

		if (iFormasPagamento != null) {
			for (IFormaPagamento iForma : iFormasPagamento) {
				// Every returned payment is expected to be a FormaPagamentoNF; null entries are
				// skipped.
				FormaPagamentoNF formaPagto = (FormaPagamentoNF) iForma;

				if (formaPagto == null) {
					continue;
				}

				if (notaFiscal.getDestinatario() != null) {
					formaPagto.setClifor(notaFiscal.getDestinatario());
				}

				notaFiscal.getFormasPagamento().add(formaPagto);

				/**
				 * Adiciona, nesse momento, os juros ou acréscimos que o usuário deu na tela de pagamentos
				 */
				lancarJuros(formaPagto.getAcrescimo());
			}
		}

		calcularTotalPago(notaFiscal);
		if (tv != null && !tv.getTable().isDisposed()) {
			tv.refresh();
		}
	}

	public boolean formaOrigemPedido() {
		if (notaFiscal.getOrigemVenda() == null)
			return false;
		for (VendasOrigem pedido : notaFiscal.getOrigemVenda()) {
			// Returns false as soon as a linked order has a payment form other than 1. Entries
			// without an order are ignored, and an empty list yields true.
			if (pedido.getPedido() != null && pedido.getPedido().getFormaPagamento().intValue() != 1) {
				return false;
			}
		}
		return true;
	}

	private boolean validarVendaAVistaOuAPrazo() {
		// The cash-or-credit dialog appears only before the first payment; once payments exist the
		// current prices are kept.
		if (notaFiscal.getFormasPagamento().isEmpty()) {
			calcularValores();
			NotaFiscal notaNova = getNotaFiscal();

			for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
				if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
					notaNova.setValorTotal(notaNova.getValorTotal().subtract(item.getValorTotal()));
					notaNova.setValorTotalNota(notaNova.getValorTotalNota().subtract(item.getValorTotal()));
					notaNova.setValorTotalNotaPrazo(notaNova.getValorTotalNotaPrazo().subtract(item.getValorPrazo()));
				}
			}

			//resetando antes para calcular de novo
			if (notaNova.isVendaAPrazo()) {
				notaNova.setVendaAPrazo(false);
				atualizarValorItens(false);
			}

			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(NumberFormat.getCurrencyInstance().format(notaNova.getValorTotalNota()), NumberFormat.getCurrencyInstance().format(notaNova.getValorTotalNotaPrazo()), formaOrigemPedido());

			if (dialog.open() == Window.OK) {
				atualizarValorItens(dialog.isVendaAPrazo());
				notaNova.setVendaAPrazo(dialog.isVendaAPrazo());
			} else {
				return false;
			}
		}
		return true;
	}

	public void atualizarValorItens(boolean vendaAPrazo) {
		if (vendaAPrazo) {
			for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
				// The credit price is taken from the item first, then from the product, and the
				// current unit price is kept if neither exists.
				item.setValorUnitario(item.getValorPrazo() != null ? item.getValorPrazo() : item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo() : item.getValorUnitario());
				item.setValorTotal(item.getValorUnitario().multiply(item.getQuantidade()));
			}
		} else {
			for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
				if (item.getProduto().getValorAPrazo() != null) {
					// Only prices equal to the product's cash or credit price are reset. A price
					// the user changed by hand stays as entered.
					if (item.getValorUnitario().compareTo(item.getProduto().getValorUnitarioComercial()) == 0 || item.getValorUnitario().compareTo(item.getProduto().getValorAPrazo()) == 0) {
						item.setValorUnitario(item.getProduto().getValorUnitarioComercial());
						item.setValorTotal(item.getValorUnitario().multiply(item.getQuantidade()));
					}
				}
			}
		}
		calcularValores();
	}

	public void calcularTotalPago(NotaFiscal notaFiscal) {
		BigDecimal total = BigDecimal.ZERO;

		for (FormaPagamentoNF forma : notaFiscal.getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}

		notaFiscal.setValorTotalPago(total);

		atualizarValorTroco(notaFiscal);
	}

	public void atualizarValorTroco(NotaFiscal notaFiscal) {
		BigDecimal valorNota = notaFiscal.getValorTotalNota();

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			// Remessa items carry no financial movement and are left out of the amount that
			// payments must cover.
			if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
				valorNota = valorNota.subtract(item.getValorTotal());
			}
		}
		// When the amount paid is below the amount due, nothing changes, including a change value
		// set earlier.
		if (valorNota.compareTo(notaFiscal.getValorTotalPago()) > 0)
			return;

		// Change is paid minus due, rounded to two places; for example, 100.00 paid on 87.50 due
		// gives 12.50.
		notaFiscal.setValorTroco(MoneyHelper.arredondarDuasCasas(notaFiscal.getValorTotalPago().subtract(valorNota)));

		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(notaFiscal, notaFiscal.getValorTroco());
	}

	public void removerPagamento(FormaPagamentoNF formaPagto) {
		if (formaPagto == null)
			return;

		// Refreshing the credit and its outgoing movement discards their unsaved changes before
		// the link is cleared, so the client's credit is not left reduced.
		if (formaPagto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
			EntityManagerHelper.refresh(formaPagto.getMovimentacaoCreditoSaida().getCreditoCliente());
			EntityManagerHelper.refresh(formaPagto.getMovimentacaoCreditoSaida());
			formaPagto.setMovimentacaoCreditoSaida(null);

		} else if (formaPagto.getForma().equals(FormaPagamentoEnum.VALE)) {
			EntityManagerHelper.refresh(formaPagto.getVale());
			EntityManagerHelper.refresh(formaPagto.getMovimentacaoCreditoSaida());
			formaPagto.setMovimentacaoCreditoSaida(null);
			formaPagto.setVale(null);
		}

		// Removing a duplicata payment drops every generated installment, not only the ones tied
		// to this payment.
		if (formaPagto.getForma().equals(FormaPagamentoEnum.DUPLICATA)) {
			notaFiscal.getDuplicatas().clear();
		}

		// Reverses the surcharge that was added when the payment was entered.
		notaFiscal.setValorOutrasDespesas(notaFiscal.getValorOutrasDespesas().subtract(formaPagto.getAcrescimo()));
		notaFiscal.getFormasPagamento().remove(formaPagto);

		calcularTotalPago(notaFiscal);
		calcularValores();
	}

	private void inserirPagamentoSemPagamento() {
		FormaPagamentoNF pagamento = new FormaPagamentoNF();

		pagamento.setValorPago(notaFiscal.getValorTotalNota());
		pagamento.setForma(FormaPagamentoEnum.SEM_PAGAMENTO);
		pagamento.setNotaFiscal(notaFiscal);

		// Replaces all payments with a single one covering the full note value, so the total paid
		// equals the amount due.
		notaFiscal.getFormasPagamento().clear();
		notaFiscal.getFormasPagamento().add(pagamento);

		calcularTotalPago(notaFiscal);
	}

	private void inserirPagamentoSemPagamentoBrinde() {
		FormaPagamentoNF pagamento = new FormaPagamentoNF();

		// Same as above but with zero paid, for notes with nothing to collect.
		pagamento.setValorPago(BigDecimal.ZERO);
		pagamento.setForma(FormaPagamentoEnum.SEM_PAGAMENTO);
		pagamento.setNotaFiscal(notaFiscal);

		notaFiscal.getFormasPagamento().clear();
		notaFiscal.getFormasPagamento().add(pagamento);

		calcularTotalPago(notaFiscal);
	}

	private void inserirPagamentoSemPagamentoItem() {
		FormaPagamentoNF pagamento = new FormaPagamentoNF();

		pagamento.setValorPago(BigDecimal.ZERO);
		pagamento.setForma(FormaPagamentoEnum.SEM_PAGAMENTO);
		pagamento.setNotaFiscal(notaFiscal);

		// Unlike the two methods above, this one keeps the existing payments and adds a zero-value
		// entry alongside them.
		notaFiscal.getFormasPagamento().add(pagamento);

		calcularTotalPago(notaFiscal);
	}

}
