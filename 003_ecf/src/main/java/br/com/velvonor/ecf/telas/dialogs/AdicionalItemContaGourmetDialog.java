/*
 * Shows a dialog where the user picks extras and optionals for one product, in two checkbox tables
 * on separate tabs, with running totals below them. The constructor stores the caller's lists and
 * resets every entry to quantity one. createDialogArea builds both tables, binds the lists and
 * fills the totals once. Each check change calls atualizarTotais, which runs
 * atualizarValorSelecionado and then buscaItensSelecionados to rebuild the shared fields
 * adicionaisSelecionados, quantidadeSelecionada and valorTotalSelecionado before writing the
 * labels. okPressed rebuilds the selection once more, so callers read the final list through
 * getAdicionaisSelecionados after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeAdicionalItemContaGourmet;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Title, message and image for the dialog header come from the three getters at the end of the
 * class; initial size is fixed by getInitialSize.
 */
public class AdicionalItemContaGourmetDialog extends VelvonorDialog {

	/**
	 * Used only to log a failed clone of an optional in buscaItensSelecionados.
	 */
	protected Logger log = Logger.getLogger(getClass());
	
	/**
	 * Holds the caller's list reference, not a copy, so the quantity and total resets in
	 * arrumarListaAdicionais and later quantity edits change the caller's objects too.
	 */
	private List<AdicionalProduto> adicionaisDisponiveis = Lists.newArrayList();
	private List<AdicionalProduto> opcionaisDisponiveis = Lists.newArrayList();
	/**
	 * Replaced by a new list on every refresh, with one entry per unit of quantity: checked extras
	 * appear as the same object repeated, and checked optionals appear as separate clones marked
	 * as valueless.
	 */
	private List<AdicionalProduto> adicionaisSelecionados = Lists.newArrayList();
	/**
	 * Stays as shown when the constructor returns early, so the header label still has text.
	 */
	private String descricaoProduto = "Produto não informado!";
	private BigDecimal valorProduto = BigDecimal.ZERO;
    /**
     * Sum of the integer parts of the quantities of all checked rows in both tables.
     */
    private int quantidadeSelecionada = 0;
	/**
	 * Sum of the unit values of the selected units that are charged, not counting the product's
	 * own price.
	 */
	private BigDecimal valorTotalSelecionado = BigDecimal.ZERO;
	private Produto produto;

	private CheckboxTableViewer ctvAdicionais;
	private CheckboxTableViewer ctvOpcionais;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Label lblValorTotal;
	private Label lblTotalQuantidade;
	private Label lblValorSelecionado;

    /**
     * When true, createDialogArea opens on the Opcionais tab instead of Adicionais.
     */
    private boolean isTabOpcional;

	/**
	 * If the description is null or empty, nothing is stored, so the dialog opens with empty
	 * tables, a zero product value, a null produto and the Adicionais tab selected.
	 */
	public AdicionalItemContaGourmetDialog(String descricaoProduto, BigDecimal valorProduto, List<AdicionalProduto> adicionaisDisponiveis, List<AdicionalProduto> opcionaisDisponiveis, Produto produto, boolean isTabOpcional){
		super();
		if (StringUtils.isEmpty(descricaoProduto)){
			return;
		}
		this.descricaoProduto = descricaoProduto;
		this.valorProduto = valorProduto;
		this.adicionaisDisponiveis = adicionaisDisponiveis;
		this.opcionaisDisponiveis = opcionaisDisponiveis;
		this.produto = produto;
        this.isTabOpcional = isTabOpcional;
		// Must run after the lists are assigned; called earlier, it would only walk the empty
		// default lists.
		arrumarListaAdicionais();
	}

