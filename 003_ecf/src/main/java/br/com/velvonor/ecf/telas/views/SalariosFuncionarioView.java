/*
 * Shows salary payment entries in an Eclipse view as a sortable, filterable table, with toolbar
 * actions to add an entry and reload, a search by competence month, double-click editing, and a
 * context menu to print or remove an entry. Rows come from LancamentoSalarioService and are set as
 * the TableViewer input; filtro then narrows them on each refresh as the search text changes. The
 * actions are built in the constructor and the widgets in createPartControl, and atualizaTabela
 * reads tvLancamentoSalarios, so it only works once createPartControl has run. Every action that
 * adds, edits or removes an entry first checks the logged user's role permission.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.LancamentoSalarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoSalarioFuncionarioDialog;
import br.com.velvonor.ecf.telas.filtros.LancamentoSalarioFilter;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SalariosFuncionarioView extends ViewPart {

	/**
	 * Created with the default display when the view is constructed, before createPartControl;
	 * every form widget below is created or adapted through this toolkit.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;
	private Label lblBuscar;
	private Text txtFiltro;
	private Composite composite;
	private Table tableLancamentoSalarios;
	private TableViewer tvLancamentoSalarios;
	private TableColumn tblclmnId;
	private TableViewerColumn tvcId;
	private TableColumn tblclmnNome;
	private TableViewerColumn tvcNome;
	private TableColumn tblclmnValor;
	private TableViewerColumn tvcValor;
	private TableColumn tblclmnDataLancamentoSalario;
	private TableViewerColumn tvcDataLancamentoSalario;
	private Action actionAtualizarTabela;
	private Action actionAdicionarLancamentoSalario;
	private Logger log = Logger.getLogger(SalariosFuncionarioView.class);
	/**
	 * Shared by the filter text listener, which sets its search text, and the viewer, which holds
	 * it as a filter; changing the text alone does not re-filter, so each change is followed by a
	 * refresh.
	 */
	private LancamentoSalarioFilter filtro = new LancamentoSalarioFilter();
	/**
	 * One service instance serves the month search, the full reload, report printing and reversal.
	 */
	private LancamentoSalarioService salarioService = new LancamentoSalarioService();
	private TableColumn tblclmnObservao;
	private TableViewerColumn tvcObservacao;
	private Label label;
	private Text txtCompetencia;
	private VelvonorFormattedDateText velvonorFormattedDateText;
	private Button btnBuscar;
	private TableColumn tblclmnTipo;
	private TableViewerColumn tvcTipo;
	private TableColumn tblclmnValorDescontos;
	private TableViewerColumn tvcVlrDescontos;
	private TableColumn tblclmnValorVencimentos;
	private TableViewerColumn tvcVlrVencimentos;
	private TableColumn tblclmnValorInss;
	private TableViewerColumn tvcVlrINSS;
	private TableColumn tblclmValorBonificacao;
	private TableViewerColumn tvcValorBonificacao;

	public SalariosFuncionarioView() {
		// Actions exist before any widget; their run methods reach the table, which
		// createPartControl builds later, and they are only added to the toolbar there.
		createActions();
	}

	private void createActions() {
		//@formatter:off
		actionAtualizarTabela = new Action("Atualizar tabela") {
			@Override
			public void run() {
				atualizaTabela();
			}
		};
		actionAtualizarTabela.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		actionAdicionarLancamentoSalario = new Action("Adicionar salário") {
			@Override
			public void run() {
				// Checked before anything opens, so a user whose role lacks salary permission only
				// sees a warning.
				if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroSalario()){
			        NotifierHelper.notifyWarn("Atenção!","Função não disponível para o papel do usuário logado");
					return;
				}
				try {
					// When the salary/voucher preferences are not OK, the preference dialog opens
					// with a fresh, empty LancamentoSalario; cancelling it aborts, and any other
					// status goes on to the entry dialog.
					if(!PreferenciaHelper.isOKPreferenciaFinanceiraSalarioVale()){
						PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
						LancamentoSalario salario = new LancamentoSalario();
						if (prefViewModel.openDialog(salario)==Status.CANCEL_STATUS)
							return;		
					}
				} catch (PreferenciasInvalidasException e) {
        			// An invalid-preferences exception is logged at debug level and shown in an
        			// error dialog, and no entry dialog is opened.
        			log.debug("Ocorreu um erro ao abrir o Dialog de pagamento de salario",e);
        			new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir pagamento de salário").open();
					return;
				}
				// Opened with no entry, for a new one; the table is then reloaded with all entries
				// whatever the dialog's outcome.
				new LancamentoSalarioFuncionarioDialog().open();
				atualizaTabela();
			}
		};
		actionAdicionarLancamentoSalario.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
		//@formatter:on
	}

	@Override
	public void createPartControl(Composite parent) {
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("venda/money32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Pagamentos de salários");
		// An 8-cell grid; each row below is padded with empty labels to exactly 8 cells, so that
		// the table composite, spanning 8, starts on its own row.
		frmNewForm.getBody().setLayout(new GridLayout(8, false));

		label = new Label(frmNewForm.getBody(), SWT.NONE);
		label.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		label.setText("Competência");
		formToolkit.adapt(label, true, true);

		// Monthly-format date field; txtCompetencia is its text control, read by the search and
		// given the current month as its default at the end of createPartControl.
		velvonorFormattedDateText = new VelvonorFormattedDateText(frmNewForm.getBody(), SWT.BORDER,
				VelvonorFormattedDateText.TipoDateFormatterEnum.MENSAL_FORMAT);
		txtCompetencia = velvonorFormattedDateText.getControl();
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_text.widthHint = 60;
		txtCompetencia.setLayoutData(gd_text);

		btnBuscar = new Button(frmNewForm.getBody(), SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Replaces the table input with only that month's entries, passing the field text
				// as typed; the search filter still applies on top.
				List<LancamentoSalario> salarios = salarioService.findAllSalarioCompetencia(txtCompetencia.getText());
				tvLancamentoSalarios.setInput(salarios);
				tvLancamentoSalarios.refresh();
			}
		});
		btnBuscar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnBuscar.setText("Buscar");
		btnBuscar.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnBuscar, true, true);
		// Five fillers complete the first row: label, date field and button take 3 cells, plus 5
		// makes 8.
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);

		lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));

		// Search field with a cancel icon; its text feeds filtro rather than the service.
		txtFiltro = formToolkit.createText(frmNewForm.getBody(), null, SWT.SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_txtFiltro.widthHint = 294;
		txtFiltro.setLayoutData(gd_txtFiltro);
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Each keystroke stores the text in the filter, and refresh re-runs the filter
				// over the current input without fetching from the service again.
				filtro.setSearchText(txtFiltro.getText());
				tvLancamentoSalarios.refresh();
			}
		});
		// Thirteen fillers: 5 complete row two (the label plus the 2-cell filter take 3), and the
		// other 8 make a whole empty spacer row.
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);

		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		// Spans all 8 grid columns and takes the extra vertical space; with TableColumnLayout the
		// widths come from the setColumnData calls below, not from the columns themselves.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 8, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		//@formatter:off
		TableColumnLayout tcl_composite = new TableColumnLayout();
		composite.setLayout(tcl_composite);
		tvLancamentoSalarios = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		// The filter is attached before any input, so every input set later is filtered.
		tvLancamentoSalarios.addFilter(filtro);
		tvLancamentoSalarios.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				// A double-click that selects nothing is ignored, and the permission check comes
				// after it, so the warning appears only when a row was hit.
				if (selecao.isEmpty())
					return;
				
			    if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroSalario()){
			        NotifierHelper.notifyWarn("Atenção!","Função não disponível para o papel do usuário logado");
					return;
				}
				
				// Only the first selected element is edited; afterwards the table is reloaded from
				// findAll, which drops any month search result.
				LancamentoSalario LancamentoSalario1 = (LancamentoSalario) selecao.getFirstElement();
				new LancamentoSalarioFuncionarioDialog(LancamentoSalario1).open();
				atualizaTabela();
			}
		});
		// Takes the List returned by the service directly as the row array.
		tvLancamentoSalarios.setContentProvider(ArrayContentProvider.getInstance());
		tableLancamentoSalarios = tvLancamentoSalarios.getTable();
		tableLancamentoSalarios.setToolTipText("Dê um duplo clique para editar");
		tableLancamentoSalarios.setHeaderVisible(true);
		tableLancamentoSalarios.setLinesVisible(true);
		formToolkit.paintBordersFor(tableLancamentoSalarios);

		// Each column follows the same pattern: a sorter that reads a value from the entry, a
		// label provider, and a pixel width (resizable, with trim) registered on the column
		// layout.
		tvcId = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		//@formatter:on
		new TableViewerColumnSorter(tvcId) {

			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getId();
			}

		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((LancamentoSalario) element).getId().toString();
			}
		});
		tblclmnId = tvcId.getColumn();
		tcl_composite.setColumnData(tblclmnId, new ColumnPixelData(50, true, true));
		tblclmnId.setText("ID");

		// Unlike the other columns, this one has no sorter, so it cannot be sorted by clicking its
		// header.
		tvcDataLancamentoSalario = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		tvcDataLancamentoSalario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LancamentoSalario func = (LancamentoSalario) element;
				return func.getCompetencia();
			}
		});
		tblclmnDataLancamentoSalario = tvcDataLancamentoSalario.getColumn();
		tcl_composite.setColumnData(tblclmnDataLancamentoSalario, new ColumnPixelData(100, true, true));
		tblclmnDataLancamentoSalario.setText("Competência");

		tvcTipo = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				// Sorts by the type object itself, while the label shows its description.
				return ((LancamentoSalario) o).getTipoSalario();
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((LancamentoSalario) element).getTipoSalario().getDescricao();
			}
		});
		tblclmnTipo = tvcTipo.getColumn();
		tcl_composite.setColumnData(tblclmnTipo, new ColumnPixelData(130, true, true));
		tblclmnTipo.setText("Tipo");

		tvcNome = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getFuncionario().getNome();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((LancamentoSalario) element).getFuncionario().getNome();
			}
		});
		tblclmnNome = tvcNome.getColumn();
		tcl_composite.setColumnData(tblclmnNome, new ColumnPixelData(280, true, true));
		tblclmnNome.setText("Nome");

		tvcValor = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getValorLiquido();
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the net value when it is present and otherwise falls back to getValor;
				// either one is turned into a string and then formatted as money. The sorter above
				// reads the net value only.
				BigDecimal valor = ((LancamentoSalario) element).getValorLiquido();
				return FormatterHelper
						.formatarValorMonetario(valor != null ? valor.toString() : ((LancamentoSalario) element)
								.getValor().toString());
			}
		});
		tblclmnValor = tvcValor.getColumn();
		tcl_composite.setColumnData(tblclmnValor, new ColumnPixelData(80, true, true));
		tblclmnValor.setText("Valor");
		// Context menu on the table; both items read the current selection through
		// SelectionHelper, and a null result ends the handler without doing anything.
		Menu menu = new Menu(tableLancamentoSalarios);
		tableLancamentoSalarios.setMenu(menu);

		MenuItem mntmVisualizarPagamento = new MenuItem(menu, SWT.NONE);
		mntmVisualizarPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LancamentoSalario salario = (LancamentoSalario) SelectionHelper.getObject(tvLancamentoSalarios
						.getSelection());
				if (salario == null)
					return;

				// Printing has no permission check, unlike adding, editing and removing.
				salarioService.imprimirRelatorio(salario);
			}
		});
		mntmVisualizarPagamento.setText("Visualizar pagamento");
		mntmVisualizarPagamento.setImage(ImageEnum.ICONE_RELATORIO.getImage());

		MenuItem mntmAcertarVale = new MenuItem(menu, SWT.NONE);
		mntmAcertarVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LancamentoSalario salario = (LancamentoSalario) SelectionHelper.getObject(tvLancamentoSalarios
						.getSelection());
				if (salario == null)
					return;

			    // Permission is checked only after a row is found, as with double-click editing.
			    if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroSalario()){
			        NotifierHelper.notifyWarn("Atenção!","Função não disponível para o papel do usuário logado");
					return;
				}
				
				// Needs two confirmations in a row; declining the first skips the second. The
				// success message shows only when gerarEstornoSalario returns true.
				if (MessageHelper.openConfirm("Deseja excluír o lançamento do salário?")
						&& MessageHelper
								.openConfirm("O sistema irá excluír toda movimentação e seus lançamentos vinculados, Deseja continuar?"))
					if (salarioService.gerarEstornoSalario(salario)) {
						MessageHelper.openInformation("Salário excluído com sucesso!");
					}
				// Runs whenever the permission check passes, even when a confirmation was declined
				// or the reversal returned false.
				atualizaTabela();
			}
		});
		mntmAcertarVale.setText("Excluir pagamento");
		mntmAcertarVale.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));

		tvcValorBonificacao = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcValorBonificacao) {
			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getValorBonificacao();
			}
		};
		tvcValorBonificacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The bonus, discount, earnings and INSS columns format with an ICU currency
				// instance for the default locale, fetched again on each label request.
				return DecimalFormat.getCurrencyInstance().format(((LancamentoSalario) element).getValorBonificacao());
			}
		});
		tblclmValorBonificacao = tvcValorBonificacao.getColumn();
		tcl_composite.setColumnData(tblclmValorBonificacao, new ColumnPixelData(111, true, true));
		tblclmValorBonificacao.setText("Bonificações");

		tvcVlrDescontos = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrDescontos) {
			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getValorDescontos();
			}
		};
		tvcVlrDescontos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DecimalFormat.getCurrencyInstance().format(((LancamentoSalario) element).getValorDescontos());
			}
		});
		tblclmnValorDescontos = tvcVlrDescontos.getColumn();
		tcl_composite.setColumnData(tblclmnValorDescontos, new ColumnPixelData(105, true, true));
		tblclmnValorDescontos.setText("Valor descontos");

		tvcVlrVencimentos = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrVencimentos) {
			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getValorVencimentos();
			}
		};
		tvcVlrVencimentos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DecimalFormat.getCurrencyInstance().format(((LancamentoSalario) element).getValorVencimentos());
			}
		});
		tblclmnValorVencimentos = tvcVlrVencimentos.getColumn();
		tcl_composite.setColumnData(tblclmnValorVencimentos, new ColumnPixelData(111, true, true));
		tblclmnValorVencimentos.setText("Valor vencimentos");

		tvcVlrINSS = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrINSS) {
			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getValorInss();
			}
		};
		tvcVlrINSS.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DecimalFormat.getCurrencyInstance().format(((LancamentoSalario) element).getValorInss());
			}
		});
		tblclmnValorInss = tvcVlrINSS.getColumn();
		tcl_composite.setColumnData(tblclmnValorInss, new ColumnPixelData(111, true, true));
		tblclmnValorInss.setText("Valor INSS");

		tvcObservacao = new TableViewerColumn(tvLancamentoSalarios, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				return ((LancamentoSalario) o).getValor();
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((LancamentoSalario) element).getObservacoes();
			}
		});
		tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setText("Observação");
		tcl_composite.setColumnData(tblclmnObservao, new ColumnPixelData(300, true, true));		
		
		// The default competence is the current month in MM/yyyy. It only fills the field: the
		// table shows whatever atualizaTabela loaded until Buscar is pressed.
		txtCompetencia.setText(new SimpleDateFormat("MM/yyyy").format(new Date()));
		// The add action comes before refresh in the toolbar, and update(true) forces the toolbar
		// to show the newly added items.
		frmNewForm.getToolBarManager().add(actionAdicionarLancamentoSalario);
		frmNewForm.getToolBarManager().add(actionAtualizarTabela);
		frmNewForm.getToolBarManager().update(true);
	}

	private void atualizaTabela() {
		// Loads every entry, whatever the competence field holds; filtro keeps its last search
		// text, so the reloaded rows are still filtered.
		tvLancamentoSalarios.setInput(salarioService.findAll());
		tvLancamentoSalarios.refresh();
	}

	@Override
	public void setFocus() {
		// Reloads on every focus, so a month search result lasts only until the view is focused
		// again.
		atualizaTabela();
	}
}
