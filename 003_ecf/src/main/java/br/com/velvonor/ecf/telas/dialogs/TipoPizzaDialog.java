/*
 * Form dialog for creating or editing a pizza type, with a code, a description and an extra price,
 * all working on the single TipoPizza held by a TipoPizzaViewModel. The constructor picks that
 * entity: a fresh one or the one passed in. createDialogArea builds the widgets, gives a new
 * entity its next code, picks which action buttons show, and then binds widgets to the entity's
 * properties. Saving and deactivating go to the view model and close the dialog only when it
 * reports OK; a code clash is checked when the code field loses focus.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoPizzaViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class TipoPizzaDialog extends VelvonorCadastroDialog {

	private DataBindingContext bindingContext;
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the entity being edited; every binding, the duplicate-code check and the
	 * save/deactivate calls read it from here.
	 */
	private TipoPizzaViewModel viewModel = new TipoPizzaViewModel();
    private Text txtCodigo;
    private Text txtDescricao;
    private Text txtValor;

	public TipoPizzaDialog() {
		viewModel.setTipoPizza(new TipoPizza());
	}
	
	/**
	 * Editing mode: the given entity is edited in place, so bound fields write straight into the
	 * caller's object.
	 */
	public TipoPizzaDialog(TipoPizza tipoPizza) {
		viewModel.setTipoPizza(tipoPizza);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Label lblCodigo = new Label(container, SWT.NONE);
        lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCodigo, true, true);
        lblCodigo.setText("Código");
        
        txtCodigo = new NumberTextField(container, SWT.BORDER);
        GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtCodigo.widthHint = 100;
        txtCodigo.setLayoutData(gdTxtCodigo);
        formToolkit.adapt(txtCodigo, true, true);
        txtCodigo.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusLost(FocusEvent e) {
        		// The model's codigo is already current here because the Modify binding pushes
        		// each keystroke into it.
        		List<TipoPizza> findByCodigo = viewModel.findByCodigo(viewModel.getTipoPizza().getCodigo());
        		if(!findByCodigo.isEmpty()){
        			// A match only counts as a clash when it is a different record; e.g. editing
        			// id 3 with code 5, where the only match is id 3 itself, gives no warning,
        			// while a new record (id null) with code 5 clashes with any match because
        			// equals(null) is false.
        			boolean codigoRepetido = false;
        			for (TipoPizza tipo : findByCodigo) {
						if(!tipo.getId().equals(viewModel.getTipoPizza().getId())){
							codigoRepetido = true;
						}
					}
        			if(codigoRepetido){
        				MessageHelper.openWarning("Código ["+ viewModel.getTipoPizza().getCodigo()+ "] já está cadastrado no sistema!");
        				// Red text marks the clash, and the early return keeps the colour reset
        				// below from undoing it.
        				txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));        				
        				return;
        			}
        		}
        		txtCodigo.setForeground(SWTResourceManager.getColor(-1));
        	};
		});
        
        Label lblDescricao = new Label(container, SWT.NONE);
        lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDescricao, true, true);
        lblDescricao.setText("Descrição");
        
        txtDescricao = new Text(container, SWT.BORDER);
        txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtDescricao.setMessage("Ex: Tradicional, Gourmet, Fit");
        formToolkit.adapt(txtDescricao, true, true);
        
        Label lblValor = new Label(container, SWT.NONE);
        lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValor, true, true);
        lblValor.setText("Valor");
        
        txtValor = new MoneyTextField(container, SWT.BORDER);
        GridData gdTxtValor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtValor.widthHint = 100;
		txtValor.setLayoutData(gdTxtValor);
		txtValor.setToolTipText("O valor extra a ser cobrado pela pizza para este tipo");
        formToolkit.adapt(txtValor, true, true);
        
		// A null id means an unsaved record, so it gets the next code; this must run before
		// atualizaBind so the initial model-to-widget sync shows the generated code.
		if(viewModel.getTipoPizza().getId() == null){
			viewModel.getTipoPizza().setCodigo(viewModel.retonaProximoCodigo());
		}
	        
		setShowSalvar(true);
        // Deactivation only makes sense for a record that already exists, i.e. has an id.
        setShowDesativar(viewModel.getTipoPizza().getId() != null);
        
        atualizaBind();
        return area;
	}

	/**
	 * Disposes any previous context before rebinding so old bindings do not stay attached to the
	 * same widgets and entity.
	 */
	private DataBindingContext atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose(); 
		}
		bindingContext = initDataBinding();
		return bindingContext;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 300);
	}
	
	@Override
	public String getTitleDialog() {
		return "Tipo de pizza";
	}
	
	@Override
	public String getMessageDialog() {
		return null;
	}
	
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("pizza/tipo38.png");
	}
	
	@Override
	protected void salvarRegistro() {
		// On a status that is not OK the dialog stays open with the user's input intact.
		if(viewModel.salvarRegistro().isOK()){
			NotifierHelper.notifySuccess("Tipo salvo", "O tipo de pizza foi salvo com sucesso");
			close();
		}
	}
	
	@Override
	protected void excluirDesativarRegistro() {
		if(viewModel.excluirDesativarRegistro().isOK()){
			NotifierHelper.notifySuccess("Desativado com sucesso", "O tipo de pizza foi desativado com sucesso");
			close();
		}
	}
	
	/**
	 * Also assigns the field directly, so it agrees with atualizaBind, which stores the same
	 * result.
	 */
	@Override
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> codigoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("codigo").observe(viewModel.getTipoPizza());
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoViewModelgetTamanhoPizzaObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("descricao").observe(viewModel.getTipoPizza());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoViewModelgetTamanhoPizzaObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("valor").observe(viewModel.getTipoPizza());
		// Only the price needs converters: text typed into the money field becomes a BigDecimal in
		// the model, and the model value is formatted back as money text.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorViewModelgetTamanhoPizzaObserveValue, DataBindHelper.stringToBigDecimalConverter(),DataBindHelper.bigDecimalToMoneyStringConverter(2,10));		
		return bindingContext;
	}
}
