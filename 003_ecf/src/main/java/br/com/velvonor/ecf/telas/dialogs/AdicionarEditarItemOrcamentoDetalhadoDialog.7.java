package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICombustivelDocumentoFiscal;

import java.math.BigDecimal;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);

	private DataBindingContext bindingContext;
	private Orcamento orcamento;
	private ItemOrcamento itemOrcamento;
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";

	private Integer quantidadeCasas;
	private Section sctnDiferimentoIcms;
	private Text txtCfop;
	private Text txtCodInterno;
	private Text txtDescProd;
	private Text txtDesconto;
	private Text txtQtde;

	private Text txtValorIcmsDiferimento;
	private Text txtValorIcmsOperacao;

	private Text txtValorUnitario;


	private Text txtBaseCalculoIcmsStRetRepasse;
	private Text txtValorIcmsStRetRepasse;
	private Text txtBaseCalculoIcmsStDestRepasse;
	private Text txtValorIcmsStDestRepasse;
	private KitProduto kitProduto;

	/**
	 * CST 51 means ICMS deferral; a null CST counts as no deferral.
	 */
	private static boolean isICMSDiferimento(ItemOrcamento inf) {
		if (inf.getCstIcms() != null) {
			return inf.getCstIcms().getCodigo().equals("51");
		}
		return false;
	}

	private void habilitarCamposDiferimento(boolean isEnable) {
		if (isEnable) {
			sctnDiferimentoIcms.setEnabled(isEnable);
			txtValorIcmsDiferimento.setEnabled(isEnable);
			txtValorIcmsOperacao.setEnabled(isEnable);
		} else {
			sctnDiferimentoIcms.setEnabled(false);
			txtValorIcmsDiferimento.setEnabled(false);
			txtValorIcmsOperacao.setEnabled(false);
		}
	}

	/**
	 * True only for a petroleum-derived product with CST 60 whose ANP code is an interstate
	 * pass-through code. The product and CST must not be null, because neither is checked here.
	 */
	private boolean isDerivadoPetroleoRepasseIcms() {
		if (!itemOrcamento.getProduto().isDerivadoPetroleo()) {
			return false;
		}

		if (!itemOrcamento.getCstIcms().getCodigo().equals("60")) {
			return false;
		}

		return ICombustivelDocumentoFiscal.isCodigoAnpRepasseInterestadual(itemOrcamento.getProduto().getCombustivel()
		        .getCodigoAnp());

	}

	/**
	 * The four ST pass-through fields are enabled together, only for the case above.
	 */
	private void habilitarCamposRepasseIcmsSt() {

		boolean isEnable = isDerivadoPetroleoRepasseIcms();
		txtBaseCalculoIcmsStRetRepasse.setEnabled(isEnable);
		txtBaseCalculoIcmsStDestRepasse.setEnabled(isEnable);
		txtValorIcmsStRetRepasse.setEnabled(isEnable);
		txtValorIcmsStDestRepasse.setEnabled(isEnable);
	}

	/**
	 * Falls back to 2 decimal places when there is no logged-in company preference, or when the
	 * preference is 0.
	 */
	private void atualizarQuantidadeCasasDecimaisValorUnitario() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			this.quantidadeCasas = 2;
			return;
		}

		this.quantidadeCasas = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();

		if (this.quantidadeCasas.equals(0)) {
			this.quantidadeCasas = 2;
		}
	}

	/**
	 * An empty code does nothing. A code that is not found clears the product and unit price, and
	 * a product without an NCM is refused before the item is changed.
	 */
	private void buscaProduto() {
		if (!this.txtCodInterno.getText().isEmpty()) {
			try {
				final ProdutoService produtoService = new ProdutoService();
				final Produto p = produtoService.findByCodigoInternoOrEANGeral(this.txtCodInterno.getText());

				if (p == null) {
					this.txtValorUnitario.setText("");
					this.itemOrcamento.setProduto(null);
					this.setErrorMessage("Produto não encontrado.");
					return;
				}

				if (p.getNcm() == null || p.getNcm().equals("")) {
					NotifierHelper.notifyWarn("Atenção!",
					        new StringBuilder("O produto com o código interno (").append(p.getCodigoInterno())
					                .append(") não possui NCM.").toString());
					this.txtCodInterno.forceFocus();
					this.txtCodInterno.selectAll();
					return;
				}

				if (this.itemOrcamento == null) {
					return;
				}

				if (this.itemOrcamento.getProduto() != null && p.equals(this.itemOrcamento.getProduto())) {
					return;
				}

				this.txtQtde.selectAll();
				this.txtQtde.forceFocus();

				// By this point the product is already known to differ from the current one, so
				// this check never returns; the selectAll and focus above still run first.
				if (p.equals(this.itemOrcamento.getProduto())) {
					return;
				}

				this.itemOrcamento.setProduto(p);
				// Clears any discount left over from the previous product before the promotion is
				// checked, so an old discount never carries over to the new item.
				this.itemOrcamento.setValorDesconto(BigDecimal.ZERO);

				// Busca a Promoção por Item caso esteja ativa no período inserido.
				final PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
				if (promocaoProd != null) {
					// Só aplica desconto caso a Promoção seja válida e a quantidade mínima for >=
					if (promocaoProd.getQuantidadeMinima().compareTo(this.itemOrcamento.getQuantidade()) <= 0) {
						this.itemOrcamento.setValorDesconto(promocaoProd.getDescontoValor());
					}
				}

				final BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(p.getValorUnitarioComercial());
				this.txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorArredondado));

				this.setProdutoItem(p);
				this.setCstsAliquotasProduto(p, this.itemOrcamento.getOrcamento().getDataEmissao());
				this.txtQtde.forceFocus();

				this.txtDescProd.setText(p.getDescricao());
				if (this.itemOrcamento.getCstIcms() != null) {
					// Because of operator precedence, CST 40 and 60 always zero the base. CST 41
					// zeroes it only when the item type is not "08"; every other case uses unit
					// value times quantity.
					if (!this.itemOrcamento.getTipoItem().getCodigo().equals("08") && this.itemOrcamento.getCstIcms().getCodigo().equals("41")
					        || this.itemOrcamento.getCstIcms().getCodigo().equals("40") || this.itemOrcamento.getCstIcms().getCodigo().equals("60")) {
						this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
					} else {
						this.itemOrcamento.setBaseCalcIcms(MoneyHelper.multiplicar(this.itemOrcamento.getValorUnitario(), this.itemOrcamento.getQuantidade()));
					}

					this.itemOrcamento.setPercentualRedBCIcms(BigDecimal.ZERO);
					this.ativarSubst(this.isIcmsSubstituicaoTributaria());
					this.grupoOperacoesInterestaduais();
				}

				final AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(this.itemOrcamento.getProduto(),
				        this.itemOrcamento.getOrcamento().getDataEmissao(), this.itemOrcamento.getCfop(), this.itemOrcamento.getOrcamento().getCliente());

				// A missing CST only raises a warning, and the user may go on with manually
				// entered values.
				if (trib.getCstIcms() == null || trib.getCstIpi() == null || trib.getCstPisCofins() == null) {
					MessageHelper.openWarning(new StringBuilder("\nNão há Parâmetros na (Tabela de NCM) para o NCM: ").append(this.itemOrcamento.getProduto().getNcm())
					        .append(this.itemOrcamento.getProduto().getNumeroExcecao() != null ? new StringBuilder(" Ex:").append(this.itemOrcamento.getProduto().getNumeroExcecao()).toString() : "")
					        .append(",\n").append(this.itemOrcamento.getCfop())
					        .append("\n\nNão nos responsabilizaremos pelos CST informados incorretamente!").toString());
				}

				this.ativarDesativarTabItemTributacaoDiferenciada();
				this.calcularValorImpostoNotaSaida();

				this.setErrorMessage(null);

			} catch (final NullTributacaoException e1) {
				log.error("Erro ao buscar tributação por NCM", e1);
				NotifierHelper.notifyWarn("Tributação do item",
				        "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.");
				NotifierHelper.notifyErro("Tributação não encontrada", e1.getMessage(), e1);
				// When no tax rule is found, the budget's nature is used as the CFOP so the item
				// still has one.
				this.itemOrcamento.setCfop(this.orcamento.getNatureza());
			} catch (final Exception ex) {
				log.error("Erro ao adicionar o Produto na Nota Fiscal.", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto.", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			}
		}
	}

	private void selecionarProduto(Produto p) {
		try {
			if (p != null) {

				if (this.itemOrcamento == null) {
					return;
				}

				final PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
				final LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(p);

				// An existing nonzero discount is kept as entered. A promotion or liquidation is
				// applied only when the discount is still zero.
				if (this.itemOrcamento.getValorDesconto().compareTo(BigDecimal.ZERO) == 0) {
					if (promocaoProd != null) {
						// Só aplica desconto caso a Promoção seja válida e a quantidade mínima for >=
						if (promocaoProd.getQuantidadeMinima().compareTo(this.itemOrcamento.getQuantidade()) <= 0) {
							this.itemOrcamento.setValorDesconto(promocaoProd.getDescontoValor());
						}
					}

					// A liquidation runs after the promotion, so when both are active the
					// liquidation percentage replaces the promotion value.
					if (liquidacaoProd != null) {
						this.itemOrcamento.setValorDesconto(MoneyHelper.calcularValorPercentual(p.getValorUnitarioComercial(), liquidacaoProd.getDescontoPerc()));
					}
				}
				// The discount field is locked whenever a promotion or liquidation sets the price,
				// even if the discount was already nonzero and was not replaced.
				if (promocaoProd != null && promocaoProd.getQuantidadeMinima().compareTo(this.itemOrcamento.getQuantidade()) <= 0 || liquidacaoProd != null) {
					this.txtDesconto.setEnabled(false);
				}

				if (this.itemOrcamento.getKitProduto() != null) {
					// Uses the kitProduto field for the kit code while the test reads the item's
					// kit, so both must be set together.
					this.txtDescProd.setText(new StringBuilder("Kit[").append(this.kitProduto.getCodigoInterno()).append("] ").append(this.itemOrcamento.getProduto().getDescricao())
					        .toString());
				} else {
					this.txtDescProd.setText(p.getDescricao());
				}

				this.setProdutoItem(p);

				if (!p.isComplementoIcms()) {
					this.setCstsAliquotasProduto(p, this.itemOrcamento.getOrcamento().getDataEmissao());
				}

				this.itemOrcamento.setBaseCalcIcms(this.itemOrcamento.getValorUnitario().multiply(this.itemOrcamento.getQuantidade()));

				this.ativarSubst(false);

				if (this.itemOrcamento.getCstIcms() != null) {
					this.ativarSubst(this.isIcmsSubstituicaoTributaria());
				}

				this.grupoOperacoesInterestaduais();
				this.ativarDesativarTabItemTributacaoDiferenciada();

				// Empresa é Simples Nacional
				if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI")
				        || EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {
					this.itemOrcamento.setAliquotaIcms(BigDecimal.ZERO);
					this.itemOrcamento.setAliquotaIpi(BigDecimal.ZERO);
					this.itemOrcamento.setAliquotaPis(BigDecimal.ZERO);
					this.itemOrcamento.setAliquotaCofins(BigDecimal.ZERO);
					this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
				}

				this.calcularValorImpostoNotaSaida();
				this.liberarEdicaoItem();
				this.txtQtde.forceFocus();
				if (this.itemOrcamento.getCstIcms() == null) {
					NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de ICMS deve ser verificado e preenchido manualmente",
					        EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
				}
				if (this.itemOrcamento.getCstIpi() == null) {
					NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de IPI deve ser verificado e preenchido manualmente",
					        EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
				}
				if (this.itemOrcamento.getCstPisCofins() == null) {
					NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de PIS/COFINS deve ser verificado e preenchido manualmente",
					        EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST"));
				}

				this.initDataBindings();
			} else {
				// A null selection closes the dialog only when the item has no product yet; when
				// an existing item is being edited it stays open.
				if (this.itemOrcamento.getProduto() == null) {
					this.close();
				}
			}
		} catch (final NullTributacaoException e1) {
			log.error(e1.getMessage(), e1);
			this.itemOrcamento.setCfop(this.orcamento.getNatureza());
			this.txtCfop.setText(this.orcamento.getNatureza().getCodigo());
			NotifierHelper.notifyWarn("Tributação do item", "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.");
		} catch (final Exception e1) {
			log.error(e1.getMessage(), e1);
			MessageHelper.openErrorStatus(this.mensagemErroCalcularImposto, e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}

	/**
	 * A tax calculation error here is only logged, so the labels still load when taxes cannot be
	 * computed.
	 */
	private void carregarLabels() {
		this.carregarDadosProduto();
		this.carregarLabelCstIcms();
		this.carregarLabelCstIpi();
		this.carregarLabelCstPisCofins();
		this.carregarLabelBeneficioFiscal();
		this.initDataBindings();
		try {
			this.calcularValorImpostoNotaSaida();
		} catch (final Exception e) {
			// Only the message is logged, without the stack trace.
			log.error(e.getMessage());
		}

	}

	private void setProdutoItem(Produto produto) throws Exception {

		try {

			if (produto != null) {
				this.itemOrcamento.setProduto(produto);
				this.txtCodInterno.setText(produto.getCodigoInterno());
				final BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial());
				this.itemOrcamento.setValorItem(valorArredondado);

				// A budget-level price table takes priority. The per-product table is used only
				// when the budget-level preference is off.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					final TabelaPreco tabelaPreco = this.orcamento.getTabelaPreco();
					if (tabelaPreco != null) {
						this.itemOrcamento.setValorItem(TabelaPrecoHelper.calcularValorProduto(this.itemOrcamento.getProduto(), tabelaPreco));
						// The total is taken from getValorUnitario after setValorItem, so it
						// reflects the table price.
						this.itemOrcamento.setValorTotal(this.itemOrcamento.getValorUnitario().multiply(this.itemOrcamento.getQuantidade()));
					}
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
					// Aqui eu procuro uma tabela padrão... senao eu não acho eu pergunto, selecionando uma tabela.
					TabelaPreco tabelaPrecoPadrao = new TabelaPrecoService().getTabelaPrecoPadrao(this.itemOrcamento.getProduto());
					// The user is asked to choose a table only when the product has no default
					// table but does have tables linked to it; cancelling keeps the rounded
					// commercial price.
					if (tabelaPrecoPadrao == null && !this.itemOrcamento.getProduto().getProdutoTabelasPreco().isEmpty()) {

						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(new TabelaPrecoService().findAll(this.itemOrcamento.getProduto()), false);

					}

					if (tabelaPrecoPadrao != null) {
						this.itemOrcamento.setValorItem(TabelaPrecoHelper.calcularValorProduto(this.itemOrcamento.getProduto(), tabelaPrecoPadrao));
						this.itemOrcamento.setValorTotal(this.itemOrcamento.getValorUnitario().multiply(this.itemOrcamento.getQuantidade()));
					}
				}

				this.itemOrcamento.setTributacaoDiferenciada(produto.isTributacaoDiferenciada());
				// Every product loaded here resets the item type to "00".
				this.itemOrcamento.setTipoItem(new TipoItemService().findCodigo("00"));

				if (produto.isTributacaoDiferenciada()) {
					this.itemOrcamento.setQuantidadeTributada(produto.getQuantidadeTributacao());
					this.itemOrcamento.setUnidadeTributado(produto.getUnidadeTributado());
					this.itemOrcamento.setValorUnitarioTributado(produto.getValorUnitarioTributado());
					this.itemOrcamento.setEanTributado(produto.getEanTributado());
				}

				this.setErrorMessage(null);
				// Pushes the model changes to the widgets; bindingContext must be initialised
				// before a product is set.
				this.bindingContext.updateTargets();

			} else {
				this.txtCodInterno.setText("");
			}
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			// The error is logged and then rethrown so the callers' own handlers show it to the
			// user.
			throw e;
		}
	}
}
