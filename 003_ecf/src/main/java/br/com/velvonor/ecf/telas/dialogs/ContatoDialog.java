/*
 * Registers or edits a contact. The date, hour, type, name, phone, mobile, note and checkbox
 * widgets are bound to the Contato held by the view model, while the client field is filled by
 * hand from typed text, F2 or the search button. Each change of client writes the client's data
 * straight into the Contato and then calls initDataBinding again, so the new binding context
 * copies those values into the widgets. okPressed copies the client text into the contact,
 * validates it, can build an appointment from the date and hour and offer it in CompromissoDialog,
 * and then saves. A ValidationException keeps the dialog open and shows its message.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.CompromissoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContatoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoContatoViewModel;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.util.Calendar;
import java.util.Map;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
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
import org.eclipse.wb.swt.ResourceManager;

public class ContatoDialog extends VelvonorDialog {
	/**
	 * Replaced on each initDataBinding call, so it holds only the latest context.
	 */
	protected DataBindingContext bindingContext;

	private Text txtHora;
	private Text txtCliente;
	private Text txtContato;
	private Text txtTelefone;
	private Text txtCelular;
	private Text txtObservacao;
	private ComboViewer cvTipoContato;
	private DateChooserComboAdapter dateChooserComboAdapter;
	/**
	 * Holds the Contato being edited. Each binding observes the instance that getContato returns
	 * at the moment initDataBinding runs.
	 */
	private ContatoViewModel viewModel = new ContatoViewModel();
	private Combo combo;
	private Button btnSelecionarCliente;
	/**
	 * Bound to the checkbox through the isGerarCompromisso/setGerarCompromisso property pair and
	 * read only in okPressed.
	 */
	private boolean gerarCompromisso = false;
	private Button btnCriarCompromisso;

	public ContatoDialog() {
		// A new dialog starts from a fresh contact, so its id is null and getTitleDialog answers
		// "Registrar Contato".
		viewModel.setContato(viewModel.newContato());
	}

	public ContatoDialog(Contato contato) {
		viewModel.setContato(contato);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitleImage(ResourceManager.getPluginImage("call/call32.png"));

		Composite container = (Composite) super.createDialogArea(parent);
		// Seven columns. Every row below fills exactly seven cells; for example the first row is
		// label, date, label, hour, label and the type combo spanning two.
		container.setLayout(new GridLayout(7, false));

		Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data");

		this.dateChooserComboAdapter = new DateChooserComboAdapter(container,
				DateChooserComboAdapter.TipoDateChooser.INICIO, new DateFormatter("dd/MM/yyyy"));
		// Selecting everything on focus lets typing replace the current date instead of inserting
		// into it.
		dateChooserComboAdapter.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				dateChooserComboAdapter.getControl().selectAll();
			}
		});

		Label lblHora = new Label(container, SWT.NONE);
		lblHora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblHora.setText("Hora");

		txtHora = new VelvonorFormattedDateText(container, SWT.BORDER,
				VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT).getControl();
		txtHora.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtHora.selectAll();
			}
		});
		GridData gdTxtHora = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtHora.widthHint = 67;
		txtHora.setLayoutData(gdTxtHora);

		Label lblTipo = new Label(container, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");

		cvTipoContato = new ComboViewer(container, SWT.READ_ONLY);
		combo = cvTipoContato.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cvTipoContato.setContentProvider(ArrayContentProvider.getInstance());
		// Only active contact types are offered. The label provider casts every element to
		// TipoContato.
		cvTipoContato.setInput(new TipoContatoViewModel().findAllAtivos());
		cvTipoContato.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoContato) element).getDescricao();
			}
		});

		Label lblClientefornecedor = new Label(container, SWT.NONE);
		lblClientefornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblClientefornecedor.setText("Cliente/Fornecedor");

		txtCliente = new Text(container, SWT.BORDER);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		// Loaded once while the dialog is built and maps the displayed client text to the client
		// id. Clients added later are not matched until the dialog is built again.
		final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
		txtCliente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F2) {
					ClienteFornecedor clienteSelecionado = DialogHelper.openClientesSelectionDialog();
					if (clienteSelecionado != null) {
						// The name argument is ignored when a client is given, because the name
						// then comes from getFantasiaCpfCnpj.
						setDadosContatoCliente(clienteSelecionado, null);
						txtCliente.setText(clienteSelecionado.getFantasiaCpfCnpj());
						// Rebinding pushes the phone and mobile just copied from the client into
						// their text fields.
						initDataBinding();
						txtContato.forceFocus();
					}
				}
				if (mapCliente.containsKey(txtCliente.getText())) {
					setDadosContatoCliente(new ClienteFornecedorService().find(mapCliente.get(txtCliente.getText())),
							null);
					initDataBinding();
				} else {
					setDadosContatoCliente(null, txtCliente.getText());
				}
				// Enter moves focus on to the contact name field.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					txtContato.forceFocus();
				}
			}
		});
		new SimpleAutoComplete(txtCliente, new ClienteFornecedorService().getCliForAutoComplete());

		btnSelecionarCliente = new Button(container, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor selectionDialog = DialogHelper.openClientesSelectionDialog();
				if (selectionDialog != null) {
					setDadosContatoCliente(selectionDialog, selectionDialog.getFantasiaCpfCnpj());
					txtCliente.setText(selectionDialog.getFantasiaCpfCnpj());
					initDataBinding();
				}
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblContato = new Label(container, SWT.NONE);
		lblContato.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblContato.setText("Contato");

		txtContato = new Text(container, SWT.BORDER);
		txtContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));

		Label lblTelefone = new Label(container, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTelefone.setText("Telefone");

		txtTelefone = new Text(container, SWT.BORDER);
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Celular");

		txtCelular = new Text(container, SWT.BORDER);
		txtCelular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		new Label(container, SWT.NONE);

		new Label(container, SWT.NONE);

		Label lblObservao = new Label(container, SWT.NONE);
		lblObservao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblObservao.setText("Observação");

		txtObservacao = new Text(container, SWT.BORDER | SWT.WRAP);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdTxtObservacao.heightHint = 156;
		txtObservacao.setLayoutData(gdTxtObservacao);

		btnCriarCompromisso = new Button(container, SWT.CHECK);
		btnCriarCompromisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 7, 1));
		btnCriarCompromisso.setText("Criar compromisso");

		// The tab order leaves out the search button, so Tab goes from the client field straight
		// to the contact name.
		container.setTabList(new Control[] { dateChooserComboAdapter, txtHora, combo, txtCliente, txtContato,
				txtTelefone, txtCelular, txtObservacao, btnCriarCompromisso });

		// Must run after every bound widget exists. txtCliente is not bound, which is why its text
		// is set separately below.
		initDataBinding();

		// Deferred until pending UI work has run, so the date text is selected once the dialog is
		// showing. For a contact that already has a client name, this also puts that name into the
		// unbound client field.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				dateChooserComboAdapter.getControl().selectAll();
				if (viewModel.getContato().getNomeCliente() != null) {
					txtCliente.setText(viewModel.getContato().getNomeCliente());
				}
			}
		});

		return container;
	}

	/**
	 * With a client, copies its link, mobile, phone and display name into the contact; without
	 * one, stores only the typed name. The widgets show the copied values only after
	 * initDataBinding runs again.
	 */
	private void setDadosContatoCliente(ClienteFornecedor cliente, String nomeCliente) {
		if (cliente != null) {
			viewModel.getContato().setClienteFornecedor(cliente);
			viewModel.getContato().setCelular(cliente.getCelular());
			viewModel.getContato().setTelefone(cliente.getTelefone());
			viewModel.getContato().setNomeCliente(cliente.getFantasiaCpfCnpj());
		} else {
			viewModel.getContato().setNomeCliente(nomeCliente);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(550, 550);
	}

	@Override
	public String getTitleDialog() {
		// A null id means the contact has not been saved yet, such as one made by the no-argument
		// constructor.
		return viewModel.getContato().getId() == null ? "Registrar Contato" : "Editar Contato";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	@Override
	protected void okPressed() {
		try {
			// The client field is not bound, so its text is copied here before validation checks
			// the contact.
			viewModel.getContato().setNomeCliente(txtCliente.getText());
			validar(viewModel.getContato());

			if (gerarCompromisso) {
				Compromisso compromisso = new Compromisso();
				compromisso.setCodigo(new CompromissoService().getProximoCodigo());
				compromisso.setData(viewModel.getContato().getDataContato());
				compromisso.setEmpresa(EmpresaHelper.getEmpresaLogada());
				compromisso.setMensagem(viewModel.getContato().getObservacao());

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(viewModel.getContato().getDataContato());

				// The hour text is read as HH:mm. For "14:30", hora is "14" and minuto is "30",
				// and the appointment time becomes the contact date at 14:30. A null or shorter
				// hour text throws here, and the catch below does not handle it.
				String horaMinuto = viewModel.getContato().getHora();
				String hora = horaMinuto.substring(0, 2);
				String minuto = horaMinuto.substring(3, 5);

				// Only year, month, day, hour and minute are set, so seconds and milliseconds keep
				// whatever the contact date carried.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), Integer.valueOf(hora), Integer.valueOf(minuto));

				compromisso.setHora(calendar.getTime());
				CompromissoDialog cd = new CompromissoDialog(compromisso);
				// The appointment is attached to the contact only when CompromissoDialog is
				// confirmed.
				if (cd.open() == Window.OK) {
					viewModel.getContato().setCompromisso(compromisso);
				}
			}

			// The contact is saved even when the appointment dialog was cancelled.
			viewModel.salvar();
			NotifierHelper.notifySuccess("Salvo com sucesso", "O contato foi salvo com sucesso.");

			// The dialog closes only after a successful save. A ValidationException skips this
			// line and leaves the dialog open with its message.
			super.okPressed();
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	protected DataBindingContext initDataBinding() {
		// A new context on each call. The initial sync of bindValue copies the model values into
		// the widgets, which refreshes them after setDadosContatoCliente.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextDateChooserComboAdaptergetControlObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify).observe(dateChooserComboAdapter.getControl());
		IObservableValue<Object> dataContatoViewModelgetContatoObserveValue = PojoProperties.value("dataContato")
				.observe(viewModel.getContato());
		// The date text is converted to a Date and back with the helper converters, while the hour
		// below is bound as a plain String.
		bindingContext.bindValue(observeTextDateChooserComboAdaptergetControlObserveWidget,
				dataContatoViewModelgetContatoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		IObservableValue<String> observeTextTxtHoraObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify).observe(txtHora);
		IObservableValue<Object> dataContatotimeViewModelgetContatoObserveValue = PojoProperties.value("hora")
				.observe(viewModel.getContato());
		bindingContext.bindValue(observeTextTxtHoraObserveWidget, dataContatotimeViewModelgetContatoObserveValue, null,
				null);

		IObservableValue<Object> observeSingleSelectionCvTipoContato = ViewerProperties.singleSelection()
				.observe(cvTipoContato);
		// The combo selection stores the TipoContato object itself in the contact's tipo property.
		IObservableValue<Object> tipodescricaoViewModelgetContatoObserveValue = PojoProperties.value("tipo")
				.observe(viewModel.getContato());
		bindingContext.bindValue(observeSingleSelectionCvTipoContato, tipodescricaoViewModelgetContatoObserveValue,
				null, null);

		IObservableValue<String> observeTextTxtContatoObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify).observe(txtContato);
		IObservableValue<Object> contatoViewModelgetContatoObserveValue = PojoProperties.value("contato")
				.observe(viewModel.getContato());
		bindingContext.bindValue(observeTextTxtContatoObserveWidget, contatoViewModelgetContatoObserveValue, null,
				null);

		IObservableValue<String> observeTextTxtTelefoneObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> telefoneViewModelgetContatoObserveValue = PojoProperties.value("telefone")
				.observe(viewModel.getContato());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneViewModelgetContatoObserveValue, null,
				null);

		IObservableValue<String> observeTextTxtCelularObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> celularViewModelgetContatoObserveValue = PojoProperties.value("celular")
				.observe(viewModel.getContato());
		bindingContext.bindValue(observeTextTxtCelularObserveWidget, celularViewModelgetContatoObserveValue, null,
				null);

		IObservableValue<String> observeTextTxtObservacaoObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoViewModelgetContatoObserveValue = PojoProperties.value("observacao")
				.observe(viewModel.getContato());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoViewModelgetContatoObserveValue, null,
				null);

		IObservableValue<Boolean> observeSelectionBtnCriarCompromissoObserveWidget = (IObservableValue<Boolean>) WidgetProperties
				.selection().observe(btnCriarCompromisso);
		// Observes this dialog, not the contact, so the checkbox state goes into gerarCompromisso.
		IObservableValue<Object> liberarEdicaoViewModelObserveValue = PojoProperties.value("gerarCompromisso")
				.observe(this);
		bindingContext.bindValue(observeSelectionBtnCriarCompromissoObserveWidget, liberarEdicaoViewModelObserveValue,
				null, null);
		return bindingContext;
	}

	public boolean isGerarCompromisso() {
		return gerarCompromisso;
	}

	/**
	 * Used by the PojoProperties binding on the gerarCompromisso property.
	 */
	public void setGerarCompromisso(boolean gerarCompromisso) {
		this.gerarCompromisso = gerarCompromisso;
	}
}
