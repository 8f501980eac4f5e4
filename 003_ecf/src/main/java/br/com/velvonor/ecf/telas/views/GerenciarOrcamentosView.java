/*
 * Shows quotes (Orcamento) in a filterable SWT table and turns a selected quote into an order, a
 * service order or a nota fiscal. The context menu also duplicates, previews, prints, emails,
 * cancels or reopens a quote, or changes its seller. Each row is an Object[] from
 * OrcamentoViewModel.findAllOptimized, filtered by date range, date field, status and optionally
 * the logged-in employee. Every menu action parses row element 0 as an id and reloads the full
 * entity through viewModel.find before acting. Loading runs in Eclipse Jobs: buscarPeriodo queues
 * the query and the table update on the UI thread in that order, and a separate job fills
 * mapEquipamento once for the equipment autocomplete. setFocus reloads the list each time the view
 * is activated.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowOrcamentoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowPedidoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReimpressaoOrcamentoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrcamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.telas.dialogs.CadastrarOuSelecionarClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.FaturarItensDialog;
import br.com.velvonor.ecf.telas.dialogs.FaturarItensOrcamentoDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ClienteFornecedorEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;
import br.com.velvonor.ecf.telas.filtros.OrcamentoFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.io.File;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Row arrays are read only by position, so the column providers, sorters and filters below all
 * depend on the element order that findAllOptimized returns.
 */
public class GerenciarOrcamentosView extends ViewPart {
	/**
	 * Status icons handed out by getImageSituacao for the Situação column; they are static, so
	 * they are created once and shared by every instance of the view.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();

	public static final String ID = "br.com.velvonor.ecf.telas.views.OcamentosView";

	/**
	 * Used both to run the list query and to load, save, duplicate and print single quotes by id;
	 * the constructor replaces this instance with another new one.
	 */
	private OrcamentoViewModel viewModel = new OrcamentoViewModel();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private org.eclipse.jface.action.Action actionAtualizar;

	TableViewer tvOrcamentos;
	private Text txtFiltro;
	/**
	 * Text filter on the table, fed from txtFiltro; filtrarEquipamento and the equipment clear
	 * button replace the filter list, so this object has to be added back after them.
	 */
	private OrcamentoFilterOptimized filtro = new OrcamentoFilterOptimized();

	/**
	 * Passed to findAllOptimized to choose which date field the period applies to: DATA_ORCAMENTO
	 * when the "Data lançamento" radio is selected, DATA_VENCIMENTO otherwise.
	 */
	private static final String DATA_ORCAMENTO = "datacadastro";
	private static final String DATA_VENCIMENTO = "validade";

	private PedidoService servicePedido = new PedidoService();
	private OrdemServicoService serviceOrdemServico = new OrdemServicoService();

	private Logger log = Logger.getLogger(getClass());
	private Action actAdd;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;

	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Static, so it is one list shared by every instance of this view. buscarPeriodo first resets
	 * it to an empty list, then replaces it on the UI thread with the query result before setInput
	 * reads it. Element 0 is the id; 1 the status name; 2 the emission timestamp; 3 the number; 4
	 * the due date; 5 the client name; 6 the CPF/CNPJ; 7 the value; 8 the note; 9 and 10 the
	 * service order and order numbers; 11 the fallback date; 12 the equipment id; 13 the user.
	 */
	private static List<Orcamento> orcamentos;
	private MenuItem mntmGerarPedido;
	private MenuItem mntmVisualizarOrcamento;
	private MenuItem mntmCancelarOrcamento;
	private MenuItem mntmGerarOrdemServico;
	private Button btnDataOrcamento;
	private MenuItem mntmReabrirOramento;
	private Text txtEquipamentos;
	private MenuItem mntmEnviarEmail;
	private MenuItem mntmReimprimirOrcamento;
	private MenuItem mntmTrocarVendedor;
	/**
	 * Package-private so other classes in this package can set it; when not null, buscarPeriodo
	 * calls filtrarEquipamento so only rows with this equipment's id at element 12 stay visible.
	 */
	Equipamento filtroEquipamento;
	/**
	 * Key is each equipment's toString(), which is the text shown in the autocomplete. The map
	 * stays empty until the background load in iniciarCarregamentoEquipamentosAsync swaps in its
	 * contents on the UI thread.
	 */
	final Map<String, Equipamento> mapEquipamento = new HashMap<String, Equipamento>();
	private MenuItem mntmDuplicarOrcamento;
	private MenuItem mntmGerarNotaFiscal;
	/**
	 * Upper-cased text of the status combo or null for no filter; read only by the query in
	 * buscarPeriodo, so a new choice changes the rows on the next search.
	 */
	private String situacaoFilter = null;
	/**
	 * Set only when the company preference limits clients to the employee and the logged-in user
	 * cannot see all clients; null means the query is not narrowed by employee.
	 */
	private Funcionario funcionario;

	public GerenciarOrcamentosView() {
		this.viewModel = new OrcamentoViewModel();
	}

