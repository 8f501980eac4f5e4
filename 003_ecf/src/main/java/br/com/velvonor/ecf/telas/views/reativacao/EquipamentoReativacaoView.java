/*
 * Shows a filterable, sortable table of equipment loaded through EquipamentoViewModel.findAll with
 * the ativos flag, and lets the user reactivate a row from its context menu or edit it by double
 * click. Every reload goes through atualizarEquipamentos, which posts the query and setInput to
 * the UI thread. The toolbar refresh action, the edit dialog, the reactivation item and setFocus
 * all end in that call. The constructor builds the actions before createPartControl adds the
 * refresh action to the form toolbar. The filter text only re-filters rows already loaded, without
 * querying again.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.EquipamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.telas.dialogs.EquipamentoDialog;
import br.com.velvonor.ecf.telas.filtros.EquipamentoFilter;

import de.ralfebert.rcputils.concurrent.UIProcess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class EquipamentoReativacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.EquipamentoReativacaoView";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvEquipamento;
	private Action acaoAtualizar;
	private Action acaoNovo;
	/**
	 * Supplies the configurable equipment name used in the form title, the action labels and the
	 * progress text.
	 */
	private ParametroOrdemServicoViewModel parametroOrdemViewModel = new ParametroOrdemServicoViewModel();
	private EquipamentoViewModel viewModel = new EquipamentoViewModel();
	private EquipamentoFilter filtro = new EquipamentoFilter();
	/**
	 * Passed unchanged to findAll on every reload; nothing in this class assigns it, so the list
	 * is always queried with false.
	 */
	private Boolean ativos = false;
	/**
	 * Kept as a field so the table's selection listener can enable it; it is created in
	 * createPartControl and is null before that.
	 */
	private MenuItem mntmAtivar;

	/**
	 * Actions are created here, before createPartControl, because that method adds acaoAtualizar
	 * to the toolbar; their labels read the equipment name once, at construction.
	 */
	public EquipamentoReativacaoView() {
		this.createActions();
	}

	private void createActions() {
		// Actions=========================================
		{
			this.acaoAtualizar = new Action("Atualizar lista de " + this.parametroOrdemViewModel.getNomeEquipamento()) {
				@Override
				public void run() {
					// The process calls atualizarEquipamentos in both its background step and its
					// UI step; each call only posts work through asyncExec, so the query and
					// setInput run on the UI thread either way.
					UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(),
							"Buscando os " + EquipamentoReativacaoView.this.parametroOrdemViewModel.getNomeEquipamento()) {

						@Override
						protected void runInUIThread() {
							// The view may have been closed by the time the UI step runs; the
							// check skips the reload when the table is gone.
							if ((EquipamentoReativacaoView.this.tvEquipamento != null)
									&& !EquipamentoReativacaoView.this.tvEquipamento.getTable().isDisposed()) {
								EquipamentoReativacaoView.this.atualizarEquipamentos();
							}

						}

						@Override
						protected void runInBackground(IProgressMonitor monitor) {
							// -1 is IProgressMonitor.UNKNOWN, so the progress is shown as
							// indeterminate.
							monitor.beginTask(
									"Buscando " + EquipamentoReativacaoView.this.parametroOrdemViewModel.getNomeEquipamento(), -1);
							EquipamentoReativacaoView.this.atualizarEquipamentos();
							monitor.done();

						}
					};

					// setUser(true) marks the job as started by the user, so the workbench shows
					// its progress.
					process.setUser(true);
					process.schedule();
				}
			};
			this.acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		}
		{
			this.acaoNovo = new Action("Novo " + this.parametroOrdemViewModel.getNomeEquipamento()) {
				@Override
				public void run() {
					// The list is reloaded only when the dialog closes with OK; cancelling leaves
					// the table as it is.
					EquipamentoDialog cd = new EquipamentoDialog();
					if (cd.open() == Window.OK) {
						EquipamentoReativacaoView.this.atualizarEquipamentos();
					}
				}
			};
			this.acaoNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		}

	}

	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = this.formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("ordemServico/equipament-32.png"));
		this.formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText(this.parametroOrdemViewModel.getNomeEquipamento());
		// Ten grid columns: the label takes one, the filter text spans five, and the table
		// container spans all ten, so it gets a full-width row of its own.
		frmNewForm.getBody().setLayout(new GridLayout(10, false));

		Label lblBuscar = this.formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		this.txtFiltro = this.formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		// Each key release copies the whole text into the filter and refreshes the viewer, which
		// re-runs the filter over the current input without reloading from the view model.
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				EquipamentoReativacaoView.this.filtro.setSearchText(EquipamentoReativacaoView.this.txtFiltro.getText());
				EquipamentoReativacaoView.this.tvEquipamento.refresh();
			}
		});
		this.txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);

		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		this.formToolkit.adapt(composite);
		this.formToolkit.paintBordersFor(composite);

		// TableColumnLayout sizes the columns from the ColumnPixelData given below; each entry is
		// a pixel width with the column resizable and trim added.
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		// SWT.MULTI lets several rows be selected, but the menu action and the double click each
		// act on a single element.
		this.tvEquipamento = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		this.tvEquipamento.setContentProvider(ArrayContentProvider.getInstance());
		this.tvEquipamento.addFilter(this.filtro);

		// Enables the Reativar menu item when SelectionHelper returns an equipment for the current
		// selection.
		this.tvEquipamento.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Equipamento equipamento = (Equipamento) SelectionHelper
						.getObject(EquipamentoReativacaoView.this.tvEquipamento.getSelection());
				if (equipamento != null) {
					EquipamentoReativacaoView.this.mntmAtivar.setEnabled(true);
				}
			}
		});

		// Empty selections are ignored; the dialog gets the instance returned by viewModel.find
		// for the first selected row's id, not the row object, and the list is reloaded only on
		// OK.
		this.tvEquipamento.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
			if (selecao.isEmpty()) {
				return;
			}
			Equipamento firstElement = (Equipamento) selecao.getFirstElement();
			Equipamento equipamento = this.viewModel.find(firstElement.getId());
			EquipamentoDialog cd = new EquipamentoDialog(equipamento);
			if (cd.open() == Window.OK) {
				this.atualizarEquipamentos();
			}
		});

		Table tableEquipamento = this.tvEquipamento.getTable();
		tableEquipamento.setToolTipText("Dê um duplo clique para editar");
		tableEquipamento.setHeaderVisible(true);
		tableEquipamento.setLinesVisible(true);
		this.formToolkit.paintBordersFor(tableEquipamento);

		TableViewerColumn tvcIdentificacao = new TableViewerColumn(this.tvEquipamento, SWT.NONE);
		TableColumn tblclmnNewColumn = tvcIdentificacao.getColumn();
		tclComposite.setColumnData(tblclmnNewColumn, new ColumnPixelData(200, true, true));
		tvcIdentificacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Equipamento) element).getIdentificacao();
			}
		});

		// #sorter
		new TableViewerColumnSorter(tvcIdentificacao) {
			// Returns the key that the header-click sorter compares for this column.
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				return equipamento.getIdentificacao();
			}
		};
		// #fim sorter
		tblclmnNewColumn.setText("Identificação");

		TableViewerColumn tvcDescricao = new TableViewerColumn(this.tvEquipamento, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(300, true, true));
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Equipamento equipamento = (Equipamento) element;
				return equipamento.getDescricao();
			}
		});

		// #sorter
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				return equipamento.getDescricao();
			}
		};
		// #fim sorter
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcMarca = new TableViewerColumn(this.tvEquipamento, SWT.NONE);
		TableColumn tblclmnMarca = tvcMarca.getColumn();
		tclComposite.setColumnData(tblclmnMarca, new ColumnPixelData(200, true, true));
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Equipamento equipamento = (Equipamento) element;
				// Equipment without a brand shows as an empty string; the sorter below uses the
				// same fallback, so label and sort order agree.
				if (equipamento.getMarca() != null)
					return equipamento.getMarca().getDescricao();
				return "";
			}
		});

		// #sorter
		new TableViewerColumnSorter(tvcMarca) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				if (equipamento.getMarca() != null)
					return equipamento.getMarca().getDescricao();
				return "";
			}
		};
		// #fim sorter
		tblclmnMarca.setText("Marca");

		TableViewerColumn tvcCliente = new TableViewerColumn(this.tvEquipamento, SWT.NONE);
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tclComposite.setColumnData(tblclmnCliente, new ColumnPixelData(250, true, true));
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Equipamento equipamento = (Equipamento) element;
				// An absent client renders as an empty string, matching the sorter's fallback.
				if (equipamento.getClienteFornecedor() != null)
					return equipamento.getClienteFornecedor().getRazaoCpfCnpj();
				return "";
			}
		});

		// #sorter
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				if (equipamento.getClienteFornecedor() != null)
					return equipamento.getClienteFornecedor().getRazaoCpfCnpj();
				return "";
			}
		};
		// #fim sorter
		tblclmnCliente.setText("Cliente");

		TableViewerColumn tvcObs = new TableViewerColumn(this.tvEquipamento, SWT.NONE);
		TableColumn tblclmnObs = tvcObs.getColumn();
		// The widest column, 420 pixels, holds the free-text observation.
		tclComposite.setColumnData(tblclmnObs, new ColumnPixelData(420, true, true));
		tvcObs.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Equipamento) element).getObservacao();
			}
		});

		// #sorter
		new TableViewerColumnSorter(tvcObs) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				return equipamento.getObservacao();
			}
		};
		// #fim sorter
		tblclmnObs.setText("Observação");

		Menu menu = new Menu(tableEquipamento);
		tableEquipamento.setMenu(menu);

		this.mntmAtivar = new MenuItem(menu, SWT.NONE);
		this.mntmAtivar.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		this.mntmAtivar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Equipamento equipamento = (Equipamento) SelectionHelper
						.getObject(EquipamentoReativacaoView.this.tvEquipamento.getSelection());
				// The && short-circuits, so the question is asked only when a row is selected;
				// answering No leaves everything unchanged.
				if ((equipamento != null)
						&& (MessageHelper.openQuestionYesNo("Deseja ativar o registro?") == IDialogConstants.YES_ID)) {
					// The flag is set on the row object itself and saved through the view model;
					// the success notice follows the save, and the reload uses the same ativos
					// value as before.
					equipamento.setAtivo(true);
					EquipamentoReativacaoView.this.viewModel.salvar(equipamento);
					NotifierHelper.notifySuccess("Ativado com sucesso", "O registro foi ativado com sucesso!");
					EquipamentoReativacaoView.this.atualizarEquipamentos();
				}
			}
		});
		this.mntmAtivar.setText("Reativar");

		// ToolBar
		frmNewForm.getToolBarManager().add(this.acaoAtualizar);

		// update(true) forces the toolbar to rebuild, so the refresh action appears at once.
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Can be called from any thread: the query and setInput are posted with asyncExec and run
	 * later on the UI thread, so the table changes after this method returns.
	 */
	public void atualizarEquipamentos() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				EquipamentoReativacaoView.this.tvEquipamento
				.setInput(EquipamentoReativacaoView.this.viewModel.findAll(EquipamentoReativacaoView.this.ativos));

			}
		});
	}

	@Override
	public void setFocus() {
		// Reloads from the view model every time the view gains focus, not only when it is
		// created.
		this.atualizarEquipamentos();

	}

}
