/*
 * Collects a deposit from the cash register into a company bank account and records it as a cash
 * outflow. The constructor prepares a MovimentacaoBancaria with fixed defaults and reads the cash
 * total once. createDialogArea builds the form and binds the value, observation and account text
 * to that object through initDataBindings. Picking an account stores it on the object and rebinds
 * the fields. okPressed checks the date, value and balance against the stored caixa and total,
 * then hands the object to MovimentacaoCaixaService to generate the outflow before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.NumberFormat;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 
 * Dialog para fazer depósito de valor do caixa para uma conta da empresa
 *
 */
public class DepositoCaixaDialog extends VelvonorDialog
{			
	private Text txtValor;
	private Text txtConta;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private Text txtObservacao;
	private DateChooserComboAdapter dtInicial;
	private MovimentacaoCaixaService serviceMovimentacaoCaixa = new MovimentacaoCaixaService();
	/**
	 * Model bound to the form; it must exist before createDialogArea, because initDataBindings
	 * observes it.
	 */
	private MovimentacaoBancaria movBancaria;
	/**
	 * Supplies the opening date that okPressed uses as the earliest allowed deposit date.
	 */
	private Caixa caixa;
	/**
	 * Read once in the constructor, so okPressed compares the deposit against this snapshot and
	 * not against a fresh total.
	 */
	private BigDecimal totalSaldoCaixa = BigDecimal.ZERO;
	
	public DepositoCaixaDialog(Caixa caixa) {		
		
		this.caixa = caixa;		
		// Called here so the model already exists when createDialogArea binds the widgets to it.
		setarMovimentacaoBancaria();
		
		totalSaldoCaixa = serviceMovimentacaoCaixa.getTotalEmCaixaFormas();
	}	

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		// Three columns: the total label, the date label and the date chooser share the first row,
		// and both sections below span all three.
		area.setLayout(new GridLayout(3, false));
		
