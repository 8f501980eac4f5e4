/*
 * Lets the user fill in or edit one item of a fiscal document: product, code, description, price,
 * quantity, discount, CFOP, NCM, CEST, unit, four CSTs, rates, bases, other charges, ST,
 * interstate values and totals. createDialogArea builds the widgets and binds most of them two-way
 * to one ItemDocumentoFiscal bean, which every listener, calculation and check reads and writes.
 * Bean changes made in code reach the screen only through updateDataBind, which rebuilds the
 * binding context. Leaving price or quantity, or entering the total, recomputes the total, the
 * bases and the taxes whose rate and base are positive. okPressed validates the item and
 * recomputes before closing. The CST fields are unbound and are written by hand.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroIPI;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINS;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Widgets are kept as fields because listeners, calculations and the data binding all reach them
 * after construction. They exist only after createDialogArea runs, so the calculation and binding
 * methods must not be called before it.
 */
public class AdicionarItemDocumentoDialog extends VelvonorDialog {
	/**
	 * Holds the bindings made by the last initDataBinding call. updateDataBind disposes it before
	 * building a new one, and it stays null until the first binding is made.
	 */
	DataBindingContext bindingContext;
	/**
	 * Adapts each widget to the Forms look and creates the sections and composites. It is built on
	 * the default display when the dialog object is constructed, before any widget exists.
	 */
	private FormToolkit formToolkit=new FormToolkit(Display.getDefault());
	/**
	 * Shared by buscaNCM and usarCSTNCM; both look up the current NCM record for a number.
	 */
	private NCMService ncmService = new NCMService();
	private CESTService cestService = new CESTService();
	/**
	 * Loaded once when the dialog object is built and used as the unit combo's input.
	 * setarUnidadeMedida does not search this list; it queries the service again by sigla.
	 */
	private List<UnidadeMedida> unidadeMedida = new UnidadeMedidaService().findAll();
	private Text txtCodItem;
	private Text txtDescItem;
	private Text txtVlUnitario;
	private Text txtQuantidade;
	private Text txtDesconto;
	private Text txtCFOP;
	private Text txtDescCFOP;
	private Text txtCSTIcms;
	private Text txtCSTIpi;
	private Text txtCSTPis;
	private Text txtCSTCofins;
	private Text txtAliqIcms;
	private Text txtAliqIPI;
	private Text txtAliqPIS;
	private Text txtAliqCofins;
	private Text txtBaseCalcICMS;
	private Text txtBCIPI;
	private Text txtBCPis;
	private Text txtBCCofins;
	private Text txtFrete;
	private Text txtSeguro;
	private Text txtOutrasDespesas;
	private Text txtOutrosValores;
	private Text txtAliqIcmsST;
	private Text txtVlIcmsST;
	private Text txtBCICMSST;
	private Text txtVlTotalICMS;
	private Text txtVlTotalIPI;
	private Text txtVlTotalPIS;
	private Text txtVlTotalCofins;
	private Text txtVlTotalProduto;
	private Text txtVlFCPUFDest;
	private Text txtVlICMSUFDest;
	private Text txtVlIcmsUFRemetente;

	private static Logger log = Logger.getLogger(AdicionarItemDocumentoDialog.class);


	/**
	 * Maps a CFOP code, exactly as typed, to the id passed to CFOPService.find. The key listener
	 * needs an exact key match, so surrounding spaces or punctuation make a code unknown.
	 */
	private Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	/**
	 * Replaced by the first constructor's argument. With the item-only constructor this stays a
	 * fresh empty document, and okPressed still calls inverterCFOP on it.
	 */
	private DocumentoFiscal documentoFiscal = new DocumentoFiscal();
	/**
	 * The one bean the dialog edits. Bindings write into it as the user types, listeners and
	 * calculations set it directly, okPressed validates it, and callers read it back with
	 * getItemDocumentoFiscal. Nearly every method dereferences it without a null check.
	 */
	private ItemDocumentoFiscal itemDocumentoFiscal;
	/**
	 * Input of the Finalidade combo, loaded once at construction.
	 */
	private List<TipoItem> tiposItens = new TipoItemService().findAll();
	/**
	 * The two values of the physical-movement combo. Its label provider shows "0" as Sim and
	 * anything else as Não, and the chosen string itself is bound to movimentacaoFisica.
	 */
	private List<String> lista = Arrays.asList("0","1");

	private ComboViewer cvMovimentacaoFisica;
	private ComboViewer cvFinalidade;
	private Text txtNCM;
	private Button btnUsarCSTtabela;
	private Text txtCEST;
	private ComboViewer cvUnidadeMedida;
	private Text txtDescProduto;
	
	/**
	 * Starts a new, empty item for the given document. The document is not attached to the item
	 * here; it is kept only so okPressed can derive the entry CFOP through it.
	 */
	public AdicionarItemDocumentoDialog(DocumentoFiscal documentoFiscal) {
		this.documentoFiscal = documentoFiscal;
		itemDocumentoFiscal = new ItemDocumentoFiscal();
	}
	/**
	 * Edits an existing item in place: the bindings write every change straight into this
	 * instance, and nothing in this class keeps a copy of the earlier values. documentoFiscal
	 * keeps its default empty instance.
	 */
	public AdicionarItemDocumentoDialog(ItemDocumentoFiscal itemDocumentoFiscal){
		this.itemDocumentoFiscal = itemDocumentoFiscal;
	}

