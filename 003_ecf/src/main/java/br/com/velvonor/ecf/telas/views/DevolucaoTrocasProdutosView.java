/*
 * Shows a screen that lists product returns and exchanges for a date range in three tabs: all
 * records, completed ones and cancelled ones. All three tabs share one text filter. A search
 * copies the two date pickers into fields with setarData, then buscarPorPeriodo runs a background
 * Job. The job queries for the selected tab and hands the result list to that tab's viewer once it
 * finishes. Each row's context menu loads the full record by the id in column 0, then views or
 * prints its receipt, cancels it, changes its seller or changes its deliverer. The toolbar actions
 * are built in the constructor, because createPartControl adds them to the toolbar and setFocus
 * runs the refresh action.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowDevolucaoTrocaProdutosCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DevolucaoTrocaProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.DevolucaoTrocaProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.DevolucaoTrocaProdutoFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class DevolucaoTrocasProdutosView extends ViewPart {

    /**
     * Public identifier of this view part; it equals the fully qualified class name.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.DevolucaoTrocasProdutosView";
    /**
     * Toolkit bound to the default display when the object is built; every form widget below is
     * adapted or painted through it so they share the form styling.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private Logger log = Logger.getLogger(DevolucaoTrocasProdutosView.class);
    /**
     * Stateful service. A record must be handed to setDevolucaoTroca before
     * excluirDesativarRegistro is called, as the cancel menu item does.
     */
    private DevolucaoTrocaProdutoViewModel service = new DevolucaoTrocaProdutoViewModel();
    /**
     * A single filter instance is added to all three viewers, so the search text typed in one tab
     * also applies to the others whenever they are refreshed.
     */
    private DevolucaoTrocaProdutoFilterOptimized filtro = new DevolucaoTrocaProdutoFilterOptimized();
    private Text txtFiltro;
    private TabFolder tabFolderDevolucoes;
    private TableViewer tvTodas;
    private TableViewer tvConcluidas;
    private TableViewer tvCanceladas;
    private Action actionAtualizar;
    private Action actionAdicionar;
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * Copied from the pickers by setarData and read later by the query job; either value may be
     * null when its picker is empty.
     */
    private Date dataInicial;
    private Date dataFinal;

    /**
     *
     * Tipo de comprovante a ser impresso
     */
    TipoImpressoraEnum tipoImpressoraDevolucao;

    /**
     * Actions must exist before createPartControl puts them on the toolbar and before setFocus
     * calls actionAtualizar.run, so they are built here rather than in createPartControl.
     */
    public DevolucaoTrocasProdutosView() {
        createActions();
    }

    /**
     * Builds the two toolbar actions: refresh the list for the chosen period, and open the editor
     * to record a new return after the cash register and company preferences are checked.
     */
    private void createActions() {
        actionAtualizar = new Action("Visualizar todas") {
            @Override
            public void run() {
                // Re-reads the pickers on every run, so the query uses whatever dates are on
                // screen at that moment.
                setarData();
                // Both ends of the period are required; if either is missing only an error
                // notification is shown and no query job is scheduled.
                if (dataInicial != null && dataFinal != null) {
                    buscarPorPeriodo();
                } else {
                    NotifierHelper.notifyErro("Ocorreu um erro",
                            "Informe o período para que seja feita a busca!");
                }
            }
        };
        actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        actionAdicionar = new Action("Lançar devolução") {
            @Override
            public void run() {
                // When CaixaHelper.abrirCaixa returns false the action stops here and the editor
                // is never opened.
                if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir a devolução de venda.")) {
                    return;
                }
                try {

                    // Collects every missing preference, one line each, so the user sees all
                    // problems at once; for example, missing nature and account give a two-line
                    // message.
                    StringBuilder erro = new StringBuilder();
                    // The three field checks live in the else branch because they dereference the
                    // preferences object; with no preferences only the first message is produced.
                    if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
                        erro.append("Não foi informada as preferências da empresa").append("\n");
                    } else {

                        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoDevolucao() == null) {
                            erro.append("Não foi informada a natureza padrão nas preferências").append("\n");
                        }

                        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoDevolucao() == null) {
                            erro.append("Não foi informada o grupo padrão nas preferências").append("\n");
                        }

                        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoDevolucao() == null) {
                            erro.append("Não foi informada a conta padrão nas preferências").append("\n");
                        }
                    }

                    if (erro.length() > 0) {
                        // Thrown only so the catch below can show the collected text in an
                        // ErroDialog; an empty builder means all checks passed.
                        throw new ValidationException(erro.toString(), null);
                    }

                    // An editor input built with no record means the editor starts a new
                    // return/exchange.
                    VelvonorEditor.abrirEditor(new DevolucaoTrocaProdutoEditorInput(),
                            "br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor");
                } catch (ValidationException e) {
                    new ErroDialog(e.getMessage())
                            .setMensagem("Ocorreu um erro ao abrir Devolução/Troca de produto")
                            .open();
                }
            }
        };
        actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

    }

    @Override
    public void createPartControl(Composite parent) {
        // Lays the form body out on a 5-column grid: row one holds the filter label and text
        // (spanning 4), row two holds "De", start date, "até", end date and the search button, and
        // the tab folder fills the rest.
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form frmNewForm = formToolkit.createForm(container);
        frmNewForm.setImage(ResourceManager.getPluginImage("devolucao/devolucao32.png"));
        formToolkit.paintBordersFor(frmNewForm);
        frmNewForm.setText("Devoluções/Trocas de produtos");
        frmNewForm.getBody().setLayout(new GridLayout(5, false));

        Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
        lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblFiltro, true, true);
        lblFiltro.setText("Filtro");

        txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
        txtFiltro.setMessage("Buscar...");
        txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Only the viewer of the visible tab is refreshed; index 0 is Todas, 1 is
                // Concluídas and anything else is treated as Canceladas.
                filtro.setSearchText(txtFiltro.getText());
                if (tabFolderDevolucoes.getSelectionIndex() == 0) {
                    tvTodas.refresh();
                } else if (tabFolderDevolucoes.getSelectionIndex() == 1) {
                    tvConcluidas.refresh();
                } else {
                    tvCanceladas.refresh();
                }
            }
        });

        // Span of 4 puts the text in the remaining four columns of the first row, after the label.
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
        gdTxtFiltro.widthHint = 350;
        txtFiltro.setLayoutData(gdTxtFiltro);
        formToolkit.adapt(txtFiltro, true, true);

        Label lblDe = new Label(frmNewForm.getBody(), SWT.NONE);
        lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDe, true, true);
        lblDe.setText("De");

        dtInicial = new DateChooserComboAdapter(frmNewForm.getBody(), SWT.BORDER, true);
        GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtInicial.widthHint = 90;
        dtInicial.setLayoutData(gdDtInicial);
        formToolkit.adapt(dtInicial);
        formToolkit.paintBordersFor(dtInicial);

        Label lblAt = new Label(frmNewForm.getBody(), SWT.NONE);
        formToolkit.adapt(lblAt, true, true);
        lblAt.setText("até");

        dtFinal = new DateChooserComboAdapter(frmNewForm.getBody(), SWT.BORDER, false);
        GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtFinal.widthHint = 90;
        dtFinal.setLayoutData(gdDtFinal);
        formToolkit.adapt(dtFinal);
        formToolkit.paintBordersFor(dtFinal);

        Button btnBuscar = new Button(frmNewForm.getBody(), SWT.NONE);
        btnBuscar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        btnBuscar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same rule as actionAtualizar: both dates must be set or only an error
                // notification appears.
                setarData();
                if (dataInicial != null && dataFinal != null) {
                    buscarPorPeriodo();
                } else {
                    NotifierHelper.notifyErro("Ocorreu um erro",
                            "Informe o período para que seja feita a busca!");
                }
            }
        });

        formToolkit.adapt(btnBuscar, true, true);
        btnBuscar.setText("Buscar");
        btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        tabFolderDevolucoes = new TabFolder(frmNewForm.getBody(), SWT.NONE);
        tabFolderDevolucoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        // Switching tabs reloads data for the newly selected tab. Unlike the button, this path
        // does not check the dates first, so null values go to the query as they are.
        tabFolderDevolucoes.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                setarData();
                buscarPorPeriodo();
            }
        });
        formToolkit.adapt(tabFolderDevolucoes);
        formToolkit.paintBordersFor(tabFolderDevolucoes);

        // Tabs are created in the order Todas, Concluídas, Canceladas. The index checks in the
        // filter listener and in buscarPorPeriodo depend on this order, so reordering tabs means
        // updating those branches.
        TabItem tbtmTodos = new TabItem(tabFolderDevolucoes, SWT.NONE);
        tbtmTodos.setText("Todas");
        tbtmTodos.setImage(ResourceManager.getPluginImage("devolucao/devolucao16.png"));

        Composite compositeTodos = new Composite(tabFolderDevolucoes, SWT.NONE);
        tbtmTodos.setControl(compositeTodos);
        formToolkit.paintBordersFor(compositeTodos);
        compositeTodos.setLayout(new GridLayout(1, false));

        tvTodas = new TableViewer(compositeTodos, SWT.BORDER | SWT.FULL_SELECTION);
        criarTab(tvTodas);

        TabItem tbtmConcluidos = new TabItem(tabFolderDevolucoes, SWT.NONE);
        tbtmConcluidos.setText("Concluídas");
        tbtmConcluidos.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));

        Composite compositeConcluidos = new Composite(tabFolderDevolucoes, SWT.NONE);
        tbtmConcluidos.setControl(compositeConcluidos);
        formToolkit.paintBordersFor(compositeConcluidos);
        compositeConcluidos.setLayout(new GridLayout(1, false));

        tvConcluidas = new TableViewer(compositeConcluidos, SWT.BORDER | SWT.FULL_SELECTION);
        criarTab(tvConcluidas);

        TabItem tbtmCancelados = new TabItem(tabFolderDevolucoes, SWT.NONE);
        tbtmCancelados.setText("Canceladas");
        tbtmCancelados.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));

        Composite compositeCancelados = new Composite(tabFolderDevolucoes, SWT.NONE);
        tbtmCancelados.setControl(compositeCancelados);
        formToolkit.paintBordersFor(compositeCancelados);
        compositeCancelados.setLayout(new GridLayout(1, false));

        tvCanceladas = new TableViewer(compositeCancelados, SWT.BORDER | SWT.FULL_SELECTION);
        criarTab(tvCanceladas);

        frmNewForm.getToolBarManager().add(actionAtualizar);
        frmNewForm.getToolBarManager().add(actionAdicionar);
        frmNewForm.getToolBarManager().update(true);
    }

    /**
     * Sets up one tab's viewer. Each row element is cast to Object[], with positions 0 id, 1
     * cancelled flag, 2 date text, 3 seller, 4 client, 5 CPF/CNPJ, and 6 to 9 the four amounts.
     * The method also adds the context menu, the double-click editor opening and the menu enabling
     * rule.
     */
    private void criarTab(TableViewer tvDevolucoes) {
        // The input is a List, which ArrayContentProvider turns into one row per element.
        tvDevolucoes.setContentProvider(ArrayContentProvider.getInstance());
        tvDevolucoes.addFilter(filtro);

        final Table tableDevolucoes = tvDevolucoes.getTable();
        tableDevolucoes.setLinesVisible(true);
        tableDevolucoes.setHeaderVisible(true);
        tableDevolucoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        formToolkit.paintBordersFor(tableDevolucoes);

        TableViewerColumn tvcId = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcId.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Every label provider below casts the element this way; an input element that is
                // not an Object[] fails here with ClassCastException.
                Object[] obj = (Object[]) element;
                if (obj[0] != null) {
                    return obj[0].toString();
                }
                return "";
            }
        });
        TableColumn tblclmnId = tvcId.getColumn();
        tblclmnId.setWidth(50);
        tblclmnId.setText("ID");

        TableViewerColumn tvcStatus = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcStatus.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[1] != null) {
                    // Status comes from the string form of position 1: "true" shows Cancelada, any
                    // other non-null value shows Concluída, and null shows a blank cell.
                    return obj[1].toString().equals("true") ? "Cancelada" : "Concluída";
                }

                return "";
            }

            public Image getImage(Object element) {
                Object[] obj = (Object[]) element;
                // Red icon only for the "true" flag; a null flag still gets the green icon even
                // though its text is blank.
                if (obj[1] != null && obj[1].toString().equals("true")) {
                    return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
                }
                return ImageEnum.ICONE_BOLA_VERDE.getImage();
            }
        });
        TableColumn tblclmnStatus = tvcStatus.getColumn();
        tblclmnStatus.setWidth(100);
        tblclmnStatus.setText("Status");

        TableViewerColumn tvcData = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcData.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[2] != null) {
                    try {
                        // Position 2 is parsed from its string form with pattern yyyy-MM-dd HH:mm
                        // and shown in the default locale's short date-time format; if parsing
                        // fails the error is logged and the cell stays blank.
                        return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[2].toString()));
                    } catch (ParseException e) {
                        log.error("Erro ao tentar converter a data de devolução. " + e);
                    }
                }
                return "";
            }
        });
        TableColumn tblclmnData = tvcData.getColumn();
        tblclmnData.setWidth(100);
        tblclmnData.setText("Data devolução");

        TableViewerColumn tvcCodigo = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[3] != null) {
                    return obj[3].toString();
                }
                return "";
            }
        });
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(140);
        tblclmnCodigo.setText("Vendedor");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[4] != null) {
                    return obj[4].toString();
                }
                return "";
            }
        });
        TableColumn tblclmnNewColumnCliente = tvcDescricao.getColumn();
        tblclmnNewColumnCliente.setWidth(200);
        tblclmnNewColumnCliente.setText("Cliente");

        TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[5] != null) {
                    return FormatterHelper.formatarCpfCnpj(obj[5].toString());
                }
                return "";
            }
        });
        TableColumn tblclmnCpfCnpj = tvcCpfCnpj.getColumn();
        tblclmnCpfCnpj.setWidth(100);
        tblclmnCpfCnpj.setText("CPF/CNPJ");

        TableViewerColumn tvcValorDevolucao = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcValorDevolucao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[6] != null) {
                    // Non-null amounts use the Brazilian currency format; a null amount is shown
                    // as zero in the default locale's currency, so its symbol can differ from the
                    // other rows when the JVM locale is not Brazilian.
                    return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
                }
                return NumberFormat.getCurrencyInstance().format(0L);
            }
        });

        TableColumn tblclmnValorDevolucao = tvcValorDevolucao.getColumn();
        tblclmnValorDevolucao.setWidth(105);
        tblclmnValorDevolucao.setText("Total devoluções");

        TableViewerColumn tvcValorTrocas = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcValorTrocas.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[7] != null) {
                    return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[7]);
                }
                return NumberFormat.getCurrencyInstance().format(0L);
            }
        });
        TableColumn tblclmnValorTrocas = tvcValorTrocas.getColumn();
        tblclmnValorTrocas.setWidth(100);
        tblclmnValorTrocas.setText("Total trocas");

        TableViewerColumn tvcValorPagamento = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcValorPagamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[8] != null) {
                    return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[8]);
                }
                return NumberFormat.getCurrencyInstance().format(0L);
            }
        });

        TableColumn tblclmnValorPagamento = tvcValorPagamento.getColumn();
        tblclmnValorPagamento.setWidth(100);
        tblclmnValorPagamento.setText("Total pago");

        TableViewerColumn tvcValorVale = new TableViewerColumn(tvDevolucoes, SWT.NONE);
        tvcValorVale.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Object[] obj = (Object[]) element;
                if (obj[9] != null) {
                    return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[9]);
                }
                return NumberFormat.getCurrencyInstance().format(0L);
            }
        });
        TableColumn tblclmnValorVale = tvcValorVale.getColumn();
        tblclmnValorVale.setWidth(120);
        tblclmnValorVale.setText("Vale compras/Troco");

        // One context menu per table, shared by the five items below; each item reads the current
        // selection of this tab's viewer when clicked.
        Menu menuDevolucaoTroca = new Menu(tableDevolucoes);
        tableDevolucoes.setMenu(menuDevolucaoTroca);

        final MenuItem mntmVisualizar = new MenuItem(menuDevolucaoTroca, SWT.NONE);
        mntmVisualizar.setImage(ResourceManager.getPluginImage("relatorio/report16.png"));
        mntmVisualizar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Nothing happens without a selection, and more than one row only shows a warning.
                // With exactly one row, the id at position 0 is parsed as a long, so a non-numeric
                // id throws NumberFormatException.
                List<Object[]> objects = SelectionHelper.getObjects(tvDevolucoes.getSelection());
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                if (objects.size() > 1) {
                    NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma devolução/troca!");
                    return;
                }

                DevolucaoTrocaProduto aux = service.find(Long.parseLong(objects.get(0)[0]
                        .toString()));
                // The dialog answer decides the layout: 1000 shows the A4 receipt, 1001 takes the
                // receipt path below, and any other value, such as the cancel button, does
                // nothing.
                int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o comprovante?",
                        "Folha A4",
                        ResourceManager.getPluginImage("relatorio/report16.png"),
                        "Cupom",
                        ResourceManager.getPluginImage("impressora/impressora16.png"),
                        "Cancelar",
                        null
                );

                if (ret == 1000) {
                    visualizarComprovante(aux, TipoImpressoraEnum.IMPRESSAO_A4);
                } else if (ret == 1001) {
                    // For the receipt choice, a configured A4 type or a missing type is replaced by
                    // IMPRESSAO_80MM, so this option never produces an A4 layout.
                    if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca() == null
                            || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca().equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
                        visualizarComprovante(aux, TipoImpressoraEnum.IMPRESSAO_80MM);
                    } else {
                        visualizarComprovante(aux, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca());
                    }
                }
            }
        });
        mntmVisualizar.setText("Visualizar comprovante");

        final MenuItem mntmReimprimir = new MenuItem(menuDevolucaoTroca, SWT.NONE);
        mntmReimprimir.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));
        mntmReimprimir.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<Object[]> objects = SelectionHelper.getObjects(tvDevolucoes.getSelection());
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                if (objects.size() > 1) {
                    NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma devolução/troca!");
                    return;
                }

                // Printing follows the same single-selection rule as viewing and goes straight to
                // the printer type configured for the logged-in company.
                DevolucaoTrocaProduto aux = service.find(Long.parseLong(objects.get(0)[0]
                        .toString()));
                // With no printer type configured, the click does nothing and shows no message.
                if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca() != null) {
                    imprimirComprovante(aux, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca());
                }
            }
        });
        mntmReimprimir.setText("Imprimir comprovante");

        final MenuItem mntmCancelar = new MenuItem(menuDevolucaoTroca, SWT.NONE);
        mntmCancelar.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
        mntmCancelar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<Object[]> objects = SelectionHelper.getObjects(tvDevolucoes.getSelection());
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                if (objects.size() > 1) {
                    NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma devolução/troca!");
                    return;
                }

                DevolucaoTrocaProduto aux = service.find(Long.parseLong(objects.get(0)[0]
                        .toString()));
                // The service must hold the record before excluirDesativarRegistro runs, because
                // the call takes no argument.
                service.setDevolucaoTroca(aux);
                // Only an OK status refreshes the list and confirms; any other status gets no
                // message from this handler.
                if (service.excluirDesativarRegistro().isOK()) {
                    // Reuses the refresh action, so the reload re-reads the pickers and needs both
                    // dates to be set.
                    actionAtualizar.run();
                    MessageHelper.openInformation("Devolução/Troca cancelada com sucesso.");
                }
            }
        });
        mntmCancelar.setText("Cancelar Devolução/Troca");
        
        final MenuItem mntmTrocarVendedor = new MenuItem(menuDevolucaoTroca, SWT.NONE);
        mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<Object[]> objects = SelectionHelper.getObjects(tvDevolucoes.getSelection());
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                if (objects.size() > 1) {
                    NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma devolução/troca!");
                    return;
                }

                DevolucaoTrocaProduto aux = service.find(Long.parseLong(objects.get(0)[0]
                        .toString()));
                // Loads the full record so trocarVendedor can read the current seller and save the
                // change.
                trocarVendedor(aux);
            }
        });
        mntmTrocarVendedor.setText("Trocar vendedor");
        mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));        

        final MenuItem mntmAlterarEntregador = new MenuItem(menuDevolucaoTroca, SWT.NONE);
        mntmAlterarEntregador.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Unlike the other items, this one accepts several selected rows and applies one
                // chosen deliverer to every one of them.
                List<DevolucaoTrocaProduto> list = Lists.newArrayList();
                List<Object[]> objects = SelectionHelper.getObjects(tvDevolucoes.getSelection());
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                for (Object[] obj : objects) {
                    // Each selected row costs one service.find call, and all records are loaded
                    // before the dialog opens.
                    DevolucaoTrocaProduto aux = service.find(Long.parseLong(obj[0]
                            .toString()));
                    list.add(aux);
                }
                if (list != null && !list.isEmpty()) {
                    Entregador entregador = DialogHelper.openEntregadorSelectionDialog();
                    // A null dialog result means the user backed out, so no record is changed.
                    if (entregador == null) {
                        return;
                    }
                    for (DevolucaoTrocaProduto devolucaoTrocaProd : list) {
                        service.alterarEntregador(devolucaoTrocaProd, entregador);
                    }
                    // Success is reported once after the loop, whatever alterarEntregador did for
                    // each record.
                    NotifierHelper.notifySuccess("Alterado entregador com sucesso", "Alterado entregador com sucesso!");
                }
            }
        });
        mntmAlterarEntregador.setImage(ImageEnum.ICONE_FUNCIONARIO_PEQUENO.getImage());
        mntmAlterarEntregador.setText("Alterar entregador");

        tvDevolucoes.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // A double click with nothing selected returns; otherwise the record is loaded by
                // its id and opened in the editor for editing.
                Object[] selecionado = (Object[]) SelectionHelper.getObject(tvDevolucoes.getSelection());
                if (selecionado == null) {
                    return;
                }
                DevolucaoTrocaProduto devolucao = service.find(Long.parseLong(selecionado[0]
                        .toString()));
                VelvonorEditor.abrirEditor(new DevolucaoTrocaProdutoEditorInput(devolucao),
                        "br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor");
            }
        });

        // Cancel, change seller and change deliverer follow habilitarMenuItem on every selection
        // change, while view and print stay enabled. Before the first selection change, every item
        // keeps its default enabled state.
        tvDevolucoes.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {

                mntmCancelar.setEnabled(habilitarMenuItem(tvDevolucoes));
                mntmTrocarVendedor.setEnabled(habilitarMenuItem(tvDevolucoes));
                mntmAlterarEntregador.setEnabled(habilitarMenuItem(tvDevolucoes));
            }
        });
    }

    @Override
    public void setFocus() {
        // Every time the view gains focus the list is queried again; with empty pickers this shows
        // the missing-period notification.
        actionAtualizar.run();
    }

    /**
     * Shows the receipt for one record in the given layout without sending it to the printer; an
     * ExecutionException is only logged, and the user gets no message.
     */
    public void visualizarComprovante(final DevolucaoTrocaProduto av, TipoImpressoraEnum tipoImpressora) {
        try {
            ShowDevolucaoTrocaProdutosCommand command = new ShowDevolucaoTrocaProdutosCommand(av);
            command.setTipoImpressoraDevolucao(tipoImpressora);
            command.setImprimirAutomaticamente(false);
            command.execute(null);
        } catch (ExecutionException e) {
            log.error(e);
        }
    }

    /**
     * Same command as visualizarComprovante, but with automatic printing turned on; failures are
     * likewise only logged.
     */
    public void imprimirComprovante(final DevolucaoTrocaProduto devolucao, TipoImpressoraEnum tipoImpressora) {
        try {
            ShowDevolucaoTrocaProdutosCommand command = new ShowDevolucaoTrocaProdutosCommand(devolucao);
            command.setTipoImpressoraDevolucao(tipoImpressora);
            command.setImprimirAutomaticamente(true);
            command.execute(null);
        } catch (ExecutionException e) {
            log.error(e);
        }
    }

    /**
     * SETA DATA NOS ATRIBUTOS
     */
    private void setarData() {
        // Copies the picker values into fields that are read later by the query job and the action
        // checks; an empty picker gives null.
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }

    /**
     * Runs the query in a Job and fills the table when it finishes. The result list is local to
     * each call, and the job and its done listener share it, so overlapping searches never share
     * one list.
     */
    public void buscarPorPeriodo() {
        final List<DevolucaoTrocaProduto> devolucoesBuscadas = new ArrayList<>();
        final Job jobConsultaDevolucoes;

        jobConsultaDevolucoes = new Job("Buscando devoluções/trocas...") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Buscando no período informado", IProgressMonitor.UNKNOWN);
                    // Emptied at the start of each run, so a rescheduled job does not add to
                    // earlier results.
                    devolucoesBuscadas.clear();
                    // The tab folder may only be read on the UI thread, so this block, the service
                    // query included, runs through syncExec and blocks the UI thread until it
                    // returns.
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against the view being closed before the job ran; the list
                            // then stays empty.
                            if (tabFolderDevolucoes == null || tabFolderDevolucoes.isDisposed()) {
                                return;
                            }
                            if (tabFolderDevolucoes.getSelectionIndex() == 0) {
                                // The third argument follows the tab: null for all records (index
                                // 0), false for not cancelled (index 1) and true for cancelled
                                // (index 2).
                                devolucoesBuscadas.addAll(service.findAllPeriodoOptimized(dataInicial, dataFinal, null));
                            } else if (tabFolderDevolucoes.getSelectionIndex() == 1) {
                                devolucoesBuscadas.addAll(service.findAllPeriodoOptimized(dataInicial, dataFinal, false));
                            } else if (tabFolderDevolucoes.getSelectionIndex() == 2) {
                                devolucoesBuscadas.addAll(service.findAllPeriodoOptimized(dataInicial, dataFinal, true));
                            }
                        }
                    });

                    return Status.OK_STATUS;
                } catch (Exception e) {
                    log.error(e);
                    // Any exception becomes an error status carrying its message; the done
                    // listener below still runs and shows whatever the list holds, often an empty
                    // table.
                    return MessageHelper.createErrorStatus(e.getMessage());
                } finally {
                    monitor.worked(50);
                    monitor.done();
                }
            }
        };
        // done runs on a worker thread whatever the result, so the table update is posted to the
        // UI thread with asyncExec.
        jobConsultaDevolucoes.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (tabFolderDevolucoes == null || tabFolderDevolucoes.isDisposed()) {
                            return;
                        }
                        // The selected tab is read again here, so results land in whichever tab is
                        // selected when the job ends; each viewer is also checked for disposal
                        // first.
                        if (tabFolderDevolucoes.getSelectionIndex() == 0 && tvTodas != null && !tvTodas.getTable().isDisposed()) {
                            tvTodas.setInput(devolucoesBuscadas);
                            tvTodas.refresh();
                        } else if (tabFolderDevolucoes.getSelectionIndex() == 1 && tvConcluidas != null && !tvConcluidas.getTable().isDisposed()) {
                            tvConcluidas.setInput(devolucoesBuscadas);
                            tvConcluidas.refresh();
                        } else if (tabFolderDevolucoes.getSelectionIndex() == 2 && tvCanceladas != null && !tvCanceladas.getTable().isDisposed()) {
                            tvCanceladas.setInput(devolucoesBuscadas);
                            tvCanceladas.refresh();
                        }
                    }
                });
            }
        });
        // Marks the job as user-initiated, so the workbench reports its progress to the user
        // instead of running it silently.
        jobConsultaDevolucoes.setUser(true);
        jobConsultaDevolucoes.schedule();
    }


    /**
     * Verifica se o registro selecionado não está cancelado
     * @param table
     * @return true(devolução/troca não cancelada) ou false(nenhuma seleção, cancelada ou sistema bloqueado)
     */
    private boolean habilitarMenuItem(TableViewer table) {
        // Checks run in order: a blocked system disables everything, then no selection disables,
        // then only a non-null flag other than "true" enables. A null flag therefore disables the
        // items even though its row shows the green icon.
        if (BloqueioSistemaHelper.isSistemaBloquado()) {
            return false;
        }
        Object[] devolucao = (Object[]) SelectionHelper.getObject(table.getSelection());
        if (devolucao == null) {
            return false;
        }
        if (devolucao[1] != null && !devolucao[1].toString().equals("true")) {
            return true;
        }
        return false;
    }

    public void trocarVendedor(DevolucaoTrocaProduto devolucaoTroca) {
        // The preference flag is passed to the selection dialog; a null result means the user
        // chose no one and nothing changes.
        Funcionario funcNovo = DialogHelper.openSelectionTrocaVendedor(PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
        if (funcNovo == null) {
            return;
        }

        String texto;
        Funcionario funcAntigo = devolucaoTroca.getVendedor();

        // The question depends on whether the record already has a seller: adding one or replacing
        // the current one.
        if (funcAntigo == null) {
            texto = String.format("Deseja adicionar o vendedor [%s]?", funcNovo.getCodigoNome());
        } else {
            texto = String.format("Deseja trocar o funcionário [%s] por [%s]?", funcAntigo.getCodigoNome(), funcNovo.getCodigoNome());
        }

        // The seller is saved only when the dialog returns YES_ID. Any other answer leaves the record
        // unchanged.
        if (MessageHelper.openQuestionWarnYesNo(texto) != IDialogConstants.YES_ID) {
            return;
        }

        try {
            // The seller is set on the loaded entity before saving; if salvar throws, the
            // in-memory record keeps the new seller, the error is logged and notified, and the
            // list is not reloaded.
            devolucaoTroca.setVendedor(funcNovo);
            service.salvar(devolucaoTroca);
            // Reloads the current tab so the Vendedor column shows the saved seller.
            buscarPorPeriodo();
        } catch (Exception e) {
            log.error(e);
            NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao alterar o vendedor da consignação");
        }
    }
}
