/*
 * Builds a product-search dialog that narrows the choice across three tabs: department tiles, then
 * subdepartment tiles, then product tiles, each with a text field that filters its own tiles.
 * Clicking a department tile queries its subdepartments and moves to the subdepartment tab when
 * any exist, otherwise straight to products. Clicking a subdepartment or a "Sem ..." tile rebuilds
 * the product tab, and clicking a product stores it and closes the dialog, so callers read
 * getProduto afterwards. Each tile grid is disposed and rebuilt on every change, and the
 * subdepartment and product filter bindings are rebuilt with it so their queries use the current
 * selection.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.viewmodel.DepartamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SubdepartamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.filtros.DepartamentoFilter;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;
import br.com.velvonor.ecf.telas.filtros.SubdepartamentoFilter;

import java.text.NumberFormat;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class DeliveryBuscaDepartamentoDialog extends VelvonorDialog {

	/**
	 * Creates and adapts every widget of the dialog so they share form styling, on the default
	 * display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private DepartamentoViewModel viewModelDepartamento = new DepartamentoViewModel();
	private SubdepartamentoViewModel viewModelSubdepartamento = new SubdepartamentoViewModel();
	private ProdutoViewModel viewModelProduto = new ProdutoViewModel();

	private ScrolledComposite scrolledCompositeDepartamento;
	private Composite compositeDepartamento;
	private Text txtDepartamento;
	private Composite compositeSubDepartamento;
	private Text txtSubDepartamento;
	private ScrolledComposite scrolledCompositeSubDepartamento;
	private TabFolder tabFolder;
	private Composite compositeTab2;
	private ScrolledComposite scrolledCompositeProduto;
	private Composite compositeProduto;
	private Composite compositeTab3;
	private Text txtProduto;

	/**
	 * Model side of the three filter bindings: the text fields push their content into each
	 * filter's searchText property, and a change of that property triggers the requery.
	 */
	private DepartamentoFilter filterDepartamento = new DepartamentoFilter();
	private SubdepartamentoFilter filterSubDepartamento = new SubdepartamentoFilter();
	private ProdutoFilter filterProduto = new ProdutoFilter();

	/**
	 * Kept across rebuilds so the next call to bindFiltroSubDepartamento can dispose the previous
	 * context and observable before binding again.
	 */
	private DataBindingContext ctxSubDepartamento;
	private IObservableValue<Object> searchTextObservableSubDepartamento;

	/**
	 * Same role as the subdepartment pair, for the product filter.
	 */
	private DataBindingContext ctxProduto;
	private IObservableValue<Object> searchTextObservableProduto;

	/**
	 * Product picked by clicking a product tile; set just before the dialog closes.
	 */
	private Produto produto;

	/**
	 * Create the dialog.
	 */
	public DeliveryBuscaDepartamentoDialog() {

		viewModelDepartamento = new DepartamentoViewModel();
		viewModelSubdepartamento = new SubdepartamentoViewModel();
		viewModelProduto = new ProdutoViewModel();

	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		TabItem tbtmDepartamento = new TabItem(tabFolder, SWT.NONE);
		tbtmDepartamento.setImage(ResourceManager.getPluginImage("departamento/departamento16.png"));
		tbtmDepartamento.setText("Departamento");
		
		Composite compositeTab1 = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmDepartamento.setControl(compositeTab1);
		formToolkit.paintBordersFor(compositeTab1);
		compositeTab1.setLayout(new GridLayout(1, false));
		
		txtDepartamento = new Text(compositeTab1, SWT.BORDER);
		GridData gdTxtDepartamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtDepartamento.widthHint = 410;
		txtDepartamento.setLayoutData(gdTxtDepartamento);
		formToolkit.adapt(txtDepartamento, true, true);
		txtDepartamento.setMessage("Digite o departamento");
		
		scrolledCompositeDepartamento = new ScrolledComposite(compositeTab1, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledCompositeDepartamento.setBackground(SWTResourceManager.getColor(19));
		scrolledCompositeDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeDepartamento);
		formToolkit.paintBordersFor(scrolledCompositeDepartamento);
		scrolledCompositeDepartamento.setExpandHorizontal(true);
		scrolledCompositeDepartamento.setExpandVertical(true);
		
		// The first grid lists every department; the filter binding later replaces it with
		// filtered results.
		List<Departamento> departamentos = viewModelDepartamento.findAll();
		criarCompositeDepartamentos(departamentos);

		bindFiltroDepartamento(filterDepartamento, txtDepartamento);
		
		TabItem tbtmSubDepartamento = new TabItem(tabFolder, SWT.NONE);
		tbtmSubDepartamento.setImage(ResourceManager.getPluginImage("subdepartamento/Subdepartamento16.png"));
		tbtmSubDepartamento.setText("Subdepartamento");
		
		compositeTab2 = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmSubDepartamento.setControl(compositeTab2);
		formToolkit.paintBordersFor(compositeTab2);
		compositeTab2.setLayout(new GridLayout(1, false));
		
		txtSubDepartamento = new Text(compositeTab2, SWT.BORDER);
		GridData gdTxtSubDepartamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtSubDepartamento.widthHint = 410;
		txtSubDepartamento.setLayoutData(gdTxtSubDepartamento);
		formToolkit.adapt(txtSubDepartamento, true, true);
		txtSubDepartamento.setMessage("Digite o subdepartamento");
		
		// No department is chosen yet, so the subdepartment tab starts with only the "Sem
		// subdepartamento" tile and a filter bound to a null department.
		criarScrolledCompositeSubDepartamento(null, null);

		TabItem tbtmProduto = new TabItem(tabFolder, SWT.NONE);
		tbtmProduto.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		tbtmProduto.setText("Produto");
		
		compositeTab3 = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmProduto.setControl(compositeTab3);
		formToolkit.paintBordersFor(compositeTab3);
		compositeTab3.setLayout(new GridLayout(1, false));
		
		txtProduto = new Text(compositeTab3, SWT.BORDER);
		GridData gdTxtProduto = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtProduto.widthHint = 410;
		txtProduto.setLayoutData(gdTxtProduto);
		formToolkit.adapt(txtProduto, true, true);
		txtProduto.setMessage("Digite o produto");
		
		// The product tab starts from the query for a null department and subdepartment, with its
		// filter bound the same way.
		criarScrolledCompositeProduto(null, null);
		
		txtDepartamento.forceFocus();
		
		return container;
	}
	
	/**
	 * Disposes the previous department grid and builds a new one in four equal columns: one tile
	 * per department in list order, then a "Sem departamento" tile and three empty cells. It
	 * becomes the scrolled content with its preferred size as the minimum, so scrollbars appear
	 * once the tiles exceed the visible area. An empty list leaves only the "Sem departamento"
	 * tile.
	 */
	public void criarCompositeDepartamentos(List<Departamento> departamentos) {
		
		if (compositeDepartamento != null)
			compositeDepartamento.dispose();
		
		compositeDepartamento = formToolkit.createComposite(scrolledCompositeDepartamento, SWT.NONE);
		compositeDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		compositeDepartamento.setBackground(SWTResourceManager.getColor(19));
		formToolkit.adapt(compositeDepartamento);
		formToolkit.paintBordersFor(compositeDepartamento);
		compositeDepartamento.setLayout(new GridLayout(4, true));
		
		for (Departamento departamento : departamentos) {
			criarGrupoDepartamentos(departamento);
		}
		
		Composite grpDepartamentoSem = new Composite(compositeDepartamento, SWT.BORDER);
		GridData gdGrpDepartamento = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpDepartamento.heightHint = 65;
		grpDepartamentoSem.setLayoutData(gdGrpDepartamento);
		formToolkit.adapt(grpDepartamentoSem);
		formToolkit.paintBordersFor(grpDepartamentoSem);
		grpDepartamentoSem.setLayout(new GridLayout(1, false));
		grpDepartamentoSem.setBackground(SWTResourceManager.getColor(29));
		
		Label lblDepartamento = new Label(grpDepartamentoSem, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblDepartamento.setForeground(SWTResourceManager.getColor(11));
		lblDepartamento.setBackground(SWTResourceManager.getColor(7));
		lblDepartamento.setAlignment(SWT.CENTER);
		lblDepartamento.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				
				// The work runs after the mouse event has finished; the disposed check skips tab
				// switching if the dialog was closed before it runs.
				Display.getDefault().asyncExec(() -> {

					// Both selections are null, so the product tab is filled and its filter bound
					// with no department and no subdepartment.
					criarScrolledCompositeProduto(null, null);
					if (!tabFolder.isDisposed()) {
						tabFolder.setSelection(2);
						txtProduto.forceFocus();
					}
					
				});
				
			}
			@Override
			public void mouseDown(MouseEvent e) {}
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});
		lblDepartamento.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("\nSem departamento");
		lblDepartamento.setBackground(SWTResourceManager.getColor(29));
		
		// Three blank cells are added to the grid after the "Sem departamento" tile.
		new Label(compositeDepartamento, SWT.NONE);
		new Label(compositeDepartamento, SWT.NONE);
		new Label(compositeDepartamento, SWT.NONE);
		
		scrolledCompositeDepartamento.setContent(compositeDepartamento);
		// With expandHorizontal and expandVertical on, the content stretches to the viewport but
		// scrolls once the viewport is smaller than this preferred size.
		scrolledCompositeDepartamento.setMinSize(compositeDepartamento.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Arrow and page scrolling both move 15 pixels.
		scrolledCompositeDepartamento.getVerticalBar().setPageIncrement(15);
		scrolledCompositeDepartamento.getVerticalBar().setIncrement(15);

		compositeDepartamento.layout(true, true);
		scrolledCompositeDepartamento.layout(true, true);
	}
	
	/**
	 * Appends one 65-pixel-high tile to the current compositeDepartamento, so it must only be
	 * called after criarCompositeDepartamentos has created that composite. The leading newline in
	 * the label text moves the description down to a second line inside the tile.
	 */
	public void criarGrupoDepartamentos(final Departamento departamento) {
		
		Composite grpDepartamento = new Composite(compositeDepartamento, SWT.BORDER);
		GridData gdGrpDepartamento = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpDepartamento.heightHint = 65;
		grpDepartamento.setLayoutData(gdGrpDepartamento);
		formToolkit.adapt(grpDepartamento);
		formToolkit.paintBordersFor(grpDepartamento);
		grpDepartamento.setLayout(new GridLayout(1, false));
		grpDepartamento.setBackground(SWTResourceManager.getColor(29));
		
		Label lblDepartamento = new Label(grpDepartamento, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblDepartamento.setForeground(SWTResourceManager.getColor(11));
		lblDepartamento.setBackground(SWTResourceManager.getColor(7));
		lblDepartamento.setAlignment(SWT.CENTER);
		lblDepartamento.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				
				Display.getDefault().asyncExec(() -> {

					// Subdepartments are queried at click time, not when the tile was built.
					List<Subdepartamento> subs = viewModelSubdepartamento.findByDepartamento(departamento);

					if (!subs.isEmpty()) {
						// The fetched list is passed on, so criarCompositeSubDepartamentos does
						// not query it a second time.
						criarScrolledCompositeSubDepartamento(departamento, subs);
						if (!tabFolder.isDisposed()) {
							tabFolder.setSelection(1);
							txtSubDepartamento.forceFocus();
						}
					} else {
						// The product grid and its filter binding are rebuilt for this department,
						// so typed filters use this department with no subdepartment.
						criarScrolledCompositeProduto(departamento, null);
						if (!tabFolder.isDisposed()) {
							tabFolder.setSelection(2);
							txtProduto.forceFocus();
						}
					}
					
				});
				
			}
			@Override
			public void mouseDown(MouseEvent e) {}
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});
		lblDepartamento.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("\n" + departamento.getDescricao());
		lblDepartamento.setBackground(SWTResourceManager.getColor(29));
		
	}
	
	/**
	 * Disposes and recreates the scrolled area of the subdepartment tab, which places the new one
	 * after the filter field as the tab's last child. It then fills the tiles, lays out the tab
	 * and rebinds the filter to this department. With a null department only the "Sem
	 * subdepartamento" tile is shown.
	 */
	public void criarScrolledCompositeSubDepartamento(Departamento departamento, List<Subdepartamento> subs) {
		
		if(scrolledCompositeSubDepartamento != null)
			scrolledCompositeSubDepartamento.dispose();
		
		scrolledCompositeSubDepartamento = new ScrolledComposite(compositeTab2, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledCompositeSubDepartamento.setBackground(SWTResourceManager.getColor(19));
		scrolledCompositeSubDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeSubDepartamento);
		formToolkit.paintBordersFor(scrolledCompositeSubDepartamento);
		scrolledCompositeSubDepartamento.setExpandHorizontal(true);
		scrolledCompositeSubDepartamento.setExpandVertical(true);
		
		criarCompositeSubDepartamentos(departamento, subs);
		
		scrolledCompositeSubDepartamento.layout(true, true);
		compositeTab2.layout(true, true);
		
		// Binding after the grid is built scopes every later filter query to this department.
		bindFiltroSubDepartamento(filterSubDepartamento, txtSubDepartamento, departamento);
		
	}

	/**
	 * Uses listSub when given, from a click or from filter results, and queries the department's
	 * subdepartments when it is null. A given empty list yields no tiles, while null triggers a
	 * query. With a null department no subdepartment tiles are made. The "Sem subdepartamento"
	 * tile and three blank cells always follow.
	 */
	public void criarCompositeSubDepartamentos(Departamento departamento, List<Subdepartamento> listSub) {
		
		if (compositeSubDepartamento != null)
			compositeSubDepartamento.dispose();
		
		compositeSubDepartamento = new Composite(scrolledCompositeSubDepartamento, SWT.NONE);
		compositeSubDepartamento.setBackground(SWTResourceManager.getColor(19));
		compositeSubDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(compositeSubDepartamento);
		formToolkit.paintBordersFor(compositeSubDepartamento);
		compositeSubDepartamento.setLayout(new GridLayout(4, true));
		
		if (departamento != null) {
			if (listSub != null) {
				for (Subdepartamento sub : listSub) {
					criarGrupoSubDepartamentos(departamento, sub);
				}
			} else {
				List<Subdepartamento> subs = viewModelSubdepartamento.findByDepartamento(departamento);
				for (Subdepartamento sub : subs) {
					criarGrupoSubDepartamentos(departamento, sub);
				}
			}
		}
		
		Composite grpSubdepartamento = new Composite(compositeSubDepartamento, SWT.BORDER);
		GridData gdGrpSubDepartamento = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpSubDepartamento.heightHint = 65;
		grpSubdepartamento.setLayoutData(gdGrpSubDepartamento);
		formToolkit.adapt(grpSubdepartamento);
		formToolkit.paintBordersFor(grpSubdepartamento);
		grpSubdepartamento.setLayout(new GridLayout(1, false));
		grpSubdepartamento.setBackground(SWTResourceManager.getColor(29));
		
		Label lblSubDepartamento = new Label(grpSubdepartamento, SWT.NONE);
		lblSubDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblSubDepartamento.setForeground(SWTResourceManager.getColor(11));
		lblSubDepartamento.setBackground(SWTResourceManager.getColor(7));
		lblSubDepartamento.setAlignment(SWT.CENTER);
		lblSubDepartamento.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				
				Display.getDefault().asyncExec(() -> {

					// Opens the department's products with no subdepartment restriction.
					criarScrolledCompositeProduto(departamento, null);
					if (!tabFolder.isDisposed()) {
						tabFolder.setSelection(2);
						txtProduto.forceFocus();
					}
					
				});
				
			}
			@Override
			public void mouseDown(MouseEvent e) {}
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});
		lblSubDepartamento.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		formToolkit.adapt(lblSubDepartamento, true, true);
		lblSubDepartamento.setText("\nSem subdepartamento");
		lblSubDepartamento.setBackground(SWTResourceManager.getColor(29));
		
		new Label(compositeSubDepartamento, SWT.NONE);
		new Label(compositeSubDepartamento, SWT.NONE);
		new Label(compositeSubDepartamento, SWT.NONE);
		
		scrolledCompositeSubDepartamento.setContent(compositeSubDepartamento);
		scrolledCompositeSubDepartamento.setMinSize(compositeSubDepartamento.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledCompositeSubDepartamento.getVerticalBar().setPageIncrement(15);
		scrolledCompositeSubDepartamento.getVerticalBar().setIncrement(15);

		compositeSubDepartamento.layout(true, true);
		scrolledCompositeSubDepartamento.layout(true, true);
	}
	
	/**
	 * Appends one 65-pixel-high tile to the current compositeSubDepartamento; its click captures
	 * both the department and the subdepartment for the product query.
	 */
	public void criarGrupoSubDepartamentos(final Departamento departamento, final Subdepartamento subdepartamento) {
		
		Composite grpSubdepartamento = new Composite(compositeSubDepartamento, SWT.BORDER);
		GridData gdGrpSubDepartamento = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpSubDepartamento.heightHint = 65;
		grpSubdepartamento.setLayoutData(gdGrpSubDepartamento);
		formToolkit.adapt(grpSubdepartamento);
		formToolkit.paintBordersFor(grpSubdepartamento);
		grpSubdepartamento.setLayout(new GridLayout(1, false));
		grpSubdepartamento.setBackground(SWTResourceManager.getColor(29));
		
		Label lblSubDepartamento = new Label(grpSubdepartamento, SWT.NONE);
		lblSubDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblSubDepartamento.setForeground(SWTResourceManager.getColor(11));
		lblSubDepartamento.setBackground(SWTResourceManager.getColor(7));
		lblSubDepartamento.setAlignment(SWT.CENTER);
		lblSubDepartamento.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		lblSubDepartamento.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				
				Display.getDefault().asyncExec(() -> {

					criarScrolledCompositeProduto(departamento, subdepartamento);
					if (!tabFolder.isDisposed()) {
						tabFolder.setSelection(2);
						txtProduto.forceFocus();
					}
					
				});
				
			}
			@Override
			public void mouseDown(MouseEvent e) {}
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});
		formToolkit.adapt(lblSubDepartamento, true, true);
		lblSubDepartamento.setText("\n" + subdepartamento.getDescricao());
		lblSubDepartamento.setBackground(SWTResourceManager.getColor(29));
		
	}
	
	/**
	 * Disposes and recreates the product tab's scrolled area, fills it with the unfiltered
	 * products for the given department and subdepartment, and rebinds the product filter to the
	 * same pair so typed text narrows within that selection.
	 */
	public void criarScrolledCompositeProduto(Departamento departamento, Subdepartamento sub) {
		
		if(scrolledCompositeProduto != null)
			scrolledCompositeProduto.dispose();
		
		scrolledCompositeProduto = new ScrolledComposite(compositeTab3, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledCompositeProduto.setBackground(SWTResourceManager.getColor(19));
		scrolledCompositeProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(scrolledCompositeProduto);
		formToolkit.paintBordersFor(scrolledCompositeProduto);
		scrolledCompositeProduto.setExpandHorizontal(true);
		scrolledCompositeProduto.setExpandVertical(true);
		
		// A null list makes criarCompositeProduto run its own department and subdepartment query.
		criarCompositeProduto(departamento, sub, null);
		
		scrolledCompositeProduto.layout(true, true);
		compositeTab3.layout(true, true);
		
		bindFiltroProduto(filterProduto, txtProduto, departamento, sub);
		
	}

	/**
	 * Rebuilds the product grid from listProd when given, for filter results, or from
	 * findByDepartamentoSubDepartamento when null. Unlike the other grids it adds no "Sem" tile or
	 * blank cells, so an empty result leaves the grid empty.
	 */
	public void criarCompositeProduto(Departamento departamento, Subdepartamento sub, List<Produto> listProd) {
		
		if (compositeProduto != null)
			compositeProduto.dispose();
		
		compositeProduto = new Composite(scrolledCompositeProduto, SWT.NONE);
		compositeProduto.setBackground(SWTResourceManager.getColor(19));
		compositeProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(compositeProduto);
		formToolkit.paintBordersFor(compositeProduto);
		compositeProduto.setLayout(new GridLayout(4, true));
		
		if (listProd != null) {
			for (Produto prod : listProd) {
				criarGrupoProduto(prod);
			}
		} else {
			List<Produto> produtos = viewModelProduto.findByDepartamentoSubDepartamento(departamento, sub);
			for (Produto prod : produtos) {
				criarGrupoProduto(prod);
			}
		}
		
		scrolledCompositeProduto.setContent(compositeProduto);
		scrolledCompositeProduto.setMinSize(compositeProduto.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledCompositeProduto.getVerticalBar().setPageIncrement(15);
		scrolledCompositeProduto.getVerticalBar().setIncrement(15);
		
		compositeProduto.layout(true, true);
		scrolledCompositeProduto.layout(true, true);
	}
	
	/**
	 * Appends one 55-pixel-high tile to the current compositeProduto whose label shows the trimmed
	 * description and price.
	 */
	public void criarGrupoProduto(final Produto produto) {
		
		Composite grpProduto = new Composite(compositeProduto, SWT.BORDER);
		GridData gdGrpProduto = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpProduto.heightHint = 55;
		grpProduto.setLayoutData(gdGrpProduto);
		formToolkit.adapt(grpProduto);
		formToolkit.paintBordersFor(grpProduto);
		grpProduto.setLayout(new GridLayout(1, false));
		grpProduto.setBackground(SWTResourceManager.getColor(29));
		
		Label lblProdutos = new Label(grpProduto, SWT.NONE);
		lblProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblProdutos.setAlignment(SWT.CENTER);
		lblProdutos.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				
				Display.getDefault().asyncExec(() -> {

					// The product is stored before close(), so getProduto returns it once the
					// dialog has returned.
					setProduto(produto);
					close();
					
				});
				
			}
			@Override
			public void mouseDown(MouseEvent e) {}
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});
		lblProdutos.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		formToolkit.adapt(lblProdutos, true, true);
		lblProdutos.setText(getStringProduto(produto));
		lblProdutos.setBackground(SWTResourceManager.getColor(29));
		
	}
	
	/**
	 * Cuts descriptions longer than 14 characters to their first 14 and adds the price on a second
	 * line in parentheses, formatted as currency for the default locale. For example, "Arroz
	 * integral tipo 1" with 21 characters becomes "Arroz integral", a newline, then the formatted
	 * price in parentheses. Descriptions of 14 characters or fewer are shown whole.
	 */
	private String getStringProduto(Produto produto) {
		if(produto.getDescricao().length() > 14) {
			return produto.getDescricao().substring(0, 14).concat("\n").concat("(").concat(NumberFormat.getCurrencyInstance().format(produto.getValorUnitarioComercial())).concat(")");
		}
		return produto.getDescricao().concat("\n").concat("(").concat(NumberFormat.getCurrencyInstance().format(produto.getValorUnitarioComercial())).concat(")");
	}
	
	/**
	 * Called once from createDialogArea, so the context stays local. The widget's text reaches
	 * filter.searchText only after 500 ms without another Modify event. The change listener then
	 * queues a query using the text field's content, rebuilds the department grid and returns
	 * focus to the field so typing can go on.
	 */
	private void bindFiltroDepartamento(DepartamentoFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();
		
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		
		searchTextObservable.addValueChangeListener(event -> Display.getDefault().asyncExec(() -> {
			
			List<Departamento> departamentos = viewModelDepartamento.findAllFilter(txtFiltro.getText());
					
			criarCompositeDepartamentos(departamentos);
			
			txtDepartamento.forceFocus();

		}));
		// The widget observable is the target and the filter property the model, so typed text
		// flows into the filter.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable);
	}
	
	/**
	 * Disposing the previous context and observable stops listeners bound to an earlier department
	 * from firing. A new context and observable are created on every call, even the first, and the
	 * listener captures the department, which may be null.
	 */
	private void bindFiltroSubDepartamento(SubdepartamentoFilter filter, Text txtFiltro, Departamento departamento) {
		
		if (ctxSubDepartamento != null )
			ctxSubDepartamento.dispose();
			ctxSubDepartamento = new DataBindingContext();
		
		if (searchTextObservableSubDepartamento != null )
			searchTextObservableSubDepartamento.dispose();
			searchTextObservableSubDepartamento = PojoProperties.value("searchText").observe(filter);
		
		searchTextObservableSubDepartamento.addValueChangeListener(event -> Display.getDefault().asyncExec(() -> {
			
			// The query takes the text field's current content, scoped to the department captured
			// by this binding.
			List<Subdepartamento> subs = viewModelSubdepartamento.findAllFilter(txtFiltro.getText(), departamento);
			
			// The filtered list is passed so the grid shows these results instead of running the
			// unfiltered query.
			criarCompositeSubDepartamentos(departamento, subs);
			
			txtSubDepartamento.forceFocus();

		}));
		
		ctxSubDepartamento.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservableSubDepartamento);
		
	}

	/**
	 * Follows the same dispose-and-rebind steps as the subdepartment filter, with the listener
	 * capturing both the department and the subdepartment given for this product grid.
	 */
	private void bindFiltroProduto(ProdutoFilter filter, Text txtFiltro, Departamento departamento, Subdepartamento subDepartamento) {
		
		if (ctxProduto != null )
			ctxProduto.dispose();
			ctxProduto = new DataBindingContext();
			
		if (searchTextObservableProduto != null )
			searchTextObservableProduto.dispose();
			searchTextObservableProduto = PojoProperties.value("searchText").observe(filter);
		
		searchTextObservableProduto.addValueChangeListener(event -> Display.getDefault().asyncExec(() -> {
		
			List<Produto> prods = viewModelProduto.findAllFilter(txtFiltro.getText(), departamento, subDepartamento);
			
			// Passing the query result keeps criarCompositeProduto from running the unfiltered
			// query.
			criarCompositeProduto(departamento, subDepartamento, prods);
			
			txtProduto.forceFocus();

		}));
		
		ctxProduto.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservableProduto);
		
	}
	
	@Override
	protected Point getInitialSize() {
		// The dialog opens at 900 by 600 pixels.
		return new Point(900, 600);
	}

	@Override
	public String getTitleDialog() {		
		return "Busca de produtos";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Holds the product clicked in the product tab; it stays null if the dialog was closed without
	 * a click on a product tile and setProduto was never called.
	 */
	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

}
