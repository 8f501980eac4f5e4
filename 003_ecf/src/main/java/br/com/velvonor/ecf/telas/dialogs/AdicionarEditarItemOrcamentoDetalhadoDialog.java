/*
 * Builds and runs a dialog that creates or edits one budget item (ItemOrcamento). The user picks a
 * product, sets price, quantity, discount and CFOP, and fills in tax codes, rates and values
 * across up to five tabs. The two constructors decide the mode: the first builds a fresh item for
 * a product and an optional kit, the second edits a given item and sets shouldCarregar.
 * createDialogArea builds the widgets, loads or looks up the tax data for that mode and binds
 * every field to the item with JFace data binding. Later edits reach the item through those
 * bindings or through focus, key and selection listeners, which call calcularValorImpostoNotaSaida
 * to recompute the taxes; initDataBindings is then called again to refresh the widgets. okPressed
 * validates the item before the dialog closes, and the caller reads the result through
 * getItemOrcamento.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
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
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.telas.widgets.QuantidadeTextField;
import java.math.BigDecimal;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICombustivelDocumentoFiscal;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import java.text.NumberFormat;
import java.util.Date;
import org.eclipse.swt.graphics.Point;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import org.eclipse.swt.graphics.Image;

/**
 * Dialog for adding or editing a detailed budget item.
 */
