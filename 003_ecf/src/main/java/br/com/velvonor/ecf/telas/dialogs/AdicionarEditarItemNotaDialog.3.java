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
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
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

public class AdicionarEditarItemNotaDialog extends VelvonorDialog {
	
	private ParametrosEmpresa parametrosEmpresaLogada = EmpresaHelper.getParametrosEmpresaLogada();
	private static Logger log = Logger.getLogger(AdicionarEditarItemNotaDialog.class);
	
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private NotaFiscal notaFiscal;
	private ItemNotaFiscal itemNotaFiscal;
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
	/**
	 * The benefit map is loaded once per dialog, so benefits added while the dialog is open are
	 * not found by typed lookup.
	 */
	private final Map<String, Long> mapCodigoDescricaoBeneficio = new ParametroBeneficioFiscalService().getMapCodigoBeneficio();
	
	private TabFolder tabFolder;

	private Text txtCstIcms;
	private Text txtAliqIcms;
	private Text txtAliqIpi;
	private Text txtCstIpi;
	private Text txtCstPisCofins;
	private Text txtAliqPisCofins;
	private Text txtAliqCofins;
	private Text txtAliqFcp;
	private Text txtAliqIpiDevolvido;
	private Text txtBeneficioFiscal;
	private Text txtEnquadramentoIpi;
	private Button btSelecionarIcms;
	private Button btSelecionarIpi;
	private Button btSelecionarPisCofins;
	private Button btnIpiUnitario;
	private Button btnSelecionarBeneficioFiscal;
	private Combo comboModalidadeBc;
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtValorMVA;
	
	private boolean alteradoBaseIcmsManualmente = false;
	/**
	 * These hold the last rate applied in each field. Starting at zero means the first focus loss
	 * always recalculates.
	 */
	private BigDecimal aliquotaIcmsAnterior = BigDecimal.ZERO;
	private BigDecimal aliquotaIPIAnterior = BigDecimal.ZERO;
	private BigDecimal aliquotaPISAnterior = BigDecimal.ZERO;
	private BigDecimal aliquotaCONFISAnterior = BigDecimal.ZERO;
	private BigDecimal aliquotaFPCAnterior = BigDecimal.ZERO;
	
	/**
	 * Builds the "Alíquotas/CST" tab. It reads notaFiscal, itemNotaFiscal and
	 * parametrosEmpresaLogada while building, so those must be set before this runs. Each rate
	 * field recalculates the item's taxes when it loses focus, and each CST field resolves its
	 * code on Enter or through a search button.
	 */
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
		
		txtAliqIcms = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqIcms.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// A null rate becomes zero, so the comparisons below never see null.
					if(itemNotaFiscal.getAliquotaIcms() == null) {
						itemNotaFiscal.setAliquotaIcms(BigDecimal.ZERO);
					}
					
					// Rates above 100 are capped at 100, so 150 becomes 100. Negative values are
					// left as they are.
					if(itemNotaFiscal.getAliquotaIcms().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaIcms(new BigDecimal(100));
					}

