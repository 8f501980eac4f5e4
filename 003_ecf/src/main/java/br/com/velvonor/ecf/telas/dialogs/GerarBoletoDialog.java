/*
 * Builds the bank slip (boleto) for one payable/receivable entry in an SWT dialog. The constructor
 * fills the view model's BoletoGerado from the entry and from the logged-in company's boleto
 * preferences. createDialogArea then lays out two tabs and ends by calling initDataBinding, which
 * ties the widgets to that BoletoGerado instance. okPressed checks the data, builds a Boleto and
 * saves the new BoletoGerado. It then advances the bank account's nosso número sequence, marks any
 * earlier boleto of the entry for write-off, records history and saves the entry. Whenever the
 * BoletoGerado instance or its account changes, initDataBinding must run again, because each
 * binding watches one specific instance.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog whose state lives in boletoGeradoViewModel. Widgets are created in createDialogArea, and
 * initDataBinding connects them to that state. Only okPressed writes anything to the services.
 */
public class GerarBoletoDialog extends VelvonorDialog {

	/**
	 * Toolkit bound to the default Display when the dialog object is constructed. It adapts the
	 * tab folder, labels and texts so they share form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Replaced by a new context on every initDataBinding call. The field always holds the context
	 * from the latest binding pass.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Holds the BoletoGerado being edited. gerarBoletoConta and okPressed replace that
	 * BoletoGerado, and setBgs replaces the whole view model.
	 */
	private BoletoGeradoViewModel boletoGeradoViewModel = new BoletoGeradoViewModel();
	/**
	 * Both date adapters are seeded with the BoletoGerado's dates when created, so the constructor
	 * must have filled those dates first. They are then also bound by text in initDataBinding.
	 */
	private DateChooserComboAdapter txtDataDocumento;
	private DateChooserComboAdapter txtDataVencimento;
	/**
	 * Shows valorBoleto. It is the one field bound through explicit String/BigDecimal converters.
	 */
	private MoneyTextField txtValorDocumento;
	/**
	 * These text fields are filled only by bindings. Each one is disabled or non-editable in
	 * createDialogArea, except the nine instruction fields, which the user can edit.
	 */
	private Text txtAgenciaCodigoBeneficiario;
	private Text txtCarteira;
	private Text txtContaCorrente;
	private Text txtEnderecoPagador;
	private Text txtInstrucoes1;
	private Text txtInstrucoes2;
	private Text txtInstrucoes3;
	private Text txtInstrucoes4;
	private Text txtInstrucoes5;
	private Text txtInstrucoes6;
	private Text txtLocalPagamento;
	private Text txtNomeBeneficiario;
	private Text txtNossoNumero;
	private Text txtNumeroDocumento;
	private Text txtPagador;
	private Text txtInstrucoes7;
	private Text txtInstrucoes8;
	private Text txtInstrucoes9;

