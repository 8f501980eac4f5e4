/*
 * Shows NFS-e tax parameter records in a table inside an Eclipse form view, with a toolbar to
 * reload the list or add a record, and a double-click to edit one. The constructor builds both
 * actions before createPartControl adds them to the form toolbar. Reloading runs service.findAll()
 * in a background step, keeps the result in the shared parametros field, and then hands it to the
 * table on the UI thread. Each time the view receives focus it runs the reload. Adding and editing
 * both go through abriEditor, which wraps a record in an editor input and opens the parameter
 * editor.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametrosImpostosNFSeService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosImpostosNFSeEditorInput;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosImpostosNFSeView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.parametrosImpostosNfseView"; //$NON-NLS-1$

	/**
	 * One toolkit builds and styles every widget of the form, so the borders and colours stay
	 * consistent across the label, text, composite and table.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;
	private Label lblBuscar;
	private Text txtFiltro;
	private Composite composite;
	private Table tableNFSe;
	private TableViewer tvParametros;
	private Action acaoAtualizar;
	private Action acaoNovo;
	/**
	 * The view owns this service. The reload action calls it from a background thread, while the
	 * double-click and new-record paths call it on the UI thread.
	 */
	private ParametrosImpostosNFSeService service = new ParametrosImpostosNFSeService();
	/**
	 * Written by the background step of the reload action and read by its UI step afterwards. It
	 * stays null until the first reload completes.
	 */
	private List<ParametrosImpostosNFSe> parametros;
	private TableColumn tblclmnDataVigencia;
	private TableViewerColumn tvcDataVigencia;
	/**
	 * Holds the ISS rate column, despite its name; the next few column fields are paired the same
	 * way, with the viewer column that fills them.
	 */
	private TableColumn tblclmnVlLiqudo;
	private TableViewerColumn tvcAliquotaIss;
	private TableColumn tblclmnVlDesconto;
	private TableViewerColumn tvcAliquotaIssRetido;
	private TableColumn tblclmnVlIss;
	private TableViewerColumn tvcAliquotaCofinsRetido;
	private final Separator separator = new Separator();
	private TableColumn tblclmnAlqAproxImpostos;
	private TableViewerColumn tvcAliquotaAproximada;
	private TableColumn tblclmnMensagem;
	private TableViewerColumn tvcMensagem;
	private TableColumn tblclmnAlqPisRetido;
	private TableViewerColumn tvcAliquotaPisRetido;
	private TableColumn tblclmnAlqCsllRetido;
	private TableViewerColumn tvcAliquotaCsllRetido;
	private TableColumn tblclmnAlqInssRetido;
	private TableViewerColumn tvcAliquotaInssRetido;
	private TableColumn tblclmnAlqIrpfRetido;
	private TableViewerColumn tvcAliquotaIrpfRetido;

	/**
	 * Actions are built here rather than in createPartControl because setFocus calls
	 * acaoAtualizar.run(), and the toolbar needs both actions to exist when the form is built.
	 */
	public ParametrosImpostosNFSeView() {
		createActions();
	}

	/**
	 * Initialize the actions.
	 */
	private void createActions() {
		// Empty label, so the toolbar shows only the refresh icon set below.
		acaoAtualizar = new Action("") { //$NON-NLS-1$
			@Override
			public void run() {
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando os NFS-e") {

					@Override
					protected void runInUIThread() {
						// The background query can finish after the view was closed or before its
						// table exists. Skipping here avoids touching a null viewer or a disposed
						// table.
						if(tvParametros == null ||tvParametros.getTable().isDisposed())return;
						atualizarParametrosImpostosNFSesTabela(parametros);
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						// The total is UNKNOWN because findAll gives no progress steps, so the
						// monitor shows an indeterminate bar.
						monitor.beginTask("Buscando NFS-e", IProgressMonitor.UNKNOWN);
						// Runs off the UI thread, so it must not touch widgets. It only stores the
						// list for runInUIThread to display.
						parametros = service.findAll();
						monitor.done();
					}
				};
				// Marks the job as started by the user, so the platform may show it in a progress
				// dialog instead of only in the status area.
				process.setUser(true);
				process.schedule();
			}
		};
		acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png")); //$NON-NLS-1$ //$NON-NLS-2$

		acaoNovo = new Action("Adicionar novo parâmetro") {
			@Override
			public void run() {
				try {
					// The service supplies a fresh, unsaved record, and the editor opens on it the
					// same way it opens on an existing one.
					abriEditor(service.getNovoParametroImposto());
				} catch (PartInitException e) {
					e.printStackTrace();
					// The localized message is the dialog detail, and the full stack trace is
					// passed as the expandable part.
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de parâmetros de impostos", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
		acaoNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/plus16.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {

		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfse/gerenciarNfse32.png")); //$NON-NLS-1$ //$NON-NLS-2$
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Parâmetros de Impostos de NFS-e"); //$NON-NLS-1$
		// Six grid cells per row. Row one is the label (1), the filter text (span 4) and a filler
		// label (1). Row two is the table composite, spanning all 6 cells.
		frmNewForm.getBody().setLayout(new GridLayout(6, false));

		lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE); //$NON-NLS-1$
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH); //$NON-NLS-1$
		txtFiltro.setMessage("Filtro...");

		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);

		// Empty filler that takes the sixth cell of the first row, so the composite starts on a
		// new row.
		new Label(frmNewForm.getBody(), SWT.NONE);

		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		// TableColumnLayout sizes columns from the ColumnPixelData given to each one. It works
		// only when the table is the sole child of this composite.
		TableColumnLayout tcl_composite = new TableColumnLayout();
		composite.setLayout(tcl_composite);

		// MULTI allows several rows to be selected, but the double-click handler opens only the
		// first selected element.
		tvParametros = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvParametros.setContentProvider(ArrayContentProvider.getInstance());
		tvParametros.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty())
					return;

				try {
					// Only the id is taken from the row object. The record is then reloaded so the
					// editor works on the stored state, not on the possibly stale row from the
					// last reload.
					ParametrosImpostosNFSe firstElement = (ParametrosImpostosNFSe) selecao.getFirstElement();
					ParametrosImpostosNFSe findId = service.find(firstElement.getId());
					abriEditor(findId);
				} catch (PartInitException e) {
					// An editor that fails to initialise is reported in an error dialog, and the
					// table stays as it was.
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o a nota fiscal de serviço", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e)); //$NON-NLS-1$
				}

			}
		});
		tableNFSe = tvParametros.getTable();
		tableNFSe.setToolTipText("Dê um duplo clique para editar");
		tableNFSe.setHeaderVisible(true);
		tableNFSe.setLinesVisible(true);
		formToolkit.paintBordersFor(tableNFSe);
		tvParametros.setContentProvider(ArrayContentProvider.getInstance());

		tvcDataVigencia = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnDataVigencia = tvcDataVigencia.getColumn();
		tvcDataVigencia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The label provider casts each element to ParametrosImpostosNFSe, so the input
				// must contain only that type.
				return FormatterHelper.formatDate(((ParametrosImpostosNFSe) element).getVigencia());
			}
		});
		// 100 pixels wide, resizable, with the platform trim added to the width. The other columns
		// follow the same pattern with their own widths.
		tcl_composite.setColumnData(tblclmnDataVigencia, new ColumnPixelData(100, true, true));
		tblclmnDataVigencia.setText("Vigência");

		tvcAliquotaIss = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnVlLiqudo = tvcAliquotaIss.getColumn();
		tvcAliquotaIss.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaIss = ((ParametrosImpostosNFSe) element).getAliquotaIss();
				// A null rate shows an empty cell instead of failing in toString. A non-null value
				// passes its plain toString form to the formatter, for example a BigDecimal 5.00
				// is passed as "5.00".
				if (aliquotaIss != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaIss.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});
		tcl_composite.setColumnData(tblclmnVlLiqudo, new ColumnPixelData(90, true, true));
		tblclmnVlLiqudo.setText("Alíq. ISS"); //$NON-NLS-1$

		tvcAliquotaAproximada = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnAlqAproxImpostos = tvcAliquotaAproximada.getColumn();
		tvcAliquotaAproximada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaAproxTributo = ((ParametrosImpostosNFSe) element).getPercentualAproxTributo();
				if (aliquotaAproxTributo != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaAproxTributo.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});

