package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.QuantidadeTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.bindings.keys.KeyStroke;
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
 * Dialog to add or edit one quote item: picks the product, price, quantity, discount, CFOP and
 * item type, and shows the tax values computed for the item.
 */
public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {

	
	private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
	
	/**
	 * Toolkit bound to the default display; every widget in the dialog is adapted through it for
	 * the forms look.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private DataBindingContext bindingContext;
	private Orcamento orcamento;
	private ItemOrcamento itemOrcamento;
	
	/**
	 * Shared title for the error messages shown when recalculating taxes fails.
	 */
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
	/**
	 * When true the dialog loads an existing item's data; when false it fills the item from the
	 * product.
	 */
	private boolean shouldCarregar = false;
	
	private Button btSelecionarProduto;
	private Button btnLimpar;
	private Combo comboTipoItem;
	private ComboViewer cvTipoItem;
	
	private Integer quantidadeCasas;
	
	private Label lblValorIcmsStF;
	private Label txtValorCofins;
	private Label txtValorIcms;
	private Label txtValorIpi;
	private Label txtValorPisCofins;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;
	
	/**
	 * Item types and the CFOP code-to-id map are loaded once, when the dialog is built.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();
	private Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	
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
	private Text txtQtde;
	private Text txtValorUnitario;
	private Text txtBeneficioFiscal;

	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new GridLayout(1, false));
		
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
		txtCodInterno.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Enter in the code field moves to quantity instead of reaching the dialog's
				// default button; the product lookup itself runs in focusLost.
				if(e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					txtQtde.forceFocus();
				}
			}
		});
		txtCodInterno.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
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
		
		new Label(composite, SWT.NONE);
		
		btSelecionarProduto = new Button(composite, SWT.NONE);
		btSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = DialogHelper.openProdutoSelectionDialog(true);
				if(produto != null) {
					selecionarProduto(produto);
				}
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
				// Clearing replaces the item with a new empty one bound to the same quote, so
				// every field reset follows from the new object and the rebinding below.
				try {
					itemOrcamento = new ItemOrcamento();
					itemOrcamento.setOrcamento(orcamento);
					
					setCstsAliquotasProduto(itemOrcamento.getProduto(), itemOrcamento.getOrcamento().getDataEmissao());
					setProdutoItem(itemOrcamento.getProduto());
					
					setCstsAliquotasProduto(itemOrcamento.getProduto(), itemOrcamento.getOrcamento().getDataEmissao());
					
					liberarEdicaoItem();
					
				} catch (Exception e1) {
					log.error(e1);
				}
				// Runs even when clearing failed, so the widgets are rebound to whatever item is
				// current.
				initDataBindings();
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimpar.setToolTipText("Pressione o botão para remover o produto selecionado");
		formToolkit.adapt(btnLimpar, true, true);
		
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		txtDescProd = new Text(composite, SWT.BORDER);
		txtDescProd.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDescProd.selectAll();
			}
		});
		// Editing the description depends on the logged-in user's role permission.
		if(UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoAlterarDescricaoPontoVenda())
			txtDescProd.setEnabled(true);
		else
			txtDescProd.setEnabled(false);
		
		formToolkit.adapt(txtDescProd, true, true);
		GridData gdTxtDescProd = new GridData(SWT.FILL, SWT.CENTER, false, false, 13, 1);
		gdTxtDescProd.widthHint = 446;
		txtDescProd.setLayoutData(gdTxtDescProd);
		txtDescProd.setMessage("A descrição do produto");
		txtDescProd.setToolTipText("A descrição do produto");
		
		Label lblValorUnitrio = new Label(composite, SWT.NONE);
		lblValorUnitrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorUnitrio.setText("Vlr. unitário");
		formToolkit.adapt(lblValorUnitrio, true, true);
		
		txtValorUnitario = new MoneyTextField(composite, quantidadeCasas);
		// Editing the unit price also depends on the user's role permission.
		if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
			txtValorUnitario.setEnabled(true);
		else
			txtValorUnitario.setEnabled(false);
		
		txtValorUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemOrcamento.getProduto() != null) {
						
						String stringVal = txtValorUnitario.getText();
						
						// A lone comma or "0" counts as no value, so the price falls back to the
						// product's commercial unit value.
						if(stringVal.equals(",") || stringVal.equals("0"))
							stringVal = null;
						
						if(stringVal == null || stringVal.isEmpty()) {
							stringVal = itemOrcamento.getProduto().getValorUnitarioComercial().toString();
						}
						
						// The text is in Brazilian format: thousand dots are dropped and the
						// decimal comma becomes a point, e.g. "1.234,56" becomes 1234.56.
						BigDecimal valorDigitado = new BigDecimal(stringVal.replace(".", "").replace(",", "."));
						itemOrcamento.setValorItem(valorDigitado);
						
						// Fallback when setting the item value did not yield a unit value: the
						// product's commercial price is used.
						if(itemOrcamento.getValorUnitario() == null) {
							itemOrcamento.setValorItem(itemOrcamento.getProduto().getValorUnitarioComercial());
						}
					}
					 
					// Taxes are recalculated on every exit, even when no product is set.
					calcularValorImpostoNotaSaida();
				
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto,e2.getMessage());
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
		
		// Quantity decimal places come from the preferences; the discount field below is fixed at
		// 2 places.
		txtQtde = new QuantidadeTextField(composite, new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade()));
		txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					
					// A missing or zero quantity becomes 1, so totals and taxes are never computed
					// on a zero quantity.
					if(itemOrcamento.getQuantidade() == null) {
						itemOrcamento.setQuantidade(BigDecimal.ONE);
					}
					
					if(itemOrcamento.getQuantidade() != null && itemOrcamento.getQuantidade().compareTo(BigDecimal.ZERO) == 0)
						itemOrcamento.setQuantidade(BigDecimal.ONE);
					// Discount is blocked while the item is under a promotion or clearance price.
					txtDesconto.setEnabled(!ProdutoHelper.getPromocaoLiquidacao(itemOrcamento));
					
					calcularValorImpostoNotaSaida();
						
						
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto,e2.getMessage());
				}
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
				try {
					calcularValorImpostoNotaSaida();
				
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto,e2.getMessage());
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
		// Read only: unit value times quantity, before discount.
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
		// Read only: the total after the discount.
		txtValorLiquido.setToolTipText("O valor total líquido do produto. Obs: valor final do produto, conciderando o desconto");
		formToolkit.adapt(txtValorLiquido, true, true);
		
		Label lblCfop = new Label(composite, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("CFOP");
		formToolkit.adapt(lblCfop, true, true);
		txtCfop = new Text(composite, SWT.BORDER);
		txtCfop.addFocusListener(new FocusAdapter() {
			/**
			 * CFOP anterior
			 */
			String cfop;
			
			@Override
			public void focusGained(FocusEvent e) {
				cfop = txtCfop.getText();
				txtCfop.selectAll();
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// cfop was captured on focus gained, so the CSTs and rates are only recomputed
					// when the code really changed; leaving the field without editing keeps any
					// tax data typed by hand.
					if(!cfop.equalsIgnoreCase(txtCfop.getText())) {
						// Força ir para a primeira aba
						tabFolder.setSelection(0);
						
						setCstsAliquotasProduto(itemOrcamento.getProduto(), itemOrcamento.getOrcamento().getDataEmissao());
					}
				
				} catch (NullParametroNcmException ex) {
					log.error(ex.getMessage(), ex);
					NotifierHelper.notifyWarn("Tributação não encontrada",
							"Não foram encontrados parâmetros de tributação para este produto.\nInsira os dados de impostos!");
					
				}catch (Exception e1) {
					log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
					ImpostoHelper.zerarCstsAliquota(itemOrcamento);
					
					txtCstIcms.setText("");
					txtCstIpi.setText("");
					txtCstPisCofins.setText("");
					txtBeneficioFiscal.setText("");
					txtDescCfop.forceFocus();
					
					NotifierHelper.notifyErro(mensagemErroCalcularImposto, "Erro ao buscar tributação do NCM", e1);
				}
				// Runs on every exit from the field, whether or not the recompute succeeded, so
				// the screen always shows the item's current state.
				initDataBindings();
				
			}
		});
		formToolkit.adapt(txtCfop, true, true);
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Fires on every key release: a blank code clears the item's CFOP, a code found in
				// the map loads that CFOP and recomputes taxes, and any other text clears the CFOP
				// and says it was not found.
				if(txtCfop.getText().trim().equals("")) {
					txtDescCfop.setText("Selecione um produto.");
					itemOrcamento.setCfop(null);
					
				} else if(mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					// The map only turns the typed code into an id; the full CFOP is fetched on
					// each match.
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(txtCfop.getText()));
					itemOrcamento.setCfop(cfop);
					txtDescCfop.setText(cfop.getDescricao());
					
					try {
						setCstsAliquotasProduto(itemOrcamento.getProduto(), itemOrcamento.getOrcamento().getDataEmissao());
					} catch (Exception e1) {
						log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
					}
				} else {
					txtDescCfop.setText(new StringBuilder("CFOP \"").append(txtCfop.getText())
							.append("\" não encontrado.").toString());
					itemOrcamento.setCfop(null);
				}
				// Rebinds and recalculates after every key, including when the CFOP was cleared.
				try {
					initDataBindings();
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
				}
			}
		});
		txtCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtCfop.setToolTipText("O CFOP do item da nota");
		
		// Offers the CFOP codes while typing; the adapter below opens the same list with the down
		// arrow.
		new AutoCompleteField(txtCfop, new TextContentAdapter(), new CFOPService().getCodigos());
		
		KeyStroke keyStroke = KeyStroke.getInstance(SWT.ARROW_DOWN);
		new ContentProposalAdapter(txtCfop, new TextContentAdapter(),
			new SimpleContentProposalProvider(new CFOPService().getCodigos()), keyStroke, null);
		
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
		cvTipoItem.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				TipoItem tipoItem = (TipoItem) element;
				return new StringBuilder(String.valueOf(tipoItem.getCodigo())).append(" - ")
						.append(tipoItem.getDescricao()).toString();
			}
		});
		cvTipoItem.setInput(tiposItens);
		
		comboTipoItem = cvTipoItem.getCombo();
		comboTipoItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		comboTipoItem.setToolTipText("O tipo do item da nota");
		formToolkit.adapt(comboTipoItem, true, true);
		
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		tabFolder = new TabFolder(content, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		/**
		 * Aba 1 - Alíquotas / CSTs
		 */
		tabItemAliquotasCsts();
		
		/**
		 * Aba 2 - Base de cálculo do ICMS
		 */
		tabItemBaseCalculoIcms();
		
		/**
		 * Aba 3 - Substituição tributária
		 */
		tabItemSubstituicaoTributaria();
		
		/**
		 * Aba 4 - Operação Interestadual
		 */
		tabItemOperacaoInterestadual();
		
		
		Section sctnImpostos = formToolkit.createSection(content, Section.TITLE_BAR);
		sctnImpostos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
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
		lblIcmsst.setText("ICMS/ST");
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
		
		// For an existing item the labels are filled before the first binding, so the bindings
		// start from the loaded values.
		if(this.shouldCarregar) {
			carregarLabels();
		}
		bindingContext = initDataBindings();
		
		try {
			// A new item, with no saved data to load, gets its product fields and its CSTs and
			// rates filled from the product and the quote's issue date; a loaded item keeps what
			// it already holds.
			if(!this.shouldCarregar) {
				selecionarProduto(itemOrcamento.getProduto());
				
				setCstsAliquotasProduto(itemOrcamento.getProduto(), itemOrcamento.getOrcamento().getDataEmissao());
				
			} 
			
		} catch (NullTributacaoException e) {
			log.error(e.getMessage(), e);
			NotifierHelper.notifyErro("Tributação não encontrada", e.getMessage(), e);
		
		} catch (Exception e1) {
			log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
			ImpostoHelper.zerarCstsAliquota(itemOrcamento);
			
			txtCstIcms.setText("");
			txtCstIpi.setText("");
			txtCstPisCofins.setText("");
			txtBeneficioFiscal.setText("");
			txtDescCfop.forceFocus();
			
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar tributação do NCM", e1);
		}
		
		// Rebinds after the tax lookup so the fields show the CSTs and rates it set or zeroed.
		initDataBindings();
		
		// These enable or disable fields and tabs from the item's tax state, so they must run
		// after the CSTs are known.
		habilitarCamposDiferimento(isICMSDiferimento(itemOrcamento));
		habilitarCamposRepasseIcmsSt();
		liberarEdicaoItem();
		grupoOperacoesInterestaduais();
		ativarDesativarTabItemTributacaoDiferenciada();
		
		setTituloSection("");
		
		// The cursor starts on quantity, the field most often edited.
		txtQtde.forceFocus();
		
		// CST 90 em item novo: zera a base de cálculo do ICMS
		if(!this.shouldCarregar && this.itemOrcamento.getCstIcms() != null 
			&& Arrays.asList("90").contains(itemOrcamento.getCstIcms().getCodigo())) {
			
			this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
			initDataBindings();
		}
		
		return content;
	}
}
