package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Results are exposed only through fields and getters, because the widgets that produced them are
 * disposed once the dialog closes.
 */
public class ParametrosVendasAnaliticoDialog extends VelvonorDialog {

    /**
     * Both stay null when nothing was picked or the clear button was used; they are assigned
     * directly by the picker and clear listeners.
     */
    private Funcionario funcionario = null;
    private ClienteFornecedor cliente = null;

    /**
     * The pickers hold the on-screen dates; caixaExiste may overwrite and lock them when a cash
     * register id is entered.
     */
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * Copied from the pickers only in setarData, called from okPressed, so both stay null until OK
     * has passed its checks.
     */
    private Date dataInicial;
    private Date dataFinal;

    /**
     * Every one of these flags is assigned from a widget in okPressed, so a value set through a
     * setter before OK is replaced there.
     */
    private boolean sat;
    private boolean auxiliarVenda;
    private boolean notaFiscal;
    private boolean notaFiscalConsumidor;
    private boolean tipoDocumento;
    private boolean vendedor;
    private boolean agrupamentoCliente;
    private boolean trocaDevolucao;

    /**
     * Cleared together by habilitarFiltroRegiao when grouping by seller or document type; picking
     * a new state also clears the municipality.
     */
    private Estado estadoSelecionado;
    private Municipio municipioSelecionado;
    /**
     * Backing list of tvEmpresas: handlers mutate this same instance and then call refresh, so
     * replacing the reference would detach it from the table.
     */
    private List<Empresa> empresas = Lists.newArrayList();
    /**
     * Set or cleared only by caixaExiste, from the id typed in txtCaixa.
     */
    private Caixa caixa;
    /**
     * Reset to null whenever Resumido, Detalhado or Simplificado is clicked, so a table is kept
     * only while the Tabela de preço model is active.
     */
    private TabelaPreco tabelaPrecoSelecionada;

    /**
     * Toolkit used to create and adapt the form sections and composites built in createDialogArea.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text txtVendedor;
    private Button btnAuxiliarDeVenda;
    private Button btnNotaFiscalConsumidor;
    private Button btnNotaFiscal;
    private Button btnTodos;
    private Button btnRbTipoDoc;
    private Button btnRbVendendor;
    private Button btnSat;
    private Button btnTrocaDevolucao;

    private Button btnRbCliente;
    private Button btnSelecionarMunicipio;
    private Button btnLimparEstado;
    private Button btnLimparMunicipio;
    private TableViewer tvEmpresas;
    private Text txtCliente;
    private Text txtEstado;
    private Text txtMunicipio;
    private Button btnSelecionarEstado;
    private Text txtCaixa;
    private Button btnRbSemAgrupamento;
    private boolean semAgrupamento;
    /**
     * One of "RESUMIDO", "DETALHADO", "SIMPLIFICADO" or "TABELAPRECO" once okPressed has run; null
     * before that unless setDetalhado was called.
     */
    private String modelo;
    private Button btnResumido;
    private Text txtTabelaPreco;
    private Button btnSelecionarTabelaPreco;
    private Button btnLimparTabelaPreco;
    private Button btnDetalhado;
    private Button btnSimplificado;
    private Button btnTabelaPreco;
    private Button btnSelecionarVendedor;
    private Button btnLimparVendedor;
    private Button btnSelecionalCliente;
    private Button btnLimparCliente;
    private Button btnSelecionarCaixa;

    public ParametrosVendasAnaliticoDialog(Shell parentShell) {
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The parent area from the superclass is what this method returns; all sections are
        // stacked in a one-column grid inside it.
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnDialog.setTouchEnabled(true);
        sctnDialog.setText("Período");
        sctnDialog.setExpanded(true);
        sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnDialog);

        Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
        sctnDialog.setClient(compositeArea);
        formToolkit.paintBordersFor(compositeArea);
        compositeArea.setLayout(new GridLayout(9, false));

