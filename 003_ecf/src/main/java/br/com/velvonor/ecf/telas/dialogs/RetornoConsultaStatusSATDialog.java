/*
 * Shows, read-only, the operating status that a SAT fiscal device returned, in a dialog built with
 * SWT and Eclipse Forms. The constructor keeps the status object and builds the main section title
 * from the SAT helper. createDialogArea lays out labelled text fields in a grid and three titled
 * sections, then calls initDataBinding as its last step. initDataBinding ties each field to one
 * property of the status object through JFace data binding, so values reach the widgets when the
 * bindings are made rather than through setText calls. The title, message, icon and initial size
 * are handed to the superclass through overrides.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoConsultaStatusOperacionalSAT;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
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

/**
 * Widgets are kept in fields because initDataBinding runs after createDialogArea has built them
 * and must observe each one. The status object passed to the constructor is the only model behind
 * every binding.
 */
public class RetornoConsultaStatusSATDialog extends VelvonorDialog
{
	/**
	 * Holds every binding made in initDataBinding. Each call of that method replaces it with a new
	 * context.
	 */
	protected DataBindingContext	bindingContext;
	/**
	 * Built when the dialog object is constructed, on the default display, which SWT creates if
	 * none exists yet. It creates the three sections and their client composites, and its adapt
	 * calls give most widgets the toolkit's colors and focus tracking.
	 */
	private final FormToolkit		formToolkit		= new FormToolkit(Display.getDefault());
	/**
	 * The model read by every binding. Its properties are looked up by name through
	 * PojoProperties, so the compiler does not check that those names match the getters of its
	 * class.
	 */
	private RetornoConsultaStatusOperacionalSAT retornoConsultaStatus;
	/**
	 * Either the manufacturer and the model description joined by " - ", or an empty string when
	 * the SAT lookup throws.
	 */
	private String tituloSectionPrincipal;
	/**
	 * Text fields, one for each displayed status value. Each is assigned in createDialogArea and
	 * bound in initDataBinding, so none is usable before the dialog area exists.
	 */
	private Text txtNumeroSerie;
	private Text txtEnderecoIp;
	private Text txtMascara;
	private Text txtGateway;
	private Text txtDns1;
	private Text txtDns2;
	private Text txtTipoRede;
	private Text txtEnderecoMac;
	private Text txtNivelBateria;
	private Text txtMemoriaTotal;
	private Text txtMemoriaUsada;
	private Text txtVersaoSoftware;
	private Text txtVersaoXml;
	/**
	 * Shown in bold. Its text comes from estadoOperacao.descricao and its foreground color from
	 * estadoOperacao.cor.
	 */
	private Text txtEstadoOperacao;
	/**
	 * Shown in bold. Its text and its foreground color both come from the statusRede property.
	 */
	private Text txtStatusRede;
	private Text txtNumeroSequencialInicial;
	private Text txtNumeroSequencialFinal;
	/**
	 * Sequence number of the last CF-e. It is disabled rather than made read-only, unlike the
	 * fields in the first two groups.
	 */
	private Text txtUltimoCfeSat;
	/**
	 * Filled through the timestamp strategies from DataBindHelper instead of the default
	 * conversion.
	 */
	private Text txtDataHoraUltimoCfe;
	/**
	 * This field and the next one are filled through the date strategies from DataBindHelper.
	 */
	private Text txtEmissaoCertificado;
	private Text txtVencimentoCertificado;

