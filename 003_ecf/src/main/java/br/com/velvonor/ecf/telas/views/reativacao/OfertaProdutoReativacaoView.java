/*
 * Shows inactive product promotions and liquidations in two tabs of an Eclipse view and lets the
 * user filter them, open them in an editor, reactivate them or delete them. The refresh action
 * loads the list from findAllInativas into the viewer of whichever tab is selected. setFocus runs
 * that action, and each reactivate or delete handler calls setFocus afterwards, so the changed row
 * drops out of the list. Typed search text goes into the filter of the visible tab, which is then
 * refreshed. The constructor must build the action before createPartControl adds it to the
 * toolbar, and the tab folder and viewers must exist before the action first runs.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.telas.editors.editorsInput.LiquidacaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PromocaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.LiquidacaoProdutoFilter;
import br.com.velvonor.ecf.telas.filtros.PromocaoProdutoFilter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Every listener created in createPartControl reads the fields below, so the services, filters and
 * viewers are shared state for the whole view.
 */
public class OfertaProdutoReativacaoView extends ViewPart {

	/**
	 * The workbench uses this identifier to find and open the view, so it has to match the id
	 * under which the view is registered.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.OfertaProdutoReativaçãoView";

	/**
	 * Builds the form, the composites and the form-styled widgets on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Each service holds one entity at a time: a handler passes the entity through the setter
	 * first, then calls salvar or delete on it.
	 */
	private PromocaoProdutoService promocaoService = new PromocaoProdutoService();
	private LiquidacaoProdutoService liquidacaoService = new LiquidacaoProdutoService();
	/**
	 * Both filters are attached to their viewers in createPartControl and get their search text
	 * from the key listener on txtBuscar.
	 */
	private LiquidacaoProdutoFilter filtroLiquidacao = new LiquidacaoProdutoFilter();
	private PromocaoProdutoFilter filtroPromocao = new PromocaoProdutoFilter();
	/**
	 * The promotions tab is created first, so selection index 0 means promotions and any other
	 * index means liquidations.
	 */
	private TabFolder tabFolder;
	private Action actionAtualizar;
	private Text txtBuscar;
	private Table tableLiquidacoes;
	private TableViewer tvLiquidacoes;
	private TableViewer tvPromocoes;

