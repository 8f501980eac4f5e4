/*
 * Shows a dialog that turns the items of an incoming purchase invoice into editable rows with
 * commercial quantity, cost, margin, suggested price, sale price, lot and expiry date. The
 * constructor builds one AtualizacaoPrecoCustoNotaCompra per invoice item. Each row gets a
 * converted quantity from a supplier-specific or product conversion factor, a per-unit cost that
 * includes discount and optional taxes and freight, and a starting margin and price.
 * createDialogArea binds that list to a checkbox table, and several column editors are given the
 * dialog itself, whose public recalculation methods update rows and refresh the table. An amount
 * typed in Outras Despesas is spread over row costs in proportion to each row's unit value, and
 * prices are then recomputed. On OK the lot data of checked rows is validated and the checked rows
 * are copied for callers to read through getItensSelecionados.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.FatorConversaoFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.EditarLoteProdutoAtualizarPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.editingSupport.EditarMargemItemAtualizarPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemAtualizarPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.editingSupport.EditarValidadeLoteProdutoAtualizarPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorAtualizadoAtualizarPrecoCustoNotaCompra;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Title, message and image for the dialog header come from the three getter overrides near the end
 * of the class.
 */
public class AtualizarPrecoCustoNotaCompraDialog extends VelvonorDialog {
	private Text txtOutrasDespesas;
	private CheckboxTableViewer tvProdutos;
	private Table tbProdutos;
	private TableViewerColumn tvcAlterar;
	private TableColumn tblclmnAlterar;
	private TableColumn tblclmnCodinterno;
	private TableViewerColumn tvcCodInterno;
	private TableColumn tblclmnDescricao;
	private TableViewerColumn tvcDescricao;
	private TableColumn tblclmnUnMed;
	private TableViewerColumn tvcUnMed;
	private TableColumn tblclmnValorUn;
	private TableViewerColumn tvcValorUn;
	private TableColumn tblclmnQtdComprada;
	private TableViewerColumn tvcQtdComprada;
	private TableColumn tblclmnQtdcomercial;
	private TableViewerColumn tvcQtdComercial;	
	private TableColumn tblclmnCustoAtual;
	private TableViewerColumn tvcCustoAtual;
	private TableColumn tblclmnMargem;
	private TableViewerColumn tvcMargem;
	private TableColumn tblclmnValorSug;
	private TableViewerColumn tvcValorSugerido;
	private TableColumn tblclmnValorAtualizado;
	private TableViewerColumn tvcValorAtualizado;
	private TableColumn tblclmnCustoAtualizado;
	private TableViewerColumn tvcCustoAtualizado;
	private TableColumn tblclmnLoteProduto;
	private TableViewerColumn tvcLoteProduto;
	private TableColumn tblclmnDataValidadeLoteProduto;
	private TableViewerColumn tvcDataValidadeLoteProduto;
	
	/**
	 * One row per invoice item, in invoice order, built once in the constructor. The table is
	 * given this same list as input, so changes to its objects show after a refresh. The
	 * recalculation methods read the invoice total from the first element, so the list must not be
	 * empty when they run.
	 */
	private List<AtualizacaoPrecoCustoNotaCompra> itens;
	/**
	 * Copy of the checked rows made at OK; it stays null until okPressed passes its checks.
	 */
	private List<AtualizacaoPrecoCustoNotaCompra> itensSelecionados;
	/**
	 * Total extra expense to spread over row costs. It starts at zero and is replaced, not added
	 * to, each time the text field is parsed.
	 */
	private BigDecimal freteDespesa = BigDecimal.ZERO;
	private Label lblFreteDespesa;
	private Label lblFreteDespesaDesc;
	private Label lblVlAtualizado;
	private Label lblPreoDeVenda;
	private Label lblQtdComercial;
	private Label lblQtdComercialDesc;
	private Label lblMargem;
	private Label lblMargemDec;
	private Label lblAlterarPreo;
	private Label lblSistemaIrAtualizar;
	private Button btnSelecionarTodos;
	/**
	 * Set when any invoice item has one of the four CFOP codes that criarListaItens also treats as
	 * bonificação. When true, the Margem and Vl. Atualizado columns get no editing support.
	 */
	private Boolean isBonificacao=false;
		
