/*
 * Lists Balanca records in a filterable, sortable table inside an Eclipse view, and lets the user
 * open a record in an editor, start a new one, or remove one from a context menu. Data arrives
 * only through the refresh action, which replaces the table input with BalancaService.findAll; it
 * runs at the end of createPartControl, after each removal and each time the view gets focus.
 * Typing in the search box sets the text on the shared BalancaFilter, which the viewer applies on
 * refresh. The actions are built in the constructor but use the viewer, so they may run only after
 * createPartControl has assigned it.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.BalancaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BalancaViewModel;
import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;
import br.com.velvonor.ecf.telas.editors.editorsInput.BalancaEditorInput;
import br.com.velvonor.ecf.telas.filtros.BalancaFilter;

import org.apache.log4j.Logger;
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

public class BalancaView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.BalancaView";////$NON-NLS-1$
	/**
	 * Built on the default display; it creates the form and adapts the label, search field and
	 * table borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvBalanca;
	private Action actionAtualizar,
					actionNovaBalanca;
	private BalancaService balancaService = new BalancaService();
	/**
	 * One instance is shared: the key listener writes the search text into it and the viewer,
	 * which holds it as a filter, reads it on each refresh.
	 */
	private BalancaFilter filtro = new BalancaFilter();
	private Logger log = Logger.getLogger(BalancaView.class);
	/**
	 * Removal goes through this view model: the selected record is set on it, then remover is
	 * called.
	 */
	private BalancaViewModel viewModel = new BalancaViewModel();

	/**
	 * Actions are created here so they already exist when createPartControl adds them to the
	 * toolbar.
	 */
	public BalancaView() {
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") { //$NON-NLS-1$
			@Override
			public void run() {
				// The whole input is replaced with a fresh list on each run, and the refresh
				// redraws the rows against the current filter text.
				tvBalanca.setInput(balancaService.findAll());
				tvBalanca.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionNovaBalanca = new Action("Nova Balan\u00E7a") { //$NON-NLS-1$
			@Override
			public void run() {
				// Built with the no-argument constructor, in contrast to abrirEditorBalanca, which
				// wraps the selected record.
				BalancaEditorInput dei = new BalancaEditorInput();
				try {
					getSite().getPage().openEditor(dei, "br.com.velvonor.ecf.telas.editors.BalancaEditor"); //$NON-NLS-1$
				} catch (Exception ex) {
					log.error("Ocorreu um erro ao abrir tela de balan\u00E7as: " + ex.getMessage(), ex);//$NON-NLS-1$
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir tela de balan\u00E7as", ex.getLocalizedMessage(), ExceptionHelper.getStackTrace(ex));//$NON-NLS-1$
				}
			}
		};
		actionNovaBalanca.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("balanca/balanca32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Balan\u00E7as"); //$NON-NLS-1$
		// Two grid columns: the label and the search field share the first row, and the table
		// spans both below them.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar"); //$NON-NLS-1$

		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro..."); //$NON-NLS-1$
		// The cell grabs extra width but the field is left-aligned, so it stays at its 350-pixel
		// hint while the cell widens.
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvBalanca.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvBalanca = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvBalanca.addFilter(filtro);
		tvBalanca.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only a non-null result opens the editor, so a double click that selects nothing
				// does nothing.
				Balanca selecionado = (Balanca) SelectionHelper.getObject(tvBalanca.getSelection());
				    if(selecionado != null) {
					abrirEditorBalanca(selecionado);
				}
			}
		});
		// ArrayContentProvider lets the list returned by findAll be set directly as the viewer
		// input.
		tvBalanca.setContentProvider(ArrayContentProvider.getInstance());
		Table tableBalanca = tvBalanca.getTable();
		tableBalanca.setLinesVisible(true);
		tableBalanca.setHeaderVisible(true);
		tableBalanca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableBalanca);

		TableViewerColumn tvcId = new TableViewerColumn(tvBalanca, SWT.NONE);
		// The sorter is created only for its effect on the column; no reference is kept. A null id
		// becomes 0L, so ids null, 5 and 2 are compared as 0, 5 and 2.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Long getValue(Object o) {
				return ((Balanca)o).getId() != null ? ((Balanca)o).getId().longValue() : 0L;
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Balanca)element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(77);
		tblclmnId.setText("ID"); //$NON-NLS-1$

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvBalanca, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null description sorts as an empty string.
				return ((Balanca)o).getDescricao() != null ? ((Balanca)o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Balanca)element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descri\u00E7\u00E3o"); //$NON-NLS-1$

		TableViewerColumn tvcModelo = new TableViewerColumn(tvBalanca, SWT.NONE);
		new TableViewerColumnSorter(tvcModelo) {
			@Override
			protected String getValue(Object o) {
				// A null model description sorts as an empty string.
				return ((Balanca)o).getModelo().getDescricaoModelo() != null ? ((Balanca)o).getModelo().getDescricaoModelo() : "";
			}
		};
		tvcModelo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Balanca)element).getModelo().getDescricaoModelo();
			}
		});
		TableColumn tblclmnModelo = tvcModelo.getColumn();
		tblclmnModelo.setWidth(180);
		tblclmnModelo.setText("Modelo"); //$NON-NLS-1$
		
		// Context menu on the table; its single item removes the selected record.
		Menu menu = new Menu(tableBalanca);
		tableBalanca.setMenu(menu);
		
		MenuItem mntmExcluir = new MenuItem(menu, SWT.NONE);
		mntmExcluir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selection is read before the confirmation; an empty selection skips the
				// confirmation and the removal.
				Balanca selecao = (Balanca) SelectionHelper.getObject(tvBalanca.getSelection());
				if(selecao != null && MessageHelper.openConfirm("Deseja remover a balan\u00e7a?")) { //$NON-NLS-1$
					viewModel.setBalanca(selecao);
					viewModel.remover();
					NotifierHelper.notifySuccess("Sucesso", "Balan\u00e7a removida com sucesso!"); //$NON-NLS-1$
					// Reloads from the service so the removed record leaves the table.
					actionAtualizar.run();
				}
			}
		});
		mntmExcluir.setText("Excluir"); //$NON-NLS-1$
		mntmExcluir.setImage(ImageEnum.ICONE_REMOVER.getImage());

		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovaBalanca);
		// update(true) makes the toolbar show the two actions added to it.
		frmNewForm.getToolBarManager().update(true);
		
		// First load of the table, once all columns and the filter are in place.
		actionAtualizar.run();
	}

	/**
	 * Opens the editor on an existing record; reached from the double-click listener and handles
	 * errors like the new-record action.
	 */
	protected void abrirEditorBalanca(Balanca selecionado) {
		BalancaEditorInput dei = new BalancaEditorInput(selecionado);
		try {
			getSite().getPage().openEditor(dei, "br.com.velvonor.ecf.telas.editors.BalancaEditor"); //$NON-NLS-1$
		} catch (Exception ex) {
			log.error("Ocorreu um erro ao abrir tela de balan\u00E7as: " + ex.getMessage(), ex);//$NON-NLS-1$
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir tela de balan\u00E7as", ex.getLocalizedMessage(), ExceptionHelper.getStackTrace(ex));//$NON-NLS-1$
		}
	}

	@Override
	public void setFocus() {
		// Reloads the list every time the view takes focus, so records changed elsewhere appear
		// when the user returns.
		actionAtualizar.run();
	}
}
