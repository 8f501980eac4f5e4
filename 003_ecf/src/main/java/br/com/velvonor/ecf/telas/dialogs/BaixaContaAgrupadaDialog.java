/*
 * Settles a group of payable or receivable accounts (ContaPagarReceber) in one SWT/JFace dialog,
 * in total mode (tipoBaixa 0, every account paid in full) or partial mode (tipoBaixa 1, a typed
 * amount spread over the accounts by due date). The constructor gives the same account list to two
 * view models: contaPagarReceberViewModel keeps the source list, and viewModel holds the "to
 * settle in full" and "pending" lists plus the grouped header values (account, date, interest,
 * fine, discount, amount). Widget handlers change viewModel, recalculate, and then call
 * initDataBinding again so widgets and both tables show the new values. okPressed saves through
 * viewModel and generates receipts, while cancelPressed reverts changes before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContasAgrupadasViewModel;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.ContaRecebemintoAgrupadoFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorContaBaixarAgrupada;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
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

public class BaixaContaAgrupadaDialog extends VelvonorDialog{
	
    /**
     * Orders accounts by due date, earliest first, so that recalcularContasPagaveis pays the
     * oldest debt before later ones.
     */
    public class CustomComparatorContaPagarReceber implements Comparator<ContaPagarReceber> {
        
    	@Override
        public int compare(ContaPagarReceber o1, ContaPagarReceber o2) {
            return o1.getDataVencimento().compareTo(o2.getDataVencimento());
        }
    }
	
	private Logger log = Logger.getLogger(BaixaContaAgrupadaDialog.class);
	private Text txtConta;
	private ComboViewer cvPagarReceber;
	/**
	 * jurosDesconto, valor and valorBaixa are read and written only through the public accessors
	 * further down, and no calculation in this dialog uses them.
	 */
	private BigDecimal jurosDesconto = BigDecimal.ZERO;
	private BigDecimal valor = BigDecimal.ZERO;
	private BigDecimal valorBaixa = BigDecimal.ZERO;
	/**
	 * Never reassigned in this class, so it stays BigDecimal.ZERO whenever the type combo listener
	 * copies it into the grouped amount.
	 */
	private BigDecimal valorPago = BigDecimal.ZERO;
	/**
	 * Keeps the full account list passed to the constructor; total mode and partial recalculation
	 * both start again from this list.
	 */
	private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
	/**
	 * Holds the grouped header values and the two lists shown in the tables; every binding and
	 * table input in initDataBinding observes this object.
	 */
	private ContasAgrupadasViewModel viewModel = new ContasAgrupadasViewModel();
	/**
	 * Selected by the "%" radio next to the interest field, and read by both the interest and the
	 * discount calculations.
	 */
	private boolean porcentagem = false;
	private Text txtValorPago;
	private Text txtDesconto;
	private Combo comboPagarReceber;
	private DataBindingContext bindingContext;
	private Text txtJuros;
	private Text txtObservacao;
	private Text txtDataBaixa;
	private ComboViewer cvTipoBaixa;
	private Combo comboTipoBaixa;
	/**
	 * 0 means total settlement and 1 means partial, matching the combo index; atualizarDesconto
	 * and the combo listener both reassign it from the combo.
	 */
	private int tipoBaixa = 0;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Composite compositeBaixa;
	private Table tableContasBaixar;
	private Table tablePendente;
	private TableViewer tvContasBaixar;
	private TableViewer tvContasPendente;
	private Section sctnContasPendentes;
	/**
	 * The row currently selected in the pending table, swapped for its reloaded instance when the
	 * selection listener reloads the pending list.
	 */
	private ContaPagarReceber contaSelecionada = null;
	/**
	 * The amount that recalcularContasPagaveis last assigned to an account as a partial payment;
	 * while it is positive, selecting a pending row applies this amount to that row.
	 */
	private BigDecimal valorPagamentoParcial = BigDecimal.ZERO;
	private Button btnRefreshJuro;
	private Button btnSelecionar;
	private Button btnRCifrao;
	private Button btnPorcento;
	private Button btnConsiderarJurosMulta;
	/**
	 * The amount still left to distribute while recalcularContasPagaveis runs; it is a field so
	 * that the recursive pass keeps the remainder left by the first pass.
	 */
	private BigDecimal valorTotalPago;
	private MoneyTextField txtMulta;
	
	/**
	 * The same list goes to both view models; total mode starts with every account in the "settle
	 * in full" list.
	 */
	public BaixaContaAgrupadaDialog(List<ContaPagarReceber> contas) {
		contaPagarReceberViewModel.setContaPagarReceber(contas);
		viewModel.setContasBaixarIntegral(contas);
	}
	
	/**
	 * Builds an 11-column grid of header fields above two tables, wires every handler, then groups
	 * and sorts the accounts, binds, and applies the discount rules. The bindings are created
	 * last, after all widgets exist, because initDataBinding reads every widget field.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		compositeBaixa = (Composite) super.createDialogArea(parent);
		
		formToolkit.paintBordersFor(compositeBaixa);
		// Each row's horizontal spans add up to 11 columns; the table composites span all 11
		// columns so that they take full rows.
		compositeBaixa.setLayout(new GridLayout(11, false));
		
		Label lblTipoBaixa = new Label(compositeBaixa, SWT.NONE);
		lblTipoBaixa.setText("Tipo Baixa");
		lblTipoBaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		cvTipoBaixa = new ComboViewer(compositeBaixa, SWT.READ_ONLY);		
		// Fires together with the combo's own SelectionAdapter below; this one only enables the
		// pending table in partial mode and writes valorPago (always zero here) into the grouped
		// amount.
		cvTipoBaixa.addSelectionChangedListener(event->{
			enableTableTipoBaixa(comboTipoBaixa.getSelectionIndex() != 0);
			viewModel.getContasAgrupadas().setValorTotalPago(valorPago);
		});
		
		cvTipoBaixa.setContentProvider(ArrayContentProvider.getInstance());
		// Integer items 0 and 1 are shown as "Total" and "Parcial" by the label provider, so a
		// combo index equals the tipoBaixa code.
		cvTipoBaixa.setInput(Arrays.asList(0,1));
		
		cvTipoBaixa.setLabelProvider(new LabelProvider(){				
			@Override
			public String getText(Object element) {
				if ((int) element == 0){
					return "Total";
				}else{
					return "Parcial";
				}
			}				
		});
		comboTipoBaixa = cvTipoBaixa.getCombo();
		comboTipoBaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Switching mode rebuilds both lists from scratch so that no account keeps its place from
		// the previous mode.
		comboTipoBaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipoBaixa = comboTipoBaixa.getSelectionIndex();
				// Total mode: every source account goes back to the full list, the paid amount
				// can't be edited, and interest and fine become editable again; the lists are
				// grouped and sorted before binding so the tables show final values.
				if(tipoBaixa == 0){
					viewModel.limparContasBaixarIntegralmente();
					viewModel.limparContasPendentes();
					viewModel.setContasBaixarIntegral(contaPagarReceberViewModel.getContaPagarReceber());
					txtValorPago.setEnabled(false);
					txtJuros.setEnabled(true);
					txtMulta.setEnabled(true);
					btnConsiderarJurosMulta.setVisible(false);
					ordenarContasTabela();
					viewModel.agruparContasParaBaixa(contaPagarReceberViewModel.getContaPagarReceber());
					initDataBinding();
					atualizarDesconto();
				}else{
					viewModel.limparContasBaixarIntegralmente();
					viewModel.limparContasPendentes();
					txtValorPago.setEnabled(true);
					txtJuros.setEnabled(false);
					txtMulta.setEnabled(false);
					txtDesconto.setEnabled(false);
					btnConsiderarJurosMulta.setVisible(true);
					viewModel.getContasAgrupadas().setDesconto(BigDecimal.ZERO);
					viewModel.getContasAgrupadas().setJuros(BigDecimal.ZERO);
					viewModel.getContasAgrupadas().setJurosValorOrPercentual(BigDecimal.ZERO);
					viewModel.getContasAgrupadas().setMulta(BigDecimal.ZERO);
					viewModel.getContasAgrupadas().setValorTotalPago(BigDecimal.ZERO);
					initDataBinding();
					atualizarDesconto();
					// Runs after binding and the discount rules, so the distribution starts from
					// the zeroed header values set just above.
					recalcularContasPagaveis(false);
				}
			}
		});
		comboTipoBaixa.setEnabled(true);
		
		Label lblTipo = new Label(compositeBaixa, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");
		
		cvPagarReceber = new ComboViewer(compositeBaixa, SWT.READ_ONLY);
		
		cvPagarReceber.setContentProvider(ArrayContentProvider.getInstance());
		cvPagarReceber.setInput(PagarReceberEnum.values());
		
		cvPagarReceber.setLabelProvider(new LabelProvider(){				
			@Override
			public String getText(Object element) {
				return ((PagarReceberEnum)element).getDescricao();
			}				
		});
		comboPagarReceber = cvPagarReceber.getCombo();
		comboPagarReceber.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Read only; its value comes from the "tipo" property of the grouped model through the
		// binding.
		comboPagarReceber.setEnabled(false);
		
		btnConsiderarJurosMulta = new Button(compositeBaixa, SWT.CHECK);
		btnConsiderarJurosMulta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnConsiderarJurosMulta.setText("Considerar o valor dos juros e multa");
		// Toggling whether interest and fine count toward each account's due amount clears both
		// lists and redistributes the current amount. The validation result is ignored here, so
		// the recalculation runs before the check.
		btnConsiderarJurosMulta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getContasAgrupadas().setConsiderarJurosMulta(btnConsiderarJurosMulta.getSelection());
				viewModel.limparContasBaixarIntegralmente();
				viewModel.limparContasPendentes();
				recalcularContasPagaveis(false);
				valorValidoParaBaixa();
			}
		});
		// Shown only in partial mode; total mode hides it again.
		btnConsiderarJurosMulta.setVisible(false);
		
		Label lblConta = new Label(compositeBaixa, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConta.setText("Conta");
		
		txtConta = new Text(compositeBaixa, SWT.BORDER);
		txtConta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtConta.selectAll();
			}
		});
		// Enter in the account field looks up the typed code; other traversal keys keep their
		// normal behaviour.
		txtConta.addTraverseListener(e->{
			if (e.detail == SWT.TRAVERSE_RETURN){
				// Stops Enter from also reaching the dialog's default button.
				e.doit = false;
				String codigo = String.valueOf(txtConta.getText().trim());
				if (codigo != null && !codigo.isEmpty()){
					// Queries the service only when no account is set or the typed text differs
					// from the current account's codigoDescricao, so pressing Enter on an
					// unchanged field does not repeat the lookup.
					if (viewModel.getContasAgrupadas().getContaBaixa() == null 
							|| (viewModel.getContasAgrupadas().getContaBaixa() != null 
							&& !viewModel.getContasAgrupadas().getContaBaixa().getCodigoDescricao().equals(txtConta.getText().trim()))){
						Conta conta = new ContaService().findContaByID(codigo);
						// An unknown code clears the account, warns the user and keeps focus in
						// the field; the early return skips stamping the accounts and rebinding.
						if (conta == null) {
							viewModel.getContasAgrupadas().setContaBaixa(null);
							NotifierHelper.notifyErro("Ocorreu um erro","Conta informada é invalida");
							txtConta.forceFocus();
							txtConta.selectAll();
							return;
						}
						viewModel.getContasAgrupadas().setContaBaixa(conta);
					}
				}else{
					viewModel.getContasAgrupadas().setContaBaixa(null);
				}
				// Stamps the chosen account onto the accounts (total mode only), then rebinds so
				// the field shows codigoDescricao instead of the raw typed code.
				atualizarContas();
				bindingContext = initDataBinding();
				// Moves on to the first field the user still has to fill in for the current mode.
				if (tipoBaixa == 0){
					txtJuros.forceFocus();
				}else{
					txtValorPago.forceFocus();
				}
			}
		});
		GridData gdTxtConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1);
		gdTxtConta.widthHint = 212;
		txtConta.setLayoutData(gdTxtConta);
		txtConta.setMessage("Informe o código pressione Enter(↵) ou selecione a Conta desejada!");
		
		btnSelecionar = new Button(compositeBaixa, SWT.NONE);		
		btnSelecionar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the user closed the selection dialog without choosing, and
				// nothing changes.
				Conta selecionada = DialogHelper.openContaSelectionDialog();
				if (selecionada != null){
					// An account other than the one described "CAIXA" must have an initial
					// balance; otherwise it is refused and focus returns to the search button.
					if (!selecionada.getDescricao().equalsIgnoreCase("CAIXA") && selecionada.getSaldoInicial(selecionada) == null) {
						MessageHelper.openError(new StringBuilder("A conta  [ ").append(selecionada.getDescricao()).append(" ]")
								.append(" não possui  saldo inicial.\n")
								.append("Informe o saldo inicial da conta para usá-la !").toString());
						btnSelecionar.forceFocus();
						return;
					}
					viewModel.getContasAgrupadas().setContaBaixa(selecionada);
					atualizarContas();
					bindingContext = initDataBinding();
				}
			}
		});
		formToolkit.adapt(btnSelecionar, true, true);
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Label lblValor = new Label(compositeBaixa, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");
		
		
		// The paid amount is typed only in partial mode, so the field starts disabled.
		txtValorPago = new MoneyTextField(compositeBaixa, Integer.valueOf(2));
		txtValorPago.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only partial mode redistributes. If validation fails, valorValidoParaBaixa has
				// already reset or recalculated the lists itself, so this handler returns without
				// doing more.
				if (tipoBaixa == 1){
					if(!valorValidoParaBaixa().isOK()){
						return;
					}
					viewModel.limparContasBaixarIntegralmente();
					viewModel.limparContasPendentes();
					recalcularContasPagaveis(false);
					// Pushes the new distribution into the stored context's widgets, then builds
					// fresh bindings whose table inputs point at the rebuilt lists.
					bindingContext.updateTargets();
					initDataBinding();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtValorPago.selectAll();		
				txtValorPago.selectAll();
			}
		});
		GridData gdTxtValorPago = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorPago.widthHint = 70;
		txtValorPago.setLayoutData(gdTxtValorPago);
		txtValorPago.setEnabled(false);
		
		Label lblJurosdesconto = new Label(compositeBaixa, SWT.NONE);
		lblJurosdesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblJurosdesconto.setText("Juros");
		
		txtJuros = new MoneyTextField(compositeBaixa, SWT.BORDER);
		// On leaving the interest field, the typed interest is spread over the accounts, the
		// widgets are refreshed, and the discount rules run again, because a positive interest
		// disables the discount.
		txtJuros.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calculaJuroProporcionalContaBaixarIntegral();
				bindingContext.updateTargets();
				initDataBinding();
				atualizarDesconto();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtJuros.selectAll();
			}
		});
		GridData gdTxtJurosDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtJurosDesconto.widthHint = 70;
		txtJuros.setLayoutData(gdTxtJurosDesconto);
		txtJuros.setToolTipText("Se alterado o valor do juro, será recalculado proporcionalmente todas as contas");
		
		btnRefreshJuro = new Button(compositeBaixa, SWT.NONE);
		// Restores total mode and the starting values of every account.
		btnRefreshJuro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				recarregarDadosIniciais();
			}
		});
		
		btnRefreshJuro.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
		btnRefreshJuro.setToolTipText("Voltar os valores iniciais das contas (valor pago, juro, mullta)");
		formToolkit.adapt(btnRefreshJuro, true, true);
		
		Label lblTipoJuro = new Label(compositeBaixa, SWT.NONE);
		formToolkit.adapt(lblTipoJuro, true, true);
		lblTipoJuro.setText("Tipo");
		
		btnRCifrao = new Button(compositeBaixa, SWT.RADIO);
		// Both radios share the composite, so choosing one also deselects the other and both
		// listeners fire; each reads btnPorcento so the flag ends up matching the "%" radio.
		btnRCifrao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				porcentagem = btnPorcento.getSelection();
				calculaJuroProporcionalContaBaixarIntegral();
				bindingContext.updateTargets();
				initDataBinding();
				atualizarDesconto();
			}
		});
		btnRCifrao.setSelection(true);
		btnRCifrao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnRCifrao, true, true);
		btnRCifrao.setText("R$");
		
		btnPorcento = new Button(compositeBaixa, SWT.RADIO);
		formToolkit.adapt(btnPorcento, true, true);
		btnPorcento.setText("%");
		btnPorcento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				porcentagem = btnPorcento.getSelection();
				calculaJuroProporcionalContaBaixarIntegral();
				bindingContext.updateTargets();
				initDataBinding();
				atualizarDesconto();
			}
		});
		new Label(compositeBaixa, SWT.NONE);
		
		
		Label lblDataBaixa = new Label(compositeBaixa, SWT.NONE);
		lblDataBaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataBaixa.setText("Data da Baixa");

		DateChooserComboAdapter dateChooserDataBaixa = new DateChooserComboAdapter(compositeBaixa, SWT.BORDER);
		txtDataBaixa = dateChooserDataBaixa.getControl();
		// In total mode a new settlement date changes the starting interest and fine. These are
		// recalculated from the source list first, then the discount and the interest are spread
		// in that order over the accounts.
		txtDataBaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (tipoBaixa == 0){
					viewModel.calculaJurosMultaInicialContaAgrupada(contaPagarReceberViewModel.getContaPagarReceber());
					bindingContext.updateTargets();
					calculaDescontoProporcionalContasBaixarIntegral();
					calculaJuroProporcionalContaBaixarIntegral();
					initDataBinding();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtDataBaixa.selectAll();
			}			
		});
		
		// Parses on every keystroke; the date is stored only when it differs from the current one
		// at midnight, so the same day typed again is not written again.
		txtDataBaixa.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					if(txtDataBaixa.getText().replace("/", "").trim() != null  ){
						Date data = FormatterHelper.parseDate(txtDataBaixa.getText());
						if(data.compareTo(DateHelper.zerarHoras(viewModel.getDataBaixa())) != 0){
							viewModel.setDataBaixa(data);
						}
					}else{
						viewModel.getContasAgrupadas().setDataBaixa(null);
					}
				} catch (ParseException e1) {
					log.error("Ocorreu um erro ao transformar a data da baixa", e1);
				}
			}
		});
		GridData gdTxtDataBaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataBaixa.widthHint = 70;
		txtDataBaixa.setLayoutData(gdTxtDataBaixa);
		
		
		Label lblMulta = new Label(compositeBaixa, SWT.NONE);
		lblMulta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblMulta, true, true);
		lblMulta.setText("Multa");
		
		txtMulta = new MoneyTextField(compositeBaixa, SWT.BORDER);
		txtMulta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calculaJuroProporcionalContaBaixarIntegral();
				bindingContext.updateTargets();
				initDataBinding();
				atualizarDesconto();
				// Focus then jumps to OK, since fine is the last surcharge field in the tab order.
				buttonOk.forceFocus();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtMulta.selectAll();
			}

		});
		GridData gdTxtMulta = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtMulta.widthHint = 70;
		txtMulta.setLayoutData(gdTxtMulta);
		txtMulta.setToolTipText("Se alterado o valor da multa, será recalculada proporcionalmente todas as contas");
		formToolkit.adapt(txtMulta, true, true);
		
		Label lblDesconto = new Label(compositeBaixa, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");
		
		txtDesconto = new MoneyTextField(compositeBaixa, SWT.BORDER);
		// Spreads the typed discount (amount or percentage) over the accounts, refreshes the
		// widgets, reapplies the rules that disable interest and fine, then moves focus to OK.
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calculaDescontoProporcionalContasBaixarIntegral();
				bindingContext.updateTargets();
				initDataBinding();
				atualizarDesconto();
				buttonOk.forceFocus();
			}
		});
		GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdTxtDesconto.widthHint = 89;
		txtDesconto.setLayoutData(gdTxtDesconto);
		formToolkit.adapt(txtDesconto, true, true);		
		new Label(compositeBaixa, SWT.NONE);
		
		// Spans the full 11-column row so the "settle in full" table gets the whole dialog width.
		Composite compositeTabelas = formToolkit.createComposite(compositeBaixa, SWT.NONE);
		compositeTabelas.setLayout(new GridLayout(1, false));
		GridData gd_compositeTabelas = new GridData(SWT.FILL, SWT.FILL, false, false, 11, 1);
		gd_compositeTabelas.widthHint = 499;
		compositeTabelas.setLayoutData(gd_compositeTabelas);
		formToolkit.paintBordersFor(compositeTabelas);
		
		Section sctnContasBaixar = formToolkit.createSection(compositeTabelas, Section.TITLE_BAR);
		sctnContasBaixar.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnContasBaixar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnContasBaixar);
		sctnContasBaixar.setText("Contas à baixar integralmente");
		
		Composite compositeContasBaixar = formToolkit.createComposite(sctnContasBaixar, SWT.NONE);
		formToolkit.paintBordersFor(compositeContasBaixar);
		sctnContasBaixar.setClient(compositeContasBaixar);
		compositeContasBaixar.setLayout(new GridLayout(1, false));
		
		tvContasBaixar = new TableViewer(compositeContasBaixar, SWT.BORDER | SWT.FULL_SELECTION);	
		tableContasBaixar = tvContasBaixar.getTable();
		tableContasBaixar.setLinesVisible(true);
		tableContasBaixar.setHeaderVisible(true);
		GridData gdTableContasBaixar = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTableContasBaixar.widthHint = 505;
		gdTableContasBaixar.heightHint = 120;
		tableContasBaixar.setLayoutData(gdTableContasBaixar);
		// This filter decides which elements of the bound list appear, including any
		// TotalizadorContaBaixarAgrupada rows mixed in with accounts.
		tvContasBaixar.addFilter(new ContaRecebemintoAgrupadoFilter());
		formToolkit.paintBordersFor(tableContasBaixar);		
		
		TableViewerColumn tvcStatus1 = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tcStatus1 = tvcStatus1.getColumn();
		tcStatus1.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tcStatus1.setWidth(28);		
		tvcStatus1.setLabelProvider(new ColumnLabelProvider() {			
			@Override
			public String getText(Object element) {
				return "";
			}
			
			@Override
			public Image getImage(Object element) {
				// A totals row has no status icon; every account row gets the green bullet.
				if(isTotalizador(element)) {
					return null;
				}	
				return ImageEnum.ICONE_BOLA_VERDE.getImage();					
			}
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}			
		});
		tcStatus1.setText("");
		
		TableViewerColumn tvcNrConta = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tblclmnNrDoc = tvcNrConta.getColumn();
		tblclmnNrDoc.setWidth(60);
		tvcNrConta.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(isTotalizador(element)) {
					return "";
				}				
				return ((ContaPagarReceber)element).getNumeroDocumento().toString();
			}
			
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}
		});
		tblclmnNrDoc.setText("Nº Doc.");
		
		TableViewerColumn tvcVencimento = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(90);
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(isTotalizador(element)) {
					return "";
				}		
				return FormatterHelper
						.formatDate(((ContaPagarReceber)element).getDataVencimento());
			}
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}
		});
		tblclmnVencimento.setText("Vencimento");
		
		TableViewerColumn tvcValorJuroDesconto = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tblclmnValorJuroDesconto = tvcValorJuroDesconto.getColumn();
		tblclmnValorJuroDesconto.setWidth(90);
		tvcValorJuroDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(isTotalizador(element)) {
					// A totals row shows its own sum formatted as currency, and an empty cell when
					// that sum is null; an account row shows its interest, with null shown as
					// zero.
					BigDecimal valor = ((TotalizadorContaBaixarAgrupada)element).getJuros();
					return valor == null ? "" : FormatterHelper.getCurrencyFormatter().format(valor);
				}
				BigDecimal valorJuroDesconto = ((ContaPagarReceber) element).getJuros() == null ? MoneyHelper.ZERO : ((ContaPagarReceber) element).getJuros();
				return FormatterHelper.formatarValorMonetario(valorJuroDesconto.toString());
			}
			
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}
		});
		tblclmnValorJuroDesconto.setText("Juro");
		
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(80);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(isTotalizador(element)) {
					BigDecimal valor = ((TotalizadorContaBaixarAgrupada)element).getDesconto();
					return valor == null ? "" : FormatterHelper.getCurrencyFormatter().format(valor);
				}
				// In partial mode every account row shows a 0,00 discount, whatever the account
				// holds.
				if(tipoBaixa == 1){
					return FormatterHelper.formatarValorMonetario("0,00");
				}
				BigDecimal valorDesconto = ((ContaPagarReceber) element).getDesconto() == null ? MoneyHelper.ZERO : ((ContaPagarReceber) element).getDesconto();
				return FormatterHelper.formatarValorMonetario(valorDesconto.toString());
			}
			
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}
		});
		tblclmnDesconto.setText("Desconto");
		
		TableViewerColumn tvcMulta = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tblMulta = tvcMulta.getColumn();
		tblMulta.setWidth(60);
		tvcMulta.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(isTotalizador(element)) {
					BigDecimal valor = ((TotalizadorContaBaixarAgrupada)element).getMulta();
					return valor == null ? "" : FormatterHelper.getCurrencyFormatter().format(valor);
				}
				
				// A null fine is shown as zero and formatted with 2 decimal places before the
				// currency formatting.
				BigDecimal multa = ((ContaPagarReceber) element).getMulta() != null ?  ((ContaPagarReceber) element).getMulta() : BigDecimal.ZERO;
				String format = FormatterHelper.getDecimalFormat(2).format(multa);
				return FormatterHelper.formatarValorMonetario(format);
			}			
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}
		});
		tblMulta.setText("Multa");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(90);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(isTotalizador(element)){
					BigDecimal valor = ((TotalizadorContaBaixarAgrupada)element).getValor();
					return valor == null ? "" : FormatterHelper.getCurrencyFormatter().format(valor);
				}
				String format = FormatterHelper.getDecimalFormat(2).format(((ContaPagarReceber) element).getValor());
				return FormatterHelper.formatarValorMonetario(format);
			}
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}
		});
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcValorPago = new TableViewerColumn(tvContasBaixar, SWT.NONE);
		TableColumn tblclmnValorPagp = tvcValorPago.getColumn();
		tblclmnValorPagp.setWidth(79);
		tvcValorPago.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if(isTotalizador(element)) {
					BigDecimal valor = ((TotalizadorContaBaixarAgrupada)element).getValorPago();
					return valor == null ? "" : FormatterHelper.getCurrencyFormatter().format(valor);
				}					
				// A null paid amount is shown as zero, so an account that has not been stamped yet
				// reads 0,00.
				BigDecimal valorPago = ((ContaPagarReceber) element).getValorPago() != null ? ((ContaPagarReceber) element).getValorPago() : MoneyHelper.ZERO;
				String format = FormatterHelper.getDecimalFormat(2).format(valorPago);
				return FormatterHelper.formatarValorMonetario(format);
			}
			public Font getFont(Object element) {
				return getFontItemOrdem(element);
			}
		});
		tblclmnValorPagp.setText("Valor Pago");
		
		Composite compositeConta = formToolkit.createComposite(compositeBaixa, SWT.NONE);
		compositeConta.setLayout(new GridLayout(1, false));
		GridData gdCompositeConta = new GridData(SWT.FILL, SWT.FILL, false, false, 11, 1);
		gdCompositeConta.heightHint = 140;
		compositeConta.setLayoutData(gdCompositeConta);
		formToolkit.paintBordersFor(compositeConta);
		
		sctnContasPendentes = formToolkit.createSection(compositeConta, Section.TITLE_BAR);
		sctnContasPendentes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnContasPendentes);
		sctnContasPendentes.setText("Contas pendentes/Baixa parcial");
		
		Composite compositeContasPendente = formToolkit.createComposite(sctnContasPendentes, SWT.NONE);
		formToolkit.paintBordersFor(compositeContasPendente);
		sctnContasPendentes.setClient(compositeContasPendente);
		compositeContasPendente.setLayout(new GridLayout(1, false));
		
		tvContasPendente = new TableViewer(compositeContasPendente, SWT.BORDER | SWT.FULL_SELECTION);
		tvContasPendente.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Each pending account that already holds a paid amount is replaced in the list by
				// the copy returned by find.
				contaSelecionada = (ContaPagarReceber) SelectionHelper.getObject(tvContasPendente.getSelection());				
				//busca novamente as contas pendentes que já possuem valor pago
				List<ContaPagarReceber> contasPendentes = viewModel.getContasPendente();
				for(int i = 0; i < contasPendentes.size(); i++){
					ContaPagarReceber contaPagarReceber = contasPendentes.get(i);
					if(contaPagarReceber.getValorPago() != null && contaPagarReceber.getValorPago().compareTo(BigDecimal.ZERO) > 0){
						ContaPagarReceber contaRecarregada = contaPagarReceberViewModel.find(contaPagarReceber.getId());
						contasPendentes.set(i, contaRecarregada);
						// The comparison is by reference, so the selection moves to the reloaded
						// instance only when the replaced row was the selected one.
						if(contaSelecionada == contaPagarReceber){
							contaSelecionada = contaRecarregada;
						}
					}
				}
				//aplica o pagamento parcial na conta selecionada
				if(contaSelecionada != null && valorPagamentoParcial.compareTo(BigDecimal.ZERO) > 0){
					contaPagarReceberViewModel.calcularJuros(contaSelecionada, viewModel.getContasAgrupadas().getDataBaixa());
					// contaCalculada is the selected object itself, so these setters change the
					// row shown in the table, which the refresh below redraws.
					ContaPagarReceber contaCalculada = contaSelecionada;
					contaCalculada.setValorPago(valorPagamentoParcial);
					contaCalculada.setDataPagamento(viewModel.getDataBaixa());
					contaCalculada.setContaBaixa(viewModel.getContasAgrupadas().getContaBaixa());
				}
				tvContasPendente.refresh();				
			}
		});
		tablePendente = tvContasPendente.getTable();
		tablePendente.setLinesVisible(true);
		tablePendente.setHeaderVisible(true);
		tablePendente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tablePendente);
		
		TableViewerColumn tvcStatus = new TableViewerColumn(tvContasPendente, SWT.NONE);
		TableColumn tcStatus = tvcStatus.getColumn();
		tcStatus.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tcStatus.setWidth(28);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
			
			@Override
			public Image getImage(Object element) {
				// Yellow marks a pending account that already has a positive paid amount (a
				// partial payment); red marks one with nothing paid.
				ContaPagarReceber conta = (ContaPagarReceber) element;
				if(conta != null && conta.getValorPago() != null && 
						conta.getValorPago().compareTo(MoneyHelper.ZERO) > 0){
					return ResourceManager.getPluginImage("ecfStatus/bullet_yellow.png");
				}				
				return ResourceManager.getPluginImage("ecfStatus/bullet_red.png");
			}
		});
		tcStatus.setText("");
		
		TableViewerColumn tvcNrDoc = new TableViewerColumn(tvContasPendente, SWT.NONE);
		TableColumn tableColumn = tvcNrDoc.getColumn();
		tableColumn.setWidth(60);				
		tvcNrDoc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Account rows with a positive paid amount are drawn in dark yellow by
				// getColorBaixaConta, matching the status icon.
				return ((ContaPagarReceber)element).getNumeroDocumento().toString();
			}
			
			@Override
			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return getColorBaixaConta(conta);
			}
		});
		tableColumn.setText("Nº Doc.");
	
		
		TableViewerColumn tvcDataVencimento = new TableViewerColumn(tvContasPendente, SWT.NONE);
		TableColumn tableColumnVencimento = tvcDataVencimento.getColumn();
		tableColumnVencimento.setWidth(90);
		tvcDataVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ContaPagarReceber)element).getDataVencimento());
			}
			
			@Override
			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return getColorBaixaConta(conta);
			}
		});
		tableColumnVencimento.setText("Vencimento");
		
		TableViewerColumn tvcValorJuroDesconto2 = new TableViewerColumn(tvContasPendente, SWT.NONE);
		TableColumn tblclmnValorJuroDesconto2 = tvcValorJuroDesconto2.getColumn();
		tblclmnValorJuroDesconto2.setWidth(90);
		tvcValorJuroDesconto2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal valorJuroDesconto = ((ContaPagarReceber) element).getJuros() == null ? MoneyHelper.ZERO : ((ContaPagarReceber) element).getJuros();
				return FormatterHelper.formatarValorMonetario(valorJuroDesconto.toString());
			}
			
			@Override
			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return getColorBaixaConta(conta);
			}
		});
		tblclmnValorJuroDesconto2.setText("Juro");
		
		TableViewerColumn tvcMultaP = new TableViewerColumn(tvContasPendente, SWT.NONE);
		TableColumn tblMultaP = tvcMultaP.getColumn();
		tblMultaP.setWidth(60);
		tvcMultaP.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				BigDecimal valorMultap = ((ContaPagarReceber) element).getMulta() == null ? MoneyHelper.ZERO : ((ContaPagarReceber) element).getMulta();
				return FormatterHelper.formatarValorMonetario(FormatterHelper.getDecimalFormat(2).format(valorMultap));
			}
		});
		tblMultaP.setText("Multa");
		
		TableViewerColumn tvcValorConta = new TableViewerColumn(tvContasPendente, SWT.NONE);
		TableColumn tableColumnValor = tvcValorConta.getColumn();
		tableColumnValor.setWidth(90);
		tvcValorConta.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorMonetario(((ContaPagarReceber)element).getValor().toString());
			}
			
			@Override
			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return getColorBaixaConta(conta);
			}
		});
		tableColumnValor.setText("Valor");
		
		TableViewerColumn tvcValorPago2 = new TableViewerColumn(tvContasPendente, SWT.NONE);
		TableColumn tblclmnValorPago2 = tvcValorPago2.getColumn();
		tblclmnValorPago2.setWidth(80);
		tvcValorPago2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				BigDecimal valorPago = contaPagarReceber.getValorPago() != null ? contaPagarReceber.getValorPago() : BigDecimal.ZERO;
				return FormatterHelper.formatarValorMonetario(FormatterHelper.getDecimalFormat(2).format(valorPago));
			}
			
			@Override
			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return getColorBaixaConta(conta);
			}
		});
		tblclmnValorPago2.setText("Valor Pago");
		
		Label lblObservao = new Label(compositeBaixa, SWT.NONE);
		lblObservao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		lblObservao.setText("Observação");
		
		txtObservacao = new Text(compositeBaixa, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_txtObservacao = new GridData(SWT.FILL, SWT.FILL, false, true, 10, 1);
		gd_txtObservacao.widthHint = 447;
		gd_txtObservacao.heightHint = 43;
		txtObservacao.setLayoutData(gd_txtObservacao);
		
		txtObservacao.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				viewModel.getContasAgrupadas().setObservacao(viewModel.getContasAgrupadas().getObservacao());
			}
		});
		// Starts in total mode by selecting index 0 programmatically. SWT does not send a
		// selection event for this, so the mode listener does not run here.
		comboTipoBaixa.select(tipoBaixa);
		// The keyboard tab order follows the data entry flow: mode, account, date, amounts, then
		// the tables and the note.
		compositeBaixa.setTabList(new Control[] { comboTipoBaixa, txtConta, btnSelecionar, dateChooserDataBaixa,
												txtValorPago, txtJuros, txtMulta, txtDesconto, comboPagarReceber,
												compositeTabelas, compositeConta, btnRefreshJuro, txtObservacao });
		
		// Initial total mode: groups the source accounts, sorts both lists, disables the pending
		// table, binds, applies the discount rules and puts focus on the date.
		viewModel.agruparContasParaBaixa(contaPagarReceberViewModel.getContaPagarReceber());		
		viewModel.ordenarContasBaixarIntegral();				
		viewModel.ordenarContasPendentes();		
		enableTableTipoBaixa(comboTipoBaixa.getSelectionIndex() != 0);
		// Stored so that later focus handlers can call updateTargets on it.
		bindingContext = initDataBinding();
		atualizarDesconto();
		dateChooserDataBaixa.forceFocus();
		tvContasBaixar.refresh();
		return compositeBaixa;
	}

	/**
	 * Enforces that discount and surcharges are exclusive. A discount is allowed only in total
	 * mode when interest and fine are both zero, and a positive discount forces both to zero and
	 * locks them. Example: juros 5 in total mode sets desconto to 0 and disables its field, while
	 * desconto 10 with no juros disables the juros and multa fields.
	 */
	private void atualizarDesconto() {
		BigDecimal zero = BigDecimal.ZERO;
		// Resyncs the mode from the combo, because this method runs from handlers that may fire
		// before tipoBaixa was updated.
		tipoBaixa = comboTipoBaixa.getSelectionIndex();
		//Desconto somente na baixa total
		if((viewModel.getContasAgrupadas().getJuros().compareTo(zero) > 0 || 
				viewModel.getContasAgrupadas().getMulta().compareTo(zero) > 0) || tipoBaixa != 0){
			viewModel.getContasAgrupadas().setDesconto(BigDecimal.ZERO);
			txtDesconto.setEnabled(false);
		}
		else{
			txtDesconto.setEnabled(true);
			//Se desconto for maior que ZERO desabilita Juros/Multa.
			if(viewModel.getContasAgrupadas().getDesconto().compareTo(zero) > 0){
				txtJuros.setEnabled(false);
				txtMulta.setEnabled(false);
				// The surcharges are zeroed in the model only; the widgets show this after the
				// caller rebinds.
				viewModel.getContasAgrupadas().setJuros(BigDecimal.ZERO);
				viewModel.getContasAgrupadas().setMulta(BigDecimal.ZERO);
			}else{
				txtJuros.setEnabled(true);
				txtMulta.setEnabled(true);
			}							
		}
	}
	
	/**
	 * Shared by the pending table's columns, so every cell of a partly paid row is drawn in the
	 * same colour.
	 */
	private Color getColorBaixaConta(ContaPagarReceber conta) {
		//Verificando se a conta está paga ou baixada parcialmente e mudando a cor
		if(conta != null && conta.getValorPago() != null && conta.getValorPago().compareTo(MoneyHelper.ZERO) > 0)			
			return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}
	
	/**
	 * Partial mode is the only one whose pending table the user works with; total mode disables
	 * both the section and the table.
	 */
	private void enableTableTipoBaixa(boolean enableTrueOrFalse){
		sctnContasPendentes.setEnabled(enableTrueOrFalse);
		tvContasPendente.getTable().setEnabled(enableTrueOrFalse);
	}
	
	/**
	 * Spreads the paid amount over the accounts in due-date order. Accounts that fit fully are
	 * settled and the rest go pending; a second pass (contemSaldo true) gives the leftover to the
	 * first pending account as a partial payment. Example with accounts 100, 300 and 50 and a
	 * payment of 170: 100 is settled (70 left), 300 goes pending, 50 is settled (20 left); the
	 * recursive pass puts 20 on the 300 account, setting valorPagamentoParcial to 20.
	 */
	private void recalcularContasPagaveis(boolean contemSaldo){
		if(!contemSaldo){
			// Only the first pass reads the amount from the model; the recursive pass keeps using
			// the remainder already held in the field.
			valorTotalPago = viewModel.getContasAgrupadas().getValorTotalPago();
		}
		BigDecimal valorTotalContas = BigDecimal.ZERO;
		//Ordenando a lista de contas por data de vencimento para dar baixa na próxima conta
		Collections.sort(contaPagarReceberViewModel.getContaPagarReceber(), new CustomComparatorContaPagarReceber());		
		for(ContaPagarReceber contaPagarReceber: contemSaldo ? viewModel.getContasPendente() : contaPagarReceberViewModel.getContaPagarReceber()){
			BigDecimal valorContaJuro;
			// With the flag set, interest and fine are calculated for the settlement date and
			// included in the due amount; without it they are zeroed on the account, so the due
			// amount is the bare value.
			if(viewModel.getContasAgrupadas().isConsiderarJurosMulta()){
				contaPagarReceberViewModel.calcularJuros(contaPagarReceber, viewModel.getContasAgrupadas().getDataBaixa());
				valorContaJuro = contaPagarReceber.getValor().add(contaPagarReceber.getJuros()).add(contaPagarReceber.getMulta());
			}else{
				contaPagarReceber.setJuros(BigDecimal.ZERO);
				contaPagarReceber.setMulta(BigDecimal.ZERO);
				valorContaJuro = contaPagarReceber.getValor();
			}
			valorTotalContas = MoneyHelper.somar(valorTotalContas, valorContaJuro);
			//Se valor do pagamento for maior ou igual que o valor total da conta realiza a baixa da conta.
			if(MoneyHelper.subtrair(valorTotalPago, valorContaJuro).compareTo(BigDecimal.ZERO) >= 0){				
				contaPagarReceber.setDataPagamento(viewModel.getDataBaixa());
				contaPagarReceber.setContaBaixa(viewModel.getContasAgrupadas().getContaBaixa());
				contaPagarReceber.setValorPago(valorContaJuro);				
				valorTotalPago = MoneyHelper.subtrair(valorTotalPago, valorContaJuro);
				viewModel.adicionarContaParaBaixaIntegral(contaPagarReceber);
				viewModel.removerContaPendente(contaPagarReceber);
			}else{//Realiza baixa parcial da conta e armazena a data do pagamento e conta.
				// The first pass always sends an account that does not fit to pending, even when
				// money is left, because later and smaller accounts may still be paid in full. The
				// account is replaced by the instance returned by find before it is moved.
				if(valorTotalPago.compareTo(BigDecimal.ZERO) <= 0 || !contemSaldo){
					contaPagarReceber = contaPagarReceberViewModel.find(contaPagarReceber.getId());
					viewModel.removerContaParaBaixaIntegral(contaPagarReceber);
					viewModel.adicionarContaPendente(contaPagarReceber);
				}else{
					// Second pass with a positive remainder: the whole remainder becomes this
					// account's paid amount. After the subtraction the remainder is zero or
					// negative, and the loop stops, so only one account gets a partial payment.
					contaPagarReceber.setDataPagamento(viewModel.getDataBaixa());
					contaPagarReceber.setContaBaixa(viewModel.getContasAgrupadas().getContaBaixa());
					contaPagarReceber.setValorPago(valorTotalPago);
					valorPagamentoParcial = valorTotalPago;
					valorTotalPago = MoneyHelper.subtrair(valorTotalPago, valorContaJuro);
					break;
				}
			}
		}
		//Remover juros e descontos das contas na baixa parcial, calcular proporcionalmente o desconto, juros e multa
		if(valorTotalPago.compareTo(BigDecimal.ZERO) > 0 && viewModel.getContasPendente().isEmpty()){
			viewModel.calcularJurosDescontoValorPagoPorConta();
		//Refazendo o calculo	
		}else if(valorTotalPago.compareTo(BigDecimal.ZERO) > 0 && !viewModel.getContasPendente().isEmpty()){
			recalcularContasPagaveis(true);
		}		
		// When a recursive pass ran, its own total (which counts only the accounts it visited) is
		// overwritten here by the first pass's total over all accounts.
		viewModel.getContasAgrupadas().setValorTotalContas(valorTotalContas);
		ordenarContasTabela();
		initDataBinding();
	}
	
	/**
	 * Runs before a partial spread. An amount equal to or above the grand total is not a partial
	 * payment, so the user must choose. "Sim" resets to the total mode. Any other answer zeroes
	 * the amount and redistributes. Either way it returns CANCEL_STATUS, so the caller skips its
	 * own recalculation.
	 */
	private IStatus valorValidoParaBaixa() {
		if(viewModel.getContasAgrupadas().getValorTotalPago().compareTo(viewModel.getContasAgrupadas().getValorTotalContas()) >= 0){
			// Only an explicit "Sim" answer restores total mode; "não" and cancel both take the
			// else branch.
			if(MessageHelper.openQuestionWarnYesNoCancel("O valor informado é igual ou maior que o valor total. Deseja fazer a baixa integral das contas?") == IDialogConstants.YES_ID){
				recarregarDadosIniciais();
				return Status.CANCEL_STATUS;
			}else{
				viewModel.limparContasBaixarIntegralmente();
				viewModel.limparContasPendentes();
				viewModel.getContasAgrupadas().setValorTotalPago(BigDecimal.ZERO);
				initDataBinding();
				atualizarDesconto();
				recalcularContasPagaveis(false);
				return Status.CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Sorts both lists held by viewModel; callers do this before binding so the tables show sorted
	 * rows.
	 */
	private void ordenarContasTabela() {
		viewModel.ordenarContasBaixarIntegral();
		viewModel.ordenarContasPendentes();
	}

	/**
	 * In total mode every account in the full list gets the current settlement date and account.
	 * In partial mode recalcularContasPagaveis already stamps the accounts it pays.
	 */
	private void atualizarContas() {
		if (tipoBaixa == 0){
			for (ContaPagarReceber contaPagarReceber : viewModel.getContasBaixarIntegral()) {
				contaPagarReceber.setDataPagamento(viewModel.getDataBaixa());
				contaPagarReceber.setContaBaixa(viewModel.getContasAgrupadas().getContaBaixa());
			}
		}else{
			return;
		}
	}
	
	/**
	 * Does what the total branch of the mode listener does, except sorting, because the
	 * programmatic combo select below sends no selection event. It also closes the pending table
	 * explicitly.
	 */
	private void recarregarDadosIniciais(){
		viewModel.limparContasBaixarIntegralmente();
		viewModel.limparContasPendentes();
		viewModel.setContasBaixarIntegral(contaPagarReceberViewModel.getContaPagarReceber());
		tipoBaixa = 0;
		// refresh only redraws the labels; the selected index comes from select(0).
		cvTipoBaixa.getCombo().select(0);
		cvTipoBaixa.refresh();
		txtValorPago.setEnabled(false);
		txtJuros.setEnabled(true);
		txtMulta.setEnabled(true);
		btnConsiderarJurosMulta.setVisible(false);
		enableTableTipoBaixa(false);
		viewModel.agruparContasParaBaixa(contaPagarReceberViewModel.getContaPagarReceber());
		initDataBinding();
		atualizarDesconto();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(650, 660);
	}
	
	@Override
	protected void okPressed() {
		// A failed save keeps the dialog open with the user's input intact; receipts are generated
		// only after a successful save, and the dialog closes only then.
		if (!viewModel.salvarBaixaContasAgrupadas().isOK()) {
			return;
		}
		log.info("Contas agrupadas baixadas com sucesso!");
		NotifierHelper.notifySuccess("Contas baixadas", "As contas foram baixadas com sucesso!");
		viewModel.gerarRecibosBaixa();
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		// The handlers write paid amounts, dates and accounts straight onto the ContaPagarReceber
		// objects, so cancelling calls revertChanges before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}
	
	/**
	 * Spreads the grouped discount over the accounts to settle in full. A discount larger than the
	 * accounts' total is refused: it is reset to zero, an error is shown, and focus returns to the
	 * discount field. In percentage mode the guard compares the typed percentage itself with the
	 * total.
	 */
	private void calculaDescontoProporcionalContasBaixarIntegral() {
		//O valor do desconto não pode ser maior que o valor total das contas
		if(viewModel.getContasAgrupadas().getValorTotalContas().compareTo(viewModel.getContasAgrupadas().getDesconto()) < 0){
			setErrorMessage("O valor do desconto não pode ser maior que o valor total das contas");
			viewModel.getContasAgrupadas().setDesconto(BigDecimal.ZERO);
			 txtDesconto.forceFocus();
		   return;
		}
		BigDecimal valorDesconto;
		// The percentage is taken from the grand total: desconto 10 with a total of 600 gives
		// 10/100 × 600 = 60. Dividing by one hundred always gives an exact BigDecimal, so this
		// divide without a scale does not throw.
		if(porcentagem){
			valorDesconto = viewModel.getContasAgrupadas().getDesconto().divide(MoneyHelper.ONE_HUNDRED).multiply(viewModel.getContasAgrupadas().getValorTotalContas());
		}else{
			valorDesconto = viewModel.getContasAgrupadas().getDesconto();
		}
		viewModel.calcularDescontoProporcionalContasBaixarIntegral(valorDesconto);
	}

	/**
	 * Turns the typed interest into an amount and has the view model spread it, together with the
	 * fine, over the accounts to settle in full.
	 */
	private void calculaJuroProporcionalContaBaixarIntegral() {
		BigDecimal valorJuros; 
		if(porcentagem){
			// Percentage example: a total of 600 and 2% gives 600/100 × 2 = 12; in R$ mode the
			// typed value is used as it is.
			valorJuros = viewModel.getContasAgrupadas().getValorTotalContas().divide(new BigDecimal("100")).multiply(viewModel.getContasAgrupadas().getJurosValorOrPercentual());
		}else{
			valorJuros = viewModel.getContasAgrupadas().getJurosValorOrPercentual();
		}
		viewModel.calcularJurosMultaProporcionalContaBaixarIntegral(valorJuros);
	}
	
	/**
	 * Plain accessors; the dialog's own calculations never read these fields.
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
	 * Changing this field does not move the combo, and atualizarDesconto overwrites it from the
	 * combo on its next run.
	 */
	public void setTipoBaixa(int tipoBaixa) {
		this.tipoBaixa = tipoBaixa;
	}

	/**
	 * Builds a new context on each call. Its default bindings copy the model values into the
	 * widgets at creation, and the table inputs are pointed again at viewModel's current lists.
	 * The POJO observables do not listen for later property changes, so the handlers call this
	 * method after each recalculation to refresh the widgets and tables.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> observeSingleSelectionCvPagarReceber = ViewerProperties.singleSelection()
				.observe(cvPagarReceber);
		IObservableValue<Object> contasAgrupadastipoContasAgrupadasServiceObserveValue = PojoProperties
				.value("tipo").observe(viewModel.getContasAgrupadas());
		// No update strategies are given, so the defaults apply: model to widget at creation,
		// widget to model on change.
		bindingContext.bindValue(observeSingleSelectionCvPagarReceber, contasAgrupadastipoContasAgrupadasServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtContaObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtConta);
		IObservableValue<Object> contasAgrupadascontaBaixaContasAgrupadasServiceObserveValue = PojoProperties
				.value("contaBaixa.codigoDescricao").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeTextTxtContaObserveWidget,
				contasAgrupadascontaBaixaContasAgrupadasServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorPagoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorPago);
		IObservableValue<Object> contasAgrupadasvalorTotalPagoContasAgrupadasServiceObserveValue = PojoProperties
				.value("valorTotalPago").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeTextTxtValorPagoObserveWidget, contasAgrupadasvalorTotalPagoContasAgrupadasServiceObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtDataBaixaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDataBaixa);
		IObservableValue<Object> contasAgrupadasdataBaixaContasAgrupadasServiceObserveValue = PojoProperties
				.value("dataBaixa").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeTextTxtDataBaixaObserveWidget, contasAgrupadasdataBaixaContasAgrupadasServiceObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtObservacao);
		IObservableValue<Object> contasAgrupadasobservacaoContasAgrupadasServiceObserveValue = PojoProperties
				.value("observacao").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, contasAgrupadasobservacaoContasAgrupadasServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtJurosDescontoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtJuros);
		IObservableValue<Object> contasAgrupadasjurosDescontoContasAgrupadasServiceObserveValue = PojoProperties
				.value("jurosValorOrPercentual").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeTextTxtJurosDescontoObserveWidget, contasAgrupadasjurosDescontoContasAgrupadasServiceObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtMultaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMulta);
		IObservableValue<Object> contasAgrupadasMultaContasAgrupadasServiceObserveValue = PojoProperties
				.value("multa").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeTextTxtMultaObserveWidget, contasAgrupadasMultaContasAgrupadasServiceObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtDescontoPagoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDesconto);
		IObservableValue<Object> contasAgrupadasDescontoContasAgrupadasServiceObserveValue = PojoProperties
				.value("desconto").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeTextTxtDescontoPagoObserveWidget, contasAgrupadasDescontoContasAgrupadasServiceObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<Boolean> observeSelectionBtnConsiderarJurosMultaObserveWidget = WidgetProperties
				.selection().observe(btnConsiderarJurosMulta);
		IObservableValue<Object> considerarJurosMultaViewModelgetBaixaContaAgrupadasObserveValue = PojoProperties
				.value("considerarJurosMulta").observe(viewModel.getContasAgrupadas());
		bindingContext.bindValue(observeSelectionBtnConsiderarJurosMultaObserveWidget,
				considerarJurosMultaViewModelgetBaixaContaAgrupadasObserveValue, null, null);
		// New content providers with inputs observing "contasBaixarIntegral" and "contasPendente",
		// so each call shows whatever list objects the view model holds at that moment.
		tvContasBaixar.setContentProvider(new ObservableListContentProvider());
		tvContasBaixar.setInput(PojoProperties.list("contasBaixarIntegral").observe(viewModel));
		tvContasPendente.setContentProvider(new ObservableListContentProvider());
		tvContasPendente.setInput(PojoProperties.list("contasPendente").observe(viewModel));
		return bindingContext;
	}
	
	/**
	 * Identifies the summary row mixed in with the accounts, which the label providers format
	 * differently from account rows.
	 */
	private boolean isTotalizador(Object element){
		return element instanceof TotalizadorContaBaixarAgrupada;
	}
	
	/**
	 * The summary row is bold and account rows use the table's normal font.
	 */
	private Font getFontItemOrdem(Object element) {
		if(isTotalizador(element)){
			return SWTResourceManager.getBoldFont(tvContasBaixar.getControl().getFont());
		}
		return tvContasBaixar.getControl().getFont();
	}
	
	@Override
	public String getTitleDialog() {
		return "Baixa de contas agrupada";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados para efetuar a baixa da conta";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber32.png");
	}
}
