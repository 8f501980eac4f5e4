/*
 * Shows one order payment entry in a dialog where the value fields cannot be edited. The
 * constructor copies the FormaPagamentoPedido values and the recipient into fields.
 * createDialogArea runs when the dialog opens and builds a fixed header with form, amount, an
 * observation button and discount. ativarDesativar then rebuilds the detail composite and adds one
 * section chosen by the payment form: card data, customer credit, voucher, or observation plus
 * interest. Widgets that later helpers fill, such as the CNPJ, client name and balance fields, are
 * kept in fields, so each helper must run after the section that creates its widget.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.ParametroFormaPagamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.TipoPagamentoParametrosEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * As a TitleAreaDialog, the title, message and image set in createDialogArea appear in the banner
 * above the content area.
 */
public class VisualizarFormaPagamentoDialog extends TitleAreaDialog {
    /**
     * Toolkit bound to the default display; sections, composites and adapted widgets are made
     * through it so they share the forms look and border painting.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Document handed to the "credit already launched" check in ativarDesativar.
     */
    private IDocFiscal documentoFiscal;
    /**
     * Result of verificaParametroFormaPagamento: the first matching cash parameter, or null when
     * none is registered; calcularJurosDescontoParametro reads it.
     */
    private ParametroFormaPagamento parametroFormaPagamento;
    private MovimentacaoCreditoSaida movimentacaoCredito;
    private MovimentacaoCreditoEntrada vale;
    private FormaPagamentoEnum formaPagamento;
    private ClienteFornecedor clienteInformado;
    private BandeiraCartaoEnum bandeira;
    private MaquinaCartao maquina;
    /**
     * Starts as an empty list, so atualizaValorTotalDuplicata sums to zero instead of iterating
     * over null.
     */
    private List<DuplicataNota> duplicatas = Lists.newArrayList();
    private BigDecimal valorTotal;
    private BigDecimal valorInformado;
    /**
     * Set to zero by the constructor; it caps the base of the percentage discount and is the
     * amount resetValores writes back into the value field.
     */
    private BigDecimal restante;
    private BigDecimal valorPago;
    /**
     * The zero defaults are overwritten in the constructor, which falls back to zero for a null
     * discount but copies the order's interest as is, possibly null.
     */
    private BigDecimal desconto = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private String observacao;
    private String numeroTransacao;
    private String cnpjCredenciadora;
    private String observacaoPagamento;
    /**
     * Set to true by the constructor; when false, calcularJurosDescontoParametro returns before
     * touching the discount.
     */
    private boolean temDesconto;
    /**
     * True when the caller passed a recipient; limparCliente then keeps that client instead of
     * clearing it.
     */
    private boolean clienteInformadoNaVenda;
    /**
     * Gates the interest section built by sectionJurosOutros; the constructor enables it.
     */
    private boolean exibirJuros;
    /**
     * Controls the visibility of the observation button; changing it with setOrigemPedido before
     * open() takes effect because the widgets are built on open.
     */
    private boolean origemPedido;
    private Label lblDesconto;
    private MoneyTextField txtDesconto;
    private Combo comboFormas;
    private ComboViewer cvFormas;
    private Button btnBuscarCliente;
    private Section sctnPagamento;
    private Text txtValor;
    private Text txtNumAutorizacaoOperacao;
    private Text txtCnpjCredenciadoraCartao;
    private Text txtNomeCliente;
    private Text txtSaldoCliente;
    private Text txtDataVale;
    private Text txtValorVale;
    private Text txtValorJuros;
    private Text txtStatusVale;
    private Text txtCodigoVale;
    private Text txtTotalDuplicatas;
    /**
     * Holder for the form-specific section; ativarDesativar disposes and recreates it, so
     * references to its children become invalid after each rebuild.
     */
    private Composite compositeDetalhesPagto;
    /**
     * Dialog content area; kept because ativarDesativar creates the replacement detail composite
     * as its child.
     */
    private Composite area;
    private Text txtObservacaoOutros;

