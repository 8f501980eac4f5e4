/*
 * Lists deactivated SAT fiscal records in a searchable, sortable table. From this table the user
 * can reactivate a record through a context menu or open it in an editor by double-click. The
 * constructor builds the Atualizar action, which loads the list from the view model.
 * createPartControl builds the widgets and ends by calling setFocus, and setFocus runs that
 * action, so the table is reloaded when the view is created and again on every focus. A single
 * SatFiscalFilter is shared: the search field sets its text, and the viewer applies it on each
 * refresh.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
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

public class SatFiscalReativacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.SatFiscalReativacaoView";
	/**
	 * Display.getCurrent() returns null off the UI thread, so this view must be constructed on the
	 * display thread for the toolkit to get a display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getCurrent());
	
	private SatFiscalViewModel viewModel = new SatFiscalViewModel();
	private SatFiscalFilter filtro = new SatFiscalFilter();
	private Text txtFiltro;
	private TableViewer tvSatFiscal;
	private Action actionAtualizar;

	/**
	 * The action has to exist before createPartControl, which adds it to the toolbar and runs it
	 * through setFocus. Running it any earlier would hit a null tvSatFiscal.
	 */
	public SatFiscalReativacaoView() {
		createActions();
	}

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formSatFiscal = formToolkit.createForm(container);

		formToolkit.paintBordersFor(formSatFiscal);
		formSatFiscal.getBody().setLayout(new GridLayout(2, false));
		formSatFiscal.setText("SAT fiscais desativados");
		formSatFiscal.setImage(ResourceManager.getPluginImage("sat/sat32.png"));
		
		Label lblFiltro = new Label(formSatFiscal.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(
				new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		
		txtFiltro = new Text(formSatFiscal.getBody(), 
				SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		// Re-filters after each released key, so the table narrows as the user types.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atualizatSearchText();
			}
		});
		
		// Clearing the field through the cancel icon fires a default selection with detail CANCEL
		// rather than a key event, so it is handled here to restore the full list.
		txtFiltro.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				if (e.detail == SWT.CANCEL)
					atualizatSearchText();
			}
		});
		
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.setToolTipText("Digite o que deseja ser filtrado");
		formToolkit.adapt(txtFiltro, true, true);
		
		tvSatFiscal = new TableViewer(formSatFiscal.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// Opens the selected SAT in the SAT editor, using the object that SelectionHelper returns
		// from the current selection.
		tvSatFiscal.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				SatFiscal sat = 
						(SatFiscal) SelectionHelper.getObject(tvSatFiscal.getSelection());
				VelvonorEditor.abrirEditor(new SatFiscalEditorInput(sat),
						"br.com.velvonor.ecf.telas.editors.SatFiscalEditor");
			}
		});
		// The filter is consulted on every refresh, so changing its search text and then calling
		// refresh is enough to re-filter the table.
		tvSatFiscal.addFilter(filtro);
		tvSatFiscal.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableSat = tvSatFiscal.getTable();
		tableSat.setToolTipText(VelvonorService.getDefaultToolTipText());
		tableSat.setLinesVisible(true);
		tableSat.setHeaderVisible(true);
		tableSat.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableSat);
		
		TableViewerColumn tvcFabricante = new TableViewerColumn(tvSatFiscal, SWT.NONE);
		// The sorter compares the value returned here when the column header is clicked. For this
		// column that value is the manufacturer's description, the same text the cell shows.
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
		tbcFabricante.setWidth(80);
		tbcFabricante.setText("Fabricante");
		
		TableViewerColumn tvcModelo = new TableViewerColumn(tvSatFiscal, SWT.NONE);
		new TableViewerColumnSorter(tvcModelo) {
			@Override
			protected Object getValue(Object o) {
				// Falls back to the plain modelo when no ModeloSat is linked, mirroring the label
				// provider so the sort order matches the text shown.
				SatFiscal sat = (SatFiscal) o;
				if (sat.getModeloSat() != null)
					return sat.getModeloSat().getDescricao();
				else
					return sat.getModelo();
			}
		};
		tvcModelo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SatFiscal sat = (SatFiscal) element;
				if (sat.getModeloSat() != null)
					return sat.getModeloSat().getDescricao();
				else
					return sat.getModelo();
			}
		});
		TableColumn tbcModelo = tvcModelo.getColumn();
		tbcModelo.setWidth(80);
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
		
		Menu menu = new Menu(tableSat);
		tableSat.setMenu(menu);
		
		MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarSelecionado();
			}
		});
		mntmReativar.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		mntmReativar.setText("Reativar");
		
		formSatFiscal.getToolBarManager().add(actionAtualizar);
		formSatFiscal.getToolBarManager().update(true);
		// Performs the first load of the table through the refresh action.
		setFocus();
	}
	
	/**
	 * Acts only on the object SelectionHelper returns, even though the table allows multiple
	 * selection.
	 */
	protected void reativarSelecionado() {
		SatFiscal selecionado = 
				(SatFiscal) SelectionHelper.getObject(tvSatFiscal.getSelection());
		// With nothing selected, the menu item does nothing.
		if (selecionado == null)
			return;
		viewModel.setSat(selecionado);
		// The view model works on the SAT set just above. The success message and the reload only
		// happen when the returned status is OK, so on failure the list is left as it was.
		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("SAT Fiscal reativado", "SAT Fiscal foi reativado com sucesso!");
			// Reloads the deactivated list so the table reflects the reactivation.
			setFocus();
		}
	}

	/**
	 * Copies the current field text into the shared filter, then refreshes so the viewer applies
	 * it to the rows it already holds, without reloading data.
	 */
	protected void atualizatSearchText() {
		filtro.setSearchText(txtFiltro.getText());
		tvSatFiscal.refresh();
	}

	@Override
	public void dispose() {
		// The toolkit is owned by this view, so it is disposed here before the part itself.
		formToolkit.dispose();
		super.dispose();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a fresh query each time, so any selection and sort
				// state depend on what the viewer keeps across setInput.
				tvSatFiscal.setInput(viewModel.findAllDesativados());
				tvSatFiscal.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(
				ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	/**
	 * Every activation of the view re-queries the model, so focusing it always shows current data.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}

}
