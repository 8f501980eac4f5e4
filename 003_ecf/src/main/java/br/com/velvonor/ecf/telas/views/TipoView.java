/*
 * Shows the active Tipo records in a filterable two-column table inside an Eclipse view, with
 * toolbar actions to create a record and reload the list. Every refresh goes through
 * atualizarSituacaos, which posts a viewModel.findAllAtivos() query to the UI thread and sets the
 * result as the table input. The create dialog, the edit-on-double-click dialog, the deactivate
 * menu item and each setFocus all end in that same reload. The actions are built in the
 * constructor, before createPartControl creates tvTipo and filtro, and they reach those fields
 * only when they run.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoViewModel;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.telas.dialogs.TipoDialog;
import br.com.velvonor.ecf.telas.filtros.TipoFilter;

import de.ralfebert.rcputils.concurrent.UIProcess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class TipoView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.TipoView"; //$NON-NLS-1$

	public TipoView() {
		createActions();
	}

	/**
	 * Created on the default Display when the field is initialised, and used to build and adapt
	 * every form widget in createPartControl.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	private Text txtFiltro;
	private TableViewer tvTipo;
	private Action acaoAtualizar;
	/**
	 * Created in createPartControl and added to tvTipo; the key listener on txtFiltro pushes the
	 * search text into it.
	 */
	private TipoFilter filtro;

	/**
	 * Shared by the reload and the deactivate menu item, which sets the current Tipo on it before
	 * deactivating.
	 */
	private TipoViewModel viewModel = new TipoViewModel();
	private Action acaoNovo;

	/**
	 * Called from the constructor so both actions exist before createPartControl adds them to the
	 * form toolbar.
	 */
	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de tipos") {
			@Override
			public void run() {
				UIProcess process = new UIProcess(ShellHelper.getActiveShell()
						.getDisplay(), "Buscando os tipos") {

					@Override
					protected void runInUIThread() {
						// Skips the reload when the view was never created or its table is already
						// disposed, for example when the view closes while the job is still
						// queued.
						if ((tvTipo == null)
								|| (tvTipo.getTable().isDisposed())) {
							return;
						}
						atualizarSituacaos();
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						// The -1 total is IProgressMonitor.UNKNOWN, so the progress shows as
						// indeterminate work.
						monitor.beginTask("Buscando tipos cadastrados", -1);
						atualizarSituacaos();
						monitor.done();
					}
				};
				process.setUser(true);
				process.schedule();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		acaoNovo = new Action("Nova situação") {
			@Override
			public void run() {
				TipoDialog cd = new TipoDialog();
				// Reloads only when the dialog closes with OK; a cancelled dialog leaves the table
				// unchanged.
				if (cd.open() == Window.OK) {
					atualizarSituacaos();
				}
			}
		};

		acaoNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = this.formToolkit.createForm(parent);
		this.formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Tipos ordem de serviço");
		frmNewForm.setImage(ResourceManager.getPluginImage("servico/auxServico32.png"));
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = this.formToolkit.createLabel(frmNewForm.getBody(),"Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		this.txtFiltro = this.formToolkit.createText(frmNewForm.getBody(), "",SWT.SEARCH);
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// On each key release the current text goes into filtro and the viewer re-runs its
				// filters over the input it already holds, without a new query.
				TipoView.this.filtro.setSearchText(TipoView.this.txtFiltro.getText());
				TipoView.this.tvTipo.refresh();
			}
		});

		this.txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false,1, 1);
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);
		// These two empty labels fill one whole row of the two-column grid, leaving a blank gap
		// between the filter field and the table.
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);

		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				3, 1));
		this.formToolkit.adapt(composite);
		this.formToolkit.paintBordersFor(composite);
		// With TableColumnLayout the column widths come from the ColumnPixelData set below, not
		// from setWidth; 68 and 495 are pixel widths, and both columns are resizable.
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);
		this.filtro = new TipoFilter();

		this.tvTipo = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.MULTI);
		this.tvTipo.setContentProvider(ArrayContentProvider.getInstance());
		this.tvTipo.addFilter(this.filtro);
		this.tvTipo.addDoubleClickListener((DoubleClickEvent event) ->  {
			// Opens TipoDialog on the selected Tipo and reloads the list only if the dialog
			// returns OK.
			Tipo situacao1 = (Tipo) SelectionHelper.getObject(this.tvTipo.getSelection());
			TipoDialog cd = new TipoDialog(situacao1);
			if (cd.open() == Window.OK) {
				atualizarSituacaos();
			}
		});

		Table tableSituacao = this.tvTipo.getTable();
		tableSituacao.setToolTipText("Dê um duplo clique para editar");
		tableSituacao.setHeaderVisible(true);
		tableSituacao.setLinesVisible(true);

		this.formToolkit.paintBordersFor(tableSituacao);

		TableViewerColumn tvcDescricao = new TableViewerColumn(this.tvTipo,SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(68,true, true));
		
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Tipo descricao = (Tipo)element;
				// Shows getNumero() as text, so every listed Tipo needs a non-null number.
				return descricao.getNumero().toString();
			}
		});
		
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				Tipo equipamento = (Tipo) o;
				return equipamento.getDescricao();
			}
		};
		
		tblclmnDescricao.setText("Código");

		TableViewerColumn tvcStatus = new TableViewerColumn(this.tvTipo,SWT.NONE);
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tclComposite.setColumnData(tblclmnStatus, new ColumnPixelData(495, true, true));
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((Tipo) element).getDescricao();
			}
		});
		
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				Tipo tipo = (Tipo) o;
				return tipo.getDescricao();
			}
		};
		tblclmnStatus.setText("Descrição");

		Menu menu = new Menu(tableSituacao);
		tableSituacao.setMenu(menu);

		MenuItem mntmDesativarServico = new MenuItem(menu, SWT.NONE);
		mntmDesativarServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Returns without action when no row is selected.
				Tipo servico = (Tipo) SelectionHelper.getObject(TipoView.this.tvTipo.getSelection());
				if (servico == null) {
					return;
				}
				// Loads the record again by id through viewModel.find, so the deactivation acts on
				// the stored record rather than on the row's instance.
				TipoView.this.viewModel.setTipo(TipoView.this.viewModel.find(servico.getId()));
				// The list reload and the success notification happen only when the returned
				// status is OK.
				if (TipoView.this.viewModel.excluirDesativarRegistro().isOK()) {
					TipoView.this.acaoAtualizar.run();
					NotifierHelper.notifySuccess("Desativado com sucesso","O tipo foi desativado com sucesso.");
				};
			}
		});
		
		mntmDesativarServico.setText("Desativar tipo");
		mntmDesativarServico.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		frmNewForm.getToolBarManager().add(this.acaoNovo);
		frmNewForm.getToolBarManager().add(this.acaoAtualizar);

		// Forces the toolbar to show the two actions added above, in the order new then refresh.
		frmNewForm.getToolBarManager().update(true);
	}

	public void atualizarSituacaos() {
		// Queues both the query and setInput on the UI thread with asyncExec and returns at once,
		// which lets the background job call it.
		Display.getDefault().asyncExec(() -> this.tvTipo.setInput(this.viewModel.findAllAtivos()));
	}

	@Override
	public void setFocus() {
		// Reloads the list every time the view gets focus.
		atualizarSituacaos();
	}
}
