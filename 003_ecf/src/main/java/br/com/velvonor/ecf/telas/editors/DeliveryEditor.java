/*
 * Runs the order-entry screen for delivery and counter (Balcão) sales. The customer is found by
 * phone, the address comes from the client record or a CEP lookup, and items are entered by code,
 * through selection dialogs or in an editable tree. The screen also shows the fees, totals and
 * payments, and can save, cancel, issue NFC-e, CF-e SAT or Aux. Venda documents and print
 * receipts. All state lives in the single `DeliveryViewModel`, whose current `Delivery` the
 * widgets are bound to. After almost every change the code recomputes totals
 * (`atualizarValorTotal`), rebuilds the bindings and tree (`atualizaBind`) and re-evaluates which
 * controls are enabled (`verificarBotoes`). `init` loads the delivery from the editor input before
 * `addComponents` builds the widgets, and the bindings must be rebuilt whenever the view model's
 * delivery instance is replaced.
 */
package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;

import java.math.BigDecimal;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.TaxaEntregaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.telas.dialogs.ClienteFornecedorDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.tree.contentProvider.ItemDeliveryTreeContentProvider;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import java.text.NumberFormat;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.DeliveryBuscaDepartamentoDialog;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.telas.tree.contentProvider.DeliveryTreeContentProvider;
import com.google.common.collect.Lists;
import java.util.Iterator;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.telas.dialogs.MontagemPizzaDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarCheckedItemDelivery;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemDelivery;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemDelivery;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitItemDelivery;
import java.text.DecimalFormat;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TabItem;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemAgrupadoDelivery;
import br.com.velvonor.ecf.telas.editors.editorsInput.DeliveryEditorInput;
import java.util.Date;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.TableViewerColumnSorter;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.DeliveryService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import java.util.ArrayList;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.ui.progress.UIJob;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.observable.list.IObservableList;

/**
 * Extends `VelvonorEditor`, which supplies `btnSalvar`, `btnExcluir`, `addBotao`, `setShowExcluir`
 * and `setTextoExcluir`, and calls back into `salvarRegistro`, `excluirDesativarRegistro`,
 * `addComponents` and `setAsyncFocus`.
 */
public class DeliveryEditor extends VelvonorEditor {

	/**
	 * Holds the data-binding context currently in use. Both `initDataBinding` and `updateDataBind`
	 * dispose of the previous context before creating a new one. This keeps old bindings from
	 * writing into a `Delivery` instance the view model no longer holds.
	 */
	protected DataBindingContext bindingContext;

	/**
	 * ViewModel do formulário delivery
	 */
	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();
	/**
	 * Used only to look clients up by phone and to reload a client by id after its registration
	 * dialog closes with OK.
	 */
	private ClienteFornecedorViewModel viewModelCliente = new ClienteFornecedorViewModel();
	/**
	 * Shared by the price-table code field and the price-table selection dialog;
	 * `setClienteEndereco` creates its own local instance instead.
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	/**
	 * Indica se o pedido está sendo agrupado
	 */

	private boolean agrupado;

    /*
    * Atributos de tela
    * */
	private Button btnEmissaoCfeSat;

	/**
	 * Editor id under which this editor is registered with the workbench.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.DeliveryEditor";
	/**
	 * Every form widget is adapted through this toolkit, which is built on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(DeliveryEditor.class);
	private TableViewer tvAgrupados;
	/**
	 * Context-menu entry shared by items and add-ons. The tree's selection listener switches its
	 * text between "Cancelar" and "Remover adicional", and its handler checks the selected
	 * element's type to decide which action to run.
	 */
	private MenuItem mntmCancelar;
	private Label lblValorTaxaEntrega;
	private Label lblTotalDescontos;
	private Label lblTotal;
	/**
	 * Created only when the company preference for cash and credit prices (`isUtilizarValorPrazo`)
	 * is on, so it stays null otherwise. Every read of it is inside code guarded by that same
	 * preference.
	 */
	private Label lblTotalPrazo;
	private Label lblValorAdicionais;
	private TabFolder tabFolderProdutos;
	/**
	 * Each editor instance keeps its own tree; the listeners below read this field rather than a
	 * local.
	 */
	private TreeViewer treeViewerItens;
	private MenuItem mntmInserirAdicional;
	private MenuItem mntmInserirOpcional;
	
	private Text txtProdutoEan;
	/**
	 * Font size used for the "Descrição" and "Entrada de dados" section titles.
	 */
	private Integer sizeLabelGroup = 9;
	private Text txtDescricaoProduto;

	// CAMPOS CLIENTE
	private Text txtTelefone;
	private Text txtCliente;
	private Text txtCpfCNpj;
	private Text txtCep;
	private Text txtEndereco;
	private Text txtNumeroEndereco;
	private Text txtCidade;
	private Text txtBairro;
	private Text txtReferencia;

	// ENTREGADOR
	private Text txtEntregador;
	private Text txtValorEntrega;
	/**
	 * Written by the CEP field's focus listener on the UI thread and read by the background job in
	 * `buscarCep`. This is how the typed CEP reaches the web-service call.
	 */
	protected String stringCep;
	private Label lblValorTroco;
	
	/**
	 * Shows the client's most recent deliveries as parents with their items as children;
	 * `preencherHistoricoDelivery` swaps its content provider and input.
	 */
	private TreeViewer treeViewHistorico;
	/**
	 * Its input is replaced in `initDataBinding` with an observable list of the current delivery's
	 * `formasPagamento`.
	 */
	private TableViewer tvFormasPagamento;
	private Label lblTotalPedidosCliente;
	private Label lblValorTotalPedidosCliente;
	private Button btnLimparEntregador;
	private Button btnLimparTaxaServico;
	private Button btnLimparTaxaEntrega;
	private Button btnDepartamento;
	private Button btnProduto;
	private Button btnAdicionais;
	private Button btnDesconto;
	private MenuItem mntmDuplicar;
	private MenuItem mntmCancelarFormaPagamento;
	private Text txtComplemento;
	private Button btnPagamento;
	private Button btnCliente;
	private Button btnLimparCliente;
	private Button btnBalcao;
	private Button btnDelivery;
	private MenuItem mntmInserirObservacoes;
	private Button btnObservacoes;
	private Button btnBuscarEntregador;
	private Button btnBuscarEndereco;
	private Button btnEditarCadastro;
	/**
	 * Created only when the NFC-e module is present and the user may issue NFC-e; otherwise it
	 * stays null and the enablement code checks for that.
	 */
	private Button btnNFCe;
	/**
	 * Created only when the user's role may open the Aux. Venda flow; null otherwise.
	 */
	private Button btnAuxVenda;
	private Text txtTaxaServico;
	/**
	 * Created by `criarSelecaoTabPreco` only when the price-table preference is on. Callers check
	 * that preference before touching it.
	 */
	private Text txtTabelaPreco;
	private Button btnInfoCliente;
	private MenuItem mntmEditarPizza;
	private Text txtVendedor;
	private Button btnBuscarVendedor;
	private Button btnLimparVendedor;
	private ComboViewer cvTipoTaxa;
	private Button btnLimparTabelaPreco;
	private Button btnSelecionarTabelaPreco;

	/**
	 * Runs the save in a fixed order: the service-fee range check, then the stock check, then the
	 * kitchen-slip snapshot, then clean-up of the add-on list. Only after these does it call the
	 * view model's save. On success it prints both receipts and only then resets the form. The
	 * reset must come last because it replaces the delivery that the printing reads.
	 */
	@Override
	protected void salvarRegistro() {		
		// The range check applies only when the fee-type combo shows a label containing "%". A
		// fixed-amount fee is not limited to 100.
		if (cvTipoTaxa.getCombo().getText().contains("%") && !txtTaxaServico.getText().trim().isEmpty()) {
			// The comma is swapped for a dot so a value like "12,5" parses as 12.5; an empty field
			// skips the check, and other text that still isn't a number throws here. The double is
			// rounded to two places, so 100.004 becomes 100.00 and passes, while 100.005 becomes
			// 100.01 and is rejected.
			BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			// `ROUND_HALF_UP` at two places decides the boundary case; because the comparison
			// below is strictly greater-than, exactly 100.00 is accepted.
			valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			if (valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
				NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
				return;
			}			
		}
		
		// `validarQuantidadeEstoque` empties the payment list when a quantity fails. The payment
		// button is re-enabled and redrawn so the operator can enter payment again after fixing
		// the quantities.
		if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();			
			return;
		}
		
