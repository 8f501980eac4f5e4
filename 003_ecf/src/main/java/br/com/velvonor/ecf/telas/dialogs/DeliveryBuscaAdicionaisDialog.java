/*
 * Shows a dialog for choosing extras for one delivery item. It has an ADICIONAIS tab and an
 * OPCIONAIS tab, each split into COM and SEM sub-tabs that list the product's entries as tiles in
 * a four-column grid. Double-clicking a tile either adds a clone of that entry to listAdicionais
 * or, after a yes/no question, raises or lowers the quantity of a matching row; each change then
 * redraws the selection table and the item-count and money totals. Each sub-tab's search box
 * filters its catalog list 500 ms after typing stops and rebuilds the grid. The caller reads the
 * picks through getListAdicionais, and OK is refused while the product requires at least one pick
 * and none was made.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.telas.filtros.AdicionalProdutoFiltro;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Builds on VelvonorDialog by filling its dialog area and supplying title, message and image.
 * createDialogArea must run before any add, remove or filter path, because those paths use the
 * widgets it stores in the fields below.
 */
public class DeliveryBuscaAdicionaisDialog extends VelvonorDialog {

	/**
	 * Used only to record a failed clone when a tile is double-clicked.
	 */
	protected Logger log = Logger.getLogger(this.getClass());

	/**
	 * Toolkit bound to the default display; every form-styled composite, section and adapted
	 * widget in the dialog is created or adapted through this one instance.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ProdutoService serviceProduto = new ProdutoService();

	private ScrolledComposite scrolledCompositeAdicionalCom;
	private ScrolledComposite scrolledCompositeOpcionalCom;

	private Composite compositeAdicionalCom;
	private Composite compositeOpcionalCom;

	private Text txtCom;
	private Text txtCom2;

	private Composite compositeAdicionalSem;
	private Composite compositeOpcionalSem;

	private Text txtSem;
	private Text txtSem2;

	private ScrolledComposite scrolledCompositeAdicionalSem;
	private ScrolledComposite scrolledCompositeOpcionalSem;

	private AdicionalProdutoFiltro filtroAdicional = new AdicionalProdutoFiltro();
	private ItemDelivery itemDelivery;
	/**
	 * Rows picked so far. This same instance is the table input and what getListAdicionais hands
	 * back. Rows added by double-click are clones, so changing their quantity or flags never
	 * touches the catalog lists below.
	 */
	private List<AdicionalProduto> listAdicionais = Lists.newArrayList();
	private TableViewer tvAdicionais;
	private Label lblLbltotaladicionais;
	private Label lblLbltotalitens;
	/**
	 * When true, createDialogArea ends by selecting the OPCIONAIS tab (index 1) instead of
	 * focusing the COM search box.
	 */
	private boolean focusOnTabOpcional = false;
	
	/**
	 * Full catalogs loaded once per sub-tab. The filters always search these complete lists, so
	 * clearing a search box brings every tile back.
	 */
	private List<AdicionalProduto> listAdicionaisCom = Lists.newArrayList();
	private List<AdicionalProduto> listAdicionaisSem = Lists.newArrayList();
	private List<AdicionalProduto> listOpcionaisCom = Lists.newArrayList();
	private List<AdicionalProduto> listOpcionaisSem = Lists.newArrayList();
	
	
	/**
	 * Create the dialog.
	 * @param item
	 */
	public DeliveryBuscaAdicionaisDialog(ItemDelivery item) {
		super();
		this.itemDelivery = item;
	}
	
	/**
	 * Same as the one-argument constructor, but lets the caller open the dialog on the OPCIONAIS
	 * tab. itemDelivery must not be null, since createDialogArea reads its product straight away.
	 */
	public DeliveryBuscaAdicionaisDialog(ItemDelivery item, boolean focusOnTabOpcional) {
		super();
		this.itemDelivery = item;
		this.focusOnTabOpcional = focusOnTabOpcional;
	}

