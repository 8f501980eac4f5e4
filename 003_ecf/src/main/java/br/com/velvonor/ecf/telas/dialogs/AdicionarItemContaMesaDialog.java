/*
 * Collects one product line for a table bill. The user finds a product by code or EAN (Tab or
 * Enter in the product field) or through a selection dialog, sees its unit price, enters a
 * quantity and a percentage discount, and reads the discounted total. The lookup handlers and the
 * discount field's key listener share the money fields below. Each of them goes through
 * calcularDesconto, which parses the discount and then calls calcularValorFinal to refresh the
 * total. okPressed copies the final value, discount, quantity and current date into the single
 * ItemContaGourmet, which the caller reads with getItemContaMesa after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class AdicionarItemContaMesaDialog extends VelvonorDialog {
	protected DataBindingContext bindingContext;
	private Text txtProduto;
	private Text txtValorProduto;

	/**
	 * One item instance per dialog: both product paths set its product, okPressed fills the rest,
	 * and getItemContaMesa returns this same object.
	 */
	private ItemContaGourmet itemContaMesa = new ItemContaGourmet();

	private Produto produto = null;

	/**
	 * total holds the unit price taken when a product is chosen and is shown when there is no
	 * discount. valorTotal is the base the discount applies to, re-read from the price field on
	 * each discount key release. valorFinal is what okPressed stores. None of them is multiplied
	 * by the quantity.
	 */
	private BigDecimal valorTotal = BigDecimal.ZERO;
	private BigDecimal total = BigDecimal.ZERO;
	/**
	 * Holds a percentage, not an amount.
	 */
	private BigDecimal desconto = BigDecimal.ZERO;
	private BigDecimal valorFinal = BigDecimal.ZERO;

	private Text txtDescProduto;
	private Text txtQtde;
	private MoneyTextField txtDesconto;
	private Text txtValorFinal;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Six columns, which each row fills: the first row is label 1 + product field 2 + button 1
		// + two empty labels = 6.
		container.setLayout(new GridLayout(6, false));

		Label lblProduto = new Label(container, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");

		txtProduto = new Text(container, SWT.BORDER);
		txtProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Lookup runs only on Tab or Enter, and an empty field is skipped so no search is
				// made.
				if (e.character == SWT.TAB || e.character == SWT.CR) {
					if (txtProduto.getText() == null || txtProduto.getText().isEmpty()) {
						return;
					}
					produto = new ProdutoService().findByCodigoInternoOrEAN(txtProduto.getText());
					if (produto != null) {
						itemContaMesa.setProduto(produto);
						txtDescProduto.setText(produto.getDescricao());
						// Shows the unit price with a comma decimal, so 12.50 becomes "12,50",
						// which the discount listener turns back into 12.50.
						txtValorProduto.setText(produto.getValorUnitarioComercial().toString().replace(".", ","));
						txtQtde.setText("1");
						total = produto.getValorUnitarioComercial();
						valorTotal = total;
						valorFinal = total;
						// Reapplies any discount already typed to the new price before focus moves
						// to the quantity.
						calcularDesconto();
						setErrorMessage(null);
						txtQtde.forceFocus();
					} else {
						setErrorMessage("Produto não encontrado");
					}
				}
			}
		});
		GridData gd_txtProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtProduto.widthHint = 82;
		txtProduto.setLayoutData(gd_txtProduto);

		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the code lookup, this path leaves the quantity text and the focus
				// unchanged.
				produto = DialogHelper.openProdutoSelectionDialog(true);
				if (produto != null) {
					itemContaMesa.setProduto(produto);
					txtDescProduto.setText(produto.getDescricao());
					txtValorProduto.setText(produto.getValorUnitarioComercial().toString().replace(".", ","));
					total = produto.getValorUnitarioComercial();
					valorTotal = total;
					valorFinal = total;
					calcularDesconto();
					setErrorMessage(null);
				}
			}
		});
		btnSelecionar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));

		// Fillers for the last two grid cells of the first row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblDescrição = new Label(container, SWT.NONE);
		lblDescrição.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		lblDescrição.setText("Descrição");

		txtDescProduto = new Text(container, SWT.BORDER);
		GridData gd_txtDescProduto = new GridData(SWT.FILL, SWT.CENTER, false, true, 5, 1);
		gd_txtDescProduto.widthHint = 296;
		txtDescProduto.setLayoutData(gd_txtDescProduto);

		Label lblQuantidade = new Label(container, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");

		txtQtde = new Text(container, SWT.BORDER);
		GridData gd_txtQtde = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtQtde.widthHint = 53;
		txtQtde.setLayoutData(gd_txtQtde);

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");

		txtValorProduto = new MoneyTextField(container, SWT.BORDER);
		// Read-only, so the price comes only from the chosen product.
		txtValorProduto.setEditable(false);
		GridData gd_txtValorProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorProduto.widthHint = 60;
		txtValorProduto.setLayoutData(gd_txtValorProduto);

		Label lblDesconto = new Label(container, SWT.NONE);
		lblDesconto.setAlignment(SWT.RIGHT);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDesconto.setText("Desconto");

		txtDesconto = new MoneyTextField(container, SWT.BORDER);
		txtDesconto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Strips "." grouping and swaps "," for ".", so "1.234,50" parses as 1234.50. It
				// runs on every key release, so the total follows the discount as it is typed.
				valorTotal = new BigDecimal(txtValorProduto.getText().replace(".", "").replace(",", "."));
				calcularDesconto();
			}
		});
		GridData gd_txtDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDesconto.widthHint = 60;
		txtDesconto.setLayoutData(gd_txtDesconto);
		NumberFormat formatter = DecimalFormat.getInstance();
		formatter.setMinimumFractionDigits(2);
		// Shows the starting zero discount with two decimals in the default locale's number
		// format.
		txtDesconto.setText(formatter.format(desconto));

		Label lblTotalR = new Label(container, SWT.NONE);
		lblTotalR.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblTotalR.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalR.setText("Total R$:");

		txtValorFinal = new Text(container, SWT.NONE);
		txtValorFinal.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		txtValorFinal.setEditable(false);
		txtValorFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtValorFinal, true, true);

		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		// Fills the total with zero currency before any product is chosen.
		calcularValorFinal();
		removeDefaultButtonOk();
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(420, 303);
	}

	@Override
	protected void okPressed() {
		try {
			// An empty quantity or price keeps the dialog open with a warning and stores nothing.
			if (txtQtde.getText().trim().isEmpty()) {
				NotifierHelper.notifyWarn("Atenção!", "Informe a quantidade!");
				return;
			}

			if (txtValorProduto.getText().trim().isEmpty()) {
				NotifierHelper.notifyWarn("Atenção!", "Informe o valor!");
				return;
			}
			// Value and discount are stored before the quantity is parsed. A quantity that fails
			// to parse therefore leaves them already set on the item while the dialog stays open
			// with an error.
			itemContaMesa.setValorItem(valorFinal);
			itemContaMesa.setDesconto(this.desconto);
			itemContaMesa.setQuantidade(new BigDecimal(txtQtde.getText()));
			setErrorMessage(null);
			itemContaMesa.setDataInclusao(new Date());
		} catch (NumberFormatException e) {
			setErrorMessage("Ocorreu um erro ao validar os valores. Verifique a quantidade e o preço");
			return;
		} catch (Exception e) {
			setErrorMessage(e.toString());
			return;
		}
		// Reached only when every field was stored, so the dialog closes with a complete item.
		super.okPressed();
	}

	/**
	 * Returns the item filled in okPressed; before OK it may hold only a product.
	 */
	public ItemContaGourmet getItemContaMesa() {
		return itemContaMesa;
	}

	private void calcularValorFinal() {
		if (desconto.compareTo(BigDecimal.ZERO) > 0) {
			// valorTotal 20.00 with desconto 10 gives 20.00 − 20.00×10/100 = 18.00. Dividing by
			// 100 always terminates, so no rounding mode is needed.
			valorFinal = valorTotal.subtract(valorTotal.multiply(desconto).divide(new BigDecimal(100)));
			txtValorFinal.setText(NumberFormat.getCurrencyInstance().format(valorFinal));
		} else {
			// With a zero or negative discount the total reverts to the chosen unit price, not to
			// valorTotal.
			valorFinal = total;
			txtValorFinal.setText(NumberFormat.getCurrencyInstance().format(total));
		}
	}

	protected void calcularDesconto() {
		try {
			String text = txtDesconto.getText();
			// An empty discount field counts as 0%, which falls back to the undiscounted price.
			if (text == null || text.isEmpty()) {
				text = "0";
			}
			desconto = new BigDecimal(text.replace(",", "."));
			calcularValorFinal();
		} catch (NumberFormatException e) {
			System.err.println(e.getMessage());
		}
	}

	@Override
	public String getTitleDialog() {
		return "Adicionar produto";
	}

	@Override
	public String getMessageDialog() {
		return "Adicone um produto a conta";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/produto/produto32.png");
	}
}
