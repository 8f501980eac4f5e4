/*
 * Shows every product parameter in a filterable, sortable table and lets the user open, create,
 * duplicate or delete parameters through editors and a context menu. The constructor builds the
 * toolbar actions, createPartControl builds the widgets, and setFocus reloads the table rows from
 * ParametroProdutoService through the refresh action. The search box and the table share one
 * ParametroProdutoFilter instance, so typing changes which rows the viewer shows without reloading
 * data. Deletion goes through the same service instance, which holds the parameter to delete as
 * state before delete is called.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ParametroProdutoFilter;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ParametrosProdutoView extends ViewPart{
	/**
	 * One toolkit per view, created on the default display, builds the form and adapts the search
	 * field so they share its look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());
	private Text text;
	private TableViewer tvParametros;
	private Action actioAtualizar;
	private Action actionCriarNovo;
	
	/**
	 * Kept for the life of the view; findAll feeds the table, and setParametro must run before
	 * delete because delete takes no argument.
	 */
	private ParametroProdutoService service = new ParametroProdutoService();
	/**
	 * Holds the current search text; the viewer consults it on each refresh, so it must be
	 * registered with the viewer before typing has any effect.
	 */
	private ParametroProdutoFilter filtro = new ParametroProdutoFilter();
	private TableViewerColumn tvcReducaoBase;
	private TableColumn tblclmnReducaoDaBase;
	private MenuItem mntmduplicarNCM;

	/**
	 * Actions are built here, before any widget exists, so their run methods must not execute
	 * until createPartControl has created tvParametros.
	 */
	public ParametrosProdutoView(){
		createActions();
	}
	/**
	 * Cria as acoes
	 */
	private void createActions(){
		actioAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run(){
				// Replaces the viewer input with a fresh list from the service, so edits saved
				// elsewhere appear and deleted rows vanish.
				tvParametros.setInput(service.findAll());
				tvParametros.refresh();
			}
		};
		actioAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		// A null parameter makes abrirEditor open the editor on an empty input, which means a new
		// record.
		actionCriarNovo = new Action("Criar novo parâmetro") {
			@Override
			public void run(){
				abrirEditor(null);
			}
		};
		actionCriarNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		
	}
	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("parametroProduto/param48.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Produtos parametrizados");
		// Two columns: the first row holds the label and the search field, and the table below
		// spans both columns.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBusca = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", 0);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false , false, 1, 1));
		text = new Text(frmNewForm.getBody(), SWT.BORDER);
		// Each key release copies the whole text into the filter and refreshes, so the rows follow
		// the typed text without a button press or a reload from the service.
		text.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e){
				filtro.setSearchText(text.getText());
				tvParametros.refresh();
			}
		});
		text.setMessage("Filtro...");
		GridData gdText = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdText.widthHint = 350;
		text.setLayoutData(gdText);
		formToolkit.adapt(text, true, true);
		
		tvParametros = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// Double-clicking a row opens it for editing; an empty selection, such as a click on blank
		// table space, does nothing.
		tvParametros.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event){
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			    if (selection.isEmpty()){
			    	return;
			    }
			    abrirEditor((ParametroProduto) selection.getFirstElement());
			}
		});
		// The array content provider takes the collection from findAll as is, with one row per
		// element.
		tvParametros.setContentProvider(ArrayContentProvider.getInstance());
		tvParametros.addFilter(filtro);
		Table tableParametros = tvParametros.getTable();
		tableParametros.setToolTipText("Dê um duplo clique para editar");
		tableParametros.setLinesVisible(true);
		tableParametros.setHeaderVisible(true);
		// Horizontal span 2 places the table under both the label and the search field and lets it
		// take all the spare space.
		tableParametros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableParametros);
		
		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvParametros,SWT.NONE);
		// Only this column and the product description column get a sorter; the tax columns keep
		// the input order.
		new TableViewerColumnSorter(tvcCodigoInterno) {
			@Override
			protected Object getValue(Object o){
				return ((ParametroProduto)o).getProduto().getCodigoInterno();
			}
		};
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ParametroProduto)element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCdInterno = tvcCodigoInterno.getColumn();
		tblclmnCdInterno.setWidth(100);
		tblclmnCdInterno.setText("Cód. interno");
		
		TableViewerColumn tvcProduto = new TableViewerColumn(tvParametros,SWT.NONE);
		new TableViewerColumnSorter(tvcProduto) {
			@Override
			protected Object getValue(Object o){
				return ((ParametroProduto)o).getProduto().getDescricao();
			}
		};
		tvcProduto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ParametroProduto)element).getProduto().getDescricao();
			}
		});
		TableColumn tblclmnProduto = tvcProduto.getColumn();
		tblclmnProduto.setWidth(171);
		tblclmnProduto.setText("Produto");
		
		TableViewerColumn tvcAliIcms = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcAliIcms.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Like the other rate columns, a parameter with no ICMS rate shows an empty cell.
				if(((ParametroProduto)element).getAliquotaIcms() != null){
					return ((ParametroProduto)element).getAliquotaIcms().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnAliIcms = tvcAliIcms.getColumn();
		tblclmnAliIcms.setWidth(100);
		tblclmnAliIcms.setText("Ali. ICMS");
		
		TableViewerColumn tvcAliPis = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcAliPis.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(((ParametroProduto)element).getAliquotaPis() != null){
					return ((ParametroProduto)element).getAliquotaPis().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnAliPis = tvcAliPis.getColumn();
		tblclmnAliPis.setWidth(100);
		tblclmnAliPis.setText("Ali. PIS");
		
		TableViewerColumn tvcAliIpi = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcAliIpi.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(((ParametroProduto)element).getAliquotaIpi() != null){
					return ((ParametroProduto)element).getAliquotaIpi().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnAliIpi = tvcAliIpi.getColumn();
		tblclmnAliIpi.setWidth(100);
		tblclmnAliIpi.setText("Ali. IPI");
		
		// CST, CFOP and state cells show the code or name of the linked object and stay empty when
		// the link is null, so a partly filled parameter still renders.
		TableViewerColumn tvcCstICMS = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcCstICMS.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(((ParametroProduto)element).getCstIcms() == null){
					return "";
				}
				return ((ParametroProduto)element).getCstIcms().getCodigo();
			}
		});
		TableColumn tblclmnCstICMS = tvcCstICMS.getColumn();
		tblclmnCstICMS.setWidth(100);
		tblclmnCstICMS.setText("CST ICMS");
		
		TableViewerColumn tvcCstPIS = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcCstPIS.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(((ParametroProduto)element).getCstPisCofins() == null){
					return "";
				}
				return ((ParametroProduto)element).getCstPisCofins().getCodigo();
			}
		});
		TableColumn tblclmnCstpis = tvcCstPIS.getColumn();
		tblclmnCstpis.setWidth(100);
		tblclmnCstpis.setText("CST PIS");
		
		TableViewerColumn tvcCstIPI = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcCstIPI.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(((ParametroProduto)element).getCstIpi() == null){
					return "";
				}
				return ((ParametroProduto)element).getCstIpi().getCodigo();
			}
		});
		TableColumn tblclmnCstIPI = tvcCstIPI.getColumn();
		tblclmnCstIPI.setWidth(100);
		tblclmnCstIPI.setText("CST IPI");
		
		// Menu on the table itself, so right-clicking a row offers duplicate and delete for the
		// selected row.
		Menu menu = new Menu(tableParametros);
		tableParametros.setMenu(menu);
		
		mntmduplicarNCM = new MenuItem(menu, SWT.NONE);
		mntmduplicarNCM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				// The null check covers the case where the helper yields no object for the current
				// selection, so nothing opens.
				ParametroProduto produto = (ParametroProduto) SelectionHelper.getObject(tvParametros.getSelection());
				if(produto != null){
					// The editor opens on a copy made by duplicaParametro, leaving the selected
					// row unchanged until the copy is saved.
					VelvonorEditor.abrirEditor(new ParametroProdutoEditorInput(ParametroProdutoService.duplicaParametro(produto)), "br.com.velvonor.ecf.parametroProdutoEditor");
				}
			}
		});
		mntmduplicarNCM.setText("Duplicar produto (Novo)");
		mntmduplicarNCM.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem mntmExcluir = new MenuItem(menu, SWT.NONE);
		mntmExcluir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				excluirParametro();
			}
		});
		mntmExcluir.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluir.setText("Excluir parâmetro");
		
		// Columns appear in creation order, so this column, created after the menu, sits between
		// CST IPI and CFOP.
		tvcReducaoBase = new TableViewerColumn(tvParametros,SWT.NONE);
		tblclmnReducaoDaBase = tvcReducaoBase.getColumn();
		tvcReducaoBase.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				
				BigDecimal aliquotaIcms = ((ParametroProduto)element).getReducaoBaseCalculo();
				if(aliquotaIcms != null){
				
					// Unlike the rate columns, which use toString, this value is formatted for the
					// default locale; with a comma-decimal locale, 12.50 shows as 12,5, since
					// trailing zeros are dropped.
					return NumberFormat.getNumberInstance().format(aliquotaIcms);
				}
				return "";
			}
		});
		tblclmnReducaoDaBase.setWidth(100);
		tblclmnReducaoDaBase.setText("Redução da base");
		
		TableViewerColumn tvcCFOP = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcCFOP.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(((ParametroProduto)element).getCfop() == null){
					return "";
				}
				return ((ParametroProduto)element).getCfop().getCodigo();
			}
		});
		TableColumn tblclmnCFOP = tvcCFOP.getColumn();
		tblclmnCFOP.setWidth(100);
		tblclmnCFOP.setText("CFOP");
		
		TableViewerColumn tvcEstado = new TableViewerColumn(tvParametros,SWT.NONE);
		tvcEstado.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(((ParametroProduto)element).getEstado() == null){
					return "";
				}
				return ((ParametroProduto)element).getEstado().getNomeSiglaEstado();
			}
		});
		TableColumn tblclmnEstado = tvcEstado.getColumn();
		tblclmnEstado.setWidth(100);
		tblclmnEstado.setText("Estado (UF)");
		
		
		// The toolbar actions are added only now, after the table exists, because the refresh
		// action writes to tvParametros.
		frmNewForm.getToolBarManager().add(actioAtualizar);
		frmNewForm.getToolBarManager().add(actionCriarNovo);
		// Forces the toolbar to rebuild so the two actions just added become visible.
		frmNewForm.getToolBarManager().update(true);
	}
	
	@Override
	public void setFocus() {
		// Each time the view gains focus the table is reloaded from the service, so changes made
		// in an editor show on return.
		actioAtualizar.run();		
	}
	
	/**
	 * Starts from an empty input and fills it only for an existing parameter, so null yields an
	 * editor for a new record.
	 */
	private void abrirEditor(ParametroProduto parametroProduto){
		ParametroProdutoEditorInput ppei = new ParametroProdutoEditorInput();
		if(parametroProduto != null){
			ppei.setParametro(parametroProduto);
		}
		// The editor is identified by this id string, which must match the id the editor is
		// registered under.
		VelvonorEditor.abrirEditor(ppei, "br.com.velvonor.ecf.parametroProdutoEditor");
	}
	
	public void excluirParametro(){
		// Only the first selected element is deleted, even with several rows selected, because the
		// table has no multi-selection style.
		IStructuredSelection selecao = (IStructuredSelection) tvParametros.getSelection();
		if(selecao.isEmpty()){
			MessageHelper.openInformation("Selecione um parâmetro");
			
		}else if(MessageHelper.openConfirm("Tem certeza que deseja excluir o parâmetro?")){
			try {
				
				ParametroProduto parametro = (ParametroProduto) selecao.getFirstElement();
				// The service holds the target as state, so this call must precede delete.
				service.setParametro(parametro);
				service.delete();
				// Reloads the table so the deleted row disappears before the success message is
				// shown.
				actioAtualizar.run();	
				MessageHelper.openInformation("Parametro excluído com sucesso.");
				
			} catch (Exception e1) {
				// Any failure in delete is logged with its stack trace and shown to the user; the
				// table is not reloaded in that case.
				log.error("Ocorreu um erro ao excluir o parâmetro: "+e1.getMessage(),e1);
				MessageHelper.openErrorStatus("Ocorreu um erro ao excluir o parâmetro",e1.getMessage());
			}
		}
	}
}