	/**
	 * Create contents of the dialog area.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Takes the base dialog area and gives it a FillLayout so the single scrolled composite
		// below fills it completely.
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new FillLayout());
		
		// All sections sit in one container inside this ScrolledComposite, so the form can be
		// taller than the dialog. The minimum size, set once every child exists, decides when the
		// scroll bars appear.
		ScrolledComposite scrolledComposite = new ScrolledComposite(content, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		formToolkit.adapt(scrolledComposite);
		formToolkit.paintBordersFor(scrolledComposite);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		Composite container = new Composite(scrolledComposite, SWT.NONE);
		
		scrolledComposite.setContent(container);
		scrolledComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// One column, so the sections, the tab folder and the totals section stack vertically in
		// the order they are created.
		container.setLayout(new GridLayout(1, false));
		
		// General information uses a nine-column grid. Each row's spans add up to nine, with empty
		// labels filling the cells left over. Adding or widening a widget here shifts every later
		// widget unless the spans are rebalanced.
		Section sctnInfoGerais = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gd_sctnInfoGerais = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_sctnInfoGerais.widthHint = 803;
		sctnInfoGerais.setLayoutData(gd_sctnInfoGerais);
		formToolkit.paintBordersFor(sctnInfoGerais);
		sctnInfoGerais.setText("Informações gerais");
		sctnInfoGerais.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnInfoGerais, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnInfoGerais.setClient(composite);
		composite.setLayout(new GridLayout(9, false));
		
		Label lblVincularProduto = new Label(composite, SWT.NONE);
		lblVincularProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVincularProduto, true, true);
		lblVincularProduto.setText("Vincular produto");
		
		// Shows the linked product and cannot be typed into. The select button fills it and the
		// remove button clears it. It is also bound to produto.codigoDescricao, so an existing
		// item's product is shown when the bindings are built.
		txtDescProduto = new Text(composite, SWT.BORDER);
		txtDescProduto.setEnabled(false);
		txtDescProduto.setEditable(false);
		GridData gd_txtDescProduto = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gd_txtDescProduto.widthHint = 495;
		txtDescProduto.setLayoutData(gd_txtDescProduto);
		formToolkit.adapt(txtDescProduto, true, true);
		
				Button btnSelecionarProduto = new Button(composite, SWT.NONE);
				btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The selection dialog's result is applied only when it is not null, so
						// closing it without a choice keeps the current product.
						Produto produto = DialogHelper.openProdutoSelectionDialog(false);
						if (produto != null) {
							itemDocumentoFiscal.setProduto(produto);
							txtDescProduto.setText(produto.getCodigoDescricao());
						}
					}
				});
				formToolkit.adapt(btnSelecionarProduto, true, true);
				btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
				
						
								Button btnRemoverProduto = new Button(composite, SWT.NONE);
								btnRemoverProduto.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										// Unlinks the product from the item and empties the text;
										// the item's other fields are left as they are.
										itemDocumentoFiscal.setProduto(null);
										txtDescProduto.setText("");
									}
								});
								formToolkit.adapt(btnRemoverProduto, true, true);
								btnRemoverProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
								new Label(composite, SWT.NONE);
		
		Label lblCodItem = formToolkit.createLabel(composite, "Cód. Item", SWT.NONE);
		lblCodItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtCodItem = new Text(composite, SWT.BORDER);
		GridData gd_txtCodItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodItem.widthHint = 145;
		txtCodItem.setLayoutData(gd_txtCodItem);
		formToolkit.adapt(txtCodItem, true, true);
		
		Label lblDescItem = new Label(composite, SWT.NONE);
		lblDescItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescItem, true, true);
		lblDescItem.setText("Descrição");
		
		txtDescItem = new Text(composite, SWT.BORDER);
		GridData gd_txtDescItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_txtDescItem.widthHint = 304;
		txtDescItem.setLayoutData(gd_txtDescItem);
		formToolkit.adapt(txtDescItem, true, true);
		
		Label lblVlUnitario = new Label(composite, SWT.NONE);
		lblVlUnitario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlUnitario, true, true);
		lblVlUnitario.setText("Vl. Unitário");
		
		// Price is bound on every Modify event, so by the time focus leaves the field the bean
		// already holds the typed value for calcularValorTotal.
		txtVlUnitario = new MoneyTextField(composite, SWT.BORDER);
		txtVlUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorTotal();
			}
		});
		txtVlUnitario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlUnitario, true, true);
		
		Label lblQuant = new Label(composite, SWT.NONE);
		lblQuant.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuant, true, true);
		lblQuant.setText("Quantidade");
		
		txtQuantidade = new MoneyTextField(composite, SWT.BORDER);
		txtQuantidade.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty or zero quantity becomes one before the total is computed, so a price
				// of 10.00 with the quantity left blank gives a total of 10.00. compareTo is used
				// so that zero in any scale, such as 0.00, counts as zero.
				if (itemDocumentoFiscal.getQuantidadeComercial() == null || itemDocumentoFiscal.getQuantidadeComercial().compareTo(BigDecimal.ZERO) == 0)
					itemDocumentoFiscal.setQuantidadeComercial(BigDecimal.ONE);
				calcularValorTotal();
			}
		});
		GridData gd_txtQuantidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtQuantidade.widthHint = 139;
		txtQuantidade.setLayoutData(gd_txtQuantidade);
		formToolkit.adapt(txtQuantidade, true, true);
		
		Label lblDesconto = new Label(composite, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");
		
		// Discount has no listener and is not used by calcularValorTotal. It is only compared with
		// the product total in okPressed.
		txtDesconto = new MoneyTextField(composite, SWT.BORDER);
		txtDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(txtDesconto, true, true);
		
		Label lblCFOP = new Label(composite, SWT.NONE);
		lblCFOP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCFOP, true, true);
		lblCFOP.setText("CFOP");
		
		txtCFOP = new Text(composite, SWT.BORDER);
		// Looks the code up on every key release. Each intermediate text that is not a map key
		// clears the item's CFOP and shows the not-found message, until the typed text matches a
		// key. On a match the full CFOP is loaded by id and its description is shown.
		txtCFOP.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (mapCodigoDescricaoCfop.containsKey(txtCFOP.getText())) {
					CFOP cfop =  new CFOPService()
							.find(mapCodigoDescricaoCfop.get(txtCFOP.getText()));

					itemDocumentoFiscal.setCfop(cfop);
					txtDescCFOP.setText(cfop.getDescricao());

				} else {
					txtDescCFOP.setText("CFOP \"" + txtCFOP.getText() + "\" não encontrado.");
					itemDocumentoFiscal.setCfop(null);
				}
			}
		});
		txtCFOP.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCFOP, true, true);
		
		Label lblDescCFOP = new Label(composite, SWT.NONE);
		lblDescCFOP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescCFOP, true, true);
		lblDescCFOP.setText("Desc. CFOP");
		
		txtDescCFOP = new Text(composite, SWT.BORDER);
		GridData gd_txtDescCFOP = new GridData(SWT.LEFT, SWT.CENTER, true, false, 6, 1);
		gd_txtDescCFOP.widthHint = 363;
		txtDescCFOP.setLayoutData(gd_txtDescCFOP);
		formToolkit.adapt(txtDescCFOP, true, true);
		
		Label lblMovimentacaoFisica = new Label(composite, SWT.NONE);
		lblMovimentacaoFisica.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMovimentacaoFisica, true, true);
		lblMovimentacaoFisica.setText("Movimentação física");
		
		// Read-only combo over lista showing only the labels. Its selection is bound to
		// movimentacaoFisica, which okPressed requires to be non-empty.
		cvMovimentacaoFisica = new ComboViewer(composite, SWT.READ_ONLY);
		cvMovimentacaoFisica.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("0"))
					return "Sim";
				else
					return "Não";
			}
		});
		cvMovimentacaoFisica.setContentProvider(ArrayContentProvider.getInstance());
		cvMovimentacaoFisica.setInput(lista);
		Combo comboMovimentacaoFisica = cvMovimentacaoFisica.getCombo();
		comboMovimentacaoFisica.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboMovimentacaoFisica);
		
		Label lblFinalidade = new Label(composite, SWT.NONE);
		lblFinalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFinalidade, true, true);
		lblFinalidade.setText("Finalidade");
		
		// Offers each loaded TipoItem by its code and description, with the selection bound to
		// tipoItem, which okPressed requires. An existing item's type shows as selected only when
		// it equals one of the loaded instances.
		cvFinalidade = new ComboViewer(composite, SWT.READ_ONLY);
		cvFinalidade.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return super.getText(((TipoItem) element).getCodDesc());
			}
		});
		cvFinalidade.setContentProvider(ArrayContentProvider.getInstance());
		cvFinalidade.setInput(tiposItens);
		Combo comboFinalidade = cvFinalidade.getCombo();
		comboFinalidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
		formToolkit.paintBordersFor(comboFinalidade);
		
		Label lblNcm = new Label(composite, SWT.NONE);
		lblNcm.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNcm, true, true);
		lblNcm.setText("NCM");
		
		// Removes dots and spaces before the lookup, so "1234.56.78" is searched as "12345678"; an
		// empty field skips the lookup. The Modify binding has already stored the raw text in
		// numeroNCM, and buscaNCM then overwrites it.
		txtNCM = new Text(composite, SWT.BORDER);
		txtNCM.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String ncm = txtNCM.getText();

				if (!ncm.isEmpty() && !ncm.equals("")) {
					ncm = ncm.replace(".", "");
					ncm = ncm.replace(" ", "");
					buscaNCM(ncm);
				}
			}
		});
		txtNCM.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtNCM, true, true);
		
		// Bound to usarCSTtabela. The NCM CSTs are applied or cleared when the checkbox loses
		// focus, not when it is clicked, so a new state takes effect once the user moves to
		// another control. usarCSTNCM does nothing while the item has no NCM number.
		btnUsarCSTtabela = new Button(composite, SWT.CHECK);
		btnUsarCSTtabela.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				usarCSTNCM(itemDocumentoFiscal.getNumeroNCM());
			}
		});
		btnUsarCSTtabela.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnUsarCSTtabela, true, true);
		btnUsarCSTtabela.setText("Usar CSTs do NCM");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		// Bound to the item's cest; buscaNCM fills it from the first CEST row found for the NCM.
		Label lblCEST = new Label(composite, SWT.NONE);
		lblCEST.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCEST, true, true);
		lblCEST.setText("CEST");
		
		txtCEST = new Text(composite, SWT.BORDER);
		txtCEST.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCEST, true, true);
		
		Label lblUnidadeMedida = new Label(composite, SWT.NONE);
		lblUnidadeMedida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUnidadeMedida, true, true);
		lblUnidadeMedida.setText("Unidade med.");
		
		// The selection is bound to unidadeMedida. The listener below then replaces that value
		// with the first unit the service returns for the sigla taken from the combo's text.
		cvUnidadeMedida = new ComboViewer(composite, SWT.READ_ONLY);
		cvUnidadeMedida.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return super.getText(((UnidadeMedida) element).getNomeExibicao());
			}
		});
		cvUnidadeMedida.setContentProvider(ArrayContentProvider.getInstance());
		cvUnidadeMedida.setInput(unidadeMedida);
		Combo comboUnidadeMedida = cvUnidadeMedida.getCombo();
		comboUnidadeMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarUnidadeMedida();
			}
		});
		comboUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(comboUnidadeMedida);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		// Four rows, one per tax, on a four-column grid: label, unbound text, search button and
		// clear button.
		Section sctnCST = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gd_sctnCST = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_sctnCST.heightHint = 132;
		sctnCST.setLayoutData(gd_sctnCST);
		formToolkit.paintBordersFor(sctnCST);
		sctnCST.setText("CSTs");
		sctnCST.setExpanded(true);
		
		Composite composite_1 = formToolkit.createComposite(sctnCST, SWT.NONE);
		formToolkit.paintBordersFor(composite_1);
		sctnCST.setClient(composite_1);
		composite_1.setLayout(new GridLayout(4, false));
		Label lblCSTIcms = new Label(composite_1, SWT.NONE);
		lblCSTIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCSTIcms, true, true);
		lblCSTIcms.setText("ICMS");

		// Not bound to the bean. The item's ICMS CST changes only through the search and clear
		// buttons, usarCSTNCM and the initial fill at the end of createDialogArea. Text typed here
		// is never read back, and the same holds for the other three CST fields.
		txtCSTIcms = new Text(composite_1, SWT.BORDER);
		txtCSTIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCSTIcms, true, true);

		Button btnCSTIcms = new Button(composite_1, SWT.NONE);
		
				// Exceptions from the selection are printed, logged and swallowed here, so a
				// failing lookup leaves the dialog open with the CST unchanged.
				btnCSTIcms.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						try {
							openSelecaoCSTICMS();
						} catch (Exception e1) {
							e1.printStackTrace();
							log.error(e.toString());
						}
					}
				});
		formToolkit.adapt(btnCSTIcms, true, true);
		btnCSTIcms.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCSTIcms = new Button(composite_1, SWT.NONE);
		// Clearing sets the CST to null, so okPressed reports the CSTs as missing until another is
		// chosen.
		btnLimparCSTIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				limparCSTIcms();
			}
		});
		formToolkit.adapt(btnLimparCSTIcms, true, true);
		btnLimparCSTIcms.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblCSTIpi = new Label(composite_1, SWT.NONE);
		lblCSTIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCSTIpi, true, true);
		lblCSTIpi.setText("IPI");

		txtCSTIpi = new Text(composite_1, SWT.BORDER);
		txtCSTIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCSTIpi, true, true);

		Button btnCSTIpi = new Button(composite_1, SWT.NONE);
		// Same handling as the ICMS search: errors are logged and go no further than this
		// listener.
		btnCSTIpi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTIpi();
				} catch (Exception e2) {
					e2.printStackTrace();
					log.error(e.toString());
				}
			}
		});
		formToolkit.adapt(btnCSTIpi, true, true);
		btnCSTIpi.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCSTIpi = new Button(composite_1, SWT.NONE);
		// A cleared IPI CST blocks OK only for the nota fiscal species, where validarCSTIPI
		// requires one.
		btnLimparCSTIpi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				limparCSTIpi();
			}
		});
		formToolkit.adapt(btnLimparCSTIpi, true, true);
		btnLimparCSTIpi.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblCSTPis = new Label(composite_1, SWT.NONE);
		lblCSTPis.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCSTPis, true, true);
		lblCSTPis.setText("PIS");

		txtCSTPis = new Text(composite_1, SWT.BORDER);
		txtCSTPis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCSTPis, true, true);

		Button btnCSTPis = new Button(composite_1, SWT.NONE);
		btnCSTPis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTPis();
				} catch (Exception e1) {
					e1.printStackTrace();
					log.error(e.toString());
				}
			}
		});
		formToolkit.adapt(btnCSTPis, true, true);
		btnCSTPis.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCSTPis = new Button(composite_1, SWT.NONE);
		btnLimparCSTPis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				limparCSTPIS();
			}
		});
		formToolkit.adapt(btnLimparCSTPis, true, true);
		btnLimparCSTPis.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblCSTCofins = new Label(composite_1, SWT.NONE);
		lblCSTCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCSTCofins, true, true);
		lblCSTCofins.setText("COFINS");

		txtCSTCofins = new Text(composite_1, SWT.BORDER);
		txtCSTCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCSTCofins, true, true);

		Button btnCSTCofins = new Button(composite_1, SWT.NONE);
		btnCSTCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					openSelecaoCSTCofins();
				} catch (Exception e1) {
					e1.printStackTrace();
					log.error(e.toString());
				}
			}
		});
		formToolkit.adapt(btnCSTCofins, true, true);
		btnCSTCofins.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCSTCofins = new Button(composite_1, SWT.NONE);
		btnLimparCSTCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				limparCSTCofins();
			}
		});
		formToolkit.adapt(btnLimparCSTCofins, true, true);
		btnLimparCSTCofins.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// Three tabs share this folder: Dados holds rates, bases and other charges, the second tab
		// holds ST values and the third holds interstate values. Apart from the ST rate and base,
		// which gate the ST tax, only Dados fields take part in calcularValorTotal.
		TabFolder tabFolderDados = new TabFolder(container, SWT.NONE);
		GridData gd_tabFolderDados = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_tabFolderDados.heightHint = 131;
		tabFolderDados.setLayoutData(gd_tabFolderDados);
		formToolkit.adapt(tabFolderDados);
		formToolkit.paintBordersFor(tabFolderDados);
		
		TabItem tbtmDados = new TabItem(tabFolderDados, SWT.NONE);
		tbtmDados.setText("Dados");
		
		Composite compositeDados = new Composite(tabFolderDados, SWT.NONE);
		tbtmDados.setControl(compositeDados);
		formToolkit.paintBordersFor(compositeDados);
		// Three columns, one per section, placing rates, bases and other charges side by side.
		compositeDados.setLayout(new GridLayout(3, false));
		
		Section sctnAliquotas = formToolkit.createSection(compositeDados, Section.TITLE_BAR);
		GridData gd_sctnAliquotas = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_sctnAliquotas.widthHint = 210;
		gd_sctnAliquotas.heightHint = 94;
		sctnAliquotas.setLayoutData(gd_sctnAliquotas);
		formToolkit.paintBordersFor(sctnAliquotas);
		sctnAliquotas.setText("Aliquotas");
		sctnAliquotas.setExpanded(true);
		
		Composite compositeAliquotas = formToolkit.createComposite(sctnAliquotas, SWT.NONE);
		formToolkit.paintBordersFor(compositeAliquotas);
		sctnAliquotas.setClient(compositeAliquotas);
		compositeAliquotas.setLayout(new GridLayout(2, false));
		
		Label lblAliqIcms = formToolkit.createLabel(compositeAliquotas, "ICMS", SWT.NONE);
		lblAliqIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// Rates are percentages, since each calculation divides them by ONE_HUNDRED. No rate field
		// has a listener. A changed rate affects the taxes only at the next calcularValorTotal,
		// run when the user leaves price or quantity, enters the product total or presses OK.
		txtAliqIcms = new MoneyTextField(compositeAliquotas, SWT.BORDER);
		GridData gd_txtAliqIcms = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_txtAliqIcms.widthHint = 103;
		txtAliqIcms.setLayoutData(gd_txtAliqIcms);
		formToolkit.adapt(txtAliqIcms, true, true);
		
		Label lblAliqIPI = new Label(compositeAliquotas, SWT.NONE);
		lblAliqIPI.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqIPI, true, true);
		lblAliqIPI.setText("IPI");
		
		txtAliqIPI = new MoneyTextField(compositeAliquotas, SWT.BORDER);
		txtAliqIPI.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtAliqIPI, true, true);
		
		Label lblAliqPIS = new Label(compositeAliquotas, SWT.NONE);
		lblAliqPIS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqPIS, true, true);
		lblAliqPIS.setText("PIS");
		
		txtAliqPIS = new MoneyTextField(compositeAliquotas, SWT.BORDER);
		txtAliqPIS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtAliqPIS, true, true);
		
		Label lblAliqCofins = new Label(compositeAliquotas, SWT.NONE);
		lblAliqCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqCofins, true, true);
		lblAliqCofins.setText("COFINS");
		
		txtAliqCofins = new MoneyTextField(compositeAliquotas, SWT.BORDER);
		txtAliqCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtAliqCofins, true, true);
		
		Section sctnBaseCalc = formToolkit.createSection(compositeDados, Section.TITLE_BAR);
		GridData gd_sctnBaseCalc = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd_sctnBaseCalc.widthHint = 237;
		sctnBaseCalc.setLayoutData(gd_sctnBaseCalc);
		formToolkit.paintBordersFor(sctnBaseCalc);
		sctnBaseCalc.setText("Base de cálculo");
		sctnBaseCalc.setExpanded(true);
		
		Composite compositeBaseCalc = formToolkit.createComposite(sctnBaseCalc, SWT.NONE);
		formToolkit.paintBordersFor(compositeBaseCalc);
		sctnBaseCalc.setClient(compositeBaseCalc);
		compositeBaseCalc.setLayout(new GridLayout(2, false));
		
		Label lblBCIcms = new Label(compositeBaseCalc, SWT.NONE);
		lblBCIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBCIcms, true, true);
		lblBCIcms.setText("Base cálculo ICMS");
		
		// Bases can be typed, but calcularValorTotal overwrites all four with values derived from
		// price times quantity each time it runs. A typed base lasts only until the next
		// recalculation.
		txtBaseCalcICMS = new MoneyTextField(compositeBaseCalc, SWT.BORDER);
		GridData gd_txtBaseCalcICMS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtBaseCalcICMS.widthHint = 109;
		txtBaseCalcICMS.setLayoutData(gd_txtBaseCalcICMS);
		formToolkit.adapt(txtBaseCalcICMS, true, true);
		
		Label lblBaseCalcIPI = new Label(compositeBaseCalc, SWT.NONE);
		lblBaseCalcIPI.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBaseCalcIPI, true, true);
		lblBaseCalcIPI.setText("Base cálculo IPI");
		
		txtBCIPI = new MoneyTextField(compositeBaseCalc, SWT.BORDER);
		txtBCIPI.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBCIPI, true, true);
		
		Label lblBCPIS = new Label(compositeBaseCalc, SWT.NONE);
		lblBCPIS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBCPIS, true, true);
		lblBCPIS.setText("Base cálculo PIS");
		
		txtBCPis = new MoneyTextField(compositeBaseCalc, SWT.BORDER);
		txtBCPis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBCPis, true, true);
		
		Label lblBCCofins = new Label(compositeBaseCalc, SWT.NONE);
		lblBCCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBCCofins, true, true);
		lblBCCofins.setText("Base cálculo COFINS");
		
		txtBCCofins = new MoneyTextField(compositeBaseCalc, SWT.BORDER);
		txtBCCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBCCofins, true, true);
		
		Section sctnOutrosValores = formToolkit.createSection(compositeDados, Section.TITLE_BAR);
		sctnOutrosValores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnOutrosValores);
		sctnOutrosValores.setText("Outros valores");
		sctnOutrosValores.setExpanded(true);
		
		Composite compositeOutrosValores = formToolkit.createComposite(sctnOutrosValores, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrosValores);
		sctnOutrosValores.setClient(compositeOutrosValores);
		compositeOutrosValores.setLayout(new GridLayout(2, false));
		
		// Freight, insurance, other expenses and other values are only stored through their
		// bindings; no calculation here reads them.
		Label lblFrete = new Label(compositeOutrosValores, SWT.NONE);
		lblFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFrete, true, true);
		lblFrete.setText("Frete");
		
		txtFrete = new MoneyTextField(compositeOutrosValores, SWT.BORDER);
		GridData gd_txtFrete = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtFrete.widthHint = 109;
		txtFrete.setLayoutData(gd_txtFrete);
		formToolkit.adapt(txtFrete, true, true);
		
		Label lblSeguro = new Label(compositeOutrosValores, SWT.NONE);
		lblSeguro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSeguro, true, true);
		lblSeguro.setText("Seguro");
		
		txtSeguro = new MoneyTextField(compositeOutrosValores, SWT.BORDER);
		txtSeguro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtSeguro, true, true);
		
		Label lblOutrasDespesas = new Label(compositeOutrosValores, SWT.NONE);
		lblOutrasDespesas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOutrasDespesas, true, true);
		lblOutrasDespesas.setText("Outras despesas");
		
		txtOutrasDespesas = new MoneyTextField(compositeOutrosValores, SWT.BORDER);
		txtOutrasDespesas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtOutrasDespesas, true, true);
		
		Label lblOutrosValores = new Label(compositeOutrosValores, SWT.NONE);
		lblOutrosValores.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOutrosValores, true, true);
		lblOutrosValores.setText("Outros valores");
		
		txtOutrosValores = new MoneyTextField(compositeOutrosValores, SWT.BORDER);
		txtOutrosValores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtOutrosValores, true, true);
		
		TabItem tbtmSubsTributaria = new TabItem(tabFolderDados, SWT.NONE);
		tbtmSubsTributaria.setText("Subst. Tributária");
		
		Composite compositeST = new Composite(tabFolderDados, SWT.NONE);
		tbtmSubsTributaria.setControl(compositeST);
		formToolkit.paintBordersFor(compositeST);
		compositeST.setLayout(new GridLayout(2, false));
		
		Label lblAliqIcmsST = new Label(compositeST, SWT.NONE);
		lblAliqIcmsST.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqIcmsST, true, true);
		lblAliqIcmsST.setText("Aliq. ICMS ST");
		
		// The ST rate and base are bound, not derived. calcularValorTotal recomputes the ST tax
		// from them only when both are above zero.
		txtAliqIcmsST = new MoneyTextField(compositeST, SWT.BORDER);
		GridData gd_txtAliqIcmsST = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtAliqIcmsST.widthHint = 127;
		txtAliqIcmsST.setLayoutData(gd_txtAliqIcmsST);
		formToolkit.adapt(txtAliqIcmsST, true, true);
		
		Label lblBCIcmsST = new Label(compositeST, SWT.NONE);
		lblBCIcmsST.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBCIcmsST, true, true);
		lblBCIcmsST.setText("Base calc. ICMS ST");
		
		txtBCICMSST = new MoneyTextField(compositeST, SWT.BORDER);
		txtBCICMSST.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		txtBCICMSST.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBCICMSST, true, true);
		
		Label lblVlIcmsSt = new Label(compositeST, SWT.NONE);
		lblVlIcmsSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlIcmsSt, true, true);
		lblVlIcmsSt.setText("Vl. ICMS ST");
		
		// Holds the computed ST tax; since it is bound like the other fields, it can also be typed
		// into.
		txtVlIcmsST = new MoneyTextField(compositeST, SWT.BORDER);
		txtVlIcmsST.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlIcmsST, true, true);
		
		TabItem tbtmOpInterestadual = new TabItem(tabFolderDados, SWT.NONE);
		tbtmOpInterestadual.setText("Operação interestadual");
		
		Composite compositeOpInterestadual = new Composite(tabFolderDados, SWT.NONE);
		tbtmOpInterestadual.setControl(compositeOpInterestadual);
		formToolkit.paintBordersFor(compositeOpInterestadual);
		compositeOpInterestadual.setLayout(new GridLayout(2, false));
		
		Label lblVlFCPUFDest = new Label(compositeOpInterestadual, SWT.NONE);
		lblVlFCPUFDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlFCPUFDest, true, true);
		lblVlFCPUFDest.setText("Valor FCP UF Destino");
		
		// Interstate values are entered and bound only; no calculation here reads or writes them.
		txtVlFCPUFDest = new MoneyTextField(compositeOpInterestadual, SWT.BORDER);
		GridData gd_txtVlFCPUFDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlFCPUFDest.widthHint = 148;
		txtVlFCPUFDest.setLayoutData(gd_txtVlFCPUFDest);
		formToolkit.adapt(txtVlFCPUFDest, true, true);
		
		Label lblVlICMSUFDest = new Label(compositeOpInterestadual, SWT.NONE);
		lblVlICMSUFDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlICMSUFDest, true, true);
		lblVlICMSUFDest.setText("Valor ICMS UF Destino");
		
		txtVlICMSUFDest = new MoneyTextField(compositeOpInterestadual, SWT.BORDER);
		txtVlICMSUFDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlICMSUFDest, true, true);
		
		Label lblVlIcmsUFRemetente = new Label(compositeOpInterestadual, SWT.NONE);
		lblVlIcmsUFRemetente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlIcmsUFRemetente, true, true);
		lblVlIcmsUFRemetente.setText("Valor ICMS UF Remetente");
		
		txtVlIcmsUFRemetente = new MoneyTextField(compositeOpInterestadual, SWT.BORDER);
		txtVlIcmsUFRemetente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlIcmsUFRemetente, true, true);
		
		// Ten columns hold five label and value pairs in a single row.
		Section sctnTotais = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTotais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotais);
		sctnTotais.setText("Totais");
		sctnTotais.setExpanded(true);
		
		Composite compositeTotais = formToolkit.createComposite(sctnTotais, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotais);
		sctnTotais.setClient(compositeTotais);
		compositeTotais.setLayout(new GridLayout(10, false));
		Label lblTotalIcms = formToolkit.createLabel(compositeTotais, "ICMS", SWT.NONE);
		lblTotalIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// Each calcularValor method writes one of these tax totals into the bean and then rebinds,
		// which is how the new value appears here.
		txtVlTotalICMS = new MoneyTextField(compositeTotais, SWT.BORDER);
		GridData gd_txtVlTotalICMS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalICMS.widthHint = 85;
		txtVlTotalICMS.setLayoutData(gd_txtVlTotalICMS);
		formToolkit.adapt(txtVlTotalICMS, true, true);

		Label lblVlTotalIPI = new Label(compositeTotais, SWT.NONE);
		lblVlTotalIPI.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalIPI, true, true);
		lblVlTotalIPI.setText("IPI");

		txtVlTotalIPI = new MoneyTextField(compositeTotais, SWT.BORDER);
		GridData gd_txtVlTotalIPI = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalIPI.widthHint = 85;
		txtVlTotalIPI.setLayoutData(gd_txtVlTotalIPI);
		formToolkit.adapt(txtVlTotalIPI, true, true);

		Label lblVlTotalPIS = new Label(compositeTotais, SWT.NONE);
		lblVlTotalPIS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalPIS, true, true);
		lblVlTotalPIS.setText("PIS");

		txtVlTotalPIS = new MoneyTextField(compositeTotais, SWT.BORDER);
		GridData gd_txtVlTotalPIS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalPIS.widthHint = 85;
		txtVlTotalPIS.setLayoutData(gd_txtVlTotalPIS);
		formToolkit.adapt(txtVlTotalPIS, true, true);

		Label lblVlTotalCofins = new Label(compositeTotais, SWT.NONE);
		lblVlTotalCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalCofins, true, true);
		lblVlTotalCofins.setText("COFINS");

		txtVlTotalCofins = new MoneyTextField(compositeTotais, SWT.BORDER);
		GridData gd_txtVlTotalCofins = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalCofins.widthHint = 85;
		txtVlTotalCofins.setLayoutData(gd_txtVlTotalCofins);
		formToolkit.adapt(txtVlTotalCofins, true, true);

		Label lblVlTotalProduto = new Label(compositeTotais, SWT.NONE);
		lblVlTotalProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalProduto, true, true);
		lblVlTotalProduto.setText("Total produto");

		// Entering this field recomputes the total from price and quantity. A value typed here is
		// therefore replaced when focus returns or when another recalculation runs.
		txtVlTotalProduto = new MoneyTextField(compositeTotais, SWT.BORDER);
		txtVlTotalProduto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				calcularValorTotal();
			}
		});
		GridData gd_txtVlTotalProduto = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtVlTotalProduto.widthHint = 85;
		txtVlTotalProduto.setLayoutData(gd_txtVlTotalProduto);
		formToolkit.adapt(txtVlTotalProduto, true, true);

		// The minimum size is measured only after every child is created, so the scroll bars cover
		// the whole form; widgets added after this point are not counted in it.
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Scroll by 15 pixels per arrow click and per page step.
		scrolledComposite.getVerticalBar().setPageIncrement(15);
		scrolledComposite.getVerticalBar().setIncrement(15);
		
		// Computes each tax from the base and rate already in the bean, so an existing item opens
		// with taxes that match them. Each method multiplies the stored base and rate; the ST one
		// returns early and moves focus when either is null. Each that completes ends with
		// updateDataBind, which needs the widgets created above.
		if (itemDocumentoFiscal != null) {
			calcularValorIcms();
			calcularValorIPI();
			calcularValorIcmsST();
			calcularValorPIS();
			calcularValorCOFINS();
		}

		// The CST fields are filled by hand after the bindings because they have none; an item
		// with no CST gets an empty field.
		initDataBinding();
		txtCSTCofins.setText(itemDocumentoFiscal.getCstCofins() != null ? itemDocumentoFiscal.getCstCofins().toString() : "");
		txtCSTPis.setText(itemDocumentoFiscal.getCstPis() != null ? itemDocumentoFiscal.getCstPis().toString() : "");
		txtCSTIpi.setText(itemDocumentoFiscal.getCstIpi() != null ? itemDocumentoFiscal.getCstIpi().toString() : "");
		txtCSTIcms.setText(itemDocumentoFiscal.getCstIcms() != null ? itemDocumentoFiscal.getCstIcms().toString() : "");

		return container;
	}

	/**
	 * Checks the IPI CST and CFOP of a fiscal note first, then fills in the entry CFOP from the
	 * item's CFOP, so it is set even when a later check fails and the dialog stays open. The checks
	 * run in a fixed order, and only the first failing one is reported. The total is recalculated
	 * last, right before closing, so the stored total matches the final price and quantity.
	 */
	@Override
	protected void okPressed() {
		// Only the three species accepted by isNotaFiscal go through the IPI CST rule. Other
		// documents skip it and need no IPI CST at all.
		if(isNotaFiscal()){
			if(!validarCSTIPI())
				return;
		}
		// Define o CFOP de entrada a partir do CFOP do item
		 itemDocumentoFiscal.setCfopEntrada(documentoFiscal.inverterCFOP(itemDocumentoFiscal.getCfop()));
		// An empty description or code is refused. setErrorMessage keeps the dialog open, and the
		// entry CFOP assigned just above stays on the item.
		if(itemDocumentoFiscal.getDescricaoItem() == null || itemDocumentoFiscal.getDescricaoItem().isEmpty()){
			setErrorMessage("A descrição do item não pode estar vazia");
			return;
		}
		if(itemDocumentoFiscal.getCodigo() == null || itemDocumentoFiscal.getCodigo().isEmpty()){
			setErrorMessage("O código do item não pode estar vazio");
			return;
		}
		if(itemDocumentoFiscal.getTipoItem() == null){
			setErrorMessage("Informe a finalidade do item");
			return;
		}
		// movimentacaoFisica arrives from the combo as "0" or "1"; null or empty means nothing was
		// selected.
		if(itemDocumentoFiscal.getMovimentacaoFisica() == null || itemDocumentoFiscal.getMovimentacaoFisica().isEmpty()) {
			setErrorMessage("Informe se houve movimentação do item");
			return;
		}
		// ICMS, PIS and COFINS CSTs are required for every document; the IPI CST is required only
		// through validarCSTIPI.
		if(itemDocumentoFiscal.getCstCofins() == null || itemDocumentoFiscal.getCstIcms() == null || itemDocumentoFiscal.getCstPis() == null){
			setErrorMessage("Informe os CSTs do item");
			return;
		}
		// compareTo needs both values set. A discount equal to the total is accepted: with a total
		// of 100.00, a discount of 100.00 passes and 100.01 is refused. The comparison uses the
		// total as it stood before the recalculation below.
		if(itemDocumentoFiscal.getValorTotalProduto().compareTo(itemDocumentoFiscal.getValorDesconto()) < 0){
			setErrorMessage("Valor do desconto não pode ser maior que o valor total");
			return;
		}
		calcularValorTotal();
		super.okPressed();
	}

