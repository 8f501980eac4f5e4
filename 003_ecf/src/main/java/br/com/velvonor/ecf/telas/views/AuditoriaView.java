/*
 * Builds an Eclipse view for searching audit records, with a collapsible filter panel above a
 * sortable results table. Filter state lives in instance fields: trigger, campo and usuario are
 * set by widget listeners as the user picks them, and getParametros copies the text and date
 * widgets into the remaining fields just before each search. buscarAuditoria runs the service
 * query in a background Job and hands the resulting list back to the UI thread to fill the table.
 * The constructor must build the refresh action before createPartControl adds it to the form
 * toolbar.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.AuditoriaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Auditoria;
import br.com.velvonor.ecf.dominio.modelo.auditoria.IAuditoria;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Filter fields are shared between the widget listeners and the background search job. The job
 * reads them when it runs, so a value changed after scheduling can still reach that query.
 */
public class AuditoriaView extends ViewPart {

	/**
	 * View identifier, presumably matched against the view id declared for the plugin.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.AuditoriaView";


	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Action actionAtualizar;
	private AuditoriaService auditoriaFinanceiraService = new AuditoriaService();
	private TableViewer tvAuditoria;
	private ComboViewer cvTabela;
	private ComboViewer cvFields;
	private Text txtValorAntigoNovo;
	private Text txtIdRegistro;
	private Text txtIdAlteracao;
	/**
	 * Holds the latest search result. It is replaced by the worker thread and read by the UI
	 * thread when the job finishes.
	 */
	private List<? extends IAuditoria> listAuditoria;
	private String campo;
	private Usuario usuario;
	/**
	 * Selected audited table; null means no table filter. Set by the table combo and cleared by
	 * its clear button.
	 */
	private Trigger trigger;
	private Long registroId;
	private Long alteracaoId;
	private Date dataInicial;
	private Date dataFinal;
	private String valor;
	private Text txtUsuario;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	/**
	 * createActions runs here so actionAtualizar exists before createPartControl adds it to the
	 * toolbar; reversing the order would pass null to the toolbar manager.
	 */
	public AuditoriaView() {
		createActions();
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {

		Form frmAuditoria = formToolkit.createForm(parent);
		frmAuditoria.setImage(ResourceManager.getPluginImage("auditoria/auditoria32.png"));
		formToolkit.paintBordersFor(frmAuditoria);
		frmAuditoria.setText("Auditoria");
		// Three-column body; the filter section and the results composite each span all three
		// columns, so they stack vertically at full width.
		frmAuditoria.getBody().setLayout(new GridLayout(3, false));
		
		Section sctnFiltros = formToolkit.createSection(frmAuditoria.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);
		
		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Eighteen columns hold two rows of filters. The first row uses spans 1+4+1+1+5+1+1+3+1
		// from Tabela through the user search button. The second uses 1+1+1+2+2+4+1+2+2+1+1 from
		// Data Alteração through Filtrar. Each adds up to 18, so changing one span shifts every
		// later widget onto another row.
		compositeFiltros.setLayout(new GridLayout(18, false));
		
		Label lblTabela = new Label(compositeFiltros, SWT.NONE);
		lblTabela.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTabela, true, true);
		lblTabela.setText("Tabela");
		
		cvTabela = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		cvTabela.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection yields null, so the field list is reloaded only when an
				// actual trigger is chosen; it supplies both the table name and the schema used to
				// look up its columns.
				trigger = (Trigger) SelectionHelper.getObject(cvTabela.getSelection());
				if(trigger != null )
				{
					carregarFields(trigger.getTable(), trigger.getSchema());
				}
			}
		});
		cvTabela.setContentProvider(ArrayContentProvider.getInstance());
		// Triggers are loaded once, synchronously on the UI thread, when the view is created.
		cvTabela.setInput(auditoriaFinanceiraService.findAllTriggers());
		cvTabela.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Trigger) element).getTable();
			}
		});
		Combo cbTabela = cvTabela.getCombo();
		GridData gdCbTabela = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdCbTabela.widthHint = 110;
		cbTabela.setLayoutData(gdCbTabela);
		formToolkit.paintBordersFor(cbTabela);
		
		Button btnLimparTabela = new Button(compositeFiltros, SWT.NONE);
		btnLimparTabela.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing reloads the trigger list, which drops the combo selection. It also
				// empties the field combo and resets both filter fields, so the next search has no
				// table or column restriction.
				cvTabela.setInput(auditoriaFinanceiraService.findAllTriggers());
				cvFields.setInput(null);
				trigger = null;
				campo = null;
			}
		});
		btnLimparTabela.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTabela, true, true);
		
		Label lblCampos = new Label(compositeFiltros, SWT.NONE);
		lblCampos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCampos, true, true);
		lblCampos.setText("Campos");
		
		cvFields = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		cvFields.setContentProvider(ArrayContentProvider.getInstance());
		cvFields.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				// Field entries are the plain column-name strings returned by findAllFields.
				return (String) element;
			}
		});
		cvFields.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Keeps the chosen column name for the next search; null when nothing is selected.
				campo = (String) SelectionHelper.getObject(cvFields.getSelection());
			}
		});
		Combo cbFields = cvFields.getCombo();
		GridData gdCbFields = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdCbFields.widthHint = 110;
		cbFields.setLayoutData(gdCbFields);
		formToolkit.paintBordersFor(cbFields);
		
		Button btnLimparCampos = new Button(compositeFiltros, SWT.NONE);
		btnLimparCampos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Re-setting the same field list clears the combo's selection; with no table
				// chosen the list is left as is and only the filter value is reset.
				if(trigger != null)
				{
					carregarFields(trigger.getTable(), trigger.getSchema());
				}
				campo = null;
			}
		});
		btnLimparCampos.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCampos, true, true);
		
		Label lblUsurio = new Label(compositeFiltros, SWT.NONE);
		lblUsurio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurio, true, true);
		lblUsurio.setText("Usuário");
		
		txtUsuario = new Text(compositeFiltros, SWT.BORDER);
		txtUsuario.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 opens the same user picker as the search button. The text box is not
				// editable, so these two routes are the only ways to set the user filter.
				if(e.keyCode == SWT.F2)
				{
					selecionarUsuario();
				}
			}
		});
		txtUsuario.setEditable(false);
		GridData gdTxtUsuario = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtUsuario.widthHint = 110;
		txtUsuario.setLayoutData(gdTxtUsuario);
		formToolkit.adapt(txtUsuario, true, true);
		
		Button btnSelecionarCliente = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUsuario();
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Label lblDataAlterao = new Label(compositeFiltros, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataAlterao.setText("Data Alteração");
		formToolkit.adapt(lblDataAlterao, true, true);
		
		// The start and end pickers are built with different TipoDateChooser kinds; setarDatas
		// later fills both with the current time.
		dtInicial = new DateChooserComboAdapter(compositeFiltros, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 110;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial, true, true);
		
		Label lblAte = new Label(compositeFiltros, SWT.NONE);
		lblAte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAte.setText("Até");
		formToolkit.adapt(lblAte, true, true);
		
		dtFinal = new DateChooserComboAdapter(compositeFiltros, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdgDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdgDtFinal.widthHint = 110;
		dtFinal.setLayoutData(gdgDtFinal);
		formToolkit.adapt(dtFinal, true, true);

		Label lblValorAntigoNovo = new Label(compositeFiltros, SWT.NONE);
		lblValorAntigoNovo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblValorAntigoNovo, true, true);
		lblValorAntigoNovo.setText("Valor Antigo/Novo");
		
		// Free-text filter matched by the service against old or new values; an empty box means no
		// filter.
		txtValorAntigoNovo = new Text(compositeFiltros, SWT.BORDER | SWT.H_SCROLL | SWT.SEARCH);
		GridData gdTxtValorAntigoNovo = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
		gdTxtValorAntigoNovo.widthHint = 99;
		txtValorAntigoNovo.setLayoutData(gdTxtValorAntigoNovo);
		formToolkit.adapt(txtValorAntigoNovo, true, true);
		
		Label lblIdAlteracao = new Label(compositeFiltros, SWT.NONE);
		lblIdAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIdAlteracao, true, true);
		lblIdAlteracao.setText("ID Alteração");
		
		txtIdAlteracao = new Text(compositeFiltros, SWT.BORDER | SWT.H_SCROLL | SWT.SEARCH);
		GridData gdTxtIdAlteracao = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdTxtIdAlteracao.widthHint = 110;
		txtIdAlteracao.setLayoutData(gdTxtIdAlteracao);
		formToolkit.adapt(txtIdAlteracao, true, true);
		
		Label lblIdRegistro = new Label(compositeFiltros, SWT.NONE);
		GridData gdLblIdRegistro = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
		gdLblIdRegistro.widthHint = 60;
		lblIdRegistro.setLayoutData(gdLblIdRegistro);
		formToolkit.adapt(lblIdRegistro, true, true);
		lblIdRegistro.setText("ID Registro");
		
		txtIdRegistro = new Text(compositeFiltros, SWT.BORDER | SWT.H_SCROLL | SWT.SEARCH);
		GridData gdTxtIdRegistro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtIdRegistro.widthHint = 110;
		txtIdRegistro.setLayoutData(gdTxtIdRegistro);
		formToolkit.adapt(txtIdRegistro, true, true);
		
		Button btnFiltrar = new Button(compositeFiltros, SWT.NONE);
		GridData gdBtnFiltrar = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdBtnFiltrar.widthHint = 85;
		btnFiltrar.setLayoutData(gdBtnFiltrar);
		btnFiltrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The Filtrar button and the toolbar refresh action both run the same search with
				// the current filters.
				buscarAuditoria();
			}
		});
		btnFiltrar.setText("Filtrar");
		btnFiltrar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnFiltrar, true, true);
		
		
		Composite composite = new Composite(frmAuditoria.getBody(), SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		
		// FULL_SELECTION highlights the whole row. The content provider takes the List assigned in
		// buscarAuditoria directly as input.
		tvAuditoria = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvAuditoria.setContentProvider(ArrayContentProvider.getInstance());

		Table tbAuditoria = tvAuditoria.getTable();
		tbAuditoria.setLinesVisible(true);
		tbAuditoria.setHeaderVisible(true);
		tbAuditoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tbAuditoria);
		
		TableViewerColumn tvcTabela = new TableViewerColumn(tvAuditoria, SWT.NONE);
		// Each sorter subclass supplies the value compared when its column header is clicked. The
		// sorter attaches itself to the column, so the instance needs no variable.
		new TableViewerColumnSorter(tvcTabela) {
			
			@Override
			protected Object getValue(Object o) {
				return ((IAuditoria) o).getTabela();
			}
		};
		tvcTabela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IAuditoria) element).getTabela();
			}
		});
		TableColumn tbclmTabela = tvcTabela.getColumn();
		tbclmTabela.setWidth(150);
		tbclmTabela.setText("Tabela");
		
		TableViewerColumn tvcOperacao = new TableViewerColumn(tvAuditoria, SWT.NONE);
		new TableViewerColumnSorter(tvcOperacao) {
			
			@Override
			protected Object getValue(Object o) {
				return ((IAuditoria) o).getTipoOperacao();
			}
		};
		tvcOperacao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((IAuditoria) element).getTipoOperacao();
			}
		});
		TableColumn tbclmOperacao = tvcOperacao.getColumn();
		tbclmOperacao.setWidth(150);
		tbclmOperacao.setText("Operação");
		
		TableViewerColumn tvcRegistroId = new TableViewerColumn(tvAuditoria, SWT.NONE);
		new TableViewerColumnSorter(tvcRegistroId) {
			
			@Override
			protected Object getValue(Object o) {
				return ((IAuditoria) o).getRegistroId();
			}
		};
		tvcRegistroId.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// getRegistroId already returns text here, so it is shown without conversion.
				return ((IAuditoria) element).getRegistroId();
			}
		});
		TableColumn tbclmRegistroId = tvcRegistroId.getColumn();
		tbclmRegistroId.setWidth(100);
		tbclmRegistroId.setText("ID registro");
		
		TableViewerColumn tvcCampo = new TableViewerColumn(tvAuditoria, SWT.NONE);
		new TableViewerColumnSorter(tvcCampo) {
			
			@Override
			protected Object getValue(Object o) {
				return ((IAuditoria) o).getCampo();
			}
		};
		tvcCampo.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// A null row yields an empty cell instead of a cast on null.
				if(element == null)
				{
					return "";
				}
				else
				{
					return ((IAuditoria) element).getCampo();	
				}
			}
		});
		TableColumn tbclmCampo = tvcCampo.getColumn();
		tbclmCampo.setWidth(150);
		tbclmCampo.setText("Campo");
		
		TableViewerColumn tvcValorAntigo = new TableViewerColumn(tvAuditoria, SWT.NONE);
		new TableViewerColumnSorter(tvcValorAntigo) {
			
			@Override
			protected Object getValue(Object o) {
				return ((IAuditoria) o).getValorAntigo();
			}
		};
		tvcValorAntigo.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// An empty string is shown for a missing old value, so the cell stays blank rather
				// than showing "null".
				return ((IAuditoria) element).getValorAntigo() == null ? "" : ((Auditoria) element).getValorAntigo();
			}
		});
		TableColumn tbclmValorAntigo = tvcValorAntigo.getColumn();
		tbclmValorAntigo.setWidth(150);
		tbclmValorAntigo.setText("Valor antigo");
		
		TableViewerColumn tvcValorNovo = new TableViewerColumn(tvAuditoria, SWT.NONE);
		new TableViewerColumnSorter(tvcValorNovo) {
			
			@Override
			protected Object getValue(Object o) {
				return ((IAuditoria) o).getValorNovo();
			}
		};
		tvcValorNovo .setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((IAuditoria) element).getValorNovo() == null ? "" : ((Auditoria) element).getValorNovo();
			}
		});
		TableColumn tbclmValorNovo = tvcValorNovo.getColumn();
		tbclmValorNovo.setWidth(150);
		tbclmValorNovo.setText("Valor novo");
		
		// This column has a label provider only; no sorter is attached to it.
		TableViewerColumn tvcDataAlteracao = new TableViewerColumn(tvAuditoria, SWT.NONE);
		tvcDataAlteracao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// The timestamp is shown as day/month/year and 24-hour time, with no seconds.
				return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(((IAuditoria) element).getDataAlteracao());
			}
		});
		TableColumn tbclmDataAlteracao = tvcDataAlteracao.getColumn();
		tbclmDataAlteracao.setWidth(110);
		tbclmDataAlteracao.setText("Data de alteração");
		
		TableViewerColumn tvcUsuario = new TableViewerColumn(tvAuditoria, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuario) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Auditoria) o).getUsuario();
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// The stored user is either the literal "postgres" or a numeric user id in text
				// form. Ids are parsed and looked up through a new UsuarioService on every render
				// so the cell shows the user's name. The raw string is kept when it is "postgres"
				// or when the lookup returns null.
				String usuarioStr =  ((IAuditoria) element).getUsuario();
				Usuario user = null;
				if(!usuarioStr.equals("postgres"))
				{
					user = new UsuarioService().find(Long.parseLong(usuarioStr));
				}
				return user != null ? user.getNome() : usuarioStr;
			}
		});
		TableColumn tbclmUsuario = tvcUsuario.getColumn();
		tbclmUsuario.setWidth(100);
		tbclmUsuario.setText("Usuário");
		
		TableViewerColumn tvcAlteracaoId = new TableViewerColumn(tvAuditoria, SWT.NONE);
		new TableViewerColumnSorter(tvcAlteracaoId) {
			
			@Override
			protected Object getValue(Object o) {
				return ((IAuditoria) o).getAlteracaoId();
			}
		};
		tvcAlteracaoId.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// The change id is printed with toString, so it must be non-null for each row.
				return ((IAuditoria) element).getAlteracaoId().toString();
			}
		});
		TableColumn tbclmAlteracaoId = tvcAlteracaoId.getColumn();
		tbclmAlteracaoId.setWidth(100);
		tbclmAlteracaoId.setText("ID alteração");

		// update(true) forces the toolbar to rebuild so the action added after the form was
		// created becomes visible.
		frmAuditoria.getToolBarManager().add(actionAtualizar);
		frmAuditoria.getToolBarManager().update(true);
		
		// Both date filters start at the current moment, so the first search is limited to that
		// default range until the user changes it.
		setarDatas();
		
	}

	/**
	 * Stores the user picked in the dialog and rebuilds the binding so the read-only text box
	 * shows that user's name.
	 */
	private void selecionarUsuario() {
		usuario = DialogHelper.openUsuarioSelecionDialog();
		initDataBindings();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		
		// The toolbar action reruns the search with whatever filters are currently set.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				buscarAuditoria();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void setFocus() {}
	
	/**
	 * Queries the service for the column names of the given table and schema and makes them the
	 * field combo's items. Replacing the input discards any previous field selection.
	 */
	private void carregarFields(String tabela, String schema) {
		List<String> listaFields = auditoriaFinanceiraService.findAllFields(tabela, schema);
		cvFields.setInput(listaFields);
		cvFields.refresh();
	}
	
	/**
	 * Resets the result list and snapshots the filters on the UI thread, then runs the query in a
	 * background job. The job replaces listAuditoria with the service result, and when it ends the
	 * list is handed to the table on the UI thread.
	 */
	public void buscarAuditoria() {
		listAuditoria = Lists.newArrayList();
		getParametros();
		Job jobConsulta = new Job("Buscando alterações...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The list cleared here is the one created at the start of this call; it is then
				// replaced by the service's list rather than filled.
				listAuditoria.clear();
				listAuditoria = auditoriaFinanceiraService.findAllFiltros(trigger, campo, usuario, valor, alteracaoId, registroId, dataInicial, dataFinal);
				return Status.OK_STATUS;
			}
		};
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// Job listeners run off the UI thread, so the table update is posted to the
				// display thread with asyncExec; SWT widgets may only be touched there.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// The view may have been closed while the query ran, so the table is
						// updated only while its widget is still alive.
						if(tvAuditoria != null && !tvAuditoria.getTable().isDisposed())
						{
							tvAuditoria.setInput(listAuditoria);
							tvAuditoria.refresh();
						}
					}
				});
			}
		});
		// Marks the job as user-initiated, so the Eclipse jobs framework may show its progress to
		// the user instead of running it silently.
		jobConsulta.setUser(true);
		jobConsulta.schedule();
	}

	/**
	 * Copies the id, value and date widgets into the filter fields. Empty text boxes become null,
	 * meaning "no filter". The id boxes keep only the digits from FormatterHelper.getNumbers
	 * before parsing to Long.
	 */
	private void getParametros() {
		try {
			// Fields are assigned in order, so if a parse throws, the fields before it hold new
			// values and the later ones keep those of the previous search.
			alteracaoId = (txtIdAlteracao.getText().isEmpty() ? null : Long.valueOf(Long.parseLong(FormatterHelper.getNumbers(txtIdAlteracao.getText()))));
			registroId = (txtIdRegistro.getText().isEmpty() ? null : Long.valueOf(Long.parseLong(FormatterHelper.getNumbers(txtIdRegistro.getText()))));
			valor = (txtValorAntigoNovo.getText().isEmpty() ? null : txtValorAntigoNovo.getText());
			dataInicial = dtInicial.getValue();
			dataFinal = dtFinal.getValue();
		} catch (Exception e) {
			// The error is only reported; buscarAuditoria still schedules the query afterwards
			// with whatever the fields hold.
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao setar parametros");
		}
	}
	
	private void setarDatas() {
		// Both pickers receive the current time from separate Calendar instances.
		dtInicial.setValue(Calendar.getInstance().getTime());
		dtFinal.setValue(Calendar.getInstance().getTime());
	}
	/**
	 * Each call creates a new binding context that links txtUsuario's text to the "nome" property
	 * of the current usuario object. The widget therefore shows the name of the user most recently
	 * returned by the dialog.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtUsuarioObserveWidget = WidgetProperties.text(SWT.None).observe(txtUsuario);
		// PojoProperties reads the property through its getter without listening for change
		// events, so the text reflects the name at the moment of binding.
		IObservableValue<Object> nomeUsuarioObserveValue = PojoProperties.value("nome").observe(usuario);
		bindingContext.bindValue(observeTextTxtUsuarioObserveWidget, nomeUsuarioObserveValue, null, null);
		return bindingContext;
	}
}
