/*
 * Edits one line item of a fiscal note in a form dialog, for both new and existing items.
 * createDialogArea builds a product header, a tab folder for rates and CSTs, the ICMS base, tax
 * substitution and interstate operation, and a strip of tax totals. The widgets are bound to
 * properties of the shared itemNota through initDataBindings, which is rebuilt after most changes.
 * Focus-loss and selection listeners write values into itemNota and call
 * calcularValorImpostoNotaSaida, which delegates to ImpostoHelper and refreshes the labels.
 * okPressed validates the item before closing, and the caller then reads the result through
 * getItemNotaFiscal.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaContabilViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Holds the item being edited (itemNota), the note's view model and the current binding context as
 * shared state for every listener. Most listeners change itemNota first and then recompute taxes
 * or rebuild bindings, so the widgets show the new model values.
 */
public class AdicionarEditarItemNotaContabilNFeDialog extends VelvonorDialog {

	/**
	 * LOGGER
	 */
	private static Logger log = Logger.getLogger(AdicionarEditarItemNotaContabilNFeDialog.class);

	/**
	 * Toolkit on the default display that gives every section, composite and control created here
	 * the forms look and borders.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Replaced by a fresh context on every initDataBindings call. setProdutoItem calls
	 * updateTargets on it without a null check, so it must already be set before a product is
	 * applied.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Supplies the note the item belongs to, the CFOP lookup for the item, the interstate and
	 * substitution helpers, and the notaLiberadaEdicao flag that drives the enabled state of the
	 * header fields.
	 */
	private NotaContabilViewModel viewModel;

	/**
	 * Set to true only by the edit constructor. createDialogArea reads it once to fill the labels
	 * from the existing item and then resets it.
	 */
	private boolean shouldCarregar = false;
	private Button btSelecionarIcms;
	private Button btSelecionarIpi;
	private Button btSelecionarPisCofins;
	private Button btnEmbutirImpostoBc;
	private Button btnIpiUnitario;
	private Combo comboModalidadeBc;
	private Combo comboTipoItem;
	private ComboViewer cvModalidadeBc;
	private ComboViewer cvMotivoDesoneracao;
	private ComboViewer cvTipoItem;
	private Composite compositeSubstTributria;
	/**
	 * Scale read from the "casasDecimais" preference in createDialogArea, with 0 replaced by 2. It
	 * is the parsing scale for the unit value and total converters.
	 */
	private Integer quantidadeCasas;
	private Label lblValorIcmsStF;
	private Label txtValorCofins;
	private Label txtValorIcms;
	private Label txtValorIpi;
	private Label txtValorPisCofins;
	/**
	 * Input of the substitution base modality combo, one entry per label in its label provider.
	 * Index 4 holds "4", the value that enables the MVA rate field.
	 */
	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3", "4", "5");
	/**
	 * Input of the exemption reason combo. "00" is the "none" entry, and okPressed rejects a
	 * positive exemption value while it is selected.
	 */
	private List<String> motivosDesoneracao = Arrays.asList("00", "1", "3", "4", "5", "6", "7", "8", "9", "10", "11",
			"16");
	/**
	 * Loaded through the service when the dialog object is constructed, before any widget exists,
	 * and used as the input of the item type combo.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();
	/**
	 * Maps the exact CFOP code typed in the CFOP field to the id used to load the full CFOP
	 * entity. A partial code is not a key, so it takes the "not found" branch.
	 */
	private Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtIcmsSTDestino;
	private MoneyTextField txtValorMVA;
	private MoneyTextField txtValorTotal;
	private Section sctnDiferimentoIcms;
	private TabFolder tabFolder;
	private Text txtAliqCofins;
	private Text txtAliqIcms;
	private Text txtAliqIpi;
	private Text txtAliqPisCofins;
	private Text txtAliquotaInterestadual;
	private Text txtAliquotaInternaUfDest;
	private Text txtAliquotaPartilhaDestino;
	private Text txtBaseCalc;
	private Text txtBaseCalcRetidoSt;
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
	private Text txtValorBaseCalcIcmsSt;
	private Text txtValorDesoneracao;
	private Text txtValorIcmsDiferimento;
	private Text txtValorIcmsFcpDest;
	private Text txtValorIcmsOperacao;
	private Text txtValorIcmsRetidoSt;
	private Text txtValorIcmsST;
	private Text txtValorUnitario;
	private MoneyTextField txtValorLiquido;
	/**
	 * The item the whole dialog edits in place. The clear-product button swaps in a new instance,
	 * and because the observables hold the old object, the bindings have to be rebuilt afterwards.
	 */
	private ItemNotaContabil itemNota;
	private Button btnSelecionarProduto;
	private Button btnLimparProduto;
	private Button btnSelecionarBeneficioFiscal;
	private Text txtAliqFcp;
	private Label lblValorFcp;
	private Text txtBeneficioFiscal;
	/**
	 * Set only by the new-item constructor. createDialogArea passes it to selecionarProduto when
	 * the item has no product yet, and null there cancels the dialog.
	 */
	private Produto produtoSelecionado;

	/**
	 * New-item mode: starts from an empty item already attached to the view model's note, so tax
	 * lookups can reach the note's issue date and recipient.
	 */
	public AdicionarEditarItemNotaContabilNFeDialog(NotaContabilViewModel viewModel, Produto produtoSelecionado) {
		this.produtoSelecionado = produtoSelecionado;
		this.itemNota = new ItemNotaContabil();
		this.itemNota.setNotaContabil(viewModel.getNotaContabil());
		this.viewModel = viewModel;
	}

