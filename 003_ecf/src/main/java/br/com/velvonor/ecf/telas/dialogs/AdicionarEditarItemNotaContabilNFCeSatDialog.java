/*
 * Dialog that creates or edits one ItemNotaContabil, binding its quantity, unit price, total,
 * discount, description and additional info to text fields. A product reaches the item from the
 * constructor, from the search button's selection dialog, or from a code typed into the code field
 * and looked up when that field loses focus; each path goes through adicionarProduto, which
 * rejects products without NCM and the reserved code "9999" before copying code, description and a
 * two-decimal price into the item. Leaving the quantity or discount field recomputes the total as
 * quantity times unit price minus discount. Because initDataBindings throws away and rebuilds the
 * whole binding context, every model change is followed by a call to it so the widgets show the
 * new values. okPressed accepts the item only with a product, a nonzero quantity, a bounded
 * discount and a description.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaContabilViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Title, header message and icon come from the getTitleDialog, getMessageDialog and getImageDialog
 * overrides that VelvonorDialog asks for.
 */
public class AdicionarEditarItemNotaContabilNFCeSatDialog extends VelvonorDialog {
	private static Logger log = Logger.getLogger(AdicionarEditarItemNotaContabilNFCeSatDialog.class);
	/**
	 * Built when the dialog object is constructed, before any widget exists; it is only used in
	 * createDialogArea to adapt and paint widgets.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds only the newest context; initDataBindings disposes the previous one and stores its
	 * replacement here.
	 */
	private DataBindingContext bindingContext;
	private NotaContabilViewModel viewModel;
	/**
	 * The model behind every bound field and the value handed back by getItemNotaContabil; the
	 * clear button swaps in a new instance, so bindings must be rebuilt after that.
	 */
	private ItemNotaContabil itemNotaContabil;
	
	private MoneyTextField txtValorTotal;
	private Text txtCodInterno;
	private Text txtDescProd;
	private Text txtDesconto;
	private Text txtInfAdicional;
	private Text txtQtde;
	private Text txtValorUnitario;

	/**
	 * Starts a blank item carrying the given product; createDialogArea passes that product to
	 * selecionarProduto, so a null product opens the product selection dialog right away.
	 */
	public AdicionarEditarItemNotaContabilNFCeSatDialog(NotaContabilViewModel viewModel, Produto produtoSelecionado) {
		itemNotaContabil = new ItemNotaContabil();
		itemNotaContabil.setProduto(produtoSelecionado);
		this.viewModel = viewModel;
	}

	/**
	 * Edits the caller's item in place: every binding writes straight into this instance, and
	 * getItemNotaContabil returns the same object.
	 */
	public AdicionarEditarItemNotaContabilNFCeSatDialog(NotaContabilViewModel viewModel, ItemNotaContabil item) {
		itemNotaContabil = item;
		this.viewModel = viewModel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);

		content.setLayout(new FillLayout());

		Composite scrolledComposite = new Composite(content, SWT.NONE);
		scrolledComposite.setLayout(new GridLayout(1, false));

		Section sctnNewSection = formToolkit.createSection(scrolledComposite, Section.TITLE_BAR);
		sctnNewSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("Produto");
		sctnNewSection.setExpanded(true);

		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		// Twelve columns per row. The first row uses 1+3+1+1 cells plus six empty labels; the
		// seventh empty label lands in column 1 of the next row, so the 11-cell description field
		// lines up under the code field.
		composite.setLayout(new GridLayout(12, false));

		Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");
		formToolkit.adapt(lblProduto, true, true);

