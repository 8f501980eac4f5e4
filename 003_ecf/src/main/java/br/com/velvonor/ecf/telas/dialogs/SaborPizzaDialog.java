/*
 * Edits one pizza flavor (SaborPizza) in a form: a code, a description, a flavor type, a pizza
 * type and a table of ingredients, all bound to the flavor held by the view model.
 * createDialogArea builds the widgets, gives a new flavor its next code and only then calls
 * atualizaBind, because initDataBinding reads the widget fields and would fail on nulls.
 * Ingredients are added through the text field, the autocomplete or the button, and removed
 * through the table's context menu; each change edits the flavor's list in place and then
 * refreshes the table. Saving and deactivating are delegated to the view model, and the dialog
 * closes when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.IngredienteSaborPizzaListService;
import br.com.velvonor.ecf.aplicacao.services.TipoPizzaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SaborPizzaViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IngredienteSaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IngredienteSaborPizzaList;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoSaborEnum;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class SaborPizzaDialog extends VelvonorCadastroDialog {
	
	/**
	 * Current binding context; atualizaBind disposes it and replaces it with a new one.
	 */
	private DataBindingContext bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Every binding observes the SaborPizza instance that the view model holds at binding time, so
	 * a flavor set after atualizaBind would not be shown or updated by the widgets.
	 */
	private SaborPizzaViewModel viewModel = new SaborPizzaViewModel();
	private Text txtCodigo;
	private Text txtDescricao;
	private ComboViewer cvTipoPizza;
	private Text txtIngrediente;
	private TableViewer tvIngrediente;
	private ComboViewer cvTipo;
	
	
	/**
	 * New flavor: the default pizza type is set here, but the code is assigned in createDialogArea
	 * because getId() is still null.
	 */
	public SaborPizzaDialog() {
		viewModel.setSaborPizza(new SaborPizza());
		viewModel.getSaborPizza().setTipoPizza(new TipoPizzaService().getTipoPadrao());
	}
	
	/**
	 * Existing flavor: no default pizza type is applied, and the flavor's own values fill the
	 * widgets once binding runs.
	 */
	public SaborPizzaDialog( SaborPizza saborPizza) {
		this.viewModel.setSaborPizza(saborPizza);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// Four columns hold label/field pairs, and wide fields span three columns.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblCodigo = new Label(container, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("Código");
		
		txtCodigo = new NumberTextField(container, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 100;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		
		// Duplicate-code check on focus loss. A match counts as repeated when its id differs from
		// the edited flavor's id. For example, editing id 5 with code 12: the result [id 5] resets
		// the colour, while [id 5, id 9] warns and turns the text red. The check only warns and
		// does not keep the focus.
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				List<SaborPizza> findByCodigo = viewModel.findByCodigo(viewModel.getSaborPizza().getCodigo());
				if(!findByCodigo.isEmpty()) {
					boolean codigoRepetido = false;
					for (SaborPizza sabor : findByCodigo) {
						// A new flavor has a null id, so any flavor already using the code is
						// reported as repeated.
						if(! sabor.getId().equals(viewModel.getSaborPizza().getId())) {
							codigoRepetido = true;
						}
					}
					if(codigoRepetido) {
						MessageHelper.openWarning("Código ["+viewModel.getSaborPizza().getCodigo()+"] já está cadastrado no sistema!");
						txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
						return;
					}
				}
				
				// Undoes the red colour left by an earlier duplicate warning.
				txtCodigo.setForeground(SWTResourceManager.getColor(-1));
			}
		});
		
		// Two empty labels fill the rest of the first row, so Descrição starts a new row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descrição");
		
		txtDescricao = new Text(container, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		txtDescricao.setMessage("Ex: Calabresa, Margarita, Portuguesa");
		formToolkit.adapt(txtDescricao, true, true);
		
		Label lblTipo = new Label(container, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		
		// READ_ONLY limits the choice to the TipoSaborEnum constants given as input.
		cvTipo = new ComboViewer(container, SWT.READ_ONLY);
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setInput(TipoSaborEnum.values());
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoSaborEnum tipo =  (TipoSaborEnum) element;
				return tipo.getDescricao();
			}
		});
		Combo comboTipo = cvTipo.getCombo();
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTipo);
		
		Label lblTipoPizza = new Label(container, SWT.NONE);
		lblTipoPizza.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoPizza, true, true);
		lblTipoPizza.setText("Tipo pizza");
		
		cvTipoPizza = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoPizza.setContentProvider(ArrayContentProvider.getInstance());
		// The pizza types are loaded once, when the dialog is built, and are not reloaded while it
		// is open.
		cvTipoPizza.setInput(new TipoPizzaService().findAll());
		cvTipoPizza.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoPizza tipo = (TipoPizza) element;
				return tipo.getDescricao();
			}
		});
		Combo comboTipoPizza = cvTipoPizza.getCombo();
		comboTipoPizza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoPizza);
		// The binding created later copies the flavor's tipoPizza into the selection, so this
		// first item is shown only until atualizaBind runs.
		comboTipoPizza.select(0);
		
		Section sctnIngredientes = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnIngredientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnIngredientes);
		sctnIngredientes.setText("Ingredientes");
		
		Composite compositeIngredientes = new Composite(sctnIngredientes, SWT.NONE);
		formToolkit.adapt(compositeIngredientes);
		formToolkit.paintBordersFor(compositeIngredientes);
		sctnIngredientes.setClient(compositeIngredientes);
		// Three columns hold label, text and button, and the table spans all three below them.
		compositeIngredientes.setLayout(new GridLayout(3, false));
		
		Label lblIngrediente = new Label(compositeIngredientes, SWT.NONE);
		lblIngrediente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIngrediente, true, true);
		lblIngrediente.setText("Ingrediente");
		
		txtIngrediente = new Text(compositeIngredientes, SWT.BORDER);
		txtIngrediente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtIngrediente, true, true);
		
		// The suggestions are read once, when the dialog is built. Accepting a proposal puts its
		// text in the field and adds the ingredient at once, with no button click needed.
		new SimpleAutoComplete(txtIngrediente, new IngredienteSaborPizzaListService().findAutoComplete(), proposal -> {
			String user = proposal.getContent();
			txtIngrediente.setText(user);
			adicionarIngrediente();
		});
		
		Button btnAdicionarIngrediente = new Button(compositeIngredientes, SWT.NONE);
		btnAdicionarIngrediente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adicionarIngrediente();
			}
		});
		btnAdicionarIngrediente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarIngrediente, true, true);
		btnAdicionarIngrediente.setToolTipText("Adiciona o ingrediente");
		btnAdicionarIngrediente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarIngrediente.setText("Adicionar");
		
		// Content comes from the observable list set in initDataBinding, and it is redrawn by
		// refresh() after each add or remove.
		tvIngrediente = new TableViewer(compositeIngredientes, SWT.BORDER | SWT.FULL_SELECTION);
		tvIngrediente.setContentProvider(ArrayContentProvider.getInstance());
		Table tableIngrediente = tvIngrediente.getTable();
		tableIngrediente.setLinesVisible(true);
		tableIngrediente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableIngrediente);
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvIngrediente, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IngredienteSaborPizza) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(425);
		tblclmnDescricao.setText("Descrição");
		
		// The context menu offers the only way to remove an ingredient.
		Menu menu = new Menu(tableIngrediente);
		tableIngrediente.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected the helper result is null and the click is ignored.
				IngredienteSaborPizza ingrediente = (IngredienteSaborPizza) SelectionHelper.getObject(tvIngrediente.getSelection());
				if(ingrediente == null) {
					return;
				}
				
				// Edits the flavor's list directly. Pojo observables send no change events, so
				// refresh() is needed to redraw the table.
				viewModel.getSaborPizza().getIngredientes().remove(ingrediente);
				tvIngrediente.refresh();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
		
		// Only unsaved flavors get the next code, and this runs before binding so that txtCodigo
		// shows it.
		if(viewModel.getSaborPizza().getId() == null) {
			viewModel.getSaborPizza().setCodigo(viewModel.retonaProximoCodigo());
		}
		
		setShowSalvar(true);
		// Deactivation is offered only for a flavor that already has an id.
		setShowDesativar(viewModel.getSaborPizza().getId() != null);
		
		// Must run after all widgets exist, since initDataBinding observes them.
		atualizaBind();
		
		return area;
	}
	
	/**
	 * Validates the typed text, appends a new ingredient linked back to the flavor, refreshes the
	 * table, then records the description as an autocomplete suggestion if it is new. Empty text,
	 * or text over 120 characters, shows an error and returns focus. A 121-character entry is
	 * rejected, while spaces alone pass because only length 0 counts as empty. The same
	 * description can be added twice, and the suggestion is saved at once, even if the dialog is
	 * later cancelled.
	 */
	private void adicionarIngrediente() {
		
		if(txtIngrediente.getText().isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o ingrediente desejado");
			txtIngrediente.forceFocus();
			return;
		}
		
		// The 120-character limit is checked here, before the ingredient is created.
		if(txtIngrediente.getText().length() > 120) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O ingrediente deve conter no máximo 120 caractéres");
			txtIngrediente.forceFocus();
			return;
		}
		
		IngredienteSaborPizza ingredienteSabor = new IngredienteSaborPizza();
		ingredienteSabor.setDescricao(txtIngrediente.getText());
		ingredienteSabor.setSaborPizza(viewModel.getSaborPizza());
		viewModel.getSaborPizza().adicionarIngrediente(ingredienteSabor);
		
		tvIngrediente.refresh();
		
		IngredienteSaborPizzaListService ingredienteListService = new IngredienteSaborPizzaListService();
		// The suggestion is saved only when containItemInAutoComplete reports the description as
		// absent, so the suggestion list does not grow with repeats.
		if (!ingredienteListService.containItemInAutoComplete(ingredienteSabor.getDescricao())) {
			IngredienteSaborPizzaList ingredienteSugestao = new IngredienteSaborPizzaList();
			ingredienteSugestao.setDescricao(ingredienteSabor.getDescricao());
			ingredienteListService.setIngredienteSugestao(ingredienteSugestao);
			ingredienteListService.salvar();
		}
		
		// Clearing the field and refocusing lets the next ingredient be typed right away.
		txtIngrediente.setText("");
		txtIngrediente.forceFocus();
	}
	
	/**
	 * Disposes the old context first so that no stale bindings stay attached to the widgets, then
	 * builds a new one.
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
		// Fixed starting size, 500 wide and 460 high.
		return new Point(500, 460);
	}
	
	@Override
	public String getTitleDialog() {
		return "Sabor de pizza";
	}
	
	@Override
	public String getMessageDialog() {
		// No message line is shown under the title.
		return null;
	}
	
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("pizza/sabor38.png");
	}
	
	@Override
	protected void salvarRegistro() {
		// The dialog stays open when the status is not OK, so the user can correct the data.
		if(viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Sabor salvo", "O sabor de pizza foi salvo com sucesso");
			close();
		}
	}
	
	@Override
	protected void excluirDesativarRegistro() {
		// Deactivation follows the same rule as saving: a success message and close only on an OK
		// status.
		if(viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O sabor de pizza foi desativado com sucesso");
			close();
		}
	}
	
	@Override
	protected DataBindingContext initDataBinding() {
		// Also stores the new context in the field, so a later atualizaBind can dispose it.
		bindingContext = new DataBindingContext();
		
		// txtCodigo is bound to "codigo" on each Modify event, with null update strategies, so the
		// defaults are used: the model value fills the widget first, then edits flow back to the
		// model.
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> codigoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("codigo").observe(viewModel.getSaborPizza());
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoViewModelgetTamanhoPizzaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoViewModelgetTamanhoPizzaObserveValue = PojoProperties.value("descricao").observe(viewModel.getSaborPizza());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoViewModelgetTamanhoPizzaObserveValue, null, null);
		
		// The combo's single selection is bound to the flavor's "tipo".
		IObservableValue<Object> observeTextComboTipoObserveWidget = ViewerProperties.singleSelection().observe(cvTipo);
		IObservableValue<Object> tipoViewModelgetSaborPizzaObserveValue = PojoProperties.value("tipo").observe(viewModel.getSaborPizza());
		bindingContext.bindValue(observeTextComboTipoObserveWidget, tipoViewModelgetSaborPizzaObserveValue, null, null);
		
		// The pizza-type selection is bound to "tipoPizza". The flavor's value is shown only if it
		// matches one of the loaded types.
		IObservableValue<Object> observeTextComboTipoPizzaObserveWidget = ViewerProperties.singleSelection().observe(cvTipoPizza);
		IObservableValue<Object> tipoPizzaViewModelgetSaborPizzaObserveValue = PojoProperties.value("tipoPizza").observe(viewModel.getSaborPizza());
		bindingContext.bindValue(observeTextComboTipoPizzaObserveWidget, tipoPizzaViewModelgetSaborPizzaObserveValue, null, null);
		
		// The table observes the flavor's "ingredientes" list, which both adicionarIngrediente and
		// the Remover item change in place.
		tvIngrediente.setInput(PojoProperties.list("ingredientes").observe(viewModel.getSaborPizza()));
		
		return bindingContext;
	}
}
