/*
 * Shows the Mesa list returned by the view model's findAllDesativadas in a table. A row can be
 * edited in a CadastrarMesaDialog on double click, or reactivated through a context menu. All
 * reloads go through the "Atualizar" Action, which is built in the constructor and also placed on
 * the form toolbar; setFocus, a confirmed dialog and a successful reactivation all run it. The
 * action reads tvMesas, which is assigned only in createPartControl, so running it before the part
 * control exists would find no viewer. createPartControl sets no input, so the table gets its
 * first rows when the action first runs.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.MesaViewModel;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.dialogs.CadastrarMesaDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class MesaReativacaoView extends ViewPart {

	/**
	 * Constant holding the view's fully qualified class name, for code that needs to refer to this
	 * view by ID.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.MesaReativacaoView";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MesaViewModel viewModel = new MesaViewModel();
	private Action actionAtualizar;
	private TableViewer tvMesas;

	public MesaReativacaoView() {
		// The action is created here, before any widget, so the double-click listener and the
		// toolbar set up in createPartControl can refer to it.
		createActions();
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The form goes directly into parent, which gets a FillLayout so the form takes all its
		// space.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmMesas = formToolkit.createForm(parent);
		frmMesas.setImage(ResourceManager.getPluginImage("mesa/mesa32.png"));
		formToolkit.paintBordersFor(frmMesas);
		frmMesas.setText("Reativação de Mesas");
		frmMesas.getBody().setLayout(new GridLayout(1, false));

		tvMesas = new TableViewer(frmMesas.getBody(), SWT.FULL_SELECTION | SWT.BORDER);
		tvMesas.setContentProvider(ArrayContentProvider.getInstance());
		tvMesas.addDoubleClickListener(event -> {

			// Reads the selection carried by the event itself; an empty one gives null and no
			// dialog opens.
			Mesa mesa = (Mesa) SelectionHelper.getObject(event.getSelection());
			if (mesa == null) {
				return;
			}

			CadastrarMesaDialog dialog = new CadastrarMesaDialog(mesa);
			// Only a confirmed dialog reloads the list; cancelling leaves the table untouched.
			if (dialog.open() == Dialog.OK) {
				actionAtualizar.run();
			}
		});

		Table tableMesas = tvMesas.getTable();
		tableMesas.setLinesVisible(true);
		tableMesas.setHeaderVisible(true);
		tableMesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableMesas);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvMesas, SWT.NONE);
		// The code and number columns get no sorter, so only the description and location headers
		// sort.
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Mesa) element).getId().toString();
			}
		});
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		tblclmnCdigo.setWidth(100);
		tblclmnCdigo.setText("Código");

		TableViewerColumn tvcNumero = new TableViewerColumn(tvMesas, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Mesa) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNmero = tvcNumero.getColumn();
		tblclmnNmero.setWidth(100);
		tblclmnNmero.setText("Número");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvMesas, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {

			@Override
			protected String getValue(Object o) {
				// A null description is handed to the sorter as the empty string, so this column
				// never gives it null.
				return ((Mesa) o).getDescricao() != null ? ((Mesa) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Mesa) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(160);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcLocalizacao = new TableViewerColumn(tvMesas, SWT.NONE);
		new TableViewerColumnSorter(tvcLocalizacao) {
			@Override
			protected String getValue(Object o) {
				// Same null-to-empty mapping for location, for the location column's sorter.
				return ((Mesa) o).getLocalizacao() != null ? ((Mesa) o).getLocalizacao() : "";
			}
		};
		tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Mesa mesa = (Mesa) element;
				return mesa.getLocalizacao();
			}
		});
		TableColumn tblclmnLocalizacao = tvcLocalizacao.getColumn();
		tblclmnLocalizacao.setWidth(150);
		tblclmnLocalizacao.setText("Localização");

		// Context menu attached to the table; its single item reactivates the selected row.
		Menu menu = new Menu(tableMesas);
		tableMesas.setMenu(menu);

		MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
		mntmReativar.setImage(ImageCache.getImage("redo/redo16.png"));
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// With nothing selected the handler returns before touching the view model.
				Mesa mesa = (Mesa) SelectionHelper.getObject(tvMesas.getSelection());
				if (mesa == null) {
					return;
				}

				// setMesa must come before reativarRegistro, which acts on the Mesa held by the
				// view model.
				viewModel.setMesa(mesa);

				// Only an OK status gives the success notice and the reload through setFocus.
				if (viewModel.reativarRegistro().isOK()) {

					NotifierHelper.notifySuccess("Reativada com sucesso", "A mesa foi reativada com sucesso!");

					setFocus();
				}
			}
		});
		mntmReativar.setText("Reativar");

		// The toolbar holds the same action instance, so the button and the reloads done in code
		// share one path.
		frmMesas.getToolBarManager().add(actionAtualizar);
		frmMesas.getToolBarManager().update(true);
	}

	/**
	 * Builds the reload action: it sets a fresh list from the view model as input and refreshes
	 * the viewer.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				tvMesas.setInput(viewModel.findAllDesativadas());
				tvMesas.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void setFocus() {
		// Every time the view gains focus, the list is fully reloaded from the view model.
		actionAtualizar.run();
	}
}
