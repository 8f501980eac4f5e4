/*
 * Lists the Moeda records returned by the view model's findAllDesativo, with a search box that
 * narrows the rows and a context menu item that reactivates the selected one. The MoedaFilter
 * field is shared between the text box's modify listener, which updates its search text, and the
 * viewer, which applies it on each refresh. reativarMoeda hands the selection to the view model
 * and, when the returned status is OK, shows a notice and reloads through setFocus. tvMoeda is
 * assigned only in createPartControl, which therefore has to run before setFocus or reativarMoeda.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.MoedaViewModel;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.telas.filtros.MoedaFilter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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

public class MoedaReativacaoView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MoedaViewModel viewModel = new MoedaViewModel();
	private TableViewer tvMoeda;
	/**
	 * Single filter instance shared by the text listener and the viewer for the life of the view.
	 */
	private MoedaFilter filtro = new MoedaFilter();

	public MoedaReativacaoView() {
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("moeda/moeda_32x.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Moedas desativadas");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		// Declaring it final lets the anonymous listener below capture it.
		final Text txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		// A modify listener fires on every change to the text, including paste, then refreshes the
		// viewer so the filter runs again.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvMoeda.refresh();
			}
		});

		tvMoeda = new TableViewer(frmNewForm.getBody(), SWT.FULL_SELECTION | SWT.BORDER);
		tvMoeda.setContentProvider(ArrayContentProvider.getInstance());
		// Added before any input is set, so the initial load and every later refresh pass the rows
		// through the filter.
		tvMoeda.addFilter(filtro);

		Table tableMoeda = tvMoeda.getTable();
		tableMoeda.setLinesVisible(true);
		tableMoeda.setHeaderVisible(true);
		tableMoeda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableMoeda);

		TableViewerColumn tvcId = new TableViewerColumn(tvMoeda, SWT.NONE);
		// A null id is mapped to 0 for sorting. For example, ids null, 7 and 3 sort ascending as
		// null, 3, 7.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Long getValue(Object o) {
				return ((Moeda) o).getId() != null ? ((Moeda) o).getId().longValue() : 0L;
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Moeda) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(50);
		tblclmnId.setText("ID");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvMoeda, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null description is handed to the sorter as the empty string, so this column
				// never gives it null.
				return ((Moeda) o).getDescricao() != null ? ((Moeda) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Moeda m = (Moeda) element;
				return m == null ? "" : m.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");

		// Context menu owned by the table; right-clicking a row offers "Reativar" for the current
		// selection.
		Menu menu = new Menu(tableMoeda);
		tableMoeda.setMenu(menu);

		MenuItem mntmReativarMoedaSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarMoedaSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarMoeda();
			}
		});
		mntmReativarMoedaSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarMoedaSelecionado.setText("Reativar");

		// Initial load; later reloads go through setFocus.
		tvMoeda.setInput(viewModel.findAllDesativo());
		tvMoeda.refresh();

		frmNewForm.getToolBarManager().update(true);
	}

	protected void reativarMoeda() {

		// With nothing selected the method returns without calling the view model.
		Moeda selecionado = (Moeda) SelectionHelper.getObject(tvMoeda.getSelection());
		if (selecionado == null) {
			return;
		}

		// setModel fixes the record that reativarRegistro acts on, so it must come first.
		viewModel.setModel(selecionado);

		// Only an OK status shows the notice and reloads; any other status leaves the table
		// unchanged.
		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso", "A moeda foi reativada com sucesso!");

			setFocus();
		}
	}

	@Override
	public void setFocus() {
		// Fetches a fresh list on every focus gain; refresh then applies the current filter text
		// to it.
		tvMoeda.setInput(viewModel.findAllDesativo());
		tvMoeda.refresh();
	}
}
