/*
 * Lists deactivated card machines in a sortable, searchable table, with a toolbar refresh action
 * and a context-menu entry to reactivate the selected machine. One Action, built by createActions,
 * loads findDesativadas from the view model into the viewer. It runs once at the end of
 * createPartControl, again on every setFocus, and after each successful reactivation. The filter
 * box feeds MaquinaCartaoFilter and refreshes the viewer, each column sorts on its own value, and
 * a double-click opens the machine in its editor.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.MaquinaCartaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.MaquinaCartaoEditorInput;
import br.com.velvonor.ecf.telas.filtros.MaquinaCartaoFilter;

import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.layout.FillLayout;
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

public class MaquinaCartaoReativacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.maquinaCartaoReativacaoView";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private Action actionAtualizar;
	private TableViewer tvMaquinaCartao;

	private MaquinaCartaoFilter filter = new MaquinaCartaoFilter();
	private MaquinaCartaoViewModel viewModel = new MaquinaCartaoViewModel();
	
	/**
	 * Must run before actionAtualizar is used; createPartControl calls it before adding the action
	 * to the toolbar and running it.
	 */
	private void createActions() {
		actionAtualizar = new Action() {
			@Override
			public void run() {
				// Each run replaces the whole viewer input with a fresh list, and the refresh
				// applies the filter and sort to the new rows.
				tvMaquinaCartao.setInput(viewModel.findDesativadas());
				tvMaquinaCartao.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		// FillLayout makes the single form take up the whole container.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmContas = formToolkit.createForm(container);
		frmContas.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard32.png"));
		formToolkit.paintBordersFor(frmContas);
		frmContas.setText("Máquinas de cartão desativadas");
		frmContas.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltrar = new Label(frmContas.getBody(), SWT.NONE);
		lblFiltrar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltrar, true, true);
		lblFiltrar.setText("Buscar");
		
		txtFiltro = new Text(frmContas.getBody(), SWT.SEARCH |  SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		// Each keystroke pushes the full text into the filter and refreshes, so matching runs over
		// the rows already loaded, without asking the view model again.
		txtFiltro.addModifyListener(new ModifyListener() {
	    	public void modifyText(ModifyEvent e) {
	    	    filter.setSearchText(txtFiltro.getText());
	    	    tvMaquinaCartao.refresh();
	    	}
	    });
	    GridData gdTxtFilrtro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
	    gdTxtFilrtro.widthHint = 350;
	    txtFiltro.setLayoutData(gdTxtFilrtro);
	    formToolkit.adapt(txtFiltro, true, true);
		
		tvMaquinaCartao = new TableViewer(frmContas.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvMaquinaCartao.setContentProvider(ArrayContentProvider.getInstance());
		
		tvMaquinaCartao.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// The selected row itself goes into the editor input; a null result skips opening
				// the editor.
				MaquinaCartao bandeiraSelecionado = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());
				if(bandeiraSelecionado != null){
				    VelvonorEditor.abrirEditor(new MaquinaCartaoEditorInput(bandeiraSelecionado), "br.com.velvonor.ecf.telas.editors.maquinaCartaoEditor");
				}
			}
		});
		
		Table table = tvMaquinaCartao.getTable();
		tvMaquinaCartao.addFilter(filter);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(table);
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		// Constructing the sorter attaches it to the column, so no reference is kept. getValue
		// supplies the comparison key, with a missing id sorted as 0.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Long getValue(Object o) {
				return ((MaquinaCartao) o).getId() != null ? ((MaquinaCartao) o).getId().longValue() : 0L;
			}
		};
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		tblclmnCdigo.setWidth(100);
		tblclmnCdigo.setText("Código");
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MaquinaCartao maquina = (MaquinaCartao) element;
				return String.valueOf(maquina.getId());
			}
		});
		
		TableViewerColumn tvcEstabelecimento = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcEstabelecimento) {
			@Override
			protected String getValue(Object o) {
				// The number is compared as text, so "100" orders before "20"; a missing number
				// sorts as "0".
				return ((MaquinaCartao) o).getNumeroEstabelecimento() != null ? ((MaquinaCartao) o).getNumeroEstabelecimento().toString() : "0";
			}
		};
		TableColumn tblclmnEstabelecimento = tvcEstabelecimento.getColumn();
		tblclmnEstabelecimento.setWidth(130);
		tblclmnEstabelecimento.setText("Nº estabelecimento");
		tvcEstabelecimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MaquinaCartao maquina = (MaquinaCartao) element;
				return String.valueOf(maquina.getNumeroEstabelecimento());
			}
		});
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// Null descriptions become the empty string, so they sort ahead of any text and
				// never reach the comparison as null.
				return ((MaquinaCartao) o).getDescricao() != null ? ((MaquinaCartao) o).getDescricao() : "";
			}
		};
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(300);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MaquinaCartao maquina = (MaquinaCartao) element;
				return maquina.getDescricao();
			}
		});
		tblclmnDescrio.setText("Descrição");
		
		// The menu belongs to the table, so right-clicking offers Reativar for the current
		// selection.
		Menu menu = new Menu(table);
		table.setMenu(menu);
		
		MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());
				if(maquina == null)return;
				// The view model holds the target machine, and reativarRegistro acts on the
				// machine set here.
				viewModel.setMaquina(maquina);
				// Only an OK status triggers the message and the reload; any other status leaves
				// the table as it was.
				if(viewModel.reativarRegistro().isOK()){
					NotifierHelper.notifySuccess("Reativado com sucesso", "A máquina foi reativada com sucesso!");
					// Reuses the refresh action to read the list again after the change.
					actionAtualizar.run();
				}
			}
		});
		mntmReativar.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativar.setText("Reativar");
		
		createActions();
		// update(true) forces the toolbar to rebuild so the newly added refresh button shows.
		frmContas.getToolBarManager().add(actionAtualizar);
		frmContas.getToolBarManager().update(true);
		
		// Initial load, so the table is filled as soon as the view is built rather than only after
		// focus.
		actionAtualizar.run();
	}

	@Override
	public void setFocus() {
		// actionAtualizar is assigned only in createPartControl, so this relies on the controls
		// having been created first.
		actionAtualizar.run();
	}
}
