/*
 * Edits one table record (Mesa) in a dialog, with SWT text fields laid out in a three-column grid
 * and bound both ways to the properties of the Mesa held by a MesaViewModel. createDialogArea
 * builds the widgets first. It then suggests a number for records without an id, and only then
 * creates the bindings, so the bound fields show the suggested value. Because the bindings write
 * each edit straight into the Mesa, Cancel reverts through EntityManagerHelper before closing. OK
 * closes only when the view model's save returns an OK status.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.MesaViewModel;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CadastrarMesaDialog extends VelvonorDialog {

	/**
	 * Holds the Mesa being edited. Both constructors set it before any widget exists, so
	 * initDataBinding observes that instance.
	 */
	private MesaViewModel viewModel = new MesaViewModel();

	protected DataBindingContext bindingContext;

	private Text txtCodigo;
	private Text txtNumero;
	private Text txtDescricao;
	private Text txtLocalizacao;
	private Text txtNumeroPessoas;

	public CadastrarMesaDialog() {
		viewModel.setMesa(new Mesa());
	}

	/**
	 * Opens an existing Mesa; if its id is already set, informarNumeroInterno leaves its number
	 * alone.
	 */
	public CadastrarMesaDialog(Mesa mesa) {
		viewModel.setMesa(mesa);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Columns are label, field and third cell. Wide fields span two columns, and narrow ones
		// are followed by an empty Label so the next label starts a new row.
		container.setLayout(new GridLayout(3, false));
		
		Label lblCdigo = new Label(container, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigo.setText("Código");
		
		txtCodigo = new Text(container, SWT.BORDER);
		// Disabled so the id can be shown but not typed over; it is still bound so the field
		// displays the record's id.
		txtCodigo.setEnabled(false);
		GridData gdTxtCodigo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 80;
		txtCodigo.setLayoutData(gdTxtCodigo);
		new Label(container, SWT.NONE);
		
		Label lblNmero = new Label(container, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmero.setText("Número");
		
		txtNumero = new Text(container, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 80;
		txtNumero.setLayoutData(gdTxtNumero);
		txtNumero.setToolTipText("Número da mesa. Deverá ser um número positivo maior que '0'");
		new Label(container, SWT.NONE);
		
		Label lblDescrio = new Label(container, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescrio.setText("Descrição");
		
		txtDescricao = new Text(container, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		txtDescricao.setToolTipText("Descrição da mesa. Ex: Mesa 01");
		txtDescricao.setMessage("Ex: Mesa 01");
		
		Label lblLocalizao = new Label(container, SWT.NONE);
		lblLocalizao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLocalizao.setText("Localização");
		
		txtLocalizacao = new Text(container, SWT.BORDER);
		txtLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtLocalizacao.setMessage("Ex: Frente ao Bar");
		txtLocalizacao.setToolTipText("Localização da mesa. Ex: Frente ao Bar");
		
		Label lblNPessoas = new Label(container, SWT.NONE);
		lblNPessoas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNPessoas.setText("N° Pessoas");
		
		txtNumeroPessoas = new Text(container, SWT.BORDER);
		GridData gdTxtNumeroPessoas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroPessoas.widthHint = 80;
		txtNumeroPessoas.setLayoutData(gdTxtNumeroPessoas);
		txtNumeroPessoas.setToolTipText("Número de pessoas que a mesa comporta. Informa somente o número");
		new Label(container, SWT.NONE);
		
		// Must run before initDataBinding. POJO properties send no change events, so a number set
		// after binding would reach the Mesa but never appear in txtNumero.
		informarNumeroInterno();
		
		initDataBinding();

		return container;
	}

	/*
	 * Para mesas novas, informa o próximo número disponível
	 */
	private void informarNumeroInterno() {
		// A null id marks an unsaved record. Records that already have an id keep their stored
		// number.
		if (viewModel.getMesa().getId() != null) return;
		viewModel.getMesa().setNumero(viewModel.proximoNumero());
	}
	
	@Override
	protected void cancelPressed() {
		// Undoes changes the bindings already pushed into the entity before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		// When the save status is not OK, the dialog stays open with the typed values intact.
		if (!viewModel.salvarRegistro().isOK()) return;
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 320);
	}

	@Override
	public String getTitleDialog() {
		return "Mesa";
	}

	@Override
	public String getMessageDialog() {
		return "Consuta/Edição de Mesas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Binds five Text widgets to the id, numero, descricao, localizacao and numeroPessoas
	 * properties of the same Mesa. Null strategies use the default conversions and update both
	 * directions. Widgets update the model on every SWT.Modify, but model changes made elsewhere
	 * are not seen, because POJO observables do not listen.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> idServicegetMesaObserveValue = PojoProperties.value("id").observe(viewModel.getMesa());
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, idServicegetMesaObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroServicegetMesaObserveValue = PojoProperties.value("numero").observe(viewModel.getMesa());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetMesaObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicegetMesaObserveValue = PojoProperties.value("descricao").observe(viewModel.getMesa());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicegetMesaObserveValue, null, null);
		IObservableValue<String> observeTextTxtLocalizacaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		IObservableValue<Object> localizacaoServicegetMesaObserveValue = PojoProperties.value("localizacao").observe(viewModel.getMesa());
		bindingContext.bindValue(observeTextTxtLocalizacaoObserveWidget, localizacaoServicegetMesaObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroPessoasObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtNumeroPessoas);
		IObservableValue<Object> numeroPessoasServicegetMesaObserveValue = PojoProperties.value("numeroPessoas").observe(viewModel.getMesa());
		bindingContext.bindValue(observeTextTxtNumeroPessoasObserveWidget, numeroPessoasServicegetMesaObserveValue, null, null);
		return bindingContext;
	}

}
