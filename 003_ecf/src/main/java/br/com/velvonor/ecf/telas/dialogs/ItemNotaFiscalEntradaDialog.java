/*
 * Lets the user link an incoming invoice item (a supplier's product) to an internal product. The
 * constructor seeds a ProdutoService with any product the item already has. createDialogArea shows
 * the item's data read-only next to the product fields, and initDataBindings ties both to the
 * widgets. The chosen product lives only in produtoService: the add button, the Enter handler on
 * the code field and verificarProduto replace it, and a call to initDataBindings must follow each
 * replacement so the widgets show it. okPressed then stores that product on the item and, when
 * none exists, adds a ProdutoFornecedor link to it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Janela para informações de um item da nota fiscal de entrada.
 */
public class ItemNotaFiscalEntradaDialog extends VelvonorDialog {
	
	/**
	 * Each initDataBindings call builds a new context; every handler assigns the result back here,
	 * so the field always refers to the latest binding.
	 */
	DataBindingContext bindingContext;
	/**
	 * Holds the product currently chosen for the item; every path that picks or drops a product
	 * goes through this object, and okPressed reads the choice from here, not from the produto
	 * field.
	 */
	private ProdutoService produtoService = new ProdutoService();
	/**
	 * The constructor always replaces this initial value with the item it receives.
	 */
	private ItemNotaFiscalEntrada item = new ItemNotaFiscalEntrada();
	/**
	 * Assigned only in okPressed, on the linking path; until then it is the empty Produto created
	 * here.
	 */
	private Produto produto = new Produto();	
	private Text txtCodInternoItem;	
	private Text txtDescricaoItem;
	private Text txtEanItem;	
	private Text txtNcmItem;
	private Text txtCodInternoProduto;
	private Text txtDescricaoProduto;
	private Text txtValorUnitProduto;
	private Text txtEanProduto;
	private Text txtNcmProduto;		
	private Text txtInfAdicional;	
	private MoneyTextField txtValorUnitItem;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Composite compositeItemNota;	
	private Section sctnProduto;
	private Composite compositeProduto;
	private Button btnAdicionarProduto;
	private Button btnRemoverProduto;
	/**
	 * Fixed at construction: true when the item already carried a product. It hides the add/remove
	 * buttons, disables the code field, skips verificarProduto and makes okPressed close without
	 * linking.
	 */
	private boolean produtoJaInformado;
	
	public ItemNotaFiscalEntradaDialog(ItemNotaFiscalEntrada itemNFEntrada){
		this.item = itemNFEntrada;		
		this.produtoJaInformado = (itemNFEntrada.getProduto() != null);
		// The item's product may be null here when the item has none yet.
		produtoService.setProduto(itemNFEntrada.getProduto()); //pega o produto de preenchido anteriormente
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);			
		setTituloSection("Item da Nota");				
		
