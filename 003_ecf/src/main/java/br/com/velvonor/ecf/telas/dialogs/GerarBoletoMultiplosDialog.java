/*
 * Builds a form dialog that gathers a bank account and instruction texts and then generates
 * boletos for a list of ContaPagarReceber. It either generates one boleto per account or one
 * boleto for all of them grouped. The constructor stores the list and the mode, and in AGRUPADO
 * mode builds a ContasAgrupadas up front. createDialogArea builds the widgets, then runs
 * initDataBinding to tie them to the view model's BoletoGerado, atualizarInstrucoesPadroes to fill
 * generated instruction lines, and calcularValorTotal to show the summed amount. The custom button
 * id 3 routes to okPressed, which validates the account and delegates generation to the view
 * model; cancelling reverts pending entity changes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel.TipoGeracaoBoletoEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContasAgrupadasViewModel;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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
 * Every text widget below either mirrors the BoletoGerado held by boletoGeradoViewModel or is
 * filled directly; there is no separate form model.
 */
public class GerarBoletoMultiplosDialog extends VelvonorDialog {

	/**
	 * The toolkit is created on the default display when the dialog is constructed, and it is used
	 * to create or adapt most widgets so they share form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private final Logger log = Logger.getLogger(getClass());

	private Text txtLocalPagamento;
	private Text txtAgenciaCodigoBeneficiario;
	private Text txtCarteira;
	private DateChooserComboAdapter txtDataDocumento;
	private DateChooserComboAdapter txtDataVencimento;
	private Text txtNomeBeneficiario;
	private Text txtContaCorrente;
	private Text txtValorTotal;
	private Text txtQuantidadeBoletos;

	private Text txtInstrucoes1;
	private Text txtInstrucoes2;
	private Text txtInstrucoes3;
	private Text txtInstrucoes4;
	private Text txtInstrucoes5;
	private Text txtInstrucoes6;
	private Text txtInstrucoes7;
	private Text txtInstrucoes8;
	private Text txtInstrucoes9;

	/**
	 * Holds the BoletoGerado being edited; the constructor resets it with setBoletoPadrao before
	 * any widget exists, and okPressed hands it the chosen account to generate from.
	 */
	private BoletoGeradoViewModel boletoGeradoViewModel = new BoletoGeradoViewModel();
	/**
	 * Loaded when the dialog object is constructed, from the service's lookup for the logged-in
	 * company; only createDialogArea reads it, to lock instruction fields 1 and 2.
	 */
	private ParametroBoleto parametroBoleto = new ParametroBoletoService().findEmpresaLogada();

	private TipoGeracaoBoletoEnum tipoGeracao;
	/**
	 * Replaced by the constructor argument; the empty list only stands until then.
	 */
	private List<ContaPagarReceber> contasPagarReceber = Lists.newArrayList();
	/**
	 * Only set here at construction; calcularValorTotal adds onto the current value rather than
	 * starting from zero.
	 */
	private BigDecimal valorTotal = BigDecimal.ZERO;
	/**
	 * Non-null only in AGRUPADO mode; atualizarInstrucoesPadroes and initDataBinding use that as
	 * their test for the grouped case.
	 */
	private ContasAgrupadas contasAgrupadas;

