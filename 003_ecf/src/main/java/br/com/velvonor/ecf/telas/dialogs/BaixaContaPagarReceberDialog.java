/*
 * Records the settlement (baixa) of one ContaPagarReceber in a modal SWT/JFace dialog. The dialog
 * shows the account's fixed data and collects the settlement date, ledger account, group, origin,
 * category, juros, multa, desconto and final value, and it recomputes valorPago live. Every
 * handler edits the same entity in place and then rebuilds the data binding, which copies the
 * entity back into the widgets. On OK it validates, records history, may split a partial payment
 * into a new account and saves. It then creates a cash movement when isCaixaContaBaixa holds and a
 * bank movement otherwise, followed by duplicata, receipt and boleto steps. Cancel and closing the
 * shell revert pending entity-manager changes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.CampoHistoricoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.google.common.collect.Lists;
import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The single ContaPagarReceber passed to the constructor is the model for the whole dialog life.
 * Widgets never hold state of their own for long: calculations write to the entity, then
 * initDataBinding pushes the entity back into every bound widget.
 */
public class BaixaContaPagarReceberDialog extends VelvonorDialog { 

	/**
	 * Built at field initialisation so the toolkit already exists when createDialogArea adapts
	 * widgets and creates composites and the section with it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(BaixaContaPagarReceberDialog.class);
	private Text txtConta;
	private ComboViewer cvPagarReceber;
	/**
	 * Read only in buttonPressed, to decide whether a paid duplicata gets juros, desconto or
	 * neither. Nothing in this class changes it apart from setJurosDesconto, so it stays zero
	 * unless a caller sets it.
	 */
	private BigDecimal jurosDesconto = BigDecimal.ZERO;
	/**
	 * Like valorBaixa below, it is only touched by its getter and setter; the values the dialog
	 * computes live on the entity instead.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	private BigDecimal valorBaixa = BigDecimal.ZERO;
	/**
	 * Holds one snapshot per CampoHistoricoContaPagarReceberEnum constant, all taken in the
	 * constructor before any edit. On OK each one is compared with the edited entity to log the
	 * fields that changed.
	 */
	private List<HistoricoContaPagarReceber> historicos = Lists.newArrayList();

	private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
	private MovimentacaoCaixaService caixaService = new MovimentacaoCaixaService();
	private MoneyTextField txtValorConta;
	private DataBindingContext bindingContext;
	private Text txtObservacao;
	/**
	 * Starts as the moment the dialog is built. prepararConta copies it into dataPagamento and the
	 * date chooser's selection listener replaces it. Validation passes this field, not the
	 * entity's date, to CaixaHelper.verificaBaixa.
	 */
	private Date dataBaixa = new Date();

	private Combo comboTipoBaixa;
	/**
	 * Holds 0 for a total settlement and 1 for a partial one. It equals the tipo baixa combo index
	 * because that combo's input is the list 0, 1.
	 */
	private int tipoBaixa = 0;
	private MoneyTextField txtDesconto;
	private MoneyTextField txtMulta;
	private MoneyTextField txtJuro;
	private Text txtNrDocumento; 
	private Text txtCliente; 
	private Text txtDataVencimento;
	private Label lblValorBaixa;
	private MoneyTextField txtValorTotal;
	private MoneyTextField txtValorContaFinal;
	private ContaPagarReceber contaPagarReceber;
	private Button btnActualizarJuro;
	private Button btnActualizarMulta;
	private MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();
	private Text txtGrupo;
	private Text txtNatureza;
	private Button btnSelecionarNatureza;
	private Button btnSelecionar;
	private DateChooserComboAdapter dateChooseDataBaixa;

	private Button btnRCifrao;
	private Button btnAtualizarDesconto;
	/**
	 * False makes calcularTotalEvent treat juros, multa and desconto as absolute amounts. True
	 * makes them percentages of the account value. Only the R$ radio listener changes it.
	 */
	private boolean porcentagem = false;
	private Text txtOrigem;
	/**
	 * Captured once in the constructor and never updated. It is the lower bound for the Valor da
	 * Conta field, the value used when that field reads zero, and the value restored in partial
	 * mode.
	 */
	private BigDecimal valorContaOriginal = null;
	
	
	/**
	 * Becomes true the first time the Valor da Conta field loses focus. Until then, a resolved
	 * account value of zero or less in total mode falls back to the entity's current valor. For
	 * example, an account opened at 0,00 where the user types 150,00 into Valor still totals
	 * 150,00.
	 */
	private boolean isValorContaFinalInserido = false;

	/**
	 * The shell gets close, title and border styles only, so it is not resizable. The account's
	 * valor must be non-null, because it is stored here and compared with zero when the widgets
	 * are built.
	 */
	public BaixaContaPagarReceberDialog(ContaPagarReceber conta) {
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER);
		this.contaPagarReceber = conta;
		valorContaOriginal = conta.getValor();
		// Each snapshot is created before any widget or calculation touches the entity, so it
		// holds the values the account had when the dialog opened.
		for (CampoHistoricoContaPagarReceberEnum campo : CampoHistoricoContaPagarReceberEnum.values()) {
			this.historicos.add(new HistoricoContaPagarReceber(contaPagarReceber,campo));
		}
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds the header fields, then the settlement section, then the observation box, and
		// only afterwards runs the first calculations and binding. The calculations read widgets
		// such as txtValorContaFinal and lblValorBaixa, so they must come after every widget
		// exists.
		final Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gl_area = new GridLayout(1, false);
		gl_area.marginHeight = 0;
		area.setLayout(gl_area);

		setTituloSection("Dados da conta");

