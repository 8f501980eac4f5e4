/*
 * Shows an SWT/JFace form for entering an issued cheque and writes each field into one Cheque
 * object through JFace data binding. The bank-account and payee lookups replace nested objects on
 * that Cheque and then rebuild the whole binding context, so the widgets show the new values. When
 * OK is pressed, okPressed checks the fields, saves the cheque through ChequeViewModel, records a
 * history entry and closes. For a LANCADO cheque it then opens BaixarContasChequeDialog. The
 * enabled state of most inputs follows the cheque's isLancado property, and that binding is made
 * again on every rebuild.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ChequeViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoChequeViewModel;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque.StatusCheque;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Every binding in this dialog uses the single Cheque held in the cheque field as its model. The
 * widget fields are created in createDialogArea and must exist before initDataBindings runs.
 */
public class EmissaoChequeDialog extends VelvonorDialog {
	
	public static final String ID = "br.com.velvonor.ecf.telas.dialog.EmissaoChequeDialog";
	
	private Logger log = Logger.getLogger(EmissaoChequeDialog.class);

	/**
	 * Toolkit on the default display, used here only to adapt widgets and paint borders in form
	 * style.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ChequeViewModel chequeViewModel = new ChequeViewModel();
	private SituacaoChequeViewModel situacaoViewModel = new SituacaoChequeViewModel();
	/**
	 * Maps payee text to an id. It is fetched once, when the dialog object is built, and
	 * txtNominal's key handler looks the exact typed text up in it.
	 */
	private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();

	/**
	 * Current binding context. Each run of initDataBindings replaces it rather than updating it,
	 * and txtValor's focus handler uses it to push model values back into the widgets.
	 */
	private DataBindingContext context;
	private Button btnSelecionarCliente;
	private Text txtValorExtenso;
	private Text txtNominal;
	private Text txtContaCheque;
	private Text txtNumero;
	private Text txtObservacao;
	private Text txtData;
	private MoneyTextField txtValor;
	private ComboViewer cvStatus;
	private Combo comboStatus;
	private Text txtPreDatado;
	private Button btnSelecionarContaCheque;
	/**
	 * The model edited by every binding. In the copy constructor this is the caller's own object,
	 * so edits land in it directly.
	 */
	private Cheque cheque;
	private Label lblSituacao;
	private Combo comboSituacao;
	private ComboViewer cvSituacao;
	private Label lblNumeroConta;
	private Label lblNrAgencia;
	private Text txtNrConta;
	private Text txtNrAgencia;

	/**
	 * Starts a blank cheque for the logged-in company and gives it the default situacao for its
	 * initial status, which the situacao binding later selects.
	 */
	public EmissaoChequeDialog() {
		super(true);
		this.cheque = new Cheque();
		this.cheque.setEmpresa(EmpresaHelper.getEmpresaLogada());
		this.cheque.setSituacao(this.situacaoViewModel.getSituacaoPadrao(this.cheque.getStatus()));
	}
	
	/**
	 * Edits the given cheque as it is. Empresa and situacao are not set here, so they are whatever
	 * the caller's object already holds.
	 */
	public EmissaoChequeDialog(Cheque chequeTmp) {
		super(true);
		this.cheque = chequeTmp;
	}
	
