package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class PontoDeVendaNfcEditor extends VelvonorEditor {
	private Logger log = Logger.getLogger(PontoDeVendaNfcEditor.class);

	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private NotaFiscalConsumidorViewModel viewModel;

	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	
	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private Table tableVenda;
	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtSubTotal;
	private Text txtCliente;
	private Label lblLogo;
	private Text txtCpfCnpj;
	private Label lblTotalDescontos;
	private Label lblValorJuros;
	private Text txtTabPreco;
	private Button btnProdutos;
	private Button btnCliente;
	private Button btnVendedor;
	private Button btnRemoverPagto;
	private Button btnNovaVenda;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Text txtValorTotal;
	private Button btnInfCliente;
	private ComboViewer cvTipoTaxa;

	public void abrirSelecaoCliFor() {
		// Clearing the price table first means the later check always sees no table selected, so
		// the confirmation branch that compares tables is not reached from here.
		viewModel.getNotaFiscalConsumidor().setTabelaPreco(null);

		// Verifica se há forma de pagamento Crédito de Cliente ou Crediário
		if (viewModel.verificarFormaPagamentoCrediarioCredito()) {
			// The sale already holds a Crédito de Cliente or Crediário payment at this point; the
			// client can still be swapped only when more than one CREDIARIO entry exists in the
			// payment list.
			int numeroPagamentos = FormaPagamentoViewModel.getNumeroPagamentos(
					FormaPagamentoEnum.CREDIARIO,
					viewModel.getNotaFiscalConsumidor().getFormasPagamentos());

			// With zero or one CREDIARIO payment the client change is refused and nothing below
			// runs, though the price table was already cleared above.
			if (numeroPagamentos <= 1) {
				NotifierHelper
						.notifyWarn("Atenção!",
								"Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente/Crediário.\nVerifique!");
				return;
			}
		}
		// Seleção de cliente utilizando a versão otimizada com validação de
		// carteira do cliente.
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();

		if (clifor == null)
			return;

		// An active employee linked to the client becomes the seller, replacing any seller already
		// chosen, and this happens even if a length check below then rejects the client.
		if (clifor.getFuncionario() != null && clifor.getFuncionario().getAtivo())
			viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(clifor.getFuncionario());

		// Names over 60 characters are refused before the client is set on the sale; null names
		// pass.
		if (clifor.getRazaoSocial() != null && clifor.getRazaoSocial().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres na razão social. Altere o cadastro para prosseguir.");
			return;
		}

		if (clifor.getNomeFantasia() != null && clifor.getNomeFantasia().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres no Nome. Altere o cadastro para prosseguir.");
			return;
		}

		viewModel.getNotaFiscalConsumidor().setDestinatario(clifor);

		// Condições para abrir o dialog de seleção da tabela de preço
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()
				&& viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(clifor);
			//SE CLIENTE TEM TABELA DE PREÇO ATIVA E NENHUMA ESTÁ SELECIONADA, OU SE A SELECIONADA NÃO COINCIDE COM A DO CLIENTE E O USUÁRIO CONFIRMA
			if ((!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva()
					&& viewModel.getNotaFiscalConsumidor().getTabelaPreco() == null) || (!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && !viewModel
					.getNotaFiscalConsumidor().getTabelaPreco().equals(tabelaPrecoPadrao)
					&& MessageHelper.openConfirm("A tabela de preço do cliente " + clifor.getRazaoSocial()
							+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?"))) {
				// When the client has no default table, the user picks one from the client's list;
				// cancelling leaves the sale without a table.
				if (tabelaPrecoPadrao == null)
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAllSemUsuario(clifor),
							false);

				if (tabelaPrecoPadrao != null)
					selecionarTabelaPreco(tabelaPrecoPadrao);
			}
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) {
			List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);

			// An address is kept only if it has an id; cancelling or picking an unsaved address
			// clears it, so the default client address applies.
			if (endereco != null && endereco.getId() != null)
				viewModel.getNotaFiscalConsumidor().setEnderecoCliente(endereco);
			else
				viewModel.getNotaFiscalConsumidor().setEnderecoCliente(null);

		}
		// Must run after setDestinatario and the table and address choices, because it rebinds the
		// screen from the sale's current state.
		atualizarDadosCliente(clifor);
		btnInfCliente.setEnabled(true);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
			openObservacaoClienteDialog();
		}
	}

	/**
	 * Fills the sale with the client's data and locks the name and CPF/CNPJ fields so they cannot
	 * be typed over once a client is linked.
	 */
	public void atualizarDadosCliente(ClienteFornecedor clifor) {
		viewModel.adicionarClienteNotaFiscal(clifor);
		txtCliente.setEnabled(false);
		txtCpfCnpj.setEnabled(false);

		// Unlike abrirSelecaoCliFor, this keeps an already chosen seller and only fills an empty
		// one.
		if (viewModel.getNotaFiscalConsumidor().getVendedorFuncionario() == null && clifor.getFuncionario() != null
				&& clifor.getFuncionario().getAtivo())
			viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(clifor.getFuncionario());

		initDataBinding();
	}


	protected void buscarAdicionarProduto() throws Exception, NullTributacaoException {
		// Spaces are stripped so the scanned or typed code and any quantity in it are parsed as
		// one token.
		String eanQuantidade = txtProdutoEan.getText().replace(" ", "");
		// Read before items are added so the same service-fee type is applied to every new item
		// and the totals.
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		List<ItemNotaFiscalConsumidor> itens = new ProdutoHelper().adicionarItemNotaFiscalConsumidor(eanQuantidade, viewModel);

		// No item found: the text is selected so the next scan or keystroke replaces it.
		if (itens == null || itens.isEmpty()) {
			txtProdutoEan.selectAll();
			return;
		}
		// Order matters per item: the table price is set first, then the discount is computed on
		// that price, and the displayed data is filled last.
		for (ItemNotaFiscalConsumidor itemNotaFiscal : itens) {
			processarTabelaPreco(itemNotaFiscal);
			definirBeneficioFiscal(itemNotaFiscal);
			atualizarPromocaoDesconto(itemNotaFiscal);
			atualizarImagemProduto(itemNotaFiscal);
			setDadosProdutos(itemNotaFiscal);
		}

		finalizarAdicaoItens(tipoTaxaSelecionado);
	}
	
	private void processarTabelaPreco(ItemNotaFiscalConsumidor itemNotaFiscal) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(itemNotaFiscal.getProduto());

			// The user is asked only when the product has tables but none is the default.
			if (tabelaPrecoPadrao == null && !itemNotaFiscal.getProduto().getProdutoTabelasPreco().isEmpty())
				tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco
						.findAll(itemNotaFiscal.getProduto()), false);

			if (tabelaPrecoPadrao != null) {
				itemNotaFiscal.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(itemNotaFiscal.getProduto(), tabelaPrecoPadrao));
				// Total is unit price times quantity with no rounding here; e.g. 2.50 x 3 = 7.50.
				itemNotaFiscal.setValorTotal(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
			}
		}
	}

	private void definirBeneficioFiscal(ItemNotaFiscalConsumidor itemNotaFiscal) {
		String codigoBeneficioFiscal = itemNotaFiscal.getProduto().getCodigoBeneficioFiscal();
		if (codigoBeneficioFiscal != null)
			itemNotaFiscal.setCodigoBeneficioFiscal(codigoBeneficioFiscal);
	}

	private void atualizarPromocaoDesconto(ItemNotaFiscalConsumidor itemNotaFiscal) {
		boolean atualizarDesconto = ProdutoHelper.getPromocaoLiquidacao(itemNotaFiscal);

		// Items under a clearance promotion keep their promotional price and are excluded from the
		// discount update.
		if (!atualizarDesconto)
			ProdutoHelper.atualizarDescontos(itemNotaFiscal, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
	}

	private void atualizarImagemProduto(ItemNotaFiscalConsumidor itemNotaFiscal) {
		if (pref.getUtilizarFotoProdutoPdv()) {
			lblLogo.setImage(ImageHelper.getImagemProduto(itemNotaFiscal.getProduto()));
			lblLogo.getParent().layout(true);
		}
	}

	private void finalizarAdicaoItens(String tipoTaxaSelecionado) {
		viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
		atualizaQuantidadeItens();
		calcularValorTotal();
		limparSetarFoco();
		// The note is recalculated again after the total display, so calcularTotalPago and the
		// table use the latest values.
		viewModel.recalcularValoresNota();
		calcularTotalPago(tipoTaxaSelecionado);
		atualizarDadosTabela(tipoTaxaSelecionado);
		tableVenda.deselectAll();
		verificarFuncoesBotoes();

		// The CPF prompt appears once, when the first item is added to the sale, and only if no
		// client is linked.
		if (pref.getCpfNota() && viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() == 1)
			abrirDialogCpfNota();
	}

	public void removerFormaPagamentoAtalho() {
		if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty())
			return;
		
		FormaPagamentoNFC fp = (FormaPagamentoNFC) DialogHelper.openSelectionRemoverPagamentoDialog(viewModel.getNotaFiscalConsumidor());
		if (fp != null)
			try {
				// Credit and voucher payments are refreshed from the database before unlinking, so
				// their balances drop pending in-memory changes.
				if (fp.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida().getCreditoCliente());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
				} else if (fp.getForma().equals(FormaPagamentoEnum.VALE)) {
					EntityManagerHelper.refresh(fp.getVale());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
					fp.setVale(null);
				}
				// The payment's surcharge is taken out of other expenses, floored at zero; e.g.
				// 5.00 expenses minus 8.00 surcharge gives 0, not -3.00.
				BigDecimal juros = viewModel.getNotaFiscalConsumidor().getValorOutrasDespesas().subtract(fp.getAcrescimo());
				viewModel.getNotaFiscalConsumidor().setValorOutrasDespesas(juros.compareTo(BigDecimal.ZERO) >= 0 ? juros : BigDecimal.ZERO);
				viewModel.removerJurosFormaPagamento(fp.getAcrescimo());
				viewModel.getNotaFiscalConsumidor().getFormasPagamentos().remove(fp);
				// Removing any payment clears the on-credit flag, which switches discount display
				// back to the note-level discount.
				viewModel.getNotaFiscalConsumidor().setVendaAPrazo(false);
				viewModel.recalcularValoresNota();
				calcularTotalPago();
				calcularValorTotal();
				// Sale fields are unlocked again only once no payment remains.
				if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
					ativarCamposVenda();
				}
				verificarFuncoesBotoes();
				
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento", e1);
				
			}
		// Runs even when the dialog is cancelled or removal fails, so the table always reflects
		// the current sale.
		atualizarDadosTabela();
	}

	public void cancelarItemAtalho() {
		if (verificaBtnDescontoCancelarItem())
			if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() >= 2) {
				ItemNotaFiscalConsumidor item = null;

				if (pref.getInformarSenhaCancelarItem()) {
					SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
					// 0 is the dialog's confirm result; any other result leaves the item null and
					// nothing is removed.
					if (cid.open() == 0)
						item = (ItemNotaFiscalConsumidor) DialogHelper.openCancelarItensVenda(viewModel.getNotaFiscalConsumidor()
								.getItensNotaFiscalConsumidor());
				} else
					item = (ItemNotaFiscalConsumidor) DialogHelper.openCancelarItensVenda(viewModel.getNotaFiscalConsumidor()
							.getItensNotaFiscalConsumidor());

				if (item != null) {
					if (item.isBloqueado()) {
						NotifierHelper.notifyWarn("Atenção!", "Não é permitido remover o item");
						return;
					}
					try {
						// Rechecked inside the try so the one-item minimum holds at the moment of
						// removal.
						if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() < 2)
							return;

						viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().remove(item);
						viewModel.recalcularValoresNota();
						calcularValorTotal();
						calcularTotalPago();
					} catch (Exception e1) {
						log.error("Erro ao cancelar item", e1);
					}
					atualizarDadosTabela();
					verificarFuncoesBotoes();
				} else
					return;
			} else
				return;
	}

	private void abrirDialogCpfNota() {
		if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null)
			return;
		else {
		viewModel.abrirDialogCpfNota();
		initDataBinding();
		setFocus();
		}
	}

	private void setDadosProdutos(ItemNotaFiscalConsumidor item) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		txtQuantidade.setText(formatter.format(item.getQuantidade()));

		formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		BigDecimal vlUnitario = item.getValorUnitario();
		txtPrecoUnitario.setText("R$ "+formatter.format(vlUnitario));

		// The subtotal is rounded to two places only for display; the item keeps its unrounded
		// total.
		BigDecimal subTotal = vlUnitario.multiply(item.getQuantidade());

		txtSubTotal.setText(DecimalFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(subTotal)));
		txtDescricaoProduto.setText(item.getDescricaoProduto().toUpperCase());
	}		
	
	private void limparSetarFoco() {
		txtProdutoEan.setText("");
		txtProdutoEan.forceFocus();
	}

	public void calcularValorTotal() {
		viewModel.recalcularValoresNota();
		BigDecimal totalDesconto = calcularDescontoTotal();
		lblTotalDescontos.setText(formatarMoeda(totalDesconto));
		BigDecimal valorTotalNota = viewModel.getNotaFiscalConsumidor().getValorTotalNota();
		txtValorTotal.setText(formatarMoeda(valorTotalNota));
		lblValorJuros.setText(NumberFormat.getCurrencyInstance().format(viewModel.getNotaFiscalConsumidor().getValorTotalJuros()));
		// Overwrites the value set two lines above with the same formatting, so the final text is
		// the note total.
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getNotaFiscalConsumidor().getValorTotalNota()));
	}

	private BigDecimal calcularDescontoTotal() {
		NotaFiscalConsumidor notaFiscal = viewModel.getNotaFiscalConsumidor();
		// On credit sales the shown discount is the sum of each item's term discount; otherwise
		// the note's own discount.
		if (notaFiscal.isVendaAPrazo()) {
			return notaFiscal.getItensNotaFiscalConsumidor().stream()
					.map(ItemNotaFiscalConsumidor::getValorDescontoPrazo)
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		} else {
			return notaFiscal.getValorDesconto();
		}
	}

	private String formatarMoeda(BigDecimal valor) {
		return NumberFormat.getCurrencyInstance().format(valor);
	}

	
	private void ativarDesativarAtalhos(boolean ativar) {
		btnCliente.setEnabled(ativar);
		btnNovaVenda.setEnabled(ativar);
		btnProdutos.setEnabled(ativar);
		// Called before the remaining buttons are set, so those below override whatever it enables
		// or disables.
		verificarFuncoesBotoes();
		btnVendedor.setEnabled(ativar);
		btnSalvar.setEnabled(ativar);
		btnRemoverPagto.setEnabled(ativar);

		// Price table controls are touched only when price tables are in use; otherwise their
		// state stays as it is.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(ativar);
			btnSelecionarTabPreco.setEnabled(ativar);
			btnLimparTabPreco.setEnabled(ativar);
		}
	}
}
