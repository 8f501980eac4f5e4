/*
 * Lists destined invoices (NotaDestinada) in two tabs, one for notes not yet registered and one
 * for registered ones, optionally limited to a date period. buscarPeriodo copies the picker dates
 * into fields on the UI thread and schedules a background Job that fills both list fields from the
 * view model. When the job finishes, a listener posts a UI runnable that sets those lists as the
 * viewers' input. One NotaDestinadaFilter instance is attached to both viewers, so the search box
 * narrows both tabs at once without querying again. The query runs on part creation, on every
 * focus gain, from the toolbar and button, and after a successful double-click registration.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CadastroFacilProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaDestinadaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.NotaFiscalEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancado;
import br.com.velvonor.ecf.telas.dialogs.CadastroFacilProdutoChaveAcessoDialog;
import br.com.velvonor.ecf.telas.filtros.NotaDestinadaFilter;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Lista todas as notas destinadas para uma listagem por periodo
 * mostrando quais dessas notas j\u00e1 foram cadastradas.
 */
public class NotaDestinadaCadastroFacilView extends ViewPart {
	/**
	 * Public identifier of this view, available to other code that needs to refer to it.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.NotaDestinadaCadastroFacilView";
	/**
	 * Built once from the default display at construction and used for every adapt and
	 * paintBordersFor call, so the form widgets share its styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Replaced as a whole by the search job rather than filled in place; the viewer keeps whatever
	 * list reference it was last given as input.
	 */
	private List<NotaDestinada> notasNaoCadastradas;
	private List<NotaDestinada> notasCadastradas;
	/**
	 * Single instance shared by the queries, the import action and the save after a double-click.
	 */
	private NotaDestinadaViewModel viewModel = new NotaDestinadaViewModel();
	/**
	 * Replaced with a fresh instance on each double-click or context-menu import, so only the most
	 * recent one stays referenced.
	 */
	private NotaFiscalEntradaViewModel viewModelNotaCompra;
	/**
	 * The same filter object is added to both viewers, so one search text applies to both tabs.
	 */
	private NotaDestinadaFilter filtro = new NotaDestinadaFilter();

	private Text txtFiltro;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private TabFolder tabFolderNotas;
	private TableViewer tvNaoCadastradas;
	private TableViewer tvCadastradas;
	private Action actionAtualizar;
	private Action actionImportar;
	private Action actionCadastroFacil;

	/**
	 * Snapshots of the pickers taken on the UI thread so the background job reads plain fields
	 * instead of SWT widgets, which may only be accessed from the display thread.
	 */
	private Date dataInicial;
	private Date dataFinal;