	/**
	 * Checks the IPI CST against the first digit of the CFOP code. Digits 1, 2 or 3 forbid the
	 * CSTs in isCSTSaida, digits 5, 6 or 7 require one of them, and any other first digit passes.
	 * A missing CFOP or IPI CST is reported as an error; the CFOP code must be non-null. Errors
	 * are shown with MessageHelper, not setErrorMessage.
	 */
	private boolean validarCSTIPI() {
		if(itemDocumentoFiscal.getCfop() == null || itemDocumentoFiscal.getCstIpi() == null){
			MessageHelper.openError("Informe o CFOP e o CST de IPI do item");
			return false;
		}
		// The rule keys on the CFOP's first character, and an empty code would make substring
		// throw. For example, CFOP 5102 passes with IPI CST 50 and fails with CST 00, while CFOP
		// 1102 fails with CST 50 and passes with CST 00.
		String primeiroDigito = itemDocumentoFiscal.getCfop().getCodigo().substring(0, 1);
		//Se o CFOP iniciar com (1, 2 ou 3) o CST deve ser menor que 50
		if(primeiroDigito.equals("1") || primeiroDigito.equals("2") || primeiroDigito.equals("3"))
			if(isCSTSaida(itemDocumentoFiscal.getCstIpi())){
				MessageHelper.openError("O CST de IPI deve ser menor que 50");
				return false;
			}
		//Se o CFOP iniciar com (5, 6 ou 7) o CST deve ser maior ou igual a 50
		if(primeiroDigito.equals("5") || primeiroDigito.equals("6") || primeiroDigito.equals("7"))
			if(!isCSTSaida(itemDocumentoFiscal.getCstIpi())){
				MessageHelper.openError("O CST de IPI deve ser maior ou igual a 50");
				return false;
			}
		return true;
	}

