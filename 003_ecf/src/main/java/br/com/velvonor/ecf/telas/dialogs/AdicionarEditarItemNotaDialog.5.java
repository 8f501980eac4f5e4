package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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

	private static Logger log = Logger
			.getLogger(AdicionarEditarItemNotaDialog.class);

	protected final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());

	private ItemNotaFiscal itemNotaFiscal;

	private Combo comboModalidadeBc;
	private ComboViewer cvModalidadeBc;
	private Composite compositeSubstTributria;
	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3",
			"4", "5", "6");
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtIcmsSTDestino;
	private MoneyTextField txtValorMVA;
	private MoneyTextField txtPerceFCPStRet;
	private MoneyTextField txtPerceFCPSt;
	private TabFolder tabFolder;
	private Text txtBaseCalcRetidoSt;
	private Text txtBaseCalcReducaoICMS;
	private Text txtIcmsSTOrigem;
	private Text txtValorBaseCalcIcmsSt;
	private Text txtValorIcmsRetidoSt;
	private Text txtValorIcmsST;
	
	/**
	 * Builds the ICMS tax-substitution tab. The grid has 6 columns, and each row is a
	 * right-aligned label plus a field. The horizontal spans (1 or 3 for fields, 5 for the combo)
	 * keep the label/field pairs aligned. Change one span and every later widget shifts position.
	 */
	private void tabItemSubstituicaoTributaria() {
		TabItem tbSubstTrib = new TabItem(tabFolder, SWT.NONE);
		tbSubstTrib
				.setImage(ResourceManager.getPluginImage("estoque/exchange16.png"));
		tbSubstTrib.setText("Substituição tributária");

		Section sctnSubstTributria = formToolkit.createSection(tabFolder,
				Section.TITLE_BAR);
		sctnSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		formToolkit.paintBordersFor(sctnSubstTributria);
		sctnSubstTributria.setText("Substituição tributária do ICMS");
		tbSubstTrib.setControl(sctnSubstTributria);

		compositeSubstTributria = formToolkit.createComposite(sctnSubstTributria,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeSubstTributria);
		sctnSubstTributria.setClient(compositeSubstTributria);
		compositeSubstTributria.setLayout(new GridLayout(6, false));

		Label lblModalidade = new Label(compositeSubstTributria, SWT.NONE);
		lblModalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblModalidade.setText("Modalidade");
		formToolkit.adapt(lblModalidade, true, true);

		cvModalidadeBc = new ComboViewer(compositeSubstTributria, SWT.READ_ONLY);
		comboModalidadeBc = cvModalidadeBc.getCombo();
		comboModalidadeBc.addSelectionListener(new SelectionAdapter() {

			// Each selection starts by clearing and disabling the MVA rate and MVA value on both
			// the screen and the item. That way a rate entered under modality 4 never stays behind
			// when another modality is picked.
			@Override
			public void widgetSelected(SelectionEvent e) {

				txtAliquotaMVA.setEnabled(false);
				itemNotaFiscal.setAliquotaMva(null);
				itemNotaFiscal.setValorMva(null);
				txtAliquotaMVA.setText("");
				txtValorMVA.setText("");

				// The comparison assumes the binding has already copied the chosen modality into
				// the item. If getModalidadeBCST() returns null here, this line throws a
				// NullPointerException. Only modality "4" (value-added margin) enables the MVA
				// rate. It seeds the rate with zero rather than null, so the later base
				// calculation has a number to work with.
				if (itemNotaFiscal.getModalidadeBCST().equals("4")) {
					txtAliquotaMVA.setEnabled(true);
					itemNotaFiscal.setAliquotaMva(BigDecimal.ZERO);
					// Refreshes the bindings so the newly enabled field shows the zero just set on
					// the item.
					initDataBindings();
				}

				// A failure in the tax recalculation is only logged. The selection stays applied,
				// so the fields can be left with values that were not recalculated.
				try {
					calcularValorImpostoNotaSaida(false);
				} catch (Exception e1) {
					log.error("Erro na modalidade de base de calculo: "
							+ e1.getMessage());
				}

			}
		});
		comboModalidadeBc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 5, 1));
		cvModalidadeBc.setContentProvider(ArrayContentProvider.getInstance());
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any element other than "0" through "5" falls through to the modality 6 label. An
				// unexpected value therefore shows as "6 - Valor da Operação" and is not reported.
				if (element.toString().equalsIgnoreCase("0")) {
					return "0 - Preço tabelado ou máximo sugerido";
				} else if (element.toString().equalsIgnoreCase("1")) {
					return "1 - Lista Negativa (valor)";
				} else if (element.toString().equalsIgnoreCase("2")) {
					return "2 - Lista Positiva (valor)";
				} else if (element.toString().equalsIgnoreCase("3")) {
					return "3 - Lista Neutra (valor)";
				} else if (element.toString().equalsIgnoreCase("4")) {
					return "4 - Margem Valor Agregado (%)";
				} else if (element.toString().equalsIgnoreCase("5")) {
					return "5 - Pauta (valor)";
				}

				return "6 - Valor da Operação";
			}
		});
		// The input is the fixed list of codes "0" to "6", and the combo is read-only. So the
		// selected modality is always one of these strings.
		cvModalidadeBc.setInput(modalidadesSTIcms);
		comboModalidadeBc
				.setToolTipText("A modalidade de determinação da base de cálculo do ICMS ST");
		formToolkit.adapt(cvModalidadeBc.getCombo(), true, true);

		Label lblIcmsStOrigem = new Label(compositeSubstTributria, SWT.NONE);
		lblIcmsStOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblIcmsStOrigem.setText("Alíquota ICMS ST Origem / Efetiva");
		formToolkit.adapt(lblIcmsStOrigem, true, true);

		txtIcmsSTOrigem = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		GridData gdTxtIcmsSTOrigem = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gdTxtIcmsSTOrigem.widthHint = 150;
		txtIcmsSTOrigem.setLayoutData(gdTxtIcmsSTOrigem);
		txtIcmsSTOrigem
				.setToolTipText("A alíquota do ICMS ST do estado de origem");
		formToolkit.adapt(txtIcmsSTOrigem, true, true);
		txtIcmsSTOrigem.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
	
				ImpostoHelper.calcularBaseCalculoST(itemNotaFiscal);

				calcularValorIcmsSt();
				
				// The null check comes first so that compareTo is never called on a missing rate.
				if (itemNotaFiscal.getAliquotaIcmsSTDestino() != null && itemNotaFiscal.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0){
					calcularIsmsDestinatario();	
				}
				
				initDataBindings();
			}
		});

		Label lblAliqIcmsStDestino = new Label(compositeSubstTributria,
				SWT.NONE);
		lblAliqIcmsStDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblAliqIcmsStDestino.setText("Alíquota ICMS ST Destino / Interestadual");
		formToolkit.adapt(lblAliqIcmsStDestino, true, true);

		txtIcmsSTDestino = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		// Same recalculation sequence as the origin rate field. The destination rate this field
		// edits is also the value that controls the destination step.
		txtIcmsSTDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
	
				ImpostoHelper.calcularBaseCalculoST(itemNotaFiscal);

				calcularValorIcmsSt();

				if (itemNotaFiscal.getAliquotaIcmsSTDestino() != null && itemNotaFiscal.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0){
					calcularIsmsDestinatario();	
				}
				
				
				initDataBindings();
			}
		});
		GridData gdTxtIcmsSTDestino = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1);
		gdTxtIcmsSTDestino.widthHint = 167;
		txtIcmsSTDestino.setLayoutData(gdTxtIcmsSTDestino);
		txtIcmsSTDestino
				.setToolTipText("A alíquota do ICMS ST do estado de destino");
		formToolkit.adapt(txtIcmsSTDestino, true, true);

		Label lblBCReducaoICMS = new Label(compositeSubstTributria, SWT.NONE);
		lblBCReducaoICMS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblBCReducaoICMS.setText("Redução da base de cal. ICMS");
		formToolkit.adapt(lblBCReducaoICMS, true, true);

		txtBaseCalcReducaoICMS = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		GridData gdTxtBaseCalcReducaoICMS = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gdTxtBaseCalcReducaoICMS.widthHint = 150;
		txtBaseCalcReducaoICMS.setLayoutData(gdTxtBaseCalcReducaoICMS);
		txtBaseCalcReducaoICMS
				.setToolTipText("O percentual de redução da base de cálculo do ICMS ST");
		formToolkit.adapt(txtBaseCalcReducaoICMS, true, true);
		// A change in the base-reduction percentage goes through the same sequence, so the base
		// and both ICMS ST values stay consistent with it.
		txtBaseCalcReducaoICMS.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				ImpostoHelper.calcularBaseCalculoST(itemNotaFiscal);

				calcularValorIcmsSt();

				if (itemNotaFiscal.getAliquotaIcmsSTDestino() != null && itemNotaFiscal.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0){
					calcularIsmsDestinatario();	
				}
				
				initDataBindings();
			}
		});

		Label lblValorIcmsSt = new Label(compositeSubstTributria, SWT.NONE);
		lblValorIcmsSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblValorIcmsSt.setText("Valor do ICMS ST Destino / Interestadual");
		formToolkit.adapt(lblValorIcmsSt, true, true);

		txtValorIcmsST = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		GridData gdTxtValorIcmsST = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 3, 1);
		gdTxtValorIcmsST.widthHint = 186;
		txtValorIcmsST.setLayoutData(gdTxtValorIcmsST);
		txtValorIcmsST.setToolTipText("O valor do ICMS ST");
		formToolkit.adapt(txtValorIcmsST, true, true);

		Label lblAliquotaMva = new Label(compositeSubstTributria, SWT.NONE);
		lblAliquotaMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblAliquotaMva.setText("Alíquota da MVA");
		formToolkit.adapt(lblAliquotaMva, true, true);

		// The third argument sets this field apart from the other money fields, which use the
		// two-argument constructor.
		txtAliquotaMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER, 2);
		// Same recalculation sequence as the rate fields. This field is enabled only while
		// modality "4" is selected.
		txtAliquotaMVA.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				ImpostoHelper.calcularBaseCalculoST(itemNotaFiscal);

				calcularValorIcmsSt();

				if (itemNotaFiscal.getAliquotaIcmsSTDestino() != null && itemNotaFiscal.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0){
					calcularIsmsDestinatario();	
				}
				
				initDataBindings();
			}
		});

		// Starts disabled, matching the state the selection handler produces for any modality
		// other than "4".
		txtAliquotaMVA.setEnabled(false);
		GridData gdTxtAliquotaMVA = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gdTxtAliquotaMVA.widthHint = 150;
		txtAliquotaMVA.setLayoutData(gdTxtAliquotaMVA);
		txtAliquotaMVA
				.setToolTipText("A alíquota (percentual) da Margem Valor Agregado (MVA)");
		formToolkit.adapt(txtAliquotaMVA, true, true);

		Label lblValorDoIcms = new Label(compositeSubstTributria, SWT.NONE);
		lblValorDoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblValorDoIcms.setText("Valor do ICMS retido");
		formToolkit.adapt(lblValorDoIcms, true, true);

		// This field is not passed to formToolkit.adapt, unlike the fields around it, so it keeps
		// the default widget look instead of the form styling.
		txtValorIcmsRetidoSt = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		GridData gdTxtValorIcmsRetidoSt = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 3, 1);
		gdTxtValorIcmsRetidoSt.widthHint = 177;
		txtValorIcmsRetidoSt.setLayoutData(gdTxtValorIcmsRetidoSt);
		txtValorIcmsRetidoSt.setToolTipText("O valor do ICMS retido");

		Label lblNewLabel = new Label(compositeSubstTributria, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblNewLabel.setText("Base de cálculo ICMS ST");
		formToolkit.adapt(lblNewLabel, true, true);

		txtValorBaseCalcIcmsSt = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		GridData gdTxtValorBaseCalcIcmsSt = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gdTxtValorBaseCalcIcmsSt.widthHint = 150;
		txtValorBaseCalcIcmsSt.setLayoutData(gdTxtValorBaseCalcIcmsSt);
		txtValorBaseCalcIcmsSt
				.setToolTipText("O valor da base de cálculo do ICMS ST");
		formToolkit.adapt(txtValorBaseCalcIcmsSt, true, true);

		Label lblValorMva = new Label(compositeSubstTributria, SWT.NONE);
		lblValorMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblValorMva.setText("Valor da MVA");
		formToolkit.adapt(lblValorMva, true, true);

		txtValorMVA = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		// The MVA value is not typed in. It is cleared whenever the modality changes.
		txtValorMVA.setEnabled(false);
		GridData gdTxtValorMVA = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 3, 1);
		gdTxtValorMVA.widthHint = 155;
		txtValorMVA.setLayoutData(gdTxtValorMVA);
		txtValorMVA.setToolTipText("O valor da Margem Valor Agregado (MVA)");
		formToolkit.adapt(txtValorMVA, true, true);

		Label lblBaseDeCalc = new Label(compositeSubstTributria, SWT.NONE);
		lblBaseDeCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblBaseDeCalc.setText("Base de cálculo retido");
		formToolkit.adapt(lblBaseDeCalc, true, true);

		txtBaseCalcRetidoSt = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		GridData gdTxtBaseCalcRetidoSt = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gdTxtBaseCalcRetidoSt.widthHint = 150;
		txtBaseCalcRetidoSt.setLayoutData(gdTxtBaseCalcRetidoSt);
		txtBaseCalcRetidoSt
				.setToolTipText("O valor da base de cálculo retido");
		formToolkit.adapt(txtBaseCalcRetidoSt, true, true);

		Label lblPercentualFcpStRetido = new Label(
				compositeSubstTributria, SWT.NONE);
		lblPercentualFcpStRetido.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false, 1, 1));
		lblPercentualFcpStRetido.setText("Percentual FCP ST Retido");
		formToolkit.adapt(lblPercentualFcpStRetido, true, true);

		txtPerceFCPStRet = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		// Both FCP ST percentage fields are created disabled, and nothing in this tab enables
		// them.
		txtPerceFCPStRet.setEnabled(false);
		GridData gd_txtPerceFCPStRet = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gd_txtPerceFCPStRet.widthHint = 47;
		txtPerceFCPStRet.setLayoutData(gd_txtPerceFCPStRet);
		formToolkit.adapt(txtPerceFCPStRet, true, true);

		Label lblPercentualFcpSt = new Label(compositeSubstTributria, SWT.NONE);
		lblPercentualFcpSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblPercentualFcpSt.setText("Percentual FCP ST ");
		formToolkit.adapt(lblPercentualFcpSt, true, true);

		txtPerceFCPSt = new MoneyTextField(compositeSubstTributria,
				SWT.BORDER);
		txtPerceFCPSt.setEnabled(false);
		GridData gd_txtPercetualFCPSt = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gd_txtPercetualFCPSt.widthHint = 31;
		txtPerceFCPSt.setLayoutData(gd_txtPercetualFCPSt);
		formToolkit.adapt(txtPerceFCPSt, true, true);

	}
	
	
	
}
