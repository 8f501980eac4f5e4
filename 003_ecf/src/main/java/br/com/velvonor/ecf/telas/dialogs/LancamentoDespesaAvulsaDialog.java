/*
 * Records one payment or receipt that has already been settled, using a JFace dialog in which
 * every input writes into a single ContaPagarReceber held in a field. Typed codes or F2 and
 * search-button pickers resolve the group, origin, category, account and payer, store them on that
 * entity, and then call initDataBindings again so the text fields show the entity's values. The
 * chosen origin decides which document section (NF-e, Boleto, NFC-e or Outros) exists:
 * ativarDesativarGrupos disposes them all and rebuilds at most one, and each rebuild reuses the
 * shared dateChooserDataEmissao field. On OK the entry is checked and handed to the view model,
 * and then either a cash movement or a bank movement is produced, depending on whether the
 * settlement account is the cash account. After that the dialog can optionally print a receipt.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReciboContaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog for a one-off settled entry. Its base supplies the title, message and image hooks that
 * getTitleDialog, getMessageDialog and getImageDialog override near the end, and it also supplies
 * the buttonOk reference used by the observation field.
 */
public class LancamentoDespesaAvulsaDialog extends VelvonorDialog {

    /**
     * Toolkit bound to the default display. Nearly every widget below is passed to adapt or
     * paintBordersFor on it, so all widgets share its look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    /**
     * Used only in okPressed's general exception handler, to log a failed save together with its
     * stack trace.
     */
    private Logger log = Logger.getLogger(LancamentoDespesaAvulsaDialog.class);

    /**
     * Holds the most recent context returned by initDataBindings. Lookup handlers replace it each
     * time they change the entity, because each call builds a new context that copies entity
     * values into the widgets.
     */
    DataBindingContext bindingContext;

    /**
     * On OK it gives the next document number and receives the entry list for
     * adicionarHistoricoLancamentoAvulsa. When a receipt is printed it also gives the receipt
     * number and saves the entry.
     */
    private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();

    /**
     * Used on OK both to read the cash-forms total for the sufficiency check and to generate the
     * cash movement when the settlement account is the cash account.
     */
    private MovimentacaoCaixaService caixaService = new MovimentacaoCaixaService();

    /**
     * Holds the bank movement that okPressed builds for non-cash accounts. okPressed calls salvar
     * only when getMovimentacaoBancaria returns non-null.
     */
    private MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();

    private Text txtConta;

    private Text txtNatureza;

    private Text dtLancamento;

    private Text txtObservacao;

    private MoneyTextField txtValor;

    private Text txtNossoNum;

    private Text txtData;

    private Text txtNumNfe;

    private Text txtGrupo;

    private Text txtClifor;

    /**
     * The single entity that all handlers and bindings edit. The constructor replaces this
     * instance and fills in its dates and default group before any widget exists.
     */
    private ContaPagarReceber contaPagarReceber = new ContaPagarReceber();

    /**
     * List handed to the view model on OK. okPressed appends the entity to it each time it gets
     * past validation.
     */
    private List<ContaPagarReceber> contas = Lists.newArrayList();
    private Text txtNomeClifor;
    private Composite container;
    private Section sctnNfe;
    private Composite compositeNfe;
    private Composite compositeBoleto;
    private Section sctnBoleto;
    private Section sctnNfce;
    private Composite compositeNfce;
    private Text txtNumNfce;
    private Text txtFormaPgto;
    /**
     * Built once, when the dialog object is created. txtClifor's key listener looks up its exact
     * current text here to get the id of a registered client or supplier.
     */
    private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
    private Section sctnOutros;
    private Composite compositeOutros;
    private Text txtNumOutros;
    /**
     * Date of the entry. initDataBindings binds this one widget to both dataPagamento and
     * dataVencimento.
     */
    private DateChooserComboAdapter dateChooserDataLancamento;
    /**
     * Points at the emission-date chooser of whichever document section was built last. Each
     * section builder overwrites it, so after ativarDesativarGrupos it belongs to the one section
     * still alive, or it is disposed when none is alive.
     */
    private DateChooserComboAdapter dateChooserDataEmissao;

    /**
     * Set to true in okPressed once the user answers Yes to printing the receipt, before printing
     * is attempted. isImprimirRecibo() exposes it.
     */
    private boolean isImprimirRecibo = false;
    private Text txtOrigem;
    private Button btnSelecionarOrigem;
    private Button btnPago;
    private Button btnRecebido;
    private ComboViewer cvPagarReceber;
    private Combo comboPagarReceber;

    /**
     * Create the dialog.
     */
    public LancamentoDespesaAvulsaDialog() {
        // The base constructor runs first. After that this constructor sets a shell with border,
        // close box and title but without the resize or minimize styles.
        super();
        setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);

