/*
 * Lets the user create, edit and cancel a purchase order held in a PedidoCompraViewModel. init
 * attaches the order from the editor input and numbers new orders. addComponents then builds the
 * supplier row, the order-data rows, the product and negotiation tabs and the totals footer,
 * ending with atualizaBind. Changes that plain text binding cannot carry go through atualizaBind:
 * items added, edited or removed, a supplier chosen or cleared, or freight leaving focus.
 * atualizaBind refreshes the item table, recomputes totals into the order and rebuilds the whole
 * DataBindingContext. The view model's habilitadaEdicaoPedido flag blocks saving and cancelling
 * and sets the enabled state of the editing widgets.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoCompraViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.ItemPedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarItemPedidoCompraDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoCompraEditorInput;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Extends VelvonorEditor. It overrides the hooks salvarRegistro, excluirDesativarRegistro and
 * addComponents, and uses btnSalvar, getBotaoExcluir, addBotao, setTitulo and closeThisEditor from
 * the parent.
 */
public class PedidoCompraEditor extends VelvonorEditor {
	/**
	 * Current set of widget-to-order bindings. atualizaBind replaces it as a whole, disposing the
	 * previous context before building a new one, so the same widgets are never bound by two live
	 * contexts.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Holds the order being edited. It is created in the constructor, receives its order in init,
	 * and is read by every handler and binding. Bindings observe whatever
	 * viewModel.getPedidoCompra() returns when they are built.
	 */
	private PedidoCompraViewModel viewModel;

	private static Logger log = Logger.getLogger(PedidoCompraEditor.class);

	/**
	 * Identifier string of this editor, public so that other code can refer to it when opening the
	 * editor.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.pedidoCompraEditor";

	/**
	 * Adapts widgets to the form look and paints their borders; it is built on the default display
	 * when the editor object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtNumPedido;

	private Text txtStatus;

	private DateChooserComboAdapter txtPrazoEntrega;

	private Text txtDescriPrazoEntrega;

	private Text txtVendedor;

	private Text txtDescricaoFormaPagamento;

	private Text txtCodigoProduto;

	private Table tableProdutos;

	private Text txtObservacao;
	private Text txtHistoricoNegociacao;

	private Composite compositeTotais;

	private Label lblTotalizadorFrete;

	private Label labelSpace;

	private Label lblValor;

	private Label lblTotalizadorDesconto;

	private Label lblTotalizadorProdutos;

	private Text txtRazaoSocialFornecedor;
	private Text txtCNPJFornecedor;
	private Text txtTelefoneFornecedor;
	private Text txtContato;
	private Text txtEmail;

	private MoneyTextField txtValorFrete;

	private Button btnFornecedor;
	private Button btnProduto;

	/**
	 * Choices offered by the payment-method combo. The label provider shows 0 as "A vista", 1 as
	 * "A prazo" and any other value as "Outros". The selected Integer is bound to the order's
	 * formaPagamento.
	 */
	private List<Integer> formasPagamento = Arrays.asList(0, 1, 2);
	/**
	 * Choices for the situation combo. addComponents fills this list once from
	 * SituacaoViewModel.findByStatus, using the status the order has at that moment, and
	 * atualizaBind never reloads it.
	 */
	private List<Situacao> situacao = new ArrayList<Situacao>();

	private TableViewer tvProdutos;
	private ComboViewer cvSituacao;
	private ComboViewer cvFormaPagamento;

	/**
	 * Shared formatter used by the quantity, unit value and discount cell editors to turn the
	 * current BigDecimal into the text placed in the editor.
	 */
	private DecimalFormat formatter = FormatterHelper.createFormatter(2);

	private Button btnAdicionarItem;
	private Button btnRemoverFornecedor;

	/**
	 * Only the view model is created here. The order is attached later in init, which the
	 * workbench calls before the part's controls are created.
	 */
	public PedidoCompraEditor() {
		this.viewModel = new PedidoCompraViewModel();
	}

