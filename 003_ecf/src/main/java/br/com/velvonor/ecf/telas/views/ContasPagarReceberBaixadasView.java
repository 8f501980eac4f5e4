/*
 * Lists settled payable and receivable accounts for a date range in a tree that mixes individual
 * accounts and grouped accounts, and offers context-menu actions to reverse a settlement, print or
 * preview a receipt, correct the settlement date and, for administrators, generate an audit
 * report. A period search fills the shared contasBaixadas list of Object[] rows from the view
 * model and the grouped-accounts service inside a background job, and the job's done listener then
 * sets that list as tree input and recomputes the totals. Each data column picks its array index
 * by whether ContaPagarReceberViewModel.isContaAgrupada says the row is a group. Menu actions
 * reload the selected entity by the id in row element 0, change it through the services and rerun
 * the period search.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowAuditoriaContaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReciboContaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.AlterarDataContaBaixadaDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.filtros.ContasBaixadasFilter;
import br.com.velvonor.ecf.telas.tree.contentProvider.ContaBaixadaContentProvider;
import br.com.velvonor.ecf.telas.tree.contentProvider.ContaProvisionadaContentProvider;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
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
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TreeViewerColumnSorter;

public class ContasPagarReceberBaixadasView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.ContasPagarReceberBaixadas";

	/**
	 * One toolkit built on the default display styles every form widget below through adapt and
	 * paintBordersFor.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Loaded once when the class initializes and shared by every instance; the status column shows
	 * ICONE_AGRUPADA for group rows and ICONE_INDIVIDUAL for all other rows.
	 */
	public static final Image ICONE_AGRUPADA = ResourceManager.getPluginImage("contasAgrupadas/contaAgrupada.png");
	public static final Image ICONE_INDIVIDUAL = ResourceManager.getPluginImage("contasAgrupadas/conta.png");

	private Logger log = Logger.getLogger(ContasPagarReceberBaixadasView.class);

	/**
	 * Used for individual accounts: the row queries, find by id, save and the next receipt number
	 * all go through it.
	 */
	private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
	/**
	 * Loads groups by id and the group rows for the period search; the receipt actions also use
	 * its setContasAgrupadas and salvar pair to persist a group's new receipt number.
	 */
	private ContasAgrupadasService contasAgrupadasService = new ContasAgrupadasService();
	/**
	 * Finds the cash movement tied to an account or a group and generates its reversal entry
	 * during Estornar Baixa.
	 */
	private MovimentacaoCaixaService caixaService = new MovimentacaoCaixaService();
	/**
	 * Shared by the tree viewer and the text field; both the key listener and the delayed binding
	 * in bindFiltro write its search text.
	 */
	private ContasBaixadasFilter filter = new ContasBaixadasFilter();
	/**
	 * Rows currently shown. The period search points this field at the view model's result list,
	 * setInputAll refills it, and it is the tree input, so the tree picks up changes on the next
	 * refresh.
	 */
	private List<Object[]> contasBaixadas = Lists.newArrayList();
	/**
	 * Holds the group being reversed only inside the Estornar Baixa action, where it is reassigned
	 * to the result of merge.
	 */
	private ContasAgrupadas contasAgrupadas;
	/**
	 * Type filter from the radio buttons: PAGAR, RECEBER or null for Todas; written by
	 * buscarPorPeriodo and read by its job.
	 */
	private PagarReceberEnum tipo = null;

	private Action actionAtualizar;
	private TreeViewer treeViewer;
	private Text txtFiltro;
	private Text txtNumero;
	private Text txtTotalRecebido;
	private Text txtTotalPago;
	private Button btnPagas;
	private Button btnRecebidas;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copied from the date choosers by setarData right before a period search; the job reads these
	 * fields, not the widgets.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Kept as a field so the menu listener can disable it for accounts inside a group and enable
	 * it again when the menu hides.
	 */
	private MenuItem mntmAlterarData;
	private Button btnExpandirContas;
	private Text txtSaldo;
	/**
	 * Package-visible fields recolored by setTotalizadorContas according to the sign of the
	 * balance.
	 */
	Composite cmpSaldo;
	Label lblSaldo;

	/**
	 * Create the view.
	 */
	public ContasPagarReceberBaixadasView() {
		// Actions are built before createPartControl runs; the refresh action's run uses
		// treeViewer, so it only works once the part controls exist.
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Criação do botão de atualização da lista
		actionAtualizar = new Action("Atualizar") {
			// Reruns the period search, which only schedules a job, and then refreshes the tree
			// over the rows it holds now; the new rows arrive later through the job's done
			// listener.
			public void run() {
				buscarPorPeriodo();
				treeViewer.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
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

		final Form frmContasPagarreceberBaixadas = formToolkit.createForm(container);
		frmContasPagarreceberBaixadas
				.setImage(ResourceManager.getPluginImage("contaPagarReceber/consultarBaixadas32.png"));
		formToolkit.paintBordersFor(frmContasPagarreceberBaixadas);
		frmContasPagarreceberBaixadas.setText("Histórico de contas baixadas");
		// Nine-column grid. Row one holds the De, Até and document-number labels with fillers and
		// the Tipo group spanning two rows in column six; row two holds the date choosers, search
		// button, number field, clear button and expand checkbox; row three holds the filter field
		// across four columns; the tree and the totals section each span all nine.
		frmContasPagarreceberBaixadas.getBody().setLayout(new GridLayout(9, false));

		Label lblDe = new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		lblDe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDe.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		Label lblAt = new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		lblAt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblAt.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("Até");
		// Filler cell above the search button so each label lines up with its control in row two.
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);

		Label lblNumero = new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		lblNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNumero.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblNumero.setText("Nº Doc. Origem");
		formToolkit.adapt(lblNumero, true, true);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);

		Group group = new Group(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		group.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		group.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		group.setText("Tipo");
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);
		group.setLayout(new GridLayout(3, false));

		// Each radio reruns the period search; buscarPorPeriodo reads the radios to set tipo. SWT
		// also sends a selection event to the radio being deselected, so one switch can schedule
		// two searches.
		Button btnTodas = new Button(group, SWT.RADIO);
		btnTodas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo();
			}
		});
		btnTodas.setText("Todas");
		// Todas starts selected, so the first search from createPartControl runs with no type
		// filter.
		btnTodas.setSelection(true);
		formToolkit.adapt(btnTodas, true, true);

		btnPagas = new Button(group, SWT.RADIO);
		btnPagas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnPagas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo();
			}
		});
		btnPagas.setText("Pagas");
		formToolkit.adapt(btnPagas, true, true);

		btnRecebidas = new Button(group, SWT.RADIO);
		btnRecebidas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnRecebidas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo();
			}
		});
		btnRecebidas.setText("Recebidas");
		formToolkit.adapt(btnRecebidas, true, true);

		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);

		// Start and end choosers; setarData reads getValue from each, and a null from either stops
		// the period search with an error notice.
		dtInicial = new DateChooserComboAdapter(frmContasPagarreceberBaixadas.getBody(), SWT.BORDER,
				TipoDateChooser.INICIO);
		dtInicial.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dtInicial.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtInicial.widthHint = 94;
		dtInicial.setLayoutData(gddtInicial);

		dtFinal = new DateChooserComboAdapter(frmContasPagarreceberBaixadas.getBody(), SWT.BORDER, TipoDateChooser.FIM);
		dtFinal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dtFinal.getControl().setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtFinal.widthHint = 95;
		dtFinal.setLayoutData(gddtFinal);

		// Searches by period and passes the number field text as an extra filter, unlike Enter in
		// the number field, which searches by number alone.
		Button btnBuscar = new Button(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo();
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		txtNumero = new Text(frmContasPagarreceberBaixadas.getBody(), SWT.BORDER);
		txtNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdtxtNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtNumero.widthHint = 88;
		txtNumero.setLayoutData(gdtxtNumero);
		// Enter with text runs buscarPorNumero, which ignores period and type; Enter on an empty
		// field falls back to the period search. For example, 123 searches document 123 and 12a
		// only warns.
		txtNumero.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					if (txtNumero.getText() != null && !txtNumero.getText().isEmpty()) {
						buscarPorNumero(txtNumero.getText());
					} else {
						buscarPorPeriodo();
					}
				}
			}
		});
		formToolkit.adapt(txtNumero, true, true);

		Button btnLimparNumero = new Button(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		btnLimparNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdbtnLimparNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdbtnLimparNumero.widthHint = 26;
		gdbtnLimparNumero.heightHint = 23;
		btnLimparNumero.setLayoutData(gdbtnLimparNumero);
		// Clearing the number also reruns the period search, so the tree returns to the plain
		// date-range result.
		btnLimparNumero.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtNumero.setText("");
				buscarPorPeriodo();
			}
		});
		formToolkit.adapt(btnLimparNumero, true, true);
		btnLimparNumero.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparNumero.setText("");

		btnExpandirContas = new Button(frmContasPagarreceberBaixadas.getBody(), SWT.CHECK);
		btnExpandirContas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdBtnExpandirContas = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gdBtnExpandirContas.widthHint = 218;
		btnExpandirContas.setLayoutData(gdBtnExpandirContas);
		// Only expands or collapses what is loaded; the done listener of every period search
		// reapplies this checkbox state to the new rows.
		btnExpandirContas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				expandOrColapseTreeViewer(btnExpandirContas);
			}
		});
		formToolkit.adapt(btnExpandirContas, true, true);
		btnExpandirContas.setText("Expandir Contas Agrupadas");
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);

		txtFiltro = new Text(frmContasPagarreceberBaixadas.getBody(), SWT.BORDER);
		txtFiltro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtFiltro.setMessage("Filtro de busca...");
		// Spans four grid cells so the filter field sits under the date choosers, search button
		// and number field.
		GridData gdtxtFiltro = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
		gdtxtFiltro.widthHint = 288;
		txtFiltro.setLayoutData(gdtxtFiltro);
		// Sets the filter text on every key release and refreshes at once, so the tree narrows
		// while typing.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filter.setSearchText(txtFiltro.getText());
				treeViewer.refresh();
			}
		});

		formToolkit.adapt(txtFiltro, true, true);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);
		new Label(frmContasPagarreceberBaixadas.getBody(), SWT.NONE);

		// SWT.MULTI allows several selected rows; the double-click and Correção data de baixa
		// handlers refuse more than one, while the other menu actions act on whatever
		// SelectionHelper.getObject returns.
		treeViewer = new TreeViewer(frmContasPagarreceberBaixadas.getBody(),
				SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// Opens the provision dialog for one individual account; group rows are ignored and an
		// account that belongs to a group gets no dialog either.
		treeViewer.addDoubleClickListener(event -> {
			IStructuredSelection selections = (IStructuredSelection) treeViewer.getSelection();
			if (selections.size() > 1) {
				NotifierHelper.notifyWarn("Atenção!", "Selecione apenas uma conta para visualizar");
				return;
			} else {
				Object[] selection = (Object[]) SelectionHelper.getObject(treeViewer.getSelection());
				if (ContaPagarReceberViewModel.isContaAgrupada(selection)) {
					return;
				} else {
					// Element 0 of an individual row is the account id; the account is reloaded so
					// the dialog works on the stored entity, not on the row array.
					ContaPagarReceber contaSelecionada = viewModel.find(Long.valueOf(selection[0].toString()));
					if (contaSelecionada != null && contaSelecionada.getContaAgrupada() == null) {
						try {
							// The second argument is true here; a failure opening the dialog is
							// logged and shown with its stack trace instead of leaving the
							// listener.
							new LancamentoProvisaoContaDialog(contaSelecionada, true).open();
						} catch (Exception e) {
							log.error("Ocorreu um erro ao abrir o dialog de lancamento de provisão de conta", e);
							MessageHelper.openErrorStatus("Não pode abrir tela de contas pagar/receber", e.toString(),
									ExceptionHelper.getStackTrace(e));
						}
						return;
					}
				}
			}
		});

		// The filter is consulted on every refresh, so typing and searches both pass rows through
		// it.
		treeViewer.addFilter(filter);
		Tree treeTodas = treeViewer.getTree();
		// Initial provider only; buscarPorPeriodo sets a fresh ContaBaixadaContentProvider before
		// each input and setInputAll switches to ContaProvisionadaContentProvider, so the provider
		// in use depends on which search ran last.
		treeViewer.setContentProvider(new ContaBaixadaContentProvider());
		treeTodas.setLinesVisible(true);
		treeTodas.setHeaderVisible(true);
		formToolkit.paintBordersFor(treeTodas);

		GridData gdtree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdtree.widthHint = 904;
		gdtree.horizontalSpan = 9;
		treeTodas.setLayoutData(gdtree);

		// status code
		TreeViewerColumn tvcStatus = new TreeViewerColumn(treeViewer, SWT.NONE);
		TreeColumn tcStatus = tvcStatus.getColumn();
		// Sorts by the boolean from isContaAgrupada, so clicking the header separates group rows
		// from individual ones.
		new TreeViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				return ContaPagarReceberViewModel.isContaAgrupada(o);
			}
		};
		tcStatus.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tcStatus.setWidth(58);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				// Elements are Object[] rows; only the image marks whether the row is a group, the
				// text stays empty.
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					return ICONE_AGRUPADA;
				} else {
					return ICONE_INDIVIDUAL;
				}
			}
		});
		tcStatus.setText("");

		// tipo
		TreeViewerColumn tvcTipo = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Sorts by the text findByCodigo returns for element 1, the same text the label shows, so
		// the order follows that text and not the raw code.
		new TreeViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				return PagarReceberEnum.findByCodigo(obj[1].toString());
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return PagarReceberEnum.findByCodigo(obj[1].toString());
				} else {
					return "";
				}
			}
		});
		TreeColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(56);
		tblclmnTipo.setText("Tipo");

		// número
		TreeViewerColumn treevcNumero = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Group rows keep their number in element 0, individual rows in element 2; sorter and
		// label read the same index so the sort matches what is shown.
		new TreeViewerColumnSorter(treevcNumero) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					return obj[0];
				} else {
					return obj[2];
				}
			}
		};
		treevcNumero.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[0] != null) {
						return obj[0].toString();
					}
				} else {
					if (obj[2] != null) {
						return obj[2].toString();
					}
				}
				return "";
			}
		});
		TreeColumn trclmnNumero = treevcNumero.getColumn();
		trclmnNumero.setWidth(100);
		trclmnNumero.setText("Número");

		// cliente forncecedor
		TreeViewerColumn tvcClifor = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Client or supplier name: element 2 for groups, element 3 for individual rows; null sorts
		// and shows as an empty string.
		new TreeViewerColumnSorter(tvcClifor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[2] != null) {
						return obj[2].toString();
					}
				} else {
					if (obj[3] != null) {
						return obj[3].toString();
					}
				}
				return "";
			}
		};
		tvcClifor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[2] != null) {
						return obj[2].toString();
					}
				} else {
					if (obj[3] != null) {
						return obj[3].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnClifor = tvcClifor.getColumn();
		tblclmnClifor.setWidth(150);
		tblclmnClifor.setText("Cliente/Fornecedor");

		// origem
		TreeViewerColumn tvcOrigem = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Origem exists only on individual rows, in element 4; group rows sort and show as empty.
		new TreeViewerColumnSorter(tvcOrigem) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[4] != null) {
						return obj[4].toString();
					}
				}
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[4] != null) {
						return obj[4].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(110);
		tblclmnOrigem.setText("Origem");

		// nro doc origem
		TreeViewerColumn tvcNumNfe = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Only individual rows carry a source document number, in element 5; groups and nulls sort
		// as 0L.
		new TreeViewerColumnSorter(tvcNumNfe) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[5] != null) {
						return obj[5];
					}
				}
				return 0L;
			}
		};
		tvcNumNfe.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[5] != null) {
						return obj[5].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnNumNfe = tvcNumNfe.getColumn();
		tblclmnNumNfe.setWidth(60);
		tblclmnNumNfe.setText("Nº Doc. Origem");

		// data vencimento
		TreeViewerColumn tvcDatavencimento = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Due date: element 16 for groups, element 21 for individual rows. The key is parsed from
		// the value's text with the yyyy-MM-dd pattern, which reads only the leading characters; a
		// parse failure is logged and, like a null individual date, sorts as the current time.
		new TreeViewerColumnSorter(tvcDatavencimento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				try {
					if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[16].toString());
					} else {
						if (obj[21] != null) {
							return new SimpleDateFormat("yyyy-MM-dd").parse(obj[21].toString());
						}
					}
				} catch (ParseException e) {
					log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
				}
				return new Date();
			}
		};
		// Labels format the raw element with the default locale's date format, so the element must
		// hold a Date, not text.
		tvcDatavencimento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[16] != null) {
						return DateFormat.getDateInstance().format(obj[16]);
					}
				} else {
					if (obj[21] != null) {
						return DateFormat.getDateInstance().format(obj[21]);
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnDataVencimento = tvcDatavencimento.getColumn();
		tblclmnDataVencimento.setWidth(81);
		tblclmnDataVencimento.setText("Data Venc.");

		// data pagamento
		TreeViewerColumn tvcDataPagamento = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Settlement date: element 3 for groups, element 6 for individual rows, parsed like the
		// due date; the period search orders rows on these same two elements.
		new TreeViewerColumnSorter(tvcDataPagamento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				try {
					if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[3].toString());
					} else {
						if (obj[6] != null) {
							return new SimpleDateFormat("yyyy-MM-dd").parse(obj[6].toString());
						}
					}
				} catch (ParseException e) {
					log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
				}
				return new Date();
			}
		};
		tvcDataPagamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[3] != null) {
						return DateFormat.getDateInstance().format(obj[3]);
					}
				} else {
					if (obj[6] != null) {
						return DateFormat.getDateInstance().format(obj[6]);
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnDataPagamento = tvcDataPagamento.getColumn();
		tblclmnDataPagamento.setWidth(81);
		tblclmnDataPagamento.setText("Data baixa");

		// caixa/conta baixa
		TreeViewerColumn tvcContaBaixa = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Account or cash used for the settlement: element 4 for groups, element 7 for individual
		// rows.
		new TreeViewerColumnSorter(tvcContaBaixa) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[4] != null) {
						return obj[4].toString();
					}
				} else {
					if (obj[7] != null) {
						return obj[7].toString();
					}
				}
				return "";
			}
		};
		tvcContaBaixa.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[4] != null) {
						return obj[4].toString();
					}
				} else {
					if (obj[7] != null) {
						return obj[7].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnContaBaixa = tvcContaBaixa.getColumn();
		tblclmnContaBaixa.setWidth(120);
		tblclmnContaBaixa.setText("Conta baixa");

		// natureza
		TreeViewerColumn tvcNatureza = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Natureza appears only on individual rows, in element 8; group rows sort and show as
		// empty.
		new TreeViewerColumnSorter(tvcNatureza) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[8] != null) {
						return obj[8].toString();
					}
				}
				return "";
			}
		};
		tvcNatureza.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (!ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[8] != null) {
						return obj[8].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnNatureza = tvcNatureza.getColumn();
		tblclmnNatureza.setWidth(180);
		tblclmnNatureza.setText("Natureza");

		// nro recibo
		TreeViewerColumn tvcNrRecibo = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Receipt number: element 5 for groups, element 9 for individual rows; a missing number
		// sorts as 0L.
		new TreeViewerColumnSorter(tvcNrRecibo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[5] != null) {
						return obj[5];
					}
				} else {
					if (obj[9] != null) {
						return obj[9];
					}
				}
				return 0L;
			}
		};
		tvcNrRecibo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[5] != null) {
						return obj[5].toString();
					}
				} else {
					if (obj[9] != null) {
						return obj[9].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnNrRecibo = tvcNrRecibo.getColumn();
		tblclmnNrRecibo.setWidth(60);
		tblclmnNrRecibo.setText("Nº Recibo");

		// valor total
		TreeViewerColumn tvcValor = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Amount: element 6 for groups, element 10 for individual rows. The sort key is a
		// BigDecimal built from the text, so 100 sorts above 99, which a text compare would not
		// give; null sorts as zero.
		new TreeViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[6] != null) {
						return new BigDecimal(obj[6].toString());
					}
				} else {
					if (obj[10] != null) {
						return new BigDecimal(obj[10].toString());
					}
				}
				return BigDecimal.ZERO;
			}
		};
		// Currency text uses the default locale's NumberFormat, the same format the totals panel
		// uses.
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[6] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[6]);
					}
				} else {
					if (obj[10] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[10]);
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		// juros
		TreeViewerColumn tvcJuros = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Interest: element 7 for groups, element 11 for individual rows, numeric sort with null
		// as zero.
		new TreeViewerColumnSorter(tvcJuros) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[7] != null) {
						return new BigDecimal(obj[7].toString());
					}
				} else {
					if (obj[11] != null) {
						return new BigDecimal(obj[11].toString());
					}
				}
				return BigDecimal.ZERO;
			}
		};
		tvcJuros.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[7] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[7]);
					}
				} else {
					if (obj[11] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[11]);
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnJuros = tvcJuros.getColumn();
		tblclmnJuros.setWidth(80);
		tblclmnJuros.setText("Juros");

		// multa
		TreeViewerColumn tvcMulta = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Multa: element 8 for groups, element 12 for individual rows, numeric sort with null as
		// zero.
		new TreeViewerColumnSorter(tvcMulta) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[8] != null) {
						return new BigDecimal(obj[8].toString());
					}
				} else {
					if (obj[12] != null) {
						return new BigDecimal(obj[12].toString());
					}
				}
				return BigDecimal.ZERO;
			}
		};
		tvcMulta.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[8] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[8]);
					}
				} else {
					if (obj[12] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[12]);
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnMulta = tvcMulta.getColumn();
		tblclmnMulta.setWidth(80);
		tblclmnMulta.setText("Multa");

		// desconto
		TreeViewerColumn tvcDesconto = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Desconto: element 9 for groups, element 13 for individual rows, numeric sort with null
		// as zero.
		new TreeViewerColumnSorter(tvcDesconto) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[9] != null) {
						return new BigDecimal(obj[9].toString());
					}
				} else {
					if (obj[13] != null) {
						return new BigDecimal(obj[13].toString());
					}
				}
				return BigDecimal.ZERO;
			}
		};
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[9] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[9]);
					}
				} else {
					if (obj[13] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[13]);
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(80);
		tblclmnDesconto.setText("Desconto");

		// valor pago
		TreeViewerColumn tvcValorPago = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Settled amount: element 11 for groups, element 15 for individual rows;
		// setTotalizadorContas sums these same elements.
		new TreeViewerColumnSorter(tvcValorPago) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[11] != null) {
						return new BigDecimal(obj[11].toString());
					}
				} else {
					if (obj[15] != null) {
						return new BigDecimal(obj[15].toString());
					}
				}
				return BigDecimal.ZERO;
			}
		};
		tvcValorPago.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[11] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[11]);
					}
				} else {
					if (obj[15] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[15]);
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnValorPago = tvcValorPago.getColumn();
		tblclmnValorPago.setWidth(100);
		tblclmnValorPago.setText("Valor baixa");

		// observação
		TreeViewerColumn tvcObservacao = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Observação: element 12 for groups, element 16 for individual rows. setTotalizadorContas
		// looks for the group description text in element 12 to tell group rows apart.
		new TreeViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[12] != null) {
						return obj[12].toString();
					}
				} else {
					if (obj[16] != null) {
						return obj[16].toString();
					}
				}
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[12] != null) {
						return obj[12].toString();
					}
				} else {
					if (obj[16] != null) {
						return obj[16].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(210);
		tblclmnObservao.setText("Observação");

		// usuario
		TreeViewerColumn tvcUsuario = new TreeViewerColumn(treeViewer, SWT.NONE);
		// User: element 13 for groups, element 17 for individual rows.
		new TreeViewerColumnSorter(tvcUsuario) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[13] != null) {
						return obj[13].toString();
					}
				} else {
					if (obj[17] != null) {
						return obj[17].toString();
					}
				}
				return "";
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[13] != null) {
						return obj[13].toString();
					}
				} else {
					if (obj[17] != null) {
						return obj[17].toString();
					}
				}
				return "";
			}
		});
		TreeColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(100);
		tblclmnUsuario.setText("Usuário");

		// painel totalizador
		Section sctnTotalizador = formToolkit.createSection(frmContasPagarreceberBaixadas.getBody(),
				Section.TITLE_BAR);
		// Totals section spans all nine grid columns below the tree; its client composite lays
		// three colored boxes side by side.
		GridData gd_sctnTotalizador = new GridData(SWT.FILL, SWT.FILL, true, false, 9, 1);
		gd_sctnTotalizador.widthHint = 512;
		sctnTotalizador.setLayoutData(gd_sctnTotalizador);
		formToolkit.paintBordersFor(sctnTotalizador);
		sctnTotalizador.setText("Totalizadores");

		Composite compositeTotalizador = formToolkit.createComposite(sctnTotalizador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTotalizador.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(3, false));

		// quadrados totalizadores
		Composite cmpTotalRecebido = new Composite(compositeTotalizador, SWT.NONE);
		GridData gd_cmpTotalRecebido = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_cmpTotalRecebido.widthHint = 190;
		cmpTotalRecebido.setLayoutData(gd_cmpTotalRecebido);
		formToolkit.adapt(cmpTotalRecebido);
		formToolkit.paintBordersFor(cmpTotalRecebido);
		cmpTotalRecebido.setLayout(new GridLayout(1, false));
		cmpTotalRecebido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		cmpTotalRecebido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));

		Label lblTotalRecebido = new Label(cmpTotalRecebido, SWT.NONE);
		lblTotalRecebido.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblTotalRecebido, true, true);
		lblTotalRecebido.setText("Total recebido");
		lblTotalRecebido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		lblTotalRecebido.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Read-only total filled by setTotalizadorContas after each period search finishes.
		txtTotalRecebido = new Text(cmpTotalRecebido, SWT.READ_ONLY | SWT.RIGHT);
		GridData gd_txtTotalRecebido = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_txtTotalRecebido.widthHint = 150;
		txtTotalRecebido.setLayoutData(gd_txtTotalRecebido);
		txtTotalRecebido.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		txtTotalRecebido.setEnabled(true);
		txtTotalRecebido.setEditable(false);
		formToolkit.adapt(txtTotalRecebido, true, true);
		txtTotalRecebido.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		txtTotalRecebido.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite cmpTotalPago = new Composite(compositeTotalizador, SWT.NONE);
		GridData gd_cmpTotalPago = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_cmpTotalPago.widthHint = 190;
		cmpTotalPago.setLayoutData(gd_cmpTotalPago);
		formToolkit.adapt(cmpTotalPago);
		formToolkit.paintBordersFor(cmpTotalPago);
		cmpTotalPago.setLayout(new GridLayout(1, false));
		cmpTotalPago.setBackground(SWTResourceManager.getColor(255, 99, 71));

		Label lblTotalPago = new Label(cmpTotalPago, SWT.NONE);
		lblTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		formToolkit.adapt(lblTotalPago, true, true);
		lblTotalPago.setText("Total pago");
		lblTotalPago.setBackground(SWTResourceManager.getColor(255, 99, 71));
		lblTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		txtTotalPago = new Text(cmpTotalPago, SWT.READ_ONLY | SWT.RIGHT);
		GridData gd_txtTotalPago = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtTotalPago.widthHint = 150;
		txtTotalPago.setLayoutData(gd_txtTotalPago);
		txtTotalPago.setEditable(false);
		txtTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		formToolkit.adapt(txtTotalPago, true, true);
		txtTotalPago.setBackground(SWTResourceManager.getColor(255, 99, 71));
		txtTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		cmpSaldo = new Composite(compositeTotalizador, SWT.NONE);
		GridData gd_cmpSaldo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_cmpSaldo.widthHint = 190;
		cmpSaldo.setLayoutData(gd_cmpSaldo);
		formToolkit.adapt(cmpSaldo);
		formToolkit.paintBordersFor(cmpSaldo);
		cmpSaldo.setLayout(new GridLayout(1, false));
		// The Saldo box starts blue; setTotalizadorContas replaces this background, with the
		// label's and the text's, once totals are computed.
		cmpSaldo.setBackground(SWTResourceManager.getColor(0, 0, 255));
		cmpSaldo.setBackground(SWTResourceManager.getColor(0, 0, 255));

		lblSaldo = new Label(cmpSaldo, SWT.NONE);
		lblSaldo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		lblSaldo.setText("Saldo");
		formToolkit.adapt(lblSaldo, true, true);
		lblSaldo.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		txtSaldo = new Text(cmpSaldo, SWT.READ_ONLY | SWT.RIGHT);
		GridData gd_txtSaldo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtSaldo.widthHint = 150;
		txtSaldo.setLayoutData(gd_txtSaldo);
		txtSaldo.setEditable(false);
		txtSaldo.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		formToolkit.adapt(txtSaldo, true, true);
		txtSaldo.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// One context menu serves the whole tree; each item reads the current selection when
		// clicked.
		final Menu menu = new Menu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);

		MenuItem mntmEstornarBaixa = new MenuItem(menu, SWT.NONE);
		mntmEstornarBaixa.setImage(ResourceManager.getPluginImage("caixa/estorno16.png"));
		mntmEstornarBaixa.setText("Estornar Baixa");
		// Enabled state is read once when the view is created; this code does not check the block
		// state again later.
		mntmEstornarBaixa.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
		mntmEstornarBaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked before the confirmation: with no open cash session for the logged user
				// the reversal stops for both grouped and individual accounts.
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					MessageHelper.openWarning("Seu caixa está fechado. Para realizar a baixa de conta é necessário abri-lo.");
					return;
				}
				// The yes/no helper returns YES_ID for confirmation here; any other value cancels
				// before the selection is read.
				if (MessageHelper.openQuestionYesNo("Deseja realmente realizar o estorno desta baixa?") != IDialogConstants.YES_ID) {
					return;
				}
				// The selection is read only after the confirmation; an empty selection ends
				// silently.
				Object[] selection = (Object[]) SelectionHelper.getObject(treeViewer.getSelection());
				if (selection == null) {
					return;
				}
				try {
					// A group row reverses the whole group; element 0 is the group id.
					if (ContaPagarReceberViewModel.isContaAgrupada(selection)) {
						final ContasAgrupadas contaAgrupada = contasAgrupadasService
								.find(Long.valueOf(selection[0].toString()));
						// Every member is checked before anything changes: one member from a
						// voucher or with a cheque stops the reversal of the entire group.
						for (ContaPagarReceber conta : viewModel.findContasByContasAgrupada(contaAgrupada)) {
							if (conta.getVale() != null) {
								NotifierHelper.notifyWarn("Atenção!",
										"Conta oriunda de Vale, para estornar deve ser cancelado o Vale!");
								return;
							}
							if (conta.getCheque() != null || conta.getChequeRecebido() != null) {
								NotifierHelper.notifyWarn("Atenção!",
										"Não será possível estornar a conta!\nRealize o estorno do cheque para estornar a conta!");
								return;
							}
						}
						// The password is asked only after the member checks pass; cancelling the
						// dialog leaves everything untouched.
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
							SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(
									SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
							if (ssd.open() != Window.OK) {
								return;
							}
						}
						// A group without a settlement account cannot be reversed; the error is
						// shown and nothing is saved.
						if (contaAgrupada.getContaBaixa() == null) {
							NotifierHelper.notifyErro("Ocorreu um erro",
									"Não será possível estornar a conta!\nConta selecionada não possui conta baixa");
							return;
						} else {
							// excluir caixa
							if (contaAgrupada.isCaixaContaBaixa()) {
								// mov conta agrupada
								MovimentacaoCaixa movConta = caixaService.findByContasAgrupadas(contaAgrupada);
								// A reversal entry is generated only for a cash settlement with an
								// existing cash movement, using that movement's own value; without
								// a movement the members are still reset below.
								if (movConta != null) {
									// RECEIVABLE groups go to gerarEstornoContaReceber and every
									// other type to gerarEstornoContaPagar, both with the group
									// passed and no single account.
									String motivo = "Estorno de conta agrupada " + contaAgrupada.getTipo().getDescricao() + ".";
									if (contaAgrupada.getTipo().equals(PagarReceberEnum.RECEBER)) {
										caixaService.gerarEstornoContaReceber(movConta, motivo, movConta.getValor(), null, contaAgrupada);
									} else {
										caixaService.gerarEstornoContaPagar(movConta, motivo, movConta.getValor(), null, contaAgrupada);
									}
								}
							}
							// Members are loaded again and each is reset: settlement account, date
							// and paid value cleared, group link removed, interest, fine and
							// discount set to zero, and the preference-based interest and fine
							// cleared.
							List<ContaPagarReceber> contasDoAgrupamento = viewModel
									.findContasByContasAgrupada(contaAgrupada);
							List<ContaPagarReceber> contasEstorno = Lists.newArrayList();
							HistoricoContaPagarReceber historico;
							for (ContaPagarReceber contaPagarReceber : contasDoAgrupamento) {
								contaPagarReceber.setContaBaixa(null);
								contaPagarReceber.setDataPagamento(null);
								contaPagarReceber.setValorPago(null);
								contaPagarReceber.setContaAgrupada(null);
								contaPagarReceber.setJuros(BigDecimal.ZERO);
								contaPagarReceber.setMulta(BigDecimal.ZERO);
								contaPagarReceber.setDesconto(BigDecimal.ZERO);
								contaPagarReceber.setJuroPreferencia(null);
								contaPagarReceber.setMultaPreferencia(null);

								// histórico conta
								historico = new HistoricoContaPagarReceber(contaPagarReceber,
										TipoAlteracaoContaPagarReceberEnum.ESTORNO);
								// Each member gets an ESTORNO history entry; a member that had a
								// receipt number also gets RECIBO_CANCELADO naming that number.
								historico.setDescricao("A baixa da conta agrupada foi estornada");
								contaPagarReceber.addHistorico(historico);

								if (contaPagarReceber.getNumeroRecibo() != null) {
									historico = new HistoricoContaPagarReceber(contaPagarReceber,
											TipoAlteracaoContaPagarReceberEnum.RECIBO_CANCELADO);
									historico.setDescricao("O recibo Nº" + contaPagarReceber.getNumeroRecibo()
											+ " foi cancelado após a conta agrupada ser estornada");
									contaPagarReceber.addHistorico(historico);
								}

								contasEstorno.add(contaPagarReceber);
							}
							// The group is marked cancelled and its member list set to null before
							// merge; the merged instance replaces the field.
							contasAgrupadas = contaAgrupada;
							contasAgrupadas.setContas(null);
							contasAgrupadas.setCancelada(true);
							contasAgrupadas = contasAgrupadasService.merge(contasAgrupadas);
							// excluir moviemntação bancário
							if (contaAgrupada.isCaixaContaBaixa()) {
								// The reset member accounts are saved in both the cash and the
								// bank branch.
								viewModel.salvar(contasEstorno);
							} else {
								// For a bank settlement the members are saved first, then
								// estornarMovBancaria reverses the group's bank movement, using
								// the group's total paid when no movement is found.
								viewModel.salvar(contasEstorno);
								estornarMovBancaria(null, contasAgrupadas);
							}

							NotifierHelper.notifySuccess("Estornado com sucesso",
									"A baixa foi estornada com sucesso!");
							// On success the period search reloads, so the reversed accounts leave
							// this settled list.
							buscarPorPeriodo();
							return;
						}
					} else {
						// Individual row: element 0 is the account id; an account that is not
						// found ends the action silently.
						ContaPagarReceber contaSelecionada = viewModel.find(Long.valueOf(selection[0].toString()));
						if (contaSelecionada == null) {
							return;
						}
						// Accounts from a customer credit or gift voucher are refused with a
						// dialog, while the group path checks getVale and uses a notification.
						if (contaSelecionada.getValeCredito() != null) {
							MessageHelper.openWarning("Conta oriunda de crédito de cliente ou vale presente. Não é permitido o estorno!");
							return;
						}
						if (contaSelecionada.getCheque() != null || contaSelecionada.getChequeRecebido() != null) {
							MessageHelper.openWarning("Não será possível estornar a conta!\nRealize o estorno do cheque para estornar a conta!");
							return;
						}
						// The password prompt comes after the voucher and cheque checks, so those
						// refusals never ask for a password.
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
							SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(
									SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
							if (ssd.open() != Window.OK) {
								return;
							}
						}
						// An account inside a group must be reversed through its group row; this
						// refusal comes after the password prompt.
						if (contaSelecionada.getContaAgrupada() != null) {
							NotifierHelper.notifyWarn("Atenção!", "Selecione a conta agrupada para o estorno!");
							return;
						} else {
							if (contaSelecionada.getContaBaixa() != null) {
								// History entries are added before the movement reversal so they
								// are saved together with the account below.
								HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(
										contaSelecionada, TipoAlteracaoContaPagarReceberEnum.ESTORNO);
								historico.setDescricao("A baixa da conta foi estornada");
								contaSelecionada.addHistorico(historico);
								if (contaSelecionada.getNumeroRecibo() != null) {
									historico = new HistoricoContaPagarReceber(contaSelecionada,
											TipoAlteracaoContaPagarReceberEnum.RECIBO_CANCELADO);
									historico.setDescricao("O recibo Nº" + contaSelecionada.getNumeroRecibo()
											+ " foi cancelado após a conta ser estornada");
									contaSelecionada.addHistorico(historico);
								}

								// excluir caixa/banco
								// is conta caixa pega a movimentação do caixa
								if (CaixaHelper.isContaCaixa(contaSelecionada.getContaBaixa())) {

									// Cash settlement: the cash movement linked to the account is
									// reversed with its own value; when none is found the user is
									// warned and the account is still reset.
									MovimentacaoCaixa movConta = caixaService
											.findByContasPagarReceber(contaSelecionada);
									if (movConta == null) {
										NotifierHelper.notifyWarn("Atenção!",
												"Não há nenhuma movimentação de caixa atrelada à essa conta, ainda assim será provisionada.");
									} else {
										final ClienteFornecedor cliente = movConta.getContaPagarReceber()
												.getClienteFornecedor();
										String nome = cliente != null ? cliente.getNomeFantasia() : "";
										String tipo = contaSelecionada.getTipo().getDescricao();
										// The motivo reads Estorno de conta, the type, Conta and
										// the account summary, then Cliente and the trade name; a
										// delivery-settlement account drops the client part, and a
										// movement without client gives an empty name.
										String motivo = "Estorno de conta " + tipo + ". Conta: " + contaSelecionada.getNumDataDescricaoValor() + ". Cliente: " + nome;
										if (contaSelecionada.isAcertoEntregador()) {
											motivo = "Estorno de conta " + tipo + ". Conta: " + contaSelecionada.getNumDataDescricaoValor();
										}
										if (contaSelecionada.getTipo().equals(PagarReceberEnum.RECEBER)) {
											caixaService.gerarEstornoContaReceber(movConta, motivo, movConta.getValor(), contaSelecionada, null);
										} else {
											caixaService.gerarEstornoContaPagar(movConta, motivo, movConta.getValor(), contaSelecionada, null);
										}
									}
								} else {
									// Any settlement account that CaixaHelper does not count as
									// cash goes through the bank reversal.
									estornarMovBancaria(contaSelecionada, null);
								}
								contaSelecionada.setDataPagamento(null);
								// quer dizer que essa é uma conta oriunda de um reparcelamento
								if (viewModel.findContaReparcelamento(contaSelecionada) != null) {
									// Runs before setValorPago(null) below so the paid value is
									// still set: an account paid as 110 gets valor 110.
									contaSelecionada.setValor(contaSelecionada.getValorPago());
								}
								contaSelecionada.setValorPago(null);

								// The linked duplicate and bank slip are read from the account and
								// updated after the account is saved, each through its own
								// service.
								DuplicataNota duplicata = contaSelecionada.getDuplicataNota();
								BoletoGerado boleto = contaSelecionada.getBoletoGerado();

								// The account is saved with its history entries and cleared
								// payment fields before the duplicate and slip updates; an
								// exception in those still reaches the catch below.
								viewModel.salvar(contaSelecionada);

								// The paid-duplicate record, if any, is set inactive and the
								// duplicate is marked unpaid.
								if (duplicata != null) {
									DuplicataPagaNotaService duplicataPagService = new DuplicataPagaNotaService();
									DuplicataPagaNota duplicataPaga = duplicataPagService.findByDuplicataNota(duplicata);
									if (duplicataPaga != null) {
										duplicataPaga.setAtivo(false);
										duplicataPagService.salvar(duplicataPaga);
									}
									duplicata.setPago(false);
									new DuplicataNotaService().salvar(duplicata);
								}

								// The slip loses its payment date and goes back to BOLETO_GERADO.
								if (boleto != null) {
									boleto.setDataPagamento(null);
									boleto.setSituacaoBanco(SituacaoBoletoEnum.BOLETO_GERADO);
									new BoletoGeradoService().salvar(boleto);
								}

								NotifierHelper.notifySuccess("Estornado com sucesso", "A baixa foi estornada com sucesso!");
								buscarPorPeriodo();
								return;
							} else {
								MessageHelper.openError("Não será possível estornar a conta!\nConta selecionada não possui conta baixa");
								return;
							}
						}

					}
				} catch (Exception ex) {
					// Any exception from either path is logged and shown with its message and
					// stack trace.
					log.error("Erro ao estornar a conta: " + ex.getMessage(), ex);
					MessageHelper.openErrorStatus("Ocorreu um erro ao estornar a conta", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
				}
			}
		});

		MenuItem mntmImprimirRecibo = new MenuItem(menu, SWT.NONE);
		mntmImprimirRecibo.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		// Prints a receipt on the company's receipt printer. An individual account needs a client
		// or supplier, as a name or an entity, and must not belong to a group; a first print takes
		// the next receipt number, a reprint logs a second-copy entry.
		mntmImprimirRecibo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selection = (Object[]) SelectionHelper.getObject(treeViewer.getSelection());
				if (selection == null) {
					return;
				}
				if (!ContaPagarReceberViewModel.isContaAgrupada(selection)) {
					ContaPagarReceber contaSelecionada = viewModel.find(Long.valueOf(selection[0].toString()));
					if (contaSelecionada.getNomeClifor() == null && contaSelecionada.getClienteFornecedor() == null) {
						NotifierHelper.notifyWarn("Atenção!",
								"Selecione uma conta recebida de um cliente ou fornecedor!");
						return;
					}
					if (contaSelecionada.getContaAgrupada() == null) {
						if (contaSelecionada.getNumeroRecibo() != null) {
							log.info("REIMPRESSÃO DO RECIBO");
							HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaSelecionada,
									TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
							historico.setDescricao("Gerado segunda via do recibo Nº" + contaSelecionada.getNumeroRecibo()
									+ " referente a baixa da conta");
							contaSelecionada.addHistorico(historico);
							viewModel.salvar(contaSelecionada);
						} else {
							log.info("GERANDO A PRIMEIRA VEZ O RECIBO");
							// The new number and its history entry are saved before the print
							// parameters are checked, so they remain even when missing parameters
							// or a missing receipt printer type stop the print with an error
							// notice.
							contaSelecionada.setNumeroRecibo(viewModel.proximoNumeroRecibo());
							HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaSelecionada,
									TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
							historico.setDescricao("Gerado recibo Nº" + contaSelecionada.getNumeroRecibo()
									+ " referente a baixa da conta");
							contaSelecionada.addHistorico(historico);
							viewModel.salvar(contaSelecionada);
						}
						// fazer a impressão
						if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo() == null) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Não encontrada as preferências da empresa");
							return;
						}
						try {
							// Passes the account id, the paid value written out by
							// CurrencyWriterHelper and as a double, the type, the receipt number,
							// true, the receipt printer type and the referente text; Visualizar
							// Recibo passes false and a format chosen by the user instead.
							ShowReciboContaCommand commandRecido = new ShowReciboContaCommand(contaSelecionada.getId(),
									CurrencyWriterHelper.write(contaSelecionada.getValorPago()),
									contaSelecionada.getValorPago().doubleValue(), contaSelecionada.getTipo(),
									contaSelecionada.getNumeroRecibo(), true,
									ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
											.getTipoImpressoraRecibo(),
									contaSelecionada.getReferenteRecibo());
							commandRecido.execute(new ExecutionEvent());
						} catch (Exception ex) {
							log.error("Erro ao imprimir o recibo: " + ex.getMessage(), ex);
							MessageHelper.openErrorStatus("Ocorreu um erro ao imprimir recibo", ex.getMessage(),
									ExceptionHelper.getStackTrace(ex));
						}
						return;

					} else {
						NotifierHelper.notifyWarn("Atenção!", "Selecione a conta agrupada para imprimir o recibo!");
						return;
					}
				} else {
					// getObject returns the row array used above, so this test on the row decides
					// whether grouped receipts print from this menu.
					if (ContaPagarReceberViewModel.isContaAgrupada(selection)) {
						// For a group with a client or supplier the receipt number belongs to the
						// group; a reprint logs a second-copy entry on each member and saves the
						// members one by one.
						ContasAgrupadas contaSelecionada = contasAgrupadasService.find(Long.valueOf(selection[0]
								.toString()));
						if (contaSelecionada.getClienteFornecedor() != null) {
							if (contaSelecionada.getNumeroRecibo() != null) {
								log.info("REIMPRESSÃO DO RECIBO");
								for (ContaPagarReceber conta : contaSelecionada.getContasPagarReceber()) {
									HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta,
											TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
									historico.setDescricao("Gerado segunda via de recibo Nº"
											+ contaSelecionada.getNumeroRecibo()
											+ " referente a baixa da conta agrupada");
									conta.addHistorico(historico);
									viewModel.salvar(conta);
								}

							} else {
								log.info("PRIMEIRA IMPRESSÃO DO RECIBO");
								// First print: the new number is set on the group, handed to the
								// service, copied from the service's group onto each member with a
								// history entry, and one salvar call persists it all.
								contaSelecionada.setNumeroRecibo(viewModel.proximoNumeroRecibo());
								contasAgrupadasService.setContasAgrupadas(contaSelecionada);
								for (ContaPagarReceber conta : contaSelecionada.getContasPagarReceber()) {
									conta.setNumeroRecibo(contasAgrupadasService.getContasAgrupadas().getNumeroRecibo());
									HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta,
											TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
									historico.setDescricao("Gerado recibo Nº" + contaSelecionada.getNumeroRecibo()
											+ " referente a baixa da conta agrupada");
									conta.addHistorico(historico);
								}
								contasAgrupadasService.salvar();
							}
							// fazer a impressão
							Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
							if (pref == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo() == null) {
								NotifierHelper.notifyErro("Ocorreu um erro", "Não encontrada as preferências da empresa");
								return;
							}
							try {
								// The receipt goes out under the first member's id with the
								// group's total paid value; an empty member list throws inside the
								// try and is reported as an error.
								ShowReciboContaCommand commandRecido = new ShowReciboContaCommand(
										contaSelecionada.getContasPagarReceber().get(0).getId(),
										CurrencyWriterHelper.write(contaSelecionada.getValorTotalPago()),
										contaSelecionada.getValorTotalPago().doubleValue(),
										contaSelecionada.getTipo(), contaSelecionada.getNumeroRecibo(), true, 
										ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo(),
										contaSelecionada.getReferenteRecibo());
								commandRecido.execute(new ExecutionEvent());
							} catch (Exception ex) {
								log.error("Erro ao imprimir o recibo: " + ex.getMessage(), ex);
								MessageHelper.openErrorStatus("Ocorreu um erro ao imprimir recibo", ex.getMessage());
							}
							return;
						} else {
							NotifierHelper.notifyWarn("Atenção!",
									"Selecione uma conta recebida de um cliente ou fornecedor!");
						}
					}
				}
			}
		});
		mntmImprimirRecibo.setText("Imprimir Recibo");

		MenuItem mntmVisualizarRecibo = new MenuItem(menu, SWT.NONE);
		mntmVisualizarRecibo.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		// Same numbering and history rules as Imprimir Recibo, then asks for a format; the command
		// gets false and the chosen TipoImpressoraEnum instead of the configured receipt printer.
		mntmVisualizarRecibo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selection = (Object[]) SelectionHelper.getObject(treeViewer.getSelection());
				if (selection == null) {
					return;
				}
				if (!ContaPagarReceberViewModel.isContaAgrupada(selection)) {
					ContaPagarReceber contaSelecionada = viewModel.find(Long.valueOf(selection[0].toString()));
					if (contaSelecionada.getNomeClifor() == null && contaSelecionada.getClienteFornecedor() == null) {
						NotifierHelper.notifyWarn("Atenção!",
								"Selecione uma conta recebida de um cliente ou fornecedor!");
						return;
					}
					if (contaSelecionada.getContaAgrupada() == null) {
						if (contaSelecionada.getNumeroRecibo() != null) {
							log.info("REIMPRESSÃO DO RECIBO");
							HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaSelecionada,
									TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
							historico.setDescricao("Gerado segunda via do recibo Nº" + contaSelecionada.getNumeroRecibo()
									+ " referente a baixa da conta");
							contaSelecionada.addHistorico(historico);
							viewModel.salvar(contaSelecionada);
						} else {
							log.info("GERANDO A PRIMEIRA VEZ O RECIBO");
							contaSelecionada.setNumeroRecibo(viewModel.proximoNumeroRecibo());
							HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaSelecionada,
									TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
							historico.setDescricao("Gerado recibo Nº" + contaSelecionada.getNumeroRecibo()
									+ " referente a baixa da conta");
							contaSelecionada.addHistorico(historico);
							viewModel.salvar(contaSelecionada);
						}
						try {
							int ret = MessageHelper.openQuestionCustom(
									"Escolha o formato que deseja visualizar o recibo?", "Folha A4",
									ResourceManager.getPluginImage("relatorio/report16.png"), "Cupom",
									ResourceManager.getPluginImage("impressora/impressora16.png"), "Cancelar", null);

							ShowReciboContaCommand commandRecido;

							// ret 1000 builds the A4 receipt and 1001 the 80 mm coupon; any other
							// value returns without a command, after the receipt number and
							// history were already saved.
							if (ret == 1000) {

								commandRecido = new ShowReciboContaCommand(contaSelecionada.getId(),
										CurrencyWriterHelper.write(contaSelecionada.getValorPago()),
										contaSelecionada.getValorPago().doubleValue(), contaSelecionada.getTipo(),
										contaSelecionada.getNumeroRecibo(), false,
										TipoImpressoraEnum.IMPRESSAO_A4, contaSelecionada.getReferenteRecibo());

							} else if (ret == 1001) {
								commandRecido = new ShowReciboContaCommand(contaSelecionada.getId(),
										CurrencyWriterHelper.write(contaSelecionada.getValorPago()),
										contaSelecionada.getValorPago().doubleValue(), contaSelecionada.getTipo(),
										contaSelecionada.getNumeroRecibo(), false,
										TipoImpressoraEnum.IMPRESSAO_80MM, contaSelecionada.getReferenteRecibo());
							} else {
								return;
							}

							commandRecido.execute(new ExecutionEvent());

						} catch (Exception ex) {
							log.error("Erro ao visualizar o recibo: " + ex.getMessage(), ex);
							MessageHelper.openErrorStatus("Ocorreu um erro ao visualizar recibo", ex.getMessage(),
									ExceptionHelper.getStackTrace(ex));
						}
						return;

					} else {
						NotifierHelper.notifyWarn("Atenção!", "Selecione a conta agrupada para visualizar o recibo!");
						return;
					}
				} else {
					ContasAgrupadas contaAgrupadaSelecionada = contasAgrupadasService.find(Long.valueOf(selection[0]
							.toString()));
					// A group that is not found ends silently here, before any numbering.
					if (contaAgrupadaSelecionada == null) {
						return;
					}
					if (contaAgrupadaSelecionada.getClienteFornecedor() != null) {
						if (contaAgrupadaSelecionada.getNumeroRecibo() != null) {
							log.info("REIMPRESSÃO DO RECIBO");
							for (ContaPagarReceber conta : contaAgrupadaSelecionada.getContasPagarReceber()) {
								HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta,
										TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
								historico.setDescricao("Gerado segunda via de recibo Nº"
										+ contaAgrupadaSelecionada.getNumeroRecibo()
										+ " referente a baixa da conta agrupada");
								conta.addHistorico(historico);
								viewModel.salvar(conta);
							}

						} else {
							log.info("PRIMEIRA IMPRESSÃO DO RECIBO");
							contaAgrupadaSelecionada.setNumeroRecibo(viewModel.proximoNumeroRecibo());
							contasAgrupadasService.setContasAgrupadas(contaAgrupadaSelecionada);
							for (ContaPagarReceber conta : contaAgrupadaSelecionada.getContasPagarReceber()) {
								conta.setNumeroRecibo(contasAgrupadasService.getContasAgrupadas().getNumeroRecibo());
								HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta,
										TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
								historico.setDescricao("Gerado recibo Nº" + contaAgrupadaSelecionada.getNumeroRecibo()
										+ " referente a baixa da conta agrupada");
								conta.addHistorico(historico);
							}
							contasAgrupadasService.salvar();
						}
						try {
							int ret = MessageHelper.openQuestionCustom(
									"Escolha o formato que deseja visualizar o recibo?", "Folha A4",
									ResourceManager.getPluginImage("relatorio/report16.png"), "Cupom",
									ResourceManager.getPluginImage("impressora/impressora16.png"), "Cancelar", null);

							ShowReciboContaCommand commandRecido;

							if (ret == 1000) {
								commandRecido = new ShowReciboContaCommand(contaAgrupadaSelecionada
										.getContasPagarReceber().get(0).getId(), CurrencyWriterHelper
										.write(contaAgrupadaSelecionada.getValorTotalPago()),
										contaAgrupadaSelecionada.getValorTotalPago().doubleValue(),
										contaAgrupadaSelecionada.getTipo(), contaAgrupadaSelecionada.getNumeroRecibo(),
										false, TipoImpressoraEnum.IMPRESSAO_A4, contaAgrupadaSelecionada.getReferenteRecibo());
							} else if (ret == 1001) {
								commandRecido = new ShowReciboContaCommand(contaAgrupadaSelecionada
										.getContasPagarReceber().get(0).getId(), CurrencyWriterHelper
										.write(contaAgrupadaSelecionada.getValorTotalPago()),
										contaAgrupadaSelecionada.getValorTotalPago().doubleValue(),
										contaAgrupadaSelecionada.getTipo(), contaAgrupadaSelecionada.getNumeroRecibo(),
										false, TipoImpressoraEnum.IMPRESSAO_80MM, contaAgrupadaSelecionada.getReferenteRecibo());
							} else {
								return;
							}

							commandRecido.execute(new ExecutionEvent());

						} catch (Exception ex) {
							log.error("Erro ao visualizar o recibo: " + ex.getMessage(), ex);
							MessageHelper.openErrorStatus("Ocorreu um erro ao visualizar recibo", ex.getMessage(),
									ExceptionHelper.getStackTrace(ex));
						}
						return;

					} else {
						NotifierHelper.notifyWarn("Atenção!",
								"Selecione uma conta recebida de um cliente ou fornecedor!");
						return;
					}
				}
			}
		});
		mntmVisualizarRecibo.setText("Visualizar Recibo");

		mntmAlterarData = new MenuItem(menu, SWT.NONE);
		mntmAlterarData.setImage(ImageEnum.ICONE_COMPROMISSO_PEQUENO.getImage());
		mntmAlterarData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Date correction works on exactly one row; with more than one selected it warns
				// and stops.
				IStructuredSelection selecionadas = (IStructuredSelection) treeViewer.getSelection();

				if (selecionadas.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione apenas uma conta para editar");
					return;
				}

				Object[] selection = (Object[]) SelectionHelper.getObject(treeViewer.getSelection());
				if (selection == null) {
					return;
				}
				try {
					// When the company preference asks for a password, the dialog opens only after
					// the password dialog returns OK.
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarDataBaixaConta()) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(
								SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_DATA_CONTA_BAIXADA);
						if (cid.open() == Window.OK) {
							abrirDialogAlteracaoData(selection);
						} else {
							return;
						}
					} else {
						abrirDialogAlteracaoData(selection);
					}
				} catch (Exception ex) {
					log.error("Ocorreu um erro ao abrir o dialog para alterar a data da conta baixada", ex);
					MessageHelper.openErrorStatus(
							"Ocorreu um erro ao abrir o dialog para alterar a data da conta baixada. ", ex.toString(),
							ExceptionHelper.getStackTrace(ex));
				}
			}

			// A group row opens the dialog with every member plus the group; an individual row
			// opens it with a one-element list holding the reloaded account.
			public void abrirDialogAlteracaoData(Object[] contasSelecionada) {
				List<ContaPagarReceber> listaContas = Lists.newArrayList();
				if (ContaPagarReceberViewModel.isContaAgrupada(contasSelecionada)) {
					final ContasAgrupadas agrupadas = contasAgrupadasService.find(Long.valueOf(contasSelecionada[0].toString()));
					listaContas = agrupadas.getContasPagarReceber();
					new AlterarDataContaBaixadaDialog(listaContas, agrupadas).open();
				} else {
					listaContas.add(viewModel.find(Long.valueOf(contasSelecionada[0].toString())));
					new AlterarDataContaBaixadaDialog(listaContas).open();
				}
			}
		});
		mntmAlterarData.setText("Correção data de baixa");

		// somente o administrador irá receber a bean para gerar a auditoria
		if (UsuarioHelper.isAdministrador()) {
			// Added only if the user is an administrator when the view is created; opening the
			// menu does not check this again.
			MenuItem mntmAuditar = new MenuItem(menu, SWT.NONE);
			mntmAuditar.setImage(ImageEnum.ICONE_RELATORIO.getImage());
			mntmAuditar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] selection = (Object[]) SelectionHelper.getObject(treeViewer.getSelection());
					if (selection == null) {
						return;
					}
					// The audit works on individual accounts only; a group row gets a short
					// warning.
					if (ContaPagarReceberViewModel.isContaAgrupada(selection)) {
						NotifierHelper.notifyWarnShort("Selecione uma conta",
								"Selecione uma conta não agrupada para gerar o relatório");
						return;
					}
					ContaPagarReceber conta = viewModel.find(Long.valueOf(selection[0].toString()));
					if (conta == null) {
						return;
					}
					final ShowAuditoriaContaCommand auditoriaCommand = new ShowAuditoriaContaCommand();
					auditoriaCommand.setContaPagarReceber(conta);
					auditoriaCommand.executeWithoutDialog();
				}
			});
			mntmAuditar.setText("Gerar auditoria");
		}

		// Before showing, disables Correção data de baixa when the selected individual account
		// belongs to a group; menuHidden enables it again so the next showing starts enabled.
		// Group rows leave it enabled because they return early.
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {

				IStructuredSelection contasSelecionadas = (IStructuredSelection) treeViewer.getSelection();

				if (ContaPagarReceberViewModel.isContaAgrupada(contasSelecionadas.getFirstElement())) {
					return;
				}

				Object[] selection = (Object[]) SelectionHelper.getObject(treeViewer.getSelection());
				if (selection == null) {
					return;
				}

				// Element 0 is the account id, reloaded here only to check its group link.
				ContaPagarReceber conta = viewModel.find(Long.valueOf(selection[0].toString()));

				if (conta.getContaAgrupada() != null) {
					mntmAlterarData.setEnabled(false);
				}

			}

			@Override
			public void menuHidden(MenuEvent e) {
				mntmAlterarData.setEnabled(true);
			}
		});

		// Bound only after the filter field exists; see bindFiltro.
		bindFiltro();

		/*********************************** AÇÕES ***************************************/
		// Vincula o botão com a ação criada
		final IToolBarManager toolbarManager = frmContasPagarreceberBaixadas.getToolBarManager();
		toolbarManager.add(actionAtualizar);

		// Forces the form toolbar to show the refresh action added after the form was built.
		toolbarManager.update(true);

		// The first search runs with the range the date choosers start with and Todas selected; an
		// empty range shows the period error instead.
		buscarPorPeriodo();
	}
	
	/**
	 * Reverses the bank movement of one account or of one group. The lookup uses whichever
	 * argument is not null, the account first; if both are given, both reversal blocks run with
	 * the account's movement. With both null no lookup or reversal runs. RECEIVER types go to
	 * gerarEstornoContaReceber, all others to gerarEstornoContaPagar.
	 */
	private void estornarMovBancaria(ContaPagarReceber contaPagarReceber, ContasAgrupadas contasAgrupadas) {
		final MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();
		MovimentacaoBancaria movBancaria = new MovimentacaoBancaria();
		if (contaPagarReceber != null) {
			movBancaria = serviceMovBancaria.findMovimentacaoBancariaConta(contaPagarReceber, null);
		} else if (contasAgrupadas != null) {
			movBancaria = serviceMovBancaria.findMovimentacaoBancariaConta(null, contasAgrupadas);
		}
		if (contaPagarReceber != null) {
			String motivo = "Estorno de conta " + contaPagarReceber.getTipo().getDescricao() + ". Conta: " + contaPagarReceber.getNumDataDescricaoValor();
			if (contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER)) {
				// Every branch falls back to the value of the account or of the group when no
				// bank movement is found.
				serviceMovBancaria.gerarEstornoContaReceber(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contaPagarReceber.getValor(), contaPagarReceber, contasAgrupadas);
			} else {
				serviceMovBancaria.gerarEstornoContaPagar(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contaPagarReceber.getValor(), contaPagarReceber, contasAgrupadas);
			}
		}
		if (contasAgrupadas != null) {
			String motivo = "Estorno de conta agrupada " + contasAgrupadas.getTipo().getDescricao() + ".";
			if (contasAgrupadas.getTipo().equals(PagarReceberEnum.RECEBER)) {
				serviceMovBancaria.gerarEstornoContaReceber(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contasAgrupadas.getValorTotalPago(), contaPagarReceber, contasAgrupadas);
			} else {
				serviceMovBancaria.gerarEstornoContaPagar(movBancaria, motivo, movBancaria != null ? movBancaria.getValor() : contasAgrupadas.getValorTotalPago(), contaPagarReceber, contasAgrupadas);
			}
		}
	}

	/**
	 * Must run before the job is built: the job reads these fields, so the range is fixed when the
	 * search starts.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Period search: reads the radios into tipo, the number field as an optional filter with empty
	 * meaning null, and the date range; with a date missing it notifies and stops. Otherwise a
	 * user job fetches individual and group rows, and its done listener shows them.
	 */
	public void buscarPorPeriodo() {
		if (btnPagas.getSelection()) {
			tipo = PagarReceberEnum.PAGAR;
		} else if (btnRecebidas.getSelection()) {
			tipo = PagarReceberEnum.RECEBER;
		} else {
			tipo = null;
		}

		// Read here on the UI thread and captured by the job as an effectively final local.
		String numero = txtNumero.getText().isEmpty() ? null : txtNumero.getText();
		setarData();
		if (dataInicial != null && dataFinal != null) {
			Job jobConsulta = new Job("Buscando contas") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("Buscando as contas conforme os filtros", IProgressMonitor.UNKNOWN);

						// The queries run inside syncExec on the display thread, because they
						// replace the list the tree shows; the job thread waits until they finish.
						// The disposed check skips the fetch if the view closed first.
						Display.getDefault().syncExec(() -> {
							if (treeViewer != null && !treeViewer.getTree().isDisposed()) {
								contasBaixadas.clear();
								// The field now points to the list the view model returned, so the
								// clear above only empties the previous list; group rows are then
								// appended to the new one.
								contasBaixadas = viewModel.getContasPagarReceberByFiltrosForContasBaixadasView(dataInicial, dataFinal, tipo, numero);
								contasBaixadas.addAll(contasAgrupadasService.getContasAgrupadasForContasBaixadasView(dataInicial, dataFinal, tipo, numero));

								// Newest settlement first, by text comparison of element 3 for
								// groups and element 6 for individual rows, which matches date
								// order when the text begins with year, month and day. A null in
								// either element throws inside the job and becomes an error
								// status.
								Collections.sort(contasBaixadas, (o1, o2) -> {
									Object obj1 = ContaPagarReceberViewModel.isContaAgrupada(o1) ? o1[3] : o1[6];
									Object obj2 = ContaPagarReceberViewModel.isContaAgrupada(o2) ? o2[3] : o2[6];
									return obj2.toString().compareTo(obj1.toString());
								});
							}
						});

						return Status.OK_STATUS;
					} catch (Exception e) {
						log.error("Ocorreu um erro ao atualizar os produtos", e);
						// Errors become the job's error status for the platform to report; the
						// done listener still runs and shows whatever list the field holds.
						return MessageHelper.createErrorStatus(e.getMessage());
					} finally {
						monitor.worked(50);
						monitor.done();
					}
				}
			};

			// Runs after the job ends, whatever its result; asyncExec moves the tree update to the
			// display thread without blocking the job.
			jobConsulta.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					Display.getDefault().asyncExec(() -> {
						if (treeViewer != null && !treeViewer.getTree().isDisposed()) {
							// Items are cleared and a fresh ContaBaixadaContentProvider set,
							// because a number search may have left
							// ContaProvisionadaContentProvider in place.
							treeViewer.getTree().removeAll();
							treeViewer.setContentProvider(new ContaBaixadaContentProvider());
							treeViewer.setInput(contasBaixadas);
							// Totals are recomputed only here, so a number search keeps the last
							// period totals on screen.
							setTotalizadorContas(contasBaixadas);
							expandOrColapseTreeViewer(btnExpandirContas);
						}
					});
				}
			});

			// setUser(true) marks the job as started by the user, so the workbench can show its
			// progress.
			jobConsulta.setUser(true);
			jobConsulta.schedule();
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
			return;
		}
	}

	@Override
	public void setFocus() {
		// Focus only refreshes labels and filtering over the current input; it does not query
		// again.
		if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
			treeViewer.refresh();
		}
	}
	
	/**
	 * Takes the checkbox as a parameter; a null or disposed button does nothing, which covers
	 * calls that arrive after the view closed.
	 */
	private void expandOrColapseTreeViewer(final Button btnExpandirContas) {
		if (btnExpandirContas == null || btnExpandirContas.isDisposed()) {
			return;
		}
		if (btnExpandirContas.getSelection()) {
			treeViewer.expandAll();
		} else {
			treeViewer.collapseAll();
		}
	}
	
	private void buscarPorNumero(String numero) {
		// Non-numeric text only shows a warning. The search by number also never reads the type
		// radios or the date range.
		long numeroDoc;
		try {
			// Long.parseLong takes an optional sign and digits only, so 123 passes while 12a, an
			// empty string or a value beyond the long range shows the warning.
			numeroDoc = Long.parseLong(numero);
		} catch (NumberFormatException e) {
			NotifierHelper.notifyWarn("Atenção!", "Informe um número de documento válido");
			return;
		}
		// This local list shadows the field; setInputAll copies its rows into the field. Group
		// rows are not fetched, so null goes as the second argument.
		final List<Object[]> contasBaixadas = viewModel.getContasPagarReceberByNumeroDocumentoForContasBaixadasView(numeroDoc);
		setInputAll(contasBaixadas, null);
	}
	
	/**
	 * Seta as contas provisionadas já previamente filtradas, existe um caso que
	 * a busca por número não pode trazer contas agrupadas!
	 */
	public void setInputAll(final List<Object[]> contas, final List<Object[]> contasAgrupadas) {
		// Runs synchronously on the caller's thread, so it must be called on the display thread;
		// it keeps the same list object, sorts newest first by the text of element 4, switches the
		// provider and does not touch the totals.
		contasBaixadas.clear();
		contasBaixadas.addAll(contas);
		if (contasAgrupadas != null) {
			contasBaixadas.addAll(contasAgrupadas);
		}
		Collections.sort(contasBaixadas, (o1, o2) -> o2[4].toString().compareTo(o1[4].toString()));
		treeViewer.getTree().removeAll();
		treeViewer.setContentProvider(new ContaProvisionadaContentProvider());
		treeViewer.setInput(contasBaixadas);
		treeViewer.refresh();
	}
	
	/**
	 * Sums settled values by type. Element 1 holds the type code compared with equals, and rows
	 * matching neither code are skipped. A row whose element 12 contains the group description
	 * adds element 11, other rows element 15. Example: a PAGAR row with 100 in element 15 and a
	 * RECEBER group row with 250 in element 11 give received 250, paid 100 and saldo 150.
	 */
	public void setTotalizadorContas(final List<Object[]> contasFiltrada) {
		BigDecimal totalRecebido = BigDecimal.ZERO;
		BigDecimal totalPago = BigDecimal.ZERO;

		// A null list leaves the previous totals and colors unchanged.
		if (contasFiltrada == null) {
			return;
		}
		for (Object[] contaPagarReceber : contasFiltrada) {
			if (contaPagarReceber[1].equals(PagarReceberEnum.PAGAR.getCodigo())) {
				if (contaPagarReceber[12] != null && contaPagarReceber[12].toString().contains("Agrupamento das Contas Nº")) {
					totalPago = totalPago.add(new BigDecimal(contaPagarReceber[11].toString()));
				} else {
					totalPago = totalPago.add(new BigDecimal(contaPagarReceber[15].toString()));
				}
			} else if (contaPagarReceber[1].equals(PagarReceberEnum.RECEBER.getCodigo())) {
				if (contaPagarReceber[12] != null && contaPagarReceber[12].toString().contains("Agrupamento das Contas Nº")) {
					totalRecebido = totalRecebido.add(new BigDecimal(contaPagarReceber[11].toString()));
				} else {
					totalRecebido = totalRecebido.add(new BigDecimal(contaPagarReceber[15].toString()));
				}
			}
		}

		txtTotalRecebido
				.setText(NumberFormat.getCurrencyInstance().format(totalRecebido));
		txtTotalPago.setText(NumberFormat.getCurrencyInstance().format(totalPago));
		
		// Saldo is received minus paid; with the example above it shows 150.
		txtSaldo.setText(NumberFormat.getCurrencyInstance().format(totalRecebido.subtract(totalPago)));
		// A zero or positive saldo uses color constant 36 on the box, label and text; a negative
		// one uses RGB 230, 13, 28. Saldo 150 takes the first branch, and exactly zero does too.
		if (totalRecebido.subtract(totalPago).compareTo(BigDecimal.ZERO) >= 0) {
			txtSaldo.setBackground(SWTResourceManager.getColor(36));
			lblSaldo.setBackground(SWTResourceManager.getColor(36));
			cmpSaldo.setBackground(SWTResourceManager.getColor(36));
		} else {
			txtSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
			lblSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
			cmpSaldo.setBackground(SWTResourceManager.getColor(230, 13, 28));
		}

	}

	/**
	 * Binds the filter field text, delayed until 500 ms after the last change, to the filter's
	 * searchText property; the binding does not refresh the tree, the key listener does.
	 */
	private void bindFiltro() {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue searchTextObservable = PojoProperties.value("searchText").observe(filter);
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable, null, null);
	}
}