//		- Alíq. Aprox. Impostos
		tblclmnAlqAproxImpostos.setText("Alíq. Aprox. Impostos"); //$NON-NLS-1$
		tcl_composite.setColumnData(tblclmnAlqAproxImpostos, new ColumnPixelData(134, true, true));

		tvcMensagem = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnMensagem = tvcMensagem.getColumn();
		tvcMensagem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Returned unformatted; a null message is left for the label provider to handle.
				return ((ParametrosImpostosNFSe) element).getMensagemTributos();
			}
		});
//		- Mensagem
		tblclmnMensagem.setText("Mensagem");
		tcl_composite.setColumnData(tblclmnMensagem, new ColumnPixelData(241, true, true));

		tvcAliquotaIssRetido = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnVlDesconto = tvcAliquotaIssRetido.getColumn();
		tvcAliquotaIssRetido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaIssRetido = ((ParametrosImpostosNFSe) element).getAliquotaIssRetido();
				if (aliquotaIssRetido != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaIssRetido.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});
		tcl_composite.setColumnData(tblclmnVlDesconto, new ColumnPixelData(105, true, true));
		tblclmnVlDesconto.setText("Alíq. ISS Retido"); //$NON-NLS-1$

		tvcAliquotaCofinsRetido = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnVlIss = tvcAliquotaCofinsRetido.getColumn();
		tvcAliquotaCofinsRetido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaCofinsRetido = ((ParametrosImpostosNFSe) element).getAliquotaCofinsRetido();
				if (aliquotaCofinsRetido != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaCofinsRetido.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});
		tcl_composite.setColumnData(tblclmnVlIss, new ColumnPixelData(125, true, true));
		tblclmnVlIss.setText("Alíq. COFINS Retido"); //$NON-NLS-1$

		tvcAliquotaPisRetido = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnAlqPisRetido = tvcAliquotaPisRetido.getColumn();
		tvcAliquotaPisRetido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaPisRetido = ((ParametrosImpostosNFSe) element).getAliquotaPisRetido();
				if (aliquotaPisRetido != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaPisRetido.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});

