/*
 * Shows a dialog where the user picks add-ons for one delivery product, each with a quantity, and
 * sees the resulting totals. The constructor resets every supplied add-on to quantity 1.
 * createDialogArea then builds a checkbox table and four summary panels. Checking a row or editing
 * a quantity goes through atualizarTotais, which rebuilds the selection from the checked rows and
 * refreshes the labels. After OK, callers read the selected add-ons (one entry per unit) and their
 * summed value through the two getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeAdicionalItemDelivery;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class AdicionalItemDeliveryDialog extends VelvonorDialog {
	
	/**
	 * Holds the same AdicionalProduto objects the caller passed in, so the quantity and total
	 * changes made here are visible to the caller.
	 */
	private List<AdicionalProduto> adicionaisDisponiveis = Lists.newArrayList();
	/**
	 * Holds each checked add-on repeated once per unit of its quantity; buscaItensSelecionados
	 * replaces it on every rebuild.
	 */
	private List<AdicionalProduto> adicionaisSelecionados = Lists.newArrayList();
	private String descricaoProduto = "Produto não informado!";
	private BigDecimal valorProduto = BigDecimal.ZERO;
	private int quantidadeSelecionada = 0;
	private BigDecimal valorTotalSelecionado = BigDecimal.ZERO;
	private CheckboxTableViewer ctvAdicionais;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Label lblValorTotal;
	private Label lblTotalQuantidade;
	private Label lblValorSelecionado;
	
	/**
	 * An empty or null description returns before any field is assigned, so the dialog keeps its
	 * placeholder text, a zero product value and an empty list, and the add-ons are not reset.
	 */
	public AdicionalItemDeliveryDialog(String descricaoProduto, BigDecimal valorProduto, List<AdicionalProduto> adicionaisDisponiveis){
		if (StringUtils.isEmpty(descricaoProduto)){
			return;
		}
		
		this.descricaoProduto = descricaoProduto;
		this.valorProduto = valorProduto;
		this.adicionaisDisponiveis = adicionaisDisponiveis;
		
		arrumarListaAdicionais();
	}

	/**
	 * Sets every add-on's quantity to 1 and its line total to its unit value, so the table opens
	 * with single units whatever quantities the objects carried before.
	 */
	private void arrumarListaAdicionais() {
		for (AdicionalProduto adicional : adicionaisDisponiveis){
			adicional.setQuantidade(BigDecimal.ONE);
			adicional.setValorTotal(adicional.getValor());
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Uses four columns so the description and table can span the full width while the four
		// summary panels share the row below, one column each.
		area.setLayout(new GridLayout(4, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblDescricaoProduto = new Label(area, SWT.NONE);
		lblDescricaoProduto.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		lblDescricaoProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		lblDescricaoProduto.setText(descricaoProduto);
		
		// newCheckList places the check box in the first viewer column, which is why the first
		// column added below shows no text.
		ctvAdicionais = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		Table tableAdicionais = ctvAdicionais.getTable();
		ctvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		// Recomputes all totals each time a row is checked or unchecked.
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
		
		// Blank text column, 28 pixels wide, that holds only the row's check box and a flag image
		// in the header.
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
		// Lets the user sort by code when clicking the header; the sorter wires itself to the
		// column when constructed.
		new TableViewerColumnSorter(tvcCodigo) {
			
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto) element).getCodigo().toString();
			}
		});
		
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(80);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProduto) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto) element).getDescricao();
			}
		});
		
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(220);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcValor = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValor());
			}
		});
		
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setMoveable(true);
		tblclmnValor.setText("Valor unit.");
		
		TableViewerColumn tvcQuantidade = new TableViewerColumn(ctvAdicionais, SWT.NONE);
		// The editing support receives this dialog as well as the viewer, so quantity edits have
		// access to the dialog's public methods.
		tvcQuantidade.setEditingSupport(new EditarQuantidadeAdicionalItemDelivery(ctvAdicionais, this));
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto) element).getQuantidade().toString();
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
				// Falls back to the unit value when an add-on has no line total.
				if (((AdicionalProduto) element).getValorTotal() != null) {
					return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValorTotal());
				}
				return DecimalFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValor());
			}
		});
		
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(80);
		tblclmnValorTotal.setMoveable(true);
		tblclmnValorTotal.setText("Valor total");
		
		// Summary panels are Forms sections whose client composites hold one large bold label
		// each.
		Section sctnQuantidadeTotal = formToolkit.createSection(area, Section.TITLE_BAR);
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
		
		Section sctnValorUnitario = formToolkit.createSection(area, Section.TITLE_BAR);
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
		// The product's unit value is fixed for the dialog's life, so it is formatted once and
		// never refreshed.
		lblValorUnitario.setText(DecimalFormat.getCurrencyInstance().format(valorProduto));
		formToolkit.adapt(lblValorUnitario, true, true);
	
		Section sctnTotalSelecionado = formToolkit.createSection(area, Section.TITLE_BAR);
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
		// Placeholder text only; atualizarTotais at the end of createDialogArea overwrites it with
		// the default-locale currency format.
		lblValorSelecionado.setText("R$ 0,00");
		formToolkit.adapt(lblValorSelecionado, true, true);
		
		Section sctnValorTotal = formToolkit.createSection(area, Section.TITLE_BAR);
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
		lblValorTotal.setText("R$ 0,00");
		formToolkit.adapt(lblValorTotal, true, true);
		
		// Input is set after all labels exist, and atualizarTotais runs only after that, because
		// it writes to those label fields and reads the viewer's checked rows.
		ctvAdicionais.setInput(adicionaisDisponiveis);
		
		atualizarTotais();
		
		return area;
	}
	
	/**
	 * Public entry point for refreshing the panels. It must run after createDialogArea, since the
	 * labels are null before then. Example: product 10.00 with one add-on of 2.50 checked at
	 * quantity 3 shows 3 items, 7.50 added and 17.50 total.
	 */
	public void atualizarTotais(){
		atualizarValorSelecionado();
		
		// Atualizar quantidade total de itens
		lblTotalQuantidade.setText(NumberFormat.getInstance().format(quantidadeSelecionada));
		// Atualizar o valor total adicional
		lblValorSelecionado.setText(NumberFormat.getCurrencyInstance().format(valorTotalSelecionado));
		// Atualizar o valor total
		lblValorTotal.setText(NumberFormat.getCurrencyInstance().format(valorProduto.add(valorTotalSelecionado)));
	}

	/**
	 * Gets the add-on sum by adding each entry's unit value rather than its stored line total.
	 * Because the list repeats an add-on once per unit, 2.50 at quantity 3 contributes 2.50 + 2.50
	 * + 2.50 = 7.50.
	 */
	private void atualizarValorSelecionado() {
		buscaItensSelecionados();
		valorTotalSelecionado = BigDecimal.ZERO;
		
		for (AdicionalProduto adicional : adicionaisSelecionados){
			valorTotalSelecionado = valorTotalSelecionado.add(adicional.getValor());
		}
	}

	/**
	 * Rebuilds both the list and the item count from the viewer's current check state, starting
	 * from empty and zero each time.
	 */
	protected void buscaItensSelecionados() {
		adicionaisSelecionados = Lists.newArrayList();
		quantidadeSelecionada = 0;
		for(Object o : ctvAdicionais.getCheckedElements()){
			AdicionalProduto adicionalProduto = (AdicionalProduto) o;
			
			// Quantities are truncated to whole units by intValue, so 2.7 counts as 2 here and in
			// the repetition loop below; a quantity of 0 adds neither count nor entries.
			quantidadeSelecionada += adicionalProduto.getQuantidade().intValue();
			
			// cada unidade da quantidade entra como um item na lista
			for (int i = 1; i <= adicionalProduto.getQuantidade().intValue(); i++){
				adicionaisSelecionados.add(adicionalProduto);
			}
			
		}
	}

	/**
	 * Rebuilds the list from the final check state before the dialog closes. valorTotalSelecionado
	 * is not recomputed here and keeps the value from the last atualizarTotais call.
	 */
	@Override
	protected void okPressed() {
		buscaItensSelecionados();
		super.okPressed();
	}

	/**
	 * Returns the internal list itself, with one entry per selected unit, not one per distinct
	 * add-on.
	 */
	public List<AdicionalProduto> getAdicionaisSelecionados() {
		return adicionaisSelecionados;
	}
	
	/**
	 * Holds the add-on sum only, without the product's own value, as of the latest atualizarTotais
	 * call.
	 */
	public BigDecimal getValorTotalSelecionado(){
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
