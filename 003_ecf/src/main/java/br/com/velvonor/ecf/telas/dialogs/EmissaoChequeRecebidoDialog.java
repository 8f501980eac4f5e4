/*
 * Collects and saves a received cheque (ChequeRecebido) in an SWT/JFace dialog. The constructors
 * prepare the cheque object. createDialogArea builds an 8-column grid of fields and listeners.
 * initDataBinding ties each field to a property of that same cheque, so listeners and bindings
 * share one object, and the form only reflects listener changes after a rebind or updateTargets.
 * Listeners fill the cheque directly: they split the magnetic band, write the value in words, and
 * resolve the client and the deposit account. okPressed validates, saves, records a history entry
 * and closes, and for a LANCADO cheque may then open BaixarContaChequeRecebidoDialog.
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
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ChequeRecebidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoChequeViewModel;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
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
import org.eclipse.swt.events.FocusListener;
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
 * validar, buttonOk, setErrorMessage and removeDefaultButtonOk are not declared here, so they come
 * from the VelvonorDialog hierarchy.
 */
public class EmissaoChequeRecebidoDialog extends VelvonorDialog {
	/**
	 * Current binding context. Callers replace it with the result of initDataBinding, and the
	 * value field's focus listener uses it to push model values back to the widgets.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.dialogs.EmissaoChequeRecebidoDialog";
	
	/**
	 * Persists the cheque in okPressed.
	 */
	private ChequeRecebidoViewModel viewmodel = new ChequeRecebidoViewModel();
	private ContaPagarReceberService contaPagRecService = new ContaPagarReceberService();
	/**
	 * Supplies the default situation for a new cheque and the list of situations offered for a
	 * given status.
	 */
	private SituacaoChequeViewModel situacaoViewModel = new SituacaoChequeViewModel();
	
	private final Logger log = Logger.getLogger(EmissaoChequeRecebidoDialog.class);
	private Text txtValorExtenso;
	private Text txtCliente;
	private Text txtContaCheque;
	private Text txtNumero;
	private Text txtObservacao;
	private Text txtData;
	/**
	 * Maps client names (the autocomplete text) to their ids. It is fetched once when the dialog
	 * object is constructed, and the client key listener looks up the typed text in it as an exact
	 * key.
	 */
	private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
	private MoneyTextField txtValor;
	private ComboViewer cvStatus;
	private ComboViewer cvSituacao;
	private Button btnSelecionarConta;
	private Text txtBandaMagnetica;
	private Text txtAgencia;
	private Text txtBanco;
	private Text txtDepositarEm;
	/**
	 * Adapts every control to forms styling; it is bound to the default Display at construction.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnSelecionarCliente;
	
	/**
	 * The single object that all bindings, listeners and okPressed read and write; getCheque hands
	 * the same instance back to the caller.
	 */
	private ChequeRecebido cheque;
	private Text txtDe;
	private DateChooserComboAdapter dateChooserDataEmissao;
	private DateChooserComboAdapter dateChooserBomPara;
	
	/**
	 * When true, a saved LANCADO cheque opens the account settlement dialog next. Only the boolean
	 * constructor can set it to false.
	 */
	private boolean abrirContas = true;
	
	/**
	 * New cheque for the logged company, with the default situation derived from the new object's
	 * initial status.
	 */
	public EmissaoChequeRecebidoDialog() {
		this.cheque = new ChequeRecebido();
		this.abrirContas = true;
		cheque.setEmpresa( EmpresaHelper.getEmpresaLogada());
		cheque.setSituacao(situacaoViewModel.getSituacaoPadrao(cheque.getStatus()));
	}
	/**
	 * Edits the given cheque in place. Its company is replaced by the logged one, its situation is
	 * kept as is, and abrirContas keeps its true initializer.
	 */
	public EmissaoChequeRecebidoDialog(ChequeRecebido cheque) {
		this.cheque = cheque;
		cheque.setEmpresa( EmpresaHelper.getEmpresaLogada());
	}
	