//		- Alíq. PIS Retido
		tblclmnAlqPisRetido.setText("Alíq. PIS Retido");
		tcl_composite.setColumnData(tblclmnAlqPisRetido, new ColumnPixelData(125, true, true));

		tvcAliquotaCsllRetido = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnAlqCsllRetido = tvcAliquotaCsllRetido.getColumn();
		tvcAliquotaCsllRetido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaCsllRetido = ((ParametrosImpostosNFSe) element).getAliquotaCsllRetido();
				if (aliquotaCsllRetido != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaCsllRetido.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});

//		- Alíq. CSLL Retido
		tblclmnAlqCsllRetido.setText("Alíq. CSLL Retido");
		tcl_composite.setColumnData(tblclmnAlqCsllRetido, new ColumnPixelData(150, true, true));

		tvcAliquotaInssRetido = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnAlqInssRetido = tvcAliquotaInssRetido.getColumn();
		tvcAliquotaInssRetido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaInssRetido = ((ParametrosImpostosNFSe) element).getAliquotaInssRetido();
				if (aliquotaInssRetido != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaInssRetido.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});

//		- Alíq. INSS Retido
		tblclmnAlqInssRetido.setText("Alíq. INSS Retido");
		tcl_composite.setColumnData(tblclmnAlqInssRetido, new ColumnPixelData(125, true, true));

		tvcAliquotaIrpfRetido = new TableViewerColumn(tvParametros, SWT.NONE);
		tblclmnAlqIrpfRetido = tvcAliquotaIrpfRetido.getColumn();

		tvcAliquotaIrpfRetido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaIrpfRetido = ((ParametrosImpostosNFSe) element).getAliquotaIrpfRetido();
				if (aliquotaIrpfRetido != null) {
					return FormatterHelper.formatarValorMonetario(aliquotaIrpfRetido.toString());
				}
				return ""; //$NON-NLS-1$
			}
		});

//		- Alíq. IRPF Retido
		tblclmnAlqIrpfRetido.setText("Alíq. IRPF Retido");
		tcl_composite.setColumnData(tblclmnAlqIrpfRetido, new ColumnPixelData(150, true, true));

		// The buttons appear in the order added: refresh, separator, new. update(true) forces the
		// toolbar to rebuild so the items show at once.
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().add(separator);
		frmNewForm.getToolBarManager().add(acaoNovo);
		frmNewForm.getToolBarManager().update(true);

	}

	/**
	 * If the page already has an editor with this id whose input is equal, Eclipse activates it
	 * instead of opening a second one. That depends on the equals of
	 * ParametrosImpostosNFSeEditorInput. The caller handles PartInitException.
	 */
	protected void abriEditor(ParametrosImpostosNFSe ParametrosImpostosNFSe) throws PartInitException {
		ParametrosImpostosNFSeEditorInput mei = new ParametrosImpostosNFSeEditorInput(ParametrosImpostosNFSe);
		getSite().getPage().openEditor(mei, "br.com.velvonor.ecf.parametrosImpostosNfseEditor"); //$NON-NLS-1$
	}

	/**
	 * The job body does nothing and returns OK at once. The real load happens in the done
	 * listener, so findAll runs on the UI thread here, unlike in acaoAtualizar. The scheduling
	 * rule still serialises this job with other jobs that use a conflicting rule.
	 */
	public void consultaParametrosImpostosNFSes() {
		Job jobConsulta = new Job("Consultando ParametrosImpostosNFSes...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return Status.OK_STATUS;
			}
		};
		jobConsulta.setRule(ISchedulingRuleHelper.getDefaultRule());

		jobConsulta.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only an OK result triggers the reload, so a cancelled or failed job leaves the
				// table unchanged.
				if (event.getResult().equals(Status.OK_STATUS)) {
					// done may be called from a worker thread, so the widget update is posted to
					// the UI thread.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							tvParametros.setInput(service.findAll());
							tvParametros.refresh();
						}
					});

				}
			}
		});

		jobConsulta.schedule();
	}

	/**
	 * ArrayContentProvider accepts a collection or an array. A null list, which happens if the
	 * service returns null, gives an empty table instead of an error.
	 */
	private void atualizarParametrosImpostosNFSesTabela(List<ParametrosImpostosNFSe> ParametrosImpostosNFSes) {
		tvParametros.setInput(ParametrosImpostosNFSes);
		tvParametros.refresh();
	}

	@Override
	public void setFocus() {
		// Every activation of the view starts a full reload in the background. As a result,
		// changes saved in the editor show up when the user returns to this view.
		acaoAtualizar.run();
	}
}
