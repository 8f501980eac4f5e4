package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICombustivelDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class AdicionarEditarItemNotaDialog extends VelvonorDialog
{
	private ParametrosEmpresa parametrosEmpresaLogada = EmpresaHelper.getParametrosEmpresaLogada();
	
	private static Logger log = Logger.getLogger(AdicionarEditarItemNotaDialog.class);

	private NotaFiscal notaFiscal;
	private ItemNotaFiscal itemNotaFiscal;
	private String mensagemErroCalcularImposto = "Ocorreu um erro ao calcular o imposto";

	private Button btSelecionarProduto;
	private Button btnLimpar;
	private Combo comboTipoItem;
	private Integer quantidadeCasas;
	private Section sctnDiferimentoIcms;
	private Text txtCfop;
	private Text txtCodInterno;
	private Text txtDescProd;
	private Text txtDesconto;
	private Text txtInfAdicional;
	private Text txtQtde;
	private Text txtValorIcmsDiferimento;
	private Text txtValorIcmsOperacao;
	private Text txtValorUnitario;

	// IcmsSt Ret Repasse
	private Text txtBaseCalculoIcmsStRetRepasse;
	private Text txtValorIcmsStRetRepasse;
	private Text txtBaseCalculoIcmsStDestRepasse;
	private Text txtValorIcmsStDestRepasse;

	private KitProduto kitProduto;
	private static boolean isCstPermiteAlterarBaseIcms = false;
	private boolean isEditandoFinalizandoProduto = false;

	private static boolean isICMSDiferimento(ItemNotaFiscal inf)
	{
		if (inf.getCstIcms() == null)
			return false;
		String cstCodigo = inf.getCstIcms().getCodigo();
		// Outside Simples Nacional only CST 51 means deferral. Under Simples Nacional deferral is
		// recognised only for a return CFOP with code 300, 400 or 900; without a CFOP it is never
		// deferral.
		if (!EmpresaHelper.isEmpresaSimplesNacional()) {
			return "51".equals(cstCodigo);
		}
		if (inf.getCfop() != null) {
			CFOPService cfopService = new CFOPService();
			if (cfopService.isDevolucao(inf.getCfop().getCodigo())) {
				if ("300".equals(cstCodigo) || "400".equals(cstCodigo) || "900".equals(cstCodigo))
					return true;
			}
		}
		return false;
	}

	/**
	 * Despite its name this returns nothing; it sets the static flag shared by every instance of
	 * the dialog. Requires a non-null CST ICMS.
	 */
	private static void isPermitidoAlterarBaseCalculo(ItemNotaFiscal inf)
	{
		List<String> cstsPermitidosAlterarBase = Arrays.asList("900", "00", "10", "20", "30", "51", "70", "90");
		isCstPermiteAlterarBaseIcms = cstsPermitidosAlterarBase.contains(inf.getCstIcms().getCodigo());
	}

	private void habilitarCamposDiferimento(boolean isEnable)
	{
		sctnDiferimentoIcms.setEnabled(isEnable);
		txtValorIcmsDiferimento.setEnabled(isEnable);
		txtValorIcmsOperacao.setEnabled(isEnable);
	}

	private boolean isDerivadoPetroleoRepasseIcms()
	{
		if (!itemNotaFiscal.getProduto().isDerivadoPetroleo())
			return false;
		// Repasse fields apply only to petroleum derivatives with CST 60 whose ANP code is an
		// interstate repasse code.
		if (!itemNotaFiscal.getCstIcms().getCodigo().equals("60"))
			return false;
		return ICombustivelDocumentoFiscal.isCodigoAnpRepasseInterestadual(itemNotaFiscal.getProduto().getCombustivel().getCodigoAnp());
	}

	private void habilitarCamposRepasseIcmsSt()
	{
		boolean isEnable = isDerivadoPetroleoRepasseIcms();
		txtBaseCalculoIcmsStRetRepasse.setEnabled(isEnable);
		txtBaseCalculoIcmsStDestRepasse.setEnabled(isEnable);
		txtValorIcmsStRetRepasse.setEnabled(isEnable);
		txtValorIcmsStDestRepasse.setEnabled(isEnable);
	}

	private void atualizarQuantidadeCasasDecimaisValorUnitario()
	{
		// Without company preferences, or with zero configured, unit price uses 2 decimal places.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			quantidadeCasas = 2;
			return;
		}

		quantidadeCasas = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
		if (quantidadeCasas.equals(0)) {
			quantidadeCasas = 2;
		}
	}

	private void buscaProduto()
	{
		if (!txtCodInterno.getText().isEmpty()) {
			try {
				// A recipient is needed before any product lookup because tax rules depend on the
				// destinatario.
				if (notaFiscal.getDestinatario() == null) {
					MessageHelper.createWarningStatus("Não é possível inserir um produto sem um destinatário.");
					return;
				}
				ProdutoService produtoService = new ProdutoService();
				Produto p = produtoService.findByCodigoInternoOrEANGeral(txtCodInterno.getText());
				if (p == null) {
					txtValorUnitario.setText("");
					itemNotaFiscal.setProduto(null);
					setErrorMessage("Produto não encontrado.");
					return;
				}

				// Products without NCM are rejected and focus returns to the code field for
				// another entry.
				if (p.getNcm() == null || p.getNcm().equals("")) {
					NotifierHelper.notifyWarn("Atenção!", "O produto com o código interno (" + p.getCodigoInterno() + ") não possui NCM.");
					txtCodInterno.forceFocus();
					txtCodInterno.selectAll();
					return;
				}

				if (itemNotaFiscal == null)
					return;

				// Re-entering the same product leaves the item untouched, so quantity, discount
				// and taxes already edited are kept.
				if (itemNotaFiscal.getProduto() != null && p.equals(itemNotaFiscal.getProduto()))
					return;

				txtQtde.selectAll();
				txtQtde.forceFocus();

				// Changing product resets the discount to zero before the promotion check, so a
				// previous product's discount never carries over.
				if (!p.equals(itemNotaFiscal.getProduto())) {
					itemNotaFiscal.setProduto(p);
					itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);

					PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
					if (promocaoProd != null) {
						// The promotion discount applies only when the current quantity is at
						// least the promotion minimum; e.g. minimum 3 and quantity 2 leaves the
						// discount at zero.
						if (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0)
							itemNotaFiscal.setValorDesconto(promocaoProd.getDescontoValor());
					}

					// The unit price shown is rounded to two places here, independent of
					// quantidadeCasas.
					BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(p.getValorUnitarioComercial());
					txtValorUnitario.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorArredondado));

					setProdutoItem(p);

					// CSTs and rates must be loaded before the ICMS base and substitution checks
					// below, which read the item's CST.
					setCstsAliquotasProduto(p, itemNotaFiscal.getNotaFiscal().getDataEmissao());

					txtQtde.forceFocus();
					txtDescProd.setText(p.getDescricao());

					if (p.getInfAdicional() != null) {
						txtInfAdicional.setText(p.getInfAdicional());
					}

					if (itemNotaFiscal.getCstIcms() != null) {
						// The && binds tighter than ||: the tipo-item "08" check only guards CST
						// 41, so CST 40 or 60 always zero the ICMS base regardless of item type.
						if (!itemNotaFiscal.getTipoItem().getCodigo().equals("08")
								&& itemNotaFiscal.getCstIcms().getCodigo().equals("41")
								|| itemNotaFiscal.getCstIcms().getCodigo().equals("40")
								|| itemNotaFiscal.getCstIcms().getCodigo().equals("60")) {
							itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
						} else {
							itemNotaFiscal.setBaseCalcIcms(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade()));
						}

						itemNotaFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);

						ativarSubst(isIcmsSubstituicaoTributaria());
						grupoOperacoesInterestaduais();
					}

					AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscal()
							.getDataEmissao(), itemNotaFiscal.getCfop(), itemNotaFiscal.getNotaFiscal().getDestinatario());

					// Missing tax parameters only warn; the item is still added with whatever CSTs
					// the factory returned.
					if (trib.getCstIcms() == null || trib.getCstIpi() == null || trib.getCstPisCofins() == null) {

						String encontrouNCM = "\nNão há Parâmetros na (Tabela de NCM) para o NCM: " + itemNotaFiscal.getProduto().getNcm()
								+ (itemNotaFiscal.getProduto().getNumeroExcecao() != null ? " Ex:" + itemNotaFiscal.getProduto().getNumeroExcecao() : "") + ",\n"
								+ itemNotaFiscal.getCfop()
								+ "\n\nNão nos responsabilizaremos pelos CST informados incorretamente!";
						MessageHelper.openWarning(encontrouNCM);
					}

					ativarDesativarTabItemTributacaoDiferenciada();

					calcularValorImpostoNotaSaida(false);
					setErrorMessage(null);

				}
			} catch (NullTributacaoException e1) {
				log.error("Erro ao buscar tributação por NCM", e1);
				NotifierHelper.notifyWarn("Tributação do item", "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.");
				NotifierHelper.notifyErro("Tributação não encontrada", e1.getMessage(), e1);
				// On missing taxation the item falls back to the invoice's natureza CFOP so the
				// user can fill the taxes by hand.
				itemNotaFiscal.setCfop(notaFiscal.getNatureza());
			} catch (Exception ex) {
				log.error("Erro ao adicionar o Produto na Nota Fiscal.", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao calcular o imposto.", ex.getMessage(), ExceptionHelper.getStackTrace(ex));

			}
		}
	}

	private void selecionarProduto(Produto p)
	{
		try {
			if (p == null) {
				tratarProdutoNulo();
				return;
			}

			if (itemNotaFiscal == null)
				return;

			// Complement-ICMS products are accepted only when the invoice finalidade is "2".
			if (isProdutoComplementoIcmsInvalido(p))
				return;

			aplicarPromocaoOuLiquidacao(p);
			atualizarDescricaoProduto(p);
			setProdutoItem(p);

			// Complement-ICMS products keep their tax data; CSTs and rates are loaded only for
			// regular products.
			if (!p.isComplementoIcms()) {
				setCstsAliquotasProduto(p, itemNotaFiscal.getNotaFiscal().getDataEmissao());
			}

			atualizarInformacoesAdicionais(p);
			atualizarBaseCalculoIcms();
			ativarSubstituicaoTributariaSeNecessario();
			grupoOperacoesInterestaduais();
			ativarDesativarTabItemTributacaoDiferenciada();
			ajustarAliquotasParaSimplesNacional();
			// Taxes are computed after Simples Nacional zeroes the rates, so the calculation sees
			// the zeroed rates.
			calcularValorImpostoNotaSaida(false);

			liberarEdicaoItem();

			// Complement items get zero price, quantity and total and locked fields, since only
			// the tax value matters.
			if (itemNotaFiscal.getProduto().isComplementoIcms()) {
				bloquearCamposComplemento();
			} else {
				txtQtde.forceFocus();
			}

			validarParametrosTributacao();

			initDataBindings();

		} catch (NullTributacaoException e) {
			tratarNullTributacaoException(e);
		} catch (Exception e) {
			tratarExceptionGenerica(e);
		}
	}

	// Métodos auxiliares

	private void tratarProdutoNulo()
	{
		// Cancelling selection closes the dialog only when the item has no product yet; an item
		// being edited stays open.
		if (itemNotaFiscal.getProduto() == null)
			close();
	}

	private boolean isProdutoComplementoIcmsInvalido(Produto p)
	{
		if (notaFiscal != null && !notaFiscal.getFinalidade().equalsIgnoreCase("2") && p.isComplementoIcms()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Produto de uso exclusivo para nota complementar de ICMS");
			return true;
		}
		return false;
	}

	private void aplicarPromocaoOuLiquidacao(Produto p)
	{
		PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(p);
		LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(p);

		// Promotion or liquidation discount is applied only when the item has no discount yet, so
		// a discount already typed by the user or kept from editing is not overwritten. When both
		// exist, the liquidation percentage replaces the promotion value.
		if (itemNotaFiscal.getValorDesconto().compareTo(BigDecimal.ZERO) == 0) {
			if (promocaoProd != null) {
				if (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0)
					itemNotaFiscal.setValorDesconto(promocaoProd.getDescontoValor());
			}

			if (liquidacaoProd != null)
				itemNotaFiscal.setValorDesconto(MoneyHelper.calcularValorPercentual(p.getValorUnitarioComercial(), liquidacaoProd.getDescontoPerc()));
		}

		// The discount field is locked whenever a qualifying promotion or an active liquidation
		// exists, even if the discount above was not applied because one was already set.
		if ((promocaoProd != null && (promocaoProd.getQuantidadeMinima().compareTo(itemNotaFiscal.getQuantidade()) <= 0)) || liquidacaoProd != null)
			txtDesconto.setEnabled(false);
	}

	private void atualizarDescricaoProduto(Produto p)
	{
		if (itemNotaFiscal.getKitProduto() != null) {
			// For kit items the text uses the kit's code with the item's current product
			// description, not the product passed in.
			txtDescProd.setText("Kit[" + kitProduto.getCodigoInterno() + "] " + itemNotaFiscal.getProduto().getDescricao());
		} else {
			txtDescProd.setText(p.getDescricao());
		}
	}

	private void atualizarInformacoesAdicionais(Produto p)
	{
		if (p.getInfAdicional() != null) {
			txtInfAdicional.setText(p.getInfAdicional());
		}
	}

	private void atualizarBaseCalculoIcms()
	{
		// ICMS base is unit price times quantity with no rounding, e.g. 2.50 x 3 = 7.50.
		itemNotaFiscal.setBaseCalcIcms(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
	}

	private void ativarSubstituicaoTributariaSeNecessario()
	{
		// Substitution fields are first disabled so a product without CST ICMS never keeps them
		// enabled from a previous product.
		ativarSubst(false);
		if (itemNotaFiscal.getCstIcms() != null) {
			ativarSubst(isIcmsSubstituicaoTributaria());
		}
	}

	private void ajustarAliquotasParaSimplesNacional()
	{
		// Regime codes SI and SM zero all four rates, as the tax is not itemised per rate for
		// these regimes.
		if (parametrosEmpresaLogada.getRegimeTributario().getCodigo().matches("SI|SM")) {
			itemNotaFiscal.setAliquotaIcms(BigDecimal.ZERO);
			itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
			itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
			itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
		}
	}

	private void validarParametrosTributacao()
	{
		validarCst(itemNotaFiscal.getCstIcms(), "ICMS");
		validarCst(itemNotaFiscal.getCstIpi(), "IPI");
		validarCst(itemNotaFiscal.getCstPisCofins(), "PIS/COFINS");
	}

	private void validarCst(Object cst, String imposto)
	{
		if (cst == null) {
			// The wording follows the regime: Simples Nacional companies use CSOSN, others CST.
			String regime = parametrosEmpresaLogada.getRegimeTributario().isSimplesNacional() ? "CSOSN" : "CST";
			NotifierHelper.notifyWarn("Tributação do item", String.format("O %s de %s deve ser verificado e preenchido manualmente", regime, imposto), 2);
		}
	}

	private void tratarNullTributacaoException(NullTributacaoException e)
	{
		log.error(e.getMessage(), e);
		itemNotaFiscal.setCfop(notaFiscal.getNatureza());
		txtCfop.setText(notaFiscal.getNatureza().getCodigo());
		// Marks the item so it is known its taxes were not filled from parametrisation.
		itemNotaFiscal.setProdutoNaoParametrizado(true);

		NotifierHelper.notifyWarn("Tributação do item", "Insira os dados de impostos manualmente ou insira um parâmetro de NCM, de produto ou a parametrização geral.",
				2);
	}

	private void tratarExceptionGenerica(Exception e)
	{
		log.error(e.getMessage(), e);
		MessageHelper.openErrorStatus(mensagemErroCalcularImposto, e.getMessage(), ExceptionHelper.getStackTrace(e));
	}

	private void carregarLabels()
	{
		carregarDadosProduto();
		carregarLabelCstIcms();
		carregarLabelCstIpi();
		carregarLabelCstPisCofins();
		carregarLabelBeneficioFiscal();

		initDataBindings();

		// Set before the calculation so it runs in editing mode; failures here are only logged,
		// leaving the loaded values shown.
		isEditandoFinalizandoProduto = true;
		try {
			calcularValorImpostoNotaSaida(true);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	private void bloquearCamposComplemento()
	{
		itemNotaFiscal.setValorUnitario(BigDecimal.ZERO);
		itemNotaFiscal.setQuantidade(BigDecimal.ZERO);
		itemNotaFiscal.setValorTotal(BigDecimal.ZERO);

		txtValorUnitario.setEnabled(false);
		txtDesconto.setEnabled(false);
		txtQtde.setEnabled(false);
		btSelecionarProduto.setEnabled(false);
		txtCodInterno.setEnabled(false);
		btnLimpar.setEnabled(false);
		txtDescProd.setEnabled(false);

		// Complement items are forced to item type "99" and the type cannot be changed.
		itemNotaFiscal.setTipoItem(new TipoItemService().findCodigo("99"));
		comboTipoItem.setEnabled(false);
	}
}
