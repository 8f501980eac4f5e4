/*
 * An Eclipse editor for the service-order parameter object carried by its editor input. It shows a
 * form of text fields, checkboxes, a checklist table and term and observation texts, each tied to
 * a property of that object through JFace data binding. init takes the object from the input and
 * hands it to the view model. addComponents builds the widgets and ends by calling
 * initDataBindings, which copies the current values into the widgets and then writes each later
 * edit back into the object. Checklist entries are added to or removed from the object directly,
 * and then all bindings are rebuilt, which refreshes the table. Saving validates, calls the view
 * model's salvar, and closes the editor only when that succeeds.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroOrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Tela de edicao dos parametros da ordem de servico
 */
public class ParametroOrdemServicoEditor extends VelvonorEditor 
{

	/**
	 * Holds every binding of this form; initDataBindings replaces it with a new context on each
	 * call, so after a checklist add or remove it refers to the latest set.
	 */
	protected DataBindingContext bindingContext;
	
	/**
	 * Constant identifier string for this editor type, the same for every instance.
	 */
	public static final String ID = "br.com.velvonor.ecf.parametroOrdeServicoEditor";
	
	private static Logger log = Logger.getLogger( ParametroOrdemServicoEditor.class );
	/**
	 * Created on the default display; addComponents uses it to create sections and composites and
	 * to adapt plain SWT widgets to the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * Its ParametroOrdemServico is the object that every widget binds to; init replaces that
	 * object with the one from the editor input.
	 */
	private ParametroOrdemServicoViewModel viewModel = new ParametroOrdemServicoViewModel();
	private Text txtNomeEquipamento;
	private Text txtDiasConclusao;
	private Text txtObservavao;
	/**
	 * Checkbox bound to the imprimirProblemaConstatadoCliente property, labelled as printing the
	 * problem reported by the customer.
	 */
	private Button btnCheckButton;
	private Button btnImprimirProblemaConstatado;
	private Button btnImprimirServioExeutado;
	private Button btnImprimirObservao;
	private Text txtTErmoOrdem;
	private Button btnExportarObservacao;
	/**
	 * Plain Text, unlike txtDiasConclusao; initDataBindings binds it to numInicialOrdem.
	 */
	private Text txtNumInicial;
	private Button btnImprimirValorPreOrdem;
	private Button btnImprimirBranco;
	private Button btnNaoExibirValores;
	private Button btnInsercaoUnitaria;
	private Section sctnChecklist;
	private Composite compositeChecklist;
	private Text txtAdicionarChecklist;
	private Button btnAdicionarChecklist;
	private Table tbChecklist;
	private TableViewer tvChecklist;
	private TableColumn tblclmnDescricao;
	private TableViewerColumn tvcDescricao;
	/**
	 * Its selection listener enables sctnChecklist and btnExibirProdutoServicoChecklist only while
	 * it is checked.
	 */
	private Button btnHabilitarChecklist;
	private Button btnExibirProdutoServicoChecklist;
	
	// Construtor
	public ParametroOrdemServicoEditor(){
		// Gives the editor a fresh view model; init later sets that model's ParametroOrdemServico
		// to the one in the editor input.
		viewModel = new ParametroOrdemServicoViewModel();
	}

	@Override
	protected void salvarRegistro() {
		// Order matters: validation runs first, so salvar is never reached when a
		// ValidationException is thrown, and the notification and closing happen only after salvar
		// returns normally.
		try {
			
			validar(viewModel.getParametroOrdemServico());
			viewModel.salvar();
			
			NotifierHelper.notifySuccess("Salvo com sucesso", "A parametriza\u00e7\u00e3o foi salva com sucesso.");
			closeThisEditor();
			
		} catch (ValidationException ex ) {
			
			// A validation failure shows its message in a dialog and leaves the editor open with
			// the user's edits in place.
			showValidationDialog(ex.getMessage());
			
		}catch ( Exception e ){
			
			// Any other failure is logged and reported; the editor stays open, so the user can try
			// again.
			log.error(e);
			NotifierHelper.notifyErro("Erro ao salvar", "N\u00e3o foi poss\u00edvel salvar a parametriza\u00e7\u00e3o.");
		}
	}

