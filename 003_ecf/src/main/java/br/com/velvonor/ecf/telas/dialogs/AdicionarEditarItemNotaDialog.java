/*
 * Builds and runs an SWT/JFace dialog that adds a new item to a fiscal note or edits an existing
 * one, with a single ItemNotaFiscal as the model behind every field. createDialogArea lays out the
 * product header, the tax tab folder and the totals strip, then initDataBindings binds widgets to
 * item properties; most handlers change the item directly and call initDataBindings again, which
 * disposes the old context and builds a new one. Product entry (buscaProduto, selecionarProduto,
 * setProdutoItem) leads to setCstsAliquotasProduto, which resolves a CFOP and copies CSTs and
 * rates into the item through TributacaoVendaFactory and ImpostoHelper. Value, quantity, rate and
 * base handlers funnel into calcularValorImpostoNotaSaida, which runs the Simples or the
 * other-regime path and refreshes the totals labels. okPressed checks quantity, discount, stock,
 * CEST, ST modality, relevant-scale data and purchase-order data before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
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
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.telas.widgets.QuantidadeTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IMessageProvider;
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
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoExportacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import java.text.DateFormat;
import java.text.NumberFormat;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICombustivelDocumentoFiscal;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import java.util.Date;
import org.eclipse.swt.graphics.Point;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.Adicao;
import java.util.HashSet;
import java.util.Set;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import org.eclipse.swt.graphics.Image;

/*
 * Dialog for adding or editing an item of a fiscal note.
 */
public class AdicionarEditarItemNotaDialog extends VelvonorDialog {

	/**
	 * Company parameters read once, when the dialog object is built. The regime read from them
	 * decides whether headers and prompts say CSOSN or CST, which tax path runs, and whether the
	 * fiscal benefit controls can be used.
	 */
	private ParametrosEmpresa parametrosEmpresaLogada = EmpresaHelper.getParametrosEmpresaLogada();

	private static Logger log = Logger
			.getLogger(AdicionarEditarItemNotaDialog.class);

	/**
	 * Form toolkit tied to the default display. Sections, composites and most widgets pass through
	 * it so they get form borders and styling.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(
			Display.getDefault());
	/**
	 * Current binding context. initDataBindings disposes it and creates a new one on each call, so
	 * nothing should keep an older reference. Most readers check it for null before calling
	 * updateTargets.
	 */
	private DataBindingContext bindingContext;

	/**
	 * The note that owns the item. Its finality, recipient, emitter and nature drive many
	 * defaults, for example which tabs exist, which fields are enabled and where the CFOP falls
	 * back to.
	 */
	private NotaFiscal notaFiscal;
	/**
	 * The item being edited, and the object every binding and calculation reads and writes. The
	 * clear button swaps in a new instance, so listeners read this field each time instead of
	 * holding their own copy.
	 */
	private ItemNotaFiscal itemNotaFiscal;

	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";
	/**
	 * True only when the dialog was opened on an existing item. It makes createDialogArea load
	 * labels from the item instead of running product selection, makes ativarSubst skip its
	 * finality-based ST defaults, and makes okPressed leave this item's quantity out of the first
	 * stock total.
	 */
	private boolean shouldCarregar = false;

	private Button btSelecionarIcms;
	private Button btSelecionarIpi;
	private Button btSelecionarPisCofins;
	private Button btSelecionarProduto;

	private Button btnEmbutirImpostoBc;
	private Button btnIpiUnitario;

	private Button btnLimpar;
	private Button btnIndicadorEscalaRelevante;
	private Button btnSelecionarBeneficioFiscal;

	private Combo comboModalidadeBc;
	private Combo comboTipoItem;

	private ComboViewer cvModalidadeBc;
	private ComboViewer cvMotivoDesoneracao;
	private ComboViewer cvTipoItem;
	private ComboViewer cvEscalaRelevante;

	private Composite compositeSubstTributria;

	/**
	 * Decimal places for the unit value, the ICMS base, the ST rates and the taxed unit value. It
	 * must be set before widgets are built. atualizarQuantidadeCasasDecimaisValorUnitario falls
	 * back to 2.
	 */
	private Integer quantidadeCasas;

