package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.TaraService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Product registration dialog; the methods shown build the "Balança" and "Precificação" tabs
 * inside tabFolder and keep their fields in step with viewModel.
 */
public class ProdutoDialog extends VelvonorCadastroDialog {

	private ProdutoViewModel viewModel;

	private TabFolder tabFolder;
	/**
	 * Toolkit bound to the default Display; every composite and control below is adapted through
	 * it, so they share its colours and borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private MoneyTextField txtValorCompra;
	private Text txtDiasValidade;
	private Text txtCodigoFornecedor;
	private Button btnSolicitaPeso;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios;
	private MoneyTextField txtCustosIndiretosFabricacao;
	private MoneyTextField txtTaxaImpostoVendas;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private Button btnProdutoExportaBalanca;
	private TabItem tbtmBalanca;
	private TabItem tbtmPrecificacao;
	private Text txtTaraPadrao;

	/**
	 * Read once when the dialog is built, so a preference change only affects monetary fields of
	 * dialogs opened afterwards. The tax and margin fields use a fixed 2 instead.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());

	/**
	 * TabItem Balanca
	 */
	private void tabItemBalanca() {
		tbtmBalanca = new TabItem(tabFolder, SWT.NONE);
		tbtmBalanca.setImage(ResourceManager.getPluginImage("balanca/balanca16.png"));
		tbtmBalanca.setText("Balança");

		Composite compositeBalancaParent = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmBalanca.setControl(compositeBalancaParent);
		formToolkit.paintBordersFor(compositeBalancaParent);
		GridLayout gl_compositeBalancaParent = new GridLayout(1, false);
		compositeBalancaParent.setLayout(gl_compositeBalancaParent);
		compositeBalancaParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Section sctnBalanca = formToolkit.createSection(compositeBalancaParent, Section.TITLE_BAR);
		GridData gd_sctnBalanca = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		// Fixed height for the scale section; the Tara section below takes the remaining vertical
		// space through its grab-vertical layout data.
		gd_sctnBalanca.heightHint = 100;
		gd_sctnBalanca.minimumHeight = -1;
		sctnBalanca.setLayoutData(gd_sctnBalanca);
		formToolkit.paintBordersFor(sctnBalanca);
		sctnBalanca.setText("Balança");
		sctnBalanca.clientVerticalSpacing = 0;

		Composite compositeBalanca = formToolkit.createComposite(sctnBalanca, SWT.NONE);
		formToolkit.paintBordersFor(compositeBalanca);
		sctnBalanca.setClient(compositeBalanca);
		GridLayout gl_compositeBalanca = new GridLayout(4, false);
		gl_compositeBalanca.marginHeight = 0;
		compositeBalanca.setLayout(gl_compositeBalanca);
		compositeBalanca.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		Label lblMensagemBalanca = new Label(compositeBalanca, SWT.NONE);
		lblMensagemBalanca.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblMensagemBalanca.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
		formToolkit.adapt(lblMensagemBalanca, true, true);
		lblMensagemBalanca.setText("Informações que serão enviadas para balança para impressão da etiqueta");
		// Two empty labels fill the remaining cells of the 4-column grid so the next labels start
		// on a new row, since the message spans only 2 columns. Removing them shifts every
		// following control.
		new Label(compositeBalanca, SWT.NONE);
		new Label(compositeBalanca, SWT.NONE);

		Label lblDiasDeValidade = new Label(compositeBalanca, SWT.NONE);
		formToolkit.adapt(lblDiasDeValidade, true, true);
		lblDiasDeValidade.setText("Dias de validade");

		Label lblCdigoFornecedor = new Label(compositeBalanca, SWT.NONE);
		formToolkit.adapt(lblCdigoFornecedor, true, true);
		lblCdigoFornecedor.setText("Código fornecedor");
		// Placeholders completing the label row so the text fields line up under their labels in
		// the 4-column grid.
		new Label(compositeBalanca, SWT.NONE);
		new Label(compositeBalanca, SWT.NONE);

		txtDiasValidade = new NumberTextField(compositeBalanca, SWT.BORDER);
		GridData gdtxtDiasValidade = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtDiasValidade.widthHint = 100;
		txtDiasValidade.setLayoutData(gdtxtDiasValidade);
		formToolkit.adapt(txtDiasValidade, true, true);

		txtCodigoFornecedor = new Text(compositeBalanca, SWT.BORDER);
		GridData gdtxtCodigoFornecedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtCodigoFornecedor.widthHint = 100;
		txtCodigoFornecedor.setLayoutData(gdtxtCodigoFornecedor);
		// Caps the supplier code at 15 characters at input time; longer values set
		// programmatically are not checked here.
		txtCodigoFornecedor.setTextLimit(15);
		formToolkit.adapt(txtCodigoFornecedor, true, true);

		btnSolicitaPeso = new Button(compositeBalanca, SWT.CHECK);
		btnSolicitaPeso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSolicitaPeso, true, true);
		btnSolicitaPeso.setText("Utiliza balança checkout");