	public AtualizarPrecoCustoNotaCompraDialog(List<ItemNotaFiscalEntrada> itens) {
		
		criarListaItens(itens);
		
		// The flag is set after the rows are built, but it only needs to be ready before
		// createDialogArea, which is its first reader. The scan stops at the first matching item,
		// and each item's CFOP must be non-null because equals is called on it.
		for(ItemNotaFiscalEntrada item : itens) {
			if(item.getCfop().equals("1910") || item.getCfop().equals("2910") ||item.getCfop().equals("5910") ||item.getCfop().equals("6910")) {
				isBonificacao = true;
				break;
			}
		}
		
	}

	/**
	 * Lays out an eight-column grid: the expense field row, a hint row, the product table spanning
	 * all eight columns, the select-all checkbox, and two rows of legend labels. The bare new
	 * Label calls are fillers that take up grid cells so the next widget starts in the intended
	 * column.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(8, false));
		
		Label lblOutrasDespesas = new Label(area, SWT.NONE);
		lblOutrasDespesas.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 2, 1));
		lblOutrasDespesas.setText("Outras Despesas");
		
		txtOutrasDespesas = new MoneyTextField(area, SWT.BORDER);
		// The expense is applied only when the field loses focus. An empty field leaves
		// freteDespesa at its previous value instead of resetting it to zero.
		txtOutrasDespesas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!txtOutrasDespesas.getText().isEmpty()){
					try{
						
						// Converts the Brazilian-formatted text by dropping thousands dots and
						// turning the decimal comma into a point, so "1.234,56" becomes 1234.56.
						// On a parse failure the error is reported and freteDespesa and all costs
						// stay unchanged.
						freteDespesa = new BigDecimal(txtOutrasDespesas.getText().replace(".", "").replace(",", "."));
						recalcularCustoPrecoVenda();
						tvProdutos.refresh();
					
					}catch (NumberFormatException e1) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Valor de Outras Despesas é inválido.");
					}
					
				}
			}
		});
		txtOutrasDespesas.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		lblAlterarPreo = new Label(area, SWT.NONE);
		lblAlterarPreo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/aboutFlag16.png"));
		lblAlterarPreo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblAlterarPreo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD | SWT.ITALIC));
		
		lblSistemaIrAtualizar = new Label(area, SWT.NONE);
		lblSistemaIrAtualizar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		lblSistemaIrAtualizar.setText("Produtos marcados terão o preço alterado pelo valor da coluna Vl. Atualizado");
		lblSistemaIrAtualizar.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		new Label(area, SWT.NONE);
		
		// A row's check state decides whether it goes into itensSelecionados at OK; all rows start
		// checked further down.
		tvProdutos = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		
		tbProdutos = tvProdutos.getTable();
		tbProdutos.setLinesVisible(true);
		tbProdutos.setHeaderVisible(true);
		tbProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		
		tvcAlterar = new TableViewerColumn(tvProdutos, SWT.CENTER);
		// The first column is a narrow column with a header icon and blank text; the check-list
		// table draws each row's checkbox in it.
		tvcAlterar.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		tblclmnAlterar = tvcAlterar.getColumn();
		tblclmnAlterar.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnAlterar.setToolTipText("Produtos marcados terão o preço alterado pelo valor da coluna Vl. Atualizado");
		tblclmnAlterar.setAlignment(SWT.CENTER);
		tblclmnAlterar.setWidth(25);
		
		tvcCodInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodInterno.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return ((AtualizacaoPrecoCustoNotaCompra) element).getItemNotaCompra().getProduto().getCodigoInterno();
			}
		});
		tblclmnCodinterno = tvcCodInterno.getColumn();
		tblclmnCodinterno.setWidth(65);
		tblclmnCodinterno.setText("Cód.");
		
		tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return ((AtualizacaoPrecoCustoNotaCompra) element).getItemNotaCompra().getProduto().getDescricao();
			}
		});
		tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(200);
		tblclmnDescricao.setText("Descrição");
		
		tvcUnMed = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcUnMed.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return ((AtualizacaoPrecoCustoNotaCompra) element).getItemNotaCompra().getProduto().getUnidadeMedidaComercial().getSigla();
			}
		});
		tblclmnUnMed = tvcUnMed.getColumn();
		tblclmnUnMed.setWidth(60);
		tblclmnUnMed.setText("Un. Med.");
		
		tvcQtdComprada = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQtdComprada.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				// Invoice quantity and the commercial quantity in the next column both show three
				// decimals; they differ when a conversion factor was applied.
				return FormatterHelper.getDecimalFormat(3).format(((AtualizacaoPrecoCustoNotaCompra) element).getItemNotaCompra().getQuantidade());
			}
		});
		tblclmnQtdComprada = tvcQtdComprada.getColumn();
		tblclmnQtdComprada.setWidth(95);
		tblclmnQtdComprada.setText("Qtd. Comprada");
		
		tvcQtdComercial = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Commercial quantity is editable, and its editor receives this dialog, as do the Margem
		// and Vl. Atualizado editors.
		tvcQtdComercial.setEditingSupport(new EditarQuantidadeItemAtualizarPrecoCustoNotaCompra(tvProdutos, this));
		tvcQtdComercial.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(3).format(((AtualizacaoPrecoCustoNotaCompra) element).getQuantidade());
			}
		});
		tblclmnQtdcomercial = tvcQtdComercial.getColumn();
		tblclmnQtdcomercial.setWidth(95);
		tblclmnQtdcomercial.setText("Qtd. Comercial");
		
		tvcCustoAtual = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCustoAtual.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				Produto prod = ((AtualizacaoPrecoCustoNotaCompra) element).getItemNotaCompra().getProduto();
				// Products without a stored purchase value show zero instead of passing null to
				// the formatter.
				return NumberFormat.getCurrencyInstance().format((prod.getValorCompra() != null ? prod.getValorCompra() : BigDecimal.ZERO));
			}
		});
		tblclmnCustoAtual = tvcCustoAtual.getColumn();
		tblclmnCustoAtual.setWidth(75);
		tblclmnCustoAtual.setText("Custo Atual");
		
		tvcCustoAtualizado = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCustoAtualizado.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				// Custo Nota shows the row's computed cost, which includes discount, optional
				// taxes, freight and any spread expense. The previous column shows the product's
				// stored purchase value instead.
				return NumberFormat.getCurrencyInstance().format(((AtualizacaoPrecoCustoNotaCompra) element).getCusto());
			}
		});
		tblclmnCustoAtualizado = tvcCustoAtualizado.getColumn();
		tblclmnCustoAtualizado.setWidth(75);
		tblclmnCustoAtualizado.setText("Custo Nota");
		
		tvcValorUn = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorUn.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				Produto prod = ((AtualizacaoPrecoCustoNotaCompra) element).getItemNotaCompra().getProduto();
				return NumberFormat.getCurrencyInstance().format(prod.getValorUnitarioComercial());
			}
		});
		tblclmnValorUn = tvcValorUn.getColumn();
		tblclmnValorUn.setWidth(85);
		tblclmnValorUn.setText("Vl. Atual");
		
		tvcMargem = new TableViewerColumn(tvProdutos, SWT.NONE);
		// When any item is a bonificação one, margin and Vl. Atualizado are read-only for every
		// row. Rows whose own CFOP matched keep zero margin and so keep the product's current sale
		// price.
		if(!isBonificacao)
			tvcMargem.setEditingSupport(new EditarMargemItemAtualizarPrecoCustoNotaCompra(tvProdutos, this));
		tvcMargem.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarValorSemSimbolo(((AtualizacaoPrecoCustoNotaCompra)element).getMargem()) + "%";
			}
		});
		tblclmnMargem = tvcMargem.getColumn();
		tblclmnMargem.setWidth(60);
		tblclmnMargem.setText("Margem");

		tvcValorSugerido = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorSugerido.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((AtualizacaoPrecoCustoNotaCompra)element).getValorSugerido());
			}
		});
		tblclmnValorSug = tvcValorSugerido.getColumn();
		tblclmnValorSug.setWidth(85);
		tblclmnValorSug.setText("Vl. Sugerido");
		
		tvcValorAtualizado = new TableViewerColumn(tvProdutos, SWT.NONE);
		if(!isBonificacao)
			tvcValorAtualizado.setEditingSupport(new EditarValorAtualizadoAtualizarPrecoCustoNotaCompra(tvProdutos, this));
		tvcValorAtualizado.setLabelProvider(new ColumnLabelProvider() { 
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((AtualizacaoPrecoCustoNotaCompra)element).getValorVenda());
			}
		});
		tblclmnValorAtualizado = tvcValorAtualizado.getColumn();
		tblclmnValorAtualizado.setWidth(85);
		tblclmnValorAtualizado.setText("Vl. Atualizado");

		
		tvcLoteProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Lot and expiry date stay editable in all cases. okPressed later requires that, on
		// checked rows, both are filled or both are empty.
		tvcLoteProduto.setEditingSupport(new EditarLoteProdutoAtualizarPrecoCustoNotaCompra(tvProdutos));
		tvcLoteProduto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				AtualizacaoPrecoCustoNotaCompra atualizacao = (AtualizacaoPrecoCustoNotaCompra) element;
				if(atualizacao.getLoteProduto() != null)
					return FormatterHelper.getStringValueFormatter().format(atualizacao.getLoteProduto());
				else
					return "";
			}
		});
		tblclmnLoteProduto = tvcLoteProduto.getColumn();
		tblclmnLoteProduto.setWidth(115);
		tblclmnLoteProduto.setText("Lote do Produto");

		tvcDataValidadeLoteProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDataValidadeLoteProduto.setEditingSupport(new EditarValidadeLoteProdutoAtualizarPrecoCustoNotaCompra(tvProdutos));
		tvcDataValidadeLoteProduto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				AtualizacaoPrecoCustoNotaCompra atualizacao = (AtualizacaoPrecoCustoNotaCompra) element;
				if(atualizacao.getDataValidadeLoteProduto() != null )
					return new SimpleDateFormat("dd/MM/yyyy").format(atualizacao.getDataValidadeLoteProduto());
				else
					return "";
			}
		});
		tblclmnDataValidadeLoteProduto = tvcDataValidadeLoteProduto.getColumn();
		tblclmnDataValidadeLoteProduto.setWidth(120);
		tblclmnDataValidadeLoteProduto.setText("Data de Validade");
		
		// The list itself is the input, so objects changed by the recalculation methods appear
		// after a refresh without setting the input again. All rows start checked, matching the
		// select-all box, which is also set to true below.
		tvProdutos.setInput(itens);
		tvProdutos.setAllChecked(true);

		btnSelecionarTodos = new Button(area, SWT.CHECK);
		btnSelecionarTodos.setSelection(true);
		btnSelecionarTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks or unchecks every row at once. Checking or unchecking single rows does
				// not change the state of this box.
				if(btnSelecionarTodos.getSelection()) {
					tvProdutos.setAllChecked(true);
				} else {
					tvProdutos.setAllChecked(false);
				}
			}
		});
		btnSelecionarTodos.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarTodos.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 3, 1));
		btnSelecionarTodos.setText("Selecionar Todos");
		
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		lblFreteDespesa = new Label(area, SWT.NONE);
		lblFreteDespesa.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblFreteDespesa.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD | SWT.ITALIC));
		lblFreteDespesa.setText("Outras Despesas:");
		
		lblFreteDespesaDesc = new Label(area, SWT.NONE);
		lblFreteDespesaDesc.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblFreteDespesaDesc.setText("Valor que pode ser agregado ao custo do produto.");
		
		lblMargem = new Label(area, SWT.NONE);
		lblMargem.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 3, 1));
		lblMargem.setText("Margem:");
		lblMargem.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD | SWT.ITALIC));
		
		lblMargemDec = new Label(area, SWT.NONE);
		lblMargemDec.setText("Margem para calcular preço de venda (Custo + (Custo * (Margem/100))).");
		lblMargemDec.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		lblQtdComercial = new Label(area, SWT.NONE);
		lblQtdComercial.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblQtdComercial.setText("Qtd. Comercial:");
		lblQtdComercial.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD | SWT.ITALIC));
		
		lblQtdComercialDesc = new Label(area, SWT.NONE);
		lblQtdComercialDesc.setText("Quantidade que será lançada no estoque do produto.            ");
		lblQtdComercialDesc.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		
		lblVlAtualizado = new Label(area, SWT.NONE);
		lblVlAtualizado.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 3, 1));
		lblVlAtualizado.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD | SWT.ITALIC));
		lblVlAtualizado.setText("Vl. Atualizado:");
		
		lblPreoDeVenda = new Label(area, SWT.NONE);
		lblPreoDeVenda.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblPreoDeVenda.setText("Preço de venda que será lançado no produto se o mesmo estiver marcado.");

		tvProdutos.refresh();
		
		return area;
	}
	
	/**
	 * Copies the checked rows, in the order the viewer returns them, into a new list. The list can
	 * still be read after the dialog closes and the table is disposed.
	 */
	protected void buscaItensSelecionados() {
		itensSelecionados = new ArrayList<>();
		Object[] selecionados = tvProdutos.getCheckedElements();
		for (Object  o : selecionados) {
			itensSelecionados.add((AtualizacaoPrecoCustoNotaCompra)o);
		}
	}
	