	/**
	 * Compares the CST code text exactly against seven codes, so the same number written with
	 * other padding, such as "050", does not match.
	 */
	private boolean isCSTSaida(CST cst) {
		// 50,51,52,53,54,55,99
		return cst.getCodigo().equals("50") || cst.getCodigo().equals("51") || cst.getCodigo().equals("52") || cst.getCodigo().equals("53") || cst.getCodigo().equals("54") || cst.getCodigo().equals("55") || cst.getCodigo().equals("99");
	}
	/**
	 * Reads the species from the document attached to the item, not from the documentoFiscal
	 * field. An item with no document, or whose document has no species, is never treated as a
	 * note.
	 */
	public boolean isNotaFiscal() {
		if(itemDocumentoFiscal.getDocumentoFiscal() != null){
			if(itemDocumentoFiscal.getDocumentoFiscal().getEspecie() == null)
				return false;
			if(itemDocumentoFiscal.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCAL) || itemDocumentoFiscal.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALPRODUTOR) || itemDocumentoFiscal.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALAVULSA)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the current NCM for the typed number. If the number is not found, the user is asked
	 * whether to keep it; an answer code of YES_ID is taken as acceptance. Acceptance stores the raw
	 * number and turns off NCM-based CSTs (the checkbox is disabled and the flag set to false).
	 * Any other answer clears the number and field and returns focus to it.
	 */
	private void buscaNCM(String numeroNCM) {
		// The second argument is passed as null; a null result means there is no current NCM for
		// this number.
		NCM ncm = ncmService.getByNumeroExcecaoVigente(numeroNCM, null);
		if (ncm == null) {
			// Answering yes keeps the cleaned number without an exceção or CEST lookup. It also
			// disables the NCM-CST checkbox, since no NCM record exists to read CSTs from.
			if(MessageHelper.openQuestionYesNo("Nenhum NCM encontrado. Deseja Utilizar o número "+numeroNCM+ " mesmo assim?") == IDialogConstants.YES_ID) {
					itemDocumentoFiscal.setNumeroNCM(numeroNCM);
					btnUsarCSTtabela.setEnabled(false);
					itemDocumentoFiscal.setUsarCSTtabela(false);
			}
			else {
				// Any other answer discards the number, re-enables the checkbox and puts the
				// cursor back in the emptied NCM field for another try.
				itemDocumentoFiscal.setNumeroNCM(null);
				btnUsarCSTtabela.setEnabled(true);
				txtNCM.setText("");
				txtNCM.setFocus();

			}
			return;
		}
		// Only the first CEST row for the NCM is used. When none exists, a warning is shown and
		// focus moves to the product total field, whose focus listener recomputes the total; the
		// NCM is still stored below.
		if(!cestService.findTabelaByNcmVigencia(ncm.getNumero()).isEmpty()) {
			CEST cest = cestService.findTabelaByNcmVigencia(ncm.getNumero()).get(0);
			itemDocumentoFiscal.setCest(cest != null?cest.getCest():null);	
		}else {
			MessageHelper.openWarning("Não encontrado CEST para o NCM informado!");
			txtVlTotalProduto.setFocus();
		}
		// Stores the number and exceção from the found record, replacing what was typed.
		// usarCSTNCM then applies the NCM's CSTs when the checkbox is on, or clears CSTs and rates
		// when it is off, provided the NCM has parameters.
		itemDocumentoFiscal.setNumeroNCM(ncm.getNumero());
		itemDocumentoFiscal.setExcecaoNCM(ncm.getExcecao());
		usarCSTNCM(itemDocumentoFiscal.getNumeroNCM());
	}