	/**
	 * Gives every open a known starting point: each entry gets quantity 1 and a total equal to its
	 * unit value, whatever edits were made to the same objects before.
	 */
	private void arrumarListaAdicionais(){
		for(AdicionalProduto adicional : adicionaisDisponiveis){
			adicional.setValorTotal(adicional.getValor());
			adicional.setQuantidade(BigDecimal.ONE);
		}

		for(AdicionalProduto opcional : opcionaisDisponiveis){
			opcional.setValorTotal(opcional.getValor());
			opcional.setQuantidade(BigDecimal.ONE);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// A four-column grid: the description label and the tab folder span all four columns, and
		// the four total sections below take one column each.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(4, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblDescricaoProduto = new Label(container, SWT.NONE);
		lblDescricaoProduto.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		lblDescricaoProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		lblDescricaoProduto.setText(descricaoProduto);
		
		TabFolder tabFolderParent = new TabFolder(container, SWT.NONE);
		tabFolderParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		
		TabItem tbtmAdicionais = new TabItem(tabFolderParent, SWT.NONE);
		tbtmAdicionais.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/adicionalProduto/adicionalProduto16.png"));
		tbtmAdicionais.setText("Adicionais");
		
		Composite area = formToolkit.createComposite(tabFolderParent, SWT.NONE);
		area.setLayout(new GridLayout(4, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		tbtmAdicionais.setControl(area);

		// Any check change in this table recomputes every total label through the listener below.
		ctvAdicionais = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		Table tableAdicionais = ctvAdicionais.getTable();
		ctvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		ctvAdicionais.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				atualizarTotais();
			}
		});

		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		tableAdicionais.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		tableAdicionais.setTouchEnabled(true);
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);

