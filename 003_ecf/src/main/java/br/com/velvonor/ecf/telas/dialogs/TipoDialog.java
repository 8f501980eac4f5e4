/*
 * Creates or edits a service order type: its number, description and an all-companies visibility
 * flag. The fields are bound to property paths observed on the view model, such as "tipo.numero".
 * Because of this, the Tipo must already be set when the dialog area is built, and both
 * constructors set it. Saving goes through the registration base dialog's salvarRegistro hook,
 * which notifies the user and closes on success.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoViewModel;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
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

public class TipoDialog extends VelvonorCadastroDialog {
	public static final String ID = "br.com.velvonor.ecf.telas.Tipo";
	private TipoViewModel viewModel = new TipoViewModel();
	private Text txtCodigo;
	private Text textDescricao;
	private Button checkButtonTodasEmpresa;

	/**
	 * @wbp.parser.constructor
	 */
	public TipoDialog(Tipo tipo) {
		// The given Tipo is edited in place through the nested bindings.
		viewModel.setTipo(tipo);
	}
	
	public TipoDialog() {
		// A new Tipo starts empty, so the code field starts with whatever its numero holds.
		viewModel.setTipo(new Tipo());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The grid has three columns: label, field, and a filler or extra span.
		container.setLayout(new GridLayout(3, false));
		
		Label lblCodigo = new Label(container, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigo.setText("Código");
		
		txtCodigo = new NumberTextField(container, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 112;
		txtCodigo.setLayoutData(gdTxtCodigo);
		// An empty label fills the third cell so that Descrição starts a new row.
		new Label(container, SWT.NONE);
		
		Label lblDescrio = new Label(container, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescrio.setText("Descrição");
		
		textDescricao = new Text(container, SWT.BORDER);
		// The description spans the last two columns.
		textDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// An empty label takes the label column so the checkbox lines up under the fields.
		new Label(container, SWT.NONE);
		
		checkButtonTodasEmpresa = new Button(container, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		initDataBinding();
		
		setShowSalvar(true);
		
		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 250);
	}

	@Override
	public String getTitleDialog() {
		return "Tipo de ordem de serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Digite o tipo de ordem de serviço";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("servico/auxServico32.png");
	}
	
	@Override
	protected void salvarRegistro() {
		// Success depends on the view model's status. On failure nothing is closed, so the user
		// can correct and retry.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O tipo foi salvo com sucesso.");
			// Closes directly with close() instead of going through okPressed.
			close();
		}
	}
	
	@Override
	protected void excluirDesativarRegistro() {}
	
	@Override
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		// The path is resolved through viewModel.getTipo(), so the code field edits that Tipo's
		// numero. Replacing the Tipo after binding is not picked up, because POJO observables
		// register no listeners.
		IObservableValue<Object> tipoidViewModelObserveValue = PojoProperties.value("tipo.numero").observe(viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, tipoidViewModelObserveValue, null, null);
		IObservableValue<String> observeTextTextDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(textDescricao);
		// Bound the same way, this writes the description text into the current Tipo.
		IObservableValue<Object> tipodescricaoViewModelObserveValue = PojoProperties.value("tipo.descricao").observe(viewModel);
		bindingContext.bindValue(observeTextTextDescricaoObserveWidget, tipodescricaoViewModelObserveValue, null, null);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		// todasEmpresas is observed on the view model itself, not through the tipo path. How it
		// reaches the Tipo depends on the view model.
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel);
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		return bindingContext;
	}
}