	/**
	 * Create contents of the dialog area.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		final GridLayout gridLayout_2 = new GridLayout(1, false);
		container.setLayout(gridLayout_2);

		getSectionDialog().setText("Adicionais/Opcionais");

		// Top-level folder whose tab order matters: ADICIONAIS is created first (index 0) and
		// OPCIONAIS second (index 1), which the selection at the end of this method relies on.
		final TabFolder tabFolderParent = new TabFolder(container, SWT.NONE);
		tabFolderParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));

		TabItem tbtmAdicionais = new TabItem(tabFolderParent, SWT.NONE);
		tbtmAdicionais.setImage(ResourceManager.getPluginImage(
				"br.com.velvonor.ecf",
				"assets/adicionalProduto/adicionalProduto16.png"));
		tbtmAdicionais.setText("ADICIONAIS");

		Composite compositeTabAdicionais = formToolkit.createComposite(
				tabFolderParent, SWT.NONE);
		tbtmAdicionais.setControl(compositeTabAdicionais);
		formToolkit.paintBordersFor(compositeTabAdicionais);
		compositeTabAdicionais.setLayout(new GridLayout(1, false));

		TabFolder tabFolder = new TabFolder(compositeTabAdicionais, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));

		TabItem tbtmCom = new TabItem(tabFolder, SWT.NONE);
		tbtmCom.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf",
				"assets/adicionalProduto/adicionalProduto16.png"));
		tbtmCom.setText("COM");

		Composite compositeTabCom = formToolkit.createComposite(tabFolder,
				SWT.NONE);
		tbtmCom.setControl(compositeTabCom);
		formToolkit.paintBordersFor(compositeTabCom);
		compositeTabCom.setLayout(new GridLayout(1, false));

		txtCom = new Text(compositeTabCom, SWT.BORDER);
		GridData gdTxtCom = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2,
				1);
		gdTxtCom.widthHint = 410;
		txtCom.setLayoutData(gdTxtCom);
		formToolkit.adapt(txtCom, true, true);
		txtCom.setMessage("Digite o adicional");

		// The scrolled composite must exist before buscarAdicionaisCom runs, because that call
		// puts the tile grid inside it and binds the filter to it.
		scrolledCompositeAdicionalCom = new ScrolledComposite(compositeTabCom,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledCompositeAdicionalCom
				.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		scrolledCompositeAdicionalCom.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeAdicionalCom);
		formToolkit.paintBordersFor(scrolledCompositeAdicionalCom);
		scrolledCompositeAdicionalCom.setExpandHorizontal(true);
		scrolledCompositeAdicionalCom.setExpandVertical(true);

		
		// Loads and draws the COM adicionais now, while the tab is being built, so the grid is
		// already filled when the dialog opens.
		buscarAdicionaisCom();

		TabItem tbtmSem = new TabItem(tabFolder, SWT.NONE);
		tbtmSem.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf",
				"assets/adicionalProduto/adicionalSem16.png"));
		tbtmSem.setText("SEM");

		Composite compositeTabSem = formToolkit.createComposite(tabFolder,
				SWT.NONE);
		tbtmSem.setControl(compositeTabSem);
		formToolkit.paintBordersFor(compositeTabSem);
		compositeTabSem.setLayout(new GridLayout(1, false));

		txtSem = new Text(compositeTabSem, SWT.BORDER);
		GridData gdTxtSubDepartamento = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 2, 1);
		gdTxtSubDepartamento.widthHint = 410;
		txtSem.setLayoutData(gdTxtSubDepartamento);
		formToolkit.adapt(txtSem, true, true);
		txtSem.setMessage("Digite o adicional");

		scrolledCompositeAdicionalSem = new ScrolledComposite(compositeTabSem,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledCompositeAdicionalSem
				.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		scrolledCompositeAdicionalSem.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeAdicionalSem);
		formToolkit.paintBordersFor(scrolledCompositeAdicionalSem);
		scrolledCompositeAdicionalSem.setExpandHorizontal(true);
		scrolledCompositeAdicionalSem.setExpandVertical(true);

		// Fills the SEM sub-tab. Its tiles go through criarCompositeSem, which hides the price.
		buscarAdicionaisSem();

		TabItem tbtmOpcionais = new TabItem(tabFolderParent, SWT.NONE);
		tbtmOpcionais.setImage(ResourceManager.getPluginImage(
				"br.com.velvonor.ecf",
				"assets/adicionalProduto/opcionais16.png"));
		tbtmOpcionais.setText("OPCIONAIS");

		Composite compositeTabOpcionais = formToolkit.createComposite(
				tabFolderParent, SWT.NONE);
		tbtmOpcionais.setControl(compositeTabOpcionais);
		formToolkit.paintBordersFor(compositeTabOpcionais);
		compositeTabOpcionais.setLayout(new GridLayout(1, false));

		TabFolder tabFolder2 = new TabFolder(compositeTabOpcionais, SWT.NONE);
		tabFolder2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));

		TabItem tbtmCom2 = new TabItem(tabFolder2, SWT.NONE);
		tbtmCom2.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf",
				"assets/adicionalProduto/adicionalProduto16.png"));
		tbtmCom2.setText("COM");

		Composite compositeTabCom2 = formToolkit.createComposite(tabFolder2,
				SWT.NONE);
		tbtmCom2.setControl(compositeTabCom2);
		formToolkit.paintBordersFor(compositeTabCom2);
		compositeTabCom2.setLayout(new GridLayout(1, false));

		txtCom2 = new Text(compositeTabCom2, SWT.BORDER);
		GridData gdTxtCom2 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2,
				1);
		gdTxtCom2.widthHint = 410;
		txtCom2.setLayoutData(gdTxtCom2);
		formToolkit.adapt(txtCom2, true, true);
		txtCom2.setMessage("Digite o opcional");

		scrolledCompositeOpcionalCom = new ScrolledComposite(compositeTabCom2,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledCompositeOpcionalCom
				.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		scrolledCompositeOpcionalCom.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeOpcionalCom);
		formToolkit.paintBordersFor(scrolledCompositeOpcionalCom);
		scrolledCompositeOpcionalCom.setExpandHorizontal(true);
		scrolledCompositeOpcionalCom.setExpandVertical(true);

		// Opcionais come from ProdutoHelper rather than ProdutoService. Passing isAdicional=false
		// makes their tiles show no price and marks picked clones as semValor.
		buscarOpcionaisCom();

		TabItem tbtmSem2 = new TabItem(tabFolder2, SWT.NONE);
		tbtmSem2.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf",
				"assets/adicionalProduto/adicionalSem16.png"));
		tbtmSem2.setText("SEM");

		Composite compositeTabSem2 = formToolkit.createComposite(tabFolder2,
				SWT.NONE);
		tbtmSem2.setControl(compositeTabSem2);
		formToolkit.paintBordersFor(compositeTabSem2);
		compositeTabSem2.setLayout(new GridLayout(1, false));

		txtSem2 = new Text(compositeTabSem2, SWT.BORDER);
		GridData gdTxtSubDepartamento2 = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 2, 1);
		gdTxtSubDepartamento2.widthHint = 410;
		txtSem2.setLayoutData(gdTxtSubDepartamento2);
		formToolkit.adapt(txtSem2, true, true);
		txtSem2.setMessage("Digite o opcional");

		scrolledCompositeOpcionalSem = new ScrolledComposite(compositeTabSem2,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledCompositeOpcionalSem
				.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		scrolledCompositeOpcionalSem.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeOpcionalSem);
		formToolkit.paintBordersFor(scrolledCompositeOpcionalSem);
		scrolledCompositeOpcionalSem.setExpandHorizontal(true);
		scrolledCompositeOpcionalSem.setExpandVertical(true);
		
		buscarOpcionaisSem();

		Section sctnAdicionaisSelecionados = formToolkit.createSection(
				container, Section.TITLE_BAR);
		sctnAdicionaisSelecionados.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAdicionaisSelecionados);
		sctnAdicionaisSelecionados.setText("Adicionais selecionados");

		Composite compositeSelecionaveis = formToolkit.createComposite(
				sctnAdicionaisSelecionados, SWT.NONE);
		formToolkit.paintBordersFor(compositeSelecionaveis);
		sctnAdicionaisSelecionados.setClient(compositeSelecionaveis);
		compositeSelecionaveis.setLayout(new GridLayout(2, false));

		// Selection table showing listAdicionais. Its input is set only inside
		// atualizarValoresTotaisTabela, so it stays empty until the first add or remove.
		tvAdicionais = new TableViewer(compositeSelecionaveis, SWT.BORDER
				| SWT.FULL_SELECTION);

		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		Table tbAdicionais = tvAdicionais.getTable();
		GridData gdTbAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 2);
		gdTbAdicionais.heightHint = 138;
		tbAdicionais.setLayoutData(gdTbAdicionais);
		formToolkit.paintBordersFor(tbAdicionais);
		tbAdicionais.setTouchEnabled(true);
		tbAdicionais.setLinesVisible(true);
		tbAdicionais.setHeaderVisible(true);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvAdicionais,
				SWT.NONE);
		// Each sorter makes its column header sortable by the value returned here. The value,
		// total and quantity columns get no sorter.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((AdicionalProduto) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(65);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcTipoAdicional = new TableViewerColumn(
				tvAdicionais, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoAdicional) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto) o).getAdicionando();
			}
		};
		tvcTipoAdicional.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Shows COM for rows whose adicionando flag is true and SEM otherwise. The flag is
				// set from the sub-tab the row was first picked on.
				return ((AdicionalProduto) element).getAdicionando() ? "COM" : "SEM";
			}
		});
		TableColumn tblclmnTipo = tvcTipoAdicional.getColumn();
		tblclmnTipo.setWidth(65);
		tblclmnTipo.setText("Tipo");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvAdicionais,
				SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((AdicionalProduto) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(330);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais,
				SWT.NONE);
		// Unit price is shown only for a COM row that is not semValor. SEM rows and opcionais show
		// zero, formatted in the default locale's currency.
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProduto item = (AdicionalProduto) element;
				if (item.getAdicionando()) {
					if (!item.isSemValor()) {
						// retorna o valor do adicional
						return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValor());
					} else {
						// opcionais nao possuem valor
						return DecimalFormat.getCurrencyInstance().format(BigDecimal.ZERO);
					}
				}
				// adicionais do tipo SEM nao possuem valor
				return DecimalFormat.getCurrencyInstance().format(BigDecimal.ZERO);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setMoveable(true);
		tblclmnValor.setText("Valor unit.");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvAdicionais,
				SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((AdicionalProduto) element).getQuantidade().toString();
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(60);
		tblclmnQuantidade.setMoveable(true);
		tblclmnQuantidade.setText("Qtde");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvAdicionais,
				SWT.NONE);
		// A semValor row shows zero. Otherwise the column prefers valorTotal and falls back to the
		// unit value while valorTotal is still null.
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (((AdicionalProduto) element).isSemValor()) {
					return DecimalFormat.getCurrencyInstance().format(BigDecimal.ZERO);
				} else if (((AdicionalProduto) element).getValorTotal() != null) {
					// retorna o valor total de acordo com a quantidade
					return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValorTotal());						
				} else {
					return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValor());					
				}
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(80);
		tblclmnValorTotal.setMoveable(true);
		tblclmnValorTotal.setText("Valor total");
				
		Menu menu = new Menu(tvAdicionais.getTable());
		tvAdicionais.getTable().setMenu(menu);

		MenuItem mntmRemoverAdicional = new MenuItem(menu, SWT.NONE);
		mntmRemoverAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the whole selected row whatever its quantity, then recomputes both
				// totals. With no selection, nothing changes.
				AdicionalProduto adicional = (AdicionalProduto) SelectionHelper.getObject(tvAdicionais.getSelection());
				if (adicional == null) {
					return;
				}
				listAdicionais.remove(adicional);
				atualizarValoresTotaisTabela();
			}
		});
		mntmRemoverAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverAdicional.setText("Remover");

		Section scTotalItens = formToolkit.createSection(compositeSelecionaveis, Section.TITLE_BAR);
		scTotalItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		scTotalItens.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		scTotalItens.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(scTotalItens);
		scTotalItens.setText("TOTAL ITENS");

		Composite compositeTotalItens = formToolkit.createComposite(scTotalItens, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalItens);
		scTotalItens.setClient(compositeTotalItens);
		compositeTotalItens.setLayout(new GridLayout(1, false));

		lblLbltotalitens = new Label(compositeTotalItens, SWT.NONE);
		lblLbltotalitens.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblLbltotalitens.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Starting texts only. atualizarValoresTotaisTabela overwrites both labels after the first
		// change to the list.
		lblLbltotalitens.setText("0");
		formToolkit.adapt(lblLbltotalitens, true, true);

		Section scTotalAdicional = formToolkit.createSection(compositeSelecionaveis, Section.TITLE_BAR);
		scTotalAdicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		scTotalAdicional.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		scTotalAdicional.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(scTotalAdicional);
		scTotalAdicional.setText("TOTAL ADICIONAL");

		Composite compositeTotalAdicionais = formToolkit.createComposite(scTotalAdicional, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalAdicionais);
		scTotalAdicional.setClient(compositeTotalAdicionais);
		compositeTotalAdicionais.setLayout(new GridLayout(1, false));

		lblLbltotaladicionais = new Label(compositeTotalAdicionais, SWT.NONE);
		lblLbltotaladicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblLbltotaladicionais.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblLbltotaladicionais, true, true);
		lblLbltotaladicionais.setText("R$ 0,00");

		// Runs after every tab exists. Selecting index 1 works only because OPCIONAIS was the
		// second item added to tabFolderParent.
		if (focusOnTabOpcional) {
			tabFolderParent.setSelection(1);
		} else {
			txtCom.forceFocus();
		}

		return container;
	}

	/**
	 * Loads the product's COM adicionais from the service, draws them with prices
	 * (isAdicional=true), and binds txtCom to filter that same list.
	 */
	private void buscarAdicionaisCom() {
		listAdicionaisCom = serviceProduto.findAllAdicionaisCom(itemDelivery.getProduto());
		criarCompositeCom(listAdicionaisCom, true, scrolledCompositeAdicionalCom, compositeAdicionalCom);
		bindFiltroCom(filtroAdicional, txtCom, listAdicionaisCom, true, scrolledCompositeAdicionalCom, compositeAdicionalCom);
	}