	/**
	 * Fills the view model before the SWT widgets exist. createDialogArea reads the prepared due
	 * date and document date when it builds the date widgets, and it reads the account for the
	 * conditional bindings.
	 */
	public GerarBoletoDialog(ContaPagarReceber contaPagarReceber) {
		gerarBoletoConta(contaPagarReceber);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTextoOk("Gerar");
		setImagemOk(ResourceManager.getPluginImage("boleto/barcode16.png"));
		setMessage("Preencher com os dados necessários");
		setTitle("Gerar Boleto");
		Composite area = (Composite) super.createDialogArea(parent);
		area.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		area.setLayout(new GridLayout(1, false));

		TabFolder tabFolder = new TabFolder(area, SWT.NONE);
		tabFolder.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tbtmDadosGerais = new TabItem(tabFolder, SWT.NONE);
		tbtmDadosGerais.setText("Dados gerais");

		Composite compositeGeral = new Composite(tabFolder, SWT.NONE);
		compositeGeral.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tbtmDadosGerais.setControl(compositeGeral);
		formToolkit.paintBordersFor(compositeGeral);
		// Eleven-column grid. The blank Labels pad each caption row to exactly 11 cells. For
		// example, the first row is one caption plus ten blanks, and the row under it is the
		// account text spanning 10 plus the select button spanning 1. Adding or removing a widget
		// without adjusting the blanks shifts every later row.
		compositeGeral.setLayout(new GridLayout(11, false));

		Label lblContaBancaria = new Label(compositeGeral, SWT.NONE);
		lblContaBancaria.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		formToolkit.adapt(lblContaBancaria, true, true);
		lblContaBancaria.setText("Conta Bancária");
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		// Shows the account's boleto string through binding. It is disabled and non-editable, so
		// the account can only change through the select button beside it.
		txtContaCorrente = new Text(compositeGeral, SWT.BORDER);
		GridData gdTxtContaCorrente = new GridData(SWT.FILL, SWT.CENTER, true, false, 10, 1);
		gdTxtContaCorrente.widthHint = 856;
		txtContaCorrente.setLayoutData(gdTxtContaCorrente);
		txtContaCorrente.setEnabled(false);
		txtContaCorrente.setEditable(false);
		formToolkit.adapt(txtContaCorrente, true, true);

		Button btnSelecionarContaBancaria = new Button(compositeGeral, SWT.NONE);
		// Opens the account selection dialog. A null result, as from a cancelled selection, leaves
		// the current account unchanged. A chosen account is stored on the BoletoGerado and the
		// form is rebound, because the widgets only pick up model values when binding runs. The
		// rebinding also creates the account-dependent bindings that were skipped while no account
		// was set.
		btnSelecionarContaBancaria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta cc = DialogHelper.openContaCorrenteSelectionDialog();
				if (cc != null) {
					boletoGeradoViewModel.getBoletoGerado().setContaCorrente(cc);
					initDataBinding();
				}
			}
		});
		btnSelecionarContaBancaria
				.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		btnSelecionarContaBancaria.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(btnSelecionarContaBancaria, true, true);

		// Caption row: Local de Pagamento, 7 blanks, Vencimento, 2 blanks, for 11 cells. The field
		// row under it is 8 + 3 = 11.
		Label lblLocalDePagamento = new Label(compositeGeral, SWT.NONE);
		lblLocalDePagamento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblLocalDePagamento.setText("Local de Pagamento");
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		Label lblVencimento = new Label(compositeGeral, SWT.NONE);
		lblVencimento.setText("Vencimento");
		lblVencimento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		// Bound to the bank's payment place only when an account is set at binding time. Until
		// then it stays empty.
		txtLocalPagamento = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtLocalPagamento.setEnabled(false);
		GridData gdTxtLocalPagamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
		gdTxtLocalPagamento.widthHint = 487;
		txtLocalPagamento.setLayoutData(gdTxtLocalPagamento);

		// Starts with the due date that gerarBoletoConta chose. That is either the entry's own
		// date or the view model's replacement date for overdue entries.
		txtDataVencimento = new DateChooserComboAdapter(compositeGeral, SWT.BORDER,
				boletoGeradoViewModel.getBoletoGerado().getDataVencimento());
		txtDataVencimento.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1));

		// Caption row: Nome Beneficiário, 7 blanks, Agência/Código, 2 blanks, for 11 cells. The
		// texts below span 8 and 3.
		Label lblNomeBeneficiario = new Label(compositeGeral, SWT.NONE);
		lblNomeBeneficiario.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNomeBeneficiario.setText("Nome Beneficiário");
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		Label lblAgenciacodigoDoBeneficiario = new Label(compositeGeral, SWT.NONE);
		lblAgenciacodigoDoBeneficiario.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblAgenciacodigoDoBeneficiario.setText("Agência/Código do Beneficiário");
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		txtNomeBeneficiario = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtNomeBeneficiario.setEnabled(false);
		txtNomeBeneficiario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));

		txtAgenciaCodigoBeneficiario = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtAgenciaCodigoBeneficiario.setEnabled(false);
		txtAgenciaCodigoBeneficiario.setEditable(false);
		txtAgenciaCodigoBeneficiario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// The six captions of this row take 1+1+1+1+4+1 = 9 cells, and 2 blanks complete 11. The
		// widgets below take 1+1+1+1+4+3 = 11.
		Label lblDataDocumento = new Label(compositeGeral, SWT.NONE);
		lblDataDocumento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataDocumento.setText("Data Documento");
		Label lblNDoDocumento = new Label(compositeGeral, SWT.NONE);
		lblNDoDocumento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNDoDocumento.setText("Nº do Documento");

		Label lblEspecieDoc = new Label(compositeGeral, SWT.NONE);
		lblEspecieDoc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEspecieDoc.setText("Espécie Doc");
		Label lblAceite = new Label(compositeGeral, SWT.NONE);
		lblAceite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblAceite.setText("Aceite");
		Label lblDataProcessamento = new Label(compositeGeral, SWT.NONE);
		lblDataProcessamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblDataProcessamento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataProcessamento.setText("Data Processamento");

		Label lblNossoNumero = new Label(compositeGeral, SWT.NONE);
		lblNossoNumero.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNossoNumero.setText("Nosso Número");
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		txtDataDocumento = new DateChooserComboAdapter(compositeGeral, SWT.BORDER,
				boletoGeradoViewModel.getBoletoGerado().getDataDocumento());
		GridData gdTxtDataDocumento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataDocumento.widthHint = 157;
		txtDataDocumento.setLayoutData(gdTxtDataDocumento);

		txtNumeroDocumento = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtNumeroDocumento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtNumeroDocumento.setEnabled(false);

		// Espécie Doc and Aceite display fixed literals. They are local variables and not bound,
		// so nothing typed here could reach the BoletoGerado. They are disabled anyway.
		Text txtEspecieDoc = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtEspecieDoc.setText("DM");
		txtEspecieDoc.setEnabled(false);
		GridData gdTxtEspecieDoc = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEspecieDoc.widthHint = 68;
		txtEspecieDoc.setLayoutData(gdTxtEspecieDoc);

		Text txtAceite = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtAceite.setEnabled(false);
		txtAceite.setText("N");
		txtAceite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Processing date uses the adapter constructor without an initial date. It is disabled and
		// never bound, so it only fills its four grid cells.
		DateChooserComboAdapter txtDataProcessamento = new DateChooserComboAdapter(compositeGeral, SWT.BORDER);
		txtDataProcessamento.setEnabled(false);
		txtDataProcessamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		txtNossoNumero = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtNossoNumero.setEnabled(false);
		GridData gdTxtNossoNumero = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
		gdTxtNossoNumero.widthHint = 250;
		txtNossoNumero.setLayoutData(gdTxtNossoNumero);

		// Caption row: Carteira 1, Espécie 1, Quantidade 2, Valor 1, 3 blanks, Valor Documento 1,
		// 2 blanks, for 11 cells. The widgets below span 1+1+2+4+3 = 11.
		Label lblCarteira = new Label(compositeGeral, SWT.NONE);
		lblCarteira.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblCarteira.setText("Carteira");
		Label lblEspecie = new Label(compositeGeral, SWT.NONE);
		lblEspecie.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEspecie.setText("Espécie");

		Label lblQuantidade = new Label(compositeGeral, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblQuantidade.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblQuantidade.setText("Quantidade");
		Label lblValor = new Label(compositeGeral, SWT.NONE);
		lblValor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblValor.setText("Valor");
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		Label lblValorDocumento = new Label(compositeGeral, SWT.NONE);
		lblValorDocumento.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblValorDocumento.setText("Valor Documento");
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		// Shows the formatted wallet/variation text, bound only when an account is set.
		txtCarteira = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtCarteira.setEnabled(false);
		txtCarteira.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Espécie, Quantidade, Valor and, further down, Uso do Banco are disabled local fields
		// that are never bound. They stay blank.
		Text txtEspecie = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtEspecie.setEnabled(false);
		txtEspecie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Text txtQuantidade = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtQuantidade.setEnabled(false);
		txtQuantidade.setText("");
		txtQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Text txtValor = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtValor.setEnabled(false);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		// Non-editable, limited to 13 characters and bound to valorBoleto. The amount comes from
		// the entry in gerarBoletoConta and cannot be typed over here.
		txtValorDocumento = new MoneyTextField(compositeGeral, SWT.BORDER, 2);
		txtValorDocumento.setEditable(false);
		txtValorDocumento.setFont(SWTResourceManager.getFont("Ubuntu", 9, SWT.BOLD));
		GridData gdTxtValorDocumento = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdTxtValorDocumento.widthHint = 217;
		txtValorDocumento.setLayoutData(gdTxtValorDocumento);
		txtValorDocumento.setTextLimit(13);

		Label lblUsoDoBanco = new Label(compositeGeral, SWT.NONE);
		lblUsoDoBanco.setText("Uso do Banco");
		lblUsoDoBanco.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		// Spans all 11 columns, so it needs no padding labels on its own row.
		Text txtUsoBanco = formToolkit.createText(compositeGeral, "", SWT.BORDER);
		txtUsoBanco.setEnabled(false);
		txtUsoBanco.setText("");
		txtUsoBanco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 11, 1));

		// Pagador and its address each take a caption row of 1 + 10 blanks and a full-width field
		// row. Both fields are filled from the entry's customer/supplier through binding.
		Label lblPagador = new Label(compositeGeral, SWT.NONE);
		formToolkit.adapt(lblPagador, true, true);
		lblPagador.setText("Pagador");
		lblPagador.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		txtPagador = new Text(compositeGeral, SWT.BORDER);
		txtPagador.setEnabled(false);
		GridData gdTxtPagador = new GridData(SWT.FILL, SWT.CENTER, true, false, 11, 1);
		gdTxtPagador.widthHint = 175;
		txtPagador.setLayoutData(gdTxtPagador);
		formToolkit.adapt(txtPagador, true, true);

		Label lblEnderecoPagador = new Label(compositeGeral, SWT.NONE);
		formToolkit.adapt(lblEnderecoPagador, true, true);
		lblEnderecoPagador.setText("Endereço pagador");
		lblEnderecoPagador.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);
		new Label(compositeGeral, SWT.NONE);

		txtEnderecoPagador = new Text(compositeGeral, SWT.BORDER);
		txtEnderecoPagador.setEnabled(false);
		txtEnderecoPagador.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 11, 1));
		formToolkit.adapt(txtEnderecoPagador, true, true);

		TabItem tbtmInstrucoes = new TabItem(tabFolder, SWT.NONE);
		tbtmInstrucoes.setText("Instruções");

		// One-column grid on the second tab, where each caption sits directly above its text. Only
		// the first instruction field grabs extra horizontal space.
		Composite compositeInstrucoes = new Composite(tabFolder, SWT.NONE);
		compositeInstrucoes.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tbtmInstrucoes.setControl(compositeInstrucoes);
		formToolkit.paintBordersFor(compositeInstrucoes);
		compositeInstrucoes.setLayout(new GridLayout(1, false));

		Label lblInstrucao1 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao1, true, true);
		lblInstrucao1.setText("Instrução 1");

		// The instruction fields are editable and bound on Modify, so each keystroke is written
		// into the BoletoGerado's instrucoesN. gerarBoletoConta supplies their starting text.
		txtInstrucoes1 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblInstrucao2 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao2, true, true);
		lblInstrucao2.setText("Instrução 2");

		txtInstrucoes2 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblInstrucao3 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao3, true, true);
		lblInstrucao3.setText("Instrução 3");

		txtInstrucoes3 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblInstrucao4 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao4, true, true);
		lblInstrucao4.setText("Instrução 4");

		txtInstrucoes4 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblInstrucao5 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao5, true, true);
		lblInstrucao5.setText("Instrução 5");

		txtInstrucoes5 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblInstrucao6 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao6, true, true);
		lblInstrucao6.setText("Instrução 6");

		txtInstrucoes6 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblInstrucao7 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao7, true, true);
		lblInstrucao7.setText("Instrução 7");

		txtInstrucoes7 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblInstrucao8 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao8, true, true);
		lblInstrucao8.setText("Instrução 8");

		txtInstrucoes8 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes8.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblInstrucao9 = new Label(compositeInstrucoes, SWT.NONE);
		formToolkit.adapt(lblInstrucao9, true, true);
		lblInstrucao9.setText("Instrução 9");

		txtInstrucoes9 = formToolkit.createText(compositeInstrucoes, "", SWT.BORDER);
		txtInstrucoes9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Must come after every bound widget field is assigned. Calling it earlier would try to
		// observe widgets that do not exist yet.
		initDataBinding();

		return area;
	}

	@Override
	protected void okPressed() {
		try {
			// Without an account the else branch warns and returns before any service call.
			Conta cc = boletoGeradoViewModel.getBoletoGerado().getContaCorrente();

			if (cc != null) {
				// The current nosso número is fetched once. It feeds the Boleto and, further down,
				// the account's next sequence value.
				String ultimoNossoNumero = new ContaService().nossoNumeroAtualizado(cc);
				// Builds the Boleto from the form's BoletoGerado, passing the payer, the issuing
				// company, the entry's document number as text and the fetched nosso número.
				Boleto boleto = boletoGeradoViewModel.criarBoletoFromBoletoGerado(boletoGeradoViewModel.getBoletoGerado(),
						boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber().getClienteFornecedor(),
						boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber().getEmpresa(),
						boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber().getNumeroDocumento().toString(),
						ultimoNossoNumero);
				// The amounts are checked in order: value, deductions, discounts, additions, fine.
				// The first negative one shows its own warning and stops. For example, a discount
				// of -1.00 with all else non-negative reports only the discount.
				if (boleto.getValorBoleto().compareTo(BigDecimal.ZERO) < 0) {
					NotifierHelper.notifyWarn("Atenção!", "Valor do boleto não pode ser negativo!");
					return;
				} else if (boleto.getValorDeducoes().compareTo(BigDecimal.ZERO) < 0) {
					NotifierHelper.notifyWarn("Atenção!", "Valor de deduções não pode ser negativo!");
					return;
				} else if (boleto.getValorDescontos().compareTo(BigDecimal.ZERO) < 0) {
					NotifierHelper.notifyWarn("Atenção!", "Valor de desconto não pode ser negativo!");
					return;
				} else if (boleto.getValorAcrescimos().compareTo(BigDecimal.ZERO) < 0) {
					NotifierHelper.notifyWarn("Atenção!", "Valor de acréscimos não pode ser negativo!");
					return;
				} else if (boleto.getValorMulta().compareTo(BigDecimal.ZERO) < 0) {
					NotifierHelper.notifyWarn("Atenção!", "Valor da multa não pode ser negativo!");
					return;
				}
				// Both the wallet number and the nosso número sequence must be present on the
				// account before anything is stored.
				if ((cc.getNumeroCarteira() == null) || (cc.getSequenciaNossoNumero() == null)) {
					NotifierHelper.notifyWarn("Atenção!",
							"Número Carteira ou sequência Nosso Número da conta bancaria inexistente");
					return;
				}
				// Replaces the view model's BoletoGerado with one built from the Boleto. Every
				// later step reads this new instance, and the form is bound to it again.
				boletoGeradoViewModel.setBoletoGerado(
						boletoGeradoViewModel.criarBoletoGerado(boleto,
								boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber().getClienteFornecedor(),
								boletoGeradoViewModel.getBoletoGerado().getContaCorrente(),
								boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber(),
								boletoGeradoViewModel.getBoletoGerado().getContaCorrente().getEmpresa()));
				// Rebinds the widgets to the new instance. The old bindings still point at the
				// replaced BoletoGerado.
				initDataBinding();

				// The new boleto is saved before the sequence moves. If this save fails, the
				// account keeps its old sequence, and a unique-index error is explained by the
				// catch below.
				new BoletoGeradoViewModel().salvar(boletoGeradoViewModel.getBoletoGerado());
				// Stores the next sequence as the fetched value plus one. For example, "41"
				// becomes "42". Non-numeric text makes Long.parseLong throw, and the catch reports
				// it.
				cc.setSequenciaNossoNumero(String.valueOf(Long.parseLong(ultimoNossoNumero) + 1));
				new ContaService().salvar(cc);

				ContaPagarReceber contaPagRec = boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber();
				
				// The old boleto is read before setBoletoGerado overwrites the entry's reference.
				// It is saved with status PEDIDO_DE_BAIXA, so the entry then links only to the new
				// one.
				if(contaPagRec.getBoletoGerado() != null) {
					BoletoGerado boletoGeradoAntigo = contaPagRec.getBoletoGerado();
					boletoGeradoAntigo.setStatus(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA);
					new BoletoGeradoViewModel().salvar(boletoGeradoAntigo);
				}
				// Links the new boleto and copies its nosso número onto the entry, then adds a
				// BOLETO_GERADO history record. With nosso número "00042" the description reads
				// "Gerado boleto nosso número 00042".
				contaPagRec.setBoletoGerado(boletoGeradoViewModel.getBoletoGerado());
				contaPagRec.setNossoNumero(boletoGeradoViewModel.getBoletoGerado().getNossoNumero());
				HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagRec,TipoAlteracaoContaPagarReceberEnum.BOLETO_GERADO);
				historico.setDescricao(String.format("Gerado boleto nosso número %s",boletoGeradoViewModel.getBoletoGerado().getNossoNumero()));
				contaPagRec.addHistorico(historico);
				// Saves the entry with its new link, nosso número and history in one service call.
				new ContaPagarReceberService().salvar(contaPagRec);
				// Passes the Boleto built at the start, not the saved BoletoGerado, to produce the
				// bank slip output.
				new BoletoGeradoViewModel().gerarBoletosBancarios(boleto);
				// Closes the dialog with OK only after every save above returned without an
				// exception.
				super.okPressed();
			} else {
				NotifierHelper.notifyWarn("Atenção!", "Não foi selecionado uma conta corrente!");
				return;
			}
		} catch (Exception ex) {
			// An error message that mentions the BoletoGerado uniqueness index gets a fixed text
			// telling the user to check the account's nosso número sequence. Any other exception
			// shows its own message, which may be null.
			if (ex.getMessage() != null && ex.getMessage().contains("idx_boletogerado_unicidade")) {
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Não foi possível gerar o boleto pois o sequencial do nosso número esta incorreto, verifique o cadastro de contas!");

			}else {
				NotifierHelper.notifyErro("Ocorreu um erro", ex.getMessage());
			}
		}	
	}

	/**
	 * Public, and it starts from a fresh BoletoGerado on each call. That BoletoGerado holds the
	 * given entry, its dates and amounts, the account and nine instructions.
	 */
	public void gerarBoletoConta(ContaPagarReceber contaPagarReceber) {
		this.boletoGeradoViewModel.setBoletoGerado(new BoletoGerado());
		this.boletoGeradoViewModel.getBoletoGerado().setContaPagarReceber(contaPagarReceber);
		// Compares against the current instant, time of day included. An entry due at 00:00 today,
		// checked at 10:00, counts as past and gets the view model's boleto due date. A due date
		// still ahead keeps the entry's date.
		if (contaPagarReceber.getDataVencimento().before(new Date()))
			this.boletoGeradoViewModel.getBoletoGerado()
					.setDataVencimento(this.boletoGeradoViewModel.getDataVencimentoBoleto());
		else
			this.boletoGeradoViewModel.getBoletoGerado().setDataVencimento(contaPagarReceber.getDataVencimento());
		this.boletoGeradoViewModel.getBoletoGerado().setDataDocumento(new Date());
		// The boleto value is the entry's total with interest and fine. Fine, additions and
		// deductions start at zero, and the discount is copied from the entry.
		this.boletoGeradoViewModel.getBoletoGerado().setValorBoleto(contaPagarReceber.getValorTotalJurosMulta());
		this.boletoGeradoViewModel.getBoletoGerado().setValorMulta(BigDecimal.ZERO);
		this.boletoGeradoViewModel.getBoletoGerado().setValorAcrescimos(BigDecimal.ZERO);
		this.boletoGeradoViewModel.getBoletoGerado().setValorDeducoes(BigDecimal.ZERO);
		this.boletoGeradoViewModel.getBoletoGerado().setValorDescontos(contaPagarReceber.getDesconto());
		try {
			// The entry's write-off account wins when it is set. Otherwise the account in the
			// logged-in company's boleto preferences is used.
			this.boletoGeradoViewModel.getBoletoGerado()
					.setContaCorrente(contaPagarReceber.getContaBaixa() != null ? contaPagarReceber.getContaBaixa()
							: PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente());
			// Instruction 1 is the generated interest/fine text when the preference asks to charge
			// interest and fine. Otherwise it is default instruction 1.
			if (PreferenciaHelper.getParametroBoletoEmpresaLogada().isCobrarJurosMultaBoleto())
				this.boletoGeradoViewModel.getBoletoGerado()
						.setInstrucoes1(this.boletoGeradoViewModel.gerarInstrucaoJurosMulta(contaPagarReceber));
			else
				this.boletoGeradoViewModel.getBoletoGerado().setInstrucoes1(
						PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao1());
			// Instruction 2 is the entry's observations text when that preference is on. Otherwise
			// it is default instruction 2.
			if (PreferenciaHelper.getParametroBoletoEmpresaLogada().isUsarObservacoesConta())
				this.boletoGeradoViewModel.getBoletoGerado()
						.setInstrucoes2(this.boletoGeradoViewModel.gerarInstrucaoObrservacaoConta(contaPagarReceber));
			else
				this.boletoGeradoViewModel.getBoletoGerado().setInstrucoes2(
						PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao2());

			// Instruction 3 is decided by the same interest/fine flag as instruction 1, choosing
			// between the generated discount text and default instruction 3.
			if (PreferenciaHelper.getParametroBoletoEmpresaLogada().isCobrarJurosMultaBoleto())
				this.boletoGeradoViewModel.getBoletoGerado()
						.setInstrucoes3(this.boletoGeradoViewModel.gerarInstrucaoDesconto(contaPagarReceber));
			else
				this.boletoGeradoViewModel.getBoletoGerado().setInstrucoes3(
						PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao3());

			// Instructions 4 to 9 always take the preference defaults. The user can still edit
			// them on the Instruções tab.
			this.boletoGeradoViewModel.getBoletoGerado()
					.setInstrucoes4(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao4());
			this.boletoGeradoViewModel.getBoletoGerado()
					.setInstrucoes5(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao5());

			this.boletoGeradoViewModel.getBoletoGerado()
					.setInstrucoes6(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao6());

			this.boletoGeradoViewModel.getBoletoGerado()
					.setInstrucoes7(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao7());

			this.boletoGeradoViewModel.getBoletoGerado()
					.setInstrucoes8(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao8());

			this.boletoGeradoViewModel.getBoletoGerado()
					.setInstrucoes9(PreferenciaHelper.getParametroBoletoEmpresaLogada().getInstrucaoPadrao9());

		} catch (PreferenciasInvalidasException e) {
			// Values assigned before the failing preference lookup stay, and the ones after it
			// remain unset. The dialog can still open, and okPressed warns if no account ended up
			// set.
			NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao buscar a preferencia bancaria!");
		}
	}

	@Override
	protected void cancelPressed() {
		// The base cancel handling runs first, then close() is called on the dialog.
		super.cancelPressed();
		close();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 837 by 630 pixels.
		return new Point(837, 630);
	}

	@Override
	public String getTitleDialog() {
		return "Gerar Boleto";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados para gerar boleto";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf",
				"assets/boletos/boleto32.png");
	}

	/**
	 * Exposes the view model the dialog edits.
	 */
	public BoletoGeradoViewModel getBgs() {
		return boletoGeradoViewModel;
	}

	/**
	 * Replacing the view model after the widgets exist does not move the bindings. They keep
	 * watching the old BoletoGerado until initDataBinding runs again.
	 */
	public void setBgs(BoletoGeradoViewModel bgs) {
		this.boletoGeradoViewModel = bgs;
	}

	/**
	 * Each call builds a new context and binds the widgets to whatever BoletoGerado the view model
	 * holds right now. PojoProperties observables do not listen for changes on plain objects, so a
	 * widget shows the model value read at bind time. That is why callers rebind after swapping
	 * the instance or its account.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.None observes the widget text without listening to edits. This suits the read-only
		// display fields, which only receive the model value.
		IObservableValue<String> observeTextTxtContaCorrenteObserveWidget = WidgetProperties.text(SWT.None)
				.observe(txtContaCorrente);
		IObservableValue<Object> contaCorrentemensagemboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("contaCorrente.stringBoleto")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtContaCorrenteObserveWidget,
				contaCorrentemensagemboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		// These four bindings follow paths through the account and its bank, so they are made only
		// while an account is set. When an account is chosen later, the selection button's
		// rebinding adds them.
		if (boletoGeradoViewModel.getBoletoGerado().getContaCorrente() != null) {
			IObservableValue<String> observeTextTxtLocalPagamentoObserveWidget = WidgetProperties.text(SWT.None)
					.observe(txtLocalPagamento);
			IObservableValue<Object> contaCorrentebancolocalPagamentoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
					.value("contaCorrente.bancosEnum.localPagamento")
					.observe(boletoGeradoViewModel.getBoletoGerado());
			bindingContext.bindValue(observeTextTxtLocalPagamentoObserveWidget,
					contaCorrentebancolocalPagamentoboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
			IObservableValue<String> observeTextTxtAgenciaCodigoBeneficiarioObserveWidget = WidgetProperties
					.text(SWT.None).observe(txtAgenciaCodigoBeneficiario);
			IObservableValue<Object> agenciaBeneficiarioFormatadoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
					.value("agenciaBeneficiarioFormatado")
					.observe(boletoGeradoViewModel.getBoletoGerado());
			bindingContext.bindValue(observeTextTxtAgenciaCodigoBeneficiarioObserveWidget,
					agenciaBeneficiarioFormatadoboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
			IObservableValue<String> observeTextTxtCarteiraObserveWidget = WidgetProperties.text(SWT.None)
					.observe(txtCarteira);
			IObservableValue<Object> carteiraVariacaoCarteiraFormatadoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
					.value("carteiraVariacaoCarteiraFormatado")
					.observe(boletoGeradoViewModel.getBoletoGerado());
			bindingContext.bindValue(observeTextTxtCarteiraObserveWidget,
					carteiraVariacaoCarteiraFormatadoboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
			IObservableValue<String> observeTextTxtNossoNumeroObserveWidget = WidgetProperties.text(SWT.None)
					.observe(txtNossoNumero);
			IObservableValue<Object> nossoNumeroFormatadoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
					.value("nossoNumeroFormatado")
					.observe(boletoGeradoViewModel.getBoletoGerado());
			bindingContext.bindValue(observeTextTxtNossoNumeroObserveWidget,
					nossoNumeroFormatadoboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		}
		// SWT.Modify makes every text change in an instruction field update the matching
		// instrucoesN property at once.
		IObservableValue<String> observeTextTxtInstrucoes1ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes1);
		IObservableValue<Object> instrucoes1boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes1")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes1ObserveWidget,
				instrucoes1boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes2ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes2);
		IObservableValue<Object> instrucoes2boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes2")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes2ObserveWidget,
				instrucoes2boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes3ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes3);
		IObservableValue<Object> instrucoes3boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes3")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes3ObserveWidget,
				instrucoes3boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes4ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes4);
		IObservableValue<Object> instrucoes4boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes4")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes4ObserveWidget,
				instrucoes4boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes5ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes5);
		IObservableValue<Object> instrucoes5boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes5")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes5ObserveWidget,
				instrucoes5boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes6ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes6);
		IObservableValue<Object> instrucoes6boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes6")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes6ObserveWidget,
				instrucoes6boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes7ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes7);
		IObservableValue<Object> instrucoes7boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes7")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes7ObserveWidget,
				instrucoes7boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes8ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes8);
		IObservableValue<Object> instrucoes8boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes8")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes8ObserveWidget,
				instrucoes8boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInstrucoes9ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInstrucoes9);
		IObservableValue<Object> instrucoes9boletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("instrucoes9")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtInstrucoes9ObserveWidget,
				instrucoes9boletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		// The dates are bound through the adapter's underlying control text on Modify. No
		// converters are passed here, so edits in the date text reach dataVencimento and
		// dataDocumento through the context's default handling.
		IObservableValue<String> observeTextTxtDataVencimentogetControlObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDataVencimento.getControl());
		IObservableValue<Object> dataVencimentoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("dataVencimento")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtDataVencimentogetControlObserveWidget,
				dataVencimentoboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataDocumentogetControlObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDataDocumento.getControl());
		IObservableValue<Object> dataDocumentoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("dataDocumento")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtDataDocumentogetControlObserveWidget,
				dataDocumentoboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		// The document number, beneficiary name and payer fields show values read through the
		// linked entry, its company and its customer/supplier.
		IObservableValue<String> observeTextTxtNumeroDocumentoObserveWidget = WidgetProperties.text(SWT.None)
				.observe(txtNumeroDocumento);
		IObservableValue<Object> numeroDocumentoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("contaPagarReceber.numeroDocumento")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtNumeroDocumentoObserveWidget,
				numeroDocumentoboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNomeBeneficiarioObserveWidget = WidgetProperties.text(SWT.None)
				.observe(txtNomeBeneficiario);
		IObservableValue<Object> contaPagarReceberempresarazaoSocialSemCaracteresboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("contaPagarReceber.empresa.razaoSocialSemCaracteres")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtNomeBeneficiarioObserveWidget,
				contaPagarReceberempresarazaoSocialSemCaracteresboletoGeradoViewModelgetBoletoGeradoObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtPagadorObserveWidget = WidgetProperties.text(SWT.None)
				.observe(txtPagador);
		IObservableValue<Object> contaPagarReceberclienteFornecedornomeboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("contaPagarReceber.clienteFornecedor.nome")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtPagadorObserveWidget,
				contaPagarReceberclienteFornecedornomeboletoGeradoViewModelgetBoletoGeradoObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoPagadorObserveWidget = WidgetProperties.text(SWT.None)
				.observe(txtEnderecoPagador);
		IObservableValue<Object> contaPagarReceberclienteFornecedorenderecoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("contaPagarReceber.clienteFornecedor.endereco")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtEnderecoPagadorObserveWidget,
				contaPagarReceberclienteFornecedorenderecoboletoGeradoViewModelgetBoletoGeradoObserveValue, null,
				null);
		// The first converter turns the widget text into a BigDecimal for valorBoleto. The second
		// formats the model value back to text for display.
		IObservableValue<String> observeTextTxtValorDocumentoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorDocumento);
		IObservableValue<Object> valorBoletoboletoGeradoViewModelgetBoletoGeradoObserveValue = PojoProperties
				.value("valorBoleto")
				.observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtValorDocumentoObserveWidget,
				valorBoletoboletoGeradoViewModelgetBoletoGeradoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());
		// The context is also kept in the bindingContext field, so the return value is the same
		// object.
		return bindingContext;
	}

}
