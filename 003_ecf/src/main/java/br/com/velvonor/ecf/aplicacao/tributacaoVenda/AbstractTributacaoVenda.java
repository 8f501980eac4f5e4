/*
 * Resolves the CFOP and the ICMS, IPI and PIS/COFINS CST codes for a sale item, and computes tax
 * amounts as base / 100 × rate. The product constructors load three parameter sources up front:
 * the product parameter, the NCM taxation and the logged company's general taxation. For a product
 * that does not use CST by NCM, each getter tries these sources in that order and throws when none
 * applies. Otherwise, or when there is no product, it reads the system default table (ParametroNCM
 * in force at the vigencia date), picks a column by classifying the CFOP, and falls back to the
 * company taxation. Subclasses supply the rates, item type, machine rate and ICMS value
 * calculation.
 */
package br.com.velvonor.ecf.aplicacao.tributacaoVenda;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroIcmsException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroIpiException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroProdutoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.aplicacao.services.ParametroProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.RegimeTributarioService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoGeralEmpresaService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.cst.ConversaoCstCsosnEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroIPI;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINS;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractTributacaoVenda {

	private static Logger log = Logger.getLogger(AbstractTributacaoVenda.class);
	/**
	 * When true, or when produto is null, the CFOP and CST getters skip the product/NCM/company
	 * chain and use the constructor CFOP and the system default table instead.
	 */
	protected boolean isProdutoUtilizaCstNcm;
	protected Produto produto;
	protected Date vigencia;
	protected CFOP cfop;
	protected NCM ncm;
	protected ClienteFornecedor clifor;
	/**
	 * These three sources are loaded once, in the product constructors. They stay null under the
	 * NCM constructor, so that mode has no company fallback either.
	 */
	protected ParametroProduto parametroProduto;
	protected TributacaoPorNCM tributacaoNcm;
	protected TributacaoGeralEmpresa tributacaoGeralEmpresa;

	private CFOPService cfopService = new CFOPService();
	private CSTService cstService = new CSTService();
	/**
	 * Field initializers run before each constructor body, so every instance asks
	 * RegimeTributarioService for the regime. Only the PIS/COFINS default-table branch reads these
	 * two flags.
	 */
	private boolean isLucroReal = new RegimeTributarioService().isEmpresaLucroReal();
	private boolean isLucroPresumido = new RegimeTributarioService().isEmpresaLucroPresumido();

	public AbstractTributacaoVenda(Produto produto, Date vigencia, CFOP cfop) {

		// Order matters here: produto and cfop must be assigned before the three lookups below,
		// because getParametroProduto and tributacaoNcm read those fields.
		this.isProdutoUtilizaCstNcm = new ProdutoService().isUtilizarCstNcm(produto);
		this.produto = produto;
		this.vigencia = vigencia;
		this.cfop = cfop;
		// clifor is still null in this constructor, so getParametroProduto takes the lookup by
		// product alone.
		this.parametroProduto = getParametroProduto();
		this.tributacaoNcm = tributacaoNcm();
		this.tributacaoGeralEmpresa = tributacaoGeral();
	}

	public AbstractTributacaoVenda(Produto produto, Date vigencia, CFOP cfop, ClienteFornecedor clifor) {

		this.isProdutoUtilizaCstNcm = new ProdutoService().isUtilizarCstNcm(produto);
		this.produto = produto;
		this.vigencia = vigencia;
		this.cfop = cfop;
		// clifor is assigned before getParametroProduto on purpose. With a non-null cfop, this
		// makes the product parameter lookup filter by CFOP and by the state of the client's
		// municipality.
		this.clifor = clifor;
		this.parametroProduto = getParametroProduto();
		this.tributacaoNcm = tributacaoNcm();
		this.tributacaoGeralEmpresa = tributacaoGeral();
	}

	/**
	 * NCM-only mode leaves produto and all three parameter sources null. CST getters go straight
	 * to the default table keyed by this NCM's number and exception. getCfop returns the given
	 * CFOP, or throws when it is null, because no company taxation was loaded.
	 */
	public AbstractTributacaoVenda(NCM ncm, Date vigencia, CFOP cfop) {
		this.ncm = ncm;
		this.vigencia = vigencia;
		this.cfop = cfop;
	}

	/**
	 * Subclasses supply the rates that the calcular*Produto and single-argument calcular*Valor
	 * methods multiply by; these may throw when no taxation is found.
	 */
	public abstract BigDecimal aliquotaIcms() throws NullTributacaoException;
	public abstract BigDecimal aliquotaIpi() throws NullTributacaoException;
	public abstract BigDecimal aliquotaPis() throws NullTributacaoException;
	public abstract BigDecimal aliquotaCofins() throws NullTributacaoException;
	public abstract BigDecimal aliquotaFcp() throws NullTributacaoException;
	public abstract TipoItem getTipoItem() throws NullTributacaoException;
	public abstract String getAliquotaMaquina() throws NullTributacaoException;

	public CFOP getCfop() throws NullTributacaoException {

		// Product path: a product parameter wins, then the NCM taxation's CFOP, then the company
		// CFOP, else NullParametroProdutoException. Default path: the constructor CFOP, then the
		// company CFOP, else the same exception.
		log.debug("Buscando pelo CFOP nos parâmetros de imposto...");

		if (produto != null && !isProdutoUtilizaCstNcm) {

			// Verifica se existe parametro para o CFOP no produto
			if (parametroProduto != null && (parametroProduto.getCfop() != null || parametroProduto.isIgnorarCfop())) {
				// A product parameter with the ignore-CFOP flag ends the search here, so its CFOP
				// is returned even when it is null.
				log.debug(String.format("Retornando CFOP %s [Parâmetro de Produto]", parametroProduto.getCfop()));
				return parametroProduto.getCfop();
			} else {
				// Verifica se existe parametro para o CFOP no NCM
				if (tributacaoNcm != null) {
					log.debug(String.format("Retornando CFOP %s [Parâmetro de NCM]", tributacaoNcm.getCfop()));
					// Unlike the company check below, an existing NCM taxation is returned without
					// testing its CFOP for null.
					return tributacaoNcm.getCfop();
				} else {
					if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCfop() != null) {
						log.debug(String.format("Retornando CFOP %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCfop()));
						return tributacaoGeralEmpresa.getCfop();
					}
				}
				log.debug("Não foi encontrado nenhum parâmetro para o NCM: " + produto.getNcm()
						+ ", CFOP: " + cfop.getCodigo() + ". Provavelmente não "
						+ "foi marcado para usar a nossa tabela e não foi cadastrado parâmetro de Produto "
						+ "ou NCM, ou, a nossa tabela está incompleta (•_•). Verifique os parâmetros gerais do sistema!");
				// Reached only on the product path, when none of the three sources supplied a
				// CFOP.
				throw new NullParametroProdutoException("CFOP não parametrizado em Parâmetros de Produtos ou Tributação de NCMs");
			}
		} else {
			// CFOP recebido no construtor
			if (cfop == null) {
				// Only used when the constructor received no CFOP; a CFOP passed in always takes
				// precedence over the company parameter.
				if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCfop() != null) {
					log.debug(String.format("Retornando CFOP %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCfop()));
					return tributacaoGeralEmpresa.getCfop();
				} else {
					log.error(getMensagemErroFaltaParametroPadrao("CFOP"));
					throw new NullParametroProdutoException("CFOP não encontrado para tributação!");
				}
			} else {
				log.debug(String.format("Retornando CFOP %s [Tabela Padrão do Sistema]", cfop.getCodigo()));
				return cfop;
			}
		}
	}

	// cálculo de valores de imposto sobre o valor unitário do produto
	public BigDecimal calcularIcmsProduto() {
		// Dividing by 100 always gives a terminating decimal, so divide without a MathContext
		// cannot raise ArithmeticException here. Example: unit value 50.00 and rate 18 give 0.50 ×
		// 18 = 9.00. Any failure, including a taxation exception from aliquotaIcms or a null unit
		// value, is logged and turns into a null return, so callers must check for null.
		try {
			BigDecimal valorProdu = produto.getValorUnitarioComercial().divide(new BigDecimal(100));
			BigDecimal icms = valorProdu.multiply(aliquotaIcms());
			return NumberHelper.zeroIfNull(icms);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o ICMS do produto: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularIpiProduto() {
		// Same formula as the ICMS version: unit value / 100 × aliquotaIpi(); errors are logged
		// and yield null.
		try {
			BigDecimal valorProdu = produto.getValorUnitarioComercial().divide(new BigDecimal(100));
			BigDecimal ipi = valorProdu.multiply(aliquotaIpi());
			return NumberHelper.zeroIfNull(ipi);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o IPI do produto: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularPisProduto() {
		// Unit value / 100 × aliquotaPis(); for example 20.00 at rate 1.65 gives 0.20 × 1.65 =
		// 0.3300.
		try {
			BigDecimal valorProdu = produto.getValorUnitarioComercial().divide(new BigDecimal(100));
			BigDecimal pis = valorProdu.multiply(aliquotaPis());
			return NumberHelper.zeroIfNull(pis);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o PIS do produto: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularCofinsProduto() {
		// Unit value / 100 × aliquotaCofins(); errors are logged and yield null.
		try {
			BigDecimal valorProdu = produto.getValorUnitarioComercial().divide(new BigDecimal(100));
			BigDecimal ipi = valorProdu.multiply(aliquotaCofins());
			return NumberHelper.zeroIfNull(ipi);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o COFINS do produto: " + e.getMessage());
		}
		return null;
	}

	// cálculo de valores de imposto sobre um valor informado
	public abstract BigDecimal calcularIcmsValor(BigDecimal valor);

	public BigDecimal calcularIpiValor(BigDecimal valor) {
		// Works like calcularIpiProduto but on a caller-supplied base. A null valor raises an
		// exception inside the try, which is logged, and the method returns null.
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal ipi = valorProdu.multiply(aliquotaIpi());
			return NumberHelper.zeroIfNull(ipi);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o valor do IPI: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularCofinsValor(BigDecimal valor) {
		// Caller-supplied base / 100 × aliquotaCofins(); null on any failure.
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal ipi = valorProdu.multiply(aliquotaCofins());
			return NumberHelper.zeroIfNull(ipi);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o valor do COFINS: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularPisValor(BigDecimal valor) {
		// Caller-supplied base / 100 × aliquotaPis(); null on any failure.
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal pis = valorProdu.multiply(aliquotaPis());
			return NumberHelper.zeroIfNull(pis);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o valor do PIS: " + e.getMessage());
		}
		return null;
	}

	/**
	 * The explicit-rate overload lets the caller bypass the subclass rate lookup for ICMS.
	 */
	public abstract BigDecimal calcularIcmsValor(BigDecimal valor, BigDecimal aliquota);

	public BigDecimal calcularIpiValor(BigDecimal valor, BigDecimal aliquota) {
		// Uses the given rate instead of aliquotaIpi(), so no taxation lookup happens. A null
		// aliquota makes multiply throw, which is logged, and null is returned.
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal ipi = valorProdu.multiply(aliquota);
			return NumberHelper.zeroIfNull(ipi);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o valor do IPI: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularPisCofinsValor(BigDecimal valor, BigDecimal aliquota) {
		// One method serves both PIS and COFINS because the rate comes from the caller; for
		// example base 200 at rate 7.6 gives 2 × 7.6 = 15.2.
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal pisCofins = valorProdu.multiply(aliquota);
			return NumberHelper.zeroIfNull(pisCofins);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o valor do PisCofins: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularIpiDevolvidoValor(BigDecimal valor, BigDecimal aliquota) {
		// Same base / 100 × rate formula, applied to a returned-IPI rate.
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal ipiDevolvido = valorProdu.multiply(aliquota);
			return NumberHelper.zeroIfNull(ipiDevolvido);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o valor do FCP: " + e.getMessage());
		}
		return null;
	}

	public BigDecimal calcularFcpValor(BigDecimal valor, BigDecimal aliquota) {
		// FCP amount from an explicit rate; for example base 100.00 at rate 2 gives 1.00 × 2 =
		// 2.00.
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal fcp = valorProdu.multiply(aliquota);
			return NumberHelper.zeroIfNull(fcp);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao calcular o valor do FCP: " + e.getMessage());
		}
		return null;
	}

	public Produto getProduto() {
		return produto;
	}

	private TributacaoPorNCM tributacaoNcm(){

		// The record that ignores CFOP is tried first, so it takes precedence over a CFOP-specific
		// one. Requires produto to be non-null, which holds because only the product constructors
		// call this.
		TributacaoPorNCM tributacao = new TributacaoPorNCMService().getByNcmAndIgnoreCfop(this.produto.getNcm(), this.produto.getNumeroExcecao());

		if(tributacao != null) {
			return tributacao;
		}

		// Second attempt: the taxation matching this NCM, the constructor CFOP and the product's
		// exception number. When neither attempt matches, null is returned.
		tributacao = new TributacaoPorNCMService().getByNcmAndCfop(this.produto.getNcm(), this.cfop, this.produto.getNumeroExcecao());

		if(tributacao != null) {
			return tributacao;
		}

		return null;
	}

	private TributacaoGeralEmpresa tributacaoGeral(){

		// Active general taxation of the logged company, or null when there is none. Every
		// company-level fallback in this class depends on it.
		TributacaoGeralEmpresa tributacaoGenerica = new TributacaoGeralEmpresaService().findAtivoByEmpresaLogada();

		if(tributacaoGenerica != null) {
			return tributacaoGenerica;
		}

		return null;
	}

	public TributacaoPorNCM getTributacaoNcm(){
		return tributacaoNcm;
	}

	public TributacaoGeralEmpresa getTributacaoGeralEmpresa(){
		return tributacaoGeralEmpresa;
	}

	public ParametroProduto getParametroProduto(){
		// Public and not cached, so each call queries the service again. When both cfop and clifor
		// are set, the client's municipality must be non-null, because its state is read for the
		// lookup.
		if(this.cfop != null && this.clifor != null) {
			return new ParametroProdutoService().getParametroByProdutoCfopUf(this.produto, this.cfop, this.clifor.getMunicipio().getEstado());
		} else {
			return new ParametroProdutoService().getParametroByProduto(this.produto);
		}
	}


	protected ParametroNCM parametroNCM(Date vigencia){
		// The product constructors take NCM and exception from produto; the NCM constructor takes
		// them from the ncm field. Callers pass the vigencia field as the date.
		if(this.produto != null){
			return new ParametroNCMService().findParametroEmVigencia(this.produto.getNcm(), vigencia, this.produto.getNumeroExcecao());
		}else{
			return new ParametroNCMService().findParametroEmVigencia(this.ncm.getNumero(), vigencia, this.ncm.getExcecao());	
		}		
	}

	//*************************** CST ***************************//
	public CST getCstIcms() throws NullTributacaoException{

		// Before any parameter source, a petroleum-derived product sold by a Simples Nacional
		// company gets CST 61, fetched through CSTService. This rule therefore overrides product,
		// NCM and company parameters. After it, the chain is the product parameter, then the NCM
		// taxation's usual CST, then the company CST, else NullParametroProdutoException.
		log.debug("Buscando pelo CST de ICMS nos parâmetros de imposto...");

		if (produto != null && !isProdutoUtilizaCstNcm) {

			//Produtos derivados de petróleo para empresas do SIMPLES NACIONAL usam o CST 61
			if (produto.isDerivadoPetroleo() && EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
				log.info(String.format("Retornando CST 61 de ICMS [Regra para emissão de produto derivado petroledo para empresas simples nacional"));
				CSTService service = new CSTService();
				return service.findByCodigo("61", "ICMS");
			}

			// Cst informado no cadastro de produtos
			if (parametroProduto != null) {
				log.info(String.format("Retornando CST %s de ICMS [Parâmetro de Produto]", parametroProduto.getCstIcms().getCodigo()));
				return parametroProduto.getCstIcms();
			}

			// Cst informado no cadastro de Tributação (NCM)
			else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando CST %s de ICMS [Parâmetro de NCM]", tributacaoNcm.getCstIcmsUsual().getCodigo()));
				return tributacaoNcm.getCstIcmsUsual();
			}

			//Cst informado nos parâmetros gerais da empresa
			else if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {
				log.debug(String.format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
				return tributacaoGeralEmpresa.getCstIcms();
			}

			//Nenhum cadastro de CST encontrado: registra o erro e lança a exceção
			else { 
				log.error(getMensagemErroFaltaParametroGeral("CST de ICMS"));
				throw new NullParametroProdutoException();
			}
		}

		else {	
			//Produtos derivados de petróleo para empresas do SIMPLES NACIONAL usam o CST 61
			if (produto != null && produto.isDerivadoPetroleo() && EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
				log.info(String.format("Retornando CST 61 de ICMS [Regra para emissão de produto derivado petroledo para empresas simples nacional"));
				CSTService service = new CSTService();
				return service.findByCodigo("61", "ICMS");	
			}

			return getCstIcmsParametroPadraoSistema();
		}

	}

	private CST getCstIcmsParametroPadraoSistema() throws NullTributacaoException {

		// An empty code means no table column was chosen. The blank check further down turns that
		// case into the company fallback or a null return.
		String cstCodigo = "";

		// Each step falls back to the company ICMS CST before failing. With no ParametroNCM in
		// force, it throws NullParametroNcmException; with no ICMS parameter at the date, it
		// throws NullParametroIcmsException with the logged company's state.
		ParametroNCM parametroNCM = parametroNCM(vigencia);

		if (parametroNCM == null) {

			if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {		
				log.debug(String.format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
				return tributacaoGeralEmpresa.getCstIcms();
			}

			log.error(getMensagemErroFaltaParametroPadrao("CST ICMS"));
			throw new NullParametroNcmException(produto != null ? produto.getNcmNumeroExcecao() : null);
		}

		ParametroICMS parametroIcmsByDataVigencia = parametroNCM.getParametroIcmsByDataVigencia(vigencia);

		if (parametroIcmsByDataVigencia == null) {

			if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {	
				log.debug(String.format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
				return tributacaoGeralEmpresa.getCstIcms();
			}

			log.error(getMensagemErroFaltaParametroPadrao("CST ICMS"));
			throw new NullParametroIcmsException(vigencia, produto, EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
		}

		// The consumer-final test runs first, so a CFOP that is also a commerce CFOP takes the
		// consumer-final column. Every getCfop() call here repeats the whole CFOP resolution and
		// can throw.
		if (cfopService.isCfopConsumidorFinal(getCfop())) {
			cstCodigo = parametroIcmsByDataVigencia.getCstIcmsConsumidorFinal();
		}

		// CST de venda de revenda do produto
		else if (cfopService.isComercioEntradaDentroEstado(getCfop()) || cfopService.isComercioEntradaForaEstado(getCfop()) ||
				cfopService.isComercioSaidaDentroEstado(getCfop()) || cfopService.isComercioSaidaForaEstado(getCfop())) {
			// Commerce CFOPs use the resale column whether they are entries or exits, inside or
			// outside the state.
			cstCodigo = parametroIcmsByDataVigencia.getCstIcmsVendaRevendaPr();
		}

		else if(cfopService.isIndustriaEntradaForaEstado(getCfop()) || cfopService.isIndustriaSaidaForaEstado(getCfop())) {
			// CST de venda de produção do estabelecimento
			cstCodigo = parametroIcmsByDataVigencia.getCstIcmsVendaProdEstabelecimento();
		}

		// CST de venda de produção do produto
		else if(cfopService.isIndustriaEntradaDentroEstado(getCfop()) || cfopService.isIndustriaSaidaDentroEstado(getCfop())) {
			// In-state industry CFOPs use the production column; out-of-state ones, just above,
			// use the establishment-production column.
			cstCodigo = parametroIcmsByDataVigencia.getCstIcmsVendaProducaoPr();
		}

		else {
			// For an unclassified CFOP with no company CST, only an error is logged and cstCodigo
			// stays empty, which leads to the null return below.
			if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {
				log.debug(String.format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
				return tributacaoGeralEmpresa.getCstIcms();
			}

			log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop());
		}


		// Sem CST no parâmetro padrão do sistema: usa o parâmetro geral da empresa ou retorna null
		if (StringUtils.isBlank(cstCodigo) || cstCodigo.equals("null")) {

			// Besides blank codes, a column holding the literal text "null" is treated as missing.
			if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {
				log.debug(String.format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
				return tributacaoGeralEmpresa.getCstIcms();
			}

			log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop());
			return null;
		}

		// The CSOSN conversion applies only on this default-table path; CSTs from the product, NCM
		// or company parameters are returned unconverted.
		CST cstTabelaNcm = cstService.findByCodigo(cstCodigo, "ICMS");
		CST findCSOSNConvertidoByCST = ConversaoCstCsosnEnum.findCSOSNConvertidoByCST(cstTabelaNcm);

		log.debug(String.format("Retornando CST %s de ICMS [Parâmetro Padrão Sistema]", findCSOSNConvertidoByCST.getCodigo()));
		return findCSOSNConvertidoByCST;	
	}

	public CST getCstIpi() throws NullTributacaoException {

		// The chain is the same as for ICMS but without the petroleum CST 61 rule: product
		// parameter, NCM usual CST, company CST, else NullParametroProdutoException.
		log.debug("Buscando pelo CST de IPI nos parâmetros de imposto...");

		if (produto != null && !isProdutoUtilizaCstNcm) {

			// Cst informado no cadastro de produtos
			if (parametroProduto != null) {
				log.info(String.format("Retornando CST %s de IPI [Parâmetro de Produto]", parametroProduto.getCstIpi().getCodigo()));
				return parametroProduto.getCstIpi();
			}

			// Cst informado no cadastro de Tributação (NCM)
			else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando CST %s de IPI [Parâmetro de NCM]", tributacaoNcm.getCstIpiUsual().getCodigo()));
				return tributacaoNcm.getCstIpiUsual();
			}

			//Cst informado nos parâmetros gerais da empresa
			else if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {
				log.debug(String.format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
				return tributacaoGeralEmpresa.getCstIpi();
			}

			//Nenhum cadastro de CST encontrado: registra o erro e lança a exceção
			else { 
				log.error(getMensagemErroFaltaParametroGeral("CST de IPI"));
				throw new NullParametroProdutoException();
			}
		}

		else {
			return getCstIpiParametroPadraoSistema();
		}

	}

	private CST getCstIpiParametroPadraoSistema() throws NullTributacaoException {

		String cstCodigo = "";

		// A missing ParametroNCM throws NullParametroNcmException, and a missing IPI parameter at
		// the vigencia date throws NullParametroIpiException. Both first try the company IPI CST.
		ParametroNCM parametroNCM = parametroNCM(vigencia);

		if (parametroNCM == null) {

			if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {		
				log.debug(String.format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
				return tributacaoGeralEmpresa.getCstIpi();
			}

			log.error(getMensagemErroFaltaParametroPadrao("CST IPI"));
			throw new NullParametroNcmException(produto != null ? produto.getNcmNumeroExcecao() : null);	
		}

		ParametroIPI parametroIpiByDataVigencia = parametroNCM.getParametroIpiByDataVigencia(vigencia);

		if (parametroIpiByDataVigencia == null) {

			if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {
				log.debug(String.format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
				return tributacaoGeralEmpresa.getCstIpi();
			}

			log.error(getMensagemErroFaltaParametroPadrao("CST IPI"));
			throw new NullParametroIpiException(vigencia, produto);

		} else {

			// Every entry CFOP, commerce or industry, inside or outside the state, reads the entry
			// column; the matching exit CFOPs read the exit column.
			if (cfopService.isComercioEntradaDentroEstado(getCfop()) || cfopService.isComercioEntradaForaEstado(getCfop()) ||
					cfopService.isIndustriaEntradaDentroEstado(getCfop()) || cfopService.isIndustriaEntradaForaEstado(getCfop())) {

				cstCodigo = parametroIpiByDataVigencia.getCstIpiEntrada();
			}

			else if (cfopService.isComercioSaidaDentroEstado(getCfop()) || cfopService.isComercioSaidaForaEstado(getCfop()) ||
					cfopService.isIndustriaSaidaDentroEstado(getCfop()) || cfopService.isIndustriaSaidaForaEstado(getCfop())) {

				cstCodigo = parametroIpiByDataVigencia.getCstIpiSaida();
			}

			else {
				if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {
					log.debug(String.format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
					return tributacaoGeralEmpresa.getCstIpi();
				}

				log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop() + " infomado!");
			}

			// Sem CST no parâmetro padrão do sistema: usa o parâmetro geral da empresa ou retorna null
			if (StringUtils.isEmpty(cstCodigo)) {

				// Only null or empty codes trigger this fallback; unlike the ICMS path, a
				// whitespace code goes on to the lookup.
				if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {
					log.debug(String.format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
					return tributacaoGeralEmpresa.getCstIpi();
				}

				log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop());
				return null;
			}

			// The IPI CST is returned as found, without CSOSN conversion. The lookup may return
			// null, which the log line guards against.
			CST cstIpi = cstService.findByCodigo(cstCodigo, "IPI");

			log.debug(String.format("Retornando CST %s de IPI [Parâmetro Padrão Sistema]", cstIpi != null ? cstIpi.getCodigo() : null));
			return cstIpi;
		}

	}

	public CST getCstPisCofins() throws NullTributacaoException {

		// Product parameter, then the NCM usual CST, then the company CST, else
		// NullParametroProdutoException; products using CST by NCM go to the default table.
		log.debug("Buscando pelo CST de PIS/COFINS nos parâmetros de imposto...");

		if (produto != null && !isProdutoUtilizaCstNcm) {

			// Cst informado no cadastro de produtos
			if (parametroProduto != null) {
				log.debug(String.format("Retornando CST %s de PIS/COFINS [Parâmetro de Produto]", parametroProduto.getCstPisCofins().getCodigo()));
				return parametroProduto.getCstPisCofins();
			}

			// Cst informado no cadastro de Tributação (NCM)
			else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando CST %s de PIS/COFINS [Parâmetro de NCM]", tributacaoNcm.getCstPisCofinsUsual().getCodigo()));
				return tributacaoNcm.getCstPisCofinsUsual();
			}

			//Cst informado nos parâmetros gerais da empresa
			else if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstPisCofins() != null) {
				log.debug(String.format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
				return tributacaoGeralEmpresa.getCstPisCofins();
			}

			//Nenhum cadastro de CST encontrado: registra o erro e lança a exceção
			else { 
				log.error(getMensagemErroFaltaParametroGeral("CST de PIS/COFINS"));
				throw new NullParametroProdutoException();	
			}
		}

		else {
			return getCstPisCofinsParametroPadraoSistema();
		}
	}

	private CST getCstPisCofinsParametroPadraoSistema() throws NullTributacaoException {

		String cstCodigo = "";

		// A missing ParametroNCM throws, but a missing PIS/COFINS parameter at the date only logs
		// and returns null when the company has no PIS/COFINS CST.
		ParametroNCM parametroNCM = parametroNCM(vigencia);

		if (parametroNCM == null) {
			if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstPisCofins() != null) {
				log.debug(String.format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
				return tributacaoGeralEmpresa.getCstPisCofins();
			}

			log.error(getMensagemErroFaltaParametroPadrao("CST Pis/Cofins"));
			throw new NullParametroNcmException(produto != null ? produto.getNcmNumeroExcecao() : null);
		}

		ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);

		if (parametroPisCofinsByDataVigencia == null) {
			if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstPisCofins() != null) {
				log.debug(String.format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
				return tributacaoGeralEmpresa.getCstPisCofins();
			}

			log.error(getMensagemErroFaltaParametroPadrao("CST Pis/Cofins"));
			return null;	
		}

		// For entry CFOPs, only Lucro Real companies get a code: commerce entries read the product
		// entry column and industry entries the industry entry column. Other regimes leave the
		// code empty.
		if(cfopService.isComercioEntradaDentroEstado(getCfop()) || cfopService.isComercioEntradaForaEstado(getCfop()) ||
		   cfopService.isIndustriaEntradaDentroEstado(getCfop()) || cfopService.isIndustriaEntradaForaEstado(getCfop())) {
			//Na entrada, o CST só é definido para empresas de lucro real
			if(isLucroReal) {
				// Operação de entrada de um produto revendido pela empresa (Comércio)
				if (cfopService.isComercioEntradaDentroEstado(getCfop()) || cfopService.isComercioEntradaForaEstado(getCfop())) {
					cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsEntradaProduto();
				}
				// Operação de entrada de um produto industrializado pela empresa (Produção)
				else {
					cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsEntradaProdutoIndustria();
				}
			}
		} else if(isLucroPresumido) {
			//Caso seja lucro presumido retorno o CST de acordo com comércio revenda ou industria.
			cstCodigo = cfopService.isIndustria(getCfop()) ? parametroPisCofinsByDataVigencia.getCstPisCofinsIndustria() : parametroPisCofinsByDataVigencia.getCstPisCofinsComercioRevenda();
		} else if(cfopService.isComercioSaidaDentroEstado(getCfop()) || cfopService.isComercioSaidaForaEstado(getCfop())) {
			// Operação de saida de um processo revendido pela empresa (Comércio)
			cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsComercioRevenda();
		} else {
			//Demais saídas usam o CST de indústria
			cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsIndustria();
		}

		// Sem CST no parâmetro padrão do sistema: usa o parâmetro geral da empresa
		if (StringUtils.isEmpty(cstCodigo)) {
			// When the code is empty and the company has no PIS/COFINS CST, execution logs and
			// continues to the lookup below with the empty code.
			if(tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstPisCofins() != null) {
				log.debug(String.format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
				return tributacaoGeralEmpresa.getCstPisCofins();
			}

			log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop() + " infomado!");
		}

		// The combined PIS/COFINS CST is looked up with the type "PIS".
		CST csPis = cstService.findByCodigo(cstCodigo, "PIS");

		log.debug(String.format("Retornando CST %s de PIS/COFINS [Parâmetro Padrão Sistema]", csPis != null ? csPis.getCodigo() : null));
		return csPis;
	}

	public String getMensagemErroFaltaParametroPadrao(String tipo) {
		// Message for the default-table path, used when the product is set to follow the system
		// table.
		return String.format("Não foi encontrado nenhum parâmetro de %s para o produto. "
				+ "Provavelmente foi marcado para usar a nossa tabela, mas, a nossa tabela está"
				+ " incompleta (•_•) Verifique os parâmetros gerais do sistema!", tipo);
	}

	public String getMensagemErroFaltaParametroGeral(String tipo) {
		// Message for the product path, used when neither a product nor an NCM parameter was
		// registered.
		return String.format("Não foi encontrado nenhum parâmetro de %s para o produto. "
				+ "Provavelmente não foi marcado para usar a nossa tabela e não foi cadastrado parâmetro "
				+ "de Produto ou NCM, ou, a nossa tabela está incompleta (•_•). "
				+ "Verifique os parâmetros gerais do sistema!", tipo);
	}

}