        // Starts from a fresh entity and sets both the payment date and the due date to the
        // current moment. The date chooser then shows this value once the bindings run.
        contaPagarReceber = new ContaPagarReceber();
        contaPagarReceber.setDataPagamento(new Date());
        contaPagarReceber.setDataVencimento(new Date());
        // Without a default group the user gets a warning and the constructor returns early. The
        // group stays unset, so it must be typed or picked before saving. The service is queried
        // again below to assign the group.
        if (new GrupoDespesaReceitaService().getGrupoPadrao() == null) {
            NotifierHelper.notifyWarn("Atenção!",
                    "Grupo 'PADRÃO' de despesas/receitas não cadastrado no sistema");
            return;
        }
        contaPagarReceber.setGrupoDespesaReceita(
                new GrupoDespesaReceitaService().getGrupoPadrao()
                        );

    }

    /**
     * Builds the form as a two-column grid in a fixed order: type radios, value and date, group,
     * origin, category, account, then payer, name and observation spanning both columns, then the
     * document sections. Keyboard handlers move focus along this same order.
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // The base implementation returns a Composite. It is kept in the container field because
        // the section builders and ativarDesativarGrupos attach sections to it later.
        container = (Composite) super.createDialogArea(parent);

        container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_container = new GridLayout(2, false);
        gl_container.marginHeight = 0;
        container.setLayout(gl_container);
        formToolkit.paintBordersFor(container);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        final Composite tipo = new Composite(container, SWT.NONE);
        tipo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        tipo.setLayout(new GridLayout(2, false));
        formToolkit.paintBordersFor(tipo);

        final Label lblTipo = new Label(tipo, SWT.NONE);
        formToolkit.adapt(lblTipo, true, true);
        lblTipo.setText("Tipo");

        // An empty label fills the second column of the first row, so the two radio buttons sit
        // side by side on the next row.
        new Label(tipo, SWT.NONE);

        // Both radio handlers rebuild the sections and then set the entity's type. The PAGO button
        // starts selected, but the entity's tipo is assigned only when one of these handlers
        // fires.
        btnPago = new Button(tipo, SWT.RADIO);
        btnPago.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ativarDesativarGrupos();
                contaPagarReceber.setTipo(PagarReceberEnum.PAGAR);
            }
        });
        btnPago.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        btnPago.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 10, SWT.BOLD));
        formToolkit.adapt(btnPago, true, true);
        btnPago.setText("PAGO");
        btnPago.setForeground(SWTResourceManager.getColor(122, 10, 25));
        btnPago.setSelection(true);

        btnRecebido = new Button(tipo, SWT.RADIO);
        btnRecebido.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ativarDesativarGrupos();
                contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
            }
        });
        btnRecebido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        btnRecebido.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 10, SWT.BOLD));
        formToolkit.adapt(btnRecebido, true, true);
        btnRecebido.setText("RECEBIDO");
        btnRecebido.setForeground(SWTResourceManager.getColor(0, 53, 1));

        final Composite compositeValorData = new Composite(container, SWT.NONE);
        compositeValorData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        GridLayout gl_compositeValorData = new GridLayout(2, false);
        gl_compositeValorData.verticalSpacing = 2;
        compositeValorData.setLayout(gl_compositeValorData);
        formToolkit.paintBordersFor(compositeValorData);

        final Label lblValor = new Label(compositeValorData, SWT.NONE);
        lblValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblValor, true, true);
        lblValor.setText("Valor");

        final Label lblData = new Label(compositeValorData, SWT.NONE);
        lblData.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblData, true, true);
        lblData.setText("Data");

        // Amount field. initDataBindings binds it to both valorPago and valor through the string
        // and BigDecimal converters, so one typed amount sets both properties.
        txtValor = new MoneyTextField(compositeValorData);
        txtValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        // Selecting all on focus lets a new amount replace the old one without deleting it first.
        txtValor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtValor.selectAll();
            }
        });
        formToolkit.adapt(txtValor, true, true);
        txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Return sets doit to false, so the dialog's default button is not triggered. Focus jumps
        // to the group code and the bindings are rebuilt to pull the typed amount into the entity.
        // Tab instead moves focus to the entry date chooser.
        txtValor.addTraverseListener(e -> {
            if (e.detail == SWT.CR || e.detail == SWT.TRAVERSE_RETURN) {
                e.doit = false;
                txtGrupo.forceFocus();
                txtGrupo.selectAll();
                bindingContext = initDataBindings();
            } else if (e.keyCode == SWT.TAB) {
                dateChooserDataLancamento.forceFocus();
            }
        });

        // Entry date chooser. Its empty selection listener means a date pick is handled only by
        // the binding set up in initDataBindings.
        dateChooserDataLancamento = new DateChooserComboAdapter(compositeValorData, SWT.BORDER);
        dateChooserDataLancamento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        dateChooserDataLancamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        dateChooserDataLancamento.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

            }

        });

        // Group row: a code field plus a search button. The second column of the label row is
        // filled by an empty label.
        final Composite compositeGrupo = new Composite(container, SWT.NONE);
        compositeGrupo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_compositeGrupo = new GridLayout(2, false);
        gl_compositeGrupo.marginHeight = 0;
        gl_compositeGrupo.verticalSpacing = 2;
        compositeGrupo.setLayout(gl_compositeGrupo);
        formToolkit.paintBordersFor(compositeGrupo);

        final Label lblGrupo = new Label(compositeGrupo, SWT.NONE);
        lblGrupo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblGrupo, true, true);
        lblGrupo.setText("Grupo");

        new Label(compositeGrupo, SWT.NONE);

        txtGrupo = new Text(compositeGrupo, SWT.BORDER);
        txtGrupo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        // F2 released in the code field opens the same picker as the search button.
        txtGrupo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    selecionarGrupoReceitaDespesa();
                }
            }
        });
        txtGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Return or Tab resolves the typed code. Setting doit to false stops Return from pressing
        // the dialog's default button. Further down, doit is set back to true for Tab, so Tab
        // still moves focus.
        txtGrupo.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN || e.keyCode == SWT.TAB) {
                e.doit = false;
                final String codigo = String.valueOf(txtGrupo.getText().trim());
                if (codigo != null && !codigo.isEmpty()) {
                    // No lookup is done when the text still equals the current group's
                    // codigoDescricao, which is exactly what the binding put there. A code like
                    // "12" typed over it differs, so it is parsed and looked up.
                    if (contaPagarReceber.getGrupoDespesaReceita() == null
                            || (contaPagarReceber.getGrupoDespesaReceita() != null
                                    && !contaPagarReceber.getGrupoDespesaReceita().getCodigoDescricao().equals(
                                            txtGrupo.getText().trim()))) {
                        try {
                            // The typed text must be a whole number for new Long to accept it. For
                            // example "12a" throws NumberFormatException, which the catch below
                            // turns into an error message and a cleared group.
                            final GrupoDespesaReceita grupo = new GrupoDespesaReceitaService()
                                    .findByCodigo(new Long(codigo));
                            // A found group is stored and the error message is cleared, and focus
                            // moves on to origin. An unknown code clears the group and shows the
                            // "inexistente" message instead.
                            if (grupo != null) {
                                contaPagarReceber.setGrupoDespesaReceita(grupo);
                                setErrorMessage(null);
                                txtOrigem.forceFocus();
                                txtOrigem.selectAll();
                            } else {
                                contaPagarReceber.setGrupoDespesaReceita(null);
                                setErrorMessage("Grupo receita/despesa informado inexistente");
                            }
                        } catch (final NumberFormatException e1) {
                            setErrorMessage("Grupo informado é invalido");
                            contaPagarReceber.setGrupoDespesaReceita(null);
                        }
                    }
                } else {
                    // Blank text clears the group, so an erased field leaves the entity without
                    // one.
                    contaPagarReceber.setGrupoDespesaReceita(null);
                }
                // Focus moves to origin even after a failed lookup. The rebuilt bindings then copy
                // the entity's group, or its absence, back into the text.
                txtOrigem.forceFocus();
                bindingContext = initDataBindings();
            }
            // Tab is cancelled at the top of the handler so the lookup runs first, then allowed
            // again here so normal traversal continues. Return stays cancelled.
            if (e.keyCode == SWT.TAB) {
                e.doit = true;
            }

        });

        txtGrupo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtGrupo.selectAll();
            }
        });
        formToolkit.adapt(txtGrupo, true, true);
        txtGrupo.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");

        final Button btnSelecionarGrupo = new Button(compositeGrupo, SWT.NONE);
        btnSelecionarGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnSelecionarGrupo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarGrupoReceitaDespesa();
            }

        });
        formToolkit.adapt(btnSelecionarGrupo, true, true);
        btnSelecionarGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        final Composite compositeOrigem = new Composite(container, SWT.NONE);
        compositeOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_compositeOrigem = new GridLayout(2, false);
        gl_compositeOrigem.verticalSpacing = 2;
        gl_compositeOrigem.marginHeight = 0;
        compositeOrigem.setLayout(gl_compositeOrigem);
        formToolkit.paintBordersFor(compositeOrigem);

        final Label lblOrigem = new Label(compositeOrigem, SWT.NONE);
        lblOrigem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        lblOrigem.setText("Origem");
        formToolkit.adapt(lblOrigem, true, true);

        new Label(compositeOrigem, SWT.NONE);

        txtOrigem = new Text(compositeOrigem, SWT.BORDER);
        txtOrigem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        // F2 released in the origin field opens the origin picker. Unlike the search button, this
        // path does not call ativarDesativarGrupos afterwards.
        txtOrigem.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    selecionarOrigem();
                }
            }
        });
        txtOrigem.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtOrigem.selectAll();
            }
        });
        // Reads keyCode instead of the traversal detail, so both the main Enter key and the keypad
        // Enter start the lookup, as does Tab.
        txtOrigem.addTraverseListener(e -> {
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.TAB) {
                e.doit = false;
                final String codigo = String.valueOf(txtOrigem.getText().trim());
                Origem origemSelecionada = null;
                final OrigemService service = new OrigemService();
                // No comparison is made with the current origin, so every Return or Tab with
                // non-empty text runs a lookup. Any exception, including a failed Long.parseLong
                // on text such as a display name, only shows a warning and leaves the origin
                // unchanged. A code that is not found changes nothing silently.
                if (codigo != null && !codigo.isEmpty()) {
                    try {
                        origemSelecionada = service.findByCodigo(Long.parseLong(codigo));
                        if (origemSelecionada != null) {
                            contaPagarReceber.setOrigem(origemSelecionada);
                            // After a match the field shows the origin's nomeExibicao, the same
                            // property initDataBindings binds to this field.
                            txtOrigem.setText(origemSelecionada.getNomeExibicao());
                            txtNatureza.forceFocus();
                        }

                    } catch (final Exception e1) {
                        NotifierHelper.notifyWarn("Atenção!",
                                "Não foi possivel encontrar a origem com os parametros informados!");
                    }
                }
                // The bindings are rebuilt first, and then the document sections are rebuilt to
                // match the origin now held by the entity. For example, an origin described
                // "Boleto" leaves only the Boleto section.
                bindingContext = initDataBindings();
                ativarDesativarGrupos();
            }
            if (e.keyCode == SWT.TAB) {
                e.doit = true;
            }

        });
        txtOrigem.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");
        txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtOrigem, true, true);

        btnSelecionarOrigem = new Button(compositeOrigem, SWT.NONE);
        btnSelecionarOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(btnSelecionarOrigem, true, true);
        // After the picker closes, the sections are rebuilt whether or not an origin was chosen.
        // The rebuild follows whatever origin the entity holds at that point.
        btnSelecionarOrigem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarOrigem();
                ativarDesativarGrupos();
            }

        });
        btnSelecionarOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        final Composite compositeCategoria = new Composite(container, SWT.NONE);
        compositeCategoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_compositeCategoria = new GridLayout(2, false);
        gl_compositeCategoria.marginHeight = 0;
        gl_compositeCategoria.verticalSpacing = 2;
        compositeCategoria.setLayout(gl_compositeCategoria);
        formToolkit.paintBordersFor(compositeCategoria);

        final Label lblNatureza = new Label(compositeCategoria, SWT.NONE);
        lblNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblNatureza.setText("Categoria");
        formToolkit.adapt(lblNatureza, true, true);

        new Label(compositeCategoria, SWT.NONE);

        // Category code field. It follows the same pattern as the group field and sends focus to
        // the account field on success.
        txtNatureza = new Text(compositeCategoria, SWT.BORDER);
        txtNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtNatureza.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    selecionarNatureza();
                }
            }
        });
        // Return or Tab resolves the code only when the text differs from the current natureza's
        // codigoDescricao. Otherwise it is the bound value and is left as it is.
        txtNatureza.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN || e.keyCode == SWT.TAB) {
                e.doit = false;
                final String codigo = String.valueOf(txtNatureza.getText().trim());
                if (codigo != null && !codigo.isEmpty()) {
                    if (contaPagarReceber.getNatureza() == null
                            || (contaPagarReceber.getNatureza() != null
                                    && !contaPagarReceber.getNatureza().getCodigoDescricao().equals(
                                            txtNatureza.getText().trim()))) {
                        try {
                            // A non-numeric code makes new Long throw NumberFormatException, and
                            // the catch clears the category. A numeric code that is not found also
                            // clears it, with a different message.
                            final Natureza natureza = new NaturezaService().findByCodigo(new Long(codigo));
                            if (natureza != null) {
                                contaPagarReceber.setNatureza(natureza);
                                setErrorMessage(null);
                                // Focus advances only on success. On failure the error is shown,
                                // the bindings are rebuilt, and the cursor stays wherever
                                // traversal leaves it.
                                txtConta.forceFocus();
                                txtConta.selectAll();
                            } else {
                                contaPagarReceber.setNatureza(null);
                                setErrorMessage("Natureza informada inexistente");
                            }
                        } catch (final NumberFormatException e1) {
                            setErrorMessage("Natureza informada é invalido");
                            contaPagarReceber.setNatureza(null);
                        }
                    }
                } else {
                    // Empty text removes the category from the entity.
                    contaPagarReceber.setNatureza(null);
                }
                bindingContext = initDataBindings();
            }
            // Tab is cancelled for the lookup and then allowed again. Return remains cancelled, so
            // the dialog's default button is never pressed from this field.
            if (e.keyCode == SWT.TAB) {
                e.doit = true;
            }

        });

        txtNatureza.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNatureza.selectAll();
            }
        });
        txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtNatureza, true, true);
        txtNatureza.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");

        final Button btnSelecionarNatureza = new Button(compositeCategoria, SWT.NONE);
        btnSelecionarNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarNatureza();
            }

        });
        formToolkit.adapt(btnSelecionarNatureza, true, true);
        btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        final Composite compositeConta = new Composite(container, SWT.NONE);
        compositeConta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_compositeConta = new GridLayout(2, false);
        gl_compositeConta.marginHeight = 0;
        gl_compositeConta.verticalSpacing = 2;
        compositeConta.setLayout(gl_compositeConta);
        formToolkit.paintBordersFor(compositeConta);

        final Label lblConta = new Label(compositeConta, SWT.NONE);
        lblConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblConta, true, true);
        lblConta.setText("Conta");

        new Label(compositeConta, SWT.NONE);

        txtConta = new Text(compositeConta, SWT.BORDER);
        txtConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        // F2 released here opens the account picker. That picker applies its own initial-balance
        // check in selecionarConta.
        txtConta.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    selecionarConta();
                }
            }
        });
        // Return or Tab resolves the typed account. The lookup is skipped while the text equals
        // the bound codigoDescricao of the current settlement account.
        txtConta.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN || e.keyCode == SWT.TAB) {
                e.doit = false;
                final String codigo = String.valueOf(txtConta.getText().trim());
                if (codigo != null && !codigo.isEmpty()) {
                    if (contaPagarReceber.getContaBaixa() == null
                            || (contaPagarReceber.getContaBaixa() != null && !contaPagarReceber.getContaBaixa()
                                    .getCodigoDescricao().equals(txtConta.getText().trim()))) {
                        try {

                            // The service receives the raw trimmed text. A NumberFormatException
                            // coming out of the lookup is reported as an invalid account and
                            // clears it.
                            final Conta conta = new ContaService().findContaByID(codigo);
                            // Three outcomes. No account found clears it. An account whose
                            // description, upper-cased, is not "CAIXA" and whose getSaldoInicial
                            // is null is rejected with an error dialog. Anything else becomes the
                            // settlement account and focus moves to the payer.
                            if (conta == null) {
                                contaPagarReceber.setContaBaixa(null);
                                setErrorMessage("Conta informada inexistente");
                            } else if (!conta.getDescricao().toUpperCase().equals("CAIXA")
                                    && conta.getSaldoInicial(conta) == null) {
                                MessageHelper.openError("A conta  [ " + conta.getDescricao() + " ]"
                                        + " não possui  saldo inicial.\n"
                                        + "Informe o saldo inicial da conta para usá-la !");
                                // The early return exits the whole listener, so the Tab re-enable
                                // further down is skipped. Return and Tab both stay cancelled, and
                                // focus is forced back into the account field.
                                contaPagarReceber.setContaBaixa(null);
                                txtConta.forceFocus();
                                bindingContext = initDataBindings();
                                return;
                            } else {
                                contaPagarReceber.setContaBaixa(conta);
                                setErrorMessage(null);
                                txtClifor.forceFocus();
                                txtClifor.selectAll();
                            }
                        } catch (final NumberFormatException e1) {
                            setErrorMessage("Conta informada é invalida");
                            contaPagarReceber.setContaBaixa(null);
                        }

                    }
                } else {
                    // An empty code removes the settlement account. okPressed then refuses to save
                    // with "Informe a conta".
                    contaPagarReceber.setContaBaixa(null);
                }
                bindingContext = initDataBindings();
            }
            if (e.keyCode == SWT.TAB) {
                e.doit = true;
            }

        });

        txtConta.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtConta.selectAll();
            }
        });
        txtConta.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");
        txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtConta, true, true);

        final Button btnSelecionar = new Button(compositeConta, SWT.NONE);
        btnSelecionar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnSelecionar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarConta();
            }
        });
        formToolkit.adapt(btnSelecionar, true, true);
        btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        // Payer row, spanning both grid columns. Its label is given a span of three inside a
        // two-column layout.
        final Composite compositeClifor = new Composite(container, SWT.NONE);
        compositeClifor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        GridLayout gl_compositeClifor = new GridLayout(2, false);
        gl_compositeClifor.verticalSpacing = 2;
        gl_compositeClifor.marginHeight = 0;
        compositeClifor.setLayout(gl_compositeClifor);
        formToolkit.paintBordersFor(compositeClifor);

        final Label lblClifor = new Label(compositeClifor, SWT.NONE);
        lblClifor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblClifor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        formToolkit.adapt(lblClifor, true, true);
        lblClifor.setText("Pagador/Recebedor");

        txtClifor = new Text(compositeClifor, SWT.BORDER);
        txtClifor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtClifor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtClifor.selectAll();
            }
        });
        // F2 opens the picker. Any other key release checks whether the whole text is a key of
        // mapCliente, for example after an autocomplete proposal is accepted. If so, the record is
        // loaded by its mapped id.
        txtClifor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    selecionarClienteFornecedor();
                } else if (mapCliente.containsKey(txtClifor.getText())
                                && !mapCliente.get(txtClifor.getText()).equals(contaPagarReceber.getClienteFornecedor())) {
                    // Copies the record's trade name, or its corporate name when the trade name is
                    // null, and its address into the entity. Focus then moves to the observation,
                    // and the bindings are rebuilt so the name field shows it.
                    contaPagarReceber.setClienteFornecedor(
                            new ClienteFornecedorService()
                                    .find(mapCliente.get(txtClifor.getText())));
                    contaPagarReceber.setNomeClifor(
                            contaPagarReceber.getClienteFornecedor().getNomeFantasia() != null
                                    ? contaPagarReceber.getClienteFornecedor()
                                            .getNomeFantasia()
                                    : contaPagarReceber.getClienteFornecedor()
                                            .getRazaoSocial()
                    );
                    contaPagarReceber.setEnderecoClifor(
                            contaPagarReceber.getClienteFornecedor().getEndereco());
                    txtObservacao.setFocus();

                    bindingContext = initDataBindings();

                }
            }
        });
        txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtClifor, true, true);

        // Attaches completion proposals from the service to the payer field. A matching text then
        // reaches the key listener above through mapCliente.
        new SimpleAutoComplete(txtClifor, new ClienteFornecedorService().getCliForAutoComplete());

        final Button btnSelecionarClifor = new Button(compositeClifor, SWT.NONE);
        btnSelecionarClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarClienteFornecedor();
            }

        });
        formToolkit.adapt(btnSelecionarClifor, true, true);
        btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        final Composite compositeNome = new Composite(container, SWT.NONE);
        compositeNome.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        GridLayout gl_compositeNome = new GridLayout(1, false);
        gl_compositeNome.marginHeight = 0;
        gl_compositeNome.verticalSpacing = 2;
        compositeNome.setLayout(gl_compositeNome);
        formToolkit.paintBordersFor(compositeNome);

        final Label lblNomeClifor = new Label(compositeNome, SWT.NONE);
        lblNomeClifor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblNomeClifor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.adapt(lblNomeClifor, true, true);
        lblNomeClifor.setText("Nome");

        // Free-text payer name. It is used by validarCliente when no registered client is set, and
        // it is disabled once a client is picked through the dialog.
        txtNomeClifor = new Text(compositeNome, SWT.BORDER);
        txtNomeClifor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtNomeClifor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNomeClifor.selectAll();
            }
        });
        txtNomeClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtNomeClifor, true, true);

        final Composite compositeObservacao = new Composite(container, SWT.NONE);
        compositeObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        GridLayout gl_compositeObservacao = new GridLayout(1, false);
        gl_compositeObservacao.marginHeight = 0;
        gl_compositeObservacao.verticalSpacing = 2;
        compositeObservacao.setLayout(gl_compositeObservacao);
        formToolkit.paintBordersFor(compositeObservacao);

        final Label lblObservacao = new Label(compositeObservacao, SWT.NONE);
        lblObservacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        lblObservacao.setText("Observação");
        formToolkit.adapt(lblObservacao, true, true);

        // Multi-line observation. It is bound to the entity's observacao and used in the cash
        // movement's motive and the bank movement's text.
        txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.MULTI);
        txtObservacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        // In a multi-line field Tab would normally act as typed input. This handler instead sends
        // focus to the current emission-date chooser, or to the OK button when no document section
        // exists, and cancels the key with doit set to false.
        txtObservacao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.TAB) {
                    if (!dateChooserDataEmissao.isDisposed()) {
                        dateChooserDataEmissao.forceFocus();
                    } else {
                        buttonOk.forceFocus();
                    }
                    e.doit = false;
                }
            }
        });
        // Grab-excess vertical space plus a 70-pixel height hint makes the observation box the
        // part of the form that grows with the window.
        final GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTxtObservacao.heightHint = 70;
        txtObservacao.setLayoutData(gdTxtObservacao);
        txtObservacao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtObservacao.selectAll();
            }
        });
        formToolkit.adapt(txtObservacao, true, true);

        // All four document sections are built once up front. This way sctnNfe, sctnBoleto,
        // sctnNfce and sctnOutros are non-null before ativarDesativarGrupos and initDataBindings
        // call dispose and isDisposed on them.
        grupoBoleto();

        grupoNFe();

        grupoNfce();

        setOrigem();

        // Disposes the four sections just built and recreates only the one matching the entity's
        // origin. Since the constructor sets no origin, the form opens with no document section
        // unless the entity already had one.
        ativarDesativarGrupos();

        // Puts the cursor in the amount field, where the Return and Tab chain starts.
        txtValor.forceFocus();

        // Bindings are created last because they need every widget field, and the section fields,
        // to be assigned.
        bindingContext = initDataBindings();

        return container;
    }

    /**
     * Builds the NF-e section at the end of the container. The shared emission-date chooser is
     * repointed to this section's chooser and starts from the entity's dtEmissaoNfe.
     * initDataBindings binds it and txtNumNfe only while this section is not disposed.
     */
    private void grupoNFe() {

        sctnNfe = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnNfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1));
        formToolkit.paintBordersFor(sctnNfe);
        sctnNfe.setExpanded(true);
        sctnNfe.setText("NF-e");

        compositeNfe = formToolkit.createComposite(sctnNfe, SWT.NONE);
        formToolkit.paintBordersFor(compositeNfe);
        sctnNfe.setClient(compositeNfe);
        GridLayout gl_compositeNfe = new GridLayout(2, false);
        gl_compositeNfe.marginHeight = 0;
        gl_compositeNfe.verticalSpacing = 2;
        compositeNfe.setLayout(gl_compositeNfe);

        final Label dtEmissao = new Label(compositeNfe, SWT.NONE);
        dtEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        dtEmissao.setText("Data Emissão");

        final Label lblNumNfe = new Label(compositeNfe, SWT.NONE);
        lblNumNfe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblNumNfe.setText("Número");

        dateChooserDataEmissao = new DateChooserComboAdapter(compositeNfe);
        dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        dateChooserDataEmissao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                dateChooserDataEmissao.selectAll();
            }
        });
        final GridData gdTxtDataEmissaoNfe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDataEmissaoNfe.widthHint = 150;
        dateChooserDataEmissao.setLayoutData(gdTxtDataEmissaoNfe);
        // Seeding the chooser from the entity keeps a date already entered when the section is
        // destroyed and rebuilt, because the binding had written it to the entity.
        dateChooserDataEmissao.setValue(contaPagarReceber.getDtEmissaoNfe());

        txtNumNfe = new Text(compositeNfe, SWT.BORDER);
        txtNumNfe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtNumNfe.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNumNfe.selectAll();
            }
        });
        final GridData gdTxtNumNfe = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtNumNfe.widthHint = 150;
        txtNumNfe.setLayoutData(gdTxtNumNfe);

    }

    /**
     * Builds the Boleto section, with an emission date seeded from dtEmissaoBoleto and a "nosso
     * número" field. Like the other builders, it replaces the shared emission-date chooser
     * reference.
     */
    private void grupoBoleto() {

        sctnBoleto = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnBoleto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1));
        formToolkit.paintBordersFor(sctnBoleto);
        sctnBoleto.setExpanded(true);
        sctnBoleto.setText("Boleto");

        compositeBoleto = formToolkit.createComposite(sctnBoleto, SWT.NONE);
        formToolkit.paintBordersFor(compositeBoleto);
        sctnBoleto.setClient(compositeBoleto);
        GridLayout gl_compositeBoleto = new GridLayout(2, false);
        gl_compositeBoleto.marginHeight = 0;
        gl_compositeBoleto.verticalSpacing = 2;
        compositeBoleto.setLayout(gl_compositeBoleto);

        final Label label = new Label(compositeBoleto, SWT.NONE);
        label.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        label.setText("Data Emissão");
        final GridData gdTxtDtEmissaoBoleto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDtEmissaoBoleto.widthHint = 150;

        final Label lblNossoNum = new Label(compositeBoleto, SWT.NONE);
        lblNossoNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblNossoNum.setText("Nosso número");

        dateChooserDataEmissao = new DateChooserComboAdapter(compositeBoleto);
        dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        final GridData gd_dateChooserDataEmissaoBoleto = new GridData(SWT.LEFT, SWT.CENTER, false,
                false, 1, 1);
        gd_dateChooserDataEmissaoBoleto.widthHint = 150;
        dateChooserDataEmissao.setLayoutData(gd_dateChooserDataEmissaoBoleto);
        dateChooserDataEmissao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                dateChooserDataEmissao.selectAll();
            }
        });
        // This second setLayoutData replaces the one set a few lines above. The FILL-aligned,
        // 150-pixel data is the one that takes effect.
        dateChooserDataEmissao.setLayoutData(gdTxtDtEmissaoBoleto);
        dateChooserDataEmissao.setValue(contaPagarReceber.getDtEmissaoBoleto());

        txtNossoNum = new Text(compositeBoleto, SWT.BORDER);
        txtNossoNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtNossoNum.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNossoNum.selectAll();
            }
        });
        final GridData gdTxtNossoNumero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtNossoNumero.widthHint = 150;
        txtNossoNum.setLayoutData(gdTxtNossoNumero);

    }

    /**
     * Builds the NFC-e section in three columns: emission date seeded from dtEmissaoNfce, number,
     * and payment form.
     */
    public void grupoNfce() {

        sctnNfce = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnNfce.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1));
        formToolkit.paintBordersFor(sctnNfce);
        sctnNfce.setText("NFC-e");
        sctnNfce.setExpanded(true);

        compositeNfce = formToolkit.createComposite(sctnNfce, SWT.NONE);
        formToolkit.paintBordersFor(compositeNfce);
        sctnNfce.setClient(compositeNfce);
        GridLayout gl_compositeNfce = new GridLayout(3, false);
        gl_compositeNfce.marginHeight = 0;
        gl_compositeNfce.verticalSpacing = 2;
        compositeNfce.setLayout(gl_compositeNfce);

        final Label lblDataEmissaoNfc = new Label(compositeNfce, SWT.NONE);
        lblDataEmissaoNfc.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblDataEmissaoNfc, true, true);
        lblDataEmissaoNfc.setText("Data Emissão");

        final Label lblNum = new Label(compositeNfce, SWT.NONE);
        lblNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblNum, true, true);
        lblNum.setText("Número");

        final Label lblFormaPgto = new Label(compositeNfce, SWT.NONE);
        lblFormaPgto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblFormaPgto, true, true);
        lblFormaPgto.setText("Forma");

        dateChooserDataEmissao = new DateChooserComboAdapter(compositeNfce);
        dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        dateChooserDataEmissao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                dateChooserDataEmissao.selectAll();
            }
        });
        dateChooserDataEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(dateChooserDataEmissao, true, true);
        dateChooserDataEmissao.setValue(contaPagarReceber.getDtEmissaoNfce());

        txtNumNfce = new Text(compositeNfce, SWT.BORDER);
        txtNumNfce.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtNumNfce.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtNumNfce.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNumNfce.selectAll();
            }
        });
        formToolkit.adapt(txtNumNfce, true, true);

        // The payment-form field can be neither edited nor focused. It only shows formaPgtoNfc
        // through the binding.
        txtFormaPgto = new Text(compositeNfce, SWT.BORDER);
        txtFormaPgto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtFormaPgto.setEditable(false);
        final GridData gdTxtDuplicataNumero = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdTxtDuplicataNumero.widthHint = 123;
        txtFormaPgto.setLayoutData(gdTxtDuplicataNumero);
        txtFormaPgto.setEnabled(false);
        formToolkit.adapt(txtFormaPgto, true, true);

    }

    /**
     * Rebuilds the document area for the current origin. Every section and composite is disposed,
     * at most one section is recreated, the container is laid out again, and the bindings are
     * rebuilt so the new widgets are tied to the entity.
     */
    private void ativarDesativarGrupos() {

        // Disposing a section also disposes its composite child. SWT's dispose returns without
        // effect on an already disposed widget, so the composite calls that follow do nothing
        // extra.
        if (sctnNfe != null) {
            sctnNfe.dispose();
        }
        if (compositeNfe != null) {
            compositeNfe.dispose();
        }
        if (sctnBoleto != null) {
            sctnBoleto.dispose();
        }
        if (compositeBoleto != null) {
            compositeBoleto.dispose();
        }
        if (sctnNfce != null) {
            sctnNfce.dispose();
        }
        if (compositeNfce != null) {
            compositeNfce.dispose();
        }
        if (sctnOutros != null) {
            sctnOutros.dispose();
        }
        if (compositeOutros != null) {
            compositeOutros.dispose();
        }

        // The origin's description is compared exactly with "NF-e", "Boleto", "NFC-e" and
        // "Outros". For example "Outros" calls setOrigem. Any other text, or a null origin, leaves
        // no document section.
        if (contaPagarReceber.getOrigem() != null) {
            if (contaPagarReceber.getOrigem().getDescricao().equals("NF-e")) {
                grupoNFe();
            }
            if (contaPagarReceber.getOrigem().getDescricao().equals("Boleto")) {
                grupoBoleto();
            }
            if (contaPagarReceber.getOrigem().getDescricao().equals("NFC-e")) {
                grupoNfce();
            }
            if (contaPagarReceber.getOrigem().getDescricao().equals("Outros")) {
                setOrigem();
            }
        }

        // layout(true) makes the container recompute its grid, so the newly created section takes
        // its place at the end of the form.
        container.layout(true);

        // Binds the recreated section's number field and the shared emission-date chooser to the
        // matching entity properties. The returned context is not assigned to bindingContext here.
        initDataBindings();
    }

    /**
     * Builds the "Outros documentos" section. It spans eight columns and, unlike the other three
     * builders, has no setExpanded call.
     */
    private void setOrigem() {

        // Only a new entity (id null) with no document number yet gets one from a fresh view
        // model. okPressed later overwrites the number with another call on its own view model.
        if (contaPagarReceber.getNumeroDocumento() == null && contaPagarReceber.getId() == null) {
            contaPagarReceber.setNumeroDocumento(
                    new ContaPagarReceberViewModel().getProximoNumDocumento()
                    );
        }

        sctnOutros = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnOutros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
        formToolkit.paintBordersFor(sctnOutros);
        sctnOutros.setText("Outros documentos");

        compositeOutros = formToolkit.createComposite(sctnOutros, SWT.NONE);
        formToolkit.paintBordersFor(compositeOutros);
        sctnOutros.setClient(compositeOutros);
        GridLayout gl_compositeOutros = new GridLayout(2, false);
        gl_compositeOutros.verticalSpacing = 2;
        gl_compositeOutros.marginHeight = 0;
        compositeOutros.setLayout(gl_compositeOutros);

        final Label lblDataEmissaoOutro = new Label(compositeOutros, SWT.NONE);
        lblDataEmissaoOutro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblDataEmissaoOutro, true, true);
        lblDataEmissaoOutro.setText("Data Emissão");

        final Label lblNum = new Label(compositeOutros, SWT.NONE);
        lblNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        formToolkit.adapt(lblNum, true, true);
        lblNum.setText("Número");

        dateChooserDataEmissao = new DateChooserComboAdapter(compositeOutros);
        dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        final GridData gddtEmissaoOutros = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gddtEmissaoOutros.widthHint = 150;
        dateChooserDataEmissao.setLayoutData(gddtEmissaoOutros);
        formToolkit.adapt(dateChooserDataEmissao, true, true);
        // Seeds the chooser with dtEmissaoOutroDoc, so a date entered before a rebuild reappears.
        dateChooserDataEmissao.setValue(contaPagarReceber.getDtEmissaoOutroDoc());

        txtNumOutros = new Text(compositeOutros, SWT.BORDER);
        txtNumOutros.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        final GridData gdtxtNumOutros = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtNumOutros.widthHint = 150;
        txtNumOutros.setLayoutData(gdtxtNumOutros);
        formToolkit.adapt(txtNumOutros, true, true);
    }

    @Override
    protected Point getInitialSize() {
        // A fixed 590 by 615 window. The shell style set in the constructor has no resize flag.
        return new Point(590, 615);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

    }

    @Override
    protected void okPressed() {

        // Asks only when the paid value is zero or negative; any answer but Yes (YES_ID) keeps the
        // dialog open. A null valorPago would throw here, before the try block.
        if (BigDecimal.ZERO.compareTo(contaPagarReceber.getValorPago()) >= 0) {
            if (MessageHelper
                    .openQuestionWarnYesNo("O valor de baixa da conta é R$0,00. Deseja realmente prosseguir?") != IDialogConstants.YES_ID) {
                return;
            }
        }

        // With no cash register open for the logged user, the user is told, then asked to log into
        // the cash register and then to open it. Cancelling either dialog returns and keeps this
        // dialog open. After both succeed the save continues without checking again.
        if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
            MessageHelper.openInformation("Caixa fechado! ");
            final LoginCaixaDialog lcd = new LoginCaixaDialog(UsuarioHelper.getUsuarioLogado());
            if (lcd.open() != Window.OK) {
                return;
            }
            final AbrirFecharCaixaDialog afcd = new AbrirFecharCaixaDialog(UsuarioHelper.getUsuarioLogado());
            if (afcd.open() != Window.OK) {
                return;
            }
        }

        try {

            // validar can throw ValidationException, which the catch at the bottom shows in an
            // ErroDialog before returning with the dialog still open.
            validar(contaPagarReceber);

            // The missing account and missing origin cases show an inline error message and keep
            // the dialog open. They do not throw.
            if (contaPagarReceber.getContaBaixa() == null) {
                setErrorMessage("Informe a conta");
                return;
            }

            if (contaPagarReceber.getOrigem() == null) {
                setErrorMessage("Informe a origem");
                return;
            }

            // validarCliente fails only when there is neither a registered client nor a non-blank
            // typed name. The thrown ValidationException reaches the ErroDialog handler.
            if (!validarCliente()) {
                throw new ValidationException("Informe o cliente ou seu nome", null);
            }

            // Applies only when the type's code is 0 and the settlement account is the cash
            // account. For example, with a cash-forms total of 100.00 and a paid value of 150.00,
            // compareTo returns -1, so the save is refused with an inline message.
            if (contaPagarReceber.getTipo().getCodigo() == 0 && contaPagarReceber.isCaixaContaBaixa()
                    && caixaService.getTotalEmCaixaFormas()
                            .compareTo(contaPagarReceber.getValorPago()) < 0) {
                setErrorMessage("O caixa não possui dinheiro suficiente para pagar essa despesa.");
                return;
            }

            // A document number, a fixed description and the logged company are set only after all
            // checks pass, so a refused save leaves them untouched.
            contaPagarReceber.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());
            contaPagarReceber.setDescricaoConta("Lançamento de Despesa Avulsa");
            contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());

            // Each pass through here appends the entity to the shared list before the view model
            // logs the entry's history.
            contas.add(contaPagarReceber);
            contaPagarReceberViewModel.setContaPagarReceber(contas);
            contaPagarReceberViewModel.adicionarHistoricoLancamentoAvulsa();

            // Checa origem da baixa
            if (contaPagarReceber.isCaixaContaBaixa()) {

                // The motive uses the observation when it is non-null. Otherwise it is built from
                // the document number, the formatted payment date and the value. For example, with
                // no observation, document 57 and value 80.00 it reads "Lançamento Avulso: Nº Doc:
                // 57 Lançamento: <date> Valor: 80.00".
                String motivo = "";
                if (contaPagarReceber.isPagar()) {
                    motivo = "Lançamento Avulso: " + (contaPagarReceber.getObservacao() != null
                            ? contaPagarReceber.getObservacao()
                            : "Nº Doc: " + contaPagarReceber.getNumeroDocumento() + " Lançamento: "
                                    + FormatterHelper.format(contaPagarReceber.getDataPagamento()) + " Valor: "
                                    + contaPagarReceber.getValor());
                    // A payment becomes an outgoing cash movement and a receipt becomes an
                    // incoming one. Both use the paid value, cash as the payment form, and null as
                    // the fourth argument.
                    caixaService.gerarMovimentacaoContaPagar(motivo, contaPagarReceber.getValorPago(),
                            contaPagarReceber, null, FormaPagamentoEnum.DINHEIRO);
                } else {
                    motivo = "Lançamento Avulso: " + (contaPagarReceber.getObservacao() != null
                            ? contaPagarReceber.getObservacao()
                            : "Nº Doc: " + contaPagarReceber.getNumeroDocumento() + " Lançamento: "
                                    + FormatterHelper.format(contaPagarReceber.getDataPagamento()) + " Valor: "
                                    + contaPagarReceber.getValor());
                    caixaService.gerarMovimentacaoContaReceber(motivo, contaPagarReceber.getValorPago(),
                            contaPagarReceber, null, FormaPagamentoEnum.DINHEIRO);
                }
            } else {
                // A non-cash account gets a bank movement dated on the payment date. It carries
                // the client, account, company, paid value and a link back to this entity.
                final MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
                movimentacaoBancaria.setDataMovimentacao(contaPagarReceber.getDataPagamento());

                if (contaPagarReceber.getTipo() == PagarReceberEnum.PAGAR) {
                    movimentacaoBancaria.setObservacao(
                            "Pagamento de conta avulsa. " + contaPagarReceber.getObservacao());
                } else {
                    movimentacaoBancaria.setObservacao(
                            "Recebimento de conta avulsa. " + contaPagarReceber.getObservacao());
                }

                movimentacaoBancaria.setOrigem(contaPagarReceber
                        .isPagar() ? OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA
                                : OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
                // "D" is written for a payment and "C" for a receipt, and the same choice selects
                // the PAGAMENTO_CONTA or RECEBIMENTO_CONTA origin.
                movimentacaoBancaria.setTipoMovimentacao(contaPagarReceber.isPagar() ? "D" : "C");
                movimentacaoBancaria.setTipoPagamento(1);
                movimentacaoBancaria.setClienteFornecedor(contaPagarReceber.getClienteFornecedor());
                movimentacaoBancaria.setConta(contaPagarReceber.getContaBaixa());
                movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
                movimentacaoBancaria.setValor(contaPagarReceber.getValorPago());
                movimentacaoBancaria.setObservacao(contaPagarReceber.getObservacao());
                movimentacaoBancaria.setContaPagarReceber(contaPagarReceber);
                // The movement is only stored in the service here. The salvar call below persists
                // it.
                serviceMovBancaria.setMovimentacaoBancaria(movimentacaoBancaria);
            }

            final ContaPagarReceber contaRecibo = contaPagarReceber;

            // The bank branch is what places a movement in the service. The cash branch leaves it
            // as it was, so salvar runs only if a movement is present.
            if (serviceMovBancaria.getMovimentacaoBancaria() != null) {
                serviceMovBancaria.salvar();
            }

            NotifierHelper.notifySuccess("Conta avulsa salva", "A conta avulsa foi salva com sucesso!");

            // A receipt is offered only when there is a typed payer name or a registered client.
            // Otherwise the success notice is followed directly by closing the dialog.
            if (contaRecibo.getNomeClifor() != null || contaRecibo.getClienteFornecedor() != null) {
                if (MessageHelper.openQuestionYesNo("Deseja imprimir o recibo?") == IDialogConstants.YES_ID) {
                    isImprimirRecibo = true;
                    try {
                        // The receipt number is taken before the printer parameters are checked,
                        // but it is stored on the entity only after the print command has run.
                        final Long numero = contaPagarReceberViewModel
                                .proximoNumeroRecibo();
                        // Without printing parameters for the logged company, or without a receipt
                        // printer type, the user is told and the dialog closes with OK, since the
                        // entry is already saved.
                        if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null
                                || ParametroImpressaoHelper
                                        .getParametroImpressaoEmpresaLogada()
                                        .getTipoImpressoraRecibo() == null) {
                            MessageHelper.openConfirm("Não encontrada preferencia do sistema");
                            // The entry is already saved, so the dialog closes without printing.
                            super.okPressed();
                            return;
                        }

                        // The receipt command receives the entry id, the paid value written out in
                        // words and as a double, the entry type, the receipt number, the
                        // auto-print flag, the printer type and the "referente" text.
                        final ShowReciboContaCommand commandRecido = new ShowReciboContaCommand(
                                contaRecibo.getId(),
                                CurrencyWriterHelper.write(contaRecibo
                                        .getValorPago()),
                                contaRecibo.getValorPago()
                                        .doubleValue(),
                                contaRecibo.getTipo(),
                                numero,
                                ParametroImpressaoHelper
                                        .getParametroImpressaoEmpresaLogada()
                                        .isImprimirAutomaticamenteRecibo(),
                                ParametroImpressaoHelper
                                        .getParametroImpressaoEmpresaLogada()
                                        .getTipoImpressoraRecibo(),
                                contaRecibo.getReferenteRecibo());

                        commandRecido.execute(new ExecutionEvent());
                        // Runs only after execute returns normally. A failed print therefore
                        // leaves the entry without a receipt number, and the error is shown while
                        // the dialog still closes below.
                        contaRecibo.setNumeroRecibo(numero);
                        contaPagarReceberViewModel.salvar(contaRecibo);
                    } catch (final Exception e) {
                        MessageHelper.openErrorStatus("Ocorreu um erro ao imprimir recibo", e.getMessage(),
                                ExceptionHelper.getStackTrace(e));
                    }
                }
            }

        } catch (final ValidationException ex) {
            // Validation errors appear in a separate error dialog, and the return keeps this
            // dialog open for correction.
            new ErroDialog(ex.getMessage()).open();
            return;
        } catch (final Exception e) {
            // Any other failure is logged and shown. Execution then falls through to
            // super.okPressed, so the dialog closes with OK.
            log.error("Erro ao lanãr a conta avulsa: " + e.getMessage(), e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao lançar a conta", e.getMessage(),
                    ExceptionHelper.getStackTrace(e));
        }

        // Reached after a successful save, after a receipt attempt, or after a general exception.
        // It closes the dialog with the OK return code.
        super.okPressed();
    }

    /**
     * Returns true when a registered client is set. Otherwise the typed name must not be blank;
     * for example, "   " returns false. A valid name is copied into nomeClifor so the receipt and
     * the save use it.
     */
    public boolean validarCliente() {

        if (contaPagarReceber.getClienteFornecedor() == null) {
            if (StringUtils.isBlank(txtNomeClifor.getText())) {
                return false;
            }
            contaPagarReceber.setNomeClifor(txtNomeClifor.getText());
        }
        return true;

    }

    /**
     * Opens the origin picker. A null result means nothing was chosen and nothing changes. On a
     * choice, the origin is stored, its display name shown and focus moved to the category.
     * Callers rebuild the document sections themselves.
     */
    private void selecionarOrigem() {
        final Origem origemSelecionada = DialogHelper.openOrigemSelectionDialog();

        if (origemSelecionada != null) {
            contaPagarReceber.setOrigem(origemSelecionada);
            txtOrigem.setText(origemSelecionada.getNomeExibicao());
            bindingContext = initDataBindings();
            txtNatureza.forceFocus();
            txtNatureza.selectAll();
        }

    }

    @Override
    protected void cancelPressed() {
        // Asks EntityManagerHelper to revert changes before the dialog closes with CANCEL, so
        // edits the handlers made to loaded entities are not kept.
        EntityManagerHelper.revertChanges();
        super.cancelPressed();
    }

    /**
     * Creates a fresh context on every call. With null update strategies the default policy
     * applies, and binding copies each entity value into its widget first. Calling it after any
     * entity change therefore refreshes all fields. Fields observed with SWT.NONE do not track
     * edits, so their typed codes reach the entity only through the lookup handlers.
     */
    protected DataBindingContext initDataBindings() {
        final DataBindingContext bindingContext = new DataBindingContext();

        final IObservableValue<String> observeTextTxtGrupoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupo);
        final IObservableValue<Object> grupoDespesaReceitacodigoDescricaoContaPagarReceberObserveValue = PojoProperties
                .value("grupoDespesaReceita.codigoDescricao")
                .observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtGrupoObserveWidget, grupoDespesaReceitacodigoDescricaoContaPagarReceberObserveValue, null, null);

        final IObservableValue<String> observeTextTxtContaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtConta);
        final IObservableValue<Object> contacodigoDescricaoContaPagarReceberObserveValue = PojoProperties
                .value("contaBaixa.codigoDescricao")
                .observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtContaObserveWidget, contacodigoDescricaoContaPagarReceberObserveValue, null, null);

        final IObservableValue<String> observeTextTxtNaturezaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNatureza);
        final IObservableValue<Object> naturezacodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("natureza.codigoDescricao")
                .observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtNaturezaObserveWidget, naturezacodigoDescricaoContaPagarReceberObserveValue, null, null);

        // A single observable over the entry date chooser is bound to dataPagamento and, below, to
        // dataVencimento. One date therefore drives both properties.
        final IObservableValue<Date> observeTextTxtDataPagamentoObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataLancamento);
        final IObservableValue<Object> dataPagamentoContaPagarReceberObserveValue = PojoProperties.value("dataPagamento").observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtDataPagamentoObserveWidget, dataPagamentoContaPagarReceberObserveValue, null, null);

        final IObservableValue<String> dataVencimentoContaPagarReceberObserveValue = PojoProperties.value("dataVencimento").observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtDataPagamentoObserveWidget, dataVencimentoContaPagarReceberObserveValue, null, null);

        // The money field is bound twice with the same converters: once to valorPago and once to
        // valor. The amount checked on OK and the amount shown in the motive come from the same
        // text.
        final IObservableValue<String> observeTextMoneyTextFieldObserveWidget = WidgetProperties.text(24).observe(txtValor);
        final IObservableValue<Object> valorPagoContaPagarReceberObserveValue = PojoProperties.value("valorPago").observe(contaPagarReceber);
        bindingContext.bindValue(observeTextMoneyTextFieldObserveWidget, valorPagoContaPagarReceberObserveValue,
                DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter());
        final IObservableValue<Object> valorContaPagarReceberObserveValue = PojoProperties.value("valor").observe(contaPagarReceber);
        bindingContext.bindValue(observeTextMoneyTextFieldObserveWidget, valorContaPagarReceberObserveValue,
                DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter());

        final IObservableValue<String> observeTextTxtCliforObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtClifor);
        final IObservableValue<Object> clienteFornecedorcodigoDescricaoContaPagarReceberObserveValue = PojoProperties
                .value("clienteFornecedor.codigoDescricao")
                .observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtCliforObserveWidget, clienteFornecedorcodigoDescricaoContaPagarReceberObserveValue, null, null);

        // The name, observation and document-number fields are observed with event type 24, unlike
        // the lookup fields, which use SWT.NONE.
        final IObservableValue<String> observeTextTxtNomeCliforObserveWidget = WidgetProperties.text(24).observe(txtNomeClifor);
        final IObservableValue<Object> nomeCliforContaPagarReceberObserveValue = PojoProperties.value("nomeClifor").observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtNomeCliforObserveWidget, nomeCliforContaPagarReceberObserveValue, null, null);

        final IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(24).observe(txtObservacao);
        final IObservableValue<Object> observacaoContaPagarReceberObserveValue = PojoProperties.value("observacao").observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoContaPagarReceberObserveValue, null, null);

        final IObservableValue<String> observeTextTxtOrigemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtOrigem);
        final IObservableValue<Object> origemcodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("origem.nomeExibicao")
                .observe(contaPagarReceber);
        bindingContext.bindValue(observeTextTxtOrigemObserveWidget, origemcodigoDescricaoContaPagarReceberObserveValue, null, null);

        // The sections are tested with isDisposed, and each binding reads the current
        // dateChooserDataEmissao. After ativarDesativarGrupos at most one section is alive, so the
        // shared chooser is bound to that section's date property, for example dtEmissaoBoleto
        // when Boleto is the origin.
        if (!sctnOutros.isDisposed()) {
            final IObservableValue<Date> observeTextDtEmissaoOutroDocObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
            final IObservableValue<Object> dtEmissaoOutroDocContaPagarReceberObserveValue = PojoProperties
                    .value("dtEmissaoOutroDoc")
                    .observe(contaPagarReceber);
            bindingContext.bindValue(observeTextDtEmissaoOutroDocObserveWidget, dtEmissaoOutroDocContaPagarReceberObserveValue, null, null);

            final IObservableValue<String> observeTextTxtNumOutroObserveWidget = WidgetProperties.text(24).observe(txtNumOutros);
            final IObservableValue<Object> numeroOutroContaPagarReceberObserveValue = PojoProperties.value("numeroOutroDoc").observe(contaPagarReceber);
            bindingContext.bindValue(observeTextTxtNumOutroObserveWidget, numeroOutroContaPagarReceberObserveValue, null, null);
        }

        if (!sctnNfe.isDisposed()) {
            final IObservableValue<Date> observeTextDtEmissaoNfeObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
            final IObservableValue<Object> dtEmissaoNfeContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoNfe").observe(contaPagarReceber);
            bindingContext.bindValue(observeTextDtEmissaoNfeObserveWidget, dtEmissaoNfeContaPagarReceberObserveValue, null, null);

            final IObservableValue<String> observeTextTxtNumNfeObserveWidget = WidgetProperties.text(24).observe(txtNumNfe);
            final IObservableValue<Object> numeroNfeContaPagarReceberObserveValue = PojoProperties.value("numeroNfe").observe(contaPagarReceber);
            bindingContext.bindValue(observeTextTxtNumNfeObserveWidget, numeroNfeContaPagarReceberObserveValue, null, null);
        }

        if (!sctnBoleto.isDisposed()) {
            final IObservableValue<String> observeTextTxtNossoNumeroObserveWidget = WidgetProperties.text(24).observe(txtNossoNum);
            final IObservableValue<Object> nossoNumeroContaPagarReceberObserveValue = PojoProperties.value("nossoNumero").observe(contaPagarReceber);
            bindingContext.bindValue(observeTextTxtNossoNumeroObserveWidget, nossoNumeroContaPagarReceberObserveValue, null, null);

            final IObservableValue<Date> observeTextDtEmissaoBoletoObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
            final IObservableValue<Object> dtEmissaoBoletoContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoBoleto")
                    .observe(contaPagarReceber);
            bindingContext.bindValue(observeTextDtEmissaoBoletoObserveWidget, dtEmissaoBoletoContaPagarReceberObserveValue, null, null);
        }

        if (!sctnNfce.isDisposed()) {
            final IObservableValue<Date> observeTextDtEmissaoNfceObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
            final IObservableValue<Object> dtEmissaoNfceContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoNfce").observe(contaPagarReceber);
            bindingContext.bindValue(observeTextDtEmissaoNfceObserveWidget, dtEmissaoNfceContaPagarReceberObserveValue, null, null);

            final IObservableValue<String> observeTextTxtNumNfceObserveWidget = WidgetProperties.text(24).observe(txtNumNfce);
            final IObservableValue<Object> numeroNfceContaPagarReceberObserveValue = PojoProperties.value("numeroNfce").observe(contaPagarReceber);
            bindingContext.bindValue(observeTextTxtNumNfceObserveWidget, numeroNfceContaPagarReceberObserveValue, null, null);

            final IObservableValue<String> observeTextTxtFormaNfceObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtFormaPgto);
            final IObservableValue<Object> formaNfceContaPagarReceberObserveValue = PojoProperties.value("formaPgtoNfc").observe(contaPagarReceber);
            bindingContext.bindValue(observeTextTxtFormaNfceObserveWidget, formaNfceContaPagarReceberObserveValue, null, null);
        }

        return bindingContext;
    }

    @Override
    public String getTitleDialog() {
        return "Registro de Conta Paga ou Recebida";
    }

    @Override
    public String getMessageDialog() {
        // The message tells the user that a receipt needs either a registered client or a typed
        // name. The check before offering the receipt in okPressed enforces the same rule.
        return "Preencha os dados para registrar um pagamento ou recebimento concluído.\n"
                + "Para gerar o recibo, informe o cliente ou preencha o nome e endereço.";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    private void selecionarGrupoReceitaDespesa() {
        // A null result means the picker was cancelled and the group is kept. A chosen group is
        // stored, the bindings refresh the code field, and focus moves on to origin.
        final GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();

        if (grupoSelecionado != null) {
            contaPagarReceber.setGrupoDespesaReceita(null);
            contaPagarReceber.setGrupoDespesaReceita(grupoSelecionado);
            bindingContext = initDataBindings();
            txtOrigem.forceFocus();
            txtOrigem.selectAll();
        }

    }

    private void selecionarConta() {
        // The account is cleared before the check. A picked account without an initial balance
        // therefore leaves the entity with no account, and the text is not rebound on that path.
        // Only an account described exactly "Caixa" skips the balance check here.
        final Conta contaSelecionada = DialogHelper.openContaSelectionDialog();

        if (contaSelecionada != null) {
            contaPagarReceber.setContaBaixa(null);

            if (!contaSelecionada.getDescricao().equals("Caixa")
                    && contaSelecionada.getSaldoInicial(contaSelecionada) == null) {
                MessageHelper.openError("A conta  [ " + contaSelecionada.getDescricao() + " ]"
                        + " não possui  saldo inicial.\n"
                        + "Informe o saldo inicial da conta para usá-la !");
                return;
            }

            contaPagarReceber.setContaBaixa(contaSelecionada);
            bindingContext = initDataBindings();
            txtClifor.forceFocus();
            txtClifor.selectAll();
        }

    }

    private void selecionarNatureza() {
        // A chosen category replaces the current one, the bindings refresh the field and focus
        // goes to the account. Cancelling the picker changes nothing.
        final Natureza natureza = DialogHelper.openNaturezaSelectionDialog();

        if (natureza != null) {
            contaPagarReceber.setNatureza(null);
            contaPagarReceber.setNatureza(natureza);
            bindingContext = initDataBindings();
            txtConta.forceFocus();
            txtConta.selectAll();
        }

    }

    private void selecionarClienteFornecedor() {

        // Copies the picked record, its trade name or, when that is null, its corporate name, and
        // its address into the entity. The name field is then filled and disabled, and no code in
        // this class enables it again.
        final ClienteFornecedor clifor = DialogHelper.openClientesFornecedoresSelectionDialog();

        if (clifor != null) {

            contaPagarReceber.setClienteFornecedor(null);
            contaPagarReceber.setClienteFornecedor(clifor);
            contaPagarReceber.setNomeClifor(
                    clifor.getNomeFantasia() != null
                            ? clifor.getNomeFantasia()
                        : clifor.getRazaoSocial()
                    );
            contaPagarReceber.setEnderecoClifor(clifor.getEndereco());

            bindingContext = initDataBindings();
            txtNomeClifor.setText(contaPagarReceber.getNomeClifor());
            txtNomeClifor.setEnabled(false);
            txtObservacao.forceFocus();

        }

    }

    /**
     * True once the user agreed to print a receipt in okPressed, even if printing then failed or
     * no printing parameters were found.
     */
    public boolean isImprimirRecibo() {
        return isImprimirRecibo;
    }

}
