package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;
	private NCMService ncmService = new NCMService();
	private Text txtNcmDesc;
	private Text txtValorComercial;
	private Text txtNcms;
	private Text txtEanTrib, txtUniTrib, txtQtdeTrib, txtValorTrib;
	private ControlDecoration ncmDecoration;
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TabItem tbtmTributacaoDiferenciada;
	private MoneyTextField txtValorCompra;
	private MoneyTextField txtPercLucro;
	private MoneyTextField txtMarkup;
	private MoneyTextField txtValorVendaMarkup;
	private MoneyTextField txtValorSugerido;
	private Button btnParametrosNcm;
	private Text txtCest;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios;
	private MoneyTextField txtCustosIndiretosFabricacao;
	private MoneyTextField txtTaxaImpostoVendas;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private MoneyTextField txtCustosAdicionais;
	private Button btnReais;
	private Button btnPorcentagem;

	private Integer casasAposVirgulaValorUnitario = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();

	/**
	 * The decoration is hidden and the method returns early when the field is empty. No lookup is
	 * made for blank input.
	 */
	protected void digitouNcm() {		
		if (txtNcms.getText() == null || txtNcms.getText().isEmpty()) {
			ncmDecoration.hide();
			return;
		}
		String ncm = txtNcms.getText();
		List<NCM> encontrados = ncmService.findAllVigenteByNumero(ncm);
		// Only a null result is handled here. The single-result path below reads element 0
		// directly.
		if (encontrados == null) {
			btnParametrosNcm.setEnabled(false);
			NotifierHelper.notifyWarn("Atenção!", "Nenhum NCM encontrado.");
			ncmDecoration.hide();
			return;
		}
		// Several valid NCMs share the typed number, so the user picks one by description.
		// Cancelling the dialog leaves the product unchanged.
		if (encontrados.size() > 1) {
			ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
					new LabelProvider() {

						@Override
						public String getText(Object element) {
							return ((NCM) element).getDescricao();
						}

					});
			elsd.setElements(encontrados.toArray());
			elsd.setTitle("NCMs");
			elsd.setMessage("Selecione um NCM");
			if (elsd.open() == ElementListSelectionDialog.OK) {
				NCM encontrado = (NCM) elsd.getFirstResult();
				boolean semNcm = viewModel.getProduto().getNcm() == null;
				boolean ncmDiferente = !encontrado.getNumero().equals(viewModel.getProduto().getNcm());
				// The product, the field, the exception number and the CEST are updated only when
				// the chosen NCM differs from the stored one or none is stored. This avoids
				// overwriting a CEST already chosen for the same NCM.
				if (semNcm || ncmDiferente) {
					viewModel.getProduto().setNcm(encontrado.getNumero());
					viewModel.getProduto().setNumeroExcecao(encontrado.getExcecao());
					txtNcms.setText(encontrado.getNumero());
					txtNcmDesc.setText(encontrado.getDescricao() != null ? encontrado.getDescricao() : "");
					btnParametrosNcm.setEnabled(true);
					buscarCest(encontrado.getNumero());
				}
			}
		} else {
			NCM encontrado = encontrados.get(0);
			// When the single entry is null, the warning is shown, both fields and the product NCM
			// are cleared, and focus returns to the input so the user can retype.
			if (encontrado == null) {
				String msg = MessageFormat.format("O NCM ({0}) não foi encontrado.", ncm);
				NotifierHelper.notifyWarn("Atenção!", msg);
				txtNcms.setText("");
				txtNcmDesc.setText("");
				txtNcms.forceFocus();
				viewModel.getProduto().setNcm(null);
				return;
			} else {
				boolean semNcm = viewModel.getProduto().getNcm() == null;
				boolean ncmDiferente = !encontrado.getNumero().equals(viewModel.getProduto().getNcm());
				if (semNcm || ncmDiferente) {
					viewModel.getProduto().setNcm(encontrado.getNumero());
					viewModel.getProduto().setNumeroExcecao(encontrado.getExcecao());
					txtNcms.setText(encontrado.getNumero());
					txtNcmDesc.setText(encontrado.getDescricao() != null ? encontrado.getDescricao() : "");
					btnParametrosNcm.setEnabled(true);
					buscarCest(encontrado.getNumero());
				}
			}
		}
	}

	private void buscarCest(String ncm) {
		// The CEST lookup runs only for NCM codes of exactly 8 characters. Shorter or longer
		// entries leave the CEST untouched.
		if (ncm.length() != 8) {
			return;
		}
		CESTService cestService = new CESTService();
		List<CEST> cestList = cestService.findTabelaByNcmVigencia(ncm);
		// When no CEST is found, the current CEST is kept. A warning appears only when the invoice
		// module is present and the NF-e environment is homologação.
		if (cestList.isEmpty()) {
			if (ModuloHelper.containsNotaFiscal()) {
				if (PreferenciaHelper.getAmbienteNfe().equals(AmbienteEnum.HOMOLOGACAO)) {
					NotifierHelper.notifyWarn("Atenção!", "Não encontrado o CEST para este NCM!");
				}
			}
			return;
		}
		// When several CESTs match, the user picks one by code and description. With exactly one
		// match, it is applied without asking.
		if (cestList.size() > 1) {
			ElementListSelectionDialog dialogCest = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
					new LabelProvider() {
						@Override
						public String getText(Object element) {
							return ((CEST) element).getCest() + " - " + ((CEST) element).getDescricaoCest();
						}
					});
			dialogCest.setElements(cestList.toArray());
			dialogCest.setTitle("CEST");
			dialogCest.setMessage("Escolha o CEST conforme a descrição mais adequada");
			if (dialogCest.open() == ElementListSelectionDialog.OK) {
				CEST cest = (CEST) dialogCest.getFirstResult();
				if (cest != null) {
					viewModel.getProduto().setCest(cest.getCest());
					txtCest.setText(cest.getCest());
				}
			}
		} else {
			viewModel.getProduto().setCest(cestList.get(0).getCest());
			txtCest.setText(cestList.get(0).getCest());
		}
	}

	/**
	 * The NCM fields are filled only for a product that already has an id. A new product keeps the
	 * fields empty.
	 */
	private void carregarTextoNcmCst() {
		Produto produto = viewModel.getProduto();
		if (produto != null && produto.getId() != null) {
			atualizarCamposNcmCst();
		}
	}

	private void atualizarCamposNcmCst() {
		Produto produto = viewModel.getProduto();
		// The NCM parameters button is enabled only while the product has an NCM.
		boolean isNcm = produto.getNcm() == null ? false : true;
		if (isNcm)
		btnParametrosNcm.setEnabled(true);
		else
		btnParametrosNcm.setEnabled(false);
		txtNcms.setText((isNcm ? produto.getNcm() : ""));
		txtNcmDesc.setText((viewModel.getNcmProduto() == null ? "" : viewModel.getNcmProduto().getDescricao()));
	}

	/**
	 * The margin is computed only when both values exist and the purchase value is positive. Any
	 * other case stores and shows zero, which also avoids dividing by a zero cost.
	 */
	private void calcularPercentualMargem() {
		BigDecimal percentual = BigDecimal.ZERO;
		if ((viewModel.getProduto().getValorCompra() != null) && (viewModel.getProduto().getValorUnitarioComercial() != null)) {
			if ((viewModel.getProduto().getValorCompra().compareTo(BigDecimal.ZERO) > 0)) {
				percentual = MoneyHelper.calcularPercentualLucro(viewModel.getProduto().getValorCompra(),
						viewModel.getProduto().getValorUnitarioComercial());
			}
		}
		viewModel.getProduto().setPercentualLucro(percentual);
		// The currency formatter's "R$ " prefix is stripped, which leaves only the number. This
		// only works when the default locale is pt-BR.
		txtPercLucro.setText(NumberFormat.getCurrencyInstance().format(percentual).replace("R$ ", ""));
	}

	public void atualizaValoresIniciaisPrecificacao() {
		// A missing profit percentage is shown as 0,00 in the desired-margin field.
		BigDecimal percentualLucro = viewModel.getProduto().getPercentualLucro()!= null?viewModel.getProduto().getPercentualLucro():new BigDecimal(0);
		// The purchase value is passed to the formatter without a null check, unlike the profit
		// percentage above, which falls back to zero.
		txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(viewModel.getProduto().getValorCompra()).replace("R$ ", ""));
		txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(percentualLucro).replace("R$ ", ""));
	}

	public void calcularValorVendaPrecificacao() {
		BigDecimal valorVendaPrecificacao = BigDecimal.ZERO;
		BigDecimal custoTotal = BigDecimal.ZERO;
		BigDecimal valorLucroDesejado = BigDecimal.ZERO;

		// Text is converted from pt-BR form to a BigDecimal literal by dropping thousand dots and
		// turning the comma into a point. For example, "1.234,56" becomes 1234.56. An empty or
		// non-numeric field throws NumberFormatException. The parsed values are never null, so the
		// null checks below always pass.
		BigDecimal custoAquisicao = new BigDecimal(txtCustoAquisicao.getText().replace(".","").replace(",", "."));
		BigDecimal custosVariaveisUnitarios = new BigDecimal(txtCustosVariaveisUnitarios.getText().replace(".","").replace(",", "."));
		BigDecimal custosIndiretosFabricacao = new BigDecimal(txtCustosIndiretosFabricacao.getText().replace(".","").replace(",", "."));
		BigDecimal custosAdicionais = new BigDecimal(txtCustosAdicionais.getText().replace(".","").replace(",", "."));
		
		// In percentage mode the additional-costs field is a rate applied to the acquisition cost.
		// In reais mode it is used as an absolute amount.
		if(btnPorcentagem.getSelection()) {
			custosAdicionais = MoneyHelper.aplicarPorcentagem(custoAquisicao,custosAdicionais);		
		}
		
		BigDecimal margemLucroDesejada = new BigDecimal(txtMargemLucroDesejada.getText().replace(".","").replace(",", "."));
		BigDecimal impostoVendasDesejada = new BigDecimal(txtTaxaImpostoVendas.getText().replace(".","").replace(",", "."));

		if (custoAquisicao != null && custosVariaveisUnitarios != null && custosIndiretosFabricacao != null ) {
			custoTotal = (custoAquisicao.add(custosVariaveisUnitarios).add(custosIndiretosFabricacao).add(custosAdicionais));
		} 
		
		if (margemLucroDesejada != null) {
			// Profit is a percentage of the total cost. For example, a total cost of 100,00 at 20
			// gives 20,00, rounded half-up to the configured unit-value decimals.
			valorLucroDesejado = custoTotal.multiply(margemLucroDesejada.divide(new BigDecimal("100"))).setScale(casasAposVirgulaValorUnitario, BigDecimal.ROUND_HALF_UP);
		}
		//Valor de venda = (Custo Total + Lucro Desejado)/(1 - (Taxa Desejada/100))
		BigDecimal divisorImpostoVendas = BigDecimal.ONE.subtract(impostoVendasDesejada.divide(new BigDecimal("100")));		
		// For example, a total of 120,00 with a sales tax of 10 is 120 / 0.90 = 133,33. This keeps
		// the tax share inside the final price. A tax rate of 100 gives a zero divisor and throws
		// ArithmeticException.
		valorVendaPrecificacao = custoTotal.add(valorLucroDesejado).divide(divisorImpostoVendas, casasAposVirgulaValorUnitario, BigDecimal.ROUND_HALF_UP);
		
		// The result is copied into the purchase, margin, sale, commercial and suggested fields,
		// and into the model, so the other tabs show the same priced value.
		txtValorCompra.setText(NumberFormat.getCurrencyInstance().format(custoAquisicao).replace("R$ ", ""));
		txtPercLucro.setText(NumberFormat.getCurrencyInstance().format(margemLucroDesejada).replace("R$ ", ""));
		txtValorVenda.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ", ""));
		txtValorComercial.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ", ""));
		txtValorSugerido.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ", ""));
		viewModel.getProduto().setValorUnitarioComercial(valorVendaPrecificacao);
		viewModel.getProduto().setValorSugerido(valorVendaPrecificacao);
	}

	public void calcularValorMarkup() {
		BigDecimal margemLucroDesejada = BigDecimal.ZERO;
		BigDecimal margemAcrescimo = BigDecimal.ZERO;
		BigDecimal custoProduto = BigDecimal.ZERO;
		BigDecimal valorMarkup = BigDecimal.ZERO;
		BigDecimal valorVenda = BigDecimal.ZERO;
		
		// Empty fields count as 0.00. A field that is not empty goes through the same pt-BR to
		// decimal conversion as the pricing method.
		margemAcrescimo = new BigDecimal(!"".equals(txtPercLucro.getText()) ? txtPercLucro.getText().replace(".", "").replace(",", ".") : "0.00");
		margemLucroDesejada = new BigDecimal(!"".equals(txtMarkup.getText()) ? txtMarkup.getText().replace(".", "").replace(",", ".") : "0.00");
		custoProduto = new BigDecimal(!"".equals(txtValorCompra.getText()) ? txtValorCompra.getText().replace(".", "").replace(",", ".") : "0.00");

		// Markup divides the cost by (1 - markup/100). For example, a cost of 100,00 with a markup
		// of 20 gives 100 / 0.80 = 125,00, rounded half-up to the configured number of unit-value
		// decimals. A markup of 100 makes the divisor zero and throws ArithmeticException.
		valorMarkup = custoProduto.divide(new BigDecimal("1").subtract(margemLucroDesejada.divide(new BigDecimal("100"))),casasAposVirgulaValorUnitario,BigDecimal.ROUND_HALF_UP);
		// This branch is taken whenever the markup is zero or negative. In that case the markup
		// result is not used as the sale price.
		if(margemLucroDesejada.compareTo(BigDecimal.ZERO) <= 0 
			&& (margemLucroDesejada.compareTo(BigDecimal.ZERO) <= 0 || margemAcrescimo.compareTo(BigDecimal.ZERO) <= 0)){

			// With no usable markup, the price is the stored purchase value plus its stored profit
			// percentage, and only when the typed margin is positive. Otherwise the sale price
			// stays zero. For example, 100,00 at 20% gives 20,00 + 100,00 = 120,00. This reads the
			// product model, not the text fields.
			if((margemAcrescimo.compareTo(BigDecimal.ZERO) > 0)){
				valorVenda = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro()).add(viewModel.getProduto().getValorCompra());
			}
		}else{
			valorVenda = valorMarkup;	
		}
		
		viewModel.getProduto().setValorSugerido(valorVenda);
		viewModel.getProduto().setValorUnitarioComercial(valorVenda);
		// A typed markup that is zero or negative shows 0,00 instead of the computed markup value.
		// An empty markup field still shows the computed value, which equals the cost.
		if((txtMarkup.getText() !=null && !txtMarkup.getText().isEmpty()) && (margemLucroDesejada.compareTo(BigDecimal.ZERO) <= 0)){
			txtValorVendaMarkup.setText("0,00");
		}else{
			txtValorVendaMarkup.setText(NumberFormat.getCurrencyInstance().format(valorMarkup).replace("R$ ", ""));

		}

		// Missing purchase value and profit percentage are normalised to zero after the
		// calculation, so later reads of the model do not see null.
		viewModel.getProduto().setValorCompra(viewModel.getProduto().getValorCompra() != null ? viewModel.getProduto().getValorCompra() : BigDecimal.ZERO);
		viewModel.getProduto().setPercentualLucro(viewModel.getProduto().getPercentualLucro() != null ? viewModel.getProduto().getPercentualLucro() : BigDecimal.ZERO);
	}

	/**
	 * This enables or disables every pricing input together, including the reais/percentage choice
	 * for additional costs.
	 */
	public void verificaUtilizarPrecificacao(boolean isUtilizarPrecificacao) {
		txtCustoAquisicao.setEnabled(isUtilizarPrecificacao);
		txtCustosVariaveisUnitarios.setEnabled(isUtilizarPrecificacao);
		txtCustosIndiretosFabricacao.setEnabled(isUtilizarPrecificacao);
		txtTaxaImpostoVendas.setEnabled(isUtilizarPrecificacao);
		txtMargemLucroDesejada.setEnabled(isUtilizarPrecificacao);
		txtCustosAdicionais.setEnabled(isUtilizarPrecificacao);
		btnPorcentagem.setEnabled(isUtilizarPrecificacao);
		btnReais.setEnabled(isUtilizarPrecificacao);

	}
	 

	/**
	 * The tab uses a three-column grid. Each label or field takes one cell and is followed by two
	 * empty labels, so every control starts a new row.
	 */
	private void tabItemTributacaoDiferenciada() {
		tbtmTributacaoDiferenciada = new TabItem(tabFolder, SWT.NONE);
		tbtmTributacaoDiferenciada.setImage(ResourceManager.getPluginImage("funcoes/view16.png"));
		tbtmTributacaoDiferenciada.setText("Tributação Diferenciada");

		Composite compositeTributacaoDiferenciada = new Composite(tabFolder, SWT.NONE);
		tbtmTributacaoDiferenciada.setControl(compositeTributacaoDiferenciada);
		formToolkit.paintBordersFor(compositeTributacaoDiferenciada);
		compositeTributacaoDiferenciada.setLayout(new GridLayout(3, false));

		Label lblExplicacaoTributacaoDif = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblExplicacaoTributacaoDif.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		GridData gdlblExplicacaoTributacaoDif = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdlblExplicacaoTributacaoDif.heightHint = 16;
		lblExplicacaoTributacaoDif.setLayoutData(gdlblExplicacaoTributacaoDif);
		formToolkit.adapt(lblExplicacaoTributacaoDif, true, true);
		lblExplicacaoTributacaoDif.setText("Na grande maioria dos casos, a quantidade e valor unitário dos produtos, tanto comercial quanto tributário, serão iguais!");

		Label lblExplicacaoTribDif2 = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblExplicacaoTribDif2.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblExplicacaoTribDif2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblExplicacaoTribDif2, true, true);
		lblExplicacaoTribDif2.setText("Eles só serão diferentes nos casos em que a legislação determine a tributação por uma unidade, e a venda seja feita por outra (exemplo: cigarros, tributados por vintena e vendidos por maço).");

		Label lblEanTributado = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblEanTributado.setText("Código de Barras Tributado (EAN)");
		formToolkit.adapt(lblEanTributado, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtEanTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		// Each field forwards key releases to the editor's standard shortcuts, so they work on
		// this tab too.
		txtEanTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtEanTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtEanTrib.widthHint = 200;
		txtEanTrib.setLayoutData(gdtxtEanTrib);
		formToolkit.adapt(txtEanTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblValorDeTributao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorDeTributao, true, true);
		lblValorDeTributao.setText("Valor (unit.) de tributação");
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtValorTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtValorTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorTrib = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtValorTrib.widthHint = 100;
		txtValorTrib.setLayoutData(gdtxtValorTrib);
		formToolkit.adapt(txtValorTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblQuantideParaTributao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantideParaTributao, true, true);
		lblQuantideParaTributao.setText("Quantidade para tributação");
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtQtdeTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtQtdeTrib = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtQtdeTrib.widthHint = 100;
		txtQtdeTrib.setLayoutData(gdtxtQtdeTrib);
		formToolkit.adapt(txtQtdeTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblUndDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblUndDeTributao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUndDeTributao, true, true);
		lblUndDeTributao.setText("Unidade de tributação");
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtUniTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtUniTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtUniTrib = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtUniTrib.widthHint = 100;
		txtUniTrib.setLayoutData(gdtxtUniTrib);
		formToolkit.adapt(txtUniTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
	}
}
