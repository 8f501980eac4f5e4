/*
 * Lists deactivated product kits in a searchable table and lets the user open or reactivate them.
 * createPartControl only builds the form, filter box, table and context menu. Rows are loaded by
 * reloadTable, which runs only from setFocus, so the table stays empty until the view first takes
 * focus. Typing in the filter box updates the shared ProdutoFilter and refreshes the viewer. A
 * double-click opens the kit through its registration command, and the Reativar menu item
 * reactivates the selected row and, on success, reloads through setFocus.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroKitProdutosCommand;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;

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

public class KitProdutosReativacaoView extends ViewPart {
	/**
	 * Bound to the default display; it creates the form and adapts each child widget to the form
	 * look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;

	private Text txtFiltro;
	private Table tableProdutos;
	private TableViewer tvProdutos;
	private TableColumn tblclmnCdInterno;
	private TableViewerColumn tvcCodigoInterno;
	private TableColumn tblclmnDescrio;
	private TableViewerColumn tvcDescricao;
	/**
	 * One instance serves the double-click lookup, the list load and reactivation; the menu
	 * handler sets the target product on it right before calling reativarRegistro.
	 */
	private ProdutoViewModel viewModel = new ProdutoViewModel();
	/**
	 * Installed on the viewer below and fed from the filter text, so each refresh applies the
	 * current search text to the rows.
	 */
	private ProdutoFilter filter = new ProdutoFilter();
	private TableColumn tblclmnUltimaAlteraoPor;
	private TableViewerColumn tableViewerColumn;

	
	@Override
	public void createPartControl(Composite parent) {
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("produto/kit32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Kit de Produtos desativados");
		// Two columns: the label and filter box share the first row, and the table spans both
		// columns below them.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblNewLabel = new Label(frmNewForm.getBody(), SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Buscar");
		
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
	    // Filters on every text change, so clearing by the cancel icon reapplies the filter too.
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
				Object obj = SelectionHelper.getObject(event.getSelection());
				// A null selection result ends the handler without opening anything.
				if(obj == null)return;
				// The kit is fetched again by id through the view model, and that fetched
				// instance, not the row object, is handed to the command.
				Produto kit = viewModel.find(((Produto)obj).getId());
				OpenCadastroKitProdutosCommand openCadastroKitProduto = new OpenCadastroKitProdutosCommand();
				openCadastroKitProduto.setKitProduto(kit);
				openCadastroKitProduto.executeCommand();
			}
		});
		// ArrayContentProvider turns the list passed to setInput in reloadTable into the rows.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableProdutos);
		
		tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto)element).getCodigoInterno();
			}
		});
		tblclmnCdInterno = tvcCodigoInterno.getColumn();
		tblclmnCdInterno.setWidth(119);
		tblclmnCdInterno.setText("Cód. interno");
		
		tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto)element).getDescricao();
			}
		});
		tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(265);
		tblclmnDescrio.setText("Descrição");
		
		Menu menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);
		
		MenuItem mntmReativarProduto = new MenuItem(menu, SWT.NONE);
		mntmReativarProduto.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				// With nothing selected the handler returns before touching the view model.
				if(produto == null)return;
				viewModel.setProduto(produto);
				// If reativarRegistro reports a status that is not OK, no message is shown and the
				// table is not reloaded.
				if(viewModel.reativarRegistro().isOK()){
					NotifierHelper.notifySuccess("Reativado com sucesso", "O produto foi reativado com sucesso!");
					// setFocus acts as the reload here: it reruns reloadTable so the table is read
					// again after the change.
					KitProdutosReativacaoView.this.setFocus();
				}
			}
		});
		mntmReativarProduto.setText("Reativar");
		
		tableViewerColumn = new TableViewerColumn(tvProdutos, SWT.NONE);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto)element;
				// The log or its changing user may be missing; either case yields an empty cell
				// instead of a NullPointerException.
				if(p.getLog() != null && p.getLog().getUsuarioAlteracao() != null)
					return p.getLog().getUsuarioAlteracao().getNome();
				return "";
			}
		});
		tblclmnUltimaAlteraoPor = tableViewerColumn.getColumn();
		tblclmnUltimaAlteraoPor.setWidth(172);
		tblclmnUltimaAlteraoPor.setText("Ultima alteração por");

	}
	
	private void reloadTable(){
		// Replaces the viewer input with a fresh list from the view model, and the refresh runs
		// the filter over the new rows.
		tvProdutos.setInput(viewModel.findAllKitsDesativados());
		tvProdutos.refresh();
	}

	@Override
	public void setFocus() {
		reloadTable();
	}
}