	private void setarUnidadeMedida() {
		// Takes the first two characters of the combo text as the sigla; a text shorter than two
		// characters makes substring throw. When the service finds no unit, the value set by the
		// binding stays on the item.
		String siglaUnidade = cvUnidadeMedida.getCombo().getText().substring(0,2);
		List<UnidadeMedida> unidade = new UnidadeMedidaService().findAllBySigla(siglaUnidade);
		if(!unidade.isEmpty())
			itemDocumentoFiscal.setUnidadeMedida(unidade.get(0));
	}

	/**
	 * Loads CSTs and rates from the first ICMS, IPI and PIS/COFINS parameter entries of the NCM.
	 * Nothing changes when the item has no NCM number, or when the NCM has no parameter record
	 * or any of those lists is missing or empty.
	 */
	private void usarCSTNCM(String numeroNCM) {

		// The guard reads the item's number rather than the argument; both callers pass that same
		// number.
		if(itemDocumentoFiscal.getNumeroNCM() == null){
			return;
		}

		// Looked up again because this method receives only a number; the record is what the
		// parameter search needs.
		NCM ncm = ncmService.getByNumeroExcecaoVigente(numeroNCM, null);

		ParametroNCM parametro = new ParametroNCMService().getByNcm(ncm);
		if(parametro == null || parametro.getIcms() == null || parametro.getIcms().isEmpty()
				|| parametro.getIpi() == null || parametro.getIpi().isEmpty()
				|| parametro.getPisCofins() == null || parametro.getPisCofins().isEmpty()){
			return;
		}

		// Only the first entry of each parameter list is used.
		ParametroICMS icms = parametro.getIcms().get(0);
		ParametroIPI ipi = parametro.getIpi().get(0);
		ParametroPISCOFINS pis = parametro.getPisCofins().get(0);

		CSTService service = new CSTService();
		// The CSTs come from the ICMS parameter for the final consumer and the IPI exit parameter.
		// The PIS/COFINS product-entry parameter feeds both PIS and COFINS.
		CST cstICMS = service.findByCodigo(icms.getCstIcmsConsumidorFinal(), "ICMS");
		CST cstIPI = service.findByCodigo(ipi.getCstIpiSaida(), "IPI");
		CST cstPIS = service.findByCodigo(pis.getCstPisCofinsEntradaProduto(), "PIS");
		CST cstCOFINS = service.findByCodigo(pis.getCstPisCofinsEntradaProduto(), "PIS");

		// With the checkbox on, the four CSTs and rates are copied from the parameters, and a
		// missing rate becomes zero. With it off, all four CSTs are cleared and every rate is set
		// to zero, which also wipes CSTs chosen by hand. This happens only when the NCM has
		// parameters, because the check above returns first otherwise.
		if(itemDocumentoFiscal.isUsarCSTtabela()){
			itemDocumentoFiscal.setCstIcms(cstICMS); 
			itemDocumentoFiscal.setCstIpi(cstIPI);
			itemDocumentoFiscal.setCstPis(cstPIS);
			itemDocumentoFiscal.setCstCofins(cstCOFINS);
			
			// Seta as alíquotas
			itemDocumentoFiscal.setAliquotaIcms(zeroIfNull(icms.getAliquotaIcms()));
			itemDocumentoFiscal.setAliquotaIpi(zeroIfNull(ipi.getAliquotaIpiAdValorem()));
			itemDocumentoFiscal.setAliquotaPis(zeroIfNull(pis.getAliquotaPisMonofasico()));
			itemDocumentoFiscal.setAliquotaCofins(zeroIfNull(pis.getAliquotaCofinsMonofasico())); 
			
			//Setar nos inputs
			txtCSTIpi.setText(cstIPI.toString());
			txtCSTPis.setText(cstPIS.toString());
			txtCSTIcms.setText(cstICMS.toString());
			txtCSTCofins.setText(cstCOFINS.toString());
			
			//Atualizar binding
			updateDataBind();
		}else{
			itemDocumentoFiscal.setCstIcms(null);
			txtCSTIcms.setText("");

			itemDocumentoFiscal.setCstIpi(null);
			txtCSTIpi.setText("");

			itemDocumentoFiscal.setCstPis(null);
			txtCSTPis.setText("");

			itemDocumentoFiscal.setCstCofins(null);
			txtCSTCofins.setText("");
			
			itemDocumentoFiscal.setAliquotaIcms(BigDecimal.ZERO);
			itemDocumentoFiscal.setAliquotaIpi(BigDecimal.ZERO);
			itemDocumentoFiscal.setAliquotaPis(BigDecimal.ZERO);
			itemDocumentoFiscal.setAliquotaCofins(BigDecimal.ZERO);
			
			//Atualizar binding
			updateDataBind();
		}
	}