	private void buscarAdicionaisSem() {
		listAdicionaisSem = serviceProduto.findAllAdicionaisSem(itemDelivery.getProduto());
		criarCompositeSem(listAdicionaisSem, true, scrolledCompositeAdicionalSem, compositeAdicionalSem);
		bindFiltroSem(filtroAdicional, txtSem, listAdicionaisSem, true, scrolledCompositeAdicionalSem, compositeAdicionalSem);
	}

	/**
	 * Opcionais take the same route as adicionais, but with isAdicional=false, so tiles hide
	 * prices and picked clones are flagged semValor.
	 */
	private void buscarOpcionaisCom() {
		listOpcionaisCom = ProdutoHelper.getOpcionaisCom(itemDelivery.getProduto());
		criarCompositeCom(listOpcionaisCom, false, scrolledCompositeOpcionalCom, compositeOpcionalCom);
		bindFiltroCom(filtroAdicional, txtCom2, listOpcionaisCom, false, scrolledCompositeOpcionalCom, compositeOpcionalCom);
	}

	private void buscarOpcionaisSem() {
		listOpcionaisSem = ProdutoHelper.getOpcionaisSem(itemDelivery.getProduto());
		criarCompositeSem(listOpcionaisSem, false, scrolledCompositeOpcionalSem, compositeOpcionalSem);
		bindFiltroSem(filtroAdicional, txtSem2, listOpcionaisSem, false, scrolledCompositeOpcionalSem, compositeOpcionalSem);
	}

