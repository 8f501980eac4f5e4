/*
 * Shows the SAT fiscal devices as a filterable, sortable table inside an Eclipse view with a form
 * header, and opens the SAT editor from it. The constructor builds the two toolbar actions first.
 * createPartControl then lays out a search field and the table, and attaches those actions to the
 * form toolbar, so the actions can only touch the table after that method has built it. Rows come
 * in only through the refresh action, which sets viewModel.findAll() as the viewer input. setFocus
 * runs that action, so the list reloads each time the view takes focus. Typed text goes into the
 * shared SatFiscalFilter.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SatFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.SatFiscalEditorInput;
import br.com.velvonor.ecf.telas.filtros.SatFiscalFilter;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SatFiscalView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.SatFiscalView";

	/**
	 * Display.getCurrent() returns null when called off the UI thread, so the view must be
	 * constructed on that thread for this toolkit to get a display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getCurrent());

	private SatFiscalViewModel viewModel = new SatFiscalViewModel();
	/**
	 * One filter instance is both attached to the viewer and updated from the search field, so
	 * setting its text and refreshing is what narrows the rows.
	 */
	private SatFiscalFilter filtro = new SatFiscalFilter();

	private Text txtFiltro;
	private TableViewer tvSatFiscal;

	private Action actionAtualizar;
	private Action actionAdicionar;

	public SatFiscalView() {
		createActions();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formSatFiscal = formToolkit.createForm(container);
		formToolkit.paintBordersFor(formSatFiscal);
		// Two grid columns: the label and the search field share the first row, and the table
		// below spans both.
		formSatFiscal.getBody().setLayout(new GridLayout(2, false));

		formSatFiscal.setText("SAT fiscais");
		formSatFiscal.setImage(ResourceManager.getPluginImage("sat/sat32.png"));

		Label lblFiltro = new Label(formSatFiscal.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		txtFiltro = new Text(formSatFiscal.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		// The filter is reapplied on every key release; clearing with the cancel icon produces no
		// key event, so the selection listener below covers that case.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atualizatSearchText();
			}
		});
		txtFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// clique no icone de limpar o filtro
				if (e.detail == SWT.ICON_CANCEL) {
					atualizatSearchText();
				}
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.setToolTipText("Digite o que deseja ser filtrado");
		formToolkit.adapt(txtFiltro, true, true);

		tvSatFiscal = new TableViewer(formSatFiscal.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvSatFiscal.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Takes the selected element through SelectionHelper and opens it in the SAT
				// editor; the id string passed here selects which editor the workbench opens.
				SatFiscal sat = (SatFiscal) SelectionHelper.getObject(tvSatFiscal.getSelection());
				VelvonorEditor.abrirEditor(new SatFiscalEditorInput(sat),
						"br.com.velvonor.ecf.telas.editors.SatFiscalEditor");
			}
		});

		tvSatFiscal.addFilter(filtro);
		// The content provider reads an array or collection input, but no input is set here, so
		// the table stays empty until the refresh action first runs.
		tvSatFiscal.setContentProvider(ArrayContentProvider.getInstance());
		Table tableSat = tvSatFiscal.getTable();
		tableSat.setToolTipText(VelvonorService.getDefaultToolTipText());
		tableSat.setLinesVisible(true);
		tableSat.setHeaderVisible(true);
		// Spanning both grid columns and grabbing extra space lets the table fill the form body
		// under the search row.
		tableSat.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableSat);

		// The type column has no sorter, and its label is blank when the equipment type is null.
		TableViewerColumn tvcTipo = new TableViewerColumn(tvSatFiscal, SWT.NONE);
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SatFiscal sat = (SatFiscal) element;
				if (sat.getTipoEquipamento() != null) {
					return sat.getTipoEquipamento().getDescricao();
				}
				return "";
			}
		});
		TableColumn tbcTipo = tvcTipo.getColumn();
		tbcTipo.setWidth(80);
		tbcTipo.setText("Tipo");

		TableViewerColumn tvcFabricante = new TableViewerColumn(tvSatFiscal, SWT.NONE);
		new TableViewerColumnSorter(tvcFabricante) {

			@Override
			protected Object getValue(Object o) {
				return ((SatFiscal) o).getFabricante().getDescricao();
			}
		};
		tvcFabricante.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SatFiscal) element).getFabricante().getDescricao();
			}
		});
		TableColumn tbcFabricante = tvcFabricante.getColumn();
		tbcFabricante.setWidth(100);
		tbcFabricante.setText("Fabricante");

		TableViewerColumn tvcModelo = new TableViewerColumn(tvSatFiscal, SWT.NONE);
		new TableViewerColumnSorter(tvcModelo) {

			@Override
			protected Object getValue(Object o) {
				SatFiscal sat = (SatFiscal) o;
				// Prefers the linked model's description and falls back to the plain modelo text;
				// the label provider uses the same rule, so the sort order matches what is shown.
				if (sat.getModeloSat() != null) {
					return sat.getModeloSat().getDescricao();

				} else {
					return sat.getModelo();
				}
			}
		};
		tvcModelo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SatFiscal sat = (SatFiscal) element;
				if (sat.getModeloSat() != null) {
					return sat.getModeloSat().getDescricao();

				} else {
					return sat.getModelo();
				}
			}
		});
		TableColumn tbcModelo = tvcModelo.getColumn();
		tbcModelo.setWidth(140);
		tbcModelo.setText("Modelo");

		TableViewerColumn tvcNumeroSerie = new TableViewerColumn(tvSatFiscal, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroSerie) {

			@Override
			protected Object getValue(Object o) {
				return ((SatFiscal) o).getNumeroSerie();
			}
		};
		tvcNumeroSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SatFiscal) element).getNumeroSerie();
			}
		});
		TableColumn tbcNumeroSerie = tvcNumeroSerie.getColumn();
		tbcNumeroSerie.setWidth(100);
		tbcNumeroSerie.setText("Número de série");

		formSatFiscal.getToolBarManager().add(actionAdicionar);
		formSatFiscal.getToolBarManager().add(actionAtualizar);
		// update(true) forces the toolbar to rebuild, so the two actions appear after being added.
		formSatFiscal.getToolBarManager().update(true);
	}

	/**
	 * Stores the current text in the filter, then refresh re-runs the filter over the existing
	 * input without calling findAll() again.
	 */
	protected void atualizatSearchText() {
		filtro.setSearchText(txtFiltro.getText());
		tvSatFiscal.refresh();
	}

	@Override
	public void dispose() {
		// The view owns this toolkit, so it disposes it before letting the superclass tear the
		// part down.
		formToolkit.dispose();
		super.dispose();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a fresh list from the view model; this depends on
				// tvSatFiscal, which createPartControl assigns.
				tvSatFiscal.setInput(viewModel.findAll());
				tvSatFiscal.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionar = new Action("Adicionar") {

			@Override
			public void run() {
				// An input built with no SAT is what the editor receives when the user is creating
				// a new record.
				VelvonorEditor.abrirEditor(new SatFiscalEditorInput(),
						"br.com.velvonor.ecf.telas.editors.SatFiscalEditor");
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void setFocus() {
		// Reloading on every focus gain also performs the table's first load when the view opens.
		actionAtualizar.run();
	}
}
