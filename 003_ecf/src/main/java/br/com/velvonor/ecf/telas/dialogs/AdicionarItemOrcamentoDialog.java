/*
 * Builds a single quote item in an SWT dialog, either a product or a service, depending on whether
 * the constructor received a product. createDialogArea lays out an eight-column grid and then
 * calls adicionarItem, which fills the fields from the given product or from a service picked in a
 * selection dialog. Leaving the code field looks the item up by code instead, and each key release
 * in the quantity field recomputes the discount. okPressed parses the text fields into the shared
 * ItemOrcamento, checks them and closes only when every check passes, after which getItemOrcamento
 * returns that object.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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

public class AdicionarItemOrcamentoDialog extends VelvonorDialog {

	/**
	 * Used only to adapt the discount label and field to the form toolkit's look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * The one item this dialog fills in; the listeners, adicionarItem and okPressed all write into
	 * this same instance.
	 */
	private ItemOrcamento itemOrcamento = new ItemOrcamento();

	private Text txtProduto;
	private Text txtValorProduto;
	private Text txtDescProd;
	private Text txtQtde;
	private MoneyTextField txtDesconto;

	/**
	 * Decimal places from the preferences, used when formatting unit values and quantities and
	 * when creating their MoneyTextFields.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());

	/**
	 * Fixed at construction; every method uses it to choose between the product and the service
	 * path.
	 */
	private boolean isProduto;

	/**
	 * Starts as the constructor's product, is replaced by a successful lookup in the code field,
	 * and is copied into the item by okPressed.
	 */
	private Produto produtoSelecionado;

	public AdicionarItemOrcamentoDialog(Produto produtoSelecionado) {
		super();
		this.produtoSelecionado = produtoSelecionado;
		this.isProduto = produtoSelecionado != null;

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(8, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblE = new Label(container, SWT.NONE);
		lblE.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblE.setText(isProduto ? "Produto" : "Servi\u00e7o");

		txtProduto = new Text(container, SWT.BORDER);
		txtProduto.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				// An empty field skips the lookup, so whatever item was loaded before stays in
				// place.
				if (txtProduto.getText() != null && !txtProduto.getText().isEmpty()) {
					if (isProduto) {
						// The text is passed as typed, while the service path below trims it
						// before parsing.
						Produto p = new ProdutoService().findByCodigoInternoOrEAN(txtProduto.getText());

						if (p != null) {
							itemOrcamento.setProduto(p);
							produtoSelecionado = p;
							// A new product always resets the quantity to 1.
							itemOrcamento.setQuantidade(BigDecimal.ONE);
							txtQtde.setText(FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(itemOrcamento.getQuantidade()));
							txtDescProd.setText(p.getDescricao());
							// Runs before the discount is read back from the item on the next line
							// but one.
							ProdutoHelper.getPromocaoLiquidacao(itemOrcamento);
							txtValorProduto.setText(FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(p.getValorUnitarioComercial()));
							txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(itemOrcamento.getDesconto())));
							setErrorMessage(null);
						} else {
							setErrorMessage("Produto n\u00e3o encontrado");
						}
					} else {
						try {
							// The service code must be a whole number; text such as "12a" makes
							// parseLong throw and is reported by the catch below.
							Servico servico = new ServicoService().findByCodigoServico(Long.parseLong(txtProduto.getText().trim()));

							if (servico != null) {
								// A service lookup always shows a zero discount; the item's own
								// discount is not set here.
								BigDecimal descontoTotal = BigDecimal.ZERO;

								itemOrcamento.setServico(servico);
								txtDescProd.setText(servico.getDescricao());
								txtValorProduto.setText(FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(servico.getValor()));
								txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(descontoTotal)));
								setErrorMessage(null);
								txtQtde.forceFocus();
							} else {
								setErrorMessage("Servi\u00e7o n\u00e3o encontrado");
							}
						} catch (NumberFormatException e1) {
							setErrorMessage("Servi\u00e7o informado \u00e9 inv\u00e1lido");
						}
					}
				}

			}

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting the whole text lets a new code replace the old one as it is typed.
				txtProduto.selectAll();
			}
		});

		GridData gdTxtProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtProduto.widthHint = 90;
		txtProduto.setLayoutData(gdTxtProduto);

		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In product mode this reloads the fields from produtoSelecionado; in service mode
				// it opens the service selection again.
				adicionarItem();
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// The label (1), code field (3) and button (1) take five of the eight columns, so these
		// three empty labels finish the row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblDesc = new Label(container, SWT.NONE);
		lblDesc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDesc.setText("Descri\u00e7\u00e3o");

		txtDescProd = new Text(container, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		// The description can be edited only when the logged-in user's role allows it.
		if (UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoAlterarDescricaoPontoVenda()) {
			txtDescProd.setEnabled(true);
		} else {
			txtDescProd.setEnabled(false);
		}
		// Seven columns plus the label fill the eight-column row.
		GridData gdTxtDescProd = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
		gdTxtDescProd.widthHint = 290;
		gdTxtDescProd.heightHint = 105;

		txtDescProd.setLayoutData(gdTxtDescProd);

		Label lblQuantidade = new Label(container, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");

		txtQtde = new MoneyTextField(container, casasAposVirgulaUnidades);

		txtQtde.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {

				if (txtQtde != null && StringUtils.isNotEmpty(txtQtde.getText())) {
					// Only the comma is swapped, so "2,5" becomes 2.5.
					itemOrcamento.setQuantidade(new BigDecimal(txtQtde.getText().replaceAll(",", ".")));
					// The discount field is disabled whenever getPromocaoLiquidacao returns true,
					// and the discount shown is then refreshed for the new quantity.
					txtDesconto.setEnabled(!ProdutoHelper.getPromocaoLiquidacao(itemOrcamento));
					txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(itemOrcamento.getDesconto())));
				}
			}
		});
		txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtQtde.selectAll();
			}
		});

		GridData gdTxtQtde = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtQtde.widthHint = 59;
		txtQtde.setLayoutData(gdTxtQtde);

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");

		txtValorProduto = new MoneyTextField(container, SWT.BORDER, casasAposVirgulaValorUnitario);

		// The unit value can be edited only when the user's role allows it.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda()) {
			txtValorProduto.setEnabled(true);
		} else {
			txtValorProduto.setEnabled(false);
		}

		// The quantity label (1) and field (1), the value label (1) and this field (3), and the
		// discount label (1) and field (1) make up the eight columns.
		txtValorProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Label lblDesconto = new Label(container, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");

		txtDesconto = new MoneyTextField(container, SWT.BORDER);
		txtDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDesconto, true, true);

		// The tab order puts the data fields first and the search button and description last.
		container.setTabList(new Control[] { txtProduto, txtQtde, txtValorProduto, txtDesconto, btnSelecionar, txtDescProd });

		// Called only after every field exists, because it writes into all of them and may open
		// the service selection dialog.
		adicionarItem();

		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(800, 370);
	}

	@Override
	protected void okPressed() {
		try {

			// Dots are removed as thousands separators and the comma becomes the decimal point:
			// "1.234,56" turns into 1234.56.
			itemOrcamento.setValorItem(new BigDecimal(txtValorProduto.getText().replace(".", "").replace(",", ".")));
			// The deferred-payment value is set to the same unit value.
			itemOrcamento.setValorItemAPrazo(itemOrcamento.getValorItem());
			itemOrcamento.setQuantidade(new BigDecimal(txtQtde.getText().replace(".", "").replace(",", ".")));

			// Anything this throws, other than a NumberFormatException, is shown as text by the
			// last catch.
			validar(itemOrcamento);

			if (isProduto) {
				itemOrcamento.setDescricaoProduto(txtDescProd.getText());
				// The item's product is set to produtoSelecionado, which a lookup by code in the
				// field also updates.
				itemOrcamento.setProduto(produtoSelecionado);

				// Products allow up to 120 characters of description and services up to 5000. The
				// first failing check sets its message and returns, so the dialog stays open.
				if (itemOrcamento.getDescricaoProduto().length() > 120) {
					setErrorMessage("A descri\u00e7\u00e3o do produto n\u00e3o pode ser maior que 120 caracteres");
					return;
				}

				if (itemOrcamento.getDescricaoProduto().isEmpty()) {
					setErrorMessage("A descri\u00e7\u00e3o do produto n\u00e3o pode ser vazia.");
					return;
				}

			} else {
				itemOrcamento.setDescricaoServico(txtDescProd.getText());

				if (itemOrcamento.getDescricaoServico().length() > 5000) {
					setErrorMessage("A descri\u00e7\u00e3o do servi\u00e7o n\u00e3o pode ser maior que 5000 caracteres");
					return;
				}

				if (itemOrcamento.getDescricaoServico().isEmpty()) {
					setErrorMessage("A descri\u00e7\u00e3o do servi\u00e7o n\u00e3o pode ser vazia.");
					return;
				}
			}

			// Must run after the value and quantity are set above, because it multiplies them.
			if (!validarDesconto()) {
				return;
			}

			if (itemOrcamento.getValorItem().equals(BigDecimal.ZERO)) {
				setErrorMessage("O valor do item n\u00e3o pode ser zero.");
				return;
			}

			if (itemOrcamento.getQuantidade().equals(BigDecimal.ZERO)) {
				setErrorMessage("A quantidade n\u00e3o pode ser zero.");
				return;
			}

			setErrorMessage(null);

		} catch (NumberFormatException e) {
			// Covers a parse failure in any of the three fields, including the discount parse
			// inside validarDesconto.
			setErrorMessage("Ocorreu um erro ao validar os valores. Verifique a quantidade, valor unit\u00e1rio e desconto");
			return;
		} catch (Exception e) {
			setErrorMessage(e.toString());
			return;
		}
		// Reached only when every check above passed; this closes the dialog with the OK result.
		super.okPressed();
	}

	/**
	 * Returns the same instance the dialog filled in, so it should be read after OK was pressed.
	 */
	public ItemOrcamento getItemOrcamento() {
		return itemOrcamento;
	}

	@Override
	public String getTitleDialog() {
		return new StringBuilder("Adicionar ").append(isProduto ? "Produto" : "Servi\u00e7o").toString();
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar um item ao or\u00e7amento";
	}

	@Override
	public Image getImageDialog() {
		// The icon follows the same product or service choice as the title.
		return isProduto ? ImageCache.getImage("produto/produto32.png") : ImageCache.getImage("servico/servico32.png");
	}

	/**
	 * Fills the fields from the chosen product or service and resets the quantity to 1. If nothing
	 * is chosen and the item still has no product or service, the dialog closes; once one is
	 * loaded, cancelling keeps the current item.
	 */
	private void adicionarItem() {
		if (isProduto) {
			if (produtoSelecionado != null) {
				itemOrcamento.setProduto(produtoSelecionado);
				itemOrcamento.setQuantidade(BigDecimal.ONE);
				txtQtde.setText(FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(itemOrcamento.getQuantidade()));
				txtDescProd.setText(produtoSelecionado.getDescricao());
				// Same promotion rule as the quantity listener: the discount field is disabled
				// when getPromocaoLiquidacao returns true.
				txtDesconto.setEnabled(!ProdutoHelper.getPromocaoLiquidacao(itemOrcamento));
				txtValorProduto.setText(FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(produtoSelecionado.getValorUnitarioComercial()));
				txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(itemOrcamento.getDesconto())));
				setErrorMessage(null);
				txtQtde.forceFocus();
			} else {
				if (itemOrcamento.getProduto() == null) {
					close();
				}
			}
		} else {
			// Opens a modal selection; a null result means nothing was chosen.
			Servico servico = DialogHelper.openOnlyServicoSelectionDialog();

			if (servico != null) {
				BigDecimal descontoTotal = BigDecimal.ZERO;
				itemOrcamento.setQuantidade(BigDecimal.ONE);
				// Shown with toString, so the quantity appears as "1" without the configured
				// decimal places.
				txtQtde.setText(itemOrcamento.getQuantidade().toString());
				itemOrcamento.setServico(servico);
				txtDescProd.setText(servico.getDescricao());
				txtValorProduto.setText(FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(servico.getValor()));
				txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(descontoTotal)));
				setErrorMessage(null);
				txtQtde.forceFocus();
			} else {
				if (itemOrcamento.getServico() == null) {
					close();
				}
			}
		}
	}

	/**
	 * Parses the discount in the same way as okPressed and compares it with the unit value times
	 * the quantity. For example, with a value of 10,00 and a quantity of 2 the total is 20.00, so
	 * 20,00 is rejected and 19,99 is accepted. It reads both values from the item, so okPressed
	 * sets them first.
	 */
	public boolean validarDesconto() {
		if ((new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."))).compareTo((itemOrcamento.getValorItem().multiply(itemOrcamento.getQuantidade()))) >= 0) {
			setErrorMessage("O valor de desconto n\u00e3o pode ser igual ou maior que o valor do item!");
			return false;
		}

		// Stored rounded to two places with HALF_EVEN, so 1.005 becomes 1.00.
		itemOrcamento.setDesconto(new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", ".")).setScale(2, RoundingMode.HALF_EVEN));
		return true;
	}
}
