/*
 * Builds a dialog that collects the filters for an electronic manifest (MDF-e) report: a date
 * period, the report type, a driver, loading and unloading states, and five status checkboxes.
 * createDialogArea creates the widgets, and the inner ParametrosRelatorioManifesto object holds
 * the chosen values. initDataBindings links each widget to a property of that object by property
 * name. Each selection handler writes into the parameter object and then calls initDataBindings
 * again, which builds a fresh binding context whose first sync copies the model values into the
 * widgets. okPressed checks the period and that at least one status is set before closing, and
 * callers read the result through getParametros.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosRelatorioManifestoDialog extends VelvonorDialog {
	
	/**
	 * Toolkit bound to the default display; it creates and styles the two titled sections and
	 * adapts their composites and buttons.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Model shared by every selection handler and every binding; it is created with the dialog so
	 * handlers and setDadosParametro can write to it before any binding exists.
	 */
	private ParametrosRelatorioManifesto parametros = new ParametrosRelatorioManifesto();
	private Text txtMotorista;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Button btnTodos;
	private Button btnEncerrados;
	private Button btnCancelados;
	private Button btnAutorizados;
	private Text txtCarregamento;
	private Text txtDescarregamento;
	/**
	 * Its elements are the strings "1" and "2", which are stored as they are into tipoRelatorio.
	 */
	private ComboViewer cvTipoRelatorio;
	private Button btnPendentes;
	private Button btnRejeitados;
	
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);

		// Four columns hold one row: the "Período" label, the start date, "até", and the end date.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");

		// gdDtInicial is applied after the FILL data on the next lines; the last setLayoutData
		// call wins, so both date choosers end up 90 pixels wide.
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;

		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		dtInicial.setLayoutData(gdDtInicial);

		Label lblAte = new Label(container, SWT.NONE);
		lblAte.setText("até");

		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;

		dtFinal.setLayoutData(gdDtFinal);

		// A horizontal span of 4 makes the filter section take a full row of the outer grid, below
		// the period row.
		Section sctnFiltros = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite compositeFiltros = new Composite(sctnFiltros, SWT.NONE);
		formToolkit.adapt(compositeFiltros);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Seven columns per row: a right-aligned label, a field spanning five columns, and a
		// search button.
		compositeFiltros.setLayout(new GridLayout(7, false));

		Label lblTipoReltorio = new Label(compositeFiltros, SWT.NONE);
		lblTipoReltorio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoReltorio.setText("Tipo relátorio");

		// READ_ONLY keeps the user from typing, so the selection can only be one of the two input
		// strings.
		cvTipoRelatorio = new ComboViewer(compositeFiltros, SWT.READ_ONLY);

		Combo combo = cvTipoRelatorio.getCombo();

		cvTipoRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRelatorio.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// "1" shows as Sintético; any other value, here only "2", shows as Analítico.
				return ((String) element).equals("1") ? "Sintético" : "Analítico";
			}
		});

		cvTipoRelatorio.setInput(Arrays.asList(new String[] { "1", "2" }));

		// The combo spans five columns, and the empty label after it fills the seventh cell, so
		// the Motorista row starts in column one.
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		new Label(compositeFiltros, SWT.NONE);

		Label lblMotorista = new Label(compositeFiltros, SWT.NONE);
		lblMotorista.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMotorista.setText("Motorista");

		txtMotorista = new Text(compositeFiltros, SWT.BORDER);
		// The field is not editable; it is filled only through the binding after a driver is
		// picked with the button beside it.
		txtMotorista.setEditable(false);

		GridData gdText = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gdText.widthHint = 251;
		txtMotorista.setLayoutData(gdText);

		Button btnSelecionar = new Button(compositeFiltros, SWT.NONE);
		btnSelecionar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the current driver unchanged.
				Motorista motoca = DialogHelper.openMotoristaSelectionDialog();
				if (motoca != null) {
					parametros.setMotorista(motoca);
					// Rebinding copies motorista.dadosMotorista into txtMotorista so the new
					// choice appears.
					initDataBindings();
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);

		Label lblUfCarregamento = new Label(compositeFiltros, SWT.NONE);
		lblUfCarregamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUfCarregamento.setText("Carregamento");

		txtCarregamento = new Text(compositeFiltros, SWT.BORDER);
		txtCarregamento.setEditable(false);
		txtCarregamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

		Button btnCarregamento = new Button(compositeFiltros, SWT.NONE);
		btnCarregamento.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen state goes into carregamento; rebinding shows its nome in
				// txtCarregamento, and a null result changes nothing.
				Estado estado = DialogHelper.openEstadoSelectionDialog();
				if (estado != null) {
					parametros.setCarregamento(estado);
					initDataBindings();
				}
			}
		});

		btnCarregamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnCarregamento, true, true);

		Label lblDescarregamento = new Label(compositeFiltros, SWT.NONE);
		lblDescarregamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescarregamento.setText("Descarregamento");

		txtDescarregamento = new Text(compositeFiltros, SWT.BORDER);
		txtDescarregamento.setEditable(false);
		txtDescarregamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

		Button btnDescarregamento = new Button(compositeFiltros, SWT.NONE);
		btnDescarregamento.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same flow as loading, writing descarregamento and showing its nome in
				// txtDescarregamento.
				Estado estado = DialogHelper.openEstadoSelectionDialog();
				if (estado != null) {
					parametros.setDescarregamento(estado);
					initDataBindings();
				}
			}
		});
		formToolkit.adapt(btnDescarregamento, true, true);
		btnDescarregamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// The status section also spans all four columns and fills the remaining space, in a
		// three-column grid of checkboxes.
		Section sctnStatus = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnStatus.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");
		sctnStatus.setExpanded(true);

		Composite compositeStatus = new Composite(sctnStatus, SWT.NONE);
		formToolkit.adapt(compositeStatus);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(3, false));

		btnTodos = new Button(compositeStatus, SWT.CHECK);
		btnTodos.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setAutorizados(btnTodos.getSelection());
				parametros.setCancelados(btnTodos.getSelection());
				parametros.setEncerrados(btnTodos.getSelection());
				parametros.setPendentes(btnTodos.getSelection());
				parametros.setRejeitados(btnTodos.getSelection());

				initDataBindings();
			}
		});
		// Setting the selection in code fires no selection event, so the model gets these initial
		// states only through setDadosParametro.
		btnTodos.setSelection(true);
		btnTodos.setText("Todos");

		btnCancelados = new Button(compositeStatus, SWT.CHECK);
		btnCancelados.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setCancelados(btnCancelados.getSelection());
				initDataBindings();
			}
		});
		btnCancelados.setSelection(true);
		btnCancelados.setText("Cancelados");

		btnAutorizados = new Button(compositeStatus, SWT.CHECK);
		btnAutorizados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setAutorizados(btnAutorizados.getSelection());
				initDataBindings();
			}
		});

		btnAutorizados.setSelection(true);
		btnAutorizados.setText("Autorizados");

		btnPendentes = new Button(compositeStatus, SWT.CHECK);
		btnPendentes.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setPendentes(btnPendentes.getSelection());
				initDataBindings();
			}
		});

		btnPendentes.setText("Pendentes");
		btnPendentes.setSelection(true);

		btnEncerrados = new Button(compositeStatus, SWT.CHECK);
		btnEncerrados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setEncerrados(btnEncerrados.getSelection());
				initDataBindings();
			}
		});
		
		btnEncerrados.setSelection(true);
		btnEncerrados.setText("Encerrados");

		btnRejeitados = new Button(compositeStatus, SWT.CHECK);
		btnRejeitados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setRejeitados(btnRejeitados.getSelection());
				initDataBindings();
			}
		});
		btnRejeitados.setText("Rejeitados");
		btnRejeitados.setSelection(true);

		// setDadosParametro must run after every widget exists and before initDataBindings. The
		// first binding sync copies the model into the widgets, so without it the false flags and
		// null tipoRelatorio would clear the boxes and the combo.
		setDadosParametro();
		initDataBindings();
		return container;
	}

	/**
	 * Seeds the model from the current widget state and picks "1" (Sintético) as the default
	 * report type.
	 */
	private void setDadosParametro() {
		parametros.setTipoRelatorio("1");
		parametros.setDataInicial(dtInicial.getValue());
		parametros.setDataFinal(dtFinal.getValue());
		parametros.setAutorizados(btnAutorizados.getSelection());
		parametros.setCancelados(btnCancelados.getSelection());
		parametros.setEncerrados(btnEncerrados.getSelection());
		parametros.setPendentes(btnPendentes.getSelection());
		parametros.setRejeitados(btnRejeitados.getSelection());
	}

	@Override
	protected Point getInitialSize() {
		// Fixed opening size of 410 by 430 pixels.
		return new Point(410, 430);
	}

	@Override
	protected void okPressed() {

		// Reads the date widgets directly, not the model. If either date is missing, an error is
		// shown and the method returns, so the dialog stays open.
		if(dtInicial.getValue() == null || dtFinal.getValue() == null){
			setErrorMessage("Informe o período corretamente");
			return;
		}
		
		// The status flags come from the model; when all five are false the error is shown and the
		// dialog stays open.
		if (!parametros.isAutorizados() && !parametros.isCancelados() && !parametros.isEncerrados() && !parametros.isPendentes() && !parametros.isRejeitados()) {
			setErrorMessage("Selecione pelo menos um status do MDF-e");
			return;
		}

		// Only reached when both checks pass; the parent then closes the dialog with OK.
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de manifestos eletrônico";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os parâmetros ";
	}

	@Override
	public Image getImageDialog() {
		// No image is shown in the dialog header.
		return null;
	}

	/**
	 * Holds the chosen report filters. The getter and setter names must match the property strings
	 * in initDataBindings (for example "dataInicial" and "motorista.dadosMotorista"), so renaming
	 * one means changing the other.
	 */
	public class ParametrosRelatorioManifesto {

		private Date dataInicial;
		private Date dataFinal;
		private Motorista motorista;
		private boolean encerrados;
		private boolean cancelados;
		private boolean autorizados;
		private boolean pendentes;
		private boolean rejeitados;
		/**
		 * Holds "1" or "2", as written by the combo binding or by setDadosParametro.
		 */
		private String tipoRelatorio;
		/**
		 * Loading state, set only by the Carregamento search button; it stays null until a state
		 * is chosen.
		 */
		private Estado carregamento;
		private Estado descarregamento;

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

		public Motorista getMotorista() {
			return motorista;
		}

		public void setMotorista(Motorista motorista) {
			this.motorista = motorista;
		}

		public boolean isEncerrados() {
			return encerrados;
		}

		public void setEncerrados(boolean encerrados) {
			this.encerrados = encerrados;
		}

		public boolean isCancelados() {
			return cancelados;
		}

		public void setCancelados(boolean cancelados) {
			this.cancelados = cancelados;
		}

		public boolean isAutorizados() {
			return autorizados;
		}

		public void setAutorizados(boolean autorizados) {
			this.autorizados = autorizados;
		}

		public boolean isPendentes() {
			return pendentes;
		}

		public void setPendentes(boolean pendentes) {
			this.pendentes = pendentes;
		}

		public boolean isRejeitados() {
			return rejeitados;
		}

		public void setRejeitados(boolean rejeitados) {
			this.rejeitados = rejeitados;
		}

		public String getTipoRelatorio() {
			return tipoRelatorio;
		}

		public void setTipoRelatorio(String tipoRelatorio) {
			this.tipoRelatorio = tipoRelatorio;
		}
		
		public Estado getCarregamento() {
			return carregamento;
		}

		public void setCarregamento(Estado carregamento) {
			this.carregamento = carregamento;
		}

		public Estado getDescarregamento() {
			return descarregamento;
		}

		public void setDescarregamento(Estado descarregamento) {
			this.descarregamento = descarregamento;
		}

		public boolean getTodosStatus(){
			
			if(isAutorizados() && isCancelados() && isEncerrados() && isPendentes() && isRejeitados()){
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the dialog's own parameter object, which the handlers and bindings keep updating
	 * while the dialog is open.
	 */
	public ParametrosRelatorioManifesto getParametros() {
		return parametros;
	}

	/**
	 * Each call builds a new context. With null update strategies, binding first copies each model
	 * value into its widget, which is how the handlers refresh the screen after changing the
	 * model.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// The combo's single selection is bound to the tipoRelatorio string.
		IObservableValue<Object> observeSingleSelectionCvTipoRelatorio = ViewerProperties.singleSelection()
				.observe(cvTipoRelatorio);
		
		IObservableValue<Object> tipoRelatorioParametrosObserveValue = PojoProperties.value("tipoRelatorio")
				.observe(parametros);
		
		bindingContext.bindValue(observeSingleSelectionCvTipoRelatorio, tipoRelatorioParametrosObserveValue, null, null);
		IObservableValue<String> observeTextTxtMotoristaObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtMotorista);
		// Nested path: the text shows the dadosMotorista property of the selected Motorista.
		IObservableValue<Object> motoristadadosMotoristaParametrosObserveValue = PojoProperties
				.value("motorista.dadosMotorista").observe(parametros);
		bindingContext.bindValue(observeTextTxtMotoristaObserveWidget, motoristadadosMotoristaParametrosObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtCarregamentoObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtCarregamento);
		IObservableValue<Object> carregamentonomeParametrosObserveValue = PojoProperties.value("carregamento.nome")
				.observe(parametros);
		bindingContext.bindValue(observeTextTxtCarregamentoObserveWidget, carregamentonomeParametrosObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtDescarregamentoObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtDescarregamento);
		IObservableValue<Object> descarregamentonomeParametrosObserveValue = PojoProperties
				.value("descarregamento.nome").observe(parametros);
		bindingContext.bindValue(observeTextTxtDescarregamentoObserveWidget, descarregamentonomeParametrosObserveValue,
				null, null);
		// Listens on SWT.Modify, so each text change in the start-date control is pushed to
		// dataInicial.
		IObservableValue<String> observeTextDtInicialgetControlObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(dtInicial.getControl());
		IObservableValue<Object> dataInicialParametrosObserveValue = PojoProperties.value("dataInicial")
				.observe(parametros);
		bindingContext.bindValue(observeTextDtInicialgetControlObserveWidget, dataInicialParametrosObserveValue, null,
				null);
		IObservableValue<String> observeTextDtFinalgetControlObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(dtFinal.getControl());
		IObservableValue<Object> dataFinalParametrosObserveValue = PojoProperties.value("dataFinal").observe(parametros);
		bindingContext.bindValue(observeTextDtFinalgetControlObserveWidget, dataFinalParametrosObserveValue, null, null);
		// Each status checkbox is bound to its own boolean flag, which keeps box and model in step
		// after every rebind.
		IObservableValue<Boolean> observeSelectionBtnCanceladosObserveWidget = WidgetProperties.selection()
				.observe(btnCancelados);
		IObservableValue<Object> canceladosParametrosObserveValue = PojoProperties.value("cancelados").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnCanceladosObserveWidget, canceladosParametrosObserveValue, null,
				null);
		IObservableValue<Boolean> observeSelectionBtnAutorizadosObserveWidget = WidgetProperties.selection()
				.observe(btnAutorizados);
		IObservableValue<Object> autorizadosParametrosObserveValue = PojoProperties.value("autorizados").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnAutorizadosObserveWidget, autorizadosParametrosObserveValue, null,
				null);
		
		IObservableValue<Boolean> observeSelectionBtnPendentesObserveWidget = WidgetProperties.selection().observe(btnPendentes);
		IObservableValue<Object> pendentesParametrosObserveValue = PojoProperties.value("pendentes").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnPendentesObserveWidget, pendentesParametrosObserveValue, null,
				null);
		
		IObservableValue<Boolean> observeSelectionBtnEncerradosObserveWidget = WidgetProperties.selection()
				.observe(btnEncerrados);
		IObservableValue<Object> encerradosParametrosObserveValue = PojoProperties.value("encerrados").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnEncerradosObserveWidget, encerradosParametrosObserveValue, null,
				null);
		
		IObservableValue<Boolean> observeSelectionBtnRejeitadosObserveWidget = WidgetProperties.selection()
				.observe(btnRejeitados);
		IObservableValue<Object> rejeitadosParametrosObserveValue = PojoProperties.value("rejeitados").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnRejeitadosObserveWidget, rejeitadosParametrosObserveValue, null,
				null);
		
		IObservableValue<Boolean> observeSelectionBtnTodosObserveWidget = WidgetProperties.selection().observe(btnTodos);
		IObservableValue<Object> todosParametrosObserveValue = PojoProperties.value("todosStatus").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnTodosObserveWidget, todosParametrosObserveValue, null,
				null);
		// The handlers that call this method ignore the returned context.
		return bindingContext;
	}
}
