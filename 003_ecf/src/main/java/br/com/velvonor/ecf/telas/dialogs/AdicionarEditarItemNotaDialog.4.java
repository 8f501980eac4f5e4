package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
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

	private static Logger log = Logger.getLogger(AdicionarEditarItemNotaDialog.class);

	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private DataBindingContext bindingContext;

	private NotaFiscal notaFiscal;

	private ItemNotaFiscal itemNotaFiscal;

	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";

	private ComboViewer cvMotivoDesoneracao;

	private Integer quantidadeCasas;

	/**
	 * These codes are the combo's input. Their labels come from the label provider, which has a
	 * branch for each code.
	 */
	private List<String> motivosDesoneracao = Arrays.asList(new String[] { "00", "1", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "16", "90" });

	private Section sctnDiferimentoIcms;

	private TabFolder tabFolder;

	private static Text txtBaseCalc;

	private Text txtRedPercBase;

	private Text txtValorICMSEditable;

	private Text txtValorDesoneracao;

	private Text txtValorIcmsDiferimento;

	private Text txtValorIcmsOperacao;

	private Text txtBaseCalculoIcmsStRetRepasse;

	private Text txtValorIcmsStRetRepasse;

	private Text txtBaseCalculoIcmsStDestRepasse;

	private Text txtValorIcmsStDestRepasse;

	private static Button btnBaseICMS;

	/**
	 * This flag is set when the user confirms manual editing or leaves the reduction field with a
	 * valid value, and cleared when manual editing is declined.
	 */
	private boolean alteradoBaseIcmsManualmente = false;

	/**
	 * This holds the base from the last time a base or reduction field lost focus. It starts as
	 * null so that the first focus loss on the base field always recalculates.
	 */
	private BigDecimal valorBaseCalculoAntigo = null;

	private boolean isAlteradoBasePeloUsuario = false;

	/**
	 * This method builds the ICMS tab: the base and reduction, the exemption, the deferral and the
	 * ST transfer sections. It needs tabFolder, notaFiscal and itemNotaFiscal to be set
	 * beforehand, because the listeners and the purpose check read them.
	 */
	private void tabItemBaseCalculoIcms() {
		TabItem tbBaseCalcIcms = new TabItem(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setImage(ResourceManager.getPluginImage("balanca/balanca16.png"));
		tbBaseCalcIcms.setText("Informações do ICMS");

		Composite compositeBc = new Composite(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setControl(compositeBc);
		compositeBc.setLayout(new GridLayout(2, false));

		Section sctnBaseCalculo = formToolkit.createSection(compositeBc, Section.TITLE_BAR);
		GridData gdGrpBaseDeCalculo = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdGrpBaseDeCalculo.widthHint = 409;
		sctnBaseCalculo.setLayoutData(gdGrpBaseDeCalculo);
		formToolkit.paintBordersFor(sctnBaseCalculo);
		sctnBaseCalculo.setText("Base de cálculo do ICMS");
		sctnBaseCalculo.setExpanded(true);
		Composite compositeBaseCalculo = formToolkit.createComposite(sctnBaseCalculo, SWT.NONE);
		formToolkit.paintBordersFor(compositeBaseCalculo);
		sctnBaseCalculo.setClient(compositeBaseCalculo);
		compositeBaseCalculo.setLayout(new GridLayout(5, false));

		Label lblValorDaBase = new Label(compositeBaseCalculo, SWT.NONE);
		lblValorDaBase.setText("Base de cálculo");
		formToolkit.adapt(lblValorDaBase, true, true);

		// The number of decimal places comes from quantidadeCasas, which has to be set before this
		// tab is built. The base stays read-only until it is unlocked through btnBaseICMS.
		txtBaseCalc = new MoneyTextField(compositeBaseCalculo, SWT.LEFT | SWT.BORDER, quantidadeCasas);

		GridData gd_txtBaseCalc = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtBaseCalc.widthHint = 81;
		txtBaseCalc.setLayoutData(gd_txtBaseCalc);
		txtBaseCalc.setEditable(false);
		txtBaseCalc.setEnabled(false);
		formToolkit.adapt(txtBaseCalc, true, true);
		txtBaseCalc.setToolTipText("O valor da base de cálculo do ICMS");

		btnBaseICMS = new Button(compositeBaseCalculo, SWT.NONE);
		btnBaseICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnBaseICMS.setEnabled(true);
		btnBaseICMS.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				String questao = "Deseja alterar a base de cálculo manualmente?"
						+ " \n\nOs valores alterados irão definir os impostos, a SEFAZ pode não autorizar o uso da nota";

				final int ret = MessageHelper.openQuestionYesNo(questao);
				// Only a return value of 2 from the yes/no dialog unlocks the base field. Any
				// other answer turns off manual editing and the zeroing rule on the item and
				// disables the field again.
				if (ret != 2) {
					itemNotaFiscal.setEditarBaseCalculoIcms(false);
					itemNotaFiscal.setRegraZerarBaseCalculo(false);

					alteradoBaseIcmsManualmente = false;
					txtBaseCalc.setEnabled(false);
				} else {

					// Both manual-change flags are raised here. The zeroing rule is set on the
					// item so the base the user types is kept by the tax calculation.
					alteradoBaseIcmsManualmente = true;
					isAlteradoBasePeloUsuario = true;
					itemNotaFiscal.setRegraZerarBaseCalculo(true);
					txtBaseCalc.setEnabled(true);
					txtBaseCalc.setEditable(true);

				}

			}
		});

		txtBaseCalc.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				try {
					if (itemNotaFiscal.getPercentualRedBCIcms() == null) {
						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
					}

					// Percentages above 100 are clamped to 100 before the base is compared or
					// recalculated, so the reduction can never exceed the whole base; a null
					// percentage is first treated as zero so this comparison cannot meet a null.
					if (itemNotaFiscal.getPercentualRedBCIcms().compareTo(new BigDecimal("100")) > 0) {
						itemNotaFiscal.setPercentualRedBCIcms(new BigDecimal("100"));
					}

					// When the edited base differs from the stored original, the edited value
					// becomes the new original, so later recalculations start from what the user
					// typed rather than from the earlier base.
					if (itemNotaFiscal.getBaseCalcIcms().compareTo(itemNotaFiscal.getBaseCalcIcmsOriginal()) != 0)
						itemNotaFiscal.setBaseCalcIcmsOriginal(itemNotaFiscal.getBaseCalcIcms());

					// Editing is flagged only when ImpostoHelper says the base should not be
					// recalculated automatically; this flag has to be set before the tax
					// calculation below, which reads the item state.
					itemNotaFiscal.setEditarBaseCalculoIcms(!ImpostoHelper.isAtualizarBaseCalculo(itemNotaFiscal));

					// The tax is recalculated only on the first focus loss or when the base
					// actually changed, so tabbing through the field without editing does not
					// trigger a recalculation. For example, leaving 150.00 unchanged after a
					// previous 150.00 skips the call.
					if (valorBaseCalculoAntigo == null
							|| valorBaseCalculoAntigo.compareTo(itemNotaFiscal.getBaseCalcIcms()) != 0) {
						calcularValorImpostoNotaSaida(false);
					}

					// The current base is remembered after each focus loss; the reduction field's
					// handler updates the same value, so both handlers share one notion of the
					// last calculated base.
					valorBaseCalculoAntigo = itemNotaFiscal.getBaseCalcIcms();

				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
		});

		btnBaseICMS.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnBaseICMS
				.setToolTipText("Pressione o botão para liberar a edição da base de calculo de icms do produto!");
		formToolkit.adapt(btnBaseICMS, true, true);

		// The editable ICMS value field and its unlock button are created only when the note's
		// purpose is "4". Otherwise txtValorICMSEditable stays unassigned, so code elsewhere that
		// uses it must run only in that case.
		if (notaFiscal.getFinalidade().equalsIgnoreCase("4")) {

			Label lblValorICMSdevolucao = new Label(compositeBaseCalculo, SWT.NONE);
			// These widgets use fixed bounds, but their parent uses a GridLayout, and the layout
			// takes over their position when it runs.
			lblValorICMSdevolucao.setBounds(202, 10, 57, 15);
			formToolkit.adapt(lblValorICMSdevolucao, true, true);
			lblValorICMSdevolucao.setText("Valor ICMS");

			txtValorICMSEditable = new MoneyTextField(compositeBaseCalculo, SWT.BORDER, 2);
			txtValorICMSEditable.setBounds(264, 7, 82, 21);
			txtValorICMSEditable.setEnabled(false);
			formToolkit.adapt(txtValorICMSEditable, true, true);

			Button btnValorICMS = new Button(compositeBaseCalculo, SWT.NONE);
			btnValorICMS.setBounds(351, 5, 12, 25);
			btnValorICMS.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					String questao = "Tem certeza que deseja alterar o valor ICMS do produto?";

					final int ret = MessageHelper.openQuestionYesNo(questao);
					// Here too, only a return of 2 enables the field; any other answer disables
					// it.
					if (ret == 2) {
						txtValorICMSEditable.setEnabled(true);
					} else {
						txtValorICMSEditable.setEnabled(false);
					}

				}
			});
			txtValorICMSEditable.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(FocusEvent e) {
					if (!txtValorICMSEditable.getText().isEmpty() && txtValorICMSEditable.getText() != null) {
						try {
							// The text is read in the Brazilian money format: thousands dots are
							// removed and the comma becomes the decimal point. For example,
							// "1.234,56" becomes 1234.56. A parsing failure is only printed, and
							// the stored value is left unchanged.
							itemNotaFiscal.setValorIcmsAlterado(new BigDecimal(txtValorICMSEditable.getText().toString()
									.replace(".", "").replace(",", ".")));
							calcularValorImpostoNotaSaida(false);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

				}
			});

			btnValorICMS.setImage(ImageEnum.ICONE_EDITAR.getImage());
			btnValorICMS
					.setToolTipText("Pressione o botão para liberar a edição do valor do icms do produto!");
			formToolkit.adapt(btnValorICMS, true, true);
			btnValorICMS.setEnabled(true);
		}
		Label lblReducao = new Label(compositeBaseCalculo, SWT.NONE);
		lblReducao.setText("Redução (%)");
		formToolkit.adapt(lblReducao, true, true);

		txtRedPercBase = new Text(compositeBaseCalculo, SWT.BORDER);
		GridData gd_txtRedPercBase = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtRedPercBase.widthHint = 77;
		txtRedPercBase.setLayoutData(gd_txtRedPercBase);
		// The limit of seven characters allows values such as "100,000" or "12,3456".
		txtRedPercBase.setTextLimit(7);

		txtRedPercBase.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				try {
					// A comma is accepted as the decimal separator, so "12,5" is read as 12.5.
					// Text that is not a number makes the BigDecimal constructor throw, and the
					// error dialog below reports it.
					BigDecimal value = new BigDecimal(txtRedPercBase.getText().replace(",", "."));

					// A reduction of zero resets the base to quantity times unit price before
					// anything else runs. For example, 3 units at 10.00 give a base of 30.00.
					if (value.compareTo(BigDecimal.ZERO) == 0) {
						itemNotaFiscal.setBaseCalcIcms(
								itemNotaFiscal.getQuantidade().multiply(itemNotaFiscal.getValorUnitario()));
					}

					// The original base is set from the new percentage before the item's
					// percentage is compared below, so the comparison still sees the previous
					// percentage.
					setarValorBaseCalcIcmsOriginal(value);

					alteradoBaseIcmsManualmente = true;

					if (itemNotaFiscal.getPercentualRedBCIcms() == null)
						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);

					// A changed percentage is stored, clamped to 100, and marked as not yet
					// applied so the calculation applies it once. An unchanged percentage is
					// marked as already applied, which keeps it from being applied to the base a
					// second time.
					if (itemNotaFiscal.getPercentualRedBCIcms().compareTo(value) != 0) {
						// Definindo o percentual de redução real que ela possui agora
						if (value.compareTo(MoneyHelper.ONE_HUNDRED) > 0) {
							itemNotaFiscal.setPercentualRedBCIcms(MoneyHelper.ONE_HUNDRED);
						} else {
							itemNotaFiscal.setPercentualRedBCIcms(value);
						}

						itemNotaFiscal.setReducaoBaseIcmsJaAplicado(false);
					} else {
						itemNotaFiscal.setReducaoBaseIcmsJaAplicado(true);
					}

					itemNotaFiscal.setEditarBaseCalculoIcms(!ImpostoHelper.isAtualizarBaseCalculo(itemNotaFiscal));
					// Unlike the base field's handler, this call passes true and always runs, even
					// when the value did not change.
					calcularValorImpostoNotaSaida(true);
					valorBaseCalculoAntigo = itemNotaFiscal.getBaseCalcIcms();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
		});

		formToolkit.adapt(txtRedPercBase, true, true);
		txtRedPercBase.setToolTipText(
				"O percentual de redução da base de cálculo do ICMS. O percentual informado será aplicado automaticamente da base de cálculo");

		Section sctnDesoneracaoIcms = formToolkit.createSection(compositeBc, Section.TITLE_BAR);
		GridData gd_sctnDesoneracaoIcms = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_sctnDesoneracaoIcms.widthHint = 381;
		sctnDesoneracaoIcms.setLayoutData(gd_sctnDesoneracaoIcms);
		formToolkit.paintBordersFor(sctnDesoneracaoIcms);
		sctnDesoneracaoIcms.setText("Desoneração do ICMS");
		sctnDesoneracaoIcms.setExpanded(true);
		Composite compositeDesoneracaoIcms = formToolkit.createComposite(sctnDesoneracaoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeDesoneracaoIcms);
		sctnDesoneracaoIcms.setClient(compositeDesoneracaoIcms);
		compositeDesoneracaoIcms.setLayout(new GridLayout(2, false));

		Label lblMotivoDaDesonerao = new Label(compositeDesoneracaoIcms, SWT.NONE);
		lblMotivoDaDesonerao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblMotivoDaDesonerao.setText("Motivo da desoneração");
		formToolkit.adapt(lblMotivoDaDesonerao, true, true);

		cvMotivoDesoneracao = new ComboViewer(compositeDesoneracaoIcms, SWT.READ_ONLY);
		cvMotivoDesoneracao.setContentProvider(ArrayContentProvider.getInstance());

		cvMotivoDesoneracao.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(final Object element) {
				// Every code that has no explicit branch falls through to the "90" label. An entry
				// added to motivosDesoneracao without its own branch here would therefore be shown
				// as "90 - Solicitado pelo Fisco".
				if (element.toString().equals("00")) {
					return "Não há desoneração";
				} else if (element.toString().equalsIgnoreCase("1")) {
					return "1 - Táxi";
				} else if (element.toString().equalsIgnoreCase("3")) {
					return "3 - Produtor Agrupecuário";
				} else if (element.toString().equalsIgnoreCase("4")) {
					return "4 - Frotista/Locadora";
				} else if (element.toString().equalsIgnoreCase("5")) {
					return "5 - Diplomático/Consular";
				} else if (element.toString().equalsIgnoreCase("6")) {
					return "6 - Utilitários e Motocicletas da Amazônia Ocidental e Áreas de Livre Comércio";
				} else if (element.toString().equalsIgnoreCase("7")) {
					return "7 - SUFRAMA";
				} else if (element.toString().equalsIgnoreCase("8")) {
					return "8 - Venda a Órgão Publico";
				} else if (element.toString().equalsIgnoreCase("9")) {
					return "9 - Outros";
				} else if (element.toString().equalsIgnoreCase("10")) {
					return "10 - Deficiente Condutor";
				} else if (element.toString().equalsIgnoreCase("11")) {
					return "11 - Deficiente Não Condutor";
				} else if (element.toString().equalsIgnoreCase("16")) {
					return "16 - Olimpíadas Rio 2016";
				}
				return "90 - Solicitado pelo Fisco";
			}
		});
		cvMotivoDesoneracao.setInput(motivosDesoneracao);

		Combo comboMotivoDesoneracao = cvMotivoDesoneracao.getCombo();
		formToolkit.adapt(comboMotivoDesoneracao, true, true);
		comboMotivoDesoneracao.setToolTipText("O motivo da desoneração do ICMS");
		GridData gd_comboMotivoDesoneracao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboMotivoDesoneracao.widthHint = 446;
		comboMotivoDesoneracao.setLayoutData(gd_comboMotivoDesoneracao);

		comboMotivoDesoneracao.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// This reads the reason from the item rather than from the combo, so it depends on
				// a binding that has already written the selection into the item. Code "00"
				// disables the value field and zeroes the value. The targets are then refreshed so
				// the field shows zero, but only when a binding context exists.
				if (itemNotaFiscal.getMotivoDesoneracao().equals("00")) {
					txtValorDesoneracao.setEnabled(false);
					itemNotaFiscal.setValorDesoneracaoIcms(BigDecimal.ZERO);

					if (bindingContext != null) {
						bindingContext.updateTargets();
					}
				} else {
					txtValorDesoneracao.setEnabled(true);
				}
			}
		});

		Label lblValorDaDesonerao = new Label(compositeDesoneracaoIcms, SWT.NONE);
		lblValorDaDesonerao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblValorDaDesonerao.setText("Valor da desoneração");
		formToolkit.adapt(lblValorDaDesonerao, true, true);

		txtValorDesoneracao = new MoneyTextField(compositeDesoneracaoIcms, SWT.BORDER);
		GridData gdTxtValorDesoneracao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorDesoneracao.widthHint = 100;
		txtValorDesoneracao.setLayoutData(gdTxtValorDesoneracao);
		txtValorDesoneracao.setToolTipText("O valor da desoneração do ICMS");

		// The initial enabled state follows the same "00" rule as the selection handler. It
		// assumes the item's reason is not null when the tab is built.
		txtValorDesoneracao.setEnabled(!itemNotaFiscal.getMotivoDesoneracao().equals("00"));

		formToolkit.adapt(txtValorDesoneracao, true, true);

		// Sessão do diferimento do Icms
		sctnDiferimentoIcms = formToolkit.createSection(compositeBc, Section.TITLE_BAR);
		sctnDiferimentoIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDiferimentoIcms);
		sctnDiferimentoIcms.setText("Diferimento do ICMS");
		sctnDiferimentoIcms.setExpanded(true);
		Composite compositeDiferimentoIcms = formToolkit.createComposite(sctnDiferimentoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeDiferimentoIcms);
		sctnDiferimentoIcms.setClient(compositeDiferimentoIcms);
		compositeDiferimentoIcms.setLayout(new GridLayout(2, false));

		Label lblValorIcmsOperao = new Label(compositeDiferimentoIcms, SWT.NONE);
		lblValorIcmsOperao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsOperao, true, true);
		lblValorIcmsOperao.setText("Valor ICMS operação");

		txtValorIcmsOperacao = new Text(compositeDiferimentoIcms, SWT.BORDER);
		GridData gdTxtValorIcmsOperacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorIcmsOperacao.widthHint = 178;
		txtValorIcmsOperacao.setLayoutData(gdTxtValorIcmsOperacao);
		txtValorIcmsOperacao.setToolTipText("O valor do ICMS da operação");
		formToolkit.adapt(txtValorIcmsOperacao, true, true);

		Label lblValorIcmsDiferimento = new Label(compositeDiferimentoIcms, SWT.NONE);
		lblValorIcmsDiferimento.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsDiferimento, true, true);
		lblValorIcmsDiferimento.setText("Valor ICMS diferimento");

		txtValorIcmsDiferimento = new Text(compositeDiferimentoIcms, SWT.BORDER);
		GridData gdTxtVIcmsDiferimento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtVIcmsDiferimento.widthHint = 189;
		txtValorIcmsDiferimento.setLayoutData(gdTxtVIcmsDiferimento);
		txtValorIcmsDiferimento.setToolTipText("O valor do ICMS do diferimento");
		formToolkit.adapt(txtValorIcmsDiferimento, true, true);

		// Informações do ICMS ST
		Section sctnRepasseDoIcms = formToolkit.createSection(compositeBc, Section.TITLE_BAR);
		sctnRepasseDoIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnRepasseDoIcms);
		sctnRepasseDoIcms.setText("Repasse do ICMS ST");
		sctnRepasseDoIcms.setExpanded(true);
		Composite compositeRepasseIcmsSt = formToolkit.createComposite(sctnRepasseDoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeRepasseIcmsSt);
		sctnRepasseDoIcms.setClient(compositeRepasseIcmsSt);
		compositeRepasseIcmsSt.setLayout(new GridLayout(4, false));

		Label lblBaseDeClculo = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblBaseDeClculo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBaseDeClculo, true, true);
		lblBaseDeClculo.setText("Base de cálculo ICMS ST Retido");

		txtBaseCalculoIcmsStRetRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtBaseCalculoIcmsStRetRepasse.setToolTipText("O valor da base de cálculo do ICMS ST retido na UF remetente");
		GridData gdTxtBaseCalculoIcmsStRetRepasse = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBaseCalculoIcmsStRetRepasse.widthHint = 100;
		txtBaseCalculoIcmsStRetRepasse.setLayoutData(gdTxtBaseCalculoIcmsStRetRepasse);
		formToolkit.adapt(txtBaseCalculoIcmsStRetRepasse, true, true);

		Label lblBaseCalculoIcmsStDestRepasse = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblBaseCalculoIcmsStDestRepasse.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBaseCalculoIcmsStDestRepasse, true, true);
		lblBaseCalculoIcmsStDestRepasse.setText("Base de cálculo ICMS ST da UF destino");

		txtBaseCalculoIcmsStDestRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtBaseCalculoIcmsStDestRepasse.setToolTipText("O valor da base de cálculo do ICMS ST da UF destino");
		GridData gdTxtBaseCalculoIcmsStDestRepasse = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBaseCalculoIcmsStDestRepasse.widthHint = 100;
		txtBaseCalculoIcmsStDestRepasse.setLayoutData(gdTxtBaseCalculoIcmsStDestRepasse);
		formToolkit.adapt(txtBaseCalculoIcmsStDestRepasse, true, true);

		Label lblValorIcmsStRepasse = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblValorIcmsStRepasse.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsStRepasse, true, true);
		lblValorIcmsStRepasse.setText("Valor ICMS ST Retido");

		txtValorIcmsStRetRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtValorIcmsStRetRepasse.setToolTipText("O valor do ICMS ST retido na UF remetente");
		txtValorIcmsStRetRepasse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValorIcmsStRetRepasse, true, true);

		Label lblValorIcmsStUfDestRepasse = new Label(compositeRepasseIcmsSt, SWT.NONE);
		lblValorIcmsStUfDestRepasse.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsStUfDestRepasse, true, true);
		lblValorIcmsStUfDestRepasse.setText("Valor ICMS ST da UF destino");

		txtValorIcmsStDestRepasse = new MoneyTextField(compositeRepasseIcmsSt, SWT.BORDER);
		txtValorIcmsStDestRepasse.setToolTipText("O valor do ICMS ST da UF destino");
		txtValorIcmsStDestRepasse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValorIcmsStDestRepasse, true, true);

	}
}
