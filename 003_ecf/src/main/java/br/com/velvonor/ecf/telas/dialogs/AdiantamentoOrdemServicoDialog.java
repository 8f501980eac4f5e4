/*
 * Shows a form for recording an advance payment against a service order. The client's name and
 * available balance are shown read-only, and the date, payment method and amount can be edited.
 * The constructors put the advance and the balance into a view model and keep the client.
 * createDialogArea builds the widgets and then schedules initDataBinding, which links each widget
 * to a property of the advance, the view model or the client, so input updates those objects
 * directly. okPressed checks the bound advance before the dialog closes, and callers read the
 * edited advance back through getAdiantamentoOrdem.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdiantamentoOrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdiantamentoOrdemServicoDialog extends VelvonorDialog {

	/**
	 * Assigned only when the deferred binding step runs, so it is null while createDialogArea is
	 * still executing.
	 */
	private DataBindingContext bindingContext;

	/**
	 * Holds the advance being edited and the balance that caps its amount. It is created here so
	 * every constructor can fill it.
	 */
	private AdiantamentoOrdemServicoViewModel viewModel = new AdiantamentoOrdemServicoViewModel();

	private DateChooserComboAdapter dateChooserComboAdapter;
	private Text txtValor;
	private ComboViewer cvForma;
	private Text txtCliente;
	private Text txtSaldoCliente;

	/**
	 * Supplies the read-only client name and the credit that okPressed checks.
	 */
	private ClienteFornecedor clienteFornecedor;

	/**
	 * Uses the caller's balance, instead of the client's credit, as the upper limit for the
	 * advance.
	 */
	public AdiantamentoOrdemServicoDialog(AdiantamentoOrdemServico adiantamentoOrdem,
			ClienteFornecedor clienteFornecedor, BigDecimal saldo) {
		this.viewModel.setAdiantamentoOrdemServico(adiantamentoOrdem);
		this.clienteFornecedor = clienteFornecedor;
		this.viewModel.setSaldo(saldo);
	}
	
	/**
	 * Takes the balance from the client's credit value, so both the client and its credit must be
	 * non-null when this constructor is called.
	 */
	public AdiantamentoOrdemServicoDialog(AdiantamentoOrdemServico adiantamentoOrdem,
			ClienteFornecedor clienteFornecedor) {
		this.viewModel.setAdiantamentoOrdemServico(adiantamentoOrdem);
		this.clienteFornecedor = clienteFornecedor;
		this.viewModel.setSaldo(this.clienteFornecedor.getCreditoCliente().getValorCredito());
	}

	/**
	 * Leaves the advance, the balance and the client all unset.
	 */
	public AdiantamentoOrdemServicoDialog() {

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Four columns: the client row is one label plus a field spanning three cells, and each
		// later row holds two label/field pairs (Data with Forma, Saldo with Valor).
		container.setLayout(new GridLayout(4, false));

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");

		txtCliente = new Text(container, SWT.BORDER);
		// Disabled because the name only displays the client's nome through the binding.
		txtCliente.setEnabled(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

		Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data");

		// The dd/MM/yyyy pattern matches the date converters used in initDataBinding.
		dateChooserComboAdapter = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO,
				new DateFormatter("dd/MM/yyyy"));

		GridData gdDateChooserComboAdapter = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDateChooserComboAdapter.widthHint = 110;

		dateChooserComboAdapter.setLayoutData(gdDateChooserComboAdapter);
		// Selecting all the text on focus lets the user replace the whole date by typing.
		dateChooserComboAdapter.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				dateChooserComboAdapter.getControl().selectAll();
			}

		});

		Label lblForma = new Label(container, SWT.NONE);
		lblForma.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblForma.setText("Forma");

		// Read-only, so the user can only pick a listed enum value and cannot type free text.
		cvForma = new ComboViewer(container, SWT.READ_ONLY);
		Combo comboForma = cvForma.getCombo();

		cvForma.setContentProvider(ArrayContentProvider.getInstance());
		// The label provider casts each element back to FormaPagamentoEnum, so the input must
		// contain only enum values.
		cvForma.setInput(FormaPagamentoEnum.getFormasLancamentoCredito());
		cvForma.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getDescricaoForma();
			}

		});
		comboForma.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblMontante = new Label(container, SWT.NONE);
		lblMontante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMontante.setText("Saldo");

		// Disabled: it shows the view model's saldo, which is the cap that okPressed compares the
		// amount against.
		txtSaldoCliente = new MoneyTextField(container, SWT.BORDER);
		txtSaldoCliente.setEnabled(false);
		txtSaldoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(container, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Runs initDataBinding in a later UI event, after createDialogArea has returned. Until
		// then the widgets are empty and bindingContext is null.
		Display.getDefault().asyncExec(() -> {
			bindingContext = initDataBinding();
		});

		// Puts the cursor in the amount field, which is the value the dialog message asks for.
		txtValor.forceFocus();
		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 280);
	}

	@Override
	public String getTitleDialog() {
		return "Adiantamento Ordem de Serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o valor a ser adiantado para a ordem de serviço";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * validar may throw ValidationException, and its message is shown. The checks after it run in
	 * order, and the first failing check sets an error message and keeps the dialog open.
	 */
	@Override
	protected void okPressed() {
		try {

			validar(this.viewModel.getAdiantamentoOrdemServico());

			if (clienteFornecedor.getCreditoCliente() == null) {
				this.setErrorMessage("O cliente selecionado não possui crédito disponivel.");
				return;
			}

			// compareTo(ZERO) < 1 means zero or negative. For example, 0.00 compares as 0 and is
			// rejected, while 5.00 compares as 1 and passes. getValor must be non-null here.
			if (this.viewModel.getAdiantamentoOrdemServico().getValor().compareTo(BigDecimal.ZERO) < 1) {
				this.setErrorMessage("O valor do adiantamento não pode '0'.");
				return;
			}

			// An amount equal to the balance is allowed. With a balance of 100.00, an advance of
			// 100.00 passes and 100.01 is rejected.
			if (this.viewModel.getAdiantamentoOrdemServico().getValor().compareTo(this.viewModel.getSaldo()) > 0) {
				this.setErrorMessage("O valor do adiantamento não pode ser superior ao valor do saldo.");
				return;
			}

			// Closes with OK only after every check has passed.
			super.okPressed();
		} catch (ValidationException e) {
			this.setErrorMessage(e.getMessage());
		}
	}

	/**
	 * Each bindValue pairs a widget observable with a property observable looked up by name, so
	 * the strings must match the bound objects' getters and setters. Converters turn text into
	 * Date or BigDecimal and back; dates use the dd/MM/yyyy pattern.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// The selected enum value is written to the advance's forma property, and the current
		// forma is selected in the combo.
		IObservableValue<Object> observeSingleSelectionCvForma = ViewerProperties.singleSelection().observe(cvForma);
		IObservableValue<Object> formaViewModelgetAdiantamentoOrdemServicoObserveValue = PojoProperties
				.value("forma").observe(viewModel.getAdiantamentoOrdemServico());
		bindingContext.bindValue(observeSingleSelectionCvForma, formaViewModelgetAdiantamentoOrdemServicoObserveValue,
				null, null);
		IObservableValue<String> observeTextDateChooserComboAdaptergetControlObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(dateChooserComboAdapter.getControl());
		IObservableValue<Object> dataAdiantamentoViewModelgetAdiantamentoOrdemServicoObserveValue = PojoProperties
				.value("dataAdiantamento").observe(viewModel.getAdiantamentoOrdemServico());
		bindingContext.bindValue(observeTextDateChooserComboAdaptergetControlObserveWidget,
				dataAdiantamentoViewModelgetAdiantamentoOrdemServicoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter("dd/MM/yyyy"));
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValor);
		IObservableValue<Object> valorViewModelgetAdiantamentoOrdemServicoObserveValue = PojoProperties.value("valor")
				.observe(viewModel.getAdiantamentoOrdemServico());
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorViewModelgetAdiantamentoOrdemServicoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<Object> saldoViewModelgetAdiantamentoOrdemServicoObserveValue = PojoProperties.value("saldo")
				.observe(viewModel.getAdiantamentoOrdemServico());
		bindingContext.bindValue(observeTextTxtValorObserveWidget, saldoViewModelgetAdiantamentoOrdemServicoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		// With SWT.NONE, no widget event is observed, so these disabled fields only display model
		// values.
		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCliente);
		IObservableValue<Object> nomeClienteFornecedorObserveValue = PojoProperties.value("nome")
				.observe(clienteFornecedor);
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, nomeClienteFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtSaldoClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtSaldoCliente);
		// Observes saldo on the view model rather than the advance, so the field shows the balance
		// set by the constructor.
		IObservableValue<Object> valorCreditoClienteFornecedorObserveValue = PojoProperties.value("saldo")
				.observe(viewModel);
		bindingContext.bindValue(observeTextTxtSaldoClienteObserveWidget, valorCreditoClienteFornecedorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		return bindingContext;
	}

	/**
	 * Returns the advance held by the view model, which the bindings update as the user edits.
	 */
	public AdiantamentoOrdemServico getAdiantamentoOrdem() {
		return this.viewModel.getAdiantamentoOrdemServico();
	}
}
