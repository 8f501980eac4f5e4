/*
 * Lists insurers in a sortable, filterable table within a form-based Eclipse view, and lets the
 * user create, edit and deactivate them. The constructor creates the view model and the refresh
 * and add actions before any widget exists. createPartControl builds the search field, the table
 * with its columns and a context menu, then places both actions on the form toolbar. Each path
 * that changes data (the edit dialog on double-click, the new-insurer dialog, and deactivation)
 * ends by running the refresh action, which reloads viewModel.findAll() into the table. setFocus
 * runs the same refresh, so the table loads on first focus and again on each later one.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SeguradoraViewModel;
import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;
import br.com.velvonor.ecf.telas.dialogs.SeguradoraDialog;
import br.com.velvonor.ecf.telas.filtros.SeguradoraFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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

public class SeguradorasView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.SeguradorasView";

	/**
	 * Display.getDefault() creates the default display if none exists yet, so the toolkit gets a
	 * display even if the view is constructed off the UI thread.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private SeguradoraViewModel viewModel;
	/**
	 * Shared between the search field, which sets its text, and the viewer, which applies it on
	 * each refresh.
	 */
	private SeguradoraFilter filtro = new SeguradoraFilter();

	private Action actionAtualizar;
	private Action actionAdicionar;

	private TableViewer tvSeguradoras;
	private Text txtFiltro;

	public SeguradorasView() {
		// inicia construtor das classes de negocio
		viewModel = new SeguradoraViewModel();

		// cria as actions
		createActions();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form formSeguradoras = formToolkit.createForm(container);
		formSeguradoras.setImage(ImageCache.getImage("seguradora/seguradora32.png"));
		formToolkit.paintBordersFor(formSeguradoras);
		formSeguradoras.setText("Seguradoras");
		formSeguradoras.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(formSeguradoras.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		txtFiltro = new Text(formSeguradoras.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Filtering happens inline on every text change, so clearing via the icon refreshes
		// too.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Refresh re-filters the rows already loaded and does not call findAll(), so
				// typing never hits the view model.
				filtro.setSearchText(txtFiltro.getText());
				tvSeguradoras.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		// Without SWT.MULTI only one row can be selected, so the double-click and menu handlers
		// below each act on a single insurer.
		tvSeguradoras = new TableViewer(formSeguradoras.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvSeguradoras.addFilter(filtro);
		tvSeguradoras.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				Seguradora selecionado = (Seguradora) SelectionHelper.getObject(tvSeguradoras.getSelection());
				// A double-click with nothing selected yields null and does nothing.
				if (selecionado != null) {
					SeguradoraDialog sd = new SeguradoraDialog(selecionado);
					// Only confirming the dialog triggers a reload; cancelling leaves the table as
					// it was.
					if (sd.open() == Window.OK) {
						actionAtualizar.run();
					}
				}
			}
		});

		tvSeguradoras.setContentProvider(ArrayContentProvider.getInstance());
		Table tableSeguradoras = tvSeguradoras.getTable();
		tableSeguradoras.setLinesVisible(true);
		tableSeguradoras.setHeaderVisible(true);
		tableSeguradoras.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableSeguradoras);

		TableViewerColumn tvcId = new TableViewerColumn(tvSeguradoras, SWT.NONE);
		new TableViewerColumnSorter(tvcId) {

			@Override
			protected Long getValue(Object o) {
				// A null id sorts as 0, so such rows come before any row with id 1 or above
				// instead of failing the comparison.
				return ((Seguradora) o).getId() != null ? ((Seguradora) o).getId().longValue() : 0L;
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
		new TableViewerColumnSorter(tvcNome) {

			@Override
			protected String getValue(Object o) {
				// A null name sorts as an empty string, which places it before any non-empty name.
				return ((Seguradora) o).getNome() != null ? ((Seguradora) o).getNome() : "";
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
		new TableViewerColumnSorter(tvcCnpj) {

			@Override
			protected String getValue(Object o) {
				// Sorting uses the raw stored CNPJ, with null as an empty string, while the label
				// below shows the formatted text.
				return ((Seguradora) o).getCnpj() != null ? ((Seguradora) o).getCnpj() : "";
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
		
		Table tableSeguradora = tvSeguradoras.getTable();
		// The context menu belongs to the same table the viewer wraps, so its items act on the
		// viewer's current selection.
		Menu menu = new Menu(tableSeguradora);
		tableSeguradora.setMenu(menu);
		
		MenuItem mntmDesativarSeguradora = new MenuItem(menu, SWT.NONE);
		mntmDesativarSeguradora.setText("Desativar seguradora");
		mntmDesativarSeguradora.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Seguradora seguradora = (Seguradora) SelectionHelper.getObject(tvSeguradoras.getSelection());
				// Opening the menu with no row selected leaves nothing to deactivate.
				if (seguradora == null) {
					return;
				}
				viewModel.setSeguradora(seguradora);
				if (MessageHelper.openConfirm("Deseja desativar a seguradora selecionada?")) {
					// Deactivation clears the active flag and saves the record through the view
					// model rather than deleting it. The refresh that follows reloads from
					// findAll(), and the success notice is shown only after the save and reload
					// have returned.
					seguradora.setAtiva(false);
					viewModel.setSeguradora(seguradora);
					viewModel.salvarRegistro();
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Desativada com sucesso", "A seguradora foi desativada com sucesso!");
				}
			}
		});
		mntmDesativarSeguradora.setImage(ImageEnum.ICONE_REMOVER.getImage());

		formSeguradoras.getToolBarManager().add(actionAtualizar);
		formSeguradoras.getToolBarManager().add(actionAdicionar);
		// The refresh action is placed before the add action, and update(true) rebuilds the
		// toolbar so both become visible.
		formSeguradoras.getToolBarManager().update(true);
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Relies on tvSeguradoras, which only exists after createPartControl, even though
				// the action itself is created in the constructor.
				tvSeguradoras.setInput(viewModel.findAll());
				tvSeguradoras.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

		actionAdicionar = new Action("Nova seguradora") {
			@Override
			public void run() {
				// A fresh Seguradora puts the dialog into creating a new insurer; the table
				// reloads only if the dialog closes with OK.
				SeguradoraDialog sd = new SeguradoraDialog(new Seguradora());
				if (sd.open() == Window.OK) {
					actionAtualizar.run();
				}
			}
		};
		actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	@Override
	public void setFocus() {
		// Each focus gain reloads the list, which also gives the table its first contents.
		actionAtualizar.run();
	}
}
