/*
 * Records manual stock movements for products without a purchase invoice: entry, exit, loss, or
 * transfer to another company. Products come from a code or EAN typed in, a multi-select dialog, a
 * preselected list, or a single purchase-note item, and each becomes a ProdutoMovimentacao row
 * that pairs the product with a draft MovimentoEstoque. In transfer mode a second list of
 * destination rows is kept. These rows are matched to origin rows by EAN, manufacturer code or a
 * manual link, and they are never shown in the table. Editing the Entrada/Saída cell sets
 * quantities, and okPressed validates, adjusts each product's quantidadeMinima and saves through
 * the services.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.internal.BigDecimalValueFormatter;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Dialog holding all draft movements in memory until OK. Every list below is rebuilt by the
 * getProdutosMov* methods, which reuse existing rows by product so that typed quantities survive a
 * rebuild.
 */
public class EntradaProdutoSemNotaFiscalDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(EntradaProdutoSemNotaFiscalDialog.class);
	/**
	 * The toolkit only restyles a few widgets through adapt; layout is done with GridLayout.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Each service holds one entity at a time: okPressed sets the movement or product on it and
	 * then calls saveOrUpdate, so each set must come right before its save.
	 */
	private MovimentoEstoqueService movimentoService = new MovimentoEstoqueService();
	private ProdutoService produtoService = new ProdutoService();
	/**
	 * Supplier copied into every new movement; it is taken from the selection dialog or, for a
	 * purchase-note item, from the note.
	 */
	private ClienteFornecedor clifor;
	/**
	 * Destination company for transfers. It is null until chosen, and it can never equal the
	 * logged-in company because both selection paths reject that choice.
	 */
	private Empresa empresa;
	/**
	 * Set only by the note-item constructor; when non-null it locks the dialog to that one product
	 * and adds the "Qt. nota" column.
	 */
	private ItemNotaFiscalEntrada itemNotaEntrada;
	/**
	 * Overwritten in okPressed from txtObs, or with the fixed loss text, before validar reads it.
	 */
	private String observacao = "Ajuste manual de estoque";
	/**
	 * Origin products, one entry per product. getProdutosMov turns this list into table rows, so
	 * removing a product here is what drops its row on the next rebuild.
	 */
	private List<Produto> produtos = Lists.newArrayList();
	/**
	 * Products of the destination company that matched an origin product;
	 * getProdutosMovTransferencia builds one destination row per entry.
	 */
	private List<Produto> produtosTransferencia = Lists.newArrayList();
	/**
	 * Rows shown in tvProdutos; every setInput call in this class passes this list.
	 */
	private List<ProdutoMovimentacao> produtosMovimentacao = Lists.newArrayList();
	/**
	 * Destination rows for a transfer. okPressed requires exactly as many of them as origin rows
	 * and saves them as entries.
	 */
	private List<ProdutoMovimentacao> produtosMovimentacaoTransferencia = Lists.newArrayList();
	private boolean isSaida;
	private boolean isPerdas;
	/**
	 * Selecting the Transferência radio, or adding a product while it is selected, sets this flag;
	 * the other three radios clear it.
	 */
	private boolean isTransferencia = false;

	private Text txtProduto;
	private Text txtClienteFornecedor;
	private Text txtObs;
	private TableViewer tvProdutos;
	private Button btnClienteFornecedor;
	private Button btnEmpresa;
	private Button btnProduto;
	/**
	 * Products passed to the list constructor; createDialogArea adds them to produtos once all
	 * widgets exist.
	 */
	private List<Produto> produtosSelecaoEstoque;
	private Text textEmpresa;
	
	/**
	 * Plain manual adjustment with an empty product list.
	 */
	public EntradaProdutoSemNotaFiscalDialog(){
	}
	
	/**
	 * Adjustment for one purchase-note item; ajustarDialogItemNotaCompra later fixes the product
	 * and supplier and disables the fields used to change them.
	 */
	public EntradaProdutoSemNotaFiscalDialog(ItemNotaFiscalEntrada itemNotaEntrada){
		this.itemNotaEntrada = itemNotaEntrada;
	}
	
	/**
	 * Starts the dialog with these products already listed as rows.
	 */
	public EntradaProdutoSemNotaFiscalDialog(List<Produto> produtosSelecaoEstoque) {
		this.produtosSelecaoEstoque = produtosSelecaoEstoque;
	}

	/**
	 * Builds a five-column form with type radios, company, supplier, product and observation, then
	 * the movement table with its context menu. It ends by applying the note-item or
	 * preselected-product setup, because both need tvProdutos and the buttons to exist already.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {		
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);		
		container.setLayout(new GridLayout(5, false));		
		GridData gdContainer = new GridData(GridData.FILL_BOTH);
		gdContainer.grabExcessVerticalSpace = false;
		container.setLayoutData(gdContainer);
		
		Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data");
		
		// Disabled and never read: each movement takes new Date() when its row is built and again
		// when it is saved.
		DateTime dateTime = new DateTime(container, SWT.BORDER);
		dateTime.setEnabled(false);
		
		Label lblTipo = new Label(container, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");
		
		Composite compositeRadio = new Composite(container, SWT.NONE);
		compositeRadio.setLayout(new GridLayout(4, false));
		compositeRadio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Button btnEntrada = new Button(compositeRadio, SWT.RADIO);
		// Switching type calls recalcularItensMovimentados, which first empties
		// produtosMovimentacao, so every row is rebuilt with quantity zero and the new movement
		// type; quantities typed before the switch are dropped.
		btnEntrada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isTransferencia = false;
				setSaida(false);
				setPerdas(false);
				recalcularItensMovimentados();
				txtObs.setText("Ajuste manual de estoque");
			}
		});
		btnEntrada.setSelection(true);
		btnEntrada.setText("Entrada");
		
		Button btnSaida = new Button(compositeRadio, SWT.RADIO);
		btnSaida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isTransferencia = false;
				setSaida(true);
				setPerdas(false);
				recalcularItensMovimentados();
				txtObs.setText("Ajuste manual de estoque");
			}
		});
		btnSaida.setText("Saída");
		
		Button btnPerdas = new Button(compositeRadio, SWT.RADIO);
		btnPerdas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isTransferencia = false;
				setPerdas(true);
				setSaida(false);
				recalcularItensMovimentados();
				txtObs.setText("Ajuste manual - estoque perdido");
			}
		});
		btnPerdas.setText("Perdas");
		formToolkit.adapt(btnPerdas, true, true);
		
		Button buttonTransferencia = new Button(compositeRadio, SWT.RADIO);
		// Only sets the transfer flag; recalcularItensMovimentados also enables btnEmpresa because
		// it reads this flag.
		buttonTransferencia.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isTransferencia = true;
				recalcularItensMovimentados();
				txtObs.setText("Ajuste manual - Transferência");
				tvProdutos.setInput(produtosMovimentacao);
			}
		});
		buttonTransferencia.setText("Transferência");
		formToolkit.adapt(buttonTransferencia, true, true);
		new Label(container, SWT.NONE);
		
		Label lblEmpresa = new Label(container, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmpresa.setText("Empresa");
		
		textEmpresa = new Text(container, SWT.BORDER);
		textEmpresa.setEditable(false);
		textEmpresa.setEnabled(false);
		textEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_text.widthHint = 345;
				
		formToolkit.adapt(textEmpresa, true, true);
		
		// Manual way to choose the destination company. It is enabled only in transfer mode,
		// through recalcularItensMovimentados.
		btnEmpresa = new Button(container,SWT.NONE);
		btnEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = DialogHelper.openEmpresaSelectionDialog();
				if(empresaSelecionada != null){
					// The logged-in company cannot be both source and destination, so that choice
					// is rejected and the previous empresa is kept.
					if(empresaSelecionada.equals(EmpresaHelper.getEmpresaLogada())){
						NotifierHelper.notifyWarn("Atenção!", "A empresa selecionada tem que ser diferente da empresa logada!");
						return;
					}
					setEmpresa(empresaSelecionada);
					textEmpresa.setText(empresaSelecionada.getRazaoSocial()+" - "+empresaSelecionada.getCnpj());
				}
			}
		});
		btnEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnEmpresa.setEnabled(isTransferencia);
		formToolkit.adapt(btnEmpresa, true, true);
		btnEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label label = new Label(container, SWT.NONE);
		label.setText("Fornecedor");
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(label, true, true);
		
		txtClienteFornecedor = new Text(container, SWT.BORDER);
		txtClienteFornecedor.setEditable(false);
		txtClienteFornecedor.setEnabled(false);
		txtClienteFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		btnClienteFornecedor = new Button(container, SWT.NONE);
		btnClienteFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor fornecedorSelecionado = DialogHelper.openFornecedoresSelectionDialog();
				if(fornecedorSelecionado != null){
					setClifor(fornecedorSelecionado);
					txtClienteFornecedor.setText(fornecedorSelecionado.getNome() + " - " + fornecedorSelecionado.getCpfCnpj());
				}
			}
		});
		btnClienteFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnClienteFornecedor, true, true);
		btnClienteFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblProduto = new Label(container, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");
		
		txtProduto = new Text(container, SWT.BORDER);
		txtProduto.addKeyListener(new KeyListener() {			
			@Override
			public void keyReleased(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter or keypad Enter triggers the lookup; other keys type into the field
				// as usual.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					String codigoInternoOrEAN = String.valueOf(txtProduto.getText().trim());
					if (codigoInternoOrEAN == null || codigoInternoOrEAN.isEmpty()) 
						return;
					// The service resolves the text as either an internal code or an EAN, and null
					// means neither matched; the text is then selected so the user can overtype
					// it.
					Produto produto = produtoService.findByCodigoInternoOrEAN(codigoInternoOrEAN);
					if (produto == null) {
						NotifierHelper.notifyWarn("Atenção!", "Código do produto não encontrado!. Verifique se o código informado está cadastrado.");
						txtProduto.selectAll();
						return;
					}
					// Kits are refused here, before the product reaches produtos.
					if(produto.isKitProduto()){
						NotifierHelper.notifyWarn("Atenção!", "Não é possível realizar entrada de kit de produtos.");
						return;
					}
					// Relies on Produto.equals, so the same product entered twice is refused and
					// keeps its existing row and quantity.
					if (produtos.contains(produto)) {
						NotifierHelper.notifyWarn("Atenção!", "O produto já foi informado.");
						txtProduto.selectAll();
						return;
					}
					// The product is added before the transfer branch runs, so it is already in
					// produtos even if that branch returns early.
					produtos.add(produto);
					if(buttonTransferencia.getSelection()){
						isTransferencia = true;
						// The company is asked for only once; later products reuse the stored
						// empresa.
						if(empresa == null){
							Empresa empresaSelecionada = DialogHelper.openEmpresaSelectionDialog();
							if(empresaSelecionada != null){
								if(empresaSelecionada.equals(EmpresaHelper.getEmpresaLogada())){
									NotifierHelper.notifyWarn("Atenção!", "A empresa selecionada tem que ser diferente da empresa logada!");
									return;
								}
								setEmpresa(empresaSelecionada);
								textEmpresa.setText(empresaSelecionada.getRazaoSocial()+" - "+empresaSelecionada.getCnpj());
							}
						}
						ProdutoService service = new ProdutoService();
						// Searches every product of the destination company for counterparts of
						// the entered product.
						List<Produto> listaProdutos = service.findAllByEmpresa(empresa);
						for (Produto prod : listaProdutos) {
							// A destination product matches when the origin's EAN is non-empty and
							// equal, or the origin's manufacturer code is non-empty and equal to a
							// non-null code. A blank EAN on both sides therefore never creates a
							// match.
							if((produto.getEanComercial() != null && !produto.getEanComercial().isEmpty() && produto.getEanComercial().equals(prod.getEanComercial())) ||
									(produto.getCodigoFabricante() != null && !produto.getCodigoFabricante().isEmpty() && prod.getCodigoFabricante() != null &&produto.getCodigoFabricante().equals(prod.getCodigoFabricante()))){
								produtosTransferencia.add(prod);
								// This movement is only a template: getProdutosMovTransferencia
								// copies its three link fields (destination company, destination
								// id, origin id) into each destination row it creates.
								MovimentoEstoque movimento = new MovimentoEstoque();
								movimento.setDataMovimentacao(new Date());
								movimento.setProduto(produto);
								movimento.setQuantidade(BigDecimal.ZERO);
								movimento.setEmpresaDestinoTrans(prod.getEmpresa().getId().toString());
								movimento.setIdProdutoTrans(prod.getId().toString());
								movimento.setIdProdutoTransOrigem(produto.getId().toString());
								if (itemNotaEntrada != null && produto.equals(itemNotaEntrada.getProduto())) {
									movimento.setQuantidadeNota(itemNotaEntrada.getQuantidade());
								}
								movimento.setUsuario(UsuarioHelper.getUsuarioLogado());
								movimento.setClienteFornecedor(clifor);
								movimento.setTipoMovimento("SM");
								ProdutoMovimentacao produtoMovimentacao = new ProdutoMovimentacao();
								produtoMovimentacao.setProduto(produto);
								produtoMovimentacao.setMovimentoEstoque(movimento);
								// Rebuilds the destination rows once per match; rows that already
								// exist are kept as they are, and only new ones receive the
								// template's link.
								produtosMovimentacaoTransferencia = getProdutosMovTransferencia(produtoMovimentacao);
							}
						}
					}
					// Rebuilding here turns the new product into a row while keeping existing rows
					// and their quantities.
					produtosMovimentacao = getProdutosMov();
					tvProdutos.setInput(produtosMovimentacao);
					txtProduto.setText("");
				}				
			}
		});
		txtProduto.setMessage("Informe o código interno ou EAN e pressione Enter(↵) ou selecione o(s) produto(s) desejado!");
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtProduto.forceFocus();
		
		btnProduto = new Button(container, SWT.NONE);
		btnProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The false argument is passed through to the selection dialog unchanged; a null
				// or empty result means nothing was chosen.
				List<Produto> openProdutosSelectionDialog = DialogHelper.openProdutoMultipleSelectionDialog(false);
				if(openProdutosSelectionDialog == null || openProdutosSelectionDialog.isEmpty()){
					return;
				}
				// Products already listed are skipped, so choosing them again keeps their current
				// rows.
				for (Produto produto : openProdutosSelectionDialog) {
					if(!produtos.contains(produto)){
						produtos.add(produto);
					}
				}
				if(buttonTransferencia.getSelection()){
					isTransferencia = true;
					if(empresa == null){
						Empresa empresaSelecionada = DialogHelper.openEmpresaSelectionDialog();
						if(empresaSelecionada != null){
							if(empresaSelecionada.equals(EmpresaHelper.getEmpresaLogada())){
								NotifierHelper.notifyWarn("Atenção!", "A empresa selecionada tem que ser diferente da empresa logada!");
								return;
							}
							setEmpresa(empresaSelecionada);
							textEmpresa.setText(empresaSelecionada.getRazaoSocial()+" - "+empresaSelecionada.getCnpj());
						}
					}
					ProdutoService service = new ProdutoService();
					List<Produto> listaProdutos = service.findAllByEmpresa(empresa);
					// Compares every destination product with every selected product, using the
					// same EAN or manufacturer-code rule as the Enter path. Unlike that path,
					// produtosTransferencia is guarded against duplicates and the template row
					// carries the destination product.
					for (Produto prod : listaProdutos) {
						for (Produto prodSelec : openProdutosSelectionDialog) {
							if((prodSelec.getEanComercial() != null && !prodSelec.getEanComercial().isEmpty() && prodSelec.getEanComercial().equals(prod.getEanComercial())) ||
									(prodSelec.getCodigoFabricante() != null && !prodSelec.getCodigoFabricante().isEmpty() && prod.getCodigoFabricante() != null && prodSelec.getCodigoFabricante().equals(prod.getCodigoFabricante()))){
								if(!produtosTransferencia.contains(prod)){
									produtosTransferencia.add(prod);
								}
								MovimentoEstoque movimento = new MovimentoEstoque();
								movimento.setDataMovimentacao(new Date());
								movimento.setProduto(prod);
								movimento.setQuantidade(BigDecimal.ZERO);
								movimento.setEmpresaDestinoTrans(prod.getEmpresa().getId().toString());
								movimento.setIdProdutoTrans(prod.getId().toString());
								movimento.setIdProdutoTransOrigem(prodSelec.getId().toString());
								if (itemNotaEntrada != null && prod.equals(itemNotaEntrada.getProduto())) {
									movimento.setQuantidadeNota(itemNotaEntrada.getQuantidade());
								}
								movimento.setUsuario(UsuarioHelper.getUsuarioLogado());
								movimento.setClienteFornecedor(clifor);
								movimento.setTipoMovimento("SM");
								ProdutoMovimentacao produtoMovimentacao = new ProdutoMovimentacao();
								produtoMovimentacao.setProduto(prod);
								produtoMovimentacao.setMovimentoEstoque(movimento);
								produtosMovimentacaoTransferencia = getProdutosMovTransferencia(produtoMovimentacao);
							}
						}
					}
				}
				produtosMovimentacao = getProdutosMov();
				tvProdutos.setInput(produtosMovimentacao);
			}
		});
		btnProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnProduto, true, true);
		
		Label lblObservao = new Label(container, SWT.NONE);
		lblObservao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblObservao.setText("Observação");
		
		txtObs = new Text(container, SWT.BORDER);
		txtObs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtObs.setText("Ajuste manual de estoque");
		new Label(container, SWT.NONE);
		
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// MULTI selection allows the "Remover produto" menu item to remove several rows at once.
		tvProdutos = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tbclmCdInterno = tvcCodigoInterno.getColumn();
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Each label provider casts to ProdutoMovimentacao, which holds because the input
				// is always produtosMovimentacao; every column colours its text through
				// setarCorProduto.
				return ((ProdutoMovimentacao) element).getProduto().getCodigoInterno();
			}
			public Color getForeground(Object element) {
				return setarCorProduto(buttonTransferencia, element);
			}
		});
		tbclmCdInterno.setWidth(80);
		tbclmCdInterno.setText("Cód. interno");
		
		TableViewerColumn tvcEan = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcEan.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(((ProdutoMovimentacao) element).getProduto().getEanComercial() == null){
					return "";
				}
				return (((ProdutoMovimentacao) element).getProduto().getEanComercial());
			}
			public Color getForeground(Object element) {
				return setarCorProduto(buttonTransferencia, element);
			}
		});
		TableColumn tbclmEAN = tvcEan.getColumn();
		tbclmEAN.setWidth(100);
		tbclmEAN.setText("EAN");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(((ProdutoMovimentacao) element).getProduto().getDescricao() == null){
					return "";
				}
				return (((ProdutoMovimentacao) element).getProduto().getDescricao());
			}
			public Color getForeground(Object element) {
				return setarCorProduto(buttonTransferencia, element);
			}
		});
		TableColumn tbclmDescricao = tvcDescricao.getColumn();
		tbclmDescricao.setWidth(255);
		tbclmDescricao.setText("Descrição");
		
		// The company preference decides once, when the dialog is built, whether the two value
		// columns exist.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirValoresAjusteManual()){
			TableViewerColumn tvcVlrCusto = new TableViewerColumn(tvProdutos, SWT.NONE);
			tvcVlrCusto.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					if(((ProdutoMovimentacao) element).getProduto().getValorCompra() == null){
						return "";
					}
					// With a non-zero quantity the column shows the total cost, for example 2.50 ×
					// 4 = 10.00; with no quantity or a quantity equal to BigDecimal.ZERO it shows
					// the unit cost.
					if(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidade() != null &&
						!((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidade().equals(BigDecimal.ZERO)){
						return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) 
								element).getProduto().getValorCompra().multiply(((ProdutoMovimentacao) 
										element).getMovimentoEstoque().getQuantidade()));
					}
					return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) 
							element).getProduto().getValorCompra());
				}
				public Color getForeground(Object element) {
					return setarCorProduto(buttonTransferencia, element);
				}
			});
			TableColumn tbclmVlrCusto = tvcVlrCusto.getColumn();
			tbclmVlrCusto.setWidth(70);
			tbclmVlrCusto.setText("Vl. custo");
			
			TableViewerColumn tvcVlrVenda = new TableViewerColumn(tvProdutos, SWT.NONE);
			tvcVlrVenda.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					if(((ProdutoMovimentacao) element).getProduto().getValorUnitarioComercial() == null){
						return "";
					}
					// Same rule as the cost column, applied to the unit sale price: for example
					// 5.00 × 3 = 15.00, or 5.00 alone when the quantity is zero.
					if(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidade() != null &&
						!((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidade().equals(BigDecimal.ZERO)){
						return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getProduto().getValorUnitarioComercial().multiply(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidade()));					
					}
					return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getProduto().getValorUnitarioComercial());
				}
				public Color getForeground(Object element) {
					return setarCorProduto(buttonTransferencia, element);
				}
			});
			TableColumn tbclmVlrVenda = tvcVlrVenda.getColumn();
			tbclmVlrVenda.setWidth(70);
			tbclmVlrVenda.setText("Vl. venda");
		}
		
		TableViewerColumn tvcQtAtual = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQtAtual.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// quantidadeMinima is shown as the current stock, and okPressed adds or subtracts
				// the movement quantity from this same field.
				if(((ProdutoMovimentacao) element).getProduto().getQuantidadeMinima() == null){
					return "";
				}
				return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getProduto().getQuantidadeMinima());
			}
			public Color getForeground(Object element) {
				return setarCorProduto(buttonTransferencia, element);
			}
		});
		TableColumn tbclmQtAtual = tvcQtAtual.getColumn();
		tbclmQtAtual.setWidth(70);
		tbclmQtAtual.setText("Qt. atual");
		
		// Present only in note-item mode, where getProdutosMov fills quantidadeNota from the note
		// item.
		if(isAjusteNotaCompra()){
			TableViewerColumn tvcQtNota = new TableViewerColumn(tvProdutos, SWT.NONE);
			tvcQtNota.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					if(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidadeNota() == null){
						return "";
					}
					return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidadeNota());
				}
				public Color getForeground(Object element) {
					return setarCorProduto(buttonTransferencia, element);
				}
			});
			TableColumn tbclmQtNota = tvcQtNota.getColumn();
			tbclmQtNota.setWidth(70);
			tbclmQtNota.setText("Qt. nota");
		}
		
		TableViewerColumn tvcEntradaSaida = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcEntradaSaida.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidade());
			}
			public Color getForeground(Object element) {
				return setarCorProduto(buttonTransferencia, element);
			}
		});
		TableColumn tbclmEntradaSaida = tvcEntradaSaida.getColumn();
		tbclmEntradaSaida.setWidth(100);
		tbclmEntradaSaida.setText("Entrada/Saída");
		// Holds the only editable cell; the quantity typed here drives the totals, the final
		// quantity and, in transfer mode, the linked destination rows.
		tvcEntradaSaida.setEditingSupport(new CustomAbstractEditingSupport<ProdutoMovimentacao>(tvProdutos) {
			
			@Override
			protected void doSetValue(ProdutoMovimentacao element, Object value) {
				// Input that is null, all letters, or a single symbol from the listed set is
				// ignored without any message.
				if(value == null)
					return;
				String pattern = "[a-zA-Z]+";
				if(Pattern.matches(pattern, value.toString()) && value.toString().length() > 0)
					return;
				pattern = "[!@#$%&*()_+=|<>?{}\\[\\]~-]";
				if(Pattern.matches(pattern, value.toString()) && value.toString().length() > 0)
					return;
				try {
					// Accepts a decimal comma, so "1,5" becomes 1.5. Unparseable text ends up in
					// the catch below and is ignored.
					String string = value.toString().replace(",", ".");
					BigDecimal valor = new BigDecimal(string);
					// Negative values are refused; the direction of the movement comes from the
					// selected type, not from the sign.
					if(valor.compareTo(BigDecimal.ZERO) < 0)
						return;
					Produto produ = element.getProduto();
					if(isTransferencia){
						// In transfer mode a quantity may be set only once the row has a
						// destination counterpart; otherwise the dialog shows an error and keeps
						// the old value.
						if(!isProdutoTransferenciaVinculado(produ)){
							setErrorMessage("Para alterar a quantidade do produto a ser transferido antes o mesmo deve estar vinculado");
							return;
						}
					}
					element.getMovimentoEstoque().setQuantidade(valor); 
					// The projected stock depends on the type. With stock 10 and value 3, an entry
					// gives 13, while an exit, loss or transfer gives 7.
					element.getMovimentoEstoque().setQuantidadeTotal(isSaida || isPerdas || isTransferencia ? produ.getQuantidadeMinima().subtract(valor) : produ.getQuantidadeMinima().add(valor));
					// The same quantity is copied to destination rows so that the amount leaving
					// the origin equals the amount entering the destination.
					for (ProdutoMovimentacao prod : produtosMovimentacaoTransferencia) {
						// First rule: the destination row is linked to this origin product id
						// within the selected company. This reads empresa's id, so it needs a
						// destination company.
						if(prod.getMovimentoEstoque() != null && prod.getMovimentoEstoque().getIdProdutoTransOrigem() != null &&
								prod.getMovimentoEstoque().getEmpresaDestinoTrans() != null && 
								prod.getMovimentoEstoque().getEmpresaDestinoTrans().equals(empresa.getId().toString()) &&
								produ.getId().toString().equals(prod.getMovimentoEstoque().getIdProdutoTransOrigem())){
							prod.getMovimentoEstoque().setQuantidade(valor); 
						}
						// Second rule: a shared non-empty EAN that also carries this origin id, or
						// a shared non-empty manufacturer code with no origin check. Either rule
						// alone is enough to update the row.
						if((prod.getProduto().getEanComercial() != null && !prod.getProduto().getEanComercial().isEmpty() &&
								prod.getProduto().getEanComercial().equals(produ.getEanComercial()) && produ.getId().toString().equals(prod.getMovimentoEstoque().getIdProdutoTransOrigem())) 
								|| (prod.getProduto().getCodigoFabricante() != null && !prod.getProduto().getCodigoFabricante().isEmpty() &&
								prod.getProduto().getCodigoFabricante().equals(produ.getCodigoFabricante()))){
								prod.getMovimentoEstoque().setQuantidade(valor); 
						}
					}
				} catch (Exception e) {
					return;
				}
			}
			
			@Override
			protected Object doGetValue(ProdutoMovimentacao element) {
				// The editor opens with the formatted current quantity.
				return new BigDecimalValueFormatter().format(element.getMovimentoEstoque().getQuantidade());
			}
			
			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});
		// Cancels any key event whose text contains a character that is not a digit.
		tbclmEntradaSaida.addListener(SWT.KeyDown, new Listener() {			
			@Override
			public void handleEvent(Event e) {
				for (int i = 0; i < e.text.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i))) {
						e.doit = false;
						return;
					}
				}				
			}
		});
		
		TableViewerColumn tvcQtFinal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQtFinal.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				// In transfer mode the final quantity is worked out on each paint as stock minus
				// quantity; in the other modes it shows the quantidadeTotal stored by doSetValue.
				if(isTransferencia){
					return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getProduto().getQuantidadeMinima().subtract(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidade()));
				}
				return new BigDecimalValueFormatter().format(((ProdutoMovimentacao) element).getMovimentoEstoque().getQuantidadeTotal());
			}
			public Color getForeground(Object element) {
				return setarCorProduto(buttonTransferencia, element);
			}
		});
		TableColumn tbclmQtFinal = tvcQtFinal.getColumn();
		tbclmQtFinal.setWidth(100);
		tbclmQtFinal.setText("Qt. final");
		
		Menu menu = new Menu(tvProdutos.getTable());
		tvProdutos.getTable().setMenu(menu);
		
		MenuItem mntmConsultarStatus = new MenuItem(menu, SWT.NONE);
		mntmConsultarStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Confirmation comes after reading the selection; on confirm the rows, their
				// products and any destination rows found for them are removed.
				List<ProdutoMovimentacao> produtosMov = SelectionHelper.getObjects(tvProdutos.getSelection());
				if(MessageHelper.openConfirm("Deseja remover os produtos selecionados?")){
					produtosMovimentacao.removeAll(produtosMov);
					for (ProdutoMovimentacao produtoMovimentacao : produtosMov) {
						// Removing the product from produtos keeps the next getProdutosMov rebuild
						// from recreating the row.
						produtos.remove(produtoMovimentacao.getProduto());
						removerProdutoTransferencia(produtoMovimentacao);
					}
					tvProdutos.setInput(produtosMovimentacao);
				}
			}
		});
		mntmConsultarStatus.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmConsultarStatus.setText("Remover produto");
		
		MenuItem mntmIdentificarProduto = new MenuItem(menu, SWT.NONE);
		mntmIdentificarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Manual link for origin products with no automatic match. It lists the
				// destination company's products and uses only the first one picked.
				ProdutoMovimentacao itemSelecionado = (ProdutoMovimentacao) SelectionHelper.getObject(tvProdutos.getSelection());
				if(itemSelecionado == null)return;
				if(itemSelecionado.getProduto() == null)return;
				List<Produto> produto = DialogHelper.openProdutosSelectionByEmpresaDialog(empresa);

				if(produto == null || produto.isEmpty()){
					return;
				}
				// The origin row's movement now points at the destination product; okPressed sets
				// it back to the origin product before saving.
				itemSelecionado.getMovimentoEstoque().setIdProdutoTrans(produto.get(0).getId().toString());
				itemSelecionado.getMovimentoEstoque().setIdProdutoTransOrigem(itemSelecionado.getProduto().getId().toString());
				itemSelecionado.getMovimentoEstoque().setEmpresaDestinoTrans(empresa.getId().toString());
				itemSelecionado.getMovimentoEstoque().setProduto(produto.get(0));
				// Added without a duplicate check, unlike the multi-select path.
				produtosTransferencia.add(produto.get(0));
				produtosMovimentacao = getProdutosMov();
				// Destination rows are rebuilt from the origin products. Origins already linked by
				// origin id are kept, and a row is added for the newly linked origin.
				produtosMovimentacaoTransferencia = getProdutosMovTransferenciaVinculacao(itemSelecionado);
				tvProdutos.setInput(produtosMovimentacao);
				MessageHelper.openInformation("Vinculação de produto concluída com sucesso!");
			}
		});
		mntmIdentificarProduto.setImage(ResourceManager.getPluginImage("produto/produtoAdd16.png"));
		mntmIdentificarProduto.setText("Vincular produto");
		
		MenuItem mntmRemoverVinculoProduto = new MenuItem(menu, SWT.NONE);
		mntmRemoverVinculoProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the link fields on the selected origin row and drops one matching
				// destination row; the table is only re-rendered, so the row's colour updates.
				ProdutoMovimentacao itemSelecionado = (ProdutoMovimentacao) SelectionHelper.getObject(tvProdutos.getSelection());
				int index = -1;
				Long idProdutoVincManual = null;
				if(itemSelecionado == null)return;
				if(itemSelecionado.getProduto() == null)return;
				if(itemSelecionado.getMovimentoEstoque().getIdProdutoTrans() != null && 
						itemSelecionado.getMovimentoEstoque().getIdProdutoTransOrigem() != null){
					// The destination id is kept before it is cleared, so that the loop below can
					// still find the row by that id.
					idProdutoVincManual = Long.parseLong(itemSelecionado.getMovimentoEstoque().getIdProdutoTrans());
					itemSelecionado.getMovimentoEstoque().setIdProdutoTrans(null);
					itemSelecionado.getMovimentoEstoque().setIdProdutoTransOrigem(null);
				}
				if(itemSelecionado.getMovimentoEstoque().getEmpresaDestinoTrans() != null){
					itemSelecionado.getMovimentoEstoque().setEmpresaDestinoTrans(null);
				}
				
				// The matching destination row is found by the manually linked id, by EAN or by
				// manufacturer code. The last match wins. When nothing matches, no row is removed.
				for (int i = 0; i < produtosMovimentacaoTransferencia.size(); i++) {
					if(idProdutoVincManual != null && produtosMovimentacaoTransferencia.get(i).getProduto().getId().equals(idProdutoVincManual)){
						index = i;
					}
					if(produtosMovimentacaoTransferencia.get(i).getProduto().getEanComercial() != null && 
							itemSelecionado.getProduto().getEanComercial() != null && 
							produtosMovimentacaoTransferencia.get(i).getProduto().getEanComercial().equals(itemSelecionado.getProduto().getEanComercial())){
						index = i;
					}						
					if(produtosMovimentacaoTransferencia.get(i).getProduto().getCodigoFabricante() != null && 
						itemSelecionado.getProduto().getCodigoFabricante() != null &&
						produtosMovimentacaoTransferencia.get(i).getProduto().getCodigoFabricante().equals(itemSelecionado.getProduto().getCodigoFabricante())){
						index = i;
					}		
				}
				if(index >= 0){
					produtosMovimentacaoTransferencia.remove(index);
				}
				tvProdutos.setInput(produtosMovimentacao);
				MessageHelper.openInformation("Removido vinculo do produto com sucesso!");
			}
		});
		mntmRemoverVinculoProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverVinculoProduto.setText("Remover Vinculo produto");
		
		// Runs after all widgets exist because it disables buttons and calls
		// recalcularItensMovimentados, which uses btnEmpresa and tvProdutos.
		ajustarDialogItemNotaCompra();		
		// Preselected products become rows with zero quantity. The destination list is rebuilt
		// without a link template, which adds nothing while produtosTransferencia is still empty.
		if(produtosSelecaoEstoque != null){
			produtos.addAll(produtosSelecaoEstoque);
			produtosMovimentacao = getProdutosMov();
			produtosMovimentacaoTransferencia = getProdutosMovTransferencia(null);
			tvProdutos.setInput(produtosMovimentacao);
			tvProdutos.refresh();
		}
		tvProdutos.refresh();		
		removeDefaultButtonOk();
		return area;
	}
	
	/**
	 * A product counts as linked when a destination row shares its non-empty EAN or manufacturer
	 * code, or when any origin row has a complete link whose origin id equals this product's id.
	 * The checks stop at the first hit; no match returns false.
	 */
	private boolean isProdutoTransferenciaVinculado(Produto prod) {
		for (ProdutoMovimentacao produTrans : produtosMovimentacaoTransferencia) {
			if((prod.getEanComercial() != null && !prod.getEanComercial().isEmpty() &&
					prod.getEanComercial().equals(produTrans.getProduto().getEanComercial())) 
					|| (prod.getCodigoFabricante() != null && 
					!prod.getCodigoFabricante().isEmpty() &&
					prod.getCodigoFabricante().equals(produTrans.getProduto().getCodigoFabricante())))
				return true;
		}
		for (ProdutoMovimentacao prodMov : produtosMovimentacao) {
			if(prodMov.getMovimentoEstoque().getIdProdutoTrans() != null && 
					prodMov.getMovimentoEstoque().getIdProdutoTransOrigem() != null &&
					prodMov.getMovimentoEstoque().getEmpresaDestinoTrans() != null && 
					prodMov.getMovimentoEstoque().getIdProdutoTransOrigem().equals(prod.getId().toString())){
				return true;		
			}
		}
		return false;
	}

	/**
	 * In note-item mode this restricts the dialog to the note's product and supplier. produtos is
	 * replaced rather than added to, so it always holds exactly that one product.
	 */
	private void ajustarDialogItemNotaCompra() {
		if (!isAjusteNotaCompra())
			return;
		clifor = itemNotaEntrada.getNotaFiscalEntrada().getFornecedor();
		produtos = Lists.newArrayList();
		produtos.add(itemNotaEntrada.getProduto());
		btnClienteFornecedor.setEnabled(false);
		btnProduto.setEnabled(false);
		txtProduto.setEnabled(false);
		// Assumes the note has a supplier, since its name and CPF/CNPJ are read directly.
		txtClienteFornecedor.setText(clifor.getNome() + " - " + clifor.getCpfCnpj());
		txtObs.setText("Ajuste de estoque via cadastro fácil");
		recalcularItensMovimentados();
	}
	
	/**
	 * Red marks rows that still need a destination counterpart while Transferência is selected; in
	 * every other case the text is black.
	 */
	private Color setarCorProduto(Button buttonTransferencia, Object element) {
		if(buttonTransferencia.getSelection()){
			if(isProdutoTransferenciaVinculado(((ProdutoMovimentacao) element).getProduto())){
				return ResourceManager.getColor(SWT.COLOR_BLACK);
			}
			return ResourceManager.getColor(SWT.COLOR_RED);
		}
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}

	/**
	 * Emptying produtosMovimentacao first means getProdutosMov finds no row to reuse. Every row is
	 * therefore recreated with quantity zero and the movement type of the current mode, while
	 * existing destination rows are kept.
	 */
	private void recalcularItensMovimentados() {
		produtosMovimentacao = Lists.newArrayList();
		produtosMovimentacao = getProdutosMov();
		produtosMovimentacaoTransferencia = getProdutosMovTransferencia(null);
		btnEmpresa.setEnabled(isTransferencia);
		tvProdutos.setInput(produtosMovimentacao);
		tvProdutos.refresh();
	}

	/**
	 * Builds one row per product in produtos, in that order. An existing row for the same product
	 * (by equals) is reused, so its quantity survives; otherwise a new zero-quantity movement is
	 * created.
	 */
	private List<ProdutoMovimentacao> getProdutosMov() {
		List<ProdutoMovimentacao> produtosMov = Lists.newArrayList();
		produtosLoop:
		for (Produto produto : produtos) {
			for (ProdutoMovimentacao produtoMovimentacao : produtosMovimentacao) {
				if(produto.equals(produtoMovimentacao.getProduto())){
					produtosMov.add(produtoMovimentacao);
					continue produtosLoop;
				}
			}
			MovimentoEstoque movimento = new MovimentoEstoque();
			movimento.setDataMovimentacao(new Date());
			movimento.setProduto(produto);
			movimento.setQuantidade(BigDecimal.ZERO);
			// The note quantity applies only to the product of the note item, and only in
			// note-item mode.
			if (itemNotaEntrada != null && produto.equals(itemNotaEntrada.getProduto())) {
				movimento.setQuantidadeNota(itemNotaEntrada.getQuantidade());
			}
			movimento.setUsuario(UsuarioHelper.getUsuarioLogado());
			movimento.setClienteFornecedor(clifor);
			// The type comes from the mode: SM for exit or transfer, P for loss, EM for entry.
			movimento.setTipoMovimento(isSaida || isTransferencia ? "SM" : (isPerdas ? "P" : "EM"));
			ProdutoMovimentacao produtoMovimentacao = new ProdutoMovimentacao();
			produtoMovimentacao.setProduto(produto);
			produtoMovimentacao.setMovimentoEstoque(movimento);
			produtosMov.add(produtoMovimentacao);
		}
		return produtosMov;
	}
	
	/**
	 * Does nothing outside transfer mode. It clears the row's transfer link and removes one
	 * destination row using the same last-match rule as "Remover Vinculo produto", and none when
	 * no row matches.
	 */
	private void removerProdutoTransferencia(ProdutoMovimentacao produtoMovimentacao) {
		// The last matching destination row is chosen, checking in order by manually linked id, by
		// EAN and by manufacturer code. For example, with rows A (same id) and B (same EAN), B at
		// the higher index wins.
		if(isTransferencia){
			int index = -1;
			Long idProdutoVincManual = null;
			if(produtoMovimentacao.getMovimentoEstoque().getIdProdutoTrans() != null && 
					produtoMovimentacao.getMovimentoEstoque().getIdProdutoTransOrigem() != null){
				idProdutoVincManual = Long.parseLong(produtoMovimentacao.getMovimentoEstoque().getIdProdutoTrans());
				produtoMovimentacao.getMovimentoEstoque().setIdProdutoTrans(null);
				produtoMovimentacao.getMovimentoEstoque().setIdProdutoTransOrigem(null);
			}
			if(produtoMovimentacao.getMovimentoEstoque().getEmpresaDestinoTrans() != null){
				produtoMovimentacao.getMovimentoEstoque().setEmpresaDestinoTrans(null);
			}
			
			for (int i = 0; i < produtosMovimentacaoTransferencia.size(); i++) {
				if(idProdutoVincManual != null && produtosMovimentacaoTransferencia.get(i).getProduto().getId().equals(idProdutoVincManual)){
					index = i;
				}
				if(produtosMovimentacaoTransferencia.get(i).getProduto().getEanComercial() != null && 
						produtoMovimentacao.getProduto().getEanComercial() != null && 
						produtosMovimentacaoTransferencia.get(i).getProduto().getEanComercial().equals(produtoMovimentacao.getProduto().getEanComercial())){
					index = i;
				}						
				if(produtosMovimentacaoTransferencia.get(i).getProduto().getCodigoFabricante() != null && 
						produtoMovimentacao.getProduto().getCodigoFabricante() != null &&
						produtosMovimentacaoTransferencia.get(i).getProduto().getCodigoFabricante().equals(produtoMovimentacao.getProduto().getCodigoFabricante())){
					index = i;
				}		
			}
			if(index >= 0){
				produtosMovimentacaoTransferencia.remove(index);
			}
		}
	}
	
	/**
	 * Builds one destination row per entry in produtosTransferencia, reusing existing rows by
	 * product. New rows get quantity zero, type SM, and the three link fields from prodMov when it
	 * is non-null; with null (the recalculation call) new rows have no link.
	 */
	private List<ProdutoMovimentacao> getProdutosMovTransferencia(ProdutoMovimentacao prodMov) {
		List<ProdutoMovimentacao> produtosMovTrans = Lists.newArrayList();
		produtosLoop:
		for (Produto produto : produtosTransferencia) {
			for (ProdutoMovimentacao produtoMovimentacao : produtosMovimentacaoTransferencia) {
				if(produto.equals(produtoMovimentacao.getProduto())){
					produtosMovTrans.add(produtoMovimentacao);
					continue produtosLoop;
				}
			}
			MovimentoEstoque movimento = new MovimentoEstoque();
			movimento.setDataMovimentacao(new Date());
			movimento.setProduto(produto);
			movimento.setQuantidade(BigDecimal.ZERO);
			if(prodMov != null){
				movimento.setEmpresaDestinoTrans(prodMov.getMovimentoEstoque().getEmpresaDestinoTrans());
				movimento.setIdProdutoTrans(prodMov.getMovimentoEstoque().getIdProdutoTrans());
				movimento.setIdProdutoTransOrigem(prodMov.getMovimentoEstoque().getIdProdutoTransOrigem());
			}
			if (itemNotaEntrada != null && produto.equals(itemNotaEntrada.getProduto())) {
				movimento.setQuantidadeNota(itemNotaEntrada.getQuantidade());
			}
			movimento.setUsuario(UsuarioHelper.getUsuarioLogado());
			movimento.setClienteFornecedor(clifor);
			movimento.setTipoMovimento("SM");
			ProdutoMovimentacao produtoMovimentacao = new ProdutoMovimentacao();
			produtoMovimentacao.setProduto(produto);
			produtoMovimentacao.setMovimentoEstoque(movimento);
			produtosMovTrans.add(produtoMovimentacao);
		}
		return produtosMovTrans;
	}
	
	/**
	 * Builds at most one destination row per origin product. An existing row is kept when its
	 * origin id equals the product id. Otherwise a row is created only for prodMov's origin
	 * product, from the linked row's target product and ids, which assumes prodMov already
	 * carries a complete link.
	 */
	private List<ProdutoMovimentacao> getProdutosMovTransferenciaVinculacao(ProdutoMovimentacao prodMov) {
		List<ProdutoMovimentacao> produtosMovTrans = Lists.newArrayList();
		produtosLoop:
		for (Produto produto : produtos) {
			for (ProdutoMovimentacao produtoMovimentacao : produtosMovimentacaoTransferencia) {
				if(produto.getId().toString().equals(produtoMovimentacao.getMovimentoEstoque().getIdProdutoTransOrigem())){
					produtosMovTrans.add(produtoMovimentacao);
					continue produtosLoop;
				}
			}
			if(!produto.equals(prodMov.getProduto())){
				continue;
			}
			MovimentoEstoque movimento = new MovimentoEstoque();
			movimento.setDataMovimentacao(new Date());
			movimento.setProduto(prodMov.getMovimentoEstoque().getProduto());
			movimento.setQuantidade(BigDecimal.ZERO);
			movimento.setEmpresaDestinoTrans(prodMov.getMovimentoEstoque().getEmpresaDestinoTrans());
			movimento.setIdProdutoTrans(prodMov.getMovimentoEstoque().getIdProdutoTrans());
			movimento.setIdProdutoTransOrigem(prodMov.getMovimentoEstoque().getIdProdutoTransOrigem());
			
			if (itemNotaEntrada != null && produto.equals(itemNotaEntrada.getProduto())) {
				movimento.setQuantidadeNota(itemNotaEntrada.getQuantidade());
			}
			movimento.setUsuario(UsuarioHelper.getUsuarioLogado());
			movimento.setClienteFornecedor(clifor);
			movimento.setTipoMovimento("SM");
			ProdutoMovimentacao produtoMovimentacao = new ProdutoMovimentacao();
			produtoMovimentacao.setProduto(prodMov.getMovimentoEstoque().getProduto());
			produtoMovimentacao.setMovimentoEstoque(movimento);
			produtosMovTrans.add(produtoMovimentacao);
		}
		return produtosMovTrans;
	}

	/**
	 * Fixed starting size in pixels, width 750 by height 480.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(750, 480);
	}

	/**
	 * Saves all movements only after validation and the transfer link check pass; any exception is
	 * logged and reported, and the dialog stays open.
	 */
	@Override
	protected void okPressed() {
		// The loss type always uses its fixed text, whatever is typed in txtObs; this must come
		// first because validar checks observacao.
		observacao = isPerdas ? "Ajuste manual - estoque perdido" : txtObs.getText().trim();
		if(!validar().isOK()){
			return;
		}
		// Every origin row needs a destination row: for example 3 origin rows and 2 destination
		// rows are refused with an error.
		if(isTransferencia && produtosMovimentacao.size() != produtosMovimentacaoTransferencia.size()){
			setErrorMessage("Para realizar transferencia todos os produto devem estar vinculados");
			return;
		}
		try{
			if(isTransferencia){
				for (ProdutoMovimentacao movProd : produtosMovimentacao) {
					// Resets the movement to the origin product, undoing any destination product
					// set by "Vincular produto", so that the exit is recorded against the origin.
					movProd.getMovimentoEstoque().setProduto(movProd.getProduto());
					movProd.getMovimentoEstoque().setDataMovimentacao(new Date());
					movProd.getMovimentoEstoque().setTipoMovimento("SM");
					// The previous stock comes from the movement service. The resulting stock is
					// that value minus the quantity, while the product's own quantidadeMinima is
					// reduced by the same amount.
					movProd.getMovimentoEstoque().setQuantAnterior(movimentoService.buscaEstoqueAnterior(movProd.getProduto()));
					movProd.getProduto().setQuantidadeMinima(movProd.getProduto().getQuantidadeMinima().subtract(movProd.getMovimentoEstoque().getQuantidade()));
					movProd.getMovimentoEstoque().setQuantAtual(movProd.getMovimentoEstoque().getQuantAnterior().subtract(movProd.getMovimentoEstoque().getQuantidade()));
					movProd.getMovimentoEstoque().setUsuario(UsuarioHelper.getUsuarioLogado());
					movProd.getMovimentoEstoque().setClienteFornecedor(clifor);
					movProd.getMovimentoEstoque().setJustificativa(observacao);
					this.movimentoService.setMovimentoEstoque(movProd.getMovimentoEstoque());
					this.produtoService.setProduto(movProd.getProduto());
					// Rows whose quantity equals ZERO or 0.00 are not saved. BigDecimal.equals
					// compares scale, which is why both zeros are tested. Their product's
					// quantidadeMinima has still been changed in memory.
					if(!movProd.getMovimentoEstoque().getQuantidade().equals(BigDecimal.ZERO) && !movProd.getMovimentoEstoque().getQuantidade().equals(new BigDecimal("0.00"))){
						this.movimentoService.saveOrUpdate();
						this.produtoService.saveOrUpdate();
					}
				}
				
				// Destination rows are saved as entries (EM) and add the quantity, so a transfer
				// of 3 lowers the origin by 3 and raises the destination by 3.
				for (ProdutoMovimentacao movProd : produtosMovimentacaoTransferencia) {
					movProd.getMovimentoEstoque().setQuantidade(movProd.getMovimentoEstoque().getQuantidade());
					movProd.getMovimentoEstoque().setDataMovimentacao(new Date());
					movProd.getMovimentoEstoque().setTipoMovimento("EM");
					movProd.getMovimentoEstoque().setQuantAnterior(movimentoService.buscaEstoqueAnterior(movProd.getProduto()));
					movProd.getProduto().setQuantidadeMinima(movProd.getProduto().getQuantidadeMinima().add(movProd.getMovimentoEstoque().getQuantidade()));
					movProd.getMovimentoEstoque().setQuantAtual(movProd.getMovimentoEstoque().getQuantAnterior().add(movProd.getMovimentoEstoque().getQuantidade()));
					movProd.getMovimentoEstoque().setUsuario(UsuarioHelper.getUsuarioLogado());
					movProd.getMovimentoEstoque().setClienteFornecedor(clifor);
					movProd.getMovimentoEstoque().setJustificativa(observacao);
					this.movimentoService.setMovimentoEstoque(movProd.getMovimentoEstoque());
					this.produtoService.setProduto(movProd.getProduto());
					if(!movProd.getMovimentoEstoque().getQuantidade().equals(BigDecimal.ZERO) && !movProd.getMovimentoEstoque().getQuantidade().equals(new BigDecimal("0.00"))){
						this.movimentoService.saveOrUpdate();
						this.produtoService.saveOrUpdate();
					}
				}
			}else{
				for (ProdutoMovimentacao movProd : produtosMovimentacao) {
					movProd.getMovimentoEstoque().setDataMovimentacao(new Date());
					// Exit and loss subtract the quantity from both the product stock and the
					// resulting stock, and entry adds it. For example, a previous stock of 10 with
					// an entry of 4 gives 14.
					movProd.getMovimentoEstoque().setTipoMovimento(isSaida ? "SM" : (isPerdas ? "P" : "EM"));
					movProd.getMovimentoEstoque().setQuantAnterior(movimentoService.buscaEstoqueAnterior(movProd.getProduto()));
					if(isSaida || isPerdas){
						movProd.getProduto().setQuantidadeMinima(movProd.getProduto().getQuantidadeMinima().subtract(movProd.getMovimentoEstoque().getQuantidade()));
						movProd.getMovimentoEstoque().setQuantAtual(movProd.getMovimentoEstoque().getQuantAnterior().subtract(movProd.getMovimentoEstoque().getQuantidade()));
					}else{
						movProd.getProduto().setQuantidadeMinima(movProd.getProduto().getQuantidadeMinima().add(movProd.getMovimentoEstoque().getQuantidade()));
						movProd.getMovimentoEstoque().setQuantAtual(movProd.getMovimentoEstoque().getQuantAnterior().add(movProd.getMovimentoEstoque().getQuantidade()));
					}
					movProd.getMovimentoEstoque().setUsuario(UsuarioHelper.getUsuarioLogado());
					movProd.getMovimentoEstoque().setClienteFornecedor(clifor);
					movProd.getMovimentoEstoque().setJustificativa(observacao);
					this.movimentoService.setMovimentoEstoque(movProd.getMovimentoEstoque());
					this.produtoService.setProduto(movProd.getProduto());
					if(!movProd.getMovimentoEstoque().getQuantidade().equals(BigDecimal.ZERO) && !movProd.getMovimentoEstoque().getQuantidade().equals(new BigDecimal("0.00"))){
						this.movimentoService.saveOrUpdate();
						this.produtoService.saveOrUpdate();
					}
				}
			}
			NotifierHelper.notifySuccess("Salvo com sucesso", "O lançamento foi realizado com sucesso!");
			super.okPressed();
		}catch(Exception e){
			log.error(e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao lançar a entrada do produdo", e);
			return;
		}				
		// This call is reached only when no error was caught.
		super.okPressed();
	}
	
	/**
	 * Checks run in order: at least one row; an observation of 7 to 60 characters; confirmation
	 * when any quantity is zero; and a final yes/no. Only a yes/no result of YES_ID lets the save go
	 * ahead.
	 */
	private IStatus validar() {
		// An empty table is refused first, and focus returns to the product field.
		if (produtosMovimentacao == null || produtosMovimentacao.isEmpty()) {
			setErrorMessage("Selecione ao menos um produto");
			txtProduto.forceFocus();
			return Status.CANCEL_STATUS;
		}
		if (StringUtils.isBlank(observacao)) {
			setErrorMessage("Campo observação deve ser preenchido");
			txtObs.forceFocus();
			return Status.CANCEL_STATUS;
		}
		// The length limits are inclusive: 7 and 60 characters are accepted, 6 and 61 are refused.
		if(observacao.length() < 7){
			setErrorMessage("A observação deve ter no mínimo 7 caracteres.");
			txtObs.forceFocus();
			return Status.CANCEL_STATUS;
		}
		if(observacao.length() > 60){
			setErrorMessage("A observação deve ter no maxímo 60 caracteres.");
			txtObs.forceFocus();
			return Status.CANCEL_STATUS;
		}
		//Valida movimentos
		try{
			boolean produtosQuantidadeZero = false;
			for (ProdutoMovimentacao movProd : produtosMovimentacao) {
				// Tests both the scale-0 and the scale-2 zero, because BigDecimal.equals treats
				// them as different.
				if(movProd.getMovimentoEstoque().getQuantidade().equals(BigDecimal.ZERO) || 
						movProd.getMovimentoEstoque().getQuantidade().equals(new BigDecimal("0.00"))){
					produtosQuantidadeZero = true;
				}
			}
			if(produtosQuantidadeZero && !MessageHelper.openConfirm("Há produtos com quantidade ZERO! deseja continuar?")){
				return Status.CANCEL_STATUS;
			}
			// The yes/no wording says entry unless exit or loss is selected.
			if(MessageHelper.openQuestionYesNo("Deseja realizar a "+
					((!isSaida && !isPerdas) ? "entrada manual" : "saída manual")+
					" dos produtos com a quantidade informada?") != IDialogConstants.YES_ID){
				return Status.CANCEL_STATUS;
			}
		} catch (Exception e) {
			log.error(e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao lançar a entrada do produdo", e);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;	
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
	
	/**
	 * Pairs a product with its draft movement. Equality covers the owning dialog, the movement and
	 * the product, and removeAll in the "Remover produto" item relies on it.
	 */
	public class ProdutoMovimentacao{
		private Produto produto;
		private MovimentoEstoque movimentoEstoque;
		public Produto getProduto() {
			return produto;
		}
		public void setProduto(Produto produto) {
			this.produto = produto;
		}
		public MovimentoEstoque getMovimentoEstoque() {
			return movimentoEstoque;
		}
		public void setMovimentoEstoque(MovimentoEstoque movimentoEstoque) {
			this.movimentoEstoque = movimentoEstoque;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The outer dialog is part of the hash to match equals, which rejects rows that belong
			// to another dialog.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((movimentoEstoque == null) ? 0 : movimentoEstoque.hashCode());
			result = prime * result + ((produto == null) ? 0 : produto.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			ProdutoMovimentacao other = (ProdutoMovimentacao) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (movimentoEstoque == null) {
				if (other.movimentoEstoque != null)
					return false;
			} else if (!movimentoEstoque.equals(other.movimentoEstoque))
				return false;
			if (produto == null) {
				if (other.produto != null)
					return false;
			} else if (!produto.equals(other.produto))
				return false;
			return true;
		}
		private EntradaProdutoSemNotaFiscalDialog getOuterType() {
			return EntradaProdutoSemNotaFiscalDialog.this;
		}
	}

	@Override
	public String getTitleDialog() {
		return "Ajuste manual de estoque";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/produtoAdd32.png");
	}
	
	public boolean isSaida() {
		return isSaida;
	}

	public void setSaida(boolean isSaida) {
		this.isSaida = isSaida;
	}
	
	public boolean isPerdas() {
		return isPerdas;
	}

	public void setPerdas(boolean isPerdas) {
		this.isPerdas = isPerdas;
	}

	/**
	 * True only for the note-item constructor; the check controls the "Qt. nota" column and the
	 * setup in ajustarDialogItemNotaCompra.
	 */
	public boolean isAjusteNotaCompra() {
		if (itemNotaEntrada != null)
			return true;
		return false;
	}
}
