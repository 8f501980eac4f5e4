/*
 * Shows the dupes of issued invoices in a filterable table and lets the user settle ("baixar") one
 * through a dialog. Search text goes to a viewer filter that runs on the rows already loaded. The
 * Buscar button, the refresh action and setFocus all reload the rows through buscarPorPeriodo.
 * That method fetches the rows in a background Job and then fills the table in a UIJob. The dates
 * stored by setarData are shared with those reloads: while either date is still null, the whole
 * list is loaded instead of a period.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.telas.dialogs.BaixaDeDuplicatasNotaDialog;
import br.com.velvonor.ecf.telas.filtros.DuplicataNotaFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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
import org.eclipse.swt.widgets.Button;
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
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

public class BaixaDuplicataNotaView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.DuplicataNotaView";
	/**
	 * Display.getCurrent() only returns a display on the UI thread, so the view must be built on
	 * that thread for the toolkit to get one.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Text txtFiltro;
	private Table table;
	private TableViewer tvDuplicataNota;
	/**
	 * One filter instance is shared by the search box, which updates it, and the table viewer,
	 * which applies it on every refresh.
	 */
	private DuplicataNotaFilter filtro = new DuplicataNotaFilter();
	private DuplicataNotaService service = new DuplicataNotaService();
	private Action actionAtualizar;
	private Action actionBaixar;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Set only by setarData when Buscar is pressed, and kept afterwards, so later toolbar
	 * refreshes and setFocus reloads reuse the last chosen period even if the date combos have
	 * changed since.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Logger log = Logger.getLogger(BaixaDuplicataNotaView.class);

	/**
	 * Create the view.
	 */
	public BaixaDuplicataNotaView() {
		// The actions are built here, before createPartControl runs, because that method adds them
		// to the form toolbar and the menu handlers call actionAtualizar.
		createActions();
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form frmBaixaDeDuplicatas = toolkit.createForm(container);
		toolkit.paintBordersFor(frmBaixaDeDuplicatas);
		frmBaixaDeDuplicatas.setText("Baixa de duplicatas");
		// Five columns: label, field, label, field, button on the date row; the search text and
		// the table span several of these cells to line up.
		frmBaixaDeDuplicatas.getBody().setLayout(new GridLayout(5, false));
		frmBaixaDeDuplicatas.setMessage("Utilize o botão direito para baixar uma duplicata");
		frmBaixaDeDuplicatas.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/money32.png"));

		Label lblFiltro = new Label(frmBaixaDeDuplicatas.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Busca");

		txtFiltro = new Text(frmBaixaDeDuplicatas.getBody(), SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Commas become periods before filtering, so a value typed with a decimal comma
				// reaches the filter with a period. The refresh then re-runs the filter on the
				// rows already loaded, with no new query.
				filtro.setSearchText(txtFiltro.getText().replace(",", "."));
				tvDuplicataNota.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		toolkit.adapt(txtFiltro, true, true);

		Label lblDtInicial = new Label(frmBaixaDeDuplicatas.getBody(), SWT.NONE);
		toolkit.adapt(lblDtInicial, true, true);
		lblDtInicial.setText("De");

		// The INICIO and FIM kinds are passed to the adapter for the start and end of the period.
		dtInicial = new DateChooserComboAdapter(frmBaixaDeDuplicatas.getBody(), TipoDateChooser.INICIO);
		GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtInicial.widthHint = 90;
		dtInicial.setLayoutData(gd_dtInicial);
		dtInicial.setLayoutData(gd_dtInicial);
		toolkit.adapt(dtInicial);
		toolkit.paintBordersFor(dtInicial);

		Label lblDtFinal = new Label(frmBaixaDeDuplicatas.getBody(), SWT.NONE);
		lblDtFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblDtFinal, true, true);
		lblDtFinal.setText("até");

		dtFinal = new DateChooserComboAdapter(frmBaixaDeDuplicatas.getBody(), TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFinal.widthHint = 90;
		dtFinal.setLayoutData(gd_dtFinal);
		toolkit.adapt(dtFinal);
		toolkit.paintBordersFor(dtFinal);

		Button btnBuscar = toolkit.createButton(frmBaixaDeDuplicatas.getBody(), "Buscar", SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();

				// Both ends are required here. Only this button rejects a missing date;
				// buscarPorPeriodo itself falls back to loading everything.
				if (dataInicial != null && dataFinal != null) {
					buscarPorPeriodo();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
				}

			}
		});
		GridData gd_btnBuscar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnBuscar.widthHint = 80;
		btnBuscar.setLayoutData(gd_btnBuscar);
		btnBuscar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));

		tvDuplicataNota = new TableViewer(frmBaixaDeDuplicatas.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		table = tvDuplicataNota.getTable();
		// The filter is attached before any input is set, so every load through setInput is
		// filtered by the current search text.
		tvDuplicataNota.addFilter(filtro);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gd_table.widthHint = 585;
		table.setLayoutData(gd_table);
		toolkit.paintBordersFor(table);
		tvDuplicataNota.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcCliente = new TableViewerColumn(tvDuplicataNota, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				DuplicataNota d = (DuplicataNota) element;
				// An invoice's recipient is assumed present. Its trade name is shown when set,
				// otherwise its legal name.
				if (d.getNotaFiscal() != null) {
					return d.getNotaFiscal().getDestinatario().getNomeFantasia() != null ? d.getNotaFiscal().getDestinatario().getNomeFantasia() : d.getNotaFiscal()
							.getDestinatario().getRazaoSocial();
				}

				return "";
			}

		});
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(171);
		tblclmnCliente.setText("Cliente");

		TableViewerColumn tvcDataVencimento = new TableViewerColumn(tvDuplicataNota, SWT.NONE);
		tvcDataVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return FormatterHelper.format(((DuplicataNota) element).getDataVencimento());
			}
		});
		TableColumn tblclmnDataVencimento = tvcDataVencimento.getColumn();
		tblclmnDataVencimento.setWidth(144);
		tblclmnDataVencimento.setText("Data de vencimento");

		TableViewerColumn tvcvalor = new TableViewerColumn(tvDuplicataNota, SWT.NONE);
		tvcvalor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Formats with the JVM default locale's currency.
				return NumberFormat.getCurrencyInstance().format(((DuplicataNota) element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcvalor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcNumeroDuplicata = new TableViewerColumn(tvDuplicataNota, SWT.NONE);
		tvcNumeroDuplicata.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				String num = ((DuplicataNota) element).getNumeroDuplicata().toString();
				// Keeps all but the last five characters, adds a dash, then the last two. For
				// example "12300012" gives "123" + "-" + "12" = "123-12", dropping the three
				// characters in between. A number with fewer than five characters makes substring
				// throw.
				num = num.substring(0, num.length() - 5) + "-" + num.substring(num.length() - 2, num.length());
				return num;
			}
		});
		TableColumn tblclmnNmeroDeDuplicatas = tvcNumeroDuplicata.getColumn();
		tblclmnNmeroDeDuplicatas.setWidth(131);
		tblclmnNmeroDeDuplicatas.setText("Nº Duplicata/Parcela");

		TableViewerColumn tvcNumeroDocumentoOrigem = new TableViewerColumn(tvDuplicataNota, SWT.NONE);
		tvcNumeroDocumentoOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataNota d = (DuplicataNota) element;
				// Shows invoice number and series as "number/series", or an empty cell when the
				// dupe has no invoice.
				if (d.getNotaFiscal() != null) {
					return d.getNotaFiscal().getNotaFiscalId().getNumero() + "/" + d.getNotaFiscal().getNotaFiscalId().getSerie();
				}

				return "";
			}

		});
		TableColumn tblclmnNDocOrigem = tvcNumeroDocumentoOrigem.getColumn();
		tblclmnNDocOrigem.setWidth(100);
		tblclmnNDocOrigem.setText("Nº NF-e");

		// Menu
		Menu menu = new Menu(table);
		table.setMenu(menu);

		MenuItem mntmBaixar = new MenuItem(menu, SWT.NONE);
		mntmBaixar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selecao = (IStructuredSelection) tvDuplicataNota.getSelection();

					// Right-clicking does not guarantee a row is selected, so an empty selection
					// only warns and stops.
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma duplicata!");
						return;
					}

					// A settlement needs an open cash register for the logged-in user; without one
					// nothing is opened.
					if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
						NotifierHelper.notifyWarn("Atenção!", "Para baixar uma duplicata, deve primeiro abrir o caixa");
						return;
					}

					// With FULL_SELECTION and no multi-select style only one row can be selected,
					// so the first element is the chosen dupe, handed to the dialog.
					DuplicataNota selecionada = (DuplicataNota) selecao.getFirstElement();
					BaixaDeDuplicatasNotaDialog bdnd = new BaixaDeDuplicatasNotaDialog(selecionada);
					// The table is reloaded only when the dialog ends with OK; cancelling leaves
					// the rows as they were.
					if (bdnd.open() == Window.OK) {
						actionAtualizar.run();
					}

				} catch (Exception ex) {
					log.error("Erro ao baixar a duplicata da nota: " + ex.getMessage(), ex);
				}

			}
		});
		mntmBaixar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/money16.png"));
		mntmBaixar.setText("Baixar");

		// ToolBar
		frmBaixaDeDuplicatas.getToolBarManager().add(actionAtualizar);
		frmBaixaDeDuplicatas.getToolBarManager().add(actionBaixar);
		// The actions are added after the form exists; update(true) forces the toolbar to show
		// them.
		frmBaixaDeDuplicatas.getToolBarManager().update(true);
	}

	@Override
	public void dispose() {
		// The toolkit owns colors and resources made for its widgets, so it is released with the
		// view.
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Reloads using the stored dates, not the values currently in the date combos.
		actionAtualizar = new Action("Atualizar Tabela") {
			@Override
			public void run() {
				buscarPorPeriodo();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));

		// Same cash-register check as the context menu, but the dialog is opened without a
		// preselected dupe.
		actionBaixar = new Action("Baixa de duplicata") {
			@Override
			public void run() {
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					NotifierHelper.notifyWarn("Atenção!", "Para baixar uma duplicata, deve primeiro abrir o caixa");
					return;
				}

				BaixaDeDuplicatasNotaDialog bdnd = new BaixaDeDuplicatasNotaDialog();
				if (bdnd.open() == Window.OK)
					actionAtualizar.run();
			}
		};
		actionBaixar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/venda/money16.png"));
	}

	private void setarData() {
		// Copies the combos' current values into the fields that buscarPorPeriodo reads; either
		// may be null when no date was chosen.
		dataInicial = this.dtInicial.getValue();
		dataFinal = this.dtFinal.getValue();
	}

	@Override
	public void setFocus() {
		// Every time the view gains focus the list is fetched again.
		actionAtualizar.run();
	}

	public void buscarPorPeriodo() {
		// A new list per call, filled by the background job and then given to the viewer by the UI
		// job, so each reload works on its own list.
		final List<DuplicataNota> duplicatas = Lists.newArrayList();

		Job job = new Job("Buscando duplicata de nota fiscal") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A total of -1 (IProgressMonitor.UNKNOWN) makes the progress indeterminate,
					// so the worked() amounts below don't drive a percentage.
					monitor.beginTask("Buscando duplicatas emitidas no período", -1);

					duplicatas.clear();

					// syncExec blocks the job thread until the block has run on the UI thread. The
					// service query and the reads of dataInicial and dataFinal therefore take
					// place on the UI thread.
					Display.getDefault().syncExec(() -> {
						if (dataInicial != null && dataFinal != null) {
							duplicatas.addAll(service.findAllPorPeriodo(dataInicial, dataFinal));
						} else {
							duplicatas.addAll(service.findAll());
						}
					});
					monitor.worked(50);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					// The failure is logged and returned as an error status. The completion
					// listener below still schedules the table update with whatever the list
					// holds.
					return MessageHelper.createErrorStatus(e.getMessage());
				} finally {
					monitor.worked(50);
					monitor.done();
				}

				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-started so the workbench shows its progress to the user.
		job.setUser(true);
		job.schedule();

		// done() fires whether the job succeeded or returned an error status.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// Widgets may only be touched on the UI thread, and done() may arrive on another
				// thread, so the table update runs in a UIJob.
				UIJob ui = new UIJob("Atualizando tabela") {
					@Override
					public IStatus runInUIThread(final IProgressMonitor monitor) {
						try {
							monitor.beginTask("Atualizando lista", -1);
							monitor.worked(20);

							// The view may have been closed while the query ran; a disposed table
							// is skipped instead of updated.
							if (tvDuplicataNota != null && !tvDuplicataNota.getTable().isDisposed()) {
								monitor.worked(20);

								// Replaces the whole content with the newly loaded list and
								// re-applies the search filter.
								tvDuplicataNota.setInput(duplicatas);
								tvDuplicataNota.refresh();

								monitor.worked(20);
							}
						} catch (Exception e) {
							log.error(e.getMessage(), e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.done();
						}

						return Status.OK_STATUS;
					}
				};
				ui.setUser(true);
				ui.schedule();
			}
		});
	}
}
