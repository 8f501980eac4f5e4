/*
 * Collects one payment for a client credit entry: the user picks a form of payment and an amount,
 * and the dialog opens the card, installment, cheque or 'others' section that fits that form. A
 * selection in the form combo runs ativarDesativar. For installment forms, it also copies the form
 * and amount into formaPagamento, works out the first due date and rebuilds the installment table.
 * The fields valorParametro, juros, numeroParcelas, maquina and dataVencimento are shared by the
 * listeners and helpers, so the interest and installment handlers depend on them having been set
 * first. okPressed copies the widget state into formaPagamento, validates it per form and only
 * then closes; callers read getFormaPagamento, isMovimentar and getMovimentacaoOutro afterwards.
 * Amounts in Brazilian notation are parsed by removing '.' and turning ',' into '.', so '1.234,56'
 * becomes 1234.56.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroFormaPagamentoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroMaquinaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoCreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ParcelaPagamentoCreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.TipoPagamentoParametrosEnum;
import br.com.velvonor.ecf.telas.editingSupport.EditarDataContasAuxiliar;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorContasAuxiliar;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Overrides getTitleDialog, getMessageDialog and getImageDialog from VelvonorDialog; the payment
 * being built stays in formaPagamento for the dialog's whole life.
 */
public class FormaPagamentoCreditoDialog extends VelvonorDialog {
	
	// helpers
	private Logger log = Logger.getLogger(FormaPagamentoCreditoDialog.class);
	
	/**
	 * Creates the form-style composites and sections below; it is bound to the default display
	 * rather than to the dialog's own shell.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Created with the dialog and handed out as-is by getFormaPagamento; okPressed fills in form,
	 * value and the per-form details before closing.
	 */
	private FormaPagamentoCreditoCliente formaPagamento = new FormaPagamentoCreditoCliente();	
	/**
	 * Result of the last lookup in verificaParametroFormaPagamento: null when nothing matched,
	 * otherwise the first match. calcularJurosDescontoParametro reads its interest settings.
	 */
	private ParametroFormaPagamento parametroFormaPagamento;
	/**
	 * Base amount without interest. calcularJurosDescontoParametro sets it from txtValor, and the
	 * interest key listener only captures it while it is still zero, so repeated keystrokes add
	 * interest to the same base.
	 */
	private BigDecimal valorParametro = BigDecimal.ZERO;
	/**
	 * Guards the interest part of calcularJurosDescontoParametro; while false, that method returns
	 * right after the parameter lookup.
	 */
	private boolean temJurosDesconto;
	
	private Text txtValor;
	/**
	 * Interest currently added on top of valorParametro; resetValoresJuros puts it back to zero
	 * and shows that in the interest field.
	 */
	private BigDecimal juros = BigDecimal.ZERO;

	private ComboViewer cvFormas;
	private Text txtNumAutorizacaoOperacao;
	private ComboViewer cvBandeira;
	private Combo comboBandeira;
	private Combo comboFormas;
	private Text txtCnpjCredenciadoraCartao;
	private Combo comboMaquina;
	private ComboViewer cvMaquina;
	private Section sctnCartao;
	
	private Button btnNaoMovimentarOutros;
	private Button btnMovimentaBancoOutros;
	private Button btnSelecionarBanco;
	private Table tableParcelas;
	private TableViewer tvParcelas;
	private Text txtTotalParcelas;
	private Section sctnParcelamento;
	private Text txtNumParcela;
	private DateChooserComboAdapter dtDataVencimento;
	private Label lblDataVenc;
	private Label lblNumParcelas;
	/**
	 * Due date passed to the installment calculation; ajustarDataVencimento overwrites it on every
	 * call, so it never carries an older date forward.
	 */
	private LocalDate dataVencimento = LocalDate.now();
	/**
	 * Null until a form or installment handler sets it. atualizarParcelas and the card branch of
	 * ajustarDataVencimento call intValue on it, so it must be set before either runs.
	 */
	private Integer numeroParcelas;
	private Text txtJurosParcelamento;
	private Label lblValorJuros;
	private Section sctnCheque;
	private Section sctnOutros;

	private Text txtCheque;

	private Text txtOutrosBanco;
	/**
	 * Cheque chosen or issued through the cheque section; cleanCheque clears it, and okPressed
	 * requires it for the cheque form.
	 */
	private ChequeRecebido cheque;
	/**
	 * Machine kept by montaMaquina from cvMaquina. It goes into the installment calculation and
	 * the machine parameter lookup, and it may be null.
	 */
	private MaquinaCartao maquina;
	/**
	 * Bank account for the others/PIX movement. It is set by the bank selection button or by the
	 * single-PIX-account preselection, and cleared by the 'Não movimentar' radio.
	 */
	protected Conta contaSelecionada;
	/**
	 * Tracks the radio pair in the others section; okPressed copies it into formaPagamento for the
	 * others and PIX forms.
	 */
	private MovimentacaoPagamentoOutroEnum movimentacaoOutro = MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR;
	/**
	 * Assigned only in okPressed for PIX, from the 'Banco' radio; for every other form it stays
	 * false.
	 */
	private boolean isMovimentar = false;


	/**
	 * Attaches the credit entry to the new payment form. The widgets are built later, in
	 * createDialogArea.
	 */
	public FormaPagamentoCreditoDialog(MovimentacaoCreditoEntrada movCredito) {	
		formaPagamento.setMovCredito(movCredito);
	} 