	/**
	 * Validates, saves, records history, then closes. Checks run in order and the first failure is
	 * shown in an ErroDialog while the dialog stays open. Other exceptions are logged and a generic
	 * error is shown in an ErroDialog while the dialog stays open.
	 */
	@Override
	protected void okPressed() {	
		try {
			validar(this.cheque);
			// Rejects zero and negative values. A null valor makes compareTo throw
			// NullPointerException, which falls into the generic catch and is logged and reported.
			if (BigDecimal.ZERO.compareTo(this.cheque.getValor()) >= 0) {
				throw new ValidationException("O valor deve ser maior que zero", null);
			}
			// The length is counted in characters, so "000123" passes and "123" fails. A null
			// numero throws NullPointerException, which is logged and reported.
			if (this.cheque.getNumero().length() != 6) {
				throw new ValidationException("O número do cheque deve conter 06 dígitos", null);
			}
			// The emission date may be today but not later. A null data throws
			// NullPointerException and is handled by the generic catch.
			if (this.cheque.getData().after(new Date())) {
				throw new ValidationException("A data de emissão não deve ser posterior a data atual", null);
			}
			// Bom para is optional. When set, it is compared with the current moment, including
			// the time of day.
			if (this.cheque.getPreDatado() != null && this.cheque.getPreDatado().before(new Date())) {
				throw new ValidationException("A data de 'bom para' não deve ser anterior ou igual a data atual", null);
			}
			// History is recorded only after a successful save. If registrarHistorico fails, the
			// cheque stays saved, but the dialog stays open and the error is logged and reported.
			this.chequeViewModel.salvar(this.cheque);
			
			new HistoricoMovimentacaoChequeService().registrarHistorico(null, this.cheque);
			log.info("Cheque emitido salvo com sucesso");
			NotifierHelper.notifySuccess("Cheque salvo", "O cheque emitido foi salvo com sucesso");
			close();
			
			//se o status do cheque for LANCADO, abre dialog para baixar contas
			if (this.cheque.getStatus().equals(StatusCheque.LANCADO)) {
				BaixarContasChequeDialog baixarConta = new BaixarContasChequeDialog(this.cheque);
				baixarConta.open();
			}
			
		} catch (ValidationException ex) {
			new ErroDialog(ex.getMessage()).open();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar emissão de cheque: " + e.getMessage(), e);
			new ErroDialog("Ocorreu um erro ao salvar o cheque. Verifique os dados informados.").open();
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		final Composite compositeTop = new Composite(composite, SWT.NONE);
		compositeTop.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Seven-column grid: each row must fill exactly seven cells, and empty Labels pad the
		// short rows. Example: Status (1) + status combo (1) + Situação (1) + situacao combo
		// spanning 3 = 6 cells, and one empty Label makes 7.
		compositeTop.setLayout(new GridLayout(7, false));
		GridData gdCompositeTop = new GridData(GridData.FILL_BOTH);
		gdCompositeTop.widthHint = 520;
		gdCompositeTop.heightHint = 470;
		compositeTop.setLayoutData(gdCompositeTop);
		Label lblStatus = new Label(compositeTop, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		this.cvStatus = new ComboViewer(compositeTop, SWT.READ_ONLY);
		this.cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		this.cvStatus.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				StatusCheque status = (StatusCheque) element;
				return status != null ? status.getDescricao() : "";
			}
		});
		// Offers every StatusCheque constant. The label provider maps null to empty text, so an
		// unset status shows as blank.
		this.cvStatus.setInput(StatusCheque.values());

		this.comboStatus = cvStatus.getCombo();
		// Status is display-only: the user cannot change it, and it reaches the combo only through
		// the selection binding.
		this.comboStatus.setEnabled(false);
		GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboStatus.heightHint = 36;
		gdComboStatus.widthHint = 69;
		this.comboStatus.setLayoutData(gdComboStatus);
		formToolkit.adapt(comboStatus, true, true);
		
		this.lblSituacao = new Label(compositeTop, SWT.NONE);
		GridData gdLblSituacao = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		this.lblSituacao.setLayoutData(gdLblSituacao);
		this.lblSituacao.setText("Situação");
		formToolkit.adapt(this.lblSituacao, true, true);
		