	/**
	 * Only checked rows are examined. A row fails when exactly one of lot and expiry date is set;
	 * both empty or both filled pass. One failing row gets a modal warning naming its product, and
	 * two or more get a notification without names. A half-filled lot on an unchecked row never
	 * blocks OK.
	 */
	protected boolean verificaLoteProdutoValido() {
		Object[] selecionados = tvProdutos.getCheckedElements();
		List<AtualizacaoPrecoCustoNotaCompra> lotesInvalidos = new ArrayList<AtualizacaoPrecoCustoNotaCompra>();
		
		for (Object listaSelecionados : selecionados) {
			
			AtualizacaoPrecoCustoNotaCompra atualizacao = (AtualizacaoPrecoCustoNotaCompra) listaSelecionados;
			if((atualizacao.getDataValidadeLoteProduto() != null && atualizacao.getLoteProduto() == null)|| ( atualizacao.getDataValidadeLoteProduto() == null && atualizacao.getLoteProduto() != null))
					lotesInvalidos.add(atualizacao);
		}
		
		if(lotesInvalidos.size() == 1){
			MessageHelper.openWarning("Lote do produto ou data de validade referente ao item abaixo estão vazios, corrija-os \nProduto: "+lotesInvalidos.get(0).getItemNotaCompra().getProduto().getDescricao());
			lotesInvalidos.removeAll(lotesInvalidos);
			return false;
		}
		else if (lotesInvalidos.size() > 1){
			NotifierHelper.notifyWarn("Atenção!", "Há produtos com informações referentes aos lotes ou validades vazias, corrija-os!");
			lotesInvalidos.removeAll(lotesInvalidos);
			return false;
		}else return true;
		
	}
	
