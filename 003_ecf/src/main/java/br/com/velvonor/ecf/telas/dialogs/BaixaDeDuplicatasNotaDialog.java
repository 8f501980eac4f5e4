/*
 * Dialog that settles (gives "baixa" to) one invoice installment, a DuplicataNota, against a
 * chosen Conta. The installment comes from the constructor or is looked up by number when its
 * field loses focus, and calcular() keeps the interest, discount, final value and change fields in
 * step as the user types. On OK, buttonPressed checks the inputs in a fixed order, saves a
 * DuplicataPagaNota, marks the installment paid and fills in the matching ContaPagarReceber. It
 * then records the money either as a cash movement (when the account is described as "CAIXA") or
 * as a bank movement, and optionally schedules a receipt print. The numeric fields hold the state
 * these methods share, and findDuplicata must run before calcular so the new base value is used.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReciboNotaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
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
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class BaixaDeDuplicatasNotaDialog extends VelvonorDialog {

	private Text txtNumeroDuplicata;
	private Text txtJuros;
	private Text txtDescontos;
	private Text txtvalor;
	private Text txtValorRecebido;
	private Text txtTroco;

	// Campos de valores
	private BigDecimal valor;
	/**
	 * Numeric state behind the text fields; calcular() rewrites every one of them except valor,
	 * and buttonPressed reads them. They start at zero so the OK checks can compare them before
	 * any typing.
	 */
	private BigDecimal descontos = BigDecimal.ZERO;
	private BigDecimal valorjuros = BigDecimal.ZERO;
	/**
	 * valor + valorjuros - descontos, set only by calcular() while valor is non-null.
	 */
	private BigDecimal valorFinal;
	/**
	 * Amount typed in "Valor recebido", parsed from pt-BR text; zero when that field is empty.
	 */
	private BigDecimal valorDigitado;
	private BigDecimal troco = BigDecimal.ZERO;

	/**
	 * Both constructors overwrite this initial instance, so the dialog holds either null or the
	 * caller's or looked-up installment.
	 */
	private DuplicataNota duplicataNota = new DuplicataNota();
	private DuplicataNotaService duplicataNotaService = new DuplicataNotaService();

	private DuplicataPagaNota duplicataPagaNota;
	private DuplicataPagaNotaService duplicataPagaNotaService = new DuplicataPagaNotaService();

	// Campos para o codigo de baixa
	private Text txtConta;
	/**
	 * Account the settlement is posted to; null until the user picks one by code and Enter, or
	 * through the selection dialog.
	 */
	private Conta contaBaixa;

	private Logger log = Logger.getLogger(getClass());
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNrDocumento;
	private Text txtCliente;
	private MoneyTextField txtValorConta;
	private VelvonorFormattedDateText velvonorFormattedDataDuplicata;
	private Text txtDataVencimento;

	/**
	 * With no installment the fields stay disabled until a number typed in "Número duplicata"
	 * resolves to one.
	 */
	public BaixaDeDuplicatasNotaDialog() {
		this.duplicataNota = null;
	}

	public BaixaDeDuplicatasNotaDialog(DuplicataNota duplicataNota) {
		this.duplicataNota = duplicataNota;
		// A null value is replaced by zero up front so the currency formatting and the valor
		// binding in createDialogArea have a number to work with.
		if (duplicataNota.getValor() == null) {
			duplicataNota.setValor(BigDecimal.ZERO);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(6, false));
		setTituloSection("Baixa de duplicatas");

		Label lblNrdoc = new Label(area, SWT.NONE);
		lblNrdoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNrdoc, true, true);
		lblNrdoc.setText("Nº Doc.");

		txtNrDocumento = new Text(area, SWT.BORDER);
		txtNrDocumento.setEditable(false);
		txtNrDocumento.setEnabled(false);
		GridData gdtxtNrDocumento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtNrDocumento.widthHint = 85;
		txtNrDocumento.setLayoutData(gdtxtNrDocumento);
		formToolkit.adapt(txtNrDocumento, true, true);

		Label lblValor = new Label(area, SWT.NONE);
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValorConta = new MoneyTextField(area, Integer.valueOf(2));
		GridData gd_txtValorConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorConta.widthHint = 81;
		txtValorConta.setLayoutData(gd_txtValorConta);
		txtValorConta.setEditable(false);
		txtValorConta.setEnabled(false);

		Label lblDataVencimento = new Label(area, SWT.NONE);
		lblDataVencimento.setAlignment(SWT.RIGHT);
		GridData gd_lblDataVencimento = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblDataVencimento.widthHint = 34;
		lblDataVencimento.setLayoutData(gd_lblDataVencimento);
		formToolkit.adapt(lblDataVencimento, true, true);
		lblDataVencimento.setText("Data venc.");

		this.velvonorFormattedDataDuplicata = new VelvonorFormattedDateText(area, SWT.BORDER);
		this.txtDataVencimento = this.velvonorFormattedDataDuplicata.getControl();
		this.txtDataVencimento.setEnabled(false);
		this.txtDataVencimento.setEditable(false);
		GridData gdtxtDataVencimento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtDataVencimento.widthHint = 38;

		this.txtDataVencimento.setLayoutData(gdtxtDataVencimento);

		Label lblCliente = new Label(area, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(area, SWT.BORDER);
		txtCliente.setEnabled(false);
		txtCliente.setEditable(false);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gd_txtCliente.widthHint = 359;
		txtCliente.setLayoutData(gd_txtCliente);
		formToolkit.adapt(txtCliente, true, true);

		// Lower section with the editable settlement fields. Its composite uses a three-column
		// grid, so each row is a label, an input and a filler.
		Section sctnBaixa = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnBaixa.setToolTipText("\r\n");
		GridData gdsctnBaixa = new GridData(GridData.FILL_BOTH);
		gdsctnBaixa.horizontalSpan = 8;
		gdsctnBaixa.heightHint = 294;
		sctnBaixa.setLayoutData(gdsctnBaixa);
		formToolkit.paintBordersFor(sctnBaixa);
		sctnBaixa.setText("Baixa da conta");
		sctnBaixa.setExpanded(true);

		Composite compositeBaixa = formToolkit.createComposite(sctnBaixa, SWT.NONE);
		compositeBaixa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		formToolkit.paintBordersFor(compositeBaixa);
		sctnBaixa.setClient(compositeBaixa);
		compositeBaixa.setLayout(new GridLayout(3, false));

		Label lblNumero = new Label(compositeBaixa, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número duplicata");

		txtNumeroDuplicata = new Text(compositeBaixa, SWT.BORDER);
		// Leaving the number field loads the installment and then recalculates. The order matters
		// because calcular() reads the valor that findDuplicata sets.
		txtNumeroDuplicata.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				findDuplicata();
				calcular();
			}
		});
		GridData gdTxtNumeroDuplicata = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroDuplicata.widthHint = 155;
		txtNumeroDuplicata.setLayoutData(gdTxtNumeroDuplicata);

		// Empty label that fills the third grid column so the next label starts a new row; the
		// same pattern repeats below.
		new Label(compositeBaixa, SWT.NONE);

		Label lblValor1 = new Label(compositeBaixa, SWT.NONE);
		lblValor1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor1, true, true);
		lblValor1.setText("Valor");

		txtvalor = new Text(compositeBaixa, SWT.BORDER | SWT.LEFT);
		txtvalor.setEditable(false);
		GridData gdTxtvalor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtvalor.widthHint = 153;
		txtvalor.setLayoutData(gdTxtvalor);

		new Label(compositeBaixa, SWT.NONE);

		Label lblJurus = new Label(compositeBaixa, SWT.NONE);
		lblJurus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblJurus, true, true);
		lblJurus.setText("Juros");

		txtJuros = new MoneyTextField(compositeBaixa, SWT.BORDER | SWT.LEFT);
		// Recalculates on every key release, so the displayed total and change follow each
		// keystroke.
		txtJuros.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				calcular();
			}
		});
		GridData gdTxtJuros = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtJuros.widthHint = 153;
		txtJuros.setLayoutData(gdTxtJuros);

		new Label(compositeBaixa, SWT.NONE);

		Label lblDescontos = new Label(compositeBaixa, SWT.NONE);
		lblDescontos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescontos, true, true);
		lblDescontos.setText("Descontos");

		txtDescontos = new MoneyTextField(compositeBaixa, SWT.BORDER | SWT.LEFT);
		txtDescontos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				calcular();
			}
		});
		GridData gdTxtDescontos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDescontos.widthHint = 153;
		txtDescontos.setLayoutData(gdTxtDescontos);

		new Label(compositeBaixa, SWT.NONE);

		Label lblValorRecebido = new Label(compositeBaixa, SWT.NONE);
		lblValorRecebido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorRecebido, true, true);
		lblValorRecebido.setText("Valor recebido");

		txtValorRecebido = new MoneyTextField(compositeBaixa, SWT.BORDER | SWT.LEFT);
		GridData gdTxtValorRecebido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorRecebido.widthHint = 72;
		txtValorRecebido.setLayoutData(gdTxtValorRecebido);
		txtValorRecebido.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				calcular();
			}
		});
		txtValorRecebido.addFocusListener(new FocusAdapter() {
			// Selecting all on focus lets a new amount replace the "0,00" placeholder by typing
			// over it.
			public void focusGained(FocusEvent e) {
				txtValorRecebido.selectAll();
			}
		});

		new Label(compositeBaixa, SWT.NONE);

		Label lblTroco = new Label(compositeBaixa, SWT.NONE);
		lblTroco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTroco, true, true);
		lblTroco.setText("Troco");

		txtTroco = new Text(compositeBaixa, SWT.BORDER);
		txtTroco.setEditable(false);
		GridData gd_txtTroco = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtTroco.widthHint = 54;
		txtTroco.setLayoutData(gd_txtTroco);

		new Label(compositeBaixa, SWT.NONE);

		Label lblConta = new Label(compositeBaixa, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblConta, true, true);
		lblConta.setText("Conta");

		txtConta = new Text(compositeBaixa, SWT.BORDER);
		// Enter in the account field resolves the typed code. Setting doit to false stops the
		// Return key from also doing its normal dialog traversal, such as pressing the default
		// button.
		txtConta.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					String codigo = String.valueOf(txtConta.getText().trim());
					if (codigo == null || codigo.isEmpty()) {
						contaBaixa = null;
					} else {
						// Lookup runs only when no account is set or the text differs from the
						// current account's code/description. Pressing Enter again on an already
						// resolved account therefore skips the service call.
						if (contaBaixa == null || contaBaixa != null
								&& !contaBaixa.getCodigoDescricao().equals(txtConta.getText().trim())) {

							try {
								Conta conta = new ContaService().findContaByID(codigo);
								if (conta == null) {
									contaBaixa = null;
								} else {

									// An account is accepted if its description is "CAIXA" in any
									// case, or if getSaldoInicial returns non-null. Otherwise the
									// user is told to set an opening balance, the choice is
									// cleared and focus goes back to this field.
									if (conta.getDescricao().toUpperCase().equals("CAIXA")
											|| conta.getSaldoInicial(conta) != null) {
										contaBaixa = conta;
										atualizarContaBaixa();
										buttonOk.forceFocus();
									} else {
										MessageHelper.openError(
												"A conta  [ " + conta.getDescricao() + " ]" + " não possui  saldo inicial.\n"
														+ "Informe o saldo inicial da conta para usá-la !");
										contaBaixa = null;
										atualizarContaBaixa();
										txtConta.forceFocus();
										return;
									}
								}
							} catch (NumberFormatException e1) {
								NotifierHelper.notifyErro("Ocorreu um erro", "Conta informada é invalida");
								contaBaixa = null;
								atualizarContaBaixa();
							}

						}
					}
					// Rewrites the field with the resolved account's code/description, or clears
					// it, so the text always matches contaBaixa.
					atualizarContaBaixa();

				}
			}
		});
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtConta.setMessage("Informe o código pressione Enter(↵)");

		Button btnSelecionarConta = new Button(compositeBaixa, SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancelling the selection dialog (null result) keeps the previous account; the
				// field is refreshed either way.
				Conta conta = DialogHelper.openContaSelectionDialog();
				if (conta != null) {
					contaBaixa = conta;
				}
				atualizarContaBaixa();
			}
		});
		btnSelecionarConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnSelecionarConta.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));

		// Pre-fills the number and base value when the dialog was opened with an installment.
		// ativarDesativarCampos then resets juros, discount and received amount to "0,00".
		if (duplicataNota != null) {
			txtNumeroDuplicata.setText(duplicataNota.getNumeroDuplicata().toString());
			txtvalor.setText(NumberFormat.getCurrencyInstance().format(duplicataNota.getValor()));
			valor = duplicataNota.getValor();
			calcular();
		}

		ativarDesativarCampos();
		initDataBinding();
		return area;
	}

	protected void atualizarContaBaixa() {
		// Shows getCodigoDescricao, which the Enter handler later compares against the typed text
		// to decide whether a new lookup is needed.
		this.txtConta.setText(contaBaixa != null ? contaBaixa.getCodigoDescricao() : "");
	}

	protected void calcular() {
		// The juros field is read as a percentage of valor, not as a currency amount. Example:
		// valor 200.00 and juros "2,5" give 2.5 / 100 = 0.025, then 0.025 × 200 = 5.000, which
		// arredondar rounds to 5.00. Only the comma is swapped for a dot here, with no try/catch
		// around the parse.
		if (!txtJuros.getText().isEmpty()) {
			if (valor != null) {
				valorjuros = new BigDecimal(txtJuros.getText().replace(",", "."));
				valorjuros = valor.multiply(valorjuros.divide(new BigDecimal(100)));
				valorjuros = MoneyHelper.arredondar(valorjuros, 2);
			} else {
				setErrorMessage("Duplicata não encontrada.");
			}
		} else {
			valorjuros = BigDecimal.ZERO;

		}

		// The discount is an absolute amount in pt-BR format. Dots are dropped as thousands
		// separators and the comma becomes the decimal point, so "1.234,56" becomes 1234.56. If
		// the text doesn't parse, the error is logged and the previous descontos is kept.
		if (!txtDescontos.getText().isEmpty()) {
			try {
				descontos = new BigDecimal(txtDescontos.getText().replace(".", "").replace(",", "."));
			} catch (Exception ex) {
				log.error("Erro ao transformar o desconto", ex);
			}

		} else {
			descontos = BigDecimal.ZERO;
		}

		// Example: valor 200.00, juros 5.00 and descontos 10.00 give valorFinal 195.00, shown in
		// txtvalor in the default locale's currency format.
		if (valor != null) {
			valorFinal = valor.add(valorjuros);
			valorFinal = valorFinal.subtract(descontos);
			txtvalor.setText(NumberFormat.getCurrencyInstance().format(valorFinal));
		} else {
			setErrorMessage("Duplicata não encontrada.");
		}

		// The change is the received amount minus valorFinal, so it is negative when too little
		// was typed. Parse failures, and a null valorFinal when no installment is loaded, are
		// caught and logged, leaving the old change on screen.
		if (!txtValorRecebido.getText().isEmpty()) {
			try {
				String replace = txtValorRecebido.getText().replace(".", "").replace(",", ".");
				valorDigitado = new BigDecimal(replace);
				troco = valorDigitado.subtract(valorFinal);
				txtTroco.setText(NumberFormat.getCurrencyInstance().format(troco));
			} catch (Exception ex) {
				log.error("Erro ao modificar o valor recebido", ex);
			}

		} else {
			valorDigitado = BigDecimal.ZERO;
			txtTroco.setText("R$ 0,00");
		}

	}

	/**
	 * Rounds to two decimals by formatting with "%.2f" and parsing the text back. A comma decimal
	 * mark from the default locale is first turned into a dot. Example: 3.14159 → "3,14" → "3.14"
	 * → 3.14.
	 */
	public Double formatarDouble(double valor) {
		String s = String.format("%.2f", valor);
		s = s.replace(",", ".");
		return Double.parseDouble(s);
	}

	/**
	 * Enables the value fields only when an installment is loaded. Each call resets juros,
	 * discount and received amount to "0,00", so any amounts typed earlier are lost.
	 */
	public void ativarDesativarCampos() {
		txtvalor.setEnabled(this.duplicataNota != null);
		txtJuros.setEnabled(this.duplicataNota != null);
		txtDescontos.setEnabled(this.duplicataNota != null);
		txtValorRecebido.setEnabled(this.duplicataNota != null);
		txtTroco.setEnabled(this.duplicataNota != null);
		txtJuros.setText("0,00");
		txtDescontos.setText("0,00");
		txtValorRecebido.setText("0,00");

		// With no installment, the value and change fields are reset to zero as well.
		if (this.duplicataNota == null) {
			txtTroco.setText("0,00");
			txtvalor.setText("0,00");
		}
	}

	/**
	 * An empty number field returns early and leaves the current installment alone. A non-numeric
	 * or failed lookup is caught, logged and reported as "not found".
	 */
	protected void findDuplicata() {
		if (txtNumeroDuplicata.getText().isEmpty()) {
			return;
		}

		try {
			Long l = Long.parseLong(txtNumeroDuplicata.getText());
			// The result replaces the current installment, even when it is null, and juros and
			// discount are zeroed so the next calcular() starts fresh.
			this.duplicataNota = this.duplicataNotaService.findNumeroDuplicata(l);
			valorjuros = BigDecimal.ZERO;
			descontos = BigDecimal.ZERO;

			if (this.duplicataNota != null) {
				setErrorMessage(null);
				txtvalor.setText(NumberFormat.getCurrencyInstance().format(this.duplicataNota.getValor()));
				valor = duplicataNota.getValor();
			} else {
				setErrorMessage("Duplicata não encontrada.");
			}

			ativarDesativarCampos();
			// Bindings are rebuilt against the newly loaded object, because the previous
			// DataBindingContext observed the old duplicataNota instance.
			initDataBinding();
		} catch (Exception ex) {
			log.error("Erro ao buscar a duplicata", ex);
			setErrorMessage("Duplicata não encontrada.");
		}

	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any failed check sets an error message and returns before super.buttonPressed, so
		// nothing is saved. Checks run in order: installment, base value, received amount,
		// received ≥ final, account, cash on hand for payments, then discount ≤ value + juros.
		if (buttonId == OK) {
			try {
				if (this.duplicataNota == null) {
					setErrorMessage("Duplicata informada é inválida");
					txtNumeroDuplicata.forceFocus();
					return;
				}

				if (this.valor == null) {
					setErrorMessage("Informe o número da duplicata");
					txtNumeroDuplicata.forceFocus();
					return;
				}

				// A received amount of zero is rejected, and the "0,00" that ativarDesativarCampos
				// puts in the field parses to exactly that zero.
				if (valorDigitado == null || valorDigitado.compareTo(BigDecimal.ZERO) == 0) {
					setErrorMessage("Informe o valor recebido");
					txtValorRecebido.forceFocus();
					return;
				}

				if (valorFinal == null || valorDigitado.compareTo(BigDecimal.ZERO) == 0) {
					valorFinal = valor;
				}

				// Example: valorFinal 195.00 with 190.00 typed is rejected, while 200.00 passes
				// and leaves 5.00 in troco.
				if (valorDigitado.compareTo(valorFinal) < 0) {
					setErrorMessage("O valor informado é inferior ao valor total");
					txtValorRecebido.forceFocus();
					txtValorRecebido.selectAll();
					return;
				}

				if (contaBaixa == null) {
					setErrorMessage("Não foi informado uma conta para baixa");
					txtConta.forceFocus();
					return;
				}

				// For installments of type "Pagar" settled from "CAIXA", the cash total from
				// MovimentacaoCaixaService must cover valorFinal.
				if (this.duplicataNota.getTipo().equals("Pagar") && contaBaixa.getDescricao().toUpperCase().equals("CAIXA")) {
					if (new MovimentacaoCaixaService().getTotalEmCaixaFormas().compareTo(valorFinal) < 0) {
						setErrorMessage("O caixa não possui dinheiro suficiente para pagar a duplicata.");
						return;
					}
				}
				// The discount may not exceed value plus interest. Example: valor 100.00 and juros
				// 5.00 accept a discount up to 105.00 and reject 110.00.
				if (descontos.compareTo(this.valor.add(valorjuros)) > 0) {
					setErrorMessage("O desconto informado é superior ao valor total");
					txtDescontos.forceFocus();
					txtDescontos.selectAll();
					return;
				}
				// The payment record is saved first, and then the installment is marked paid and
				// saved through its own service. The dates use the current time.
				this.duplicataPagaNota = new DuplicataPagaNota();
				this.duplicataPagaNota.setDataPagamento(new Date());
				this.duplicataPagaNota.setDuplicata(duplicataNota);
				this.duplicataPagaNota.setValorDesconto(descontos);
				this.duplicataPagaNota.setValorJuros(valorjuros);
				this.duplicataPagaNota.setValorRecebido(valorDigitado);
				this.duplicataPagaNota.setTroco(troco);
				this.duplicataPagaNotaService.setDuplicataNota(duplicataPagaNota);
				this.duplicataPagaNotaService.saveOrUpdate();

				this.duplicataNota.setPago(true);
				this.duplicataNotaService.setDuplicata(duplicataNota);
				this.duplicataNotaService.saveOrUpdate();

				// The linked payable/receivable, if any, gets the same payment figures. It is then
				// passed to whichever movement is generated below.
				ContaPagarReceber conta = new ContaPagarReceberService().findContaByDuplicataNota(duplicataNota);
				if (conta != null) {
					conta.setDataPagamento(new Date());
					conta.setContaBaixa(contaBaixa);
					conta.setValorPago(valorDigitado);
					conta.setJuros(valorjuros);
					conta.setDesconto(descontos);
					conta.setTroco(troco);
				}

				// This local valor hides the field of the same name. It is the net amount actually
				// kept, received minus change. Example: 200.00 received − 5.00 change = 195.00.
				BigDecimal valor = duplicataPagaNota.getValorRecebido().subtract(duplicataPagaNota.getTroco());
				if (contaBaixa.getDescricao().toUpperCase().equals("CAIXA")) {
					MovimentacaoCaixaService movimentacaoService = new MovimentacaoCaixaService();
					// The warning is only a notice: the cash movement is still generated. It
					// appears only when the change exceeds the cash total and the invoice's
					// tipoFaturamento equals 1.
					if (duplicataPagaNota.getTroco().compareTo(movimentacaoService.getTotalEmCaixaFormas()) > 0
							&& duplicataNota.getNotaFiscal().getNotaFiscalId().getTipoFaturamento().intValue() == 1) {
						NotifierHelper.notifyWarn("Atenção!", "Atenção, o caixa não possui dinheiro suficiente para o troco");
					}

					movimentacaoService.gerarMovimentacaoDuplicataNota(duplicataPagaNota, valor, duplicataNota.getTipo(), conta);

					log.info("Duplicata baixada com sucesso");
					NotifierHelper.notifySuccess("Duplicata baixada", "A duplicata foi baixada com sucesso!");
				} else {
					// For any account not described as "CAIXA", a bank movement is built instead.
					// "Pagar" installments become a debit ("D") with origin PAGAMENTO_CONTA, and
					// all others become a credit ("C") with origin RECEBIMENTO_CONTA, always with
					// cash as the payment form.
					MovimentacaoBancaria movBancaria = new MovimentacaoBancaria();
					movBancaria.setClienteFornecedor(duplicataNota.getNotaFiscal().getDestinatario());
					movBancaria.setConta(contaBaixa);
					movBancaria.setDataMovimentacao(duplicataPagaNota.getDataPagamento());
					movBancaria.setDuplicataNota(duplicataNota);
					movBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
					movBancaria.setOrigem(duplicataNota.getTipo().equals("Pagar") ? OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA
							: OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
					movBancaria.setTipoMovimentacao(duplicataNota.getTipo().equals("Pagar") ? "D" : "C");
					movBancaria.setTipoPagamento(0);
					movBancaria.setValor(valor);
					movBancaria.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
					movBancaria.setContaPagarReceber(conta != null ? conta : null);
					if (duplicataNota.getTipo().equals("Pagar")) {
						movBancaria.setObservacao(new StringBuilder("Pagamento da duplicata Nº").append(duplicataNota.getNumeroDuplicata()).toString());
					} else {
						movBancaria.setObservacao(new StringBuilder("Recebimento da duplicata Nº").append(duplicataNota.getNumeroDuplicata()).toString());
					}

					MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();
					serviceMovBancaria.setMovimentacaoBancaria(movBancaria);
					serviceMovBancaria.salvar();

				}

				// The receipt is printed in a UIJob scheduled after this method returns, so
				// printing errors inside the job are only logged. The amount in words comes from
				// CurrencyWriterHelper.
				if (MessageHelper.openConfirm("Deseja imprimir o recibo?")) {
					try {
						new UIJob("Imprimindo recibo...") {

							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								ShowReciboNotaCommand command = new ShowReciboNotaCommand(duplicataPagaNota.getId(),
										CurrencyWriterHelper.write(duplicataPagaNota.getValorRecebido()), duplicataPagaNota.getValorRecebido());
								try {
									command.execute(null);
								} catch (ExecutionException e) {
									log.error("Erro ao reimprimir recibo");
								}
								return Status.OK_STATUS;
							}
						}.schedule();
					} catch (Exception e) {
						log.error("Erro ao imprimir o relatório da duplicata", e);
						MessageHelper.openErrorStatus("Ocorreu um erro ao imprimir as duplicatas", e.getMessage(), ExceptionHelper.getStackTrace(e));
					}
				}

			} catch (Exception ex) {
				log.error("Erro ao baixar duplicata", ex);
				MessageHelper.openErrorStatus("Occoreu um erro ao baixar a duplicata", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			}
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(465, 468);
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
		return null;
	}

	/**
	 * Each call creates a new DataBindingContext over the current duplicataNota and returns it.
	 * The document number, customer name (read through a nested property path) and due date are
	 * bound without or with date converters. The header value field uses the helper's
	 * BigDecimal/String converters.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextNrDocumentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNrDocumento);
		IObservableValue<Object> textNrDocumentoObserveValue = PojoProperties.value("numeroDuplicata").observe(duplicataNota);
		bindingContext.bindValue(observeTextNrDocumentoObserveWidget, textNrDocumentoObserveValue, null, null);

		IObservableValue<String> observeTextTxtValorPagoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorConta);
		IObservableValue<Object> contasAgrupadasvalorTotalPagoContasAgrupadasServiceObserveValue = PojoProperties.value("valor")
				.observe(duplicataNota);
		bindingContext.bindValue(observeTextTxtValorPagoObserveWidget, contasAgrupadasvalorTotalPagoContasAgrupadasServiceObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));

		IObservableValue<String> observeTexClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCliente);
		IObservableValue<Object> texClienteObserveValue = PojoProperties.value("notaFiscal.destinatario.nomeFantasia").observe(duplicataNota);
		bindingContext.bindValue(observeTexClienteObserveWidget, texClienteObserveValue, null, null);

		IObservableValue<String> observeTexDataVencimentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDataVencimento);
		IObservableValue<Object> texDataVencimentoObserveValue = PojoProperties.value("dataVencimento").observe(duplicataNota);
		bindingContext.bindValue(observeTexDataVencimentoObserveWidget, texDataVencimentoObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

		return bindingContext;
	}
}
