/*
 * Lets the user pick one item from a product's two-axis grid (a row, then a column) and shows that
 * item's stock before the dialog returns it. Each constructor reloads the GradeProduto by id
 * through GradeProdutoService, so the combos are filled from the service's copy, while the Grade
 * (titles and attribute names) comes from the object passed in. createDialogArea builds the
 * widgets. Choosing a row fills the column combo, and choosing a column sets itemColuna, refreshes
 * the stock labels and fills the code field. Typing a code and traversing out of the field looks
 * the item up directly instead. okPressed checks itemColuna before closing, and the caller reads
 * it through getItemColuna.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.GradeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ItemGradeProdutoColunaService;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ItemGradeVendaDialog extends VelvonorDialog {
	/**
	 * Bound to the default Display when the dialog object is created; it adapts and paints borders
	 * for the sections, composites and labels built in createDialogArea.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Grade grade;
	private GradeProduto gradeProduto;
	/**
	 * The dialog's result. It is set by the column-item constructor, by the code lookup or by a
	 * column selection, and cleared to null whenever a row is chosen. okPressed refuses to close
	 * while it is null.
	 */
	private ItemGradeProdutoColuna itemColuna;
	private ItemGradeProdutoColunaService service;
	private Text txtCodigo;
	private ComboViewer cvLinha;
	private ComboViewer cvColuna;
	private Combo comboColuna;
	/**
	 * The available and reserved labels are created only when the logged-in company preference
	 * enables those columns, so they can stay null; atualizarQuantidadeEmEstoque checks for that.
	 * lblEstoqueTotal is always created.
	 */
	private Label lblEstoqueDisponivel;
	private Label lblEstoqueReservado;
	private Label lblEstoqueTotal;
	/**
	 * Defaults to true. Only the two- and three-argument GradeProduto constructors change it; when
	 * false, okPressed accepts an item whose quantity is zero or negative.
	 */
	private boolean validarQuantidade = true;
	/**
	 * When true, the combos list every row and column; when false, they list only the ones
	 * returned by the ...ComEstoque getters.
	 */
	private boolean isProdutoDevolvido = false;

	/**
	 * Create the dialog.
	 * 
	 */
	public ItemGradeVendaDialog() {
		service = new ItemGradeProdutoColunaService();
	}

	/**
	 * Create the dialog.
	 * 
	 * @param gradeProduto
	 * @param validarQuantidade
	 */
	public ItemGradeVendaDialog(GradeProduto gradeProduto, boolean validarQuantidade) {
		service = new ItemGradeProdutoColunaService();
		// The product is fetched again by id, so rows and columns reflect the service's data
		// rather than the caller's instance.
		this.gradeProduto = new GradeProdutoService().find(gradeProduto.getId());
		this.grade = gradeProduto.getGrade();
		this.validarQuantidade = validarQuantidade;
	}

	/**
	 * Create the dialog.
	 * 
	 * @param gradeProduto
	 * @param validarQuantidade
	 * @param isProdutoDevolvido
	 */
	public ItemGradeVendaDialog(GradeProduto gradeProduto, boolean validarQuantidade, boolean isProdutoDevolvido) {
		service = new ItemGradeProdutoColunaService();
		this.gradeProduto = new GradeProdutoService().find(gradeProduto.getId());
		this.grade = gradeProduto.getGrade();
		this.validarQuantidade = validarQuantidade;
		this.isProdutoDevolvido = isProdutoDevolvido;
	}

	/**
	 * Create the dialog.
	 * 
	 * @param gradeProduto
	 */
	public ItemGradeVendaDialog(GradeProduto gradeProduto) {
		service = new ItemGradeProdutoColunaService();
		this.gradeProduto = new GradeProdutoService().find(gradeProduto.getId());
		this.grade = gradeProduto.getGrade();
	}

	/**
	 * Create the dialog.
	 * 
	 * @param itemGradeProduto
	 */
	public ItemGradeVendaDialog(ItemGradeProdutoColuna itemGradeProduto) {
		service = new ItemGradeProdutoColunaService();
		// The id is reached through column → row → GradeProduto. The given item becomes
		// itemColuna, so OK can succeed without any selection being made in the combos.
		this.gradeProduto = new GradeProdutoService().find(itemGradeProduto.getItemGradeLinha().getGradeProduto().getId());
		this.grade = gradeProduto.getGrade();
		this.itemColuna = itemGradeProduto;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		setTituloSection(grade.getTitulo());

		Label lblProduto = new Label(container, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");

		Text txtProduto = new Text(container, SWT.BORDER);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtProduto.setText(gradeProduto.getProduto().getDescricao());
		formToolkit.adapt(txtProduto, true, true);
		txtProduto.setFont(SWTResourceManager.getFont("Arial Black", 9, SWT.NORMAL));
		txtProduto.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		txtProduto.setEditable(false);

		Label lblCodigo = new Label(container, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigo.setText("Código");

		txtCodigo = new Text(container, SWT.BORDER);
		// Runs on any traversal out of the field, such as Tab or Enter. A blank code is ignored.
		// Otherwise itemColuna is replaced by the lookup result within this product, and it
		// becomes null with an error message if nothing matches. The stock labels and combos are
		// not updated here.
		txtCodigo.addTraverseListener(e -> {
			String codigo = txtCodigo.getText();
			if (StringUtils.isNotBlank(codigo)) {
				itemColuna = service.buscarItemCodigo(codigo, gradeProduto.getProduto());
				if (itemColuna == null) {
					setErrorMessage(String.format("Item [%s] não encontrado!", codigo));
				}
			}
		});
		txtCodigo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Section sctnLinha = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnLinha.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLinha);
		sctnLinha.setText(grade.getAtributoLinha().getNome().toUpperCase());
		sctnLinha.setExpanded(true);

		Composite compositeLinha = formToolkit.createComposite(sctnLinha, SWT.NONE);
		formToolkit.paintBordersFor(compositeLinha);
		sctnLinha.setClient(compositeLinha);
		compositeLinha.setLayout(new GridLayout(1, false));

		// Read-only, so the user can only choose one of the listed rows; labels come from each
		// row's attribute description.
		cvLinha = new ComboViewer(compositeLinha, SWT.READ_ONLY);
		cvLinha.setContentProvider(ArrayContentProvider.getInstance());
		cvLinha.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				ItemGradeProdutoLinha valor = (ItemGradeProdutoLinha)element;
				return valor.getAtributoLinha().getDescricao();
			}
		});
		// For example, a row with no column in stock is left out of the list unless
		// isProdutoDevolvido is true.
		if(isProdutoDevolvido){
			cvLinha.setInput(gradeProduto.getLinhas());
		}else{
			cvLinha.setInput(gradeProduto.getLinhasComEstoque());
		}
		Combo comboLinha = cvLinha.getCombo();
		// Each row selection rebuilds the column list and discards any previously chosen column
		// item.
		comboLinha.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				carregarItensColuna();
			}
		});
		comboLinha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblLinha = new Label(sctnLinha, SWT.NONE);
		lblLinha.setText("[Linha]");
		lblLinha.setForeground(sctnLinha.getTitleBarForeground());
		sctnLinha.setTextClient(lblLinha);
		lblLinha.setBackground(sctnLinha.getTitleBarGradientBackground());

		Section sctnColuna = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnColuna.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnColuna);
		sctnColuna.setText(grade.getAtributoColuna().getNome().toUpperCase());
		sctnColuna.setExpanded(true);

		Composite compositeColuna = formToolkit.createComposite(sctnColuna, SWT.NONE);
		formToolkit.paintBordersFor(compositeColuna);
		sctnColuna.setClient(compositeColuna);
		compositeColuna.setLayout(new GridLayout(1, false));

		cvColuna = new ComboViewer(compositeColuna, SWT.READ_ONLY);
		cvColuna.setContentProvider(ArrayContentProvider.getInstance());
		cvColuna.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				ItemGradeProdutoColuna valor = (ItemGradeProdutoColuna)element;
				return valor.getAtributoColuna().getDescricao();
			}
		});
		// Kept as a field so okPressed can move focus back to it when the quantity check fails.
		comboColuna = cvColuna.getCombo();
		// Only a column selection sets itemColuna from the combos; picking a row alone never does.
		comboColuna.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				inserirItemGrade();
			}
		});
		comboColuna.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblColuna = new Label(sctnColuna, SWT.NONE);
		lblColuna.setText("[Coluna]");
		lblColuna.setForeground(sctnLinha.getTitleBarForeground());
		sctnColuna.setTextClient(lblColuna);
		lblColuna.setBackground(sctnColuna.getTitleBarGradientBackground());

		// Starts with three equal columns. If the preference exists and the flag is on, it holds
		// available, reserved and total. If the flag is off, it becomes a single column with only
		// the total. If there is no preference, it keeps three columns but holds only the total
		// section.
		Composite compositeEstoque = new Composite(container, SWT.NONE);
		compositeEstoque.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		compositeEstoque.setLayout(new GridLayout(3, true));

		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null){
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()){
				compositeEstoque.setLayout(new GridLayout(3, true));
				Section sctnQuantidadeDisponivel = formToolkit.createSection(compositeEstoque, Section.TITLE_BAR);
				sctnQuantidadeDisponivel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				formToolkit.paintBordersFor(sctnQuantidadeDisponivel);
				sctnQuantidadeDisponivel.setText("Disponível");
				sctnQuantidadeDisponivel.setExpanded(true);

				Composite compositeQuantidade = formToolkit.createComposite(sctnQuantidadeDisponivel, SWT.NONE);
				formToolkit.paintBordersFor(compositeQuantidade);
				sctnQuantidadeDisponivel.setClient(compositeQuantidade);
				compositeQuantidade.setLayout(new GridLayout(1, false));

				lblEstoqueDisponivel = new Label(compositeQuantidade, SWT.NONE);
				lblEstoqueDisponivel.setAlignment(SWT.CENTER);
				lblEstoqueDisponivel.setFont(SWTResourceManager.getFont("Arial Black", 10, SWT.NORMAL));
				lblEstoqueDisponivel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				formToolkit.adapt(lblEstoqueDisponivel, true, true);
				lblEstoqueDisponivel.setText("-");

				Section sctnQuantidadeReservada = formToolkit.createSection(compositeEstoque, Section.TITLE_BAR);
				sctnQuantidadeReservada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				formToolkit.paintBordersFor(sctnQuantidadeReservada);
				sctnQuantidadeReservada.setText("Reservada");
				sctnQuantidadeReservada.setExpanded(true);

				Composite compositeReservada = formToolkit.createComposite(sctnQuantidadeReservada, SWT.NONE);
				formToolkit.paintBordersFor(compositeReservada);
				sctnQuantidadeReservada.setClient(compositeReservada);
				compositeReservada.setLayout(new GridLayout(1, false));

				lblEstoqueReservado = new Label(compositeReservada, SWT.NONE);
				lblEstoqueReservado.setAlignment(SWT.CENTER);
				lblEstoqueReservado.setFont(SWTResourceManager.getFont("Arial Black", 9, SWT.NORMAL));
				lblEstoqueReservado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				formToolkit.adapt(lblEstoqueReservado, true, true);
				lblEstoqueReservado.setText("-");
			}else{
				compositeEstoque.setLayout(new GridLayout(1, true));
			}
		}

		Section sctnQuantidadeTotal = formToolkit.createSection(compositeEstoque, Section.TITLE_BAR);
		sctnQuantidadeTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnQuantidadeTotal);
		sctnQuantidadeTotal.setText("Estoque total");
		sctnQuantidadeTotal.setExpanded(true);

		Composite compositeQuantidadeTotal = formToolkit.createComposite(sctnQuantidadeTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeQuantidadeTotal);
		sctnQuantidadeTotal.setClient(compositeQuantidadeTotal);
		compositeQuantidadeTotal.setLayout(new GridLayout(1, false));

		lblEstoqueTotal = new Label(compositeQuantidadeTotal, SWT.NONE);
		lblEstoqueTotal.setAlignment(SWT.CENTER);
		lblEstoqueTotal.setFont(SWTResourceManager.getFont("Arial Black", 9, SWT.NORMAL));
		lblEstoqueTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(lblEstoqueTotal, true, true);
		lblEstoqueTotal.setText("-");
		// Two empty labels occupy extra grid cells after the total section. With three columns
		// they complete a second row, and with one column they stack below it.
		new Label(compositeEstoque, SWT.NONE);
		new Label(compositeEstoque, SWT.NONE);

		return area;
	}

	@SuppressWarnings("unchecked")
	private void carregarItensColuna() {
		// If the helper yields null (nothing selected), the method returns before itemColuna or
		// the column combo is touched.
		ItemGradeProdutoLinha linhaSelecionada = (ItemGradeProdutoLinha)SelectionHelper.getObject(cvLinha.getSelection());
		if(linhaSelecionada == null)return;
		// Cleared before the column list is replaced so a column from a previously chosen row
		// cannot be confirmed. The stock labels keep their last values until a new column is
		// picked.
		itemColuna = null;
		// The match uses equals against gradeProduto's full row list, not the combo's own object.
		// If no row matches, the column combo keeps its old input while itemColuna stays null.
		for (ItemGradeProdutoLinha linha : gradeProduto.getLinhas()) {
			if (linha.equals(linhaSelecionada)) {
				if(isProdutoDevolvido){
					cvColuna.setInput(linha.getColunas());
				}else{
					cvColuna.setInput(linha.getColunasComEstoque());
				}
				cvColuna.refresh();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void inserirItemGrade() {
		// Whatever the column combo currently holds replaces itemColuna, including a value that an
		// earlier code lookup had set.
		itemColuna = (ItemGradeProdutoColuna)SelectionHelper.getObject(cvColuna.getSelection());

		if (itemColuna != null) {
			// The labels are refreshed first. The code field is then cleared and refilled only
			// with a non-blank code, so it never keeps the previous item's code.
			this.atualizarQuantidadeEmEstoque();
			txtCodigo.setText("");
			// This mutates the selected domain object itself, so the false value travels with
			// whatever getItemColuna returns.
			itemColuna.setInverterLinhaColunaEtiqueta(false);
			if (StringUtils.isNotBlank(itemColuna.getCodigo())) {
				txtCodigo.setText(itemColuna.getCodigo());
			}

		}
	}

	/**
	 * Requires a non-null itemColuna and an already built dialog area. The optional labels are
	 * skipped when absent or disposed. Numbers use the default-locale NumberFormat, so in a pt-BR
	 * locale a quantity of 12.5 shows as "12,5".
	 */
	private void atualizarQuantidadeEmEstoque() {
		if(lblEstoqueDisponivel != null && !lblEstoqueDisponivel.isDisposed()){
			lblEstoqueDisponivel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
			// Zero or negative availability turns the label red; for example, 0 shows "0" in red.
			if(itemColuna.getQuantidadeDisponivel().compareTo(BigDecimal.ZERO) <= 0){
				lblEstoqueDisponivel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			}
			lblEstoqueDisponivel.setText(NumberFormat.getInstance().format(itemColuna.getQuantidadeDisponivel()));
		}
		if(lblEstoqueReservado != null && !lblEstoqueReservado.isDisposed()){
			// A reserved quantity of 0 (or less) shows "-", and only a positive amount is printed.
			lblEstoqueReservado.setText("-");
			if(itemColuna.getQuantidadeReservada().compareTo(BigDecimal.ZERO) > 0){
				lblEstoqueReservado.setText(NumberFormat.getInstance().format(itemColuna.getQuantidadeReservada()));
			}
		}
		lblEstoqueTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		// The total follows the same rule as availability: black when positive, red at zero or
		// below.
		if(itemColuna.getQuantidade().compareTo(BigDecimal.ZERO) <= 0){
			lblEstoqueTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		}
		lblEstoqueTotal.setText(NumberFormat.getInstance().format(itemColuna.getQuantidade()));
	}

	@Override
	protected void okPressed() {
		// Checks run in order. First, a missing item opens an error box. Next, only when
		// validarQuantidade is set, a total quantity of 0 or less puts a message in the title area
		// and focuses the column combo. In both cases the dialog stays open.
		if(itemColuna == null){
			MessageHelper.openError("Informe a coluna");
			return;
		}else if(this.validarQuantidade && itemColuna.getQuantidade().compareTo(BigDecimal.ZERO) <= 0){
			setErrorMessage("Quantidade insuficiente do item");
			comboColuna.forceFocus();
			return;
		}

		super.okPressed();
	}

	/**
	 * After OK this is the confirmed item. Its value may have come from the constructor, the code
	 * field or the column combo, whichever set it last.
	 */
	public ItemGradeProdutoColuna getItemColuna() {
		return itemColuna;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed width and height in pixels for the dialog's first display.
		return new Point(422, 532);
	}

	@Override
	public String getTitleDialog() {
		return "Item da grade";
	}

	@Override
	public String getMessageDialog() {
		return "Identifique qual é o item da grade a ser vendido";
	}

    @Override 
    public Image getImageDialog() { 
            // The header icon is loaded by path through ResourceManager's plugin image lookup.
            return ResourceManager.getPluginImage("grade/grade32.png"); 
    } 
}
