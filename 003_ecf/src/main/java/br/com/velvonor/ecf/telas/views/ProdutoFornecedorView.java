/*
 * Shows supplier-product links as a filterable table in an Eclipse view and opens them in an
 * editor. The constructor builds two toolbar actions, and createPartControl lays out the form,
 * filter box, table and columns, then puts those actions on the form toolbar. Rows come from
 * ProdutoFornecedorService.findAll through the refresh action, which setFocus runs each time the
 * view gains focus. Typing in the filter box narrows the visible rows through the shared
 * ProdutoFornecedorFilter, and double-clicking a row or using the add action opens the editor on a
 * ProdutoFornecedor.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoFornecedorEditorInput;
import br.com.velvonor.ecf.telas.filtros.ProdutoFornecedorFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ProdutoFornecedorView extends ViewPart {

	/**
	 * View identifier, kept as the same text as the fully qualified class name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ProdutoFornecedorView";
	/**
	 * Built from the current display at construction, so the view must be created on the UI
	 * thread; it is released in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Text txtFiltro;
	private Table tableProdutoFornecedor;
	private TableViewer tvProdutoFornecedor;
	/**
	 * One filter instance is shared by the text box listener, which sets its search text, and the
	 * table viewer, which applies it on every refresh.
	 */
	private ProdutoFornecedorFilter filtro = new ProdutoFornecedorFilter();
	private ProdutoFornecedorService service = new ProdutoFornecedorService();
	private Action actionAtualizar;
	private Action actionNovo;

	public ProdutoFornecedorView() {
		// The actions only read tvProdutoFornecedor when they run, so creating them here before
		// the table exists works as long as they run after createPartControl.
		createActions();
		service = new ProdutoFornecedorService();
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = toolkit.createForm(container);
		toolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Entrada de produtos por fornecedor");
		frmNewForm.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/produto/box32.png"));
		// Two columns: the filter label and text box share the first row, and the table spans both
		// columns below.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Each key release copies the whole box text into the filter, and refresh
				// reapplies it to the current input without asking the service again.
				filtro.setSearchText(txtFiltro.getText());
				tvProdutoFornecedor.refresh();
			}
		});
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Fixes the filter box at 350 pixels wide while grabbing extra horizontal space in its
		// cell.
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		txtFiltro.setMessage("Filtro...");
		toolkit.adapt(txtFiltro, true, true);

		tvProdutoFornecedor = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);

		tvProdutoFornecedor.addFilter(filtro);

		// ArrayContentProvider takes whatever findAll returns as the element list, so each row is
		// one ProdutoFornecedor.
		tvProdutoFornecedor.setContentProvider(ArrayContentProvider.getInstance());

		tvProdutoFornecedor.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();

				// A double click on empty table space gives an empty selection and does nothing.
				if (selecao.isEmpty()) {
					return;
				}

				try {
					// Only the first selected element is edited, and the cast relies on every row
					// being a ProdutoFornecedor.
					abriEditor((ProdutoFornecedor) selecao.getFirstElement());
				} catch (PartInitException e) {
					// Editor open failures go to an error dialog with the message and the full
					// stack trace instead of propagating.
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
		});

		tableProdutoFornecedor = tvProdutoFornecedor.getTable();
		tableProdutoFornecedor.setToolTipText("Dê um duplo clique para editar");
		tableProdutoFornecedor.setLinesVisible(true);
		tableProdutoFornecedor.setHeaderVisible(true);
		// Fills both grid columns and takes all remaining width and height of the form body.
		tableProdutoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		toolkit.paintBordersFor(tableProdutoFornecedor);
		
		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvProdutoFornecedor, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// The column text comes from the linked supplier's trade name, read through two
				// getters on each row.
				return ((ProdutoFornecedor)element).getClienteFornecedor().getNomeFantasia();
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(153);
		tblclmnFornecedor.setText("Fornecedor");
		
		TableViewerColumn tvcCodigoFornecedor = new TableViewerColumn(tvProdutoFornecedor, SWT.NONE);
		tvcCodigoFornecedor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ProdutoFornecedor)element).getCodigoInternoFornecedor();
			}
		});
		TableColumn tblclmnCdigoDoFornecedor = tvcCodigoFornecedor.getColumn();
		tblclmnCdigoDoFornecedor.setWidth(130);
		tblclmnCdigoDoFornecedor.setText("Código do fornecedor");
		
		TableViewerColumn tvcCodigoProduto = new TableViewerColumn(tvProdutoFornecedor, SWT.NONE);
		tvcCodigoProduto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Shows the product's internal code, which differs from the supplier's own code in
				// the previous column.
				return ((ProdutoFornecedor)element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCdigoProduto = tvcCodigoProduto.getColumn();
		tblclmnCdigoProduto.setWidth(122);
		tblclmnCdigoProduto.setText("Código interno");

		TableViewerColumn tvcEanComercial = new TableViewerColumn(tvProdutoFornecedor, SWT.NONE);
		tvcEanComercial.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ProdutoFornecedor)element).getProduto().getEanComercial();
			}
		});
		TableColumn tblclmnEan = tvcEanComercial.getColumn();
		tblclmnEan.setWidth(100);
		tblclmnEan.setText("EAN comercial");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutoFornecedor, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ProdutoFornecedor)element).getProduto().getDescricao();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(337);
		tblclmnDescrio.setText("Descrição");

		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovo);
		// Toolbar items added after the form is built only appear once the manager is updated; the
		// true argument forces a full rebuild.
		frmNewForm.getToolBarManager().update(true);

	}

	@Override
	public void dispose() {
		// Frees the toolkit's resources before the part itself is disposed.
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Metodo para retornar o colocar o que é enviado por parametro num editor
	 * 
	 * @param firstElement
	 * @throws PartInitException
	 */
	protected void abriEditor(ProdutoFornecedor firstElement) throws PartInitException {
		ProdutoFornecedorEditorInput pfei = new ProdutoFornecedorEditorInput(firstElement);
		// The string is the editor's extension identifier; the input wraps the given entity,
		// whether loaded from a row or newly created.
		getSite().getPage().openEditor(pfei, "br.com.velvonor.ecf.produtoFornecedorEditor");

	}

	/**
	 * Create the actions.
	 */
	private void createActions() {

		// Action para atualizar a tabela de acordo com o que está no
		// repositorio

		actionAtualizar = new Action("Atualizar lista de produtos") {
			@Override
			public void run() {
				// Replaces the table input with a fresh query result on every run, so any edits
				// saved elsewhere show up once it runs again.
				tvProdutoFornecedor.setInput(service.findAll());
				tvProdutoFornecedor.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));

		actionNovo = new Action("Adicionar Produto") {
			@Override
			public void run() {
				try {
					// A new, empty ProdutoFornecedor opens the same editor used for existing rows,
					// now in create mode.
					abriEditor(new ProdutoFornecedor());
				} catch (PartInitException e) {
					e.printStackTrace();
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
		actionNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/plus16.png"));

	}

	@Override
	public void setFocus() {

		// Reloads the list from the service every time the view gets focus, so returning from the
		// editor refreshes the rows.
		actionAtualizar.run();

	}

}
