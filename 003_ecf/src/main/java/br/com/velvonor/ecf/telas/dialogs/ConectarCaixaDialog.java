/*
 * Shows a read-only summary of a Caixa (owner user, number, opening date and opening value) and,
 * on OK, asks the view model to connect or disconnect it. The constructor places the given Caixa
 * in a CaixaViewModel. createDialogArea builds the form, picks the title and message from whether
 * the logged-in user already has a caixa, and then binds each text field to a property of
 * viewModel.getCaixa(). Every field is disabled, so the bindings only show model values. okPressed
 * runs the view model's connect/disconnect action before the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.viewmodel.CaixaViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ConectarCaixaDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Created with the dialog so the constructor can store the Caixa before any widget exists;
	 * every binding in initDataBinding observes viewModel.getCaixa(), so the Caixa must be set
	 * first.
	 */
	private CaixaViewModel viewModel = new CaixaViewModel();
	private MoneyTextField txtValorAbertura;
	private Text txtDataAbertura;
	/**
	 * Assigned inside initDataBinding and again from its return value in createDialogArea; both
	 * refer to the same context.
	 */
	private DataBindingContext bindingContext;
	private Text txtNumeroCaixa;
	private Text txtUsuario;

	/**
	 * Create the dialog.
	 * 
	 * @param caixaUsuario
	 */
	public ConectarCaixaDialog(Caixa caixaUsuario) {
		super(false);
		viewModel.setCaixa(caixaUsuario);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Section sctnAbertura = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnAbertura.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAbertura);
		sctnAbertura.setText("Informações do caixa");

		Composite compositeAbertura = formToolkit.createComposite(sctnAbertura, SWT.NONE);
		formToolkit.paintBordersFor(compositeAbertura);
		sctnAbertura.setClient(compositeAbertura);
		compositeAbertura.setLayout(new GridLayout(2, false));

		Label lblUsuarioAbertura = new Label(compositeAbertura, SWT.NONE);
		lblUsuarioAbertura.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAbertura, true, true);
		lblUsuarioAbertura.setText("Usuário proprietário");

		txtUsuario = new Text(compositeAbertura, SWT.BORDER);
		txtUsuario.setEditable(false);
		txtUsuario.setEnabled(false);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuario, true, true);

		Label lblNumeroCaixa = new Label(compositeAbertura, SWT.NONE);
		lblNumeroCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroCaixa, true, true);
		lblNumeroCaixa.setText("Número do caixa");

		// Declared as Text but built as a NumberTextField, right-aligned so the caixa number reads
		// like a figure.
		txtNumeroCaixa = new NumberTextField(compositeAbertura, SWT.RIGHT | SWT.BORDER);
		GridData gdTxtNUmCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtNUmCaixa.widthHint = 120;
		txtNumeroCaixa.setLayoutData(gdTxtNUmCaixa);
		txtNumeroCaixa.setEditable(false);
		txtNumeroCaixa.setEnabled(false);
		txtNumeroCaixa.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.adapt(txtNumeroCaixa, true, true);

		Label lblDataAbertura = new Label(compositeAbertura, SWT.NONE);
		lblDataAbertura.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAbertura, true, true);
		lblDataAbertura.setText("Data da abertura");

		txtDataAbertura = new Text(compositeAbertura, SWT.BORDER);
		txtDataAbertura.setEditable(false);
		txtDataAbertura.setEnabled(false);
		GridData gdTxtDataAbertura = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataAbertura.widthHint = 120;
		txtDataAbertura.setLayoutData(gdTxtDataAbertura);
		formToolkit.adapt(txtDataAbertura, true, true);

		Label lblValorAbertura = new Label(compositeAbertura, SWT.NONE);
		lblValorAbertura.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorAbertura, true, true);
		lblValorAbertura.setText("Valor da abertura");

		txtValorAbertura = new MoneyTextField(compositeAbertura, SWT.BORDER);
		txtValorAbertura.setEditable(false);
		txtValorAbertura.setEnabled(false);
		GridData gdTxtValorAbertura = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorAbertura.widthHint = 120;
		txtValorAbertura.setLayoutData(gdTxtValorAbertura);
		formToolkit.adapt(txtValorAbertura, true, true);

		// Title and message are set after all widgets exist, and the bindings are created last,
		// once every bound field has been assigned.
		atualizarDadosDialog();
		bindingContext = initDataBinding();

		return area;
	}

	private void atualizarDadosDialog() {
		// The choice depends on the logged-in user's current caixa, looked up through a new
		// UsuarioService, not on the Caixa passed to the constructor. If a caixa is found the
		// dialog reads as a disconnect; otherwise it reads as a connect.
		if (new UsuarioService().findCaixaUsuario(UsuarioHelper.getUsuarioLogado()) != null) {
			setTitle("Desconectar do caixa");
			setMessage("Confira as informações do caixa antes de desconectar-se");
		} else {
			setTitle("Conectar ao caixa");
			setMessage("Confira as informações do caixa antes de conectar-se");
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(420, 320);
	}

	@Override
	protected void okPressed() {
		// The view model acts before super.okPressed closes the dialog; if
		// conectarDesconectarCaixa throws, the close is never reached and the dialog stays open.
		viewModel.conectarDesconectarCaixa();
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Conectar/Desconectar caixa";
	}

	@Override
	public String getMessageDialog() {
		// No fixed message is returned here; the text shown is set at runtime by
		// atualizarDadosDialog.
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("caixa/cofre32.png");
	}

	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// Unchecked cast of the widget text observable. Widget-to-model conversion parses the
		// string into a BigDecimal, and model-to-widget shows the value with two decimal places.
		IObservableValue<String> txtValorAberturaObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtValorAbertura);
		IObservableValue<Object> servicegetCaixaValorAberturaObserveValue = PojoProperties.value("valorAbertura").observe(viewModel.getCaixa());
		bindingContext.bindValue(txtValorAberturaObserveTextObserveWidget, servicegetCaixaValorAberturaObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> observeTextTxtDataAberturaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtDataAbertura);
		IObservableValue<Object> dataAberturaViewModelgetCaixaObserveValue = PojoProperties.value("dataAbertura").observe(viewModel.getCaixa());
		// The same pattern is used in both directions, so the shown date and time round-trip to
		// the model property without loss of seconds.
		bindingContext.bindValue(observeTextTxtDataAberturaObserveWidget, dataAberturaViewModelgetCaixaObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"),
				DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));

		IObservableValue<String> observeTextTxtNumeroCaixaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtNumeroCaixa);
		// The caixa number shown is the Caixa's id property; with null converters the binding's
		// default conversion turns it into text.
		IObservableValue<Object> numeroCaixaViewModelgetCaixaObserveValue = PojoProperties.value("id").observe(viewModel.getCaixa());
		bindingContext.bindValue(observeTextTxtNumeroCaixaObserveWidget, numeroCaixaViewModelgetCaixaObserveValue, null, null);

		IObservableValue<String> observeTextTxtUsuarioCaixaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtUsuario);
		// The nested path reads the nome of the Caixa's usuario, so the field shows the owner's
		// name rather than the user object.
		IObservableValue<Object> usuarioCaixaViewModelgetCaixaObserveValue = PojoProperties.value("usuario.nome").observe(viewModel.getCaixa());
		bindingContext.bindValue(observeTextTxtUsuarioCaixaObserveWidget, usuarioCaixaViewModelgetCaixaObserveValue, null, null);

		return bindingContext;
	}
}