	/**
	 * Builds the widget tree from top to bottom: form and value, then the card, installment,
	 * cheque and others sections. It ends by applying the cash layout. Several listeners added
	 * here call helpers that touch widgets created further down, so they only work once the whole
	 * area exists.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {			
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite compositePagamento = formToolkit.createComposite(area, SWT.NONE);
		compositePagamento.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		formToolkit.paintBordersFor(compositePagamento);
		compositePagamento.setLayout(new GridLayout(2, false));
		
		Label lblForma = new Label(compositePagamento, SWT.NONE);
		lblForma.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblForma.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		lblForma.setText("Forma");

		// Key listeners on the labels, inputs and buttons all go through atalhosPadrao for the
		// F6/F7 shortcuts and for clearing the error message.
		lblForma.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		cvFormas = new ComboViewer(compositePagamento, SWT.READ_ONLY);
		// Each change of form re-lays the sections through ativarDesativar, which may also
		// recompute value, due date and installments.
		cvFormas.addSelectionChangedListener(event -> {
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(cvFormas.getSelection());
				ativarDesativar(forma);
		});
		cvFormas.setContentProvider(ArrayContentProvider.getInstance());
		cvFormas.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getDescricaoForma();
			}
		});
		// Only the forms returned by getFormasLancamentoCredito are offered in this dialog.
		cvFormas.setInput(FormaPagamentoEnum.getFormasLancamentoCredito());
		comboFormas = cvFormas.getCombo();
		GridData gdComboFormas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboFormas.widthHint = 115;
		comboFormas.setLayoutData(gdComboFormas);
		comboFormas.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		// Combo.select does not send a selection event, so this does not run ativarDesativar; the
		// starting layout comes from the explicit call at the end of this method.
		comboFormas.select(0);
		
		comboFormas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		cvFormas.getControl().forceFocus();
		
		Label lblValor = new Label(compositePagamento, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		lblValor.setText("Valor");
		lblValor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		// The amount is typed in Brazilian notation, and every parser in this class reads it with
		// the '.' and ',' swap.
		txtValor = new MoneyTextField(compositePagamento, SWT.BORDER);
		GridData gdTxtValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValor.widthHint = 128;
		txtValor.setLayoutData(gdTxtValor);
		txtValor.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		txtValor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		// Selecting all on focus lets a new amount replace the old one as soon as the user starts
		// typing.
		txtValor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {

				txtValor.selectAll();
			}
		});
		
		txtValor.forceFocus();
		txtValor.selectAll();
		
		sctnCartao = formToolkit.createSection(compositePagamento, Section.TWISTIE | Section.TITLE_BAR);
		sctnCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnCartao);
		sctnCartao.setText("Cartão");
		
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
		// Every card machine is loaded from MaquinaCartaoService once, when the dialog is built;
		// the list is not reloaded afterwards.
		cvMaquina.setInput(new MaquinaCartaoService().findAll());
		comboMaquina = cvMaquina.getCombo();
		// Picking a machine stores it in maquina and fills the credenciadora CNPJ from the
		// machine's client/supplier record.
		comboMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				    montaMaquina();
			}
		});
		comboMaquina.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		// Stays disabled until ativarDesativar enables it for a card form.
		comboMaquina.setEnabled(false);
		comboMaquina.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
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
		// All brand enum values are offered, and select(0) below preselects the first one, so
		// montarCartao finds a brand selected.
		cvBandeira.setInput(BandeiraCartaoEnum.values());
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
		lblNAutorizaoDa.setText("Nº Autorização da operação");

		lblNAutorizaoDa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		txtNumAutorizacaoOperacao = new Text(compositeCartao, SWT.BORDER);
		txtNumAutorizacaoOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Authorization numbers longer than 20 characters cannot be typed into this field.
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
		// Disabled because its text comes only from the chosen machine through montaMaquina;
		// ativarDesativar clears it on every form change.
		txtCnpjCredenciadoraCartao.setEnabled(false);
		txtCnpjCredenciadoraCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtCnpjCredenciadoraCartao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		sctnParcelamento = formToolkit.createSection(compositePagamento, Section.TWISTIE | Section.TITLE_BAR);
		sctnParcelamento.setText("Parcelamento");
		sctnParcelamento.setExpanded(false);
		GridData gdSctnParcelamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdSctnParcelamento.heightHint = 240;
		sctnParcelamento.setLayoutData(gdSctnParcelamento);
		formToolkit.paintBordersFor(sctnParcelamento);
		
		Composite compositeParcelamento = formToolkit.createComposite(sctnParcelamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeParcelamento);
		sctnParcelamento.setClient(compositeParcelamento);
		compositeParcelamento.setLayout(new GridLayout(2, false));
		// n parcelas - data dt vencimento - table - Tot
		lblNumParcelas = new Label(compositeParcelamento, SWT.NONE);
		lblNumParcelas.setEnabled(false);
		lblNumParcelas.setText("Nº de Parc.");
		
		txtNumParcela = new NumberTextField(compositeParcelamento, SWT.BORDER);
		txtNumParcela.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Recomputes only when the field loses focus, not on each keystroke. A positive count
		// rebuilds the value as base plus parameter interest and refreshes the table. An empty
		// field drops every installment and restores the base amount. A count of 0 matches neither
		// branch and changes nothing.
		txtNumParcela.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				// The parse sits outside the try below, so an exception it throws is not caught by
				// that handler.
				if (!txtNumParcela.getText().isEmpty() && (Integer.parseInt(txtNumParcela.getText()) > 0)) {
					try {
	
						// Reading form and value first keeps formaPagamento.getForma current for
						// the parameter lookup and the due-date logic that follow.
						montarFormaPagamentoValor();
						numeroParcelas = Integer.parseInt(txtNumParcela.getText());
						// Zeroes juros and the interest field before the parameter interest is
						// computed, so the sum written below starts from fresh interest.
						resetValores();
						calcularJurosDescontoParametro();
						// Example: valorParametro 100 and juros 6 put 106 with two decimals in the
						// value field, and the table is then rebuilt from that amount.
						txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.add(juros))));
						
						atualizarParcelas();
						
					} catch (Exception ex) {
						log.error("Erro ao modificar o número de parcelas: " + ex.getMessage(), ex);
					}
				} else if (txtNumParcela.getText().isEmpty()) {
					resetValores();
					formaPagamento.getParcelas().clear();
					tvParcelas.setInput(formaPagamento.getParcelas());
					txtTotalParcelas.setText("");
					calcularJurosDescontoParametro();
					txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro)));
				}
			}
		});
		txtNumParcela.setEnabled(false);
		
		lblValorJuros = new Label(compositeParcelamento, SWT.NONE);
		lblValorJuros.setEnabled(false);
		formToolkit.adapt(lblValorJuros, true, true);
		lblValorJuros.setText("Valor Juros");
		
		txtJurosParcelamento = new MoneyTextField(compositeParcelamento, SWT.BORDER);
		// Applies typed interest at once: on each key release, the value becomes base plus
		// interest and the installments are recalculated.
		txtJurosParcelamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				
				// The installment field is checked for text before it is parsed, since the parse
				// is outside the try.
				if (!txtJurosParcelamento.getText().isEmpty() && !txtNumParcela.getText().isEmpty() && (Integer.parseInt(txtNumParcela.getText()) > 0)) {
					try {
						
	                    // Example: '1.250,50' becomes 1250.50 after the separators are swapped.
	                    juros = new BigDecimal(txtJurosParcelamento.getText().replace(".", "").replace(",", "."));
						// The base is captured only while valorParametro is zero. After that, base
						// 100,00 with typed '5' and then '5,5' gives 105,00 and then 105,50,
						// instead of adding onto the already raised value.
						if (valorParametro.signum() == 0 && !txtValor.getText().isEmpty())
							valorParametro = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
						txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valorParametro.add(juros))));
						atualizarParcelas();
						
					} catch (Exception ex) {
						log.error("Erro ao modificar os juros do parcelamento: " + ex.getMessage(), ex);
					}

				}
				
			}
		});
		// Stays disabled until ativarCamposParcelamento enables it for an installment form.
		txtJurosParcelamento.setEnabled(false);
		txtJurosParcelamento.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.adapt(txtJurosParcelamento, true, true);
		
		lblDataVenc = new Label(compositeParcelamento, SWT.NONE);
		lblDataVenc.setEnabled(false);
		lblDataVenc.setText("Data 1º Vencimento");
		
		// Starts at the crediário first due date; ativarCamposParcelamento replaces it with the
		// default for the chosen form.
		dtDataVencimento = new DateChooserComboAdapter(compositeParcelamento, SWT.BORDER, DateHelper.getVencimentoInicialCrediario());
		dtDataVencimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Leaving the date field rebuilds the installments from the chosen date. For card forms,
		// ajustarDataVencimento may replace that date with one taken from the machine's deposit
		// forecast.
		dtDataVencimento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				ajustarDataVencimento();
				atualizarParcelas();
				setValorTotal();
			}
		});
		dtDataVencimento.setEnabled(false);
		
		tvParcelas = new TableViewer(compositeParcelamento, SWT.FULL_SELECTION | SWT.BORDER);
		tableParcelas = tvParcelas.getTable();
		GridData gdTableParcelas = new GridData(SWT.FILL, SWT.CENTER, false, true, 2, 1);
		gdTableParcelas.heightHint = 60;
		tableParcelas.setLayoutData(gdTableParcelas);
		tableParcelas.setEnabled(false);
		tableParcelas.setLinesVisible(true);
		tableParcelas.setHeaderVisible(true);
		tvParcelas.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer shows formaPagamento's installment list; atualizarParcelas sets the input
		// again whenever that list is replaced.
		tvParcelas.setInput(formaPagamento.getParcelas());
		
		TableViewerColumn tvcParcela = new TableViewerColumn(tvParcelas, SWT.NONE);
		tvcParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParcelaPagamentoCreditoCliente) element).getNumeroParcela().toString();
			}
		});
		TableColumn tblclmnParcela = tvcParcela.getColumn();
		tblclmnParcela.setWidth(60);
		tblclmnParcela.setText("Parcela");
		
		TableViewerColumn tvcVencimento = new TableViewerColumn(tvParcelas, SWT.NONE);
		tvcVencimento.setEditingSupport(new EditarDataContasAuxiliar(tvParcelas));
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// DateFormat.getDateInstance follows the JVM default locale, so the date layout in
				// this column depends on it.
				return DateFormat.getDateInstance().format(((ParcelaPagamentoCreditoCliente) element).getDataVencimento());
			}
		});
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(80);
		tblclmnVencimento.setText("Vencimento");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvParcelas, SWT.NONE);
		tvcValor.setEditingSupport(new EditarValorContasAuxiliar(tvParcelas));
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Recomputing the total every time a value cell is drawn keeps txtTotalParcelas in
				// step with any refresh of the table.
				setValorTotal();
				return NumberFormat.getCurrencyInstance().format(((ParcelaPagamentoCreditoCliente) element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(75);
		tblclmnValor.setText("Valor");
		
		Label lblTotal = new Label(compositeParcelamento, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotal.setText("Total Parcelas");
		
		txtTotalParcelas = new NumberTextField(compositeParcelamento, SWT.BORDER);
		// Read-only; setValorTotal writes the currency-formatted sum of the installments here.
		txtTotalParcelas.setEditable(false);
		txtTotalParcelas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtTotalParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			
		
		sctnCheque = formToolkit.createSection(compositePagamento, Section.TWISTIE | Section.TITLE_BAR);
		// Disabled until ativarDesativar opens it for the cheque form.
		sctnCheque.setEnabled(false);
		sctnCheque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnCheque);
		sctnCheque.setText("Cheque");
		sctnCheque.setExpanded(true);
		
		Composite compositeCheque = formToolkit.createComposite(sctnCheque, SWT.NONE);
		formToolkit.paintBordersFor(compositeCheque);
		sctnCheque.setClient(compositeCheque);
		compositeCheque.setLayout(new GridLayout(4, false));
		
		Label lblCheque = new Label(compositeCheque, SWT.NONE);
		lblCheque.setText("Cheque");
		
		txtCheque = new Text(compositeCheque, SWT.BORDER);
		GridData gd_txtCheque = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCheque.widthHint = 120;
		txtCheque.setLayoutData(gd_txtCheque);
		formToolkit.adapt(txtCheque, true, true);
		txtCheque.setEnabled(false);
		
		Button btnSelecionarCheque = new Button(compositeCheque, SWT.NONE);
		// Offers the received cheques returned by findChequesRecebidosABaixarEmpresa. On OK, the
		// chosen cheque sets both the payment value and the value field, which the cheque layout
		// keeps disabled.
		btnSelecionarCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				List<ChequeRecebido> chequesRecebidos = new ChequeRecebidoService().findChequesRecebidosABaixarEmpresa();
				
				SelectionChequeRecebidoDialog scd = new SelectionChequeRecebidoDialog(chequesRecebidos);
				
				if (scd.open() == IDialogConstants.OK_ID) {
					setCheque(scd.getCheque());
					formaPagamento.setValor(cheque.getValor());
					txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(formaPagamento.getValor()));
				}
			}
		});
		btnSelecionarCheque.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCheque, true, true);
		
		Button btnLancarCheque = new Button(compositeCheque, SWT.NONE);
		// Registers a new cheque through EmissaoChequeRecebidoDialog, then uses it exactly like a
		// selected one.
		btnLancarCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EmissaoChequeRecebidoDialog dialog = new EmissaoChequeRecebidoDialog(false);
				if (dialog.open() == IDialogConstants.OK_ID) {
					setCheque(dialog.getCheque());
					formaPagamento.setValor(cheque.getValor());
					txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(formaPagamento.getValor()));
				}
			}
		});
		
		btnLancarCheque.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		formToolkit.adapt(btnLancarCheque, true, true);

		sctnOutros = formToolkit.createSection(compositePagamento, Section.TWISTIE | Section.TITLE_BAR);
		sctnOutros.setExpanded(false);
		sctnOutros.setEnabled(false);
		sctnOutros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnOutros);
		sctnOutros.setText("Outros");
		
		Composite compositeOutros = formToolkit.createComposite(sctnOutros, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutros);
		sctnOutros.setClient(compositeOutros);
		compositeOutros.setLayout(new GridLayout(4, false));
		
		// SWT sends a selection event to the radio that loses selection as well as to the one that
		// gains it, so each radio listener checks getSelection before acting.
		btnNaoMovimentarOutros = new Button(compositeOutros, SWT.RADIO);
		btnNaoMovimentarOutros.setSelection(true);
		GridData gd_btnNaoMovimentarOutros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gd_btnNaoMovimentarOutros.widthHint = 124;
		btnNaoMovimentarOutros.setLayoutData(gd_btnNaoMovimentarOutros);
		btnNaoMovimentarOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Not moving the bank drops any chosen account, so okPressed stores a null account
				// with NAO_MOVIMENTAR.
				if (btnNaoMovimentarOutros.getSelection()) {
					contaSelecionada = null;
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR);
					btnSelecionarBanco.setEnabled(false);
					txtOutrosBanco.setText("");
				}
			}
		});
		formToolkit.adapt(btnNaoMovimentarOutros, true, true);
		btnNaoMovimentarOutros.setText("Não movimentar");
		
		btnMovimentaBancoOutros = new Button(compositeOutros, SWT.RADIO);
		btnMovimentaBancoOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Choosing 'Banco' keeps any account already chosen; okPressed refuses to close
				// while contaSelecionada is still null.
				if (btnMovimentaBancoOutros.getSelection()) {
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.BANCO);
					btnSelecionarBanco.setEnabled(true);
				}
			}
		});
		formToolkit.adapt(btnMovimentaBancoOutros, true, true);
		btnMovimentaBancoOutros.setText("Banco");
		
		Label lblOutros = new Label(compositeOutros, SWT.NONE);
		lblOutros.setText("Banco");
		
		txtOutrosBanco = new Text(compositeOutros, SWT.BORDER);
		GridData gd_txtOutros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_txtOutros.widthHint = 120;
		txtOutrosBanco.setLayoutData(gd_txtOutros);
		formToolkit.adapt(txtOutrosBanco, true, true);
		txtOutrosBanco.setEnabled(false);
		
		btnSelecionarBanco = new Button(compositeOutros, SWT.NONE);
		btnSelecionarBanco.setEnabled(false);
		btnSelecionarBanco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// PIX opens the list of PIX-enabled accounts, and other forms open the general
				// bank account list. The text field is only updated when an account comes back.
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(cvFormas.getSelection());
				if (forma.equals(FormaPagamentoEnum.PIX)) 
					contaSelecionada = DialogHelper.openContasBancariaPixSelectionDialog();
				else 
					contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
				
				if (contaSelecionada != null)
					txtOutrosBanco.setText(contaSelecionada.getCodigoDescricao());
			}
		});
		btnSelecionarBanco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		formToolkit.adapt(btnSelecionarBanco, true, true);
		// Runs last because it touches widgets in every section; it makes the cash layout the
		// starting state.
		ativarDesativar(FormaPagamentoEnum.DINHEIRO);
		
		return area;
	}

	/**
	 * Copies the widgets into formaPagamento, validates by form and only then closes through
	 * super.okPressed; every early return leaves the dialog open with the user's input.
	 */
	@Override
	protected void okPressed() {
		
		// Must run first, because every check below reads the form and value set here.
		montarFormaPagamentoValor();
		
		// isMovimentar is set only for PIX, from the state of the 'Banco' radio.
		if (formaPagamento.getForma().equals(FormaPagamentoEnum.PIX)) 
			isMovimentar = btnMovimentaBancoOutros.getSelection();
		
		// An empty value field was read as zero by montarFormaPagamentoValor, so it is stopped
		// here as well.
		if (formaPagamento.getValor().compareTo(BigDecimal.ZERO) == 0) {
			setErrorMessage("O valor do pagamento deve ser maior que '0'");
			return;
		}
		
		// The cheque form needs a cheque from the select or issue buttons; without one, a warning
		// is shown and the dialog stays open.
		if (this.formaPagamento.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
			if (getCheque() == null) {
				NotifierHelper.notifyWarn("Atenção!", "Informe ou cadastre um cheque.");
				return;
			}
			formaPagamento.setCheque(getCheque());
		}
		
		// Others and PIX carry the account and the movement choice; choosing 'Banco' without an
		// account keeps the dialog open.
		if (formaPagamento.getForma().equals(FormaPagamentoEnum.OUTROS) || formaPagamento.getForma().equals(FormaPagamentoEnum.PIX)) {
			if (btnMovimentaBancoOutros.getSelection() && contaSelecionada == null) {
				setErrorMessage("Informe o banco para movimentar");	
				return;
			}
			formaPagamento.setContaBancaria(contaSelecionada);
			formaPagamento.setMovimentacaoOutro(movimentacaoOutro);
		}
			
		if (formaPagamento.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) ||
				formaPagamento.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
		
			// montarCartao sets numeroParcelas from the field, or to 1, before atualizarParcelas
			// needs it; a debit card also gets its installment list here.
			montarCartao();
			atualizarParcelas();
		}
		
