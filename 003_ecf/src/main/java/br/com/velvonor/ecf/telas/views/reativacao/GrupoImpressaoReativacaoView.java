/*
 * Shows deactivated print groups in an Eclipse view with a search box, sortable columns and a
 * context menu that reactivates the selected group. The refresh action built in the constructor is
 * the single reload path: it sets the viewer input to the view model's findAllDesativados result.
 * It runs at the end of createPartControl, on every focus, from the toolbar and after a successful
 * reactivation. Reactivation loads the group by id, sets it active and saves it through the same
 * view model. A double-click opens the group in an editor without reloading the list.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.GrupoImpressaoEditorInput;
import br.com.velvonor.ecf.telas.filtros.GrupoImpressaoFilter;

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

public class GrupoImpressaoReativacaoView extends ViewPart {

	/**
	 * Public id of this view, spelled the same as the class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.GrupoImpressaoReativacaoView";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvGrupoImpressao;

	private Action actionAtualizar;

	/**
	 * One GrupoImpressaoViewModel for the whole view; it loads the list, finds single records by
	 * id and saves the record set on it just before each save.
	 */
	private GrupoImpressaoViewModel grupoImpressaoService = new GrupoImpressaoViewModel();
	/**
	 * Shared by the search box and the viewer; its text persists across reloads.
	 */
	private GrupoImpressaoFilter filtro =  new GrupoImpressaoFilter();
	
	public GrupoImpressaoReativacaoView() {
		this.createActions();
	}

	/**
	 * run reads tvGrupoImpressao when it executes, so it is only valid once createPartControl has
	 * built the viewer.
	 */
	private void createActions() {
		this.actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				GrupoImpressaoReativacaoView.this.tvGrupoImpressao
						.setInput(GrupoImpressaoReativacaoView.this.grupoImpressaoService.findAllDesativados());
				GrupoImpressaoReativacaoView.this.tvGrupoImpressao.refresh();
			}
		};
		this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// The FillLayout lets the single form stretch to the whole container.
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = this.formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("grupoImpressao/grupoImpressao32.png"));
		this.formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Grupos de impressão desativados");
		// Two grid columns: label then search box, with the table below spanning both.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		this.txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		this.txtFiltro.setMessage("Buscar...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);
		// Filtering follows key releases rather than every text change; each released key copies
		// the whole text into the filter and re-runs it over the loaded rows.
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				GrupoImpressaoReativacaoView.this.filtro.setSearchText(GrupoImpressaoReativacaoView.this.txtFiltro.getText());
				GrupoImpressaoReativacaoView.this.tvGrupoImpressao.refresh();
			}
		});
		// Adapting the plain SWT Text gives it the toolkit's form look, as was done for the label.
		this.formToolkit.adapt(this.txtFiltro, true, true);

		this.tvGrupoImpressao = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// The filter is attached before the content provider and input, so the first load is
		// already filtered.
		this.tvGrupoImpressao.addFilter(this.filtro);
		this.tvGrupoImpressao.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				final GrupoImpressao selecionado = (GrupoImpressao) SelectionHelper.getObject(GrupoImpressaoReativacaoView.this.tvGrupoImpressao.getSelection());
				// Nothing happens when no group is selected.
				if (selecionado == null) return;
				
				// Unlike reactivation, opening the editor does not reload; the list changes on the
				// next focus or refresh.
				VelvonorEditor.abrirEditor(new GrupoImpressaoEditorInput(selecionado),
								"br.com.velvonor.ecf.telas.editors.GrupoImpressaoEditor");
				
			}
		});
		this.tvGrupoImpressao.setContentProvider(ArrayContentProvider.getInstance());

		Table tableGrupoImpressao = this.tvGrupoImpressao.getTable();
		tableGrupoImpressao.setLinesVisible(true);
		tableGrupoImpressao.setHeaderVisible(true);
		// The table fills the remaining body space and spans both grid columns.
		tableGrupoImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.formToolkit.paintBordersFor(tableGrupoImpressao);

		// Columns show in creation order: Código, Nome, Impressora, IP, Localização; each gets a
		// sorter, and widths are fixed pixel values set with setWidth.
		TableViewerColumn tvcCodigo = new TableViewerColumn(this.tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(final Object o) {
				return ((GrupoImpressao) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final GrupoImpressao g = (GrupoImpressao) element;
				return g.getCodigo().toString();
			}
		});

		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		tblclmnCdigo.setWidth(70);
		tblclmnCdigo.setText("Código");

		TableViewerColumn tvcNome = new TableViewerColumn(this.tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(final Object o) {
				// The Nome sort key falls back to an empty string when the row object itself is
				// null.
				return o != null ? ((GrupoImpressao) o).getNome() : "";
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getNome();
			}
		});

		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(227);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcImpressora = new TableViewerColumn(this.tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcImpressora) {
			@Override
			protected Object getValue(final Object o) {
				return ((GrupoImpressao) o).getNomeImpressora();
			}
		};

		tvcImpressora.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getNomeImpressora();
			}
		});

		TableColumn tblclmnImpressor = tvcImpressora.getColumn();
		tblclmnImpressor.setWidth(227);
		tblclmnImpressor.setText("Impressora");

		TableViewerColumn tvcIp = new TableViewerColumn(this.tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcIp) {
			@Override
			protected Object getValue(final Object o) {
				// A null IP sorts as an empty string, while the label provider below passes the
				// raw value through.
				return ((GrupoImpressao) o).getIpImpressora() == null ? "" : ((GrupoImpressao) o).getIpImpressora();
			}
		};

		tvcIp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getIpImpressora();
			}
		});

		TableColumn tblclmnIp = tvcIp.getColumn();
		tblclmnIp.setWidth(100);
		tblclmnIp.setText("IP");

		TableViewerColumn tvcLocalizacao = new TableViewerColumn(this.tvGrupoImpressao, SWT.NONE);
		new TableViewerColumnSorter(tvcLocalizacao) {
			@Override
			protected Object getValue(final Object o) {
				return ((GrupoImpressao) o).getLocalizacao();
			}
		};
		tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoImpressao) element).getLocalizacao();
			}
		});

		TableColumn tblclmnLocalizao = tvcLocalizacao.getColumn();
		tblclmnLocalizao.setWidth(100);
		tblclmnLocalizao.setText("Localização");

		// Context menu on the table, holding the single reactivation item.
		final Menu menu = new Menu(tableGrupoImpressao);
		tableGrupoImpressao.setMenu(menu);

		MenuItem mntmDesativarGrupoImpressao = new MenuItem(menu, SWT.NONE);
		mntmDesativarGrupoImpressao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final GrupoImpressao grupo = (GrupoImpressao) SelectionHelper.getObject(GrupoImpressaoReativacaoView.this.tvGrupoImpressao.getSelection());
				if (grupo == null) return;
				
				// The record is loaded by id from the view model, and the active flag is set on that
				// loaded copy before it is saved.
				final GrupoImpressao carregado = GrupoImpressaoReativacaoView.this.grupoImpressaoService.find(grupo.getId());
				carregado.setAtivo(true);
				GrupoImpressaoReativacaoView.this.grupoImpressaoService.setGrupoImpressao(carregado);
				// Only an OK save status leads on: the list is reloaded first, then the success
				// notice is shown; otherwise neither happens.
				if (GrupoImpressaoReativacaoView.this.grupoImpressaoService.salvarRegistro().isOK()) {
					GrupoImpressaoReativacaoView.this.actionAtualizar.run();
					NotifierHelper.notifySuccess("Reativado com sucesso", "O grupo de impressão foi reativado com sucesso.");
				}
			}
		});
		// Menu text is set after the listener; the item reactivates despite its field name.
		mntmDesativarGrupoImpressao.setText("Reativar grupo de impressão");
		mntmDesativarGrupoImpressao.setImage(ImageEnum.ICONE_REATIVAR.getImage());

		frmNewForm.getToolBarManager().add(this.actionAtualizar);
		// update(true) forces the toolbar to rebuild with the action just added.
		frmNewForm.getToolBarManager().update(true);
		
		
		// Initial load, placed last because the action needs the viewer and its columns in place.
		this.actionAtualizar.run();
	}

	@Override
	public void setFocus() {
		// Every focus reloads the deactivated list, so changes made elsewhere show up when the
		// view is reactivated.
		this.actionAtualizar.run();
	}
}
