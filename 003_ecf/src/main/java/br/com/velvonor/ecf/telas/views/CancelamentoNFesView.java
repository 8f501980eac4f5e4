/*
 * Lists the NF-e invoices that can be cancelled and lets the user cancel one of them from the
 * table's context menu. The constructor builds the refresh action, and createPartControl builds
 * the filter bar, the type radios, the table and the menu. A radio, the Buscar button, the toolbar
 * action and setFocus each reload the table through buscarNotasCancelaveis or
 * buscarNotasCancelaveisExtemporaneo, depending on which radio is selected. The period fields are
 * copied into dataInicial and dataFinal only by Buscar, and only the extemporaneous search reads
 * them. Typing in the search box narrows the loaded rows through a viewer filter and runs no new
 * query.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Eclipse view part; the workbench creates it, then calls createPartControl, and only then
 * setFocus.
 */
public class CancelamentoNFesView extends ViewPart {
    /**
     * Toolkit for the form, its filter text, labels, the type group and the table borders; it is
     * bound to the default display.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * View identifier, also passed to cancelarNotaFiscal when a note is cancelled.
     */
    public static final String ID = "br.com.velvonor.ecf.view.CancelamentoNFesView";
    private Text txtFiltro;
    private Table tableNotas;
    private NotaFiscalViewModel viewModel;
    private Action actionAtualizar;
    private TableViewer tvNotas;
    /**
     * Viewer filter attached to tvNotas in createPartControl; its search text is replaced on every
     * key release in txtFiltro.
     */
    private NotaFiscalFilter filter = new NotaFiscalFilter();
    private Button btnCancelamentoNormal;
    /**
     * Second toolkit, used for the section, the date fields and the Buscar button;
     * Display.getCurrent() returns null off the UI thread, so the view must be built on the
     * display thread.
     */
    private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * Copied from the date fields by setarData only; both stay null until Buscar is first pressed.
     */
    private Date dataInicial;
    private Date dataFinal;

    /**
     * The action is created before any widget exists, but it reads btnCancelamentoNormal when run,
     * so it may run only after createPartControl.
     */
    public CancelamentoNFesView() {
        this.createActions();
        this.viewModel = new NotaFiscalViewModel();
    }

    /**
     * Criação de ações
     */
    private void createActions() {
        // Reloads the table with the search that matches the selected radio; the toolbar button
        // and setFocus both use it.
        this.actionAtualizar = new Action("Atualizar lista") {
            @Override
            public void run() {
                // With the normal radio unchecked, the extemporaneous search runs with the last
                // copied period, which is null for both dates before Buscar is pressed.
                if (btnCancelamentoNormal.getSelection()) {
                    buscarNotasCancelaveis();
                } else {
                    buscarNotasCancelaveisExtemporaneo();
                }
            }
        };
        this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
    }

