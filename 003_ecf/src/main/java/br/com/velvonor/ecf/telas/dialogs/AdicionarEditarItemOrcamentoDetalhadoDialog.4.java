package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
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
	private static Logger log = Logger
			.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
	/**
	 * The toolkit is tied to the default display and styles every widget adapted on this tab.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(
			Display.getDefault());

	private DataBindingContext bindingContext;

	private ItemOrcamento itemOrcamento;

	/**
	 * This title is shared by both focus handlers when a tax calculation fails.
	 */
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
	private ComboViewer cvMotivoDesoneracao;
	private Integer quantidadeCasas;
	/**
	 * The codes are strings, so "00" and "0" are different values. The list order is the order
	 * shown in the combo.
	 */
	private List<String> motivosDesoneracao = Arrays.asList(new String[] { "00",
			"1", "3", "4", "5", "6", "7", "8", "9", "10", "11", "16", "90" });
	private Section sctnDiferimentoIcms;
	private TabFolder tabFolder;

	private Text txtBaseCalc;
	private Text txtRedPercBase;
	private Text txtValorDesoneracao;
	private Text txtValorIcmsDiferimento;
	private Text txtValorIcmsOperacao;

	private Text txtBaseCalculoIcmsStRetRepasse;
	private Text txtValorIcmsStRetRepasse;
	private Text txtBaseCalculoIcmsStDestRepasse;
	private Text txtValorIcmsStDestRepasse;

	/**
	 * Builds the ICMS information tab: calculation base, exemption, deferral
	 * and ICMS ST pass-through sections.
	 */
	private void tabItemBaseCalculoIcms() {
		TabItem tbBaseCalcIcms = new TabItem(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setImage(ResourceManager
				.getPluginImage("balanca/balanca16.png"));
		tbBaseCalcIcms.setText("Informações do ICMS");

		Composite compositeBc = new Composite(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setControl(compositeBc);
		// With two columns, the four sections sit in two rows of two. The base and exemption
		// sections share the first row.
		compositeBc.setLayout(new GridLayout(2, false));

		Section sctnBaseCalculo = formToolkit.createSection(compositeBc,
				Section.TITLE_BAR);
		GridData gdGrpBaseDeCalculo = new GridData(SWT.FILL, SWT.TOP, false,
				false, 1, 1);
		// The fixed width hint keeps the base section narrow, so the exemption section next to it
		// takes the spare width.
		gdGrpBaseDeCalculo.widthHint = 265;
		sctnBaseCalculo.setLayoutData(gdGrpBaseDeCalculo);
		formToolkit.paintBordersFor(sctnBaseCalculo);
		sctnBaseCalculo.setText("Base de cálculo do ICMS");
		sctnBaseCalculo.setExpanded(true);

		Composite compositeBaseCalculo = formToolkit.createComposite(
				sctnBaseCalculo, SWT.NONE);
		formToolkit.paintBordersFor(compositeBaseCalculo);
		sctnBaseCalculo.setClient(compositeBaseCalculo);
		compositeBaseCalculo.setLayout(new GridLayout(2, false));

		Label lblValorDaBase = new Label(compositeBaseCalculo, SWT.NONE);
		lblValorDaBase.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblValorDaBase.setText("Base de cálculo");
		formToolkit.adapt(lblValorDaBase, true, true);

		// The number of decimal places must be set before this tab is built, because it is passed
		// to the field's constructor here.
		txtBaseCalc = new MoneyTextField(compositeBaseCalculo, SWT.BORDER
				| SWT.LEFT, quantidadeCasas);
		txtBaseCalc.setEditable(false);
		GridData gdTxtBaseCalc = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gdTxtBaseCalc.widthHint = 100;
		formToolkit.adapt(txtBaseCalc, true, true);
		txtBaseCalc.setToolTipText("O valor da base de cálculo do ICMS");
		txtBaseCalc.setLayoutData(gdTxtBaseCalc);
		txtBaseCalc.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// A missing percentage is set to zero first, so the cap check below never sees
					// null.
					if (itemOrcamento.getPercentualRedBCIcms() == null) {
						itemOrcamento.setPercentualRedBCIcms(BigDecimal.ZERO);
					}
					// the reduction percentage never goes above 100
					if (itemOrcamento.getPercentualRedBCIcms().compareTo(
							new BigDecimal("100")) > 0)
						itemOrcamento.setPercentualRedBCIcms(new BigDecimal(
								"100"));

					// The edit flag is updated from the item's current state, and only then is the
					// tax recalculated.
					itemOrcamento
							.setEditarBaseCalculoIcms(!ImpostoHelper
									.isAtualizarBaseCalculo(itemOrcamento));
					calcularValorImpostoNotaSaida();

				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto,
							e1.getMessage());
				}
			}
		});

		Label lblReducao = new Label(compositeBaseCalculo, SWT.NONE);
		lblReducao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblReducao.setText("Redução (%)");
		formToolkit.adapt(lblReducao, true, true);

		txtRedPercBase = new Text(compositeBaseCalculo, SWT.BORDER);
		txtRedPercBase.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Commas are turned into dots before parsing, so "12,5" becomes 12.5. Empty or
					// non-numeric text throws here, before the item is touched, and ends in the
					// error status below.
					BigDecimal value = new BigDecimal(txtRedPercBase.getText()
							.replace(",", "."));
					// A missing percentage is treated as zero, so compareTo has a value to work
					// on.
					if (itemOrcamento.getPercentualRedBCIcms() == null) {
						itemOrcamento.setPercentualRedBCIcms(BigDecimal.ZERO);
					}

					// compareTo ignores scale, so 10 and 10.00 count as the same value. The flag
					// becomes true only when the typed percentage equals the stored one, and false
					// whenever it changes.
					if (itemOrcamento.getPercentualRedBCIcms()
							.compareTo(value) != 0) {
						// A percentage above 100 is stored as 100, so an entry of 150 keeps a
						// reduction of 100.
						if (value.compareTo(MoneyHelper.ONE_HUNDRED) > 0)
							itemOrcamento
									.setPercentualRedBCIcms(MoneyHelper.ONE_HUNDRED);
						else
							itemOrcamento.setPercentualRedBCIcms(value);
						itemOrcamento.setReducaoBaseIcmsJaAplicado(false);
					} else {
						itemOrcamento.setReducaoBaseIcmsJaAplicado(true);
					}

					// The edit flag is updated after the percentage and the applied flag are
					// settled, and then the tax is recalculated.
					itemOrcamento
							.setEditarBaseCalculoIcms(!ImpostoHelper
									.isAtualizarBaseCalculo(itemOrcamento));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto,
							e1.getMessage());
				}
			}
		});
		GridData gdTxtRedPercBase = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gdTxtRedPercBase.widthHint = 100;
		formToolkit.adapt(txtRedPercBase, true, true);
		txtRedPercBase
				.setToolTipText("O percentual de redução da base de cálculo do ICMS. O percentual informado será aplicado automaticamente da base de cálculo");
		txtRedPercBase.setLayoutData(gdTxtRedPercBase);

		Section sctnDesoneracaoIcms = formToolkit.createSection(compositeBc,
				Section.TITLE_BAR);
		// This section grabs the extra horizontal space left over by the base section.
		sctnDesoneracaoIcms.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDesoneracaoIcms);
		sctnDesoneracaoIcms.setText("Desoneração do ICMS");
		sctnDesoneracaoIcms.setExpanded(true);

		Composite compositeDesoneracaoIcms = formToolkit.createComposite(
				sctnDesoneracaoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeDesoneracaoIcms);
		sctnDesoneracaoIcms.setClient(compositeDesoneracaoIcms);
		compositeDesoneracaoIcms.setLayout(new GridLayout(2, false));

		Label lblMotivoDaDesonerao = new Label(compositeDesoneracaoIcms,
				SWT.NONE);
		lblMotivoDaDesonerao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblMotivoDaDesonerao.setText("Motivo da desoneração");
		formToolkit.adapt(lblMotivoDaDesonerao, true, true);

		cvMotivoDesoneracao = new ComboViewer(compositeDesoneracaoIcms,
				SWT.READ_ONLY);
		cvMotivoDesoneracao.setContentProvider(ArrayContentProvider
				.getInstance());
		cvMotivoDesoneracao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// "00" is matched exactly and the other codes without regard to case. Any element
				// not listed falls through to the "90" label, so a new code needs its own branch
				// before the final else.
				if (element.toString().equals("00"))
					return "Não há desoneração";
				else if (element.toString().equalsIgnoreCase("1"))
					return "1 - Táxi";
				else if (element.toString().equalsIgnoreCase("3"))
					return "3 - Produtor Agrupecuário";
				else if (element.toString().equalsIgnoreCase("4"))
					return "4 - Frotista/Locadora";
				else if (element.toString().equalsIgnoreCase("5"))
					return "5 - Diplomático/Consular";
				else if (element.toString().equalsIgnoreCase("6"))
					return "6 - Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio";
				else if (element.toString().equalsIgnoreCase("7"))
					return "7 - SUFRAMA";
				else if (element.toString().equalsIgnoreCase("8"))
					return "8 - Venda a Órgão Publico";
				else if (element.toString().equalsIgnoreCase("9"))
					return "9 - Outros";
				else if (element.toString().equalsIgnoreCase("10"))
					return "10 - Deficiente Condutor";
				else if (element.toString().equalsIgnoreCase("11"))
					return "11 - Deficiente Não Condutor";
				else if (element.toString().equalsIgnoreCase("16"))
					return "16 - Olimpíadas Rio 2016";
				else
					return "90 - Solicitado pelo Fisco";
			}
		});
		// The input is the fixed list of codes, so only those values can be chosen in the
		// read-only combo.
		cvMotivoDesoneracao.setInput(motivosDesoneracao);

		Combo comboMotivoDesoneracao = cvMotivoDesoneracao.getCombo();
		formToolkit.adapt(comboMotivoDesoneracao, true, true);
		comboMotivoDesoneracao
				.setToolTipText("O motivo da desoneração do ICMS");
		comboMotivoDesoneracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		comboMotivoDesoneracao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check reads the motive stored on the item, not the combo's selected text.
				// "00" means no exemption, so the value is cleared and the field is locked.
				if (itemOrcamento.getMotivoDesoneracao().equals("00")) {
					txtValorDesoneracao.setEnabled(false);
					itemOrcamento.setValorDesoneracaoIcms(BigDecimal.ZERO);
					// The binding context may not exist yet. When it does, the cleared zero is
					// pushed back to the widgets so the field shows it.
					if (bindingContext != null)
						bindingContext.updateTargets();
				} else
					txtValorDesoneracao.setEnabled(true);
			}
		});

		Label lblValorDaDesonerao = new Label(compositeDesoneracaoIcms,
				SWT.NONE);
		lblValorDaDesonerao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblValorDaDesonerao.setText("Valor da desoneração");
		formToolkit.adapt(lblValorDaDesonerao, true, true);

		// No decimal count is passed here, unlike the base field, so the field uses its own
		// default.
		txtValorDesoneracao = new MoneyTextField(compositeDesoneracaoIcms,
				SWT.BORDER);
		GridData gdTxtValorDesoneracao = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gdTxtValorDesoneracao.widthHint = 100;
		txtValorDesoneracao.setLayoutData(gdTxtValorDesoneracao);
		txtValorDesoneracao
				.setToolTipText("O valor da desoneração do ICMS");
		// The starting enabled state follows the same "00" rule as the selection listener. The
		// item and its motive must be non-null before this tab is built.
		txtValorDesoneracao.setEnabled(!itemOrcamento.getMotivoDesoneracao()
				.equals("00"));
		formToolkit.adapt(txtValorDesoneracao, true, true);

		sctnDiferimentoIcms = formToolkit.createSection(compositeBc,
				Section.TITLE_BAR);
		sctnDiferimentoIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDiferimentoIcms);
		sctnDiferimentoIcms.setText("Diferimento do ICMS");
		sctnDiferimentoIcms.setExpanded(true);

		Composite compositeDiferimentoIcms = formToolkit.createComposite(
				sctnDiferimentoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeDiferimentoIcms);
		sctnDiferimentoIcms.setClient(compositeDiferimentoIcms);
		compositeDiferimentoIcms.setLayout(new GridLayout(2, false));

		Label lblValorIcmsOperao = new Label(compositeDiferimentoIcms, SWT.NONE);
		lblValorIcmsOperao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsOperao, true, true);
		lblValorIcmsOperao.setText("Valor ICMS operação");

		txtValorIcmsOperacao = new Text(compositeDiferimentoIcms, SWT.BORDER);
		GridData gdTxtValorIcmsOperacao = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gdTxtValorIcmsOperacao.widthHint = 110;
		txtValorIcmsOperacao.setLayoutData(gdTxtValorIcmsOperacao);
		txtValorIcmsOperacao.setToolTipText("O valor do ICMS da operação");
		formToolkit.adapt(txtValorIcmsOperacao, true, true);

		Label lblValorIcmsDiferimento = new Label(compositeDiferimentoIcms,
				SWT.NONE);
		lblValorIcmsDiferimento.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsDiferimento, true, true);
		lblValorIcmsDiferimento.setText("Valor ICMS diferimento");

		txtValorIcmsDiferimento = new Text(compositeDiferimentoIcms, SWT.BORDER);
		GridData gdTxtVIcmsDiferimento = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gdTxtVIcmsDiferimento.widthHint = 100;
		txtValorIcmsDiferimento.setLayoutData(gdTxtVIcmsDiferimento);
		txtValorIcmsDiferimento
				.setToolTipText("O valor do ICMS do diferimento");
		formToolkit.adapt(txtValorIcmsDiferimento, true, true);
		
		Section sctnRepasseDoIcms = formToolkit.createSection(compositeBc, Section.TITLE_BAR);
		sctnRepasseDoIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRepasseDoIcms);
		sctnRepasseDoIcms.setText("Repasse do ICMS ST");
		sctnRepasseDoIcms.setExpanded(true);
		
		Composite compositeRepasseIcmsSt = formToolkit.createComposite(sctnRepasseDoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeRepasseIcmsSt);
		sctnRepasseDoIcms.setClient(compositeRepasseIcmsSt);
		// Four columns hold two label and field pairs on each row: the retained values on the left
		// and the destination state values on the right.
		compositeRepasseIcmsSt.setLayout(new GridLayout(4, false));
		
		Label lblBaseDeClculo = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblBaseDeClculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBaseDeClculo, true, true);
		lblBaseDeClculo.setText("Base de cálculo ICMS ST Retido");
		
		txtBaseCalculoIcmsStRetRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtBaseCalculoIcmsStRetRepasse.setToolTipText("O valor da base de cálculo do ICMS ST retido na UF remetente");
		GridData gdTxtBaseCalculoIcmsStRetRepasse = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBaseCalculoIcmsStRetRepasse.widthHint = 100;
		txtBaseCalculoIcmsStRetRepasse.setLayoutData(gdTxtBaseCalculoIcmsStRetRepasse);
		formToolkit.adapt(txtBaseCalculoIcmsStRetRepasse, true, true);
		
		Label lblBaseCalculoIcmsStDestRepasse = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblBaseCalculoIcmsStDestRepasse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBaseCalculoIcmsStDestRepasse, true, true);
		lblBaseCalculoIcmsStDestRepasse.setText("Base de cálculo ICMS ST da UF destino");
		
		txtBaseCalculoIcmsStDestRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtBaseCalculoIcmsStDestRepasse.setToolTipText("O valor da base de cálculo do ICMS ST da UF destino");
		GridData gdTxtBaseCalculoIcmsStDestRepasse = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBaseCalculoIcmsStDestRepasse.widthHint = 100;
		txtBaseCalculoIcmsStDestRepasse.setLayoutData(gdTxtBaseCalculoIcmsStDestRepasse);
		formToolkit.adapt(txtBaseCalculoIcmsStDestRepasse, true, true);
		
		Label lblValorIcmsStRepasse = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblValorIcmsStRepasse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsStRepasse, true, true);
		lblValorIcmsStRepasse.setText("Valor ICMS ST Retido");
		
		txtValorIcmsStRetRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtValorIcmsStRetRepasse.setToolTipText("O valor do ICMS ST retido na UF remetente");
		txtValorIcmsStRetRepasse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValorIcmsStRetRepasse, true, true);
		
		Label lblValorIcmsStUfDestRepasse = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblValorIcmsStUfDestRepasse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsStUfDestRepasse, true, true);
		lblValorIcmsStUfDestRepasse.setText("Valor ICMS ST da UF destino");
		
		txtValorIcmsStDestRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtValorIcmsStDestRepasse.setToolTipText("O valor do ICMS ST da UF destino");
		txtValorIcmsStDestRepasse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValorIcmsStDestRepasse, true, true);
	}

}
