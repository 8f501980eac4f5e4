/*
 * Builds a NotaContabil and keeps its monetary totals in step with its items and payments. The add
 * methods fill a new item through createOrUpdateItemNotaContabil, take the product's tax rules
 * from the produtoHelper cache or build them, copy CSTs and rates onto the item, compute its
 * taxes, append it and call recalcularValoresNota. That method re-derives each item and sums the
 * note totals. Payment changes go through calcularTotalPago, which then updates the change due
 * (troco). converterAuxiliaresEmNotaContabil chains these steps to turn sale auxiliaries into one
 * note. Every step works on the shared notaContabil field, which must be set first.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.AuxiliarVendaService;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.FormaPagamentoNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ModeloNotaContabilEnum;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class NotaContabilViewModel {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * The note that the instance methods read and change; it must be set, through setNotaContabil
	 * or converterAuxiliaresEmNotaContabil, before they run.
	 */
	private NotaContabil notaContabil;
	/**
	 * Caches each product and its tax rules by product id, so repeated products are not looked up
	 * again; the conversion stores products with a null right side, which the add methods fill in
	 * on first use.
	 */
	private HashMap<Long, Pair<Produto, AbstractTributacaoVenda>> produtoHelper = new HashMap<Long, Pair<Produto, AbstractTributacaoVenda>>();

	public NotaContabil getNotaContabil() {
		return notaContabil;
	}

	public void setNotaContabil(NotaContabil notaContabil) {
		this.notaContabil = notaContabil;
	}

	/**
	 * Passes a null description, so a new item takes the product's own description.
	 */
	private ItemNotaContabil createOrUpdateItemNotaContabil(ItemNotaContabil itemNotaFiscal, Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit,
			BigDecimal valorTaxaServico, BigDecimal valorTaxaEntrega) {
		return createOrUpdateItemNotaContabil(itemNotaFiscal, p, qtde, desconto, valorUnit, valorTaxaServico, valorTaxaEntrega, null);
	}

	/**
	 * Fills the item from the product and the given values, then sets the item total. The same
	 * routine both fills new items and re-derives existing ones during recalculation.
	 */
	private ItemNotaContabil createOrUpdateItemNotaContabil(ItemNotaContabil itemNotaFiscal, Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit,
			BigDecimal valorTaxaServico, BigDecimal valorTaxaEntrega, String descricaoProduto) {
		try {
			itemNotaFiscal.setNotaContabil(notaContabil);
			itemNotaFiscal.setProduto(p);
			// A description already on the item is kept, so recalculation does not replace a
			// description given earlier, such as one taken from a converted sale.
			if (itemNotaFiscal.getDescricaoProduto() == null)
				itemNotaFiscal.setDescricaoProduto(descricaoProduto != null ? descricaoProduto : p.getDescricao());
			itemNotaFiscal.setInfAdicional(p.getInfAdicional());
			itemNotaFiscal.setQuantidade(qtde);
			itemNotaFiscal.setValorUnitario(valorUnit);
			itemNotaFiscal.setValorDesconto(desconto);
			// Keeps any term discount already on the item; otherwise it becomes zero.
			itemNotaFiscal.setValorDescontoPrazo(itemNotaFiscal.getValorDescontoPrazo() != null ? itemNotaFiscal.getValorDescontoPrazo() : BigDecimal.ZERO);
			// The new total is the unit value times the quantity, so calling this again on the
			// same item gives the same result.
			BigDecimal valorTotal = MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade());
			// The discount is not taken off here but from the note total. Example: unit 2.50 and
			// quantity 3 give 7.50.
			itemNotaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
			itemNotaFiscal.setValorTaxaServico(valorTaxaServico);
			itemNotaFiscal.setValorFrete(valorTaxaEntrega);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return itemNotaFiscal;
	}

	/**
	 * Any exception, including one from the UI path, becomes a null return.
	 */
	public ItemNotaContabil adicionarItemNotaNFCeSAT(Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit, BigDecimal valorTaxaServico,
			BigDecimal valorTaxaEntrega, String codigoBeneficioItem) {
		try {
			return adicionarItemNotaNFCeSAT(p, qtde, desconto, valorUnit, valorTaxaServico, valorTaxaEntrega, codigoBeneficioItem, false);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * With isJob true, errors are rethrown to the caller; otherwise they are shown in a dialog and
	 * null is returned, so callers must handle both outcomes.
	 */
	public ItemNotaContabil adicionarItemNotaNFCeSAT(Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit, BigDecimal valorTaxaServico,
			BigDecimal valorTaxaEntrega, String codigoBeneficioItem, boolean isJob) throws Exception {
		try {
			ItemNotaContabil itemNota = new ItemNotaContabil();
			itemNota = createOrUpdateItemNotaContabil(itemNota, p, qtde, desconto, valorUnit, valorTaxaServico, valorTaxaEntrega);
			AbstractTributacaoVenda trib = null;
			// Reuses the cached rules when the product already has them; otherwise builds
			// consumer-final rules from the product, issue date and the note's natureza, then
			// caches them.
			if (produtoHelper.containsKey(p.getId()) && produtoHelper.get(p.getId()).getRight() != null)
				trib = produtoHelper.get(p.getId()).getRight();
			else {
				trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemNota.getProduto(), itemNota.getNotaContabil().getDataEmissao(), notaContabil.getNatureza());
				produtoHelper.put(p.getId(), new Pair<Produto, AbstractTributacaoVenda>(p, trib));
			}
			trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemNota.getProduto(), itemNota.getNotaContabil().getDataEmissao(), notaContabil.getNatureza());
			// A null CFOP skips this check; a CFOP whose type is not "S" stops the item before any
			// tax is set.
			if (trib.getCfop() != null && !trib.getCfop().getTipoCfop().getEntradaSaida().equals("S")) {
				throw new ValidationException("O CFOP do produto " + itemNota.getDescricaoProduto() + " não é de saída", null);
			}
			// CSTs and rates must be on the item before the CEST test, which reads the ICMS CST
			// and ST value.
			ImpostoHelper.setCstsAliquotasProduto(trib, itemNota);
			// Since && binds tighter than ||, codes 90 and 900 need a positive ICMS ST value to
			// count, while the other listed codes count on their own. Example: CST 60 with no CEST
			// fails, and CST 90 with zero ST passes.
			if (ImpostoHelper.isLiberadoNotaTecnica(notaContabil.getDataEmissao())
					&& (Arrays.asList("10", "30", "60", "70", "201", "202", "203", "500").contains(itemNota.getCstIcms().getCodigo())
							|| Arrays.asList("90", "900").contains(itemNota.getCstIcms().getCodigo())
									&& (itemNota.getValorIcmsST().compareTo(BigDecimal.ZERO) > 0))
					&& (itemNota.getProduto().getCest() == null || itemNota.getProduto().getCest().isEmpty())) {
				log.warn("Produto não possui CEST. Verifique o cadastro do produto!");
				throw new Exception("Produto não possui CEST. Verifique o cadastro do produto!");
			}
			// The approximate tax figure is stored before the per-item tax calculation runs.
			itemNota.setValorTotalTributacao(ImpostoHelper.calcularValorAproximadoImpostosIbpt(itemNota));
			ImpostoHelper.calcularImpostoNota(itemNota, null);
			// The benefit code is kept only outside the Simples Nacional regime.
			if (!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional())
				itemNota.setCodigoBeneficioFiscal(codigoBeneficioItem);
			// The item is appended before recalculation, so it is counted in the note totals.
			notaContabil.getItensNotaContabil().add(itemNota);
			recalcularValoresNota();
			return itemNota;
		} catch (NullParametroNcmException eNcm) {
			log.error(eNcm);
			if (isJob) {
				throw eNcm;
			}
			MessageHelper.openErrorStatus("Não encontrado parâmetro de NCM para o produto", eNcm.getMessage(),
					ExceptionHelper.getStackTrace(eNcm));
			return null;
		} catch (Exception e) {
			log.error(e.getMessage());
			if (isJob) {
				throw e;
			}
			MessageHelper.openErrorStatus("Erro ao adicionar item na Nota Contabil", e.getMessage());
			return null;
		}
	}

	/**
	 * Rebuilds every note total from its items. Each item is re-derived and its taxes recomputed,
	 * then the sums are rounded to two places and stored, and the note total is set.
	 */
	public void recalcularValoresNota() throws Exception {

		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorIcmsOperacional = BigDecimal.ZERO;
		BigDecimal valorIcmsDiferimento = BigDecimal.ZERO;
		BigDecimal valorProduto = BigDecimal.ZERO;
		BigDecimal valorIpi = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		BigDecimal valorPis = BigDecimal.ZERO;
		BigDecimal valorCofins = BigDecimal.ZERO;
		BigDecimal baseCalculoIcms = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorBaseCalcIcmsSt = BigDecimal.ZERO;
		BigDecimal valorDesoneracao = BigDecimal.ZERO;
		BigDecimal valorFundoPobreza = BigDecimal.ZERO;
		BigDecimal valorIcmsUfDest = BigDecimal.ZERO;
		BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;
		BigDecimal valorTotalTributacao = BigDecimal.ZERO;
		BigDecimal valorFrete = BigDecimal.ZERO;

		// valores que independem de itens
		BigDecimal valorOutrasDesp = notaContabil.getValorOutrasDespesas();
		BigDecimal valorSeguro = notaContabil.getValorSeguro();

		for (ItemNotaContabil item : notaContabil.getItensNotaContabil()) {
			// Re-deriving each item keeps its total in line with any quantity or price edits made
			// since it was added.
			item = this.createOrUpdateItemNotaContabil(item, item.getProduto(), item.getQuantidade(), item.getValorDesconto(), item.getValorUnitario(),
					item.getValorTaxaServico(), item.getValorFrete());
			ImpostoHelper.calcularImpostoNota(item, null);
			valorIcms = valorIcms.add(item.getValorIcms());
			// The products total includes each item's service fee.
			valorProduto = valorProduto.add(MoneyHelper.arredondarDuasCasas(item.getValorTotal()).add(item.getValorTaxaServico()));
			log.debug(valorProduto + " - " + item.getValorTotal());
			valorIpi = valorIpi.add(item.getValorIpi());
			valorPis = valorPis.add(item.getValorPis());
			valorCofins = valorCofins.add(item.getValorCofins());
			baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
			valorDesoneracao = valorDesoneracao.add(item.getValorDesoneracaoIcms() != null ? item.getValorDesoneracaoIcms() : BigDecimal.ZERO);

			if (item.getValorIcmsST() != null)
				valorIcmsSt = valorIcmsSt.add(item.getValorIcmsST());
			if (item.getValorBCST() != null)
				valorBaseCalcIcmsSt = valorBaseCalcIcmsSt.add(item.getValorBCST());
			if (item.getValorIcmsOperacao() != null)
				valorIcmsOperacional = valorIcmsOperacional.add(item.getValorIcmsOperacao());
			if (item.getValorIcmsDiferido() != null)
				valorIcmsDiferimento = valorIcmsDiferimento.add(item.getValorIcmsDiferido());
			// Only positive discounts and positive FCP or UF amounts are added; zero or negative
			// values are ignored.
			if (item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0)
				valorDesconto = valorDesconto.add(item.getValorDesconto());
			if (item.getValorFcpDest() != null && item.getValorFcpDest().compareTo(BigDecimal.ZERO) > 0)
				valorFundoPobreza = valorFundoPobreza.add(item.getValorFcpDest());
			if (item.getValorIcmsUfDest() != null && item.getValorIcmsUfDest().compareTo(BigDecimal.ZERO) > 0)
				valorIcmsUfDest = valorIcmsUfDest.add(item.getValorIcmsUfDest());
			if (item.getValorIcmsUfRemet() != null && item.getValorIcmsUfRemet().compareTo(BigDecimal.ZERO) > 0)
				valorIcmsUfRemet = valorIcmsUfRemet.add(item.getValorIcmsUfRemet());
			// The running approximate-tax sum is rounded after each addition rather than once at
			// the end.
			if (item.getValorTotalTributacao().compareTo(BigDecimal.ZERO) > 0)
				valorTotalTributacao = MoneyHelper.arredondarDuasCasas(valorTotalTributacao.add(item.getValorTotalTributacao()));
			if (item.getValorFrete().compareTo(BigDecimal.ZERO) > 0)
				valorFrete = valorFrete.add(item.getValorFrete());
		}

		notaContabil.setBaseCalculoIcms(MoneyHelper.arredondarDuasCasas(baseCalculoIcms));
		notaContabil.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));

		notaContabil.setValorIpi(MoneyHelper.arredondarDuasCasas(valorIpi));
		notaContabil.setValorTotal(MoneyHelper.arredondarDuasCasas(valorProduto));
		notaContabil.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));

		notaContabil.setValorIcmsDiferido(MoneyHelper.arredondarDuasCasas(valorIcmsDiferimento));
		notaContabil.setValorIcmsOperacional(MoneyHelper.arredondarDuasCasas(valorIcmsOperacional));

		notaContabil.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
		notaContabil.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
		notaContabil.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
		notaContabil.setBaseCalculoIcmsST(MoneyHelper.arredondarDuasCasas(valorBaseCalcIcmsSt));
		notaContabil.setValorDesoneracao(MoneyHelper.arredondarDuasCasas(valorDesoneracao));
		// Unlike the other totals, FCP and the destination and origin UF shares are stored without
		// rounding.
		notaContabil.setValorFundoPobreza(valorFundoPobreza);
		notaContabil.setValorIcmsUfDest(valorIcmsUfDest);
		notaContabil.setValorIcmsUfRemet(valorIcmsUfRemet);

		// Note total equals products minus discount plus freight, other expenses and insurance.
		// Example: 100 − 10 + 5 + 2 + 3 = 100.
		notaContabil.setValorTotalNota(valorProduto.subtract(valorDesconto).add(valorFrete).add(valorOutrasDesp).add(valorSeguro));
		notaContabil.setValorFrete(valorFrete);
	}

	/**
	 * Copies the client's name, CPF/CNPJ and email onto the note as the recipient.
	 */
	public void atualizarDadosCliente(ClienteFornecedor clifor) {

		notaContabil.setDestinatario(clifor);
		notaContabil.setNomeDestinatario(clifor.getNome());
		notaContabil.setCpfDestinatario(clifor.getCpfCnpj());
		notaContabil.setEmailDestinatario(clifor.getEmail());

		// The seller is replaced only when the client has one; otherwise the note's earlier seller
		// stays.
		if (clifor.getFuncionario() != null)
			notaContabil.setVendedorFuncionario(clifor.getFuncionario());
	}

	/**
	 * Adds one OUTROS payment for the part of the note total that the existing payments do not
	 * cover, then refreshes the paid total and the change.
	 */
	public void gerarFormaPagamentoDinheiro() {
		BigDecimal pago = BigDecimal.ZERO;
		for (FormaPagamentoNotaContabil forma : getNotaContabil().getFormasPagamentos()) {
			pago = pago.add(forma.getValorPago());
		}
		// Remainder = note total minus the sum paid. Example: 150 total and 120 paid give 30.
		pago = getNotaContabil().getValorTotalNota().subtract(pago);

		FormaPagamentoNotaContabil formaPagamento = new FormaPagamentoNotaContabil();
		formaPagamento.setForma(FormaPagamentoEnum.OUTROS);
		formaPagamento.setNotaContabil(notaContabil);
		formaPagamento.setValorPago(pago);
		formaPagamento.setValor(pago);
		formaPagamento.setObservacao("Outra forma de pagamento.");

		notaContabil.getFormasPagamentos().add(formaPagamento);
		calcularTotalPago(notaContabil);
	}

	/**
	 * Sums the paid value of each payment into the note's total paid, then updates the change, so
	 * the total must be current before the change is checked.
	 */
	private void calcularTotalPago(NotaContabil notaContabil) {
		BigDecimal total = BigDecimal.ZERO;
		for (FormaPagamentoNotaContabil forma : notaContabil.getFormasPagamentos()) {
			total = total.add(forma.getValorPago());
		}
		notaContabil.setValorTotalPago(total);
		atualizarValorTroco(notaContabil);
	}

	/**
	 * Change is paid minus total, rounded. Example: total 100 and paid 120 give 20; when paid is
	 * below total, any change already on the note is left unchanged.
	 */
	private void atualizarValorTroco(NotaContabil notaContabil) {
		if (notaContabil.getValorTotalNota().compareTo(notaContabil.getValorTotalPago()) > 0)
			return; //se o valor total for maior que o valor pago não há troco
		notaContabil.setValorTroco(MoneyHelper.arredondarDuasCasas(notaContabil.getValorTotalPago().subtract(notaContabil.getValorTotalNota())));
	}

	/**
	 * Creates a note for the logged-in company, with NFCE as the default model. It fails when the
	 * company has no preferences or no linked client/supplier.
	 */
	public static NotaContabil gerarNovaNotaContabil() throws Exception {
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (prefs == null)
			throw new Exception("Não encontrada as preferências da empresa.");

		NotaContabil notaContabil = new NotaContabil();
		notaContabil.setModeloEnum(ModeloNotaContabilEnum.NFCE);

		ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();
		if (cliFor == null)
			throw new Exception("Não existe um cliente/fornecedor associado à empresa. Favor verificar.");

		notaContabil.setEmpresa(EmpresaHelper.getEmpresaLogada());
		notaContabil.setEmitente(cliFor);

		// add CFOP padrão das preferências
		if (prefs.getCfopPadraoNfc() != null) {
			notaContabil.setNatureza(prefs.getCfopPadraoNfc());
			notaContabil.setDescricaoNatureza(prefs.getCfopPadraoNfc().getDescricaoShort());
		}

		// Without a default CFOP in the preferences, the natureza stays null, and getCfop then
		// relies on the item's own CFOP.
		return notaContabil;

	}

	/**
	 * Sets up the ICMS sharing between the origin and destination states for one item, then hands
	 * off to NotaFiscalViewModel to compute the amounts.
	 */
	public void operacoesInterEstaduais(ItemNotaContabil itemNota) {
		itemNota.setPercFCPUfDest(BigDecimal.ZERO);
		// The internal rate of the destination state is fixed at 17%, and the FCP percentage at
		// zero.
		itemNota.setAliquotaInternaUfDest(new BigDecimal("17.00"));
		if (itemNota.getProduto().getOrigemMercadoria().isImportacao()) {
			itemNota.setAliquotaIcmsInter(new BigDecimal("4.00"));
		} else
			itemNota.setAliquotaIcmsInter(EstadoService.aliquotaInterestadual(itemNota.getNotaContabil().getEmitente().getMunicipio().getEstado(),
					itemNota.getNotaContabil().getDestinatario().getMunicipio().getEstado()));

		// The sharing percentage is the internal rate minus the interstate rate. Example: 17 − 12
		// = 5, or 17 − 4 = 13 for imported goods.
		itemNota.setPercIcmsInterPart(itemNota.getAliquotaInternaUfDest().subtract(itemNota.getAliquotaIcmsInter()));
		// The base is the item's unit value, not its total.
		itemNota.setValorBCIcmsUfDest(itemNota.getValorUnitario());
		NotaFiscalViewModel.calcularICMSInterestadual(itemNota);

	}

	/**
	 * Finds the CFOP used to look up an item's taxation. How it searches depends on whether the
	 * product takes its CSTs from the NCM.
	 */
	public CFOP getCfop(ItemNotaContabil itemNota) throws Exception {
		// When not using the NCM's CST, the search order is the item's CFOP, then the product's
		// parameter CFOP, then the NCM taxation found by the note's natureza or the default, then
		// the company's general taxation.
		if (!new ProdutoService().isUtilizarCstNcm(itemNota.getProduto())) {
			ParametroProduto p = ImpostoHelper.parametroProduto(itemNota.getProduto());
			//se o item possuir cfop adiciona este
			if (itemNota.getCfop() != null)
				return itemNota.getCfop();
			//se não possuir cfop verifica se tem parametro e usas os parametros
			else if (p != null)
				return p.getCfop();
			//se não tem nenhum cfop procura no ncm
			TributacaoPorNCM tributacao;
			if (itemNota.getCfop() != null)
				tributacao = ImpostoHelper.tributacaoNcmByCFOP(itemNota.getProduto(), itemNota.getCfop()); //se o item tiver um CFOP escolhido procura pela tributacao
			else if (notaContabil.getNatureza() != null)
				tributacao = ImpostoHelper.tributacaoNcmByCFOP(itemNota.getProduto(), notaContabil.getNatureza()); //se não tem cfop mas tem natureza usa a natureza
			else
				tributacao = ImpostoHelper.tributacaoNcmByCFOP(itemNota.getProduto(), null); //se não tem nem natureza nem CFOP procura um padrão
			if (tributacao != null)
				return tributacao.getCfop();

			//se não achou o ncm procura no geral da empresa
			TributacaoGeralEmpresa tributacaoGeral = ImpostoHelper.tributacaoGeralEmpresa(itemNota.getProduto(), itemNota.getCfop());

			if (tributacaoGeral != null)
				return tributacaoGeral.getCfop();

			log.error("CFOP não encontrado para consulta da tributação!");
			throw new NullParametroNcmException("\nNão há Parâmetros para o NCM: " + itemNota.getProduto().getNcm()
					+ (itemNota.getProduto().getNumeroExcecao() != null ? " Ex:" + itemNota.getProduto().getNumeroExcecao() : "") + ",\n"
					+ (itemNota.getCfop() != null ? itemNota.getCfop() : notaContabil.getNatureza())
					+ "\n\nNão nos responsabilizaremos pelos CST informados incorretamente!");
		}

		//utilizando CST do NCM, o CFOP vem do item ou da natureza da nota
		if (itemNota.getCfop() == null && itemNota.getNotaContabil().getNatureza() == null) {
			// When using the NCM's CST, the item's CFOP wins over the note's natureza, and null is
			// returned when both are missing.
			log.error("CFOP não encontrado para consulta da tributação!");
			return null;
		}
		if (itemNota.getCfop() != null)
			return itemNota.getCfop();
		return itemNota.getNotaContabil().getNatureza();
	}

	/**
	 * Sets ST rates only when emitter and recipient are in different UFs: 17% for ST, and 4% or the
	 * interstate rate for the destination.
	 */
	public void substituicaoTributariaInterestadual(ItemNotaContabil itemNota) {
		// Rates are set only when isMesmoUfDestinatarioEmitente returns true; otherwise the item's
		// ST rates stay as they were.
		boolean ativar = notaContabil.isMesmoUfDestinatarioEmitente();
		if (ativar) {
			// ST rate is 17%; the destination rate is 4% for imported goods, otherwise the
			// interstate rate between the emitter's and the recipient's states.
			itemNota.setAliquotaIcmsST(new BigDecimal("17.00"));
			if (itemNota.getProduto().getOrigemMercadoria().isImportacao()) {
				itemNota.setAliquotaIcmsSTDestino(new BigDecimal("4.00"));
			} else
				itemNota.setAliquotaIcmsSTDestino(EstadoService.aliquotaInterestadual(itemNota.getNotaContabil().getEmitente().getMunicipio().getEstado(),
						itemNota.getNotaContabil().getDestinatario().getMunicipio().getEstado()));
		}

	}

	/**
	 * Adiciona um item na nota contábil.
	 *
	 * @return o item adicionado
	 */
	public ItemNotaContabil adicionarItemNotaNFe(Produto produto, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit, BigDecimal valorTaxaServico,
			BigDecimal valorTaxaEntrega) {
		// Passes a null description, so the item uses the product's own description.
		return adicionarItemNotaNFe(produto, qtde, desconto, valorUnit, valorTaxaServico, valorTaxaEntrega, null);

	}

	/**
	 * Adiciona um item na nota contábil.
	 *
	 * @return o item adicionado
	 */
	public ItemNotaContabil adicionarItemNotaNFe(Produto produto, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit, BigDecimal valorTaxaServico,
			BigDecimal valorTaxaEntrega, String itemDescricao) {
		try {
			// Any exception, including one rethrown on the UI path, becomes a null return.
			return adicionarItemNotaNFe(produto, qtde, desconto, valorUnit, valorTaxaServico, valorTaxaEntrega, itemDescricao, false);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adiciona um item na nota contábil.
	 *
	 * @return o item adicionado
	 * @throws Exception
	 */
	public ItemNotaContabil adicionarItemNotaNFe(Produto produto, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit, BigDecimal valorTaxaServico,
			BigDecimal valorTaxaEntrega, String descricaoProduto, boolean isJob) throws Exception {
		// The order of the steps matters: validate the product, build the item, get its tax rules,
		// set CSTs and rates, apply ST and sharing, compute taxes, append, and recalculate the
		// note.
		try {
			// A null or empty NCM stops the item before anything is added.
			if (produto.getNcm() == null || produto.getNcm().equals(""))
				throw new Exception("O produto com o código interno (" + produto.getCodigoInterno() + ") não possui NCM.");

			// Internal code "9999" is accepted only on notes whose finalidade is "2".
			if (getNotaContabil() != null && (!(getNotaContabil().getFinalidade().equalsIgnoreCase("2"))) && (produto.getCodigoInterno().equalsIgnoreCase("9999")))
				throw new Exception("Produto de uso exclusivo para nota complementar de icms");

			ItemNotaContabil itemNota = new ItemNotaContabil();
			itemNota = createOrUpdateItemNotaContabil(itemNota, produto, qtde, desconto, valorUnit, valorTaxaServico, valorTaxaEntrega, descricaoProduto);
			AbstractTributacaoVenda trib = null;
			if (produtoHelper.containsKey(produto.getId()) && produtoHelper.get(produto.getId()).getRight() != null)
				trib = produtoHelper.get(produto.getId()).getRight();
			else {
				// Uncached rules are built from the issue date, the CFOP from getCfop and the
				// recipient; a NullParametroNcmException from getCfop is caught below like any
				// other error.
				trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, getNotaContabil().getDataEmissao(), getCfop(itemNota),
						getNotaContabil().getDestinatario());
				produtoHelper.put(produto.getId(), new Pair<Produto, AbstractTributacaoVenda>(produto, trib));
			}

			// All three CSTs (ICMS, IPI, PIS/COFINS) must exist, or the item is rejected.
			if (trib.getCstIcms() == null || trib.getCstIpi() == null || trib.getCstPisCofins() == null)
				throw new Exception("\nNão há Parâmetros na (Tabela de NCM) para o NCM: " + produto.getNcm()
						+ (produto.getNumeroExcecao() != null ? " Ex:" + itemNota.getProduto().getNumeroExcecao() : "") + ",\n" + getCfop(itemNota)
						+ "\n\nNão nos responsabilizaremos pelos CST informados incorretamente!");

			// CSTs and rates first, then ST loading and the interstate ST rates, so that
			// calcularImpostoNota sees the final rates.
			ImpostoHelper.setCstsAliquotasProduto(trib, itemNota);
			ImpostoHelper.carregarSubstTribt(itemNota);
			substituicaoTributariaInterestadual(itemNota);

			// Sharing is applied only when the note says it has ICMS sharing.
			if (getNotaContabil().isNotaComIcmsPartilha()) {
				operacoesInterEstaduais(itemNota);
			}

			ImpostoHelper.calcularImpostoNota(itemNota, null);
			notaContabil.getItensNotaContabil().add(itemNota);
			recalcularValoresNota();
			return itemNota;
		} catch (Exception e) {
			log.error(e.getMessage());
			if (isJob) {
				throw e;
			}
			MessageHelper.openErrorStatus("Erro ao adicionar item na Nota Contabil", e.getMessage());
			return null;
		}
	}

	/**
	 * Spreads one note-level value over the items, chosen by campo: "frete", "seguro" or "outros".
	 * With no items it does nothing.
	 */
	public void distribuiValor(String campo) {
		if (notaContabil.getItensNotaContabil().isEmpty())
			return;
		// Any other campo leaves the total null and sets no item field.
		BigDecimal valorTotal = null;
		if ("frete".equals(campo))
			valorTotal = notaContabil.getValorFrete();
		if ("seguro".equals(campo))
			valorTotal = notaContabil.getValorSeguro();
		if ("outros".equals(campo))
			valorTotal = notaContabil.getValorOutrasDespesas();

		// The setter writes the item field that matches the same campo, so each call changes one
		// field per item.
		CalculationHelper.distribuirValor(valorTotal, notaContabil.getItensNotaContabil(), new CalculationHelper.ValueSetter<ItemNotaContabil>() {
			@Override
			public void setValue(ItemNotaContabil objeto, BigDecimal valor) {
				if ("frete".equals(campo))
					objeto.setValorFrete(valor);
				if ("seguro".equals(campo))
					objeto.setValorSeguro(valor);
				if ("outros".equals(campo))
					objeto.setValorOutros(valor);
			}

		});

	}

	/**
	 * Converte os auxiliares de venda em uma nota contábil.
	 * Retorna null se algum item não puder ser adicionado.
	 *
	 * @param auxiliares lista de arrays de obj com os dados dos auxiliares
	 * @param modelo     modelo da nota gerada
	 * @param cliente
	 * @param monitor
	 * @return a nota convertida
	 * @throws Exception
	 */
	public NotaContabil converterAuxiliaresEmNotaContabil(List<Object> auxiliares, ModeloNotaContabilEnum modelo, ClienteFornecedor cliente, String cpfCnpj,
			String nomeCliente, IProgressMonitor monitor) throws Exception {

		// A fresh cache keeps rules from an earlier conversion from reaching this note.
		produtoHelper = new HashMap<Long, Pair<Produto, AbstractTributacaoVenda>>();

		// Replaces the current note with a new one, so the conversion always starts from an empty
		// note.
		notaContabil = gerarNovaNotaContabil();
		notaContabil.setModeloEnum(modelo);
		notaContabil.setConversao(true);
		notaContabil.setModeloEnum(modelo);

		// Without a registered client, only the given CPF/CNPJ and name are stored.
		if (cliente != null)
			atualizarDadosCliente(cliente);
		else {
			notaContabil.setCpfDestinatario(cpfCnpj);
			notaContabil.setNomeDestinatario(nomeCliente);
		}

		AuxiliarVendaService service = new AuxiliarVendaService();
		// Column 0 of each auxiliary row is its id; the ids are joined with commas to query
		// products and payments.
		String ids = auxiliares.stream().map(auxiliar -> ((Object[]) auxiliar)[0].toString()).collect(Collectors.joining(","));
		// Columns 5 and 14 hold each auxiliary's change and freight, summed over every auxiliary.
		BigDecimal valorTroco = auxiliares.stream().map(aux -> new BigDecimal(((Object[]) aux)[5].toString())).reduce(BigDecimal.ZERO, BigDecimal::add);

		BigDecimal valorFrete = auxiliares.stream().map(aux -> new BigDecimal(((Object[]) aux)[14].toString())).reduce(BigDecimal.ZERO, BigDecimal::add);

		// Product rows use column 0 for the id, 1 for the description, 2 for discount, 3 for
		// quantity, 4 for unit value, 7 for service fee and 8 for the benefit code.
		List<Object> produtos = service.getProdutoAuxiliaresConversao(ids);
		ProdutoService serviceProduto = new ProdutoService();
		monitor.beginTask("Convertendo produtos", produtos.size());
		// Each product gets the same share of freight, and the last gets what is left. Example:
		// 10.00 over 3 with a share of 3.33 gives 3.33, 3.33 and 3.34.
		BigDecimal valorFreteItem = MoneyHelper.dividirDown(valorFrete, new BigDecimal(produtos.size()));
		int index = 1;
		ItemNotaContabil inc = null;
		for (Object prodFor : produtos) {
			Object prod[] = (Object[]) prodFor;
			Produto produto;
			// Products are looked up once per id; the tax rules stay null until an add method
			// fills them.
			if (produtoHelper.containsKey(((Long) prod[0]).longValue())) {
				produto = produtoHelper.get(((Long) prod[0]).longValue()).getLeft();
			} else {
				produto = serviceProduto.find(((Long) prod[0]).longValue());
				produtoHelper.put(((Long) prod[0]).longValue(), new Pair<Produto, AbstractTributacaoVenda>(produto, null));
			}
			String descricaoProduto = (prod[1]).toString();
			BigDecimal desconto = new BigDecimal(prod[2].toString());
			BigDecimal quantidade = new BigDecimal(prod[3].toString());
			BigDecimal valorUnitario = new BigDecimal(prod[4].toString());
			BigDecimal valorTaxaServico = new BigDecimal(prod[7].toString());
			BigDecimal valorTaxaEntrega = valorFreteItem;
			if (index == produtos.size())
				valorTaxaEntrega = valorFrete;
			inc = null;
			// NFE notes use the NF-e path; any other model uses the NFC-e/SAT path, with isJob
			// true so that errors are rethrown.
			if (notaContabil.getModeloEnum().equals(ModeloNotaContabilEnum.NFE)) {
				inc = adicionarItemNotaNFe(produto, quantidade, desconto, valorUnitario, valorTaxaServico, valorTaxaEntrega, descricaoProduto, true);
			} else {
				inc = adicionarItemNotaNFCeSAT(produto, quantidade, desconto, valorUnitario, valorTaxaServico, valorTaxaEntrega,
						prod[8] != null ? prod[8].toString() : null, true);
			}

			// Tracks the freight not yet given out, which becomes the last product's share.
			valorFrete = valorFrete.subtract(valorTaxaEntrega);
			index++;
			monitor.worked(1);
			// A null item stops the conversion and returns null, leaving the partly filled note in
			// the field.
			if (inc == null)
				return null;
		}

		MaquinaCartaoService serviceMaquina = new MaquinaCartaoService();

		// Payment rows use column 0 for the form, 1 for the surcharge, 2 for discount, 5 for the
		// paid value, 6 for the card machine id and 7 for the card brand.
		List<Object> formas = service.getFormasPagamentoAuxiliaresConversao(ids);
		monitor.beginTask("Convertendo formas de pagamento", formas.size());
		for (Object formaFor : formas) {
			Object[] formaPag = (Object[]) formaFor;

			FormaPagamentoNotaContabil formaNFC = new FormaPagamentoNotaContabil();
			formaNFC.setNotaContabil(notaContabil);
			formaNFC.setAcrescimo(new BigDecimal(formaPag[1].toString()));
			formaNFC.setDesconto(new BigDecimal(formaPag[2].toString()));
			formaNFC.setValorPago(new BigDecimal(formaPag[5].toString()));
			formaNFC.setForma(FormaPagamentoEnum.getFormaByString(formaPag[0].toString()));
			if (formaPag[7] != null)
				formaNFC.setBandeiraCartao(BandeiraCartaoEnum.getBandeiraByString(formaPag[7].toString()));
			if (formaPag[6] != null) {
				formaNFC.setMaquinaCartao(serviceMaquina.find(((Long) formaPag[6]).longValue()));
			}
			// OUTROS payments get a fixed observation text.
			if (formaNFC.getForma().equals(FormaPagamentoEnum.OUTROS))
				formaNFC.setObservacao("Outra forma de pagamento.");

			notaContabil.getFormasPagamentos().add(formaNFC);
			monitor.worked(1);
		}

		// The auxiliaries' change is added to any change already on the note.
		notaContabil.setValorTroco(notaContabil.getValorTroco().add(valorTroco));
		notaContabil.setValorOutrasDespesas(notaContabil.getValorOutrasDespesas());
		notaContabil.setAuxiliares(auxiliares);
		monitor.setTaskName("Recalculando dados da nota");
		// Totals are rebuilt before other expenses are spread and before the paid total, so the
		// change is computed against the final note total.
		recalcularValoresNota();
		distribuiValor("outros");
		// If the payments reach the total, the change is recomputed here from paid minus total.
		calcularTotalPago(notaContabil);
		// Clears the cache again, so later single-item adds rebuild their tax rules.
		produtoHelper = new HashMap<Long, Pair<Produto, AbstractTributacaoVenda>>();
		return notaContabil;
	}

	/**
	 * Only notes that did not come from a conversion can be edited.
	 */
	public boolean isNotaLiberadaEdicao() {
		return !getNotaContabil().isConversao();
	}

	/**
	 * CSTs and rates can be edited only on converted notes, the opposite of the general edit flag.
	 */
	public boolean isLiberadaEdicaoCstAliquotas() {
		return getNotaContabil().isConversao();
	}

	/**
	 * True only for NFE notes that are not conversions.
	 */
	public boolean isNotaLiberadaEdicaoNfe() {
		if (getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFE) && isNotaLiberadaEdicao()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Se a nota não for uma conversão, sai direto.
	 * Se a soma das formas de pagamento for menor que o valor total da nota, pergunta se a diferença deve ser incluída;
	 * se não for incluída retorna um {@link IStatus} {@link IStatus#CANCEL}
	 */
	public IStatus verificarFormasPagamento() {
		// Only converted notes are checked; any other note passes at once.
		if (!getNotaContabil().isConversao())
			return Status.OK_STATUS;

		BigDecimal pago = BigDecimal.ZERO;
		for (FormaPagamentoNotaContabil forma : getNotaContabil().getFormasPagamentos()) {
			pago = pago.add(forma.getValorPago());
		}
		// A positive difference means the payments fall short of the note total. Example: total
		// 150 and paid 120 give 30, which is shown in the question.
		pago = getNotaContabil().getValorTotalNota().subtract(pago);
		if (pago.compareTo(BigDecimal.ZERO) > 0) {
			// Only answer code YES_ID adds the difference as an OUTROS payment. Any other answer
			// cancels.
			if (MessageHelper.openQuestionWarnYesNo("A nota está com um valor maior do que a soma dos pagamentos, deseja incluir a diferença? Diferença: "
					+ FormatterHelper.getCurrencyFormatter().format(pago)) != IDialogConstants.YES_ID) {
				return Status.CANCEL_STATUS;
			} else {
				gerarFormaPagamentoDinheiro();
				return Status.OK_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

}
