/*
 * Builds an SWT dialog for creating or editing a product add-on, with a read-only code, a
 * description, three COM/SEM/OPCIONAL check boxes, a money value and an all-companies check box,
 * all tied to the add-on held by viewModel. createDialogArea lays out the widgets, gives an
 * unsaved add-on a code, restores the check boxes from the entity and then binds. Each check box
 * handler writes its flag straight to the entity and reruns verificarTipoAdicional, which enables
 * the value only for COM, zeroes it otherwise and rebinds. OK saves through
 * viewModel.salvarRegistro and closes only on an OK status, while Cancel reverts pending entity
 * manager changes before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class AdicionalProdutoDialog extends VelvonorDialog {

	/**
	 * Replaced on every initDataBinding call, so it holds the set of bindings made most recently.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Holds the add-on that the bindings and both save paths work on; each constructor points it
	 * at the same object as adicional.
	 */
	private AdicionalProdutoViewModel viewModel = new AdicionalProdutoViewModel();
	private AdicionalProduto adicional;
	/**
	 * Used here only to look up the last code in use when an add-on without an id is shown.
	 */
	private AdicionalProdutoService adicionalService = new AdicionalProdutoService();
	private MoneyTextField txtValor;
	private Text txtDescricao;
	private Text txtCodigo;
	private Button btnCom;
	private Button btnSem;
	private Button btnOpicional;
	private Button checkButtonTodasEmpresa;
	/**
	 * @wbp.parser.constructor
	 */
	public AdicionalProdutoDialog() {
		// A fresh entity has no id, so createDialogArea will give it the next free code.
		this.adicional = new AdicionalProduto();
		viewModel.setAdicional(adicional);
	}

	public AdicionalProdutoDialog(AdicionalProduto adicional) {
		this.adicional = adicional;
		viewModel.setAdicional(adicional);
	}

	/**
	 * This constructor passes the add-on to viewModel, so the form fields and save act on the
	 * add-on given here. Only the desativar flag turns on the
	 * deactivate/reactivate handling in createButtonsForButtonBar.
	 */
	public AdicionalProdutoDialog(AdicionalProduto adicional, Boolean desativar) {
		this.adicional = adicional;
		viewModel.setAdicional(adicional);
		// Any non-null value attaches the listener; true makes the button deactivate, false makes
		// it reactivate, and the prompt and notice texts follow the same flag.
		showBtnDesativarReativar = desativar;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeTop = (Composite) super.createDialogArea(parent);
		// Five columns, one for labels and four for fields: code and description span four, and
		// the Tipo row is filled by its label, three check boxes and one filler label.
		compositeTop.setLayout(new GridLayout(5, false));

		Label lblCodigo = new Label(compositeTop, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigo.setText("Código");

		txtCodigo = new Text(compositeTop, SWT.BORDER);
		GridData gd_txtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gd_txtCodigo.widthHint = 180;
		txtCodigo.setLayoutData(gd_txtCodigo);
		txtCodigo.setTextLimit(20);
		// Display-only; the value comes from the entity through the codigo binding and is not
		// typed by the user.
		txtCodigo.setEnabled(false);

		// A new add-on gets the next free code from the service; one opened for editing keeps its
		// own. If the lookup throws, the code falls back to 1.
		try {
			// Example: a last code of 41 gives the new add-on 42, while an entity that already has
			// an id keeps its stored code.
			if (viewModel.getAdicional().getId() == null)
				viewModel.getAdicional().setCodigo(adicionalService.getUltimoCodigo() + 1L);
		} catch (Exception e) {
			viewModel.getAdicional().setCodigo(1L);
		}

		Label lblDescricao = new Label(compositeTop, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");

		txtDescricao = new Text(compositeTop, SWT.BORDER);
		txtDescricao.setTextLimit(30);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		Label lblTipo = new Label(compositeTop, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");

		btnCom = new Button(compositeTop, SWT.CHECK);
		btnCom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each check box writes its flag to the entity directly, outside the data binding,
				// and then reapplies the value rule.
				viewModel.getAdicional().setAdiciona(btnCom.getSelection());
				verificarTipoAdicional();
			}
		});
		btnCom.setText("COM");

		btnSem = new Button(compositeTop, SWT.CHECK);
		btnSem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getAdicional().setRemove(btnSem.getSelection());
				verificarTipoAdicional();
			}
		});
		btnSem.setText("SEM");

		btnOpicional = new Button(compositeTop, SWT.CHECK);
		btnOpicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getAdicional().setOpcional(btnOpicional.getSelection());
				verificarTipoAdicional();
			}
		});
		btnOpicional.setText("OPCIONAL");
		// Filler cell that completes the five-column Tipo row, so Valor starts on a new row.
		new Label(compositeTop, SWT.NONE);

		Label lblValor = new Label(compositeTop, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(compositeTop);
		txtValor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		// This second GridData replaces the one set just above, so the field spans four columns
		// with a 60-pixel width hint.
		GridData gd_txtValor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
		gd_txtValor.widthHint = 60;
		txtValor.setLayoutData(gd_txtValor);
		
				// Takes a whole five-column row; its selection is bound to todasEmpresas in
				// initDataBinding.
				checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
				checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
				checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
				checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");

		// Quando tiver salvo, irá carregar o estado do tipo de adicional
		btnCom.setSelection(viewModel.getAdicional().isAdiciona());
		btnSem.setSelection(viewModel.getAdicional().isRemove());
		btnOpicional.setSelection(viewModel.getAdicional().isOpcional());

		// Runs after the flags are restored, so the value field's enabled state and any zeroed
		// value match the loaded add-on; it binds once itself, and the call below binds again.
		verificarTipoAdicional();
		initDataBinding();
		return parent;
	}

	/**
	 * Enables the value field only when COM is set, and otherwise resets valor to zero, so
	 * clearing COM discards a typed value. The rebinding at the end pushes the entity's current
	 * values back into the widgets, e.g. the value field showing zero right after COM is cleared.
	 */
	private void verificarTipoAdicional() {
		txtValor.setEnabled(viewModel.getAdicional().isAdiciona());
		if (!viewModel.getAdicional().isAdiciona()) {
			viewModel.getAdicional().setValor(BigDecimal.ZERO);
		}
		initDataBinding();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Called first so the bar's buttons are built before the listener below is attached.
		super.createButtonsForButtonBar(parent);

		// Without a flag no listener is attached.
		if (showBtnDesativarReativar != null) {
			buttonDesativarReativar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The yes/no dialog result is compared to YES_ID, and only that result carries out
					// the action.
					if (MessageHelper.openQuestionYesNo(
							"Tem certeza que deseja " + (showBtnDesativarReativar ? "desativar" : "reativar")
									+ " o registro?") == IDialogConstants.YES_ID) {
						// This changes the adicional field. With the three-argument constructor
						// that object is the one held by viewModel, which is what salvar
						// persists.
						adicional.setAtivo(!showBtnDesativarReativar);
						// Atualiza o status do adicional, se ele esta ou nao
						// ativo
						viewModel.salvar();
						// Shown only after salvar returns; close then ends the dialog without
						// going through okPressed, so salvarRegistro is not run.
						NotifierHelper.notifySuccess(
								(showBtnDesativarReativar ? "Desativado" : "Reativado") + " com sucesso",
								"O adicional de produto foi " + (showBtnDesativarReativar ? "desativado" : "reativado")
										+ " com sucesso!");
						close();
					}
				}
			});
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 500 by 300 pixels.
		return new Point(500, 300);
	}

	@Override
	protected void okPressed() {
		// When the status is not OK, the dialog stays open with the entered data and neither the
		// notice nor the close happens.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O adicional de produto foi salvo com sucesso!");
			super.okPressed();
		}
	}

	@Override
	protected void cancelPressed() {
		// Runs before closing, so edits already written into the entity by the bindings and the
		// check box handlers are reverted through the entity manager helper.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	/**
	 * Builds a new context that binds codigo, descricao, valor and todasEmpresas. Each binding
	 * copies the model value into its widget when made. Valor goes through the string/BigDecimal
	 * converters with two decimal places; the other bindings use default conversion, so the
	 * numeric code is shown as text.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtIdObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCodigo);
		IObservableValue<Object> idServicegetAdicionalObserveValue = PojoProperties.value("codigo")
				.observe(viewModel.getAdicional());
		bindingContext
				.bindValue(observeTextTxtIdObserveWidget, idServicegetAdicionalObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDescricao);
		IObservableValue<Object> descricaoServicegetAdicionalObserveValue = PojoProperties.value("descricao")
				.observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget,
				descricaoServicegetAdicionalObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValor);
		IObservableValue<Object> valorServicegetAdicionalObserveValue = PojoProperties.value("valor")
				.observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorServicegetAdicionalObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Boolean> observeTextCheckButtonTodasEmpresaObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> todasEmpresasServicegetAdicionalObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextCheckButtonTodasEmpresaObserveWidget, todasEmpresasServicegetAdicionalObserveValue, null, null);
		return bindingContext;
	}

	public AdicionalProduto getAdicional() {
		return adicional;
	}

	/**
	 * Replaces only the adicional field; viewModel and the bindings keep the object they were
	 * given in the constructor.
	 */
	public void setAdicional(AdicionalProduto adicional) {
		this.adicional = adicional;
	}

	@Override
	public String getTitleDialog() {
		return "Adicional/Opcional";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar adicional/opcional de produto";
	}

	@Override
	public Image getImageDialog() {
		// Loaded from the plugin's resources through ResourceManager.
		return ResourceManager.getPluginImage("adicionalProduto/adicionalProduto32.png");
	}
}