		// Lays out four columns: document number, type, value and due date on the first row, then
		// the payer or receiver spanning all four.
		Composite compositeFiltro = formToolkit.createComposite(area, SWT.NONE);
		compositeFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 9, 1));
		formToolkit.paintBordersFor(compositeFiltro);
		GridLayout gl_compositeFiltro = new GridLayout(4, false);
		gl_compositeFiltro.marginHeight = 0;
		compositeFiltro.setLayout(gl_compositeFiltro);

		/* NR. DOC */
		Composite compositeNrDoc = formToolkit.createComposite(compositeFiltro,SWT.NONE);
		compositeNrDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeNrDoc);
		GridLayout gl_compositeNrDoc = new GridLayout(1, false);
		gl_compositeNrDoc.verticalSpacing = 2;
		gl_compositeNrDoc.marginHeight = 0;
		compositeNrDoc.setLayout(gl_compositeNrDoc);

		Label lblNrdoc = new Label(compositeNrDoc, SWT.NONE);
		lblNrdoc.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblNrdoc, true, true);
		lblNrdoc.setText("Nº Doc.");

		txtNrDocumento = new Text(compositeNrDoc, SWT.BORDER);
		txtNrDocumento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// Read-only and disabled; no binding or handler in this class writes to it.
		txtNrDocumento.setEditable(false);
		txtNrDocumento.setEnabled(false);
		GridData gdtxtNrDocumento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtNrDocumento.widthHint = 64;
		txtNrDocumento.setLayoutData(gdtxtNrDocumento);
		formToolkit.adapt(txtNrDocumento, true, true);

		/* PAGAR RECEBER */
		Composite compositeTipo = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		compositeTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeTipo);
		GridLayout gl_compositeTipo = new GridLayout(1, false);
		gl_compositeTipo.verticalSpacing = 2;
		gl_compositeTipo.marginHeight = 0;
		compositeTipo.setLayout(gl_compositeTipo);

		Label lblTipo = new Label(compositeTipo, SWT.NONE);
		lblTipo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");


		// Lists every PagarReceberEnum value and shows each one's getDescricao. Its selection is
		// bound to the entity's tipo, and alteraNomenclatura reads it to relabel the payment
		// field.
		cvPagarReceber = new ComboViewer(compositeTipo, SWT.READ_ONLY);
		cvPagarReceber.setContentProvider(ArrayContentProvider.getInstance());
		cvPagarReceber.setInput(PagarReceberEnum.values());
		cvPagarReceber.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PagarReceberEnum) element).getDescricao();
			}
		});

		Combo comboPagarReceber = cvPagarReceber.getCombo();
		comboPagarReceber.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		comboPagarReceber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		// The type is shown but cannot be changed here, because the category checks and the
		// cash-balance check depend on the account's existing tipo.
		comboPagarReceber.setEnabled(false);

		/* VALOR */
		Composite compositeVlr = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		compositeVlr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeVlr);
		GridLayout gl_compositeVlr = new GridLayout(1, false);
		gl_compositeVlr.verticalSpacing = 2;
		gl_compositeVlr.marginHeight = 0;
		compositeVlr.setLayout(gl_compositeVlr);

		Label lblValor = new Label(compositeVlr, SWT.NONE);
		lblValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValorConta = new MoneyTextField(compositeVlr, SWT.BORDER);
		txtValorConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// On leaving the field, the typed text is parsed into the entity's valor and the totals
		// are recomputed. If parsing fails, the error is logged and shown as the dialog message,
		// and valor keeps its old value.
		txtValorConta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					contaPagarReceber.setValor(FormatterHelper.parseBigDecimal(txtValorConta.getText()));
					calcularTotalEvent();
				} catch (ParseException ex) {
					log.error(ex);
					setErrorMessage(ex.getMessage());
				}
			}
		});
		GridData gd_txtValorConta = new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1);
		gd_txtValorConta.widthHint = 77;
		txtValorConta.setLayoutData(gd_txtValorConta);
		// Editable only when the account arrives with a zero value. compareTo ignores scale, so
		// 0.00 also enables it, while any non-zero amount locks the field.
		txtValorConta.setEnabled(contaPagarReceber.getValor().compareTo(BigDecimal.ZERO) == 0);

		/* VENCIMENTO */
		Composite compositeDtVenc = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		compositeDtVenc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeDtVenc);
		GridLayout gl_compositeDtVenc = new GridLayout(3, false);
		gl_compositeDtVenc.verticalSpacing = 2;
		gl_compositeDtVenc.marginHeight = 0;
		compositeDtVenc.setLayout(gl_compositeDtVenc);

		Label lblDataVencimento = new Label(compositeDtVenc, SWT.NONE);
		lblDataVencimento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDataVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataVencimento, true, true);
		lblDataVencimento.setText("Data Vencimento");

		Label lblEspacandoLabels = new Label(compositeDtVenc, SWT.NONE);

		// Only the formatted wrapper's Text control is kept. The due date reaches it through the
		// binding's date-to-string converter.
		txtDataVencimento = new VelvonorFormattedDateText(compositeDtVenc, SWT.BORDER).getControl();
		txtDataVencimento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtDataVencimento.setEnabled(false);
		txtDataVencimento.setEditable(false);
		formToolkit.adapt(txtDataVencimento, true, true);
		GridData gdtxtDataVencimento = new GridData(SWT.FILL, SWT.CENTER, true,false, 3, 1);
		gdtxtDataVencimento.widthHint = 84;
		txtDataVencimento.setLayoutData(gdtxtDataVencimento);

		/* CLIENTE FORNECEDOR */
		Composite compositeCliente = formToolkit.createComposite(compositeFiltro, SWT.NONE);
		GridData gd_compositeCliente = new GridData(SWT.FILL, SWT.CENTER, true,false, 4, 1);
		gd_compositeCliente.widthHint = 424;
		compositeCliente.setLayoutData(gd_compositeCliente);
		formToolkit.paintBordersFor(compositeCliente);
		GridLayout gl_compositeCliente = new GridLayout(3, false);
		gl_compositeCliente.verticalSpacing = 2;
		gl_compositeCliente.marginHeight = 0;
		compositeCliente.setLayout(gl_compositeCliente);

		Label lblCliente = new Label(compositeCliente, SWT.NONE);
		lblCliente.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Pagador/Recebedor");

		new Label(compositeCliente, SWT.NONE);

		Label lblEspacandoCep = new Label(compositeCliente, SWT.NONE);

		txtCliente = new Text(compositeCliente, SWT.BORDER);
		txtCliente.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtCliente.setEnabled(false);
		txtCliente.setEditable(false);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gd_txtCliente.widthHint = 406;
		txtCliente.setLayoutData(gd_txtCliente);
		formToolkit.adapt(txtCliente, true, true);

		// The section's client is a two-column grid that fills row by row. The rows hold tipo
		// baixa and date, group and origin, account and category, the R$/% choice and a blank
		// cell, juros with multa and desconto, and finally Valor da Conta and the payment value.
		Section sctnBaixa = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnBaixa.setToolTipText("\r\n");
		GridData gdsctnBaixa = new GridData(GridData.FILL_BOTH);
		gdsctnBaixa.horizontalSpan = 9;
		gdsctnBaixa.widthHint = 520;
		gdsctnBaixa.heightHint = 294;
		sctnBaixa.setLayoutData(gdsctnBaixa);
		formToolkit.paintBordersFor(sctnBaixa);
		sctnBaixa.setText("Baixa da conta");
		sctnBaixa.setExpanded(true);

		Composite compositeDados = formToolkit.createComposite(sctnBaixa, SWT.NONE);
		formToolkit.paintBordersFor(compositeDados);
		sctnBaixa.setClient(compositeDados);

		GridLayout gl_compositeDados = new GridLayout(2, false);
		gl_compositeDados.marginHeight = 0;
		compositeDados.setLayout(gl_compositeDados);
		GridData gd_compositeBaixa = new GridData(SWT.LEFT, SWT.CENTER, false,false);
		gd_compositeBaixa.widthHint = 260;
		compositeDados.setLayoutData(gd_compositeBaixa);
		compositeDados.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		formToolkit.paintBordersFor(compositeDados);

		GridData gdtxtDataBaixa = new GridData(SWT.LEFT, SWT.CENTER, false,false);
		gdtxtDataBaixa.widthHint = 62;

		Composite compositeTBaixa = formToolkit.createComposite(compositeDados, SWT.NONE);
		compositeTBaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeTBaixa);
		GridLayout gl_compositeTBaixa = new GridLayout(2, false);
		gl_compositeTBaixa.verticalSpacing = 2;
		gl_compositeTBaixa.marginHeight = 0;
		compositeTBaixa.setLayout(gl_compositeTBaixa);

		Label lblTipoBaixa = new Label(compositeTBaixa, SWT.NONE);
		lblTipoBaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblTipoBaixa, true, true);
		lblTipoBaixa.setText("Tipo Baixa");

		new Label(compositeTBaixa, SWT.NONE);

		// Offers the integers 0 and 1. The label provider shows 0 as Total and anything else as
		// Parcial, so the list index and the stored code are the same number.
		ComboViewer cvTipoBaixa = new ComboViewer(compositeTBaixa, SWT.READ_ONLY);
		cvTipoBaixa.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoBaixa.setInput(Arrays.asList(0, 1));
		cvTipoBaixa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if ((Integer) element == 0) {
					return "Total";
				}
				return "Parcial";

			}
		});

		comboTipoBaixa = cvTipoBaixa.getCombo();
		comboTipoBaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(comboTipoBaixa, true, true);
		GridData gd_comboTipoBaixa = new GridData(SWT.LEFT, SWT.CENTER, false,false, 1, 1);
		gd_comboTipoBaixa.widthHint = 80;
		comboTipoBaixa.setLayoutData(gd_comboTipoBaixa);
		comboTipoBaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection index is used directly as tipoBaixa because the combo lists 0 then
				// 1. calcularTotalParcial then toggles the fields and resets juros and multa.
				tipoBaixa = comboTipoBaixa.getSelectionIndex();
				calcularTotalParcial();
			}
		});
		comboTipoBaixa.setEnabled(true);
		// Selecting programmatically does not fire the selection listener, so validTipoBaixa does
		// not run at startup. The fields start in their constructed enabled state, which matches
		// total mode.
		comboTipoBaixa.select(tipoBaixa);

		new Label(compositeTBaixa, SWT.NONE);

		Composite compositeDataBaixa = formToolkit.createComposite(compositeDados, SWT.NONE);
		compositeDataBaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeDataBaixa);
		GridLayout gl_compositeDataBaixa = new GridLayout(1, false);
		gl_compositeDataBaixa.verticalSpacing = 2;
		gl_compositeDataBaixa.marginHeight = 0;
		compositeDataBaixa.setLayout(gl_compositeDataBaixa);

		Label lblDataBaixa = new Label(compositeDataBaixa, SWT.NONE);
		lblDataBaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDataBaixa, true, true);
		lblDataBaixa.setText("Data da Baixa");

		dateChooseDataBaixa = new DateChooserComboAdapter(compositeDataBaixa,
				SWT.BORDER);
		dateChooseDataBaixa.getControl().setFont(
				SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_dateChooseDataBaixa = new GridData(SWT.FILL, SWT.CENTER,false, false, 1, 1);
		gd_dateChooseDataBaixa.widthHint = 110;
		dateChooseDataBaixa.setLayoutData(gd_dateChooseDataBaixa);
		dateChooseDataBaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10,SWT.NORMAL));
		// Choosing a date only updates dataBaixa, the value later checked by
		// CaixaHelper.verificaBaixa. A date that cannot be parsed is printed and the previous
		// dataBaixa stays.
		dateChooseDataBaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					if (dateChooseDataBaixa.getText().replace("/", "").trim() != null) {
						dataBaixa = FormatterHelper.parseDate(dateChooseDataBaixa.getText());
					} else {
						contaPagarReceber.setDataPagamento(null);
					}
				} catch (ParseException e1) {
					System.out.println(e1.getMessage());
				}

			}
		});

		// In total mode, leaving the date chooser copies the date into dataPagamento. It then
		// reruns calcularPorcentagemReais, so juros is recalculated for the new date and valorPago
		// follows. In partial mode, leaving the chooser changes nothing.
		dateChooseDataBaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (tipoBaixa == 0) {
					try {
						if (dateChooseDataBaixa.getText().replace("/", "").trim() != null) {
							contaPagarReceber.setDataPagamento(FormatterHelper.parseDate(dateChooseDataBaixa.getText()));
						} else {
							contaPagarReceber.setDataPagamento(null);
						}
						calcularPorcentagemReais();
					} catch (ParseException e1) {
						System.out.println(e1.getMessage());
					}
				}
			}
		});

		// Requests focus on the date chooser while the dialog is still being built, so it is the
		// first field the user edits.
		dateChooseDataBaixa.forceFocus();
		formToolkit.adapt(dateChooseDataBaixa, true, true);

		/* Grupo */
		Composite compositeGrupo = formToolkit.createComposite(compositeDados, SWT.NONE);
		compositeGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeGrupo);
		GridLayout gl_compositeGrupo = new GridLayout(2, false);
		gl_compositeGrupo.verticalSpacing = 2;
		gl_compositeGrupo.marginHeight = 0;
		compositeGrupo.setLayout(gl_compositeGrupo);

		Label lblGrupo = new Label(compositeGrupo, SWT.NONE);
		lblGrupo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblGrupo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblGrupo, true, true);
		lblGrupo.setText("Grupo");

		txtGrupo = new Text(compositeGrupo, SWT.BORDER);
		txtGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtGrupo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// Enter looks up the typed group code. Setting doit to false consumes the Return
		// traversal, so Enter does not also trigger the dialog's default OK button.
		txtGrupo.addTraverseListener((e) -> {
			if(e.detail == SWT.TRAVERSE_RETURN){
				e.doit = false;
				String codigo = String.valueOf(txtGrupo.getText().trim());
				if (codigo != null && !codigo.isEmpty()) {
					// The lookup runs only when the text differs from the current group's
					// codigoDescricao. After rebinding the field shows exactly that string, so
					// pressing Enter again on an unchanged field skips the service call.
					if (contaPagarReceber.getGrupoDespesaReceita() == null
							|| (contaPagarReceber.getGrupoDespesaReceita() != null
									&& !contaPagarReceber.getGrupoDespesaReceita().getCodigoDescricao().equals(txtGrupo.getText().trim()))) {
						try {
							// The code must parse as a Long. Text like abc raises
							// NumberFormatException, which clears the group and keeps focus here.
							// A numeric code with no matching group also clears the group, but
							// focus moves on.
							GrupoDespesaReceita grupo = new GrupoDespesaReceitaService().findByCodigo(new Long(codigo));
							if (grupo != null) {
								contaPagarReceber.setGrupoDespesaReceita(grupo);
							} else {
								contaPagarReceber.setGrupoDespesaReceita(null);
							}
						} catch (NumberFormatException e1) {
							NotifierHelper.notifyErro("Ocorreu um erro","Grupo informado é invalido");
							contaPagarReceber.setGrupoDespesaReceita(null);
							// Returning before rebinding leaves the rejected text visible for
							// correction while the entity's group is already null.
							txtGrupo.forceFocus();
							return;
						}
					}
				} else {
					contaPagarReceber.setGrupoDespesaReceita(null);
				}
				// A fresh binding context copies the entity into all bound widgets, so this field
				// now shows the found group's codigoDescricao or becomes empty. Focus then moves
				// to the category field.
				bindingContext = initDataBinding();
				txtNatureza.forceFocus();
				txtNatureza.selectAll();
			}
		});

		txtGrupo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtGrupo.selectAll();
			}
		});
		txtGrupo.setMessage("Informe o código pressione Enter(↵) ou selecione o Grupo desejado!");
		formToolkit.adapt(txtGrupo, true, true);

		Button btnSelecionarGrupo = new Button(compositeGrupo, SWT.NONE);
		btnSelecionarGrupo.setFont(SWTResourceManager.getFont("Segoe UI", 10,SWT.NORMAL));
		btnSelecionarGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The selection dialog returns null when nothing is chosen. In that case the
				// current group, binding and focus all stay as they were.
				GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();

				if (grupoSelecionado != null) {
					contaPagarReceber.setGrupoDespesaReceita(grupoSelecionado);
					bindingContext = initDataBinding();
					txtNatureza.forceFocus();
					txtNatureza.selectAll();

				}

			}
		});

		btnSelecionarGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarGrupo, true, true);

		/* Origem */
				Composite compositeOrigem = formToolkit.createComposite(compositeDados, SWT.NONE);
				compositeOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
				formToolkit.paintBordersFor(compositeOrigem);
				GridLayout gl_compositeOrigem = new GridLayout(2, false);
				gl_compositeOrigem.verticalSpacing = 2;
				gl_compositeOrigem.marginHeight = 0;
				compositeOrigem.setLayout(gl_compositeOrigem);

				Label label = new Label(compositeOrigem, SWT.NONE);
				label.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
				label.setText("Origem");
				formToolkit.adapt(label, true, true);

				new Label(compositeOrigem, SWT.NONE);

				txtOrigem = new Text(compositeOrigem, SWT.BORDER);
				txtOrigem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
				txtOrigem.setMessage("Informe o código pressione Enter(↵) ou selecione a Origem desejada!");
				txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
				formToolkit.adapt(txtOrigem, true, true);

				Button btnSelecionarOrigem = new Button(compositeOrigem, SWT.NONE);
				btnSelecionarOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,false, 1, 1));
				btnSelecionarOrigem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
				btnSelecionarOrigem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Origem origem = DialogHelper.openOrigemSelectionDialog();

						// A chosen origin is stored and rebound, and focus jumps to the category
						// field. Cancelling the selection dialog leaves the current origin.
						if (origem != null) {
							contaPagarReceber.setOrigem(origem);
							bindingContext = initDataBinding();
							txtNatureza.forceFocus();
							txtNatureza.selectAll();
						}
					}
				});

				btnSelecionarOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());
				formToolkit.adapt(btnSelecionarOrigem, true, true);
		/* CONTA */
		Composite compositeConta = formToolkit.createComposite(compositeDados,SWT.NONE);
		compositeConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeConta);
		GridLayout gl_compositeConta = new GridLayout(2, false);
		gl_compositeConta.verticalSpacing = 2;
		gl_compositeConta.marginHeight = 0;
		compositeConta.setLayout(gl_compositeConta);

		Label lblConta = new Label(compositeConta, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblConta.setText("Conta");

		txtConta = new Text(compositeConta, SWT.BORDER);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// Enter looks up the typed code with ContaService.findContaByID. A NumberFormatException
		// from that call is treated as an invalid account and clears contaBaixa.
		txtConta.addTraverseListener((e) -> {
			if(e.detail == SWT.TRAVERSE_RETURN){
				e.doit = false;
				String codigo = String.valueOf(txtConta.getText().trim());
				if (codigo != null && !codigo.isEmpty()) {
					// As with the group, the service is called only when the text differs from the
					// current account's codigoDescricao. Re-pressing Enter on an already bound
					// account does not query again.
					if (contaPagarReceber.getContaBaixa() == null
							|| (contaPagarReceber.getContaBaixa() != null && !contaPagarReceber
							.getContaBaixa()
							.getCodigoDescricao()
							.equals(txtConta.getText().trim()))) {

						try {
							Conta conta = new ContaService().findContaByID(codigo);
							if (conta == null) {
								contaPagarReceber.setContaBaixa(null);
							} else {

								// Any account whose upper-cased description is not CAIXA needs an
								// initial balance. For example, an account described Banco with
								// getSaldoInicial returning null is rejected with an error dialog
								// and contaBaixa is cleared.
								if (!conta.getDescricao().toUpperCase().equals("CAIXA") 
										&& conta.getSaldoInicial(conta) == null) {
									MessageHelper.openError(new StringBuilder("A conta")
									.append("  [ ")
									.append(conta.getDescricao())
									.append(" ]")
									.append(" não possui ")
									.append(" saldo inicial.\n").append("Informe o saldo inicial da conta para usá-la !").toString());
									contaPagarReceber.setContaBaixa(null);
									txtConta.forceFocus();
									// Rebinding here clears the rejected code from the field
									// before returning, and focus stays on the account field.
									bindingContext = initDataBinding();
									return;
								}
								contaPagarReceber.setContaBaixa(conta);
								txtGrupo.forceFocus();
							}
						} catch (NumberFormatException e1) {
							NotifierHelper.notifyErro("Ocorreu um erro","Conta informada é invalida");
							contaPagarReceber.setContaBaixa(null);
						}
					}
				}else{
					contaPagarReceber.setContaBaixa(null);
				}

				bindingContext = initDataBinding();
				txtGrupo.forceFocus();
				txtGrupo.selectAll();
			}
		});

		txtConta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtConta.selectAll();
			}
		});
		txtConta.setMessage("Informe o código pressione Enter(↵) ou selecione a Conta desejada!");
		formToolkit.adapt(txtConta, true, true);

		btnSelecionar = new Button(compositeConta, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Chosen through a selection dialog, where null means the user picked nothing and
				// nothing changes.
				Conta contaSelecionada = DialogHelper.openContaSelectionDialog();

				if (contaSelecionada != null) {
					
					
					// Same initial-balance rule as the Enter path, compared case-insensitively. On
					// rejection the entity keeps whatever contaBaixa it had before, while the
					// Enter path clears it.
					if(!contaSelecionada.getDescricao().equalsIgnoreCase("CAIXA") && contaSelecionada.getSaldoInicial(contaSelecionada) == null){
						MessageHelper.openError(new StringBuilder("A conta")
						.append("  [ ")
						.append(contaSelecionada.getDescricao())
						.append(" ]")
						.append(" não possui ")
						.append(" saldo inicial.\n")
						.append("Informe o saldo inicial da conta para usá-la !").toString());
						btnSelecionar.forceFocus();
						return;
					}
					contaPagarReceber.setContaBaixa(contaSelecionada);
					bindingContext = initDataBinding();
					txtGrupo.forceFocus();
					txtGrupo.selectAll();
				}

			}
		});

		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);

		/* NATUREZA */
		Composite compositeNatureza = formToolkit.createComposite(compositeDados, SWT.NONE);
		compositeNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeNatureza);
		// Five columns: the label and four empty spacer labels fill the first row, then the text
		// spans four columns next to the search button.
		GridLayout gl_compositeNatureza = new GridLayout(5, false);
		gl_compositeNatureza.verticalSpacing = 2;
		gl_compositeNatureza.marginHeight = 0;
		compositeNatureza.setLayout(gl_compositeNatureza);

		Label lblNatureza = new Label(compositeNatureza, SWT.NONE);
		lblNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.adapt(lblNatureza, true, true);
		lblNatureza.setText("Categoria");

		new Label(compositeNatureza, SWT.NONE);

		new Label(compositeNatureza, SWT.NONE);

		new Label(compositeNatureza, SWT.NONE);

		new Label(compositeNatureza, SWT.NONE);

		txtNatureza = new Text(compositeNatureza, SWT.BORDER);
		txtNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		// Enter resolves a category code in the same way as group and account. It adds a type
		// check: a RECEBER account accepts only RECEITA categories, and a PAGAR account rejects
		// RECEITA ones.
		txtNatureza.addTraverseListener((e) -> {
			if(e.detail == SWT.TRAVERSE_RETURN){
				e.doit = false;
				String codigo = String.valueOf(txtNatureza.getText().trim());
				if (codigo != null && !codigo.isEmpty()) {
					if (contaPagarReceber.getNatureza() == null
							|| (contaPagarReceber.getNatureza() != null && !contaPagarReceber
							.getNatureza().getCodigoDescricao()
							.equals(txtNatureza.getText().trim()))) {
						try {

							Natureza natureza = new NaturezaService().findByCodigo(new Long(codigo));
							if (natureza != null) {
								// A category whose tipoNatureza is null skips both checks and is
								// accepted for either account type.
								if (natureza.getTipoNatureza() != null) {
									// Example: on a PAGAR account, a RECEITA category fails the
									// second branch, is refused with a notification, clears the
									// entity's category and keeps focus here without rebinding.
									if ((natureza.getTipoNatureza() != null) && (
											contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER) 
											&& !natureza.getTipoNatureza().equals(TipoNaturezaEnum.RECEITA))) {
										NotifierHelper.notifyErro("Ocorreu um erro","Para contas a receber somente é permitido naturezas do tipo receita.");
										contaPagarReceber.setNatureza(null);
										txtNatureza.forceFocus();
										return;
									} else if ((natureza.getTipoNatureza() != null) && (
											contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR) 
											&& natureza.getTipoNatureza().equals(TipoNaturezaEnum.RECEITA))) {
										NotifierHelper.notifyErro("Ocorreu um erro","Para contas a pagar somente é permitido naturezas dos tipos dedução ou despesa/custo.");
										contaPagarReceber.setNatureza(null);
										txtNatureza.forceFocus();
										return;
									}
								}
								contaPagarReceber.setNatureza(natureza);
							} else {
								contaPagarReceber.setNatureza(null);
							}
						} catch (NumberFormatException e1) {
							NotifierHelper.notifyErro("Ocorreu um erro","Natureza informada é invalido");
							contaPagarReceber.setNatureza(null);
							txtNatureza.forceFocus();
							return;
						}
					}

				} else {
					contaPagarReceber.setNatureza(null);
				}
				bindingContext = initDataBinding();
				// After a category is resolved, focus goes to the payment value when it is
				// editable, which is partial mode after desativaCampos, and otherwise to juros.
				if (txtValorTotal.isEnabled()) {
					txtValorTotal.forceFocus();
				} else {
					txtJuro.forceFocus();
				}
			}
		});

		txtNatureza.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNatureza.selectAll();
			}
		});

		// A second focus listener clears the category when the field is left blank. It does not
		// rebind, because the blank text already matches the cleared entity.
		txtNatureza.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String codigo = String.valueOf(txtNatureza.getText().trim());
				if (codigo == null || codigo.isEmpty()) {
					contaPagarReceber.setNatureza(null);
				}
			}
		});
		txtNatureza.setMessage("Informe o código pressione Enter(↵) ou selecione a Natureza desejada!");
		formToolkit.adapt(txtNatureza, true, true);

		btnSelecionarNatureza = new Button(compositeNatureza, SWT.NONE);
		btnSelecionarNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,false, false, 1, 1));
		btnSelecionarNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 10,SWT.NORMAL));
		btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The selection dialog is pre-filtered with getNaturezaFromTipoConta for the
				// account's tipo. The returned category is still run through the same RECEBER and
				// PAGAR checks before it is accepted.
				Natureza natureza = DialogHelper.openNaturezaSelectionDialog(TipoNaturezaEnum
						.getNaturezaFromTipoConta(contaPagarReceber.getTipo()));

				if (natureza != null) {
					if (natureza.getTipoNatureza() != null) {
						if ((natureza.getTipoNatureza() != null) && (
								contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER) 
								&& !natureza.getTipoNatureza().equals(TipoNaturezaEnum.RECEITA))) {
							NotifierHelper.notifyErro("Ocorreu um erro",
									"Para contas a receber somente é permitido naturezas do tipo receita.");
							contaPagarReceber.setNatureza(null);
							btnSelecionarNatureza.forceFocus();
							return;
						} else if ((natureza.getTipoNatureza() != null) && (
								contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR) 
								&& natureza.getTipoNatureza().equals(TipoNaturezaEnum.RECEITA))) {
							NotifierHelper.notifyErro("Ocorreu um erro",
									"Para contas a pagar somente é permitido naturezas dos tipos dedução ou despesa/custo.");
							contaPagarReceber.setNatureza(null);
							btnSelecionarNatureza.forceFocus();
							return;
						}
					}
					contaPagarReceber.setNatureza(natureza);
					bindingContext = initDataBinding();
					// After a selection, total mode moves focus to juros and partial mode moves it
					// to the account value field.
					if (tipoBaixa == 0) {
						txtJuro.forceFocus();
					} else {
						txtValorConta.forceFocus();
					}
				}

			}
		});

		btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarNatureza, true, true);

		/* TIPOS */
		Composite compositeTipo1 = formToolkit.createComposite(compositeDados,SWT.NONE);
		compositeTipo1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeTipo1);
		GridLayout gl_compositeTipo1 = new GridLayout(3, false);
		compositeTipo1.setLayout(gl_compositeTipo1);

		Label lblTipo1 = new Label(compositeTipo1, SWT.NONE);
		lblTipo1.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblTipo1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo1, true, true);
		lblTipo1.setText("Tipo");

		// Both radios share a parent, so SWT keeps exactly one selected and sends a selection
		// event to the button losing selection too. That lets this single listener set porcentagem
		// when % is chosen, because getSelection on R$ is then false.
		btnRCifrao = new Button(compositeTipo1, SWT.RADIO);
		btnRCifrao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnRCifrao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnRCifrao.getSelection()) {
					porcentagem = false;
				} else {
					porcentagem = true;
				}
				calcularTotalEvent();
			}
		});
		// R$ starts selected so the radios agree with porcentagem starting false.
		btnRCifrao.setSelection(true);
		formToolkit.adapt(btnRCifrao, true, true);
		btnRCifrao.setText("R$");

		Button btnPorcentagem = new Button(compositeTipo1, SWT.RADIO);
		btnPorcentagem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(btnPorcentagem, true, true);
		btnPorcentagem.setText("%");

		/* ESPAÇO EM BRANCO */
		new Label(compositeDados, SWT.NONE);

		/* JUROS E MULTA */
		Composite compositeJuros = formToolkit.createComposite(compositeDados,SWT.NONE);
		compositeJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeJuros);
		GridLayout gl_compositeJuros = new GridLayout(4, false);
		gl_compositeJuros.verticalSpacing = 2;
		gl_compositeJuros.marginHeight = 0;
		compositeJuros.setLayout(gl_compositeJuros);

		Label lblJuros = new Label(compositeJuros, SWT.NONE);
		lblJuros.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblJuros.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblJuros, true, true);
		lblJuros.setText("Juros");

		Label lblMulta = new Label(compositeJuros, SWT.NONE);
		lblMulta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblMulta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblMulta, true, true);
		lblMulta.setText("Multa");

		// Its text is bound to the entity's juros on every Modify event, so the value is already
		// on the entity when focus leaves. calcularTotalEvent then recomputes valorPago.
		txtJuro = new MoneyTextField(compositeJuros, SWT.BORDER);
		txtJuro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtJuro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularTotalEvent();
			}
		});
		txtJuro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.adapt(txtJuro, true, true);

		btnActualizarJuro = new Button(compositeJuros, SWT.NONE);
		btnActualizarJuro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnActualizarJuro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets juros to the entity's preference value. calcularTotal then recomputes
				// valorPago, adding multa and juros only when the payment date is not before the
				// due date, and the rebind shows the result.
				contaPagarReceber.setJuros(contaPagarReceber.getJuroPreferencia());
				calcularTotal();
				initDataBinding();
			}
		});

		btnActualizarJuro.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
		formToolkit.adapt(btnActualizarJuro, true, true);

		txtMulta = new MoneyTextField(compositeJuros, SWT.BORDER);
		txtMulta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		txtMulta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtMulta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularTotalEvent();
			}
		});
		txtMulta.setText(PreferenciaHelper.getPreferenciaEmpresaLogada().getMulta() + "");
		formToolkit.adapt(txtMulta, true, true);

		btnActualizarMulta = new Button(compositeJuros, SWT.NONE);
		btnActualizarMulta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnActualizarMulta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets multa to the entity's preference value and recomputes with the same date
				// rule as the juros refresh button.
				contaPagarReceber.setMulta(contaPagarReceber.getMultaPreferencia());
				calcularTotal();
				initDataBinding();
			}
		});
		formToolkit.adapt(btnActualizarMulta, true, true);
		btnActualizarMulta.setImage(ImageEnum.ICONE_RECARREGAR.getImage());

		Composite compositeDesconto = formToolkit.createComposite(compositeDados,SWT.NONE);
		compositeDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeDesconto);
		GridLayout gl_compositeDesconto = new GridLayout(2, false);
		gl_compositeDesconto.verticalSpacing = 2;
		gl_compositeDesconto.marginHeight = 0;
		compositeDesconto.setLayout(gl_compositeDesconto);

		Label lblDesconto = new Label(compositeDesconto, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,1, 1));
		lblDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");

		new Label(compositeDesconto, SWT.NONE);

		txtDesconto = new MoneyTextField(compositeDesconto, SWT.BORDER);
		txtDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularTotalEvent();
			}
		});
		GridData gdtxtDesconto = new GridData(SWT.FILL, SWT.CENTER, true, false,1, 1);
		gdtxtDesconto.widthHint = 90;
		txtDesconto.setLayoutData(gdtxtDesconto);

		btnAtualizarDesconto = new Button(compositeDesconto, SWT.NONE);
		btnAtualizarDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,false, false, 1, 1));
		btnAtualizarDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10,SWT.NORMAL));
		btnAtualizarDesconto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the discount to zero instead of reloading a preference, then recomputes
				// and rebinds.
				contaPagarReceber.setDesconto(BigDecimal.ZERO);
				calcularTotal();
				initDataBinding();
			}
		});
		btnAtualizarDesconto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnAtualizarDesconto, true, true);

		/* LABEL VALOR TOTAL CONTA */
		Composite compositeVlrContaFinal = formToolkit.createComposite(compositeDados, SWT.NONE);
		compositeVlrContaFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		formToolkit.paintBordersFor(compositeVlrContaFinal);
		GridLayout gl_compositeVlrContaFinal = new GridLayout(1, false);
		gl_compositeVlrContaFinal.verticalSpacing = 2;
		gl_compositeVlrContaFinal.marginHeight = 0;
		compositeVlrContaFinal.setLayout(gl_compositeVlrContaFinal);

		Label lblValorContaFinal = new Label(compositeVlrContaFinal, SWT.NONE);
		lblValorContaFinal.setFont(SWTResourceManager.getFont("Segoe UI", 10,SWT.NORMAL));
		lblValorContaFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 3, 1));
		lblValorContaFinal.setText("Valor da Conta");

		txtValorContaFinal = new MoneyTextField(compositeVlrContaFinal,SWT.BORDER);
		txtValorContaFinal.setFont(SWTResourceManager.getFont("Segoe UI", 10,SWT.NORMAL));
		txtValorContaFinal.setEnabled(true);
		txtValorContaFinal.setEditable(true);
		// Remembers the field's text on focus gain, so a value rejected on focus loss can be put
		// back exactly as it was.
		txtValorContaFinal.addFocusListener(new FocusAdapter() {
			String valorOriginal = "0,00";
			@Override
			public void focusGained(FocusEvent e) {
				valorOriginal = txtValorContaFinal.getText();
			}
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// An emptied field is rewritten as 0,00 so the parse below succeeds. Zero here
					// means use the original account value.
					if (txtValorContaFinal.getText().isEmpty()) {
						txtValorContaFinal.setText("0,00");
					}
					// Rule: a positive value below valorContaOriginal is refused, and any lower
					// amount must be entered as desconto. With an original of 100,00, typing 80,00
					// warns and restores the previous text, while 120,00 is accepted and becomes
					// the new valor.
					if (FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(BigDecimal.ZERO) > 0 && 
							FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(valorContaOriginal) < 0) {

						NotifierHelper.notifyWarn("Valor não permitido",
					            		"O valor inserido deve ser igual ou maior que o valor da conta. Caso seja menor, aplique a diferença como desconto.");
						
						txtValorContaFinal.setText(valorOriginal);
						return;
					}
				} catch (ParseException ex) {
					log.error(ex);
					setErrorMessage(ex.getMessage());
				}
				// Reached after an accepted value and also after a parse error. From now on a zero
				// result no longer falls back to the entity's current valor in total mode.
				isValorContaFinalInserido = true;
				calcularTotalEvent();
			}
		});
		GridData gdtxtValorContaFinal = new GridData(SWT.FILL, SWT.TOP, true,false, 5, 1);
		gdtxtValorContaFinal.widthHint = 90;
		txtValorContaFinal.setLayoutData(gdtxtValorContaFinal);
		formToolkit.adapt(txtValorContaFinal, true, true);

		/* LABEL VALOR TOTAL */
		Composite compositeVlrBaixa = formToolkit.createComposite(compositeDados,SWT.NONE);
		compositeVlrBaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeVlrBaixa);
		GridLayout gl_compositeVlrBaixa = new GridLayout(1, false);
		gl_compositeVlrBaixa.verticalSpacing = 2;
		gl_compositeVlrBaixa.marginHeight = 0;
		compositeVlrBaixa.setLayout(gl_compositeVlrBaixa);

		lblValorBaixa = new Label(compositeVlrBaixa, SWT.NONE);
		lblValorBaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblValorBaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 3, 1));
		lblValorBaixa.setText("Valor da Baixa");

		txtValorTotal = new MoneyTextField(compositeVlrBaixa, SWT.BORDER);
		txtValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// Starts locked because total mode derives the payment from the other fields.
		// desativaCampos unlocks it when the user switches to a partial settlement.
		txtValorTotal.setEnabled(false);
		txtValorTotal.setEditable(false);
		txtValorTotal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only in total mode is the payment recomputed and the widgets refreshed from the
				// entity. In partial mode, the amount typed here stays as valorPago through the
				// Modify binding.
				if (tipoBaixa == 0) {
					calcularTotal();
					bindingContext.updateTargets();
				}
			}
		});
		GridData gdtxtValorBaixa = new GridData(SWT.FILL, SWT.TOP, true, false,5, 1);
		gdtxtValorBaixa.widthHint = 90;
		txtValorTotal.setLayoutData(gdtxtValorBaixa);
		formToolkit.adapt(txtValorTotal, true, true);

		// ### OBSERVAÇÃO ###

		Composite compositeObservacao = formToolkit.createComposite(area, SWT.NONE);
		compositeObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true, 9, 1));

		formToolkit.paintBordersFor(compositeObservacao);
		GridLayout gl_compositeObservacao = new GridLayout(2, false);
		gl_compositeObservacao.marginHeight = 0;
		compositeObservacao.setLayout(gl_compositeObservacao);

		Label lblObservao = new Label(compositeObservacao, SWT.NONE);
		lblObservao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblObservao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblObservao, true, true);
		lblObservao.setText("Observação");

		Label lblEspacandoLabelsCep = new Label(compositeObservacao, SWT.NONE);

		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
		txtObservacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_txtObservacao = new GridData(SWT.FILL, SWT.CENTER, true,false, 5, 1);
		gd_txtObservacao.heightHint = 60;
		txtObservacao.setLayoutData(gd_txtObservacao);
		txtObservacao.setTextLimit(2000);
		formToolkit.adapt(txtObservacao, true, true);

		// Order matters: the date and initial valorPago are set first, then juros is computed and
		// totals are derived, and only then is the binding stored for later updateTargets calls.
		prepararConta();
		calcularPorcentagemReais();

		bindingContext = initDataBinding();

		return area;
	}

	/**
	 * Seeds the entity with the default settlement date and with valorPago equal to the plain
	 * valor, before any juros is computed.
	 */
	private void prepararConta() {

		contaPagarReceber.setDataPagamento(dataBaixa);
		contaPagarReceber.setValorPago(contaPagarReceber.getValor());
	}

	/**
	 * viewModel.calcularJuros recomputes juros for the current payment date. After that,
	 * calcularTotalEvent sums the components without looking at dates. calcularTotal runs last, so
	 * the date-aware valorPago is the one that remains.
	 */
	public void calcularPorcentagemReais() {
		viewModel.calcularJuros(contaPagarReceber,
				contaPagarReceber.getDataPagamento());
		alteraNomenclatura();
		calcularTotalEvent();
		calcularTotal();
		initDataBinding();
	}

	public void alteraNomenclatura() {
		// With no selection the first element is null, neither branch matches and the label keeps
		// its current text. On the call from createDialogArea the combo has no selection yet,
		// because no binding has set it.
		Object tipoContaSelecionada = ((IStructuredSelection) cvPagarReceber.getSelection()).getFirstElement();
		if(PagarReceberEnum.RECEBER.equals(tipoContaSelecionada)){
			lblValorBaixa.setText("Valor do Recebimento");
		}else if(PagarReceberEnum.PAGAR.equals(tipoContaSelecionada)){
			lblValorBaixa.setText("Valor do Pagamento");
		}
	}

	/**
	 * Used for partial mode. The payment becomes editable, desconto is disabled and zeroed on the
	 * entity, and the Valor da Conta field is locked. Juros and multa fields stay as they were.
	 */
	public void desativaCampos() {
		txtValorTotal.setEnabled(true);
		txtValorTotal.setEditable(true);
		txtDesconto.setEnabled(false);
		txtValorContaFinal.setEnabled(false);
		txtValorContaFinal.setEditable(false);
		contaPagarReceber.setDesconto(BigDecimal.ZERO);
	}

	/**
	 * Used for total mode. It restores the state where the payment is derived, and the final
	 * value, juros, multa and desconto are all editable again.
	 */
	public void ativaCampos() {
		txtValorTotal.setEnabled(false);
		txtValorTotal.setEditable(false);
		txtValorContaFinal.setEnabled(true);
		txtValorContaFinal.setEditable(true);
		txtJuro.setEnabled(true);
		txtMulta.setEnabled(true);
		txtDesconto.setEnabled(true);

	}

	public void calcularTotalParcial() {
		validTipoBaixa();
	}

	private void validTipoBaixa() {
		// The prefix is stripped first, so switching between total and partial never stacks it.
		// For example, Conta Baixa Parcial :obs becomes obs before partial mode adds the prefix
		// once more.
		if (contaPagarReceber.getObservacao() != null) {
			contaPagarReceber.setObservacao(contaPagarReceber.getObservacao().replaceAll("Conta Baixa Parcial :", ""));
		}

		// Partial mode resets valorPago to the account value and juros and multa to their
		// preference values, passing each through MoneyHelper.arredondarDuasCasasDown. A null
		// observacao stays null instead of receiving the prefix.
		if (tipoBaixa == 1) {
			desativaCampos();
			contaPagarReceber.setValorPago(MoneyHelper.arredondarDuasCasasDown(contaPagarReceber.getValor()));
			contaPagarReceber.setJuros(MoneyHelper.arredondarDuasCasasDown(
					contaPagarReceber.getJuroPreferencia()));
			contaPagarReceber.setMulta(MoneyHelper.arredondarDuasCasasDown(
							contaPagarReceber.getMultaPreferencia()));
			if (contaPagarReceber.getObservacao() != null) {
				contaPagarReceber.setObservacao(new StringBuilder("Conta Baixa Parcial :").append(contaPagarReceber.getObservacao()).toString());
			}
			btnActualizarJuro.setEnabled(true);
			btnActualizarMulta.setEnabled(true);
			calcularTotal();
			// Rebinding pushes the reset values, the edited observacao and the zeroed desconto
			// into the widgets. The total branch relies on the rebind inside calcularTotal
			// instead.
			initDataBinding();
		} else {
			// habilita os campos juros multa e desconto
			ativaCampos();
			// desfaz as alterações de juros multa e desconto
			contaPagarReceber.setValorPago(MoneyHelper.arredondarDuasCasasDown(contaPagarReceber.getValor()));
			contaPagarReceber.setJuros(MoneyHelper.arredondarDuasCasasDown(contaPagarReceber.getJuroPreferencia()));
			contaPagarReceber.setMulta(MoneyHelper.arredondarDuasCasasDown(contaPagarReceber.getMultaPreferencia()));
			
			btnActualizarJuro.setEnabled(true);
			btnActualizarMulta.setEnabled(true);
			calcularTotal();
		}
	}

	/**
	 * Resolves the account value from the Valor da Conta field, writes it to valor, then derives
	 * valorPago according to the payment date. It requires non-null dataPagamento and
	 * dataVencimento because both are read with getTime.
	 */
	public void calcularTotal() {
		BigDecimal valorConta = BigDecimal.ZERO;
		try {
			if (txtValorContaFinal.getText().isEmpty()) {
				txtValorContaFinal.setText("0,00");
			}
			// The same minimum rule as the field's focus handler. A positive value below
			// valorContaOriginal stops the calculation with a warning, leaving valor and valorPago
			// untouched.
			if (FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(BigDecimal.ZERO) > 0 && 
					FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(valorContaOriginal) < 0) {

				NotifierHelper.notifyWarn("Valor não permitido",
			            		"O valor inserido deve ser igual ou maior que o valor da conta. Caso seja menor, aplique a diferença como desconto.");
				
				txtValorContaFinal.setText(txtValorContaFinal.getText());
				return;
			}else if(FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(BigDecimal.ZERO) == 0){
				// Zero in the field means the settlement uses the value captured when the dialog
				// opened.
				valorConta = valorContaOriginal;
			}else{
				valorConta = FormatterHelper.parseBigDecimal(txtValorContaFinal.getText());
			}
		} catch (ParseException ex) {
			log.error(ex);
			setErrorMessage(ex.getMessage());
		}
		if (tipoBaixa == 0) {
			valorConta = (valorConta.compareTo(BigDecimal.ZERO) <= 0 && !isValorContaFinalInserido) ? contaPagarReceber.getValor() : valorConta;
		} else {
			// Partial mode always settles against the original value and blanks the field, which
			// the next call normalises back to 0,00.
			valorConta = valorContaOriginal;
			txtValorContaFinal.setText("");
		}
		// Writing valor here means an accepted Valor da Conta changes the account's own value, not
		// just this payment.
		contaPagarReceber.setValor(valorConta);
		// Strictly before the due date only desconto applies. On or after the due date, multa and
		// juros are added. Example: valor 200,00, multa 4,00, juros 1,50, desconto 10,00 gives
		// 190,00 before the due date and 195,50 otherwise.
		if (contaPagarReceber.getDataPagamento().getTime() < contaPagarReceber.getDataVencimento().getTime()) {
			BigDecimal valorFinal = MoneyHelper.subtrair(valorConta,
							(contaPagarReceber.getDesconto() == null ? BigDecimal.ZERO : contaPagarReceber.getDesconto()));
			contaPagarReceber.setValorPago(MoneyHelper.arredondarDuasCasasDown(valorFinal));
		} else {
			BigDecimal valor = MoneyHelper.somar(valorConta,(contaPagarReceber.getMulta() == null ? BigDecimal.ZERO : contaPagarReceber.getMulta()));
			BigDecimal vl = MoneyHelper.somar(valor,contaPagarReceber.getJuros());
			BigDecimal valorFinal = MoneyHelper.subtrair(vl,(contaPagarReceber.getDesconto() == null ? BigDecimal.ZERO : contaPagarReceber.getDesconto()));
			contaPagarReceber.setValorPago(MoneyHelper.arredondarDuasCasasDown(valorFinal));
		}
		initDataBinding();
	}

	/**
	 * Same account-value resolution as calcularTotal, but it ignores the payment date and applies
	 * the R$ or % mode chosen with the radios. It is called by every focus-lost handler on the
	 * money fields.
	 */
	public void calcularTotalEvent() {
		// The current valor is read before the resolution step overwrites it, so the total-mode
		// fallback uses the value from before this call.
		BigDecimal valor = contaPagarReceber.getValor();
		BigDecimal multa = (contaPagarReceber.getMulta() == null ? BigDecimal.ZERO : contaPagarReceber.getMulta());
		BigDecimal juros = contaPagarReceber.getJuros();
		BigDecimal desconto = (contaPagarReceber.getDesconto() == null ? BigDecimal.ZERO : contaPagarReceber.getDesconto());
		BigDecimal valorConta = BigDecimal.ZERO;
		try {
			if (txtValorContaFinal.getText().isEmpty()) {
				txtValorContaFinal.setText("0,00");
			}
			if (FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(BigDecimal.ZERO) > 0 && 
					FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(valorContaOriginal) < 0) {

				NotifierHelper.notifyWarn("Valor não permitido",
			            		"O valor inserido deve ser igual ou maior que o valor da conta. Caso seja menor, aplique a diferença como desconto.");
				
				txtValorContaFinal.setText(txtValorContaFinal.getText());
				return;
			}else if(FormatterHelper.parseBigDecimal(txtValorContaFinal.getText()).compareTo(BigDecimal.ZERO) == 0){
				valorConta = valorContaOriginal;
			}else{
				valorConta = FormatterHelper.parseBigDecimal(txtValorContaFinal.getText());
			}
		} catch (ParseException ex) {
			log.error(ex);
			setErrorMessage(ex.getMessage());
		}
		if (tipoBaixa == 0) {
			valorConta = (valorConta.compareTo(BigDecimal.ZERO) <= 0 && !isValorContaFinalInserido) ? valor : valorConta;
		} else {
			valorConta = valorContaOriginal;
			txtValorContaFinal.setText("");
		}
		contaPagarReceber.setValor(valorConta);

		// In R$ mode the components are added as amounts. Example: valor 100,00 with multa 2,00,
		// juros 1,00 and desconto 5,00 gives valorPago 98,00.
		if (porcentagem == false) {
			BigDecimal valorFinal = BigDecimal.ZERO;
			valorFinal = MoneyHelper.somar(valorConta, multa); 
			valorFinal = MoneyHelper.somar(valorFinal, juros); 
			valorFinal = MoneyHelper.subtrair(valorFinal, desconto); 
			contaPagarReceber.setValorPago(MoneyHelper.arredondarDuasCasasDown(valorFinal));
		} else {
			// In % mode each of multa, juros and desconto is converted with
			// MoneyHelper.calcularValorPercentual against the resolved account value before being
			// added or subtracted.
			BigDecimal valorFinal = BigDecimal.ZERO;
			valorFinal = MoneyHelper.somar(valorConta,MoneyHelper.calcularValorPercentual(valorConta, multa)); 
			valorFinal = MoneyHelper.somar(valorFinal, MoneyHelper.calcularValorPercentual(valorConta, juros)); 
			valorFinal = MoneyHelper.subtrair(valorFinal,MoneyHelper.calcularValorPercentual(valorConta, desconto)); 
			contaPagarReceber.setValorPago(MoneyHelper
					.arredondarDuasCasasDown(valorFinal));
		}
		initDataBinding();
	}

	@Override
	protected Point getInitialSize() {
		// The fixed initial size fits the header, the settlement section and the observation box;
		// the shell style does not allow resizing.
		return new Point(590, 680);
	}

	/**
	 * Configura a janela do diálogo
	 * 
	 * @param newShell
	 *            a nova janela de diálogo
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// The window title is set before delegating to the superclass.
		newShell.setToolTipText("");
		newShell.setText("Velvonor :: Baixa de conta pagar/receber");
		super.configureShell(newShell);
	}

	@Override
	protected void validar(Object obj) throws ValidationException {
		try {
			// Delegates to ValidatorHelper and rethrows its ValidationException unchanged, so
			// validarContaPagarReceber can catch it and show the message.
			ValidatorHelper.validar(obj);
		} catch (ValidationException e) {
			throw e;
		}
	}

	/**
	 * OK is button id 0. Any other id reverts entity-manager changes before the superclass handles
	 * it. Each early return, on invalid data, an account already settled or a declined partial
	 * split, leaves the dialog open. An exception inside the save flow is reported and then still
	 * reaches super.buttonPressed.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		String motivo = "";

		List<DuplicataNota> duplicatasNota = Lists.newArrayList();
		List<DuplicataPagaNota> duplicatasPagasNota = Lists.newArrayList();

		List<BoletoGerado> boletosGerados = Lists.newArrayList();

		if (buttonId == 0) {

			if (validarContaPagarReceber().isOK()) {
				try {
					// The duplicate check runs before anything is written, so re-confirming an
					// already settled account changes nothing.
					if (verificaMovimentacaoSalva(contaPagarReceber)){
						NotifierHelper.notifyInfo("Atenção", "Esta conta já foi baixada");
						return;
					}
					// When the account carries an order payment form and its forma is
					// CREDITOCLIENTE, the amount paid is added to the client's credit balance. A
					// credit-entry movement for the same amount is saved through
					// MovimentacaoCreditoEntradaViewModel.
					if(contaPagarReceber.getFormaPagamentoPedido() != null && contaPagarReceber.getFormaPagamento().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
						CreditoCliente creditoCliente = contaPagarReceber.getClienteFornecedor().getCreditoCliente();
						MovimentacaoCreditoEntradaViewModel serviceMov = new MovimentacaoCreditoEntradaViewModel();
						MovimentacaoCreditoEntrada movCredito = serviceMov.createMovimentacaoCredito(creditoCliente);
						movCredito.setValor(contaPagarReceber.getValorPago());
						creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), movCredito.getValor()));
						serviceMov.setMovimentacaoCreditoEntrada(movCredito);
						serviceMov.saveOrUpdate();
					}
					
					// Each field snapshot that no longer matches the entity records the current
					// value and a description ending in na baixa da conta, and it is attached to
					// the account's history.
					for (HistoricoContaPagarReceber hist : historicos) {
						if(!hist.compareToContaPagarRecber(contaPagarReceber)){
							hist.setConteudoAtual(hist.getCampo().getObject(contaPagarReceber));		
							hist.setDescricao(hist.criarDescricao() +" na baixa da conta");
							contaPagarReceber.addHistorico(hist);
						}
					}
					// For a partial baixa, a remaining balance is split off into a new account
					// when valor, or valor plus juros and multa, exceeds the amount paid. The user
					// must confirm this (answer code YES_ID), or nothing is saved.
					if(tipoBaixa == 1){
						if(contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 || 
							contaPagarReceber.getValorTotalJurosMulta().compareTo(contaPagarReceber.getValorPago()) > 0 && contaPagarReceber.getContaBaixa() != null){
							if (MessageHelper.openQuestionWarnYesNo("Baixa parcial de conta devido ao valor insuficiente, uma nova conta será gerada com o valor restante da provisão atual. Deseja continuar?") == IDialogConstants.YES_ID){
								// The remaining balance becomes a new account created by the view
								// model. It is saved before this one, and its document number goes
								// into the partial-settlement history text with valorPago
								// formatted as currency for the default locale.
								ContaPagarReceber contaReparcela = viewModel.criarNovaContaValorRestanteContaAntiga(contaPagarReceber);
								HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.BAIXA_PARCIAL);
								historico.setDescricao(String.format("Baixa parcial no valor de %s, originando a conta Nº%s com o valor restante.",
										NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValorPago()),
										contaReparcela.getNumeroDocumento()));
								contaPagarReceber.addHistorico(historico);
								viewModel.salvar(contaReparcela);
							}else{
								return;
							}
						}
					}else{
						// A total settlement always adds one BAIXA_TOTAL history entry carrying
						// the paid amount.
						HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, 
								TipoAlteracaoContaPagarReceberEnum.BAIXA_TOTAL);
						historico.setDescricao("Baixa integral da conta no valor de "+NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValorPago()));
						contaPagarReceber.addHistorico(historico);
					}
					// The account is saved, then reloaded by id. The steps that follow, such as
					// duplicatas, movements, the second save, the receipt and the boleto, all work
					// on the reloaded instance, which replaces the field.
					viewModel.salvar(contaPagarReceber);
					contaPagarReceber = viewModel.find(contaPagarReceber.getId());
					// A linked duplicata is marked paid and a DuplicataPagaNota is prepared, dated
					// now rather than dataPagamento, with no change and the paid amount received.
					// Both are saved only after the movement and the second account save succeed.
					if (contaPagarReceber.getDuplicataNota() != null) {
						DuplicataNota duplicata = contaPagarReceber
								.getDuplicataNota();
						duplicata.setPago(true);
						duplicatasNota.add(duplicata);

						DuplicataPagaNota duplicataPaga = new DuplicataPagaNota();
						duplicataPaga.setDuplicata(duplicata);
						duplicataPaga.setDataPagamento(new Date());
						duplicataPaga.setTroco(BigDecimal.ZERO);
						duplicataPaga.setValorRecebido(contaPagarReceber.getValorPago());
						// A zero jurosDesconto records neither juros nor desconto. Otherwise it is
						// recorded as juros when valorPago exceeds valor and as desconto when it
						// does not. For example, jurosDesconto 5,00 with valorPago 105,00 and
						// valor 100,00 records juros 5,00.
						if(jurosDesconto.compareTo(BigDecimal.ZERO) == 0){ 
							duplicataPaga.setValorJuros(BigDecimal.ZERO);
							duplicataPaga.setValorDesconto(BigDecimal.ZERO);
						}else{ 
							if(contaPagarReceber.getValorPago().compareTo(contaPagarReceber.getValor()) > 0){
								duplicataPaga.setValorJuros(jurosDesconto);
							}else{
								duplicataPaga.setValorDesconto(jurosDesconto);
							}
						}

						duplicatasPagasNota.add(duplicataPaga);
					}
					
					if (contaPagarReceber.isCaixaContaBaixa()){
						// The movement reason is built from whichever source reference is set.
						// Each later check overwrites the earlier one, so an auxiliar venda
						// outranks an NF-e, which outranks an NFC-e, and with none of them only
						// the account number is used.
						String origem = null;
						
						if(contaPagarReceber.getNotaFiscalConsumidor() != null){
							// The Baixa Parcial prefix is added whenever valor still exceeds
							// valorPago. Example: valor 100,00, valorPago 60,00, NF-e 123 and
							// account 45 give Baixa Parcial Ref. NF-e Nº123, Conta Nº 45.
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") +
									contaPagarReceber.getFormaPagamento().getDescricaoForma() + ", NFC-e Nº" + 
										contaPagarReceber.getNotaFiscalConsumidor().getNumero()+ ", Conta Nº " +contaPagarReceber.getNumeroDocumento();
						}
						if(contaPagarReceber.getNumeroNfe() != null){
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") +
									"NF-e Nº" + contaPagarReceber.getNumeroNfe()+ ", Conta Nº " +contaPagarReceber.getNumeroDocumento();
						}
						if(contaPagarReceber.getAuxiliarVenda() != null){
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") +
									"Auxiliar de Venda Nº" + contaPagarReceber.getAuxiliarVenda().getId()+ ", Conta Nº " +contaPagarReceber.getNumeroDocumento();
						}
						if(origem == null){
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial " : "") +
									"Ref. Conta Nº "+contaPagarReceber.getNumeroDocumento();
						}
						
						// A cash movement already linked to this account with the same amount paid
						// counts as a previous baixa. The dialog stops here without creating a
						// second movement.
						if (verificaMovimentacaoSalva(contaPagarReceber)){
							NotifierHelper.notifyInfo("Atenção", "Esta conta já foi baixada");
							close();
							return;
						}
						// The cash service gets the reason, amount, account and payment form, and
						// a separate call is used for pagar and for receber.
						if (contaPagarReceber.isPagar()) {
							motivo = "Pagamento de conta: "+origem;
							caixaService.gerarMovimentacaoContaPagar(motivo,
									contaPagarReceber.getValorPago(),
									contaPagarReceber, null, contaPagarReceber.getFormaPagamento());
						} else {
							motivo = "Recebimento de conta: "+origem;
							caixaService.gerarMovimentacaoContaReceber(motivo, contaPagarReceber.getValorPago(),
									contaPagarReceber, null,contaPagarReceber.getFormaPagamento());
						}
					} else {
						// Bank branch: the movement is dated on dataPagamento and tied to
						// contaBaixa, the client or supplier, the logged company and the amount
						// paid. Pagar accounts are typed D and receber accounts C.
						MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
						movimentacaoBancaria.setDataMovimentacao(contaPagarReceber.getDataPagamento());
						movimentacaoBancaria.setOrigem((contaPagarReceber.isPagar() ? OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA : OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA));
						movimentacaoBancaria.setTipoMovimentacao((contaPagarReceber.isPagar() ? "D" : "C"));
						movimentacaoBancaria.setTipoPagamento(1);
						movimentacaoBancaria.setClienteFornecedor(contaPagarReceber.getClienteFornecedor());
						movimentacaoBancaria.setConta(contaPagarReceber.getContaBaixa());
						movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
						movimentacaoBancaria.setValor(contaPagarReceber.getValorPago());
						movimentacaoBancaria.setContaPagarReceber(contaPagarReceber);
						movimentacaoBancaria.setFormaPagamento(contaPagarReceber.getFormaPagamento());
						String origem = null;
						
						// Same source priority as the cash branch, but every reason ends with a
						// comma and a space because it becomes the movement's observacao.
						if(contaPagarReceber.getNotaFiscalConsumidor() != null){
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") +
									 "NFC-e Nº" + contaPagarReceber.getNotaFiscalConsumidor().getNumero() + ", Conta Nº " +contaPagarReceber.getNumeroDocumento() + ", ";
						}
						if(contaPagarReceber.getNumeroNfe() != null){
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") +
									  "NF-e Nº" + contaPagarReceber.getNumeroNfe()+ ", Conta Nº " +contaPagarReceber.getNumeroDocumento() + ", ";
						}
						if(contaPagarReceber.getAuxiliarVenda() != null){
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") +
									  "Auxiliar de Venda Nº" + contaPagarReceber.getAuxiliarVenda().getId()+ ", Conta Nº " +contaPagarReceber.getNumeroDocumento() + ", ";	
						}
						if(origem == null){
							origem = (contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial " : "") +
								  "Ref. Conta Nº "+contaPagarReceber.getNumeroDocumento() + ", ";	
						}
						
						// Unlike the cash branch, a duplicate found here returns without closing,
						// so the dialog stays open after the notice.
						if (verificaMovimentacaoSalva(contaPagarReceber)){
							NotifierHelper.notifyInfo("Atenção", "Esta conta já foi baixada");
							return;
						}
						if (contaPagarReceber.isPagar()) {
							motivo = "Pagamento de conta: "+origem;
						} else {
							motivo = "Recebimento de conta: "+origem;
						}
						
						movimentacaoBancaria.setObservacao(motivo);
						serviceMovBancaria.setMovimentacaoBancaria(movimentacaoBancaria);
						serviceMovBancaria.salvar();
					}
					// Saved a second time after the movement exists, then success is reported
					// before the duplicata, receipt and boleto steps run.
					viewModel.salvar(contaPagarReceber);
					NotifierHelper.notifySuccess("Baixada com sucesso",
							"A conta foi baixada com sucesso");

					// The paid-duplicata records are saved before the duplicatas themselves. Both
					// lists hold at most one item, since only the account's single duplicata is
					// added.
					if (!duplicatasNota.isEmpty()) {
						for (DuplicataPagaNota duplicataPaga : duplicatasPagasNota) {
							new DuplicataPagaNotaService()
									.salvar(duplicataPaga);
						}

						for (DuplicataNota duplicata : duplicatasNota) {
							new DuplicataNotaService().salvar(duplicata);
						}
					}

					viewModel.gerarRecibo(contaPagarReceber, null);

					// A boleto linked to the account is passed to cancelamentoBoletos once the
					// account has been settled.
					if (contaPagarReceber.getBoletoGerado() != null) {
						BoletoGerado boletosSelecionados = contaPagarReceber.getBoletoGerado();
						boletosGerados.add(boletosSelecionados);
						new BoletoGeradoViewModel().cancelamentoBoletos(boletosGerados);
					}
				} catch (Exception ex) {
					log.error("Erro ao baixar a conta: " + ex.getMessage(), ex);
					MessageHelper.openErrorStatus("Ocorreu um erro ao baixar a conta",
							ex.getMessage(),
							ExceptionHelper.getStackTrace(ex));
				}
			} else {
				return;
			}
		} else {
			EntityManagerHelper.revertChanges();
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Returns true only when a cash movement for this account exists and its value equals the
	 * account's valorPago.
	 */
	private boolean verificaMovimentacaoSalva(ContaPagarReceber conta) {
		// Only the cash-movement service is queried, so a bank movement for the account never
		// makes this return true. Example: a cash movement of 150,00 with valorPago 150,00 returns
		// true, while one of 100,00 returns false.
		MovimentacaoCaixa contaSalva = new MovimentacaoCaixaService().findByContasPagarReceber(conta);
		if (contaSalva != null){
			if (contaSalva.getValor().compareTo(conta.getValorPago()) == 0){
				return true;
			}
		}
		return false;
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing from the title bar reverts pending changes, just as Cancel does, before the
		// shell closes.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();
	}

	/**
	 * Método chamado para fazer a validação dos campos de acordo com as regras
	 * de negócio
	 */
	private IStatus validarContaPagarReceber() {
		// The checks run in a fixed order and the first failure wins. A ValidationException is
		// shown to the user, while a declined confirmation or a failed cash-date check cancels
		// without a further message here.
		try {

			validar(contaPagarReceber);
			
			// A zero payment is allowed only after explicit confirmation. Answer code YES_ID means
			// continue.
			if (BigDecimal.ZERO.compareTo(contaPagarReceber.getValorPago()) == 0) {
				if(MessageHelper
						.openQuestionWarnYesNo("O valor de baixa da conta é R$0,00. Deseja realmente prosseguir?") != IDialogConstants.YES_ID){
					return Status.CANCEL_STATUS;
				}
			}

			// The group and category are dereferenced directly, so an inactive one blocks the
			// settlement and a missing one is not reported by these two checks.
			if (!contaPagarReceber.getGrupoDespesaReceita().isAtivo()) {
				throw new ValidationException("O grupo "+ contaPagarReceber.getGrupoDespesaReceita().getDescricao() + " encontra-se desativado. " +
						"Para realizar a baixa da conta, reative-o ou selecione outro e clique em Ok.",null);
			}
			if (!contaPagarReceber.getNatureza().isAtivo()) {
				throw new ValidationException("A natureza "+ contaPagarReceber.getNatureza().getDescricao() + " encontra-se desativada. " +
						"Para realizar a baixa da conta, reative-a ou selecione outra e clique em Ok.",null);
			}
			// For cash settlements, CaixaHelper.verificaBaixa decides from dataBaixa whether the
			// settlement may proceed. A false result cancels before the remaining checks run.
			if (contaPagarReceber.isCaixaContaBaixa() && !CaixaHelper.verificaBaixa(dataBaixa)){
				return Status.CANCEL_STATUS;
			} else if (contaPagarReceber.getDataPagamento() == null) {
				throw new ValidationException("Informe a data de pagamento",null);
			} else if (contaPagarReceber.getContaBaixa() == null) {
				throw new ValidationException("Informe a conta de baixa",null);
			} else if (contaPagarReceber.getDataPagamento().after(new Date())) {
				throw new ValidationException("A data da baixa não pode ser posterior a data atual",null);
			} else if (contaPagarReceber.isCaixaContaBaixa()) {
				// For the type whose code is 0, the cash total from getTotalEmCaixaFormas must
				// cover the payment. For example, 80,00 in cash against a valorPago of 100,00 is
				// refused.
				if ((contaPagarReceber.getTipo().getCodigo() == 0)) {
					BigDecimal saldoAtual = caixaService.getTotalEmCaixaFormas();

					if (saldoAtual.compareTo(contaPagarReceber.getValorPago()) < 0) {
						throw new ValidationException("Sem dinheiro suficiente no caixa para realizar a baixa",null);
					}
				}
			}
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * jurosDesconto can only be supplied from outside through setJurosDesconto, and buttonPressed
	 * reads it when it builds a paid duplicata.
	 */
	public BigDecimal getJurosDesconto() {
		return jurosDesconto;
	}

	public void setJurosDesconto(BigDecimal jurosDesconto) {
		this.jurosDesconto = jurosDesconto;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorBaixa() {
		return valorBaixa;
	}

	public void setValorBaixa(BigDecimal valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	public int getTipoBaixa() {
		return tipoBaixa;
	}

	/**
	 * Setting the mode directly does not move the combo or switch the enabled fields; only the
	 * combo's listener does both.
	 */
	public void setTipoBaixa(int tipoBaixa) {
		this.tipoBaixa = tipoBaixa;
	}

	/**
	 * Binding dos campos
	 */
	protected DataBindingContext initDataBinding() {
		// Each call builds a new context with fourteen bindings, and binding copies every entity
		// property into its widget straight away. That is why handlers call this after changing
		// the entity. Fields observed with SWT.NONE only receive entity values, while fields
		// observed with SWT.Modify also write each edit back.
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> observeSingleSelectionCvPagarReceber = (IObservableValue) ViewerProperties.singleSelection()
				.observe(cvPagarReceber);
		IObservableValue<Object> contasAgrupadastipoContasAgrupadasServiceObserveValue = PojoProperties.value("tipo").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeSingleSelectionCvPagarReceber,
				contasAgrupadastipoContasAgrupadasServiceObserveValue, null,
				null);
		IObservableValue<String> observeTexClienteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(
				txtCliente);
		IObservableValue<Object> texClienteObserveValue = PojoProperties.value("clienteFornecedor.nome").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTexClienteObserveWidget,
				texClienteObserveValue, null, null);
		IObservableValue<String> observeTexDataVencimentoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(
				txtDataVencimento);
		IObservableValue<Object> texDataVencimentoObserveValue = PojoProperties.value("dataVencimento").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTexDataVencimentoObserveWidget,
				texDataVencimentoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtContaObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(
				txtConta);
		IObservableValue<Object> contasAgrupadascontaBaixaContasAgrupadasServiceObserveValue = PojoProperties.value("contaBaixa.codigoDescricao").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtContaObserveWidget,
				contasAgrupadascontaBaixaContasAgrupadasServiceObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtGrupoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(
				txtGrupo);
		IObservableValue<Object> grupoDespesaReceitacodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("grupoDespesaReceita.codigoDescricao").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtGrupoObserveWidget,grupoDespesaReceitacodigoDescricaoContaPagarReceberObserveValue, null, null);
		IObservableValue<String> observeTextTxtOrigembserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(txtOrigem);
		IObservableValue<Object> grupoOrigemObserveValue = PojoProperties.value("origem.nomeExibicao").observe(contaPagarReceber);
		bindingContext.bindValue(observeTextTxtOrigembserveWidget, grupoOrigemObserveValue,null, null);
		IObservableValue<String> observeTextTxtNaturezaObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(
				txtNatureza);
		IObservableValue<Object> naturezacodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("natureza.codigoDescricao").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtNaturezaObserveWidget,naturezacodigoDescricaoContaPagarReceberObserveValue, null, null);
		// Ties the header value field to the account's valor through the BigDecimal converters, so
		// edits there reach the entity on every keystroke.
		IObservableValue<String> observeTextTxtValorPagoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(
				txtValorConta);
		IObservableValue<Object> contasAgrupadasvalorTotalPagoContasAgrupadasServiceObserveValue = PojoProperties.value("valor").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtValorPagoObserveWidget,
				contasAgrupadasvalorTotalPagoContasAgrupadasServiceObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		// Ties the payment field to valorPago. In partial mode, where this field is editable, a
		// typed amount becomes the amount paid.
		IObservableValue<String> observeTextTxtValorTotalObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(
				txtValorTotal);
		IObservableValue<Object> contasAgrupadasValorTotalPagoContasAgrupadasServiceObserveValue = PojoProperties.value("valorPago").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtValorTotalObserveWidget,
				contasAgrupadasValorTotalPagoContasAgrupadasServiceObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		// The date chooser needs its own observable that yields Date values, so no converter is
		// given for the dataPagamento binding.
		IObservableValue<Date> observeTextTxtDataBaixaObserveWidget = new DateChooserComboAdapterObservableValue(
				dateChooseDataBaixa);
		IObservableValue<Object> contasAgrupadasdataBaixaContasAgrupadasServiceObserveValue = PojoProperties.value("dataPagamento").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtDataBaixaObserveWidget,
				contasAgrupadasdataBaixaContasAgrupadasServiceObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(
				txtObservacao);
		IObservableValue<Object> contasAgrupadasobservacaoContasAgrupadasServiceObserveValue = PojoProperties.value("observacao").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget,
				contasAgrupadasobservacaoContasAgrupadasServiceObserveValue,
				null, null);
		// Juros, desconto and multa are written to the entity on every edit. The focus-lost
		// handlers then find current values when they recompute valorPago.
		IObservableValue<String> observeTextTxtJuroObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(
				txtJuro);
		IObservableValue<Object> txtJuroAgrupadasServiceObserveValue = PojoProperties.value("juros").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtJuroObserveWidget,
				txtJuroAgrupadasServiceObserveValue, 
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtDescontoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(
				txtDesconto);
		IObservableValue<Object> txtDescontoObserveValue = PojoProperties.value("desconto").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtDescontoObserveWidget,
				txtDescontoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtMultaObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(
				txtMulta);
		IObservableValue<Object> txtMultaObserveValue = PojoProperties.value("multa").observe(
				contaPagarReceber);
		bindingContext.bindValue(observeTextTxtMultaObserveWidget,
				txtMultaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Baixa de conta a pagar/receber";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados para efetuar a baixa da conta";
	}

	@Override
	public Image getImageDialog() {
		// The header image is loaded from the plugin's bundled resources by relative path.
		return ResourceManager
				.getPluginImage("contaPagarReceber/baixarContaPagReceber32.png");
	}
}
