/*
 * Drives the screen where a product return (devolução) and exchange (troca) is recorded. Returned
 * items and items taken in exchange are scanned or picked, and the difference becomes either an
 * amount to pay through payment forms or a credit shown as vale, customer credit or troco. One
 * DevolucaoTrocaProduto inside the view model holds all state. initDataBinding ties the widgets to
 * it, and calcularValorTotal recomputes totals and saldo after every item, price or payment
 * change. With the a prazo preference on, extra columns and a second saldo price the exchange on
 * credit terms. A document that already has an id is shown read-only.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DevolucaoTrocaProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.TipoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.TipoTrocoEnum;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoTrocoDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemDevolucaoProduto;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemDevolucaoProduto;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorPrazoUnitItemDevolucaoProduto;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitItemDevolucaoProduto;
import br.com.velvonor.ecf.telas.editors.editorsInput.DevolucaoTrocaProdutoEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Subclass of VelvonorEditor, which supplies btnSalvar, addBotao, setTitulo, desativar and the
 * save and delete hooks overridden here. init must run before addComponents, because addComponents
 * reads the document's id and the document only arrives in init. Most handlers change the document
 * and then call calcularValorTotal or atualizarTotalizadores and rebind, since totals and tables
 * repaint only through the binding and explicit refresh calls.
 */
public class DevolucaoTrocaProdutoEditor extends VelvonorEditor {
	public static final String ID = "br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Replaced on every initDataBinding call. updateDataBind disposes the previous context before
	 * building a new one, so the old bindings stop syncing.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Holds the DevolucaoTrocaProduto that every widget, table and total reads. init swaps in the
	 * document from the editor input, so no code here may rely on the document before init has
	 * run.
	 */
	private DevolucaoTrocaProdutoViewModel viewModel = new DevolucaoTrocaProdutoViewModel();
	/**
	 * Used for the price-table lookups: the tables of one product, the default table of a client,
	 * a client's tables and the logged company's tables.
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	private Logger log = Logger.getLogger(getClass());

	private Text txtVendedor;
	private Text txtCliente;
	private Text txtCpfCnpj;
	private TableViewer tvProdutosDevolucao;
	private Composite compositeProdutosDevolvidos;
	private Text txtProdutoDevolucao;
	private Text txtProdutoTroca;
	private Composite compositeProdutosTroca;
	private Button btnLimparCliente;
	private Button btnPagamento;
	private Text txtDataDevolucao;
	private Composite compositePagamentos;
	private TableViewer tvPagamentos;
	private TableViewer tvProdutosTroca;
	private Composite compositeTotais;
	private Text txtTotalizadorTroca;
	private Text txtValor;
	private Label lblSaldoTroco;
	private Text txtTotalizadorPagamento;
	private Combo comboValeCompras;
	private Button btnAdicionarProdutoTroca;
	private Button btnLimparVendedor;
	private Button btnInfoCliente;
	private Text txtDataVenda;
	private NumberTextField txtNumeroDocumento;
	private ComboViewer cvTipoDocumento;
	private Combo comboTipoDocumento;
	private Text txtEntregador;
	private Button btnBuscarEntregador;
	private Button btnLimparEntregador;
	private Text txtTotalizadorDevolucao;
	private ComboViewer cvValeCompras;
	private Button btnBuscarVendedor;
	private Text txtTotalizadorPrazoTroca;

	/**
	 * Both digit counts are read from the preferences once, when the editor object is built. A
	 * preference changed while the editor is open does not affect its columns.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	/**
	 * Currency format for unit prices only, capped in the constructor at
	 * casasAposVirgulaValorUnitario decimals. The discount and total columns use fresh currency
	 * instances with their default digits.
	 */
	private NumberFormat formatterValorUnitario = NumberFormat.getCurrencyInstance();
	private NumberFormat formatterUnidades = FormatterHelper.getDecimalFormat();

	/**
	 * Applies the preferred digit counts as maximums. With three places for quantities, a value of
	 * 1.2345 is shown rounded to three decimals, while the stored BigDecimal is left untouched.
	 */
	public DevolucaoTrocaProdutoEditor() {
		viewModel = new DevolucaoTrocaProdutoViewModel();
		formatterValorUnitario.setMaximumFractionDigits(casasAposVirgulaValorUnitario);
		formatterUnidades.setMaximumFractionDigits(casasAposVirgulaUnidades);
	}