		// The first column shows no text; with SWT.CHECK the row's checkbox is drawn in the first
		// column, so this narrow column holds only the box.
		TableViewerColumn tvcCheck = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		tvcCheck.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnCheck = tvcCheck.getColumn();
		tblclmnCheck.setWidth(28);
		tblclmnCheck.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));

		TableViewerColumn tvcCodigo = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		// The anonymous sorter supplies the product code as the sort key for this column.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto)o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto)element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(80);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto)o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto)element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(201);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcValor = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A zero unit price is shown when the product registers this extra as optional.
				// Each rendered row calls ProdutoService through validaAdicionalProduto.
				if (validaAdicionalProduto((AdicionalProduto)element, produto)){
					return DecimalFormat.getCurrencyInstance().format(BigDecimal.ZERO);
				}
				return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto)element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setMoveable(true);
		tblclmnValor.setText("Valor unit.");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		// Quantity cells can be edited; the editing support gets both this viewer and this dialog.
		tvcQuantidade.setEditingSupport(new EditarQuantidadeAdicionalItemContaGourmet(ctvAdicionais, this));
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto)element).getQuantidade().toString();
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(60);
		tblclmnQuantidade.setMoveable(true);
		tblclmnQuantidade.setText("Qtde");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null total is shown as zero currency instead of failing to format.
				if(((AdicionalProduto)element).getValorTotal() != null){
					return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto)element).getValorTotal());
				}
				return DecimalFormat.getCurrencyInstance().format(BigDecimal.ZERO);
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(80);
		tblclmnValorTotal.setMoveable(true);
		tblclmnValorTotal.setText("Valor total");
		
		TabItem tbtmOpcionais = new TabItem(tabFolderParent, SWT.NONE);
		tbtmOpcionais.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/adicionalProduto/opcionais16.png"));
		tbtmOpcionais.setText("Opcionais");
		
		Composite area2 = formToolkit.createComposite(tabFolderParent, SWT.NONE);
		area2.setLayout(new GridLayout(4, false));
		area2.setLayoutData(new GridData(GridData.FILL_BOTH));
		tbtmOpcionais.setControl(area2);

		// The optionals table has the same setup as the extras table, and its check changes feed
		// the same totals.
		ctvOpcionais = CheckboxTableViewer.newCheckList(area2, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		Table tableOpcionais = ctvOpcionais.getTable();
		ctvOpcionais.setContentProvider(ArrayContentProvider.getInstance());
		ctvOpcionais.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				atualizarTotais();
			}
		});
		
		tableOpcionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		tableOpcionais.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		tableOpcionais.setTouchEnabled(true);
		tableOpcionais.setLinesVisible(true);
		tableOpcionais.setHeaderVisible(true);

		TableViewerColumn tvcCheck2 = new TableViewerColumn(ctvOpcionais, SWT.NONE);
		tvcCheck2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnCheck2 = tvcCheck2.getColumn();
		tblclmnCheck2.setWidth(28);
		tblclmnCheck2.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));

		TableViewerColumn tvcCodigo2 = new TableViewerColumn(ctvOpcionais, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo2) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto)o).getCodigo();
			}
		};
		tvcCodigo2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto)element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo2 = tvcCodigo2.getColumn();
		tblclmnCodigo2.setWidth(80);
		tblclmnCodigo2.setText("Código");

		TableViewerColumn tvcDescricao2 = new TableViewerColumn(ctvOpcionais, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao2) {
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto)o).getDescricao();
			}
		};
		tvcDescricao2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto)element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao2 = tvcDescricao2.getColumn();
		tblclmnDescricao2.setWidth(201);
		tblclmnDescricao2.setText("Descrição");

		TableViewerColumn tvcValor2 = new TableViewerColumn(ctvOpcionais, SWT.NONE);
		tvcValor2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Optionals always show a zero unit price, whatever the entry holds. This matches
				// buscaItensSelecionados, which marks each selected optional clone as valueless.
				return DecimalFormat.getCurrencyInstance().format(BigDecimal.ZERO);
			}
		});
		TableColumn tblclmnValor2 = tvcValor2.getColumn();
		tblclmnValor2.setWidth(80);
		tblclmnValor2.setMoveable(true);
		tblclmnValor2.setText("Valor unit.");

		TableViewerColumn tvcQuantidade2 = new TableViewerColumn(ctvOpcionais, SWT.NONE);
		tvcQuantidade2.setEditingSupport(new EditarQuantidadeAdicionalItemContaGourmet(ctvOpcionais, this));
		tvcQuantidade2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto)element).getQuantidade().toString();
			}
		});
		TableColumn tblclmnQuantidade2 = tvcQuantidade2.getColumn();
		tblclmnQuantidade2.setWidth(60);
		tblclmnQuantidade2.setMoveable(true);
		tblclmnQuantidade2.setText("Qtde");

		TableViewerColumn tvcValorTotal2 = new TableViewerColumn(ctvOpcionais, SWT.NONE);
		tvcValorTotal2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The total is also always zero for optionals, whatever quantity is entered.
				return DecimalFormat.getCurrencyInstance().format(BigDecimal.ZERO);
			}
		});
		TableColumn tblclmnValorTotal2 = tvcValorTotal2.getColumn();
		tblclmnValorTotal2.setWidth(80);
		tblclmnValorTotal2.setMoveable(true);
		tblclmnValorTotal2.setText("Valor total");
		
		// The four sections are added in order, one grid column each: grand total, item count,
		// product unit price and extras total.
		Section sctnValorTotal = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnValorTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		GridData gdSctnTotalTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTotalTotal.widthHint = 80;
		sctnValorTotal.setLayoutData(gdSctnTotalTotal);
		sctnValorTotal.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnValorTotal);
		sctnValorTotal.setText("VALOR TOTAL");
		
		Composite compositeValorTotal = formToolkit.createComposite(sctnValorTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeValorTotal);
		sctnValorTotal.setClient(compositeValorTotal);
		compositeValorTotal.setLayout(new GridLayout(1, false));
		
		lblValorTotal = new Label(compositeValorTotal, SWT.NONE);
		lblValorTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblValorTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// A placeholder only; atualizarTotais at the end of createDialogArea replaces it using the
		// current locale's currency format.
		lblValorTotal.setText("R$ 0,00");
		formToolkit.adapt(lblValorTotal, true, true);
		
		Section sctnQuantidadeTotal = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnQuantidadeTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnQuantidadeTotal.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdGrpDescontos = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdGrpDescontos.widthHint = 100;
		sctnQuantidadeTotal.setLayoutData(gdGrpDescontos);
		formToolkit.paintBordersFor(sctnQuantidadeTotal);
		sctnQuantidadeTotal.setText("TOTAL ITENS");
		
		Composite compositeQuantidadeTotal = formToolkit.createComposite(sctnQuantidadeTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeQuantidadeTotal);
		sctnQuantidadeTotal.setClient(compositeQuantidadeTotal);
		compositeQuantidadeTotal.setLayout(new GridLayout(1, false));
		
		lblTotalQuantidade = new Label(compositeQuantidadeTotal, SWT.NONE);
		lblTotalQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTotalQuantidade.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotalQuantidade, true, true);
		lblTotalQuantidade.setText("0");
		
		Section sctnValorUnitario = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnValorUnitario.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		GridData gdSctnTotalUnitario = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTotalUnitario.widthHint = 80;
		sctnValorUnitario.setLayoutData(gdSctnTotalUnitario);
		sctnValorUnitario.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnValorUnitario);
		sctnValorUnitario.setText("VALOR UNITÁRIO");
		
		Composite compositeValorUnitario = formToolkit.createComposite(sctnValorUnitario, SWT.NONE);
		formToolkit.paintBordersFor(compositeValorUnitario);
		sctnValorUnitario.setClient(compositeValorUnitario);
		compositeValorUnitario.setLayout(new GridLayout(1, false));
		
		Label lblValorUnitario = new Label(compositeValorUnitario, SWT.NONE);
		lblValorUnitario.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblValorUnitario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The product's unit price is formatted once here and never refreshed, since it does not
		// depend on the selection.
		lblValorUnitario.setText(DecimalFormat.getCurrencyInstance().format(valorProduto));
		formToolkit.adapt(lblValorUnitario, true, true);
		
		Section sctnTotalSelecionado = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTotalSelecionado.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		GridData gdSctnTotalSelecionado = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTotalSelecionado.widthHint = 80;
		sctnTotalSelecionado.setLayoutData(gdSctnTotalSelecionado);
		sctnTotalSelecionado.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalSelecionado);
		sctnTotalSelecionado.setText("TOTAL ADICIONAL");
		
		Composite compositeTotalSelecionado = formToolkit.createComposite(sctnTotalSelecionado, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalSelecionado);
		sctnTotalSelecionado.setClient(compositeTotalSelecionado);
		compositeTotalSelecionado.setLayout(new GridLayout(1, false));
		
		lblValorSelecionado = new Label(compositeTotalSelecionado, SWT.NONE);
		lblValorSelecionado.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblValorSelecionado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorSelecionado.setText("R$ 0,00");
		formToolkit.adapt(lblValorSelecionado, true, true);

		// The inputs are set only after every column exists. atualizarTotais must follow the
		// creation of all total labels, because it writes to them and they would still be null
		// before.
		ctvAdicionais.setInput(adicionaisDisponiveis);
		ctvOpcionais.setInput(opcionaisDisponiveis);
        
        atualizarTotais();

        // Index 1 is the Opcionais tab, the second TabItem added to the folder.
        if(isTabOpcional)
            tabFolderParent.setSelection(1);

        return area;
	}

	/**
	 * Needs createDialogArea to have run, because it writes the labels. Example: product 20.00,
	 * extra A at 3.00 with quantity 2, optional C with quantity 1 gives the selection [A, A, clone
	 * of C]. That makes 3 items, 6.00 in extras and a grand total of 26.00.
	 */
	public void atualizarTotais(){
		atualizarValorSelecionado();
		lblTotalQuantidade.setText(NumberFormat.getInstance().format(quantidadeSelecionada));
		lblValorSelecionado.setText(NumberFormat.getCurrencyInstance().format(valorTotalSelecionado));
		lblValorTotal.setText(NumberFormat.getCurrencyInstance().format(valorProduto.add(valorTotalSelecionado)));
	}

	/**
	 * Adds the unit value getValor once for each repeated entry instead of using getValorTotal, so
	 * quantity counts only through the repetition. Each entry triggers its own ProdutoService
	 * lookup.
	 */
	private void atualizarValorSelecionado(){
		buscaItensSelecionados();
		valorTotalSelecionado = BigDecimal.ZERO;
		for(AdicionalProduto adicional : adicionaisSelecionados){
			// A unit adds its value only if the product does not register it as optional and it is
			// not a valueless optional clone.
			if (!validaAdicionalProduto(adicional, produto) && !adicional.isSemValor()){
				valorTotalSelecionado = valorTotalSelecionado.add(adicional.getValor());
			} else {
				// Units skipped here still count in quantidadeSelecionada but add nothing to the
				// value.
				valorTotalSelecionado = valorTotalSelecionado.add(BigDecimal.ZERO);
			}
		}
	}

    /**
     * Rebuilds the selected list with one entry per unit of quantity; optionals are added as valueless clones.
     */
    protected void buscaItensSelecionados(){
        // A fresh list means a list handed out earlier by getAdicionaisSelecionados keeps its old
        // contents.
        adicionaisSelecionados = Lists.newArrayList();
        quantidadeSelecionada = 0;
        for(Object o : ctvAdicionais.getCheckedElements()){
            AdicionalProduto adicionalProduto = (AdicionalProduto)o;
            // intValue drops any fraction, so a quantity of 2.5 counts as 2 and adds two entries.
            // A zero or negative quantity adds no entries, and a negative one also lowers the
            // count.
            quantidadeSelecionada += adicionalProduto.getQuantidade().intValue();
            for(int k=1;k<=adicionalProduto.getQuantidade().intValue();k++){
                // The same instance is added once per unit, so all copies share one quantity and
                // one total.
                adicionaisSelecionados.add(adicionalProduto);
            }
        }
        for(Object o : ctvOpcionais.getCheckedElements()){
            AdicionalProduto adicionalProduto = (AdicionalProduto)o;
            quantidadeSelecionada += adicionalProduto.getQuantidade().intValue();
            for(int k=1;k<=adicionalProduto.getQuantidade().intValue();k++){
                AdicionalProduto opc;
				try {
					// Each unit is cloned so that setSemValor marks only the copy, not the row
					// object the table still shows. If cloning fails, the unit is logged and left
					// out of the list, but it was already added to quantidadeSelecionada.
					opc = adicionalProduto.clone();
					opc.setSemValor(true);
					adicionaisSelecionados.add(opc);
				} catch (CloneNotSupportedException e) {
                    log.error("Ocorreu um erro ao inserir um adicional/opcional "+e.getMessage(), e);
				}
            }
        }
    }

	/**
	 * Returns true only when one of the control records that ProdutoService returns for this extra
	 * and product refers to an equal extra and is flagged as optional. An empty result returns
	 * false. A new service instance is built on every call.
	 */
	public boolean validaAdicionalProduto(AdicionalProduto adicional, Produto produto){
    	List<AdicionalProdutoControle> listaAdicionaisProduto = new ProdutoService().findAllAdicionalDoProduto(adicional, produto);
    	if (!listaAdicionaisProduto.isEmpty()) {
    		
    		for (AdicionalProdutoControle apc : listaAdicionaisProduto) {
    			if (apc.getAdicional().equals(adicional) && apc.isOpcional()) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }

    @Override
    protected void okPressed() {
        buscaItensSelecionados();
        super.okPressed();
    }
	/**
	 * @return the adicionaisSelecionados
	 */
	public List<AdicionalProduto> getAdicionaisSelecionados() {
		// Holds one entry per unit; optionals appear as clones marked valueless. Before OK, it is
		// the list from the last refresh.
		return adicionaisSelecionados;
	}
	/**
	 * @return the valorTotalSelecionado
	 */
	public BigDecimal getValorTotalSelecionado() {
		// Excludes the product's own price; only the grand-total label adds valorProduto.
		return valorTotalSelecionado;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(580, 460);
	}
	@Override
	public String getTitleDialog() {
		return "Adicional do produto";
	}
	@Override
	public String getMessageDialog() {
		return "Informe o adicional do produto";
	}
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("adicionalProduto/adicionalProduto32.png");
	}
}