	/**
	 * Create the dialog.
	 * @param retornoConsultaStatus
	 */
	public RetornoConsultaStatusSATDialog(RetornoConsultaStatusOperacionalSAT retornoConsultaStatus)
	{
		// Stored for initDataBinding. The constructor does nothing else with it and does not read
		// any of its values.
		this.retornoConsultaStatus = retornoConsultaStatus;
		try
		{
			// getSat is called twice, once for the manufacturer and once for the model. For
			// manufacturer A and model description B the title becomes "A - B". If either call
			// throws CupomFiscalSATException, the assignment is abandoned and control moves to the
			// catch block.
			this.tituloSectionPrincipal = SatFiscalHelper.getSat().getFabricante() + " - " + SatFiscalHelper.getSat().getModeloSat().getDescricao();
		}catch(CupomFiscalSATException e)
		{
			// Construction still succeeds when the SAT cannot be read; the main section title is
			// just blank.
			this.tituloSectionPrincipal = "";
		}
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass area is the parent of everything built here, and it is also what this
		// method returns.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Four columns: label, field, label, field. Each Label/Text pair fills two cells, so
		// widgets are placed strictly in creation order. Inserting or removing one widget shifts
		// every widget after it.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Passes the title computed in the constructor to the superclass. This is an empty string
		// when the SAT lookup failed.
		setTituloSection(tituloSectionPrincipal);
		
		// This label and its field are not passed to formToolkit.adapt, unlike the rest of the
		// grid, so they keep the plain dialog colors.
		Label lblNumeroDeSerie = new Label(container, SWT.NONE);
		lblNumeroDeSerie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumeroDeSerie.setText("Número de série");
		
		txtNumeroSerie = new Text(container, SWT.BORDER);
		txtNumeroSerie.setEditable(false);
		txtNumeroSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Two empty labels fill columns three and four. The serial number therefore sits alone on
		// the first row, and the battery level starts row two.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblNvelDaBateria = new Label(container, SWT.NONE);
		lblNvelDaBateria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// adapt(control, true, true) applies the toolkit's colors and turns on focus and keyboard
		// tracking for the control.
		formToolkit.adapt(lblNvelDaBateria, true, true);
		lblNvelDaBateria.setText("Nível da bateria");
		
		txtNivelBateria = new Text(container, SWT.BORDER);
		txtNivelBateria.setEditable(false);
		txtNivelBateria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNivelBateria, true, true);
		