	/**
	 * Saving runs in a fixed order. First, when a prazo pricing is on and a credit is still
	 * pending, the user settles whether that credit follows à vista or a prazo prices. Then stock
	 * is checked. A stock failure clears the payments, recomputes totals and re-enables the
	 * payment button, so payments can be entered again after quantities change. The editor closes
	 * only when the view model reports an OK status.
	 */
	@Override
	protected void salvarRegistro() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			// totalVale is non-zero only after calcularValorTotal has found a negative saldo, so
			// the question is asked only when the customer is receiving a credit.
			if (viewModel.getDevolucaoTroca().getTotalVale().compareTo(BigDecimal.ZERO) != 0) {
				if (!validarTrocoAVistaOuAPrazo()) {
					return;
				}
			}
		}

		if (!validarQuantidadeEstoque(viewModel.getDevolucaoTroca())) {
			resetarPagamento();
			btnPagamento.setEnabled(true);
			return;
		}
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A devolução/troca foi salva com sucesso!");
			closeThisEditor();
		}

	}

	/**
	 * Runs only when a vale remains while valor a prazo is in use. With no payments, the user
	 * picks between the à vista credit (the negated saldo) and the a prazo credit (devolução minus
	 * troca a prazo), each shown with two decimals and a comma separator. Choosing prazo copies
	 * the prazo saldo into both troco and vale and reprices the items. The method returns true
	 * when payments already exist, and false, stopping salvarRegistro, when the dialog is
	 * cancelled.
	 */
	private boolean validarTrocoAVistaOuAPrazo() {
		if (viewModel.getDevolucaoTroca().getFormasPagamento().isEmpty()) {
			// Example: a saldo of -12.5 is negated to 12.5, rounded to two places and printed with
			// a comma, giving R$ 12,50.
			String valorAvista = new StringBuilder("R$ ").append(
					MoneyHelper.arredondar(viewModel.getSaldoTroco().negate(), 2).toString().replace(".", ",")).toString();
			// The a prazo figure is devolução minus troca at a prazo prices: a devolução of 100
			// with a troca a prazo of 80 offers R$ 20,00.
			String valorPrazo = new StringBuilder("R$ ")
					.append(MoneyHelper
							.arredondar(viewModel.getDevolucaoTroca().getTotalDevolucao()
									.subtract(viewModel.getDevolucaoTroca().getTotalTrocaPrazo()), 2).toString()
							.replace(".", ","))
					.toString();
			InformarTipoTrocoDialog dialog = new InformarTipoTrocoDialog(valorAvista, valorPrazo);
			if (dialog.open() == Dialog.OK) {
				if (dialog.isVendaAPrazo()) {
					// Continuing the example with no payments, saldoTrocoPrazo is 80 - 100 = -20,
					// so troco and vale both become 20. The troca total switches to its a prazo
					// value. The items are repriced to a prazo without going back to the product's
					// commercial price, and calcularValorTotal then brings the saldo and labels in
					// line with the new prices.
					viewModel.getDevolucaoTroca().setValorTroco(viewModel.getSaldoTrocoPrazo().negate());
					viewModel.getDevolucaoTroca().setTotalVale(viewModel.getSaldoTrocoPrazo().negate());
					viewModel.getDevolucaoTroca().setTotalTroca(viewModel.getDevolucaoTroca().getTotalTrocaPrazo());
					viewModel.getDevolucaoTroca().setVendaAPrazo(true);
					atualizarValorItens(true, false);
					calcularValorTotal();
				}

				// Choosing à vista keeps the values already computed; confirming the dialog is
				// enough to let the save continue.
				return true;
			}

			return false;
		}
		return true;
	}

	/**
	 * Triggered by the button that init relabels "Cancelar | F11" and shows only for saved
	 * documents not yet cancelled. The editor closes only when the view model returns an OK
	 * status.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "A devolução/troca foi desativada com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Builds the whole screen on a 19-column grid: header fields, the returned-items section, the
	 * totals and payments panel, the exchanged-items section and the toolbar buttons. Grid cells
	 * are filled in creation order, so moving a widget or removing one of the empty filler labels
	 * shifts everything after it. Preference flags decide which price-table menus and a prazo
	 * columns exist. The method ends by computing totals, locking saved documents and binding the
	 * widgets to the document.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		compositeTop.setLayout(new GridLayout(19, false));

		setTitulo("Devolução/Troca de produtos");
		setImagem(ResourceManager.getPluginImage("devolucao/devolucao32.png"));

		Label lblCliente = new Label(compositeTop, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(compositeTop, SWT.BORDER);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gd_txtCliente.widthHint = 233;
		txtCliente.setLayoutData(gd_txtCliente);
		formToolkit.adapt(txtCliente, true, true);

		// Stays disabled until atualizarCliente sets a client, because the observations dialog it
		// opens needs one.
		btnInfoCliente = new Button(compositeTop, SWT.NONE);
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfoCliente.setEnabled(false);
		btnInfoCliente.setToolTipText("Mostrar observações do cliente");

		Label lblCpfCnpj = new Label(compositeTop, SWT.NONE);
		GridData gd_lblCpfCnpj = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblCpfCnpj.widthHint = 58;
		lblCpfCnpj.setLayoutData(gd_lblCpfCnpj);
		formToolkit.adapt(lblCpfCnpj, true, true);
		lblCpfCnpj.setText("CPF/CNPJ");

		// Declared as a Text but built as a NumberTextField, as is the document number field.
		txtCpfCnpj = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdTxtCpfCnpj = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtCpfCnpj.widthHint = 243;
		txtCpfCnpj.setLayoutData(gdTxtCpfCnpj);
		formToolkit.adapt(txtCpfCnpj, true, true);

		btnLimparCliente = formToolkit.createButton(compositeTop, "", SWT.NONE);
		// Clearing the texts while the earlier binding is live also empties the bound name and
		// CPF/CNPJ in the document. The fields are re-enabled because choosing a client disables
		// them. With price tables in use, the table that came with the client is removed and all
		// prices and totals are recomputed.
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getDevolucaoTroca().setCliente(null);
				txtCliente.setText("");
				txtCpfCnpj.setText("");
				initDataBinding();
				txtCliente.setEnabled(true);
				txtCpfCnpj.setEnabled(true);
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// Fim cliente

		Label lblVendendor = new Label(compositeTop, SWT.NONE);
		lblVendendor.setText("Vendedor");
		lblVendendor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendendor, true, true);

		txtVendedor = new Text(compositeTop, SWT.BORDER);
		txtVendedor.setEnabled(false);
		GridData gd_txtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gd_txtVendedor.widthHint = 266;
		txtVendedor.setLayoutData(gd_txtVendedor);
		formToolkit.adapt(txtVendedor, true, true);

		btnBuscarVendedor = new Button(compositeTop, SWT.NONE);
		btnBuscarVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		btnBuscarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		// The dialog flag is false for a new document and the company's isHabilitarTrocaVendedor
		// for a saved one. A cancelled dialog returns null and leaves the current seller in place.
		btnBuscarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario vendedor = DialogHelper
						.openSelectionTrocaVendedor(viewModel.getDevolucaoTroca().getId() == null ? false : PreferenciaHelper
								.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				if (vendedor != null) {
					atualizarVendedor(vendedor);
				}
			}
		});
		formToolkit.adapt(btnBuscarVendedor, true, true);

		btnLimparVendedor = new Button(compositeTop, SWT.NONE);
		btnLimparVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		// Clears only the text and the document's seller; no total depends on the seller.
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtVendedor.setText("");
				viewModel.getDevolucaoTroca().setVendedor(null);
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);

		Label lblData = new Label(compositeTop, SWT.NONE);
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data devolução");

		VelvonorFormattedDateText velvonorFormattedDateTextdtDataDevolucao = new VelvonorFormattedDateText(compositeTop);
		// Only the inner Text of the date widget is kept. The data devolução field stays disabled,
		// so it only displays the bound date.
		txtDataDevolucao = velvonorFormattedDateTextdtDataDevolucao.getControl();
		GridData gdTxtDataDevolucao_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataDevolucao_1.widthHint = 65;
		txtDataDevolucao.setLayoutData(gdTxtDataDevolucao_1);
		txtDataDevolucao.setEnabled(false);
		formToolkit.adapt(txtDataDevolucao, true, true);

		Label lblDataVenda = new Label(compositeTop, SWT.NONE);
		lblDataVenda.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataVenda, true, true);
		lblDataVenda.setText("Data da venda");

		VelvonorFormattedDateText velvonorFormattedDateTextdtDataVenda = new VelvonorFormattedDateText(compositeTop);
		txtDataVenda = velvonorFormattedDateTextdtDataVenda.getControl();
		GridData gd_txtDataVenda = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtDataVenda.widthHint = 86;
		txtDataVenda.setLayoutData(gd_txtDataVenda);
		formToolkit.adapt(txtDataVenda, true, true);

		Label lblNumeroDocumento = new Label(compositeTop, SWT.NONE);
		lblNumeroDocumento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblNumeroDocumento, true, true);
		lblNumeroDocumento.setText("Número documento");

		txtNumeroDocumento = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdTxtNumeroDocumento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtNumeroDocumento.widthHint = 90;
		txtNumeroDocumento.setLayoutData(gdTxtNumeroDocumento);
		formToolkit.adapt(txtNumeroDocumento, true, true);
		// Typing in the document number is limited to 12 characters.
		txtNumeroDocumento.setTextLimit(12);

		Label lblTipoDoDocumento = new Label(compositeTop, SWT.NONE);
		lblTipoDoDocumento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDoDocumento.setText("Tipo do documento");
		formToolkit.adapt(lblTipoDoDocumento, true, true);

		// Lists every TipoDocumentoEnum, then removes each CFE, NFE or NFC entry whose module the
		// installation lacks. The selection is bound to the document's tipoDocumento.
		cvTipoDocumento = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvTipoDocumento.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoDocumento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoDocumentoEnum tipo = (TipoDocumentoEnum) element;
				return tipo.getDescricao();
			}
		});

		// ignora cupom fiscal SAT caso não tenha no sistema
		cvTipoDocumento.setInput(TipoDocumentoEnum.values());
		if (!ModuloHelper.containsCupomFiscalSAT()) {
			cvTipoDocumento.remove(TipoDocumentoEnum.CFE);
		}

		if (!ModuloHelper.containsNotaFiscal()) {
			cvTipoDocumento.remove(TipoDocumentoEnum.NFE);
		}

		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			cvTipoDocumento.remove(TipoDocumentoEnum.NFC);
		}

		comboTipoDocumento = cvTipoDocumento.getCombo();
		GridData gd_comboTipoDocumento = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_comboTipoDocumento.widthHint = 108;
		comboTipoDocumento.setLayoutData(gd_comboTipoDocumento);
		formToolkit.adapt(comboTipoDocumento, true, true);

		Label lblEntregador = new Label(compositeTop, SWT.NONE);
		GridData gd_lblEntregador = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblEntregador.widthHint = 58;
		lblEntregador.setLayoutData(gd_lblEntregador);
		formToolkit.adapt(lblEntregador, true, true);
		lblEntregador.setText("Entregador");

		txtEntregador = new Text(compositeTop, SWT.BORDER);
		txtEntregador.setEnabled(false);
		txtEntregador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(txtEntregador, true, true);

		// For a saved document the stored number is written straight into the field; for a new one
		// the field starts empty.
		if (viewModel.getDevolucaoTroca().getId() != null) {
			if (viewModel.getDevolucaoTroca().getNumeroDocumento() != null) {
				txtNumeroDocumento.setText(viewModel.getDevolucaoTroca().getNumeroDocumento().toString());
			}
		}

		btnBuscarEntregador = new Button(compositeTop, SWT.NONE);
		btnBuscarEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirSelecaoEntregador();
			}
		});
		btnBuscarEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnBuscarEntregador, true, true);
		btnBuscarEntregador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarEntregador.setToolTipText("Entregador | F9");

		btnLimparEntregador = new Button(compositeTop, SWT.NONE);
		btnLimparEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(btnLimparEntregador, true, true);
		// Passing null clears both the document's entregador and its text; the rebinding then
		// keeps the header in step.
		btnLimparEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizarEntregador(null);
				atualizaBind();
			}
		});
		btnLimparEntregador.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Empty label that fills the last cell of this grid row.
		new Label(compositeTop, SWT.NONE);

		// A saved document shows its entregador's name; a new one starts with an empty field.
		if (viewModel.getDevolucaoTroca().getId() != null) {
			if (viewModel.getDevolucaoTroca().getEntregador() != null) {
				txtEntregador.setText(viewModel.getDevolucaoTroca().getEntregador().getNome());
			}
		}

		// Produto devolvido
		new Label(compositeTop, SWT.NONE);
		// Eighteen empty labels fill the remaining grid cells, so the sections below start on a
		// fresh row. Adding or removing one moves those sections.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Section sctnProdutosDevolvidos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		// The section spans 16 of the 19 columns, leaving 3 for the totals panel created next.
		// That panel sits beside it and spans four rows.
		sctnProdutosDevolvidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 16, 1));
		formToolkit.paintBordersFor(sctnProdutosDevolvidos);
		sctnProdutosDevolvidos.setText("Produtos devolvidos");
		sctnProdutosDevolvidos.setExpanded(true);

		compositeProdutosDevolvidos = formToolkit.createComposite(sctnProdutosDevolvidos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutosDevolvidos);
		sctnProdutosDevolvidos.setClient(compositeProdutosDevolvidos);
		compositeProdutosDevolvidos.setLayout(new GridLayout(5, false));

		Label lblCodProdutoDev = new Label(compositeProdutosDevolvidos, SWT.NONE);
		lblCodProdutoDev.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodProdutoDev, true, true);
		lblCodProdutoDev.setText("Código do produto");

		txtProdutoDevolucao = new Text(compositeProdutosDevolvidos, SWT.BORDER);
		GridData gdTxtProdutoDevolucao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtProdutoDevolucao.widthHint = 140;
		// On Enter or Tab the typed text goes to buscarProduto as a devolução search. Each item
		// returned is flagged as devolução, added to the document and passed to
		// getPromocaoLiquidacao. The field is then cleared, totals recomputed, save enabled and
		// troca entry unlocked. A null result, which buscarProduto gives for empty text, just
		// selects the text. A NumberFormatException is reported as an invalid quantity, apart from
		// other errors, and the payment button is re-checked in every case.
		txtProdutoDevolucao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					try {
						List<ItemDevolucaoTroca> itens = buscarProduto(txtProdutoDevolucao.getText(), false);
						if (itens != null) {
							for (ItemDevolucaoTroca itemDevolucaoTroca : itens) {
								itemDevolucaoTroca.setDevolucao(true);
								viewModel.getDevolucaoTroca().getProdutosDevolucao().add(itemDevolucaoTroca);
								ProdutoHelper.getPromocaoLiquidacao(itemDevolucaoTroca);
							}
							txtProdutoDevolucao.setText("");
							tvProdutosDevolucao.refresh();
							atualizarTotalizadores();
							btnSalvar.setEnabled(true);
							ativarDesativarProdutoTroca();
						} else {
							txtProdutoDevolucao.selectAll();
						}
					} catch (NumberFormatException nfe) {
						log.error("Erro ao manipular/transformar a quantidade informada do produto", nfe);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)",
								"Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe));
						txtProdutoDevolucao.selectAll();
					} catch (Exception e2) {
						log.error("Erro ao adicionar o produto.", e2);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(),
								ExceptionHelper.getStackTrace(e2));
						txtProdutoDevolucao.selectAll();
					}

					verificaBtnPagamento();
				}
			}
		});
		txtProdutoDevolucao.setLayoutData(gdTxtProdutoDevolucao);
		formToolkit.adapt(txtProdutoDevolucao, true, true);
		new Label(compositeProdutosDevolvidos, SWT.NONE);
		new Label(compositeProdutosDevolvidos, SWT.NONE);
		new Label(compositeProdutosDevolvidos, SWT.NONE);

		tvProdutosDevolucao = new TableViewer(compositeProdutosDevolvidos, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableProdutosDevolucao = tvProdutosDevolucao.getTable();
		tableProdutosDevolucao.setLinesVisible(false);
		tableProdutosDevolucao.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		tableProdutosDevolucao.setBackground(SWTResourceManager.getColor(255, 255, 225));
		tableProdutosDevolucao.setHeaderVisible(true);
		tableProdutosDevolucao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		// Del removes the selected item. Enter or Tab after a cell edit repaints the rows and
		// recomputes the totals, so values changed in a cell reach the totals.
		tableProdutosDevolucao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					removerDevolucao();
				}
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					tvProdutosDevolucao.refresh();
					atualizarTotalizadores();
				}
			}
		});
		tvProdutosDevolucao.setContentProvider(ArrayContentProvider.getInstance());
		formToolkit.paintBordersFor(tableProdutosDevolucao);

		TableViewerColumn tvcCodigoDevolucao = new TableViewerColumn(tvProdutosDevolucao, SWT.NONE);
		tvcCodigoDevolucao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return item.getProduto().getCodigoInterno();
			}
		});
		TableColumn tbclmCodigoDevolucao = tvcCodigoDevolucao.getColumn();
		tbclmCodigoDevolucao.setWidth(120);
		tbclmCodigoDevolucao.setText("Código");

		TableViewerColumn tvcDescricaoDevolucao = new TableViewerColumn(tvProdutosDevolucao, SWT.NONE);
		tvcDescricaoDevolucao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return item.getDescricaoProduto();
			}
		});
		TableColumn tbclmDescricaoDevolucao = tvcDescricaoDevolucao.getColumn();
		tbclmDescricaoDevolucao.setWidth(230);
		tbclmDescricaoDevolucao.setText("Descrição");

		TableViewerColumn tvcQuantidadeDevolucao = new TableViewerColumn(tvProdutosDevolucao, SWT.NONE);
		// The third argument is false here and true on the troca table; it is the only difference
		// between the two quantity editors.
		tvcQuantidadeDevolucao.setEditingSupport(new EditarQuantidadeItemDevolucaoProduto(tvProdutosDevolucao, this, false));
		tvcQuantidadeDevolucao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return formatterUnidades.format(item.getQuantidade());
			}

		});
		TableColumn tbclmQuantidadeDevolucao = tvcQuantidadeDevolucao.getColumn();
		tbclmQuantidadeDevolucao.setWidth(65);
		tbclmQuantidadeDevolucao.setText("Qtde.");

		TableViewerColumn tvcValorUnitDevolucao = new TableViewerColumn(tvProdutosDevolucao, SWT.NONE);
		tvcValorUnitDevolucao.setEditingSupport(new EditarValorUnitItemDevolucaoProduto(tvProdutosDevolucao, this));
		tvcValorUnitDevolucao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return formatterValorUnitario.format(item.getValorItem());
			}
		});
		TableColumn tbclmValorUnitDevolucao = tvcValorUnitDevolucao.getColumn();
		tbclmValorUnitDevolucao.setWidth(122);
		tbclmValorUnitDevolucao.setText("Vlr. unitário");

		TableViewerColumn tvcDescontoDevolucao = new TableViewerColumn(tvProdutosDevolucao, SWT.NONE);
		tvcDescontoDevolucao.setEditingSupport(new EditarDescontoItemDevolucaoProduto(tvProdutosDevolucao, this));
		tvcDescontoDevolucao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				// The discount uses a new default currency instance, so it is not limited by the
				// unit-price digit setting.
				return NumberFormat.getCurrencyInstance().format(item.getDesconto());
			}
		});
		TableColumn tbclmDescontoDevolucao = tvcDescontoDevolucao.getColumn();
		tbclmDescontoDevolucao.setWidth(89);
		tbclmDescontoDevolucao.setText("Desconto");

		TableViewerColumn tvcValorTotalDevolucao = new TableViewerColumn(tvProdutosDevolucao, SWT.NONE);
		tvcValorTotalDevolucao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				// The row total is unit price times quantity minus discount: 10.00 × 2 − 1.50 =
				// 18.50. It is computed for display only; the document totals come from the view
				// model.
				BigDecimal valorProduto = item.getValorItem().multiply(item.getQuantidade()).subtract(item.getDesconto());
				return NumberFormat.getCurrencyInstance().format(valorProduto);
			}
		});
		TableColumn tbclmValorTotalDevolucao = tvcValorTotalDevolucao.getColumn();
		tbclmValorTotalDevolucao.setWidth(110);
		tbclmValorTotalDevolucao.setText("Vlr. total");

		// Besides removing, the context menu re-evaluates whether troca entry stays enabled, since
		// that entry needs a non-empty item list.
		Menu menuDevolucao = new Menu(tableProdutosDevolucao);
		tableProdutosDevolucao.setMenu(menuDevolucao);

		MenuItem mntmRemoverDevolucao = new MenuItem(menuDevolucao, SWT.NONE);
		mntmRemoverDevolucao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerDevolucao();
				ativarDesativarProdutoTroca();
			}
		});
		mntmRemoverDevolucao.setText("Remover");
		mntmRemoverDevolucao.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The per-item price-table actions exist only when the company uses product price tables.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {

			MenuItem mntmAlterarTabPreco = new MenuItem(menuDevolucao, SWT.NONE);
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosDevolucao.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemDevolucaoTroca prod = (ItemDevolucaoTroca) selecao.getFirstElement();
					// Works only on products that have price tables. The user picks among the
					// product's tables, and a chosen table reprices the item through
					// TabelaPrecoHelper. A cancelled dialog keeps the price but still refreshes
					// the tables and totals.
					if (prod != null && !prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
								serviceTabelaPreco.findAll(prod.getProduto()), false);
						if (tabelaPrecoPadrao != null) {
							prod.setValorItem(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
						}
						atualizarDadosTabela();
						atualizarTotalizadores();
					}
				}
			});
			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");

			MenuItem mntmRemoverTabPreco = new MenuItem(menuDevolucao, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosDevolucao.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemDevolucaoTroca prod = (ItemDevolucaoTroca) selecao.getFirstElement();
					if (prod != null) {
						// Removing the table restores the product's commercial unit price, rounded
						// to two places; a prazo prices are not touched here.
						prod.setValorItem(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						atualizarDadosTabela();
						atualizarTotalizadores();
					}
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
		}

		Section sctnTotais = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTotais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 4));
		formToolkit.paintBordersFor(sctnTotais);
		sctnTotais.setText("Totalizador");

		compositeTotais = formToolkit.createComposite(sctnTotais, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotais);
		sctnTotais.setClient(compositeTotais);
		compositeTotais.setLayout(new GridLayout(1, false));

		Label lblTotalDevolucao = new Label(compositeTotais, SWT.NONE);
		lblTotalDevolucao.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblTotalDevolucao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblTotalDevolucao, true, true);
		lblTotalDevolucao.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblTotalDevolucao.setText("TOTAL DAS DEVOLUÇÕES");

		// Filled only by the binding to totalDevolucao, and set non-editable so the bound value
		// cannot be typed over.
		txtTotalizadorDevolucao = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
		txtTotalizadorDevolucao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtTotalizadorDevolucao.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
		formToolkit.adapt(txtTotalizadorDevolucao, true, true);
		txtTotalizadorDevolucao.setEditable(false);
		txtTotalizadorDevolucao.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtTotalizadorDevolucao.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		Label lblTotalTrocas = new Label(compositeTotais, SWT.NONE);
		lblTotalTrocas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblTotalTrocas.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalTrocas, true, true);
		lblTotalTrocas.setText("TOTAL DAS TROCAS");

		txtTotalizadorTroca = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
		txtTotalizadorTroca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtTotalizadorTroca.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.BOLD));
		formToolkit.adapt(txtTotalizadorTroca, true, true);
		txtTotalizadorTroca.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtTotalizadorTroca.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		// The a prazo totalizer is created only under this preference, and calcularValorTotal
		// writes to it only under the same preference, so the field is never touched while it is
		// null.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			Label lblTotalPrazoTrocas = new Label(compositeTotais, SWT.NONE);
			lblTotalPrazoTrocas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			lblTotalPrazoTrocas.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
			formToolkit.adapt(lblTotalPrazoTrocas, true, true);
			lblTotalPrazoTrocas.setText("TOTAL DAS TROCAS A PRAZO");

			txtTotalizadorPrazoTroca = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
			txtTotalizadorPrazoTroca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			txtTotalizadorPrazoTroca.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.BOLD));
			formToolkit.adapt(txtTotalizadorPrazoTroca, true, true);
			txtTotalizadorPrazoTroca.setForeground(SWTResourceManager.getColor(0, 0, 153));
			txtTotalizadorPrazoTroca.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		}

		Label lblTotalDosPagamentos = new Label(compositeTotais, SWT.NONE);
		lblTotalDosPagamentos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblTotalDosPagamentos.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalDosPagamentos, true, true);
		lblTotalDosPagamentos.setText("TOTAL DOS PAGAMENTOS");

		txtTotalizadorPagamento = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
		txtTotalizadorPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtTotalizadorPagamento.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.BOLD));
		formToolkit.adapt(txtTotalizadorPagamento, true, true);
		txtTotalizadorPagamento.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtTotalizadorPagamento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		// calcularValorTotal switches this label's text and colour. It shows SALDO in green when
		// the customer owes or is even, and the credit type in red when a credit is due.
		lblSaldoTroco = new Label(compositeTotais, SWT.NONE);
		GridData gd_lblSaldoTroco = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblSaldoTroco.widthHint = 160;
		lblSaldoTroco.setLayoutData(gd_lblSaldoTroco);
		lblSaldoTroco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblSaldoTroco, true, true);
		lblSaldoTroco.setText("SALDO");

		// Shows the saldo as a positive number in both cases; the label tells which side it is on.
		txtValor = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
		GridData gd_txtValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValor.widthHint = 209;
		txtValor.setLayoutData(gd_txtValor);
		txtValor.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.BOLD));
		formToolkit.adapt(txtValor, true, true);
		txtValor.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtValor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		cvValeCompras = new ComboViewer(compositeTotais, SWT.READ_ONLY);
		cvValeCompras.setContentProvider(ArrayContentProvider.getInstance());
		cvValeCompras.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoTrocoEnum tipo = (TipoTrocoEnum) element;
				return tipo.getDescricao();
			}
		});
		cvValeCompras.setInput(TipoTrocoEnum.values());

		comboValeCompras = cvValeCompras.getCombo();
		comboValeCompras.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboValeCompras, true, true);
		// Changing the credit type updates the document, rebinds and recomputes, so the saldo
		// label shows the new type.
		comboValeCompras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TipoTrocoEnum tipoTroco = (TipoTrocoEnum) SelectionHelper.getObject(cvValeCompras.getSelection());
				viewModel.getDevolucaoTroca().setTipoTroco(tipoTroco);
				initDataBinding();
				calcularValorTotal();
			}
		});

		// New documents default to the first entry and VALE_COMPRA. Saved ones select by index
		// using the type's codigo, so each codigo must equal its position in
		// TipoTrocoEnum.values().
		if (viewModel.getDevolucaoTroca().getId() == null) {
			comboValeCompras.select(0);
			viewModel.getDevolucaoTroca().setTipoTroco(TipoTrocoEnum.VALE_COMPRA);
		} else {
			comboValeCompras.select(viewModel.getDevolucaoTroca().getTipoTroco().getCodigo());
		}

		// The payments section sits inside the totals panel, under the credit type combo.
		Section sctnPagamentos = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnPagamentos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 2));
		formToolkit.paintBordersFor(sctnPagamentos);
		sctnPagamentos.setText("Pagamentos");

		compositePagamentos = formToolkit.createComposite(sctnPagamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositePagamentos);
		sctnPagamentos.setClient(compositePagamentos);
		compositePagamentos.setLayout(new GridLayout(2, false));

		tvPagamentos = new TableViewer(compositePagamentos, SWT.BORDER | SWT.FULL_SELECTION);
		tvPagamentos.setContentProvider(ArrayContentProvider.getInstance());

		Table tablePagamentos = tvPagamentos.getTable();
		GridData gd_tablePagamentos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_tablePagamentos.widthHint = 202;
		tablePagamentos.setLayoutData(gd_tablePagamentos);
		// Del removes the selected payment, just as the context menu does.
		tablePagamentos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					removerPagamento();
				}
			}
		});
		formToolkit.paintBordersFor(tablePagamentos);

		Menu menu = new Menu(tablePagamentos);
		tablePagamentos.setMenu(menu);

		MenuItem mntmRemoverPgto = new MenuItem(menu, SWT.NONE);
		mntmRemoverPgto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerPagamento();
			}
		});
		mntmRemoverPgto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverPgto.setText("Remover pagamento");

		TableViewerColumn tvcFormaPgto = new TableViewerColumn(tvPagamentos, SWT.NONE);
		tvcFormaPgto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoDevolucaoProduto forma = (FormaPagamentoDevolucaoProduto) element;
				// A payment in a foreign currency gets a " ($)" suffix after the form's
				// description.
				return forma.getForma().getDescricaoForma() + (forma.getMoedaEstrangeira() != null ? " ($)" : "");
			}
			
			@Override
			public Image getImage(Object element) {
				FormaPagamentoDevolucaoProduto forma = (FormaPagamentoDevolucaoProduto) element;
				return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
			}
			

		});
		TableColumn tblclmnFormaPgto = tvcFormaPgto.getColumn();
		tblclmnFormaPgto.setWidth(150);
		tblclmnFormaPgto.setText("Forma");

		TableViewerColumn tvcValorPgto = new TableViewerColumn(tvPagamentos, SWT.NONE);
		tvcValorPgto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoDevolucaoProduto forma = (FormaPagamentoDevolucaoProduto) element;
				// Uses the ICU currency format, not the java.text one used by the item columns.
				return DecimalFormat.getCurrencyInstance().format(forma.getValorPago());
			}
		});
		TableColumn tblclmnValorPgto = tvcValorPgto.getColumn();
		tblclmnValorPgto.setWidth(100);
		tblclmnValorPgto.setText("Valor");

		Section sctnProdutosTroca = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		// Spans 16 columns and three rows under the returned-items section.
		sctnProdutosTroca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 16, 3));
		formToolkit.paintBordersFor(sctnProdutosTroca);
		sctnProdutosTroca.setText("Produtos levados na troca");
		sctnProdutosTroca.setExpanded(true);

		compositeProdutosTroca = formToolkit.createComposite(sctnProdutosTroca, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutosTroca);
		sctnProdutosTroca.setClient(compositeProdutosTroca);
		compositeProdutosTroca.setLayout(new GridLayout(4, false));

		Label lblCodProdutoTroca = new Label(compositeProdutosTroca, SWT.NONE);
		lblCodProdutoTroca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodProdutoTroca.setText("Código do produto");
		formToolkit.adapt(lblCodProdutoTroca, true, true);

		txtProdutoTroca = new Text(compositeProdutosTroca, SWT.BORDER);
		// Stays disabled until ativarDesativarProdutoTroca finds items in the document, so an
		// exchange cannot start before a return.
		txtProdutoTroca.setEnabled(false);
		txtProdutoTroca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					buscarProdutoTroca();
				}
			}
		});
		txtProdutoTroca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtProdutoTroca, true, true);
		new Label(compositeProdutosTroca, SWT.NONE);
		new Label(compositeProdutosTroca, SWT.NONE);

		tvProdutosTroca = new TableViewer(compositeProdutosTroca, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableProdutosTroca = tvProdutosTroca.getTable();
		tvProdutosTroca.setContentProvider(ArrayContentProvider.getInstance());
		tableProdutosTroca.setLinesVisible(false);
		tableProdutosTroca.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		tableProdutosTroca.setBackground(SWTResourceManager.getColor(255, 255, 225));
		tableProdutosTroca.setHeaderVisible(true);
		tableProdutosTroca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		// Del removes the selected exchanged item. Enter or Tab after an edit repaints the rows
		// and recomputes the totals.
		tableProdutosTroca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					removerTroca();
				}
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					tvProdutosTroca.refresh();
					atualizarTotalizadores();
				}
			}
		});
		formToolkit.paintBordersFor(tableProdutosTroca);

		TableViewerColumn tvcCodigoTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
		tvcCodigoTroca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return item.getProduto().getCodigoInterno();
			}
		});
		TableColumn tbclmCodigoTroca = tvcCodigoTroca.getColumn();
		tbclmCodigoTroca.setWidth(120);
		tbclmCodigoTroca.setText("Código");

		TableViewerColumn tvcDescricaoTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
		tvcDescricaoTroca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return item.getDescricaoProduto();
			}
		});
		TableColumn tbclmDescricaoTroca = tvcDescricaoTroca.getColumn();
		tbclmDescricaoTroca.setWidth(230);
		tbclmDescricaoTroca.setText("Descrição");

		TableViewerColumn tvcQuantidadeTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
		tvcQuantidadeTroca.setEditingSupport(new EditarQuantidadeItemDevolucaoProduto(tvProdutosTroca, this, true));
		tvcQuantidadeTroca.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				// getPromocaoLiquidacao runs inside the label provider, so it is applied again
				// every time this cell is painted or the table refreshes.
				ProdutoHelper.getPromocaoLiquidacao(item);
				return formatterUnidades.format(item.getQuantidade());
			}

		});
		TableColumn tbclmQuantidadeTroca = tvcQuantidadeTroca.getColumn();
		tbclmQuantidadeTroca.setWidth(65);
		tbclmQuantidadeTroca.setText("Qtde.");

		TableViewerColumn tvcValorUnitTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
		tvcValorUnitTroca.setEditingSupport(new EditarValorUnitItemDevolucaoProduto(tvProdutosTroca, this));
		tvcValorUnitTroca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return formatterValorUnitario.format(item.getValorItem());
			}
		});
		TableColumn tbclmValorUnitTroca = tvcValorUnitTroca.getColumn();
		tbclmValorUnitTroca.setWidth(122);
		tbclmValorUnitTroca.setText("Vlr. unitário");

		// With a prazo pricing on, an extra editable column shows the a prazo unit price, and the
		// plain unit column is relabelled à vista.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			TableViewerColumn tvcValorPrazoTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
			tvcValorPrazoTroca.setEditingSupport(new EditarValorPrazoUnitItemDevolucaoProduto(tvProdutosTroca, this));
			tvcValorPrazoTroca.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;

					// Fallback order: the item's own a prazo price, then the product's, then the
					// current unit price. An item with no prazo price, on a product priced 12.00 a
					// prazo, shows 12.00.
					if (item.getValorItemPrazo() != null) {
						return formatterValorUnitario.format(item.getValorItemPrazo());
					} else if (item.getProduto().getValorAPrazo() != null) {
						return formatterValorUnitario.format(item.getProduto().getValorAPrazo());
					} else {
						return formatterValorUnitario.format(item.getValorItem());
					}
				}
			});
			TableColumn tbclmValorPrazoTroca = tvcValorPrazoTroca.getColumn();
			tbclmValorPrazoTroca.setWidth(122);
			tbclmValorPrazoTroca.setText("Vlr. a prz.");

			tbclmValorUnitTroca.setText("Vlr. à vista");

		}

		TableViewerColumn tvcDescontoTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
		tvcDescontoTroca.setEditingSupport(new EditarDescontoItemDevolucaoProduto(tvProdutosTroca, this));
		tvcDescontoTroca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				return NumberFormat.getCurrencyInstance().format(item.getDesconto());
			}
		});
		TableColumn tbclmDescontoTroca = tvcDescontoTroca.getColumn();
		tbclmDescontoTroca.setWidth(89);
		tbclmDescontoTroca.setText("Desconto");

		TableViewerColumn tvcValorTotalTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
		tvcValorTotalTroca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
				// Uses valorItem, which atualizarValorItens switches to the a prazo price when the
				// document becomes a prazo.
				BigDecimal valorProduto = item.getValorItem().multiply(item.getQuantidade()).subtract(item.getDesconto());

				return NumberFormat.getCurrencyInstance().format(valorProduto);
			}
		});
		TableColumn tbclmValorTotalTroca = tvcValorTotalTroca.getColumn();
		tbclmValorTotalTroca.setWidth(110);
		tbclmValorTotalTroca.setText("Vlr. total");

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			TableViewerColumn tvcValorTotalPrazoTroca = new TableViewerColumn(tvProdutosTroca, SWT.NONE);
			tvcValorTotalPrazoTroca.setEditingSupport(new EditarValorUnitItemDevolucaoProduto(tvProdutosTroca, this));
			tvcValorTotalPrazoTroca.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;

					// Same fallback as the unit column, times quantity minus discount: a product
					// prazo price of 12.00, quantity 2 and discount 1.00 give 23.00.
					if (item.getValorItemPrazo() != null) {
						return NumberFormat.getCurrencyInstance().format(item.getValorItemPrazo()
								.multiply(item.getQuantidade()).subtract(item.getDesconto()));
					} else if (item.getProduto().getValorAPrazo() != null) {
						return NumberFormat.getCurrencyInstance().format(item.getProduto().getValorAPrazo()
								.multiply(item.getQuantidade()).subtract(item.getDesconto()));
					} else {
						return NumberFormat.getCurrencyInstance().format(
								item.getValorItem().multiply(item.getQuantidade()).subtract(item.getDesconto()));
					}
				}
			});
			TableColumn tbclmValorTotalPrazoTroca = tvcValorTotalPrazoTroca.getColumn();
			tbclmValorTotalPrazoTroca.setWidth(122);
			tbclmValorTotalPrazoTroca.setText("Vlr. total a prz.");
		}

		Menu menuTroca = new Menu(tableProdutosTroca);
		tableProdutosTroca.setMenu(menuTroca);

		MenuItem mntmRemoverTroca = new MenuItem(menuTroca, SWT.NONE);
		mntmRemoverTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerTroca();
			}
		});
		mntmRemoverTroca.setText("Remover");
		mntmRemoverTroca.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The same price-table actions as on the returned-items menu, applied to the selected
		// exchanged item.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			MenuItem mntmAlterarTabPreco = new MenuItem(menuTroca, SWT.NONE);
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosTroca.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemDevolucaoTroca prod = (ItemDevolucaoTroca) selecao.getFirstElement();
					if (prod != null && !prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
								serviceTabelaPreco.findAll(prod.getProduto()), false);
						if (tabelaPrecoPadrao != null) {
							prod.setValorItem(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
						}
						atualizarDadosTabela();
						atualizarTotalizadores();
					}
				}
			});
			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");

			MenuItem mntmRemoverTabPreco = new MenuItem(menuTroca, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosTroca.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemDevolucaoTroca prod = (ItemDevolucaoTroca) selecao.getFirstElement();
					if (prod != null) {
						prod.setValorItem(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						atualizarDadosTabela();
						atualizarTotalizadores();
					}
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
		}

		// Fim tabela produtos troca

		addBotao("Produto devolução | F5", new Action() {
			// The F5 path opens the product dialog instead of a typed code. The last argument to
			// addBotao is true only while the document has no id, as for every action button here
			// except Observações.
			@Override
			public void run() {
				selecionarProdutoDevolucao();
			}
		}, "assets/produto/box32.png", viewModel.getDevolucaoTroca().getId() == null);

		// Kept in a field so that ativarDesativarProdutoTroca can enable it once the document has
		// items.
		btnAdicionarProdutoTroca = addBotao("Produto troca | F6", new Action() {
			@Override
			public void run() {
				selecionarProdutoTroca();
			}
		}, "assets/produto/produto32.png", viewModel.getDevolucaoTroca().getId() == null);

		btnPagamento = addBotao("Pagamento | F7", new Action() {
			@Override
			public void run() {
				// Payment entry, followed by a re-check that enables the button again only while
				// the document total exceeds what has been paid.
				abrirFormaPagamento();
				verificaBtnPagamento();
			}
		}, "assets/venda/money32.png", viewModel.getDevolucaoTroca().getId() == null);

		// Starts disabled; verificaBtnPagamento enables it once a positive saldo is left to pay.
		if (btnPagamento != null) {
			btnPagamento.setEnabled(false);
		}

		addBotao("Cliente | F8", new Action() {
			@Override
			public void run() {
				// The current price table is dropped before the dialog result is checked, so even
				// a cancelled pick removes the table and recomputes prices.
				ClienteFornecedor cli = DialogHelper.openClienteSelectionDialogOptimized("C/CF", null, false);
				// TODO ajustar isso
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				if (cli != null) {
					atualizarCliente(cli);

					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
						// The client's default table is applied when the client has active tables
						// and the document has none. It is also applied when the document's table
						// differs and the user confirms. If the client has no default, the user
						// picks from findAllSemUsuario(cli); a cancelled pick leaves prices
						// unchanged.
						TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(cli);
						if ((!cli.getCliforTabelasPreco().isEmpty() && cli.temTabelaPrecoAtiva()
								&& (viewModel.getDevolucaoTroca().getTabelaPreco() == null))
								|| (!cli.getCliforTabelasPreco().isEmpty()
										&& cli.temTabelaPrecoAtiva()
										&& !viewModel.getDevolucaoTroca().getTabelaPreco().equals(tabelaPrecoPadrao)
										&& MessageHelper
												.openConfirm("A tabela de preço do cliente "
														+ cli.getRazaoSocial()
														+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?"))) {
							if (tabelaPrecoPadrao == null) {
								tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
										serviceTabelaPreco.findAllSemUsuario(cli), false);
							}
							if (tabelaPrecoPadrao != null) {
								selecionarTabelaPreco(tabelaPrecoPadrao);
							}
						}
					}

					// The address starts as the client's main one. When additional addresses are
					// allowed and the client has several, the user picks among distinct ones; a
					// cancelled or id-less pick keeps the main address.
					viewModel.getDevolucaoTroca().setEnderecoCliente(cli.getEnderecoPrincipal());
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional()) {
						if (cli.temVariosEnderecos()) {
							List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(cli.getAllEnderecos());
							Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
							if (endereco != null && endereco.getId() != null) {
								viewModel.getDevolucaoTroca().setEnderecoCliente(endereco);
							} else {
								viewModel.getDevolucaoTroca().setEnderecoCliente(cli.getEnderecoPrincipal());
							}
						}
					}
					// Name and CPF/CNPJ are locked once a client is chosen; btnLimparCliente
					// unlocks them.
					txtCliente.setEnabled(false);
					txtCpfCnpj.setEnabled(false);
				}
			}
		}, "assets/fornecedor/fornecedor32.png", viewModel.getDevolucaoTroca().getId() == null);

		// The seller button is added only when at least one funcionário exists.
		if (!new FuncionarioService().findAll().isEmpty()) {
			addBotao("Vendedor | F9", new Action() {
				@Override
				public void run() {
					Funcionario vendedor = DialogHelper
							.openSelectionTrocaVendedor(viewModel.getDevolucaoTroca().getId() == null ? false
									: PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
					if (vendedor != null) {
						atualizarVendedor(vendedor);
					}
				}
			}, "assets/funcionario/funcionario32.png", viewModel.getDevolucaoTroca().getId() == null);
		}

		addBotao("Observações", new Action() {
			@Override
			public void run() {
				// A new document edits the observation and keeps it only on OK. A saved one opens
				// the dialog with extra flags and ignores its result.
				if (viewModel.getDevolucaoTroca().getId() == null) {
					ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getDevolucaoTroca().getObservacao());
					if (dialog.open() == Dialog.OK) {
						viewModel.getDevolucaoTroca().setObservacao(dialog.getObservacao());
					}
				} else {
					ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getDevolucaoTroca().getObservacao(), true, false);
					dialog.open();
				}
			}
		}, "assets/campoAdicional/campo48.png", true);

		// The toolbar price-table button exists only when the company uses price tables.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			addBotao("Tabela de Preço", new Action() {
				@Override
				public void run() {
					selecionarTabelaPreco();
				}
			}, "assets/produto/tabelaPreco32.png", viewModel.getDevolucaoTroca().getId() == null);
		}

		// Computes the initial totals, then disables save until an item is added. Troca entry is
		// locked for new documents and desativarCampos locks saved ones. Bindings are made last
		// because they need every widget created above.
		calcularValorTotal();
		btnSalvar.setEnabled(false);

		if (viewModel.getDevolucaoTroca().getId() == null) {
			btnAdicionarProdutoTroca.setEnabled(false);
		}

		desativarCampos();
		initDataBinding();
	}

	protected void openObservacaoClienteDialog() {
		// There is nothing to show without a client. After the observations dialog the address
		// choice is offered again, here over the full getAllEnderecos list. A cancelled or id-less
		// pick falls back to the main address.
		if (viewModel.getDevolucaoTroca().getCliente() == null) {
			return;
		}

		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getDevolucaoTroca().getCliente());
		dialog.open();

		viewModel.getDevolucaoTroca().setEnderecoCliente(viewModel.getDevolucaoTroca().getCliente().getEnderecoPrincipal());
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional()) {
			if (viewModel.getDevolucaoTroca().getCliente().temVariosEnderecos()) {
				Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(viewModel.getDevolucaoTroca().getCliente()
						.getAllEnderecos());
				if (endereco != null && endereco.getId() != null) {
					viewModel.getDevolucaoTroca().setEnderecoCliente(endereco);
				} else {
					viewModel.getDevolucaoTroca()
							.setEnderecoCliente(viewModel.getDevolucaoTroca().getCliente().getEnderecoPrincipal());
				}
			}
		}
	}

	private void atualizarDadosTabela() {
		// Recalculation and rebinding errors are logged and swallowed, so both item tables still
		// repaint.
		try {
			calcularValorTotal();
			initDataBinding();
		} catch (Exception e1) {
			log.error(e1);
		}
		tvProdutosDevolucao.refresh();
		tvProdutosTroca.refresh();
	}

	private void selecionarTabelaPreco(TabelaPreco tabela) {
		// When items already exist the user confirms first, since prices may change. The password
		// dialog opens only when the preference asks for a password, and cancelling it aborts. A
		// non-null table is applied through the view model and prices are recomputed; the document
		// is rebound in either case. The two branches differ only in that confirmation.
		if (!viewModel.getDevolucaoTroca().getItensDevolucao().isEmpty()
				|| !viewModel.getDevolucaoTroca().getItensTroca().isEmpty()) {
			if (MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
				SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()) {
					if (cid.open() != Dialog.OK) {
						return;
					}
				}
				if (tabela != null) {
					viewModel.setarTabelaPreco(tabela);
					atualizarDadosTabela();
				}
				initDataBinding();

			}
		} else {
			SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()) {
				if (cid.open() != Dialog.OK) {
					return;
				}
			}
			if (tabela != null) {
				viewModel.setarTabelaPreco(tabela);
				atualizarDadosTabela();
			}
			initDataBinding();
		}
	}

	private void ativarDesativarProdutoTroca() {
		// Troca entry is enabled while the document's item list is non-empty and disabled when it
		// empties.
		boolean ativar = true;
		if (viewModel.getDevolucaoTroca().getProdutosDevolucao().isEmpty()) {
			ativar = false;
		}

		btnAdicionarProdutoTroca.setEnabled(ativar);
		txtProdutoTroca.setEnabled(ativar);
	}

	/*****
	 * Método que desativa os compos por carregar a venda que está sendo
	 * atualizada
	 ***/

	private void desativarCampos() {
		// Only saved documents are locked. Every child of the four item, payment and totals
		// composites goes through desativar. The header fields and buttons outside those
		// composites, save included, are then disabled one by one.
		if (viewModel.getDevolucaoTroca().getId() != null) {
			for (Control c : compositeProdutosDevolvidos.getChildren()) {
				desativar(c);
			}
			for (Control c : compositeProdutosTroca.getChildren()) {
				desativar(c);
			}
			for (Control c : compositePagamentos.getChildren()) {
				desativar(c);
			}
			for (Control c : compositeTotais.getChildren()) {
				desativar(c);
			}

			txtDataDevolucao.setEnabled(false);
			btnLimparCliente.setEnabled(false);
			btnSalvar.setEnabled(false);
			comboValeCompras.setEnabled(false);
			btnLimparVendedor.setEnabled(false);
			txtCliente.setEnabled(false);
			txtCpfCnpj.setEnabled(false);
			btnLimparVendedor.setEnabled(false);
			txtDataVenda.setEnabled(false);
			comboTipoDocumento.setEnabled(false);
			txtNumeroDocumento.setEnabled(false);
			txtEntregador.setEnabled(false);
			btnBuscarEntregador.setEnabled(false);
			btnLimparEntregador.setEnabled(false);
		}
	}

	/**
	 * Copies the client's name and CPF/CNPJ into the document fields bound to the header texts.
	 * The client's funcionário becomes the seller only when active; otherwise the current seller
	 * stays. cli must be non-null, since getNome is called on it directly. The info button is
	 * enabled, and the final rebinding also shows any new seller through vendedor.codigoNome.
	 */
	public void atualizarCliente(ClienteFornecedor cli) {
		viewModel.getDevolucaoTroca().setCliente(cli);
		viewModel.getDevolucaoTroca().setClienteNome(cli.getNome());
		viewModel.getDevolucaoTroca().setClienteCpfCnpj(cli.getCpfCnpj());
		if (cli.getFuncionario() != null) {
			if (cli.getFuncionario().getAtivo()) {
				viewModel.getDevolucaoTroca().setVendedor(cli.getFuncionario());
			}
		}
		txtCliente.setText(viewModel.getDevolucaoTroca().getCliente().getNome());
		txtCpfCnpj.setText(viewModel.getDevolucaoTroca().getCliente().getCpfCnpj());
		btnInfoCliente.setEnabled(true);
		initDataBinding();
	}

	/**
	 * For a saved document the new seller is persisted at once through viewModel.salvar, the one
	 * header change handled that way here. A new document keeps the seller until save.
	 */
	public void atualizarVendedor(Funcionario responsavel) {
		viewModel.getDevolucaoTroca().setVendedor(responsavel);
		txtVendedor.setText(responsavel.getCodigoNome());

		if (viewModel.getDevolucaoTroca().getId() != null) {
			viewModel.salvar(viewModel.getDevolucaoTroca());
		}

		updateDataBind();
	}

	public void selecionarProdutoDevolucao() {
		// Looks up the picked product by its internal code through the same buscarProduto path as
		// typed codes, flags each result as devolução and updates the screen. Focus returns to the
		// code field in every case, a cancelled dialog included.
		Produto prod = DialogHelper.openProdutoSelectionDialog(true);

		if (prod != null) {
			try {
				List<ItemDevolucaoTroca> itens = buscarProduto(prod.getCodigoInterno(), false);
				if (itens != null) {
					for (ItemDevolucaoTroca itemDevolucaoTroca : itens) {
						itemDevolucaoTroca.setDevolucao(true);
						viewModel.getDevolucaoTroca().getProdutosDevolucao().add(itemDevolucaoTroca);
					}
					txtProdutoDevolucao.setText("");
					tvProdutosDevolucao.refresh();
					atualizarTotalizadores();
					btnSalvar.setEnabled(true);
					ativarDesativarProdutoTroca();
				} else {
					txtProdutoDevolucao.selectAll();
				}
			} catch (NumberFormatException nfe) {
				log.error("Erro ao manipular/transformar a quantidade informada do produto", nfe);
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Quantidade informada é inválida",
						ExceptionHelper.getStackTrace(nfe));
				txtProdutoDevolucao.selectAll();
			} catch (Exception e2) {
				log.error("Erro ao adicionar o produto.", e2);
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(),
						ExceptionHelper.getStackTrace(e2));
				txtProdutoDevolucao.selectAll();
			}

			verificaBtnPagamento();
		}
		txtProdutoDevolucao.forceFocus();
	}

	public void selecionarProdutoTroca() {
		// An exchange needs at least one item in the document's list.
		if (viewModel.getDevolucaoTroca().getProdutosDevolucao().isEmpty()) {
			return;
		}

		Produto prod = DialogHelper.openProdutoSelectionDialog(true);

		if (prod != null) {

			// The EAN is preferred over the internal code. If the field already ends in * or x,
			// the code is appended: text 2* with code 789 becomes 2*789, so the prefix reaches
			// buscarProduto together with the code. Otherwise the field is replaced.
			if (prod.getEanComercial() != null && !prod.getEanComercial().isEmpty()) {
				if (txtProdutoTroca.getText().endsWith("*") || txtProdutoTroca.getText().endsWith("x")) {
					txtProdutoTroca.setText(txtProdutoTroca.getText() + prod.getEanComercial());
				} else {
					txtProdutoTroca.setText(prod.getEanComercial());
				}
			} else {
				if (txtProdutoTroca.getText().endsWith("*") || txtProdutoTroca.getText().endsWith("x")) {
					txtProdutoTroca.setText(txtProdutoTroca.getText() + prod.getCodigoInterno());
				} else {
					txtProdutoTroca.setText(prod.getCodigoInterno());
				}
			}
			buscarProdutoTroca();
		}
		txtProdutoTroca.forceFocus();
	}

	private void buscarProdutoTroca() {
		// Exchanged items go into the same produtosDevolucao list as returned ones and are told
		// apart only by the devolucao flag, set to false here. They are priced to match the
		// document's current à vista or a prazo choice, without going back to the commercial
		// price, before the table and totals refresh. An empty or null result selects the text;
		// errors beep and show a message.
		try {
			List<ItemDevolucaoTroca> item = buscarProduto(txtProdutoTroca.getText(), true);

			if (item != null && !item.isEmpty()) {

				txtProdutoTroca.setText("");
				for (ItemDevolucaoTroca itemDevolucaoTroca : item) {
					itemDevolucaoTroca.setDevolucao(false);
					viewModel.getDevolucaoTroca().getProdutosDevolucao().add(itemDevolucaoTroca);
				}
				atualizarValorItens(viewModel.getDevolucaoTroca().isVendaAPrazo(), false);
				tvProdutosTroca.refresh();
				atualizarTotalizadores();
			} else {
				txtProdutoTroca.selectAll();
			}
		} catch (NumberFormatException nfe) {
			log.error("Erro ao manipular/transformar quantidade do produto informado.", nfe);
			ProdutoHelper.beepMensagem();
			MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Quantidade informada é inválida",
					ExceptionHelper.getStackTrace(nfe));
			txtProdutoTroca.selectAll();
		} catch (Exception e2) {
			log.error("Erro ao adicionar o produto.", e2);
			ProdutoHelper.beepMensagem();
			MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(),
					ExceptionHelper.getStackTrace(e2));
			txtProdutoTroca.selectAll();
		}

		verificaBtnPagamento();
	}

	private List<ItemDevolucaoTroca> buscarProduto(String codigoEan, boolean troca) throws Exception {
		// Empty text returns null, which callers treat as nothing to add. Spaces are stripped, so
		// 2 * 789 becomes 2*789 before ProdutoHelper builds the items against the current
		// document. Its exceptions reach the caller.
		if (!codigoEan.isEmpty()) {
			String eanQuantidade = codigoEan.replace(" ", "");
			return new ProdutoHelper().adicionarItemDevolucaoTroca(eanQuantidade, viewModel.getDevolucaoTroca(), troca);
		}

		return null;
	}

	public void abrirFormaPagamento() {
		// The first gate is verificaBtnPagamento, so nothing opens while the payments already
		// cover the document total.
		if (!verificaBtnPagamento()) {
			return;
		}

		// When devolução covers both the troca total and the troca a prazo total, no payment is
		// needed. Devolução 100, troca 80 and troca a prazo 90 show the warning and stop here.
		if (viewModel.getDevolucaoTroca().getTotalDevolucao().compareTo(viewModel.getDevolucaoTroca().getTotalTroca()) >= 0) {
			if (viewModel.getDevolucaoTroca().getTotalDevolucao()
					.compareTo(viewModel.getDevolucaoTroca().getTotalTrocaPrazo()) >= 0) {
				NotifierHelper.notifyWarn("Atenção!", "Para vale compras ou troco, não é necessario Pagamento");
				return;
			}
		}

		// With a prazo pricing on, the first payment needs the à vista or a prazo choice;
		// cancelling that choice stops here.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			if (!validarVendaAVistaOuAPrazo()) {
				return;
			}
		}

		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(
				viewModel.getDevolucaoTroca(), new FormaPagamentoDevolucaoProduto(), false);

		// A cancelled payment dialog with no earlier payments undoes the a prazo choice just made
		// and restores commercial prices.
		if (iFormasPagamento == null && viewModel.getDevolucaoTroca().getFormasPagamento().isEmpty()) {
			resetValoresAprazo();
		}

		if (iFormasPagamento != null) {
			for (IFormaPagamento iForma : iFormasPagamento) {
				FormaPagamentoDevolucaoProduto formaPagto = (FormaPagamentoDevolucaoProduto) iForma;

				// Each returned form is kept only when its discount is authorised. The client is
				// attached when set, and the discount goes to lancarDescontoItem with the document
				// total and the troca items. If that call throws, the method returns before adding
				// this form and skips the refresh below. Each accepted form then replaces the
				// document's contas with those generated for it.
				if (formaPagto != null
						&& VendasHelper.isDescontoAutorizado(formaPagto.getDesconto(), viewModel.getDevolucaoTroca())) {
					if (viewModel.getDevolucaoTroca().getCliente() != null) {
						formaPagto.setClifor(viewModel.getDevolucaoTroca().getCliente());
					}

					try {
						VendasHelper.lancarDescontoItem(formaPagto.getDesconto(), false, viewModel.getDevolucaoTroca()
								.getValorTotalDocumento(), viewModel.getDevolucaoTroca().getItensTroca());
					} catch (Exception e) {
						log.info("Ocorreu um erro ao lançar a forma de pagamento", e);
						return;
					}

					viewModel.getDevolucaoTroca().getFormasPagamento().add(formaPagto);
					viewModel.getDevolucaoTroca().setContas(viewModel.gerarContas(formaPagto));
				}
			}
		}

		tvPagamentos.refresh();
		calcularValorTotal();

		habilitaDesabilitaBotaoPagamento();

		// More than one crediário payment clears the client and unlocks its fields, as the
		// clear-client button does. The table and totals are then refreshed again.
		if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.CREDIARIO, viewModel.getDevolucaoTroca()
				.getFormasPagamento()) > 1) {
			viewModel.getDevolucaoTroca().setCliente(null);
			txtCliente.setText("");
			txtCpfCnpj.setText("");
			initDataBinding();
			txtCliente.setEnabled(true);
			txtCpfCnpj.setEnabled(true);
		}

		tvPagamentos.refresh();
		calcularValorTotal();
	}

	private void habilitaDesabilitaBotaoPagamento() {
		// Enabled while either saldo is positive. Otherwise the button turns off when the
		// devolução total is at least the troca a prazo total, and stays on when it is below.
		if (viewModel.getSaldoTroco().compareTo(BigDecimal.ZERO) > 0
				|| viewModel.getSaldoTrocoPrazo().compareTo(BigDecimal.ZERO) > 0) {
			btnPagamento.setEnabled(true);
		} else {

			if (viewModel.getDevolucaoTroca().getTotalDevolucao()
					.compareTo(viewModel.getDevolucaoTroca().getTotalDevolucao()) <= 0) {
				if (viewModel.getDevolucaoTroca().getTotalDevolucao()
						.compareTo(viewModel.getDevolucaoTroca().getTotalTrocaPrazo()) >= 0) {
					btnPagamento.setEnabled(false);
				} else {
					btnPagamento.setEnabled(true);
				}

			} else {
				btnPagamento.setEnabled(true);
			}
		}
	}

	public boolean verificaBtnPagamento() {
		// Returns true, and enables the button, only while a saldo is positive and the document
		// total exceeds the sum of valorPago. Example: a total of 130 with payments of 100 leaves
		// 30, so the result is true; once payments reach 130 it is false. abrirFormaPagamento uses
		// the result as its gate.
		if (viewModel.getSaldoTroco().compareTo(BigDecimal.ZERO) > 0
				|| viewModel.getSaldoTrocoPrazo().compareTo(BigDecimal.ZERO) > 0) {

			BigDecimal totalPago = BigDecimal.ZERO;
			for (FormaPagamentoDevolucaoProduto forma : viewModel.getDevolucaoTroca().getFormasPagamento()) {
				totalPago = totalPago.add(forma.getValorPago());
			}

			if (viewModel.getDevolucaoTroca().getValorTotalDocumento().compareTo(totalPago) > 0) {

				btnPagamento.setEnabled(true);
				return true;
			} else {
				btnPagamento.setEnabled(false);
				return false;
			}

		} else {
			btnPagamento.setEnabled(false);
			return false;
		}

	}

	private boolean validarVendaAVistaOuAPrazo() {
		// Asked only before the first payment, so the choice stays fixed once payments exist. Both
		// amounts are the troca priced each way minus devolução, rounded to two places. À vista
		// 150 and a prazo 165 against a devolução of 100 offer 50.00 and 65.00.
		if (viewModel.getDevolucaoTroca().getFormasPagamento().isEmpty()
				|| viewModel.getDevolucaoTroca().getFormasPagamento() == null) {
			BigDecimal valorVista = MoneyHelper.arredondarDuasCasas(viewModel.calcularValorAVista().subtract(
					viewModel.getDevolucaoTroca().getTotalDevolucao()));
			BigDecimal valorPrazo = MoneyHelper.arredondarDuasCasas(viewModel.calcularValorPrazo().subtract(
					viewModel.getDevolucaoTroca().getTotalDevolucao()));

			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(NumberFormat.getCurrencyInstance()
					.format(valorVista), NumberFormat.getCurrencyInstance().format(valorPrazo));
			if (dialog.open() == Dialog.OK) {
				// À vista with nothing left to pay (0 or less) is refused and the user is pointed
				// to saving instead. The choice is not recorded.
				if (!dialog.isVendaAPrazo()) {
					if (valorVista.compareTo(BigDecimal.ZERO) <= 0) {
						MessageHelper
								.openInformation("Não existe nenhum valor a ser pago à vista. Caso deseja finalizar com pagamento à vista clique em 'Salvar | F12'");
						return false;
					}
				}

				// Records the choice, reprices the troca items to it without going back to the
				// commercial price, and recomputes totals. Cancelling the dialog returns false, so
				// no payment is opened.
				viewModel.getDevolucaoTroca().setVendaAPrazo(dialog.isVendaAPrazo());
				atualizarValorItens(dialog.isVendaAPrazo(), false);
				calcularValorTotal();
			} else {
				return false;
			}
		}

		return true;
	}

	private void atualizarValorItens(boolean vendaAPrazo, boolean recalcular) {
		// Reprices troca items only. A prazo takes the item's a prazo price, else the product's a
		// prazo price, else the commercial price when recalcular is set or the current price when
		// it is not. À vista takes the commercial price when recalcular is set and otherwise keeps
		// the price. Example with no prazo prices, commercial 10.00 and current 9.00: recalcular
		// true gives 10.00, false keeps 9.00. The troca total is then recomputed.
		for (ItemDevolucaoTroca item : viewModel.getDevolucaoTroca().getItensTroca()) {
			if (vendaAPrazo) {
				item.setValorItem(item.getValorItemPrazo() != null ? item.getValorItemPrazo()
						: item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo() : recalcular ? item
								.getProduto().getValorUnitarioComercial() : item.getValorItem());
			} else {
				item.setValorItem(recalcular ? item.getProduto().getValorUnitarioComercial() : item.getValorItem());
			}
		}

		viewModel.calcularTotalTroca();
	}

	private void resetValoresAprazo() {
		// Returns the document to à vista and resets every troca item to its product's commercial
		// price, replacing any table or edited price, then recomputes totals. Called when the last
		// payment is removed or when the first payment dialog is cancelled.
		System.err.println("Fui chamado");
		viewModel.getDevolucaoTroca().setVendaAPrazo(false);
		atualizarValorItens(false, true);
		calcularValorTotal();
	}

	/******
	 * Método chamado pelo menu de contexto: - Remover
	 ***/

	private void removerDevolucao() {
		// With nothing selected, nothing is removed.
		ItemDevolucaoTroca item = (ItemDevolucaoTroca) SelectionHelper.getObject(tvProdutosDevolucao.getSelection());

		if (item == null) {
			return;
		}

		try {
			// A kit item removes every returned item of the same kit. The loop walks a copy of the
			// list, so removing from the document's list does not disturb the iteration. Save is
			// disabled once no returned item remains; errors are logged and the payment button is
			// re-checked.
			if (item.getKitProduto() != null) {
				for (ItemDevolucaoTroca itemDev : Lists.newArrayList(item.getDevolucaoTrocaProduto()
						.getProdutosDevolucao())) {
					if (itemDev.getKitProduto() != null && itemDev.getKitProduto().equals(item.getKitProduto())) {
						viewModel.getDevolucaoTroca().getProdutosDevolucao().remove(itemDev);
					}
				}
			} else {
				viewModel.getDevolucaoTroca().getProdutosDevolucao().remove(item);
			}

			tvProdutosDevolucao.refresh();

			if (viewModel.getDevolucaoTroca().getItensDevolucao().isEmpty()) {
				btnSalvar.setEnabled(false);
			}
			atualizarTotalizadores();
		} catch (Exception e1) {
			log.error("Ocorreu um erro ao remover o item devolvido.", e1);
		}
		verificaBtnPagamento();
	}

	/******
	 * Método chamado pelo menu de contexto: - Remover
	 ***/

	private void removerTroca() {
		ItemDevolucaoTroca item = (ItemDevolucaoTroca) SelectionHelper.getObject(tvProdutosTroca.getSelection());

		if (item == null) {
			return;
		}

		try {
			// Removing one exchanged item of a kit removes the whole kit once the user confirms.
			// Declining leaves everything as it was and also skips the payment re-check.
			if (item.getKitProduto() != null) {
				if (!MessageHelper
						.openConfirm("Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
					return;
				}
				for (ItemDevolucaoTroca itemDev : Lists.newArrayList(item.getDevolucaoTrocaProduto()
						.getProdutosDevolucao())) {
					if (itemDev.getKitProduto() != null && itemDev.getKitProduto().equals(item.getKitProduto())) {
						viewModel.getDevolucaoTroca().getProdutosDevolucao().remove(itemDev);
					}
				}
			} else {
				viewModel.getDevolucaoTroca().getProdutosDevolucao().remove(item);
			}

			viewModel.getDevolucaoTroca().getProdutosDevolucao().remove(item);
			tvProdutosTroca.refresh();
			atualizarTotalizadores();
		} catch (Exception e1) {
			log.error("Ocorreu um erro ao remover o item levado na troca.", e1);
		}
		verificaBtnPagamento();
	}

	/******
	 * Método chamado pelo menu de contexto: - Remover pagamento
	 ***/

	private void removerPagamento() {
		// An empty selection only shows a message.
		IStructuredSelection selecao = (IStructuredSelection) tvPagamentos.getSelection();
		if (selecao.isEmpty()) {
			MessageHelper.openInformation("Nenhum pagamento selecionado!");
			return;
		}

		FormaPagamentoDevolucaoProduto formaPagto = (FormaPagamentoDevolucaoProduto) selecao.getFirstElement();
		viewModel.getDevolucaoTroca().getFormasPagamento().remove(formaPagto);

		// Removing the last payment also undoes the a prazo choice and restores commercial prices,
		// since validarVendaAVistaOuAPrazo asks again only before a first payment.
		if (viewModel.getDevolucaoTroca().getFormasPagamento().isEmpty()) {
			resetValoresAprazo();
		}

		calcularValorTotal();
		tvPagamentos.refresh();
		initDataBinding();
		verificaBtnPagamento();
	}

	/**
	 * Static, so it can be reused without an editor. Checks only the troca items, since returned
	 * goods come back into stock, whenever either stock preference is on, and compares each
	 * quantity with the product's getQuantidadeMinima, where null counts as zero. On the first
	 * excess it clears the given document's payments and returns false.
	 */
	public static boolean validarQuantidadeEstoque(DevolucaoTrocaProduto devolucaoTroca) {
		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = PreferenciaHelper.getPreferenciaEmpresaLogada()
				.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemDevolucaoTroca item : devolucaoTroca.getItensTroca()) {
				Produto produto = item.getProduto();
				BigDecimal quantidadeVendida = item.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

				if (estoqueDisponivel == null)
					estoqueDisponivel = BigDecimal.ZERO;

				// Example: a quantity of 5 against a minimum of 3 fails, and 3 against 3 passes.
				// With no minimum set, any quantity above zero fails.
				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "A quantidade do produto " + produto.getDescricao()
							+ " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					devolucaoTroca.getFormasPagamento().clear();
					return false;
				}
			}
		}

		return true;
	}

	private void resetarPagamento() {
		// Clears the payments of the current document. The table refresh is skipped when its
		// widget has been disposed, and totals are recomputed either way.
		viewModel.getDevolucaoTroca().getFormasPagamento().clear();
		if (tvPagamentos != null && !tvPagamentos.getTable().isDisposed()) {
			tvPagamentos.refresh();
		}
		calcularValorTotal();
	}

	public void calcularValorTotal() {
		// The saldo is troca total minus devolução total minus net payments, each payment counting
		// valorPago less its acréscimo. A positive saldo is still owed; a negative one is credit
		// for the customer. Example: troca 150, devolução 100 and one payment of 40 with 2
		// acréscimo counting 38 give a saldo of 12, shown as SALDO 12,00. The saldo is reset
		// first, and the troca and devolução totals are recomputed before use.
		viewModel.setSaldoTroco(BigDecimal.ZERO);
		BigDecimal totalTroca = BigDecimal.ZERO;
		viewModel.calcularTotalTroca();
		viewModel.calcularTotalDevolucao();
		totalTroca = viewModel.getDevolucaoTroca().getTotalTroca();

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			viewModel.getDevolucaoTroca().setTotalTrocaPrazo(viewModel.calcularValorPrazo());
			// The a prazo troca total is stored on the document and shown in its totalizer, which
			// exists because the same preference created it.
			txtTotalizadorPrazoTroca.setText(FormatterHelper.getDecimalFormatDuasCasas().format(viewModel.calcularValorPrazo()));

			if (!viewModel.getDevolucaoTroca().getFormasPagamento().isEmpty()) {
				BigDecimal valorPago = BigDecimal.ZERO;
				for (FormaPagamentoDevolucaoProduto pgto : viewModel.getDevolucaoTroca().getFormasPagamento()) {
					valorPago = valorPago.add(pgto.getValorPago()).subtract(pgto.getAcrescimo());
				}
				
				viewModel.calcularValorTotalPago();
				
				// The prazo saldo subtracts the devolução total from totalTrocaPrazo, so it
				// measures the customer's balance at the a prazo prices.
				viewModel.setSaldoTrocoPrazo(viewModel.getDevolucaoTroca().getTotalTrocaPrazo()
						.subtract(viewModel.getDevolucaoTroca().getTotalDevolucao()).subtract(valorPago));
				// The à vista saldo uses the same net payments against the plain troca total.
				viewModel.setSaldoTroco(totalTroca.subtract(viewModel.getDevolucaoTroca().getTotalDevolucao()).subtract(valorPago));
			} else {
				viewModel.setSaldoTrocoPrazo(viewModel.getDevolucaoTroca().getTotalTrocaPrazo()
						.subtract(viewModel.getDevolucaoTroca().getTotalDevolucao()));
				viewModel.setSaldoTroco(totalTroca.subtract(viewModel.getDevolucaoTroca().getTotalDevolucao()));
			}
		} else {
			if (!viewModel.getDevolucaoTroca().getFormasPagamento().isEmpty()) {
				BigDecimal valorPago = BigDecimal.ZERO;
				for (FormaPagamentoDevolucaoProduto pgto : viewModel.getDevolucaoTroca().getFormasPagamento()) {
					valorPago = valorPago.add(pgto.getValorPago()).subtract(pgto.getAcrescimo());
				}

				viewModel.calcularValorTotalPago();
				viewModel.setSaldoTroco(totalTroca.subtract(viewModel.getDevolucaoTroca().getTotalDevolucao()).subtract(valorPago));
			} else {
				viewModel.setSaldoTroco(totalTroca.subtract(viewModel.getDevolucaoTroca().getTotalDevolucao()));
			}
		}

		// For a negative saldo the label names the credit type, and the saldo's absolute value
		// becomes totalVale. Example: troca 80, devolução 100 and no payments give a saldo of -20,
		// the label VALE COMPRAS for a vale and a totalVale of 20.
		if (viewModel.getSaldoTroco().compareTo(BigDecimal.ZERO) < 0) {
			lblSaldoTroco.setText(viewModel.getDevolucaoTroca().getTipoTroco().equals(TipoTrocoEnum.VALE_COMPRA) ? "VALE COMPRAS"
					: (viewModel.getDevolucaoTroca().getTipoTroco().equals(TipoTrocoEnum.CREDITO_CLIENTE) ? "CRÉDITO CLIENTE"
							: "TROCO"));
			lblSaldoTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			viewModel.getDevolucaoTroca().setTotalVale(viewModel.getSaldoTroco().negate());
			
			// valorTroco is set only when either payment list has entries. Without payments it
			// keeps whatever was set before, such as the value from validarTrocoAVistaOuAPrazo.
			if (!viewModel.getDevolucaoTroca().getFormasPagamento().isEmpty() || !viewModel.getDevolucaoTroca().getFormasPagamentos().isEmpty()) {
				viewModel.getDevolucaoTroca().setValorTroco(viewModel.getSaldoTroco().negate());
			} 
					
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(viewModel.getSaldoTroco().negate()));

		} else if (viewModel.getSaldoTroco().compareTo(BigDecimal.ZERO) >= 0) {
			// A zero or positive saldo zeroes vale and troco and shows the amount owed in green.
			lblSaldoTroco.setText("SALDO");
			lblSaldoTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
			viewModel.getDevolucaoTroca().setTotalVale(BigDecimal.ZERO);
			viewModel.getDevolucaoTroca().setValorTroco(BigDecimal.ZERO);
			viewModel.calcularValorTotalPago();
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(viewModel.getSaldoTroco()));
		}

		// Rebinds so the bound totalizers show the new totals.
		updateDataBind();
	}

	public void atualizarTotalizadores() {
		// Recomputes, then re-checks the payment button; this is the usual call after item
		// changes.
		calcularValorTotal();
		verificaBtnPagamento();
	}

	/**
	 * Exposes the shared view model to objects that hold this editor.
	 */
	public DevolucaoTrocaProdutoViewModel getViewModel() {
		return viewModel;
	}

	@Override
	protected void setAsyncFocus() {
		// Focus goes to the devolução code field while it still exists, before the default focus
		// handling.
		if (txtProdutoDevolucao != null && !txtProdutoDevolucao.isDisposed()) {
			txtProdutoDevolucao.setFocus();
		}
		super.setAsyncFocus();
	}

	public boolean isPermitirSalvar() {
		// Saving is allowed only for documents without an id.
		if (viewModel.getDevolucaoTroca().getId() == null) {
			return true;
		}
		return false;
	}

	/**
	 * The client is cleared when a new document is opened, so it must be picked again. Cancel is offered only for
	 * saved documents that are not yet cancelled.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input type makes this cast throw.
		DevolucaoTrocaProdutoEditorInput devolucaoInput = (DevolucaoTrocaProdutoEditorInput) input;
		viewModel.setDevolucaoTroca(devolucaoInput.getDevolucaoTroca());
		if (viewModel.getDevolucaoTroca().getId() == null) {
			viewModel.getDevolucaoTroca().setCliente(null);
		}

		setTextoExcluir("Cancelar | F11");
		setShowExcluir(!viewModel.getDevolucaoTroca().isCancelada() && viewModel.getDevolucaoTroca().getId() != null);
		setSite(site);
		setInput(devolucaoInput);
	}

	@Override
	public boolean isDirty() {
		// A saved document never reports unsaved changes; for a new one the view model decides.
		if (viewModel.getDevolucaoTroca().getId() == null) {
			return viewModel.isDirty();
		}

		return false;
	}

	public void abrirSelecaoEntregador() {
		// Lists every entregador. The bindings are rebuilt even when the dialog is cancelled.
		Entregador entregador = DialogHelper.openEntregadorSelectionDialog(new EntregadorService().findAll());
		if (entregador != null) {
			atualizarEntregador(entregador);
		}
		atualizaBind();
	}

	public void atualizarEntregador(Entregador entregador) {
		// Null clears the entregador and its text.
		viewModel.getDevolucaoTroca().setEntregador(entregador);
		if (entregador == null) {
			txtEntregador.setText("");
		} else {
			txtEntregador.setText(entregador.getNome());
		}

		atualizaBind();
	}

	public void selecionarTabelaPreco() {
		TabelaPreco selecionado;
		// For a client with its own price tables, the user picks among those; otherwise among the
		// logged company's tables. A chosen table then goes through the confirmation and password
		// steps of selecionarTabelaPreco(TabelaPreco).
		if ((viewModel.getDevolucaoTroca().getCliente() != null) && (!viewModel.getDevolucaoTroca().getCliente().getCliforTabelasPreco().isEmpty())) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(viewModel.getDevolucaoTroca().getCliente().getCliforTabelasPreco());
		} else {
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}
		if (selecionado != null) {
			selecionarTabelaPreco(selecionado);
		}
		
	}

	private void atualizaBind() {
		// Disposes and rebuilds through updateDataBind, then builds once more through
		// initDataBinding.
		updateDataBind();
		initDataBinding();
	}

	public void updateDataBind() {
		// Disposing the old context first stops its bindings from syncing alongside the new ones.
		if (bindingContext != null)
			bindingContext.dispose();

		bindingContext = initDataBinding();
	}

	protected DataBindingContext initDataBinding() {
		// Each call creates a fresh context and stores it in bindingContext. Text fields bound
		// with SWT.Modify push typing into the document, and dates pass through string and date
		// converters. The tables get observable lists of itensDevolucao, itensTroca and
		// formasPagamento, which ArrayContentProvider rereads on each refresh. All widgets must
		// already exist, so this runs only after addComponents has built them.
		bindingContext = new DataBindingContext();
		IObservableValue observeTextDtDataDevolucaogetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtDataDevolucao);
		IObservableValue dataDevolucaoServicegetDevolucaoTrocaObserveValue = PojoProperties.value("dataDevolucao").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextDtDataDevolucaogetControlObserveWidget,
				dataDevolucaoServicegetDevolucaoTrocaObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		IObservableValue observeTextDtDataVendagetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtDataVenda);
		IObservableValue dataVendaServicegetDevolucaoTrocaObserveValue = PojoProperties.value("dataVenda").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextDtDataVendagetControlObserveWidget,
				dataVendaServicegetDevolucaoTrocaObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		IObservableValue observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCliente);
		IObservableValue clienteServicegetDevolucaoTrocaObserveValue = PojoProperties.value("clienteNome").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, clienteServicegetDevolucaoTrocaObserveValue, null, null);

		IObservableValue observeTextComboTipoDocumentoObserveWidget = ViewerProperties.singleSelection().observe(
				cvTipoDocumento);
		IObservableValue tipoDocumentoServicegetCteObserveValue = PojoProperties.value("tipoDocumento").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextComboTipoDocumentoObserveWidget, tipoDocumentoServicegetCteObserveValue, null,
				null);

		IObservableValue observeTextTxtNumeroDocumentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtNumeroDocumento);
		IObservableValue numeroDocumentoServicegetDevolucaoTrocaObserveValue = PojoProperties.value("numeroDocumento").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextTxtNumeroDocumentoObserveWidget,
				numeroDocumentoServicegetDevolucaoTrocaObserveValue, null, null);

		// Observed with SWT.NONE, so the widget reports no edits, and the nested
		// vendedor.codigoNome only flows into the text.
		IObservableValue observeTextVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue devolucaoVendedorcodigoDescricaoServicePedidoObserveValue = PojoProperties.value(
				"vendedor.codigoNome").observe(viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextVendedorObserveWidget,
				devolucaoVendedorcodigoDescricaoServicePedidoObserveValue, null, null);

		IObservableValue observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue txtCpfCnpjDevolucaoTrocaObserveValue = PojoProperties.value("clienteCpfCnpj").observe(viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, txtCpfCnpjDevolucaoTrocaObserveValue, null, null);

		IObservableValue btnTrocoValeComprasObserveSelectionObserveWidget = ViewerProperties.singleSelection().observe(cvValeCompras);
		IObservableValue trocoValeComprasgetDevolucaoTrocaObserveValue = PojoProperties.value("tipoTroco").observe(viewModel.getDevolucaoTroca());
		bindingContext.bindValue(btnTrocoValeComprasObserveSelectionObserveWidget, trocoValeComprasgetDevolucaoTrocaObserveValue, null, null);

		// The totalizers are also observed without an event type, so values flow from the document
		// into them. The converter built with (2, 2) formats the BigDecimal.
		IObservableValue observeTextTotalDevolucaoObserveWidget = WidgetProperties.text().observe(txtTotalizadorDevolucao);
		IObservableValue valorTotalDevolucaoServicegetOrcamentoObserveValue = PojoProperties.value("totalDevolucao").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextTotalDevolucaoObserveWidget, valorTotalDevolucaoServicegetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 2));

		IObservableValue observeTextTotalTrocaObserveWidget = WidgetProperties.text().observe(txtTotalizadorTroca);
		IObservableValue valorTotalTrocaServicegetOrcamentoObserveValue = PojoProperties.value("totalTroca").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextTotalTrocaObserveWidget, valorTotalTrocaServicegetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 2));

		IObservableValue observeTextTotalPagoObserveWidget = WidgetProperties.text().observe(txtTotalizadorPagamento);
		IObservableValue valorTotalPagoServicegetOrcamentoObserveValue = PojoProperties.value("totalPago").observe(
				viewModel.getDevolucaoTroca());
		bindingContext.bindValue(observeTextTotalPagoObserveWidget, valorTotalPagoServicegetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 2));

		// Carrega Itens a serem devolvidos
		IObservableList selfListItensDevolucao = PojoProperties.list("itensDevolucao").observe(viewModel.getDevolucaoTroca());
		tvProdutosDevolucao.setInput(selfListItensDevolucao);

		// Carrega Itens a serem Trocado
		IObservableList selfListItensTroca = PojoProperties.list("itensTroca").observe(viewModel.getDevolucaoTroca());
		tvProdutosTroca.setInput(selfListItensTroca);

		// Carrega Pagamentos
		IObservableList selfListPagamento = PojoProperties.list("formasPagamento").observe(viewModel.getDevolucaoTroca());
		tvPagamentos.setInput(selfListPagamento);

		return bindingContext;
	}
}
