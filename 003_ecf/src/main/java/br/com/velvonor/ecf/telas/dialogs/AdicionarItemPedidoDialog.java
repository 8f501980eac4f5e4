/*
 * An SWT/JFace dialog that builds one order item, either a product or a service, and returns it
 * through getItemPedido. The constructors fix the mode and the decimal places before
 * createDialogArea builds a ten-column form. Typing a code and leaving the field looks up the
 * product or service and fills the form. Otherwise the product selector opens, either on creation
 * or from the search button. Edits land in a single shared ItemPedido. okPressed parses the text
 * fields into that item, applies the discount and rejects invalid input, keeping the dialog open
 * until every check passes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class AdicionarItemPedidoDialog extends VelvonorDialog {

	/**
	 * Used only to restyle some widgets through adapt(control, true, true); the layout and
	 * listeners do not depend on it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtProduto;
	private Text txtValorProduto;
	/**
	 * The one item this dialog fills and hands back; the listeners, adicionarItemPedido and
	 * okPressed all write into this same instance.
	 */
	private ItemPedido itemPedido = new ItemPedido();
	private Text txtDescProd;
	private Text txtLocalizacaoProd;
	private Text txtQtde;
	private Text txtDesconto;
	private boolean isProduto;
	/**
	 * A product passed in by the caller; when it is non-null, adicionarItem reuses it instead of
	 * opening the product selector.
	 */
	private Produto produto;
	/**
	 * Both counts must be set before createDialogArea runs, because the MoneyTextField widgets
	 * receive them when they are constructed.
	 */
	private Integer quantidadeCasasDecimais;
	private Integer valorCasasDecimais;
	private Button btnRadioDescontoReais;
	private Button btnRadioDescontoPercentual;
	private Text txtNaturezaOperacao;
	private Button btnSelecionarNatureza;
	private Button btnLimparCfop;
	/**
	 * Holds the unit price text captured when the price field gains focus, so a refused password
	 * can put it back.
	 */
	private String valorAnterior = "";

	/* Construtor de Produto */
	public AdicionarItemPedidoDialog(Produto produto, CFOP naturezaPedido) {
		// The order's CFOP is stored on the item before the widgets exist, so createDialogArea can
		// show it in the CFOP field.
		super(true);
		this.produto = produto;
		this.isProduto = true;
		this.itemPedido.setNatureza(naturezaPedido);
		atualizarQuantidadeCasasDecimais();
	}

	/* Construtor de Servico */
	public AdicionarItemPedidoDialog(Boolean isServico) {
		super(true);
		// In this constructor produto stays null and isProduto is the negation of the argument, so
		// passing false gives a product dialog that opens the selector.
		this.isProduto = !isServico;
		atualizarQuantidadeCasasDecimais();
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// The spans on each row add up to ten columns. For example, the first row is label 1 +
		// code 3 + button 1 + label 1 + quantity 4.
		GridLayout gridLayout = new GridLayout(10, false);
		container.setLayout(gridLayout);

		Label lblItem = new Label(container, SWT.NONE);
		lblItem.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblItem.setText(isProduto ? "Produto" : "Serviço");
		this.txtProduto = new Text(container, SWT.BORDER);
		this.txtProduto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty code does nothing, so tabbing through the field leaves the current item
				// untouched.
				if (txtProduto.getText() != null && !txtProduto.getText().isEmpty()) {
					if (isProduto) {
						ProdutoService produtoService = new ProdutoService();
						// Unlike the selector path, this lookup sets no valorPrazo and does not
						// reset the discount; the discount shown is whatever the item already
						// holds.
						Produto p = produtoService.findByCodigoInternoOrEAN(txtProduto.getText());
						if (p != null) {
							itemPedido.setProduto(p);
							itemPedido.setQuantidade(BigDecimal.ONE);
							itemPedido.setMarca(p.getMarca());
							txtQtde.setText(FormatterHelper.getDecimalFormat(quantidadeCasasDecimais)
									.format(itemPedido.getQuantidade()));
							// The discount field is disabled when ProdutoHelper reports the item
							// as under promotion or liquidation.
							txtDesconto.setEnabled(!ProdutoHelper.getPromocaoLiquidacao(itemPedido));
							txtDescProd.setText(p.getDescricao());
							txtLocalizacaoProd.setText(p.getLocalizacao() != null ? p.getLocalizacao() : "");
							txtValorProduto.setText(
									FormatterHelper.getDecimalFormat(valorCasasDecimais).format(
											p.getValorUnitarioComercial()));
							txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas()
									.format((MoneyHelper.arredondarDuasCasas(itemPedido.getDesconto()))));
							setErrorMessage(null);
							txtQtde.forceFocus();
						} else {
							setErrorMessage("Produto não encontrado");
						}
					} else {
						try {
							ServicoService servicoService = new ServicoService();
							Servico servico = servicoService
									.findByCodigoServico(Long.parseLong(txtProduto.getText().trim()));
							if (servico != null) {
								// Only the fields are filled here; no service is stored on
								// itemPedido, and okPressed later reads the price and description
								// back from the fields.
								BigDecimal descontoTotal = BigDecimal.ZERO;
								txtDescProd.setText(servico.getDescricao());
								txtValorProduto.setText(FormatterHelper.getDecimalFormat(valorCasasDecimais)
										.format(servico.getValor()));
								txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas()
										.format((MoneyHelper.arredondarDuasCasas(descontoTotal))));
								setErrorMessage(null);
								txtQtde.forceFocus();
							} else {
								setErrorMessage("Serviço não encontrado");
							}
						} catch (NumberFormatException e1) {
							setErrorMessage("Serviço informado é inválido");
						}
					}
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting the whole code on focus lets a new code replace the old one by simply
				// typing over it.
				txtProduto.selectAll();
			}
		});
		GridData gd_txtProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_txtProduto.widthHint = 90;
		txtProduto.setLayoutData(gd_txtProduto);
		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The search button reopens the selector, or reloads the preset product when one
				// was passed in.
				adicionarItem();
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblQuantidade = new Label(container, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");

		txtQtde = new MoneyTextField(container, SWT.BORDER, this.quantidadeCasasDecimais);
		txtQtde.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtQtde != null && StringUtils.isNotEmpty(txtQtde.getText())) {
					// Parsed like okPressed: the thousands dots are dropped and the comma becomes
					// the decimal point, so "1.234,50" becomes 1234.50.
					itemPedido.setQuantidade(new BigDecimal(txtQtde.getText().replace(".", "").replace(",", ".")));
					// This rewrites the discount field from the item's stored discount, so a value
					// typed there is replaced with the one last applied.
					atualizarDesconto();
				}
			}
		});

		GridData gd_txtQtde = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gd_txtQtde.widthHint = 59;
		txtQtde.setLayoutData(gd_txtQtde);
		Label lblDesc = new Label(container, SWT.NONE);
		lblDesc.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblDesc.setText("Descrição");

		txtDescProd = new Text(container, SWT.BORDER);
		// Whether the description can be edited depends on the logged-in user's role.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda()) {
			txtDescProd.setEnabled(true);
		} else {
			txtDescProd.setEnabled(false);
		}

		GridData gd_txtDescProd = new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1);
		gd_txtDescProd.widthHint = 303;
		txtDescProd.setLayoutData(gd_txtDescProd);

		Label lblLocalizacao = new Label(container, SWT.NONE);
		lblLocalizacao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblLocalizacao.setText("Localização");

		txtLocalizacaoProd = new Text(container, SWT.BORDER);
		// Read-only here, although okPressed still copies its text back into the product.
		txtLocalizacaoProd.setEditable(false);

		GridData gd_txtLocalizacaoProd = new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1);
		gd_txtLocalizacaoProd.widthHint = 303;
		txtLocalizacaoProd.setLayoutData(gd_txtLocalizacaoProd);

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");
		txtValorProduto = new MoneyTextField(container, SWT.BORDER, this.valorCasasDecimais);
		txtValorProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// Like the description, the unit price can be edited only when the user's role allows it.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda()) {
			txtValorProduto.setEnabled(true);
		} else {
			txtValorProduto.setEnabled(false);
		}
		txtValorProduto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Recorded on every entry, so the restore below goes back to the value shown just
				// before this edit.
				valorAnterior = txtValorProduto.getText();
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Without this check, a refused or cancelled password dialog would keep the typed
				// price. On refusal the price shown before the field was entered is restored, which
				// also works for a service or for a code that no longer resolves to a product.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaAlterarValorPedidoOrdem()) {
					SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_UNITARIO);
					if (dialogSenha.open() != Dialog.OK) {
						txtValorProduto.setText(valorAnterior);
					}
				}
			}
		});
		formToolkit.adapt(txtValorProduto, true, true);

		Label lblDesconto = new Label(container, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");

		this.txtDesconto = new MoneyTextField(container, SWT.BORDER);
		GridData gd_txtDesconto = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_txtDesconto.widthHint = 83;
		txtDesconto.setLayoutData(gd_txtDesconto);
		formToolkit.adapt(txtDesconto, true, true);

		// SWT radio buttons in the same parent are mutually exclusive, so exactly one discount
		// mode is active; reais is the default.
		this.btnRadioDescontoReais = new Button(container, SWT.RADIO);
		this.btnRadioDescontoReais.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(this.btnRadioDescontoReais, true, true);
		this.btnRadioDescontoReais.setText("R$");
		this.btnRadioDescontoReais.setSelection(true);

		this.btnRadioDescontoPercentual = new Button(container, SWT.RADIO);
		formToolkit.adapt(this.btnRadioDescontoPercentual, true, true);
		this.btnRadioDescontoPercentual.setText("%");

		Label lblNatureza = new Label(container, SWT.NONE);
		lblNatureza.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNatureza, true, true);
		lblNatureza.setText("CFOP");

		txtNaturezaOperacao = new Text(container, SWT.BORDER);
		// The CFOP can be set only through the two buttons beside it, never by typing.
		this.txtNaturezaOperacao.setEnabled(false);
		GridData gdtxtNaturezaOperacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1);
		gdtxtNaturezaOperacao.widthHint = 400;
		txtNaturezaOperacao.setLayoutData(gdtxtNaturezaOperacao);
		formToolkit.adapt(txtNaturezaOperacao, true, true);

		btnSelecionarNatureza = new Button(container, SWT.NONE);
		btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the selection was cancelled, and the current CFOP is kept.
				CFOP naturezaOperacao = DialogHelper.openNaturezaCfopSelectionDialog();
				if(naturezaOperacao != null) {
					itemPedido.setNatureza(naturezaOperacao);
					txtNaturezaOperacao.setText(naturezaOperacao.getCodigoDescricao());
				}
			}
		});
		btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(btnSelecionarNatureza, true, true);
		
		btnLimparCfop = new Button(container, SWT.NONE);
		btnLimparCfop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the item's CFOP to null, so okPressed passes on an item with no
				// CFOP unless one is selected again.
				itemPedido.setNatureza(null);
				txtNaturezaOperacao.setText("");
			}
		});
		btnLimparCfop.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCfop.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		
		// Shows the CFOP stored on the item, such as the order's CFOP passed to the product
		// constructor.
		if(itemPedido.getNatureza() != null) {
			txtNaturezaOperacao.setText(itemPedido.getNatureza().getCodigoDescricao());
		}
		
		// This runs after every widget above exists, because adicionarItemPedido writes into the
		// text fields. For a product dialog without a preset product, it opens the product
		// selector right away. If nothing is chosen and no product was set, the dialog closes as
		// cancelled once it is shown.
		this.adicionarItem();
		// Sets the Tab order: code, quantity, price, discount, description, then the search
		// button.
		container.setTabList(new Control[] { this.txtProduto, this.txtQtde, this.txtValorProduto, this.txtDesconto,
				this.txtDescProd, btnSelecionar, this.txtValorProduto });
		
		return container;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, sized for the ten-column form.
		return new Point(459, 347);
	}

	@Override
	protected void okPressed() {
		try {
			// Price and quantity are parsed before the discount check, because validarDesconto
			// multiplies them. For example, "1.234,50" becomes 1234.50.
			itemPedido.setValorItem(
					new BigDecimal(this.txtValorProduto.getText().replace(".", "").replace(",", ".")));
			itemPedido.setQuantidade(
					new BigDecimal(this.txtQtde.getText().replace(".", "").replace(",", ".")));
			itemPedido.setDescricaoProduto(this.txtDescProd.getText());
			// Only a product has a location; a service item never gets a product.
			if (isProduto) {
				itemPedido.getProduto().setLocalizacao(this.txtLocalizacaoProd.getText());
			}

			// A ValidationException thrown here goes to showValidationDialog rather than the
			// message line.
			validar(itemPedido);

			// validarDesconto sets its own error message, so a false result just keeps the dialog
			// open.
			if(!validarDesconto()) return;

			// confere tamanho da descricao
			if (itemPedido.getDescricaoProduto().length() > 120) {
				setErrorMessage("A descrição do produto não pode ser maior que 120 caracteres");
				return;
			}

			if (itemPedido.getDescricaoProduto().isEmpty()) {
				setErrorMessage("A descrição do produto não pode ser vazia.");
				return;
			}

			// compareTo is used instead of equals, so "0,00" parsed with scale 2 still counts as
			// zero.
			if (itemPedido.getValorItem().compareTo(BigDecimal.ZERO) == 0) {
				setErrorMessage("O valor do item não pode ser zero.");
				return;
			}

			if (itemPedido.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
				setErrorMessage("A quantidade não pode ser zero.");
				return;
			}

			setErrorMessage(null);
		} catch (NumberFormatException e) {
			setErrorMessage("Ocorreu um erro ao validar os valores. Verifique a quantidade, valor unitário e desconto");
			this.txtQtde.forceFocus();
			return;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return;
		} catch (Exception e) {
			setErrorMessage(e.toString());
			return;
		}

		// Caso não tenha erros
		super.okPressed();
	}

	/**
	 * The caller reads the item after the dialog closes with OK; after a cancel it may be partly
	 * filled.
	 */
	public ItemPedido getItemPedido() {
		return this.itemPedido;
	}

	@Override
	public String getTitleDialog() {
		// Yields "Adicionar Produto" or "Adicionar Serviço", matching the mode.
		return new StringBuilder("Adicionar ").append((isProduto ? "Produto" : "Serviço")).toString();
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar um item ao pedido";
	}

	@Override
	public Image getImageDialog() {
		return isProduto ? ResourceManager.getPluginImage("produto/produto32.png")
							: ResourceManager.getPluginImage("servico/servico32.png");
	}
	
	private void adicionarItem() {
		// In service mode this does nothing, so the dialog waits for a typed service code.
		if(this.isProduto){
			Produto p;
			if(this.produto == null){
				p = DialogHelper.openProdutoSelectionDialog(true); 
			} else { 
				p = this.produto; 
			}
			adicionarItemPedido(p);
		} 
	}

	private void adicionarItemPedido(Produto p) {
		if (p != null) {
			this.itemPedido.setProduto(p);
			this.itemPedido.setMarca(p.getMarca());
			this.itemPedido.setQuantidade(BigDecimal.ONE);
			// The deferred price falls back to the commercial unit price when the product has
			// none.
			this.itemPedido.setValorPrazo(p.getValorAPrazo() != null ? p.getValorAPrazo() : p.getValorUnitarioComercial());
			// The discount is reset to zero before atualizarDesconto, so a newly chosen product
			// never inherits the previous one's discount.
			this.itemPedido.setDesconto(BigDecimal.ZERO);
			atualizarDesconto();
			txtProduto.setText(p.getCodigoInterno());
			txtDescProd.setText(p.getDescricao());
			txtLocalizacaoProd.setText(p.getLocalizacao() != null ? p.getLocalizacao() : "");
			txtValorProduto.setText(FormatterHelper.getDecimalFormat(valorCasasDecimais)
					.format(p.getValorUnitarioComercial()));

			setErrorMessage(null);
			// Quantity is written as text as well as set on the item, so the field and the item
			// agree at 1.
			txtQtde.setText("1");
			txtQtde.forceFocus();
		} else if (itemPedido.getProduto() == null) {
			// Deferred with asyncExec because this can run inside createDialogArea, before the
			// shell is open. If an item already has a product, dismissing the selector keeps the
			// dialog open.
			Display.getDefault().asyncExec(this::cancelPressed);
		}
	}
	
	public boolean validarDesconto(){
		if(this.btnRadioDescontoReais.getSelection()){
			// In reais the discount must be below price × quantity. With a price of 10 and a
			// quantity of 2 the limit is 20, so "20,00" is refused and "19,99" is stored.
			if (new BigDecimal(this.txtDesconto.getText().replace(".", "")
					.replace(",", ".")).compareTo(itemPedido.getValorItem().multiply(itemPedido.getQuantidade())) >= 0 ){
				setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
				return false;
			}
			itemPedido.setDesconto(new BigDecimal(this.txtDesconto.getText().replace(".", "")
					.replace(",", ".")));
		} else if(this.btnRadioDescontoPercentual.getSelection()){
			BigDecimal percentual = new BigDecimal(this.txtDesconto.getText().replace(".", "").replace(",", "."));
			// A percentage must be below 100. For example, 10% of 3 × 10 stores a discount of 3;
			// dividing by 100 always gives an exact BigDecimal.
			if ( percentual.compareTo(new BigDecimal(100)) >= 0){
				setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
				return false;
			}
			itemPedido.setDesconto( itemPedido.getValorItem().multiply(itemPedido.getQuantidade())
					.multiply( percentual.divide(new BigDecimal(100)) ));
		}
		// With neither radio selected the item's discount is left as it was.
		return true;
	}
	
	public void atualizarDesconto() {
		// Re-evaluates the promotion state and shows the stored discount rounded to two places,
		// whatever the value decimal setting.
		this.txtDesconto.setEnabled(!ProdutoHelper.getPromocaoLiquidacao(itemPedido));
		this.txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas()
				.format((MoneyHelper.arredondarDuasCasas(itemPedido.getDesconto()))));
	}
	
	private void atualizarQuantidadeCasasDecimais() {
		// Without preferences for the logged-in company, both counts fall back to two places.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			this.valorCasasDecimais = 2;
			this.quantidadeCasasDecimais = 2;
			return;
		}

		this.valorCasasDecimais = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
		// A configured zero is treated as unset and replaced by two places, so formatting always
		// shows decimals.
		if (valorCasasDecimais.equals(0)) {
			this.valorCasasDecimais = 2;
		}

		this.quantidadeCasasDecimais =  PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade();
		if (quantidadeCasasDecimais.equals(0)) {
			this.quantidadeCasasDecimais = 2;
		}
	}
}
