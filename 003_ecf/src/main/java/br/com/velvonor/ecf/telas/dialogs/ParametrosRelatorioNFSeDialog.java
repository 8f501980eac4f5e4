/*
 * Builds a dialog that collects the parameters for an NFS-e report: a report type, a date period,
 * an optional client and four status check boxes. All of these are gathered into one
 * ParametrosRelatorio, which getParametros hands to the caller. createDialogArea builds the
 * widgets, setDadosParametro copies their starting values into that object, and initDataBindings
 * ties each widget to its property through JFace data binding. Each status box listener writes its
 * flag and then rebinds, while the client buttons replace the client and refresh its read-only
 * text. buttonPressed lets OK close the dialog only when both dates are set and at least one
 * status is chosen.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioNFSeDialog extends VelvonorDialog {

	/**
	 * Holds the report parameters; the widgets and listeners write into this same instance, so it
	 * must exist before initDataBindings runs.
	 */
	private ParametrosRelatorio parametros = new ParametrosRelatorio();
	/**
	 * Starts as an empty instance and becomes null after the clear button; both client buttons
	 * copy it into parametros.
	 */
	private ClienteFornecedor clienteFornecedor = new ClienteFornecedor();
	/**
	 * Used only to adapt the client label, the client text and the two client buttons.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Button btnTodos;
	private Button btnCancelados;
	private Button btnAutorizados;
	private Button btnPendente;
	private Button btnEmProcessamento;
	private ComboViewer cvTipoRelatorio;
	private Text txtCliente;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Each row fills these seven columns, with empty labels padding the short rows.
		container.setLayout(new GridLayout(7, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblTipoReltorio = new Label(container, SWT.NONE);
		lblTipoReltorio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoReltorio.setText("Tipo relátorio");

		cvTipoRelatorio = new ComboViewer(container, SWT.READ_ONLY);
		Combo combo = cvTipoRelatorio.getCombo();
		cvTipoRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		// The elements are the String codes from setInput. Codes 1 and 2 get their own labels, and
		// any other code, including 3, is shown as Analítico.
		cvTipoRelatorio.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				String tipo = (String) element;

				if (tipo.equals("1"))
					return "Sintético";
				else if (tipo.equals("2"))
					return "Sintético - Cliente";
				else
					return "Analítico";
			}

		});

		// The selected element is bound to parametros.tipoRelatorio, which setDadosParametro
		// presets to "1", so the combo opens on Sintético.
		cvTipoRelatorio.setInput(Arrays.asList("1", "2", "3"));
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		// Filler for the seventh column: the label (1) and the combo (5) take six.
		new Label(container, SWT.NONE);

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");

		// Period row: label (1), start date (2), "Até" (1), end date (2) and filler (1) make seven
		// columns, and each date gets a 90-pixel width hint.
		GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gddtInicial.widthHint = 90;

		dtInicial = new DateChooserComboAdapter(container, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		dtInicial.setLayoutData(gddtInicial);

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setText("Até");

		dtFinal = new DateChooserComboAdapter(container, TipoDateChooser.FIM);
		GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gddtFinal.widthHint = 90;
		dtFinal.setLayoutData(gddtFinal);

		new Label(container, SWT.NONE);
		
		// Client row: label (1), text (4), search button (1) and clear button (1) make seven
		// columns.
		final Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(container, SWT.BORDER);
		// The text only displays the client; atualizarTextoClienteFornecedor is the only code here
		// that sets it.
		txtCliente.setEnabled(false);
		txtCliente.setEditable(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.adapt(txtCliente, true, true);

		Button btnSelecionarCliente = new Button(container, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The result is stored without a null check, replacing both the field and the
				// parameter; a null client makes the text empty.
				clienteFornecedor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				parametros.setCliente(clienteFornecedor);
				atualizarTextoClienteFornecedor();
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCliente, true, true);

		Button btnLimparCliente = new Button(container, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the client in both places, so the report gets a null cliente.
				clienteFornecedor = null;
				parametros.setCliente(clienteFornecedor);
				atualizarTextoClienteFornecedor();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		
		Group grpStatus = new Group(container, SWT.NONE);
		grpStatus.setLayout(new GridLayout(3, false));
		grpStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 7, 1));
		grpStatus.setText("Status");

		btnTodos = new Button(grpStatus, SWT.CHECK);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setAutorizados(btnTodos.getSelection());
				parametros.setCancelados(btnTodos.getSelection());
				parametros.setProcessamento(btnTodos.getSelection());
				parametros.setPendente(btnTodos.getSelection());

				initDataBindings();
			}
		});
		// All five boxes start checked, so setDadosParametro reads true for every flag.
		btnTodos.setSelection(true);
		btnTodos.setText("Todos");

		btnAutorizados = new Button(grpStatus, SWT.CHECK);
		btnAutorizados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setAutorizados(btnAutorizados.getSelection());
				initDataBindings();
			}
		});
		btnAutorizados.setSelection(true);
		btnAutorizados.setText("Normal");

		btnPendente = new Button(grpStatus, SWT.CHECK);
		btnPendente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setPendente(btnPendente.getSelection());
				initDataBindings();
			}
		});
		btnPendente.setText("Pendente");
		btnPendente.setSelection(true);

		btnEmProcessamento = new Button(grpStatus, SWT.CHECK);
		btnEmProcessamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parametros.setProcessamento(btnEmProcessamento.getSelection());
				initDataBindings();
			}
		});
		btnEmProcessamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnEmProcessamento.setText("Em processamento");
		btnEmProcessamento.setSelection(true);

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
		
		// The order is required: binding copies model values into the widgets, so seeding must
		// come first. Otherwise the checks would be cleared to false and the dates to null.
		setDadosParametro();
		initDataBindings();
		return container;
	}

	/**
	 * Seeds the model from the freshly built widgets. The dates come from the adapters' current
	 * values, which buttonPressed checks for null before accepting OK.
	 */
	private void setDadosParametro() {
		parametros.setTipoRelatorio("1");
		parametros.setDataInicial(dtInicial.getValue());
		parametros.setDataFinal(dtFinal.getValue());
		parametros.setAutorizados(btnAutorizados.getSelection());
		parametros.setCancelados(btnCancelados.getSelection());
		parametros.setPendente(btnPendente.getSelection());
		parametros.setProcessamento(btnEmProcessamento.getSelection());

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter in the dialog triggers it.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// The button keeps CANCEL_ID but shows a Portuguese label.
		button.setText("Cancelar");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 350);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// 0 is IDialogConstants.OK_ID, so only OK is validated; other buttons go straight to the
		// superclass.
		if (buttonId == 0) {
			// The dates are read from the widgets here, not from parametros.
			if ((dtInicial.getValue() == null) || (dtFinal.getValue() == null)) {
				setErrorMessage("Informe o período corretamente");
				return;
			}

			// isNormal returns the autorizados flag. If all four flags are false, the error is
			// shown and the dialog stays open.
			if (!(parametros.isNormal()) && !(parametros.isCancelados()) && !parametros.isPendente() && !parametros.isProcessamento()) {
				setErrorMessage("Selecione pelo menos um status do NFS-e");
				return;
			}
		}
		// OK reaches this line only when both checks have passed.
		super.buttonPressed(buttonId);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de notas fiscais de serviço";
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
	 * Shows the code and description, or an empty text when no client is set.
	 */
	protected void atualizarTextoClienteFornecedor() {
		this.txtCliente.setText((clienteFornecedor != null ? clienteFornecedor.getCodigoDescricao() : ""));
	}

	/**
	 * An inner class, so each instance belongs to a dialog. Its getter names must match the
	 * property strings used in initDataBindings.
	 */
	public class ParametrosRelatorio {
		private Date dataInicial;
		private Date dataFinal;
		private boolean cancelados;
		private boolean pendente;
		private boolean processamento;
		private boolean autorizados;
		private String tipoRelatorio;
		private ClienteFornecedor cliente;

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

		/**
		 * Bound as property "normal", although the field and setter use the name autorizados.
		 */
		public boolean isNormal() {
			return autorizados;
		}

		public void setAutorizados(boolean autorizados) {
			this.autorizados = autorizados;
		}

		public String getTipoRelatorio() {
			return tipoRelatorio;
		}

		public void setTipoRelatorio(String tipoRelatorio) {
			this.tipoRelatorio = tipoRelatorio;
		}

		public boolean getTodosStatus() {
			if ((isNormal() == true) && (isCancelados() == true) && (isPendente() == true) && (isProcessamento() == true)) {
				return true;
			}
			return false;
		}

		public boolean isPendente() {
			return pendente;
		}

		public void setPendente(boolean pendente) {
			this.pendente = pendente;
		}

		public boolean isProcessamento() {
			return processamento;
		}

		public void setProcessamento(boolean processamento) {
			this.processamento = processamento;
		}

		public ClienteFornecedor getCliente() {
			return cliente;
		}

		public void setCliente(ClienteFornecedor cliente) {
			this.cliente = cliente;
		}
	}

	/**
	 * Returns the live instance the widgets write into, so the caller sees the state the dialog
	 * last held.
	 */
	public ParametrosRelatorio getParametros() {
		return parametros;
	}
	
	/**
	 * Each call creates a new context and binds every widget to its parametros property with
	 * default strategies, which copy model values into the widgets when the binding is made.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> observeSingleSelectionCvTipoRelatorio = ViewerProperties.singleSelection().observe(cvTipoRelatorio);
		IObservableValue<Object> tipoRelatorioParametrosObserveValue = PojoProperties.value("tipoRelatorio").observe(parametros);
		bindingContext.bindValue(observeSingleSelectionCvTipoRelatorio, tipoRelatorioParametrosObserveValue, null, null);

		// Each date field is observed through its control's text and updated on every
		// modification.
		IObservableValue<String> observeTextDtInicialgetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(dtInicial.getControl());
		IObservableValue<Object> dataInicialParametrosObserveValue = PojoProperties.value("dataInicial").observe(parametros);
		bindingContext.bindValue(observeTextDtInicialgetControlObserveWidget, dataInicialParametrosObserveValue, null, null);

		IObservableValue<String> observeTextDtFinalgetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(dtFinal.getControl());
		IObservableValue<Object> dataFinalParametrosObserveValue = PojoProperties.value("dataFinal").observe(parametros);
		bindingContext.bindValue(observeTextDtFinalgetControlObserveWidget, dataFinalParametrosObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnCanceladosObserveWidget = WidgetProperties.selection().observe(btnCancelados);
		IObservableValue<Object> canceladosParametrosObserveValue = PojoProperties.value("cancelados").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnCanceladosObserveWidget, canceladosParametrosObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnAutorizadosObserveWidget = WidgetProperties.selection().observe(btnAutorizados);
		IObservableValue<Object> autorizadosParametrosObserveValue = PojoProperties.value("normal").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnAutorizadosObserveWidget, autorizadosParametrosObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnPendenteObserveWidget = WidgetProperties.selection().observe(btnPendente);
		IObservableValue<Object> pendenteParametrosObserveValue = PojoProperties.value("pendente").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnPendenteObserveWidget, pendenteParametrosObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnProcessamentoObserveWidget = WidgetProperties.selection().observe(btnEmProcessamento);
		IObservableValue<Object> processamentoParametrosObserveValue = PojoProperties.value("processamento").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnProcessamentoObserveWidget, processamentoParametrosObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnTodosObserveWidget = WidgetProperties.selection().observe(btnTodos);
		IObservableValue<Object> todosParametrosObserveValue = PojoProperties.value("todosStatus").observe(parametros);
		bindingContext.bindValue(observeSelectionBtnTodosObserveWidget, todosParametrosObserveValue, null, null);

		return bindingContext;
	}
}
