/*
 * Builds the create/edit form for a pizza size record: code, description, price, maximum flavors
 * and slice count. The constructor picks the mode by handing either a fresh TamanhoPizza or an
 * existing one to the view model. createDialogArea lays out labeled widgets in a four-column grid,
 * assigns the next code to a new record, and then binds each widget two-way to that record's
 * properties through JFace data binding. Save and deactivate go through the view model, and the
 * dialog closes only when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TamanhoPizzaViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class TamanhoPizzaDialog extends VelvonorCadastroDialog {
	/**
	 * Replaced on every atualizaBind call; initDataBinding also assigns it directly.
	 */
	private DataBindingContext bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the single record that every binding observes, so it must be set by a constructor
	 * before createDialogArea runs.
	 */
	private TamanhoPizzaViewModel viewModel = new TamanhoPizzaViewModel();
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtValor;
	private Spinner spinnerQuantidadeSabores;
	private Spinner spinnerQuantidadeFatias;
	
	/**
	 * New-record mode: the record starts with no id, so createDialogArea later assigns the next
	 * code and hides the deactivate action.
	 */
	public TamanhoPizzaDialog() {// MODO NOVO
		viewModel.setTamanhoPizza(new TamanhoPizza());
	}

	/**
	 * Edit mode: the given instance itself is bound, so widget edits update this object as they
	 * are typed, before any save.
	 */
	public TamanhoPizzaDialog(TamanhoPizza tamanhoPizza) {// MODO EDIÇÃO
		viewModel.setTamanhoPizza(tamanhoPizza);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblCodigo = new Label(container, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("Código");
		
		txtCodigo = new NumberTextField(container, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdTxtCodigo.widthHint = 100;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The binding has already copied the typed text into the record, so the lookup
				// uses the current code.
				List<TamanhoPizza> findByCodigo = viewModel.findByCodigo(viewModel.getTamanhoPizza().getCodigo());
				if (!findByCodigo.isEmpty()){
					boolean codigoRepetido = false;
					for(TamanhoPizza  tamanho: findByCodigo) {
						// A match counts as a duplicate only when its id differs from the record
						// being edited. Editing id 5 with code 12: matches [id 5] pass, while [id
						// 5, id 7] warn. For a new record the id is null, so equals(null) is false
						// and any match warns.
						if (!tamanho.getId().equals(viewModel.getTamanhoPizza().getId())) {
							codigoRepetido = true;
						}
					}
					if (codigoRepetido) {
						MessageHelper.openWarning("Código ["+viewModel.getTamanhoPizza().getCodigo()+"] já está cadastrado no sistema!");
						txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
						// Returning here keeps the red foreground; only a later focus loss with no
						// duplicate restores the default color.
						return;
					}
				}
				txtCodigo.setForeground(SWTResourceManager.getColor(SWT.DEFAULT));
			}
		});
		// Filler label: the code label (1 column) and field (2 columns) plus this label complete
		// the four-column row.
		new Label(container, SWT.NONE);
		
		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descrição");
		
		txtDescricao = new Text(container, SWT.BORDER);
		// Spans the three remaining columns, so this row needs no filler.
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtDescricao.setMessage("Ex: Pequena, Média, Grande");
		formToolkit.adapt(txtDescricao, true, true);
		
		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");
		
		txtValor = new MoneyTextField(container, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtValor.setToolTipText("O valor a ser cobrado pela pizza para este tamanho");
		formToolkit.adapt(txtValor, true, true);
		// Completes the price row: label 1, field 2, filler 1.
		new Label(container, SWT.NONE);
		
		Label lblQuantidadeDeSabores = new Label(container, SWT.NONE);
		lblQuantidadeDeSabores.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidadeDeSabores, true, true);
		lblQuantidadeDeSabores.setText("Qtde de sabores");
		
		spinnerQuantidadeSabores = new Spinner(container, SWT.BORDER);
		GridData gdSpinnerQuantidadeSabores = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdSpinnerQuantidadeSabores.widthHint = 40;
		spinnerQuantidadeSabores.setLayoutData(gdSpinnerQuantidadeSabores);
		// The spinner limits the selectable flavor count to 1..6, and SWT clamps any value shown
		// in it to that range.
		spinnerQuantidadeSabores.setMaximum(6);
		spinnerQuantidadeSabores.setMinimum(1);
		spinnerQuantidadeSabores.setToolTipText("Quantidade máxima de sabores (mín 1, máx 6)");
		formToolkit.adapt(spinnerQuantidadeSabores);
		formToolkit.paintBordersFor(spinnerQuantidadeSabores);
		
		// No layout data, so this label takes the third column of the flavors row: label, spinner,
		// label, spinner fill the four columns.
		Label lblQtdeFatias = new Label(container, SWT.NONE);
		formToolkit.adapt(lblQtdeFatias, true, true);
		lblQtdeFatias.setText("Qtde de fatias");
		
		spinnerQuantidadeFatias = new Spinner(container, SWT.BORDER);
		GridData gdSpinnerQuantidadeFatias = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdSpinnerQuantidadeFatias.widthHint = 40;
		spinnerQuantidadeFatias.setLayoutData(gdSpinnerQuantidadeFatias);
		spinnerQuantidadeFatias.setToolTipText("Quantidade máxima de sabores (mín 4, máx 26)");
		// Selectable slice counts are limited to 4..26.
		spinnerQuantidadeFatias.setMaximum(26);
		spinnerQuantidadeFatias.setMinimum(4);
		formToolkit.adapt(spinnerQuantidadeFatias);
		formToolkit.paintBordersFor(spinnerQuantidadeFatias);
		
		// The code is filled in before binding so that the text field shows it from the start.
		if(viewModel.getTamanhoPizza().getId() == null){//SE FOR CADASTRO NOVO
			viewModel.getTamanhoPizza().setCodigo(viewModel.retonaProximoCodigo());
		}
		
		setShowSalvar(true);
		// Deactivate is offered only for a record that already has an id.
		setShowDesativar(viewModel.getTamanhoPizza().getId() != null);
		atualizaBind();
		return area;
	}

	/**
	 * Disposes the previous context first so its bindings stop syncing widgets and model before
	 * new ones are created.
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
		// Fixed starting size in pixels, width 450 by height 300.
		return new Point(450, 300);
	}

	@Override
	public String getTitleDialog() {
		return "Tamanho de pizza";
	}
	
	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("pizza/tamanho38.png");
	}
	
	@Override
	protected void salvarRegistro() {
		// On a non-OK status the dialog stays open and keeps the user's input.
		if(viewModel.salvarRegistro().isOK())
		{
			NotifierHelper.notifySuccess("Tamanho salvo", "O tamanho da pizza foi salvo com sucesso");
			close();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Closes only on success, like salvarRegistro.
		if(viewModel.excluirDesativarRegistro().isOK())
		{
			NotifierHelper.notifySuccess("Desativado com sucesso", "O tamanho de pizza foi desativado com sucesso");
			close();
		}
	}
	
	@Override
	protected DataBindingContext initDataBinding() {
		// All five bindings use the default update policy, so each widget change is written to the
		// record at once and model changes are shown in the widgets.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> codigoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("codigo").observe(viewModel.getTamanhoPizza());
		// Passing null strategies leaves the conversion between the text and the code property to
		// the data binding defaults.
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoViewModelgetTamanhoPizzaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("descricao").observe(viewModel.getTamanhoPizza());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoViewModelgetTamanhoPizzaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtValorObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("valor").observe(viewModel.getTamanhoPizza());
		// Price needs explicit converters: typed text becomes a BigDecimal in the model, and the
		// model's BigDecimal is formatted back into a money string for display.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorViewModelgetTamanhoPizzaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2,10));
		
		// Spinner selection is an Integer and is bound straight to the integer properties, so the
		// spinner's own range is the only limit applied in this dialog.
		IObservableValue<Integer> observeSelectionspnQuantidadeSaboresObserveWidget = (IObservableValue<Integer>) WidgetProperties.selection().observe(spinnerQuantidadeSabores);
		IObservableValue<Object> quantidadeSaboresHandlergetPreferenciaObserveValue = PojoProperties.value("quantidadeSabores").observe(viewModel.getTamanhoPizza());
		bindingContext.bindValue(observeSelectionspnQuantidadeSaboresObserveWidget, quantidadeSaboresHandlergetPreferenciaObserveValue, null, null);
		
		IObservableValue<Integer> observeSelectionspnQuantidadeFatiasObserveWidget = (IObservableValue<Integer>) WidgetProperties.selection().observe(spinnerQuantidadeFatias);
		IObservableValue<Object> quantidadeFatiasHandlergetPreferenciaObserveValue = PojoProperties.value("quantidadeFatias").observe(viewModel.getTamanhoPizza());
		bindingContext.bindValue(observeSelectionspnQuantidadeFatiasObserveWidget, quantidadeFatiasHandlergetPreferenciaObserveValue, null, null);
		
		return bindingContext;
	}
}