		// This viewer gets no input here. setInputSituacao fills it later with the options allowed
		// for the cheque's status.
		this.cvSituacao = new ComboViewer(compositeTop, SWT.READ_ONLY);
		this.cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		this.cvSituacao.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				SituacaoCheque situacao = (SituacaoCheque) element;
				return situacao.getDescricao();
			}
		});
		this.comboSituacao = cvSituacao.getCombo();
		GridData gdComboSituacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdComboSituacao.widthHint = 262;
		this.comboSituacao.setLayoutData(gdComboSituacao);
		formToolkit.paintBordersFor(comboSituacao);
		// Fills the seventh cell of the first row.
		new Label(compositeTop, SWT.NONE);

		Label lblData = new Label(compositeTop, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data Emissão");

		DateChooserComboAdapter dateChooseDataEmissao = new DateChooserComboAdapter(compositeTop);
		this.txtData = dateChooseDataEmissao.getControl();
		this.txtData.forceFocus();
		GridData gdTxtData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.txtData.setLayoutData(gdTxtData);
		formToolkit.adapt(txtData, true, true);
		// Selecting all on focus lets a typed date replace the old one instead of being inserted
		// into it. The same pattern is used for the other text fields.
		this.txtData.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtData.selectAll();
			}
		});
		
		Label lblPredatado = new Label(compositeTop, SWT.NONE);
		lblPredatado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPredatado, true, true);
		lblPredatado.setText("Bom para");

		DateChooserComboAdapter dateChooseBomPara = new DateChooserComboAdapter(compositeTop);
		this.txtPreDatado = dateChooseBomPara.getControl();
		GridData gdTxtPreDatado = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtPreDatado.widthHint = 95;
		this.txtPreDatado.setLayoutData(gdTxtPreDatado);
		formToolkit.adapt(txtPreDatado, true, true);
		
		//Seta a data do cheque para o campo caso ela exista
		dateChooseBomPara.setValue(this.cheque.getPreDatado());
		
		// Three empty cells finish row two, after the four taken by the two date labels and
		// fields.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Label lblNumeroCheque = new Label(compositeTop, SWT.NONE);
		lblNumeroCheque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroCheque, true, true);
		lblNumeroCheque.setText("Número Cheque");

		this.txtNumero = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 70;
		this.txtNumero.setLayoutData(gdTxtNumero);
		formToolkit.adapt(txtNumero, true, true);


		// The number label and field take two cells, and these five empty Labels fill the rest of
		// row three.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Label lblValor = new Label(compositeTop, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		this.txtValor = new MoneyTextField(compositeTop);
		// When the value field loses focus, the amount in words is written into the cheque.
		// updateTargets then copies every bound model value back to its widget, which is how
		// txtValorExtenso shows the new text. This relies on the typed amount having already
		// reached cheque.valor through its binding. A null valor leaves the words unchanged.
		this.txtValor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (cheque.getValor() != null) {
					cheque.setValorExtenso(CurrencyWriterHelper.write(cheque.getValor()));
					context.updateTargets();
				}
			}
		});
		GridData gdTxtValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValor.widthHint = 70;
		this.txtValor.setLayoutData(gdTxtValor);
		formToolkit.adapt(txtValor, true, true);

		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Label lblValorPorExtenso = new Label(compositeTop, SWT.NONE);
		lblValorPorExtenso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorPorExtenso, true, true);
		lblValorPorExtenso.setText("Valor por Extenso");

		this.txtValorExtenso = new Text(compositeTop, SWT.BORDER);
		// Read-only. Its text comes only from the cheque's valorExtenso, which is set when
		// txtValor loses focus.
		this.txtValorExtenso.setEditable(false);
		GridData gdTxtValorExtenso = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtValorExtenso.widthHint = 353;
		this.txtValorExtenso.setLayoutData(gdTxtValorExtenso);
		formToolkit.adapt(txtValorExtenso, true, true);

		// Together with the five-column words field and its label, this completes the row.
		new Label(compositeTop, SWT.NONE);

		Label lblContaCheque = new Label(compositeTop, SWT.NONE);
		lblContaCheque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblContaCheque, true, true);
		lblContaCheque.setText("Banco Conta");

		this.txtContaCheque = new Text(compositeTop, SWT.BORDER);
		GridData gdtxtContaCheque = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdtxtContaCheque.widthHint = 360;
		this.txtContaCheque.setLayoutData(gdtxtContaCheque);
		formToolkit.adapt(txtContaCheque, true, true);
		// F2 opens the bank-account picker. A chosen account is set on the cheque, and the
		// bindings are rebuilt so Banco Conta, Número Conta and Número Agência show it. Cancelling
		// the picker leaves everything unchanged.
		this.txtContaCheque.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F2) {
					Conta contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
					if (contaSelecionada != null) {
						cheque.setContaCheque(contaSelecionada);
						txtNominal.forceFocus();
						context = initDataBindings();
					}
				}
			}
		});
		// Enter resolves the typed code to an account. Setting doit to false keeps Enter from
		// performing its normal traversal.
		this.txtContaCheque.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					String codigo = String.valueOf(txtContaCheque.getText().trim());
					
						// Empty text clears the account. Text equal to the current account's
						// codigoDescricao skips the lookup, so pressing Enter on an account that
						// is already bound only rebuilds the bindings.
						if (codigo == null || codigo.isEmpty()) {
							cheque.setContaCheque(null);
						} else if (cheque.getContaCheque() == null || (cheque.getContaCheque() != null 
								&& !cheque.getContaCheque().getCodigoDescricao().equals(txtContaCheque.getText().trim()))) {
							try {
								// The lookup receives the trimmed text. A NumberFormatException
								// thrown during it is reported below as an invalid account, and
								// the account is cleared.
								Conta conta = new ContaService().findContaByID(codigo);
								if (conta == null) {
									cheque.setContaCheque(null);
									setErrorMessage("Conta informada inexistente");
								} else {
									//verifica se a conta tem um saldo inicial, se nao tiver nao deixa o usuario seguir.
									if (conta.getSaldoInicial(conta) == null) {
										MessageHelper.openError("A conta  [ " + conta.getDescricao() + " ]" + " "
												+ "não possui  saldo inicial.\n" + "Informe o saldo inicial "
												+ "da conta para usá-la !");
										cheque.setContaCheque(null);
										txtContaCheque.forceFocus();
										context = initDataBindings();
										return;
									} 
									cheque.setContaCheque(conta);
									setErrorMessage(null);
									txtNominal.forceFocus();
									txtNominal.selectAll();
								}
							} catch (NumberFormatException e1) {
								setErrorMessage("Conta informada é invalida");
								cheque.setContaCheque(null);
							}
						}
						// Rebuilt on every Enter, whatever the branch, so the three account fields
						// match cheque.contaCheque after a set or a clear.
						context = initDataBindings();
				}
			}
		});
		this.txtContaCheque.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
					txtContaCheque.selectAll();
			}
		});
        
        txtContaCheque.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");

		
		this.btnSelecionarContaCheque = new Button(compositeTop, SWT.NONE);
		this.btnSelecionarContaCheque.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		// Does the same as F2 in the account field.
		btnSelecionarContaCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				Conta contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
				if (contaSelecionada != null){
					cheque.setContaCheque(contaSelecionada);
					txtNominal.forceFocus();
					context = initDataBindings();
			
				}
			}
		});
		this.btnSelecionarContaCheque.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(this.btnSelecionarContaCheque, true, true);	
		
		this.lblNumeroConta = new Label(compositeTop, SWT.NONE);
		// Same alignment as the other labels.
		lblNumeroConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.lblNumeroConta.setText("Número Conta");
		formToolkit.adapt(this.lblNumeroConta, true, true);
		
		this.txtNrConta = new Text(compositeTop, SWT.BORDER);
		// The account and agency numbers are display-only and are filled from the chosen account's
		// nested properties. They are not part of bindEnabled.
		this.txtNrConta.setEnabled(false);
		this.txtNrConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNrConta, true, true);
		
		this.lblNrAgencia = new Label(compositeTop, SWT.NONE);
		this.lblNrAgencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.lblNrAgencia.setText("Número Agência");
		formToolkit.adapt(this.lblNrAgencia, true, true);
		
		this.txtNrAgencia = new Text(compositeTop, SWT.BORDER);
		this.txtNrAgencia.setEnabled(false);
		GridData gdTxtNrAgencia = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtNrAgencia.widthHint = 137;
		this.txtNrAgencia.setLayoutData(gdTxtNrAgencia);
		formToolkit.adapt(txtNrAgencia, true, true);
		// With the empty Labels that follow, this pads row seven, whose four label and field cells
		// leave three free.
		new Label(compositeTop, SWT.NONE);

		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Label lblNominalPara = new Label(compositeTop, SWT.NONE);
		lblNominalPara.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNominalPara, true, true);
		lblNominalPara.setText("Nominal para");

		this.txtNominal = new Text(compositeTop, SWT.BORDER);
		GridData gdTxtNominal = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtNominal.widthHint = 261;
		this.txtNominal.setLayoutData(gdTxtNominal);
		formToolkit.adapt(txtNominal, true, true);
		this.txtNominal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNominal.selectAll();
			}
		});
		// On each released key other than F2, the whole text is matched against mapCliente. An
		// exact match whose id differs from the cheque's current clienteNominal loads that client
		// through the service, rebinds and moves on to Observação. Text that is not a key clears
		// the cheque's nominal property through setNominal, not clienteNominal.
		this.txtNominal.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F2) {
					// F2 opens the client/supplier picker; the button below does the same.
					ClienteFornecedor clifor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
					if (clifor != null) {
						atualizarCliente(clifor);
						txtObservacao.forceFocus();
					}
				} else if (mapCliente.containsKey(txtNominal.getText())) {
					if (!mapCliente.get(txtNominal.getText()).equals(cheque.getClienteNominal())) {
						atualizarCliente(new ClienteFornecedorService().find(mapCliente.get(txtNominal.getText())));
						txtObservacao.forceFocus();
						txtObservacao.selectAll();
					}
				} else {
					cheque.setNominal(null);
				}
			}
		});
		// The suggestion list comes from one service call made while the form is built.
		new SimpleAutoComplete(txtNominal, new ClienteFornecedorService().getCliForAutoComplete());
		
		this.btnSelecionarCliente = new Button(compositeTop, SWT.NONE);
		this.btnSelecionarCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		this.btnSelecionarCliente.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		this.btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor clifor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (clifor != null) {
					atualizarCliente(clifor);
					txtObservacao.forceFocus();
				}
			}
		});
		formToolkit.adapt(this.btnSelecionarCliente, true, true);


		Label lblObservao = new Label(compositeTop, SWT.NONE);
		lblObservao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblObservao, true, true);
		lblObservao.setText("Observação");

		this.txtObservacao = new Text(compositeTop, SWT.MULTI | SWT.BORDER);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtObservacao.widthHint = 342;
		gdTxtObservacao.heightHint = 54;
		this.txtObservacao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);

		new Label(compositeTop, SWT.NONE);
		// Releasing Tab in the multi-line note moves focus straight to the base dialog's buttonOk.
		txtObservacao.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if(e.keyCode == SWT.TAB){
					buttonOk.forceFocus();
				}
				
			}
		});

		// Order matters here. The situacao viewer needs its input before the selection binding can
		// select the cheque's situacao, and the bindings need every widget to exist.
		setInputSituacao();
		this.context = initDataBindings();
		removeDefaultButtonOk();
		return compositeTop;
	}
	
	/**
	 * Loads the situacao options for the current status. With a null status the viewer is left
	 * without input. It is called only from createDialogArea, so a later status change does not
	 * refresh the list.
	 */
	private void setInputSituacao() {
		if (this.cheque.getStatus() != null) {
			this.cvSituacao.setInput(this.situacaoViewModel.getSituacoesByStatus(this.cheque.getStatus()));
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(730, 550);
	}
	
	@Override
	public String getTitleDialog() {
		return "Cheque Emitido";
	}
	
	@Override
	public String getMessageDialog() {
		return "Insira os dados abaixo para o lançamento do cheque emitido";
	}
	
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("cheque/cheque32.png");
	}
	
	/**
	 * Public entry point for setting the payee. Rebuilding the context is what shows the new
	 * client's text in txtNominal, because PojoProperties observables fire no events when a plain
	 * setter runs.
	 */
	public void atualizarCliente(ClienteFornecedor clifor) {
		this.cheque.setClienteNominal(clifor);
		this.context = initDataBindings();
	}
	
	/**
	 * Binds the enabled state of each listed control to the cheque's isLancado property, so each
	 * control is enabled only while that value is true. comboSituacao, btnSelecionarCliente,
	 * txtNrConta and txtNrAgencia are not in the list.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> chequeValueIsCompensadoObserveDetailValue = PojoProperties.value("isLancado").observe(this.cheque);
		
		//Text txtData
		IObservableValue<Boolean> observeTextTxtDataObserveWidget = WidgetProperties.enabled().observe(this.txtData);
		bindingContext.bindValue(observeTextTxtDataObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//MoneyTextField txtValor
		IObservableValue<Boolean> observeTextTxtValorObserveWidget = WidgetProperties.enabled().observe(this.txtValor);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//Text txtValorExtenso
		IObservableValue<Boolean> observeTextTxtValorExtensoObserveWidget = WidgetProperties.enabled().observe(this.txtValorExtenso);
		bindingContext.bindValue(observeTextTxtValorExtensoObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//Text txtNominal
		IObservableValue<Boolean> observeTextTxtNominalObserveWidget = WidgetProperties.enabled().observe(this.txtNominal);
		bindingContext.bindValue(observeTextTxtNominalObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//Text txtNumero
		IObservableValue<Boolean> observeTextTxtNumeroObserveWidget = WidgetProperties.enabled().observe(this.txtNumero);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//Text txtObservacao
		IObservableValue<Boolean> observeTextTxtObservacaoObserveWidget = WidgetProperties.enabled().observe(this.txtObservacao);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//Text txtContaCheque
		IObservableValue<Boolean> observeTextTxtContaChequeObserveWidget = WidgetProperties.enabled().observe(this.txtContaCheque);
		bindingContext.bindValue(observeTextTxtContaChequeObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//Text txtPreDatado
		IObservableValue<Boolean> observeTextTxtPreDatadoObserveWidget = WidgetProperties.enabled().observe(this.txtPreDatado);
		bindingContext.bindValue(observeTextTxtPreDatadoObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
		
		//Button btnSelecionarContaCheque
		IObservableValue<Boolean> btnSelecionarContaChequeObserveEnabledObserveWidget = WidgetProperties.enabled().observe(this.btnSelecionarContaCheque);
		bindingContext.bindValue(btnSelecionarContaChequeObserveEnabledObserveWidget, chequeValueIsCompensadoObserveDetailValue, null, null);
	}
	
	/**
	 * Builds a new context that binds every input to a property of the current cheque object,
	 * including nested paths through contaCheque and clienteNominal. Callers replace the context
	 * field with the result. Because plain properties fire no change events, rebuilding is how
	 * replaced nested objects reach the widgets.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDataObserveWidget = WidgetProperties.text(24).observe(txtData);
		IObservableValue<Object> dataServicegetChequeObserveValue = PojoProperties.value("data").observe(this.cheque);
		// Dates travel as text in both directions through DataBindHelper's converters. preDatado
		// uses the same pair further down.
		bindingContext.bindValue(observeTextTxtDataObserveWidget, dataServicegetChequeObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<Object> observeTextTxtValorObserveWidget = WidgetProperties.text(24).observe(txtValor);
		IObservableValue<Object> valorServicegetChequeObserveValue = PojoProperties.value("valor").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorServicegetChequeObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observeTextTxtValorExtensoObserveWidget = WidgetProperties.text(24).observe(txtValorExtenso);
		IObservableValue<Object> valorExtensoServicegetChequeObserveValue = PojoProperties.value("valorExtenso").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtValorExtensoObserveWidget, valorExtensoServicegetChequeObserveValue, null, null);
		IObservableValue<String> observeTextTxtNominalObserveWidget = WidgetProperties.text(24).observe(txtNominal);
		// Shows the client's fantasiaCpfCnpj. The key handler looks the text of this field up in
		// mapCliente.
		IObservableValue<Object> nominalServicegetChequeObserveValue = PojoProperties.value("clienteNominal.fantasiaCpfCnpj").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtNominalObserveWidget, nominalServicegetChequeObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(24).observe(txtNumero);
		IObservableValue<Object> numeroServicegetChequeObserveValue = PojoProperties.value("numero").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetChequeObserveValue, null, null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(24).observe(txtObservacao);
		IObservableValue<Object> observacaoServicegetChequeObserveValue = PojoProperties.value("observacao").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoServicegetChequeObserveValue, null, null);
		IObservableValue<String> observeTextTxtContaChequeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaCheque);
		IObservableValue<Object> contaChequeServicegetChequeObserveValue = PojoProperties.value("contaCheque.codigoDescricao").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtContaChequeObserveWidget, contaChequeServicegetChequeObserveValue, null, null);
		IObservableValue<String> observeTextTxtNrContaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNrConta);
		IObservableValue<Object> nrContaServicegetChequeObserveValue = PojoProperties.value("contaCheque.codigoDigitoConta").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtNrContaObserveWidget, nrContaServicegetChequeObserveValue, null, null);
		IObservableValue<String> observeTextTxtNrAgenciaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNrAgencia);
		IObservableValue<Object> nrAgenciaServicegetChequeObserveValue = PojoProperties.value("contaCheque.codigoDigitoAgencia").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtNrAgenciaObserveWidget, nrAgenciaServicegetChequeObserveValue, null, null);
		// Status and situacao bind to viewer selections, so the selected StatusCheque and
		// SituacaoCheque objects themselves are written into the cheque.
		IObservableValue<Object> observeTextComboStatusObserveWidget = ViewerProperties.singleSelection().observe(this.cvStatus);
		IObservableValue<Object> statusServicegetChequeObserveValue = PojoProperties.value("status").observe(this.cheque);
		bindingContext.bindValue(observeTextComboStatusObserveWidget, statusServicegetChequeObserveValue, null, null);
		IObservableValue<Object> observeTextComboSituacaoObserveWidget = ViewerProperties.singleSelection().observe(this.cvSituacao);
		IObservableValue<Object> situacaoServicegetChequeObserveValue = PojoProperties.value("situacao").observe(this.cheque);
		bindingContext.bindValue(observeTextComboSituacaoObserveWidget, situacaoServicegetChequeObserveValue, null, null);
		IObservableValue<String> observeTextTxtPreDatadoObserveWidget = WidgetProperties.text(24).observe(txtPreDatado);
		IObservableValue<Object> preDatadoServicegetChequeObserveValue = PojoProperties.value("preDatado").observe(this.cheque);
		bindingContext.bindValue(observeTextTxtPreDatadoObserveWidget, preDatadoServicegetChequeObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		// The enabled-state bindings go into the same context, so each rebuild carries them along.
		bindEnabled(bindingContext);
		return bindingContext;
	}
}
