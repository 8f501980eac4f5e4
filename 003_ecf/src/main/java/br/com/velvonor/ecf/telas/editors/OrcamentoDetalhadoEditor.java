/*
 * Eclipse editor for a detailed sales quote. It builds a tabbed SWT form for client data, quote
 * data, an item table, a negotiation history and tax totals, and ties every field to the quote
 * held by an OrcamentoViewModel through JFace data binding on POJO properties. POJO observables do
 * not react to model changes, so each action that changes the quote ends with atualizarTotalizador
 * or updateDataBind, which recompute the totals and rebuild all bindings. init must run before the
 * controls are built, because it places the quote, new or reloaded by id, into the view model.
 * Saving first runs the minimum-price check and then persists through the view model; the delete
 * action instead marks the quote CANCELADO and saves it.
 */
package br.com.velvonor.ecf.telas.editors;

import static br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper.bigDecimalToMoneyStringConverter;
import static br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper.bigDecimalToStringConverter;
import static br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper.stringToBigDecimalConverter;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarItemOrcamentoDetalhadoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPedidoDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrcamento;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;

import com.google.common.collect.Lists;
import com.ibm.icu.util.Calendar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Extends VelvonorEditor, which supplies the members called here such as addBotao,
 * getBotaoExcluir, btnSalvar, closeThisEditor, setTitulo and setTextoExcluir. All quote state
 * lives in viewModel; the widget fields only show it through bindingContext or through direct
 * setText calls.
 */
public class OrcamentoDetalhadoEditor extends VelvonorEditor  {

    /**
     * Editor id under which the workbench opens this editor; the string must match the editor id
     * the workbench is given for this class.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor"; //$NON-NLS-1$
    /**
     * Current binding set between the widgets and the quote. updateDataBind disposes it and
     * replaces it; initDataBinding also assigns it while building a new one.
     */
    private DataBindingContext bindingContext;
    /**
     * A single toolkit on the default display adapts and paints the borders of every control the
     * editor creates.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private static Logger log = Logger.getLogger(OrcamentoDetalhadoEditor.class);
    /**
     * Holds the quote being edited and performs saving, totals, number suggestion and price-table
     * changes; the constructor assigns it again and init puts the quote into it.
     */
    private OrcamentoViewModel viewModel = new OrcamentoViewModel();
    /**
     * Looks up price tables by code, by product, by company and by client, and finds a client's
     * default table.
     */
    private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
  
    /**
     * Read once when the editor is constructed; setarValidadePreferencia uses its number of days
     * to suggest the validity date of a new quote.
     */
    private ParametroOrcamento parametroOrcamento = EmpresaHelper.getParametroOrcamento();
    /**
     * Codes offered in the payment-form combo: the label provider shows 0 as "A vista", 1 as "A
     * prazo" and any other value as "Outros". The selected code is bound to the quote's
     * formaPagamento property.
     */
    private List<Integer> formasPagamento = Arrays.asList(0, 1, 2);

    private Composite compositeDados;
	private Composite compositeOutrosValores;
    private ComboViewer cvTipoFrete;
    private ComboViewer cvFormaPagamento;

    private DateChooserComboAdapter dataValidade;
	private DateChooserComboAdapter prazoEntrega;
	private TableViewer tvProdutos;
    private MenuItem mntmRemover;
    private Text txtNumORcamento;
    private Text txtValorAvista;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
    private Text txtTelefone;
	private Text txtTransportador;
	private Text txtNomeResponsavel;
	private Text txtDescricaoPrazo;
	private Text txtSituacao;
	private Text txtVendedor;
	private Text txtContato;
	private Text txtNaturezaOperacao;
	private Text txtHistoricoNegociacao;
	private Text txtTabelaPreco;
	private Text txtObsPagamento;
	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;
	private Text txtValorICMSSubst;
	private Text txtValorIcmsOperacional;
	private Text txtValorIcmsDiferido;
	private Text txtValorTotalIPI;
	private Text txtValorTotalIPIDevolucao;
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtTotalOutrasDespesas;
	private Text txtValorFcp;
	private Text txtValorFcpSt;
	private Text txtValorFcpStRet;
	private Text txtValorFcpUfDest;
	private Text txtValorTotalProdutos;
	private Text txtValorTotalNota;
	private Button btnLimparCliente;
    private Button btnSelecionarNatureza;
	private Button btnCliente;
	private Button btnVendedor;
	private Button btnDesconto;
	private Button btnProdutos;
    private Button btnRemoverDesconto;
    private Button btnLimparVendedor;
	private Button btnInformarTabPreco;
	private Button btnLimparTabPreco;
	private Button btnLimparCfop;
    private Button btnConsumidorFinal;
    private Button btnSelecionarTransportador;
    private Button btnLimparTransportador;

    /**
     * Replaces the view model created by the field initializer with a fresh one; the quote is set
     * later, in init.
     */
    public OrcamentoDetalhadoEditor() {
        viewModel = new OrcamentoViewModel();
    }

    /**
     * Save action. It stops without saving when the minimum-price check is refused, flags the
     * quote as detailed, copies the validity date straight from its widget, then saves. Only an OK
     * status notifies success, generates the quote output and closes the editor; a non-OK status
     * leaves the editor open with its data unchanged.
     */
    @Override
    protected void salvarRegistro() {
        // Runs before anything is written to the quote, so a refused password leaves the quote
        // exactly as the user left it.
        if (!validarValorAbaixoMinimoItensOrcamento()) {
            return;
        }

        viewModel.getOrcamento().setOrcamentoDetalhado(true);
        // Copies the date even though it is also bound, so the saved validity is the widget's
        // current value regardless of binding timing.
        viewModel.getOrcamento().setValidade(dataValidade.getValue());

        if (viewModel.salvarRegistro().isOK()) {
            NotifierHelper.notifySuccess("Salvo com sucesso", "O orçamento foi salvo com sucesso!");
            // gerarOrcamento runs only after a successful save and receives the saved quote,
            // before the editor is closed.
            viewModel.gerarOrcamento(viewModel.getOrcamento());
            closeThisEditor();
        }
    }

    /**
     * Close handling. The result of MessageHelper is compared with NO_ID and YES_ID, matching how
     * MessageHelper reports the buttons. Answer NO_ID reverts pending entity changes and lets the
     * editor close without saving. Answer YES_ID saves, and salvarRegistro closes the editor itself on
     * success, so CANCEL is returned to keep the workbench from closing it a second time. Any
     * other answer, or an exception, cancels the close.
     */
    @Override
    public int promptToSaveOnClose() {
        if (this.isDirty()) {
            try {
                String questao = "Deseja salvar as alterações não salvas do orçamento?";
                int ret = MessageHelper.openQuestionYesNoCancel(questao);
                if (ret == IDialogConstants.NO_ID) {
                    EntityManagerHelper.revertChanges();
                    return ISaveablePart2.NO;
                } else if (ret == IDialogConstants.YES_ID) {
                    this.salvarRegistro();
                }
                return ISaveablePart2.CANCEL;
            } catch (Exception e) {
                log.error(new StringBuilder("Erro ao executar o método 'promptToSaveOnClose'").append(e).toString());
                return ISaveablePart2.CANCEL;
            }
        } else {
            // When isDirty reports no changes no question is asked, and CANCEL is returned as
            // well.
            return ISaveablePart2.CANCEL;
        }
    }

    /**
     * "Delete" here only marks the quote as CANCELADO and saves it; the record is kept. Like
     * salvarRegistro, success is notified and the editor closed only when the save status is OK.
     */
    @Override
    protected void excluirDesativarRegistro() {
        try {
            Status statusAnterior = viewModel.getOrcamento().getStatusOrcamento();
            viewModel.getOrcamento().setStatusOrcamento(Status.CANCELADO);
            if (viewModel.salvarRegistro().isOK()) {
                NotifierHelper.notifySuccess("Cancelado com sucesso", "O orçamento foi cancelado com sucesso.");
                closeThisEditor();
            } else {
                // a save that was refused leaves the quote with the status it had
                viewModel.getOrcamento().setStatusOrcamento(statusAnterior);
            }
        } catch (Exception e) {
            log.error(e);
            MessageHelper.openErrorStatus("Occoreu um erro ao cancelar o orçamento.", e.getMessage(), ExceptionHelper.getStackTrace(e));
        }
    }

    /**
     * Builds the whole form and then prepares default values. The quote is read from viewModel
     * throughout, so init must already have placed it there. The method ends by computing totals
     * and binding every widget, which fills them with the quote's values.
     */
    @Override
    protected void addComponents(Composite compositeTop) {
        // The top area fills its parent and hints 1300 by 600 pixels as its preferred size.
        compositeTop.setLayout(new GridLayout(1, false));
        GridData gdCompositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdCompositeTop.widthHint = 1300;
        gdCompositeTop.heightHint = 600;
        compositeTop.setLayoutData(gdCompositeTop);

        setTitulo("Orçamento");
        setImagem(ResourceManager.getPluginImage("orcamento/orcamento32.png"));

        TabFolder tabFolderGeral = new TabFolder(compositeTop, SWT.NONE);
        GridData gd_tabFolderGeral = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_tabFolderGeral.widthHint = 1238;
        tabFolderGeral.setLayoutData(gd_tabFolderGeral);
        formToolkit.adapt(tabFolderGeral);
        formToolkit.paintBordersFor(tabFolderGeral);

        TabItem tbtmDadosGerais = new TabItem(tabFolderGeral, SWT.NONE);
        tbtmDadosGerais.setText("Dados gerais");

        Composite compositeDadosGerais = new Composite(tabFolderGeral, SWT.NONE);
        tbtmDadosGerais.setControl(compositeDadosGerais);
        formToolkit.paintBordersFor(compositeDadosGerais);
        compositeDadosGerais.setLayout(new GridLayout(3, false));

        // The Status, Cliente, Dados, item tab, Totais and Observações blocks share a three-column
        // grid: Status takes one cell and Cliente spans two; the data block and the item tab span
        // all three; Totais spans two and Observações one.
        Section sctnStatus = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
        formToolkit.paintBordersFor(sctnStatus);
        sctnStatus.setText("Status");
        sctnStatus.setExpanded(true);

        Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
        formToolkit.paintBordersFor(compositeStatus);
        sctnStatus.setClient(compositeStatus);
        compositeStatus.setLayout(new GridLayout(2, false));

        Label lblSitucao = new Label(compositeStatus, SWT.NONE);
        lblSitucao.setAlignment(SWT.RIGHT);
        GridData gdLblSitucao = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gdLblSitucao.widthHint = 57;
        lblSitucao.setLayoutData(gdLblSitucao);
        formToolkit.adapt(lblSitucao, true, true);
        lblSitucao.setText("Situação");

        // Read-only; its text is bound to statusOrcamento.descricao, and its color is set again
        // for saved quotes from their status.
        txtSituacao = new Text(compositeStatus, SWT.BORDER);
        txtSituacao.setForeground(SWTResourceManager.getColor(6));
        txtSituacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
        txtSituacao.setEditable(false);
        GridData gdTxtSituacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtSituacao.widthHint = 88;
        txtSituacao.setLayoutData(gdTxtSituacao);
        formToolkit.adapt(txtSituacao, true, true);

        Label lblNumeroOrcamento = new Label(compositeStatus, SWT.NONE);
        lblNumeroOrcamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNumeroOrcamento, true, true);
        lblNumeroOrcamento.setText("Número");

        // Bound to numeroOrcamento; when it is still empty after layout, the view model's next
        // number is written into it as a suggestion.
        txtNumORcamento = new NumberTextField(compositeStatus, SWT.BORDER);
        txtNumORcamento.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        GridData gdTxtNumORcamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtNumORcamento.widthHint = 100;
        txtNumORcamento.setLayoutData(gdTxtNumORcamento);
        txtNumORcamento.setToolTipText("Número do orçamento. Por padrão, o sitema sugere um numero sequêncial conforme o último lançamento");
        formToolkit.adapt(txtNumORcamento, true, true);

        Section sctnCliente = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
        sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.paintBordersFor(sctnCliente);
        sctnCliente.setText("Cliente");

        Composite compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
        formToolkit.paintBordersFor(compositeCliente);
        sctnCliente.setClient(compositeCliente);
        // Nineteen columns. The first row uses 1 (Nome label) + 7 (name) + 1 (clear) + 1 (notes) +
        // 1 (CPF label) + 3 (CPF) + 5 empty labels = 19 cells; the second row also adds up to 19.
        compositeCliente.setLayout(new GridLayout(19, false));