	private Label lblValorIcmsStF;
	private Label txtValorCofins;
	private Label txtValorIcms;
	private Label txtValorIpi;
	private Label txtValorPisCofins;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;
	/**
	 * Codes shown in the ST base modality combo. Indexes match the codes, so select(4) picks "4"
	 * and select(3) picks "3", which is what processarFinalidadeQuatro, processarFinalidadeUm and
	 * the CST handlers rely on.
	 */
	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3",
			"4", "5", "6");

	/**
	 * Codes shown in the ICMS relief reason combo. The label provider shows "00" as no relief, and
	 * choosing "00" locks the relief value field and zeroes it.
	 */
	private List<String> motivosDesoneracao = Arrays.asList("00", "1", "3",
			"4", "5", "6", "7", "8", "9", "10", "11", "16", "90");

	/**
	 * All item types, loaded once per dialog object when it is built and used as the input of the
	 * item type combo.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();

	/**
	 * Maps a typed CFOP code to its record id. The CFOP key listener checks membership here before
	 * loading the full CFOP from the service.
	 */
	private Map<String, Long> mapCodigoDescricaoCfop =
			new CFOPService().getMapCodigoCfop();

	/**
	 * Maps a fiscal benefit code to its id. The benefit field's key and focus handlers use it to
	 * find the matching parameter.
	 */
	private final Map<String, Long> mapCodigoDescricaoBeneficio =
			new ParametroBeneficioFiscalService().getMapCodigoBeneficio();

	private MoneyTextField txtAliquotaMVA;

	private MoneyTextField txtIcmsSTDestino;

	private MoneyTextField txtValorMVA;

	private MoneyTextField txtValorTotal;

	private MoneyTextField txtValorLiquido;

	private MoneyTextField txtPerceFCPStRet;

	private MoneyTextField txtPerceFCPSt;

	private Section sctnDiferimentoIcms;

	private TabFolder tabFolder;

	private TabItem tbtmTributaoDiferenciada;

	private Table tableDeclaracoes;

	private TableViewer tvDeclaracoes;

	private TableViewer tvExportacao;

	private Text txtAliqCofins;

	private Text txtAliqIcms;

	private Text txtAliqIpi;

	private Text txtAliqPisCofins;

	private Text txtAliquotaInterestadual;

	private Text txtAliquotaInternaUfDest;

	private Text txtAliquotaPartilhaDestino;

	/**
	 * Static, so this widget reference is shared by every instance of the class; each
	 * createDialogArea call replaces it with the field of the dialog being built.
	 */
	private static Text txtBaseCalc;

	private Text txtBaseCalcRetidoSt;

	private Text txtBaseCalcReducaoICMS;

	private Text txtBcIcmsUfDestino;

	private Text txtCfop;

	private Text txtCodInterno;

	private Text txtCstIcms;

	private Text txtCstIpi;

	private Text txtCstPisCofins;

	private Text txtDescCfop;

	private Text txtDescProd;

	private Text txtDesconto;

	private Text txtIcmsSTOrigem;

	private Text txtIcmsUfDest;

	private Text txtIcmsUfRemet;

	private Text txtInfAdicional;

	private Text txtPercFcp;

	private Text txtQtde;
	private Text txtRedPercBase;

	private Text txtValorICMSEditable;

	private Text txtValorBaseCalcIcmsSt;

	private Text txtValorDesoneracao;

	private Text txtValorIcmsDiferimento;

	private Text txtValorIcmsFcpDest;

	private Text txtValorIcmsOperacao;

	private Text txtValorIcmsRetidoSt;

	private Text txtValorIcmsST;

	private Text txtValorUnitario;

	private Text txtAliqFcp;

	private Text txtAliqIpiDevolvido;

	// IcmsSt Ret Repasse
	private Text txtBaseCalculoIcmsStRetRepasse;

	private Text txtValorIcmsStRetRepasse;

	private Text txtBaseCalculoIcmsStDestRepasse;

	private Text txtValorIcmsStDestRepasse;

	private Text txtEanTrib;

	private Text txtValorUnitarioTributario;

	private Text txtQtdeTrib;

	private Text txtUniTrib;

	private Text txtCnpjFabricante;

	private Text txtBeneficioFiscal;

	private Text txtNumeroPedidoCompra;

	private Text txtNumeroItemPedidoCompra;

	private Text txtEnquadramentoIpi;

	/**
	 * Kit given only to the first constructor. atualizarValoresItemKit copies the line for this
	 * product from it, and atualizarDescricaoProduto prefers its code in the "Kit[...]" prefix.
	 */
	private KitProduto kitProduto;

	/**
	 * Static flag, shared by all instances. isPermitidoAlterarBaseCalculo writes it, and
	 * calcularValorImpostoNotaSaida reads it to decide whether to show the "values may have
	 * changed" notice, then clears it.
	 */
	private static boolean isCstPermiteAlterarBaseIcms = false;

	/**
	 * Static button that unlocks manual editing of the ICMS base after a yes/no prompt. It is
	 * shared by all instances like the base field itself.
	 */
	private static Button btnBaseICMS;

	/**
	 * Set when the user accepts manual base editing or types a reduction percentage. Cleared by
	 * choosing a CST with the search button, by declining the prompt, and after the non-Simples
	 * path has used the typed base. While set, CST 90 and 900 keep the current base instead of
	 * getting quantity x unit value.
	 */
	private boolean alteradoBaseIcmsManualmente = false;

	/**
	 * Static guard for the recalculation notice: while true, calcularValorImpostoNotaSaida shows
	 * nothing. The quantity handler and okPressed set it around their work, the notice sets it
	 * after showing once, and atualizarCstIcms clears it.
	 */
	private static boolean isFechandoDialog = false;

	/**
	 * Set by carregarLabels and okPressed. The next quantity focus-lost then sets
	 * resetarBaseCalculo, recalculates without reduction and clears this flag.
	 */
	private boolean isEditandoFinalizandoProduto = false;

	/**
	 * Counts automatic base suggestions for CST 90 and 900. sugerirBaseCalculoParaCst only acts
	 * while the count is 0 or 1, so at most two suggestions are made per dialog.
	 */
	private int contadorAberturaTela = 0;

	/**
	 * Last ICMS base seen by the base and reduction handlers. The base field recalculates only
	 * when the base differs from this value or nothing has been recorded yet.
	 */
	private BigDecimal valorBaseCalculoAntigo = null;

	/**
	 * Set when the user confirms manual base editing and never cleared in this class. While true,
	 * value and quantity edits no longer overwrite the base with quantity x unit value.
	 */
	private boolean isAlteradoBasePeloUsuario = false;

	/**
	 * New-item constructor: creates a blank item linked to the note and the chosen product.
	 * Decimal places are set here because createDialogArea needs them to build money fields.
	 * atualizarValoresItemKit then copies kit quantity, price and discount when the product is
	 * part of kitProduto.
	 */
	public AdicionarEditarItemNotaDialog(NotaFiscal notaFiscal,
			Produto produto, KitProduto kitProduto) {
		super();
		this.kitProduto = kitProduto;

		this.itemNotaFiscal = new ItemNotaFiscal();
		this.itemNotaFiscal.setNotaFiscal(notaFiscal);
		this.itemNotaFiscal.setProduto(produto);
		this.notaFiscal = notaFiscal;
		atualizarQuantidadeCasasDecimaisValorUnitario();
		atualizarValoresItemKit();

	}

	/**
	 * Edit constructor: keeps the given item as the model without copying it, so changes land on
	 * the caller's object. shouldCarregar makes createDialogArea fill the labels from it instead
	 * of running product selection.
	 */
	public AdicionarEditarItemNotaDialog(ItemNotaFiscal itf, NotaFiscal nf) {
		super();

		this.itemNotaFiscal = itf;
		this.notaFiscal = nf;
		this.shouldCarregar = true;
		atualizarQuantidadeCasasDecimaisValorUnitario();
	}

	/**
	 * Last rate at which each rate field triggered a recalculation. A previous value equal to
	 * BigDecimal.ZERO always recalculates, so a field left at 0 recalculates on every focus loss;
	 * otherwise only a changed rate does.
	 */
	private BigDecimal aliquotaIcmsAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaIPIAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaPISAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaCONFISAnterior = BigDecimal.ZERO;

	private BigDecimal aliquotaFPCAnterior = BigDecimal.ZERO;

	/**
	 * Asks the next calculation to start again from the original base. The Simples path uses the
	 * original when it is non-zero and otherwise the current base; the other path uses the
	 * original. Both clear the flag after use.
	 */
	private boolean resetarBaseCalculo = false;

	/*
 * Dialog to add or edit an item of a fiscal note: product, pricing, quantity,
 * CFOP and tax values.
 */

	@Override
	protected Control createDialogArea(Composite parent) {

		// Body with one column: the product section on top, the tax tab folder in the middle and
		// the totals section at the bottom, in that order.
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new GridLayout(1, false));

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
		// Grid with fourteen columns. Each widget takes the next free cells by its span, so
		// changing a span or adding a widget moves every later widget to other cells.
		composite.setLayout(new GridLayout(14, false));

		Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");
		formToolkit.adapt(lblProduto, true, true);

		txtCodInterno = new Text(composite, SWT.BORDER);
		// Enter moves focus to quantity instead of triggering the default button. The focus loss
		// this causes runs the product lookup.
		txtCodInterno.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					txtQtde.forceFocus();
				}
			}
		});

		// Leaving the code field looks up the product, then enables or disables editing depending
		// on whether the item now has a product.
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

		btSelecionarProduto = new Button(composite, SWT.NONE);
		// Opens the product search dialog. A cancelled search returns null and leaves the item
		// unchanged.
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
				// Replaces the item with a blank one linked to the same note, which drops the
				// product, CSTs and values. setProdutoItem(null) only clears the code field, and
				// the CST lookup returns at once because there is no product.
				try {
					itemNotaFiscal = new ItemNotaFiscal();
					itemNotaFiscal.setNotaFiscal(notaFiscal);
					setProdutoItem(itemNotaFiscal.getProduto());
					// The CST/aliquot lookup runs after setProdutoItem; with no product getCfop
					// gives no CFOP, so it returns at once.
					setCstsAliquotasProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal().getDataEmissao());
					liberarEdicaoItem();
				} catch (Exception e1) {
					log.error(e1);
				}

				// Rebinds the widgets to the new item object. Without this they would keep writing
				// to the discarded one.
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
		// The description is editable only for users whose role allows changing it at the point of
		// sale.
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
		// Enter and Tab jump to the unit value instead of inserting a line break or tab into the
		// multi-line text.
		txtInfAdicional.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.TAB || e.keyCode == SWT.KEYPAD_CR) {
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
				// Clears the text on the model and rebinds so the field shows the empty value.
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
		// The unit value is editable only for users whose role allows changing it at the point of
		// sale.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
			txtValorUnitario.setEnabled(true);
		 else 
			txtValorUnitario.setEnabled(false);
		
		txtValorUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Runs only when the item has a product. "," or "0" or empty text counts as no
				// value and falls back to the product's commercial price, turned into comma
				// notation first so the parse below treats it like typed text.
				try {
					if (itemNotaFiscal.getProduto() != null) {

						String stringVal = txtValorUnitario.getText();
						if (stringVal.equals(",") || stringVal.equals("0"))
							stringVal = null;

						if (stringVal == null || stringVal.isEmpty())
							stringVal = itemNotaFiscal.getProduto().getValorUnitarioComercial().toPlainString().replace(".", ",");

						// Parses Brazilian notation by dropping thousands dots and turning the
						// comma into a decimal point, e.g. "1.234,56" becomes 1234.56.
						BigDecimal valorDigitado = new BigDecimal(stringVal.replace(".", "").replace(",", "."));

						itemNotaFiscal.setValorUnitario(valorDigitado);

						if (itemNotaFiscal.getValorUnitario() == null)
							itemNotaFiscal.setValorUnitario(itemNotaFiscal.getProduto().getValorUnitarioComercial());

						// For items with ICMS sharing, the destination base follows the new unit
						// value and the interstate split is computed again.
						if (itemNotaFiscal.isItemNotaComIcmsPartilha()) {
							itemNotaFiscal.setValorBCIcmsUfDest(itemNotaFiscal.getValorUnitario());
							calcularICMSInterestadual();
						}

						// Unless the user took over the base or the item's zeroing rule is on, the
						// ICMS base is reset to unit value x quantity, e.g. 12.50 x 4 = 50.00, and
						// taxes are recalculated with reduction.
						if (!isAlteradoBasePeloUsuario && !itemNotaFiscal.isRegraZerarBaseCalculo()) {
							itemNotaFiscal.setBaseCalcIcms(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade()));
							calcularValorImpostoNotaSaida(true);
						}

						// Second pass. The item now holds the typed value, so the flag is true
						// only when the stored unit value differs from the parsed text.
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
					// The quantity text is parsed as a plain decimal. A null quantity becomes 1,
					// and 0 also becomes 1 unless the note is a complementary ICMS note, where
					// zero values are expected.
					BigDecimal valorDigitado = new BigDecimal(txtQtde.getText());

					if (itemNotaFiscal.getQuantidade() == null)
						itemNotaFiscal.setQuantidade(BigDecimal.ONE);

					if (itemNotaFiscal.getQuantidade() != null && itemNotaFiscal.getQuantidade().compareTo(BigDecimal.ZERO) == 0 && !notaFiscal.isNotaComplementarICMS())
						itemNotaFiscal.setQuantidade(BigDecimal.ONE);

					// Discount stays locked while a promotion or clearance applies to the item.
					txtDesconto.setEnabled(!ProdutoHelper.getPromocaoLiquidacao(itemNotaFiscal));
					// Keeps the recalculation notice quiet during this handler. It is set back to
					// false at the end, even after an exception.
					isFechandoDialog = true;

					// Base = unit value x quantity - discount, e.g. 10.00 x 3 - 5.00 = 25.00,
					// unless the user took over the base or the zeroing rule is on.
					if (!isAlteradoBasePeloUsuario && !itemNotaFiscal.isRegraZerarBaseCalculo()) {
						itemNotaFiscal.setBaseCalcIcms(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()).subtract(itemNotaFiscal.getValorDesconto()));
					}

					// While an edit is being finished, the next calculation restarts from the
					// original base and the finishing flag is cleared. Otherwise reduction is
					// reapplied only when the typed quantity differs from the item's.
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
		// Leaving the discount field recalculates taxes. Parse or calculation errors are logged
		// and shown in the calculation error popup.
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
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

		// Read-only. Its text comes from the item's valorTotal through the binding, formatted with
		// two decimals.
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

		// Read-only and not bound. atualizarCampos writes total minus discount into it after each
		// calculation.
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
			// CFOP text captured when the field gains focus, so focus-lost can tell whether the
			// user changed it.
			String cfop;

			@Override
			public void focusGained(FocusEvent e) {
				cfop = txtCfop.getText();
				txtCfop.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Only a changed CFOP resolves CSTs and rates again. The first tab is selected
					// first so the new values are visible.
					if (!cfop.equalsIgnoreCase(txtCfop.getText())) {
						tabFolder.setSelection(0);
						setCstsAliquotasProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal().getDataEmissao());
					}
				} catch (NullParametroNcmException ex) {
					// A missing NCM parameter only warns, and the user enters taxes by hand. Any
					// other failure clears every CST, rate and the benefit so no taxation from the
					// old CFOP remains.
					log.error(ex.getMessage(), ex);
					NotifierHelper.notifyWarn("Tributação não encontrada", "Não foram encontrados parâmetros de tributação para este produto.\nInsira os dados de impostos!",
							2);
				} catch (Exception e1) {
					log.error(new StringBuilder("Erro ao calcular Alíquotas/CSTs ").append(e1).toString());
					ImpostoHelper.zerarCstsAliquota(itemNotaFiscal);
					txtCstIcms.setText("");
					txtCstIpi.setText("");
					txtCstPisCofins.setText("");
					txtBeneficioFiscal.setText("");
					txtDescCfop.forceFocus();
					NotifierHelper.notifyErro(mensagemErroCalcularImposto, "Erro ao buscar tributação do NCM", e1);
				}

				// Deferral fields are enabled again from the current CST and CFOP whether the
				// lookup succeeded or failed, and the bindings are rebuilt.
				habilitarCamposDiferimento(isICMSDiferimento(itemNotaFiscal));
				initDataBindings();
			}
		});
		formToolkit.adapt(txtCfop, true, true);
		// Runs on every key release. Blank text clears the CFOP, a known code loads it and
		// resolves CSTs again, and any other text clears it with a not-found message. Bindings and
		// taxes are then refreshed.
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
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
		// The down arrow opens the full list of CFOP codes as proposals in addition to the
		// completion that follows typing.
		new ContentProposalAdapter(txtCfop, new TextContentAdapter(), new SimpleContentProposalProvider(new CFOPService().getCodigos()), keyStroke, null);

		txtDescCfop = new Text(composite, SWT.BORDER);
		// Read-only. It shows the description of the item's CFOP through its binding and
		// atualizarCampos.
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
		// Shows each item type as "code - description".
		cvTipoItem.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoItem tipoItem = (TipoItem) element;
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
		// Ticking the box enables the scale combo, and the CNPJ field when scale is NAO, through
		// liberarEdicaoEscalaRelevante.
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
				// The CNPJ field is enabled again, unless the item's scale value is SIM, in which
				// case it is cleared and locked.
				txtCnpjFabricante.setEnabled(true);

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
				// A valid CNPJ triggers a rebind. An invalid one stays in the field and is only
				// rejected by okPressed when the scale is NAO.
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
		// Initial state follows the checkbox, which is still unticked at this point because
		// bindings come later.
		txtCnpjFabricante.setEnabled(!btnIndicadorEscalaRelevante.getSelection());
		formToolkit.adapt(txtCnpjFabricante, true, true);
		
		new Label(composite, SWT.NONE);

		// Tabs are added in this order, so index 0 is rates/CSTs, 1 is ICMS data and 2 is
		// substitution. The CFOP handler selects 0 and okPressed selects 2 by index.
		tabFolder = new TabFolder(content, SWT.NULL);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		tabItemAliquotasCsts();
		tabItemBaseCalculoIcms();
		tabItemSubstituicaoTributaria();
		tabItemOperacaoInterestadual();
		tabItemDeclaracaoImportacao();

		// The export tab is created only when the note's recipient is abroad.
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
		// Eighteen columns: label and value pairs for each tax total, with the IPI label spanning
		// five cells.
		compositeImpostos.setLayout(new GridLayout(18, false));

		Label lblIcms = new Label(compositeImpostos, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms.setText("ICMS");
		formToolkit.adapt(lblIcms, true, true);

		txtValorIcms = new Label(compositeImpostos, SWT.NONE);
		txtValorIcms.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorIcms, true, true);
		// Second Enter handler on the ICMS CST field, added after the one in tabItemAliquotasCsts,
		// so both run on Enter. This one looks at the CST already on the item: "900" sets modality
		// "4" and opens the MVA rate, otherwise deferral fields follow whether it was "51". Only
		// then does it store the new CST, refresh the label and recalculate.
		txtCstIcms.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					String[] codigo = txtCstIcms.getText().split(" - ");
					CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
					if (cst != null) {

						if (ImpostoHelper.verificarIcmsCsosn(cst)) {
							txtCstIcms.setText(cst.toString());
						} else {
							txtCstIcms.setText("");
						}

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

		// Edit mode: code, value, CFOP and CST labels are filled from the stored item before the
		// first binding pass, and taxes are recalculated.
		if (shouldCarregar)
			carregarLabels();

		// First binding pass. Later updateTargets calls depend on this field being set.
		bindingContext = initDataBindings();

		try {

			// New item: the constructor's product is applied. A complement-only product on a note
			// whose finality is not "2" closes the dialog. Otherwise CSTs and rates are resolved
			// again for the product.
			if (!shouldCarregar) {
				selecionarProduto(itemNotaFiscal.getProduto());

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

		// Deferral, pass-through, editing, interstate, differentiated-tab and scale state all
		// depend on the recipient, so they are set only when the note has one.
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
		
		// Complement products get their values zeroed and their fields locked. Otherwise the
		// cursor starts in quantity.
		if (itemNotaFiscal.getProduto().isComplementoIcms()) {
			bloquearCamposComplemento();
		} else {
			txtQtde.forceFocus();
		}

		return content;
	}
	
	/**
	 * Builds the first tab: rate fields for ICMS, IPI, PIS, COFINS, FCP and returned IPI on the
	 * left, and CST or CSOSN fields with search buttons plus the fiscal benefit field on the
	 * right.
	 */
	private void tabItemAliquotasCsts() {
		TabItem tbAliquotasCsts = new TabItem(tabFolder, SWT.NONE);
		tbAliquotasCsts.setImage(ResourceManager.getPluginImage("funcoes/percentual16.png"));
		tbAliquotasCsts.setText("Alíquotas/CST");
		
		Composite compositeAliquotaCst = new Composite(tabFolder, SWT.NONE);
		tbAliquotasCsts.setControl(compositeAliquotaCst);
		formToolkit.paintBordersFor(compositeAliquotaCst);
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
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Same pattern for every rate field: the binding has already written the typed
					// rate into the item, null becomes 0, anything above 100 is clamped to 100
					// (typing 120 stores 100), and taxes are recalculated with reduction only when
					// the rate changed or the last one was 0.
					if(itemNotaFiscal.getAliquotaIcms() == null) {
						itemNotaFiscal.setAliquotaIcms(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaIcms().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaIcms(new BigDecimal(100));
					}

					if(aliquotaIcmsAnterior.equals(BigDecimal.ZERO) || aliquotaIcmsAnterior.compareTo(itemNotaFiscal.getAliquotaIcms()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					// Remembers the rate just handled so an unchanged value does not trigger
					// another recalculation.
					aliquotaIcmsAnterior = itemNotaFiscal.getAliquotaIcms();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
				} 
			}
			
			@Override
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
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getAliquotaIpi() == null) {
						itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaIpi().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaIpi(new BigDecimal(100));
					}
					
					if(aliquotaIPIAnterior.equals(BigDecimal.ZERO) || aliquotaIPIAnterior.compareTo(itemNotaFiscal.getAliquotaIpi()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaIPIAnterior = itemNotaFiscal.getAliquotaIpi();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIpi.selectAll();
			}
		});
		
		btnIpiUnitario = new Button(compositeAliquotas, SWT.CHECK);
		btnIpiUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnIpiUnitario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Flips the item's flag directly instead of reading the checkbox, then
					// recalculates with reduction.
					itemNotaFiscal.setIpiUnitario(!itemNotaFiscal.getIpiUnitario());
					calcularValorImpostoNotaSaida(true);
				} catch (Exception e2) {
					log.error(e2.getMessage());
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
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getAliquotaPis() == null) {
						itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaPis().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaPis(new BigDecimal(100));
					}

					if(aliquotaPISAnterior.equals(BigDecimal.ZERO) || aliquotaPISAnterior.compareTo(itemNotaFiscal.getAliquotaPis()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaPISAnterior = itemNotaFiscal.getAliquotaPis();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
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
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getAliquotaCofins() == null) {
						itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaCofins().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaCofins(new BigDecimal(100));
					}

					if(aliquotaCONFISAnterior.equals(BigDecimal.ZERO) || aliquotaCONFISAnterior.compareTo(itemNotaFiscal.getAliquotaCofins()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaCONFISAnterior = itemNotaFiscal.getAliquotaCofins();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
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
		
		new Label(compositeAliquotas, SWT.NONE);
		
		Label lblAliqFcp = new Label(compositeAliquotas, SWT.NONE);
		lblAliqFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqFcp, true, true);
		lblAliqFcp.setText("FCP");
		
		txtAliqFcp = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqFcp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if(itemNotaFiscal.getPercentualFcp() == null) {
						itemNotaFiscal.setPercentualFcp(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getPercentualFcp().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setPercentualFcp(new BigDecimal(100));
					}

					if(aliquotaFPCAnterior.equals(BigDecimal.ZERO) || aliquotaFPCAnterior.compareTo(itemNotaFiscal.getPercentualFcp()) != 0) {
						calcularValorImpostoNotaSaida(true);
					}
					
					aliquotaFPCAnterior = itemNotaFiscal.getPercentualFcp();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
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
		
		new Label(compositeAliquotas, SWT.NONE);
		
		Label lblIpiDevolvido = new Label(compositeAliquotas, SWT.NONE);
		formToolkit.adapt(lblIpiDevolvido, true, true);
		lblIpiDevolvido.setText("IPI Devolvido");
		
		txtAliqIpiDevolvido = new Text(compositeAliquotas, SWT.BORDER);
		txtAliqIpiDevolvido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getAliquotaIpiDevolvido() == null) {
						itemNotaFiscal.setAliquotaIpiDevolvido(BigDecimal.ZERO);
					}
					
					if(itemNotaFiscal.getAliquotaIpiDevolvido().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaIpiDevolvido(new BigDecimal(100));
					}
					
					// Returned IPI always recalculates, without reapplying reduction, after the
					// same null and clamp rules.
					calcularValorImpostoNotaSaida(false);
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e2.getMessage());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIpiDevolvido.selectAll();
			}
		});
		GridData gdTxtAliqIpiDevolvido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliqIpiDevolvido.widthHint = 70;
		formToolkit.adapt(txtAliqIpiDevolvido, true, true);
		txtAliqIpiDevolvido.setLayoutData(gdTxtAliqIpiDevolvido);
		txtAliqIpiDevolvido.setToolTipText("Alíquota (percentual) do IPI Devolvido. Utilizar somente em caso de devolução ou ajuste");
		
		// habilitado somente quando a finalidade da nota é "4" (devolução)
		txtAliqIpiDevolvido.setEnabled(notaFiscal.getFinalidade().equals("4"));
		
		new Label(compositeAliquotas, SWT.NONE);
		
		Section sctnCsts = formToolkit.createSection(compositeAliquotaCst, Section.TITLE_BAR);
		sctnCsts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCsts);
		// Companies under Simples see "CSOSN" in this header and in the CST prompts, other
		// companies see "CST".
		sctnCsts.setText(parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST");
		
		Composite compositeCsts = formToolkit.createComposite(sctnCsts, SWT.NONE);
		formToolkit.paintBordersFor(compositeCsts);
		sctnCsts.setClient(compositeCsts);
		compositeCsts.setLayout(new GridLayout(7, false));
		
		Label lblCstIcms = new Label(compositeCsts, SWT.NONE);
		lblCstIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCstIcms.setText("ICMS");
		formToolkit.adapt(lblCstIcms, true, true);
		
		txtCstIcms = new Text(compositeCsts, SWT.BORDER);
		// Not editable until liberarEdicaoItem sees a product on the item.
		txtCstIcms.setEditable(false);
		formToolkit.adapt(txtCstIcms, true, true);
		GridData gdTxtCstIcms = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		gdTxtCstIcms.widthHint = 510;
		txtCstIcms.setLayoutData(gdTxtCstIcms);
		txtCstIcms.setToolTipText("O código de substituição tributária do ICMS");
		txtCstIcms.setMessage(String.format("Informe o %s de ICMS e pressione Enter(↵) ou utilize o botão ao lado para buscar", parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		// On Enter, the text before " - " is the code, so "00" and "00 - description" both work.
		// The CST is stored through atualizarCstIcms first, and the text is rewritten only when
		// ImpostoHelper.verificarIcmsCsosn accepts it, otherwise the field is emptied. Focus then
		// moves to the IPI field.
		txtCstIcms.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstIcms.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
				
				atualizarCstIcms(cst);
				
				if (cst != null) {
					if (ImpostoHelper.verificarIcmsCsosn(cst)) {
						txtCstIcms.setText(cst.toString());	
					} else {
						txtCstIcms.setText("");
					}
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inválido!");
					txtCstIcms.setText("");
				}
				e.doit = false;
				txtCstIpi.forceFocus();
				txtCstIpi.selectAll();
			}
		});
		
		btSelecionarIcms = new Button(compositeCsts, SWT.NONE);
		btSelecionarIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing through the search dialog drops the manual base flag and locks both MVA
				// fields before the special cases below may reopen the rate. A cancelled search
				// leaves the CST unchanged but still runs the enabling steps.
				alteradoBaseIcmsManualmente = false;
				CST icms = DialogHelper.openCSTICMSSelectionDialog();
				atualizarCstIcms(icms);
				txtAliquotaMVA.setEnabled(false);
				txtValorMVA.setEnabled(false);
				
				// CSOSN 900, ou CST 90 em nota de finalidade "4", passa a modalidade da BC ST para "4"
				boolean modalidadeHabilitadaCsosn900 = itemNotaFiscal.getCstIcms() != null && itemNotaFiscal.getCstIcms().getCodigo().equals("900");
				boolean modalidadeHabilitadaCst90 = itemNotaFiscal.getCstIcms() != null && Arrays.asList(new String[] { "90" }).contains(itemNotaFiscal.getCstIcms().getCodigo()) && 
						notaFiscal.getFinalidade().equals("4");
				if (modalidadeHabilitadaCsosn900 || modalidadeHabilitadaCst90) {
					comboModalidadeBc.select(4);
					itemNotaFiscal.setModalidadeBCST("4");
					txtAliquotaMVA.setEnabled(true);
					initDataBindings();
				}
				
				habilitarCamposDiferimento(isICMSDiferimento(itemNotaFiscal));
				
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
		txtCstIpi.setMessage(String.format("Informe o %s de IPI e pressione Enter(↵) ou utilize o botão ao lado para buscar", parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		// IPI fields are disabled when the company is set not to send IPI. okPressed then puts IPI
		// CST "99" on the item when it has none.
		txtCstIpi.setEnabled(!EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
		txtCstIpi.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstIpi.getText().split(" - ");
				// An unknown IPI code clears the field and keeps the previous IPI CST on the item.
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
		btSelecionarIpi.setEnabled(!EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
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
		txtEnquadramentoIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtEnquadramentoIpi.setTextLimit(3);
		txtEnquadramentoIpi.setEnabled(!EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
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
		txtCstPisCofins.setMessage(String.format("Informe o %s de PIS/COFINS e pressione Enter(↵) ou utilize o botão ao lado para buscar", parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
		txtCstPisCofins.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				String[] codigo = txtCstPisCofins.getText().split(" - ");
				// The code is looked up as a PIS CST and stored as the shared PIS/COFINS CST.
				// Focus then moves to the benefit field.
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
		GridData gdTxtBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtBeneficioFiscal.widthHint = 490;
		txtBeneficioFiscal.setLayoutData(gdTxtBeneficioFiscal);
		// Benefit codes for the auto-complete are loaded once, when the tab is built.
		String[] codigosBeneficio = new ParametroBeneficioFiscalService().getCodigos();
		txtBeneficioFiscal.setToolTipText("O código do benefício fiscal");
		txtBeneficioFiscal.setMessage("Informe o código do benefício e pressione Enter(↵) ou utilize o botão ao lado para buscar");
		txtBeneficioFiscal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
					mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
					// On each key release a typed code that matches a parameter replaces the text
					// with "code - description" and stores the code on the item.
					ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
					
					if(codigoBeneficioFiscal != null) {
						txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
						atualizarBeneficioFiscal(codigoBeneficioFiscal);
					}
				}
			}
		});
		// Same lookup when focus leaves, so a code completed from the proposal list is also
		// stored.
		txtBeneficioFiscal.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if(StringUtils.isNotBlank(txtBeneficioFiscal.getText())) {
						mapCodigoDescricaoBeneficio.containsKey(txtBeneficioFiscal.getText());
						ParametroBeneficioFiscal codigoBeneficioFiscal = new ParametroBeneficioFiscalService().find(mapCodigoDescricaoBeneficio.get(txtBeneficioFiscal.getText()));
						
						if(codigoBeneficioFiscal != null) {
							txtBeneficioFiscal.setText(codigoBeneficioFiscal.getCodigoDescricao());
							atualizarBeneficioFiscal(codigoBeneficioFiscal);
							
						}
					}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		new SimpleAutoComplete(txtBeneficioFiscal, codigosBeneficio);
		
		Button btnLimparBeneficio = new Button(compositeCsts, SWT.NONE);
		btnLimparBeneficio.setToolTipText("Pressione o botão para limpar o Benefício Fiscal selecionado");
		btnLimparBeneficio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears both the item's benefit code and the text.
				itemNotaFiscal.setCodigoBeneficioFiscal(null);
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
				// A cancelled search returns null, which atualizarBeneficioFiscal ignores.
				ParametroBeneficioFiscal beneficio = DialogHelper.openBeneficioFiscalSelecionDialog();
				atualizarBeneficioFiscal(beneficio);
			}
		});
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);
		btnSelecionarBeneficioFiscal.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	}

	/**
	 * Builds the ICMS data tab: base and reduction, an editable ICMS value for finality "4" notes
	 * only, relief reason and value, deferral values and the ST pass-through fields.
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

		// Starts disabled and read-only. Only the unlock button opens it, and for some CFOPs and
		// products the Simples path makes it editable.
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
				// Only a return value of YES_ID from the yes/no dialog unlocks the base field. Any
				// other answer turns off manual editing and the zeroing rule on the item and
				// disables the field again.
				if (ret != IDialogConstants.YES_ID) {
					itemNotaFiscal.setEditarBaseCalculoIcms(false);
					itemNotaFiscal.setRegraZerarBaseCalculo(false);

					alteradoBaseIcmsManualmente = false;
					txtBaseCalc.setEnabled(false);
				} else {

					// Accepting marks the base as user-owned in both flags and turns on the item's
					// zeroing rule. With the rule on, value and quantity edits leave the base
					// alone and aplicarRegrasCst does not zero it.
					alteradoBaseIcmsManualmente = true;
					isAlteradoBasePeloUsuario = true;
					itemNotaFiscal.setRegraZerarBaseCalculo(true);
					txtBaseCalc.setEnabled(true);
					txtBaseCalc.setEditable(true);

				}

			}
		});

		// Normalises the reduction (null becomes 0, above 100 becomes 100) and records a changed
		// base as the new original. ImpostoHelper then decides whether the base stays editable,
		// and taxes are recalculated without reduction only when the base differs from the last
		// one seen.
		txtBaseCalc.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				try {
					if (itemNotaFiscal.getPercentualRedBCIcms() == null) {
						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
					}

					if (itemNotaFiscal.getPercentualRedBCIcms().compareTo(new BigDecimal("100")) > 0) {
						itemNotaFiscal.setPercentualRedBCIcms(new BigDecimal("100"));
					}

					if (itemNotaFiscal.getBaseCalcIcms().compareTo(itemNotaFiscal.getBaseCalcIcmsOriginal()) != 0)
						itemNotaFiscal.setBaseCalcIcmsOriginal(itemNotaFiscal.getBaseCalcIcms());

					itemNotaFiscal.setEditarBaseCalculoIcms(!ImpostoHelper.isAtualizarBaseCalculo(itemNotaFiscal));

					if (valorBaseCalculoAntigo == null
							|| valorBaseCalculoAntigo.compareTo(itemNotaFiscal.getBaseCalcIcms()) != 0) {
						calcularValorImpostoNotaSaida(false);
					}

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

		// Only finality "4" notes get the editable ICMS value. initDataBindings binds it under the
		// same condition, because the widget does not exist otherwise.
		if (notaFiscal.getFinalidade().equalsIgnoreCase("4")) {

			Label lblValorICMSdevolucao = new Label(compositeBaseCalculo, SWT.NONE);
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
					// Here too, only a return of YES_ID enables the field; any other answer disables
					// it.
					if (ret == IDialogConstants.YES_ID) {
						txtValorICMSEditable.setEnabled(true);
					} else {
						txtValorICMSEditable.setEnabled(false);
					}

				}
			});
			txtValorICMSEditable.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(FocusEvent e) {
					// The typed value is parsed in Brazilian notation, e.g. "1.234,56" becomes
					// 1234.56, stored as the altered ICMS value and applied by a recalculation.
					// Parse errors are only printed.
					if (!txtValorICMSEditable.getText().isEmpty() && txtValorICMSEditable.getText() != null) {
						try {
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
		txtRedPercBase.setTextLimit(7);

		// The binding observes this field without events, so the handler reads the text itself. A
		// comma is taken as the decimal point, so "12,5" becomes 12.5.
		txtRedPercBase.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				try {
					// Reduction 0 first puts back base = quantity x unit value, e.g. 4 x 25.00 =
					// 100.00. setarValorBaseCalcIcmsOriginal then saves or restores the original
					// base before the new percentage is stored.
					BigDecimal value = new BigDecimal(txtRedPercBase.getText().replace(",", "."));

					if (value.compareTo(BigDecimal.ZERO) == 0) {
						itemNotaFiscal.setBaseCalcIcms(
								itemNotaFiscal.getQuantidade().multiply(itemNotaFiscal.getValorUnitario()));
					}

					setarValorBaseCalcIcmsOriginal(value);

					alteradoBaseIcmsManualmente = true;

					if (itemNotaFiscal.getPercentualRedBCIcms() == null)
						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);

					// A changed percentage (clamped to 100) is stored with "reduction already
					// applied" cleared, so the calculation applies it once. An unchanged one is
					// marked as applied so it is not applied twice.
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

		// Each code gets its label. Any code not listed, including "90", falls through to the last
		// text.
		cvMotivoDesoneracao.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(final Object element) {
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
				// Reason "00" locks the value field, zeroes the relief and pushes the zero to the
				// widgets through the current context. Any other reason opens the field.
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

		// Deferral fields are enabled only by habilitarCamposDiferimento, which follows
		// isICMSDiferimento.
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

		// Pass-through fields are enabled only by habilitarCamposRepasseIcmsSt. Their bindings
		// share item properties with fields on the ST tab.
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
	
	/**
	 * Builds the substitution tab. Every control sits in compositeSubstTributria so ativarSubst
	 * can enable or disable them together.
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

		// Every child of this composite, labels included, is enabled or disabled in one loop by
		// ativarSubst.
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

			@Override
			public void widgetSelected(SelectionEvent e) {

				// A modality change clears the MVA rate and value. Only modality "4" reopens the
				// rate, starting at 0, and rebinds. Taxes are recalculated in every case.
				txtAliquotaMVA.setEnabled(false);
				itemNotaFiscal.setAliquotaMva(null);
				itemNotaFiscal.setValorMva(null);
				txtAliquotaMVA.setText("");
				txtValorMVA.setText("");

				if (itemNotaFiscal.getModalidadeBCST().equals("4")) {
					txtAliquotaMVA.setEnabled(true);
					itemNotaFiscal.setAliquotaMva(BigDecimal.ZERO);
					initDataBindings();
				}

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
		// Maps each modality code to its text. Any code not listed falls through to "6".
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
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
	
				// Each ST field's focus-lost follows the same steps: the ST base is recomputed,
				// then the ST value, then the destination ICMS only when a destination ST rate
				// above 0 is present, and a rebind refreshes every derived field.
				ImpostoHelper.calcularBaseCalculoST(itemNotaFiscal);

				calcularValorIcmsSt();
				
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

		txtAliquotaMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER, 2);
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

		// The MVA rate starts locked. Modality "4" chosen in the combo or by the CST rules opens
		// it.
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
		// Both FCP ST percentages are display-only. They are bound to the item with no converters.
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

	// Builds the two tabs of the item dialog that hold import and export
	// declarations: their buttons, tables, columns and double-click and
	// context-menu actions.
	
	private void tabItemDeclaracaoImportacao(){
//        Exibe Tab de declaracao de importacao
    	TabItem tbtmDeclaraoDeImportao = new TabItem(tabFolder, SWT.NONE);
    	// Builds the import declaration tab with add and remove buttons and a two-column table
    	// whose input is the item's own declaration list.
    	tbtmDeclaraoDeImportao.setImage(ResourceManager.getPluginImage("funcoes/menuImportar.png"));
        tbtmDeclaraoDeImportao.setText("Declaração de importação");
        
        Composite compositeDeclaracaoImportacao = new Composite(tabFolder, SWT.NONE);
        tbtmDeclaraoDeImportao.setControl(compositeDeclaracaoImportacao);
        formToolkit.paintBordersFor(compositeDeclaracaoImportacao);
        compositeDeclaracaoImportacao.setLayout(new GridLayout(2, false));
        
        Button btnAdicionarDi = new Button(compositeDeclaracaoImportacao, SWT.NONE);
        btnAdicionarDi.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// A new, empty declaration is edited in its own dialog. Only OK attaches it to the
        		// item, links it back and reloads the table.
        		DeclaracaoImportacaoDialog dialog = new DeclaracaoImportacaoDialog(new DeclaracaoImportacao(),notaFiscal);
        		
        			if(dialog.open() == Dialog.OK){
        	        	DeclaracaoImportacao declaracao = dialog.getDeclaracaoImportacao();
        	        	declaracao.setItemNotaFiscal(itemNotaFiscal);
        	        	itemNotaFiscal.adicionarDeclaracao(declaracao);
        	        	tvDeclaracoes.setInput(itemNotaFiscal.getDeclaracoesImportacao());
        	        	tvDeclaracoes.refresh();
        			}
        		
        	}
        });
        btnAdicionarDi.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
        formToolkit.adapt(btnAdicionarDi, true, true);
        btnAdicionarDi.setToolTipText("Pressione o botão para adicionar uma declaração de importação");
        btnAdicionarDi.setText("Adicionar");
		
        Button btnRemoverDi = new Button(compositeDeclaracaoImportacao, SWT.NONE);
        btnRemoverDi.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// Removes the selected declaration from the item. Nothing happens when no row is
        		// selected.
        		DeclaracaoImportacao declaracaoImportacao = (DeclaracaoImportacao) SelectionHelper.getObject(tvDeclaracoes.getSelection());
        		
        		if(declaracaoImportacao != null){
        			itemNotaFiscal.removerDeclaracao(declaracaoImportacao);
        			tvDeclaracoes.refresh();
        		}
        	}
        });
        btnRemoverDi.setImage(ImageEnum.ICONE_REMOVER.getImage());
        formToolkit.adapt(btnRemoverDi, true, true);
        btnRemoverDi.setToolTipText("Pressione o botão para remover a declaração de importação selecionada");
        btnRemoverDi.setText("Remover");

        tvDeclaracoes = new TableViewer(compositeDeclaracaoImportacao, SWT.BORDER | SWT.FULL_SELECTION);
        tvDeclaracoes.addDoubleClickListener(new IDoubleClickListener() {
        	public void doubleClick(DoubleClickEvent event) {
        		// Finds the index of the selected declaration by identity and edits that same
        		// object in place ("clone" is the same reference). On OK it is written back at
        		// that index. On cancel EntityManagerHelper.refresh is called on it so the edits
        		// made in the dialog are dropped.
        		DeclaracaoImportacao declaracao = (DeclaracaoImportacao) SelectionHelper.getObject(tvDeclaracoes.getSelection());
        		if(declaracao != null){
//            		Localiza a posicao da declaracao na lista do item
            		int i = 0;
        			for ( i = 0; i < itemNotaFiscal.getDeclaracoesImportacao().size(); i++) {
            			if(itemNotaFiscal.getDeclaracoesImportacao().get(i) == declaracao){
            				break;
            			}
    				}
        			DeclaracaoImportacao clone = declaracao;
            		DeclaracaoImportacaoDialog dialog = new DeclaracaoImportacaoDialog(clone,notaFiscal);
            		if(dialog.open() == Dialog.OK){
            			itemNotaFiscal.getDeclaracoesImportacao().set(i, clone);
            		}else{
            			EntityManagerHelper.refresh(clone);
            		}
            		tvDeclaracoes.refresh();	
        		}
        	}
        });
        
        tvDeclaracoes.setContentProvider(ArrayContentProvider.getInstance());
        
        tableDeclaracoes = tvDeclaracoes.getTable();
        tableDeclaracoes.setLinesVisible(true);
        tableDeclaracoes.setHeaderVisible(true);
        tableDeclaracoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tableDeclaracoes.setToolTipText("Dê duplo clique para editar a declaração de importação selecionada");
        formToolkit.adapt(tableDeclaracoes, true, true);
        
        TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tvDeclaracoes, SWT.NONE);
        tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider(){
        	@Override
        	public String getText(Object element) {
        		DeclaracaoImportacao declaracaoImportacao = (DeclaracaoImportacao) element;
        		return declaracaoImportacao.getNumeroDocumentoDI();
        	}
        });
        
        TableColumn tblclmnNmeroDoDocumento = tvcNumeroDocumento.getColumn();
        tblclmnNmeroDoDocumento.setWidth(171);
        tblclmnNmeroDoDocumento.setText("Número do documento");
        
        TableViewerColumn tvcDataRegistro = new TableViewerColumn(tvDeclaracoes, SWT.NONE);
        tvcDataRegistro.setLabelProvider(new ColumnLabelProvider() {
        	@Override
        	public String getText(Object element) {
        		DeclaracaoImportacao declaracaoImportacao = (DeclaracaoImportacao) element;
        		if(declaracaoImportacao.getDataDesembraco() != null){
        			return DateFormat.getDateInstance().format(declaracaoImportacao.getDataDesembraco());
        		}
        		return "Data não informada";
        	}
		});
        TableColumn tblclmnDataDeRegistro = tvcDataRegistro.getColumn();
        tblclmnDataDeRegistro.setWidth(138);
        tblclmnDataDeRegistro.setText("Data de registro");

		// The input is the item's own list, so refresh after adding or removing shows the change
		// without another setInput.
		tvDeclaracoes.setInput(this.itemNotaFiscal.getDeclaracoesImportacao());
    }
	
/**
 * Builds the export tab, created only for foreign recipients: an add button, a four-column table
 * and a context menu whose only action removes the selected row.
 */
