/*
 * Lets the user record the initial balance of a bank account for the logged-in company. Each
 * constructor gives the service a fresh SaldoInicialConta, and that object is the single model
 * shared by every widget binding and by the save path. createDialogArea builds the form in a
 * three-column grid and only then calls initDataBindings, which needs the widgets to exist.
 * okPressed validates the bound values, stamps the company, asks the service for an existing
 * balance of that company and account, and then either saves or warns before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.SaldoInicialContaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.conta.SaldoInicialConta;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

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
import org.eclipse.wb.swt.ResourceManager;

public class LancamentoSaldoInicialDialog extends VelvonorDialog {

    /**
     * Toolkit on the default display, used here only to give the Selecionar button form styling.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    DataBindingContext bindingContext;

    /**
     * Holds the model being edited; the bindings and the validations in okPressed read it through
     * getSaldoInicialConta().
     */
    private SaldoInicialContaService service = new SaldoInicialContaService();
    private Text txtConta;
    private Text txtData;
    private Text txtObservacao;
    private MoneyTextField txtValor;
    private DateChooserComboAdapter dateChooserData;

    /**
     * Cria uma nova instancia
     */
    public LancamentoSaldoInicialDialog() {
	service.setSaldoInicialConta(new SaldoInicialConta());
    }

    /**
     * @param conta conta já definida para o lançamento
     */
    public LancamentoSaldoInicialDialog(Conta conta) {
	// The preset account is set before the form is built, which is what disables the Selecionar
	// button in createDialogArea.
	service.setSaldoInicialConta(new SaldoInicialConta());
	service.getSaldoInicialConta().setConta(conta);
    }

    /**
     * Create contents of the dialog.
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
	Composite area = (Composite) super.createDialogArea(parent);

	Composite container = new Composite(area, SWT.NONE);
	// Three columns: label, field, and a third cell used by the Selecionar button, filled by empty
	// labels in the Data and Valor rows, and taken by the Histórico field spanning two columns.
	container.setLayout(new GridLayout(3, false));
	container.setLayoutData(new GridData(GridData.FILL_BOTH));

	Label lblConta = new Label(container, SWT.NONE);
	lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblConta.setText("Conta");

	txtConta = new Text(container, SWT.BORDER);
	// Disabled because the account changes only through the selection dialog; the field just shows
	// the model's codigoDescricao.
	txtConta.setEnabled(false);
	txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

	Button btnSelecionar = new Button(container, SWT.NONE);
	btnSelecionar.addSelectionListener(new SelectionAdapter() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {

		Conta contaSelecionada = DialogHelper.openContasBancariaSelectionDialog();
		// A cancelled selection returns null and keeps the current account.
		if (contaSelecionada != null) {
		    service.getSaldoInicialConta().setConta(contaSelecionada);
		}

		// Bindings are rebuilt because a POJO observable does not notice the setConta call; a
		// fresh bind copies the model into the widgets, so the account field shows the new choice.
		// The returned context is not stored in the field.
		initDataBindings();

	    }
	});
	btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	btnSelecionar.setText("Selecionar");
	formToolkit.adapt(btnSelecionar, true, true);

	// With an account given to the constructor, the choice is fixed for the life of the dialog.
	if (service.getSaldoInicialConta().getConta() != null) {
	    btnSelecionar.setEnabled(false);
	}

	Label lblData = new Label(container, SWT.NONE);
	lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblData.setText("Data");

	dateChooserData = new DateChooserComboAdapter(container);
	txtData = dateChooserData.getControl();
	GridData gdtxtData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
	gdtxtData.widthHint = 67;
	txtData.setLayoutData(gdtxtData);
	new Label(container, SWT.NONE);

	Label lblValor = new Label(container, SWT.NONE);
	lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblValor.setText("Valor");

	txtValor = new MoneyTextField(container);
	GridData gdtxtValor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
	gdtxtValor.widthHint = 83;
	txtValor.setLayoutData(gdtxtValor);
	new Label(container, SWT.NONE);

	Label lblHistrico = new Label(container, SWT.NONE);
	lblHistrico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblHistrico.setText("Histórico");

	txtObservacao = new Text(container, SWT.BORDER | SWT.MULTI);
	// Spans columns two and three, so this row needs no filler label.
	GridData gdtxtObservacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
	gdtxtObservacao.heightHint = 52;
	txtObservacao.setLayoutData(gdtxtObservacao);

	// Must run after every widget above is created, since the observables wrap those widget
	// fields.
	bindingContext = initDataBindings();

	return area;
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
	return new Point(450, 350);
    }

    @Override
    public void okPressed() {

	List<SaldoInicialConta> listSaldoInicial = Lists.newArrayList();

	// Validações
	if (service.getSaldoInicialConta().getConta() == null) {
	    // Checks run in order and stop at the first failure, leaving the dialog open with the
	    // message; the id check compares getId() with the string "1" and relies on the null check
	    // before it.
	    setErrorMessage("Informe a conta bancária");
	    return;

	} else if (service.getSaldoInicialConta().getConta().getId().equals("1")) {
	    setErrorMessage("Informe a conta diferente da conta caixa");
	    return;

	} else if (service.getSaldoInicialConta().getData() == null) {
	    setErrorMessage("Informe a data do lançamento");
	    return;

	} else if (service.getSaldoInicialConta().getValor() == null) {
	    setErrorMessage("Informe o valor inicial");
	    return;

	}

	/*
	 * Move a empresa logada para o objeto antes de salvar
	 */
	service.getSaldoInicialConta().setEmpresa(EmpresaHelper.getEmpresaLogada());

	/*
	 * Busca e verifica se a conta selecionada já tem saldo inicial
	 */
	listSaldoInicial = service.findSaldoContaEmpresa(service.getSaldoInicialConta().getEmpresa(),
		service.getSaldoInicialConta().getConta());
	// Saves only when no initial balance exists for this company and account; an existing one is
	// not overwritten here, only reported in a warning notification.
	if (listSaldoInicial.isEmpty()) {
	    service.salvar();
	    MessageHelper.openInformation("Lançamento de saldo inicial salvo com sucesso!");
	} else {
	    NotifierHelper.notifyWarn("Atenção!",
		    "Já existe um lançamento de Saldo Inicial na conta: " + service.getSaldoInicialConta().getConta().getCodigoDescricao());
	}

	// Reached from both branches, so the dialog closes whether the record was saved or only the
	// warning was shown.
	super.okPressed();
    }

    /**
     * Binds each widget to the model, passing null strategies so JFace uses its defaults; each
     * call returns a new context.
     */
    protected DataBindingContext initDataBindings() {
	DataBindingContext bindingContext = new DataBindingContext();
	// SWT.NONE means no widget events are observed, so this binding only carries the model's text
	// into the field, which suits a disabled control.
	IObservableValue<String> observeTextTxtContaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtConta);
	IObservableValue<Object> contacodigoDescricaoServicegetSaldoInicialContaObserveValue = PojoProperties
		.value("conta.codigoDescricao").observe(service.getSaldoInicialConta());
	bindingContext.bindValue(observeTextTxtContaObserveWidget, contacodigoDescricaoServicegetSaldoInicialContaObserveValue, null, null);
	// The date chooser adapter is observed as a Date, so the data property needs no converter.
	IObservableValue<Date> observeTextTxtDataObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserData);
	IObservableValue<Object> dataServicegetSaldoInicialContaObserveValue = PojoProperties.value("data").observe(service.getSaldoInicialConta());
	bindingContext.bindValue(observeTextTxtDataObserveWidget, dataServicegetSaldoInicialContaObserveValue, null, null);
	// SWT.Modify pushes each edit to the model as it is typed; the DataBindHelper converters
	// translate between the field's text and the valor property in both directions.
	IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
	IObservableValue<Object> valorServicegetSaldoInicialContaObserveValue = PojoProperties.value("valor").observe(service.getSaldoInicialConta());
	bindingContext.bindValue(observeTextTxtValorObserveWidget, valorServicegetSaldoInicialContaObserveValue,
		DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
	IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
	// Observacao is reached through the service's saldoInicialConta property rather than on the
	// model object itself, so the property path starts at the service.
	IObservableValue<Object> saldoInicialContaobservacaoServiceObserveValue = PojoProperties.value("saldoInicialConta.observacao")
		.observe(service);
	bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, saldoInicialContaobservacaoServiceObserveValue, null, null);
	return bindingContext;
    }

    @Override
    public String getTitleDialog() {
	return "Lançamento de Saldo Inicial";
    }

    @Override
    public String getMessageDialog() {
	return "Lançamento/alteração do saldo inicial da conta bancária";
    }

    @Override
    public Image getImageDialog() {
	return ResourceManager.getPluginImage("movimentacaoBancaria/saldoInicial32.png");
    }

}
