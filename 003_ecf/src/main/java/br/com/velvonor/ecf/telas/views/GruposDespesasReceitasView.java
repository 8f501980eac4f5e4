/*
 * Lists expense/revenue groups from the view model in a sortable, text-filtered table. It opens
 * the group editor either empty from the toolbar or with a group on double-click. createActions
 * runs inside createPartControl only after the table viewer and its columns exist, so the reload
 * action never writes into a null viewer. That action replaces the viewer input with the result of
 * findAll. It runs once at the end of createPartControl and again on every setFocus.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoDespesaReceitaViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.GrupoDespesaReceitaEditorInput;
import br.com.velvonor.ecf.telas.filtros.GrupoDespesaReceitaFilter;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class GruposDespesasReceitasView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.GruposDespesasReceitasView";
	/**
	 * Supplies the full group list on each reload.
	 */
	private GrupoDespesaReceitaViewModel viewModel = new GrupoDespesaReceitaViewModel();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table tableGrupos;
	private Action actionAtualizar;
	private Action actionAdicionar;
	private TableViewer tvGrupos;
	private Text txtFiltro;
	/**
	 * The search box and the viewer share this filter: the box sets its search text and the viewer
	 * applies it on each refresh.
	 */
	private GrupoDespesaReceitaFilter filtro = new GrupoDespesaReceitaFilter();

	/**
	 * Nothing is built here; both actions are created in createPartControl once the viewer exists.
	 */
	public GruposDespesasReceitasView() {
		
	}

	private void createActions() {
		
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a new findAll result; the filter keeps applying to
				// it, so the typed text still narrows the rows.
				tvGrupos.setInput(viewModel.findAll());
				tvGrupos.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		
		actionAdicionar = new Action("Adicionar grupo") {
			@Override
			public void run() {
				VelvonorEditor.abrirEditor(
						new GrupoDespesaReceitaEditorInput(),
						"br.com.velvonor.ecf.telas.editors.GrupoDespesaReceitaEditor");
			}
		};
		actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmGruposDeDespesasreceitas = formToolkit.createForm(container);
		frmGruposDeDespesasreceitas.setImage(ResourceManager.getPluginImage("grupoDespesaReceita/grupoDespesaReceita32.png"));
		formToolkit.paintBordersFor(frmGruposDeDespesasreceitas);
		frmGruposDeDespesasreceitas.setText("Grupos de despesas/receitas");
		frmGruposDeDespesasreceitas.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = new Label(frmGruposDeDespesasreceitas.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		// createText fills in placeholder text, which the next line clears so the hint shows; the
		// clearing happens before the modify listener is attached, so it triggers no refresh while
		// tvGrupos is still null.
		txtFiltro = formToolkit.createText(frmGruposDeDespesasreceitas.getBody(), "New Text", SWT.NONE);
		txtFiltro.setText("");
		txtFiltro.setMessage("Filtro...");
		GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gdtxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFiltro);
		// ModifyListener fires on every change to the text, including pastes and deletions, not
		// only key releases; each change re-filters the loaded rows without calling the view
		// model.
		txtFiltro.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvGrupos.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvGrupos = new TableViewer(frmGruposDeDespesasreceitas.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvGrupos.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				GrupoDespesaReceita grupoSelecionado = (GrupoDespesaReceita) SelectionHelper.getObject(tvGrupos.getSelection());
				if (grupoSelecionado != null) {
					// The selected group is handed to the editor as it was loaded by the last
					// reload, with no re-read first.
					VelvonorEditor.abrirEditor(
							new GrupoDespesaReceitaEditorInput(grupoSelecionado), 
							"br.com.velvonor.ecf.telas.editors.GrupoDespesaReceitaEditor");
				}
			}
		});
		tvGrupos.addFilter(filtro);
		tvGrupos.setContentProvider(ArrayContentProvider.getInstance());
		tableGrupos = tvGrupos.getTable();
		tableGrupos.setLinesVisible(true);
		tableGrupos.setHeaderVisible(true);
		tableGrupos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableGrupos);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvGrupos, SWT.NONE);
		// The sorter object exists only to hook into the column; rows compare by the Long group
		// number when the header is clicked.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Long getValue(Object o) {
				return ((GrupoDespesaReceita) o).getNumero();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
				// Requires a non-null number, since toString is called on it.
				return grupo.getNumero().toString();
			}
		});
		
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvGrupos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// The description is the sort key here, so ordering in this column follows the
				// String values.
				return  ((GrupoDespesaReceita) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
				return grupo.getDescricao();
			}
		});
		
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(170);
		tblclmnDescricao.setText("Descrição");
		
		// Must come after tvGrupos is assigned above, because the reload action writes into it and
		// runs a few lines below.
		createActions();
		frmGruposDeDespesasreceitas.getToolBarManager().add(actionAtualizar);
		frmGruposDeDespesasreceitas.getToolBarManager().add(actionAdicionar);
		// update(true) forces the toolbar to rebuild with the two added actions.
		frmGruposDeDespesasreceitas.getToolBarManager().update(true);
		
		// Initial load of the table.
		actionAtualizar.run();
	
	}

	@Override
	public void setFocus() {
		// Reloads on every focus, so groups saved through the editor appear when the user returns
		// to this view.
		actionAtualizar.run();
	}
	
}
