package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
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

public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private ItemOrcamento itemOrcamento;
	
	private Combo comboModalidadeBc;
	private ComboViewer cvModalidadeBc;
	
	private Composite compositeSubstTributria;
	/**
	 * These are the codes for how the ICMS ST base is determined, in the order the combo shows
	 * them. The label provider maps each code to its description.
	 */
	private List<String> modalidadesSTIcms = Arrays.asList("0","1","2","3","4","5","6");
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtIcmsSTDestino;
	private MoneyTextField txtValorMVA;
	private TabFolder tabFolder;
	private Text txtBaseCalcRetidoSt;
	private Text txtBaseCalcReducaoICMS;
	private Text txtIcmsSTOrigem;
	private Text txtValorBaseCalcIcmsSt;
	private Text txtValorIcmsRetidoSt;
	private Text txtValorIcmsST;
	
	private void tabItemSubstituicaoTributaria(){
		// The tab only hosts the section. The fields live in a composite that is the section's
		// client, so the toolkit paints them with the form look.
		TabItem tbSubstTrib = new TabItem(tabFolder, SWT.NONE);
		tbSubstTrib.setImage(ResourceManager.getPluginImage("estoque/exchange16.png"));
		tbSubstTrib.setText("Substituição tributária");
		
		Section sctnSubstTributria = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		sctnSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnSubstTributria);
		sctnSubstTributria.setText("Substituição tributária do ICMS");
		tbSubstTrib.setControl(sctnSubstTributria);
		
		compositeSubstTributria = formToolkit.createComposite(sctnSubstTributria, SWT.NONE);
		formToolkit.paintBordersFor(compositeSubstTributria);
		sctnSubstTributria.setClient(compositeSubstTributria);
		// The grid has four columns. The modality row uses a label and a combo spanning three
		// columns, and every other row holds two label and field pairs.
		compositeSubstTributria.setLayout(new GridLayout(4, false));
		
		Label lblModalidade = new Label(compositeSubstTributria, SWT.NONE);
		lblModalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModalidade.setText("Modalidade");
		formToolkit.adapt(lblModalidade, true, true);
		
		// The combo is read-only, so the modality can only be one of the listed codes.
		cvModalidadeBc = new ComboViewer(compositeSubstTributria, SWT.READ_ONLY);
		comboModalidadeBc = cvModalidadeBc.getCombo();
		comboModalidadeBc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Every selection first disables and clears the MVA rate and value on both the
				// item and the fields. This way, switching away from modality "4" never leaves an
				// old margin feeding the ST calculation.
				txtAliquotaMVA.setEnabled(false);
				itemOrcamento.setAliquotaMva(null);
				itemOrcamento.setValorMva(null);
				txtAliquotaMVA.setText("");
				txtValorMVA.setText("");
				
				// Only modality "4" (margem valor agregado) uses a percentage, so the MVA rate is
				// enabled and seeded with zero here, and the bindings are rebuilt so the field
				// shows the new value.
				if(itemOrcamento.getModalidadeBCST().equals("4")){
					txtAliquotaMVA.setEnabled(true);
					itemOrcamento.setAliquotaMva(BigDecimal.ZERO);
					initDataBindings();
				}
				
				// The tax recalculation runs after any modality change. Failures are only logged,
				// so a bad combination does not stop the combo from changing.
				try {
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error("Erro na modalidade de base de calculo: " + e1.getMessage());
				}
			}
		});
		// This horizontal span of 3 makes the combo fill the rest of the first row after its
		// label.
		comboModalidadeBc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		cvModalidadeBc.setContentProvider(ArrayContentProvider.getInstance());
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any element other than "0" to "5" falls into the last branch and is shown as
				// modality 6.
				if(element.toString().equalsIgnoreCase("0")){
					return "0 - Preço tabelado ou máximo sugerido";
				} else if(element.toString().equalsIgnoreCase("1")){
					return "1 - Lista Negativa (valor)";
				} else if(element.toString().equalsIgnoreCase("2")){
					return "2 - Lista Positiva (valor)";
				} else if(element.toString().equalsIgnoreCase("3")){
					return "3 - Lista Neutra (valor)";
				} else if(element.toString().equalsIgnoreCase("4")){
					return "4 - Margem Valor Agregado (%)";
				} else if(element.toString().equalsIgnoreCase("5")){
					return "5 - Pauta (valor)";
				} else {
					return "6 - Valor da Operação";
				}
			}
		});
		// The input is set after the content and label providers, so the viewer can render the
		// codes at once.
		cvModalidadeBc.setInput(modalidadesSTIcms);
		comboModalidadeBc.setToolTipText("A modalidade de determinação da base de cálculo do ICMS ST");
		formToolkit.adapt(cvModalidadeBc.getCombo(), true, true);
		
		Label lblIcmsStOrigem = new Label(compositeSubstTributria, SWT.NONE);
		lblIcmsStOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcmsStOrigem.setText("Alíquota ICMS ST Origem");
		formToolkit.adapt(lblIcmsStOrigem, true, true);
		
		txtIcmsSTOrigem = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtIcmsSTOrigem = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtIcmsSTOrigem.widthHint = 150;
		txtIcmsSTOrigem.setLayoutData(gdTxtIcmsSTOrigem);
		txtIcmsSTOrigem.setToolTipText("A alíquota do ICMS ST do estado de origem");
		formToolkit.adapt(txtIcmsSTOrigem, true, true);
		
		Label lblAliqIcmsStDestino = new Label(compositeSubstTributria, SWT.NONE);
		lblAliqIcmsStDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAliqIcmsStDestino.setText("Alíquota ICMS ST Destino");
		formToolkit.adapt(lblAliqIcmsStDestino, true, true);
		
		txtIcmsSTDestino = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		// The destination ICMS is recalculated when the field loses focus, not on each keystroke.
		txtIcmsSTDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularIsmsDestinatario();
			}
		});
		GridData gdTxtIcmsSTDestino = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtIcmsSTDestino.widthHint = 150;
		txtIcmsSTDestino.setLayoutData(gdTxtIcmsSTDestino);
		txtIcmsSTDestino.setToolTipText("A alíquota do ICMS ST do estado de destino");
		formToolkit.adapt(txtIcmsSTDestino, true, true);
		
		Label lblBCReducaoICMS = new Label(compositeSubstTributria, SWT.NONE);
		lblBCReducaoICMS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBCReducaoICMS.setText("Redução da base de cal. ICMS");
		formToolkit.adapt(lblBCReducaoICMS, true, true);
		
		txtBaseCalcReducaoICMS = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtBaseCalcReducaoICMS = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtBaseCalcReducaoICMS.widthHint = 150;
		txtBaseCalcReducaoICMS.setLayoutData(gdTxtBaseCalcReducaoICMS);
		txtBaseCalcReducaoICMS.setToolTipText("O percentual de redução da base de cálculo do ICMS ST");
		formToolkit.adapt(txtBaseCalcReducaoICMS, true, true);
		
		Label lblValorIcmsSt = new Label(compositeSubstTributria, SWT.NONE);
		lblValorIcmsSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorIcmsSt.setText("Valor do ICMS ST");
		formToolkit.adapt(lblValorIcmsSt, true, true);
		
		txtValorIcmsST = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtValorIcmsST = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorIcmsST.widthHint = 150;
		txtValorIcmsST.setLayoutData(gdTxtValorIcmsST);
		txtValorIcmsST.setToolTipText("O valor do ICMS ST");
		formToolkit.adapt(txtValorIcmsST, true, true);
		
		Label lblAliquotaMva = new Label(compositeSubstTributria, SWT.NONE);
		lblAliquotaMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAliquotaMva.setText("Alíquota da MVA");
		formToolkit.adapt(lblAliquotaMva, true, true);
		
		txtAliquotaMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER, 2);
		txtAliquotaMVA.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the MVA rate field recomputes the ST base calculation from the item.
				ImpostoHelper.calcularBaseCalculoST(itemOrcamento);
				// The destination-state ICMS is recalculated only when a destination rate is set
				// and greater than zero. A null or zero rate leaves the destination values as they
				// are.
				if(itemOrcamento.getAliquotaIcmsSTDestino() != null && itemOrcamento.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0)
					calcularIsmsDestinatario();
				
				// The bindings are rebuilt after the helper changes the item, so the computed
				// values appear in the fields.
				initDataBindings();
			}
		});
		// The MVA rate starts disabled. It is enabled only when modality "4" is selected.
		txtAliquotaMVA.setEnabled(false);
		GridData gdTxtAliquotaMVA = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtAliquotaMVA.widthHint = 150;
		txtAliquotaMVA.setLayoutData(gdTxtAliquotaMVA);
		txtAliquotaMVA.setToolTipText("A alíquota (percentual) da Margem Valor Agregado (MVA)");
		formToolkit.adapt(txtAliquotaMVA, true, true);
		
		Label lblValorDoIcms = new Label(compositeSubstTributria, SWT.NONE);
		lblValorDoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoIcms.setText("Valor do ICMS retido");
		formToolkit.adapt(lblValorDoIcms, true, true);
		
		txtValorIcmsRetidoSt = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtValorIcmsRetidoSt = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorIcmsRetidoSt.widthHint = 150;
		txtValorIcmsRetidoSt.setLayoutData(gdTxtValorIcmsRetidoSt);
		txtValorIcmsRetidoSt.setToolTipText("O valor do ICMS retido");
		
		Label lblNewLabel = new Label(compositeSubstTributria, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Base de cálculo ICMS ST");
		formToolkit.adapt(lblNewLabel, true, true);
		
		txtValorBaseCalcIcmsSt = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtValorBaseCalcIcmsSt = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorBaseCalcIcmsSt.widthHint = 150;
		txtValorBaseCalcIcmsSt.setLayoutData(gdTxtValorBaseCalcIcmsSt);
		txtValorBaseCalcIcmsSt.setToolTipText("O valor da base de cálculo do ICMS ST");
		formToolkit.adapt(txtValorBaseCalcIcmsSt, true, true);
		
		Label lblValorMva = new Label(compositeSubstTributria, SWT.NONE);
		lblValorMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorMva.setText("Valor da MVA");
		formToolkit.adapt(lblValorMva, true, true);
		
		txtValorMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		// The MVA value is always disabled here and only receives values through the item.
		txtValorMVA.setEnabled(false);
		GridData gdTxtValorMVA = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorMVA.widthHint = 150;
		txtValorMVA.setLayoutData(gdTxtValorMVA);
		txtValorMVA.setToolTipText("O valor da Margem Valor Agregado (MVA)");
		formToolkit.adapt(txtValorMVA, true, true);
		
		Label lblBaseDeCalc = new Label(compositeSubstTributria, SWT.NONE);
		lblBaseDeCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBaseDeCalc.setText("Base de cálculo retido");
		formToolkit.adapt(lblBaseDeCalc, true, true);
		
		txtBaseCalcRetidoSt = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtBaseCalcRetidoSt = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtBaseCalcRetidoSt.widthHint = 150;
		txtBaseCalcRetidoSt.setLayoutData(gdTxtBaseCalcRetidoSt);
		txtBaseCalcRetidoSt.setToolTipText("O valor da base de cálculo retido");
		formToolkit.adapt(txtBaseCalcRetidoSt, true, true);
		
		// Empty cells that fill the remaining grid positions
		new Label(compositeSubstTributria, SWT.NONE);
		
		// With the five field pairs after the modality row, the last row holds only one pair.
		// These six labels fill its two empty cells plus one more full row, keeping the grid at
		// four columns.
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
	}
}
