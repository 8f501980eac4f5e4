package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SelecaoDataAuxiliarVendaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarVendaEditorInput;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.wb.swt.ResourceManager;

public class AuxiliarVendaEditor extends VelvonorEditor {
	private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);

	private AuxiliarVendaViewModel viewModel;

	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Long origemOrdemServico;
	private boolean isOrigem;

	private Text txtProdutoEan;

	private TableViewer tvProdutosVenda;
	private Label lblTotalPago;
	private Label lblValorJuros;

	private Label lblTroco;
	private Button btnProdutos;

	private static Button btnPagamento;

	private ImageHyperlink btnInfCliente;

	private Label lblValorPrazo;
	private boolean firstTime = true;
	public ComboViewer cvTipoTaxa;
	private Label lblTroco_1;
	private Label lblTotalItensValor;

	public void abrirFormaPagamento() {
		// The fee type is read before the payment dialog opens and reused for all recalculations
		// after it.
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		// Each early exit re-enables the payment button, so the operator can try again.
		if (!verificaBtnPagamento()) {
			btnPagamento.setEnabled(true);
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo()) {
			btnPagamento.setEnabled(true);
			return;
		}

		List<IFormaPagamento> iFormasPagto = FormaPagamentoViewModel
				.selecionarFormaPagamento(viewModel.getAuxiliarVenda(), new FormaPagamentoAuxiliarVenda(), true);

		try {
			if (iFormasPagto != null) {
				for (IFormaPagamento iForma : iFormasPagto) {
					FormaPagamentoAuxiliarVenda formaPagto = (FormaPagamentoAuxiliarVenda) iForma;

					// A null entry is treated as falling back to a cash sale. It triggers a
					// recalculation and is otherwise skipped.
					if (formaPagto == null) {
						viewModel.getAuxiliarVenda().setVendaAPrazo(false);
						recalcularValorTotal();
						continue;
					}
					// An unauthorized discount skips only this payment. The others in the list are
					// still processed.
					if (!VendasHelper.isDescontoAutorizado(formaPagto.getDesconto(), viewModel.getAuxiliarVenda())) {
						btnPagamento.setEnabled(true);
						continue;
					}

					if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
						settarDadosCliente();
						formaPagto.setClifor(viewModel.getAuxiliarVenda().getClienteFornecedor());
					}

					formaPagto.setAuxiliarVenda(viewModel.getAuxiliarVenda());

					// The payment is added before its discount is spread over the items. This lets
					// the minimum-value check below undo both, by removing it and zeroing the
					// discount.
					viewModel.getAuxiliarVenda().getFormasPagamento().add(formaPagto);

					// lançar desconto total
					VendasHelper.lancarDescontoItem(formaPagto.getDesconto(), false,
							viewModel.getAuxiliarVenda().getValorTotalDocumento(),
							viewModel.getAuxiliarVenda().getProdutos());

					// A single payment that pushes items below their minimum aborts the whole
					// loop. Payments already added earlier in the loop are kept.
					if (!viewModel.validarValorAbaixoMinimoItensAuxiliar()) {
						viewModel.getAuxiliarVenda().getFormasPagamento().remove(formaPagto);
						viewModel.zerarDesconto();
						tvProdutosVenda.refresh();
						btnPagamento.setEnabled(true);
						return;
					}
					viewModel.lancarJuros(formaPagto.getAcrescimo());
				}
			}
			recalcularValorTotal(tipoTaxaSelecionado);
			calcularTotalPago(tipoTaxaSelecionado);
		} catch (Exception e) {
			log.error(e.getMessage());
			return;
		}

		// Once any payment exists, the sale fields are locked and the payment button stays
		// disabled.
		if (!viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			desativarCamposVenda();
			btnPagamento.setEnabled(false);
		} else {
			btnPagamento.setEnabled(true);
		}
		alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

		verificarFuncoesBotoes();
		desativarTabela();
		setInputTabela();

		// More than one credit-plan payment clears the selected customer.
		if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.CREDIARIO,
				viewModel.getAuxiliarVenda().getFormasPagamento()) > 1) {
			limparCliente();
		}

		btnSalvar.forceFocus();
	}

	public void abrirSelecaoProdutos() {
		if (!btnProdutos.isEnabled())
			return;

		Produto p = DialogHelper.openProdutoSelectionDialog(true);

		if (p != null) {

			// A trailing "*" or "x" in the field marks a quantity prefix, so the code is appended
			// to it instead of replacing the text. The EAN is used when present, otherwise the
			// internal code.
			if (p.getEanComercial() != null && !p.getEanComercial().isEmpty()) {
				if (txtProdutoEan.getText().endsWith("*") || txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText() + p.getEanComercial());
				} else {
					txtProdutoEan.setText(p.getEanComercial());
				}
			} else {

				if (txtProdutoEan.getText().endsWith("*") || txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText() + p.getCodigoInterno());
				} else {
					txtProdutoEan.setText(p.getCodigoInterno());
				}
			}

			try {
				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

				buscarAdicionarProduto(tipoTaxaSelecionado);
			} catch (NumberFormatException nfe) {
				log.error("Erro ao transformar a quantidade informada", nfe);
				ProdutoHelper.beepMensagem();
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)",
						"Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe));
				txtProdutoEan.selectAll();
			} catch (Exception e) {
				log.error("Erro ao adicionar o produto.", e);
				ProdutoHelper.beepMensagem();
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e.getMessage(),
						ExceptionHelper.getStackTrace(e));
			}

		}
	}

	private void calcularTotalVista(String... taxaServicoSelecionado) {
		BigDecimal total = BigDecimal.ZERO;
		String tipoTaxaSimbolo = cvTipoTaxa.getCombo().getText();
		BigDecimal totalDesconto = BigDecimal.ZERO;
		String selecionado = "";

		// Only the last of the varargs is kept. With no argument, it stays empty and only the
		// combo text decides the fee type.
		for (String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
		}

		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			total = total.add(item.getValorUnitario().multiply(item.getQuantidade()));
			totalDesconto = totalDesconto.add(item.getDesconto());

		}

		if (viewModel.getAuxiliarVenda().getTaxaServico() != null) {
			// A percentage fee is applied to the product subtotal before delivery is added. A
			// fixed R$ fee is added as is. Any other combo text adds no service fee.
			if (selecionado.equals("%") || tipoTaxaSimbolo.equals("%")) {
				total = total.add(
						MoneyHelper.calcularValorPercentual(total, viewModel.getAuxiliarVenda().getTaxaServico()));
			} else {
				if (selecionado.equals("R$") || tipoTaxaSimbolo.equals("R$")) {

					total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getTaxaServico());
				}
			}
		}

		if (viewModel.getAuxiliarVenda().getValorTaxaEntrega() != null) {
			total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getValorTaxaEntrega());
		}

		total = total.subtract(totalDesconto);

	}

	private void calcularTotalPrazo(String... taxaServicoSelecionado) {
		BigDecimal total = BigDecimal.ZERO;
		String tipoTaxaSimbolo = cvTipoTaxa.getCombo().getText();
		String selecionado = "";

		for (String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
		}

		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			// The unit price falls back from the item's own term price, to the product's term
			// price, to the cash unit price. Each level applies only when the one before it is
			// null.
			total = total.add((item.getValorPrazo() != null ? item.getValorPrazo()
					: (item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo()
							: item.getValorUnitario())).multiply(item.getQuantidade()));
		}

		if (viewModel.getAuxiliarVenda().getTaxaServico() != null) {
			if (selecionado.equals("%") || tipoTaxaSimbolo.equals("%")) {
				total = total.add(
						MoneyHelper.calcularValorPercentual(total, viewModel.getAuxiliarVenda().getTaxaServico()));
			} else {
				if (selecionado.equals("R$") || tipoTaxaSimbolo.equals("R$")) {
					total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getTaxaServico());
				}
			}
		}

		// Term discounts are subtracted after the service fee. The percentage fee is therefore
		// computed on the undiscounted term total.
		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			if (item.getDescontoPrazo() != null) {
				total = total.subtract(item.getDescontoPrazo());
			}
		}

		if (viewModel.getAuxiliarVenda().getValorTaxaEntrega() != null) {
			total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getValorTaxaEntrega());
		}

		// An empty sale shows zero on the label, but the computed total is still stored.
		if (viewModel.getAuxiliarVenda().getProdutos().size() < 1)
			lblValorPrazo.setText("R$ 0,00");
		else
			lblValorPrazo.setText(NumberFormat.getCurrencyInstance().format(total));
		viewModel.getAuxiliarVenda().setValorPrazo(total);

	}

	public void calcularTotalPago(String... taxaServicoSelecionado) {
		BigDecimal total = BigDecimal.ZERO;

		for (FormaPagamentoAuxiliarVenda forma : viewModel.getAuxiliarVenda().getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}

		viewModel.getAuxiliarVenda().setValorRecebido(total);
		// With no products, the paid label shows zero even if payments exist. The received value
		// is still stored.
		if (viewModel.getAuxiliarVenda().getProdutos().size() < 1)
			lblTotalPago.setText("R$ 0,00");
		else
			lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValorRecebido()));

		lblValorJuros.setText("+" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getJuros()));
		calcularTroco();

		// Cash and term totals are refreshed only when the company preference uses term pricing.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			calcularTotalVista(taxaServicoSelecionado);
			calcularTotalPrazo(taxaServicoSelecionado);
		}
	}

	private void calcularTroco() {
		// The balance starts at the document total, and the amount received is subtracted from it.
		// A positive result is still owed. A negative result is change due. For example, 50.00 due
		// and 70.00 paid gives -20.00, shown as TROCO R$ 20,00.
		viewModel.setValorTroco(viewModel.getAuxiliarVenda().getValorTotalDocumento());
		viewModel.setValorTroco(MoneyHelper
				.arredondarDuasCasas(viewModel.getValorTroco().subtract(viewModel.getAuxiliarVenda().getValorRecebido())));

		// The sale always stores the magnitude of the balance, never a negative value. The label
		// below tells whether it is a balance owed or change.
		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
			viewModel.getAuxiliarVenda().setTroco(viewModel.getValorTroco().negate());
		} else {
			viewModel.getAuxiliarVenda().setTroco(viewModel.getValorTroco());
		}

		// While anything is still owed, saving and fiscal emission stay disabled. With zero or
		// negative balance, saving also needs at least one product.
		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			lblTroco_1.setText("SALDO");
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco()));
			btnSalvar.setEnabled(false);
			setEnableBtnEmissaoNFceSat(false);

		} else {
			lblTroco_1.setText("TROCO");
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco().negate()));
			if (viewModel.quantidadeProdutos() != 0) {
				btnSalvar.setEnabled(true);
			} else {
				btnSalvar.setEnabled(false);
			}

			setEnableBtnEmissaoNFceSat(true);
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be an AuxiliarVendaEditorInput, or the cast fails.
		AuxiliarVendaEditorInput inputEditor = (AuxiliarVendaEditorInput) input;
		viewModel.setAuxiliarVenda(inputEditor.getAuxiliarVenda());
		this.origemOrdemServico = inputEditor.getOrigemOrdemServico();
		this.isOrigem = inputEditor.isOrigem();
		// The date choice from a previous sale is reset, so it does not carry into this editor.
		SelecaoDataAuxiliarVendaDialog.resetarDataAlterada();

		setSite(site);
		setInput(input);

		setShowExcluir(false);
		setTextoSalvar("Aux. Venda | F12");
		setImagemSalvar(ResourceManager.getPluginImage("venda/pdv32.png"));
	}

	@Override
	public boolean isDirty() {
		AuxiliarVenda auxiliar = viewModel.getAuxiliarVenda();

		if (auxiliar == null) {
			return false;
		}

		// The first call after opening always reports the editor as dirty and flips the flag, so
		// later calls fall through to the content checks below.
		if (firstTime) {
			firstTime = !firstTime;
			return true;
		}

		if (auxiliar.getClienteFornecedor() == null && auxiliar.getProdutos().isEmpty()) {
			return false;
		}

		return true;
	}

	@Override
	protected void setAsyncFocus() {
		if (txtProdutoEan != null && !txtProdutoEan.isDisposed()) {
			txtProdutoEan.setFocus();
		}
	}

	private void setInputTabela() {
		tvProdutosVenda.setInput(viewModel.getAuxiliarVenda().getProdutos());
		calcularQuantidadeItens();
	}

	private void calcularQuantidadeItens() {
		BigDecimal totalItens = BigDecimal.ZERO;
		BigDecimal qntGenerica = BigDecimal.ONE;
		// Items sold in these counted units add their quantity. Any other unit adds one per line,
		// however much was sold. For example, 3 UN plus 2.5 of another unit gives 4.
		Set<String> valoresPermitidos = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("UN", "CX",
				"SC", "PC", "PCT", "FD", "FR")));

		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			String unidadeVenda = item.getProduto().getUnidadeComercial();
			if (valoresPermitidos.contains(unidadeVenda)) {
				totalItens = totalItens.add(item.getQuantidade());
			} else {
				totalItens = totalItens.add(qntGenerica);
			}
		}

		// intValue truncates any fractional quantity from the counted units before display.
		Integer total = totalItens.intValue();
		lblTotalItensValor.setText(String.valueOf(total));
	}

	public void abrirSelecaoCliForDep() {
		// The customer cannot be changed while a customer-credit payment is present.
		if (verificarFormaPagamentoCrediarioCredito()) {
			NotifierHelper.notifyWarn("Atenção!",
					"Para remover ou trocar o cliente, não pode haver"
							+ " forma de pagamento Crédito de Cliente.\nVerifique!");
			return;
		}

		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();

		if (clifor == null) {
			return;
		}

		// The price table is only switched before any payment is registered.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()
				&& viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(clifor);

			// Sem tabela selecionada, aplica a do cliente direto; com outra tabela, pede confirmação
			if ((!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva()
					&& viewModel.getAuxiliarVenda().getTabelaPreco() == null)
					|| (!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva()
							&& !viewModel.getAuxiliarVenda().getTabelaPreco().equals(tabelaPrecoPadrao)
							&& MessageHelper.openConfirm("A tabela de preço do cliente " + clifor.getRazaoSocial()
									+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?"))) {

				// If the customer has no default table, the operator picks one of theirs.
				// Cancelling keeps the current table.
				if (tabelaPrecoPadrao == null) {
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
							serviceTabelaPreco.findAllSemUsuario(clifor), false);
				}

				if (tabelaPrecoPadrao != null) {
					selecionarTabelaPreco(tabelaPrecoPadrao);
				}
			}
		}

		// Names over 60 characters block the selection. Note that the price table may already have
		// been switched by this point.
		if (clifor.getRazaoSocial() != null && clifor.getRazaoSocial().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!",
					"Destinatário possui mais de 60 caracteres na razão social. Altere o cadastro para prosseguir.");
			return;
		}
		if (clifor.getNomeFantasia() != null && clifor.getNomeFantasia().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!",
					"Destinatário possui mais de 60 caracteres no Nome. Altere o cadastro para prosseguir.");
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
				.isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) {
			List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);

			// Choosing nothing, or an address without an id, clears any extra address set earlier.
			if (endereco != null && endereco.getId() != null) {
				viewModel.getAuxiliarVenda().setEnderecoCliente(endereco);
			} else {
				viewModel.getAuxiliarVenda().setEnderecoCliente(null);
			}
		}

		setarDadosCliente(clifor);
		btnInfCliente.setEnabled(true);

		// After the customer changes, service and delivery fees are reapplied, then totals and
		// paid amounts are recomputed with the current fee type.
		if ((cvTipoTaxa.getCombo() != null)) {
			viewModel.atualizarTaxaServicoItens(cvTipoTaxa.getCombo().getText());
			viewModel.inserirTaxaEntregaItem(viewModel.getAuxiliarVenda());
			recalcularValorTotal(cvTipoTaxa.getCombo().getText());
			calcularTotalPago(cvTipoTaxa.getCombo().getText());
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
			openObservacaoClienteDialog();
		}

	}
}
