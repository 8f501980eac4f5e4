/*
 * Shows the purchase notes addressed to the company in three tabs by status: not launched, in
 * launch and launched. Each tab offers actions for the selected note. The constructor builds the
 * toolbar actions, and createPartControl builds the widgets, adds those actions and then runs an
 * import check and a first load. buscarPeriodo copies the two date choosers into fields on the UI
 * thread and schedules a background job. That job fills the three lists from the view model, and a
 * done listener posts them back to the UI thread as the viewer inputs. One NotaDestinadaFilter is
 * shared by all three viewers, so the search text narrows every tab at once without a new query.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroFacilDialogCommand;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CadastroFacilProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ManifestacaoDestinatarioViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaDestinadaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.NotaFiscalEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancado;
import br.com.velvonor.ecf.telas.filtros.NotaDestinadaFilter;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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

public class NotaDestinadaView extends ViewPart {

	/**
	 * Public constant so other code can refer to this view without repeating the literal.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.notasDestinadasView"; //$NON-NLS-1$
	/**
	 * Created with the instance on the default display and used to give every widget below the
	 * forms look; it is not disposed anywhere in this class.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The three status lists are replaced by new empty lists on each buscarPeriodo call,
	 * reassigned by the job thread to the view model's results, and then handed to the viewers as
	 * input by the done callback.
	 */
	private List<NotaDestinada> notasNaoLancadas;
	private List<NotaDestinada> notasEmLancamento;
	private List<NotaDestinada> notasLancadas;
	/**
	 * One view model serves the whole life of the view for lookups, removal and status changes;
	 * atualizarStatusNota works on whatever note was last passed to setNotaDestinada.
	 */
	private NotaDestinadaViewModel viewModel = new NotaDestinadaViewModel();
	/**
	 * Replaced with a new instance by each menu handler that needs it and by the launched tab's
	 * Fornecedor label provider, so no state in it survives from one use to the next.
	 */
	private NotaFiscalEntradaViewModel viewModelNotaCompra;
	/**
	 * The same filter instance is added to all three viewers; changing its search text and
	 * refreshing is enough to re-filter every tab.
	 */
	private NotaDestinadaFilter filtro = new NotaDestinadaFilter();
	/**
	 * Confirmation text shown by both the toolbar action and the context menu item for cadastro
	 * fácil; %n yields the platform line separator, so each pair gives a blank line between
	 * paragraphs.
	 */
	private String mensagem = String.format("Utilize essa ferramenta para realizar o cadastro de seus produtos automaticamente.%n%n(Recomendamos essa funcionalidade para quem deseja um nível mais simples para o controle de estoque).%n%nPara obter um controle mais robusto, realize o lançamento através da importação de notas de compra.%n%nDeseja prosseguir com o cadastro fácil?");
	private Text txtFiltro;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private TabFolder tabFolderNotas;
	private TableViewer tvNaoLancadas;
	private TableViewer tvLancadas;
	private Action actionAtualizar;
	private Action actionImportar;
	private Action actionCadastroFacil;
	/**
	 * Snapshot of the start chooser, taken on the UI thread in setarDatas so the background job
	 * can read a plain field instead of touching a widget off the UI thread.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Kept as a field because the not-launched viewer's selection listener enables or disables it
	 * on each selection change.
	 */
	private MenuItem mntmCadastroFacil;
	private MenuItem mntmLancarManifestacao;
	private MenuItem mntmLancarNota;
	private TableViewer tvEmLancamento;

	/**
	 * The actions are built here, before createPartControl runs, because that method adds them to
	 * the form toolbar and also calls actionImportar.run().
	 */
	public NotaDestinadaView() {
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {

		// Same effect as the Buscar button: it reloads all three tabs for the dates currently in
		// the choosers.
		this.actionAtualizar = new Action("Atualizar") { //$NON-NLS-1$
			@Override
			public void run() {
				NotaDestinadaView.this.buscarPeriodo();
			}
		};
		this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		// The import is handed entirely to the view model; this action does not reload the tables
		// itself, which is why createPartControl calls buscarPeriodo right after running it.
		this.actionImportar = new Action("Importar Notas") {  //$NON-NLS-1$
			@Override
			public void run() {
				NotaDestinadaView.this.viewModel.verificarImportarNotasDestinadas(false);
			}
		};
		this.actionImportar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/globe16.png")); //$NON-NLS-1$

		this.actionCadastroFacil = new Action("Cadastro fácil de produto") { //$NON-NLS-1$
			@Override
			public void run() {
				// The action carries on only when the dialog returns YES_ID, which this code takes as
				// the "yes" answer; any other result cancels. The 270 is passed to the dialog
				// unchanged.
				if(MessageHelper.openQuestionWarnYesNo(NotaDestinadaView.this.mensagem,270) != IDialogConstants.YES_ID) return;
				new OpenCadastroFacilDialogCommand().executeCommand();
			}
		};
		// The action is built for every user but is added to the toolbar only when the logged
		// user's role has the cadastro fácil permission.
		this.actionCadastroFacil
				.setImageDescriptor(ResourceManager.getPluginImageDescriptor("produto/cadastroFacil16.png")); //$NON-NLS-1$
	}

	@Override
	public void createPartControl(Composite parent) {
		// FillLayout lets the single form fill the whole view area.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formNotaDestinada = this.formToolkit.createForm(container);
		formNotaDestinada.setImage(ResourceManager.getPluginImage("funcoes/globe32.png")); //$NON-NLS-1$
		this.formToolkit.paintBordersFor(formNotaDestinada);
		formNotaDestinada.setText("Notas de compra importadas"); //$NON-NLS-1$
		// Five columns. The first row holds the Buscar label and the search text spanning the
		// other four cells, and the second holds De, start date, até, end date and the button. The
		// tab folder takes the rest.
		formNotaDestinada.getBody().setLayout(new GridLayout(5, false));
		
		Label lblBuscar = new Label(formNotaDestinada.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar"); //$NON-NLS-1$
		
		this.txtFiltro = new Text(formNotaDestinada.getBody(), SWT.BORDER);
		
		// Typing only re-filters rows that are already loaded; no query is made, and the date
		// range is applied only through buscarPeriodo.
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				NotaDestinadaView.this.filtro.setSearchText(NotaDestinadaView.this.txtFiltro.getText());
				NotaDestinadaView.this.tvLancadas.refresh();
				NotaDestinadaView.this.tvNaoLancadas.refresh();
				NotaDestinadaView.this.tvEmLancamento.refresh();
			}
		});
		// A span of 4 puts the text field in every remaining cell of the first row, so the date
		// row starts on a fresh line.
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtFiltro.widthHint = 296;
		this.txtFiltro.setLayoutData(gdTxtFiltro);
		this.formToolkit.adapt(this.txtFiltro, true, true);

		Label lblDe = new Label(formNotaDestinada.getBody(), SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De"); //$NON-NLS-1$

		// The start and end choosers differ only in the TipoDateChooser passed here; their values
		// are read by setarDatas.
		this.dtInicial = new DateChooserComboAdapter(formNotaDestinada.getBody(),  DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		this.dtInicial.setLayoutData(gdDtInicial);
		this.formToolkit.adapt(this.dtInicial);
		this.formToolkit.paintBordersFor(this.dtInicial);

		Label lblAt = new Label(formNotaDestinada.getBody(), SWT.NONE);
		this.formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até"); //$NON-NLS-1$

		this.dtFinal = new DateChooserComboAdapter(formNotaDestinada.getBody(), DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		this.dtFinal.setLayoutData(gdDtFinal);
		this.formToolkit.adapt(this.dtFinal);
		this.formToolkit.paintBordersFor(this.dtFinal);

		Button btnBuscar = new Button(formNotaDestinada.getBody(), SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NotaDestinadaView.this.buscarPeriodo();
			}
		});
		this.formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar"); //$NON-NLS-1$
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// Tabs are added in the order Não lançadas, Em lançamento, Lançadas, giving indexes 0, 1
		// and 2; atualizaAposExcluir relies on index 0 being the not-launched tab.
		this.tabFolderNotas = new TabFolder(formNotaDestinada.getBody(), SWT.NONE);
		this.tabFolderNotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		this.formToolkit.adapt(this.tabFolderNotas);
		this.formToolkit.paintBordersFor(this.tabFolderNotas);

		TabItem tbmtmNotasNaoLancadas = new TabItem(this.tabFolderNotas, SWT.NONE);
		tbmtmNotasNaoLancadas.setText("Não lançadas"); //$NON-NLS-1$

		Composite compositeNaoLancadas = new Composite(this.tabFolderNotas, SWT.NONE);
		tbmtmNotasNaoLancadas.setControl(compositeNaoLancadas);
		this.formToolkit.paintBordersFor(compositeNaoLancadas);
		compositeNaoLancadas.setLayout(new GridLayout(1, false));

		// Não Lançadas
		this.tvNaoLancadas = new TableViewer(compositeNaoLancadas, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider takes the List itself as input, so each table shows exactly the
		// list passed to setInput in buscarPeriodo's callback.
		this.tvNaoLancadas.setContentProvider(ArrayContentProvider.getInstance());
		this.tvNaoLancadas.addFilter(this.filtro);
		// Cadastro fácil is enabled only when the role allows it and no cadastro fácil record
		// exists for the selected note's access key. With an empty selection isJaCadastradoProduto
		// returns false, so the item stays enabled for permitted users. Each selection change
		// makes one lookup.
		this.tvNaoLancadas.addSelectionChangedListener(event ->
			this.mntmCadastroFacil.setEnabled(
					UsuarioHelper.getPapelUsuarioLogado().isPermissaoCadastroFacilProduto() &&
					!isJaCadastradoProduto()
					));

		Table tbNaoLancadas = this.tvNaoLancadas.getTable();
		tbNaoLancadas.setLinesVisible(true);
		tbNaoLancadas.setHeaderVisible(true);
		tbNaoLancadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.formToolkit.paintBordersFor(tbNaoLancadas);

		// Columns of this tab, in order: emission date, number, supplier name, value and access
		// key.
		TableViewerColumn tvcDataCompra = new TableViewerColumn(this.tvNaoLancadas, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				// Formats with the default locale's medium date style; the time of day is dropped.
				return DateFormat.getDateInstance().format(nota.getDataEmissao());
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(100);
		tblclmnDataCompra.setText("Data compra"); //$NON-NLS-1$

		TableViewerColumn tvcNumero = new TableViewerColumn(this.tvNaoLancadas, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(100);
		tblclmnNumero.setText("Número"); //$NON-NLS-1$

		TableViewerColumn tvcFornecedor = new TableViewerColumn(this.tvNaoLancadas, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(304);
		tblclmnFornecedor.setText("Fornecedor"); //$NON-NLS-1$

		TableViewerColumn tvcValor = new TableViewerColumn(this.tvNaoLancadas, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				// Currency format of the JVM default locale, so the symbol and separators follow
				// that locale.
				return DecimalFormat.getCurrencyInstance().format(nota.getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(133);
		tblclmnValor.setText("Valor"); //$NON-NLS-1$

		TableViewerColumn tvcChaveAcesso = new TableViewerColumn(this.tvNaoLancadas, SWT.NONE);
		tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getChaveAcesso();
			}
		});
		TableColumn tblclmnChaveacesso = tvcChaveAcesso.getColumn();
		tblclmnChaveacesso.setWidth(256);
		tblclmnChaveacesso.setText("Chave de acesso"); //$NON-NLS-1$

		// Context menu of the not-launched table: delete, launch, send manifestation and cadastro
		// fácil, each acting on the single selected note.
		Menu menu = new Menu(tbNaoLancadas);
		tbNaoLancadas.setMenu(menu);

		MenuItem mntmExcluirNota = new MenuItem(menu, SWT.NONE);
		mntmExcluirNota.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no selection getObject yields null and the item does nothing.
				NotaDestinada nota = (NotaDestinada) SelectionHelper.getObject(NotaDestinadaView.this.tvNaoLancadas.getSelection());
				if (nota == null) return;
				if (!MessageHelper.openConfirm("Deseja excluir esta nota?")) return; //$NON-NLS-1$
				// The note is removed before buscarPeriodo runs so the reload no longer finds it;
				// the success message appears once the job is scheduled, which may be before the
				// tables are refreshed.
				NotaDestinadaView.this.viewModel.remover(nota);
				NotaDestinadaView.this.buscarPeriodo();
				MessageHelper.openInformation("Nota excluída com sucesso!"); //$NON-NLS-1$
			}
		});
		mntmExcluirNota.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmExcluirNota.setText("Excluir nota"); //$NON-NLS-1$

		this.mntmLancarNota = new MenuItem(menu, SWT.NONE);
		this.mntmLancarNota.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NotaDestinada nota = (NotaDestinada) SelectionHelper.getObject(NotaDestinadaView.this.tvNaoLancadas.getSelection());
				if (nota == null) return;
				// The note is read again by id so the status and user checked below come from the
				// stored record, not from the row loaded at the last search.
				nota = NotaDestinadaView.this.viewModel.find(nota.getId());
				NotaDestinadaView.this.viewModelNotaCompra = new NotaFiscalEntradaViewModel();
				// First guard: an existing purchase note with the same access key stops the launch
				// with an error notice.
				if (NotaDestinadaView.this.viewModelNotaCompra.getChaveAcessoNotaFiscal(nota.getChaveAcesso()) !=null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Já foi lançada uma nota com esta chave de acesso!"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				// Second guard: only a NAO_LANCADA note goes on to import; any other status shows
				// who holds it.
				if (!nota.getStatus().equals(StatusNotaDestinadaEnum.NAO_LANCADA)) {
					MessageHelper.openWarning(String.format("A nota de compra nº %s já está em processo de lançamento pelo usuário %s", //$NON-NLS-1$
							 nota.getNumero(),
							 nota.getUsuario().getNome()));
					return;
				}
				// The import is started from the access key alone; this view is not refreshed
				// here.
				NotaDestinadaView.this.viewModelNotaCompra.importarNotaFiscal(nota.getChaveAcesso());
			}
		});
		this.mntmLancarNota.setImage(ImageEnum.ICONE_EDITAR.getImage());
		this.mntmLancarNota.setText("Lançar nota"); //$NON-NLS-1$

		this.mntmLancarManifestacao = new MenuItem(menu, SWT.NONE);
		this.mntmLancarManifestacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NotaDestinada nota = (NotaDestinada) SelectionHelper.getObject(NotaDestinadaView.this.tvNaoLancadas.getSelection());
				if (nota==null) return;
				// The deadline is the emission date plus six months. A note emitted on 31 August
				// gets the last day of February, since Calendar.add cuts the day down to the
				// target month's length.
				Date dataLimite = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(nota.getDataEmissao());
				cal.add(Calendar.MONTH, 6);
				dataLimite = cal.getTime();

				// Blocked when a manifestation already exists for the key or when now is after the
				// deadline. compareTo > 0 means a moment equal to the deadline still passes.
				if (new ManifestacaoDestinatarioViewModel().getChaveAcessoManifestada(nota.getChaveAcesso()) != null || new Date().compareTo(dataLimite) > 0) {
					NotifierHelper.notifyWarn("Atenção!", "Já foi lançada uma manifestação para esta chave de acesso, ou passou do prazo maximo de 6 meses!"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				// The send gets the access key and the emission date.
				new ManifestacaoDestinatarioViewModel()
						.enviarManifestacaoDestinatario(nota.getChaveAcesso(), nota.getDataEmissao());
			}
		});
		this.mntmLancarManifestacao.setImage(ImageCache.getImage("nfe/manifestacao16.png")); //$NON-NLS-1$
		this.mntmLancarManifestacao.setText("Lançar manifestação"); //$NON-NLS-1$
		
		this.mntmCadastroFacil = new MenuItem(menu, SWT.NONE);
		this.mntmCadastroFacil.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NotaDestinada nota = (NotaDestinada) SelectionHelper.getObject(NotaDestinadaView.this.tvNaoLancadas.getSelection());
				if (nota == null) return;
				// Company preferences must exist before cadastro fácil is allowed; a null result
				// stops with an error notice before any dialog is shown.
				if(PreferenciaHelper.getPreferenciaEmpresaLogada()==null){
					NotifierHelper.notifyErro("Ocorreu um erro", "Não foi encontrada as preferências da empresa logada. Verifique isto antes de efetuar o cadastro fácil!"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				// Same confirmation as the toolbar action: only a result of YES_ID continues to the
				// import for cadastro fácil.
				if(MessageHelper.openQuestionWarnYesNo(NotaDestinadaView.this.mensagem,270) != IDialogConstants.YES_ID) return;
				// A fresh model runs the cadastro fácil import for the note's access key; no
				// reload of this view follows here.
				NotaDestinadaView.this.viewModelNotaCompra = new NotaFiscalEntradaViewModel();
				NotaDestinadaView.this.viewModelNotaCompra.importarNotaFiscalCadastroFacil(nota.getChaveAcesso());
			}
		});
		this.mntmCadastroFacil.setImage(ResourceManager.getPluginImage("produto/cadastroFacil16.png")); //$NON-NLS-1$
		this.mntmCadastroFacil.setText("Cadastro fácil"); //$NON-NLS-1$

		//Em lançamento 
		TabItem tbmtmNotasEmLancamento = new TabItem(this.tabFolderNotas, SWT.NONE);
		tbmtmNotasEmLancamento.setText("Em lançamento"); //$NON-NLS-1$

		Composite compositeEmLancamento = new Composite(this.tabFolderNotas, SWT.NONE);
		tbmtmNotasEmLancamento.setControl(compositeEmLancamento);
		this.formToolkit.paintBordersFor(compositeEmLancamento);
		compositeEmLancamento.setLayout(new GridLayout(1, false));

		// Same content provider and shared filter as the other tabs, so the search text applies
		// here too.
		this.tvEmLancamento = new TableViewer(compositeEmLancamento, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvEmLancamento.setContentProvider(ArrayContentProvider.getInstance());
		this.tvEmLancamento.addFilter(this.filtro);

		Table tbEmLancamento = this.tvEmLancamento.getTable();
		tbEmLancamento.setLinesVisible(true);
		tbEmLancamento.setHeaderVisible(true);
		tbEmLancamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.formToolkit.paintBordersFor(tbEmLancamento);

		TableViewerColumn tvcDataCompraEmLancamento = new TableViewerColumn(this.tvEmLancamento, SWT.NONE);
		tvcDataCompraEmLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				return DateFormat.getDateInstance().format(nota.getDataEmissao());
			}
		});
		TableColumn tblclmnDataCompraEmLancamento = tvcDataCompraEmLancamento.getColumn();
		tblclmnDataCompraEmLancamento.setWidth(100);
		tblclmnDataCompraEmLancamento.setText("Data compra"); //$NON-NLS-1$

		TableViewerColumn tvcNumeroEmLancamento = new TableViewerColumn(this.tvEmLancamento, SWT.NONE);
		tvcNumeroEmLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumeroEmLancamento = tvcNumeroEmLancamento.getColumn();
		tblclmnNumeroEmLancamento.setWidth(100);
		tblclmnNumeroEmLancamento.setText("Número"); //$NON-NLS-1$

		TableViewerColumn tvcFornecedorEmLancamento = new TableViewerColumn(this.tvEmLancamento, SWT.NONE);
		tvcFornecedorEmLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnFornecedorEmLancamento = tvcFornecedorEmLancamento.getColumn();
		tblclmnFornecedorEmLancamento.setWidth(304);
		tblclmnFornecedorEmLancamento.setText("Fornecedor"); //$NON-NLS-1$

		TableViewerColumn tvcValorEmLancamento = new TableViewerColumn(this.tvEmLancamento, SWT.NONE);
		tvcValorEmLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				return NumberFormat.getCurrencyInstance().format(nota.getValor());
			}
		});
		TableColumn tblclmnValorEmLancemento = tvcValorEmLancamento.getColumn();
		tblclmnValorEmLancemento.setWidth(133);
		tblclmnValorEmLancemento.setText("Valor"); //$NON-NLS-1$

		// This tab adds a Usuário column; it shows an empty string when the note has no user
		// attached.
		TableViewerColumn tvcUsuarioEmLancamento = new TableViewerColumn(this.tvEmLancamento, SWT.NONE);
		tvcUsuarioEmLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				if (nota.getUsuario() !=null)
					return nota.getUsuario().getNome();
				return ""; //$NON-NLS-1$
			}
		});
		TableColumn tblclmnUsuarioEmLancamento = tvcUsuarioEmLancamento.getColumn();
		tblclmnUsuarioEmLancamento.setWidth(120);
		tblclmnUsuarioEmLancamento.setText("Usuário"); //$NON-NLS-1$

		TableViewerColumn tvcChaveAcessoEmLancamento = new TableViewerColumn(this.tvEmLancamento, SWT.NONE);
		tvcChaveAcessoEmLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getChaveAcesso();
			}
		});
		TableColumn tblclmnChaveAcessoEmLancamento = tvcChaveAcessoEmLancamento.getColumn();
		tblclmnChaveAcessoEmLancamento.setWidth(256);
		tblclmnChaveAcessoEmLancamento.setText("Chave de acesso"); //$NON-NLS-1$
		
		// The menu of this tab has one item, which gives the note back to the not-launched state.
		Menu menuEmLancamento = new Menu(tbEmLancamento);
		tbEmLancamento.setMenu(menuEmLancamento);
		
		MenuItem mntmLiberarLancamento = new MenuItem(menuEmLancamento, SWT.NONE);
		mntmLiberarLancamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NotaDestinada nota = (NotaDestinada) SelectionHelper.getObject(NotaDestinadaView.this.tvEmLancamento.getSelection());
				// Only the user who holds the note may release it; for anyone else, or with no
				// selection, the item does nothing. A note with no user attached is treated the same
				// way.
				if (nota == null || nota.getUsuario() == null || !(nota.getUsuario().equals(UsuarioHelper.getUsuarioLogado()))) return;
				// Releasing needs a result of YES_ID from the yes/no dialog.
				if (MessageHelper.openQuestionYesNo("Deseja realmente voltar a nota para 'Não lançada'?") != IDialogConstants.YES_ID) return; //$NON-NLS-1$
				// setNotaDestinada must come first, because atualizarStatusNota takes only the new
				// status and applies it to the note the view model currently holds.
				NotaDestinadaView.this.viewModel.setNotaDestinada(nota);
				NotaDestinadaView.this.viewModel.atualizarStatusNota(StatusNotaDestinadaEnum.NAO_LANCADA);
				NotifierHelper.notifySuccess("Nota liberada", "A nota fiscal de compra foi liberada para ser lançada"); //$NON-NLS-1$ //$NON-NLS-2$
				// The reload moves the released note from this tab to the not-launched tab once
				// the job completes.
				NotaDestinadaView.this.buscarPeriodo();
			}
		});
		mntmLiberarLancamento.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmLiberarLancamento.setText("Encerrar lançamento"); //$NON-NLS-1$
		
		// Enables the release item under the same test its handler uses: a selected note held by
		// the logged user.
		this.tvEmLancamento.addSelectionChangedListener(event ->{
			NotaDestinada nota = (NotaDestinada) SelectionHelper.getObject(this.tvEmLancamento.getSelection());
			mntmLiberarLancamento.setEnabled(nota!=null && nota.getUsuario()!=null && nota.getUsuario().equals(UsuarioHelper.getUsuarioLogado()));
		});

		//Lançadas
		TabItem tbmtmNotasLancadas = new TabItem(this.tabFolderNotas, SWT.NONE);
		tbmtmNotasLancadas.setText("Lançadas"); //$NON-NLS-1$

		Composite compositeLancadas = new Composite(this.tabFolderNotas, SWT.NONE);
		tbmtmNotasLancadas.setControl(compositeLancadas);
		this.formToolkit.paintBordersFor(compositeLancadas);
		compositeLancadas.setLayout(new GridLayout(1, false));

		this.tvLancadas = new TableViewer(compositeLancadas, SWT.BORDER | SWT.FULL_SELECTION);
		// Double click opens the purchase note launched from this row, found by access key. It
		// warns instead when the note is locked for editing by another user, and opens it when the
		// current user holds the lock or it is unlocked.
		this.tvLancadas.addDoubleClickListener(event ->{
			NotaDestinada notaSelecionada = (NotaDestinada) SelectionHelper.getObject(this.tvLancadas.getSelection());
			NotaFiscalEntrada notaEntrada = new NotaFiscalEntradaService().getChaveAcessoNotaFiscal(notaSelecionada.getChaveAcesso());
			if(notaEntrada !=null){
				if (notaEntrada.isBloqueadoEdicao() && !notaEntrada.getUsuarioEdicao().equals(UsuarioHelper.getUsuarioLogado())) {
					MessageHelper.openWarning(String.format("A nota de compra nº %s já está em processo de lançamento pelo usuário %s", //$NON-NLS-1$
							 notaEntrada.getNumero(),
							 notaEntrada.getUsuarioEdicao().getNome()));
					return;
				}
				NotaFiscalEntradaViewModel.abrirEditorNotaCompra(notaEntrada);
			}else{
				// Shown when no purchase note exists for the row's access key.
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi localizado a nota lançada"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		});
		// The same array input and shared filter as the other two tabs.
		this.tvLancadas.setContentProvider(ArrayContentProvider.getInstance());
		this.tvLancadas.addFilter(this.filtro);

		Table tbLancadas = this.tvLancadas.getTable();
		tbLancadas.setLinesVisible(true);
		tbLancadas.setHeaderVisible(true);
		tbLancadas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.formToolkit.paintBordersFor(tbLancadas);

		TableViewerColumn tvcDataCompraLancada = new TableViewerColumn(this.tvLancadas, SWT.NONE);
		tvcDataCompraLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				return DateFormat.getDateInstance().format(nota.getDataEmissao());
			}
		});
		TableColumn tblclmnDataCompraLancada = tvcDataCompraLancada.getColumn();
		tblclmnDataCompraLancada.setWidth(100);
		tblclmnDataCompraLancada.setText("Data compra"); //$NON-NLS-1$

		TableViewerColumn tvcNumeroLancada = new TableViewerColumn(this.tvLancadas, SWT.NONE);
		tvcNumeroLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumeroLancada = tvcNumeroLancada.getColumn();
		tblclmnNumeroLancada.setWidth(100);
		tblclmnNumeroLancada.setText("Número"); //$NON-NLS-1$

		TableViewerColumn tvcFornecedorLancada = new TableViewerColumn(this.tvLancadas, SWT.NONE);
		tvcFornecedorLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The supplier shown comes from the launched purchase note when one exists for the
				// key: its razão social if not null, otherwise its nome fantasia. With no purchase
				// note it falls back to the row's own razão social. The lookup by key runs up to
				// three times per row on every refresh, including each filter key press.
				String chave = ((NotaDestinada) element).getChaveAcesso();
				NotaDestinadaView.this.viewModelNotaCompra = new NotaFiscalEntradaViewModel();
				if(NotaDestinadaView.this.viewModelNotaCompra.getChaveAcessoNotaFiscal(chave)!=null)
					return NotaDestinadaView.this.viewModelNotaCompra.getChaveAcessoNotaFiscal(chave).getFornecedor().getRazaoSocial() != null ? NotaDestinadaView.this.viewModelNotaCompra.getChaveAcessoNotaFiscal(chave).getFornecedor().getRazaoSocial().toString() : NotaDestinadaView.this.viewModelNotaCompra.getChaveAcessoNotaFiscal(chave).getFornecedor().getNomeFantasia().toString();
				return ((NotaDestinada) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnFornecedorLancada = tvcFornecedorLancada.getColumn();
		tblclmnFornecedorLancada.setWidth(304);
		tblclmnFornecedorLancada.setText("Fornecedor"); //$NON-NLS-1$

		TableViewerColumn tvcValorLancada = new TableViewerColumn(this.tvLancadas, SWT.NONE);
		tvcValorLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaDestinada nota = (NotaDestinada) element;
				return DecimalFormat.getCurrencyInstance().format(nota.getValor());
			}
		});
		TableColumn tblclmnValorLancada = tvcValorLancada.getColumn();
		tblclmnValorLancada.setWidth(133);
		tblclmnValorLancada.setText("Valor"); //$NON-NLS-1$

		TableViewerColumn tvcChaveAcessoLancada = new TableViewerColumn(this.tvLancadas, SWT.NONE);
		tvcChaveAcessoLancada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaDestinada) element).getChaveAcesso();
			}
		});
		TableColumn tblclmnChaveacessoLancada = tvcChaveAcessoLancada.getColumn();
		tblclmnChaveacessoLancada.setWidth(256);
		tblclmnChaveacessoLancada.setText("Chave de acesso"); //$NON-NLS-1$
		
		// The toolbar order is cadastro fácil (when permitted), Atualizar, Importar; update(true)
		// makes the manager build the items added after the form was created.
		if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoCadastroFacilProduto()) 
			formNotaDestinada.getToolBarManager().add(this.actionCadastroFacil);
		formNotaDestinada.getToolBarManager().add(this.actionAtualizar);
		formNotaDestinada.getToolBarManager().add(this.actionImportar);
		formNotaDestinada.getToolBarManager().update(true);

		// Starts the notes import check and then loads the tables. Both run only after the
		// viewers and the toolbar exist, because the job callbacks and the actions use them; the
		// import's save of the consultation date (on this thread) ends before the load job starts.
		this.actionImportar.run();
		buscarPeriodo();
	}

	@Override
	public void setFocus() {
		// Each time the view gets focus a reload is posted to run later on the UI thread, so the
		// tabs catch up with changes made elsewhere, such as a note launched in an editor.
		Display.getDefault().asyncExec(()->buscarPeriodo());
	}
	
	/**
	 * Must run on the UI thread, since it reads the choosers; buscarPeriodo calls it before
	 * scheduling the job for that reason.
	 */
	private void setarDatas(){
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
	}

	/**
	 * Reloads all three tabs for the chosen period, or every note when either date is null. New
	 * lists are made on each call, and the job replaces them with the view model's results.
	 * Repeated calls each schedule their own job.
	 */
	public void buscarPeriodo() {
		this.notasNaoLancadas = Lists.newArrayList();
		this.notasEmLancamento = Lists.newArrayList();
		this.notasLancadas = Lists.newArrayList();
		setarDatas();
		Job jobConsultarNotas = new Job("Buscando notas...") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// These clears empty the lists that were just created, before they are replaced
				// below.
				NotaDestinadaView.this.notasNaoLancadas.clear();
				NotaDestinadaView.this.notasLancadas.clear();
				NotaDestinadaView.this.notasEmLancamento.clear();
				// Both dates are needed for the period queries; if either chooser is empty, the
				// three unbounded finders run instead.
				if (NotaDestinadaView.this.dataInicial != null && NotaDestinadaView.this.dataFinal!=null) {
					NotaDestinadaView.this.notasNaoLancadas = NotaDestinadaView.this.viewModel.findAllNaoLancadasPeriodo(NotaDestinadaView.this.dataInicial, NotaDestinadaView.this.dataFinal);
					NotaDestinadaView.this.notasLancadas = NotaDestinadaView.this.viewModel.findAllLancadasPeriodo(NotaDestinadaView.this.dataInicial, NotaDestinadaView.this.dataFinal);
					NotaDestinadaView.this.notasEmLancamento = NotaDestinadaView.this.viewModel.findAllEmLancamentoPeriodo(NotaDestinadaView.this.dataInicial, NotaDestinadaView.this.dataFinal);
				} else {
					NotaDestinadaView.this.notasNaoLancadas = NotaDestinadaView.this.viewModel.findAllNaoLancadas();
					NotaDestinadaView.this.notasLancadas = NotaDestinadaView.this.viewModel.findAllLancadas();
					NotaDestinadaView.this.notasEmLancamento = NotaDestinadaView.this.viewModel.findAllEmLancamento();
				}
				return Status.OK_STATUS;
			}
		};
		// done runs however the job ends. The viewer update is posted to the UI thread, and each
		// viewer is skipped once its table is disposed, such as when the view is closed before the
		// query ends.
		jobConsultarNotas.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
					if (NotaDestinadaView.this.tvNaoLancadas != null && !NotaDestinadaView.this.tvNaoLancadas.getTable().isDisposed()) {
						NotaDestinadaView.this.tvNaoLancadas.setInput(NotaDestinadaView.this.notasNaoLancadas);
						NotaDestinadaView.this.tvNaoLancadas.refresh();
					}
					if (NotaDestinadaView.this.tvLancadas != null && !NotaDestinadaView.this.tvLancadas.getTable().isDisposed()) {
						NotaDestinadaView.this.tvLancadas.setInput(NotaDestinadaView.this.notasLancadas);
						NotaDestinadaView.this.tvLancadas.refresh();
					}
					if (NotaDestinadaView.this.tvEmLancamento != null && !NotaDestinadaView.this.tvEmLancamento.getTable().isDisposed()) {
						NotaDestinadaView.this.tvEmLancamento.setInput(NotaDestinadaView.this.notasEmLancamento);
						NotaDestinadaView.this.tvEmLancamento.refresh();
					}
				});
			}
		});
		// The job manager will not run this job alongside another job whose rule conflicts with
		// this shared rule.
		jobConsultarNotas.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
		// As a non-user job it runs in the background without a progress dialog.
		jobConsultarNotas.setUser(false);
		jobConsultarNotas.schedule();
	}
	
	/**
	 * Refreshes the three viewers with their current inputs, without a new query, and goes back to
	 * the not-launched tab.
	 */
	public void atualizaAposExcluir() {
		this.tvLancadas.refresh();
		this.tvNaoLancadas.refresh();
		this.tvEmLancamento.refresh();
		this.tabFolderNotas.setSelection(0);
	}
	
	/**
	 * True only when a cadastro fácil record exists for the selected not-launched note's access
	 * key; false with no selection, so the caller's enable test then rests on the permission
	 * alone.
	 */
	private boolean isJaCadastradoProduto(){
		NotaDestinada notaSelecionada = (NotaDestinada) SelectionHelper.getObject(this.tvNaoLancadas.getSelection());
		if (notaSelecionada == null) return false;
		CadastroFacilLancado cadastroLancado = new CadastroFacilProdutoViewModel().findByChaveAcesso(notaSelecionada.getChaveAcesso());
		if (cadastroLancado!=null) return true;
		return false;
	}
	
	/**
	 * Unlike isJaCadastradoProduto this returns true with no selection, and also when a
	 * manifestation already exists for the selected note's access key.
	 */
	private boolean isJaLancadoManifestacao(){
		NotaDestinada notaSelecionada = (NotaDestinada) SelectionHelper.getObject(this.tvNaoLancadas.getSelection());
		if(notaSelecionada==null) return true;
		if(new ManifestacaoDestinatarioViewModel().getChaveAcessoManifestada(notaSelecionada.getChaveAcesso())!=null) return true;
		return false;
	}
}