	/**
	 * Has no body; init also passes false to setShowExcluir for this editor.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		
	}

	@Override
	protected void addComponents(Composite compositeTop) 
	{
		setTitulo("Par\u00e2metros ordem de servi\u00e7o");
		compositeTop.setLayout(new GridLayout(1, false));
		
		
		Composite composite = formToolkit.createComposite(compositeTop, SWT.NONE);
		// Four-column grid, and the section spans fill it row by row: equipment description (1) +
		// days (1) + initial number (2) = 4, then print parameters (3) + checklist (1) = 4, then
		// term (4) and observation (4) each take a full row.
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(composite);
		
		Section sctnDescrioParaEquipamentos = formToolkit.createSection(composite, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnDescrioParaEquipamentos);
		sctnDescrioParaEquipamentos.setText("Descri\u00e7\u00e3o para equipamentos");
		
		Composite compositeDescricaoEquipamento = new Composite(sctnDescrioParaEquipamentos, SWT.NONE);
		formToolkit.adapt(compositeDescricaoEquipamento);
		formToolkit.paintBordersFor(compositeDescricaoEquipamento);
		sctnDescrioParaEquipamentos.setClient(compositeDescricaoEquipamento);
		compositeDescricaoEquipamento.setLayout(new GridLayout(1, false));
		
		txtNomeEquipamento = new Text(compositeDescricaoEquipamento, SWT.BORDER);
		txtNomeEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeEquipamento, true, true);
		
		Section sctnDiasUteisPara = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnDiasUteisPara.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDiasUteisPara);
		sctnDiasUteisPara.setText("Dias para conclus\u00e3o da O.S.");
		
		Composite compositeDiasConclusao = new Composite(sctnDiasUteisPara, SWT.NONE);
		formToolkit.adapt(compositeDiasConclusao);
		formToolkit.paintBordersFor(compositeDiasConclusao);
		sctnDiasUteisPara.setClient(compositeDiasConclusao);
		compositeDiasConclusao.setLayout(new GridLayout(1, false));
		
		// Created as a NumberTextField but held in a Text field, so the binding treats it like the
		// other text widgets and observes its Modify events.
		txtDiasConclusao = new NumberTextField(compositeDiasConclusao, SWT.BORDER);
		txtDiasConclusao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDiasConclusao, true, true);
		
		Section sctnNmeroDaOrdem = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnNmeroDaOrdem.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnNmeroDaOrdem);
		sctnNmeroDaOrdem.setText("Numera\u00e7\u00e3o inicial");
		
		Composite compositeNumInicial = formToolkit.createComposite(sctnNmeroDaOrdem, SWT.NONE);
		formToolkit.paintBordersFor(compositeNumInicial);
		sctnNmeroDaOrdem.setClient(compositeNumInicial);
		compositeNumInicial.setLayout(new GridLayout(1, false));
		
		txtNumInicial = new Text(compositeNumInicial, SWT.BORDER);
		GridData gdTxtNumInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Width hint of 153 pixels; the cell neither grabs nor fills horizontally, so the field
		// keeps that width.
		gdTxtNumInicial.widthHint = 153;
		txtNumInicial.setLayoutData(gdTxtNumInicial);
		formToolkit.adapt(txtNumInicial, true, true);
		
		Section sctnParmetrosDeImpresso = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnParmetrosDeImpresso.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnParmetrosDeImpresso);
		sctnParmetrosDeImpresso.setText("Par\u00e2metros da ordem de servi\u00e7o");
		
		Composite compositeParametrosImpressa = new Composite(sctnParmetrosDeImpresso, SWT.NONE);
		formToolkit.adapt(compositeParametrosImpressa);
		formToolkit.paintBordersFor(compositeParametrosImpressa);
		sctnParmetrosDeImpresso.setClient(compositeParametrosImpressa);
		compositeParametrosImpressa.setLayout(new GridLayout(1, false));
		
		btnCheckButton = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnCheckButton, true, true);
		btnCheckButton.setText("Imprimir problema informado pelo cliente?");
		
		btnImprimirProblemaConstatado = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnImprimirProblemaConstatado, true, true);
		btnImprimirProblemaConstatado.setText("Imprimir problema constatado pelo t\u00e9cnico?");
		
		btnImprimirServioExeutado = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnImprimirServioExeutado, true, true);
		btnImprimirServioExeutado.setText("Imprimir servi\u00e7o executado?");
		
		btnImprimirObservao = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnImprimirObservao, true, true);
		btnImprimirObservao.setText("Imprimir observa\u00e7\u00e3o?");
		
		btnExportarObservacao = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnExportarObservacao, true, true);
		btnExportarObservacao.setText("Exportar observa\u00e7\u00f5es para emiss\u00e3o da nota fiscal");
		
		btnImprimirValorPreOrdem = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnImprimirValorPreOrdem, true, true);
		btnImprimirValorPreOrdem.setText("Informar produtos/servi\u00e7os com valor na pr\u00e9 ordem?");
		
		btnImprimirBranco = new Button(compositeParametrosImpressa, SWT.CHECK);
		btnImprimirBranco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				
			}
		});
		formToolkit.adapt(btnImprimirBranco, true, true);
		btnImprimirBranco.setText("Deixar espa\u00e7o em branco no comprovante para Controle interno/Registro");
		
		btnNaoExibirValores = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnNaoExibirValores, true, true);
		btnNaoExibirValores.setText("N\u00e3o exibir valores no comprovante");
		
		btnInsercaoUnitaria = new Button(compositeParametrosImpressa, SWT.CHECK);
		formToolkit.adapt(btnInsercaoUnitaria, true, true);
		btnInsercaoUnitaria.setText("Inser\u00e7\u00e3o unit\u00e1ria de itens e servi\u00e7os");
		
		btnHabilitarChecklist = new Button(compositeParametrosImpressa, SWT.CHECK);
		// Fires only on user clicks, so the enabled state at start-up is set separately from
		// getHabilitarChecklist when the dependent widgets are created; writing habilitarChecklist
		// to the model is done by its binding, not by this listener.
		btnHabilitarChecklist.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// sctnChecklist is assigned further down in this method, but this listener only
				// runs after the whole form exists, so the field is set by then.
				sctnChecklist.setEnabled( btnHabilitarChecklist.getSelection() );
				btnExibirProdutoServicoChecklist.setEnabled( btnHabilitarChecklist.getSelection() );
			}
		});
		formToolkit.adapt(btnHabilitarChecklist, true, true);
		btnHabilitarChecklist.setText("Habilitar utiliza\u00e7\u00e3o do checklist");
		
		btnExibirProdutoServicoChecklist = new Button(compositeParametrosImpressa, SWT.CHECK);
		// The initial enabled state is copied from the model once, at build time; after that only
		// the listener above changes it.
		btnExibirProdutoServicoChecklist.setEnabled( viewModel.getParametroOrdemServico().getHabilitarChecklist() );
		
		formToolkit.adapt(btnExibirProdutoServicoChecklist, true, true);
		btnExibirProdutoServicoChecklist.setText("Exibir servi\u00e7os e produtos no checklist (M\u00e1x. 7 itens)");
		
		sctnChecklist = formToolkit.createSection(composite, Section.TITLE_BAR);
		// A disabled section also blocks input to the text field, button and table inside it, so
		// the checklist can't be edited while the feature is unchecked.
		sctnChecklist.setEnabled(viewModel.getParametroOrdemServico().getHabilitarChecklist());
		sctnChecklist.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnChecklist);
		sctnChecklist.setText("Checklist");
		
		compositeChecklist = formToolkit.createComposite(sctnChecklist, SWT.NONE);
		formToolkit.paintBordersFor(compositeChecklist);
		sctnChecklist.setClient(compositeChecklist);
		compositeChecklist.setLayout(new GridLayout(2, false));
		
		txtAdicionarChecklist = new Text(compositeChecklist, SWT.BORDER);
		// Enter on either the main keyboard or the keypad adds the typed entry, the same as
		// clicking the plus button; it is checked on key release.
		txtAdicionarChecklist.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
				if( e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR){
					
					adicionarChecklist();
				}
			}
			
		});
		txtAdicionarChecklist.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtAdicionarChecklist, true, true);
		
		btnAdicionarChecklist = new Button(compositeChecklist, SWT.NONE);
		btnAdicionarChecklist.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		btnAdicionarChecklist.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				adicionarChecklist();
			}
		});
		formToolkit.adapt(btnAdicionarChecklist, true, true);
		
		tvChecklist = new TableViewer(compositeChecklist, SWT.BORDER | SWT.FULL_SELECTION);
		// The input, set in initDataBindings, is the observable checklist list;
		// ArrayContentProvider accepts it as a collection and makes one row per element.
		tvChecklist.setContentProvider(ArrayContentProvider.getInstance());
		
		tbChecklist = tvChecklist.getTable();
		tbChecklist.setLinesVisible(true);
		tbChecklist.setHeaderVisible(true);
		
		GridData gd_tbChecklist = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Spans both grid columns, so the table sits under the text field and the plus button,
		// with a height hint of 150 pixels.
		gd_tbChecklist.heightHint = 150;
		tbChecklist.setLayoutData(gd_tbChecklist);
		formToolkit.paintBordersFor(tbChecklist);
		
		
		tvcDescricao = new TableViewerColumn(tvChecklist, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				
				// Entries are Strings, so toString shows the description itself;
				// adicionarChecklist only ever adds non-empty trimmed strings.
				return element.toString();
			}
		});
		
		tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(497);
		tblclmnDescricao.setText("Descri\u00e7\u00e3o");
		
		// Context menu on the checklist table with a single Remove action.
		Menu menu = new Menu(tvChecklist.getTable());
		tvChecklist.getTable().setMenu(menu);
		
		MenuItem miRemoverChecklist = new MenuItem(menu, SWT.NONE);
		miRemoverChecklist.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The cast to String matches what adicionarChecklist stores.
				String checklist = ( String )SelectionHelper.getObject(tvChecklist.getSelection());
				
				// With no row selected there is nothing to remove, so the model is left unchanged.
				if( checklist == null ){
					
					return;
				}
				
				viewModel.getParametroOrdemServico().removeChecklist(checklist);
				// Pojo-based observables register no listeners on the model, so a direct change to
				// its list is not seen; rebuilding the bindings gives the table a new input and
				// redraws it.
				initDataBindings();
			}
		});
		miRemoverChecklist.setText("Remover");
		miRemoverChecklist.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		
		Section sectionTermo = formToolkit.createSection(composite, Section.TITLE_BAR);
		sectionTermo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sectionTermo);
		sectionTermo.setText("Termo de ordem de servi\u00e7o");
		
		Composite compositeTermo = new Composite(sectionTermo, SWT.NONE);
		formToolkit.adapt(compositeTermo);
		formToolkit.paintBordersFor(compositeTermo);
		sectionTermo.setClient(compositeTermo);
		compositeTermo.setLayout(new GridLayout(2, false));
		
		Label label = new Label(compositeTermo, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setToolTipText("Prefixo da mensagem. O termo sempre iniciar\u00e1 com esta mensagem, acompanhada da mensagem informada ao lado.");
		// Fixed italic prefix shown to the left of the term field; it is not bound, so only the
		// text typed in txtTErmoOrdem reaches the model.
		label.setText("Eu, <cliente>");
		label.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(label, true, true);
		
		txtTErmoOrdem = new Text(compositeTermo, SWT.BORDER);
		txtTErmoOrdem.setToolTipText("mensagem padr\u00e3o de termo da ordem de servi\u00e7o. Aparecer\u00e1 na impress\u00e3o da ordem de servi\u00e7o.");
		txtTErmoOrdem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTErmoOrdem, true, true);
		
		Section sctnObservaoOs = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnObservaoOs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
		formToolkit.paintBordersFor(sctnObservaoOs);
		sctnObservaoOs.setText("Observa\u00e7\u00e3o O.S.");
		
		Composite compositeObs = new Composite(sctnObservaoOs, SWT.NONE);
		formToolkit.adapt(compositeObs);
		formToolkit.paintBordersFor(compositeObs);
		sctnObservaoOs.setClient(compositeObs);
		compositeObs.setLayout(new GridLayout(1, false));
		
		txtObservavao = new Text(compositeObs, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		GridData gdTextObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Width hint 1426 and, below, height hint 100 set the preferred size of this multi-line
		// field, which also grabs space in both directions.
		gdTextObservacao.widthHint = 1426;
		txtObservavao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Cancelling the Tab key press keeps the multi-line text from inserting a tab
				// character into the observation.
				if ( e.keyCode == SWT.TAB) { 
					e.doit = false;
				}
			}
		});
		gdTextObservacao.heightHint = 100;
		txtObservavao.setLayoutData(gdTextObservacao);
		formToolkit.adapt(txtObservavao, true, true);
		
		// The bindings are created last because initDataBindings uses every bound widget and the
		// table viewer, all of which must exist first.
		bindingContext = initDataBindings();
		
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		
		// The cast throws ClassCastException for any other input type, so this editor has to be
		// opened with a ParametroOrdemServicoEditorInput.
		ParametroOrdemServicoEditorInput oei = (ParametroOrdemServicoEditorInput) input;
		// This object must be in place before addComponents runs, because addComponents reads
		// habilitarChecklist from it and initDataBindings binds every widget to it.
		this.viewModel.setParametroOrdemServico(oei.getParametroOrdemServico());
		
		setShowExcluir(false);
		setShowSalvar(true);
		
		// The Eclipse editor contract requires init to store the site and the input.
		setSite(site);
		setInput(input);
		
	}
	
	@Override
	public boolean isDirty() 
	{
		// Delegates entirely to the view model; a widget edit affects this only once its binding
		// has written the value into the model.
		return viewModel.isDirty();
	}
	
	protected DataBindingContext initDataBindings() 
	{
		// A new context is created on every call, and the field is pointed at it before any
		// binding is added.
		bindingContext = new DataBindingContext();
		// Text widgets are observed on SWT.Modify, so every keystroke is written to the model;
		// checkboxes are observed through their selection. The null strategies use the default
		// policies: at bind time the model value is copied into the widget, and later widget
		// changes go back to the model.
		IObservableValue observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeEquipamento);
		// Most bindings observe the ParametroOrdemServico object read during this call; if the
		// view model later holds a different object, only a new call to this method would follow
		// it.
		IObservableValue nomeEquipamentoViewModelObserveValue = PojoProperties.value("nomeEquipamento").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeTextTextObserveWidget, nomeEquipamentoViewModelObserveValue, null, null);
		
		IObservableValue observeSelectionBtnCheckButtonObserveWidget = WidgetProperties.selection().observe(btnCheckButton);
		// Property names don't always match widget names: btnCheckButton writes
		// imprimirProblemaConstatadoCliente, and btnImprimirValorPreOrdem writes
		// informarValorPreOrdem.
		IObservableValue imprimirProblemaConstatadoClienteViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("imprimirProblemaConstatadoCliente").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnCheckButtonObserveWidget, imprimirProblemaConstatadoClienteViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionBtnImprimirProblemaConstatadoObserveWidget = WidgetProperties.selection().observe(btnImprimirProblemaConstatado);
		IObservableValue imprimirProblemaConstatadoTecnicoViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("imprimirProblemaConstatadoTecnico").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnImprimirProblemaConstatadoObserveWidget, imprimirProblemaConstatadoTecnicoViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionBtnImprimirServioExeutadoObserveWidget = WidgetProperties.selection().observe(btnImprimirServioExeutado);
		IObservableValue imprimirServicoExecutadoViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("imprimirServicoExecutado").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnImprimirServioExeutadoObserveWidget, imprimirServicoExecutadoViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionBtnImprimirObservaoObserveWidget = WidgetProperties.selection().observe(btnImprimirObservao);
		IObservableValue imprimirObservacaoViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("imprimirObservacao").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnImprimirObservaoObserveWidget, imprimirObservacaoViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionBtnExportarObsObserveWidget = WidgetProperties.selection().observe(btnExportarObservacao);
		IObservableValue exportarObservacaoViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("exportarObservacao").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnExportarObsObserveWidget, exportarObservacaoViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionBtnImprimirValorPreOrdemObserveWidget = WidgetProperties.selection().observe(btnImprimirValorPreOrdem);
		IObservableValue imprimirValorPreOrdemViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("informarValorPreOrdem").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnImprimirValorPreOrdemObserveWidget, imprimirValorPreOrdemViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeTextTxtDiasConclusaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDiasConclusao);
		IObservableValue diasUteisConclusaoViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("diasUteisConclusao").observe(viewModel.getParametroOrdemServico());
		// The text reaches diasUteisConclusao through the default conversion for that property's
		// type, because no strategy is given.
		bindingContext.bindValue(observeTextTxtDiasConclusaoObserveWidget, diasUteisConclusaoViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeTextTxtObservavaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservavao);
		IObservableValue observacaoOrdemViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("observacaoOrdem").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeTextTxtObservavaoObserveWidget, observacaoOrdemViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeTextTxtTErmoOrdemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTErmoOrdem);
		// This is the only binding that observes the view model itself, through a nested path, so
		// the ParametroOrdemServico is resolved through the view model's getter.
		IObservableValue parametroOrdemServicomensagemTermoOrdemServicoViewModelObserveValue = PojoProperties.value("parametroOrdemServico.mensagemTermoOrdemServico").observe(viewModel);
		bindingContext.bindValue(observeTextTxtTErmoOrdemObserveWidget, parametroOrdemServicomensagemTermoOrdemServicoViewModelObserveValue, null, null);
		
		IObservableValue numeracaoInicialOrdemObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicial);
		IObservableValue preferenciasServicegetPreferenciaNumInicialOrdemObserveValue = PojoProperties.value("numInicialOrdem").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(numeracaoInicialOrdemObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialOrdemObserveValue, null, null);
		
		IObservableValue observeSelectionbtnImprimirBrancoObserveWidget = WidgetProperties.selection().observe(btnImprimirBranco);
		IObservableValue btnImprimirBrancoViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("imprimirCamposBrancos").observe(viewModel.getParametroOrdemServico());
		// btnImprimirBranco writes imprimirCamposBrancos; its empty selection listener adds
		// nothing beyond this binding.
		bindingContext.bindValue(observeSelectionbtnImprimirBrancoObserveWidget, btnImprimirBrancoViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionbtnNaoExibirValoresnObserveWidget = WidgetProperties.selection().observe(btnNaoExibirValores);
		IObservableValue btnNaoExibirValoresodelgetParametroOrdemServicoObserveValue = PojoProperties.value("naoImprimirValores").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionbtnNaoExibirValoresnObserveWidget, btnNaoExibirValoresodelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionBtnInsercaoUnitariaObserveWidget = WidgetProperties.selection().observe(btnInsercaoUnitaria);
		IObservableValue insercaoUnitariaViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("insercaoUnitariaItensServicos").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnInsercaoUnitariaObserveWidget, insercaoUnitariaViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableList checklistviewModelgetModelObserveList = PojoProperties.list("checklist").observe(viewModel.getParametroOrdemServico());
		// The checklist is not added to the binding context; its observable list is only set as
		// the table input, which is why add and remove call this method again.
		tvChecklist.setInput(checklistviewModelgetModelObserveList);
		
		IObservableValue observeSelectionBtnHabilitarChecklistObserveWidget = WidgetProperties.selection().observe(btnHabilitarChecklist);
		IObservableValue habilitarChecklistViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("habilitarChecklist").observe(viewModel.getParametroOrdemServico());
		// This binding and the listener on btnHabilitarChecklist both react to a click: the
		// binding writes habilitarChecklist, and the listener enables or disables the dependent
		// widgets.
		bindingContext.bindValue(observeSelectionBtnHabilitarChecklistObserveWidget, habilitarChecklistViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		IObservableValue observeSelectionBtnExibirProdutoServicoChecklistObserveWidget = WidgetProperties.selection().observe(btnExibirProdutoServicoChecklist);
		IObservableValue exibirProdutoServicoChecklistViewModelgetParametroOrdemServicoObserveValue = PojoProperties.value("exibirProdutoServicoChecklist").observe(viewModel.getParametroOrdemServico());
		bindingContext.bindValue(observeSelectionBtnExibirProdutoServicoChecklistObserveWidget, exibirProdutoServicoChecklistViewModelgetParametroOrdemServicoObserveValue, null, null);
		
		return bindingContext;
	}
	
	private void adicionarChecklist() {
		
		// The text is trimmed before every check, so leading and trailing spaces neither count as
		// content nor make a duplicate look new.
		String checklist = txtAdicionarChecklist.getText().trim();
		
		if( checklist == null || StringUtils.isEmpty(checklist) ){
			
			// Empty or spaces-only input is refused with a warning and changes nothing.
			NotifierHelper.notifyWarn("Descri\u00e7\u00e3o", "Informe uma descri\u00e7\u00e3o para adicionar.");
			return;
		}
		else if ( viewModel.getParametroOrdemServico().getChecklist().size() >= 24 ) {
			
			NotifierHelper.notifyErro("Checklist", "Checklist pode conter no m\u00e1ximo 24 registros");
			return;
		}
		else if( viewModel.getParametroOrdemServico().getChecklist().contains(checklist) ){
			
			NotifierHelper.notifyErro("Descri\u00e7\u00e3o", "Descri\u00e7\u00e3o j\u00e1 informada.");
			return;
		
		}
		
		viewModel.getParametroOrdemServico().addChecklist(checklist);
		// Rebinding refreshes the table, as in the remove action.
		initDataBindings();
		// Clearing and refocusing the field lets the user type the next entry at once; the field
		// is not bound, so clearing it does not touch the model.
		txtAdicionarChecklist.setText("");
		txtAdicionarChecklist.forceFocus();
	}
}
