/*
 * Lists Equipamento records in a sortable, filterable table. Toolbar actions create a record
 * through EquipamentoDialog or reload the list, a double click edits a row, and a context menu
 * deactivates a row after confirmation. Each path that changes data ends in atualizarEquipamentos,
 * which posts viewModel.findAll(ativos) to the UI thread as the new table input; the
 * EquipamentoFilter fed by the search box then hides rows on each refresh. The label used in
 * titles comes from ParametroOrdemServicoViewModel.getNomeEquipamento, read when the actions and
 * the form are built.
 */
package br.com.velvonor.ecf.telas.views;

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

public class EquipamentoView extends ViewPart {

	/**
	 * Public constant so other classes can refer to this view by its id.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.equipamentoView"; //$NON-NLS-1$

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvEquipamento;

	private Action acaoAtualizar;
	private Action acaoNovo;

	/**
	 * Field initializers run before the constructor body, so this model is ready when
	 * createActions reads the equipment name for the action labels.
	 */
	private ParametroOrdemServicoViewModel parametroOrdemViewModel = new ParametroOrdemServicoViewModel();
	private EquipamentoViewModel viewModel = new EquipamentoViewModel();
	private EquipamentoFilter filtro = new EquipamentoFilter();
	/**
	 * Argument to every findAll call; nothing in this class changes it from true.
	 */
	private Boolean ativos = true;
	/**
	 * Held as a field so the table selection listener, created before the menu, can enable it
	 * later.
	 */
	private MenuItem mntmDesativar;