	/**
	 * A null from the selection dialog means nothing was chosen and leaves the CST as it was.
	 * Exceptions are logged and rethrown to the button listener, which logs them again.
	 */
	protected void openSelecaoCSTIpi() throws Exception {
		try {
			CST ipi = DialogHelper.openCSTSelectionDialog("IPI");
			if(ipi != null){
				itemDocumentoFiscal.setCstIpi(ipi);
				txtCSTIpi.setText(ipi.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Same flow as the IPI picker, applied to the ICMS CST.
	 */
	protected void openSelecaoCSTICMS() throws Exception {
		try {
			CST icms = DialogHelper.openCSTSelectionDialog("ICMS");
			if(icms != null){
				itemDocumentoFiscal.setCstIcms(icms);
				txtCSTIcms.setText(icms.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Same flow as the IPI picker, applied to the PIS CST.
	 */
	protected void openSelecaoCSTPis() throws Exception {
		try {
			CST pis = DialogHelper.openCSTSelectionDialog("PIS");
			if(pis != null) {
				itemDocumentoFiscal.setCstPis(pis);
				txtCSTPis.setText(pis.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
	}

	protected void openSelecaoCSTCofins() throws Exception {
		try {
			CST cofins = DialogHelper.openCSTSelectionDialog("PIS");
			if(cofins != null){
				itemDocumentoFiscal.setCstCofins(cofins);
				txtCSTCofins.setText(cofins.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
	}
	/**
	 * Keeps parameter rates from arriving as null, since calcularValorTotal compares every rate
	 * with zero.
	 */
	private BigDecimal zeroIfNull(BigDecimal numero) {
		if(numero == null) return BigDecimal.ZERO;
		return numero;
	}
	/**
	 * Derives the total and all four bases from price times quantity, then recomputes each tax
	 * only when its rate and base are above zero; nothing happens while price or quantity is
	 * empty. Example: 12.50 × 3 = 37.50 becomes the total and the ICMS and IPI bases, and an 18
	 * percent ICMS rate gives an ICMS value of 6.75. The discount is not subtracted.
	 */
	private void calcularValorTotal() {
		
		if(itemDocumentoFiscal.getQuantidadeComercial() != null && itemDocumentoFiscal.getValorUnitarioComercial() != null) {
			
			// The product is stored unrounded, so its scale is the sum of both scales; for
			// example, 12.50 × 3.00 gives 37.5000.
			BigDecimal resultado = itemDocumentoFiscal.getValorUnitarioComercial().multiply(itemDocumentoFiscal.getQuantidadeComercial());
			
			itemDocumentoFiscal.setValorTotalProduto(resultado);
			
			itemDocumentoFiscal.setValorBCIcms(resultado);
			// PIS and COFINS bases are zero when the company parameter getNaoEnviarIpi is false,
			// and equal to the total when it is true.
			itemDocumentoFiscal.setValorBCCofins(!(EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi()) ? BigDecimal.ZERO : resultado);
			itemDocumentoFiscal.setValorBCIpi(resultado);
			itemDocumentoFiscal.setValorBCPis(!(EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi()) ? BigDecimal.ZERO : resultado);
			
			// A tax whose rate or base is zero is not recomputed, so its previous value stays in
			// the bean. Every rate must be non-null here, and so must the ST base once the ST rate
			// is above zero.
			if (itemDocumentoFiscal.getAliquotaIcms().compareTo(BigDecimal.ZERO) > 0 && itemDocumentoFiscal.getValorBCIcms().compareTo(BigDecimal.ZERO) > 0)
				calcularValorIcms();
			if (itemDocumentoFiscal.getAliquotaIcmsST().compareTo(BigDecimal.ZERO) > 0 && itemDocumentoFiscal.getValorBCIcmsST().compareTo(BigDecimal.ZERO) > 0)
				calcularValorIcmsST();
			if (itemDocumentoFiscal.getAliquotaIpi().compareTo(BigDecimal.ZERO) > 0 && itemDocumentoFiscal.getValorBCIpi().compareTo(BigDecimal.ZERO) > 0)
				calcularValorIPI();
			if (itemDocumentoFiscal.getAliquotaPis().compareTo(BigDecimal.ZERO) > 0 && itemDocumentoFiscal.getValorBCPis().compareTo(BigDecimal.ZERO) > 0)
				calcularValorPIS();
			if (itemDocumentoFiscal.getAliquotaCofins().compareTo(BigDecimal.ZERO) > 0 && itemDocumentoFiscal.getValorBCCofins().compareTo(BigDecimal.ZERO) > 0)
				calcularValorCOFINS();
			
			// Rebinds so the new total, bases and taxes appear in the widgets.
			updateDataBind();
		}
	}

	/**
	 * ICMS value = base × (rate / ONE_HUNDRED), rounded to two places by MoneyHelper. With a base
	 * of 37.50 and a rate of 18, that is 37.50 × 0.18 = 6.75. Base and rate must be non-null.
	 */
	private void calcularValorIcms() {

		BigDecimal icmsBC = itemDocumentoFiscal.getValorBCIcms();
		BigDecimal aliqIcms = itemDocumentoFiscal.getAliquotaIcms();
		
		BigDecimal resultado = icmsBC.multiply(aliqIcms.divide(MoneyHelper.ONE_HUNDRED));
		
		itemDocumentoFiscal.setValorIcms(MoneyHelper.arredondarDuasCasas(resultado));
		updateDataBind();
	}

	/**
	 * Same formula as ICMS on the PIS base and rate. It runs unconditionally at creation, so a
	 * zero PIS base gives a zero value there.
	 */
	private void calcularValorPIS() {
		
		BigDecimal pisBC = itemDocumentoFiscal.getValorBCPis();
		BigDecimal aliqPIS = itemDocumentoFiscal.getAliquotaPis();
		
		BigDecimal resultado = pisBC.multiply(aliqPIS.divide(MoneyHelper.ONE_HUNDRED));
		
		itemDocumentoFiscal.setValorPis(MoneyHelper.arredondarDuasCasas(resultado));
		updateDataBind();
	}
	/**
	 * Same formula on the IPI base, which calcularValorTotal keeps equal to the product total.
	 */
	private void calcularValorIPI() {
		
		BigDecimal ipiBC = itemDocumentoFiscal.getValorBCIpi();
		BigDecimal aliqIPI = itemDocumentoFiscal.getAliquotaIpi();
		
		BigDecimal resultado = ipiBC.multiply(aliqIPI.divide(MoneyHelper.ONE_HUNDRED));
		
		itemDocumentoFiscal.setValorIpi(MoneyHelper.arredondarDuasCasas(resultado));
		
		updateDataBind();
	}
	/**
	 * Same formula on the COFINS base and rate.
	 */
	private void calcularValorCOFINS() {
		
		BigDecimal cofinsBC = itemDocumentoFiscal.getValorBCCofins();
		BigDecimal aliqCofins = itemDocumentoFiscal.getAliquotaCofins();
		
		BigDecimal resultado = cofinsBC.multiply(aliqCofins.divide(MoneyHelper.ONE_HUNDRED));
		
		itemDocumentoFiscal.setValorCofins(MoneyHelper.arredondarDuasCasas(resultado));
		
		updateDataBind();
	}
	
	/**
	 * Unlike the other taxes, a missing base or rate is handled here. Focus is forced to the empty
	 * field, and the method returns without touching the value or the bindings.
	 */
	private void calcularValorIcmsST() {

		BigDecimal icmsBCST = itemDocumentoFiscal.getValorBCIcmsST();
		BigDecimal aliqIcmsST = itemDocumentoFiscal.getAliquotaIcmsST();
		
		if(icmsBCST == null){
			txtBCICMSST.forceFocus();
			return ;
		}
		if(aliqIcmsST == null){
			txtAliqIcmsST.forceFocus();
			return ;
		}
		
		BigDecimal resultado = icmsBCST.multiply(aliqIcmsST.divide(MoneyHelper.ONE_HUNDRED));
		
		itemDocumentoFiscal.setValorIcmsST(MoneyHelper.arredondarDuasCasas(resultado));
		updateDataBind();
	}

	/**
	 * Clears only the CST; the ICMS rate and value stay as they are.
	 */
	private void limparCSTIcms() {
		itemDocumentoFiscal.setCstIcms(null);
		txtCSTIcms.setText("");
	}

	private void limparCSTIpi() {
		itemDocumentoFiscal.setCstIpi(null);
		txtCSTIpi.setText("");
	}

	private void limparCSTPIS() {
		itemDocumentoFiscal.setCstPis(null);
		txtCSTPis.setText("");
	}

	private void limparCSTCofins() {
		itemDocumentoFiscal.setCstCofins(null);
		txtCSTCofins.setText("");
	}

	@Override
	protected Point getInitialSize() {
		// Opening size in pixels; the form scrolls inside it when its content is larger.
		return new Point(831, 931);
	}
	@Override
	public String getTitleDialog() {
		return "Adicionar item ao documento";
	}
	@Override
	public String getMessageDialog() {
		return "Insira os dados do item para adiciona-lo ao documento";
	}
	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_RELATORIO.getImage();
	}
	/**
	 * PojoProperties observables do not notice setter calls on the bean, so changes made in code
	 * reach the widgets only by rebinding. The old context is disposed to drop its listeners, and
	 * the new binding copies every bean value into its widget.
	 */
	public void updateDataBind() {
		if(bindingContext != null)
			bindingContext.dispose();
		bindingContext = initDataBinding();
	}
	/**
	 * Returns the same bean the dialog edited; callers read it once the dialog has closed.
	 */
	public ItemDocumentoFiscal getItemDocumentoFiscal() {
		return itemDocumentoFiscal;
	}
	/**
	 * Replacing the bean does not move the existing bindings; they keep observing the previous
	 * instance until updateDataBind runs.
	 */
	public void setItemDocumentoFiscal(ItemDocumentoFiscal itemDocumentoFiscal) {
		this.itemDocumentoFiscal = itemDocumentoFiscal;
	}
	/**
	 * Creates a fresh context and binds each widget to its bean property. With the default
	 * strategies, each binding first copies the bean value into the widget and then writes widget
	 * changes back.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		//
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodItem);
		IObservableValue<Object> numeroDocGetDocumentoFiscalObserveValue = PojoProperties.value("codigo").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroDocGetDocumentoFiscalObserveValue, null, null);
		//
		IObservableValue<String> observeTexttxtDescProdutoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescProduto);
		// Nested path, read through the product the item holds at binding time.
		IObservableValue<Object> txtDescProdutoGetDocumentoFiscalObserveValue = PojoProperties.value("produto.codigoDescricao").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observeTexttxtDescProdutoObserveWidget, txtDescProdutoGetDocumentoFiscalObserveValue, null, null);
		//
		IObservableValue<String> observeTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescItem);
		IObservableValue<Object> descricaoGetDocumentoFiscalObserveValue = PojoProperties.value("descricaoItem").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observeTxtDescricaoObserveWidget, descricaoGetDocumentoFiscalObserveValue, null, null);
		//
		IObservableValue<String> observeTxtnumeroNCMObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNCM);
		IObservableValue<Object> numeroNCMGetDocumentoFiscalObserveValue = PojoProperties.value("numeroNCM").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observeTxtnumeroNCMObserveWidget, numeroNCMGetDocumentoFiscalObserveValue, null, null);
		//
		IObservableValue<String> observeTxtCESTObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCEST);
		IObservableValue<Object> cestGetDocumentoFiscalObserveValue = PojoProperties.value("cest").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observeTxtCESTObserveWidget, cestGetDocumentoFiscalObserveValue, null, null);
		//
		IObservableValue<String> observeTxtCFOPObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCFOP);
		IObservableValue<Object> txtCFOPGetDocumentoFiscalObserveValue = PojoProperties.value("codigo").observe(itemDocumentoFiscal.getCfop());
		bindingContext.bindValue(observeTxtCFOPObserveWidget, txtCFOPGetDocumentoFiscalObserveValue, null, null);
		//
		IObservableValue<String> observeTxtDescCFOPObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDescCFOP);
		IObservableValue<Object> txtDescCFOPGetDocumentoFiscalObserveValue = PojoProperties.value("descricao").observe(itemDocumentoFiscal.getCfop());
		bindingContext.bindValue(observeTxtDescCFOPObserveWidget, txtDescCFOPGetDocumentoFiscalObserveValue, null, null);
		//
		IObservableValue<String> observetxtVlUnitarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlUnitario);
		IObservableValue<Object> vlUnitariogetCteObserveValue = PojoProperties.value("valorUnitarioComercial").observe(itemDocumentoFiscal);
		// Converts text to BigDecimal going in and back to text coming out; every money and rate
		// field below uses the same converter pair.
		bindingContext.bindValue(observetxtVlUnitarioObserveWidget, vlUnitariogetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtQuantidadeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidade);
		IObservableValue<Object> quantidadegetCteObserveValue = PojoProperties.value("quantidadeComercial").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtQuantidadeObserveWidget, quantidadegetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> descontogetCteObserveValue = PojoProperties.value("valorDesconto").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtDescontoObserveWidget, descontogetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> cvTipoMovimentacaoObserveSingleSelection = ViewersObservables.observeSingleSelection(cvMovimentacaoFisica);
		IObservableValue<Object> cvTipoMovimentacaoObserveValue = PojoProperties.value("movimentacaoFisica").observe(itemDocumentoFiscal);
		bindingContext.bindValue(cvTipoMovimentacaoObserveSingleSelection, cvTipoMovimentacaoObserveValue, null, null);
		//
		IObservableValue<String> cvFinalidadeObserveSingleSelection = ViewersObservables.observeSingleSelection(cvFinalidade);
		IObservableValue<Object> cvFinalidadeObserveValue = PojoProperties.value("tipoItem").observe(itemDocumentoFiscal);
		bindingContext.bindValue(cvFinalidadeObserveSingleSelection, cvFinalidadeObserveValue, null, null);
		//
		IObservableValue<String> cvUnidadeMedidaObserveSingleSelection = ViewersObservables.observeSingleSelection(cvUnidadeMedida);
		// Besides this binding, the combo's selection listener resolves the unit again by sigla.
		IObservableValue<Object> cvUnidadeMedidadeObserveValue = PojoProperties.value("unidadeMedida").observe(itemDocumentoFiscal);
		bindingContext.bindValue(cvUnidadeMedidaObserveSingleSelection, cvUnidadeMedidadeObserveValue, null, null);
		//
		IObservableValue<String> observetxtAliqICMSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIcms);
		IObservableValue<Object> aliqICMSgetDocObserveValue = PojoProperties.value("aliquotaIcms").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtAliqICMSObserveWidget, aliqICMSgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtAliqIPIObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIPI);
		IObservableValue<Object> aliqIPIgetDocObserveValue = PojoProperties.value("aliquotaIpi").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtAliqIPIObserveWidget, aliqIPIgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtAliqPISObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqPIS);
		IObservableValue<Object> aliqPISgetDocObserveValue = PojoProperties.value("aliquotaPis").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtAliqPISObserveWidget, aliqPISgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtAliqCOFINSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqCofins);
		IObservableValue<Object> aliqCOFINSgetDocObserveValue = PojoProperties.value("aliquotaCofins").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtAliqCOFINSObserveWidget, aliqCOFINSgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtBCICMSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalcICMS);
		IObservableValue<Object> bcICMSgetDocObserveValue = PojoProperties.value("valorBCIcms").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtBCICMSObserveWidget, bcICMSgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtBCIpiObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBCIPI);
		IObservableValue<Object> bcIpigetDocObserveValue = PojoProperties.value("valorBCIpi").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtBCIpiObserveWidget, bcIpigetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtBCPisObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBCPis);
		IObservableValue<Object> bcPisgetDocObserveValue = PojoProperties.value("valorBCPis").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtBCPisObserveWidget, bcPisgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtBCCofinObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBCCofins);
		IObservableValue<Object> bcCofinsgetDocObserveValue = PojoProperties.value("valorBCCofins").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtBCCofinObserveWidget, bcCofinsgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtFreteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFrete);
		IObservableValue<Object> fretegetDocObserveValue = PojoProperties.value("valorFrete").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtFreteObserveWidget, fretegetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtSeguroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSeguro);
		IObservableValue<Object> txtSegurogetDocObserveValue = PojoProperties.value("valorSeguro").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtSeguroObserveWidget, txtSegurogetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtOutrasDespesasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrasDespesas);
		IObservableValue<Object> txtOutrasDespesasgetDocObserveValue = PojoProperties.value("valorOutrasDespesas").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtOutrasDespesasObserveWidget, txtOutrasDespesasgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtOutrosValoresObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrosValores);
		IObservableValue<Object> txtOutrosValoresgetDocObserveValue = PojoProperties.value("outroValor").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtOutrosValoresObserveWidget, txtOutrosValoresgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtAliqIcmsSTObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIcmsST);
		IObservableValue<Object> txtAliqIcmsSTgetDocObserveValue = PojoProperties.value("aliquotaIcmsST").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtAliqIcmsSTObserveWidget, txtAliqIcmsSTgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtVlIcmsSTObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlIcmsST);
		IObservableValue<Object> txtVlIcmsSTgetDocObserveValue = PojoProperties.value("valorIcmsST").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlIcmsSTObserveWidget, txtVlIcmsSTgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtBCIcmsSTObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBCICMSST);
		IObservableValue<Object> txtBCIcmsSTgetDocObserveValue = PojoProperties.value("valorBCIcmsST").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtBCIcmsSTObserveWidget, txtBCIcmsSTgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtVlFCPUFDestObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlFCPUFDest);
		IObservableValue<Object> txtVlFCPUFDestgetDocObserveValue = PojoProperties.value("valorFcpUfDest").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlFCPUFDestObserveWidget, txtVlFCPUFDestgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtVlICMSUFDestObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlICMSUFDest);
		IObservableValue<Object> txtVlICMSUFDestgetDocObserveValue = PojoProperties.value("valorIcmsUfDest").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlICMSUFDestObserveWidget, txtVlICMSUFDestgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtVlIcmsUFRemetenteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlIcmsUFRemetente);
		IObservableValue<Object> txtVlIcmsUFRemetentegetDocObserveValue = PojoProperties.value("valorIcmsUfRemet").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlIcmsUFRemetenteObserveWidget, txtVlIcmsUFRemetentegetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<String> observetxtVlTotalICMSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMS);
		IObservableValue<Object> txtVlTotalICMSgetDocObserveValue = PojoProperties.value("valorIcms").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlTotalICMSObserveWidget, txtVlTotalICMSgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtVlTotalIPIObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlTotalIPI);
		IObservableValue<Object> txtVlTotalIPIgetDocObserveValue = PojoProperties.value("valorIpi").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlTotalIPIObserveWidget, txtVlTotalIPIgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtVlTotalPISObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlTotalPIS);
		IObservableValue<Object> txtVlTotalPISgetDocObserveValue = PojoProperties.value("valorPis").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlTotalPISObserveWidget, txtVlTotalPISgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtVlTotalCofinsObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlTotalCofins);
		IObservableValue<Object> txtVlTotalCofinsgetDocObserveValue = PojoProperties.value("valorCofins").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlTotalCofinsObserveWidget, txtVlTotalCofinsgetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observetxtVlTotalProdutoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVlTotalProduto);
		IObservableValue<Object> txtVlTotalProdutogetDocObserveValue = PojoProperties.value("valorTotalProduto").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observetxtVlTotalProdutoObserveWidget, txtVlTotalProdutogetDocObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		//
		IObservableValue<Boolean> observeSelectionBtnProdutoExportaBalancaObserveWidget = WidgetProperties.selection().observe(btnUsarCSTtabela);
		IObservableValue<Object> exportaBalancaProdutoServicegetProdutoObserveValue = PojoProperties.value("usarCSTtabela").observe(itemDocumentoFiscal);
		bindingContext.bindValue(observeSelectionBtnProdutoExportaBalancaObserveWidget, exportaBalancaProdutoServicegetProdutoObserveValue, null, null);
		//
		return bindingContext;
	}
}