private void tabItemDeclaracaoExportacao() {
    	
//    	Exibe Tab de declaracao de exportacao
    	TabItem tbtmExportao = new TabItem(tabFolder, SWT.NONE);
        tbtmExportao.setText("Exportação");
        tbtmExportao.setImage(ResourceManager.getPluginImage("funcoes/menuImportar.png"));
        
        Composite compositeDeclaracaoExportacao = new Composite(tabFolder, SWT.NONE);
        tbtmExportao.setControl(compositeDeclaracaoExportacao);
        formToolkit.paintBordersFor(compositeDeclaracaoExportacao);
        compositeDeclaracaoExportacao.setLayout(new GridLayout(1, false));
		
        Button btnAdicionarExportacao = new Button(compositeDeclaracaoExportacao, SWT.NONE);
        btnAdicionarExportacao.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e){
        		// The dialog receives the item. On OK the new declaration is linked to the item,
        		// added to it, and the table is refreshed.
        		DeclaracaoExportacaoDialog dialog = new DeclaracaoExportacaoDialog(itemNotaFiscal);
        		if(dialog.open() == Dialog.OK){
        			DeclaracaoExportacao exportacao = dialog.getDeclaracaoExportacao();
        			exportacao.setItemNotaFiscal(itemNotaFiscal);
        			itemNotaFiscal.adicionarExportacao(exportacao);
        			tvExportacao.refresh();
        		}
        	}
        });
        formToolkit.adapt(btnAdicionarExportacao, true, true);
        btnAdicionarExportacao.setText("Adicionar");
		btnAdicionarExportacao.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
        tvExportacao = new TableViewer(compositeDeclaracaoExportacao, SWT.BORDER | SWT.FULL_SELECTION);
        tvExportacao.setContentProvider(ArrayContentProvider.getInstance());
        tvExportacao.addDoubleClickListener(new IDoubleClickListener() {
        	public void doubleClick(DoubleClickEvent event) {
				// Double-click edits the selected declaration. On OK it is passed to
				// adicionarExportacao again, on cancel EntityManagerHelper.refresh is called on
				// it. The table is refreshed either way.
				DeclaracaoExportacao exportacao = (DeclaracaoExportacao) SelectionHelper.getObject(tvExportacao.getSelection());
				if(exportacao == null) return;
				DeclaracaoExportacaoDialog dialog = new DeclaracaoExportacaoDialog(exportacao,itemNotaFiscal);
				if(dialog.open() == Dialog.OK){
					itemNotaFiscal.adicionarExportacao(exportacao);
				} else {
					EntityManagerHelper.refresh(exportacao);
				}
				tvExportacao.refresh();
        	}
        });
        Table tableExportacao = tvExportacao.getTable();
        tableExportacao.setLinesVisible(true);
        tableExportacao.setHeaderVisible(true);
        tableExportacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(tableExportacao);
        
        TableViewerColumn tvcNumeroDrawback = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcNumeroDrawback.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
				if(StringUtils.isNotEmpty(exportacao.getNumeroDrawback())){
        			return exportacao.getNumeroDrawback();
        		}
        		return "";
			}
		});
        TableColumn tblclmnNumeroDrawback = tvcNumeroDrawback.getColumn();
        tblclmnNumeroDrawback.setWidth(120);
        tblclmnNumeroDrawback.setText("Numero drawback");
        
        TableViewerColumn tvcNumeroRegistro = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcNumeroRegistro.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
        		if(exportacao.getNumeroExportacao() != null){
        			return exportacao.getNumeroExportacao().toString();
        		}
        		return "";
			}
		});
        TableColumn tblclmnNmeroRegistro = tvcNumeroRegistro.getColumn();
        tblclmnNmeroRegistro.setWidth(100);
        tblclmnNmeroRegistro.setText("Número registro");
        
        TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
        		if(StringUtils.isNotEmpty(exportacao.getChaveAcessoNfeExportacao())){
        			return exportacao.getChaveAcessoNfeExportacao();
        		}
        		return "";
			}
		});
        TableColumn tblclmnChaveAcessoExportacao = tvcChaveAcesso.getColumn();
        tblclmnChaveAcessoExportacao.setWidth(280);
        tblclmnChaveAcessoExportacao.setText("Chave de Acesso");
        
        TableViewerColumn tvcQuantidade = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
        		if(exportacao.getQuantidadeExportado() != null ){
        			// Quantities are formatted with the default locale's number format. Missing
        			// values show as empty text.
        			return NumberFormat.getInstance().format(exportacao.getQuantidadeExportado());
        		}
        		return "";
			}
		});
        TableColumn tblclmnQuantidadeExportada = tvcQuantidade.getColumn();
        tblclmnQuantidadeExportada.setWidth(100);
        tblclmnQuantidadeExportada.setText("Quantidade");
        
        
        // Right-click menu on the export table.
        Menu menuExportacao = new Menu(tableExportacao);
        tableExportacao.setMenu(menuExportacao);
        
        MenuItem mntmRemoverExportacao = new MenuItem(menuExportacao, SWT.NONE);
        mntmRemoverExportacao.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) SelectionHelper.getObject(tvExportacao.getSelection());
        		if(exportacao == null) return;
        		itemNotaFiscal.removerExportacao(exportacao);
        		tvExportacao.refresh();
        	}
        });
        mntmRemoverExportacao.setText("Remover");
        mntmRemoverExportacao.setImage(ImageEnum.ICONE_REMOVER.getImage());
            
        tvExportacao.setInput(this.itemNotaFiscal.getDeclaracoesExportacao());
	}

	
	
	/**
	 * Builds the interstate tab: FCP percentage, destination internal rate, read-only interstate
	 * rate and share, destination base with an "embed tax" option, and read-only result values.
	 */
	private void tabItemOperacaoInterestadual() {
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
			lblPercentualFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblPercentualFcp, true, true);
			lblPercentualFcp.setText("Percentual FCP");
			
			txtPercFcp = new Text(compositeAliquotasOperacInters, SWT.BORDER);
			GridData gdTxtPercFcp = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gdTxtPercFcp.widthHint = 80;
			txtPercFcp.setLayoutData(gdTxtPercFcp);
			txtPercFcp.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					// Returns when there is no item. A missing FCP percentage becomes 0 before the
					// interstate values are recomputed.
					if(itemNotaFiscal == null) return;
					if(itemNotaFiscal.getPercFCPUfDest() == null) itemNotaFiscal.setPercFCPUfDest(BigDecimal.ZERO);
					calcularICMSInterestadual();
					
				}
			});
			txtPercFcp.setToolTipText("Percentual adicional inserido na alíquota interna da UF de destino, relativo ao Fundo de Combate à Pobreza (FCP) naquela UF.");
			
			formToolkit.adapt(txtPercFcp, true, true);
			
			Label lblAlquotaUfDestino = new Label(compositeAliquotasOperacInters, SWT.NONE);
			lblAlquotaUfDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblAlquotaUfDestino, true, true);
			lblAlquotaUfDestino.setText("Alíquota UF destino");
			
			txtAliquotaInternaUfDest = new Text(compositeAliquotasOperacInters, SWT.BORDER);
			GridData gdTxtAliquotaInternaUfDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gdTxtAliquotaInternaUfDest.widthHint = 80; 
			txtAliquotaInternaUfDest.setLayoutData(gdTxtAliquotaInternaUfDest);
			txtAliquotaInternaUfDest.setToolTipText("Alíquota adotada nas operações internas na UF de destino para o produto.");
			txtAliquotaInternaUfDest.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					if(itemNotaFiscal == null) return;
					// A missing or zero destination rate is refused: an error is shown, 17.00 is
					// put back into the item, focus returns to the field, and nothing is
					// recalculated.
					if((itemNotaFiscal.getAliquotaInternaUfDest() == null) || (itemNotaFiscal.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0)) {
						NotifierHelper.notifyErro("Ocorreu um erro", "A alíquota interna da UF de destino deve ser preenchida");
						itemNotaFiscal.setAliquotaInternaUfDest(new BigDecimal("17.00"));
						txtAliquotaInternaUfDest.setFocus();
						return;
					}
					calcularICMSInterestadual();
				}
			});
			formToolkit.adapt(txtAliquotaInternaUfDest, true, true);
			
			Label lblAlquotaInterestadual = new Label(compositeAliquotasOperacInters, SWT.NONE);
			lblAlquotaInterestadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblAlquotaInterestadual, true, true);
			lblAlquotaInterestadual.setText("Alíquota interestadual");
			
			txtAliquotaInterestadual = new Text(compositeAliquotasOperacInters, SWT.BORDER);
			// Interstate rate and share are filled by grupoOperacoesInterestaduais and are only
			// displayed here.
			txtAliquotaInterestadual.setEnabled(false);
			txtAliquotaInterestadual.setToolTipText("Alíquota interestadual das UF envolvidas");
			txtAliquotaInterestadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtAliquotaInterestadual.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					calcularICMSInterestadual();
				}
			});
			formToolkit.adapt(txtAliquotaInterestadual, true, true);
			
			Label lblAlquotaPartilha = new Label(compositeAliquotasOperacInters, SWT.NONE);
			lblAlquotaPartilha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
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
			lblValorBcIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorBcIcms, true, true);
			lblValorBcIcms.setText("Valor BC ICMS UF destino");
			
			txtBcIcmsUfDestino = new Text(compositeValoresOperacInters, SWT.BORDER);
			txtBcIcmsUfDestino.setToolTipText("Valor da Base de Cálculo do ICMS na UF de destino");
			txtBcIcmsUfDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtBcIcmsUfDestino.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					calcularICMSInterestadual();
				}
			});
			formToolkit.adapt(txtBcIcmsUfDestino, true, true);
			
			
			btnEmbutirImpostoBc = new Button(compositeValoresOperacInters, SWT.CHECK);
			formToolkit.adapt(btnEmbutirImpostoBc, true, true);
			btnEmbutirImpostoBc.setText("Embutir Imposto na BC");
			btnEmbutirImpostoBc.setEnabled(false);
			btnEmbutirImpostoBc.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Passes the checkbox state to calcularBcUfDestino, which rebuilds the
					// destination base and recomputes the split.
					calcularBcUfDestino(Button.class.cast(e.getSource()).getSelection());
				}
			});
			
			
			Label lblValorIcmsFCP = new Label(compositeValoresOperacInters, SWT.NONE);
			lblValorIcmsFCP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorIcmsFCP, true, true);
			lblValorIcmsFCP.setText("Valor ICMS do FCP");
			
			// Result fields are read-only. They are filled by NotaFiscalViewModel through their
			// bindings.
			txtValorIcmsFcpDest = new Text(compositeValoresOperacInters, SWT.BORDER);
			txtValorIcmsFcpDest.setToolTipText("Valor do ICMS relativo ao Fundo de Combate à Pobreza (FCP) da UF de destino");
			txtValorIcmsFcpDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtValorIcmsFcpDest.setEnabled(false);
			formToolkit.adapt(txtValorIcmsFcpDest, true, true);
			new Label(compositeValoresOperacInters, SWT.NONE);
			
			
			Label lblValorIcmsUf = new Label(compositeValoresOperacInters, SWT.NONE);
			lblValorIcmsUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorIcmsUf, true, true);
			lblValorIcmsUf.setText("Valor ICMS UF destino");
			
			txtIcmsUfDest = new Text(compositeValoresOperacInters, SWT.BORDER);
			txtIcmsUfDest.setToolTipText("Valor do ICMS Interestadual para a UF de destino, já considerando o valor do ICMS relativo ao FCP");
			txtIcmsUfDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtIcmsUfDest.setEnabled(false);
			formToolkit.adapt(txtIcmsUfDest, true, true);
			new Label(compositeValoresOperacInters, SWT.NONE);
			
			
			Label lblValorIcmsUfRemetente = new Label(compositeValoresOperacInters, SWT.NONE);
			lblValorIcmsUfRemetente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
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
	 * Creates the differentiated taxation tab on demand.
	 * ativarDesativarTabItemTributacaoDiferenciada disposes and recreates it, so its text fields
	 * are new widgets each time and need new bindings.
	 */
	private void tabItemTributacaoDiferenciada() {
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
			lblExplicacaoTribDif2.setText("Eles só serão diferentes nos casos em que a legislação determine a tributação por uma unidade, e a venda seja feita por outra (exemplo: cigarros, tributados por vintena e vendidos por maço).");
			
			
			Label lblEanTributado = new Label(compositeTributacaoDiferenciada, SWT.NONE);
			lblEanTributado.setText("Código de Barras Tributado (EAN)");
			formToolkit.adapt(lblEanTributado, true, true);
			
			txtEanTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
			GridData gdtxtEanTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdtxtEanTrib.widthHint = 200;
			txtEanTrib.setLayoutData(gdtxtEanTrib);
			formToolkit.adapt(txtEanTrib, true, true);
			new Label(compositeTributacaoDiferenciada, SWT.NONE);
			
			
			Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
			lblValorDeTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorDeTributao, true, true);
			lblValorDeTributao.setText("Valor (unit.) de tributação");
			
			// Uses the same decimal places as the main unit value.
			txtValorUnitarioTributario = new MoneyTextField(compositeTributacaoDiferenciada, quantidadeCasas);
			GridData gdtxtValorTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdtxtValorTrib.widthHint = 100;
			txtValorUnitarioTributario.setLayoutData(gdtxtValorTrib);
			formToolkit.adapt(txtValorUnitarioTributario, true, true);
			new Label(compositeTributacaoDiferenciada, SWT.NONE);
			
			
			Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
			lblQuantideParaTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblQuantideParaTributao, true, true);
			lblQuantideParaTributao.setText("Quantidade para tributação");
			
			txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER );
			GridData gdtxtQtdeTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdtxtQtdeTrib.widthHint = 100;
			txtQtdeTrib.setLayoutData(gdtxtQtdeTrib);
			formToolkit.adapt(txtQtdeTrib, true, true);
			new Label(compositeTributacaoDiferenciada, SWT.NONE);
			
			
			Label lblUndDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
			lblUndDeTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblUndDeTributao, true, true);
			lblUndDeTributao.setText("Unidade de tributação");
			
			txtUniTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
			GridData gdtxtUniTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdtxtUniTrib.widthHint = 100;
			txtUniTrib.setLayoutData(gdtxtUniTrib);
			formToolkit.adapt(txtUniTrib, true, true);
			
			new Label(compositeTributacaoDiferenciada, SWT.NONE);
			
			
			// Refreshes the import declaration table after the tab folder has changed.
			tvDeclaracoes.refresh();
			
			
	}

	/**
	 * For companies not under Simples, only CST "51" counts as deferral. For Simples companies,
	 * 300, 400 or 900 count only when CFOPService reports the item's CFOP as a return. No CST
	 * means no deferral.
	 */
	private static boolean isICMSDiferimento(ItemNotaFiscal inf)
	{
		if (inf.getCstIcms() == null)
			return false;
		String cstCodigo = inf.getCstIcms().getCodigo();
		if (!EmpresaHelper.isEmpresaSimplesNacional()) {
			return "51".equals(cstCodigo);
		}
		if (inf.getCfop() != null) {
			CFOPService cfopService = new CFOPService();
			if (cfopService.isDevolucao(inf.getCfop().getCodigo())) {
				if ("300".equals(cstCodigo) || "400".equals(cstCodigo) || "900".equals(cstCodigo))
					return true;
			}
		}
		return false;
	}

	/**
	 * Despite its name this returns nothing; it sets the static flag shared by every instance of
	 * the dialog. A missing CST ICMS sets it to false.
	 */
	private static void isPermitidoAlterarBaseCalculo(ItemNotaFiscal inf)
	{
		// Example: CST "20" sets the shared flag to true, "40" sets it to false.
		List<String> cstsPermitidosAlterarBase = Arrays.asList("900", "00", "10", "20", "30", "51", "70", "90");
		isCstPermiteAlterarBaseIcms = inf.getCstIcms() != null && cstsPermitidosAlterarBase.contains(inf.getCstIcms().getCodigo());
	}

	/**
	 * Enables or disables the deferral section and both value fields together.
	 */
	private void habilitarCamposDiferimento(boolean isEnable)
	{
		sctnDiferimentoIcms.setEnabled(isEnable);
		txtValorIcmsDiferimento.setEnabled(isEnable);
		txtValorIcmsOperacao.setEnabled(isEnable);
	}

	/**
	 * True only for petroleum-derived products with CST "60" whose ANP code
	 * ICombustivelDocumentoFiscal marks for interstate pass-through. It reads the product, the CST
	 * and the fuel record.
	 */
	private boolean isDerivadoPetroleoRepasseIcms()
	{
		if (!itemNotaFiscal.getProduto().isDerivadoPetroleo())
			return false;
		if (!itemNotaFiscal.getCstIcms().getCodigo().equals("60"))
			return false;
		return ICombustivelDocumentoFiscal.isCodigoAnpRepasseInterestadual(itemNotaFiscal.getProduto().getCombustivel().getCodigoAnp());
	}

	/**
	 * All four pass-through fields follow the same test, so they are enabled or disabled together.
	 */
	private void habilitarCamposRepasseIcmsSt()
	{
		boolean isEnable = isDerivadoPetroleoRepasseIcms();
		txtBaseCalculoIcmsStRetRepasse.setEnabled(isEnable);
		txtBaseCalculoIcmsStDestRepasse.setEnabled(isEnable);
		txtValorIcmsStRetRepasse.setEnabled(isEnable);
		txtValorIcmsStDestRepasse.setEnabled(isEnable);
	}

	/**
	 * Uses 2 places when the company has no preferences or when its preference is 0.
	 */
	private void atualizarQuantidadeCasasDecimaisValorUnitario()
	{
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			quantidadeCasas = 2;
			return;
		}

		quantidadeCasas = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
		if (quantidadeCasas.equals(0)) {
			quantidadeCasas = 2;
		}
	}

	/**
	 * Lookup that runs when the code field loses focus. Empty text does nothing. A missing
	 * recipient, an unknown product or a product without NCM stops with a message, and the current
	 * product again changes nothing. A different product resets the discount, fills price and
	 * data, resolves CSTs, sets the base and recalculates.
	 */
	private void buscaProduto()
	{
		if (!txtCodInterno.getText().isEmpty()) {
			try {
				if (notaFiscal.getDestinatario() == null) {
					MessageHelper.createWarningStatus("Não é possível inserir um produto sem um destinatário.");
					return;
				}
				ProdutoService produtoService = new ProdutoService();
				Produto p = produtoService.findByCodigoInternoOrEANGeral(txtCodInterno.getText());
				if (p == null) {
					txtValorUnitario.setText("");
					itemNotaFiscal.setProduto(null);
					setErrorMessage("Produto não encontrado.");
					return;
				}

				if (p.getNcm() == null || p.getNcm().equals("")) {
					NotifierHelper.notifyWarn("Atenção!", "O produto com o código interno (" + p.getCodigoInterno() + ") não possui NCM.");
					txtCodInterno.forceFocus();
					txtCodInterno.selectAll();
					return;
				}

				if (itemNotaFiscal == null)
					return;

				if (itemNotaFiscal.getProduto() != null && p.equals(itemNotaFiscal.getProduto()))
					return;

				txtQtde.selectAll();
				txtQtde.forceFocus();

				if (!p.equals(itemNotaFiscal.getProduto())) {
					itemNotaFiscal.setProduto(p);
					itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);

					PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
					if (promocaoProd != null) {
						// An active promotion applies its discount only when its minimum quantity
						// is reached, e.g. minimum 5 with quantity 6 applies it, quantity 4 keeps
						// 0.
						if (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0)
							itemNotaFiscal.setValorDesconto(promocaoProd.getDescontoValor());
					}

					BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(p.getValorUnitarioComercial());
					txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorArredondado));

					setProdutoItem(p);

					setCstsAliquotasProduto(p, itemNotaFiscal.getNotaFiscal().getDataEmissao());

					txtQtde.forceFocus();
					txtDescProd.setText(p.getDescricao());

					if (p.getInfAdicional() != null) {
						txtInfAdicional.setText(p.getInfAdicional());
					}

					if (itemNotaFiscal.getCstIcms() != null) {
						// Java's && binds tighter than ||, so this reads as (type not "08" and CST
						// "41") or CST "40" or CST "60". Those cases get base 0, every other case
						// gets quantity x unit value.
						if (!itemNotaFiscal.getTipoItem().getCodigo().equals("08")
								&& itemNotaFiscal.getCstIcms().getCodigo().equals("41")
								|| itemNotaFiscal.getCstIcms().getCodigo().equals("40")
								|| itemNotaFiscal.getCstIcms().getCodigo().equals("60")) {
							itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
						} else {
							itemNotaFiscal.setBaseCalcIcms(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade()));
						}

						// Any reduction carried from before is dropped for the new product.
						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);

						ativarSubst(isIcmsSubstituicaoTributaria());
						grupoOperacoesInterestaduais();
					}

					// The sale taxation is built again only to warn when it lacks any of the three
					// CSTs.
					AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal()
							.getDataEmissao(), itemNotaFiscal.getCfop(), itemNotaFiscal.getNotaFiscal().getDestinatario());

					if (trib.getCstIcms() == null || trib.getCstIpi() == null || trib.getCstPisCofins() == null) {

						String encontrouNCM = "\nNão há Parâmetros na (Tabela de NCM) para o NCM: " + itemNotaFiscal.getProduto().getNcm()
								+ (itemNotaFiscal.getProduto().getNumeroExcecao() != null ? " Ex:" + itemNotaFiscal.getProduto().getNumeroExcecao() : "") + ",\n"
								+ itemNotaFiscal.getCfop()
								+ "\n\nNão nos responsabilizaremos pelos CST informados incorretamente!";
						MessageHelper.openWarning(encontrouNCM);
					}

					ativarDesativarTabItemTributacaoDiferenciada();

					calcularValorImpostoNotaSaida(false);
					setErrorMessage(null);

				}
			} catch (NullTributacaoException e1) {
				log.error("Erro ao buscar tributação por NCM", e1);
				NotifierHelper.notifyWarn("Tributação do item", "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.");
				NotifierHelper.notifyErro("Tributação não encontrada", e1.getMessage(), e1);
				// With no taxation found, the note's nature becomes the item's CFOP so
				// calculations have something to run on.
				itemNotaFiscal.setCfop(notaFiscal.getNatureza());
			} catch (Exception ex) {
				log.error("Erro ao adicionar o Produto na Nota Fiscal.", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto.", ex.getMessage(), ExceptionHelper.getStackTrace(ex));

			}
		}
	}

	/**
	 * Handles products from the search dialog and from the constructor. Discount rules and
	 * description run before setProdutoItem, and CSTs are resolved only for products that are not
	 * complements. Base, ST, interstate, the differentiated tab, Simples rate zeroing and the
	 * calculation follow, then editing is released and the bindings are rebuilt.
	 */
	private void selecionarProduto(Produto p)
	{
		try {
			// With no product the dialog closes, but only if the item has none either.
			if (p == null) {
				tratarProdutoNulo();
				return;
			}

			if (itemNotaFiscal == null)
				return;

			// A complement-only product on a note whose finality is not "2" is refused with a
			// message.
			if (isProdutoComplementoIcmsInvalido(p))
				return;

			aplicarPromocaoOuLiquidacao(p);
			atualizarDescricaoProduto(p);
			setProdutoItem(p);

			if (!p.isComplementoIcms()) {
				setCstsAliquotasProduto(p, itemNotaFiscal.getNotaFiscal().getDataEmissao());
			}

			atualizarInformacoesAdicionais(p);
			atualizarBaseCalculoIcms();
			ativarSubstituicaoTributariaSeNecessario();
			grupoOperacoesInterestaduais();
			ativarDesativarTabItemTributacaoDiferenciada();
			ajustarAliquotasParaSimplesNacional();
			calcularValorImpostoNotaSaida(false);

			liberarEdicaoItem();

			if (itemNotaFiscal.getProduto().isComplementoIcms()) {
				bloquearCamposComplemento();
			} else {
				txtQtde.forceFocus();
			}

			validarParametrosTributacao();

			initDataBindings();

		} catch (NullTributacaoException e) {
			tratarNullTributacaoException(e);
		} catch (Exception e) {
			tratarExceptionGenerica(e);
		}
	}

	// Métodos auxiliares

	private void tratarProdutoNulo()
	{
		if (itemNotaFiscal.getProduto() == null)
			close();
	}

	private boolean isProdutoComplementoIcmsInvalido(Produto p)
	{
		if (notaFiscal != null && !notaFiscal.getFinalidade().equalsIgnoreCase("2") && p.isComplementoIcms()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Produto de uso exclusivo para nota complementar de ICMS");
			return true;
		}
		return false;
	}

	/**
	 * A discount is added only when the item has none yet. A promotion applies when its minimum
	 * quantity is met, then a clearance applies its percentage of the commercial price and wins
	 * when both exist. The discount field is locked whenever either one applies.
	 */
	private void aplicarPromocaoOuLiquidacao(Produto p)
	{
		PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
		LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(p);

		if (itemNotaFiscal.getValorDesconto().compareTo(BigDecimal.ZERO) == 0) {
			if (promocaoProd != null) {
				if (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0)
					itemNotaFiscal.setValorDesconto(promocaoProd.getDescontoValor());
			}

			if (liquidacaoProd != null)
				itemNotaFiscal.setValorDesconto(MoneyHelper.calcularValorPercentual(p.getValorUnitarioComercial(), liquidacaoProd.getDescontoPerc()));
		}

		if ((promocaoProd != null && (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0)) || liquidacaoProd != null)
			txtDesconto.setEnabled(false);
	}

	/**
	 * Kit items show as "Kit[code] description", with the code of the constructor's kit preferred
	 * over the item's kit product.
	 */
	private void atualizarDescricaoProduto(Produto p)
	{
		if (itemNotaFiscal.getKitProduto() != null) {
			txtDescProd.setText("Kit[" + (kitProduto != null ? kitProduto.getCodigoInterno() : itemNotaFiscal.getKitProduto().getCodigoInterno()) + "] " + itemNotaFiscal.getProduto().getDescricao());
		} else {
			txtDescProd.setText(p.getDescricao());
		}
	}

	private void atualizarInformacoesAdicionais(Produto p)
	{
		if (p.getInfAdicional() != null) {
			txtInfAdicional.setText(p.getInfAdicional());
		}
	}

	/**
	 * Overwrites the base with unit value x quantity, e.g. 12.50 x 4 = 50.00, without subtracting
	 * any discount.
	 */
	private void atualizarBaseCalculoIcms()
	{
		itemNotaFiscal.setBaseCalcIcms(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
	}

	/**
	 * ST is disabled first and then enabled again when the CST calls for it, so an item without a
	 * CST always ends with ST off.
	 */
	private void ativarSubstituicaoTributariaSeNecessario()
	{
		ativarSubst(false);
		if (itemNotaFiscal.getCstIcms() != null) {
			ativarSubst(isIcmsSubstituicaoTributaria());
		}
	}

	/**
	 * Regime codes SI and SM zero all four rates, ICMS included.
	 */
	private void ajustarAliquotasParaSimplesNacional()
	{
		if (parametrosEmpresaLogada.getRegimeTributario().getCodigo().matches("SI|SM")) {
			itemNotaFiscal.setAliquotaIcms(BigDecimal.ZERO);
			itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
			itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
			itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
		}
	}

	/**
	 * Warns once for each tax whose CST could not be resolved.
	 */
	private void validarParametrosTributacao()
	{
		validarCst(itemNotaFiscal.getCstIcms(), "ICMS");
		validarCst(itemNotaFiscal.getCstIpi(), "IPI");
		validarCst(itemNotaFiscal.getCstPisCofins(), "PIS/COFINS");
	}

	/**
	 * A null CST shows a warning naming CSOSN or CST, depending on the regime.
	 */
	private void validarCst(Object cst, String imposto)
	{
		if (cst == null) {
			String regime = parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST";
			NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de %s deve ser verificado e preenchido manualmente", regime, imposto), 2);
		}
	}

	/**
	 * Missing taxation: the note's nature becomes the CFOP and fills the field, and the item is
	 * flagged as not parameterized so the user enters taxes by hand.
	 */
	private void tratarNullTributacaoException(NullTributacaoException e)
	{
		log.error(e.getMessage(), e);
		itemNotaFiscal.setCfop(notaFiscal.getNatureza());
		txtCfop.setText(notaFiscal.getNatureza().getCodigo());
		itemNotaFiscal.setProdutoNaoParametrizado(true);

		NotifierHelper.notifyWarn("Tributação do item", "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.",
				2);
	}

	private void tratarExceptionGenerica(Exception e)
	{
		log.error(e.getMessage(), e);
		MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e.getMessage(), ExceptionHelper.getStackTrace(e));
	}

	/**
	 * Edit path: fields are filled from the stored item and bindings rebuilt. The edit is marked
	 * as finishing, taxes are recalculated with reduction, and failures are only logged.
	 */
	private void carregarLabels()
	{
		carregarDadosProduto();
		carregarLabelCstIcms();
		carregarLabelCstIpi();
		carregarLabelCstPisCofins();
		carregarLabelBeneficioFiscal();

		initDataBindings();

		isEditandoFinalizandoProduto = true;
		try {
			calcularValorImpostoNotaSaida(true);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Complement items carry no quantity or value: these are zeroed, the product, value, quantity
	 * and discount controls are locked, and the item type is fixed to code "99".
	 */
	private void bloquearCamposComplemento()
	{
		itemNotaFiscal.setValorUnitario(BigDecimal.ZERO);
		itemNotaFiscal.setQuantidade(BigDecimal.ZERO);
		itemNotaFiscal.setValorTotal(BigDecimal.ZERO);

		txtValorUnitario.setEnabled(false);
		txtDesconto.setEnabled(false);
		txtQtde.setEnabled(false);
		btSelecionarProduto.setEnabled(false);
		txtCodInterno.setEnabled(false);
		btnLimpar.setEnabled(false);
		txtDescProd.setEnabled(false);

		itemNotaFiscal.setTipoItem(new TipoItemService().findCodigo("99"));
		comboTipoItem.setEnabled(false);
	}
	
	/**
	 * A null product only clears the code field. Otherwise the price is rounded to two places and
	 * may be replaced by a price table, differentiated taxation data is copied and the type set to
	 * "00". Everything is zeroed for finality "2", and the model is pushed to the widgets.
	 * Failures are logged and rethrown.
	 */
	private void setProdutoItem(Produto produto) throws Exception {
		try {
			if (produto == null) {
				limparCamposProduto();
				return;
			}

			this.itemNotaFiscal.setProduto(produto);
			this.txtCodInterno.setText(produto.getCodigoInterno());
			BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial());
			this.itemNotaFiscal.setValorUnitario(valorArredondado);

			aplicarTabelaPrecoSeNecessario(produto);

			this.itemNotaFiscal.setTributacaoDiferenciada(produto.isTributacaoDiferenciada());
			this.itemNotaFiscal.setTipoItem(new TipoItemService().findCodigo("00"));

			aplicarTributacaoDiferenciada(produto);
			zerarValoresParaFinalidadeComplementar();
			setErrorMessage(null);
			this.bindingContext.updateTargets();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * The note's price table is used when that preference is on. Otherwise the product's default
	 * table is used, and when the product has tables but no default the user is asked to pick one.
	 * With neither preference the rounded commercial price stays.
	 */
	private void aplicarTabelaPrecoSeNecessario(Produto produto) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			TabelaPreco tabelaPreco = this.notaFiscal.getTabelaPreco();
			if (tabelaPreco != null) {
				atualizarValoresComTabelaPreco(produto, tabelaPreco);
			}
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			TabelaPreco tabelaPrecoPadrao = new TabelaPrecoService().getTabelaPrecoPadrao(produto);
			if (tabelaPrecoPadrao == null && !produto.getProdutoTabelasPreco().isEmpty()) {
				tabelaPrecoPadrao = DialogHelper
						.openTabelasPrecoSelectionDialogList(new TabelaPrecoService().findAll(produto), false);
			}
			if (tabelaPrecoPadrao != null) {
				atualizarValoresComTabelaPreco(produto, tabelaPrecoPadrao);
			}
		}
	}

	/**
	 * Total is computed again with the table price, e.g. 8.90 x 3 = 26.70.
	 */
	private void atualizarValoresComTabelaPreco(Produto produto, TabelaPreco tabelaPreco) {
		BigDecimal valorUnitario = TabelaPrecoHelper.calcularValorProduto(produto, tabelaPreco);
		this.itemNotaFiscal.setValorUnitario(valorUnitario);
		this.itemNotaFiscal.setValorTotal(valorUnitario.multiply(this.itemNotaFiscal.getQuantidade()));
	}

	/**
	 * Only products marked as differentiated copy taxed quantity, unit, unit value and EAN into
	 * the item.
	 */
	private void aplicarTributacaoDiferenciada(Produto produto) {
		if (produto.isTributacaoDiferenciada()) {
			this.itemNotaFiscal.setQuantidadeTributada(produto.getQuantidadeTributacao());
			this.itemNotaFiscal.setUnidadeTributado(produto.getUnidadeTributado());
			this.itemNotaFiscal.setValorUnitarioTributado(produto.getValorUnitarioTributado());
			this.itemNotaFiscal.setEanTributado(produto.getEanTributado());
		}
	}

	/**
	 * Finality "2" items start with every quantity, value, rate, tax and the base at 0, so only
	 * the complement values typed later remain.
	 */
	private void zerarValoresParaFinalidadeComplementar() {
		if (!"2".equalsIgnoreCase(this.itemNotaFiscal.getNotaFiscal().getFinalidade())) {
			return;
		}

		this.itemNotaFiscal.setValorUnitario(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorUnitarioTributado(BigDecimal.ZERO);
		this.itemNotaFiscal.setQuantidade(BigDecimal.ZERO);
		this.itemNotaFiscal.setQuantidadeTributada(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorTotal(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaIcms(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaFcp(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorIcms(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorIpi(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorPis(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorCofins(BigDecimal.ZERO);
		this.itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
	}

	private void limparCamposProduto() {
		this.txtCodInterno.setText("");
	}

	private CFOP getCfop(Produto produto) throws Exception {
		// A missing product or one marked as ICMS complement gets no CFOP, which makes
		// setCstsAliquotasProduto return without touching CSTs or rates.
		if (produto == null || produto.isComplementoIcms()) {
			return null;
		}

		// Products that use NCM CSTs take the item's CFOP or the note's nature. The rest go
		// through product parameters, then NCM taxation, then general taxation.
		if (!new ProdutoService().isUtilizarCstNcm(produto)) {
			return obterCfopPorParametro(produto);
		} else {
			return obterCfopPorItemNotaOuNatureza();
		}
	}

	/**
	 * The item's own CFOP wins. Otherwise a product parameter supplies its CFOP, or the nature,
	 * and its base reduction. Failing that NCM or general taxation is tried, and when nothing
	 * matches NullParametroNcmException is thrown with the NCM and exception number.
	 */
	private CFOP obterCfopPorParametro(Produto produto) throws Exception {
		ParametroProduto parametro = ImpostoHelper.parametroProduto(this.itemNotaFiscal.getProduto(),
				this.notaFiscal.getNatureza(), this.notaFiscal.getDestinatario());
		if (this.itemNotaFiscal.getCfop() != null) {
			return this.itemNotaFiscal.getCfop();
		} else if (parametro != null) {
			adicionarReducaoBase();
			return parametro.getCfop() != null ? parametro.getCfop() : this.notaFiscal.getNatureza();
		}

		CFOP cfop = obterCfopPorTributacao(produto);
		if (cfop != null) {
			return cfop;
		}

		log.error("Não encontrado CFOP de tributação para o produto informado");
		throw new NullParametroNcmException(getNcmNumeroExcecao());
	}

	/**
	 * NCM taxation comes first and also copies its base reduction. The company's general taxation
	 * comes next. Null when neither exists.
	 */
	private CFOP obterCfopPorTributacao(Produto produto) throws Exception {
		TributacaoPorNCM tributacao = buscarTributacaoNcm();
		if (tributacao != null) {
			adicionarReducaoBaseNcm();
			return tributacao.getCfop();
		}

		TributacaoGeralEmpresa tributacaoGeral = ImpostoHelper.tributacaoGeralEmpresa(produto,
				this.itemNotaFiscal.getCfop());
		if (tributacaoGeral != null) {
			return tributacaoGeral.getCfop();
		}
		return null;
	}

	/**
	 * NCM taxation is looked up by the item's CFOP, or by the note's nature when the item has
	 * none.
	 */
	private TributacaoPorNCM buscarTributacaoNcm() throws Exception {
		if (this.itemNotaFiscal.getCfop() != null) {
			return ImpostoHelper.tributacaoNcmByCFOP(this.itemNotaFiscal.getProduto(), this.itemNotaFiscal.getCfop());
		} else {
			return ImpostoHelper.tributacaoNcmByCFOP(this.itemNotaFiscal.getProduto(), this.notaFiscal.getNatureza());
		}

	}

	/**
	 * Null only when both the item's CFOP and the note's nature are missing.
	 */
	private CFOP obterCfopPorItemNotaOuNatureza() {
		if (this.itemNotaFiscal.getCfop() == null && this.itemNotaFiscal.getNotaFiscal().getNatureza() == null) {
			log.error("CFOP não encontrado para consulta da tributação!");
			return null;
		}
		return this.itemNotaFiscal.getCfop() != null ? this.itemNotaFiscal.getCfop()
				: this.itemNotaFiscal.getNotaFiscal().getNatureza();
	}

	/**
	 * Empty when the item has no product, otherwise the NCM with exception number used in the
	 * exception message.
	 */
	private String getNcmNumeroExcecao() {
		return this.itemNotaFiscal.getProduto() != null ? this.itemNotaFiscal.getProduto().getNcmNumeroExcecao() : "";
	}

	/**
	 * Returns at once, item untouched, when no CFOP resolves. Otherwise getCfop runs again to
	 * build the sale taxation and the CSTs and rates are copied into the item. When the taxation
	 * has a product the CST fields, ST data and CFOP are filled, otherwise every tax field is
	 * cleared. Regime handling, the base-edit flag and the rebind always follow.
	 */
	private void setCstsAliquotasProduto(Produto produto, Date vigencia) throws Exception {
		if (getCfop(produto) == null) {
			return;
		}

		AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, vigencia,
				getCfop(produto), this.itemNotaFiscal.getNotaFiscal().getDestinatario());
		ImpostoHelper.setCstsAliquotasProduto(trib, this.itemNotaFiscal);

		if (trib.getProduto() != null) {
			atualizarCamposTributarios();
			ImpostoHelper.carregarSubstTribt(this.itemNotaFiscal);
			definirCfopSeNulo();
		} else {
			limparCamposTributarios();
		}

		verificarRegimeTributario();
		isPermitidoAlterarBaseCalculo(this.itemNotaFiscal);
		initDataBindings();
	}

	private void atualizarCamposTributarios() {
		this.txtCstIcms.setText(formatarCst(this.itemNotaFiscal.getCstIcms()));
		this.txtCstIpi.setText(formatarCst(this.itemNotaFiscal.getCstIpi()));
		this.txtCstPisCofins.setText(formatarCst(this.itemNotaFiscal.getCstPisCofins()));
	}

	/**
	 * "code - description", or empty text for a null CST.
	 */
	private String formatarCst(CST cst) {
		return cst != null ? new StringBuilder().append(cst.getCodigo()).append(" - ").append(cst.getDescricao())
				.toString() : "";
	}

	/**
	 * Falls back to the note's nature when the item has no CFOP, then shows the code.
	 */
	private void definirCfopSeNulo() {
		if (this.itemNotaFiscal.getCfop() == null) {
			this.itemNotaFiscal.setCfop(this.notaFiscal.getNatureza());
		}
		this.txtCfop.setText(this.itemNotaFiscal.getCfop().getCodigo());
	}

	private void limparCamposTributarios() {
		this.txtCstIcms.setText("");
		this.txtCstIpi.setText("");
		this.txtCstPisCofins.setText("");
		this.txtBeneficioFiscal.setText("");
		this.txtCfop.setText("");
	}

	/**
	 * Outside SI and SM the benefit label is reloaded. Under SI or SM the IPI, PIS and COFINS
	 * rates are zeroed while the ICMS rate is kept.
	 */
	private void verificarRegimeTributario() {
		String regimeTributario = this.parametrosEmpresaLogada.getRegimeTributario().getCodigo();
		if (!"SI".equals(regimeTributario) && !"SM".equals(regimeTributario)) {
			carregarLabelBeneficioFiscal();
		} else {
			this.itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
			this.itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
			this.itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of the dialog in pixels.
		return new Point(1098, 729);
	}

	/**
	 * A cancelled search (null) is ignored. Otherwise the CST is stored, the base may be reset for
	 * 90 or 900, and the label and ST state are refreshed. The notice guard is cleared so this
	 * calculation may warn, and for companies not under Simples the product's benefit is kept only
	 * when this CST allows it. Errors are only logged.
	 */
	protected void atualizarCstIcms(CST icms) {
		try {
			if (icms == null) {
				return;
			}

			this.itemNotaFiscal.setCstIcms(icms);

			validarBaseCalculoIcms(icms);

			carregarLabelCstIcms();

			isFechandoDialog = false;
			calcularValorImpostoNotaSaida(false);
			isICMSDiferimento(this.itemNotaFiscal);

			if (!EmpresaHelper.isEmpresaSimplesNacional()) {
				atualizarBeneficioFiscal(icms);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * CST 90 or 900 without a manual base gets quantity x unit value, e.g. 3 x 20.00 = 60.00.
	 */
	private void validarBaseCalculoIcms(CST icms) {
		String codigoCst = icms.getCodigo();
		boolean isCst90Ou900 = "900".equals(codigoCst) || "90".equals(codigoCst);

		if (isCst90Ou900 && !alteradoBaseIcmsManualmente) {
			this.itemNotaFiscal
					.setBaseCalcIcms(this.itemNotaFiscal.getQuantidade().multiply(this.itemNotaFiscal.getValorUnitario()));
		}
	}

	/**
	 * The product's benefit code is kept only when ParametroBeneficioFiscalService allows it for
	 * this CST, otherwise it is removed from the item.
	 */
	private void atualizarBeneficioFiscal(CST icms) {
		String codigoBeneficioFiscal = this.itemNotaFiscal.getProduto().getCodigoBeneficioFiscal();
		ParametroBeneficioFiscalService beneficioService = new ParametroBeneficioFiscalService();

		if (beneficioService.isPermitidoBeneficioForCstIcms(codigoBeneficioFiscal, icms)) {
			this.itemNotaFiscal.setCodigoBeneficioFiscal(codigoBeneficioFiscal);
		} else {
			this.itemNotaFiscal.setCodigoBeneficioFiscal(null);
		}

		carregarLabelBeneficioFiscal();
	}

	protected void atualizarCstIpi(CST ipi) {
		try {
			if (ipi != null) {
				this.itemNotaFiscal.setCstIpi(ipi);
				carregarLabelCstIpi();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	protected void atualizarCstPisCofins(CST pis) {
		try {
			if (pis != null) {
				this.itemNotaFiscal.setCstPisCofins(pis);
				carregarLabelCstPisCofins();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

	}


	/**
	 * A null benefit, such as a cancelled search, leaves the item's code and text unchanged.
	 */
	protected void atualizarBeneficioFiscal(ParametroBeneficioFiscal beneficio) {
		try {
			if (beneficio != null) {
				this.itemNotaFiscal.setCodigoBeneficioFiscal(beneficio.getCodigo());
				carregarLabelBeneficioFiscal();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Two decimals in the default locale, e.g. 3.14159 gives "3.14", or "3,14" when the default
	 * locale uses a comma.
	 */
	public String formatarDouble(double valor) {
		return String.format("%.2f", valor);

	}

	/**
	 * Returns the live item the dialog edited, the same object passed to the edit constructor.
	 */
	public ItemNotaFiscal getItemNotaFiscal() {
		return this.itemNotaFiscal;
	}

	/**
	 * Central recalculation. A null flag counts as false. It may show the notice, then returns
	 * early without an item, product or CFOP. Otherwise it may suggest a base, runs the Simples or
	 * other-regime path through ImpostoHelper, zeroes the base for CSTs 02, 15, 53 and 61 unless
	 * the zeroing rule is on, and updates labels and widgets. Exceptions are logged and rethrown.
	 */
	private void calcularValorImpostoNotaSaida(Boolean calcularNovamenteICMSComRed) throws Exception {
		try {
			calcularNovamenteICMSComRed = calcularNovamenteICMSComRed != null && calcularNovamenteICMSComRed;
			isPermitidoAlterarBaseCalculo(itemNotaFiscal);

			// The notice appears when the CST allows base editing and no guard is active.
			// Afterwards the guard is set here, so later calls stay quiet until a handler clears
			// it.
			if (isCstPermiteAlterarBaseIcms && !isFechandoDialog) {
				NotifierHelper.notifyWarnShortier("Atenção", "Os valores de impostos do produto podem ter sido atualizados. Verifique!");
				isCstPermiteAlterarBaseIcms = false;
				isFechandoDialog = true;
			}

			// Without a product or CFOP nothing is calculated, so an empty dialog keeps its
			// current values.
			if (itemNotaFiscal == null || itemNotaFiscal.getProduto() == null || this.itemNotaFiscal.getCfop() == null) {
				return;
			}

			sugerirBaseCalculoParaCst();

			if (isSimplesNacional()) {
				calcularImpostoSimplesNacional(calcularNovamenteICMSComRed);
			} else {
				calcularImpostoLucroRealPresumido(calcularNovamenteICMSComRed);
			}

			aplicarRegrasCst();

			atualizarCampos();

			if (bindingContext != null) {
				bindingContext.updateTargets();
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	private boolean isSimplesNacional() {
		String regime = parametrosEmpresaLogada.getRegimeTributario().getCodigo();
		return Arrays.asList("SI", "SM").contains(regime);
	}

	// Suggests the ICMS base (quantity x unit value) for CST 90/900 while the screen is first opening
	private void sugerirBaseCalculoParaCst() {
		// Reads the item's CST code, so a CST must be present. The base becomes quantity x unit
		// value only while it is automatic and during the first two suggestions.
		if (Arrays.asList("900", "90").contains(itemNotaFiscal.getCstIcms().getCodigo())
				&& !alteradoBaseIcmsManualmente && contadorAberturaTela <= 1) {
			itemNotaFiscal.setBaseCalcIcms(itemNotaFiscal.getQuantidade().multiply(itemNotaFiscal.getValorUnitario()));
			contadorAberturaTela++;
		}
	}

	/**
	 * Simples path. The listed CFOPs and returns open the base field. Petroleum products get CST
	 * "61" and the typed base, and code "9999" also uses the typed base and keeps it editable. A
	 * pending reset uses the original base when non-zero, otherwise the current one. In every
	 * other case ImpostoHelper gets a null base.
	 */
	private void calcularImpostoSimplesNacional(Boolean calcularNovamenteICMSComRed) throws Exception {
		// CFOPs de remessa/retorno e outras saídas permitem editar a base de cálculo
		List<String> cfops = Arrays.asList("5913", "5916", "6913", "6916", "5949", "6949");
		if (cfops.contains(itemNotaFiscal.getCfop().getCodigo())
				|| new CFOPService().isDevolucao(itemNotaFiscal.getCfop().getCodigo())) {
			txtBaseCalc.setEditable(true);
		}

		if (itemNotaFiscal.getProduto().isDerivadoPetroleo()) {
			itemNotaFiscal.setCstIcms(new CSTService().findByCodigo("61", "ICMS"));
			// The typed base is parsed in Brazilian notation, e.g. "1.500,00" becomes 1500.00.
			calcularImpostoNota(new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",", ".")),
					calcularNovamenteICMSComRed);
			btSelecionarIcms.setEnabled(true);
			txtCstIcms.setEnabled(true);
		} else if (itemNotaFiscal.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
			calcularImpostoNota(new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",", ".")),
					calcularNovamenteICMSComRed);
			txtBaseCalc.setEditable(true);
		} else if (resetarBaseCalculo) {
			itemNotaFiscal.setReducaoBaseIcmsJaAplicado(false);
			BigDecimal base = itemNotaFiscal.getBaseCalcIcmsOriginal().compareTo(BigDecimal.ZERO) != 0
					? itemNotaFiscal.getBaseCalcIcmsOriginal() : itemNotaFiscal.getBaseCalcIcms();
			calcularImpostoNota(base, calcularNovamenteICMSComRed);
			resetarBaseCalculo = false;
		} else {
			calcularImpostoNota(null, calcularNovamenteICMSComRed);
		}
	}

	/**
	 * The automatic base is used (null, or the original on reset) unless the product is "9999",
	 * the item allows base editing or the user changed the base. In those cases the typed base is
	 * parsed, used once, and the manual flag is cleared.
	 */
	private void calcularImpostoLucroRealPresumido(Boolean calcularNovamenteICMSComRed) throws Exception {
		if (!itemNotaFiscal.getProduto().getCodigoInterno().equalsIgnoreCase("9999")
				&& !itemNotaFiscal.isEditarBaseCalculoIcms() && !alteradoBaseIcmsManualmente) {
			if (resetarBaseCalculo) {
				calcularImpostoNota(itemNotaFiscal.getBaseCalcIcmsOriginal(), calcularNovamenteICMSComRed);
				resetarBaseCalculo = false;
			} else {
				calcularImpostoNota(null, calcularNovamenteICMSComRed);
			}
		} else {
			// base de cálculo informada manualmente no campo
			calcularImpostoNota(new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",", ".")),
					calcularNovamenteICMSComRed);
			alteradoBaseIcmsManualmente = false;
		}
	}

	/**
	 * Single call into ImpostoHelper shared by both regime paths, with a null base letting the
	 * helper choose the base itself.
	 */
	private void calcularImpostoNota(BigDecimal baseCalculo, Boolean calcularNovamenteICMSComRed) throws Exception {
		ImpostoHelper.calcularImpostoNota(itemNotaFiscal, baseCalculo, calcularNovamenteICMSComRed);
	}

	/**
	 * CSTs 02, 15, 53 and 61 carry no ICMS base, so both the base and the original are zeroed
	 * unless the user's zeroing rule is on.
	 */
	private void aplicarRegrasCst() {
		if (itemNotaFiscal.getCstIcms() != null
				&& Arrays.asList("02", "15", "53", "61").contains(itemNotaFiscal.getCstIcms().getCodigo())
				&& !itemNotaFiscal.isRegraZerarBaseCalculo()) {
			itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
			itemNotaFiscal.setBaseCalcIcmsOriginal(BigDecimal.ZERO);
		}
	}

	/**
	 * Formats every tax as Brazilian currency, with null shown as 0. It also shows the CFOP
	 * description and net value = total - discount, e.g. 100.00 - 15.00 = 85.00. The item's
	 * base-edit flag is cleared last.
	 */
	private void atualizarCampos() {
		NumberFormat ci = NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL);
		txtValorIcms.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIcms())));
		txtValorIpi.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIpi())));
		txtValorPisCofins.setText(ci.format(getOrDefault(itemNotaFiscal.getValorPis())));
		txtValorCofins.setText(ci.format(getOrDefault(itemNotaFiscal.getValorCofins())));
		lblValorIcmsStF.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIcmsST())));
		lblValorFcp.setText(ci.format(getOrDefault(itemNotaFiscal.getValorFcp())));
		lblValorIpiDevolvido.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIpiDevolvido())));
		txtDescCfop.setText(itemNotaFiscal.getCfop().getDescricao());
		txtValorLiquido.setText(ci.format(itemNotaFiscal.getValorTotal().subtract(itemNotaFiscal.getValorDesconto())));
		itemNotaFiscal.setEditarBaseCalculoIcms(false);
	}

	private BigDecimal getOrDefault(BigDecimal value) {
		return value != null ? value : BigDecimal.ZERO;
	}

	/**
	 * Checks run in order and the first failure returns with the dialog still open. An empty IPI
	 * field clears the IPI CST, and companies that do not send IPI get CST "99". Quantity,
	 * discount, stock, relief, ValidatorHelper, CEST, ST modality, scale and purchase-order item
	 * follow. Import costs are added, taxes recalculated, and the minimum-value check decides
	 * closing.
	 */
	@Override
	protected void okPressed()
	{
		try {
			isFechandoDialog = true;
			if(txtCstIpi.getText().isEmpty()) {
				itemNotaFiscal.setCstIpi(null);
			}
			
			if(EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi() && itemNotaFiscal.getCstIpi() == null) {
				itemNotaFiscal.setCstIpi(new CSTService().findByCodigo("99", "IPI"));
			}
			
			if(!notaFiscal.isNotaComplementarICMS()) {
				// The discount must stay below unit value x quantity, e.g. 10.00 x 2 = 20.00, so
				// 20.00 or more is rejected. The check runs only when the unit value is above 0.
				if(itemNotaFiscal.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
					new ErroDialog("A quantidade do item não pode ser ZERO").open();
					return;
				}
				if(itemNotaFiscal.getValorUnitario().compareTo(BigDecimal.ZERO) > 0 && 
						itemNotaFiscal.getValorDesconto() != null &&
						itemNotaFiscal.getValorDesconto().compareTo(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade())) >= 0) {
					setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
					return;
				} 
			}
			EntityManagerHelper.refresh(itemNotaFiscal.getProduto());
			
			// Outbound, non-accounting notes check stock, reserved stock and minimum stock against
			// the note's total for this product and kit, plus this item's quantity when the item
			// is new.
			if(!itemNotaFiscal.getNotaFiscal().isEntrada() && !notaFiscal.isContabil()) {
				BigDecimal qtdVenda = NotaFiscalViewModel.getQuantidadeProdutoVenda(notaFiscal, itemNotaFiscal.getProduto(), itemNotaFiscal.getKitProduto());
				if(!shouldCarregar) {
					qtdVenda = qtdVenda.add(itemNotaFiscal.getQuantidade());
				}
				if(!ValidatorHelper.validarEstoqueProduto(itemNotaFiscal.getProduto(), qtdVenda)) {
					return;
				}
				
				if(!ValidatorHelper.validarEstoqueReservadoProduto(itemNotaFiscal.getProduto(), qtdVenda)) {
					return;
				}
				
				if(!ValidatorHelper.validarEstoqueMinimo(itemNotaFiscal.getProduto(), qtdVenda)) {
					return;
				}
			}
			
			// Under the same conditions, all three stock checks run again with this item's
			// quantity alone.
			if(!notaFiscal.isContabil() && !itemNotaFiscal.getNotaFiscal().isEntrada()) {
				if(!ValidatorHelper.validarEstoqueProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getQuantidade())) {
					return;
				}
				if(!ValidatorHelper.validarEstoqueReservadoProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getQuantidade())) {
					return;
				}
				if(!ValidatorHelper.validarEstoqueMinimo(itemNotaFiscal.getProduto(), itemNotaFiscal.getQuantidade())) {
					return;
				}
			}
			
			// A null relief value counts as 0, so any reason other than "00" without a value is
			// refused.
			if(itemNotaFiscal.getValorDesoneracaoIcms() == null) {
				itemNotaFiscal.setValorDesoneracaoIcms(BigDecimal.ZERO);
			}
			
			if(!itemNotaFiscal.getMotivoDesoneracao().equals("00") && itemNotaFiscal.getValorDesoneracaoIcms().compareTo(BigDecimal.ZERO) == 0) {
				new ErroDialog("O motivo da desoneração deve ser informado").open();
				return;
			}
			
			ValidatorHelper.validar(itemNotaFiscal);
			
			// From the technical-note date, items without ICMS sharing need a CEST when the CST is
			// in the ST list, or when it is "90" or empty with ICMS ST above 0.
			if( ImpostoHelper.isLiberadoNotaTecnica(itemNotaFiscal.getNotaFiscal().getDataEmissao()) && !itemNotaFiscal.isItemNotaComIcmsPartilha() && 
					( (Arrays.asList("10","30","60","70","201","202","203","500")).contains(itemNotaFiscal.getCstIcms().getCodigo()) ||
							(Arrays.asList("90","").contains(itemNotaFiscal.getCstIcms().getCodigo()) && itemNotaFiscal.getValorIcmsST().compareTo(BigDecimal.ZERO) > 0 ) ) 
					&&(itemNotaFiscal.getProduto().getCest() == null || itemNotaFiscal.getProduto().getCest().isEmpty())) {
				new ErroDialog("Produto não possui CEST. Verifique o cadastro do produto!\nPara operações de ICMS ST é obrigatório informar o CEST").open();
				return;
			}
			
			// ST CSTs without a modality are refused and tab index 2, the substitution tab, is
			// selected.
			if(((Arrays.asList("10","30","201","202","203")).contains(itemNotaFiscal.getCstIcms().getCodigo())) 
					&& itemNotaFiscal.getModalidadeBCST() == null) {
				new ErroDialog("Para operações de ICMS de substituição tributária é nescessário informar \n"
						+ "a modalidade de determinação da base de cálculo do ICMS ST.").open();
				tabFolder.setSelection(2);
				return;
			}
			
			// Relevant-scale items need a CEST, and scale NAO also needs a valid manufacturer
			// CNPJ. An invalid CNPJ only moves focus to the field.
			if(itemNotaFiscal.isIndicadorEscalaRelevante()) {
				if(itemNotaFiscal.getProduto().getCest() == null || itemNotaFiscal.getProduto().getCest().isEmpty()) {
					new ErroDialog("Produto não possui CEST. Verifique o cadastro do produto!\nQuando informado a produção em escala relevante é obrigatório informar o CEST").open();
					return;
				}
				if(itemNotaFiscal.getProducaoEscalaRelevante().equals(ProducaoEscalaRelevanteEnum.NAO) 
						&& !ValidatorHelper.isCnpjValido(itemNotaFiscal.getCnpjFabricante())) {
					txtCnpjFabricante.forceFocus();
					return;
				}
			}
			
			// A purchase order number requires an item number that is neither empty nor "0".
			if(StringUtils.isNotBlank(itemNotaFiscal.getNumeroPedidoCompra())) {
				if(itemNotaFiscal.getItemPedidoCompra() == null) {
					new ErroDialog("Informe o número do item do pedido de compra").open();
					return;
				}
				if(itemNotaFiscal.getItemPedidoCompra().isEmpty() || itemNotaFiscal.getItemPedidoCompra().equals("0")) {
					new ErroDialog("Informe um número válido, superior a '0', para o item do pedido de compra").open();
					return;
				}
			}
			
			// Runs once per item thanks to the calculado flag. For each import declaration, other
			// values grow by AFRMM + customs expenses + IOF + II - the sum of addition discounts,
			// e.g. 10 + 20 + 5 + 100 - 15 = 120.
			if(!itemNotaFiscal.getCalculado()) {
				for (DeclaracaoImportacao di : itemNotaFiscal.getDeclaracoesImportacao()) {
					BigDecimal descAdicao = BigDecimal.ZERO;
					for (Adicao adi : di.getAdicoes()) {
						descAdicao = descAdicao.add(adi.getValorDesconto());
					}
					itemNotaFiscal.setValorOutros(itemNotaFiscal.getValorOutros().add(di.getValorAFRMM().add(di.getValorDespesaAduaneira().add(di.getValorIOF().add(di.getValorII().subtract(descAdicao))))));
				}
				itemNotaFiscal.setCalculado(true);
			}
			
			// Marks the edit as finishing before the last recalculation.
			isEditandoFinalizandoProduto = true;
			
			calcularValorImpostoNotaSaida(false);
			isFechandoDialog = false;
		} catch (ValidationException e) {
			// Validation messages open an error dialog and other errors a notification. Both move
			// focus to the button bar and keep the dialog open.
			new ErroDialog(e.getMessage()).open();
			buttonBar.setFocus();
			return;
		} catch (Exception e) {
			NotifierHelper.notifyErro("Ocorreu um erro ao adicionar o produdo", "Não foi possível adicionar o produto: ", e);
			buttonBar.setFocus();
			return;
		}
		// The description is trimmed before the minimum-value check. Only a passing check closes
		// the dialog with OK.
		itemNotaFiscal.setDescricaoProduto(itemNotaFiscal.getDescricaoProduto().trim());
		if(NotaFiscalViewModel.validarItemValorAbaixoMinimo(itemNotaFiscal)) {
			super.okPressed();
		} else {
			NotifierHelper.notifyErro("Valor abaixo do permitido", "Por favor, altere o valor ou digite a senha");
			return;
		}		
	}
	/**
	 * ST applies to CSTs in the set below, including an empty code, to CST "90" on finality "4",
	 * and to 60 or 500 on finality "1" for a recipient that is not a final consumer. Reads the
	 * item's CST, so one must be present.
	 */
	private boolean isIcmsSubstituicaoTributaria() {
		String cstCodigo = itemNotaFiscal.getCstIcms().getCodigo();
		String finalidade = notaFiscal.getFinalidade();

		// CSTs que sempre indicam substituição tributária
		Set<String> cstSubstituicaoTributaria = new HashSet<>(Arrays.asList("10", "30", "60", "70", "201", "202", "203", "500", "900", ""));

		if (cstSubstituicaoTributaria.contains(cstCodigo)) {
			return true;
		}

		// CST 90 é tributável se a finalidade for 4
		if ("90".equals(cstCodigo) && "4".equals(finalidade)) {
			return true;
		}

		// Para CSTs 60 e 500 na finalidade 1 para contribuinte
		Set<String> cstEntrada = new HashSet<>(Arrays.asList("60", "500"));

		if (cstEntrada.contains(cstCodigo) && "1".equals(finalidade) && !notaFiscal.isConsumidorFinalBoolean()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Enables or disables every ST control. For new items only, it also applies the finality
	 * defaults, loads ST data, applies same-state rates, zeroes all ST values when ST is off and
	 * rebinds. Reads the item's CST.
	 */
	private void ativarSubst(boolean ativar) {
		for (Control control : compositeSubstTributria.getChildren()) {
			control.setEnabled(ativar);
		}

		// The edit path skips these defaults so the stored ST values of an existing item are not
		// replaced.
		if (!shouldCarregar) {
			String finalidade = notaFiscal.getFinalidade();
			String cstCodigo = itemNotaFiscal.getCstIcms().getCodigo();

			if ("4".equals(finalidade) && ("90".equals(cstCodigo)) ) {
				processarFinalidadeQuatro();
			}

			if ("1".equals(finalidade) && !notaFiscal.isConsumidorFinalBoolean() 
					&& (Arrays.asList("60","500")).contains(cstCodigo)) {
				processarFinalidadeUm();
			}

			ImpostoHelper.carregarSubstTribt(itemNotaFiscal);

			substituicaoTributariaInterestadual(itemNotaFiscal.getNotaFiscal());

			if (!ativar) {
				zeraSubTributaria();
			}

			initDataBindings();
		}
	}

	/**
	 * Finality "4" with CST "90": modality index 4, code "4", with MVA rate 0 and the rate field
	 * open.
	 */
	private void processarFinalidadeQuatro() {
		comboModalidadeBc.select(4);
		itemNotaFiscal.setModalidadeBCST("4");

		itemNotaFiscal.setAliquotaMva(BigDecimal.ZERO);

		txtAliquotaMVA.setEnabled(true);
	}

	/**
	 * Finality "1" with CST 60 or 500 to a recipient that is not a final consumer: modality index
	 * 3, code "3".
	 */
	private void processarFinalidadeUm() {
		comboModalidadeBc.select(3);
		itemNotaFiscal.setModalidadeBCST("3");
	}
	
	/**
	 * The current tab is always disposed and rebuilt only for differentiated items. The rebind
	 * then attaches bindings to the new fields.
	 */
	private void ativarDesativarTabItemTributacaoDiferenciada(){
		if ((tbtmTributaoDiferenciada != null) && (!tbtmTributaoDiferenciada.isDisposed())) {
			tbtmTributaoDiferenciada.dispose();
		}
		if (this.itemNotaFiscal.isTributacaoDiferenciada()) {
			tabItemTributacaoDiferenciada();
		}
		initDataBindings();
	}
    

    /**
     * The scale combo follows the checkbox. The CNPJ field opens only when the box is ticked and
     * the item's scale is NAO.
     */
    private void liberarEdicaoEscalaRelevante() {
    	cvEscalaRelevante.getCombo().setEnabled(btnIndicadorEscalaRelevante.getSelection());
    	txtCnpjFabricante.setEnabled(btnIndicadorEscalaRelevante.getSelection() && itemNotaFiscal.getProducaoEscalaRelevante().equals(ProducaoEscalaRelevanteEnum.NAO));
    }
    
    /**
     * Interstate fields open when the item has ICMS sharing and either the company is not under
     * Simples or the recipient is not marked as a non-contributor. Rates are then filled or
     * zeroed, bindings rebuilt and the split recomputed.
     */
    private void grupoOperacoesInterestaduais(){
    	
        boolean habilitarCampos = itemNotaFiscal.isItemNotaComIcmsPartilha() && ( !EmpresaHelper.isEmpresaSimplesNacional() || !ContribuicaoICMSEnum.NAO_CONTRIBUINTE.equals(notaFiscal.getDestinatario().getContribuicaoIcms()) );
        setCamposHabilitados(habilitarCampos);
        
        BigDecimal aliquotaInter = calcularAliquotaInterestadual();
        if (habilitarCampos) {
            configurarCamposHabilitados(aliquotaInter);
        } else {
            configurarCamposDesabilitados();
        }
        initDataBindings();
        calcularICMSInterestadual();
    }

    
	
    private void setCamposHabilitados(boolean habilitar) {
    	txtAliquotaInternaUfDest.setEnabled(habilitar);
    	txtPercFcp.setEnabled(habilitar);
    	btnEmbutirImpostoBc.setEnabled(habilitar);
    	txtBcIcmsUfDestino.setEnabled(habilitar);
    	
    }

    /**
     * Imported goods get a fixed 4.00. Otherwise EstadoService gives the rate between the
     * emitter's and the recipient's states.
     */
    private BigDecimal calcularAliquotaInterestadual() {
        if (itemNotaFiscal.getProduto().getOrigemMercadoria().isImportacao()) {
            return new BigDecimal("4.00");
        } else {
            return EstadoService.aliquotaInterestadual(notaFiscal.getEmitente().getMunicipio().getEstado(), notaFiscal.getDestinatario().getMunicipio().getEstado());
        }
    }
    

    /**
     * Share = destination internal rate - interstate rate, e.g. 17.00 - 12.00 = 5.00. A missing
     * destination rate becomes 17.00 first, and a missing destination base takes the unit value.
     */
    private void configurarCamposHabilitados(BigDecimal aliquotaInter) {
        itemNotaFiscal.setAliquotaIcmsInter(aliquotaInter);
        
        if(itemNotaFiscal.getAliquotaInternaUfDest() == null || itemNotaFiscal.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0){
        	itemNotaFiscal.setAliquotaInternaUfDest(new BigDecimal("17.00"));
        }
        
        itemNotaFiscal.setPercIcmsInterPart(itemNotaFiscal.getAliquotaInternaUfDest().subtract(aliquotaInter));
        
        if (itemNotaFiscal.getValorBCIcmsUfDest() == null || itemNotaFiscal.getValorBCIcmsUfDest().compareTo(BigDecimal.ZERO) == 0) {
            itemNotaFiscal.setValorBCIcmsUfDest(itemNotaFiscal.getValorUnitario());
        }
    }
    
    

    /**
     * With sharing off, rates, base and values are 0 and the share is set to 100.00.
     */
    private void configurarCamposDesabilitados() {
        itemNotaFiscal.setAliquotaIcmsInter(BigDecimal.ZERO);
        itemNotaFiscal.setAliquotaInternaUfDest(BigDecimal.ZERO);
        itemNotaFiscal.setValorBCIcmsUfDest(BigDecimal.ZERO);
        itemNotaFiscal.setPercIcmsInterPart(new BigDecimal("100.00"));
        itemNotaFiscal.setValorIcmsUfDest(BigDecimal.ZERO);
        itemNotaFiscal.setValorIcmsUfRemet(BigDecimal.ZERO);
    }
    
    /**
     * Only for same-state notes: ST origin rate 17.00, and destination rate 4.00 for imported
     * goods or the state-pair rate otherwise.
     */
    private void substituicaoTributariaInterestadual(NotaFiscal nota) {
    	if( !nota.isMesmoUfDestinatarioEmitente())
    		return;
    	
    	itemNotaFiscal.setAliquotaIcmsST(new BigDecimal("17.00"));
    	
    	if(itemNotaFiscal.getProduto().getOrigemMercadoria().isImportacao())
    		itemNotaFiscal.setAliquotaIcmsSTDestino(new BigDecimal("4.00"));
    	else
    		itemNotaFiscal.setAliquotaIcmsSTDestino(EstadoService.aliquotaInterestadual(itemNotaFiscal.getNotaFiscal().getEmitente().getMunicipio().getEstado(), itemNotaFiscal.getNotaFiscal().getDestinatario().getMunicipio().getEstado()));
    	
    	initDataBindings();
    }
    
    
    /**
     * Base = unit value, plus the amount MoneyHelper.calcularValorPercentual derives from it and
     * the destination rate when embedding is ticked. The split is then recomputed.
     */
    private void calcularBcUfDestino(boolean embutir){
    	BigDecimal baseCalculo = itemNotaFiscal.getValorUnitario();
    	if(embutir){
    		BigDecimal aliquota = itemNotaFiscal.getAliquotaInternaUfDest();
    		baseCalculo = baseCalculo.add(MoneyHelper.calcularValorPercentual(baseCalculo, aliquota));
    	}
    	itemNotaFiscal.setValorBCIcmsUfDest(baseCalculo);
    	calcularICMSInterestadual();
    }

	/**
	 * Skipped for Simples companies selling to a recipient marked as a non-contributor. Everyone
	 * else gets NotaFiscalViewModel's split and a rebind.
	 */
	public void calcularICMSInterestadual() {    	 
		 if (!EmpresaHelper.isEmpresaSimplesNacional() || !notaFiscal.getDestinatario().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
			 NotaFiscalViewModel.calcularICMSInterestadual(itemNotaFiscal);
			 initDataBindings();
		 }
	}
	
	/**
	 * ST value from ImpostoHelper, shown in the totals label. Errors open a popup with the stack
	 * trace.
	 */
	public void calcularValorIcmsSt() {
		try {
			ImpostoHelper.calcularValorIcmsSt(itemNotaFiscal);
			lblValorIcmsStF.setText( NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format( itemNotaFiscal.getValorIcmsST() ) );
			initDataBindings();
		} catch (Exception e1) {
			log.error(e1.getMessage());
			MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}
	
	/**
	 * Destination ICMS from ImpostoHelper. The ST label is refreshed because that value may
	 * change.
	 */
	private void calcularIsmsDestinatario() {
		ImpostoHelper.calcularIcmsDestinatario(itemNotaFiscal);
		lblValorIcmsStF.setText( NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format( itemNotaFiscal.getValorIcmsST() ) );
		initDataBindings();
	}
	
	/**
	 * Edit path: reads code, value and CFOP from the stored item, so a product and a CFOP must be
	 * present.
	 */
	private void carregarDadosProduto() {
		txtCodInterno.setText( itemNotaFiscal.getProduto().getCodigoInterno() );
		txtValorUnitario.setText( FormatterHelper.getDecimalFormatDuasCasas().format( itemNotaFiscal.getValorUnitario() ) );
		txtCfop.setText( itemNotaFiscal.getCfop().getCodigo() );
		txtDescCfop.setText( itemNotaFiscal.getCfop().getDescricao() );
		
		initDataBindings();
	}
	
	/**
	 * Besides the label, ST controls follow the CST, so loading an item also restores ST state.
	 */
	private void carregarLabelCstIcms() {
		CST icms = itemNotaFiscal.getCstIcms();
		if (icms != null) {
			String codigo = icms.getCodigo();
			txtCstIcms.setText(codigo + " - " + icms.getDescricao());
			ativarSubst(isIcmsSubstituicaoTributaria());
		}
	}
	
	/**
	 * Writes "code - description" for the item's IPI CST. Nothing changes when it is null.
	 */
	private void carregarLabelCstIpi() {
		CST ipi = itemNotaFiscal.getCstIpi();
		if (ipi != null) {
			itemNotaFiscal.setCstIpi(ipi);
			txtCstIpi.setText(ipi.getCodigo() + " - " + ipi.getDescricao());
		}
	}

	private void carregarLabelCstPisCofins() {
		CST pis = itemNotaFiscal.getCstPisCofins();
		if (pis != null) {
			itemNotaFiscal.setCstPisCofins(pis);
			txtCstPisCofins.setText(pis.getCodigo() + " - " + pis.getDescricao());
		}
	}
	
	/**
	 * A null or unknown benefit code clears the field. A found one is written back in its
	 * normalised form with "code - description".
	 */
	private void carregarLabelBeneficioFiscal() {
		ParametroBeneficioFiscalService service = new ParametroBeneficioFiscalService();
		ParametroBeneficioFiscal beneficio = service.getParametroByCodigo(itemNotaFiscal.getCodigoBeneficioFiscal());
		if (beneficio != null) {
			itemNotaFiscal.setCodigoBeneficioFiscal(beneficio.getCodigo());
			txtBeneficioFiscal.setText(beneficio.getCodigoDescricao());
		} else {
			txtBeneficioFiscal.setText("");
		}
	}
	
	/**
	 * Every editing control follows whether the item has a product. Petroleum products under
	 * Simples keep the ICMS search open, and the IPI search also needs the company to send IPI.
	 * The MVA value stays locked, the MVA rate opens when the modality text contains "4", and the
	 * benefit controls stay off under Simples.
	 */
	private void liberarEdicaoItem() {
		boolean editar = itemNotaFiscal != null && itemNotaFiscal.getProduto() != null;
		txtDescProd.setEditable(editar);
		txtInfAdicional.setEditable(editar);
		txtValorUnitario.setEditable(editar);
		txtQtde.setEditable(editar);
		txtDesconto.setEditable(editar);
		txtCfop.setEditable(editar);
		comboTipoItem.setEnabled(editar);
		btSelecionarIcms.setEnabled(editar);
		txtCstIcms.setEditable(editar);
		txtCstIpi.setEditable(editar);
		txtCstPisCofins.setEditable(editar);
		if(itemNotaFiscal != null && itemNotaFiscal.getProduto() != null){
			if (itemNotaFiscal.getProduto().isDerivadoPetroleo() && EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()){
				btSelecionarIcms.setEnabled(true);
				txtCstIcms.setEditable(editar);
			}
		}
		btSelecionarIpi.setEnabled(editar && !EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi());
		btSelecionarPisCofins.setEnabled(editar);
		tabFolder.setEnabled(editar);
		tableDeclaracoes.setEnabled(editar);
		txtValorMVA.setEnabled(false);
		
		// Matches on the combo text, so modality "4" opens the rate field.
		if(comboModalidadeBc.getText().contains("4"))
			txtAliquotaMVA.setEnabled(true);
		else
			txtAliquotaMVA.setEnabled(false);
		if(!parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional()) {
			txtBeneficioFiscal.setEnabled(editar);
			btnSelecionarBeneficioFiscal.setEnabled(editar);
		} else {
			txtBeneficioFiscal.setEnabled(false);
			btnSelecionarBeneficioFiscal.setEnabled(false);
		}
	}
        
	/**
	 * Finds this product's line in the kit and copies description, discount, quantity, kit product
	 * and price, with total = quantity x price - discount, e.g. 2 x 30.00 - 5.00 = 55.00. Stops at
	 * the first match and does nothing without a kit.
	 */
	public void atualizarValoresItemKit() {
		if (kitProduto != null) {
			for (ItemKitProduto itemKitProduto : kitProduto.getItemKit()) {
				if (itemKitProduto.getProduto().equals(itemNotaFiscal.getProduto())) {
					itemNotaFiscal.setDescricaoProduto("Kit[" + kitProduto.getCodigoInterno() + "] " + itemKitProduto.getProduto().getDescricao());
					itemNotaFiscal.setValorDesconto(itemKitProduto.getDesconto());
					itemNotaFiscal.setQuantidade(itemKitProduto.getQuantidade());
					itemNotaFiscal.setKitProduto(kitProduto.getProduto());
					itemNotaFiscal.setValorUnitario(itemKitProduto.getValorProduto());
					itemNotaFiscal.setValorTotal(itemKitProduto.getQuantidade().multiply(itemKitProduto.getValorProduto()).subtract(itemKitProduto.getDesconto()));
					break;
				}
			}

		}
	}
	
	/**
	 * Zeroes every ST rate, base and value on the item and removes the modality, so the combo
	 * shows nothing after the rebind.
	 */
	private void zeraSubTributaria(){
		BigDecimal zero = BigDecimal.ZERO;
		
		itemNotaFiscal.setAliquotaIcmsST(zero);
		itemNotaFiscal.setAliquotaIcmsSTDestino(zero);
		itemNotaFiscal.setReducaoBCIcmsST(zero);
		itemNotaFiscal.setValorIcmsST(zero);
		itemNotaFiscal.setValorIcmsSTDest(zero);
		itemNotaFiscal.setValorIcmsSTRet(zero);
		itemNotaFiscal.setValorBCIcmsSTRet(zero);
		itemNotaFiscal.setAliquotaMva(zero);
		itemNotaFiscal.setValorMva(zero);
		itemNotaFiscal.setBaseCalculoIcmsSTDest(zero);
		itemNotaFiscal.setValorBCST(zero);
		itemNotaFiscal.setModalidadeBCST(null);
		
	}
	
	/**
	 * Copies the product parameter's base reduction when it has one. It uses the overload that
	 * takes only the product.
	 */
	private void adicionarReducaoBase(){
		ParametroProduto p = ImpostoHelper.parametroProduto(itemNotaFiscal.getProduto());
		if(p.getReducaoBaseCalculo() != null)
			itemNotaFiscal.setPercentualRedBCIcms(p.getReducaoBaseCalculo());
	}
	
	/**
	 * Copies the NCM taxation's base reduction when it has one.
	 */
	private void adicionarReducaoBaseNcm(){
		TributacaoPorNCM t = ImpostoHelper.tributacaoNcm(itemNotaFiscal);
		if(t.getReducaoBaseCalculo() != null)
			itemNotaFiscal.setPercentualRedBCIcms(t.getReducaoBaseCalculo());
	}
	
	/***
	 * Seta ou não o valor original.
	 * @param valorReducaoInformado
	 */
	private void setarValorBaseCalcIcmsOriginal(BigDecimal valorReducaoInformado){
		// Acts only when the typed reduction differs from the stored one by equals, which also
		// compares scale, so 10 and 10.00 differ. A non-zero original base is restored into the
		// base, and a zero original is taken from the current base, e.g. 200.00, or 0 when that is
		// null.
		BigDecimal percentualRedBCIcmsAtual = itemNotaFiscal.getPercentualRedBCIcms();
		BigDecimal baseCalcIcmsOriginal = itemNotaFiscal.getBaseCalcIcmsOriginal();
		
		
		if(!valorReducaoInformado.equals(percentualRedBCIcmsAtual)){
			//se há valor original informado (Diferente de 0) seta ela novamente 
			if(baseCalcIcmsOriginal.compareTo(BigDecimal.ZERO) != 0){
				itemNotaFiscal.setBaseCalcIcms(baseCalcIcmsOriginal);
			} 
			//Se o valor original está zero, então deve ser guardado
			else if(baseCalcIcmsOriginal.compareTo(BigDecimal.ZERO) == 0){
				//Pega a base de calculo atual, pois o usuário informou um valor de desconto(esse desconto está salvo em baseCalcIcms) 
				BigDecimal baseCalcIcmsAtual = itemNotaFiscal.getBaseCalcIcms();
				itemNotaFiscal.setBaseCalcIcmsOriginal( (baseCalcIcmsAtual!=null ? baseCalcIcmsAtual : BigDecimal.ZERO) );
			}
		}
	}

	/**
	 * Disposes the old context and binds every field again to the current item, so it must run
	 * after the item or tab widgets are replaced. Most texts push changes into the item on every
	 * keystroke, with converters fixing decimal places. Some properties have two widgets: the ST
	 * destination value and the retained ST base and value appear on both the ST tab and the
	 * pass-through section.
	 */
	@SuppressWarnings({"OverlyCoupledMethod", "OverlyLongMethod"})
	private DataBindingContext initDataBindings() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();
		// Quantity uses the preferred quantity places for display and the default conversion when
		// text goes back to the item.
		IObservableValue<String> txtQtdeObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue itemNotaFiscalQuantidadeObserveValue = PojoProperties.value("quantidade").observe(itemNotaFiscal);
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget, itemNotaFiscalQuantidadeObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade()));

		IObservableValue<String> txtValorUnitarioObserveText = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorUnitario);
		IObservableValue itemNotaFiscalValorUnitarioObserveValue = PojoProperties.value("valorUnitario").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorUnitarioObserveText, itemNotaFiscalValorUnitarioObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		final IObservableValue<String> txtValorTotalObserveText = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorTotal);
		final IObservableValue itemNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorTotalObserveText, itemNotaFiscalValorTotalObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<Object> cvTipoItemObserveSingleSelection = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoItem);
		final IObservableValue itemNotaFiscalTipoItemObserveValue = PojoProperties.value("tipoItem").observe(itemNotaFiscal);
		bindingContext.bindValue(cvTipoItemObserveSingleSelection, itemNotaFiscalTipoItemObserveValue,
				null, null);

		final IObservableValue<String> txtAliqIcmsObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqIcms);
		final IObservableValue itemNotaFiscalAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqIcmsObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliqIpiObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqIpi);
		final IObservableValue itemNotaFiscalAliquotaIpiObserveValue = PojoProperties.value("aliquotaIpi").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqIpiObserveTextObserveWidget, itemNotaFiscalAliquotaIpiObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliqPisCofinsObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqPisCofins);
		final IObservableValue itemNotaFiscalAliquotaPisCofinsObserveValue = PojoProperties.value("aliquotaPis").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqPisCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaPisCofinsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliqCofinsObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqCofins);
		final IObservableValue itemNotaFiscalAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaCofinsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtPercFcpObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqFcp);
		final IObservableValue itemNotaFiscalPercentualFcpObserveValue = PojoProperties.value("percentualFcp").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPercFcpObserveTextObserveWidget, itemNotaFiscalPercentualFcpObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtPercIpiDevolvidoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqIpiDevolvido);
		final IObservableValue itemNotaFiscalPercentualIpiDevolvidoObserveValue = PojoProperties.value("aliquotaIpiDevolvido").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPercIpiDevolvidoObserveTextObserveWidget, itemNotaFiscalPercentualIpiDevolvidoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtBaseCalcObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtBaseCalc);
		final IObservableValue itemNotaFiscalBaseCalcIcmsObserveValue = PojoProperties.value("baseCalcIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		// Observed with SWT.NONE, so typing here is not copied into the item by the binding. The
		// reduction handler reads and parses the text itself.
		final IObservableValue<String> txtRedPercBaseObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtRedPercBase);
		final IObservableValue itemNotaFiscalPercentualRedBCIcmsObserveValue = PojoProperties.value("percentualRedBCIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtRedPercBaseObserveTextObserveWidget, itemNotaFiscalPercentualRedBCIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(4));

		final IObservableValue<Object> cvModalidadeBcObserveSingleSelection = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvModalidadeBc);
		final IObservableValue itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST").observe(itemNotaFiscal);
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue,
				null, null);

		final IObservableValue<String> txtAliqMvaObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliquotaMVA);
		final IObservableValue itemNotaFiscalAliquotaMvaTObserveValue = PojoProperties.value("aliquotaMva").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqMvaObserveTextObserveWidget, itemNotaFiscalAliquotaMvaTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtIcmsSTObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsSTOrigem);
		final IObservableValue itemNotaFiscalAliquotaIcmsSTObserveValue = PojoProperties.value("aliquotaIcmsST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtIcmsSTObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		final IObservableValue<String> txtIcmsSTDestinoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsSTDestino);
		final IObservableValue itemNotaFiscalAliquotaIcmsSTDestinoObserveValue = PojoProperties.value("aliquotaIcmsSTDestino").observe(itemNotaFiscal);
		bindingContext.bindValue(txtIcmsSTDestinoObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		final IObservableValue<String> txtValorMvaObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorMVA);
		final IObservableValue itemNotaFiscalValorMvaObserveValue = PojoProperties.value("valorMva").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorMvaObserveTextObserveWidget, itemNotaFiscalValorMvaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtPerceFCPStRetObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtPerceFCPStRet);
		final IObservableValue itemNotaFiscalTxtPerceFCPStRetObserveValue = PojoProperties.value("percentualFcpSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPerceFCPStRetObserveTextObserveWidget, itemNotaFiscalTxtPerceFCPStRetObserveValue, null, null);

		final IObservableValue<String> txtPerceFCPStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtPerceFCPSt);
		final IObservableValue itemNotaFiscalTxtPerceFCPStObserveValue = PojoProperties.value("percentualFcpST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPerceFCPStObserveTextObserveWidget, itemNotaFiscalTxtPerceFCPStObserveValue, null, null);

		final IObservableValue<String> txtValorIcmsSTObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorIcmsST);
		final IObservableValue itemNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsSTObserveTextObserveWidget, itemNotaFiscalValorIcmsSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorBaseCalcIcmsStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorBaseCalcIcmsSt);
		final IObservableValue itemNotaFiscalValorBCSTObserveValue = PojoProperties.value("valorBCST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorBaseCalcIcmsStObserveTextObserveWidget, itemNotaFiscalValorBCSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalcRetidoStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalcRetidoSt);
		final IObservableValue itemNotaFiscalValorBCIcmsSTRetObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcRetidoStObserveTextObserveWidget, itemNotaFiscalValorBCIcmsSTRetObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalcReducaoICMSObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalcReducaoICMS);
		final IObservableValue itemNotaFiscalValorBCReducaoIcmsObserveValue = PojoProperties.value("reducaoBCIcmsST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcReducaoICMSObserveTextObserveWidget, itemNotaFiscalValorBCReducaoIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsRetidoStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsRetidoSt);
		final IObservableValue itemNotaFiscalValorIcmsSTRetObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsRetidoStObserveTextObserveWidget, itemNotaFiscalValorIcmsSTRetObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtDescontoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		final IObservableValue itemNotaFiscalPorcentDescontoObserveValue = PojoProperties.value("valorDesconto").observe(itemNotaFiscal);
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, itemNotaFiscalPorcentDescontoObserveValue, null, null);

		final IObservableValue<String> txtDescProdObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDescProd);
		final IObservableValue itemNotaFiscalDescricaoProdutoObserveValue = PojoProperties.value("descricaoProduto").observe(itemNotaFiscal);
		bindingContext.bindValue(txtDescProdObserveTextObserveWidget, itemNotaFiscalDescricaoProdutoObserveValue, null, null);

		final IObservableValue<Boolean> btnCheckButtonObserveSelectionObserveWidget = (IObservableValue<Boolean>) WidgetProperties.selection().observe(btnIpiUnitario);
		final IObservableValue itemNotaFiscalIpiUnitarioObserveValue = PojoProperties.value("ipiUnitario").observe(itemNotaFiscal);
		bindingContext.bindValue(btnCheckButtonObserveSelectionObserveWidget, itemNotaFiscalIpiUnitarioObserveValue, null, null);

		final IObservableValue<String> textObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtInfAdicional);
		final IObservableValue itemNotaFiscalInfAdicionalObserveValue = PojoProperties.value("infAdicional").observe(itemNotaFiscal);
		bindingContext.bindValue(textObserveTextObserveWidget, itemNotaFiscalInfAdicionalObserveValue, null, null);

		final IObservableValue<String> observeTextTxtDescCfopObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtDescCfop);
		// Observes the description of the item's current CFOP object, so choosing another CFOP
		// needs a rebind to show its description.
		final IObservableValue descricaoItemNotaFiscalgetCfopObserveValue = PojoProperties.value("descricao").observe(itemNotaFiscal.getCfop());
		bindingContext.bindValue(observeTextTxtDescCfopObserveWidget, descricaoItemNotaFiscalgetCfopObserveValue, null, null);

		final IObservableValue<String> observeTextTxtValorDesoneracaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorDesoneracao);
		final IObservableValue valorDesoneracaoIcmsItemNotaFiscalObserveValue = PojoProperties.value("valorDesoneracaoIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(observeTextTxtValorDesoneracaoObserveWidget, valorDesoneracaoIcmsItemNotaFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<Object> observeTextComboMotivoDesoneracaoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvMotivoDesoneracao);
		final IObservableValue motivoDesoneracaoItemNotaFiscalObserveValue = PojoProperties.value("motivoDesoneracao").observe(itemNotaFiscal);
		bindingContext.bindValue(observeTextComboMotivoDesoneracaoObserveWidget, motivoDesoneracaoItemNotaFiscalObserveValue, null, null);

		final IObservableValue<String> txtPercFcpUfDestObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtPercFcp);
		final IObservableValue itemNotaFiscalPercFundoPobrezaUfDestObserveValue = PojoProperties.value("percFCPUfDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPercFcpUfDestObserveTextObserveWidget, itemNotaFiscalPercFundoPobrezaUfDestObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtBaseCalcUfDestinoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBcIcmsUfDestino);
		final IObservableValue itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue = PojoProperties.value("valorBCIcmsUfDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcUfDestinoObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtAliquotaInternaUfDestObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaInternaUfDest);
		final IObservableValue itemNotaFiscalAliquotaInternaUfDesObserveValue = PojoProperties.value("aliquotaInternaUfDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliquotaInternaUfDestObserveTextObserveWidget, itemNotaFiscalAliquotaInternaUfDesObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliquotaInterestadualObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaInterestadual);
		final IObservableValue itemNotaFiscalAliquotaInterestadualObserveValue = PojoProperties.value("aliquotaIcmsInter").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliquotaInterestadualObserveTextObserveWidget, itemNotaFiscalAliquotaInterestadualObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtPercPartilhaObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaPartilhaDestino);
		final IObservableValue itemNotaFiscalPercentualPartilhaObserveValue = PojoProperties.value("percIcmsInterPart").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPercPartilhaObserveTextObserveWidget, itemNotaFiscalPercentualPartilhaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtValorIcmsFcpObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorIcmsFcpDest);
		final IObservableValue itemNotaFiscalValorIcmsFcpObserveValue = PojoProperties.value("valorFcpDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsFcpObserveTextObserveWidget, itemNotaFiscalValorIcmsFcpObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsUfDestObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsUfDest);
		final IObservableValue itemNotaFiscalValorIcmsUfDestinoObserveValue = PojoProperties.value("valorIcmsUfDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsUfDestObserveTextObserveWidget, itemNotaFiscalValorIcmsUfDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsUfRemetObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsUfRemet);
		final IObservableValue itemNotaFiscalValorIcmsUfRemetenteObserveValue = PojoProperties.value("valorIcmsUfRemet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsUfRemetObserveTextObserveWidget, itemNotaFiscalValorIcmsUfRemetenteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsOperacaoObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsOperacao);
		final IObservableValue itemNotaFiscalValorIcmsOperacaoObserveValue = PojoProperties.value("valorIcmsOperacao").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsOperacaoObserveTextObserveWidget1, itemNotaFiscalValorIcmsOperacaoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsDiferidoObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsDiferimento);
		final IObservableValue itemNotaFiscalValorIcmsDiferidoObserveValue = PojoProperties.value("valorIcmsDiferido").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsDiferidoObserveTextObserveWidget1, itemNotaFiscalValorIcmsDiferidoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalculoIcmsStRetRepasse);
		// Same property as the retained ST base on the ST tab, so edits in either field show in
		// the other after a rebind.
		final IObservableValue itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget1, itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalculoIcmsStDestRepasse);
		final IObservableValue itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue = PojoProperties.value("baseCalculoIcmsSTDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget1, itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsStRetRepasseObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsStRetRepasse);
		final IObservableValue itemNotaFiscalValorIcmsStRetRepasseObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsStRetRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStRetRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsStDestRepasseObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsStDestRepasse);
		final IObservableValue itemNotaFiscalValorIcmsStDestRepasseObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsStDestRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStDestRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<Boolean> btnIndicadorEscalaRelevanteObserveSelectionObserveWidget = (IObservableValue<Boolean>) WidgetProperties.selection()
				.observe(btnIndicadorEscalaRelevante);
		final IObservableValue indicadorEscalaRelevanteObserveValue = PojoProperties.value("indicadorEscalaRelevante")
				.observe(itemNotaFiscal);
		bindingContext.bindValue(btnIndicadorEscalaRelevanteObserveSelectionObserveWidget, indicadorEscalaRelevanteObserveValue, null, null);

		final IObservableValue<Object> observeTextComboProducaoEscalaRelevanteObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvEscalaRelevante);
		final IObservableValue producaoEscalaRelevanteItemNotaFiscalObserveValue = PojoProperties.value("producaoEscalaRelevante").observe(itemNotaFiscal);
		bindingContext.bindValue(observeTextComboProducaoEscalaRelevanteObserveWidget, producaoEscalaRelevanteItemNotaFiscalObserveValue, null, null);

		final IObservableValue<String> txtCnpjFabricanteObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify)
				.observe(txtCnpjFabricante);
		final IObservableValue itemNotaFiscalCnpjFabricanteObserveValue = PojoProperties.value("cnpjFabricante").observe(itemNotaFiscal);
		bindingContext.bindValue(txtCnpjFabricanteObserveTextObserveWidget, itemNotaFiscalCnpjFabricanteObserveValue, null, null);

		final IObservableValue<String> txtNumeroPedidoCompraObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify)
				.observe(txtNumeroPedidoCompra);
		final IObservableValue itemNotaFiscalNumeroPedidoCompraObserveValue = PojoProperties.value("numeroPedidoCompra").observe(itemNotaFiscal);
		bindingContext.bindValue(txtNumeroPedidoCompraObserveTextObserveWidget, itemNotaFiscalNumeroPedidoCompraObserveValue, null, null);

		final IObservableValue<String> txtNumeroItemPedidoCompraObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify)
				.observe(txtNumeroItemPedidoCompra);
		final IObservableValue itemNotaFiscalNumeroItemPedidoCompraObserveValue = PojoProperties.value("itemPedidoCompra").observe(itemNotaFiscal);
		bindingContext.bindValue(txtNumeroItemPedidoCompraObserveTextObserveWidget, itemNotaFiscalNumeroItemPedidoCompraObserveValue, null, null);

		final IObservableValue<String> txtEnquadramentoIpiObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtEnquadramentoIpi);
		final IObservableValue itemNotaFiscalEnquadramentoIpiObserveValue = PojoProperties.value("codigoEnquadramentoIpi").observe(itemNotaFiscal);
		bindingContext.bindValue(txtEnquadramentoIpiObserveTextObserveWidget, itemNotaFiscalEnquadramentoIpiObserveValue, null, null);

		// O valor do ICMS só é editável em notas de finalidade 4
		if (notaFiscal.getFinalidade().equalsIgnoreCase("4")) {
			final IObservableValue<String> txtValorIcmsAlteradoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorICMSEditable);
			final IObservableValue itemValorICMSAlteradoObserveValue = PojoProperties.value("valorIcmsAlterado").observe(itemNotaFiscal);
			bindingContext.bindValue(txtValorIcmsAlteradoObserveTextObserveWidget, itemValorICMSAlteradoObserveValue, DataBindHelper.stringToBigDecimalConverter(2), DataBindHelper.bigDecimalToStringConverter(2));
		}

		bindingTabItemTributacaoDiferenciada(bindingContext);

		return bindingContext;
	}
	
	// Binds the fields of the differentiated taxation tab to the invoice item
	private void bindingTabItemTributacaoDiferenciada(DataBindingContext bindingContext){
		
		// Skipped when the tab is missing or disposed, because its text fields do not exist then.
		if(tbtmTributaoDiferenciada == null || tbtmTributaoDiferenciada.isDisposed())
			return;

		IObservableValue<String> txtEanTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanTrib);
		IObservableValue<Object> itemNotaFiscalEanTributadoObserveValue = PojoProperties.value("eanTributado").observe(itemNotaFiscal);
		bindingContext.bindValue(txtEanTributadoObserveTextObserveWidget, itemNotaFiscalEanTributadoObserveValue, null, null);
		
		IObservableValue<String> txtQtdeTributavelObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeTrib);
		IObservableValue<Object> itemNotaFiscalQuantidadeTributadaObserveValue = PojoProperties.value("quantidadeTributada").observe(itemNotaFiscal);
		bindingContext.bindValue(txtQtdeTributavelObserveTextObserveWidget, itemNotaFiscalQuantidadeTributadaObserveValue, DataBindHelper.stringToBigDecimalConverter(4),DataBindHelper.bigDecimalToStringConverter(null, 4));
		
		IObservableValue<String> txtValorUnitarioTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorUnitarioTributario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioTributarioObserveValue = PojoProperties.value("valorUnitarioTributado").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorUnitarioTributadoObserveTextObserveWidget, itemNotaFiscalValorUnitarioTributarioObserveValue, DataBindHelper.stringToBigDecimalConverter(quantidadeCasas),DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		IObservableValue<String> txtUnidadeTributadoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUniTrib);
		IObservableValue<Object> itemNotaFiscalUnidadeTributadoObserveValue = PojoProperties.value("unidadeTributado").observe(itemNotaFiscal);
		bindingContext.bindValue(txtUnidadeTributadoObserveTextObserveWidget, itemNotaFiscalUnidadeTributadoObserveValue, null, null);
	
	}
	
	
	/**
	 * Title shown in the dialog header.
	 */
	@Override
	public String getTitleDialog() {
		return "Adição/edição de produtos";
	}
	
	@Override
	public String getMessageDialog() {
		// Complementary ICMS notes get the same warning text that createDialogArea sets.
		if(notaFiscal.isNotaComplementarICMS())
			return "Preencha apenas os campos (valores) que deseja complementar. Os demais devem ficar zerados!";
		
		return "Preencha os campos a seguir para adicionar ou editar um item da nota fiscal";
	}
	
	@Override
	public Image getImageDialog() {
		// Header image taken from the shared image cache.
		return ImageCache.getImage("produto/box48.png");
	}
}