	public EquipamentoView() {
		createActions();
	}

	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de " + parametroOrdemViewModel.getNomeEquipamento()) {
			@Override
			public void run() {
				// Both the background step and the UI-thread step call atualizarEquipamentos;
				// since that method only posts work with asyncExec, the fetch and setInput run on
				// the UI thread either way.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(),
						"Buscando os " + parametroOrdemViewModel.getNomeEquipamento()) {
					@Override
					protected void runInUIThread() {
						// Skips the reload when the table was never built or is already disposed,
						// so a closed view is not touched.
						if (tvEquipamento != null && !tvEquipamento.getTable().isDisposed()) {
							atualizarEquipamentos();
						}
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						// A total of -1 is IProgressMonitor.UNKNOWN, so progress is shown as
						// indeterminate.
						monitor.beginTask("Buscando " + parametroOrdemViewModel.getNomeEquipamento(), -1);
						atualizarEquipamentos();
						monitor.done();
					}
				};
				process.setUser(true);
				process.schedule();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		acaoNovo = new Action("Novo " + parametroOrdemViewModel.getNomeEquipamento()) {
			@Override
			public void run() {
				// The dialog built with no argument is for a new record; the list reloads only
				// when it closes with OK, so Cancel leaves the table as it was.
				EquipamentoDialog cd = new EquipamentoDialog();
				if (cd.open() == Window.OK) {
					atualizarEquipamentos();
				}
			}
		};
		acaoNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("ordemServico/equipament-32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText(parametroOrdemViewModel.getNomeEquipamento());
		// Ten columns: the label takes one cell and the search box spans five, leaving four free
		// in that row, so the composite spanning all ten cannot fit and starts the next row,
		// filling the full width below.
		frmNewForm.getBody().setLayout(new GridLayout(10, false));

		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Copies the current text into the filter on each key release; the refresh
				// re-filters the rows already loaded without calling the view model.
				filtro.setSearchText(txtFiltro.getText());
				tvEquipamento.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);

		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		// MULTI lets the user select several rows, but the double click handler uses only the
		// first selected element.
		tvEquipamento = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// ArrayContentProvider lets setInput take the array or collection returned by findAll
		// directly.
		tvEquipamento.setContentProvider(ArrayContentProvider.getInstance());
		tvEquipamento.addFilter(filtro);
		tvEquipamento.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The Desativar menu item is enabled once a row holding an Equipamento is
				// selected; this listener has no branch that disables it.
				Equipamento equipamento = (Equipamento) SelectionHelper.getObject(tvEquipamento.getSelection());
				if (equipamento != null) {
					mntmDesativar.setEnabled(true);
				}
			}
		});

		tvEquipamento.addDoubleClickListener((e) -> {
			final IStructuredSelection selecao = (IStructuredSelection) e.getSelection();
			if (selecao.isEmpty()) {
				return;
			}

			Equipamento firstElement = (Equipamento) selecao.getFirstElement();
			// The record is loaded again by id from the view model, and that result, not the row
			// object, is handed to the dialog; OK then reloads the list.
			Equipamento equipamento = viewModel.find(firstElement.getId());
			EquipamentoDialog cd = new EquipamentoDialog(equipamento);
			if (cd.open() == Window.OK) {
				atualizarEquipamentos();
			}
		});

		Table tableEquipamento = tvEquipamento.getTable();
		tableEquipamento.setToolTipText("Dê um duplo clique para editar");
		tableEquipamento.setHeaderVisible(true);
		tableEquipamento.setLinesVisible(true);
		formToolkit.paintBordersFor(tableEquipamento);

		TableViewerColumn tvcIdentificacao = new TableViewerColumn(tvEquipamento, SWT.NONE);
		TableColumn tblclmnNewColumn = tvcIdentificacao.getColumn();
		// Widths are fixed pixels and resizable; the five columns, at 200, 300, 200, 250 and 420,
		// total 1370 pixels.
		tclComposite.setColumnData(tblclmnNewColumn, new ColumnPixelData(200, true, true));
		tvcIdentificacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Equipamento) element).getIdentificacao();
			}
		});

		// Constructing the sorter attaches it to the column header; clicking the header sorts the
		// rows by the value getValue returns.
		new TableViewerColumnSorter(tvcIdentificacao) {

			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				return equipamento.getIdentificacao();
			}
		};
		tblclmnNewColumn.setText("Identificação");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvEquipamento, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(300, true, true));
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Equipamento equipamento = (Equipamento) element;
				return equipamento.getDescricao();
			}
		});

		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				return equipamento.getDescricao();
			}
		};
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcMarca = new TableViewerColumn(tvEquipamento, SWT.NONE);
		TableColumn tblclmnMarca = tvcMarca.getColumn();
		tclComposite.setColumnData(tblclmnMarca, new ColumnPixelData(200, true, true));
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Equipamento equipamento = (Equipamento) element;

				// The label and the sort key both fall back to an empty string when there is no
				// Marca, so neither the cell nor the comparison gets null.
				if (equipamento.getMarca() != null) {
					return equipamento.getMarca().getDescricao();
				}

				return "";
			}
		});

		new TableViewerColumnSorter(tvcMarca) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;

				if (equipamento.getMarca() != null) {
					return equipamento.getMarca().getDescricao();
				}

				return "";
			}
		};
		tblclmnMarca.setText("Marca");

		TableViewerColumn tvcCliente = new TableViewerColumn(tvEquipamento, SWT.NONE);
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tclComposite.setColumnData(tblclmnCliente, new ColumnPixelData(250, true, true));
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Equipamento equipamento = (Equipamento) element;
				// Same fallback as Marca: rows without a ClienteFornecedor show and sort as an
				// empty string.
				if (equipamento.getClienteFornecedor() != null) {
					return equipamento.getClienteFornecedor().getRazaoCpfCnpj();
				}
				return "";
			}
		});
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				if (equipamento.getClienteFornecedor() != null) {
					return equipamento.getClienteFornecedor().getRazaoCpfCnpj();
				}
				return "";
			}
		};
		tblclmnCliente.setText("Cliente");

		TableViewerColumn tvcObs = new TableViewerColumn(tvEquipamento, SWT.NONE);
		TableColumn tblclmnObs = tvcObs.getColumn();
		tclComposite.setColumnData(tblclmnObs, new ColumnPixelData(420, true, true));
		tvcObs.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Equipamento) element).getObservacao();
			}
		});

		new TableViewerColumnSorter(tvcObs) {
			@Override
			protected Object getValue(Object o) {
				Equipamento equipamento = (Equipamento) o;
				return equipamento.getObservacao();
			}
		};
		tblclmnObs.setText("Observação");

		Menu menu = new Menu(tableEquipamento);
		tableEquipamento.setMenu(menu);

		mntmDesativar = new MenuItem(menu, SWT.NONE);
		mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Equipamento equipamento = (Equipamento) SelectionHelper.getObject(tvEquipamento.getSelection());
				// Needs both a selected record and a Yes answer; any other answer leaves the
				// record untouched.
				if (equipamento != null && MessageHelper.openQuestionYesNo("Deseja desativar o registro?") == IDialogConstants.YES_ID) {
					// Deactivation is a save with ativo set to false, not a delete.
					equipamento.setAtivo(false);
					viewModel.salvar(equipamento);
					// The notice is shown without checking any result from salvar, and the list is
					// then reloaded.
					NotifierHelper.notifySuccess("Desativado com sucesso", "O registro foi desativado com sucesso!");
					atualizarEquipamentos();
				}
			}
		});
		mntmDesativar.setText("Desativar");

		frmNewForm.getToolBarManager().add(acaoNovo);
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().update(true);
	}

	public void atualizarEquipamentos() {
		// Posts the work to the UI thread with asyncExec, so the background job can call this
		// method; it returns before the table changes.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// findAll runs inside the runnable, so the data access happens on the UI thread at
				// the moment the table input is replaced.
				tvEquipamento.setInput(viewModel.findAll(ativos));
			}
		});

	}

	/**
	 * Reloads on every focus, so each activation of the view shows current data.
	 */
	public void setFocus() {
		atualizarEquipamentos();
	}
}
