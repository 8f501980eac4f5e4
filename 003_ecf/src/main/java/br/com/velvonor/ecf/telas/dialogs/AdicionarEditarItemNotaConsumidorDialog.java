/*
 * Lets the user add a new item to a consumer invoice or edit an existing one, computing its ICMS,
 * PIS, COFINS, substitution and IBPT amounts as fields change. A product is chosen by code/EAN or
 * from a selection dialog, and its CSTs, CFOP, item type and rates are loaded from
 * TributacaoVendaFactory. Widgets are tied to the item's properties through a DataBindingContext
 * that initDataBindings rebuilds. Focus-loss and selection handlers let the binding write the
 * typed value into the item, adjust it, then call calcularValorImpostoNotaSaida, which writes the
 * derived values back to the item and pushes them to the widgets with updateTargets. The OK button
 * validates the item before the dialog closes, and callers then read it through getItemNotaFiscal.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaIBPTService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The constructor chosen sets the mode: the note-based one edits a fresh item, and the item-based
 * one edits the given item and pre-fills the widgets while the dialog area is built.
 */
public class AdicionarEditarItemNotaConsumidorDialog extends TitleAreaDialog {

	/**
	 * Replaced by every initDataBindings call and null until the first one, which comes from
	 * carregarDadosProduto in edit mode or from createButtonsForButtonBar otherwise.
	 */
	private DataBindingContext bindingContext;
	private Label lblProduto;
	private Text txtCodInterno;
	private Button btSelecionarProduto;
	private Label lblCfop;
	private Text txtCfop;
	private Label lblIcms;
	private Text txtCstIcms;
	private Button btSelecionarIcms;
	private Label lblPiscofins;
	private Text txtCstPisCofins;
	private Button btSelecionarPisCofins;
	/**
	 * The model every binding observes; when it is replaced with a new instance, initDataBindings
	 * must run again so the widgets follow the new object.
	 */
	private ItemNotaFiscalConsumidor itemNotaFiscal;
	/**
	 * Source of the emission date and natureza used for every tax lookup, and of the finalidade
	 * that decides whether the product coded "9999" may be chosen.
	 */
	private NotaFiscalConsumidor notaFiscal;
	private Label lblTipoDoItem;
	private Combo comboTipoItem;
	private ComboViewer cvTipoItem;
	private Group grpAliq;
	private Label lblValorUnitrio;
	private Text txtValorUnitario;
	private Label lblQuantidade;
	private Text txtQtde;
	private Label lblIcms_1;
	private Text txtAliqIcms;
	private Label lblPiscofins_1;
	private Text txtAliqPisCofins;
	private Label lblIcmsStOrigem;
	private Text txtIcmsSTOrigem;
	private Group grpBaseDeCalculo;
	private Label lblValorDaBase;
	private Text txtBaseCalc;
	private Label lblReduo;
	private Text txtRedPercBase;
	private Label lblModalidade;
	private Combo comboModalidadeBc;
	private ComboViewer cvModalidadeBc;
	private Group grpSubstTributria;
	private TabFolder tabFolder;
	private TabItem tbAliquotas;
	private Composite compositeAliquotas;
	private ScrolledComposite scrolledAliquotas;
	private TabItem tbBaseCalcIcms;
	private Composite compositeBc;
	private TabItem tbSubstTrib;
	private Composite compositeSubstTributaria;
	private Label lblValorIcmsSt;
	private Text txtValorIcmsST;
	private Label lblNewLabel;
	private Text txtValorBaseCalcIcmsSt;
	private Label lblBaseDeCalc;
	private Text txtBaseCalcRetidoSt;
	private Label lblValorDoIcms;
	private Text txtValorIcmsRetidoSt;
	private ScrolledComposite scrolledSubstTributaria;
	private Label lblIcms_2;
	/**
	 * Loaded once when the dialog object is created and used as the fixed input of the item-type
	 * combo.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();
	/**
	 * Maps a typed CFOP code to the id passed to CFOPService.find in the CFOP key handler, so only
	 * codes present at construction are recognised.
	 */
	private Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	private Label txtValorIcms;
	private Label lblPiscofins_2;
	private Label txtValorPisCofins;
	private Logger log = Logger.getLogger(AdicionarEditarItemNotaConsumidorDialog.class);
	/**
	 * ST base modality codes shown by cvModalidadeBc; a code's position matches its value, so
	 * select(4) picks "4".
	 */
	private List<String> modalidadesSTIcms = Arrays.asList(new String[] { "0", "1", "2", "3", "4", "5" });
	private Text txtDescProd;
	private Text txtDescCfop;
	private Label lblIcmsst;
	private Label lblValorIcmsStF;
	private Label lblDesconto;
	private Text txtDesconto;
    /**
     * True only from the item-based constructor; createDialogArea uses it to fill the widgets from
     * the existing item once and then clears it.
     */
    private boolean shouldCarregar = false;
    private Text txtInfAdicional;
    private Label lblInfAdic;
    private Label lblCofins;
    private Text txtAliqCofins;
    private Label lblCofins_1;
    private Label txtValorCofins;
    /**
     * Decimal places for the unit-price field, read from the "casasDecimais" preference; a stored
     * 0 (also what an unset int preference returns) becomes 2.
     */
    private Integer quantidadeCasas;
    private Button btnLimpar;
    private Label lblValorTotal;
    private MoneyTextField txtValorTotal;
    private Label lblAliqIcmsStDestino;
    private MoneyTextField txtIcmsSTDestino;

    /**
     * Builds the three title-bar sections (product, CSTs, tax totals) and paints their borders.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Section sctnProduto;
    private Composite compositeProduto;
    private Section sctnCsts;
    private Composite compositeCsts;
    private Section sctnImpostos;
    private Composite compositeImpostos;


	/**
	 * Add mode: the dialog edits a brand-new item, and tax lookups take the date and natureza from
	 * the given note.
	 */
	public AdicionarEditarItemNotaConsumidorDialog(NotaFiscalConsumidor notaFiscal) {
		super(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell());
		this.itemNotaFiscal = new ItemNotaFiscalConsumidor();
		this.notaFiscal = notaFiscal;
	}