		compositeItemNota = formToolkit.createComposite(area, SWT.NONE);
		compositeItemNota.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeItemNota);		
		// Eight columns: the first row holds four label/field pairs (code, EAN, NCM, unit value),
		// and the description field spans the 7 columns after its label, 1 + 7 = 8.
		compositeItemNota.setLayout(new GridLayout(8, false));
		
		Label lblCodigoInternoItem = new Label(compositeItemNota, SWT.NONE);
		lblCodigoInternoItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigoInternoItem.setText("Código Interno");
		
		txtCodInternoItem = new Text(compositeItemNota, SWT.BORDER);
		// Item fields are read-only; they only show the invoice data that the bindings put in
		// them.
		txtCodInternoItem.setEditable(false);		
		GridData gdTxtCodInternoItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodInternoItem.widthHint = 88;
		txtCodInternoItem.setLayoutData(gdTxtCodInternoItem);
		
		Label lblEanItem = new Label(compositeItemNota, SWT.NONE);
		lblEanItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEanItem.setText("EAN");
		
		txtEanItem = new Text(compositeItemNota, SWT.BORDER);
		txtEanItem.setEditable(false);
		txtEanItem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		Label lblNcmItem = new Label(compositeItemNota, SWT.NONE);
		lblNcmItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNcmItem.setText("NCM");
		
		txtNcmItem = new Text(compositeItemNota, SWT.BORDER);
		txtNcmItem.setEditable(false);
		GridData gdTxtNcmItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNcmItem.widthHint = 58;
		txtNcmItem.setLayoutData(gdTxtNcmItem);
		
		Label lblValorUnitrioItem = new Label(compositeItemNota, SWT.NONE);
		lblValorUnitrioItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorUnitrioItem.setText("Valor Unitário");
		
		txtValorUnitItem = new MoneyTextField(compositeItemNota);
		txtValorUnitItem.setEditable(false);
		GridData gdTxtValorUnitItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorUnitItem.widthHint = 74;
		txtValorUnitItem.setLayoutData(gdTxtValorUnitItem);
				
		Label lblDescricaoItem = new Label(compositeItemNota, SWT.NONE);
		lblDescricaoItem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricaoItem.setText("Descrição");		
		
		txtDescricaoItem = new Text(compositeItemNota, SWT.BORDER | SWT.WRAP);
		txtDescricaoItem.setEditable(false);
		GridData gdTxtDescricaoItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
		gdTxtDescricaoItem.heightHint = 35;
		gdTxtDescricaoItem.widthHint = 327;
		txtDescricaoItem.setLayoutData(gdTxtDescricaoItem);
				
		sctnProduto = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdSctnProduto.widthHint = 542;
		sctnProduto.setLayoutData(gdSctnProduto);
		formToolkit.paintBordersFor(sctnProduto);
		sctnProduto.setText("Produto");
		
		compositeProduto = formToolkit.createComposite(sctnProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeProduto);
		sctnProduto.setClient(compositeProduto);
		// Five columns per row: add button (span 2) + remove button + two empty labels; code label
		// + code field (span 2) + EAN label + field; description label + field (span 4); unit
		// value label + field (span 2) + NCM label + field; note label + field (span 4).
		compositeProduto.setLayout(new GridLayout(5, false));	
		
		// Without the buttons, the first product row starts directly with the code label.
		if(!produtoJaInformado){ //se o produto ja estiver definido,o usuario nao ira ver os botoes para selecionar outro produto
			btnAdicionarProduto = new Button(compositeProduto, SWT.NONE);
			btnAdicionarProduto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			btnAdicionarProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {				
					// A null result leaves the current product and bindings unchanged.
					Produto produtoSelecionado = DialogHelper.openProdutoSelectionDialog(false);
					if(produtoSelecionado != null){
						produtoService.setProduto(produtoSelecionado);	
						bindingContext = initDataBindings(); //atualiza os campos do produto
					}
				}
			});
			btnAdicionarProduto.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
			btnAdicionarProduto.setText("Adicionar Produto");
			
			btnRemoverProduto = new Button(compositeProduto, SWT.NONE);
			btnRemoverProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());
			btnRemoverProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A fresh service drops the chosen product; the rebind on the next line then
					// points the product fields at whatever the new service returns.
					produtoService = new ProdutoService();
					bindingContext = initDataBindings(); //atualiza os campos do produto
				}
			});
			btnRemoverProduto.setText("Remover Produto");
			
			// Two empty cells complete the five-column first row after the two buttons (2 + 1 + 2
			// = 5).
			new Label(compositeProduto, SWT.NONE);
			new Label(compositeProduto, SWT.NONE);
		}
				
		Label lblCodigoInternoProduto = new Label(compositeProduto, SWT.NONE);
		lblCodigoInternoProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));		
		lblCodigoInternoProduto.setText("Código Interno");
		
		txtCodInternoProduto = new Text(compositeProduto, SWT.BORDER);
		txtCodInternoProduto.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN){
				    // Cancelling the traversal stops Enter from doing its default dialog action,
				    // pressing the default button, so the lookup below runs instead.
				    e.doit = false;				    				    
				    String codigo = String.valueOf(txtCodInternoProduto.getText().trim());				    				    				    
				    // A blank code does nothing.
				    if(codigo != null && !codigo.isEmpty()){
				    	//Quando a tecla ENTER é pressionada.... verifica no banco se existe codigo de barras
						Produto produto = new ProdutoService().findByCodigoInternoOrEAN(codigo);
						// An unknown code leaves everything as it was, with no message.
						if(produto != null){							
							// Kit products are refused silently: the handler returns before the
							// holder or the bindings change.
							if(produto.isKitProduto()){												
								return;
							}
							produtoService.setProduto(produto);		
							bindingContext = initDataBindings(); //atualiza os campos do produto
							// After a successful lookup, focus moves to OK so the user can confirm
							// next.
							buttonOk.forceFocus();
						}						    
				    }
				}
			}
		});		
		GridData gdTxtCodInternoProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdTxtCodInternoProduto.widthHint = 216;
		txtCodInternoProduto.setLayoutData(gdTxtCodInternoProduto);
		txtCodInternoProduto.setMessage("Informe o código e aperte Enter(\u21B5)");
		// Editable only when the item had no product; otherwise the shown product cannot be
		// changed.
		txtCodInternoProduto.setEnabled(!produtoJaInformado);
		
		Label lblEanProduto = new Label(compositeProduto, SWT.NONE);
		lblEanProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEanProduto.setText("EAN");
		
		txtEanProduto = new Text(compositeProduto, SWT.BORDER);
		GridData gdTxtEanProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEanProduto.widthHint = 166;
		txtEanProduto.setLayoutData(gdTxtEanProduto);
		// These remaining product fields are disabled; only the bindings fill them, from the
		// chosen product.
		txtEanProduto.setEnabled(false);
		
		Label lblDescricaoProduto = new Label(compositeProduto, SWT.NONE);
		lblDescricaoProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricaoProduto.setText("Descrição");
		
		txtDescricaoProduto = new Text(compositeProduto, SWT.BORDER | SWT.WRAP);
		txtDescricaoProduto.setEnabled(false);
		GridData gdTxtDescricaoProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtDescricaoProduto.heightHint = 34;
		txtDescricaoProduto.setLayoutData(gdTxtDescricaoProduto);
		
		Label lblValorUnitProduto = new Label(compositeProduto, SWT.NONE);
		lblValorUnitProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorUnitProduto.setText("Valor Unitário");
		
		txtValorUnitProduto = new Text(compositeProduto, SWT.BORDER);
		txtValorUnitProduto.setEnabled(false);		
		txtValorUnitProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Label lblNcmProduto = new Label(compositeProduto, SWT.NONE);
		lblNcmProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNcmProduto.setText("NCM");
		
		txtNcmProduto = new Text(compositeProduto, SWT.BORDER);
		txtNcmProduto.setEnabled(false);
		GridData gdTxtNcmProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNcmProduto.widthHint = 94;
		txtNcmProduto.setLayoutData(gdTxtNcmProduto);
		
		Label lblInfAdicional = new Label(compositeProduto, SWT.NONE);
		lblInfAdicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInfAdicional.setText("Inf. Adicional");
		
		txtInfAdicional = new Text(compositeProduto, SWT.BORDER | SWT.MULTI);
		txtInfAdicional.setEnabled(false);		
		GridData gdTxtInfAdicional = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gdTxtInfAdicional.heightHint = 43;
		txtInfAdicional.setLayoutData(gdTxtInfAdicional);
						
		// Order matters: verificarProduto may replace the product by EAN before initDataBindings
		// runs, and the bindings need every widget created above.
		if(!produtoJaInformado)
			verificarProduto();
		bindingContext = initDataBindings();
		txtCodInternoProduto.forceFocus();
			
		return area;
	}	
	/**
	 * Pre-selects a product by the item's commercial EAN. With a null or empty EAN, or with no
	 * product found, the holder keeps the product given in the constructor; the caller must rebind
	 * afterwards for the widgets to show any change.
	 */
	public void verificarProduto(){		
		if(item.getEanComercial() != null && !item.getEanComercial().isEmpty()){
			Produto produto = new ProdutoService().findByEan(item.getEanComercial());
			if(produto != null)
				produtoService.setProduto(produto);					
		}		
	}
	@Override
	protected void okPressed() {
		// Items that already had a product close at once: pending entity changes are reverted
		// through EntityManagerHelper, and neither the item nor a supplier link is touched.
		if(produtoJaInformado){
			EntityManagerHelper.revertChanges();
			super.okPressed();
			return;
		}		
		// Without a product the dialog stays open and shows this error.
		if(produtoService.getProduto() == null){
			setErrorMessage("Adicione um produto existente para criar o vínculo");
			return;
		}		
		// Declining the confirmation also leaves the dialog open with nothing changed.
		if(!MessageHelper.openConfirm("Deseja realmente criar o vínculo entre os produtos? \nObs: Certifique-se de ter vinculado o produto corretamente"))
			return;
		
		produto = produtoService.getProduto();
		//Cria o vinculo do produto/fornecedor se ainda não existir no banco
		if(new ProdutoFornecedorService().getProdutoCodigoInternoFornecedorProduto(item.getNotaFiscalEntrada().getFornecedor(), item.getCodigoInterno(), produto) == null){
			ProdutoFornecedor produtoFornecedor = new ProdutoFornecedor();
			produtoFornecedor.setClienteFornecedor(item.getNotaFiscalEntrada().getFornecedor());
			produtoFornecedor.setCodigoInternoFornecedor(item.getCodigoInterno());
			produtoFornecedor.setProduto(produtoService.getProduto());
			// The link is attached to the product object in memory through adicionarFornecedor;
			// this method makes no save call.
			produto.adicionarFornecedor(produtoFornecedor);			
		}
		
		item.setProduto(produto); //Seta o produto no ITEM da NF
		super.okPressed();
	}
	
	
	@Override
	protected Point getInitialSize() {		
		// Fixed starting size in pixels: width 631 by height 480.
		return new Point(631, 480);
	}
	/**
	 * Builds a new context that binds the item fields to the item's codigoInterno,
	 * descricaoProduto, valorUnitario, eanComercial and ncm, and the product fields to properties
	 * of the object produtoService.getProduto() returns at call time. The unit value pairs convert
	 * between text and BigDecimal through DataBindHelper; the other pairs bind text directly. With
	 * no update strategies given, JFace's defaults apply in both directions.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodInternoItemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCodInternoItem);
		IObservableValue<Object> codigoInternoItemObserveValue = PojoProperties.value("codigoInterno").observe(item);
		bindingContext.bindValue(observeTextTxtCodInternoItemObserveWidget, codigoInternoItemObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoItemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDescricaoItem);
		IObservableValue<Object> descricaoProdutoItemObserveValue = PojoProperties.value("descricaoProduto").observe(item);
		bindingContext.bindValue(observeTextTxtDescricaoItemObserveWidget, descricaoProdutoItemObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorUnitItemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorUnitItem);
		IObservableValue<Object> valorUnitarioItemObserveValue = PojoProperties.value("valorUnitario").observe(item);
		bindingContext.bindValue(observeTextTxtValorUnitItemObserveWidget, valorUnitarioItemObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		// Despite the cfop names, this pair binds the item's EAN field to eanComercial.
		IObservableValue<String> observeTextTxtCfopItemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEanItem);
		IObservableValue<Object> cfopItemObserveValue = PojoProperties.value("eanComercial").observe(item);
		bindingContext.bindValue(observeTextTxtCfopItemObserveWidget, cfopItemObserveValue, null, null);
		IObservableValue<String> observeTextTxtNcmItemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNcmItem);
		IObservableValue<Object> ncmItemObserveValue = PojoProperties.value("ncm").observe(item);
		bindingContext.bindValue(observeTextTxtNcmItemObserveWidget, ncmItemObserveValue, null, null);
		IObservableValue<String> observeTextTxtCodInternoProdutoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCodInternoProduto);
		// The product object is captured now; a later setProduto on the holder is not seen until
		// the next rebind.
		IObservableValue<Object> codigoInternoProdutoObserveValue = PojoProperties.value("codigoInterno").observe(produtoService.getProduto());
		bindingContext.bindValue(observeTextTxtCodInternoProdutoObserveWidget, codigoInternoProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoProdutoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDescricaoProduto);
		IObservableValue<Object> descricaoProdutoObserveValue = PojoProperties.value("descricao").observe(produtoService.getProduto());
		bindingContext.bindValue(observeTextTxtDescricaoProdutoObserveWidget, descricaoProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorUnitProdutoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorUnitProduto);
		IObservableValue<Object> valorUnitarioComercialProdutoObserveValue = PojoProperties.value("valorUnitarioComercial").observe(produtoService.getProduto());
		bindingContext.bindValue(observeTextTxtValorUnitProdutoObserveWidget, valorUnitarioComercialProdutoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> observeTextTxtNcmProdutoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNcmProduto);
		IObservableValue<Object> ncmProdutoObserveValue = PojoProperties.value("ncm").observe(produtoService.getProduto());
		bindingContext.bindValue(observeTextTxtNcmProdutoObserveWidget, ncmProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInfAdicionalObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInfAdicional);
		IObservableValue<Object> infAdicionalProdutoObserveValue = PojoProperties.value("infAdicional").observe(produtoService.getProduto());
		bindingContext.bindValue(observeTextTxtInfAdicionalObserveWidget, infAdicionalProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtEanProdutoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEanProduto);
		IObservableValue<Object> eanComercialProdutoObserveValue = PojoProperties.value("eanComercial").observe(produtoService.getProduto());
		bindingContext.bindValue(observeTextTxtEanProdutoObserveWidget, eanComercialProdutoObserveValue, null, null);
				
		return bindingContext;
	}	

	public ItemNotaFiscalEntrada getItem() {
		return item;
	}
	public void setItem(ItemNotaFiscalEntrada item) {
		this.item = item;
	}
	/**
	 * Returns the product linked in okPressed, or the initial empty Produto if okPressed never
	 * took the linking path.
	 */
	public Produto getProduto() {
		return produto;
	}
	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	public boolean isProdutoJaInformado() {
		return produtoJaInformado;
	}	
	
	/**
	 * Builds a new Produto from the item's data; this method does not save it. The commercial and
	 * taxed unit values both come from the item's unit value, and the minimum and taxed quantities
	 * both come from its quantity. usarCstsNcms starts false and becomes true only when a
	 * TributacaoPorNCM exists for the first current NCM that matches the item's NCM number, with
	 * that NCM's exception.
	 */
	public Produto duplicarProduto(){
		Produto produto = new Produto();
		produto.setCodigoInterno(item.getCodigoInterno());
		produto.setDescricao(item.getDescricaoProduto());
		produto.setEanComercial(item.getEanComercial());
		produto.setEanTributado(item.getEanTributado());
		produto.setUnidadeComercial(item.getUnidadeComercial());
		produto.setUnidadeTributado(item.getUnidadeTributado());
		produto.setQuantidadeMinima(item.getQuantidade());
		produto.setQuantidadeTributacao(item.getQuantidade());
		produto.setValorUnitarioComercial(item.getValorUnitario());
		produto.setValorUnitarioTributado(item.getValorUnitario());
		produto.setUsarCstsNcms(false);
				
		List<NCM> ncmList = new NCMService().findAllVigenteByNumero(item.getNcm());
		if(ncmList != null){
			NCM ncm = ncmList.get(0);
			// A null first entry gives an empty NCM number, and an empty number and exception for
			// the taxation lookup.
			produto.setNcm(ncm != null ? ncm.getNumero() : "");				
			TributacaoPorNCM tribNcm = new TributacaoPorNCMService().getByNcm(ncm != null ? ncm.getNumero() : "", ncm != null ? ncm.getExcecao() : "");
			if(tribNcm != null)
				produto.setUsarCstsNcms(true);
		}		
		return produto;
	}

	/**
	 * Title, message and icon below are the values this dialog returns through the VelvonorDialog
	 * overrides.
	 */
	@Override
	public String getTitleDialog() {
		return "Identificação de produto do fornecedor";
	}
	@Override
	public String getMessageDialog() {
		return "Criar vinculo com o produto (interno) com o item da nota (produto do fornecedor)";
	}
	@Override
	public Image getImageDialog() {	
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/produto/box32.png"); 
	}	
}
