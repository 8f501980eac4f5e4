/*
 * Form dialog that creates or edits one pizza crust (BordaPizza) with three fields: code,
 * description and extra value. A JFace DataBindingContext links each field to the crust held by
 * BordaPizzaViewModel, so typing writes straight into that object. The constructor picks the
 * crust, createDialogArea builds the widgets and then binds them, so binding must come after
 * widget creation. Saving and deactivating go through the view model, and the dialog closes only
 * when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.BordaPizzaViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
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

public class BordaPizzaDialog extends VelvonorCadastroDialog {

	/**
	 * Current binding context; atualizaBind disposes the previous one before creating a new one,
	 * so rebinding does not leave stale bindings writing into the model.
	 */
	private DataBindingContext 		bindingContext;

	private final FormToolkit 		formToolkit 					= new FormToolkit(Display.getDefault());
	/**
	 * Owns the crust under edit; every binding observes viewModel.getBordaPizza(), so a
	 * constructor must set it before createDialogArea runs.
	 */
	private BordaPizzaViewModel 	viewModel 			= new BordaPizzaViewModel();

	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtValor;
	
	/**
	 * New record: the id stays null, so createDialogArea assigns the next code and hides the
	 * deactivate button.
	 */
	public BordaPizzaDialog() {
		this.viewModel.setBordaPizza(new BordaPizza());
	}

	/**
	 * Edits the given crust in place, because the bindings write into this same object; a non-null
	 * id enables deactivation.
	 */
	public BordaPizzaDialog(BordaPizza bordaPizza) {
		this.viewModel.setBordaPizza(bordaPizza);
	}

	/**
	 * Create contents of the dialog.
	 */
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
				// The code is read from the model, which the Modify-triggered binding has already
				// updated from the text field.
				List<BordaPizza> findByCodigo = viewModel.findByCodigo(viewModel.getBordaPizza().getCodigo());
				if(!findByCodigo.isEmpty()){
					boolean codigoRepetido = false;
					for (BordaPizza borda : findByCodigo) {
						// A match with the same id is the record itself, so re-saving a crust with
						// its own code is not flagged; e.g. editing id 5 with code 12, result [id
						// 5] passes, while [id 5, id 8] is a conflict. For a new crust the id is
						// null, so any match counts.
						if(!borda.getId().equals(viewModel.getBordaPizza().getId())){
							codigoRepetido = true;
						}
					}
					if(codigoRepetido){
						MessageHelper.openWarning("Código ["+viewModel.getBordaPizza().getCodigo()+"] já está cadastrado no sistema!");
						txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
						// Returning here keeps the field red until a later focus loss finds no
						// conflict.
						return;
					}
				}
				txtCodigo.setForeground(SWTResourceManager.getColor(SWT.DEFAULT));
			}
		});
		
		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descrição");
		
		txtDescricao = new Text(container, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtDescricao.setMessage("Ex: Recheada com Catupiry");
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
		
		// Runs before atualizaBind so the binding's initial model-to-widget sync shows the
		// suggested code in the field.
		if(viewModel.getBordaPizza().getId() == null) {
			viewModel.getBordaPizza().setCodigo(viewModel.retonaProximoCodigo());
		}
		setShowSalvar(true);
		setShowDesativar(viewModel.getBordaPizza().getId() != null);

		atualizaBind();

		return area;
	}

	private DataBindingContext atualizaBind() {
		if (bindingContext != null){
			bindingContext.dispose(); //destrói o binding existente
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
		return "Borda de pizza";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("pizza/borda38.png");
	}
	
	@Override
	protected void salvarRegistro() {
		// On a non-OK status the dialog stays open, keeping the user's input.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Borda salva", "A borda de pizza foi salva com sucesso");
			close();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "A borda de pizza foi desativada com sucesso");
			close();
		}
	}
	
	/**
	 * Code and description use default conversion; value converts text to BigDecimal when writing
	 * to the model and back to a money string with the helper's arguments 2 and 10 when writing to
	 * the field. This assigns the field directly, so atualizaBind is the path that disposes an
	 * earlier context.
	 */
	@Override
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCodigo);
		IObservableValue<Object> codigoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("codigo")
				.observe(viewModel.getBordaPizza());
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoViewModelgetTamanhoPizzaObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDescricao);
		IObservableValue<Object> descricaoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("descricao")
				.observe(viewModel.getBordaPizza());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoViewModelgetTamanhoPizzaObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValor);
		IObservableValue<Object> valorViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("valor")
				.observe(viewModel.getBordaPizza());
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorViewModelgetTamanhoPizzaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 10));
		return bindingContext;
	}
}