	/**
	 * The action is built here, before createPartControl runs, because the toolbar setup and
	 * setFocus both need it.
	 */
	public OfertaProdutoReativacaoView() {
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Reloads only the tab being shown, so the other tab keeps its old rows until it is shown
		// and refreshed, or until its table gains focus.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				if (tabFolder.getSelectionIndex() == 0) {
					// setInput swaps in a new list from the service, and refresh re-applies the
					// filter and any active column sort.
					tvPromocoes.setInput(promocaoService.findAllInativas());
					tvPromocoes.refresh();
				} else {
					tvLiquidacoes.setInput(liquidacaoService.findAllInativas());
					tvLiquidacoes.refresh();
				}
			}
		};
		// The icon comes from the plugin's own assets, given by the plugin id and a path inside
		// it.
		actionAtualizar.setImageDescriptor(
				ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// FillLayout lets the form take all the space the view gives it.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmOfertaProdutos = formToolkit.createForm(container);
		frmOfertaProdutos.setImage(ResourceManager.getPluginImage("produto/ofertaProduto32.png"));
		formToolkit.paintBordersFor(frmOfertaProdutos);
		frmOfertaProdutos.setText("Consulta de Ofertas de produto Inativas ");
		// Three columns: the label, the search box and an empty composite share the first row, and
		// the tab folder spans all three below them.
		frmOfertaProdutos.getBody().setLayout(new GridLayout(3, false));

		Label lblBuscar = new Label(frmOfertaProdutos.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtBuscar = new Text(frmOfertaProdutos.getBody(), SWT.BORDER);
		// The listener fires on key release, so getText already holds the typed character. Only
		// the visible tab's filter is updated: after typing "arroz" on Promoção and switching to
		// Liquidações, the liquidations list stays unfiltered until the next key is pressed.
		txtBuscar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (tabFolder.getSelectionIndex() == 0) {
					filtroPromocao.setSearchText(txtBuscar.getText());
					tvPromocoes.refresh();
					return;
				}
				filtroLiquidacao.setSearchText(txtBuscar.getText());
				tvLiquidacoes.refresh();
			}
		});
		txtBuscar.setMessage("Filtro...");
		// Fixed hints keep the search box 250 by 20 pixels, because it does not grab extra space.
		GridData gd_txtBuscar = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
		gd_txtBuscar.heightHint = 20;
		gd_txtBuscar.widthHint = 250;
		txtBuscar.setLayoutData(gd_txtBuscar);
		formToolkit.adapt(txtBuscar, true, true);

		// Takes the third cell of the first row, so the tab folder begins on a row of its own.
		Composite compositeGrupoStatus = formToolkit.createComposite(frmOfertaProdutos.getBody(), SWT.NONE);
		formToolkit.paintBordersFor(compositeGrupoStatus);
		compositeGrupoStatus.setLayout(new GridLayout(1, false));

		tabFolder = new TabFolder(frmOfertaProdutos.getBody(), SWT.NONE);
		// Spans the three columns and grabs both directions, so the tables get all the remaining
		// space.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// Created first, so this tab is at index 0, the case that the action and the key listener
		// check.
		TabItem tbtmPromocoes = new TabItem(tabFolder, SWT.NONE);
		tbtmPromocoes.setImage(ResourceManager.getPluginImage("produto/liquidacao16.png"));
		tbtmPromocoes.setText("Promoção");

		Composite compositeTablePromocoes = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmPromocoes.setControl(compositeTablePromocoes);
		formToolkit.paintBordersFor(compositeTablePromocoes);
		compositeTablePromocoes.setLayout(new GridLayout(1, false));

		tvPromocoes = new TableViewer(compositeTablePromocoes, SWT.BORDER | SWT.FULL_SELECTION);
		// The filter runs on every refresh and hides rows that do not match filtroPromocao's
		// current search text.
		tvPromocoes.addFilter(filtroPromocao);
		// Double-click wraps the first selected promotion in an editor input and opens it in the
		// editor with this id. If the editor cannot start, the error dialog shows the message and
		// the stack trace.
		tvPromocoes.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				try {
					getSite().getPage().openEditor(new PromocaoProdutoEditorInput(
							(PromocaoProduto) selecao.getFirstElement()),
							"br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor");
				} catch (PartInitException e) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor", e.getLocalizedMessage(),
							ExceptionHelper.getStackTrace(e));
				}
			}
		});
		Table tablePromocoes = tvPromocoes.getTable();
		tablePromocoes.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Gaining focus reloads the input with findAllInativas, so the table keeps showing
				// only the inactive promotions.
				tvPromocoes.setInput(promocaoService.findAllInativas());
			}
		});
		tablePromocoes.setHeaderVisible(true);
		tablePromocoes.setLinesVisible(true);
		tablePromocoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// ArrayContentProvider turns the array or collection from findAllInativas into rows, and
		// it is set before any setInput call.
		tvPromocoes.setContentProvider(ArrayContentProvider.getInstance());
		formToolkit.paintBordersFor(tablePromocoes);

		// The context menu is shared by Reativar and Excluir, and both act on the first selected
		// row.
		Menu menuDesativarPromocao = new Menu(tablePromocoes);
		tablePromocoes.setMenu(menuDesativarPromocao);

		MenuItem mntmReativarDesconto = new MenuItem(menuDesativarPromocao, SWT.NONE);
		mntmReativarDesconto.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/redo/redo16.png"));
		mntmReativarDesconto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, the user gets a warning and the handler stops before
				// touching the service.
				IStructuredSelection selecao = (IStructuredSelection) tvPromocoes.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione uma promoção");
					return;
				}
				try {
					PromocaoProduto selecionado = (PromocaoProduto) selecao.getFirstElement();
					// Reactivation is blocked only when the end date, formatted as a date, is a
					// different day from today and also lies before now. Example: an end date of
					// yesterday gives different strings and is before now, so it is blocked. An
					// end date of earlier today gives equal strings, so it is allowed even though
					// before() is true. Any future date is allowed.
					if (!DateFormat.getDateInstance().format(selecionado.getTerminoVigencia())
							.equals(DateFormat.getDateInstance().format(new Date())) // Verifica
																						// se
																						// a
																						// data
																						// de
																						// término
																						// é
																						// igual
																						// a
																						// data
																						// atual
							&& selecionado.getTerminoVigencia().before(new Date())) {
						NotifierHelper.notifyErro("Ocorreu um erro",
								"Não é possivel reativar a promoção, pois a data do término é inferior a data atual.\nAltere a data de término e logo após reative a promoção");
						return;
					}
					// The flag is set on the entity before it is handed to the service, because
					// salvar persists whatever entity the service currently holds.
					selecionado.setAtivo(true);
					promocaoService.setPromocaoProduto(selecionado);
					promocaoService.salvar();
					NotifierHelper.notifySuccess("Reativado com sucesso", "A promoção foi reativada com sucesso!");
					// Calls setFocus, which runs the refresh. The promotions tab is selected, so
					// the reactivated promotion, now active, no longer shows in the inactive list.
					setFocus();
				} catch (Exception e1) {
					// Any failure from the date check or the save lands here, and only the
					// exception message is shown.
					MessageHelper.openErrorStatus("Ocorreu um erro ao ativar a promoção de produto", e1.getMessage());
				}
			}
		});
		mntmReativarDesconto.setText("Reativar");

		MenuItem mntmExcluir = new MenuItem(menuDesativarPromocao, SWT.NONE);
		mntmExcluir.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvPromocoes.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione uma promoção!");
					return;
				}
				// Deletion goes ahead only if the user confirms. Cancelling leaves the record and
				// the list unchanged.
				if (MessageHelper.openConfirm(
						"Deseja realmente excluir a promoção?\nA promoção já está inativa. Caso excluída não terá mais o registro para futuras conferências")) {
					try {
						PromocaoProduto selecionado = (PromocaoProduto) selecao.getFirstElement();
						promocaoService.setPromocaoProduto(selecionado);
						// Deletes the entity just given to the service. setFocus then reloads the
						// list so the removed row is gone.
						promocaoService.delete();
						MessageHelper.openInformation("Promoção excluída com sucesso");
						setFocus();
					} catch (Exception e1) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao excluir a promoção de produto",
								e1.getMessage());
					}
				}
			}
		});
		mntmExcluir.setText("Excluir");

		// Each promotion column pairs a sorter, whose getValue gives the key compared when the
		// header is clicked, with a label provider that gives the text shown. Here the sort uses
		// the internal code while the cell shows code and description.
		TableViewerColumn tvcProduto = new TableViewerColumn(tvPromocoes, SWT.NONE);
		new TableViewerColumnSorter(tvcProduto) {
			protected Object getValue(Object o) {
				return ((PromocaoProduto) o).getProduto().getCodigoInterno();
			}
		};
		tvcProduto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				PromocaoProduto promo = (PromocaoProduto) element;
				return promo.getProduto().getCodigoDescricao();
			}
		});
		TableColumn tbcmProduto = tvcProduto.getColumn();
		tbcmProduto.setText("Produto");
		tbcmProduto.setWidth(100);

		TableViewerColumn tvcPrecoUnitario = new TableViewerColumn(tvPromocoes, SWT.NONE);
		new TableViewerColumnSorter(tvcPrecoUnitario) {
			protected Object getValue(Object o) {
				return ((PromocaoProduto) o).getProduto().getValorUnitarioComercial();
			}
		};
		tvcPrecoUnitario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				PromocaoProduto promo = (PromocaoProduto) element;
				// Currency format in the default locale, the same format used for the
				// discount-value column.
				return DecimalFormat.getCurrencyInstance().format(promo.getProduto().getValorUnitarioComercial());
			}
		});
		TableColumn tbcmPrecoUnitarioProduto = tvcPrecoUnitario.getColumn();
		tbcmPrecoUnitarioProduto.setText("Preço unit. produto");
		tbcmPrecoUnitarioProduto.setWidth(100);

		TableViewerColumn tvcDescontoPorcentagem = new TableViewerColumn(tvPromocoes, SWT.NONE);
		new TableViewerColumnSorter(tvcDescontoPorcentagem) {
			protected Object getValue(Object o) {
				return ((PromocaoProduto) o).getDescontoPerc();
			}
		};
		tvcDescontoPorcentagem.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				PromocaoProduto promo = (PromocaoProduto) element;
				// Plain number format with no percent sign. The header "Desc (%)" carries the
				// unit.
				return DecimalFormat.getInstance().format(promo.getDescontoPerc());
			}
		});
		TableColumn tbcmDescontoPorcentagem = tvcDescontoPorcentagem.getColumn();
		tbcmDescontoPorcentagem.setText("Desc (%)");
		tbcmDescontoPorcentagem.setWidth(100);

		TableViewerColumn tvcDescontoPromocao = new TableViewerColumn(tvPromocoes, SWT.NONE);
		new TableViewerColumnSorter(tvcDescontoPromocao) {
			protected Object getValue(Object o) {
				return ((PromocaoProduto) o).getDescontoValor();
			}
		};
		tvcDescontoPromocao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				PromocaoProduto promo = (PromocaoProduto) element;
				return DecimalFormat.getCurrencyInstance().format(promo.getDescontoValor());
			}
		});
		TableColumn tbcmDesconto = tvcDescontoPromocao.getColumn();
		tbcmDesconto.setWidth(100);
		tbcmDesconto.setText("Desconto");

		TableViewerColumn tvcQuantidadeMinima = new TableViewerColumn(tvPromocoes, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidadeMinima) {
			protected Object getValue(Object o) {
				return ((PromocaoProduto) o).getQuantidadeMinima();
			}
		};
		tvcQuantidadeMinima.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				PromocaoProduto promo = (PromocaoProduto) element;
				// The minimum quantity is formatted with default number grouping and decimals.
				return DecimalFormat.getInstance().format(promo.getQuantidadeMinima());
			}
		});
		TableColumn tbcmQuantidadeMinima = tvcQuantidadeMinima.getColumn();
		tbcmQuantidadeMinima.setText("Qtde mínima");
		tbcmQuantidadeMinima.setWidth(100);

		TableViewerColumn tcvInicioVigencia = new TableViewerColumn(tvPromocoes, SWT.NONE);
		new TableViewerColumnSorter(tcvInicioVigencia) {
			protected Object getValue(Object o) {
				return ((PromocaoProduto) o).getInicioVigencia();
			}
		};
		tcvInicioVigencia.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				PromocaoProduto promo = (PromocaoProduto) element;
				return DateFormat.getDateInstance().format(promo.getInicioVigencia());
			}
		});
		TableColumn tbcmInicioVigenciaPromocao = tcvInicioVigencia.getColumn();
		tbcmInicioVigenciaPromocao.setText("início vigência");
		tbcmInicioVigenciaPromocao.setWidth(100);

		TableViewerColumn tvcTerminoVigenciaPromocao = new TableViewerColumn(tvPromocoes, SWT.NONE);
		new TableViewerColumnSorter(tvcTerminoVigenciaPromocao) {
			protected Object getValue(Object o) {
				return ((PromocaoProduto) o).getTerminoVigencia();
			}
		};
		tvcTerminoVigenciaPromocao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				PromocaoProduto promo = (PromocaoProduto) element;
				// A missing end date shows as an empty cell instead of going to the formatter.
				if (promo.getTerminoVigencia() != null) {
					return DateFormat.getDateInstance().format(promo.getTerminoVigencia());
				}
				return "";
			}
		});
		TableColumn tbcmTerminoVigencia = tvcTerminoVigenciaPromocao.getColumn();
		tbcmTerminoVigencia.setText("Término vigência");
		tbcmTerminoVigencia.setWidth(100);

		// Second tab, at index 1, reached by the else branches of the action and the key listener.
		TabItem tbtmLiquidacoes = new TabItem(tabFolder, SWT.NONE);
		tbtmLiquidacoes.setImage(ResourceManager.getPluginImage("produto/promocao16.png"));
		tbtmLiquidacoes.setText("Liquidações");

		Composite compositeTabelaLiquidacoes = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmLiquidacoes.setControl(compositeTabelaLiquidacoes);
		formToolkit.paintBordersFor(compositeTabelaLiquidacoes);
		compositeTabelaLiquidacoes.setLayout(new GridLayout(1, false));

		tvLiquidacoes = new TableViewer(compositeTabelaLiquidacoes, SWT.BORDER | SWT.FULL_SELECTION);
		// filtroLiquidacao only gets text while this tab is selected, because the key listener
		// checks the tab index.
		tvLiquidacoes.addFilter(filtroLiquidacao);
		tvLiquidacoes.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				try {
					// Same flow as for promotions: the first selected liquidation is wrapped in
					// its editor input and opened in the liquidation editor id.
					getSite().getPage().openEditor(new LiquidacaoProdutoEditorInput(
							(LiquidacaoProduto) selecao.getFirstElement()),
							"br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor");
				} catch (PartInitException e) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor", e.getLocalizedMessage(),
							ExceptionHelper.getStackTrace(e));
				}
			}
		});
		// The content provider is set before any input arrives, whether from focus or from the
		// action.
		tvLiquidacoes.setContentProvider(ArrayContentProvider.getInstance());
		tableLiquidacoes = tvLiquidacoes.getTable();
		tableLiquidacoes.setHeaderVisible(true);
		tableLiquidacoes.setLinesVisible(true);
		tableLiquidacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableLiquidacoes.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// As with promotions, focus loads findAllInativas, so only inactive liquidations
				// are listed.
				tvLiquidacoes.setInput(liquidacaoService.findAllInativas());
			}
		});
		formToolkit.paintBordersFor(tableLiquidacoes);

		Menu menuDesativarLiquidacao = new Menu(tableLiquidacoes);
		tableLiquidacoes.setMenu(menuDesativarLiquidacao);

		MenuItem mntmReativarLiquidacao = new MenuItem(menuDesativarLiquidacao, SWT.NONE);
		mntmReativarLiquidacao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/redo/redo16.png"));
		mntmReativarLiquidacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty selection only warns and returns.
				IStructuredSelection selecao = (IStructuredSelection) tvLiquidacoes.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione uma liquidação");
					return;
				}
				try {
					LiquidacaoProduto selecionado = (LiquidacaoProduto) selecao.getFirstElement();
					// Same day-string check as for promotions: blocked only if the end date is a
					// different calendar day and before now.
					if (!DateFormat.getDateInstance().format(selecionado.getTerminoVigencia())
							.equals(DateFormat.getDateInstance().format(new Date())) // Verifica
																						// se
																						// a
																						// data
																						// de
																						// término
																						// é
																						// igual
																						// a
																						// data
																						// atual
							&& selecionado.getTerminoVigencia().before(new Date())) {
						NotifierHelper.notifyErro("Ocorreu um erro",
								"Não é possivel reativar a liquidacao, pois a data do término é inferior a data atual.\nAltere a data de término e logo após reative-a");
						return;
					}
					// The active flag is set before setLiquidacao and salvar, so the saved entity
					// carries the change. setFocus then reloads, and the row leaves the inactive
					// list.
					selecionado.setAtivo(true);
					liquidacaoService.setLiquidacao(selecionado);
					liquidacaoService.salvar();
					NotifierHelper.notifySuccess("Reativado com sucesso", "A liquidação foi reativada com sucesso!");
					setFocus();
				} catch (Exception e1) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao ativar a liquidação de produto", e1.getMessage());
				}
			}
		});
		mntmReativarLiquidacao.setText("Reativar");

		MenuItem mntmExcluirLiquidacoes = new MenuItem(menuDesativarLiquidacao, SWT.NONE);
		mntmExcluirLiquidacoes.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluirLiquidacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvLiquidacoes.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione uma liquidação");
					return;
				}
				// Nothing is deleted unless the confirmation returns true.
				if (MessageHelper.openConfirm("Deseja realmente excluir a liquidação?\n" +
						"A Liquidação já está inativa. Caso excluída não terá mais o registro para futuras conferências")) {
					try {
						LiquidacaoProduto selecionado = (LiquidacaoProduto) selecao.getFirstElement();
						liquidacaoService.setLiquidacao(selecionado);
						// The service deletes the liquidation it was just given. The list is
						// reloaded afterwards through setFocus.
						liquidacaoService.delete();
						MessageHelper.openInformation("Liquidação excluída com sucesso");
						setFocus();
					} catch (Exception e1) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao ativar liquidação de produto", e1.getMessage());
					}
				}
			}
		});
		mntmExcluirLiquidacoes.setText("Excluir");

		// Liquidation columns have no sorters, so rows stay in the order the service returns them.
		// Status maps getAtivo true to "Ativada" with a green ball and false to "Desativada" with
		// a red ball.
		TableViewerColumn tvcStatus = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((LiquidacaoProduto) element).getAtivo() ? "Ativada" : "Desativada";
			}
			public Image getImage(Object element) {
				return ((LiquidacaoProduto) element).getAtivo()
						? ImageEnum.ICONE_BOLA_VERDE.getImage()
						: ImageEnum.ICONE_BOLA_VERMELHA.getImage();
			}
		});
		TableColumn tbcmStatus = tvcStatus.getColumn();
		tbcmStatus.setWidth(100);
		tbcmStatus.setText("Status");

		TableViewerColumn tvcTitulo = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcTitulo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto) element;
				return liq.getTitulo();
			}
		});
		TableColumn tbcmTitulo = tvcTitulo.getColumn();
		tbcmTitulo.setWidth(100);
		tbcmTitulo.setText("Título");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto) element;
				// Unlike the promotion percentage column, this column adds the percent sign to the
				// formatted number.
				return DecimalFormat.getInstance().format(liq.getDescontoPerc()) + "%";
			}
		});
		TableColumn tbcmDescontoLiquidacao = tvcDesconto.getColumn();
		tbcmDescontoLiquidacao.setWidth(100);
		tbcmDescontoLiquidacao.setText("Desconto");

		TableViewerColumn tvcInicioVigenciaLiquidacao = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcInicioVigenciaLiquidacao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto) element;
				// The start date is formatted with the default-locale date format, the same as the
				// end date in the next column.
				return DateFormat.getDateInstance().format(liq.getInicioVigencia());
			}
		});
		TableColumn tbcmInicioVigncia = tvcInicioVigenciaLiquidacao.getColumn();
		tbcmInicioVigncia.setWidth(100);
		tbcmInicioVigncia.setText("Inicio vigência");

		TableViewerColumn tvcTerminoVigenciaLiquidacao = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcTerminoVigenciaLiquidacao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto) element;
				return DateFormat.getDateInstance().format(liq.getTerminoVigencia());
			}
		});
		TableColumn tbcmTerminoVigncia = tvcTerminoVigenciaLiquidacao.getColumn();
		tbcmTerminoVigncia.setWidth(100);
		tbcmTerminoVigncia.setText("Término vigência");

		TableViewerColumn tvcObservacoes = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcObservacoes.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto) element;
				// A null observation shows as an empty string so the cell stays blank.
				return liq.getObservacao() != null ? liq.getObservacao() : "";
			}
		});
		TableColumn tbcmObservaes = tvcObservacoes.getColumn();
		tbcmObservaes.setWidth(100);
		tbcmObservaes.setText("Observações");

		TableViewerColumn tvcDepartamento = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto) element;
				// Department, subdepartment and brand may each be null, and each then shows as an
				// empty cell instead of its description.
				return liq.getDepartamento() != null ? liq.getDepartamento().getDescricao() : "";
			}
		});
		TableColumn tbcmDepartamento = tvcDepartamento.getColumn();
		tbcmDepartamento.setWidth(100);
		tbcmDepartamento.setText("Departamento");

		TableViewerColumn tvcSubDepartamento = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcSubDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liquidacao = (LiquidacaoProduto) element;
				return liquidacao.getSubDepartamento() != null ? liquidacao.getSubDepartamento().getDescricao() : "";
			}
		});
		TableColumn tbcmSubdepartamento = tvcSubDepartamento.getColumn();
		tbcmSubdepartamento.setWidth(100);
		tbcmSubdepartamento.setText("SubDepartamento");

		TableViewerColumn tvcMarca = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				LiquidacaoProduto liquidacao = (LiquidacaoProduto) element;
				return liquidacao.getMarca() != null ? liquidacao.getMarca().getDescricao() : "";
			}
		});
		TableColumn tbcmMarca = tvcMarca.getColumn();
		tbcmMarca.setWidth(100);
		tbcmMarca.setText("Marca");

		// The action is added to the form's toolbar, and update(true) forces the toolbar to build
		// its item so the refresh button appears.
		frmOfertaProdutos.getToolBarManager().add(actionAtualizar);
		frmOfertaProdutos.getToolBarManager().update(true);
		// Runs the refresh once so the selected tab is filled as soon as the view is built.
		setFocus();
	}

	@Override
	public void setFocus() {
		actionAtualizar.run();
	}
}
