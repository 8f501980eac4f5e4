/*
 * Builds an Eclipse editor that shows one customer's credit: the customer, the credit value, a
 * table of incoming movements, a table of outgoing movements, and a total for each side. init
 * copies the credit object from the editor input into the view model, and addComponents then
 * builds the widgets, refreshes the balance and binds everything. Every action that can change
 * data calls atualizaBind, which throws away the old binding context and binds the widgets again
 * to whatever credit object the view model now returns. The save and delete hooks are empty
 * because init hides those buttons, and the editor never reports itself dirty.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CreditoClienteViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.telas.editors.editorsInput.CreditoClienteEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class CreditoClienteEditor extends VelvonorEditor {
	
	public static final String ID = "br.com.velvonor.ecf.creditoClienteEditor";
	
	/**
	 * The toolkit is built on the default display when the editor is constructed, and every
	 * section, composite, label and text below is created or adapted through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Stays null until the first atualizaBind and is replaced by a new context on each rebind.
	 */
	private DataBindingContext bindingContext;
	/**
	 * The view model is created with the editor, so init can give it the credit object before any
	 * widget exists.
	 */
	private CreditoClienteViewModel viewModel = new CreditoClienteViewModel();
	private Text txtCliente;
	private Text txtValorCredito;
	private TableViewer tvMovEntrada;
	private TableViewer tvMovimentoCreditoSaida;
	private Text txtTotalEntrada;
	private Text txtTotalSaida;
	/**
	 * This is a field because the entry table's selection listener enables or disables it. The
	 * listener is registered before the item is assigned, but it only fires after addComponents
	 * has finished, so the item exists by then.
	 */
	private MenuItem mntmCancelarMovimentaoEntrada;
	
	/**
	 * Left empty because init turns off the save button.
	 */
	@Override
	protected void salvarRegistro() {		
	}
	
	/**
	 * Left empty because init turns off the delete button.
	 */
	@Override
	protected void excluirDesativarRegistro() {		
	}
	
	@Override
	protected void addComponents(Composite compositeTop) {
		// The cast assumes the base editor gave the top composite a GridLayout; any other layout
		// would throw ClassCastException here.
		GridLayout gridLayout = (GridLayout) compositeTop.getLayout();
		gridLayout.numColumns = 1;
		
		setTitulo("Crédito de cliente");
		setImagem(ImageCache.getImage("financeiro/person_credit32.png"));
		
		Section sctnCrditoDeCliente = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		sctnCrditoDeCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCrditoDeCliente);
		sctnCrditoDeCliente.setText("Crédito do cliente");
		
		Composite composite = formToolkit.createComposite(sctnCrditoDeCliente, SWT.NONE);
		sctnCrditoDeCliente.setClient(composite);
		formToolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(2, false));
		
		Label lblCliente = formToolkit.createLabel(composite, "Cliente", SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtCliente = formToolkit.createText(composite, "", SWT.NONE);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblSaldo = formToolkit.createLabel(composite, "Valor do crédito", SWT.NONE);
		lblSaldo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// The credit value field is both disabled and not editable, so its text only ever comes
		// from the model through the binding.
		txtValorCredito = new MoneyTextField(composite, SWT.BORDER);
		txtValorCredito.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtValorCredito.setEnabled(false);
		txtValorCredito.setEditable(false);
		GridData gdTxtValorCredito = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtValorCredito.widthHint = 90;
		txtValorCredito.setLayoutData(gdTxtValorCredito);
		
		// The grid has two columns and the four sections below fill it in order. The first row
		// holds the entry table and the exit table, and the second row holds the entry total and
		// the exit total.
		Composite compositeMovimentacoes = formToolkit.createComposite(compositeTop, SWT.NONE);
		compositeMovimentacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(compositeMovimentacoes);
		compositeMovimentacoes.setLayout(new GridLayout(2, false));
		
		Section sctnMovimentaoCrditoEntrada = formToolkit.createSection(compositeMovimentacoes, ExpandableComposite.TITLE_BAR);
		sctnMovimentaoCrditoEntrada.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnMovimentaoCrditoEntrada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnMovimentaoCrditoEntrada);
		sctnMovimentaoCrditoEntrada.setText("Movimentação crédito entrada");
		
		tvMovEntrada = new TableViewer(sctnMovimentaoCrditoEntrada, SWT.BORDER | SWT.FULL_SELECTION);
		// Keeps the cancel menu item disabled while a cancelled entry is selected. With nothing
		// selected, isSelecionadoCancelado returns false, so the item stays enabled.
		tvMovEntrada.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				mntmCancelarMovimentaoEntrada.setEnabled(!isSelecionadoCancelado());
			}
		});
		
		Table tableMovEntrada = tvMovEntrada.getTable();
		tableMovEntrada.setLinesVisible(true);
		tableMovEntrada.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableMovEntrada);
		sctnMovimentaoCrditoEntrada.setClient(tableMovEntrada);
		
		TableViewerColumn tvcStatusEntrada = new TableViewerColumn(tvMovEntrada, SWT.NONE);
		TableColumn tblclmnStatus = tvcStatusEntrada.getColumn();
		tvcStatusEntrada.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// ColumnLabelProvider.getText turns a null into an empty string and otherwise uses
				// toString, so a status with no description shows as a blank cell.
				return super.getText(((MovimentacaoCreditoEntrada) element).getStatus().getDescricao());
			}
			
			@Override
			public Image getImage(Object element) {
				// Green, red and blue icons stand for the valid, cancelled and completed statuses;
				// any other status gets no icon.
				MovimentacaoCreditoEntrada mov = (MovimentacaoCreditoEntrada) element;
				if (mov.getStatus().equals(StatusCreditoValeClienteEnum.VALIDO)) {
					return ImageEnum.ICONE_BOLA_VERDE.getImage();
				} else if (mov.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {
					return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
				} else if (mov.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)) {
					return ImageEnum.ICONE_BOLA_AZUL.getImage();
				}
				return null;
			}
		});
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");
		
		TableViewerColumn tvcDataEntrada = new TableViewerColumn(tvMovEntrada, SWT.NONE);
		TableColumn tblclmnDataEntrada = tvcDataEntrada.getColumn();
		tvcDataEntrada.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return super.getText(FormatterHelper.formatDate(((MovimentacaoCreditoEntrada) element).getDataMovimentacao()));
			}
		});
		tblclmnDataEntrada.setWidth(100);
		tblclmnDataEntrada.setText("Data");
		
		TableViewerColumn tvcValorEntrada = new TableViewerColumn(tvMovEntrada, SWT.NONE);
		TableColumn tblclmnValor = tvcValorEntrada.getColumn();
		tvcValorEntrada.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				BigDecimal valor = ((MovimentacaoCreditoEntrada) element).getValor();
				// Entry values go through FormatterHelper.format before formatarValorMonetario,
				// while the exit table passes BigDecimal.toString instead, so the two tables may
				// display the same amount differently.
				return super.getText(FormatterHelper.formatarValorMonetario(FormatterHelper.format(valor)));
			}
		});
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcObs = new TableViewerColumn(tvMovEntrada, SWT.NONE);
		TableColumn tblclmnObservacao = tvcObs.getColumn();
		tvcObs.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return super.getText(((MovimentacaoCreditoEntrada) element).getObservacao());
			}
		});
		tblclmnObservacao.setWidth(250);
		tblclmnObservacao.setText("Observação");
		
		// Only the entry table has a context menu; the exit table is display-only.
		Menu menu = new Menu(tableMovEntrada);
		tableMovEntrada.setMenu(menu);
		
		mntmCancelarMovimentaoEntrada = new MenuItem(menu, SWT.NONE);
		mntmCancelarMovimentaoEntrada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancelling needs the logged-in user's cash register to be open. A null register
				// means it is closed, so the user gets a warning and nothing changes.
				Caixa caixa = UsuarioHelper.getCaixaUsuarioLogado();
				if (caixa == null) {
					MessageHelper.openWarning("Seu caixa está fechado. Abra-o primeiro para depois realizar o cancelamento.");
					return;
				}
				
				// The selected entry, which may be null, goes to the view model. Only an OK status
				// shows the success notice and rebinds, so after a failed cancel the screen keeps
				// its old values.
				if (viewModel.cancelarEntradaCreditoCliente((MovimentacaoCreditoEntrada) SelectionHelper.getObject(tvMovEntrada.getSelection())).isOK()) {
					NotifierHelper.notifySuccess("Movimentação cancelada", "A movimentação de entrada de crédito para o cliente foi cancelada com sucesso");
					atualizaBind();
				}
			}
		});
		mntmCancelarMovimentaoEntrada.setText("Cancelar Movimentação");
		mntmCancelarMovimentaoEntrada.setImage(ImageCache.getImage("funcoes/cancelar16.png"));
		
		MenuItem mntmVisualizarCreditoCliente = new MenuItem(menu, SWT.NONE);
		mntmVisualizarCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike printing, this does not check the selection or the status before asking
				// for the receipt options, and it rebinds afterwards whatever the outcome.
				MovimentacaoCreditoEntrada movSelecionada = (MovimentacaoCreditoEntrada) SelectionHelper.getObject(tvMovEntrada.getSelection());
				CreditoClienteViewModel.visualizarOpcoesComprovante(movSelecionada);
				atualizaBind();
			}
		});
		mntmVisualizarCreditoCliente.setText("Visualizar Comprovante de Crédito");
		mntmVisualizarCreditoCliente.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		
		MenuItem mntmImprimirCreditoCliente = new MenuItem(menu, SWT.NONE);
		mntmImprimirCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MovimentacaoCreditoEntrada movSelecionada = (MovimentacaoCreditoEntrada) SelectionHelper.getObject(tvMovEntrada.getSelection());
				// Printing is skipped when nothing is selected or the entry is cancelled, but the
				// rebind on the next lines runs in every case.
				if (movSelecionada != null && !movSelecionada.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {
					CreditoClienteViewModel.imprimirComprovante(movSelecionada);
				}
				atualizaBind();
			}
		});
		mntmImprimirCreditoCliente.setText("Imprimir Comprovante de Crédito");
		mntmImprimirCreditoCliente.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		
		Section sctnMovimentaoCrditoSada = formToolkit.createSection(compositeMovimentacoes, ExpandableComposite.TITLE_BAR);
		sctnMovimentaoCrditoSada.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		// The exit section fills horizontally but does not take extra vertical space, unlike the
		// entry section, which grabs both directions.
		sctnMovimentaoCrditoSada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnMovimentaoCrditoSada);
		sctnMovimentaoCrditoSada.setText("Movimentação crédito saída");
		
		// The exit table gets no selection listener and no menu, so its rows only display outgoing
		// movements.
		tvMovimentoCreditoSaida = new TableViewer(sctnMovimentaoCrditoSada, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableMovimentoCreditoSaida = tvMovimentoCreditoSaida.getTable();
		tableMovimentoCreditoSaida.setLinesVisible(true);
		tableMovimentoCreditoSaida.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableMovimentoCreditoSaida);
		sctnMovimentaoCrditoSada.setClient(tableMovimentoCreditoSaida);
		
		TableViewerColumn tvcStatus = new TableViewerColumn(tvMovimentoCreditoSaida, SWT.NONE);
		TableColumn tblclmnStatusSaida = tvcStatus.getColumn();
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return super.getText(((MovimentacaoCreditoSaida) element).getStatus().getDescricao());
			}
			
			@Override
			public Image getImage(Object element) {
				MovimentacaoCreditoSaida mov = (MovimentacaoCreditoSaida) element;
				if (mov.getStatus().equals(StatusCreditoValeClienteEnum.VALIDO)) {
					return ImageEnum.ICONE_BOLA_VERDE.getImage();
				} else if (mov.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {
					return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
				} else if (mov.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)) {
					return ImageEnum.ICONE_BOLA_AZUL.getImage();
				}
				return null;
			}
		});
		tblclmnStatusSaida.setWidth(100);
		tblclmnStatusSaida.setText("Status");
		
		TableViewerColumn tvcOrigem = new TableViewerColumn(tvMovimentoCreditoSaida, SWT.NONE);
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return super.getText(((MovimentacaoCreditoSaida) element).getOrigemMovimentacao());
			}
		});
		tblclmnOrigem.setWidth(150);
		tblclmnOrigem.setText("Origem");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvMovimentoCreditoSaida, SWT.NONE);
		TableColumn tblclmnValorSaida = tvcValor.getColumn();
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				BigDecimal valorOrigemMovimentacao = ((MovimentacaoCreditoSaida) element).getValor();
				// BigDecimal.toString keeps the scale, so a value of 12.50 reaches
				// formatarValorMonetario as "12.50".
				return super.getText(FormatterHelper.formatarValorMonetario(valorOrigemMovimentacao.toString()));
			}
		});
		tblclmnValorSaida.setWidth(100);
		tblclmnValorSaida.setText("Valor");
		
		TableViewerColumn tvcObsE = new TableViewerColumn(tvMovimentoCreditoSaida, SWT.NONE);
		TableColumn tblclmnObservacaoCreditoSaida = tvcObsE.getColumn();
		tvcObsE.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return super.getText(((MovimentacaoCreditoSaida) element).getObservacao());
			}
		});
		tblclmnObservacaoCreditoSaida.setWidth(250);
		tblclmnObservacaoCreditoSaida.setText("Observação");
		
		// The two total sections sit on the second grid row, each under the table it sums.
		Section sctnTotalEntrada = formToolkit.createSection(compositeMovimentacoes, ExpandableComposite.TITLE_BAR);
		sctnTotalEntrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalEntrada);
		sctnTotalEntrada.setText("Total entrada");
		
		Composite compositeTotalEntrada = formToolkit.createComposite(sctnTotalEntrada, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalEntrada);
		sctnTotalEntrada.setClient(compositeTotalEntrada);
		compositeTotalEntrada.setLayout(new GridLayout(1, false));
		
		txtTotalEntrada = new MoneyTextField(compositeTotalEntrada, SWT.BORDER);
		GridData gdTxtTotalEntrada = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalEntrada.widthHint = 130;
		txtTotalEntrada.setLayoutData(gdTxtTotalEntrada);
		txtTotalEntrada.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtTotalEntrada.setEditable(false);
		// Adapting gives the field the toolkit's look. Unlike the credit value field, the total
		// fields stay enabled and are only made read-only.
		formToolkit.adapt(txtTotalEntrada, true, true);
		
		Section sctnTotalSaida = formToolkit.createSection(compositeMovimentacoes, ExpandableComposite.TITLE_BAR);
		sctnTotalSaida.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalSaida);
		sctnTotalSaida.setText("Total saída");
		
		Composite compositeTotalSaida = formToolkit.createComposite(sctnTotalSaida, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalSaida);
		sctnTotalSaida.setClient(compositeTotalSaida);
		compositeTotalSaida.setLayout(new GridLayout(1, false));
		
		txtTotalSaida = new MoneyTextField(compositeTotalSaida, SWT.BORDER);
		GridData gdTxtTotalSaida = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalSaida.widthHint = 130;
		txtTotalSaida.setLayoutData(gdTxtTotalSaida);
		txtTotalSaida.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtTotalSaida.setEditable(false);
		formToolkit.adapt(txtTotalSaida, true, true);
		
		addBotao("Novo crédito", new Action() {
			@Override
			public void run() {
				// abrirCaixa returning false means the register is still closed, so no credit is
				// created.
				if (!(CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra o caixa para então lançar um novo crédito"))) {
					return;
				}
				
				// Rebinding after creating the credit matters because initDataBinding reads
				// viewModel.getCreditoCliente() again. If novoCreditoCliente swaps in another
				// object, the widgets follow it.
				viewModel.novoCreditoCliente();
				atualizaBind();
			}
		}, "assets/funcoes/novoCredito24.png", true);
		
		// The balance is refreshed before the first binding so the totals show current values when
		// the editor opens.
		viewModel.atualizarSaldo();
		atualizaBind();
	}
	
	/**
	 * Reports whether the selected entry movement is cancelled. An empty selection counts as not
	 * cancelled.
	 */
	private boolean isSelecionadoCancelado() {
		MovimentacaoCreditoEntrada movCreditoEntrada = (MovimentacaoCreditoEntrada) SelectionHelper.getObject(tvMovEntrada.getSelection());
		if (movCreditoEntrada == null) return false;
		
		return movCreditoEntrada.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input has to be a CreditoClienteEditorInput, or the cast throws ClassCastException.
		// The credit object is set here, before addComponents, because the first binding reads it
		// from the view model.
		CreditoClienteEditorInput oei = (CreditoClienteEditorInput) input;
		viewModel.setCreditoCliente(oei.getCreditoCliente());
		
		// Hiding save and delete matches the empty salvarRegistro and excluirDesativarRegistro
		// overrides.
		setShowExcluir(false);
		setShowSalvar(false);
		setSite(site);
		setInput(input);
	}
	
	@Override
	protected void setAsyncFocus() {
		// The focus request can run after the widgets are disposed or before they are created, so
		// the null and disposed checks stop it from touching a dead widget.
		if (txtCliente != null && !txtCliente.isDisposed()) {
			txtCliente.setFocus();
		}
		
		super.setAsyncFocus();
	}
	
	/**
	 * Disposing the old context first removes its bindings to the previously observed objects. The
	 * order matters: initDataBinding overwrites the field as its first step, so disposing
	 * afterwards would dispose the new context. Skipping the dispose would leave stale bindings
	 * that still push values between widgets and old objects.
	 */
	private void atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}
	
	@Override
	public boolean isDirty() {
		// Always false, so closing the editor never asks to save.
		return false;
	}
	
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// Pojo observables do not listen for property changes, so model changes made by the
		// actions only reach the widgets through the rebind in atualizaBind. This customer binding
		// is two-way without converters and follows the nested path
		// clienteFornecedor.codigoDescricao.
		IObservableValue<String> observeTextTxtClienteObserveWidget = (IObservableValue<String>)
		WidgetProperties.text(SWT.NONE).observe(txtCliente);
		IObservableValue<Object> clienteFornecedorcodigoDescricaoServiceCreditoClientegetCreditoClienteObserveValue = PojoProperties.value("clienteFornecedor.codigoDescricao").observe(viewModel.getCreditoCliente());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, clienteFornecedorcodigoDescricaoServiceCreditoClientegetCreditoClienteObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtValorCreditoObserveWidget = (IObservableValue<String>)
		WidgetProperties.text(SWT.NONE).observe(txtValorCredito);
		IObservableValue<Object> valorCreditoServiceCreditoClientegetCreditoClienteObserveValue = PojoProperties.value("valorCredito").observe(viewModel.getCreditoCliente());
		// The credit value uses the helper's converters in both directions: text to BigDecimal
		// when the widget changes, and BigDecimal to formatted text when the model is read.
		bindingContext.bindValue(observeTextTxtValorCreditoObserveWidget, valorCreditoServiceCreditoClientegetCreditoClienteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		IObservableValue<String> observeTextTxtValorTotalEntradaObserveWidget = (IObservableValue<String>)
		WidgetProperties.text(SWT.NONE).observe(txtTotalEntrada);
		// The two totals are observed on the view model itself, not on the credit object, so they
		// show whatever totalEntradaValido and totalSaidaValido return when the binding is
		// created.
		IObservableValue<Object> valorTotalEntradaServiceCreditoClientegetCreditoClienteObserveValue = PojoProperties.value("totalEntradaValido").observe(viewModel);
		bindingContext.bindValue(observeTextTxtValorTotalEntradaObserveWidget, valorTotalEntradaServiceCreditoClientegetCreditoClienteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		IObservableValue<String> observeTextTxtValorTotalSaidaObserveWidget = (IObservableValue<String>)
		WidgetProperties.text(SWT.NONE).observe(txtTotalSaida);
		IObservableValue<Object> valorTotalSaidaServiceCreditoClientegetCreditoClienteObserveValue = PojoProperties.value("totalSaidaValido").observe(viewModel);
		bindingContext.bindValue(observeTextTxtValorTotalSaidaObserveWidget, valorTotalSaidaServiceCreditoClientegetCreditoClienteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		// Each rebind installs a new content provider and a new input, so the entry table's rows
		// are replaced by the list from the current credit object.
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		tvMovEntrada.setContentProvider(listContentProvider);
		
		IObservableList<Object> movimentacaoEntradaCreditoClienteObserveList = PojoProperties.list("movimentacaoEntrada").observe(viewModel.getCreditoCliente());
		tvMovEntrada.setInput(movimentacaoEntradaCreditoClienteObserveList);
		
		ObservableListContentProvider listContentProviderSaida = new ObservableListContentProvider();
		tvMovimentoCreditoSaida.setContentProvider(listContentProviderSaida);
		
		// The exit table is rebound the same way, from the credit object's movimentacaoSaida list.
		IObservableList<Object> movimentacaoSaidaCreditoClienteObserveList = PojoProperties.list("movimentacaoSaida").observe(viewModel.getCreditoCliente());
		tvMovimentoCreditoSaida.setInput(movimentacaoSaidaCreditoClienteObserveList);
		
		// The context is returned as well as stored in the field, so atualizaBind's assignment of
		// the return value leaves the field holding this same context.
		return bindingContext;
	}
}