	/**
	 * Same as the default constructor, but the caller decides whether the settlement dialog
	 * follows a successful save.
	 */
	public EmissaoChequeRecebidoDialog(boolean abrirContas) {
		this.cheque = new ChequeRecebido();
		this.abrirContas = abrirContas;
		cheque.setEmpresa( EmpresaHelper.getEmpresaLogada());
		cheque.setSituacao(situacaoViewModel.getSituacaoPadrao(cheque.getStatus()));
	}
	@Override
	protected void okPressed() {
		try {
			validar(cheque);
			// BigDecimal.ZERO.compareTo(valor) >= 0 rejects zero and negatives. A null valor makes
			// compareTo throw, and the generic catch below logs that exception and shows an error
			// message while the dialog stays open.
			if ( BigDecimal.ZERO.compareTo(cheque.getValor()) >= 0){
				throw new  ValidationException( "O valor deve ser maior que zero", null);
			}
			// The number must be exactly 6 characters, matching the 6-character slice taken from
			// the magnetic band. A null numero throws and is logged and reported to the user.
			if (cheque.getNumero().length() != 6) {
				throw new  ValidationException( "O número do cheque deve conter 06 dígitos", null);
			}else	if ( cheque.getData().after(new Date())){
				throw new  ValidationException( "A data de emissão não deve ser posterior a data atual", null);
			}else	if ( cheque.getPreDatado() != null && cheque.getPreDatado().before(new Date())){
				throw new  ValidationException( "A data de 'bom para' não deve ser anterior ou igual a data atual", null);
			}
			
			// Saving and the history entry are reached only after every check has passed. An
			// exception from either one is logged and reported by the generic catch, and the
			// dialog stays open.
			viewmodel.salvar(cheque);
			new HistoricoMovimentacaoChequeService().registrarHistorico(cheque,null);
			
			log.info("Cheque recebido salvo com sucesso");
			NotifierHelper.notifySuccess("Cheque salvo", "O cheque recebido foi salvo com sucesso");
			// This dialog closes before the follow-up opens, so the settlement dialog works on the
			// same cheque object after this one is gone.
			close();
			// Status is read after saving. Only a LANCADO cheque opens the settlement dialog, and
			// only when abrirContas is true.
			if (cheque.getStatus().equals(ChequeRecebido.StatusChequeRecebido.LANCADO) && abrirContas  ) {
				BaixarContaChequeRecebidoDialog baixarConta = new BaixarContaChequeRecebidoDialog(cheque);
				baixarConta.open();
			}
		} catch (ValidationException ex) {
			new ErroDialog(ex.getMessage()).open();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar emissão de cheque recebido: " + e.getMessage(), e);
			new ErroDialog("Ocorreu um erro ao salvar o cheque recebido. Verifique os dados informados.").open();
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite compositeTop = new Composite(composite, SWT.NONE);
		compositeTop.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gdcompositeTop = new GridData(GridData.FILL_BOTH);
		gdcompositeTop.widthHint = 687;
		gdcompositeTop.heightHint = 443;
		compositeTop.setLayoutData(gdcompositeTop);
		// Each row fills all 8 columns, with empty labels padding the rest. For example, the first
		// row is Status label 1 + status combo 2 + Situação label 1 + situation combo 3 + one
		// blank label = 8.
		compositeTop.setLayout(new GridLayout(8, false));
		
		Label lblStatus = new Label(compositeTop, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");
		
		// Status is displayed but never edited here. The combo is disabled below, so the cheque's
		// own status is what the binding shows.
		cvStatus = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				ChequeRecebido.StatusChequeRecebido status = (ChequeRecebido.StatusChequeRecebido) element;
				return status != null ? status.getDescricao() : ""; //$NON-NLS-1$
			}
		});
		// Items are the enum constants, and the label provider shows each one's descricao, with an
		// empty string for null.
		cvStatus.setInput(ChequeRecebido.StatusChequeRecebido.values());
		
