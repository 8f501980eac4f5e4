package br.com.velvonor.ecf.aplicacao.tributacaoVenda;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroIcmsException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroIpiException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroPisCofinsException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroProdutoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroIPI;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINS;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * CLASSE DE FORMA DE TRIBUTAÇÃO DE VENDA DO SIMPLES NACIONAL
 */
public class SimplesTributacaoVenda extends AbstractTributacaoVenda {

	private final Logger log = Logger.getLogger(SimplesTributacaoVenda.class);
	/**
	 * A new CFOP service is created per instance and is used only to classify the CFOP for the
	 * PIS/COFINS rate.
	 */
	private CFOPService cfopService = new CFOPService();

	/*
	 * CONSTRUTOR NECESSÁRIO PASSANDO PARAMETROS NECESSÁRIOS
	 */
	public SimplesTributacaoVenda(Produto produto, Date vigencia, CFOP cfop) {
		super(produto, vigencia, cfop);
	}

	/**
	 * The client or supplier is handed straight to the base class. This class never reads it
	 * directly.
	 */
	public SimplesTributacaoVenda(Produto produto, Date vigencia, CFOP cfop, ClienteFornecedor clifor) {
		super(produto, vigencia, cfop, clifor);
	}

	/**
	 * Lookup order on the product route is product parameter, then NCM parameter, then
	 * company-wide parameter. Once a product or NCM parameter exists, a null rate inside it
	 * becomes zero instead of falling through to the next source. The company parameter is used
	 * only when its own rate is non-null. When the product is null or uses CST/NCM, the system
	 * default for the sale date is used instead.
	 */
	@Override
	public BigDecimal aliquotaIcms() throws NullTributacaoException {
		log.debug("Buscando pela aliquota de ICMS nos parâmetros de imposto...");
		// Caso o produto esteja preenchido e não seja via CST/NCM
		if (produto != null && !isProdutoUtilizaCstNcm) {
			// Prioriza a parametrização do Produto
			if (parametroProduto != null) {
				log.debug(String.format("Retornando aliquota %s de ICMS [Parâmetro de Produto]", parametroProduto.getAliquotaIcms()));
				return NumberHelper.zeroIfNull(parametroProduto.getAliquotaIcms());
				// Em caso de parametro de produto nulo, prioriza parametro de NCM
			} else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando aliquota %s de ICMS [Parâmetro de NCM]", tributacaoNcm.getAliquotaIcms()));
				return NumberHelper.zeroIfNull(tributacaoNcm.getAliquotaIcms());
				// Em caso de ambos os parametros estiverem nulos, prioriza parametro do Geral da Empresa
			} else if (this.tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIcms() != null) {
				log.debug(String.format("Retornando aliquota %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIcms()));
				return tributacaoGeralEmpresa.getAliquotaIcms();
			} else {
				// Caso tenha tanto parametrizacao de produto quanto de NCM estiver nulo...
				log.error(this.getMensagemErroFaltaParametroGeral("alíquota de ICMS"));
				// Only the ICMS lookup passes the product to this exception. The IPI, COFINS and
				// PIS lookups throw it without arguments.
				throw new NullParametroProdutoException(produto);
			}
		} else {
			// Caso contrário, busca no parâmetro padrão do sistema
			return getAliquotaIcmsParametroPadraoSistema();
		}
	}

	/**
	 * The NCM parameter and its ICMS entry are both chosen by the vigencia date. If either is
	 * missing, the company-wide rate is used only when it is non-null. Otherwise the exception
	 * names which level was missing: the NCM itself, or its ICMS entry.
	 */
	private BigDecimal getAliquotaIcmsParametroPadraoSistema() throws NullTributacaoException {
		// verifica se tem uma NCM cadastrado no sistema
		ParametroNCM parametroNCM = this.parametroNCM(this.vigencia);
		if(parametroNCM == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaIcms() != null){
				log.debug(String.format("Retornando aliquota %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIcms()));
				return tributacaoGeralEmpresa.getAliquotaIcms();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de ICMS"));
			// This line reads the product, so this path expects a product even though the caller
			// also reaches it when produto is null.
			throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
		}
		ParametroICMS parametroIcmsByDataVigencia = parametroNCM.getParametroIcmsByDataVigencia(vigencia);
		if(parametroIcmsByDataVigencia == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaIcms() != null){
				log.debug(String.format("Retornando aliquota %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIcms()));
				return tributacaoGeralEmpresa.getAliquotaIcms();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de ICMS"));
			throw new NullParametroIcmsException(produto);
		}
		// A parameter found for the date with a null rate yields zero, not an error.
		log.debug(String.format("Retornando aliquota %s de ICMS [Parâmetro Padrão Sistema]", NumberHelper.zeroIfNull(parametroIcmsByDataVigencia.getAliquotaIcms())));
		return NumberHelper.zeroIfNull(parametroIcmsByDataVigencia.getAliquotaIcms());
	}

	/**
	 * Uses the same three-level priority and zero-on-null rule as aliquotaIcms.
	 */
	@Override
	public BigDecimal aliquotaIpi() throws NullTributacaoException {
		log.debug("Buscando pela aliquota de IPI nos parâmetros de imposto...");
		// Caso o produto esteja preenchido e não seja via CST/NCM
		if (produto != null && !isProdutoUtilizaCstNcm) {
			// Prioriza a parametrização do Produto
			if (parametroProduto != null) {
				log.info(String.format("Retornando aliquota %s de IPI [Parâmetro de Produto]", parametroProduto.getAliquotaIpi()));
				return NumberHelper.zeroIfNull(parametroProduto.getAliquotaIpi());
				// Em caso de parametro de produto nulo, prioriza parametro de NCM
			} else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando aliquota %s de IPI [Parâmetro de NCM]", tributacaoNcm.getAliquotaIpi()));
				return NumberHelper.zeroIfNull(tributacaoNcm.getAliquotaIpi());
				// Em caso de ambos os parametros estiverem nulos, prioriza parametro do Geral da Empresa
			} else if (this.tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIpi() != null) {
				log.debug(String.format("Retornando aliquota %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIpi()));
				return tributacaoGeralEmpresa.getAliquotaIpi();
			} else {
				// Caso tenha tanto parametrizacao de produto quanto de NCM estiver nulo...
				log.error(this.getMensagemErroFaltaParametroGeral("alíquota de IPI"));
				throw new NullParametroProdutoException();
			}
		} else {
			// Caso contrário, busca no parâmetro padrão do sistema
			return getAliquotaIpiParametroPadraoSistema();
		}
	}

	/**
	 * Uses the same fallback chain as the ICMS default. The system rate returned is the ad valorem
	 * IPI rate of the entry valid on the sale date.
	 */
	private BigDecimal getAliquotaIpiParametroPadraoSistema() throws NullTributacaoException{
		// verifica se tem uma NCM cadastrado no sistema
		ParametroNCM parametroNCM = this.parametroNCM(this.vigencia);
		if(parametroNCM == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaIpi() != null){
				log.debug(String.format("Retornando aliquota %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIpi()));
				return tributacaoGeralEmpresa.getAliquotaIpi();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de IPI"));
			throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
		}
		ParametroIPI parametroIpiByDataVigencia = parametroNCM.getParametroIpiByDataVigencia(vigencia);
		if(parametroIpiByDataVigencia == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaIpi() != null){
				log.debug(String.format("Retornando aliquota %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIpi()));
				return tributacaoGeralEmpresa.getAliquotaIpi();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de IPI"));
			throw new NullParametroIpiException(vigencia, produto);
		}
		log.debug(String.format("Retornando aliquota %s de IPI [Parâmetro Padrão Sistema]", NumberHelper.zeroIfNull(parametroIpiByDataVigencia.getAliquotaIpiAdValorem())));
		return NumberHelper.zeroIfNull(parametroIpiByDataVigencia.getAliquotaIpiAdValorem());
	}

	/**
	 * Uses the same three-level priority and zero-on-null rule as aliquotaIcms.
	 */
	@Override
	public BigDecimal aliquotaCofins() throws NullTributacaoException {
		log.debug("Buscando pela aliquota de COFINS nos parâmetros de imposto...");
		// Caso o produto esteja preenchido e não seja via CST/NCM
		if (produto != null && !isProdutoUtilizaCstNcm) {
			// Prioriza a parametrização do Produto
			if (parametroProduto != null) {
				log.info(String.format("Retornando aliquota %s de COFINS [Parâmetro de Produto]", parametroProduto.getAliquotaCofins()));
				return NumberHelper.zeroIfNull(parametroProduto.getAliquotaCofins());
				// Em caso de parametro de produto nulo, prioriza parametro de NCM
			} else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro de NCM]", tributacaoNcm.getAliquotaCofins()));
				return NumberHelper.zeroIfNull(tributacaoNcm.getAliquotaCofins());
				// Em caso de ambos os parametros estiverem nulos, prioriza parametro do Geral da Empresa
			} else if (this.tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaCofins() != null) {
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
				return tributacaoGeralEmpresa.getAliquotaCofins();
			} else {
				// Caso tenha tanto parametrizacao de produto quanto de NCM estiver nulo...
				log.error(this.getMensagemErroFaltaParametroGeral("alíquota de COFINS"));
				throw new NullParametroProdutoException();
			}
		} else {
			// Caso contrário, busca no parâmetro padrão do sistema
			return getAliquotaCofinsParametroPadraoSistema();
		}
	}

	/**
	 * The NCM entry for the date is shared with PIS. The actual rate depends on the CFOP, chosen
	 * in getValorAliquotaPisCofins.
	 */
	private BigDecimal getAliquotaCofinsParametroPadraoSistema() throws NullTributacaoException{
		// verifica se tem uma NCM cadastrado no sistema
		ParametroNCM parametroNCM = this.parametroNCM(this.vigencia);
		if(parametroNCM == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaCofins() != null){
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
				return tributacaoGeralEmpresa.getAliquotaCofins();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de COFINS"));
			throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
		}
		ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);
		if(parametroPisCofinsByDataVigencia == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaCofins() != null){
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
				return tributacaoGeralEmpresa.getAliquotaCofins();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de COFINS"));
			throw new NullParametroPisCofinsException(vigencia, produto);
		}
		// The CFOP-based value may be null or the company rate. Either way, null becomes zero
		// before it is returned.
		BigDecimal valorAliquota = this.getValorAliquotaPisCofins(parametroPisCofinsByDataVigencia);
		log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Padrão Sistema]", NumberHelper.zeroIfNull(valorAliquota)));
		return NumberHelper.zeroIfNull(valorAliquota);
	}

	/**
	 * Uses the same three-level priority and zero-on-null rule as aliquotaIcms.
	 */
	@Override
	public BigDecimal aliquotaPis() throws NullTributacaoException {
		log.debug("Buscando pela aliquota de PIS nos parâmetros de imposto...");
		// Caso o produto esteja preenchido e não seja via CST/NCM
		if (produto != null && !isProdutoUtilizaCstNcm) {
			// Prioriza a parametrização do Produto
			if (parametroProduto != null) {
				log.info(String.format("Retornando aliquota %s de PIS [Parâmetro de Produto]", parametroProduto.getAliquotaPis()));
				return NumberHelper.zeroIfNull(parametroProduto.getAliquotaPis());
				// Em caso de parametro de produto nulo, prioriza parametro de NCM
			} else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro de NCM]", tributacaoNcm.getAliquotaPis()));
				return NumberHelper.zeroIfNull(tributacaoNcm.getAliquotaPis());
				// Em caso de ambos os parametros estiverem nulos, prioriza parametro do Geral da Empresa
			} else if (this.tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaPis() != null) {
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaPis()));
				return tributacaoGeralEmpresa.getAliquotaPis();
			} else {
				// Caso tenha tanto parametrizacao de produto quanto de NCM estiver nulo...
				log.error(this.getMensagemErroFaltaParametroGeral("alíquota de PIS"));
				throw new NullParametroProdutoException();
			}
		} else {
			// Caso contrário, busca no parâmetro padrão do sistema
			return getAliquotaPisParametroPadraoSistema();
		}
	}

	/**
	 * Mirrors the COFINS default lookup, and uses the same CFOP-based rate source.
	 */
	private BigDecimal getAliquotaPisParametroPadraoSistema() throws NullTributacaoException {
		// verifica se tem uma NCM cadastrado no sistema
		ParametroNCM parametroNCM = this.parametroNCM(this.vigencia);
		if(parametroNCM == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaPis() != null){
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaPis()));
				return tributacaoGeralEmpresa.getAliquotaPis();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de PIS"));
			throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
		}
		ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);
		if(parametroPisCofinsByDataVigencia == null){
			//verifica se tem uma parametrização na empresa
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getAliquotaPis() != null){
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaPis()));
				return tributacaoGeralEmpresa.getAliquotaPis();
			}
			log.error(this.getMensagemErroFaltaParametroPadrao("alíquota de PIS"));
			throw new NullParametroPisCofinsException(vigencia, produto);
		}
		BigDecimal valorAliquota = this.getValorAliquotaPisCofins(parametroPisCofinsByDataVigencia);
		log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Padrão Sistema]", NumberHelper.zeroIfNull(valorAliquota)));
		return NumberHelper.zeroIfNull(valorAliquota);
	}

	/**
	 * Follows the same product, NCM, company order as the rate lookups but never throws for
	 * missing parameters. Whenever no source applies, including the CST/NCM route, it falls back
	 * to the item type with code "00".
	 */
	@Override
	public TipoItem getTipoItem() throws NullTributacaoException {
		log.debug("Buscando pela tipo do item nos parâmetros de imposto...");
		// Caso o produto esteja preenchido e não seja via CST/NCM
		if (produto != null && !isProdutoUtilizaCstNcm) {
			// Prioriza a parametrização do Produto
			if (parametroProduto != null) {
				log.info(String.format("Retornando o tipo do item %s [Parâmetro de Produto]", parametroProduto.getTipoItem()));
				return parametroProduto.getTipoItem();
				// Em caso de parametro de produto nulo, prioriza parametro de NCM
			} else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando o tipo do item %s [Parâmetro de NCM]", tributacaoNcm.getTipoItem()));
				return tributacaoNcm.getTipoItem();
				// Em caso de ambos os parametros estiverem nulos, prioriza parametro do Geral da Empresa
			} else if (this.tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getTipoItem() != null) {
				log.debug(String.format("Retornando o tipo do item %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getTipoItem()));
				return tributacaoGeralEmpresa.getTipoItem();
			}
		}
		return new TipoItemService().findCodigo("00");
	}

	/**
	 * Only CST codes "60" and "30" map to "FF". Every other code, including any new one, maps to
	 * "NN".
	 */
	@Override
	public String getAliquotaMaquina() throws NullTributacaoException {
		if (getCstIcms().getCodigo().equals("60") || getCstIcms().getCodigo().equals("30")) {
			return "FF";
		}
		return "NN";
	}

	/**
	 * Without a rate this overload never computes anything and always returns zero.
	 */
	@Override
	public BigDecimal calcularIcmsValor(BigDecimal valor) {
		return BigDecimal.ZERO;
	}

	/**
	 * The rate is a percentage, so the value is divided by 100 before it is multiplied. For
	 * example, 250.00 / 100 = 2.50, and 2.50 * 18 = 45.00. Dividing by 100 always gives an exact
	 * decimal, so divide needs no rounding mode here.
	 */
	@Override
	public BigDecimal calcularIcmsValor(BigDecimal valor, BigDecimal aliquota) {
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal icms = valorProdu.multiply(aliquota);
			return NumberHelper.zeroIfNull(icms);
		} catch (Exception e) {
			log.error(e);
		}
		return null;
	}

	/**
	 * MÉTODO CRIADO PARA ANALISAR O CFOP DA REGRA DA NOTA GERANDO A ALIQUOTA DO PIS OU DA COFINS
	 * DE PARTE ATRIBUIDA DO PARAMETRO.
	 * @throws NullTributacaoException
	 */
	private BigDecimal getValorAliquotaPisCofins(ParametroPISCOFINS parametroPisCofinsByDataVigencia) throws NullTributacaoException {
		// PIS and COFINS both draw their rate from this method, so the same CFOP always gives the
		// same rate for both taxes, read from the Cofins-named getters. The first CFOP group that
		// matches wins, checked in the order entry-commerce, exit-commerce, entry-industry,
		// exit-industry.
		BigDecimal valorAliquota = BigDecimal.ZERO;
		if (cfopService.isComercioEntradaDentroEstado(getCfop()) || cfopService.isComercioEntradaForaEstado(getCfop())) {
			valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsEntradaDiferenciada();
			}else if (cfopService.isComercioSaidaDentroEstado(getCfop()) || cfopService.isComercioSaidaForaEstado(getCfop())) {
				valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsMonofasico();
			} else if (cfopService.isIndustriaEntradaDentroEstado(getCfop()) || cfopService.isIndustriaEntradaForaEstado(getCfop())) {
				valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsEntradaDiferenciadaIndustria();
			} else if (cfopService.isIndustriaSaidaDentroEstado(getCfop()) || cfopService.isIndustriaSaidaForaEstado(getCfop())) {
				valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsMonofasico();
		} else {
			if(tributacaoGeralEmpresa != null  && tributacaoGeralEmpresa.getTipoItem() != null){
				log.debug(String.format("Retornando aliquota %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
				return tributacaoGeralEmpresa.getAliquotaCofins();
			}
			log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop() + " infomado!");
		}
		return valorAliquota;
	}

	/**
	 * Unlike the other rates, a missing FCP parameter is not an error. The failure is logged at
	 * debug level and zero is returned, and the CST/NCM route is never consulted.
	 */
	@Override
	public BigDecimal aliquotaFcp() throws NullTributacaoException {
		log.debug("Buscando pela aliquota de FCP nos parâmetros de imposto...");
		// Caso o produto esteja preenchido e não seja via CST/NCM
		if (produto != null && !isProdutoUtilizaCstNcm) {
			// Prioriza a parametrização do Produto
			if (parametroProduto != null) {
				log.info(String.format("Retornando aliquota %s de FCP [Parâmetro de Produto]", parametroProduto.getAliquotaFcp()));
				return NumberHelper.zeroIfNull(parametroProduto.getAliquotaFcp());
				// Em caso de parametro de produto nulo, prioriza parametro de NCM
			} else if (tributacaoNcm != null) {
				log.debug(String.format("Retornando aliquota %s de FCP [Parâmetro de NCM]", tributacaoNcm.getAliquotaFcp()));
				return NumberHelper.zeroIfNull(tributacaoNcm.getAliquotaFcp());
				// Em caso de ambos os parametros estiverem nulos, prioriza parametro do Geral da Empresa
			} else if (this.tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaFcp() != null) {
				log.debug(String.format("Retornando aliquota %s de FCP [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaFcp()));
				return tributacaoGeralEmpresa.getAliquotaFcp();
			} else {
				// Caso tenha tanto parametrizacao de produto quanto de NCM estiver nulo...
				log.debug(this.getMensagemErroFaltaParametroGeral("alíquota de FCP"));
			}
		}
		return BigDecimal.ZERO;
	}
}
