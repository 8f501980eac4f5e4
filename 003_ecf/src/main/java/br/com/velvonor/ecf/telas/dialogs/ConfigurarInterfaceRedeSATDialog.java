/*
 * Edits a ConfiguracaoRedeSat in place: the network type, interface, fixed-address fields and
 * proxy settings are each bound to a property of that one object, so typing changes the object at
 * once. Choosing interface IPFIX enables the five address fields, and choosing any proxy other
 * than NENHUM enables the four proxy fields; disabling a group also blanks its text. OK runs
 * validar and then per-field completeness checks, keeping the dialog open and showing every
 * message together on failure. Cancel and the window close both call
 * EntityManagerHelper.revertChanges before closing, because the bound object already holds
 * whatever was typed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.ConfiguracaoRedeSat;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.InterfaceRedeSatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.ProxySatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.TipoRedeSatEnum;
import br.com.velvonor.ecf.telas.widgets.NumberDotTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedIpText;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Callers build it with the object to edit and read that same instance back through
 * getConfiguracaoRedeSat after OK; createDialogArea must run before initDataBindings because the
 * bindings observe the widgets it creates.
 */
public class ConfigurarInterfaceRedeSATDialog extends VelvonorDialog {
	/**
	 * Holds the twelve widget-to-model bindings made in initDataBindings; null until
	 * createDialogArea has run.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Toolkit used to draw the Proxy section and adapt its widgets; built on the default Display
	 * when the dialog object is created.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The object under edit, shared with the caller; every binding reads from and writes to this
	 * instance, and both selection listeners read proxySat and interfaceRede from it rather than
	 * from the combos.
	 */
	private ConfiguracaoRedeSat configuracaoRedeSat;
	private Text txtIp;
	private Text txtMascaraRede;
	private Text txtGateway;
	private Text txtDnsPrimario;
	private Text txtDnsSecundario;
	private Text txtIpProxy;
	private Text txtPortaProxy;
	private Text txtUsuarioPRoxy;
	private Text txtSenhaProxy;
	private ComboViewer cvTipoRede;
	private ComboViewer cvProxy;
	private ComboViewer cvInterface;

