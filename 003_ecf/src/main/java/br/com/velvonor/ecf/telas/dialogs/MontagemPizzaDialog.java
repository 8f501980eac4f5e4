/*
 * Builds a pizza on the IPizza passed in through three tabs of clickable cards: size, then
 * flavours, then border. Each tab has a text filter that rebuilds its card grid. Every card click
 * goes through acaoCartaoSelecionado, which changes the shared pizza object directly. It then
 * redraws the affected grid so the card colours from getBackground show the new selection, and
 * calls initDataBindings again so the summary labels below the tabs reread the pizza.
 * createDialogArea must create the summary labels and tvSabores before the tab builders and
 * initDataBindings run, because those use them. okPressed closes the dialog only once a size, a
 * border and at least one flavour are set.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BordaPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SaborPizzaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TamanhoPizzaViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.SaborPizzaItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.SaborPizzaItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IComponentePizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoSaborEnum;
import br.com.velvonor.ecf.telas.filtros.BordaPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.SaborPizzaFilter;
import br.com.velvonor.ecf.telas.filtros.TamanhoPizzaFilter;

import com.google.common.collect.Lists;
import com.ibm.icu.math.BigDecimal;

import java.text.NumberFormat;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class MontagemPizzaDialog extends VelvonorDialog {

	/**
	 * Replaced by a new context each time initDataBindings runs, so it holds only the bindings
	 * made by the latest call.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Used both to adapt plain SWT widgets to the form look and to create the card grid
	 * composites.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Field initializers run before the constructor body, so bordaViewModel already exists when
	 * the constructor asks it for the default border.
	 */
	private TamanhoPizzaViewModel tamanhoViewModel = new TamanhoPizzaViewModel();
	private SaborPizzaViewModel saborViewModel = new SaborPizzaViewModel();
	private BordaPizzaViewModel bordaViewModel = new BordaPizzaViewModel();

	/**
	 * The filters are only targets for the delayed filter text; each bindFiltro method listens for
	 * changes to their searchText property.
	 */
	private TamanhoPizzaFilter tamanhofilter = new TamanhoPizzaFilter();
	private SaborPizzaFilter saborFilter = new SaborPizzaFilter();
	private BordaPizzaFilter bordaFilter = new BordaPizzaFilter();

	/**
	 * The flavour list picked by the type radio buttons (all, salgado or doce). The flavour text
	 * filter narrows this list, and rebuilds after a flavour is added or removed redraw from the
	 * whole of it.
	 */
	private List<SaborPizza> sabores;

	/**
	 * The caller's own object. Every choice is written straight into it, so the caller sees the
	 * changes without any copy-back step.
	 */
	private IPizza pizza;

	private TabFolder tabFolder;

	private TableViewer tvSabores;

	/**
	 * The summary labels are filled only through the bindings made in initDataBindings.
	 */
	private Label lblDescricaoTamanho;
	private Label lblValorTamanho;

	private Label lblDescricaoBorda;
	private Label lblValorBorda;

	private Label lblDescricaoTipo;
	private Label lblValorTipo;

	private Label lblValorTotal;

	private Label lblInformacoes;

	/**
	 * Kept as fields so card clicks and the remove menu can rebuild a grid after the tab methods
	 * have returned.
	 */
	private ScrolledComposite scrolledCompositeTamanho;
	private ScrolledComposite scrolledCompositeBorda;
	private ScrolledComposite scrolledCompositeSabor;

	/**
	 * Create the dialog.
	 * 
	 * @param pizza
	 */
	public MontagemPizzaDialog(IPizza pizza) {
		// The dialog starts with a border already chosen, so the border check in okPressed fails
		// only if getBordaPadrao gives null.
		this.pizza = pizza;
		this.pizza.setBordaPizza(bordaViewModel.getBordaPadrao());
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The tab folder goes in its own container, and the summary grid is added to area after
		// it, so the summary sits below the tabs.
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Verificar se o tamanho da pizza da pizza foi informado
				// para poder redirecionar para as abas de sabores e bordas
				if (tabFolder.getSelectionIndex() > 0 && pizza.getTamanhoPizza() == null) {
					// Tab indices come from the order of the tabItem calls at the end of this
					// method: 0 is size, 1 is flavour and 2 is border.
					tabFolder.setSelection(0);
					NotifierHelper.notifyWarn("Atenção!", "Informe o tamanho da pizza.");
				}
			}
		});

		// Five-column summary grid. The flavour section takes one column and two rows. Size,
		// border, type and total fill the other four columns of the first row, and the information
		// section spans four columns on the second row.
		Composite compositeRevisao = new Composite(area, SWT.NONE);
		compositeRevisao.setLayout(new GridLayout(5, false));
		compositeRevisao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(compositeRevisao);
		formToolkit.paintBordersFor(compositeRevisao);

		// SABORES
		Section sctnSaboresSelecionados = formToolkit.createSection(compositeRevisao, Section.TITLE_BAR);
		sctnSaboresSelecionados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnSaboresSelecionados);
		sctnSaboresSelecionados.setText("SABORES");

		Composite composite = new Composite(sctnSaboresSelecionados, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnSaboresSelecionados.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		// Rows are the pizza's flavour join objects, either SaborPizzaItemDelivery or
		// SaborPizzaItemContaGourmet depending on the pizza's class. initDataBindings sets the
		// input.
		tvSabores = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvSabores.setContentProvider(ArrayContentProvider.getInstance());
		// Selecting a row shows that flavour's ingredient list in the information label, as
		// hovering over a flavour card does.
		tvSabores.addSelectionChangedListener(event -> {
			Object saborSelecionado = SelectionHelper.getObject(tvSabores.getSelection());
			if (saborSelecionado == null)
				return;

			if (saborSelecionado instanceof SaborPizzaItemDelivery)
				inserirInformacoesExtra(((SaborPizzaItemDelivery) saborSelecionado).getSabor());

			if (saborSelecionado instanceof SaborPizzaItemContaGourmet)
				inserirInformacoesExtra(((SaborPizzaItemContaGourmet) saborSelecionado).getSabor());
		});
		
		Table tableSabores = tvSabores.getTable();
		tableSabores.setLinesVisible(true);
		tableSabores.setHeaderVisible(true);
		GridData gdTableSabores = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTableSabores.heightHint = 85;
		tableSabores.setLayoutData(gdTableSabores);
		formToolkit.paintBordersFor(tableSabores);

		TableViewerColumn tvcDescricaoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		tvcDescricaoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				
				// Any element that is neither join type shows as an empty cell instead of failing.
				if (element instanceof SaborPizzaItemDelivery)
					return ((SaborPizzaItemDelivery) element).getSabor().getDescricao();

				if (element instanceof SaborPizzaItemContaGourmet)
					return ((SaborPizzaItemContaGourmet) element).getSabor().getDescricao();
				
				return "";
			}
		});
		TableColumn tblclmnDescricaoSabor = tvcDescricaoSabor.getColumn();
		tblclmnDescricaoSabor.setWidth(190);
		tblclmnDescricaoSabor.setText("Descrição");

		TableViewerColumn tvcTipoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		tvcTipoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				if (element instanceof SaborPizzaItemDelivery)
					return ((SaborPizzaItemDelivery) element).getSabor().getTipoPizza().getDescricao();

				if (element instanceof SaborPizzaItemContaGourmet)
					return ((SaborPizzaItemContaGourmet) element).getSabor().getTipoPizza().getDescricao();

				return "";
			}
		});
		TableColumn tblclmnTipo = tvcTipoSabor.getColumn();
		tblclmnTipo.setWidth(100);
		tblclmnTipo.setText("Tipo");

		// A context menu on the table is the only way shown here to take a flavour back out.
		Menu menu = new Menu(tvSabores.getTable());
		tvSabores.getTable().setMenu(menu);

		MenuItem mntmRemoverSabor = new MenuItem(menu, SWT.NONE);
		mntmRemoverSabor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Object saborSelecionado = SelectionHelper.getObject(tvSabores.getSelection());
				if (saborSelecionado == null)
					return;

				// Removes the exact selected join object from the pizza's list. The type is then
				// recomputed and the flavour cards redrawn so the removed flavour loses its
				// selected colour.
				pizza.getSaboresPizza().remove(saborSelecionado);
				tvSabores.refresh();
				
				selecionarTipoPizza();
				criarCartoesSabores(scrolledCompositeSabor, sabores);
				tabFolder.layout(true, true);
			}
		});
		mntmRemoverSabor.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverSabor.setText("Remover");

		// TAMANHO
		Section sctnTamanho = formToolkit.createSection(compositeRevisao, Section.TITLE_BAR);
		GridData gdSctnTamanho = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		// The size, border, type and total sections all use the same 126-pixel width hint, so the
		// four summary boxes line up.
		gdSctnTamanho.widthHint = 126;
		sctnTamanho.setLayoutData(gdSctnTamanho);
		formToolkit.paintBordersFor(sctnTamanho);
		sctnTamanho.setText("TAMANHO");

		Composite compositeSctnTamanho = new Composite(sctnTamanho, SWT.BORDER);
		formToolkit.adapt(compositeSctnTamanho);
		formToolkit.paintBordersFor(compositeSctnTamanho);
		sctnTamanho.setClient(compositeSctnTamanho);
		compositeSctnTamanho.setLayout(new GridLayout(1, false));

		lblDescricaoTamanho = new Label(compositeSctnTamanho, SWT.NONE);
		lblDescricaoTamanho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblDescricaoTamanho.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDescricaoTamanho, true, true);

		lblValorTamanho = new Label(compositeSctnTamanho, SWT.NONE);
		lblValorTamanho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblValorTamanho.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblValorTamanho, true, true);

		// BORDA
		Section sctnBorda = formToolkit.createSection(compositeRevisao, Section.TITLE_BAR);
		GridData gdSctnBorda = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnBorda.widthHint = 126;
		sctnBorda.setLayoutData(gdSctnBorda);
		formToolkit.paintBordersFor(sctnBorda);
		sctnBorda.setText("BORDA");

		Composite compositeSctnBorda = new Composite(sctnBorda, SWT.BORDER);
		formToolkit.adapt(compositeSctnBorda);
		formToolkit.paintBordersFor(compositeSctnBorda);
		sctnBorda.setClient(compositeSctnBorda);
		compositeSctnBorda.setLayout(new GridLayout(1, false));

		lblDescricaoBorda = new Label(compositeSctnBorda, SWT.NONE);
		lblDescricaoBorda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblDescricaoBorda.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDescricaoBorda, true, true);

		lblValorBorda = new Label(compositeSctnBorda, SWT.NONE);
		lblValorBorda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblValorBorda.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblValorBorda, true, true);

		// TIPO PIZZA
		Section sctnTipo = formToolkit.createSection(compositeRevisao, Section.TITLE_BAR);
		GridData gdSctnTipo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnTipo.widthHint = 126;
		sctnTipo.setLayoutData(gdSctnTipo);
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("TIPO");

		Composite compositeSctnTipo = new Composite(sctnTipo, SWT.BORDER);
		formToolkit.adapt(compositeSctnTipo);
		formToolkit.paintBordersFor(compositeSctnTipo);
		sctnTipo.setClient(compositeSctnTipo);
		compositeSctnTipo.setLayout(new GridLayout(1, false));

		lblDescricaoTipo = new Label(compositeSctnTipo, SWT.NONE);
		lblDescricaoTipo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblDescricaoTipo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDescricaoTipo, true, true);
		// Starting text only. initDataBindings at the end of createDialogArea binds this label to
		// the pizza, and the binding sets its text from then on.
		lblDescricaoTipo.setText("Tradicional");

		lblValorTipo = new Label(compositeSctnTipo, SWT.NONE);
		lblValorTipo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblValorTipo.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblValorTipo, true, true);
		lblValorTipo.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));

		// TOTAL
		Section sctnTotal = formToolkit.createSection(compositeRevisao, Section.TITLE_BAR);
		GridData gdSctnTotal = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnTotal.widthHint = 126;
		sctnTotal.setLayoutData(gdSctnTotal);
		formToolkit.paintBordersFor(sctnTotal);
		sctnTotal.setText("TOTAL");

		Composite compositeSctnTotal = new Composite(sctnTotal, SWT.BORDER);
		formToolkit.adapt(compositeSctnTotal);
		formToolkit.paintBordersFor(compositeSctnTotal);
		sctnTotal.setClient(compositeSctnTotal);
		compositeSctnTotal.setLayout(new GridLayout(1, false));
		// Same light yellow that getBackground gives unselected cards.
		compositeSctnTotal.setBackground(SWTResourceManager.getColor(255, 255, 225));

		lblValorTotal = new Label(compositeSctnTotal, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		lblValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		formToolkit.adapt(lblValorTotal, true, true);
		lblValorTotal.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
		lblValorTotal.setBackground(SWTResourceManager.getColor(255, 255, 225));

		// INFORMAÇÕES EXTRAS PARA COMPOSES
		Section sctnInformacoesExtra = formToolkit.createSection(compositeRevisao, Section.TITLE_BAR);
		sctnInformacoesExtra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnInformacoesExtra);
		sctnInformacoesExtra.setText("INFORMAÇÕES");

		Composite compositeInformacoesExtra = new Composite(sctnInformacoesExtra, SWT.NONE);
		formToolkit.adapt(compositeInformacoesExtra);
		formToolkit.paintBordersFor(compositeInformacoesExtra);
		sctnInformacoesExtra.setClient(compositeInformacoesExtra);
		compositeInformacoesExtra.setLayout(new GridLayout(1, false));

		// SWT.WRAP together with the 30-pixel height hint wraps long ingredient lists inside the
		// label instead of widening the summary grid.
		lblInformacoes = new Label(compositeInformacoesExtra, SWT.WRAP);
		GridData gdLblInformacoes = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblInformacoes.heightHint = 30;
		lblInformacoes.setLayoutData(gdLblInformacoes);
		formToolkit.adapt(lblInformacoes, true, true);
		lblInformacoes.setText("Selecione um tamanho");

		// Call order fixes the tab indices that the tab listener and acaoCartaoSelecionado use
		// with setSelection.
		tabItemTamanho();
		tabItemSabor();
		tabItemBorda();

		// Must come after every summary label and tvSabores exist, since it binds all of them.
		initDataBindings();
		return area;
	}

	/**
	 * ABA DE SELEÇÃO DE TAMANHO
	 */
	private void tabItemTamanho() {
		TabItem tabItemTamanho = new TabItem(tabFolder, SWT.NONE);
		tabItemTamanho.setText("Tamanho");
		tabItemTamanho.setImage(ResourceManager.getPluginImage("pizza/tamanho16.png"));

		Composite compositeTabItemTamanho = new Composite(tabFolder, SWT.NONE);
		tabItemTamanho.setControl(compositeTabItemTamanho);
		compositeTabItemTamanho.setLayout(new GridLayout(1, false));

		Text txtFiltroTamanho = new Text(compositeTabItemTamanho, SWT.BORDER);
		GridData gdTxtCom = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtCom.widthHint = 300;
		txtFiltroTamanho.setLayoutData(gdTxtCom);
		formToolkit.adapt(txtFiltroTamanho, true, true);
		txtFiltroTamanho.setMessage("Digite o tamanho");

		// Both expand flags are set, so the card grid fills the visible area and scroll bars
		// appear only when the grid's computed minimum size is larger.
		scrolledCompositeTamanho = new ScrolledComposite(compositeTabItemTamanho, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledCompositeTamanho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeTamanho);
		formToolkit.paintBordersFor(scrolledCompositeTamanho);
		scrolledCompositeTamanho.setExpandHorizontal(true);
		scrolledCompositeTamanho.setExpandVertical(true);
		scrolledCompositeTamanho.setBackground(SWTResourceManager.getColor(255, 190, 190));

		// The first grid is ordered by findAllOrderValor. Filtered grids are drawn from findAll
		// instead.
		criarCartoesTamanho(scrolledCompositeTamanho, tamanhoViewModel.findAllOrderValor());

		bindFiltroTamanho(txtFiltroTamanho, scrolledCompositeTamanho);

		tabFolder.layout(true, true);
	}

	/**
	 * ABA DE SELEÇÃO DE SABOR
	 */
	private void tabItemSabor() {
		TabItem tabItemSabor = new TabItem(tabFolder, SWT.NONE);
		tabItemSabor.setText("Sabor");
		tabItemSabor.setImage(ResourceManager.getPluginImage("pizza/sabor16.png"));

		Composite compositeTabItemSabor = new Composite(tabFolder, SWT.NONE);
		tabItemSabor.setControl(compositeTabItemSabor);
		// Six columns: the filter text spans two, then the "Tipo:" label and the three radio
		// buttons take one each. The scrolled area below spans all six.
		compositeTabItemSabor.setLayout(new GridLayout(6, false));

		Text txtFiltroSabor = new Text(compositeTabItemSabor, SWT.BORDER);
		GridData gdTxtCom = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtCom.widthHint = 300;
		txtFiltroSabor.setLayoutData(gdTxtCom);
		formToolkit.adapt(txtFiltroSabor, true, true);
		txtFiltroSabor.setMessage("Digite o sabor");

		Label lblTipoSabor = new Label(compositeTabItemSabor, SWT.NONE);
		formToolkit.adapt(lblTipoSabor, true, true);
		lblTipoSabor.setText("Tipo:");

		Button btnAmbos = new Button(compositeTabItemSabor, SWT.RADIO);
		// Ambos starts selected to match the alphabetical list of all flavours loaded into sabores
		// below.
		btnAmbos.setSelection(true);
		formToolkit.adapt(btnAmbos, true, true);
		btnAmbos.setText("Ambos");
		
		Button btnSalgado = new Button(compositeTabItemSabor, SWT.RADIO);
		formToolkit.adapt(btnSalgado, true, true);
		btnSalgado.setText("Salgado");
		
		Button btnDoce = new Button(compositeTabItemSabor, SWT.RADIO);
		formToolkit.adapt(btnDoce, true, true);
		btnDoce.setText("Doce");
		
		scrolledCompositeSabor = new ScrolledComposite(compositeTabItemSabor, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledCompositeSabor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		scrolledCompositeSabor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(scrolledCompositeSabor);
		formToolkit.paintBordersFor(scrolledCompositeSabor);
		scrolledCompositeSabor.setExpandHorizontal(true);
		scrolledCompositeSabor.setExpandVertical(true);

		// Each radio handler clears the filter text first, then reloads sabores for its type and
		// rebuilds the grid. Clearing the text also sets off the delayed filter, which with empty
		// text redraws the same new list.
		btnAmbos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtFiltroSabor.setText("");
				sabores = saborViewModel.findAllByOrdemAlfabetica();
				criarCartoesSabores(scrolledCompositeSabor, sabores);
				tabFolder.layout(true, true);
			}
		});
		btnSalgado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtFiltroSabor.setText("");
				sabores = saborViewModel.findAllByTipo(TipoSaborEnum.SALGADO);
				criarCartoesSabores(scrolledCompositeSabor, sabores);
				tabFolder.layout(true, true);
			}
		});
		btnDoce.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtFiltroSabor.setText("");
				sabores = saborViewModel.findAllByTipo(TipoSaborEnum.DOCE);
				criarCartoesSabores(scrolledCompositeSabor, sabores);
				tabFolder.layout(true, true);
			}
		});

		// Loaded here as well as in the Ambos handler, because the radio's starting selection does
		// not send a selection event.
		sabores = saborViewModel.findAllByOrdemAlfabetica();
		criarCartoesSabores(scrolledCompositeSabor, sabores);

		bindFiltroSabor(txtFiltroSabor, scrolledCompositeSabor);

		tabFolder.layout(true, true);
	}

	/**
	 * ABA DE SELEÇÃO DE BORDA
	 */
	private void tabItemBorda() {
		TabItem tabItemBorda = new TabItem(tabFolder, SWT.NONE);
		tabItemBorda.setText("Borda");
		tabItemBorda.setImage(ResourceManager.getPluginImage("pizza/borda16.png"));

		Composite compositeTabItemBorda = new Composite(tabFolder, SWT.NONE);
		tabItemBorda.setControl(compositeTabItemBorda);
		compositeTabItemBorda.setLayout(new GridLayout(1, false));

		Text txtFiltroBorda = new Text(compositeTabItemBorda, SWT.BORDER);
		GridData gdTxtCom = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtCom.widthHint = 300;
		txtFiltroBorda.setLayoutData(gdTxtCom);
		formToolkit.adapt(txtFiltroBorda, true, true);
		txtFiltroBorda.setMessage("Digite a borda");

		scrolledCompositeBorda = new ScrolledComposite(compositeTabItemBorda, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledCompositeBorda.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		scrolledCompositeBorda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeBorda);
		formToolkit.paintBordersFor(scrolledCompositeBorda);
		scrolledCompositeBorda.setExpandHorizontal(true);
		scrolledCompositeBorda.setExpandVertical(true);

		// Borders are not sorted or filtered by type; all of them come from findAll.
		criarCartoesBordas(scrolledCompositeBorda, bordaViewModel.findAll());

		bindFiltroBordas(txtFiltroBorda, scrolledCompositeBorda);

		tabFolder.layout(true, true);
	}

	/**
	 * CARTÕES DE TAMANHOS
	 */
	private void criarCartoesTamanho(ScrolledComposite scrolledComposite, List<TamanhoPizza> tamanhos) {
		// Each call creates a new five-column grid and sets it as the scrolled composite's
		// content, so a rebuild replaces whatever grid was shown before.
		Composite compositeTamanho = formToolkit.createComposite(scrolledComposite, SWT.NONE);
		compositeTamanho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.adapt(compositeTamanho);
		formToolkit.paintBordersFor(compositeTamanho);
		compositeTamanho.setBackground(ResourceManager.getColor(255, 239, 234));
		compositeTamanho.setLayout(new GridLayout(5, true));

		for (TamanhoPizza tamanho : tamanhos) {
			criarItemCartao(tamanho, compositeTamanho);
		}

		scrolledComposite.setContent(compositeTamanho);
		// setMinSize uses the grid's natural size, so scrolling starts once the cards need more
		// room than the tab gives.
		scrolledComposite.setMinSize(compositeTamanho.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Both the line step and the page step of the vertical bar are 15 pixels.
		scrolledComposite.getVerticalBar().setPageIncrement(15);
		scrolledComposite.getVerticalBar().setIncrement(15);
		compositeTamanho.layout(true, true);
	}

	/**
	 * CARTÕES DE SABORES
	 */
	private void criarCartoesSabores(ScrolledComposite scrolledComposite, List<SaborPizza> sabores) {
		Composite compositeSabor = formToolkit.createComposite(scrolledComposite, SWT.NONE);
		compositeSabor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.adapt(compositeSabor);
		formToolkit.paintBordersFor(compositeSabor);
		compositeSabor.setBackground(ResourceManager.getColor(255, 239, 234));
		// Flavour cards use six equal columns. Size and border grids use five.
		compositeSabor.setLayout(new GridLayout(6, true));

		for (SaborPizza sabor : sabores) {
			criarItemCartao(sabor, compositeSabor);
		}

		scrolledComposite.setContent(compositeSabor);
		scrolledComposite.setMinSize(compositeSabor.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.getVerticalBar().setPageIncrement(15);
		scrolledComposite.getVerticalBar().setIncrement(15);
		// The scrolled composite is laid out as well as the grid, so a shorter list after
		// filtering resizes at once.
		scrolledComposite.layout(true, true);
		compositeSabor.layout(true, true);
	}

	/**
	 * CARTÕES DE BORDAS
	 */
	private void criarCartoesBordas(ScrolledComposite scrolledComposite, List<BordaPizza> bordas) {
		Composite compositeBorda = formToolkit.createComposite(scrolledComposite, SWT.NONE);
		compositeBorda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.adapt(compositeBorda);
		formToolkit.paintBordersFor(compositeBorda);
		compositeBorda.setBackground(ResourceManager.getColor(255, 239, 234));
		compositeBorda.setLayout(new GridLayout(5, true));

		// The loop variable is named sabor but holds a BordaPizza.
		for (BordaPizza sabor : bordas) {
			criarItemCartao(sabor, compositeBorda);
		}

		scrolledComposite.setContent(compositeBorda);
		scrolledComposite.setMinSize(compositeBorda.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.getVerticalBar().setPageIncrement(15);
		scrolledComposite.getVerticalBar().setIncrement(15);
		scrolledComposite.layout(true, true);
		compositeBorda.layout(true, true);
	}

	/**
	 * CRIAR CARTÃO
	 */
	public void criarItemCartao(IComponentePizza componentePizza, Composite composite) {

		// Each card asks for about 120 by 70 pixels. Width grows to share the grid's equal
		// columns.
		Composite compositeCartao = new Composite(composite, SWT.BORDER);
		GridData gdCompositeCartao = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdCompositeCartao.heightHint = 70;
		gdCompositeCartao.widthHint = 120;
		compositeCartao.setLayoutData(gdCompositeCartao);
		formToolkit.adapt(compositeCartao);
		formToolkit.paintBordersFor(compositeCartao);
		compositeCartao.setLayout(new GridLayout(1, false));
		// The background colour, and whether it marks the card as selected, is computed when the
		// card is built. A selection change is shown only by rebuilding the grid.
		compositeCartao.setBackground(getBackground(componentePizza));
		// The same mouseUp action goes on the card and on both of its labels, because SWT sends a
		// click to the control under the pointer, not to its parent.
		compositeCartao.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				acaoCartaoSelecionado(componentePizza);
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		Label lblDescricao = new Label(compositeCartao, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblDescricao.setAlignment(SWT.CENTER);
		lblDescricao.setFont(SWTResourceManager.getFont("", 12, SWT.BOLD));
		lblDescricao.setBackground(getBackground(componentePizza));
		lblDescricao.setText(componentePizza.getDescricao());
		lblDescricao.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				acaoCartaoSelecionado(componentePizza);
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		Label lblValor = new Label(compositeCartao, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblValor.setAlignment(SWT.CENTER);
		lblValor.setBackground(getBackground(componentePizza));
		// A component with a value shows it as currency. A flavour without a value shows its pizza
		// type's description instead, and any other component without a value leaves the line
		// empty.
		if (componentePizza.getValor() != null) {
			lblValor.setText(NumberFormat.getCurrencyInstance().format(componentePizza.getValor()));
			lblValor.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		} else if (componentePizza instanceof SaborPizza) {
			lblValor.setText(((SaborPizza) componentePizza).getTipoPizza().getDescricao());
		}
		lblValor.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				acaoCartaoSelecionado(componentePizza);
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Must run after both labels are added, because criarEfeitoMouse attaches listeners to the
		// children that exist at that moment.
		criarEfeitoMouse(compositeCartao, componentePizza);
	}

	private void criarEfeitoMouse(Composite composite, IComponentePizza componentePizza) {
		// The card and each child get the same enter and exit handlers. Moving the pointer from
		// the card body onto a label fires exit on the card and then enter on the label, so the
		// highlight and information text are set again right away.
		composite.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
			}

			@Override
			public void mouseExit(MouseEvent e) {
				composite.setBackground(getBackground(componentePizza));
				for (Control subControl : composite.getChildren()) {
					subControl.setBackground(getBackground(componentePizza));
				}
				// Leaving a card clears the information text, even if it was set by selecting a
				// row in tvSabores.
				lblInformacoes.setText("");
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				composite.setBackground(getBackgroundWhitFocus());
				for (Control subControl : composite.getChildren()) {
					subControl.setBackground(getBackgroundWhitFocus());
				}
				inserirInformacoesExtra(componentePizza);
			}
		});
		for (Control control : composite.getChildren()) {
			control.addMouseTrackListener(new MouseTrackListener() {
				
				@Override
				public void mouseHover(MouseEvent e) {}
				
				@Override
				public void mouseExit(MouseEvent e) {
					composite.setBackground(getBackground(componentePizza));
					for (Control subControl : composite.getChildren()) {
						subControl.setBackground(getBackground(componentePizza));
					}
					lblInformacoes.setText("");
				}
				
				@Override
				public void mouseEnter(MouseEvent e) {
					composite.setBackground(getBackgroundWhitFocus());
					for (Control subControl : composite.getChildren()) {
						subControl.setBackground(getBackgroundWhitFocus());
					}
					inserirInformacoesExtra(componentePizza);
				}
			});
		}
	}

	/**
	 * Green for the chosen size, the chosen border, or any flavour already in the pizza's list.
	 * Anything else gets the same light yellow as the total box. For example, with a pizza holding
	 * one join for flavour X, X's card is green and every other flavour card is yellow.
	 */
	private Color getBackground(IComponentePizza componente) {
		if (componente instanceof TamanhoPizza && componente.equals(pizza.getTamanhoPizza())) {
			return SWTResourceManager.getColor(219, 255, 229);
		} else if (componente instanceof BordaPizza && componente.equals(pizza.getBordaPizza())) {
			return SWTResourceManager.getColor(219, 255, 229);
		} else if (componente instanceof SaborPizza) {
			// The flavour check works only for ItemDelivery and ItemContaGourmet pizzas. Any other
			// IPizza leaves every flavour card unselected in colour.
			if (pizza instanceof ItemDelivery) {
				ItemDelivery item = (ItemDelivery) pizza;
				for (SaborPizzaItemDelivery sabor : item.getSaboresPizza()) {
					if (sabor.getSabor().equals(componente))
						return SWTResourceManager.getColor(219, 255, 229);
				}
			}
			if (pizza instanceof ItemContaGourmet) {
				ItemContaGourmet item = (ItemContaGourmet) pizza;
				for (SaborPizzaItemContaGourmet sabor : item.getSaboresPizza()) {
					if (sabor.getSabor().equals(componente))
						return SWTResourceManager.getColor(219, 255, 229);
				}
			}
		}

		return SWTResourceManager.getColor(255, 255, 225);
	}

	private static Color getBackgroundWhitFocus() {
		return SWTResourceManager.getColor(255, 250, 166);
	}

	/**
	 * Borders change nothing here, so hovering a border card after an exit leaves the information
	 * label empty.
	 */
	private void inserirInformacoesExtra(IComponentePizza componentePizza) {
		if (componentePizza instanceof TamanhoPizza)
			lblInformacoes.setText(((TamanhoPizza) componentePizza).getInformacaoExtra());
		if (componentePizza instanceof SaborPizza)
			lblInformacoes.setText(((SaborPizza) componentePizza).getListaIngredientes());
	}

	private void acaoCartaoSelecionado(IComponentePizza componentePizza) {
		// The work is queued on the display thread and runs after the current mouse event has been
		// handled.
		Display.getDefault().asyncExec(() -> {
			if (componentePizza instanceof TamanhoPizza) {
				// Example: a pizza with 3 flavours and a new size allowing 2 gives 3 > 2, so the
				// question is asked. Moving to a size that allows 3 or more skips it and keeps the
				// flavours.
				if (!pizza.getSaboresPizza().isEmpty() && pizza.getSaboresPizza().size() > ((TamanhoPizza) componentePizza).getQuantidadeSabores()) {
					// The dialog result is compared with YES_ID, and any other answer leaves the
					// current size and flavours as they are.
					if (MessageHelper.openQuestionWarnYesNo(String.format("O tamanho '%s' permite %s sabores e %s foram selecionados. Ao reduzir o tamanho todos os sabores serão removidos.%nDeseja trocar mesmo assim?", ((TamanhoPizza) componentePizza).getDescricao(), ((TamanhoPizza) componentePizza).getQuantidadeSabores(), pizza.getSaboresPizza().size())) != IDialogConstants.YES_ID)
						return;
					
					// Only the flavour list is cleared here. The pizza type set by
					// selecionarTipoPizza is not recomputed on this path.
					pizza.getSaboresPizza().clear();
					tvSabores.refresh();
				}
				
				pizza.setTamanhoPizza((TamanhoPizza) componentePizza);
				// Rebinding makes the summary labels reread the new size's description and value
				// and the total.
				initDataBindings();
				// Moves to the flavour tab and then redraws the size grid so the new size's card
				// turns green.
				tabFolder.setSelection(1);
				criarCartoesTamanho(scrolledCompositeTamanho, tamanhoViewModel.findAllOrderValor());
				tabFolder.layout(true, true);
			}
			if (componentePizza instanceof SaborPizza) {
				// Assumes a size is set. The tab listener sends the user back to the size tab
				// while it is null. Example: a size allowing 2 with 2 flavours added gives 2 == 2,
				// so a message is shown and nothing is added.
				if (pizza.getSaboresPizza().size() == pizza.getTamanhoPizza().getQuantidadeSabores()) {
					MessageHelper.openInformation(String.format("O tamanho '%s' permite %s sabores e todos já foram adicionados!", pizza.getTamanhoPizza().getDescricao(), pizza.getTamanhoPizza().getQuantidadeSabores()));
					return;
				}
				
				// Each click wraps the flavour in a new join object that points back to the pizza.
				// Clicking the same flavour twice adds two entries, and both count toward the
				// size's limit.
				if (pizza instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) pizza;
					SaborPizzaItemDelivery saborItem = new SaborPizzaItemDelivery();
					saborItem.setSabor((SaborPizza) componentePizza);
					saborItem.setItemDelivery(item);
					item.getSaboresPizza().add(saborItem);
				}
				
				if (pizza instanceof ItemContaGourmet) {
					ItemContaGourmet item = (ItemContaGourmet) pizza;
					SaborPizzaItemContaGourmet saborItem = new SaborPizzaItemContaGourmet();
					saborItem.setSabor((SaborPizza) componentePizza);
					saborItem.setItemContaGourmet(item);
					item.getSaboresPizza().add(saborItem);
				}
				
				tvSabores.refresh();
				// The type is recomputed before the flavour grid is redrawn, and
				// selecionarTipoPizza also rebinds the summary labels.
				selecionarTipoPizza();
				criarCartoesSabores(scrolledCompositeSabor, sabores);
				tabFolder.layout(true, true);
				// Once the last allowed flavour is added, the dialog moves to the border tab at
				// index 2.
				if (pizza.getSaboresPizza().size() == pizza.getTamanhoPizza().getQuantidadeSabores())
					tabFolder.setSelection(2);
			}
			if (componentePizza instanceof BordaPizza) {
				pizza.setBordaPizza((BordaPizza) componentePizza);
				criarCartoesBordas(scrolledCompositeBorda, bordaViewModel.findAll());
				tabFolder.layout(true, true);
				// Rebound after the grid is redrawn so the border labels and the total show the
				// new border.
				initDataBindings();
			}
		});
	}

	/**
	 * Sets the pizza type to the costliest type among the chosen flavours. It starts from null, so
	 * an empty flavour list leaves the type null. Example: flavours with type values 0 and 5 give
	 * 5, since compareTo < 0 swaps in any type worth more than the current one.
	 */
	private void selecionarTipoPizza() {
		if (pizza instanceof ItemDelivery) {
			ItemDelivery item = (ItemDelivery) pizza;
			pizza.setTipoPizza(null);
			for (SaborPizzaItemDelivery sabor : item.getSaboresPizza()) {
				// On the first pass the type is set from that flavour, and the comparison right
				// after is then equal, so nothing more changes.
				if (pizza.getTipoPizza() == null)
					pizza.setTipoPizza(sabor.getSabor().getTipoPizza());
				if (pizza.getTipoPizza().getValor().compareTo(sabor.getSabor().getTipoPizza().getValor()) < 0)
					pizza.setTipoPizza(sabor.getSabor().getTipoPizza());
			}
		}
		if (pizza instanceof ItemContaGourmet) {
			ItemContaGourmet item = (ItemContaGourmet) pizza;
			pizza.setTipoPizza(null);
			for (SaborPizzaItemContaGourmet sabor : item.getSaboresPizza()) {
				if (pizza.getTipoPizza() == null)
					pizza.setTipoPizza(sabor.getSabor().getTipoPizza());
				if (pizza.getTipoPizza().getValor().compareTo(sabor.getSabor().getTipoPizza().getValor()) < 0)
					pizza.setTipoPizza(sabor.getSabor().getTipoPizza());
			}
		}
		// Rebinding is how the type and total labels pick up the new type.
		initDataBindings();
	}

	private void bindFiltroTamanho(Text txtFiltro, ScrolledComposite scrolledComposite) {
		// A local context that is not kept in a field. It only links the filter text to the
		// filter's searchText property.
		DataBindingContext ctx = new DataBindingContext();

		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(tamanhofilter);
		searchTextObservable.addValueChangeListener(new IValueChangeListener<Object>() {
			@Override
			public void handleValueChange(ValueChangeEvent<? extends Object> event) {
				// Rebuilding is queued on the display thread. The text is read from the widget
				// when the task runs, not taken from the event.
				Display.getDefault().asyncExec(() -> {
					List<TamanhoPizza> tamanhosFiltrados = Lists.newArrayList();
					for (TamanhoPizza tamanho : tamanhoViewModel.findAll()) {
						// The description is normalised and upper-cased, but the typed text is
						// only upper-cased before the contains test. Empty text matches every
						// size.
						if (FormatterHelper.normalizarString(tamanho.getDescricao().toUpperCase()).contains(txtFiltro.getText().toUpperCase())) {
							tamanhosFiltrados.add(tamanho);
						}
					}
					criarCartoesTamanho(scrolledComposite, tamanhosFiltrados);
					// Gives focus back to the filter field after the grid is replaced, so typing
					// can go on.
					txtFiltro.forceFocus();
				});
			}
		});

		// observeDelayed(500, ...) updates searchText only after 500 ms with no new keystrokes, so
		// the grid is rebuilt once per pause in typing and not once per key.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable, null, null);
	}

	private void bindFiltroSabor(Text txtFiltro, ScrolledComposite scrolledComposite) {
		DataBindingContext ctx = new DataBindingContext();

		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(saborFilter);
		searchTextObservable.addValueChangeListener(new IValueChangeListener<Object>() {
			@Override
			public void handleValueChange(ValueChangeEvent<? extends Object> event) {
				Display.getDefault().asyncExec(() -> {
					List<SaborPizza> saboresFiltrados = Lists.newArrayList();
					// Filters from the sabores field, so the text filter stays within the type
					// picked by the radio buttons.
					for (SaborPizza sabor : sabores) {
						if (FormatterHelper.normalizarString(sabor.getDescricao().toUpperCase()).contains(txtFiltro.getText().toUpperCase())) {
							saboresFiltrados.add(sabor);
						}
					}
					criarCartoesSabores(scrolledComposite, saboresFiltrados);
					txtFiltro.forceFocus();
				});
			}
		});

		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable, null, null);
	}

	private void bindFiltroBordas(Text txtFiltro, ScrolledComposite scrolledComposite) {
		DataBindingContext ctx = new DataBindingContext();

		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(bordaFilter);
		searchTextObservable.addValueChangeListener(new IValueChangeListener<Object>() {
			@Override
			public void handleValueChange(ValueChangeEvent<? extends Object> event) {
				Display.getDefault().asyncExec(() -> {
					List<BordaPizza> bordasFiltrados = Lists.newArrayList();
					// Like the size filter, this reloads the full list through findAll each time.
					for (BordaPizza borda : bordaViewModel.findAll()) {
						if (FormatterHelper.normalizarString(borda.getDescricao().toUpperCase()).contains(txtFiltro.getText().toUpperCase())) {
							bordasFiltrados.add(borda);
						}
					}
					criarCartoesBordas(scrolledComposite, bordasFiltrados);
					txtFiltro.forceFocus();
				});
			}
		});

		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable, null, null);
	}

	@Override
	protected void okPressed() {
		
		// Checks run in the order size, border, flavours. The first one that fails shows an error
		// notification and returns without closing the dialog. The pizza type is not checked.
		if (pizza.getTamanhoPizza() == null) {
			NotifierHelper.notifyErro("Informe o tamanho", "Informe o tamanho da pizza para prosseguir");
			return;
		}

		if (pizza.getBordaPizza() == null) {
			NotifierHelper.notifyErro("Informe a borda", "Informe a borda da pizza para prosseguir");
			return;
		}
		
		// A null flavour list is treated the same as an empty one.
		if (pizza.getSaboresPizza() == null || pizza.getSaboresPizza().isEmpty()) {
			NotifierHelper.notifyErro("Informe os sabores", "Informe os sabores da pizza (no mínimo 01 sabor) para prosseguir");
			return;
		}

		super.okPressed();
	}
	
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 900 by 760 pixels, big enough for a six-column flavour grid and
		// the summary area.
		return new Point(900, 760);
	}

	@Override
	public String getTitleDialog() {
		return "Montagem da pizza";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os componentes da pizza para efetuar a montagem";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("pizza/pizza38.png");
	}
	
	/**
	 * PojoProperties observables read the pizza's properties but do not listen for changes to a
	 * plain object, so every change to the pizza is followed by a call here. Building a new
	 * context rereads all values into the labels.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextLblDescricaoTamanhoObserveWidget = WidgetProperties.text().observe(lblDescricaoTamanho);
		// Nested paths such as tamanhoPizza.descricao read the description of whatever size the
		// pizza holds when the binding is made.
		IObservableValue<Object> tamanhoPizzaDescricaoPizzaObserveValue = PojoProperties.value("tamanhoPizza.descricao").observe(pizza);
		bindingContext.bindValue(observeTextLblDescricaoTamanhoObserveWidget, tamanhoPizzaDescricaoPizzaObserveValue, null, null);

		IObservableValue<String> observeTextLblValorTamanhoObserveWidget = WidgetProperties.text().observe(lblValorTamanho);
		IObservableValue<Object> tamanhoPizzavalorPizzaObserveValue = PojoProperties.value("tamanhoPizza.valor").observe(pizza);
		// Money values go through the converters from DataBindHelper. The string-to-BigDecimal one
		// covers the label-to-pizza direction.
		bindingContext.bindValue(observeTextLblValorTamanhoObserveWidget, tamanhoPizzavalorPizzaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 10));

		IObservableValue<String> observeTextLblDescricaoBordaObserveWidget = WidgetProperties.text().observe(lblDescricaoBorda);
		IObservableValue<Object> bordaPizzaDescricaoPizzaObserveValue = PojoProperties.value("bordaPizza.descricao").observe(pizza);
		bindingContext.bindValue(observeTextLblDescricaoBordaObserveWidget, bordaPizzaDescricaoPizzaObserveValue, null, null);

		IObservableValue<String> observeTextLblValorBordaObserveWidget = WidgetProperties.text().observe(lblValorBorda);
		IObservableValue<Object> bordaPizzavalorPizzaObserveValue = PojoProperties.value("bordaPizza.valor").observe(pizza);
		bindingContext.bindValue(observeTextLblValorBordaObserveWidget, bordaPizzavalorPizzaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 10));

		IObservableValue<String> observeTextLblDescricaoTipoObserveWidget = WidgetProperties.text().observe(lblDescricaoTipo);
		IObservableValue<Object> tipoPizzaDescricaoPizzaObserveValue = PojoProperties.value("tipoPizza.descricao").observe(pizza);
		bindingContext.bindValue(observeTextLblDescricaoTipoObserveWidget, tipoPizzaDescricaoPizzaObserveValue, null, null);

		IObservableValue<String> observeTextLblValorTipoObserveWidget = WidgetProperties.text().observe(lblValorTipo);
		IObservableValue<Object> tipoPizzavalorPizzaObserveValue = PojoProperties.value("tipoPizza.valor").observe(pizza);
		bindingContext.bindValue(observeTextLblValorTipoObserveWidget, tipoPizzavalorPizzaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 10));

		IObservableValue<String> observeTextLblValorTotalPizzaObserveWidget = WidgetProperties.text().observe(lblValorTotal);
		IObservableValue<Object> valorTotalPizzavalorPizzaObserveValue = PojoProperties.value("valorTotalPizza").observe(pizza);
		bindingContext.bindValue(observeTextLblValorTotalPizzaObserveWidget, valorTotalPizzavalorPizzaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 10));

		// The table's input is an observable over the pizza's saboresPizza list. Code that changes
		// that list calls tvSabores.refresh to redraw the rows.
		tvSabores.setInput(PojoProperties.list("saboresPizza").observe(pizza));

		return bindingContext;
	}
}
