/*
 * Shows deactivated scales in an Eclipse view, opening one in the scale editor on double click and
 * reactivating it from the table's context menu. The constructor creates the "Atualizar" action
 * before any widget exists. Its run reloads the table from the view model's findAllDesativados and
 * serves the toolbar button, the first fill, the reload after reactivation and setFocus. Because
 * run uses tvBalanca, it may only run after createPartControl has built the viewer. Reactivation
 * stores the selected scale in the shared view model and calls reativarRegistro; only an OK status
 * brings the success notice and reload.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.BalancaViewModel;
import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.BalancaEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class BalancaReativacaoView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.BalancaReativacaoView"; //$NON-NLS-1$
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvBalanca;
	/**
	 * Built in the constructor and shared by the toolbar, the reactivation handler and setFocus.
	 */
	private Action actionAtualizar;
	
	/**
	 * Shared by loading and reactivation; setBalanca must come before reativarRegistro so the
	 * right scale is reactivated.
	 */
	private BalancaViewModel viewModel = new BalancaViewModel();

	public BalancaReativacaoView() {
		// Only builds the action; the viewer it refreshes is created later, in createPartControl.
		createActions();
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
		frmNewForm.setImage(ResourceManager.getPluginImage("balanca/balanca32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Balanças desativadas");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		
		Text txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		
		tvBalanca = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// A double click on a row opens that scale in the editor with the given id; a double click
		// with nothing selected is ignored.
		tvBalanca.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Balanca selecionado = (Balanca) SelectionHelper.getObject(tvBalanca.getSelection());
				
				if (selecionado != null) {
					VelvonorEditor.abrirEditor(new BalancaEditorInput(selecionado), "br.com.velvonor.ecf.telas.editors.BalancaEditor"); //$NON-NLS-1$
				}
			}
		});
		tvBalanca.setContentProvider(ArrayContentProvider.getInstance());
		Table tableBalanca = tvBalanca.getTable();
		tableBalanca.setLinesVisible(true);
		tableBalanca.setHeaderVisible(true);
		tableBalanca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableBalanca);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvBalanca, SWT.NONE);
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Long getValue(Object o) {
				// A null id sorts as 0L, level with any real id of 0.
				return ((Balanca) o).getId() != null ? ((Balanca) o).getId().longValue() : 0L;
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Balanca) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(77);
		tblclmnId.setText("ID");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvBalanca, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				return ((Balanca) o).getDescricao() != null ? ((Balanca) o).getDescricao() : ""; //$NON-NLS-1$
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Balanca) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcModelo = new TableViewerColumn(tvBalanca, SWT.NONE);
		new TableViewerColumnSorter(tvcModelo) {
			@Override
			protected String getValue(Object o) {
				// getModelo() is read without a check here and in the label, so every listed scale
				// needs a non-null model; only a null model description falls back to an empty
				// string.
				return ((Balanca) o).getModelo().getDescricaoModelo() != null ? ((Balanca) o).getModelo().getDescricaoModelo() : ""; //$NON-NLS-1$
			}
		};
		tvcModelo.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Balanca) element).getModelo().getDescricaoModelo();
			}
		});
		TableColumn tblclmnModelo = tvcModelo.getColumn();
		tblclmnModelo.setWidth(180);
		tblclmnModelo.setText("Modelo");
		
		Menu menu = new Menu(tableBalanca);
		tableBalanca.setMenu(menu);
		
		MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same rule as the double-click handler: no selection means nothing to reactivate.
				Balanca balanca = (Balanca) SelectionHelper.getObject(tvBalanca.getSelection());
				if (balanca == null) {
					return;
				}
				
				viewModel.setBalanca(balanca);
				if (viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "A balança foi reativada com sucesso!");
					// Reloads through the action so the table is queried again after the change.
					actionAtualizar.run();
				}
			}
		});
		mntmReativar.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativar.setText("Reativar");
		
		// The refresh action becomes a toolbar button; update(true) makes the toolbar show it.
		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().update(true);
		
		// First fill of the table; safe here because tvBalanca now exists.
		actionAtualizar.run();
		

	}
	
	/**
	 * Create the actions.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a new query instead of editing rows in place.
				tvBalanca.setInput(viewModel.findAllDesativados());
				tvBalanca.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	@Override
	public void setFocus() {
		// Reloads on every activation, so scales deactivated elsewhere appear without pressing the
		// button.
		actionAtualizar.run();
	}
}
