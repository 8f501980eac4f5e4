/*
 * An editor form for one scale record (balança). It builds SWT widgets for the scale's serial-port
 * settings and binds them two-way to the view model's balanca object through JFace data binding.
 * It also offers save, delete and a live test reading. init stores the editor input's balanca in
 * the view model before any widget exists. addComponents builds the grid and then calls
 * initDataBindings, so every binding observes the object the view model holds at that moment. A
 * default-tara row, and its binding, appear only when viewModel.temBalancaCadastrada() returns a
 * non-null, non-empty result.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BalancaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TaraService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BalancaViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.balanca.BaudRateEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.DataBitsEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.DivisorPesoBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.ModeloBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.ParityBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.StopBitsEnum;
import br.com.velvonor.ecf.telas.editors.editorsInput.BalancaEditorInput;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;

import jssc.SerialPortList;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class BalancaEditor extends VelvonorEditor {

	private Text txtDescricao;

	/**
	 * Created on the default display when the editor is constructed, and used to adapt every
	 * widget so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());


	/**
	 * Identifier under which this editor is registered; it equals the class's fully-qualified
	 * name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.BalancaEditor";
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	/**
	 * Single source of editor state: the bindings, save, delete, the dirty check and the scale
	 * test all go through this view model and the balanca it holds.
	 */
	private BalancaViewModel viewModel = new BalancaViewModel();
	private Text txtEmpresa;
	private ComboViewer cvModelo;
	private ComboViewer cvPortCom;
	private ComboViewer cvParity;
	private ComboViewer cvBaudRate;
	private ComboViewer cvDataBits;
	private ComboViewer cvDivisorPeso;
	private ComboViewer cvStopBits;
	private Button btnPortRefresh;

	private Button btnTestarBalana;
	private Button checkButtonTodasEmpresa;
	/**
	 * Read-only field that shows the weight returned by the last test; it is cleared before each
	 * new test.
	 */
	private Text txtTeste;
	/**
	 * Stays null unless the default-tara row is built in addComponents; only that row's listeners
	 * and the matching conditional binding touch it.
	 */
	private Text txtTaraPadrao;


	/**
	 * Persistence and status handling belong to the view model. A non-OK status leaves the editor
	 * open with nothing else done, so the user can correct the data and try again.
	 */
	@Override
	protected void salvarRegistro() {
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A balança foi salva com sucesso.");
			// Called after a successful save; its return value is not used here.
			BalancaHelper.getBalancaAtiva();
			// Closing comes last, after the notification and the helper call, so both run while
			// the editor still exists.
			closeThisEditor();
		}
	}

	/**
	 * The view model's remover() runs only after the delete or deactivate call reports OK; on
	 * failure the record and the editor stay as they are.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Excluído com sucesso", "A balança foi excluída com sucesso.");
			viewModel.remover();
			closeThisEditor();
		}
	}

	/**
	 * Every row of the six-column grid adds up to six cells. For example, port label 1 + port
	 * combo 1 + refresh button 1 + stop-bits label 2 + stop-bits combo 1 = 6, and the optional
	 * tara row is label 1 + text 2 + search button 1 + clear button 2 = 6. Leaving that row out
	 * therefore shifts no other row. initDataBindings runs last because it needs every widget to
	 * exist.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(6, false));
		setTitulo("Balança");
		setImagem(ResourceManager.getPluginImage("balanca/balanca32.png"));

		Label lblDescricao = new Label(compositeTop, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");
		formToolkit.adapt(lblDescricao, true, true);

		txtDescricao = new Text(compositeTop, SWT.BORDER);
		GridData gdtxtDescricao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdtxtDescricao.widthHint = 365;
		txtDescricao.setLayoutData(gdtxtDescricao);
		formToolkit.adapt(txtDescricao, true, true);

		Label lblModelo = new Label(compositeTop, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");
		formToolkit.adapt(lblModelo, true, true);

		// Read-only combos only allow choices from their input list, so the bound properties only
		// ever receive enum values or port names.
		cvModelo = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ModeloBalancaEnum)element).getDescricaoModelo();
			}
		});

		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setInput(ModeloBalancaEnum.getList());
		Combo cbModelo = cvModelo.getCombo();
		GridData gdcbModelo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdcbModelo.widthHint = 150;
		cbModelo.setLayoutData(gdcbModelo);
		// An initial widget state only. Once initDataBindings runs, the binding syncs this
		// selection with the balanca's modelo property.
		cbModelo.select(0);

		// temBalancaCadastrada() is called twice: once to rule out null, then to test for
		// emptiness. The same test at the end of initDataBindings must stay identical, or that
		// binding would observe a txtTaraPadrao that was never created.
		if(!(viewModel.temBalancaCadastrada() == null) && !viewModel.temBalancaCadastrada().isEmpty()){
			Label lblTaraPadro = new Label(compositeTop, SWT.NONE);
			lblTaraPadro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblTaraPadro, true, true);
			lblTaraPadro.setText("Tara padrão");

			txtTaraPadrao = new Text(compositeTop, SWT.BORDER);
			// Disabled because the tara is only chosen through the search button; the field just
			// shows the chosen tara's description.
			txtTaraPadrao.setEnabled(false);
			txtTaraPadrao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(txtTaraPadrao, true, true);

			Button btnSelecionarTaraPadrao = new Button(compositeTop, SWT.NONE);
			btnSelecionarTaraPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The dialog lists every tara from TaraService.findAll(). A null result, such
					// as a dialog closed without a choice, leaves the balanca unchanged.
					Tara taraSelecionada = DialogHelper.openTaraSelectionDialog(new TaraService().findAll());
					if(taraSelecionada != null){
						viewModel.getBalanca().setTara(taraSelecionada);
						// PojoProperties observables do not hear setter calls on a plain object.
						// Rebuilding the bindings makes the text field read the new tara's
						// description.
						initDataBindings();
					}
					
				}
			});
			formToolkit.adapt(btnSelecionarTaraPadrao, true, true);
			btnSelecionarTaraPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());



			Button btnLimparTaraPadrao = new Button(compositeTop, SWT.NONE);
			btnLimparTaraPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					viewModel.getBalanca().setTara(null);
					// The text is cleared by hand for the same reason: the pojo binding does not
					// push the model's new null tara to the widget.
					txtTaraPadrao.setText("");
				}
			});
			btnLimparTaraPadrao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(btnLimparTaraPadrao, true, true);
			btnLimparTaraPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		}


		Label lblPortCom = new Label(compositeTop, SWT.NONE);
		lblPortCom.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPortCom.setText("Porta com");
		formToolkit.adapt(lblPortCom, true, true);
		cvPortCom = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvPortCom.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});

		cvPortCom.setContentProvider(ArrayContentProvider.getInstance());
		// jssc lists the serial ports present right now. Ports attached after the editor opens
		// appear only after pressing the refresh button. With no ports the list is empty and
		// select(0) selects nothing.
		cvPortCom.setInput(SerialPortList.getPortNames());
		Combo cbPortCom = cvPortCom.getCombo();
		GridData gdcbPortCom = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcbPortCom.widthHint = 100;
		cbPortCom.setLayoutData(gdcbPortCom);
		cbPortCom.select(0);

		btnPortRefresh = new Button(compositeTop, SWT.NONE);
		btnPortRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Queries the ports again and replaces the viewer input, so newly attached devices
				// become selectable without reopening the editor.
				cvPortCom.setInput(SerialPortList.getPortNames());
			}
		});
		btnPortRefresh.setToolTipText("Atualizar portas");
		btnPortRefresh.setImage(ResourceManager.getPluginImage("funcoes/refresh16.png"));
		formToolkit.adapt(btnPortRefresh, true, true);

		Label lblStopBits = new Label(compositeTop, SWT.NONE);
		lblStopBits.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblStopBits.setText("Bits de parada");
		formToolkit.adapt(lblStopBits, true, true);

		cvStopBits = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvStopBits.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((StopBitsEnum)element).getDescricao();
			}
		});

		cvStopBits.setContentProvider(ArrayContentProvider.getInstance());
		cvStopBits.setInput(StopBitsEnum.getList());
		Combo cbStopBits = cvStopBits.getCombo();
		GridData gdcbStopBits = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcbStopBits.widthHint = 100;
		cbStopBits.setLayoutData(gdcbStopBits);
		cbStopBits.select(0);

		Label lblBaudRate = new Label(compositeTop, SWT.NONE);
		lblBaudRate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBaudRate.setText("Bits por segundo");
		formToolkit.adapt(lblBaudRate, true, true);

		cvBaudRate = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvBaudRate.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Shown as the number from getBaudRate(), while the bound value is the enum
				// constant itself.
				return String.valueOf(((BaudRateEnum)element).getBaudRate());
			}
		});

		cvBaudRate.setContentProvider(ArrayContentProvider.getInstance());
		cvBaudRate.setInput(BaudRateEnum.getList());
		Combo cbBaudRate = cvBaudRate.getCombo();
		GridData gdcbBaudRate = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcbBaudRate.widthHint = 100;
		cbBaudRate.setLayoutData(gdcbBaudRate);
		// Picks the sixth entry of BaudRateEnum.getList(), so the starting choice depends on that
		// list's order. Once the bindings run, the balanca's baudRate property takes over the
		// selection.
		cbBaudRate.select(5);

		Label lblParity = new Label(compositeTop, SWT.NONE);
		lblParity.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		lblParity.setText("Paridade");
		formToolkit.adapt(lblParity, true, true);

		cvParity = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvParity.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParityBalancaEnum)element).getDescricao();
			}
		});

		cvParity.setContentProvider(ArrayContentProvider.getInstance());
		cvParity.setInput(ParityBalancaEnum.getList());
		Combo cbParity = cvParity.getCombo();
		GridData gdCbParity = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCbParity.widthHint = 100;
		cbParity.setLayoutData(gdCbParity);
		// Index 2 of ParityBalancaEnum.getList(); as with the other combos, it depends on list
		// order and is then synced with the model by the binding.
		cbParity.select(2);

		Label lblDataBits = new Label(compositeTop, SWT.NONE);
		lblDataBits.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataBits.setText("Bits de dados");
		formToolkit.adapt(lblDataBits, true, true);

		cvDataBits = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvDataBits.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(((DataBitsEnum)element).getDataBits());
			}
		});

		cvDataBits.setContentProvider(ArrayContentProvider.getInstance());
		cvDataBits.setInput(DataBitsEnum.getList());
		Combo cbDataBits = cvDataBits.getCombo();
		GridData gdcbDataBits = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcbDataBits.widthHint = 100;
		cbDataBits.setLayoutData(gdcbDataBits);
		// Index 4 of DataBitsEnum.getList(). SWT ignores select() with an index past the end, so a
		// shorter list would just leave the combo without a selection.
		cbDataBits.select(4);

		Label lblDivisorDePeso = new Label(compositeTop, SWT.NONE);
		lblDivisorDePeso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		lblDivisorDePeso.setText("Divisor de peso");
		formToolkit.adapt(lblDivisorDePeso, true, true);

		cvDivisorPeso = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvDivisorPeso.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(((DivisorPesoBalancaEnum)element).getDivisor());
			}
		});

		cvDivisorPeso.setContentProvider(ArrayContentProvider.getInstance());
		cvDivisorPeso.setInput(DivisorPesoBalancaEnum.getList());
		Combo cbDivisorPeso = cvDivisorPeso.getCombo();
		GridData gdcbDivisorPeso = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcbDivisorPeso.widthHint = 100;
		cbDivisorPeso.setLayoutData(gdcbDivisorPeso);
		cbDivisorPeso.select(0);

		// empty cell to align the check button with the fields
		new Label(compositeTop, SWT.NONE);

		// Bound to the balanca's todasEmpresas flag; the text set on the next line replaces the
		// one given here.
		checkButtonTodasEmpresa = formToolkit.createButton(compositeTop, "Visualizar em todas as empresas cadastradas", SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Section sctnTeste = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTeste.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnTeste);
		sctnTeste.setText("Teste");

		Composite compositeTeste = formToolkit.createComposite(sctnTeste, SWT.NONE);
		formToolkit.paintBordersFor(compositeTeste);
		sctnTeste.setClient(compositeTeste);
		compositeTeste.setLayout(new GridLayout(2, false));

		btnTestarBalana = new Button(compositeTeste, SWT.NONE);
		// The old reading is cleared first, so a failed validation or a null result never leaves a
		// stale weight on screen. validar runs before testarBalanca, so an invalid configuration
		// never reaches the scale. Its ValidationException message is shown in a dialog.
		btnTestarBalana.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					txtTeste.setText("");
					validar(viewModel.getBalanca());

					BigDecimal retorno = viewModel.testarBalanca();
					
					// A null return leaves the field empty rather than showing the text "null".
					if(retorno != null){
						txtTeste.setText(retorno.toString());
					}


				} catch (ValidationException e1) {
					showValidationDialog(e1.getMessage());
					e1.printStackTrace();
				}
			}
		});
		GridData gdbtnTestarBalana = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdbtnTestarBalana.heightHint = 47;
		btnTestarBalana.setLayoutData(gdbtnTestarBalana);
		formToolkit.adapt(btnTestarBalana, true, true);
		btnTestarBalana.setText("Testar");
		btnTestarBalana.setImage(ResourceManager.getPluginImage("balanca/balancaTest24.png"));

		txtTeste = new Text(compositeTeste, SWT.BORDER);
		txtTeste.setFont(SWTResourceManager.getFont("Segoe UI", 15, SWT.BOLD));
		txtTeste.setEditable(false);
		GridData gdtxtTeste = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		gdtxtTeste.widthHint = 203;
		gdtxtTeste.heightHint = 32;
		txtTeste.setLayoutData(gdtxtTeste);
		formToolkit.adapt(txtTeste, true, true);

		// The collapsible section holds audit data. Its fields are disabled and bound only for
		// display.
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// The bindings need the plain Text control, so getControl() is kept and the wrapper object
		// is not stored.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);

		Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);

		Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data alteração");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);

		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		// Must stay after the last widget is created, including the optional txtTaraPadrao, since
		// the bindings observe these fields.
		initDataBindings();

	}

	/**
	 * The cast assumes the input is always a BalancaEditorInput; any other input type throws
	 * ClassCastException. The delete action is offered only for a balanca that already has an id,
	 * meaning one already stored. setSite and setInput complete the Eclipse editor contract.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		BalancaEditorInput balancaEditorInput = (BalancaEditorInput) input;
		viewModel.setBalanca(balancaEditorInput.getBalanca());
		setShowExcluir(viewModel.getBalanca().getId() != null);
		setSite(site);
		setInput(balancaEditorInput);

	}

	/**
	 * Dirty state lives only in the view model; the widgets keep none of their own.
	 */
	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}

	/**
	 * Each call builds a new context bound to whatever viewModel.getBalanca() returns at that
	 * moment. Passing null strategies gives updates in both directions, and the model's value is
	 * copied into each widget when the binding is made. The returned context is not used by the
	 * callers in this class.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// SWT.Modify pushes the description into the model on every keystroke, not only when focus
		// leaves the field.
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtDescricao);
		IObservableValue<Object> descricaoServiceBalancagetBalancaObserveValue = PojoProperties.value("descricao")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServiceBalancagetBalancaObserveValue, null,
				null);
		
		// Single-selection observables pass the selected element itself, the enum constant,
		// straight into the stopBits property. The same pattern follows for baud rate, data bits,
		// divisor, model and parity.
		IObservableValue<Object> cvStopBitsObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvStopBits);
		IObservableValue<Object> balancaHandlergetBalancaStopBitsObserveValue = PojoProperties.value("stopBits")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(cvStopBitsObserveSingleSelection, balancaHandlergetBalancaStopBitsObserveValue, null, null);
		IObservableValue<Object> cvBaudRateObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvBaudRate);
		IObservableValue<Object> balancaHandlergetBalancaBaudRateObserveValue = PojoProperties.value("baudRate")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(cvBaudRateObserveSingleSelection, balancaHandlergetBalancaBaudRateObserveValue, null, null);
		IObservableValue<Object> cvDataBitsObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvDataBits);
		IObservableValue<Object> balancaHandlergetBalancaDataBitsObserveValue = PojoProperties.value("dataBits")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(cvDataBitsObserveSingleSelection, balancaHandlergetBalancaDataBitsObserveValue, null, null);
		IObservableValue<Object> cvDivisorPesoObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvDivisorPeso);
		IObservableValue<Object> balancaHandlergetBalancaDivisorPesoObserveValue = PojoProperties.value("divisorPeso")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(cvDivisorPesoObserveSingleSelection, balancaHandlergetBalancaDivisorPesoObserveValue, null, null);
		IObservableValue<Object> cvModeloObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvModelo);
		IObservableValue<Object> balancaHandlergetBalancaModeloObserveValue = PojoProperties.value("modelo")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(cvModeloObserveSingleSelection, balancaHandlergetBalancaModeloObserveValue, null, null);
		IObservableValue<Object> cvParityObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvParity);
		IObservableValue<Object> balancaHandlergetBalancaParityObserveValue = PojoProperties.value("parity")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(cvParityObserveSingleSelection, balancaHandlergetBalancaParityObserveValue, null, null);
		IObservableValue<Object> cvPortComObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvPortCom);
		// The port property receives the String port name exactly as jssc reported it.
		IObservableValue<Object> balancaHandlergetBalancaPortComObserveValue = PojoProperties.value("port")
				.observe(viewModel.getBalanca());
		bindingContext.bindValue(cvPortComObserveSingleSelection, balancaHandlergetBalancaPortComObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtDataCadastro);
		// The nested path walks balanca.log to reach dataCadastro.
		IObservableValue<Object> logdataCadastroDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value(
				"log.dataCadastro").observe(viewModel.getBalanca());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget,
				logdataCadastroDepartamentoServicegetDepartamentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value(
				"log.dataAlteracao").observe(viewModel.getBalanca());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
				logdataAlteracaoDepartamentoServicegetDepartamentoObserveValue, null, null);
		// WidgetProperties.text(SWT.NONE) on a Text listens for no widget event, so only
		// model-to-widget updates happen here. That suits these disabled audit fields.
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtUsuarioCadastro);
		// The three-step path reads the name of the user who created the record, through
		// balanca.log.usuarioCadastro.
		IObservableValue<Object> logusuarioCadastroDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value(
				"log.usuarioCadastro.nome").observe(viewModel.getBalanca());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
				logusuarioCadastroDepartamentoServicegetDepartamentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value(
				"log.usuarioAlteracao.nome").observe(viewModel.getBalanca());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
				logusuarioAlteracaoDepartamentoServicegetDepartamentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(
				txtEmpresa);
		// Bound like the user fields, without a widget event, so the empresa value only flows from
		// the model into the disabled field.
		IObservableValue<Object> empresaDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("empresa").observe(viewModel.getBalanca());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaDepartamentoServicegetDepartamentoObserveValue,
				null, null);
		// The checkbox's selected state maps straight to the boolean todasEmpresas in both
		// directions.
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget =   WidgetProperties.selection()
				.observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value(
				"todasEmpresas").observe(viewModel.getBalanca());
		bindingContext
		.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		// Mirrors the test in addComponents that builds txtTaraPadrao. Unlike the other bindings,
		// the path starts at the view model (balanca.tara.descricao), so it reads the balanca
		// through getBalanca() and follows it to the tara's description.
		if(!(viewModel.temBalancaCadastrada() == null) && !viewModel.temBalancaCadastrada().isEmpty()){
			IObservableValue<String> observeTextTxtTaraPadraoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaraPadrao);
			IObservableValue<Object> balancataraViewModelObserveValue = PojoProperties.value("balanca.tara.descricao").observe(viewModel);
			bindingContext.bindValue(observeTextTxtTaraPadraoObserveWidget, balancataraViewModelObserveValue, null, null);
		}
		return bindingContext;
	}
}
