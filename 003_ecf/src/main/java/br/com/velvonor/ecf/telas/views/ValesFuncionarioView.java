/*
 * Shows employee vales in a filterable, sortable JFace table inside an Eclipse view, with toolbar
 * actions to add vales and refresh, and a context menu to settle, view or cancel the selected
 * vale. The two date combos are read into dataInicial and dataFinal only when Buscar is pressed.
 * From then on atualizaTabela reuses that stored period on every reload: on focus, on refresh, and
 * after each dialog. When no period is stored, it loads every vale instead. Typing in the search
 * box only updates the shared ValeFilter and re-filters the rows already loaded.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowValeFuncionarioCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ValeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.telas.dialogs.AcertoValeFuncionarioDialog;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.LancamentoValeFuncionarioDialog;
import br.com.velvonor.ecf.telas.filtros.ValeFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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

public class ValesFuncionarioView extends ViewPart {

	/**
	 * Built from Display.getDefault() at field initialisation, so the view must be constructed
	 * once a display can be obtained; every widget below is adapted through it for the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private static Logger log = Logger.getLogger(ValesFuncionarioView.class);

	/**
	 * One filter instance is shared by the search text listener, which writes the search text, and
	 * by the viewer, which applies it on each refresh.
	 */
	private ValeFilter filtro = new ValeFilter();

	/**
	 * A single service instance serves both queries and the cancellation save; saving works by
	 * first handing it the vale through setVale and then calling saveOrUpdate.
	 */
	private ValeService valeService = new ValeService();
	private TableViewer tvVales;
	private Text txtFiltro;

	private Action actionAtualizarTabela, actionAdicionarVale;
	private MenuItem mntmCancelarVale, mntmAcertarVale, mntmImprimirVale;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Both stay null until Buscar is pressed, and setarData is the only place they change. Editing
	 * the combos without pressing Buscar therefore does not affect later reloads.
	 */
	private Date dataInicial, dataFinal;

	public ValesFuncionarioView() {
		// The actions are created here rather than in createPartControl so they already exist when
		// the form toolbar receives them at the end of that method.
		createActions();
	}

	private void createActions() {
		actionAtualizarTabela = new Action("Atualizar tabela") {
			@Override
			public void run() {
				atualizaTabela();
			}
		};
		actionAtualizarTabela.setImageDescriptor(
				ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

		actionAdicionarVale = new Action("Adicionar vale") {
			@Override
			public void run() {
				// The role permission is checked before anything else, so a user without
				// isPermissaoFinanceiroSalario gets only a warning and no dialog or reload.
				if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroSalario()) {
					NotifierHelper.notifyWarn("Atenção!",
							"Função não disponível para o papel do usuário logado");
					return;
				}
				try {
					// When the vale preferences are not yet valid, the preferences dialog is
					// opened for a fresh Vale. Only CANCEL_STATUS aborts; any other status
					// continues to the entry dialog. A PreferenciasInvalidasException shows an
					// error dialog and also aborts.
					if (!PreferenciaHelper.isOKPreferenciaFinanceiraoValeFuncionario()) {
						PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
						Vale vale = new Vale();
						if (prefViewModel.openDialog(vale) == Status.CANCEL_STATUS) {
							return;
						}
					}
				} catch (PreferenciasInvalidasException e) {
					log.debug("Ocorreu um erro ao abrir o Dialog de pagamento de salario", e);
					new ErroDialog(e.getMessage())
							.setMensagem("Ocorreu um erro ao abrir pagamento de salário").open();
					return;
				}
				// The table is reloaded once open returns, whatever the dialog's result.
				new LancamentoValeFuncionarioDialog().open();
				atualizaTabela();
			}
		};
		actionAdicionarVale
				.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		Form frmValeFuncionario = formToolkit.createForm(parent);
		frmValeFuncionario.setImage(ResourceManager
				.getPluginImage("movimentacaoBancaria/saldoInicial32.png"));
		formToolkit.paintBordersFor(frmValeFuncionario);
		frmValeFuncionario.setText("Vales de funcionários");
		// The first row holds the Período label, the start date, the "á" label, the end date and
		// the Buscar button, which fill the five columns. The search label and the search text
		// (spanning four columns) then form the next row.
		frmValeFuncionario.getBody().setLayout(new GridLayout(5, false));

		Label lblPeriodo = new Label(frmValeFuncionario.getBody(), SWT.NONE);
		lblPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPeriodo, true, true);
		lblPeriodo.setText("Período");

		dtInicial = new DateChooserComboAdapter(frmValeFuncionario.getBody(), SWT.BORDER,
				DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);

		Label lblA = new Label(frmValeFuncionario.getBody(), SWT.NONE);
		lblA.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblA, true, true);
		lblA.setText("á");

		dtFinal = new DateChooserComboAdapter(frmValeFuncionario.getBody(), SWT.BORDER,
						DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);

		Button btnConsulta = new Button(frmValeFuncionario.getBody(), SWT.NONE);
		btnConsulta.setText("Buscar");
		btnConsulta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both dates are copied before the check. A missing date stops the query, but the
				// null stays stored, so later reloads fall back to loading every vale.
				setarData();
				if (dataInicial == null || dataFinal == null) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"Informe o período para que seja feita a busca!");
					return;
				}
				buscarPeriodo();
			}
		});
		btnConsulta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnConsulta.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnConsulta, true, true);

		Label lblBuscar = formToolkit.createLabel(frmValeFuncionario.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmValeFuncionario.getBody(), null,
				SWT.SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtFiltro.widthHint = 294;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Each keystroke re-runs the filter over the current input only; no service query
				// is made.
				filtro.setSearchText(txtFiltro.getText());
				tvVales.refresh();
			}
		});

		Composite composite = new Composite(frmValeFuncionario.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 6, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		tvVales = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		// The menu items are enabled by status. For example, an ABERTO vale enables settle, cancel
		// and view, while a FECHADO vale enables only view and a CANCELADO vale enables none. An
		// empty selection returns early and leaves the items as they were. The menu item fields
		// are assigned later in this method, but the listener can only fire after the table is
		// built.
		tvVales.addSelectionChangedListener(event -> {
			Vale vale = (Vale) SelectionHelper.getObject(tvVales.getSelection());
			if (vale == null) {
				return;
			}
			mntmAcertarVale.setEnabled(vale.getStatus()
					.equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO));
			mntmCancelarVale.setEnabled(vale.getStatus()
					.equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO));
			mntmImprimirVale.setEnabled(!vale.getStatus()
					.equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO));
		});
		tvVales.addFilter(filtro);
		// Editing is gated on isAdministrador rather than on the salary permission the other
		// actions use. The selected vale is passed to the entry dialog, and the table is reloaded
		// afterwards regardless of the outcome.
		tvVales.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
			if (selecao.isEmpty()) {
				return;
			}
			if (!UsuarioHelper.isAdministrador()) {
				NotifierHelper.notifyWarn("Atenção!",
						"Apenas usuários administradores podem realizar lançamentos de vale.");
				return;
			}
			Vale vale = (Vale) selecao.getFirstElement();
			new LancamentoValeFuncionarioDialog(vale).open();
			atualizaTabela();
		});
		// The input is whatever the service's find methods return; ArrayContentProvider turns it
		// into rows.
		tvVales.setContentProvider(ArrayContentProvider.getInstance());
		Table tableVales = tvVales.getTable();
		tableVales.setToolTipText("Dê um duplo clique para editar");
		tableVales.setHeaderVisible(true);
		tableVales.setLinesVisible(true);
		formToolkit.paintBordersFor(tableVales);

		TableViewerColumn tvcId = new TableViewerColumn(tvVales, SWT.NONE);
		// Each anonymous sorter attaches itself to its column header, and getValue supplies the
		// key compared when that header is clicked.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Object getValue(Object o) {
				return ((Vale) o).getId();
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The id is rendered through toString, so every listed vale needs a non-null id
				// for this cell to render.
				return ((Vale) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tclComposite.setColumnData(tblclmnId, new ColumnPixelData(50, true, true));
		tblclmnId.setText("ID");

		TableViewerColumn tvcDataVale = new TableViewerColumn(tvVales, SWT.NONE);
		new TableViewerColumnSorter(tvcDataVale) {
			@Override
			protected Object getValue(Object o) {
				return ((Vale) o).getDataVale();
			}
		};
		tvcDataVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Vale func = (Vale) element;
				// A vale without a date shows an empty cell instead of reaching the formatter.
				return func.getDataVale() != null ? 
						FormatterHelper.formatDate(func.getDataVale()) : "";
			}
		});
		TableColumn tblclmnDataVale = tvcDataVale.getColumn();
		tclComposite.setColumnData(tblclmnDataVale, new ColumnPixelData(100, true, true));
		tblclmnDataVale.setText("Data vale");

		TableViewerColumn tvcNome = new TableViewerColumn(tvVales, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				// Both the sort key and the label go through getFuncionario, so each listed vale
				// must carry a funcionario with a name.
				return ((Vale) o).getFuncionario().getNome();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Vale) element).getFuncionario().getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tclComposite.setColumnData(tblclmnNome, new ColumnPixelData(280, true, true));
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcValor = new TableViewerColumn(tvVales, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				return ((Vale) o).getValor();
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal valor = ((Vale) element).getValor();
				// The monetary formatter receives the BigDecimal's toString text. For example,
				// 12.50 is passed as "12.50", and a null value yields an empty cell.
				return valor != null ? FormatterHelper.formatarValorMonetario(valor.toString()) : "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tclComposite.setColumnData(tblclmnValor, new ColumnPixelData(80, true, true));
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcStatus = new TableViewerColumn(tvVales, SWT.NONE);
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				// Sorting uses the description text, so the order is alphabetical by description
				// rather than by the status constants' declaration order.
				return ((Vale) o).getStatus().getDescricao();
			}
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Vale) element).getStatus().getDescricao();
			}

			@Override
			public Color getForeground(Object element) {
				Vale vale = (Vale) element;
				// Each status gets its own colour: ABERTO dark green, FECHADO blue, CANCELADO red.
				// Any other status falls to the default and is drawn in black.
				switch (vale.getStatus()) {
				case ABERTO:
					return ResourceManager.getColor(SWT.COLOR_DARK_GREEN);
				case FECHADO:
					return ResourceManager.getColor(SWT.COLOR_BLUE);
				case CANCELADO:
					return ResourceManager.getColor(SWT.COLOR_RED);
				default:
					return ResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setText("Status");
		tclComposite.setColumnData(tblclmnStatus, new ColumnPixelData(80, true, true));

		Menu menu = new Menu(tableVales);
		tableVales.setMenu(menu);

		mntmAcertarVale = new MenuItem(menu, SWT.NONE);
		mntmAcertarVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
					Vale vale = (Vale) SelectionHelper.getObject(tvVales.getSelection());
					if (vale == null) {
						return;
					}
					// The settle dialog takes a list of vales plus their funcionario, so the
					// single selected vale is wrapped in a one-element list.
					List<Vale> vales = Arrays.asList(vale);
					if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroSalario()) {
						NotifierHelper.notifyWarn("Atenção!",
								"Função não disponível para o papel do usuário logado");
						return;
					}
					AcertoValeFuncionarioDialog lancamentoValeFuncionarioDialog = new AcertoValeFuncionarioDialog(
							vales, vale.getFuncionario());
					// The table is reloaded only when the dialog returns OK; closing it any other
					// way leaves the table as it was.
					if (lancamentoValeFuncionarioDialog.open() == Dialog.OK) {
						atualizaTabela();
					}
			}
		});
		mntmAcertarVale.setText("Acertar vales");
		mntmAcertarVale.setImage(ResourceManager.getPluginImage("venda/money16.png"));

		mntmImprimirVale = new MenuItem(menu, SWT.NONE);
		mntmImprimirVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Vale vale = (Vale) SelectionHelper.getObject(tvVales.getSelection());
				if (vale == null) {
					return;
				}
				if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroSalario()) {
					NotifierHelper.notifyWarn("Atenção!",
							"Função não disponível para o papel do usuário logado");
					return;
				}
				ShowValeFuncionarioCommand svfc = new ShowValeFuncionarioCommand(vale);
				// ShowValeFuncionarioCommand is built before the choice is asked. A return of 1000
				// calls gerarValeFuncionario(true) and 1001 calls it with false; any other return
				// does nothing.
				int ret = MessageHelper
						.openQuestionCustom(
								"Escolha o formato que deseja visualizar o comprovante?", "Folha A4",
								ResourceManager.getPluginImage("relatorio/report16.png"), "Cupom",
								ResourceManager.getPluginImage("impressora/impressora16.png"),
								"Cancelar", null);
				if (ret == 1000) {
					svfc.gerarValeFuncionario(true);
	            }
				else if (ret == 1001) {
	            	svfc.gerarValeFuncionario(false);
	            }
			}
		});
		mntmImprimirVale.setText("Visualizar vale");
		mntmImprimirVale.setImage(ImageEnum.ICONE_RELATORIO.getImage());

		mntmCancelarVale = new MenuItem(menu, SWT.NONE);
		mntmCancelarVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Vale vale = (Vale) SelectionHelper.getObject(tvVales.getSelection());
				if (vale == null) {
					return;
				}
				if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoFinanceiroSalario()) {
					NotifierHelper.notifyWarn("Atenção!",
							"Função não disponível para o papel do usuário logado");
					return;
				}
				// Only a return of YES_ID from openQuestionYesNo counts as confirmation; every other
				// value leaves the vale untouched.
				if (MessageHelper.openQuestionYesNo("Deseja mesmo cancelar este vale?") != IDialogConstants.YES_ID) {
					return;
				}
				try {
					ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
					// Every account found for this vale is cancelled with a note built from the
					// vale's id, the funcionario's code and name, and the formatted value. Only
					// after that is the vale marked CANCELADO and saved. Any exception from these
					// steps is shown to the user and logged, and no step already done is reversed
					// here.
					List<ContaPagarReceber> contasByVale = contaPagarReceberViewModel
							.findAllVale(vale);
					contaPagarReceberViewModel.cancelarContas(contasByVale,
							"Cancelamento do vale: " + vale.getId() + ", Funcionário: "
									+ vale.getFuncionario().getCodigoNome() + ", Valor: "
									+ FormatterHelper.formatarValorMonetario(vale.getValor()
											.toString()));
					vale.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO);
					valeService.setVale(vale);
					valeService.saveOrUpdate();
					// Refresh redraws the existing input without a new query; the vale object was
					// changed in place, so its row now shows the cancelled status in red.
					tvVales.refresh();
					NotifierHelper.notifySuccess("Vale cancelado", "Vale cancelado com sucesso!");
				} catch (Exception ex) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"Erro ao cancelar o vale " + ex.getMessage());
					log.error("Erro ao cancelar o vale " + ex.getMessage());
				}
			}
		});
		mntmCancelarVale.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmCancelarVale.setText("Cancelar vale");

		frmValeFuncionario.getToolBarManager().add(actionAdicionarVale);
		frmValeFuncionario.getToolBarManager().add(actionAtualizarTabela);
		// The add and refresh actions sit on the form toolbar in that order, and update(true)
		// forces it to rebuild so both appear.
		frmValeFuncionario.getToolBarManager().update(true);
	}

	/**
	 * The stored period is used only when both dates are set; otherwise every vale is loaded. Each
	 * call replaces the viewer input, so sort and filter are applied again to fresh data.
	 */
	private void atualizaTabela() {
		if (dataInicial != null && dataFinal != null) {
			tvVales.setInput(valeService.findAllValesPeriodo(dataInicial, dataFinal));
		} else {
			tvVales.setInput(valeService.findAll());
		}
		tvVales.refresh();
	}

	/**
	 * Always queries by period; its only caller checks both dates for null first.
	 */
	private void buscarPeriodo() {
		tvVales.setInput(valeService.findAllValesPeriodo(dataInicial, dataFinal));
		tvVales.refresh();
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Gaining focus reloads the table each time, so changes made elsewhere appear. The search text
	 * survives because the filter object is kept.
	 */
	@Override
	public void setFocus() {
		atualizaTabela();
	}

}
