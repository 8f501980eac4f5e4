/*
 * Builds and runs a form dialog that edits one card-machine parameter (validity date, credit type,
 * starting instalment, bank fee, deposit-forecast days, advance fee and instalment surcharge) for
 * a MaquinaCartao. Either constructor fixes the ParametroMaquina being edited, and
 * createDialogArea lays out the widgets in a four-column grid before binding each one to that
 * object's properties through a JFace DataBindingContext. Edits flow straight into the shared
 * parametroMaquina as the user types or selects. On OK the object gets the logged-in company and a
 * processed validity date, is validated, and is appended to its machine's parameter list. Only
 * then does the dialog close.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.MaquinaCartaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Both constructors leave parametroMaquina non-null and linked to a machine. The widgets and
 * bindings only exist after createDialogArea runs.
 */
public class CadastroParametroMaquinaCartaoDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Both constructors give this view model the same machine that the edited parameter points to.
	 */
	private MaquinaCartaoViewModel viewModel = new MaquinaCartaoViewModel();

	private ParametroMaquina parametroMaquina;
	private DataBindingContext bindingContext;
	private ComboViewer cvTipoCredito;
	private Spinner spinnerNumeroParcelas;
	private Spinner spinnerPrevisaoDepositosDias;
	private Text txtTaxaBancaria;
	private Text txtDataVigencia;
	private Text txtTaxaAdiantamento;
	private Text txtAcrescimoParcelas;
	/**
	 * Edits an existing parameter. Its machine is read immediately, so the argument must be
	 * non-null.
	 */
	public CadastroParametroMaquinaCartaoDialog(ParametroMaquina parametroMaquinaCartao) {
		 super(false);
		 this.parametroMaquina = parametroMaquinaCartao;
		 viewModel.setMaquina(parametroMaquina.getMaquinaCartao());
		}
	
	/**
	 * Creates a blank ParametroMaquina already attached to the given machine. The machine's
	 * parameter list is not touched until OK passes validation.
	 */
	public CadastroParametroMaquinaCartaoDialog(MaquinaCartao maquinaCartao) {
		 super(false);
		 this.parametroMaquina = new ParametroMaquina();
		 parametroMaquina.setMaquinaCartao(maquinaCartao);
		 viewModel.setMaquina(maquinaCartao);
		}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent dialog's area is reused and given a one-column grid, so the section fills the
		// whole area.
		Composite compositeTop = (Composite) super.createDialogArea(parent);
		formToolkit.paintBordersFor(compositeTop);
		compositeTop.setLayoutData(new GridData(GridData.FILL_BOTH));
		compositeTop.setLayout(new GridLayout(1, false));
		
		Section sectionCadastroParametro = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sectionCadastroParametro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sectionCadastroParametro.setText("Dados do Parâmetro");
		formToolkit.paintBordersFor(sectionCadastroParametro);
		
		Composite compositeCadastroParametro = new Composite(sectionCadastroParametro, SWT.NONE);
		formToolkit.adapt(compositeCadastroParametro);
		formToolkit.paintBordersFor(compositeCadastroParametro);
		sectionCadastroParametro.setClient(compositeCadastroParametro);
		// Four columns hold two label/field pairs per row. The widget creation order below decides
		// which cell each control lands in.
		compositeCadastroParametro.setLayout(new GridLayout(4, false));
		
		Label lblVigncia = new Label(compositeCadastroParametro, SWT.NONE);
		lblVigncia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVigncia, true, true);
		lblVigncia.setText("Vigência");
		
		// Only the Text control produced by the formatter wrapper is kept, and the date binding
		// observes that Text.
		txtDataVigencia = new VelvonorFormattedDateText(compositeCadastroParametro, SWT.BORDER, VelvonorFormattedDateText.TipoDateFormatterEnum.DATE_FORMAT).getControl();
		GridData gdTxtDataVigencia = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtDataVigencia.widthHint = 99;
		txtDataVigencia.setLayoutData(gdTxtDataVigencia);
		
		Label lblTipoDoCrdito = new Label(compositeCadastroParametro, SWT.NONE);
		lblTipoDoCrdito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDoCrdito, true, true);
		lblTipoDoCrdito.setText("Tipo do crédito");
		
		cvTipoCredito = new ComboViewer(compositeCadastroParametro, SWT.READ_ONLY);
		
		Combo comboTipoCredito = cvTipoCredito.getCombo();
		// When a credit type is picked, the spinner is enabled only for CREDITOPARCELADO. Any
		// other type forces the model's parcelas to 1. The type is read from the bound model
		// rather than from the event.
		comboTipoCredito.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(parametroMaquina.getTipoCredito() != null){
					spinnerNumeroParcelas.setEnabled(parametroMaquina.getTipoCredito().equals(TipoCreditoEnum.CREDITOPARCELADO));
					if(!parametroMaquina.getTipoCredito().equals(TipoCreditoEnum.CREDITOPARCELADO))
						parametroMaquina.setParcelas(1L);
						
				}
			}
		});
				
		cvTipoCredito.setContentProvider(ArrayContentProvider.getInstance());
		// The label provider below casts every element to TipoCreditoEnum, so this input must hold
		// only those values.
		cvTipoCredito.setInput(TipoCreditoEnum.getTipoCredito());
		cvTipoCredito.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((TipoCreditoEnum)element).getDescricao();
			}
		});
		comboTipoCredito.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoCredito);
		
		Label lblAtParcelas = new Label(compositeCadastroParametro, SWT.NONE);
		lblAtParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAtParcelas, true, true);
		lblAtParcelas.setText("A partir da parcela");
		
		spinnerNumeroParcelas = new Spinner(compositeCadastroParametro, SWT.BORDER);
		spinnerNumeroParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		spinnerNumeroParcelas.setMinimum(0);
		// These minimum and initial values only apply until updateDataBind runs. By default
		// bindValue then copies the model's parcelas into the widget.
		spinnerNumeroParcelas.setSelection(1);
		
		// For a new parameter (type still null) the spinner starts enabled. An edited
		// non-instalment parameter opens with it disabled.
		spinnerNumeroParcelas.setEnabled(parametroMaquina.getTipoCredito() == null || parametroMaquina.getTipoCredito().equals(TipoCreditoEnum.CREDITOPARCELADO));
		formToolkit.adapt(spinnerNumeroParcelas);
		formToolkit.paintBordersFor(spinnerNumeroParcelas);
		
		// Shows an info icon on the spinner whose hover text explains that the parameter applies
		// from this instalment onward.
		ControlDecoration controlDecorationInformativo = new ControlDecoration(spinnerNumeroParcelas, SWT.TOP | SWT.RIGHT);
		controlDecorationInformativo.setShowHover(true);
		controlDecorationInformativo.setDescriptionText("Esse parâmetro será aplicado dessa parcela em diante, até encontrar um parâmetro com número de parcelas maior");
		controlDecorationInformativo.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		
		Label lblTaxaBancria = new Label(compositeCadastroParametro, SWT.NONE);
		lblTaxaBancria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTaxaBancria, true, true);
		lblTaxaBancria.setText("Taxa Bancária (%)");
		
		txtTaxaBancaria = new MoneyTextField(compositeCadastroParametro, SWT.BORDER);
		txtTaxaBancaria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTaxaBancaria, true, true);
		
		Label lblDiasParaDeposito = new Label(compositeCadastroParametro, SWT.NONE);
		lblDiasParaDeposito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDiasParaDeposito, true, true);
		lblDiasParaDeposito.setText("Previsão para depósito (Dias)");
		
		spinnerPrevisaoDepositosDias = new Spinner(compositeCadastroParametro, SWT.BORDER);
		spinnerPrevisaoDepositosDias.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		spinnerPrevisaoDepositosDias.setMinimum(0);
		// As with the instalment spinner, the binding replaces this selection with the model's
		// previsaoDiasDeposito.
		spinnerPrevisaoDepositosDias.setSelection(1);
		
		formToolkit.adapt(spinnerPrevisaoDepositosDias);
		formToolkit.paintBordersFor(spinnerPrevisaoDepositosDias);
		
		Label lblAdiantamento = new Label(compositeCadastroParametro, SWT.NONE);
		lblAdiantamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAdiantamento, true, true);
		lblAdiantamento.setText("Taxa de Adiantamento (%)");
		
		txtTaxaAdiantamento = new MoneyTextField(compositeCadastroParametro, SWT.BORDER);
		GridData gdTxtTaxaAdiantamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtTaxaAdiantamento.widthHint = 88;
		txtTaxaAdiantamento.setLayoutData(gdTxtTaxaAdiantamento);
		formToolkit.adapt(txtTaxaAdiantamento, true, true);
		
		// These two empty labels fill the first two cells of the fourth row. The surcharge label
		// and field therefore sit in columns three and four, beneath the advance-fee pair.
		new Label(compositeCadastroParametro, SWT.NONE);
		new Label(compositeCadastroParametro, SWT.NONE);
		
		Label lblAcrescimoNasParcelas = new Label(compositeCadastroParametro, SWT.NONE);
		lblAcrescimoNasParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAcrescimoNasParcelas, true, true);
		lblAcrescimoNasParcelas.setText("Acréscimo nas parcelas (%)");
		
		txtAcrescimoParcelas = new MoneyTextField(compositeCadastroParametro, SWT.BORDER);
		txtAcrescimoParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtAcrescimoParcelas, true, true);
		
		Label lblInformativo = new Label(compositeCadastroParametro, SWT.NONE);
		lblInformativo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		// Spans all four columns so the note gets a row of its own under the fields.
		lblInformativo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(lblInformativo, true, true);
		lblInformativo.setText("O parâmetro só irá ser aplicado a partir da data de vigência informada");
		// Must come last, because initDataBinding dereferences every widget field created above.
		updateDataBind();

		return compositeTop;
	}
	
	@Override
	protected void okPressed() {
		try {
			getParametroMaquina().setEmpresa(EmpresaHelper.getEmpresaLogada());
			// The date is run through DateHelper.zerarHoras and stored back before validar sees
			// it.
			getParametroMaquina().setDataVigencia(DateHelper.zerarHoras(getParametroMaquina().getDataVigencia()));
			validar(getParametroMaquina());
			if(!getParametroMaquina().getMaquinaCartao().getParametroMaquina().contains(getParametroMaquina()))
				getParametroMaquina().getMaquinaCartao().getParametroMaquina().add(getParametroMaquina());
			super.okPressed();
		} catch (ValidationException es) {
			// The exception message is shown to the user and the dialog stays open for correction.
			showValidationDialog(es.getMessage());
		}
	}
	
	/**
	 * Disposes any earlier context first, so a repeated call does not leave two sets of bindings
	 * writing to the same model.
	 */
	private void updateDataBind() {
		if (bindingContext != null)
			bindingContext.dispose();

		bindingContext = initDataBinding();
	}
	
	@Override
	protected Point getInitialSize() {
		// At 560 pixels wide the GTK labels leave the Tipo do crédito combo and the taxa fields too
		// narrow to show their values.
		return new Point(700, 340);
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro de parâmetro de máquina de cartão";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados do parâmetro da máquina de cartão";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Returns the object the widgets are bound to. After OK, callers read the edited values from
	 * here.
	 */
	public ParametroMaquina getParametroMaquina() {
		return parametroMaquina;
	}

	/**
	 * Replacing the object after createDialogArea does not rebind. The existing bindings keep
	 * observing the object that was present when initDataBinding ran.
	 */
	public void setParametroMaquina(ParametroMaquina parametroMaquina) {
		this.parametroMaquina = parametroMaquina;
	}
	/**
	 * Sets the field and also returns the context, and updateDataBind assigns that same return
	 * value again. Each pair observes a widget value and a ParametroMaquina property by name
	 * through PojoProperties. The property names must match the model's getters and setters.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<Object> observeTextTxtPrevisaoDepositosDiasObserveWidget = (IObservableValue<Object>) WidgetProperties.selection().observe(spinnerPrevisaoDepositosDias);
		IObservableValue<Object> previsaoDiasDepositoParametroMaquinaObserveValue = PojoProperties.value("previsaoDiasDeposito").observe(parametroMaquina);
		// Spinner selection and previsaoDiasDeposito are bound with default strategies in both
		// directions, relying on the framework's default conversion between the spinner's integer
		// and the property type.
		bindingContext.bindValue(observeTextTxtPrevisaoDepositosDiasObserveWidget, previsaoDiasDepositoParametroMaquinaObserveValue, null, null);
		IObservableValue<Object> observeTextTxtTaxaAdiantamentoObserveWidget = (IObservableValue<Object>) WidgetProperties.text(SWT.Modify).observe(txtTaxaAdiantamento);
		IObservableValue<Object> taxaBancariaAdiantamentoParametroMaquinaObserveValue = PojoProperties.value("taxaBancariaAdiantamento").observe(parametroMaquina);
		// For the three fee fields, widget-to-model uses default conversion, while model-to-widget
		// formats the BigDecimal with the 2 passed to bigDecimalToStringConverter. Text is
		// observed on SWT.Modify, so the model updates on every keystroke.
		bindingContext.bindValue(observeTextTxtTaxaAdiantamentoObserveWidget, taxaBancariaAdiantamentoParametroMaquinaObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> observeTextTxtAcrescimoParcelasObserveWidget = (IObservableValue<Object>) WidgetProperties.text(SWT.Modify).observe(txtAcrescimoParcelas);
		IObservableValue<Object> acrescimoParcelasParametroMaquinaObserveValue = PojoProperties.value("acrescimoParcelas").observe(parametroMaquina);
		bindingContext.bindValue(observeTextTxtAcrescimoParcelasObserveWidget, acrescimoParcelasParametroMaquinaObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> observeTextTxtTaxaBancariaObserveWidget = (IObservableValue<Object>) WidgetProperties.text(SWT.Modify).observe(txtTaxaBancaria);
		IObservableValue<Object> taxaBancariaParametroMaquinaObserveValue = PojoProperties.value("taxaBancaria").observe(parametroMaquina);
		bindingContext.bindValue(observeTextTxtTaxaBancariaObserveWidget, taxaBancariaParametroMaquinaObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Integer> observeTextTxtNrParcelasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spinnerNumeroParcelas);
		IObservableValue<Object> parcelasParametroMaquinaObserveValue = PojoProperties.value("parcelas").observe(parametroMaquina);
		// This is the parcelas value that the credit-type listener overwrites with 1 for
		// non-instalment types.
		bindingContext.bindValue(observeTextTxtNrParcelasObserveWidget, parcelasParametroMaquinaObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvTipo = (IObservableValue<Object>) ViewersObservables.observeSingleSelection(cvTipoCredito);
		IObservableValue<Object> tipoServiceBandeiragetBandeiraObserveValue = PojoProperties.value("tipoCredito").observe(parametroMaquina);
		// The combo's single selection is bound to tipoCredito. The credit-type selection listener
		// then reads the type back from the model.
		bindingContext.bindValue(observeSingleSelectionCvTipo, tipoServiceBandeiragetBandeiraObserveValue, null, null);
		IObservableValue<Object> observeTextTxtDataVigenciaObserveWidget = (IObservableValue<Object>) WidgetProperties.text(SWT.Modify).observe(txtDataVigencia);
		IObservableValue<Object> dataVigenciaParametroMaquinaObserveValue = PojoProperties.value("dataVigencia").observe(parametroMaquina);
		// The date is the only binding with explicit converters in both directions:
		// stringToDateConverter parses typed text into dataVigencia, and dateToStringConverter
		// formats the stored date back into the field.
		bindingContext.bindValue(observeTextTxtDataVigenciaObserveWidget, dataVigenciaParametroMaquinaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		return bindingContext;
	}
}
