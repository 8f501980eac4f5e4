/*
 * Lets the user enter one extra address for a client or supplier. The address is either a new one
 * made from a ClienteFornecedor or an existing Endereco passed in. Widgets are laid out on an
 * eight-column grid and bound to that Endereco with JFace data binding, so typing in most fields
 * writes straight into the model. Leaving the CEP field starts a background Job that fills the
 * address from a web lookup. A UIJob then rebinds so the widgets show the filled values, or clears
 * the municipality and district if the lookup failed. On OK the address is checked against the
 * client's other addresses and validated before the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberBorderedTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

public class EnderecoClienteFornecedorDialog extends VelvonorDialog{

    private Text txtCep;
    private Text txtEndereco;
    private Text txtNumero;
    private Text txtComplemento;
    private Text txtBairro;
    private Text txtReferencias;
    private Text txtMunicipio;
    private Text txtIdentificacao;
    private Text txtIscricaoEstadual;

    protected DataBindingContext bindingContext;
    /**
     * Set only by the ClienteFornecedor constructor; while it is null, okPressed skips the
     * duplicate check.
     */
    private ClienteFornecedor clifor;

    /**
     * The model every binding reads from and writes to; the CEP lookup fills this same instance in
     * place, which getEndereco returns.
     */
    private Endereco endereco;

    /**
     * Starts from a fresh address produced by the client and keeps the client so duplicates can be
     * rejected on OK.
     */
    public EnderecoClienteFornecedorDialog(ClienteFornecedor clienteFornecedor) {
	endereco = clienteFornecedor.novoEndereco();
	clifor = clienteFornecedor;
    }

    /**
     * Edits the given address directly; no client is kept, so no duplicate check is made on OK.
     */
    public EnderecoClienteFornecedorDialog(Endereco endereco){
	this.endereco = endereco;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	setTitleImage(ResourceManager.getPluginImage("call/call32.png"));
	Composite container = (Composite) super.createDialogArea(parent);
	// Every row below adds up to eight columns, e.g. the Endereço row is label 1 + field 3 +
	// Numero label 1 + field 1 + Complemento label 1 + field 1.
	container.setLayout(new GridLayout(8, false));

	Label lblIdentificao = new Label(container, SWT.NONE);
	lblIdentificao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblIdentificao.setText("Identificação");

	txtIdentificacao = new BorderedTextField(container, SWT.BORDER);
	txtIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));

	Label lblCep = new Label(container, SWT.NONE);
	lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblCep.setText("CEP");

	txtCep = new VelvonorFormattedCepText(container, SWT.BORDER).getControl();
	GridData gdTxtCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	gdTxtCep.widthHint = 124;
	txtCep.setLayoutData(gdTxtCep);
	// The CEP binding listens to no widget events, so this listener is what copies the typed CEP
	// into the model before the lookup reads it.
	txtCep.addFocusListener(new FocusAdapter() {

	    @Override
	    public void focusLost(FocusEvent e) {
		String stringCep = txtCep.getText();
		// The dash is stripped before the blank check, so a field holding only the mask's dash
		// does not start a lookup.
		if(StringUtils.isNotBlank(stringCep.replace("-", "")) && !stringCep.replace("-", "").equals("")){
		    endereco.setCep(stringCep);
		    buscarCep();
		}
	    }

	});

	txtCep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
	// Nine characters fit an eight-digit CEP plus its dash, e.g. 12345-678.
	txtCep.setTextLimit(9);

	// The CEP label and field take 2 of the 8 columns; these six empty labels fill the rest so
	// Endereço starts on its own row.
	new Label(container, SWT.NONE);
	new Label(container, SWT.NONE);
	new Label(container, SWT.NONE);
	new Label(container, SWT.NONE);
	new Label(container, SWT.NONE);
	new Label(container, SWT.NONE);

	Label lblEndereo = new Label(container, SWT.NONE);
	lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblEndereo.setText("Endereço");

	txtEndereco = new BorderedTextField(container, SWT.BORDER);
	txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

	Label lblNumero = new Label(container, SWT.NONE);
	lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblNumero.setText("Numero");

	txtNumero = new NumberBorderedTextField(container, SWT.BORDER);
	GridData gd_txtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	gd_txtNumero.widthHint = 38;
	txtNumero.setLayoutData(gd_txtNumero);

	Label lblComplemento = new Label(container, SWT.NONE);
	lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblComplemento.setText("Complemento");

	txtComplemento = new Text(container, SWT.BORDER);
	GridData gd_txtComplemento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	gd_txtComplemento.widthHint = 151;
	txtComplemento.setLayoutData(gd_txtComplemento);

	Label lblBairro = new Label(container, SWT.NONE);
	lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblBairro.setText("Bairro");

	txtBairro = new BorderedTextField(container, SWT.BORDER);
	txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

	Label lblReferencia = new Label(container, SWT.NONE);
	lblReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblReferencia.setText("Referências");

	txtReferencias = new Text(container, SWT.BORDER);
	GridData gd_txtReferencias = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
	gd_txtReferencias.heightHint = 17;
	txtReferencias.setLayoutData(gd_txtReferencias);

	Label lblCidade = new Label(container, SWT.NONE);
	lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblCidade.setText("Municipio");

	txtMunicipio = new BorderedTextField(container, SWT.BORDER);
	txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
	// The auto-complete helper is attached to the municipality field and handed the same Endereco;
	// no reference to it is kept here.
	new MunicipioAutoComplete(txtMunicipio, endereco);

	Label lblIe = new Label(container, SWT.NONE);
	lblIe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblIe.setText("I.E");

	txtIscricaoEstadual = new Text(container, SWT.BORDER);
	txtIscricaoEstadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

	// Must come after every widget is created, because the bindings observe each text field above.
	initDataBinding();

	return container;
    }

    @Override
    protected Point getInitialSize() {
	return new Point(850, 320);
    }

    @Override
    public String getTitleDialog() {
	return "Outros endereços";
    }

    @Override
    public String getMessageDialog() {
	return "Adicionar/editar outros endereços do cliente/fornecedor";
    }

    @Override
    public Image getImageDialog() {
	return ResourceManager.getPluginImage("mdfe/map32.png");
    }

    @Override
    protected void okPressed() {
	// Three outcomes: a duplicate shows a notification and returns with the dialog still open; a
	// ValidationException puts its message in the title area and keeps it open; otherwise
	// super.okPressed closes it.
	try {
	    // handling nulls
	    if (endereco.getIdentificacao() != null)
		endereco.setIdentificacao(endereco.getIdentificacao().trim());

	    if(clifor != null){

		// The empty-field resets inside this loop run only when the client already has other
		// addresses. They run before each comparison, so isEnderecoIgual sees null rather than an
		// empty IE or CEP.
		for (Endereco enderecoNovo : clifor.getOutrosEnderecos()) {

		    // handling nulls
		    if (txtIscricaoEstadual.getText().isEmpty())
			endereco.setInscricaoEstadual(null);
		    if (txtCep.getText().isEmpty())
			endereco.setCep(null);

		    if (ClienteFornecedorHelper.isEnderecoIgual(enderecoNovo, endereco)) {
			NotifierHelper.notifyErro("Endereço adicional", "Já existe um endereço com esses dados cadastrado para esse cliente/fornecedor!");
			return;
		    }
		}

	    }
	    // Runs after the duplicate check, so a duplicate is reported first even when other fields
	    // are also invalid.
	    validar(endereco);
	    super.okPressed();
	} catch (ValidationException e) {
	    setErrorMessage(e.getMessage());
	}
    }

    /**
     * Builds a new context on each call. Binding copies the current Endereco values into the
     * widgets, which is how buscarCep refreshes the screen after the model has been filled. Fields
     * observed on SWT.Modify push every keystroke to the model. CEP and Municipio use SWT.NONE, so
     * edits in those widgets reach the model only through other code, such as the focus listener.
     */
    protected DataBindingContext initDataBinding() {
	bindingContext = new DataBindingContext();
	IObservableValue<String> observeTextTxtIdentificacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIdentificacao);
	IObservableValue<Object> identificacaoEntregadorServicegetEntregadorObserveValue = PojoProperties.value("identificacao").observe(endereco);
	bindingContext.bindValue(observeTextTxtIdentificacaoObserveWidget, identificacaoEntregadorServicegetEntregadorObserveValue, null, null);
	IObservableValue<String> observeTextCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
	IObservableValue<Object> cepEntregadorServicegetEntregadorObserveValue = PojoProperties.value("cep").observe(endereco);
	// The CEP passes through DataBindHelper converters in both directions between the model value
	// and the text shown.
	bindingContext.bindValue(observeTextCepObserveWidget, cepEntregadorServicegetEntregadorObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());
	IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
	IObservableValue<Object> numeroEntregadorServicegetEntregadorObserveValue = PojoProperties.value("numero").observe(endereco);
	bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroEntregadorServicegetEntregadorObserveValue, null, null);
	IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
	// Nested path: the field shows the municipioSiglaEstado of the address's municipio object.
	IObservableValue<Object> municipiomunicipioSiglaEstadoEntregadorServicegetEntregadorObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(endereco);
	bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipiomunicipioSiglaEstadoEntregadorServicegetEntregadorObserveValue, null, null);
	IObservableValue<String> observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
	IObservableValue<Object> bairroEntregadorServicegetEntregadorObserveValue = PojoProperties.value("bairro").observe(endereco);
	bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroEntregadorServicegetEntregadorObserveValue, null, null);
	IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
	IObservableValue<Object> enderecoEntregadorServicegetEntregadorObserveValue = PojoProperties.value("endereco").observe(endereco);
	bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoEntregadorServicegetEntregadorObserveValue, null, null);
	IObservableValue<String> observeTextTxtComplementoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
	IObservableValue<Object> complementoEntregadorServicegetEntregadorObserveValue = PojoProperties.value("complemento").observe(endereco);
	bindingContext.bindValue(observeTextTxtComplementoObserveWidget, complementoEntregadorServicegetEntregadorObserveValue, null, null);
	IObservableValue<String> observeTextReferenciasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtReferencias);
	IObservableValue<Object> referenciaEntregadorServicegetEntregadorObserveValue = PojoProperties.value("referencia").observe(endereco);
	bindingContext.bindValue(observeTextReferenciasObserveWidget, referenciaEntregadorServicegetEntregadorObserveValue, null, null);
	IObservableValue<String> observestxtIscricaoEstadualObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIscricaoEstadual);
	IObservableValue<Object> txtIscricaoEstadualServicegetEntregadorObserveValue = PojoProperties.value("inscricaoEstadual").observe(endereco);
	bindingContext.bindValue(observestxtIscricaoEstadualObserveWidget, txtIscricaoEstadualServicegetEntregadorObserveValue, null, null);

	return bindingContext;
    }

    /**
     * The web lookup runs off the UI thread. Widgets are touched only from the UIJobs scheduled
     * when the Job finishes, since SWT widgets may only be used on the UI thread.
     */
    protected void buscarCep() {
	// JOB para consultar o cep
	Job jobBuscarCep = new Job("Buscando pelo CEP...") {

	    @Override
	    protected IStatus run(IProgressMonitor mon) {
		try {
		    mon.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
		    // Looks up the CEP that the focus listener already set on the model; the result then
		    // writes its street data straight into endereco.
		    IBuscaCEP buscaCep = CEPWebService.getCep(endereco.getCep());
		    // Reports 30 + 30 of the 100 units; done() completes the monitor regardless.
		    mon.worked(30);
		    buscaCep.setLogradouroOutroEndereco(endereco);
		    mon.worked(30);
		    mon.done();
		    return Status.OK_STATUS;
		} catch (Exception e) {
		    // Any failure becomes an error status, which the listener below treats as a failed
		    // lookup.
		    return MessageHelper.createErrorStatus(e.getMessage());
		}
	    }
	};
	// A user job, so the platform shows its progress to the user while the lookup runs.
	jobBuscarCep.setUser(true);
	jobBuscarCep.schedule();
	jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
	    @Override
	    public void done(IJobChangeEvent event) {

		// UIJob para atualizar a tela
		UIJob job = new UIJob("Atualizando tela") {
		    @Override
		    public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
			    // Rebinding reads the filled Endereco back into the widgets before focus moves to
			    // Numero.
			    initDataBinding(); // atualizando tela
			    // fazendo focus no campo número
			    txtNumero.forceFocus();
			    return Status.OK_STATUS;
			} catch (Exception e) {
			    return MessageHelper.createErrorStatus(e.getMessage());
			}
		    }
		};

		if (event.getResult().isOK()) {
		    job.schedule();
		} else {
		    // Failure path: clears the municipality and district so values from an earlier address
		    // do not stay next to the new CEP.
		    new UIJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
			    // não atualiza o databind se o txtMunicipio
			    // e txtBairro estiverem nulo ou disposed
			    if (txtMunicipio == null || txtBairro == null || txtMunicipio.isDisposed() || txtBairro.isDisposed())
				return Status.CANCEL_STATUS;
			    // txtMunicipio is bound with SWT.NONE, so clearing its text does not reach the
			    // model; municipio is nulled through the bean property so the rebind below does
			    // not bring the old name back. txtBairro is Modify-bound, so its setText clears
			    // the model too.
			    txtMunicipio.setText("");
			    PojoProperties.value("municipio").observe(endereco).setValue(null);
			    txtBairro.setText("");
			    initDataBinding();
			    // Selecting the whole CEP lets the user type a new one straight over it.
			    txtCep.selectAll();
			    return Status.OK_STATUS;
			}
		    }.schedule();
		}
	    }
	});
    }

    /**
     * With the client constructor, this is the address from novoEndereco; this dialog does not add
     * it to the client's list itself.
     */
    public Endereco getEndereco() {
	return endereco;
    }
}
