/*
 * An SWT/JFace dialog for editing one Compromisso, which is held by a CompromissoService for the
 * dialog's whole life. createDialogArea builds the form, then calls initDataBinding, which ties
 * the message, date, hour, reminder and resolved widgets straight to properties of that
 * Compromisso. The list of users to notify is kept apart in listaUsuariosSistema. The Add and
 * Remove buttons edit it, and it is written onto the appointment only in okPressed. okPressed
 * checks the duplication inputs, validates and saves the appointment, then saves the requested
 * number of clones spaced by the interval. It closes the dialog only when no check fails and no
 * exception is raised.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CompromissoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.views.CompromissosView;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class CompromissoDialog extends VelvonorDialog{

	/**
	 * Used only by the generic exception handler in okPressed.
	 */
	private static Logger log = Logger.getLogger(CompromissoDialog.class);
	/**
	 * Every binding observes compromissoService.getCompromisso(), so the constructor must set the
	 * appointment before createDialogArea runs.
	 */
	private CompromissoService compromissoService = new CompromissoService();	
	/**
	 * Created in createDialogArea and wrapped by DateChooserComboAdapterObservableValue in
	 * initDataBinding, so it must exist before any binding is made.
	 */
	private DateChooserComboAdapter dateControl;
	/**
	 * The constructor replaces this empty list with whatever the appointment's getUsuarios
	 * returns. The Add and Remove handlers allow that value to be null.
	 */
	private List<Usuario> listaUsuariosSistema = Lists.newArrayList();
	/**
	 * Builds the two sections and the user composite and adapts their widgets to form styling on
	 * the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Button btnResolvido;
	private Button btnLembrar;
	private Text txtMensagem;
	private Text txtHora;
	private Text txtData;
	private Text txtObservao;
	private Text txtQtdDuplicar;
	private TableViewer tvUsuario;
	private Text txtQtIntervaloDias;

	/**
	 * Keeps the initial user list in the field so that table edits stay local until okPressed
	 * copies it back with setUsuarios.
	 */
	public CompromissoDialog(Compromisso compromisso) {
		compromissoService.setCompromisso(compromisso);
		listaUsuariosSistema = compromissoService.getCompromisso().getUsuarios();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setToolTipText("Compromisso");
		Composite area = (Composite) super.createDialogArea(parent);
		// Five columns let each section span the full width and leave room for the two duplication
		// rows below, which filler labels push to columns three to five.
		area.setLayout(new GridLayout(5, false));

		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		// The four columns hold one row of Data label, date, Hora label and hour. Each later row
		// is padded with empty labels so widgets start in the intended column.
		container.setLayout(new GridLayout(4, false));
		setTituloSection("Dados do compromisso");

		Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data");
		
		dateControl = new DateChooserComboAdapter(container);
		// The adapter owns the date Text. Layout is applied to that Text, while binding goes
		// through the adapter itself.
		txtData = dateControl.getControl();
		
		GridData gdtxtData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtData.widthHint = 93;
		txtData.setLayoutData(gdtxtData);

		Label lblHora = new Label(container, SWT.NONE);
		lblHora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblHora.setText("Hora");
		// The hour field is bound in initDataBinding with HH:mm converters that match this hour
		// formatter.
		txtHora = new VelvonorFormattedDateText(container, SWT.BORDER, VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT).getControl();

		GridData gdtxtHora = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtHora.widthHint = 65;
		txtHora.setLayoutData(gdtxtHora);

		// An editable, borderless Text prefilled as a caption for the message box. initDataBinding
		// does not bind it, so changes to it are not stored.
		txtObservao = new Text(container, SWT.NONE);
		txtObservao.setText("Observação");
		GridData gd_txtObservao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtObservao.widthHint = 77;
		txtObservao.setLayoutData(gd_txtObservao);

		// Spans the remaining three columns of the row that starts with the caption text.
		txtMensagem = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		GridData gdtxtMensagem = new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1);
		gdtxtMensagem.widthHint = 240;
		gdtxtMensagem.heightHint = 80;
		txtMensagem.setLayoutData(gdtxtMensagem);

		// Fills column one so the reminder checkbox, spanning three columns, lines up under the
		// message box.
		new Label(container, SWT.NONE);

		btnLembrar = new Button(container, SWT.CHECK);
		btnLembrar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		// The handler inverts the model's lembrar flag between two calls to initDataBinding. Each
		// call builds a new DataBindingContext whose bindings copy model values into the widgets
		// when created.
		btnLembrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initDataBinding();
				if (!compromissoService.getCompromisso().getLembrar()) {
					compromissoService.getCompromisso().setLembrar(true);
				}else {
					compromissoService.getCompromisso().setLembrar(false);
				}
				initDataBinding();
			}
		});
		btnLembrar.setText("Lembrar quando chegar a hora");

		// Fillers around the Resolvido checkbox complete this four-cell row: filler, checkbox,
		// filler, filler.
		new Label(container, SWT.NONE);

		btnResolvido = new Button(container, SWT.CHECK);
		btnResolvido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnResolvido.setText("Resolvido");

		new Label(container, SWT.NONE);
		
		new Label(container, SWT.NONE);

		Section sctnUsuario = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		formToolkit.paintBordersFor(sctnUsuario);
		sctnUsuario.setText("Notificar outros usuários");
		sctnUsuario.setExpanded(true);

		Composite compositeUsuario = formToolkit.createComposite(sctnUsuario, SWT.NONE);
		formToolkit.paintBordersFor(compositeUsuario);
		sctnUsuario.setClient(compositeUsuario);
		compositeUsuario.setLayout(new GridLayout(2, false));

		Button btnContatosAdicionais = new Button(compositeUsuario, SWT.NONE);
		GridData gdBtnContatosAdicionais = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdBtnContatosAdicionais.widthHint = 83;
		btnContatosAdicionais.setLayoutData(gdBtnContatosAdicionais);
		// Merges the users picked in the multi-selection dialog into the local list, creating the
		// list first if it is null. contains() skips users already present, so [A, B] plus a pick
		// of [B, C] gives [A, B, C]. The viewer is then reset and refreshed.
		btnContatosAdicionais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Usuario> usuariosSelecionados = DialogHelper.openUsuarioMultiSelectionDialog();
				if (listaUsuariosSistema == null){
					listaUsuariosSistema = Lists.newArrayList();
				} 
				for (Usuario usuario : usuariosSelecionados) {
					if (!listaUsuariosSistema.contains(usuario)){
						listaUsuariosSistema.add(usuario);
					}
				}
				tvUsuario.setInput(listaUsuariosSistema);
				tvUsuario.refresh();
			}
		});
		btnContatosAdicionais.setText("Adicionar");
		btnContatosAdicionais.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnContatosAdicionais, true, true);

		Button btnExcluirContatoAdicional = new Button(compositeUsuario, SWT.NONE);
		// Removes every selected user from the local list, matching with contains and remove.
		// Nothing happens when the selection is empty, and the list is left alone if it is null.
		btnExcluirContatoAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Usuario> usuariosSelecionados = SelectionHelper.getObjects(tvUsuario.getSelection());

				if (usuariosSelecionados == null || usuariosSelecionados.isEmpty()) {
					return;
				}

				if (listaUsuariosSistema != null) {
					for (Usuario usuario : usuariosSelecionados) {
						if (listaUsuariosSistema.contains(usuario)) {
							listaUsuariosSistema.remove(usuario);
						}	
					}
				}
				tvUsuario.setInput(listaUsuariosSistema);
				tvUsuario.refresh();
			}
		});
		GridData gdBtnExcluirContatoAdicional = new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1);
		gdBtnExcluirContatoAdicional.widthHint = 70;
		btnExcluirContatoAdicional.setLayoutData(gdBtnExcluirContatoAdicional);
		btnExcluirContatoAdicional.setText("Excluir");
		btnExcluirContatoAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirContatoAdicional, true, true);

		// MULTI selection lets the Remove button delete several users at once.
		tvUsuario = new TableViewer(compositeUsuario, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// ArrayContentProvider accepts the List directly and shows a null input as an empty table.
		tvUsuario.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableUsuario = tvUsuario.getTable();
		tableUsuario.setLinesVisible(true);
		tableUsuario.setHeaderVisible(true);
		GridData gdTableUsuario = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTableUsuario.heightHint = 100;
		tableUsuario.setLayoutData(gdTableUsuario);
		formToolkit.paintBordersFor(tableUsuario);

		TableViewerColumn tvcNome = new TableViewerColumn(tvUsuario, SWT.NONE);
		// Each label provider casts the row element to Usuario, so the viewer input must hold only
		// Usuario objects.
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(143);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcUsuario = new TableViewerColumn(tvUsuario, SWT.NONE);
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getUsuario();
			}
		});
		TableColumn tblclmnUsurio = tvcUsuario.getColumn();
		tblclmnUsurio.setWidth(143);
		tblclmnUsurio.setText("Usuário");
		// Starts with the appointment's own users. The Add and Remove handlers later reset this
		// input after each change.
		tvUsuario.setInput(listaUsuariosSistema);

		// This section gets no client composite. The duplication fields below are placed directly
		// in the five-column area grid, with two empty labels before each label/field pair.
		Section sctnDuplicarCompromisso = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnDuplicarCompromisso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		formToolkit.paintBordersFor(sctnDuplicarCompromisso);
		sctnDuplicarCompromisso.setText("Duplicar compromisso");
		sctnDuplicarCompromisso.setExpanded(true);

		new Label(area, SWT.NONE);
		
		new Label(area, SWT.NONE);
		
		Label lblQtdDuplicar = new Label(area, SWT.NONE);
		GridData gd_lblQtdDuplicar = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblQtdDuplicar.widthHint = 68;
		lblQtdDuplicar.setLayoutData(gd_lblQtdDuplicar);
		lblQtdDuplicar.setText("Quantidade:");
		formToolkit.adapt(lblQtdDuplicar, true, true);
		
		txtQtdDuplicar = new NumberTextField(area, SWT.BORDER);
		GridData gd_txtQtdDuplicar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtQtdDuplicar.widthHint = 40;
		txtQtdDuplicar.setLayoutData(gd_txtQtdDuplicar);
		// A three-character limit keeps the value at most 999, so Integer.parseInt in okPressed
		// cannot overflow. Text that parseInt rejects ends in the generic Exception handler.
		txtQtdDuplicar.setTextLimit(3);
		
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label labelQtIntervaloDias = new Label(area, SWT.NONE);
		labelQtIntervaloDias.setText("Intervalo de:");
		formToolkit.adapt(labelQtIntervaloDias, true, true);
		
		// Read only in okPressed, as the number of days between successive copies.
		txtQtIntervaloDias = new NumberTextField(area, SWT.BORDER);
		GridData gd_txtQtIntervaloDias = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtQtIntervaloDias.widthHint = 40;
		txtQtIntervaloDias.setLayoutData(gd_txtQtIntervaloDias);
		txtQtIntervaloDias.setTextLimit(3);
		formToolkit.adapt(txtQtIntervaloDias, true, true);

		Label lblDias = new Label(area, SWT.NONE);
		lblDias.setText("dias");
		formToolkit.adapt(lblDias, true, true);

		// Runs last because the bindings need every bound widget to exist already.
		initDataBinding();
		return area;
	}
	/**
	 * Builds a fresh context and binds each widget to a property of the current Compromisso by
	 * name: mensagem, data, lembrar, resolved and hora. With null strategies, the default update
	 * strategies apply in both directions. Only hora gets converters, which parse and format it as
	 * HH:mm text. Callers shown ignore the returned context.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtMensagemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagem);
		IObservableValue<Object> mensagemCompromissoServicegetCompromissoObserveValue = PojoProperties.value("mensagem").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeTextTxtMensagemObserveWidget, mensagemCompromissoServicegetCompromissoObserveValue, null, null);
		IObservableValue<Date> observeTextTxtDataObserveWidget = new DateChooserComboAdapterObservableValue(dateControl);
		IObservableValue<Object> dataCompromissoServicegetCompromissoObserveValue = PojoProperties.value("data").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeTextTxtDataObserveWidget, dataCompromissoServicegetCompromissoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckButtonObserveWidget = WidgetProperties.selection().observe(btnLembrar);
		IObservableValue<Object> lembrarCompromissoServicegetCompromissoObserveValue = PojoProperties.value("lembrar").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeSelectionBtnCheckButtonObserveWidget, lembrarCompromissoServicegetCompromissoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnResolvidoObserveWidget = WidgetProperties.selection().observe(btnResolvido);
		IObservableValue<Object> resolvidoCompromissoServicegetCompromissoObserveValue = PojoProperties.value("resolvido").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeSelectionBtnResolvidoObserveWidget, resolvidoCompromissoServicegetCompromissoObserveValue, null, null);
		IObservableValue<String> observeTextTxtHoraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHora);
		IObservableValue<Object> horaCompromissoServicegetCompromissoObserveValue = PojoProperties.value("hora").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeTextTxtHoraObserveWidget, horaCompromissoServicegetCompromissoObserveValue, DataBindHelper.stringToDateConverter("HH:mm"), DataBindHelper.dateToStringConverter("HH:mm"));
		return bindingContext;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed width and height in pixels, tall enough for both sections expanded.
		return new Point(390, 635);
	}

	@Override
	protected void okPressed() {
		try {
			int qtdDuplicar = 0;
			int qtdIntervaloDias = 0;
			if (!txtQtdDuplicar.getText().isEmpty()){
				qtdDuplicar = Integer.parseInt(txtQtdDuplicar.getText());
			}
			if (!txtQtIntervaloDias.getText().isEmpty()) {
				qtdIntervaloDias = Integer.parseInt(txtQtIntervaloDias.getText());	
			}
			
			// Quantity and interval must be both zero or both positive. For example, quantity 3
			// with interval 0 shows a warning and saves nothing.
			if( (qtdDuplicar > 0 && qtdIntervaloDias == 0) || (qtdDuplicar == 0 && qtdIntervaloDias > 0)) {
				NotifierHelper.notifyWarn("Atenção !!", "Informações de quantidades de duplicações invalidas");
				return;
			}
			
			Compromisso compromisso = compromissoService.getCompromisso();
			// A ValidationException from validation or any later step is shown in an ErroDialog by
			// the first catch.
			validar(compromisso);
			compromisso.setEmpresa(EmpresaHelper.getEmpresaLogada());
			// Only an appointment without a code receives the next code from the service. An
			// existing appointment keeps its code and is updated.
			if (compromisso.getCodigo() == null) {
				compromisso.setCodigo(compromissoService.getProximoCodigo());
			}
			// Copies the locally edited user list onto the appointment just before saving.
			compromisso.setUsuarios(listaUsuariosSistema);
			compromissoService.saveOrUpdate(compromisso);
			
			if (qtdDuplicar > 0){
				// Each pass feeds the previous copy's date back into DateHelper.addDayToday, so
				// offsets add up. With quantity 3 and interval 7, the helper is applied three
				// times, for offsets of 7, 14 and 21 days from the original date if it adds days.
				Date dataCompromisso = compromisso.getData();
				for (int i = 0; i < qtdDuplicar; i++){
					dataCompromisso =  DateHelper.addDayToday(dataCompromisso, qtdIntervaloDias);
					// Each copy is cloned from the saved original, then given its own code and
					// date so it is stored as a separate appointment.
					Compromisso novoCompromisso = compromisso.clone();
					novoCompromisso.setCodigo(compromissoService.getProximoCodigo());
					novoCompromisso.setData(dataCompromisso);
					compromissoService.saveOrUpdate(novoCompromisso);
				}
			}
			
			NotifierHelper.notifySuccess("Salvo com sucesso", "O compromisso foi salvo com sucesso!");
		} catch (ValidationException e) {
			new ErroDialog(e.getMessage()).open();
			return;
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o compromisso", e.toString(), ExceptionHelper.getStackTrace(e));
			return;
		}
		
		// After a successful save, focuses the CompromissosView if it is open in the active page.
		// super.okPressed then closes the dialog.
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.CompromissosView");
		if (part != null && part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.CompromissosView")){
			((CompromissosView)part).setFocus();
		}
		super.okPressed();
	}
	@Override
	public String getTitleDialog() {
		return "Compromisso";
	}
	@Override
	public String getMessageDialog() {
		// Returning null leaves the dialog without a header message.
		return null;
	}
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("agenda/compromisso32.png");
	}
}
