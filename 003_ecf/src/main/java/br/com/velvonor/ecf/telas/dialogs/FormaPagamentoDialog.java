/*
 * Collects one payment entry for a fiscal document in a modal dialog: the payment method, the
 * value, discount and interest, and the details each method needs, such as card machine and brand,
 * cheques, installments, duplicates, customer credit, voucher, Pix or bank account, or "outros"
 * movement. The constructor seeds every amount from the remaining balance. createDialogArea builds
 * a fixed header, and ativarDesativar tears down and rebuilds the details area each time the
 * method changes. Field listeners recompute parameter interest, discount, installments and
 * duplicates through shared fields such as valorDigitado, valorInserido, desconto, valorJuros and
 * parcelas. okPressed runs a fixed chain of checks that each stop with an error, and callers read
 * the outcome through the getters after OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroFormaPagamentoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroMaquinaService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.CotacaoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.CreditoClienteViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.TipoPagamentoParametrosEnum;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.editingSupport.EditarDataContasAuxiliar;
import br.com.velvonor.ecf.telas.editingSupport.EditarDataDuplicataNotaFiscal;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorContasAuxiliar;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorDuplicataNota;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings("deprecation")
public class FormaPagamentoDialog extends TitleAreaDialog {
	/**
	 * One forms toolkit on the default display adapts and paints borders for every section the
	 * dialog builds, including the sections recreated each time the payment method changes.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Preferences are loaded once when the dialog object is created. They supply the discount
	 * suggestion limit used when the value field loses focus and the default crediário installment
	 * count used by ativarDesativar.
	 */
	private Preferencia preferencia = new PreferenciaService().find();
	
	private IDocFiscal documentoFiscal;
	/**
	 * First parameter returned by verificaParametroFormaPagamento for the current method,
	 * installment type and company. It is null when nothing matches, and then no parameter-based
	 * interest or discount is applied.
	 */
	private ParametroFormaPagamento parametroFormaPagamento;
	/**
	 * Credit exit movement that criaMovimentacao builds for CREDITOCLIENTE outside the order flow.
	 * It is reset to null for any other method.
	 */
	private MovimentacaoCreditoSaida movimentacaoCredito;
	/**
	 * Voucher found by its code in the voucher section. criaMovimentacao checks its status and
	 * value and then marks it concluded.
	 */
	private MovimentacaoCreditoEntrada vale;
	private FormaPagamentoEnum formaPagamento;
	/**
	 * Customer for credit, installments, boleto and provisioning. It starts as the constructor
	 * argument or the document recipient and is replaced by the selection dialogs. limparCliente
	 * drops it unless clienteInformadoNaVenda is set.
	 */
	private ClienteFornecedor clienteInformado;
	private BandeiraCartaoEnum bandeira;
	private MaquinaCartao maquina;
	private NotaFiscal notaFiscal;
	private Conta contaBancaria;
	private MovimentacaoPagamentoOutroEnum movimentacaoOutro;
	private Date dataProvisaoOutro;
	/**
	 * Duplicates generated for a NotaFiscal by calcularValorDuplicata. The duplicates table is
	 * bound to this same list object, so the code clears and refills it instead of replacing it.
	 */
	private List<DuplicataNota> duplicatas = Lists.newArrayList();
	/**
	 * Installments currently shown in tvParcelas. atualizarParcelas replaces the list object, so
	 * the table input is set again after every recalculation.
	 */
	private List<ParcelaPagamento> parcelas = Lists.newArrayList();
	/**
	 * Working list that recalcularParcelas mutates in place when the user edits a single
	 * installment.
	 */
	private List<ParcelaPagamento> listaParcelas = Lists.newArrayList();
	/**
	 * Document total captured at construction. It is only exposed through getValorTotal; the
	 * calculations work from restante instead.
	 */
	private BigDecimal valorTotal;
	/**
	 * Value the dialog currently works from. It starts at restante and is overwritten when the
	 * value field loses focus and by the installment and duplicate total setters.
	 */
	private BigDecimal valorInserido;
	/**
	 * Amount still open on the document when the dialog opened. Most checks compare against it,
	 * and a cheque payment subtracts from it on OK.
	 */
	private BigDecimal restante;
	/**
	 * Final payment value. It is read from the value field on OK and then adjusted for cheques and
	 * interest.
	 */
	private BigDecimal valorPago;
	private BigDecimal desconto = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	/**
	 * Base value of each duplicate before the leftover cents are spread over the last ones.
	 */
	private BigDecimal valorDaDuplicata = BigDecimal.ZERO;
	/**
	 * Value field content at the last parameter calculation, raised by the card surcharge when one
	 * applies. It is used to rewrite the value field after the discount.
	 */
	private BigDecimal valorParametro = BigDecimal.ZERO;
	private String observacao;
	private String numeroTransacao;
	private String cnpjCredenciadora;
	private String tipoFaturamentoDuplicata;
	private String observacaoPagamento;
	/**
	 * Duplicate count. It must be positive before calcularValorDuplicata divides by it.
	 */
	private Integer numeroParcelasDuplicatas;
	/**
	 * Installment count. resetValores sets it to 0 on each method change, and the card paths raise
	 * 0 or null to 1.
	 */
	private Integer numeroParcelas;
	/**
	 * Reference date for the duplicates. calcularValorDuplicata adds one month per duplicate
	 * number to it.
	 */
	private Calendar dataPrimeiraDuplicata = Calendar.getInstance();
	/**
	 * First installment due date passed to the installment calculation. ajustarDataVencimento
	 * rebuilds it before each calculation.
	 */
	private LocalDate dataPrimeiraParcela = LocalDate.now();
	/**
	 * True when the customer came with the sale or was chosen through verificaCliente.
	 * limparCliente keeps the customer only while this is true.
	 */
	private boolean clienteInformadoNaVenda;
	/**
	 * When false, the discount controls are hidden and calcularJurosDescontoParametro stops right
	 * after the parameter lookup.
	 */
	private boolean temJurosDesconto;
	/**
	 * Shows the interest subsection inside Outros. validarCartao reads that field only when this
	 * is true.
	 */
	private boolean exibirJuros;
	/**
	 * Order origin changes the credit flow: no credit exit movement is created, and CREDITOCLIENTE
	 * goes through the installment checks.
	 */
	private boolean origemPedido;

	private Label lblDesconto;
	private MoneyTextField txtDesconto;
	private Combo comboFormas;
	private Combo comboMaquina;
	private Combo comboBandeira;
	private ComboViewer cvFormas;
	private ComboViewer cvMaquina;
	private ComboViewer cvBandeira;
	private Button btnBuscarCliente;
	private TableViewer tvDuplicatas;
	private TableViewer tvParcelas;
	private DateChooserComboAdapter dtDataVencimentoDuplicata;
	private DateChooserComboAdapter dtDataVencimentoParcela;
	private Label lblNumParcelas;
	private Label lblDataVenc;
	private Label lblValorJuros;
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
	private Text txtNumParcelas;
	private Text txtTotalDuplicatas;
	private Text txtTotalParcelas;
	private Text txtNumParcela;
	private Text txtJurosParcelamento;
	private Text txtObservacaoOutros;
	private Text txtContaBancariaOutros;
	private Composite compositeDetalhesPagto;
	private Composite area;
	private Section sctnCreditoCliente;
	private Section sctnParcelamento;
	private Button btnSelecionarCliente;
	private Button btnBuscarContaBancaria;
	private Section sctnDuplicatas;
	private Label lblValorRestante;
	private TableViewer tvCheques;
	private List<ChequeRecebido> chequesRecebidos = Lists.newArrayList();
	private NumberTextField txtTotalCheques;
	private Button btnSelecionarCheque;
	private Button btnLancarCheque;
	/**
	 * Only switches the title and message between payment wording and advance wording.
	 */
	private boolean adiantamento;
	/**
	 * Pair holding the typed value. Left follows the value field text on every modification,
	 * including programmatic ones. Right is set on key release to the typed value minus valorJuros
	 * and is the base for installments and compound interest. Both start at restante.
	 */
	private Pair<BigDecimal, BigDecimal> valorDigitado = new Pair<>();
	private Button btnMovimentaBancoOutros;
	private Button btnSelecionarContaBancaria;
	private Button btnMovimentarCaixaOutros;
	private Button btnNaoMovimentarOutros;
	private DateChooserComboAdapter txtDataVencimentoOutro;
	private Button btnProvisionarOutros;
	private Button btnMoedaEstrangeira;

	/**
	 * Foreign currency data, filled only when the foreign currency dialog returns OK.
	 */
	private BigDecimal valorMoedaEstrangeira;
	private BigDecimal valorCotacaoMoedaEstrangeira;
	private Moeda moedaEstrangeira;
	private Section sctnPix;
	private Section sctnConta;
	private Text txtContaPix;
	private Text txtConta;
	private Button btnBuscarContaPix;

	/**
	 * Rounds every starting amount to two decimals with HALF_UP, so a restante of 10.005 becomes
	 * 10.01 in restante, valorInserido and both halves of valorDigitado.
	 */
	public FormaPagamentoDialog(IDocFiscal documentoFiscal, BigDecimal restante, boolean temJurosDesconto, boolean exibirJuros, ClienteFornecedor destinatario, boolean adiantamento, boolean origemPedido) {
		super(ShellHelper.getActiveShell());
		valorDigitado.setLeft(restante.setScale(2, RoundingMode.HALF_UP));
		valorDigitado.setRight(restante.setScale(2, RoundingMode.HALF_UP));
		this.valorTotal = documentoFiscal.getValorTotalDocumento().setScale(2, RoundingMode.HALF_UP);
		this.restante = restante.setScale(2, RoundingMode.HALF_UP);
		this.valorInserido = restante.setScale(2, RoundingMode.HALF_UP);
		this.temJurosDesconto = temJurosDesconto;
		this.origemPedido = origemPedido;
		// An explicit destinatario takes priority over the document's own recipient, which is cast
		// to ClienteFornecedor.
		this.clienteInformado = destinatario != null ? destinatario : (ClienteFornecedor) documentoFiscal.getDestinatario();
		// Marks a customer known from the start so that limparCliente does not drop it.
		this.clienteInformadoNaVenda = (clienteInformado != null);
		this.exibirJuros = exibirJuros;
		this.adiantamento = adiantamento;
		this.origemPedido = origemPedido;
		this.documentoFiscal = documentoFiscal;
		// Only a NotaFiscal enables duplicates. A tipoFaturamento of 0 maps to "Pagar" and any
		// other value to "Receber", which is the type stamped on each generated duplicate.
		if (documentoFiscal instanceof NotaFiscal) {
			this.notaFiscal = (NotaFiscal) documentoFiscal;
			this.tipoFaturamentoDuplicata = notaFiscal.getNotaFiscalId().getTipoFaturamento().intValue() == 0 ? "Pagar" : "Receber";
		}
	}

	/**
	 * Builds the fixed header (remaining amount, method combo, value and discount) and an empty
	 * details composite, then sets DINHEIRO as the starting method. The order matters:
	 * formaPagamento has to be assigned before calcularJurosDescontoParametro runs near the end,
	 * because that method reads it.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage(adiantamento ? "Adicionar a forma de adiantamento" : "Adicionar a forma de pagamento");
		setTitleImage(ResourceManager.getPluginImage("meio/meio32.png"));
		setTitle(adiantamento ? "Forma de Adiantamento" : "Forma de Pagamento");

		area = (Composite) super.createDialogArea(parent);

		sctnPagamento = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnPagamento = new GridData(GridData.FILL_BOTH);
		gdSctnPagamento.grabExcessVerticalSpace = false;
		sctnPagamento.setLayoutData(gdSctnPagamento);
		formToolkit.paintBordersFor(sctnPagamento);

		Composite compositePagamento = formToolkit.createComposite(sctnPagamento, SWT.NONE);
		formToolkit.paintBordersFor(compositePagamento);
		sctnPagamento.setClient(compositePagamento);
		compositePagamento.setLayout(new GridLayout(4, false));

		Label lblRestante = new Label(compositePagamento, SWT.NONE);
		lblRestante.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblRestante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRestante.setText("Restante:");
		lblRestante.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		// Shows restante in the default locale's currency format. Nothing else in this class
		// updates this label.
		lblValorRestante = new Label(compositePagamento, SWT.NONE);
		lblValorRestante.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		lblValorRestante.setText("");
		lblValorRestante.setText(NumberFormat.getCurrencyInstance().format(restante));
		lblValorRestante.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		// Empty labels fill the unused cells of the four-column grid so that the next controls
		// start on a new row.
		new Label(compositePagamento, SWT.NONE);
		new Label(compositePagamento, SWT.NONE);

		Label lblForma = new Label(compositePagamento, SWT.NONE);
		lblForma.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblForma.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblForma.setText("Forma");
		lblForma.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		cvFormas = new ComboViewer(compositePagamento, SWT.READ_ONLY);
		// On each method choice the listener makes sure a boleto parameter record exists and
		// blocks boleto when no default account is set. It then resets values, rebuilds
		// installments for card and crediário, recomputes parameter interest and discount,
		// rebuilds the details area and writes the resulting value.
		cvFormas.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				formaPagamento = (FormaPagamentoEnum) SelectionHelper.getObject(FormaPagamentoDialog.this.cvFormas.getSelection());
				// If the logged company has no boleto parameter yet, an empty one is saved so that
				// later lookups of the parameter find a record.
				if (formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) && new ParametroBoletoService().findEmpresaLogada() == null) {
					ParametroBoletoService parametroBoletoService = new ParametroBoletoService();
					ParametroBoleto params = new ParametroBoleto();
					parametroBoletoService.setParametroBoleto(params);

					parametroBoletoService.saveOrUpdate();
				}
				// Returning here leaves the error visible and the previous details section in
				// place, because resetValores and ativarDesativar do not run for this boleto
				// choice.
				if (!validaContaCorrenteEmissaoBoleto() && formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					FormaPagamentoDialog.this.setErrorMessage("Preencha a conta padrão nos parâmetros de boleto!");
					return;
				}
				// resetValores zeroes numeroParcelas and the discount before anything is
				// recomputed for the new method.
				resetValores();
				if (formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO) || formaPagamento.equals(FormaPagamentoEnum.CREDIARIO)) {
					atualizarParcelas();
				}
				calcularJurosDescontoParametro();
				ativarDesativar(formaPagamento);
				txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorInserido.subtract(desconto))));
				// The value shown is restante minus discount plus interest. For example, 100.00 -
				// 5.00 + 2.00 = 97.00.
				txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(restante.subtract(desconto).add(valorJuros)));
				// The foreign currency button is shown only for DINHEIRO.
				validarMoedaEstrangeira(formaPagamento);
				// Clears any error left by the previous method.
				setErrorMessage(null);
			}
		});

		cvFormas.setContentProvider(ArrayContentProvider.getInstance());
		
		// When the combo loses focus, the customer is dropped unless it came with the sale. For
		// credit, crediário and boleto the user is then asked to pick a customer if none remains.
		cvFormas.getCombo().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				limparCliente();
				if (SelectionHelper.getObject(cvFormas.getSelection()).equals(FormaPagamentoEnum.CREDITOCLIENTE)
						|| SelectionHelper.getObject(cvFormas.getSelection()).equals(FormaPagamentoEnum.CREDIARIO) 
						|| SelectionHelper.getObject(cvFormas.getSelection()).equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					verificaCliente();
				}
			}
		});

		cvFormas.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getCodigoDescricao();
			}
		});
		// Notas fiscais get their own list of methods, and any other document gets the list for
		// standalone entries.
		cvFormas.setInput(notaFiscal != null ? FormaPagamentoEnum.getFormasLancamentoNF() : FormaPagamentoEnum.getFormasLancamentoAvulso());

		comboFormas = cvFormas.getCombo();
		comboFormas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdcomboFormas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdcomboFormas.widthHint = 123;
		comboFormas.setLayoutData(gdcomboFormas);
		// Selecting programmatically does not fire the viewer's selection listener, which is why
		// the starting method is set up by hand further down.
		comboFormas.select(0);
		comboFormas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		new Label(compositePagamento, SWT.NONE);

		btnSelecionarCliente = new Button(compositePagamento, SWT.NONE);
		// A cancelled picker keeps the current customer, and the credit section is refreshed if it
		// exists. The button stays hidden until an installment, credit card or provisioning path
		// shows it.
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cd = DialogHelper.openClientesSelectionDialog();
				if (cd != null) {
					clienteInformado = cd;
				}
				setDadosCreditoCliente();
			}
		});
		formToolkit.adapt(btnSelecionarCliente, true, true);
		btnSelecionarCliente.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		btnSelecionarCliente.setVisible(false);

		Label lblValor = new Label(compositePagamento, SWT.NONE);
		lblValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");
		lblValor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		// Value fields use "." for thousands and "," for decimals. Every parse strips the dots and
		// turns the comma into a point, so "1.234,56" becomes 1234.56.
		txtValor = new MoneyTextField(compositePagamento, SWT.BORDER);
		txtValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorInserido)));
		// Selecting all the text on focus lets the user replace the suggested value in one go.
		txtValor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				txtValor.selectAll();
			}

			public void focusLost(FocusEvent e) {
				// On leaving the field, the typed value becomes valorInserido and drives the
				// discount, duplicate and installment recalculation below.
				valorInserido = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
				BigDecimal descontoInformado = new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."));
				if (!formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO)) {
					formaPagamento.equals(FormaPagamentoEnum.CREDIARIO);
				}
				if (formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) {
					atualizarParcelas();
				}
				// While no cheque is listed, the typed value is taken as the cheque payment value.
				if (formaPagamento.equals(FormaPagamentoEnum.CHEQUE) && chequesRecebidos.isEmpty()) {
					valorPago = valorInserido;
				}
				// With a parameter, interest and discount are recomputed only when value plus
				// discount no longer match restante. For example, restante 100.00 with value 90.00
				// and discount 0.00 differ, so it recomputes.
				if (parametroFormaPagamento != null) {
					if (valorInserido.add(descontoInformado).compareTo(restante) != 0) {
						calcularJurosDescontoParametro();
					}
				} else if (
							preferencia.getValorSugestaoDescontoVenda() != null && 
							preferencia.getValorSugestaoDescontoVenda().compareTo(restante.subtract(valorInserido)) >= 0) {
					// Without a parameter, a shortfall up to the preference's suggested discount
					// is offered as discount. With a limit of 10.00, restante 100.00 and value
					// 95.00, the gap of 5.00 is within the limit.
					calcularDesconto(valorInserido);
				}
				// Duplicates are rebuilt from the new value only while their section exists.
				if (sctnDuplicatas != null && !sctnDuplicatas.isDisposed()) {
					duplicatas.clear();
					calcularValorDuplicata();
				}
				// Installment methods regenerate their installment list from the new value.
				if (formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) ||
					formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) ||
					formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					atualizarParcelas();
				}
			}
		});
		// Keeps the left half of valorDigitado in step with the field text. setText calls from
		// elsewhere in the dialog also trigger it.
		txtValor.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				valorDigitado.setLeft(new BigDecimal(txtValor.getText().replace(".", "").replace(",", ".")));
			}
		});
		GridData gdtxtValor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValor.widthHint = 136;
		txtValor.setLayoutData(gdtxtValor);
		txtValor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
				// The right half stores the typed value without interest. For example, "102,00"
				// with 2.00 of interest gives 100.00, and atualizarParcelas adds the interest back
				// to it.
				valorDigitado.setRight(new BigDecimal(txtValor.getText().replace(".", "").replace(",", ".")).subtract(valorJuros));
			}
		});
		
		btnMoedaEstrangeira = new Button(compositePagamento, SWT.NONE);
		// Looks up today's quote for the company's default currency. When the preference makes the
		// daily quote mandatory and none exists, the user is warned and nothing changes.
		btnMoedaEstrangeira.addSelectionListener(new SelectionAdapter() {
			private BigDecimal valorInformado;
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cotacao cotacao = new CotacaoViewModel().findBy(new Date(), PreferenciaHelper.getPreferenciaEmpresaLogada().getMoedaPadrao());
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isObrigatorioInformarValorCotacaoDia() && cotacao == null) {
					NotifierHelper.notifyWarn("Cotação", "Cotação do dia não cadastrada. Faça o cadastro.");
					return;
				}
				FormaPagamentoMoedaEstrangeiraDialog dialog = new FormaPagamentoMoedaEstrangeiraDialog(restante);
				// On OK, the value in reais replaces the value field, and the currency, quote and
				// foreign amount are kept for the getters. okPressed then runs at once, so the
				// dialog closes if every other check passes.
				if(dialog.open() == IDialogConstants.OK_ID) {
					valorInformado = dialog.getValorPagoReais();
					txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorInformado));
					moedaEstrangeira = dialog.getMoeda();
					valorCotacaoMoedaEstrangeira = dialog.getCotacao().getValor();
					valorMoedaEstrangeira = dialog.getValorPagoMoedaEstrangeira();
					okPressed();
				}
			}
		});
		formToolkit.adapt(btnMoedaEstrangeira, true, true);
		btnMoedaEstrangeira.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/moeda/moeda_16x.png"));
		btnMoedaEstrangeira.setToolTipText("Moeda estrangeira");
		
		Button btnObservacoes = new Button(compositePagamento, SWT.NONE);
		formToolkit.adapt(btnObservacoes, true, true);
		// Stores a free-text observation for the payment. The button is shown only for
		// order-origin payments.
		btnObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ObservacaoDialog dialog = new ObservacaoDialog(observacaoPagamento);
				if (dialog.open() == ObservacaoDialog.OK) {
					observacaoPagamento = dialog.getObservacao();
				}
			}
		});
		btnObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		btnObservacoes.setVisible(origemPedido);

		lblDesconto = new Label(compositePagamento, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");
		lblDesconto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtDesconto = new MoneyTextField(compositePagamento, SWT.BORDER);
		GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 136;
		txtDesconto.setLayoutData(gdTxtDesconto);
		// Applies the discount to the value, then regenerates installments for the methods that
		// have them.
		txtDesconto.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizaDescontoValorTotal();
				if (formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) || 
					formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || 
					formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) ||
					formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) {
					atualizarParcelas();
				}
			}
		});
		txtDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// The discount starts at zero.
		txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(BigDecimal.ZERO));
		txtDesconto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		formToolkit.adapt(txtDesconto, true, true);

		// Focus goes to the method combo so that keyboard use and the F-key shortcuts start there.
		cvFormas.getControl().forceFocus();
		comboFormas.select(0);

		// Holds the method-specific sections. ativarDesativar disposes and recreates it on every
		// method change.
		compositeDetalhesPagto = new Composite(area, SWT.NONE);
		compositeDetalhesPagto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(compositeDetalhesPagto);
		formToolkit.paintBordersFor(compositeDetalhesPagto);
		compositeDetalhesPagto.setLayout(new GridLayout(1, false));
		compositeDetalhesPagto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Builds the details for DINHEIRO, which has no section, because the combo selection above
		// never reaches the listener. formaPagamento is then assigned by hand for the same reason.
		ativarDesativar(FormaPagamentoEnum.DINHEIRO);
		formaPagamento = FormaPagamentoEnum.DINHEIRO;

		calcularJurosDescontoParametro();
		// Writes the parameter-adjusted value minus any discount back to the field.
		txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.subtract(desconto))));

		cvFormas.getControl().forceFocus();
		comboFormas.select(0);

		new Label(compositePagamento, SWT.NONE);
		new Label(compositePagamento, SWT.NONE);
		validarMoedaEstrangeira(FormaPagamentoEnum.DINHEIRO);

		// Hides the discount controls for documents that take no interest or discount.
		if (!temJurosDesconto) {
			desativarJurosDesconto();
		}
		return area;
	}

	/**
	 * Builds the card section. The machine combo lists every machine and the brand combo lists the
	 * brands of the selected machine. The NSU field accepts up to 20 characters, and the disabled
	 * CNPJ field is filled from the machine's linked ClienteFornecedor.
	 */
	private void sectionCartao() {
		Section sctnCartao = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
		sctnCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCartao);
		sctnCartao.setText("Cartão");
		sctnCartao.setExpanded(true);

		Composite compositeCartao = formToolkit.createComposite(sctnCartao, SWT.NONE);
		formToolkit.paintBordersFor(compositeCartao);
		sctnCartao.setClient(compositeCartao);
		compositeCartao.setLayout(new GridLayout(2, false));

		Label lblMaquina = new Label(compositeCartao, SWT.NONE);
		lblMaquina.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMaquina.setText("Maquina");
		lblMaquina.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		cvMaquina = new ComboViewer(compositeCartao, SWT.READ_ONLY);
		cvMaquina.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MaquinaCartao) element).getCodigoDescricao();
			}
		});
		cvMaquina.setContentProvider(ArrayContentProvider.getInstance());
		cvMaquina.setInput(new MaquinaCartaoService().findAll());

		comboMaquina = cvMaquina.getCombo();
		// Changing the machine refreshes the acquirer CNPJ, recomputes the machine surcharge,
		// reloads the brands and regenerates installments, in that order, since the surcharge and
		// due dates depend on the new machine.
		comboMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				montaMaquina();
				calcularJurosDescontoParametro();
				cvBandeira.setInput(maquina != null ? maquina.getBandeira() : null);
				atualizarParcelas();
			}
		});
		comboMaquina.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		comboMaquina.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Preselects the first machine without firing an event. The lines below read that
		// selection to load its brands.
		comboMaquina.select(0);
		comboMaquina.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		Label lblBandeira = new Label(compositeCartao, SWT.NONE);
		lblBandeira.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBandeira.setText("Bandeira");
		lblBandeira.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		cvBandeira = new ComboViewer(compositeCartao, SWT.READ_ONLY);
		cvBandeira.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((BandeiraCartaoEnum) element).getDescricaoForma();
			}
		});
		cvBandeira.setContentProvider(ArrayContentProvider.getInstance());
		maquina = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
		cvBandeira.setInput(maquina != null ? maquina.getBandeira() : null);

		comboBandeira = cvBandeira.getCombo();
		comboBandeira.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		comboBandeira.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboBandeira.select(0);
		comboBandeira.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		Label lblNAutorizaoDa = new Label(compositeCartao, SWT.NONE);
		lblNAutorizaoDa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNAutorizaoDa.setText("Nº Autorização da operação - NSU");
		lblNAutorizaoDa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtNumAutorizacaoOperacao = new Text(compositeCartao, SWT.BORDER);
		txtNumAutorizacaoOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtNumAutorizacaoOperacao.setTextLimit(20);
		txtNumAutorizacaoOperacao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		Label lblCnpjCredenciadoraCartao = new Label(compositeCartao, SWT.NONE);
		lblCnpjCredenciadoraCartao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblCnpjCredenciadoraCartao.setText("CNPJ Credenciadora de cartão");
		lblCnpjCredenciadoraCartao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtCnpjCredenciadoraCartao = new Text(compositeCartao, SWT.BORDER);
		txtCnpjCredenciadoraCartao.setEnabled(false);
		txtCnpjCredenciadoraCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtCnpjCredenciadoraCartao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		sctnCartao.setExpanded(true);
		// Fills the CNPJ for the preselected machine.
		montaMaquina();
	}

	/**
	 * Builds the cheque section. One button picks registered received cheques and another
	 * registers a new one. The table lists the cheques of this payment, and its context menu
	 * removes them.
	 */
	private void sectionCheque() {
		Section sctnCheque = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
		sctnCheque.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnCheque);
		sctnCheque.setText("Cheque");

		Composite compositeCheque = formToolkit.createComposite(sctnCheque, SWT.NONE);
		formToolkit.paintBordersFor(compositeCheque);
		sctnCheque.setClient(compositeCheque);
		compositeCheque.setLayout(new GridLayout(3, false));

		btnSelecionarCheque = new Button(compositeCheque, SWT.NONE);
		btnSelecionarCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<ChequeRecebido> chequesRecebidosTemp = Lists.newArrayList();
				// For a nota with tipoFaturamento 0, the cheques to pick come from the "a
				// compensar" list. Every other case uses the "a baixar" list.
				if (notaFiscal != null && (notaFiscal.getNotaFiscalId().getTipoFaturamento() == 0)) {
					chequesRecebidosTemp = new ChequeRecebidoService().findChequesRecebidosACompensarEmpresa();
				} else {
					chequesRecebidosTemp = new ChequeRecebidoService().findChequesRecebidosABaixarEmpresa();
				}
				SelectionChequeRecebidoDialog scd = new SelectionChequeRecebidoDialog(chequesRecebidosTemp, true);
				if (scd.open() == SelectionChequeRecebidoDialog.OK) {
					// Each picked cheque goes through addCheques, which refuses cheques already
					// listed.
					for (ChequeRecebido cheque : scd.getChequesSelecionados()) {
						addCheques(cheque);
					}
				}
			}

		});
		btnSelecionarCheque.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCheque.setToolTipText("Selecione um cheque recebido cadastrado.");
		formToolkit.adapt(btnSelecionarCheque, true, true);

		btnLancarCheque = new Button(compositeCheque, SWT.NONE);
		btnLancarCheque.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnLancarCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EmissaoChequeRecebidoDialog dialog = new EmissaoChequeRecebidoDialog(false);
				if (dialog.open() == EmissaoChequeRecebidoDialog.OK) {
					addCheques(dialog.getCheque());
				}
			}
		});
		btnLancarCheque.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnLancarCheque.setToolTipText("Cadastra um novo cheque");
		formToolkit.adapt(btnLancarCheque, true, true);

		tvCheques = new TableViewer(compositeCheque, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableCheques = tvCheques.getTable();
		GridData gdTableCheques = new GridData(SWT.LEFT, SWT.FILL, false, true, 5, 1);
		gdTableCheques.minimumHeight = 30;
		tableCheques.setLayoutData(gdTableCheques);
		tableCheques.setLinesVisible(true);
		tableCheques.setHeaderVisible(true);
		tvCheques.setContentProvider(ArrayContentProvider.getInstance());
		// The table is bound to the chequesRecebidos list object itself. addCheques rebinds it
		// when calcularValoresCheques has replaced the list with null.
		tvCheques.setInput(chequesRecebidos);

		TableViewerColumn tvcNumCheques = new TableViewerColumn(tvCheques, SWT.NONE);
		tvcNumCheques.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ChequeRecebido) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumCheque = tvcNumCheques.getColumn();
		tblclmnNumCheque.setWidth(80);
		tblclmnNumCheque.setText("Nº Cheque");

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvCheques, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ChequeRecebido) element).getData());
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(90);
		tblclmnDataEmissao.setText("Data emissão");

		TableViewerColumn tvcPreDatado = new TableViewerColumn(tvCheques, SWT.NONE);
		tvcPreDatado.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ChequeRecebido) element).getPreDatado());
			}
		});
		TableColumn tblclmnPreDatado = tvcPreDatado.getColumn();
		tblclmnPreDatado.setWidth(90);
		tblclmnPreDatado.setText("Bom para");

		TableViewerColumn tvcVlrCheque = new TableViewerColumn(tvCheques, SWT.NONE);
		tvcVlrCheque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DecimalFormat.getCurrencyInstance().format(((ChequeRecebido) element).getValor());
			}
		});
		TableColumn tblclmnVlrCheque = tvcVlrCheque.getColumn();
		tblclmnVlrCheque.setWidth(100);
		tblclmnVlrCheque.setText("Valor");

		Menu menuCheque = new Menu(tableCheques);
		tableCheques.setMenu(menuCheque);

		MenuItem mntnExcluirCheque = new MenuItem(menuCheque, SWT.NONE);
		// Removing a cheque recomputes the total, valorPago and the state of the pick buttons.
		mntnExcluirCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ChequeRecebido cheque = (ChequeRecebido) SelectionHelper.getObject(tvCheques.getSelection());
				chequesRecebidos.remove(cheque);
				tvCheques.refresh();
				calcularValoresCheques();
			}
		});
		mntnExcluirCheque.setImage(ResourceManager.getPluginImage("funcoes/cancelar16.png"));
		mntnExcluirCheque.setText("Remover cheque");

		Label lblTotal = new Label(compositeCheque, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblTotal.setText("Total dos cheques");

		// Read-only total of the listed cheques, written by calcularValoresCheques.
		txtTotalCheques = new NumberTextField(compositeCheque, SWT.BORDER);
		txtTotalCheques.setEditable(false);
		txtTotalCheques.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdTxtTotalCheques = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalCheques.widthHint = 134;
		txtTotalCheques.setLayoutData(gdTxtTotalCheques);
		sctnCheque.setExpanded(true);
	}

	/**
	 * Builds the installment section, and each build starts a new installment list. Card methods
	 * get no first due date picker because their dates come from the machine's deposit days in
	 * ajustarDataVencimento.
	 */
	private void sectionParcelamento() {
		parcelas = Lists.newArrayList();

		sctnParcelamento = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
		sctnParcelamento.setText("Parcelamento");
		sctnParcelamento.setExpanded(true);
		GridData gdSctnParcelamento = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnParcelamento.minimumHeight = 100;
		sctnParcelamento.setLayoutData(gdSctnParcelamento);
		formToolkit.paintBordersFor(sctnParcelamento);

		Composite compositeParcelamento = formToolkit.createComposite(sctnParcelamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeParcelamento);
		sctnParcelamento.setClient(compositeParcelamento);
		compositeParcelamento.setLayout(new GridLayout(4, false));

		lblNumParcelas = new Label(compositeParcelamento, SWT.NONE);
		lblNumParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumParcelas.setText("Nº de parcelas");

		txtNumParcela = new NumberTextField(compositeParcelamento, SWT.BORDER);
		GridData gdTxtNumParcela = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdTxtNumParcela.widthHint = 60;
		txtNumParcela.setLayoutData(gdTxtNumParcela);
		txtNumParcela.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
			}
		});
		// Each key release re-reads the count and recomputes value, interest and installments
		// through atualizarValoresParcela.
		txtNumParcela.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atualizarValoresParcela();
			}
		});

		lblValorJuros = new Label(compositeParcelamento, SWT.NONE);
		lblValorJuros.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorJuros.setText("Valor juros");

		txtJurosParcelamento = new MoneyTextField(compositeParcelamento, SWT.BORDER);
		txtJurosParcelamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// An emptied interest field is refilled with "0,00" so that the parse below has a
				// number.
				if (txtJurosParcelamento.getText().isEmpty()) {
					txtJurosParcelamento.setText("0,00");
				}
				// With a positive count, the typed interest becomes valorJuros, the value field is
				// rewritten and the installments are regenerated. Parse errors are only logged.
				if (!txtJurosParcelamento.getText().isEmpty() && !txtNumParcela.getText().isEmpty() && Integer.parseInt(txtNumParcela.getText()) > 0) {
					try {
						valorJuros = new BigDecimal(txtJurosParcelamento.getText().replace(".", "").replace(",", "."));
						txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.subtract(desconto))));
						atualizarParcelas();
					} catch (Exception ex) {
						log.error("Erro ao modificar o juros do parcelamento: " + ex.getMessage(), ex);
					}
				}
			}
		});
		GridData gdTxtJurosParcelamento = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gdTxtJurosParcelamento.widthHint = 70;
		txtJurosParcelamento.setLayoutData(gdTxtJurosParcelamento);
		// Card interest comes from machine parameters, so this field can be edited only for other
		// methods.
		txtJurosParcelamento.setEnabled(!formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) && !formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO));
		formToolkit.adapt(txtJurosParcelamento, true, true);

		if (!formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) && !formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) {
			lblDataVenc = new Label(compositeParcelamento, SWT.NONE);
			lblDataVenc.setText("Data 1º Vencimento");

			// Starts at the crediário default first due date from DateHelper. Leaving the picker
			// recomputes the due dates, the installments and the totals.
			dtDataVencimentoParcela = new DateChooserComboAdapter(compositeParcelamento, SWT.BORDER, DateHelper.getVencimentoInicialCrediario());
			dtDataVencimentoParcela.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ajustarDataVencimento();
					atualizarParcelas();
					setValorTotal();
				}
			});
		}

		tvParcelas = new TableViewer(compositeParcelamento, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableParcelas = tvParcelas.getTable();
		GridData gdTableParcelas = new GridData(SWT.LEFT, SWT.FILL, false, true, 4, 1);
		gdTableParcelas.minimumHeight = 30;
		tableParcelas.setLayoutData(gdTableParcelas);
		tableParcelas.setLinesVisible(true);
		tableParcelas.setHeaderVisible(true);
		tvParcelas.setContentProvider(ArrayContentProvider.getInstance());
		tvParcelas.setInput(parcelas);

		TableViewerColumn tvcParcela = new TableViewerColumn(tvParcelas, SWT.NONE);
		tvcParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParcelaPagamento) element).getNumeroParcela().toString();
			}
		});
		TableColumn tblclmnParcela = tvcParcela.getColumn();
		tblclmnParcela.setWidth(60);
		tblclmnParcela.setText("Parcela");

		TableViewerColumn tvcVencimento = new TableViewerColumn(tvParcelas, SWT.NONE);
		// Due date and value cells can be edited, and the value editor receives this dialog.
		tvcVencimento.setEditingSupport(new EditarDataContasAuxiliar(tvParcelas));
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				return new SimpleDateFormat("dd/MM/yyyy").format(((ParcelaPagamento) element).getDataVencimento());
			}
		});
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(100);
		tblclmnVencimento.setText("Vencimento");

		TableViewerColumn tvcValor = new TableViewerColumn(tvParcelas, SWT.NONE);
		tvcValor.setEditingSupport(new EditarValorContasAuxiliar(tvParcelas, this));
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Each rendered value cell calls setValorTotal, so the total field, valorInserido
				// and the value field follow the table whenever it repaints.
				setValorTotal();
				return NumberFormat.getCurrencyInstance().format(((ParcelaPagamento) element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(170);
		tblclmnValor.setText("Valor");

		Label lblTotal = new Label(compositeParcelamento, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotal.setText("Total das parcelas");

		// Read-only total of the installments, written by setValorTotal.
		txtTotalParcelas = new NumberTextField(compositeParcelamento, SWT.BORDER);
		txtTotalParcelas.setEditable(false);
		txtTotalParcelas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdTxtTotalParcelamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtTotalParcelamento.widthHint = 134;
		txtTotalParcelas.setLayoutData(gdTxtTotalParcelamento);
		new Label(compositeParcelamento, SWT.NONE);

		sctnParcelamento.setExpanded(true);
	}

	/**
	 * Builds the customer credit section, with a read-only name and balance and a search button.
	 */
	private void sectionCreditoCliente() {
		sctnCreditoCliente = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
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
		btnBuscarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionaCliente();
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
		// A known customer is shown at once and the search button is disabled, so the sale's
		// customer cannot be swapped here.
		if (clienteInformado != null) {
			setDadosCreditoCliente();
			btnBuscarCliente.setEnabled(false);
		}

	}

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
		// Enter looks up the voucher by its code. doit is cleared so that Enter does not also
		// press the default OK button.
		txtCodigoVale.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					String codigoVale = txtCodigoVale.getText().trim();
					// A blank code does nothing.
					if (codigoVale.isEmpty()) {
						return;
					}
					MovimentacaoCreditoEntradaViewModel viewModelMovimentacao = new MovimentacaoCreditoEntradaViewModel();
					MovimentacaoCreditoEntrada movCredEntrada = viewModelMovimentacao.getMovimentacaoValeByHashVale(codigoVale);
					// An unknown code shows an error and clears the voucher fields, which also
					// sets the value to zero.
					if (movCredEntrada == null) {
						setErrorMessage("Não foi encontrado nenhum vale com o código informado");
						setDadosVale(null);
						return;
					}
					// Reloads the voucher by id before showing it, then moves focus to OK so that
					// a second Enter confirms.
					vale = viewModelMovimentacao.findId(movCredEntrada.getId());
					setDadosVale(vale);
					setErrorMessage(null);
					getButton(OK).forceFocus();
				}
			}
		});
		txtCodigoVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCodigoVale, true, true);
		txtCodigoVale.setMessage("Informe o código e pressione Enter(↵)");

		Label lblLancamento = formToolkit.createLabel(compositeValeCompras, "Lançamento", SWT.NONE);
		lblLancamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtDataVale = formToolkit.createText(compositeValeCompras, "", SWT.NONE);
		txtDataVale.setEnabled(false);
		txtDataVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValorVale = formToolkit.createLabel(compositeValeCompras, "Valor", SWT.NONE);
		lblValorVale.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtValorVale = formToolkit.createText(compositeValeCompras, "", SWT.NONE);
		txtValorVale.setEnabled(false);
		txtValorVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblStatus = new Label(compositeValeCompras, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		txtStatusVale = formToolkit.createText(compositeValeCompras, "", SWT.NONE);
		txtStatusVale.setEnabled(false);
		txtStatusVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sctnValeCompras.setExpanded(true);
	}

	/**
	 * Builds the Outros section: movement choice, observation and optional interest, stacked in
	 * one column.
	 */
	private void sectionOutros() {
		Section sctnOutros = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
		sctnOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnOutros);
		sctnOutros.setText("Outros");

		Composite compositeOutros = formToolkit.createComposite(sctnOutros, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutros);
		sctnOutros.setClient(compositeOutros);
		compositeOutros.setLayout(new GridLayout(1, false));
		
		sectionMovimentacaoOutros(compositeOutros);
		sectionObservacaoOutros(compositeOutros);
		sectionJurosOutros(compositeOutros);
	}

	private void sectionMovimentacaoOutros(Composite parent) {
		// NAO_MOVIMENTAR matches the radio preselected below. ativarDesativar sets this field back
		// to null when the section is torn down.
		movimentacaoOutro = MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR;

		Section sctnMovimentacaooOutros = formToolkit.createSection(parent, Section.TITLE_BAR);
		sctnMovimentacaooOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnMovimentacaooOutros);
		sctnMovimentacaooOutros.setText("Movimentação");

		Composite compositeMovimentacaoOutros = formToolkit.createComposite(sctnMovimentacaooOutros, SWT.NONE);
		formToolkit.paintBordersFor(compositeMovimentacaoOutros);
		sctnMovimentacaooOutros.setClient(compositeMovimentacaoOutros);
		compositeMovimentacaoOutros.setLayout(new GridLayout(6, false));

		btnNaoMovimentarOutros = new Button(compositeMovimentacaoOutros, SWT.RADIO);
		btnNaoMovimentarOutros.setSelection(true);
		btnNaoMovimentarOutros.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// SWT radio buttons send a selection event both to the button being cleared and to the one
		// being set, so each handler acts only when its own button is selected.
		btnNaoMovimentarOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnNaoMovimentarOutros.getSelection()) {
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR);
					btnSelecionarContaBancaria.setEnabled(false);
					txtDataVencimentoOutro.setEnabled(false);
					btnSelecionarCliente.setVisible(false);
					txtContaBancariaOutros.setText("");
					// Choosing "do not move" or "cash" clears any bank account chosen earlier.
					setContaBancaria(null);
				}
			}
		});
		formToolkit.adapt(btnNaoMovimentarOutros, true, true);
		btnNaoMovimentarOutros.setText("Não movimentar");

		btnMovimentarCaixaOutros = new Button(compositeMovimentacaoOutros, SWT.RADIO);
		btnMovimentarCaixaOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnMovimentarCaixaOutros.getSelection()) {
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.CAIXA);
					btnSelecionarContaBancaria.setEnabled(false);
					txtDataVencimentoOutro.setEnabled(false);
					btnSelecionarCliente.setVisible(false);
					txtContaBancariaOutros.setText("");
					setContaBancaria(null);
				}
			}
		});
		formToolkit.adapt(btnMovimentarCaixaOutros, true, true);
		btnMovimentarCaixaOutros.setText("Caixa");

		btnMovimentaBancoOutros = new Button(compositeMovimentacaoOutros, SWT.RADIO);
		btnMovimentaBancoOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Banco keeps the account text and only enables the account picker. okPressed
				// refuses Banco without an account.
				if (btnMovimentaBancoOutros.getSelection()) {
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.BANCO);
					btnSelecionarContaBancaria.setEnabled(true);
					txtDataVencimentoOutro.setEnabled(false);
					btnSelecionarCliente.setVisible(false);
				}
			}
		});
		formToolkit.adapt(btnMovimentaBancoOutros, true, true);
		btnMovimentaBancoOutros.setText("Banco");
		// Banco is offered only when the company has at least one bank account.
		btnMovimentaBancoOutros.setEnabled(possuiContaBancaria());

		btnProvisionarOutros = new Button(compositeMovimentacaoOutros, SWT.RADIO);
		btnProvisionarOutros.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnProvisionarOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Provisionar needs a due date and a customer. It enables the date, shows the
				// customer button, asks for a customer if none is set, and resets the date to
				// DateHelper's thirty-day default.
				if (btnProvisionarOutros.getSelection()) {
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.PROVISIONAR);
					btnSelecionarContaBancaria.setEnabled(false);
					txtDataVencimentoOutro.setEnabled(true);
					btnSelecionarCliente.setVisible(true);
					txtContaBancariaOutros.setText("");
					setContaBancaria(null);
					verificaCliente();
					txtDataVencimentoOutro.setValue(DateHelper.getDataAposTrintaDias());
				}
			}
		});
		formToolkit.adapt(btnProvisionarOutros, true, true);
		btnProvisionarOutros.setText("Provisionar");

		Label lblConta = new Label(compositeMovimentacaoOutros, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblConta, true, true);
		lblConta.setText("Conta");

		txtContaBancariaOutros = new Text(compositeMovimentacaoOutros, SWT.BORDER);
		txtContaBancariaOutros.setEnabled(false);
		GridData gdTxtContaBancariaOutros = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtContaBancariaOutros.widthHint = 275;
		txtContaBancariaOutros.setLayoutData(gdTxtContaBancariaOutros);
		formToolkit.adapt(txtContaBancariaOutros, true, true);

		btnSelecionarContaBancaria = new Button(compositeMovimentacaoOutros, SWT.NONE);
		btnSelecionarContaBancaria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
				if (contaSelecionada != null) {
					txtContaBancariaOutros.setText(contaSelecionada.getCodigoDescricao());
					setContaBancaria(contaSelecionada);
				}
			}
		});
		btnSelecionarContaBancaria.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarContaBancaria.setEnabled(false);
		formToolkit.adapt(btnSelecionarContaBancaria, true, true);

		Label lblDataDeVencimento = new Label(compositeMovimentacaoOutros, SWT.NONE);
		lblDataDeVencimento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataDeVencimento, true, true);
		lblDataDeVencimento.setText("Data de vencimento");

		// okPressed reads this date only for PROVISIONAR and rejects a date before the current
		// moment.
		txtDataVencimentoOutro = new DateChooserComboAdapter(compositeMovimentacaoOutros, SWT.BORDER, DateHelper.getDataAposTrintaDias());
		txtDataVencimentoOutro.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		txtDataVencimentoOutro.setToolTipText("Data inícial do período a ser filtrado");
		formToolkit.adapt(txtDataVencimentoOutro);
		formToolkit.paintBordersFor(txtDataVencimentoOutro);
		txtDataVencimentoOutro.setEnabled(false);
		new Label(compositeMovimentacaoOutros, SWT.NONE);
		new Label(compositeMovimentacaoOutros, SWT.NONE);

		sctnMovimentacaooOutros.setExpanded(true);
	}

	/**
	 * Observation for Outros, prefilled with a default text and limited to 60 characters.
	 * validarFormaPagamentoEParcelas requires at least 2 characters.
	 */
	private void sectionObservacaoOutros(Composite parent) {
		Section sctnObservacaoOutros = formToolkit.createSection(parent, Section.TITLE_BAR);
		sctnObservacaoOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnObservacaoOutros);
		sctnObservacaoOutros.setText("Observação");

		Composite compositeOBservacaoOutros = formToolkit.createComposite(sctnObservacaoOutros, SWT.NONE);
		formToolkit.paintBordersFor(compositeOBservacaoOutros);
		sctnObservacaoOutros.setClient(compositeOBservacaoOutros);
		compositeOBservacaoOutros.setLayout(new GridLayout(1, false));

		txtObservacaoOutros = new Text(compositeOBservacaoOutros, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData gdTxtObservacaoOutros = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtObservacaoOutros.minimumHeight = 70;
		txtObservacaoOutros.setLayoutData(gdTxtObservacaoOutros);
		formToolkit.adapt(txtObservacaoOutros, true, true);
		sctnObservacaoOutros.setExpanded(true);

		txtObservacaoOutros.setText("Outra forma de pagamento");
		txtObservacaoOutros.setTextLimit(60);
	}

	/**
	 * Optional interest for Outros, built only when exibirJuros is set. validarCartao adds its
	 * value to the payment.
	 */
	private void sectionJurosOutros(Composite parent) {
		if(!exibirJuros) {
			return;
		}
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
		txtValorJuros.setText(FormatterHelper.getDecimalFormatDuasCasas().format(BigDecimal.ZERO));
		
		sctnOutros.setExpanded(true);
	}

	/**
	 * Builds the duplicates section, only for a NotaFiscal: a reference date, a count that
	 * defaults to "1", an editable table and a read-only total.
	 */
	private void sectionDuplicatas() {
		if (!isExibirDuplicatas()) {
			return;
		}

		sctnDuplicatas = formToolkit.createSection(compositeDetalhesPagto, Section.TWISTIE | Section.TITLE_BAR);
		sctnDuplicatas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnDuplicatas);
		sctnDuplicatas.setText("Duplicatas");

		Composite compositeDuplicata = new Composite(sctnDuplicatas, SWT.NONE);
		formToolkit.adapt(compositeDuplicata);
		formToolkit.paintBordersFor(compositeDuplicata);
		sctnDuplicatas.setClient(compositeDuplicata);
		compositeDuplicata.setLayout(new GridLayout(3, false));

		Label lblDiaVencimento = new Label(compositeDuplicata, SWT.NONE);
		lblDiaVencimento.setText("Dia de vencimento");
		formToolkit.adapt(lblDiaVencimento, true, true);

		dtDataVencimentoDuplicata = new DateChooserComboAdapter(compositeDuplicata, SWT.BORDER, new Date());
		// Leaving the date copies it into dataPrimeiraDuplicata and, when a count is present,
		// regenerates every duplicate. Parse and arithmetic errors are logged and shown to the
		// user.
		dtDataVencimentoDuplicata.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				ajustarDataVencimentoDuplicata();
				if (!txtNumParcelas.getText().isEmpty()) {
					try {
						duplicatas.clear();
						numeroParcelasDuplicatas = Integer.parseInt(txtNumParcelas.getText());
						calcularValorDuplicata();
						// The total field shows valorInserido, which is the value the duplicates
						// were split from.
						txtTotalDuplicatas.setText(NumberFormat.getCurrencyInstance().format(valorInserido));
						tvDuplicatas.refresh();
					} catch (NumberFormatException | ArithmeticException e1) {
						log.error("Erro ao converter os dados da duplicata.", e1);
						NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao inserir os dados da duplicata", e1);
					}
				}

			}
		});

		formToolkit.paintBordersFor(dtDataVencimentoDuplicata);
		new Label(compositeDuplicata, SWT.NONE);

		Label lblNParcelas = new Label(compositeDuplicata, SWT.NONE);
		lblNParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNParcelas.setText("Nº de parcelas");
		formToolkit.adapt(lblNParcelas, true, true);

		txtNumParcelas = new Text(compositeDuplicata, SWT.BORDER);
		txtNumParcelas.setText("1");
		txtNumParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtNumParcelas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Empty or non-positive counts clear the duplicates; non-numeric text counts as 0.
				if (!txtNumParcelas.getText().isEmpty()) {
					if (NumberUtils.toInt(txtNumParcelas.getText()) > 0) {
						try {
							duplicatas.clear();
							numeroParcelasDuplicatas = Integer.parseInt(txtNumParcelas.getText());
							calcularValorDuplicata();
							txtTotalDuplicatas.setText(NumberFormat.getCurrencyInstance().format(valorInserido));
							tvDuplicatas.refresh();
						} catch (Exception ex) {
							log.error("Erro ao converter os dados da duplicata.", ex);
							NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao inserir os dados da duplicata", ex);
						}
					} else {
						duplicatas.clear();
						valorDaDuplicata = BigDecimal.ZERO;
						numeroParcelasDuplicatas = 0;
						tvDuplicatas.refresh();
					}
				} else {
					duplicatas.clear();
					valorDaDuplicata = BigDecimal.ZERO;
					numeroParcelasDuplicatas = 0;
					tvDuplicatas.refresh();
				}
			}
		});
		formToolkit.adapt(txtNumParcelas, true, true);
		new Label(compositeDuplicata, SWT.NONE);

		tvDuplicatas = new TableViewer(compositeDuplicata, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tvDuplicatas.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTable.minimumHeight = 160;
		table.setLayoutData(gdTable);
		tvDuplicatas.setContentProvider(ArrayContentProvider.getInstance());
		// The table is bound to the duplicatas list, which is cleared and refilled in place.
		tvDuplicatas.setInput(duplicatas);

		TableViewerColumn tvcParcela = new TableViewerColumn(tvDuplicatas, SWT.NONE);
		tvcParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DuplicataNota) element).getNumeroParcela().toString();
			}
		});
		TableColumn tblclmnParcela = tvcParcela.getColumn();
		tblclmnParcela.setWidth(56);
		tblclmnParcela.setText("Parcela");

		TableViewerColumn tvcDataDeVencimento = new TableViewerColumn(tvDuplicatas, SWT.NONE);
		// Date and value cells can be edited, and the value editor receives this dialog.
		tvcDataDeVencimento.setEditingSupport(new EditarDataDuplicataNotaFiscal(tvDuplicatas));
		tvcDataDeVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Dates use the default locale's date format.
				return DateFormat.getDateInstance().format(((DuplicataNota) element).getDataVencimento());
			}
		});
		TableColumn tbclmDataDeVencimento = tvcDataDeVencimento.getColumn();
		tbclmDataDeVencimento.setWidth(100);
		tbclmDataDeVencimento.setText("Vencimento");

		TableViewerColumn tvcValorDaDuplicata = new TableViewerColumn(tvDuplicatas, SWT.NONE);
		tvcValorDaDuplicata.setEditingSupport(new EditarValorDuplicataNota(tvDuplicatas, this));
		tvcValorDaDuplicata.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((DuplicataNota) element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcValorDaDuplicata.getColumn();
		tblclmnValor.setWidth(170);
		tblclmnValor.setText("Valor da duplicata");

		new Label(compositeDuplicata, SWT.NONE);

		Label lblTotal = new Label(compositeDuplicata, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotal.setText("Total das duplicatas");

		txtTotalDuplicatas = new Text(compositeDuplicata, SWT.BORDER);
		txtTotalDuplicatas.setEditable(false);
		txtTotalDuplicatas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdTxtTotalDuplicata = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalDuplicata.widthHint = 134;
		txtTotalDuplicatas.setLayoutData(gdTxtTotalDuplicata);

		sctnDuplicatas.setExpanded(true);
	}

	/**
	 * Builds the Pix account picker. The chosen account becomes contaBancaria, which validarPix
	 * requires.
	 */
	private void sectionPix() {
		sctnPix = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
		sctnPix.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnPix);
		sctnPix.setText("Conta");
		sctnPix.setExpanded(true);

		Composite compositePix = formToolkit.createComposite(sctnPix, SWT.NONE);
		formToolkit.paintBordersFor(compositePix);
		sctnPix.setClient(compositePix);
		compositePix.setLayout(new GridLayout(4, false));

		Label lblCliente = formToolkit.createLabel(compositePix, "Conta PIX", SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtContaPix = new Text(compositePix, SWT.BORDER);
		txtContaPix.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtContaPix, true, true);
		txtContaPix.setEnabled(false);

		btnBuscarContaPix = new Button(compositePix, SWT.NONE);
		btnBuscarContaPix.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta contaSelecionada = DialogHelper.openContasBancariaPixSelectionDialog();
				if (contaSelecionada != null) {
					txtContaPix.setText(contaSelecionada.getCodigoDescricao());
					setContaBancaria(contaSelecionada);
				}
			}
		});
		btnBuscarContaPix.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscarContaPix, true, true);

		List<Conta> contas = new ContaService().getContasBancariasEmpresaPix();
		// When there is exactly one Pix account it is preselected. Zero or several accounts leave
		// the choice to the user.
		if (contas.size() == 1) {
			txtContaPix.setText(contas.get(0).getCodigoDescricao());
			setContaBancaria(contas.get(0));
		}
	}
	
	/**
	 * Builds the boleto account picker. Unless the boleto parameters say boletos are not issued,
	 * their current account is preselected. A PreferenciasInvalidasException leaves the field
	 * empty.
	 */
	private void sectionSelecionarConta() {
		sctnConta = formToolkit.createSection(compositeDetalhesPagto, Section.TITLE_BAR);
		GridData gd_sctnConta = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_sctnConta.heightHint = 65;
		sctnConta.setLayoutData(gd_sctnConta);
		formToolkit.paintBordersFor(sctnConta);
		sctnConta.setText("Conta");
		sctnConta.setExpanded(true);

		Composite compositeConta = formToolkit.createComposite(sctnConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeConta);
		sctnConta.setClient(compositeConta);
		compositeConta.setLayout(new GridLayout(3, false));
		
		formToolkit.createLabel(compositeConta, "Conta Bancária", SWT.NONE);

		txtConta = new Text(compositeConta, SWT.BORDER);
		GridData gd_txtConta = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtConta.widthHint = 232;
		txtConta.setLayoutData(gd_txtConta);
		formToolkit.adapt(txtConta, true, true);
		txtConta.setEnabled(false);
		try {
			if (!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
				txtConta.setText(PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente().getDescricao());
				setContaBancaria(PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente());
			}
		} catch (PreferenciasInvalidasException e1) {
			e1.printStackTrace();
		}
		btnBuscarContaBancaria = new Button(compositeConta, SWT.NONE);
		btnBuscarContaBancaria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
				if (contaSelecionada != null) {
					txtConta.setText(contaSelecionada.getCodigoDescricao());
					setContaBancaria(contaSelecionada);
				}
			}
		});
		btnBuscarContaBancaria.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscarContaBancaria, true, true);
	}

	/**
	 * Sums the duplicates and rejects a total above restante with an error, while a total equal to
	 * restante passes. Returns true when the total is valid.
	 */
	public boolean validarValorDuplicata() {
		BigDecimal valor = BigDecimal.ZERO;
		for (DuplicataNota dupli : duplicatas) {
			valor = valor.add(dupli.getValor());
		}
		if (valor.compareTo(restante) > 0) {
			setErrorMessage("O valor total das duplicatas não pode ser maior que o valor restante do pagamento. Por favor verifique.");
			return false;
		}
		return true;
	}

	/**
	 * A null voucher clears all fields and sets txtValor to zero. A found voucher puts its full value as
	 * the payment value.
	 */
	private void setDadosVale(MovimentacaoCreditoEntrada vale) {
		txtDataVale.setText(vale != null ? FormatterHelper.formatDate(vale.getDataMovimentacao()) : "");
		txtValorVale.setText(vale != null ? NumberFormat.getCurrencyInstance().format(vale.getValor()) : "");
		txtStatusVale.setText(vale != null ? vale.getStatus().getDescricao() : "");
		txtValor.setText(vale != null ? FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(vale.getValor())) : FormatterHelper.getDecimalFormatDuasCasas().format(BigDecimal.ZERO));
	}

	/**
	 * Reads the selected machine into maquina. The CNPJ field changes only when that machine has a
	 * linked ClienteFornecedor; otherwise the previous text stays.
	 */
	private void montaMaquina() {
		maquina = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
		if (maquina != null && maquina.getClienteFornecedor() != null) {
			txtCnpjCredenciadoraCartao.setText(maquina.getClienteFornecedor().getCpfCnpj());
		}
	}

	/**
	 * Copies machine, brand, NSU and CNPJ from the card widgets into the fields read by the
	 * getters. It runs from validarCartao during okPressed.
	 */
	private void montarCartao() {
		maquina = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
		bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(cvBandeira.getSelection());
		numeroTransacao = txtNumAutorizacaoOperacao.getText();
		cnpjCredenciadora = txtCnpjCredenciadoraCartao.getText();
	}

	/**
	 * Rebuilds the details area for a method. It disposes the old composite with all its sections,
	 * creates a fresh one, clears cheques for any other method, then builds the sections the
	 * method needs and lays them out.
	 */
	private void ativarDesativar(FormaPagamentoEnum forma) {
		// Widgets of the previous section are disposed with the composite while the fields
		// pointing to them stay set, which is why other methods check isDisposed before use.
		// movimentacaoOutro is reset because the Outros radios are gone.
		if (compositeDetalhesPagto != null && !compositeDetalhesPagto.isDisposed()) {
			compositeDetalhesPagto.dispose();
			compositeDetalhesPagto = new Composite(area, SWT.NONE);
			compositeDetalhesPagto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.adapt(compositeDetalhesPagto);
			formToolkit.paintBordersFor(compositeDetalhesPagto);
			compositeDetalhesPagto.setLayout(new GridLayout(1, false));
			compositeDetalhesPagto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			movimentacaoOutro = null;
		}

		if (!forma.equals(FormaPagamentoEnum.CHEQUE)) {
			if (chequesRecebidos != null) {
				chequesRecebidos.clear();
			}
			// Refreshes the cheque table only while its table still exists.
			if (tvCheques != null && !tvCheques.getTable().isDisposed()) {
				tvCheques.refresh();
				calcularValoresCheques();
			}
		}

		if (forma.equals(FormaPagamentoEnum.CHEQUE)) {
			sectionCheque();
		} else if (forma.equals(FormaPagamentoEnum.CREDIARIO) || forma.equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
			// Crediário and boleto share the installment section, and boleto first adds the
			// account picker.
			if(forma.equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
				sectionSelecionarConta();
			}
			sectionParcelamento();
			// When the preferences hold a default crediário count, the count field is filled. The
			// value, interest, due dates, installments and total are then computed in that order,
			// each step using the result of the one before.
			if (preferencia.getNumeroParcelasCrediario() != null) {
				numeroParcelas = preferencia.getNumeroParcelasCrediario();
				txtNumParcela.setText(numeroParcelas.toString());
				txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.subtract(desconto)).add(valorJuros)));
				calcularJurosDescontoParametro();
				ajustarDataVencimento();
				atualizarParcelas();
				setValorTotal();
				btnSelecionarCliente.setVisible(true);
			}
			// Documents of model "57" hide the customer button.
			if ((documentoFiscal.getModelo() != null) && documentoFiscal.getModelo().equals("57")) {
				btnSelecionarCliente.setVisible(false);
			}
		}
		if (forma.equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
			// A document accepts a single customer credit payment, so a second one is refused and
			// the combo goes back to its first entry. Since select does not fire the listener,
			// formaPagamento is re-read by hand, and the return skips the layout call.
			if(FormaPagamentoViewModel.isCreditoClienteLancado(documentoFiscal)) {
				MessageHelper.openError("Não é permitido lançar mais que um 'Crédito de Cliente'. Verifique os pagamentos e, se necessário, remova o crédito lançado!");
				comboFormas.select(0);
				formaPagamento = (FormaPagamentoEnum) SelectionHelper.getObject(cvFormas.getSelection());
				return;
			}
			sectionCreditoCliente();
		} else if (forma.equals(FormaPagamentoEnum.VALE)) {
			sectionValeCompras();
		} else if (forma.equals(FormaPagamentoEnum.CARTAOCREDITO)) {
			// Credit card gets both the card and installment sections, starting with one
			// installment.
			sectionCartao();
			sectionParcelamento();
			txtNumParcela.setText("1");
			calcularJurosDescontoParametro();
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.subtract(desconto))));
			ajustarDataVencimento();
			atualizarParcelas();
			setValorTotal();
			btnSelecionarCliente.setVisible(true);
			if ((documentoFiscal.getModelo() != null) && documentoFiscal.getModelo().equals("57")) {
				btnSelecionarCliente.setVisible(false);
			}
		} else if (forma.equals(FormaPagamentoEnum.CARTAODEBITO)) {
			// Debit card gets only the card section. Installments are still computed so that the
			// value and total follow the machine parameters.
			sectionCartao();
			ajustarDataVencimento();
			atualizarParcelas();
			setValorTotal();
		} else if ((forma.equals(FormaPagamentoEnum.VALEALIMENTACAO)) || (forma.equals(FormaPagamentoEnum.VALEREFEICAO))) {
			// Food and meal vouchers only need the card data.
			sectionCartao();
		} else if (isExibirDuplicatas() && forma.equals(FormaPagamentoEnum.DUPLICATA)) {
			// A freshly built duplicates section holds "1", so one duplicate for the whole value
			// is generated.
			sectionDuplicatas();
			if (txtNumParcelas.getText().isEmpty() || txtNumParcelas.getText().equals("1")) {
				atualizaDuplicatas();
			}
		} else if (forma.equals(FormaPagamentoEnum.OUTROS)) {
			sectionOutros();
		}
		// Pix is checked separately from the if/else chain above.
		if (forma.equals(FormaPagamentoEnum.PIX)) {
			sectionPix();
		}
		// Lays out the newly built sections.
		compositeDetalhesPagto.layout(true);
	}

	/**
	 * Asks for a customer only when none is set, and a customer picked here is also kept by
	 * limparCliente. Then refreshes the credit section.
	 */
	private void verificaCliente() {
		if (clienteInformado == null) {
			ClienteFornecedor cd = DialogHelper.openClientesSelectionDialog();
			if (cd != null) {
				clienteInformado = cd;
				clienteInformadoNaVenda = true;
			}
		}
		setDadosCreditoCliente();
	}

	/**
	 * Always opens the customer picker. A cancelled dialog keeps the current customer.
	 */
	private void selecionaCliente() {
		ClienteFornecedor cd = DialogHelper.openClientesSelectionDialog();
		if (cd != null) {
			clienteInformado = cd;
		}
		setDadosCreditoCliente();
	}

	/**
	 * Regenerates every installment from the right half of valorDigitado. Positive interest is
	 * added and a positive discount is subtracted, so a right half of 100.00 with interest 5.00
	 * and discount 0.00 gives 105.00. Card methods without a count use 1. The result feeds the
	 * table and then setValorTotal.
	 */
	public void atualizarParcelas() {
		BigDecimal valor = valorDigitado.getRight();
		ajustarDataVencimento();
		if (valorJuros.compareTo(BigDecimal.ZERO) > 0) {
			valor = valor.add(valorJuros);
		}
		if (desconto.compareTo(BigDecimal.ZERO) > 0) {
			valor = valor.subtract(desconto);
		}
		if ((formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) && (numeroParcelas == null || numeroParcelas == 0)) {
			numeroParcelas = 1;
		}

		// numeroParcelas is unboxed here, so callers must have set it. A count of 50 or more asks
		// for confirmation and falls back to 1 when the answer is No.
		if (numeroParcelas >= 50) {
			int ret = MessageHelper.openQuestionWarnYesNo("Deseja realmente parcelar em " + numeroParcelas + " vezes?");
			if (ret == IDialogConstants.NO_ID) {
				txtNumParcela.setText("1");
				numeroParcelas = 1;
			}
		}

		parcelas = FormaPagamentoViewModel.calcularParcelas(valor, numeroParcelas, dataPrimeiraParcela, formaPagamento, maquina, false);
		if (tvParcelas != null && !tvParcelas.getTable().isDisposed()) {
			tvParcelas.setInput(parcelas);
			tvParcelas.refresh();
		}
		setValorTotal();
	}

	/**
	 * Same as atualizarParcelas, but an edited installment that has both a number and a value is
	 * redistributed through recalcularParcelas instead of recomputed. Without both, it uses the
	 * five-argument calcularParcelas.
	 */
	public void atualizarParcelas(ParcelaPagamento parcela) {
		BigDecimal valor = valorDigitado.getRight();
		BigDecimal valorAlteradoUsuario = parcela.getValor();
		Integer numeroParcelaAlterada = parcela.getNumeroParcela();
		ajustarDataVencimento();
		if (valorJuros.compareTo(BigDecimal.ZERO) > 0) {
			valor = valor.add(valorJuros);
		}
		if (desconto.compareTo(BigDecimal.ZERO) > 0) {
			valor = valor.subtract(desconto);
		}
		if ((formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) && (numeroParcelas == null || numeroParcelas == 0)) {
			numeroParcelas = 1;
		}

		if (numeroParcelaAlterada != null && valorAlteradoUsuario != null) {
			// listaParcelas follows the current non-empty list, so edits redistribute over the
			// parcels shown.
			if (!parcelas.isEmpty()) {
				listaParcelas = parcelas;
			}
			parcelas = recalcularParcelas(numeroParcelaAlterada, valorAlteradoUsuario, valor, numeroParcelas);
		} else {
			parcelas = FormaPagamentoViewModel.calcularParcelas(valor, numeroParcelas, dataPrimeiraParcela, formaPagamento, maquina);
		}
		if (tvParcelas != null && !tvParcelas.getTable().isDisposed()) {
			tvParcelas.setInput(parcelas);
			tvParcelas.refresh();
		}
		setValorTotal();
	}

	/**
	 * Runs before an installment edit is accepted. It rejects a value above the whole right half
	 * of valorDigitado, and any edit whose redistribution would overflow or leave a later
	 * installment negative. It sets or clears the error message and returns true when the edit may
	 * proceed.
	 */
	public boolean isValorMenorQueValorTotal(final ParcelaPagamento parcela, final BigDecimal valorAlteradoUsuario) {
		BigDecimal valorTotalVenda = valorDigitado.getRight();
		if (valorAlteradoUsuario.compareTo(valorTotalVenda) > 0) {
			setErrorMessage("O informado na parcela é maior que o valor total da venda!");
			return false;
		} else if (isValorMaiorQueTotal(parcela, valorAlteradoUsuario, valorTotalVenda)) {
			setErrorMessage("Os valores informados nas parcelas são maiores que o valor total da venda!");
			return false;
		} else {
			setErrorMessage(null);
			return true;
		}
	}

	/**
	 * Dry run of recalcularParcelas over parcelas that changes nothing: earlier installments keep
	 * their value, the edited one takes the new value and later ones share the rest. Returns true
	 * when that would fail. Example: 300.00 in 3 with installment 1 at 100.00 and installment 2
	 * set to 250.00 gives 350.00, which exceeds 300.00.
	 */
	public boolean isValorMaiorQueTotal(final ParcelaPagamento parcela, final BigDecimal valorAlteradoUsuario, final BigDecimal valor) {
		BigDecimal valorTotalCalculado = BigDecimal.ZERO;
		BigDecimal valorProximasParcelas = BigDecimal.ZERO;
		int numeroParcelaAlterada = parcela.getNumeroParcela();
		int qtParcelasARecalcular = 0;
		int qtdParcelas = 0;
		boolean isParcelaNegativa = false;
		// Counts the installments, needed to know how many follow the edited one.
		for (ParcelaPagamento pagamento : parcelas) {
			qtdParcelas++;
		}
		for (ParcelaPagamento listParcela : parcelas) {
			if (listParcela.getNumeroParcela().intValue() == (numeroParcelaAlterada)) {
				if (valorTotalCalculado.add(valorAlteradoUsuario).compareTo(valor) > 0) {
					isParcelaNegativa = true;
				}
				valorTotalCalculado = valorTotalCalculado.add(valorAlteradoUsuario);
				qtParcelasARecalcular = qtdParcelas - listParcela.getNumeroParcela();
			} else if (listParcela.getNumeroParcela() > (numeroParcelaAlterada)) {
				if (valorProximasParcelas.compareTo(BigDecimal.ZERO) == 0) {
					// The share for later installments is computed once from what the edited one
					// leaves. A shortfall makes it negative, which is flagged.
					valorProximasParcelas = MoneyHelper.dividir(valor.subtract(valorTotalCalculado), new BigDecimal(qtParcelasARecalcular));
				}
				if (valorProximasParcelas.compareTo(BigDecimal.ZERO) < 0) {
					isParcelaNegativa = true;
				}
				valorTotalCalculado = valorTotalCalculado.add(valorProximasParcelas);
			} else {
				valorTotalCalculado = valorTotalCalculado.add(listParcela.getValor());
			}
		}
		return isParcelaNegativa;
	}

	/**
	 * Rebuilds the parcel values after the user edits one parcel. Parcels before it keep their
	 * value, the edited one takes the user value, and later ones share what is left evenly. The
	 * last parcel absorbs the remainder. It works on listaParcelas, which
	 * atualizarParcelas(ParcelaPagamento) fills from the current list, and it mutates
	 * those objects in place. Example: 300.00 in 3 parcels with parcel 1 set to 150.00 gives
	 * parcel 2 = 150.00 / 2 = 75.00 and parcel 3 = 300.00 - 225.00 = 75.00.
	 */
	public List<ParcelaPagamento> recalcularParcelas(int numeroParcelaAlterada, BigDecimal valorAlteradoUsuario, BigDecimal valor, int qtdParcelas) {
		BigDecimal valorTotalCalculado = BigDecimal.ZERO;
		BigDecimal valorProximasParcelas = BigDecimal.ZERO;
		int qtParcelasARecalcular = 0;
		for (ParcelaPagamento listParcela : listaParcelas) {
			if (listParcela.getNumeroParcela() == numeroParcelaAlterada) {
				listParcela.setValor(valorAlteradoUsuario);
				valorTotalCalculado = valorTotalCalculado.add(valorAlteradoUsuario);
				qtParcelasARecalcular = qtdParcelas - listParcela.getNumeroParcela();
			} else {
				// The last installment is checked before the "later" branch, so it takes the
				// remainder and absorbs rounding. When the edited installment is the last one, the
				// first branch applies and it keeps the user value.
				if (listParcela.getNumeroParcela() == qtdParcelas) {
					listParcela.setValor(valor.subtract(valorTotalCalculado));
				} else if (listParcela.getNumeroParcela() > numeroParcelaAlterada) {
					// The even share is computed once and reused for every middle installment
					// after the edited one.
					if (valorProximasParcelas.compareTo(BigDecimal.ZERO) == 0) {
						valorProximasParcelas = MoneyHelper.dividir(valor.subtract(valorTotalCalculado), new BigDecimal(qtParcelasARecalcular));
					}
					listParcela.setValor(valorProximasParcelas);
					valorTotalCalculado = valorTotalCalculado.add(valorProximasParcelas);
				} else {
					valorTotalCalculado = valorTotalCalculado.add(listParcela.getValor());
				}
			}
		}
		return listaParcelas;
	}

	/**
	 * Sums the installments into valorInserido, the total field and the value field. An empty list
	 * gives 0.00.
	 */
	public void setValorTotal() {
		BigDecimal total = BigDecimal.ZERO;
		for (ParcelaPagamento dupli : parcelas) {
			total = total.add(dupli.getValor());
		}
		valorInserido = total;
		if (txtTotalParcelas != null && !txtTotalParcelas.isDisposed()) {
			txtTotalParcelas.setText(NumberFormat.getCurrencyInstance().format(total));
		}
		if (txtValor != null && !txtValor.isDisposed()) {
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(total)));
		}
	}

	/**
	 * Refreshes the credit section only while it exists. A customer without credit shows 0. With
	 * credit, the entity is reloaded, its balance is recomputed when it has exits, and the balance
	 * is shown only if its company is active. Focus then moves to the value field.
	 */
	private void setDadosCreditoCliente() {
		if (sctnCreditoCliente != null && !sctnCreditoCliente.isDisposed()) {
			if (clienteInformado != null) {
				txtNomeCliente.setText(clienteInformado.getNome());
				if(clienteInformado.getCreditoCliente() == null) {
					txtSaldoCliente.setText(NumberFormat.getInstance().format(BigDecimal.ZERO));
				} else {
					CreditoCliente creditoCliente = clienteInformado.getCreditoCliente();
					CreditoClienteViewModel creditoViewModel = new CreditoClienteViewModel();
					if (creditoCliente != null) {
						EntityManagerHelper.refresh(creditoCliente);
						if(!creditoCliente.getMovimentacaoSaida().isEmpty()) {
							creditoViewModel.atualizarSaldo(creditoCliente);
						}
						if (creditoCliente.getEmpresa().getAtiva()) {
							txtSaldoCliente.setText(NumberFormat.getCurrencyInstance().format(creditoCliente.getValorCredito()));
						}
					} else {
						txtSaldoCliente.setText(NumberFormat.getInstance().format(BigDecimal.ZERO));
						creditoCliente = null;
					}
				}
				txtValor.forceFocus();
			} else {
				txtNomeCliente.setText("");
				txtSaldoCliente.setText("");
			}
		}
	}

	/**
	 * Applies a changed discount only when it is below restante. Restante 100.00 with a discount
	 * of 10.00 gives valorPago 90.00 and "90,00" in the value field. A discount equal to or above
	 * restante leaves desconto and the value untouched.
	 */
	private void atualizaDescontoValorTotal() {
		BigDecimal desc = new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."));
		if (desconto.compareTo(desc) != 0 && desc.compareTo(restante) < 0) {
			valorPago = restante.subtract(desc);
			desconto = desc;
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorPago));
		}
	}

	/**
	 * Like the other checks here, returns true when it found an error and set the message. It
	 * rejects a discount equal to or above the value, a zero payment, and change on card or
	 * voucher methods.
	 */
	private boolean validaValores() {
		if (desconto.compareTo(valorInserido) >= 0) {
			setErrorMessage("O desconto não pode ser maior que o pagamento");
			return true;
		}
		if (valorPago.compareTo(BigDecimal.ZERO) == 0) {
			setErrorMessage("O valor do pagamento deve ser maior que '0'");
			return true;
		}
		// For card and voucher methods, payment plus discount minus rounded interest may not
		// exceed restante. Restante 100.00 with payment 95.00, discount 5.00 and interest 0.00
		// gives exactly 100.00 and passes; a payment of 101.00 fails.
		if (!(!formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO)
				&& !formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO) 
				&& !formaPagamento.equals(FormaPagamentoEnum.VALEALIMENTACAO) 
				&& !formaPagamento.equals(FormaPagamentoEnum.VALEREFEICAO)) 
				&& (valorPago.add(desconto).subtract(MoneyHelper.arredondar(valorJuros, 2))).compareTo(restante) > 0) {
			setErrorMessage("Pagamento em cartão não pode haver troco.");

			return true;
		}
		return false;
	}

	/**
	 * Requires a customer, a credit record whose company is active, and enough balance. A credit
	 * of 50.00 against a payment of 60.00 fails.
	 */
	private boolean validaMovimentacaoCreditoCliente(CreditoCliente creditoCliente) {
		if (clienteInformado == null) {
			setErrorMessage("Para forma de pagamento crédito, o cliente deve ser informado! <F8>");
			return true;
		} 
		if (creditoCliente == null || !creditoCliente.getEmpresa().getAtiva()) {
			setErrorMessage("O cliente não possui crédito disponível");
			return true;
		}
		if (valorPago.compareTo(creditoCliente.getValorCredito()) > 0) {
			setErrorMessage("O valor pago não pode ser maior que o valor do crédito do cliente");
			return true;
		}
		return false;
	}

	/**
	 * Builds the movements the chosen method needs and returns true on a validation error. Its
	 * changes, such as the reduced credit balance, the voucher status and the change voucher, are
	 * made directly on those objects before the remaining checks in okPressed run.
	 */
	private boolean criaMovimentacao() {
		if (formaPagamento.equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
			CreditoCliente creditoCliente = clienteInformado.getCreditoCliente();
			if (validaMovimentacaoCreditoCliente(creditoCliente)) {
				return true;
			}
			// Order-origin credit creates no exit movement here.
			if (!origemPedido) {
				movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(valorPago);
				atualizaCreditoCliente(creditoCliente, movimentacaoCredito);
			}
		} else if (formaPagamento.equals(FormaPagamentoEnum.VALE)) {
			// A voucher must be VALIDO, and its value must match the payment exactly, because both
			// the greater and the smaller case are refused.
			if (vale == null) {
				setErrorMessage("Informe um vale!");
				return true;
			} else if (!vale.getStatus().equals(StatusCreditoValeClienteEnum.VALIDO)) {
				setErrorMessage("O vale não é válido!");
				return true;
			} else if (valorPago.compareTo(vale.getValor()) > 0) {
				setErrorMessage("O valor do vale é inferior ao valor informado!");
				return true;
			} else if (valorPago.compareTo(vale.getValor()) < 0) {
				setErrorMessage("O valor do pagamento não pode ser menor que o valor do vale!");
				return true;
			} else {
				// When the voucher is worth more than the remaining amount, a change voucher is issued for
				// voucher value minus restante. Voucher 120.00 against 100.00 remaining gives
				// 20.00. The original voucher is concluded either way.
				if (restante.compareTo(vale.getValor()) < 0) {
					MovimentacaoCreditoEntradaViewModel viewModelMovEntrada = new MovimentacaoCreditoEntradaViewModel();
					String motivoObs = "Vale troco referente a Vale Nº" + vale.getHashVale();
					MovimentacaoCreditoEntrada movimentacaoVale = viewModelMovEntrada.createMovimentacaoValeTroco(MoneyHelper.subtrair(vale.getValor(), restante), motivoObs, vale.getCreditoCliente());
					vale.setValeTroco(movimentacaoVale);
					vale.setStatus(StatusCreditoValeClienteEnum.CONCLUIDO);
				} else {
					vale.setStatus(StatusCreditoValeClienteEnum.CONCLUIDO);
				}
			}
		} else {
			// Other methods carry no credit movement or voucher, and cheques are dropped unless
			// the method is CHEQUE.
			movimentacaoCredito = null;
			vale = null;
			if (!formaPagamento.equals(FormaPagamentoEnum.CHEQUE) && chequesRecebidos != null) {
				chequesRecebidos.clear();
			}
		}
		return false;
	}

	/**
	 * Returns true when a card or voucher method has no machine selected or the machine has no
	 * bank account; otherwise it copies the card data. For Outros with visible interest, positive
	 * interest is added to the value and the discount is dropped, so 100.00 plus 3.50 gives
	 * 103.50.
	 */
	private boolean validarCartao() {
		if (formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO) || formaPagamento.equals(FormaPagamentoEnum.VALEALIMENTACAO) || formaPagamento.equals(FormaPagamentoEnum.VALEREFEICAO)) {
			MaquinaCartao maquinaCartao = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
			if (maquinaCartao == null) {
				setErrorMessage("Não existe nenhuma maquina de cartão cadastrada");
				return true;
			}

			if (maquinaCartao.getContaBancaria() == null) {
				setErrorMessage("A maquina selecionada não possui uma conta bancária atrelada");
				return true;
			}
			montarCartao();
		} 
		if(exibirJuros && formaPagamento.equals(FormaPagamentoEnum.OUTROS) && !txtValorJuros.getText().isEmpty()) {
			valorJuros = new BigDecimal(txtValorJuros.getText().replace(".", "").replace(",", "."));
			if(valorJuros.compareTo(BigDecimal.ZERO) > 0) {
				valorPago = valorInserido;
				valorPago = valorPago.add(valorJuros);
				desconto = BigDecimal.ZERO;
			} 
		}
		return false;
	}

	/**
	 * Refuses a second crediário on a document that already lists one among its payments.
	 */
	private boolean validarCrediario() {
		if (formaPagamento.equals(FormaPagamentoEnum.CREDIARIO)) {
			if (documentoFiscal.getFormasPagamento().stream().filter(forma -> forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)).findFirst().isPresent()) {
				setErrorMessage("Já existe uma forma de pagamento crediário informada");
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks, in order: a customer for crediário and boleto, the observation length for Outros, at
	 * least one installment for crediário and boleto, no change for credit card, boleto and
	 * crediário, and the customer data that boleto issuing needs. Returns true on the first error.
	 */
	private boolean validarFormaPagamentoEParcelas() {
		if ((formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) || formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO)) && clienteInformado == null) {
			setErrorMessage("Selecione um cliente para realizar o parcelamento");
			return true;
		} else {
			if(formaPagamento.equals(FormaPagamentoEnum.OUTROS)) {
				if(txtObservacaoOutros.getText() == null || txtObservacaoOutros.getText().length() < 2) {
					setErrorMessage("Observações deve ser entre 2 e 60 caracteres");
					return true;
				} else {
					setObservacao(txtObservacaoOutros.getText());
				}
			}
			BigDecimal totalContas = BigDecimal.ZERO;
			for (ParcelaPagamento d : parcelas) {
				totalContas = MoneyHelper.arredondarDuasCasas(MoneyHelper.somar(totalContas, d.getValor()));
			}
			if (formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) && (parcelas == null || parcelas.isEmpty())) {
				setErrorMessage("Para crediário deve haver pelo menos uma parcela.");
				return true;
			} else if (formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) && (parcelas == null || parcelas.isEmpty())) {
				setErrorMessage("Para boleto bancário deve haver pelo menos uma parcela.");
				return true;
			} else if (formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO)
							&& (valorPago.add(desconto).subtract(MoneyHelper.arredondar(valorJuros, 2))).compareTo(restante) > 0) {
				setErrorMessage("Pagamento em cartão de crédito não pode haver troco.");
				return true;
			} else if (formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO)
					&& (valorPago.add(desconto).subtract(MoneyHelper.arredondar(valorJuros, 2))).compareTo(restante) > 0) {
				setErrorMessage("Pagamento em boleto bancário não pode haver troco.");
				return true;
			} else if (formaPagamento.equals(FormaPagamentoEnum.CREDIARIO)
					&& (valorPago.add(desconto).subtract(MoneyHelper.arredondar(valorJuros, 2))).compareTo(restante) > 0) {
				setErrorMessage("Pagamento em crediário não pode haver troco.");
				return true;
			} else if (formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) && !ClienteFornecedorHelper.validarCliForEmissao(clienteInformado, "")) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns true when the payment may go on. Order-origin credit passes without a check, and so
	 * does every non-crediário method when the preference limits credit to crediário. Otherwise,
	 * customers with a limit paying by a non-card method are checked against valorPago minus
	 * discount. Callers check clienteInformado for null first.
	 */
	private boolean isLimiteDisponivel() {
		if (formaPagamento.equals(FormaPagamentoEnum.CREDITOCLIENTE) && origemPedido) {
			return true;
		}
		if (!formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) && PreferenciaHelper.getPreferenciaEmpresaLogada().isCreditoApenasCrediario()) {
			return true;
		} else {
			if (!clienteInformado.isSemLimitesCrediario() && clienteInformado.getValorCredito() != null && (!formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) && !formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO))) {
				ClienteFornecedorViewModel clienteViewModel = new ClienteFornecedorViewModel();
				clienteViewModel.setClienteFornecedor(clienteInformado);
				BigDecimal limiteDisponivel = clienteViewModel.getValorLimiteCrediarioDisponivel();
				// A limit of 200.00 against a payment of 250.00 with discount 0.00 is a shortfall,
				// and the message shows a negative limit as 0. Depending on the preference, a
				// supervisor password or a Yes answer authorises it.
				if (limiteDisponivel.compareTo(MoneyHelper.subtrair(valorPago, getDesconto())) < 0) {
					String limiteMensagem = limiteDisponivel.compareTo(BigDecimal.ZERO) > 0 ? limiteDisponivel.toString() : BigDecimal.ZERO.toString();
					setErrorMessage("Cliente não tem limite disponível. Valor disponível: R$ " + FormatterHelper.formatarValorMonetario(limiteMensagem));
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaCreditoCliente()) {
						SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.VALIDAR_LIMITE_CREDIARIO);
						dialog.create();
						dialog.setMessage("Informe a senha do supervisor.\nValor disponível: R$ " + FormatterHelper.formatarValorMonetario(limiteMensagem));
						if (dialog.open() != OK) {
							return false;
						}
					} else {
						int ret = MessageHelper.openQuestionYesNo(String.format("Cliente não tem limite disponível. %nValor disponível: R$ %s%nDeseja lançar o pagamento?", FormatterHelper.formatarValorMonetario(limiteMensagem)));
						if (ret != IDialogConstants.YES_ID) {
							return false;
						}
					}
					// Approval clears the limit error so that later checks start clean.
					setErrorMessage(null);
				}
				return true;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Pix needs a chosen account.
	 */
	private boolean validarPix() {
		if (formaPagamento.equals(FormaPagamentoEnum.PIX) && contaBancaria == null) {
			setErrorMessage("Informe uma conta para a forma de pagamento Pix!");
			return true;
		}
		return false;
	}
	
	/**
	 * Boleto needs a chosen account.
	 */
	private boolean validarContaSelecionadaBoleto() {
		if (formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) && contaBancaria == null) {
			setErrorMessage("Informe uma conta para a forma de pagamento boleto bancário!");
			return true;
		}
		return false;
	}

	/**
	 * OK is the default button, and both buttons carry the F-key shortcuts.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button buttonOk = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		buttonOk.setImage(ImageEnum.ICONE_OK.getImage());
		buttonOk.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		Button buttonCancelar = createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
		buttonCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		buttonCancelar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
	}

	/**
	 * Fixed starting size of the dialog, in pixels.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(415, 680);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Pagamento");
		super.configureShell(newShell);
	}

	/**
	 * Runs the checks in a fixed order. Each failure sets a message and returns, which leaves the
	 * dialog open. Only when every check passes does super.okPressed close it with OK, after which
	 * callers read the result through the getters.
	 */
	@Override
	protected void okPressed() {

		// Unlike the other checks, this one returns true when the date is fine.
		if (!validarDataVencimentoDuplicata()) {
			return;
		}

		// The discount has to be applied to the value field before montarFormaPagamentoValor reads
		// it into valorPago and desconto, which every later check uses.
		atualizaDescontoValorTotal();

		montarFormaPagamentoValor();
		
		// Financially blocked customers are limited to à vista methods.
		if (validaVendaAVista()) {
			return;
		}
		
		if (validaValores()) {
			return;
		}

		// criaMovimentacao changes the credit balance and voucher state, so it runs only after the
		// value checks have passed.
		if (criaMovimentacao()) {
			return;
		}

		if (validarCartao()) {
			return;
		}

		// For companies in Rio Grande do Sul, documents of model "65" paid by card or by meal or
		// food voucher need an NSU.
		if (EmpresaHelper.getEstadoEmpresaLogada().isRioGrandeSul() && (documentoFiscal.getModelo() != null) 
				&& documentoFiscal.getModelo().equals("65") && (txtNumAutorizacaoOperacao != null)
					&& txtNumAutorizacaoOperacao.getText().equals("")
						&& (formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)
							|| formaPagamento.equals(FormaPagamentoEnum.VALEREFEICAO) || formaPagamento.equals(FormaPagamentoEnum.VALEALIMENTACAO))) {
			setErrorMessage("Para forma de pagamento crédito, o numero de autorização NSU deve ser informado!");
			return;
		}

		if (formaPagamento.equals(FormaPagamentoEnum.CREDITOCLIENTE) && clienteInformado == null) {
			setErrorMessage("Para forma de pagamento crédito, o cliente deve ser informado! <F8>");
			return;
		}

		if (validarCrediario()) {
			return;
		}
		
		if (validarPix()) {
			return;
		}
		
		if (validarContaSelecionadaBoleto()) {
			return;
		}
		
		// The Outros observation is stored for the getters and capped at 200 characters.
		if (txtObservacaoOutros != null && !txtObservacaoOutros.isDisposed()) {
			setObservacao(txtObservacaoOutros.getText());
			if (getObservacao().length() > 200) {
				this.setErrorMessage("A observação somente permite 200 caracteres");
				return;
			}
		}
		
		// A Banco movement needs an account.
		if(MovimentacaoPagamentoOutroEnum.BANCO.equals(movimentacaoOutro) && getContaBancaria() == null) {
			this.setErrorMessage("Informe o banco para movimentar");
			return;
		}

		// Installment methods, including order-origin credit, go through the installment checks,
		// and all other methods clear the installment list.
		if (formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) 
				|| formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO) 
				|| formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) 
				|| formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) 
				|| (formaPagamento.equals(FormaPagamentoEnum.CREDITOCLIENTE) && origemPedido)) {

			// Card payments need the machine and brand copied by montarCartao.
			if ((formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) && (maquina == null || bandeira == null)) {
				this.setErrorMessage("Informe os dados da maquina de cartão e a bandeira");
				return;
			}

			if (formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) && (valorPago.add(desconto).subtract(MoneyHelper.arredondar(valorJuros, 2))).compareTo(restante) > 0) {
				setErrorMessage("Pagamento em boleto bancário não pode haver troco.");
				return;
			}

			// The limit check runs only when a customer is known.
			if (clienteInformado != null && !isLimiteDisponivel()) {
				return;
			}

			// A positive count regenerates installments when none exist yet, then validates them.
			// Without a count, crediário, boleto with an account configuration and order-origin
			// credit show an error. Any other case returns silently, which leaves the dialog open.
			if (numeroParcelas != null && numeroParcelas > 0) {
				if (getParcelas().isEmpty()) {
					atualizarParcelas();
				}

				if (validarFormaPagamentoEParcelas()) {
					return;
				}
			} else if (formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) 
					|| (formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) && validaContaCorrenteEmissaoBoleto()) 
					|| (formaPagamento.equals(FormaPagamentoEnum.CREDITOCLIENTE) && origemPedido)
					) {
				this.setErrorMessage("Informe pelo menos uma parcela");
				return;
			} else {
				return;
			}
		} else {
			parcelas.clear();
		}

		if (formaPagamento.equals(FormaPagamentoEnum.DUPLICATA)) {
			BigDecimal valor = BigDecimal.ZERO;

			for (DuplicataNota dupli : duplicatas) {
				valor = valor.add(dupli.getValor());
			}

		}

		// A cheque payment takes its value from the listed cheques and lowers restante by it.
		// Other methods return no cheque list.
		if (formaPagamento.equals(FormaPagamentoEnum.CHEQUE)) {
			calcularValoresCheques();
			restante = restante.subtract(valorPago);
		} else {
			chequesRecebidos = null;
		}
		
		// Provisioning needs a due date not before now, a customer and an available limit. It then
		// becomes a single installment.
		if(MovimentacaoPagamentoOutroEnum.PROVISIONAR.equals(movimentacaoOutro)) {
			setDataProvisaoOutro(txtDataVencimentoOutro.getValue());
			if(getDataProvisaoOutro() == null) {
				setErrorMessage("Informe a data de vencimento da provisão");
				return;
			} else if(getDataProvisaoOutro().before(new Date())) {
				setErrorMessage("Informe uma data válida para a provisão");
				return;
			} else if(clienteInformado == null) {
				this.setErrorMessage("Selecione um cliente para realizar o provisionamento");
				return;
			} else if(!isLimiteDisponivel()) {
				return;
			}
			criarParcelaOutro();
		}
		
		// Closes the dialog with OK.
		super.okPressed();
	}

	/**
	 * Replaces the installments with a single installment numbered 1 for the whole valorPago, due
	 * on the provision date.
	 */
	private void criarParcelaOutro() {
		parcelas.clear();
		ParcelaPagamento parcela = new ParcelaPagamento();
		parcela.setDataVencimento(getDataProvisaoOutro());
		parcela.setNumeroParcela(1);
		parcela.setValor(valorPago);
		parcelas.add(parcela);
		
	}

	/**
	 * Lowers the in-memory balance by the movement value. For example, 300.00 - 120.00 = 180.00.
	 */
	private static void atualizaCreditoCliente(CreditoCliente creditoCliente, MovimentacaoCreditoSaida movimentacaoCredito) {
		creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
	}

	/**
	 * Proposes as discount the gap between restante and the typed value, for example 100.00 -
	 * 95.00 = 5.00. A negative stored discount, or a value that covers restante, resets the
	 * discount to zero first.
	 */
	private void calcularDesconto(BigDecimal valor) {
		valor = restante.subtract(valor);
		if (desconto.compareTo(BigDecimal.ZERO) < 0 || valor.compareTo(BigDecimal.ZERO) <= 0) {
			desconto = BigDecimal.ZERO;
			txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(BigDecimal.ZERO));
			return;
		}
		if (valor.compareTo(BigDecimal.ZERO) > 0) {
			// Only the field text changes here. desconto itself is read from that text by
			// montarFormaPagamentoValor on OK.
			txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valor));
		}
	}

	/**
	 * Reads the final value and discount from the two text fields, in the "1.234,56" format, into
	 * valorPago and desconto.
	 */
	private void montarFormaPagamentoValor() {

		BigDecimal valor = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
		valorPago = valor;

		desconto = new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."));

	}

	/**
	 * Requires the installment section to exist with its first due date picker, which only
	 * non-card methods build. It enables every installment control and resets the first due date:
	 * credit card uses the card default, and crediário and boleto use the crediário default.
	 */
	public void ativarCamposParcelamento(FormaPagamentoEnum forma) {
		txtNumParcela.setEnabled(true);
		tvParcelas.getTable().setEnabled(true);
		dtDataVencimentoParcela.setEnabled(true);
		lblDataVenc.setEnabled(true);
		lblNumParcelas.setEnabled(true);
		if (!lblValorJuros.isDisposed() && !txtJurosParcelamento.isDisposed()) {
			lblValorJuros.setEnabled(true);
			txtJurosParcelamento.setEnabled(true);
		}
		if (forma.equals(FormaPagamentoEnum.CARTAOCREDITO)) {
			dtDataVencimentoParcela.setValue(DateHelper.getVencimentoInicialCartaoCredito());
		} else if (forma.equals(FormaPagamentoEnum.CREDIARIO) || forma.equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
			dtDataVencimentoParcela.setValue(DateHelper.getVencimentoInicialCrediario());
		}
	}

	/**
	 * Has the same precondition. It disables the controls, empties the count and clears the
	 * installment list.
	 */
	public void desabilitarCamposParcelamento() {
		txtNumParcela.setEnabled(false);
		tvParcelas.getTable().setEnabled(false);
		txtNumParcela.setText("");
		dtDataVencimentoParcela.setEnabled(false);
		lblDataVenc.setEnabled(false);
		lblNumParcelas.setEnabled(false);
		if (!lblValorJuros.isDisposed() && !txtJurosParcelamento.isDisposed()) {
			lblValorJuros.setEnabled(false);
			txtJurosParcelamento.setEnabled(false);
		}
		parcelas.clear();
	}

	/**
	 * Computes the first due date. It is today by default and the picker's date when the picker
	 * exists. For card methods it is today plus the deposit days of the machine parameter in force
	 * for the credit type, machine, date and count, so 30 deposit days give today plus 30. The
	 * card path unboxes numeroParcelas, so it must be set.
	 */
	private void ajustarDataVencimento() {
		dataPrimeiraParcela = LocalDate.now();
		if (dtDataVencimentoParcela != null && !dtDataVencimentoParcela.isDisposed()) {
			dataPrimeiraParcela = dtDataVencimentoParcela.getValue().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		}
		if (formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO)) {
			ParametroMaquina parametroMaquinaByVigencia = new ParametroMaquinaService().findParametroMaquinaByVigencia(TipoCreditoEnum.getTipoCreditoByFormaPagamento(formaPagamento, numeroParcelas), maquina, new Date(), new Long(numeroParcelas));
			if (parametroMaquinaByVigencia != null && parametroMaquinaByVigencia.getPrevisaoDiasDeposito() != null) {
				dataPrimeiraParcela = LocalDate.now();
				dataPrimeiraParcela = dataPrimeiraParcela.plusDays(parametroMaquinaByVigencia.getPrevisaoDiasDeposito());
			}
		}
	}

	/**
	 * F8 asks for a customer, F7 focuses the method combo and F6 focuses the value field. It is
	 * wired to the key release of most controls.
	 */
	public void atalhosPadrao(KeyEvent e) {
		if (e.keyCode == SWT.F8) {
			verificaCliente();
		}
		if (e.keyCode == SWT.F7) {
			comboFormas.forceFocus();
		}
		if (e.keyCode == SWT.F6) {
			txtValor.forceFocus();
		}
	}

	/**
	 * Finds the payment-method parameter, first clearing any interest from the previous one. For
	 * crediário, boleto and order-origin credit the count comes from the count field: empty means
	 * 1 with no type set, "1" means AVISTA and any other count means APRAZO. All other methods
	 * search as AVISTA. The first match for the logged company wins.
	 */
	protected void verificaParametroFormaPagamento() {
		if (parametroFormaPagamento != null) {
			resetValoresJuros();
		}
		parametroFormaPagamento = null;
		ParametroFormaPagamento param = new ParametroFormaPagamento();
		param.setForma(formaPagamento);
		if (formaPagamento.equals(FormaPagamentoEnum.CREDIARIO) || formaPagamento.equals(FormaPagamentoEnum.BOLETO_BANCARIO) || (formaPagamento.equals(FormaPagamentoEnum.CREDITOCLIENTE) && origemPedido)) {
			if (txtNumParcela != null && !txtNumParcela.isDisposed() && txtNumParcela.getText().isEmpty()) {
				numeroParcelas = 1;
			} else {
				numeroParcelas = Integer.parseInt((txtNumParcela != null && !txtNumParcela.isDisposed()) ? txtNumParcela.getText() : "1");
				if (numeroParcelas.compareTo(1) != 0) {
					param.setTipo(TipoPagamentoParametrosEnum.APRAZO);
				} else {
					param.setTipo(TipoPagamentoParametrosEnum.AVISTA);
				}
			}

			param.setParcelas(new BigDecimal(numeroParcelas));
		} else {
			param.setTipo(TipoPagamentoParametrosEnum.AVISTA);
		}
		param.setEmpresa(EmpresaHelper.getEmpresaLogada());
		List<ParametroFormaPagamento> parametros = new ParametroFormaPagamentoService().verificaParametroCadastrado(param, false);
		if(!parametros.isEmpty()) {
			parametroFormaPagamento = parametros.get(0);
		}
	}

	/**
	 * Applies the parameter. The discount is a percentage of the smaller of valorParametro and
	 * valorInserido, for example 5% of 100.00 rather than of 120.00. Interest is compound, a
	 * percentage of that same smaller value, or a fixed amount. Requires parametroFormaPagamento
	 * to be set, and the fields are updated only while they exist.
	 */
	private void calcularJurosDescontoParametroForma() {
		if (parametroFormaPagamento.getDesconto() != null && parametroFormaPagamento.getDesconto().compareTo(BigDecimal.ZERO) > 0) {
			if (valorParametro.compareTo(valorInserido) <= 0) {
				desconto = MoneyHelper.calcularValorPercentual(valorParametro, parametroFormaPagamento.getDesconto());
			} else {
				desconto = MoneyHelper.calcularValorPercentual(valorInserido, parametroFormaPagamento.getDesconto());
			}
			if (txtDesconto != null && !txtDesconto.isDisposed()) {
				txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(desconto));
			}
		}
		if (parametroFormaPagamento.getJuros() != null && parametroFormaPagamento.getJuros().compareTo(BigDecimal.ZERO) > 0) {
			if (parametroFormaPagamento.isComposto()) {
				valorJuros = calcularJurosComposto();
			} else {
				if (parametroFormaPagamento.getUsarPorcentagem()) {
					if (valorParametro.compareTo(valorInserido) <= 0) {
						valorJuros = MoneyHelper.calcularValorPercentual(valorParametro, parametroFormaPagamento.getJuros());
					} else {
						valorJuros = MoneyHelper.calcularValorPercentual(valorInserido, parametroFormaPagamento.getJuros());
					}
				} else {
					valorJuros = parametroFormaPagamento.getJuros();
					valorPago = BigDecimal.ONE;
				}
			}
			if (txtJurosParcelamento != null && !txtJurosParcelamento.isDisposed()) {
				txtJurosParcelamento.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorJuros));
			}
		}

	}

	/**
	 * Entry point for interest and discount, starting with valorParametro read from the value
	 * field. Card methods apply the machine parameter's surcharge to valorInserido, so 3% of
	 * 200.00 gives 6.00 and valorParametro 206.00. Other methods look up the payment-method
	 * parameter and apply it unless temJurosDesconto is off or nothing matched.
	 */
	protected void calcularJurosDescontoParametro() {
		valorParametro = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
		if (formaPagamento.equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) {
			resetValoresJuros();
			ParametroMaquina parametroMaquinaByVigencia = new ParametroMaquinaService().findParametroMaquinaByVigencia(TipoCreditoEnum.getTipoCreditoByFormaPagamento(formaPagamento, numeroParcelas), maquina, new Date(), new Long(numeroParcelas));
			if (parametroMaquinaByVigencia != null && parametroMaquinaByVigencia.getAcrescimoParcelas().compareTo(BigDecimal.ZERO) > 0) {
				valorJuros = MoneyHelper.arredondar(MoneyHelper.calcularValorPercentualWithourRound(valorInserido, parametroMaquinaByVigencia.getAcrescimoParcelas()), 2);
				valorParametro = valorInserido.add(valorJuros);
			}
			if (txtJurosParcelamento != null && !txtJurosParcelamento.isDisposed()) {
				txtJurosParcelamento.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorJuros));
			}
		} else {
			verificaParametroFormaPagamento();
			if (!temJurosDesconto) {
				return;
			}
			if (parametroFormaPagamento == null) {
				return;
			}
			calcularJurosDescontoParametroForma();
		}

	}

	/**
	 * Compound interest on the right half of valorDigitado, split into numeroParcelas shares.
	 * divide(BigDecimal, int) is the legacy rounding-mode overload: 4 is ROUND_HALF_UP and the
	 * quotient keeps the dividend's scale. Each round grows the share by the rate and adds its
	 * growth over the base. If the percentage helper returns a plain percentage, 300.00 in 3 at
	 * 10% gives 10.00 + 21.00 + 33.10 = 64.10.
	 */
	private BigDecimal calcularJurosComposto() {
		BigDecimal valorParcela = ((valorDigitado.getRight())).divide(new BigDecimal(numeroParcelas), 4);
		BigDecimal valorPorcentagemJuros = parametroFormaPagamento.getJuros();
		BigDecimal valorTotal = BigDecimal.ZERO;
		for (int i = 0; i < numeroParcelas; i++) {
			valorParcela = valorParcela.add(MoneyHelper.calcularValorPercentual(valorParcela, valorPorcentagemJuros));
			valorTotal = valorTotal.add(valorParcela.subtract((valorDigitado.getRight())
					.divide(new BigDecimal(numeroParcelas), 4)));
		}
		return valorTotal;
	}

	/**
	 * Used on method and count changes. It zeroes the count, puts valorInserido back in the value
	 * field, zeroes the discount, looks up the parameter again and, when one is found, clears the
	 * interest.
	 */
	protected void resetValores() {
		numeroParcelas = 0;
		txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorInserido)));
		resetValoresDesconto();
		verificaParametroFormaPagamento();
		if (parametroFormaPagamento != null) {
			resetValoresJuros();
		}
	}

	/**
	 * Drops interest: both halves of valorDigitado take the interest-free right value, which also
	 * becomes valorInserido.
	 */
	protected void resetValoresJuros() {

		valorDigitado.setLeft(valorDigitado.getRight());
		valorInserido = valorDigitado.getRight();
		valorJuros = BigDecimal.ZERO;
		if (txtJurosParcelamento != null && !txtJurosParcelamento.isDisposed()) {
			txtJurosParcelamento.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorJuros));
		}
	}

	protected void resetValoresDesconto() {
		desconto = BigDecimal.ZERO;
		txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(desconto));
	}

	/**
	 * Hides only the discount controls; the interest controls stay visible.
	 */
	protected void desativarJurosDesconto() {
		txtDesconto.setVisible(false);
		lblDesconto.setVisible(false);
	}

	/**
	 * Forgets a customer chosen in this dialog unless it came with the sale or through
	 * verificaCliente.
	 */
	private void limparCliente() {
		if (!clienteInformadoNaVenda) {
			clienteInformado = null;
		}
	}

	/**
	 * Duplicates apply only to notas fiscais.
	 */
	private boolean isExibirDuplicatas() {
		if (notaFiscal != null) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the duplicates total and puts it in the value field. Unlike setValorTotalDuplicatas,
	 * it leaves valorInserido unchanged.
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
	 * Returns false only when a duplicate due date exists with a year outside 2000 to 2099. Other
	 * methods, a missing picker or an empty date all pass.
	 */
	private boolean validarDataVencimentoDuplicata() {
		FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(cvFormas.getSelection());
		if (forma != null && forma.equals(FormaPagamentoEnum.DUPLICATA)) {
			if (dtDataVencimentoDuplicata == null || dtDataVencimentoDuplicata.isDisposed()) {
				return true;
			}
			if (dtDataVencimentoDuplicata.getValue() != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(dtDataVencimentoDuplicata.getValue());
				if (c.get(Calendar.YEAR) < 2000 || c.get(Calendar.YEAR) > 2099) {
					setErrorMessage("Informe um valor válido para o ano da data de vencimento!");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * clear() zeroes every field, so the copied date starts at midnight with no leftover time.
	 */
	private void ajustarDataVencimentoDuplicata() {
		dataPrimeiraDuplicata.clear();
		Calendar c = Calendar.getInstance();
		c.setTime(dtDataVencimentoDuplicata.getValue());

		dataPrimeiraDuplicata.set(Calendar.MONTH, c.get(Calendar.MONTH));
		dataPrimeiraDuplicata.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		dataPrimeiraDuplicata.set(Calendar.YEAR, c.get(Calendar.YEAR));
	}

	/**
	 * Splits valorInserido into numeroParcelasDuplicatas duplicates one month apart, the first one
	 * month after the reference date. Leftover cents go one each to the last duplicates. Requires
	 * a positive count and a NotaFiscal, and 50 or more asks for confirmation.
	 */
	private void calcularValorDuplicata() {
		if (numeroParcelasDuplicatas >= 50) {
			int ret = MessageHelper.openQuestionWarnYesNo("Deseja realmente parcelar em " + numeroParcelasDuplicatas + " vezes?");
			if (ret == IDialogConstants.NO_ID) {
				numeroParcelasDuplicatas = 1;
				txtNumParcelas.setText("1");
			}
		}

		valorDaDuplicata = MoneyHelper.dividir(valorInserido, new BigDecimal(numeroParcelasDuplicatas), 2);

		BigDecimal resto = MoneyHelper.arredondarDuasCasasDown(MoneyHelper.subtrair(valorInserido, MoneyHelper.multiplicar(valorDaDuplicata, new BigDecimal(numeroParcelasDuplicatas))));

		// Turns the leftover cents into the number of duplicates that keep the base value. If
		// 100.00 in 3 gives a base of 33.33, the remainder is one cent, so duplicates 1 and 2 get
		// 33.33 and duplicate 3 gets 33.34.
		int qtdParcelaCentavo = MoneyHelper.dividir(resto, MoneyHelper.ONE_CENT).intValue();
		qtdParcelaCentavo = numeroParcelasDuplicatas - qtdParcelaCentavo;

		for (int i = 1; i <= numeroParcelasDuplicatas; i++) {
			Calendar cc = Calendar.getInstance();
			cc.setTimeInMillis(dataPrimeiraDuplicata.getTimeInMillis());
			cc.add(Calendar.MONTH, i);
			DuplicataNota dn = new DuplicataNota();
			dn.setNumeroParcela(i);
			dn.setDataVencimento(cc.getTime());
			// The duplicate number joins the nota number, the series padded to 3 digits and the
			// duplicate number padded to 2. Number 123, series 1 and duplicate 2 give 12300102.
			String numDup = notaFiscal.getNotaFiscalId().getNumero().toString();
			numDup += String.format("%03d", notaFiscal.getNotaFiscalId().getSerie());
			numDup += String.format("%02d", i);
			dn.setNumeroDuplicata(Long.valueOf(numDup));
			dn.setTipo(tipoFaturamentoDuplicata);
			if (i > qtdParcelaCentavo) {
				dn.setValor(valorDaDuplicata.add(MoneyHelper.ONE_CENT));
			} else {
				dn.setValor(valorDaDuplicata);
			}
			dn.setAtiva(false);
			duplicatas.add(dn);
		}
	}

	/**
	 * Duplicate counterpart of the installment recalculation. The edited duplicate takes the user
	 * value, later ones share what valorInserido leaves, and the last one takes the remainder, so
	 * 300.00 in 3 with duplicate 1 set to 150.00 gives 75.00 and 75.00. setValorTotalDuplicatas
	 * then makes the new sum the value, and the table is rebound.
	 */
	public List<DuplicataNota> recalcularParcelas(final int numeroParcelaAlterada, final BigDecimal valorAlteradoUsuario) {
		BigDecimal valorTotalCalculado = BigDecimal.ZERO;
		BigDecimal valorProximasParcelas = BigDecimal.ZERO;
		BigDecimal valorTotal = BigDecimal.ZERO;
		int qtParcelasARecalcular = 0;
		for (DuplicataNota listParcela : duplicatas) {
			if (listParcela.getNumeroParcela().intValue() == numeroParcelaAlterada) {
				listParcela.setValor(valorAlteradoUsuario);
				valorTotalCalculado = valorTotalCalculado.add(valorAlteradoUsuario);
				valorTotal = valorTotalCalculado;
				qtParcelasARecalcular = numeroParcelasDuplicatas - listParcela.getNumeroParcela().intValue();
			} else {
				if (numeroParcelasDuplicatas == listParcela.getNumeroParcela()) {
					listParcela.setValor(valorInserido.subtract(valorTotal));
				} else if (listParcela.getNumeroParcela() > numeroParcelaAlterada) {
					valorProximasParcelas = MoneyHelper.dividir(valorInserido.subtract(valorTotalCalculado), new BigDecimal(qtParcelasARecalcular));
					valorTotal = valorTotal.add(valorProximasParcelas);
					listParcela.setValor(MoneyHelper.arredondar(valorProximasParcelas, 2));
				} else {
					valorTotalCalculado = valorTotalCalculado.add(listParcela.getValor());
				}
			}

		}
		setValorTotalDuplicatas();
		tvDuplicatas.setInput(duplicatas);
		return duplicatas;
	}

	/**
	 * Same rules as the installment version, but it compares against valorInserido.
	 */
	public boolean isValorMenorQueValorTotal(final DuplicataNota parcela, final BigDecimal valorAlteradoUsuario) {
		BigDecimal valorTotalVenda = valorInserido;
		if (valorAlteradoUsuario.compareTo(valorTotalVenda) > 0) {
			setErrorMessage("O informado na duplicata é maior que o valor total da venda!");
			return false;
		} else if (isValorMaiorQueTotal(parcela, valorAlteradoUsuario, valorTotalVenda)) {
			setErrorMessage("Os valores informados nas parcelas são maiores que o valor total da venda!");
			return false;
		} else {
			setErrorMessage(null);
			return true;
		}
	}

	/**
	 * Sums the duplicates into valorInserido, the value field and the total field.
	 */
	public void setValorTotalDuplicatas() {
		BigDecimal total = BigDecimal.ZERO;
		for (DuplicataNota dupli : duplicatas) {
			total = total.add(dupli.getValor());
		}
		valorInserido = total;

		if (txtValor != null && !txtValor.isDisposed()) {
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(total)));
		}
		if (txtTotalDuplicatas != null && !txtTotalDuplicatas.isDisposed()) {
			txtTotalDuplicatas.setText(NumberFormat.getCurrencyInstance().format(total));
		}

	}

	/**
	 * Dry run for duplicates that changes nothing, with the same rules as the installment version.
	 */
	public boolean isValorMaiorQueTotal(final DuplicataNota parcela, final BigDecimal valorAlteradoUsuario, final BigDecimal valor) {
		BigDecimal valorTotalCalculado = BigDecimal.ZERO;
		BigDecimal valorProximasParcelas = BigDecimal.ZERO;
		int numeroParcelaAlterada = parcela.getNumeroParcela();
		int qtParcelasARecalcular = 0;
		int qtdParcelas = 0;
		boolean isParcelaNegativa = false;

		for (DuplicataNota nota : duplicatas) {
			qtdParcelas++;
		}

		for (DuplicataNota listParcela : duplicatas) {
			if (listParcela.getNumeroParcela().intValue() == (numeroParcelaAlterada)) {
				if (valorTotalCalculado.add(valorAlteradoUsuario).compareTo(valor) > 0) {
					isParcelaNegativa = true;
				}
				valorTotalCalculado = valorTotalCalculado.add(valorAlteradoUsuario);
				qtParcelasARecalcular = qtdParcelas - listParcela.getNumeroParcela();
			} else if (listParcela.getNumeroParcela() > (numeroParcelaAlterada)) {
				if (valorProximasParcelas.compareTo(BigDecimal.ZERO) == 0) {
					valorProximasParcelas = MoneyHelper.dividir(valor.subtract(valorTotalCalculado), new BigDecimal(qtParcelasARecalcular));
				}
				if (valorProximasParcelas.compareTo(BigDecimal.ZERO) < 0) {
					isParcelaNegativa = true;
				}
				valorTotalCalculado = valorTotalCalculado.add(valorProximasParcelas);
			} else {
				valorTotalCalculado = valorTotalCalculado.add(listParcela.getValor());
			}
		}
		return isParcelaNegativa;
	}

	/**
	 * The foreign currency button is shown only for DINHEIRO when the company has a default
	 * currency.
	 */
	private void validarMoedaEstrangeira(FormaPagamentoEnum forma) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMoedaPadrao() != null && forma.equals(FormaPagamentoEnum.DINHEIRO)) {
			btnMoedaEstrangeira.setVisible(true);
		} else {
			btnMoedaEstrangeira.setVisible(false);
		}
	}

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

	/**
	 * Meaningful after OK: the final paid value after the cheque and interest adjustments.
	 */
	public BigDecimal getValorPago() {
		return this.valorPago;
	}

	public MovimentacaoCreditoSaida getMovimentacaoCredito() {
		return movimentacaoCredito;
	}

	public BigDecimal getJuros() {
		return valorJuros;
	}

	public void setJuros(BigDecimal valorJuros) {
		this.valorJuros = valorJuros;
	}

	public List<DuplicataNota> getDuplicatas() {
		return duplicatas;
	}

	public List<ParcelaPagamento> getParcelas() {
		return parcelas;
	}

	/**
	 * After OK this is null for any method other than CHEQUE.
	 */
	public List<ChequeRecebido> getChequesRecebidos() {
		return chequesRecebidos;
	}

	public void setChequesRecebidos(List<ChequeRecebido> chequesRecebidos) {
		this.chequesRecebidos = chequesRecebidos;
	}

	/**
	 * Handler for the count field; valorInserido first takes the latest typed value. A positive
	 * count resets values, reads the count, computes interest and discount, writes the value,
	 * regenerates installments and computes again so that valorParametro reflects the new value
	 * field. An empty count clears the installments and the total, and a count of 0 changes
	 * nothing further.
	 */
	public void atualizarValoresParcela() {
		BigDecimal novoValor = valorDigitado.getLeft();
		valorInserido = novoValor;

		if (!txtNumParcela.getText().isEmpty() && Integer.parseInt(txtNumParcela.getText()) > 0) {
			try {
				resetValores();
				numeroParcelas = Integer.parseInt(txtNumParcela.getText());
				calcularJurosDescontoParametro();
				txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.subtract(desconto))));
				atualizarParcelas();
				calcularJurosDescontoParametro();
			} catch (Exception ex) {
				log.error("Erro ao atualizar os valores das parcelas: " + ex.getMessage(), ex);
			}
		} else if (txtNumParcela.getText().isEmpty()) {
			resetValores();
			parcelas.clear();
			tvParcelas.setInput(parcelas);
			txtTotalParcelas.setText("");
			calcularJurosDescontoParametro();
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.subtract(desconto))));
		}
	}

	/**
	 * Sums the listed cheques, and a positive total becomes valorPago. With no cheques, the value
	 * field falls back to valorInserido and the list is set to null. Both pick buttons are
	 * disabled once the total reaches restante, so cheques of 60.00 and 40.00 against 100.00
	 * disable them.
	 */
	private void calcularValoresCheques() {
		BigDecimal valorTotalCheques = BigDecimal.ZERO;
		if (chequesRecebidos != null) {
			for (ChequeRecebido cheque : chequesRecebidos) {
				valorTotalCheques = valorTotalCheques.add(cheque.getValor());
			}
		}
		if (valorTotalCheques.compareTo(BigDecimal.ZERO) > 0) {
			valorPago = valorTotalCheques;
		} else {
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorInserido));
			valorPago = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
			chequesRecebidos = null;
		}
		txtTotalCheques.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorTotalCheques));
		txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorPago));
		boolean isEnable = valorTotalCheques.compareTo(MoneyHelper.arredondarDuasCasas(restante)) < 0;
		btnSelecionarCheque.setEnabled(isEnable);
		btnLancarCheque.setEnabled(isEnable);
	}

	/**
	 * Recreates and rebinds the list after calcularValoresCheques set it to null. Duplicates are
	 * found through ChequeRecebido.equals and refused with a warning.
	 */
	private void addCheques(ChequeRecebido cheque) {
		if (chequesRecebidos == null) {
			chequesRecebidos = Lists.newArrayList();
			tvCheques.setInput(chequesRecebidos);
		}

		if (chequesRecebidos.contains(cheque)) {
			NotifierHelper.notifyWarn("Atenção!", "Cheque selecionado já foi lançado na forma de pagamento.");
			return;
		}
		chequesRecebidos.add(cheque);
		tvCheques.refresh();
		calcularValoresCheques();
	}
	
	/**
	 * Returns true, after showing an error dialog, when a financially blocked customer uses a
	 * method that is not à vista.
	 */
	public boolean validaVendaAVista() {
		if (clienteInformado != null && clienteInformado.isBloqueioFinanceiro() && isNotFormaAVista(formaPagamento)) {
			MessageHelper.openError("Cliente possui bloqueio financeiro em seu cadastro.\nSomente vendas à vista serão permitidas!");
			return true;
		}
		return false;
	}
	
	/**
	 * True when the boleto parameters have an account or say boletos are not issued. Any failure
	 * while reading them counts as false.
	 */
	public boolean validaContaCorrenteEmissaoBoleto() {
		try {
			if (PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente() != null
					|| PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean possuiContaBancaria() {
		List<Conta> contas = new ContaService().getContasBancariasEmpresa();
		if(contas != null && !contas.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Crediário, cheque, duplicata, boleto and provisioned Outros count as not à vista.
	 */
	public boolean isNotFormaAVista(FormaPagamentoEnum forma) {
		if (forma.equals(FormaPagamentoEnum.CREDIARIO) || forma.equals(FormaPagamentoEnum.CHEQUE) || forma.equals(FormaPagamentoEnum.DUPLICATA)
				|| forma.equals(FormaPagamentoEnum.BOLETO_BANCARIO)
				|| (forma.equals(FormaPagamentoEnum.OUTROS) && MovimentacaoPagamentoOutroEnum.PROVISIONAR.equals(movimentacaoOutro))) {
			return true;
		} else {
			return false;
		}
	}

	public String getObservacaoPagamento() {
		return observacaoPagamento;
	}

	public void setObservacaoPagamento(String observacaoPagamento) {
		this.observacaoPagamento = observacaoPagamento;
	}

	/**
	 * Regenerates a single duplicate for the whole valorInserido.
	 */
	private void atualizaDuplicatas() {
		duplicatas.clear();
		numeroParcelasDuplicatas = 1;
		calcularValorDuplicata();
		txtTotalDuplicatas.setText(NumberFormat.getCurrencyInstance().format(valorInserido));
		tvDuplicatas.refresh();
	}

	public boolean isOrigemPedido() {
		return origemPedido;
	}

	public void setOrigemPedido(boolean origemPedido) {
		this.origemPedido = origemPedido;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getObservacao() {
		return observacao; 
	}

	public Conta getContaBancaria() {
		return contaBancaria;
	}

	public void setContaBancaria(Conta contaBancaria) {
		this.contaBancaria = contaBancaria;
	}

	public MovimentacaoPagamentoOutroEnum getMovimentacaoOutro() {
		return movimentacaoOutro;
	}

	public void setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum movimentacao) {
		this.movimentacaoOutro = movimentacao;
	}

	public Date getDataProvisaoOutro() {
		return dataProvisaoOutro;
	}

	public void setDataProvisaoOutro(Date dataProvisaoOutro) {
		this.dataProvisaoOutro = dataProvisaoOutro;
	}

	public BigDecimal getValorMoedaEstrangeira() {
		return valorMoedaEstrangeira;
	}

	public BigDecimal getValorCotacaoMoedaEstrangeira() {
		return valorCotacaoMoedaEstrangeira;
	}

	public Moeda getMoedaEstrangeira() {
		return moedaEstrangeira;
	}
}