		Combo comboStatus = cvStatus.getCombo();
		comboStatus.setEnabled(false);
		formToolkit.adapt(comboStatus, true, true);
		GridData gdcomboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdcomboStatus.widthHint = 150;
		comboStatus.setLayoutData(gdcomboStatus);
		
		Label lblSituacao = new Label(compositeTop, SWT.NONE);
		GridData gdlblSituacao = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		lblSituacao.setLayoutData(gdlblSituacao);
		lblSituacao.setText("Situação");
		formToolkit.adapt(lblSituacao, true, true);
		
		// Its items are set only in setInputSituacao, after all widgets exist and just before
		// binding.
		cvSituacao = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((SituacaoCheque) element).getDescricao();
			}
		});
		Combo comboSituacao = cvSituacao.getCombo();
		GridData gdcomboSituacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdcomboSituacao.widthHint = 262;
		comboSituacao.setLayoutData(gdcomboSituacao);
		formToolkit.paintBordersFor(comboSituacao);
		
		// Filler that completes the 8-column first row.
		new Label(compositeTop, SWT.NONE);
		
		Label lblBandaMagnetica = new Label(compositeTop, SWT.NONE);
		lblBandaMagnetica.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBandaMagnetica, true, true);
		lblBandaMagnetica.setText("Banda Magnética");
		
		txtBandaMagnetica = new NumberTextField(compositeTop, SWT.BORDER);
		txtBandaMagnetica.setMessage("30 dígitos");
		// The 30-character limit matches the length that the focus listener requires before
		// splitting the band.
		txtBandaMagnetica.setTextLimit(30);
		txtBandaMagnetica.forceFocus();
		
		GridData gdtxtBandaMagnetica = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdtxtBandaMagnetica.widthHint = 369;
		txtBandaMagnetica.setLayoutData(gdtxtBandaMagnetica);
		formToolkit.adapt(txtBandaMagnetica, true, true);
		txtBandaMagnetica.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Runs only when the cheque already holds a band value. The length test uses the
				// cheque's value, which the Modify binding copies from the field on each edit,
				// while the slices below come from the field text. With a wrong length the user is
				// notified, and focus still moves to the emission date.
				if (! (txtBandaMagnetica.getText() == null || cheque.getBandaMagnetica() == null )) {
					if (cheque.getBandaMagnetica().length() != 30) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Banda magnética deve conter 30 dígitos");
					}else {
						final String banda = txtBandaMagnetica.getText();
						// Fixed positions in the 30-character band: characters 0-2 become the
						// bank, 3-6 the branch, 11-16 the cheque number and 23-28 the account.
						// Characters 7-10, 17-22 and 29 are kept only inside the stored band.
						String banco = banda.substring(0, 3);
						String conta = banda.substring(23, 29);
						String agencia = banda.substring(3, 7);
						String num = banda.substring(11, 17);
						cheque.setBandaMagnetica(banda);
						cheque.setAgencia(agencia);
						cheque.setBanco(banco);
						cheque.setConta(conta);
						cheque.setNumero(num);
						// Rebinding copies the newly set bank, branch, account and number from the
						// cheque into their fields.
						initDataBinding();
					}
					txtData.forceFocus();
				}
			}
		});
		new Label(compositeTop, SWT.NONE);
		
		Label lblData = new Label(compositeTop, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data Emissão");
		
		dateChooserDataEmissao = new DateChooserComboAdapter(compositeTop);
		dateChooserDataEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The adapter's inner control is used for focus moves and for the enabled binding.
		txtData = dateChooserDataEmissao.getControl();
		formToolkit.adapt(txtData, true, true);
		
		Label lblPredatado = new Label(compositeTop, SWT.NONE);
		lblPredatado.setText("Bom para");
		formToolkit.adapt(lblPredatado, true, true);
		lblPredatado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		dateChooserBomPara = new DateChooserComboAdapter(compositeTop);
		dateChooserBomPara.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(dateChooserBomPara);
		formToolkit.paintBordersFor(dateChooserBomPara);
		// Starts empty, so a new cheque has no "bom para" date until the user picks one.
		dateChooserBomPara.setValue(null);
		
		dateChooserBomPara.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// When the user empties the field, this clears preDatado in the model, so
				// okPressed skips the post-dated check.
				if (dateChooserBomPara.getValue() == null) {
					cheque.setPreDatado(null);
				}
			}
			@Override
			public void focusGained(FocusEvent e) {}	
		});
		
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		Label lblNumeroCheque = new Label(compositeTop, SWT.NONE);
		lblNumeroCheque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroCheque, true, true);
		lblNumeroCheque.setText("Número Cheque");
		
		// Filled by the band split or typed by hand; okPressed requires exactly 6 characters.
		txtNumero = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdtxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtNumero.widthHint = 64;
		txtNumero.setLayoutData(gdtxtNumero);
		formToolkit.adapt(txtNumero, true, true);
		new Label(compositeTop, SWT.NONE);
		
		// Fillers: the number row uses 2 cells, and the 6 blank labels here and below it complete
		// the 8 columns.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		Label lblAgencia = new Label(compositeTop, SWT.NONE);
		lblAgencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAgencia, true, true);
		lblAgencia.setText("Agência");
		
		txtAgencia = new Text(compositeTop, SWT.BORDER);
		GridData gdTxtAgencia = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtAgencia.widthHint = 102;
		txtAgencia.setLayoutData(gdTxtAgencia);
		formToolkit.adapt(txtAgencia, true, true);
		
		Label lblContaCheque = new Label(compositeTop, SWT.NONE);
		lblContaCheque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblContaCheque, true, true);
		lblContaCheque.setText("Conta");
		
		txtContaCheque = new Text(compositeTop, SWT.BORDER);
		GridData gdtxtContaCheque = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtContaCheque.widthHint = 64;
		txtContaCheque.setLayoutData(gdtxtContaCheque);
		formToolkit.adapt(txtContaCheque, true, true);
		
		Label lblBanco = new Label(compositeTop, SWT.NONE);
		lblBanco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBanco, true, true);
		lblBanco.setText("Banco");
		
		txtBanco = new Text(compositeTop, SWT.BORDER);
		txtBanco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtBanco, true, true);
		
		new Label(compositeTop, SWT.NONE);
		
		Label lblValor = new Label(compositeTop, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");
		
		txtValor = new MoneyTextField(compositeTop);
		txtValor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only runs when a value was parsed. updateTargets copies every model property
				// back to its bound widget, which is how the read-only value-in-words field shows
				// the new text.
				if (cheque.getValor() != null) {
					cheque.setValorExtenso(CurrencyWriterHelper.write(cheque.getValor()));
					bindingContext.updateTargets();
				}
			}
		});
		GridData gdTxtValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValor.widthHint = 70;
		txtValor.setLayoutData(gdTxtValor);
		formToolkit.adapt(txtValor, true, true);
		
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		Label lblValorPorExtenso = new Label(compositeTop, SWT.NONE);
		lblValorPorExtenso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorPorExtenso, true, true);
		lblValorPorExtenso.setText("Valor por Extenso");
		
		txtValorExtenso = new Text(compositeTop, SWT.BORDER);
		// Display only, filled from valorExtenso through its binding. The enabled binding below
		// may re-enable it when the cheque is open, but it stays non-editable.
		txtValorExtenso.setEditable(false);
		txtValorExtenso.setEnabled(false);
		GridData gd_txtValorExtenso = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_txtValorExtenso.widthHint = 212;
		txtValorExtenso.setLayoutData(gd_txtValorExtenso);
		formToolkit.adapt(txtValorExtenso, true, true);
		new Label(compositeTop, SWT.NONE);
		
		Label lblCliente = new Label(compositeTop, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeTop, SWT.BORDER);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_txtCliente.widthHint = 141;
		txtCliente.setLayoutData(gd_txtCliente);
		formToolkit.adapt(txtCliente, true, true);
		txtCliente.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting the whole name on focus lets typing replace it instead of appending to
				// it.
				txtCliente.selectAll();
			}
		});
		// The client text binding uses SWT.NONE and does not react to typing, so this listener
		// keeps the cheque's client in step with the text.
		txtCliente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// F2 opens the same selection dialog as the button next to the field.
				if (e.keyCode ==  SWT.F2) {
					abrirSelecaoCliFor();
				}
				// The whole text is checked as an exact key on each key release. A partial or
				// unknown name clears the cheque's client. An exact match, when the mapped id is
				// not equal to the current client value, loads that client by id, rebinds and
				// jumps to the deposit field.
				if ( mapCliente.containsKey(txtCliente.getText()) ) {
					if (! mapCliente.get( txtCliente.getText() ).equals(cheque.getCliente()) ) {
						atualizarCliente( new ClienteFornecedorService().find( mapCliente.get( txtCliente.getText() ))  );
						txtDepositarEm.forceFocus();
						txtDepositarEm.selectAll();
					}
				}else {
					cheque.setCliente(null);
				}
			}
		});
		
		// Supplies suggestions for the client field from the same service that built mapCliente.
		new SimpleAutoComplete(txtCliente,  new ClienteFornecedorService().getCliForAutoComplete() );
		
		btnSelecionarCliente = new Button(compositeTop, SWT.NONE);
		btnSelecionarCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		// Same path as F2 in the client field.
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirSelecaoCliFor();
			}
		});
		formToolkit.adapt(btnSelecionarCliente, true, true);
		
		Label lblRecebidoDe = new Label(compositeTop, SWT.NONE);
		lblRecebidoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRecebidoDe.setText("Recebido de");
		formToolkit.adapt(lblRecebidoDe, true, true);
		
		// "Recebido de" is free text, bound to the cheque's de property.
		txtDe = new Text(compositeTop, SWT.BORDER);
		txtDe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		formToolkit.adapt(txtDe, true, true);
		
		new Label(compositeTop, SWT.NONE);
		
		Label lblDepositarEm = new Label(compositeTop, SWT.NONE);
		lblDepositarEm.setText("Depositar em");
		formToolkit.adapt(lblDepositarEm, true, true);
		lblDepositarEm.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// Takes an account code. Its binding only displays contaCheque.descricao, so the account
		// itself is set by the listeners below.
		txtDepositarEm = new Text(compositeTop, SWT.BORDER);
		GridData gdtxtContaBanco = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdtxtContaBanco.widthHint = 71;
		txtDepositarEm.setLayoutData(gdtxtContaBanco);
		formToolkit.adapt(txtDepositarEm, true, true);
		
		txtDepositarEm.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Cancelling the Return traversal keeps Enter in this field, where it triggers
					// the account lookup.
					e.doit = false;
					// The trimmed text is the code. An empty field clears the account.
					String codigo = String.valueOf(txtDepositarEm.getText().trim());
					
					if (codigo == null || codigo.isEmpty()) {
						cheque.setContaCheque(null);
					}else {
						// The lookup runs only when no account is set, or when the text differs
						// from the current account's code-description.
						if (cheque.getContaCheque() == null || (cheque.getContaCheque() != null && !cheque.getContaCheque().getCodigoDescricao().equals(txtDepositarEm.getText().trim()))) {
							try {
								// The typed text is passed as is. A NumberFormatException from the
								// lookup is reported as an invalid account.
								Conta conta = new ContaService().findContaByID(codigo);
								if (conta == null) {
									cheque.setContaCheque(null);
									setErrorMessage("Conta informada inexistente");
								}else {
									
									// Accounts without an initial balance are refused. This branch
									// rebinds itself before returning because the early return
									// skips the rebind at the end.
									if (conta.getSaldoInicial(conta) == null) {
										MessageHelper.openError("A conta  [ "+conta.getDescricao()+" ]" 
																+ " não possui  saldo inicial."
																+ "\nInforme o saldo inicial da conta para usá-la !");
										cheque.setContaCheque(null);
										txtDepositarEm.forceFocus();
										bindingContext = initDataBinding();
										return;
									}
									cheque.setContaCheque(conta);
									setErrorMessage(null);
									// After a valid account, focus jumps to the observation field
									// with its text selected.
									txtObservacao.forceFocus();
									txtObservacao.selectAll();
								}
							} catch (NumberFormatException e1) {
								setErrorMessage("Conta informada é invalida");
								cheque.setContaCheque(null);
							}
						}
					}
					// Rebinding refreshes the field from the cheque's account after every Enter,
					// whether the account was set, kept or cleared.
					bindingContext = initDataBinding();
				}
			}
		});
		
		txtDepositarEm.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDepositarEm.selectAll();
			}
		});
		
		txtDepositarEm.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F2) {
					// F2 offers the same selection as the search button, and a cancelled selection
					// changes nothing.
					Conta contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
					if (contaSelecionada != null ) {
						cheque.setContaCheque(contaSelecionada);
						// The field binding does not listen to edits, so the account was set on
						// the cheque directly above. setText only shows its code-description.
						txtDepositarEm.setText(contaSelecionada.getCodigoDescricao());
						txtObservacao.forceFocus();
					}
				}
			}
		});
		txtDepositarEm.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");
		
		btnSelecionarConta = new Button(compositeTop, SWT.NONE);
		btnSelecionarConta.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
				if (contaSelecionada != null ) {
					cheque.setContaCheque(contaSelecionada);
					txtDepositarEm.setText(contaSelecionada.getCodigoDescricao());
					txtObservacao.forceFocus();
				}
			}
		});
		formToolkit.adapt(btnSelecionarConta, true, true);
		
		Label lblObservao = new Label(compositeTop, SWT.NONE);
		lblObservao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblObservao, true, true);
		lblObservao.setText("Observação");
		
		txtObservacao = new Text(compositeTop, SWT.MULTI | SWT.BORDER);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdTxtObservacao.widthHint = 179;
		gdTxtObservacao.heightHint = 48;
		txtObservacao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);
		new Label(compositeTop, SWT.NONE);
		txtObservacao.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e) {
				if ( e.keyCode == SWT.TAB) {
					// Tab in this multi-line field jumps to the OK button.
					buttonOk.forceFocus();
				}
			}
		});
		// Attaches the contas found for this cheque to it before the form is bound.
		cheque.setContas( contaPagRecService.findContasRecebidasChequeRecebido(cheque));
		// The situation items must be in place before binding, so that the selection binding can
		// find and show the cheque's situation among them.
		setInputSituacao();
		// Binding comes last because initDataBinding observes every widget created above.
		bindingContext = initDataBinding();
		removeDefaultButtonOk();
		
		return compositeTop;
	}

	private void setInputSituacao() {
		// With no status there is no input, and the situation combo stays empty.
		if ( cheque.getStatus() != null) {
			cvSituacao.setInput( situacaoViewModel.getSituacoesByStatus( cheque.getStatus() ));
		}
	}
	
	private void abrirSelecaoCliFor() {
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimized(null, null, false);
		// A cancelled selection leaves the current client untouched.
		if( clifor == null) return;
		
		atualizarCliente(clifor);
		txtDepositarEm.forceFocus();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, independent of the compositeTop width and height hints.
		return new Point(756, 617);
	}
	
	@Override
	public String getTitleDialog() {
		return "Cheque Recebido";
	}

	@Override
	public String getMessageDialog() {
		return "Insira os dados abaixo para o lançamento do cheque recebido";
	}

	@Override
	public Image getImageDialog() {
	return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/cheque/chequeReceber32.png");
	}

	/**
	 * Public so that callers can set the client from outside. The rebind makes the client field
	 * show the new client's nomeFantasia.
	 */
	public void atualizarCliente(ClienteFornecedor clifor) {
		cheque.setCliente( clifor);
		bindingContext = initDataBinding();
	}

	/**
	 * Builds a fresh context on every call. Each binding first copies the model value into the
	 * widget, then copies widget changes back on the observed event. Fields observed with
	 * SWT.Modify write to the cheque on every keystroke. The client and deposit fields use
	 * SWT.NONE, so they only display nomeFantasia and contaCheque.descricao.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtValorExtensoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorExtenso);
		IObservableValue<Object> valorExtensoServicegetChequeRecebidoObserveValue = PojoProperties.value("valorExtenso").observe(cheque);
		bindingContext.bindValue(observeTextTxtValorExtensoObserveWidget, valorExtensoServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtAgenciaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAgencia);
		IObservableValue<Object> agenciaServicegetChequeRecebidoObserveValue = PojoProperties.value("agencia").observe(cheque);
		bindingContext.bindValue(observeTextTxtAgenciaObserveWidget, agenciaServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtBancoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBanco);
		IObservableValue<Object> bancoServicegetChequeRecebidoObserveValue = PojoProperties.value("banco").observe(cheque);
		bindingContext.bindValue(observeTextTxtBancoObserveWidget, bancoServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtContaChequeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContaCheque);
		IObservableValue<Object> contaServicegetChequeRecebidoObserveValue = PojoProperties.value("conta").observe(cheque);
		bindingContext.bindValue(observeTextTxtContaChequeObserveWidget, contaServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDe);
		IObservableValue<Object> contaServicegetDeObserveValue = PojoProperties.value("de").observe(cheque);
		bindingContext.bindValue(observeTextTxtDeObserveWidget, contaServicegetDeObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroServicegetChequeRecebidoObserveValue = PojoProperties.value("numero").observe(cheque);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCliente);
		IObservableValue<Object> clienterazaoSocialServicegetChequeRecebidoObserveValue = PojoProperties.value("cliente.nomeFantasia").observe(cheque);
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, clienterazaoSocialServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtBandaMagneticaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBandaMagnetica);
		IObservableValue<Object> bandaMagneticaServicegetChequeRecebidoObserveValue = PojoProperties.value("bandaMagnetica").observe(cheque);
		bindingContext.bindValue(observeTextTxtBandaMagneticaObserveWidget, bandaMagneticaServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoServicegetChequeRecebidoObserveValue = PojoProperties.value("observacao").observe(cheque);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorServicegetChequeRecebidoObserveValue = PojoProperties.value("valor").observe(cheque);
		// DataBindHelper converters turn the text into a BigDecimal and back, so the cheque holds
		// the number that okPressed compares with zero.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorServicegetChequeRecebidoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		// The date choosers are observed through their own adapter observable, which carries a
		// Date instead of text.
		IObservableValue<Date> observeTextTxtDataObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
		IObservableValue<Object> dataChequeObserveValue = PojoProperties.value("data").observe(cheque);
		bindingContext.bindValue(observeTextTxtDataObserveWidget, dataChequeObserveValue, null, null);
		
		// Status and situation bind the combo selection directly to the enum value and the
		// SituacaoCheque object.
		IObservableValue<Object> observeSingleSelectionCvStatus = ViewerProperties.singleSelection().observe(cvStatus);
		IObservableValue<Object> statusServicegetChequeRecebidoObserveValue = PojoProperties.value("status").observe(cheque);
		bindingContext.bindValue(observeSingleSelectionCvStatus, statusServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<Object> observeSingleSelectionCvSituacao = ViewerProperties.singleSelection().observe(cvSituacao);
		IObservableValue<Object> situacaoServicegetChequeRecebidoObserveValue = PojoProperties.value("situacao").observe(cheque);
		bindingContext.bindValue(observeSingleSelectionCvSituacao, situacaoServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<Date> observeTextTxtPredatadoObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserBomPara);
		IObservableValue<Object> preDatadoServicegetChequeRecebidoObserveValue = PojoProperties.value("preDatado").observe(cheque);
		bindingContext.bindValue(observeTextTxtPredatadoObserveWidget, preDatadoServicegetChequeRecebidoObserveValue, null, null);
		
		IObservableValue<String> observeTextTextDepositarEmbserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDepositarEm);
		IObservableValue<Object> depoistarEmServicegetChequeRecebidoObserveValue = PojoProperties.value("contaCheque.descricao").observe(cheque);
		bindingContext.bindValue(observeTextTextDepositarEmbserveWidget, depoistarEmServicegetChequeRecebidoObserveValue, null, null);
		
		// The enabled bindings join the same context, so every rebind refreshes both values and
		// enabled states.
		bindEnabled(bindingContext);
		return bindingContext;
	}

	/**
	 * One observable of the cheque's isAberto property drives the enabled state of the text
	 * fields, both date choosers and both selection buttons. When it is false they are all
	 * disabled. The situation combo is not bound here and keeps its own state.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		
		IObservableValue<Object> chequeRecebidoValueIsAbertoObserveDetailValue = PojoProperties.value("isAberto").observe(cheque);
		IObservableValue<Boolean> observeTextTxtDataObserveWidget = WidgetProperties.enabled().observe(txtData);
		bindingContext.bindValue(observeTextTxtDataObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtValorObserveWidget = WidgetProperties.enabled().observe(txtValor);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtClienteObserveWidget = WidgetProperties.enabled().observe(txtCliente);
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtContaObserveWidget = WidgetProperties.enabled().observe(txtDepositarEm);
		bindingContext.bindValue(observeTextTxtContaObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> btnSelecionarContaObserveEnabledObserveWidget = WidgetProperties.enabled().observe(btnSelecionarConta);
		bindingContext.bindValue(btnSelecionarContaObserveEnabledObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtValorExtensoObserveWidget = WidgetProperties.enabled().observe(txtValorExtenso);
		bindingContext.bindValue(observeTextTxtValorExtensoObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtParaObserveWidget = WidgetProperties.enabled().observe(txtDe);
		bindingContext.bindValue(observeTextTxtParaObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtNominalObserveWidget = WidgetProperties.enabled().observe(txtBandaMagnetica);
		bindingContext.bindValue(observeTextTxtNominalObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtNumeroObserveWidget = WidgetProperties.enabled().observe(txtNumero);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtObservacaoObserveWidget = WidgetProperties.enabled().observe(txtObservacao);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> observeTextTxtContaChequeObserveWidget = WidgetProperties.enabled().observe(txtContaCheque);
		bindingContext.bindValue(observeTextTxtContaChequeObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> txtBancoObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtBanco);
		bindingContext.bindValue(txtBancoObserveEnabledObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> txtAgenciaObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtAgencia);
		bindingContext.bindValue(txtAgenciaObserveEnabledObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> btnSelecionarClienteObserveEnabledObserveWidget = WidgetProperties.enabled().observe(btnSelecionarCliente);
		bindingContext.bindValue(btnSelecionarClienteObserveEnabledObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		// The emission date chooser is observed through a raw cast, while "bom para" uses the
		// typed form. Both bind to the same isAberto observable.
		IObservableValue<Object> dateChooserEmissaoObserveEnabledObserveWidget = (IObservableValue) WidgetProperties.enabled().observe(dateChooserDataEmissao);
		bindingContext.bindValue(dateChooserEmissaoObserveEnabledObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
		
		IObservableValue<Boolean> dateChooserBomParaObserveEnabledObserveWidget = WidgetProperties.enabled().observe(dateChooserBomPara);
		bindingContext.bindValue(dateChooserBomParaObserveEnabledObserveWidget, chequeRecebidoValueIsAbertoObserveDetailValue, null, null);
	}

	
	/**
	 * Returns the same object that the dialog bound, edited and, after OK, saved.
	 */
	public ChequeRecebido getCheque() {
		return cheque;
	}
}
