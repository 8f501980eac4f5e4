/*
 * Collects the inputs for a service auxiliary report: report type, a period and which statuses
 * (normal, cancelled or both) to include. The values live in the inner ParametrosRelatorio bean,
 * which JFace data binding keeps in step with the combo, date controls and checkboxes, and
 * getParametros hands that bean to the caller. createDialogArea first fills the bean from the
 * widgets' defaults and then binds, because binding copies the model values onto the widgets.
 * buttonPressed refuses OK until both dates are set and at least one status is selected.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ParametrosRelatorioAuxiliarServicoDialog extends VelvonorDialog {

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Button btnTodos;
	private Button btnCancelados;
	private Button btnNormal;
	/**
	 * Created with the dialog object and filled only once createDialogArea runs; later it is
	 * updated through the bindings and the checkbox listeners.
	 */
	private ParametrosRelatorio parametros = new ParametrosRelatorio();
	private ComboViewer cvTipoRelatorio;
		
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Seven columns. Type row: label 1 + combo span 5 + empty label 1. Period row: label 1 +
		// start span 2 + label 1 + end span 2 + empty label 1. The status group spans all 7.
		container.setLayout(new GridLayout(7, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblTipoReltorio = new Label(container, SWT.NONE);
		lblTipoReltorio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoReltorio.setText("Tipo relatório");
		
		cvTipoRelatorio = new ComboViewer(container, SWT.READ_ONLY);		
		Combo combo = cvTipoRelatorio.getCombo();
		cvTipoRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		// Maps the stored codes to display text: "1" is Sintético, "2" is Sintético - Cliente, and
		// any other code, which here means "3", is Analítico.
		cvTipoRelatorio.setLabelProvider(new LabelProvider() {			
			@Override
			public String getText(Object element) {
				String tipo = (String) element;				
				if (tipo.equals("1"))
					return "Sintético";
				else if (tipo.equals("2")) {
					return "Sintético - Cliente";
				} else {
					return "Analítico";
				}					 
			}			
		});
		cvTipoRelatorio.setInput(Arrays.asList(new String[]{"1", "2", "3"}));
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		
		new Label(container, SWT.NONE);
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");
		
		GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gddtInicial.widthHint = 90;
		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// Replaces the layout data set just above, so the start date ends up with span 2 and width
		// hint 90, matching the end date.
		dtInicial.setLayoutData(gddtInicial);
		
		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("Até");
		
		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gddtFinal.widthHint = 90;
		dtFinal.setLayoutData(gddtFinal);
		
		new Label(container, SWT.NONE);
		
		Group grpStatus = new Group(container, SWT.NONE);
		grpStatus.setLayout(new GridLayout(3, false));
		grpStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 7, 1));
		grpStatus.setText("Status");
		
		btnTodos = new Button(grpStatus, SWT.CHECK);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setNormal(btnTodos.getSelection());
				parametros.setCancelados(btnTodos.getSelection());
				initDataBindings();
			}
		});
		btnTodos.setSelection(true);
		btnTodos.setText("Todos");
		
		btnNormal = new Button(grpStatus, SWT.CHECK);
		btnNormal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setNormal(btnNormal.getSelection());
				initDataBindings();
			}
		});
		btnNormal.setSelection(true);
		btnNormal.setText("Normal");
		
		btnCancelados = new Button(grpStatus, SWT.CHECK);
		btnCancelados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setCancelados(btnCancelados.getSelection());
				initDataBindings();
			}
		});
		btnCancelados.setSelection(true);
		btnCancelados.setText("Cancelados");
		
		// Must run before initDataBindings. Binding pushes bean values onto the widgets, so the
		// default type "1" makes the combo start on Sintético and the three boxes start checked.
		setDadosParametro();
		initDataBindings();		
		return container;
	}
	
	private void setDadosParametro() {
		parametros.setTipoRelatorio("1");
		parametros.setDataInicial(dtInicial.getValue());
		parametros.setDataFinal(dtFinal.getValue());
		parametros.setNormal(btnNormal.getSelection());
		parametros.setCancelados(btnCancelados.getSelection());
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		Button button1 = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		button1.setText("Cancelar");
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(400, 290);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Reads the date widgets directly, not the bean, so an empty start or end date keeps
			// the dialog open with this message.
			if (dtInicial.getValue() == null || dtFinal.getValue() == null) {
				setErrorMessage("Informe o período corretamente");
				return;
			}	
			
			if (!parametros.isNormal() && !parametros.isCancelados()) {
				setErrorMessage("Selecione pelo menos um status");
				return;
			}
		}
		// Cancel, and OK once both checks pass, continue to the inherited handling.
		super.buttonPressed(buttonId);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de auxiliar de serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os parâmetros ";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Inner (non-static) value holder for the chosen parameters. Its property names are the
	 * strings used in initDataBindings, so renaming a getter or setter breaks the matching
	 * binding.
	 */
	public class ParametrosRelatorio {
		private Date dataInicial;
		private Date dataFinal;
		private boolean cancelados;
		private boolean normal;
		private String tipoRelatorio;
		
		public Date getDataInicial() {
			return dataInicial;
		}
		public void setDataInicial(Date dataInicial) {
			this.dataInicial = dataInicial;
		}
		public Date getDataFinal() {
			return dataFinal;
		}
		public void setDataFinal(Date dataFinal) {
			this.dataFinal = dataFinal;
		}
		public boolean isCancelados() {
			return cancelados;
		}
		public void setCancelados(boolean cancelados) {
			this.cancelados = cancelados;
		}
		public boolean isNormal() {
			return normal;
		}
		public void setNormal(boolean normal) {
			this.normal = normal;
		}
		public String getTipoRelatorio() {
			return tipoRelatorio;
		}
		public void setTipoRelatorio(String tipoRelatorio) {
			this.tipoRelatorio = tipoRelatorio;
		}
		
		public boolean getTodosStatus() {
			if (this.isNormal() && this.isCancelados())
				return true;
			return false;
		}
		
	}
	
	public ParametrosRelatorio getParametros() {
		return parametros;
	}
	
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> observeSingleSelectionCvTipoRelatorio = (IObservableValue) ViewerProperties.singleSelection().observe(cvTipoRelatorio);
		IObservableValue<Object> tipoRelatorioParametrosObserveValue = PojoProperties.value("tipoRelatorio").observe(parametros);
		bindingContext.bindValue(observeSingleSelectionCvTipoRelatorio, tipoRelatorioParametrosObserveValue, null, null);
		IObservableValue<String> observeTextDtInicialgetControlObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(dtInicial.getControl());
		IObservableValue<Object> dataInicialParametrosObserveValue = PojoProperties.value("dataInicial").observe(parametros);
		bindingContext.bindValue(observeTextDtInicialgetControlObserveWidget, dataInicialParametrosObserveValue, null, null);
		IObservableValue<String> observeTextDtFinalgetControlObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(dtFinal.getControl());
		IObservableValue<Object> dataFinalParametrosObserveValue = PojoProperties.value("dataFinal").observe(parametros);
		bindingContext.bindValue(observeTextDtFinalgetControlObserveWidget, dataFinalParametrosObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCanceladosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnCancelados);
		IObservableValue<Object> canceladosParametrosObserveValue = PojoProperties.value("cancelados").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnCanceladosObserveWidget, canceladosParametrosObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnAutorizadosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnNormal);
		IObservableValue<Object> autorizadosParametrosObserveValue = PojoProperties.value("normal").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnAutorizadosObserveWidget, autorizadosParametrosObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnTodosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTodos);
		IObservableValue<Object> todosParametrosObserveValue = PojoProperties.value("todosStatus").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnTodosObserveWidget, todosParametrosObserveValue, null, null);
		return bindingContext;
	}
}
