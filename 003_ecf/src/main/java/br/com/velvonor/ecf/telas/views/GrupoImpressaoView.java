/*
 * Shows print groups from the view model in a sortable, text-filtered table. The toolbar offers
 * two actions: reload the list, or open an empty group editor. Double-clicking a row opens the
 * editor for that group, and a context menu deactivates the selected group. The constructor builds
 * both actions, but the reload action writes into the table viewer that only createPartControl
 * creates, so it may run only after that method. createPartControl ends by running it, and every
 * setFocus runs it again, so the list is fetched again each time the view gains focus.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.GrupoImpressaoEditorInput;
import br.com.velvonor.ecf.telas.filtros.GrupoImpressaoFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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

public class GrupoImpressaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.GrupoImpressaoView";
	/**
	 * Toolkit bound to the default display; it creates the form and adapts the label, search box
	 * and table so they share the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvGrupoImpressao;
	private Action actionAtualizar;
	private Action actionNovo;
	/**
	 * Serves two roles: it supplies the list on each reload, and it holds the current group for
	 * deactivation, so the deactivation handler sets that group before asking it to deactivate.
	 */
	private GrupoImpressaoViewModel grupoImpressaoService = new GrupoImpressaoViewModel();
	/**
	 * The text box and the viewer share one filter instance: the box updates its search text, and
	 * the viewer applies it on every refresh.
	 */
	private GrupoImpressaoFilter filtro = new GrupoImpressaoFilter();

	public GrupoImpressaoView() {
		// Actions are built here, before any control exists; their run methods use
		// tvGrupoImpressao, which stays null until createPartControl assigns it.
		createActions();
	}

	private void createActions() {
		
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a new query result; the viewer filter still
				// applies, so the typed search text stays in effect after a reload.
				tvGrupoImpressao.setInput(grupoImpressaoService.findAllAtivos());
				tvGrupoImpressao.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionNovo = new Action("Novo grupo de impressão") {
			@Override
			public void run() {
				VelvonorEditor.abrirEditor(
						new GrupoImpressaoEditorInput(), 
						"br.com.velvonor.ecf.telas.editors.GrupoImpressaoEditor");
			}
		};
		actionNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		actionNovo.setToolTipText("Novo grupo de impressão");
	
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("grupoImpressao/grupoImpressao32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Grupos de impressão");
		// Two columns: the label and search box share the first row, and the table below spans
		// both.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Buscar...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// The 350-pixel hint sets the box's preferred width even though its cell grabs spare
		// horizontal space.
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on each key release; refresh re-filters the rows already loaded without
				// calling the view model again.
				filtro.setSearchText(txtFiltro.getText());
				tvGrupoImpressao.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvGrupoImpressao = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvGrupoImpressao.addFilter(filtro);
		tvGrupoImpressao.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				GrupoImpressao selecionado = (GrupoImpressao) SelectionHelper.getObject(tvGrupoImpressao.getSelection());
				if (selecionado != null) {
					// Called before the editor opens, so the editor receives the entity after
					// EntityManagerHelper.refresh has acted on it, not simply the object as of the
					// last list load.
					EntityManagerHelper.refresh(selecionado);
					VelvonorEditor.abrirEditor(
							new GrupoImpressaoEditorInput(selecionado), 
							"br.com.velvonor.ecf.telas.editors.GrupoImpressaoEditor");
				}
			}
		});
		// ArrayContentProvider turns the list from the view model straight into rows, one per
		// element.
		tvGrupoImpressao.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableGrupoImpressao = tvGrupoImpressao.getTable();
		tableGrupoImpressao.setLinesVisible(true);
		tableGrupoImpressao.setHeaderVisible(true);
		tableGrupoImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableGrupoImpressao);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		// The sorter is created only for its effect on the column; getValue supplies the key rows
		// are compared by when the header is clicked.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((GrupoImpressao) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Requires a non-null code, since toString is called on it directly.
				return ((GrupoImpressao) element).getCodigo().toString();
			}
		});
		
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		tblclmnCdigo.setWidth(70);
		tblclmnCdigo.setText("Código");

		TableViewerColumn tvcNome = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				if(o != null)
					return ((GrupoImpressao) o).getNome();
				else return "";
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getNome();
			}
		});
		
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(227);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcImpressora = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcImpressora) {
			@Override
			protected Object getValue(Object o) {
				return ((GrupoImpressao) o).getpDriverName();
			}
		};
		tvcImpressora.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return((GrupoImpressao) element).getpDriverName();
			}
		});

		TableColumn tblclmnImpressor = tvcImpressora.getColumn();
		tblclmnImpressor.setWidth(227);
		tblclmnImpressor.setText("Impressora");
		
		TableViewerColumn tvcIp = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcIp) {
			@Override
			protected Object getValue(Object o) {
				// A group without IP sorts under the empty string, so it is compared as "" against
				// a set address.
				if(((GrupoImpressao) o).getIpImpressora() == null)
					return "";
				else
					return ((GrupoImpressao) o).getIpImpressora();
			}
		};
		tvcIp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getIpImpressora();
			}
		});
		
		TableColumn tblclmnIp = tvcIp.getColumn();
		tblclmnIp.setWidth(100);
		tblclmnIp.setText("IP");
		
		TableViewerColumn tvcLocalizacao = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcLocalizacao) {
			@Override
			protected Object getValue(Object o) {
				return ((GrupoImpressao) o).getLocalizacao();
			}
		};
		tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getLocalizacao();
			}
		});
		
		TableColumn tblclmnLocalizao = tvcLocalizacao.getColumn();
		tblclmnLocalizao.setWidth(100);
		tblclmnLocalizao.setText("Localização");

		// Context menu on the table; its item acts on whichever row is selected when it is chosen.
		Menu menu = new Menu(tableGrupoImpressao);
		tableGrupoImpressao.setMenu(menu);
		
		MenuItem mntmDesativarGrupoImpressao = new MenuItem(menu, SWT.NONE);
		mntmDesativarGrupoImpressao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupo = (GrupoImpressao) SelectionHelper.getObject(tvGrupoImpressao.getSelection());
				// With no row selected the item does nothing.
				if(grupo == null) return;
				// Loads the group again by id and makes it the view model's current group, which
				// excluirDesativarRegistro then acts on.
				grupoImpressaoService.setGrupoImpressao(grupoImpressaoService.find(grupo.getId()));
				// Only a status reporting OK reloads the list and shows the success notice; any
				// other status leaves the table unchanged, with no message from this handler.
				if(grupoImpressaoService.excluirDesativarRegistro().isOK()) {
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Desativado com sucesso", "O grupo de impressão foi desativado com sucesso.");
				}
			}
		});
		
		mntmDesativarGrupoImpressao.setText("Desativar grupo de impressão");
		mntmDesativarGrupoImpressao.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovo);
		// update(true) forces the toolbar to rebuild so both added actions appear.
		frmNewForm.getToolBarManager().update(true);
		
		// First load of the table, now that tvGrupoImpressao exists.
		actionAtualizar.run();		
	
	}

	@Override
	public void setFocus() {
		// Reloads the list every time the view gains focus, so it reflects changes made since the
		// last load.
		actionAtualizar.run();
	}
	
}