	/**
	 * Must run before actionAtualizar or actAdd are used. createPartControl calls it near its end,
	 * just before it adds both actions to the form toolbar.
	 */
	private void createActions() {
		actionAtualizar = new org.eclipse.jface.action.Action("Atualizar") {
			@Override
			public void run() {
				buscarPeriodo();

			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actAdd = new Action("Cadastrar Orçamento") {
			@Override
			public void run() {
				// A missing quote parameter counts as "not detailed", so the simple quote editor
				// opens unless the parameter exists and enables detailed quotes.
				if (EmpresaHelper.getParametroOrcamento() != null && EmpresaHelper.getParametroOrcamento().isUtilizarOrcamentoDetalhado()) {
					EditorHelper.abrirEditor(new OrcamentoEditorInput(), "br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor");
				} else {
					EditorHelper.abrirEditor(new OrcamentoEditorInput(), "br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
				}
			}
		};
		actAdd.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	/**
	 * Builds the three filter rows, the table with its columns and the context menu, then wires
	 * the actions and starts the first search and the equipment load. The widgets must exist
	 * before the final steps read the date pickers and the table.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form frmOrcamentos = formToolkit.createForm(container);
		frmOrcamentos.setImage(ResourceManager.getPluginImage("orcamento/orcamento32.png"));
		formToolkit.paintBordersFor(frmOrcamentos);
		frmOrcamentos.setText("Gerenciar orçamentos");
		// The 14 columns set the width of each filter row; each row's spans plus its blank labels
		// add up to exactly 14, so the next control starts on a new row.
		frmOrcamentos.getBody().setLayout(new GridLayout(14, false));

		final Label lblBuscar = new Label(frmOrcamentos.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = formToolkit.createText(frmOrcamentos.getBody(), "New Text", SWT.BORDER);
		txtFiltro.setText("");
		txtFiltro.setMessage("Filtro...");
		final GridData gdtxtFiltro = new GridData(SWT.FILL, SWT.TOP, false, false, 5, 1);
		gdtxtFiltro.widthHint = 278;
		txtFiltro.setLayoutData(gdtxtFiltro);
		// Only updates the in-memory filter and refreshes, so typing never queries the database;
		// it narrows the rows already loaded by the last search.
		txtFiltro.addModifyListener(e -> {
			filtro.setSearchText(txtFiltro.getText());
			tvOrcamentos.refresh();
		});
		formToolkit.adapt(txtFiltro, true, true);

		final Label lblStatus = new Label(frmOrcamentos.getBody(), SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Situação");

		ComboViewer cvStatus = new ComboViewer(frmOrcamentos.getBody(), SWT.READ_ONLY);
		cvStatus.getCombo().setToolTipText("Selecione o status para filtrar");
		Combo comboStatus = cvStatus.getCombo();
		GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdComboStatus.widthHint = 40;
		comboStatus.setLayoutData(gdComboStatus);
		comboStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The upper-cased description becomes situacaoFilter for the query; refresh here
				// only reapplies the client-side filters to the rows already loaded.
				situacaoFilter = comboStatus.getText().toUpperCase();
				tvOrcamentos.refresh();
			}
		});
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Status) element).getDescricao();
			}
		});
		cvStatus.setInput(Status.values());
		formToolkit.paintBordersFor(comboStatus);

		Button btnLimparStatus = new Button(frmOrcamentos.getBody(), SWT.NONE);
		btnLimparStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the status filter and runs a new search, since the status restriction
				// lives in the database query and not in a viewer filter.
				situacaoFilter = null;
				cvStatus.getCombo().deselectAll();
				buscarPeriodo();
			}
		});
		btnLimparStatus.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparStatus, true, true);
		// Row one spans 1 + 5 + 2 + 3 + 1 = 12 columns, so these two blank labels complete the 14.
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);

		// The two radio buttons share the parent and are mutually exclusive; getTipoDataFiltro
		// reads only this one's selection to pick the date field.
		btnDataOrcamento = new Button(frmOrcamentos.getBody(), SWT.RADIO);
		final GridData gdBtnDataOrcamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		btnDataOrcamento.setLayoutData(gdBtnDataOrcamento);
		btnDataOrcamento.setSelection(true);
		formToolkit.adapt(btnDataOrcamento, true, true);
		btnDataOrcamento.setText("Data lançamento");

		Button btnDataVencimento = new Button(frmOrcamentos.getBody(), SWT.RADIO);
		formToolkit.adapt(btnDataVencimento, true, true);
		btnDataVencimento.setText("Data vencimento");

		final Label lblData = new Label(frmOrcamentos.getBody(), SWT.NONE);
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Período");

		// setarData copies the values of both pickers into dataInicial and dataFinal before each
		// search; the two pickers are created with true and false as their third argument
		// respectively.
		dtInicial = new DateChooserComboAdapter(frmOrcamentos.getBody(), SWT.BORDER, true);
		final GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gddtInicial.widthHint = 90;
		dtInicial.setLayoutData(gddtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		final Label label = new Label(frmOrcamentos.getBody(), SWT.NONE);
		formToolkit.adapt(label, true, true);
		final GridData gda = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gda.widthHint = 10;
		label.setText("à");

		dtFinal = new DateChooserComboAdapter(frmOrcamentos.getBody(), SWT.BORDER, false);
		final GridData gddtFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gddtFinal.widthHint = 90;
		dtFinal.setLayoutData(gddtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(frmOrcamentos.getBody(), SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPeriodo();
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		// Row two spans 3 + 1 + 1 + 2 + 1 + 2 + 1 = 11 columns, so three blank labels finish it.
		// The "à" label keeps the default span of 1 because gda is never applied to it.
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);

		Label lblEquipamentos = new Label(frmOrcamentos.getBody(), SWT.NONE);
		lblEquipamentos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblEquipamentos, true, true);
		lblEquipamentos.setText("Equipamentos");

		txtEquipamentos = new Text(frmOrcamentos.getBody(), SWT.BORDER | SWT.SEARCH);
		final GridData gdTxtEquipamentos = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtEquipamentos.widthHint = 209;
		txtEquipamentos.setLayoutData(gdTxtEquipamentos);
		formToolkit.adapt(txtEquipamentos, true, true);
		txtEquipamentos.setMessage("Informe o equipamento para filtrar");
		// Suggestions start at two trimmed characters; "m" does nothing, while "mo" lists every
		// cached equipment name that contains "mo", ignoring case.
		txtEquipamentos.addModifyListener(e -> {

			String filtro = txtEquipamentos.getText().trim().toLowerCase();

			// An empty map is treated as "still loading", so the user is told to wait and no
			// suggestions are built.
			if (filtro.length() >= 2) {
				// AGUARDA O CARREGAMENTO ASSÍNCRONO DOS EQUIPAMENTOS
				if (mapEquipamento.isEmpty()) {
					NotifierHelper.notifyInfo("Aguarde!", "Finalizando a consulta da lista de equipamentos. Aguarde!");
					return;
				}

				buscarEquipamentosNoCache(filtro);
				// Inside a lambda, this is the view itself, so the listener receives the view. The
				// suggestions come from the String[] that buscarEquipamentosNoCache stored in the
				// text field's data, or an empty array if none is stored there.
				new SimpleAutoComplete(txtEquipamentos, txtEquipamentos.getData() instanceof String[] ? (String[]) txtEquipamentos.getData() : new String[] {}, new OrcamentosEquipamentoSelecionadoListener(this));
			}
		});
		final Button btnLimparEquipamento = new Button(frmOrcamentos.getBody(), SWT.NONE);
		formToolkit.adapt(btnLimparEquipamento, true, true);
		btnLimparEquipamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the chosen equipment so the next search does not call filtrarEquipamento,
				// then rebuilds the filter list and reloads.
				txtEquipamentos.setText("");
				filtroEquipamento = null;
				ViewerFilter vf = new ViewerFilter() {
					@Override
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						return true;
					}
				};

				// setFilters replaces every installed filter, including the equipment filter, so
				// the text filter is added back and given the current search text right after.
				ViewerFilter[] vfs = new ViewerFilter[] { vf };
				tvOrcamentos.setFilters(vfs);
				tvOrcamentos.addFilter(filtro);
				filtro.setSearchText(txtFiltro.getText());
				buscarPeriodo();
				tvOrcamentos.refresh();
			}
		});
		// Row three spans 2 + 4 + 1 = 7 columns, so seven blank labels complete the 14 before the
		// table row.
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);
		new Label(frmOrcamentos.getBody(), SWT.NONE);

		// MULTI lets several rows be selected; duplicate handles this by rejecting more than one,
		// and email sends all selected quotes.
		tvOrcamentos = new TableViewer(frmOrcamentos.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvOrcamentos.addFilter(filtro);
		tvOrcamentos.setContentProvider(ArrayContentProvider.getInstance());

		// Opens the quote in the editor that matches its type, using the same detailed or simple
		// split as actAdd and duplicate.
		tvOrcamentos.addDoubleClickListener(event -> {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());

			// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
			if (obj == null)
				return;

			// Element 0 of the row is the quote id; the row itself is only a projection, so the
			// full entity is loaded before editing.
			final Orcamento orc = viewModel.find(Long.parseLong(obj[0].toString()));

			if (orc.isOrcamentoDetalhado()) {
				VelvonorEditor.abrirEditor(new OrcamentoEditorInput(orc), "br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor");
			} else {
				VelvonorEditor.abrirEditor(new OrcamentoEditorInput(orc), "br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
			}
		});

		// Enables the context-menu items to match the selected quote each time the selection
		// changes; with no selection the items keep their last state.
		tvOrcamentos.addSelectionChangedListener(event -> {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());

			// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
			if (obj == null)
				return;

			final Orcamento orcamento = viewModel.find(Long.parseLong(obj[0].toString()));

			// Turning the quote into an order needs getIsFechado(), an unlocked system, no service
			// items and a simple quote; a service order drops the service-item condition.
			mntmGerarPedido.setEnabled(orcamento.getIsFechado() && !BloqueioSistemaHelper.isSistemaBloquado() && !existeServicos(orcamento) && !orcamento.isOrcamentoDetalhado());
			mntmGerarOrdemServico.setEnabled(orcamento.getIsFechado() && !BloqueioSistemaHelper.isSistemaBloquado() && !orcamento.isOrcamentoDetalhado());
			mntmCancelarOrcamento.setEnabled(orcamento.getIsFechado());
			mntmEnviarEmail.setEnabled(orcamento.getIsFechado());
			mntmReimprimirOrcamento.setEnabled(orcamento.getIsFechado());
			// Reopen is offered only while the quote is not linked to an order or a service order
			// and getIsFechado() is false.
			mntmReabrirOramento.setEnabled(orcamento.getPedido() == null && orcamento.getOrdemServico() == null && !orcamento.getIsFechado());

			// mntmGerarNotaFiscal exists only when the nota fiscal module is present, so it is
			// touched only under the same check that created it.
			if (ModuloHelper.containsNotaFiscal()) {
				mntmGerarNotaFiscal.setEnabled(orcamento.getIsFechado() && !BloqueioSistemaHelper.isSistemaBloquado() && !existeServicos(orcamento) && orcamento.isOrcamentoDetalhado());
			}
		});
		final Table tableOrcamentos = tvOrcamentos.getTable();
		tableOrcamentos.setLinesVisible(true);
		tableOrcamentos.setHeaderVisible(true);
		final GridData gdtableOrcamentos = new GridData(SWT.FILL, SWT.FILL, true, true, 14, 1);
		gdtableOrcamentos.widthHint = 795;
		tableOrcamentos.setLayoutData(gdtableOrcamentos);
		formToolkit.paintBordersFor(tableOrcamentos);

		// The sorter compares the raw status name at element 1, while the label shows its
		// description, so the sort order follows the enum names rather than the labels shown.
		final TableViewerColumn tvcSituacao = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		new TableViewerColumnSorter(tvcSituacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};

		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					// Element 1 must be an exact Status constant name; valueOf throws
					// IllegalArgumentException for any other text.
					return Status.valueOf(obj[1].toString()).getDescricao();
				}
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				return getImageSituacao((obj[1] != null) ? obj[1].toString() : null);
			}
		});
		final TableColumn tcSituacao = tvcSituacao.getColumn();
		tcSituacao.setWidth(90);
		tcSituacao.setText("Situação");

		// COLUNA DATA DE CADASTRO
		final TableViewerColumn tvcDataCadastro = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		// Sorting uses the raw timestamp text. The year-first "yyyy-MM-dd HH:mm:ss.SSS" form that
		// the label parses sorts in date order as plain strings.
		new TableViewerColumnSorter(tvcDataCadastro) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};

		tvcDataCadastro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				try {
					// The timestamp is parsed with this pattern and shown in the default locale's
					// date-time format.
					if (obj[2] != null)
						return DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[2].toString()));

					// With no timestamp, the date-only value at element 11 is used; formatted as
					// date-time, it shows midnight.
					if (obj[11] == null)
						return "";
					
					return DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[11].toString()));
				} catch (ParseException e) {
					log.error("Erro ao tentar converter a data de emissão. " + e);
					return "";
				}
			}
		});
		final TableColumn tblclmnDtCadastro = tvcDataCadastro.getColumn();
		tblclmnDtCadastro.setWidth(120);
		tblclmnDtCadastro.setText("Data emissão");

		// CÓDIGO DO ORCAMENTO
		final TableViewerColumn tvcCodigo = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		// Returns a Long so the sort is numeric: 9 comes before 10, whereas comparing the strings
		// "9" and "10" would put "10" first. A missing number sorts as 0.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[3] != null) {
					return Long.parseLong(obj[3].toString());
				}
				return 0l;
			}
		};

		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		});
		final TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("N° orçamento");

		// DATA DE VENCIMENTO
		final TableViewerColumn tableViewerColumn = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		new TableViewerColumnSorter(tableViewerColumn) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}
		};

		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					try {
						// The due date is stored as "yyyy-MM-dd" text and shown in the default
						// locale's short date form; a value that fails to parse is logged and
						// shown blank.
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de validade. " + e);
						return "";
					}
				}
				return "";
			}
		});
		final TableColumn tblclmnDtVencimento = tableViewerColumn.getColumn();
		tblclmnDtVencimento.setWidth(100);
		tblclmnDtVencimento.setText("Dt. vencimento");

		// CLIENTE FORNECEDOR
		final TableViewerColumn tvcClienteFornecedor = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcClienteFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}
		});
		final TableColumn tblclmnClientefornecedor = tvcClienteFornecedor.getColumn();
		tblclmnClientefornecedor.setWidth(300);
		tblclmnClientefornecedor.setText("Cliente/Fornecedor");

		new TableViewerColumnSorter(tvcClienteFornecedor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}
		};

		// CNPJ/CPF
		final TableViewerColumn tvcClienteCnpjCpf = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcClienteCnpjCpf.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					// The raw digits at element 6 are formatted for display by FormatterHelper,
					// while the sorter below compares the unformatted text.
					return FormatterHelper.formatarCpfCnpj(obj[6].toString());
				}
				return "";
			}
		});
		final TableColumn tblclmnClienteCnpjCpf = tvcClienteCnpjCpf.getColumn();
		tblclmnClienteCnpjCpf.setWidth(120);
		tblclmnClienteCnpjCpf.setText("CNPJ/CPF");

		new TableViewerColumnSorter(tvcClienteCnpjCpf) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			}
		};

		// VALOR
		final TableViewerColumn tvcValor = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		// Parses the value as a double so 100.5 sorts above 99; a missing value sorts as 0.
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[7] != null) {
					return Double.parseDouble(obj[7].toString());
				}
				return 0d;
			}
		};

		// USUÁRIO
		final TableViewerColumn tvcUsuario = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Element 13 fills the Usuário column; this column is added before the value
				// column's label provider is set, but column order follows creation order.
				if (obj[13] != null) {
					return obj[13].toString();
				}
				return "";
			}
		});
		final TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(120);
		tblclmnUsuario.setText("Usuário");

		new TableViewerColumnSorter(tvcUsuario) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[13] != null) {
					return obj[13].toString();
				}
				return "";
			}
		};

		// A present value is formatted as Brazilian currency; a missing one is shown as 0 in the
		// default locale's currency.
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[7]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		final TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(120);
		tblclmnValor.setText("Valor");

		// TIPO DE DOCUMENTO
		final TableViewerColumn tvcTipoDocumento = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoDocumento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				// When a quote has both a service order number and an order number, the service
				// order wins in both sort key and label.
				if (obj[9] != null) {
					return "Ordem Serviço Nº: " + obj[9].toString();
				} else if (obj[10] != null) {
					return "Pedido Nº: " + obj[10].toString();
				}
				return "";
			}
		};

		tvcTipoDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[9] != null) {
					return "Ordem Serviço Nº: " + obj[9].toString();
				} else if (obj[10] != null) {
					return "Pedido Nº: " + obj[10].toString();
				}
				return "";
			}
		});
		final TableColumn tblClTipoDocumento = tvcTipoDocumento.getColumn();
		tblClTipoDocumento.setWidth(150);
		tblClTipoDocumento.setText("Tipo documento");

		// OBSERVAÇÃO
		final TableViewerColumn tvcObservacao = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[8] != null) {
					return obj[8].toString();
				}
				return "";
			}
		};

		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[8] != null) {
					return obj[8].toString();
				}
				return "";
			}
		});
		final TableColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(320);
		tblclmnObservao.setText("Observação");

		// All items below belong to this one right-click menu on the table; their enabled state is
		// set by the selection listener above.
		final Menu menu = new Menu(tableOrcamentos);
		tableOrcamentos.setMenu(menu);

		mntmGerarPedido = new MenuItem(menu, SWT.NONE);
		mntmGerarPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Converts the selected quote into a new order: validate, pick items in a dialog,
				// copy data, save the order, close the quote, then open the order editor.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());

				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (obj == null)
					return;

				final Orcamento orcamentoSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));

				// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
				if (orcamentoSelecionado == null)
					return;

				if (!validarOrcamento(orcamentoSelecionado))
					return;

				// A quote with no items at all is rejected before any order object is built.
				if (orcamentoSelecionado.getProdutos() == null || orcamentoSelecionado.getProdutos().isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado não possui produtos!");
					return;
				}

				try {
					// NOVO PEDIDO
					Pedido pedido = new Pedido();
					List<ItemPedido> itemPedidoList = new ArrayList<>();
					// The new number is the last order number plus one, for example 57 becomes 58;
					// if no number comes back, the order is saved with a null number.
					Long numero = servicePedido.getUltimoNumero();
					if (numero != null) {
						numero = numero + 1;
					}
					// DADOS CLIENTE E VENDA
					if (orcamentoSelecionado.getCliente() != null) {
						// A linked client supplies name and CPF/CNPJ; otherwise the free-text name
						// and CPF typed on the quote are used.
						pedido.setCliente(orcamentoSelecionado.getCliente());
						pedido.setNome(orcamentoSelecionado.getCliente().getNome());
						pedido.setCpf(orcamentoSelecionado.getCliente().getCpfCnpj());
					} else {
						pedido.setNome(orcamentoSelecionado.getNome());
						pedido.setCpf(orcamentoSelecionado.getCpf());
					}
					pedido.setContato(orcamentoSelecionado.getContato());
					pedido.setTelefone(orcamentoSelecionado.getTelefone());
					pedido.setNomeResponsavel(orcamentoSelecionado.getNomeResponsavel());
					pedido.setEmpresa(orcamentoSelecionado.getEmpresa());
					pedido.setLog(new Log());
					pedido.setNumeroPedido(numero);
					pedido.setDataVencimento(orcamentoSelecionado.getValidade());
					pedido.setValidade(orcamentoSelecionado.getValidade());
					pedido.setPrazoEntrega(orcamentoSelecionado.getPrazoEntrega());
					pedido.setDescricaoPrazoEntrega(orcamentoSelecionado.getDescricaoPrazoEntrega());
					pedido.setFormaPagamento(orcamentoSelecionado.getFormaPagamento());
					pedido.setDescricaoFormaPagamento(orcamentoSelecionado.getDescricaoFormaPagamento());
					pedido.setImpostos(orcamentoSelecionado.isImpostos());
					pedido.setValorServicoAdicional(orcamentoSelecionado.getValorServicoAdicional());
					pedido.setOrcamento(orcamentoSelecionado);
					pedido.setTabelaPreco(orcamentoSelecionado.getTabelaPreco());
					pedido.setTransportador(orcamentoSelecionado.getTransportadora());
					// a new order opens in the open situation, as the order editor gives it
					pedido.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));

					// The dialog chooses which quote items become order items and computes the
					// selected total used below.
					FaturarItensDialog fid = new FaturarItensDialog(orcamentoSelecionado, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORCAMENTO, null);

					// Cancelling discards pending entity changes through EntityManagerHelper, so
					// edits made to the managed quote up to this point are not kept.
					if (fid.open() != Window.OK) {
						EntityManagerHelper.revertChanges();
						return;
					}
					// LISTAR ITENS DO ORÇAMENTO
					for (ItemOrcamento itemOrcamento : fid.getItensSelecionadosOrcamento()) {

						// Service items never go into an order; they are skipped even when
						// selected in the dialog.
						if (itemOrcamento.getServico() != null) {
							continue;
						}

						ItemPedido itemPedido = new ItemPedido();

						itemPedido.setProduto(itemOrcamento.getProduto());
						// A description typed on the quote item wins over the product's own
						// description.
						itemPedido.setDescricaoProduto(itemOrcamento.getDescricaoProduto() != null ? itemOrcamento.getDescricaoProduto() : itemOrcamento.getProduto().getDescricao());
						itemPedido.setQuantidade(itemOrcamento.getQuantidade());
						itemPedido.setValorItem(itemOrcamento.getValorItem());
						itemPedido.setMarca(itemOrcamento.getProduto().getMarca());
						// The deferred-payment price is copied only when the company preference
						// uses deferred prices.
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
							itemPedido.setValorPrazo(itemOrcamento.getValorItemAPrazo());
						}
						setarDadosAnvisaDoProdutoParaItemPedido(itemOrcamento, itemPedido);
						itemPedido.setDesconto(itemOrcamento.getDesconto());

						if (itemOrcamento.getValorDescontoPrazo() != null) {
							itemPedido.setValorDescontoPrazo(itemOrcamento.getValorDescontoPrazo());
						}

						itemPedido.setPedido(pedido);
						itemPedido.setPosicaoItem(itemOrcamento.getPosicaoItem());
						itemPedidoList.add(itemPedido);
					}
					// SETA OBSERVACOES E STATUS
					pedido.setProdutos(itemPedidoList);
					pedido.setObservacao(orcamentoSelecionado.getObservacao());
					pedido.setStatusPedido(Status.ABERTO);
					pedido.setValorFrete(orcamentoSelecionado.getValorFrete());
					// Both product value and total take the dialog's selected total, so freight is
					// stored separately and not added into the total here.
					pedido.setValorProdutos(fid.getValorTotalSelecionado());
					pedido.setValorTotal(fid.getValorTotalSelecionado());
					pedido.setVendedor(UsuarioHelper.getUsuarioLogado());
					pedido.setVendedorFuncionario(orcamentoSelecionado.getVendedor());
					pedido.setEnderecoCliente(orcamentoSelecionado.getEnderecoCliente());
					// SALVA O PEDIDO
					servicePedido.setPedido(pedido);
					// The order is saved before the quote is changed to point at it and marked
					// FECHADO, so a failure while saving the order stops the flow before the quote
					// is touched.
					servicePedido.saveOrUpdate();
					// ALTERA STATUS ORÇAMENTO E FAZ REFERENCIA COM PEDIDO
					orcamentoSelecionado.setPedido(pedido);
					// Marking the quote FECHADO makes validarOrcamento reject it, so the same
					// quote cannot be converted a second time.
					orcamentoSelecionado.setStatusOrcamento(Status.FECHADO);
					viewModel.setOrcamento(orcamentoSelecionado);
					viewModel.saveOrUpdate();
					// ABRE NOVO PEDIDO EM EDITOR
					PedidoEditorInput pi = new PedidoEditorInput();
					pi.setPedido(pedido);
					pi.setOrcamento(orcamentoSelecionado);
					// The editor input carries both the saved order and its source quote.
					getSite().getPage().openEditor(pi, "br.com.velvonor.ecf.telas.editors.PedidoEditor");
				} catch (Exception e1) {
					// Any failure in the conversion is logged and reported; changes already saved
					// before the failure stay saved.
					log.error(e1.getMessage(), e1);
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao converter o orçamento em pedido!\n" + e1);
				}
			}
		});
		tvOrcamentos.refresh();

		mntmGerarPedido.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));
		mntmGerarPedido.setText("Gerar Pedido");

		// GERAR ORDEM DE SERVIÇO
		mntmGerarOrdemServico = new MenuItem(menu, SWT.NONE);
		mntmGerarOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Converts the selected quote into a service order. Unlike the order conversion,
				// service items are kept and the new record is validated before it is saved.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());

				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (obj == null)
					return;

				final Orcamento orcamentoSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));

				// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
				if (orcamentoSelecionado == null)
					return;

				if (!validarOrcamento(orcamentoSelecionado))
					return;

				// Stops here when the helper refuses to allow the service-order editor to open.
				if (!ValidatorHelper.validarAberturaEditorOrdemServico())
					return;

				try {
					// A service order needs a registered client, so a quote with only free-text
					// client data must first be linked or have a client registered.
					if (orcamentoSelecionado.getCliente() == null) {
						CadastrarOuSelecionarClienteDialog d = new CadastrarOuSelecionarClienteDialog();
						d.setTipo(CadastrarOuSelecionarClienteDialog.TipoSelecionado.ORDEM_SERVICO);
						d.open();
						// Choice 2 opens a new-client editor prefilled from the quote; 1 picks an
						// existing client; any other choice cancels.
						if (d.getEscolha() == 2) { // CADASTRAR
							try {
								ClienteFornecedor cli = new ClienteFornecedor();
								cli.setNomeFantasia(orcamentoSelecionado.getNome());
								cli.setCpfCnpj(orcamentoSelecionado.getCpf());
								cli.setTelefone(orcamentoSelecionado.getTelefone());
								ClienteFornecedorEditorInput input = new ClienteFornecedorEditorInput(cli);
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, "br.com.velvonor.ecf.fornecedorEditor");
								// The conversion ends once the client editor opens; the user has
								// to save the client and run the conversion again.
								return;
							} catch (Exception e2) {
								log.error("Erro ao abrir a tela de clientes/fornecedor: " + e2.getMessage(), e2);
								MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de clientes/fornecedor", e2.getLocalizedMessage(), ExceptionHelper.getStackTrace(e2));
							}
						} else if (d.getEscolha() == 1) { // PESQUISAR CLIENTE EXISTENTE
							// The chosen client is set on the quote in memory only; it is saved
							// together with the quote at the end of the flow.
							ClienteFornecedor cli = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAll());
							if (cli == null)
								return;
							orcamentoSelecionado.setCliente(cli);
						} else {
							return;
						}
					}

					// NOVA ORDEM
					OrdemServico ordemServico = new OrdemServicoViewModel().novaOrdemServico();
					// Every selected item becomes a service-order item, whether it is a product or
					// a service.
					List<ItemOrdemServico> itemOrdemList = Lists.newArrayList();
					// DADOS CLIENTE E VENDA
					ordemServico.setCliente(orcamentoSelecionado.getCliente());
					ordemServico.setContato(orcamentoSelecionado.getContato());
					ordemServico.setTelefone(orcamentoSelecionado.getTelefone());
					ordemServico.setEmpresa(orcamentoSelecionado.getEmpresa());
					ordemServico.setLog(new Log());
					ordemServico.setPrazoConclusao(orcamentoSelecionado.getValidade());
					ordemServico.setOrcamento(orcamentoSelecionado);
					ordemServico.setTabelaPreco(orcamentoSelecionado.getTabelaPreco());
					ordemServico.setEquipamento(orcamentoSelecionado.getEquipamento());

					// The carrier is copied only when the quote has one, so a null never
					// overwrites the value the new service order starts with.
					if (orcamentoSelecionado.getTransportadora() != null) {
						ordemServico.setTransportador(orcamentoSelecionado.getTransportadora());
					}
					// This dialog also supplies separate product, service and overall totals used
					// below.
					FaturarItensOrcamentoDialog fid = new FaturarItensOrcamentoDialog(orcamentoSelecionado);

					if (fid.open() != Window.OK) {
						EntityManagerHelper.revertChanges();
						return;
					}
					// Accumulates the discounts of all selected items; for example 5.00 and 2.50
					// give 7.50, rounded to two places before being stored.
					BigDecimal valorDesconto = BigDecimal.ZERO;

					// LISTAR ITENS DO ORÇAMENTO
					for (ItemOrcamento itemOrcamento : fid.getItensSelecionadosOrcamento()) {
						ItemOrdemServico itemOrdemServico = new ItemOrdemServico();

						itemOrdemServico.setProduto(itemOrcamento.getProduto());
						itemOrdemServico.setServico(itemOrcamento.getServico());
						// Product items take the quote's product description or the product's own;
						// service items take the quote's service description or the service's own.
						itemOrdemServico.setDescricaoItem(
								(itemOrcamento.getProduto() != null ? (itemOrcamento.getDescricaoProduto() != null ? itemOrcamento.getDescricaoProduto() : itemOrcamento.getProduto().getDescricao())
										: (itemOrcamento.getDescricaoServico() != null ? itemOrcamento.getDescricaoServico() : itemOrcamento.getServico().getDescricao())));
						itemOrdemServico.setQuantidade(itemOrcamento.getQuantidade());
						itemOrdemServico.setValorItem(itemOrcamento.getValorItem());
						itemOrdemServico.setDesconto(itemOrcamento.getDesconto());

						if (itemOrcamento.getValorDescontoPrazo() != null) {
							itemOrdemServico.setValorDescontoPrazo(itemOrcamento.getValorDescontoPrazo());
						}
						valorDesconto = valorDesconto.add(itemOrcamento.getDesconto());
						setarDadosAnvisaDoProdutoParaItemOrdemServico(itemOrcamento, itemOrdemServico);
						// Each item's net total is recalculated by OrdemServicoViewModel from the
						// values just copied, not taken from the quote item.
						itemOrdemServico.setValorTotalLiquido(new OrdemServicoViewModel().recalcularItemOrdem(itemOrdemServico).getValorTotalLiquido());
						itemOrdemServico.setOrdemServico(ordemServico);
						itemOrdemList.add(itemOrdemServico);
					}

					// SETA OBSERVACOES E STATUS
					ordemServico.setProdutos(itemOrdemList);
					ordemServico.setObservacao(orcamentoSelecionado.getObservacao());
					ordemServico.setStatus(Status.ABERTO);
					// The product, service and overall totals come from the dialog, so they cover
					// only the selected items.
					ordemServico.setValorProdutos(fid.getValorTotalSelecionado());
					ordemServico.setValorServico(fid.getValorTotalSelecionadoServico());
					ordemServico.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));
					ordemServico.setValorTotal(fid.getValorTotal());
					ordemServico.setEnderecoCliente(orcamentoSelecionado.getEnderecoCliente());
					// VALIDA A ORDEM E SEUS ITENS
					try {
						// The service order and each of its items are validated before a number is
						// requested or anything is saved; the first failure is shown and the
						// conversion stops.
						ValidatorHelper.validar(ordemServico);
						for (ItemOrdemServico itemOrdemServico : ordemServico.getProdutos()) {
							ValidatorHelper.validar(itemOrdemServico);
						}
					} catch (Exception e2) {

						new ErroDialog(e2.getMessage()).open();
						return;
					}

					// The number is requested only after validation passes, right before saving.
					ordemServico.setNumeroOrdem(serviceOrdemServico.getNextNumero());
					// SALVA A ORDEM
					serviceOrdemServico.setOrdemServico(ordemServico);
					serviceOrdemServico.saveOrUpdate();
					// ALTERA STATUS ORÇAMENTO E FAZ REFERENCIA COM ORDEM
					orcamentoSelecionado.setOrdemServico(ordemServico);
					// Marking the quote FECHADO blocks a second conversion through
					// validarOrcamento.
					orcamentoSelecionado.setStatusOrcamento(Status.FECHADO);
					viewModel.setOrcamento(orcamentoSelecionado);
					viewModel.saveOrUpdate();

					NotifierHelper.notifySuccess("Orçamento convertido", "Orçamento " + orcamentoSelecionado.getNumeroOrcamento() + " convertido em uma ordem de serviço");
					// ATUALIZA A TABELA
					tvOrcamentos.refresh();

					// ABRE NOVA ORDEM DE SERVICO EM EDITOR
					OrdemServicoEditorInput pi = new OrdemServicoEditorInput();

					pi.setOrdemServico(ordemServico);
					pi.setOrcamento(orcamentoSelecionado);
					getSite().getPage().openEditor(pi, "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");

				} catch (PartInitException e1) {
					// A failure to open the editor is reported on its own; by this point the
					// service order and the quote have already been saved.
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Erro ao abrir a ordem de serviço", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
				} catch (Exception e1) {
					log.error("Erro ao converter o orçamento em ordem de serviço: " + e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Erro ao converter o orçamento em ordem de serviço", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
				}

			}
		});
		tvOrcamentos.refresh();
		mntmGerarOrdemServico.setImage(ResourceManager.getPluginImage("ordemServico/orcamentoManutencao16.png"));
		mntmGerarOrdemServico.setText("Gerar Ordem de Serviço");

		// The menu item is created only with the nota fiscal module, matching the guard in the
		// selection listener.
		if (ModuloHelper.containsNotaFiscal()) {
			mntmGerarNotaFiscal = new MenuItem(menu, SWT.NONE);
			mntmGerarNotaFiscal.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());
					// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
					if (obj == null)
						return;

					final Orcamento orcamento = viewModel.find(Long.parseLong(obj[0].toString()));

					// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
					if (orcamento == null)
						return;

					if (!validarOrcamento(orcamento))
						return;

					// The list is reloaded only when the view model reports an OK status for the
					// nota fiscal step.
					if (viewModel.finalizarOrcamentoNotaFiscal(orcamento).isOK()) {
						actionAtualizar.run();
					}

				}
			});
			mntmGerarNotaFiscal.setImage(ResourceManager.getPluginImage("nfe/nfeLogo16.png"));
			mntmGerarNotaFiscal.setText("Gerar Nota Fiscal");
		}

		// DUPLICAR ORÇAMENTO
		mntmDuplicarOrcamento = new MenuItem(menu, SWT.NONE);
		mntmDuplicarOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Duplication accepts exactly one selected row; with none it returns silently,
				// with several it warns.
				List<Object[]> objects = SelectionHelper.getObjects(tvOrcamentos.getSelection());

				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (objects == null || objects.isEmpty())
					return;

				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione apenas um Orçamento para duplicar!");
					return;
				}

				Object[] obj = objects.get(0);

				final Orcamento orcamento = viewModel.find(Long.parseLong(obj[0].toString()));

				// The copy from duplicarOrcamento opens in the editor type of the original quote.
				OrcamentoEditorInput input = new OrcamentoEditorInput(viewModel.duplicarOrcamento(orcamento));

				if (orcamento.isOrcamentoDetalhado()) {
					VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor");
				} else {
					VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
				}

			}
		});

		mntmDuplicarOrcamento.setText("Duplicar Orçamento (Novo)");
		mntmDuplicarOrcamento.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		new MenuItem(menu, SWT.SEPARATOR);

		// VISUALIZAR ORÇAMENTO
		mntmVisualizarOrcamento = new MenuItem(menu, SWT.NONE);
		mntmVisualizarOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Previews the selected quote; cancelled quotes are refused, detailed ones use the
				// detailed report and others use the view model's preview.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());
				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (obj == null)
					return;

				final Orcamento selecionada = viewModel.find(Long.parseLong(obj[0].toString()));

				// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
				if (selecionada == null)
					return;

				// CASO O ORÇAMENTO ESTEJA CANCELADO, NÃO É VISUALIZADO
				if (selecionada.getStatusOrcamento() != null && selecionada.getStatusOrcamento().equals(Status.CANCELADO)) {
					NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado está cancelado!");
					return;
				}

				// The false argument marks this as a preview; the print item below passes true to
				// the same method.
				if (selecionada.isOrcamentoDetalhado()) {
					viewModel.visualizarImprimirOrcamentoDetalhado(selecionada, false);
				} else {
					viewModel.visualizarOrcamento(selecionada);
				}
			}
		});
		mntmVisualizarOrcamento.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmVisualizarOrcamento.setText("Visualizar orçamento");

		// REIMPRIMIR ORÇAMENTO
		mntmReimprimirOrcamento = new MenuItem(menu, SWT.NONE);
		mntmReimprimirOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());
				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (obj == null)
					return;

				final Orcamento selecionada = viewModel.find(Long.parseLong(obj[0].toString()));

				// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
				if (selecionada == null)
					return;

				// CASO O ORÇAMENTO ESTEJA FECHADO OU CANCELADO, NÃO É IMPRESSO
				if (selecionada.getStatusOrcamento() != null && selecionada.getStatusOrcamento().equals(Status.FECHADO)) {
					NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado está fechado!");
					return;
				}
				if (selecionada.getStatusOrcamento() != null && selecionada.getStatusOrcamento().equals(Status.CANCELADO)) {
					NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado está cancelado!");
					return;
				}

				// Detailed quotes print through the same method as preview with true; simple ones
				// use the view model's print path.
				if (selecionada.isOrcamentoDetalhado()) {
					viewModel.visualizarImprimirOrcamentoDetalhado(selecionada, true);
				} else {
					viewModel.imprimirOrcamento(selecionada);
				}

			}
		});

		mntmReimprimirOrcamento.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmReimprimirOrcamento.setText("Imprimir orçamento");

		// ENVIAR POR EMAIL
		mntmEnviarEmail = new MenuItem(menu, SWT.NONE);
		mntmEnviarEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Collects every selected quote that still loads by id; ids that return null are
				// dropped.
				List<Object[]> objects = SelectionHelper.getObjects(tvOrcamentos.getSelection());

				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (objects == null || objects.isEmpty())
					return;

				List<Orcamento> listOrcamentoSelecionados = Lists.newArrayList();
				Orcamento orcamento = null;
				for (Object[] obj : objects) {
					orcamento = viewModel.find(Long.parseLong(obj[0].toString()));
					if (orcamento != null) {
						listOrcamentoSelecionados.add(orcamento);
					}
				}

				if (listOrcamentoSelecionados.isEmpty()) {
					return;
				}

				// Recipients are chosen from the client of the first selected quote only, even
				// when several quotes are sent together.
				List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(listOrcamentoSelecionados.get(0).getCliente(),
						EmailHelper.getEmailDestinatarioAleatorio(listOrcamentoSelecionados.get(0).getCliente()));
				if (listaEmailsSelecionados == null || listaEmailsSelecionados.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Nenhum e-mail foi selecionado.");
					return;
				}

				enviarEmail(listOrcamentoSelecionados, listaEmailsSelecionados);
			}
		});
		mntmEnviarEmail.setText("Enviar por e-mail");
		mntmEnviarEmail.setImage(ResourceManager.getPluginImage("funcoes/email.png"));

		// TROCAR VENDEDOR
		mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Acts on the selected quote; trocarVendedor handles the dialog, saving and
				// reload.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());
				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (obj == null)
					return;

				final Orcamento orcamento = viewModel.find(Long.parseLong(obj[0].toString()));
				// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
				if (orcamento != null) {
					trocarVendedor(orcamento);
				}
			}
		});
		mntmTrocarVendedor.setText("Trocar vendedor");
		mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));

		// CANCELAR ORÇAMENTO
		mntmCancelarOrcamento = new MenuItem(menu, SWT.NONE);
		mntmCancelarOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Cancels the selected quote after confirmation; a FECHADO quote is refused before
				// the question is asked.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());
				// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
				if (obj == null)
					return;

				final Orcamento orcamentoSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));

				// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
				if (orcamentoSelecionado == null)
					return;

				// CASO O ORÇAMENTO JÁ ESTEJA FECHADO, NÃO PODE SER CANCELADO
				if (orcamentoSelecionado.getStatusOrcamento() != null && orcamentoSelecionado.getStatusOrcamento().equals(Status.FECHADO)) {
					NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado está fechado!");
					return;
				}

				try {
					int informAlertaChurrasco = MessageHelper.openQuestionWarnYesNo("Deseja realmente cancelar o orçamento?");
					// Only a return value of YES_ID proceeds. Any other answer leaves the quote
					// untouched.
					if (informAlertaChurrasco != IDialogConstants.YES_ID) {
						return;
					}

					// Cancellation only changes the status; links to any order or service order
					// are left as they are.
					orcamentoSelecionado.setStatusOrcamento(Status.CANCELADO);
					viewModel.setOrcamento(orcamentoSelecionado);
					viewModel.saveOrUpdate();

					NotifierHelper.notifySuccess("Cancelado com sucesso", "O orçamento foi cancelado com sucesso.");
					// Reloads from the database because the status filter may now exclude the
					// cancelled quote.
					buscarPeriodo();
					tvOrcamentos.refresh();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao converter o orçamento em pedido!\n" + e1);
				}
			}
		});
		mntmCancelarOrcamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmCancelarOrcamento.setText("Cancelar orçamento");

		// REABRIR ORÇAMENTO
		mntmReabrirOramento = new MenuItem(menu, SWT.NONE);
		mntmReabrirOramento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Reopening sets the status to ABERTO with no further checks here; the
					// selection listener is what restricts when this item is enabled.
					Object[] obj = (Object[]) SelectionHelper.getObject(tvOrcamentos.getSelection());
					// CASO NÃO EXISTA SELEÇÃO NA TABELA, RETORNO
					if (obj == null)
						return;

					final Orcamento orcamentoSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));
					// CASO NÃO EXISTA NENHUM SELECIONADO, RETORNO
					if (orcamentoSelecionado == null)
						return;

					// Setting ABERTO lets validarOrcamento accept the quote again for conversion.
					orcamentoSelecionado.setStatusOrcamento(Status.ABERTO);
					viewModel.setOrcamento(orcamentoSelecionado);
					viewModel.saveOrUpdate();
					NotifierHelper.notifySuccess("Salvo com sucesso", "O orçamento foi reaberto com sucesso");
					buscarPeriodo();
					tvOrcamentos.refresh();
				} catch (Exception e1) {
					log.error(e1);
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao converter o orçamento em pedido!\n" + e1);
				}
			}
		});
		mntmReabrirOramento.setImage(ResourceManager.getPluginImage("funcoes/reiniciar16.png"));
		mntmReabrirOramento.setText("Reabrir orçamento");

		// Actions are created only now, so actionAtualizar can be run and added to the toolbar
		// only after this call.
		createActions();
		frmOrcamentos.getToolBarManager().add(actAdd);
		frmOrcamentos.getToolBarManager().add(actionAtualizar);
		frmOrcamentos.getToolBarManager().update(true);
		// The date fields are read before the first search; buscarPeriodo reads them again itself.
		setarData();
		actionAtualizar.run();

		// Set after the first search has been scheduled; the query reads funcionario inside a
		// UI-thread runnable that cannot run before this method returns, so the first search
		// already sees it.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario() && UsuarioHelper.getUsuarioLogado().getFuncionario() != null && !UsuarioHelper.getUsuarioLogado().isVisualizarTodosClientes()) {
			funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
		}

		// The equipment cache loads in the background once per view; until it completes the
		// equipment field only shows a wait notice.
		iniciarCarregamentoEquipamentosAsync();
	}

	/**
	 * Returns true only for a quote that is neither FECHADO nor CANCELADO and whose getIsVencida()
	 * returns true; every refusal shows a warning, except a ParseException, which is only logged.
	 */
	protected boolean validarOrcamento(Orcamento orcamentoSelecionado) {
		// CASO O ORÇAMENTO JÁ ESTEJA FECHADO O SISTEMA NÃO DEVERÁ GERAR O PEDIDO
		if (orcamentoSelecionado.getStatusOrcamento() != null && orcamentoSelecionado.getStatusOrcamento().equals(Status.FECHADO)) {
			NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado está fechado!");
			return false;
		}

		if (orcamentoSelecionado.getStatusOrcamento() != null && orcamentoSelecionado.getStatusOrcamento().equals(Status.CANCELADO)) {
			NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado está cancelado!");
			return false;
		}

		try {
			// Proceeds only when getIsVencida() returns true; a false result shows the expired
			// warning and blocks the action.
			if (orcamentoSelecionado.getIsVencida()) {
				return true;
			}
			NotifierHelper.notifyWarn("Atenção!", "O Orçamento selecionado está vencido!");
			return false;
		} catch (ParseException e2) {
			// A date that cannot be parsed blocks the action without showing the user a message.
			log.error(e2.getMessage());
			return false;
		}
	}

	/**
	 * Compares the status text with the Status constant names; a null or unknown status gives no
	 * icon.
	 */
	private Image getImageSituacao(String status) {
		if (status == null)
			return null;

		if (status.equals(Status.ABERTO.toString()))
			return ICONE_BOLA_VERDE;

		if (status.equals(Status.CANCELADO.toString()))
			return ICONE_BOLA_VERMELHA;

		if (status.equals(Status.FECHADO.toString()))
			return ICONE_BOLA_AZUL;

		return null;
	}

	/**
	 * Exports one report file per quote on the calling thread, then sends all files in a single
	 * user-visible background job; with no recipients it only shows an information message.
	 */
	public void enviarEmail(final List<Orcamento> listOrcamentoSelecionados, final List<String> listaEmailsSelecionados) {
		List<File> file = Lists.newArrayList();

		// The email preference is looked up before the job starts, and the job uses this one
		// value.
		final Preferencia preferencia = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());

		for (Orcamento orcamento : listOrcamentoSelecionados) {
			List<Orcamento> listaOrcamento = Lists.newArrayList();
			listaOrcamento.add(orcamento);
			// Detailed quotes use the detailed report command and simple ones the reprint command
			// with the PADRAO model; both use the company's configured quote printer type.
			if (orcamento.isOrcamentoDetalhado()) {
				ShowOrcamentoCommand command = new ShowOrcamentoCommand(orcamento, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(), false);
				file.add(command.exportarRelatorioParaArquivo());
				command.resetarValores();
			} else {
				ShowReimpressaoOrcamentoCommand command = new ShowReimpressaoOrcamentoCommand(orcamento, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(),
						ModeloOrcamentoEnum.PADRAO);
				file.add(command.exportarRelatorioParaArquivo());
				command.resetarValores();
			}
		}

		// The menu handler already refuses an empty recipient list, so this check matters only for
		// other callers.
		if (listaEmailsSelecionados != null && !listaEmailsSelecionados.isEmpty()) {

			Job job = new Job("Enviando email...") {

				@Override
				protected void canceling() {
					// Cancelling the job throws OperationCanceledException from canceling.
					throw new OperationCanceledException("Operação cancelada");
				}

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);

					String msgError = "Não foi possível enviar o email!\nMotivo: ";

					try {
						// Sets the job thread's context class loader to this class's loader before
						// sending mail.
						Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
						EmailHelper.enviarEmailOrcamento(listOrcamentoSelecionados, preferencia, file, listaEmailsSelecionados);
					} catch (MessagingException e1) {
						log.error(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1);
						return MessageHelper.createExceptionStatus(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1);
					} catch (PreferenciasInvalidasException e1) {
						log.error(msgError + "As preferências do e-mail são inválidas. Certifique-as", e1);
						return MessageHelper.createExceptionStatus(msgError + "As preferências do e-mail são inválidas.", e1);
					} catch (NullDestinatarioException e1) {
						log.error(msgError + "O destinatário não foi informado!", e1);
						return MessageHelper.createExceptionStatus(msgError + "O destinatário não foi informado!", e1);
					} catch (OperationCanceledException e) {
						log.error(msgError + "Erro ao cancelar operação", e);
						return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar operação", e);
					} catch (GeneralSecurityException e) {
						log.error(msgError + "Falha na segurança do envio do e-mail");
						return MessageHelper.createExceptionStatus(msgError + "Falha na segurança do envio do e-mail", e);
					}

					// Only a run with no caught exception returns OK_STATUS, which the done
					// listener checks for.
					return org.eclipse.core.runtime.Status.OK_STATUS;
				}
			};
			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void done(IJobChangeEvent event) {
					// done runs outside the UI thread, so the success notice is posted with
					// asyncExec; error statuses are left to the job framework to report.
					if (event.getResult().equals(org.eclipse.core.runtime.Status.OK_STATUS)) {

						Display.getDefault().asyncExec(() -> {
							NotifierHelper.notifySuccess("Orçamento enviado", "Orçamento enviado com sucesso.");

						});
					}
				}
			});
			// A user job shows its progress to the user while the email is sent.
			job.setUser(true);
			job.schedule();
			return;
		}

