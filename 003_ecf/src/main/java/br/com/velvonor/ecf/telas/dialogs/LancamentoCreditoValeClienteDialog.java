/*
 * Shows an SWT/JFace dialog for entering a customer credit or voucher entry
 * (MovimentacaoCreditoEntrada), built either from an existing entry or from a customer whose
 * credit record is loaded or created. createDialogArea lays the widgets out on a nine-column grid
 * and binds them to the entry's properties through JFace data binding. The customer-search and
 * payment buttons change the entry and then rebuild the bindings so the widgets show the new
 * values. okPressed runs a chain of checks that keep the dialog open on any failure. For VALE
 * entries it also creates a hash and copies the checkbox states into fields that callers read
 * after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CreditoClienteViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.TipoCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class LancamentoCreditoValeClienteDialog extends VelvonorDialog {
	
	/**
	 * Holds the context from the latest initDataBindings call; each call replaces it with a new
	 * one.
	 */
	private DataBindingContext bindingContext;
	private static Logger log = Logger.getLogger(LancamentoCreditoValeClienteDialog.class);
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The entry being edited and the object every binding observes; a constructor replaces this
	 * default instance.
	 */
	private MovimentacaoCreditoEntrada movCredito = new MovimentacaoCreditoEntrada();
	/**
	 * Used only by okPressed, to look up an external card number already in use and to create the
	 * voucher hash.
	 */
	private MovimentacaoCreditoEntradaViewModel viewModel = new MovimentacaoCreditoEntradaViewModel();
	/**
	 * Read from the preferences once per dialog instance and used only in the title of gift
	 * vouchers.
	 */
	private String DESCRICAO_PARAMETRIZADA_VALES = new PreferenciaService().find().getDescricaoPadraoVales();
	
	/**
	 * Set by the customer constructor or the search button; the entry constructor leaves it null
	 * until a customer is chosen.
	 */
	private CreditoCliente creditoCliente; 
	private Text txtObservacao;
	private Text txtData;
	private MoneyTextField txtValor;
	private ComboViewer cvTipo;
	private Text txtFormaPagamento;
	private ComboViewer cvStatus;
	private Text txtCartaoExterno;
	private Button btnMostrarValorVale;
	private Button btnMostrarNomeCliente;
	private Button btnMostrarDataHora;
	
	/**
	 * These three flags are filled only by a successful okPressed on a VALE entry and stay false
	 * otherwise.
	 */
	private boolean mostrarValorVale = false;
	private boolean mostrarNomeCliente = false;
	private boolean mostrarDataHora = false;
	private Text txtCliente;
	/**
	 * Copied from the payment dialog in abrirFormaPagamento; false until that dialog is confirmed.
	 */
	private boolean isMovimentar = false;
	private Button btnInfoCliente;

	
	/**
	 * Edits the given entry as it is; creditoCliente stays null here, and the search button is
	 * enabled only if the entry has no credit record.
	 */
	public LancamentoCreditoValeClienteDialog(MovimentacaoCreditoEntrada movimentacaoCreditoEntrada) {
		movCredito = movimentacaoCreditoEntrada;
	}

	/**
	 * A customer without a credit record gets a new one from the view model; otherwise the record
	 * is loaded again by its id instead of using the instance on the customer. A new entry tied to
	 * that record is then created.
	 */
	public LancamentoCreditoValeClienteDialog(ClienteFornecedor cliente) {
		if (cliente.getCreditoCliente() == null) {
			creditoCliente = new CreditoClienteViewModel().createCreditoCliente(cliente);
		} else {
			creditoCliente = new CreditoClienteViewModel().findId(cliente.getCreditoCliente().getId());
		}
		movCredito = new MovimentacaoCreditoEntradaViewModel().createMovimentacaoCredito(creditoCliente);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Nine columns: empty Labels below fill unused cells so the next row of fields starts back
		// at the first column.
		area.setLayout(new GridLayout(9, false));
		
		Label lblData = new Label(area, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");
		
		// The adapter creates the date widget; its text control is what gets bound to
		// dataMovimentacao.
		DateChooserComboAdapter dateChooser = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		txtData = dateChooser.getControl();
		
		Label lblTipo = new Label(area, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		
		// Read-only and disabled: it only shows the entry's type, chosen from all
		// TipoCreditoValeClienteEnum values and labelled by getDescricao.
		cvTipo = new ComboViewer(area, SWT.READ_ONLY);
		Combo combo = cvTipo.getCombo();
		combo.setEnabled(false);
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoCreditoValeClienteEnum) element).getDescricao();
			}
		});
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setInput(TipoCreditoValeClienteEnum.values());
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(combo);
		// Empty cells that pad out the first row.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label lblCliente = new Label(area, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		// Disabled; its text comes only from the binding to creditoCliente.clienteFornecedor.nome.
		txtCliente = new Text(area, SWT.BORDER);
		txtCliente.setEnabled(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
		gdTxtCliente.widthHint = 281;
		txtCliente.setLayoutData(gdTxtCliente);
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnSelecionarCliente = new Button(area, SWT.NONE);
		btnSelecionarCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the search was cancelled and nothing changes. Otherwise the
				// customer's credit record is used, or created if missing, and set on the entry.
				// The bindings are rebuilt so the customer name appears.
				ClienteFornecedor clifor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (clifor != null) {
					if (clifor.getCreditoCliente() == null) {
						creditoCliente = new CreditoClienteViewModel().createCreditoCliente(clifor);
					} else {
						creditoCliente = clifor.getCreditoCliente();
					}
					movCredito.setCreditoCliente(creditoCliente);
					btnInfoCliente.setEnabled(true);
					buttonOk.forceFocus();
					initDataBindings();
				}
			}
		});
		formToolkit.adapt(btnSelecionarCliente, true, true);
		// Searching is possible only while the entry has no credit record, so it is disabled when
		// the dialog is built from a customer.
		btnSelecionarCliente.setEnabled(movCredito.getCreditoCliente() == null);
		
		btnInfoCliente = new Button(area, SWT.NONE);
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		// Starts disabled and is enabled only by a search selection, so creditoCliente is set
		// before its listener can run.
		btnInfoCliente.setEnabled(false);
		btnInfoCliente.setToolTipText("Mostrar observações do cliente");
		
		Label lblValor = new Label(area, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");
		
		txtValor = new MoneyTextField(area, SWT.BORDER);
		GridData gdMoneyTextField = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdMoneyTextField.widthHint = 70;
		txtValor.setLayoutData(gdMoneyTextField);
		formToolkit.adapt(txtValor, true, true);
		// Disabled: the value is filled only by abrirFormaPagamento, from the amount chosen in the
		// payment dialog.
		txtValor.setEnabled(false);
		
		Button btnPagamento = new Button(area, SWT.NONE);
		btnPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirFormaPagamento();
			}
		});
		formToolkit.adapt(btnPagamento, true, true);
		btnPagamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		Label lblFormaPagamento = new Label(area, SWT.NONE);
		lblFormaPagamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblFormaPagamento, true, true);
		lblFormaPagamento.setText("Forma de pagamento");
		
		txtFormaPagamento = new Text(area, SWT.BORDER);
		txtFormaPagamento.setEnabled(false);
		GridData gdTxtFormaPagamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtFormaPagamento.widthHint = 87;
		txtFormaPagamento.setLayoutData(gdTxtFormaPagamento);
		formToolkit.adapt(txtFormaPagamento, true, true);
		
		Label lblStatus = new Label(area, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");
		
		// Read-only and disabled, showing the entry's status chosen from all
		// StatusCreditoValeClienteEnum values.
		cvStatus = new ComboViewer(area, SWT.READ_ONLY);
		Combo comboStatus = cvStatus.getCombo();
		comboStatus.setEnabled(false);
		cvStatus.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((StatusCreditoValeClienteEnum) element).getDescricao();
			}
		});
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setInput(StatusCreditoValeClienteEnum.values());
		GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1);
		gdComboStatus.widthHint = 207;
		comboStatus.setLayoutData(gdComboStatus);
		formToolkit.paintBordersFor(comboStatus);

		// The external card field exists only for VALE entries, so txtCartaoExterno stays null for
		// other types. initDataBindings repeats this check before binding it.
		if (movCredito.getTipo().equals(TipoCreditoValeClienteEnum.VALE)) {
			Label lblCartoExterno = new Label(area, SWT.NONE);
			lblCartoExterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblCartoExterno, true, true);
			lblCartoExterno.setText("Cartão Externo");
			
			txtCartaoExterno = new Text(area, SWT.BORDER);
			txtCartaoExterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
			formToolkit.adapt(txtCartaoExterno, true, true);
		}
		
		Label lblObservao = new Label(area, SWT.NONE);
		lblObservao.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		formToolkit.adapt(lblObservao, true, true);
		lblObservao.setText("Observação");
		
		txtObservacao = formToolkit.createText(area, "", SWT.MULTI | SWT.WRAP);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 8, 4);
		gdTxtObservacao.heightHint = 30;
		gdTxtObservacao.widthHint = 25;
		txtObservacao.setLayoutData(gdTxtObservacao);
		// Limits the observation typed into the widget to 255 characters.
		txtObservacao.setTextLimit(255);
		// Empty cells that pad the rows spanned by the observation field.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		//Seção de Configurações do vale
		if (movCredito.getTipo().equals(TipoCreditoValeClienteEnum.VALE)) {
			Section sctnConfiguracoes = formToolkit.createSection(area, Section.TITLE_BAR);
			sctnConfiguracoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
			formToolkit.paintBordersFor(sctnConfiguracoes);
			sctnConfiguracoes.setText("Configurações");
			sctnConfiguracoes.setExpanded(true);

			Composite composite = formToolkit.createComposite(sctnConfiguracoes, SWT.NONE);
			formToolkit.paintBordersFor(composite);
			sctnConfiguracoes.setClient(composite);
			composite.setLayout(new GridLayout(3, false));

			btnMostrarValorVale = new Button(composite, SWT.CHECK);
			btnMostrarValorVale.setText("Mostrar valor");
			formToolkit.adapt(btnMostrarValorVale, true, true);

			btnMostrarNomeCliente = new Button(composite, SWT.CHECK);
			formToolkit.adapt(btnMostrarNomeCliente, true, true);
			btnMostrarNomeCliente.setText("Mostrar nome");

			btnMostrarDataHora = new Button(composite, SWT.CHECK);
			formToolkit.adapt(btnMostrarDataHora, true, true);
			btnMostrarDataHora.setText("Mostrar data/hora");

			bindingContext = initDataBindings();
		}
		
		
		// Binds every widget to movCredito for all entry types; the returned context replaces
		// bindingContext.
		initDataBindings();
		return area;
	}

	/**
	 * Returns without opening anything when the credit record has no customer; otherwise shows
	 * that customer's observations in a modal dialog.
	 */
	protected void openObservacaoClienteDialog() {
		if (creditoCliente.getClienteFornecedor() == null) {
			return;
		}
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(creditoCliente.getClienteFornecedor());
		dialog.open();
	}
	
	/**
	 * Each check below either sets an error message and returns, keeping the dialog open, or falls
	 * through. Only an entry that passes all of them reaches super.okPressed. A
	 * ValidationException from validar is logged and its message shown.
	 */
	@Override
	protected void okPressed() {
		try {
			validar(movCredito);
			movCredito.setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			// Credit sold on store credit or bank slip needs a named customer. Either a missing
			// credit record or a record without a customer stops it.
			if ((movCredito.getFormaPagamento().getForma().equals(FormaPagamentoEnum.CREDIARIO) || 
					movCredito.getFormaPagamento().getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO))
					&& (movCredito.getCreditoCliente() == null || 
					movCredito.getCreditoCliente().getClienteFornecedor() == null)) {
				setErrorMessage("Selecione um cliente para realizar o parcelamento");
				return;
			}
			// Compares against the current moment, so a date set for tomorrow is rejected; a null
			// date passes this check.
			if (movCredito.getDataMovimentacao() != null && movCredito.getDataMovimentacao().after(new Date())) {
				setErrorMessage("A data do lançamento de crédito não pode ser posterior à data atual!");
				return;
			}
			if (movCredito.getCreditoCliente() != null) {
				validar(movCredito.getCreditoCliente());
			}
			
			// An empty card number skips the lookup. The lookup uses the trimmed text, so " 123 "
			// is checked as "123", while the entry keeps the untrimmed value.
			if (movCredito.getNumeroCartaoExterno() != null && !movCredito.getNumeroCartaoExterno().isEmpty()) {
				MovimentacaoCreditoEntrada findValeHash = viewModel.findValeHash(movCredito.getNumeroCartaoExterno().trim());
				if (findValeHash != null) {
					setErrorMessage("Já foi lançado um vale com o numero do cartão: " + movCredito.getNumeroCartaoExterno().trim());
					return;
				}
			}
			
			// The hash is created only after every other check has passed. The checkbox states are
			// copied into fields because super.okPressed closes the dialog, and callers read the
			// getters afterwards.
			if (movCredito.getTipo().equals(TipoCreditoValeClienteEnum.VALE)) {
				movCredito.setHashVale(viewModel.createHashValePresente(movCredito));
				mostrarValorVale = btnMostrarValorVale.getSelection();
				mostrarNomeCliente = btnMostrarNomeCliente.getSelection();
				mostrarDataHora = btnMostrarDataHora.getSelection();
			}
		} catch (ValidationException e) {
			log.error(e);
			setErrorMessage(e.getMessage());
			return;
		}
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 505 by 519 pixels.
		return new Point(505, 519);
	}
	/**
	 * Builds a new context on each call. Plain-object observables do not notice changes made in
	 * code to movCredito or its nested objects, so rebuilding is how the widgets pick up a new
	 * customer or payment. Date and money text go through DataBindHelper converters in each
	 * direction.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDatagetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtData);
		IObservableValue<Object> dataMovimentacaoMovCreditoObserveValue = PojoProperties.value("dataMovimentacao").observe(movCredito);
		bindingContext.bindValue(observeTextTxtDatagetControlObserveWidget, dataMovimentacaoMovCreditoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextMoneyTextFieldObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorMovCreditoObserveValue = PojoProperties.value("valor").observe(movCredito);
		bindingContext.bindValue(observeTextMoneyTextFieldObserveWidget, valorMovCreditoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		// Observed with SWT.NONE, so only the model feeds this disabled field; the nested path
		// reads the description of the chosen payment form.
		IObservableValue<String> observeTextTxtPagamentoFieldObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtFormaPagamento);
		IObservableValue<Object> formaObserveValue = PojoProperties.value("formaPagamento.forma.descricaoForma").observe(movCredito);
		bindingContext.bindValue(observeTextTxtPagamentoFieldObserveWidget, formaObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionComboViewer = ViewerProperties.singleSelection().observe(cvTipo);
		IObservableValue<Object> tipotipoMovCreditoObserveValue = PojoProperties.value("tipo").observe(movCredito);
		bindingContext.bindValue(observeSingleSelectionComboViewer, tipotipoMovCreditoObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionComboViewerStatus = ViewerProperties.singleSelection().observe(cvStatus);
		IObservableValue<Object> statusstatusMovCreditoObserveValue = PojoProperties.value("status").observe(movCredito);
		bindingContext.bindValue(observeSingleSelectionComboViewerStatus, statusstatusMovCreditoObserveValue, null, null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoMovCreditoObserveValue = PojoProperties.value("observacao").observe(movCredito);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoMovCreditoObserveValue, null, null);
		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCliente);
		IObservableValue<Object> creditoClienteclienteFornecedornomeMovCreditoObserveValue = PojoProperties.value("creditoCliente.clienteFornecedor.nome").observe(movCredito);
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, creditoClienteclienteFornecedornomeMovCreditoObserveValue, null, null);

		// Needed because txtCartaoExterno is created only for VALE entries.
		if (movCredito.getTipo().equals(TipoCreditoValeClienteEnum.VALE)) {
			IObservableValue<String> observeTextTxtCartaoExternoObserveWidget1 = WidgetProperties.text(SWT.Modify).observe(txtCartaoExterno);
			IObservableValue<Object> observacaoCartaoExternoObserveValue = PojoProperties.value("numeroCartaoExterno").observe(movCredito);
			bindingContext.bindValue(observeTextTxtCartaoExternoObserveWidget1, observacaoCartaoExternoObserveValue, null, null);
		}
	
		return bindingContext;
	}
	/**
	 * Cancelling the payment dialog leaves the entry unchanged. On OK the payment is linked back
	 * to the entry and set on it, and its amount becomes the entry's value, the only place that
	 * value is set here. The bindings are then rebuilt so the value and payment fields refresh.
	 */
	public void abrirFormaPagamento() {
		FormaPagamentoCreditoDialog dialog = new FormaPagamentoCreditoDialog(movCredito);
		if (dialog.open() != Window.OK)
			return;
		
		dialog.getFormaPagamento().setMovCredito(movCredito);
		movCredito.setFormaPagamento(dialog.getFormaPagamento());
		movCredito.setValor(dialog.getFormaPagamento().getValor());
		isMovimentar = dialog.isMovimentar();
		initDataBindings();
		buttonOk.forceFocus();
	}
	/**
	 * Valid after the dialog closes with OK; false after a cancel or for non-VALE entries.
	 */
	public boolean getMostrarValorVale() {
		return mostrarValorVale;
	}
	public boolean getMostrarNomeCliente() {
		return mostrarNomeCliente;
	}
	public boolean isMostrarDataHora() {
		return mostrarDataHora;
	}
	/**
	 * A later successful okPressed on a VALE entry overwrites whatever is set here.
	 */
	public void setMostrarDataHora(boolean mostrarDataHora) {
		this.mostrarDataHora = mostrarDataHora;
	}
	public MovimentacaoCreditoEntrada getMovCredito() {
		return movCredito;
	}
	/**
	 * Null when the dialog was built from an entry and no customer was picked in the search.
	 */
	public CreditoCliente getCreditoCliente() {
		return creditoCliente;
	}
	@Override
	public String getTitleDialog() {
		// A VALE entry that is a gift voucher uses the description from the preferences, any other
		// VALE is titled as a shopping voucher, and every other type as a credit entry.
		return movCredito.getTipo().equals(TipoCreditoValeClienteEnum.VALE) ? movCredito.isValePresente()? "Lançamento de " + DESCRICAO_PARAMETRIZADA_VALES : "Lançamento de vale compras" : "Lançamento de crédito";
	}
	@Override
	public String getMessageDialog() {
		return "";
	}
	/**
	 * Tells the caller what the payment dialog chose; false if that dialog was never confirmed.
	 */
	public boolean isMovimentar() {
		return isMovimentar;
	}
	@Override
	public Image getImageDialog() {
		// Picks the icon by the same type and gift-voucher tests as the title.
		return movCredito.getTipo().equals(TipoCreditoValeClienteEnum.VALE)? movCredito.isValePresente()? ResourceManager.getPluginImage("venda/money32.png") : ResourceManager.getPluginImage("venda/auxiliarVenda32.png")  : ResourceManager.getPluginImage("financeiro/person_credit32.png");
	}
}