		txtCodInterno = new Text(composite, SWT.BORDER);
		txtCodInterno.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Enter is consumed rather than passed on as default-button traversal, and focus
				// moves to quantity; that move makes this field lose focus, which runs
				// buscaProduto.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					txtQtde.forceFocus();
				}
			}
		});
		txtCodInterno.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Runs on every focus loss; buscaProduto itself ignores an empty code.
				buscaProduto();
			}
			@Override
			public void focusGained(FocusEvent e) {
				txtCodInterno.selectAll();
			}
		});
		formToolkit.adapt(txtCodInterno, true, true);
		txtCodInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

		Button btSelecionarProduto = new Button(composite, SWT.NONE);
		btSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing null forces the selection dialog to open even when the item already has
				// a product.
				selecionarProduto(null);
			}
		});
		btSelecionarProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btSelecionarProduto, true, true);
		btSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		
		Button btnLimpar = new Button(composite, SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Replaces the whole item; setProdutoItem with no product only blanks the code
					// field. An exception there is logged, and the bindings are still rebuilt.
					itemNotaContabil = new ItemNotaContabil();
					setProdutoItem(itemNotaContabil.getProduto());
				} catch (Exception e1) {
					log.error(e1);
				}
				// The old context still observes the discarded item, so without this rebuild the
				// fields would keep editing it.
				initDataBindings();				

			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
				formToolkit.adapt(btnLimpar, true, true);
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
		GridData gdTxtDescProd = new GridData(SWT.FILL, SWT.CENTER, false, false, 11, 1);
		gdTxtDescProd.widthHint = 446;
		txtDescProd.setLayoutData(gdTxtDescProd);

		Label lblInfAdic = new Label(composite, SWT.NONE);
		lblInfAdic.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInfAdic.setText("Inf. adic.");

		txtInfAdicional = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gdTxtValorIcmsDiferimento = new GridData(SWT.FILL, SWT.CENTER, true, false, 10, 1);
		
		txtInfAdicional.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter and Tab are swallowed in this multi-line field so they move focus to the
				// unit price instead of inserting a line break or tab character.
				if (e.keyCode == SWT.CR) {
					e.doit = false;
					txtValorUnitario.forceFocus();
				}else if (e.keyCode == SWT.TAB) {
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
				// Sets an empty string rather than null; the rebuild then pushes the blank value
				// into the widget.
				itemNotaContabil.setInfAdicional("");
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

		// getInt gives 0 when the preference was never stored, so an unset preference falls back
		// to two decimal places.
		Integer quantidadeCasas = PlatformUI.getPreferenceStore().getInt("casasDecimais");
		if(quantidadeCasas.equals(0)) {
			quantidadeCasas = 2;
		}
		
		// The second argument is the number of decimal places the field uses, taken from the
		// preference above.
		txtValorUnitario = new MoneyTextField(composite, quantidadeCasas);
		formToolkit.adapt(txtValorUnitario, true, true);
		GridData gdTxtValorUnitario = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorUnitario.widthHint = 100;
		txtValorUnitario.setLayoutData(gdTxtValorUnitario);

		Label lblQuantidade = new Label(composite, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");
		formToolkit.adapt(lblQuantidade, true, true);

		txtQtde = new Text(composite, SWT.BORDER);
		//Recalcula os totais do item quando o campo perde o foco
		txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// A null or zero quantity is turned into 1 before the total is recomputed, so
					// leaving an empty or "0" field yields quantity 1 here.
					if(itemNotaContabil.getQuantidade() == null)
						itemNotaContabil.setQuantidade(BigDecimal.ONE);
					
					if(itemNotaContabil.getQuantidade() != null &&
							itemNotaContabil.getQuantidade().compareTo(BigDecimal.ZERO) == 0 ) {
						itemNotaContabil.setQuantidade(BigDecimal.ONE);
					}
					
					// Example: quantity 3, unit price 10.00 and discount 5.00 give a total of
					// 25.00.
					calcularTotaisItem();
				}catch (Exception e1) {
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

		txtDesconto = new MoneyTextField(composite, SWT.BORDER);
		//Recalcula os totais do item quando o campo perde o foco
		txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Unlike the quantity field, no default is applied here; the current model
					// values are used as they are.
					calcularTotaisItem();
				}catch (Exception e2) {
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

		txtValorTotal = new MoneyTextField(composite, SWT.BORDER);
		GridData gdTxtValorTotal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotal.widthHint = 100;
		txtValorTotal.setLayoutData(gdTxtValorTotal);
		// Read-only: the total only changes through calcularTotaisItem and the rebuilt bindings.
		txtValorTotal.setEditable(false);
		formToolkit.adapt(txtValorTotal, true, true);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		// The context must exist before selecionarProduto runs, because setProdutoItem calls
		// updateTargets on it.
		bindingContext = initDataBindings();
		// When the item has no product, this opens the product selection dialog immediately. If
		// the user cancels, the dialog closes itself as cancelled once it is shown.
		selecionarProduto(itemNotaContabil.getProduto());
		// Shows the code even when adicionarProduto returned early, for example for a product
		// without NCM.
		if (itemNotaContabil.getProduto() != null)
			txtCodInterno.setText(itemNotaContabil.getProduto().getCodigoInterno());
		return scrolledComposite;
	}

	/**
	 * Looks up the typed text through a new ProdutoService on each call. On a hit the product goes
	 * through adicionarProduto and the totals are recomputed; on a miss the unit price field is
	 * blanked, the product is removed and an error message shows.
	 */
	private void buscaProduto() {
		
		if (!txtCodInterno.getText().isEmpty()) {
			try {
				ProdutoService produtoService = new ProdutoService();
				Produto p = produtoService.findByCodigoInternoOrEAN(txtCodInterno.getText());
				if (p != null) {
					adicionarProduto(p);
					calcularTotaisItem();
				} else {
					txtValorUnitario.setText("");
					itemNotaContabil.setProduto(null);
					setErrorMessage("Produto não encontrado.");
				}
			} catch (Exception ex) {
				log.error("Erro ao adicionar o Produto na Nota Fiscal.", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto.", ex.getMessage(),
						ExceptionHelper.getStackTrace(ex));
			}
		}
	}

	/**
	 * Resolves a product, opening the selection dialog when none is given. If the selection is
	 * cancelled but the item already had a product, that product stays and nothing else changes.
	 */
	private void selecionarProduto(Produto produto) {
		try {
			if (produto == null) {
				produto = DialogHelper.openProdutoSelectionDialog(true);
			}

			if (produto != null) {
				adicionarProduto(produto);
				calcularTotaisItem();
			} else {
				if (this.itemNotaContabil.getProduto() == null) {
					Display.getDefault().asyncExec(this::cancelPressed);
				}
			}
		}catch (Exception e1) {
			log.error(e1.getMessage(), e1);
			MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
		}
	}
	
	/**
	 * Applies the checks in order: null product, missing NCM, missing item, then code "9999" while
	 * the view model holds a note. Any failed check leaves the item untouched. On success the
	 * product is copied in, its additional info is shown, focus moves to quantity and the bindings
	 * are rebuilt.
	 */
	private void adicionarProduto(Produto p) {
		try {
			if (p == null) return;

			// Both null and empty NCM are rejected; focus returns to the code field with its text
			// selected so a new code can be typed over it.
			if (p.getNcm() == null || p.getNcm().equals("")) {
				NotifierHelper.notifyWarn("Atenção!", "O produto com o código interno (" + p.getCodigoInterno() + ") não possui NCM.");
				txtCodInterno.forceFocus();
				txtCodInterno.selectAll();
				return;
			}

			if(itemNotaContabil == null)return;
			
			if (viewModel.getNotaContabil() != null && p.getCodigoInterno().equalsIgnoreCase("9999")) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Produto de uso exclusivo para nota complementar de icms");
				return;
			}

			setProdutoItem(p);
			if (p.getInfAdicional() != null) {
				// The Modify binding on this field also writes the text into the item's
				// infAdicional.
				txtInfAdicional.setText(p.getInfAdicional());
			}
			// Forcing focus to quantity makes the code field lose focus, which runs buscaProduto
			// once more for the code just written.
			txtQtde.forceFocus();
			initDataBindings();

		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
			MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto", e1.getMessage());
		}
	}

	/**
	 * Copies a product into the item, or with null only blanks the code field. Exceptions are
	 * logged and rethrown so each caller's own handler reports them to the user.
	 */
	private void setProdutoItem(Produto produto) throws Exception {
		try {

			if (produto != null) {
				itemNotaContabil.setProduto(produto);
				txtCodInterno.setText(produto.getCodigoInterno());
				// The description reaches the item through the Modify binding on txtDescProd, not
				// through a setter call.
				txtDescProd.setText(produto.getDescricao());
				
				// The catalogue price is stored with two decimals, whatever scale the product
				// holds.
				BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial());
				itemNotaContabil.setValorUnitario(valorArredondado);
				
				// Clears any earlier "Produto não encontrado." message.
				setErrorMessage(null);
				// Pushes the new unit price from the model into the widgets through the current
				// context.
				bindingContext.updateTargets();
			} else {
				txtCodInterno.setText("");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}



	/**
	 * Computes quantity × unit price − discount without rounding; the rebuilt binding shows it
	 * with two decimals. Example: 1.5 × 3.33 − 0 = 4.995, stored that way and shown rounded to two
	 * places.
	 */
	private void calcularTotaisItem() {
		BigDecimal valor = itemNotaContabil.getQuantidade().multiply(itemNotaContabil.getValorUnitario());
		itemNotaContabil.setValorTotal(valor.subtract(itemNotaContabil.getValorDesconto()));
		initDataBindings();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, width 810 and height 350.
		return new Point(810, 350);
	}

	public ItemNotaContabil getItemNotaContabil() {
		return itemNotaContabil;
	}

	/**
	 * Runs the checks in order, and the first one that fails keeps the dialog open. Any exception
	 * raised by the first three checks opens an ErroDialog and moves focus to the button bar.
	 */
	@Override
	protected void okPressed() {
		try {
			// A code that matched no product leaves the item without one, still holding the
			// previous product's price, description and totals.
			if (itemNotaContabil.getProduto() == null) {
				new ErroDialog("Não há produto selecionado").open();
				return;
			}
			if(itemNotaContabil.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
				new ErroDialog("A quantidade do item não pode ser ZERO").open();
				return ;
			}
			// The discount may equal unit price × quantity but not exceed it: with 10.00 × 2, a
			// discount of 20.00 passes and 20.01 is blocked.
			if(itemNotaContabil.getValorDesconto() != null && itemNotaContabil.getValorDesconto().compareTo(MoneyHelper.multiplicar(itemNotaContabil.getValorUnitario(), itemNotaContabil.getQuantidade())) > 0 ) {
				setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
				return ;
			}
		} catch (Exception e) {
			new ErroDialog(e.getMessage()).open();
			buttonBar.setFocus();
			return;
		}
		// The description is trimmed only on OK. With none, the dialog stays open.
		if (itemNotaContabil.getDescricaoProduto() == null) {
			setErrorMessage("Informe a descrição do produto!");
			return;
		}
		itemNotaContabil.setDescricaoProduto(itemNotaContabil.getDescricaoProduto().trim());
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Adição/edição de produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os campos a seguir para adicionar ou editar um item da nota fiscal";
	}

	@Override
	public Image getImageDialog() {
		// Loads the dialog icon from the image cache by its relative path.
		return ImageCache.getImage("produto/box48.png");
	}

	/**
	 * Rebuilds the whole binding context from scratch on every call and replaces the field. The
	 * earlier context is disposed first, so its bindings no longer stay attached to the widgets.
	 * Callers use this to push model changes into the fields after replacing or mutating
	 * itemNotaContabil.
	 */
	protected DataBindingContext initDataBindings() {
		if (bindingContext != null)
			bindingContext.dispose();
		bindingContext = new DataBindingContext();

		// Each numeric binding converts text to BigDecimal on every Modify event and formats model
		// values with two decimals, so a quantity of 1.5 appears as "1.50" after a rebuild.
		IObservableValue<String> txtQtdeObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> itemNotaFiscalQuantidadeObserveValue = PojoProperties.value("quantidade").observe(itemNotaContabil);
		// bindValue fills each widget from the model when the binding is created, which is why
		// rebuilding the context refreshes what the fields show.
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget, itemNotaFiscalQuantidadeObserveValue, 
				DataBindHelper.stringToBigDecimalConverter(), 
				DataBindHelper.bigDecimalToStringConverter(2));
		
		IObservableValue<String> txtValorUnitarioObserveText = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorUnitario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioObserveValue = PojoProperties.value("valorUnitario").observe(itemNotaContabil);
		bindingContext.bindValue(txtValorUnitarioObserveText, itemNotaFiscalValorUnitarioObserveValue, 
				DataBindHelper.stringToBigDecimalConverter(), 
				DataBindHelper.bigDecimalToStringConverter(2));
		
		IObservableValue<String> txtValorTotalObserveText = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorTotal);
		IObservableValue<Object> itemNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(itemNotaContabil);
		bindingContext.bindValue(txtValorTotalObserveText, itemNotaFiscalValorTotalObserveValue, 
				DataBindHelper.stringToBigDecimalConverter(), 
				DataBindHelper.bigDecimalToStringConverter(2));
		
		IObservableValue<String> txtDescontoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> itemNotaFiscalPorcentDescontoObserveValue = PojoProperties.value("valorDesconto").observe(itemNotaContabil);
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, itemNotaFiscalPorcentDescontoObserveValue, 
				DataBindHelper.stringToBigDecimalConverter(), 
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtDescProdObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDescProd);
		IObservableValue<Object> itemNotaFiscalDescricaoProdutoObserveValue = PojoProperties.value("descricaoProduto").observe(itemNotaContabil);
		// Plain string properties need no converters, so null is passed for both directions.
		bindingContext.bindValue(txtDescProdObserveTextObserveWidget, itemNotaFiscalDescricaoProdutoObserveValue, null, null);
		
		IObservableValue<String> textObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtInfAdicional);
		IObservableValue<Object> itemNotaFiscalInfAdicionalObserveValue = PojoProperties.value("infAdicional").observe(itemNotaContabil);
		bindingContext.bindValue(textObserveTextObserveWidget, itemNotaFiscalInfAdicionalObserveValue, null, null);
		
		return bindingContext;
	}
}
