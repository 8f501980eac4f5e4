/*
 * Eclipse workbench view that lists service invoices (NFS-e) for a date range and drives their
 * lifecycle actions: sending, querying, cancelling, viewing, duplicating and reassigning. Rows
 * come from NotaFiscalServicoViewModel, either synchronously through atualizarNotaFiscal or in a
 * background UIProcess started by acaoAtualizar. They are shown in a TableViewer whose elements
 * are Object[] rows read by position: 0 id, 1 lote, 2 RPS number, 3 NFS-e number, 4 emission date
 * text, 5 status constant name, 6 tomador, 7 to 9 money values, and 10 and 11 for the extra Handle
 * and Mensagem columns. The date choosers reach queries only through the dataInicial and dataFinal
 * fields, which setDatas copies from the widgets. Context-menu handlers reload each selected row's
 * entity by its id before acting, and the table selection listener enables or disables those items
 * from the statuses in the selection.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalServicoEditorInput;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalServicoFilterOptimized;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.nfse.ConsultarNFSeJob;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.TcNfse;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedListaRespostas;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class NotaFiscalServicoView extends ViewPart {
    /**
     * Identifier of this view part, a public constant for code that looks the view up in the
     * workbench.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.nfseView";

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Form frmNewForm;
    private Label lblBuscar;
    private Text txtFiltro;
    private Composite composite;
    private Table tableNFSe;
    /**
     * Static so getTvNotaFiscal can hand out the viewer without a view instance; it holds the
     * viewer built by the most recent createPartControl call, so a second instance of this view
     * replaces it.
     */
    private static TableViewer tvNotaFiscal;
    private Action acaoAtualizar;
    /**
     * Every database read, save and NFS-e service call made by this view goes through this one
     * view model instance.
     */
    private NotaFiscalServicoViewModel notaFiscalServicoViewModel = new NotaFiscalServicoViewModel();
    /**
     * Written only by the background half of acaoAtualizar and read by its UI half; nothing else
     * assigns it.
     */
    private List<NotaFiscalServico> NotaFiscalServicos;
    /**
     * Created in createPartControl before the viewer gets it; the filter text listener calls
     * setSearchText on it and then refreshes the viewer.
     */
    private NotaFiscalServicoFilterOptimized filtro;
    private static Logger logger = Logger.getLogger(NotaFiscalServicoView.class);
    private Label lblDe;
    private DateChooserComboAdapter dtInicial;
    private Label lblAte;
    private DateChooserComboAdapter dtFinal;
    private Button btnBuscar;
    private TableColumn tblclmnLote;
    private TableViewerColumn tvcLote;
    private TableColumn tblclmnNrRps;
    private TableColumn tblclmnNrNFSe;
    private TableViewerColumn tvcNrNFSe;
    private TableViewerColumn tvcNrRps;
    private TableColumn tblclmnDataEmisso;
    private TableViewerColumn tvcDataEmissao;
    private TableColumn tblclmnStatus;
    private TableViewerColumn tvcStatus;
    private TableColumn tblclmnTomador;
    private TableViewerColumn tvcTomador;
    private TableColumn tblclmnVlLiqudo;
    private TableViewerColumn tvcValorLiquido;
    private TableColumn tblclmnVlDesconto;
    private TableViewerColumn tvcValorDesconto;
    private TableColumn tblclmnVlIss;
    private TableViewerColumn tvcValorIss;
    private final Separator separator = new Separator();
    private Action actionConsultaNFSeOnline;
    private MenuItem mntmDuplicar;
    private MenuItem mntmEnviarRPS;
    private MenuItem mntmEnviarNFSe;
    private MenuItem mntmConsultarLoteRpsNFSe;
    private MenuItem mntmConsultarSituacaoLoteNFSe;
    private MenuItem mntmCancelarNFSe;
    private MenuItem mntmConsultarNFSePorRps;
    private MenuItem mntmVisualizarRPS;
    private MenuItem mntmVisualizarNFSe;
    /**
     * Query bounds are read from these two fields rather than from the widgets, so the background
     * query in acaoAtualizar uses whatever setDatas last stored.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Fetched once when the view object is built and never reassigned here; provider and
     * environment checks throughout the view read this instance.
     */
    private Preferencia pref = new PreferenciaService().find();
    private MenuItem mntmTrocarVendedor;

    /**
     * Actions are built here, before createPartControl, because the form toolbar adds both of them
     * at the end of that method.
     */
    public NotaFiscalServicoView() {
        createActions();
    }

    private void createActions() {
        // Refresh action that reloads the period's notes without blocking the UI: the query runs
        // in the background and the table update on the display thread.
        acaoAtualizar = new Action("Atualizar lista de NFS-e") {
            @Override
            public void run() {
                // The UIProcess pairs a background step with a UI-thread step; runInBackground
                // fills NotaFiscalServicos, which runInUIThread then pushes into the table.
                UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando os NFS-e") {
                    @Override
                    protected void runInUIThread() {
                        // The view may have been closed while the query ran; setting input on a
                        // disposed SWT table throws, so the update is skipped when the table is
                        // gone.
                        if (tvNotaFiscal != null && !tvNotaFiscal.getTable().isDisposed())
                        {
                            atualizarNotaFiscalServicosTabela(NotaFiscalServicos);
                        }

                    }

                    @Override
                    protected void runInBackground(IProgressMonitor monitor) {
                        // The query reports no item count, so progress is shown as indeterminate.
                        monitor.beginTask("Buscando NFS-e", IProgressMonitor.UNKNOWN);
                        // setDatas is not called on this path, so the bounds are those stored by
                        // the last focus change, Buscar click, setFocus or other setDatas call.
                        NotaFiscalServicos = notaFiscalServicoViewModel.findNotasPeriodoOptimized(dataInicial, dataFinal, pref.getAmbienteNfse());
                        monitor.done();
                    }
                };
                // Marks the job as user-initiated so the platform may show its progress to the
                // user.
                process.setUser(true);
                process.schedule();
            }
        };
        acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

        // Toolbar action that asks the NFS-e service for notes issued in the selected period and
        // merges each answer into the matching local record, found by RPS number.
        actionConsultaNFSeOnline = new Action("Consulta de NFS-e online dentro do período informado") {

            @Override
            public void run() {
                // Runs from the toolbar, where no date widget necessarily lost focus, so the
                // stored bounds are refreshed first.
                setDatas();
                ConsultaNfseModel consultarNfse = new ConsultaNfseModel();
                // The start bound goes only through zerarHoras; the end bound is first passed to
                // DateHelper.addDayToday with 1 and then to ultimaHoras.
                consultarNfse.setDataInicial(DateHelper.zerarHoras(dataInicial));
                consultarNfse.setDataFinal(DateHelper.ultimaHoras(DateHelper.addDayToday(dataFinal, 1)));
                // The query is scoped to the logged company's CliFor as prestador.
                consultarNfse.setPrestador(EmpresaHelper.getEmpresaLogada().getCliFor());
                // The listener is attached before schedule so the done callback cannot be missed
                // by a job that finishes quickly.
                final ConsultarNFSeJob consultaNfseJob = notaFiscalServicoViewModel.consultaNfseJob(consultarNfse);
                consultaNfseJob.addJobChangeListener(new JobChangeAdapter() {
                    public void done(IJobChangeEvent event) {
                        // Any result other than the shared OK status instance is only logged; no
                        // local record is touched and the table is not reloaded.
                        if (!event.getResult().equals(Status.OK_STATUS)) {
                            logger.error("Ocorreu um erro: " + event.getResult().getMessage());
                        } else {
                            // done runs on the job's thread; asyncExec moves the merging, dialogs
                            // and table reload onto the display thread.
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    List<Long> nrNotasConsultadasOnline =
                                            Lists.newArrayList();

                                    // The response object's type depends on the provider; each of
                                    // the two instanceof checks handles one response shape, and a
                                    // response of another type skips both and goes straight to the
                                    // reload.
                                    if (consultaNfseJob.getConsultaNfseResposta() instanceof EsConsultarNfseResposta) {
                                        EsConsultarNfseResposta consultarNfseResposta = (EsConsultarNfseResposta) consultaNfseJob.getConsultaNfseResposta();
                                        // A null MensagemRetorno is treated as success and the
                                        // returned note list is merged; otherwise the code,
                                        // message and correction are shown as an error.
                                        if (consultarNfseResposta.getMensagemRetorno() == null) {
                                            List<TcNfse> nfse = consultarNfseResposta.getListaNfse().getNfse();

                                            for (TcNfse tcNfse : nfse) {

                                                // Entries without an RPS number are skipped because
                                                // the local lookup is keyed by RPS number.
                                                if (tcNfse.getNfse().getNrRps() != null) {
                                                    // The RPS number is converted to Long through its
                                                    // text form and recorded in
                                                    // nrNotasConsultadasOnline.
                                                    nrNotasConsultadasOnline.add(Long.parseLong(tcNfse.getNfse().getNrRps().toString()));

                                                    NotaFiscalServico nfs =
                                                            notaFiscalServicoViewModel.findNotaByNumeroRPS(tcNfse.getNfse().getNrRps().longValue());

                                                    // Notes the service knows but this database lacks
                                                    // are ignored; nothing is created locally.
                                                    if (nfs != null) {
                                                        // A cancellation element wins over the local status;
                                                        // otherwise only PROCESSAMENTO or PENDENTE move to
                                                        // NORMAL, and other statuses stay unchanged. In both
                                                        // cases a NFS-e number is filled only when the local
                                                        // one is null. Example: a local PENDENTE note with
                                                        // no cancellation and remote NrNfs 123 becomes
                                                        // NORMAL with number 123, while a NORMAL note that
                                                        // already has number 50 keeps 50.
                                                        if (tcNfse.getCancelamento() != null) {
                                                            nfs.setStatusRps(StatusNFSeRpsEnum.CANCELADO);
                                                            if (nfs.getNumeroNfse() == null) {
                                                                nfs.setNumeroNfse(tcNfse.getNfse().getNrNfs() != null ? tcNfse.getNfse()
                                                                                                                               .getNrNfs()
                                                                                                                               .longValue() :
                                                                                                                                             null);
                                                            }
                                                        } else if (nfs.getStatusRps()
                                                                      .equals(StatusNFSeRpsEnum.PROCESSAMENTO) || nfs.getStatusRps()
                                                                                                                     .equals(StatusNFSeRpsEnum.PENDENTE)) {
                                                            nfs.setStatusRps(StatusNFSeRpsEnum.NORMAL);
                                                            if (nfs.getNumeroNfse() == null) {
                                                                nfs.setNumeroNfse(tcNfse.getNfse().getNrNfs() != null ? tcNfse.getNfse()
                                                                                                                               .getNrNfs()
                                                                                                                               .longValue() :
                                                                                                                                             null);
                                                            }
                                                        }

                                                        // Saved for every matched note, including those
                                                        // whose fields did not change.
                                                        notaFiscalServicoViewModel.salvar(nfs);
                                                    }
                                                }

                                            }

                                        } else {

                                            String codigo = consultarNfseResposta.getMensagemRetorno().getCodigo();
                                            String mensagem = consultarNfseResposta.getMensagemRetorno().getMensagem();
                                            String correcao = consultarNfseResposta.getMensagemRetorno().getCorrecao();

                                            // Builds "Erro: code - Mensagem: message", appending "
                                            // | correction" only when a correction is present.
                                            MessageHelper.openErrorMultiStatus("Retorno da Consulta de NFS-e:",
                                                                               "Erro: " + codigo + " - Mensagem: " +
                                                                               mensagem +
                                                                               (correcao == null ? "" : " | " + correcao));
                                        }

                                    }

                                    if (consultaNfseJob.getConsultaNfseResposta() instanceof TecnoSpeedListaRespostas) {
                                        TecnoSpeedListaRespostas tecnoSpeedRespostas = (TecnoSpeedListaRespostas) consultaNfseJob.getConsultaNfseResposta();

                                        // An empty answer warns the user and returns early, which
                                        // skips both the table reload and the success notice
                                        // below.
                                        if (tecnoSpeedRespostas.getRespostas().isEmpty()) {
                                            NotifierHelper.notifyWarn("NFS-e não encontradas", "A consulta das NFS-e não encontrou nenhum resultado para o período informado. Verifique as datas informadas!");
                                            return;
                                        }

                                        // For each answer carrying an RPS number, handle, NFS-e
                                        // number, emission date, protocol, message and situation
                                        // are copied over the local values unconditionally, so
                                        // null fields in the answer overwrite stored ones.
                                        for (TecnoSpeedResposta tsResposta : tecnoSpeedRespostas.getRespostas()) {
                                            if (tsResposta.getNumeroRps() != null) {
                                                nrNotasConsultadasOnline.add(tsResposta.getNumeroRps());
                                                NotaFiscalServico nfs = notaFiscalServicoViewModel.findNotaByNumeroRPS(tsResposta.getNumeroRps());
                                                if(nfs != null) {
                                                    nfs.setHandleTecnoSpeed(tsResposta.getHandle());
                                                    nfs.setNumeroNfse(tsResposta.getNumeroNfse());
                                                    nfs.setDataEmissaoNfse(tsResposta.getDataEmissaoNfse());
                                                    nfs.setNumeroProtocolo(tsResposta.getNumeroProtocolo());
                                                    nfs.setMensagemRetornoTecnoSpeed(tsResposta.getMensagem());
                                                    nfs.setSituacaoRespostaTecnoSpeed(tsResposta.getSituacao());
                                                    // Situation to status mapping: REJEITADA to
                                                    // REJEITADO_TECNOSPEED, ENVIADA to PROCESSAMENTO,
                                                    // AUTORIZADA to NORMAL, CANCELADA to CANCELADO; any
                                                    // other situation leaves the status as it was.
                                                    if (tsResposta.getSituacao().equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.REJEITADA)) {
                                                        nfs.setStatusRps(StatusNFSeRpsEnum.REJEITADO_TECNOSPEED);
                                                    }
                                                    if (tsResposta.getSituacao().equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.ENVIADA)) {
                                                        nfs.setStatusRps(StatusNFSeRpsEnum.PROCESSAMENTO);
                                                    }
                                                    if (tsResposta.getSituacao().equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.AUTORIZADA)) {
                                                        nfs.setStatusRps(StatusNFSeRpsEnum.NORMAL);
                                                    }
                                                    if (tsResposta.getSituacao().equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.CANCELADA)) {
                                                        nfs.setStatusRps(StatusNFSeRpsEnum.CANCELADO);
                                                    }

                                                    notaFiscalServicoViewModel.salvar(nfs);
                                                }

                                            }
                                        }
                                    }

                                    // Re-reads the widget dates and reloads from the database so
                                    // the saved changes appear in the table.
                                    atualizarNotaFiscal();
                                    NotifierHelper.notifySuccess("NFS-e atualizadas", "A consulta das NFS-e no período informado foi concluída com " + 
                                                                                      "sucesso.");
                                }
                            });
                        }
                    }
                });

                // Shares ConsultarNotasSchedulingRule.getDefaultRule with other jobs that use it,
                // so the job manager orders them by that rule; the job is also marked as
                // user-initiated before scheduling.
                consultaNfseJob.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
                consultaNfseJob.setUser(true);
                consultaNfseJob.schedule();
            }
        };
        actionConsultaNFSeOnline.setToolTipText("Consulta de NFS-e online dentro do período informado");
        actionConsultaNFSeOnline.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/globe16.png"));

    }

    /**
     * Builds a six-column grid: a filter row (label, text spanning four, filler), a period row
     * (De, start date, Até, end date, Buscar, filler), the table spanning all six, and an
     * environment label spanning all six; then the columns, context menu and toolbar.
     */
    @Override
    public void createPartControl(Composite parent) {
        frmNewForm = formToolkit.createForm(parent);
        frmNewForm.setImage(ResourceManager.getPluginImage("nfse/nfseLogo32.png"));
        formToolkit.paintBordersFor(frmNewForm);
        frmNewForm.setText("NFS-e (Nota Fiscal de Serviço Eletrônica)");
        frmNewForm.getBody().setLayout(new GridLayout(6, false));

        lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
        // Each key release updates the filter text and refreshes the viewer, which filters the
        // rows already loaded without running a new query.
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                filtro.setSearchText(txtFiltro.getText());
                tvNotaFiscal.refresh();
            }
        });
        txtFiltro.setMessage("Filtro...");
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
        gdTxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFiltro);

        // Filler cell that completes the six-cell first row so the date row starts on a new line.
        new Label(frmNewForm.getBody(), SWT.NONE);

        lblDe = new Label(frmNewForm.getBody(), SWT.NONE);
        lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDe, true, true);
        lblDe.setText("De");

        dtInicial = new DateChooserComboAdapter(frmNewForm.getBody(), SWT.BORDER, true);
        // Losing focus copies both date widgets into the fields, so the stored bounds follow edits
        // even before Buscar is pressed.
        dtInicial.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setDatas();
            }
        });
        formToolkit.adapt(dtInicial);
        formToolkit.paintBordersFor(dtInicial);

        lblAte = new Label(frmNewForm.getBody(), SWT.NONE);
        formToolkit.adapt(lblAte, true, true);
        lblAte.setText("Até");

        dtFinal = new DateChooserComboAdapter(frmNewForm.getBody(), SWT.BORDER, false);
        // Same focus handling as the start date, so editing either chooser updates both stored
        // bounds.
        dtFinal.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setDatas();
            }
        });
        formToolkit.adapt(dtFinal);
        formToolkit.paintBordersFor(dtFinal);

        btnBuscar = new Button(frmNewForm.getBody(), SWT.NONE);
        btnBuscar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Runs the period query synchronously on the UI thread via atualizarNotaFiscal.
                atualizarNotaFiscal();
            }
        });
        btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnBuscar, true, true);
        btnBuscar.setText("Buscar");
        new Label(frmNewForm.getBody(), SWT.NONE);

        // TableColumnLayout sizes the columns of a table that is the only child of its composite,
        // so the viewer gets a composite of its own spanning the grid.
        composite = new Composite(frmNewForm.getBody(), SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);

        TableColumnLayout tcl_composite = new TableColumnLayout();
        composite.setLayout(tcl_composite);

        // Must exist before addFilter below and before the first key release reaches the filter
        // listener.
        filtro = new NotaFiscalServicoFilterOptimized();

        // Multiple selection feeds the batch menu actions, which loop over every selected row.
        tvNotaFiscal = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        tvNotaFiscal.setContentProvider(ArrayContentProvider.getInstance());
        tvNotaFiscal.addFilter(filtro);
        tvNotaFiscal.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Double click reloads the full entity by the row's id (position 0) and opens it
                // in the NFS-e editor; an editor opening failure is shown with its stack trace.
                Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
                if (obj == null) {
                    return;
                }
                try {
                    NotaFiscalServico findId = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                    abriEditor(findId);
                } catch (PartInitException e) {
                    MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o a nota fiscal de serviço", e.getLocalizedMessage(),
                                                  ExceptionHelper.getStackTrace(e));
                }
            }
        });
        tableNFSe = tvNotaFiscal.getTable();
        // Recomputes which context-menu items are usable from the statuses in position 5 of the
        // selected rows. Example: one PENDENTE row and one NORMAL row set both containsPendente
        // and containsTransmitido, which disables Enviar NFS-e, Cancelar NFS-e and Consultar NFS-e
        // por RPS, while Visualizar NFS-e stays enabled.
        tableNFSe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // An empty selection returns without touching the items, so they keep the states
                // set by the previous selection.
                List<Object[]> objects = SelectionHelper.getObjects(tvNotaFiscal.getSelection());
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                // REJEITADO_TECNOSPEED rows are counted as pending below, so a rejected note can
                // be sent again like a PENDENTE one.
                boolean containsCancelado = false;
                boolean containsPendente = false;
                boolean containsTransmitido = false;

                // Statuses are matched by the enum constant name, so rows must carry the constant
                // name in position 5.
                for (Object[] obj : objects) {
                    if (obj[5].toString().equals(StatusNFSeRpsEnum.CANCELADO.toString())) {
                        containsCancelado = true;
                    }

                    if (obj[5].toString().equals(StatusNFSeRpsEnum.PENDENTE.toString())) {
                        containsPendente = true;
                    }

                    if (obj[5].toString().equals(StatusNFSeRpsEnum.REJEITADO_TECNOSPEED.toString())) {
                        containsPendente = true;
                    }

                    if (obj[5].toString().equals(StatusNFSeRpsEnum.NORMAL.toString())) {
                        containsTransmitido = true;
                    }

                }
                // Duplicar
                mntmDuplicar.setEnabled(objects.size() == 1);

                // Envio de NFS-e
                mntmEnviarNFSe.setEnabled(containsPendente && !containsCancelado && !containsTransmitido);

                // Consulta Lote
                if (pref.getProvedorNFSe() != null && pref.getProvedorNFSe().equals(ProvedorNFSeEnum.ISS_NET)) {
                    // ISS_NET keeps only the situação item, enabled for a single non-pending row,
                    // and disposes the lote item; EQUIPLANO does the reverse; TECNO_SPEED_API
                    // keeps both and enables only the lote item for a single non-pending row.
                    // Disposed items are gone from the menu for the rest of the view's life, and
                    // with any other provider neither item is changed here.
                    mntmConsultarSituacaoLoteNFSe.setEnabled(objects.size() == 1 && !containsPendente);
                    mntmConsultarLoteRpsNFSe.dispose();
                }

                if (pref.getProvedorNFSe() != null && pref.getProvedorNFSe().equals(ProvedorNFSeEnum.EQUIPLANO)) {
                    mntmConsultarLoteRpsNFSe.setEnabled(!containsPendente);
                    mntmConsultarSituacaoLoteNFSe.dispose();
                }

                if (pref.getProvedorNFSe() != null && pref.getProvedorNFSe().equals(ProvedorNFSeEnum.TECNO_SPEED_API)) {

                    mntmConsultarLoteRpsNFSe.setEnabled(objects.size() == 1 && !containsPendente);
                }

                // Cancelamento de NFS-e
                mntmCancelarNFSe.setEnabled(!containsPendente && !containsCancelado && containsTransmitido);

                // Querying by RPS needs exactly one row that has already been sent, meaning not
                // PENDENTE or REJEITADO_TECNOSPEED.
                mntmConsultarNFSePorRps.setEnabled(!containsPendente && objects.size() == 1);

                // Viewing the NFS-e is allowed when the selection holds at least one CANCELADO or
                // NORMAL row, even if other rows are pending.
                mntmVisualizarNFSe.setEnabled(containsCancelado || containsTransmitido);
            }
        });
        tableNFSe.setToolTipText("Dê um duplo clique para editar");
        tableNFSe.setHeaderVisible(true);
        tableNFSe.setLinesVisible(true);
        formToolkit.paintBordersFor(tableNFSe);

        Label lblAmbiente = new Label(frmNewForm.getBody(), SWT.NONE);
        lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
        lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 6, 1));
        formToolkit.adapt(lblAmbiente, true, true);
        // Placeholder text kept only when the preference record is null; otherwise it is replaced
        // by the environment description.
        lblAmbiente.setText("Ambiente: <erro ao identificar ambiente. Verifique as preferencias do sistema>");

        if (pref != null) {
            lblAmbiente.setText("Ambiente: " + pref.getAmbienteNfse().getDescricao());
        }
        tvNotaFiscal.setContentProvider(ArrayContentProvider.getInstance());

        // Every column below reads a fixed position of the row array and shows an empty cell for
        // null; ColumnPixelData gives each column a fixed pixel width, resizable, with trim added.
        tvcLote = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnLote = tvcLote.getColumn();
        tvcLote.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[1] != null) {
                    return obj[1].toString();
                }
                return "";
            }
        });
        tcl_composite.setColumnData(tblclmnLote, new ColumnPixelData(40, true, true));
        tblclmnLote.setText("Lote");

        tvcNrRps = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnNrRps = tvcNrRps.getColumn();
        tvcNrRps.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[2] != null) {
                    return obj[2].toString();
                }
                return "";
            }
        });
        tcl_composite.setColumnData(tblclmnNrRps, new ColumnPixelData(58, true, true));
        tblclmnNrRps.setText("Nº RPS");

        tvcNrNFSe = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnNrNFSe = tvcNrNFSe.getColumn();
        tvcNrNFSe.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[3] != null) {
                    return obj[3].toString();
                }
                return "";
            }
        });
        tcl_composite.setColumnData(tblclmnNrNFSe, new ColumnPixelData(58, true, true));
        tblclmnNrNFSe.setText("Nº NFS-e");

        tvcDataEmissao = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnDataEmisso = tvcDataEmissao.getColumn();
        tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[4] != null) {
                    try {
                        // The stored text is parsed with the pattern yyyy-MM-dd HH:mm and
                        // reformatted with the default DateFormat; parse reads from the start and
                        // ignores trailing text such as seconds, while text that does not match
                        // shows an empty cell.
                        return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[4].toString()));
                    } catch (ParseException e) {
                        return "";
                    }
                }
                return "";
            }
        });
        tcl_composite.setColumnData(tblclmnDataEmisso, new ColumnPixelData(110, true, true));
        tblclmnDataEmisso.setText("Data emissão");

        tvcStatus = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnStatus = tvcStatus.getColumn();
        tvcStatus.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[5] != null) {
                    // valueOf requires position 5 to hold an exact StatusNFSeRpsEnum constant
                    // name; the cell shows that constant's description.
                    return StatusNFSeRpsEnum.valueOf(obj[5].toString()).getDescricao();
                }
                return "";
            }

            @Override
            public Image getImage(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[5] != null) {
                    // Icon by status: PROCESSAMENTO purple, NORMAL green, CANCELADO and
                    // REJEITADO_TECNOSPEED red, PENDENTE yellow; any other status shows no icon.
                    if (StatusNFSeRpsEnum.valueOf(obj[5].toString()).equals(StatusNFSeRpsEnum.PROCESSAMENTO)) {
                        return ResourceManager.getPluginImage("ecfStatus/bullet_purple.png");
                    } else if (StatusNFSeRpsEnum.valueOf(obj[5].toString()).equals(StatusNFSeRpsEnum.NORMAL)) {
                        return ResourceManager.getPluginImage("ecfStatus/bullet_green.png");
                    } else if (StatusNFSeRpsEnum.valueOf(obj[5].toString()).equals(StatusNFSeRpsEnum.CANCELADO)) {
                        return ResourceManager.getPluginImage("ecfStatus/bullet_red.png");
                    } else if (StatusNFSeRpsEnum.valueOf(obj[5].toString()).equals(StatusNFSeRpsEnum.REJEITADO_TECNOSPEED)) {
                        return ResourceManager.getPluginImage("ecfStatus/bullet_red.png");
                    } else if (StatusNFSeRpsEnum.valueOf(obj[5].toString()).equals(StatusNFSeRpsEnum.PENDENTE)) {
                        return ResourceManager.getPluginImage("ecfStatus/bullet_yellow.png");
                    }

                }
                return null;
            }

        });
        tcl_composite.setColumnData(tblclmnStatus, new ColumnPixelData(130, true, true));
        tblclmnStatus.setText("Status");

        tvcTomador = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnTomador = tvcTomador.getColumn();
        tvcTomador.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[6] != null) {
                    return obj[6].toString();
                }
                return "";
            }
        });
        tcl_composite.setColumnData(tblclmnTomador, new ColumnPixelData(300, true, true));
        tblclmnTomador.setText("Tomador");

        tvcValorLiquido = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnVlLiqudo = tvcValorLiquido.getColumn();
        tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[7] != null) {
                    // Non-null amounts are formatted as currency in the FormatterHelper.BRAZIL
                    // locale; a null amount shows zero formatted with the default locale's
                    // currency instance.
                    return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[7]);
                }
                return NumberFormat.getCurrencyInstance().format(0);
            }
        });
        tcl_composite.setColumnData(tblclmnVlLiqudo, new ColumnPixelData(90, true, true));
        tblclmnVlLiqudo.setText("Vl. Liquído");

        tvcValorDesconto = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnVlDesconto = tvcValorDesconto.getColumn();
        tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[8] != null) {
                    return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[8]);
                }
                return NumberFormat.getCurrencyInstance().format(0);
            }
        });
        tcl_composite.setColumnData(tblclmnVlDesconto, new ColumnPixelData(80, true, true));
        tblclmnVlDesconto.setText("Vl. Desconto");

        tvcValorIss = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
        tblclmnVlIss = tvcValorIss.getColumn();
        tvcValorIss.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[9] != null) {
                    return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[9]);
                }
                return NumberFormat.getCurrencyInstance().format(0);
            }
        });
        tcl_composite.setColumnData(tblclmnVlIss, new ColumnPixelData(80, true, true));
        tblclmnVlIss.setText("Vl. ISS");

        // Se o usuário escolheu o tecno speed como provedor, mostrar as colunas do handle e mensagem
        if (ProvedorNFSeEnum.TECNO_SPEED_API.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorNFSe())) {
            TableViewerColumn tvcNumeroHandle = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
            TableColumn tblclmnNumeroHandle = tvcNumeroHandle.getColumn();
            tvcNumeroHandle.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    Object[] obj = (Object[]) element;
                    // With this provider active the rows must carry at least twelve elements,
                    // since positions 10 and 11 are read unconditionally.
                    if (obj[10] != null) {
                        return obj[10].toString();
                    }
                    return "";
                }
            });
            tcl_composite.setColumnData(tblclmnNumeroHandle, new ColumnPixelData(56, true, true));
            tblclmnNumeroHandle.setText("Handle");

            TableViewerColumn tvcMensagemRetornoTecnoSpeed = new TableViewerColumn(tvNotaFiscal, SWT.NONE);
            TableColumn tblclmnMensagemRetornoTecnoSpeed = tvcMensagemRetornoTecnoSpeed.getColumn();
            tvcMensagemRetornoTecnoSpeed.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    Object[] obj = (Object[]) element;
                    if (obj[11] != null) {
                        return obj[11].toString();
                    }
                    return "";
                }
            });

            tcl_composite.setColumnData(tblclmnMensagemRetornoTecnoSpeed, new ColumnPixelData(100, true, true));
            tblclmnMensagemRetornoTecnoSpeed.setText("Mensagem");
        }

        // Context menu on the table; the selection listener above controls which of these items
        // are enabled.
        Menu menu = new Menu(tableNFSe);
        tableNFSe.setMenu(menu);

        mntmDuplicar = new MenuItem(menu, SWT.NONE);

        // Works on a single selected row: reloads it by id, asks the view model for a clone and
        // opens the clone in the editor. A ParametrosImpostosNFSeException is only logged, with no
        // message shown to the user.
        mntmDuplicar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] obj = (Object[]) SelectionHelper.getObject(tvNotaFiscal.getSelection());
                if (obj == null) {
                    return;
                }
                NotaFiscalServico nota = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));

                try {
                    NotaFiscalServico cloneNota = notaFiscalServicoViewModel.cloneNotaFiscal(nota);
                    abriEditor(cloneNota);
                } catch (ParametrosImpostosNFSeException e1) {
                    logger.error(e1.getMessage());
                } catch (PartInitException ex) {
                    MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o a nota fiscal de serviço", ex.getLocalizedMessage(),
                                                  ExceptionHelper.getStackTrace(ex));
                }

            }
        });
        mntmDuplicar.setText("Duplicar NFS-e (Novo)");
        mntmDuplicar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/duplicar16.png"));

        mntmEnviarRPS = new MenuItem(menu, SWT.NONE);
        mntmEnviarRPS.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/enviar_email16.png"));
        // Loads every selected note but takes the e-mail list from the first one only; the same
        // list receives all selected RPS, and nothing is sent when that list is null or empty.
        mntmEnviarRPS.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<NotaFiscalServico> notasSelecionadas = Lists.newArrayList();
                List<Object[]> objects = SelectionHelper.getObjects(tvNotaFiscal.getSelection());
                if (objects == null) {
                    return;
                }

                for (Object[] obj : objects) {
                    NotaFiscalServico aux = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                    notasSelecionadas.add(aux);
                }
                List<String> listaEmails = notaFiscalServicoViewModel.getListaEmail(notasSelecionadas.get(0));

                if (listaEmails != null && !listaEmails.isEmpty()) {
                    notaFiscalServicoViewModel.enviarRPSPorEmail(notasSelecionadas, listaEmails);
                }
            }
        });
        mntmEnviarRPS.setText("Enviar RPS E-mail");

        new MenuItem(menu, SWT.SEPARATOR);

        mntmEnviarNFSe = new MenuItem(menu, SWT.NONE);
        mntmEnviarNFSe.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/up-gnome16.png"));
        // Sends all selected notes as one batch through enviarLoteRpsAll, then reloads the table
        // synchronously so the new statuses show.
        mntmEnviarNFSe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<NotaFiscalServico> notasFiscais = Lists.newArrayList();
                List<Object[]> objects = SelectionHelper.getObjects(tvNotaFiscal.getSelection());
                if (objects == null) {
                    return;
                }

                for (Object[] obj : objects) {
                    NotaFiscalServico aux = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                    notasFiscais.add(aux);
                }

                notaFiscalServicoViewModel.enviarLoteRpsAll(notasFiscais);
                atualizarNotaFiscal();
            }
        });
        mntmEnviarNFSe.setText("Enviar NFS-e");

        mntmConsultarSituacaoLoteNFSe = new MenuItem(menu, SWT.NONE);
        mntmConsultarSituacaoLoteNFSe.setImage(ResourceManager.getPluginImage("nfse/consultar16.png"));
        // Single-row action: checks the batch situation of the selected note, then reloads the
        // table.
        mntmConsultarSituacaoLoteNFSe.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] obj = (Object[]) SelectionHelper.getObject(tvNotaFiscal.getSelection());
                if (obj == null) {
                    return;
                }
                NotaFiscalServico notaFiscal = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                notaFiscalServicoViewModel.consultarSituacaoLoteNFSe(notaFiscal);
                atualizarNotaFiscal();
            }

        });

        mntmConsultarSituacaoLoteNFSe.setText("Consultar Situação Lote RPS");

        mntmConsultarLoteRpsNFSe = new MenuItem(menu, SWT.NONE);
        mntmConsultarLoteRpsNFSe.setImage(ResourceManager.getPluginImage("funcoes/globe16.png"));
        // Batch action over every selected row, followed by a synchronous table reload.
        mntmConsultarLoteRpsNFSe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<NotaFiscalServico> notasFiscais = Lists.newArrayList();
                List<Object[]> objects = SelectionHelper.getObjects(tvNotaFiscal.getSelection());
                if (objects == null) {
                    return;
                }

                for (Object[] obj : objects) {
                    NotaFiscalServico aux = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                    notasFiscais.add(aux);
                }

                notaFiscalServicoViewModel.consultarLoteRpsAll(notasFiscais);
                atualizarNotaFiscal();
            }
        });
        mntmConsultarLoteRpsNFSe.setText("Consultar Lote RPS");

        mntmCancelarNFSe = new MenuItem(menu, SWT.NONE);
        mntmCancelarNFSe.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/cancelar16.png"));
        // Cancels every selected note in one call and then reloads; which rows may reach this
        // handler is limited by the selection listener's enablement.
        mntmCancelarNFSe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<NotaFiscalServico> notasFiscais = Lists.newArrayList();
                List<Object[]> objects = SelectionHelper.getObjects(tvNotaFiscal.getSelection());
                if (objects == null) {
                    return;
                }

                for (Object[] obj : objects) {
                    NotaFiscalServico aux = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                    notasFiscais.add(aux);
                }
                notaFiscalServicoViewModel.cancelarNfseAll(notasFiscais);
                atualizarNotaFiscal();
            }
        });
        mntmCancelarNFSe.setText("Cancelar NFS-e");

        mntmConsultarNFSePorRps = new MenuItem(menu, SWT.NONE);
        mntmConsultarNFSePorRps.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfse/consultaNfse16.png"));
        // Single-row query by RPS; unlike the other actions it does not reload the table
        // afterwards.
        mntmConsultarNFSePorRps.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] obj = (Object[]) SelectionHelper.getObject(tvNotaFiscal.getSelection());
                if (obj == null) {
                    return;
                }

                NotaFiscalServico notaFiscal = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                notaFiscalServicoViewModel.consultaNfseRps(notaFiscal);
            }
        });
        mntmConsultarNFSePorRps.setText("Consultar NFS-e por RPS");

        new MenuItem(menu, SWT.SEPARATOR);

        mntmVisualizarRPS = new MenuItem(menu, SWT.NONE);
        mntmVisualizarRPS.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));
        // Generates the RPS document once per selected note, one call per note in selection order.
        mntmVisualizarRPS.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<NotaFiscalServico> notasFiscais = Lists.newArrayList();
                List<Object[]> objects = SelectionHelper.getObjects(tvNotaFiscal.getSelection());
                if (objects == null) {
                    return;
                }

                for (Object[] obj : objects) {
                    NotaFiscalServico aux = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                    notasFiscais.add(aux);
                }

                for (NotaFiscalServico notaFiscalServico : notasFiscais) {

                    notaFiscalServicoViewModel.gerarRPS(notaFiscalServico);

                }

            }
        });
        mntmVisualizarRPS.setText("Visualizar RPS");

        mntmVisualizarNFSe = new MenuItem(menu, SWT.NONE);
        mntmVisualizarNFSe.setImage(ResourceManager.getPluginImage("nfse/visualizarNfse16.png"));
        // Opens the NFS-e view once per selected note; the selection listener enables this only
        // when some selected row is CANCELADO or NORMAL.
        mntmVisualizarNFSe.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<NotaFiscalServico> notasFiscais = Lists.newArrayList();
                List<Object[]> objects = SelectionHelper.getObjects(tvNotaFiscal.getSelection());
                if (objects == null) {
                    return;
                }

                for (Object[] obj : objects) {
                    NotaFiscalServico aux = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                    notasFiscais.add(aux);
                }

                for (NotaFiscalServico notaFiscalServico : notasFiscais) {
                    notaFiscalServicoViewModel.visualizarNFSe(notaFiscalServico);
                }
            }
        });
        mntmVisualizarNFSe.setText("Visualizar NFS-e");
        
        mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
        // Reassignment is allowed only for a note whose status is NORMAL; any other status gets an
        // error notice, and a note not found by id is ignored silently.
        mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] obj = (Object[]) SelectionHelper.getObject(tvNotaFiscal.getSelection());
                if (obj == null) {
                    return;
                }
                
                NotaFiscalServico nota = notaFiscalServicoViewModel.find(Long.parseLong(obj[0].toString()));
                
                if(nota != null) {
                    if(nota.getStatusRps().equals(StatusNFSeRpsEnum.NORMAL)) {
                        trocarVendedor( nota);
                    }else {
                        NotifierHelper.notifyErro("Ocorreu um erro", "A nota tem que ter o status normal!");
                    }
                }
            }
        });
        mntmTrocarVendedor.setText("Trocar responsável");
        mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));

        // Toolbar order is online query, separator, refresh; update(true) forces the toolbar to
        // rebuild so the added items appear.
        frmNewForm.getToolBarManager().add(actionConsultaNFSeOnline);
        frmNewForm.getToolBarManager().add(separator);
        frmNewForm.getToolBarManager().add(acaoAtualizar);
        frmNewForm.getToolBarManager().update(true);

    }

    /**
     * Wraps the entity in a NotaFiscalServicoEditorInput and opens the NFS-e editor on the view's
     * page; PartInitException is left to the callers, which show an error dialog.
     */
    protected void abriEditor(NotaFiscalServico notaFiscalServico) throws PartInitException {
        NotaFiscalServicoEditorInput mei = new NotaFiscalServicoEditorInput(notaFiscalServico);
        this.getSite().getPage().openEditor(mei, "br.com.velvonor.ecf.emissorNfseEditor");

    }

    /**
     * Copies the widget dates and runs the period query on the calling thread; since it reads
     * widgets and sets viewer input it has to run on the display thread, as all callers in this
     * view do.
     */
    public void atualizarNotaFiscal() {
        setDatas();
        atualizarNotaFiscalServicosTabela(notaFiscalServicoViewModel.findNotasPeriodoOptimized(dataInicial, dataFinal, pref.getAmbienteNfse()));
    }

    /**
     * setInput replaces the whole row list, and refresh re-runs the label providers and the text
     * filter.
     */
    private void atualizarNotaFiscalServicosTabela(List<NotaFiscalServico> notaFiscalServicos) {
        tvNotaFiscal.setInput(notaFiscalServicos);
        tvNotaFiscal.refresh();
    }

    /**
     * Returns the viewer of the last created view, or null before any createPartControl call.
     */
    public static TableViewer getTvNotaFiscal() {
        return tvNotaFiscal;
    }

    /**
     * Every activation of the view reruns the query with the current widget dates.
     */
    @Override
    public void setFocus() {
        atualizarNotaFiscal();
        setDatas();
    }

    /**
     * The only place the stored bounds are updated; it reads the widgets, so it must run on the
     * display thread.
     */
    private void setDatas() {
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }
    
    /**
     * The dialog returns the edited note, or null when nothing is to be saved; only a non-null
     * result is saved and confirmed, and the table is not reloaded afterwards.
     */
    private void trocarVendedor(NotaFiscalServico nota) {
        nota = (NotaFiscalServico) DialogHelper.openTrocaFuncionario(nota);
        if(nota != null) {
            notaFiscalServicoViewModel.salvar(nota);
            NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
        }
    }
}