	/**
	 * Keeps the given object without copying it; proxySat and interfaceRede are compared with
	 * equals when the area is built, so both must be non-null by then.
	 */
	public ConfigurarInterfaceRedeSATDialog(ConfiguracaoRedeSat configuracaoRedeSat) {
		this.configuracaoRedeSat = configuracaoRedeSat;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		// Five columns: label, field, an empty spacer label, and two columns taken by the Proxy
		// section, which spans seven rows so each left-hand row from Tipo de Rede to DNS
		// Secundário sits beside it.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblTipoDeRede = new Label(container, SWT.NONE);
		lblTipoDeRede.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblTipoDeRede.setText("Tipo de Rede");

		cvTipoRede = new ComboViewer(container, SWT.READ_ONLY);
		Combo comboTipoRede = cvTipoRede.getCombo();

		cvTipoRede.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRede.setInput(TipoRedeSatEnum.values());
		cvTipoRede.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				TipoRedeSatEnum e = (TipoRedeSatEnum) element;
				return e.getDescricao();
			}
		});
		comboTipoRede.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Display only: the network type is shown through its binding but cannot be changed in
		// this dialog.
		comboTipoRede.setEnabled(false);
		// Spacer filling the third column so the Proxy section starts in the fourth.
		new Label(container, SWT.NONE);

		Section sctnProxy = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnProxy.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 7));
		formToolkit.paintBordersFor(sctnProxy);
		sctnProxy.setText("Proxy");
		sctnProxy.setExpanded(true);

		Composite compositeProxy = formToolkit.createComposite(sctnProxy, SWT.NONE);
		formToolkit.paintBordersFor(compositeProxy);
		sctnProxy.setClient(compositeProxy);
		compositeProxy.setLayout(new GridLayout(2, false));

		Label lblProxy = new Label(compositeProxy, SWT.NONE);
		lblProxy.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblProxy.setText("Proxy");

		cvProxy = new ComboViewer(compositeProxy, SWT.READ_ONLY);
		Combo comboProxy = cvProxy.getCombo();
		comboProxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the model, not the combo, so it depends on the selection binding having
				// already copied the new choice into configuracaoRedeSat; for example, choosing
				// NENHUM disables the four proxy fields and blanks them, and the blank text flows
				// back into the model through the Modify bindings.
				habilitarDesabilitarCamposProxy(!configuracaoRedeSat.getProxySat().equals(ProxySatEnum.NENHUM));
			}
		});

		cvProxy.setContentProvider(ArrayContentProvider.getInstance());
		cvProxy.setInput(ProxySatEnum.values());
		cvProxy.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				ProxySatEnum e = (ProxySatEnum) element;
				return e.getDescricao();
			}
		});
		Label lblIpDoProxy = new Label(compositeProxy, SWT.NONE);
		lblIpDoProxy.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblIpDoProxy.setText("IP");

		txtIpProxy = new VelvonorFormattedIpText(compositeProxy, SWT.BORDER, true).getControl();
		txtIpProxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblPortaDoProxy = new Label(compositeProxy, SWT.NONE);
		lblPortaDoProxy.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblPortaDoProxy.setText("Porta");

		txtPortaProxy = new NumberDotTextField(compositeProxy);
		txtPortaProxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// At most five characters, enough for ports up to 65535; okPressed checks this field only
		// for being blank.
		txtPortaProxy.setTextLimit(5);
		formToolkit.adapt(txtPortaProxy, true, true);

		Label lblProxyUsuario = new Label(compositeProxy, SWT.NONE);
		lblProxyUsuario.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProxyUsuario, true, true);
		lblProxyUsuario.setText("Usu\u00E1rio");

		txtUsuarioPRoxy = new Text(compositeProxy, SWT.BORDER);
		txtUsuarioPRoxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtUsuarioPRoxy.setTextLimit(64);
		formToolkit.adapt(txtUsuarioPRoxy, true, true);

		Label lblSenhaProxy = new Label(compositeProxy, SWT.NONE);
		lblSenhaProxy.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSenhaProxy, true, true);
		lblSenhaProxy.setText("Senha");

		// Masked entry; its text still binds to senhaProxy like the other fields.
		txtSenhaProxy = new Text(compositeProxy, SWT.BORDER | SWT.PASSWORD);
		txtSenhaProxy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtSenhaProxy.setTextLimit(64);
		formToolkit.adapt(txtSenhaProxy, true, true);

		Label lblInterface = new Label(container, SWT.NONE);
		lblInterface.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblInterface.setText("Interface");

		cvInterface = new ComboViewer(container, SWT.READ_ONLY);
		Combo comboInterface = cvInterface.getCombo();
		cvInterface.setContentProvider(ArrayContentProvider.getInstance());
		cvInterface.setInput(InterfaceRedeSatEnum.values());
		cvInterface.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				InterfaceRedeSatEnum e = (InterfaceRedeSatEnum) element;
				return e.getDescricao();
			}
		});
		comboInterface.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboInterface.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only IPFIX enables the address fields; any other interface disables and clears
				// IP, mask, gateway and both DNS entries, which also empties those model
				// properties through the bindings.
				habilitarDesabilitarCamposRede(configuracaoRedeSat.getInterfaceRede().equals(InterfaceRedeSatEnum.IPFIX));
			}
		});
		new Label(container, SWT.NONE);

		Label lblIp = new Label(container, SWT.NONE);
		lblIp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblIp.setText("IP");

		txtIp = new VelvonorFormattedIpText(container, SWT.BORDER, true).getControl();
		txtIp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(container, SWT.NONE);

		Label lblMascareDeRede = new Label(container, SWT.NONE);
		lblMascareDeRede.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblMascareDeRede.setText("Mascare de Rede");

		txtMascaraRede = new VelvonorFormattedIpText(container, SWT.BORDER, true).getControl();
		txtMascaraRede.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(container, SWT.NONE);

		Label lblGateway = new Label(container, SWT.NONE);
		lblGateway.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblGateway.setText("Gateway");

		txtGateway = new VelvonorFormattedIpText(container, SWT.BORDER, true).getControl();
		txtGateway.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(container, SWT.NONE);

		Label lblDnsPrimario = new Label(container, SWT.NONE);
		lblDnsPrimario.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblDnsPrimario.setText("DNS Prim\u00E1rio");

		txtDnsPrimario = new VelvonorFormattedIpText(container, SWT.BORDER, true).getControl();
		txtDnsPrimario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(container, SWT.NONE);

		Label lblDnsSecundrio = new Label(container, SWT.NONE);
		lblDnsSecundrio.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblDnsSecundrio.setText("DNS Secund\u00E1rio");

		txtDnsSecundario = new VelvonorFormattedIpText(container, SWT.BORDER, true).getControl();
		txtDnsSecundario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		new Label(container, SWT.NONE);
		// Sets the initial enabled state from the values the object arrived with; this runs before
		// initDataBindings, so blanking widgets here does not touch the model, and each binding
		// then fills its widget from the model.
		habilitarDesabilitarCamposProxy(!configuracaoRedeSat.getProxySat().equals(ProxySatEnum.NENHUM));
		habilitarDesabilitarCamposRede(configuracaoRedeSat.getInterfaceRede().equals(InterfaceRedeSatEnum.IPFIX));

		// Must come after every widget exists, since each binding observes a field assigned above.
		initDataBindings();
		return area;
	}

	@Override
	protected void okPressed() {
		try {

			// Collects one line per failed check so the user sees every problem in a single
			// dialog.
			StringBuilder erro = new StringBuilder();

			// A ValidationException from validar goes straight to the catch, so the field checks
			// below are skipped in that case.
			validar(configuracaoRedeSat);

			if (configuracaoRedeSat.getInterfaceRede().equals(InterfaceRedeSatEnum.IPFIX)) {
				if (StringUtils.isBlank(configuracaoRedeSat.getIp()) || configuracaoRedeSat.getIp().trim().length() < 15) {
					erro.append("Informe o IP completo. Ex: 192.168.000.007").append("\n");
				}
				if (StringUtils.isBlank(configuracaoRedeSat.getMascaraRede()) || configuracaoRedeSat.getMascaraRede().trim().length() < 15) {
					erro.append("Informe a m\u00E1scara completo. Ex: 255.255.255.000").append("\n");
				}
				if (StringUtils.isBlank(configuracaoRedeSat.getGateway()) || configuracaoRedeSat.getGateway().trim().length() < 15) {
					erro.append("Informe o Gateway completo. Ex: 192.168.000.002").append("\n");
				}
				if (StringUtils.isBlank(configuracaoRedeSat.getDnsPrimario()) || configuracaoRedeSat.getDnsPrimario().trim().length() < 15) {
					erro.append("Informe o DNS prim\u00E1rio completo. Ex: 008.008.008.008").append("\n");
				}
				if (StringUtils.isBlank(configuracaoRedeSat.getDnsSecundario()) || configuracaoRedeSat.getDnsSecundario().trim().length() < 15) {
					erro.append("Informe o DNS secund\u00E1rio completo. Ex: 008.008.004.004").append("\n");
				}
			}

			// Proxy fields are required whenever any proxy option other than NENHUM is chosen; the
			// IP must be full length, while port, user and password need only be non-blank.
			if (!configuracaoRedeSat.getProxySat().equals(ProxySatEnum.NENHUM)) {
				if (StringUtils.isBlank(configuracaoRedeSat.getIpProxy()) || configuracaoRedeSat.getIpProxy().trim().length() < 15) {
					erro.append("Informe o IP do Proxy completo. Ex: 192.168.000.007").append("\n");
				}
				if (StringUtils.isBlank(configuracaoRedeSat.getPortaProxy())) {
					erro.append("Informe a Porta do Proxy").append("\n");
				}
				if (StringUtils.isBlank(configuracaoRedeSat.getUsuarioProxy())) {
					erro.append("Informe o usu\u00E1rio do Proxy").append("\n");
				}
				if (StringUtils.isBlank(configuracaoRedeSat.getSenhaProxy())) {
					erro.append("Informe a senha do usu\u00E1rio do Proxy").append("\n");
				}
			}

			if (erro.length() > 0) {
				// Thrown into the catch below rather than out of the method, turning the
				// accumulated lines into the validation dialog's message.
				throw new ValidationException(erro.toString(), null);
			}

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			// Returning before super.okPressed keeps the dialog open with the user's edits still
			// in the model.
			return;
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// The bindings have already written edits into configuracaoRedeSat, so leaving without OK
		// calls EntityManagerHelper.revertChanges before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Same revert as Cancel, for closing through the window frame, which in JFace does not
		// pass through cancelPressed.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();
	}

	private void habilitarDesabilitarCamposRede(boolean habilitar) {
		// Clears any title-area error message each time a group is toggled.
		setErrorMessage(null);
		txtIp.setEnabled(habilitar);
		txtMascaraRede.setEnabled(habilitar);
		txtGateway.setEnabled(habilitar);
		txtDnsPrimario.setEnabled(habilitar);
		txtDnsSecundario.setEnabled(habilitar);
		// Clears only on disable; enabling leaves whatever text is present.
		if (!habilitar) {
			limparCamposRede();
		}
	}

	private void habilitarDesabilitarCamposProxy(boolean habilitar) {
		setErrorMessage(null);
		txtIpProxy.setEnabled(habilitar);
		txtPortaProxy.setEnabled(habilitar);
		txtUsuarioPRoxy.setEnabled(habilitar);
		txtSenhaProxy.setEnabled(habilitar);
		if (!habilitar) {
			limparCamposProxy();
		}
	}

	/**
	 * Each setText fires SWT.Modify, so once bindings exist the matching model properties become
	 * empty strings as well.
	 */
	private void limparCamposRede() {
		txtIp.setText("");
		txtMascaraRede.setText("");
		txtGateway.setText("");
		txtDnsPrimario.setText("");
		txtDnsSecundario.setText("");
	}

	/**
	 * Same as limparCamposRede for the proxy group, blanking ipProxy, portaProxy, usuarioProxy and
	 * senhaProxy in the model through their bindings.
	 */
	private void limparCamposProxy() {
		txtIpProxy.setText("");
		txtPortaProxy.setText("");
		txtUsuarioPRoxy.setText("");
		txtSenhaProxy.setText("");
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, 490 wide by 379 high.
		return new Point(490, 379);
	}

	@Override
	public String getTitleDialog() {
		return "Configurar Rede SAT";
	}

	@Override
	public String getMessageDialog() {
		return "Configure a interface da rede do equipamento SAT";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("funcoes/ethernet32.png");
	}

	/**
	 * Returns the instance given to the constructor, which holds the edits once OK has been
	 * accepted.
	 */
	public ConfiguracaoRedeSat getConfiguracaoRedeSat() {
		return configuracaoRedeSat;
	}

	/**
	 * Twelve two-way bindings with default update strategies: three combo selections to the enum
	 * properties tipoRede, interfaceRede and proxySat, and nine text fields. On creation each
	 * binding copies the model value into its widget; PojoProperties does not listen to the
	 * object, so later changes made to it outside the dialog are not shown.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		// The raw cast adapts the viewer's single-selection observable to the bindValue signature;
		// the same pattern repeats for the interface and proxy combos.
		IObservableValue observeTextComboTipoRedeObserveWidget = (IObservableValue) ViewerProperties.singleSelection().observe(cvTipoRede);
		IObservableValue<Object> tipoRedeConfiguracaoRedeSatObserveValue = PojoProperties.value("tipoRede").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextComboTipoRedeObserveWidget, tipoRedeConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue observeTextComboInterfaceObserveWidget = (IObservableValue) ViewerProperties.singleSelection().observe(cvInterface);
		IObservableValue<Object> interfaceRedeConfiguracaoRedeSatObserveValue = PojoProperties.value("interfaceRede")
				.observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextComboInterfaceObserveWidget, interfaceRedeConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue observeTextComboProxyObserveWidget = (IObservableValue) ViewerProperties.singleSelection().observe(cvProxy);
		IObservableValue<Object> proxySatConfiguracaoRedeSatObserveValue = PojoProperties.value("proxySat").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextComboProxyObserveWidget, proxySatConfiguracaoRedeSatObserveValue, null, null);
		// From here on each text field is observed on SWT.Modify, so every keystroke and every
		// setText reaches the model immediately.
		IObservableValue<String> observeTextTxtIpObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIp);
		IObservableValue<Object> ipConfiguracaoRedeSatObserveValue = PojoProperties.value("ip").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtIpObserveWidget, ipConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtMascaraRedeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMascaraRede);
		IObservableValue<Object> mascaraRedeConfiguracaoRedeSatObserveValue = PojoProperties.value("mascaraRede").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtMascaraRedeObserveWidget, mascaraRedeConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtGatewayObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGateway);
		IObservableValue<Object> gatewayConfiguracaoRedeSatObserveValue = PojoProperties.value("gateway").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtGatewayObserveWidget, gatewayConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtDnsPrimarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDnsPrimario);
		IObservableValue<Object> dnsPrimarioConfiguracaoRedeSatObserveValue = PojoProperties.value("dnsPrimario").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtDnsPrimarioObserveWidget, dnsPrimarioConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtDnsSecundarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDnsSecundario);
		IObservableValue<Object> dnsSecundarioConfiguracaoRedeSatObserveValue = PojoProperties.value("dnsSecundario").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtDnsSecundarioObserveWidget, dnsSecundarioConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtIpProxyObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIpProxy);
		IObservableValue<Object> ipProxyConfiguracaoRedeSatObserveValue = PojoProperties.value("ipProxy").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtIpProxyObserveWidget, ipProxyConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtPortaProxyObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPortaProxy);
		IObservableValue<Object> portaProxyConfiguracaoRedeSatObserveValue = PojoProperties.value("portaProxy").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtPortaProxyObserveWidget, portaProxyConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioPRoxyObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioPRoxy);
		IObservableValue<Object> usuarioProxyConfiguracaoRedeSatObserveValue = PojoProperties.value("usuarioProxy").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtUsuarioPRoxyObserveWidget, usuarioProxyConfiguracaoRedeSatObserveValue, null, null);
		IObservableValue<String> observeTextTxtSenhaProxyObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSenhaProxy);
		IObservableValue<Object> senhaProxyConfiguracaoRedeSatObserveValue = PojoProperties.value("senhaProxy").observe(configuracaoRedeSat);
		bindingContext.bindValue(observeTextTxtSenhaProxyObserveWidget, senhaProxyConfiguracaoRedeSatObserveValue, null, null);
		return bindingContext;
	}
}