		Label lblTotalEmCaixa = new Label(area, SWT.NONE);
		lblTotalEmCaixa.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD));
		
		lblTotalEmCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblTotalEmCaixa, true, true);
		lblTotalEmCaixa.setText("Total em Caixa");
		
		Label lblData = new Label(area, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data Depósito");
		
		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		
		Section sectionValorConta = formToolkit.createSection(area, Section.TITLE_BAR);
		sectionValorConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sectionValorConta);

		// PARTE VALOR DA CONTA-----------------------------------------------
		Composite compositeValorConta = new Composite(sectionValorConta, SWT.NONE);
		formToolkit.adapt(compositeValorConta);
		formToolkit.paintBordersFor(compositeValorConta);
		sectionValorConta.setClient(compositeValorConta);
		// Five columns hold, in order, the value label and field, the account label and field, and
		// the search button.
		compositeValorConta.setLayout(new GridLayout(5, false));

		Label lblValor = new Label(compositeValorConta, SWT.NONE);
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(compositeValorConta, SWT.BORDER);
		GridData gd_txtValor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtValor.widthHint = 104;
		txtValor.setLayoutData(gd_txtValor);
		
		Label lblConta = new Label(compositeValorConta, SWT.NONE);
		lblConta.setText("Conta Bancária");

		txtConta = new Text(compositeValorConta, SWT.BORDER);
		// Disabled so the account can only come from the search button; its text is filled by the
		// conta.codigoDescricao binding.
		txtConta.setEnabled(false);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnBuscarconta = new Button(compositeValorConta, SWT.NONE);
		btnBuscarconta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Opens the account picker; an account without an initial balance is rejected and
				// leaves movBancaria unchanged.
				Conta conta = DialogHelper.openContaSelectionDialog();
				
				//Vericar se a conta tem saldo inicial informado
				if(conta.getSaldoInicial(conta) == null) {
					MessageHelper.openError("A conta  [ " + conta.getDescricao() + " ]" + " não possui  saldo inicial.\n" +
							"Informe o saldo inicial da conta para usá-la !");
					return;
				}
				
				movBancaria.setConta(conta);
				// A new binding context is built so the account field, bound through
				// conta.codigoDescricao, reads from the account just set.
				initDataBindings();
			}
		});		
		btnBuscarconta.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		
		Section sctnObservacoes = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(sctnObservacoes);
		sctnObservacoes.setText("Observações");
		sctnObservacoes.setExpanded(true);
		
		Composite compositeObs = new Composite(sctnObservacoes, SWT.NONE);
		formToolkit.adapt(compositeObs);
		formToolkit.paintBordersFor(compositeObs);
		sctnObservacoes.setClient(compositeObs);
		compositeObs.setLayout(new GridLayout(1, false));
				
		txtObservacao = new Text(compositeObs, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		txtObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(txtObservacao, true, true);
								
		// Replaces the placeholder text set above with the cash total formatted as currency in the
		// default locale, for example 1234.5 shown as R$ 1.234,50 under a Brazilian locale.
		lblTotalEmCaixa.setText("Total em caixa " + NumberFormat.getCurrencyInstance().format(totalSaldoCaixa));
		
		// Binds the value, observation and account fields to movBancaria; each text modification
		// updates the matching property.
		initDataBindings();
		txtValor.forceFocus();
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		try {
			//Validação da data
			if(dtInicial.getValue().compareTo(caixa.getDataAbertura()) < 0) {
				setErrorMessage("Data da movimentação não pode ser menor que a data de abertura do caixa");
				return;
			}	

			setarData();
			
			// valor comes from the binding on txtValor; zero or negative amounts stop here, for
			// example 0.00 gives compareTo 0 and is refused.
			if(movBancaria.getValor().compareTo(BigDecimal.ZERO) <= 0) {
				setErrorMessage("Informe um valor maior que R$ 0,00 para realizar o depósito");
				return;
			}
			
			// validar can throw ValidationException; the catch below only prints the stack trace,
			// so the dialog stays open with no message from this method.
			validar(movBancaria);
			
			//Verifica se o caixa tem saldo suficiente para fazer esse depósito
			if(totalSaldoCaixa.compareTo(movBancaria.getValor()) < 0) {
				setErrorMessage("Caixa não tem saldo suficiente para fazer esse depósito");
				return;
			}			
			
			// The observation, when present, is appended after a dash, for example an observation
			// "lote 3" gives "Retirada de valor no caixa para depósito em conta bancária - lote
			// 3".
			String motivo = "Retirada de valor no caixa para depósito em conta bancária".concat((movBancaria.getObservacao() != null) ? " - "+ movBancaria.getObservacao() : ""); 
			// The service receives the reason, the amount and the filled movBancaria and records
			// the cash outflow; the dialog closes only after this call returns.
			serviceMovimentacaoCaixa.gerarMovimentacaoSaidaMovimentacaoBancaria(motivo, movBancaria.getValor(), movBancaria);
			
			MessageHelper.openInformation("Depósito realizado com sucesso.");
			super.okPressed();
		}catch (ValidationException e) {
			e.printStackTrace();
		}
	}
	
	private void setarData() {
		
		// Copies the chosen date into the model; okPressed calls this only after the opening-date
		// check passes.
		movBancaria.setDataMovimentacao(dtInicial.getValue());
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 365);
	}

	@Override
	public String getTitleDialog() {
		return "Depósito do caixa da empresa";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o valor que irá sair do caixa e escolha a conta destino.";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	
	/**
	 * Creates a fresh model with fixed defaults: the logged-in company, cash as the payment form,
	 * the cash-deposit origin, valid status and movement type C. The value, observation, date and
	 * account are set later from the form.
	 */
	private void setarMovimentacaoBancaria() {
		
		movBancaria = new MovimentacaoBancaria();

		//		Informações padrão
		movBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());			
		movBancaria.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
		movBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.DEPOSITO_CAIXA);			
		movBancaria.setStatus(StatusMovimentoEnum.VALIDA);						
		movBancaria.setTipoMovimentacao("C");
	}
	
	
	/**
	 * Each call creates a new DataBindingContext with three two-way bindings updated on every text
	 * modification; callers here do not keep the returned context.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorMovBancariaObserveValue = PojoProperties.value("valor").observe(movBancaria);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorMovBancariaObserveValue, null, null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoMovBancariaObserveValue = PojoProperties.value("observacao").observe(movBancaria);
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoMovBancariaObserveValue, null, null);
		IObservableValue<String> observeTextTxtContaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConta);
		IObservableValue<Object> contacodigoDescricaoMovBancariaObserveValue = PojoProperties.value("conta.codigoDescricao").observe(movBancaria);
		bindingContext.bindValue(observeTextTxtContaObserveWidget, contacodigoDescricaoMovBancariaObserveValue, null, null);
		return bindingContext;
	}
}