	/**
	 * Edit mode: the note comes from the item itself, and shouldCarregar makes createDialogArea
	 * load the item's current values into the widgets.
	 */
	public AdicionarEditarItemNotaConsumidorDialog(ItemNotaFiscalConsumidor itemNotaFiscal) {
		super(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell());
		this.itemNotaFiscal = itemNotaFiscal;
		this.notaFiscal = itemNotaFiscal.getNotaFiscalConsumidor();
		this.shouldCarregar = true;
	}

 	
	/**
	 * Builds, top to bottom, the product section, the CST section, a tab folder for rates, ICMS
	 * base and substitution, and the tax-totals section; it ends by loading the item in edit mode
	 * and enabling fields only when a product is set.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Preencha os campos a seguir para adicionar ou editar um item da nota fiscal");
		setTitle("Adição/edição de produtos");
		setHelpAvailable(true);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "my.plugin.help.general");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// All three sections share a width hint of 610 so their contents line up.
		sctnProduto = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gd_sctnProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnProduto.widthHint = 610;
		sctnProduto.setLayoutData(gd_sctnProduto);
		formToolkit.paintBordersFor(sctnProduto);
		sctnProduto.setText("Produto");
		
		compositeProduto = formToolkit.createComposite(sctnProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeProduto);
		sctnProduto.setClient(compositeProduto);
		// Nine columns: the first row holds label, code field (span 3), search and clear buttons
		// and three fillers, and the fourth filler starts the next row so the description (span 8)
		// sits under the code field.
		compositeProduto.setLayout(new GridLayout(9, false));
		lblProduto = new Label(compositeProduto, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");

		txtCodInterno = new Text(compositeProduto, SWT.BORDER);
		// Enter in the code field is swallowed and focus jumps to quantity, which makes the code
		// field lose focus and runs the product lookup below.
		txtCodInterno.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					txtQtde.forceFocus();
				}
			}
		});
		// The lookup runs on any focus loss (Tab, Enter through the traverse listener, or a mouse
		// click elsewhere), and editing is unlocked afterwards because buscaProduto may have set a
		// product.
		txtCodInterno.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaProduto();

				// Liberar a edição do item
				liberarEdicaoItem();
			}
		});
		GridData gd_txtCodInterno = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_txtCodInterno.widthHint = 243;
		txtCodInterno.setLayoutData(gd_txtCodInterno);
		txtCodInterno.setToolTipText("Insira o Código Interno ou Código de Barras e precione TAB ou ENTER");

		btSelecionarProduto = new Button(compositeProduto, SWT.NONE);
		// Picks a product from a dialog and applies it: the same product already on the item is
		// ignored, the tax data is reloaded, the ICMS base is reset to unit price times quantity,
		// taxes are recomputed and bindings rebuilt; any failure is logged and shown as an error
		// status.
		btSelecionarProduto.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					Produto p = DialogHelper.openProdutoSelectionDialog(true);
					if (p == null)
						return;

					if (itemNotaFiscal != null) {
						if (itemNotaFiscal.getProduto() != null) {
							if (p.equals(itemNotaFiscal.getProduto())) {
								return;
							}
						}
					}
					
					// Code "9999" is accepted only when the note's finalidade is "2"; otherwise an
					// error is notified and the item is left unchanged.
					if (notaFiscal != null && !notaFiscal.getFinalidade().equalsIgnoreCase("2")) {
						if (p.getCodigoInterno().equalsIgnoreCase("9999")) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Produto de uso exclusivo para nota complementar de icms");
							return;
						}
					}

					// Discount and other values are cleared first so a previous product's discount
					// never carries over when the new one has no active promotion.
					itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);
					itemNotaFiscal.setValorOutros(BigDecimal.ZERO);
					PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
					if (promocaoProd != null) {
						// The promotion's discount applies only when its minimum quantity is at
						// most the item's quantity: with a minimum of 3, a quantity of 5 gets the
						// discount and a quantity of 2 keeps zero.
						if (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0) {
							itemNotaFiscal.setValorDesconto(promocaoProd.getDescontoValor());
						}
					}

					setProdutoItem(p);
					txtDescProd.setText(p.getDescricao());
					if (p.getInfAdicional() != null) {
						txtInfAdicional.setText(p.getInfAdicional());
					}

					if (itemNotaFiscal != null) {
						// Uses the unit price that setProdutoItem just set (commercial value
						// rounded to two places); e.g. 12.50 × 4 gives a base of 50.00, with
						// reduction back to zero.
						itemNotaFiscal.setBaseCalcIcms(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
					}

					if (itemNotaFiscal != null) {
						// Here only CST "10" enables the substitution fields, while
						// carregarLabelCstIcms also enables them for 201, 202, 203 and 900.
						ativarSubst(itemNotaFiscal.getCstIcms().getCodigo().equals("10"));
					}

					calcularValorImpostoNotaSaida();

					// Liberar a edição do item
					liberarEdicaoItem();
					// The "9999" product zeroes price, quantity and total and locks those fields;
					// any other product sends focus to quantity.
					if (itemNotaFiscal.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
						bloquearCamposComplemento();
					} else {
						txtQtde.forceFocus();
					}

					// Rebuilt after the model was changed directly so every widget shows the new
					// product's values.
					initDataBindings();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}
			}
		});

		GridData gd_btSelecionarProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btSelecionarProduto.widthHint = 32;
		btSelecionarProduto.setLayoutData(gd_btSelecionarProduto);
		btSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btSelecionarProduto.setToolTipText("Abrir seleção de produtos");

		btnLimpar = new Button(compositeProduto, SWT.NONE);
		// Discards the current item for a fresh one and clears the product-related widgets, then
		// unlocks or locks editing according to the new item's product.
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {

					
					// The new item is linked to notaFiscal before the rates are loaded.
					itemNotaFiscal = new ItemNotaFiscalConsumidor();
					itemNotaFiscal.setNotaFiscalConsumidor(notaFiscal);
					setCstsAliquotasProduto(itemNotaFiscal.getProduto(), notaFiscal.getDataEmissao());
					// The new item has no product yet, so setProdutoItem takes its null branch and
					// only empties the code field.
					setProdutoItem(itemNotaFiscal.getProduto());
					// Liberar a edição do item
					liberarEdicaoItem();

				} catch (Exception e1) {
					log.error(e1);
				}

				// Runs outside the try so the widgets are rebound to the new item even if clearing
				// failed partway.
				initDataBindings();
			}

		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimpar.setToolTipText("Limpar os dados do produto");
		// Fillers complete the first grid row and take the first column of the next, under the
		// "Produto" label.
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);

		txtDescProd = new Text(compositeProduto, SWT.BORDER);
		txtDescProd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));

		lblInfAdic = new Label(compositeProduto, SWT.NONE);
		lblInfAdic.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInfAdic.setText("Inf. adic.");

		txtInfAdicional = new Text(compositeProduto, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// The additional information is cut at 500 characters.
		txtInfAdicional.setTextLimit(500);
		GridData gd_txtIndAdic = new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1);
		// In this multi-line field Enter or Tab would insert a line break or tab; both are
		// cancelled and focus moves to the unit price instead.
		txtInfAdicional.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.TAB) {
					e.doit = false;
					txtValorUnitario.forceFocus();
				}
			}
		});
		gd_txtIndAdic.heightHint = 30;
		txtInfAdicional.setLayoutData(gd_txtIndAdic);

		lblValorUnitrio = new Label(compositeProduto, SWT.NONE);
		lblValorUnitrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorUnitrio.setText("Valor unitário");

		// Read on every dialog build, so a changed preference takes effect the next time the
		// dialog opens.
		quantidadeCasas = PlatformUI.getPreferenceStore().getInt("casasDecimais");
		if (quantidadeCasas.equals(0))
			quantidadeCasas = 2;
		txtValorUnitario = new MoneyTextField(compositeProduto, quantidadeCasas);
		// Parses the typed price in Brazilian format: "1.234,56" loses its dots to "1234,56" and
		// its comma becomes a point, giving 1234.56; nothing changes when no product is selected,
		// but taxes are still recomputed.
		txtValorUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getProduto() != null) {
						String stringVal = txtValorUnitario.getText();

						// Se o valor estiver vazio, recarrega o valor comercial do
						// produto
						if (stringVal.equals(",") || stringVal.equals("0")) {
							stringVal = null;
						}

						if (stringVal == null || stringVal.isEmpty()) {
							// The commercial value is turned into the field's format first, e.g.
							// 12.50 becomes "12,50", so the shared parse below yields 12.50 again.
							stringVal = itemNotaFiscal.getProduto().getValorUnitarioComercial().toPlainString().replace(".", ",");
						}
						BigDecimal valorDigitado = new BigDecimal(stringVal.replace(".", "").replace(",", "."));

						itemNotaFiscal.setValorUnitario(valorDigitado);

						if (itemNotaFiscal.getValorUnitario() == null) {
							itemNotaFiscal.setValorUnitario(itemNotaFiscal.getProduto().getValorUnitarioComercial());
						}
					}

					// Runs even without a product; calcularValorImpostoNotaSaida then returns at
					// once.
					calcularValorImpostoNotaSaida();

				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
				}
			}
		});
		GridData gd_txtValorUnitario = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtValorUnitario.widthHint = 40;
		txtValorUnitario.setLayoutData(gd_txtValorUnitario);

		lblQuantidade = new Label(compositeProduto, SWT.NONE);
		GridData gd_lblQuantidade = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_lblQuantidade.widthHint = 70;
		lblQuantidade.setLayoutData(gd_lblQuantidade);
		lblQuantidade.setText("Quantidade");

		txtQtde = new Text(compositeProduto, SWT.BORDER);
		// The binding has already written the typed quantity; a missing or zero quantity becomes 1
		// before recomputing, so the totals never come from quantity zero.
		txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getQuantidade() == null) {
						itemNotaFiscal.setQuantidade(BigDecimal.ONE);
					}
					if (itemNotaFiscal.getQuantidade() != null) {
						if (itemNotaFiscal.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
							itemNotaFiscal.setQuantidade(BigDecimal.ONE);
						}

					}

					calcularValorImpostoNotaSaida();

				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
				}
			}
		});
		GridData gd_txtQtde = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtQtde.widthHint = 61;
		txtQtde.setLayoutData(gd_txtQtde);

		lblDesconto = new Label(compositeProduto, SWT.NONE);
		GridData gd_lblDesconto = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1);
		gd_lblDesconto.widthHint = 80;
		lblDesconto.setLayoutData(gd_lblDesconto);
		lblDesconto.setText("Desconto (R$)");

		txtDesconto = new MoneyTextField(compositeProduto, SWT.BORDER);
		// A discount above unit price times quantity is dropped: at 10.00 × 2 = 20.00, a discount
		// of 25.00 resets discount and other values to zero before recomputing.
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (itemNotaFiscal.getValorDesconto() != null) {
					if (itemNotaFiscal.getValorDesconto().compareTo(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade())) > 0) {
						itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);
						itemNotaFiscal.setValorOutros(BigDecimal.ZERO);
					}
				}
				try {
					calcularValorImpostoNotaSaida();
				} catch (Exception e2) {
					log.error(e2.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e2.getMessage());
				}
			}
		});
		GridData gd_txtDesconto = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtDesconto.widthHint = 53;
		txtDesconto.setLayoutData(gd_txtDesconto);

		lblValorTotal = new Label(compositeProduto, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotal.setText("Valor total");

		txtValorTotal = new MoneyTextField(compositeProduto, SWT.BORDER);
		// Read-only; its value comes through the valorTotal binding after
		// calcularValorImpostoNotaSaida sets the total.
		txtValorTotal.setEditable(false);
		GridData gd_txtValorTotal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtValorTotal.widthHint = 96;
		txtValorTotal.setLayoutData(gd_txtValorTotal);

		lblCfop = new Label(compositeProduto, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("CFOP");

		txtCfop = new Text(compositeProduto, SWT.BORDER);
		// Rebinding matters here because the CFOP description binding observes whichever CFOP
		// object the item held when initDataBindings last ran.
		txtCfop.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				initDataBindings();
			}
		});
		// On every key release the typed code is looked up: blank clears the item's CFOP, a known
		// code loads that CFOP and its description, and any other text clears it with a not-found
		// message; calcularValorImpostoNotaSaida then writes the description of the tax rule's
		// CFOP into the description field.
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtCfop.getText().trim().equals("")) {
					txtDescCfop.setText("Selecione um produto.");
					itemNotaFiscal.setCfop(null);
				} else if (mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(txtCfop.getText()));
					itemNotaFiscal.setCfop(cfop);
					txtDescCfop.setText(cfop.getDescricao());
				} else {
					txtDescCfop.setText("CFOP \"" + txtCfop.getText() + "\" não encontrado.");
					itemNotaFiscal.setCfop(null);
				}

				try {
					initDataBindings();
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao calcular o valor do imposto da nota de saída", e1);
				}
			}
		});
		GridData gd_txtCfop = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCfop.widthHint = 83;
		txtCfop.setLayoutData(gd_txtCfop);

		// Suggests CFOP codes while typing, and the ContentProposalAdapter below also opens the
		// proposal list on Arrow Down; both use the codes loaded when the dialog is built.
		new AutoCompleteField(txtCfop, new TextContentAdapter(), new CFOPService().getCodigos());

		KeyStroke keyStroke = KeyStroke.getInstance(SWT.ARROW_DOWN);
		new ContentProposalAdapter(txtCfop, new TextContentAdapter(), new SimpleContentProposalProvider(new CFOPService().getCodigos()), keyStroke, null);

		txtDescCfop = new Text(compositeProduto, SWT.BORDER);
		txtDescCfop.setEditable(false);
		GridData gd_txtDescCfop = new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1);
		gd_txtDescCfop.heightHint = 30;
		txtDescCfop.setLayoutData(gd_txtDescCfop);

		lblTipoDoItem = new Label(compositeProduto, SWT.NONE);
		lblTipoDoItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDoItem.setText("Tipo do item");

		// Read-only combo showing each item type as "codigo - descricao"; its selection is bound
		// to the item's tipoItem.
		cvTipoItem = new ComboViewer(compositeProduto, SWT.READ_ONLY);
		cvTipoItem.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoItem.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				TipoItem tipoItem = (TipoItem) element;
				return tipoItem.getCodigo() + " - " + tipoItem.getDescricao();
			}
		});
		cvTipoItem.setInput(tiposItens);

		comboTipoItem = cvTipoItem.getCombo();
		comboTipoItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);
		new Label(compositeProduto, SWT.NONE);
		
		sctnCsts = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gd_sctnCsts = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnCsts.widthHint = 610;
		sctnCsts.setLayoutData(gd_sctnCsts);
		formToolkit.paintBordersFor(sctnCsts);
		sctnCsts.setText("CSTs");
		
		compositeCsts = formToolkit.createComposite(sctnCsts, SWT.NONE);
		formToolkit.paintBordersFor(compositeCsts);
		sctnCsts.setClient(compositeCsts);
		// Three columns per row: label, read-only CST text and a button that opens the CST list.
		compositeCsts.setLayout(new GridLayout(3, false));
		compositeCsts.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		lblIcms = new Label(compositeCsts, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms.setText("ICMS");

		txtCstIcms = new Text(compositeCsts, SWT.BORDER);
		txtCstIcms.setEditable(false);
		txtCstIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCstIcms.setToolTipText("Cst de ICMS parametrizado no NCM ou Produto");

		btSelecionarIcms = new Button(compositeCsts, SWT.NONE);
		// After choosing an ICMS CST, code "900" also forces ST modality "4" in both the combo and
		// the item; errors, including a cancelled choice on an item with no CST, are only logged.
		btSelecionarIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTICMS();
					if (itemNotaFiscal.getCstIcms().getCodigo().equals("900")) {
						comboModalidadeBc.select(4);
						itemNotaFiscal.setModalidadeBCST("4");
					}
				} catch (Exception e1) {
					log.error(e1.toString());
				}
			}
		});
		btSelecionarIcms.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btSelecionarIcms.setText("Selecionar");
		btSelecionarIcms.setToolTipText("Selecionar outro CST de ICMS");

		lblPiscofins = new Label(compositeCsts, SWT.NONE);
		lblPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofins.setText("PIS/COFINS");

		txtCstPisCofins = new Text(compositeCsts, SWT.BORDER);
		txtCstPisCofins.setEditable(false);
		txtCstPisCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCstPisCofins.setToolTipText("Cst de PIS/COFINS parametrizado no NCM ou Produto");

		btSelecionarPisCofins = new Button(compositeCsts, SWT.NONE);
		btSelecionarPisCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTPisCofins();
				} catch (Exception e1) {
					log.error(e1.toString());
				}
			}
		});
		btSelecionarPisCofins.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btSelecionarPisCofins.setText("Selecionar");
		btSelecionarPisCofins.setToolTipText("Selecionar outro CST de PIS/COFINS");
		
		tabFolder = new TabFolder(container, SWT.NONE);
		GridData gd_tabFolder = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_tabFolder.heightHint = 140;
		// Fixed height of 140 for the three tax tabs; the rate and substitution groups scroll
		// inside it.
		tabFolder.setLayoutData(gd_tabFolder);

		tbAliquotas = new TabItem(tabFolder, SWT.NONE);
		tbAliquotas.setImage(ResourceManager.getPluginImage("funcoes/percentual16.png"));
		tbAliquotas.setText("Alíquotas");

		compositeAliquotas = new Composite(tabFolder, SWT.NONE);
		tbAliquotas.setControl(compositeAliquotas);
		compositeAliquotas.setLayout(new GridLayout(1, false));

		scrolledAliquotas = new ScrolledComposite(compositeAliquotas, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledAliquotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledAliquotas.setExpandHorizontal(true);
		scrolledAliquotas.setExpandVertical(true);

		// Placed in a scrolled composite whose minimum size is set only after all its children
		// exist, so the scroll bars match the group's full size.
		grpAliq = new Group(scrolledAliquotas, SWT.NONE);
		grpAliq.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_grpAliq = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grpAliq.heightHint = 112;
		grpAliq.setLayoutData(gd_grpAliq);
		grpAliq.setLayout(new GridLayout(3, false));
		grpAliq.setText("Aliquotas");

		lblIcms_1 = new Label(grpAliq, SWT.NONE);
		lblIcms_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms_1.setText("ICMS");

		txtAliqIcms = new Text(grpAliq, SWT.BORDER);
		// The binding has set the rate; a missing rate becomes 0 and anything over 100 is clamped
		// to 100 before recomputing, so 120 becomes 100.
		txtAliqIcms.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getAliquotaIcms() == null) {
						itemNotaFiscal.setAliquotaIcms(BigDecimal.ZERO);
					}
					if (itemNotaFiscal.getAliquotaIcms().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaIcms(new BigDecimal(100));
					}

					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}
			}
		});
		GridData gd_txtAliqIcms = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtAliqIcms.widthHint = 150;
		txtAliqIcms.setLayoutData(gd_txtAliqIcms);

		lblPiscofins_1 = new Label(grpAliq, SWT.NONE);
		lblPiscofins_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofins_1.setText("PIS");

		txtAliqPisCofins = new Text(grpAliq, SWT.BORDER);
		// Same rule as ICMS for the PIS rate: null becomes 0, above 100 becomes 100.
		txtAliqPisCofins.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getAliquotaPis() == null) {
						itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
					}
					if (itemNotaFiscal.getAliquotaPis().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaPis(new BigDecimal(100));
					}

					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}
			}
		});
		GridData gd_txtAliqPisCofins = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtAliqPisCofins.widthHint = 150;
		txtAliqPisCofins.setLayoutData(gd_txtAliqPisCofins);

		lblCofins = new Label(grpAliq, SWT.NONE);
		lblCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCofins.setText("COFINS");

		txtAliqCofins = new Text(grpAliq, SWT.BORDER);
		// Same rule for the COFINS rate: null becomes 0, above 100 becomes 100.
		txtAliqCofins.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getAliquotaCofins() == null) {
						itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
					}
					if (itemNotaFiscal.getAliquotaCofins().compareTo(new BigDecimal(100)) > 0) {
						itemNotaFiscal.setAliquotaCofins(new BigDecimal(100));
					}

					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}
			}
		});
		GridData gd_txtAliqCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtAliqCofins.widthHint = 150;
		txtAliqCofins.setLayoutData(gd_txtAliqCofins);
		new Label(grpAliq, SWT.NONE);

		tbBaseCalcIcms = new TabItem(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setImage(ResourceManager.getPluginImage("balanca/balanca16.png"));
		tbBaseCalcIcms.setText("Base de calculo ICMS");

		compositeBc = new Composite(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setControl(compositeBc);
		compositeBc.setLayout(new GridLayout(2, false));

		grpBaseDeCalculo = new Group(compositeBc, SWT.NONE);
		grpBaseDeCalculo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_grpBaseDeCalculo = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		gd_grpBaseDeCalculo.widthHint = 265;
		grpBaseDeCalculo.setLayoutData(gd_grpBaseDeCalculo);
		grpBaseDeCalculo.setText("Base de calculo ICMS");
		grpBaseDeCalculo.setLayout(new GridLayout(2, false));

		lblValorDaBase = new Label(grpBaseDeCalculo, SWT.NONE);
		lblValorDaBase.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDaBase.setText("Base de calculo");

		txtBaseCalc = new Text(grpBaseDeCalculo, SWT.BORDER);
		// Starts read-only; calcularValorImpostoNotaSaida makes it editable or not depending on
		// the ICMS CST.
		txtBaseCalc.setEditable(false);
		GridData gd_txtBaseCalc = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtBaseCalc.widthHint = 150;
		txtBaseCalc.setLayoutData(gd_txtBaseCalc);

		lblReduo = new Label(grpBaseDeCalculo, SWT.NONE);
		lblReduo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblReduo.setText("Redução (%)");

		txtRedPercBase = new Text(grpBaseDeCalculo, SWT.BORDER);
		// The reduction percentage is kept between 0 and 100 (null becomes 0, 150 becomes 100)
		// before recomputing, so the reduced base in calcularICMSItem is never negative.
		txtRedPercBase.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNotaFiscal.getPercentualRedBCIcms() == null) {
						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
					}
					if (itemNotaFiscal.getPercentualRedBCIcms().compareTo(new BigDecimal("100")) > 0) {
						itemNotaFiscal.setPercentualRedBCIcms(new BigDecimal("100"));
					}

					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}
			}
		});
		GridData gd_txtRedPercBase = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtRedPercBase.widthHint = 150;
		txtRedPercBase.setLayoutData(gd_txtRedPercBase);
		new Label(compositeBc, SWT.NONE);

		tbSubstTrib = new TabItem(tabFolder, SWT.NONE);
		tbSubstTrib.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/estoque/exchange16.png"));
		tbSubstTrib.setText("Subst. tributária");

		compositeSubstTributaria = new Composite(tabFolder, SWT.NONE);
		tbSubstTrib.setControl(compositeSubstTributaria);
		compositeSubstTributaria.setLayout(new GridLayout(1, false));

		scrolledSubstTributaria = new ScrolledComposite(compositeSubstTributaria, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledSubstTributaria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledSubstTributaria.setExpandHorizontal(true);
		scrolledSubstTributaria.setExpandVertical(true);

		grpSubstTributria = new Group(scrolledSubstTributaria, SWT.NONE);
		grpSubstTributria.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpSubstTributria.setLayout(new GridLayout(4, false));
		grpSubstTributria.setText("Substituição tributária");

		lblModalidade = new Label(grpSubstTributria, SWT.NONE);
		lblModalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModalidade.setText("Modalidade");

		cvModalidadeBc = new ComboViewer(grpSubstTributria, SWT.READ_ONLY);
		comboModalidadeBc = cvModalidadeBc.getCombo();
		// Changing the modality recomputes the taxes; the binding stores the chosen code in
		// modalidadeBCST.
		comboModalidadeBc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error("Erro ao calcular o valor de imposto da nota", e1);
				}
			}
		});
		comboModalidadeBc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		cvModalidadeBc.setContentProvider(ArrayContentProvider.getInstance());
		// Any value other than "0" to "4" falls through to the "5 - Pauta" label.
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.toString().equalsIgnoreCase("0"))
					return "0 - Preço tabelado ou máximo sugerido";
				else if (element.toString().equalsIgnoreCase("1"))
					return "1 - Lista Negativa (valor)";
				else if (element.toString().equalsIgnoreCase("2"))
					return "2 - Lista Positiva (valor)";
				else if (element.toString().equalsIgnoreCase("3"))
					return "3 - Lista Neutra (valor)";
				else if (element.toString().equalsIgnoreCase("4"))
					return "4 - Margem Valor Agregado (%)";
				else
					return "5 - Pauta (valor)";
			}
		});
		cvModalidadeBc.setInput(modalidadesSTIcms);

		lblIcmsStOrigem = new Label(grpSubstTributria, SWT.NONE);
		lblIcmsStOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcmsStOrigem.setText("Aliq. ICMS ST Origem");

		txtIcmsSTOrigem = new MoneyTextField(grpSubstTributria, SWT.BORDER);
		// Leaving the origin ST rate only refreshes the shown ST total and rebinds; nothing is
		// recalculated.
		txtIcmsSTOrigem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorIcmsSt();
			}
		});
		GridData gd_txtIcmsSTOrigem = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIcmsSTOrigem.widthHint = 150;
		txtIcmsSTOrigem.setLayoutData(gd_txtIcmsSTOrigem);

		lblAliqIcmsStDestino = new Label(grpSubstTributria, SWT.NONE);
		lblAliqIcmsStDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAliqIcmsStDestino.setText("Aliq. ICMS ST Destino");

		txtIcmsSTDestino = new MoneyTextField(grpSubstTributria, SWT.BORDER);
		// Leaving the destination ST rate recalculates the ST value from the base, the total and
		// both rates.
		txtIcmsSTDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularIsmsDestinatario();
			}
		});
		GridData gd_txtIcmsSTDestino = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIcmsSTDestino.widthHint = 150;
		txtIcmsSTDestino.setLayoutData(gd_txtIcmsSTDestino);

		lblValorIcmsSt = new Label(grpSubstTributria, SWT.NONE);
		lblValorIcmsSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorIcmsSt.setText("Valor ICMS");

		// The ST value, bases and retained amounts are typed by the user and reach the item only
		// through their bindings.
		txtValorIcmsST = new MoneyTextField(grpSubstTributria, SWT.BORDER);
		GridData gd_txtValorIcmsST = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtValorIcmsST.widthHint = 150;
		txtValorIcmsST.setLayoutData(gd_txtValorIcmsST);

		lblNewLabel = new Label(grpSubstTributria, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Base de calc. ICMS");

		txtValorBaseCalcIcmsSt = new MoneyTextField(grpSubstTributria, SWT.BORDER);
		GridData gd_txtValorBaseCalcIcmsSt = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtValorBaseCalcIcmsSt.widthHint = 150;
		txtValorBaseCalcIcmsSt.setLayoutData(gd_txtValorBaseCalcIcmsSt);

		lblBaseDeCalc = new Label(grpSubstTributria, SWT.NONE);
		lblBaseDeCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBaseDeCalc.setText("Base de calc. retido");

		txtBaseCalcRetidoSt = new MoneyTextField(grpSubstTributria, SWT.BORDER);
		GridData gd_txtBaseCalcRetidoSt = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtBaseCalcRetidoSt.widthHint = 150;
		txtBaseCalcRetidoSt.setLayoutData(gd_txtBaseCalcRetidoSt);
		new Label(grpSubstTributria, SWT.NONE);
		new Label(grpSubstTributria, SWT.NONE);

		lblValorDoIcms = new Label(grpSubstTributria, SWT.NONE);
		lblValorDoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoIcms.setText("Valor do ICMS retido");

		txtValorIcmsRetidoSt = new MoneyTextField(grpSubstTributria, SWT.BORDER);
		GridData gd_txtValorIcmsRetidoSt = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtValorIcmsRetidoSt.widthHint = 150;
		txtValorIcmsRetidoSt.setLayoutData(gd_txtValorIcmsRetidoSt);
		new Label(grpSubstTributria, SWT.NONE);
		new Label(grpSubstTributria, SWT.NONE);
		// Content and minimum sizes are set after the groups are filled, because computeSize
		// measures the children present at that moment.
		scrolledSubstTributaria.setContent(grpSubstTributria);
		scrolledSubstTributaria.setMinSize(grpSubstTributria.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledAliquotas.setContent(grpAliq);
		scrolledAliquotas.setMinSize(grpAliq.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		sctnImpostos = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gd_sctnImpostos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnImpostos.widthHint = 610;
		sctnImpostos.setLayoutData(gd_sctnImpostos);
		formToolkit.paintBordersFor(sctnImpostos);
		sctnImpostos.setText("Totais dos Impostos");
		
		compositeImpostos = formToolkit.createComposite(sctnImpostos, SWT.NONE);
		formToolkit.paintBordersFor(compositeImpostos);
		sctnImpostos.setClient(compositeImpostos);
		// Eight columns hold four label/value pairs: ICMS, PIS, COFINS and ICMS/ST, each value in
		// bold.
		compositeImpostos.setLayout(new GridLayout(8, false));

		GridData gd_grpImpostos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_grpImpostos.heightHint = 30;
		compositeImpostos.setLayoutData(gd_grpImpostos);

		lblIcms_2 = new Label(compositeImpostos, SWT.NONE);
		lblIcms_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms_2.setText("ICMS");

		txtValorIcms = new Label(compositeImpostos, SWT.NONE);
		txtValorIcms.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblPiscofins_2 = new Label(compositeImpostos, SWT.NONE);
		lblPiscofins_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofins_2.setText("PIS");

		txtValorPisCofins = new Label(compositeImpostos, SWT.NONE);
		txtValorPisCofins.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorPisCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblCofins_1 = new Label(compositeImpostos, SWT.NONE);
		lblCofins_1.setText("COFINS");

		txtValorCofins = new Label(compositeImpostos, SWT.NONE);
		txtValorCofins.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		txtValorCofins.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtValorCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblIcmsst = new Label(compositeImpostos, SWT.NONE);
		lblIcmsst.setText("ICMS/ST");

		lblValorIcmsStF = new Label(compositeImpostos, SWT.NONE);
		lblValorIcmsStF.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblValorIcmsStF.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// In edit mode the widgets are filled and the taxes computed once; carregarDadosProduto
		// also creates the first binding context here.
		if (shouldCarregar) {
			carregarLabels();
			shouldCarregar = false;
		}

		// With no product on the item, everything except the code field and the product buttons
		// stays locked.
		liberarEdicaoItem();

		return area;
	}

	/**
	 * Resolves the typed code or EAN to a product and applies it: an empty field does nothing, an
	 * unknown code clears the price and the item's product and shows an error, the current product
	 * is left alone, and an unparameterised product is refused with the field cleared.
	 */
	private void buscaProduto() {
		if (!txtCodInterno.getText().isEmpty()) {
			try {
				ProdutoService produtoService = new ProdutoService();
				Produto p = produtoService.findByCodigoInternoOrEAN(txtCodInterno.getText());
				if (p == null) {
					txtValorUnitario.setText("");
					itemNotaFiscal.setProduto(null);
					setErrorMessage("Produto não encontrado.");
					return;
				}
				if (itemNotaFiscal == null) {
					return;
				}
				if (itemNotaFiscal.getProduto() != null) {
					if (p.equals(itemNotaFiscal.getProduto())) {
						return;
					}
				}
				
				// Membership is tested against the full list of products whose product or NCM
				// lacks tax parameters, so the whole list is loaded on each lookup.
				List<Produto> np = produtoService.findAllNaoParametrizado();
				if (np.contains(p)) {
					setErrorMessage("O produto não pode ser vendido pois o produto ou seu NCM não possui parametrização. Verifique.");
					txtCodInterno.setText("");
					txtCodInterno.forceFocus();
					return;
				}
				
				
				// Quantity is selected before focusing so typing replaces the old value.
				txtQtde.selectAll();
				txtQtde.forceFocus();

				if (itemNotaFiscal != null && itemNotaFiscal.getProduto() != null && p.equals(itemNotaFiscal.getProduto()))
					return;

				if (itemNotaFiscal != null)
					itemNotaFiscal.setProduto(p);

				// Cleared before the promotion check so a previous product's discount is not kept.
				itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);
				itemNotaFiscal.setValorOutros(BigDecimal.ZERO);
				PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
				if (promocaoProd != null) {
					if (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0) {
						itemNotaFiscal.setValorDesconto(promocaoProd.getDescontoValor());
					}
				}

				// Adiciona o valor unitário do produto no campo de valor
				// unitário
				BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(p.getValorUnitarioComercial());
				// The price field shows the commercial value rounded to two places, even when
				// quantidadeCasas allows more.
				txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorArredondado));

