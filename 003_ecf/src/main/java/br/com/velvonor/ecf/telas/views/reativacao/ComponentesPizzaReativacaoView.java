/*
 * Shows deactivated pizza sizes, types, flavors and borders in four tabs and lets the user
 * reactivate a row from each table's context menu. The constructor creates one view model per
 * kind. createPartControl builds a form with a search box above a TabFolder, adds the four tabs in
 * a fixed order, then creates the refresh action and runs it so each table loads from its model's
 * findAllDesativados. Typing in the search box or switching tabs updates only the filter of the
 * tab at the current index. A successful reactivation, or the view gaining focus, reloads all four
 * tables.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BordaPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SaborPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TamanhoPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoPizzaViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.telas.filtros.BordaPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.SaborPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.TamanhoPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.TipoPizzaFilter;

import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ComponentesPizzaReativacaoView extends ViewPart {

	/**
	 * Public identifier string; its value equals the fully qualified name of this class.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.ComponentesPizzaReativacaoView";

	/**
	 * Created with the view object, before any control exists; every widget the view adapts or
	 * paints borders for goes through this one toolkit.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Shared by the load action and the reactivation handlers; a handler puts the selected entity
	 * into its model before asking the model to reactivate it.
	 */
	private TamanhoPizzaViewModel tamanhoViewModel;
	private TipoPizzaViewModel tipoViewModel;
	private SaborPizzaViewModel saborViewModel;
	private BordaPizzaViewModel bordaViewModel;

	/**
	 * One filter per table, attached in the tab builders. Switching tabs resets only the newly
	 * selected tab's filter, so the tab left behind keeps its text until it is selected again,
	 * when it is cleared.
	 */
	private TamanhoPizzaFilter filtroTamanho = new TamanhoPizzaFilter();
	private TipoPizzaFilter filtroTipo = new TipoPizzaFilter();
	private SaborPizzaFilter filtroSabor = new SaborPizzaFilter();
	private BordaPizzaFilter filtroBorda = new BordaPizzaFilter();

	/**
	 * Null until createPartControl calls createActions; setFocus and every reactivation handler
	 * run it, so they rely on the controls having been built first.
	 */
	private Action actionAtualizar;
	private Text txtFiltro;
	private TabFolder tabFolder;
	private TableViewer tvTamanhos;
	private TableViewer tvTipos;
	private TableViewer tvSabores;
	private TableViewer tvBordas;

	/**
	 * Builds the toolbar action that reloads all four tables at once, whatever tab is showing.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// run can arrive from the asyncExec queued in setFocus after the view was closed,
				// or before controls exist; either case returns without touching the viewers.
				if (tabFolder == null || tabFolder.isDisposed())
					return;

				// setInput replaces the previous list, so a record reactivated since the last run
				// drops out, and the table's filter and column sorter are applied to the new rows.
				tvTamanhos.setInput(tamanhoViewModel.findAllDesativados());
				tvTamanhos.refresh();
				
				tvTipos.setInput(tipoViewModel.findAllDesativados());
				tvTipos.refresh();
				
				tvSabores.setInput(saborViewModel.findAllDesativados());
				tvSabores.refresh();
				
				tvBordas.setInput(bordaViewModel.findAllDesativados());
				tvBordas.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	/**
	 * The view models are created once per view instance and reused by every load and
	 * reactivation, before any widget is built.
	 */
	public ComponentesPizzaReativacaoView() {
		tamanhoViewModel = new TamanhoPizzaViewModel();
		tipoViewModel = new TipoPizzaViewModel();
		saborViewModel = new SaborPizzaViewModel();
		bordaViewModel = new BordaPizzaViewModel();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form form = formToolkit.createForm(container);
		form.setImage(ResourceManager.getPluginImage("pizza/pizza32.png"));

		formToolkit.paintBordersFor(form);
		form.setText("Componentes de pizza desativados");

		// Three columns: the "Buscar" label, the search box and an empty filler label; the tab
		// folder below spans all three.
		form.getBody().setLayout(new GridLayout(3, false));

		final Label lblBuscar = formToolkit.createLabel(form.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = new Text(form.getBody(), SWT.BORDER);
		// The initial text is set before the modify listener is added, because the listener reads
		// tabFolder, which is still null here.
		txtFiltro.setText("");
		txtFiltro.setMessage("Filtro...");

		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		// With SWT.LEFT alignment the box keeps this preferred width of 278 pixels instead of
		// stretching into the space its column grabs.
		gdTxtFiltro.widthHint = 278;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Runs on each edit and also on programmatic setText calls. The selection index picks the
		// table: typing "cal" while the "Sabores" tab (index 2) is showing sets filtroSabor's text
		// and refreshes only tvSabores. With no tab selected the index is -1 and nothing changes.
		txtFiltro.addModifyListener(e -> {
			if (tabFolder.getSelectionIndex() == 0) {
				filtroTamanho.setSearchText(txtFiltro.getText());
				tvTamanhos.refresh();
			}
			if (tabFolder.getSelectionIndex() == 1) {
				filtroTipo.setSearchText(txtFiltro.getText());
				tvTipos.refresh();
			}
			if (tabFolder.getSelectionIndex() == 2) {
				filtroSabor.setSearchText(txtFiltro.getText());
				tvSabores.refresh();
			}
			if (tabFolder.getSelectionIndex() == 3) {
				filtroBorda.setSearchText(txtFiltro.getText());
				tvBordas.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		// Fills the third cell of the first row so the tab folder starts on a row of its own.
		new Label(form.getBody(), SWT.NONE);

		tabFolder = new TabFolder(form.getBody(), SWT.NONE);
		// Spans all three grid columns and grabs extra space both ways, so the tables take the
		// rest of the form.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clearing the text fires the modify listener with the new tab's index, which
				// already resets that tab's filter; the checks below apply the same empty text
				// again and refresh.
				txtFiltro.setText("");

				if (tabFolder.getSelectionIndex() == 0) {
					filtroTamanho.setSearchText(txtFiltro.getText());
					tvTamanhos.refresh();
				}
				if (tabFolder.getSelectionIndex() == 1) {
					filtroTipo.setSearchText(txtFiltro.getText());
					tvTipos.refresh();
				}
				if (tabFolder.getSelectionIndex() == 2) {
					filtroSabor.setSearchText(txtFiltro.getText());
					tvSabores.refresh();
				}
				if (tabFolder.getSelectionIndex() == 3) {
					filtroBorda.setSearchText(txtFiltro.getText());
					tvBordas.refresh();
				}
			}
		});

		// This call order fixes the tab indices 0 to 3 that both listeners compare against;
		// reordering these lines without changing the listeners would filter the wrong table.
		tabItemTamanhos();
		tabItemTipos();
		tabItemSabores();
		tabItemBordas();

		// Created only now because run dereferences all four viewer fields, which the tab builders
		// have just set.
		createActions();

		form.getToolBarManager().add(actionAtualizar);
		// Forces the form's toolbar to rebuild so the newly added action appears with its icon.
		form.getToolBarManager().update(true);

		// Initial load, so the tables are filled as soon as the view opens.
		actionAtualizar.run();
	}

	/**
	 * Builds tab 0: a sortable, filterable table of sizes with code, description, price and flavor
	 * count, plus a "Reativar" context menu.
	 */
	private void tabItemTamanhos() {
		TabItem tabItemTamanho = new TabItem(tabFolder, SWT.NONE);
		tabItemTamanho.setText("Tamanhos");
		tabItemTamanho.setImage(ResourceManager.getPluginImage("pizza/tamanho16.png"));

		// The viewer is parented on the tab folder, and its table becomes this tab's control.
		tvTamanhos = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
		tvTamanhos.addFilter(this.filtroTamanho);
		// ArrayContentProvider accepts an array or a collection, so whatever findAllDesativados
		// returns must be one of those.
		tvTamanhos.setContentProvider(ArrayContentProvider.getInstance());

		Table tableTamanhos = tvTamanhos.getTable();
		tabItemTamanho.setControl(tableTamanhos);
		tableTamanhos.setLinesVisible(true);
		tableTamanhos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableTamanhos);

		TableViewerColumn tvcCodigoTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
		// The sorter instance is not kept; it hooks itself to the column header when constructed,
		// and getValue supplies the key it compares.
		new TableViewerColumnSorter(tvcCodigoTamanho) {
			@Override
			protected Object getValue(Object o) {
				return ((TamanhoPizza) o).getCodigo();
			}
		};

		tvcCodigoTamanho.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TamanhoPizza tamanho = (TamanhoPizza) element;
				// Assumes every size has a code; a null code would throw while the row is drawn.
				return tamanho.getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoTamanho = tvcCodigoTamanho.getColumn();
		tblclmnCodigoTamanho.setWidth(60);
		tblclmnCodigoTamanho.setText("Código");

		TableViewerColumn tvcDescricaoTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoTamanho) {
			@Override
			protected Object getValue(Object o) {
				return ((TamanhoPizza) o).getDescricao();
			}
		};
		tvcDescricaoTamanho.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TamanhoPizza tamanho = (TamanhoPizza) element;
				return tamanho.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoTamanho = tvcDescricaoTamanho.getColumn();
		tblclmnDescricaoTamanho.setWidth(200);
		tblclmnDescricaoTamanho.setText("Descrição");

		TableViewerColumn tvcValorTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorTamanho) {
			@Override
			protected Object getValue(Object o) {
				// The sort key is the numeric price, not the currency text the column shows.
				return ((TamanhoPizza) o).getValor();
			}
		};
		tvcValorTamanho.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TamanhoPizza tamanho = (TamanhoPizza) element;
				// Formats with the default locale's currency; for example 25.5 under a Brazilian
				// locale shows as "R$ 25,50".
				return NumberFormat.getCurrencyInstance().format(tamanho.getValor());
			}
		});
		TableColumn tblclmnValorTamanho = tvcValorTamanho.getColumn();
		tblclmnValorTamanho.setWidth(90);
		tblclmnValorTamanho.setText("Valor");

		TableViewerColumn tvcQuantidadeSaboresTamanho = new TableViewerColumn(tvTamanhos, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidadeSaboresTamanho) {
			@Override
			protected Object getValue(Object o) {
				return ((TamanhoPizza) o).getQuantidadeSabores();
			}
		};
		tvcQuantidadeSaboresTamanho.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TamanhoPizza tamanho = (TamanhoPizza) element;
				// Shows the number of flavors allowed for the size; a null count would throw here.
				return tamanho.getQuantidadeSabores().toString();
			}
		});
		TableColumn tblclmnQuantidadeSaboresTamanho = tvcQuantidadeSaboresTamanho.getColumn();
		tblclmnQuantidadeSaboresTamanho.setWidth(80);
		tblclmnQuantidadeSaboresTamanho.setText("Qtde sabores");

		// Each table gets its own context menu, so reactivation always acts on the table the user
		// right-clicked.
		Menu menuTamanhos = new Menu(tableTamanhos);
		tableTamanhos.setMenu(menuTamanhos);

		MenuItem mntmReativarTamanho = new MenuItem(menuTamanhos, SWT.NONE);
		mntmReativarTamanho.setText("Reativar");
		mntmReativarTamanho.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		mntmReativarTamanho.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means nothing usable is selected, and the handler stops without
				// calling the model.
				TamanhoPizza tamanho = (TamanhoPizza) SelectionHelper.getObject(tvTamanhos.getSelection());
				if (tamanho == null)
					return;

				// The model acts on the entity it holds, so it must be set before reativarRegistro
				// is called.
				tamanhoViewModel.setTamanhoPizza(tamanho);
				// Only an OK status notifies and reloads; on any other status this handler shows
				// nothing and the list stays unchanged.
				if (tamanhoViewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "O tamanho de pizza foi reativado com sucesso");
					actionAtualizar.run();
				}
			}
		});
	}

	/**
	 * Builds tab 1 for pizza types with code, description and price columns, following the same
	 * pattern as the sizes tab.
	 */
	private void tabItemTipos() {
		TabItem tabItemTipo = new TabItem(tabFolder, SWT.NONE);
		tabItemTipo.setText("Tipos");
		tabItemTipo.setImage(ResourceManager.getPluginImage("pizza/tipo16.png"));

		tvTipos = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
		tvTipos.addFilter(filtroTipo);
		tvTipos.setContentProvider(ArrayContentProvider.getInstance());

		Table tableTipos = tvTipos.getTable();
		tabItemTipo.setControl(tableTipos);
		tableTipos.setLinesVisible(true);
		tableTipos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableTipos);

		TableViewerColumn tvcCodigoTipo = new TableViewerColumn(tvTipos, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoTipo) {
			@Override
			protected Object getValue(Object o) {
				return ((TipoPizza) o).getCodigo();
			}
		};

		tvcCodigoTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TipoPizza tipo = (TipoPizza) element;
				return tipo.getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoTipo = tvcCodigoTipo.getColumn();
		tblclmnCodigoTipo.setWidth(60);
		tblclmnCodigoTipo.setText("Código");

		TableViewerColumn tvcDescricaoTipo = new TableViewerColumn(tvTipos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoTipo) {
			@Override
			protected Object getValue(Object o) {
				return ((TipoPizza) o).getDescricao();
			}
		};
		tvcDescricaoTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TipoPizza tipo = (TipoPizza) element;
				return tipo.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoTipo = tvcDescricaoTipo.getColumn();
		tblclmnDescricaoTipo.setWidth(200);
		tblclmnDescricaoTipo.setText("Descrição");

		TableViewerColumn tvcValorTipo = new TableViewerColumn(tvTipos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorTipo) {
			@Override
			protected Object getValue(Object o) {
				return ((TipoPizza) o).getValor();
			}
		};
		tvcValorTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TipoPizza tipo = (TipoPizza) element;
				// Same default-locale currency formatting as the size prices.
				return NumberFormat.getCurrencyInstance().format(tipo.getValor());
			}
		});
		TableColumn tblclmnValorTipo = tvcValorTipo.getColumn();
		tblclmnValorTipo.setWidth(90);
		tblclmnValorTipo.setText("Valor");

		Menu menuTipos = new Menu(tableTipos);
		tableTipos.setMenu(menuTipos);

		MenuItem mntmReativarTipos = new MenuItem(menuTipos, SWT.NONE);
		mntmReativarTipos.setText("Reativar");
		mntmReativarTipos.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		mntmReativarTipos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same selection check as the sizes tab: no selected type means no call to the
				// model.
				TipoPizza tipo = (TipoPizza) SelectionHelper.getObject(tvTipos.getSelection());
				if (tipo == null)
					return;

				tipoViewModel.setTipoPizza(tipo);
				// As with sizes, only an OK status triggers the success message and the reload of
				// all tabs.
				if (tipoViewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "O tipo de pizza foi reativado com sucesso");
					actionAtualizar.run();
				}
			}
		});
	}

	/**
	 * Builds tab 2 for flavors; instead of a price it shows the description of the type each
	 * flavor belongs to.
	 */
	private void tabItemSabores() {
		TabItem tabItemSabores = new TabItem(tabFolder, SWT.NONE);
		tabItemSabores.setText("Sabores");
		tabItemSabores.setImage(ResourceManager.getPluginImage("pizza/sabor16.png"));

		tvSabores = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
		tvSabores.addFilter(filtroSabor);
		tvSabores.setContentProvider(ArrayContentProvider.getInstance());

		Table tableSabores = tvSabores.getTable();
		tabItemSabores.setControl(tableSabores);
		tableSabores.setLinesVisible(true);
		tableSabores.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableSabores);

		TableViewerColumn tvcCodigoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoSabor) {
			@Override
			protected Object getValue(Object o) {
				return ((SaborPizza) o).getCodigo();
			}
		};

		tvcCodigoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SaborPizza sabor = (SaborPizza) element;
				return sabor.getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoSabor = tvcCodigoSabor.getColumn();
		tblclmnCodigoSabor.setWidth(60);
		tblclmnCodigoSabor.setText("Código");

		TableViewerColumn tvcDescricaoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoSabor) {
			@Override
			protected Object getValue(Object o) {
				return ((SaborPizza) o).getDescricao();
			}
		};
		tvcDescricaoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SaborPizza sabor = (SaborPizza) element;
				return sabor.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoSabor = tvcDescricaoSabor.getColumn();
		tblclmnDescricaoSabor.setWidth(200);
		tblclmnDescricaoSabor.setText("Descrição");

		TableViewerColumn tvcTipoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoSabor) {
			@Override
			protected Object getValue(Object o) {
				// Sorting and the label below both go through getTipoPizza, so each flavor is
				// expected to carry a type; a null one would throw.
				return ((SaborPizza) o).getTipoPizza().getDescricao();
			}
		};
		tvcTipoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SaborPizza sabor = (SaborPizza) element;
				return sabor.getTipoPizza().getDescricao();
			}
		});
		TableColumn tblclmnTipoSabor = tvcTipoSabor.getColumn();
		tblclmnTipoSabor.setWidth(90);
		tblclmnTipoSabor.setText("Tipo");

		Menu menuSabores = new Menu(tableSabores);
		tableSabores.setMenu(menuSabores);

		MenuItem mntmReativarSabores = new MenuItem(menuSabores, SWT.NONE);
		mntmReativarSabores.setText("Reativar");
		mntmReativarSabores.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		mntmReativarSabores.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The variable is named tipo but holds the selected flavor.
				SaborPizza tipo = (SaborPizza) SelectionHelper.getObject(tvSabores.getSelection());
				if (tipo == null)
					return;

				saborViewModel.setSaborPizza(tipo);
				// On an OK status the flavor is announced as reactivated and every table reloads.
				if (saborViewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "O sabor de pizza foi reativado com sucesso");
					actionAtualizar.run();
				}
			}
		});
	}

	/**
	 * Builds tab 3 for borders with code, description and price columns, the last tab index the
	 * listeners check.
	 */
	private void tabItemBordas() {
		TabItem tabItemBordas = new TabItem(tabFolder, SWT.NONE);
		tabItemBordas.setText("Bordas");
		tabItemBordas.setImage(ResourceManager.getPluginImage("pizza/borda16.png"));

		tvBordas = new TableViewer(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
		tvBordas.addFilter(filtroBorda);
		tvBordas.setContentProvider(ArrayContentProvider.getInstance());

		Table tableBordas = tvBordas.getTable();
		tabItemBordas.setControl(tableBordas);
		tableBordas.setLinesVisible(true);
		tableBordas.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableBordas);

		TableViewerColumn tvcCodigoBorda = new TableViewerColumn(tvBordas, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoBorda) {
			@Override
			protected Object getValue(Object o) {
				return ((BordaPizza) o).getCodigo();
			}
		};

		tvcCodigoBorda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BordaPizza borda = (BordaPizza) element;
				return borda.getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoBorda = tvcCodigoBorda.getColumn();
		tblclmnCodigoBorda.setWidth(60);
		tblclmnCodigoBorda.setText("Código");

		TableViewerColumn tvcDescricaoBorda = new TableViewerColumn(tvBordas, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoBorda) {
			@Override
			protected Object getValue(Object o) {
				return ((BordaPizza) o).getDescricao();
			}
		};
		tvcDescricaoBorda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BordaPizza borda = (BordaPizza) element;
				return borda.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoBorda = tvcDescricaoBorda.getColumn();
		tblclmnDescricaoBorda.setWidth(200);
		tblclmnDescricaoBorda.setText("Descrição");

		TableViewerColumn tvcValorBorda = new TableViewerColumn(tvBordas, SWT.NONE);
		new TableViewerColumnSorter(tvcValorBorda) {
			@Override
			protected Object getValue(Object o) {
				return ((BordaPizza) o).getValor();
			}
		};
		tvcValorBorda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BordaPizza borda = (BordaPizza) element;
				// Border prices use the same default-locale currency format as the other tabs.
				return NumberFormat.getCurrencyInstance().format(borda.getValor());
			}
		});
		TableColumn tblclmnValorBorda = tvcValorBorda.getColumn();
		tblclmnValorBorda.setWidth(90);
		tblclmnValorBorda.setText("Valor");

		Menu menuBordas = new Menu(tableBordas);
		tableBordas.setMenu(menuBordas);

		MenuItem mntmReativarBorda = new MenuItem(menuBordas, SWT.NONE);
		mntmReativarBorda.setText("Reativar");
		mntmReativarBorda.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		mntmReativarBorda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The variable is named tipo but holds the selected border; null means no row
				// selected.
				BordaPizza tipo = (BordaPizza) SelectionHelper.getObject(tvBordas.getSelection());
				if (tipo == null)
					return;

				bordaViewModel.setBordaPizza(tipo);
				// As in the other tabs, only an OK status notifies and reloads.
				if (bordaViewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "A borda de pizza foi reativada com sucesso");
					actionAtualizar.run();
				}
			}
		});
	}

	@Override
	public void setFocus() {
		// Deferred with asyncExec so the reload runs after focus handling completes; each time the
		// view gains focus all four lists are reloaded, and the filter text already set on each
		// table still applies.
		Display.getDefault().asyncExec(() -> actionAtualizar.run());
	}

}
