/*
 * Lists deactivated insurers (Seguradora) in a searchable table that can be sorted by ID, name or
 * CNPJ. A context-menu item reactivates the selected insurer, and a double-click opens it in
 * SeguradoraDialog. The constructor creates the view model and the Atualizar action. The action
 * replaces the table input with the model's deactivated list and runs on each setFocus, after a
 * successful reactivation, and after the dialog closes with OK. createPartControl does not load
 * data itself, so the first load waits for the view to receive focus. The shared SeguradoraFilter
 * is updated from the search field and applied by the viewer on refresh.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.SeguradoraViewModel;
import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;
import br.com.velvonor.ecf.telas.dialogs.SeguradoraDialog;
import br.com.velvonor.ecf.telas.filtros.SeguradoraFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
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

public class SeguradoraReativacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.SeguradoraReativacaoView";
	/**
	 * Display.getDefault() gives the current display, creating one if needed, so unlike getCurrent
	 * it does not yield null off the UI thread.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private SeguradoraViewModel viewModel;
	private SeguradoraFilter filtro = new SeguradoraFilter();
	
	private Action actionAtualizar;
	private TableViewer tvSeguradoras;
	private Text txtFiltro;

	/**
	 * The view model must exist before the action runs, because the action queries it. The action
	 * must exist before createPartControl adds it to the toolbar.
	 */
	public SeguradoraReativacaoView() {
		viewModel = new SeguradoraViewModel();
		createActions();
	}

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formSeguradoras = formToolkit.createForm(container);
		formSeguradoras.setImage(ImageCache.getImage("seguradora/seguradora32.png"));
		formToolkit.paintBordersFor(formSeguradoras);
		formSeguradoras.setText("Seguradoras desativadas");
		formSeguradoras.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(formSeguradoras.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		
		txtFiltro = new Text(formSeguradoras.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Filtering follows every text change, so clearing through the cancel icon
				// re-filters too.
				filtro.setSearchText(txtFiltro.getText());
				tvSeguradoras.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		tvSeguradoras = new TableViewer(formSeguradoras.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// The filter takes part in every refresh, so the modify listener only needs to set its
		// text and refresh.
		tvSeguradoras.addFilter(filtro);
		tvSeguradoras.setContentProvider(ArrayContentProvider.getInstance());
		// Opens the insurer in a dialog. The list is reloaded only when the dialog returns OK_ID,
		// so a cancelled edit causes no query.
		tvSeguradoras.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Seguradora selecionado = (Seguradora) SelectionHelper.getObject(tvSeguradoras.getSelection());
				if (selecionado != null) {
					SeguradoraDialog sd = new SeguradoraDialog(selecionado);
					if (sd.open() == IDialogConstants.OK_ID)
						actionAtualizar.run();
				}
			}
		});
		
		Table tableSeguradoras = tvSeguradoras.getTable();
		tableSeguradoras.setLinesVisible(true);
		tableSeguradoras.setHeaderVisible(true);
		tableSeguradoras.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableSeguradoras);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvSeguradoras, SWT.NONE);
		// A null id sorts as 0, so such rows come first in ascending order instead of failing the
		// comparison.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Long getValue(Object o) {
				return ((Seguradora) o).getId() != null ?
						((Seguradora) o).getId().longValue() : 0L;
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Seguradora) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(50);
		tblclmnId.setText("ID");
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvSeguradoras, SWT.NONE);
		// A null name sorts as the empty string, keeping the comparison free of nulls.
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected String getValue(Object o) {
				return ((Seguradora) o).getNome() != null ?
						((Seguradora) o).getNome() : "";
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Seguradora) element).getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(300);
		tblclmnNome.setText("Nome");
		
		TableViewerColumn tvcCnpj = new TableViewerColumn(tvSeguradoras, SWT.NONE);
		// Sorting uses the raw CNPJ, null mapped to empty, while the cell shows it formatted by
		// FormatterHelper. The order therefore follows the stored digits, not the displayed
		// punctuation.
		new TableViewerColumnSorter(tvcCnpj) {
			@Override
			protected String getValue(Object o) {
				return ((Seguradora) o).getCnpj() != null ?
						((Seguradora) o).getCnpj() : "";
			}
		};
		tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((Seguradora) element).getCnpj());
			}
		});
		TableColumn tblclmnCnpj = tvcCnpj.getColumn();
		tblclmnCnpj.setWidth(140);
		tblclmnCnpj.setText("CNPJ");
		
		Menu menu = new Menu(tableSeguradoras);
		tableSeguradoras.setMenu(menu);
		
		MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without a selected insurer the menu item does nothing.
				Seguradora seguradora = (Seguradora) SelectionHelper.getObject(tvSeguradoras.getSelection());
				if (seguradora == null)
					return;
				viewModel.setSeguradora(seguradora);
				// Success is judged by the status returned from the view model. Only then does the
				// user see the notice and the table get reloaded, which should drop the
				// reactivated insurer from the list.
				if (viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "A seguradora foi reativada com sucesso!");
					actionAtualizar.run();
				}
			}
		});
		mntmReativar.setImage(ImageCache.getImage("redo/redo16.png"));
		mntmReativar.setText("Reativar");
		
		// update(true) forces the toolbar to rebuild so the action added just above appears at
		// once.
		formSeguradoras.getToolBarManager().add(actionAtualizar);
		formSeguradoras.getToolBarManager().update(true);

	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Each run replaces the input with a fresh query. Refreshing afterwards re-applies
				// the current filter text to the new rows.
				tvSeguradoras.setInput(viewModel.findAllDesativas());
				tvSeguradoras.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(
				ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	/**
	 * The workbench calls this when the view is activated, and it is the only place the list is
	 * loaded when the view first appears.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}

}
