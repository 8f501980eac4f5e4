/*
 * Builds an SWT dialog where the user enters a toll voucher: who pays it and their CPF/CNPJ, the
 * supplier's CNPJ, the receipt number and the value. Every widget feeds one ValePedagio instance,
 * some from listeners, some through JFace data bindings, and okPressed copies the remaining text
 * fields in before validating. Picking EMITENTE_MDFE fills the logged company's CNPJ and locks the
 * field, the lookup buttons fill a field from a selection dialog and lock it, and the clear
 * buttons unlock it and rebuild the bindings. OK closes only after validation and the CPF/CNPJ
 * checks pass, and getVale then returns the filled object.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.ResponsavelValePedagioEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class ValePedagioDialog extends VelvonorDialog {
	/**
	 * Rebuilt by updateDataBind each time a clear button runs; the old context is disposed first
	 * so two sets of bindings never write the same model.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Used to adapt buttons, labels and sections to the forms look; it is tied to the default
	 * display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * The single model instance shared by the combo and button listeners, the focus listener, the
	 * bindings, okPressed and getVale, so all of them see the same values.
	 */
	private ValePedagio valePedagio = new ValePedagio();

	private Text txtCpfCnpjResp;
	private Label lblResponsavel;
	
	private ComboViewer cvResponsavel;
	private Combo comboResponsavel;
	private Section sctnValePedagio;
	private Label lblNumeroComprovante;
	private Composite compositeValePedagio;
	private Text txtNumeroComprovante;
	private Text txtValorPedagio;
	private Section sctnFornecedor;
	private Text txtCpfCnpjFornecedor;
	private Label lblValorPedagio;

	private Button btnLimparCliente;
	private Button btnLimparFornecedor;
	private Button btnSelecionarCliente;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		formToolkit.paintBordersFor(area);
		area.setLayout(new GridLayout(4, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		setTituloSection("Responsável pelo vale-pedágio");

		lblResponsavel = new Label(area, SWT.NONE);
		lblResponsavel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblResponsavel.setText("Responsável");

		cvResponsavel = new ComboViewer(area, SWT.READ_ONLY);
		cvResponsavel.setContentProvider(ArrayContentProvider.getInstance());
		cvResponsavel.setInput(ResponsavelValePedagioEnum.values());
		cvResponsavel.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ResponsavelValePedagioEnum) element).getDescricao();
			}
		});

		comboResponsavel = cvResponsavel.getCombo();
		comboResponsavel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 3, 1));
		// Runs only on a user selection, because the programmatic select below does not send a
		// selection event.
		comboResponsavel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ResponsavelValePedagioEnum emissor = (ResponsavelValePedagioEnum) SelectionHelper
						.getObject(cvResponsavel.getSelection());

				// For EMITENTE_MDFE the payer is the logged company, so its CNPJ is written to the
				// model and the field, and the field plus both buttons are disabled so it cannot
				// be replaced.
				if (emissor.equals(ResponsavelValePedagioEnum.EMITENTE_MDFE)) {
					valePedagio.setCnpjPagamento(EmpresaHelper.getEmpresaLogada().getCnpj());
					txtCpfCnpjResp.setText(valePedagio.getCnpjPagamento());
					txtCpfCnpjResp.setEnabled(false);
					btnSelecionarCliente.setEnabled(false);
					btnLimparCliente.setEnabled(false);
				} else {
					valePedagio.setCnpjFornecedora(null);					
					txtCpfCnpjResp.forceFocus();
					
					txtCpfCnpjResp.setEnabled(true);
					txtCpfCnpjResp.setText("");
					
					btnSelecionarCliente.setEnabled(true);
					btnLimparCliente.setEnabled(true);
					
				}
			}
		});

		// Preselects the second constant of ResponsavelValePedagioEnum.values(); since no event
		// fires, the payer field and its buttons start enabled and empty.
		comboResponsavel.select(1);

		Label lblCpfCnpjResp = new Label(area, SWT.NONE);
		lblCpfCnpjResp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpfCnpjResp.setText("CPF/CNPJ");

		// NumberTextField is used for the payer CPF/CNPJ; its text is bound to cnpjPagamento with
		// SWT.Modify, so every edit reaches the model.
		txtCpfCnpjResp = new NumberTextField(area, SWT.BORDER);
		GridData gdTxtCpfCnpjResp = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCpfCnpjResp.widthHint = 120;
		txtCpfCnpjResp.setLayoutData(gdTxtCpfCnpjResp);
		txtCpfCnpjResp.setToolTipText("Informe o CPF ou CNPJ do responsável pelo vale-pedágio");

		btnSelecionarCliente = new Button(area, SWT.NONE);
		btnSelecionarCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor clifor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();				
				// A null result leaves the field and model untouched; otherwise the chosen
				// document is stored and the field locked until the clear button is pressed.
				if (clifor != null) {
					valePedagio.setCnpjPagamento(clifor.getCpfCnpj());
					txtCpfCnpjResp.setText(valePedagio.getCnpjPagamento());
					txtCpfCnpjResp.setEnabled(false);
				}
			}
		});
		
		formToolkit.adapt(btnSelecionarCliente, true, true);
		
		btnLimparCliente = new Button(area, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				// Resets the payer in model and widget, re-enables typing, then rebuilds bindings
				// so the cleared value is not overwritten by a stale binding.
				valePedagio.setCnpjPagamento(null);
				txtCpfCnpjResp.setText("");
				txtCpfCnpjResp.setEnabled(true);
				
				updateDataBind();
			}
		});
		
		btnLimparCliente.setImage(ResourceManager
				.getPluginImage("funcoes/clear16.png"));
		
		formToolkit.adapt(btnLimparCliente, true, true);
		// Empty label filling a grid cell before the section, which spans all four columns.
		new Label(area, SWT.NONE);

		sctnFornecedor = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnFornecedor = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		// Height fits only the title bar; this section has no client and serves as a header for
		// the supplier row below it.
		gd_sctnFornecedor.heightHint = 27;
		sctnFornecedor.setLayoutData(gd_sctnFornecedor);
		formToolkit.paintBordersFor(sctnFornecedor);
		sctnFornecedor.setText("Fornecedor");

		Label lblCpfCnpjFornecedor = new Label(area, SWT.NONE);
		lblCpfCnpjFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpfCnpjFornecedor.setText("CNPJ");

		txtCpfCnpjFornecedor = new NumberTextField(area, SWT.BORDER);
		GridData gdTxtCpfCnpjFornecedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCpfCnpjFornecedor.widthHint = 120;
		txtCpfCnpjFornecedor.setLayoutData(gdTxtCpfCnpjFornecedor);
		txtCpfCnpjFornecedor.setToolTipText("Informe o CNPJ do fornecedor do vale-pedágio");

		Button btnSelecionarFornecedor = new Button(area, SWT.NONE);
		btnSelecionarFornecedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Same pattern as the payer lookup but with a supplier-only selection dialog and the
		// cnpjFornecedora property.
		btnSelecionarFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor clifor = DialogHelper.openClienteFornecedorAllFornecedorValeSelectionDialog();

				if (clifor != null) {
					valePedagio.setCnpjFornecedora(clifor.getCpfCnpj());  
					txtCpfCnpjFornecedor.setText(valePedagio.getCnpjFornecedora());
					txtCpfCnpjFornecedor.setEnabled(false);
				}
			}
		});
		
		formToolkit.adapt(btnSelecionarFornecedor, true, true);
		
		btnLimparFornecedor = new Button(area, SWT.NONE);
		btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				// Clears the supplier in model and widget and re-enables typing before rebinding.
				valePedagio.setCnpjFornecedora(null);
				txtCpfCnpjFornecedor.setText("");
				txtCpfCnpjFornecedor.setEnabled(true);
				
				updateDataBind();
			}
		});
		
		btnLimparFornecedor.setImage(ResourceManager
				.getPluginImage("funcoes/clear16.png"));
		
		formToolkit.adapt(btnLimparFornecedor, true, true);
		new Label(area, SWT.NONE);

		sctnValePedagio = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnValePedagio = new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1);
		gdSctnValePedagio.heightHint = 133;
		sctnValePedagio.setLayoutData(gdSctnValePedagio);
		formToolkit.paintBordersFor(sctnValePedagio);
		sctnValePedagio.setText("Vale-pedágio");

		// The section's client holds a two-column label/field grid for receipt number and value.
		compositeValePedagio = formToolkit.createComposite(sctnValePedagio, SWT.NONE);
		formToolkit.paintBordersFor(compositeValePedagio);
		sctnValePedagio.setClient(compositeValePedagio);
		compositeValePedagio.setLayout(new GridLayout(2, false));

		lblNumeroComprovante = new Label(compositeValePedagio, SWT.NONE);
		lblNumeroComprovante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroComprovante, true, true);
		lblNumeroComprovante.setText("Número comprovante");

		txtNumeroComprovante = new NumberTextField(compositeValePedagio,
				SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
		GridData gd_txtNumeroComprovante = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtNumeroComprovante.widthHint = 162;
		txtNumeroComprovante.setLayoutData(gd_txtNumeroComprovante);
		txtNumeroComprovante.setToolTipText("Informe o número do comprovante de compra");
		// At most 20 characters may be typed into the receipt number.
		txtNumeroComprovante.setTextLimit(20);
		// Right-to-left orientation keeps the digits aligned to the right edge of the field.
		txtNumeroComprovante.setOrientation(SWT.RIGHT_TO_LEFT);

		lblValorPedagio = new Label(compositeValePedagio, SWT.NONE);
		lblValorPedagio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorPedagio, true, true);
		lblValorPedagio.setText("Valor do vale-pedágio");

		txtValorPedagio = new MoneyTextField(compositeValePedagio,
				SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
		txtValorPedagio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorPedagio.setTextLimit(20);				
		txtValorPedagio.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all on focus lets a new amount replace the old one in a single
				// keystroke.
				txtValorPedagio.selectAll();
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				// An empty field is skipped, so the previous valorVale stays; otherwise "1.234,56"
				// loses its dots to "1234,56", the comma becomes a dot, giving BigDecimal 1234.56.
				if(!txtValorPedagio.getText().isEmpty()) { 
					// Converte o valor formatado (ex.: 1.234,56) para BigDecimal
					BigDecimal valorPedagio = new BigDecimal(txtValorPedagio.getText().replace(".", "").replace(',', '.'));								
					valePedagio.setValorVale(valorPedagio);
				}
			}
		});
		txtValorPedagio.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {

			}
		});
		
		// Puts the cursor in the payer CPF/CNPJ field when the dialog opens.
		txtCpfCnpjResp.forceFocus();
		
		return area;
	}
	
	/**
	 * Returns the same instance the dialog edited, so callers should read it only after OK closed
	 * the dialog.
	 */
	public ValePedagio getVale() {
		return valePedagio;
	}
	
	@Override
	protected void okPressed() {
		try {
			// Copied by hand because the receipt number binding does not listen to edits; an empty
			// field keeps any earlier value.
			if(!txtNumeroComprovante.getText().isEmpty())
				valePedagio.setNumeroComprovante(txtNumeroComprovante.getText());
			
			// Both CPF/CNPJ texts pass through FormatterHelper.normalizarString before being
			// stored, overriding what the bindings wrote.
			if(txtCpfCnpjFornecedor != null)
				valePedagio.setCnpjFornecedora(FormatterHelper.normalizarString(txtCpfCnpjFornecedor.getText()));
			
			if(txtCpfCnpjResp != null)
				valePedagio.setCnpjPagamento(FormatterHelper.normalizarString(txtCpfCnpjResp.getText()));

			// A ValidationException from this call or from the steps above is shown by
			// showValidationDialog and the dialog stays open.
			validar (valePedagio);

			// If either document fails ValidatorHelper.isCpfCnpjValido, the method returns and the
			// dialog stays open; this code shows no message for that case.
			if(!ValidatorHelper.isCpfCnpjValido(valePedagio.getCnpjFornecedora()) || !ValidatorHelper.isCpfCnpjValido(valePedagio.getCnpjPagamento())) 
				return;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage()); 
			return;
		}

		// Reached only when every check passed, so the dialog closes with the filled model.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Opens 350 pixels wide and 440 high.
		return new Point(350, 440);
	}

	@Override
	public String getTitleDialog() {
		return "Vale-pedágio";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados do vale-pedágio";
	}

	@Override
	public Image getImageDialog() {
		// No image is shown in the dialog header.
		return null;
	}
	
	private void updateDataBind() {
		// Disposing first detaches the old bindings from the widgets and model.
		if (bindingContext != null)
			bindingContext.dispose();

		// Values typed by hand are kept in the model, so the new bindings do not blank them.
		if (!txtCpfCnpjResp.getText().isEmpty())
			valePedagio.setCnpjPagamento(txtCpfCnpjResp.getText());
		if (!txtCpfCnpjFornecedor.getText().isEmpty())
			valePedagio.setCnpjFornecedora(txtCpfCnpjFornecedor.getText());
		if (!txtNumeroComprovante.getText().isEmpty())
			valePedagio.setNumeroComprovante(txtNumeroComprovante.getText());

		// initDataBinding also assigns bindingContext itself; the assignment here stores the same
		// object.
		bindingContext = initDataBinding();
	}

	/**
	 * Binds four widget texts to ValePedagio properties; each binding, when created, copies the
	 * model value into its widget, which is why updateDataBind saves typed text first.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();

		// SWT.Modify makes each keystroke in the payer field update cnpjPagamento.
		IObservableValue<String> observeTextTxtCpfCnpjRespObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpjResp);
		IObservableValue<Object> cpfCnpjResponsavelObserveValue = PojoProperties.value("cnpjPagamento").observe(valePedagio);
		bindingContext.bindValue(observeTextTxtCpfCnpjRespObserveWidget, cpfCnpjResponsavelObserveValue, null, null);

		IObservableValue<String> observeTextTxtCpfCnpjFornecedoraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpjFornecedor);
		IObservableValue<Object> cpfCnpjFornecedoraObserveValue = PojoProperties.value("cnpjFornecedora").observe(valePedagio);
		bindingContext.bindValue(observeTextTxtCpfCnpjFornecedoraObserveWidget, cpfCnpjFornecedoraObserveValue, null, null);
		
		// Observed with SWT.NONE, so the binding does not push typed text to numeroComprovante;
		// okPressed and updateDataBind copy it instead.
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumeroComprovante);
		IObservableValue<Object> numeroComprovanteObserveValue = PojoProperties.value("numeroComprovante").observe(valePedagio);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroComprovanteObserveValue, null, null);

		// Also observed with SWT.NONE, so typed amounts reach valorVale through the focusLost
		// listener, not through this binding.
		IObservableValue<String> observeTextValorValeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorPedagio);
		IObservableValue<Object> valorValeObserveValue = PojoProperties.value("valorVale").observe(valePedagio);
		// Converters go text to BigDecimal toward the model and BigDecimal to money text toward
		// the widget.
		bindingContext.bindValue(observeTextValorValeObserveWidget, valorValeObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 15));
	
		return bindingContext;
	}
}