	/**
	 * tipoGerecao must not be null, since equals is called on it here and again in okPressed and
	 * initDataBinding.
	 */
	public GerarBoletoMultiplosDialog(List<ContaPagarReceber> contasagarReceber, TipoGeracaoBoletoEnum tipoGerecao) {
		this.contasPagarReceber = contasagarReceber;
		this.tipoGeracao = tipoGerecao;
		boletoGeradoViewModel.setBoletoPadrao();
		// The grouping is built before the UI so the vencimento binding and the generated
		// instructions can both read from the same ContasAgrupadas instance.
		if (tipoGerecao.equals(TipoGeracaoBoletoEnum.AGRUPADO)) {
			contasAgrupadas = new ContasAgrupadasViewModel().gerarContaAgrupada(contasPagarReceber);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Texts and image are set before super.createDialogArea builds the area, so the base
		// dialog can pick them up.
		setTextoOk("Gerar");
		setImagemOk(ResourceManager.getPluginImage("boleto/barcode16.png"));
		setMessage("Preencher com os dados necessários");
		setTitle("Gerar Boletos");
		Composite area = (Composite) super.createDialogArea(parent);
		// Single-column outer grid: each section below stacks vertically.
		area.setLayout(new GridLayout(1, false));

		Section sctnDadosGerais = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnDadosGerais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnDadosGerais);
		sctnDadosGerais.setText("Dados gerais");

		Composite compositeDadosGerais = formToolkit.createComposite(sctnDadosGerais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosGerais);
		sctnDadosGerais.setClient(compositeDadosGerais);
		compositeDadosGerais.setLayout(new GridLayout(4, false));

		Label lblContaBancaria = new Label(compositeDadosGerais, SWT.NONE);
		formToolkit.adapt(lblContaBancaria, true, true);
		lblContaBancaria.setText("Conta Bancária");

		// Read-only and disabled: its text comes only from the contaCorrente.stringBoleto binding,
		// and the selection button beside it is the only way to change the account.
		txtContaCorrente = new Text(compositeDadosGerais, SWT.BORDER);
		GridData gd_txtContaCorrente = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_txtContaCorrente.widthHint = 75;
		txtContaCorrente.setLayoutData(gd_txtContaCorrente);
		txtContaCorrente.setEnabled(false);
		txtContaCorrente.setEditable(false);

		formToolkit.adapt(txtContaCorrente, true, true);
		Button btnSelecionarContaBancaria = new Button(compositeDadosGerais, SWT.NONE);
		btnSelecionarContaBancaria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Returns null when the user closes the selection without choosing, in which case
				// the model keeps its previous account.
				Conta cc = DialogHelper.openContaCorrenteSelectionDialog();
				if (cc != null) {
					boletoGeradoViewModel.getBoletoGerado().setContaCorrente(cc);
					// Rebinding is needed because the local-pagamento, agência and carteira
					// bindings are created only when a contaCorrente is present, so they appear
					// only after the first account is chosen.
					initDataBinding();
				}
			}
		});
		btnSelecionarContaBancaria.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		btnSelecionarContaBancaria.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(btnSelecionarContaBancaria, true, true);

		Label lblLocalDePagamento = new Label(compositeDadosGerais, SWT.NONE);
		lblLocalDePagamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblLocalDePagamento.setText("Local de Pagamento");

		Label lblAgenciacodigoDoBeneficiario = new Label(compositeDadosGerais, SWT.NONE);
		lblAgenciacodigoDoBeneficiario.setText("Agência/Código do Beneficiário");
		// Empty filler: "Local de Pagamento" spans 2 columns and the agência label 1, so this
		// fourth cell completes the 4-column row and the text fields start on a new row.
		new Label(compositeDadosGerais, SWT.NONE);

		// Disabled because its value is filled from the selected bank through data binding, not
		// typed.
		txtLocalPagamento = formToolkit.createText(compositeDadosGerais, "", SWT.BORDER);
		txtLocalPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtLocalPagamento.setEnabled(false);

		txtAgenciaCodigoBeneficiario = formToolkit.createText(compositeDadosGerais, "", SWT.BORDER);
		txtAgenciaCodigoBeneficiario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtAgenciaCodigoBeneficiario.setEnabled(false);
		txtAgenciaCodigoBeneficiario.setEditable(false);

		Label lblNomeBeneficiario = new Label(compositeDadosGerais, SWT.NONE);
		lblNomeBeneficiario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblNomeBeneficiario.setText("Nome Beneficiário");

		Label lblCarteira = new Label(compositeDadosGerais, SWT.NONE);
		lblCarteira.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblCarteira.setText("Carteira");

		txtNomeBeneficiario = formToolkit.createText(compositeDadosGerais, "", SWT.BORDER);
		txtNomeBeneficiario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtNomeBeneficiario.setEnabled(false);

		txtCarteira = formToolkit.createText(compositeDadosGerais, "", SWT.BORDER);
		txtCarteira.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtCarteira.setEnabled(false);

		Section sctnInformacoes = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnInformacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnInformacoes);
		sctnInformacoes.setText("Informações");
		sctnInformacoes.setExpanded(true);

		Composite compositeInformacoes = new Composite(sctnInformacoes, SWT.NONE);
		formToolkit.adapt(compositeInformacoes);
		formToolkit.paintBordersFor(compositeInformacoes);
		sctnInformacoes.setClient(compositeInformacoes);
		compositeInformacoes.setLayout(new GridLayout(4, false));

		Label lblVencimento = new Label(compositeInformacoes, SWT.NONE);
		lblVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVencimento, true, true);
		lblVencimento.setText("Vencimento");

		// Only bound, and only read by okPressed, in AGRUPADO mode; in per-account mode its value
		// is ignored.
		txtDataVencimento = new DateChooserComboAdapter(compositeInformacoes);
		txtDataVencimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataVencimento);
		formToolkit.paintBordersFor(txtDataVencimento);

		Label lblValorTotal = new Label(compositeInformacoes, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTotal, true, true);
		lblValorTotal.setText("Valor Total");

		// Display only; calcularValorTotal writes the formatted total into it directly instead of
		// via binding.
		txtValorTotal = new MoneyTextField(compositeInformacoes, SWT.BORDER, 2);
		txtValorTotal.setEnabled(false);
		GridData gdTxtValorTotal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotal.widthHint = 100;
		txtValorTotal.setLayoutData(gdTxtValorTotal);
		formToolkit.adapt(txtValorTotal, true, true);

		Label lblDataDocumento = new Label(compositeInformacoes, SWT.NONE);
		lblDataDocumento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataDocumento.setText("Dt. Documento");

		// Starts with the default boleto's dataDocumento, which initDataBinding then keeps in sync
		// through the inner control's text.
		txtDataDocumento = new DateChooserComboAdapter(compositeInformacoes, SWT.BORDER, boletoGeradoViewModel.getBoletoGerado().getDataDocumento());
		GridData gd_txtDataDocumento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtDataDocumento.widthHint = 127;
		txtDataDocumento.setLayoutData(gd_txtDataDocumento);

		Label lblQuantidadeDeBoletos = new Label(compositeInformacoes, SWT.NONE);
		lblQuantidadeDeBoletos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidadeDeBoletos, true, true);
		lblQuantidadeDeBoletos.setText("Quantidade de Boletos");

		txtQuantidadeBoletos = new Text(compositeInformacoes, SWT.BORDER);
		GridData gdTxtQuantidadeBoletos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtQuantidadeBoletos.widthHint = 108;
		txtQuantidadeBoletos.setLayoutData(gdTxtQuantidadeBoletos);
		txtQuantidadeBoletos.setEnabled(false);
		formToolkit.adapt(txtQuantidadeBoletos, true, true);

		Label lblDataProcessamento = new Label(compositeInformacoes, SWT.NONE);
		lblDataProcessamento.setText("Dt. Processamento");

		// Local, disabled and never bound, so it only shows whatever the adapter starts with.
		DateChooserComboAdapter txtDataProcessamento = new DateChooserComboAdapter(compositeInformacoes, SWT.BORDER);
		txtDataProcessamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtDataProcessamento.setEnabled(false);

		// Two fillers: the processing label and picker take 2 of the 4 columns, and these complete
		// the row.
		new Label(compositeInformacoes, SWT.NONE);
		new Label(compositeInformacoes, SWT.NONE);

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// TWISTIE lets the user collapse the nine instruction lines; it starts expanded.
		Section sctnInstrucoes = formToolkit.createSection(composite,
				Section.TWISTIE | Section.TITLE_BAR);
		sctnInstrucoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnInstrucoes);
		sctnInstrucoes.setText("Instruções (texto de responsabilidade do Cedente)");
		sctnInstrucoes.setExpanded(true);

		Composite compositeInstrucoes = formToolkit.createComposite(sctnInstrucoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeInstrucoes);
		sctnInstrucoes.setClient(compositeInstrucoes);
		compositeInstrucoes.setLayout(new GridLayout(1, false));

		txtInstrucoes1 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtInstrucoes1, true, true);

		txtInstrucoes2 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInstrucoes2, true, true);

		txtInstrucoes3 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInstrucoes3, true, true);

		txtInstrucoes4 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInstrucoes4, true, true);

		txtInstrucoes5 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtInstrucoes5, true, true);

		txtInstrucoes6 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInstrucoes6, true, true);

		txtInstrucoes7 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInstrucoes7, true, true);

		txtInstrucoes8 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes8.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInstrucoes8, true, true);

		txtInstrucoes9 = new Text(compositeInstrucoes, SWT.BORDER);
		txtInstrucoes9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInstrucoes9, true, true);

		if(parametroBoleto.isCobrarJurosMultaBoleto()){
			txtInstrucoes1.setEnabled(false);
		}
		if(parametroBoleto.isUsarObservacoesConta()){
			txtInstrucoes2.setEnabled(false);
		}

		// Order matters: bindings first, then atualizarInstrucoesPadroes writes generated texts
		// into the model and rebinds so the widgets show them, and the total is computed last
		// because it writes straight into the widget.
		initDataBinding();
		atualizarInstrucoesPadroes();
		calcularValorTotal();
		return area;
	}

	/**
	 * Sums getValorTotalJurosMulta of every selected account and shows it with the default
	 * locale's currency format; for example 100.00 plus 50.50 gives 150.50 formatted as currency,
	 * and an empty list shows zero.
	 */
	private void calcularValorTotal() {

		for (ContaPagarReceber cpr : contasPagarReceber) {
			valorTotal = valorTotal.add(cpr.getValorTotalJurosMulta());
		}
		txtValorTotal.setText(DecimalFormat.getCurrencyInstance().format(valorTotal));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Id 3 is the custom "Gerar" button from createButtonsForButtonBar; the JFace base only
		// reacts to the standard OK and cancel ids, so id 3 has to be routed to okPressed here.
		if (buttonId == 3) {
			okPressed();
		}
		// Still called for every id so cancel keeps its base behaviour; for id 3 it adds nothing.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {

		// Validation runs in order, each returning early and leaving the dialog open: an account
		// must be chosen, and it must have a carteira number and a nosso-número sequence.
		Conta cc = boletoGeradoViewModel.getBoletoGerado().getContaCorrente();
		if (cc == null) {
			setErrorMessage("Informe a conta corrente.");
			return;
		}

		// Missing carteira data is reported through a notifier popup rather than the dialog's
		// error line.
		if(cc.getNumeroCarteira() == null || cc.getSequenciaNossoNumero() == null){
			NotifierHelper.notifyWarn("Atenção!", "Número Carteira ou sequência Nosso Número da conta bancaria inexistente");
			return;
		}

		try {
			// Grouped mode needs a due date: the picker value is copied into contasAgrupadas
			// before the view model builds one boleto from the grouping and the account.
			if (tipoGeracao.equals(TipoGeracaoBoletoEnum.AGRUPADO)) {
				if (txtDataVencimento == null || txtDataVencimento.getValue() == null) {
					setErrorMessage("Informe a data de vencimento do boleto");
					return;
				}
				contasAgrupadas.setDataVencimento(txtDataVencimento.getValue());
				boletoGeradoViewModel.gerarBoletoContasAgrupadas(contasAgrupadas, cc);
			} else {
				// Per-account mode passes the whole list and leaves the per-boleto due dates to
				// the view model.
				boletoGeradoViewModel.gerarBoletosByContas(contasPagarReceber, cc);
			}

			// Reached only when generation throws nothing, so the dialog closes only on success.
			super.okPressed();
		} catch (Exception ex) {
			log.error(ex);
			// An exception whose message names the unique index idx_boletogerado_unicidade is
			// reported as a wrong nosso-número sequence in the account setup; any other failure,
			// including a null message, gets the generic notice.
			if(ex.getMessage() != null && ex.getMessage().contains("idx_boletogerado_unicidade")){
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível gerar o boleto pois o sequencial do nosso número esta incorreto, verifique o cadastro de contas!");
			}else{
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao tentar gerar o boleto!");
			}
		}

	}

	@Override
	protected void cancelPressed() {
		// Undoes pending entity changes made while the dialog was open before it closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	/**
	 * Does nothing unless in grouped mode; it reads the company's boleto parameters through
	 * PreferenciaHelper rather than the parametroBoleto field, and a
	 * PreferenciasInvalidasException is reported and logged without rethrowing.
	 */
	public void atualizarInstrucoesPadroes(){

		if(contasAgrupadas != null){
			try {
				if(PreferenciaHelper.getParametroBoletoEmpresaLogada().isCobrarJurosMultaBoleto()){
				boletoGeradoViewModel.getBoletoGerado().setInstrucoes1(boletoGeradoViewModel.gerarInstrucaoJurosMulta(contasAgrupadas));
				boletoGeradoViewModel.getBoletoGerado().setInstrucoes3(boletoGeradoViewModel.gerarInstrucaoDesconto(contasAgrupadas));
				txtInstrucoes1.setEnabled(false);
				txtInstrucoes3.setEnabled(false);
				}

				if(PreferenciaHelper.getParametroBoletoEmpresaLogada().isUsarObservacoesConta()){
					boletoGeradoViewModel.getBoletoGerado().setInstrucoes2(boletoGeradoViewModel.gerarInstrucaoObservacaoContaAgrupada(contasAgrupadas));
					txtInstrucoes2.setEnabled(false);
				}

				// Rebinds so the newly set model values are pushed into the instruction widgets.
				initDataBinding();
			} catch (PreferenciasInvalidasException e) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar os parâmetros de boleto cadastrados!");
				log.error(e);

			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 3 instead of the standard OK id, so presses go through buttonPressed above; passing
		// true makes it the default button.
		Button buttonVisualizar = createButton(parent, 3, "Gerar", true);
		buttonVisualizar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/boleto/barcode16.png"));
		Button buttonCancelar = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		buttonCancelar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/cancelar16.png"));
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, width 541 by height 755.
		return new Point(541, 755);
	}

	@Override
	public String getTitleDialog() {
		return "Gerar Boletos";
	}

	@Override
	public String getMessageDialog() {
		return "Informe a conta corrente para gerar os boletos";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/boletos/boleto32.png");
	}

	/**
	 * Each call creates a new DataBindingContext and binds the current widgets to the current
	 * BoletoGerado, so it also serves to refresh the widgets after the model changes.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		// SWT.NONE observes the text without listening to edits, so values flow from the model to
		// the widget only; that fits the read-only fields.
		IObservableValue<String> observeTextTxtContaCorrenteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaCorrente);
		IObservableValue<Object> contaCorrentemensagemBoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("contaCorrente.stringBoleto").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtContaCorrenteObserveWidget, contaCorrentemensagemBoletoGeradoServicegetBoletoGeradoObserveValue, null, null);

		// The bank-derived paths all go through contaCorrente, so these bindings are created only
		// once an account exists.
		if (boletoGeradoViewModel.getBoletoGerado().getContaCorrente() != null) {
			IObservableValue<String> observeTextTxtLocalPagamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtLocalPagamento);
			IObservableValue<Object> contaCorrentebancolocalPagamentoBoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("contaCorrente.bancosEnum.localPagamento").observe(boletoGeradoViewModel.getBoletoGerado());
			bindingContext.bindValue(observeTextTxtLocalPagamentoObserveWidget, contaCorrentebancolocalPagamentoBoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
			IObservableValue<String> observeTextTxtAgenciaCodigoBeneficiarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtAgenciaCodigoBeneficiario);
			IObservableValue<Object> agenciaBeneficiarioFormatadoBoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("agenciaBeneficiarioFormatado").observe(boletoGeradoViewModel.getBoletoGerado());
			bindingContext.bindValue(observeTextTxtAgenciaCodigoBeneficiarioObserveWidget, agenciaBeneficiarioFormatadoBoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
			IObservableValue<String> observeTextTxtCarteiraObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCarteira);
			IObservableValue<Object> carteiraVariacaoCarteiraFormatadoBoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("carteiraVariacaoCarteiraFormatado")
					.observe(boletoGeradoViewModel.getBoletoGerado());
			bindingContext.bindValue(observeTextTxtCarteiraObserveWidget, carteiraVariacaoCarteiraFormatadoBoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		}

		// In grouped mode the due-date picker is bound to the grouping's dataVencimento, so
		// okPressed sees the same date whether read from the picker or the model.
		if (contasAgrupadas != null) {
			IObservableValue<Date> observeTextTxtDataVencimentoObserveWidget = new DateChooserComboAdapterObservableValue(txtDataVencimento);
			IObservableValue<Object> dataVencimentoContaAgrupadaObserveValue = PojoProperties.value("dataVencimento").observe(contasAgrupadas);
			bindingContext.bindValue(observeTextTxtDataVencimentoObserveWidget, dataVencimentoContaAgrupadaObserveValue, null, null);
		}

		// SWT.Modify makes every keystroke in an instruction line update the matching instrucoesN
		// property of the BoletoGerado.
		IObservableValue<String> observeTextTxtInstrucoes1ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes1);
		IObservableValue<Object> instrucoes1BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes1").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes1ObserveWidget, instrucoes1BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes2ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes2);
		IObservableValue<Object> instrucoes2BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes2").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes2ObserveWidget, instrucoes2BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes3ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes3);
		IObservableValue<Object> instrucoes3BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes3").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes3ObserveWidget, instrucoes3BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes4ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes4);
		IObservableValue<Object> instrucoes4BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes4").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes4ObserveWidget, instrucoes4BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes5ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes5);
		IObservableValue<Object> instrucoes5BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes5").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes5ObserveWidget, instrucoes5BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes6ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes6);
		IObservableValue<Object> instrucoes6BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes6").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes6ObserveWidget, instrucoes6BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes7ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes7);
		IObservableValue<Object> instrucoes7BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes7").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes7ObserveWidget, instrucoes7BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes8ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes8);
		IObservableValue<Object> instrucoes8BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes8").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes8ObserveWidget, instrucoes8BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes9ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucoes9);
		IObservableValue<Object> instrucoes9BoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("instrucoes9").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes9ObserveWidget, instrucoes9BoletoGeradoServicegetBoletoGeradoObserveValue, null, null);

		// Bound through the picker's inner control text, so the date travels as text and the
		// binding's default conversion handles the Date property.
		IObservableValue<String> observeTextTxtDataDocumentogetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataDocumento.getControl());
		IObservableValue<Object> dataDocumentoBoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("dataDocumento").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtDataDocumentogetControlObserveWidget, dataDocumentoBoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		// Shows the company name from empresa.razaoSocialSemCaracteres, read-only like the other
		// SWT.NONE bindings.
		IObservableValue<String> observeTextTxtNomeBeneficiarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNomeBeneficiario);
		IObservableValue<Object> empresarazaoSocialSemCaracteresBoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("empresa.razaoSocialSemCaracteres").observe(
				boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtNomeBeneficiarioObserveWidget, empresarazaoSocialSemCaracteresBoletoGeradoServicegetBoletoGeradoObserveValue, null, null);

		// Shows "1" in grouped mode because all accounts become one boleto, otherwise the account
		// count, for example "3" for three selected accounts; the + "" turns either value into a
		// String.
		txtQuantidadeBoletos.setText((tipoGeracao.equals(TipoGeracaoBoletoEnum.AGRUPADO) ? "1" : contasPagarReceber.size()) + "");
		return bindingContext;
	}

}