public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {
	private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
	
	/**
	 * One toolkit, tied to the default display, styles every section, composite and control of
	 * this dialog through createSection, createComposite and adapt.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the live bindings between widgets and itemOrcamento. initDataBindings disposes it and
	 * builds a new one on each call, so only one set of bindings is active at a time. It stays
	 * null until the first call, which is why some listeners test it before calling updateTargets.
	 */
	private DataBindingContext bindingContext;
  
  // Item trabalhado:
	private ItemOrcamento itemOrcamento;
	/**
	 * The budget the item belongs to. Its natureza is the fallback CFOP, its price table can set
	 * the unit value, and its consumidor-final flag and UF data drive the ICMS ST defaults.
	 */
	private Orcamento orcamento;
	/**
	 * True only when the edit constructor was used. createDialogArea then loads labels from the
	 * existing item instead of selecting a product, and ativarSubst only toggles enablement, so
	 * the loaded ST values are not replaced by defaults.
	 */
	private boolean shouldCarregar = false;
	private Button btSelecionarProduto;

	private Combo comboTipoItem;

	private Text txtDescProd;
	private Text txtCodInterno;
	private Button btSelecionarIcms;
	private Button btSelecionarPisCofins;
	private Button btSelecionarIpi;
	/**
	 * Values shown by cvModalidadeBc. Each code equals its index in the list, which is why
	 * select(3) and select(4) elsewhere pick modalidade "3" and "4".
	 */
	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3", "4", "5", "6");
	/**
	 * Values shown by cvMotivoDesoneracao. "00" means no exemption and keeps the value field
	 * disabled; its label provider maps every other value it does not list to the "90" text.
	 */
	private List<String> motivosDesoneracao = Arrays.asList("00", "1", "3", "4", "5", "6", "7", "8", "9", "10", "11", "16", "90");
	private Button btnEmbutirImpostoBc;

	private ComboViewer cvMotivoDesoneracao;
	private ComboViewer cvModalidadeBc;
	private ComboViewer cvTipoItem;
	/**
	 * Loaded from TipoItemService when the dialog object is constructed, before any widget exists,
	 * and used as the input of cvTipoItem.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();

	private Text txtValorIcmsOperacao;
	private Text txtBaseCalcReducaoICMS;
	private Text txtValorDesoneracao;
	private Text txtDesconto;
	private Text txtBaseCalc;
	private Text txtAliqIcms;
	private Text txtRedPercBase;
	private Text txtIcmsUfDest;
	private Text txtIcmsUfRemet;
	private Text txtBcIcmsUfDestino;
	private Text txtValorIcmsRetidoSt;
	private Text txtValorBaseCalcIcmsSt;
	private Text txtBaseCalcRetidoSt;
	private Text txtAliquotaInternaUfDest;

  //2 -  Operações interestaduais:
	private Text txtAliquotaInterestadual;
	private Text txtValorIcmsFcpDest;
	private Text txtAliqFcp;
	private Text txtAliquotaPartilhaDestino;
	private Text txtIcmsSTOrigem;
	private Text txtValorIcmsST;
	
	/**
	 * Title used by every error popup raised when a tax recalculation fails.
	 */
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";

	private Text txtValorUnitario;
	private Text txtQtde;
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtIcmsSTDestino;
	private Text txtValorIcmsDiferimento;
	private Text txtPercFcp;
	private MoneyTextField txtValorMVA;
	private MoneyTextField txtValorTotal;
	private MoneyTextField txtValorLiquido;

	private Button btnIpiUnitario;
	private TabFolder tabFolder;
	private Composite compositeSubstTributria;
	private TabItem tbtmTributaoDiferenciada;
	private Button btnLimpar;

	private Label txtValorIpi;
	private Text txtAliqIpi;
	private Label lblValorIcmsStF;
	private Combo comboModalidadeBc;
	private Text txtCfop;
	private Text txtDescCfop;
	private Text txtCstIcms;
	private Text txtCstPisCofins;
	private Text txtCstIpi;
	private Text txtAliqPisCofins;
	private Text txtAliqCofins;
	private Text txtValorIcmsStRetRepasse;
	private Text txtBaseCalculoIcmsStRetRepasse;
	private Text txtValorIcmsStDestRepasse;
	private Text txtBaseCalculoIcmsStDestRepasse;
	private Text txtBeneficioFiscal;

	private Label txtValorCofins;
	private Label txtValorPisCofins;
	private Label txtValorIcms;
	private Button btnSelecionarBeneficioFiscal;

	/**
	 * Maps CFOP codes to entity ids, loaded once at construction. The CFOP key listener tests
	 * typed text against these keys before fetching the CFOP entity by id.
	 */
	private Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	/**
	 * Maps tax benefit codes to entity ids. The benefit field listeners look up the typed text
	 * here and fetch the entity with the id they get back.
	 */
	private final Map<String, Long> mapCodigoDescricaoBeneficio = new ParametroBeneficioFiscalService().getMapCodigoBeneficio();

	/**
	 * Set only by the first constructor and may be null. atualizarValoresItemKit copies kit values
	 * from it, and selecionarProduto uses its code in the "Kit[...]" description.
	 */
	private KitProduto kitProduto;
  
  // Valor unitário de tributação
	private Text txtValorUnitarioTributario;
	private Text txtUniTrib;

  // Quantidade para tributação
	private Text txtQtdeTrib;
	private Section sctnDiferimentoIcms;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;
	/**
	 * Number of decimal places for unit value, base and taxed unit value. It must be set before
	 * createDialogArea, because the MoneyTextField constructors and the bindings read it, so both
	 * constructors compute it first.
	 */
	private Integer quantidadeCasas;
  
  //2.1 - Tributação diferenciada:
  // Código de barras (EAN) tributado
	private Text txtEanTrib;
	private Text txtEnquadramentoIpi;

	/**
	 * Create the dialog.
	 */
	public AdicionarEditarItemOrcamentoDetalhadoDialog(Orcamento orcamento, Produto produto, KitProduto kitProduto) {
		// Creation mode: a new item is linked to the budget and product here, and the product
		// taxes are looked up later in createDialogArea.
		this.kitProduto = kitProduto;
		itemOrcamento = new ItemOrcamento();
		itemOrcamento.setOrcamento(orcamento);
		itemOrcamento.setProduto(produto);
		this.orcamento = orcamento;

		// Runs before any widget exists, so the money fields are created with the right number of
		// decimals.
		atualizarQuantidadeCasasDecimaisValorUnitario();

		// Must run after setProduto, because it looks for the kit entry whose product equals the
		// item's product; with no kit it does nothing.
		this.atualizarValoresItemKit();
	}

	/**
	 * constructor - the dialog is called for edit
	 */
	public AdicionarEditarItemOrcamentoDetalhadoDialog(ItemOrcamento item, Orcamento orcamento) {
		// Edit mode: the dialog works directly on this object, with no copy made here, so every
		// change typed in the dialog lands on the caller's item.
		itemOrcamento = item;
		this.orcamento = orcamento;
		// Makes createDialogArea load the stored values instead of looking up the product and its
		// taxes again.
		shouldCarregar = true;
		atualizarQuantidadeCasasDecimaisValorUnitario();

	}


	
	/**
	 * Builds the header section, the tab folder and the tax summary. It then fills the fields for
	 * the current mode, binds them, and sets which groups are enabled. Order matters: labels load
	 * before the first binding, product lookup runs after it, and the enablement helpers run last
	 * so they see the final CSTs.
	 */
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
		// The header uses a 14-column grid. The runs of empty Labels below are spacer cells that
		// push the next control onto a new row.
		composite.setLayout(new GridLayout(14, false));
		
		Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");
		formToolkit.adapt(lblProduto, true, true);
		
		txtCodInterno = new Text(composite, SWT.BORDER);
		// Enter does not run the default traversal (doit = false) but jumps to the quantity field.
		// Losing focus then runs the focusLost product lookup below.
		txtCodInterno.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if(e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					txtQtde.forceFocus();
				}
			}
		});
		txtCodInterno.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Looks up the typed code first, then enables or disables the item fields, since
				// that depends on whether a product was found.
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
		// The search dialog returns null when the user cancels, and nothing changes in that case.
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
				// Resets the dialog by putting a new, empty item on the same budget in place of
				// the current one. The new item has no product, so the guarded tax lookups are
				// skipped, setProdutoItem(null) clears the code field and liberarEdicaoItem locks
				// the fields.
				try {
					itemOrcamento = new ItemOrcamento();
					itemOrcamento.setOrcamento(orcamento);
					
					if (itemOrcamento.getProduto() != null)
						setCstsAliquotasProduto(itemOrcamento.getProduto(), itemOrcamento.getOrcamento().getDataEmissao());
					setProdutoItem(itemOrcamento.getProduto());
					
					if (itemOrcamento.getProduto() != null)
						setCstsAliquotasProduto(itemOrcamento.getProduto(), itemOrcamento.getOrcamento().getDataEmissao());
					
					liberarEdicaoItem();
					
				} catch (Exception e1) {
					// A failure is only logged, so the dialog stays open in whatever state the
					// reset reached.
					log.error(e1);
				}
				// Outside the try so the widgets are always rebound to the new item object; the
				// old bindings still point at the item that was dropped.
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
		// The description is editable only when the logged-in user's role has permission to change
		// it.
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
		
		// Uses quantidadeCasas decimals, so prices can have more than two places when the company
		// preference asks for it.
		txtValorUnitario = new MoneyTextField(composite, quantidadeCasas);
		if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
			txtValorUnitario.setEnabled(true);
		else
			txtValorUnitario.setEnabled(false);
		
		// The unit-value binding uses SWT.NONE, so typing does not reach the model by itself. This
		// listener parses the text on focus loss and stores it.
		txtValorUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemOrcamento.getProduto() != null) {
						
						String stringVal = txtValorUnitario.getText();
						
						// A lone "," or "0" counts as empty. Empty input falls back to the
						// product's commercial price, e.g. 12.5 becomes "12,5" and then 12.5 after
						// the parsing below.
						if(stringVal.equals(",") || stringVal.equals("0"))
							stringVal = null;
						
						if(stringVal == null || stringVal.isEmpty()) {
							stringVal = itemOrcamento.getProduto().getValorUnitarioComercial().toPlainString().replace(".", ",");
						}
						
						// Parses the Brazilian format by dropping "." thousand separators and
						// turning "," into the decimal point: "1.234,56" gives 1234.56. Text that
						// still is not numeric throws, which the catch reports.
						BigDecimal valorDigitado = new BigDecimal(stringVal.replace(".", "").replace(",", "."));
						itemOrcamento.setValorItem(valorDigitado);
						
						// If the item still reports no unit value after the store, the product's
						// commercial price is used instead.
						if(itemOrcamento.getValorUnitario() == null) {
							itemOrcamento.setValorItem(itemOrcamento.getProduto().getValorUnitarioComercial());
						}
					}
					 
					// Runs even without a product; the calculation itself does nothing until the
					// item has a product and a CFOP.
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
		
		txtQtde = new QuantidadeTextField(composite, new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade()));
		txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					
					// Null or zero quantity is replaced by 1, so typing "0" leaves the item with
					// quantity 1 when the field loses focus.
					if(itemOrcamento.getQuantidade() == null) {
						itemOrcamento.setQuantidade(BigDecimal.ONE);
					}
					
					if(itemOrcamento.getQuantidade() != null && itemOrcamento.getQuantidade().compareTo(BigDecimal.ZERO) == 0)
						itemOrcamento.setQuantidade(BigDecimal.ONE);
					// The discount field stays editable only when no active promotion or
					// liquidation applies to the item; otherwise that discount must not be
					// overridden by hand.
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
		
		// The discount is always shown with two decimal places, whatever the unit-value precision.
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
		
		// Read-only display of valorTotal, bound with two decimals; it is set by the tax
		// calculation and the price-table logic.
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
		
		// Not bound to the model: calcularValorImpostoNotaSaida writes total minus discount here
		// as currency text.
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
		// Remembers the CFOP text at focus gain, so focus loss can tell whether the user changed
		// it.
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
					// Compared ignoring case; only a real change resets to the first tab and
					// reloads CSTs and rates for the new CFOP.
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
					// Any other failure wipes CSTs and rates on the item and blanks their fields,
					// so stale tax data is not left on an item whose CFOP changed.
					log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
					ImpostoHelper.zerarCstsAliquota(itemOrcamento);
					
					txtCstIcms.setText("");
					txtCstIpi.setText("");
					txtCstPisCofins.setText("");
					txtBeneficioFiscal.setText("");
					txtDescCfop.forceFocus();
					
					NotifierHelper.notifyErro(mensagemErroCalcularImposto, "Erro ao buscar tributação do NCM", e1);
				}
				// Rebinding refreshes all fields, including the CFOP description, which is bound
				// to the CFOP object current at bind time.
				initDataBindings();
				
			}
		});
		formToolkit.adapt(txtCfop, true, true);
		// Runs on every key release. Empty text clears the CFOP, a known code loads it and reloads
		// the product taxes, and anything else is reported as not found and clears the CFOP.
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(txtCfop.getText().trim().equals("")) {
					txtDescCfop.setText("Selecione um produto.");
					itemOrcamento.setCfop(null);
					
				} else if(mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					// The code is only checked against the map keys; the CFOP entity itself is
					// fetched by id from the service.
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
				// Rebinding must come first: the CFOP description binding watches the old CFOP
				// object until it is rebuilt.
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
		
		// The first adapter proposes codes while typing; the second opens the same code list when
		// the down arrow is pressed.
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
		
		// Read-only combo that shows each item type as "code - description" and is bound to the
		// item's tipoItem.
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
		
		// Tabs are added in a fixed order, so their indexes are stable: 0 rates/CST, 1 ICMS, 2
		// substitution, 3 interstate. The taxed-unit tab, when present, is added last and gets
		// index 4.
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
		
		
		// Summary of computed tax values. These labels are not bound;
		// calcularValorImpostoNotaSaida fills them as currency text.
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
		
		// Edit mode fills the header and CST fields from the stored item before the first binding
		// takes over.
		if(this.shouldCarregar) {
			carregarLabels();
		}
		// initDataBindings already stores the new context in the field, so this assignment keeps
		// the same object.
		bindingContext = initDataBindings();
		
		try {
			// Creation mode: selecionarProduto applies the constructor's product. With no product
			// it closes the dialog, since the item has none.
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
		
		// Rebinds once more, because the steps above may have replaced the CFOP or changed many
		// item properties.
		initDataBindings();
		
		// These helpers run after every lookup, so enablement reflects the final CST, product and
		// budget data.
		habilitarCamposDiferimento(isICMSDiferimento(itemOrcamento));
		habilitarCamposRepasseIcmsSt();
		liberarEdicaoItem();
		grupoOperacoesInterestaduais();
		ativarDesativarTabItemTributacaoDiferenciada();
		
		setTituloSection("");
		
		txtQtde.forceFocus();
		
		// CST 90 em item novo: zera a base de cálculo do ICMS
		if(!this.shouldCarregar && this.itemOrcamento.getCstIcms() != null 
			&& Arrays.asList("90").contains(itemOrcamento.getCstIcms().getCodigo())) {
			
			// Runs after selecionarProduto, so it replaces the base that step computed as unit
			// value times quantity.
			this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
			initDataBindings();
		}
		
		return content;
	}

	/**
	 * Builds the first tab: a rates section on the left and a CST section on the right. Each rate
	 * field clamps its value to 0 to 100 on focus loss and then recomputes the taxes.
	 */
	private void tabItemAliquotasCsts() {
		TabItem tbAliquotasCsts = new TabItem(tabFolder, SWT.NONE);
		tbAliquotasCsts.setImage(ResourceManager.getPluginImage("funcoes/percentual16.png"));
		tbAliquotasCsts.setText("Alíquotas/CST");
		
		Composite compositeAliquotaCst = new Composite(tabFolder, SWT.NONE);
		tbAliquotasCsts.setControl(compositeAliquotaCst);
		formToolkit.paintBordersFor(compositeAliquotaCst);
		// Two columns: the rates section takes the left cell and the CST section the right one.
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
			public void focusLost(FocusEvent e) {
				try {
					// The text binding uses SWT.Modify, so the item already holds the typed rate;
					// the listener only fixes it. Null becomes 0 and anything above 100 becomes
					// 100, so 150 is stored as 100.
					if (itemOrcamento.getAliquotaIcms() == null) itemOrcamento.setAliquotaIcms(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaIcms().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaIcms(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
			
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
			public void focusLost(FocusEvent e) {
				try {
					// Same rule for the IPI rate: null becomes 0 and values above 100 are capped
					// at 100 before recomputing.
					if (itemOrcamento.getAliquotaIpi() == null) itemOrcamento.setAliquotaIpi(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaIpi().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaIpi(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIpi.selectAll();	
			}
		});
		
		// Toggles the item's unit-IPI flag and recomputes; the checkbox is also bound to
		// ipiUnitario, so the binding keeps it showing the stored flag.
		this.btnIpiUnitario = new Button(compositeAliquotas, SWT.CHECK);
		btnIpiUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnIpiUnitario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					itemOrcamento.setIpiUnitario(!itemOrcamento.getIpiUnitario());
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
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
			public void focusLost(FocusEvent e) {
				try {
					// Same clamping for the PIS rate, stored in aliquotaPis.
					if (itemOrcamento.getAliquotaPis() == null) itemOrcamento.setAliquotaPis(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaPis().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaPis(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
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
			public void focusLost(FocusEvent e) {
				try {
					// Same clamping for the COFINS rate.
					if (itemOrcamento.getAliquotaCofins() == null) itemOrcamento.setAliquotaCofins(BigDecimal.ZERO);
					if (itemOrcamento.getAliquotaCofins().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setAliquotaCofins(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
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
		
		// Fills the third grid cell after the COFINS label and field, so the FCP row starts on its
		// own line.
		@SuppressWarnings("unused")
		Label dummyFcp1 = new Label(compositeAliquotas, SWT.NONE);
		
		Label lblAliqFcp = new Label(compositeAliquotas, SWT.NONE);
		lblAliqFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqFcp, true, true);
		lblAliqFcp.setText("FCP");
		
		txtAliqFcp = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqFcp.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// Same clamping for the FCP percentage, stored in percentualFcp.
					if (itemOrcamento.getPercentualFcp() == null) itemOrcamento.setPercentualFcp(BigDecimal.ZERO);
					if (itemOrcamento.getPercentualFcp().compareTo(new BigDecimal(100)) > 0) itemOrcamento.setPercentualFcp(new BigDecimal(100));
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage());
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
		
		// Completes the FCP row (label, field, empty cell) in the three-column grid.
		@SuppressWarnings("unused")
		Label dummyFcp2 = new Label(compositeAliquotas, SWT.NONE);
		
		Section sctnCsts = formToolkit.createSection(compositeAliquotaCst, Section.TITLE_BAR);
		sctnCsts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCsts);
		// Companies under Simples Nacional use CSOSN codes, so the section title and field hints
		// switch between "CSOSN" and "CST".
		sctnCsts.setText(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST");
		
		Composite compositeCsts = formToolkit.createComposite(sctnCsts, SWT.NONE);
		formToolkit.paintBordersFor(compositeCsts);
		sctnCsts.setClient(compositeCsts);
		compositeCsts.setLayout(new GridLayout(8, false));
		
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
		txtCstIcms.setMessage(String.format("Informe o %s de ICMS e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar", EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		// On Enter, the text before " - " is used as the code, so both "00" and "00 - description"
		// work, and it is looked up as an ICMS CST.
		txtCstIcms.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstIcms.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
				// Called even when nothing is found; atualizarCstIcms ignores null and leaves the
				// item's CST unchanged.
				atualizarCstIcms(cst);
				if (cst != null) {
					// A found code is shown only if ImpostoHelper.verificarIcmsCsosn accepts it;
					// otherwise the field is blanked.
					if (ImpostoHelper.verificarIcmsCsosn(cst)) {						
						txtCstIcms.setText(cst.toString());
					} else {
						txtCstIcms.setText("");
					}
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inválido!");
					txtCstIcms.setText("");
				}
				// Stops the default Enter handling and moves the cursor on to the IPI CST field.
				e.doit = false;
				txtCstIpi.forceFocus();
				txtCstIpi.selectAll();
			}
		});
		
		btSelecionarIcms = new Button(compositeCsts, SWT.NONE);
		btSelecionarIcms.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btSelecionarIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After a CST is picked, both MVA fields are disabled first and then enabled again
				// only for the cases below.
				CST icms = DialogHelper.openCSTICMSSelectionDialog();
				atualizarCstIcms(icms);
				txtAliquotaMVA.setEnabled(false); //Desabilita o campo geral para habilitar de acordo com a seleção do botão
				txtValorMVA.setEnabled(false); //Desabilita o campo geral para habilitar de acordo com a seleção do botão
				// CST 900 forces modalidade "4" (index 4 of modalidadesSTIcms) and opens the MVA
				// rate for typing.
				if (itemOrcamento.getCstIcms() != null && itemOrcamento.getCstIcms().getCodigo().equals("900")) {
					comboModalidadeBc.select(4);
					itemOrcamento.setModalidadeBCST("4");
					txtAliquotaMVA.setEnabled(true); //Habilita o campo para digitação
					initDataBindings();
				}
				// CST 90 starts with a zero ICMS base; rebinding shows the zero in the base field.
				if (itemOrcamento.getCstIcms() != null && Arrays.asList("90").contains(itemOrcamento.getCstIcms().getCodigo())) {
					itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
					initDataBindings();
				}

				// Deferral fields are enabled only for CST 51.
				habilitarCamposDiferimento((itemOrcamento.getCstIcms() != null && itemOrcamento.getCstIcms().getCodigo().equals("51")));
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
		txtCstIpi.setMessage(String.format("Informe o %s de IPI e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar", EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		// Works like the ICMS field but looks up an IPI CST, and updates the item only when a code
		// is found.
		txtCstIpi.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstIpi.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "IPI");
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
		txtEnquadramentoIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// The IPI framing code takes at most three characters and is bound to
		// codigoEnquadramentoIpi.
		txtEnquadramentoIpi.setTextLimit(3);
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
		txtCstPisCofins.setMessage(String.format("Informe o %s de PIS/COFINS e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar", EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		// One CST covers both PIS and COFINS; it is looked up with type "PIS" and stored in
		// cstPisCofins.
		txtCstPisCofins.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstPisCofins.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "PIS");
				if (cst != null) {
					atualizarCstPisCofins(cst);
					txtCstPisCofins.setText(cst.toString());
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "PIS inválido!");
					txtCstPisCofins.setText("");
				}
				txtBeneficioFiscal.forceFocus();
				txtBeneficioFiscal.selectAll();
				e.doit = false;
			}
		});
		
		btSelecionarPisCofins = new Button(compositeCsts, SWT.NONE);
		btSelecionarPisCofins.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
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
		GridData gdTxtBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtBeneficioFiscal.widthHint = 490;
		txtBeneficioFiscal.setLayoutData(gdTxtBeneficioFiscal);		
		String[] codigosBeneficio = new ParametroBeneficioFiscalService().getCodigos();
		txtBeneficioFiscal.setToolTipText("O código do benefício fiscal");
		txtBeneficioFiscal.setMessage("Informe o código do benefício e pressione Enter(\u21B5) ou utilize o botão ao lado para buscar");
		// On each key release with non-blank text, the text is mapped to an id and the benefit is
		// fetched. Only a found benefit replaces the text with its code-and-description form and
		// updates the item.
		txtBeneficioFiscal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
					mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
					ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
					if (codigoBeneficioFiscal != null) {
						txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
						atualizarBeneficioFiscal(codigoBeneficioFiscal);
					}
				}
			}
		});
		// Focus loss repeats the key-release lookup, so a pasted code is also applied.
		txtBeneficioFiscal.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if (StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
					mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
					ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
					if (codigoBeneficioFiscal != null) {
						txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
						atualizarBeneficioFiscal(codigoBeneficioFiscal);
					}
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		// Offers benefit codes while typing, using the list read once above.
		new SimpleAutoComplete(txtBeneficioFiscal, codigosBeneficio);
		
		Button btnLimparBeneficio = new Button(compositeCsts, SWT.NONE);
		btnLimparBeneficio.setToolTipText("Pressione o botão para limpar o Benefício Fiscal selecionado");
		btnLimparBeneficio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the benefit from both the item and the field.
				itemOrcamento.setCodigoBeneficioFiscal(null);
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
				// atualizarBeneficioFiscal ignores null, so a cancelled search changes nothing.
				ParametroBeneficioFiscal beneficio = DialogHelper.openBeneficioFiscalSelecionDialog();
				atualizarBeneficioFiscal(beneficio);
			}
		});
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);
		btnSelecionarBeneficioFiscal.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	}

	/**
	 * Builds the ICMS information tab: calculation base, exemption, deferral
	 * and ICMS ST pass-through sections.
	 */
	private void tabItemBaseCalculoIcms() {
		// Adds tab index 1, which holds four sections in a two-column grid: base, exemption,
		// deferral and ST pass-through.
		TabItem tbBaseCalcIcms = new TabItem(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setImage(ResourceManager
				.getPluginImage("balanca/balanca16.png"));
		tbBaseCalcIcms.setText("Informações do ICMS");

		Composite compositeBc = new Composite(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setControl(compositeBc);
		compositeBc.setLayout(new GridLayout(2, false));

		Section sctnBaseCalculo = formToolkit.createSection(compositeBc,
				Section.TITLE_BAR);
		GridData gdGrpBaseDeCalculo = new GridData(SWT.FILL, SWT.TOP, false,
				false, 1, 1);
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

		txtBaseCalc = new MoneyTextField(compositeBaseCalculo, SWT.BORDER
				| SWT.LEFT, quantidadeCasas);
		// Starts read-only; calcularValorImpostoNotaSaida makes it editable or not depending on
		// the regime, CFOP and CST.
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
					if (itemOrcamento.getPercentualRedBCIcms() == null) {
						itemOrcamento.setPercentualRedBCIcms(BigDecimal.ZERO);
					}
					// the reduction percentage never goes above 100
					if (itemOrcamento.getPercentualRedBCIcms().compareTo(
							new BigDecimal("100")) > 0)
						itemOrcamento.setPercentualRedBCIcms(new BigDecimal(
								"100"));

					// Marks the base as typed by hand when ImpostoHelper says it should not be
					// recomputed. The next calculation then uses the field text, and the flag is
					// cleared once that run ends.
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
		// The reduction binding uses SWT.NONE, so the item still holds the old value on focus
		// loss; the text is parsed here and compared with it.
		txtRedPercBase.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Only "," is turned into "."; the value is parsed without any thousand
					// separator. Text that is not numeric throws and is shown as an error.
					BigDecimal value = new BigDecimal(txtRedPercBase.getText()
							.replace(",", "."));
					if (itemOrcamento.getPercentualRedBCIcms() == null) {
						itemOrcamento.setPercentualRedBCIcms(BigDecimal.ZERO);
					}

					// A changed value is capped at 100 and marked as not yet applied, so the next
					// calculation applies it. An unchanged value is marked as applied, so it is
					// not applied a second time. Example: stored 10, typed "20,5" gives 20.5, not
					// applied; typed "150" gives 100.
					if (itemOrcamento.getPercentualRedBCIcms()
							.compareTo(value) != 0) {
						if (value.compareTo(MoneyHelper.ONE_HUNDRED) > 0)
							itemOrcamento
									.setPercentualRedBCIcms(MoneyHelper.ONE_HUNDRED);
						else
							itemOrcamento.setPercentualRedBCIcms(value);
						itemOrcamento.setReducaoBaseIcmsJaAplicado(false);
					} else {
						itemOrcamento.setReducaoBaseIcmsJaAplicado(true);
					}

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
		// Maps motive codes to readable labels. Any value not listed gets the "90" text.
		cvMotivoDesoneracao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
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
		cvMotivoDesoneracao.setInput(motivosDesoneracao);

		Combo comboMotivoDesoneracao = cvMotivoDesoneracao.getCombo();
		formToolkit.adapt(comboMotivoDesoneracao, true, true);
		comboMotivoDesoneracao
				.setToolTipText("O motivo da desoneração do ICMS");
		comboMotivoDesoneracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		// The selection binding keeps the item's motive in step with the combo. "00" disables the
		// value field and zeroes the value, and updateTargets pushes that zero to the field.
		comboMotivoDesoneracao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (itemOrcamento.getMotivoDesoneracao().equals("00")) {
					txtValorDesoneracao.setEnabled(false);
					itemOrcamento.setValorDesoneracaoIcms(BigDecimal.ZERO);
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

		txtValorDesoneracao = new MoneyTextField(compositeDesoneracaoIcms,
				SWT.BORDER);
		GridData gdTxtValorDesoneracao = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gdTxtValorDesoneracao.widthHint = 100;
		txtValorDesoneracao.setLayoutData(gdTxtValorDesoneracao);
		txtValorDesoneracao
				.setToolTipText("O valor da desoneração do ICMS");
		// The starting state follows the item's motive at build time, so the motive must already
		// be set on the item.
		txtValorDesoneracao.setEnabled(!itemOrcamento.getMotivoDesoneracao()
				.equals("00"));
		formToolkit.adapt(txtValorDesoneracao, true, true);

		// Kept as a field so habilitarCamposDiferimento can switch the whole section on or off for
		// CST 51.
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
		
		// Fields enabled only by habilitarCamposRepasseIcmsSt. They are bound to the same
		// properties as the retained and destination ST fields of the substitution tab, so both
		// tabs show the same values.
		Section sctnRepasseDoIcms = formToolkit.createSection(compositeBc, Section.TITLE_BAR);
		sctnRepasseDoIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRepasseDoIcms);
		sctnRepasseDoIcms.setText("Repasse do ICMS ST");
		sctnRepasseDoIcms.setExpanded(true);
		
		Composite compositeRepasseIcmsSt = formToolkit.createComposite(sctnRepasseDoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeRepasseIcmsSt);
		sctnRepasseDoIcms.setClient(compositeRepasseIcmsSt);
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
	
	private void tabItemSubstituicaoTributaria(){
		TabItem tbSubstTrib = new TabItem(tabFolder, SWT.NONE);
		tbSubstTrib.setImage(ResourceManager.getPluginImage("estoque/exchange16.png"));
		tbSubstTrib.setText("Substituição tributária");
		
		// The section itself is the tab's control; its composite is kept in a field because
		// ativarSubst enables or disables all of its children together.
		Section sctnSubstTributria = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		sctnSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnSubstTributria);
		sctnSubstTributria.setText("Substituição tributária do ICMS");
		tbSubstTrib.setControl(sctnSubstTributria);
		
		compositeSubstTributria = formToolkit.createComposite(sctnSubstTributria, SWT.NONE);
		formToolkit.paintBordersFor(compositeSubstTributria);
		sctnSubstTributria.setClient(compositeSubstTributria);
		compositeSubstTributria.setLayout(new GridLayout(4, false));
		
		Label lblModalidade = new Label(compositeSubstTributria, SWT.NONE);
		lblModalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModalidade.setText("Modalidade");
		formToolkit.adapt(lblModalidade, true, true);
		
		cvModalidadeBc = new ComboViewer(compositeSubstTributria, SWT.READ_ONLY);
		comboModalidadeBc = cvModalidadeBc.getCombo();
		// Any modalidade change clears the MVA rate and value in both the item and the fields and
		// locks the rate field. Modalidade "4" reopens the rate, starting at 0, and then the taxes
		// are recomputed.
		comboModalidadeBc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				txtAliquotaMVA.setEnabled(false);
				itemOrcamento.setAliquotaMva(null);
				itemOrcamento.setValorMva(null);
				txtAliquotaMVA.setText("");
				txtValorMVA.setText("");
				
				if(itemOrcamento.getModalidadeBCST().equals("4")){
					txtAliquotaMVA.setEnabled(true);
					itemOrcamento.setAliquotaMva(BigDecimal.ZERO);
					initDataBindings();
				}
				
				try {
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error("Erro na modalidade de base de calculo: " + e1.getMessage());
				}
			}
		});
		comboModalidadeBc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		cvModalidadeBc.setContentProvider(ArrayContentProvider.getInstance());
		// The code equals the list index: "0" to "5" have their own labels and everything else
		// shows as "6".
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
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
		// Leaving the destination ST rate recomputes the recipient ICMS ST and its summary label.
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
		// Leaving the MVA rate recomputes the ST base first, and then the recipient ICMS ST only
		// when a destination rate above zero is set.
		txtAliquotaMVA.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				ImpostoHelper.calcularBaseCalculoST(itemOrcamento);
				if(itemOrcamento.getAliquotaIcmsSTDestino() != null && itemOrcamento.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0)
					calcularIsmsDestinatario();
				
				initDataBindings();
			}
		});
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
		
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
		
		new Label(compositeSubstTributria, SWT.NONE);
	}

  
  /**
   * tabItemOperacaoInterestadual.<br>
   * Item de tab que define as alíquotas e cálculos a serem utilizados em operações interestaduais.
   */
  private void tabItemOperacaoInterestadual() {
    // Adds tab index 3 with a rates section and a values section. Only
    // grupoOperacoesInterestaduais enables its editable fields, and only when the item has
    // interstate ICMS sharing.
    TabItem tbtmOperacaoInterestadual = new TabItem(tabFolder, SWT.NONE);
    tbtmOperacaoInterestadual.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
    tbtmOperacaoInterestadual.setText("Operação Interestadual");
    
    Composite compositeOperacaoInterestadual = new Composite(tabFolder, SWT.NONE);
    tbtmOperacaoInterestadual.setControl(compositeOperacaoInterestadual);
    formToolkit.paintBordersFor(compositeOperacaoInterestadual);
    compositeOperacaoInterestadual.setLayout(new GridLayout(2, false));
    
    Section sctnAliquotasOperacoesInters = formToolkit.createSection(compositeOperacaoInterestadual, Section.TITLE_BAR);
    sctnAliquotasOperacoesInters.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    formToolkit.paintBordersFor(sctnAliquotasOperacoesInters);
    sctnAliquotasOperacoesInters.setText("Alíquotas");
    sctnAliquotasOperacoesInters.setExpanded(true);
    
    Composite compositeAliquotasOperacInters = formToolkit.createComposite(sctnAliquotasOperacoesInters, SWT.NONE);
    formToolkit.paintBordersFor(compositeAliquotasOperacInters);
    sctnAliquotasOperacoesInters.setClient(compositeAliquotasOperacInters);
    compositeAliquotasOperacInters.setLayout(new GridLayout(2, false));
    
    Label lblPercentualFcp = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblPercentualFcp.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblPercentualFcp, true, true);
    lblPercentualFcp.setText("Percentual FCP");
    
    txtPercFcp = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    GridData gdTxtPercFcp = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    gdTxtPercFcp.widthHint = 80;
    txtPercFcp.setLayoutData(gdTxtPercFcp);
    txtPercFcp.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {

        // The tab can exist before any item is set, so nothing runs without one.
        if (itemOrcamento == null) { return; }
        
        // Campo fica com zero por padrão, quando não preenchido
        if (itemOrcamento.getPercFCPUfDest() == null) {
          itemOrcamento.setPercFCPUfDest(BigDecimal.ZERO);
        }

        calcularICMSInterestadual();

      }
    });
    txtPercFcp.setToolTipText("Percentual adicional inserido na alíquota interna da UF de destino, relativo ao Fundo de Combate à Pobreza (FCP) naquela UF.");
    formToolkit.adapt(txtPercFcp, true, true);
    
    Label lblAlquotaUfDestino = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblAlquotaUfDestino.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblAlquotaUfDestino, true, true);
    lblAlquotaUfDestino.setText("Alíquota UF destino");
    
    txtAliquotaInternaUfDest = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    GridData gdTxtAliquotaInternaUfDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    gdTxtAliquotaInternaUfDest.widthHint = 80;
    txtAliquotaInternaUfDest.setLayoutData(gdTxtAliquotaInternaUfDest);
    txtAliquotaInternaUfDest.setToolTipText("Alíquota adotada nas operações internas na UF de destino para o produto.");
    txtAliquotaInternaUfDest.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {

        // A alíquota interna da UF de destino é obrigatória:
        if (itemOrcamento == null) { return; }
              
        // The internal rate of the destination UF may not be empty or zero. The user is warned,
        // 17.00 is put back, focus returns to the field and the calculation is skipped.
        if (itemOrcamento.getAliquotaInternaUfDest() == null || itemOrcamento.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0) {
          
          NotifierHelper.notifyErro("Ocorreu um erro", "A alíquota interna da UF de destino deve ser preenchida");
          itemOrcamento.setAliquotaInternaUfDest(new BigDecimal("17.00"));
          txtAliquotaInternaUfDest.setFocus();
          
          return;
        }

        calcularICMSInterestadual();

      }
    });
    formToolkit.adapt(txtAliquotaInternaUfDest, true, true);
    
    Label lblAlquotaInterestadual = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblAlquotaInterestadual.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblAlquotaInterestadual, true, true);
    lblAlquotaInterestadual.setText("Alíquota interestadual");
    
    txtAliquotaInterestadual = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    // The interstate rate and the sharing percentage are always disabled;
    // grupoOperacoesInterestaduais computes them.
    txtAliquotaInterestadual.setEnabled(false);
    txtAliquotaInterestadual.setToolTipText("Alíquota interestadual das UF envolvidas");
    txtAliquotaInterestadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtAliquotaInterestadual.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
       
        calcularICMSInterestadual();

      }
    });
    formToolkit.adapt(txtAliquotaInterestadual, true, true);
    
    Label lblAlquotaPartilha = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblAlquotaPartilha.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblAlquotaPartilha, true, true);
    lblAlquotaPartilha.setText("Partilha para destino");
    
    txtAliquotaPartilhaDestino = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    txtAliquotaPartilhaDestino.setEnabled(false);
    txtAliquotaPartilhaDestino.setToolTipText("Percentual de ICMS Interestadual para UF de destino.");
    txtAliquotaPartilhaDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    formToolkit.adapt(txtAliquotaPartilhaDestino, true, true);
    
    Section sctnValoresOperacoesInters = formToolkit.createSection(compositeOperacaoInterestadual, Section.TITLE_BAR);
    sctnValoresOperacoesInters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    formToolkit.paintBordersFor(sctnValoresOperacoesInters);
    sctnValoresOperacoesInters.setText("Valores");
    sctnValoresOperacoesInters.setExpanded(true);
    
    Composite compositeValoresOperacInters = formToolkit.createComposite(sctnValoresOperacoesInters, SWT.NONE);
    formToolkit.paintBordersFor(compositeValoresOperacInters);
    sctnValoresOperacoesInters.setClient(compositeValoresOperacInters);
    compositeValoresOperacInters.setLayout(new GridLayout(3, false));
    
    Label lblValorBcIcms = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorBcIcms.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorBcIcms, true, true);
    lblValorBcIcms.setText("Valor BC ICMS UF destino");
    
    txtBcIcmsUfDestino = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtBcIcmsUfDestino.setToolTipText("Valor da Base de Cálculo do ICMS na UF de destino");
    txtBcIcmsUfDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtBcIcmsUfDestino.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        
        calcularICMSInterestadual();

      }
    });
    formToolkit.adapt(txtBcIcmsUfDestino, true, true);
    
    btnEmbutirImpostoBc = new Button(compositeValoresOperacInters, SWT.CHECK);
    formToolkit.adapt(btnEmbutirImpostoBc, true, true);
    btnEmbutirImpostoBc.setText("Embutir Imposto na BC");
    btnEmbutirImpostoBc.setEnabled(false);
    // The checkbox's current state decides whether the tax is embedded in the destination base,
    // and the base is recomputed from it.
    btnEmbutirImpostoBc.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        
        calcularBcUfDestino(Button.class.cast(e.getSource()).getSelection());
      }
    });
    
    Label lblValorIcmsFCP = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorIcmsFCP.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorIcmsFCP, true, true);
    lblValorIcmsFCP.setText("Valor ICMS do FCP");
    
    txtValorIcmsFcpDest = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtValorIcmsFcpDest.setToolTipText("Valor do ICMS relativo ao Fundo de Combate à Pobreza (FCP) da UF de destino");
    txtValorIcmsFcpDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // The three value fields below are disabled displays of the results of
    // calcularICMSInterestadual.
    txtValorIcmsFcpDest.setEnabled(false);
    formToolkit.adapt(txtValorIcmsFcpDest, true, true);
    new Label(compositeValoresOperacInters, SWT.NONE);
    
    Label lblValorIcmsUf = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorIcmsUf.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorIcmsUf, true, true);
    lblValorIcmsUf.setText("Valor ICMS UF destino");
    
    txtIcmsUfDest = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtIcmsUfDest.setToolTipText("Valor do ICMS Interestadual para a UF de destino, já considerando o valor do ICMS relativo ao FCP");
    txtIcmsUfDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtIcmsUfDest.setEnabled(false);
    formToolkit.adapt(txtIcmsUfDest, true, true);
    new Label(compositeValoresOperacInters, SWT.NONE);
    
    Label lblValorIcmsUfRemetente = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorIcmsUfRemetente.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorIcmsUfRemetente, true, true);
    lblValorIcmsUfRemetente.setText("Valor ICMS UF remetente");
    
    txtIcmsUfRemet = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtIcmsUfRemet.setToolTipText("Valor do ICMS Interestadual para a UF do remetente.");
    txtIcmsUfRemet.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtIcmsUfRemet.setEnabled(false);
    formToolkit.adapt(txtIcmsUfRemet, true, true);
    new Label(compositeValoresOperacInters, SWT.NONE);

  }

  /**
   * tabItemTributacaoDiferenciada.<br>
   * Item da tab principal de edição de item, específico para a tributação diferenciada.
   */
  private void tabItemTributacaoDiferenciada() {
    
    // Created and disposed on demand by ativarDesativarTabItemTributacaoDiferenciada. Being added
    // last, it sits after the four fixed tabs. Its fields are bound only while it exists.
    tbtmTributaoDiferenciada = new TabItem(tabFolder, SWT.NONE);
    tbtmTributaoDiferenciada.setText("Trib. diferenciada");
    tbtmTributaoDiferenciada.setImage(ResourceManager.getPluginImage("funcoes/view16.png"));
    
    Composite compositeTributacaoDiferenciada = new Composite(tabFolder, SWT.NONE);
    tbtmTributaoDiferenciada.setControl(compositeTributacaoDiferenciada);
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
    lblExplicacaoTribDif2.setText("Eles só serão diferentes nos casos em que a legislação determine a tributação "
        + "por uma unidade, e a venda seja feita por outra (exemplo: cigarros, tributados por vintena e vendidos por maço).");
    
    Label lblEanTributado = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblEanTributado.setText("Código de Barras Tributado (EAN)");
    formToolkit.adapt(lblEanTributado, true, true);
      
    txtEanTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
    // O EAN fica em um tamanho fixo
    GridData gdtxtEanTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdtxtEanTrib.widthHint = 200;
    txtEanTrib.setLayoutData(gdtxtEanTrib);
    formToolkit.adapt(txtEanTrib, true, true);
    new Label(compositeTributacaoDiferenciada, SWT.NONE);
    
    Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblValorDeTributao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorDeTributao, true, true);
    lblValorDeTributao.setText("Valor (unit.) de tributação");
      
    // Uses the same decimals as the commercial unit value, both in the field and in its binding.
    txtValorUnitarioTributario = new MoneyTextField(compositeTributacaoDiferenciada, quantidadeCasas);
    GridData gdtxtValorTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdtxtValorTrib.widthHint = 100;
    txtValorUnitarioTributario.setLayoutData(gdtxtValorTrib);
    formToolkit.adapt(txtValorUnitarioTributario, true, true);
    new Label(compositeTributacaoDiferenciada, SWT.NONE);
    
    Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblQuantideParaTributao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblQuantideParaTributao, true, true);
    lblQuantideParaTributao.setText("Quantidade para tributação");
      
    // The taxed quantity is bound with four decimal places.
    txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
    GridData gdtxtQtdeTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdtxtQtdeTrib.widthHint = 100;
    txtQtdeTrib.setLayoutData(gdtxtQtdeTrib);
    formToolkit.adapt(txtQtdeTrib, true, true);
    new Label(compositeTributacaoDiferenciada, SWT.NONE);
    
    Label lblUndDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblUndDeTributao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblUndDeTributao, true, true);
    lblUndDeTributao.setText("Unidade de tributação");
      
    txtUniTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
    GridData gdtxtUniTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdtxtUniTrib.widthHint = 100;
    txtUniTrib.setLayoutData(gdtxtUniTrib);
    formToolkit.adapt(txtUniTrib, true, true);
    new Label(compositeTributacaoDiferenciada, SWT.NONE);

  }

	/**
	 * True only when the item's ICMS CST is "51"; with no CST the answer is false.
	 */
	private static boolean isICMSDiferimento(ItemOrcamento inf) {
		if (inf.getCstIcms() != null) {
			return inf.getCstIcms().getCodigo().equals("51");
		}
		return false;
	}

	/**
	 * Sets the deferral section and its two value fields to the given state.
	 */
	private void habilitarCamposDiferimento(boolean isEnable) {
		if (isEnable) {
			sctnDiferimentoIcms.setEnabled(isEnable);
			txtValorIcmsDiferimento.setEnabled(isEnable);
			txtValorIcmsOperacao.setEnabled(isEnable);
		} else {
			sctnDiferimentoIcms.setEnabled(false);
			txtValorIcmsDiferimento.setEnabled(false);
			txtValorIcmsOperacao.setEnabled(false);
		}
	}

	/**
	 * True only for a petroleum-derived product with CST 60 whose ANP code is an interstate
	 * pass-through code. The product must not be null, because it is not checked here; a missing
	 * CST counts as false.
	 */
	private boolean isDerivadoPetroleoRepasseIcms() {
		if (!itemOrcamento.getProduto().isDerivadoPetroleo()) {
			return false;
		}

		if (itemOrcamento.getCstIcms() == null || !itemOrcamento.getCstIcms().getCodigo().equals("60")) {
			return false;
		}

		return ICombustivelDocumentoFiscal.isCodigoAnpRepasseInterestadual(itemOrcamento.getProduto().getCombustivel()
		        .getCodigoAnp());

	}

	/**
	 * Enables the four ST pass-through fields together, only for the petroleum case checked by
	 * isDerivadoPetroleoRepasseIcms.
	 */
	private void habilitarCamposRepasseIcmsSt() {

		boolean isEnable = isDerivadoPetroleoRepasseIcms();
		txtBaseCalculoIcmsStRetRepasse.setEnabled(isEnable);
		txtBaseCalculoIcmsStDestRepasse.setEnabled(isEnable);
		txtValorIcmsStRetRepasse.setEnabled(isEnable);
		txtValorIcmsStDestRepasse.setEnabled(isEnable);
	}

	/**
	 * Without company preferences two decimals are used, and a configured 0 also becomes 2; a
	 * preference of 4 gives 4.
	 */
	private void atualizarQuantidadeCasasDecimaisValorUnitario() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			this.quantidadeCasas = 2;
			return;
		}

		this.quantidadeCasas = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();

		if (this.quantidadeCasas.equals(0)) {
			this.quantidadeCasas = 2;
		}
	}

	/**
	 * Looks up the typed code, or an EAN, and applies the product to the item. The item is left
	 * untouched if no product is found, the product has no NCM, or it is already the item's
	 * product.
	 */
	private void buscaProduto() {
		if (!this.txtCodInterno.getText().isEmpty()) {
			try {
				final ProdutoService produtoService = new ProdutoService();
				final Produto p = produtoService.findByCodigoInternoOrEANGeral(this.txtCodInterno.getText());

				// Not found: the price is cleared, the item loses its product and the dialog shows
				// an error line.
				if (p == null) {
					this.txtValorUnitario.setText("");
					this.itemOrcamento.setProduto(null);
					this.setErrorMessage("Produto não encontrado.");
					return;
				}

				// A product without an NCM is refused and focus goes back to the code so it can be
				// corrected.
				if (p.getNcm() == null || p.getNcm().equals("")) {
					NotifierHelper.notifyWarn("Atenção!",
					        new StringBuilder("O produto com o código interno (").append(p.getCodigoInterno())
					                .append(") não possui NCM.").toString());
					this.txtCodInterno.forceFocus();
					this.txtCodInterno.selectAll();
					return;
				}

				if (this.itemOrcamento == null) {
					return;
				}

				// Same product as before: nothing is recomputed, so manual edits on the item
				// survive leaving the code field.
				if (this.itemOrcamento.getProduto() != null && p.equals(this.itemOrcamento.getProduto())) {
					return;
				}

				this.txtQtde.selectAll();
				this.txtQtde.forceFocus();

				if (p.equals(this.itemOrcamento.getProduto())) {
					return;
				}

				this.itemOrcamento.setProduto(p);
				// The discount is reset before the promotion check, so a discount from the
				// previous product does not carry over.
				this.itemOrcamento.setValorDesconto(BigDecimal.ZERO);

				// Busca a Promoção por Item caso esteja ativa no período inserido.
				final PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
				if (promocaoProd != null) {
					// Só aplica desconto caso a Promoção seja válida e a quantidade mínima for >=
					if (promocaoProd.getQuantidadeMinima().compareTo(this.itemOrcamento.getQuantidade()) <= 0) {
						this.itemOrcamento.setValorDesconto(promocaoProd.getDescontoValor());
					}
				}

				// The field shows the commercial price rounded to two places, even when more
				// decimals are configured.
				final BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(p.getValorUnitarioComercial());
				this.txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorArredondado));

				this.setProdutoItem(p);
				this.setCstsAliquotasProduto(p, this.itemOrcamento.getOrcamento().getDataEmissao());
				this.txtQtde.forceFocus();

				this.txtDescProd.setText(p.getDescricao());
				if (this.itemOrcamento.getCstIcms() != null) {
					// && binds tighter than ||, so the item-type test only guards CST 41: CST 41
					// zeroes the base unless the type is "08", while CSTs 40 and 60 always zero
					// it. Any other CST gets unit value times quantity.
					if (!this.itemOrcamento.getTipoItem().getCodigo().equals("08") && this.itemOrcamento.getCstIcms().getCodigo().equals("41")
					        || this.itemOrcamento.getCstIcms().getCodigo().equals("40") || this.itemOrcamento.getCstIcms().getCodigo().equals("60")) {
						this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
					} else {
						this.itemOrcamento.setBaseCalcIcms(MoneyHelper.multiplicar(this.itemOrcamento.getValorUnitario(), this.itemOrcamento.getQuantidade()));
					}

					this.itemOrcamento.setPercentualRedBCIcms(BigDecimal.ZERO);
					// The reduction is reset, then ST fields are enabled for substitution CSTs and
					// the interstate group is refreshed.
					this.ativarSubst(this.isIcmsSubstituicaoTributaria());
					this.grupoOperacoesInterestaduais();
				}

				// Builds the taxation for product, issue date, CFOP and client again, only to warn
				// when any of the three CSTs is missing for the NCM.
				final AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(this.itemOrcamento.getProduto(),
				        this.itemOrcamento.getOrcamento().getDataEmissao(), this.itemOrcamento.getCfop(), this.itemOrcamento.getOrcamento().getCliente());

				if (trib.getCstIcms() == null || trib.getCstIpi() == null || trib.getCstPisCofins() == null) {
					MessageHelper.openWarning(new StringBuilder("\nNão há Parâmetros na (Tabela de NCM) para o NCM: ").append(this.itemOrcamento.getProduto().getNcm())
					        .append(this.itemOrcamento.getProduto().getNumeroExcecao() != null ? new StringBuilder(" Ex:").append(this.itemOrcamento.getProduto().getNumeroExcecao()).toString() : "")
					        .append(",\n").append(this.itemOrcamento.getCfop())
					        .append("\n\nNão nos responsabilizaremos pelos CST informados incorretamente!").toString());
				}

				this.ativarDesativarTabItemTributacaoDiferenciada();
				this.calcularValorImpostoNotaSaida();

				this.setErrorMessage(null);

			} catch (final NullTributacaoException e1) {
				log.error("Erro ao buscar tributação por NCM", e1);
				NotifierHelper.notifyWarn("Tributação do item",
				        "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.");
				NotifierHelper.notifyErro("Tributação não encontrada", e1.getMessage(), e1);
				this.itemOrcamento.setCfop(this.orcamento.getNatureza());
			} catch (final Exception ex) {
				log.error("Erro ao adicionar o Produto na Nota Fiscal.", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto.", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			}
		}
	}

	/**
	 * Applies a chosen product to the item: discounts, description, price, taxes, ST state and
	 * regime rules, in that order, then rebinds. A null product closes the dialog when the item
	 * has no product, which is what happens when it is opened to create an item without one.
	 */
	private void selecionarProduto(Produto p) {
		try {
			if (p != null) {

				if (this.itemOrcamento == null) {
					return;
				}

				final PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
				final LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(p);

				// Automatic discounts are set only while the item has no discount. A liquidation
				// is applied after the promotion, so when both exist the liquidation's percentage
				// of the commercial price wins.
				if (this.itemOrcamento.getValorDesconto().compareTo(BigDecimal.ZERO) == 0) {
					if (promocaoProd != null) {
						// Só aplica desconto caso a Promoção seja válida e a quantidade mínima for >=
						if (promocaoProd.getQuantidadeMinima().compareTo(this.itemOrcamento.getQuantidade()) <= 0) {
							this.itemOrcamento.setValorDesconto(promocaoProd.getDescontoValor());
						}
					}

					if (liquidacaoProd != null) {
						this.itemOrcamento.setValorDesconto(MoneyHelper.calcularValorPercentual(p.getValorUnitarioComercial(), liquidacaoProd.getDescontoPerc()));
					}
				}
				// The discount field is locked whenever an automatic discount applies, so it
				// cannot be typed over.
				if (promocaoProd != null && promocaoProd.getQuantidadeMinima().compareTo(this.itemOrcamento.getQuantidade()) <= 0 || liquidacaoProd != null) {
					this.txtDesconto.setEnabled(false);
				}

				// Kit items get a "Kit[code] " prefix; the code comes from kitProduto when set,
				// else from the item's kit product.
				if (this.itemOrcamento.getKitProduto() != null) {
					// Uses the kitProduto field for the kit code when it is set, otherwise the code
					// of the item's kit product.
					this.txtDescProd.setText(new StringBuilder("Kit[").append(this.kitProduto != null ? this.kitProduto.getCodigoInterno() : this.itemOrcamento.getKitProduto().getCodigoInterno()).append("] ").append(this.itemOrcamento.getProduto().getDescricao())
					        .toString());
				} else {
					this.txtDescProd.setText(p.getDescricao());
				}

				this.setProdutoItem(p);

				// Complementary ICMS products skip the tax lookup, matching getCfop, which returns
				// no CFOP for them.
				if (!p.isComplementoIcms()) {
					this.setCstsAliquotasProduto(p, this.itemOrcamento.getOrcamento().getDataEmissao());
				}

				// The ICMS base starts as unit value times quantity; the regime rule below can
				// still zero it.
				this.itemOrcamento.setBaseCalcIcms(this.itemOrcamento.getValorUnitario().multiply(this.itemOrcamento.getQuantidade()));

				// ST is switched off first and back on only when the item has a substitution CST,
				// so a product without a CST never keeps ST fields open.
				this.ativarSubst(false);

				if (this.itemOrcamento.getCstIcms() != null) {
					this.ativarSubst(this.isIcmsSubstituicaoTributaria());
				}

				this.grupoOperacoesInterestaduais();
				this.ativarDesativarTabItemTributacaoDiferenciada();

				// Empresa é Simples Nacional
				if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI")
				        || EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {
					// Simples Nacional regimes ("SI" or "SM") zero every rate and the ICMS base.
					this.itemOrcamento.setAliquotaIcms(BigDecimal.ZERO);
					this.itemOrcamento.setAliquotaIpi(BigDecimal.ZERO);
					this.itemOrcamento.setAliquotaPis(BigDecimal.ZERO);
					this.itemOrcamento.setAliquotaCofins(BigDecimal.ZERO);
					this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
				}

				this.calcularValorImpostoNotaSaida();
				this.liberarEdicaoItem();
				this.txtQtde.forceFocus();
				// Each CST still missing after the lookup produces its own warning, so the user
				// knows which code to fill by hand.
				if (this.itemOrcamento.getCstIcms() == null) {
					NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de ICMS deve ser verificado e preenchido manualmente",
					        EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
				}
				if (this.itemOrcamento.getCstIpi() == null) {
					NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de IPI deve ser verificado e preenchido manualmente",
					        EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
				}
				if (this.itemOrcamento.getCstPisCofins() == null) {
					NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de PIS/COFINS deve ser verificado e preenchido manualmente",
					        EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
				}

				this.initDataBindings();
			} else {
				if (this.itemOrcamento.getProduto() == null) {
					this.close();
				}
			}
		} catch (final NullTributacaoException e1) {
			log.error(e1.getMessage(), e1);
			this.itemOrcamento.setCfop(this.orcamento.getNatureza());
			this.txtCfop.setText(this.orcamento.getNatureza().getCodigo());
			NotifierHelper.notifyWarn("Tributação do item", "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.");
		} catch (final Exception e1) {
			log.error(e1.getMessage(), e1);
			MessageHelper.openErrorStatus(this.mensagemErroCalcularImposto, e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}

	/**
	 * Edit-mode loading. The product and CFOP come first because the CST label helpers read the
	 * item, and the ICMS one also sets the ST enablement. Binding and recalculation come last. A
	 * calculation failure is only logged.
	 */
	private void carregarLabels() {
		this.carregarDadosProduto();
		this.carregarLabelCstIcms();
		this.carregarLabelCstIpi();
		this.carregarLabelCstPisCofins();
		this.carregarLabelBeneficioFiscal();
		this.initDataBindings();
		try {
			this.calcularValorImpostoNotaSaida();
		} catch (final Exception e) {
			log.error(e.getMessage());
		}

	}

	/**
	 * Applies a product's price and basic data to the item. Errors are logged and rethrown so
	 * callers can report them. A null product only clears the code field.
	 */
	private void setProdutoItem(Produto produto) throws Exception {

		try {

			if (produto != null) {
				this.itemOrcamento.setProduto(produto);
				this.txtCodInterno.setText(produto.getCodigoInterno());
				final BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial());
				// Starts from the commercial price rounded to two places; an enabled price table
				// can replace it below.
				this.itemOrcamento.setValorItem(valorArredondado);

				// With budget price tables on, the budget's table sets the price and the total
				// becomes unit value times quantity.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					final TabelaPreco tabelaPreco = this.orcamento.getTabelaPreco();
					if (tabelaPreco != null) {
						this.itemOrcamento.setValorItem(TabelaPrecoHelper.calcularValorProduto(this.itemOrcamento.getProduto(), tabelaPreco));
						this.itemOrcamento.setValorTotal(this.itemOrcamento.getValorUnitario().multiply(this.itemOrcamento.getQuantidade()));
					}
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
					// Aqui eu procuro uma tabela padrão... senao eu não acho eu pergunto, selecionando uma tabela.
					TabelaPreco tabelaPrecoPadrao = new TabelaPrecoService().getTabelaPrecoPadrao(this.itemOrcamento.getProduto());
					// With per-product tables on, the product's default table is used. If there is
					// none but the product has tables, the user chooses one, and a cancelled
					// choice keeps the commercial price.
					if (tabelaPrecoPadrao == null && !this.itemOrcamento.getProduto().getProdutoTabelasPreco().isEmpty()) {

						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(new TabelaPrecoService().findAll(this.itemOrcamento.getProduto()), false);

					}

					if (tabelaPrecoPadrao != null) {
						this.itemOrcamento.setValorItem(TabelaPrecoHelper.calcularValorProduto(this.itemOrcamento.getProduto(), tabelaPrecoPadrao));
						this.itemOrcamento.setValorTotal(this.itemOrcamento.getValorUnitario().multiply(this.itemOrcamento.getQuantidade()));
					}
				}

				this.itemOrcamento.setTributacaoDiferenciada(produto.isTributacaoDiferenciada());
				// Every newly set product resets the item type to code "00".
				this.itemOrcamento.setTipoItem(new TipoItemService().findCodigo("00"));

				// Products with differentiated taxation copy their taxed quantity, unit, unit
				// value and EAN onto the item.
				if (produto.isTributacaoDiferenciada()) {
					this.itemOrcamento.setQuantidadeTributada(produto.getQuantidadeTributacao());
					this.itemOrcamento.setUnidadeTributado(produto.getUnidadeTributado());
					this.itemOrcamento.setValorUnitarioTributado(produto.getValorUnitarioTributado());
					this.itemOrcamento.setEanTributado(produto.getEanTributado());
				}

				this.setErrorMessage(null);
				// Needs bindingContext to exist already; createDialogArea binds before the first
				// product is applied.
				this.bindingContext.updateTargets();

			} else {
				this.txtCodInterno.setText("");
			}
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Picks the CFOP used to look up the product's taxation, or null when none applies. The lookup
	 * branches on whether the product uses NCM-based CSTs. Some branches also copy a
	 * base-reduction percentage onto the item, and a dead end throws NullParametroNcmException.
	 */
	private CFOP getCfop(Produto produto) throws Exception {

		// Complementary ICMS products get no CFOP, so setCstsAliquotasProduto stops without
		// changing anything.
		if (produto.isComplementoIcms()) {
			return null;
		}

		// Quando NÃO usar CST Ncm, o cfop é o do item, do parâmetro do produto,
		// do Ncm ou da tributação geral configurada na empresa.
		if (!new ProdutoService().isUtilizarCstNcm(produto)) {
			// Order of precedence: the item's own CFOP, then the product parameter (which also
			// copies its base reduction), then the NCM taxation for the budget's natureza, then
			// the company's general taxation.
			ParametroProduto p = ImpostoHelper.parametroProduto(this.itemOrcamento.getProduto());
			if (this.itemOrcamento.getCfop() != null) {
				return this.itemOrcamento.getCfop();
			}else if(p != null){
				adicionarReducaoBase();
				return p.getCfop();
			} else {

				TributacaoPorNCM tributacao;

				if (this.itemOrcamento.getCfop() != null) {
					tributacao = ImpostoHelper.tributacaoNcmByCFOP(this.itemOrcamento.getProduto(), this.itemOrcamento.getCfop());
				} else if (this.orcamento.getNatureza() != null) {
					tributacao = ImpostoHelper.tributacaoNcmByCFOP(this.itemOrcamento.getProduto(), this.orcamento.getNatureza());
				} else {
					tributacao = ImpostoHelper.tributacaoNcmByCFOP(this.itemOrcamento.getProduto(), null);
				}

				// Encontrou tributação do ncm
				if (tributacao != null) {
					// Copying the NCM reduction happens here because this is the branch where NCM
					// taxation was found.
					adicionarReducaoBaseNcm();
					return tributacao.getCfop();
				} else {

					TributacaoGeralEmpresa tributacaoGeral = ImpostoHelper.tributacaoGeralEmpresa(produto, this.itemOrcamento.getCfop());
					if (tributacaoGeral != null) {
						return tributacaoGeral.getCfop();
					} else {
						AdicionarEditarItemOrcamentoDetalhadoDialog.log.error("Não encontrado CFOP de tributação para o produto informado");
						// Nothing in the chain has a CFOP, so the error carries the product's NCM
						// and exception text, or an empty string without a product.
						throw new NullParametroNcmException(this.itemOrcamento.getProduto() != null ? this.itemOrcamento.getProduto().getNcmNumeroExcecao() : "");
					}
				}

			}
		}

		// Quando SIM, usa o cfop do item ou, sem ele, a natureza do orçamento.
		else {

			// NCM-CST products use the item CFOP or else the budget's natureza; with neither, the
			// lookup is skipped and only an error is logged.
			if (this.itemOrcamento.getCfop() == null && this.itemOrcamento.getOrcamento().getNatureza() == null) {
				AdicionarEditarItemOrcamentoDetalhadoDialog.log.error("CFOP não encontrado para consulta da tributação!");
				return null;
			}

			if (this.itemOrcamento.getCfop() != null) {
				return this.itemOrcamento.getCfop();
			} else {
				return this.itemOrcamento.getOrcamento().getNatureza();
			}
		}

	}

	/**
	 * Loads CSTs and rates for the product from the taxation factory and writes them into the item
	 * and the CST fields. Nothing happens when getCfop finds no CFOP.
	 */
	private void setCstsAliquotasProduto(Produto produto, Date vigencia) throws Exception {

		if (getCfop(produto) == null) {
			return;
		}

		AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, vigencia, getCfop(produto), this.itemOrcamento.getOrcamento().getCliente());

		// The helper copies CSTs, rates and CFOP from the taxation onto the item; the fields are
		// then filled from the item, not from the taxation.
		ImpostoHelper.setCstsAliquotasProduto(trib, this.itemOrcamento);

		// A taxation with no product counts as not found: every CST field, the benefit and the
		// CFOP text are cleared.
		if (trib.getProduto() != null) {
			this.txtCstIcms.setText(this.itemOrcamento.getCstIcms() != null ? this.itemOrcamento.getCstIcms().getCodigo() + " - " + this.itemOrcamento.getCstIcms().getDescricao() : "");
			this.txtCstIpi.setText(this.itemOrcamento.getCstIpi() != null ? this.itemOrcamento.getCstIpi().getCodigo() + " - " + this.itemOrcamento.getCstIpi().getDescricao() : "");
			this.txtCstPisCofins.setText(this.itemOrcamento.getCstPisCofins() != null ? this.itemOrcamento.getCstPisCofins().getCodigo() + " - " + this.itemOrcamento.getCstPisCofins().getDescricao() : "");
			ImpostoHelper.carregarSubstTribt(this.itemOrcamento);
			this.txtCfop.setText(this.itemOrcamento.getCfop().getCodigo());

		} else {
			this.txtCstIcms.setText("");
			this.txtCstIpi.setText("");
			this.txtCstPisCofins.setText("");
			this.txtBeneficioFiscal.setText("");
			this.txtCfop.setText("");

		}

		// Simples Nacional ("SI" or "SM") overrides whatever rates came from the taxation, and
		// only other regimes show a fiscal benefit.
		if ((EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI")) || (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM"))) {
			// Zera todas as aliquotas e base de calculo
			this.itemOrcamento.setAliquotaIcms(BigDecimal.ZERO);
			this.itemOrcamento.setAliquotaIpi(BigDecimal.ZERO);
			this.itemOrcamento.setAliquotaPis(BigDecimal.ZERO);
			this.itemOrcamento.setAliquotaCofins(BigDecimal.ZERO);
			this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
		} else {
			carregarLabelBeneficioFiscal();
		}

		initDataBindings();
	}

	@Override

	protected Point getInitialSize() {
		// Fixed starting size in pixels, wide enough for the 14-column header and the tab
		// sections.
		return new Point(1050, 693);
	}

	/**
	 * Sets the ICMS CST, refreshes its label and the ST state, and recomputes. Outside Simples
	 * Nacional it keeps the product's benefit code only if the service allows that benefit for
	 * this CST, and clears it otherwise. A null CST is ignored; errors are only logged.
	 */
	protected void atualizarCstIcms(CST icms) {
		try {
			if (icms != null) {
				this.itemOrcamento.setCstIcms(icms);

				carregarLabelCstIcms();
				calcularValorImpostoNotaSaida();
				AdicionarEditarItemOrcamentoDetalhadoDialog.isICMSDiferimento(this.itemOrcamento);

				if (!EmpresaHelper.isEmpresaSimplesNacional()) {
					if (new ParametroBeneficioFiscalService().isPermitidoBeneficioForCstIcms(this.itemOrcamento.getProduto().getCodigoBeneficioFiscal(), icms)) {
						this.itemOrcamento.setCodigoBeneficioFiscal(this.itemOrcamento.getProduto().getCodigoBeneficioFiscal());
						carregarLabelBeneficioFiscal();
					} else {
						this.itemOrcamento.setCodigoBeneficioFiscal(null);
						carregarLabelBeneficioFiscal();
					}

				}
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	/**
	 * Sets the IPI CST, refreshes its label and recomputes; null is ignored and errors are only
	 * logged.
	 */
	protected void atualizarCstIpi(CST ipi) {
		try {
			if (ipi != null) {
				this.itemOrcamento.setCstIpi(ipi);

				carregarLabelCstIpi();
				calcularValorImpostoNotaSaida();
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	/**
	 * Sets the single CST shared by PIS and COFINS, refreshes its label and recomputes; null is
	 * ignored.
	 */
	protected void atualizarCstPisCofins(CST pis) {
		try {
			if (pis != null) {
				this.itemOrcamento.setCstPisCofins(pis);

				carregarLabelCstPisCofins();
				calcularValorImpostoNotaSaida();
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	/**
	 * Stores only the benefit code on the item; the label helper fetches the entity again to show
	 * code and description.
	 */
	protected void atualizarBeneficioFiscal(ParametroBeneficioFiscal beneficio) {
		try {
			if (beneficio != null) {
				this.itemOrcamento.setCodigoBeneficioFiscal(beneficio.getCodigo());

				carregarLabelBeneficioFiscal();
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	/**
	 * String.format uses the default locale, so 3.456 gives "3.46" or "3,46" depending on that
	 * locale.
	 */
	public String formatarDouble(double valor) {
		return String.format("%.2f", valor);
	}

	/**
	 * The caller reads the edited item here after OK; in edit mode it is the same object it passed
	 * in.
	 */
	public ItemOrcamento getItemOrcamento() {
		return this.itemOrcamento;
	}

	/**
	 * Recomputes every tax of the item through ImpostoHelper and writes the results into the
	 * summary labels and the bound fields. It does nothing unless the item has a product and a
	 * CFOP. Errors are logged and rethrown, so callers decide whether to show them.
	 */
	private void calcularValorImpostoNotaSaida() throws Exception {
		try {

			if ((this.itemOrcamento != null) && (this.itemOrcamento.getProduto() != null) && (this.itemOrcamento.getCfop() != null)) {
				// Outside Simples Nacional, the typed base is used for the product with internal
				// code "9999" or when a base field set the manual-edit flag; otherwise the helper
				// computes the base and the fields are rebound.
				if ((!(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI"))) && (!(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")))) {
					if (this.itemOrcamento.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
						// The field text is parsed in Brazilian format: "1.234,56" becomes 1234.56
						// and is passed as the ICMS base.
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, new BigDecimal(this.txtBaseCalc.getText().replace(".", "").replace(",", ".")));
						this.txtBaseCalc.setEnabled(true);
					} else if (this.itemOrcamento.isEditarBaseCalculoIcms()) {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, new BigDecimal(this.txtBaseCalc.getText().replace(".", "").replace(",", ".")));
					} else {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, null);
						initDataBindings();
					}

				} else {

					// Under Simples Nacional the base is read-only except for the listed CFOPs,
					// return CFOPs and product "9999", which use the typed base.
					this.txtBaseCalc.setEditable(false);
					List<String> cfops = Arrays.asList("5913", "5916", "6913", "6916", "5949", "6949");
					if ((cfops.contains(this.itemOrcamento.getCfop().getCodigo())) || (new CFOPService().isDevolucao(this.itemOrcamento.getCfop().getCodigo()))) {
						this.txtBaseCalc.setEditable(true);
					}
					if (this.itemOrcamento.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, new BigDecimal(this.txtBaseCalc.getText().replace(".", "").replace(",", ".")));
						this.txtBaseCalc.setEditable(true);

					} else {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, null);
					}

				}

				// Exempt ICMS CSTs lock the base, except CST 90, which stays editable; every other
				// CST unlocks it. This rule is applied last, so it wins over the regime checks
				// above.
				if (this.itemOrcamento.getCstIcms() != null && ImpostoHelper.isCstIcmsIsenta(this.itemOrcamento.getCstIcms()) && !this.itemOrcamento.getCstIcms().getCodigo().equals("90")) {
					this.txtBaseCalc.setEditable(false);
				} else {
					this.txtBaseCalc.setEditable(true);
				}

				NumberFormat ci = NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL);

				// A missing ICMS ST value shows as zero instead of failing the currency format.
				BigDecimal valorIcmsST = this.itemOrcamento.getValorIcmsST() != null ? this.itemOrcamento.getValorIcmsST() : BigDecimal.ZERO;

				this.txtValorIcms.setText(ci.format(this.itemOrcamento.getValorIcms()));
				this.txtValorIpi.setText(ci.format(this.itemOrcamento.getValorIpi()));
				this.txtValorPisCofins.setText(ci.format(this.itemOrcamento.getValorPis()));
				this.txtValorCofins.setText(ci.format(this.itemOrcamento.getValorCofins()));
				this.lblValorIcmsStF.setText(ci.format(valorIcmsST));
				this.lblValorFcp.setText(ci.format(this.itemOrcamento.getValorFcp()));
				this.lblValorIpiDevolvido.setText(ci.format(this.itemOrcamento.getValorIpiDevolvido()));
				this.txtDescCfop.setText(this.itemOrcamento.getCfop().getDescricao());
				// The net value is total minus discount, e.g. 100.00 minus 15.00 is shown as 85.00
				// in Brazilian currency format.
				this.txtValorLiquido.setText(ci.format(this.itemOrcamento.getValorTotal().subtract(this.itemOrcamento.getValorDesconto())));

				if (this.bindingContext != null) {
					this.bindingContext.updateTargets();
				}
				// The manual-base flag lasts for a single calculation; the next one computes the
				// base again unless a base field sets the flag.
				this.itemOrcamento.setEditarBaseCalculoIcms(false);

			}

		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Checks run in order, and the first failure shows a message and keeps the dialog open. Only
	 * when all pass is the description trimmed and the dialog closed with OK.
	 */
	@Override
	protected void okPressed() {
		try {

			if (this.itemOrcamento.getProduto() == null) {
				new ErroDialog("Não há produto selecionado").open();
				return;
			}

			// Zero quantity is refused; the quantity field normally turns 0 into 1, but the item
			// can still hold zero.
			if (this.itemOrcamento.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
				new ErroDialog("A quantidade do item não pode ser ZERO").open();
				return;
			}

			// With a positive unit value, a discount equal to or above unit times quantity is
			// refused: for 10.00 × 3, 30.00 fails and 29.99 passes.
			if (this.itemOrcamento.getValorUnitario().compareTo(BigDecimal.ZERO) > 0) {
				if ((this.itemOrcamento.getValorDesconto() != null) && (this.itemOrcamento.getValorDesconto().compareTo(MoneyHelper.multiplicar(this.itemOrcamento.getValorUnitario(), this.itemOrcamento.getQuantidade())) >= 0)) {
					setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
					return;
				}
			}

			// Reloads the product from the persistence context so the CEST check below sees its
			// current data.
			EntityManagerHelper.refresh(this.itemOrcamento.getProduto());

			if (this.itemOrcamento.getValorDesoneracaoIcms() == null) {
				this.itemOrcamento.setValorDesoneracaoIcms(BigDecimal.ZERO);
			}

			// A motive other than "00" needs a nonzero exemption value.
			if (!this.itemOrcamento.getMotivoDesoneracao().equals("00") && (this.itemOrcamento.getValorDesoneracaoIcms().compareTo(BigDecimal.ZERO) == 0)) {
				new ErroDialog("O motivo da desoneração deve ser informado").open();
				return;
			}
			ValidatorHelper.validar(this.itemOrcamento);

			// Once the technical-note date applies and the item has no interstate sharing, ST CSTs
			// need a CEST on the product. CSTs 90 and 900 need it only when the item has an ICMS
			// ST value above zero.
			if (ImpostoHelper.isLiberadoNotaTecnica(this.itemOrcamento.getOrcamento().getDataEmissao())) {
				if (!this.itemOrcamento.isItemNotaComIcmsPartilha()) {
					if ((Arrays.asList("10", "30", "60", "70", "201", "202", "203", "500").contains(this.itemOrcamento.getCstIcms().getCodigo())) || ((Arrays.asList("90", "900").contains(this.itemOrcamento.getCstIcms().getCodigo())) && (this.itemOrcamento.getValorIcmsST().compareTo(BigDecimal.ZERO) > 0))) {
						if ((this.itemOrcamento.getProduto().getCest() == null) || (this.itemOrcamento.getProduto().getCest().isEmpty())) {
							new ErroDialog("Produto não possui CEST. Verifique o cadastro do produto!\nPara operações de ICMS ST é obrigatório informar o CEST").open();
							return;
						}

					}
				}
			}
			// These ST CSTs need a modalidade; the user is sent to the substitution tab (index 2)
			// to choose one.
			if (Arrays.asList("10", "30", "201", "202", "203").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
				if (this.itemOrcamento.getModalidadeBCST() == null) {
					new ErroDialog("Para operações de ICMS de substituição tributária é nescessário informar \n" + "a modalidade de determinação da base de cálculo do ICMS ST.").open();
					this.tabFolder.setSelection(2);
					return;
				}
			}

		} catch (ValidationException e) {
			new ErroDialog(e.getMessage()).open();
			this.buttonBar.setFocus();
			return;
		} catch (Exception e) {
			NotifierHelper.notifyErro("Ocorreu um erro ao adicionar o produdo", "Não foi possível adicionar o produto: ", e);
			this.buttonBar.setFocus();
			return;
		}

		this.itemOrcamento.setDescricaoProduto(this.itemOrcamento.getDescricaoProduto().trim());
		super.okPressed();
	}

	/**
	 * Substitution CSTs always count; CSTs 60 and 500 count only when the budget is not for a
	 * final consumer. The item must have an ICMS CST.
	 */
	private boolean isIcmsSubstituicaoTributaria() {
		if (Arrays.asList("10", "30", "70", "201", "202", "203", "900").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
			return true;
		}
		if (Arrays.asList("60", "500").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
			if (!this.orcamento.isConsumidorFinal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Enables or disables every child of the substitution composite. In creation mode it also
	 * fills ST defaults and, when ST is off, zeroes all ST values; in edit mode the stored values
	 * are kept.
	 */
	private void ativarSubst(boolean ativar) {
		for (Control control : this.compositeSubstTributria.getChildren()) {
			control.setEnabled(ativar);
		}

		if (!this.shouldCarregar) {
			if (!this.orcamento.isConsumidorFinal()) {
				// A buyer who is not a final consumer with CST 60 or 500 gets modalidade "3",
				// which is index 3 in the combo.
				if (Arrays.asList("60", "500").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
					this.comboModalidadeBc.select(3);
					this.itemOrcamento.setModalidadeBCST("3");
				}
			}
			ImpostoHelper.carregarSubstTribt(this.itemOrcamento);
			substituicaoTributariaInterestadual(this.itemOrcamento.getOrcamento());
			if (!ativar) {
				zeraSubTributaria();
			}
			initDataBindings();
		}
	}

	/**
	 * The taxed-unit tab is always thrown away and rebuilt only when the item uses differentiated
	 * taxation, so it always matches the current product. The rebind then covers its new widgets.
	 */
	private void ativarDesativarTabItemTributacaoDiferenciada() {
		if ((this.tbtmTributaoDiferenciada != null) && !this.tbtmTributaoDiferenciada.isDisposed()) {
			this.tbtmTributaoDiferenciada.dispose();
		}

		if (this.itemOrcamento.isTributacaoDiferenciada()) {
			tabItemTributacaoDiferenciada();
		}

		initDataBindings();

	}

/**
 * Enables the interstate fields only when the item has ICMS sharing. It then fills the missing
 * defaults, derives the sharing percentage, rebinds and recalculates.
 */
private void grupoOperacoesInterestaduais() {
	boolean ativar = itemOrcamento.isItemNotaComIcmsPartilha();
	
	txtAliquotaInternaUfDest.setEnabled(ativar);
	txtPercFcp.setEnabled(ativar);
	btnEmbutirImpostoBc.setEnabled(ativar);
	txtBcIcmsUfDestino.setEnabled(ativar);
	
	if (ativar) {
		if (itemOrcamento.getAliquotaInternaUfDest() == null || itemOrcamento.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0) 
			itemOrcamento.setAliquotaInternaUfDest(new BigDecimal("17.00"));
		
		// Imported goods use a 4.00 interstate rate; other goods use the rate EstadoService gives
		// for the emitter's and the recipient's states on the item's nota fiscal.
		if (itemOrcamento.getProduto().getOrigemMercadoria().isImportacao()) 
			itemOrcamento.setAliquotaIcmsInter(new BigDecimal("4.00")); 
		else 
			itemOrcamento.setAliquotaIcmsInter(EstadoService.aliquotaInterestadual(itemOrcamento.getNotaFiscal().getEmitente().getMunicipio().getEstado(), itemOrcamento.getNotaFiscal().getDestinatario().getMunicipio().getEstado()));
		
		// The sharing percentage is the internal rate minus the interstate rate, e.g. 17.00 − 4.00
		// = 13.00 for an import.
		itemOrcamento.setPercIcmsInterPart(itemOrcamento.getAliquotaInternaUfDest().subtract(itemOrcamento.getAliquotaIcmsInter()));
		
		// An empty or zero destination base starts at the item's unit value.
		if (itemOrcamento.getValorBCIcmsUfDest() == null || itemOrcamento.getValorBCIcmsUfDest().compareTo(BigDecimal.ZERO) == 0)
			itemOrcamento.setValorBCIcmsUfDest(itemOrcamento.getValorUnitario());
		initDataBindings();
		calcularICMSInterestadual();	
	}
}

/**
 * Fills the ST rates from the budget: origin 17.00, and destination 4.00 for imports or the rate
 * between the company's and the client's states. The check result decides whether anything is
 * filled at all.
 */
private void substituicaoTributariaInterestadual(Orcamento orcamento) {
	boolean ativar = orcamento.isMesmoUfDestinatarioEmitente(); // teste verifica se a venda é interna ou interestadual
	if (ativar) {
		itemOrcamento.setAliquotaIcmsST(new BigDecimal("17.00"));
		if (itemOrcamento.getProduto().getOrigemMercadoria().isImportacao())  
			itemOrcamento.setAliquotaIcmsSTDestino(new BigDecimal("4.00")); 
		else 
			itemOrcamento.setAliquotaIcmsSTDestino(EstadoService.aliquotaInterestadual(itemOrcamento.getOrcamento().getEmpresa().getMunicipio().getEstado(), itemOrcamento.getOrcamento().getCliente().getMunicipio().getEstado()));
		initDataBindings();
	}
}

/**
 * The destination base starts from the unit value. When embedding is checked, the internal-rate
 * percentage of that value (from MoneyHelper.calcularValorPercentual) is added before the
 * interstate ICMS is recomputed.
 */
private void calcularBcUfDestino(boolean embutir) {
	BigDecimal baseCalculo = itemOrcamento.getValorUnitario();
	if (embutir) {
		baseCalculo = baseCalculo.add(MoneyHelper.calcularValorPercentual(baseCalculo, itemOrcamento.getAliquotaInternaUfDest()));
	}
	itemOrcamento.setValorBCIcmsUfDest(baseCalculo);
	calcularICMSInterestadual();
}

/**
 * Delegates the math to NotaFiscalViewModel and rebinds so the disabled result fields show the new
 * values.
 */
public void calcularICMSInterestadual() {
	NotaFiscalViewModel.calcularICMSInterestadual(itemOrcamento);
	initDataBindings();
}

/**
 * With an MVA value above zero, ICMS ST = MVA value / 100 × ST rate, rounded to two places: MVA
 * 200 at rate 18 gives 36.00. Dividing by 100 always ends, so no rounding mode is needed there.
 * The summary label is updated either way.
 */
public void calcularValorIcmsSt() {
	try {
		if (	(itemOrcamento.getValorMva() != null) && (itemOrcamento.getValorMva().compareTo(BigDecimal.ZERO) > 0)) {
			BigDecimal valorIcmsSt = itemOrcamento.getValorMva().divide(MoneyHelper.ONE_HUNDRED).multiply(itemOrcamento.getAliquotaIcmsST());
			itemOrcamento.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
		}
		lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(itemOrcamento.getValorIcmsST()));
		initDataBindings();
		
	} catch (Exception e1) {
		log.error(e1.getMessage());
		MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage(), ExceptionHelper.getStackTrace(e1));	
	}
}

/**
 * Recomputes the recipient ICMS ST through ImpostoHelper and shows it in the summary label.
 */
private void calcularIsmsDestinatario() {
	ImpostoHelper.calcularIcmsDestinatario(itemOrcamento);
	lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(itemOrcamento.getValorIcmsST()));
	initDataBindings();	
}

/**
 * Edit-mode loading of code, price and CFOP; the item must already have both a product and a CFOP.
 */
private void carregarDadosProduto() {
	txtCodInterno.setText(itemOrcamento.getProduto().getCodigoInterno());
	txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(itemOrcamento.getValorUnitario()));

	txtCfop.setText(itemOrcamento.getCfop().getCodigo());
	txtDescCfop.setText(itemOrcamento.getCfop().getDescricao());
	
	initDataBindings();
}

/**
 * Besides showing "code - description", sets the ST enablement from the stored CST; a missing CST
 * leaves the field as it is.
 */
private void carregarLabelCstIcms() {
	CST cst = itemOrcamento.getCstIcms();
	if(cst != null) {
		String codigo = cst.getCodigo();
		txtCstIcms.setText(codigo + " - " + cst.getDescricao());
		
		ativarSubst(isIcmsSubstituicaoTributaria());
	}
}

/**
 * Shows the IPI CST as "code - description"; with no CST the field is left as it is.
 */
private void carregarLabelCstIpi() {
	CST cst = itemOrcamento.getCstIpi();
	if (cst != null) {
		itemOrcamento.setCstIpi(cst);
		txtCstIpi.setText(cst.getCodigo() + " - " + cst.getDescricao());
	}
}
private void carregarLabelCstPisCofins() {
	CST cst = itemOrcamento.getCstPisCofins();
	if (cst != null) {
		itemOrcamento.setCstPisCofins(cst);
		txtCstPisCofins.setText(cst.getCodigo() + " - " + cst.getDescricao());
	}
}

/**
 * Looks the benefit up again by its code. A found one is shown as code and description; anything
 * else, including no code, blanks the field.
 */
private void carregarLabelBeneficioFiscal() {
	ParametroBeneficioFiscal parametro = new ParametroBeneficioFiscalService().getParametroByCodigo(itemOrcamento.getCodigoBeneficioFiscal());
	if(parametro != null) {
		itemOrcamento.setCodigoBeneficioFiscal(parametro.getCodigo());
		txtBeneficioFiscal.setText(parametro.getCodigoDescricao());
	} else {
		txtBeneficioFiscal.setText("");
	}
}


/**
 * Every item field and tax button is usable only when the item has a product. The MVA value is
 * always locked. The benefit is open only outside Simples Nacional.
 */
private void liberarEdicaoItem() {
	boolean editar = ((itemOrcamento != null) && (itemOrcamento.getProduto() != null));
	
	txtDescProd.setEditable(editar);
	txtValorUnitario.setEditable(editar);
	txtQtde.setEditable(editar);
	txtDesconto.setEditable(editar);
	txtCfop.setEditable(editar);
	comboTipoItem.setEnabled(editar);
	
	//Impostos
	txtCstIcms.setEditable(editar);
	txtCstIpi.setEditable(editar);
	txtCstPisCofins.setEditable(editar);
	
	btSelecionarIcms.setEnabled(editar);
	btSelecionarIpi.setEnabled(editar);
	btSelecionarPisCofins.setEnabled(editar);

	tabFolder.setEnabled(editar);
	txtValorMVA.setEnabled(false);
	
	if(!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
		txtBeneficioFiscal.setEnabled(editar);
		btnSelecionarBeneficioFiscal.setEnabled(editar);	
	}
	else {
		txtBeneficioFiscal.setEnabled(false);
		btnSelecionarBeneficioFiscal.setEnabled(false);
	}
}

/**
 * Copies the values of the kit entry whose product matches the item onto the item: description
 * with a "Kit[code] " prefix, discount, quantity, kit product and unit value. The total is
 * quantity × value − discount, e.g. 3 × 10.00 − 2.00 = 28.00. Only the first match is used; no kit
 * or no match leaves the item unchanged.
 */
public void atualizarValoresItemKit() {
		if (kitProduto != null) {
			for (ItemKitProduto itemKitProduto : kitProduto.getItemKit()) {
				if (itemKitProduto.getProduto().equals(itemOrcamento.getProduto())) {
					itemOrcamento.setDescricaoProduto("Kit[" + kitProduto. getCodigoInterno()+ "] " + itemKitProduto.getProduto().getDescricao());
					itemOrcamento.setValorDesconto(itemKitProduto.getDesconto());
					itemOrcamento.setQuantidade(itemKitProduto.getQuantidade());
					itemOrcamento.setKitProduto(kitProduto.getProduto());
					itemOrcamento.setValorItem(itemKitProduto.getValorProduto());
					itemOrcamento.setValorTotal(itemKitProduto.getQuantidade().multiply(itemKitProduto.getValorProduto()).subtract(itemKitProduto.getDesconto()));
					break;
				}
			}
		}
	}

/**
 * Resets all ST rates, bases and values to zero and clears the modalidade, so ativarSubst(false)
 * leaves no ST data on the item.
 */
private void zeraSubTributaria() {
	itemOrcamento.setAliquotaIcmsST(BigDecimal.ZERO);
	itemOrcamento.setAliquotaIcmsSTDestino(BigDecimal.ZERO);
	itemOrcamento.setAliquotaIcmsST(BigDecimal.ZERO);
	itemOrcamento.setAliquotaIcmsSTDestino(BigDecimal.ZERO);
	itemOrcamento.setReducaoBCIcmsST(BigDecimal.ZERO);
	itemOrcamento.setValorIcmsST(BigDecimal.ZERO);
	itemOrcamento.setValorIcmsSTDest(BigDecimal.ZERO);
	itemOrcamento.setValorIcmsSTRet(BigDecimal.ZERO);
	itemOrcamento.setValorBCIcmsSTRet(BigDecimal.ZERO);
	itemOrcamento.setAliquotaMva(BigDecimal.ZERO);
	itemOrcamento.setValorMva(BigDecimal.ZERO);
	itemOrcamento.setBaseCalculoIcmsSTDest(BigDecimal.ZERO);
	itemOrcamento.setValorBCST(BigDecimal.ZERO);
	itemOrcamento.setModalidadeBCST(null);		
}

/**
 * Copies the product parameter's base reduction when it has one. The parameter must exist, which
 * getCfop checks before calling this.
 */
private void adicionarReducaoBase() {
	ParametroProduto p = ImpostoHelper.parametroProduto(itemOrcamento.getProduto());
	
	if(p.getReducaoBaseCalculo() != null) {
		itemOrcamento.setPercentualRedBCIcms(p.getReducaoBaseCalculo());
	}
}

/**
 * Copies the reduction of the item's NCM taxation, when set, into the ICMS base reduction.
 */
private void adicionarReducaoBaseNcm() {
	TributacaoPorNCM t = ImpostoHelper.tributacaoNcm(itemOrcamento);
	
	if (t.getReducaoBaseCalculo() != null) {
		itemOrcamento.setPercentualRedBCIcms(t.getReducaoBaseCalculo());
	}
}


	/**
	 * Binds the form widgets to the properties of the order item.
	 */
	private DataBindingContext initDataBindings() {
		// The old context is disposed first, so its listeners stop updating widgets or the item
		// before the new bindings are made.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();
		// Fields observed with SWT.Modify write to the item on each keystroke; the unit value and
		// the reduction use SWT.NONE and are stored by their focus listeners instead.
		IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> itemNotaFiscalQuantidadeObserveValue = PojoProperties.value("quantidade").observe(itemOrcamento);
		// Quantity is shown with the company's quantity decimals; only a model-to-widget converter
		// is given here.
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget, itemNotaFiscalQuantidadeObserveValue, null, DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade())));
		IObservableValue<String> txtValorUnitarioObserveText = WidgetProperties.text(SWT.NONE).observe(txtValorUnitario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioObserveValue = PojoProperties.value("valorItem").observe(itemOrcamento);
		bindingContext.bindValue(txtValorUnitarioObserveText, itemNotaFiscalValorUnitarioObserveValue, DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));
		IObservableValue<String> txtValorTotalObserveText = WidgetProperties.text(SWT.NONE).observe(txtValorTotal);
		IObservableValue<Object> itemNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(itemOrcamento);
		bindingContext.bindValue(txtValorTotalObserveText, itemNotaFiscalValorTotalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> cvTipoItemObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoItem);
		IObservableValue<Object> itemNotaFiscalTipoItemObserveValue = PojoProperties.value("tipoItem").observe(itemOrcamento);
		bindingContext.bindValue(cvTipoItemObserveSingleSelection, itemNotaFiscalTipoItemObserveValue, null, null);
		IObservableValue<String> txtAliqIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIcms);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(itemOrcamento);
		// Rates are converted both ways with four decimals.
		bindingContext.bindValue(txtAliqIcmsObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIpi);
		IObservableValue<Object> itemNotaFiscalAliquotaIpiObserveValue = PojoProperties.value("aliquotaIpi").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqIpiObserveTextObserveWidget, itemNotaFiscalAliquotaIpiObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqPisCofins);
		IObservableValue<Object> itemNotaFiscalAliquotaPisCofinsObserveValue = PojoProperties.value("aliquotaPis").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqPisCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaPisCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqCofins);
		IObservableValue<Object> itemNotaFiscalAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtPercFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqFcp);
		IObservableValue<Object> itemNotaFiscalPercentualFcpObserveValue = PojoProperties.value("percentualFcp").observe(itemOrcamento);
		bindingContext.bindValue(txtPercFcpObserveTextObserveWidget, itemNotaFiscalPercentualFcpObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtBaseCalcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalc);
		IObservableValue<Object> itemNotaFiscalBaseCalcIcmsObserveValue = PojoProperties.value("baseCalcIcms").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));
		IObservableValue<String> txtRedPercBaseObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRedPercBase);
		IObservableValue<Object> itemNotaFiscalPercentualRedBCIcmsObserveValue = PojoProperties.value("percentualRedBCIcms").observe(itemOrcamento);
		bindingContext.bindValue(txtRedPercBaseObserveTextObserveWidget, itemNotaFiscalPercentualRedBCIcmsObserveValue, null, null);
		IObservableValue<Object> cvModalidadeBcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModalidadeBc);
		IObservableValue<Object> itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST").observe(itemOrcamento);
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue, null, null);
		IObservableValue<String> txtAliqMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaMVA);
		IObservableValue<Object> itemNotaFiscalAliquotaMvaTObserveValue = PojoProperties.value("aliquotaMva").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqMvaObserveTextObserveWidget, itemNotaFiscalAliquotaMvaTObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsSTOrigem);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTObserveValue = PojoProperties.value("aliquotaIcmsST").observe(itemOrcamento);
		bindingContext.bindValue(txtIcmsSTObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTObserveValue, null, null);
		IObservableValue<String> txtIcmsSTDestinoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsSTDestino);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTDestinoObserveValue = PojoProperties.value("aliquotaIcmsSTDestino").observe(itemOrcamento);
		bindingContext.bindValue(txtIcmsSTDestinoObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTDestinoObserveValue, null, null);
		IObservableValue<String> txtValorMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorMVA);
		IObservableValue<Object> itemNotaFiscalValorMvaObserveValue = PojoProperties.value("valorMva").observe(itemOrcamento);
		bindingContext.bindValue(txtValorMvaObserveTextObserveWidget, itemNotaFiscalValorMvaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsST);
		// This field shows valorIcmsSTDest, the same property as the destination pass-through
		// field on the ICMS tab.
		IObservableValue<Object> itemNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsSTObserveTextObserveWidget, itemNotaFiscalValorIcmsSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorBaseCalcIcmsStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorBaseCalcIcmsSt);
		IObservableValue<Object> itemNotaFiscalValorBCSTObserveValue = PojoProperties.value("valorBCST").observe(itemOrcamento);
		bindingContext.bindValue(txtValorBaseCalcIcmsStObserveTextObserveWidget, itemNotaFiscalValorBCSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalcRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalcRetidoSt);
		IObservableValue<Object> itemNotaFiscalValorBCIcmsSTRetObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcRetidoStObserveTextObserveWidget, itemNotaFiscalValorBCIcmsSTRetObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalcReducaoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalcReducaoICMS);
		IObservableValue<Object> itemNotaFiscalValorBCReducaoIcmsObserveValue = PojoProperties.value("reducaoBCIcmsST").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcReducaoICMSObserveTextObserveWidget, itemNotaFiscalValorBCReducaoIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsRetidoSt);
		IObservableValue<Object> itemNotaFiscalValorIcmsSTRetObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsRetidoStObserveTextObserveWidget, itemNotaFiscalValorIcmsSTRetObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> itemNotaFiscalPorcentDescontoObserveValue = PojoProperties.value("valorDesconto").observe(itemOrcamento);
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, itemNotaFiscalPorcentDescontoObserveValue, null, null);
		IObservableValue<String> txtDescProdObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescProd);
		IObservableValue<Object> itemNotaFiscalDescricaoProdutoObserveValue = PojoProperties.value("descricaoProduto").observe(itemOrcamento);
		bindingContext.bindValue(txtDescProdObserveTextObserveWidget, itemNotaFiscalDescricaoProdutoObserveValue, null, null);
		IObservableValue<Boolean> btnCheckButtonObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnIpiUnitario);
		IObservableValue<Object> itemNotaFiscalIpiUnitarioObserveValue = PojoProperties.value("ipiUnitario").observe(itemOrcamento);
		bindingContext.bindValue(btnCheckButtonObserveSelectionObserveWidget, itemNotaFiscalIpiUnitarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescCfopObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDescCfop);
		// Watches the CFOP object that is current at bind time, so every change of the item's CFOP
		// needs a new call here for the description to follow.
		IObservableValue<Object> descricaoItemNotaFiscalgetCfopObserveValue = PojoProperties.value("descricao").observe(itemOrcamento.getCfop());
		bindingContext.bindValue(observeTextTxtDescCfopObserveWidget, descricaoItemNotaFiscalgetCfopObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorDesoneracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDesoneracao);
		IObservableValue<Object> valorDesoneracaoIcmsItemNotaFiscalObserveValue = PojoProperties.value("valorDesoneracaoIcms").observe(itemOrcamento);
		bindingContext.bindValue(observeTextTxtValorDesoneracaoObserveWidget, valorDesoneracaoIcmsItemNotaFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> observeTextComboMotivoDesoneracaoObserveWidget = ViewerProperties.singleSelection().observe(cvMotivoDesoneracao);
		IObservableValue<Object> motivoDesoneracaoItemNotaFiscalObserveValue = PojoProperties.value("motivoDesoneracao").observe(itemOrcamento);
		bindingContext.bindValue(observeTextComboMotivoDesoneracaoObserveWidget, motivoDesoneracaoItemNotaFiscalObserveValue, null, null);
		IObservableValue<String> txtPercFcpUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercFcp);
		IObservableValue<Object> itemNotaFiscalPercFundoPobrezaUfDestObserveValue = PojoProperties.value("percFCPUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtPercFcpUfDestObserveTextObserveWidget, itemNotaFiscalPercFundoPobrezaUfDestObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtBaseCalcUfDestinoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBcIcmsUfDestino);
		IObservableValue<Object> itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue = PojoProperties.value("valorBCIcmsUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcUfDestinoObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtAliquotaInternaUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaInternaUfDest);
		IObservableValue<Object> itemNotaFiscalAliquotaInternaUfDesObserveValue = PojoProperties.value("aliquotaInternaUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtAliquotaInternaUfDestObserveTextObserveWidget, itemNotaFiscalAliquotaInternaUfDesObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliquotaInterestadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaInterestadual);
		IObservableValue<Object> itemNotaFiscalAliquotaInterestadualObserveValue = PojoProperties.value("aliquotaIcmsInter").observe(itemOrcamento);
		bindingContext.bindValue(txtAliquotaInterestadualObserveTextObserveWidget, itemNotaFiscalAliquotaInterestadualObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtPercPartilhaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaPartilhaDestino);
		IObservableValue<Object> itemNotaFiscalPercentualPartilhaObserveValue = PojoProperties.value("percIcmsInterPart").observe(itemOrcamento);
		bindingContext.bindValue(txtPercPartilhaObserveTextObserveWidget, itemNotaFiscalPercentualPartilhaObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtValorIcmsFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsFcpDest);
		IObservableValue<Object> itemNotaFiscalValorIcmsFcpObserveValue = PojoProperties.value("valorFcpDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsFcpObserveTextObserveWidget, itemNotaFiscalValorIcmsFcpObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsUfDest);
		IObservableValue<Object> itemNotaFiscalValorIcmsUfDestinoObserveValue = PojoProperties.value("valorIcmsUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsUfDestObserveTextObserveWidget, itemNotaFiscalValorIcmsUfDestinoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsUfRemetObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsUfRemet);
		IObservableValue<Object> itemNotaFiscalValorIcmsUfRemetenteObserveValue = PojoProperties.value("valorIcmsUfRemet").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsUfRemetObserveTextObserveWidget, itemNotaFiscalValorIcmsUfRemetenteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsOperacaoObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsOperacao);
		IObservableValue<Object> itemNotaFiscalValorIcmsOperacaoObserveValue = PojoProperties.value("valorIcmsOperacao").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsOperacaoObserveTextObserveWidget_1, itemNotaFiscalValorIcmsOperacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsDiferidoObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsDiferimento);
		IObservableValue<Object> itemNotaFiscalValorIcmsDiferidoObserveValue = PojoProperties.value("valorIcmsDiferido").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsDiferidoObserveTextObserveWidget_1, itemNotaFiscalValorIcmsDiferidoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		// The pass-through fields share valorBCIcmsSTRet, baseCalculoIcmsSTDest, valorIcmsSTRet
		// and valorIcmsSTDest with the substitution tab, so an edit in one tab appears in the
		// other.
		IObservableValue<String> txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoIcmsStRetRepasse);
		IObservableValue<Object> itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget_1, itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoIcmsStDestRepasse);
		IObservableValue<Object> itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue = PojoProperties.value("baseCalculoIcmsSTDest").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget_1, itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsStRetRepasseObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsStRetRepasse);
		IObservableValue<Object> itemNotaFiscalValorIcmsStRetRepasseObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsStRetRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStRetRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsStDestRepasseObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsStDestRepasse);
		IObservableValue<Object> itemNotaFiscalValorIcmsStDestRepasseObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsStDestRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStDestRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtEnquadramentoIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnquadramentoIpi);
		IObservableValue<Object> itemNotaFiscalEnquadramentoIpiObserveValue = PojoProperties.value("codigoEnquadramentoIpi").observe(itemOrcamento);
		bindingContext.bindValue(txtEnquadramentoIpiObserveTextObserveWidget, itemNotaFiscalEnquadramentoIpiObserveValue, null, null);
		// Added last; it binds nothing while the taxed-unit tab is absent.
		bindingTabItemTributacaoDiferenciada(bindingContext);
		return bindingContext;
	}


	// Binds the fields of the differentiated taxation tab to the item, if the tab exists
	@SuppressWarnings({ "unchecked", "unused" })
	private void bindingTabItemTributacaoDiferenciada(DataBindingContext bindingContext) {
		// With the tab disposed or never built its widgets cannot be observed, so no bindings are
		// added.
		if (tbtmTributaoDiferenciada == null || tbtmTributaoDiferenciada.isDisposed())
			return;
		IObservableValue<String> txtEanTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtEanTrib);
		IObservableValue<Object> itemNotaFiscalEanTributadoObserveValue = PojoProperties
				.value("eanTributado").observe(itemOrcamento);
		bindingContext.bindValue(txtEanTributadoObserveTextObserveWidget, itemNotaFiscalEanTributadoObserveValue, null,
				null);
		IObservableValue<String> txtQtdeTributavelObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtQtdeTrib);
		IObservableValue<Object> itemNotaFiscalQuantidadeTributadaObserveValue = PojoProperties
				.value("quantidadeTributada").observe(itemOrcamento);
		// The taxed quantity is converted with four decimals both ways.
		bindingContext.bindValue(txtQtdeTributavelObserveTextObserveWidget,
				itemNotaFiscalQuantidadeTributadaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(Integer.valueOf(4)),
				DataBindHelper.bigDecimalToStringConverter(null, Integer.valueOf(4)));
		IObservableValue<String> txtValorUnitarioTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorUnitarioTributario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioTributarioObserveValue = PojoProperties
				.value("valorUnitarioTributado").observe(itemOrcamento);
		// The taxed unit value uses the same decimals as the commercial unit value.
		bindingContext.bindValue(txtValorUnitarioTributadoObserveTextObserveWidget,
				itemNotaFiscalValorUnitarioTributarioObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas),
				DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));
		IObservableValue<String> txtUnidadeTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUniTrib);
		IObservableValue<Object> itemNotaFiscalUnidadeTributadoObserveValue = PojoProperties
				.value("unidadeTributado").observe(itemOrcamento);
		bindingContext.bindValue(txtUnidadeTributadoObserveTextObserveWidget,
				itemNotaFiscalUnidadeTributadoObserveValue, null, null);
	}

	@Override
	public String getTitleDialog() {
		return "Adição/edição de produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os campos a seguir para adicionar ou editar um item do orçamento";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("produto/box48.png");
	}
}
