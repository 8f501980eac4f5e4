/*
 * Shows the volume species from EspecieVolumeService in a one-column table that can be filtered
 * and sorted, inside a form with toolbar actions to reload and to add. The Atualizar action is the
 * only place that loads data. setFocus, the add action, the edit double-click and the deactivate
 * menu all end by running it, so the table is refilled from findAll after every change and
 * whenever the view gains focus. Edits go through EspecieVolumeDialog. The shared especieService
 * must be given the entity with setEspecie before each saveOrUpdate or deactivation, and every
 * caller here keeps that order.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.EspecieVolumeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.telas.dialogs.EspecieVolumeDialog;
import br.com.velvonor.ecf.telas.filtros.EspecieVolumeFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class EspecieVolumeView extends ViewPart {

	/**
	 * Public view id; code that opens or looks up this view through the workbench uses this
	 * string.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.EspecieVolumeView";
	/**
	 * Display.getCurrent() returns null off the UI thread, so this view must be constructed on the
	 * UI thread; the toolkit is released in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	
	private Text txtFiltro;
	
	private Action actionAtualizar;
	private Action actionNovo;
	
	private TableViewer tvEspecie;
	/**
	 * The same filter object is added to the viewer and fed by the search box, so setting its text
	 * and refreshing is enough to re-filter.
	 */
	private EspecieVolumeFilter filtro = new EspecieVolumeFilter();
	/**
	 * Shared by every action and holding the entity set through setEspecie, so each save or
	 * deactivation sets the entity first.
	 */
	private EspecieVolumeService especieService = new EspecieVolumeService();
	
	public EspecieVolumeView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		
		// The actions are created first because the toolbar at the end of this method adds them;
		// their run bodies use tvEspecie, which is assigned further down, so they must not run
		// before this method returns.
		createActions();
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmEspecieVolume = toolkit.createForm(container);
		frmEspecieVolume.setImage(ResourceManager.getPluginImage("especieVolume/especie32.png"));
		toolkit.paintBordersFor(frmEspecieVolume);
		frmEspecieVolume.setText("Espécies de volume para transporte");
		frmEspecieVolume.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(frmEspecieVolume.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		
		txtFiltro = new Text(frmEspecieVolume.getBody(), SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Each key release copies the text into the filter; refresh only re-applies
				// filters to the current input and does not call the service again.
				filtro.setSearchText(txtFiltro.getText());
				tvEspecie.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		toolkit.adapt(txtFiltro, true, true);
		
		tvEspecie = new TableViewer(frmEspecieVolume.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		
		Table table = tvEspecie.getTable();
		table.setToolTipText("Dê um duplo clique para editar");
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		toolkit.paintBordersFor(table);
		
		// ArrayContentProvider accepts arrays or collections, so the result of findAll can be
		// passed straight to setInput.
		tvEspecie.setContentProvider(ArrayContentProvider.getInstance());
		tvEspecie.addFilter(filtro);
		tvEspecie.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty())
					return;
				
				EspecieVolumeDialog sd = new EspecieVolumeDialog((EspecieVolume)selecao.getFirstElement(), true);
				// On OK the edited entity is saved and the table reloaded; on cancel the revert
				// helper runs instead of a save, because the dialog was handed the same object the
				// table shows.
				if (sd.open() == org.eclipse.jface.window.Window.OK) {
					especieService.setEspecie(sd.getEspecie());
					especieService.saveOrUpdate();
					actionAtualizar.run();
				}
				else
					EntityManagerHelper.revertChanges();
			}
		});
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvEspecie, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// Null descriptions sort as an empty string so the sorter always compares non-null
				// values; the label provider below passes them through unchanged.
				return ((EspecieVolume) o).getDescricao() != null ? ((EspecieVolume) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((EspecieVolume) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(165);
		tblclmnDescricao.setText("Descrição");
		
		Menu menu = new Menu(table);
		table.setMenu(menu);
		
		MenuItem mntmDesativarEspecieVolume = new MenuItem(menu, SWT.NONE);
		mntmDesativarEspecieVolume.setText("Desativar espécie de volume");
		mntmDesativarEspecieVolume.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EspecieVolume especie = (EspecieVolume) SelectionHelper.getObject(tvEspecie.getSelection());
				if (especie == null)
					return;
				
				especieService.setEspecie(especie);
				// The reload and the success notice happen only when the returned status is OK;
				// any other status leaves the table as it was here.
				if (especieService.excluirDesativarRegistro().isOK()) {
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Desativada com sucesso", "A espécie de volume foi desativada com sucesso!");
				}
			}
		});
		mntmDesativarEspecieVolume.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		frmEspecieVolume.getToolBarManager().add(actionAtualizar);
		frmEspecieVolume.getToolBarManager().add(actionNovo);
		// update(true) forces the toolbar to rebuild so the two actions just added become visible.
		frmEspecieVolume.getToolBarManager().update(true);
	}
	
	@Override
	public void dispose() {
		// The toolkit is disposed before super.dispose so the colours and resources it created are
		// released together with the view.
		toolkit.dispose();
		super.dispose();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				tvEspecie.setInput(especieService.findAll());
				tvEspecie.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf",
								"assets/funcoes/refresh16.png")); //$NON-NLS-1$
		
		actionNovo = new Action("Adicionar espécie volume") {
			@Override
			public void run() {
				EspecieVolumeDialog sd = new EspecieVolumeDialog(new EspecieVolume());
				if (sd.open() == org.eclipse.jface.window.Window.OK) {
					especieService.setEspecie(sd.getEspecie());
					especieService.saveOrUpdate();
					actionAtualizar.run();
				}
			}
		};
		actionNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf",
															"assets/funcoes/plus16.png")); //$NON-NLS-1$
	}

	@Override
	public void setFocus() {
		// Reloading on every focus is also how the table gets its first data, since
		// createPartControl never sets an input.
		actionAtualizar.run();
	}
}
