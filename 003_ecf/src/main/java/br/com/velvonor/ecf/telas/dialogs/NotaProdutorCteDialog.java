/*
 * Builds and runs a dialog for entering or editing one producer invoice (NotaProdutorCte) attached
 * to a transport document view model. createDialogArea lays out the widgets and then calls
 * initDataBindings, which ties each widget to a property of the notaProdutor field, so edits are
 * written into that object as they are typed. The CFOP is picked from a list dialog and stored on
 * the object directly. okPressed checks the bound object in a fixed order and, only when every
 * check passes, hands it to the view model and closes the dialog.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.ModeloNFProdutoEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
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
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Title, message and image of the dialog come from the overrides at the end of the class;
 * everything else concerns the invoice held in notaProdutor.
 */
public class NotaProdutorCteDialog extends VelvonorDialog {
	/**
	 * Package-visible field; a new context is created by each call of initDataBindings, which
	 * happens once per build of the dialog area.
	 */
	DataBindingContext bindingContext;
	/**
	 * Used only for the "Valores da Nota Fiscal" section and its inner composite; bound to the
	 * default display when the dialog object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Both constructors replace this initial instance with the one they receive, so the instance
	 * created here is never used.
	 */
	private ConhecimentoTransporteViewModel viewModel = new ConhecimentoTransporteViewModel();

	/**
	 * The single object that every binding observes and that okPressed validates and passes to the
	 * view model.
	 */
	private NotaProdutorCte notaProdutor;
	private Text txtSerie;
	private Text txtNumero;
	/**
	 * Wrapper that applies the dd/MM/yyyy date mask; bindings and layout use its inner Text
	 * control, txtDataEmissao.
	 */
	private FormattedText ftDataEmissao;
	private Text txtDataEmissao;
	private Text txtDescricaoCfop;
	private Combo comboModelo;
	private MoneyTextField mtfValorBcIcms;
	private MoneyTextField mtfValorIcms;
	private MoneyTextField mtfValorBcIcmsSt;
	private MoneyTextField mtfValorProdutos;
	private MoneyTextField mtfValorTotalNota;
	private MoneyTextField mtfPesoTotal;
	private Text txtPinSuframa;
	/**
	 * Viewer whose single selection is bound to the modelo property; comboModelo is its underlying
	 * SWT combo, kept only to set the layout.
	 */
	private ComboViewer cvModelo;
	private MoneyTextField mtfValorIcmsSt;

	/**
	 * Edits an existing invoice: the bindings write into this same object as the user types, so
	 * field changes reach it before okPressed runs.
	 */
	public NotaProdutorCteDialog(NotaProdutorCte notaProdutor, ConhecimentoTransporteViewModel viewModel) {
		this.notaProdutor = notaProdutor;
		this.viewModel = viewModel;
	}

