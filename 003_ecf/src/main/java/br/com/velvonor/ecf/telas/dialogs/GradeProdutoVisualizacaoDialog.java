/*
 * Shows a product's grade read-only and lets the user pick which stock quantity the grade
 * displays: available, reserved or total. The constructor builds the shared GradeCompositeGeneric
 * from the in-memory grade when the product has no id, or from a copy reloaded by grade id when it
 * has one. createDialogArea lays out a header with the product description, the grade title and
 * three radio buttons, then draws the grade below it. Each radio stores its choice in
 * tipoQuantidadeEstoque and asks the same composite to redraw inside the stored area. Cancel and
 * the window's close button revert pending entity changes before closing, while OK only closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.services.GradeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColunaRegistro;
import br.com.velvonor.ecf.telas.dialogs.cadastros.GradeCompositeGeneric;
import br.com.velvonor.ecf.telas.dialogs.cadastros.GradeCompositeGeneric.TipoQuantidadeEstoqueItemGradeEnum;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class GradeProdutoVisualizacaoDialog extends VelvonorDialog {

	/**
	 * One toolkit per dialog, built on the default display, adapts every header widget so the
	 * labels, texts and radios share the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ProdutoViewModel viewModel;
	private Composite area;
	private List<ItemGradeProdutoColunaRegistro> itensRegistro;
	/**
	 * Starts as available stock, matching the radio preselected in createDialogArea and the mode
	 * the grid is first drawn with.
	 */
	private TipoQuantidadeEstoqueItemGradeEnum tipoQuantidadeEstoque = TipoQuantidadeEstoqueItemGradeEnum.ESTOQUE_DISPONIVEL;
	private GradeCompositeGeneric compositeGrade;
	
	public GradeProdutoVisualizacaoDialog(ProdutoViewModel viewModel) {
		this.viewModel = viewModel;
		this.itensRegistro = Lists.newArrayList();		
		// A null product id means the product is not persisted yet, so its in-memory grade is
		// shown; otherwise a fresh copy is fetched through the service. Both branches require
		// getProduto() and getGradeProduto() to be non-null. The composite is only built here and
		// is not drawn until createDialogArea calls criaCompositePrincipal.
		this.compositeGrade = new GradeCompositeGeneric((viewModel.getProduto().getId() == null) ? viewModel.getProduto().getGradeProduto() : new GradeProdutoService().find(viewModel.getProduto().getGradeProduto().getId()), tipoQuantidadeEstoque);
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.SYSTEM_MODAL);
	}

	/**
	 * Loads a new instance by id through ProdutoService and returns it, leaving viewModel and its
	 * product unchanged.
	 */
	public Produto refreshProduto(Produto prod) {
		return new ProdutoService().find(prod.getId());
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected Control createDialogArea(Composite parent) {
		// Kept in a field because the radio listeners pass this same container to atualizarGrade
		// when they redraw the grid later.
		area = (Composite) super.createDialogArea(parent);
		final String segoeUI = "Segoe UI";
		
		final Composite composite = formToolkit.createComposite(area, SWT.NONE);
		composite.setFont(SWTResourceManager.getFont(segoeUI, 9, SWT.BOLD));
		formToolkit.paintBordersFor(composite);		
		// Three columns hold a label, a read-only text and the stock section; the section spans
		// two rows, so the Produto and Grade rows share it on the right.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		final Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		
		final Text txtProduto = new Text(composite, SWT.BORDER);
		txtProduto.setEditable(false);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtProduto, true, true);
		txtProduto.setText(viewModel.getProduto().getDescricao());
		
		final Section sctnExibicaoQuantidadeEstoque = formToolkit.createSection(composite, Section.TITLE_BAR);
		// A vertical span of 2 lets the section sit beside both header rows instead of pushing the
		// Grade row down.
		sctnExibicaoQuantidadeEstoque.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnExibicaoQuantidadeEstoque);
		sctnExibicaoQuantidadeEstoque.setText("Exibição da quantidade em estoque");
		
		final Composite compositeExibicaoQuantidadEstoque = formToolkit.createComposite(sctnExibicaoQuantidadeEstoque, SWT.NONE);
		formToolkit.paintBordersFor(compositeExibicaoQuantidadEstoque);
		sctnExibicaoQuantidadeEstoque.setClient(compositeExibicaoQuantidadEstoque);
		compositeExibicaoQuantidadEstoque.setLayout(new GridLayout(3, false));
		
		final Button btnEstoqueDisponvel = new Button(compositeExibicaoQuantidadEstoque, SWT.RADIO);
		formToolkit.adapt(btnEstoqueDisponvel, true, true);
		btnEstoqueDisponvel.setText("Estoque disponível");
		// Only this radio starts selected, so the initial selection agrees with the
		// ESTOQUE_DISPONIVEL default.
		btnEstoqueDisponvel.setSelection(true);
		
		btnEstoqueDisponvel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipoQuantidadeEstoque = TipoQuantidadeEstoqueItemGradeEnum.ESTOQUE_DISPONIVEL;
				// Each radio reloads a saved product's grade from the service before redrawing, so switching
				// filters also picks up stock changes made since the dialog opened. SWT also fires
				// widgetSelected on the radio being deselected, so one click can trigger two
				// reloads.
				compositeGrade.atualizarGrade(area, (viewModel.getProduto().getId() == null) ? viewModel.getProduto().getGradeProduto() : new GradeProdutoService().find(viewModel.getProduto().getGradeProduto().getId()), tipoQuantidadeEstoque);
			}
		});
		
		final Button btnEstoqueReservado = new Button(compositeExibicaoQuantidadEstoque, SWT.RADIO);
		formToolkit.adapt(btnEstoqueReservado, true, true);
		btnEstoqueReservado.setText("Estoque reservado");
		
		btnEstoqueReservado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same steps as the available-stock listener, only with the reserved-stock mode.
				tipoQuantidadeEstoque = TipoQuantidadeEstoqueItemGradeEnum.ESTOQUE_RESERVADO;
				compositeGrade.atualizarGrade(area, (viewModel.getProduto().getId() == null) ? viewModel.getProduto().getGradeProduto() : new GradeProdutoService().find(viewModel.getProduto().getGradeProduto().getId()), tipoQuantidadeEstoque);
			}
		});

		final Button btnEstoqueTotal = new Button(compositeExibicaoQuantidadEstoque, SWT.RADIO);
		formToolkit.adapt(btnEstoqueTotal, true, true);
		btnEstoqueTotal.setText("Estoque total");
		
		btnEstoqueTotal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same steps again, with the total-stock mode.
				tipoQuantidadeEstoque = TipoQuantidadeEstoqueItemGradeEnum.ESTOQUE_TOTAL;
				compositeGrade.atualizarGrade(area, (viewModel.getProduto().getId() == null) ? viewModel.getProduto().getGradeProduto() : new GradeProdutoService().find(viewModel.getProduto().getGradeProduto().getId()), tipoQuantidadeEstoque);
			}
		});
			
		final Label lblGrade = new Label(composite, SWT.NONE);
		lblGrade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblGrade, true, true);
		lblGrade.setText("Grade");
		
		final Text txtGrade = new Text(composite, SWT.BORDER);
		txtGrade.setEditable(false);
		final GridData gdTxtGrade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// A fixed width hint of 220 keeps the grade title box from stretching, because this cell
		// does not grab extra horizontal space.
		gdTxtGrade.widthHint = 220;
		txtGrade.setLayoutData(gdTxtGrade);
		formToolkit.adapt(txtGrade, true, true);
		// Requires the grade product to have a grade; a null grade here would fail while the
		// dialog is being built.
		txtGrade.setText(viewModel.getProduto().getGradeProduto().getGrade().getTitulo());
		
		// Added after the header composite, so the grid appears below it inside area.
		compositeGrade.criaCompositePrincipal(area);
		
		// The header is laid out recursively first, then area is laid out so the grid is placed
		// after the header sizes are known.
		composite.layout(true, true);
		area.layout(true);
		return area;
	}
	
	public List<ItemGradeProdutoColunaRegistro> getItensRegistro() {
		return itensRegistro;
	}
	
	public void setItensRegistro(List<ItemGradeProdutoColunaRegistro> itensRegistro) {
		this.itensRegistro = itensRegistro;
	}
	
	@Override
	protected void okPressed() {
		// Calls close directly, so unlike cancel and window close, no revertChanges runs on this
		// path.
		super.close();
	}
	
	@Override
	protected void cancelPressed() {
		// Pending entity changes are discarded before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}
	
	@Override
	protected void handleShellCloseEvent() {
		// The window's close button does not pass through cancelPressed, so the revert is repeated
		// here.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed 800 by 600 starting size; the shell style allows resizing and maximising.
		return new Point(800, 600);
	}
	
	@Override
	public String getTitleDialog() {
		return "Grade de produto";
	}
	
	@Override
	public String getMessageDialog() {
		return "Visualização dos itens da grade do produto. Utilize os filtros para visualizações diferentes";
	}
	
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("grade/grade32.png");
	}
}
