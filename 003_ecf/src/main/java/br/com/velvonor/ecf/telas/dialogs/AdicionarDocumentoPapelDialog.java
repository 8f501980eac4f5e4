/*
 * Edits the fields of a DocumentoAnteriorPapel in a four-column form. JFace data binding links
 * each widget two-way to a property of that object, so the object changes while the user types or
 * picks a type, not only when OK is pressed. One constructor creates an empty object. The other
 * edits the caller's instance in place, and existing values are shown in the widgets when the
 * bindings are created. okPressed validates the bound object with ValidatorHelper and keeps the
 * dialog open with the exception's message if validation fails.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnteriorPapel;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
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

public class AdicionarDocumentoPapelDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * These are the document-type codes offered in the combo, in display order. The combo's
	 * elements are these strings, so the selected code string is what reaches tipoDocumento.
	 */
	private List<String> tipos = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "99");
	/**
	 * This object is shared with the caller. Bindings write into it directly, and getDocumento
	 * returns the same instance.
	 */
	private DocumentoAnteriorPapel documento;
	private Text txtSubserie;
	private Text txtSerie;
	private Text txtDataEmissao;
	private Text txtNumeroDocumento;
	private ComboViewer cvTipo;

	public AdicionarDocumentoPapelDialog() {
		this.documento = new DocumentoAnteriorPapel();
	}

	public AdicionarDocumentoPapelDialog(DocumentoAnteriorPapel documento) {
		this.documento = documento;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		formToolkit.paintBordersFor(area);

		area.setLayout(new GridLayout(4, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblTipo = new Label(area, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");

		// The read-only style limits the choice to the listed codes, with no free text.
		cvTipo = new ComboViewer(area, SWT.READ_ONLY);
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The shown text is looked up by code in DocumentoAnteriorPapel.getValores(),
				// while the underlying element stays the code itself.
				String codigo = element.toString();
				return DocumentoAnteriorPapel.getValores().get(codigo);
			}
		});
		cvTipo.setInput(tipos);

		Combo comboTipo = cvTipo.getCombo();
		// Spanning three columns fills the first grid row next to its label (1 + 3 = 4 cells).
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Label lblNumeroDoDocumento = new Label(area, SWT.NONE);
		lblNumeroDoDocumento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumeroDoDocumento.setText("Número");

		txtNumeroDocumento = new Text(area, SWT.BORDER);
		txtNumeroDocumento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblDataDeEmisso = new Label(area, SWT.NONE);
		lblDataDeEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataDeEmisso.setText("Data de emissão");

		// The date field is the plain Text control exposed by the adapter. It is bound to a date
		// property through converters in initDataBindings.
		txtDataEmissao = new DateChooserComboAdapter(area).getControl();

		GridData gdTxtDataEmissao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtDataEmissao.widthHint = 90;
		txtDataEmissao.setLayoutData(gdTxtDataEmissao);

		Label lblSerie = new Label(area, SWT.NONE);
		lblSerie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSerie.setText("Serie");

		txtSerie = new Text(area, SWT.BORDER);
		txtSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblSubserie = new Label(area, SWT.NONE);
		lblSubserie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSubserie.setText("Subserie");

		txtSubserie = new Text(area, SWT.BORDER);
		txtSubserie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// The three rows above each fill four cells. These two empty labels take the first two
		// cells of a further row.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);		

		// This must run after every widget is created, because each binding observes a widget
		// field assigned above. The returned binding context is not kept here.
		initDataBindings();
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 260);
	}

	@Override
	protected void okPressed() {
		try {
			// Validation reads the already-bound object, so it sees what the user entered without
			// copying values out of the widgets.
			ValidatorHelper.validar(documento);
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		// Reached only when validation passed.
		super.okPressed();
	}

	public DocumentoAnteriorPapel getDocumento() {
		return documento;
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// With null update strategies, the bindings use their defaults. The model value is pushed
		// into the widget when the binding is created, and widget changes flow back into the
		// model.
		IObservableValue<Object> observeSingleSelectionCvTipo = ViewerProperties.singleSelection().observe(cvTipo);
		IObservableValue<Object> tipoDocumentoDocumentoObserveValue = PojoProperties.value("tipoDocumento").observe(documento);
		bindingContext.bindValue(observeSingleSelectionCvTipo, tipoDocumentoDocumentoObserveValue, null, null);
		// SWT.Modify makes each keystroke update the property immediately, not just when focus
		// leaves the field.
		IObservableValue<String> observeTextTxtSubserieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSubserie);
		IObservableValue<Object> subserieDocumentoObserveValue = PojoProperties.value("subserie").observe(documento);
		bindingContext.bindValue(observeTextTxtSubserieObserveWidget, subserieDocumentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);
		IObservableValue<Object> serieDocumentoObserveValue = PojoProperties.value("serie").observe(documento);
		bindingContext.bindValue(observeTextTxtSerieObserveWidget, serieDocumentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroDocumentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroDocumento);
		IObservableValue<Object> numeroDocumentoDocumentoObserveValue = PojoProperties.value("numeroDocumento").observe(documento);
		bindingContext.bindValue(observeTextTxtNumeroDocumentoObserveWidget, numeroDocumentoDocumentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataEmissaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataEmissao);
		IObservableValue<Object> dataEmissaoDocumentoObserveValue = PojoProperties.value("dataEmissao").observe(documento);
		// Typed text is converted to a date for dataEmissao, and a stored date is converted back
		// to text for display. This is the only binding that uses converters.
		bindingContext.bindValue(observeTextTxtDataEmissaoObserveWidget, dataEmissaoDocumentoObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		return bindingContext;
	}
	
	@Override
	public String getTitleDialog() {
		return "Informe os dados do documento";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados do documento fiscal em papel";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
