/*
 * Edits an export declaration for one invoice item. The form has a drawback number and an
 * indirect-export section with access key, export number and exported quantity, enabled only while
 * the section's title checkbox is checked. Each widget is bound both ways to a property of the
 * DeclaracaoExportacao, so every text change reaches the model and the model's starting values
 * appear in the widgets. Before binding, an empty key and quantity are filled from the item and
 * its invoice. okPressed checks the model, not the widgets, and keeps the dialog open with an
 * error message until the chosen mode's required fields are present.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoExportacao;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.commons.lang3.StringUtils;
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

public class DeclaracaoExportacaoDialog extends VelvonorDialog {

	/**
	 * Created in initDataBinding and null until the dialog area is built; the checkbox listener
	 * uses it but can only fire after that point.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Toolkit that styles the section and its body widgets through createSection, adapt and
	 * paintBordersFor.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDrawback;
	private Text txtNumeroExportacao;
	private Text txtChaveAcesso;
	private Text txtQuantidadeExportada;
	/**
	 * The model object every binding observes. It is a fresh instance unless the two-argument
	 * constructor supplies one.
	 */
	private DeclaracaoExportacao declaracaoExportacao = new DeclaracaoExportacao();
	private Button btnExportaoIndireta;
	/**
	 * Source for the default key and quantity; when null, no defaults are filled in.
	 */
	private ItemNotaFiscal itemNotaFiscal;

	/**
	 * Starts from an empty declaration, so every field begins unset apart from the item-based
	 * defaults.
	 */
	public DeclaracaoExportacaoDialog(ItemNotaFiscal itemNotaFiscal) {
		this.itemNotaFiscal = itemNotaFiscal;
	}
	
	/**
	 * Edits the given declaration in place, because the bindings write straight into this object.
	 */
	public DeclaracaoExportacaoDialog(DeclaracaoExportacao declaracaoExportacao, ItemNotaFiscal itemNotaFiscal) {
		this.declaracaoExportacao = declaracaoExportacao;
		this.itemNotaFiscal = itemNotaFiscal;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		// Three-column grid: label, field and a filler cell on the first row, then the section
		// spanning all three columns.
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		
		Label lblNmeroDrawback = new Label(container, SWT.NONE);
		lblNmeroDrawback.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmeroDrawback.setText("Número Drawback");
		
		txtDrawback = new Text(container, SWT.BORDER);
		txtDrawback.setTextLimit(11);
		GridData gdTxtDrawback = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDrawback.widthHint = 132;
		txtDrawback.setLayoutData(gdTxtDrawback);
		txtDrawback.setToolTipText("Número do ato concessório de Drawback");
		// Filler for the third column so that the section starts on a new row.
		new Label(container, SWT.NONE);
		
		Section sctnExportacaoIndireta = formToolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR);
		sctnExportacaoIndireta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(sctnExportacaoIndireta);
		sctnExportacaoIndireta.setText("Exportação Indireta");
		sctnExportacaoIndireta.setExpanded(true);
		
		btnExportaoIndireta = new Button(sctnExportacaoIndireta, SWT.CHECK);
		// Shown only until initDataBinding runs, because binding copies the model's
		// exportacaoIndireta into the checkbox.
		btnExportaoIndireta.setSelection(true);
		btnExportaoIndireta.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This listener is added before the binding's own listener, so it runs first.
				// updateModels pushes the new selection into the model before
				// atualizarCampoExportacaoIndireta reads it; without it, the fields would follow
				// the previous state.
				bindingContext.updateModels();
				atualizarCampoExportacaoIndireta();
			}
		});
		// The checkbox sits in the section's title bar as its text client, separate from the
		// collapsible body.
		sctnExportacaoIndireta.setTextClient(btnExportaoIndireta);
		
		Composite composite = formToolkit.createComposite(sctnExportacaoIndireta, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		// This composite becomes the section's body, holding the key, number and quantity rows in
		// a two-column grid.
		sctnExportacaoIndireta.setClient(composite);
		composite.setLayout(new GridLayout(2, false));
		
		Label lblChaveDeAcesso = new Label(composite, SWT.NONE);
		lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblChaveDeAcesso, true, true);
		lblChaveDeAcesso.setText("Chave de Acesso");
		
		txtChaveAcesso = new Text(composite, SWT.BORDER);
		// The text limits cap only the typed length; whether a value is present is checked in
		// okPressed.
		txtChaveAcesso.setTextLimit(44);
		txtChaveAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtChaveAcesso.setToolTipText("Chave de Acesso da NF-e recebida para exportação");
		formToolkit.adapt(txtChaveAcesso, true, true);
		
		Label lblNmeroExportacao = new Label(composite, SWT.NONE);
		lblNmeroExportacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmeroExportacao, true, true);
		lblNmeroExportacao.setText("Número exportação");
		
		txtNumeroExportacao = new NumberTextField(composite, SWT.BORDER);
		txtNumeroExportacao.setTextLimit(12);
		GridData gdTxtNumeroExportacao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtNumeroExportacao.widthHint = 90;
		txtNumeroExportacao.setLayoutData(gdTxtNumeroExportacao);
		txtNumeroExportacao.setToolTipText("Número do registro de exportação");
		formToolkit.adapt(txtNumeroExportacao, true, true);
		
		Label lblQuantidadeExportada = new Label(composite, SWT.NONE);
		lblQuantidadeExportada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidadeExportada, true, true);
		lblQuantidadeExportada.setText("Quantidade exportada");
		
		txtQuantidadeExportada = new MoneyTextField(composite, SWT.BORDER, 4);
		GridData gdTxtQuantidadeExportada = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtQuantidadeExportada.widthHint = 90;
		txtQuantidadeExportada.setLayoutData(gdTxtQuantidadeExportada);
		txtQuantidadeExportada.setToolTipText("Quantidade do item realmente exportado");
		formToolkit.adapt(txtQuantidadeExportada, true, true);
		
		
		// Defaults come from the item: the access key is filled only when the invoice references
		// exactly one key, and the quantity is the item's quantity. This runs before the binding
		// so that the widgets show these values. It fills only the values that a declaration
		// passed into the constructor does not already hold.
		if(itemNotaFiscal != null) {
			
			if(StringUtils.isEmpty(declaracaoExportacao.getChaveAcessoNfeExportacao()) && itemNotaFiscal.getNotaFiscal().getChavesAcessoReferenciadas() != null && itemNotaFiscal.getNotaFiscal().getChavesAcessoReferenciadas().size()==1) {
				declaracaoExportacao.setChaveAcessoNfeExportacao(itemNotaFiscal.getNotaFiscal().getChavesAcessoReferenciadas().get(0).getChaveAcesso());
			}
			
			if(declaracaoExportacao.getQuantidadeExportado() == null) {
				declaracaoExportacao.setQuantidadeExportado(itemNotaFiscal.getQuantidade());
			}
		}
		
		// Runs after the defaults are written and every widget exists, so the widgets show the
		// defaulted model. The next call then sets enablement from the model's flag.
		initDataBinding();
		atualizarCampoExportacaoIndireta();
		
		
		return area;
	}
	
	/* Ativa ou desativa os campos de exportação indireta (chave..) */
	private void atualizarCampoExportacaoIndireta() {
		// All three indirect fields follow the model flag, not the checkbox itself, so the model
		// must be up to date before this runs.
		txtNumeroExportacao.setEnabled( declaracaoExportacao.isExportacaoIndireta() );
		txtChaveAcesso.setEnabled( declaracaoExportacao.isExportacaoIndireta() );
		txtQuantidadeExportada.setEnabled( declaracaoExportacao.isExportacaoIndireta() );
	}

	@Override
	protected void okPressed() {
		// Checks run against the model in a fixed order, and the first missing value sets the
		// message and returns. For example, an indirect export with a number but an empty key
		// stops at the key message and never reaches the quantity check.
		if( declaracaoExportacao.isExportacaoIndireta() ) {
			if(declaracaoExportacao.getNumeroExportacao() == null) {
				this.setErrorMessage("Informe o número de exportação");
				return;
			}
			
			if(StringUtils.isEmpty( declaracaoExportacao.getChaveAcessoNfeExportacao()) ) {
				this.setErrorMessage("Informe a chave de acesso da NF-e");
				return;
			}
			
			if( declaracaoExportacao.getQuantidadeExportado() == null ) {
				this.setErrorMessage("Informe a quantidade exportada");
				return;
			}
		} else {
			// In direct mode only the drawback number is required, and the indirect fields are not
			// checked even if they hold values.
			if(StringUtils.isEmpty( declaracaoExportacao.getNumeroDrawback() )) {
				setErrorMessage("Informe o número de Drawback");
				return;
			}
		}
		
		// Reached only when every check for the active mode has passed; the parent then closes the
		// dialog.
		super.okPressed();
	}

	

	public DeclaracaoExportacao getDeclaracaoExportacao() {
		return declaracaoExportacao;
	}

	/**
	 * The bindings observe the instance held when initDataBinding ran. A replacement set after the
	 * dialog area is built is neither shown nor edited by the widgets.
	 */
	public void setDeclaracaoExportacao(DeclaracaoExportacao declaracaoExportacao) {
		this.declaracaoExportacao = declaracaoExportacao;
	}
	

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, 470 wide by 330 high.
		return new Point(470, 330);
	}

	@Override
	public String getTitleDialog() {
		return "Declaração da exportação";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados da exportação";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Binds five widget-model pairs. The four text fields bind on SWT.Modify to the drawback,
	 * export number, access key and quantity properties, and the checkbox selection binds to
	 * exportacaoIndireta. Binding at once copies each model value into its widget, so model values
	 * replace any text or selection set earlier.
	 */
	protected DataBindingContext initDataBinding() {
		// Pojo properties read and write through getters and setters without change events, so a
		// setter called elsewhere on the model does not refresh the widgets.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDrawbackObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDrawback);
		IObservableValue<Object> numeroDrawbackDeclaracaoExportacaoObserveValue = PojoProperties.value("numeroDrawback")
				.observe(declaracaoExportacao);
		// Null update strategies mean default conversion between the widget's String or Boolean
		// and the property type, in both directions.
		bindingContext.bindValue(observeTextTxtDrawbackObserveWidget, numeroDrawbackDeclaracaoExportacaoObserveValue,
				null, null);
		IObservableValue<Boolean> observeSelectionBtnExportaoIndiretaObserveWidget = WidgetProperties.selection()
				.observe(btnExportaoIndireta);
		IObservableValue<Object> exportacaoIndiretaDeclaracaoExportacaoObserveValue = PojoProperties
				.value("exportacaoIndireta").observe(declaracaoExportacao);
		bindingContext.bindValue(observeSelectionBtnExportaoIndiretaObserveWidget,
				exportacaoIndiretaDeclaracaoExportacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroExportacaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumeroExportacao);
		IObservableValue<Object> numeroExportacaoDeclaracaoExportacaoObserveValue = PojoProperties
				.value("numeroExportacao").observe(declaracaoExportacao);
		bindingContext.bindValue(observeTextTxtNumeroExportacaoObserveWidget,
				numeroExportacaoDeclaracaoExportacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtChaveAcesso);
		IObservableValue<Object> chaveAcessoNfeExportacaoDeclaracaoExportacaoObserveValue = PojoProperties
				.value("chaveAcessoNfeExportacao").observe(declaracaoExportacao);
		bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget,
				chaveAcessoNfeExportacaoDeclaracaoExportacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtQuantidadeExportadaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtQuantidadeExportada);
		IObservableValue<Object> quantidadeExportadoDeclaracaoExportacaoObserveValue = PojoProperties
				.value("quantidadeExportado").observe(declaracaoExportacao);
		bindingContext.bindValue(observeTextTxtQuantidadeExportadaObserveWidget,
				quantidadeExportadoDeclaracaoExportacaoObserveValue, null, null);
		return bindingContext;
	}
	
}