	/**
	 * Edit mode: works on the caller's own instance, so values typed into bound widgets are
	 * written straight into that object as they change. shouldCarregar makes createDialogArea fill
	 * the labels from it.
	 */
	public AdicionarEditarItemNotaContabilNFeDialog(NotaContabilViewModel viewModel, ItemNotaContabil item) {
		this.itemNota = item;
		this.viewModel = viewModel;
		this.shouldCarregar = true;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The base area is given a one-column grid that stacks the product section, the tab folder
		// and the taxes section vertically.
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
		// Twelve columns. The runs of empty Labels below pad the current row, so the next widget
		// starts on a fresh row in the intended column.
		composite.setLayout(new GridLayout(12, false));

		Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");
		formToolkit.adapt(lblProduto, true, true);

		txtCodInterno = new Text(composite, SWT.BORDER);
		// Enter would normally trigger the dialog's default button. Cancelling the traversal and
		// forcing focus to the quantity field instead makes the code field lose focus, which runs
		// the product search.
		txtCodInterno.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					txtQtde.forceFocus();
				}
			}
		});
		// On leaving the code field, looks up the typed code, applies any product found, and then
		// recomputes which fields may be edited, since that depends on whether the item now has a
		// product.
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

		btnSelecionarProduto = new Button(composite, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes null, so the only effect comes from selecionarProduto's null branch: if
				// the item still has no product the dialog is cancelled, and otherwise nothing
				// happens.
				selecionarProduto(null);
			}
		});
		btnSelecionarProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSelecionarProduto, true, true);
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimparProduto = new Button(composite, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Replaces the item with an empty one linked to the same note, then reapplies the
				// tax rules and product (both null here), which clears the code text, and disables
				// the edit fields. initDataBindings runs outside the try, so the widgets are
				// rebound to the new instance even if a step fails.
				try {
					itemNota = new ItemNotaContabil();
					itemNota.setNotaContabil(viewModel.getNotaContabil());
					setCstsAliquotasProduto(itemNota.getProduto(),
							itemNota.getNotaContabil().getDataEmissao());
					setProdutoItem(itemNota.getProduto());
					liberarEdicaoItem();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
				}
				initDataBindings();
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);
		// Seven fillers finish the 12-column row after the code field (3 columns), its label and
		// the two buttons.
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
		formToolkit.adapt(txtDescProd, true, true);
		// Spans 11 columns so the description takes the rest of the row beside the row-leading
		// cell.
		GridData gdTxtDescProd = new GridData(SWT.FILL, SWT.CENTER, false, false, 11, 1);
		gdTxtDescProd.widthHint = 446;
		txtDescProd.setLayoutData(gdTxtDescProd);

		Label lblInfAdic = new Label(composite, SWT.NONE);
		lblInfAdic.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInfAdic.setText("Inf. adic.");

		txtInfAdicional = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData gdTxtValorIcmsDiferimento = new GridData(SWT.FILL, SWT.CENTER, true, false, 10, 1);
		// The field is multi-line, so Enter and Tab would otherwise insert a newline or tab
		// character. Setting doit to false drops the keystroke, and focus moves on to the unit
		// value field.
		txtInfAdicional.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					e.doit = false;
					txtValorUnitario.forceFocus();
				} else if (e.keyCode == SWT.TAB) {
					e.doit = false;
					txtValorUnitario.forceFocus();
				}
			}
		});
		gdTxtValorIcmsDiferimento.heightHint = 30;
		formToolkit.adapt(txtInfAdicional, true, true);
		txtInfAdicional.setLayoutData(gdTxtValorIcmsDiferimento);

		Button btnLimparInformacoesAdicionais = new Button(composite, SWT.NONE);
		btnLimparInformacoesAdicionais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the text in the model and rebuilds the bindings so the empty value is
				// pushed back into the widget.
				itemNota.setInfAdicional("");
				initDataBindings();
			}
		});
		GridData gdBtnLimparInformacoesAdicionais = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdBtnLimparInformacoesAdicionais.widthHint = 22;
		btnLimparInformacoesAdicionais.setLayoutData(gdBtnLimparInformacoesAdicionais);
		btnLimparInformacoesAdicionais.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparInformacoesAdicionais, true, true);

		Label lblValorUnitrio = new Label(composite, SWT.NONE);
		lblValorUnitrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorUnitrio.setText("Vlr. unitário");
		formToolkit.adapt(lblValorUnitrio, true, true);

		// An int preference that was never set reads as 0, so the check below falls back to two
		// decimal places.
		quantidadeCasas = PlatformUI.getPreferenceStore().getInt("casasDecimais");

		if (quantidadeCasas.equals(Integer.valueOf(0)))
			quantidadeCasas = 2;

		txtValorUnitario = new MoneyTextField(composite, quantidadeCasas);
		// When an item has a product, an empty field, a lone "," or "0" counts as blank and is
		// replaced by the product's commercial price, written with a comma. For example, a blank
		// field and a price of 12.5 give "12,5" and then 12.5. The taxes are recomputed even with
		// no product, but that call returns early in that case.
		txtValorUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNota.getProduto() != null) {
						String stringVal = txtValorUnitario.getText();
						if (stringVal.equals(",") || stringVal.equals("0")) {
							stringVal = null;
						}
						if (stringVal == null || stringVal.isEmpty()) {
							stringVal = itemNota.getProduto().getValorUnitarioComercial().toPlainString().replace(".", ",");
						}
						// This converts the Brazilian format to BigDecimal. For example,
						// "1.234,56" becomes "1234,56", then "1234.56". Removing every "." assumes
						// the field never holds a plain dot-decimal value. The product-price
						// fallback is written with a comma, such as "12,50", which becomes "12.50".
						BigDecimal valorDigitado = new BigDecimal(stringVal.replace(".", "").replace(",", "."));
						// Stores the parsed value straight into the model, alongside the field's
						// own binding, so the calculations below see it at once.
						itemNota.setValorUnitario(valorDigitado);
						if (itemNota.getValorUnitario() == null) {
							itemNota.setValorUnitario(itemNota.getProduto().getValorUnitarioComercial());
						}

						// For notes with ICMS sharing, the destination-state base follows the unit
						// value before the interstate amounts are recalculated.
						if (itemNota.getNotaContabil().isNotaComIcmsPartilha()) {
							itemNota.setValorBCIcmsUfDest(itemNota.getValorUnitario());
							NotaFiscalViewModel.calcularICMSInterestadual(itemNota);
						}

					}

					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}

			}
		});

		formToolkit.adapt(txtValorUnitario, true, true);
		GridData gdTxtValorUnitario = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorUnitario.widthHint = 100;
		txtValorUnitario.setLayoutData(gdTxtValorUnitario);

		Label lblQuantidade = new Label(composite, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");
		formToolkit.adapt(lblQuantidade, true, true);

		txtQtde = new Text(composite, SWT.BORDER);
		txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// A quantity left null or numerically zero (compareTo, so 0.0000 counts too)
					// becomes 1 before the taxes are recomputed. For example, typing "0" ends up
					// as quantity 1.
					if (itemNota.getQuantidade() == null) {
						itemNota.setQuantidade(BigDecimal.ONE);
					}
					if (itemNota.getQuantidade() != null && itemNota.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
						itemNota.setQuantidade(BigDecimal.ONE);
					}

					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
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

		Label lblDesconto = new Label(composite, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblDesconto.setText("Desconto (R$)");
		formToolkit.adapt(lblDesconto, true, true);

		// Changing the discount only needs a recalculation, because the net value shown is
		// computed as total minus discount.
		txtDesconto = new MoneyTextField(composite, SWT.BORDER);
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					calcularValorImpostoNotaSaida();
				} catch (Exception e2) {
					log.error(e2.getMessage(), e2);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e2.getMessage());
				}
			}
		});
		formToolkit.adapt(txtDesconto, true, true);
		GridData gdTxtDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 100;
		txtDesconto.setLayoutData(gdTxtDesconto);

		Label lblValorTotal = new Label(composite, SWT.NONE);
		lblValorTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotal.setText("Vlr. total");
		formToolkit.adapt(lblValorTotal, true, true);

		// Read-only. The total is written by the tax calculation into valorTotal and reaches this
		// field through its binding.
		txtValorTotal = new MoneyTextField(composite, SWT.BORDER);
		GridData gdTxtValorTotal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotal.widthHint = 100;
		txtValorTotal.setLayoutData(gdTxtValorTotal);
		txtValorTotal.setEditable(false);
		formToolkit.adapt(txtValorTotal, true, true);
		Label lblValorLiquido = new Label(composite, SWT.NONE);
		lblValorLiquido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorLiquido.setText("Vlr. líquido");
		formToolkit.adapt(lblValorLiquido, true, true);
		// Read-only and not bound to the model. calcularValorImpostoNotaSaida writes total minus
		// discount here as currency text.
		txtValorLiquido = new MoneyTextField(composite, SWT.BORDER);
		txtValorLiquido.setEditable(false);
		GridData gdTxtValorLiquido = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtValorLiquido.widthHint = 100;
		txtValorLiquido.setLayoutData(gdTxtValorLiquido);
		formToolkit.adapt(txtValorLiquido, true, true);

		Label lblCfop = new Label(composite, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("CFOP");
		formToolkit.adapt(lblCfop, true, true);

		txtCfop = new Text(composite, SWT.BORDER);
		// On leaving the CFOP field, reloads CSTs and rates from the tax table for the current
		// product and issue date. If that fails, the CSTs and rates are zeroed, the CST and
		// benefit texts are emptied, focus moves to the description and a warning shows the error.
		// The bindings are rebuilt in both cases.
		txtCfop.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					setCstsAliquotasProduto(itemNota.getProduto(),
							itemNota.getNotaContabil().getDataEmissao());
				} catch (Exception e1) {
					log.error("Erro ao calcular Al\u00edquotas/CSTs " + e1.getMessage(), e1);
					ImpostoHelper.zerarCstsAliquota(itemNota);
					txtCstIcms.setText("");
					txtCstIpi.setText("");
					txtCstPisCofins.setText("");
					txtBeneficioFiscal.setText("");
					txtDescCfop.forceFocus();
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", e1.getMessage());
				}
				initDataBindings();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtCfop.selectAll();
			}
		});
		formToolkit.adapt(txtCfop, true, true);
		// Runs after every key. A blank field clears the CFOP, an exact code match loads the CFOP
		// and reapplies the tax rules, and any other text shows a not-found message and clears the
		// CFOP. The recalculation at the end returns early while the CFOP is null, so a partly
		// typed code leaves the last totals on screen.
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtCfop.getText().trim().equals("")) {
					txtDescCfop.setText("Selecione um produto.");
					itemNota.setCfop(null);
				} else if (mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(txtCfop.getText()));

					itemNota.setCfop(cfop);
					txtDescCfop.setText(cfop.getDescricao());
					try {
						setCstsAliquotasProduto(itemNota.getProduto(),
								itemNota.getNotaContabil().getDataEmissao());
					} catch (Exception e1) {
						log.error("Erro ao calcular Al\u00edquotas/CSTs " + e1);
					}
				} else {
					txtDescCfop.setText("CFOP \"" + txtCfop.getText() + "\" n\u00e3o encontrado.");
					itemNota.setCfop(null);
				}
				try {
					initDataBindings();
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
				}

			}
		});
		txtCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Autocomplete pops up matching codes while typing. The ContentProposalAdapter below opens
		// the same code list on demand with the down arrow.
		new AutoCompleteField(txtCfop, new TextContentAdapter(), new CFOPService().getCodigos());

		// Sugestoes de CFOP abertas pela seta para baixo
		KeyStroke keyStroke = KeyStroke.getInstance(SWT.ARROW_DOWN);

		TextContentAdapter textContentAdapter = new TextContentAdapter();

		SimpleContentProposalProvider contents = new SimpleContentProposalProvider(new CFOPService().getCodigos());

		new ContentProposalAdapter(txtCfop, textContentAdapter, contents, keyStroke, null);

		// Read-only text filled by the CFOP listeners, by the tax recalculation and by its binding
		// to the current CFOP's description.
		txtDescCfop = new Text(composite, SWT.BORDER);
		txtDescCfop.setEditable(false);
		GridData gdTxtDescCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 10, 1);
		gdTxtDescCfop.widthHint = 381;
		gdTxtDescCfop.heightHint = 30;
		formToolkit.adapt(txtDescCfop, true, true);
		txtDescCfop.setLayoutData(gdTxtDescCfop);

		Label lblTipoDoItem = new Label(composite, SWT.NONE);
		lblTipoDoItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDoItem.setText("Tipo do item");
		formToolkit.adapt(lblTipoDoItem, true, true);

		// Read-only combo: items show as "code - description", and the selection is bound to the
		// item's tipoItem.
		cvTipoItem = new ComboViewer(composite, SWT.READ_ONLY);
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
		formToolkit.adapt(comboTipoItem, true, true);

		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		// Placed below the product section. liberarEdicaoItem disables the whole folder until the
		// item has a product.
		tabFolder = new TabFolder(content, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		TabItem tbAliquotasCsts = new TabItem(tabFolder, SWT.NONE);
		tbAliquotasCsts.setImage(ResourceManager.getPluginImage("funcoes/percentual16.png"));
		tbAliquotasCsts.setText("Al\u00edquotas/CSTs");

		Composite compositeAliquotaCst = new Composite(tabFolder, SWT.NONE);
		tbAliquotasCsts.setControl(compositeAliquotaCst);
		formToolkit.paintBordersFor(compositeAliquotaCst);
		compositeAliquotaCst.setLayout(new GridLayout(2, false));

		Section sctnAliquotas = formToolkit.createSection(compositeAliquotaCst,
				Section.TITLE_BAR);
		sctnAliquotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnAliquotas);
		sctnAliquotas.setText("Aliquotas");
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
		// Clamps the bound ICMS rate before recalculating: null becomes 0 and anything above 100
		// becomes 100, so typing 120 leaves 100. Errors are logged and shown as a status message.
		txtAliqIcms.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNota.getAliquotaIcms() == null) {
						itemNota.setAliquotaIcms(BigDecimal.ZERO);
					}
					if (itemNota.getAliquotaIcms().compareTo(new BigDecimal(100)) > 0) {
						itemNota.setAliquotaIcms(new BigDecimal(100));
					}
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage());
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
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

		Label lblIpiAliq = new Label(compositeAliquotas, SWT.NONE);
		lblIpiAliq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIpiAliq.setText("IPI");
		formToolkit.adapt(lblIpiAliq, true, true);

		txtAliqIpi = new Text(compositeAliquotas, SWT.BORDER);
		GridData gdTxtAliqIpi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliqIpi.widthHint = 70;
		txtAliqIpi.setLayoutData(gdTxtAliqIpi);
		formToolkit.adapt(txtAliqIpi, true, true);

		// Same clamp for the IPI rate, 0 to 100 with null read as 0, followed by a recalculation.
		txtAliqIpi.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNota.getAliquotaIpi() == null) {
						itemNota.setAliquotaIpi(BigDecimal.ZERO);
					}
					if (itemNota.getAliquotaIpi().compareTo(new BigDecimal(100)) > 0) {
						itemNota.setAliquotaIpi(new BigDecimal(100));
					}
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtAliqIpi.selectAll();
			}
		});
		btnIpiUnitario = new Button(compositeAliquotas, SWT.CHECK);
		btnIpiUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Flips the model flag by negating its current value instead of reading the checkbox, then
		// recomputes. getIpiUnitario must not be null for the negation to work.
		btnIpiUnitario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					itemNota.setIpiUnitario(!itemNota.getIpiUnitario());
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
				}
			}
		});
		formToolkit.adapt(btnIpiUnitario, true, true);
		btnIpiUnitario.setText("IPI unit\u00e1rio");

		Label lblPiscofinsAliq = new Label(compositeAliquotas, SWT.NONE);
		lblPiscofinsAliq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofinsAliq.setText("PIS");
		formToolkit.adapt(lblPiscofinsAliq, true, true);

		txtAliqPisCofins = new Text(compositeAliquotas, SWT.BORDER);
		// Same clamp for the PIS rate, 0 to 100 with null read as 0, then recompute.
		txtAliqPisCofins.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNota.getAliquotaPis() == null) {
						itemNota.setAliquotaPis(BigDecimal.ZERO);
					}
					if (itemNota.getAliquotaPis().compareTo(new BigDecimal(100)) > 0) {
						itemNota.setAliquotaPis(new BigDecimal(100));
					}
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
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

		Label lblCofinsAliq = new Label(compositeAliquotas, SWT.NONE);
		lblCofinsAliq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCofinsAliq.setText("COFINS");
		formToolkit.adapt(lblCofinsAliq, true, true);

		txtAliqCofins = new Text(compositeAliquotas, SWT.BORDER);
		// Same clamp for the COFINS rate, 0 to 100 with null read as 0, then recompute.
		txtAliqCofins.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNota.getAliquotaCofins() == null) {
						itemNota.setAliquotaCofins(BigDecimal.ZERO);
					}
					if (itemNota.getAliquotaCofins().compareTo(new BigDecimal(100)) > 0) {
						itemNota.setAliquotaCofins(new BigDecimal(100));
					}
					calcularValorImpostoNotaSaida();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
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

		new Label(compositeAliquotas, SWT.NONE);

		Label lblAliqFcp = new Label(compositeAliquotas, SWT.NONE);
		lblAliqFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqFcp, true, true);
		lblAliqFcp.setText("FCP");

		txtAliqFcp = new Text(compositeAliquotas, SWT.BORDER);
		// Same clamp for the FCP percentage bound to percentualFcp, which is separate from the
		// destination-state FCP on the interstate tab.
		txtAliqFcp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNota.getPercentualFcp() == null) {
						itemNota.setPercentualFcp(BigDecimal.ZERO);
					}
					if (itemNota.getPercentualFcp().compareTo(new BigDecimal(100)) > 0) {
						itemNota.setPercentualFcp(new BigDecimal(100));
					}
					calcularValorImpostoNotaSaida();

				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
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
		new Label(compositeAliquotas, SWT.NONE);

		Section sctnCsts = formToolkit.createSection(compositeAliquotaCst,
				Section.TITLE_BAR);
		sctnCsts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnCsts);
		sctnCsts.setText("CSTs");

		Composite compositeCsts = formToolkit.createComposite(sctnCsts, SWT.NONE);
		formToolkit.paintBordersFor(compositeCsts);
		sctnCsts.setClient(compositeCsts);
		compositeCsts.setLayout(new GridLayout(3, false));

		Label lblIcms = new Label(compositeCsts, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms.setText("ICMS");
		formToolkit.adapt(lblIcms, true, true);

		// Created read-only; liberarEdicaoItem makes it editable once a product is set. The text
		// shown is "code - description", and the key listener below reads the part before " - ".
		txtCstIcms = new Text(compositeCsts, SWT.BORDER);
		txtCstIcms.setEditable(false);
		formToolkit.adapt(txtCstIcms, true, true);
		GridData gdTxtCstIcms = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtCstIcms.widthHint = 491;
		txtCstIcms.setLayoutData(gdTxtCstIcms);

		// On Enter, looks up the leading code as an ICMS CST. A CST found and accepted by
		// verificarIcmsCsosn is redisplayed in full, one that is rejected is cleared, and an
		// unknown code raises an error and is cleared. Traversal is then cancelled and focus moves
		// to the IPI CST.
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
					} else
					{
						NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inv\u00e1lido!");
						txtCstIcms.setText("");
					}
					e.doit = false;
					txtCstIpi.forceFocus();
					txtCstIpi.selectAll();
				}
			}
		});

		// After the selection dialog, the MVA fields start disabled. CST 900 forces modality index
		// 4 (the "4" entry) and writes "4" to the model as well, since a programmatic select does
		// not fire the combo's listeners, and then enables the MVA rate. CST 51 enables the
		// deferral section, and any other CST disables it.
		btSelecionarIcms = new Button(compositeCsts, SWT.NONE);
		btSelecionarIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTICMS();
					txtAliquotaMVA.setEnabled(false);
					txtValorMVA.setEnabled(false);

					if (Objects.nonNull(itemNota.getCstIcms()) && itemNota.getCstIcms().getCodigo().equals("900")) {
						comboModalidadeBc.select(4);
						itemNota.setModalidadeBCST("4");
						txtAliquotaMVA.setEnabled(true);

					} else if (Objects.nonNull(itemNota.getCstIcms()) && itemNota.getCstIcms().getCodigo().equals("51")) {

						habilitarCamposDiferimento(true);

					} else {
						habilitarCamposDiferimento(false);
					}

					btSelecionarIpi.forceFocus();
				} catch (Exception e1) {
					log.error(e1.toString());
				}
			}

		});
		formToolkit.adapt(btSelecionarIcms, true, true);
		btSelecionarIcms.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblIpi = new Label(compositeCsts, SWT.NONE);
		lblIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIpi.setText("IPI");
		formToolkit.adapt(lblIpi, true, true);

		txtCstIpi = new Text(compositeCsts, SWT.BORDER);
		txtCstIpi.setEditable(false);
		formToolkit.adapt(txtCstIpi, true, true);
		txtCstIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Enter handling for the IPI CST: same lookup by leading code, with tax type "IPI", then
		// focus moves to the PIS/COFINS CST.
		txtCstIpi.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					String[] codigo = txtCstIpi.getText().split(" - ");
					CST cst = new CSTService().findByCodigo(codigo[0], "IPI");
					if (cst != null) {
						txtCstIpi.setText(cst.toString());
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "CST IPI inv\u00e1lido!");
						txtCstIpi.setText("");
					}
					e.doit = false;
					txtCstPisCofins.forceFocus();
					txtCstPisCofins.selectAll();
				}
			}
		});

		btSelecionarIpi = new Button(compositeCsts, SWT.NONE);
		btSelecionarIpi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTIpi();
					btSelecionarPisCofins.forceFocus();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
				}
			}
		});
		formToolkit.adapt(btSelecionarIpi, true, true);
		btSelecionarIpi.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblPiscofins = new Label(compositeCsts, SWT.NONE);
		lblPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofins.setText("PIS/COFINS");
		formToolkit.adapt(lblPiscofins, true, true);

		txtCstPisCofins = new Text(compositeCsts, SWT.BORDER);
		txtCstPisCofins.setEditable(false);
		formToolkit.adapt(txtCstPisCofins, true, true);
		GridData gdTxtCstPisCofins = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCstPisCofins.widthHint = 450;
		txtCstPisCofins.setLayoutData(gdTxtCstPisCofins);
		// Enter handling for the PIS/COFINS CST, looked up under tax type "PIS". Focus then moves
		// to the tax benefit field.
		txtCstPisCofins.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					String[] codigo = txtCstPisCofins.getText().split(" - ");
					CST cst = new CSTService().findByCodigo(codigo[0], "PIS");
					if (cst != null) {
						txtCstPisCofins.setText(cst.toString());
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "PIS inv\u00e1lido!");
						txtCstPisCofins.setText("");
					}
					txtBeneficioFiscal.forceFocus();
					txtBeneficioFiscal.selectAll();
					e.doit = false;
				}
			}
		});

		btSelecionarPisCofins = new Button(compositeCsts, SWT.NONE);
		btSelecionarPisCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTPisCofins();
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
				}
			}
		});
		formToolkit.adapt(btSelecionarPisCofins, true, true);
		btSelecionarPisCofins.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblBeneficioFiscal = new Label(compositeCsts, SWT.NONE);
		lblBeneficioFiscal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBeneficioFiscal, true, true);
		lblBeneficioFiscal.setText("Benef\u00EDcio fiscal");

		txtBeneficioFiscal = new Text(compositeCsts, SWT.BORDER);
		formToolkit.adapt(txtBeneficioFiscal, true, true);
		GridData gdTxtBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBeneficioFiscal.widthHint = 520;
		txtBeneficioFiscal.setLayoutData(gdTxtBeneficioFiscal);
		txtBeneficioFiscal.setToolTipText("O c\u00F3digo do benef\u00EDcio fiscal");
		txtBeneficioFiscal.setMessage("Informe o c\u00F3digo do benef\u00EDcio e pressione Enter(\u21B5) " +
				"ou utilize o bot\u00E3o ao lado para buscar");
		// Enter looks up the benefit by the code before " - " and shows its code and description,
		// or clears the field with an error. Focus stays in place.
		txtBeneficioFiscal.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					String[] codigo = txtBeneficioFiscal.getText().split(" - ");

					ParametroBeneficioFiscal beneficio = new ParametroBeneficioFiscalService().getParametroByCodigo(codigo[0]);
					if (beneficio != null) {
						txtBeneficioFiscal.setText(beneficio.getCodigoDescricao());
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "Benef\u00EDcio fiscal inv\u00E1lido!");
						txtBeneficioFiscal.setText("");
					}
					e.doit = false;
				}
			}
		});

		btnSelecionarBeneficioFiscal = new Button(compositeCsts, SWT.NONE);
		btnSelecionarBeneficioFiscal.setToolTipText("Pressione o bot\u00E3o para abrir a tela de busca de Benef\u00EDcios Fiscais");
		btnSelecionarBeneficioFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the benefit search. The chosen benefit's code is stored on the item and
				// its label is refreshed.
				openSelecaoBeneficioFiscal();
			}
		});
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);
		btnSelecionarBeneficioFiscal.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		TabItem tbBaseCalcIcms = new TabItem(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setImage(ResourceManager.getPluginImage("balanca/balanca16.png"));
		tbBaseCalcIcms.setText("Base de calculo ICMS");

		Composite compositeBc = new Composite(tabFolder, SWT.NONE);
		tbBaseCalcIcms.setControl(compositeBc);
		compositeBc.setLayout(new GridLayout(2, false));

		Section sctnBaseCalculo = formToolkit.createSection(compositeBc,
				Section.TITLE_BAR);
		GridData gdGrpBaseDeCalculo = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gdGrpBaseDeCalculo.widthHint = 265;
		sctnBaseCalculo.setLayoutData(gdGrpBaseDeCalculo);
		formToolkit.paintBordersFor(sctnBaseCalculo);
		sctnBaseCalculo.setText("Base de c\u00E1lculo do ICMS");
		sctnBaseCalculo.setExpanded(true);

		Composite compositeBaseCalculo = formToolkit.createComposite(sctnBaseCalculo, SWT.NONE);
		formToolkit.paintBordersFor(compositeBaseCalculo);
		sctnBaseCalculo.setClient(compositeBaseCalculo);
		compositeBaseCalculo.setLayout(new GridLayout(2, false));

		Label lblValorDaBase = new Label(compositeBaseCalculo, SWT.NONE);
		lblValorDaBase.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDaBase.setText("Base de calculo");
		formToolkit.adapt(lblValorDaBase, true, true);

		// Starts read-only. calcularValorImpostoNotaSaida switches its editability according to
		// regime, CFOP and ICMS CST.
		txtBaseCalc = new Text(compositeBaseCalculo, SWT.BORDER);
		txtBaseCalc.setEditable(false);
		GridData gdTxtBaseCalc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtBaseCalc.widthHint = 150;
		formToolkit.adapt(txtBaseCalc, true, true);
		txtBaseCalc.setLayoutData(gdTxtBaseCalc);

		Label lblReducao = new Label(compositeBaseCalculo, SWT.NONE);
		lblReducao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblReducao.setText("Redu\u00E7\u00E3o (%)");
		formToolkit.adapt(lblReducao, true, true);

		txtRedPercBase = new Text(compositeBaseCalculo, SWT.BORDER);
		// Clamps the base reduction percentage to 0..100, with null read as 0, before recomputing.
		// For example, 150 becomes 100.
		txtRedPercBase.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (itemNota.getPercentualRedBCIcms() == null) {
						itemNota.setPercentualRedBCIcms(BigDecimal.ZERO);
					}
					if (itemNota.getPercentualRedBCIcms().compareTo(new BigDecimal("100")) > 0) {
						itemNota.setPercentualRedBCIcms(new BigDecimal("100"));
					}
					calcularValorImpostoNotaSaida();

				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
				}
			}
		});
		GridData gdTxtRedPercBase = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtRedPercBase.widthHint = 150;
		formToolkit.adapt(txtRedPercBase, true, true);
		txtRedPercBase.setLayoutData(gdTxtRedPercBase);

		Section sctnDesoneracaoIcms = formToolkit.createSection(compositeBc,
				Section.TITLE_BAR);
		sctnDesoneracaoIcms.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDesoneracaoIcms);
		sctnDesoneracaoIcms.setText("Desonera\u00E7\u00E3o do ICMS");
		sctnDesoneracaoIcms.setExpanded(true);

		Composite compositeDesoneracaoIcms = formToolkit.createComposite(sctnDesoneracaoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeDesoneracaoIcms);
		sctnDesoneracaoIcms.setClient(compositeDesoneracaoIcms);
		compositeDesoneracaoIcms.setLayout(new GridLayout(2, false));

		Label lblValorDaDesonerao = new Label(compositeDesoneracaoIcms, SWT.NONE);
		lblValorDaDesonerao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDaDesonerao.setText("Valor da desonera\u00E7\u00E3o");
		formToolkit.adapt(lblValorDaDesonerao, true, true);

		// Bound to valorDesoneracaoIcms with two-decimal display. It has no listener, so changing
		// it does not recompute taxes.
		txtValorDesoneracao = new Text(compositeDesoneracaoIcms, SWT.BORDER);
		GridData gdTxtValorDesoneracao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorDesoneracao.widthHint = 137;
		txtValorDesoneracao.setLayoutData(gdTxtValorDesoneracao);
		formToolkit.adapt(txtValorDesoneracao, true, true);

		Label lblMotivoDaDesonerao = new Label(compositeDesoneracaoIcms, SWT.NONE);
		lblMotivoDaDesonerao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMotivoDaDesonerao.setText("Motivo da desonera\u00E7\u00E3o");
		formToolkit.adapt(lblMotivoDaDesonerao, true, true);

		cvMotivoDesoneracao = new ComboViewer(compositeDesoneracaoIcms, SWT.READ_ONLY);
		cvMotivoDesoneracao.setContentProvider(ArrayContentProvider.getInstance());
		// Maps each reason code to its text. Any value not matched by the earlier branches falls
		// through to the "16" label, so the input list must hold only the codes handled here.
		cvMotivoDesoneracao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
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

				} else if(element.toString().equalsIgnoreCase("10")) {
					return "10 - Deficiente Condutor";

				} else if(element.toString().equalsIgnoreCase("11")) {
					return "11 - Deficiente Não Condutor";

				} else { // 16
					return "16 - Olimpíadas Rio 2016";
				}
			}
		});
		cvMotivoDesoneracao.setInput(motivosDesoneracao);
		Combo comboMotivoDesoneracao = cvMotivoDesoneracao.getCombo();
		formToolkit.adapt(comboMotivoDesoneracao, true, true);
		comboMotivoDesoneracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Spans both columns under the base and exemption sections. Its controls are enabled only
		// for ICMS CST 51.
		sctnDiferimentoIcms = formToolkit.createSection(compositeBc,
				Section.TITLE_BAR);
		sctnDiferimentoIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnDiferimentoIcms);
		sctnDiferimentoIcms.setText("Diferimento do ICMS");
		sctnDiferimentoIcms.setExpanded(true);

		Composite compositeDiferimentoIcms = formToolkit.createComposite(sctnDiferimentoIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeDiferimentoIcms);
		sctnDiferimentoIcms.setClient(compositeDiferimentoIcms);
		compositeDiferimentoIcms.setLayout(new GridLayout(4, false));

		Label lblValorIcmsOperao = new Label(compositeDiferimentoIcms, SWT.NONE);
		lblValorIcmsOperao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsOperao, true, true);
		lblValorIcmsOperao.setText("Valor ICMS opera\u00E7\u00E3o");

		txtValorIcmsOperacao = new Text(compositeDiferimentoIcms, SWT.BORDER);
		GridData gdTxtValorIcmsOperacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorIcmsOperacao.widthHint = 111;
		txtValorIcmsOperacao.setLayoutData(gdTxtValorIcmsOperacao);
		formToolkit.adapt(txtValorIcmsOperacao, true, true);

		Label lblValorIcmsDiferimento = new Label(compositeDiferimentoIcms, SWT.NONE);
		lblValorIcmsDiferimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsDiferimento, true, true);
		lblValorIcmsDiferimento.setText("Valor ICMS diferimento");

		txtValorIcmsDiferimento = new Text(compositeDiferimentoIcms, SWT.BORDER);
		GridData gdTxtVIcmsDiferimento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtVIcmsDiferimento.widthHint = 111;
		txtValorIcmsDiferimento.setLayoutData(gdTxtVIcmsDiferimento);
		formToolkit.adapt(txtValorIcmsDiferimento, true, true);

		TabItem tbSubstTrib = new TabItem(tabFolder, SWT.NONE);
		tbSubstTrib.setImage(ResourceManager.getPluginImage("estoque/exchange16.png"));
		tbSubstTrib.setText("Subst. tribut\u00E1ria");

		// Scrolls the substitution section when the tab is smaller than its content. The minimum
		// size set at the end of this tab must be computed after every child is created.
		ScrolledComposite scrolledSubstTributaria = new ScrolledComposite(tabFolder,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbSubstTrib.setControl(scrolledSubstTributaria);
		scrolledSubstTributaria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledSubstTributaria.setExpandHorizontal(true);
		scrolledSubstTributaria.setExpandVertical(true);

		Section sctnSubstTributria = formToolkit.createSection(scrolledSubstTributaria,
				Section.TITLE_BAR);
		sctnSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnSubstTributria);
		sctnSubstTributria.setText("Substitui\u00E7\u00E3o tribut\u00E1ria");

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
		// Any modality change disables the MVA rate and clears the rate and value in both the
		// model and the texts, so no old margin carries into the new calculation.
		comboModalidadeBc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				txtAliquotaMVA.setEnabled(false);

				// limpa os valores para iniciar o calculo
				itemNota.setAliquotaMva(null);
				// Cleared in the model as well as in the widgets, because the texts alone would be
				// parsed back by the bindings only on the next edit.
				itemNota.setValorMva(null);

				txtAliquotaMVA.setText("");
				txtValorMVA.setText("");

				// verifica se foi selecionado margem valor agregado
				if (itemNota.getModalidadeBCST().equals("4")) {
					// Only modality "4" re-enables the MVA rate; every other modality leaves it
					// disabled and empty.
					txtAliquotaMVA.setEnabled(true);
				}

				try {
					calcularValorImpostoNotaSaida();

				} catch (Exception e1) {
					log.error("Erro na modalidade de base de calculo: " + e1.getMessage(), e1);
				}
			}
		});
		comboModalidadeBc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		cvModalidadeBc.setContentProvider(ArrayContentProvider.getInstance());
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.toString().equalsIgnoreCase("0")) {
					return "0 - Pre\u00E7o tabelado ou m\u00E1ximo sugerido";

				} else if (element.toString().equalsIgnoreCase("1")) {
					return "1 - Lista Negativa (valor)";

				} else if (element.toString().equalsIgnoreCase("2")) {
					return "2 - Lista Positiva (valor)";

				} else if (element.toString().equalsIgnoreCase("3")) {
					return "3 - Lista Neutra (valor)";

				} else if (element.toString().equalsIgnoreCase("4")) {
					return "4 - Margem Valor Agregado (%)";

				} else { // 5
					return "5 - Pauta (valor)";
				}
			}
		});
		cvModalidadeBc.setInput(modalidadesSTIcms);
		formToolkit.adapt(cvModalidadeBc.getCombo(), true, true);

		Label lblIcmsStOrigem = new Label(compositeSubstTributria, SWT.NONE);
		lblIcmsStOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcmsStOrigem.setText("Aliq. ICMS ST Origem");
		formToolkit.adapt(lblIcmsStOrigem, true, true);

		txtIcmsSTOrigem = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		// Recomputes the substitution ICMS from the origin rate, shows it in the totals strip as
		// Brazilian currency, and rebuilds the bindings so the substitution fields show the new
		// values.
		txtIcmsSTOrigem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				ImpostoHelper.calcularValorIcmsSt(itemNota);
				lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL)
						.format(itemNota.getValorIcmsST()));
				initDataBindings();
			}
		});
		GridData gdTxtIcmsSTOrigem = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtIcmsSTOrigem.widthHint = 150;
		txtIcmsSTOrigem.setLayoutData(gdTxtIcmsSTOrigem);
		formToolkit.adapt(txtIcmsSTOrigem, true, true);

		Label lblAliqIcmsStDestino = new Label(compositeSubstTributria, SWT.NONE);
		lblAliqIcmsStDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAliqIcmsStDestino.setText("Aliq. ICMS ST Destino");
		formToolkit.adapt(lblAliqIcmsStDestino, true, true);

		txtIcmsSTDestino = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		// Recomputes the destination-side substitution ICMS through calcularIcmsDestinatario and
		// rebinds.
		txtIcmsSTDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularIcmsDestinatario();
				initDataBindings();
			}
		});
		GridData gdTxtIcmsSTDestino = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtIcmsSTDestino.widthHint = 150;
		txtIcmsSTDestino.setLayoutData(gdTxtIcmsSTDestino);
		formToolkit.adapt(txtIcmsSTDestino, true, true);

		Label lblAliquotaMva = new Label(compositeSubstTributria, SWT.NONE);
		lblAliquotaMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAliquotaMva.setText("Aliq. MVA");
		formToolkit.adapt(lblAliquotaMva, true, true);

		txtAliquotaMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		// Recomputes the substitution base from the MVA rate. The destination ICMS is recomputed
		// only when a destination rate above zero exists, so a zero or missing rate leaves it as
		// it was.
		txtAliquotaMVA.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				ImpostoHelper.calcularBaseCalculoST(itemNota);
				if (itemNota.getAliquotaIcmsSTDestino() != null &&
						itemNota.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0) {
					calcularIcmsDestinatario();
				}
				initDataBindings();
			}
		});
		// Stays disabled until modality "4" is chosen or CST 900 is selected.
		txtAliquotaMVA.setEnabled(false);
		GridData gdTxtAliquotaMVA = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtAliquotaMVA.widthHint = 150;
		txtAliquotaMVA.setLayoutData(gdTxtAliquotaMVA);
		formToolkit.adapt(txtAliquotaMVA, true, true);

		Label lblValorIcmsSt = new Label(compositeSubstTributria, SWT.NONE);
		lblValorIcmsSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorIcmsSt.setText("Valor ICMS");
		formToolkit.adapt(lblValorIcmsSt, true, true);

		// Bound to valorIcmsST with two-decimal display, next to the substitution base and
		// retained values below.
		txtValorIcmsST = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtValorIcmsST = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorIcmsST.widthHint = 150;
		txtValorIcmsST.setLayoutData(gdTxtValorIcmsST);
		formToolkit.adapt(txtValorIcmsST, true, true);

		Label lblNewLabel = new Label(compositeSubstTributria, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Base de calc. ICMS");
		formToolkit.adapt(lblNewLabel, true, true);

		txtValorBaseCalcIcmsSt = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtValorBaseCalcIcmsSt = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorBaseCalcIcmsSt.widthHint = 150;
		txtValorBaseCalcIcmsSt.setLayoutData(gdTxtValorBaseCalcIcmsSt);
		formToolkit.adapt(txtValorBaseCalcIcmsSt, true, true);

		Label lblValorMva = new Label(compositeSubstTributria, SWT.NONE);
		lblValorMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorMva.setText("Valor MVA");
		formToolkit.adapt(lblValorMva, true, true);

		txtValorMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		txtValorMVA.setEnabled(false);
		GridData gdTxtValorMVA = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorMVA.widthHint = 150;
		txtValorMVA.setLayoutData(gdTxtValorMVA);
		formToolkit.adapt(txtValorMVA, true, true);

		Label lblBaseDeCalc = new Label(compositeSubstTributria, SWT.NONE);
		lblBaseDeCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBaseDeCalc.setText("Base de calc. retido");
		formToolkit.adapt(lblBaseDeCalc, true, true);

		txtBaseCalcRetidoSt = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtBaseCalcRetidoSt = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtBaseCalcRetidoSt.widthHint = 150;
		txtBaseCalcRetidoSt.setLayoutData(gdTxtBaseCalcRetidoSt);

		// Two fillers complete the four-column row after the retained base field.
		new Label(compositeSubstTributria, SWT.NONE);
		new Label(compositeSubstTributria, SWT.NONE);

		formToolkit.adapt(txtBaseCalcRetidoSt, true, true);

		Label lblValorDoIcms = new Label(compositeSubstTributria, SWT.NONE);
		lblValorDoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoIcms.setText("Valor do ICMS retido");
		formToolkit.adapt(lblValorDoIcms, true, true);

		txtValorIcmsRetidoSt = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		GridData gdTxtValorIcmsRetidoSt = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorIcmsRetidoSt.widthHint = 150;
		txtValorIcmsRetidoSt.setLayoutData(gdTxtValorIcmsRetidoSt);

		new Label(compositeSubstTributria, SWT.NONE);
		new Label(compositeSubstTributria, SWT.NONE);

		// The minimum size is taken from the section's preferred size after all children exist, so
		// the scrollbars appear when the tab is smaller than that.
		scrolledSubstTributaria.setContent(sctnSubstTributria);
		scrolledSubstTributaria.setMinSize(sctnSubstTributria.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		TabItem tbtmOperacaoInterestadual = new TabItem(tabFolder, SWT.NONE);
		tbtmOperacaoInterestadual.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/up-gnome16.png"));
		tbtmOperacaoInterestadual.setText("Opera\u00E7\u00E3o Interestadual");

		Composite compositeOperacaoInterestadual = new Composite(tabFolder, SWT.NONE);
		tbtmOperacaoInterestadual.setControl(compositeOperacaoInterestadual);
		formToolkit.paintBordersFor(compositeOperacaoInterestadual);
		compositeOperacaoInterestadual.setLayout(new GridLayout(2, false));

		Section sctnAliquotasOperacoesInters = formToolkit.createSection(
				compositeOperacaoInterestadual,
				Section.TITLE_BAR);
		sctnAliquotasOperacoesInters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAliquotasOperacoesInters);
		sctnAliquotasOperacoesInters.setText("Al\u00EDquotas");
		sctnAliquotasOperacoesInters.setExpanded(true);

		Composite compositeAliquotasOperacInters = formToolkit.createComposite(
				sctnAliquotasOperacoesInters,
				SWT.NONE);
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
		// Returns early with no item. A null destination FCP percentage becomes 0 before the
		// interstate values are recomputed through the view model.
		txtPercFcp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (itemNota == null)
					return;

				if (itemNota.getPercFCPUfDest() == null) {
					itemNota.setPercFCPUfDest(BigDecimal.ZERO);
				}

				NotaFiscalViewModel.calcularICMSInterestadual(itemNota);
			}
		});
		txtPercFcp
				.setToolTipText("Percentual adicional inserido na alíquota interna da UF de destino, "
						+ "relativo ao Fundo de Combate à Pobreza (FCP) naquela UF.");
		formToolkit.adapt(txtPercFcp, true, true);

		Label lblAlquotaUfDestino = new Label(compositeAliquotasOperacInters, SWT.NONE);
		lblAlquotaUfDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAlquotaUfDestino, true, true);
		lblAlquotaUfDestino.setText("Alíquota UF destino");

		txtAliquotaInternaUfDest = new Text(compositeAliquotasOperacInters, SWT.BORDER);
		GridData gdTxtAliquotaInternaUfDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtAliquotaInternaUfDest.widthHint = 80;
		txtAliquotaInternaUfDest.setLayoutData(gdTxtAliquotaInternaUfDest);
		txtAliquotaInternaUfDest
				.setToolTipText("Alíquota adotada nas operações internas na UF de destino para o produto.");
		// A missing or zero internal destination rate raises an error, writes 17.00 into the model
		// and returns focus to the field. Otherwise the interstate values are recomputed.
		txtAliquotaInternaUfDest.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				if (itemNota == null)
					return;

				if (itemNota.getAliquotaInternaUfDest() == null
						|| itemNota.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0) {
					NotifierHelper.notifyErro("Ocorreu um erro", "A alíquota interna da UF de destino deve ser preenchida");
					itemNota.setAliquotaInternaUfDest(new BigDecimal("17.00"));
					txtAliquotaInternaUfDest.setFocus();
				} else {
					NotaFiscalViewModel.calcularICMSInterestadual(itemNota);
				}
			}
		});
		formToolkit.adapt(txtAliquotaInternaUfDest, true, true);

		Label lblAlquotaInterestadual = new Label(compositeAliquotasOperacInters, SWT.NONE);
		lblAlquotaInterestadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAlquotaInterestadual, true, true);
		lblAlquotaInterestadual.setText("Alíquota interestadual");

		txtAliquotaInterestadual = new Text(compositeAliquotasOperacInters, SWT.BORDER);
		// Disabled and filled only through its binding to aliquotaIcmsInter.
		txtAliquotaInterestadual.setEnabled(false);
		txtAliquotaInterestadual.setToolTipText("Alíquota interestadual das UF envolvidas");
		txtAliquotaInterestadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtAliquotaInterestadual.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				NotaFiscalViewModel.calcularICMSInterestadual(itemNota);
			}
		});
		formToolkit.adapt(txtAliquotaInterestadual, true, true);

		Label lblAlquotaPartilha = new Label(compositeAliquotasOperacInters, SWT.NONE);
		lblAlquotaPartilha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAlquotaPartilha, true, true);
		lblAlquotaPartilha.setText("Partilha para destino");

		txtAliquotaPartilhaDestino = new Text(compositeAliquotasOperacInters, SWT.BORDER);
		// Disabled and filled only through its binding to percIcmsInterPart.
		txtAliquotaPartilhaDestino.setEnabled(false);
		txtAliquotaPartilhaDestino.setToolTipText("Percentual de ICMS Interestadual para UF de destino.");
		txtAliquotaPartilhaDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaPartilhaDestino, true, true);

		Section sctnValoresOperacoesInters = formToolkit.createSection(compositeOperacaoInterestadual,
				Section.TITLE_BAR);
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
				NotaFiscalViewModel.calcularICMSInterestadual(itemNota);
			}
		});
		formToolkit.adapt(txtBcIcmsUfDestino, true, true);

		btnEmbutirImpostoBc = new Button(compositeValoresOperacInters, SWT.CHECK);
		formToolkit.adapt(btnEmbutirImpostoBc, true, true);
		btnEmbutirImpostoBc.setText("Embutir Imposto na BC");
		btnEmbutirImpostoBc.setEnabled(false);
		// Rebuilds the destination base from the unit value. When the box is checked,
		// MoneyHelper.calcularValorPercentual of that value at the internal destination rate is
		// added on top, and the interstate amounts are then recomputed.
		btnEmbutirImpostoBc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BigDecimal baseCalculo = itemNota.getValorUnitario();

				if (((Button) e.getSource()).getSelection()) {
					baseCalculo = baseCalculo.add(MoneyHelper.calcularValorPercentual(baseCalculo,
							itemNota.getAliquotaInternaUfDest()));
				}
				itemNota.setValorBCIcmsUfDest(baseCalculo);

				NotaFiscalViewModel.calcularICMSInterestadual(itemNota);
			}
		});

		Label lblValorIcmsFCP = new Label(compositeValoresOperacInters, SWT.NONE);
		lblValorIcmsFCP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsFCP, true, true);
		lblValorIcmsFCP.setText("Valor ICMS do FCP");

		// The FCP, destination and sender ICMS fields below are disabled outputs that show
		// calculated values through their bindings.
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
		txtIcmsUfDest
				.setToolTipText("Valor do ICMS Interestadual para a UF de destino, já considerando o valor do ICMS relativo ao FCP");
		txtIcmsUfDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtIcmsUfDest.setEnabled(false);
		formToolkit.adapt(txtIcmsUfDest, true, true);
		new Label(compositeValoresOperacInters, SWT.NONE);

		Label lblValorIcmsUf1 = new Label(compositeValoresOperacInters, SWT.NONE);
		lblValorIcmsUf1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsUf1, true, true);
		lblValorIcmsUf1.setText("Valor ICMS UF remetente");

		txtIcmsUfRemet = new Text(compositeValoresOperacInters, SWT.BORDER);
		txtIcmsUfRemet.setToolTipText("Valor do ICMS Interestadual para a UF do remetente.");
		txtIcmsUfRemet.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtIcmsUfRemet.setEnabled(false);
		formToolkit.adapt(txtIcmsUfRemet, true, true);
		new Label(compositeValoresOperacInters, SWT.NONE);

		// Sets the deferral section from the item's current CST. A new item has no CST yet, so it
		// starts disabled.
		habilitarCamposDiferimento(isICMSDiferimento(itemNota));

		Section sctnImpostos = formToolkit.createSection(content, Section.TITLE_BAR);
		sctnImpostos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnImpostos);
		sctnImpostos.setText("Impostos");

		Composite compositeImpostos = formToolkit.createComposite(sctnImpostos, SWT.NONE);
		formToolkit.paintBordersFor(compositeImpostos);
		sctnImpostos.setClient(compositeImpostos);
		// Eighteen columns hold the label and value pairs of the totals strip, and the trailing
		// fillers complete its rows.
		compositeImpostos.setLayout(new GridLayout(18, false));

		Label lblIcms2 = new Label(compositeImpostos, SWT.NONE);
		lblIcms2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms2.setText("ICMS");
		formToolkit.adapt(lblIcms2, true, true);

		// Value labels in this strip are written only by calcularValorImpostoNotaSaida and the
		// substitution listeners, as Brazilian currency text.
		txtValorIcms = new Label(compositeImpostos, SWT.NONE);
		txtValorIcms.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		txtValorIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorIcms, true, true);

		Label lblIpi2 = new Label(compositeImpostos, SWT.NONE);
		lblIpi2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
		lblIpi2.setText("IPI");
		formToolkit.adapt(lblIpi2, true, true);

		txtValorIpi = new Label(compositeImpostos, SWT.NONE);
		txtValorIpi.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		txtValorIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorIpi, true, true);

		Label lblPiscofins2 = new Label(compositeImpostos, SWT.NONE);
		lblPiscofins2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPiscofins2.setText("PIS");
		formToolkit.adapt(lblPiscofins2, true, true);

		txtValorPisCofins = new Label(compositeImpostos, SWT.NONE);
		txtValorPisCofins.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		txtValorPisCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorPisCofins, true, true);

		Label lblCofins1 = new Label(compositeImpostos, SWT.NONE);
		lblCofins1.setText("COFINS");
		formToolkit.adapt(lblCofins1, true, true);

		txtValorCofins = new Label(compositeImpostos, SWT.NONE);
		txtValorCofins.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		txtValorCofins.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		txtValorCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorCofins, true, true);

		Label lblIcmsst = new Label(compositeImpostos, SWT.NONE);
		lblIcmsst.setText("ICMS/ST");
		formToolkit.adapt(lblIcmsst, true, true);

		lblValorIcmsStF = new Label(compositeImpostos, SWT.NONE);
		lblValorIcmsStF.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		lblValorIcmsStF.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorIcmsStF, true, true);

		Label lblFcp = new Label(compositeImpostos, SWT.NONE);
		formToolkit.adapt(lblFcp, true, true);
		lblFcp.setText("FCP");

		lblValorFcp = new Label(compositeImpostos, SWT.NONE);
		lblValorFcp.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		lblValorFcp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorFcp, true, true);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		new Label(compositeImpostos, SWT.NONE);
		/**
		 * Carregar alguns dados em alguns labels antes de evocar o DataBind
		 */
		if (shouldCarregar) {
			// Edit mode only: fills code, price, CFOP, CST and benefit texts from the existing
			// item before the first binding pass, then clears the flag so this never repeats.
			carregarLabels();
			shouldCarregar = false;
		}
		// First binding pass. From here bindingContext is non-null, which setProdutoItem relies
		// on.
		bindingContext = initDataBindings();

		// A new item takes the product given to the constructor, and null cancels the dialog. An
		// existing item reloads its CSTs and rates for the note's issue date, with the same
		// clearing and notification on failure as the CFOP field.
		if (itemNota.getProduto() == null) {
			selecionarProduto(produtoSelecionado);
		} else {
			try {
				setCstsAliquotasProduto(itemNota.getProduto(), itemNota.getNotaContabil().getDataEmissao());
			} catch (Exception e1) {
				log.error("Erro ao calcular Al\u00edquotas/CSTs " + e1);
				ImpostoHelper.zerarCstsAliquota(itemNota);
				txtCstIcms.setText("");
				txtCstIpi.setText("");
				txtCstPisCofins.setText("");
				txtBeneficioFiscal.setText("");
				txtDescCfop.forceFocus();
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar tributa\u00E7\u00E3o do NCM", e1);
			}
			initDataBindings();
		}
		// Editability is set after the product is applied, and the interstate group follows the
		// note's sharing flag.
		liberarEdicaoItem();
		grupoOperacoesInterestaduais(itemNota.getNotaContabil());
		return content;
	}

	/**
	 * True only when the item has an ICMS CST whose code is "51"; an item without a CST gives
	 * false.
	 */
	private static boolean isICMSDiferimento(ItemNotaContabil item) {
		if (Objects.nonNull(item.getCstIcms())) {
			return item.getCstIcms().getCodigo().equals("51");
		}
		return false;
	}

	/**
	 * Both branches apply the same flag to the deferral section and its two value fields.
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
	 * Seleciona o produto que foi passado como parâmetro.
	 * Caso receba null e o item da nota fiscal ainda não
	 * possua um produto, o dialog é fechado.
	 *
	 * @param p
	 */
	private void selecionarProduto(Produto p) {
		// Failures while adding, such as a product without NCM, are logged and notified, and the
		// dialog stays open.
		if (p != null) {
			try {
				adicionarProduto(p);

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao selecionar o produto", e);
			}
		} else {
			// verifica se ja possui um produto no item selecionado
			if (itemNota.getProduto() == null) {
				// The cancel is deferred with asyncExec, so it runs after the current creation or
				// event handling has finished.
				Display.getDefault().asyncExec(this::cancelPressed);
			}
		}
	}

	/**
	 * Busca e adiciona o produto na nota fiscal.
	 */
	private void buscaProduto() {
		// Blank text does nothing. A match by internal code or EAN is applied and clears the
		// error. No match clears the unit value and the item's product and shows "not found". NCM
		// parameter failures get their own message.
		if (!txtCodInterno.getText().isEmpty()) {
			try {
				ProdutoService produtoService = new ProdutoService();
				Produto p = produtoService.findByCodigoInternoOrEAN(txtCodInterno.getText());
				if (p != null) {
					adicionarProduto(p);
					setErrorMessage(null);
				} else {
					txtValorUnitario.setText("");
					itemNota.setProduto(null);
					setErrorMessage("Produto n\u00E3o encontrado.");
				}
			} catch (NullParametroNcmException e1) {
				log.error("Erro ao buscar tributa\u00E7\u00E3o por NCM", e1);
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar tributa\u00E7\u00E3o por NCM", e1);
			} catch (Exception ex) {
				log.error("Erro ao adicionar o Produto na Nota Fiscal.", ex);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao calcular o imposto.", ex);
			}
		}
	}

	/**
	 * Executa procedimentos para adicionar o produto no item
	 * da nota fiscal.
	 *
	 * @param produto
	 * @throws Exception
	 * @throws NullParametroNcmException
	 */
	private void adicionarProduto(Produto produto) throws Exception, NullParametroNcmException {
		// Returns silently for a null product or item, or when the product equals the one already
		// set, so leaving the code field again does not overwrite the user's edits.
		if (produto == null) {
			return;
		}
		if (itemNota == null) {
			return;
		}

		if (itemNota.getProduto() != null) {
			if (produto.equals(itemNota.getProduto())) {
				return;
			}
		}

		// Both null and empty NCM are rejected, because the tax table lookup depends on it.
		if (produto.getNcm() == null || produto.getNcm().equals("")) {
			throw new Exception("O produto com o c\u00f3digo interno ("
					+ produto.getCodigoInterno() + ") n\u00e3o possui NCM.");
		}

		// The complement product "9999" is refused unless the note's purpose is "2". A note with
		// another purpose gets an exception that callers report.
		if(viewModel.getNotaContabil() != null && !viewModel.getNotaContabil().getFinalidade().equalsIgnoreCase("2")) {
			if(produto.getCodigoInterno().equalsIgnoreCase("9999")) {
				throw new Exception("Produto de uso exclusivo para nota complementar de icms");
			}
		}

		// Sets the product and its rounded price, then the description, then CSTs and rates for
		// the note's issue date. The rates come before the recalculation below because it uses
		// them.
		setProdutoItem(produto);
		txtDescProd.setText(produto.getDescricao());
		// carregar cst's e aliquotas
		setCstsAliquotasProduto(produto, itemNota.getNotaContabil().getDataEmissao());

		if (produto.getInfAdicional() != null) {
			txtInfAdicional.setText(produto.getInfAdicional());
		}

		// Substitution controls are disabled first and re-enabled only when the new CST is one of
		// the listed codes. For example, CST "10" enables them, while an item without a CST leaves
		// them disabled.
		ativarSubst(false);

		if (itemNota.getCstIcms() != null) {
			ativarSubst(Arrays.asList("10", "70", "201", "202", "203", "900")
					.contains(itemNota.getCstIcms().getCodigo()));
		}

		// Refreshes the interstate group and the totals, then editability. The complement product
		// then has its fields locked, and other products move focus to the quantity.
		grupoOperacoesInterestaduais(itemNota.getNotaContabil());
		calcularValorImpostoNotaSaida();
		liberarEdicaoItem();

		/**
		 * Produto de complemento de ICMS: bloqueia valor, quantidade e desconto
		 */
		if (itemNota.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
			bloquearCamposComplemento();
		} else {
			txtQtde.forceFocus();
		}
		initDataBindings();
	}

	/**
	 * Executa atualizações de labels e campos de texto.
	 */
	private void carregarLabels() {
		// Edit-mode loader. It needs the item's product, CFOP and PIS/COFINS CST to be non-null,
		// because those loaders dereference them. Calculation errors are only logged.
		carregarDadosProduto();
		carregarLabelCstIcms();
		carregarLabelCstIpi();
		carregarLabelCstPisCofins();
		carregarLabelBeneficioFiscal();

		ImpostoHelper.carregarSubstTribt(itemNota);

		try {
			calcularValorImpostoNotaSaida();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void bloquearCamposComplemento() {
		// The complement product carries no price, quantity or total of its own. Entry fields are
		// disabled, while the base field is enabled, because the tax calculation for "9999" reads
		// the base typed there.
		itemNota.setValorUnitario(BigDecimal.ZERO);
		itemNota.setQuantidade(BigDecimal.ZERO);
		itemNota.setValorTotal(BigDecimal.ZERO);

		txtValorUnitario.setEnabled(false);
		txtDesconto.setEnabled(false);
		txtQtde.setEnabled(false);

		txtBaseCalc.setEnabled(true);

		// The item type is forced to code "99" and its combo locked.
		itemNota.setTipoItem(new TipoItemService().findCodigo("99"));
		comboTipoItem.setEnabled(false);
	}

	/**
	 * Seta o produto na variavel do item da nota fiscal,
	 * com o valor unitário arredondado em duas casas.
	 *
	 * @param produto
	 * @throws Exception
	 */
	private void setProdutoItem(Produto produto) throws Exception {
		try {
			// A null product only clears the code text and leaves any product already on the item.
			// Exceptions are logged and rethrown to the caller.
			if (produto != null) {
				itemNota.setProduto(produto);
				txtCodInterno.setText(produto.getCodigoInterno());

				BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial());
				itemNota.setValorUnitario(valorArredondado);

				setErrorMessage(null);
				// Pushes the new product and price from the model into the bound widgets; this
				// fails if called before the first initDataBindings.
				bindingContext.updateTargets();
			} else {
				txtCodInterno.setText("");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Seta os CSTs e as aliquotas fazendo a busca dos
	 * dados na tabela de tributação.
	 *
	 * @param produto
	 * @param vigencia
	 * @throws Exception
	 */
	private void setCstsAliquotasProduto(Produto produto, Date vigencia) throws Exception {

		// Nothing happens while the view model resolves no CFOP for the item, so the CSTs and
		// rates stay as they were.
		if (viewModel.getCfop(itemNota) == null)
			return;

		// The factory builds the applicable tax rule from product, issue date, CFOP and the note's
		// recipient, and ImpostoHelper copies its CSTs and rates onto the item.
		AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, vigencia,
				viewModel.getCfop(itemNota), viewModel.getNotaContabil().getDestinatario());

		ImpostoHelper.setCstsAliquotasProduto(trib, itemNota);

		// With a product on the rule, each CST is shown as "code - description", or blank when
		// absent, and the CFOP text is refreshed. Without one, every CST text and the CFOP text
		// are cleared.
		if (trib.getProduto() != null) {
			txtCstIcms.setText(itemNota.getCstIcms() != null ? itemNota.getCstIcms().getCodigo() + " - "
					+ itemNota.getCstIcms().getDescricao() : "");
			txtCstIpi.setText(itemNota.getCstIpi() != null ? itemNota.getCstIpi().getCodigo() + " - "
					+ itemNota.getCstIpi().getDescricao() : "");
			txtCstPisCofins.setText(itemNota.getCstPisCofins() != null ? itemNota.getCstPisCofins().getCodigo() + " - "
					+ itemNota.getCstPisCofins().getDescricao() : "");
			ImpostoHelper.carregarSubstTribt(itemNota);
			txtCfop.setText(itemNota.getCfop().getCodigo());

		} else {
			txtCstIcms.setText("");
			txtCstIpi.setText("");
			txtCstPisCofins.setText("");
			txtCfop.setText("");
		}

		// Under regime "SI" or "SM" the ICMS, IPI, PIS and COFINS rates and the ICMS base are
		// zeroed after the lookup. Under other regimes the product's tax benefit code is copied to
		// the item and its label refreshed.
		if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI") ||
				EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {

			// Zera as aliquotas quando o regime e simples nacional
			itemNota.setAliquotaIcms(BigDecimal.ZERO);
			itemNota.setAliquotaIpi(BigDecimal.ZERO);
			itemNota.setAliquotaPis(BigDecimal.ZERO);
			itemNota.setAliquotaCofins(BigDecimal.ZERO);
			itemNota.setBaseCalcIcms(BigDecimal.ZERO);
		} else {
			// usa o benefício fiscal do produto
			itemNota.setCodigoBeneficioFiscal(produto.getCodigoBeneficioFiscal());
			carregarLabelBeneficioFiscal();
		}
		// Rebuilt so the rates written above reach the rate fields.
		initDataBindings();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels.
		return new Point(1000, 730);
	}

	/**
	 * Chama Dialog para selecionar o CST de IPI
	 * @throws Exception
	 */
	protected void openSelecaoCSTIpi() throws Exception {
		// A cancelled selection (null) leaves the IPI CST unchanged. Otherwise the CST is stored,
		// its text refreshed and the taxes recomputed. Errors are logged and rethrown to the
		// button listener.
		try {
			CST ipi = DialogHelper.openCSTSelectionDialog("IPI");
			if (ipi != null) {
				itemNota.setCstIpi(ipi);
				carregarLabelCstIpi();
				calcularValorImpostoNotaSaida();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Chama Dialog para selecionar o CST do ICMS
	 * @throws Exception
	 */
	protected void openSelecaoCSTICMS() throws Exception {
		// A chosen ICMS CST is stored and its text refreshed, which also toggles the substitution
		// tab for that code, before the taxes are recomputed.
		try {
			CST icms = DialogHelper.openCSTICMSSelectionDialog();
			if (icms != null) {
				itemNota.setCstIcms(icms);
				carregarLabelCstIcms();
				calcularValorImpostoNotaSaida();

				isICMSDiferimento(itemNota);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Chama Dialog para selecionar o CST do PISCOFINS
	 * @throws Exception
	 */
	protected void openSelecaoCSTPisCofins() throws Exception {
		try {
			// Same flow for the PIS/COFINS CST, requested from the dialog under tax type "PIS".
			CST pis = DialogHelper.openCSTSelectionDialog("PIS");
			if (pis != null) {
				itemNota.setCstPisCofins(pis);
				carregarLabelCstPisCofins();
				calcularValorImpostoNotaSaida();
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Seleciona Benefício Fiscal
	 */
	protected void openSelecaoBeneficioFiscal() {
		try {
			// Only the benefit's code is stored on the item; the text comes from a fresh lookup by
			// that code. Exceptions are logged and rethrown, and the button listener does not
			// catch them.
			ParametroBeneficioFiscal beneficio = DialogHelper.openBeneficioFiscalSelecionDialog();
			if (beneficio != null) {
				itemNota.setCodigoBeneficioFiscal(beneficio.getCodigo());
				carregarLabelBeneficioFiscal();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Returns the edited instance, which in edit mode is the one the caller passed in.
	 */
	public ItemNotaContabil getItemNotaFiscal() {
		return itemNota;
	}

	/**
	 * Atualiza labels e campos de texto referentes ao imposto.
	 *
	 * @throws Exception
	 */
	private void calcularValorImpostoNotaSaida() throws Exception {
		try {
			// Does nothing without an item, a product or a CFOP, so early listeners and half-typed
			// CFOPs leave the labels as they are.
			if (itemNota == null)
				return;

			if (itemNota.getProduto() == null)
				return;

			if (itemNota.getCfop() == null)
				return;

			// Under regime "SI" or "SM" taxes are computed with no base override. The base field
			// is editable only for the four listed CFOP codes or a return CFOP.
			if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI") ||
					EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {

				ImpostoHelper.calcularImpostoNota(itemNota, null);

				List<String> cfops = Arrays.asList("5913", "5916", "6913", "6916");
				if (cfops.contains(itemNota.getCfop().getCodigo())) {
					txtBaseCalc.setEditable(true);
				} else if (new CFOPService().isDevolucao(itemNota.getCfop().getCodigo())) {
					txtBaseCalc.setEditable(true);
				} else {
					txtBaseCalc.setEditable(false);
				}
			} else {
				/**
				 * Produto de complemento (9999): calcula sobre a base de cálculo informada
				 */
				if(itemNota.getProduto().getCodigoInterno().equalsIgnoreCase("9999")){

					// For the complement product the typed base is parsed from Brazilian format:
					// "1.234,56" drops the dot and swaps the comma, giving 1234.56, which is then
					// passed as the base.
					ImpostoHelper.calcularImpostoNota(itemNota, new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",",".")));

					txtBaseCalc.setEnabled(true);

				} else {
					ImpostoHelper.calcularImpostoNota(itemNota, null);
				}
			}

			// This runs after the regime branch and overrides its choice: the listed CST codes
			// lock the base field, and every other CST, or no CST, unlocks it.
			List<String> cstzin = Arrays.asList("41", "40", "60", "50");
			if (itemNota.getCstIcms() != null && cstzin.contains(itemNota.getCstIcms().getCodigo())) {
				txtBaseCalc.setEditable(false);
			} else {
				txtBaseCalc.setEditable(true);
			}

			NumberFormat ci = NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL);

			// A missing substitution ICMS is shown as zero instead of being handed to the
			// formatter.
			BigDecimal valorIcmsST = itemNota.getValorIcmsST() != null ? itemNota.getValorIcmsST() : BigDecimal.ZERO;

			txtValorIcms.setText(ci.format(itemNota.getValorIcms()));
			txtValorIpi.setText(ci.format(itemNota.getValorIpi()));
			txtValorPisCofins.setText(ci.format(itemNota.getValorPis()));
			txtValorCofins.setText(ci.format(itemNota.getValorCofins()));
			lblValorIcmsStF.setText(ci.format(valorIcmsST));
			lblValorFcp.setText(ci.format(itemNota.getValorFcp()));
			txtDescCfop.setText(itemNota.getCfop().getDescricao());
			// Net value is total minus discount. For example, a total of 100 and a discount of 10
			// show R$ 90,00.
			txtValorLiquido.setText(ci.format(itemNota.getValorTotal().subtract(itemNota.getValorDesconto())));

			// Pushes the recomputed model values into the bound fields. It is skipped before the
			// first binding pass.
			if (bindingContext != null) {
				bindingContext.updateTargets();
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	@Override
	protected void okPressed() {
		try {
			// The checks run in order, and the first one that fails shows a message and returns,
			// which keeps the dialog open. equals is scale-sensitive, unlike the compareTo used in
			// the quantity listener.
			if (itemNota.getQuantidade().equals(BigDecimal.ZERO)) {
				new ErroDialog("A quantidade do item n\u00E3o pode ser ZERO").open();
				return;
			}
			// Rejects a discount above unit value times quantity. For example, 5 units at 10.00
			// allow a discount of up to 50.00.
			if (itemNota.getValorDesconto() != null
					&& itemNota.getValorDesconto()
							.compareTo(MoneyHelper.multiplicar(itemNota.getValorUnitario(), itemNota.getQuantidade())) > 0) {
				setErrorMessage("O valor de desconto n\u00E3o pode ser igual ou maior que o valor do item!");
				return;
			}

			// A null exemption value is written back as zero, so the comparison below can run and
			// the saved item carries zero.
			if (Objects.isNull(itemNota.getValorDesoneracaoIcms())) {
				itemNota.setValorDesoneracaoIcms(BigDecimal.ZERO);
			}

			// A positive exemption needs a reason other than "00".
			if (itemNota.getValorDesoneracaoIcms().compareTo(BigDecimal.ZERO) > 0 && itemNota.getMotivoDesoneracao().equals("00")) {
				new ErroDialog("O motivo da desonera\u00E7\u00E3o deve ser informado").open();
				return;
			}

			/**
			 * Não permite realizar operações de ICMS ST sem o CEST informado
			 * quando este for obrigatório; para CST 90/900 somente quando
			 * houver valor de ICMS ST acima de zero
			 */
			if(ImpostoHelper.isLiberadoNotaTecnica(itemNota.getNotaContabil().getDataEmissao())) {
				// CEST check applies only when the note's issue date enables the technical rule
				// and the note has no ICMS sharing.
				if (!itemNota.getNotaContabil().isNotaComIcmsPartilha()) {
					// && binds tighter than ||, so the listed codes always require a CEST, while
					// "90" and "900" require one only with substitution ICMS above zero. For
					// example, CST "90" with zero ST skips the check.
					if (Arrays.asList("10", "30", "60", "70", "201", "202", "203", "500")
							.contains(itemNota.getCstIcms().getCodigo())
							|| Arrays.asList("90", "900")
									.contains(itemNota.getCstIcms().getCodigo())
									&& itemNota.getValorIcmsST().compareTo(BigDecimal.ZERO) > 0) {
						if (itemNota.getProduto().getCest() == null
								|| itemNota.getProduto().getCest().isEmpty()) {
							new ErroDialog(
									"Produto n\u00E3o possui CEST. Verifique o cadastro do produto!\n"
											+ "Para opera\u00E7\u00F5es de ICMS ST \u00E9 obrigat\u00F3rio informar o CEST")
													.open();
							return;
						}
					}
				}
			}

			// Final generic validation. Any exception from the checks above or from here is shown
			// in an ErroDialog, and focus returns to the button bar.
			ValidatorHelper.validar(itemNota);
		} catch (ValidationException e) { new ErroDialog(e.getMessage()).open(); buttonBar.setFocus(); return;
		} catch (Exception e) { new ErroDialog(e.getMessage()).open(); buttonBar.setFocus(); return; }

		// The description is trimmed only on the accepted path, just before the dialog closes with
		// OK.
		itemNota.setDescricaoProduto(itemNota.getDescricaoProduto().trim());

		super.okPressed();
	}

	/**
	 * Enables or disables every child of the substitution composite, labels included, then reloads
	 * the item's substitution data, applies the view model's interstate substitution rules and
	 * rebinds.
	 */
	private void ativarSubst(boolean ativar) {
		for (Control control : compositeSubstTributria.getChildren())
			control.setEnabled(ativar);

		ImpostoHelper.carregarSubstTribt(itemNota);

		viewModel.substituicaoTributariaInterestadual(itemNota);

		initDataBindings();
	}

	/**
	 * The note's sharing flag switches the four editable interstate controls, and the view model
	 * fills the interstate values only when it is on.
	 */
	private void grupoOperacoesInterestaduais(NotaContabil nota) {
		boolean ativar = nota.isNotaComIcmsPartilha();

		txtAliquotaInternaUfDest.setEnabled(ativar);
		txtPercFcp.setEnabled(ativar);

		btnEmbutirImpostoBc.setEnabled(ativar);
		txtBcIcmsUfDestino.setEnabled(ativar);

		if(ativar)
		{
			viewModel.operacoesInterEstaduais(itemNota);
		}
		initDataBindings();
	}

	/**
	 * Recomputes the destination-side substitution ICMS, shows it in the totals strip as Brazilian
	 * currency and rebinds so the substitution fields follow.
	 */
	private void calcularIcmsDestinatario() {
		ImpostoHelper.calcularIcmsDestinatario(itemNota);
		lblValorIcmsStF.setText(NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL)
				.format(itemNota.getValorIcmsST()));
		initDataBindings();
	}

	private void carregarDadosProduto() {
		// Requires the item's product and CFOP to be set. The unit value is shown with two
		// decimals before the bindings take over.
		txtCodInterno.setText(itemNota.getProduto().getCodigoInterno());
		txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(itemNota.getValorUnitario()));
		txtCfop.setText(itemNota.getCfop().getCodigo());
		txtDescCfop.setText(itemNota.getCfop().getDescricao());
		initDataBindings();
	}

	private void carregarLabelCstIcms() {
		CST icms = itemNota.getCstIcms();
		if (icms != null) {
			String codigo = icms.getCodigo();

			txtCstIcms.setText(codigo + " - " + icms.getDescricao());

			// Besides the text, toggles the substitution controls for the CST code, so loading an
			// ICMS CST also reloads substitution data and rebinds.
			ativarSubst(Arrays.asList("10", "70", "201", "202", "203", "900").contains(codigo));
		}
	}

	private void carregarLabelCstIpi() {
		CST ipi = itemNota.getCstIpi();
		// Writes "code - description" only when an IPI CST exists, and otherwise leaves the text
		// as it is.
		if (ipi != null) {
			itemNota.setCstIpi(ipi);
			txtCstIpi.setText(ipi.getCodigo() + " - " + ipi.getDescricao());
		}
	}

	private void carregarLabelCstPisCofins() {
		// No null check here, so the item must already have a PIS/COFINS CST.
		CST pis = itemNota.getCstPisCofins();
		itemNota.setCstPisCofins(pis);
		txtCstPisCofins.setText(pis.getCodigo() + " - " + pis.getDescricao());
	}

	private void carregarLabelBeneficioFiscal() {
		// Looks up the item's benefit code and shows its code and description; an unknown code
		// leaves the text and the stored code as they were.
		ParametroBeneficioFiscal beneficio = new ParametroBeneficioFiscalService()
				.getParametroByCodigo(itemNota.getCodigoBeneficioFiscal());
		if (beneficio != null) {
			itemNota.setCodigoBeneficioFiscal(beneficio.getCodigo());
			txtBeneficioFiscal.setText(beneficio.getCodigoDescricao());
		}
	}

	private void liberarEdicaoItem() {
		// Fields become editable only when an item with a product exists. Editable is a separate
		// property from enabled, which the bindings tie to the note's notaLiberadaEdicao flag for
		// several of these fields.
		boolean editar = (itemNota != null && itemNota.getProduto() != null);

		txtDescProd.setEditable(editar);
		txtInfAdicional.setEditable(editar);
		txtValorUnitario.setEditable(editar);
		txtQtde.setEditable(editar);
		txtDesconto.setEditable(editar);
		txtCfop.setEditable(editar);
		comboTipoItem.setEnabled(editar);

		txtCstIcms.setEditable(editar);
		txtCstIpi.setEditable(editar);
		txtCstPisCofins.setEditable(editar);
		txtBeneficioFiscal.setEditable(editar);
		btSelecionarIcms.setEnabled(editar);
		btSelecionarIpi.setEnabled(editar);
		btSelecionarPisCofins.setEnabled(editar);
		btnSelecionarBeneficioFiscal.setEnabled(editar);

		tabFolder.setEnabled(editar);
		// The MVA value is always disabled here, because it is a calculated output.
		txtValorMVA.setEnabled(false);

		// Under the simples nacional regime the benefit field and its button are disabled even
		// when a product exists.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
			txtBeneficioFiscal.setEnabled(editar);
			btnSelecionarBeneficioFiscal.setEnabled(editar);
		} else {
			txtBeneficioFiscal.setEnabled(false);
			btnSelecionarBeneficioFiscal.setEnabled(false);
		}
	}

	private DataBindingContext initDataBindings() {
		// Each call creates a new context and binds every widget to a property of the current
		// itemNota instance, so the bindings follow a replaced item only after this is called
		// again. A new binding first copies model values into the widgets.
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> itemNotaFiscalQuantidadeObserveValue = PojoProperties.value("quantidade")
				.observe(itemNota);
		// Quantity and rate fields use a four-decimal converter in both directions.
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget,
				itemNotaFiscalQuantidadeObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtValorUnitarioObserveText = WidgetProperties.text(SWT.Modify)
				.observe(txtValorUnitario);

		IObservableValue<Object> itemNotaFiscalValorUnitarioObserveValue = PojoProperties.value("valorUnitario")
				.observe(itemNota);
		// Unit value and total parse with the preference scale (quantidadeCasas) and display with
		// two decimals.
		bindingContext.bindValue(txtValorUnitarioObserveText,
				itemNotaFiscalValorUnitarioObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorTotalObserveText = WidgetProperties.text(SWT.Modify)
				.observe(txtValorTotal);
		IObservableValue<Object> itemNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal")
				.observe(itemNota);
		bindingContext.bindValue(txtValorTotalObserveText,
				itemNotaFiscalValorTotalObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> cvTipoItemObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvTipoItem);
		IObservableValue<Object> itemNotaFiscalTipoItemObserveValue = PojoProperties.value("tipoItem")
				.observe(itemNota);
		bindingContext.bindValue(cvTipoItemObserveSingleSelection,
				itemNotaFiscalTipoItemObserveValue,
				null,
				null);
		IObservableValue<String> txtAliqIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliqIcms);

		IObservableValue<Object> itemNotaFiscalAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms")
				.observe(itemNota);
		bindingContext.bindValue(txtAliqIcmsObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliqIpi);
		IObservableValue<Object> itemNotaFiscalAliquotaIpiObserveValue = PojoProperties.value("aliquotaIpi")
				.observe(itemNota);
		bindingContext.bindValue(txtAliqIpiObserveTextObserveWidget,
				itemNotaFiscalAliquotaIpiObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliqPisCofins);
		IObservableValue<Object> itemNotaFiscalAliquotaPisCofinsObserveValue = PojoProperties.value("aliquotaPis")
				.observe(itemNota);
		bindingContext.bindValue(txtAliqPisCofinsObserveTextObserveWidget,
				itemNotaFiscalAliquotaPisCofinsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliqCofins);
		IObservableValue<Object> itemNotaFiscalAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins")
				.observe(itemNota);
		bindingContext.bindValue(txtAliqCofinsObserveTextObserveWidget,
				itemNotaFiscalAliquotaCofinsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtPercFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliqFcp);
		IObservableValue<Object> itemNotaFiscalPercentualFcpObserveValue = PojoProperties.value("percentualFcp")
				.observe(itemNota);
		bindingContext.bindValue(txtPercFcpObserveTextObserveWidget,
				itemNotaFiscalPercentualFcpObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtBaseCalcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalc);
		IObservableValue<Object> itemNotaFiscalBaseCalcIcmsObserveValue = PojoProperties.value("baseCalcIcms")
				.observe(itemNota);
		// The ICMS base uses the helper's default converters, and from here on the monetary fields
		// display two decimals.
		bindingContext.bindValue(txtBaseCalcObserveTextObserveWidget,
				itemNotaFiscalBaseCalcIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> txtRedPercBaseObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtRedPercBase);
		IObservableValue<Object> itemNotaFiscalPercentualRedBCIcmsObserveValue = PojoProperties.value("percentualRedBCIcms")
				.observe(itemNota);
		bindingContext.bindValue(txtRedPercBaseObserveTextObserveWidget, itemNotaFiscalPercentualRedBCIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<Object> cvModalidadeBcObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvModalidadeBc);
		IObservableValue<Object> itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST")
				.observe(itemNota);
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue,
				null,
				null);
		IObservableValue<String> txtAliqMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaMVA);
		IObservableValue<Object> itemNotaFiscalAliquotaMvaTObserveValue = PojoProperties.value("aliquotaMva")
				.observe(itemNota);
		bindingContext.bindValue(txtAliqMvaObserveTextObserveWidget, itemNotaFiscalAliquotaMvaTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtIcmsSTOrigem);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTObserveValue = PojoProperties.value("aliquotaIcmsST")
				.observe(itemNota);
		// The substitution origin and destination rates are bound without converters.
		bindingContext.bindValue(txtIcmsSTObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTObserveValue, null, null);
		IObservableValue<String> txtIcmsSTDestinoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtIcmsSTDestino);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTDestinoObserveValue = PojoProperties.value("aliquotaIcmsSTDestino")
				.observe(itemNota);
		bindingContext.bindValue(txtIcmsSTDestinoObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTDestinoObserveValue,
				null,
				null);
		IObservableValue<String> txtValorMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorMVA);
		IObservableValue<Object> itemNotaFiscalValorMvaObserveValue = PojoProperties.value("valorMva")
				.observe(itemNota);
		bindingContext.bindValue(txtValorMvaObserveTextObserveWidget,
				itemNotaFiscalValorMvaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsST);
		IObservableValue<Object> itemNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsST")
				.observe(itemNota);
		bindingContext.bindValue(txtValorIcmsSTObserveTextObserveWidget,
				itemNotaFiscalValorIcmsSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorBaseCalcIcmsStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorBaseCalcIcmsSt);
		IObservableValue<Object> itemNotaFiscalValorBCSTObserveValue = PojoProperties.value("valorBCST")
				.observe(itemNota);
		bindingContext.bindValue(txtValorBaseCalcIcmsStObserveTextObserveWidget,
				itemNotaFiscalValorBCSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalcRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalcRetidoSt);
		IObservableValue<Object> itemNotaFiscalValorBCIcmsSTRetObserveValue = PojoProperties.value("valorBCIcmsSTRet")
				.observe(itemNota);
		bindingContext.bindValue(txtBaseCalcRetidoStObserveTextObserveWidget,
				itemNotaFiscalValorBCIcmsSTRetObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsRetidoSt);
		IObservableValue<Object> itemNotaFiscalValorIcmsSTRetObserveValue = PojoProperties.value("valorIcmsSTRet")
				.observe(itemNota);
		bindingContext.bindValue(txtValorIcmsRetidoStObserveTextObserveWidget,
				itemNotaFiscalValorIcmsSTRetObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDesconto);
		IObservableValue<Object> itemNotaFiscalPorcentDescontoObserveValue = PojoProperties.value("valorDesconto")
				.observe(itemNota);
		// The discount is bound without converters, like the description and additional info
		// texts.
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget,
				itemNotaFiscalPorcentDescontoObserveValue,
				null,
				null);
		IObservableValue<String> txtDescProdObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDescProd);
		IObservableValue<Object> itemNotaFiscalDescricaoProdutoObserveValue = PojoProperties.value("descricaoProduto")
				.observe(itemNota);
		bindingContext.bindValue(txtDescProdObserveTextObserveWidget, itemNotaFiscalDescricaoProdutoObserveValue, null,
				null);
		IObservableValue<Boolean> btnCheckButtonObserveSelectionObserveWidget = WidgetProperties.selection()
				.observe(btnIpiUnitario);
		IObservableValue<Object> itemNotaFiscalIpiUnitarioObserveValue = PojoProperties.value("ipiUnitario")
				.observe(itemNota);
		bindingContext.bindValue(btnCheckButtonObserveSelectionObserveWidget, itemNotaFiscalIpiUnitarioObserveValue,
				null,
				null);
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInfAdicional);
		IObservableValue<Object> itemNotaFiscalInfAdicionalObserveValue = PojoProperties.value("infAdicional")
				.observe(itemNota);
		bindingContext.bindValue(textObserveTextObserveWidget, itemNotaFiscalInfAdicionalObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescCfopObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtDescCfop);
		// Observes the CFOP object held at binding time, so a CFOP replaced later shows its
		// description only after a rebind.
		IObservableValue<Object> descricaoItemNotaFiscalgetCfopObserveValue = PojoProperties.value("descricao")
				.observe(itemNota.getCfop());
		bindingContext.bindValue(observeTextTxtDescCfopObserveWidget, descricaoItemNotaFiscalgetCfopObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtValorDesoneracaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorDesoneracao);
		// Exemption value and reason, the interstate fields and the deferral values are bound the
		// same way, with two-decimal display for amounts and four decimals for rates.
		IObservableValue<Object> valorDesoneracaoIcmsItemNotaFiscalObserveValue = PojoProperties
				.value("valorDesoneracaoIcms")
				.observe(itemNota);
		bindingContext.bindValue(observeTextTxtValorDesoneracaoObserveWidget,
				valorDesoneracaoIcmsItemNotaFiscalObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<Object> observeTextComboMotivoDesoneracaoObserveWidget = ViewerProperties.singleSelection()
				.observe(cvMotivoDesoneracao);
		IObservableValue<Object> motivoDesoneracaoItemNotaFiscalObserveValue = PojoProperties.value("motivoDesoneracao")
				.observe(itemNota);
		bindingContext.bindValue(observeTextComboMotivoDesoneracaoObserveWidget,
				motivoDesoneracaoItemNotaFiscalObserveValue,
				null,
				null);
		IObservableValue<String> txtPercFcpUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtPercFcp);
		IObservableValue<Object> itemNotaFiscalPercFundoPobrezaObserveValue = PojoProperties.value("percFCPUfDest")
				.observe(itemNota);
		bindingContext.bindValue(txtPercFcpUfDestObserveTextObserveWidget,
				itemNotaFiscalPercFundoPobrezaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtBaseCalcUfDestinoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtBcIcmsUfDestino);
		IObservableValue<Object> itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue = PojoProperties
				.value("valorBCIcmsUfDest")
				.observe(itemNota);
		bindingContext.bindValue(txtBaseCalcUfDestinoObserveTextObserveWidget,
				itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtAliquotaInternaUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaInternaUfDest);
		IObservableValue<Object> itemNotaFiscalAliquotaInternaUfDesObserveValue = PojoProperties
				.value("aliquotaInternaUfDest")
				.observe(itemNota);
		bindingContext.bindValue(txtAliquotaInternaUfDestObserveTextObserveWidget,
				itemNotaFiscalAliquotaInternaUfDesObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliquotaInterestadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaInterestadual);
		IObservableValue<Object> itemNotaFiscalAliquotaInterestadualObserveValue = PojoProperties.value("aliquotaIcmsInter")
				.observe(itemNota);
		bindingContext.bindValue(txtAliquotaInterestadualObserveTextObserveWidget,
				itemNotaFiscalAliquotaInterestadualObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtPercPartilhaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaPartilhaDestino);
		IObservableValue<Object> itemNotaFiscalPercentualPartilhaObserveValue = PojoProperties.value("percIcmsInterPart")
				.observe(itemNota);
		bindingContext.bindValue(txtPercPartilhaObserveTextObserveWidget,
				itemNotaFiscalPercentualPartilhaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtValorIcmsFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsFcpDest);
		IObservableValue<Object> itemNotaFiscalValorIcmsFcpObserveValue = PojoProperties.value("valorFcpDest")
				.observe(itemNota);
		bindingContext.bindValue(txtValorIcmsFcpObserveTextObserveWidget,
				itemNotaFiscalValorIcmsFcpObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtIcmsUfDest);
		IObservableValue<Object> itemNotaFiscalValorIcmsUfDestinoObserveValue = PojoProperties.value("valorIcmsUfDest")
				.observe(itemNota);
		bindingContext.bindValue(txtValorIcmsUfDestObserveTextObserveWidget,
				itemNotaFiscalValorIcmsUfDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsUfRemetObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtIcmsUfRemet);
		IObservableValue<Object> itemNotaFiscalValorIcmsUfRemetenteObserveValue = PojoProperties
				.value("valorIcmsUfRemet")
				.observe(itemNota);
		bindingContext.bindValue(txtValorIcmsUfRemetObserveTextObserveWidget,
				itemNotaFiscalValorIcmsUfRemetenteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsOperacaoObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsOperacao);
		IObservableValue<Object> itemNotaFiscalValorIcmsOperacaoObserveValue = PojoProperties
				.value("valorIcmsOperacao")
				.observe(itemNota);
		bindingContext.bindValue(txtValorIcmsOperacaoObserveTextObserveWidget_1,
				itemNotaFiscalValorIcmsOperacaoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsDiferidoObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsDiferimento);
		IObservableValue<Object> itemNotaFiscalValorIcmsDiferidoObserveValue = PojoProperties
				.value("valorIcmsDiferido")
				.observe(itemNota);
		bindingContext.bindValue(txtValorIcmsDiferidoObserveTextObserveWidget_1,
				itemNotaFiscalValorIcmsDiferidoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));
		// The enabled state of nine header controls (code, description, both product buttons, unit
		// value, quantity, discount, total and net value) follows the view model's
		// notaLiberadaEdicao flag.
		IObservableValue<Object> notaContabilEdicaoViewModelObserveValue = PojoProperties.value("notaLiberadaEdicao")
				.observe(viewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCodInterno), notaContabilEdicaoViewModelObserveValue,
				null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDescProd), notaContabilEdicaoViewModelObserveValue,
				null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparProduto),
				notaContabilEdicaoViewModelObserveValue, null,
				null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarProduto),
				notaContabilEdicaoViewModelObserveValue, null,
				null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorUnitario), notaContabilEdicaoViewModelObserveValue,
				null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtQtde), notaContabilEdicaoViewModelObserveValue,
				null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDesconto), notaContabilEdicaoViewModelObserveValue,
				null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorTotal), notaContabilEdicaoViewModelObserveValue,
				null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorLiquido),
				notaContabilEdicaoViewModelObserveValue, null, null);
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		// Title shown by VelvonorDialog for both add and edit modes.
		return "Adi\u00e7\u00e3o/edi\u00e7\u00e3o de produtos";
	}

	@Override
	public String getMessageDialog() {
		// Prompt text shown under the dialog title.
		return "Preencha os campos a seguir para adicionar ou editar um item da nota fiscal";
	}

	@Override
	public Image getImageDialog() {
		// Header image taken from the shared image cache.
		return ImageCache.getImage("produto/box48.png");
	}
}
