/*
 * Gathers the data for closing a manifest by hand (access key, authorization protocol,
 * environment, issue date and closing municipality) into an EncerraManifestoManual object.
 * createDialogArea lays the widgets out in a three-column grid and only then calls
 * initDataBinding, which ties each widget to a property of that object, so edits update the object
 * directly. The municipality text field also gets a MunicipioAutoComplete whose target is the same
 * object. okPressed validates the object and closes only when validation passes; the caller then
 * reads it with getEncerrarManual.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import java.util.Date;

import javax.validation.constraints.NotNull;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

public class EncerrarManifestoManualDialog extends VelvonorDialog {
	private DataBindingContext bindingContext;
	/**
	 * Created along with the dialog, so its field initializers (environment from the company
	 * preference, emitter from the logged company) run when the dialog is constructed, before any
	 * widget exists.
	 */
	private EncerraManifestoManual encerrarManual = new EncerraManifestoManual();
	private Text txtChaveDeAcesso;
	private Text txtNumeroProtocolo;
	private Text txtMunicipioEncerramento;
	private Label lblChaveDeAcesso;
	private Label lblNumProtocolo;
	private Label lblAmbienteDeEmisso;
	private ComboViewer cvAmbiente;
	private Label lblMunicpioDeEncerramento;
	private Combo comboAmbiente;
	private Text txtDataEmissao;
	private DateChooserComboAdapter dtEmissao;
	private Date dataEmissao = new Date();
	
	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Three columns per row: label, field and spacer; single-width fields are followed by an
		// empty Label so the rows stay aligned.
		container.setLayout(new GridLayout(3, false));

		lblChaveDeAcesso = new Label(container, SWT.NONE);
		lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcesso.setText("Chave de acesso");

		txtChaveDeAcesso = new Text(container, SWT.BORDER);
		txtChaveDeAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtChaveDeAcesso.setMessage("Chave de acesso do manifesto a ser encerrado");
		txtChaveDeAcesso.setToolTipText("Deverá ser informada a chave de acesso do manifesto que foi autorizado (44 caracteres)");

		lblNumProtocolo = new Label(container, SWT.NONE);
		lblNumProtocolo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumProtocolo.setText("Número do protocolo ");

		txtNumeroProtocolo = new Text(container, SWT.BORDER);
		// Kept narrow for the 15-character protocol that the tooltip and the @Length rule ask for.
		GridData gd_txtNumeroProtocolo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtNumeroProtocolo.widthHint = 133;
		txtNumeroProtocolo.setLayoutData(gd_txtNumeroProtocolo);
		txtNumeroProtocolo.setMessage("Protocolo de Autorização");
		txtNumeroProtocolo.setToolTipText("Número do protocolo de autorização do manifesto (15 caracteres)");

		new Label(container, SWT.NONE);

		lblAmbienteDeEmisso = new Label(container, SWT.NONE);
		lblAmbienteDeEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAmbienteDeEmisso.setText("Ambiente de emissão");

		cvAmbiente = new ComboViewer(container, SWT.READ_ONLY);
		cvAmbiente.setContentProvider(ArrayContentProvider.getInstance());
		cvAmbiente.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AmbienteManifestoEnum) element).getDescricao();
			}
		});
		// The combo lists every AmbienteManifestoEnum constant, labelled by its description.
		cvAmbiente.setInput(AmbienteManifestoEnum.values());
		
		comboAmbiente = cvAmbiente.getCombo();
		GridData gd_comboAmbiente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		comboAmbiente.setLayoutData(gd_comboAmbiente);
		// Only a visual default: the binding created in initDataBinding first copies the model's
		// ambiente into the combo and so overwrites this selection.
		comboAmbiente.select(0);

		new Label(container, SWT.NONE);

		Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data de emissão");
				
				dtEmissao = new DateChooserComboAdapter(container, SWT.BORDER, true);
				dtEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		new Label(container, SWT.NONE);

		lblMunicpioDeEncerramento = new Label(container, SWT.NONE);
		lblMunicpioDeEncerramento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicpioDeEncerramento.setText("Município de encerramento");

		txtMunicipioEncerramento = new Text(container, SWT.BORDER);
		txtMunicipioEncerramento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtMunicipioEncerramento.setMessage("Município de encerramento");
		txtMunicipioEncerramento.setToolTipText("Município onde foi encerrado o manifesto");

		// Attaches autocomplete with encerrarManual as its target; that object's
		// setMunicipioAutoComplete writes municipioEncerramento, the field the validation checks.
		new MunicipioAutoComplete(txtMunicipioEncerramento, encerrarManual);

		// Has to run after every bound widget exists, since the observables wrap those widget
		// references.
		initDataBinding();

		return container;

	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(520, 310);
	}

	/**
	 * A ValidationException leaves the dialog open with its message in the title area; only a
	 * valid object reaches super.okPressed.
	 */
	@Override
	protected void okPressed() {
		try {
			validar(encerrarManual);
		} catch (ValidationException ex) {
			setErrorMessage(ex.getMessage());
			return;
		}
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Encerramento manual de MDF-e";
	}

	@Override
	public String getMessageDialog() {
		return "Informe todos os dados para que seja feito o encerramento manual do manifesto";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("funcoes/transmitir32.png");
	}

	public EncerraManifestoManual getEncerrarManual() {
		return encerrarManual;
	}
	/**
	 * Binds widgets to properties of encerrarManual by name through PojoProperties, so each string
	 * must match a getter/setter pair in EncerraManifestoManual, for example "chaveAcesso" to
	 * getChaveAcesso/setChaveAcesso. Null strategies mean the default two-way update, and the
	 * first sync copies model values into the widgets.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.Modify makes the model follow every keystroke rather than waiting for focus loss.
		IObservableValue<String> observeTextTxtChaveDeAcessoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveDeAcesso);
		IObservableValue<Object> chaveAcessoEncerrarManualObserveValue = PojoProperties.value("chaveAcesso").observe(encerrarManual);
		bindingContext.bindValue(observeTextTxtChaveDeAcessoObserveWidget, chaveAcessoEncerrarManualObserveValue, null, null);

		IObservableValue<String> observeTextTxtNumeroProtocoloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroProtocolo);
		IObservableValue<Object> numeroProtocoloEncerrarManualObserveValue = PojoProperties.value("numeroProtocolo").observe(encerrarManual);
		bindingContext.bindValue(observeTextTxtNumeroProtocoloObserveWidget, numeroProtocoloEncerrarManualObserveValue, null, null);

		// Observes the viewer's single selection, so the model receives the enum constant itself
		// rather than its label.
		IObservableValue<Object> observeTextComboAmbienteObserveWidget = ViewerProperties.singleSelection().observe(cvAmbiente);
		IObservableValue<Object> ambienteEncerrarManualObserveValue = PojoProperties.value("ambiente").observe(encerrarManual);
		bindingContext.bindValue(observeTextComboAmbienteObserveWidget, ambienteEncerrarManualObserveValue, null, null);

		IObservableValue<String> observeTextTxtMunicipioEncerramentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipioEncerramento);
		IObservableValue<Object> municipioEncerramentoEncerrarManualObserveValue = PojoProperties.value("municipioEncerramento").observe(encerrarManual);
		bindingContext.bindValue(observeTextTxtMunicipioEncerramentoObserveWidget, municipioEncerramentoEncerrarManualObserveValue, null, null);
		
		// A custom observable wraps the date widget so its Date value can be bound like the other
		// fields.
		IObservableValue<java.util.Date> txtDataEmissaoObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(dtEmissao);
		IObservableValue<Object> encerrarManualGetDataEmissaoObserveValue = PojoProperties.value("dataEmissao").observe(encerrarManual);
		bindingContext.bindValue(txtDataEmissaoObserveTextObserveWidget, encerrarManualGetDataEmissaoObserveValue, null, null);
		
		return bindingContext;
	}

	/**
	 * Holds the manual closure data; its annotations are the rules the validation checks, and as
	 * the autocomplete target it shares the municipality field with the binding. As a non-static
	 * inner class, each instance keeps a reference to its enclosing dialog.
	 */
	public class EncerraManifestoManual implements IMunicipioAutoComplete {

		@NotEmpty(message = "Informe a chave de acesso")
		@Length(min = 44, max = 44, message = "A chave de acesso deve contér 44 caracteres")
		private String chaveAcesso;

		/**
		 * Same pattern for the protocol, with exactly 15 characters.
		 */
		@NotEmpty(message = "Informe o número do protocolo")
		@Length(min = 15, max = 15, message = "O protocolo deve contér 15 caracteres")
		private String numeroProtocolo;

		@NotNull(message = "Informe o município de encerramento")
		private Municipio municipioEncerramento;

		/**
		 * Defaults to the MDF-e environment in the logged company's preferences, read once when
		 * the object is built.
		 */
		@NotNull(message = "Informe o ambiente")
		private AmbienteManifestoEnum ambiente = PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe();

		/**
		 * Not bound to any widget; its value comes from the logged company at construction or from
		 * the five-argument constructor.
		 */
		@NotNull(message = "O emitente deve ser informado")
		private ClienteFornecedor emitente = EmpresaHelper.getEmpresaLogada().getCliFor();

		/**
		 * Carries no constraint, so validation accepts a missing issue date.
		 */
		private Date dataEmissao;

		public EncerraManifestoManual() {
		}
		
		/**
		 * Field initializers still run before this body, so the preference and company lookups
		 * happen even though ambiente and emitente are then overwritten; dataEmissao stays null.
		 */
		public EncerraManifestoManual(String chaveAcesso, String numeroProtocolo, Municipio municipioEncerramento, AmbienteManifestoEnum ambiente, ClienteFornecedor emitente) {
			this.chaveAcesso = chaveAcesso;
			this.numeroProtocolo = numeroProtocolo;
			this.municipioEncerramento = municipioEncerramento;
			this.ambiente = ambiente;
			this.emitente = emitente;
		}

		public String getChaveAcesso() {
			return chaveAcesso;
		}

		public void setChaveAcesso(String chaveAcesso) {
			this.chaveAcesso = chaveAcesso;
		}

		public String getNumeroProtocolo() {
			return numeroProtocolo;
		}

		public void setNumeroProtocolo(String numeroProtocolo) {
			this.numeroProtocolo = numeroProtocolo;
		}

		public Municipio getMunicipioEncerramento() {
			return municipioEncerramento;
		}

		public void setMunicipioEncerramento(Municipio municipioEncerramento) {
			this.municipioEncerramento = municipioEncerramento;
		}

		public AmbienteManifestoEnum getAmbiente() {
			return ambiente;
		}

		public void setAmbiente(AmbienteManifestoEnum ambiente) {
			this.ambiente = ambiente;
		}

		public ClienteFornecedor getEmitente() {
			return emitente;
		}

		public void setEmitente(ClienteFornecedor emitente) {
			this.emitente = emitente;
		}

		@Override
		public Municipio getMunicipioAutoComplete() {
			return this.municipioEncerramento;
		}

		@Override
		public void setMunicipioAutoComplete(Municipio municipioAutoComplete) {
			this.municipioEncerramento = municipioAutoComplete;
		}

		public Date getDataEmissao() {
			return dataEmissao;
		}

		public void setDataEmissao(Date dataEmissao) {
			this.dataEmissao = dataEmissao;
		}
	}
}