					// The tax is recalculated only when the previous rate was zero or the rate has
					// changed. For example, with a previous 12 and a new 12 nothing runs, but with
					// a previous 0 it runs even if the rate is still 0. Leaving the field
					// unchanged therefore does not redo the calculation.
					if(aliquotaIcmsAnterior.equals(BigDecimal.ZERO) || aliquotaIcmsAnterior.compareTo(itemNotaFiscal.getAliquotaIcms()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					// The stored rate is updated only after a successful calculation, because an
					// exception jumps to the catch block first. A failed calculation is then
					// retried on the next focus loss.
					aliquotaIcmsAnterior = itemNotaFiscal.getAliquotaIcms();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
				} 
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIcms.selectAll();
			}
		});
		GridData gdTxtAliqIcms = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtAliqIcms.widthHint = 70;
		formToolkit.adapt(txtAliqIcms, true, true);
		txtAliqIcms.setLayoutData(gdTxtAliqIcms);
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
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getAliquotaIpi() == null) {
						itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaIpi().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaIpi(new BigDecimal(100));
					}
					
					if(aliquotaIPIAnterior.equals(BigDecimal.ZERO) || aliquotaIPIAnterior.compareTo(itemNotaFiscal.getAliquotaIpi()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaIPIAnterior = itemNotaFiscal.getAliquotaIpi();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIpi.selectAll();
			}
		});
		
		btnIpiUnitario = new Button(compositeAliquotas, SWT.CHECK);
		btnIpiUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnIpiUnitario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// This flips the item's flag instead of reading the checkbox state, so the
					// checkbox and the item must start in agreement or they stay inverted.
					itemNotaFiscal.setIpiUnitario(!itemNotaFiscal.getIpiUnitario());
					calcularValorImpostoNotaSaida(true);
				} catch (Exception e2) {
					log.error(e2.getMessage());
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
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getAliquotaPis() == null) {
						itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaPis().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaPis(new BigDecimal(100));
					}

					if(aliquotaPISAnterior.equals(BigDecimal.ZERO) || aliquotaPISAnterior.compareTo(itemNotaFiscal.getAliquotaPis()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaPISAnterior = itemNotaFiscal.getAliquotaPis();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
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
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getAliquotaCofins() == null) {
						itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaCofins().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaCofins(new BigDecimal(100));
					}

					if(aliquotaCONFISAnterior.equals(BigDecimal.ZERO) || aliquotaCONFISAnterior.compareTo(itemNotaFiscal.getAliquotaCofins()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaCONFISAnterior = itemNotaFiscal.getAliquotaCofins();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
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
		
		// This empty label fills the third column of the three-column rate grid so that the next
		// label starts a new row.
		new Label(compositeAliquotas, SWT.NONE);
		
		Label lblAliqFcp = new Label(compositeAliquotas, SWT.NONE);
		lblAliqFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqFcp, true, true);
		lblAliqFcp.setText("FCP");
		
		txtAliqFcp = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqFcp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getPercentualFcp() == null) {
						itemNotaFiscal.setPercentualFcp(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getPercentualFcp().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setPercentualFcp(new BigDecimal(100));
					}

					if(aliquotaFPCAnterior.equals(BigDecimal.ZERO) || aliquotaFPCAnterior.compareTo(itemNotaFiscal.getPercentualFcp()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaFPCAnterior = itemNotaFiscal.getPercentualFcp();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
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
		
		new Label(compositeAliquotas, SWT.NONE);
		
		Label lblIpiDevolvido = new Label(compositeAliquotas, SWT.NONE);
		formToolkit.adapt(lblIpiDevolvido, true, true);
		lblIpiDevolvido.setText("IPI Devolvido");
		
		txtAliqIpiDevolvido = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqIpiDevolvido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getAliquotaIpiDevolvido() == null) {
						itemNotaFiscal.setAliquotaIpiDevolvido(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaIpiDevolvido().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaIpiDevolvido(new BigDecimal(100));
					}
					
					// Unlike the other rate fields, this one has no previous value to compare, so
					// it recalculates on every focus loss. It also passes false to
					// calcularValorImpostoNotaSaida where the other fields pass true.
					calcularValorImpostoNotaSaida(false);
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIpiDevolvido.selectAll();
			}
		});
		GridData gdTxtAliqIpiDevolvido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliqIpiDevolvido.widthHint = 70;
		formToolkit.adapt(txtAliqIpiDevolvido, true, true);
		txtAliqIpiDevolvido.setLayoutData(gdTxtAliqIpiDevolvido);
		txtAliqIpiDevolvido.setToolTipText("Alíquota (percentual) do IPI Devolvido. Utilizar somente em caso de devolução ou ajuste");
		
		// habilitado somente quando a finalidade da nota é "4" (devolução)
		txtAliqIpiDevolvido.setEnabled(notaFiscal.getFinalidade().equals("4"));
		
		new Label(compositeAliquotas, SWT.NONE);
		
		Section sctnCsts = formToolkit.createSection(compositeAliquotaCst, Section.TITLE_BAR);
		sctnCsts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCsts);
		// The section title and the hints below say "CSOSN" for Simples Nacional companies and
		// "CST" otherwise.
		sctnCsts.setText(parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST");
		
		Composite compositeCsts = formToolkit.createComposite(sctnCsts, SWT.NONE);
		formToolkit.paintBordersFor(compositeCsts);
		sctnCsts.setClient(compositeCsts);
		compositeCsts.setLayout(new GridLayout(7, false));
		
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
		txtCstIcms.setMessage(String.format("Informe o %s de ICMS e pressione Enter(↵) ou utilize o botão ao lado para buscar", parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		txtCstIcms.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				// The field shows a CST as "code - description", so the code is taken from the
				// part before the first " - ". For example, "00 - Tributada" gives "00". Text
				// typed with no separator is used whole.
				String[] codigo = txtCstIcms.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
				
				// The item is updated before the null check, so an unknown code is still passed to
				// atualizarCstIcms as null.
				atualizarCstIcms(cst);
				
				if (cst != null) {
					// A code that is found but fails verificarIcmsCsosn clears the field without
					// showing an error notice.
					if (ImpostoHelper.verificarIcmsCsosn(cst)) {
						txtCstIcms.setText(cst.toString());	
					} else {
						txtCstIcms.setText("");
					}
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inválido!");
					txtCstIcms.setText("");
				}
				// Setting doit to false stops Enter from performing its default traversal. Focus
				// then moves to the IPI CST by hand, which chains Enter through the CST fields in
				// order.
				e.doit = false;
				txtCstIpi.forceFocus();
				txtCstIpi.selectAll();
			}
		});
		
		btSelecionarIcms = new Button(compositeCsts, SWT.NONE);
		btSelecionarIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing a new ICMS CST discards any manual change to the ICMS base.
				alteradoBaseIcmsManualmente = false;
				CST icms = DialogHelper.openCSTICMSSelectionDialog();
				atualizarCstIcms(icms);
				// Both MVA fields are disabled first. Only the MVA rate is re-enabled below, and
				// only for the matching CSOSN/CST, so the MVA value stays disabled in every case.
				txtAliquotaMVA.setEnabled(false);
				txtValorMVA.setEnabled(false);
				
				// CSOSN 900, ou CST 90 em nota de finalidade "4", passa a modalidade da BC ST para "4"
				boolean modalidadeHabilitadaCsosn900 = itemNotaFiscal.getCstIcms() != null && itemNotaFiscal.getCstIcms().getCodigo().equals("900");
				boolean modalidadeHabilitadaCst90 = itemNotaFiscal.getCstIcms() != null && Arrays.asList(new String[] { "90" }).contains(itemNotaFiscal.getCstIcms().getCodigo()) && 
						notaFiscal.getFinalidade().equals("4");
				if (modalidadeHabilitadaCsosn900 || modalidadeHabilitadaCst90) {
					// select(4) picks the combo item at index 4. The stored modality is set
					// separately to "4", so the combo's item order must keep these two in step.
					comboModalidadeBc.select(4);
					itemNotaFiscal.setModalidadeBCST("4");
					txtAliquotaMVA.setEnabled(true);
					// Bindings are rebuilt so the widgets reflect the modality that was just set
					// on the item.
					initDataBindings();
				}
				
				// The deferral and ICMS ST transfer fields are re-evaluated after every ICMS
				// selection, including a cancelled one.
				habilitarCamposDiferimento(isICMSDiferimento(itemNotaFiscal));
				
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
		txtCstIpi.setMessage(String.format("Informe o %s de IPI e pressione Enter(↵) ou utilize o botão ao lado para buscar", parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		// The IPI CST, its search button and the framing field are all disabled when the company
		// is set not to send IPI.
		txtCstIpi.setEnabled(!EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
		txtCstIpi.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstIpi.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "IPI");
				
				// An unknown IPI code leaves the item's current IPI CST untouched and clears only
				// the field's text.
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
		btSelecionarIpi.setEnabled(!EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
		btSelecionarIpi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CST ipi = DialogHelper.openCSTSelectionDialog("IPI");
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
		txtEnquadramentoIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// The framing code is limited to three characters.
		txtEnquadramentoIpi.setTextLimit(3);
		txtEnquadramentoIpi.setEnabled(!EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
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
		txtCstPisCofins.setMessage(String.format("Informe o %s de PIS/COFINS e pressione Enter(↵) ou utilize o botão ao lado para buscar", parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		txtCstPisCofins.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstPisCofins.getText().split(" - ");
				// The PIS code is looked up, and the same CST is applied to both PIS and COFINS.
				CST cst = new CSTService().findByCodigo(codigo[0], "PIS");
				
				if (cst != null) {
					atualizarCstPisCofins(cst);
					txtCstPisCofins.setText(cst.toString());
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "PIS inválido!");
					txtCstPisCofins.setText("");
				}
				
				// Focus moves to the tax benefit field before doit is cleared. The order does not
				// matter, because both take effect only after the listener returns.
				txtBeneficioFiscal.forceFocus();
				txtBeneficioFiscal.selectAll();
				e.doit = false;
			}
		});
		
		btSelecionarPisCofins = new Button(compositeCsts, SWT.NONE);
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
		// The benefit field spans 4 of the 7 grid columns, leaving room for the clear and search
		// buttons in the same row.
		GridData gdTxtBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtBeneficioFiscal.widthHint = 490;
		txtBeneficioFiscal.setLayoutData(gdTxtBeneficioFiscal);
		String[] codigosBeneficio = new ParametroBeneficioFiscalService().getCodigos();
		txtBeneficioFiscal.setToolTipText("O código do benefício fiscal");
		txtBeneficioFiscal.setMessage("Informe o código do benefício e pressione Enter(↵) ou utilize o botão ao lado para buscar");
		txtBeneficioFiscal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
					mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
					// The typed text is used as a key into the code-to-id map built when the
					// dialog was created. Text that is not a key yields a null id, which is passed
					// to find.
					ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
					
					if(codigoBeneficioFiscal != null) {
						// When a benefit is found, the field is rewritten to its code-description
						// form and the item is updated.
						txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
						atualizarBeneficioFiscal(codigoBeneficioFiscal);
					}
				}
			}
		});
		txtBeneficioFiscal.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// The focus-loss handler repeats the key-release lookup, so a benefit completed
				// without a key release is still applied. Blank text is ignored in both handlers,
				// so clearing the field by typing does not remove the item's benefit.
				if(StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
						mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
						ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
						
						if(codigoBeneficioFiscal != null) {
							txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
							atualizarBeneficioFiscal(codigoBeneficioFiscal);
							
						}
					}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		// Autocomplete suggests the benefit codes, which were loaded once when the tab was built.
		new SimpleAutoComplete(txtBeneficioFiscal, codigosBeneficio);
		
		Button btnLimparBeneficio = new Button(compositeCsts, SWT.NONE);
		btnLimparBeneficio.setToolTipText("Pressione o botão para limpar o Benefício Fiscal selecionado");
		btnLimparBeneficio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This is the only way in this tab to remove a benefit from the item. It clears
				// both the item's value and the displayed text.
				itemNotaFiscal.setCodigoBeneficioFiscal(null);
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
				// The chosen benefit is passed on as returned, which may be null if the search
				// dialog is closed without a selection.
				atualizarBeneficioFiscal(beneficio);
			}
		});
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);
		btnSelecionarBeneficioFiscal.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	}

}
