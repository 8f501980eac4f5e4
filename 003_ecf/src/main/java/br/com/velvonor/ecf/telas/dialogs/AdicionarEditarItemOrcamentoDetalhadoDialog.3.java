package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {
	private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
	/**
	 * The toolkit is bound to the default display and is shared by every widget built in this tab.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ItemOrcamento itemOrcamento;
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
	private Button btSelecionarIcms;
	private Button btSelecionarIpi;
	private Button btSelecionarPisCofins;
	private Button btnIpiUnitario;
	private Button btnSelecionarBeneficioFiscal;
	private Combo comboModalidadeBc;
	/**
	 * This code-to-id map is loaded once when the dialog is created. Lookups below match the field
	 * text exactly against its keys.
	 */
	private final Map<String, Long> mapCodigoDescricaoBeneficio = new ParametroBeneficioFiscalService().getMapCodigoBeneficio();
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtValorMVA;
	private TabFolder tabFolder;
	private Text txtAliqCofins;
	private Text txtAliqIcms;
	private Text txtAliqIpi;
	private Text txtAliqPisCofins;
	private Text txtCstIcms;
	private Text txtCstIpi;
	private Text txtCstPisCofins;
	private Text txtAliqFcp;
	private Text txtBeneficioFiscal;
	private Text txtEnquadramentoIpi;

	private void tabItemAliquotasCsts() {
		TabItem tbAliquotasCsts = new TabItem(tabFolder, SWT.NONE);
		tbAliquotasCsts.setImage(ResourceManager.getPluginImage("funcoes/percentual16.png"));
		tbAliquotasCsts.setText("Alíquotas/CST");
		
		Composite compositeAliquotaCst = new Composite(tabFolder, SWT.NONE);
		tbAliquotasCsts.setControl(compositeAliquotaCst);
		formToolkit.paintBordersFor(compositeAliquotaCst);
		compositeAliquotaCst.setLayout(new GridLayout(2, false));
		
		Section sctnAliquotas = formToolkit.createSection(compositeAliquotaCst, Section.TITLE_BAR);
		sctnAliquotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnAliquotas);
		sctnAliquotas.setText("Alíquotas");
		sctnAliquotas.setExpanded(true);
		Composite compositeAliquotas = formToolkit.createComposite(sctnAliquotas, SWT.NONE);
		formToolkit.paintBordersFor(compositeAliquotas);
		sctnAliquotas.setClient(compositeAliquotas);
		compositeAliquotas.setLayout(new GridLayout(3, false));
		
		Label lblIcmsAlq = new Label(compositeAliquotas, SWT.NONE);
		lblIcmsAlq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcmsAlq.setText("ICMS");
		formToolkit.adapt(lblIcmsAlq, true, true);
		
		// focusGained selects all so a typed value replaces the old one instead of being appended.
		txtAliqIcms = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqIcms.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// The model value is normalised before recalculating: null becomes 0 and
					// anything above 100 is capped, so 150 becomes 100. Other values go through
					// unchanged. Any exception is logged and shown to the user instead of
					// propagating out of the focus event.
					if (itemOrcamento.getAliquotaIcms() == null) itemOrcamento.setAliquotaIcms(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaIcms().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaIcms(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
			
			public void focusGained(FocusEvent e) {
				txtAliqIcms.selectAll();
			}
		});
		
		GridData gdTxtAliqIcms = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtAliqIcms.widthHint = 70;
		formToolkit.adapt(txtAliqIcms, true, true);
		txtAliqIcms.setLayoutData(gdTxtAliqIcms);
		// The ICMS rate excludes FCP; the FCP share goes in its own field so it is not counted
		// twice.
		txtAliqIcms.setToolTipText("Alíquota (percentual) do ICMS sem o FCP. Quando for o caso, informar a alíquota no campo FCP");
		
		Label lblIpiAliq = new Label(compositeAliquotas, SWT.NONE);
		lblIpiAliq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIpiAliq.setText("IPI");
		formToolkit.adapt(lblIpiAliq, true, true);
					
		txtAliqIpi = new Text(compositeAliquotas, SWT.BORDER);
		GridData gdTxtAliqIpi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliqIpi.widthHint = 70;
		txtAliqIpi.setLayoutData(gdTxtAliqIpi);
		formToolkit.adapt(txtAliqIpi, true, true);
		txtAliqIpi.setToolTipText("Alíquota (percentual) do IPI");
		txtAliqIpi.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// Same normalisation as the ICMS rate: null becomes 0 and values above 100 are
					// capped at 100 before the IPI tax is recalculated.
					if (itemOrcamento.getAliquotaIpi() == null) itemOrcamento.setAliquotaIpi(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaIpi().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaIpi(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIpi.selectAll();	
			}
		});
		
		this.btnIpiUnitario = new Button(compositeAliquotas, SWT.CHECK);
		btnIpiUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnIpiUnitario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The model flag is inverted rather than read from the checkbox. The checkbox
					// and the flag stay in step only if they start equal. Errors here are only
					// logged, with no dialog.
					itemOrcamento.setIpiUnitario(!itemOrcamento.getIpiUnitario());
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
				}
			}
		});
		formToolkit.adapt(btnIpiUnitario, true, true);
		btnIpiUnitario.setText("IPI unitário");
		btnIpiUnitario.setToolTipText("Selecione para IPI unitário");
		
		Label lblPiscofinsAliq = new Label(compositeAliquotas, SWT.NONE);
		lblPiscofinsAliq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofinsAliq.setText("PIS");
		formToolkit.adapt(lblPiscofinsAliq, true, true);
		
		txtAliqPisCofins = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqPisCofins.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// The PIS rate gets the same normalisation: null becomes 0 and values above
					// 100 become 100.
					if (itemOrcamento.getAliquotaPis() == null) itemOrcamento.setAliquotaPis(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaPis().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaPis(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqPisCofins.selectAll();
			}
		});
		
		GridData gdTxtAliqPisCofins = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtAliqPisCofins.widthHint = 70;
		formToolkit.adapt(txtAliqPisCofins, true, true);
		txtAliqPisCofins.setLayoutData(gdTxtAliqPisCofins);
		txtAliqPisCofins.setToolTipText("Alíquota (percentual) do PIS");
		
		Label lblCofinsAliq = new Label(compositeAliquotas, SWT.NONE);
		lblCofinsAliq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCofinsAliq.setText("COFINS");
		formToolkit.adapt(lblCofinsAliq, true, true);
		
		txtAliqCofins = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqCofins.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// The COFINS rate gets the same normalisation: null becomes 0 and values above
					// 100 become 100.
					if (itemOrcamento.getAliquotaCofins() == null) itemOrcamento.setAliquotaCofins(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaCofins().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaCofins(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqCofins.selectAll();
			}
		});
		
		GridData gdTxtAliqCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliqCofins.widthHint = 70;
		formToolkit.adapt(txtAliqCofins, true, true);
		txtAliqCofins.setLayoutData(gdTxtAliqCofins);
		txtAliqCofins.setToolTipText("Alíquota (percentual) do COFINS");
		
		// This empty label fills the third column of the 3-column grid after COFINS, so FCP starts
		// on its own row. The rows are: ICMS (label + field spanning 2), IPI (label + field +
		// checkbox), PIS (label + field spanning 2), COFINS and FCP (label + field + filler).
		@SuppressWarnings("unused")
		Label dummyFcp1 = new Label(compositeAliquotas, SWT.NONE);
		
		Label lblAliqFcp = new Label(compositeAliquotas, SWT.NONE);
		lblAliqFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqFcp, true, true);
		lblAliqFcp.setText("FCP");
		
		txtAliqFcp = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqFcp.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// The FCP percentage gets the same normalisation. It is kept separate from the
					// ICMS rate, as the ICMS tooltip states.
					if (itemOrcamento.getPercentualFcp() == null) itemOrcamento.setPercentualFcp(BigDecimal.ZERO);
					if (itemOrcamento.getPercentualFcp().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setPercentualFcp(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqFcp.selectAll();
			}
		});
		
		GridData gdTxtAliqFcp = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliqFcp.widthHint = 70;
		formToolkit.adapt(txtAliqFcp, true, true);
		txtAliqFcp.setLayoutData(gdTxtAliqFcp);
		txtAliqFcp.setToolTipText("Alíquota (percentual) do Fundo de Combate à Pobreza (FCP)");
		
		// This filler completes the FCP row in the 3-column grid. Remove it only together with a
		// span change.
		@SuppressWarnings("unused")
		Label dummyFcp2 = new Label(compositeAliquotas, SWT.NONE);
		
		Section sctnCsts = formToolkit.createSection(compositeAliquotaCst, Section.TITLE_BAR);
		sctnCsts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCsts);
		// The section title follows the tax regime of the logged-in company: CSOSN under Simples
		// Nacional, CST otherwise. The placeholders below use the same test.
		sctnCsts.setText(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST");
		
		Composite compositeCsts = formToolkit.createComposite(sctnCsts, SWT.NONE);
		formToolkit.paintBordersFor(compositeCsts);
		sctnCsts.setClient(compositeCsts);
		// Eight columns keep the rows aligned. ICMS is 1+5+2, IPI is 1+1+1 plus Enquadramento 1+4,
		// PIS/COFINS is 1+5+2, and fiscal benefit is 1+5+1+1. Changing a span means rebalancing
		// its row.
		compositeCsts.setLayout(new GridLayout(8, false));
		
		Label lblCstIcms = new Label(compositeCsts, SWT.NONE);
		lblCstIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCstIcms.setText("ICMS");
		formToolkit.adapt(lblCstIcms, true, true);
		
		txtCstIcms = new Text(compositeCsts, SWT.BORDER);
		txtCstIcms.setEditable(false);
		formToolkit.adapt(txtCstIcms, true, true);
		GridData gdTxtCstIcms = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		gdTxtCstIcms.widthHint = 510;
		txtCstIcms.setLayoutData(gdTxtCstIcms);
		txtCstIcms.setToolTipText("O código de substituição tributária do ICMS");
		txtCstIcms.setMessage(String.format("Informe o %s de ICMS e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar", EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		txtCstIcms.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				// The text may hold a bare code or a "code - description" entry, so only the part
				// before the first " - " is looked up. split always returns at least one element,
				// so codigo[0] exists even for empty text.
				String[] codigo = txtCstIcms.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
				// This runs before the null check, so the item is updated even when the code is
				// not found. The text is then cleared in both failure branches.
				atualizarCstIcms(cst);
				if (cst != null) {
					// A CST that exists but fails verificarIcmsCsosn is still passed to
					// atualizarCstIcms above. Only the displayed text is blanked.
					if (ImpostoHelper.verificarIcmsCsosn(cst)) {						
						txtCstIcms.setText(cst.toString());
					} else {
						txtCstIcms.setText("");
					}
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inválido!");
					txtCstIcms.setText("");
				}
				// Cancelling the traversal keeps Enter from running its default action, such as
				// the dialog's default button. Focus is then moved by hand along the chain ICMS
				// CST → IPI CST → PIS/COFINS CST → fiscal benefit.
				e.doit = false;
				txtCstIpi.forceFocus();
				txtCstIpi.selectAll();
			}
		});
		
		btSelecionarIcms = new Button(compositeCsts, SWT.NONE);
		btSelecionarIcms.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btSelecionarIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CST icms = DialogHelper.openCSTICMSSelectionDialog();
				atualizarCstIcms(icms);
				// Both MVA fields are disabled on every selection. Only CST 900 turns the rate
				// field back on, so switching away from 900 leaves them disabled.
				txtAliquotaMVA.setEnabled(false); //Desabilita o campo geral para habilitar de acordo com a seleção do botão
				txtValorMVA.setEnabled(false); //Desabilita o campo geral para habilitar de acordo com a seleção do botão
				if (itemOrcamento.getCstIcms() != null && itemOrcamento.getCstIcms().getCodigo().equals("900")) {
					// Combo index 4 and the model value "4" are set together for CST 900. If the
					// combo items are reordered, this index must change with them.
					comboModalidadeBc.select(4);
					itemOrcamento.setModalidadeBCST("4");
					txtAliquotaMVA.setEnabled(true); //Habilita o campo para digitação
					// The bindings are rebuilt so the widgets show the values just written
					// directly into itemOrcamento.
					initDataBindings();
				}
				// For code "90" the ICMS calculation base is reset to zero and the bindings are
				// refreshed. This check is independent of the "900" branch above.
				if (itemOrcamento.getCstIcms() != null && Arrays.asList("90").contains(itemOrcamento.getCstIcms().getCodigo())) {
					itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
					initDataBindings();
				}

				// The deferral fields are enabled only for CST 51 and disabled for any other code,
				// or when no CST is selected.
				habilitarCamposDiferimento((itemOrcamento.getCstIcms() != null && itemOrcamento.getCstIcms().getCodigo().equals("51")));
				habilitarCamposRepasseIcmsSt();
				btSelecionarIpi.forceFocus();
			}
		});
		formToolkit.adapt(btSelecionarIcms, true, true);
		btSelecionarIcms.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btSelecionarIcms.setToolTipText("Pressione o botão para abrir a tela de busca de CTS de ICMS");
		
		Label lblCstIpi = new Label(compositeCsts, SWT.NONE);
		lblCstIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCstIpi.setText("IPI");
		formToolkit.adapt(lblCstIpi, true, true);
		
		txtCstIpi = new Text(compositeCsts, SWT.BORDER);
		txtCstIpi.setEditable(false);
		formToolkit.adapt(txtCstIpi, true, true);
		GridData gdTxtCstIpi = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCstIpi.widthHint = 358;
		txtCstIpi.setLayoutData(gdTxtCstIpi);
		txtCstIpi.setToolTipText("O código de substituição tributária do IPI");
		txtCstIpi.setMessage(String.format("Informe o %s de IPI e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar", EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		txtCstIpi.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstIpi.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "IPI");
				if (cst != null) {
					atualizarCstIpi(cst);
					txtCstIpi.setText(cst.toString());
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "CST IPI inválido!");
					txtCstIpi.setText("");
				}
				e.doit = false;
				txtCstPisCofins.forceFocus();
				txtCstPisCofins.selectAll();
			}
		});
		
		btSelecionarIpi = new Button(compositeCsts, SWT.NONE);
		btSelecionarIpi.setToolTipText("Pressione o botão para abrir a tela de busca de CTS de IPI");
		btSelecionarIpi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CST ipi = DialogHelper.openCSTSelectionDialog("IPI");
				// The button path updates the IPI CST without the null check used by the Enter
				// path.
				atualizarCstIpi(ipi);
				btSelecionarPisCofins.forceFocus();
			}
		});
		formToolkit.adapt(btSelecionarIpi, true, true);
		btSelecionarIpi.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Label lblEnquadramentoIpi = new Label(compositeCsts, SWT.NONE);
		lblEnquadramentoIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEnquadramentoIpi.setText("Enquadramento");
		formToolkit.adapt(lblEnquadramentoIpi, true, true);
		
		txtEnquadramentoIpi = new Text(compositeCsts, SWT.BORDER);
		txtEnquadramentoIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// The framing code accepts at most 3 characters.
		txtEnquadramentoIpi.setTextLimit(3);
		formToolkit.adapt(txtEnquadramentoIpi, true, true);
		
		Label lblCstPiscofins = new Label(compositeCsts, SWT.NONE);
		lblCstPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCstPiscofins.setText("PIS/COFINS");
		formToolkit.adapt(lblCstPiscofins, true, true);
		
		txtCstPisCofins = new Text(compositeCsts, SWT.BORDER);
		txtCstPisCofins.setEditable(false);
		formToolkit.adapt(txtCstPisCofins, true, true);
		GridData gdTxtCstPisCofins = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtCstPisCofins.widthHint = 510;
		txtCstPisCofins.setLayoutData(gdTxtCstPisCofins);
		txtCstPisCofins.setToolTipText("O código de substituição tributária do PIS/COFINS");
		txtCstPisCofins.setMessage(String.format("Informe o %s de PIS/COFINS e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar", EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		txtCstPisCofins.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstPisCofins.getText().split(" - ");
				// PIS and COFINS share one CST field, and the lookup is done under the "PIS" type.
				CST cst = new CSTService().findByCodigo(codigo[0], "PIS");
				if (cst != null) {
					atualizarCstPisCofins(cst);
					txtCstPisCofins.setText(cst.toString());
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "PIS inválido!");
					txtCstPisCofins.setText("");
				}
				// Focus moves to the fiscal benefit field, ending the Enter chain started at the
				// ICMS CST.
				txtBeneficioFiscal.forceFocus();
				txtBeneficioFiscal.selectAll();
				e.doit = false;
			}
		});
		
		btSelecionarPisCofins = new Button(compositeCsts, SWT.NONE);
		btSelecionarPisCofins.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btSelecionarPisCofins.setToolTipText("Pressione o botão para abrir a tela de busca de CTS de PIS/COFINS");
		btSelecionarPisCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CST pis = DialogHelper.openCSTSelectionDialog("PIS");
				atualizarCstPisCofins(pis);
			}
		});
		formToolkit.adapt(btSelecionarPisCofins, true, true);
		btSelecionarPisCofins.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Label lblBeneficioFiscal = new Label(compositeCsts, SWT.NONE);
		lblBeneficioFiscal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBeneficioFiscal, true, true);
		lblBeneficioFiscal.setText("Benefício fiscal");
		
		txtBeneficioFiscal = new Text(compositeCsts, SWT.BORDER);
		formToolkit.adapt(txtBeneficioFiscal, true, true);
		GridData gdTxtBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtBeneficioFiscal.widthHint = 490;
		txtBeneficioFiscal.setLayoutData(gdTxtBeneficioFiscal);		
		// The autocomplete list is read once when the tab is built. Benefits added while the
		// dialog is open are not offered.
		String[] codigosBeneficio = new ParametroBeneficioFiscalService().getCodigos();
		txtBeneficioFiscal.setToolTipText("O código do benefício fiscal");
		txtBeneficioFiscal.setMessage("Informe o código do benefício e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar");
		txtBeneficioFiscal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
					mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
					// This runs on every key release. When the whole text matches a code, it is
					// replaced with the code plus description and the item is updated. Partial
					// text finds nothing and is left as typed.
					ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
					if (codigoBeneficioFiscal != null) {
						txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
						atualizarBeneficioFiscal(codigoBeneficioFiscal);
					}
				}
			}
		});
		txtBeneficioFiscal.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if (StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
					mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
					// This repeats the key-release lookup when the field loses focus, so a code
					// completed by the autocomplete without a further keystroke is still applied.
					ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
					if (codigoBeneficioFiscal != null) {
						txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
						atualizarBeneficioFiscal(codigoBeneficioFiscal);
					}
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		new SimpleAutoComplete(txtBeneficioFiscal, codigosBeneficio);
		
		Button btnLimparBeneficio = new Button(compositeCsts, SWT.NONE);
		btnLimparBeneficio.setToolTipText("Pressione o botão para limpar o Benefício Fiscal selecionado");
		btnLimparBeneficio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the item's benefit code to null and blanks the field. No tax
				// recalculation is triggered.
				itemOrcamento.setCodigoBeneficioFiscal(null);
				txtBeneficioFiscal.setText("");
			}
		});		
		formToolkit.adapt(btnLimparBeneficio, true, true);
		btnLimparBeneficio.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		btnSelecionarBeneficioFiscal = new Button(compositeCsts, SWT.NONE);
		btnSelecionarBeneficioFiscal.setToolTipText("Pressione o botão para abrir a tela de busca de Benefícios Fiscais");
		btnSelecionarBeneficioFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ParametroBeneficioFiscal beneficio = DialogHelper.openBeneficioFiscalSelecionDialog();
				// The selection dialog's result is passed on as returned, including when nothing
				// is chosen.
				atualizarBeneficioFiscal(beneficio);
			}
		});
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);
		btnSelecionarBeneficioFiscal.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	}
}