    /**
     * The payment entry must have a form and an order, because getForma() is compared with equals
     * and getPedido().getJuros() is dereferenced without a null check.
     */
    public VisualizarFormaPagamentoDialog(FormaPagamentoPedido formaPagamento, ClienteFornecedor destinatario) {
        super(ShellHelper.getActiveShell());
        this.valorTotal = BigDecimal.ZERO;
        this.restante = BigDecimal.ZERO;
        this.valorInformado = formaPagamento.getValor();
        // Both branches yield destinatario, so a null recipient leaves the client unset and the
        // flag below false.
        this.clienteInformado = destinatario != null ? destinatario : null;
        this.clienteInformadoNaVenda = clienteInformado != null;
        this.origemPedido = true;
        // Null observations become empty strings so the text widgets that show them receive a
        // non-null value.
        this.observacao = formaPagamento.getObservacao() != null ? formaPagamento.getObservacao() : "";
        this.observacaoPagamento = formaPagamento.getObservacaoPagamento() != null ? formaPagamento.getObservacaoPagamento() : "";
        this.formaPagamento = formaPagamento.getForma();
        // Card and meal or food voucher forms carry terminal data; for any other form these fields
        // stay null, and the card section that reads them is only built for these same four forms.
        if (this.formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO)
                || this.formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)
                || this.formaPagamento.equals(FormaPagamentoEnum.VALEALIMENTACAO)
                || this.formaPagamento.equals(FormaPagamentoEnum.VALEREFEICAO)) {
            this.numeroTransacao = formaPagamento.getNumeroTransacao() != null ? formaPagamento.getNumeroTransacao() : "";
            // Unlike the transaction number, a missing CNPJ stays null; the CNPJ shown on screen
            // comes from the card machine's client in montaMaquina, not from this field.
            this.cnpjCredenciadora = formaPagamento.getCnpjCredenciadora() != null ? formaPagamento.getCnpjCredenciadora() : null;
            this.maquina = formaPagamento.getMaquinaCartao();
            this.bandeira = formaPagamento.getBandeiraCartao();
        }
        this.temDesconto = true;
        this.desconto = formaPagamento.getDesconto() != null ? formaPagamento.getDesconto() : BigDecimal.ZERO;
        this.vale = formaPagamento.getVale() != null ? formaPagamento.getVale() : null;
        this.movimentacaoCredito = formaPagamento.getMovimentacaoCreditoSaida() != null ? formaPagamento.getMovimentacaoCreditoSaida() : null;
        // Interest comes from the parent order, not from the payment entry, so every payment of
        // the same order shows the same amount.
        this.valorJuros = formaPagamento.getPedido().getJuros();
        this.exibirJuros = true;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Control createDialogArea(Composite parent) {
        setMessage("Visualizar a forma de pagamento");
        setTitleImage(ResourceManager.getPluginImage("meio/meio32.png"));
        setTitle("Forma de Pagamento");
        
        // The parent's area is used so the banner and button bar of TitleAreaDialog stay in place
        // around the sections added here.
        area = (Composite) super.createDialogArea(parent);
        
        sctnPagamento = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnPagamento.setText("Pagamento");
        
        GridData gdsctnPagamento = new GridData(GridData.FILL_BOTH);
        // Not grabbing extra height leaves the free vertical space to the detail composite, whose
        // layout data grabs both directions.
        gdsctnPagamento.grabExcessVerticalSpace = false;
        sctnPagamento.setLayoutData(gdsctnPagamento);
        formToolkit.paintBordersFor(sctnPagamento);
        
        Composite compositePagamento = formToolkit.createComposite(sctnPagamento, SWT.NONE);
        formToolkit.paintBordersFor(compositePagamento);
        sctnPagamento.setClient(compositePagamento);
        // Three columns: label, field, and a third cell that holds the observation button on the
        // value row and filler labels on the other rows.
        compositePagamento.setLayout(new GridLayout(3, false));
        
        Label lblForma = new Label(compositePagamento, SWT.NONE);
        lblForma.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblForma.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblForma.setText("Forma");
        // Labels get the same key listener as the inputs so every control routes released keys
        // through atalhosPadrao.
        lblForma.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });
        
        Text txtForma = new Text(compositePagamento, SWT.BORDER);
        txtForma.setEnabled(false);
        // Shows the form's own description; the form cannot be changed in this dialog, so no combo
        // is created here.
        txtForma.setText(formaPagamento.getDescricaoForma());
        GridData gdtxtForma = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtForma.widthHint = 136;
        txtForma.setLayoutData(gdtxtForma);
        // Filler for the third column of the form row, keeping the value label at the start of the
        // next row.
        new Label(compositePagamento, SWT.NONE);
        
        Label lblValor = new Label(compositePagamento, SWT.NONE);
        lblValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValor.setText("Valor"); //$NON-NLS-1$
        lblValor.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });
        
        txtValor = new MoneyTextField(compositePagamento, SWT.BORDER);
        txtValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        // Rounds to two places and swaps the decimal point for a comma, so a value that rounds to
        // 12.50 is shown as 12,50.
        txtValor.setText(MoneyHelper.arredondarDuasCasas(this.valorInformado).toString().replace('.', ','));
        GridData gdtxtValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtValor.widthHint = 136;
        txtValor.setLayoutData(gdtxtValor);
        txtValor.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });
        txtValor.setEnabled(false);
        
        Button btnObservacoes = new Button(compositePagamento, SWT.NONE);
        btnObservacoes.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Opens the observation dialog with the payment observation; its result is not
            	// read back, so observacaoPagamento keeps its value.
            	ObservacaoDialog dialog = new ObservacaoDialog(observacaoPagamento, true,true);
				dialog.open();
            }
        });
        formToolkit.adapt(btnObservacoes, true, true);
        btnObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
        // Visible by default because the constructor sets origemPedido to true.
        btnObservacoes.setVisible(this.origemPedido);
        
        lblDesconto = new Label(compositePagamento, SWT.NONE);
        lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDesconto, true, true);
        lblDesconto.setText("Desconto"); //$NON-NLS-1$
        lblDesconto.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });
        
        txtDesconto = new MoneyTextField(compositePagamento, SWT.BORDER);
        txtDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // Same two-place, comma formatting as the value field; a null discount was already turned
        // into zero by the constructor.
        txtDesconto.setText(MoneyHelper.arredondarDuasCasas(this.desconto).toString().replace('.', ','));
        formToolkit.adapt(txtDesconto, true, true);
        txtDesconto.setEnabled(false);

        // This first composite only fills the slot: ativarDesativar sees it is live, disposes it
        // and creates a fresh one, which is again the last child of area and so takes the same
        // place.
        this.compositeDetalhesPagto = new Composite(area, SWT.NONE);
        this.compositeDetalhesPagto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.adapt(this.compositeDetalhesPagto);
        formToolkit.paintBordersFor(this.compositeDetalhesPagto);
        this.compositeDetalhesPagto.setLayout(new GridLayout(1, false));
        this.compositeDetalhesPagto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        
        // Builds the detail section for the form stored by the constructor; this must follow the
        // composite creation above because ativarDesativar lays out compositeDetalhesPagto at the
        // end.
        ativarDesativar(formaPagamento);

        // Grid placement depends only on creation order inside compositePagamento, so the filler
        // still lands in the discount row even though it is created after the detail area.
        new Label(compositePagamento, SWT.NONE); // preenche a célula restante da linha do desconto
        return area;
    }

    /**
     * Needs non-null maquina and bandeira, since their descriptions are read without checks;
     * montaMaquina must run afterwards to fill the CNPJ field created here.
     */
    private void sectionCartao() {
        Section sctnCartao = formToolkit.createSection(this.compositeDetalhesPagto, Section.TITLE_BAR);
        sctnCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnCartao);
        sctnCartao.setText("Cartão");
        sctnCartao.setExpanded(true);

        Composite compositeCartao = formToolkit.createComposite(sctnCartao, SWT.NONE);
        formToolkit.paintBordersFor(compositeCartao);
        sctnCartao.setClient(compositeCartao);
        compositeCartao.setLayout(new GridLayout(2, false));

        Label lblMaquina = new Label(compositeCartao, SWT.NONE);
        lblMaquina.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblMaquina.setText("Maquina"); //$NON-NLS-1$
        lblMaquina.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });

        Text txtMaquina = new Text(compositeCartao, SWT.BORDER);
        // Machine and flag texts are local widgets: they are only filled once here and never read
        // back.
        txtMaquina.setText(maquina.getDescricao());
        GridData gdtxtMaquina = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        txtMaquina.setLayoutData(gdtxtMaquina);
        txtMaquina.setEnabled(false);

        Label lblBandeira = new Label(compositeCartao, SWT.NONE);
        lblBandeira.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblBandeira.setText("Bandeira"); //$NON-NLS-1$
        lblBandeira.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });

        Text txtBandeira = new Text(compositeCartao, SWT.BORDER);
        txtBandeira.setText(bandeira.getDescricaoForma());
        GridData gdtxtBandeira = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        txtBandeira.setLayoutData(gdtxtBandeira);
        txtBandeira.setEnabled(false);

        Label lblNAutorizaoDa = new Label(compositeCartao, SWT.NONE);
        lblNAutorizaoDa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblNAutorizaoDa.setText("Nº Autorização da operação");
        lblNAutorizaoDa.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });

        // Kept as a field even though it is disabled; the 20-character limit matches the width of
        // the value it shows.
        txtNumAutorizacaoOperacao = new Text(compositeCartao, SWT.BORDER);
        txtNumAutorizacaoOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        txtNumAutorizacaoOperacao.setTextLimit(20);
        txtNumAutorizacaoOperacao.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });
        // numeroTransacao is at least an empty string here, because the constructor replaces a
        // null number for the same four forms that build this section.
        txtNumAutorizacaoOperacao.setText(numeroTransacao);
        txtNumAutorizacaoOperacao.setEnabled(false);

        Label lblCnpjCredenciadoraCartao = new Label(compositeCartao, SWT.NONE);
        lblCnpjCredenciadoraCartao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblCnpjCredenciadoraCartao.setText("CNPJ Credenciadora de cartão");
        lblCnpjCredenciadoraCartao.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });

        // Created empty; montaMaquina writes the CNPJ after this method returns.
        txtCnpjCredenciadoraCartao = new Text(compositeCartao, SWT.BORDER);
        txtCnpjCredenciadoraCartao.setEnabled(false);
        txtCnpjCredenciadoraCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        txtCnpjCredenciadoraCartao.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });
        sctnCartao.setExpanded(true);
    }

	/**
	 * Four columns: label, name spanning two cells and the search button on the first row; label
	 * spanning two, balance and a filler on the second.
	 */
	private void sectionCreditoCliente() {
        Section sctnCreditoCliente = formToolkit.createSection(this.compositeDetalhesPagto, Section.TITLE_BAR);
        sctnCreditoCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnCreditoCliente);
        sctnCreditoCliente.setText("Crédito de Cliente");
        sctnCreditoCliente.setExpanded(true);

        Composite compositeCreditoCliente = formToolkit.createComposite(sctnCreditoCliente, SWT.NONE);
        formToolkit.paintBordersFor(compositeCreditoCliente);
        sctnCreditoCliente.setClient(compositeCreditoCliente);
        compositeCreditoCliente.setLayout(new GridLayout(4, false));

        Label lblCliente = formToolkit.createLabel(compositeCreditoCliente, "Cliente", SWT.NONE);
        lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        txtNomeCliente = new Text(compositeCreditoCliente, SWT.BORDER);
        txtNomeCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.adapt(txtNomeCliente, true, true);
        txtNomeCliente.setEnabled(false);

        btnBuscarCliente = new Button(compositeCreditoCliente, SWT.NONE);
        // The search stays usable only when no client was known at build time; otherwise it is
        // disabled below.
        btnBuscarCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                verificaCliente();
            }
        });
        btnBuscarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnBuscarCliente, true, true);

        Label lblSaldoDisponvel = formToolkit.createLabel(compositeCreditoCliente, "Saldo disponível", SWT.NONE);
        lblSaldoDisponvel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));

        txtSaldoCliente = new Text(compositeCreditoCliente, SWT.BORDER);
        GridData gdtxtSaldoCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdtxtSaldoCliente.widthHint = 84;
        txtSaldoCliente.setLayoutData(gdtxtSaldoCliente);
        formToolkit.adapt(txtSaldoCliente, true, true);
        txtSaldoCliente.setEnabled(false);
        new Label(compositeCreditoCliente, SWT.NONE);
        sctnCreditoCliente.setExpanded(true);

        // A client passed by the caller fills name and balance right away; without one the fields
        // stay empty until the search picks a client.
        if (this.clienteInformado != null) {
            setDadosCreditoCliente();
            btnBuscarCliente.setEnabled(false);
        }
    }

    /**
     * Requires vale to be set, because its code, date, value and status are read without null
     * checks.
     */
    private void sectionValeCompras() {
        Section sctnValeCompras = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
        sctnValeCompras.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnValeCompras);
        sctnValeCompras.setText("Vale Compras");
        sctnValeCompras.setExpanded(true);

        Composite compositeValeCompras = formToolkit.createComposite(sctnValeCompras, SWT.NONE);
        formToolkit.paintBordersFor(compositeValeCompras);
        sctnValeCompras.setClient(compositeValeCompras);
        compositeValeCompras.setLayout(new GridLayout(2, false));

        Label lblCodigo = new Label(compositeValeCompras, SWT.NONE);
        lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCodigo, true, true);
        lblCodigo.setText("Código Vale");

        txtCodigoVale = new Text(compositeValeCompras, SWT.BORDER);
        txtCodigoVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCodigoVale, true, true);
        txtCodigoVale.setText(vale.getHashVale());
        txtCodigoVale.setEnabled(false);

        Label lblLancamento = formToolkit.createLabel(compositeValeCompras, "Lançamento", SWT.NONE);
        lblLancamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        txtDataVale = formToolkit.createText(compositeValeCompras, "", SWT.NONE);
        txtDataVale.setEnabled(false);
        txtDataVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // The voucher's movement date is shown as text through DateHelper; the field is disabled,
        // so it is never parsed back.
        txtDataVale.setText(DateHelper.parseToString(vale.getDataMovimentacao()));

        Label lblValorVale = formToolkit.createLabel(compositeValeCompras, "Valor", SWT.NONE);
        lblValorVale.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        txtValorVale = formToolkit.createText(compositeValeCompras, "", SWT.NONE);
        txtValorVale.setEnabled(false);
        txtValorVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Same rounding and comma decimal as the header value field.
        txtValorVale.setText(MoneyHelper.arredondarDuasCasas(vale.getValor()).toString().replace('.', ','));

        Label lblStatus = new Label(compositeValeCompras, SWT.NONE);
        lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblStatus, true, true);
        lblStatus.setText("Status"); //$NON-NLS-1$

        txtStatusVale = formToolkit.createText(compositeValeCompras, "", SWT.NONE);
        txtStatusVale.setEnabled(false);
        txtStatusVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtStatusVale.setText(vale.getStatus().getDescricao());

        sctnValeCompras.setExpanded(true);
    }

    /**
     * Used for the OUTROS form: stacks an observation box and, when enabled, the interest box in a
     * single column.
     */
    private void sectionOutros() {
        Section sctnOutros = formToolkit.createSection(this.compositeDetalhesPagto, Section.TITLE_BAR);
        sctnOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnOutros);
        sctnOutros.setText("Outros");
        sctnOutros.setExpanded(true);

        Composite compositeOutros = formToolkit.createComposite(sctnOutros, SWT.NONE);
        formToolkit.paintBordersFor(compositeOutros);
        sctnOutros.setClient(compositeOutros);
        compositeOutros.setLayout(new GridLayout(1, false));
        
        sectionObservacaoOutros(compositeOutros);
        sectionJurosOutros(compositeOutros);
    }

    private void sectionObservacaoOutros(Composite parent) {
        Section sctnObservacaoOutros = formToolkit.createSection(parent, Section.TITLE_BAR);
        sctnObservacaoOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnObservacaoOutros);
        sctnObservacaoOutros.setText("Observação");
        sctnObservacaoOutros.setExpanded(true);

        Composite compositeOBservacaoOutros = formToolkit.createComposite(sctnObservacaoOutros, SWT.NONE);
        formToolkit.paintBordersFor(compositeOBservacaoOutros);
        sctnObservacaoOutros.setClient(compositeOBservacaoOutros);
        compositeOBservacaoOutros.setLayout(new GridLayout(1, false));

        // Multi-line, wrapping and vertically scrolling so long observations stay readable inside
        // the fixed-size dialog.
        txtObservacaoOutros = new Text(compositeOBservacaoOutros, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
        txtObservacaoOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.adapt(txtObservacaoOutros, true, true);
        txtObservacaoOutros.setText(this.observacao);
        txtObservacaoOutros.setEnabled(false);
    }

    private void sectionJurosOutros(Composite parent) {
        // With exibirJuros false no interest widgets are created, and txtValorJuros stays unset.
        if (!exibirJuros) {
            return;
        }
        // TWISTIE lets the user collapse the interest box; it starts expanded.
        Section sctnOutros = formToolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR);
        sctnOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnOutros);
        sctnOutros.setText("Juros");
        sctnOutros.setExpanded(true);

        Composite compositeOutros = formToolkit.createComposite(sctnOutros, SWT.NONE);
        formToolkit.paintBordersFor(compositeOutros);
        sctnOutros.setClient(compositeOutros);
        compositeOutros.setLayout(new GridLayout(2, false));

        Label lblValorJuros = new Label(compositeOutros, SWT.NONE);
        lblValorJuros.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorJuros.setText("Juros");

        txtValorJuros = new MoneyTextField(compositeOutros, SWT.BORDER);
        GridData gdtxtValorJuros = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtValorJuros.widthHint = 136;
        txtValorJuros.setLayoutData(gdtxtValorJuros);
        // A null interest from the order is shown as a formatted zero instead of failing in
        // toString.
        if (valorJuros != null) {
            txtValorJuros.setText(FormatterHelper.formatarValorMonetario(valorJuros.toString()));
        } else {
            txtValorJuros.setText(FormatterHelper.formatarValorMonetario(BigDecimal.ZERO.toString()));
        }
        txtValorJuros.setEnabled(false);

        sctnOutros.setExpanded(true);
    }

    /**
     * Copies the CPF/CNPJ of the machine's registered client into the card section; with no
     * machine, no client or no document number the field keeps its empty text. Needs the field
     * created by sectionCartao.
     */
    private void montaMaquina() {
        if (maquina != null) {//Só altera se houver uma máquina informada
            if (maquina.getClienteFornecedor() == null || maquina.getClienteFornecedor().getCpfCnpj() == null) {
                return;
            }
            txtCnpjCredenciadoraCartao.setText(maquina.getClienteFornecedor().getCpfCnpj());
        }
    }

    /**
     * Replaces the detail area with the section matching the given form; any form not listed in
     * the branches gets an empty detail area.
     */
    private void ativarDesativar(FormaPagamentoEnum forma) {
        // Disposing first prevents sections from piling up when this is called more than once; the
        // guard skips the rebuild if the composite was never created or is already gone.
        if (this.compositeDetalhesPagto != null && !this.compositeDetalhesPagto.isDisposed()) {
            this.compositeDetalhesPagto.dispose();
            this.compositeDetalhesPagto = new Composite(area, SWT.NONE);
            this.compositeDetalhesPagto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            formToolkit.adapt(this.compositeDetalhesPagto);
            formToolkit.paintBordersFor(this.compositeDetalhesPagto);
            this.compositeDetalhesPagto.setLayout(new GridLayout(1, false));
            this.compositeDetalhesPagto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        }
        if (forma.equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
            // Only one customer credit may be launched per document: when the view model reports
            // one already exists, an error is shown, the combo returns to its first entry and no
            // section is built.
            if (FormaPagamentoViewModel.isCreditoClienteLancado(documentoFiscal)) {
                MessageHelper.openError("Não é permitido lançar mais que um 'Crédito de Cliente'. Verifique os pagamentos e, se necessário, remova o crédito lançado!");
                this.comboFormas.select(0);
                // Returning here also skips the layout call, so the freshly created empty
                // composite is left unlaid-out.
                return;
            }
            sectionCreditoCliente();
        } else if (forma.equals(FormaPagamentoEnum.VALE)) {
            sectionValeCompras();
        } else if (forma.equals(FormaPagamentoEnum.CARTAOCREDITO) || forma.equals(FormaPagamentoEnum.CARTAODEBITO)
                || forma.equals(FormaPagamentoEnum.VALEALIMENTACAO) || forma.equals(FormaPagamentoEnum.VALEREFEICAO)) {
            sectionCartao();
            // Order matters: montaMaquina writes into the CNPJ field that sectionCartao has just
            // created.
            montaMaquina();
        } else if (forma.equals(FormaPagamentoEnum.OUTROS)) {
            sectionOutros();
        }
        // Forces the new section's children to be laid out, since they were added after the
        // composite's initial layout.
        compositeDetalhesPagto.layout(true);
    }

    /**
     * Cancelling the search returns null and keeps the previous client; the display is refreshed
     * in both cases.
     */
    private void verificaCliente() {
        ClienteFornecedor cd = DialogHelper.openClientesSelectionDialog();
        if (cd != null) {
            this.clienteInformado = cd;
        }
        setDadosCreditoCliente();
    }

    /**
     * Refreshes the credit entity from the persistence context before reading it, so the balance
     * shown is the stored one rather than a stale cached value.
     */
    private void setDadosCreditoCliente() {
        if (this.clienteInformado != null) {
            txtNomeCliente.setText(this.clienteInformado.getNome());
            if (this.clienteInformado.getCreditoCliente() == null) {
                // A client without a credit record shows a plain formatted zero, while a record
                // shows its balance in currency format.
                txtSaldoCliente.setText(NumberFormat.getInstance().format(BigDecimal.ZERO));
            } else {
                CreditoCliente creditoCliente = this.clienteInformado.getCreditoCliente();
                EntityManagerHelper.refresh(creditoCliente);
                txtSaldoCliente.setText(NumberFormat.getCurrencyInstance().format(creditoCliente.getValorCredito()));
            }
            // Moves focus to the value field once a client is shown.
            txtValor.forceFocus();
        } else {
            // Without a client both fields are blanked, for example after limparCliente cleared a
            // client that was picked in the dialog.
            txtNomeCliente.setText("");
            txtSaldoCliente.setText("");
        }
    }

    /**
     * Only an OK button is created, as the default button, so Enter closes the dialog; the Cancel
     * button of the base class is not added.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        Button buttonOk = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

        buttonOk.setImage(ImageEnum.ICONE_OK.getImage());
        buttonOk.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                atalhosPadrao(e);
            }
        });
    }

    protected Point getInitialSize() {
        // Fixed starting size in pixels: 415 wide by 550 high.
        return new Point(415, 550);
    }

    @Override
    protected void okPressed() {
        // No extra handling: pressing OK just closes with OK_ID, because nothing is edited in this
        // view.
        super.okPressed();
    }

    /**
     * Empty body: every key listener in the dialog calls it, so released keys do nothing unless a
     * subclass overrides it.
     */
    public void atalhosPadrao(KeyEvent e) {}

    /**
     * Builds a query template from the form chosen in cvFormas, the cash payment type and the
     * logged company, and keeps the first registered match.
     */
    protected void verificaParametroFormaPagamento() {
        // Cleared first so a parameter found for an earlier form is never reused when no match
        // exists now.
        this.parametroFormaPagamento = null;
        ParametroFormaPagamento param = new ParametroFormaPagamento();

        FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(cvFormas.getSelection());
        param.setForma(forma);
        param.setTipo(TipoPagamentoParametrosEnum.AVISTA);
        param.setEmpresa(EmpresaHelper.getEmpresaLogada());

        List<ParametroFormaPagamento> parametros = new ParametroFormaPagamentoService().verificaParametroCadastrado(param, false);

        if (!parametros.isEmpty()) {
            this.parametroFormaPagamento = parametros.get(0);
        }
    }

    /**
     * Parses the value field in Brazilian format: dots are removed as thousand separators and the
     * comma becomes the decimal point, so "1.234,56" turns into 1234.56.
     */
    protected void calcularJurosDescontoParametro() {
        if (!temDesconto) {
            return;
        }
        BigDecimal valorParametro = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
        verificaParametroFormaPagamento();
        
        // With no parameter, or a parameter discount of zero or less, the current discount and its
        // field are left unchanged.
        if (this.parametroFormaPagamento != null) {
            if (this.parametroFormaPagamento.getDesconto().compareTo(BigDecimal.ZERO) > 0) {
                // The base is the smaller of the typed value and the remaining amount: with a
                // value of 150 and 100 remaining, the percentage is applied to 100.
                if (valorParametro.compareTo(restante) <= 0) {
                    this.desconto = MoneyHelper.calcularValorPercentual(valorParametro, this.parametroFormaPagamento.getDesconto());
                } else {
                    this.desconto = MoneyHelper.calcularValorPercentual(restante, this.parametroFormaPagamento.getDesconto());
                }
                txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(this.desconto));
            }
        }
    }

    /**
     * Sets the discount to zero, puts the remaining amount back into the value field, and drops a
     * client picked in this dialog.
     */
    protected void resetValores() {
        desconto = BigDecimal.ZERO;
        txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(desconto));
        txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(this.restante));
        limparCliente();
    }

    /**
     * Only a client picked inside the dialog is forgotten; one passed by the caller survives
     * resets.
     */
    private void limparCliente() {
        if (!clienteInformadoNaVenda) {
            this.clienteInformado = null;
        }
    }

    /**
     * Adds every duplicate's value, showing the total in currency format and the same total
     * rounded to two places in the value field; an empty list gives zero in both.
     */
    public void atualizaValorTotalDuplicata() {
        BigDecimal valor = BigDecimal.ZERO;
        for (DuplicataNota dupli : duplicatas) {
            valor = valor.add(dupli.getValor());
        }
        txtTotalDuplicatas.setText(NumberFormat.getCurrencyInstance().format(valor));
        txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor)));
    }

    /**
     * Stays at the zero set in the constructor, because no method here changes it.
     */
    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public MovimentacaoCreditoEntrada getVale() {
        return vale;
    }

    public MaquinaCartao getMaquina() {
        return maquina;
    }

    public BandeiraCartaoEnum getBandeira() {
        return bandeira;
    }

    public String getNumeroTransacao() {
        return numeroTransacao;
    }

    public String getCnpjCredenciadora() {
        return cnpjCredenciadora;
    }

    public ClienteFornecedor getClienteInformado() {
        return clienteInformado;
    }

    public FormaPagamentoEnum getFormaPagamento() {
        return formaPagamento;
    }

    public BigDecimal getValorPago() {
        return this.valorPago;
    }

    public MovimentacaoCreditoSaida getMovimentacaoCredito() {
        return this.movimentacaoCredito;
    }

    /**
     * Interest copied from the order; it may be null if the order had none, unless setJuros
     * replaced it.
     */
    public BigDecimal getJuros() {
        return this.valorJuros;
    }

    public void setJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros;
    }

    public List<DuplicataNota> getDuplicatas() {
        return duplicatas;
    }

    /**
     * Returns the payment observation received from the order, or an empty string when it had
     * none, unless replaced through the setter.
     */
    public String getObservacaoPagamento() {
        return this.observacaoPagamento;
    }

    public void setObservacaoPagamento(String observacaoPagamento) {
        this.observacaoPagamento = observacaoPagamento;
    }

    public boolean isOrigemPedido() {
        return this.origemPedido;
    }

    /**
     * Must be called before open() to affect the observation button, because its visibility is
     * read only while the dialog area is built.
     */
    public void setOrigemPedido(boolean origemPedido) {
        this.origemPedido = origemPedido;
    }

    /**
     * Takes effect on screen only if set before open(), since the observation box copies this text
     * once when the OUTROS section is built.
     */
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getObservacao() {
        return this.observacao;
    }
}