		// Reached only when no recipient list was given; nothing is sent.
		MessageHelper.openInformation("Nenhum e-mail selecionado!");
	}

	/**
	 * Asks for the format first. 1000 is the value compared for the first button (Folha A4), which
	 * leads to a second question for the model. Any other answer uses the configured printer type
	 * with the PADRAO model.
	 */
	public void visualizarOrcamento(Orcamento o) {
		try {
			ModeloOrcamentoEnum modeloOrdem = ModeloOrcamentoEnum.PADRAO;
			int ret2 = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar a OS", "Folha A4", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/relatorio/report16.png"), "Cupom",
					ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/impressora/impressora16.png"), "Cancelar", null);
			// In the model question, 1000 selects PADRAO, 1001 selects PRE_ORCAMENTO, and any
			// other answer ends without a report.
			if (ret2 == 1000) {
				int ret = MessageHelper.openQuestionCustom("Escolha o modelo que deseja visualizar o orçamento", "Padrão", ImageEnum.ICONE_IMPRESSORA.getImage(), "Pré Orçam.",
						ImageEnum.ICONE_IMPRESSORA.getImage(), "Cancelar", null);
				if (ret == 1000) {
					modeloOrdem = ModeloOrcamentoEnum.PADRAO;
				} else if (ret == 1001) {
					modeloOrdem = ModeloOrcamentoEnum.PRE_ORCAMENTO;
				} else {
					return;
				}
				new ShowReimpressaoOrcamentoCommand(o, TipoImpressoraEnum.IMPRESSAO_A4, modeloOrdem).execute(null);
				return;
			}
			// Non-A4 path: the printer type comes from the company's print parameters and the
			// model stays PADRAO.
			new ShowReimpressaoOrcamentoCommand(o, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(), modeloOrdem).execute(null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Sends straight to the printer with the company's configured printer type and model; failures
	 * are only logged.
	 */
	public void imprimirOrcamento(Orcamento o) {
		try {
			ShowReimpressaoOrcamentoCommand command = new ShowReimpressaoOrcamentoCommand(o, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(),
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getModeloOrcamento());
			command.setImprimirAutomaticamente(true);
			command.execute(null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Opens the order report; an ExecutionException is logged and nothing is shown to the user.
	 */
	public void imprimirPedido(Pedido p) {
		try {
			new ShowPedidoCommand(p).execute(null);
		} catch (ExecutionException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Retorna true se o orçamento possuir algum item de serviço
	 *
	 * @param orcamento
	 */
	public boolean existeServicos(Orcamento orcamento) {
		// Stops at the first item that has a service; an empty item list returns false.
		for (ItemOrcamento itemOrcamento : orcamento.getProdutos()) {
			if (itemOrcamento.getServico() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the list query for the current filters and then puts the result into the table. Both
	 * steps are queued on the UI thread: the query is queued while the job runs, and the table
	 * update only once the job is done, so the update runs after the query.
	 */
	public void buscarPeriodo() {
		// The list is reset before the query is queued, so it is already empty when the search
		// starts.
		orcamentos = Lists.newArrayList();

		setarData();

		Job jobConsulta = new Job("Buscando orçamentos do período") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando orçamentos do períddo", -1);
				// The query itself runs on the UI thread inside this runnable; the job only
				// schedules it.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						orcamentos = viewModel.findAllOptimized(dataInicial, dataFinal, getTipoDataFiltro(), situacaoFilter, funcionario);
					}
				});
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// SWT widgets may only be touched on the UI thread, so setInput is posted there as
				// well.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The view may have been closed while the job ran; a disposed table is
						// skipped.
						if (tvOrcamentos != null && !tvOrcamentos.getTable().isDisposed()) {

							// While an equipment is chosen, the new list is set and then filtered
							// through filtrarEquipamento.
							if (filtroEquipamento != null) {
								tvOrcamentos.setInput(orcamentos);
								filtrarEquipamento();
							} else {
								tvOrcamentos.setInput(orcamentos);
							}

							tvOrcamentos.refresh();
						}
					}
				});
			}
		});
		// A system job shows no progress dialog, unlike the email job.
		jobConsulta.setUser(false);
		jobConsulta.schedule();
	}

	/**
	 * dataInicial and dataFinal are the only values the query uses for the period; they are copied
	 * here right before each search.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Reloads on every activation, so returning to the view shows quotes saved in editors
	 * meanwhile.
	 */
	@Override
	public void setFocus() {
		if (tvOrcamentos == null || tvOrcamentos.getTable().isDisposed())
			return;

		setarData();
		actionAtualizar.run();
	}

	/**
	 * Returns null when the radio button is gone, leaving the date field choice to the query.
	 */
	private String getTipoDataFiltro() {
		if (btnDataOrcamento == null || btnDataOrcamento.isDisposed())
			return null;

		if (btnDataOrcamento.getSelection()) {
			return DATA_ORCAMENTO;
		}

		return DATA_VENCIMENTO;
	}

	/**
	 * With no equipment chosen, resetFilters removes all filters, including the text filter.
	 * Otherwise the equipment filter replaces the whole filter list.
	 */
	final void filtrarEquipamento() {
		if (filtroEquipamento == null) {
			tvOrcamentos.resetFilters();
		} else {

			ViewerFilter vf = new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					Object[] obj = (Object[]) element;
					// Keeps a row only when element 12 parses to the chosen equipment's id, for
					// example "42" matches id 42; rows without an equipment are hidden.
					return obj[12] != null ? (Long.valueOf(obj[12].toString()).equals(filtroEquipamento.getId()) ? true : false) : false;
				}
			};
			// After this call only the equipment filter is installed; the text filter stays off
			// until the clear button adds it back.
			tvOrcamentos.setFilters(new ViewerFilter[] { vf });
			tvOrcamentos.refresh();
		}
	}

	/**
	 * TROCA O FUNCIONARIO DO ORÇAMENTO PASSADO POR PARAMETRO
	 *
	 */
	public void trocarVendedor(Orcamento orcamento) {
		// The dialog returns the changed quote, or null when nothing was chosen; only a non-null
		// result is saved and the list reloaded.
		orcamento = (Orcamento) DialogHelper.openTrocaFuncionario(orcamento);
		if (orcamento != null) {
			viewModel.saveOrUpdate(orcamento);
			actionAtualizar.run();
			NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
		}

	}

	/**
	 * Copies only the values that are set on the quote item, so a field that is null there leaves
	 * the order item's field as it was.
	 */
	private void setarDadosAnvisaDoProdutoParaItemPedido(ItemOrcamento itemOrcamento, ItemPedido itemPedido) {
		if (itemOrcamento.getCodigoProdutoAnvisa() != null) {
			itemPedido.setCodigoProdutoAnvisa(itemOrcamento.getCodigoProdutoAnvisa());
		}
		if (itemOrcamento.getPrecoMaximoConsumidor() != null) {
			itemPedido.setPrecoMaximoConsumidor(itemOrcamento.getPrecoMaximoConsumidor());
		}
		if (itemOrcamento.getMotivoInsencaoAnvisa() != null) {
			itemPedido.setMotivoInsencaoAnvisa(itemOrcamento.getMotivoInsencaoAnvisa());
		}
		if (itemOrcamento.getNumeroLote() != null) {
			itemPedido.setNumeroLote(itemOrcamento.getNumeroLote());
		}
		if (itemOrcamento.getQuantidadeLote() != null) {
			itemPedido.setQuantidadeLote(itemOrcamento.getQuantidadeLote());
		}
		if (itemOrcamento.getCodigoAgregacao() != null) {
			itemPedido.setCodigoAgregacao(itemOrcamento.getCodigoAgregacao());
		}
		if (itemOrcamento.getDataFabricacaoProdutoMedicamento() != null) {
			itemPedido.setDataFabricacaoProdutoMedicamento(itemOrcamento.getDataFabricacaoProdutoMedicamento());
		}
		if (itemOrcamento.getDataValidadeProdutoMedicamento() != null) {
			itemPedido.setDataValidadeProdutoMedicamento(itemOrcamento.getDataValidadeProdutoMedicamento());
		}

	}

	/**
	 * Same copy as for orders, with the service-order item as the target; null source fields are
	 * skipped.
	 */
	private void setarDadosAnvisaDoProdutoParaItemOrdemServico(ItemOrcamento itemOrcamento, ItemOrdemServico itemOrdem) {
		if (itemOrcamento.getCodigoProdutoAnvisa() != null) {
			itemOrdem.setCodigoProdutoAnvisa(itemOrcamento.getCodigoProdutoAnvisa());
		}
		if (itemOrcamento.getPrecoMaximoConsumidor() != null) {
			itemOrdem.setPrecoMaximoConsumidor(itemOrcamento.getPrecoMaximoConsumidor());
		}
		if (itemOrcamento.getMotivoInsencaoAnvisa() != null) {
			itemOrdem.setMotivoInsencaoAnvisa(itemOrcamento.getMotivoInsencaoAnvisa());
		}
		if (itemOrcamento.getNumeroLote() != null) {
			itemOrdem.setNumeroLote(itemOrcamento.getNumeroLote());
		}
		if (itemOrcamento.getQuantidadeLote() != null) {
			itemOrdem.setQuantidadeLote(itemOrcamento.getQuantidadeLote());
		}
		if (itemOrcamento.getCodigoAgregacao() != null) {
			itemOrdem.setCodigoAgregacao(itemOrcamento.getCodigoAgregacao());
		}
		if (itemOrcamento.getDataFabricacaoProdutoMedicamento() != null) {
			itemOrdem.setDataFabricacaoProdutoMedicamento(itemOrcamento.getDataFabricacaoProdutoMedicamento());
		}
		if (itemOrcamento.getDataValidadeProdutoMedicamento() != null) {
			itemOrdem.setDataValidadeProdutoMedicamento(itemOrcamento.getDataValidadeProdutoMedicamento());
		}

	}

	/**
	 * Loads every equipment off the UI thread and swaps the result into mapEquipamento on the UI
	 * thread, so the modify listener never reads a half-filled map.
	 */
	private void iniciarCarregamentoEquipamentosAsync() {
		Job job = new Job("Carregando equipamentos...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando equipamentos no banco...", IProgressMonitor.UNKNOWN);

				// Consulta fora do UI Thread
				List<Equipamento> equipamentos = new EquipamentoService().findAll(true);

				// Built in the job thread and handed over whole; equipments with the same
				// toString() text keep only the last one read.
				Map<String, Equipamento> tempMap = new HashMap<>();
				for (Equipamento eq : equipamentos) {
					tempMap.put(eq.toString(), eq);
				}

				// Atualiza UI com os dados finais
				Display.getDefault().asyncExec(() -> {
					// An empty result leaves the map empty, which the modify listener treats the
					// same as still loading.
					mapEquipamento.clear();
					mapEquipamento.putAll(tempMap);
					NotifierHelper.notifySuccess("Carregamento concluído", "Equipamentos carregados com sucesso.");
				});

				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};

		job.setUser(false);
		job.schedule();
	}

	/**
	 * Matches by lowercase substring against the cached names and stores the sorted matches as a
	 * String[] in the text field's data, where the autocomplete reads them.
	 */
	private void buscarEquipamentosNoCache(String filtro) {
		// The filter is already trimmed and lower-cased by the caller; sorting is by the original
		// names in natural String order, so uppercase names sort before lowercase ones.
		List<String> sugestoes = mapEquipamento.keySet().stream().filter(nome -> nome.toLowerCase().contains(filtro)).sorted().collect(Collectors.toList());

		txtEquipamentos.setData(sugestoes.toArray(new String[0]));
		// Focus is given back to the text field later on the UI thread, after the current event
		// has finished.
		Display.getDefault().asyncExec(() -> txtEquipamentos.setFocus());
	}
}
