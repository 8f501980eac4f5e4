/*
 * Lists deactivated products with internal code, EAN, description, a quantity column and the user
 * who last changed them, filtered live by a search box. Double-clicking opens the product, fetched
 * again by id, in an editor. A context menu reactivates the selected product through
 * ProdutoViewModel. createPartControl only builds widgets and sets no input. Rows come from
 * reloadTable, which setFocus calls on activation and after each successful reactivation. The
 * filter object is shared between the search box's listener and the viewer.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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

public class ProdutosReativacaoView extends ViewPart {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;
	private Text txtFiltro;
	private Table tableProdutos;
	private TableViewer tvProdutos;
	private TableColumn tblclmnCdInterno;
	private TableViewerColumn tvcCodigoInterno;
	private TableColumn tblclmnEan;
	private TableViewerColumn tvcEan;
	private TableColumn tblclmnDescrio;
	private TableViewerColumn tvcDescricao;
	/**
	 * Supplies the deactivated list and performs reactivation, holding the product set just before
	 * reativarRegistro.
	 */
	private ProdutoViewModel viewModel =  new ProdutoViewModel();
	private ProdutoFilter filter = new ProdutoFilter();
	private TableColumn tblclmnEstoque;
	private TableViewerColumn tvcEstoque;
	private TableColumn tblclmnUltimaAlteraoPor;
	private TableViewerColumn tableViewerColumn;
	public ProdutosReativacaoView() {
	}

	
	public void createPartControl(Composite parent) {
		// The form is created straight on the parent, without a wrapping composite.
		frmNewForm = formToolkit.createForm(parent);
		
		frmNewForm.setImage(ResourceManager.getPluginImage("produto/produto32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Produtos desativados");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblNewLabel = new Label(frmNewForm.getBody(), SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Buscar");
		
		// SWT.SEARCH with ICON_CANCEL gives a clear button on platforms that support it; the
		// filter follows every text change, so clearing by that button updates it too.
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		// A modify listener fires on every text change, whether typed, pasted or cleared. Each
		// change copies the text into the filter and refreshes the viewer.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filter.setSearchText(txtFiltro.getText());
				tvProdutos.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		tvProdutos = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.addFilter(filter);
		tvProdutos.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Reads the selection carried by the event. A null result means no product, and
				// nothing opens.
				Produto produto = (Produto) SelectionHelper.getObject(event.getSelection());
				if (produto == null)
					return;
				// The editor receives a product fetched by id through a new ProdutoService, not
				// the row object itself.
				VelvonorEditor.abrirEditor(new ProdutoEditorInput(new ProdutoService().findById(produto.getId())),"br.com.velvonor.ecf.produtoEditor");
			}
		});
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableProdutos);
		
		// Columns appear in the order they are created. The menu is built between the description
		// and Estoque columns, but that does not affect column order.
		tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Produto) element).getCodigoInterno();
			}
		});
		tblclmnCdInterno = tvcCodigoInterno.getColumn();
		tblclmnCdInterno.setWidth(119);
		tblclmnCdInterno.setText("C\u00F3d. interno");
		
		tvcEan = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcEan.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Produto) element).getEanComercial();
			}
		});
		tblclmnEan = tvcEan.getColumn();
		tblclmnEan.setWidth(116);
		tblclmnEan.setText("EAN");
		
		tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Produto) element).getDescricao();
			}
		});
		tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(265);
		tblclmnDescrio.setText("Descri\u00e7\u00e3o");
		
		Menu menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);
		
		MenuItem mntmReativarProduto = new MenuItem(menu, SWT.NONE);
		mntmReativarProduto.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no product selected, the action returns without calling the view model.
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (produto == null) {
					return;
				}
				// Must precede reativarRegistro, which acts on the product the view model holds.
				viewModel.setProduto(produto);
				// Only an OK status notifies and reloads through setFocus. Any other status ends
				// the action silently.
				if (viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso","O produto foi reativado com sucesso!");
					setFocus();
				}
			}
		});
		mntmReativarProduto.setText("Reativar");
		
		tvcEstoque = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcEstoque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The column headed Estoque shows getQuantidadeMinima. A null value gives an empty
				// cell.
				BigDecimal quantidadeMinima = ((Produto) element).getQuantidadeMinima();
				if (quantidadeMinima != null) {
					// Formats with the default locale's number format. For example, 1234.5 becomes
					// "1.234,5" in pt-BR and "1,234.5" in en-US.
					return DecimalFormat.getInstance().format(quantidadeMinima);
				}
				return "";
			}
		});
		tblclmnEstoque = tvcEstoque.getColumn();
		tblclmnEstoque.setWidth(100);
		tblclmnEstoque.setText("Estoque");
		
		tableViewerColumn = new TableViewerColumn(tvProdutos, SWT.NONE);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				// Both the log and its usuarioAlteracao are checked; if either is missing, the
				// cell is empty.
				if (p.getLog() != null && p.getLog().getUsuarioAlteracao() != null) {
					return p.getLog().getUsuarioAlteracao().getNome();
				}
				return "";
			}
		});
		tblclmnUltimaAlteraoPor = tableViewerColumn.getColumn();
		tblclmnUltimaAlteraoPor.setWidth(172);
		tblclmnUltimaAlteraoPor.setText("Ultima altera\u00e7\u00e3o por");
	}

	/**
	 * Fetches the deactivated products again and redraws, so filter and labels apply to the new
	 * list.
	 */
	private void reloadTable() {
		tvProdutos.setInput(viewModel.findAllDesativados());
		tvProdutos.refresh();
	}

	@Override
	public void setFocus() {
		// Because input is set only here, the table stays empty until the view first receives
		// focus.
		reloadTable();
	}


}