    /**
     * Cria o conteúdo da view
     * 
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
        Form formCancelamentoNfe = this.formToolkit.createForm(parent);
        formCancelamentoNfe.setImage(ImageCache.getImage("nfe/nfeCancelar32.png"));
        this.formToolkit.paintBordersFor(formCancelamentoNfe);
        formCancelamentoNfe.setText("Notas fiscais canceláveis");
        // Two columns: the filter section takes the first cell, and the table below spans both.
        formCancelamentoNfe.getBody().setLayout(new GridLayout(2, false));

        Section sctnFiltros = this.toolkit.createSection(formCancelamentoNfe.getBody(), Section.TWISTIE
                | Section.TITLE_BAR);
        sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        this.toolkit.paintBordersFor(sctnFiltros);
        sctnFiltros.setText("Filtros");
        sctnFiltros.setExpanded(true);

        Composite compositeFiltros = this.toolkit.createComposite(sctnFiltros, SWT.NONE);
        this.toolkit.paintBordersFor(compositeFiltros);
        sctnFiltros.setClient(compositeFiltros);
        // Ten columns: the first row is the label plus the search box spanning nine; the second
        // row is De, start date, até, end date, Buscar, then the type group spanning three.
        compositeFiltros.setLayout(new GridLayout(10, false));

        Label lblBuscar = new Label(compositeFiltros, SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(lblBuscar, true, true);
        lblBuscar.setText("Buscar");

        this.txtFiltro = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH);
        // Filtering happens on key release and only over rows already loaded; refresh re-applies
        // the filter without calling the view model.
        this.txtFiltro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                filter.setSearchText(txtFiltro.getText());
                tvNotas.refresh();
            }
        });
        this.txtFiltro.setMessage("Filtro...");
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 9, 1);
        gdTxtFiltro.widthHint = 350;
        this.txtFiltro.setLayoutData(gdTxtFiltro);
        this.formToolkit.adapt(this.txtFiltro, true, true);

        Label lblDe = new Label(compositeFiltros, SWT.NONE);
        this.toolkit.adapt(lblDe, true, true);
        lblDe.setText("De");

        // The third constructor argument is true for the start field and false for the end field.
        this.dtInicial = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER,
                true);
        GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtInicial.widthHint = 90;
        this.dtInicial.setLayoutData(gdDtInicial);
        this.dtInicial.setToolTipText("Data inicial do período a ser filtrado");
        this.toolkit.adapt(this.dtInicial);
        this.toolkit.paintBordersFor(this.dtInicial);

        Label lblAte = new Label(compositeFiltros, SWT.NONE);
        this.toolkit.adapt(lblAte, true, true);
        lblAte.setText("até");

        this.dtFinal = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER,
                false);
        GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdDtFinal.widthHint = 90;
        this.dtFinal.setLayoutData(gdDtFinal);
        this.dtFinal.setToolTipText("Data final do período a ser filtrado");
        this.toolkit.adapt(this.dtFinal);
        this.toolkit.paintBordersFor(this.dtFinal);

        Button btnBuscar = new Button(compositeFiltros, SWT.NONE);
        btnBuscar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The period is copied before the check, so a search always uses what is on screen
                // at the moment of the click.
                setarData();
                // Both dates are required even for the normal search, which itself takes no
                // period.
                if (dataInicial != null && dataFinal != null) {
                    if (btnCancelamentoNormal.getSelection()) {
                        buscarNotasCancelaveis();
                    } else {
                        buscarNotasCancelaveisExtemporaneo();
                    }
                } else {
                    // With either date empty, no search runs and the table keeps its current rows.
                    NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
                }
            }
        });
        this.toolkit.adapt(btnBuscar, true, true);
        btnBuscar.setText("Buscar");
        btnBuscar.setToolTipText("Busca pelas notas que estão disponíveis para cancelamento considerando o período informado");
        btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Group grpTipo = new Group(compositeFiltros, SWT.NONE);
        grpTipo.setLayout(new GridLayout(5, false));
        grpTipo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

        grpTipo.setText("Tipo");
        this.formToolkit.adapt(grpTipo);
        this.formToolkit.paintBordersFor(grpTipo);

        // Radios in the same Group are mutually exclusive, so the selected radio picks which
        // search the refresh action and Buscar run.
        this.btnCancelamentoNormal = new Button(grpTipo, SWT.RADIO);
        this.formToolkit.adapt(this.btnCancelamentoNormal, true, true);
        // The period text comes from getPeriodoCancelamento; for a company in Paraná the label
        // reads "Cancelamento normal (7 dias)".
        this.btnCancelamentoNormal.setToolTipText("Notas fiscais disponíveis para cancelamento dentro do período estipulado pela SEFAZ de "
                + this.getPeriodoCancelamento() + " após a autorização");
        this.btnCancelamentoNormal.setText("Cancelamento normal (" + this.getPeriodoCancelamento() + ")");
        this.btnCancelamentoNormal.setImage(ImageEnum.ICONE_BOLA_AZUL.getImage());
        // SWT also sends a selection event to the radio being deselected, and this handler does
        // not check getSelection, so switching type can run both searches.
        this.btnCancelamentoNormal.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                buscarNotasCancelaveis();
            }
        });
        // Set before any listener can fire, so the normal list is the default choice.
        this.btnCancelamentoNormal.setSelection(true);

        // For SP, RJ and AM an extra extemporaneous radio is added; its text and tooltip depend on
        // the state, with RJ checked first, then AM, and SP taking the last branch.
        if (EmpresaHelper.getEstadoEmpresaLogada().isSaoPaulo() || EmpresaHelper.getEstadoEmpresaLogada().isRioDeJaneiro()
                   //Amazonas
                || EmpresaHelper.getEstadoEmpresaLogada().isAmazonas()) {
            // Local variable only: the view keeps no field for this radio and reads the chosen
            // type from btnCancelamentoNormal.
            Button btnCancelamentoExtemporneo = new Button(grpTipo, SWT.RADIO);
            this.formToolkit.adapt(btnCancelamentoExtemporneo, true, true);
            if (EmpresaHelper.getEstadoEmpresaLogada().isRioDeJaneiro()) {
                btnCancelamentoExtemporneo.setToolTipText("Notas fiscais disponíveis para cancelamento extemporâneo, onde será aceito o cancelamento, no período de 720 horas após a reabertura do prazo de cancelamento na SEFAZ RJ, ficando sujeito a multa");
                btnCancelamentoExtemporneo.setText("Cancelamento extemporâneo (30 dias)");

            } else if (EmpresaHelper.getEstadoEmpresaLogada().isAmazonas()) {
                btnCancelamentoExtemporneo.setToolTipText("Notas fiscais disponíveis para cancelamento extemporâneo, onde será aceito o cancelamento, no período de 90 dias após a reabertura do prazo de cancelamento na SEFAZ RJ, ficando sujeito a multa");
                btnCancelamentoExtemporneo.setText("Cancelamento extemporâneo (90 dias)");
            } else {
                btnCancelamentoExtemporneo.setToolTipText("Notas fiscais disponíveis para cancelamento extemporâneo, onde será aceito o cancelamento, no período de 480 horas após a autorização, ficando sujeito a multa");
                btnCancelamentoExtemporneo.setText("Cancelamento extemporâneo (20 dias)");
            }
            btnCancelamentoExtemporneo.setImage(ImageEnum.ICONE_BOLA_ROXA.getImage());
            btnCancelamentoExtemporneo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    buscarNotasCancelaveisExtemporaneo();
                }
            });
        }

        // A second, separate check for MS, MT and MG; MT gets the fifth-business-day wording and
        // MS and MG get the unlimited wording.
        if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrossoSul()
                || //Mato grosso
                EmpresaHelper.getEstadoEmpresaLogada().isMatoGrosso()
                || //Minas gerais
                EmpresaHelper.getEstadoEmpresaLogada().isMinasGerais()) {
            Button btnCancelamentoExtemporneo = new Button(grpTipo, SWT.RADIO);
            this.formToolkit.adapt(btnCancelamentoExtemporneo, true, true);
            // Mato Grosso is tested first here; any other state that reaches this branch falls to
            // the else.
            if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrosso()) {
                btnCancelamentoExtemporneo.setToolTipText("Notas fiscais disponíveis para cancelamento extemporâneo, onde será aceito o cancelamento, até o 5º dia útil do mês subsequente ao da autorização do uso da NF-e, ficando sujeito a multa");
                btnCancelamentoExtemporneo.setText("Cancelamento extemporâneo (até o 5º dia útil do mês subsequente ao da autorização do uso da NF-e)");
            } else {
                btnCancelamentoExtemporneo.setToolTipText("Notas fiscais disponíveis para cancelamento extemporâneo, onde será aceito o cancelamento, ficando sujeito a multa");
                btnCancelamentoExtemporneo.setText("Cancelamento extemporâneo (Ilimitado)");
            }
            btnCancelamentoExtemporneo.setImage(ImageEnum.ICONE_BOLA_ROXA.getImage());
            btnCancelamentoExtemporneo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    buscarNotasCancelaveisExtemporaneo();
                }
            });
        }

        // FULL_SELECTION lets a click anywhere in the row select the note the context menu acts
        // on.
        this.tvNotas = new TableViewer(formCancelamentoNfe.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
        // The input is a collection or array of NotaFiscal; every label provider below casts each
        // element to NotaFiscal.
        this.tvNotas.setContentProvider(ArrayContentProvider.getInstance());
        this.tvNotas.addFilter(this.filter);
        this.tableNotas = this.tvNotas.getTable();
        this.tableNotas.setLinesVisible(true);
        this.tableNotas.setHeaderVisible(true);
        this.tableNotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        this.formToolkit.paintBordersFor(this.tableNotas);

        // Columns are added left to right in creation order: série, número, faturamento, cliente,
        // emissão, valor, chave.
        TableViewerColumn tvcSerie = new TableViewerColumn(this.tvNotas, SWT.NONE);
        tvcSerie.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                return ((NotaFiscal) element).getNotaFiscalId().getSerie().toString();
            }
        });
        final TableColumn tbcSerie = tvcSerie.getColumn();
        tbcSerie.setWidth(40);
        tbcSerie.setText("Série");

        TableViewerColumn tvcCodigo = new TableViewerColumn(this.tvNotas, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((NotaFiscal) element).getNotaFiscalId().getNumero().toString();
            }
        });
        final TableColumn tblclmnCdigio = tvcCodigo.getColumn();
        tblclmnCdigio.setWidth(70);
        tblclmnCdigio.setText("Número");

        TableViewerColumn tvcFaturamento = new TableViewerColumn(this.tvNotas, SWT.NONE);
        tvcFaturamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The billing type text comes from the view model, not from a field of the note.
                return viewModel.getTipoFaturamento((NotaFiscal) element);
            }
        });
        final TableColumn tblclmnFaturamento = tvcFaturamento.getColumn();
        tblclmnFaturamento.setWidth(100);
        tblclmnFaturamento.setText("Faturamento");

        TableViewerColumn tvcCliente = new TableViewerColumn(this.tvNotas, SWT.NONE);
        tvcCliente.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                return ((NotaFiscal) element).getDestinatario().getNomeFantasia();
            }
        });
        final TableColumn tbcCliente = tvcCliente.getColumn();
        tbcCliente.setWidth(150);
        tbcCliente.setText("Cliente");

        TableViewerColumn tvcDataEmissao = new TableViewerColumn(this.tvNotas, SWT.NONE);
        tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                NotaFiscal nf = (NotaFiscal) element;
                // Uses the default locale's date and time style, so the text changes with the
                // machine's locale.
                return DateFormat.getDateTimeInstance().format(nf.getDataEmissao());
            }
        });
        final TableColumn tbcDataDeEmisso = tvcDataEmissao.getColumn();
        tbcDataDeEmisso.setWidth(120);
        tbcDataDeEmisso.setText("Data de emissão");

        TableViewerColumn tvcValorNota = new TableViewerColumn(this.tvNotas, SWT.NONE);
        tvcValorNota.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                NotaFiscal nf = NotaFiscal.class.cast(element);
                // Formatted as currency in the FormatterHelper.BRAZIL locale.
                return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nf.getValorTotalNota());
            }
        });
        final TableColumn tblclmnValorNotaFiscal = tvcValorNota.getColumn();
        tblclmnValorNotaFiscal.setWidth(124);
        tblclmnValorNotaFiscal.setText("Valor da nota fiscal");

        TableViewerColumn tvcChaveAcesso = new TableViewerColumn(this.tvNotas, SWT.NONE);
        tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Shows the value returned by getChaveAcessoSemDV.
                return ((NotaFiscal) element).getChaveAcessoSemDV();
            }
        });
        final TableColumn tblclmnChaveDeAcesso = tvcChaveAcesso.getColumn();
        tblclmnChaveDeAcesso.setWidth(280);
        tblclmnChaveDeAcesso.setText("Chave de acesso");

        // Context menu attached to the table itself, so it opens on whichever row is selected.
        Menu menu = new Menu(this.tableNotas);
        this.tableNotas.setMenu(menu);

        MenuItem mnCancelar = new MenuItem(menu, SWT.NONE);
        mnCancelar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SelectionHelper turns the viewer selection into a single object; with no row
                // selected it yields null and nothing is cancelled.
                NotaFiscal notaFiscal = (NotaFiscal) SelectionHelper.getObject(tvNotas.getSelection());
                if (notaFiscal == null) return;
                // The view ID is passed with the note; the result depends on cancelarNotaFiscal.
                viewModel.cancelarNotaFiscal(notaFiscal, CancelamentoNFesView.ID);
                // Re-runs the current search, so the list reflects the state after the
                // cancellation attempt.
                refreshTableViewer();
            }
        });
        mnCancelar.setImage(ImageCache.getImage("funcoes/cancelar16.png"));
        mnCancelar.setText("Cancelar esta nota");

        Label lblAmbiente = new Label(formCancelamentoNfe.getBody(), SWT.NONE);
        lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
        // Spans five columns in a two-column body and is centred below the table.
        lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
        this.formToolkit.adapt(lblAmbiente, true, true);
        // Shows which NF-e environment the preferences point to, read once when the view is built.
        lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getDescricaoAmbienteNfe());

        // Adicionar as actions na barra de ferramentas
        formCancelamentoNfe.getToolBarManager().add(this.actionAtualizar);
        // update(true) forces the toolbar to redraw so the refresh action appears.
        formCancelamentoNfe.getToolBarManager().update(true);
    }

    @Override
    public void setFocus() {
        // Every time the view gains focus, the list is reloaded from the view model, so rows stay
        // current after work in other views.
        this.actionAtualizar.run();
    }

    /**
     * Reloads through the refresh action, which already calls setInput and refresh, then refreshes
     * once more.
     */
    private void refreshTableViewer() {
        this.actionAtualizar.run();
        this.tvNotas.refresh();
    }

