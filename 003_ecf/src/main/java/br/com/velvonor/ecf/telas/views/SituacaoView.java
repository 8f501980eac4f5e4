/*
 * Shows the registered situations in an Eclipse view: a search box above a table with colour,
 * description, status and file-type columns. Toolbar actions add a situation or reload the list,
 * and a context menu deletes the selected row. The actions are built in the constructor but touch
 * the table, which exists only after createPartControl runs. Reloading therefore goes through
 * atualizarSituacaos, which queues a setInput of viewModel.findAll() on the display thread.
 * Double-clicking opens SituacaoDialog on a fresh copy fetched by id, and either dialog closed
 * with OK triggers a reload. Rows flagged as default situations can be neither edited nor deleted.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.telas.dialogs.SituacaoDialog;
import br.com.velvonor.ecf.telas.filtros.SituacaoFilter;

import de.ralfebert.rcputils.concurrent.UIProcess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class SituacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.situacaoView";
	/**
	 * Shared by every form widget built below, so they all get the same form colours and borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvSituacao;
	private Action acaoAtualizar;
	private Action acaoNovo;
	/**
	 * Supplies the table rows and performs removal; it holds the situation to delete between
	 * setSituacao and remover.
	 */
	private SituacaoViewModel viewModel = new SituacaoViewModel();
	/**
	 * Assigned in createPartControl; the search-box key listener reads it, and that listener can
	 * only fire after createPartControl has finished.
	 */
	private SituacaoFilter filtro;

	/**
	 * Create the view.
	 */
	public SituacaoView() {
		// Runs before createPartControl, so the actions exist for the toolbar while tvSituacao is
		// still null.
		createActions();
	}

	/**
	 * Create actions for the view.
	 */
	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de situações") {
			@Override
			public void run() {

				// Job shown to the user with progress (setUser). Both of its phases end in
				// atualizarSituacaos, which only posts a table reload to the display thread.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando as situações") {
					@Override
					protected void runInUIThread() {
						// The view may be closed, or not yet built, while the job runs; this check
						// keeps the code from touching a missing or disposed table.
						if (tvSituacao != null && !tvSituacao.getTable().isDisposed()) {
							atualizarSituacaos();
						}
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						monitor.beginTask("Buscando situações cadastradas", IProgressMonitor.UNKNOWN);
						// Called off the UI thread. atualizarSituacaos does not touch the widget
						// here; it posts both the query and setInput to Display.asyncExec.
						atualizarSituacaos();
						monitor.done();
					}
				};
				process.setUser(true);
				process.schedule();

			}
		};
		acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

		acaoNovo = new Action("Nova situação") {
			@Override
			public void run() {

				SituacaoDialog cd = new SituacaoDialog();

				// Only an OK result reloads; cancelling leaves the table as it is.
				if (cd.open() == Window.OK) {
					atualizarSituacaos();
				}
			}
		};
		acaoNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("funcoes/situacao32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Situações");
		// Two columns, so the first row holds the Buscar label and the search box.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		// Re-filters the rows already loaded on every key release, without querying the view model
		// again.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Quando mudar o texto ele executa isso
				filtro.setSearchText(txtFiltro.getText());
				tvSituacao.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Fixed at 350 pixels; the cell does not grab extra horizontal space.
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);

		// These two empty labels fill the next row of the two-column grid, so the table starts
		// below it.
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);

		/*
		 * Configurações da tabela com Grid
		 */
		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// Columns below are sized through this layout with ColumnPixelData rather than with
		// setWidth.
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		filtro = new SituacaoFilter();

		// Rows are Situacao objects passed in through setInput. MULTI lets the user select several
		// rows at once.
		tvSituacao = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		tvSituacao.addFilter(filtro);
		tvSituacao.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				Situacao situacao = SelectionHelper.getObject(tvSituacao.getSelection());

				// Default situations are refused with an error notice before anything is loaded or
				// opened.
				if (situacao.getSituacaoPadrao()) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não é permitido editar esta situação!");
					return;
				}

				// Re-reads the situation by id, so the dialog edits the stored data rather than
				// the object held by the table row.
				Situacao situacaoEncontrada = viewModel.find(situacao.getId());

				SituacaoDialog cd = new SituacaoDialog(situacaoEncontrada);

				if (cd.open() == Window.OK) {
					atualizarSituacaos();
				}
			}
		});

		Table tableSituacao = tvSituacao.getTable();
		tableSituacao.setToolTipText("Dê um duplo clique para editar");
		tableSituacao.setHeaderVisible(true);
		tableSituacao.setLinesVisible(true);
		formToolkit.paintBordersFor(tableSituacao);

		TableViewerColumn tvcCor = new TableViewerColumn(tvSituacao, SWT.NONE);
		TableColumn tblclmnNewColumn = tvcCor.getColumn();
		tblclmnNewColumn.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		// 35 pixels wide, resizable, with trim added around the header image.
		tclComposite.setColumnData(tblclmnNewColumn, new ColumnPixelData(35, true, true));
		tvcCor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Text is left empty because this column shows only the colour icon.
				return "";
			}

			@Override
			public Image getImage(Object element) {
				// Each row's colour provides a 16px icon path, which is resolved inside the
				// br.com.velvonor.ecf plugin.
				String path = ((Situacao) element).getCor().getPath16();
				return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
			}
		});

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvSituacao, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(250, true, true));
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Situacao equipamento = (Situacao) element;
				return equipamento.getDescricao();
			}
		});
		// Clicking this column header sorts the rows by the description text.
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				Situacao equipamento = (Situacao) o;
				return equipamento.getDescricao();
			}
		};

		tblclmnDescricao.setText("Situação");

		TableViewerColumn tvcStatus = new TableViewerColumn(tvSituacao, SWT.NONE);
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tclComposite.setColumnData(tblclmnStatus, new ColumnPixelData(250, true, true));
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Situacao) element).getStatus().getDescricao();
			}
		});
		// Sorts by the status description, which is the same text the cell shows.
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				Situacao situacao = (Situacao) o;
				return situacao.getStatus().getDescricao();
			}
		};

		tblclmnStatus.setText("Status");

		TableViewerColumn tvcTipoArquivo = new TableViewerColumn(tvSituacao, SWT.NONE);
		TableColumn tblcTipoArquivo = tvcTipoArquivo.getColumn();
		tclComposite.setColumnData(tblcTipoArquivo, new ColumnPixelData(150, true, true));
		tvcTipoArquivo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Situacao) element).getTipoArquivo().getDescricao();
			}
		});
		// Sorts by the file-type description shown in the cell.
		new TableViewerColumnSorter(tvcTipoArquivo) {
			@Override
			protected Object getValue(Object o) {
				Situacao situacao = (Situacao) o;
				return situacao.getTipoArquivo().getDescricao();
			}
		};

		tblcTipoArquivo.setText("Arquivo");

		Menu menu = new Menu(tableSituacao);
		tableSituacao.setMenu(menu);

		MenuItem mntmExcluir = new MenuItem(menu, SWT.NONE);
		mntmExcluir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Situacao selecao = SelectionHelper.getObject(tvSituacao.getSelection());
				// With nothing selected, the menu item does nothing.
				if (selecao == null) {
					return;
				}

				if (selecao.getSituacaoPadrao()) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não é permitido remover esta situação!");
					return;
				}

				// The view model must hold the row before remover() is called. Afterwards
				// acaoAtualizar reloads the list through its background job.
				if (MessageHelper.openConfirm("Deseja remover a situação?")) {
					viewModel.setSituacao(selecao);
					viewModel.remover();
					NotifierHelper.notifySuccess("Sucesso", "Situação removida com sucesso!");
					acaoAtualizar.run();
				}
			}
		});
		mntmExcluir.setText("Excluir");
		mntmExcluir.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The order of these adds is the order of the toolbar buttons: new first, then reload.
		frmNewForm.getToolBarManager().add(acaoNovo);
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().update(true);
	}

	public void atualizarSituacaos() {

		// Posts the work to the display thread, so findAll and setInput both run there whichever
		// thread calls this method.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				tvSituacao.setInput(viewModel.findAll());
			}
		});

	}

	@Override
	public void setFocus() {
		// Reloads the list from the view model every time the view gains focus.
		atualizarSituacaos();
	}
}