		btnProdutoExportaBalanca = new Button(compositeBalanca, SWT.CHECK);
		formToolkit.adapt(btnProdutoExportaBalanca, true, true);
		btnProdutoExportaBalanca.setText("Exportar para balança");

		Section sctnTara = formToolkit.createSection(compositeBalancaParent, Section.TITLE_BAR);
		// Grabs vertical space so the Tara section fills the rest of the tab under the
		// fixed-height scale section.
		sctnTara.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnTara);
		sctnTara.setText("Tara");
		sctnTara.clientVerticalSpacing = 0;

		Composite compositeTara = formToolkit.createComposite(sctnTara, SWT.NONE);
		formToolkit.paintBordersFor(compositeTara);
		sctnTara.setClient(compositeTara);
		GridLayout gl_compositeTara = new GridLayout(3, false);
		gl_compositeTara.marginHeight = 0;
		compositeTara.setLayout(gl_compositeTara);

		Label lblTaraPadro = new Label(compositeTara, SWT.NONE);
		formToolkit.adapt(lblTaraPadro, true, true);
		lblTaraPadro.setText("Tara padrão");
		// Fill the 3-column grid row after the label, putting the text field and both buttons on
		// the next row.
		new Label(compositeTara, SWT.NONE);
		new Label(compositeTara, SWT.NONE);

		txtTaraPadrao = new Text(compositeTara, SWT.BORDER);
		// Disabled so the tara can only change through the select and clear buttons, which keep
		// the product and this field consistent.
		txtTaraPadrao.setEnabled(false);
		GridData gdtxtTaraPadrao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtTaraPadrao.widthHint = 150;
		txtTaraPadrao.setLayoutData(gdtxtTaraPadrao);
		formToolkit.adapt(txtTaraPadrao, true, true);

		Button btnSelecionarTaraPadrao = new Button(compositeTara, SWT.NONE);
		btnSelecionarTaraPadrao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection list is loaded from TaraService on every click, so taras added
				// elsewhere appear without reopening the dialog. A cancelled selection returns
				// null and leaves the current tara untouched.
				Tara taraSelecionada = DialogHelper.openTaraSelectionDialog(new TaraService().findAll());
				if (taraSelecionada != null) {
					viewModel.getProduto().setTara(taraSelecionada);
					// Rebinding after setting the tara refreshes txtTaraPadrao, which is disabled
					// and cannot be edited by the user directly.
					initDataBinding();
				}
			}
		});
		formToolkit.adapt(btnSelecionarTaraPadrao, true, true);
		btnSelecionarTaraPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparTaraPadrao = new Button(compositeTara, SWT.NONE);
		btnLimparTaraPadrao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing only nulls the product's tara and blanks the text, without a rebind;
				// the two must be cleared together or the field and the model disagree until the
				// next binding.
				viewModel.getProduto().setTara(null);
				txtTaraPadrao.setText("");
			}
		});
		formToolkit.adapt(btnLimparTaraPadrao, true, true);
		btnLimparTaraPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
	}

	/**
	 * TabItem Precificação
	 */
	private void tabItemPrecificacao() {
		tbtmPrecificacao = new TabItem(tabFolder, SWT.NONE);
		tbtmPrecificacao.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tbtmPrecificacao.setText("Precificação");

		Composite compositePrecificacaoParent = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmPrecificacao.setControl(compositePrecificacaoParent);
		formToolkit.paintBordersFor(compositePrecificacaoParent);
		GridLayout gl_compositePrecificacaoParent = new GridLayout(1, false);
		compositePrecificacaoParent.setLayout(gl_compositePrecificacaoParent);
		compositePrecificacaoParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Section sctnPrecificacao = formToolkit.createSection(compositePrecificacaoParent, Section.TITLE_BAR);
		sctnPrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPrecificacao);
		sctnPrecificacao.setText("Precificação");
		sctnPrecificacao.clientVerticalSpacing = 0;

		Composite compositePrecificacao = formToolkit.createComposite(sctnPrecificacao, SWT.NONE);
		formToolkit.paintBordersFor(compositePrecificacao);
		sctnPrecificacao.setClient(compositePrecificacao);
		GridLayout gl_compositePrecificacao = new GridLayout(3, false);
		gl_compositePrecificacao.marginHeight = 0;
		compositePrecificacao.setLayout(gl_compositePrecificacao);
		compositePrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		Label lblCustoAquisicao = new Label(compositePrecificacao, SWT.NONE);
		formToolkit.adapt(lblCustoAquisicao, true, true);
		lblCustoAquisicao.setText("Custo de aquisição");

		Label lblCustosVariaveisUnitarios = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblCustosVariaveisUnitarios = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblCustosVariaveisUnitarios.horizontalIndent = 5;
		lblCustosVariaveisUnitarios.setLayoutData(gd_lblCustosVariaveisUnitarios);
		formToolkit.adapt(lblCustosVariaveisUnitarios, true, true);
		lblCustosVariaveisUnitarios.setText("Custos variáveis unitários");

		Label lblCustosIndiretosFabricacao = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblCustosIndiretosFabricacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblCustosIndiretosFabricacao.horizontalIndent = 5;
		lblCustosIndiretosFabricacao.setLayoutData(gd_lblCustosIndiretosFabricacao);
		formToolkit.adapt(lblCustosIndiretosFabricacao, true, true);
		lblCustosIndiretosFabricacao.setText("Custos indiretos de fabricação");

		txtCustoAquisicao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustoAquisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A non-empty acquisition cost is copied into txtValorCompra, so the purchase
				// value follows the pricing tab. An empty entry leaves the purchase value as it
				// was.
				if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
					txtValorCompra.setText(txtCustoAquisicao.getText());
				}
				// Each pricing field recalculates the suggested sale price on focus loss and then
				// rebinds. The calculation must come first so the rebind shows the new
				// txtValorVenda.
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		txtCustoAquisicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCustoAquisicao.setToolTipText("Valor pago pelo produto ao fornecedor, incluindo todos os custos diretos da compra, como o preço do produto, frete e seguro.");
		formToolkit.adapt(txtCustoAquisicao, true, true);

		txtCustosVariaveisUnitarios = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustosVariaveisUnitarios.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gd_txtCustosVariaveisUnitarios = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCustosVariaveisUnitarios.horizontalIndent = 5;
		txtCustosVariaveisUnitarios.setLayoutData(gd_txtCustosVariaveisUnitarios);
		txtCustosVariaveisUnitarios
				.setToolTipText("Inclui valores adicionais, como matérias-primas, mão de obra direta na produção ou montagem, e outros custos que aumentam com cada unidade produzida.");
		formToolkit.adapt(txtCustosVariaveisUnitarios, true, true);

		txtCustosIndiretosFabricacao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustosIndiretosFabricacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gd_txtCustosIndiretosFabricacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCustosIndiretosFabricacao.horizontalIndent = 5;
		txtCustosIndiretosFabricacao.setLayoutData(gd_txtCustosIndiretosFabricacao);
		txtCustosIndiretosFabricacao
				.setToolTipText("Valores específicos referente a custos de eletricidade do local, manutenção de equipamentos, e outros gastos gerais de armazenamento/fabricação do produto.");
		formToolkit.adapt(txtCustosIndiretosFabricacao, true, true);

		Label lblTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		formToolkit.adapt(lblTaxaImpostoVendas, true, true);
		lblTaxaImpostoVendas.setText("Taxa de imposto sobre vendas");

		Label lblMargemLucroDesejada = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblMargemLucroDesejada = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblMargemLucroDesejada.horizontalIndent = 5;
		lblMargemLucroDesejada.setLayoutData(gd_lblMargemLucroDesejada);
		formToolkit.adapt(lblMargemLucroDesejada, true, true);
		lblMargemLucroDesejada.setText("Margem de lucro desejada");

		Label lblValorVenda_1 = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblValorVenda_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblValorVenda_1.horizontalIndent = 5;
		lblValorVenda_1.setLayoutData(gd_lblValorVenda_1);
		formToolkit.adapt(lblValorVenda_1, true, true);
		lblValorVenda_1.setText("Valor sugerido de venda");

		// Tax rate is a percentage with a fixed 2 decimal places, independent of the unit-value
		// preference used by the cost fields.
		txtTaxaImpostoVendas = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2);
		txtTaxaImpostoVendas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		txtTaxaImpostoVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtTaxaImpostoVendas
				.setToolTipText("Percentual total de impostos que incidem sobre a venda do produto. Este campo deve incluir todos os impostos aplicáveis, como ICMS, IPI, PIS/COFINS, etc.");
		formToolkit.adapt(txtTaxaImpostoVendas, true, true);

		// Margin is also a percentage with a fixed 2 decimal places.
		txtMargemLucroDesejada = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2);
		txtMargemLucroDesejada.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtMargemLucroDesejada.getText() == null) {
					txtMargemLucroDesejada.getText().isEmpty();
				}
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gd_txtMargemLucroDesejada = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtMargemLucroDesejada.horizontalIndent = 5;
		txtMargemLucroDesejada.setLayoutData(gd_txtMargemLucroDesejada);
		txtMargemLucroDesejada
				.setToolTipText("Percentual de lucro que o deseja obter sobre o custo total do produto. Esta margem é aplicada para determinar o lucro em cada unidade vendida.");
		formToolkit.adapt(txtMargemLucroDesejada, true, true);

		txtValorVenda = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		GridData gd_txtValorVenda = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtValorVenda.horizontalIndent = 5;
		txtValorVenda.setLayoutData(gd_txtValorVenda);
		// Disabled because the value is only produced by calcularValorVendaPrecificacao from the
		// other pricing fields.
		txtValorVenda.setEnabled(false);
		txtValorVenda.setToolTipText("É o valor final de venda do produto, após todos os cálculos realizados.");
		formToolkit.adapt(txtValorVenda, true, true);

		Label lblMensagemTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		// Spans all 3 columns so the fixed-tax notice sits on its own row under the pricing
		// fields.
		lblMensagemTaxaImpostoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblMensagemTaxaImpostoVendas.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		lblMensagemTaxaImpostoVendas.setText("*A taxa de imposto inserida não será calculada de acordo com as variações de imposto das notas. O valor é fixo.");
		formToolkit.adapt(lblMensagemTaxaImpostoVendas, true, true);
	}

}