		// The items to send to the kitchen are computed before saving, so the kitchen print later
		// works from the list taken from the pre-save state rather than one read after the save.
		List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());
		
		//limpar lista de adicionais - antes de salvar
		if (viewModelDelivery.getDelivery().getId() == null) {
			// A delivery without an id has never been saved, so the pending list of new add-ons is
			// emptied. For a saved delivery the view model instead drops complement items that
			// were deleted.
			viewModelDelivery.getListaNovosAdicionais().clear();
		} else {			
			viewModelDelivery.verificarRemoverItensComplemento(); //verifica e remove itens complemento excluídos
		}				
		
		// If the save status is not OK nothing is printed or reset, and all entered data stays on
		// screen for correction.
		if (viewModelDelivery.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "Delivery foi salvo com sucesso!");
			imprimirComprovanteDelivery();
			imprimirComprovanteCozinha(produtosAdicionados);
			novoDelivery();
		}
	}
	
	/**
	 * Bound to the base editor's delete button, which `init` relabels "Cancelar | F11" and shows
	 * only for saved deliveries. After a successful cancel the form starts a fresh delivery.
	 */
	@Override
	protected void excluirDesativarRegistro() {			
		if (viewModelDelivery.excluirRegistro().isOK()) {			
			NotifierHelper.notifySuccess("Cancelada com sucesso", "Delivery foi cancelado com sucesso!");
			novoDelivery();
		}
	}

	/**
	 * Builds the whole layout. The left column holds the customer, the address and the order
	 * history. The right column holds the description display, code entry, the items tabs, the
	 * totals, the payments and the delivery footer. Toolbar buttons are added afterwards. Many
	 * listeners call methods that read fields assigned further down, such as `cvTipoTaxa` and
	 * `tvAgrupados`. For that reason the bind-and-refresh sequence runs only at the end, once
	 * every widget exists.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {

		/* ----------------------------------------- INICIO LAYOUT ---------------------------------------- */
		compositeTop.setLayout(new GridLayout(2, false));

		// The left column has a fixed 400-pixel height hint and a minimum width of 378, so the
		// customer and address fields do not collapse on narrow windows.
		Composite compositeEsquerda = formToolkit.createComposite(compositeTop, SWT.NONE);
		compositeEsquerda.setLayout(new GridLayout(1, false));
		GridData gdCompositeEsquerda = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeEsquerda.heightHint = 400;
		gdCompositeEsquerda.minimumWidth = 378;
		compositeEsquerda.setLayoutData(gdCompositeEsquerda);
		formToolkit.paintBordersFor(compositeEsquerda);

		// SECAO DADOS CLIENTE
		Section sctnDadosCliente = formToolkit.createSection(compositeEsquerda,
				Section.TITLE_BAR);
		GridData gdSctnDadosCliente = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		gdSctnDadosCliente.heightHint = 130;
		sctnDadosCliente.setLayoutData(gdSctnDadosCliente);
		formToolkit.paintBordersFor(sctnDadosCliente);
		sctnDadosCliente.setText("Dados do cliente");
		// Sits in the section title bar and starts disabled; `setClienteEndereco` enables it once
		// a client is attached and disables it again when the client is cleared.
		btnEditarCadastro = new Button(sctnDadosCliente, SWT.NONE);
		btnEditarCadastro.setTouchEnabled(true);
		sctnDadosCliente.setTextClient(btnEditarCadastro);
		btnEditarCadastro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModelDelivery.getDelivery() != null && viewModelDelivery.getDelivery().getCliente() != null) {
					// After the registration dialog closes with OK, the client is reloaded by id
					// so the form gets the saved changes. It is applied with `setarTelefone`
					// false, so the phone already on the delivery is kept unless it is blank.
					ClienteFornecedorDialog dialog = new ClienteFornecedorDialog(viewModelDelivery.getDelivery().getCliente());
					if (dialog.open() == Window.OK) {
						setClienteEndereco(viewModelCliente.find(dialog.getClienteFornecedor().getId()), false);
						atualizaBind();
					}
				}
			}
		});
		btnEditarCadastro.setBackground(sctnDadosCliente.getTitleBarGradientBackground());
		btnEditarCadastro.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnEditarCadastro.setEnabled(false);
		btnEditarCadastro.setToolTipText("Editar cadastro");
		formToolkit.adapt(btnEditarCadastro, true, true);

		Composite compositeStatus = formToolkit.createComposite(sctnDadosCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnDadosCliente.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(6, false));

		Label lblTelefone = new Label(compositeStatus, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");

		// Numeric-only field; pressing Enter here drives the whole customer lookup.
		txtTelefone = new NumberTextField(compositeStatus, SWT.BORDER);
		txtTelefone.setMessage("Digite e pressione enter");
		txtTelefone.setToolTipText("Digite o número de telefone e pressione enter");
		// Setting `doit` to false stops Enter from traversing to the next control. An empty field
		// does nothing. Several matches open a chooser; the chosen client first goes through
		// `controleEntrega`, which may group the order or reset it, and is then attached. A single
		// match is attached directly. No match clears the client and moves focus to the name field
		// so a new name can be typed.
		txtTelefone.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
				String telefone = txtTelefone.getText();
				if(telefone.isEmpty()) {
					return;
				}
				List<ClienteFornecedor> clientes = viewModelCliente.findAllTelefone(telefone);
				if(clientes != null && !clientes.isEmpty()) {
					if(clientes.size() > 1) {
						ClienteFornecedor cliente = DialogHelper.openClienteSelectionDialogList(clientes);
						if(cliente != null) {
							controleEntrega(cliente);
							setClienteEndereco(cliente, false);
						}
					}else{
						setClienteEndereco(clientes.get(0), false);
					}
					// Focus moves to CEP whenever the lookup found clients, including when the
					// chooser was dismissed without a pick.
					txtCep.forceFocus();
				}else {
					setClienteEndereco( null, false);
					txtCliente.forceFocus();
				}
				verificarBotoes();
				atualizaBind();
			}
		});
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(txtTelefone, true, true);

		btnDelivery = new Button(compositeStatus, SWT.RADIO);
		// Choosing Delivery mode fetches the delivery fee again and reapplies the preferred
		// service fee for delivery mode. It then spreads that fee over the items before
		// recomputing totals and rebinding.
		btnDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDelivery.getSelection()) {
					viewModelDelivery.getDelivery().setDelivery(true);
					buscarVerificarTaxaEntrega();
					setTaxaServico(viewModelDelivery.getDelivery().isBalcao());
					viewModelDelivery.atualizarTaxaServicoItens();
					atualizarValorTotal();
					atualizaBind();
				}
			}
		});
		btnDelivery.setSelection(true);
		formToolkit.adapt(btnDelivery, true, true);
		btnDelivery.setText("Delivery");

		btnBalcao = new Button(compositeStatus, SWT.RADIO);
		// Counter mode follows the same steps as Delivery mode and also removes any deliverer,
		// since counter orders have none.
		btnBalcao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnBalcao.getSelection()) {
					viewModelDelivery.getDelivery().setBalcao(true);
					buscarVerificarTaxaEntrega();
					viewModelDelivery.getDelivery().getModelo();
					setTaxaServico(viewModelDelivery.getDelivery()
							.isBalcao());
					viewModelDelivery.atualizarTaxaServicoItens();
					viewModelDelivery.getDelivery().setEntregador(null);
					atualizarValorTotal();
					atualizaBind();
				}
			}
		});
		btnBalcao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3,
				1));
		formToolkit.adapt(btnBalcao, true, true);
		btnBalcao.setText("Balcão");

		Label lblCliente = new Label(compositeStatus, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(compositeStatus, SWT.BORDER);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtCliente, true, true);

		btnInfoCliente = new Button(compositeStatus, SWT.NONE);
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


		btnLimparCliente = new Button(compositeStatus, SWT.NONE);
		// When price tables are in use, prices go back to each product's commercial unit price
		// before the client is removed, and the table field is unlocked.
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
					removerTabelaPreco();
					atualizarValorTotal();
					txtTabelaPreco.setText("");
					txtTabelaPreco.setEnabled(true);
				}

				setClienteEndereco(null, false);
				// `setClienteEndereco(null, ...)` clears name, CPF and address but leaves the
				// phone, so the phone is cleared here explicitly.
				viewModelDelivery.getDelivery().setTelefone(null);
				verificarBotoes();
				atualizaBind();
				txtTelefone.forceFocus();
			}
		});
		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblCpfcnpj = new Label(compositeStatus, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ");

		txtCpfCNpj = new Text(compositeStatus, SWT.BORDER);
		GridData gdTxtCpfCNpj = new GridData(SWT.LEFT, SWT.FILL, false, false, 5, 1);
		gdTxtCpfCNpj.widthHint = 90;
		txtCpfCNpj.setLayoutData(gdTxtCpfCNpj);
		formToolkit.adapt(txtCpfCNpj, true, true);

		// SECAO ENDERECO
		Section sctnEndereco = formToolkit.createSection(compositeEsquerda,
				Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		btnBuscarEndereco = new Button(sctnEndereco, SWT.NONE);
		btnBuscarEndereco.setTouchEnabled(true);
		sctnEndereco.setTextClient(btnBuscarEndereco);
		// Lets the operator pick another of the attached client's addresses. The delivery fee is
		// looked up again for the new address before totals are recomputed.
		btnBuscarEndereco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModelDelivery.getDelivery() != null && viewModelDelivery.getDelivery().getCliente() != null) {
					Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(viewModelDelivery.getDelivery().getCliente().getAllEnderecos());
					if (endereco != null) {
						viewModelDelivery.setEnderecoDelivery(endereco);
						viewModelDelivery.findTaxaEntrega();
						atualizarValorTotal();
						atualizaBind();
					}
				}
			}
		});
		formToolkit.adapt(btnBuscarEndereco, true, true);
		btnBuscarEndereco.setBackground(sctnEndereco.getTitleBarGradientBackground());
		btnBuscarEndereco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarEndereco.setEnabled(false);
		btnBuscarEndereco.setToolTipText("Selecione um endereço");
		formToolkit.adapt(btnBuscarEndereco, true, true);

		Composite compositeDadosConta = formToolkit.createComposite(sctnEndereco,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosConta);
		sctnEndereco.setClient(compositeDadosConta);
		compositeDadosConta.setLayout(new GridLayout(5, false));

		Label lblCep = new Label(compositeDadosConta, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("CEP");

		txtCep = new NumberTextField(compositeDadosConta, SWT.BORDER);
		// CEP is limited to eight digits.
		txtCep.setTextLimit(8);
		formToolkit.adapt(txtCep, true, true);
		// Runs the lookup only when the text is non-empty and differs from the CEP already stored
		// on the delivery. Tabbing through an unchanged CEP therefore does not call the web
		// service again.
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				stringCep = txtCep.getText();

				if (stringCep == null || stringCep.isEmpty()
						|| stringCep.equals(viewModelDelivery.getDelivery().getCep()))
					return;

				viewModelDelivery.getDelivery().setCep(stringCep);
				buscarCep();
			}
		});
		txtCep.setTextLimit(8);
		GridData gdTxtCep = new GridData(SWT.LEFT, SWT.FILL, false, false, 4, 1);
		gdTxtCep.widthHint = 60;
		txtCep.setLayoutData(gdTxtCep);

		Label lblEndereo = new Label(compositeDadosConta, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeDadosConta, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		formToolkit.adapt(txtEndereco, true, true);

		Label lblNumero = new Label(compositeDadosConta, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número");

		txtNumeroEndereco = new Text(compositeDadosConta, SWT.BORDER);
		txtNumeroEndereco.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1,
				1));
		formToolkit.adapt(txtNumeroEndereco, true, true);

		Label lblBairro = new Label(compositeDadosConta, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeDadosConta, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtBairro, true, true);
		// Leaving the neighbourhood field triggers a new fee lookup, because the delivery fee
		// depends on the address.
		txtBairro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscarVerificarTaxaEntrega();
			}
		});

		// Adicionando autocomplete do bairro
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Created through `asyncExec`, so the neighbourhood list is fetched from
				// `TaxaEntregaService` after the current layout code returns, still on the UI
				// thread.
				new SimpleAutoComplete(
						txtBairro,
						new TaxaEntregaService().getBairrosAutoComplete(),
						(IContentProposalListener) proposal -> {
							// Proposals have the form "name - fee". Index 0 is the neighbourhood
							// and index 1 the fee text. After `getDecimal`, the dots are removed
							// and the comma becomes a dot, so "1.234,50" turns into 1234.50. The
							// fee is copied to the delivery only outside counter mode.
							String[] selecionado = proposal.getContent().split(" - ");
							BigDecimal valor = new BigDecimal(FormatterHelper
									.getDecimal(selecionado[1])
									.replace(".", "").replace(",", "."));
							txtBairro.setText(selecionado[0]);
							viewModelDelivery.getDelivery()
									.setBairro(selecionado[0]);
							if(!viewModelDelivery.getDelivery().isBalcao()){
								viewModelDelivery.getDelivery().setTaxaEntrega(valor);
							}

							buscarVerificarTaxaEntrega();
						});
			}

		});

		Label lblComplemento = new Label(compositeDadosConta, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");

		txtComplemento = new Text(compositeDadosConta, SWT.BORDER);
		txtComplemento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4,
				1));
		formToolkit.adapt(txtComplemento, true, true);

		Label lblCidade = new Label(compositeDadosConta, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Cidade");

		txtCidade = new Text(compositeDadosConta, SWT.BORDER);
		// Only a blank city is handled here: the delivery's city is cleared and the fee rechecked.
		// A non-blank city is set only when a proposal is picked from the autocomplete.
		txtCidade.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if(StringUtils.isBlank(txtCidade.getText())){
					viewModelDelivery.getDelivery().setCidade(null);
					buscarVerificarTaxaEntrega();
				}
			}

		});
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
		formToolkit.adapt(txtCidade, true, true);

		// Adicionando auto complete de cidades
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Proposals have the form "city - state". Both parts are used to look up the
				// municipality. If none is found the city stays null and the fee lookup is
				// skipped.
				new MunicipioAutoComplete(txtCidade, proposal -> {
					String[] cidadeEstado = proposal.getContent().split(" - ");

					viewModelDelivery.getDelivery().setCidade(
							new MunicipioService().getByCidadeEstadoSiglaQueryNativa(
									cidadeEstado[0], cidadeEstado[1]));

					if (viewModelDelivery.getDelivery().getCidade() == null)
						return;

					buscarVerificarTaxaEntrega();
				});
			}

		});

		Label lblReferencia = new Label(compositeDadosConta, SWT.NONE);
		lblReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblReferencia, true, true);
		lblReferencia.setText("Referência");

		txtReferencia = new Text(compositeDadosConta, SWT.BORDER);
		txtReferencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(txtReferencia, true, true);

		// SECAO ULTIMOS PEDIDOS
		Section sctnUltimosPedidos = formToolkit.createSection(compositeEsquerda,
				Section.TITLE_BAR);
		sctnUltimosPedidos
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnUltimosPedidos);
		sctnUltimosPedidos.setText("Últimos pedidos");
		sctnUltimosPedidos.setExpanded(true);

		Composite compositeUltimosPedidos = formToolkit.createComposite(
				sctnUltimosPedidos, SWT.NONE);
		formToolkit.paintBordersFor(compositeUltimosPedidos);
		sctnUltimosPedidos.setClient(compositeUltimosPedidos);
		compositeUltimosPedidos.setLayout(new GridLayout(2, false));

		// Multi-selection tree for the client's past orders; its columns render `Delivery` parents
		// and `ItemDelivery` children differently and leave other rows blank.
		treeViewHistorico = new TreeViewer(compositeUltimosPedidos, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		Tree treeItens = treeViewHistorico.getTree();
		GridData gdTreeItens = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTreeItens.heightHint = 350;
		gdTreeItens.minimumWidth = 330;
		treeItens.setLayoutData(gdTreeItens);
		treeItens.setLinesVisible(true);
		treeItens.setHeaderVisible(true);
		treeViewHistorico.setContentProvider(new ItemDeliveryTreeContentProvider());
		formToolkit.paintBordersFor(treeItens);

		TreeViewerColumn trvcNumeroDelivery = new TreeViewerColumn(treeViewHistorico,
				SWT.NONE);
		trvcNumeroDelivery.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return ((Delivery) element).getId().toString();
				}

				return "";
			}
		});
		TreeColumn trclmnCodigo = trvcNumeroDelivery.getColumn();
		trclmnCodigo.setWidth(56);
		trclmnCodigo.setText("Número");

		TreeViewerColumn trvcData = new TreeViewerColumn(treeViewHistorico, SWT.NONE);
		trvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return FormatterHelper
							.formatDate(((Delivery) element).getDataEmissao());
				}

				return "";
			}
		});
		TreeColumn trclDescricao = trvcData.getColumn();
		trclDescricao.setWidth(70);
		trclDescricao.setText("Data");

		TreeViewerColumn trvcDescricao = new TreeViewerColumn(treeViewHistorico, SWT.NONE);
		trvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return ((Delivery) element).getDescricaoItensDelivery();
				} else if (element instanceof ItemDelivery) {
					return ((ItemDelivery) element).getDescricaoComAdicionais();
				}

				return "";
			}
		});
		TreeColumn trclmnQuantidade = trvcDescricao.getColumn();
		trclmnQuantidade.setWidth(160);
		trclmnQuantidade.setText("Descrição");

		TreeViewerColumn trvcValorPedido = new TreeViewerColumn(treeViewHistorico,
				SWT.NONE);
		trvcValorPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return NumberFormat.getCurrencyInstance().format(
							((Delivery) element).getValorTotal());
				} else if (element instanceof ItemDelivery) {
					return NumberFormat.getCurrencyInstance().format(
							((ItemDelivery) element).getValorTotal());
				}

				return "";
			}
		});
		TreeColumn trclmnValorUnitrio = trvcValorPedido.getColumn();
		trclmnValorUnitrio.setWidth(60);
		trclmnValorUnitrio.setText("Valor");

		Menu menuItensUltimosPedidos = new Menu(treeItens);
		treeItens.setMenu(menuItensUltimosPedidos);

		mntmDuplicar = new MenuItem(menuItensUltimosPedidos, SWT.NONE);
		// Copies the selected past order's items into the current one. This works only while the
		// delivery is open and has no payment yet; duplicating after payment would change a total
		// that is already covered.
		mntmDuplicar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!isAberta() || viewModelDelivery.temPagamentoInformado())
					return;

				Delivery delivery = (Delivery) SelectionHelper
						.getObject(treeViewHistorico.getSelection());

				if (delivery == null)
					return;

				viewModelDelivery.duplicarDelivery(delivery);
				atualizarValorTotal();
			}
		});
		mntmDuplicar.setImage(ImageCache.getImage("funcoes/duplicar16.png"));
		mntmDuplicar.setText("Duplicar");

		lblTotalPedidosCliente = new Label(compositeUltimosPedidos, SWT.NONE);
		GridData gdLblTotalPedidosCliente = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gdLblTotalPedidosCliente.widthHint = 100;
		lblTotalPedidosCliente.setLayoutData(gdLblTotalPedidosCliente);
		formToolkit.adapt(lblTotalPedidosCliente, true, true);
		lblTotalPedidosCliente.setText("Total de pedidos: 0");

		lblValorTotalPedidosCliente = new Label(compositeUltimosPedidos, SWT.NONE);
		GridData gdlblValorTotalPedidosCliente = new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1);
		gdlblValorTotalPedidosCliente.widthHint = 200;
		lblValorTotalPedidosCliente.setLayoutData(gdlblValorTotalPedidosCliente);
		formToolkit.adapt(lblValorTotalPedidosCliente, true, true);
		lblValorTotalPedidosCliente.setText("Valor total de pedidos: R$0,00");

		// Users whose role hides order values never see the history section, and every call to
		// `preencherHistoricoDelivery` is guarded by the same permission check.
		if(ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
			sctnUltimosPedidos.setVisible(false);
		}
		// FIM SECAO ESQUERDA

		Composite compositeDireita = formToolkit.createComposite(compositeTop, SWT.NONE);
		compositeDireita.setLayout(new GridLayout(2, false));
		GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdComposite.heightHint = 400;
		gdComposite.minimumWidth = 700;
		compositeDireita.setLayoutData(gdComposite);
		formToolkit.paintBordersFor(compositeDireita);

		// SECAO ITEM - DESCRIÇÃO
		Section sctnItem = formToolkit.createSection(compositeDireita, Section.TITLE_BAR);
		sctnItem.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup,
				SWT.BOLD));
		sctnItem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnItem);
		sctnItem.setText("Descrição");

		Composite compositeItem = formToolkit.createComposite(sctnItem, SWT.NONE);
		formToolkit.paintBordersFor(compositeItem);
		sctnItem.setClient(compositeItem);
		compositeItem.setLayout(new GridLayout(1, false));

		txtDescricaoProduto = new Text(compositeItem, SWT.BORDER);
		txtDescricaoProduto.setEditable(false);
		txtDescricaoProduto.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.BOLD));
		txtDescricaoProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,
				1, 1));
		formToolkit.adapt(txtDescricaoProduto, true, true);
		txtDescricaoProduto.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtDescricaoProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// FIM SECAO ITEM - DESCRIÇÃO

		// SECTION EAN
		Section sctnEan = formToolkit.createSection(compositeDireita, Section.TITLE_BAR);
		sctnEan.setText("Entrada de dados");
		sctnEan.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdGrpEan = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdGrpEan.widthHint = 180;
		sctnEan.setLayoutData(gdGrpEan);
		formToolkit.paintBordersFor(sctnEan);

		Composite compositeEan = formToolkit.createComposite(sctnEan, SWT.NONE);
		formToolkit.paintBordersFor(compositeEan);
		sctnEan.setClient(compositeEan);
		compositeEan.setLayout(new GridLayout(1, false));

		// Main code-entry field; the "quantity*code" syntax from the tooltip is parsed by
		// `ProdutoHelper.adicionarItemDelivery`, not here.
		txtProdutoEan = new Text(compositeEan, SWT.BORDER);
		txtProdutoEan.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtProdutoEan.selectAll();
			}
		});
		txtProdutoEan.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.NORMAL));
		txtProdutoEan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		txtProdutoEan.setToolTipText("Informe o código interno ou o código de barras. "
				+ "Para venda com quantidade maior que 01, informe a quantidade acrescido de (*) "
				+ "ou (x) acompanhado do código(ex: 2*025)");
		// Enter always submits; Tab submits only when there is text. A pizza without components
		// logs a warning and clears the field. A missing NCM parameter and any other failure beep
		// and open an error dialog, leaving the text in place for correction.
		txtProdutoEan.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR
						|| (e.character == SWT.TAB
						&& txtProdutoEan.getText() != null
						&& !txtProdutoEan.getText().isEmpty())) {
					try {
						buscarAdicionarProduto();
					} catch (NullComponentesPizzaException ex) {
						log.warn("Produto não foi adicionado: " + ex);
						txtProdutoEan.setText("");
					} catch (NullParametroNcmException eNcm) {
						log.error(eNcm);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus(
								"Não encontrado parâmetro de NCM para o produto",
								eNcm.getMessage(),
								ExceptionHelper.getStackTrace(eNcm));
					} catch (Exception e2) {
						log.error(e2);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus(
								"Ocorreu um erro ao adicionar o produto (ex)",
								e2.getMessage(),
								ExceptionHelper.getStackTrace(e2));
					}

				}
			}
		});
		formToolkit.adapt(txtProdutoEan, true, true);
		txtProdutoEan.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtProdutoEan.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// FIM SECTION EAN

		// SECAO ITENS DA CONTA
		Section sctnProdutos = formToolkit.createSection(compositeDireita,
				Section.TITLE_BAR);
		GridData gdSctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// On screens of 1366x768 or smaller the items section uses a 252-pixel height and a
		// 700-pixel minimum width instead of 380 and 878.
		if (isSmallMonitor()) {
			gdSctnProdutos.heightHint = 252;
			gdSctnProdutos.minimumWidth = 700;
		} else {
			gdSctnProdutos.heightHint = 380;
			gdSctnProdutos.minimumWidth = 878;
		}
		sctnProdutos.setLayoutData(gdSctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Itens da conta");

		Composite compositeItensConta = formToolkit.createComposite(sctnProdutos,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeItensConta);
		sctnProdutos.setClient(compositeItensConta);
		compositeItensConta.setLayout(new GridLayout(1, false));

		// TABS
		tabFolderProdutos = new TabFolder(compositeItensConta, SWT.NONE);
		// The tab order fixes the indices the rest of the code relies on: index 0 is the product
		// tree and index 1 the grouped table (see `refreshTableViewers` and
		// `verificarParametrosProduto`).
		GridData gdTabFolderProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTabFolderProdutos.heightHint = 100;
		tabFolderProdutos.setLayoutData(gdTabFolderProdutos);
		formToolkit.adapt(tabFolderProdutos);
		formToolkit.paintBordersFor(tabFolderProdutos);

		// Items
		createTabItemProdutos();
		// Items Agrupados
		createTabItemAgrupados();
		// FIM SECAO ITENS DA CONTA

		// COMPOSITE TOTALIZADORES
		Composite compositeTotalizadores = new Composite(compositeDireita, SWT.NONE);
		compositeTotalizadores.setLayout(new GridLayout(6, false));
		GridData gdCompositeTotalizadores = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 2, 1);
		gdCompositeTotalizadores.widthHint = 716;
		compositeTotalizadores.setLayoutData(gdCompositeTotalizadores);
		formToolkit.adapt(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);

		// SECAO DESCONTOS
		Section sctnDescontos = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnDescontos.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnDescontos.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdGrpDescontos = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpDescontos.minimumWidth = 135;
		sctnDescontos.setLayoutData(gdGrpDescontos);
		formToolkit.paintBordersFor(sctnDescontos);
		sctnDescontos.setText("DESCONTOS");

		Composite compositeDescontos = formToolkit.createComposite(sctnDescontos,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeDescontos);
		sctnDescontos.setClient(compositeDescontos);
		compositeDescontos.setLayout(new GridLayout(2, false));

		Label lblRsTotalDesconto = new Label(compositeDescontos, SWT.NONE);
		lblRsTotalDesconto.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsTotalDesconto, true, true);
		lblRsTotalDesconto.setText("R$");

		lblTotalDescontos = new Label(compositeDescontos, SWT.NONE);
		lblTotalDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1));
		lblTotalDescontos.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotalDescontos, true, true);
		lblTotalDescontos.setText("0,00");

		// SECAO ADICIONAIS
		Section sctnAdicionais = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnAdicionais.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		GridData gdSctnAdicionais = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnAdicionais.minimumWidth = 135;
		sctnAdicionais.setLayoutData(gdSctnAdicionais);
		sctnAdicionais.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnAdicionais);
		sctnAdicionais.setText("ADICIONAIS");

		Composite compositeTotalRestante = formToolkit.createComposite(
				sctnAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalRestante);
		sctnAdicionais.setClient(compositeTotalRestante);
		compositeTotalRestante.setLayout(new GridLayout(2, false));

		Label lblRsValorAdicionais = new Label(compositeTotalRestante, SWT.NONE);
		lblRsValorAdicionais.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsValorAdicionais, true, true);
		lblRsValorAdicionais.setText("R$");

		lblValorAdicionais = new Label(compositeTotalRestante, SWT.NONE);
		lblValorAdicionais.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblValorAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorAdicionais, true, true);
		// FIM SECAO ADICIONAIS

		// SECAO ENTREGA
		Section sctnTaxaEntrega = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTaxaEntrega.setFont(SWTResourceManager.getFont("", 10,
				SWT.BOLD));
		sctnTaxaEntrega.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		GridData gdSctnTaxaEntrega = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTaxaEntrega.minimumWidth = 135;
		sctnTaxaEntrega.setLayoutData(gdSctnTaxaEntrega);
		formToolkit.paintBordersFor(sctnTaxaEntrega);
		sctnTaxaEntrega.setText("ENTREGA");

		Composite compositeTotalizador = formToolkit.createComposite(
				sctnTaxaEntrega, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTaxaEntrega.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(2, false));

		Label lblRsTaxaEntrega = new Label(compositeTotalizador, SWT.NONE);
		lblRsTaxaEntrega.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsTaxaEntrega, true, true);
		lblRsTaxaEntrega.setText("R$");

		lblValorTaxaEntrega = new Label(compositeTotalizador, SWT.NONE);
		lblValorTaxaEntrega.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorTaxaEntrega.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblValorTaxaEntrega, true, true);
		// FIM SECAO ENTREGA

		// SECAO TROCO
		Section sctnTroco = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		GridData gdSctnTroco = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTroco.minimumWidth = 135;
		sctnTroco.setLayoutData(gdSctnTroco);
		sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		sctnTroco.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTroco);
		sctnTroco.setText("TROCO");

		Composite compositeTroco = formToolkit.createComposite(sctnTroco,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeTroco);
		sctnTroco.setClient(compositeTroco);
		compositeTroco.setLayout(new GridLayout(2, false));

		Label lblRsValorTroco = new Label(compositeTroco, SWT.NONE);
		lblRsValorTroco.setText("R$");
		lblRsValorTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsValorTroco, true, true);

		lblValorTroco = new Label(compositeTroco, SWT.NONE);
		lblValorTroco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblValorTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblValorTroco, true, true);
		// FIM SECAO TROCO

		// SECAO TOTAL
		Section sctnTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		GridData gdSctnTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTotal.minimumWidth = 135;
		sctnTotal.setLayoutData(gdSctnTotal);
		sctnTotal.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotal);

		// With separate cash and credit pricing, the main total is labelled as the cash total and
		// a second "TOTAL A PRAZO" section is built below. Otherwise `lblTotalPrazo` is never
		// created.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			sctnTotal.setText("TOTAL À VISTA");
		} else {
			sctnTotal.setText("TOTAL");
		}

		Composite compositeTotalPago = formToolkit.createComposite(sctnTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotal.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(2, false));

		Label lblRsTotal = new Label(compositeTotalPago, SWT.NONE);
		lblRsTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsTotal, true, true);
		lblRsTotal.setText("R$");

		lblTotal = new Label(compositeTotalPago, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotal, true, true);
		// FIM SECAO TOTAL

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			// SECAO TOTAL PRAZO
			Section sctnTotalPrazo = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
			sctnTotalPrazo.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
			GridData gdSctnTotalPrazo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gdSctnTotalPrazo.minimumWidth = 135;
			sctnTotalPrazo.setLayoutData(gdSctnTotalPrazo);
			sctnTotalPrazo.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
			formToolkit.paintBordersFor(sctnTotalPrazo);
			sctnTotalPrazo.setText("TOTAL A PRAZO");

			Composite compositeTotalPrazo = formToolkit.createComposite(sctnTotalPrazo, SWT.NONE);
			formToolkit.paintBordersFor(compositeTotalPrazo);
			sctnTotalPrazo.setClient(compositeTotalPrazo);
			compositeTotalPrazo.setLayout(new GridLayout(2, false));

			Label lblRsTotalPrazo = new Label(compositeTotalPrazo, SWT.NONE);
			lblRsTotalPrazo.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
			formToolkit.adapt(lblRsTotalPrazo, true, true);
			lblRsTotalPrazo.setText("R$");

			lblTotalPrazo = new Label(compositeTotalPrazo, SWT.NONE);
			lblTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			lblTotalPrazo.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
			formToolkit.adapt(lblTotalPrazo, true, true);
			// FIM SECAO TOTAL PRAZO
		}

		// SECAO PAGAMENTOS
		Section sctnPagamentos = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		GridData gdSctnPagamentos = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gdSctnPagamentos.minimumWidth = 160;
		gdSctnPagamentos.heightHint = 88;
		sctnPagamentos.setLayoutData(gdSctnPagamentos);
		formToolkit.paintBordersFor(sctnPagamentos);
		sctnPagamentos.setText("Pagamentos");

		Composite compositeFormasPagamento = formToolkit.createComposite(
				sctnPagamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeFormasPagamento);
		sctnPagamentos.setClient(compositeFormasPagamento);
		compositeFormasPagamento.setLayout(new GridLayout(1, false));

		// Single-selection payments table; its right-click menu offers cancelling the selected
		// payment.
		tvFormasPagamento = new TableViewer(compositeFormasPagamento, SWT.BORDER
				| SWT.FULL_SELECTION);
		tvFormasPagamento.setContentProvider(ArrayContentProvider.getInstance());
		Table tbFormasPagamento = tvFormasPagamento.getTable();
		tbFormasPagamento.setLinesVisible(true);
		tbFormasPagamento.setHeaderVisible(true);
		GridData gdTbFormasPagamento = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTbFormasPagamento.heightHint = 70;
		tbFormasPagamento.setLayoutData(gdTbFormasPagamento);
		formToolkit.paintBordersFor(tbFormasPagamento);

		TableViewerColumn tvcForma = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the payment type's short description and appends " ($)" when the payment
				// was made in a foreign currency.
				return ((FormaPagamentoDelivery) element).getForma()
						.getCodigoDescricaoAbreviada()
						+ (((FormaPagamentoDelivery) element).getMoedaEstrangeira() != null ? " ($)"
						: "");
			}
		});
		TableColumn tblclmnForma = tvcForma.getColumn();
		tblclmnForma.setWidth(105);
		tblclmnForma.setText("Forma");

		TableViewerColumn tvcValor = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(
						((FormaPagamentoDelivery) element).getValorPago());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(60);
		tblclmnValor.setText("Valor");

		Menu menuItens = new Menu(tbFormasPagamento);
		tbFormasPagamento.setMenu(menuItens);

		mntmCancelarFormaPagamento = new MenuItem(menuItens, SWT.NONE);
		// Removing a payment also resets the credit-sale flag, so the cash or credit choice is
		// asked again the next time payment opens. Totals, button states and bindings are then
		// refreshed.
		mntmCancelarFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!isAberta())
					return;

				FormaPagamentoDelivery formaDelivery = (FormaPagamentoDelivery) SelectionHelper
						.getObject(tvFormasPagamento.getSelection());

				if (formaDelivery == null)
					return;

				viewModelDelivery.getDelivery().getFormasPagamento()
						.remove(formaDelivery);
				viewModelDelivery.getDelivery().setVendaAPrazo(false);
				refreshTableViewers();
				atualizarValorTotal();
				verificarBotoes();
				updateDataBind();
			}
		});
		mntmCancelarFormaPagamento.setText("Cancelar");
		mntmCancelarFormaPagamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// FIM SECAO PAGAMENTOS

		// SECAO ENTREGA
		Section sctnEntrega = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnEntrega.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		formToolkit.paintBordersFor(sctnEntrega);
		sctnEntrega.setText("Entrega");

		Composite compositeObservacoes = formToolkit.createComposite(sctnEntrega, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacoes);
		sctnEntrega.setClient(compositeObservacoes);
		compositeObservacoes.setLayout(new GridLayout(12, false));

		// -------------------------ENTREGADOR-----------------------------
		Label lblEntregador = new Label(compositeObservacoes, SWT.NONE);
		formToolkit.adapt(lblEntregador, true, true);
		lblEntregador.setText("Entregador");

		txtEntregador = new Text(compositeObservacoes, SWT.BORDER);
		txtEntregador.setEditable(false);
		GridData gdTxtEntregador = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtEntregador.minimumWidth = 100;
		txtEntregador.setLayoutData(gdTxtEntregador);
		formToolkit.adapt(txtEntregador, true, true);

		btnBuscarEntregador = new Button(compositeObservacoes, SWT.NONE);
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

		btnLimparEntregador = new Button(compositeObservacoes, SWT.NONE);
		btnLimparEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparEntregador, true, true);
		btnLimparEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizarEntregador(null);
				atualizaBind();
			}
		});
		btnLimparEntregador.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// ---------------------------TAXA DE ENTREGA-------------------------------
		Label lblVlrEntrega = new Label(compositeObservacoes, SWT.NONE);
		lblVlrEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlrEntrega, true, true);
		lblVlrEntrega.setText("Taxa de entrega");

		// The typed fee reaches the delivery through the binding on each modify. On focus loss
		// only the totals, bindings and buttons are refreshed.
		txtValorEntrega = new MoneyTextField(compositeObservacoes, SWT.BORDER);
		txtValorEntrega.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizarValorTotal();
				atualizaBind();
				verificarBotoes();
			}
		});
		GridData gdTxtValorEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorEntrega.widthHint = 30;
		txtValorEntrega.setLayoutData(gdTxtValorEntrega);
		formToolkit.adapt(txtValorEntrega, true, true);

		btnLimparTaxaEntrega = new Button(compositeObservacoes, SWT.NONE);
		btnLimparTaxaEntrega.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparTaxaEntrega, true, true);
		// Zeroes the fee in both the field and the delivery. It then recalculates each item's
		// service fee with the currently selected fee type before the totals.
		btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String taxaServicoSelecionado = cvTipoTaxa.getCombo().getText();

				txtValorEntrega.setText(BigDecimal.ZERO.toString());
				viewModelDelivery.getDelivery().setTaxaEntrega(BigDecimal.ZERO);
				viewModelDelivery.atualizarTaxaServicoItens(taxaServicoSelecionado);
				atualizarValorTotal();
				txtTaxaServico.setEnabled(true);
				refreshTableViewers();
				atualizaBind();
			}
		});
		btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// ------------------------------TAXA DE SERVIÇO--------------------------------
		Label lblTaxaDeServ = new Label(compositeObservacoes, SWT.NONE);
		formToolkit.adapt(lblTaxaDeServ, true, true);
		lblTaxaDeServ.setText("Taxa de serviço");

		txtTaxaServico = new Text(compositeObservacoes, SWT.BORDER);
		GridData gdTxtTaxaServico = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTaxaServico.widthHint = 40;
		txtTaxaServico.setLayoutData(gdTxtTaxaServico);
		formToolkit.adapt(txtTaxaServico, true, true);
		// On focus loss the per-item service fees are recomputed with the current type, then the
		// totals. Bindings are rebuilt and the grouped table is refreshed so it shows the new
		// values. Gaining focus selects the whole text for overwriting.
		txtTaxaServico.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				String taxaServicoSelecionado = cvTipoTaxa.getCombo().getText();
				viewModelDelivery.atualizarTaxaServicoItens(taxaServicoSelecionado);
				atualizarValorTotal();
				initDataBinding();
				verificarBotoes();
				verificarBotoesTipoDelivery();
				tvAgrupados.refresh();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaServico.selectAll();
			}
		});

		// Read-only combo listing every fee-type value, shown by its symbol. Its text is passed to
		// the view model wherever fees or totals are recomputed.
		cvTipoTaxa = new ComboViewer(compositeObservacoes, SWT.READ_ONLY);
		cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoTaxa.setLabelProvider(new LabelProvider(){

			@Override
			public String getText(Object element) {
				TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
				return tipo.getSimbolo();
			}

		});
		cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
		// Changing the type recalculates item fees and totals with the new symbol and rebuilds the
		// bindings.
		cvTipoTaxa.addSelectionChangedListener(event -> {
			String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

			viewModelDelivery.atualizarTaxaServicoItens(tipoTaxaSelecionado);
			atualizarValorTotal();
			initDataBinding();
			tvAgrupados.refresh();
		});
		Combo comboTipoTaxa = cvTipoTaxa.getCombo();
		formToolkit.adapt(comboTipoTaxa, true, true);
		GridData gdcomboTipoTaxa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcomboTipoTaxa.widthHint = 15;
		comboTipoTaxa.setLayoutData(gdcomboTipoTaxa);

		// Must run after `setInput`, because it selects by index and the combo has no entries
		// before that.
		verificarTipoTaxaVenda();
		btnLimparTaxaServico = new Button(compositeObservacoes, SWT.NONE);
		btnLimparTaxaServico.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparTaxaServico, true, true);
		// Sets the service fee to zero and spreads the zero across the items with the current type
		// before recomputing.
		btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String taxaServicoSelecionado = cvTipoTaxa.getCombo().getText();
				viewModelDelivery.getDelivery().setTaxaServico(BigDecimal.ZERO);
				viewModelDelivery.atualizarTaxaServicoItens(taxaServicoSelecionado);
				atualizarValorTotal();
				txtTaxaServico.setEnabled(true);
				refreshTableViewers();
				atualizaBind();
			}
		});
		btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// ---------------------------------VENDEDOR------------------------------------
		Label lblVendedor = new Label(compositeObservacoes, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");

		txtVendedor = new Text(compositeObservacoes, SWT.BORDER);
		txtVendedor.setEditable(false);
		GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtVendedor.minimumWidth = 100;
		txtVendedor.setLayoutData(gdTxtVendedor);
		formToolkit.adapt(txtVendedor, true, true);

		btnBuscarVendedor = new Button(compositeObservacoes, SWT.NONE);
		btnBuscarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirSelecaoVendedor();
			}
		});
		btnBuscarVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnBuscarVendedor, true, true);
		btnBuscarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarVendedor.setToolTipText("Vendedor");

		btnLimparVendedor = new Button(compositeObservacoes, SWT.NONE);
		btnLimparVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparVendedor, true, true);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Se estiver configurado para pedir senha para trocar de vendedor em um delivery ja salvo
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()
						&& viewModelDelivery.getDelivery().getId()!= null) {
					// For a saved delivery with vendor changes protected by preference, the vendor
					// is removed only after the password dialog returns OK. A new delivery is
					// cleared without asking.
					if (new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.REMOVER_VENDEDOR).open() == Window.OK)
						atualizarFuncionario(null);
				} else {
					atualizarFuncionario(null);
				}
				atualizaBind();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		btnObservacoes = new Button(compositeObservacoes, SWT.NONE);
		formToolkit.adapt(btnObservacoes, true, true);
		btnObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirDialogObservacoesDelivery();
			}
		});

		btnObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		btnObservacoes.setText("OBS | F4");
		btnObservacoes.setToolTipText("Pressione o botão para visualizar/editar as observações do delivery");

		// label vazia para alinhar
		new Label(compositeObservacoes, SWT.NONE);
		// Empty labels that pad the rest of the footer's 12-column grid row, so the price-table
		// row that may follow starts on a new row.
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
			// The price-table controls exist only under this preference; see
			// `criarSelecaoTabPreco`.
			criarSelecaoTabPreco(compositeObservacoes);
		}

		/* ----------------------------------------- FIM LAYOUT --------------------------------------- */

		/* ----------------------------------------- INICIO BOTOES ------------------------------------ */
		if (ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()) {

			// NFC-e flow: check the description and stock, take the kitchen snapshot and save. The
			// delivery is then reloaded by id and marked as invoiced in advance before emission.
			// The delivery receipt prints only when emission succeeds, but the kitchen slip and
			// the reset always run once the save succeeded.
			btnNFCe = addBotao("NFC-e", new Action() {

				@Override
				public void run() {
					if (!viewModelDelivery.validaDescricao()) {
						return;
					}

					if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						return;
					}

					List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());

					if (!viewModelDelivery.salvarRegistro().isOK()) {
						return;
					}

					// The credit-sale flag is read before the reload and written back afterwards,
					// so the reloaded instance carries the same choice as the one just saved.
					boolean isVendaPrazo = viewModelDelivery.getDelivery().isVendaAPrazo();
					viewModelDelivery.setDelivery(
							viewModelDelivery.find(viewModelDelivery.getDelivery().getId()));
					viewModelDelivery.getDelivery().setVendaAPrazo(isVendaPrazo);
					viewModelDelivery.getDelivery().setFaturadoAntecipadamente(true);
					if (viewModelDelivery.emitirNFCe(true).isOK())
						imprimirComprovanteDelivery();
					imprimirComprovanteCozinha(produtosAdicionados);
					novoDelivery();
				}

			}, "assets/nfc/nfceLogo32.png", true);
			if (ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getPapelUsuarioLogado().isEmitirCupomFiscal()) {
				// SAT flow: after saving, a missing or invalid payment opens the payment dialog,
				// and the totals are recomputed and saved. The delivery is then marked as having
				// its note generated in advance and saved before emission. On success it prints,
				// resets and closes the editor; on failure the mark is removed and saved again so
				// the delivery is not left flagged.
				btnEmissaoCfeSat = addBotao("CF-e SAT", new Action() {
					@Override
					public void run() {
						if (!viewModelDelivery.validaDescricao()) {
							return;
						}
						if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
							btnPagamento.setEnabled(true);
							btnPagamento.redraw();
							return;
						}


						List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());


						if (!viewModelDelivery.salvarRegistro().isOK() ||
								viewModelDelivery.getDelivery() == null) {
							return;
						}

						if (viewModelDelivery.getDelivery().getFormasPagamento().isEmpty() ||
								!viewModelDelivery.validarPagamentoEmissao()) {
							if (!viewModelDelivery.abrirFormaPagamento().isOK()) {
								return;
							}

							viewModelDelivery.atualizarTotais();
							viewModelDelivery.salvar();
						}

						viewModelDelivery.getDelivery().setGeradoNotaAntecipadamente(true);
						viewModelDelivery.salvar();

						if (viewModelDelivery.emitirCFeSAT(true).isOK()) {
							imprimirComprovanteDelivery();
							imprimirComprovanteCozinha(produtosAdicionados);
							novoDelivery();
							closeThisEditor();
						} else {
							viewModelDelivery.getDelivery().setGeradoNotaAntecipadamente(false);
							viewModelDelivery.salvar();
						}

					}
				}, "assets/sat/cfeSatLogo32.png", true);

				setEnableBtnEmissaoNFceSat();
			}
		}

		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()) {
			// Aux. Venda follows the same steps as NFC-e, only calling `emitirAuxiliarVenda`
			// instead.
			btnAuxVenda = addBotao("Aux. Venda", new Action() {

				@Override
				public void run() {

					if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						return;
					}

					List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());

					if (!viewModelDelivery.salvarRegistro().isOK()) {
						return;
					}

					boolean isVendaPrazo = viewModelDelivery.getDelivery().isVendaAPrazo();
					viewModelDelivery.setDelivery(
							viewModelDelivery.find(viewModelDelivery.getDelivery().getId()));
					viewModelDelivery.getDelivery().setVendaAPrazo(isVendaPrazo);
					viewModelDelivery.getDelivery().setFaturadoAntecipadamente(true);
					if (viewModelDelivery.emitirAuxiliarVenda(true).isOK())
						imprimirComprovanteDelivery();
					imprimirComprovanteCozinha(produtosAdicionados);
					novoDelivery();
				}

			}, "assets/venda/pdv32.png", true);
		}

		btnDepartamento = addBotao("Dpto. | F5", new Action() {

			@Override
			public void run() {
				abrirSelecaoProdutoDepartamento();
			}

		}, "assets/produto/produto32.png", true);

		btnProduto = addBotao("Produto | F6", new Action() {

			@Override
			public void run() {
				abrirSelecaoProduto();
			}

		}, "assets/produto/produto32.png", true);

		btnCliente = addBotao("Cliente | F8", new Action() {

			@Override
			public void run() {
				// Prices are returned to the products' own values before a new client is chosen,
				// because the chosen client may bring a different default table.
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
					removerTabelaPreco();
					atualizarValorTotal();
					txtTabelaPreco.setText("");
					txtTabelaPreco.setEnabled(true);
				}
				abrirSelecaoClientesFornecedores();
			}

		}, "assets/fornecedor/fornecedor32.png", true);

		btnAdicionais = addBotao("Adi. | F3", new Action() {

			@Override
			public void run() {
				adicionarAdicionalItem();
			}

		}, "assets/adicionalProduto/adicionalProduto32.png", true);

		btnPagamento = addBotao("Pagamentos | F7", new Action() {

			@Override
			public void run() {
				abrirFormaPagamento();
			}

		}, "assets/venda/money32.png", true);

		btnDesconto = addBotao("Desc. | F2", new Action() {

			@Override
			public void run() {
				abrirDialogDesconto();
			}

		}, "assets/produto/procomao32.png", true);

		addBotao("Novo | F10", new Action() {

			@Override
			public void run() {
				novoDelivery();
			}

		}, "assets/funcoes/new32.png", true);

		/* ----------------------------------------- FIM BOTOES ------------------------------------ */

		// SE FOR EDICAO, PREENCHE AS ULTIMAS VENDAS DO CLIENTE
		if (viewModelDelivery.getDelivery().getId() != null) {
			// When an existing delivery is opened, the history is filled for its client straight
			// away; a new delivery gets it later when a client is set.
			if (!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
				preencherHistoricoDelivery(viewModelDelivery.getDelivery().getCliente());
			}
		}

		// ATUALIZA O BINDING DOS CAMPOS
		atualizaBind();
		// ATUALIZA AS TABELAS
		refreshTableViewers();
		// EXPANDE OS ITENS DOS ULTIMOS PEDIDOS
		expandTreeViewer();
		// ATUALIZA OS TOTALIZADORES
		atualizarValorTotal();
		// VERIFICA QUAIS BOTOES DEVEM ESTAR HABILITADOS
		verificarBotoes();
		// VERIFICA OS PARAMETROS DE PRODUTO
		verificarParametrosProduto();
		// SETA O FOCO
		setFocus();
	}
    /**
     * Enabled only when the delivery is fully paid and at least one payment is recorded; a null
     * button means SAT is not offered.
     */
    private void setEnableBtnEmissaoNFceSat() {
        if(btnEmissaoCfeSat != null) {
            if(this.viewModelDelivery.isPagoTotal() && viewModelDelivery.temPagamentoInformado())
                btnEmissaoCfeSat.setEnabled(true);
            else
                btnEmissaoCfeSat.setEnabled(false);
        }
    }

    /**
     * When the print parameter asks for a grouped view, the grouped tab opens first.
     */
    private void verificarParametrosProduto() {
        if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isVisualizacaoAgrupadoProdutosDelivery()) {
            tabFolderProdutos.setSelection(1);
        }
    }

    /**
     * Replaces the current delivery with a new one and resets the radios and the grouping flag. It
     * then applies the default service fee using the new delivery's own counter flag and loads the
     * default observations. Only after rebinding does it recompute totals, buttons and the fee,
     * clear the entry fields, focus the phone and empty the history.
     */
    public void novoDelivery() {
        this.viewModelDelivery.setDelivery(new Delivery());
        btnDelivery.setSelection(true);
        btnBalcao.setSelection(false);
        agrupado = false;
        setTaxaServico(viewModelDelivery.getDelivery().isBalcao());
        viewModelDelivery.getDelivery().setObservacoes(PreferenciaHelper.getPreferenciaEmpresaLogada().getObservacoesDelivery());
        atualizaBind();
        atualizarValorTotal();
        verificarBotoes();
        buscarVerificarTaxaEntrega();

        txtProdutoEan.setText("");
        txtDescricaoProduto.setText("");
        txtTelefone.forceFocus();
        if(!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
            preencherHistoricoDelivery(null);
        }


    }


    /**
     * Looks up the delivery fee for the current address and mode, then refreshes totals, bindings
     * and the enablement of both the mode-specific and general controls.
     */
    private void buscarVerificarTaxaEntrega() {
        this.viewModelDelivery.findTaxaEntrega();

        atualizarValorTotal();
        atualizaBind();
        verificarBotoesTipoDelivery();
        verificarBotoes();
    }

    /**
     * Disables delivery-only controls in counter mode or when the delivery is closed; the
     * deliverer text depends only on the mode. `atualizaBind` calls this after rebuilding the
     * bindings, so these states are applied after the enabled bindings have set theirs.
     */
    public void verificarBotoesTipoDelivery() {
        this.txtValorEntrega.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
        this.txtEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao());
        this.btnLimparEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
        this.btnBuscarEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
        this.btnLimparTaxaServico.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
    }

    /**
     * When nothing of the service or delivery fee is still unpaid, most controls follow the open
     * state. If part is still unpaid, only NFC-e and Aux. Venda are forced off. The SAT button and
     * the item-entry controls are then set in every case.
     */
    private void verificarBotoes() {
        if(!viewModelDelivery.isFaltaPagarTaxaServicoEntrega()) {
            if(!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
                // Duplicating is allowed only while open and unpaid; when values are hidden the
                // history section is invisible and this item is left as it is.
                this.mntmDuplicar.setEnabled(!viewModelDelivery.temPagamentoInformado() && this.viewModelDelivery.isAberta());
            }
            this.btnSalvar.setEnabled(this.viewModelDelivery.isAberta());
            this.btnCliente.setEnabled(this.viewModelDelivery.isAberta());
            this.btnBuscarEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
            this.btnLimparEntregador.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
            this.btnLimparTaxaServico.setEnabled(!this.viewModelDelivery.getDelivery().isBalcao() && this.viewModelDelivery.isAberta());
            this.btnBuscarVendedor.setEnabled(this.viewModelDelivery.isAberta());
            this.btnLimparVendedor.setEnabled(this.viewModelDelivery.isAberta() && !viewModelDelivery.getDelivery().isPagoEntregador());
            this.btnObservacoes.setEnabled(this.viewModelDelivery.isAberta());
            this.mntmCancelarFormaPagamento.setEnabled(this.viewModelDelivery.isAberta());
            if(this.btnAuxVenda != null) {
                this.btnAuxVenda.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                        !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente());
            }

            if(ModuloHelper.containsNotaFiscalConsumidor() && this.btnNFCe != null){
                this.btnNFCe.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                        !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente());
            }

            this.btnBalcao.setSelection(this.viewModelDelivery.getDelivery().isBalcao());
            this.btnDelivery.setSelection(this.viewModelDelivery.getDelivery().isDelivery());

            if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()) {
                // This second assignment replaces the one a few lines above and also requires that
                // no note was generated in advance.
                this.btnAuxVenda.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                        !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente() &&
                        !this.viewModelDelivery.getDelivery().isGeradoNotaAntecipadamente());
            }

            if(ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()){
                // Likewise overrides the earlier NFC-e assignment with the extra advance-note
                // condition.
                this.btnNFCe.setEnabled(this.viewModelDelivery.isAberta() && this.viewModelDelivery.isPagoTotal() &&
                        !this.viewModelDelivery.getDelivery().isFaturadoAntecipadamente() &&
                        !this.viewModelDelivery.getDelivery().isGeradoNotaAntecipadamente());
            }

            // The base editor's delete button may be absent; when present it is usable only for a
            // delivery that has already been saved.
            if(btnExcluir != null) {
                btnExcluir.setEnabled(this.viewModelDelivery.getDelivery().getId() != null);
            }
        }
        else {
            if(this.btnNFCe != null) {
                this.btnNFCe.setEnabled(false);
            }
            if(this.btnAuxVenda != null) {
                this.btnAuxVenda.setEnabled(false);
            }
        }
        setEnableBtnEmissaoNFceSat();

        // Item-entry controls open when the order is grouped, or when it is open and not fully
        // paid. A fully paid, open, ungrouped delivery locks them; after grouping they stay usable
        // even if paid.
        btnProduto.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnDesconto.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnAdicionais.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta() && !this.viewModelDelivery.getDelivery().getProdutos().isEmpty()));
        treeViewerItens.getTree().setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        txtProdutoEan.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnDepartamento.setEnabled(agrupado || (!viewModelDelivery.isPagoTotal() && this.viewModelDelivery.isAberta()));
        btnPagamento.setEnabled(this.viewModelDelivery.isAberta() && !this.viewModelDelivery.isPagoTotal());
    }


    /**
     * Opens the department product dialog in a loop. Each chosen product's code is appended to
     * whatever is already in the entry field, so a typed "2*" prefix is kept. The product is added
     * and the dialog opens again until it is cancelled or adding fails.
     */
    public void abrirSelecaoProdutoDepartamento() {
        if(this.isAberta() && !this.viewModelDelivery.temPagamentoInformado()) {
            DeliveryBuscaDepartamentoDialog dialog = new DeliveryBuscaDepartamentoDialog();
            if(dialog.open() == Window.OK) {
                Produto produto = dialog.getProduto();
                if(produto != null) {
                    // The commercial EAN is used when the product has one; otherwise the internal
                    // code is used.
                    if(produto.getEanComercial() == null || produto.getEanComercial().isEmpty())
                        this.txtProdutoEan.setText(this.txtProdutoEan.getText() + produto.getCodigoInterno());
                    else
                        this.txtProdutoEan.setText(this.txtProdutoEan.getText() + produto.getEanComercial());
                    try {
                        buscarAdicionarProduto();
                        abrirSelecaoProdutoDepartamento();
                    } catch (NullComponentesPizzaException npe){
                        MessageHelper.openWarning(npe.getMessage());
                    } catch (Exception ex) {
                        MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", ex.getMessage(),
                                ExceptionHelper.getStackTrace(ex));
                    }
                }
            }
        }
    }

    /**
     * Lets the operator choose which item receives add-ons; nothing happens when the delivery has
     * no items or is closed.
     */
    public void adicionarAdicionalItem() {
        if(!viewModelDelivery.getDelivery().getProdutos().isEmpty() && this.isAberta()) {
            ItemDelivery item = DialogHelper.openSelecaoItemDelivery(viewModelDelivery.getDelivery().getProdutos());
            inserirAdicionalNoItemSelecionado(item, false);
        }
    }

    /**
     * A deliverer can be chosen only for delivery mode and only while the deliverer has not been
     * marked as paid.
     */
    public void abrirSelecaoEntregador() {
        if(!viewModelDelivery.getDelivery().isBalcao() && !viewModelDelivery.getDelivery().isPagoEntregador()) {
            Entregador entregador = DialogHelper.openEntregadorSelectionDialog(new EntregadorService().findAll());
            if(entregador != null) {
                atualizarEntregador(entregador);
            }
            atualizaBind();
        }
    }

    /**
     * A new delivery never asks for vendor-change authorization; a saved one passes the company
     * preference to the selection dialog.
     */
    public void abrirSelecaoVendedor() {
        Funcionario vendedor = DialogHelper.openSelectionTrocaVendedor(this.viewModelDelivery.getDelivery().getId() == null ? false :
                PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
        if(vendedor != null) {
            atualizarFuncionario(vendedor);
        }
        atualizaBind();
    }

    /**
     * Attaches a client, or clears one for null, and fills the address, phone, name and CPF. It
     * then updates the fee, the history and possibly the price table. With several addresses a
     * chooser opens; dismissing it keeps the address already on the delivery. With `setarTelefone`
     * the phone is overwritten; otherwise it is filled only when blank, preferring `telefone` over
     * `celular`.
     */
    protected void setClienteEndereco(ClienteFornecedor cliente, boolean setarTelefone) {
        viewModelDelivery.getDelivery().setCliente(cliente);

        if(cliente != null) {
            if(cliente.temVariosEnderecos()) {
                btnBuscarEndereco.setEnabled(true);
                List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(cliente.getAllEnderecos());
                Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
                if(endereco != null) {
                    viewModelDelivery.setEnderecoDelivery(endereco);
                }
            } else {
                btnBuscarEndereco.setEnabled(false);
                viewModelDelivery.setEnderecoDelivery(cliente.getEnderecoPrincipal());
            }
            if(setarTelefone) {
                viewModelDelivery.getDelivery().setTelefone(cliente.getCelularOrTelefoneOrContatoAdicional());
            } else if(StringUtils.isBlank(viewModelDelivery.getDelivery().getTelefone()))  {
                viewModelDelivery.getDelivery().setTelefone(cliente.getTelefone() != null ?
                        cliente.getTelefone() : cliente.getCelular());
            }

            viewModelDelivery.getDelivery().setNomeCliente(cliente.getNome());
            viewModelDelivery.getDelivery().setCpfCliente(cliente.getCpfCnpj());
            btnEditarCadastro.setEnabled(true);
            this.viewModelDelivery.findTaxaEntrega();

            if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
                removerTabelaPreco();
                atualizarValorTotal();
                txtTabelaPreco.setText("");
                txtTabelaPreco.setEnabled(true);
            }
        } else {
            // A null client clears the address, name and CPF and sets the delivery fee to zero,
            // since there is no address left to charge for.
            viewModelDelivery.limparEndereco();
            viewModelDelivery.getDelivery().setNomeCliente("");
            viewModelDelivery.getDelivery().setCpfCliente("");
            viewModelDelivery.getDelivery().setTaxaEntrega(BigDecimal.ZERO);
            btnBuscarEndereco.setEnabled(false);
            btnEditarCadastro.setEnabled(false);
        }
        // Enabled even without a client; `openObservacaoClienteDialog` returns early in that case.
        btnInfoCliente.setEnabled(true);
        if(!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
            preencherHistoricoDelivery(cliente);
        }

        // A default price table is offered only when a client is set, tables are in use and no
        // payment exists yet. Because the table was cleared a few lines above under the same
        // preference, the first condition holds whenever the client has an active linked table.
        if (cliente!= null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()
                && this.viewModelDelivery.getDelivery().getFormasPagamento().isEmpty())
        {
            TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
            TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(cliente);

            if((!cliente.getCliforTabelasPreco().isEmpty() && cliente.temTabelaPrecoAtiva()
                    && this.viewModelDelivery.getDelivery().getTabelaPreco() == null) ||
                    (!cliente.getCliforTabelasPreco().isEmpty() && cliente.temTabelaPrecoAtiva()
                    && !this.viewModelDelivery.getDelivery().getTabelaPreco().equals(tabelaPrecoPadrao) &&
                    MessageHelper.openConfirm("A tabela de preço do cliente " + cliente.getRazaoSocial() +
                                    " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")))
            {

                // When the service finds no default table, the operator picks one from the tables
                // available to this client.
                if(tabelaPrecoPadrao == null) {
                    tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
                            serviceTabelaPreco.findAllSemUsuario(cliente), false);
                }

                if(tabelaPrecoPadrao != null) {
                    // Applying the table may still be refused at its confirmation or password
                    // prompt. In that case the delivery's table is cleared.
                    if(selecionarTabelaPreco(tabelaPrecoPadrao)) {
                        atualizarPrecoProdutosTabelaPreco(tabelaPrecoPadrao);
                        txtTabelaPreco.setEnabled(false);
                        txtTabelaPreco.setText(tabelaPrecoPadrao.getNome());
                    } else {
                        this.viewModelDelivery.getDelivery().setTabelaPreco(null);
                    }
                }
            }
        }
        atualizarValorTotal();
        atualizaBind();
    }

    /**
     * Reprices every item from the given table and sets total = unit × quantity. For example, a
     * table price of 10.00 on a quantity of 3 gives 30.00. Discounts and add-ons are not reapplied
     * here.
     */
    private void atualizarPrecoProdutosTabelaPreco(TabelaPreco tabelaPrecoPadrao) {
        for(ItemDelivery item : this.viewModelDelivery.getDelivery().getProdutos()) {
            item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
            item.setValorTotal(item.getValorItem().multiply(item.getQuantidade()));
        }
    }

    /**
     * Clears the table and returns each item to the product's commercial unit price, recomputing
     * the total as unit × quantity.
     */
    private void removerTabelaPreco() {
        this.viewModelDelivery.getDelivery().setTabelaPreco(null);
        for(ItemDelivery item : this.viewModelDelivery.getDelivery().getProdutos()) {
            item.setValorItem(item.getProduto().getValorUnitarioComercial());
            item.setValorTotal(item.getValorItem().multiply(item.getQuantidade()));
        }
    }

	/**
	 * Builds the compact price-table row: a label, a code field, a search button and a clear
	 * button.
	 */
	private void criarSelecaoTabPreco(Composite composite) {
		Composite compositeVendedorTaxaServicoRodape_1 = new Composite(composite, SWT.NONE);
		GridData gd_compositeVendedorTaxaServicoRodape_1 =
				new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_compositeVendedorTaxaServicoRodape_1.widthHint = 326;
		compositeVendedorTaxaServicoRodape_1.setLayoutData(gd_compositeVendedorTaxaServicoRodape_1);
		formToolkit.adapt(compositeVendedorTaxaServicoRodape_1);
		formToolkit.paintBordersFor(compositeVendedorTaxaServicoRodape_1);
		compositeVendedorTaxaServicoRodape_1.setLayout(new GridLayout(4, false));

		Label lblTabelaDePreo = new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
		lblTabelaDePreo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTabelaDePreo.setText("TAB PREÇO");
		lblTabelaDePreo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblTabelaDePreo, true, true);

		txtTabelaPreco = new Text(compositeVendedorTaxaServicoRodape_1, SWT.BORDER);
		txtTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtTabelaPreco.setMessage("Digite o código e pressione enter");
		formToolkit.adapt(txtTabelaPreco, true, true);

		txtTabelaPreco.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Enter or Tab with text looks the table up by code. With a client, a table
				// already linked to that client is applied at once. An unlinked table can be
				// linked on confirmation, which saves the client with the new link, and is then
				// applied. Without a client the table is applied directly.
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					if (txtTabelaPreco.getText() != null
							&& !txtTabelaPreco.getText().isEmpty()) {

						TabelaPreco tabela = serviceTabelaPreco
								.findByCodigo(txtTabelaPreco.getText());
						ClienteFornecedor cliente = viewModelDelivery.getDelivery().getCliente();

						if (tabela != null) {
							if (cliente != null) {
								// the table may only be used if it is linked to the selected client
								for (ClienteFornecedorTabelaPreco tab : cliente
										.getCliforTabelasPreco()) {
									if (tab.getTabelaPreco().equals(tabela)) {
										selecionarTabelaPreco(tabela);
										txtTabelaPreco.selectAll();
										return;
									}
								}

								if (MessageHelper.openConfirm(
										"A tabela " + tabela.getNome() + " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {
									ClienteFornecedorTabelaPreco tab =
											new ClienteFornecedorTabelaPreco(cliente, tabela);
									cliente.getCliforTabelasPreco().add(tab);
									new ClienteFornecedorService().salvar(cliente);

									selecionarTabelaPreco(tabela);
									txtTabelaPreco.selectAll();
								}
								return;
							}

							selecionarTabelaPreco(tabela);
							txtTabelaPreco.selectAll();
							return;
						} else {
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						}
					}
				}
			}
		});

		btnSelecionarTabelaPreco = new Button(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
		btnSelecionarTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		btnSelecionarTabelaPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarTabelaPreco, true, true);

		btnSelecionarTabelaPreco.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// When the dialog leaves a table on the delivery, its name is shown and the code
				// field is locked until the table is cleared.
				selecionarTabelaPreco();

				if (viewModelDelivery.getDelivery().getTabelaPreco() != null) {
					txtTabelaPreco.setText(
							viewModelDelivery.getDelivery().getTabelaPreco().getNome());
					txtTabelaPreco.setEnabled(false);
				}
			}
		});

		btnLimparTabelaPreco = new Button(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
		btnLimparTabelaPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(btnLimparTabelaPreco, true, true);

		btnLimparTabelaPreco.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the table and restores product prices before recomputing, then unlocks
				// the field for a new code.
				viewModelDelivery.getDelivery().setTabelaPreco(null);
				removerTabelaPreco();
				atualizarValorTotal();
				atualizaBind();

				txtTabelaPreco.setText("");
				txtTabelaPreco.setEnabled(true);
			}
		});
	}

	/**
	 * Lists the client's linked tables when the client has any; otherwise the company's tables.
	 * Only a table that passes the confirmation and password steps is applied.
	 */
	public void selecionarTabelaPreco() {

		TabelaPreco selecionado;

		if (viewModelDelivery.getDelivery().getCliente() != null
				&& !viewModelDelivery.getDelivery().getCliente().getCliforTabelasPreco().isEmpty())
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco
					.findAll(viewModelDelivery.getDelivery().getCliente()), false);
		else
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
					serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);

		if (selecionado != null) {
			if (selecionarTabelaPreco(selecionado)) {
				atualizarPrecoProdutosTabelaPreco(selecionado);
				atualizarValorTotal();
				atualizaBind();
			}
		}
	}

	private boolean selecionarTabelaPreco(TabelaPreco tabela) {
		// With items already entered, the operator must confirm the price change first. Then the
		// password dialog runs only when the company preference demands it. A cancelled dialog
		// recomputes totals and returns false without changing anything.
		if (!viewModelDelivery.getDelivery().getProdutos().isEmpty())
			if (!MessageHelper
					.openConfirm(
							"Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?"))
				return false;

		SolicitacaoSenhaDialog cid =
				new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);

		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()
				|| cid.open() == Window.OK) {

			if (tabela != null) {
				// Applying the table stores it, shows and locks its name and reprices every item.
				// The bindings are then rebuilt so labels show the new values.
				viewModelDelivery.getDelivery().setTabelaPreco(tabela);
				txtTabelaPreco.setText(tabela.getNome());
				txtTabelaPreco.setEnabled(false);

				atualizarPrecoProdutosTabelaPreco(tabela);
				initDataBinding();
			}

			atualizarValorTotal();
			atualizarPrecoProdutosTabelaPreco(tabela);
			return true;
		}

		atualizarValorTotal();
		return false;
	}

	/**
	 * Loads up to 10 past deliveries for the client plus a pair whose right side is the order
	 * count and left side the total value. A null client empties the tree and resets both labels.
	 */
	private void preencherHistoricoDelivery(ClienteFornecedor cliente) {

		treeViewHistorico.getTree().removeAll();
		treeViewHistorico.setContentProvider(new DeliveryTreeContentProvider());
		List<Delivery> list = Lists.newArrayList();

		if (cliente != null) {

			list = viewModelDelivery.findHistoricoDeliveryCliente(cliente, 10);
			Pair<BigDecimal, Long> valores =
					viewModelDelivery.getQuantidadeValorPedidosCliente(cliente);

			lblTotalPedidosCliente.setText("Total de pedidos: ".concat(valores.getRight().toString()));
			lblValorTotalPedidosCliente.setText("Valor total de pedidos: ".concat(NumberFormat
					.getCurrencyInstance().format(valores.getLeft())));

		} else {
			lblTotalPedidosCliente.setText("Total de pedidos: R$ 0,00");
			lblValorTotalPedidosCliente.setText("Valor total de pedidos: R$ 0,00");
		}

		treeViewHistorico.setInput(list);
		treeViewHistorico.refresh();
	}

	/**
	 * Builds the products tab: an editable tree of items with their add-ons as children, and a
	 * context menu for cancelling, adding add-ons or optionals, editing pizzas and writing
	 * observations.
	 */
	private void createTabItemProdutos() {
		TabItem tbiProdutos = new TabItem(tabFolderProdutos, SWT.NONE);
		tbiProdutos.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		tbiProdutos.setText("Produtos");

		Composite compositeProdutos = new Composite(tabFolderProdutos, SWT.NONE);
		tbiProdutos.setControl(compositeProdutos);
		formToolkit.paintBordersFor(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(1, false));

		treeViewerItens = new TreeViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		Tree treeItens = treeViewerItens.getTree();
		treeItens.setLinesVisible(true);
		treeItens.setHeaderVisible(true);
		GridData gdTreeItens = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		gdTreeItens.heightHint = 279;
		treeItens.setLayoutData(gdTreeItens);
		// Adjusts the context menu to the row type. For an item it enables add-ons or optionals
		// per product permission and shows the description in upper case. For an add-on it
		// disables everything except removal.
		treeViewerItens.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object selection = SelectionHelper.getObject(treeViewerItens.getSelection());
				if (selection == null)
					return;

				if (selection instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) selection;

					mntmCancelar.setText("Cancelar");

					mntmInserirAdicional.setEnabled(ProdutoHelper.isPermiteAdicional(item.getProduto()));
					mntmInserirOpcional.setEnabled(ProdutoHelper.isPermiteOpcional(item.getProduto()));
					txtDescricaoProduto.setText(item.getDescricaoComAdicionais().toUpperCase());
					mntmInserirObservacoes.setEnabled(true);
				}
				if (selection instanceof AdicionalItemDelivery) {

					mntmCancelar.setText("Remover adicional");

					mntmInserirAdicional.setEnabled(false);
					mntmInserirOpcional.setEnabled(false);
					mntmInserirObservacoes.setEnabled(false);
					mntmEditarPizza.setEnabled(false);

				}
			}
		});
		treeViewerItens.setContentProvider(new ItemDeliveryTreeContentProvider());

		formToolkit.paintBordersFor(treeItens);

		// Checked
		TreeViewerColumn trvcChecked = new TreeViewerColumn(treeViewerItens, SWT.CHECK);
		// `EditarCheckedItemDelivery` toggles each item's checked flag. Checked items take
		// priority over the highlighted rows when items are cancelled.
		trvcChecked.setEditingSupport(new EditarCheckedItemDelivery(treeViewerItens, this));
		trvcChecked.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				// The check state is drawn with images rather than native check boxes, and only
				// item rows show one.
				if (element instanceof ItemDelivery) {
					if (((ItemDelivery) element).isChecked())
						return ResourceManager.getPluginImage("funcoes/checkBoxTrue16.png");
					return ResourceManager.getPluginImage("funcoes/checkBoxFalse16.png");
				}
				return null;
			}

		});

		TreeColumn trclmnChecked = trvcChecked.getColumn();
		trclmnChecked.setWidth(50);
		trclmnChecked.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));

		// Código
		TreeViewerColumn trvcCodigo = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcCodigo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getProduto().getEanOrCodigoInterno();
				if (element instanceof AdicionalItemDelivery)
					return ((AdicionalItemDelivery) element).getAdicional().getCodigo().toString();
				return "";
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ItemDelivery)
					return null;
				if (element instanceof AdicionalItemDelivery) {
					AdicionalItemDelivery adic = (AdicionalItemDelivery) element;
					// Add-ons that add an ingredient and ones that remove it get different icons.
					if (adic.isAdicionando()) {
						return ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png");
					}
					return ResourceManager.getPluginImage("adicionalProduto/adicionalSem16.png");
				}
				return null;
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}
		});

		TreeColumn trclmnCodigo = trvcCodigo.getColumn();
		trclmnCodigo.setWidth(130);
		trclmnCodigo.setText("Código");

		// Descrição
		TreeViewerColumn trvcDescricao = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getDescricaoProduto();
				if (element instanceof AdicionalItemDelivery)
					return ((AdicionalItemDelivery) element).getAdicional().getDescricao();
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});
		trvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<Object>(treeViewerItens) {

			@Override
			protected void doSetValue(Object element, Object value) {
				if (element instanceof ItemDelivery) {
					if (value != null) {
						if (!doGetValue(element).equals(value)) {
							if (value.toString().isEmpty()) {
								NotifierHelper.notifyErro("Ocorreu um erro",
										"A descrição do produto não pode ser vazia.");
								return;
							}
							if (value.toString().length() > 255) {
								NotifierHelper.notifyErro("Ocorreu um erro",
										"A descrição do produto não pode ser maior que 255 caracteres.");
								return;
							}
							((ItemDelivery) element).setDescricaoProduto((String) value);
						}
					}
				}
			}

			@Override
			protected Object doGetValue(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getDescricaoProduto();
				return ((AdicionalItemDelivery) element).getAdicional().getDescricao();
			}

			@Override
			protected boolean canEdit(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					if (!item.isPizza() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda()) {
						return true;
					}
					return false;
				}
				return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda();
			}

		});

		TreeColumn trclDescricao = trvcDescricao.getColumn();
		trclDescricao.setWidth(260);
		trclDescricao.setText("Descrição");
		trclDescricao.setToolTipText("Descrição do produto");

		// Quantidade
		TreeViewerColumn trvcQuantidade = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcQuantidade.setEditingSupport(new EditarQuantidadeItemDelivery(treeViewerItens, this, viewModelDelivery));
		trvcQuantidade.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				// The number of decimal places comes from the company preference and is read each
				// time a cell is rendered, so a change takes effect on the next refresh.
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaQuantidade());
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					if (item.getQuantidade() != null)
						return formatter.format(item.getQuantidade());
					return "";
				}
				if (element instanceof AdicionalItemDelivery) {
					AdicionalItemDelivery adicional = (AdicionalItemDelivery) element;
					if (adicional.getQuantidade() != null)
						return formatter.format(adicional.getQuantidade());
					return "";
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnQuantidade = trvcQuantidade.getColumn();
		trclmnQuantidade.setWidth(100);
		trclmnQuantidade.setText("Quantidade");

		// Valor unitário do produto
		TreeViewerColumn trvcValorUnitario = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcValorUnitario
				.setEditingSupport(new EditarValorUnitItemDelivery(treeViewerItens, this, viewModelDelivery));
		trvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				DecimalFormat formatter = FormatterHelper
						.getDecimalFormat((Integer) PreferenciaHelper.getPreferenciaEmpresaLogada()
								.getNumeroCasasAposVirgulaValorUnitario());
				if (element instanceof ItemDelivery) {
					return formatter.format(((ItemDelivery) element).getValorItem());
				}
				// An added add-on shows its own price, while an optional or a removal shows zero
				// because it does not change the item's price.
				if (element instanceof AdicionalItemDelivery) {
					AdicionalItemDelivery item = (AdicionalItemDelivery) element;
					if (item.isAdicionando()) {
						if (item.isOpcional()) {
							return formatter.format(BigDecimal.ZERO);
						} else
							return formatter.format(((AdicionalItemDelivery) element).getValor());
					}
					// Remover adicional
					return formatter.format(BigDecimal.ZERO);
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}
		});

		TreeColumn trclmnValorUnitrio = trvcValorUnitario.getColumn();
		trclmnValorUnitrio.setWidth(122);
		trclmnValorUnitrio.setText("Valor unitário");

		// Desconto
		TreeViewerColumn trvcDesconto = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcDesconto.setEditingSupport(new EditarDescontoItemDelivery(treeViewerItens, this, viewModelDelivery));
		trvcDesconto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// For a credit sale the column shows the credit discount, with null shown as zero;
				// otherwise it shows the cash discount.
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					return NumberFormat.getCurrencyInstance()
							.format(item.getDelivery().isVendaAPrazo()
									? (item.getValorDescontoPrazo() != null ? item.getValorDescontoPrazo()
											: BigDecimal.ZERO)
									: item.getDesconto());
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnDesconto = trvcDesconto.getColumn();
		trclmnDesconto.setWidth(70);
		trclmnDesconto.setText("Desconto");

		// adicionais
		TreeViewerColumn trvcAcrescimo = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcAcrescimo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					return NumberFormat.getCurrencyInstance().format(item.getAcrescimo());
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}
		});

		TreeColumn trclmnAdicionais = trvcAcrescimo.getColumn();
		trclmnAdicionais.setWidth(70);
		trclmnAdicionais.setText("Adicionais");

		// ValorTotal
		TreeViewerColumn trvcValorTotal = new TreeViewerColumn(treeViewerItens, SWT.NONE);

		trvcValorTotal.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Renders the item's cash total whether or not it carries a service fee; a null
				// total shows as an empty cell.
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;

					if (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
						return item.getValorTotalAVista() != null ? NumberFormat.getCurrencyInstance().format(item.getValorTotalAVista())
								: "";
					}
					return item.getValorTotalAVista() != null ? NumberFormat.getCurrencyInstance().format(item.getValorTotalAVista())
							: "";

				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnValorTotal = trvcValorTotal.getColumn();
		trclmnValorTotal.setWidth(110);
		trclmnValorTotal.setText("Valor total");

		// Status do Item
		TreeViewerColumn trvcStatusItem = new TreeViewerColumn(treeViewerItens, SWT.NONE);

		trvcStatusItem.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					return item.getStatus().getDescricao() != null ? item.getStatus().getDescricao() : "";
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnStatusitem = trvcStatusItem.getColumn();
		trclmnStatusitem.setWidth(110);
		trclmnStatusitem.setText("Status");

		// Menu contexto
		Menu menuItens = new Menu(treeItens);
		treeItens.setMenu(menuItens);

		mntmCancelar = new MenuItem(menuItens, SWT.NONE);
		mntmCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Allowed only while open and when the order is grouped or not fully paid. For
				// items it cancels the checked or selected ones and redistributes discounts over
				// the remaining products. For an add-on it removes just that add-on. It then
				// refreshes the tables, totals, tree and bindings.
				if (DeliveryEditor.this.isAberta() && (DeliveryEditor.this.agrupado || !viewModelDelivery.isPagoTotal())) {
					IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
					Object select = selection.getFirstElement();
					if (select instanceof ItemDelivery) {
						cancelarItensSelecionados();
						ProdutoHelper.atualizarDescontos((ItemDelivery) select,
								viewModelDelivery.getDelivery().getProdutos());
					}

					if (select instanceof AdicionalItemDelivery)
						removerAdicionalProduto();

					refreshTableViewers();
					atualizarValorTotal();
					bindingTreeViewer();
					initDataBinding();
					verificarBotoesTipoDelivery();
				}

			}
		});
		mntmCancelar.setText("Cancelar");
		mntmCancelar.setImage(ImageEnum.ICONE_REMOVER.getImage());

		mntmInserirAdicional = new MenuItem(menuItens, SWT.NONE);
		mntmInserirAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					inserirAdicionalNoItemSelecionado((ItemDelivery) select, false);
				}
			}
		});
		mntmInserirAdicional.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
		mntmInserirAdicional.setText("Adicional");

		mntmInserirOpcional = new MenuItem(menuItens, SWT.NONE);
		mntmInserirOpcional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					inserirAdicionalNoItemSelecionado((ItemDelivery) select, true);
				}
			}
		});
		mntmInserirOpcional.setImage(ResourceManager.getPluginImage("adicionalProduto/opcionais16.png"));
		mntmInserirOpcional.setText("Opcional");

		mntmEditarPizza = new MenuItem(menuItens, SWT.NONE);
		mntmEditarPizza.addSelectionListener(new SelectionAdapter() {
			// After the pizza assembly dialog closes with OK, the description and unit value are
			// taken from the new components. The item is recalculated with the delivery's
			// credit-sale flag before totals are refreshed.
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) select;
					MontagemPizzaDialog dialogMontagem = new MontagemPizzaDialog(item);
					if (dialogMontagem.open() == Window.OK) {
						item.setDescricaoProduto(item.getDescricaoComponentesPizza());
						item.setValorItem(item.getValorTotalPizza());
						boolean isVendaPrazo = viewModelDelivery.getDelivery().isVendaAPrazo();
						item.calcularTotalItem(isVendaPrazo);
						atualizarValorTotal();
						atualizaBind();
						refreshTableViewers();
					}

				}

			}
		});
		mntmEditarPizza.setImage(ResourceManager.getPluginImage("pizza/pizza16.png"));
		mntmEditarPizza.setText("Editar pizza");

		mntmInserirObservacoes = new MenuItem(menuItens, SWT.NONE);
		mntmInserirObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					abrirDialogObservacoesItem((ItemDelivery) select);

				}
			}
		});
		mntmInserirObservacoes.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmInserirObservacoes.setText("Observações");
	}

	/**
	 * Builds the grouped tab: one row per product with summed quantity. Code, description,
	 * quantity and unit price can be sorted by clicking the header. Its input comes from the view
	 * model in `initDataBinding`.
	 */
	private void createTabItemAgrupados() {
		TabItem tbiAgrupados = new TabItem(tabFolderProdutos, SWT.NONE);
		tbiAgrupados.setToolTipText("Lista de todos os produtos agrupados (mostra o produto e quantidade total)");
		tbiAgrupados.setImage(ResourceManager.getPluginImage("parametroProduto/param16.png"));
		tbiAgrupados.setText("Agrupados");

		Composite compositeAgrupados = new Composite(tabFolderProdutos, SWT.NONE);
		tbiAgrupados.setControl(compositeAgrupados);
		compositeAgrupados.setLayout(new GridLayout(1, false));
		formToolkit.paintBordersFor(compositeAgrupados);

		tvAgrupados = new TableViewer(compositeAgrupados, SWT.BORDER | SWT.FULL_SELECTION);
		tvAgrupados.setContentProvider(ArrayContentProvider.getInstance());
		Table tableAgrupados = tvAgrupados.getTable();
		
		// Refreshing on focus picks up item changes made while this table was hidden.
		tableAgrupados.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				tvAgrupados.refresh();
			}
		});
		
		tableAgrupados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableAgrupados.setLinesVisible(true);
		tableAgrupados.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAgrupados);

		// Coluna 1 - código
		TableViewerColumn tvcCodigoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getProduto().getEanOrCodigoInterno();
			}
		};
		tvcCodigoAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemAgrupadoDelivery) element).getProduto().getEanOrCodigoInterno();
			}
		});
		TableColumn tblclmnCodigoAgrup = tvcCodigoAgrup.getColumn();
		tblclmnCodigoAgrup.setWidth(100);
		tblclmnCodigoAgrup.setText("Código");

		// Coluna 2 - nome do produto
		TableViewerColumn tvcDescricaoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getProduto().getDescricao();
			}
		};
		tvcDescricaoAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemAgrupadoDelivery) element).getProduto().getDescricao();
			}

		});
		TableColumn tableColumnDescricaoAgrup = tvcDescricaoAgrup.getColumn();
		tableColumnDescricaoAgrup.setWidth(260);
		tableColumnDescricaoAgrup.setText("Descrição");

		// Coluna 3 - quantidade
		TableViewerColumn tvcQuantidadeAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidadeAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getQuantidade();
			}
		};
		tvcQuantidadeAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemAgrupadoDelivery) element).getQuantidade() != null ? ((ItemAgrupadoDelivery) element).getQuantidade().toString() : "";
			}
		});
		TableColumn tableColumnQuantidadeAgrup = tvcQuantidadeAgrup.getColumn();
		tableColumnQuantidadeAgrup.setWidth(100);
		tableColumnQuantidadeAgrup.setText("Quantidade");

		// coluna 4 - valor unitario
		TableViewerColumn tvcVlrUnitarioAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitarioAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getValorItem();
			}
		};
		tvcVlrUnitarioAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((ItemAgrupadoDelivery) element).getValorItem());
			}
		});
		TableColumn tableColumnVlrUnitarioAgrup = tvcVlrUnitarioAgrup.getColumn();
		tableColumnVlrUnitarioAgrup.setWidth(122);
		tableColumnVlrUnitarioAgrup.setText("Valor unitário");

		// Coluna 5 - desconto
		TableViewerColumn tvcDescontoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		tvcDescontoAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemAgrupadoDelivery item = (ItemAgrupadoDelivery) element;
				return NumberFormat.getCurrencyInstance().format(item.getDesconto());
			}
		});
		TableColumn tableColumnDescontoAgrup = tvcDescontoAgrup.getColumn();
		tableColumnDescontoAgrup.setWidth(70);
		tableColumnDescontoAgrup.setText("Desconto");

		// Coluna 6 - valor total
		TableViewerColumn tvcVlrTotalAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		tvcVlrTotalAgrup.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				ItemAgrupadoDelivery item = (ItemAgrupadoDelivery) element;
				return item.getValorTotal() != null ? NumberFormat.getCurrencyInstance().format(item.getValorTotal()) : "";
			}
		});
		TableColumn tableColumnVlrTotalAgrup = tvcVlrTotalAgrup.getColumn();
		tableColumnVlrTotalAgrup.setWidth(110);
		tableColumnVlrTotalAgrup.setText("Valor total");
	}

	/**
	 * Atualiza o treeViewer de produtos e a tabela de agrupados conforme a aba selecionada
	 */
	public void refreshTableViewers() {
		// verifica se não foi destruido o objeto e da erro de objetcto destruido
		if (treeViewerItens.getTree().isDisposed() || tvAgrupados.getTable().isDisposed()) {
			return;
		}

		
		// On the items tab, an expandable selected row is expanded; otherwise the whole tree is
		// collapsed and re-expanded so new children show. The grouped table is refreshed only
		// while its tab is selected. The item tree is refreshed once more at the end in every
		// case, and nothing runs once either widget is disposed.
		if (tabFolderProdutos.getSelectionIndex() == 0) {
			if (treeViewerItens.isExpandable(SelectionHelper.getObject(treeViewerItens.getSelection()))) {
				treeViewerItens.setExpandedState(SelectionHelper.getObject(treeViewerItens.getSelection()), true);
				treeViewerItens.refresh();
			} else {
				treeViewerItens.collapseAll();
				treeViewerItens.expandAll();
			}
			
			treeViewerItens.refresh();
		}

		if (tabFolderProdutos.getSelectionIndex() == 1) {
			tvAgrupados.refresh();
		}

		treeViewerItens.refresh();
	}

	/**
	 * expand na arvore de produto
	 */
	private void expandTreeViewer() {
		// Skipped once the tree has been disposed, because expanding a disposed tree would fail.
		if (treeViewerItens.getTree().isDisposed()) {
			return;
		}

		treeViewerItens.expandAll();
	}

	/**
	 * Returns the rows highlighted in the item tree.
	 */
	private List<ItemDelivery> itensSelecionadosTvProdutos() {
		return SelectionHelper.getObjects(treeViewerItens.getSelection());
	}

	/**
	 * Busca a lista de produtos checked na treeViewer.
	 */
	private List<ItemDelivery> getItensSelecionadosTreeView() {
		// Checked items win over highlighted ones. With two items checked and a third highlighted,
		// only the two checked are returned. With none checked, the highlighted rows are returned.
		List<ItemDelivery> itensSelecionados = Lists.newArrayList();
		for (ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
			if (item.isChecked()) {
				itensSelecionados.add(item);
			}
		}

		// Retorna os itens selecionados que estão checked
		if (!itensSelecionados.isEmpty()) {
			return itensSelecionados;
		}

		// Retorna os itens selecionados
		return itensSelecionadosTvProdutos();
	}

	/**
	 * Builds the list to cancel and widens it to whole kits. If one selected item came from kit K,
	 * every other item of K is added once. The view model then cancels them, and the tree, totals
	 * and buttons are refreshed. The open check comes after the list is built, but nothing has
	 * changed by that point.
	 */
	private void cancelarItensSelecionados() {
		final List<ItemDelivery> itensSelecionadosTvProdutos = Lists.newArrayList(getItensSelecionadosTreeView());

		List<Produto> kitsSelecionado = Lists.newArrayList();
		for (final ItemDelivery itemDelivery : itensSelecionadosTvProdutos) {
			if (itemDelivery.getKitProduto() != null) {
				kitsSelecionado.add(itemDelivery.getKitProduto());
			}
		}

		// Caso algum item selecionado seja adicionado por kit, todos
		// itens adicionados por esse kit, devem ser cancelados
		for (final Produto kitProduto : kitsSelecionado) {
			// `contains` keeps an item that is both selected and part of a kit from being listed
			// twice.
			for (final ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
				if (kitProduto.equals(item.getKitProduto())) {
					if(!itensSelecionadosTvProdutos.contains(item))
						itensSelecionadosTvProdutos.add(item);
				}
			}
		}
	
		if (!isAberta()) {
			return;
		}
		if (viewModelDelivery.cancelarItensSelecionados(itensSelecionadosTvProdutos).isOK()) {
			bindingTreeViewer();
			atualizarValorTotal();
			verificarBotoes();
			verificarBotoesTipoDelivery();
			if (!txtDescricaoProduto.isDisposed()) {
				txtDescricaoProduto.setText("");
			}
		}
	}

	/**
	 * Remove o adicional selecionado na treeViewer.
	 */
	private void removerAdicionalProduto() {
		// Callers check that the selected row is an add-on before calling this; with no selection
		// it returns without changes.
		AdicionalItemDelivery adicional = (AdicionalItemDelivery) SelectionHelper.getObject(treeViewerItens.getSelection());
		if (adicional == null) {
			return;
		}
		viewModelDelivery.removerAdicionalItem(adicional);

		atualizaBind();

		refreshTableViewers();
	}

	/**
	 * Faz uma busca dos adicionais do produto do item e atualiza a tela.
	 */
	private void inserirAdicionalNoItemSelecionado(final ItemDelivery item, boolean focusOpcional) {
		// The flag is true from the "Opcional" menu and false from the "Adicional" menu and the F3
		// button, and is passed straight to the view model's add-on search.
		if (viewModelDelivery.getDelivery().getProdutos().isEmpty()) {
			return;
		}

		if (!isAberta()) {
			return;
		}

		viewModelDelivery.buscarAdicionaisProdutos(item, true, focusOpcional);

		atualizarValorTotal();

		atualizaBind();

		refreshTableViewers();
	}

	/**
	 * Verifica se a venda ainda está aberta.
	 */
	public boolean isAberta() {
		// A missing delivery counts as closed, which blocks every editing action guarded by this
		// check.
		if (viewModelDelivery.getDelivery() != null) {
			return viewModelDelivery.isAberta(viewModelDelivery.getDelivery());
		}

		return false;
	}

	/**
	 * Refuses to add items to a closed delivery or one that already has a payment. Parsing and
	 * adding are left to `ProdutoHelper`, and exceptions propagate to the callers, which report
	 * them. When a price table is active its name is shown and locked. The entry field is cleared
	 * and the first added product's description is displayed.
	 */
	protected void buscarAdicionarProduto() throws Exception {

		// verifico se a venda não está fechada, se estiver não deixo editar.
		if (!isAberta()) {
			return;
		}

		if (viewModelDelivery.temPagamentoInformado()) {
			return;
		}

		// Adiciona Item
		List<ItemDelivery> list = new ProdutoHelper().adicionarItemDelivery(txtProdutoEan.getText(), viewModelDelivery);
		if (viewModelDelivery.getDelivery().getTabelaPreco() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabelaPreco.setText(viewModelDelivery.getDelivery().getTabelaPreco().getNome());
			txtTabelaPreco.setEnabled(false);
		}

		refreshTableViewers();

		atualizarValorTotal();

		atualizaBind();

		verificarBotoes();

		txtProdutoEan.setText("");
		if (list != null && !list.isEmpty()) {
			txtDescricaoProduto.setText(list.get(0).getProduto().getDescricao());
		}
	}

	/**
	 * Abre o dialogo de busca de produtos, adiciona para a lista de itens e atualiza os valores e o bingind do treeviewe.
	 */
	public void abrirSelecaoProduto() {
		// Loops like the department search: each chosen product is appended to the entry field,
		// added, and the dialog reopens. Cancelling or any error ends the loop, and on an error
		// the entry field is cleared.
		if (!isAberta()) {
			return;
		}

		if (viewModelDelivery.temPagamentoInformado()) {
			return;
		}
		// Recebe produto selecionado e formata para adicionar a lista de produto
		Produto p = DialogHelper.openProdutoSelectionDialog(true);
		if (p != null) {
			final String newText = p.getEanComercial() != null && !p.getEanComercial().isEmpty() ? txtProdutoEan.getText() + p.getEanComercial() : txtProdutoEan.getText() + p.getCodigoInterno();

			txtProdutoEan.setText(newText);

			try {

				// processa produto atual
				buscarAdicionarProduto();

				// Reabre a selecao para o proximo produto
				abrirSelecaoProduto();

			} catch (NullComponentesPizzaException ex) {
				log.warn("Produto não foi adicionado: " + ex.getMessage());

				txtProdutoEan.setText("");
			} catch (Exception e2) {
				ProdutoHelper.beepMensagem();
				log.error("Ocorreu um erro ao adicionar o produto", e2);											
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
				txtProdutoEan.setText("");
			}
		}
	}

	public void abrirSelecaoClientesFornecedores() {
		if (!isAberta()) {
			return;
		}

		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (clifor == null) {
			return;
		}

 		// `controleEntrega` runs before the client is attached, so grouping with an open order or
 		// starting afresh happens first. The client is then attached with its phone overwritten.
 		controleEntrega(clifor);
		setClienteEndereco(clifor, true);
		verificarBotoes();
		verificarBotoesTipoDelivery();
	}

	/**
	 * Sets or clears (null) the deliverer and rebinds so the name field follows.
	 */
	public void atualizarEntregador(final Entregador entregador) {
		this.viewModelDelivery.getDelivery().setEntregador(entregador);
		atualizaBind();
	}

	/**
	 * Sets or clears (null) the vendor and rebinds so the name field follows.
	 */
	public void atualizarFuncionario(final Funcionario vendedor) {
		this.viewModelDelivery.getDelivery().setVendedor(vendedor);
		atualizaBind();
	}

	/**
	 * Takes the delivery from the `DeliveryEditorInput`, dates it now if undated and empties the
	 * pending add-on list. It also applies the default service fee and default observations. The
	 * cancel button shows only for saved deliveries. `setSite` and `setInput` are required by the
	 * editor contract before the part can be shown.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		final DeliveryEditorInput cmei = (DeliveryEditorInput) input;

		viewModelDelivery.setDelivery(cmei.getDelivery());

		if (viewModelDelivery.getDelivery().getData() == null) {
			viewModelDelivery.getDelivery().setData(new Date());
		}

		// limpa a lista de novos adicionais
		viewModelDelivery.getListaNovosAdicionais().clear();

		setTaxaServico(viewModelDelivery.getDelivery().isBalcao());

		atualizarObservacoes();
		// pinta o botão excluir como cancelar
		setShowExcluir(viewModelDelivery.getDelivery().getId() != null);
		setTextoExcluir("Cancelar | F11");

		setSite(site);
		setInput(input);
	}

	/**
	 * The editor counts as changed as soon as a phone, a deliverer or any item is present, even if
	 * nothing else was typed; otherwise the view model decides.
	 */
	@Override
	public boolean isDirty() {

		if (viewModelDelivery.getDelivery() != null) {
			// Valida se a venda ja iniciou (campos preenchidos)
			if (viewModelDelivery.getDelivery().getTelefone() != null //
					|| viewModelDelivery.getDelivery().getEntregador() != null || !viewModelDelivery.getDelivery().getProdutos().isEmpty()) {
				return true;
			}
		}
		// Valida se o existe algum dado inserido e não salvo
		return viewModelDelivery.isDirty();

	}

	/**
	 * Puts focus on the phone field if it still exists.
	 */
	@Override
	protected void setAsyncFocus() {
		if (txtTelefone != null && !txtTelefone.isDisposed()) {
			txtTelefone.forceFocus();
		}
	}

	/**
	 * Atualiza o binding da tela e a lista de itens
	 */

	private void atualizaBind() {
		// Rebuilds the data binding, reloads the item tree from the current delivery's products
		// and then corrects the mode-dependent enablement.
		updateDataBind();
		bindingTreeViewer();
		
		// Habilita ou desabilita campos conforme o tipo do delivery
		verificarBotoesTipoDelivery();
	}

	/**
	 * Passes the fee-type combo's text to the view model's total calculation, then rebuilds the
	 * bindings so the labels show the new figures and refreshes the tables.
	 */
	public void atualizarValorTotal() {
		// pega a taxa de entrega selecionada
		final String taxaSelecionado = cvTipoTaxa.getCombo().getText();

		viewModelDelivery.atualizarTotais(taxaSelecionado);

		// Atualiza Bindings
		updateDataBind();
		refreshTableViewers();
	}

	/**
	 * Runs the CEP lookup in a background job with the CEP held in `stringCep`. The result writes
	 * the street data straight into the delivery, and failures come back as an error status.
	 */
	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);

					// Get the zip code
					IBuscaCEP buscaCep = CEPWebService.getCep(stringCep);

					// Progress is reported in two steps of 20 and 30 out of a declared 100 before
					// `done`.
					monitor.worked(20);

					buscaCep.setLogradouroDelivery(viewModelDelivery.getDelivery());

					monitor.worked(30);

					monitor.done();

				} catch (Exception e) {
					return MessageHelper.createErrorStatus(e.getMessage());
				}
				return Status.OK_STATUS;
			}
		};
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		// `done` runs however the job ended, so the screen is refreshed even after a failed
		// lookup. The refresh is wrapped in a `UIJob` because the widgets may only be touched on
		// the UI thread. It rebinds, moves focus to the number field, looks the fee up again and
		// recomputes totals and buttons.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							atualizaBind();

							txtNumeroEndereco.forceFocus();

							viewModelDelivery.findTaxaEntrega();
							atualizaBind();

							atualizarValorTotal();

							verificarBotoes();
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							return MessageHelper.createErrorStatus(e.getMessage());
						}

						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		});
	}

	public void abrirDialogDesconto() {
		// Only for an open delivery whose discount is authorized. A positive change amount
		// (`troco`) is handed to the dialog; otherwise zero is.
		if (!isAberta() || !VendasHelper.isDescontoAutorizado(viewModelDelivery.getDelivery())) {
			return;
		}
		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
			viewModelDelivery.getDelivery().getTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModelDelivery.getDelivery().getTroco()
				: BigDecimal.ZERO);
		if (dlg.open() == Window.OK) {
			try {
				// The base passed is the total without delivery fee plus the current discount,
				// which is the value before discount. A total of 90 with a discount of 10 gives a
				// base of 100. If any item would fall below its minimum value, the discount is
				// zeroed. Any exception exits without refreshing the screen.
				VendasHelper.lancarDescontoItemDelivery(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL),
					viewModelDelivery.getDelivery().getValorTotalSemTaxaEntrega().add(viewModelDelivery.getDelivery().getDesconto()),
					viewModelDelivery.getDelivery().getProdutos(), viewModelDelivery.getDelivery().getValorTotalSemTaxaEntrega());

				if (!viewModelDelivery.validarValorAbaixoMinimoItensDelivery()) {
					viewModelDelivery.zerarDesconto();
				}
			} catch (Exception e) {
				return;
			}

			atualizarValorTotal();

			verificarBotoes();

			atualizaBind();
		}
	}

	/**
	 * The item's observations change only when the dialog is confirmed.
	 */
	private void abrirDialogObservacoesItem(ItemDelivery item) {
		ObservacaoDialog dialog = new ObservacaoDialog(item.getObservacoes());

		if (dialog.open() == Window.OK) {
			item.setObservacoes(dialog.getObservacao());
		}
	}

	public void abrirDialogObservacoesDelivery() {
		if (!isAberta()) {
			return;
		}

		// Delivery observations are limited to 255 characters by the dialog, and only an open
		// delivery can change them.
		ObservacaoDialog dialog = new ObservacaoDialog(viewModelDelivery.getDelivery().getObservacoes(), false, 255);

		if (dialog.open() == Window.OK) {
			viewModelDelivery.getDelivery().setObservacoes(dialog.getObservacao());
		}
	}

	public void abrirFormaPagamento() {
		if (!isAberta()) {
			return;
		}

		// With separate cash and credit prices, the operator must choose between them first;
		// cancelling that choice stops before the payment dialog.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			if (!validarVendaAVistaOuAPrazo()) {
				return;
			}
		}

		IStatus retorno = viewModelDelivery.abrirFormaPagamento();

		// Totals, buttons and bindings are refreshed unless the payment dialog was cancelled.
		// Focus then moves to Save in every case.
		if (!retorno.equals(Status.CANCEL_STATUS)) {
			atualizarValorTotal();

			verificarBotoes();

			atualizaBind();
		}

		btnSalvar.forceFocus();
	}

	private boolean validarVendaAVistaOuAPrazo() {
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		// Asks only while no payment exists. The dialog shows both totals from the labels, and the
		// choice sets the credit flag and the discount. If a service fee is set, the item fees are
		// recomputed and then the delivery total with the current fee type.
		if (viewModelDelivery.getDelivery().getFormasPagamento().isEmpty()) {
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog("R$ " + lblTotal.getText(), "R$ " + lblTotalPrazo.getText(),
				false);
			if (dialog.open() == Window.OK) {
				viewModelDelivery.getDelivery().setVendaAPrazo(dialog.isVendaAPrazo());

				if (dialog.isVendaAPrazo()) {
					viewModelDelivery.getDelivery().setDesconto(viewModelDelivery.getDelivery().getDescontoPrazo());
				}
				else {
					viewModelDelivery.getDelivery().setDesconto(viewModelDelivery.getDelivery().getDesconto());
				}

				if (viewModelDelivery.getDelivery().getTaxaServico() != null) {
					atualizarValorItens();
				}

				viewModelDelivery.getDelivery().atualizarValorTotal(tipoTaxaSelecionado);

				refreshTableViewers();

				atualizaBind();
			}
			else {
				return false;
			}
		}
		return true;
	}

	private void atualizarValorItens() {
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		// For a credit sale each item's fee is a percentage of its credit value, whatever the
		// combo shows. For a cash sale, "%" takes a percentage of the unit value and "R$" gives
		// every item the fixed fee amount.
		if (viewModelDelivery.getDelivery().isVendaAPrazo()) {
			for (ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
				item.setValorTaxaServico(
					MoneyHelper.calcularValorPercentual(item.getValorItemPrazo(), viewModelDelivery.getDelivery().getTaxaServico()));
			}
		}
		else {
			for (ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
				if (tipoTaxaSelecionado.equals("%")) {
					item.setValorTaxaServico(
						MoneyHelper.calcularValorPercentual(item.getValorUnitario(), viewModelDelivery.getDelivery().getTaxaServico()));
				}
				else if (tipoTaxaSelecionado.equals("R$")) {
					item.setValorTaxaServico(viewModelDelivery.getDelivery().getTaxaServico());
				}
			}
		}

	}

	private boolean isSmallMonitor() {
		// Both limits must hold: 1366x768 counts as small, 1920x1080 does not, and 1280x1024 does
		// not because its height exceeds 768.
		if (ScreenSizeHelper.getHeightOfScreenSize() <= 768 && ScreenSizeHelper.getWidthOfScreenSize() <= 1366) {
			return true;
		}

		return false;
	}

	/**
	 * Replaces the current binding context with a freshly built one.
	 */
	public void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}

	/**
	 * Only a new delivery is checked for open orders of the same client. Answer 1000 merges into
	 * one of them, answer 1002 starts a fresh delivery, and any other answer leaves the current
	 * order as it is.
	 */
	public void controleEntrega(ClienteFornecedor clifor) {
		if (viewModelDelivery.getDelivery().getId() == null) {
			List<Delivery> listaDeliverysEncontrados = new DeliveryService().findDeliveryByCliFor(clifor, viewModelDelivery.getDelivery());
			if (listaDeliverysEncontrados != null && !listaDeliverysEncontrados.isEmpty()) {
				int resp = MessageHelper.openQuestionCustom(
					"Já existe um delivery não concluído para este cliente, o que deseja fazer ?", " Agrupar Entrega ", "Nova Entrega",
					"Cancelar", false);
				if (resp == 1000) {
					agruparDelivery(listaDeliverysEncontrados);
				}
				else if (resp == 1002) {
					novoDelivery();
				}
			}

			verificarBotoes();
		}
	}

	/**
	 * Shows the client's stored observations; without a client nothing opens.
	 */
	protected void openObservacaoClienteDialog() {
		if (viewModelDelivery.getDelivery().getCliente() == null) {
			return;
		}

		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModelDelivery.getDelivery().getCliente());
		dialog.open();
	}

	/**
	 * With several open orders the operator picks one; with one it is used directly. Each current
	 * item is moved to that order. The observations are joined current-first with a newline, so
	 * "sem cebola" and "portão azul" become "sem cebola\nportão azul". Payments are appended and
	 * the chosen order becomes the current delivery. Dismissing the chooser clears the grouping
	 * flag.
	 */
	public void agruparDelivery(List<Delivery> listaDeliveries) {
		Delivery deliverySelecionado;
		if (listaDeliveries.size() > 1) {
			deliverySelecionado = DialogHelper.openSelecaoDelivery(listaDeliveries);
		}
		else {
			deliverySelecionado = listaDeliveries.get(0);
		}

		if (deliverySelecionado != null) {
			for (ItemDelivery itemDelivery : viewModelDelivery.getDelivery().getProdutos()) {
				try {
					itemDelivery.setDelivery(deliverySelecionado);
					deliverySelecionado.getProdutos().add(itemDelivery);

				} catch (Exception e) {
					log.error(e);
				}
			}
			StringBuilder observacao = new StringBuilder();
			observacao.append(viewModelDelivery.getDelivery().getObservacoes() != null
				? viewModelDelivery.getDelivery().getObservacoes() + "\n" : "");
			observacao.append(deliverySelecionado.getObservacoes() != null ? deliverySelecionado.getObservacoes() : "");
			deliverySelecionado.getFormasPagamento().addAll(viewModelDelivery.getDelivery().getFormasPagamento());
			deliverySelecionado.setObservacoes(observacao.toString());
			viewModelDelivery.setDelivery(deliverySelecionado);
			agrupado = true;
			// initDataBinding disposes the context held in bindingContext and stores the new
			// one itself.
			initDataBinding();
			// Totals are recomputed for the merged order with its own items and payments.
			atualizarValorTotal();
		}
		else {
			agrupado = false;
		}

	}

	/**
	 * Selects by position: index 0 when the preferred type is PERCENTUAL and index 1 otherwise,
	 * matching the order in which the enum values were given to the combo. Without a preference
	 * the combo keeps its current selection.
	 */
	public void verificarTipoTaxaVenda() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao().equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL)) {
				cvTipoTaxa.getCombo().select(0);
			}
			else {
				cvTipoTaxa.getCombo().select(1);
			}
		}

	}

	/**
	 * Relies on this editor's treeViewerItens, so the editor must already have created that tree.
	 */
	public boolean validarQuantidadeEstoque(Delivery delivery) {

		// Only runs when one of the two stock preferences is on. Each item's quantity is compared
		// with the product's `getQuantidadeMinima` value, so a quantity of 5 against 3 fails. The
		// first failure notifies the user, discards all payments, re-enables the tree and returns
		// false.
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = preferencia.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemDelivery item : delivery.getProdutos()) {
				Produto produto = item.getProduto();

				BigDecimal quantidadeVendida = item.getQuantidade();

				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
						"A quantidade do produto " + produto.getDescricao() + " excede o estoque disponível. Estoque atual: "
							+ estoqueDisponivel);
					// The old payment list is emptied and also replaced, so anything still holding
					// the old list sees it empty too.
					delivery.getFormasPagamento().clear();
					delivery.setFormasPagamento(new ArrayList<>());
					treeViewerItens.getTree().setEnabled(true);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Gives the editing-support classes access to the selected fee type.
	 */
	public ComboViewer getCvTipoTaxa() {
		return cvTipoTaxa;
	}

	/**
	 * Name and CPF are enabled according to the delivery's `clienteNaoInformado` property. The
	 * address, deliverer, vendor, fee and mode controls follow the view model's `aberta` property.
	 */
	private void bindingEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> deliveryEdicaoViewModelObserveValue = PojoProperties.value("clienteNaoInformado")
			.observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCliente), deliveryEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCNpj), deliveryEdicaoViewModelObserveValue, null, null);

		IObservableValue<Object> deliveryAbertaViewModelObserveValue = PojoProperties.value("aberta").observe(viewModelDelivery);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTelefone), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCep), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEndereco), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumeroEndereco), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtBairro), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtReferencia), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtComplemento), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCidade), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEntregador), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtVendedor), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorEntrega), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparEntregador), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparTaxaServico), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparCliente), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnDelivery), deliveryAbertaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnBalcao), deliveryAbertaViewModelObserveValue, null, null);
	}

	protected DataBindingContext initDataBinding() {

		// The bindings observe the delivery instance held at this moment. After `setDelivery`
		// replaces it, this must run again or the widgets keep editing the old object. The
		// previous context is disposed here, and the new one is stored in `bindingContext` as well
		// as returned.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> telefoneViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("telefone").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtClienteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtCliente);
		IObservableValue<Object> clientenomeRazaoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("nomeCliente").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, clientenomeRazaoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtCpfCNpjObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtCpfCNpj);
		IObservableValue<Object> clientecnpjViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("cpfCliente").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtCpfCNpjObserveWidget, clientecnpjViewModelDeliverygetDeliveryObserveValue, null, null);
		// CEP and city observe `SWT.None`, unlike most text fields here, which observe
		// `SWT.Modify`.
		IObservableValue<String> observeTextTxtCepObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtCep);
		IObservableValue<Object> cepViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("cep").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, cepViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> enderecoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("endereco").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroEnderecoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify)
				.observe(txtNumeroEndereco);
		IObservableValue<Object> numeroViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("numeroEndereco").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtNumeroEnderecoObserveWidget, numeroViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtBairroObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> bairroViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("bairro").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtComplementoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> complenmentoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("complemento").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget, complenmentoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtCidadeObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtCidade);
		IObservableValue<Object> cidademunicipioSiglaEstadoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("cidade.municipioSiglaEstado")
				.observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, cidademunicipioSiglaEstadoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtReferenciaObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtReferencia);
		IObservableValue<Object> referenciaViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("referencia").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtReferenciaObserveWidget, referenciaViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextLabelTotalObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTotal);
		IObservableValue<Object> valorTotalServicegetDeliveryObserveValue = PojoProperties.value("valorTotalAVista").observe(viewModelDelivery.getDelivery());
		// Total labels use two fraction digits, while the editable fee fields further down allow
		// up to 14.
		bindingContext.bindValue(observeTextLabelTotalObserveWidget, valorTotalServicegetDeliveryObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 2));
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			IObservableValue<String> observeTextLabelTotalPrazoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTotalPrazo);
			IObservableValue<Object> valorTotalPrazoServicegetDeliveryObserveValue = PojoProperties.value("valorTotalPrazo").observe(viewModelDelivery.getDelivery());
			bindingContext.bindValue(observeTextLabelTotalPrazoObserveWidget, valorTotalPrazoServicegetDeliveryObserveValue,
					DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		}
		IObservableValue<String> observeTextLabelTotalDescontoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTotalDescontos);
		IObservableValue<Object> valorDescontoSelecttServicegetDeliveryObserveValue = PojoProperties.value("desconto").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelTotalDescontoObserveWidget, valorDescontoSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextLabelValorAdicionaisSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValorAdicionais);
		IObservableValue<Object> valorAdicionaisSelecttServicegetDeliveryObserveValue = PojoProperties.value("adicionais").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelValorAdicionaisSelecionadoObserveWidget, valorAdicionaisSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextLabelvalorTrocoSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValorTroco);
		IObservableValue<Object> valorTrocoSelecttServicegetDeliveryObserveValue = PojoProperties.value("troco").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelvalorTrocoSelecionadoObserveWidget, valorTrocoSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextLabelvalorTaxaSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValorTaxaEntrega);
		IObservableValue<Object> taxaEntregaSelecttServicegetDeliveryObserveValue = PojoProperties.value("taxaEntrega").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelvalorTaxaSelecionadoObserveWidget, taxaEntregaSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextTxtEntregadorObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtEntregador);
		IObservableValue<Object> entregadorViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("entregador.nome").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtEntregadorObserveWidget, entregadorViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtVendedorObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtVendedor);
		IObservableValue<Object> vendedorViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("vendedor.nome").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorViewModelDeliverygetDeliveryObserveValue, null, null);
		// The delivery fee text field shares the observable of the fee label
		IObservableValue<String> observeTextTxtTaxaEntregaSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtValorEntrega);
		bindingContext.bindValue(observeTextTxtTaxaEntregaSelecionadoObserveWidget, taxaEntregaSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		// The grouped table and the payments table receive observable lists, the first from the
		// view model's `itensAgrupados` and the second from the delivery's `formasPagamento`.
		IObservableList<Object> selfListProdutosAgrupados = PojoProperties.list("itensAgrupados").observe(viewModelDelivery);
		tvAgrupados.setInput(selfListProdutosAgrupados);
		IObservableList<Object> listFormasPagamento = PojoProperties.list("formasPagamento").observe(viewModelDelivery.getDelivery());
		tvFormasPagamento.setInput(listFormasPagamento);

		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTaxaServico);
		IObservableValue<Object> taxaServicoServicegetAuxiliarVendaObserveValue = PojoProperties.value("taxaServico").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget, taxaServicoServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		bindingEnabled(bindingContext);

		return bindingContext;
	}

	/**
	 * Clears the tree and sets a new content provider and input, so the current expansion state is
	 * lost; `refreshTableViewers` expands it again.
	 */
	private void bindingTreeViewer() {
		treeViewerItens.getTree().removeAll();
		treeViewerItens.setContentProvider(new ItemDeliveryTreeContentProvider());
		treeViewerItens.setInput(viewModelDelivery.getDelivery().getProdutos());
	}

	/**
	 * Exposes the view model to the editing-support classes, which change items through it.
	 */
	public DeliveryViewModel getViewModelDelivery() {
		return viewModelDelivery;
	}

	/**
	 * The print parameter decides between sending the receipt straight to the printer and opening
	 * a preview.
	 */
	public void imprimirComprovanteDelivery() {
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteDelivery()) {
			this.viewModelDelivery.imprimirComprovante(viewModelDelivery.getDelivery());
		} else {
			this.viewModelDelivery.visualizarComprovante(viewModelDelivery.getDelivery());
		}
	}

	/**
	 * Prints the kitchen slip from the snapshot taken before saving, together with the view
	 * model's list of new add-ons.
	 */
	public void imprimirComprovanteCozinha(List<ItemDelivery> produtosAdicionados) {
		GrupoImpressaoViewModel.imprimirComprovanteDelivery(produtosAdicionados, this.viewModelDelivery.getDelivery(), this.viewModelDelivery.getListaNovosAdicionais());
	}

	/**
	 * Default observations from the preference are set only on a delivery that has never been
	 * saved, and only when the text is non-empty.
	 */
	private void atualizarObservacoes() {
		String obs = PreferenciaHelper.getPreferenciaEmpresaLogada().getObservacoesDelivery();
		if (this.viewModelDelivery.getDelivery().getId() == null) {
			if (obs != null && !obs.isEmpty()) {
				this.viewModelDelivery.getDelivery().setObservacoes(obs);
			}
		}

	}

	// Applies the preferred service fee to a new delivery, or clears it when the fee is disabled for the chosen mode
	public void setTaxaServico(boolean isBalcao) {
		// Every branch requires a new delivery and a positive preferred fee. With a preferred fee
		// of 10 and the mode's preference flag on, the delivery gets 10; with that flag off it
		// gets 0. A saved delivery, or a preferred fee that is null or 0, is left unchanged.
		if (isBalcao && this.viewModelDelivery.getDelivery().getId() == null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryBalcao()) {

			this.viewModelDelivery.getDelivery().setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
		}

		if (!isBalcao && this.viewModelDelivery.getDelivery().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryEntrega()) {

			this.viewModelDelivery.getDelivery().setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
		}

		if (isBalcao && this.viewModelDelivery.getDelivery().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& !PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryBalcao()) {
			this.viewModelDelivery.getDelivery().setTaxaServico(BigDecimal.ZERO);
		}

		if (!isBalcao && this.viewModelDelivery.getDelivery().getId() == null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& !PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryEntrega()) {
			this.viewModelDelivery.getDelivery().setTaxaServico(BigDecimal.ZERO);
		}
	}	
}