		// Right half of row two, beside the battery level.
		Label lblEstadoOperacao = new Label(container, SWT.NONE);
		lblEstadoOperacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstadoOperacao, true, true);
		lblEstadoOperacao.setText("Estado operação");
		
		txtEstadoOperacao = new Text(container, SWT.BORDER);
		// Bold so the state stands out. Its color is set later by the estadoOperacao.cor binding,
		// not here.
		txtEstadoOperacao.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtEstadoOperacao.setEditable(false);
		txtEstadoOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEstadoOperacao, true, true);
		
		// The remaining pairs go two per row: total memory beside software version, then used
		// memory beside XML version.
		Label lblMemoriaTotal = new Label(container, SWT.NONE);
		lblMemoriaTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMemoriaTotal, true, true);
		lblMemoriaTotal.setText("Memória total");
		
		txtMemoriaTotal = new Text(container, SWT.BORDER);
		txtMemoriaTotal.setEditable(false);
		txtMemoriaTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMemoriaTotal, true, true);
		
		Label lblVersoSoftware = new Label(container, SWT.NONE);
		lblVersoSoftware.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVersoSoftware, true, true);
		lblVersoSoftware.setText("Versão Software");
		
		txtVersaoSoftware = new Text(container, SWT.BORDER);
		txtVersaoSoftware.setEditable(false);
		txtVersaoSoftware.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtVersaoSoftware, true, true);
		
		Label lblMemoriaUsada = new Label(container, SWT.NONE);
		lblMemoriaUsada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMemoriaUsada, true, true);
		lblMemoriaUsada.setText("Memória usada");
		
		txtMemoriaUsada = new Text(container, SWT.BORDER);
		txtMemoriaUsada.setEditable(false);
		txtMemoriaUsada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMemoriaUsada, true, true);
		
		Label lblVersoDoXml = new Label(container, SWT.NONE);
		lblVersoDoXml.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVersoDoXml, true, true);
		lblVersoDoXml.setText("Versão do XML");
		
		txtVersaoXml = new Text(container, SWT.BORDER);
		txtVersaoXml.setEditable(false);
		txtVersaoXml.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtVersaoXml, true, true);
		
		// Each section spans all four container columns, so it takes a full row below the paired
		// fields and the sections stack vertically.
		Section sctnConfiguracaoDeRede = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnConfiguracaoDeRede.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnConfiguracaoDeRede);
		sctnConfiguracaoDeRede.setText("Configuração de Rede");
		// A section without the EXPANDED style starts collapsed. This call shows its client, and
		// with no twistie style the user has no control to collapse it again.
		sctnConfiguracaoDeRede.setExpanded(true);
		
		// The client composite is created through the toolkit so it shares the section's colors.
		// setClient makes it the body that the section lays out under its title bar.
		Composite compositeConfiguracaoRede = formToolkit.createComposite(sctnConfiguracaoDeRede, SWT.NONE);
		formToolkit.paintBordersFor(compositeConfiguracaoRede);
		sctnConfiguracaoDeRede.setClient(compositeConfiguracaoRede);
		// Four columns again. Network type pairs with network status, and IP pairs with MAC. Mask,
		// gateway and both DNS entries then take one row each.
		compositeConfiguracaoRede.setLayout(new GridLayout(4, false));
		
		Label lblTipoDeRede = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblTipoDeRede.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDeRede, true, true);
		lblTipoDeRede.setText("Tipo de rede");
		
		txtTipoRede = new Text(compositeConfiguracaoRede, SWT.BORDER);
		txtTipoRede.setEditable(false);
		txtTipoRede.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTipoRede, true, true);
		
		Label lblStatusDaRede = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblStatusDaRede.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatusDaRede, true, true);
		lblStatusDaRede.setText("Status da rede");
		
		txtStatusRede = new Text(compositeConfiguracaoRede, SWT.BORDER);
		// Bold like the operating state, and likewise colored by a binding on statusRede.cor.
		txtStatusRede.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtStatusRede.setEditable(false);
		txtStatusRede.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtStatusRede, true, true);
		
		Label lblEndereoIp = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblEndereoIp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereoIp, true, true);
		lblEndereoIp.setText("Endereço IP");
		
		txtEnderecoIp = new Text(compositeConfiguracaoRede, SWT.BORDER);
		txtEnderecoIp.setEditable(false);
		txtEnderecoIp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEnderecoIp, true, true);
		
		Label lblEndereoMac = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblEndereoMac.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereoMac, true, true);
		lblEndereoMac.setText("Endereço MAC");
		
		txtEnderecoMac = new Text(compositeConfiguracaoRede, SWT.BORDER);
		txtEnderecoMac.setEditable(false);
		txtEnderecoMac.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEnderecoMac, true, true);
		
		Label lblMscara = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblMscara.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMscara, true, true);
		lblMscara.setText("Máscara");
		
		txtMascara = new Text(compositeConfiguracaoRede, SWT.BORDER);
		txtMascara.setEditable(false);
		txtMascara.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMascara, true, true);
		// Two empty labels pad columns three and four, which pushes the gateway to the next row.
		// The same padding follows the gateway and each DNS field.
		new Label(compositeConfiguracaoRede, SWT.NONE);
		new Label(compositeConfiguracaoRede, SWT.NONE);
		
		Label lblGateway = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblGateway.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblGateway, true, true);
		lblGateway.setText("Gateway");
		
		txtGateway = new Text(compositeConfiguracaoRede, SWT.BORDER);
		txtGateway.setEditable(false);
		txtGateway.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtGateway, true, true);
		new Label(compositeConfiguracaoRede, SWT.NONE);
		new Label(compositeConfiguracaoRede, SWT.NONE);
		
		Label lblDnsPrimrio = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblDnsPrimrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDnsPrimrio, true, true);
		lblDnsPrimrio.setText("DNS Primário");
		
		txtDns1 = new Text(compositeConfiguracaoRede, SWT.BORDER);
		txtDns1.setEditable(false);
		txtDns1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDns1, true, true);
		new Label(compositeConfiguracaoRede, SWT.NONE);
		new Label(compositeConfiguracaoRede, SWT.NONE);
		
		Label lblDnsSecundrio = new Label(compositeConfiguracaoRede, SWT.NONE);
		lblDnsSecundrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDnsSecundrio, true, true);
		lblDnsSecundrio.setText("DNS Secundário");
		
		txtDns2 = new Text(compositeConfiguracaoRede, SWT.BORDER);
		txtDns2.setEditable(false);
		txtDns2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDns2, true, true);
		new Label(compositeConfiguracaoRede, SWT.NONE);
		new Label(compositeConfiguracaoRede, SWT.NONE);
		
		
		// Second full-width section, holding the number and date/time of the last CF-e.
		Section sctnUltimoCfeSat = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnUltimoCfeSat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnUltimoCfeSat);
		sctnUltimoCfeSat.setText("Último CF-e SAT");
		sctnUltimoCfeSat.setExpanded(true);
		
		Composite compositeUltimoCfeSat = formToolkit.createComposite(sctnUltimoCfeSat, SWT.NONE);
		formToolkit.paintBordersFor(compositeUltimoCfeSat);
		sctnUltimoCfeSat.setClient(compositeUltimoCfeSat);
		// Only two columns, label then field, so the sequence number and the date/time stack on
		// two rows.
		compositeUltimoCfeSat.setLayout(new GridLayout(2, false));
		
		// This label gets no layout data, so it keeps the default alignment instead of the right
		// alignment used by the other labels.
		Label lblNumeroSeqUltimoCfeSat = new Label(compositeUltimoCfeSat, SWT.NONE);
		formToolkit.adapt(lblNumeroSeqUltimoCfeSat, true, true);
		lblNumeroSeqUltimoCfeSat.setText("Número sequencial");
		
		txtUltimoCfeSat = new Text(compositeUltimoCfeSat, SWT.BORDER);
		txtUltimoCfeSat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled rather than made read-only, so it is drawn in the disabled style. The binding
		// still writes its text.
		txtUltimoCfeSat.setEnabled(false);
		formToolkit.adapt(txtUltimoCfeSat, true, true);
		
		Label lblDataHoraUltimoCFe = new Label(compositeUltimoCfeSat, SWT.NONE);
		lblDataHoraUltimoCFe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataHoraUltimoCFe, true, true);
		lblDataHoraUltimoCFe.setText("Data/Hora");
		
		txtDataHoraUltimoCfe = new Text(compositeUltimoCfeSat, SWT.BORDER);
		txtDataHoraUltimoCfe.setEnabled(false);
		// Left-aligned with a 120-pixel width hint, so the cell takes the spare width while the
		// field itself stays at the hinted width.
		GridData gdTxtDataHoraUltimoCfe = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtDataHoraUltimoCfe.widthHint = 120;
		txtDataHoraUltimoCfe.setLayoutData(gdTxtDataHoraUltimoCfe);
		formToolkit.adapt(txtDataHoraUltimoCfe, true, true);
		
		Section sctnOutrasInformacoes = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnOutrasInformacoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnOutrasInformacoes);
		sctnOutrasInformacoes.setText("Outras informações");
		sctnOutrasInformacoes.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnOutrasInformacoes, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnOutrasInformacoes.setClient(composite);
		// Four columns, but the two sequential-number fields span three of them, so those fields
		// take whole rows.
		composite.setLayout(new GridLayout(4, false));
		
		Label lblSequencialInicial = new Label(composite, SWT.NONE);
		lblSequencialInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSequencialInicial, true, true);
		lblSequencialInicial.setText("Sequencial inicial");
		
		txtNumeroSequencialInicial = new Text(composite, SWT.BORDER);
		txtNumeroSequencialInicial.setEnabled(false);
		// Spans columns two to four, so the initial sequential number has a row of its own. The
		// final sequential number below does the same.
		txtNumeroSequencialInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtNumeroSequencialInicial, true, true);
		
		Label lblSequencialFinal = new Label(composite, SWT.NONE);
		lblSequencialFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSequencialFinal, true, true);
		lblSequencialFinal.setText("Sequencial final");
		
		txtNumeroSequencialFinal = new Text(composite, SWT.BORDER);
		txtNumeroSequencialFinal.setEnabled(false);
		txtNumeroSequencialFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtNumeroSequencialFinal, true, true);
		
		// Certificate issue and expiry dates share the last row, with a label and a field each.
		Label lblEmissoCertificado = new Label(composite, SWT.NONE);
		lblEmissoCertificado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmissoCertificado, true, true);
		lblEmissoCertificado.setText("Emissão certificado");
		
		txtEmissaoCertificado = new Text(composite, SWT.BORDER);
		txtEmissaoCertificado.setEnabled(false);
		txtEmissaoCertificado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmissaoCertificado, true, true);
		
		Label lblVencimentoCertificado = new Label(composite, SWT.NONE);
		lblVencimentoCertificado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVencimentoCertificado, true, true);
		lblVencimentoCertificado.setText("Vencimento certificado");
		
		txtVencimentoCertificado = new Text(composite, SWT.BORDER);
		txtVencimentoCertificado.setEnabled(false);
		txtVencimentoCertificado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtVencimentoCertificado, true, true);
		
		// This call must come after every Text above exists, because each binding observes one of
		// these fields; called earlier, it would observe null fields. Running last also means the
		// bound foreground colors replace the colors that adapt set on the two bold fields.
		initDataBinding();
		return area;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Width 490 and height 700 pixels, used by JFace when the dialog first opens.
		return new Point(490, 700);
	}


	/**
	 * This override and the next two supply the header pieces that the superclass declares: a
	 * fixed title, a fixed message and an icon.
	 */
	@Override
	public String getTitleDialog() {
		return "Status Operacional do SAT";
	}

	@Override
	public String getMessageDialog() {
		return "Status Operacional do Equipamento SAT";
	}

	@Override
	public Image getImageDialog() {
		// Loads the icon by plugin-relative path through the WindowBuilder ResourceManager.
		return ResourceManager.getPluginImage("funcoes/play32.png");
	}
	/**
	 * Builds a fresh context and binds each text field to one property of the status object, read
	 * by name through PojoProperties. Because the strategies are null, the defaults apply: the
	 * model value is copied into the widget when bindValue runs, and Modify events would copy text
	 * back, although every field is read-only or disabled. Pojo observables do not listen to the
	 * model, so later changes to the status object reach the widgets only if updateTargets is
	 * called on the context. Returns the same context that it stores in bindingContext.
	 */
	protected DataBindingContext initDataBinding() {
		// Every bindValue below registers in this context.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNumeroSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroSerie);
		IObservableValue<Object> numeroSerieRetornoConsultaStatusObserveValue = PojoProperties.value("numeroSerie").observe(retornoConsultaStatus);
		// No strategies are passed, so the default ones convert the serial number to text for the
		// widget.
		bindingContext.bindValue(observeTextTxtNumeroSerieObserveWidget, numeroSerieRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtNivelBateriaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNivelBateria);
		IObservableValue<Object> nivelBateriaRetornoConsultaStatusObserveValue = PojoProperties.value("nivelBateria").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtNivelBateriaObserveWidget, nivelBateriaRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtEstadoOperacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstadoOperacao);
		// A dotted path reads estadoOperacao and then its descricao. The field therefore shows the
		// state's description rather than a text form of the state object.
		IObservableValue<Object> estadoOperacaoRetornoConsultaStatusObserveValue = PojoProperties.value("estadoOperacao.descricao").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtEstadoOperacaoObserveWidget, estadoOperacaoRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtMemoriaTotalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMemoriaTotal);
		IObservableValue<Object> memoriaTotalRetornoConsultaStatusObserveValue = PojoProperties.value("memoriaTotal").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtMemoriaTotalObserveWidget, memoriaTotalRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtMemoriaUsadaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMemoriaUsada);
		IObservableValue<Object> memoriaUsadaRetornoConsultaStatusObserveValue = PojoProperties.value("memoriaUsada").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtMemoriaUsadaObserveWidget, memoriaUsadaRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtVersaoSoftwareObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVersaoSoftware);
		// The property name differs from the field name: the software version field shows
		// versaoSoftwareBasico.
		IObservableValue<Object> versaoSoftwareBasicoRetornoConsultaStatusObserveValue = PojoProperties.value("versaoSoftwareBasico").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtVersaoSoftwareObserveWidget, versaoSoftwareBasicoRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtVersaoXmlObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVersaoXml);
		// The XML version field shows versaoLayoutXml.
		IObservableValue<Object> versaoLayoutXmlRetornoConsultaStatusObserveValue = PojoProperties.value("versaoLayoutXml").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtVersaoXmlObserveWidget, versaoLayoutXmlRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtTipoRedeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTipoRede);
		IObservableValue<Object> tipoRedeRetornoConsultaStatusObserveValue = PojoProperties.value("tipoRede").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtTipoRedeObserveWidget, tipoRedeRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtStatusRedeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtStatusRede);
		// statusRede is bound as a whole object here, so its text is whatever the default
		// conversion produces. estadoOperacao, by contrast, is bound through .descricao.
		IObservableValue<Object> statusRedeRetornoConsultaStatusObserveValue = PojoProperties.value("statusRede").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtStatusRedeObserveWidget, statusRedeRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoMacObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoMac);
		// The model names the MAC and IP addresses mac and ip, and the next binding uses ip.
		IObservableValue<Object> macRetornoConsultaStatusObserveValue = PojoProperties.value("mac").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtEnderecoMacObserveWidget, macRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoIpObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoIp);
		IObservableValue<Object> ipRetornoConsultaStatusObserveValue = PojoProperties.value("ip").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtEnderecoIpObserveWidget, ipRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtMascaraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMascara);
		IObservableValue<Object> mascaraRetornoConsultaStatusObserveValue = PojoProperties.value("mascara").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtMascaraObserveWidget, mascaraRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtGatewayObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGateway);
		IObservableValue<Object> gatewayRetornoConsultaStatusObserveValue = PojoProperties.value("gateway").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtGatewayObserveWidget, gatewayRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtDns1ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDns1);
		IObservableValue<Object> dnsPrimarioRetornoConsultaStatusObserveValue = PojoProperties.value("dnsPrimario").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtDns1ObserveWidget, dnsPrimarioRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtDns2ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDns2);
		IObservableValue<Object> dnsSecundarioRetornoConsultaStatusObserveValue = PojoProperties.value("dnsSecundario").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtDns2ObserveWidget, dnsSecundarioRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtUltimoCfeSatObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUltimoCfeSat);
		// The last CF-e number comes from ultimoCfeEmitido and gets the default conversion.
		IObservableValue<Object> ultimoCfeEmitidoRetornoConsultaStatusObserveValue = PojoProperties.value("ultimoCfeEmitido").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtUltimoCfeSatObserveWidget, ultimoCfeEmitidoRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataHoraUltimoCfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraUltimoCfe);
		IObservableValue<Object> dataHoraUltimoCfeRetornoConsultaStatusObserveValue = PojoProperties.value("dataHoraUltimoCfe").observe(retornoConsultaStatus);
		// The third argument handles text going to the model and the fourth handles the value
		// going to the widget. Here both are the timestamp strategies from DataBindHelper, so the
		// displayed date/time text is produced by that helper.
		bindingContext.bindValue(observeTextTxtDataHoraUltimoCfeObserveWidget, dataHoraUltimoCfeRetornoConsultaStatusObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());
		IObservableValue<String> observeTextTxtNumeroSequencialInicialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroSequencialInicial);
		// The property is read as sequenciarInicial, spelled exactly as on the model. Any other
		// spelling would surface only at run time.
		IObservableValue<Object> sequenciarInicialRetornoConsultaStatusObserveValue = PojoProperties.value("sequenciarInicial").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtNumeroSequencialInicialObserveWidget, sequenciarInicialRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroSequencialFinalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroSequencialFinal);
		IObservableValue<Object> sequencialFinalRetornoConsultaStatusObserveValue = PojoProperties.value("sequencialFinal").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtNumeroSequencialFinalObserveWidget, sequencialFinalRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmissaoCertificadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmissaoCertificado);
		IObservableValue<Object> emissaoCertificadoRetornoConsultaStatusObserveValue = PojoProperties.value("emissaoCertificado").observe(retornoConsultaStatus);
		// The certificate dates use the date strategies from DataBindHelper, not the timestamp
		// strategies used for the last CF-e.
		bindingContext.bindValue(observeTextTxtEmissaoCertificadoObserveWidget, emissaoCertificadoRetornoConsultaStatusObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtVencimentoCertificadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVencimentoCertificado);
		IObservableValue<Object> vencimentoCertificadoRetornoConsultaStatusObserveValue = PojoProperties.value("vencimentoCertificado").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeTextTxtVencimentoCertificadoObserveWidget, vencimentoCertificadoRetornoConsultaStatusObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		// Binds the widget's foreground rather than its text, using estadoOperacao.cor, so the
		// bold state text takes the color carried by the state object. Because this runs after the
		// adapt calls, it overrides the toolkit color.
		IObservableValue<Color> observeForegroundTxtEstadoOperacaoObserveWidget = WidgetProperties.foreground().observe(txtEstadoOperacao);
		IObservableValue<Object> estadoOperacaocorRetornoConsultaStatusObserveValue = PojoProperties.value("estadoOperacao.cor").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeForegroundTxtEstadoOperacaoObserveWidget, estadoOperacaocorRetornoConsultaStatusObserveValue, null, null);
		IObservableValue<Color> observeForegroundTxtStatusRedeObserveWidget = WidgetProperties.foreground().observe(txtStatusRede);
		// statusRede is bound twice: as text above and, through .cor, as the foreground color
		// here.
		IObservableValue<Object> statusRedecorRetornoConsultaStatusObserveValue = PojoProperties.value("statusRede.cor").observe(retornoConsultaStatus);
		bindingContext.bindValue(observeForegroundTxtStatusRedeObserveWidget, statusRedecorRetornoConsultaStatusObserveValue, null, null);
		return bindingContext;
	}
	
}