	/**
	 * Create the view.
	 */
	public NotaDestinadaCadastroFacilView() {
		// Actions are built in the constructor so they already exist when createPartControl adds
		// them to the form toolbar.
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override public void run() {
				buscarPeriodo();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		actionImportar = new Action("Importar notas") {
			@Override public void run() {
				// Delegates the import to the view model with a false flag; the tables are not
				// reloaded here and only change on a later search such as Atualizar or the next
				// focus gain.
				viewModel.verificarImportarNotasDestinadas(false);
			}
		};
		actionImportar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/globe16.png"));
		
		actionCadastroFacil = new Action("Cadastro f\u00e1cil de produto") {
			@Override public void run() {
				// Opens the dialog without looking at the table selection.
				new CadastroFacilProdutoChaveAcessoDialog().open();
			}
		};
		actionCadastroFacil.setImageDescriptor(ResourceManager.getPluginImageDescriptor("produto/cadastroFacil16.png"));
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form formNotaDestinada = formToolkit.createForm(container);
		formNotaDestinada.setImage(ResourceManager.getPluginImage("nfe/nfe32.png"));
		formToolkit.paintBordersFor(formNotaDestinada);
		formNotaDestinada.setText("Notas fiscais para cadastro f\u00e1cil");
		// Five columns: the first row is the Buscar label plus the text field spanning four; the
		// second row is De, start picker, até, end picker and the button.
		formNotaDestinada.getBody().setLayout(new GridLayout(5, false));
		
		Label lblBuscar = new Label(formNotaDestinada.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(formNotaDestinada.getBody(), SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override public void keyReleased(KeyEvent e) {
				// Runs on every key release and only re-filters the data already loaded, with no
				// database query; both tabs refresh because they share the filter.
				filtro.setSearchText(txtFiltro.getText());
				tvCadastradas.refresh();
				tvNaoCadastradas.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtFiltro.widthHint = 296;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		Label lblDe = new Label(formNotaDestinada.getBody(), SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(formNotaDestinada.getBody(), DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAt = new Label(formNotaDestinada.getBody(), SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("at\u00e9");

		dtFinal = new DateChooserComboAdapter(formNotaDestinada.getBody(), DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(formNotaDestinada.getBody(), SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				buscarPeriodo();
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		tabFolderNotas = new TabFolder(formNotaDestinada.getBody(), SWT.NONE);
		tabFolderNotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(tabFolderNotas);
		formToolkit.paintBordersFor(tabFolderNotas);

		TabItem tbmtmNotasNaoCadastradas = new TabItem(tabFolderNotas, SWT.NONE);
		tbmtmNotasNaoCadastradas.setText("N\u00e3o cadastradas");

		Composite compositeNaoLancadas = new Composite(tabFolderNotas, SWT.NONE);
		tbmtmNotasNaoCadastradas.setControl(compositeNaoLancadas);
		formToolkit.paintBordersFor(compositeNaoLancadas);
		compositeNaoLancadas.setLayout(new GridLayout(1, false));

		this.tvNaoCadastradas = new TableViewer(compositeNaoLancadas, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvNaoCadastradas.setContentProvider(ArrayContentProvider.getInstance());
		// Double-click imports the selected note by its access key, then checks whether a
		// CadastroFacilLancado now exists for that key. Only then is the note marked as
		// registered, saved and the search rerun, which moves it to the Cadastradas tab. If no
		// record is found, the note is left unchanged.
		this.tvNaoCadastradas.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				NotaDestinada notaSelecionada = (NotaDestinada) SelectionHelper.getObject(tvNaoCadastradas.getSelection());
				
				// Nothing to import when the selection yields no note.
				if(notaSelecionada == null) { return; }
				
				viewModelNotaCompra = new NotaFiscalEntradaViewModel();
				viewModelNotaCompra.importarNotaFiscalCadastroFacil(notaSelecionada.getChaveAcesso());
				// The lookup uses the same access key that was just imported, so it reflects the
				// outcome of the import call above.
				CadastroFacilLancado cadastroLancado = new CadastroFacilProdutoViewModel().findByChaveAcesso(notaSelecionada.getChaveAcesso());
				
				if(cadastroLancado != null){
					notaSelecionada.setCadastrada(true);
					viewModel.salvar(notaSelecionada);
					buscarPeriodo();
				}
			}
		});
		// Added after the content provider so the shared search text also applies to this tab.
		this.tvNaoCadastradas.addFilter(filtro);
		Table tbNaoCadastrada = this.tvNaoCadastradas.getTable();
		tbNaoCadastrada.setLinesVisible(true);
		tbNaoCadastrada.setHeaderVisible(true);
		tbNaoCadastrada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tbNaoCadastrada);

		TableViewerColumn tvcDataCompra = new TableViewerColumn(this.tvNaoCadastradas, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				// Formats with the default locale's date style, creating a new formatter on each
				// call.
				return DateFormat.getDateInstance().format(nota.getDataEmissao());
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(100);
		tblclmnDataCompra.setText("Data compra");

		TableViewerColumn tvcNumero = new TableViewerColumn(this.tvNaoCadastradas, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Relies on numero being non-null; a null number would throw NullPointerException
				// in the label provider.
				return ((NotaDestinada) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(100);
		tblclmnNumero.setText("N\u00famero");

		TableViewerColumn tvcFornecedor = new TableViewerColumn(this.tvNaoCadastradas, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(304);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcValor = new TableViewerColumn(this.tvNaoCadastradas, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				// Currency format of the default locale, so the symbol and separators follow the
				// JVM locale.
				return DecimalFormat.getCurrencyInstance().format(nota.getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(133);
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcChaveAcesso = new TableViewerColumn(this.tvNaoCadastradas, SWT.NONE);
		tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getChaveAcesso();
			}
		});
		TableColumn tblclmnChaveacesso = tvcChaveAcesso.getColumn();
		tblclmnChaveacesso.setWidth(256);
		tblclmnChaveacesso.setText("Chave de acesso");

		// Context menu exists only on the not-registered table; the registered table has no menu
		// and no double-click.
		Menu menu = new Menu(tbNaoCadastrada);
		tbNaoCadastrada.setMenu(menu);

		MenuItem mntmCadastroFacil = new MenuItem(menu, SWT.NONE);
		mntmCadastroFacil.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				// Same import as the double-click, but it does not check for a
				// CadastroFacilLancado, does not mark or save the note and does not reload the
				// tables.
				NotaDestinada nota = (NotaDestinada) SelectionHelper.getObject(tvNaoCadastradas.getSelection());
				if(nota == null) { return; }
				viewModelNotaCompra = new NotaFiscalEntradaViewModel();
				viewModelNotaCompra.importarNotaFiscalCadastroFacil(nota.getChaveAcesso());
			}
		});

		mntmCadastroFacil.setImage(ResourceManager.getPluginImage("produto/cadastroFacil16.png"));
		mntmCadastroFacil.setText("Cadastro f\u00e1cil");

		TabItem tbmtmNotasCadastradas = new TabItem(tabFolderNotas, SWT.NONE);
		tbmtmNotasCadastradas.setText("Cadastradas");

		Composite compositeCadastradas = new Composite(tabFolderNotas, SWT.NONE);
		tbmtmNotasCadastradas.setControl(compositeCadastradas);
		formToolkit.paintBordersFor(compositeCadastradas);
		compositeCadastradas.setLayout(new GridLayout(1, false));

		// Mirrors the first table's five columns and shares the same filter, but it is read-only.
		this.tvCadastradas = new TableViewer(compositeCadastradas, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvCadastradas.setContentProvider(ArrayContentProvider.getInstance());
		this.tvCadastradas.addFilter(filtro);
		Table tbLancadas = this.tvCadastradas.getTable();
		tbLancadas.setLinesVisible(true);
		tbLancadas.setHeaderVisible(true);
		tbLancadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tbLancadas);

		TableViewerColumn tvcDataCompraLancada = new TableViewerColumn(this.tvCadastradas, SWT.NONE);
		tvcDataCompraLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				return DateFormat.getDateInstance().format(nota.getDataEmissao());
			}
		});
		TableColumn tblclmnDataCompraLancada = tvcDataCompraLancada.getColumn();
		tblclmnDataCompraLancada.setWidth(100);
		tblclmnDataCompraLancada.setText("Data compra");

		TableViewerColumn tvcNumeroLancada = new TableViewerColumn(this.tvCadastradas, SWT.NONE);
		tvcNumeroLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumeroLancada = tvcNumeroLancada.getColumn();
		tblclmnNumeroLancada.setWidth(100);
		tblclmnNumeroLancada.setText("N\u00famero");

		TableViewerColumn tvcFornecedorLancada = new TableViewerColumn(this.tvCadastradas, SWT.NONE);
		tvcFornecedorLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnFornecedorLancada = tvcFornecedorLancada.getColumn();
		tblclmnFornecedorLancada.setWidth(304);
		tblclmnFornecedorLancada.setText("Fornecedor");

		TableViewerColumn tvcValorLancada = new TableViewerColumn(this.tvCadastradas, SWT.NONE);
		tvcValorLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				return DecimalFormat.getCurrencyInstance().format(nota.getValor());
			}
		});
		TableColumn tblclmnValorLancada = tvcValorLancada.getColumn();
		tblclmnValorLancada.setWidth(133);
		tblclmnValorLancada.setText("Valor");

		TableViewerColumn tvcChaveAcessoLancada = new TableViewerColumn(this.tvCadastradas, SWT.NONE);
		tvcChaveAcessoLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getChaveAcesso();
			}
		});
		TableColumn tblclmnChaveacessoLancada = tvcChaveAcessoLancada.getColumn();
		tblclmnChaveacessoLancada.setWidth(256);
		tblclmnChaveacessoLancada.setText("Chave de acesso");
		
		formNotaDestinada.getToolBarManager().add(actionCadastroFacil);
		formNotaDestinada.getToolBarManager().add(actionAtualizar);
		formNotaDestinada.getToolBarManager().add(actionImportar);
		// Forces the toolbar to rebuild so the three actions appear in the order they were added.
		formNotaDestinada.getToolBarManager().update(true);
		
		// Initial load runs only after both viewers exist, because the job's completion callback
		// sets their input.
		buscarPeriodo();
	}

	/**
	 * Ao receber o foco, refaz a busca das notas no periodo.
	 */
	@Override public void setFocus() {
		// Each focus gain starts a new query job, so the tables reload whenever the view is
		// activated.
		buscarPeriodo();
	}
	
	/**
	 * Busca as datas na view e seta a variavel global.
	 */
	private void setarDatas(){
		// Either value may be null; buscarPeriodo treats a missing date as no period at all.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Faz a busca pelo banco usando o periodo, ou, sem periodo, todas as
	 * notas cadastradas e n\u00e3o cadastradas, e atualiza as tabelas da view.
	 */
	public void buscarPeriodo() {
		// Fresh lists are assigned instead of clearing the old ones, so the viewers keep showing
		// their current input until the job delivers new data.
		notasNaoCadastradas = Lists.newArrayList();
		notasCadastradas = Lists.newArrayList();
		setarDatas();
		
		// Runs off the UI thread and communicates only through the list and date fields, which are
		// read afterwards in the done callback.
		Job jobConsultarNotas = new Job("Buscando notas...") {
			@Override protected IStatus run(IProgressMonitor monitor) {
				notasNaoCadastradas.clear();
				notasCadastradas.clear();
				
				// A period query needs both dates. For example, with only a start date set, the
				// job falls back to the unbounded queries and returns every registered and
				// unregistered note.
				if (dataInicial != null && dataFinal != null) {
					notasNaoCadastradas = viewModel.findAllNaoLancadasPeriodo(dataInicial, dataFinal);
					notasCadastradas = viewModel.findAllLancadasPeriodo(dataInicial, dataFinal);
				} else {
					notasNaoCadastradas = viewModel.findAllNaoLancadas();
					notasCadastradas = viewModel.findAllLancadas();
				}
				return Status.OK_STATUS;
			}
		};
		
		jobConsultarNotas.addJobChangeListener(new JobChangeAdapter() {
			@Override public void done(IJobChangeEvent event) {
				// done is called outside the UI thread, so the viewer update is posted to the
				// display thread with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override public void run() {
						// The view may have been closed while the job ran; the disposed check
						// avoids touching destroyed tables.
						if(tvNaoCadastradas != null && !tvNaoCadastradas.getTable().isDisposed()){
							tvNaoCadastradas.setInput(notasNaoCadastradas);
							tvNaoCadastradas.refresh();
						}
						if(tvCadastradas != null && !tvCadastradas.getTable().isDisposed()){
							tvCadastradas.setInput(notasCadastradas);
							tvCadastradas.refresh();
						}
					}
				});
			}
		});
		
		// Jobs whose scheduling rules conflict run one at a time. If the helper returns the same
		// rule on each call, searches triggered in quick succession by focus, button or toolbar
		// run in sequence instead of overlapping.
		jobConsultarNotas.setRule(ISchedulingRuleHelper.getDefaultRule());
		// Marks the job as system-initiated rather than user-initiated, so no progress dialog is
		// requested for it.
		jobConsultarNotas.setUser(false);
		jobConsultarNotas.schedule();
	}
	
	/**
	 * M\u00e9todo para ser chamado externamente quando se deseja refazer os filtros
	 * devido a uma mudan\u00e7a interna como a exclus\u00e3o de uma nota. Ele n\u00e3o faz uma
	 * nova busca no banco, apenas aplica o filtro sobre os dados atuais.
	 */
	public void atualizaAposExcluir() {
		// Only re-applies the filter to the current input; no new query is made, so data removed
		// elsewhere disappears only if it is gone from the lists the viewers already hold.
		tvCadastradas.refresh();
		tvNaoCadastradas.refresh();
		// Index 0 is the Não cadastradas tab, the first TabItem created.
		tabFolderNotas.setSelection(0);
	}
}
