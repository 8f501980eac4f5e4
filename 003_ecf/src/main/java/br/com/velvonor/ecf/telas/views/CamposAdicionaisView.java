/*
 * Shows CampoAdicional records in a filterable table with name and type columns, and lets the user
 * add, edit and remove them. Adding and editing both open AdicionarEditarCampoAdicionalDialog; on
 * OK the dialog's record is set on the shared CampoAdicionalService, saved, and the list reloaded.
 * Removal comes from the context menu or the Delete key and asks for confirmation first. The list
 * is loaded only by the refresh action, which runs on each setFocus and after each change, not in
 * createPartControl. The actions are built in the constructor but use the viewer, so they must not
 * run before createPartControl.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarCampoAdicionalDialog;
import br.com.velvonor.ecf.telas.filtros.CampoAdicionalFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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

public class CamposAdicionaisView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.CamposAdicionaisView"; //$NON-NLS-1$
	/**
	 * Display.getCurrent returns null off the UI thread, so the view must be constructed on it;
	 * the toolkit is disposed in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Text txtFiltro;
	private Action actionAdicionarCampo;
	private Action actionAtualizarLista;
	private TableViewer tvCamposAdicionais;
	private CampoAdicionalFilter filtro = new CampoAdicionalFilter();
	/**
	 * Each use sets the record with setCampoAdicional immediately before calling salvar or
	 * remover.
	 */
	private CampoAdicionalService servico = new CampoAdicionalService();

	/**
	 * Create the view.
	 */
	public CamposAdicionaisView() {
		createActions();
	}

	private void createActions() {
		actionAdicionarCampo = new Action("Adicionar um campo") { //$NON-NLS-1$
			@Override
			public void run() {
				// The dialog opens without a record; only Window.OK leads to a save, so Cancel or
				// closing leaves the data untouched.
				AdicionarEditarCampoAdicionalDialog add = new AdicionarEditarCampoAdicionalDialog();
				if(add.open() == Window.OK) {
					CampoAdicional ca = add.getCampoAdicional();
					servico.setCampoAdicional(ca);
					servico.salvar();
					actionAtualizarLista.run();
				}
			}
		};
		actionAdicionarCampo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		
		actionAtualizarLista = new Action("Atualizar lista de campos") { //$NON-NLS-1$
			@Override
			public void run() {
				// Loads through a new CampoAdicionalService rather than the shared servico, then
				// refreshes so the current filter applies.
				tvCamposAdicionais.setInput(new CampoAdicionalService().findAll());
				tvCamposAdicionais.refresh();
			}
		};
		actionAtualizarLista.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {

		Form frmCamposAdicionais = toolkit.createForm(parent);
		frmCamposAdicionais.setImage(ResourceManager.getPluginImage("campoAdicional/campo48.png")); //$NON-NLS-1$
		toolkit.paintBordersFor(frmCamposAdicionais);
		frmCamposAdicionais.setText("Campos adicionais"); //$NON-NLS-1$
		frmCamposAdicionais.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = new Label(frmCamposAdicionais.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar"); //$NON-NLS-1$

		// SWT.SEARCH gives a search-style field; the modify listener fires on every change,
		// including paste and clearing, and refilters the table each time.
		txtFiltro = new Text(frmCamposAdicionais.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.addModifyListener(e -> {
			filtro.setSearchText(txtFiltro.getText());
			tvCamposAdicionais.refresh();
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro..."); //$NON-NLS-1$
		toolkit.adapt(txtFiltro, true, true);

		tvCamposAdicionais = new TableViewer(frmCamposAdicionais.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// An empty selection, such as a double click below the last row, returns early; otherwise
		// the first selected element is edited.
		tvCamposAdicionais.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection)tvCamposAdicionais.getSelection();
			if(selecao.isEmpty()) return;
			CampoAdicional selecionado = (CampoAdicional)selecao.getFirstElement();
			editarCampo(selecionado);
		});
		tvCamposAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		tvCamposAdicionais.addFilter(filtro);
		Table tableCampos = tvCamposAdicionais.getTable();
		
		tableCampos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// SWT reports the Delete key with character U+007F, so pressing it on the table
				// runs the same removal as the Remover menu item.
				if(e.character == '\u007F') {
					removerCampoAdicional();
				}
			}
		});
		tableCampos.setLinesVisible(true);
		tableCampos.setHeaderVisible(true);
		tableCampos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		toolkit.paintBordersFor(tableCampos);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tvCamposAdicionais, SWT.NONE);
		// Sorting key is the name, with null treated as an empty string.
		new TableViewerColumnSorter(tableViewerColumn) {
			@Override
			protected String getValue(Object o) {
				return ((CampoAdicional)o).getNome() != null ? ((CampoAdicional)o).getNome() : "";
			}
		};
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CampoAdicional ca = (CampoAdicional)element;
				return ca.getNome();
			}
		});
		TableColumn tblclmnNome = tableViewerColumn.getColumn();
		tblclmnNome.setWidth(168);
		tblclmnNome.setText("Nome"); //$NON-NLS-1$

		TableViewerColumn tableViewerDescricao = new TableViewerColumn(tvCamposAdicionais, SWT.NONE);
		new TableViewerColumnSorter(tableViewerDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null field type sorts as an empty string; otherwise its description is the
				// key.
				return ((CampoAdicional)o).getTipoCampo() != null ? ((CampoAdicional)o).getTipoCampo().getDescricao() : "";
			}
		};
		tableViewerDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CampoAdicional ca = (CampoAdicional)element;
				return ca.getTipoCampo().getDescricao();
			}
		});
		TableColumn tblclmnTipo = tableViewerDescricao.getColumn();
		tblclmnTipo.setWidth(216);
		tblclmnTipo.setText("Tipo"); //$NON-NLS-1$
		
		Menu menu = new Menu(tableCampos);
		tableCampos.setMenu(menu);
		
		// Edit from the menu follows the same path as a double click: empty selection is ignored,
		// first element is edited.
		MenuItem mntmEditar = new MenuItem(menu, SWT.NONE);
		mntmEditar.setImage(ImageEnum.ICONE_EDITAR.getImage());
		mntmEditar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection)tvCamposAdicionais.getSelection();
				if(selecao.isEmpty()) return;
				CampoAdicional selecionado = (CampoAdicional)selecao.getFirstElement();
				editarCampo(selecionado);
			}
		});
		mntmEditar.setText("Editar"); //$NON-NLS-1$
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerCampoAdicional();
			}
		});
		mntmRemover.setText("Remover"); //$NON-NLS-1$

		frmCamposAdicionais.getToolBarManager().add(actionAtualizarLista);
		frmCamposAdicionais.getToolBarManager().add(actionAdicionarCampo);
		frmCamposAdicionais.getToolBarManager().update(true);
	}

	@Override
	public void dispose() {
		// The toolkit's resources are released before the part itself is disposed.
		toolkit.dispose();
		super.dispose();
	}

	@Override
	public void setFocus() {
		// Reloads on every focus; because createPartControl loads nothing, this is also what fills
		// the table the first time.
		actionAtualizarLista.run();
	}
	
	/**
	 * Shared by the double-click listener and the Editar menu item. The dialog starts from the
	 * selected record; on OK the record it returns is saved and the list reloaded, while Cancel
	 * saves nothing.
	 */
	private void editarCampo(CampoAdicional selecionado) {
		AdicionarEditarCampoAdicionalDialog add = new AdicionarEditarCampoAdicionalDialog(selecionado);
		if(add.open() == Window.OK) {
			servico.setCampoAdicional(add.getCampoAdicional());
			servico.salvar();
			actionAtualizarLista.run();
		}
	}
	
	private void removerCampoAdicional() {
		// An empty selection returns silently before any question is asked.
		IStructuredSelection selecao = (IStructuredSelection)tvCamposAdicionais.getSelection();
		if(selecao.isEmpty()) return;
		
		// Any answer other than the value YES_ID returned by the helper aborts the removal.
		if(MessageHelper.openQuestionYesNo("Tem certeza que deseja remover?") != IDialogConstants.YES_ID) return; //$NON-NLS-1$
		
		// Only the first selected element is removed.
		CampoAdicional selecionado = (CampoAdicional)selecao.getFirstElement();
		servico.setCampoAdicional(selecionado);
		servico.remover();
		NotifierHelper.notifySuccess("Desativado com sucesso", "O campo adicional foi desativado com sucesso!"); //$NON-NLS-1$
		// Reloads so the removed record leaves the table.
		actionAtualizarLista.run();
	}
}