	/**
	 * Metodo que cria a interface grafica dos itens do tipo COM
	 * @param adicionais
	 * @param isAdicional
	 * @param scrolledComposite
	 * @param composite
	 */
	public void criarCompositeCom(List<AdicionalProduto> adicionais, boolean isAdicional,
			final ScrolledComposite scrolledComposite, Composite composite) {
		// Disposes the grid from the previous call. Each filter run builds a fresh grid, and
		// without this step the old grids would remain as orphaned children.
		if (scrolledComposite.getContent() != null) {
			scrolledComposite.getContent().dispose();
		}
		// The new grid goes only into the scrolled composite. The composite argument is replaced
		// locally, so the caller's reference is not updated.
		composite = formToolkit.createComposite(scrolledComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// Four equal-width columns. For example, ten entries fill two full rows plus a third row
		// holding two tiles.
		composite.setLayout(new GridLayout(4, true));

		for (AdicionalProduto departamento : adicionais) {
			// isAdicional is passed as both mostrarValor and isAdicional, with com=true. COM
			// adicionais therefore show prices and add as COM rows, while COM opcionais hide
			// prices.
			criarGrupoAdicional(departamento, isAdicional, true, isAdicional, composite);
		}

		scrolledComposite.setContent(composite);
		// The minimum size is the grid's preferred size. Because expandHorizontal and
		// expandVertical are on, scrollbars appear only when the grid is larger than the visible
		// area.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.getVerticalBar().setPageIncrement(15);
		scrolledComposite.getVerticalBar().setIncrement(15);
		scrolledComposite.layout(true, true);
	}

	/**
	 * Builds one 65-pixel-high tile holding a centred label. A double-click on the label is the
	 * only way a catalog entry reaches addAdicional. com decides whether it becomes a COM or SEM
	 * row, and isAdicional decides whether it counts toward the money total.
	 */
	public void criarGrupoAdicional(final AdicionalProduto adicional, boolean mostrarValor, boolean com, boolean isAdicional,
			final Composite composite) {
		Composite grpAdicional = new Composite(composite, SWT.BORDER);
		GridData gdGrpAdicional = new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1);
		gdGrpAdicional.heightHint = 65;
		grpAdicional.setLayoutData(gdGrpAdicional);
		formToolkit.adapt(grpAdicional);
		formToolkit.paintBordersFor(grpAdicional);
		grpAdicional.setLayout(new GridLayout(1, false));
		grpAdicional
				.setBackground(SWTResourceManager.getColor(255, 255, 225));

		final Label lblAdicional = new Label(grpAdicional, SWT.NONE);
		lblAdicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		lblAdicional.setAlignment(SWT.CENTER);
		lblAdicional.setFont(SWTResourceManager.getFont("", 12, SWT.BOLD));
		formToolkit.adapt(lblAdicional, true, true);
		lblAdicional.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				// The add is queued on the UI thread with asyncExec instead of running inside the
				// mouse callback. addAdicional may open a yes/no dialog, and it rebuilds the
				// table.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							// A clone is added, not the catalog entry itself. The flags and
							// quantity set in addAdicional therefore stay off the tile's entry,
							// and the same tile can be picked again. If cloning fails, the error
							// is logged and nothing is added.
							addAdicional(adicional.clone(), com, isAdicional);
						} catch (CloneNotSupportedException e) {
							log.error("Ocorreu um erro ao inserir um adicional/opcional " + e.getMessage(), e);
						}
					}
				});
			}
		});
		lblAdicional.setFont(SWTResourceManager.getFont("", 12, SWT.BOLD));
		formToolkit.adapt(lblAdicional, true, true);
		lblAdicional.setBackground(SWTResourceManager.getColor(255, 255, 225));
		// Label text is built after the fonts are set, so its truncation and price line follow
		// getStringAdicional's rules.
		lblAdicional.setText(getStringAdicional(adicional, mostrarValor));
	}

	/**
	 * Merges one picked clone into listAdicionais. adiciona is true for COM and false for SEM;
	 * isAdicional false marks the row semValor so it adds nothing to the money total. A match is
	 * found through AdicionalProduto's equals, so a COM and a SEM pick of the same entry count as
	 * one row.
	 */
	private void addAdicional(AdicionalProduto adicional, boolean adiciona, boolean isAdicional) {
		if (isAdicional) {
			adicional.setSemValor(false);			
		} else {
			adicional.setSemValor(true);			
		}

		// When a matching row exists, that row is updated and the clone is discarded. Otherwise
		// the clone becomes a new row with quantity 1.
		if (listAdicionais.contains(adicional)) {
			final AdicionalProduto adic = listAdicionais.get(listAdicionais.indexOf(adicional));
			// The same type again (COM on a COM row) asks whether to add another unit; for
			// example, a row of 2 becomes 3 after a yes. The opposite type asks whether to take
			// one unit away.
			if (adic.getAdicionando().equals(adiciona)) {
				//pergunta se deseja inclui-lo mesmo assim
				int result = MessageHelper.openQuestionYesNo(new StringBuilder()
						.append("O adicional ")
						.append(adicional.getDescricao().toUpperCase())
						.append(" já foi inserido anteriormente!")
						.append("\nDeseja inseri-lo mesmo assim?")
						.toString());
				// Only a result of YES_ID goes on to add a unit; any other answer leaves the list
				// unchanged.
				if (result != IDialogConstants.YES_ID) {
					return;
				} else {
					// Only the existing row's quantity grows; no second row is added for the same
					// entry.
					adic.setQuantidade(adic.getQuantidade().add(BigDecimal.ONE));
				}
			} else {
				//pergunta se deseja remove-lo
				int result = MessageHelper.openQuestionYesNo("O adicional " + adicional.getDescricao().toUpperCase() + " já foi inserido!\nDeseja remove-lo?");
				if (result == IDialogConstants.YES_ID) {
					//remove o adicional
					adic.setQuantidade(adic.getQuantidade().subtract(BigDecimal.ONE));
					// After subtracting one, a row at zero or below leaves the list. For example,
					// a COM row of 1 with a yes on the SEM tile drops to 0 and is removed, while a
					// row of 3 drops to 2 and stays.
					if (adic.getQuantidade().compareTo(BigDecimal.ZERO) <= 0) {
						listAdicionais.remove(adic);
					}
				}
			}
			// Recomputes the matched row's total after its quantity changed. This runs even when
			// the answer was no to the remove question, and then it only repeats the current
			// total.
			adic.atualizarValorTotal();
		} else {
			// definindo se esta sendo adicionado ou retirado
			adicional.setAdicionando(adiciona);
			// New rows start at quantity 1. The atualizarValorTotal call below then gives them
			// their first valorTotal.
			adicional.setQuantidade(BigDecimal.ONE);
			listAdicionais.add(adicional);
		}
		// calculando o valor total do adicional
		adicional.atualizarValorTotal();
		//atualiza o valor e adiciona a tabela
		atualizarValoresTotaisTabela();
	}

	/**
	 * Pushes listAdicionais into the table and recomputes both summary labels from scratch, so
	 * every add or remove path ends here.
	 */
	private void atualizarValoresTotaisTabela() {
		tvAdicionais.setInput(listAdicionais);
		tvAdicionais.refresh();

		// Counts rows, not units. Two rows with quantities 3 and 1 display 2.
		lblLbltotalitens.setText(String.valueOf(listAdicionais.size()));
		BigDecimal valor = BigDecimal.ZERO;
		
		for (AdicionalProduto adic : listAdicionais) {
			// somente soma o valor se o item possuir valor
			if (!adic.isSemValor()) {
				// Only rows that are not semValor add their valorTotal. For example, a COM
				// adicional with total 6,00 plus an opcional gives 6,00. A semValor row adds zero
				// and never reads valorTotal.
				valor = valor.add(adic.getValorTotal());
			} else {
				valor = valor.add(BigDecimal.ZERO);
			}
		}

		// Formatted with the default locale's currency instance, the same formatter the table
		// columns use.
		lblLbltotaladicionais.setText(DecimalFormat.getCurrencyInstance().format(valor));
	}

	/**
	 * Retorna o texto exibido para o adicional, com a descricao limitada a 14 caracteres
	 * @param adicional
	 * @param showValor
	 * @return
	 */
	private String getStringAdicional(final AdicionalProduto adicional, boolean showValor) {
		// verificando se a descricao eh maior que 14
		if (adicional.getDescricao().length() > 14) {		
			// verificando se devem ser mostrados os valores
			if (showValor) {
				// Descriptions longer than 14 characters are cut to their first 14. A 20-character
				// description becomes 14 characters, a line break, then either "(Opcional)" or the
				// price in parentheses. "(Opcional)" appears only when itemDelivery is set and the
				// catalog entry is itself semValor.
				if ((itemDelivery != null) && (adicional.isSemValor())) {
					return adicional.getDescricao().substring(0, 14).concat("\n").concat("(Opcional)");
				} else {
					return adicional.getDescricao().substring(0, 14).concat("\n")
							.concat("(").concat(NumberFormat.getCurrencyInstance().format(adicional.getValor())).concat(")");
				}
			} else {
				// Without a price, a leading line break pushes the single line of text down inside
				// the two-line tile.
				return "\n".concat(adicional.getDescricao().substring(0, 14));
			}
		}
		
		// verificando se devem ser mostrados os valores
		if (showValor) {
			// verificando se eh opcional, por isso nao possui valor
			if ((itemDelivery != null) && (adicional.isSemValor())) {
				return adicional.getDescricao().concat("\n").concat("(Opcional)");
			} else {
				return adicional.getDescricao().concat("\n").concat("(").concat(NumberFormat.getCurrencyInstance().format(adicional.getValor())).concat(")");
			}
		} else {
			// Short descriptions follow the same three cases as above, without truncation.
			return "\n".concat(adicional.getDescricao());
		}
	}

	/**
	 * SEM counterpart of criarCompositeCom. Tiles never show a price here and always add as SEM
	 * rows (com=false). isAdicional still decides whether the picked clone is semValor.
	 */
	public void criarCompositeSem(List<AdicionalProduto> adicionais, boolean isAdicional,
			ScrolledComposite scrolledComposite, Composite composite) {
		if (scrolledComposite.getContent() != null) {
			scrolledComposite.getContent().dispose();
		}

		composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(4, true));

		for (AdicionalProduto departamento : adicionais) {
			criarGrupoAdicional(departamento, false, false, isAdicional, composite);
		}

		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.getVerticalBar().setPageIncrement(15);
		scrolledComposite.getVerticalBar().setIncrement(15);
		// Lays out the new grid itself and then the scrolled composite, so freshly created tiles
		// are sized before they are shown.
		composite.layout(true, true);
		scrolledComposite.layout(true, true);
	}

	/**
	 * Wires one COM search box to its own catalog list and grid. A new DataBindingContext and a
	 * new observable on the shared filter's searchText property are created for each call.
	 */
	private void bindFiltroCom(AdicionalProdutoFiltro filter,
			final Text txtFiltro, final List<AdicionalProduto> list, final boolean isAdicional,
			final ScrolledComposite scrolledComposite, final Composite composite) {
		DataBindingContext ctx = new DataBindingContext();
		// The listener reads the text straight from txtFiltro rather than from the event value.
		// Filtering therefore always uses what this box currently shows.
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener(event -> {
			// Rebuilding is queued on the UI thread because it disposes and creates widgets.
			Display.getDefault().asyncExec((Runnable) () -> {
				final List<AdicionalProduto> adicionais = Lists.newArrayList();
				for (AdicionalProduto adc : list) {
					// An entry matches if the typed text appears in the upper-cased description,
					// in the code as a string, or in the value with its dot replaced by a comma.
					// For example, a value of 2.50 matches "2,5". An empty box matches every
					// entry.
					if (adc.getDescricao().toUpperCase().contains(txtFiltro.getText().toUpperCase()) ||
							("" + adc.getCodigo()).contains(txtFiltro.getText()) ||
							adc.getValor().toString().replace(".", ",").contains(txtFiltro.getText())) {
						adicionais.add(adc);
					}
				}
				// Redraws the grid from the filtered list. The original list stays whole for the
				// next search.
				criarCompositeCom(adicionais, isAdicional, scrolledComposite, composite);
				txtCom.forceFocus();
			});
		});
		// Text changes reach searchText only after 500 ms without further edits. Fast typing
		// therefore triggers one rebuild instead of one per keystroke.
		IObservableValue<?> displayTextObservable = WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro);
		// Binding the delayed widget text to searchText is what fires the value-change listener
		// registered above.
		ctx.bindValue(displayTextObservable, searchTextObservable, null, null);
	}

	/**
	 * Same wiring as bindFiltroCom, but matches are redrawn through criarCompositeSem, and focus
	 * afterwards goes to txtSem.
	 */
	private void bindFiltroSem(AdicionalProdutoFiltro filter,
			final Text txtFiltro, final List<AdicionalProduto> list, final boolean isAdicional,
			final ScrolledComposite scrolledComposite, final Composite composite) {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable.addValueChangeListener(event -> {
			Display.getDefault().asyncExec((Runnable) () -> {
				final List<AdicionalProduto> adicionais = Lists.newArrayList();
				for (AdicionalProduto adc : list) {
					if (adc.getDescricao().toUpperCase().contains(txtFiltro.getText().toUpperCase()) ||
							("" + adc.getCodigo()).contains(txtFiltro.getText()) ||
							adc.getValor().toString().replace(".", ",").contains(txtFiltro.getText())) {
						adicionais.add(adc);
					}
				}
				criarCompositeSem(adicionais, isAdicional, scrolledComposite, composite);
				txtSem.forceFocus();
			});
		});
		IObservableValue<?> displayTextObservable = WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro);
		ctx.bindValue(displayTextObservable, searchTextObservable, null, null);
	}

	/**
	 * Override okPressed() to prevent a window close if validation fails.
	 */
	@Override
	protected void okPressed() {
		// Keeps the dialog open with an error message when the product requires at least one extra
		// and the list is empty. Otherwise any number of picks, including none, is accepted.
		if (itemDelivery.getProduto().isObrigatorioInformarAdicional() && (getListAdicionais().isEmpty())) {
			setErrorMessage("Deve ser informado pelo menos um adicional/opcional!");
			return;
		}
		// Clears any earlier message before closing, so a retry after the error does not leave it
		// set.
		setErrorMessage("");
		super.okPressed();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, wide enough for the four-column tile grid and the
		// 330-pixel description column.
		return new Point(900, 700);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de adicionais/opcionais";
	}

	@Override
	public String getMessageDialog() {
		// No message or image is supplied. The title comes from getTitleDialog, and the section
		// heading is set in createDialogArea.
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller after the dialog closes
	 * affect the same rows.
	 */
	public List<AdicionalProduto> getListAdicionais() {
		return listAdicionais;
	}

	/**
	 * Replaces the list used by every later add, remove and total. The table shows it only after
	 * the next call to atualizarValoresTotaisTabela.
	 */
	public void setListAdicionais(List<AdicionalProduto> listAdicionais) {
		this.listAdicionais = listAdicionais;
	}
}