        Label lblNome = new Label(compositeCliente, SWT.NONE);
        lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNome, true, true);
        lblNome.setText("Nome");

        txtNome = new Text(compositeCliente, SWT.BORDER);
        GridData gdTxtNome = new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1);
        gdTxtNome.widthHint = 200;
        txtNome.setLayoutData(gdTxtNome);
        formToolkit.adapt(txtNome, true, true);

        // Clears the link to a registered client together with the name, CPF and phone copied from
        // it, then rebinds so the emptied values reach the widgets.
        btnLimparCliente = new Button(compositeCliente, SWT.NONE);
        btnLimparCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewModel.getOrcamento().setCliente(null);
                viewModel.getOrcamento().setNome(null);
                viewModel.getOrcamento().setCpf(null);
                viewModel.getOrcamento().setTelefone(null);
                updateDataBind();
            }
        });
        btnLimparCliente.setImage(ResourceManager.getPluginImage("funcoes/clear16.png"));
        formToolkit.adapt(btnLimparCliente, true, true);

        // Opens the client's notes only when a registered client is linked; a name typed without a
        // client does nothing here.
        Button btnObservacoes = new Button(compositeCliente, SWT.NONE);
        btnObservacoes.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (viewModel.getOrcamento().getCliente() == null) {
                    return;
                }
                ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getOrcamento().getCliente());
                dialog.open();
            }
        });
        btnObservacoes.setToolTipText("Observações do Cliente");
        btnObservacoes.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
        formToolkit.adapt(btnObservacoes, true, true);

        Label lblCpf = new Label(compositeCliente, SWT.NONE);
        formToolkit.adapt(lblCpf, true, true);
        lblCpf.setText("CPF/CNPJ");

        // Accepts only digits; the focus check below sorts the entry by its number of digits.
        txtCpf = new NumberTextField(compositeCliente, SWT.BORDER);
        GridData gdTxtCpf = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        gdTxtCpf.widthHint = 136;

        txtCpf.setLayoutData(gdTxtCpf);
        
        // The check only notifies: an invalid value stays in the field and in the quote. Only the
        // digits count, so "123.456.789-09" has 11 digits and takes the CPF path; 14 digits take
        // the CNPJ path; any other count, such as 10, gets the "not a CPF/CNPJ" message. An empty
        // field is not checked.
        txtCpf.addFocusListener(new FocusAdapter() {
        	
            @Override
            public void focusLost(FocusEvent e) {
                if (!txtCpf.getText().isEmpty()) {
                    String msg = "Informe um CPF/CNPJ válido ou deixe o campo em branco.";
                    String cpfCnpjText = FormatterHelper.getNumbers(txtCpf.getText());
                    
                    if (cpfCnpjText.length() == 11) {
                        if (!CpfValidator.isCPF(cpfCnpjText)) {
                            NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido!\n".concat(msg));				
                        }
                    } else if (cpfCnpjText.length() == 14) {
                        if (!new CnpjValidator().isValid(cpfCnpjText, null)) {
                            NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido!\n".concat(msg));				
                        }
                    } else {
                        NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ.\n".concat(msg));				
                    }
                }
            }
        });
        
        formToolkit.adapt(txtCpf, true, true);
        
        // Name and CPF start disabled; the client fields get their values from the selected client
        // or from the bindings.
        txtCpf.setEnabled(false);
        txtNome.setEnabled(false);

        // Five empty labels fill the last five of the 19 cells, so Contato starts at the left of
        // the next row.
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);

        Label lblContato = new Label(compositeCliente, SWT.NONE);
        lblContato.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblContato, true, true);
        lblContato.setText("Contato");

        txtContato = new Text(compositeCliente, SWT.BORDER);
        GridData gd_txtContato = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_txtContato.widthHint = 186;
        txtContato.setLayoutData(gd_txtContato);
        formToolkit.adapt(txtContato, true, true);

        Label lblTelefone = new Label(compositeCliente, SWT.NONE);
        lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTelefone, true, true);
        lblTelefone.setText("Telefone");

        txtTelefone = new Text(compositeCliente, SWT.BORDER);
        GridData gd_txtTelefone = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_txtTelefone.widthHint = 200;
        txtTelefone.setLayoutData(gd_txtTelefone);
        formToolkit.adapt(txtTelefone, true, true);

        Label lblTransportador = new Label(compositeCliente, SWT.NONE);
        lblTransportador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTransportador, true, true);
        lblTransportador.setText("Transportador");

        // Disabled and filled from the selected carrier, both here and through the binding to
        // transportadora.razaoSocial.
        txtTransportador = new Text(compositeCliente, SWT.BORDER);
        GridData gd_txtTransportador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_txtTransportador.widthHint = 116;
        txtTransportador.setLayoutData(gd_txtTransportador);
        txtTransportador.setEnabled(false);
        formToolkit.adapt(txtTransportador, true, true);

        // The carrier is stored only when the dialog returns one; closing it without a choice
        // keeps the current carrier.
        btnSelecionarTransportador = new Button(compositeCliente, SWT.NONE);
        btnSelecionarTransportador.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Transportador transportador = DialogHelper.openTransportadorSelectionDialog();
                if (transportador != null) {
                    viewModel.getOrcamento().setTransportadora(transportador);
                    txtTransportador.setText(transportador.getRazaoSocial());
                }
            }
        });
        btnSelecionarTransportador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarTransportador, true, true);

        // Removes the carrier from the quote and empties the field directly, without a full
        // rebind.
        btnLimparTransportador = new Button(compositeCliente, SWT.NONE);
        btnLimparTransportador.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewModel.getOrcamento().setTransportadora(null);
                txtTransportador.setText("");
            }
        });
        btnLimparTransportador.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparTransportador, true, true);

        new Label(compositeCliente, SWT.NONE);

        // Starts checked, but it is bound to consumidorFinal, so the first binding shows the
        // quote's own value. atualizarCliente forces it on and disables it for clients that are
        // NAO_CONTRIBUINTE.
        btnConsumidorFinal = new Button(compositeCliente, SWT.CHECK);
        btnConsumidorFinal.setSelection(true);
        formToolkit.adapt(btnConsumidorFinal, true, true);
        btnConsumidorFinal.setText("Consumidor final");

        // Seven empty labels complete the second 19-column row: 1+2+1+2+1+1+1+1+1+1 cells before
        // them make 12.
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);
        new Label(compositeCliente, SWT.NONE);

        Section sctnDados = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
        sctnDados.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        formToolkit.paintBordersFor(sctnDados);
        sctnDados.setText("Dados do orçamento");

        compositeDados = formToolkit.createComposite(sctnDados, SWT.NONE);
        formToolkit.paintBordersFor(compositeDados);
        sctnDados.setClient(compositeDados);
        // Eighteen columns. First row: 1+1+1+1+1+3 (freight combo)+3 (seller label)+4 (seller)+3
        // (clear) = 18 cells. Second row: 1+1+2+1+10 (CFOP)+1+2 = 18 cells.
        compositeDados.setLayout(new GridLayout(18, false));

        Label lblValidade = new Label(compositeDados, SWT.NONE);
        lblValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValidade, true, true);
        lblValidade.setText("Validade");

        // Created with the quote's stored validity, then overwritten with the suggested date; the
        // binding later keeps it in step with the quote's validade property.
        dataValidade = new DateChooserComboAdapter(compositeDados, SWT.BORDER, viewModel.getOrcamento().getValidade());
        GridData gdTxtDataValidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDataValidade.widthHint = 85;
        dataValidade.setLayoutData(gdTxtDataValidade);
        formToolkit.adapt(dataValidade, true, true);
        dataValidade.setValue(setarValidadePreferencia());

        Label lblResponsvel = new Label(compositeDados, SWT.NONE);
        lblResponsvel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblResponsvel, true, true);
        lblResponsvel.setText("Responsável");

        txtNomeResponsavel = new Text(compositeDados, SWT.BORDER);
        GridData gdTxtNomeResponsavel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtNomeResponsavel.widthHint = 170;
        txtNomeResponsavel.setLayoutData(gdTxtNomeResponsavel);
        txtNomeResponsavel.setMessage("Insira o resp. pelo orçamento");
        txtNomeResponsavel.setToolTipText("Insira o nome do responsável pelo orçamento");
        formToolkit.adapt(txtNomeResponsavel, true, true);

        Label lblTipoDeFrete = new Label(compositeDados, SWT.NONE);
        lblTipoDeFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTipoDeFrete, true, true);
        lblTipoDeFrete.setText("Tipo de frete");

        // Read-only combo over every TipoFreteNotaEnum value, each shown as "code - description";
        // the selection is bound to tipoFrete.
        cvTipoFrete = new ComboViewer(compositeDados, SWT.READ_ONLY);
        cvTipoFrete.setContentProvider(ArrayContentProvider.getInstance());
        cvTipoFrete.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                TipoFreteNotaEnum tipoFrete = (TipoFreteNotaEnum) element;
                return tipoFrete.getCodigo() + " - " + tipoFrete.getDescricao();
            }
        });
        cvTipoFrete.setInput(TipoFreteNotaEnum.values());

        Combo comboTipoFrete = cvTipoFrete.getCombo();
        GridData gdcombo = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        gdcombo.widthHint = 260;
        comboTipoFrete.setLayoutData(gdcombo);
        formToolkit.paintBordersFor(comboTipoFrete);

        Label lblVendedor = new Label(compositeDados, SWT.NONE);
        lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
        formToolkit.adapt(lblVendedor, true, true);
        lblVendedor.setText("Vendedor");

        txtVendedor = new Text(compositeDados, SWT.BORDER);
        txtVendedor.setEnabled(false);
        GridData gdtxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
        gdtxtVendedor.widthHint = 180;
        txtVendedor.setLayoutData(gdtxtVendedor);
        formToolkit.adapt(txtVendedor, true, true);
        
        // Clears the seller in the quote and in its text field, then rebinds.
        btnLimparVendedor = new Button(compositeDados, SWT.NONE);
        btnLimparVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewModel.getOrcamento().setVendedor(null);
                txtVendedor.setText("");
                updateDataBind();
            }
        });
        btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparVendedor, true, true);

        Label lblPrazoDeEntrega = new Label(compositeDados, SWT.NONE);
        lblPrazoDeEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblPrazoDeEntrega, true, true);
        lblPrazoDeEntrega.setText("Prazo de entrega");

        // Bound to prazoEntrega; txtDescricaoPrazo next to it holds a free-text note about the
        // delivery.
        prazoEntrega = new DateChooserComboAdapter(compositeDados, SWT.BORDER, viewModel.getOrcamento().getPrazoEntrega());
        GridData gdTxtPrazoEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtPrazoEntrega.widthHint = 34;
        prazoEntrega.setLayoutData(gdTxtPrazoEntrega);
        formToolkit.adapt(prazoEntrega, true, true);

        txtDescricaoPrazo = new Text(compositeDados, SWT.BORDER);
        GridData gdtxtDescricaoPrazo = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gdtxtDescricaoPrazo.widthHint = 185;
        txtDescricaoPrazo.setLayoutData(gdtxtDescricaoPrazo);
        txtDescricaoPrazo.setToolTipText("Observações sobre a entrega. Ex: Período matutino");
        txtDescricaoPrazo.setMessage("Observações sobre a entrega");
        formToolkit.adapt(txtDescricaoPrazo, true, true);

        Label lblNaturezaDaOperao = new Label(compositeDados, SWT.NONE);
        lblNaturezaDaOperao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNaturezaDaOperao, true, true);
        lblNaturezaDaOperao.setText("CFOP");

        // Disabled; it shows natureza.descricao through its binding, so a CFOP can only be changed
        // with the search and clear buttons next to it.
        txtNaturezaOperacao = new Text(compositeDados, SWT.BORDER);
        txtNaturezaOperacao.setEnabled(false);
        GridData gdtxtNaturezaOperacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 10, 1);
        gdtxtNaturezaOperacao.widthHint = 200;
        txtNaturezaOperacao.setLayoutData(gdtxtNaturezaOperacao);
        formToolkit.adapt(txtNaturezaOperacao, true, true);

        // A CFOP is stored only when the dialog returns one; the rebind then shows its
        // description.
        btnSelecionarNatureza = new Button(compositeDados, SWT.NONE);
        btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                CFOP naturezaOperacao = DialogHelper.openCfopSelectionDialog();
                if (naturezaOperacao != null) {
                    viewModel.getOrcamento().setNatureza(naturezaOperacao);
                    updateDataBind();
                }
            }

        });
        btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
        formToolkit.adapt(btnSelecionarNatureza, true, true);
        
        // Sets the quote's CFOP to null. The next product addition then asks for a CFOP again
        // through openDialogCFOP.
        btnLimparCfop = new Button(compositeDados, SWT.NONE);
        btnLimparCfop.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        btnLimparCfop.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewModel.getOrcamento().setNatureza(null);
                updateDataBind();
            }
        });
        btnLimparCfop.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparCfop.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
        formToolkit.adapt(btnLimparCfop, true, true);

        Label label = new Label(compositeDados, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label.setText("Forma de pagamento");
        formToolkit.adapt(label, true, true);

        // The label provider casts each element to Integer, so the input must contain only the
        // codes in formasPagamento.
        cvFormaPagamento = new ComboViewer(compositeDados, SWT.READ_ONLY);
        cvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
        cvFormaPagamento.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                Integer val = (Integer) element;
                if (val == 0) {
                    return "A vista";
                } else if (val == 1) {
                    return "A prazo";
                } else {
                    return "Outros";
                }
            }
        });

        cvFormaPagamento.setInput(formasPagamento);

        Combo cbFormaPagamento = cvFormaPagamento.getCombo();
        cbFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(cbFormaPagamento);

        txtObsPagamento = new Text(compositeDados, SWT.BORDER);
        txtObsPagamento.setToolTipText("Observações sobre o pagamento. Ex: Dinheiro e C. Crédito");
        txtObsPagamento.setMessage("Observações sobre o pagamento");
        txtObsPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(txtObsPagamento, true, true);

        // Third row: label 1 + combo 1 + payment note 2 = 4 cells, and these fourteen empty labels
        // bring it to 18.
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);
        new Label(compositeDados, SWT.NONE);

        // The price-table controls exist only when the company preference enables price tables.
        // Otherwise txtTabelaPreco, btnInformarTabPreco and btnLimparTabPreco stay null, and
        // initDataBinding and bindEnabled test txtTabelaPreco before using them.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
            Label lblTabelaDePreco = new Label(compositeDados, SWT.NONE);
            lblTabelaDePreco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            formToolkit.adapt(lblTabelaDePreco, true, true);
            lblTabelaDePreco.setText("Tabela de preço");

            txtTabelaPreco = new Text(compositeDados, SWT.BORDER);
            txtTabelaPreco.setMessage("Digite o código e pressione enter");
            GridData gdtxtTabelaPreco = new GridData(SWT.FILL, SWT.CENTER, true, false, 10, 1);
            gdtxtTabelaPreco.widthHint = 120;
            txtTabelaPreco.setLayoutData(gdtxtTabelaPreco);
            formToolkit.adapt(txtTabelaPreco, true, true);
            // Looks up a table by the typed code when Enter or Tab is released in a non-empty
            // field, then selects the text so the next code replaces it.
            txtTabelaPreco.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if ((e.character == SWT.CR || e.character == SWT.TAB) && txtTabelaPreco.getText() != null && !txtTabelaPreco.getText().isEmpty()) {
                        TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtTabelaPreco.getText());
                        ClienteFornecedor cliente = viewModel.getOrcamento().getCliente();
                        // With a client linked, the table is accepted directly only if it is one
                        // of the client's tables. If not, the user may link it: the new link is
                        // added to the client, the client is saved through
                        // ClienteFornecedorService, and then the table is applied. Without a
                        // client, any table found is applied.
                        if (tabela != null) {
                            if (cliente != null) {
                                for (ClienteFornecedorTabelaPreco tab : cliente.getCliforTabelasPreco()) {
                                    if (tab.getTabelaPreco().equals(tabela)) {
                                        selecionarTabelaPreco(tabela);
                                        txtTabelaPreco.selectAll();
                                        return;
                                    }
                                }

                                if (MessageHelper.openConfirm("A tabela " + tabela.getNome() + " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {
                                    ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(cliente, tabela);
                                    cliente.getCliforTabelasPreco().add(tab);
                                    new ClienteFornecedorService().salvar(cliente);
                                    selecionarTabelaPreco(tabela);
                                    txtTabelaPreco.selectAll();
                                }
                            } else {
                                selecionarTabelaPreco(tabela);
                                txtTabelaPreco.selectAll();
                            }
                        } else {
                            // Reached when findByCodigo returns null; the quote's table is left
                            // unchanged.
                            MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
                        }
                    }
                }
            });

            // Opens selecionarTabelaPreco(), which lists the client's tables or, without any, all
            // tables of the logged company.
            btnInformarTabPreco = new Button(compositeDados, SWT.NONE);
            btnInformarTabPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
            formToolkit.adapt(btnInformarTabPreco, true, true);
            btnInformarTabPreco.setText("| F5");
            btnInformarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
            formToolkit.adapt(btnInformarTabPreco, true, true);
            btnInformarTabPreco.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    selecionarTabelaPreco();
                }
            });

            // Removes the table through the view model, then recomputes totals and rebinds through
            // atualizarDadosTabela.
            btnLimparTabPreco = new Button(compositeDados, SWT.NONE);
            formToolkit.adapt(btnLimparTabPreco, true, true);
            btnLimparTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
            btnLimparTabPreco.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    viewModel.removerTabelaPreco();
                    atualizarDadosTabela();
                }
            });
            
        } else {
            // Fourteen empty labels take the same cells as the price-table controls (label 1 +
            // field 10 + button 2 + clear 1 = 14), so the grid keeps the same layout with the
            // feature off.
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
            new Label(compositeDados, SWT.NONE);
        }

        // -------------//
        // Tab de Items //
        // ------------//
        TabFolder tabFolder = new TabFolder(compositeDadosGerais, SWT.NONE);
        // Inner tab folder holding the item table and the negotiation history; it spans all three
        // columns and is the only block that grows vertically.
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
        formToolkit.adapt(tabFolder);
        formToolkit.paintBordersFor(tabFolder);

        TabItem tbtmProdutos = new TabItem(tabFolder, SWT.NONE);
        tbtmProdutos.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
        tbtmProdutos.setText("Produtos");

        Composite compositeProdutos = new Composite(tabFolder, SWT.NONE);
        tbtmProdutos.setControl(compositeProdutos);
        formToolkit.paintBordersFor(compositeProdutos);
        compositeProdutos.setLayout(new GridLayout(1, false));

        // Shows one row per item. Its input is set in initDataBinding to the quote's
        // produtosOrcamento list and is set again on every rebind.
        tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
        Table table = tvProdutos.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Delete key removes the selected item through removerItemOrcamento, which asks for
        // confirmation first.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.character == SWT.DEL) {
                    ItemOrcamento item = (ItemOrcamento) SelectionHelper.getObject(tvProdutos.getSelection());
                    removerItemOrcamento(item);
                }
            }
        });

        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        formToolkit.paintBordersFor(table);
        tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
        // Double-click edits an item in place. The dialog changes the selected item object
        // directly, so a clone taken beforehand is what Cancel puts back in the list.
        tvProdutos.addDoubleClickListener(event -> {
            IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
            if (selecao.isEmpty()) {
                return;
            }
            List<ItemOrcamento> itens = viewModel.getOrcamento().getProdutos();
            ItemOrcamento selecionado = (ItemOrcamento) selecao.getFirstElement();
            // Finds the selected item's index in the quote's product list by equals, so the edited
            // item or its clone can be put back in the same slot.
            int i = 0;
            while (i < itens.size() && !itens.get(i).equals(selecionado)) {
                i++;
            }

            try {
                ItemOrcamento selecionadoAntigo = selecionado.clone();
                AdicionarEditarItemOrcamentoDetalhadoDialog dialogItemNota = new AdicionarEditarItemOrcamentoDetalhadoDialog(selecionado, viewModel.getOrcamento());
                // OK keeps the edited object and recomputes totals; any other result puts the copy
                // taken before the dialog back in the item's slot. Totals are recomputed again
                // after either branch.
                if (dialogItemNota.open() == Window.OK) {
                    itens.set(i, selecionado);
                    atualizarTotalizador();
                } else {
                    itens.set(i, selecionadoAntigo);
                }
            } catch (CloneNotSupportedException e) {
                log.error("Erro ao clonar o produto", e);
                MessageHelper.openError("Ocorreu um erro ao copiar o Produto.");
                return;
            }

            atualizarTotalizador();
        });

        // Shows the product's internal code; the column shares the item table with the
        // description, NCM, CFOP, unit, quantity, price, discount, total, ICMS, ICMS base and IPI
        // columns added below.
        TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemOrcamento) element).getProduto().getCodigoInterno();
            }
        });
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(80);
        tblclmnCodigo.setText("Código");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemOrcamento) element).getDescricaoProduto();
            }
        });

        // The description can be edited per item. An unchanged or null value is ignored, an empty
        // text or one longer than 120 characters is rejected with a notice, and any other text is
        // stored in the item's descricaoProduto.
        tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemOrcamento>(tvProdutos) {
            @Override
            protected void doSetValue(ItemOrcamento element, Object value) {
                if (value != null && !doGetValue(element).equals(value)) {
                    if (value.toString().isEmpty()) {
                        NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do produto não pode ser vazia.");
                        return;
                    } else if (value.toString().length() > 120) {
                        NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do produto não pode ser maior que 120 caracteres.");
                        return;
                    }

                    element.setDescricaoProduto((String) value);
                }
            }

            @Override
            protected Object doGetValue(ItemOrcamento element) {
                // Null is shown as an empty string, which also keeps the equals test in doSetValue
                // from failing on items without a description.
                return element.getDescricaoProduto() == null ? "" : element.getDescricaoProduto();
            }

            @Override
            protected boolean canEdit(Object element) {
                // Editable only when the logged user's role has permission to change the
                // description, and never on a totalizer row.
                return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda() && !isTotalizador(element);
            }
        });
        TableColumn tblclmnDescrio = tvcDescricao.getColumn();
        tblclmnDescrio.setWidth(280);
        tblclmnDescrio.setText("Descrição");

        TableViewerColumn tvcNcm = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcNcm.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemOrcamento) element).getProduto().getNcm();
            }
        });
        TableColumn tblclmnNcm = tvcNcm.getColumn();
        tblclmnNcm.setWidth(66);
        tblclmnNcm.setText("NCM");

        TableViewerColumn tvcCfop = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcCfop.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemOrcamento) element).getCfop().getCodigo();
            }
        });
        TableColumn tblclmnCfop = tvcCfop.getColumn();
        tblclmnCfop.setWidth(53);
        tblclmnCfop.setText("CFOP");

        TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
        TableColumn tblclmnUnidade = tvcUnidade.getColumn();
        tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ItemOrcamento item = (ItemOrcamento) element;
                return item.getProduto().getUnidadeComercial() != null ? item.getProduto().getUnidadeComercial() : "";
            }
        });
        tblclmnUnidade.setWidth(55);
        tblclmnUnidade.setText("Unidade");

        TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
        // Quantity editing is delegated to EditarQuantidadeItemOrcamento, which receives this
        // editor and the view model.
        tvcQuantidade.setEditingSupport(new EditarQuantidadeItemOrcamento(tvProdutos, this, viewModel));
        tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ItemOrcamento ip = (ItemOrcamento) element;
                // The number of decimals comes from the preference for quantities, and an item
                // without a quantity shows an empty cell.
                DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
                if (ip.getQuantidade() != null) {
                    return formatter.format(ip.getQuantidade());
                }
                return "";
            }
        });
        TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
        tblclmnQuantidade.setWidth(75);
        tblclmnQuantidade.setText("Quantidade");

        TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                // Unit price is formatted with the decimals set by the unit-value preference,
                // unlike the currency format used for discount and total.
                DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
                return formatter.format(((ItemOrcamento) element).getValorItem());
            }
        });
        TableColumn tbclmValorUnitario = tvcValorUnitario.getColumn();
        tbclmValorUnitario.setWidth(80);
        tbclmValorUnitario.setText("Valor unit.");

        TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
        // Discount editing goes through EditarDescontoItemOrcamento with the same editor and
        // view-model references as quantity editing.
        tvcValorDesconto.setEditingSupport(new EditarDescontoItemOrcamento(tvProdutos, this, viewModel));
        tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return NumberFormat.getCurrencyInstance().format(((ItemOrcamento) element).getDesconto());
            }
        });
        TableColumn tbclmValorDesconto = tvcValorDesconto.getColumn();
        tbclmValorDesconto.setWidth(80);
        tbclmValorDesconto.setText("Desconto");

        TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ItemOrcamento item = (ItemOrcamento) element;
                // Computed for display only: unit value times quantity minus discount. A unit
                // value of 10.00 with quantity 3 and a discount of 2.00 shows 28.00, in the
                // default locale's currency format.
                BigDecimal valorProduto = item.getValorItem().multiply(item.getQuantidade()).subtract(item.getDesconto());
                return NumberFormat.getCurrencyInstance().format(valorProduto);
            }
        });
        TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
        tblclmnVlrTotal.setWidth(110);
        tblclmnVlrTotal.setText("Valor total");

        TableViewerColumn tvcValorIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcValorIcms.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The ICMS, ICMS base and IPI columns all round to two places with MoneyHelper
                // before formatting with two decimals.
                return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemOrcamento) element).getValorIcms()));
            }
        });
        TableColumn tblclmnIcms = tvcValorIcms.getColumn();
        tblclmnIcms.setWidth(100);
        tblclmnIcms.setText("ICMS");

        TableViewerColumn tvcValorBcIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcValorBcIcms.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemOrcamento) element).getBaseCalcIcms()));
            }
        });
        TableColumn tblclmnBcIcms = tvcValorBcIcms.getColumn();
        tblclmnBcIcms.setWidth(120);
        tblclmnBcIcms.setText("Base de calc. ICMS");

        TableViewerColumn tvcIpi = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcIpi.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemOrcamento) element).getValorIpi()));
            }
        });
        TableColumn tblclmnIpi = tvcIpi.getColumn();
        tblclmnIpi.setWidth(80);
        tblclmnIpi.setText("IPI");

        // Rows are ordered by posicaoItem. When either position is null the pair counts as equal,
        // so those rows keep the relative order the content provider gives them.
        tvProdutos.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                int result = 0;
                if ((((ItemOrcamento) e1).getPosicaoItem() != null) && (((ItemOrcamento) e2).getPosicaoItem() != null)) {
                    result = ((ItemOrcamento) e1).getPosicaoItem().compareTo(((ItemOrcamento) e2).getPosicaoItem());
                }
                return result;
            }
        });

        // Context menu of the item table. Remover is always present; the two price-table entries
        // are appended further down only when the product price-table preference is on.
        Menu menu = new Menu(table);
        table.setMenu(menu);
        mntmRemover = new MenuItem(menu, SWT.NONE);
        // Same removal as the Delete key; errors are only logged, so a failed removal shows no
        // message.
        mntmRemover.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    ItemOrcamento item = (ItemOrcamento) SelectionHelper.getObject(tvProdutos.getSelection());
                    removerItemOrcamento(item);
                } catch (Exception e1) {
                    log.error("Ocorreu um erro ao remover o item do orçamento", e1);
                }
            }
        });
        mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmRemover.setText("Remover");

        // -------------------------------//
        // Tab de Historico de Negociação //
        // ------------------------------//
        TabItem tbtmHistoricoNegociacao = new TabItem(tabFolder, SWT.NONE);
        tbtmHistoricoNegociacao.setImage(ResourceManager.getPluginImage("log/log16.png"));
        tbtmHistoricoNegociacao.setText("Histórico de negociações");

        // The history tab holds a single multi-line text bound to historicoNegociacao.
        Composite compositeHistoricoNegociacao = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmHistoricoNegociacao.setControl(compositeHistoricoNegociacao);
        formToolkit.paintBordersFor(compositeHistoricoNegociacao);
        compositeHistoricoNegociacao.setLayout(new GridLayout(1, false));

        Section sctnHistrico = formToolkit.createSection(compositeHistoricoNegociacao, Section.TITLE_BAR);
        sctnHistrico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnHistrico);
        sctnHistrico.setText("Histórico");

        Composite compositeHistorico = formToolkit.createComposite(sctnHistrico, SWT.NONE);
        formToolkit.paintBordersFor(compositeHistorico);
        sctnHistrico.setClient(compositeHistorico);
        compositeHistorico.setLayout(new GridLayout(1, false));

        txtHistoricoNegociacao = new Text(compositeHistorico, SWT.BORDER | SWT.MULTI);
        txtHistoricoNegociacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.adapt(txtHistoricoNegociacao, true, true);

        // Shows the quote total in large type; it sits below the item tab and spans two of the
        // three columns.
        Section sctnTotais = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
        sctnTotais.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.paintBordersFor(sctnTotais);
        sctnTotais.setText("Totalizador");

        Composite compositeTotais = formToolkit.createComposite(sctnTotais, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotais);
        sctnTotais.setClient(compositeTotais);
        compositeTotais.setLayout(new GridLayout(3, false));

        Label lblSeparador = new Label(compositeTotais, SWT.SEPARATOR | SWT.VERTICAL);
        lblSeparador.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 4));
        formToolkit.adapt(lblSeparador, true, true);

        Composite compositeTotalizadorTotais = new Composite(compositeTotais, SWT.NONE);
        compositeTotalizadorTotais.setLayout(new GridLayout(2, false));
        compositeTotalizadorTotais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 4));
        formToolkit.adapt(compositeTotalizadorTotais);
        formToolkit.paintBordersFor(compositeTotalizadorTotais);

        Label lblTotal = new Label(compositeTotalizadorTotais, SWT.NONE);
        lblTotal.setSize(49, 19);
        lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        formToolkit.adapt(lblTotal, true, true);
        lblTotal.setText("Total do orçamento");

        // Read-only display of valorTotal. It is bound twice in initDataBinding, once with the
        // plain converter and once with the money converter.
        txtValorAvista = new MoneyTextField(compositeTotalizadorTotais, SWT.BORDER);
        GridData gdTxtValorAvista = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtValorAvista.widthHint = 120;
        txtValorAvista.setLayoutData(gdTxtValorAvista);
        txtValorAvista.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        txtValorAvista.setEditable(false);
        txtValorAvista.setEnabled(false);
        formToolkit.adapt(txtValorAvista, true, true);

        Section sctnObservacao = formToolkit.createSection(compositeDadosGerais, Section.TITLE_BAR);
        sctnObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnObservacao);
        sctnObservacao.setText("Observações");

        Composite compositeObservacao = formToolkit.createComposite(sctnObservacao, SWT.NONE);
        formToolkit.paintBordersFor(compositeObservacao);
        sctnObservacao.setClient(compositeObservacao);
        compositeObservacao.setLayout(new GridLayout(1, false));

        // Free-text notes, limited to 4000 characters and bound to the quote's observacao.
        txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
        txtObservacao.setTextLimit(4000);
        GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTxtObservacao.heightHint = 20;
        txtObservacao.setLayoutData(gdTxtObservacao);
        formToolkit.adapt(txtObservacao, true, true);

        // ----------------------//
        // Tab de Totalizadores //
        // ---------------------//
        TabItem tbtmTotalizadores = new TabItem(tabFolderGeral, SWT.NONE);
        // Second top-level tab; createAbaTotalizadores builds the tax and value fields that
        // bindingTotalizadorNota ties to the quote.
        tbtmTotalizadores.setText("Totalizadores");

        Composite compositeTotalizadores = formToolkit.createComposite(tabFolderGeral, SWT.NONE);
        tbtmTotalizadores.setControl(compositeTotalizadores);
        formToolkit.paintBordersFor(compositeTotalizadores);
        compositeTotalizadores.setLayout(new GridLayout(1, false));

        createAbaTotalizadores(compositeTotalizadores);

        // Adds per-item price-table actions to the context menu when the product price-table
        // preference is on.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
            MenuItem mntmAlterarTabPreco = new MenuItem(menu, SWT.NONE);
            mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
                    if (selecao.isEmpty()) {
                        NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
                        return;
                    }

                    ItemOrcamento prod = (ItemOrcamento) selecao.getFirstElement();
                    // Items whose product has no price tables are skipped without a message; the
                    // list offered contains only the tables of the selected product.
                    if (prod == null || prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
                        return;
                    }

                    TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);
                    if (tabelaPrecoPadrao != null) {
                        // The item's unit value is recomputed from the chosen table; cancelling
                        // the dialog leaves it as it was, and the totals are refreshed in both
                        // cases.
                        prod.setValorItem(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
                    }

                    atualizarDadosTabela();
                }
            });
            mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
            mntmAlterarTabPreco.setText("Alterar tabela de preço");

            MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.NONE);
            mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
                    if (selecao.isEmpty()) {
                        NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
                        return;
                    }

                    ItemOrcamento prod = (ItemOrcamento) selecao.getFirstElement();
                    if (prod != null) {
                        // Removing the table resets the unit value to the product's commercial
                        // unit value rounded to two places.
                        prod.setValorItem(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
                        atualizarDadosTabela();
                    }
                }
            });
            mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
            mntmRemoverTabPreco.setText("Remover tabela de preço");
        }
        
        

        // Toolbar buttons: each Action calls the same method as the form's own controls, such as
        // abrirSelecaoProduto, abrirSelecaoCliente and abrirDialogDesconto, and the returned
        // buttons are kept so bindEnabled can tie their enabled state to the quote.
        btnProdutos = addBotao("Produtos | F6", new Action() {
            @Override
            public void run() {
                abrirSelecaoProduto();
            }
        }, "assets/produto/produto32.png", true);

        btnCliente = addBotao("Cliente | F8", new Action() {
            @Override
            public void run() {
                abrirSelecaoCliente();
            }
        }, "assets/fornecedor/fornecedor32.png", true);

        btnVendedor = addBotao("Vendedor | F9", new Action() {
            @Override
            public void run() {
                Funcionario vendedor = DialogHelper.openFuncionarioSelectionDialog();
                if (vendedor != null) {
                    OrcamentoDetalhadoEditor.this.atualizarVendedor(vendedor);
                }
            }
        }, "assets/funcionario/funcionario32.png", true);

        btnDesconto = addBotao("Desconto | F2", new Action() {
            @Override
            public void run() {
                abrirDialogDesconto();
            }
        }, "assets/produto/procomao32.png", true);
        
        // Clears the discount of every item and recomputes totals; failures are only logged.
        btnRemoverDesconto = addBotao("Remover Descontos", new Action() {
            @Override
            public void run() {
                try {
                    ProdutoHelper.removerTodosDescontos(viewModel.getOrcamento().getProdutos());
                    atualizarTotalizador();
                } catch (Exception e) {
                    log.error(e);
                }
                
            }
        }, "assets/funcoes/clear32.png", true);


        // The delete button inherited from VelvonorEditor, labelled "Cancelar" by init, also gets
        // a listener here that clears the seller in the quote and in its text field.
        Button btnCancelar = getBotaoExcluir();
        if (btnCancelar != null) {
            btnCancelar.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    viewModel.getOrcamento().setVendedor(null);
                    txtVendedor.setText("");
                    updateDataBind();
                }
            });
        }

        // Pre-fills the total in currency format when the quote carries one; the bindings created
        // at the end of this method write the field again.
        if (viewModel.getOrcamento().getValorTotal() != BigDecimal.ZERO && viewModel.getOrcamento().getValorTotal() != null) {
            txtValorAvista.setText(NumberFormat.getCurrencyInstance().format(viewModel.getOrcamento().getValorTotal()));
        }

        // set padrao do vendedor
        if (viewModel.getOrcamento().getVendedor() == null && UsuarioHelper.getUsuarioLogado().getFuncionario() != null && viewModel.getOrcamento().getId() == null) {
            viewModel.getOrcamento().setVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
        }

        // Zero instead of null, because abrirDialogDesconto calls compareTo on this value and
        // bindings format it.
        if (viewModel.getOrcamento().getValorDescontoProdutos() == null) {
            viewModel.getOrcamento().setValorDescontoProdutos(BigDecimal.ZERO);
        }

        // Only saved quotes have a status worth coloring; each of CANCELADO, FECHADO, NOTA_GERADA
        // and ABERTO picks a different system color id for the situation field.
        if (viewModel.getOrcamento().getId() != null) {
            if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.CANCELADO)) {
                txtSituacao.setForeground(SWTResourceManager.getColor(3));
            }
            if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.FECHADO)) {
                txtSituacao.setForeground(SWTResourceManager.getColor(9));
            }
            if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.NOTA_GERADA)) {
                txtSituacao.setForeground(SWTResourceManager.getColor(8));
            }
            if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.ABERTO)) {
                txtSituacao.setForeground(SWTResourceManager.getColor(6));
            }

            atualizarTotalizador();

            // For a saved quote with a client, blank name, CPF and phone are filled from the
            // client record, using getNome; atualizarCliente, by contrast, copies nomeFantasia.
            if (viewModel.getOrcamento().getCliente() != null) {
                if (viewModel.getOrcamento().getNome() == null || viewModel.getOrcamento().getNome().isEmpty()) {
                    viewModel.getOrcamento().setNome(viewModel.getOrcamento().getCliente().getNome());
                }

                if (viewModel.getOrcamento().getCpf() == null || viewModel.getOrcamento().getCpf().isEmpty()) {
                    viewModel.getOrcamento().setCpf(viewModel.getOrcamento().getCliente().getCpfCnpj());
                }

                if (viewModel.getOrcamento().getTelefone() == null || viewModel.getOrcamento().getTelefone().isEmpty()) {
                    viewModel.getOrcamento().setTelefone(viewModel.getOrcamento().getCliente().getTelefone());
                }
            }

        }

        compositeTop.layout(true);

        // Suggests the view model's next number only when the bound field is still empty after
        // layout.
        if (txtNumORcamento.getText().isEmpty()) {
            txtNumORcamento.setText(viewModel.getNextNumero() + "");
        }

        // Repeats the default seller for a new quote through atualizarVendedor, which also writes
        // the seller text field.
        if (viewModel.getOrcamento().getId() == null && UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
            atualizarVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
        }

        // Final step: totals are computed, then all bindings are created, which fills every widget
        // from the quote.
        atualizarTotalizador();
        updateDataBind();
    }

    /**
     * Builds the tax-and-values tab in a three-column grid: ICMS spans three rows in the first
     * column, and IPI, other values, FCP and totals fill the rest. Most fields here are read-only
     * views of totals; only freight, insurance and other expenses accept typing.
     */
    private void createAbaTotalizadores(Composite compositeTbTotalizadores) {

        Section sctnTotalizadores = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
        sctnTotalizadores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.paintBordersFor(sctnTotalizadores);
        sctnTotalizadores.setText("Impostos e Valores");

        Composite compositeTotalizadores = formToolkit.createComposite(sctnTotalizadores, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizadores);
        sctnTotalizadores.setClient(compositeTotalizadores);
        compositeTotalizadores.setLayout(new GridLayout(3, false));

        Section sctnIcms = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3));
        formToolkit.paintBordersFor(sctnIcms);
        sctnIcms.setText("ICMS");

        Composite compositeIcms = formToolkit.createComposite(sctnIcms, SWT.NONE);
        formToolkit.paintBordersFor(compositeIcms);
        sctnIcms.setClient(compositeIcms);
        compositeIcms.setLayout(new GridLayout(2, false));

        Label lblBaseDeCalculo = new Label(compositeIcms, SWT.NONE);
        lblBaseDeCalculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblBaseDeCalculo.setText("Base de cálculo do ICMS");
        formToolkit.adapt(lblBaseDeCalculo, true, true);

        // The ICMS base, ICMS, ICMS ST and ICMS operational and deferred fields are read-only
        // mirrors of the quote's totals, refreshed whenever the bindings are rebuilt.
        txtBaseDeCalculoICMS = new Text(compositeIcms, SWT.BORDER);
        txtBaseDeCalculoICMS.setEditable(false);
        GridData gdtxtBaseDeCalculoICMS3 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdtxtBaseDeCalculoICMS3.widthHint = 150;
        txtBaseDeCalculoICMS.setLayoutData(gdtxtBaseDeCalculoICMS3);

        Label lblValorDoIcms = new Label(compositeIcms, SWT.NONE);
        lblValorDoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorDoIcms.setText("Valor do ICMS");
        formToolkit.adapt(lblValorDoIcms, true, true);

        txtValorDoICMS = new Text(compositeIcms, SWT.BORDER);
        txtValorDoICMS.setEditable(false);
        GridData gdtxtValorDoICMS = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdtxtValorDoICMS.widthHint = 150;
        txtValorDoICMS.setLayoutData(gdtxtValorDoICMS);

        Label lblBaseDeCalculoIcms = new Label(compositeIcms, SWT.NONE);
        lblBaseDeCalculoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblBaseDeCalculoIcms.setText("Base de cálculo do ICMS ST");
        formToolkit.adapt(lblBaseDeCalculoIcms, true, true);

        txtBaseCalculoICMSST = new Text(compositeIcms, SWT.BORDER);
        GridData gdtxtBaseCalculoICMSST = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdtxtBaseCalculoICMSST.widthHint = 150;
        txtBaseCalculoICMSST.setLayoutData(gdtxtBaseCalculoICMSST);
        txtBaseCalculoICMSST.setEditable(false);

        Label lblValorDoIcmsSubst = new Label(compositeIcms, SWT.NONE);
        lblValorDoIcmsSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorDoIcmsSubst.setText("Valor do ICMS ST");
        formToolkit.adapt(lblValorDoIcmsSubst, true, true);

        txtValorICMSSubst = new Text(compositeIcms, SWT.BORDER);
        GridData gdtxtValorICMSSubst = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdtxtValorICMSSubst.widthHint = 150;
        txtValorICMSSubst.setLayoutData(gdtxtValorICMSSubst);
        txtValorICMSSubst.setEditable(false);

        Label lblValorIcmsOperacional = new Label(compositeIcms, SWT.NONE);
        lblValorIcmsOperacional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorIcmsOperacional, true, true);
        lblValorIcmsOperacional.setText("Valor do ICMS operacional");
        formToolkit.adapt(lblValorIcmsOperacional, true, true);

        txtValorIcmsOperacional = new Text(compositeIcms, SWT.BORDER);
        GridData gdtxtValorIcmsOperacional = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdtxtValorIcmsOperacional.widthHint = 150;
        txtValorIcmsOperacional.setLayoutData(gdtxtValorIcmsOperacional);
        txtValorIcmsOperacional.setEditable(false);

        Label lblValorIcmsDiferido = new Label(compositeIcms, SWT.NONE);
        lblValorIcmsDiferido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorIcmsDiferido, true, true);
        lblValorIcmsDiferido.setText("Valor do ICMS diferido");
        formToolkit.adapt(lblValorIcmsDiferido, true, true);

        txtValorIcmsDiferido = new Text(compositeIcms, SWT.BORDER);
        txtValorIcmsDiferido.setEditable(false);
        GridData gdtxtValorIcmsDiferido = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdtxtValorIcmsDiferido.widthHint = 150;
        txtValorIcmsDiferido.setLayoutData(gdtxtValorIcmsDiferido);

        Section sctnIpi = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnIpi.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnIpi);
        sctnIpi.setText("IPI");

        Composite compositeIpi = formToolkit.createComposite(sctnIpi, SWT.NONE);
        formToolkit.paintBordersFor(compositeIpi);
        sctnIpi.setClient(compositeIpi);
        compositeIpi.setLayout(new GridLayout(2, false));

        Label lblValorTotalIpi = new Label(compositeIpi, SWT.NONE);
        lblValorTotalIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorTotalIpi.setText("Valor do IPI");
        formToolkit.adapt(lblValorTotalIpi, true, true);

        txtValorTotalIPI = new Text(compositeIpi, SWT.BORDER);
        txtValorTotalIPI.setEditable(false);
        GridData gdtxtValorTotalIPI = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtValorTotalIPI.widthHint = 150;
        txtValorTotalIPI.setLayoutData(gdtxtValorTotalIPI);

        Label lblValorTotalIpiDevolucao = new Label(compositeIpi, SWT.NONE);
        lblValorTotalIpiDevolucao.setText("Valor do IPI de Devolução");
        formToolkit.adapt(lblValorTotalIpiDevolucao, true, true);

        txtValorTotalIPIDevolucao = new Text(compositeIpi, SWT.BORDER);
        txtValorTotalIPIDevolucao.setEditable(false);
        GridData gdtxtValorTotalIPIDevolucao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtValorTotalIPIDevolucao.widthHint = 150;
        txtValorTotalIPIDevolucao.setLayoutData(gdtxtValorTotalIPIDevolucao);

        Section sctnFrete = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
        formToolkit.paintBordersFor(sctnFrete);
        sctnFrete.setText("Outros valores");

        // Kept as a field: the composite holding freight, insurance, discount and other expenses.
        compositeOutrosValores = formToolkit.createComposite(sctnFrete, SWT.NONE);
        formToolkit.paintBordersFor(compositeOutrosValores);
        sctnFrete.setClient(compositeOutrosValores);
        compositeOutrosValores.setLayout(new GridLayout(2, false));

        Label lblValorDoFrete = new Label(compositeOutrosValores, SWT.NONE);
        lblValorDoFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorDoFrete.setText("Valor do frete");
        formToolkit.adapt(lblValorDoFrete, true, true);

        // Typing changes valorFrete through the Modify binding. Leaving the field replaces a null
        // value with zero, spreads the freight with distribuiValor("frete") and recomputes the
        // totals.
        txtValorFrete = new Text(compositeOutrosValores, SWT.BORDER);
        txtValorFrete.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (viewModel.getOrcamento().getValorFrete() == null) {
                    viewModel.getOrcamento().setValorFrete(BigDecimal.ZERO);
                }
                viewModel.distribuiValor("frete");
                atualizarTotalizador();
            }
        });
        GridData gdTxtValorFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtValorFrete.widthHint = 150;
        txtValorFrete.setLayoutData(gdTxtValorFrete);

        Label lblValorDoSeguro = new Label(compositeOutrosValores, SWT.NONE);
        lblValorDoSeguro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorDoSeguro.setText("Valor do seguro");
        formToolkit.adapt(lblValorDoSeguro, true, true);

        // Same pattern as freight, with valorSeguro and the "seguro" key.
        txtValorSeguro = new Text(compositeOutrosValores, SWT.BORDER);
        txtValorSeguro.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (viewModel.getOrcamento().getValorSeguro() == null) {
                    viewModel.getOrcamento().setValorSeguro(BigDecimal.ZERO);
                }
                viewModel.distribuiValor("seguro");
                atualizarTotalizador();
            }
        });
        GridData gdTxtValorSeguro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtValorSeguro.widthHint = 150;
        txtValorSeguro.setLayoutData(gdTxtValorSeguro);

        Label lblDesconto = new Label(compositeOutrosValores, SWT.NONE);
        lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDesconto.setText("Desconto");
        formToolkit.adapt(lblDesconto, true, true);

        // Read-only; it shows valorDescontoProdutos, which changes only through the discount
        // dialog and the item-level discount actions.
        txtDesconto = new Text(compositeOutrosValores, SWT.BORDER);
        txtDesconto.setEditable(false);
        GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtDesconto.widthHint = 150;
        txtDesconto.setLayoutData(gdTxtDesconto);

        Label lblOutrasDespesasAcecssorias = new Label(compositeOutrosValores, SWT.NONE);
        lblOutrasDespesasAcecssorias.setText("Outras despesas acessórias");
        formToolkit.adapt(lblOutrasDespesasAcecssorias, true, true);

        // The typed amount goes into valorAvulsoOutrasDespesas and is spread with the "outros"
        // key. The total of other expenses, valorOutrasDespesas, is shown separately in the
        // disabled field below.
        txtOutrasDespesas = new Text(compositeOutrosValores, SWT.BORDER);
        txtOutrasDespesas.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (viewModel.getOrcamento().getValorAvulsoOutrasDespesas() == null) {
                    viewModel.getOrcamento().setValorAvulsoOutrasDespesas(BigDecimal.ZERO);
                }
                viewModel.distribuiValor("outros");
                atualizarTotalizador();
            }
        });
        GridData gdTxtOutrasDespesas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtOutrasDespesas.widthHint = 150;
        txtOutrasDespesas.setLayoutData(gdTxtOutrasDespesas);

        Label lblTotalOutrasDespesasAcecssorias = new Label(compositeOutrosValores, SWT.NONE);
        lblTotalOutrasDespesasAcecssorias.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTotalOutrasDespesasAcecssorias.setText("Total outras despesas");
        formToolkit.adapt(lblTotalOutrasDespesasAcecssorias, true, true);

        txtTotalOutrasDespesas = new Text(compositeOutrosValores, SWT.BORDER);
        GridData gdTxtTotalOutrasDespesas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtTotalOutrasDespesas.widthHint = 150;
        txtTotalOutrasDespesas.setLayoutData(gdTxtTotalOutrasDespesas);
        txtTotalOutrasDespesas.setEnabled(false);

        // The four FCP fields are read-only and bound to the quote's valorFundoPobreza,
        // valorFundoPobrezaST, valorFundoPobrezaSTRet and valorFundoPobrezaUfDest.
        Section sctnFundoCombatePobreza = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnFundoCombatePobreza.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
        formToolkit.paintBordersFor(sctnFundoCombatePobreza);
        sctnFundoCombatePobreza.setText("Fundo de Combate à Pobreza");

        Composite compositeFundoCombatePobreza = formToolkit.createComposite(sctnFundoCombatePobreza, SWT.NONE);
        formToolkit.paintBordersFor(compositeFundoCombatePobreza);
        sctnFundoCombatePobreza.setClient(compositeFundoCombatePobreza);
        compositeFundoCombatePobreza.setLayout(new GridLayout(2, false));

        Label lblValorFcp = new Label(compositeFundoCombatePobreza, SWT.NONE);
        lblValorFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorFcp.setText("Valor do FCP");
        formToolkit.adapt(lblValorFcp, true, true);

        txtValorFcp = new Text(compositeFundoCombatePobreza, SWT.BORDER);
        txtValorFcp.setEditable(false);
        GridData gdtxtValorValorFcp = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtValorValorFcp.widthHint = 150;
        txtValorFcp.setLayoutData(gdtxtValorValorFcp);

        Label lblValorFcpSt = new Label(compositeFundoCombatePobreza, SWT.NONE);
        lblValorFcpSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorFcpSt.setText("Valor do FCP ST");
        formToolkit.adapt(lblValorFcpSt, true, true);

        txtValorFcpSt = new Text(compositeFundoCombatePobreza, SWT.BORDER);
        txtValorFcpSt.setEditable(false);
        GridData gdtxtValorValorFcpSt = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtValorValorFcpSt.widthHint = 150;
        txtValorFcpSt.setLayoutData(gdtxtValorValorFcpSt);

        Label lblValorFcpStRet = new Label(compositeFundoCombatePobreza, SWT.NONE);
        lblValorFcpStRet.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorFcpStRet.setText("Valor do FCP ST Retido");
        formToolkit.adapt(lblValorFcpStRet, true, true);

        txtValorFcpStRet = new Text(compositeFundoCombatePobreza, SWT.BORDER);
        txtValorFcpStRet.setEditable(false);
        GridData gdtxtValorValorFcpStRet = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtValorValorFcpStRet.widthHint = 150;
        txtValorFcpStRet.setLayoutData(gdtxtValorValorFcpStRet);

        Label lblValorFcpUfDest = new Label(compositeFundoCombatePobreza, SWT.NONE);
        lblValorFcpUfDest.setText("Valor do FCP da UF destino");
        formToolkit.adapt(lblValorFcpUfDest, true, true);

        txtValorFcpUfDest = new Text(compositeFundoCombatePobreza, SWT.BORDER);
        txtValorFcpUfDest.setEditable(false);
        GridData gdtxtValorValorFcpUfDest = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtValorValorFcpUfDest.widthHint = 150;
        txtValorFcpUfDest.setLayoutData(gdtxtValorValorFcpUfDest);

        Section sctnTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnTotal);
        sctnTotal.setText("Totais");

        Composite compositeTotal = formToolkit.createComposite(sctnTotal, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotal);
        sctnTotal.setClient(compositeTotal);
        compositeTotal.setLayout(new GridLayout(2, false));

        Label lblValorTotalDosProdutos = new Label(compositeTotal, SWT.NONE);
        lblValorTotalDosProdutos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorTotalDosProdutos.setText("Valor total dos produtos");
        formToolkit.adapt(lblValorTotalDosProdutos, true, true);

        txtValorTotalProdutos = new Text(compositeTotal, SWT.BORDER);
        GridData gdTxtValorTotalProdutos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtValorTotalProdutos.widthHint = 150;
        txtValorTotalProdutos.setLayoutData(gdTxtValorTotalProdutos);
        txtValorTotalProdutos.setEditable(false);

        Label lblValorTotalDaNota = new Label(compositeTotal, SWT.NONE);
        lblValorTotalDaNota.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorTotalDaNota.setText("Valor total da nota");
        formToolkit.adapt(lblValorTotalDaNota, true, true);

        // Bound to the same valorTotal property as txtValorAvista on the first tab, with the plain
        // two-argument-free converter variant.
        txtValorTotalNota = new Text(compositeTotal, SWT.BORDER);
        GridData gdTxtValorTotalNota = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtValorTotalNota.widthHint = 150;
        txtValorTotalNota.setLayoutData(gdTxtValorTotalNota);
        txtValorTotalNota.setEditable(false);
    }

    /**
     * Removes an item after confirmation; MessageHelper returns YES_ID for yes. An item from a kit
     * needs a second confirmation and removes every item of the same kit. The list is copied
     * before iterating, which avoids concurrent modification while removing.
     */
    protected void removerItemOrcamento(ItemOrcamento item) {
        if (MessageHelper.openQuestionYesNo("Deseja remover o item selecionado?") != IDialogConstants.YES_ID) {
            return;
        }

        if (item.getKitProduto() != null) {
            if (MessageHelper.openQuestionYesNo("Ao remover o item selecionado, todo o kit de produtos será removido.\nDeseja continuar?") != IDialogConstants.YES_ID) {
                return;
            }

            for (ItemOrcamento itemOrcamento : Lists.newArrayList(item.getOrcamento().getProdutos())) {
                // Items belong to the same kit when their kit objects are equal; items without a
                // kit are never removed in this branch.
                if (itemOrcamento.getKitProduto() != null && item.getKitProduto().equals(itemOrcamento.getKitProduto())) {
                    viewModel.getOrcamento().getProdutos().remove(itemOrcamento);
                }
            }

        } else {
            viewModel.getOrcamento().getProdutos().remove(item);
        }

        // Discounts are recomputed from the removed item and the remaining list before the totals,
        // so the totals include the redistributed discounts.
        ProdutoHelper.atualizarDescontos(item, viewModel.getOrcamento().getProdutos());
        atualizarTotalizador();
        tvProdutos.refresh();

        // Closes the gap left by the removed item. Positions 1, 2, 3, 4 with item 2 removed become
        // 1, 2, 3.
        recalcularPosicaoItens(item.getPosicaoItem());
        updateDataBind();
    }

    /**
     * Recomputes totals and rebuilds bindings. Any exception is logged, and the table is refreshed
     * even then.
     */
    private void atualizarDadosTabela() {
        try {
            atualizarTotalizador();
            initDataBinding();
        } catch (Exception e1) {
            log.error(e1);
        }
        tvProdutos.refresh();
    }

    /**
     * Asks for confirmation only when the quote already has items, since their prices may change.
     * When the company preference requires a password, cid must close with OK; otherwise the
     * dialog is created but not opened. A null table skips the change, but the bindings are
     * rebuilt either way.
     */
    private void selecionarTabelaPreco(TabelaPreco tabela) {
        if (!viewModel.getOrcamento().getProdutos().isEmpty() && !MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
            return;
        }

        SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);

        if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco() || cid.open() == Window.OK) {
            if (tabela != null) {
                viewModel.setarTabelaPreco(tabela);
                atualizarDadosTabela();
            }
            initDataBinding();
        }
    }

    /**
     * Offers the client's linked tables when the client has any; otherwise all tables of the
     * logged company. A cancelled dialog changes nothing.
     */
    public void selecionarTabelaPreco() {
        TabelaPreco selecionado;
        if (viewModel.getOrcamento().getCliente() != null && !viewModel.getOrcamento().getCliente().getCliforTabelasPreco().isEmpty()) {
            selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(viewModel.getOrcamento().getCliente().getCliforTabelasPreco());
        } else {
            selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
        }

        if (selecionado != null) {
            selecionarTabelaPreco(selecionado);
        }
    }

    /**
     * View model recomputes the detailed totals, then the rebind pushes them into the read-only
     * fields and refreshes the table.
     */
    public void atualizarTotalizador() {
    	viewModel.atualizarTotalizadoresDetalhado();
        updateDataBind();
    }

    /**
     * Requires a client already set on the quote. Name, CPF/CNPJ and phone are overwritten from
     * the client, not only filled when blank. The consumer-final box is enabled again, and for a
     * NAO_CONTRIBUINTE client it is forced on and locked.
     */
    public void atualizarCliente() {
        ClienteFornecedor cli = viewModel.getOrcamento().getCliente();
        viewModel.getOrcamento().setNome(cli.getNomeFantasia());
        viewModel.getOrcamento().setCpf(cli.getCpfCnpj());
        viewModel.getOrcamento().setTelefone(cli.getTelefone());

        btnConsumidorFinal.setEnabled(true);
        if (cli.getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
            viewModel.getOrcamento().setConsumidorFinal(true);
            btnConsumidorFinal.setEnabled(false);
        }

        updateDataBind();
    }

    /**
     * Writes the text field directly as well as the quote, so the seller shows without waiting for
     * the next rebind.
     */
    public void atualizarVendedor(Funcionario vendedor) {
        viewModel.getOrcamento().setVendedor(vendedor);
        txtVendedor.setText(vendedor.getCodigoNome());
    }

    /**
     * Shifts every item after the given position down by one. The caller removes the item first,
     * so the list holds only the items that stay.
     */
    public void recalcularPosicaoItens(Integer posicao) {
        for (ItemOrcamento io : viewModel.getOrcamento().getProdutos()) {
            if (io.getPosicaoItem() > posicao) {
                io.setPosicaoItem(io.getPosicaoItem() - 1);
            }
        }
    }

    // ------------------------//
    // Outros metodos gerais //
    // ----------------------//

    public void updateDataBind() {
        // POJO observables do not notice changes made in the model, so the bindings are thrown
        // away and rebuilt; building them copies the quote's current values into every widget. The
        // old context is disposed first so its bindings stop writing into the quote.
        if (bindingContext != null) {
            bindingContext.dispose();
        }
        bindingContext = initDataBinding();
        refreshTable();
    }

    /**
     * A CFOP is required before any product can be added; without one the method stops. A quote
     * without a recipient first opens client selection, but the product dialog opens whatever that
     * returns.
     */
    public void abrirSelecaoProduto() {
        if (!openDialogCFOP()) {
            return;
        }
        
        if (viewModel.getOrcamento().getDestinatario() == null) {
        	 abrirSelecaoCliente();
        }
       
        Produto produto = DialogHelper.openProdutoSelectionDialog(true);
        // A kit adds each of its products through its own item dialog, tagged with the kit so
        // removal can find all of them. A null product reaches adicionarItemOrcamento, which
        // ignores it.
        if (produto != null && produto.isKitProduto()) {
            for (ItemKitProduto itemKit : produto.getKitProduto().getItemKit()) {
                adicionarItemOrcamento(itemKit.getProduto(), produto.getKitProduto());
            }

        } else {
            adicionarItemOrcamento(produto, null);
        }

    }

    /**
     * Opens the item dialog for the product. On OK the item's discount must be authorized,
     * medicine data is copied from the product, and the item is linked to the quote, appended and
     * renumbered before discounts and totals are recomputed.
     */
    public void adicionarItemOrcamento(Produto produto, KitProduto kitProduto) {
        if (produto != null) {
            AdicionarEditarItemOrcamentoDetalhadoDialog dialogItem = new AdicionarEditarItemOrcamentoDetalhadoDialog(viewModel.getOrcamento(), produto, kitProduto);

            if (dialogItem.open() == Window.OK) {
                ItemOrcamento item = dialogItem.getItemOrcamento();

                // An unauthorized discount drops the whole item, not just its discount.
                if (!VendasHelper.isDescontoAutorizado(item.getDesconto(), viewModel.getOrcamento())) {
                    return;
                }
               
                setarDadosAnvisaDoProdutoParaItemOrcamento(produto, item);
                
                item.setOrcamento(viewModel.getOrcamento());
                viewModel.getOrcamento().getProdutos().add(item);
                // Gives the new item its position in the list, which the table comparator uses for
                // ordering.
                viewModel.arrumarPosicaoProduto();

                tvProdutos.refresh();

                // Keeps the discount typed in the dialog: if recomputing discounts across the
                // items sets a positive discount such as 5.00 to zero, the 5.00 is put back before
                // the second recomputation below.
                BigDecimal valorDesconto = item.getDesconto();
                ProdutoHelper.atualizarDescontos(item, viewModel.getOrcamento().getProdutos());
                if (valorDesconto.compareTo(BigDecimal.ZERO) > 0 && item.getDesconto().compareTo(BigDecimal.ZERO) == 0) {
                    item.setDesconto(valorDesconto);
                }

                try {
                    ProdutoHelper.atualizarDescontos(item, viewModel.getOrcamento().getProdutos());
                    atualizarTotalizador();
                    updateDataBind();
                } catch (Exception e1) {
                    log.error("Ocorreu um erro ao calcular os valores dos produtos", e1);
                }
            }
        }
    }

    // ----------------------------------//
    // Inicia o editor do Orçamento. //
    // --------------------------------//

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    	
    		// Casts the input, so only an OrcamentoEditorInput can open this editor. A quote
    		// without id is new and gets the next number now; a saved one is reloaded by id and
    		// its items refreshed, so the editor works on current data, not on the object in the
    		// input.
    		OrcamentoEditorInput oei = (OrcamentoEditorInput) input;
    		Orcamento orcamento = oei.getOrcamento();
    		 
    		if (orcamento.getId() == null) {
    			orcamento.setNumeroOrcamento(viewModel.getNextNumero());
    			viewModel.setOrcamento(orcamento);
    		} else {
    			viewModel.setOrcamento(viewModel.find(orcamento.getId()));
    			viewModel.refreshItensOrcamento();
    		}
    		 
            // The inherited delete action is labelled as cancelling, matching
            // excluirDesativarRegistro, which marks the quote CANCELADO.
            setTextoExcluir("Cancelar | F11");

            setSite(site);
            setInput(input);
        
    }


    /**
     * A saved quote defers to the view model's change tracking. A new quote counts as changed only
     * once it has at least one product or one service.
     */
    @Override
    public boolean isDirty() {
        Orcamento orcamento = viewModel.getOrcamento();
        if (orcamento == null) {
            return false;
        }

        if (orcamento.getId() != null) {
            return viewModel.isDirty();
        } else {
            if (orcamento.getProdutos().isEmpty() && orcamento.getServicosOrcamento().isEmpty()) {
                return false;
            }

            return true;
        }
    }

    /**
     * Needs the discount authorization from VendasHelper. The dialog starts with the current
     * product discount when it is above zero. A discount on services uses the service value as
     * base and the value net of service discount as limit; otherwise it applies to products, and
     * only if there are any.
     */
    public void abrirDialogDesconto() {
        if (!VendasHelper.isDescontoAutorizado(viewModel.getOrcamento())) {
            return;
        }

        // The authorization is recorded on the quote before the dialog opens, so it stays set even
        // when the dialog is cancelled.
        viewModel.getOrcamento().setDescontoAutorizado(true);

        try {
        	
            LancarDescontoPedidoDialog dlg = new LancarDescontoPedidoDialog(viewModel.getOrcamento().getValorDescontoProdutos().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getOrcamento().getValorDescontoProdutos() : BigDecimal.ZERO);
            if (dlg.open() == Window.OK) {
            	
                if (dlg.isServicoSelecionado()) {
                	
                    VendasHelper.lancarDescontoItem(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL), viewModel.getOrcamento().getValorServico(), viewModel.getOrcamento().getServicosOrcamento(), viewModel.getOrcamento().getValorServico().subtract(viewModel.getOrcamento().getValorDescontoServico()));
                    
                } else if (!viewModel.getOrcamento().getProdutosOrcamento().isEmpty()) {

                	 
                    VendasHelper.lancarDescontoItem(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL), viewModel.getOrcamento().getValorProdutos(), viewModel.getOrcamento().getProdutosOrcamento(), viewModel.getOrcamento().getValorProdutos().subtract(viewModel.getOrcamento().getValorDescontoProdutos()));
                }

                // The ICMS base is recomputed after a new discount and before the totals, so the
                // totals use the new base.
                viewModel.recalcularBaseCalculoIcmsOrcamento();

                atualizarTotalizador();
                updateDataBind();
            }

        } catch (Exception e1) {
            return;
        }
    }
     

    /**
     * A saved quote keeps its stored validity. A new one gets today plus the configured number of
     * days, for example today plus 15 with 15 configured, or just today when the setting is null
     * or zero.
     */
    private Date setarValidadePreferencia() {
        if (viewModel.getOrcamento().getId() != null) {
            return viewModel.getOrcamento().getValidade();
        }

        if (parametroOrcamento.getDiasVencimentoOrcamento() != null && parametroOrcamento.getDiasVencimentoOrcamento() != 0) {
            Calendar dtValidade = Calendar.getInstance();
            dtValidade.add(Calendar.DAY_OF_MONTH, parametroOrcamento.getDiasVencimentoOrcamento());
            return dtValidade.getTime();
        }

        return new Date();
    }

    /**
     * Puts the cursor in the client name field once it exists and is not disposed.
     */
    @Override
    protected void setAsyncFocus() {
        if (txtNome != null && !txtNome.isDisposed()) {
            txtNome.setFocus();
        }
    }

    /**
     * Skips the refresh while the viewer reports itself busy in the middle of an update, and
     * before the table is created.
     */
    private void refreshTable() {
        if (tvProdutos != null && !tvProdutos.isBusy()) {
            tvProdutos.refresh();
        }
    }

    /**
     * A client is accepted only if it has a municipality; otherwise a notice is shown and the
     * quote keeps its current client. After linking, the price table, the delivery address and the
     * copied client data are updated.
     */
    public void abrirSelecaoCliente() {
    	
        ClienteFornecedor cli = DialogHelper.openClientesSelectionDialog();
       
        
        if (cli != null) {
        	
        	if(cli.getMunicipio() != null) {
      
	            viewModel.getOrcamento().setCliente(cli);
	
	            if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
	                TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(cli);
	
	                // The client's table is applied when the client has an active linked table and
	                // either the quote has none, or the quote's table differs from the client's
	                // default and the user confirms. Without a default, the user picks from the
	                // client's tables through findAllSemUsuario.
	                if ((!cli.getCliforTabelasPreco().isEmpty() && cli.temTabelaPrecoAtiva() && viewModel.getOrcamento().getTabelaPreco() == null) || (!cli.getCliforTabelasPreco().isEmpty() && cli.temTabelaPrecoAtiva() && !viewModel.getOrcamento().getTabelaPreco().equals(tabelaPrecoPadrao) && MessageHelper.openConfirm("A tabela de preço do cliente " + cli.getRazaoSocial() + " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?"))) {
	                    if (tabelaPrecoPadrao == null) {
	                        tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAllSemUsuario(cli), false);
	                    }
	
	                    if (tabelaPrecoPadrao != null) {
	                        selecionarTabelaPreco(tabelaPrecoPadrao);
	                    }
	                }
	            }
	
	            // The previous client's delivery address is always dropped first, so it never
	            // stays with a new client.
	            if (viewModel.getOrcamento() != null && viewModel.getOrcamento().getEnderecoCliente() != null) {
	                viewModel.getOrcamento().setEnderecoCliente(null);
	            }
	
	            // A specific address is kept only when the preference allows choosing one, the
	            // client has several, and the chosen one has an id.
	            if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && cli.temVariosEnderecos()) {
	                Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(cli.getAllEnderecos());
	
	                if (endereco != null && endereco.getId() != null) {
	                    viewModel.getOrcamento().setEnderecoCliente(endereco);
	                } else {
	                    viewModel.getOrcamento().setEnderecoCliente(null);
	                }
	            }
	
	            atualizarCliente();
	            
        	}else {
        		NotifierHelper.notifyErro("Cliente não possui municipio vinculado ao cadastro. Verifique!");
        	}
        }
    }

    /**
     * Runs only when the company requires a password for prices below the minimum. Every item is
     * checked and the failing ones are listed in one dialog. The save may proceed only if that
     * dialog returns OK, or if no item failed.
     */
    private boolean validarValorAbaixoMinimoItensOrcamento() {
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            StringBuilder sbProdutos = new StringBuilder();

            for (ItemOrcamento itemOrcamento : viewModel.getOrcamento().getProdutos()) {
                // The product is refreshed through EntityManagerHelper so the minimum checked is
                // the product's current value rather than the one loaded with the quote.
                EntityManagerHelper.refresh(itemOrcamento.getProduto());
                if (!new ProdutoService().validarValorMinimo(itemOrcamento.getProduto(), itemOrcamento.getValorItem(), itemOrcamento.getDesconto(), itemOrcamento.getQuantidade())) {
                    // Long descriptions are cut to keep each line short: over 20 characters they
                    // become the first 17 plus "...", 20 characters in total.
                    if (itemOrcamento.getDescricaoProduto().length() > 20) {
                        sbProdutos.append(itemOrcamento.getDescricaoProduto().substring(0, 17)).append("...");
                    } else {
                        sbProdutos.append(itemOrcamento.getDescricaoProduto());
                    }

                    sbProdutos.append(". Valor mínimo: ");
                    // Minimum shown is quantity times the product minimum, for example 2 × 10.00 =
                    // 20.00. Informed is unit value times quantity minus discount, for example
                    // 9.00 × 2 − 1.00 = 17.00.
                    sbProdutos.append(NumberFormat.getCurrencyInstance().format(itemOrcamento.getQuantidade().multiply(itemOrcamento.getProduto().getValorMinimo())));

                    sbProdutos.append(" - Informado: ");
                    sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(itemOrcamento.getValorItem().multiply(itemOrcamento.getQuantidade()), itemOrcamento.getDesconto())));
                    sbProdutos.append("\n");
                }
            }

            if (!sbProdutos.toString().isEmpty()) {
                SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", sbProdutos.toString());
                if (dialog.open() != Window.OK) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    public boolean isFechado() {
        return viewModel.getOrcamento().getIsFechado();
    }

    /**
     * Only asks when the quote has no CFOP. The list holds the outgoing CFOPs from
     * CFOPService.findAllSaida, and false tells the caller the user cancelled.
     */
    public boolean openDialogCFOP() {
        if (viewModel.getOrcamento().getNatureza() == null) {
            CFOP cfop = DialogHelper.openSelecaoCfop(new CFOPService().findAllSaida());
            if (cfop == null) {
                return false;
            } else {
                viewModel.getOrcamento().setNatureza(cfop);
                updateDataBind();
            }
        }
        return true;
    }

    /**
     * Totalizer rows appear among the table elements; this check keeps them out of description
     * editing.
     */
    private boolean isTotalizador(Object element) {
        return element instanceof TotalizadorItemOrcamento;
    }

	/**
	 * Copies each medicine-related field only when the product has a value, so a null on the
	 * product keeps whatever the item dialog set.
	 */
	private void setarDadosAnvisaDoProdutoParaItemOrcamento(Produto produto, ItemOrcamento itemOrcamento) {
		if (produto.getCodigoProdutoAnvisa() != null) {
		    itemOrcamento.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
		}
		
		if (produto.getPrecoMaximoConsumidor() != null) {
			itemOrcamento.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
		}
		
		if (produto.getMotivoInsencaoAnvisa() != null) {
			itemOrcamento.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
		}
		
		if (produto.getNumeroLote() != null) {
			itemOrcamento.setNumeroLote(produto.getNumeroLote());
		}
		
		if (produto.getQuantidadeLote() != null) {
			itemOrcamento.setQuantidadeLote(produto.getQuantidadeLote());
		}
		
		if (produto.getCodigoAgregacao() != null) {
			itemOrcamento.setCodigoAgregacao(produto.getCodigoAgregacao());
		}
		
		if (produto.getDataFabricacaoProdutoMedicamento() != null) {
			itemOrcamento.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());
		}
		
		if (produto.getDataValidadeProdutoMedicamento() != null) {
			itemOrcamento.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
		}
	
	}

    /**
     * Ties the enabled state of the name and CPF fields to the quote's isCliente property.
     */
    private void bindEnabledCliente(DataBindingContext bindingContext) {
        IObservableValue<Object> orcamentoValueClienteEnabeldObserveDetailValue = PojoProperties.value("isCliente").observe(viewModel.getOrcamento());
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtNome), orcamentoValueClienteEnabeldObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpf), orcamentoValueClienteEnabeldObserveDetailValue, null, null);
    }

    /**
     * Every editing control, the save button and the toolbar buttons get an enabled state equal to
     * the quote's isFechado property, observed once and shared by all these bindings.
     */
    private void bindEnabled(DataBindingContext bindingContext) {
        IObservableValue<Object> orcamentoValueIsVencidaObserveDetailValue = PojoProperties.value("isFechado").observe(viewModel.getOrcamento());

        bindingContext.bindValue(WidgetProperties.enabled().observe(txtObservacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(dataValidade), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumORcamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(tvProdutos.getTable()), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnSalvar), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnProdutos), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparCliente), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparCfop), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparVendedor), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnCliente), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnVendedor), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtTelefone), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(prazoEntrega), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtNomeResponsavel), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtHistoricoNegociacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(cvTipoFrete.getCombo()), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtContato), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtDescricaoPrazo), orcamentoValueIsVencidaObserveDetailValue, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarNatureza), orcamentoValueIsVencidaObserveDetailValue, null, null);

        // The inherited delete button exists only when VelvonorEditor created it, so it is bound
        // only when present.
        if (getBotaoExcluir() != null) {
            bindingContext.bindValue(WidgetProperties.enabled().observe(getBotaoExcluir()), orcamentoValueIsVencidaObserveDetailValue, null, null);
        }

        // The price-table controls exist only when their preference is on, and txtTabelaPreco
        // marks that case.
        if (txtTabelaPreco != null) {
            bindingContext.bindValue(WidgetProperties.enabled().observe(btnInformarTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
            bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
            bindingContext.bindValue(WidgetProperties.enabled().observe(txtTabelaPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
        }
    }

    /**
     * True only for FECHADO and CONCLUIDO; every other status, including CANCELADO, gives false.
     */
    public boolean isFechadoConcluido() {
        if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.FECHADO) || viewModel.getOrcamento().getStatusOrcamento().equals(Status.CONCLUIDO)) {
            return true;
        }

        return false;
    }

    /**
     * Creates a new context and binds each widget to a property of the quote object current at
     * this call, so a quote replaced in the view model needs a new call. Text fields observed with
     * SWT.Modify write typing back to the quote; those observed with SWT.None only show model
     * values.
     */
    protected DataBindingContext initDataBinding() {
        bindingContext = new DataBindingContext();
        IObservableValue<String> txtNumORcamentoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumORcamento);
        IObservableValue<Object> orcamentoServicegetOrcamentoNumeroOrcamentoObserveValue = PojoProperties.value("numeroOrcamento").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtNumORcamentoObserveTextObserveWidget, orcamentoServicegetOrcamentoNumeroOrcamentoObserveValue, null, null);
        // The date widgets are observed through DateChooserComboAdapterObservableValue, which
        // exposes their selected Date to the binding.
        IObservableValue<Date> txtDataValidadeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(dataValidade);
        IObservableValue<Object> orcamentoServicegetOrcamentoValidadeObserveValue = PojoProperties.value("validade").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtDataValidadeObserveTextObserveWidget, orcamentoServicegetOrcamentoValidadeObserveValue, null, null);
        IObservableValue<String> txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
        IObservableValue<Object> orcamentoServicegetOrcamentoObservacaoObserveValue = PojoProperties.value("observacao").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtObservacaoObserveTextObserveWidget, orcamentoServicegetOrcamentoObservacaoObserveValue, null, null);
        IObservableValue<Date> txtPrazoEntregaeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(prazoEntrega);
        IObservableValue<Object> orcamentoServicegetOrcamentoPrazoEntregaObserveValue = PojoProperties.value("prazoEntrega").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtPrazoEntregaeObserveTextObserveWidget, orcamentoServicegetOrcamentoPrazoEntregaObserveValue, null, null);
        IObservableValue<String> txtNomeResponsavelObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeResponsavel);
        IObservableValue<Object> nomeResponsavelObserveValue = PojoProperties.value("nomeResponsavel").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtNomeResponsavelObserveTextObserveWidget, nomeResponsavelObserveValue, null, null);
        IObservableValue<String> txtDescricaoPrazoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoPrazo);
        IObservableValue<Object> descricaoPRazoObserveValue = PojoProperties.value("descricaoPrazoEntrega").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtDescricaoPrazoObserveTextObserveWidget, descricaoPRazoObserveValue, null, null);
        IObservableValue<String> observeTextTxtSituacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSituacao);
        IObservableValue<Object> statusOrcamentodescricaoOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("statusOrcamento.descricao").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtSituacaoObserveWidget, statusOrcamentodescricaoOrcamentoServicegetOrcamentoObserveValue, null, null);
        // Seller, carrier, CFOP and price-table names are nested paths such as
        // vendedor.codigoNome; a null link shows an empty field, and these fields are changed only
        // through their buttons.
        IObservableValue<String> observeTextVendedorObserveWidget = WidgetProperties.text(SWT.None).observe(txtVendedor);
        IObservableValue<Object> orcamentoVendedorcodigoDescricaoServicePedidoObserveValue = PojoProperties.value("vendedor.codigoNome").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextVendedorObserveWidget, orcamentoVendedorcodigoDescricaoServicePedidoObserveValue, null, null);
        IObservableValue<String> observeTextTransportadorObserveWidget = WidgetProperties.text(SWT.None).observe(txtTransportador);
        IObservableValue<Object> orcamentoTransportadorCodigoDescricaoServicePedidoObserveValue = PojoProperties.value("transportadora.razaoSocial").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTransportadorObserveWidget, orcamentoTransportadorCodigoDescricaoServicePedidoObserveValue, null, null);
        IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
        IObservableValue<Object> nomeOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("nome").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeOrcamentoServicegetOrcamentoObserveValue, null, null);
        IObservableValue<String> observeTextTxtCpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpf);
        IObservableValue<Object> cpfOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("cpf").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtCpfObserveWidget, cpfOrcamentoServicegetOrcamentoObserveValue, null, null);
        IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
        IObservableValue<Object> telefoneOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("telefone").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneOrcamentoServicegetOrcamentoObserveValue, null, null);
        IObservableValue<String> observeTextTxtContatoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContato);
        IObservableValue<Object> contatoOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("contato").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtContatoObserveWidget, contatoOrcamentoServicegetOrcamentoObserveValue, null, null);
        IObservableValue<String> observeTextTxtNaturezaOperacaoObserveWidget = WidgetProperties.text(SWT.None).observe(txtNaturezaOperacao);
        IObservableValue<Object> naturezaOperacaoServicePedidogetPedidoObserveValue = PojoProperties.value("natureza.descricao").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtNaturezaOperacaoObserveWidget, naturezaOperacaoServicePedidogetPedidoObserveValue, null, null);
        IObservableValue<String> observeTextLblValorObserveWidget = WidgetProperties.text().observe(txtValorAvista);
        IObservableValue<Object> valorTotalServicegetPedidoObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getOrcamento());
        // Total of the first tab, parsed with stringToBigDecimalConverter and shown with
        // bigDecimalToStringConverter(2, 14); a second binding below targets the same field.
        bindingContext.bindValue(observeTextLblValorObserveWidget, valorTotalServicegetPedidoObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtHistoricoNegociacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHistoricoNegociacao);
        IObservableValue<Object> historicoNegociacaoServicegetPedidoObserveValue = PojoProperties.value("historicoNegociacao").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtHistoricoNegociacaoObserveWidget, historicoNegociacaoServicegetPedidoObserveValue, null, null);
        // Freight type and payment form are bound through the combo viewers' single selection, so
        // the stored value is the enum constant or the Integer code itself.
        IObservableValue<Object> cvTipoFreteObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoFrete);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalFretePorContaObserveValue = PojoProperties.value("tipoFrete").observe(viewModel.getOrcamento());
        bindingContext.bindValue(cvTipoFreteObserveSingleSelection, notaFiscalServicegetNotaFiscalFretePorContaObserveValue, null, null);

        IObservableValue<Object> observeSingleSelectionCvFormaPagamento = ViewerProperties.singleSelection().observe(cvFormaPagamento);
        IObservableValue<Object> formaPagamentoOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("formaPagamento").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeSingleSelectionCvFormaPagamento, formaPagamentoOrcamentoServicegetOrcamentoObserveValue, null, null);

        IObservableValue<String> txtDescricaoFormaPagamentoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObsPagamento);
        IObservableValue<Object> descricaoFormaPagamentoObserveValue = PojoProperties.value("descricaoFormaPagamento").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtDescricaoFormaPagamentoObserveTextObserveWidget, descricaoFormaPagamentoObserveValue, null, null);
        if (txtTabelaPreco != null) {
            IObservableValue<String> observeTextTxtTabPrecoObserveWidget = WidgetProperties.text(SWT.None).observe(txtTabelaPreco);
            IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value("tabelaPreco.nome").observe(viewModel.getOrcamento());
            bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget, tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
        }
        // Second binding of txtValorAvista to valorTotal, this time formatted with
        // bigDecimalToMoneyStringConverter(2, 14).
        IObservableValue<String> observeTextTxtValorTotalObserveWidget = WidgetProperties.text(SWT.None).observe(txtValorAvista);
        IObservableValue<Object> valorTotalViewModelgetOrcamentoObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeTextTxtValorTotalObserveWidget, valorTotalViewModelgetOrcamentoObserveValue, stringToBigDecimalConverter(), bigDecimalToMoneyStringConverter(2, 14));

        IObservableValue<Boolean> observeSelectionBtnConsumidorFinalObserveWidget = WidgetProperties.selection().observe(btnConsumidorFinal);
        IObservableValue<Object> consumidorFinalOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("consumidorFinal").observe(viewModel.getOrcamento());
        bindingContext.bindValue(observeSelectionBtnConsumidorFinalObserveWidget, consumidorFinalOrcamentoServicegetOrcamentoObserveValue, null, null);
        // The table input is a new observable list of produtosOrcamento on each call, so rows
        // follow the quote current at rebind time.
        tvProdutos.setInput(PojoProperties.list("produtosOrcamento").observe(viewModel.getOrcamento()));
        // Totals first, then enabled states, on the same context, so updateDataBind disposes all
        // of them at once.
        bindingTotalizadorNota(bindingContext);
        bindEnabled(bindingContext);
        return bindingContext;
    }

    /**
     * Binds each field of the Totalizadores tab to one money property of the quote using the
     * string/BigDecimal converters. Freight, insurance and other expenses are editable and written
     * back on every keystroke; the rest are read-only mirrors.
     */
    protected void bindingTotalizadorNota(DataBindingContext bindingContext) {
        IObservableValue<String> txtValorDoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDoICMS);
        IObservableValue<Object> notaFiscalServiceNotaFiscalvalorIcmsObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorDoICMSObserveTextObserveWidget, notaFiscalServiceNotaFiscalvalorIcmsObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorTotalIPIObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalIPI);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIpiObserveValue = PojoProperties.value("valorIpi").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorTotalIPIObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIpiObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorTotalIPIDevolucaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalIPIDevolucao);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIpiDevolucaoObserveValue = PojoProperties.value("valorIpiDevolucao").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorTotalIPIDevolucaoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIpiDevolucaoObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorIcmsOperacionalObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsOperacional);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIcmsOperacionalObserveValue = PojoProperties.value("valorIcmsOperacional").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorIcmsOperacionalObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIcmsOperacionalObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));

        IObservableValue<String> txtValorIcmsDiferidoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsDiferido);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIcmsDiferidoObserveValue = PojoProperties.value("valorIcmsDiferido").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorIcmsDiferidoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIcmsDiferidoObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        
        IObservableValue<String> txtValorTotalProdutosObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalProdutos);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalObserveValue = PojoProperties.value("valorProdutos").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorTotalProdutosObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtBaseDeCalculoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseDeCalculoICMS);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalBaseCalculoIcmsObserveValue = PojoProperties.value("baseCalculoIcms").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtBaseDeCalculoICMSObserveTextObserveWidget, notaFiscalServicegetNotaFiscalBaseCalculoIcmsObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtBaseCalculoICMSSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoICMSST);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalBaseCalculoIcmsSTObserveValue = PojoProperties.value("baseCalculoIcmsST").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtBaseCalculoICMSSTObserveTextObserveWidget, notaFiscalServicegetNotaFiscalBaseCalculoIcmsSTObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorICMSSubstObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorICMSSubst);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsST").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorICMSSubstObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIcmsSTObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        
        IObservableValue<String> txtValorFreteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFreteObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorFreteObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFreteObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorSeguroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSeguro);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorSeguroObserveValue = PojoProperties.value("valorSeguro").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorSeguroObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorSeguroObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
        // The discount field shows only the product discount, valorDescontoProdutos; the service
        // discount has no field on this tab.
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorDescontoObserveValue = PojoProperties.value("valorDescontoProdutos").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtDescontoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorDescontoObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtOutrasDespesasObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrasDespesas);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorOutrasDespesasObserveValue = PojoProperties.value("valorAvulsoOutrasDespesas").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtOutrasDespesasObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorOutrasDespesasObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtTotalOutrasDespesasObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalOutrasDespesas);
        // Typed other expenses go to valorAvulsoOutrasDespesas above, while this disabled field
        // shows the total valorOutrasDespesas.
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalOutrasDespesasObserveValue = PojoProperties.value("valorOutrasDespesas").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtTotalOutrasDespesasObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalOutrasDespesasObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorTotalNotaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalNota);
        // The invoice total is the same valorTotal shown in large type on the first tab.
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalNotaObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorTotalNotaObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalNotaObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcp);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpObserveValue = PojoProperties.value("valorFundoPobreza").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorFcpObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorFcpStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpSt);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpStObserveValue = PojoProperties.value("valorFundoPobrezaST").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorFcpStObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpStObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorFcpStRetObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpStRet);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpStRetObserveValue = PojoProperties.value("valorFundoPobrezaSTRet").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorFcpStRetObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpStRetObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
        IObservableValue<String> txtValorFcpUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpUfDest);
        IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpUfDestObserveValue = PojoProperties.value("valorFundoPobrezaUfDest").observe(viewModel.getOrcamento());
        bindingContext.bindValue(txtValorFcpUfDestObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpUfDestObserveValue, stringToBigDecimalConverter(), bigDecimalToStringConverter(2));
    }
}
