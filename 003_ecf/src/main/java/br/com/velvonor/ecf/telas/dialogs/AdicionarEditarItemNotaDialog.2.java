package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.QuantidadeTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog to add or edit an item of a fiscal note: product, pricing, quantity,
 * CFOP and tax values.
 */
public class AdicionarEditarItemNotaDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(AdicionarEditarItemNotaDialog.class);

	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DataBindingContext bindingContext;

	private NotaFiscal notaFiscal;
	private ItemNotaFiscal itemNotaFiscal;

	/**
	 * This shared title is used for every tax calculation error shown to the user.
	 */
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";

	private boolean shouldCarregar = false;

	private Button btSelecionarProduto;
	private Button btnLimpar;
	private Button btnIndicadorEscalaRelevante;
	private Combo comboModalidadeBc;
	private Combo comboTipoItem;
	private ComboViewer cvTipoItem;
	private ComboViewer cvEscalaRelevante;

	private Integer quantidadeCasas;

	private Label lblValorIcmsStF;
	private Label txtValorCofins;
	private Label txtValorIcms;
	private Label txtValorIpi;
	private Label txtValorPisCofins;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;

	/**
	 * Item types and the CFOP code map are loaded once, when the dialog is constructed.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();
	private Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();

	private MoneyTextField txtAliquotaMVA;

	private MoneyTextField txtValorTotal;
	private MoneyTextField txtValorLiquido;

	private TabFolder tabFolder;
	private Text txtCfop;
	private Text txtCodInterno;
	private Text txtCstIcms;
	private Text txtCstIpi;
	private Text txtCstPisCofins;
	private Text txtDescCfop;
	private Text txtDescProd;
	private Text txtDesconto;
	private Text txtInfAdicional;
	private Text txtQtde;
	private Text txtValorUnitario;
	private Text txtCnpjFabricante;
	private Text txtBeneficioFiscal;
	private Text txtNumeroPedidoCompra;
	private Text txtNumeroItemPedidoCompra;

	private static boolean isFechandoDialog = false;
	private boolean isEditandoFinalizandoProduto = false;
	private boolean isAlteradoBasePeloUsuario = false;
	private boolean resetarBaseCalculo = false;

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new GridLayout(1, false));

		// A complementary ICMS note keeps unused values at zero, so the user is warned before any
		// field is shown.
		if (notaFiscal.isNotaComplementarICMS()) {
			setMessage("Preencha apenas os campos (valores) que deseja complementar. Os demais devem ficar zerados!", IMessageProvider.WARNING);
		}

		Section sctnNewSection = formToolkit.createSection(content, Section.TITLE_BAR);
		sctnNewSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("Produto");
		sctnNewSection.setExpanded(true);

		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		composite.setLayout(new GridLayout(14, false));

		Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");
		formToolkit.adapt(lblProduto, true, true);

		txtCodInterno = new Text(composite, SWT.BORDER);
		// Enter in the product code jumps straight to quantity; clearing doit keeps the dialog's
		// default button from firing.
		txtCodInterno.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					txtQtde.forceFocus();
				}
			}
		});

		txtCodInterno.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The product lookup runs first so liberarEdicaoItem sees the product just typed
				// when it decides which fields to unlock.
				buscaProduto();
				liberarEdicaoItem();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtCodInterno.selectAll();
			}
		});
		formToolkit.adapt(txtCodInterno, true, true);
		txtCodInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		txtCodInterno.setMessage("Informe o código do produto e pressione Enter(↵)");
		txtCodInterno.setToolTipText("O código do produto vinculado ao item da nota fiscal");

		btSelecionarProduto = new Button(composite, SWT.NONE);
		btSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = DialogHelper.openProdutoSelectionDialog(true);
				if (produto != null)
					selecionarProduto(produto);
			}
		});
		btSelecionarProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btSelecionarProduto, true, true);
		btSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btSelecionarProduto.setToolTipText("Pressione o botão para abrir a tela de busca de produtos");

		btnLimpar = new Button(composite, SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Clearing replaces the item with a fresh one tied to the same note rather
					// than blanking fields one by one.
					itemNotaFiscal = new ItemNotaFiscal();
					itemNotaFiscal.setNotaFiscal(notaFiscal);
					setCstsAliquotasProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal().getDataEmissao());
					setProdutoItem(itemNotaFiscal.getProduto());
					// The CST/aliquot lookup runs both before and after setProdutoItem, so the tax
					// fields are derived again once the item's product is set.
					setCstsAliquotasProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal().getDataEmissao());
					liberarEdicaoItem();
				} catch (Exception e1) {
					log.error(e1);
				}

				// Bindings are refreshed even when the reset throws, so the widgets show whatever
				// state the item ended in.
				initDataBindings();
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimpar.setToolTipText("Pressione o botão para remover o produto selecionado");
		formToolkit.adapt(btnLimpar, true, true);

		Label lblPedidoDeCompra = new Label(composite, SWT.NONE);
		lblPedidoDeCompra.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPedidoDeCompra, true, true);
		lblPedidoDeCompra.setText("Pedido de compra");

		txtNumeroPedidoCompra = new Text(composite, SWT.BORDER);
		txtNumeroPedidoCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtNumeroPedidoCompra.setTextLimit(15);
		formToolkit.adapt(txtNumeroPedidoCompra, true, true);

		Label lblItemPedidoDe = new Label(composite, SWT.NONE);
		lblItemPedidoDe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblItemPedidoDe, true, true);
		lblItemPedidoDe.setText("Item pedido de compra");

		txtNumeroItemPedidoCompra = new Text(composite, SWT.BORDER);
		txtNumeroItemPedidoCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtNumeroItemPedidoCompra.setTextLimit(6);
		formToolkit.adapt(txtNumeroItemPedidoCompra, true, true);
		new Label(composite, SWT.NONE);

		txtDescProd = new Text(composite, SWT.BORDER);
		txtDescProd.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda());
		txtDescProd.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDescProd.selectAll();
			}
		});
		formToolkit.adapt(txtDescProd, true, true);
		GridData gdTxtDescProd = new GridData(SWT.FILL, SWT.CENTER, false, false, 13, 1);
		gdTxtDescProd.widthHint = 446;
		txtDescProd.setLayoutData(gdTxtDescProd);
		txtDescProd.setMessage("A descrição do produto");
		txtDescProd.setToolTipText("A descrição do produto");

		Label lblInfAdic = new Label(composite, SWT.NONE);
		lblInfAdic.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInfAdic.setText("Inf. adic.");

		txtInfAdicional = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gdTxtValorIcmsDiferimento = new GridData(SWT.FILL, SWT.CENTER, true, false, 12, 1);
		txtInfAdicional.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == 13 || e.keyCode == 9 || e.keyCode == 16777296) {
					e.doit = false;
					txtValorUnitario.forceFocus();
				}
			}
		});
		gdTxtValorIcmsDiferimento.heightHint = 30;
		formToolkit.adapt(txtInfAdicional, true, true);
		txtInfAdicional.setLayoutData(gdTxtValorIcmsDiferimento);
		txtInfAdicional.setMessage("As informações adicionais do produto");
		txtInfAdicional.setToolTipText("As informações adicionais do produto. É permitido informar no máximo 500 caracteres");

		Button btnLimparInformacoesAdicionais = new Button(composite, SWT.NONE);
		btnLimparInformacoesAdicionais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The model is changed directly, so the bindings must be refreshed for the text
				// field to empty.
				itemNotaFiscal.setInfAdicional("");
				initDataBindings();
			}
		});
		GridData gdBtnLimparInformacoesAdicionais = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdBtnLimparInformacoesAdicionais.widthHint = 22;
		btnLimparInformacoesAdicionais.setLayoutData(gdBtnLimparInformacoesAdicionais);
		btnLimparInformacoesAdicionais.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparInformacoesAdicionais.setToolTipText("Pressione o botão para limpar a informação adicional do produto");
		formToolkit.adapt(btnLimparInformacoesAdicionais, true, true);

		Label lblValorUnitrio = new Label(composite, SWT.NONE);
		lblValorUnitrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorUnitrio.setText("Vlr. unitário");
		formToolkit.adapt(lblValorUnitrio, true, true);

		txtValorUnitario = new MoneyTextField(composite, quantidadeCasas);
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
			txtValorUnitario.setEnabled(true);
		 else 
			txtValorUnitario.setEnabled(false);
		
		txtValorUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getProduto() != null) {

						String stringVal = txtValorUnitario.getText();
						// A lone "," or "0" counts as no entry, so the price falls back to the
						// product's commercial unit value.
						if (stringVal.equals(",") || stringVal.equals("0"))
							stringVal = null;

						if (stringVal == null || stringVal.isEmpty())
							stringVal = itemNotaFiscal.getProduto().getValorUnitarioComercial().toString();

						// Input uses Brazilian grouping: "1.234,56" loses its dots to "1234,56",
						// then the comma becomes a point, giving 1234.56.
						BigDecimal valorDigitado = new BigDecimal(stringVal.replace(".", "").replace(",", "."));

						itemNotaFiscal.setValorUnitario(valorDigitado);

						if (itemNotaFiscal.getValorUnitario() == null)
							itemNotaFiscal.setValorUnitario(itemNotaFiscal.getProduto().getValorUnitarioComercial());

						// For items with ICMS sharing, the destination-state base follows the unit
						// value and the interstate ICMS is recalculated.
						if (itemNotaFiscal.isItemNotaComIcmsPartilha()) {
							itemNotaFiscal.setValorBCIcmsUfDest(itemNotaFiscal.getValorUnitario());
							calcularICMSInterestadual();
						}

						// The ICMS base is rebuilt only when the user has not typed one and no
						// rule forces it to zero; for example, 12.50 x 4 gives 50.00.
						if (!isAlteradoBasePeloUsuario && !itemNotaFiscal.isRegraZerarBaseCalculo()) {
							itemNotaFiscal.setBaseCalcIcms(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade()));
							calcularValorImpostoNotaSaida(true);
						}

						// The flag passed is true only when the typed price differs from the value
						// stored on the item.
						calcularValorImpostoNotaSaida(valorDigitado.compareTo(itemNotaFiscal.getValorUnitario()) != 0);
					}
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
		});

		formToolkit.adapt(txtValorUnitario, true, true);
		GridData gdTxtValorUnitario = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorUnitario.widthHint = 100;
		txtValorUnitario.setLayoutData(gdTxtValorUnitario);
		txtValorUnitario.setToolTipText("O valor unitário (preço) do produto");

		Label lblQuantidade = new Label(composite, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");
		formToolkit.adapt(lblQuantidade, true, true);

		txtQtde = new QuantidadeTextField(composite, new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade()));
		txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// A quantity that does not parse throws here; the catch below only logs it, so
					// no recalculation happens.
					BigDecimal valorDigitado = new BigDecimal(txtQtde.getText());

					// A missing quantity becomes 1.
					if (itemNotaFiscal.getQuantidade() == null)
						itemNotaFiscal.setQuantidade(BigDecimal.ONE);

					// A zero quantity is also raised to 1, except on a complementary ICMS note,
					// where zero is allowed.
					if (itemNotaFiscal.getQuantidade() != null && itemNotaFiscal.getQuantidade().compareTo(BigDecimal.ZERO) == 0 && !notaFiscal.isNotaComplementarICMS())
						itemNotaFiscal.setQuantidade(BigDecimal.ONE);

					// Items under promotion or liquidation, as ProdutoHelper reports, cannot take
					// a manual discount.
					txtDesconto.setEnabled(!ProdutoHelper.getPromocaoLiquidacao(itemNotaFiscal));
					// This flag is static, so it is shared by every open instance of the dialog.
					// It stays set only while this recalculation runs.
					isFechandoDialog = true;

					if (!isAlteradoBasePeloUsuario && !itemNotaFiscal.isRegraZerarBaseCalculo()) {
						// This base subtracts the discount, unlike the one built in the unit price
						// handler; for example, 10 x 3 - 5 gives 25.
						itemNotaFiscal.setBaseCalcIcms(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()).subtract(itemNotaFiscal.getValorDesconto()));
					}

					// While a product is being finalized, the base is marked for reset once and
					// the mode is then left.
					if (isEditandoFinalizandoProduto) {
						resetarBaseCalculo = true;
						calcularValorImpostoNotaSaida(false);
						isEditandoFinalizandoProduto = false;
					} else {
						calcularValorImpostoNotaSaida(valorDigitado.compareTo(itemNotaFiscal.getQuantidade()) != 0);
					}

				} catch (Exception e1) {
					log.error(e1.getMessage());
				}

				// This sits after the catch, so the static flag is cleared even when the
				// recalculation throws.
				isFechandoDialog = false;
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtQtde.selectAll();
			}
		});

		formToolkit.adapt(txtQtde, true, true);
		GridData gdTxtQtde = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtQtde.widthHint = 100;
		txtQtde.setLayoutData(gdTxtQtde);
		txtQtde.setToolTipText("A quantidade do produto");

		Label lblDesconto = new Label(composite, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblDesconto.setText("Desconto (R$)");
		formToolkit.adapt(lblDesconto, true, true);

		txtDesconto = new MoneyTextField(composite, SWT.BORDER, Integer.valueOf(2));
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A discount that does not parse shows an error status instead of recalculating.
				try {
					BigDecimal valorDigitado = new BigDecimal(txtDesconto.getText());
					calcularValorImpostoNotaSaida(valorDigitado.compareTo(itemNotaFiscal.getQuantidade()) != 0);
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
				}
			}
		});

		formToolkit.adapt(txtDesconto, true, true);
		GridData gdTxtDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 100;
		txtDesconto.setLayoutData(gdTxtDesconto);
		txtDesconto.setToolTipText("O valor total de desconto concedido");

		Label lblValorTotal = new Label(composite, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotal.setText("Vlr. total");
		formToolkit.adapt(lblValorTotal, true, true);

		txtValorTotal = new MoneyTextField(composite, SWT.BORDER);
		GridData gdTxtValorTotal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtValorTotal.widthHint = 100;
		txtValorTotal.setLayoutData(gdTxtValorTotal);
		txtValorTotal.setEditable(false);
		txtValorTotal.setToolTipText("O valor total (valor unitário x quantidade) do produto. Obs: não é conciderado o desconto");
		formToolkit.adapt(txtValorTotal, true, true);

		Label lblValorLiquido = new Label(composite, SWT.NONE);
		lblValorLiquido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorLiquido.setText("Vlr. líquido");
		formToolkit.adapt(lblValorLiquido, true, true);

		txtValorLiquido = new MoneyTextField(composite, SWT.BORDER);
		txtValorLiquido.setEditable(false);
		GridData gdTxtValorLiquido = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdTxtValorLiquido.widthHint = 100;
		txtValorLiquido.setLayoutData(gdTxtValorLiquido);
		txtValorLiquido.setToolTipText("O valor total líquido do produto. Obs: valor final do produto, conciderando o desconto");
		formToolkit.adapt(txtValorLiquido, true, true);

		Label lblCfop = new Label(composite, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("CFOP");
		formToolkit.adapt(lblCfop, true, true);

		txtCfop = new Text(composite, SWT.BORDER);
		txtCfop.addFocusListener(new FocusAdapter() {
			// Holds the CFOP text captured on focus, so focusLost can tell whether the code really
			// changed.
			String cfop;

			@Override
			public void focusGained(FocusEvent e) {
				cfop = txtCfop.getText();
				txtCfop.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Taxes are looked up again only when the CFOP changed, and the first tab is
					// shown so the new CSTs are visible.
					if (!cfop.equalsIgnoreCase(txtCfop.getText())) {
						tabFolder.setSelection(0);
						setCstsAliquotasProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal().getDataEmissao());
					}
				} catch (NullParametroNcmException ex) {
					log.error(ex.getMessage(), ex);
					NotifierHelper.notifyWarn("Tributação não encontrada", "Não foram encontrados parâmetros de tributação para este produto.\nInsira os dados de impostos!",
							2);
				} catch (Exception e1) {
					// Any other failure zeroes the item's CSTs and aliquots and blanks their
					// fields so no stale taxes remain.
					log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
					ImpostoHelper.zerarCstsAliquota(itemNotaFiscal);
					txtCstIcms.setText("");
					txtCstIpi.setText("");
					txtCstPisCofins.setText("");
					txtBeneficioFiscal.setText("");
					txtDescCfop.forceFocus();
					NotifierHelper.notifyErro(mensagemErroCalcularImposto, "Erro ao buscar tributação do NCM", e1);
				}

				// Deferral fields and bindings are refreshed whether the lookup succeeded, failed
				// or was skipped.
				habilitarCamposDiferimento(isICMSDiferimento(itemNotaFiscal));
				initDataBindings();
			}
		});
		formToolkit.adapt(txtCfop, true, true);
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// This runs on every key release: a blank code clears the CFOP, a known code loads
				// it and its taxes, and an unknown code is shown as not found and cleared from the
				// item.
				if (txtCfop.getText().trim().equals("")) {
					txtDescCfop.setText("Selecione um produto.");
					itemNotaFiscal.setCfop(null);
				} else if (mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					CFOP cfop = new CFOPService().find((mapCodigoDescricaoCfop.get(txtCfop.getText())));

					itemNotaFiscal.setCfop(cfop);
					txtDescCfop.setText(cfop.getDescricao());

					try {
						setCstsAliquotasProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal().getDataEmissao());
					} catch (Exception e1) {
						log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
					}
				} else {
					txtDescCfop.setText(new StringBuilder("CFOP \"").append(txtCfop.getText()).append("\" não encontrado.").toString());
					itemNotaFiscal.setCfop(null);
				}
				// Taxes are recalculated after every keystroke, including when the CFOP was just
				// set to null.
				try {
					initDataBindings();
					calcularValorImpostoNotaSaida(false);
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
				}

			}
		});
		txtCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtCfop.setToolTipText("O CFOP do item da nota");

		// AutoCompleteField
		new AutoCompleteField(txtCfop, new TextContentAdapter(), new CFOPService().getCodigos());
		// ContentProposalAdapter
		KeyStroke keyStroke = KeyStroke.getInstance(SWT.ARROW_DOWN);
		new ContentProposalAdapter(txtCfop, new TextContentAdapter(), new SimpleContentProposalProvider(new CFOPService().getCodigos()), keyStroke, null);

		txtDescCfop = new Text(composite, SWT.BORDER);
		txtDescCfop.setEditable(false);
		GridData gdTxtDescCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 12, 1);
		gdTxtDescCfop.widthHint = 381;
		gdTxtDescCfop.heightHint = 30;
		formToolkit.adapt(txtDescCfop, true, true);
		txtDescCfop.setLayoutData(gdTxtDescCfop);
		txtDescCfop.setToolTipText("A descrição do CFOP ou natureza da operação");

		Label lblTipoDoItem = new Label(composite, SWT.NONE);
		lblTipoDoItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDoItem.setText("Tipo do item");
		formToolkit.adapt(lblTipoDoItem, true, true);

		cvTipoItem = new ComboViewer(composite, SWT.READ_ONLY);
		cvTipoItem.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoItem.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoItem tipoItem = (TipoItem) element;
				// Each item type is shown as "code - description".
				return new StringBuilder(String.valueOf(tipoItem.getCodigo())).append(" - ").append(tipoItem.getDescricao()).toString();
			}
		});

		cvTipoItem.setInput(tiposItens);
		comboTipoItem = cvTipoItem.getCombo();

		comboTipoItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		comboTipoItem.setToolTipText("O tipo do item da nota");
		formToolkit.adapt(comboTipoItem, true, true);

		btnIndicadorEscalaRelevante = new Button(composite, SWT.CHECK);
		btnIndicadorEscalaRelevante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		btnIndicadorEscalaRelevante.setText("Produzido em escala relevante");
		btnIndicadorEscalaRelevante.setToolTipText("Indicador de produção em escala relevante.");
		btnIndicadorEscalaRelevante.setTouchEnabled(true);
		btnIndicadorEscalaRelevante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				liberarEdicaoEscalaRelevante();

			}
		});
		formToolkit.adapt(btnIndicadorEscalaRelevante, true, true);

		cvEscalaRelevante = new ComboViewer(composite, SWT.READ_ONLY);
		Combo comboEscalaRelevante = cvEscalaRelevante.getCombo();
		GridData gdComboEscalaRelevante = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboEscalaRelevante.widthHint = 26;
		comboEscalaRelevante.setLayoutData(gdComboEscalaRelevante);
		comboEscalaRelevante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtCnpjFabricante.setEnabled(true);

				// Relevant-scale production needs no manufacturer CNPJ, so the field is disabled
				// and emptied; otherwise it stays editable.
				if (itemNotaFiscal.getProducaoEscalaRelevante().equals(ProducaoEscalaRelevanteEnum.SIM)) {
					txtCnpjFabricante.setEnabled(false);
					txtCnpjFabricante.setText("");
				}
			}
		});
		cvEscalaRelevante.setContentProvider(ArrayContentProvider.getInstance());
		cvEscalaRelevante.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ProducaoEscalaRelevanteEnum popoduzidoEscalaRelavante = (ProducaoEscalaRelevanteEnum) element;
				return popoduzidoEscalaRelavante.getDescricao();
			}
		});
		cvEscalaRelevante.setInput(ProducaoEscalaRelevanteEnum.values());
		formToolkit.paintBordersFor(comboEscalaRelevante);

		Label lblCnpjFabricante = new Label(composite, SWT.NONE);
		lblCnpjFabricante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpjFabricante, true, true);
		lblCnpjFabricante.setText("CNPJ Fabricante");

		txtCnpjFabricante = new Text(composite, SWT.BORDER);
		txtCnpjFabricante.setToolTipText("CNPJ do Fabricante da Mercadoria, obrigatório para produto em escala NÃO relevante.");
		txtCnpjFabricante.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Bindings are refreshed only for a valid CNPJ; invalid text is left in the field
				// without being pushed.
				if (ValidatorHelper.isCnpjValido(txtCnpjFabricante.getText())) {
					initDataBindings();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtCnpjFabricante.selectAll();
			}
		});
		txtCnpjFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		// The initial state matches the checkbox; liberarEdicaoEscalaRelevante adjusts it later.
		txtCnpjFabricante.setEnabled(!btnIndicadorEscalaRelevante.getSelection());
		formToolkit.adapt(txtCnpjFabricante, true, true);
		
		new Label(composite, SWT.NONE);

		tabFolder = new TabFolder(content, SWT.NULL);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// These builders must run before the CST ICMS listener below, because that listener is
		// attached to txtCstIcms.
		tabItemAliquotasCsts();
		tabItemBaseCalculoIcms();
		tabItemSubstituicaoTributaria();
		tabItemOperacaoInterestadual();
		tabItemDeclaracaoImportacao();

		// The export declaration tab exists only when the recipient is abroad.
		if (itemNotaFiscal.getNotaFiscal().getDestinatario() != null && itemNotaFiscal.getNotaFiscal().getDestinatario().isExterior()) {
			tabItemDeclaracaoExportacao();
		}

		Section sctnImpostos = formToolkit.createSection(content, Section.TITLE_BAR);

		GridData gd_sctnImpostos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_sctnImpostos.widthHint = 953;
		sctnImpostos.setLayoutData(gd_sctnImpostos);
		formToolkit.paintBordersFor(sctnImpostos);
		sctnImpostos.setText("Impostos");

		Composite compositeImpostos = formToolkit.createComposite(sctnImpostos, SWT.NONE);
		formToolkit.paintBordersFor(compositeImpostos);
		sctnImpostos.setClient(compositeImpostos);
		compositeImpostos.setLayout(new GridLayout(18, false));

		Label lblIcms = new Label(compositeImpostos, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms.setText("ICMS");
		formToolkit.adapt(lblIcms, true, true);

		txtValorIcms = new Label(compositeImpostos, SWT.NONE);
		txtValorIcms.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorIcms, true, true);
		// Enter on the CST ICMS field takes the code before " - " and looks it up as an ICMS CST.
		txtCstIcms.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					String[] codigo = txtCstIcms.getText().split(" - ");
					CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
					if (cst != null) {

						// A CST that fails the CSOSN check is blanked in the field, but it is
						// still set on the item below.
						if (ImpostoHelper.verificarIcmsCsosn(cst)) {
							txtCstIcms.setText(cst.toString());
						} else {
							txtCstIcms.setText("");
						}

						// These checks read the item's CST before it is replaced by setCstIcms.
						// CST "900" selects base mode index 4 and unlocks MVA; otherwise deferral
						// fields follow whether the CST is "51".
						if (itemNotaFiscal.getCstIcms() != null && itemNotaFiscal.getCstIcms().getCodigo().equals("900")) {
							comboModalidadeBc.select(4);
							itemNotaFiscal.setModalidadeBCST("4");
							txtAliquotaMVA.setEnabled(true);
						} else {
							habilitarCamposDiferimento(itemNotaFiscal.getCstIcms() != null && itemNotaFiscal.getCstIcms().getCodigo().equals("51"));
						}

						itemNotaFiscal.setCstIcms(cst);
						carregarLabelCstIcms();

						try {
							calcularValorImpostoNotaSaida(false);
						} catch (Exception e1) {
							log.error(e1.getMessage(), e1);
						}

						isICMSDiferimento(itemNotaFiscal);
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inválido!");
						txtCstIcms.setText("");
					}
					// Default traversal is suppressed and focus moves to the IPI CST, whether or
					// not the code was valid.
					e.doit = false;
					txtCstIpi.forceFocus();
					txtCstIpi.selectAll();
				}
			}
		});

		Label lblIpi = new Label(compositeImpostos, SWT.NONE);
		lblIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
		lblIpi.setText("IPI");
		formToolkit.adapt(lblIpi, true, true);

		txtValorIpi = new Label(compositeImpostos, SWT.NONE);
		txtValorIpi.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorIpi, true, true);

		Label lblPiscofins = new Label(compositeImpostos, SWT.NONE);
		lblPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofins.setText("PIS");
		formToolkit.adapt(lblPiscofins, true, true);

		txtValorPisCofins = new Label(compositeImpostos, SWT.NONE);
		txtValorPisCofins.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorPisCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorPisCofins, true, true);

		Label lblCofins = new Label(compositeImpostos, SWT.NONE);
		lblCofins.setText("COFINS");
		formToolkit.adapt(lblCofins, true, true);

		txtValorCofins = new Label(compositeImpostos, SWT.NONE);
		txtValorCofins.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		txtValorCofins.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorCofins, true, true);

		Label lblIcmsst = new Label(compositeImpostos, SWT.NONE);
		lblIcmsst.setText("ICMS/ST Origem");
		formToolkit.adapt(lblIcmsst, true, true);

		lblValorIcmsStF = new Label(compositeImpostos, SWT.NONE);
		lblValorIcmsStF.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblValorIcmsStF.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorIcmsStF, true, true);

		Label lblFcp = new Label(compositeImpostos, SWT.NONE);
		formToolkit.adapt(lblFcp, true, true);
		lblFcp.setText("FCP");

		lblValorFcp = new Label(compositeImpostos, SWT.NONE);
		lblValorFcp.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblValorFcp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorFcp, true, true);

		Label lblIpiDevolvido = new Label(compositeImpostos, SWT.NONE);
		formToolkit.adapt(lblIpiDevolvido, true, true);
		lblIpiDevolvido.setText("IPI Devolvido");

		lblValorIpiDevolvido = new Label(compositeImpostos, SWT.NONE);
		lblValorIpiDevolvido.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblValorIpiDevolvido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorIpiDevolvido, true, true);

		// shouldCarregar means an existing item is being edited, so its computed labels are loaded
		// instead of being derived again.
		if (shouldCarregar)
			carregarLabels();

		bindingContext = initDataBindings();

		try {

			// For a new item, the product is applied and its taxes are looked up from the note's
			// issue date.
			if (!shouldCarregar) {
				selecionarProduto(itemNotaFiscal.getProduto());

				// An ICMS-complement product is refused unless the note's finalidade is "2"; the
				// dialog closes and returns no area.
				if (notaFiscal != null && !notaFiscal.getFinalidade().equalsIgnoreCase("2") && itemNotaFiscal.getProduto().isComplementoIcms()) {
					close();
					return null;
				}
				setCstsAliquotasProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal().getDataEmissao());
			}

		} catch (NullTributacaoException e) {
			log.error(e.getMessage(), e);
			NotifierHelper.notifyErro("Tributação não encontrada", e.getMessage(), e);
		} catch (Exception e1) {
			log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
			ImpostoHelper.zerarCstsAliquota(itemNotaFiscal);
			txtCstIcms.setText("");
			txtCstIpi.setText("");
			txtCstPisCofins.setText("");
			txtBeneficioFiscal.setText("");
			txtDescCfop.forceFocus();
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar tributação do NCM", e1);
		}

		// Field enabling depends on the recipient, so it is skipped entirely while the note has
		// none.
		if (notaFiscal.getDestinatario() != null) {
			initDataBindings();
			habilitarCamposDiferimento(isICMSDiferimento(itemNotaFiscal));
			habilitarCamposRepasseIcmsSt();
			liberarEdicaoItem();
			grupoOperacoesInterestaduais();
			ativarDesativarTabItemTributacaoDiferenciada();
			liberarEdicaoEscalaRelevante();
		}

		setTituloSection("");
		
		// ICMS-complement products get locked fields; otherwise the cursor starts on quantity.
		if (itemNotaFiscal.getProduto().isComplementoIcms()) {
			bloquearCamposComplemento();
		} else {
			txtQtde.forceFocus();
		}

		return content;
	}

}
