/*
 * Dialog that gathers a referenced invoice's model, issue date, number, series, totals, volume
 * count and weights into an NFConhecimentoTransporteDocReferenciado. createDialogArea builds three
 * form sections and then calls initDataBinding, which binds each widget to a property of nf.
 * Because of these bindings, typing changes the object directly. On OK the dialog rebuilds the
 * bindings and checks that the scanned text fields are filled and that a model is chosen. Only
 * then does it pass to the parent's OK handling, and callers read the filled object back through
 * getNf.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.NFConhecimentoTransporteDocReferenciado;
import br.com.velvonor.ecf.telas.converter.DateToStringConverter;
import br.com.velvonor.ecf.telas.converter.StringToDateConverter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AdicionarNotaFiscalDocumentoFiscal extends VelvonorDialog {

	/**
	 * Replaced by every initDataBinding call, so it only ever holds the most recent set of
	 * bindings.
	 */
	DataBindingContext bindingContext;
	/**
	 * Toolkit tied to the default display when the dialog is constructed; it creates and styles
	 * the sections, composites and labels so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDataEmissao;
	private Text txtNumeroNF;
	private Text txtSerie;
	private Text txtVlTotal;
	private Text txtVlTotalItens;
	private Text txtQtdVolumes;
	private Text txtPesoBruto;
	private Text txtPesoLiquido;
	/**
	 * The single object every binding writes to and that getNf returns; the widgets change it as
	 * the user types, not only when OK is pressed.
	 */
	private NFConhecimentoTransporteDocReferenciado nf;
	private DocumentoFiscal doc;
	
	
	/**
	 * Read-only combo whose selection is bound to nf's modelo property and checked separately in
	 * okPressed.
	 */
	private ComboViewer cvModelo;
	/**
	 * The three section composites are kept as fields because verificarDados walks their children
	 * to find empty fields.
	 */
	private Composite compositeDadosGerais;
	private Composite compositeValores;
	private Composite compositeVolumes;



	/**
	 * Starts from a new, empty nf, so the dialog fills a fresh note; doc is stored alongside it.
	 */
	public AdicionarNotaFiscalDocumentoFiscal(DocumentoFiscal doc) {
		this.nf = new NFConhecimentoTransporteDocReferenciado();
		this.doc = doc;
	}

	/**
	 * Edits the given nf in place, so the caller's object is changed as the user types; doc stays
	 * null on this path.
	 */
	public AdicionarNotaFiscalDocumentoFiscal(NFConhecimentoTransporteDocReferenciado nf) {
		this.nf = nf;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new GridLayout(1, false));
		{
			Section sctnDadosGerais = formToolkit.createSection(content, Section.TITLE_BAR);
			sctnDadosGerais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.paintBordersFor(sctnDadosGerais);
			sctnDadosGerais.setText("Dados gerais");
			
			compositeDadosGerais = formToolkit.createComposite(sctnDadosGerais, SWT.NONE);
			formToolkit.paintBordersFor(compositeDadosGerais);
			sctnDadosGerais.setClient(compositeDadosGerais);
			// Four columns hold two label/field pairs per row: Modelo with Data emissão, then
			// Numero with Série.
			compositeDadosGerais.setLayout(new GridLayout(4, false));
			
			Label lblModelo = new Label(compositeDadosGerais, SWT.NONE);
			lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblModelo, true, true);
			lblModelo.setText("Modelo");
			
			// READ_ONLY blocks free typing, so the model can only be one of the listed items.
			cvModelo = new ComboViewer(compositeDadosGerais, SWT.READ_ONLY);
			
			cvModelo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					// Casts each element to EspecieDocumentoEnum and shows its toString; an
					// element of any other type in the input would throw ClassCastException here.
					return super.getText(((EspecieDocumentoEnum) element).toString());
				}
			});
			
			cvModelo.setContentProvider(ArrayContentProvider.getInstance());
			// ArrayContentProvider accepts either an array or a collection as input, and each
			// entry becomes one combo item.
			cvModelo.setInput(EspecieDocumentoEnum.getNotaFiscal());
			Combo comboModelo = cvModelo.getCombo();
			GridData gd_comboModelo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gd_comboModelo.widthHint = 170;
			comboModelo.setLayoutData(gd_comboModelo);
			formToolkit.paintBordersFor(comboModelo);
			
			Label lblDataEmissao = new Label(compositeDadosGerais, SWT.NONE);
			lblDataEmissao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblDataEmissao, true, true);
			lblDataEmissao.setText("Data emissão");
			
			VelvonorFormattedDateText velvonorFormattedDateText = new VelvonorFormattedDateText(compositeDadosGerais);
			// The date widget is a wrapper; only its inner Text is kept, and that control is used
			// for layout and for the date binding.
			txtDataEmissao = velvonorFormattedDateText.getControl();
			GridData gd_txtDataEmissao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_txtDataEmissao.widthHint = 129;
			txtDataEmissao.setLayoutData(gd_txtDataEmissao);
			
			Label lblNumero = new Label(compositeDadosGerais, SWT.NONE);
			lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblNumero, true, true);
			lblNumero.setText("Numero");
			
			txtNumeroNF = new Text(compositeDadosGerais, SWT.BORDER);
			txtNumeroNF.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtNumeroNF, true, true);
			
			Label lblSerie = new Label(compositeDadosGerais, SWT.NONE);
			lblSerie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblSerie, true, true);
			lblSerie.setText("Série");
			

			txtSerie = new Text(compositeDadosGerais, SWT.BORDER);
			txtSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtSerie, true, true);
					
		}
		
		{
			
			Section sctnValores = formToolkit.createSection(content, Section.TITLE_BAR);
			sctnValores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.paintBordersFor(sctnValores);
			sctnValores.setText("Valores");
			
			compositeValores = formToolkit.createComposite(sctnValores, SWT.NONE);
			formToolkit.paintBordersFor(compositeValores);
			sctnValores.setClient(compositeValores);
			// Four columns put both totals on a single row.
			compositeValores.setLayout(new GridLayout(4, false));
		
			
			Label lblVlTotalNota = new Label(compositeValores, SWT.NONE);
			lblVlTotalNota.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblVlTotalNota, true, true);
			lblVlTotalNota.setText("Valor total Nota Fiscal");
			
			// Money fields are assigned to Text fields, so they are Text subclasses; this is what
			// lets verificarDados cast them to Text.
			txtVlTotal = new MoneyTextField(compositeValores, SWT.BORDER);
			GridData gd_txtVlTotal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_txtVlTotal.widthHint = 134;
			txtVlTotal.setLayoutData(gd_txtVlTotal);
			formToolkit.adapt(txtVlTotal, true, true);
			
			Label lblVlTotalItens = new Label(compositeValores, SWT.NONE);
			lblVlTotalItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblVlTotalItens, true, true);
			lblVlTotalItens.setText("Valor total itens");
				
			txtVlTotalItens = new MoneyTextField(compositeValores, SWT.BORDER);
			txtVlTotalItens.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtVlTotalItens, true, true);
			
		}
		
		{
			
			Section sctnVolumes = formToolkit.createSection(content, Section.TITLE_BAR);
			sctnVolumes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.paintBordersFor(sctnVolumes);
			sctnVolumes.setText("Volumes");
			
			compositeVolumes = formToolkit.createComposite(sctnVolumes, SWT.NONE);
			formToolkit.paintBordersFor(compositeVolumes);
			sctnVolumes.setClient(compositeVolumes);
			// Six columns place the quantity, gross weight and net weight pairs on one row.
			compositeVolumes.setLayout(new GridLayout(6, false));
			
			Label lblQtdVolumes = formToolkit.createLabel(compositeVolumes, "Quantidade volumes", SWT.NONE);
			lblQtdVolumes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			
			// The volume quantity also uses a money field and is bound as a BigDecimal, like the
			// weights.
			txtQtdVolumes = new MoneyTextField(compositeVolumes, SWT.BORDER);
			txtQtdVolumes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(txtQtdVolumes, true, true);
			
			Label lblPesoBruto = new Label(compositeVolumes, SWT.NONE);
			lblPesoBruto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblPesoBruto, true, true);
			lblPesoBruto.setText("Peso bruto");
			
			txtPesoBruto = new MoneyTextField(compositeVolumes, SWT.BORDER);
			txtPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(txtPesoBruto, true, true);
			
			Label lblPesoLiquido = new Label(compositeVolumes, SWT.NONE);
			lblPesoLiquido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblPesoLiquido, true, true);
			lblPesoLiquido.setText("Peso liq.");
			
			txtPesoLiquido = new MoneyTextField(compositeVolumes, SWT.BORDER);
			txtPesoLiquido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtPesoLiquido, true, true);
	
			
		}
		
		// Must run after every widget exists, because each binding observes one of the widget
		// fields created above.
		initDataBinding();
		
		return content;
	}

	@Override
	protected void okPressed() {

		// Builds a new binding context over the same widgets and nf before any check runs.
		initDataBinding();

		// The field scan comes first, so an empty text field is reported before a missing model.
		if (!verificarDados()) {
			return;
		}
		
		// The model needs its own check because the child scan only matches text field classes,
		// never the combo.
		if (cvModelo.getSelection().isEmpty()) {
			setErrorMessage("Modelo da Nota é obrigatório");
			return;
		}
		// Reached only when both checks pass; nf already holds the typed values through the
		// bindings.
		super.okPressed();
	}

	/**
	 * Scans each section's children in order and stops at the first empty matched field. It sets a
	 * message naming that section and returns false. A result of true means every matched field
	 * has text.
	 */
	private boolean verificarDados() {
		
		Control[] camposDadosGerais = compositeDadosGerais.getChildren();
		Control[] camposValores = compositeValores.getChildren();
		Control[] camposVolumes = compositeVolumes.getChildren();
		
		for (Control control : camposDadosGerais) {
			// getClass().equals matches only the exact class Text, so subclasses such as
			// MoneyTextField are skipped; labels and the combo never match, while the number and
			// series fields do.
			if ((control.getClass().equals(Text.class))
				&& (((Text)control).getText().isEmpty() || ((Text)control).getText().equals(""))) {
				setErrorMessage("Campos dados gerais obrigatórios");
				return false;
			}
		}
		
		for (Control control : camposValores) {
			// In this section only controls whose class is exactly MoneyTextField count, which
			// covers both total fields.
			if ((control.getClass().equals(MoneyTextField.class))
				&& (((Text)control).getText().isEmpty() || ((Text)control).getText().equals(""))) {
				setErrorMessage("Campos valores obrigatórios");
				return false;
			}
		}
		
		for (Control control : camposVolumes) {
			// Same exact-class rule: if only quantity and gross weight are filled, the loop
			// reaches the net weight field and fails with the volumes message.
			if ((control.getClass().equals(MoneyTextField.class))
					&& (((Text)control).getText().isEmpty() || ((Text)control).getText().equals(""))) {
				setErrorMessage("Campos volumes obrigatórios");
				return false;
			}
		}

		return true;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(600, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Adicionar Nota Fiscal transportada";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar Nota Fiscal transportada";
	}

	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_RELATORIO.getImage();
	}

	/**
	 * Returns the very nf the bindings wrote to; when the edit constructor was used, this is the
	 * caller's own object.
	 */
	public NFConhecimentoTransporteDocReferenciado getNf() {
		return nf;
	}

	/**
	 * Creates a fresh context and binds nine widget/property pairs on nf. Text observables fire on
	 * SWT.Modify, so each keystroke pushes the value into nf. Each binding's initial sync copies
	 * nf's current values into the widgets, so an existing note opens with its fields filled.
	 * PojoProperties does not listen to nf, so later changes made to nf elsewhere do not reach the
	 * widgets.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// Issue date conversion goes both ways: text to Date when writing into nf, and Date back
		// to text when filling the widget.
		UpdateValueStrategy<String, Date> stringToDate = new UpdateValueStrategy<String, Date>();
		stringToDate.setConverter(new StringToDateConverter());

		UpdateValueStrategy<Date, String> dateToString = new UpdateValueStrategy<Date, String>();
		dateToString.setConverter(new DateToStringConverter());
		
		// numero
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroNF);
		IObservableValue<Object> numeroDocGetDocumentoFiscalObserveValue = PojoProperties.value("numero").observe(nf);
		// Null strategies mean default update policies with no custom converter for the number.
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroDocGetDocumentoFiscalObserveValue, null, null);

		// valorNota
		IObservableValue<String> observetxtVlUnitarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlTotal);
		IObservableValue<Object> vlUnitariogetCteObserveValue = PojoProperties.value("valorNota").observe(nf);
		// Money text is parsed to BigDecimal on the way into nf and formatted back with
		// DataBindHelper's formatter given 2 and 14; the same converter pair is reused for every
		// numeric field below.
		bindingContext.bindValue(observetxtVlUnitarioObserveWidget, vlUnitariogetCteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));

		// serie
		IObservableValue<String> observeTxtnumeroNCMObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);
		IObservableValue<Object> numeroNCMGetDocumentoFiscalObserveValue = PojoProperties.value("serie").observe(nf);
		bindingContext.bindValue(observeTxtnumeroNCMObserveWidget, numeroNCMGetDocumentoFiscalObserveValue, null, null);
		// modelo
		IObservableValue<Object> cvTipoMovimentacaoObserveSingleSelection = ViewersObservables.observeSingleSelection(cvModelo);
		IObservableValue<Object> cvTipoMovimentacaoObserveValue = PojoProperties.value("modelo").observe(nf);
		bindingContext.bindValue(cvTipoMovimentacaoObserveSingleSelection, cvTipoMovimentacaoObserveValue, null, null);
		

		// dataEmissao
		IObservableValue<String> observeTextTxtDataAutorizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataEmissao);
		IObservableValue<Date> dataAutorizacaoServiceCtegetCteObserveValue = PojoProperties.value("dataEmissao").observe(nf);
		// Uses the two date strategies built at the top of this method.
		bindingContext.bindValue(observeTextTxtDataAutorizacaoObserveWidget, dataAutorizacaoServiceCtegetCteObserveValue, stringToDate, dateToString);

		// valorMercadoria
		IObservableValue<String> observetxtVlTotalItensObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlTotalItens);
		// The field labelled "Valor total itens" is bound to valorMercadoria.
		IObservableValue<Object> txtVlTotalItensgetCteObserveValue = PojoProperties.value("valorMercadoria").observe(nf);
		bindingContext.bindValue(observetxtVlTotalItensObserveWidget, txtVlTotalItensgetCteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));

		// pesoBruto
		IObservableValue<String> observetxtPesoBrutoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
		IObservableValue<Object> txtPesoBrutogetCteObserveValue = PojoProperties.value("pesoBruto").observe(nf);
		bindingContext.bindValue(observetxtPesoBrutoObserveWidget, txtPesoBrutogetCteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));

		// pesoLiquido
		IObservableValue<String> observetxtPesoLiquidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoLiquido);
		IObservableValue<Object> txtPesoLiquidogetCteObserveValue = PojoProperties.value("pesoLiquido").observe(nf);
		bindingContext.bindValue(observetxtPesoLiquidoObserveWidget, txtPesoLiquidogetCteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));


		// quantidadeVolume
		IObservableValue<String> observetxtQtdVolumesObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdVolumes);
		// The volume count goes through the BigDecimal converters as well, so it is parsed like a
		// money value.
		IObservableValue<Object> txtQtdVolumesgetCteObserveValue = PojoProperties.value("quantidadeVolume").observe(nf);
		bindingContext.bindValue(observetxtQtdVolumesObserveWidget, txtQtdVolumesgetCteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));

		
		return bindingContext;
	}



}
