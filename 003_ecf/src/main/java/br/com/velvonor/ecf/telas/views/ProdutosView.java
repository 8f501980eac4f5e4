package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroProdutosCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowMovimentacaoEstoqueDetalhadoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.AtualizacaoManualValorProdutoDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.LiquidacaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosNCMEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PromocaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Eclipse view part whose actions are built in the constructor and whose widgets are built in
 * createPartControl; the tab folder, tables and text fields stay null until then, which is why
 * every reload path checks tabFolder before touching them.
 */
public class ProdutosView extends ViewPart
{

    /**
     * Part id under which the workbench registers and opens this view; it must match the id used
     * wherever the view is declared or shown.
     */
    public static final String ID = "br.com.velvonor.ecf.produtoView";
    /**
     * Toolkit bound to the default display; the form, the section, the labels, the buttons and the
     * tables are created or adapted through it so they share one look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Logger log = Logger.getLogger(ProdutosView.class);
    /**
     * One filter instance added to both table viewers and bound to the free-text search field, so
     * a change of its searchText affects whichever tab is showing.
     */
    private ProdutoFilter filtro = new ProdutoFilter();
    /**
     * Shared view model used for the list queries, the single-product lookups and the deactivation
     * save; setProduto leaves the last deactivated product held in it.
     */
    private ProdutoViewModel viewModel = new ProdutoViewModel();
    /**
     * Rows from the last query of the "Não Parametrizados" tab; each element is an Object[] read
     * by fixed positions in criarTableViewer, and each reload replaces the list rather than
     * editing it.
     */
    private List<Object[]> naoParametrizados;
    private List<Object[]> todosProdutos;
    /**
     * Maps from proposal text to record id, loaded once when the view is constructed; accepted
     * autocomplete proposals are resolved through these maps, and a proposal whose text is not a
     * key is ignored.
     */
    private final Map<String, Long> mapDepartamento = new DepartamentoService().getMapDepartamento();
    private final Map<String, Long> mapSubdepartamento = new SubdepartamentoService().getMapSubdepartamento();
    private final Map<String, Long> mapMarca = new MarcaService().getMapMarca();
    private final Map<String, Long> mapFornecedor = new ClienteFornecedorService().getMapCliente();
    /**
     * Entity filters passed to every query; each is null when the user has not picked one or has
     * cleared it.
     */
    private Departamento filtroDepartamento;
    private Subdepartamento filtroSubdepartamento;
    private ClienteFornecedor filtroFornecedor;
    private Marca filtroMarca;
    /**
     * Toolbar actions created in the constructor and added to the form toolbar at the end of
     * createPartControl.
     */
    private Action actionAtualizarTabela;
    private Action actionAdicionarProduto;
    private Action actionAtualizarValorProduto;
    private TableViewer tvProdutos;
    private TableViewer tvNaoParametrizados;
    private TabFolder tabFolder;
    private Text txtFiltro;
    private Text txtCodigoInternoEan;
    private Text txtDepartamento;
    private Text txtSubdepartamento;
    private Text txtMarca;
    private Text txtFornecedor;
    private Text txtCodigoFabricante;
    /**
     * Kept as a field because the selection listener of tvProdutos enables or disables it, and
     * that listener is registered before the item itself is created.
     */
    private MenuItem mntmLancarPromocao;
    /**
     * Number of decimal places for the two price columns, read from preferences once when the view
     * is built; a later preference change shows only in a newly created view.
     */
    private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());

    /**
     * Actions are created here, before the workbench calls createPartControl, because the controls
     * built there add them to the toolbar and run them.
     */
    public ProdutosView()
    {
        createActions();
    }

    /**
     * Builds the three toolbar actions; only the refresh action touches view state, while the
     * other two just open a command or a dialog.
     */
    private void createActions()
    {
        // Refresh action: clears the entity filters, reloads the visible tab in a background job
        // and redraws its table once the job ends.
        actionAtualizarTabela = new Action("Atualizar tabela")
        {
            @Override
            public void run()
            {

                // Clears the four entity filters first, so the reload below sends null for each of
                // them; the free-text field and both code fields keep their text.
                limparFiltros();

                // Background job that reloads the current tab; storing the result happens in run,
                // and redrawing the table happens in the done listener.
                Job jobConsulta = new Job("Buscando produtos")
                {
                    @Override
                    protected IStatus run(final IProgressMonitor monitor)
                    {
                        try
                        {
                            monitor.beginTask("Buscando os produtos conforme os filtros", IProgressMonitor.UNKNOWN);

                            // The query is called inside syncExec, so it runs on the UI thread
                            // while the job thread blocks until it returns; it reads the widgets'
                            // text and the selected tab, and SWT allows that only on the UI
                            // thread.
                            Display.getDefault().syncExec(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    // Returns quietly if the view was closed, or never built,
                                    // while the job waited to run.
                                    if (tabFolder == null || tabFolder.isDisposed()) return;

                                    if (tabFolder.getSelectionIndex() == 0)
                                    {
                                        todosProdutos.clear();
                                        // Unlike atualizarFiltro, this query uses only the
                                        // free-text field as search text and ignores the internal
                                        // code/EAN field.
                                        todosProdutos = viewModel.findAllFiltersForProdutosView(txtFiltro.getText(), filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor);
                                    }
                                    else if (tabFolder.getSelectionIndex() == 1)
                                    {
                                        naoParametrizados.clear();
                                        naoParametrizados = viewModel.findAllFiltersNaoParametrizadoForProdutosView(txtFiltro.getText(), filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor);
                                    }

                                }
                            });

                            // When the query throws, the exception is logged and turned into an
                            // error status for the job instead of propagating out of run.
                            return Status.OK_STATUS;
                        }
                        catch (Exception e)
                        {
                            log.error("Ocorreu um erro ao atualizar os produtos", e);
                            return MessageHelper.createErrorStatus(e.getMessage());
                        }
                        finally
                        {
                            // Runs whether the query succeeded or failed, so the progress entry
                            // always ends.
                            monitor.worked(50);
                            monitor.done();
                        }
                    }

                };

                // The done listener fires after run returns, on a non-UI thread, so the table
                // update is posted back to the UI thread with asyncExec.
                jobConsulta.addJobChangeListener(new JobChangeAdapter()
                {
                    @Override
                    public void done(final IJobChangeEvent event)
                    {
                        Display.getDefault().asyncExec(() -> {

                            if (tabFolder == null || tabFolder.isDisposed()) return;

                            // The tab is checked again because the user may have switched tabs
                            // during the query; the list of the now visible tab is pushed. This
                            // also runs after a failed job, showing that list as it was left.
                            if (tabFolder.getSelectionIndex() == 0 && tvProdutos != null && !tvProdutos.getTable().isDisposed())
                            {
                                atualizaTabelaProdutos();
                            }
                            else if (tabFolder.getSelectionIndex() == 1 && tvNaoParametrizados != null && !tvNaoParametrizados.getTable().isDisposed())
                            {
                                atualizaTabelaProdutosNaoParametrizados();
                            }
                        });
                    }
                });

                // Marks the job as user-initiated, so the platform may show its progress to the
                // user; scheduling starts it without delay.
                jobConsulta.setUser(true);
                jobConsulta.schedule();
            }
        };

        actionAtualizarTabela.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

        // Runs the product registration command with no product set, whereas the double-click
        // handler sets the selected product first.
        actionAdicionarProduto = new Action("Adicionar produto (CTRL+ALT+P)")
        {
            @Override
            public void run()
            {
                OpenCadastroProdutosCommand openCadastroProduto = new OpenCadastroProdutosCommand();
                openCadastroProduto.executeCommand();
            }
        };
        actionAdicionarProduto.setDescription("");
        actionAdicionarProduto.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
        // Opens the manual price-update dialog; the table is not reloaded here, so new prices show
        // at the next reload.
        actionAtualizarValorProduto = new Action("Atualização manual de valor do produto")
        {
            @Override
            public void run()
            {
                AtualizacaoManualValorProdutoDialog atualizaDialog = new AtualizacaoManualValorProdutoDialog();
                atualizaDialog.open();
            }
        };
        actionAtualizarValorProduto.setImageDescriptor(ResourceManager.getPluginImageDescriptor("estoque/exchange16.png"));
    }

    /**
     * Builds the form from top to bottom: a collapsible filter section, the tab folder with both
     * tables, a hint label and then the toolbar actions.
     */
    @Override
    public void createPartControl(Composite parent)
    {
        Form formProdutos = formToolkit.createForm(parent);
        formProdutos.setImage(ResourceManager.getPluginImage("produto/produto32.png"));
        formToolkit.paintBordersFor(formProdutos);
        formProdutos.setText("Produtos");
        formProdutos.getBody().setLayout(new GridLayout(1, false));

        // Collapsible section titled Filtros that starts expanded; collapsing it hides the filter
        // controls without resetting any filter.
        Section sctnFiltros = formToolkit.createSection(formProdutos.getBody(), Section.TWISTIE | Section.TITLE_BAR);

        sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnFiltros);
        sctnFiltros.setText("Filtros");
        sctnFiltros.setExpanded(true);

        Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
        formToolkit.paintBordersFor(compositeFiltros);
        sctnFiltros.setClient(compositeFiltros);
        // Sixteen grid columns; each header label spans the controls beneath it. For example,
        // Departamento spans 3 for its text field plus its select and clear buttons, and the spans
        // of both rows add up to 16.
        compositeFiltros.setLayout(new GridLayout(16, false));

        Label lblBuscar = new Label(compositeFiltros, SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblBuscar, true, true);
        lblBuscar.setText("Buscar");

        Label lblConsultarProduto = new Label(compositeFiltros, SWT.NONE);
        formToolkit.adapt(lblConsultarProduto, true, true);
        lblConsultarProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        lblConsultarProduto.setText("Consultar código interno/EAN");

        Label lblConsultarCodigoFornecedor = new Label(compositeFiltros, SWT.NONE);
        formToolkit.adapt(lblConsultarCodigoFornecedor, true, true);
        lblConsultarCodigoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblConsultarCodigoFornecedor.setText("Consultar código fabricante");

        Label lblDepartamento = new Label(compositeFiltros, SWT.NONE);
        lblDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        formToolkit.adapt(lblDepartamento, true, true);
        lblDepartamento.setText("Departamento");

        Label lblSubdepartamento = new Label(compositeFiltros, SWT.NONE);
        lblSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        formToolkit.adapt(lblSubdepartamento, true, true);
        lblSubdepartamento.setText("Subdepartamento");

        Label lblMarca = new Label(compositeFiltros, SWT.NONE);
        lblMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        formToolkit.adapt(lblMarca, true, true);
        lblMarca.setText("Marca");

        Label lblFornecedor = new Label(compositeFiltros, SWT.NONE);
        lblFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        lblFornecedor.setText("Fornecedor");
        formToolkit.adapt(lblFornecedor, true, true);

        // Free-text search; typing does not reload directly but goes through bindFiltro, which
        // forwards the text after a pause.
        txtFiltro = formToolkit.createText(compositeFiltros, "", SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        GridData gd_txtFiltro = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // The minimum width keeps the search field usable when the sixteen columns share a narrow
        // view.
        gd_txtFiltro.minimumWidth = 250;
        txtFiltro.setLayoutData(gd_txtFiltro);
        txtFiltro.setMessage("Filtro...");
        bindFiltro(txtFiltro);

        // Pressing Return in this field opens a single product by internal code or EAN instead of
        // filtering the list.
        txtCodigoInternoEan = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        txtCodigoInternoEan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        txtCodigoInternoEan.addTraverseListener((e) -> {
            if (e.detail == SWT.TRAVERSE_RETURN)
            {
                // Cancels the traversal the Return key would otherwise trigger, so only the lookup
                // below runs.
                e.doit = false;
                String codigo = txtCodigoInternoEan.getText().trim();

                // An empty field, after trimming spaces, means a plain reload; it goes through the
                // refresh action, so the entity filters are cleared as well.
                if (codigo == null || codigo.isEmpty())
                {
                    actionAtualizarTabela.run();
                }
                else
                {
                    // Single-product lookup; when a product is found, the product editor opens and
                    // the field keeps its text.
                    Produto produto = viewModel.findByCodigoInternoOrEAN(codigo);

                    if (produto != null)
                    {
                        VelvonorEditor.abrirEditor(new ProdutoEditorInput(produto), "br.com.velvonor.ecf.produtoEditor");
                    }
                    else
                    {
                        // On a miss, the text is selected so the next keystrokes replace it, and
                        // the list is reloaded. Because atualizarFiltro falls back to this field's
                        // text when the free-text field is empty, the list then shows what matches
                        // the code typed.
                        NotifierHelper.notifyWarn("Atenção!", "Produto não encontrado.");
                        txtCodigoInternoEan.selectAll();
                        atualizarFiltro();
                    }
                }
            }
        });
        formToolkit.adapt(txtCodigoInternoEan, true, true);

        Button btnLimparCodInternoEan = new Button(compositeFiltros, SWT.NONE);
        btnLimparCodInternoEan.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Clears the code and reloads; with an empty free-text field, the query then
                // receives an empty search text.
                txtCodigoInternoEan.setText("");
                atualizarFiltro();
            }
        });

        formToolkit.adapt(btnLimparCodInternoEan, true, true);
        btnLimparCodInternoEan.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        txtCodigoFabricante = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        txtCodigoFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Same Return handling as the internal code field, but the lookup is by manufacturer code,
        // and after a hit the field is emptied.
        txtCodigoFabricante.addTraverseListener((e) -> {
            if (e.detail == SWT.TRAVERSE_RETURN)
            {
                e.doit = false;
                String codigo = txtCodigoFabricante.getText().trim();

                if (codigo == null || codigo.isEmpty())
                {
                    actionAtualizarTabela.run();
                }
                else
                {
                    Produto produto = viewModel.findByCodigoFabricante(codigo);

                    if (produto != null)
                    {
                        VelvonorEditor.abrirEditor(new ProdutoEditorInput(produto), "br.com.velvonor.ecf.produtoEditor");
                        txtCodigoFabricante.setText("");
                    }
                    else
                    {
                        NotifierHelper.notifyWarn("Atenção!", "Produto não encontrado.");
                        txtCodigoFabricante.selectAll();
                        // atualizarFiltro never uses the manufacturer code as search text, so this
                        // reload lists products by the other fields only.
                        atualizarFiltro();
                    }
                }
            }
        });
        formToolkit.adapt(txtCodigoFabricante, true, true);

        txtDepartamento = new Text(compositeFiltros, SWT.BORDER);
        txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtDepartamento, true, true);
        // Typing alone never sets this filter; it only clears it once the field becomes empty. A
        // department is set only by accepting a proposal or through the select dialog.
        txtDepartamento.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent e)
            {
                if (txtDepartamento.getText().isEmpty())
                {
                    filtroDepartamento = null;
                    atualizarFiltro();
                }
            }
        });
        // Autocomplete built from the department list when the part is created; accepting a
        // proposal resolves its text to an id through mapDepartamento and then loads that
        // department.
        new SimpleAutoComplete(txtDepartamento, new DepartamentoService().getDepartamentoAutoComplete(), new IContentProposalListener()
        {
            @Override
            public void proposalAccepted(final IContentProposal proposal)
            {
                if (mapDepartamento.containsKey(proposal.getContent()))
                {
                    // A new service instance fetches the entity by id; the filter holds the entity
                    // object, not the id.
                    filtroDepartamento = new DepartamentoService().find(mapDepartamento.get(proposal.getContent()));
                    atualizarFiltro();
                }
            }
        });

        Button btnSelecionarDepartamento = new Button(compositeFiltros, SWT.NONE);
        btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The dialog result replaces the filter directly; the text field is updated and
                // the list reloaded only when a department comes back.
                filtroDepartamento = DialogHelper.openDepartamentoSelectionDialog();
                if (filtroDepartamento != null)
                {
                    txtDepartamento.setText(filtroDepartamento.getNomeExibicao());
                    atualizarFiltro();
                }
            }
        });
        formToolkit.adapt(btnSelecionarDepartamento, true, true);
        btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        // Each clear button resets the text, then the filter object, then reloads, in that order,
        // so the reload already sees null.
        Button btnLimparDepartamento = new Button(compositeFiltros, SWT.NONE);
        btnLimparDepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                txtDepartamento.setText("");
                filtroDepartamento = null;
                atualizarFiltro();
            }
        });
        formToolkit.adapt(btnLimparDepartamento, true, true);
        btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        txtSubdepartamento = new Text(compositeFiltros, SWT.BORDER);
        txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtSubdepartamento, true, true);
        // Same clearing rule as the department field: the filter becomes null when a key leaves
        // the field empty.
        txtSubdepartamento.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent e)
            {
                if (txtSubdepartamento.getText().isEmpty())
                {
                    filtroSubdepartamento = null;
                    atualizarFiltro();
                }
            }
        });
        // Subdepartment proposals come from the whole list, not only from the selected
        // department's subdepartments.
        new SimpleAutoComplete(txtSubdepartamento, new SubdepartamentoService().getSubdepartamentoAutoComplete(), new IContentProposalListener()
        {
            @Override
            public void proposalAccepted(final IContentProposal proposal)
            {
                if (mapSubdepartamento.containsKey(proposal.getContent()))
                {
                    filtroSubdepartamento = new SubdepartamentoService().find(mapSubdepartamento.get(proposal.getContent()));
                    atualizarFiltro();
                }
            }
        });

        Button btnSelecionarSubdepartamento = new Button(compositeFiltros, SWT.NONE);
        formToolkit.adapt(btnSelecionarSubdepartamento, true, true);
        btnSelecionarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarSubdepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // With a department selected, the dialog is opened for that department; otherwise
                // the overload without arguments is used.
                filtroSubdepartamento = (filtroDepartamento != null) ? DialogHelper.openSubdepartamentoSelectionDialog(filtroDepartamento)
                        : DialogHelper.openSubdepartamentoSelectionDialog();
                if (filtroSubdepartamento != null)
                {
                    txtSubdepartamento.setText(filtroSubdepartamento.getNomeExibicao());
                    atualizarFiltro();
                }
            }
        });

        Button btnLimparSubdepartamento = new Button(compositeFiltros, SWT.NONE);
        formToolkit.adapt(btnLimparSubdepartamento, true, true);
        btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                txtSubdepartamento.setText("");
                filtroSubdepartamento = null;
                atualizarFiltro();
            }
        });

        txtMarca = new Text(compositeFiltros, SWT.BORDER);
        txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtMarca, true, true);
        // Same key and proposal handling as the department field, applied to the brand filter.
        txtMarca.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent e)
            {
                if (txtMarca.getText().isEmpty())
                {
                    filtroMarca = null;
                    atualizarFiltro();
                }
            }
        });
        new SimpleAutoComplete(txtMarca, new MarcaService().getMarcaAutoComplete(), new IContentProposalListener()
        {
            @Override
            public void proposalAccepted(final IContentProposal proposal)
            {
                if (mapMarca.containsKey(proposal.getContent()))
                {
                    filtroMarca = new MarcaService().find(mapMarca.get(proposal.getContent()));
                    atualizarFiltro();
                }
            }
        });

        Button btnSelecionarMarca = new Button(compositeFiltros, SWT.NONE);
        formToolkit.adapt(btnSelecionarMarca, true, true);
        btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarMarca.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                filtroMarca = DialogHelper.openMarcaSelectionDialog();
                if (filtroMarca != null)
                {
                    // The brand field shows the description, while the department and
                    // subdepartment fields show getNomeExibicao.
                    txtMarca.setText(filtroMarca.getDescricao());
                    atualizarFiltro();
                }
            }
        });

        Button btnLimparMarca = new Button(compositeFiltros, SWT.NONE);
        formToolkit.adapt(btnLimparMarca, true, true);
        btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparMarca.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                txtMarca.setText("");
                filtroMarca = null;
                atualizarFiltro();
            }
        });

        txtFornecedor = new Text(compositeFiltros, SWT.BORDER);
        txtFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Same clearing rule for the supplier filter.
        txtFornecedor.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent e)
            {
                if (txtFornecedor.getText().isEmpty())
                {
                    filtroFornecedor = null;
                    atualizarFiltro();
                }
            }
        });
        formToolkit.adapt(txtFornecedor, true, true);
        // Supplier proposals and mapFornecedor both come from ClienteFornecedorService, and a
        // proposal is applied only if its text is a key of that map.
        new SimpleAutoComplete(txtFornecedor, new ClienteFornecedorService().getCliForAutoComplete(), new IContentProposalListener()
        {
            @Override
            public void proposalAccepted(final IContentProposal proposal)
            {
                if (mapFornecedor.containsKey(proposal.getContent()))
                {
                    filtroFornecedor = new ClienteFornecedorService().find(mapFornecedor.get(proposal.getContent()));
                    atualizarFiltro();
                }
            }
        });

        Button btnSelecionarFornecedor = new Button(compositeFiltros, SWT.NONE);
        btnSelecionarFornecedor.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                filtroFornecedor = DialogHelper.openFornecedoresSelectionDialog();
                if (filtroFornecedor != null)
                {
                    // The field shows the text returned by getFantasiaCpfCnpj for the chosen
                    // record.
                    txtFornecedor.setText(filtroFornecedor.getFantasiaCpfCnpj());
                    atualizarFiltro();
                }
            }
        });
        formToolkit.adapt(btnSelecionarFornecedor, true, true);
        btnSelecionarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparFornecedor = new Button(compositeFiltros, SWT.NONE);
        btnLimparFornecedor.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                txtFornecedor.setText("");
                filtroFornecedor = null;
                atualizarFiltro();
            }
        });
        formToolkit.adapt(btnLimparFornecedor, true, true);
        btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        // Two selection listeners sit on this folder and run in registration order: the first
        // reloads the newly selected tab through the view model, and the second pushes that tab's
        // in-memory list into its table.
        tabFolder = new TabFolder(formProdutos.getBody(), SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tabFolder.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent event)
            {
                atualizarFiltro();
            }
        });
        formToolkit.adapt(tabFolder);
        formToolkit.paintBordersFor(tabFolder);
        // Finds the selected item among the items by equality and refreshes it by its text, which
        // amounts to calling atualizaTabelaTabClicada once with the selected item.
        tabFolder.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                TabItem selectedItem = tabFolder.getSelection()[0];

                for (TabItem tabItem : tabFolder.getItems())
                {
                    if (tabItem.equals(selectedItem))
                        atualizaTabelaTabClicada(selectedItem);
                }
            }
        });

        criarTabItemTodos();
        criarTabItemNaoParametrizados();

        Label lblMensagemAtalho = new Label(formProdutos.getBody(), SWT.NONE);
        lblMensagemAtalho.setText("Utilize a tecla de atalho (CTRL+ALT+P) para adicionar um novo produto");
        lblMensagemAtalho.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
        formToolkit.adapt(lblMensagemAtalho, true, true);

        // Toolbar items appear in the order they are added.
        formProdutos.getToolBarManager().add(actionAtualizarValorProduto);
        formProdutos.getToolBarManager().add(actionAdicionarProduto);
        formProdutos.getToolBarManager().add(actionAtualizarTabela);
        // Forces the toolbar to rebuild, so the three actions show right away.
        formProdutos.getToolBarManager().update(true);
    }

    private void criarTabItemTodos()
    {
        TabItem tbtmTodos = new TabItem(tabFolder, SWT.NONE);
        tbtmTodos.setText("Todos");
        tbtmTodos.setImage(ResourceManager.getPluginImage("produto/produto16.png"));

        Composite compositeTodos = new Composite(tabFolder, SWT.NONE);
        tbtmTodos.setControl(compositeTodos);
        formToolkit.paintBordersFor(compositeTodos);
        compositeTodos.setLayout(new GridLayout(1, false));

        tvProdutos = new TableViewer(compositeTodos, SWT.BORDER | SWT.FULL_SELECTION);
        // Enables "Lançar promoção" for zero or one selected rows and disables it for more; its
        // handler reads a single row, while liquidation below takes several.
        tvProdutos.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                List<Object[]> selecionados = SelectionHelper.getObjects(tvProdutos.getSelection());
                if (selecionados != null)
                {
                    if (selecionados.size() > 1)
                    {
                        mntmLancarPromocao.setEnabled(false);
                    }
                    else
                    {
                        mntmLancarPromocao.setEnabled(true);
                    }
                }
            }
        });

        // The columns must exist before the loop below attaches click listeners to them.
        criarTableViewer(tvProdutos);

        for (TableColumn column : tvProdutos.getTable().getColumns())
        {
            column.addListener(SWT.Selection, (event) -> {
                TabelaHelper.atualizaTabelaColumnClicada(tvProdutos, todosProdutos);
            });
        }

        // The context menu is attached to the table control, so it opens on right-clicks anywhere
        // in the table, with or without a selected row.
        Menu menuTodos = new Menu(tvProdutos.getTable());
        tvProdutos.getTable().setMenu(menuTodos);

        MenuItem miDuplicarProduto = new MenuItem(menuTodos, SWT.NONE);
        miDuplicarProduto.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Each single-row action reads obj[0] of the selection as the product id and
                // reloads the product; nothing happens without a selected row or when no product
                // is found for the id.
                Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
                if (obj == null) return;

                Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));
                if (produto == null) return;

                if (MessageHelper.openConfirm("Deseja duplicar o produto selecionado?"))
                {
                    // The copy returned by the view model is opened in the product editor.
                    Produto produtoNovo = viewModel.duplicarProduto(produto);
                    ProdutoEditorInput pei = new ProdutoEditorInput(produtoNovo);
                    VelvonorEditor.abrirEditor(pei, "br.com.velvonor.ecf.produtoEditor");
                }
            }
        });
        miDuplicarProduto.setText("Duplicar produto");
        miDuplicarProduto.setImage(ResourceManager.getPluginImage("produto/produtoAdd16.png"));

        mntmLancarPromocao = new MenuItem(menuTodos, SWT.NONE);
        mntmLancarPromocao.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Loads through a fresh ProdutoViewModel with find, instead of the shared
                // viewModel with findById, so the shared instance is not involved.
                Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
                if (obj == null) return;

                Produto produto = new ProdutoViewModel().find(Long.valueOf(obj[0].toString()));
                try
                {
                    // Opens the promotion editor through the workbench page; an editor that fails
                    // to start is only logged, and no message reaches the user.
                    getSite().getPage().openEditor(new PromocaoProdutoEditorInput(produto), "br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor");
                }
                catch (PartInitException e1)
                {
                    log.error(e1.getMessage());
                }
            }
        });
        mntmLancarPromocao.setText("Lançar promoção");
        mntmLancarPromocao.setImage(ResourceManager.getPluginImage("produto/liquidacao16.png"));

        MenuItem mntmLancarLiquidacao = new MenuItem(menuTodos, SWT.NONE);
        mntmLancarLiquidacao.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Works on all selected rows; rows without an id are skipped, and each product is
                // loaded separately before the whole list goes to one liquidation editor.
                List<Object[]> produtosArray = SelectionHelper.getObjects(tvProdutos.getSelection());

                if (produtosArray == null || produtosArray.isEmpty()) return;

                List<Produto> listaProdutos = Lists.newArrayList();
                for (Object[] object : produtosArray)
                {
                    if (object[0] != null)
                    {
                        listaProdutos.add(new ProdutoViewModel().find(Long.valueOf(object[0].toString())));
                    }
                }

                try
                {
                    getSite().getPage().openEditor(new LiquidacaoProdutoEditorInput(listaProdutos), "br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor");
                }
                catch (PartInitException e1)
                {
                    log.error(e1.getMessage());
                }
            }
        });
        mntmLancarLiquidacao.setText("Lançar liquidação");
        mntmLancarLiquidacao.setImage(ResourceManager.getPluginImage("produto/promocao16.png"));

        MenuItem miDesativarProduto = new MenuItem(menuTodos, SWT.NONE);
        miDesativarProduto.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
                if (obj == null) return;

                Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));
                if (produto == null) return;

                // saveOrUpdate takes no argument, so it depends on the product set on the view
                // model just before; the product is set both before the question and after the
                // flag change.
                viewModel.setProduto(produto);

                if (MessageHelper.openConfirm("Deseja desativar o produto selecionado?"))
                {
                    // Only the active flag is changed; the product is saved, not deleted.
                    produto.setAtivo(false);
                    viewModel.setProduto(produto);
                    viewModel.saveOrUpdate();

                    // The reload goes through the refresh action, which also clears the entity
                    // filters, so afterwards the list is limited only by the search text.
                    actionAtualizarTabela.run();

                    // The notification appears as soon as the reload job is scheduled, not when it
                    // finishes.
                    NotifierHelper.notifyWarn("Atenção!", "Produto desativado com sucesso");
                }
            }
        });
        miDesativarProduto.setText("Desativar produto");
        miDesativarProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());

        MenuItem miMovEstoque = new MenuItem(menuTodos, SWT.NONE);
        miMovEstoque.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
                if (obj == null) return;

                Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));
                if (produto == null) return;

                // Hands the loaded product to the stock movement report command.
                ShowMovimentacaoEstoqueDetalhadoCommand m = new ShowMovimentacaoEstoqueDetalhadoCommand();
                m.gerarRelatorio(produto);
            }
        });
        miMovEstoque.setText("Movimentação estoque");
        miMovEstoque.setImage(ResourceManager.getPluginImage("estoque/exchange16.png"));

        // Table sizing is applied once with false when the table is built, and again with true on
        // each resize of the table.
        TabelaHelper.personalizaTabela(tvProdutos, false, null);

        tvProdutos.getTable().addControlListener(new ControlAdapter()
        {
            @Override
            public void controlResized(ControlEvent e)
            {
                TabelaHelper.personalizaTabela(tvProdutos, true, null);
            }
        });
    }

    private void criarTabItemNaoParametrizados()
    {
        TabItem tbtmNaoParametrizados = new TabItem(tabFolder, SWT.NONE);
        tbtmNaoParametrizados.setText("Não Parametrizados");
        tbtmNaoParametrizados.setImage(ImageEnum.ICONE_CANCELAR.getImage());

        Composite compositeNaoParametrizado = new Composite(tabFolder, SWT.NONE);
        tbtmNaoParametrizados.setControl(compositeNaoParametrizado);
        formToolkit.paintBordersFor(compositeNaoParametrizado);
        compositeNaoParametrizado.setLayout(new GridLayout(1, false));

        tvNaoParametrizados = new TableViewer(compositeNaoParametrizado, SWT.BORDER | SWT.FULL_SELECTION);
        criarTableViewer(tvNaoParametrizados);

        // Header clicks in this tab use naoParametrizados, the list shown here.
        for (TableColumn column : tvNaoParametrizados.getTable().getColumns())
        {
            column.addListener(SWT.Selection, (event) -> {
                TabelaHelper.atualizaTabelaColumnClicada(tvNaoParametrizados, naoParametrizados);
            });
        }

        Menu menuNaoParametrizados = new Menu(tvNaoParametrizados.getTable());
        tvNaoParametrizados.getTable().setMenu(menuNaoParametrizados);

        MenuItem miParametrizarProduto = new MenuItem(menuNaoParametrizados, SWT.NONE);
        miParametrizarProduto.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Opens the product parameter editor for the selected row; any failure to open it
                // is shown in an error dialog that includes the stack trace.
                Object[] obj = (Object[]) SelectionHelper.getObject(tvNaoParametrizados.getSelection());
                if (obj == null) return;

                Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));
                if (produto == null) return;

                try
                {
                    ParametroProdutoEditorInput ppei = new ParametroProdutoEditorInput();
                    ppei.setProduto(produto);
                    VelvonorEditor.abrirEditor(ppei, "br.com.velvonor.ecf.parametroProdutoEditor");
                }
                catch (Exception e1)
                {
                    MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor de parâmetros de produto.", e1.getLocalizedMessage(), ExceptionHelper.getStackTrace(e1));
                }
            }
        });
        miParametrizarProduto.setText("Parametrizar Produto");
        miParametrizarProduto.setImage(ResourceManager.getPluginImage("parametroProduto/param16.png"));

        MenuItem miParametrizarNCM = new MenuItem(menuNaoParametrizados, SWT.NONE);
        miParametrizarNCM.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Opens the per-NCM parameter editor keyed by the product's NCM, not by the
                // product itself.
                Object[] obj = (Object[]) SelectionHelper.getObject(tvNaoParametrizados.getSelection());
                if (obj == null) return;

                Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));
                if (produto == null) return;

                try
                {
                    ParametrosNCMEditorInput input = new ParametrosNCMEditorInput();
                    input.setNcm(produto.getNcm());

                    VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");
                }
                catch (ConfiguracaoException e1)
                {
                    // A configuration error only raises a notification; any other exception falls
                    // through to the error dialog below.
                    NotifierHelper.notifyErro("Ocorreu um erro", "ocorreu um erro ao carregar as configurações", e1);
                }
                catch (Exception e1)
                {
                    MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela.", e1.getLocalizedMessage(), ExceptionHelper.getStackTrace(e1));
                }

            }
        });
        miParametrizarNCM.setText("Parametrizar NCM");
        miParametrizarNCM.setImage(ResourceManager.getPluginImage("parametros/param16.png"));

        TabelaHelper.personalizaTabela(tvNaoParametrizados, false, null);

        // Uses a plain SWT Resize listener, with the same effect as the ControlAdapter on the
        // other table: sizing is reapplied with true.
        tvNaoParametrizados.getTable().addListener(SWT.Resize, new Listener()
        {
            public void handleEvent(Event event)
            {
                TabelaHelper.personalizaTabela(tvNaoParametrizados, true, null);
            }
        });
    }

    /**
     * Sets up one viewer: the shared filter, an array content provider, the table look, one sorter
     * and one label provider per column, and double-click editing. Each row is an Object[]: 0 id,
     * 1 internal code, 2 EAN, 3 description, 4 minimum price, 5 sale price, 6 department, 7
     * subdepartment, 8 brand, 9 unit and 11 manufacturer code.
     */
    private void criarTableViewer(TableViewer tableViewer)
    {
        tableViewer.addFilter(filtro);
        // ArrayContentProvider accepts an array or a collection, so the lists can be set as input
        // directly, and a null input gives an empty table.
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        Table table = tableViewer.getTable();
        table.setToolTipText("Dê um duplo clique para editar");
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(table);

        // Código interno
        TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tableViewer, SWT.NONE);
        // The sort value matches the label text; a null cell sorts as the empty string, which
        // orders before any other text.
        new TableViewerColumnSorter(tvcCodigoInterno)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;

                if (obj[1] != null)
                    return obj[1].toString();
                return "";
            }
        };
        tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;
                if (obj[1] != null)
                    return obj[1].toString();
                return "";
            }
        });
        TableColumn tblclmnCdigoInterno = tvcCodigoInterno.getColumn();
        tblclmnCdigoInterno.setWidth(130);
        tblclmnCdigoInterno.setText("Código interno");

        // The manufacturer code column exists only when the company preference asks for it, read
        // once as each viewer is built; when present, it shifts all later columns one place to the
        // right.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscarCodigoFabricanteConsultaProdutos())
        {
            TableViewerColumn tvcCodigoFabricante = new TableViewerColumn(tableViewer, SWT.NONE);
            new TableViewerColumnSorter(tvcCodigoFabricante)
            {
                @Override
                protected Object getValue(Object o)
                {
                    final Object[] obj = (Object[]) o;

                    // The manufacturer code sits at index 11; index 10 is not read anywhere in
                    // this view.
                    if (obj[11] != null)
                        return obj[11].toString();
                    return "";
                }
            };
            tvcCodigoFabricante.setLabelProvider(new ColumnLabelProvider()
            {
                @Override
                public String getText(Object element)
                {
                    Object[] obj = (Object[]) element;
                    if (obj[11] != null)
                        return obj[11].toString();
                    return "";
                }
            });
            TableColumn tblclmnCodigoFabricante = tvcCodigoFabricante.getColumn();
            tblclmnCodigoFabricante.setWidth(130);
            tblclmnCodigoFabricante.setText("Código fabricante");
        }

        // EAN
        TableViewerColumn tvcEan = new TableViewerColumn(tableViewer, SWT.NONE);
        // EAN sorts as text, so codes are ordered character by character; for example, "100" comes
        // before "99".
        new TableViewerColumnSorter(tvcEan)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;

                if (obj[2] != null)
                    return obj[2].toString();
                return "";
            }
        };
        tvcEan.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;
                if (obj[2] != null)
                    return obj[2].toString();
                return "";
            }
        });
        TableColumn tblclmnEan = tvcEan.getColumn();
        tblclmnEan.setWidth(95);
        tblclmnEan.setText("EAN");

        // Descrição
        TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricao)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;
                // Unlike the other text columns, the description is read without a null check, so
                // every row must carry a non-null value at index 3.
                return obj[3].toString();
            }
        };
        tvcDescricao.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;
                return obj[3].toString();
            }
        });
        TableColumn tblclmnDescrio = tvcDescricao.getColumn();
        tblclmnDescrio.setWidth(330);
        tblclmnDescrio.setText("Descrição");

        // Valor mínimo
        TableViewerColumn tvcVlrMinimo = new TableViewerColumn(tableViewer, SWT.NONE);
        new TableViewerColumnSorter(tvcVlrMinimo)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;
                // Returns the value as a BigDecimal instead of its text, so the sorter compares
                // numbers and not strings ("10" would sort before "9"); a missing value counts as 0.
                if (obj[4] != null)
                    return new BigDecimal(obj[4].toString());
                return BigDecimal.ZERO;
            }
        };
        tvcVlrMinimo.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;

                // A new currency formatter is made for each cell, using the default locale's
                // symbol and separators; only the maximum fraction digits are changed. With 3
                // places, 0.1237 is shown rounded to 0.124.
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setMaximumFractionDigits(casasAposVirgulaValorUnitario);

                if (obj[4] != null)
                    return formatter.format((obj[4]));
                return "";
            }
        });
        TableColumn tblclmnVlrMinimo = tvcVlrMinimo.getColumn();
        tblclmnVlrMinimo.setWidth(85);
        tblclmnVlrMinimo.setText("Vlr. mínimo");

        // Valor unitário comercial
        TableViewerColumn tvcVlrUnitarioComercial = new TableViewerColumn(tableViewer, SWT.NONE);
        new TableViewerColumnSorter(tvcVlrUnitarioComercial)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;
                // Same numeric sort as the minimum price column; the value must print as a decimal
                // that BigDecimal accepts, such as 12.50, and a null counts as zero, so it sorts
                // among the zero prices.
                if (obj[5] != null)
                    return new BigDecimal(obj[5].toString());
                return BigDecimal.ZERO;
            }
        };
        tvcVlrUnitarioComercial.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;

                // Same formatting as the minimum price: decimals are capped at the preference
                // value.
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setMaximumFractionDigits(casasAposVirgulaValorUnitario);

                if (obj[5] != null)
                    return formatter.format((obj[5]));
                return "";
            }
        });
        TableColumn tblclmnVlrUnitrioComercial = tvcVlrUnitarioComercial.getColumn();
        tblclmnVlrUnitrioComercial.setWidth(85);
        tblclmnVlrUnitrioComercial.setText("Vlr. Venda");

        // Departamento
        TableViewerColumn tvcDepartamento = new TableViewerColumn(tableViewer, SWT.NONE);
        // The department, subdepartment, brand and unit columns below share one pattern: both
        // label and sort value are the cell text, or empty for null.
        new TableViewerColumnSorter(tvcDepartamento)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;
                if (obj[6] != null)
                    return obj[6].toString();
                return "";
            }
        };
        tvcDepartamento.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;
                if (obj[6] != null)
                    return obj[6].toString();
                return "";
            }
        });
        TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
        tblclmnDepartamento.setWidth(130);
        tblclmnDepartamento.setText("Departamento");

        // Subdepartamento
        TableViewerColumn tvcSubdepartamento = new TableViewerColumn(tableViewer, SWT.NONE);
        new TableViewerColumnSorter(tvcSubdepartamento)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;
                if (obj[7] != null)
                    return obj[7].toString();
                return "";
            }
        };
        tvcSubdepartamento.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;
                if (obj[7] != null)
                    return obj[7].toString();
                return "";
            }
        });
        TableColumn tblclmnSubdepartamento = tvcSubdepartamento.getColumn();
        tblclmnSubdepartamento.setText("Subdepartamento");
        tblclmnSubdepartamento.setWidth(130);

        // Marca
        TableViewerColumn tvcMarca = new TableViewerColumn(tableViewer, SWT.NONE);
        new TableViewerColumnSorter(tvcMarca)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;
                if (obj[8] != null)
                    return obj[8].toString();
                return "";
            }
        };
        tvcMarca.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;
                if (obj[8] != null)
                    return obj[8].toString();
                return "";
            }
        });
        TableColumn tblclmnMarca = tvcMarca.getColumn();
        tblclmnMarca.setText("Marca");
        tblclmnMarca.setWidth(110);

        // Unidade
        TableViewerColumn tvcUnidade = new TableViewerColumn(tableViewer, SWT.NONE);
        new TableViewerColumnSorter(tvcUnidade)
        {
            @Override
            protected Object getValue(Object o)
            {
                final Object[] obj = (Object[]) o;
                if (obj[9] != null)
                    return obj[9].toString();
                return "";
            }
        };
        tvcUnidade.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Object[] obj = (Object[]) element;
                if (obj[9] != null)
                    return obj[9].toString();
                return "";
            }
        });
        TableColumn tblclmnUnidade = tvcUnidade.getColumn();
        tblclmnUnidade.setWidth(60);
        tblclmnUnidade.setText("Unidade");

        // A double-click on either table runs the product registration command for the row's
        // product, loaded by the id at index 0; an empty selection returns early.
        tableViewer.addDoubleClickListener(event -> {
            Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

            if (obj == null) return;

            final Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));

            final OpenCadastroProdutosCommand openCadastroProduto = new OpenCadastroProdutosCommand();

            // Unlike the toolbar action, this command receives a product before it executes.
            openCadastroProduto.setProduto(produto);
            openCadastroProduto.executeCommand();
        });

    }

    /**
     * Binds the text field to filtro.searchText with a 750 ms delay and reloads whenever
     * searchText changes; for example, typing "caf" quickly gives one update, 750 ms after the
     * last keystroke.
     */
    private void bindFiltro(final Text txtFiltro)
    {
        // Observes a property of a plain object with no change support, so the listener below
        // hears only changes made through this observable, that is, through the binding.
        final IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filtro);
        searchTextObservable.addValueChangeListener(event -> {
            atualizarFiltro();
        });

        final DataBindingContext context = new DataBindingContext();
        // The target is the delayed text observable and the model is searchText; with null
        // strategies, both directions use the default update strategies.
        context.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(750, txtFiltro), searchTextObservable, null, null);
    }

    private void atualizaTabelaProdutos()
    {
        TabelaHelper.removeItensVaziosTabela(tvProdutos);
        tvProdutos.setInput(todosProdutos);
        tvProdutos.refresh();
        TabelaHelper.adicionaItensVaziosTabela(tvProdutos);
    }

    /**
     * Same update sequence for the "Não Parametrizados" table, using naoParametrizados.
     */
    private void atualizaTabelaProdutosNaoParametrizados()
    {
        TabelaHelper.removeItensVaziosTabela(tvNaoParametrizados);
        tvNaoParametrizados.setInput(naoParametrizados);
        tvNaoParametrizados.refresh();
        TabelaHelper.adicionaItensVaziosTabela(tvNaoParametrizados);
    }

    /**
     * Picks the table by tab text, not by index, so these strings must match the texts set in
     * criarTabItemTodos and criarTabItemNaoParametrizados; any other text does nothing.
     */
    private void atualizaTabelaTabClicada(TabItem tabItem)
    {
        if (tabItem.getText().equals("Todos"))
        {
            atualizaTabelaProdutos();
        }
        else if (tabItem.getText().equals("Não Parametrizados"))
        {
            atualizaTabelaProdutosNaoParametrizados();
        }
    }

    /**
     * Synchronous reload of the visible tab on the UI thread, called by filter edits, tab
     * switches, missed code lookups and setFocus; it empties the table, queries with the current
     * filters, stores the list and shows it.
     */
    protected void atualizarFiltro()
    {
        // Returns early before createPartControl has built the tabs and after disposal, for
        // example when the call posted by setFocus runs after the view has closed.
        if (tabFolder == null || tabFolder.isDisposed()) return;

        if (tabFolder.getSelectionIndex() == 0 && tvProdutos != null)
        {
            // The table is emptied before the query, so if the query throws,
            // atualizaTabelaProdutos is not reached and the old rows no longer show.
            TabelaHelper.removeItensVaziosTabela(tvProdutos);
            tvProdutos.setInput(null);
            tvProdutos.refresh();
            TabelaHelper.adicionaItensVaziosTabela(tvProdutos);

            // The search text falls back to the internal code/EAN field when the free-text field
            // is empty. With "" there and "7891" in the code field, the query receives "7891";
            // when both fields have text, the free text wins.
            todosProdutos = viewModel.findAllFiltersForProdutosView(StringUtils.isEmpty(txtFiltro.getText()) ? txtCodigoInternoEan.getText() : txtFiltro.getText(), filtroDepartamento, filtroSubdepartamento,
                    filtroMarca, filtroFornecedor);
            atualizaTabelaProdutos();
        }
        else if (tabFolder.getSelectionIndex() == 1 && tvNaoParametrizados != null)
        {

            TabelaHelper.removeItensVaziosTabela(tvNaoParametrizados);
            tvNaoParametrizados.setInput(null);
            tvNaoParametrizados.refresh();
            TabelaHelper.adicionaItensVaziosTabela(tvNaoParametrizados);

            // Same fallback rule for the query of products without parameters.
            naoParametrizados = viewModel.findAllFiltersNaoParametrizadoForProdutosView(StringUtils.isEmpty(txtFiltro.getText()) ? txtCodigoInternoEan.getText() : txtFiltro.getText(), filtroDepartamento,
                    filtroSubdepartamento, filtroMarca, filtroFornecedor);
            atualizaTabelaProdutosNaoParametrizados();
        }
    }

    /**
     * Same job flow as the refresh action, with the query in syncExec and the table update in
     * asyncExec, but the entity filters are kept instead of cleared.
     */
    protected void buscarProdutosFiltros()
    {

        Job jobConsulta = new Job("Buscando produtos")
        {
            @Override
            protected IStatus run(final IProgressMonitor monitor)
            {
                try
                {
                    monitor.beginTask("Buscando no período informado", IProgressMonitor.UNKNOWN);

                    Display.getDefault().syncExec(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (tabFolder == null || tabFolder.isDisposed()) return;

                            if (tabFolder.getSelectionIndex() == 0)
                            {
                                // As in the refresh action, only the free-text field serves as
                                // search text here.
                                todosProdutos.clear();
                                todosProdutos = viewModel.findAllFiltersForProdutosView(txtFiltro.getText(), filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor);
                            }
                            else if (tabFolder.getSelectionIndex() == 1)
                            {
                                naoParametrizados.clear();
                                naoParametrizados = viewModel.findAllFiltersNaoParametrizadoForProdutosView(txtFiltro.getText(), filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor);
                            }
                        }
                    });

                    return Status.OK_STATUS;
                }
                catch (Exception e)
                {
                    log.error("Erro ao buscar produtos no filtro", e);
                    return MessageHelper.createErrorStatus(e.getMessage());
                }
                finally
                {
                    monitor.worked(50);
                    monitor.done();
                }
            }
        };

        jobConsulta.addJobChangeListener(new JobChangeAdapter()
        {
            @Override
            public void done(final IJobChangeEvent event)
            {
                // Posted with asyncExec because done is called off the UI thread; the disposal and
                // tab checks are repeated because the view may have closed or changed tab
                // meanwhile.
                Display.getDefault().asyncExec(new Runnable()
                {

                    @Override
                    public void run()
                    {

                        if (tabFolder == null || tabFolder.isDisposed()) return;

                        if (tabFolder.getSelectionIndex() == 0 && tvProdutos != null && !tvProdutos.getTable().isDisposed())
                        {
                            atualizaTabelaProdutos();
                        }
                        else if (tabFolder.getSelectionIndex() == 1 && tvNaoParametrizados != null && !tvNaoParametrizados.getTable().isDisposed())
                        {
                            atualizaTabelaProdutosNaoParametrizados();
                        }
                    }
                });
            }
        });

        // Each call creates and schedules a new job, so two quick calls run two separate queries.
        jobConsulta.setUser(true);
        jobConsulta.schedule();

    }

    /**
     * Resets only the four entity filters and their text fields; the search field and both code
     * fields keep their text. setText fires no key events, so the keyReleased listeners do not
     * reload here.
     */
    private void limparFiltros()
    {
        txtDepartamento.setText("");
        txtMarca.setText("");
        txtSubdepartamento.setText("");
        txtFornecedor.setText("");
        filtroDepartamento = null;
        filtroMarca = null;
        filtroSubdepartamento = null;
        filtroFornecedor = null;
    }

    /**
     * Each time the view gains focus, the visible tab is reloaded; asyncExec defers the query
     * until the focus handling has returned.
     */
    @Override
    public void setFocus()
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                atualizarFiltro();
            }
        });
    }
}
