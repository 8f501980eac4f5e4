/*
 * Lists deactivated volume species from EspecieVolumeService.findAllDesativados in a filterable
 * table and lets the user reactivate one from the context menu or edit it by double click. All
 * reloads go through actionAtualizar, which createPartControl builds first and which the dialog,
 * the menu item and setFocus run after each change. The service holds the entity it works on:
 * setEspecie must be called before saveOrUpdate or reativarRegistro. The filter text only
 * re-filters the rows already loaded.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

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
import org.eclipse.jface.window.Window;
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

public class EspecieVolumeReativacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.reativacaoEspecieVolume";
	/**
	 * Display.getCurrent is non-null only on the UI thread, so the view must be instantiated
	 * there; the toolkit is disposed in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Text txtFiltro;
	private Action actionAtualizar;
	private TableViewer tvEspecie;
	private EspecieVolumeFilter filtro = new EspecieVolumeFilter();
	/**
	 * One service instance is shared by the double-click and menu handlers; each sets the entity
	 * it works on just before calling the service.
	 */
	private EspecieVolumeService especieService = new EspecieVolumeService();

	@Override
	public void createPartControl(Composite parent) {
		// createActions runs first so actionAtualizar exists when it is added to the toolbar
		// below.
		this.createActions();
		Composite container = this.toolkit.createComposite(parent, SWT.NONE);
		this.toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmEspecieVolume = this.toolkit.createForm(container);
		frmEspecieVolume.setImage(ResourceManager.getPluginImage("especieVolume/especie32.png"));
		this.toolkit.paintBordersFor(frmEspecieVolume);
		frmEspecieVolume.setText("Espécies de volume desativadas");
		// Two grid columns: label and filter text on the first row, then the table spanning both
		// on the next.
		frmEspecieVolume.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmEspecieVolume.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.toolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		this.txtFiltro = new Text(frmEspecieVolume.getBody(), SWT.BORDER);
		// The viewer refresh re-applies the filter to the current input without querying the
		// service again.
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				EspecieVolumeReativacaoView.this.filtro.setSearchText(EspecieVolumeReativacaoView.this.txtFiltro.getText());
				EspecieVolumeReativacaoView.this.tvEspecie.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);
		this.txtFiltro.setMessage("Filtro...");
		this.toolkit.adapt(this.txtFiltro, true, true);

		// Without SWT.MULTI, at most one row is selected at a time.
		this.tvEspecie = new TableViewer(frmEspecieVolume.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		Table table = this.tvEspecie.getTable();
		table.setToolTipText("Dê um duplo clique para editar");
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.toolkit.paintBordersFor(table);
		this.tvEspecie.setContentProvider(ArrayContentProvider.getInstance());
		this.tvEspecie.addFilter(this.filtro);

		this.tvEspecie.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty())
					return;

				// The dialog gets the table's own row object; on OK the entity returned by the
				// dialog is saved and the list reloaded, otherwise
				// EntityManagerHelper.revertChanges is called for the cancelled edits.
				EspecieVolumeDialog sd = new EspecieVolumeDialog((EspecieVolume) selecao.getFirstElement(), false);
				if (sd.open() == Window.OK) {
					EspecieVolumeReativacaoView.this.especieService.setEspecie(sd.getEspecie());
					EspecieVolumeReativacaoView.this.especieService.saveOrUpdate();
					EspecieVolumeReativacaoView.this.actionAtualizar.run();
				} else
					EntityManagerHelper.revertChanges();

			}
		});

		TableViewerColumn tvcDescricao = new TableViewerColumn(this.tvEspecie, SWT.NONE);
		// A null description sorts as an empty string, while the label provider shows the value
		// unchanged.
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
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
		mntmDesativarEspecieVolume.setText("Reativar espécie de volume");
		// There is no confirmation here: the selected entity is handed to the service, and the
		// reload and notice happen only when reativarRegistro reports OK; otherwise nothing
		// changes on screen.
		mntmDesativarEspecieVolume.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EspecieVolume especie = (EspecieVolume) SelectionHelper
						.getObject(EspecieVolumeReativacaoView.this.tvEspecie.getSelection());
				if (especie == null)
					return;

				EspecieVolumeReativacaoView.this.especieService.setEspecie(especie);
				if (EspecieVolumeReativacaoView.this.especieService.reativarRegistro().isOK()) {
					EspecieVolumeReativacaoView.this.actionAtualizar.run();
					NotifierHelper.notifySuccess("Reativada com sucesso",
							"A espécie de volume foi reativada com sucesso!");
				}
			}
		});
		mntmDesativarEspecieVolume.setImage(ImageEnum.ICONE_REATIVAR.getImage());

		frmEspecieVolume.getToolBarManager().add(this.actionAtualizar);
		frmEspecieVolume.getToolBarManager().update(true);
	}

	@Override
	public void dispose() {
		this.toolkit.dispose();
		super.dispose();
	}

	private void createActions() {
		// Queries the service on the caller's thread each time it runs, replacing the table input
		// with the current list of deactivated entries.
		this.actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				EspecieVolumeReativacaoView.this.tvEspecie
				.setInput(EspecieVolumeReativacaoView.this.especieService.findAllDesativados());
				EspecieVolumeReativacaoView.this.tvEspecie.refresh();
			}
		};
		this.actionAtualizar
		.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}

	@Override
	public void setFocus() {
		// Reloads the deactivated list whenever the view gains focus.
		this.actionAtualizar.run();
	}
}
