/*
 * Shows the Origem records in a sortable, filterable table inside an Eclipse form view, with
 * toolbar actions to reload the list and open the origem editor for a new record. The refresh
 * action sets the table input from OrigemViewModel.findAll(). It runs once at the end of
 * createPartControl and again every time the view gets focus. Typing in the search box only
 * updates the shared OrigemFilter and re-applies it to rows already loaded. Double-clicking a row
 * opens it in the editor, and the popup menu deactivates it. Both are refused or disabled for
 * origens flagged as padrão.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrigemViewModel;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrigemEditorInput;
import br.com.velvonor.ecf.telas.filtros.OrigemFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class OrigemView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.OrigemView";
	/**
	 * Created on the default display when the view is constructed, and used to build the form and
	 * to adapt and paint every widget in createPartControl.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private OrigemViewModel viewModel = new OrigemViewModel();
	private Text txtFiltro;
	private TableViewer tvOrigem;
	private Action actionAtualizar;
	private Action actionNovaOrigem;
	private MenuItem mntmDesativarOrigem;
	private OrigemFilter filtro = new OrigemFilter();
	
	public OrigemView() {
		// Actions are built before createPartControl runs, but their run bodies use tvOrigem, so
		// neither may run until the table has been created.
		createActions();
	}

	private void createActions() {
		// Criando a action atualizar
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a fresh list from the view model. The filter stays
				// attached to the viewer, so the current search text still applies to the reloaded
				// rows.
				tvOrigem.setInput(viewModel.findAll());
				tvOrigem.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		
		// Criando a action nova origem
		actionNovaOrigem = new Action("Nova Origem") {
			@Override
			public void run() {
				// An OrigemEditorInput with no argument is used for a new origem. The table is not
				// reloaded here; the new record appears on the next refresh or focus.
				VelvonorEditor.abrirEditor(new OrigemEditorInput(),
						"br.com.velvonor.ecf.telas.editors.origemEditor");
			}
		};
		actionNovaOrigem.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png")); 
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Origens");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release and copies the full text. refresh() only re-filters
				// the rows already loaded and does not query the view model.
				filtro.setSearchText(txtFiltro.getText());
				tvOrigem.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		
		tvOrigem = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvOrigem.addFilter(filtro);
		tvOrigem.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Keeps the "Desativar origem" item in step with the selection: it is disabled
				// when the selected origem is padrão. An empty selection leaves its enabled state
				// as it was.
				Origem selecionado = (Origem) SelectionHelper.getObject(tvOrigem.getSelection());
				if(selecionado != null) {
					mntmDesativarOrigem.setEnabled(!selecionado.getOrigemPadrao());
				}
			}
		});
		tvOrigem.addDoubleClickListener( event -> {
			Origem selecionado = (Origem) SelectionHelper.getObject(tvOrigem.getSelection());
			// A double-click that resolves to no Origem does nothing.
			if(selecionado == null) {
				return;
			}
			
			if(selecionado.getOrigemPadrao()) {
				NotifierHelper.notifyWarn("Atenção", "Não é permitido alterar as origens padrões\u00a0do\u00a0sistema!"); 
			}else {
				VelvonorEditor.abrirEditor(new OrigemEditorInput(selecionado),
						"br.com.velvonor.ecf.telas.editors.origemEditor");
			}
		});
		
		
		tvOrigem.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableOrigem = tvOrigem.getTable();
		tableOrigem.setLinesVisible(true);
		tableOrigem.setHeaderVisible(true);
		tableOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableOrigem);
		
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvOrigem, SWT.NONE);
		// Sorts on the numeric code, with a null code counted as 0. For example, codes null, 3 and
		// 1 sort ascending as null, 1, 3.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Long getValue(Object o) {
				return ((Origem) o).getCodigo() != null ? ((Origem) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Origem)element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvOrigem, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null description is sorted as an empty string, so it groups with blank
				// descriptions.
				return ((Origem) o).getDescricao() != null ? ((Origem) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Origem o = (Origem)element;
				return element == null ? "" : o.getDescricao();
			}
		});
		TableColumn tblclmnDescicao = tvcDescricao.getColumn();
		tblclmnDescicao.setWidth(500);
		tblclmnDescicao.setText("Descrição");
		
		// Criando um menu pop up
		Menu menu = new Menu(tableOrigem);
		tableOrigem.setMenu(menu);
		mntmDesativarOrigem = new MenuItem(menu, SWT.NONE);
		mntmDesativarOrigem.setText("Desativar origem");
		mntmDesativarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The menu action re-reads the selection rather than trusting the enabled state,
				// and does nothing if no Origem is selected.
				Origem origem = (Origem) SelectionHelper.getObject(tvOrigem.getSelection());
				if(origem == null) {
					return;
				}
				viewModel.setOrigem(origem);
				// Only on an OK status does the table reload and a success notice appear. On any
				// other status nothing further is done here.
				if(viewModel.excluirDesativarRegistro().isOK()) {
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Desativada com sucesso", "A origem foi desativada com sucesso!");
				}
			}
		});
		mntmDesativarOrigem.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		// Adicionando toolbar
		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovaOrigem);
		// Forces the toolbar to rebuild so that both actions just added become visible.
		frmNewForm.getToolBarManager().update(true);
		
		// Initial load, done last so that the filter, columns and menu are all in place before
		// rows arrive.
		actionAtualizar.run();
	}

	/**
	 * Recarrega a lista de origens ao receber o foco.
	 */
	@Override
	public void setFocus() {
		// Reloads on every focus, so changes saved in the editor show up when the user returns to
		// this view.
		actionAtualizar.run();
	}
}