	/**
	 * A positive expense first asks for confirmation, and declining keeps the dialog open. The
	 * snapshot of checked rows is taken before super.okPressed because that call closes the dialog
	 * and disposes the table the snapshot reads. A failed lot check also keeps the dialog open
	 * with nothing copied.
	 */
	@Override
	protected void okPressed() {
		if(freteDespesa.compareTo(BigDecimal.ZERO) > 0) 
			if (!MessageHelper.openConfirm("Foi adicionado valor de Outras Despesas. Revisou todos os custos e preços de venda?")) {
				return;
			}			
		if(verificaLoteProdutoValido() ){
			// cria uma lista com todos os item selecionados
			buscaItensSelecionados();
			super.okPressed();
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1079, 604);
	}
	
	@Override
	public String getTitleDialog() {
		return "Atualização de Preço de Venda e Custo";
	}

	@Override
	public String getMessageDialog() {
		return "Nesta tela é possivel visualizar/alterar os valores de custo e preço de venda.";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Null until OK succeeds, and still null after a cancel.
	 */
	public List<AtualizacaoPrecoCustoNotaCompra> getItensSelecionados() {
		return itensSelecionados;
	}
	
	/**
	 * Returns the row list itself, including unchecked rows, with whatever values the edits left
	 * in it.
	 */
	public List<AtualizacaoPrecoCustoNotaCompra> getItens() {
		return itens;
	}
	
	public BigDecimal getFreteDespesa() {
		return freteDespesa;
	}
	
	/**
	 * Only stores the amount. Costs change the next time recalcularCustoPrecoVenda or
	 * recalcularCustoVendaProduto runs.
	 */
	public void setFreteDespesa(BigDecimal freteDespesa) {
		this.freteDespesa = freteDespesa;
	}
	
	/**
	 * Rebuilds every row's cost from its stored unit value plus its share of freteDespesa, then
	 * recomputes the suggested and sale prices of every row. The expense is spread even when it is
	 * zero, which resets costs to the unit value. Any sale price typed into Vl. Atualizado is
	 * replaced by the recomputed one.
	 */
	public void recalcularCustoPrecoVenda() {
		lancarFreteDespesa(freteDespesa, itens.get(0).getItemNotaCompra().getNotaFiscalEntrada().getValorTotalNF());
		for (AtualizacaoPrecoCustoNotaCompra item : itens) {
			calcularPrecoSugeridoVenda(item);
		}
		tvProdutos.refresh();
	}
	
	/**
	 * Spreads the expense again only when it is positive, which still updates every row's cost.
	 * Prices are then recomputed for the given row only, so other rows keep their old prices even
	 * if their cost changed.
	 */
	public void recalcularCustoVendaProduto(AtualizacaoPrecoCustoNotaCompra item) {
		if(freteDespesa.compareTo(BigDecimal.ZERO) > 0) 
			lancarFreteDespesa(freteDespesa, itens.get(0).getItemNotaCompra().getNotaFiscalEntrada().getValorTotalNF());
		calcularPrecoSugeridoVenda(item);
		tvProdutos.refresh();
	}
	
	/**
	 * Turns the amount into a percentage of the invoice total at 20 decimals, then adds that
	 * percentage of each row's per-unit value to its cost, drawing down totalAcrescimo as it goes.
	 * Once the pool cannot cover a row's share, that row gets only the remainder and later rows
	 * get nothing extra. For example, an expense of 10 on a 200 invoice gives 5%, so a row with
	 * unit value 20 gets 1 added (cost 21) and 9 remains. Costs are always rebuilt from
	 * getValorUnitario, so repeated calls replace earlier shares instead of stacking.
	 */
	private void lancarFreteDespesa(BigDecimal valor, BigDecimal valorNota) {
		BigDecimal totalAcrescimo = valor;
		valor = MoneyHelper.dividir(MoneyHelper.multiplicar(valor, MoneyHelper.ONE_HUNDRED), valorNota, 20);
		
		for (AtualizacaoPrecoCustoNotaCompra item : itens) {
			BigDecimal acrescimoItem = BigDecimal.ZERO;
			acrescimoItem = MoneyHelper.dividir(item.getValorUnitario().multiply(valor), MoneyHelper.ONE_HUNDRED, 20);
			if(totalAcrescimo.subtract(acrescimoItem).compareTo(BigDecimal.ZERO) >= 0) {
				item.setCusto(MoneyHelper.somar(item.getValorUnitario(), acrescimoItem));
				totalAcrescimo = MoneyHelper.subtrair(totalAcrescimo, acrescimoItem);
			}else {
				item.setCusto(MoneyHelper.somar(item.getValorUnitario(), totalAcrescimo));
				totalAcrescimo = BigDecimal.ZERO;
			}
			
		}
		
	}

	/**
	 * The suggested price is cost plus the margin percentage, following the formula in the
	 * dialog's legend: cost 10 at margin 30 gives 13. The sale price takes the suggestion only
	 * when the margin is positive and the company preference allows changing sale prices from
	 * purchase invoices. Otherwise it falls back to the product's current sale price, so zero
	 * margin never changes the price.
	 */
	public void calcularPrecoSugeridoVenda(AtualizacaoPrecoCustoNotaCompra item) {
		item.setValorSugerido(MoneyHelper.somarPercentualAoValorDuasCasas(item.getCusto(), item.getMargem(), 5));
		item.setValorVenda(item.getMargem().compareTo(BigDecimal.ZERO) > 0 && !PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoAlterarValorVendaNotaCompra() ? item.getValorSugerido() : item.getItemNotaCompra().getProduto().getValorUnitarioComercial());
	}
	
	/**
	 * Works the other way from calcularPrecoSugeridoVenda: it derives the margin from the row's
	 * cost and the sale price already on the row, so that price must be set first.
	 */
	public void calcularMargemItem(AtualizacaoPrecoCustoNotaCompra item) {
		item.setMargem(MoneyHelper.calcularPercentualLucro(item.getCusto(), item.getValorVenda()));
	}
	
	/**
	 * Spreads the invoice line over the commercial quantity. The line total (unit value times
	 * invoice quantity) is divided by the converted quantity, the whole-line discount per
	 * commercial unit is subtracted, and other per-unit costs are added. For example, 2 boxes at
	 * 60 with factor 12 give 24 units; 120 / 24 = 5, and a discount of 12 is 0.50 per unit,
	 * leaving 4.50 before other costs. The result also becomes the row's unit value, the base
	 * lancarFreteDespesa adds to.
	 */
	private void calcularCustoItem(ItemNotaFiscalEntrada itemNota, AtualizacaoPrecoCustoNotaCompra item) {
		BigDecimal desconto = MoneyHelper.dividir(itemNota.getValorDesconto(), item.getQuantidade());
		item.setCusto(
				MoneyHelper.somar(MoneyHelper.subtrair( 
						MoneyHelper.dividir(MoneyHelper.multiplicar(itemNota.getValorUnitario(), itemNota.getQuantidade()), item.getQuantidade()), desconto), calcularOutrosCustos(itemNota, item.getQuantidade()))); 

		item.setValorUnitario(item.getCusto());
	}
	
	/**
	 * Quantity and cost come from, in order of priority, a conversion factor registered for the
	 * invoice's supplier, the product's own factor, or no conversion. The starting margin comes
	 * from the product's fixed margin: a negative one means it is derived from cost and current
	 * price, and a null one means zero. The bonificação warning is shown at most once, after all
	 * rows are built.
	 */
	private void criarListaItens(List<ItemNotaFiscalEntrada> itens) {
		this.itens = new ArrayList<AtualizacaoPrecoCustoNotaCompra>();
		boolean convertido;
		String msgBonificacao = "";
		for (ItemNotaFiscalEntrada itemNota : itens) {
			convertido = false;
			AtualizacaoPrecoCustoNotaCompra item = new AtualizacaoPrecoCustoNotaCompra();
			item.setItemNotaCompra(itemNota);
			if(itemNota.getProduto().getListaFatoresConversao() != null && !itemNota.getProduto().getListaFatoresConversao().isEmpty()) {
				// A factor applies when its supplier equals the invoice's supplier or has the same
				// CPF/CNPJ, and the factor is positive. The loop does not stop on a match, so when
				// several factors match, the last one in the list sets quantity and cost.
				for (FatorConversaoFornecedor fator : itemNota.getProduto().getListaFatoresConversao()) {		
					if((fator.getFornecedor().equals(itemNota.getNotaFiscalEntrada().getFornecedor()) || fator.getFornecedor().getCpfCnpj().equals(itemNota.getNotaFiscalEntrada().getFornecedor().getCpfCnpj())) && (fator.getFatorConversao().compareTo(BigDecimal.ZERO) > 0)) {
						item.setQuantidade(MoneyHelper.multiplicar(itemNota.getQuantidade(), fator.getFatorConversao()));
						calcularCustoItem(itemNota, item);
						convertido = true;
					}
				}
			}
			
			if(!convertido) {
				// The product's own factor is used only when no supplier-specific factor matched.
				if(itemNota.getProduto().getFatorConversao() != null && itemNota.getProduto().getFatorConversao().compareTo(BigDecimal.ZERO) > 0) {
					item.setQuantidade(MoneyHelper.multiplicar(itemNota.getQuantidade(), itemNota.getProduto().getFatorConversao()));
					calcularCustoItem(itemNota, item);
				}else {
					// Without any factor, the commercial quantity equals the invoice quantity, and
					// cost is unit value minus per-unit discount plus other per-unit costs.
					item.setQuantidade(itemNota.getQuantidade());
					BigDecimal desconto = MoneyHelper.dividir(itemNota.getValorDesconto(), itemNota.getQuantidade()); 
					item.setCusto(MoneyHelper.somar(MoneyHelper.subtrair(itemNota.getValorUnitario(), desconto), calcularOutrosCustos(itemNota, item.getQuantidade())));
					// Items with these CFOP codes take the product's stored purchase value as
					// cost, replacing the value computed from the invoice.
					if(item.getItemNotaCompra().getCfop().equals("5910") || item.getItemNotaCompra().getCfop().equals("6910") || item.getItemNotaCompra().getCfop().equals("2910") || item.getItemNotaCompra().getCfop().equals("1910")) {
						item.setCusto(itemNota.getProduto().getValorCompra());
					}
					// The unit value mirrors the cost so that lancarFreteDespesa has a base for
					// adding expense shares.
					item.setValorUnitario(item.getCusto());
				}
			}
			
			BigDecimal margem = BigDecimal.ZERO;
			if(item.getItemNotaCompra().getProduto().getMargemLucroFixa() != null) {
				// A negative fixed margin means the margin is derived from cost and current sale
				// price. This is skipped when cost is zero, which leaves the margin at zero.
				if(item.getItemNotaCompra().getProduto().getMargemLucroFixa().compareTo(BigDecimal.ZERO) < 0) {
					if(item.getCusto().compareTo(BigDecimal.ZERO) != 0) {
						margem = MoneyHelper.calcularPercentualLucro(item.getCusto(), item.getItemNotaCompra().getProduto().getValorUnitarioComercial());
					}
				}else {
					margem = item.getItemNotaCompra().getProduto().getMargemLucroFixa();
				}
			}
			
			// Rows with these CFOP codes get zero margin regardless of product settings, which
			// makes calcularPrecoSugeridoVenda keep the current sale price.
			if(item.getItemNotaCompra().getCfop().equals("5910") || item.getItemNotaCompra().getCfop().equals("6910") || item.getItemNotaCompra().getCfop().equals("2910") || item.getItemNotaCompra().getCfop().equals("1910")) {
				// The message is built only for the first such row, so it appears once however
				// many rows match.
				if(msgBonificacao.isEmpty())
					msgBonificacao = msgBonificacao + "Esta nota possui a finalidade de bonificação, portanto, não será alterada a margem de lucro e nem o valor de venda.\nOBS: Caso precise alterar o valor de venda deverá ser alterado diretamente no cadastro do produto.";
				item.setMargem(BigDecimal.ZERO);
			}else
				item.setMargem(margem);
			calcularPrecoSugeridoVenda(item);
			this.itens.add(item);
		}
		if(!msgBonificacao.isEmpty())
			MessageHelper.openWarning(msgBonificacao);
	}
	
	/**
	 * Returns the extra per-unit cost, rounded to two decimals, from the line's tax and freight
	 * values divided by the commercial quantity at four decimals. ICMS ST, FCP ST, IPI and other
	 * expenses count only when the company preference includes taxes, and freight only when it
	 * includes freight; with both off the result is zero. For example, an IPI of 6 over 24 units
	 * adds 0.25.
	 */
	private BigDecimal calcularOutrosCustos(ItemNotaFiscalEntrada item, BigDecimal quantidade) {
		BigDecimal custo = BigDecimal.ZERO;
		BigDecimal icmsST= BigDecimal.ZERO;
		BigDecimal fcpST= BigDecimal.ZERO;
		BigDecimal ipi = BigDecimal.ZERO;
		BigDecimal outrasDespesas = BigDecimal.ZERO;
		BigDecimal frete = BigDecimal.ZERO;
		// o ICMS ST do item só é considerado quando a nota possui valor de ICMS ST
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isIncluirImpostosNotaCompra()){
			
			icmsST = item.getNotaFiscalEntrada().getValorIcmsST().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : MoneyHelper.dividir(item.getValorIcmsSt(), quantidade, 4);
			fcpST = MoneyHelper.dividir(item.getValorFCPST(), quantidade, 4);
			ipi = MoneyHelper.dividir(item.getValorIpi(), quantidade, 4);
			outrasDespesas = MoneyHelper.dividir(item.getValorOutrasDespesas(), quantidade, 4);
		} 
		
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isIncluirFreteNotaCompra())
			frete = MoneyHelper.dividir(item.getValorFrete(), quantidade, 4);
		
		return MoneyHelper.arredondarDuasCasas(custo.add(ipi).add(icmsST).add(frete).add(outrasDespesas).add(fcpST));
	}
}