	/**
	 * Starts from an empty NotaProdutorCte, so every check in okPressed starts out unmet until the
	 * user fills the fields.
	 */
	public NotaProdutorCteDialog(ConhecimentoTransporteViewModel viewModel) {
		this.notaProdutor = new NotaProdutorCte();
		this.viewModel = viewModel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		// Six-column grid; each row's spans add up to six, e.g. label 1 + model combo 3 + date
		// label 1 + date field 1, then Número, Série and PIN SUFRAMA as three label/field pairs,
		// then CFOP label 1 + description 4 + button 1.
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label lblModelo = new Label(container, SWT.NONE);
		lblModelo.setText("Modelo");

		cvModelo = new ComboViewer(container, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ModeloNFProdutoEnum modelo = (ModeloNFProdutoEnum) element;
				return modelo.getDescricao();
			}
		});
		// Only these two enum values are offered; the label provider above casts every element to
		// ModeloNFProdutoEnum, so the input must hold nothing else.
		cvModelo.setInput(Arrays.asList(ModeloNFProdutoEnum.AVULSA01A1, ModeloNFProdutoEnum.PRODUTOR));
		comboModelo = cvModelo.getCombo();
		comboModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Label lblDataEmissao = new Label(container, SWT.NONE);
		lblDataEmissao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblDataEmissao.setText("Data Emissão");

		ftDataEmissao = new FormattedText(container, SWT.BORDER);
		ftDataEmissao.setFormatter(new DateTimeFormatter("dd/MM/yyyy"));
		// The Text inside the FormattedText is what receives the layout and the Modify-based
		// binding to dataEmissao.
		txtDataEmissao = ftDataEmissao.getControl();
		txtDataEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblNumero = new Label(container, SWT.NONE);
		lblNumero.setText("Número");

		txtNumero = new Text(container, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblSrie = new Label(container, SWT.NONE);
		lblSrie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSrie.setText("Série");

		txtSerie = new Text(container, SWT.BORDER);
		GridData gdTxtSerie = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtSerie.widthHint = 49;
		txtSerie.setLayoutData(gdTxtSerie);

		Label lblPinSuframa = new Label(container, SWT.NONE);
		lblPinSuframa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPinSuframa.setText("PIN SUFRAMA");

		txtPinSuframa = new Text(container, SWT.BORDER);
		GridData gdTxtPinSuframa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtPinSuframa.widthHint = 69;
		txtPinSuframa.setLayoutData(gdTxtPinSuframa);

		Label lblCfop = new Label(container, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("CFOP");

		// Disabled, so the user cannot type here; its text comes from the binding on
		// cfop.codigoDescricao when the dialog opens and from the selection handler after a CFOP
		// is picked.
		txtDescricaoCfop = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		txtDescricaoCfop.setEnabled(false);
		GridData gdTxtDescricaoCfop = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gdTxtDescricaoCfop.heightHint = 31;
		txtDescricaoCfop.setLayoutData(gdTxtDescricaoCfop);

		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.setText("Selecionar");
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each CFOP is listed as its code, " - ", then its description; for example, code
				// 1234 with description "X" shows as "1234 - X", which lets the user filter by
				// code.
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
						new LabelProvider() {
							@Override
							public String getText(Object element) {
								return new StringBuilder(String.valueOf(((CFOP) element).getCodigo())).append(" - ")
										.append(((CFOP) element).getDescricao()).toString();
							}
						});
				// A new CFOPService loads the full list on every click, so the choices reflect the
				// data at the moment the button is pressed.
				dialog.setElements(new CFOPService().findAll().toArray());
				dialog.setTitle("CFOPs");
				dialog.setMessage("Selecione um CFOP ou filtre pelo código");
				// Nothing changes unless the list dialog closes with OK; cancelling leaves the
				// current CFOP and text as they were.
				if (dialog.open() == dialog.OK) {

					CFOP cfopSelecionado = (CFOP) dialog.getFirstResult();
					// setCfop on a plain object does not notify the POJO-based binding, so the
					// description text is set by hand on the next line; at this point it shows
					// only getDescricao, without the code shown when the dialog opens.
					notaProdutor.setCfop(cfopSelecionado);
					txtDescricaoCfop.setText(notaProdutor.getCfop().getDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// Section spans all six columns of the outer grid; its client composite uses a four-column
		// grid, giving two label/field pairs per row.
		Section sctnValores = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnValores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
		formToolkit.paintBordersFor(sctnValores);
		sctnValores.setText("Valores da Nota Fiscal");
		sctnValores.setExpanded(true);

		Composite compositeValores = formToolkit.createComposite(sctnValores, SWT.NONE);
		formToolkit.paintBordersFor(compositeValores);
		sctnValores.setClient(compositeValores);
		compositeValores.setLayout(new GridLayout(4, false));

		Label lblValorBcIcms = new Label(compositeValores, SWT.NONE);
		lblValorBcIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorBcIcms.setText("Base de Cálculo ICMS");

		mtfValorBcIcms = new MoneyTextField(compositeValores);
		mtfValorBcIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorIcms = new Label(compositeValores, SWT.NONE);
		lblValorIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorIcms.setText("Valor ICMS");

		mtfValorIcms = new MoneyTextField(compositeValores);
		mtfValorIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorBcIcms_1 = new Label(compositeValores, SWT.NONE);
		lblValorBcIcms_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorBcIcms_1.setText("Base de Cálculo ICMS ST");

		mtfValorBcIcmsSt = new MoneyTextField(compositeValores);
		mtfValorBcIcmsSt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorIcmsSt = new Label(compositeValores, SWT.NONE);
		lblValorIcmsSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorIcmsSt.setText("Valor ICMS ST");

		mtfValorIcmsSt = new MoneyTextField(compositeValores);
		mtfValorIcmsSt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorProdutos = new Label(compositeValores, SWT.NONE);
		lblValorProdutos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorProdutos.setText("Valor Produtos");

		mtfValorProdutos = new MoneyTextField(compositeValores);
		mtfValorProdutos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblPesoTotalKg = new Label(compositeValores, SWT.NONE);
		lblPesoTotalKg.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPesoTotalKg.setText("Peso Total Kg");

		mtfPesoTotal = new MoneyTextField(compositeValores, new Integer(3));
		mtfPesoTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorTotalNf = new Label(compositeValores, SWT.NONE);
		lblValorTotalNf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotalNf.setText("Valor Total da Nota Fiscal");

		mtfValorTotalNota = new MoneyTextField(compositeValores);
		mtfValorTotalNota.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Seven label/field pairs fill fourteen of the four-column grid's cells; these two empty
		// labels complete the fourth row (16 cells).
		new Label(compositeValores, SWT.NONE);
		new Label(compositeValores, SWT.NONE);
		// Bindings are made only after every widget exists, because each observe call needs the
		// widget instance.
		initDataBindings();

		// Returns the inner container rather than the area created by the superclass.
		return container;
	}

	@Override
	protected void okPressed() {
		if (notaProdutor.getModelo() == null) {
			setErrorMessage("Informe o modelo da nota fiscal");
			return;
		}
		if (notaProdutor.getSerie() == null) {
			setErrorMessage("Informe a série da nota fiscal");
			return;
		}
		// A series containing a hyphen is rejected with the same message as a missing series.
		if (notaProdutor.getSerie().contains("-")) {
			setErrorMessage("Informe a série da nota fiscal");
			return;
		}
		// Zero and negative numbers are refused along with null; for example, 0 fails and 1
		// passes.
		if (notaProdutor.getNumero() == null || notaProdutor.getNumero() < 1l) {
			setErrorMessage("Informe o número da nota fiscal");
			return;
		}
		if (notaProdutor.getCfop() == null) {
			setErrorMessage("Informe o CFOP da nota fiscal");
			return;
		}
		if (notaProdutor.getDataEmissao() == null) {
			setErrorMessage("Informe a data de emissão da nota fiscal");
			return;
		}
		// compareTo below 1 means the value is zero or negative: 0.00 is rejected and 0.01 is
		// accepted.
		if (notaProdutor.getValorProdutos().compareTo(BigDecimal.ZERO) < 1) {
			setErrorMessage("O valor dos produtos deve ser maior que '0'");
			return;
		}
		if (notaProdutor.getValorTotalNf().compareTo(BigDecimal.ZERO) < 1) {
			setErrorMessage("O valor da nota fiscal deve ser maior que '0'");
			return;
		}
		// The view model receives the invoice before the superclass closes the dialog with the OK
		// code.
		viewModel.addNotaProdutor(notaProdutor);
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, width 462 and height 430, ignoring the computed preferred
		// size.
		return new Point(462, 430);
	}

	public NotaProdutorCte getNotaProdutor() {
		return notaProdutor;
	}

	/**
	 * Bindings keep observing the object they were created with, so the replacement is only bound
	 * if this is called before the dialog area is built.
	 */
	public void setNotaProdutor(NotaProdutorCte notaProdutor) {
		this.notaProdutor = notaProdutor;
	}

	protected DataBindingContext initDataBindings() {
		// Fresh context each time; the previous one, if any, is only replaced in the field and not
		// disposed here.
		bindingContext = new DataBindingContext();
		IObservableValue<Object> observeTextComboModeloObserveWidget = ViewerProperties.singleSelection()
				.observe(cvModelo);
		IObservableValue<Object> modeloNotaProdutorObserveValue = PojoProperties.value("modelo").observe(notaProdutor);
		// Null update strategies give the default behaviour in both directions: a selection change
		// sets modelo, and the initial modelo value selects the matching combo entry.
		bindingContext.bindValue(observeTextComboModeloObserveWidget, modeloNotaProdutorObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataEmissaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDataEmissao);
		IObservableValue<Object> dataEmissaoNotaProdutorObserveValue = PojoProperties.value("dataEmissao")
				.observe(notaProdutor);
		// Text is observed on every Modify event, so each keystroke goes through DataBindHelper's
		// string-to-date converter; the reverse converter fills the field from an existing date.
		bindingContext.bindValue(observeTextTxtDataEmissaoObserveWidget, dataEmissaoNotaProdutorObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumero);
		IObservableValue<Object> numeroNotaProdutorObserveValue = PojoProperties.value("numero").observe(notaProdutor);
		// No explicit converter here; the context's default conversion maps between the text and
		// the numero property's type.
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroNotaProdutorObserveValue, null, null);
		IObservableValue<String> observeTextTxtSerieObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtSerie);
		IObservableValue<Object> serieNotaProdutorObserveValue = PojoProperties.value("serie").observe(notaProdutor);
		bindingContext.bindValue(observeTextTxtSerieObserveWidget, serieNotaProdutorObserveValue, null, null);
		IObservableValue<String> observeTextMtfValorBcIcmsObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(mtfValorBcIcms);
		IObservableValue<Object> valorBaseCalculoIcmsNotaProdutorObserveValue = PojoProperties
				.value("valorBaseCalculoIcms").observe(notaProdutor);
		// Each money field follows this same pattern: Modify text through DataBindHelper's
		// string/BigDecimal converters into the matching BigDecimal property.
		bindingContext.bindValue(observeTextMtfValorBcIcmsObserveWidget, valorBaseCalculoIcmsNotaProdutorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextMtfValorIcmsObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(mtfValorIcms);
		IObservableValue<Object> valorIcmsNotaProdutorObserveValue = PojoProperties.value("valorIcms")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextMtfValorIcmsObserveWidget, valorIcmsNotaProdutorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextMtfValorBcIcmsStObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(mtfValorBcIcmsSt);
		IObservableValue<Object> valorBcIcmsStNotaProdutorObserveValue = PojoProperties.value("valorBcIcmsSt")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextMtfValorBcIcmsStObserveWidget, valorBcIcmsStNotaProdutorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextMtfValorProdutosObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(mtfValorProdutos);
		IObservableValue<Object> valorProdutosNotaProdutorObserveValue = PojoProperties.value("valorProdutos")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextMtfValorProdutosObserveWidget, valorProdutosNotaProdutorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextMtfValorTotalNotaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(mtfValorTotalNota);
		IObservableValue<Object> valorTotalNfNotaProdutorObserveValue = PojoProperties.value("valorTotalNf")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextMtfValorTotalNotaObserveWidget, valorTotalNfNotaProdutorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextMtfPesoTotalObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(mtfPesoTotal);
		IObservableValue<Object> pesoTotalKgNotaProdutorObserveValue = PojoProperties.value("pesoTotalKg")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextMtfPesoTotalObserveWidget, pesoTotalKgNotaProdutorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtPinSuframaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtPinSuframa);
		IObservableValue<Object> pinSuframaNotaProdutorObserveValue = PojoProperties.value("pinSuframa")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextTxtPinSuframaObserveWidget, pinSuframaNotaProdutorObserveValue, null, null);
		// Observing text with SWT.NONE listens to no widget event, so this binding effectively
		// only copies the nested cfop.codigoDescricao value into the field when the binding is
		// created.
		IObservableValue<String> observeTextTxtDescricaoCfopObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtDescricaoCfop);
		// Nested path: with no CFOP set, the value reads as null, which is what a new invoice
		// shows.
		IObservableValue<Object> cfopNotaProdutorObserveValue = PojoProperties.value("cfop.codigoDescricao")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextTxtDescricaoCfopObserveWidget, cfopNotaProdutorObserveValue, null, null);
		IObservableValue<String> observeTextMtfValorIcmsStObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(mtfValorIcmsSt);
		IObservableValue<Object> valorIcmsStNotaProdutorObserveValue = PojoProperties.value("valorIcmsSt")
				.observe(notaProdutor);
		bindingContext.bindValue(observeTextMtfValorIcmsStObserveWidget, valorIcmsStNotaProdutorObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		// The same context is also stored in bindingContext for other users of the field.
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Nota Fiscal";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados da nota fiscal";
	}

	@Override
	public Image getImageDialog() {
		// Returns null, so no image is supplied for the dialog header.
		return null;
	}
}
