/*
 * Collects the card and voucher amounts counted when closing a cash register and writes them onto
 * the Caixa given to the constructor. createDialogArea builds a read-only closing date and four
 * money fields, then calls initDataBinding, which ties each widget to a Caixa property so the
 * object is edited while the user types. When OK is pressed, okPressed adds the four bound amounts
 * into the Caixa's card total before the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametroConferenciaCartoesDialog extends VelvonorDialog {
	/**
	 * Styles the section, composite and widgets alike; it is created with the dialog object,
	 * before any widget exists.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDataFechamento;
	private Text txtValorCartaoCredito;
	private Text txtValorCartaoDebito;
	private Text txtValeAlimentacao;
	private Text txtValeRefeicao;
	/**
	 * The bindings write typed values straight into this object, not into a copy, so edits are
	 * already applied to it whether the dialog ends with OK or Cancel.
	 */
	private Caixa caixa;
	/**
	 * Holds the bindings made by initDataBinding, which also assigns this field itself.
	 */
	private DataBindingContext bindingContext;
	
	
	public ParametroConferenciaCartoesDialog(Caixa caixa) {
		this.caixa = caixa;
	}	
	
	@Override
	protected Control createDialogArea(Composite parent) {			
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		GridData gd_container = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_container.heightHint = 178;
		container.setLayoutData(gd_container);
		
		Section sctnFechamento = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFechamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFechamento);
		sctnFechamento.setText("Fechamento");
		
		Composite composite_2 = formToolkit.createComposite(sctnFechamento, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnFechamento.setClient(composite_2);
		// Three columns. The date row is a one-column label plus a two-column field, and each
		// amount row is a two-column label plus a one-column field, so every row fills 1 + 2 or 2
		// + 1 = 3 cells.
		composite_2.setLayout(new GridLayout(3, false));
		
		Label lblDataDoFechamento = new Label(composite_2, SWT.NONE);
		lblDataDoFechamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataDoFechamento, true, true);
		lblDataDoFechamento.setText("Data do fechamento");
		
		txtDataFechamento = new Text(composite_2, SWT.BORDER);
		// Disabled and not editable, so the field only shows the closing date that the binding
		// reads from the Caixa.
		txtDataFechamento.setEnabled(false);
		txtDataFechamento.setEditable(false);
		GridData gd_txtDataFechamento = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1);
		gd_txtDataFechamento.widthHint = 200;
		txtDataFechamento.setLayoutData(gd_txtDataFechamento);
		formToolkit.adapt(txtDataFechamento, true, true);
		
		Label lblCartaoCredito = new Label(composite_2, SWT.NONE);
		lblCartaoCredito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblCartaoCredito, true, true);
		lblCartaoCredito.setText("Informe valor em cartão de crédito");
		
		// Held as a plain Text; the binding observes its text and converts it to BigDecimal.
		txtValorCartaoCredito = new MoneyTextField(composite_2, SWT.BORDER);
		txtValorCartaoCredito.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorCartaoCredito, true, true);
		
		Label lvlCartaoDebito = new Label(composite_2, SWT.NONE);
		lvlCartaoDebito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lvlCartaoDebito, true, true);
		lvlCartaoDebito.setText("Informe valor em cartão de débito");
		
		txtValorCartaoDebito = new MoneyTextField(composite_2, SWT.BORDER);
		txtValorCartaoDebito.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorCartaoDebito, true, true);
		
		Label lblValeAlimentacao = new Label(composite_2, SWT.NONE);
		lblValeAlimentacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblValeAlimentacao, true, true);
		lblValeAlimentacao.setText("Informe valor em vale alimentação");
		
		txtValeAlimentacao = new MoneyTextField(composite_2, SWT.BORDER);
		txtValeAlimentacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValeAlimentacao, true, true);
		
		Label lblValeRefeicao = new Label(composite_2, SWT.NONE);
		lblValeRefeicao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblValeRefeicao, true, true);
		lblValeRefeicao.setText("Informe valor em vale refeição");
		
		txtValeRefeicao = new MoneyTextField(composite_2, SWT.BORDER);
		txtValeRefeicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValeRefeicao, true, true);
	
		// Bindings observe the widgets, so this must run after every field above has been created.
		bindingContext = initDataBinding();
		
		return composite;
	}


	@Override
	protected void okPressed() {
		// Sums the four amounts the bindings wrote and stores the result as the card total, e.g.
		// 100.00 credit + 50.00 debit + 30.00 food + 20.00 meal = 200.00. Each getter result is
		// used as the receiver or the argument of add, so all four must be non-null by now.
		caixa.setValorInformadoCartoes(getCaixa().getValorFechamentoCartaoCreditoInformado()
				.add(getCaixa().getValorFechamentoCartaoDebitoInformado())
				.add(getCaixa().getValorFechamentoValeAlimentacaoInformado())
				.add(getCaixa().getValorFechamentoValeRefeicaoInformado()));
		
		// Runs after the total is set, so the dialog closes only once the Caixa holds the sum.
		super.okPressed();
	}
	

	public Caixa getCaixa() {
		return caixa;
	}


	/**
	 * Only replaces the field. Bindings made in createDialogArea keep observing the object held at
	 * that time, so set this before the dialog area is built.
	 */
	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}


	@Override
	protected Point getInitialSize() {
		return new Point(450, 350);
	}

	@Override
	public String getTitleDialog() {
		return "Fechar cartões";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o valor de fechamento dos cartões";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Each binding pairs a widget's text, observed on SWT.Modify so every keystroke pushes a
	 * value, with a Caixa property accessed by name through PojoProperties. The helper arguments
	 * handle each direction: text to model type, then model value back to text. The property names
	 * must match Caixa's accessors exactly.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDataAberturaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataFechamento);
		IObservableValue<Object> dataAberturaViewModelgetCaixaObserveValue = PojoProperties.value("dataFechamento").observe(caixa);
		// Converting in both directions lets the read-only field show the Caixa's closing date as
		// soon as the binding is made.
		bindingContext.bindValue(observeTextTxtDataAberturaObserveWidget, dataAberturaViewModelgetCaixaObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());
		IObservableValue<String> txtvalorFechamentoValeAlimentacaoInformadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValeAlimentacao);
		IObservableValue<Object> servicegetCaixavalorFechamentoValeAlimentacaoInformadoObserveValue = PojoProperties.value("valorFechamentoValeAlimentacaoInformado").observe(caixa);
		bindingContext.bindValue(txtvalorFechamentoValeAlimentacaoInformadoObserveTextObserveWidget, servicegetCaixavalorFechamentoValeAlimentacaoInformadoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtvalorFechamentoValeRefeicaoInformadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValeRefeicao);
		IObservableValue<Object> servicegetCaixavalorFechamentoValeRefeicaoInformadoObserveValue = PojoProperties.value("valorFechamentoValeRefeicaoInformado").observe(caixa);
		bindingContext.bindValue(txtvalorFechamentoValeRefeicaoInformadoObserveTextObserveWidget, servicegetCaixavalorFechamentoValeRefeicaoInformadoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorFechamentoCartaoDebitoInformadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCartaoDebito);
		IObservableValue<Object> servicegetCaixaValorFechamentoCartaoDebitoInformadoObserveValue = PojoProperties.value("valorFechamentoCartaoDebitoInformado").observe(caixa);
		bindingContext.bindValue(txtValorFechamentoCartaoDebitoInformadoObserveTextObserveWidget, servicegetCaixaValorFechamentoCartaoDebitoInformadoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorFechamentoCartaoCreditoInformadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCartaoCredito);
		IObservableValue<Object> servicegetCaixaValorFechamentoCartaoCreditoInformadoObserveValue = PojoProperties.value("valorFechamentoCartaoCreditoInformado").observe(caixa);
		bindingContext.bindValue(txtValorFechamentoCartaoCreditoInformadoObserveTextObserveWidget, servicegetCaixaValorFechamentoCartaoCreditoInformadoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		return bindingContext;
	}
}
