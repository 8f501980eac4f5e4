package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.math.BigDecimal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;

	private TabFolder tabFolder;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private MoneyTextField txtValorCompra;
	private MoneyTextField txtPercLucro;

	private MoneyTextField txtMarkup;
	private MoneyTextField txtValorVendaMarkup;

	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios;
	private MoneyTextField txtCustosIndiretosFabricacao;
	private MoneyTextField txtTaxaImpostoVendas;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private MoneyTextField txtCustosAdicionais;

	private Button btnReais;
	private Button btnPorcentagem;
	private TabItem tbtmPrecificacao;
	private Button btnUtilizarPrecificacao;
	private Button btnUtilizarMarkup;
	/**
	 * The unit-value decimal places are read once, when the editor is built. Later preference
	 * changes do not reach fields that were already created.
	 */
	private Integer casasAposVirgulaValorUnitario = Integer.valueOf(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());

	private void tabItemPrecificacao() {
		tbtmPrecificacao = new TabItem(tabFolder, SWT.NONE);
		tbtmPrecificacao.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tbtmPrecificacao.setText("Precificação");

		//Composite - Parent
		Composite compositePrecificacaoParent = formToolkit.createComposite(tabFolder, SWT.NONE);
		// The tab shows this composite; the controls below hang off it through the section.
		tbtmPrecificacao.setControl(compositePrecificacaoParent);
		formToolkit.paintBordersFor(compositePrecificacaoParent);
		compositePrecificacaoParent.setLayout(new GridLayout(1, false));
		compositePrecificacaoParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		//Section - Precificacao
		Section sctnPrecificacao = formToolkit.createSection(compositePrecificacaoParent, Section.TITLE_BAR);
		sctnPrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPrecificacao);
		sctnPrecificacao.setText("Precificação");
		// No gap between the section title bar and its client, which keeps the section compact.
		sctnPrecificacao.clientVerticalSpacing = 0;

		//Composite - Precificacao
		Composite compositePrecificacao = formToolkit.createComposite(sctnPrecificacao, SWT.NONE);
		formToolkit.paintBordersFor(compositePrecificacao);
		sctnPrecificacao.setClient(compositePrecificacao);
		// The grid has eight columns: seven labels plus one filler on the first row, then seven
		// inputs plus the radio container on the second. Adding or removing a field shifts every
		// following cell unless the fillers are adjusted.
		GridLayout gl_compositePrecificacao = new GridLayout(8, false);
		gl_compositePrecificacao.marginHeight = 0;
		compositePrecificacao.setLayout(gl_compositePrecificacao);
		compositePrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		//Label - Custo de aquisicao
		Label lblCustoAquisicao = new Label(compositePrecificacao, SWT.NONE);
		lblCustoAquisicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCustoAquisicao, true, true);
		lblCustoAquisicao.setText("Custo de aquisição");

		//Label - Custos variaveis unitarios
		Label lblCustosVariaveisUnitarios = new Label(compositePrecificacao, SWT.NONE);
		lblCustosVariaveisUnitarios.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCustosVariaveisUnitarios, true, true);
		lblCustosVariaveisUnitarios.setText("Custos variáveis unitários");

		//Label - Custos indiretos de fabricacao
		Label lblCustosIndiretosFabricacao = new Label(compositePrecificacao, SWT.NONE);
		lblCustosIndiretosFabricacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCustosIndiretosFabricacao, true, true);
		lblCustosIndiretosFabricacao.setText("Custos indiretos de fabricação");

		//Label - Taxa imposto sobre vendas
		Label lblTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		lblTaxaImpostoVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTaxaImpostoVendas, true, true);
		lblTaxaImpostoVendas.setText("Taxa de imposto sobre vendas");

		//Label - Margem de lucro desejada
		Label lblMargemLucroDesejada = new Label(compositePrecificacao, SWT.NONE);
		lblMargemLucroDesejada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMargemLucroDesejada, true, true);
		lblMargemLucroDesejada.setText("Margem de lucro desejada");

		//Label - Preco de venda
		Label lblValorVenda = new Label(compositePrecificacao, SWT.NONE);
		lblValorVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorVenda, true, true);
		lblValorVenda.setText("Valor de venda");

		//Label - Custos adicionais
		Label lblCustosAdic = new Label(compositePrecificacao, SWT.NONE);
		lblCustosAdic.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCustosAdic.setText("Custos adicionais");
		formToolkit.adapt(lblCustosAdic, true, true);
		
		// Filler that keeps the label row at eight cells so each input lines up under its label.
		new Label(compositePrecificacao, SWT.NONE); //skip
		
		//Text - Custo de aquisicao
		txtCustoAquisicao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustoAquisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty acquisition cost leaves the purchase value unchanged, so clearing this
				// field never wipes txtValorCompra. Only a non-empty entry is copied across.
				if(txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
					txtValorCompra.setText(txtCustoAquisicao.getText());
				}
				// The recalculation runs before initDataBinding so the rebinding picks up the
				// newly computed sale value. This happens even when the copy above was skipped.
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtCustoAquisicao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCustoAquisicao.widthHint = 100;
		txtCustoAquisicao.setLayoutData(gdtxtCustoAquisicao);
		txtCustoAquisicao.setToolTipText("Valor pago pelo produto ao fornecedor, incluindo todos os custos diretos da compra, como o preço do produto, frete e seguro.");
		formToolkit.adapt(txtCustoAquisicao, true, true);

		//Text - Custos variaveis unitarios
		txtCustosVariaveisUnitarios = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustosVariaveisUnitarios.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtCustosVariaveisUnitarios = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCustosVariaveisUnitarios.widthHint = 100;
		txtCustosVariaveisUnitarios.setLayoutData(gdtxtCustosVariaveisUnitarios);
		txtCustosVariaveisUnitarios.setToolTipText("Inclui valores adicionais, como matérias-primas, mão de obra direta na produção ou montagem, e outros custos que aumentam com cada unidade produzida.");
		formToolkit.adapt(txtCustosVariaveisUnitarios, true, true);
		
		//Text - Custos indiretos de fabricacao
		txtCustosIndiretosFabricacao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustosIndiretosFabricacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtCustosIndiretosFabricacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCustosIndiretosFabricacao.widthHint = 100;
		txtCustosIndiretosFabricacao.setLayoutData(gdtxtCustosIndiretosFabricacao);
		txtCustosIndiretosFabricacao.setToolTipText("Valores específicos referente a custos de eletricidade do local, manutenção de equipamentos, e outros gastos gerais de armazenamento/fabricação do produto.");
		formToolkit.adapt(txtCustosIndiretosFabricacao, true, true);

		//Text - Taxa imposto sobre vendas
		txtTaxaImpostoVendas = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2); //percentual
		txtTaxaImpostoVendas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtTaxaImpostoVendas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtTaxaImpostoVendas.widthHint = 100;
		txtTaxaImpostoVendas.setLayoutData(gdtxtTaxaImpostoVendas);
		txtTaxaImpostoVendas.setToolTipText("Percentual total de impostos que incidem sobre a venda do produto. Este campo deve incluir todos os impostos aplicáveis, como ICMS, IPI, PIS/COFINS, etc.");		
		formToolkit.adapt(txtTaxaImpostoVendas, true, true);

		//Text - Margem de lucro desejada
		txtMargemLucroDesejada = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2); //percentual
		txtMargemLucroDesejada.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Same rule as acquisition cost: only a non-empty desired margin is copied into
				// the profit percentage field.
				if(txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty()) {
					txtPercLucro.setText(txtMargemLucroDesejada.getText());
				}
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtMargemLucroDesejada = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtMargemLucroDesejada.widthHint = 100;
		txtMargemLucroDesejada.setLayoutData(gdtxtMargemLucroDesejada);
		txtMargemLucroDesejada.setToolTipText("Percentual de lucro que o deseja obter sobre o custo total do produto. Esta margem é aplicada para determinar o lucro em cada unidade vendida.");
		formToolkit.adapt(txtMargemLucroDesejada, true, true);

		//Text - Preco de venda
		txtValorVenda = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		GridData gdtxtValorComercial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtValorComercial.widthHint = 100;
		txtValorVenda.setLayoutData(gdtxtValorComercial);
		// Output only, holding the result of calcularValorVendaPrecificacao.
		txtValorVenda.setEnabled(false);
		txtValorVenda.setToolTipText("É o valor final de venda do produto, após todos os cálculos realizados.");
		formToolkit.adapt(txtValorVenda, true, true);
		
		//Texto - Custos adicionais
		txtCustosAdicionais = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2);
		txtCustosAdicionais.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		txtCustosAdicionais.setToolTipText("Valores específicos referente a custos de eletricidade do local, manutenção de equipamentos, e outros gastos gerais de armazenamento/fabricação do produto.");
		// Created disabled, so its focus listener only fires once something enables the field.
		txtCustosAdicionais.setEnabled(false);
		txtCustosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCustosAdicionais, true, true);
		
		//Composite with radio group
		Composite radioContainer = new Composite(compositePrecificacao, SWT.NONE);
		radioContainer.setLayout(new GridLayout(2, false));
		radioContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Radio button "R$"
        btnReais = new Button(radioContainer, SWT.RADIO);
        btnReais.setText("R$");
        // The two radio buttons start in opposite states from the same product flag. This needs
        // viewModel to be set before this method runs, or it throws a NullPointerException.
        btnReais.setSelection(!viewModel.getProduto().isCustoPorcentagem());
        formToolkit.adapt(btnReais, true, true);
        
        // Listener do botão "R$"
        btnReais.addListener(SWT.Selection, event -> {
            // SWT sends Selection to the button being deselected as well. The getSelection check
            // makes only the newly chosen button write the flag and recalculate.
            if (btnReais.getSelection()) {
                viewModel.getProduto().setCustoPorcentagem(false);
                calcularValorVendaPrecificacao();
            }
        });

        // Radio button "%"
        btnPorcentagem = new Button(radioContainer, SWT.RADIO);
        btnPorcentagem.setText("%");
        btnPorcentagem.setSelection(viewModel.getProduto().isCustoPorcentagem());
        formToolkit.adapt(btnPorcentagem, true, true);
        
        // Listener do botão "%"
        btnPorcentagem.addListener(SWT.Selection, event -> {
            if (btnPorcentagem.getSelection()) {
                viewModel.getProduto().setCustoPorcentagem(true);
                calcularValorVendaPrecificacao();
            }
        });
		
		//Label informative 'single tax aliquot'
		Label lblMensagemTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		// The note spans 3 columns and the five fillers below complete the row to eight, so the
		// markup block starts on a fresh row.
		lblMensagemTaxaImpostoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblMensagemTaxaImpostoVendas.setText("*A taxa de imposto inserida não será calculada de acordo \n com as variações de imposto das notas. O valor é fixo.");
		formToolkit.adapt(lblMensagemTaxaImpostoVendas, true, true);

		//Skip rows
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);

		//Composite - Markup 
		Composite compositeMarkup = new Composite(compositePrecificacao, SWT.NONE);
		// Spans all eight columns so the markup controls sit on their own row beneath the pricing
		// fields.
		compositeMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(compositeMarkup);
		formToolkit.paintBordersFor(compositeMarkup);
		GridLayout gl_compositeMarkup = new GridLayout(3, false);
		gl_compositeMarkup.verticalSpacing = 0;
		gl_compositeMarkup.marginHeight = 0;
		compositeMarkup.setLayout(gl_compositeMarkup);


		//Label - Markup
		new Label(compositeMarkup, SWT.NONE);
		Label lblMarkup = new Label(compositeMarkup, SWT.NONE);
		lblMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblMarkup.setText("Markup");
		formToolkit.adapt(lblMarkup, true, true);

		//Label - Vlr venda
		Label lblValorVendaMarkup = new Label(compositeMarkup, SWT.NONE);
		lblValorVendaMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorVendaMarkup.setText("Valor de venda");
		formToolkit.adapt(lblValorVendaMarkup, true, true);
		
		//Checkbox - Utilizar Markup
		btnUtilizarMarkup = new Button(compositeMarkup, SWT.CHECK);
		btnUtilizarMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnUtilizarMarkup.setText("Usar markup");
		btnUtilizarMarkup.setSelection(viewModel.getProduto().isUtilizarMarkup());
		formToolkit.adapt(btnUtilizarMarkup, true, true);
		// Any focus on the checkbox clears its selection, and the key listener below swallows
		// space and enter. Together they keep a focus or keyboard toggle from counting as a
		// choice, though the clear does not change the product flag by itself.
		btnUtilizarMarkup.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				btnUtilizarMarkup.setSelection(false);
			}
		});
		btnUtilizarMarkup.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				//space and enter
				if(e.keyCode == 32 || e.keyCode == 13) {
					e.doit = false;
				}
			}
		});
		//Action Listener
		btnUtilizarMarkup.addListener(SWT.Selection, e -> {
	        boolean isSelected = btnUtilizarMarkup.getSelection();
	        viewModel.getProduto().setUtilizarMarkup(isSelected);
	        // Markup and pricing are exclusive. Turning markup on clears the pricing checkbox, the
	        // product flag and the pricing state, before the markup price is computed.
	        if (isSelected) {
	            btnUtilizarPrecificacao.setSelection(false);
	            viewModel.getProduto().setUtilizarPrecificacao(false);
	            verificaUtilizarPrecificacao(false);
	        }
	        if (isSelected) {
	            calcularValorMarkup();
	        } else {
	            // When markup is switched off, the suggested and commercial price fall back to
	            // purchase value plus the profit percentage of it. For example, a purchase of
	            // 10,00 at 25% gives 2,50 + 10,00 = 12,50.
	            BigDecimal valorSugerido = 
	                MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro())
	                .add(viewModel.getProduto().getValorCompra());
	            viewModel.getProduto().setValorSugerido(valorSugerido);
	            viewModel.getProduto().setValorUnitarioComercial(valorSugerido);
	        }
	        
	        // Runs on both branches so the fields show the values just written to the product.
	        initDataBinding();
	    });

		//Text - Markup
		txtMarkup = new MoneyTextField(compositeMarkup, SWT.BORDER); //percentual
		txtMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtMarkup.setToolTipText("O sistema calcula o preço de venda garantindo que a margem de lucro seja uma percentagem do preço final, não apenas um acréscimo sobre o custo do produto.");
		formToolkit.adapt(txtMarkup, true, true);
		// Five characters fits values up to "99,99", in line with the under-100% rule checked on
		// focus loss.
		txtMarkup.setTextLimit(5);
		// Starts at zero so the parse on focus loss has a number to work with before the user
		// types.
		txtMarkup.setText("0,00");
		txtMarkup.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Markup is validated and recalculated only while "Usar markup" is checked;
				// otherwise leaving the field does nothing.
				if(txtMarkup.getText() != null && !txtMarkup.getText().isEmpty() && btnUtilizarMarkup.getSelection()) {
					//Não permitir valor maior ou igual 100%
					if(new BigDecimal(txtMarkup.getText().replace(".", "").replace(",", ".")).compareTo(new BigDecimal("100")) >= 0) {
						NotifierHelper.notifyWarn("Erro de cálculo", "Digite um valor menor que 100%");
						return;
					}

					if(btnUtilizarMarkup.getSelection()){
						calcularValorMarkup();
					}

					initDataBinding();
				}
			}
		});
		
		//Text - Vlr venda
		txtValorVendaMarkup = new MoneyTextField(compositeMarkup, SWT.BORDER, 2);
		// Output only, showing the price computed from the markup.
		txtValorVendaMarkup.setEnabled(false);
		txtValorVendaMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValorVendaMarkup, true, true);		
	}

	private void tabItemFornecedor() {
		TabItem tbtmFornecedores = new TabItem(tabFolder, SWT.NONE);
		tbtmFornecedores.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		tbtmFornecedores.setText("Fornecedores");

		Composite compositeFornecedores = new Composite(tabFolder, SWT.NONE);
		tbtmFornecedores.setControl(compositeFornecedores);
		formToolkit.paintBordersFor(compositeFornecedores);
		compositeFornecedores.setLayout(new GridLayout(2, false));
	}
}
