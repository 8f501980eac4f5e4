package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarItemNotaDialog extends VelvonorDialog {

	private ParametrosEmpresa parametrosEmpresaLogada = EmpresaHelper.getParametrosEmpresaLogada();

	private static Logger log = Logger.getLogger(AdicionarEditarItemNotaDialog.class);

	private DataBindingContext bindingContext;

	private NotaFiscal notaFiscal;
	private ItemNotaFiscal itemNotaFiscal;

	private Text txtCfop;
	private Text txtCodInterno;

	private Text txtCstIcms;
	private Text txtCstIpi;
	private Text txtCstPisCofins;
	private Text txtBeneficioFiscal;

	private static boolean isCstPermiteAlterarBaseIcms = false;
	private boolean alteradoBaseIcmsManualmente = false;

	private static boolean isFechandoDialog = false;
	private int contadorAberturaTela = 0;
	
	private void setProdutoItem(Produto produto) throws Exception {
		try {
			if (produto == null) {
				limparCamposProduto();
				return;
			}

			this.itemNotaFiscal.setProduto(produto);
			this.txtCodInterno.setText(produto.getCodigoInterno());
			// The catalog price is rounded to two places first, and a price table applied next may
			// replace it with an unrounded value.
			BigDecimal valorArredondado = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial());
			this.itemNotaFiscal.setValorUnitario(valorArredondado);

			aplicarTabelaPrecoSeNecessario(produto);

			this.itemNotaFiscal.setTributacaoDiferenciada(produto.isTributacaoDiferenciada());
			// Every product chosen here resets the item type to code "00", replacing any earlier
			// choice.
			this.itemNotaFiscal.setTipoItem(new TipoItemService().findCodigo("00"));

			aplicarTributacaoDiferenciada(produto);
			zerarValoresParaFinalidadeComplementar();
			setErrorMessage(null);
			this.bindingContext.updateTargets();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	private void aplicarTabelaPrecoSeNecessario(Produto produto) {
		// The company-wide table on the invoice takes precedence. The per-product default table is
		// considered only when that preference is off, and the user is asked to pick only when the
		// product has tables but none is the default.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			TabelaPreco tabelaPreco = this.notaFiscal.getTabelaPreco();
			if (tabelaPreco != null) {
				atualizarValoresComTabelaPreco(produto, tabelaPreco);
			}
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			TabelaPreco tabelaPrecoPadrao = new TabelaPrecoService().getTabelaPrecoPadrao(produto);
			if (tabelaPrecoPadrao == null && !produto.getProdutoTabelasPreco().isEmpty()) {
				tabelaPrecoPadrao = DialogHelper
						.openTabelasPrecoSelectionDialogList(new TabelaPrecoService().findAll(produto), false);
			}
			if (tabelaPrecoPadrao != null) {
				atualizarValoresComTabelaPreco(produto, tabelaPrecoPadrao);
			}
		}
	}

	private void atualizarValoresComTabelaPreco(Produto produto, TabelaPreco tabelaPreco) {
		BigDecimal valorUnitario = TabelaPrecoHelper.calcularValorProduto(produto, tabelaPreco);
		this.itemNotaFiscal.setValorUnitario(valorUnitario);
		// The total uses the item's current quantity. If the quantity is null, this throws.
		this.itemNotaFiscal.setValorTotal(valorUnitario.multiply(this.itemNotaFiscal.getQuantidade()));
	}

	private void aplicarTributacaoDiferenciada(Produto produto) {
		if (produto.isTributacaoDiferenciada()) {
			this.itemNotaFiscal.setQuantidadeTributada(produto.getQuantidadeTributacao());
			this.itemNotaFiscal.setUnidadeTributado(produto.getUnidadeTributado());
			this.itemNotaFiscal.setValorUnitarioTributado(produto.getValorUnitarioTributado());
			this.itemNotaFiscal.setEanTributado(produto.getEanTributado());
		}
	}

	private void zerarValoresParaFinalidadeComplementar() {
		// Finalidade "2" is compared as a string. For that purpose every quantity, unit value,
		// rate, tax value and the ICMS base are forced to zero after price and taxation were
		// loaded, so this must stay after aplicarTabelaPrecoSeNecessario and
		// aplicarTributacaoDiferenciada.
		if (!"2".equalsIgnoreCase(this.itemNotaFiscal.getNotaFiscal().getFinalidade())) {
			return;
		}

		this.itemNotaFiscal.setValorUnitario(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorUnitarioTributado(BigDecimal.ZERO);
		this.itemNotaFiscal.setQuantidade(BigDecimal.ZERO);
		this.itemNotaFiscal.setQuantidadeTributada(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorTotal(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaIcms(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
		this.itemNotaFiscal.setAliquotaFcp(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorIcms(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorIpi(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorPis(BigDecimal.ZERO);
		this.itemNotaFiscal.setValorCofins(BigDecimal.ZERO);
		this.itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
	}

	private void limparCamposProduto() {
		this.txtCodInterno.setText("");
	}

	private CFOP getCfop(Produto produto) throws Exception {
		// Products marked as ICMS complement get no CFOP, which makes setCstsAliquotasProduto
		// return without touching CSTs or rates.
		if (produto.isComplementoIcms()) {
			return null;
		}

		if (!new ProdutoService().isUtilizarCstNcm(produto)) {
			return obterCfopPorParametro(produto);
		} else {
			return obterCfopPorItemNotaOuNatureza();
		}
	}

	private CFOP obterCfopPorParametro(Produto produto) throws Exception {
		ParametroProduto parametro = ImpostoHelper.parametroProduto(this.itemNotaFiscal.getProduto(),
				this.notaFiscal.getNatureza(), this.notaFiscal.getDestinatario());
		// A CFOP already on the item wins over the product parameter. The parameter, when found,
		// also triggers adicionarReducaoBase before its CFOP, or the operation's natureza, is
		// returned.
		if (this.itemNotaFiscal.getCfop() != null) {
			return this.itemNotaFiscal.getCfop();
		} else if (parametro != null) {
			adicionarReducaoBase();
			return parametro.getCfop() != null ? parametro.getCfop() : this.notaFiscal.getNatureza();
		}

		CFOP cfop = obterCfopPorTributacao(produto);
		if (cfop != null) {
			return cfop;
		}

		log.error("Não encontrado CFOP de tributação para o produto informado");
		// Reached only when there is no item CFOP, no product parameter, no NCM taxation and no
		// general company taxation. The exception carries the product's NCM exception number, or
		// "" when the item has no product.
		throw new NullParametroNcmException(getNcmNumeroExcecao());
	}

	private CFOP obterCfopPorTributacao(Produto produto) throws Exception {
		TributacaoPorNCM tributacao = buscarTributacaoNcm();
		if (tributacao != null) {
			adicionarReducaoBaseNcm();
			return tributacao.getCfop();
		}

		TributacaoGeralEmpresa tributacaoGeral = ImpostoHelper.tributacaoGeralEmpresa(produto,
				this.itemNotaFiscal.getCfop());
		if (tributacaoGeral != null) {
			return tributacaoGeral.getCfop();
		}
		return null;
	}

	private TributacaoPorNCM buscarTributacaoNcm() throws Exception {
		if (this.itemNotaFiscal.getCfop() != null) {
			return ImpostoHelper.tributacaoNcmByCFOP(this.itemNotaFiscal.getProduto(), this.itemNotaFiscal.getCfop());
		} else {
			return ImpostoHelper.tributacaoNcmByCFOP(this.itemNotaFiscal.getProduto(), this.notaFiscal.getNatureza());
		}

	}

	private CFOP obterCfopPorItemNotaOuNatureza() {
		if (this.itemNotaFiscal.getCfop() == null && this.itemNotaFiscal.getNotaFiscal().getNatureza() == null) {
			log.error("CFOP não encontrado para consulta da tributação!");
			// Returning null here makes setCstsAliquotasProduto skip all tax setup silently, with
			// only this log line left behind.
			return null;
		}
		return this.itemNotaFiscal.getCfop() != null ? this.itemNotaFiscal.getCfop()
				: this.itemNotaFiscal.getNotaFiscal().getNatureza();
	}

	private String getNcmNumeroExcecao() {
		return this.itemNotaFiscal.getProduto() != null ? this.itemNotaFiscal.getProduto().getNcmNumeroExcecao() : "";
	}

	private void setCstsAliquotasProduto(Produto produto, Date vigencia) throws Exception {
		// getCfop is evaluated twice, once here and again as a factory argument. On the parameter
		// path each call reaches adicionarReducaoBase again, so anything that helper accumulates
		// runs twice per call of this method.
		if (getCfop(produto) == null) {
			return;
		}

		AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, vigencia,
				getCfop(produto), this.itemNotaFiscal.getNotaFiscal().getDestinatario());
		ImpostoHelper.setCstsAliquotasProduto(trib, this.itemNotaFiscal);

		if (trib.getProduto() != null) {
			atualizarCamposTributarios();
			ImpostoHelper.carregarSubstTribt(this.itemNotaFiscal);
			definirCfopSeNulo();
		} else {
			limparCamposTributarios();
		}

		verificarRegimeTributario();
		isPermitidoAlterarBaseCalculo(this.itemNotaFiscal);
		initDataBindings();
	}

	private void atualizarCamposTributarios() {
		this.txtCstIcms.setText(formatarCst(this.itemNotaFiscal.getCstIcms()));
		this.txtCstIpi.setText(formatarCst(this.itemNotaFiscal.getCstIpi()));
		this.txtCstPisCofins.setText(formatarCst(this.itemNotaFiscal.getCstPisCofins()));
	}

	private String formatarCst(CST cst) {
		return cst != null ? new StringBuilder().append(cst.getCodigo()).append(" - ").append(cst.getDescricao())
				.toString() : "";
	}

	private void definirCfopSeNulo() {
		if (this.itemNotaFiscal.getCfop() == null) {
			this.itemNotaFiscal.setCfop(this.notaFiscal.getNatureza());
		}
		// This assumes natureza is non-null when the item has no CFOP of its own. Otherwise
		// getCodigo throws.
		this.txtCfop.setText(this.itemNotaFiscal.getCfop().getCodigo());
	}

	private void limparCamposTributarios() {
		this.txtCstIcms.setText("");
		this.txtCstIpi.setText("");
		this.txtCstPisCofins.setText("");
		this.txtBeneficioFiscal.setText("");
		this.txtCfop.setText("");
	}

	private void verificarRegimeTributario() {
		String regimeTributario = this.parametrosEmpresaLogada.getRegimeTributario().getCodigo();
		// "SI" and "SM" are the regime codes treated as Simples Nacional, as in isSimplesNacional.
		// For them IPI, PIS and COFINS rates are zeroed and no benefit label is loaded.
		if (!"SI".equals(regimeTributario) && !"SM".equals(regimeTributario)) {
			carregarLabelBeneficioFiscal();
		} else {
			this.itemNotaFiscal.setAliquotaIpi(BigDecimal.ZERO);
			this.itemNotaFiscal.setAliquotaPis(BigDecimal.ZERO);
			this.itemNotaFiscal.setAliquotaCofins(BigDecimal.ZERO);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1098, 729);
	}

	protected void atualizarCstIcms(CST icms) {
		try {
			if (icms == null) {
				return;
			}

			this.itemNotaFiscal.setCstIcms(icms);

			validarBaseCalculoIcms(icms);

			carregarLabelCstIcms();

			// This re-arms the one-time warning in calcularValorImpostoNotaSaida before
			// recalculating for the new CST.
			isFechandoDialog = false;
			calcularValorImpostoNotaSaida(false);
			isICMSDiferimento(this.itemNotaFiscal);

			if (!EmpresaHelper.isEmpresaSimplesNacional()) {
				atualizarBeneficioFiscal(icms);
			}
		} catch (Exception e) {
			// Failures are only logged, without a stack trace, so the CST may already be stored on
			// the item even if the recalculation failed.
			log.error(e.getMessage());
		}
	}

	private void validarBaseCalculoIcms(CST icms) {
		String codigoCst = icms.getCodigo();
		// Only CST 90 and 900 get an automatic base of quantity x unit value, for example 3 x
		// 10.00 = 30.00, and only while the user has not set the base manually.
		boolean isCst90Ou900 = "900".equals(codigoCst) || "90".equals(codigoCst);

		if (isCst90Ou900 && !alteradoBaseIcmsManualmente) {
			this.itemNotaFiscal
					.setBaseCalcIcms(this.itemNotaFiscal.getQuantidade().multiply(this.itemNotaFiscal.getValorUnitario()));
		}
	}

	private void atualizarBeneficioFiscal(CST icms) {
		String codigoBeneficioFiscal = this.itemNotaFiscal.getProduto().getCodigoBeneficioFiscal();
		ParametroBeneficioFiscalService beneficioService = new ParametroBeneficioFiscalService();

		// The product's benefit code is kept only when the service accepts it for this ICMS CST.
		// Otherwise the item's code is cleared.
		if (beneficioService.isPermitidoBeneficioForCstIcms(codigoBeneficioFiscal, icms)) {
			this.itemNotaFiscal.setCodigoBeneficioFiscal(codigoBeneficioFiscal);
		} else {
			this.itemNotaFiscal.setCodigoBeneficioFiscal(null);
		}

		carregarLabelBeneficioFiscal();
	}

	protected void atualizarCstIpi(CST ipi) {
		try {
			if (ipi != null) {
				this.itemNotaFiscal.setCstIpi(ipi);
				carregarLabelCstIpi();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	protected void atualizarCstPisCofins(CST pis) {
		try {
			if (pis != null) {
				this.itemNotaFiscal.setCstPisCofins(pis);
				carregarLabelCstPisCofins();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

	}


	protected void atualizarBeneficioFiscal(ParametroBeneficioFiscal beneficio) {
		try {
			if (beneficio != null) {
				this.itemNotaFiscal.setCodigoBeneficioFiscal(beneficio.getCodigo());
				carregarLabelBeneficioFiscal();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	public String formatarDouble(double valor) {
		// The output uses the default locale, so the decimal separator may be a comma.
		return String.format("%.2f", valor);

	}

	public ItemNotaFiscal getItemNotaFiscal() {
		return this.itemNotaFiscal;
	}

	private void calcularValorImpostoNotaSaida(Boolean calcularNovamenteICMSComRed) throws Exception {
		try {
			// A null argument is treated as false.
			calcularNovamenteICMSComRed = calcularNovamenteICMSComRed != null && calcularNovamenteICMSComRed;
			isPermitidoAlterarBaseCalculo(itemNotaFiscal);

			// isCstPermiteAlterarBaseIcms and isFechandoDialog are static, so their state is
			// shared by every instance of this dialog. The warning is shown once, and both flags
			// are then flipped so it does not repeat until atualizarCstIcms clears
			// isFechandoDialog again.
			if (isCstPermiteAlterarBaseIcms && !isFechandoDialog) {
				NotifierHelper.notifyWarnShortier("Atenção", "Os valores de impostos do produto podem ter sido atualizados. Verifique!");
				isCstPermiteAlterarBaseIcms = false;
				isFechandoDialog = true;
			}

			// The warning above runs before this guard, so it can fire even when the item has no
			// product or CFOP yet and no tax is calculated.
			if (itemNotaFiscal == null || itemNotaFiscal.getProduto() == null || this.itemNotaFiscal.getCfop() == null) {
				return;
			}

			sugerirBaseCalculoParaCst();

			if (isSimplesNacional()) {
				calcularImpostoSimplesNacional(calcularNovamenteICMSComRed);
			} else {
				calcularImpostoLucroRealPresumido(calcularNovamenteICMSComRed);
			}

			aplicarRegrasCst();

			atualizarCampos();

			if (bindingContext != null) {
				bindingContext.updateTargets();
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	private boolean isSimplesNacional() {
		String regime = parametrosEmpresaLogada.getRegimeTributario().getCodigo();
		return Arrays.asList("SI", "SM").contains(regime);
	}

	// Suggests the ICMS base (quantity x unit value) for CST 90/900 while the screen is first opening
	private void sugerirBaseCalculoParaCst() {
		// Suggests quantity x unit value only while contadorAberturaTela is 0 or 1, so this
		// overwrite happens at most twice per dialog instance. A later CST change through
		// validarBaseCalculoIcms still overwrites the base unless the user edited it by hand.
		if (Arrays.asList("900", "90").contains(itemNotaFiscal.getCstIcms().getCodigo())
				&& !alteradoBaseIcmsManualmente && contadorAberturaTela <= 1) {
			itemNotaFiscal.setBaseCalcIcms(itemNotaFiscal.getQuantidade().multiply(itemNotaFiscal.getValorUnitario()));
			contadorAberturaTela++;
		}
	}
}
