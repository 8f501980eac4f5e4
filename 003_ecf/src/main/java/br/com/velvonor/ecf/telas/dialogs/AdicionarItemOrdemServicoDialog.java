/*
 * Edits one service-order line item in a dialog, as either a product or a service, chosen by
 * whether the item passed in already has a product. The quantity, unit value, discount, net total,
 * description and, for services, responsible fields are bound to the item's properties through
 * JFace data binding. The item is a plain object, and lookups can swap it for the one the view
 * model returns, so every handler that changes the model then calls updateDataBind to rebuild the
 * bindings and refresh the widgets. Focus-lost handlers on the code, quantity, unit value and
 * discount fields look up the product or service, refresh the discount and recompute the net total
 * through the view model. okPressed runs the validations, and the caller then reads the result
 * with getItemOrdemServico.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class AdicionarItemOrdemServicoDialog extends VelvonorDialog {
	private DataBindingContext bindingContext;
	private Text txtProduto;
	private Text txtValorProduto;
	/**
	 * This fresh instance is always replaced by the constructor argument, and later lookups may
	 * replace that too, so bindings must be rebuilt after any swap.
	 */
	private ItemOrdemServico itemOrdemServico = new ItemOrdemServico();
	private Text txtDescProd;
	private Text txtQtde;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MoneyTextField txtDesconto;
	/**
	 * Fixed at construction; it picks the label text, the lookup service, whether the responsible
	 * row exists, the title and the image.
	 */
	private boolean isProduto;
	private OrdemServicoViewModel ordemServicoViewModel = new OrdemServicoViewModel();
	private Text txtTotalLiquido;
	private Text txtResponsavel;
	/**
	 * Snapshot of the item as it was when the dialog opened; only its valorItem is read, to
	 * restore the unit value when the password request is cancelled.
	 */
	private ItemOrdemServico itemOrdemClonado;
	private static Logger log = Logger.getLogger(AdicionarItemOrdemServicoDialog.class);
	/**
	 * Read once per dialog and passed to the string-to-BigDecimal converters of both the quantity
	 * and the unit value bindings.
	 */
	private Integer casasDecimaisAposVirgulaValorUnit = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();

	/** Dialog Adicionar Item Ordem Serviço <CODE>AdicionarItemOrdemServicoDialog</CODE>. */
	public AdicionarItemOrdemServicoDialog(final ItemOrdemServico itemOrdemServico) {
		this.isProduto = itemOrdemServico.getProduto() != null;
		this.itemOrdemServico = itemOrdemServico;
		try {
			// cloneBean builds a new bean with the same properties; if it throws, the error is
			// only logged and itemOrdemClonado stays null.
			this.itemOrdemClonado = (ItemOrdemServico) BeanUtils.cloneBean(itemOrdemServico);
		} catch (final Exception e) {
			log.error(e);
		}
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		// Seven columns, and each row's spans add up to seven, e.g. the first row is label 1 +
		// code field 3 + button 1 + two empty labels = 7.
		container.setLayout(new GridLayout(7, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label lblE = new Label(container, SWT.NONE);
		lblE.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblE.setText(isProduto ? "Produto" : "Serviço");

		this.txtProduto = new Text(container, SWT.BORDER);
		this.txtProduto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// An empty code skips the lookup, but the rebind at the end still runs.
				if (AdicionarItemOrdemServicoDialog.this.txtProduto.getText() != null
						&& !AdicionarItemOrdemServicoDialog.this.txtProduto.getText().isEmpty())
					if (AdicionarItemOrdemServicoDialog.this.isProduto) {
						// The product is matched by internal code or EAN, and the item returned by
						// the view model replaces the field, so the rebind below must attach the
						// widgets to that object.
						final Produto p = new ProdutoService().findByCodigoInternoOrEAN(AdicionarItemOrdemServicoDialog.this.txtProduto
								.getText());
						if (p != null) {
							AdicionarItemOrdemServicoDialog.this.itemOrdemServico = AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel
									.setProdutoItemOrdem(AdicionarItemOrdemServicoDialog.this.itemOrdemServico, p);
							AdicionarItemOrdemServicoDialog.this.txtQtde.forceFocus();
						} else
							AdicionarItemOrdemServicoDialog.this.setErrorMessage("Produto não encontrado");
					} else
						try {
							// Service codes must be numeric: " 12 " is trimmed and parsed to 12,
							// while "ab" raises NumberFormatException and shows an error. Here the
							// return value of setServicoItemOrdem is not assigned back to the
							// field.
							final Servico servico = new ServicoService()
									.findByCodigoServico(Long.parseLong(AdicionarItemOrdemServicoDialog.this.txtProduto.getText().trim()));
							if (servico != null) {
								AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel.setServicoItemOrdem(
										AdicionarItemOrdemServicoDialog.this.itemOrdemServico, servico);
								AdicionarItemOrdemServicoDialog.this.txtQtde.forceFocus();
							} else
								AdicionarItemOrdemServicoDialog.this.setErrorMessage("Serviço não encontrado");
						} catch (final NumberFormatException e1) {
							AdicionarItemOrdemServicoDialog.this.setErrorMessage("Serviço informado é inválido");
						}
				// Runs on every path, including not found and invalid, so the bound fields are
				// rewritten from the model; the code field itself is not bound and keeps what was
				// typed.
				AdicionarItemOrdemServicoDialog.this.updateDataBind();
			}

			@Override
			public void focusGained(final FocusEvent e) {
				// Selecting all lets a new code overwrite the old one when typed.
				AdicionarItemOrdemServicoDialog.this.txtProduto.selectAll();
			}

		});
		final GridData gdTxtProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtProduto.widthHint = 171;
		this.txtProduto.setLayoutData(gdTxtProduto);

		// Opens a selection dialog instead of looking up the typed code.
		final Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				adicionarItem();
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// These two empty labels fill columns six and seven of the first row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		if (!isProduto) {
			final Label lblResponsvel = new Label(container, SWT.NONE);
			lblResponsvel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			this.formToolkit.adapt(lblResponsvel, true, true);
			lblResponsvel.setText("Responsável");

			// Disabled and not editable, so its text comes only from the binding to
			// responsavel.nome.
			this.txtResponsavel = new Text(container, SWT.BORDER);
			this.txtResponsavel.setEnabled(false);
			this.txtResponsavel.setEditable(false);
			final GridData gdTxtResponsavel = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
			gdTxtResponsavel.widthHint = 162;
			this.txtResponsavel.setLayoutData(gdTxtResponsavel);
			this.formToolkit.adapt(this.txtResponsavel, true, true);

			final Button btnSelecionarResponsavel = new Button(container, SWT.NONE);
			btnSelecionarResponsavel.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Whatever the selection dialog returns replaces the responsible, but the
					// fields are rebound only when someone was chosen.
					AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setResponsavel(DialogHelper.openFuncionarioSelectionDialog());
					if (AdicionarItemOrdemServicoDialog.this.itemOrdemServico.getResponsavel() != null)
						AdicionarItemOrdemServicoDialog.this.updateDataBind();
				}
			});

			this.formToolkit.adapt(btnSelecionarResponsavel, true, true);
			btnSelecionarResponsavel.setImage(ImageEnum.ICONE_BUSCAR.getImage());

			final Button btnRemoverResponsavel = new Button(container, SWT.NONE);
			btnRemoverResponsavel.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Clearing is followed by a rebind so the text field empties.
					AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setResponsavel(null);
					AdicionarItemOrdemServicoDialog.this.updateDataBind();
				}
			});

			this.formToolkit.adapt(btnRemoverResponsavel, true, true);
			btnRemoverResponsavel.setImage(ImageEnum.ICONE_REMOVER.getImage());
			// Fills the seventh column: label 1 + field 3 + two buttons + this label = 7.
			new Label(container, SWT.NONE);
		}
		final Label lblDesc = new Label(container, SWT.NONE);
		lblDesc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		lblDesc.setText("Descrição");

		this.txtDescProd = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		// Without the role permission the description stays visible through its binding but cannot
		// be edited.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda())
			this.txtDescProd.setEnabled(true);
		else
			this.txtDescProd.setEnabled(false);
		// Spans the remaining six columns and takes spare space both ways, so it grows with the
		// dialog.
		final GridData gdDescProd = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdDescProd.heightHint = 105;
		this.txtDescProd.setLayoutData(gdDescProd);

		final Label lblQuantidade = new Label(container, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");
		// Quantity field whose decimal places come from the quantity preference.
		this.txtQtde = new MoneyTextField(container, SWT.BORDER, PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		final GridData gdTxtQtde = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtQtde.widthHint = 112;
		this.txtQtde.setLayoutData(gdTxtQtde);
		this.txtQtde.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				AdicionarItemOrdemServicoDialog.this.txtQtde.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent e) {

				// Only for products: discount entry is turned off when ProdutoHelper reports a
				// promotion or clearance; for services the field's enabled state is left as it
				// was.
				if (AdicionarItemOrdemServicoDialog.this.itemOrdemServico.getProduto() != null)
					AdicionarItemOrdemServicoDialog.this.txtDesconto.setEnabled(!ProdutoHelper
							.getPromocaoLiquidacao(AdicionarItemOrdemServicoDialog.this.itemOrdemServico));

				// The discount field is first filled from the item's current discount.
				// findDescontoProduto then replaces it for the new quantity, and the closing
				// rebind rewrites the field from the model, so the text shows the new discount. A
				// service item keeps its discount.
				AdicionarItemOrdemServicoDialog.this.txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(
						MoneyHelper.arredondarDuasCasas(AdicionarItemOrdemServicoDialog.this.itemOrdemServico.getDesconto())));

				// The SWT.Modify binding has already written the typed quantity into the model, so
				// the discount is looked up for that new quantity.
				if (AdicionarItemOrdemServicoDialog.this.itemOrdemServico.getProduto() != null)
				AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setDesconto(AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel
						.findDescontoProduto(AdicionarItemOrdemServicoDialog.this.itemOrdemServico.getProduto(),
								AdicionarItemOrdemServicoDialog.this.itemOrdemServico.getQuantidade()));
				// setar o valor total liquido
				AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setValorTotalLiquido(AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel
						.getCalcularValorTotalLiquidoItemOrdem(AdicionarItemOrdemServicoDialog.this.itemOrdemServico));
				// Setters on the plain item do not notify the widgets, so the rebind is what makes
				// the new discount and total appear.
				AdicionarItemOrdemServicoDialog.this.updateDataBind();
			}

		});

		final Label lblValor = new Label(container, SWT.NONE);
		// Spans four columns so the value field lands in column seven: 1 + 1 + 4 + 1 = 7.
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		lblValor.setText("Valor");
		this.txtValorProduto = new MoneyTextField(container, SWT.BORDER, PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		// Whether the unit value can be typed at all depends on the logged user's role.
		if (UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoAlterarValorUnitarioPontoVenda())
			this.txtValorProduto.setEnabled(true);
		else
			this.txtValorProduto.setEnabled(false);

		// By the time focus leaves, the Modify binding has already copied the typed unit value
		// into valorItem, so each branch recomputes from the model.
		this.txtValorProduto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// The password is asked only when the company preference requires it. Without that
				// preference the typed value is kept and the total is recomputed.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaAlterarValorPedidoOrdem()) {
					// The password dialog is modal; OK keeps the typed value and recomputes the
					// total from it.
					final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_UNITARIO);
					if (cid.open() == Window.OK) {
						AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setValorTotalLiquido(AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel
								.getCalcularValorTotalLiquidoItemOrdem(AdicionarItemOrdemServicoDialog.this.itemOrdemServico));
						AdicionarItemOrdemServicoDialog.this.updateDataBind();
					} else {
						// On cancel the unit value goes back to the opening value. The net total
						// is recomputed from the restored value with the current quantity and
						// discount.
						AdicionarItemOrdemServicoDialog.this.itemOrdemServico
								.setValorItem(AdicionarItemOrdemServicoDialog.this.itemOrdemClonado.getValorItem());
						AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setValorTotalLiquido(AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel
								.getCalcularValorTotalLiquidoItemOrdem(AdicionarItemOrdemServicoDialog.this.itemOrdemServico));
						AdicionarItemOrdemServicoDialog.this.updateDataBind();
					}
				} else {
					AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setValorTotalLiquido(AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel
							.getCalcularValorTotalLiquidoItemOrdem(AdicionarItemOrdemServicoDialog.this.itemOrdemServico));
					AdicionarItemOrdemServicoDialog.this.updateDataBind();
				}
			}

		});
		this.txtValorProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final Label lblDesconto = new Label(container, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");
		// Built without a decimal-places argument, unlike the quantity, value and net total
		// fields.
		this.txtDesconto = new MoneyTextField(container, SWT.BORDER);
		final GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 112;
		this.txtDesconto.setLayoutData(gdTxtDesconto);
		// On leaving the discount, the net total is recomputed first, then validarItem shows or
		// clears the error message, then the fields are rebound.
		this.txtDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {

				// setar o valor total liquido
				AdicionarItemOrdemServicoDialog.this.itemOrdemServico.setValorTotalLiquido(AdicionarItemOrdemServicoDialog.this.ordemServicoViewModel
						.getCalcularValorTotalLiquidoItemOrdem(AdicionarItemOrdemServicoDialog.this.itemOrdemServico));
				AdicionarItemOrdemServicoDialog.this.validarItem(AdicionarItemOrdemServicoDialog.this.itemOrdemServico);
				AdicionarItemOrdemServicoDialog.this.updateDataBind();
			}
		});
		this.formToolkit.adapt(this.txtDesconto, true, true);

		final Label lblValorLquido = new Label(container, SWT.NONE);
		// Spans four columns so the net total field lines up under the unit value in column seven.
		lblValorLquido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		this.formToolkit.adapt(lblValorLquido, true, true);
		lblValorLquido.setText("Valor líquido");

		this.txtTotalLiquido = new MoneyTextField(container, SWT.BORDER, PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		// The net total is only ever computed, never typed; it is shown through its binding.
		this.txtTotalLiquido.setEnabled(false);
		this.txtTotalLiquido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(this.txtTotalLiquido, true, true);
		// Tab goes through the entry fields first, then the search button and the description; the
		// responsible controls are left out.
		container.setTabList(new Control[] { this.txtProduto, this.txtQtde, this.txtValorProduto, this.txtDesconto, this.txtTotalLiquido,
				btnSelecionar, this.txtDescProd });

		// The first binding fills the widgets from the item passed in; focus then starts on the
		// quantity.
		updateDataBind();
		this.txtQtde.forceFocus();

		return container;
	}

	/** Recria o data binding entre os campos da tela e o item. */
	public void updateDataBind() {
		// Disposing drops the bindings that still observe the previous item object; keeping them
		// would leave stale listeners on the widgets.
		if (this.bindingContext != null)
			this.bindingContext.dispose();
		// New bindings start by copying the model values into the widgets, which is how
		// programmatic model changes become visible.
		this.bindingContext = initDataBinding();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 800 by 428 pixels.
		return new Point(800, 428);
	}

	/**
	 * Returns true and clears the message when validar passes; otherwise it shows the
	 * ValidationException message and returns false.
	 */
	private Boolean validarItem(final ItemOrdemServico itemOrdemServico) {
		try {
			validar(itemOrdemServico);
			setErrorMessage(null);
		} catch (final ValidationException e) {
			setErrorMessage(e.getMessage());

			return false;
		}
		return true;
	}

	@Override
	protected void okPressed() {
		try {
			// validar throws ValidationException when the item breaks a rule, which is caught
			// below and keeps the dialog open.
			validar(this.itemOrdemServico);

			// A failed discount check keeps the dialog open unless the item is a warranty service;
			// a warranty service goes on and the check's message is cleared. On success
			// validarDesconto has also stored the rounded discount in the item.
			if (!validarDesconto())
				if (this.itemOrdemServico.getServico() == null || !this.itemOrdemServico.getServico().isGarantia()) {
					updateDataBind();
					return;
				}
			setErrorMessage(null);
		} catch (final ValidationException e) {
			setErrorMessage(e.getMessage());
			updateDataBind();
			return;
		} catch (final Exception e) {
			setErrorMessage(e.toString());
			updateDataBind();
			return;
		}
		// Reached only after validation passes, so the dialog closes with OK.
		super.okPressed();
	}

	/**
	 * After OK the caller should use this value; it may be a different object from the one given
	 * to the constructor, since lookups can replace it.
	 */
	public ItemOrdemServico getItemOrdemServico() {
		return this.itemOrdemServico;
	}

	@Override
	public String getTitleDialog() {
		// Gives "Adicionar Produto" or "Adicionar Serviço".
		return new StringBuilder("Adicionar ").append(this.isProduto ? "Produto" : "Serviço").toString();
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar um item a ordem de serviço";
	}

	@Override
	public Image getImageDialog() {
		// Both icons are loaded from the br.com.velvonor.ecf plugin bundle.
		return this.isProduto ? ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/produto/produto32.png")
				: ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/servico/servico32.png");
	}

	private void adicionarItem() {

		if (this.isProduto) {
			// Returns the chosen product, or null when nothing was chosen.
			final Produto p = DialogHelper.openProdutoSelectionDialog(true);

			// Cancelling while the item still has no product closes the whole dialog; if a product
			// was already set, the dialog stays open unchanged.
			if (p != null) {
				this.itemOrdemServico = this.ordemServicoViewModel.setProdutoItemOrdem(this.itemOrdemServico, p);
				validarItem(this.itemOrdemServico);
				this.txtQtde.forceFocus();
			} else if (this.itemOrdemServico.getProduto() == null)
				close();
		} else {
			final Servico servico = DialogHelper.openServicoSelectionDialog();
			if (servico != null) {
				// Unlike the focus-lost path, the item returned for a service is assigned back to
				// the field here.
				this.itemOrdemServico = this.ordemServicoViewModel.setServicoItemOrdem(this.itemOrdemServico, servico);
				validarItem(this.itemOrdemServico);
				this.txtQtde.forceFocus();
			} else if (this.itemOrdemServico.getServico() == null)
				close();
		}
		// Rebinds in every branch so the widgets follow whichever item object the field now holds.
		updateDataBind();
	}

	/** Verificar se o desconto é menor que o valor do produto multiplicado pela quantidade.
	 * @return true se pode salvar o item e false caso não possa. */
	public boolean validarDesconto() {
		// Se o desconto for maior ou igual ao valor do item, não pode salvar o item
		if (new BigDecimal(this.txtDesconto.getText().replace(".", "").replace(",", ".")).compareTo(
				this.itemOrdemServico.getValorItem().multiply(this.itemOrdemServico.getQuantidade())) >= 0) {
			// The discount must be strictly below unit value × quantity: with 10.00 × 3 = 30.00, a
			// discount of "30,00" is rejected and "29,99" is accepted.
			setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
			return false;
		}
		// Brazilian text is turned into a BigDecimal by dropping thousands dots and swapping the
		// comma: "1.234,56" becomes "1234.56". HALF_EVEN rounding to two places turns 12.345 into
		// 12.34 and 12.355 into 12.36.
		this.itemOrdemServico.setDesconto(new BigDecimal(this.txtDesconto.getText().replace(".", "").replace(",", "."))
				.setScale(2, RoundingMode.HALF_EVEN));
		// Reaching here means the discount text parsed and the stored discount now matches it.
		return true;
	}

	protected DataBindingContext initDataBinding() {
		// Assigns the field here as well, and updateDataBind assigns the same returned context
		// again.
		this.bindingContext = new DataBindingContext();
		// Each binding observes its widget on SWT.Modify, so every edit is converted and written
		// to the model at once instead of on focus loss.
		final IObservableValue<String> observeTextTxtQtdeObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtQtde);
		// PojoProperties reads and writes the property without listening for changes, so setter
		// calls made elsewhere reach the widgets only through a rebind.
		final IObservableValue<Object> quantidadeItemOrdemServicoObserveValue = PojoProperties.value("quantidade").observe(
				this.itemOrdemServico);
		// The quantity is parsed with the unit-value decimal count read into
		// casasDecimaisAposVirgulaValorUnit, not with the quantity preference used to build the
		// field.
		this.bindingContext.bindValue(observeTextTxtQtdeObserveWidget, quantidadeItemOrdemServicoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(this.casasDecimaisAposVirgulaValorUnit),
				DataBindHelper.bigDecimalToStringConverter(2, 14));

		final IObservableValue<String> observeTextTxtValorProdutoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				this.txtValorProduto);
		final IObservableValue<Object> valorItemItemOrdemServicoObserveValue = PojoProperties.value("valorItem").observe(
				this.itemOrdemServico);
		this.bindingContext.bindValue(observeTextTxtValorProdutoObserveWidget, valorItemItemOrdemServicoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(this.casasDecimaisAposVirgulaValorUnit),
				DataBindHelper.bigDecimalToStringConverter(2, 14));

		final IObservableValue<String> observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtDesconto);
		final IObservableValue<Object> descontoItemOrdemServicoObserveValue = PojoProperties.value("desconto").observe(this.itemOrdemServico);
		// Discount and net total use the converter overload that takes no decimal count.
		this.bindingContext.bindValue(observeTextTxtDescontoObserveWidget, descontoItemOrdemServicoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		final IObservableValue<String> observeTextTxtObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtTotalLiquido);
		final IObservableValue<Object> valorTotalLiquidoItemOrdemServicoObserveValue = PojoProperties.value("valorTotalLiquido").observe(
				this.itemOrdemServico);
		this.bindingContext.bindValue(observeTextTxtObserveWidget, valorTotalLiquidoItemOrdemServicoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		final IObservableValue<String> observeTextTxtDescProdObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtDescProd);
		final IObservableValue<Object> descricaoItemItemOrdemServicoObserveValue = PojoProperties.value("descricaoItem").observe(
				this.itemOrdemServico);
		// Null strategies leave the description to the default text conversion.
		this.bindingContext.bindValue(observeTextTxtDescProdObserveWidget, descricaoItemItemOrdemServicoObserveValue, null, null);

		if (!this.isProduto) {
			final IObservableValue<String> observeTexttxtResponsavelObserveWidget = WidgetProperties.text(SWT.Modify).observe(
					this.txtResponsavel);
			// The nested path reads the responsible's nome through responsavel, so the field shows
			// the name of whoever was selected.
			final IObservableValue<Object> vendedorItemOrdemServicoObserveValue = PojoProperties.value("responsavel.nome").observe(
					this.itemOrdemServico);
			this.bindingContext.bindValue(observeTexttxtResponsavelObserveWidget, vendedorItemOrdemServicoObserveValue, null, null);
		}
		// The same context is stored in the field and returned, so the next updateDataBind can
		// dispose it.
		return this.bindingContext;
	}
}
