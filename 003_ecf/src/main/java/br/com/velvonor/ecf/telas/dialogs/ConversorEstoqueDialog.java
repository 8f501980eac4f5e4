/*
 * Moves stock from one product to another: a quantity leaves a source product and a quantity
 * arrives at a destination product, and each side is recorded as a stock movement. On each side
 * the product is chosen either by typing an internal code or EAN and pressing Enter, or through
 * the search button; kit products are refused, and setarProduto fills that side's read-only
 * fields. A key release in either quantity field recomputes the destination's unit cost from the
 * source's purchase price. okPressed validates the form and asks for confirmation, then saves the
 * entry movement, the exit movement and, when the cost changed, a purchase-price history record.
 * It then offers to clear the form for another conversion.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ConversorEstoqueDialog extends VelvonorDialog {
	/**
	 * Movement type codes passed to geraMovimentoEstoque, which only tests for TIPO_SAIDA and
	 * treats every other code as an entry.
	 */
	private static final String TIPO_ENTRADA = "EM";
	private static final String TIPO_SAIDA = "SM";
	private Text txtProdutoSaida;
	private Text txtQuantidadeProdutoSaida;
	private Text txtProdutoEntrada;
	private Text txtQuantidadeProdutoEntrada;
	/**
	 * The chosen destination and source products, set by the Enter and search handlers and reset
	 * to null by limparCampos. okPressed and calcularValorCustoEntrada do nothing useful while
	 * either one is null.
	 */
	private Produto produtoEnt;
	private Produto produtoSaida;
	/**
	 * These service instances live for the whole dialog and are reused by every
	 * geraMovimentoEstoque call. Each call loads its object into them before saving.
	 */
	private ProdutoService produtoService = new ProdutoService();
	private MovimentoEstoqueService movimentoService = new MovimentoEstoqueService();
	private static Logger log = Logger.getLogger(ConversorEstoqueDialog.class);
	/**
	 * Filled from the quantity fields in okPressed just before the movements are generated.
	 * calcularValorCustoEntrada uses its own local variables instead.
	 */
	private BigDecimal quantEnt = new BigDecimal(0);
	private BigDecimal quantSaida = new BigDecimal(0);
	private Text txtDescricaoProdutoEntrada;
	private Text txtUnidadeProdutoEntrada;
	private Text txtDescricaoProdutoSaida;
	private Text txtUnidadeProdutoSaida;
	private Text txtQuantidadeEstoqueSaida;
	private Text txtQuantidadeEstoqueEntrada;
	/**
	 * One toolkit on the default display creates and adapts the widgets of both sections.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCustoProdutoSaida;
	private Text txtCustoProdutoEntrada;

	public ConversorEstoqueDialog() {
		super(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		Section sctnSaida = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnSaida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnSaida);
		sctnSaida.setText("Produto de origem");

		Composite saida = formToolkit.createComposite(sctnSaida, SWT.NONE);
		formToolkit.paintBordersFor(saida);
		sctnSaida.setClient(saida);
		saida.setLayout(new GridLayout(5, false));

		Label lblNewLabel = new Label(saida, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Será feita a operação de SAÍDA da quantidade informada do produto selecionado.");

		Label lblProdutoSaida = new Label(saida, SWT.NONE);
		lblProdutoSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProdutoSaida.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblProdutoSaida, true, true);
		lblProdutoSaida.setText("Produto");
		this.txtProdutoSaida = new Text(saida, SWT.BORDER);
		GridData gdTxtProdutoSaida = new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1);
		gdTxtProdutoSaida.widthHint = 136;
		txtProdutoSaida.setLayoutData(gdTxtProdutoSaida);
		txtProdutoSaida.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter or keypad Enter triggers a lookup. Blank text and an unknown code
				// return without any message, which leaves the previously chosen product in place.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					String codigoInternoOrEAN = String.valueOf(txtProdutoSaida.getText().trim());
					if (codigoInternoOrEAN == null || codigoInternoOrEAN.isEmpty()) return;
					Produto produto = produtoService.findByCodigoInternoOrEAN(codigoInternoOrEAN);
					if (produto == null) return;
					// A kit is rejected with a warning before produtoSaida is assigned, so the
					// earlier selection, if any, stays active.
					if (produto.isKitProduto()) {
						NotifierHelper.notifyWarn("Atenção!", "Não é possível realizar conversor de estoque de kit de produtos.");
						return;
					}
					produtoSaida = produto;
					// Passing true fills the source-side fields. Unlike the search button, this
					// path keeps the typed text, so an EAN stays in the field as typed.
					setarProduto(produto, true);
				}
			}
		});
		txtProdutoSaida.setLayoutData(gdTxtProdutoSaida);
		formToolkit.adapt(txtProdutoSaida, true, true);
		txtProdutoSaida.setToolTipText("Informe o código interno ou EAN e pressione Enter(↵) ou selecione o(s) produto(s) desejado!");

		final Button bntProdutoSaida = new Button(saida, SWT.NONE);
		bntProdutoSaida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = DialogHelper.openProdutoSelectionDialog(false);
				if (produto != null) {
					produtoSaida = produto;
					// The search dialog path writes the product's internal code back into the
					// field, so it matches what the Enter path would look up.
					txtProdutoSaida.setText(produto.getCodigoInterno());
					setarProduto(produto, true);
				}
			}
		});
		bntProdutoSaida.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(bntProdutoSaida, true, true);
		new Label(saida, SWT.NONE);

		Label lblDescricaoProdutoSaida = new Label(saida, SWT.NONE);
		lblDescricaoProdutoSaida.setAlignment(SWT.RIGHT);
		lblDescricaoProdutoSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricaoProdutoSaida.setText("Descrição");

		txtDescricaoProdutoSaida = new Text(saida, SWT.BORDER);
		txtDescricaoProdutoSaida.setEnabled(false);
		txtDescricaoProdutoSaida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		Label lblUnidadeProdutoSaida = new Label(saida, SWT.NONE);
		lblUnidadeProdutoSaida.setAlignment(SWT.RIGHT);
		lblUnidadeProdutoSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUnidadeProdutoSaida.setText("Unidade");

		txtUnidadeProdutoSaida = new Text(saida, SWT.BORDER);
		txtUnidadeProdutoSaida.setEnabled(false);

		Label lblCustoDoProdutounidade = new Label(saida, SWT.RIGHT);
		GridData gdLblCustoDoProdutounidade = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		lblCustoDoProdutounidade.setLayoutData(gdLblCustoDoProdutounidade);
		lblCustoDoProdutounidade.setText("Custo do produto(Unidade)");
		formToolkit.adapt(lblCustoDoProdutounidade, true, true);

		// Shows the source's purchase price for reference only. The cost calculation reads
		// produtoSaida.getValorCompra() directly, not this field.
		txtCustoProdutoSaida = new MoneyTextField(saida, SWT.BORDER, 2);
		txtCustoProdutoSaida.setEnabled(false);
		txtCustoProdutoSaida.setEditable(false);
		txtCustoProdutoSaida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCustoProdutoSaida, true, true);

		Label lblQuantEstoqueSaida = new Label(saida, SWT.NONE);
		lblQuantEstoqueSaida.setAlignment(SWT.RIGHT);
		lblQuantEstoqueSaida.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblQuantEstoqueSaida.setText("Qtnd. em estoque");

		// Holds the product's quantidadeMinima, formatted by setarProduto.
		// calcularValorCustoEntrada treats a non-empty value here as a sign that the product was
		// loaded.
		txtQuantidadeEstoqueSaida = new Text(saida, SWT.BORDER);
		txtQuantidadeEstoqueSaida.setEnabled(false);
		final GridData gd_txtQuantidadeEstoqueSaida = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtQuantidadeEstoqueSaida.widthHint = 65;
		txtQuantidadeEstoqueSaida.setLayoutData(gd_txtQuantidadeEstoqueSaida);

		Label lblQuantidadeProdutoSaida = new Label(saida, SWT.RIGHT);
		lblQuantidadeProdutoSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblQuantidadeProdutoSaida.setText("Quantidade saída");

		txtQuantidadeProdutoSaida = new Text(saida, SWT.BORDER);
		// Every key release recomputes the destination cost, which overwrites any value typed by
		// hand into txtCustoProdutoEntrada.
		txtQuantidadeProdutoSaida.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				calcularValorCustoEntrada();
			}
		});
		GridData gdTxtQuantidadeProdutoSaida = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtQuantidadeProdutoSaida.widthHint = 64;
		txtQuantidadeProdutoSaida.setLayoutData(gdTxtQuantidadeProdutoSaida);

		Section sctnEntrada = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnEntrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnEntrada);
		sctnEntrada.setText("Produto de destino");

		Composite entrada = formToolkit.createComposite(sctnEntrada, SWT.NONE);
		formToolkit.paintBordersFor(entrada);
		sctnEntrada.setClient(entrada);
		entrada.setLayout(new GridLayout(5, false));

		Label lblMensagemENtrada = new Label(entrada, SWT.NONE);
		lblMensagemENtrada.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(lblMensagemENtrada, true, true);
		lblMensagemENtrada.setText("Será feita a operação de ENTRADA da quantidade informada do produto selecionado.");

		Label lblProdutoEntrada = new Label(entrada, SWT.NONE);
		lblProdutoEntrada.setAlignment(SWT.RIGHT);
		lblProdutoEntrada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProdutoEntrada, true, true);
		lblProdutoEntrada.setText("Produto");

		this.txtProdutoEntrada = new Text(entrada, SWT.BORDER);
		GridData gdTxtProdutoEntrada = new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1);
		gdTxtProdutoEntrada.widthHint = 136;
		txtProdutoEntrada.setLayoutData(gdTxtProdutoEntrada);
		formToolkit.adapt(txtProdutoEntrada, true, true);
		// Same lookup as the source side, except that a hit sets produtoEnt and fills the
		// destination-side fields.
		txtProdutoEntrada.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					String codigoInternoOrEAN = String.valueOf(txtProdutoEntrada.getText().trim());
					if (codigoInternoOrEAN == null || codigoInternoOrEAN.isEmpty()) return;
					Produto produto = produtoService.findByCodigoInternoOrEAN(codigoInternoOrEAN);
					if (produto == null) return;
					if (produto.isKitProduto()) {
						NotifierHelper.notifyWarn("Atenção!", "Não é possível realizar conversor de estoque de kit de produtos.");
						return;
					}
					produtoEnt = produto;
					setarProduto(produto, false);
				}
			}
		});
		txtProdutoEntrada.setToolTipText("Informe o código interno ou EAN e pressione Enter(↵) ou selecione o(s) produto(s) desejado!");

		final Button btnProdutoEntrada = new Button(entrada, SWT.NONE);
		btnProdutoEntrada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = DialogHelper.openProdutoSelectionDialog(false);
				if (produto != null) {
					produtoEnt = produto;
					txtProdutoEntrada.setText(produto.getCodigoInterno());
					setarProduto(produto, false);
				}
			}
		});
		btnProdutoEntrada.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnProdutoEntrada, true, true);
		new Label(entrada, SWT.NONE);

		Label lblDescricaoProdutoEntrada = new Label(entrada, SWT.NONE);
		lblDescricaoProdutoEntrada.setAlignment(SWT.RIGHT);
		lblDescricaoProdutoEntrada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricaoProdutoEntrada.setText("Descrição");

		txtDescricaoProdutoEntrada = new Text(entrada, SWT.BORDER);
		txtDescricaoProdutoEntrada.setEnabled(false);
		txtDescricaoProdutoEntrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		Label lblUnidadeProdutoEntrada = new Label(entrada, SWT.NONE);
		lblUnidadeProdutoEntrada.setAlignment(SWT.RIGHT);
		lblUnidadeProdutoEntrada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUnidadeProdutoEntrada.setText("Unidade");

		txtUnidadeProdutoEntrada = new Text(entrada, SWT.BORDER);
		txtUnidadeProdutoEntrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtUnidadeProdutoEntrada.setEnabled(false);

		Label lblCustoDoProdutounidade_1 = new Label(entrada, SWT.RIGHT);
		GridData gdLblCustoDoProdutounidade_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		lblCustoDoProdutounidade_1.setLayoutData(gdLblCustoDoProdutounidade_1);
		lblCustoDoProdutounidade_1.setText("Custo do produto(Unidade)");
		formToolkit.adapt(lblCustoDoProdutounidade_1, true, true);

		// Unlike the source cost field, this one stays editable. okPressed requires it to be
		// non-empty, and gerarHistoricoPrecoCompra parses it.
		txtCustoProdutoEntrada = new MoneyTextField(entrada, SWT.BORDER, 2);
		txtCustoProdutoEntrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCustoProdutoEntrada, true, true);

		Label lblQuantEstoqueEntrada = new Label(entrada, SWT.NONE);
		lblQuantEstoqueEntrada.setAlignment(SWT.RIGHT);
		lblQuantEstoqueEntrada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantEstoqueEntrada.setText("Qtnd. em estoque");

		txtQuantidadeEstoqueEntrada = new Text(entrada, SWT.BORDER);
		txtQuantidadeEstoqueEntrada.setEnabled(false);
		final GridData gd_txtQuantidadeEstoqueEntrada = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtQuantidadeEstoqueEntrada.widthHint = 65;
		txtQuantidadeEstoqueEntrada.setLayoutData(gd_txtQuantidadeEstoqueEntrada);

		Label lblQuantidadeProdutoEntrada = new Label(entrada, SWT.RIGHT);
		GridData gdLblQuantidadeProdutoEntrada = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
		// The label takes its own width: a fixed 106 cut the GTK text to "Quantidade entr".
		gdLblQuantidadeProdutoEntrada.widthHint = SWT.DEFAULT;
		lblQuantidadeProdutoEntrada.setLayoutData(gdLblQuantidadeProdutoEntrada);
		lblQuantidadeProdutoEntrada.setText("Quantidade entrada");

		txtQuantidadeProdutoEntrada = new Text(entrada, SWT.BORDER);
		// Recalculates on every key release, as the source quantity field does, since the cost
		// depends on both quantities.
		txtQuantidadeProdutoEntrada.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				calcularValorCustoEntrada();
			}
		});
		GridData gdTxtQuantidadeProdutoEntrada = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtQuantidadeProdutoEntrada.widthHint = 64;
		txtQuantidadeProdutoEntrada.setLayoutData(gdTxtQuantidadeProdutoEntrada);

		removeDefaultButtonOk();

		return parent;
	}

	// custo unitario de entrada = (quantidade de saida * custo de saida) / quantidade de entrada
	private void calcularValorCustoEntrada() {
		// Both products and both displayed stock fields must be present; the stock fields are
		// filled only by setarProduto.
		if (produtoSaida == null) return;
		if (produtoEnt == null) return;
		if (txtQuantidadeEstoqueSaida.getText().isEmpty()) return;
		if (txtQuantidadeEstoqueEntrada.getText().isEmpty()) return;
		// Example: a source with valorCompra 10.00, quantity out 2 and quantity in 3 gives 20.00 /
		// 3 = 6.666…, which rounds to 6.67 and is shown as "6,67". If either quantity fails to
		// parse, the trace is printed and the cost field keeps its previous text.
		try {
			BigDecimal quantSai = FormatterHelper.parseBigDecimal(txtQuantidadeProdutoSaida.getText());
			BigDecimal quantEnt = FormatterHelper.parseBigDecimal(txtQuantidadeProdutoEntrada.getText());
			// A zero entry quantity returns early, because BigDecimal.divide would otherwise throw
			// ArithmeticException.
			if (quantEnt.compareTo(BigDecimal.ZERO) == 0) return;
			BigDecimal valorTotal = quantSai.multiply(produtoSaida.getValorCompra());
			txtCustoProdutoEntrada.setText(MoneyHelper.arredondarDuasCasas(valorTotal.divide(quantEnt, 2, BigDecimal.ROUND_HALF_DOWN)).toString().replace(".", ","));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * When tipo is true the source side is filled, otherwise the destination side. Choosing a
	 * destination resets its cost to the product's current valorCompra until the next key release
	 * in a quantity field.
	 */
	protected void setarProduto(Produto produto, boolean tipo) {
		if (tipo) {
			this.txtDescricaoProdutoSaida.setText(produto.getDescricao());
			this.txtUnidadeProdutoSaida.setText(produto.getUnidadeMedidaComercial().getSigla());
			this.txtQuantidadeEstoqueSaida.setText(FormatterHelper.formatarValorSemSimbolo(produto.getQuantidadeMinima()));
			this.txtCustoProdutoSaida.setText(MoneyHelper.arredondarDuasCasas(produto.getValorCompra()).toString().replace(".", ","));
			// Focus moves to the quantity field on the source side but to the cost field on the
			// destination side.
			this.txtQuantidadeProdutoSaida.forceFocus();
		} else {
			this.txtDescricaoProdutoEntrada.setText(produto.getDescricao());
			this.txtUnidadeProdutoEntrada.setText(produto.getUnidadeMedidaComercial().getSigla());
			this.txtQuantidadeEstoqueEntrada.setText(FormatterHelper.formatarValorSemSimbolo(produto.getQuantidadeMinima()));
			this.txtCustoProdutoEntrada.setText(MoneyHelper.arredondarDuasCasas(produto.getValorCompra()).toString().replace(".", ","));
			this.txtCustoProdutoEntrada.forceFocus();
		}
	}

	@Override
	protected void okPressed() {
		// Clears any earlier error, then stops at the first failed check with a new message. The
		// checks run in order: products, non-empty quantities, non-empty cost, then quantities
		// above zero.
		this.setErrorMessage(null);
		if (this.produtoEnt == null) {
			this.setErrorMessage("Informe produto de entrada");
			this.txtProdutoSaida.forceFocus();
			return;
		}
		if (this.produtoSaida == null) {
			this.setErrorMessage("Informe produto de saida");
			this.txtProdutoEntrada.forceFocus();
			return;
		}
		if (txtQuantidadeProdutoSaida.getText().isEmpty() || txtQuantidadeProdutoEntrada.getText().isEmpty()) {
			this.setErrorMessage("Informe quantidade para produto de entrada e de saida");
			return;
		}
		if (txtCustoProdutoEntrada.getText().trim().isEmpty()) {
			this.setErrorMessage("Informe custo do produto de entrada");
			this.txtCustoProdutoEntrada.forceFocus();
			return;
		}
		try {
			// A ParseException from these quantities, or from the cost text in
			// gerarHistoricoPrecoCompra, is reported as a wrong quantity and leaves the dialog
			// open.
			this.quantEnt = FormatterHelper.parseBigDecimal(txtQuantidadeProdutoEntrada.getText());
			this.quantSaida = FormatterHelper.parseBigDecimal(txtQuantidadeProdutoSaida.getText());
			if (this.quantEnt.compareTo(BigDecimal.ZERO) <= 0) {
				this.setErrorMessage("Quantidade do produto de entrada deve ser maior que zero");
				this.txtQuantidadeProdutoSaida.forceFocus();
				return;
			}
			if (this.quantSaida.compareTo(BigDecimal.ZERO) <= 0) {
				this.setErrorMessage("Quantidade do produto de saída deve ser maior que zero");
				this.txtQuantidadeProdutoEntrada.forceFocus();
				return;
			}
			// Answering no returns with nothing saved and the form unchanged.
			if (!MessageHelper.openConfirm("Deseja realizar a conversão dos produtos com a quantidade informada?")) { return; }
			// Entry is saved first, then exit, then the price history. The cost text is parsed
			// only in the last step, after both movements have been saved. Any exception other
			// than ParseException, at any of these points, is only logged and notified.
			geraMovimentoEstoque(this.produtoEnt, quantEnt, TIPO_ENTRADA);
			geraMovimentoEstoque(this.produtoSaida, quantSaida, TIPO_SAIDA);
			gerarHistoricoPrecoCompra();
			int confirm = MessageHelper.openQuestionYesNo("Movimentações de estoque realizado com sucesso. \n\nDeseja efetuar mais um lançamento? ");
			// A return value of YES_ID clears the form and keeps the dialog open for another
			// conversion. Any other value closes the dialog.
			if (confirm == IDialogConstants.YES_ID) {
				limparCampos();
				this.txtProdutoSaida.forceFocus();
			} else {
				super.okPressed();
			}
		} catch (ParseException e) {
			setErrorMessage("Quantidade de entrada/saida incorreta");
			return;
		} catch (Exception e) {
			log.error(e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao converter o estoque", e);
		}
	}

	/**
	 * Builds one movement dated now and applies the quantity to two counters. The movement's
	 * quantAtual is derived from buscaEstoqueAnterior, while the product's quantidadeMinima is
	 * adjusted from its own current value.
	 */
	protected void geraMovimentoEstoque(Produto produto, BigDecimal quant, String tipo) {
		MovimentoEstoque movProd = new MovimentoEstoque();
		movProd.setDataMovimentacao(new Date());
		/*
		 * ENTRADA ou SAIDA manual de itens
		 */
		movProd.setTipoMovimento(tipo);
		movProd.setProduto(produto);
		movProd.setQuantidade(quant);
		movProd.setQuantAnterior(this.movimentoService.buscaEstoqueAnterior(produto));
		// saida da quantidade do produto
		if (tipo.equals(TIPO_SAIDA)) {
			movProd.getProduto().setQuantidadeMinima(movProd.getProduto().getQuantidadeMinima().subtract(movProd.getQuantidade()));
			movProd.setQuantAtual(movProd.getQuantAnterior().subtract(movProd.getQuantidade()));
		} else { // entrada da quantidade do produto
			movProd.getProduto().setQuantidadeMinima(movProd.getProduto().getQuantidadeMinima().add(movProd.getQuantidade()));
			movProd.setQuantAtual(movProd.getQuantAnterior().add(movProd.getQuantidade()));
		}
		movProd.setUsuario(UsuarioHelper.getUsuarioLogado());
		movProd.setJustificativa("Conversão de Estoque");

		// Each service is given its object before the parameterless saveOrUpdate, so each setter
		// must stay ahead of its save. A reordering would save whatever object the shared instance
		// held from the previous call.
		this.movimentoService.setMovimentoEstoque(movProd);
		// ajustando produto
		this.produtoService.setProduto(movProd.getProduto());
		// salvando tudo
		this.movimentoService.saveOrUpdate();
		this.produtoService.saveOrUpdate();
	}

	private void gerarHistoricoPrecoCompra() throws ParseException {
		// Dots are removed as thousands separators and the comma becomes the decimal point, so
		// "1.234,56" becomes 1234.56 and "6,67" becomes 6.67. Text that does not parse makes
		// BigDecimal throw NumberFormatException, which okPressed's generic catch handles.
		BigDecimal valorCompra = MoneyHelper.arredondarDuasCasas(new BigDecimal(txtCustoProdutoEntrada.getText().replace(".", "").replace(',', '.')));
		// When the cost equals the product's current purchase price, nothing is recorded and the
		// profit percentage is left as is.
		if (produtoEnt.getValorCompra().compareTo(valorCompra) == 0) return;
		HistoricoPrecoCompraProduto historicoPrecoCompraProduto = new HistoricoPrecoCompraProduto();
		historicoPrecoCompraProduto.setData(new Date());
		historicoPrecoCompraProduto.setEmpresa(EmpresaHelper.getEmpresaLogada());
		historicoPrecoCompraProduto.setProduto(produtoEnt);
		// The quantity is parsed again from the field, so the history record carries the same
		// quantity as the entry movement.
		historicoPrecoCompraProduto.setQuantidade(FormatterHelper.parseBigDecimal(txtQuantidadeProdutoEntrada.getText()));
		historicoPrecoCompraProduto.setValorUnitario(valorCompra);
		new HistoricoPrecoCompraProdutoService().salvar(historicoPrecoCompraProduto);
		// Adds the new record to the in-memory history list and updates valorCompra, so the
		// product saved below carries both.
		produtoEnt.getHistoricoCompra().add(historicoPrecoCompraProduto);
		produtoEnt.setValorCompra(valorCompra);
		BigDecimal percentual = BigDecimal.ZERO;
		// The profit percentage is recomputed from the new purchase price and the sale price only
		// when the sale price exists and the purchase price is above zero; otherwise it is stored
		// as zero.
		if (produtoEnt.getValorCompra() != null && produtoEnt.getValorUnitarioComercial() != null && produtoEnt.getValorCompra().compareTo(BigDecimal.ZERO) > 0) {
			percentual = MoneyHelper.calcularPercentualLucro(produtoEnt.getValorCompra(), produtoEnt.getValorUnitarioComercial());
		}
		produtoEnt.setPercentualLucro(percentual);
		new ProdutoService().saveOrUpdate(produtoEnt);
	}

	/**
	 * Both product references are cleared as well, so new products must be chosen before
	 * validation in okPressed passes again.
	 */
	protected void limparCampos() {
		// Clearing the products as well as the stock fields also makes calcularValorCustoEntrada
		// return early until both products are chosen again.
		this.produtoEnt = null;
		this.produtoSaida = null;
		this.txtProdutoEntrada.setText("");
		this.txtProdutoSaida.setText("");

		this.txtDescricaoProdutoEntrada.setText("");
		this.txtDescricaoProdutoSaida.setText("");

		this.txtQuantidadeEstoqueEntrada.setText("");
		this.txtQuantidadeEstoqueSaida.setText("");

		this.txtQuantidadeProdutoSaida.setText("");
		this.txtQuantidadeProdutoEntrada.setText("");

		this.txtUnidadeProdutoEntrada.setText("");
		this.txtUnidadeProdutoSaida.setText("");

		this.txtCustoProdutoEntrada.setText("");
		this.txtCustoProdutoSaida.setText("");
	}

	@Override
	protected Point getInitialSize() {
		// At 500 pixels wide the GTK font pushes the SAÍDA/ENTRADA lines, and with them the quantity
		// and cost fields, past the right edge.
		return new Point(620, 500);
	}

	@Override
	public String getTitleDialog() {
		return "Conversor de estoque";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione produto de origem e destino para que seja feita a conversão de estoque dos produtos selecionados";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("estoque/conversorEstoque32.png");
	}
}
