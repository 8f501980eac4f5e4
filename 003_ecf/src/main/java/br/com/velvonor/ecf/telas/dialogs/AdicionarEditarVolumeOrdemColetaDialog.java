/*
 * Dialog that edits a single VolumeOrdemColeta: createDialogArea lays out labelled fields for the
 * volume and its electronic invoice, then initDataBindings ties each widget to a property of the
 * volume passed to the constructor. Bindings push every Modify edit straight into that volume
 * object, so okPressed can validate the object itself and only let the dialog close when
 * validation succeeds. The widget fields must exist before initDataBindings runs, which is why it
 * is called last in createDialogArea. The remaining overrides supply the title, message, image and
 * initial size.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.UnidadeMedidaCteEnum;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.VolumeOrdemColeta;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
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

public class AdicionarEditarVolumeOrdemColetaDialog extends VelvonorDialog {
	
	/**
	 * Toolkit used to adapt every label, field and section in the form.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private Logger log = Logger.getLogger(getClass()); 
	
	/**
	 * Holds all bindings created in initDataBindings; each call to that method replaces it with a
	 * new context.
	 */
	protected DataBindingContext bindingContext;
	
	/**
	 * The object being edited in place; every binding reads and writes its properties by name.
	 */
	private VolumeOrdemColeta volume;
	
	private ComboViewer cvUnidade;
	private DateChooserComboAdapter dtEmissao;
	
	private Text txtQuantidade;
	private Text txtPesoLiquido;
	private Text txtPesoBruto;
	private Text txtDescricao;
	private Text txtNumeroNfe;
	private Text txtValorNfe;
	private Text txtSerie;
	private Text txtNumeroPedido;
	
	/**
	 * The volume is only stored here; no widget exists until createDialogArea runs, so the
	 * bindings cannot be made yet.
	 */
	public AdicionarEditarVolumeOrdemColetaDialog(VolumeOrdemColeta volume) {
		this.volume = volume;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// Four columns hold two label/field pairs per row: Unidade and Peso líquido, then
		// Quantidade and Peso bruto. Descrição's field spans the remaining 3 cells, and the
		// invoice section spans all 4.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblUnidade = new Label(container, SWT.NONE);
		lblUnidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUnidade, true, true);
		lblUnidade.setText("Unidade");
		
		cvUnidade = new ComboViewer(container, SWT.READ_ONLY);
		cvUnidade.setContentProvider(ArrayContentProvider.getInstance());
		// Shows each enum constant by its getSigla text instead of toString.
		cvUnidade.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				UnidadeMedidaCteEnum unidade = (UnidadeMedidaCteEnum) element;
				return unidade.getSigla();
			}
		});
		cvUnidade.setInput(UnidadeMedidaCteEnum.values());
		Combo comboUnidade = cvUnidade.getCombo();
		// Seleciona a unidade padr\u00e3o.
		comboUnidade.select(3);
		
		comboUnidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboUnidade);
		
		Label lblPesoLiquido = new Label(container, SWT.NONE);
		lblPesoLiquido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoLiquido, true, true);
		lblPesoLiquido.setText("Peso l\u00edquido");
		
		// The 3 passed here matches the scale of 3 given to bigDecimalToStringConverter for
		// pesoLiquido in initDataBindings.
		txtPesoLiquido = new MoneyTextField(container, SWT.BORDER, 3);
		txtPesoLiquido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Caps input at 18 characters, the same cap as Peso bruto.
		txtPesoLiquido.setTextLimit(18);
		formToolkit.adapt(txtPesoLiquido, true, true);
		
		Label lblQuantidade = new Label(container, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidade, true, true);
		lblQuantidade.setText("Quantidade");
		
		txtQuantidade = new NumberTextField(container, SWT.BORDER);
		txtQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Quantity text is limited to 15 characters.
		txtQuantidade.setTextLimit(15);
		formToolkit.adapt(txtQuantidade, true, true);
		
		Label lblPesoBruto = new Label(container, SWT.NONE);
		lblPesoBruto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoBruto, true, true);
		lblPesoBruto.setText("Peso bruto");
		
		// Same scale of 3 and 18-character cap as the net weight field.
		txtPesoBruto = new MoneyTextField(container, SWT.BORDER, 3);
		txtPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPesoBruto.setTextLimit(18);
		formToolkit.adapt(txtPesoBruto, true, true);
		
		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descri\u00e7\u00e3o");
		
		txtDescricao = new Text(container, SWT.BORDER);
		// Spans 3 columns so label plus field fill the whole 4-column row.
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtDescricao, true, true);
		
		Section sctnNotaFiscalEletronica = formToolkit.createSection(container, Section.TITLE_BAR);
		// Spans all 4 columns and grabs extra vertical space, so it takes the height left below
		// the fields above.
		sctnNotaFiscalEletronica.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnNotaFiscalEletronica);
		sctnNotaFiscalEletronica.setText("Nota fiscal eletr\u00f4nica");
		
		Composite compositeNotaFiscal = new Composite(sctnNotaFiscalEletronica, SWT.NONE);
		formToolkit.adapt(compositeNotaFiscal);
		formToolkit.paintBordersFor(compositeNotaFiscal);
		sctnNotaFiscalEletronica.setClient(compositeNotaFiscal);
		// Six columns: Número, Série and Valor total fill the first row with three label/field
		// pairs. The second row holds Data emissão (2 cells) and the order label spanning 3 cells
		// plus its field, 2 + 3 + 1 = 6.
		compositeNotaFiscal.setLayout(new GridLayout(6, false));
		
		Label lblNumero = new Label(compositeNotaFiscal, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("N\u00famero");
		
		txtNumeroNfe = new NumberTextField(compositeNotaFiscal, SWT.BORDER);
		txtNumeroNfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtNumeroNfe.setTextLimit(8);
		formToolkit.adapt(txtNumeroNfe, true, true);
		
		Label lblSerie = new Label(compositeNotaFiscal, SWT.NONE);
		lblSerie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSerie, true, true);
		lblSerie.setText("S\u00e9rie");
		
		txtSerie = new NumberTextField(compositeNotaFiscal, SWT.BORDER);
		GridData gdTxtSerie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Narrow fixed width for a field limited to 3 characters.
		gdTxtSerie.widthHint = 25;
		txtSerie.setLayoutData(gdTxtSerie);
		txtSerie.setTextLimit(3);
		formToolkit.adapt(txtSerie, true, true);
		
		Label lblValorTotal = new Label(compositeNotaFiscal, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTotal, true, true);
		lblValorTotal.setText("Valor total");
		
		// Unlike the weight fields no scale argument is given, and no text limit is set. Its
		// binding uses scale 2 for display.
		txtValorNfe = new MoneyTextField(compositeNotaFiscal, SWT.BORDER);
		txtValorNfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorNfe, true, true);
		
		Label lblDataEmisso = new Label(compositeNotaFiscal, SWT.NONE);
		lblDataEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataEmisso, true, true);
		lblDataEmisso.setText("Data emiss\u00e3o");
		
		dtEmissao = new DateChooserComboAdapter(compositeNotaFiscal, SWT.BORDER);
		GridData gdDtEmissao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Fixed width hint for the date picker, since it does not grab extra horizontal space.
		gdDtEmissao.widthHint = 85;
		dtEmissao.setLayoutData(gdDtEmissao);
		formToolkit.adapt(dtEmissao, true, true);
		
		Label lblPedido = new Label(compositeNotaFiscal, SWT.NONE);
		// Spanning 3 cells pushes this label and its field onto the end of the second row, after
		// the emission date pair.
		lblPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblPedido, true, true);
		lblPedido.setText("N\u00famero do Pedido");
		
		// Plain Text rather than NumberTextField, limited to 8 characters like the invoice number.
		txtNumeroPedido = new Text(compositeNotaFiscal, SWT.BORDER);
		txtNumeroPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));		
		txtNumeroPedido.setTextLimit(8);
		formToolkit.adapt(txtNumeroPedido, true, true);
		
		// Must come after every widget above is assigned, because each binding observes one of
		// these fields.
		initDataBindings();
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		try {
			// The bindings have already copied the typed values into volume on each Modify event,
			// so validation checks the current form contents.
			validar(volume);
			// Reached only when validar throws nothing; the base OK handling then runs.
			super.okPressed();
		} catch (ValidationException e) {
			// On failure the dialog stays open with the message shown, and the exception is logged
			// only at debug level.
			showValidationDialog(e.getMessage());
			log.debug("Erro ao validar o volume da ordem de coleta", e);
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 480 by 360 pixels.
		return new Point(480, 360);
	}

	@Override
	public String getTitleDialog() {
		return "Volume da ordem de coleta";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados do volume da ordem de coleta";
	}

	@Override
	public Image getImageDialog() {
		// No image is supplied for the dialog.
		return null;
	}

	/**
	 * Binds each widget to the volume property with the same name as the string given to
	 * PojoProperties. Every bindValue call first copies the model value into the widget, so an
	 * existing volume shows its current data when the dialog opens.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue observeTextComboUnidadeObserveWidget = ViewerProperties.singleSelection().observe(cvUnidade);
		IObservableValue unidadeMedidacodigoVolumeObserveValue = PojoProperties.value("unidadeMedida").observe(volume);
		// Binds the viewer's single selection directly to the enum property; both sides hold
		// UnidadeMedidaCteEnum values, so no converter is given.
		bindingContext.bindValue(observeTextComboUnidadeObserveWidget, unidadeMedidacodigoVolumeObserveValue, null, null);
		
		// Text observables fire on SWT.Modify, so the model is updated on every keystroke rather
		// than on focus loss.
		IObservableValue observeTextTxtQuantidadeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidade);
		IObservableValue quantidadeVolumeObserveValue = PojoProperties.value("quantidade").observe(volume);
		bindingContext.bindValue(observeTextTxtQuantidadeObserveWidget, quantidadeVolumeObserveValue, null, null);
		
		IObservableValue observeTextTxtPesoLiquidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoLiquido);
		IObservableValue pesoLiquidoVolumeObserveValue = PojoProperties.value("pesoLiquido").observe(volume);
		// Only the model-to-widget direction gets an explicit converter here, formatting the
		// BigDecimal with 3 decimal places. The widget-to-model side uses the default strategy.
		bindingContext.bindValue(observeTextTxtPesoLiquidoObserveWidget, pesoLiquidoVolumeObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(3));
		
		IObservableValue observeTextTxtPesoBrutoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
		IObservableValue pesoBrutoVolumeObserveValue = PojoProperties.value("pesoBruto").observe(volume);
		// Same arrangement as the net weight binding: 3 decimal places for display, default
		// strategy back to the model.
		bindingContext.bindValue(observeTextTxtPesoBrutoObserveWidget, pesoBrutoVolumeObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(3));
		
		IObservableValue observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue descricaoVolumeObserveValue = PojoProperties.value("descricao").observe(volume);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoVolumeObserveValue, null, null);
		
		IObservableValue observeTextTxtNumeroNfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroNfe);
		IObservableValue numeroNotaFiscalVolumeObserveValue = PojoProperties.value("numeroNotaFiscal").observe(volume);
		// Invoice number and series use default strategies in both directions.
		bindingContext.bindValue(observeTextTxtNumeroNfeObserveWidget, numeroNotaFiscalVolumeObserveValue, null, null);
		
		IObservableValue observeTextTxtSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);
		IObservableValue serieNotaFiscalVolumeObserveValue = PojoProperties.value("serieNotaFiscal").observe(volume);
		bindingContext.bindValue(observeTextTxtSerieObserveWidget, serieNotaFiscalVolumeObserveValue, null, null);
		
		// The date picker has no stock observable, so DateChooserComboAdapterObservableValue
		// adapts it for binding to dataEmissaoNotaFiscal.
		IObservableValue observeTextTxtDataEmissaoObserveWidget = new DateChooserComboAdapterObservableValue(dtEmissao);
		IObservableValue dataEmissaoNotaFiscalVolumeObserveValue = PojoProperties.value("dataEmissaoNotaFiscal").observe(volume);
		bindingContext.bindValue(observeTextTxtDataEmissaoObserveWidget, dataEmissaoNotaFiscalVolumeObserveValue, null, null);
		
		IObservableValue observeTextTxtValorNfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorNfe);
		IObservableValue valorNotaFiscalVolumeObserveValue = PojoProperties.value("valorNotaFiscal").observe(volume);
		// The invoice value is the only field with an explicit string-to-BigDecimal strategy
		// toward the model. It is shown back with 2 decimal places, not the 3 used for weights.
		UpdateValueStrategy strategyBigDecimal = DataBindHelper.stringToBigDecimalConverter();
		bindingContext.bindValue(observeTextTxtValorNfeObserveWidget, valorNotaFiscalVolumeObserveValue, strategyBigDecimal,
				DataBindHelper.bigDecimalToStringConverter(2));
		
		IObservableValue observeTextTxtNumeroPedidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroPedido);
		IObservableValue numeroPedidoVolumeObserveValue = PojoProperties.value("numeroPedido").observe(volume);
		bindingContext.bindValue(observeTextTxtNumeroPedidoObserveWidget, numeroPedidoVolumeObserveValue, null, null);
		
		// Also stored in the bindingContext field, so callers and subclasses can reach the same
		// context.
		return bindingContext;
	}
}