        Label lblDataInicial = new Label(compositeArea, SWT.NONE);
        lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDataInicial, true, true);
        lblDataInicial.setText("Data inicial");

        dtInicial = new DateChooserComboAdapter(compositeArea,
                DateChooserComboAdapter.TipoDateChooser.INICIO);
        dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));

        Label lblDataFinal = new Label(compositeArea, SWT.NONE);
        lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        lblDataFinal.setText("Data final");

        dtFinal = new DateChooserComboAdapter(compositeArea,
                DateChooserComboAdapter.TipoDateChooser.FIM);

        // TWISTIE lets the user collapse the origin checkboxes; the section starts expanded.
        Section sctnOrigem = formToolkit.createSection(container, Section.TITLE_BAR | Section.TWISTIE);
        sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1));
        formToolkit.paintBordersFor(sctnOrigem);
        sctnOrigem.setText("Origem");
        sctnOrigem.setExpanded(true);

        Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
        formToolkit.paintBordersFor(compositeOrigem);
        sctnOrigem.setClient(compositeOrigem);
        TableWrapLayout twlCompositeOrigem = new TableWrapLayout();
        twlCompositeOrigem.numColumns = 4;
        compositeOrigem.setLayout(twlCompositeOrigem);

        btnTodos = new Button(compositeOrigem, SWT.CHECK);
        btnTodos.setSelection(true);
        // Master checkbox: its new state is copied to all five origin checkboxes, so checking it
        // selects every origin and unchecking clears them all.
        btnTodos.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTodos.getSelection()) {
                    btnNotaFiscal.setSelection(true);
                    btnNotaFiscalConsumidor.setSelection(true);
                    btnAuxiliarDeVenda.setSelection(true);
                    btnSat.setSelection(true);
                    btnTrocaDevolucao.setSelection(true);
                } else {
                    btnNotaFiscal.setSelection(false);
                    btnNotaFiscalConsumidor.setSelection(false);
                    btnAuxiliarDeVenda.setSelection(false);
                    btnSat.setSelection(false);
                    btnTrocaDevolucao.setSelection(false);
                }
            }

        });
        btnTodos.setText("Todos");

        btnTrocaDevolucao = new Button(compositeOrigem, SWT.CHECK);
        btnTrocaDevolucao.setSelection(true);
        formToolkit.adapt(btnTrocaDevolucao, true, true);
        btnTrocaDevolucao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnNotaFiscal.getSelection()
                        && btnNotaFiscalConsumidor.getSelection()
                        && btnAuxiliarDeVenda.getSelection()
                        && btnSat.getSelection()
                        && btnTrocaDevolucao.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnTrocaDevolucao.setText("Troca/Devolução");

        btnNotaFiscalConsumidor = new Button(compositeOrigem, SWT.CHECK);
        btnNotaFiscalConsumidor.setSelection(true);
        btnNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection()
                        && btnNotaFiscalConsumidor.getSelection()
                        && btnAuxiliarDeVenda.getSelection()
                        && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnNotaFiscalConsumidor.setText("Nota fiscal consumidor");

        btnAuxiliarDeVenda = new Button(compositeOrigem, SWT.CHECK);
        btnAuxiliarDeVenda.setSelection(true);
        btnAuxiliarDeVenda.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection()
                        && btnNotaFiscal.getSelection()
                        && btnNotaFiscalConsumidor.getSelection()
                        && btnAuxiliarDeVenda.getSelection()
                        && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnAuxiliarDeVenda.setText("Auxiliar de vendas");

        btnNotaFiscal = new Button(compositeOrigem, SWT.CHECK);
        btnNotaFiscal.setSelection(true);
        btnNotaFiscal.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection()
                        && btnNotaFiscal.getSelection()
                        && btnNotaFiscalConsumidor.getSelection()
                        && btnAuxiliarDeVenda.getSelection()
                        && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnNotaFiscal.setText("Nota fiscal");

        btnSat = new Button(compositeOrigem, SWT.CHECK);
        btnSat.setSelection(true);
        formToolkit.adapt(btnSat, true, true);
        btnSat.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection()
                        && btnNotaFiscal.getSelection()
                        && btnNotaFiscalConsumidor.getSelection()
                        && btnAuxiliarDeVenda.getSelection()
                        && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnSat.setText("Cupom fiscal SAT");

        // Two filler labels complete the four-column layout: six checkboxes plus two labels make
        // two full rows of four.
        new Label(compositeOrigem, SWT.NONE);
        new Label(compositeOrigem, SWT.NONE);

        Section sctnModelo = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnModelo);
        sctnModelo.setText("Modelo");

        Composite composite = new Composite(sctnModelo, SWT.NONE);
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        sctnModelo.setClient(composite);
        composite.setLayout(new GridLayout(4, false));

        // Model radios share one composite, so SWT keeps only one selected; Resumido is the
        // initial choice.
        btnResumido = new Button(composite, SWT.RADIO);
        btnResumido.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // After this click btnTabelaPreco is no longer selected, so the argument is false
                // and desabilitarCampos disables the price-table buttons while enabling the other
                // filters.
                desabilitarCampos(false, btnTabelaPreco.getSelection());
                tabelaPrecoSelecionada = null;
                txtTabelaPreco.setText("");
            }
        });
        formToolkit.adapt(btnResumido, true, true);
        btnResumido.setText("Resumido");
        btnResumido.setSelection(true);
        
        btnDetalhado = new Button(composite, SWT.RADIO);
        btnDetalhado.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                desabilitarCampos(false, btnTabelaPreco.getSelection());
                tabelaPrecoSelecionada = null;
                txtTabelaPreco.setText("");
            }
        });
        formToolkit.adapt(btnDetalhado, true, true);
        btnDetalhado.setText("Detalhado");

        btnSimplificado = new Button(composite, SWT.RADIO);
        btnSimplificado.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Simplificado forces the "Sem agrupamento" grouping and disables the other
                // grouping radios, all filter buttons and the cash register field.
                desabilitarCampos(true, btnTabelaPreco.getSelection());
                tabelaPrecoSelecionada = null;
                txtTabelaPreco.setText("");
            }
        });
        formToolkit.adapt(btnSimplificado, true, true);
        btnSimplificado.setText("Simplificado");

        btnTabelaPreco = new Button(composite, SWT.RADIO);
        btnTabelaPreco.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Here the argument is true, so every filter is enabled, the price-table select
                // and clear buttons are enabled too, and any chosen table is kept.
                desabilitarCampos(false, btnTabelaPreco.getSelection());
            }
        });
        btnTabelaPreco.setText("Tabela de preço (Cliente)");
        formToolkit.adapt(btnTabelaPreco, true, true);
        
        // Grouping section: exactly one radio is meant to be chosen, and okPressed turns each into
        // a boolean.
        Section sectionAgrupar = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gdSectionAgrupar = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
        gdSectionAgrupar.widthHint = 434;
        sectionAgrupar.setLayoutData(gdSectionAgrupar);
        formToolkit.paintBordersFor(sectionAgrupar);
        sectionAgrupar.setText("Agrupar");

        Composite compositeAgrupar = formToolkit.createComposite(sectionAgrupar, SWT.NONE);
        formToolkit.paintBordersFor(compositeAgrupar);
        sectionAgrupar.setClient(compositeAgrupar);
        compositeAgrupar.setLayout(new GridLayout(4, false));

        btnRbCliente = new Button(compositeAgrupar, SWT.RADIO);
        // Every grouping radio re-runs habilitarFiltroRegiao, which enables or disables the state
        // and municipality buttons for the new grouping.
        btnRbCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                habilitarFiltroRegiao(btnSimplificado.getSelection());
            }
        });
        btnRbCliente.setSelection(true);
        formToolkit.adapt(btnRbCliente, true, true);
        btnRbCliente.setText("Cliente");

        btnRbVendendor = new Button(compositeAgrupar, SWT.RADIO);
        btnRbVendendor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                habilitarFiltroRegiao(btnSimplificado.getSelection());
            }
        });
        formToolkit.adapt(btnRbVendendor, true, true);
        btnRbVendendor.setText("Vendedor");

        btnRbTipoDoc = new Button(compositeAgrupar, SWT.RADIO);
        btnRbTipoDoc.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                habilitarFiltroRegiao(btnSimplificado.getSelection());
            }
        });
        formToolkit.adapt(btnRbTipoDoc, true, true);
        btnRbTipoDoc.setText("Tipo de documento");

        btnRbSemAgrupamento = new Button(compositeAgrupar, SWT.RADIO);
        btnRbSemAgrupamento.setText("Sem agrupamento");
        btnRbSemAgrupamento.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                habilitarFiltroRegiao(btnSimplificado.getSelection());
            }
        });
        formToolkit.adapt(btnRbSemAgrupamento, true, true);

        Section sctnVendedorCliente = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1));
        formToolkit.paintBordersFor(sctnVendedorCliente);
        sctnVendedorCliente.setText("Filtros");
        sctnVendedorCliente.setExpanded(true);

        Composite composite2 = new Composite(sctnVendedorCliente, SWT.NONE);
        formToolkit.adapt(composite2);
        formToolkit.paintBordersFor(composite2);
        sctnVendedorCliente.setClient(composite2);
        // Nine columns give each filter row the pattern label (1) + text field (6) + select button
        // + clear button = 9 cells.
        composite2.setLayout(new GridLayout(9, false));

        Label lblVendedor = new Label(composite2, SWT.NONE);
        lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        lblVendedor.setText("Vendedor");

        txtVendedor = new Text(composite2, SWT.BORDER);
        GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
        gdTxtVendedor.widthHint = 188;
        txtVendedor.setLayoutData(gdTxtVendedor);
        // The text fields are display-only: they are disabled and filled by the selection
        // handlers, never by typing.
        txtVendedor.setEnabled(false);

        btnSelecionarVendedor = new Button(composite2, SWT.NONE);
        btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Whatever the helper returns, including null, replaces the current seller, and
                // the text field is refreshed to match.
                funcionario = DialogHelper.openFuncionarioSelectionDialog();
                atualizarTextoFuncionario();
            }
        });
        btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarVendedor, true, true);

        btnLimparVendedor = new Button(composite2, SWT.NONE);
        btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                funcionario = null;
                atualizarTextoFuncionario();
            }
        });
        btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparVendedor, true, true);

        Label lblCliente = new Label(composite2, SWT.NONE);
        lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCliente, true, true);
        lblCliente.setText("Cliente");

        txtCliente = new Text(composite2, SWT.BORDER);
        GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
        gdTxtCliente.widthHint = 48;
        txtCliente.setLayoutData(gdTxtCliente);
        txtCliente.setEnabled(false);
        formToolkit.adapt(txtCliente, true, true);

        btnSelecionalCliente = new Button(composite2, SWT.NONE);
        btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The customer search is narrowed by the current state and municipality, either of
                // which may be null.
                cliente = DialogHelper.openClienteFornecedorByEstadoMunicipio(estadoSelecionado, municipioSelecionado);
                atualizarTextoCliente();
            }
        });
        btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionalCliente, true, true);

        btnLimparCliente = new Button(composite2, SWT.NONE);
        btnLimparCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cliente = null;
                atualizarTextoCliente();
            }
        });
        btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparCliente, true, true);

        Label lblEstado = new Label(composite2, SWT.NONE);
        lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstado, true, true);
        lblEstado.setText("Estado");

        txtEstado = new Text(composite2, SWT.BORDER);
        txtEstado.setEnabled(false);
        txtEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
        formToolkit.adapt(txtEstado, true, true);

        btnSelecionarEstado = new Button(composite2, SWT.NONE);
        btnSelecionarEstado.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Estado estado = DialogHelper.openEstadoSelectionDialog();
                // A null result leaves the current state untouched; a new state resets the
                // municipality because the municipality belongs to a state.
                if (estado != null) {
                    estadoSelecionado = estado;
                    txtEstado.setText(estadoSelecionado.getNomeSiglaEstado());
                    municipioSelecionado = null;
                    txtMunicipio.setText("");
                }
            }
        });
        btnSelecionarEstado.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarEstado, true, true);

        btnLimparEstado = new Button(composite2, SWT.NONE);
        btnLimparEstado.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing the state leaves any selected municipality and its text as they are.
                estadoSelecionado = null;
                txtEstado.setText("");
            }
        });
        btnLimparEstado.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparEstado, true, true);

        Label lblMunicpio = new Label(composite2, SWT.NONE);
        lblMunicpio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblMunicpio, true, true);
        lblMunicpio.setText("Município");

        txtMunicipio = new Text(composite2, SWT.BORDER);
        txtMunicipio.setEnabled(false);
        txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
        formToolkit.adapt(txtMunicipio, true, true);

        btnSelecionarMunicipio = new Button(composite2, SWT.NONE);
        btnSelecionarMunicipio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The municipality list is requested for the currently selected state, which may
                // be null.
                Municipio municipio = DialogHelper.openMunicipioByEstadoSelectionDialog(estadoSelecionado);
                if (municipio != null) {
                    municipioSelecionado = municipio;
                    txtMunicipio.setText(municipioSelecionado.getSiglaEstadoMunicipio());
                }
            }
        });
        btnSelecionarMunicipio.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarMunicipio, true, true);

        btnLimparMunicipio = new Button(composite2, SWT.NONE);
        btnLimparMunicipio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                municipioSelecionado = null;
                txtMunicipio.setText("");
            }
        });
        btnLimparMunicipio.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparMunicipio, true, true);

        Label lblCaixa = new Label(composite2, SWT.NONE);
        lblCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCaixa, true, true);
        lblCaixa.setText("Nº Caixa ");

        txtCaixa = new Text(composite2, SWT.BORDER);
        // Leaving the field validates the id at once, so the date pickers lock to the cash
        // register's dates before OK; the boolean result is ignored here.
        txtCaixa.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                caixaExiste();
            }

        });
        txtCaixa.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                // Only digits may be typed; removals (empty text) pass through
                if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL && !e.text.isEmpty()
                        && !Character.isDigit(e.text.charAt(0))) {
                    e.doit = false;
                    return;
                }
            }
        });
        // Seven columns here: label (1) + text (7) + one select button = 9, since this row has no
        // clear button.
        txtCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1));
        formToolkit.adapt(txtCaixa, true, true);

        btnSelecionarCaixa = new Button(composite2, SWT.NONE);
        btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // After a choice, the returned id is put in the field and validated the same way
                // as a typed id.
                SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);
                if (sel.open() == Window.OK) {
                    txtCaixa.setText(sel.getCaixaSelecionado());
                    caixaExiste();
                }
            }

        });
        formToolkit.adapt(btnSelecionarCaixa, true, true);
        btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        
        Label lblTabelaPreco = new Label(composite2, SWT.NONE);
        lblTabelaPreco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTabelaPreco.setText("Tabela de preço (Cliente)");
        formToolkit.adapt(lblTabelaPreco, true, true);
        
        // The price table can only be chosen through the picker; its buttons start disabled and
        // are enabled by desabilitarCampos only when the Tabela de preço model is selected.
        txtTabelaPreco = new Text(composite2, SWT.BORDER);
        txtTabelaPreco.setEnabled(false);
        txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
        formToolkit.adapt(txtTabelaPreco, true, true);
        
        btnSelecionarTabelaPreco = new Button(composite2, SWT.NONE);
        btnSelecionarTabelaPreco.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                TabelaPreco tabela = DialogHelper.openTabelaPrecoProdutoCustomDialog();
                // A null result keeps the current table; otherwise its name is shown.
                if(tabela != null) {
                    tabelaPrecoSelecionada = tabela;
                    txtTabelaPreco.setText(tabelaPrecoSelecionada.getNome());
                }
            }
            
        });
        btnSelecionarTabelaPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarTabelaPreco, true, true);
        btnSelecionarTabelaPreco.setEnabled(false);
        
        btnLimparTabelaPreco = new Button(composite2, SWT.NONE);
        btnLimparTabelaPreco.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                tabelaPrecoSelecionada = null;
                txtTabelaPreco.setText("");
            }
            
        });
        btnLimparTabelaPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparTabelaPreco, true, true);
        btnLimparTabelaPreco.setEnabled(false);

        Section sctnEmpresas = formToolkit.createSection(container,
                Section.TITLE_BAR | Section.TWISTIE);
        sctnEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
        formToolkit.paintBordersFor(sctnEmpresas);
        sctnEmpresas.setText("Empresas");
        // isUnicaEmpresa returns true when more than one company is registered, so with a single
        // company (findAll size 1) the whole section is disabled and the list keeps only the
        // logged-in company.
        sctnEmpresas.setEnabled(isUnicaEmpresa());

        Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
        formToolkit.paintBordersFor(compositeEmpresas);
        sctnEmpresas.setClient(compositeEmpresas);
        compositeEmpresas.setLayout(new GridLayout(3, false));

        Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
        btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // A company already in the list, by List.contains and thus equals, is not added
                // twice.
                Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
                if (empresa != null
                        && !empresas.contains(empresa)) {
                    empresas.add(empresa);
                    tvEmpresas.refresh();
                }
            }

        });
        btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

        // ArrayContentProvider reads the empresas list itself, so refresh after each add or remove
        // is enough to redraw the rows.
        tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
        Table tableEmpresas = tvEmpresas.getTable();
        tableEmpresas.setLinesVisible(true);
        tableEmpresas.setHeaderVisible(true);
        tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
        tvEmpresas.setInput(empresas);

        // The table spans two columns and two rows of the three-column grid, leaving the add
        // button beside it and the remove button below that.
        GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
        gdTableContasRecebidas.widthHint = 350;
        gdTableContasRecebidas.heightHint = 46;
        tableEmpresas.setLayoutData(gdTableContasRecebidas);

        TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
        tvcId.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Assumes every element is an Empresa with a non-null id.
                return ((Empresa) element).getId().toString();
            }
        });
        TableColumn tblclmnId = tvcId.getColumn();
        tblclmnId.setText("Código");
        tblclmnId.setWidth(60);

        TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
        tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Empresa) element).getRazaoSocial();
            }
        });
        TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
        tblclmnDescricao.setWidth(430);
        tblclmnDescricao.setText("Razão social");

        // The context menu item and the remove button below run the same removal: the selected
        // company, if any, is taken out of the list and the table refreshed.
        Menu menuContas = new Menu(tableEmpresas);
        tableEmpresas.setMenu(menuContas);

        MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
        mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
                if (empresaSelecionada != null) {
                    empresas.remove(empresaSelecionada);
                    tvEmpresas.refresh();
                }
            }

        });
        mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
        mntmRemoverEmpresa.setText("Remover empresa");

        Button btnRemoverEmpresa = new Button(compositeEmpresas, SWT.NONE);
        btnRemoverEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
        btnRemoverEmpresa.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Empresa empresaSelecionado = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
                if (empresaSelecionado != null) {
                    empresas.remove(empresaSelecionado);
                    tvEmpresas.refresh();
                }
            }

        });
        btnRemoverEmpresa.setImage(ImageEnum.ICONE_REMOVER.getImage());

        // Filler labels complete the remaining cells of the three-column grid.
        new Label(compositeEmpresas, SWT.NONE);
        new Label(compositeEmpresas, SWT.NONE);
        new Label(compositeEmpresas, SWT.NONE);
        // Called for its side effect: when the list is empty it adds the logged-in company, so the
        // table opens with at least that row; the returned string is discarded.
        getEmpresas();
        tvEmpresas.refresh();

        return area;
    }

    protected void atualizarTextoFuncionario() {
        // Shows the seller's code and name, or clears the field when no seller is chosen.
        txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
    }

    protected void atualizarTextoCliente() {
        txtCliente.setText(cliente != null ? cliente.getNome() : "");
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 550 by 850 pixels.
        return new Point(550, 850);
    }

    @Override
    protected void okPressed() {
        // The cash register check runs first: an unknown id stops OK, and a found one rewrites the
        // pickers so that setarData captures the cash register's dates.
        if (!caixaExiste())
            return;

        setarData();

        // With no origin checked the dialog stays open and shows the error instead of closing.
        if (!btnTrocaDevolucao.getSelection() && !btnAuxiliarDeVenda.getSelection()
                && !btnNotaFiscal.getSelection() && !btnNotaFiscalConsumidor.getSelection()
                && !btnSat.getSelection()) {
            setErrorMessage("Selecione pelo menos 1 origem");
            return;
        }

        // Widget states are copied into fields here because the widgets are disposed when
        // super.okPressed closes the dialog.
        sat = btnSat.getSelection();
        auxiliarVenda = btnAuxiliarDeVenda.getSelection();
        notaFiscal = btnNotaFiscal.getSelection();
        notaFiscalConsumidor = btnNotaFiscalConsumidor.getSelection();
        tipoDocumento = btnRbTipoDoc.getSelection();
        vendedor = btnRbVendendor.getSelection();
        agrupamentoCliente = btnRbCliente.getSelection();
        trocaDevolucao = btnTrocaDevolucao.getSelection();
        semAgrupamento = btnRbSemAgrupamento.getSelection();
        
        // The model radios are mutually exclusive, so normally exactly one of these four
        // assignments runs; if more than one ran, the later check would win.
        if(btnResumido.getSelection())
            modelo = "RESUMIDO";
        
        if(btnDetalhado.getSelection())
            modelo = "DETALHADO";
        
        if(btnSimplificado.getSelection())
            modelo = "SIMPLIFICADO";
        
        if(btnTabelaPreco.getSelection())
            modelo = "TABELAPRECO";
        
        super.okPressed();
    }

    private void setarData() {
        // DateChooserComboAdapter values are read once, at OK time.
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }

    /**
     * Seller or document-type grouping disables and clears state and municipality; Cliente enables
     * them; Sem agrupamento enables them unless Simplificado is selected, in which case it
     * disables them without clearing.
     */
    private void habilitarFiltroRegiao(boolean btnSimplificado) {
        if (btnRbVendendor.getSelection() || btnRbTipoDoc.getSelection()) {
            habilitarCampos(false);
            txtEstado.setText("");
            txtMunicipio.setText("");
            municipioSelecionado = null;
            estadoSelecionado = null;
        } else {
            if (this.btnSimplificado.getSelection() && btnRbSemAgrupamento.getSelection()) {
                habilitarCampos(false);
            } else {
                habilitarCampos(true);
            }
        }
    }

    private void habilitarCampos(boolean habilitar) {
        // Only the select and clear buttons change; the state and municipality text fields stay
        // disabled.
        btnSelecionarEstado.setEnabled(habilitar);
        btnLimparEstado.setEnabled(habilitar);
        btnSelecionarMunicipio.setEnabled(habilitar);
        btnLimparMunicipio.setEnabled(habilitar);
    }

    /**
     * Two modes. true (Simplificado) selects Sem agrupamento, disables the other grouping radios
     * and every filter button, and disables the cash register field. false enables all of them and
     * unselects Sem agrupamento. In both modes the price-table buttons end up enabled exactly when
     * the second argument is true.
     */
    private void desabilitarCampos(boolean isSimplificado, boolean btnTabelaPreco) {
        if (isSimplificado) {
            btnRbCliente.setSelection(false);
            btnRbVendendor.setSelection(false);
            btnRbTipoDoc.setSelection(false);
            btnRbSemAgrupamento.setSelection(true);

            btnRbCliente.setEnabled(false);
            btnRbVendendor.setEnabled(false);
            btnRbTipoDoc.setEnabled(false);
            btnRbSemAgrupamento.setEnabled(true);
            btnSelecionarTabelaPreco.setEnabled(false);
            btnLimparTabelaPreco.setEnabled(false);
            btnSelecionarEstado.setEnabled(false);
            btnLimparEstado.setEnabled(false);
            btnSelecionarMunicipio.setEnabled(false);
            btnLimparMunicipio.setEnabled(false);
            btnRbVendendor.setEnabled(false);
            btnSelecionarVendedor.setEnabled(false);
            btnLimparVendedor.setEnabled(false);
            btnSelecionalCliente.setEnabled(false);
            btnLimparCliente.setEnabled(false);
            btnSelecionarCaixa.setEnabled(false);

            txtCaixa.setEnabled(false);
            // These overwrite the earlier false for the price-table buttons, so their final state
            // is the argument.
            btnSelecionarTabelaPreco.setEnabled(btnTabelaPreco);
            btnLimparTabelaPreco.setEnabled(btnTabelaPreco);
        } else {
            // When Sem agrupamento was the chosen grouping, no grouping radio stays selected until
            // the user picks one.
            btnRbSemAgrupamento.setSelection(false);
            btnRbCliente.setEnabled(true);
            btnRbVendendor.setEnabled(true);
            btnRbTipoDoc.setEnabled(true);
            btnRbSemAgrupamento.setEnabled(true);
            btnSelecionarTabelaPreco.setEnabled(true);
            btnLimparTabelaPreco.setEnabled(true);
            btnSelecionarEstado.setEnabled(true);
            btnLimparEstado.setEnabled(true);
            btnSelecionarMunicipio.setEnabled(true);
            btnLimparMunicipio.setEnabled(true);
            btnRbVendendor.setEnabled(true);
            btnSelecionarVendedor.setEnabled(true);
            btnLimparVendedor.setEnabled(true);
            btnSelecionalCliente.setEnabled(true);
            btnLimparCliente.setEnabled(true);
            btnSelecionarCaixa.setEnabled(true);

            txtCaixa.setEnabled(true);
            btnSelecionarTabelaPreco.setEnabled(btnTabelaPreco);
            btnLimparTabelaPreco.setEnabled(btnTabelaPreco);
        }
    }

    /**
     * Date getters return what setarData captured at OK, or null if OK never succeeded.
     */
    public Date getDataFinal() {
        return dataFinal;
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    /**
     * The seller chosen in the dialog, or null when none was picked.
     */
    public Funcionario getFuncionario() {
        return funcionario;
    }

    public ClienteFornecedor getCliente() {
        return cliente;
    }

    public void setCliente(ClienteFornecedor cliente) {
        this.cliente = cliente;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    public boolean isAuxiliarVenda() {
        return auxiliarVenda;
    }

    public void setAuxiliarVenda(boolean auxiliarVenda) {
        this.auxiliarVenda = auxiliarVenda;
    }

    public boolean isNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(boolean notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public boolean isNotaFiscalConsumidor() {
        return notaFiscalConsumidor;
    }

    public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
        this.notaFiscalConsumidor = notaFiscalConsumidor;
    }

    public boolean isTrocaDevolucao() {
        return trocaDevolucao;
    }

    public void setTrocaDevolucao(boolean trocaDevolucao) {
        this.trocaDevolucao = trocaDevolucao;
    }

    public boolean isTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(boolean tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public boolean isVendedor() {
        return vendedor;
    }

    public void setVendedor(boolean vendedor) {
        this.vendedor = vendedor;
    }

    public boolean isAgrupamentoCliente() {
        return agrupamentoCliente;
    }

    public void setAgrupamentoCliente(boolean agrupamentoCliente) {
        this.agrupamentoCliente = agrupamentoCliente;
    }

    public boolean isSemAgrupamento() {
        return semAgrupamento;
    }

    public void setSemAgrupamento(boolean semAgrupamento) {
        this.semAgrupamento = semAgrupamento;
    }

    @Override
    public String getTitleDialog() {
        return "Relatório unificado de vendas";
    }

    @Override
    public String getMessageDialog() {
        // Text shown in the dialog's message area.
        return "Selecione um vendedor (ou nenhum para todos) para ter um relatório das vendas";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    /**
     * Mutates the list: when empty it first adds the logged-in company, so the list is never empty
     * after this call. It then returns the string that FormatterHelper builds from the companies.
     */
    public String getEmpresas() {
        if (empresas.isEmpty())
            empresas.add(EmpresaHelper.getEmpresaLogada());

        return FormatterHelper.gerarStringIdElement(empresas);
    }

    public Integer getTotalEmpresas() {
        // Counts the companies currently in the list; after createDialogArea has run this is at
        // least 1, because of the getEmpresas call there.
        return empresas.size();
    }

    /**
     * Compares only the month index (0 to 11) from Date.getMonth, not the year. Example: March of
     * one year to March of the next returns false. When dataFinal is null, the current month is
     * used instead. dataInicial is dereferenced in both branches, so it must already be set.
     */
    public boolean getDiferencaMes() {
        if (dataFinal != null) {
            if (dataInicial.getMonth() != dataFinal.getMonth()) {
                return true;
            }
        } else {
            if (dataInicial.getMonth() != new Date().getMonth()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the cash register typed in txtCaixa and, if it is found, locks both date pickers to
     * its opening and closing dates. An empty field clears the register, re-enables the dates and
     * returns true. An id that is not found clears the register, sets an error message,
     * re-enables the dates and returns false. Any
     * exception during parsing or lookup, including text too long for a long, is reported through
     * NotifierHelper and returns true.
     */
    private boolean caixaExiste() {
        if (!txtCaixa.getText().isEmpty()) {
            try {
                CaixaService caixaService = new CaixaService();
                Caixa cx = null;
                // The verify listener keeps the field to digits, and parseLong turns it into the
                // cash register id.
                cx = caixaService.find(Long.parseLong(txtCaixa.getText()));
                if (cx != null) {
                    // Locking the pickers keeps the report period tied to the cash register's
                    // opening and closing dates.
                    dtInicial.setEnabled(false);
                    dtFinal.setEnabled(false);
                    dtInicial.setValue(cx.getDataAbertura());
                    dtFinal.setValue(cx.getDataFechamento());
                    caixa = cx;
                    // Clears an earlier "Caixa não Encontrado" message once a valid id is entered.
                    setErrorMessage(null);
                    return true;
                } else {
                    caixa = null;
                    setErrorMessage("Caixa não Encontrado");
                    dtInicial.setEnabled(true);
                    dtFinal.setEnabled(true);
                    return false;
                }
            } catch (Exception ex) {
                NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o caixa", ex);
                return true;
            }
        } else {
            caixa = null;
            dtInicial.setEnabled(true);
            dtFinal.setEnabled(true);
            return true;
        }
    }

    private boolean isUnicaEmpresa() {
        // Loads every company and compares the count with 1. Example: 3 companies gives true,
        // which enables the Empresas section.
        if (new EmpresaService().findAll().size() > 1)
            return true;

        return false;
    }

    public Estado getEstadoSelecionado() {
        return estadoSelecionado;
    }

    public void setEstadoSelecionado(Estado estadoSelecionado) {
        this.estadoSelecionado = estadoSelecionado;
    }

    public Municipio getMunicipioSelecionado() {
        return municipioSelecionado;
    }

    public void setMunicipioSelecionado(Municipio municipioSelecionado) {
        this.municipioSelecionado = municipioSelecionado;
    }

    public TabelaPreco getTabelaPrecoSelecionada() {
        return tabelaPrecoSelecionada;
    }

    /**
     * Set by caixaExiste during the dialog; null when the field is empty or the id was not found.
     */
    public Caixa getCaixa() {
        return caixa;
    }

    public void setCaixa(Caixa caixa) {
        this.caixa = caixa;
    }

    public String getModelo() {
        return modelo;
    }

    /**
     * Stores any string as the model; okPressed replaces it with the selected model's string.
     */
    public void setDetalhado(String modelo) {
        this.modelo = modelo;
    }

}
