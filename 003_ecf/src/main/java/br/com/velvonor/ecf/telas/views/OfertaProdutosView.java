/*
 * Builds an Eclipse workbench view that lists product promotions in a tree and product
 * liquidations in a table, in two tabs that share one search box and one set of status radio
 * buttons. Actions are created in the constructor, and createPartControl then wires them to the
 * toolbar and to the radio buttons. Every reload goes through atualizarTabelas. That method reads
 * the selected tab and status radio, queries PromocaoProdutoService or LiquidacaoProdutoService,
 * and replaces the viewer input. The Desativar/Reativar context menus flip the selected entry's
 * ativo flag, save it through the matching service, and reload so the status filter applies again.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.telas.editors.editorsInput.LiquidacaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PromocaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.LiquidacaoProdutoFilter;
import br.com.velvonor.ecf.telas.filtros.PromocaoProdutoFilter;
import br.com.velvonor.ecf.telas.tree.contentProvider.PromocaoProdutoContentProvider;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class OfertaProdutosView extends ViewPart {
	
	/**
	 * Identifier string for this view, the same class name the workbench is given to open it.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.OfertaProdutosView";
	/**
	 * Toolkit built on the default display and used to create and adapt every form widget below,
	 * so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * One service instance per view. The context menus load the entity to save into it with
	 * setPromocaoProduto before calling salvar, so that pair must stay in that order.
	 */
	private PromocaoProdutoService promocaoService = new PromocaoProdutoService();
	private LiquidacaoProdutoService liquidacaoService = new LiquidacaoProdutoService();
	/**
	 * Filter instances added to the two viewers. The search box only changes their search text and
	 * refreshes, so the same objects must stay attached for the whole life of the view.
	 */
	private LiquidacaoProdutoFilter filtroLiquidacao = new LiquidacaoProdutoFilter();
	private PromocaoProdutoFilter filtroPromocao = new PromocaoProdutoFilter();
	private TabFolder tabFolder;
	private Button btnTodas;
	private Button btnAtivadas;
	private Button btnDesativadas;
	private Action actionAtualizar;
	private Action actionAdicionarLiquidacao;
	private Action actionAdicionarPromocao;
	private Text txtBuscar;
	private TableViewer tvLiquidacoes;
	/**
	 * Liquidation menu items are kept as fields so the table selection listener can enable exactly
	 * one of them, depending on the selected entry's status.
	 */
	private MenuItem mntmCancelar;
	private MenuItem mntmReativar;
	/**
	 * Promotion menu items kept for the same reason, toggled by the tree selection listener.
	 */
	private MenuItem mntmCancelarPromocao;
	private MenuItem mntmReativarPromocao;
	private TreeViewer treeViewProdutosPromocoes;
	/**
	 * Context menu of the promotion tree. The selection listener detaches it while a product row
	 * is selected and re-attaches it for promotion rows, so it is held here to be set back.
	 */
	private Menu menuOfertaProdutosPromocao;
	

	/**
	 * Actions are built here, before createPartControl, because the radio listeners, the toolbar
	 * and setFocus all call actionAtualizar and would fail on a null action otherwise.
	 */
	public OfertaProdutosView() {
		createActions();
	}
	/**
	 * Creates the toolbar actions: a reload, and two that open an editor on a new empty input, one
	 * for a promotion and one for a liquidation.
	 */
	private void createActions() {
		// Reload action: it only delegates to atualizarTabelas, so it reloads whichever tab is
		// selected.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				atualizarTabelas();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		// An input built without an entity is passed to the editor, so the editor starts a new
		// promotion rather than editing one.
		actionAdicionarPromocao = new Action("Lançar nova promoção") {
			public void run() {
				EditorHelper.abrirEditor(new PromocaoProdutoEditorInput(), "br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor");
			};
		};
		actionAdicionarPromocao.setImageDescriptor(ResourceManager.getPluginImageDescriptor("produto/liquidacao16.png"));
		
		// Same pattern for liquidations, opening the liquidation editor with an empty input.
		actionAdicionarLiquidacao = new Action("Lançar nova liquidação") {
			public void run() {
				EditorHelper.abrirEditor(new LiquidacaoProdutoEditorInput(), "br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor");
			};
		};
		actionAdicionarLiquidacao.setImageDescriptor(ResourceManager.getPluginImageDescriptor("produto/promocao16.png"));
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// FillLayout lets the form take the whole view area.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmOfertaProdutos = formToolkit.createForm(container);
		frmOfertaProdutos.setImage(ResourceManager.getPluginImage("produto/ofertaProduto32.png"));
		formToolkit.paintBordersFor(frmOfertaProdutos);
		frmOfertaProdutos.setText("Ofertas de produto");
		// Four columns in the body: search label, search text, status group and shortcut hint
		// share the first row, and the tab folder spans all four on the row below.
		frmOfertaProdutos.getBody().setLayout(new GridLayout(4, false));
		
		Label lblBuscar = new Label(frmOfertaProdutos.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtBuscar = new Text(frmOfertaProdutos.getBody(), SWT.BORDER);
		txtBuscar.setMessage("Filtro...");
		GridData gdTxtBuscar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtBuscar.heightHint = 20;
		gdTxtBuscar.widthHint = 250;
		txtBuscar.setLayoutData(gdTxtBuscar);
		formToolkit.adapt(txtBuscar, true, true);
		// Filtering runs on every key release and acts only on the tab on screen. Index 0 is the
		// promotion tab because it is the first TabItem added to the folder. The text goes to that
		// tab's filter, and refresh makes the viewer apply it again without querying the service.
		txtBuscar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(tabFolder.getSelectionIndex() == 0) {
					filtroPromocao.setSearchText(txtBuscar.getText());
					treeViewProdutosPromocoes.refresh();
				}else {
					filtroLiquidacao.setSearchText(txtBuscar.getText());
					tvLiquidacoes.refresh();
				}
			}
		});
		
		// Wrapper composite for the status group so the group can get its own fixed 20-pixel
		// height hint inside the body grid.
		Composite compositeGrupoStatus = formToolkit.createComposite(frmOfertaProdutos.getBody(), SWT.NONE);
		formToolkit.paintBordersFor(compositeGrupoStatus);
		compositeGrupoStatus.setLayout(new GridLayout(1, false));
		
		Group grpStatus = new Group(compositeGrupoStatus, SWT.NONE);
		grpStatus.setLayout(new GridLayout(3, false));
		GridData gdGrpStatus = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdGrpStatus.heightHint = 20;
		grpStatus.setLayoutData(gdGrpStatus);
		grpStatus.setText("Status");
		formToolkit.adapt(grpStatus);
		formToolkit.paintBordersFor(grpStatus);
		
		// All three radio buttons reload through the refresh action, so changing the status filter
		// reloads only the tab currently on screen.
		btnTodas = new Button(grpStatus, SWT.RADIO);
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actionAtualizar.run();
			}
		});
		// Todas starts selected, so the first reload in setFocus falls into the last branch of
		// atualizarTabelas and loads every entry regardless of status.
		btnTodas.setSelection(true);
		formToolkit.adapt(btnTodas, true, true);
		btnTodas.setText("Todas");
		
		btnAtivadas = new Button(grpStatus, SWT.RADIO);
		btnAtivadas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actionAtualizar.run();
			}
		});
		formToolkit.adapt(btnAtivadas, true, true);
		btnAtivadas.setText("Ativadas");
		
		btnDesativadas = new Button(grpStatus, SWT.RADIO);
		btnDesativadas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actionAtualizar.run();
			}
		});
		formToolkit.adapt(btnDesativadas, true, true);
		btnDesativadas.setText("Desativadas");
		
		Label lblUtilizeATecla = new Label(frmOfertaProdutos.getBody(), SWT.NONE);
		lblUtilizeATecla.setText("Utilize a tecla de atalho (CTRL+SHIFT+O) para abrir as ofertas");
		lblUtilizeATecla.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(lblUtilizeATecla, true, true);
		// The tab folder spans the four body columns and grabs the remaining space in both
		// directions.
		tabFolder = new TabFolder(frmOfertaProdutos.getBody(), SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);
		
		TabItem tbtmPromocoes = new TabItem(tabFolder, SWT.NONE);
		tbtmPromocoes.setImage(ResourceManager.getPluginImage("produto/liquidacao16.png"));
		tbtmPromocoes.setText("Promoção");
		
		Composite compositeTablePromocoes = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmPromocoes.setControl(compositeTablePromocoes);
		formToolkit.paintBordersFor(compositeTablePromocoes);
		compositeTablePromocoes.setLayout(new GridLayout(1, false));
		
		// Tree rows are of two kinds: Produto objects at the top level, built by
		// getProdutosFromPromocao, and promotions under them. Every label provider below returns
		// product data for a Produto and casts any other element to PromocaoProduto.
		treeViewProdutosPromocoes = new TreeViewer(compositeTablePromocoes, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		treeViewProdutosPromocoes.addFilter(filtroPromocao);
		Tree treeItensPromocoes = treeViewProdutosPromocoes.getTree();
		GridData gdTreeItens = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		treeItensPromocoes.setLayoutData(gdTreeItens);
		treeItensPromocoes.setLinesVisible(true);
		treeItensPromocoes.setHeaderVisible(true);
		// Keeps the context menu consistent with the selected row: no menu on a product row, and
		// on a promotion row only the action that changes its current status is enabled.
		treeViewProdutosPromocoes.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				 IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				 // An empty selection leaves the menu and its items as they were.
				 if(selecao.isEmpty())return;
				 // Product rows have nothing to deactivate or reactivate, so the menu is removed
				 // from the tree itself rather than just disabled.
				 if(selecao.getFirstElement()instanceof Produto) {
					 treeViewProdutosPromocoes.getTree().setMenu(null);
					 return;
				 }
				 // The menu is set back here because selecting a product earlier may have detached
				 // it.
				 treeViewProdutosPromocoes.getTree().setMenu(menuOfertaProdutosPromocao);
				 mntmCancelarPromocao.setEnabled(((PromocaoProduto) selecao.getFirstElement()).getAtivo());
				 mntmReativarPromocao.setEnabled(!((PromocaoProduto) selecao.getFirstElement()).getAtivo());
			}
		});
		// Double-click opens the promotion editor on the clicked promotion. If opening fails, the
		// PartInitException is shown to the user with its stack trace instead of being thrown.
		treeViewProdutosPromocoes.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				 IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				 if(selecao.isEmpty())return;
				 // Double-clicking a product row does nothing, since only PromocaoProduto can be
				 // wrapped in the editor input.
				 if(selecao.getFirstElement()instanceof Produto)return;
				 try {
						getSite().getPage().openEditor(new PromocaoProdutoEditorInput((PromocaoProduto)selecao.getFirstElement()), "br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor");
					} catch (PartInitException e) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
					}
			}
		});
		// The first content provider gets the Ativadas state, which is false here because Todas is
		// the default. atualizarTabelas replaces this provider on every reload.
		treeViewProdutosPromocoes.setContentProvider(new PromocaoProdutoContentProvider(btnAtivadas.getSelection()));
		formToolkit.paintBordersFor(treeItensPromocoes);
		
				TreeViewerColumn treeViewerColumn = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				// Status column: a green or red ball icon and "Ativada"/"Desativada" for
				// promotions, while product rows show the product's internal code and no icon.
				treeViewerColumn.setLabelProvider(new ColumnLabelProvider() {
					public Image getImage(Object element) {
						if(element instanceof Produto)return null;
						return ((PromocaoProduto) element).getAtivo() ? ImageEnum.ICONE_BOLA_VERDE.getImage() : ImageEnum.ICONE_BOLA_VERMELHA.getImage();
					};
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return ((Produto)element).getCodigoInterno().toString();
						return ((PromocaoProduto) element).getAtivo() ? "Ativada" : "Desativada";
					}
				});
				TreeColumn trclmnNewColumn = treeViewerColumn.getColumn();
				trclmnNewColumn.setWidth(130);
				trclmnNewColumn.setText("Status");
				
				TreeViewerColumn treeViewerColumnDescricao = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnDescricao.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return ((Produto)element).getDescricao();
						return ((PromocaoProduto) element).getPromocaoDescricao();
					}
				});
				TreeColumn trclmnDescricao = treeViewerColumnDescricao.getColumn();
				trclmnDescricao.setWidth(350);
				trclmnDescricao.setText("Produto/Descricao");
				
				TreeViewerColumn treeViewerColumnPrecoUnitario = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnPrecoUnitario.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return NumberFormat.getCurrencyInstance().format(((Produto)element).getValorUnitarioComercial());
						return NumberFormat.getCurrencyInstance().format(((PromocaoProduto) element).getValorPromocional());
					}
				});
				TreeColumn trclmnPrecoUnitario = treeViewerColumnPrecoUnitario.getColumn();
				trclmnPrecoUnitario.setWidth(110);
				trclmnPrecoUnitario.setText("Preço unit. produto");
				
				// Percentage is formatted with the default locale's number format and a literal %
				// appended. For example, 12.5 becomes "12.5%" or "12,5%" depending on the locale.
				TreeViewerColumn treeViewerColumnDescontoPorcentagem = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnDescontoPorcentagem.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return "";
						return NumberFormat.getInstance().format(((PromocaoProduto) element).getDescontoPerc()) + "%";
					}
				});
				TreeColumn trclmnDescontoProcentagem = treeViewerColumnDescontoPorcentagem.getColumn();
				trclmnDescontoProcentagem.setWidth(100);
				trclmnDescontoProcentagem.setText("Desc (%)");
				
				TreeViewerColumn treeViewerColumnDescontoValor = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnDescontoValor.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return "";
						return NumberFormat.getCurrencyInstance().format(((PromocaoProduto) element).getDescontoValor());
					}
				});
				TreeColumn trclmnDescontoValor = treeViewerColumnDescontoValor.getColumn();
				trclmnDescontoValor.setWidth(100);
				trclmnDescontoValor.setText("Desconto");
				
				// Minimum quantity combines the quantity type's description, the locale-formatted
				// minimum and the unit of the promotion's product. A minimum of 3 with unit UN
				// reads "<type description> 3 UN".
				TreeViewerColumn treeViewerColumnQuantMinima = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnQuantMinima.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return "";
						PromocaoProduto promocaoProduto = (PromocaoProduto)element;
						return promocaoProduto.getQuantidadeTipo().getDescricao() + " " + NumberFormat.getInstance().format(promocaoProduto.getQuantidadeMinima()) +" "+ promocaoProduto.getProduto().getUnidadeComercial();
					}
				});
				TreeColumn trclmnQuantMinima = treeViewerColumnQuantMinima.getColumn();
				trclmnQuantMinima.setWidth(110);
				trclmnQuantMinima.setText("Qtde mínima");
				
				TreeViewerColumn treeViewerColumnInicioVigencia = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnInicioVigencia.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return "";
						return DateFormat.getDateInstance().format(((PromocaoProduto) element).getInicioVigencia());
					}
				});
				TreeColumn trclmnInicioVigencia = treeViewerColumnInicioVigencia.getColumn();
				trclmnInicioVigencia.setWidth(100);
				trclmnInicioVigencia.setText("Início vigência");
				
				// A promotion without an end date shows an empty cell instead of calling format
				// with null.
				TreeViewerColumn treeViewerColumnTerminoVigencia = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnTerminoVigencia.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return "";
						Date terminoVigencia = ((PromocaoProduto) element).getTerminoVigencia();
						if(terminoVigencia == null)return "";
						return DateFormat.getDateInstance().format(terminoVigencia);
					}
				});
				TreeColumn trclmnTerminoVigencia = treeViewerColumnTerminoVigencia.getColumn();
				trclmnTerminoVigencia.setWidth(100);
				trclmnTerminoVigencia.setText("Término vigência");
				
				TreeViewerColumn treeViewerColumnPeriodo = new TreeViewerColumn(treeViewProdutosPromocoes, SWT.NONE);
				treeViewerColumnPeriodo.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if(element instanceof Produto)return "";
						return ((PromocaoProduto) element).getPeriodoDescricao();
					}
				});
				TreeColumn trclmnPeriodo = treeViewerColumnPeriodo.getColumn();
				trclmnPeriodo.setWidth(250);
				trclmnPeriodo.setText("Período");
				
				// The menu is attached at creation. The tree selection listener later removes or
				// restores it according to the row type.
				menuOfertaProdutosPromocao = new Menu(treeViewProdutosPromocoes.getTree());
				treeViewProdutosPromocoes.getTree().setMenu(menuOfertaProdutosPromocao);
				
				mntmCancelarPromocao = new MenuItem(menuOfertaProdutosPromocao, SWT.NONE);
				mntmCancelarPromocao.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// SelectionHelper supplies the selected object or null. A null result, or
						// a product row, ends the handler without saving.
						Object selection = SelectionHelper.getObject(treeViewProdutosPromocoes.getSelection());
						if(selection == null)return;
						if(selection instanceof Produto)return;
						PromocaoProduto liquida = (PromocaoProduto) selection;
						// The flag is changed on the object held by the tree, so the refresh below
						// already shows the new status before the reload.
						liquida.setAtivo(false);
						// The service holds the entity as state, so it is handed over first and
						// then salvar persists it.
						promocaoService.setPromocaoProduto(liquida);
						promocaoService.salvar();
						treeViewProdutosPromocoes.refresh();
						// The full reload applies the status radio again. With Ativadas selected,
						// a just-deactivated promotion, and any product left with no active
						// promotion, drops out of the tree.
						atualizarTabelas();
					}
				});
				mntmCancelarPromocao.setImage(ImageEnum.ICONE_CANCELAR.getImage());
				mntmCancelarPromocao.setText("Desativar");
				
				new MenuItem(menuOfertaProdutosPromocao, SWT.SEPARATOR);
				
				mntmReativarPromocao = new MenuItem(menuOfertaProdutosPromocao, SWT.NONE);
				mntmReativarPromocao.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Object selection = SelectionHelper.getObject(treeViewProdutosPromocoes.getSelection());
						if(selection == null)return;
						if(selection instanceof Produto)return;
						PromocaoProduto liquida = (PromocaoProduto) selection;
						liquida.setAtivo(true);
						promocaoService.setPromocaoProduto(liquida);
						promocaoService.salvar();
						treeViewProdutosPromocoes.refresh();
						atualizarTabelas();
					}
				});
				mntmReativarPromocao.setImage(ImageEnum.ICONE_REATIVAR.getImage());
				mntmReativarPromocao.setText("Reativar");
		
		TabItem tbtmLiquidacoes = new TabItem(tabFolder, SWT.NONE);
		tbtmLiquidacoes.setImage(ResourceManager.getPluginImage("produto/promocao16.png"));
		tbtmLiquidacoes.setText("Liquidações");
		
		Composite compositeTabelaLiquidacoes = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmLiquidacoes.setControl(compositeTabelaLiquidacoes);
		formToolkit.paintBordersFor(compositeTabelaLiquidacoes);
		compositeTabelaLiquidacoes.setLayout(new GridLayout(1, false));
		
		// Single-selection table, unlike the multi-select tree. The menu handlers and
		// getLiquidacaoisAtivo act on one selected liquidation.
		tvLiquidacoes = new TableViewer(compositeTabelaLiquidacoes, SWT.BORDER | SWT.FULL_SELECTION);
		tvLiquidacoes.addFilter(filtroLiquidacao);
		// Enables exactly one of the two menu items. With an empty selection getLiquidacaoisAtivo
		// returns false, so Desativar is disabled and Reativar is enabled.
		tvLiquidacoes.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				mntmCancelar.setEnabled(getLiquidacaoisAtivo());
				mntmReativar.setEnabled(!getLiquidacaoisAtivo());
			}
		});
		// Opens the liquidation editor on the double-clicked row. Every row is a
		// LiquidacaoProduto, so no type check is needed before the cast.
		tvLiquidacoes.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				 IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				 if(selecao.isEmpty())return;
				try {
					getSite().getPage().openEditor(new LiquidacaoProdutoEditorInput((LiquidacaoProduto)selecao.getFirstElement()), "br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor");
				} catch (PartInitException e) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
		});
		// The input is the list returned by the liquidation service, shown as one row per element.
		tvLiquidacoes.setContentProvider(ArrayContentProvider.getInstance());
		Table tableLiquidacoes = tvLiquidacoes.getTable();
		tableLiquidacoes.setHeaderVisible(true);
		tableLiquidacoes.setLinesVisible(true);
		tableLiquidacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Each time the table gains focus it reloads from the service through atualizarTabelas,
		// which picks this tab only while the liquidation tab is selected.
		tableLiquidacoes.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				atualizarTabelas();
			}
		});
		formToolkit.paintBordersFor(tableLiquidacoes);
		
		// Status column mirrors the promotion tree: text and a green or red ball, both driven by
		// getAtivo.
		TableViewerColumn tvcStatus = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((LiquidacaoProduto) element).getAtivo() ? "Ativada" : "Desativada";
			};
			@Override
			public Image getImage(Object element) {
				return ((LiquidacaoProduto) element).getAtivo() ? ImageEnum.ICONE_BOLA_VERDE.getImage() : ImageEnum.ICONE_BOLA_VERMELHA.getImage();
			}
		});
		TableColumn tbcmStatus = tvcStatus.getColumn();
		tbcmStatus.setWidth(300);
		tbcmStatus.setText("Status");
		
		TableViewerColumn tvcTitulo = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcTitulo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto)element;
				return liq.getTitulo();
			}
		});
		TableColumn tbcmTitulo = tvcTitulo.getColumn();
		tbcmTitulo.setWidth(200);
		tbcmTitulo.setText("Título");
		
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto)element;
				return NumberFormat.getInstance().format(liq.getDescontoPerc()) + "%";
			}
		});
		TableColumn tbcmDescontoLiquidacao = tvcDesconto.getColumn();
		tbcmDescontoLiquidacao.setWidth(100);
		tbcmDescontoLiquidacao.setText("Desconto");
		
		TableViewerColumn tvcInicioVigenciaLiquidacao = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcInicioVigenciaLiquidacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto)element;
				return DateFormat.getDateInstance().format(liq.getInicioVigencia());
			}
		});
		TableColumn tbcmInicioVigncia = tvcInicioVigenciaLiquidacao.getColumn();
		tbcmInicioVigncia.setWidth(100);
		tbcmInicioVigncia.setText("Inicio vigência");
		
		TableViewerColumn tvcTerminoVigenciaLiquidacao = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcTerminoVigenciaLiquidacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto)element;
				return DateFormat.getDateInstance().format(liq.getTerminoVigencia());
			}
		});
		TableColumn tbcmTerminoVigncia = tvcTerminoVigenciaLiquidacao.getColumn();
		tbcmTerminoVigncia.setWidth(100);
		tbcmTerminoVigncia.setText("Término vigência");
		
		TableViewerColumn tvcObservacoes = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcObservacoes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto)element;
				// Observation, department, subdepartment and brand are optional, so each of these
				// columns shows an empty string when the value is null.
				return liq.getObservacao() != null ? liq.getObservacao() : "";
			}
		});
		TableColumn tbcmObservaes = tvcObservacoes.getColumn();
		tbcmObservaes.setWidth(150);
		tbcmObservaes.setText("Observações");
		
		TableViewerColumn tvcDepartamento = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liq = (LiquidacaoProduto)element;
				return liq.getDepartamento() != null ? liq.getDepartamento().getDescricao() : "";
			}
		});
		TableColumn tbcmDepartamento = tvcDepartamento.getColumn();
		tbcmDepartamento.setWidth(150);
		tbcmDepartamento.setText("Departamento");
		
		TableViewerColumn tvcSubDepartamento = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcSubDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liquidacao = (LiquidacaoProduto)element;
				return liquidacao.getSubDepartamento() != null ? liquidacao.getSubDepartamento().getDescricao() : "";
			}
		});
		TableColumn tbcmSubdepartamento = tvcSubDepartamento.getColumn();
		tbcmSubdepartamento.setWidth(150);
		tbcmSubdepartamento.setText("SubDepartamento");
		
		TableViewerColumn tvcMarca = new TableViewerColumn(tvLiquidacoes, SWT.NONE);
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LiquidacaoProduto liquidacao = (LiquidacaoProduto)element;
				return liquidacao.getMarca() != null ? liquidacao.getMarca().getDescricao() : "";
			}
		});
		TableColumn tbcmMarca = tvcMarca.getColumn();
		tbcmMarca.setWidth(150);
		tbcmMarca.setText("Marca");
		
		// Unlike the promotion menu, this one stays attached to the table at all times, and only
		// its items are enabled or disabled.
		Menu menuOfertaProdutos = new Menu(tableLiquidacoes);
		tableLiquidacoes.setMenu(menuOfertaProdutos);
		
		mntmCancelar = new MenuItem(menuOfertaProdutos, SWT.NONE);
		mntmCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected object is cast to LiquidacaoProduto. If nothing is selected the
				// handler returns before changing anything.
				LiquidacaoProduto liquida = (LiquidacaoProduto) SelectionHelper.getObject(tvLiquidacoes.getSelection());
				if(liquida == null)return;
				liquida.setAtivo(false);
				// Here the refresh comes before the save, so the row shows the new status at once.
				// The save then goes through setLiquidacao followed by salvar.
				tvLiquidacoes.refresh();
				liquidacaoService.setLiquidacao(liquida);
				liquidacaoService.salvar();
				// Reloading applies the status radio again, so under Ativadas the deactivated
				// liquidation leaves the table.
				atualizarTabelas();
			}
		});
		mntmCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelar.setText("Desativar");
		
		new MenuItem(menuOfertaProdutos, SWT.SEPARATOR);
		
		mntmReativar = new MenuItem(menuOfertaProdutos, SWT.NONE);
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LiquidacaoProduto liquida = (LiquidacaoProduto) SelectionHelper.getObject(tvLiquidacoes.getSelection());
				if(liquida == null)return;
				liquida.setAtivo(true);
				tvLiquidacoes.refresh();
				liquidacaoService.setLiquidacao(liquida);
				liquidacaoService.salvar();
				atualizarTabelas();
			}
		});
		mntmReativar.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		mntmReativar.setText("Reativar");

		// Actions are added to the form's own toolbar, and update(true) forces the toolbar to
		// build its items now that all three are in.
		frmOfertaProdutos.getToolBarManager().add(actionAtualizar);
		frmOfertaProdutos.getToolBarManager().add(actionAdicionarLiquidacao);
		frmOfertaProdutos.getToolBarManager().add(actionAdicionarPromocao);
		frmOfertaProdutos.getToolBarManager().update(true);
		
		// Runs the first load once all widgets and viewers exist, since setFocus reloads through
		// the refresh action.
		setFocus();
	}

	/**
	 * Called by the workbench whenever the view is activated, so each activation reloads the
	 * selected tab from the services instead of moving keyboard focus.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}
	
	/**
	 * Reloads only the selected tab, choosing the query by radio button: Ativadas, then
	 * Desativadas, otherwise all. The other tab keeps its last input until a reload runs while it
	 * is selected.
	 */
	private void atualizarTabelas() {
		if(tabFolder.getSelectionIndex() == 0) {
			// The product list is rebuilt for the status, and a new content provider is built with
			// the status flag: true under Ativadas, false under Desativadas (Ativadas is
			// unselected there), and null for Todas.
			if(btnAtivadas.getSelection()) {
				treeViewProdutosPromocoes.setInput(getProdutosFromPromocao(true));
				treeViewProdutosPromocoes.setContentProvider(new PromocaoProdutoContentProvider(btnAtivadas.getSelection()));
			}else if(btnDesativadas.getSelection()) {
				treeViewProdutosPromocoes.setInput(getProdutosFromPromocao(false));
				treeViewProdutosPromocoes.setContentProvider(new PromocaoProdutoContentProvider(btnAtivadas.getSelection()));
			}else {
				treeViewProdutosPromocoes.setInput(getProdutosFromPromocao(null));
				treeViewProdutosPromocoes.setContentProvider(new PromocaoProdutoContentProvider(null));
			}
			// Explicit refresh so the labels reflect any flags changed in place on the promotion
			// objects.
			treeViewProdutosPromocoes.refresh();
		}else {
			// Liquidations need no grouping, so each status maps straight to a service query.
			if(btnAtivadas.getSelection()) {
				tvLiquidacoes.setInput(liquidacaoService.findAllAtivas());
			}else if(btnDesativadas.getSelection()) {
				tvLiquidacoes.setInput(liquidacaoService.findAllInativas());
			}else {
				tvLiquidacoes.setInput(liquidacaoService.findAll());
			}
			tvLiquidacoes.refresh();
		}
	}
	/**
	 * Collects the distinct products that have at least one promotion matching the status: true
	 * keeps only active promotions, false only inactive ones, and null keeps all. For example,
	 * promotions A (product X, active), B (X, inactive) and C (Y, inactive) give [X] for true, [X,
	 * Y] for false and [X, Y] for null.
	 */
	private List<Produto> getProdutosFromPromocao(Boolean ativo) {
		List<Produto> listaProdutos = Lists.newArrayList();
		
		for (PromocaoProduto pp : promocaoService.findAll()) {
			if(ativo != null) {
				// Skips a promotion whose flag differs from the requested status. The check runs
				// only when a status is given.
				if((ativo && !pp.getAtivo()) || (!ativo && pp.getAtivo()))continue;
			}
			// Duplicates are detected with List.contains, which uses Produto.equals, so a product
			// with several promotions appears once, at the position of its first matching
			// promotion.
			if(listaProdutos.contains(pp.getProduto()))continue;
			listaProdutos.add(pp.getProduto());
		}
		return listaProdutos;
	}
	/**
	 * Returns false both for an inactive liquidation and for an empty selection, so the caller
	 * cannot tell the two cases apart.
	 */
	private boolean getLiquidacaoisAtivo() {
		LiquidacaoProduto liquida = (LiquidacaoProduto) SelectionHelper.getObject(tvLiquidacoes.getSelection());
		if(liquida == null)return false;
		return liquida.getAtivo();
	}
	/**
	 * Applies the current search text to the filter of the selected tab and refreshes that viewer,
	 * the same steps the search box's key listener performs.
	 */
	protected void atualizarFiltro() {
		if(tabFolder.getSelectionIndex() == 0) {
			filtroPromocao.setSearchText(txtBuscar.getText());
			treeViewProdutosPromocoes.refresh();
		}else {
			filtroLiquidacao.setSearchText(txtBuscar.getText());
			tvLiquidacoes.refresh();
		}
	}
}