		if (formaPagamento.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO) ||
			formaPagamento.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
			
			// The parameter lookup sets numeroParcelas before the installments are rebuilt.
			// resetValores then zeroes juros and reformats the value field, which no longer
			// changes the value formaPagamento took at the start.
			calcularJurosDescontoParametro();
			atualizarParcelas();
			resetValores();
		}
			
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		
		// Changes are reverted through EntityManagerHelper before the dialog closes with the
		// cancel code.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}
	
	
	/**
	 * String.format uses the default locale and HALF_UP rounding, so 3.456 gives '3.46' or '3,46'
	 * depending on that locale.
	 */
	public String formatarDouble(double valor) {
		return String.format("%.2f", valor);
	}

	
	/**
	 * An empty field counts as zero. Text that is still not a number after the separator swap
	 * throws NumberFormatException to the caller.
	 */
	private void montarFormaPagamentoValor() {
		
		FormaPagamentoEnum meio = (FormaPagamentoEnum) SelectionHelper.getObject(cvFormas.getSelection());
		BigDecimal valor = txtValor.getText().isEmpty() ? BigDecimal.ZERO : new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
		formaPagamento.setForma(meio);
		formaPagamento.setValor(valor);
	}

	/**
	 * A null selection leaves maquina null and the CNPJ text as it was; ativarDesativar clears
	 * that text before calling here.
	 */
	private void montaMaquina() {
		
		maquina = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
			
		if (maquina != null)
			txtCnpjCredenciadoraCartao.setText(maquina.getClienteFornecedor().getCpfCnpj());	
	}


	/**
	 * Copies the card inputs into formaPagamento. The local maquina is read straight from the
	 * combo and does not change the maquina field used by the installment calculation. An empty
	 * installment field counts as 1.
	 */
	private void montarCartao() {
		

		BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(cvBandeira.getSelection());
		MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
		numeroParcelas = Integer.parseInt(txtNumParcela.getText().isEmpty() ? "1" : txtNumParcela.getText());
		
		formaPagamento.setBandeira(bandeira.getDescricaoForma());
		formaPagamento.setBandeiraCartao(bandeira);
		formaPagamento.setMaquinaCartao(maquina);
		formaPagamento.setNumeroTransacao(txtNumAutorizacaoOperacao.getText());
		formaPagamento.setCnpjCredenciadora(txtCnpjCredenciadoraCartao.getText());
	}
	
	/**
	 * The branches are separate ifs, so a credit card passes through the card branch and then the
	 * credit-card branch. The authorization number and CNPJ are cleared on every change of form.
	 */
	private void ativarDesativar(FormaPagamentoEnum forma) {
		
		txtNumAutorizacaoOperacao.setText("");
		txtCnpjCredenciadoraCartao.setText("");
		
		if (forma.equals(FormaPagamentoEnum.CARTAOCREDITO) || forma.equals(FormaPagamentoEnum.CARTAODEBITO)) {
			comboBandeira.setEnabled(true);
			comboMaquina.setEnabled(true);
			txtNumAutorizacaoOperacao.setEnabled(true);
			montaMaquina();	
			sctnCartao.setExpanded(true);
			sctnCartao.setEnabled(true);
			// The field may still hold a count from an earlier form; only an empty field resets
			// numeroParcelas to 1.
			if (txtNumParcela.getText().isEmpty())
				numeroParcelas = 1;
			
			sctnParcelamento.setExpanded(false);
			sctnParcelamento.setEnabled(false);
			sctnCheque.setExpanded(false);
			sctnCheque.setEnabled(false);
			sctnOutros.setExpanded(false);
			sctnOutros.setEnabled(false);
			cleanCheque();
		}
			
		// Credit card adds installments. Form and value must reach formaPagamento before
		// ajustarDataVencimento and atualizarParcelas read the form.
		if (forma.equals(FormaPagamentoEnum.CARTAOCREDITO)) {
			sctnParcelamento.setExpanded(true);
			sctnParcelamento.setEnabled(true);
			ativarCamposParcelamento(forma);
			montarFormaPagamentoValor();
			ajustarDataVencimento();	
			atualizarParcelas();
			setValorTotal();
		}
		
		// Cash closes every section and forgets any chosen cheque.
		if (forma.equals(FormaPagamentoEnum.DINHEIRO)) {
			comboBandeira.setEnabled(false);
			comboMaquina.setEnabled(false);
			txtNumAutorizacaoOperacao.setEnabled(false);
			montaMaquina();
			sctnCartao.setExpanded(false);
			sctnParcelamento.setExpanded(false);
			sctnCartao.setEnabled(false);
			sctnParcelamento.setEnabled(false);
			sctnCheque.setEnabled(false);
			txtValor.setEnabled(false);
			sctnOutros.setEnabled(false);
			sctnOutros.setExpanded(false);
			sctnCheque.setExpanded(false);
			cleanCheque();			
		}
		
		// Cheque: the value comes only from the chosen cheque, so txtValor is disabled, and a
		// cheque chosen earlier stays in place.
		if (forma.equals(FormaPagamentoEnum.CHEQUE)) {
			comboBandeira.setEnabled(false);
			comboMaquina.setEnabled(false);
			txtNumAutorizacaoOperacao.setEnabled(false);
			montaMaquina();
			sctnCartao.setExpanded(false);
			sctnParcelamento.setExpanded(false);
			sctnCartao.setEnabled(false);
			sctnParcelamento.setEnabled(false);
			sctnCheque.setExpanded(true);
			sctnCheque.setEnabled(true);
			txtValor.setEnabled(false);
			sctnOutros.setExpanded(false);
			sctnOutros.setEnabled(false);
		}
		
		if (forma.equals(FormaPagamentoEnum.OUTROS) || forma.equals(FormaPagamentoEnum.PIX)) {
			comboBandeira.setEnabled(false);
			comboMaquina.setEnabled(false);
			txtNumAutorizacaoOperacao.setEnabled(false);
			montaMaquina();
			sctnCartao.setExpanded(false);
			sctnParcelamento.setExpanded(false);
			sctnCartao.setEnabled(false);
			sctnParcelamento.setEnabled(false);
			sctnCheque.setExpanded(false);
			sctnCheque.setEnabled(false);
			txtValor.setEnabled(true);
			sctnOutros.setExpanded(true);
			sctnOutros.setEnabled(true);
			
			// With zero PIX accounts or several, the radios and the account are left as they were.
			if (forma.equals(FormaPagamentoEnum.PIX)) {
				List<Conta> contas = new ContaService().getContasBancariasEmpresaPix();
				// With exactly one PIX account, it is preselected and the radio is set to move the
				// bank. movimentacaoOutro and the select-bank button are set to match the radio.
				if (contas.size() == 1) {
					txtOutrosBanco.setText(contas.get(0).getCodigoDescricao());
					setContaBancaria(contas.get(0));
					btnNaoMovimentarOutros.setSelection(false);
					btnMovimentaBancoOutros.setSelection(true);
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.BANCO);
					btnSelecionarBanco.setEnabled(true);
				}
			} else {
					txtOutrosBanco.setText("");
					setContaBancaria(null);
					btnNaoMovimentarOutros.setSelection(true);
					btnMovimentaBancoOutros.setSelection(false);
					setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR);
					btnSelecionarBanco.setEnabled(false);
			}
		}
		
		// Boleto and crediário open the installment fields with the crediário first due date, a
		// count of 1 when the field is empty, and a table built from the current value.
		if (forma.equals(FormaPagamentoEnum.BOLETO_BANCARIO) || forma.equals(FormaPagamentoEnum.CREDIARIO)) {
			comboBandeira.setEnabled(false);
			comboMaquina.setEnabled(false);
			txtNumAutorizacaoOperacao.setEnabled(false);
			montaMaquina();
			sctnCartao.setExpanded(false);
			sctnCartao.setEnabled(false);
			sctnOutros.setExpanded(false);
			sctnOutros.setEnabled(false);
			sctnParcelamento.setExpanded(true);
			sctnParcelamento.setEnabled(true);
			ativarCamposParcelamento(forma);
			if (txtNumParcela.getText().isEmpty())
				numeroParcelas = 1;
			
			montarFormaPagamentoValor();
			ajustarDataVencimento();	
			atualizarParcelas();
			setValorTotal();
			sctnParcelamento.setEnabled(true);
			sctnParcelamento.setExpanded(true);
			sctnCheque.setExpanded(false);
			sctnCheque.setEnabled(false);
			cleanCheque();
		}
		
	}

	/**
	 * Enables the installment inputs and sets the default first due date: credit card uses
	 * DateHelper's card date, crediário and boleto use its crediário date, and other forms keep
	 * the current date. The disposed check keeps the interest widgets from being touched once they
	 * are gone.
	 */
	public void ativarCamposParcelamento(FormaPagamentoEnum forma) {
		
		txtNumParcela.setEnabled(true);
		tableParcelas.setEnabled(true);
		dtDataVencimento.setEnabled(true);
		lblDataVenc.setEnabled(true);
		lblNumParcelas.setEnabled(true);
		if ((!lblValorJuros.isDisposed()) && (!txtJurosParcelamento.isDisposed())) {
			lblValorJuros.setEnabled(true);
			txtJurosParcelamento.setEnabled(true);
		}
		
		if (forma.equals(FormaPagamentoEnum.CARTAOCREDITO)) 
			dtDataVencimento.setValue(DateHelper.getVencimentoInicialCartaoCredito());
		else if(forma.equals(FormaPagamentoEnum.CREDIARIO) || forma.equals(FormaPagamentoEnum.BOLETO_BANCARIO))
			dtDataVencimento.setValue(DateHelper.getVencimentoInicialCrediario());
	}
	
	/**
	 * F7 jumps to the form combo and F6 to the value field. Any released key also clears the error
	 * message, so an error from okPressed disappears as soon as the user types.
	 */
	public void atalhosPadrao(KeyEvent e) {
		if (e.keyCode == SWT.F7) {
			comboFormas.forceFocus();
		}
		if (e.keyCode == SWT.F6) {
			txtValor.forceFocus();
		}
		setErrorMessage(null);
	}
	
	
	/**
	 * OK is created as the default button, and both buttons carry the F6/F7 shortcuts.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button buttonOk = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		buttonOk.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/check16.png"));
		
		buttonOk.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
		button.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/cancelar16.png"));
		button.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
	}
	
	/**
	 * Reads the base amount again from txtValor and refreshes the matching parameter. Interest is
	 * computed only when temJurosDesconto is set and the parameter has positive juros. With a
	 * percentage, interest is MoneyHelper.calcularValorPercentual times numeroParcelas; otherwise
	 * it is the fixed juros times numeroParcelas. For example, fixed juros 2,00 with 3
	 * installments gives 6,00, which is shown in the interest field.
	 */
	protected void calcularJurosDescontoParametro() {
		
		try {			
			
			valorParametro = txtValor.getText().isEmpty() ? BigDecimal.ZERO : new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
			verificaParametroFormaPagamento();
		} catch (NumberFormatException ex) {
			log.error("Erro ao calcular juros/descontos " + ex.getMessage(), ex);
		}
		
		if (!this.temJurosDesconto)
			return;
			
		BigDecimal valor = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
	
		if (parametroFormaPagamento != null && parametroFormaPagamento.getJuros() != null &&
			parametroFormaPagamento.getJuros().compareTo(BigDecimal.ZERO) > 0 ) {
			
			if (parametroFormaPagamento.getUsarPorcentagem()) {
				if (valorParametro.compareTo(valor) <= 0)
					juros = (MoneyHelper.calcularValorPercentual(valorParametro, parametroFormaPagamento.getJuros()).multiply(new BigDecimal(numeroParcelas.intValue())));
				else
					juros = (MoneyHelper.calcularValorPercentual(valor, parametroFormaPagamento.getJuros()).multiply(new BigDecimal(numeroParcelas.intValue())));
			} else
				juros = parametroFormaPagamento.getJuros().multiply(new BigDecimal(numeroParcelas.intValue()));

			txtJurosParcelamento.setText(FormatterHelper.getDecimalFormatDuasCasas().format(juros));
		}
	}
	
	/**
	 * Builds a query for the current form and logged company and keeps the first match. Forms
	 * other than credit card, debit card and crediário are looked up as AVISTA. For those three, a
	 * count of 1 gives AVISTA and any other count APRAZO, while an empty field sets the count to 1
	 * with no tipo. Also sets numeroParcelas as a side effect, and needs formaPagamento's form to
	 * be set.
	 */
	protected void verificaParametroFormaPagamento() {
		
		// Cleared first, so that no stale match remains when nothing is found.
		this.parametroFormaPagamento = null;
		ParametroFormaPagamento param = new ParametroFormaPagamento();
		
		param.setForma(formaPagamento.getForma());
		
		if (!formaPagamento.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) &&
			!formaPagamento.getForma().equals(FormaPagamentoEnum.CARTAODEBITO) &&
			!formaPagamento.getForma().equals(FormaPagamentoEnum.CREDIARIO))
			param.setTipo(TipoPagamentoParametrosEnum.AVISTA);
		else {
			if (txtNumParcela.getText().isEmpty())
				numeroParcelas = 1;
			else {
				numeroParcelas = Integer.parseInt(txtNumParcela.getText());	
				
				if (numeroParcelas.compareTo(1) != 0)
					param.setTipo(TipoPagamentoParametrosEnum.APRAZO);
				else 
					param.setTipo(TipoPagamentoParametrosEnum.AVISTA);
			}
					
			param.setParcelas(new BigDecimal(numeroParcelas.intValue()));
		}
		
		param.setEmpresa(EmpresaHelper.getEmpresaLogada());
		List<ParametroFormaPagamento> parametros = new ParametroFormaPagamentoService().verificaParametroCadastrado(param, false);
		if (!parametros.isEmpty())
			this.parametroFormaPagamento = parametros.get(0);
	}
	
	/**
	 * Rounds the amount in the value field to two decimals without lowering it, then zeroes juros.
	 */
	protected void resetValores() {
		
		try {		
			BigDecimal valor = txtValor.getText().isEmpty() ? BigDecimal.ZERO : new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
			txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor)));
			resetValoresJuros();

		} catch (NumberFormatException ex) {
			log.error("Erro ao modificar o número de parcelas: " + ex.getMessage(), ex);
		}
	}
	
	protected void resetValoresJuros() {
		
		this.juros = BigDecimal.ZERO;
		// The disposed check lets this run even after the interest widget is gone.
		if (!txtJurosParcelamento.isDisposed())
			txtJurosParcelamento.setText(FormatterHelper.getDecimalFormatDuasCasas().format(juros));
	}

	/**
	 * Rebuilds the installments through FormaPagamentoViewModel.calcularParcelas from value,
	 * numeroParcelas, due date, form and machine. It then writes the count back to the field and
	 * refreshes the table and total. numeroParcelas must be non-null; with no form yet, the old
	 * list is shown.
	 */
	protected void atualizarParcelas() {
		BigDecimal valor = txtValor.getText().isEmpty() ? BigDecimal.ZERO : new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
		
		// Sets dataVencimento, which the calculation just below uses.
		ajustarDataVencimento();
		
		if (formaPagamento.getForma() != null)
			formaPagamento.setParcelas(FormaPagamentoViewModel.calcularParcelas(valor, numeroParcelas.intValue(), dataVencimento, formaPagamento.getForma(), maquina));
		
		txtNumParcela.setText(numeroParcelas != null ? numeroParcelas.toString() : "");
		tvParcelas.setInput(formaPagamento.getParcelas());
		tvParcelas.refresh();		
		setValorTotal();
	}

	
	/**
	 * Sums the installment values in the default locale's currency format; for example, 33,33 +
	 * 33,33 + 33,34 shows as 100. A null list leaves the total untouched.
	 */
	public void setValorTotal() {	
		BigDecimal valor = BigDecimal.ZERO;
		if (formaPagamento.getParcelas() == null)
			return;
		
		for (ParcelaPagamentoCreditoCliente dupli : formaPagamento.getParcelas())
			valor = valor.add(dupli.getValor());
			
		txtTotalParcelas.setText(NumberFormat.getCurrencyInstance().format(valor));
	}
	
	/**
	 * Starts from the date widget, or from today when the widget is gone. For card forms, a
	 * machine parameter valid now for the form, count and machine replaces that date with today
	 * plus its deposit forecast days. For example, a 30-day forecast gives today + 30, whatever
	 * the widget shows.
	 */
	private void ajustarDataVencimento() {
		
		this.dataVencimento = LocalDate.now();
		if (dtDataVencimento != null && !dtDataVencimento.isDisposed())
			this.dataVencimento = dtDataVencimento.getValue().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		
		if (formaPagamento != null && formaPagamento.getForma() != null && (formaPagamento.getForma().equals(FormaPagamentoEnum.CARTAODEBITO) ||
				formaPagamento.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO))) {
			// numeroParcelas is unboxed here, so it must be set before any card form reaches this
			// line.
			ParametroMaquina parametroMaquinaByVigencia = new ParametroMaquinaService().findParametroMaquinaByVigencia(TipoCreditoEnum.getTipoCreditoByFormaPagamento(formaPagamento.getForma(), numeroParcelas), maquina, new Date(), new Long(numeroParcelas.intValue()));
			if (parametroMaquinaByVigencia != null && parametroMaquinaByVigencia.getPrevisaoDiasDeposito() != null) {
				this.dataVencimento = LocalDate.now();
				this.dataVencimento = dataVencimento.plusDays(parametroMaquinaByVigencia.getPrevisaoDiasDeposito());
			}
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(350, 673);
	}

	/**
	 * Read by the caller after OK; its contents reflect the last run of okPressed.
	 */
	public FormaPagamentoCreditoCliente getFormaPagamento() {
		return formaPagamento;
	}
	
	@Override
	public String getTitleDialog() {
		return "Forma de Pagamento";		
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar a forma de pagamento";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("venda/money32.png");
	}
	
	
	/**
	 * Shows 'client name - number - value', or 'number - value' when there is no client, with the
	 * value in the default locale's currency format.
	 */
	private void setCheque(ChequeRecebido cheque) {
		
		this.cheque = cheque;
		
		String chequeTexto = cheque.getCliente() != null ? cheque.getCliente().getNome() + " - " : "";
		chequeTexto += cheque.getNumero();
		chequeTexto += " - " + DecimalFormat.getCurrencyInstance().format(cheque.getValor());
		txtCheque.setText(chequeTexto);
	}
	
	public ChequeRecebido getCheque() {
		return cheque;
	}
	
	/**
	 * Forgets the cheque and enables the value field again after the cheque layout disabled it.
	 */
	private void cleanCheque() {
		
		this.cheque = null;
		this.txtCheque.setText("");
		this.txtValor.setEnabled(true);
	}

	/**
	 * True only after OK on PIX with 'Banco' chosen.
	 */
	public boolean isMovimentar() {
		
		return isMovimentar;
	}

	public MovimentacaoPagamentoOutroEnum getMovimentacaoOutro() {
		return movimentacaoOutro;
	}
	
	public void setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum movimentacaoOutro) {
		this.movimentacaoOutro = movimentacaoOutro;
	}
	
	/**
	 * Used by ativarDesativar to preselect the single PIX account or to clear the account for the
	 * others form.
	 */
	public void setContaBancaria(Conta contaBancaria) {
		
		this.contaSelecionada = contaBancaria;
	}
}
