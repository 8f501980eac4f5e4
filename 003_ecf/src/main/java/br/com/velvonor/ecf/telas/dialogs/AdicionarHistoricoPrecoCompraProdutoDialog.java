/*
 * Dialog that builds one purchase price history entry for a product, tied at construction to that
 * product and the logged-in company. createDialogArea lays out a four-column grid with supplier,
 * purchase date/time, quantity and unit value. Quantity, unit value and supplier name reach the
 * history through data bindings, while the date is parsed by a focus listener. Picking a supplier
 * stores it on the history and calls initDataBindings again so the read-only supplier field shows
 * its name. okPressed rejects a future date and then runs validar before closing, and the caller
 * reads the result through getHistorico.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Classe que representa o dialog de criação de histórico de preço de compra
 */
public class AdicionarHistoricoPrecoCompraProdutoDialog extends VelvonorDialog {

	/**
	 * Toolkit that adapts each control to form styling; it is created on the default display when
	 * the dialog object is built.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * The single model instance that the bindings, the date listener and okPressed all work on.
	 */
	private HistoricoPrecoCompraProduto historico = new HistoricoPrecoCompraProduto();
	private Text txtFornecedor;
	private Text txtQuant;
	private Text txtValorCompra;
	private Text txtDataCompra;
	
	/**
	 * Contrutor padrão
	 */
	public AdicionarHistoricoPrecoCompraProdutoDialog(Produto p){
		// Product and company are set before any widget exists, so the form only has to supply
		// supplier, date, quantity and unit value.
		this.historico.setProduto(p);
		this.historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// Four columns so each row fills exactly 4 cells: the supplier row is label, text spanning
		// 2 and button, and every other row is label, field and two empty labels.
		gridLayout.numColumns = 4;
	
		Label lblFornecedor = new Label(area, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFornecedor, true, true);
		lblFornecedor.setText("Fornecedor"); 
		
		txtFornecedor = new Text(area, SWT.BORDER);
		// Disabled because the supplier is chosen only through the search button; its text comes
		// from the fornecedor.nome binding.
		txtFornecedor.setEnabled(false);
		GridData gdTxtFornecedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdTxtFornecedor.widthHint = 250;
		txtFornecedor.setLayoutData(gdTxtFornecedor);
		formToolkit.adapt(txtFornecedor, true, true);
		
		Button btnSelecionar = new Button(area, SWT.None);
		btnSelecionar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				// A null result, when nothing is picked, leaves the current supplier unchanged.
				if(fornecedor != null){
					historico.setFornecedor(fornecedor);
					// PojoProperties observables get no change events from plain setters, so a
					// fresh binding context is built; binding copies the model values into the
					// widgets, which puts the new supplier's name in the text field.
					initDataBindings();
					// Moves the cursor to the next field to fill, the purchase date.
					txtDataCompra.forceFocus();
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);
		
		Label lblDataCompra = new Label(area, SWT.NONE);
		lblDataCompra.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCompra, true, true);
		lblDataCompra.setText("Data Compra"); 
		
		FormattedText dtCompra = new FormattedText(area, SWT.BORDER);
		// The mask covers date and time down to seconds, and FormatterHelper.parseDatetime parses
		// the same text back.
		dtCompra.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataCompra = dtCompra.getControl();
		txtDataCompra.addFocusListener(new FocusAdapter() {
			
			public void focusLost(FocusEvent e) {
				try {
					String txtDataHora = txtDataCompra.getText();
					
					// The last comparison matches the mask with no digits typed, so clearing the
					// field sets the date to null instead of failing to parse.
					if((txtDataHora==null || txtDataHora.isEmpty() || txtDataHora.equals("  /  /       :  :  "))){
						historico.setData(null); 
						return;
					}
					
					Date sel = FormatterHelper.parseDatetime(txtDataHora);
					historico.setData(sel);
				} catch (ParseException e1) {
					log.error("Erro ao transformar a data/hora de compra", e1);
					NotifierHelper.notifyWarn("Atenção!", "Data e hora de compra incorreta");
				}
			}
		});
		formToolkit.adapt(txtDataCompra, true, true);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 120;
		txtDataCompra.setLayoutData(gdDtInicial); 
		
		// Two empty labels fill the remaining cells of this 4-column row.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		
		Label lblQuantidade = new Label(area, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidade, true, true);
		lblQuantidade.setText("Quantidade Comprada"); 
		
		// Decimal places for quantity and for unit value come from two separate preferences.
		txtQuant = new MoneyTextField(area, SWT.BORDER, PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		txtQuant.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(txtQuant, true, true);
		
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		Label lblValorCompra = new Label(area, SWT.NONE);
		lblValorCompra.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorCompra, true, true);
		lblValorCompra.setText("Valor Unitário de Compra"); 
		
		txtValorCompra = new MoneyTextField(area, SWT.BORDER, PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		txtValorCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(txtValorCompra, true, true);	
		
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		// The field and the history's date both start at the current date and time; later edits
		// reach the history on focus loss.
		Date agora = new Date();
		txtDataCompra.setText(FormatterHelper.formatDateHour(agora)); 
		historico.setData(agora);
		// Runs after all three bound text fields exist, since it observes them.
		initDataBindings();
		return area;
	}
	
	@Override
	protected void okPressed() {
		try{
			// A date later than now (compareTo > 0) keeps the dialog open with a message; a null
			// date skips this check and is left to validar.
			if(historico.getData() != null && historico.getData().compareTo(new Date())>0){
				setErrorMessage("Data não pode ser maior que a data atual");
				return;
			}else{				
				// validar throws ValidationException on invalid data, so super.okPressed, which
				// closes the dialog, only runs when the history passes.
				validar(historico);
				super.okPressed();
			}
		}catch(ValidationException e){
			setErrorMessage(e.getMessage());
		}
	}
	
	public HistoricoPrecoCompraProduto getHistorico() {
		return historico;
	}
	
	public void setHistorico(HistoricoPrecoCompraProduto historico) {
		// Bindings already created keep observing the earlier instance; only calls to
		// initDataBindings made after this observe the new one.
		this.historico = historico;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(458, 297);
	}
	
	@Override
	public String getTitleDialog() {
		return "Lançar histórico de preço de compra";
	}
	
	@Override
	public String getMessageDialog() {
		return "Preencha os campos para gerar um histórico de preço de compra";
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Unit value, quantity and supplier name are bound with default strategies: typing updates
		// the history on each Modify event, and creating the binding copies the current model
		// values into the fields.
		IObservableValue<String> observeTextTxtValorCompraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCompra);
		IObservableValue<Object> valorUnitarioServicegetHistoricoObserveValue = PojoProperties.value("valorUnitario").observe(historico);
		bindingContext.bindValue(observeTextTxtValorCompraObserveWidget, valorUnitarioServicegetHistoricoObserveValue, null, null);
		IObservableValue<String> observeTextTxtQuantObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuant);
		IObservableValue<Object> quantidadeServicegetHistoricoObserveValue = PojoProperties.value("quantidade").observe(historico);
		bindingContext.bindValue(observeTextTxtQuantObserveWidget, quantidadeServicegetHistoricoObserveValue, null, null);
		IObservableValue<String> observeTextTxtFornecedorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFornecedor);
		IObservableValue<Object> fornecedorServicegetHistoricoObserveValue = PojoProperties.value("fornecedor.nome").observe(historico);
		bindingContext.bindValue(observeTextTxtFornecedorObserveWidget, fornecedorServicegetHistoricoObserveValue, null, null);
		return bindingContext;
	}
}