	/**
	 * Saves through the view model and closes the editor on success. When editing is disabled for
	 * this order, it only shows a warning and nothing is saved.
	 */
	@Override
	protected void salvarRegistro() {
		if (!viewModel.getHabilitadaEdicaoPedido()) {
			NotifierHelper.notifyWarn("Atenção!", "Não é possível salvar este pedido de compra");
			return;
		}

		// Taken before saving. The viewing question and the automatic e-mail apply only to orders
		// that had no id when this save started, so re-saving an existing order skips both.
		boolean showQuestion = viewModel.getPedidoCompra().getId() == null;
		if (this.viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Pedido de compra", "Pedido de compra salvo com sucesso");
			if (showQuestion) {
				if (MessageHelper.openQuestionYesNo("Deseja visualizar o pedido de compra?") == IDialogConstants.YES_ID) {
					viewModel.visualizarPedidoCompra(viewModel.getPedidoCompra());
				}
				// The automatic e-mail is sent only when the logged-in company's preference
				// enables it. It goes to the address stored in the order's emailFornecedor, which
				// the supplier selection or the e-mail field set.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isEnviarEmailAutomaticamentePedidoCompra()) {
					viewModel.enviarPedidosPorEmail(Lists.newArrayList(viewModel.getPedidoCompra()), null, null, viewModel.getPedidoCompra().getEmailFornecedor());
				}
			}
			// Reached only when the save status is OK; a non-OK status leaves the editor open with
			// the user's data in place.
			this.closeThisEditor();
		}
	}

	/**
	 * Prompts the the user for confirmation when closing the editor.
	 * <p>
	 * Gives the user a chance to return to the editor and to save any unsaved work.
	 * </p>
	 */
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao =
					"Deseja salvar as alterações não salvas no pedido?";
				// No reverts pending entity changes through EntityManagerHelper and returns NO,
				// letting the close continue without saving. Yes calls salvarRegistro and returns
				// CANCEL, so the workbench's close is stopped and only salvarRegistro's own
				// closeThisEditor closes the editor on a successful save. Cancel also returns
				// CANCEL.
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				if (ret == IDialogConstants.NO_ID) {
					EntityManagerHelper.revertChanges();
					return ISaveablePart2.NO;
				} else if (ret == IDialogConstants.YES_ID) {
					salvarRegistro();
					return ISaveablePart2.CANCEL;
				} else {
					return ISaveablePart2.CANCEL;
				}
			} catch (Exception e) {
				log.error("Erro ao executar o método 'promptToSaveOnClose'" + e);
				return ISaveablePart2.CANCEL;
			}
		} else {
			return ISaveablePart2.CANCEL;
		}
	}

	/**
	 * Cancels the order rather than deleting it: the single order is wrapped in a list for
	 * cancelarPedidos, and the editor closes afterwards. When editing is disabled, only a warning
	 * is shown.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (!viewModel.getHabilitadaEdicaoPedido()) {
			NotifierHelper.notifyWarn("Atenção!", "Não é possível cancelar este pedido de compra");
			return;
		}
		viewModel.cancelarPedidos(Lists.newArrayList(viewModel.getPedidoCompra()));
		this.closeThisEditor();
	}

	/**
	 * Builds the whole form on compositeTop from top to bottom. It depends on init having run,
	 * because the situation list, the date chooser's initial value and the table input are all
	 * read from viewModel.getPedidoCompra().
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		setTitulo("Pedido de compra");
		setImagem(ResourceManager.getPluginImage("pedido/pedido32.png"));

		compositeTop.setLayout(new GridLayout(1, false));

		Section sctnFornecedor = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFornecedor);
		sctnFornecedor.setText("Fornecedor");

		Composite compositeDadosFornecedor = new Composite(sctnFornecedor, SWT.NONE);
		formToolkit.adapt(compositeDadosFornecedor);
		formToolkit.paintBordersFor(compositeDadosFornecedor);
		sctnFornecedor.setClient(compositeDadosFornecedor);
		// Twelve columns keep the supplier data on a single row. The row holds the razão social
		// label and field, the clear and info buttons, then CNPJ, phone, contact and e-mail, each
		// as a label plus a field.
		GridLayout glCompositeDadosFornecedor = new GridLayout(12, false);
		glCompositeDadosFornecedor.marginHeight = 0;
		compositeDadosFornecedor.setLayout(glCompositeDadosFornecedor);

		Label lblRazoSocial = new Label(compositeDadosFornecedor, SWT.NONE);
		lblRazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRazoSocial, true, true);
		lblRazoSocial.setText("Razão social");

		// The supplier name, CNPJ and phone fields are disabled and read-only. They get text only
		// from the fornecedor bindings in initDataBindings, which empties them when the order has
		// no supplier.
		txtRazaoSocialFornecedor = new Text(compositeDadosFornecedor, SWT.BORDER);
		txtRazaoSocialFornecedor.setEnabled(false);
		txtRazaoSocialFornecedor.setEditable(false);
		txtRazaoSocialFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRazaoSocialFornecedor, true, true);

		btnRemoverFornecedor = new Button(compositeDadosFornecedor, SWT.NONE);
		// Clears the supplier and rebuilds the bindings, so the three supplier fields become
		// empty. The order's emailFornecedor is not touched, so the e-mail field keeps its value.
		btnRemoverFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getPedidoCompra().setFornecedor(null);
				atualizaBind();
			}
		});
		btnRemoverFornecedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnRemoverFornecedor, true, true);
		btnRemoverFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnRemoverFornecedor.setToolTipText("Remover fornecedor");

		Button btnInformacoesFornecedor = new Button(compositeDadosFornecedor, SWT.NONE);
		// Opens the observation dialog for the current supplier; it does nothing when no supplier
		// is set.
		btnInformacoesFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModel.getPedidoCompra().getFornecedor() == null) {
					return;
				}
				ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getPedidoCompra().getFornecedor());
				dialog.open();
			}
		});
		btnInformacoesFornecedor.setToolTipText("Informações do fornecedor");
		formToolkit.adapt(btnInformacoesFornecedor, true, true);
		btnInformacoesFornecedor.setImage(ResourceManager.getPluginImage("funcoes/about.png"));

		Label lblCNPJFornecedor = new Label(compositeDadosFornecedor, SWT.NONE);
		lblCNPJFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCNPJFornecedor, true, true);
		lblCNPJFornecedor.setText("CNPJ");

		txtCNPJFornecedor = new Text(compositeDadosFornecedor, SWT.BORDER);
		txtCNPJFornecedor.setEnabled(false);
		txtCNPJFornecedor.setEditable(false);
		txtCNPJFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCNPJFornecedor, true, true);

		Label txtTelefone = new Label(compositeDadosFornecedor, SWT.NONE);
		txtTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTelefone, true, true);
		txtTelefone.setText("Telefone");

		txtTelefoneFornecedor = new Text(compositeDadosFornecedor, SWT.BORDER);
		txtTelefoneFornecedor.setEnabled(false);
		txtTelefoneFornecedor.setEditable(false);
		txtTelefoneFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTelefoneFornecedor, true, true);

		Label lblContato = new Label(compositeDadosFornecedor, SWT.NONE);
		lblContato.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblContato, true, true);
		lblContato.setText("Contato");

		// Contact and e-mail stay editable and are written to the order's contato and
		// emailFornecedor on every keystroke. Choosing a supplier with abrirSelecaoFornecedor
		// overwrites the e-mail with that supplier's address.
		txtContato = new Text(compositeDadosFornecedor, SWT.BORDER);
		txtContato.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.adapt(txtContato, true, true);

		Label lblEmail = new Label(compositeDadosFornecedor, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("E-mail");

		txtEmail = new Text(compositeDadosFornecedor, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);

		Section sctnDadosPedido = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDadosPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosPedido);
		sctnDadosPedido.setText("Dados do pedido");

		Composite compositeDadosPedido = new Composite(sctnDadosPedido, SWT.NONE);
		formToolkit.adapt(compositeDadosPedido);
		formToolkit.paintBordersFor(compositeDadosPedido);
		sctnDadosPedido.setClient(compositeDadosPedido);

		// Nine columns give two rows. The first holds number, status, situation, vendedor and an
		// empty filler label. The second holds the delivery date, its description spanning two
		// cells, freight, payment method and the payment description.
		GridLayout glCompositeDadosPedido = new GridLayout(9, false);
		glCompositeDadosPedido.marginWidth = 0;
		compositeDadosPedido.setLayout(glCompositeDadosPedido);

		Label lblNPedido = new Label(compositeDadosPedido, SWT.NONE);
		lblNPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNPedido, true, true);
		lblNPedido.setText("Nº Pedido");

		// Read-only display of the number assigned in init (last number plus one for new orders)
		// or already stored in the order.
		txtNumPedido = new Text(compositeDadosPedido, SWT.BORDER);
		txtNumPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtNumPedido.setEditable(false);
		formToolkit.adapt(txtNumPedido, true, true);

		Label lblStatus = new Label(compositeDadosPedido, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		// Shows the status description through the nested statusPedido.descricao binding; the user
		// cannot type here.
		txtStatus = new Text(compositeDadosPedido, SWT.BORDER);
		txtStatus.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtStatus.setEditable(false);
		GridData gdTxtStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtStatus.widthHint = 93;
		txtStatus.setLayoutData(gdTxtStatus);
		formToolkit.adapt(txtStatus, true, true);

		Label lblSituao = formToolkit.createLabel(compositeDadosPedido,
			"Situação", SWT.NONE);
		lblSituao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		situacao.addAll(new SituacaoViewModel().findByStatus(this.viewModel.getPedidoCompra().getStatusPedido(), TipoArquivoEnum.PEDIDO));
		cvSituacao = new ComboViewer(compositeDadosPedido, SWT.READ_ONLY);
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Situacao) element).getDescricao();
			}
		});

		cvSituacao.setInput(situacao);

		Combo comboSituacao = cvSituacao.getCombo();

		GridData gdComboSituacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboSituacao.widthHint = 141;
		comboSituacao.setLayoutData(gdComboSituacao);
		formToolkit.paintBordersFor(comboSituacao);

		// A new order without a situation starts with the second entry of the list selected.
		// Combo.select ignores an index outside the list, so with fewer than two situations
		// nothing is selected.
		if (viewModel.getPedidoCompra().getSituacaoPedido() == null) {
			comboSituacao.select(1);
		}

		Label lblVendedor = formToolkit.createLabel(
			compositeDadosPedido, "Vendedor", SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtVendedor = new Text(compositeDadosPedido, SWT.BORDER);
		GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtVendedor.widthHint = 212;
		txtVendedor.setLayoutData(gdTxtVendedor);
		formToolkit.adapt(txtVendedor, true, true);
		// Empty cell that fills the ninth column, so the delivery-date label starts the second
		// row.
		new Label(compositeDadosPedido, SWT.NONE);

		Label lblPrazoDeEntrega = new Label(compositeDadosPedido, SWT.NONE);
		lblPrazoDeEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPrazoDeEntrega, true, true);
		lblPrazoDeEntrega.setText("Prazo de entrega");

		// The chooser is created with the order's current prazoEntrega and is also bound to that
		// same property through DateChooserComboAdapterObservableValue in initDataBindings.
		txtPrazoEntrega = new DateChooserComboAdapter(compositeDadosPedido, SWT.BORDER, viewModel.getPedidoCompra().getPrazoEntrega());
		GridData gdTxtPrazoEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtPrazoEntrega.widthHint = 93;
		txtPrazoEntrega.setLayoutData(gdTxtPrazoEntrega);

		txtDescriPrazoEntrega = new Text(compositeDadosPedido, SWT.BORDER);
		txtDescriPrazoEntrega.setToolTipText("Descrição do prazo de entrega");
		txtDescriPrazoEntrega.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtDescriPrazoEntrega, true, true);

		Label lblValorFrete = new Label(compositeDadosPedido, SWT.NONE);
		lblValorFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorFrete, true, true);
		lblValorFrete.setText("Valor frete");

		txtValorFrete = new MoneyTextField(compositeDadosPedido);
		// The Modify binding writes the typed freight to the order, but totals are recomputed only
		// when focus leaves. Example: with 35.00 of products and 1.50 of discounts, typing 4.00
		// shows a total of 37.50 once the field loses focus.
		txtValorFrete.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizaBind();
			}
		});
		GridData gdTxtValorFrete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorFrete.widthHint = 102;
		txtValorFrete.setLayoutData(gdTxtValorFrete);
		formToolkit.adapt(txtValorFrete, true, true);

		Label lblFormaDePagamento = new Label(compositeDadosPedido, SWT.NONE);
		lblFormaDePagamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFormaDePagamento, true, true);
		lblFormaDePagamento.setText("Forma de pagamento");

		cvFormaPagamento = new ComboViewer(compositeDadosPedido, SWT.READ_ONLY);
		cvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		cvFormaPagamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Integer val = (Integer) element;
				if (val.intValue() == 0) {
					return "A vista";
				} else if (val.intValue() == 1) {
					return "A prazo";
				}

				return "Outros";
			}
		});

		cvFormaPagamento.setInput(formasPagamento);

		Combo comboFormaPagamento = cvFormaPagamento.getCombo();
		comboFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboFormaPagamento);

		txtDescricaoFormaPagamento = new Text(compositeDadosPedido, SWT.BORDER);
		txtDescricaoFormaPagamento.setToolTipText("Descrição da forma de pagamento");
		txtDescricaoFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDescricaoFormaPagamento, true, true);

		// Takes the remaining vertical space, never less than 100 pixels, for the product and
		// negotiation-history tabs.
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTabFolder.minimumHeight = 100;
		tabFolder.setLayoutData(gdTabFolder);
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tbtmProdutos = new TabItem(tabFolder, SWT.NONE);
		tbtmProdutos.setText("Produtos");
		tbtmProdutos.setImage(ImageEnum.ICONE_PRODUTO.getImage());

		Composite compositeProdutos = new Composite(tabFolder, SWT.NONE);
		tbtmProdutos.setControl(compositeProdutos);
		formToolkit.paintBordersFor(compositeProdutos);
		// Three columns: label, code field and add button on the first row. The product table and
		// the red-items legend each span all three.
		GridLayout glCompositeProdutos = new GridLayout(3, false);
		glCompositeProdutos.marginWidth = 0;
		compositeProdutos.setLayout(glCompositeProdutos);

		Label lblProduto = new Label(compositeProdutos, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produtos");

		txtCodigoProduto = new Text(compositeProdutos, SWT.BORDER);
		GridData gdTxtCodigoProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigoProduto.widthHint = 126;
		txtCodigoProduto.setLayoutData(gdTxtCodigoProduto);
		// Adds an item by product code on key release, on Enter or on Tab with a non-empty field.
		// ProdutoHelper builds the item from the typed code and the view model; the editor then
		// adds it to the order and refreshes.
		txtCodigoProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB
						&& txtCodigoProduto.getText() != null && !txtCodigoProduto.getText().isEmpty()) {
					try {
						ItemPedidoCompra itemPedido = new ProdutoHelper().adicionarItemPedidoCompra(txtCodigoProduto.getText(), viewModel);
						// A null item means nothing is added, and the typed code stays in the
						// field.
						if (itemPedido == null) return;
						viewModel.getPedidoCompra().adicionarItem(itemPedido);
						atualizaBind();
					} catch (Exception e1) {
						log.error(e1);
						// The failure is logged and its stack trace shown in an error dialog. The
						// early return keeps the typed code in the field.
						MessageHelper.openErrorStatus("Erro ao adicionar item ao pedido\nMotivo:", ExceptionHelper.getStackTrace(e1));
						return;
					}
					// Reached only after a successful add, so the field is cleared for the next
					// code.
					txtCodigoProduto.setText("");
				}
			}

		});

		txtCodigoProduto.setToolTipText("Adiciona um produto pelo código interno");
		formToolkit.adapt(txtCodigoProduto, true, true);

		btnAdicionarItem = new Button(compositeProdutos, SWT.NONE);
		btnAdicionarItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Creates a free item with no catalog product behind it. On OK, the item gets its
				// back-reference to the order before being added, and totals and bindings are
				// refreshed.
				AdicionarEditarItemPedidoCompraDialog dialog = new AdicionarEditarItemPedidoCompraDialog(new ItemPedidoCompra());
				if (dialog.open() == IDialogConstants.OK_ID) {
					dialog.getItemPedidoCompra().setPedidoCompra(viewModel.getPedidoCompra());
					viewModel.getPedidoCompra().adicionarItem(dialog.getItemPedidoCompra());
					atualizaBind();
				}
			}
		});
		btnAdicionarItem.setToolTipText("Adiciona um item sem cadastro de produto no sistema");
		formToolkit.adapt(btnAdicionarItem, true, true);
		btnAdicionarItem.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarItem.setText("Adicionar Item");

		// The input is the product collection returned by getProdutos while the form is built.
		// atualizaBind refreshes the viewer after every add, edit or removal of an item.
		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		tvProdutos.setInput(viewModel.getPedidoCompra().getProdutos());
		// Double-click edits the selected item in place with the same dialog used for new items.
		// On OK only a refresh is needed, since the item already belongs to the order.
		tvProdutos.addDoubleClickListener(event -> {
			ItemPedidoCompra item = (ItemPedidoCompra) SelectionHelper.getObject(tvProdutos.getSelection());
			if (item != null) {
				AdicionarEditarItemPedidoCompraDialog dialog = new AdicionarEditarItemPedidoCompraDialog(item);
				if (dialog.open() == IDialogConstants.OK_ID) {
					atualizaBind();
				}
			}
		});
		tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableProdutos);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Every column takes its text color from the item's colorSemProduto. The legend below the
		// table states that red marks items with no linked product.
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemPedidoCompra) element).getCodigoProduto();
			}

			public Color getForeground(Object element) {
				return ((ItemPedidoCompra) element).colorSemProduto();
			}

		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemPedidoCompra) element).getDescricaoProduto();
			}

			public Color getForeground(Object element) {
				return ((ItemPedidoCompra) element).colorSemProduto();
			}

		});
		// Description edits are allowed only while the order is editable. An empty text is refused
		// with a warning, keeping the previous description. No atualizaBind follows, since
		// descriptions do not enter the totals.
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemPedidoCompra>(tvProdutos) {
			@Override
			protected boolean canEdit(Object element) {
				return viewModel.getHabilitadaEdicaoPedido();
			}

			@Override
			protected void doSetValue(ItemPedidoCompra element, Object value) {
				String descricao = (String) value;
				if (StringUtils.isEmpty(descricao)) {
					NotifierHelper.notifyWarn("Atenção!", "Informe uma descrição para o item!");
					return;
				}
				element.setDescricaoProduto(descricao);
			}

			@Override
			protected Object doGetValue(ItemPedidoCompra element) {
				return element.getDescricaoProduto();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(436);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemPedidoCompra) element).getUnidadeMedidaComercial().getSigla();
			}

			public Color getForeground(Object element) {
				return ((ItemPedidoCompra) element).colorSemProduto();
			}

		});
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();
		tblclmnUnidade.setWidth(120);
		tblclmnUnidade.setText("Unidade");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The quantity label is shown with four decimal places, using a new DecimalFormat
				// each time the cell is painted.
				return FormatterHelper.createDecimalFormat(4).format(((ItemPedidoCompra) element).getQuantidade());
			}

			public Color getForeground(Object element) {
				return ((ItemPedidoCompra) element).colorSemProduto();
			}
		});
		tvcQuantidade.setEditingSupport(new CustomAbstractEditingSupport<ItemPedidoCompra>(tvProdutos) {
			@Override
			protected boolean canEdit(Object element) {
				return viewModel.getHabilitadaEdicaoPedido();
			}

			@Override
			protected void doSetValue(ItemPedidoCompra element, Object value) {
				// A null from EditingSupportHelper leaves the quantity unchanged. Otherwise the
				// value is stored, getValorTotalCalculado is called on the item, and atualizaBind
				// recomputes the order totals and footer.
				BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformada(value);
				if (quantidade != null) {
					element.setQuantidade(quantidade);
					element.getValorTotalCalculado();
					atualizaBind();
				}
			}

			@Override
			protected Object doGetValue(ItemPedidoCompra element) {
				// The cell editor starts from the current quantity, formatted with the shared
				// formatter field.
				return formatter.format(element.getQuantidade());
			}
		});

		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(130);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The unit value, discount and total columns use the default locale's currency
				// format.
				return NumberFormat.getCurrencyInstance().format(((ItemPedidoCompra) element).getValorUnitario());
			}

			public Color getForeground(Object element) {
				return ((ItemPedidoCompra) element).colorSemProduto();
			}

		});
		tvcValorUnitario.setEditingSupport(new CustomAbstractEditingSupport<ItemPedidoCompra>(tvProdutos) {
			@Override
			protected boolean canEdit(Object element) {
				return viewModel.getHabilitadaEdicaoPedido();
			}

			@Override
			protected void doSetValue(ItemPedidoCompra element, Object value) {
				// Same pattern as quantity: a null unit value is ignored, and a valid one is
				// stored before the item and order totals are recalculated.
				BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value);
				if (valorUnitario != null) {
					element.setValorUnitario(valorUnitario);
					element.getValorTotalCalculado();
					atualizaBind();
				}
			}

			@Override
			protected Object doGetValue(ItemPedidoCompra element) {
				return formatter.format(element.getValorUnitario());
			}
		});
		TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
		tblclmnValorUnitario.setWidth(140);
		tblclmnValorUnitario.setText("Valor unitário");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((ItemPedidoCompra) element).getDesconto());
			}

			public Color getForeground(Object element) {
				return ((ItemPedidoCompra) element).colorSemProduto();
			}

		});
		tvcDesconto.setEditingSupport(new CustomAbstractEditingSupport<ItemPedidoCompra>(tvProdutos) {
			@Override
			protected boolean canEdit(Object element) {
				return viewModel.getHabilitadaEdicaoPedido();
			}

			@Override
			protected void doSetValue(ItemPedidoCompra element, Object value) {
				BigDecimal desconto = EditingSupportHelper.getDescontoInformado(value);
				if (desconto != null) {
					// The discount must stay below the item's current valor total, read before the
					// new discount is stored. With a total of 20.00, 19.99 is accepted, while
					// 20.00 or more is refused with a warning and not stored.
					if (desconto.compareTo(element.getValorTotal()) >= 0) {
						NotifierHelper.notifyWarn("Atenção!", "Desconto não pode ser maior ou igual que valor total");
						return;
					}

					element.setDesconto(desconto);
					element.getValorTotalCalculado();
					atualizaBind();
				}
			}

			@Override
			protected Object doGetValue(ItemPedidoCompra element) {
				return formatter.format(element.getDesconto());
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(140);
		tblclmnDesconto.setText("Desconto");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows each item's stored valorTotal. The footer sums are computed separately in
				// calcularTotalPedido from unit value, quantity and discount.
				return DecimalFormat.getCurrencyInstance().format(((ItemPedidoCompra) element).getValorTotal());
			}

			public Color getForeground(Object element) {
				return ((ItemPedidoCompra) element).colorSemProduto();
			}

		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(140);
		tblclmnValorTotal.setText("Valor total");

		Menu menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected item from the order and refreshes; with nothing selected,
				// the menu entry does nothing.
				ItemPedidoCompra item = (ItemPedidoCompra) SelectionHelper.getObject(tvProdutos.getSelection());
				if (item == null) return;
				viewModel.getPedidoCompra().removerItem(item);
				atualizaBind();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");

		Label lblInfoTabela = new Label(compositeProdutos, SWT.NONE);
		lblInfoTabela.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblInfoTabela.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblInfoTabela, true, true);
		lblInfoTabela.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		// Explains the red foreground set by the columns' getForeground.
		lblInfoTabela.setText("Itens em vermelho não contêm um produto vinculado");

		TabItem tbtmHistricoDeNegociao = new TabItem(tabFolder, SWT.NONE);
		tbtmHistricoDeNegociao.setImage(ResourceManager.getPluginImage("log/log16.png"));
		tbtmHistricoDeNegociao.setText("Histórico de negociação");

		Composite compositeHistoricoNegociacao = new Composite(tabFolder, SWT.NONE);
		tbtmHistricoDeNegociao.setControl(compositeHistoricoNegociacao);
		formToolkit.paintBordersFor(compositeHistoricoNegociacao);
		compositeHistoricoNegociacao.setLayout(new GridLayout(1, false));

		// Multi-line, wrapping field bound to the order's historicoNegociacao on every keystroke.
		txtHistoricoNegociacao = new Text(compositeHistoricoNegociacao, SWT.BORDER | SWT.WRAP);
		txtHistoricoNegociacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(txtHistoricoNegociacao, true, true);

		// Two-column footer: the totals section on the left and the observations section taking
		// the remaining width.
		Composite compositeRodape = formToolkit.createComposite(compositeTop, SWT.NONE);
		GridLayout glCompositeRodape = new GridLayout(2, false);
		glCompositeRodape.marginWidth = 0;
		compositeRodape.setLayout(glCompositeRodape);
		compositeRodape.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeRodape);

		Section sctnTotalizador = formToolkit.createSection(compositeRodape, Section.TITLE_BAR);
		sctnTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalizador);
		sctnTotalizador.setText("Totalizador");

		compositeTotais = formToolkit.createComposite(sctnTotalizador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotais);
		sctnTotalizador.setClient(compositeTotais);
		// Five columns. The freight label and value fill the first two, while the separator,
		// "Total:" and the total value each span four rows. That leaves the discount row, the
		// products row and the two trailing filler labels using only the first two columns.
		compositeTotais.setLayout(new GridLayout(5, false));

		Label lblTotalDoFrete = new Label(compositeTotais, SWT.NONE);
		lblTotalDoFrete.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL));
		lblTotalDoFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDoFrete, true, true);
		lblTotalDoFrete.setText("Total do Frete:");

		// calcularTotalPedido writes this label, and the discount and product labels, on every
		// atualizaBind, including the one that ends this method.
		lblTotalizadorFrete = new Label(compositeTotais, SWT.NONE);
		GridData gdLblTotalizadorFrete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblTotalizadorFrete.widthHint = 101;
		lblTotalizadorFrete.setLayoutData(gdLblTotalizadorFrete);
		lblTotalizadorFrete.setText("R$ 0,00");
		lblTotalizadorFrete.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalizadorFrete, true, true);
		labelSpace = new Label(compositeTotais, SWT.SEPARATOR | SWT.VERTICAL);
		labelSpace.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 4));
		formToolkit.adapt(labelSpace, true, true);

		Label lblTotal = new Label(compositeTotais, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 4));
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotal, true, true);
		lblTotal.setText("Total:");

		// Unlike the three sub-total labels, which calcularTotalPedido writes directly, this label
		// is filled by the valorTotal binding in initDataBindings, using the BigDecimal-to-string
		// converter.
		lblValor = new Label(compositeTotais, SWT.NONE);
		GridData gdLblValor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 4);
		gdLblValor.widthHint = 145;
		lblValor.setLayoutData(gdLblValor);
		lblValor.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("R$ 0,00");

		Label lblTotalDoDesconto = new Label(compositeTotais, SWT.NONE);
		lblTotalDoDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalDoDesconto.setText("Total do desconto:");
		lblTotalDoDesconto.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalDoDesconto, true, true);

		lblTotalizadorDesconto = new Label(compositeTotais, SWT.NONE);
		lblTotalizadorDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblTotalizadorDesconto.setText("R$ 0,00");
		lblTotalizadorDesconto.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalizadorDesconto, true, true);

		Label lblTotalDosProdutos = new Label(compositeTotais, SWT.NONE);
		lblTotalDosProdutos.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalDosProdutos, true, true);
		lblTotalDosProdutos.setText("Total dos produtos:");

		lblTotalizadorProdutos = new Label(compositeTotais, SWT.NONE);
		GridData gdLblTotalizadorProdutos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblTotalizadorProdutos.widthHint = 102;
		lblTotalizadorProdutos.setLayoutData(gdLblTotalizadorProdutos);
		lblTotalizadorProdutos.setText("R$ 0,00");
		lblTotalizadorProdutos.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalizadorProdutos, true, true);
		new Label(compositeTotais, SWT.NONE);
		new Label(compositeTotais, SWT.NONE);

		Section sctnObservacoes = formToolkit.createSection(compositeRodape, Section.TITLE_BAR);
		sctnObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnObservacoes);
		sctnObservacoes.setText("Observações");

		Composite compositeObservacoes = formToolkit.createComposite(sctnObservacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacoes);
		sctnObservacoes.setClient(compositeObservacoes);
		compositeObservacoes.setLayout(new GridLayout(1, false));

		// Wrapping observation field, bound to the order's observacao on every keystroke.
		txtObservacao = new Text(compositeObservacoes, SWT.BORDER | SWT.WRAP);
		txtObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(txtObservacao, true, true);

		Composite compositeFornecedor = new Composite(compositeTop, SWT.NONE);
		GridLayout glCompositeFornecedor = new GridLayout(1, false);
		glCompositeFornecedor.verticalSpacing = 0;
		glCompositeFornecedor.marginHeight = 0;
		glCompositeFornecedor.marginWidth = 0;
		compositeFornecedor.setLayout(glCompositeFornecedor);
		compositeFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(compositeFornecedor);
		formToolkit.paintBordersFor(compositeFornecedor);

		// The product and supplier buttons run the same selection as abrirSelecaoProduto and
		// abrirSelecaoFornecedor. bindingEnabled sets their enabled state.
		btnProduto = addBotao("Produtos | F6", new Action() {
			@Override
			public void run() {
				abrirSelecaoProduto();
			}
		}, "assets/produto/produto32.png", true);

		btnFornecedor = addBotao("Fornecedor | F8", new Action() {
			@Override
			public void run() {
				abrirSelecaoFornecedor();
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		// Must come last: initDataBindings and bindingEnabled use every widget created above,
		// including btnProduto and btnFornecedor, and calcularTotalPedido writes the footer
		// labels.
		atualizaBind();
	}

	/**
	 * Takes the order from the PedidoCompraEditorInput and prepares it before the form is built;
	 * the input must be of that type for the cast to succeed.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		PedidoCompraEditorInput oei = (PedidoCompraEditorInput) input;
		PedidoCompra pedido = oei.getPedidoCompra();
		// New orders get the next number: a last number of 41 gives 42, and when getUltimoNumero
		// returns null the order gets 1. Orders that already have an id keep their number.
		if (pedido.getId() == null) {
			if (viewModel.getUltimoNumero() != null) {
				pedido.setNumeroPedidoCompra(viewModel.getUltimoNumero() + 1L);
			} else {
				pedido.setNumeroPedidoCompra(1L);
			}
		}

		viewModel.setPedidoCompra(pedido);
		// The cancel button is requested only for orders that already have an id. Its label and
		// confirmation refer to cancelling, which is what excluirDesativarRegistro does.
		setShowExcluir(viewModel.getPedidoCompra().getId() != null);
		setTextoExcluir("Cancelar | F11");
		setMensagemExcluir("Tem certeza que deseja cancelar o pedido?");

		// setSite and setInput finish the part's initialization with the site and input passed in
		// by the workbench.
		setSite(site);
		setInput(input);
	}

	/**
	 * Lets the user pick a catalog product and turns it into an item with quantity 1 through the
	 * view model. The dialog allows adjusting the item, which is added only on OK.
	 */
	public void abrirSelecaoProduto() {
		Produto produto = DialogHelper.openSelecaoProdutoValorPrecoCompra();
		if (produto != null) {
			AdicionarEditarItemPedidoCompraDialog dialog = new AdicionarEditarItemPedidoCompraDialog(viewModel.converterProdutoItemPedidoCompra(produto, BigDecimal.ONE));
			if (dialog.open() == IDialogConstants.OK_ID) {
				viewModel.getPedidoCompra().adicionarItem(dialog.getItemPedidoCompra());
				atualizaBind();
			}
		}
	}

	/**
	 * The chosen supplier replaces the current one, and its e-mail overwrites emailFornecedor.
	 * Cancelling the selection dialog changes nothing.
	 */
	public void abrirSelecaoFornecedor() {
		ClienteFornecedor cli = DialogHelper.openFornecedoresSelectionDialog();
		if (cli != null) {
			viewModel.getPedidoCompra().setFornecedor(cli);
			viewModel.getPedidoCompra().setEmailFornecedor(cli.getEmail());
			atualizaBind();
		}
	}

	/**
	 * Central refresh after any change the bindings cannot carry. The table refresh and totals
	 * come first, so the rebuilt valorTotal binding reads the fresh total. Because PojoProperties
	 * observables do not listen for property changes, rebuilding is also what pushes model changes
	 * into the widgets: supplier, totals and editability.
	 */
	private void atualizaBind() {
		tvProdutos.refresh();
		calcularTotalPedido();
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBindings();
	}

	/**
	 * Sums unit value times quantity and the discount of each item, writes the three footer
	 * labels, and stores products, discounts and the total in the order. Example: items 10.00×2
	 * and 5.00×3 with discounts 1.00 and 0.50, plus 4.00 freight, give products 35.00, discounts
	 * 1.50 and a total of 35.00 + 4.00 − 1.50 = 37.50. With no items, the total equals the
	 * freight.
	 */
	private void calcularTotalPedido() {
		BigDecimal totalProdutos = BigDecimal.ZERO;
		BigDecimal totalDescontos = BigDecimal.ZERO;
		BigDecimal valorTotal = BigDecimal.ZERO;

		for (ItemPedidoCompra item : viewModel.getPedidoCompra().getProdutos()) {
			totalProdutos = totalProdutos.add(item.getValorUnitario().multiply(item.getQuantidade()));
			totalDescontos = totalDescontos.add(item.getDesconto());
		}

		lblTotalizadorProdutos.setText(NumberFormat.getCurrencyInstance().format(totalProdutos));
		lblTotalizadorDesconto.setText(NumberFormat.getCurrencyInstance().format(totalDescontos));
		lblTotalizadorFrete.setText(NumberFormat.getCurrencyInstance().format(viewModel.getPedidoCompra().getValorFrete()));
		valorTotal = valorTotal.add(totalProdutos).add(viewModel.getPedidoCompra().getValorFrete()).subtract(totalDescontos);

		viewModel.getPedidoCompra().setValorProdutos(totalProdutos);
		viewModel.getPedidoCompra().setValorDescontoProdutos(totalDescontos);
		viewModel.getPedidoCompra().setValorTotal(valorTotal);
	}

	/**
	 * Gives other classes the view model, and through it the order being edited.
	 */
	public PedidoCompraViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Checked in order: no order, or editing disabled, means clean. A saved order defers to the
	 * view model's own check. A new order is dirty only once it has at least one item, so header
	 * fields alone never trigger the save prompt.
	 */
	@Override
	public boolean isDirty() {
		PedidoCompra pedido = viewModel.getPedidoCompra();

		if (pedido == null) {
			return false;
		}

		if (!viewModel.getHabilitadaEdicaoPedido()) return false;

		if (pedido.getId() != null) {
			return viewModel.isDirty();
		}

		return !pedido.getProdutos().isEmpty();
	}

	/**
	 * Builds a fresh context binding each form field to a property of the current order with
	 * default update strategies. BigDecimal converters are used only for the total label and the
	 * freight. Fields observed with SWT.Modify write to the order on every keystroke. It ends with
	 * bindingEnabled, and atualizaBind keeps the returned context.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();

		IObservableValue<String> observeTextTxtNumPedidoObserveWidget = (IObservableValue<String>) WidgetProperties.text().observe(this.txtNumPedido);
		IObservableValue<Object> numeroPedidoCompraViewModelgetPedidoCompraObserveValue = (IObservableValue<Object> ) PojoProperties.value("numeroPedidoCompra") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtNumPedidoObserveWidget, numeroPedidoCompraViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<String> observeTextTxtStatusObserveWidget = (IObservableValue<String>) WidgetProperties.text().observe(this.txtStatus);
		IObservableValue<Object> statusPedidodescricaoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("statusPedido.descricao") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtStatusObserveWidget, statusPedidodescricaoViewModelgetPedidoCompraObserveValue, null, null);

		// The situation combo's selection is bound to the Situacao object itself. The combo
		// therefore shows the model value only when that value equals one of the entries in the
		// situacao list.
		IObservableValue<Object> observeSelectionComboSituacaoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(this.cvSituacao);
		IObservableValue<Object> situacaoPedidoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("situacaoPedido") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeSelectionComboSituacaoObserveWidget, situacaoPedidoViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<Object> observeSelectionComboFormaPagamentoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(this.cvFormaPagamento);
		IObservableValue<Object> formaPAgamentoPedidoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("formaPagamento") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeSelectionComboFormaPagamentoObserveWidget, formaPAgamentoPedidoViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<String> observeTextTxtVendedorObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtVendedor);
		IObservableValue<Object> vendedorViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("vendedor") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<String> observeTextLblValorObserveWidget = (IObservableValue<String>) WidgetProperties.text().observe(this.lblValor);
		IObservableValue<Object> valorTotalServicegetPedidoObserveValue = (IObservableValue<Object>) PojoProperties.value("valorTotal") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextLblValorObserveWidget, valorTotalServicegetPedidoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextTxtDescriPrazoEntregaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtDescriPrazoEntrega);
		IObservableValue<Object> descricaoPrazoEntregaViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("descricaoPrazoEntrega") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtDescriPrazoEntregaObserveWidget, descricaoPrazoEntregaViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<String> observeTextTxtValorFreteObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtValorFrete);
		IObservableValue<Object> valorFreteViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("valorFrete") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		// Freight text is converted to BigDecimal on each keystroke, and the stored BigDecimal
		// goes back to text through the same two-argument converter used for the total label.
		bindingContext.bindValue(observeTextTxtValorFreteObserveWidget, valorFreteViewModelgetPedidoCompraObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextTxtDescricaoFormaPagamentoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtDescricaoFormaPagamento);
		IObservableValue<Object> descricaoFormaPagamentoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("descricaoFormaPagamento") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtDescricaoFormaPagamentoObserveWidget, descricaoFormaPagamentoViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<String> observeTextTxtObservacaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtObservacao);
		IObservableValue<Object> observacaoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("observacao") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<String> observeTextTxtHistoricoNegociacaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtHistoricoNegociacao);
		IObservableValue<Object> historicoNegociacaoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("historicoNegociacao") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtHistoricoNegociacaoObserveWidget, historicoNegociacaoViewModelgetPedidoCompraObserveValue, null, null);

		// Supplier fields use nested paths such as fornecedor.nome, so they are bound only when a
		// supplier exists. Otherwise the three fields are emptied directly, after checking they
		// exist and are not disposed.
		if (viewModel.getPedidoCompra().getFornecedor() != null) {
			IObservableValue<String> observeTextLblTotalizadorClienteObserveWidget = (IObservableValue<String>) WidgetProperties.text().observe(this.txtRazaoSocialFornecedor);
			IObservableValue<Object> fornecedorrazaoSocialViewModelgetPedidoCompraObserveValue = PojoProperties.value("fornecedor.nome") //$NON-NLS-1$
					.observe(viewModel.getPedidoCompra());
			bindingContext.bindValue(observeTextLblTotalizadorClienteObserveWidget, fornecedorrazaoSocialViewModelgetPedidoCompraObserveValue, null, null);

			IObservableValue<String> observeTextLblCNPJFornecedorObserveWidget = (IObservableValue<String>) WidgetProperties.text().observe(this.txtCNPJFornecedor);
			IObservableValue<Object> fornecedorcpfCnpjFormatadoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("fornecedor.cpfCnpjFormatado") //$NON-NLS-1$
					.observe(this.viewModel.getPedidoCompra());
			bindingContext.bindValue(observeTextLblCNPJFornecedorObserveWidget, fornecedorcpfCnpjFormatadoViewModelgetPedidoCompraObserveValue, null, null);

			IObservableValue<String> observeTextLblTelefoneFornecedorObserveWidget = (IObservableValue<String>) WidgetProperties.text().observe(this.txtTelefoneFornecedor);
			IObservableValue<Object> fornecedortelefoneViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("fornecedor.telefone") //$NON-NLS-1$
					.observe(this.viewModel.getPedidoCompra());
			bindingContext.bindValue(observeTextLblTelefoneFornecedorObserveWidget, fornecedortelefoneViewModelgetPedidoCompraObserveValue, null, null);
		} else {
			// Limpa os campos
			if (txtRazaoSocialFornecedor != null && !txtRazaoSocialFornecedor.isDisposed()) {
				txtRazaoSocialFornecedor.setText("");
			}
			if (txtCNPJFornecedor != null && !txtCNPJFornecedor.isDisposed()) {
				txtCNPJFornecedor.setText("");
			}
			if (txtTelefoneFornecedor != null && !txtTelefoneFornecedor.isDisposed()) {
				txtTelefoneFornecedor.setText("");
			}
		}

		IObservableValue<String> observeTextTxtContatoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtContato);
		IObservableValue<Object> contatoViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("contato") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtContatoObserveWidget, contatoViewModelgetPedidoCompraObserveValue, null, null);

		IObservableValue<String> observeTextTxtEmailObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(this.txtEmail);
		IObservableValue<Object> emailFornecedorViewModelgetPedidoCompraObserveValue = (IObservableValue<Object>) PojoProperties.value("emailFornecedor") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailFornecedorViewModelgetPedidoCompraObserveValue, null, null);

		// The date chooser needs its own observable adapter, which binds it to the prazoEntrega
		// property it was created with.
		IObservableValue<Date> txtPrazoEntregaeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(this.txtPrazoEntrega);
		IObservableValue<Object> orcamentoServicegetOrcamentoPrazoEntregaObserveValue = (IObservableValue<Object>) PojoProperties.value("prazoEntrega") //$NON-NLS-1$
				.observe(this.viewModel.getPedidoCompra());
		bindingContext.bindValue(txtPrazoEntregaeObserveTextObserveWidget, orcamentoServicegetOrcamentoPrazoEntregaObserveValue, null, null);

		bindingEnabled(bindingContext);
		return bindingContext;
	}

	/**
	 * Binds the enabled state of the save, cancel, product and supplier buttons, both combos, the
	 * text fields, the date chooser, the item table and the clear-supplier button to the view
	 * model's habilitadaEdicaoPedido. As a POJO observable, the flag is read when the context is
	 * built, so a change to it shows after the next atualizaBind.
	 */
	private void bindingEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> pedidoLiberadaEdicaoViewModelObserveValue = (IObservableValue<Object>) PojoProperties.value("habilitadaEdicaoPedido") //$NON-NLS-1$
				.observe(this.viewModel);

		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnSalvar), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnFornecedor), pedidoLiberadaEdicaoViewModelObserveValue, null, null);

		// Guarded against null and disposal, since init asks for the cancel button only when the
		// order has an id.
		if (getBotaoExcluir() != null && !getBotaoExcluir().isDisposed()) {
			bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(getBotaoExcluir()), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		}

		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnProduto), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(cvSituacao.getCombo()), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(cvFormaPagamento.getCombo()), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtCodigoProduto), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnAdicionarItem), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtContato), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtDescricaoFormaPagamento), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtDescriPrazoEntrega), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtEmail), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtHistoricoNegociacao), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNumPedido), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtObservacao), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtPrazoEntrega), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtValorFrete), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtVendedor), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(tvProdutos.getTable()), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnRemoverFornecedor), pedidoLiberadaEdicaoViewModelObserveValue, null, null);
	}

}