				setProdutoItem(p);

				txtQtde.forceFocus();

				txtDescProd.setText(p.getDescricao());

				if (p.getInfAdicional() != null)
					txtInfAdicional.setText(p.getInfAdicional());

				if (itemNotaFiscal != null) {
					if (itemNotaFiscal.getCstIcms() != null && !itemNotaFiscal.getTipoItem().getCodigo().equals("08")
							&& itemNotaFiscal.getCstIcms().getCodigo().equals("41") || itemNotaFiscal.getCstIcms().getCodigo().equals("40")
							|| itemNotaFiscal.getCstIcms().getCodigo().equals("60")) {
						itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
					} else {
						// Base is unit price times quantity; the reduction is reset to zero right
						// after for the new product.
						itemNotaFiscal.setBaseCalcIcms(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade()));
					}
					itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
				}

				// Substitution fields are enabled only when the loaded ICMS CST is "10".
				if (itemNotaFiscal != null && itemNotaFiscal.getCstIcms() != null)
					ativarSubst("10".equals(itemNotaFiscal.getCstIcms().getCodigo()));

				// Recalcular os impostos
				calcularValorImpostoNotaSaida();
				// Reached only after a successful lookup, clearing any earlier "not found" or
				// parameterisation message.
				setErrorMessage(null);
			} catch (Exception ex) {
				log.error("Erro ao adicionar o Produto na Nota Fiscal.", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto.", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			}
		}
	}

	/**
	 * The order matters: product data first (it creates the bindings), then the CST labels (they
	 * toggle the ST fields), then the tax calculation; a failed calculation is only logged.
	 */
	private void carregarLabels() {
		carregarDadosProduto();
		carregarLabelCstIcms();
		carregarLabelCstPisCofins();

		try {
			calcularValorImpostoNotaSaida();
		} catch (Exception e) {
			log.error("Erro ao calcular imposto da nota", e);
		}
	}

	/**
	 * For the "9999" product, price, quantity and total are zeroed and locked, item type "99" is
	 * set, and the ICMS base field is enabled because calcularValorImpostoNotaSaida reads that
	 * field's text as the taxable value.
	 */
	private void bloquearCamposComplemento() {
		itemNotaFiscal.setValorUnitario(BigDecimal.ZERO);
		itemNotaFiscal.setQuantidade(BigDecimal.ZERO);
		itemNotaFiscal.setValorTotal(BigDecimal.ZERO);
		txtValorUnitario.setEnabled(false);
		txtDesconto.setEnabled(false);
		txtQtde.setEnabled(false);
		txtBaseCalc.setEnabled(true);
		itemNotaFiscal.setTipoItem(new TipoItemService().findCodigo("99"));
		comboTipoItem.setEnabled(false);
	}

	/**
	 * A null product only clears the code field; otherwise it sets the product, the code text and
	 * the unit price rounded to two places, loads CSTs and rates for the note's emission date, and
	 * pushes the model to the widgets, so bindingContext must already exist; failures are logged
	 * and rethrown to the caller.
	 */
	private void setProdutoItem(Produto produto) throws Exception {
		try {
			if (produto == null) {
				txtCodInterno.setText("");
			} else {
				itemNotaFiscal.setProduto(produto);
				txtCodInterno.setText(produto.getCodigoInterno());

				BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial());
				itemNotaFiscal.setValorUnitario(valorArredondado);

				setCstsAliquotasProduto(produto, notaFiscal.getDataEmissao());
				setErrorMessage(null);
				bindingContext.updateTargets();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Copies rates, CSTs, CFOP and item type from the tax rule resolved for product, date and
	 * natureza; when the rule has no product, the CST and CFOP texts and the item's CFOP and type
	 * are cleared.
	 */
	private void setCstsAliquotasProduto(Produto produto, Date vigencia) throws Exception {
		AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(produto, vigencia, notaFiscal.getNatureza());
		if (trib.getProduto() != null) {
			itemNotaFiscal.setAliquotaIcms(trib.aliquotaIcms());
			itemNotaFiscal.setAliquotaPis(trib.aliquotaPis());
			itemNotaFiscal.setAliquotaCofins(trib.aliquotaCofins());
			itemNotaFiscal.setCstIcms(trib.getCstIcms());
			itemNotaFiscal.setCstPisCofins(trib.getCstPisCofins());
			txtCstIcms.setText(itemNotaFiscal.getCstIcms().getCodigo() + " - " + itemNotaFiscal.getCstIcms().getDescricao());
			txtCstPisCofins.setText(itemNotaFiscal.getCstPisCofins().getCodigo() + " - " + itemNotaFiscal.getCstPisCofins().getDescricao());
			itemNotaFiscal.setCfop(trib.getCfop());
			itemNotaFiscal.setTipoItem(trib.getTipoItem());
			txtCfop.setText(trib.getCfop().getCodigo());
		} else {
			txtCstIcms.setText("");
			txtCstPisCofins.setText("");
			itemNotaFiscal.setCfop(null);
			itemNotaFiscal.setTipoItem(null);
			txtCfop.setText("");
		}
	}

	/**
	 * Runs after createDialogArea, so every bound widget exists when the bindings are created
	 * here; OK is the default button.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, "Cancelar", false);
		bindingContext = initDataBindings();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 699 × 710 pixels.
		return new Point(699, 710);
	}

	/**
	 * Opens the ICMS CST list; a cancelled choice changes nothing, and a chosen CST refreshes its
	 * label and substitution fields, then the taxes.
	 */
	protected void openSelecaoCSTICMS() throws Exception {
		try {
			CST icms = openListSelectionCST("ICMS");
			// Atualiza o label dizendo qual o CST foi selecionado
			if (icms != null) {
				itemNotaFiscal.setCstIcms(icms);
				carregarLabelCstIcms();
				calcularValorImpostoNotaSaida();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Opens the CST list for "PIS" and, on a choice, stores it as the item's PIS/COFINS CST and
	 * recomputes; errors are logged and rethrown.
	 */
	protected void openSelecaoCSTPisCofins() throws Exception {
		try {
			CST pis = openListSelectionCST("PIS");
			if (pis != null) {
				itemNotaFiscal.setCstPisCofins(pis);
				carregarLabelCstPisCofins();
				calcularValorImpostoNotaSaida();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Lists the CSTs returned by CSTService for the given tax as "codigo - descricao" in a
	 * filterable dialog and returns the first selection, or null when cancelled.
	 */
	private CST openListSelectionCST(String tipoImposto) {
		CSTService cstService = new CSTService();
		List<CST> csts = cstService.findByImposto(tipoImposto);
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((CST) element).getCodigo() + " - " + ((CST) element).getDescricao();
			}
		});
		elsd.setElements(csts.toArray());
		elsd.setTitle("CSTs");
		elsd.setMessage("Selecione um CST ou filtre pelo código");
		if (elsd.open() == Window.OK) {
			return (CST) elsd.getFirstResult();
		}

		return null;
	}

	/**
	 * Formats with two decimals in the default locale, e.g. 3.14159 becomes "3.14", or "3,14"
	 * under a Brazilian default.
	 */
	public String formatarDouble(double valor) {
		return String.format("%.2f", valor);
	}

	public ItemNotaFiscalConsumidor getItemNotaFiscal() {
		return itemNotaFiscal;
	}

	/**
	 * Computes the item's taxes from price, quantity, discount, CSTs and rates, then shows ICMS,
	 * PIS, COFINS and ST in currency format and updates the IBPT estimate; it returns at once when
	 * there is no item or product, and errors are logged and rethrown.
	 */
	private void calcularValorImpostoNotaSaida() throws Exception {
		try {
			if (itemNotaFiscal == null || itemNotaFiscal.getProduto() == null) {
				return;
			}
			AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemNotaFiscal.getProduto(), notaFiscal.getDataEmissao(), notaFiscal.getNatureza());

			// The description shown is the one of the CFOP from the tax rule, replacing what the
			// CFOP key handler wrote.
			txtDescCfop.setText(trib.getCfop().getDescricao());


			// For regime codes "SI" and "SM", ICMS, base, PIS and COFINS are zero and the total is
			// unit price times quantity, not rounded (1.005 × 3 gives 3.015).
			if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI") || EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {
				itemNotaFiscal.setValorIcms(BigDecimal.ZERO);
				itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
				txtBaseCalc.setEditable(false);

				itemNotaFiscal.setValorPis(BigDecimal.ZERO);
				itemNotaFiscal.setValorCofins(BigDecimal.ZERO);

				BigDecimal valorTotalProduto = itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade());

				itemNotaFiscal.setValorTotal(valorTotalProduto);
			} else {
				BigDecimal valor = BigDecimal.ZERO;
				// For "9999" the taxable value is parsed from the base field in Brazilian format
				// ("1.250,00" gives 1250.00) and the total is not touched.
				if (itemNotaFiscal.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
					txtBaseCalc.setEnabled(true);
					valor = new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",", "."));
				} else {
					// Otherwise the value is unit price times quantity, stored rounded as the
					// total; with 10.00 × 3 the total is 30.00.
					valor = MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade());
					itemNotaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valor));
				}
				// A positive discount lowers only the value used for base and taxes, not the
				// total: 30.00 with a 5.00 discount taxes 25.00 while the total stays 30.00.
				if (itemNotaFiscal.getValorDesconto() != null && itemNotaFiscal.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
					valor = MoneyHelper.subtrair(valor, itemNotaFiscal.getValorDesconto());
				}

				// For these CST ICMS codes the base is zero and cannot be edited, and the ICMS
				// value is zeroed as well.
				if (itemNotaFiscal.getCstIcms() != null
						&& Arrays.asList(new String[] { "41", "40", "60", "50" }).contains(itemNotaFiscal.getCstIcms().getCodigo())) {
					// Isento insenção não possui base de calculo e imposto
					itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
					// The base field is locked for these CSTs and unlocked for every other, where
					// the base takes the discounted value rounded to two places.
					txtBaseCalc.setEditable(false);
				} else {
					txtBaseCalc.setEditable(true);
					itemNotaFiscal.setBaseCalcIcms(MoneyHelper.arredondarDuasCasas(valor));
				}

				// Both CSTs must be set here; a missing one ends in the catch below, where it is
				// logged and rethrown.
				final String codigoCstIcms = itemNotaFiscal.getCstIcms().getCodigo();
				final String codigoCstPis = itemNotaFiscal.getCstPisCofins().getCodigo();

				if (codigoCstIcms.equals("60") || codigoCstIcms.equals("41") || codigoCstIcms.equals("40") || codigoCstIcms.equals("50")) {
					itemNotaFiscal.setValorIcms(BigDecimal.ZERO);
				} else {
					// ICMS comes from calcularICMSItem, which also applies any base reduction.
					BigDecimal valorIcms = calcularICMSItem(trib, valor);
					itemNotaFiscal.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
				}

				// Logica para o cálculo do PIS/COFINS
				BigDecimal aliquotaPis = (itemNotaFiscal.getAliquotaPis() != null) ? itemNotaFiscal.getAliquotaPis() : BigDecimal.ZERO;
				BigDecimal aliquotaCofins = (itemNotaFiscal.getAliquotaCofins() != null) ? itemNotaFiscal.getAliquotaCofins() : BigDecimal.ZERO;

				// PIS and COFINS use the discounted value and a null rate counts as 0; the CSTs
				// listed next then zero both amounts.
				itemNotaFiscal.setValorPis(MoneyHelper.arredondarDuasCasas(trib.calcularPisCofinsValor(valor, aliquotaPis)));
				itemNotaFiscal.setValorCofins(MoneyHelper.arredondarDuasCasas(trib.calcularPisCofinsValor(valor, aliquotaCofins)));

				if (Arrays.asList("06", "07", "08", "09", "70", "71", "72", "73", "74", "75").contains(codigoCstPis)) {
					// Alguns CSTs do PIS/COFINS não possuem Base, Aliquota e
					// Valor do imposto
					itemNotaFiscal.setValorPis(BigDecimal.ZERO);
					itemNotaFiscal.setValorCofins(BigDecimal.ZERO);
				}

			}

			// Amounts are shown as currency in the FormatterHelper.BRAZIL locale.
			NumberFormat ci = NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL);

			// A missing ST value is shown as zero without changing the item.
			BigDecimal valorIcmsST = itemNotaFiscal.getValorIcmsST() != null ? itemNotaFiscal.getValorIcmsST() : BigDecimal.ZERO;

			txtValorIcms.setText(ci.format(itemNotaFiscal.getValorIcms()));
			txtValorPisCofins.setText(ci.format(itemNotaFiscal.getValorPis()));
			txtValorCofins.setText(ci.format(itemNotaFiscal.getValorCofins()));
			lblValorIcmsStF.setText(ci.format(valorIcmsST));

			// Runs after the total has been set, because the IBPT estimate is taken from
			// valorTotal.
			calcularIbpt();

			// The guard lets this method run before initDataBindings has ever created a context.
			if(bindingContext != null)
				bindingContext.updateTargets();

		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;

		}
	}

    /**
     * Estimates the item's total tax burden as valorTotal / 100 × a summed IBPT rate and stores it
     * as valorTotalTributacao; for a return CFOP it returns early and leaves the stored value as
     * it was.
     */
    private void calcularIbpt() {
	BigDecimal valorImposto = BigDecimal.ZERO;
	BigDecimal valorTotal = BigDecimal.ZERO;
	BigDecimal aliqIbpt = BigDecimal.ZERO;
	CFOPService cfopService = new CFOPService();
	if (cfopService.isDevolucao(itemNotaFiscal.getCfop().getCodigo())) {
	    return;
	}
	// The table is looked up by the product's NCM, its exception number and the note's emission
	// date; without a table the rate stays 0 and the estimate is zero.
	TabelaIBPT tabelaIbpt = new TabelaIBPTService().findTabelaByNcmVigencia(itemNotaFiscal.getProduto().getNcm(), itemNotaFiscal
		.getProduto().getNumeroExcecao(), notaFiscal.getDataEmissao());
	try {
	    if (tabelaIbpt != null) {
		BigDecimal aliquotaIbpt = BigDecimal.ZERO;
		// The imported federal rate is added for a foreign CFOP and the national federal rate for
		// an out-of-state CFOP; the state and municipal rates are always added.
		if (cfopService.isCfopExterior(itemNotaFiscal.getCfop())) {
		    aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaImportadosFederal());
		} 
		if (cfopService.isCfopForaEstado(itemNotaFiscal.getCfop())) {
		    aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaNacionalFederal());
		}
		aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaEstadual());
		aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaMunicipal());
		valorTotal = valorTotal.add(itemNotaFiscal.getValorTotal());
		// A table whose rates sum to zero falls back to the fixed "34,75" rate, parsed in
		// Brazilian format.
		aliqIbpt = aliquotaIbpt.compareTo(BigDecimal.ZERO) == 0 ? FormatterHelper
			.parseBigDecimal("34,75") : aliquotaIbpt;
	    }
	    // With a total of 200.00 and a summed rate of 18, this gives 200.00 / 100 × 18 = 36.00.
	    valorImposto = valorImposto.add(MoneyHelper.dividir(itemNotaFiscal.getValorTotal(), MoneyHelper.ONE_HUNDRED).multiply(aliqIbpt));
	} catch (ParseException e) {
	    log.error("Erro ao calcular o IBPT", e);
	}
	itemNotaFiscal.setValorTotalTributacao(valorImposto);
    }

    /**
     * Returns the item's ICMS rounded to two places: the rule's ICMS for the value and rate (null
     * rate as 0), or, with a positive base reduction, the ICMS on the reduced base, which it also
     * stores as the item's base.
     */
    private BigDecimal calcularICMSItem(AbstractTributacaoVenda trib, BigDecimal valor) {
		BigDecimal aliquotaIcms = (itemNotaFiscal.getAliquotaIcms() != null) ? itemNotaFiscal.getAliquotaIcms() : BigDecimal.ZERO;
		BigDecimal valorIcms = trib.calcularIcmsValor(valor, aliquotaIcms);

		BigDecimal percentualRedBCIcms = itemNotaFiscal.getPercentualRedBCIcms();

		// A missing reduction is stored as 0 so later reads and the bound field see a number.
		if (percentualRedBCIcms == null) {
			itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
			percentualRedBCIcms = BigDecimal.ZERO;
		}

		if (percentualRedBCIcms.compareTo(BigDecimal.ZERO) > 0) {
			// ICMS
			final BigDecimal valorIcmsRed = valor.subtract(valor.divide(new BigDecimal(100)).multiply(percentualRedBCIcms));
			if (itemNotaFiscal.getCstIcms() != null && !itemNotaFiscal.getTipoItem().getCodigo().equals("08") && itemNotaFiscal.getCstIcms().getCodigo().equals("41")
					|| itemNotaFiscal.getCstIcms().getCodigo().equals("40") || itemNotaFiscal.getCstIcms().getCodigo().equals("60")) {
				itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
			} else {
				itemNotaFiscal.setBaseCalcIcms(MoneyHelper.arredondarDuasCasas(valorIcmsRed));
			}
			// ICMS is recomputed on the reduced base, e.g. on 80.00 rather than 100.00.
			valorIcms = trib.calcularIcmsValor(valorIcmsRed, aliquotaIcms);
		}

		return MoneyHelper.arredondarDuasCasas(valorIcms);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Sets the window title; the title area above shows the text from createDialogArea.
		newShell.setText("Adição/edição de produtos na nota");
		super.configureShell(newShell);
	}

	/**
	 * OK closes the dialog only after the item passes the zero-quantity check and ValidatorHelper;
	 * any failure shows an error dialog, moves focus to the button bar and keeps the dialog open,
	 * while Cancel goes straight to the default handling.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == OK) {
			try {
				// Zero quantity is allowed only for the "9999" product, whose quantity
				// bloquearCamposComplemento sets to zero.
				if (itemNotaFiscal.getQuantidade().equals(BigDecimal.ZERO)
						&& (itemNotaFiscal.getProduto() == null || !itemNotaFiscal.getProduto().getCodigoInterno().equalsIgnoreCase("9999"))) {
					new ErroDialog("A quantidade do item não pode ser ZERO").open();
					return;
				}

				ValidatorHelper.validar(itemNotaFiscal);
			} catch (ValidationException e) {
				new ErroDialog(e.getMessage()).open();
				buttonBar.setFocus();
				return;
			} catch (Exception e) {
				new ErroDialog(e.getMessage()).open();
				buttonBar.setFocus();
				return;
			}

			// The description is trimmed just before the dialog closes with OK.
			itemNotaFiscal.setDescricaoProduto(itemNotaFiscal.getDescricaoProduto().trim());
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * Enables or disables each child of the substitution group; the group and its tab stay
	 * enabled.
	 */
	private void ativarSubst(boolean ativar) {
		Control[] children = grpSubstTributria.getChildren();
		for (Control control : children) {
			control.setEnabled(ativar);
		}
	}

	/**
	 * Nothing is computed here: the current ST value is shown in currency format in the totals
	 * area and the bindings are rebuilt; failures are logged and shown.
	 */
	public void calcularValorIcmsSt() {
		try {
			lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(itemNotaFiscal.getValorIcmsST()));

			initDataBindings();
		} catch (Exception e1) {
			log.error(e1.getMessage());
			MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}

	/**
	 * ST value = ST base × destination rate / 100 − total × origin rate / 100, computed only when
	 * the destination rate, total and origin rate are all positive: base 150.00, destination 18,
	 * total 100.00 and origin 12 give 27.00 − 12.00 = 15.00.
	 */
	public void calcularIsmsDestinatario() {
		try {
			if (itemNotaFiscal.getAliquotaIcmsSTDestino() != null && itemNotaFiscal.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0
					&& itemNotaFiscal.getValorTotal() != null && itemNotaFiscal.getValorTotal().compareTo(BigDecimal.ZERO) > 0
					&& itemNotaFiscal.getAliquotaIcmsST() != null && itemNotaFiscal.getAliquotaIcmsST().compareTo(BigDecimal.ZERO) > 0) {
				BigDecimal valorIcmsDestinatario = itemNotaFiscal.getValorBCST()
						.multiply(itemNotaFiscal.getAliquotaIcmsSTDestino().divide(MoneyHelper.ONE_HUNDRED));
				valorIcmsDestinatario = valorIcmsDestinatario.subtract(
						itemNotaFiscal.getValorTotal().multiply(itemNotaFiscal.getAliquotaIcmsST().divide(MoneyHelper.ONE_HUNDRED)));
				itemNotaFiscal.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsDestinatario));
				lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(valorIcmsDestinatario));
			}

			// Rebinding runs even when the rule above was skipped.
			initDataBindings();
		} catch (Exception e1) {
			log.error(e1.getMessage());
			MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}

	/**
	 * Edit-mode fill: needs the item's product and CFOP to be set, shows the price rounded to two
	 * places, then creates the first bindings.
	 */
	private void carregarDadosProduto() {
		// Carrega outros dados
		txtCodInterno.setText(itemNotaFiscal.getProduto().getCodigoInterno());
		txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(itemNotaFiscal.getValorUnitario()));
		txtCfop.setText(itemNotaFiscal.getCfop().getCodigo());
		txtDescCfop.setText(itemNotaFiscal.getCfop().getDescricao());
		initDataBindings();
	}

	private void carregarLabelCstIcms() {
		CST icms = itemNotaFiscal.getCstIcms();
		String codigo = icms.getCodigo();
		txtCstIcms.setText(codigo + " - " + icms.getDescricao());
		// Substitution fields are enabled for ICMS CSTs 10, 201, 202, 203 and 900 and disabled for
		// every other code.
		ativarSubst(Arrays.asList("10", "201", "202", "203", "900").contains(codigo));
	}

	private void carregarLabelCstPisCofins() {
		CST pis = itemNotaFiscal.getCstPisCofins();
		itemNotaFiscal.setCstPisCofins(pis);
		txtCstPisCofins.setText(pis.getCodigo() + " - " + pis.getDescricao());
	}

	/**
	 * Product-dependent inputs are editable only once the item has a product; the code field and
	 * the product search and clear buttons are not affected.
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
		btSelecionarPisCofins.setEnabled(editar);
		this.tabFolder.setEnabled(editar);
	}

	/**
	 * Builds a new context that binds widget text or selection to the item's properties by name
	 * with default conversion; model changes made in code reach the widgets only through
	 * updateTargets or by calling this method again.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> itemNotaFiscalQuantidadeObserveValue = PojoProperties.value("quantidade").observe(itemNotaFiscal);
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget, itemNotaFiscalQuantidadeObserveValue, null, null);
		IObservableValue<String> txtValorUnitarioObserveText = WidgetProperties.text(SWT.Modify).observe(txtValorUnitario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioObserveValue = PojoProperties.value("valorUnitario").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorUnitarioObserveText, itemNotaFiscalValorUnitarioObserveValue, null, null);
		IObservableValue<String> txtValorTotalObserveText = WidgetProperties.text(SWT.Modify).observe(txtValorTotal);
		IObservableValue<Object> itemNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorTotalObserveText, itemNotaFiscalValorTotalObserveValue, null, null);
		IObservableValue<Object> cvTipoItemObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoItem);
		IObservableValue<Object> itemNotaFiscalTipoItemObserveValue = PojoProperties.value("tipoItem").observe(itemNotaFiscal);
		bindingContext.bindValue(cvTipoItemObserveSingleSelection, itemNotaFiscalTipoItemObserveValue, null, null);
		IObservableValue<String> txtAliqIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIcms);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqIcmsObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsObserveValue, null, null);
		IObservableValue<String> txtAliqPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqPisCofins);
		IObservableValue<Object> itemNotaFiscalAliquotaPisCofinsObserveValue = PojoProperties.value("aliquotaPis").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqPisCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaPisCofinsObserveValue, null, null);
		IObservableValue<String> txtAliqCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqCofins);
		IObservableValue<Object> itemNotaFiscalAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaCofinsObserveValue, null, null);
		IObservableValue<String> txtBaseCalcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalc);
		IObservableValue<Object> itemNotaFiscalBaseCalcIcmsObserveValue = PojoProperties.value("baseCalcIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsObserveValue, null, null);
		IObservableValue<String> txtRedPercBaseObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRedPercBase);
		IObservableValue<Object> itemNotaFiscalPercentualRedBCIcmsObserveValue = PojoProperties.value("percentualRedBCIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtRedPercBaseObserveTextObserveWidget, itemNotaFiscalPercentualRedBCIcmsObserveValue, null, null);
		IObservableValue<Object> cvModalidadeBcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModalidadeBc);
		IObservableValue<Object> itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST").observe(itemNotaFiscal);
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue, null, null);
		IObservableValue<String> txtIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsSTOrigem);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTObserveValue = PojoProperties.value("aliquotaIcmsST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtIcmsSTObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTObserveValue, null, null);
		IObservableValue<String> txtIcmsSTDestinoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsSTDestino);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTDestinoObserveValue = PojoProperties.value("aliquotaIcmsSTDestino").observe(itemNotaFiscal);
		bindingContext.bindValue(txtIcmsSTDestinoObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTDestinoObserveValue, null, null);
		IObservableValue<String> txtValorIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsST);
		IObservableValue<Object> itemNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsSTObserveTextObserveWidget, itemNotaFiscalValorIcmsSTObserveValue, null, null);
		IObservableValue<String> txtValorBaseCalcIcmsStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorBaseCalcIcmsSt);
		IObservableValue<Object> itemNotaFiscalValorBCSTObserveValue = PojoProperties.value("valorBCST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorBaseCalcIcmsStObserveTextObserveWidget, itemNotaFiscalValorBCSTObserveValue, null, null);
		IObservableValue<String> txtBaseCalcRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalcRetidoSt);
		IObservableValue<Object> itemNotaFiscalValorBCIcmsSTRetObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcRetidoStObserveTextObserveWidget, itemNotaFiscalValorBCIcmsSTRetObserveValue, null, null);
		IObservableValue<String> txtValorIcmsRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsRetidoSt);
		IObservableValue<Object> itemNotaFiscalValorIcmsSTRetObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsRetidoStObserveTextObserveWidget, itemNotaFiscalValorIcmsSTRetObserveValue, null, null);
		IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> itemNotaFiscalPorcentDescontoObserveValue = PojoProperties.value("valorDesconto").observe(itemNotaFiscal);
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, itemNotaFiscalPorcentDescontoObserveValue, null, null);
		IObservableValue<String> txtDescProdObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescProd);
		IObservableValue<Object> itemNotaFiscalDescricaoProdutoObserveValue = PojoProperties.value("descricaoProduto").observe(itemNotaFiscal);
		bindingContext.bindValue(txtDescProdObserveTextObserveWidget, itemNotaFiscalDescricaoProdutoObserveValue, null, null);
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInfAdicional);
		IObservableValue<Object> itemNotaFiscalInfAdicionalObserveValue = PojoProperties.value("infAdicional").observe(itemNotaFiscal);
		bindingContext.bindValue(textObserveTextObserveWidget, itemNotaFiscalInfAdicionalObserveValue, null, null);
		// SWT.None means no widget event pushes text to the model, so this binding only carries
		// the CFOP description to the read-only field, and it observes the CFOP object held when
		// this method runs.
		IObservableValue<String> observeTextTxtDescCfopObserveWidget = WidgetProperties.text(SWT.None).observe(txtDescCfop);
		IObservableValue<Object> descricaoItemNotaFiscalgetCfopObserveValue = PojoProperties.value("descricao").observe(itemNotaFiscal.getCfop());
		bindingContext.bindValue(observeTextTxtDescCfopObserveWidget, descricaoItemNotaFiscalgetCfopObserveValue, null, null);
		return bindingContext;
	}

}
