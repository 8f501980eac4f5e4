/*
 * Shows cheque situations in a filterable, sortable table inside a form, with toolbar actions to
 * create or reload entries, double-click to edit, and a context menu to deactivate. Every reload
 * goes through atualizarSituacaos, which queues a replacement of the viewer input with
 * viewModel.findAll() onto the display thread. The filter, the viewer and the menu item are
 * created in createPartControl, while the actions are built earlier in the constructor. The
 * actions only touch those widgets when run. Deactivation checks the view model for use first,
 * asks for confirmation, removes, then reloads the list.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoChequeViewModel;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.telas.dialogs.SituacaoChequeDialog;
import br.com.velvonor.ecf.telas.filtros.SituacaoChequeFilter;

import de.ralfebert.rcputils.concurrent.UIProcess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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

public class SituacaoChequeView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.situacaoChequeView"; //$NON-NLS-1$
	/**
	 * The toolkit is bound to the default display when the view object is built, so every form
	 * widget below shares it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;
	private Text txtFiltro;
	private TableViewer tvSituacaoCheque;
	private Table tableSituacaoCheque;
	private Composite composite;
	private Action acaoAtualizar;
	private Action acaoNovo;
	private MenuItem mntmDesativar;
	/**
	 * One view model serves listing, lookup by id, the in-use check and removal for the whole life
	 * of the view.
	 */
	private SituacaoChequeViewModel viewModel = new SituacaoChequeViewModel();
	/**
	 * Shared between the search text listener, which feeds it the typed text, and the viewer,
	 * which applies it on each refresh.
	 */
	private SituacaoChequeFilter filtro;

	public SituacaoChequeView() {
		// Actions are built before any widget exists, so their run bodies must read
		// tvSituacaoCheque at run time rather than capture it here.
		createActions();
	}

	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de situações cheque") {
			@Override
			public void run() {
				// The process has a background body and a UI-thread body, and both call
				// atualizarSituacaos. That method itself posts the input change to the display
				// thread, so the viewer is only touched there.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando as situações") {

					@Override
					protected void runInUIThread() {
						// The part may have been closed while the process ran, so the table is
						// checked for disposal before reloading.
						if (tvSituacaoCheque != null && !tvSituacaoCheque.getTable().isDisposed()) {
							atualizarSituacaos();
						}
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						// A total of -1 marks the task as having unknown length, so progress is
						// shown as indeterminate.
						monitor.beginTask("Buscando situações de cheque cadastradas", -1);

						atualizarSituacaos();

						monitor.done();
					}
				};
				// Marks the job as started by the user, so it is shown to them rather than run
				// silently.
				process.setUser(true);
				process.schedule();
			}
		};
		acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

		acaoNovo = new Action("Nova situação cheque") {
			@Override
			public void run() {
				SituacaoChequeDialog cd = new SituacaoChequeDialog();
				// The list is reloaded only when the dialog is confirmed; a cancel leaves the
				// table as it was.
				if (cd.open() == Dialog.OK) {
					atualizarSituacaos();
				}
			}
		};
		acaoNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {

		{
			frmNewForm = formToolkit.createForm(parent);
			frmNewForm.setImage(ResourceManager.getPluginImage("cheque/situacaoCheque32.png"));
			formToolkit.paintBordersFor(frmNewForm);
			frmNewForm.setText("Situações de cheque");
			// Two-column grid: the label and the search box share the first row.
			frmNewForm.getBody().setLayout(new GridLayout(2, false));
		}
		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release, so the table narrows as the user types; refresh()
				// re-applies the filter to the current input without reloading from the view
				// model.
				filtro.setSearchText(txtFiltro.getText());
				tvSituacaoCheque.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		final GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFiltro);

		// Two empty labels fill both cells of the second row, leaving a blank gap before the
		// table.
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);

		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		// The table area grabs all remaining space in both directions.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// TableColumnLayout needs the composite to hold only the table, so the widths given with
		// setColumnData below take effect.
		final TableColumnLayout tclcomposite = new TableColumnLayout();
		composite.setLayout(tclcomposite);

		filtro = new SituacaoChequeFilter();

		tvSituacaoCheque = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvSituacaoCheque.setContentProvider(ArrayContentProvider.getInstance());
		tvSituacaoCheque.addFilter(filtro);
		// The row is reloaded by id through the view model, and that loaded instance is given to
		// the dialog instead of the object shown in the table.
		tvSituacaoCheque.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				SituacaoCheque situacaoSelecionada = (SituacaoCheque) SelectionHelper.getObject(tvSituacaoCheque.getSelection());
				SituacaoCheque situacaoCheque = viewModel.find(situacaoSelecionada.getId());
				SituacaoChequeDialog cd = new SituacaoChequeDialog(situacaoCheque);
				if (cd.open() == Dialog.OK) {
					atualizarSituacaos();
				}
			}
		});

		tableSituacaoCheque = tvSituacaoCheque.getTable();
		tableSituacaoCheque.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				// Runs each time the context menu is about to open, so the item tracks the current
				// selection. With no selection isPadrao is false and the item stays enabled; the
				// click handler then returns early.
				mntmDesativar.setEnabled(!isPadrao());
			}
		});
		tableSituacaoCheque.setToolTipText("Dê um duplo clique para editar");
		tableSituacaoCheque.setHeaderVisible(true);
		tableSituacaoCheque.setLinesVisible(true);
		formToolkit.paintBordersFor(tableSituacaoCheque);

		{
			final TableViewerColumn tvcCor = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
			final TableColumn tblclmnNewColumn = tvcCor.getColumn();
			tblclmnNewColumn.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
			// ColumnPixelData(35, true, true): fixed 35-pixel width, resizable, with platform trim
			// added to the width.
			tclcomposite.setColumnData(tblclmnNewColumn, new ColumnPixelData(35, true, true));
			tvcCor.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// Empty text so the column shows only the colour icon.
					return "";
				}

				public Image getImage(Object element) {
					// Each row's icon comes from the 16-pixel path of its colour, loaded from the
					// br.com.velvonor.ecf bundle.
					String path = ((SituacaoCheque) element).getCor().getPath16();
					return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
				}
			});
		}

		{
			final TableViewerColumn tvcCodigo = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
			final TableColumn tblclmnCodigo = tvcCodigo.getColumn();
			tclcomposite.setColumnData(tblclmnCodigo, new ColumnPixelData(100, true, true));
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final SituacaoCheque situacaoCheque = (SituacaoCheque) element;
					return situacaoCheque.getId().toString();
				}
			});
			// The sorter hooks itself to the column header when built, so the instance need not be
			// kept. It sorts by the id value, not by the id string shown.
			new TableViewerColumnSorter(tvcCodigo) {
				@Override
				protected Object getValue(Object o) {
					final SituacaoCheque situacaoCheque = (SituacaoCheque) o;
					return situacaoCheque.getId();
				}
			};
			tblclmnCodigo.setText("Código");
		}

		{
			final TableViewerColumn tvcTipoCheque = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
			final TableColumn tblclmnTipoCheque = tvcTipoCheque.getColumn();
			tclcomposite.setColumnData(tblclmnTipoCheque, new ColumnPixelData(250, true, true));
			tvcTipoCheque.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					SituacaoCheque situacao = (SituacaoCheque) element;
					// Shows the description of the situation's cheque type.
					return situacao.getTipoCheque().getDescricao();
				}
			});
			new TableViewerColumnSorter(tvcTipoCheque) {
				@Override
				protected Object getValue(Object o) {
					SituacaoCheque situacao = (SituacaoCheque) o;
					return situacao.getTipoCheque().getDescricao();
				}
			};
			tblclmnTipoCheque.setText("Tipo Cheque");
		}

		{
			final TableViewerColumn tvcDescricao = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
			final TableColumn tblclmnDescricao = tvcDescricao.getColumn();
			tclcomposite.setColumnData(tblclmnDescricao, new ColumnPixelData(250, true, true));
			tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final SituacaoCheque situacaoCheque = (SituacaoCheque) element;
					return situacaoCheque.getDescricao();
				}
			});
			new TableViewerColumnSorter(tvcDescricao) {
				@Override
				protected Object getValue(Object o) {
					final SituacaoCheque situacaoCheque = (SituacaoCheque) o;
					return situacaoCheque.getDescricao();
				}
			};
			tblclmnDescricao.setText("Situação");
		}

		{
			final TableViewerColumn tvcStatus = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
			final TableColumn tblclmnStatus = tvcStatus.getColumn();
			tclcomposite.setColumnData(tblclmnStatus, new ColumnPixelData(250, true, true));
			tvcStatus.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					SituacaoCheque situacao = (SituacaoCheque) element;
					// The issued-cheque status takes priority. The received status is shown only
					// when no issued status is set, and the cell is empty when both are null.
					if (situacao.getStatusChequeEmitido() != null)
						return situacao.getStatusChequeEmitido().getDescricao();
					if (situacao.getStatusChequeRecebido() != null)
						return situacao.getStatusChequeRecebido().getDescricao();
					return "";
				}
			});
			new TableViewerColumnSorter(tvcStatus) {
				@Override
				protected Object getValue(Object o) {
					SituacaoCheque situacao = (SituacaoCheque) o;
					// Mirrors the label logic so the sort order matches the text the user sees in
					// the Status column.
					if (situacao.getStatusChequeEmitido() != null)
						return situacao.getStatusChequeEmitido().getDescricao();
					if (situacao.getStatusChequeRecebido() != null)
						return situacao.getStatusChequeRecebido().getDescricao();
					return "";
				}
			};
			tblclmnStatus.setText("Status");
		}

		Menu menu = new Menu(tableSituacaoCheque);
		tableSituacaoCheque.setMenu(menu);

		mntmDesativar = new MenuItem(menu, SWT.NONE);
		// Steps run in order: stop on empty selection, refuse when the situation is used by a
		// cheque, ask for confirmation, then remove, notify and reload through the refresh action.
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SituacaoCheque selecao = (SituacaoCheque) SelectionHelper.getObject(tvSituacaoCheque.getSelection());
				if (selecao == null) {
					return;
				}
				if (viewModel.isUtilizado(selecao)) {
					NotifierHelper.notifyWarn("Atenção!", "Situação não pode ser desativada pois está sendo utilizada em algum cheque.");
					return;
				}
				if (MessageHelper.openConfirm("Deseja desativar a situação de cheque?")) {
					// The selection is handed to the view model first because remover() takes no
					// argument and acts on that stored situation.
					viewModel.setSituacaoCheque(selecao);
					viewModel.remover();
					NotifierHelper.notifySuccess("Sucesso", "Situação de cheque desativada com sucesso!");
					// Reuses the refresh action, so the list is reloaded through the same progress
					// job as the toolbar button.
					acaoAtualizar.run();
				}
			}
		});
		mntmDesativar.setText("Desativar");
		mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// At creation nothing is selected, so this initial state is enabled; the menu-detect
		// listener updates it afterwards.
		mntmDesativar.setEnabled(!isPadrao());

		frmNewForm.getToolBarManager().add(acaoNovo);
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		// Forces the form toolbar to rebuild so the two actions added above appear.
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Only the first selected element is checked, even though the table allows multiple selection.
	 * For example, with a non-default row first and a default row second, the result is false.
	 */
	private boolean isPadrao() {
		IStructuredSelection selection = (IStructuredSelection) tvSituacaoCheque.getSelection();
		SituacaoCheque situacao = (SituacaoCheque) selection.getFirstElement();
		if (situacao == null) {
			return false;
		} else {
			return situacao.isPadrao();
		}
	}

	/**
	 * Callable from any thread: the fetch and setInput both run later on the display thread. Each
	 * call replaces the whole input, so the sort and filter are applied again to the fresh list.
	 */
	public void atualizarSituacaos() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				tvSituacaoCheque.setInput(viewModel.findAll());
			}
		});
	}

	@Override
	public void setFocus() {
		// Gaining focus reloads the list, so changes made elsewhere appear whenever the user
		// returns to this view.
		atualizarSituacaos();
	}
}
