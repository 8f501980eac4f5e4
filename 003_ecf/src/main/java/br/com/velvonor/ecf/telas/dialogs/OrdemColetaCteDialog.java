/*
 * Collects the header data of a road-freight collection order into the OrdemColetaCte given to the
 * constructor: code, issue date, series, number, CNPJ, phone, state registration and UF. The
 * caller reads the result back through getOrdemColeta. The constructor presets the UF to the
 * logged-in company's state. createDialogArea builds the widgets and then calls initDataBinding,
 * which ties each widget to a property of that object so edits update it immediately. okPressed
 * validates the bound object and closes only when every check passes; any failure keeps the dialog
 * open.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.SerieService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.util.Date;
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
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OrdemColetaCteDialog extends VelvonorDialog {
	/**
	 * Created in initDataBinding and kept for the life of the dialog; null until createDialogArea
	 * has run.
	 */
	DataBindingContext bindingContext;
	
	/**
	 * This default instance is replaced by the constructor argument, so the object edited is the
	 * one the caller passed in.
	 */
	private OrdemColetaCte ordemColeta = new OrdemColetaCte();
	/**
	 * Both lists are fetched from their services once, when the dialog object is built, and serve
	 * as the fixed choices of the series and UF combos.
	 */
	private List<Integer> series = new SerieService().getSeries();
	private List<Estado> estados = new EstadoService().findAll();
	
	private Text txtCodInterno;
	private Text txtDataEmissao;
	private Text txtNumero;
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Combo comboSerie;
	private Combo comboUf;
	private Text txtTelefone;
	private ComboViewer cvSerie;
	private ComboViewer cvUf;
	
	public OrdemColetaCteDialog(OrdemColetaCte ordemColeta) {
		// The UF is overwritten with the logged-in company's state on every construction, whatever
		// the passed order held. This is the value the UF combo starts on.
		this.ordemColeta = ordemColeta;
		this.ordemColeta.setUf(EmpresaHelper.getEmpresaLogada().getCliFor().getMunicipio().getEstado());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Four columns give two label/field pairs per row: Código/Data Emissão, Série/Número,
		// CNPJ/Telefone, I.E/UF.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblCodInterno = new Label(container, SWT.NONE);
		lblCodInterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodInterno.setText("Código");
		
		txtCodInterno = new NumberTextField(container, SWT.BORDER);
		txtCodInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblDataEmisso = new Label(container, SWT.NONE);
		lblDataEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataEmisso.setText("Data Emissão");
		
		// The adapter is set to start at today; only its text control is kept, sized and bound
		// below.
		DateChooserComboAdapter velvonorFormattedDateText = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.HOJE);
		txtDataEmissao = velvonorFormattedDateText.getControl();
		GridData gd_txtDataEmissao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDataEmissao.widthHint = 71;
		txtDataEmissao.setLayoutData(gd_txtDataEmissao);
		
		// Filled before initDataBinding runs, because binding first copies model values into the
		// widgets. A new order therefore shows the current date, while an existing date is kept.
		if (ordemColeta.getDataEmissao() == null) {
			ordemColeta.setDataEmissao(new Date());
		}
		
		Label lblSrie = new Label(container, SWT.NONE);
		lblSrie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSrie.setText("Série");
		
		// READ_ONLY limits the user to picking one of the loaded series; no new value can be
		// typed.
		cvSerie = new ComboViewer(container, SWT.READ_ONLY);
		cvSerie.setContentProvider(ArrayContentProvider.getInstance());
		cvSerie.setInput(series);
		
		comboSerie = cvSerie.getCombo();
		comboSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblNmero = new Label(container, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmero.setText("Número");
		
		txtNumero = new NumberTextField(container, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblCnpj = new Label(container, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCnpj.setText("CNPJ");
		
		txtCnpj = new NumberTextField(container, SWT.BORDER);
		GridData gd_txtCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCnpj.widthHint = 95;
		txtCnpj.setLayoutData(gd_txtCnpj);
		txtCnpj.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Empty text is skipped, so leaving the field blank raises no warning. An invalid
				// value only shows a notification and blocks neither focus nor the dialog;
				// okPressed checks again.
				if (!txtCnpj.getText().isEmpty() && !new CnpjValidator().isValid(txtCnpj.getText(), null)) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
				}
			}
		});
		
		Label lblTelefone = new Label(container, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTelefone.setText("Telefone");
		
		txtTelefone = new NumberTextField(container, SWT.BORDER);
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblIe = new Label(container, SWT.NONE);
		lblIe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIe.setText("I.E");
		
		txtInscricaoEstadual = new NumberTextField(container, SWT.BORDER);
		txtInscricaoEstadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblUf = new Label(container, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUf.setText("UF");
		
		cvUf = new ComboViewer(container, SWT.READ_ONLY);
		// Each Estado is shown through getNomeSiglaEstado, but the selection still holds the
		// Estado object itself, which is what gets bound to uf.
		cvUf.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Estado estado = (Estado) element;
				return estado.getNomeSiglaEstado();
			}
		});
		cvUf.setContentProvider(ArrayContentProvider.getInstance());
		cvUf.setInput(estados);
		
		comboUf = cvUf.getCombo();
		comboUf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Must run after every widget field is assigned, since each binding observes those fields;
		// calling it earlier would observe null controls.
		initDataBinding();
		
		return container;
	}
	
	@Override
	protected void okPressed() {
		try {
			
			// validar comes from the base dialog and reports failures by throwing
			// ValidationException, which is caught below and shown in an ErroDialog.
			validar(ordemColeta);
			
			// A number of 0 or below is refused with a message in the dialog header, and the
			// dialog stays open.
			if (ordemColeta.getNumero().intValue() < 1) {
				setErrorMessage("Valor deve ser maior que '0'");
				return;
			}
			
			// Rechecks the bound CNPJ, so an invalid value the focus listener only warned about is
			// caught here and the dialog stays open.
			if (!new CnpjValidator().isValid(ordemColeta.getCnpj(), null)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
				return;
			}
			
			getOrdemColeta();
			// Reached only when every check above passed; the base implementation closes the
			// dialog with OK.
			super.okPressed();
			
		} catch (ValidationException e) {
			new ErroDialog(e.getMessage()).open();
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(380, 288);
	}

	/**
	 * Returns the same instance given to the constructor, already filled by the bindings; it is
	 * meant to be read after the dialog closes with OK.
	 */
	public OrdemColetaCte getOrdemColeta() {
		return ordemColeta;
	}

	public void setOrdemColeta(OrdemColetaCte ordemColeta) {
		this.ordemColeta = ordemColeta;
	}
	
	/**
	 * Each widget is paired with one property of ordemColeta through PojoProperties. These read
	 * and write through getters and setters but do not listen for changes, so changes made to the
	 * object in code after binding do not reach the widgets.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.Modify pushes the text to the model on every keystroke, so the object is already
		// current when okPressed reads it.
		IObservableValue<String> observeTextTxtCodInternoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodInterno);
		IObservableValue<Object> codigoInternoOrdemColetaObserveValue = PojoProperties.value("codigoInterno").observe(ordemColeta);
		bindingContext.bindValue(observeTextTxtCodInternoObserveWidget, codigoInternoOrdemColetaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDataEmissaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataEmissao);
		IObservableValue<Object> dataEmissaoOrdemColetaObserveValue = PojoProperties.value("dataEmissao").observe(ordemColeta);
		// For the date, DataBindHelper supplies the conversions in both directions. The other
		// bindings pass null and leave conversion to the binding context's defaults.
		bindingContext.bindValue(observeTextTxtDataEmissaoObserveWidget, dataEmissaoOrdemColetaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		// The series binding carries the selected Integer element of the viewer to serie, not the
		// combo's display text.
		IObservableValue<Object> observeTextComboSerieObserveWidget = ViewerProperties.singleSelection().observe(cvSerie);
		IObservableValue<Object> serieOrdemColetaObserveValue = PojoProperties.value("serie").observe(ordemColeta);
		bindingContext.bindValue(observeTextComboSerieObserveWidget, serieOrdemColetaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroOrdemColetaObserveValue = PojoProperties.value("numero").observe(ordemColeta);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroOrdemColetaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpj);
		IObservableValue<Object> cnpjOrdemColetaObserveValue = PojoProperties.value("cnpj").observe(ordemColeta);
		bindingContext.bindValue(observeTextTxtCnpjObserveWidget, cnpjOrdemColetaObserveValue, null, null);
		
		// The constructor-set Estado appears selected only if it equals one of the loaded estados.
		IObservableValue<Object> observeTextComboUfObserveWidget = ViewerProperties.singleSelection().observe(cvUf);
		IObservableValue<Object> ufOrdemColetaObserveValue = PojoProperties.value("uf").observe(ordemColeta);
		bindingContext.bindValue(observeTextComboUfObserveWidget, ufOrdemColetaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoEstadual);
		IObservableValue<Object> inscricaoEstadualOrdemColetaObserveValue = PojoProperties.value("inscricaoEstadual").observe(ordemColeta);
		bindingContext.bindValue(observeTextTxtInscricaoEstadualObserveWidget, inscricaoEstadualOrdemColetaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> telefoneOrdemColetaObserveValue = PojoProperties.value("telefone").observe(ordemColeta);
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneOrdemColetaObserveValue, null, null);
		
		// The context is also kept in bindingContext.
		return bindingContext;
	}
	
	@Override
	public String getTitleDialog() {
		return "Adicionar ordem de coleta";
	}

	@Override
	public String getMessageDialog() {
		return "Cadastro de ordem de coleta do modal rodoviário";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