    /**
     * The normal list takes no period, so the date fields have no effect on it.
     */
    public void buscarNotasCancelaveis() {
        // setInput replaces the whole row set; the text filter then applies to the new rows.
        this.tvNotas.setInput(this.viewModel.getNotasFiscaisCancelaveis());
        this.tvNotas.refresh();
    }

    public void buscarNotasCancelaveisExtemporaneo() {
        // Passes the period last copied by setarData; before the first Buscar both values are
        // null.
        this.tvNotas.setInput(this.viewModel.getNotasFiscaisCancelaveisExtemporaneo(this.dataInicial, this.dataFinal));
        this.tvNotas.refresh();
    }

    /**
     * @return prazo de cancelamento normal conforme o estado da empresa logada
     */
    private String getPeriodoCancelamento() {
        // Paraná or Rio Grande do Sul gives "7 dias", Mato Grosso gives "02 horas", and any other
        // state gives "24 horas"; the result only feeds the radio's label and tooltip.
        if (EmpresaHelper.getEstadoEmpresaLogada().isParana() || EmpresaHelper.getEstadoEmpresaLogada().isRioGrandeSul()) {
            return "7 dias";
        } else if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrosso()) {
            return "02 horas";
        } else {
            return "24 horas";
        }
    }

    /**
     * Copia as datas informadas nos campos de período
     */
    private void setarData() {
        // Reads each field's current value, which the Buscar handler then tests for null.
        this.dataInicial = this.dtInicial.getValue();
        this.dataFinal = this.dtFinal.getValue();
    }
}
