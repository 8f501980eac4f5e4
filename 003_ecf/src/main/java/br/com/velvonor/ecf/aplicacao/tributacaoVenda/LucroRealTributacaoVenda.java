/*
 * Resolves the PIS and COFINS rates for a sale and computes ICMS values, building on the state
 * inherited from SimplesTributacaoVenda: produto, vigencia, parametroProduto, tributacaoNcm,
 * tributacaoGeralEmpresa and isProdutoUtilizaCstNcm. For a product that does not use the NCM CST,
 * the rate comes from the product parameter, then the NCM taxation, then the company-wide default,
 * and otherwise an exception is thrown. In every other case the NCM parameter valid at vigencia is
 * read, and the CFOP, classified by CFOPService, picks which column of its PIS/COFINS entry is
 * returned. The PIS and COFINS paths mirror each other step for step, so a change to one must be
 * made in the other.
 */
package br.com.velvonor.ecf.aplicacao.tributacaoVenda;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroPisCofinsException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroProdutoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINS;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.log4j.Logger;

public class LucroRealTributacaoVenda extends SimplesTributacaoVenda {

	/**
	 * Classifies the CFOP as commerce or industry entry or exit. It is assigned in the instance
	 * initializer, which runs right after the superclass constructor returns.
	 */
	private CFOPService cfopService;
	private static Logger log;

	static {
		log = Logger.getLogger(LucroRealTributacaoVenda.class);
	}

	{
		cfopService = new CFOPService();
	}

	public LucroRealTributacaoVenda(Produto produto, Date vigencia, CFOP cfop) {
		super(produto, vigencia, cfop);
	}

	public LucroRealTributacaoVenda(Produto produto, Date vigencia, CFOP cfop, ClienteFornecedor clifor) {
		super(produto, vigencia, cfop, clifor);
	}

	/**
	 * A product parameter that has no PIS rate returns zero instead of moving on to the next
	 * level. A company default with a null rate is skipped and ends in
	 * NullParametroProdutoException.
	 */
	@Override
	public BigDecimal aliquotaPis() throws NullTributacaoException {
		log.debug("Buscando pela aliquota de PIS nos parâmetros de imposto...");

		if (produto != null && !isProdutoUtilizaCstNcm) {
			if (parametroProduto != null) {
				log.info(String.format("Retornando aliquota %s de PIS [Parâmetro de Produto]",
						parametroProduto.getAliquotaPis()));

				return NumberHelper.zeroIfNull(parametroProduto.getAliquotaPis());
			}
			if (tributacaoNcm != null) {
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro de NCM]",
						tributacaoNcm.getAliquotaPis()));

				return NumberHelper.zeroIfNull(tributacaoNcm.getAliquotaPis());
			}
			if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaPis() != null)) {
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]",
						tributacaoGeralEmpresa.getAliquotaPis()));

				return tributacaoGeralEmpresa.getAliquotaPis();
			}

			log.error(getMensagemErroFaltaParametroGeral("alíquota de PIS"));
			// This is reached only when none of the three levels supplies a rate for a product
			// that does not use the NCM CST.
			throw new NullParametroProdutoException();
		}

		// This branch is taken when produto is null or when the product relies on the NCM CST.
		return getAliquotaPisParametroPadraoSistema();
	}

	/**
	 * Reads the NCM parameter valid at vigencia and uses the CFOP to pick a column of its dated
	 * PIS/COFINS entry. For example, a CFOP classed as a commerce exit within the state returns
	 * getAliquotaPisMonofasico(), or zero if that value is null. The company default is used only
	 * when the NCM parameter or its dated entry is missing, or when the CFOP fits none of the four
	 * classes.
	 */
	private BigDecimal getAliquotaPisParametroPadraoSistema() throws NullTributacaoException {
		ParametroNCM parametroNCM = parametroNCM(vigencia);
		if (parametroNCM == null) {
			if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaPis() != null)) {
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]",
						tributacaoGeralEmpresa.getAliquotaPis()));

				return tributacaoGeralEmpresa.getAliquotaPis();
			}

			log.error(getMensagemErroFaltaParametroPadrao("alíquota de PIS"));
			// NullParametroNcmException marks an NCM that has no parameter at all, which callers
			// can tell apart from a missing dated PIS/COFINS entry below.
			throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
		}

		ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);
		if (parametroPisCofinsByDataVigencia == null) {
			if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaPis() != null)) {
				log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]",
						tributacaoGeralEmpresa.getAliquotaPis()));

				return tributacaoGeralEmpresa.getAliquotaPis();
			}

			log.error(getMensagemErroFaltaParametroPadrao("alíquota de PIS"));
			throw new NullParametroPisCofinsException(vigencia, produto);
		}

		// The checks run in this order: commerce entry, commerce exit, industry entry, industry
		// exit. The first match wins, so a CFOP matched by more than one predicate gets the
		// earlier column.
		if (cfopService.isComercioEntradaDentroEstado(getCfop()) || cfopService.isComercioEntradaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(parametroPisCofinsByDataVigencia.getAliquotaPisEntradaDiferenciada());
		}

		if (cfopService.isComercioSaidaDentroEstado(getCfop()) || cfopService.isComercioSaidaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(parametroPisCofinsByDataVigencia.getAliquotaPisMonofasico());
		}

		if (cfopService.isIndustriaEntradaDentroEstado(getCfop())
				|| cfopService.isIndustriaEntradaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(parametroPisCofinsByDataVigencia.getAliquotaPisEntradaDiferenciadaIndustria());
		}

		// Industry exit shares the single-phase column with commerce exit; only entries have
		// separate commerce and industry columns.
		if (cfopService.isIndustriaSaidaDentroEstado(getCfop()) || cfopService.isIndustriaSaidaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(parametroPisCofinsByDataVigencia.getAliquotaPisMonofasico());
		}

		// A CFOP in none of the four classes falls back to the company default before failing.
		if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaPis() != null)) {
			log.debug(String.format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]",
					tributacaoGeralEmpresa.getAliquotaPis()));

			return tributacaoGeralEmpresa.getAliquotaPis();
		}

		// The message uses empty strings for a null produto or CFOP. The exception also carries
		// the CFOP, which tells this case apart from the missing dated entry.
		log.error(String.format("Não há Parâmetros [Alíquota PIS] na (Tabela de NCM) para o NCM: %s, CFOP: %s",
				((produto != null) ? produto.getNcmNumeroExcecao() : ""), ((getCfop() != null) ? getCfop().getCodigo()
						: "")));

		throw new NullParametroPisCofinsException(vigencia, produto, getCfop());
	}

	/**
	 * Uses the same fallback order and null handling as aliquotaPis, but reads the COFINS getters.
	 */
	@Override
	public BigDecimal aliquotaCofins() throws NullTributacaoException {
		log.debug("Buscando pela aliquota de COFINS nos parâmetros de imposto...");

		if (produto != null && !isProdutoUtilizaCstNcm) {
			if (parametroProduto != null) {
				log.info(String.format("Retornando aliquota %s de COFINS [Parâmetro de Produto]",
						parametroProduto.getAliquotaCofins()));

				return NumberHelper.zeroIfNull(parametroProduto.getAliquotaCofins());
			}
			if (tributacaoNcm != null) {
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro de NCM]",
						tributacaoNcm.getAliquotaCofins()));

				return NumberHelper.zeroIfNull(tributacaoNcm.getAliquotaCofins());
			}
			if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaCofins() != null)) {
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]",
						tributacaoGeralEmpresa.getAliquotaCofins()));

				return tributacaoGeralEmpresa.getAliquotaCofins();
			}

			log.error(getMensagemErroFaltaParametroGeral("alíquota de COFINS"));
			throw new NullParametroProdutoException();
		}

		return getAliquotaCofinsParametroPadraoSistema();
	}

	/**
	 * Mirrors the PIS lookup with the COFINS columns, using the same CFOP order, fallbacks and
	 * exceptions.
	 */
	private BigDecimal getAliquotaCofinsParametroPadraoSistema() throws NullTributacaoException {
		ParametroNCM parametroNCM = parametroNCM(vigencia);
		if (parametroNCM == null) {
			if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaCofins() != null)) {
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]",
						tributacaoGeralEmpresa.getAliquotaCofins()));

				return tributacaoGeralEmpresa.getAliquotaCofins();
			}

			log.error(getMensagemErroFaltaParametroPadrao("alíquota de COFINS"));
			throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
		}

		ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);
		if (parametroPisCofinsByDataVigencia == null) {
			if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaCofins() != null)) {
				log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]",
						tributacaoGeralEmpresa.getAliquotaCofins()));

				return tributacaoGeralEmpresa.getAliquotaCofins();
			}

			log.error(getMensagemErroFaltaParametroPadrao("alíquota de COFINS"));
			throw new NullParametroPisCofinsException(vigencia, produto);
		}

		if (cfopService.isComercioEntradaDentroEstado(getCfop()) || cfopService.isComercioEntradaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(parametroPisCofinsByDataVigencia.getAliquotaCofinsEntradaDiferenciada());
		}

		if (cfopService.isComercioSaidaDentroEstado(getCfop()) || cfopService.isComercioSaidaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(parametroPisCofinsByDataVigencia.getAliquotaCofinsMonofasico());
		}

		if (cfopService.isIndustriaEntradaDentroEstado(getCfop())
				|| cfopService.isIndustriaEntradaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(
					parametroPisCofinsByDataVigencia.getAliquotaCofinsEntradaDiferenciadaIndustria());
		}

		if (cfopService.isIndustriaSaidaDentroEstado(getCfop()) || cfopService.isIndustriaSaidaForaEstado(getCfop())) {
			return NumberHelper.zeroIfNull(parametroPisCofinsByDataVigencia.getAliquotaCofinsMonofasico());
		}

		if ((tributacaoGeralEmpresa != null) && (tributacaoGeralEmpresa.getAliquotaCofins() != null)) {
			log.debug(String.format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]",
					tributacaoGeralEmpresa.getAliquotaCofins()));

			return tributacaoGeralEmpresa.getAliquotaCofins();
		}

		log.error(String.format("Não há Parâmetros [Alíquota COFINS] na (Tabela de NCM) para o NCM: %s, CFOP: %s",
				((produto != null) ? produto.getNcmNumeroExcecao() : ""), ((getCfop() != null) ? getCfop().getCodigo()
						: "")));

		throw new NullParametroPisCofinsException(vigencia, produto, getCfop());
	}

	/**
	 * Returns the ICMS rate as BigDecimal text, so a rate of 18.00 with scale 2 gives "18.00". Any
	 * exception, including the NullPointerException from a null rate, is logged and rethrown.
	 * Rethrowing the caught Exception compiles because the try body can only throw
	 * NullTributacaoException or unchecked exceptions.
	 */
	@Override
	public String getAliquotaMaquina() throws NullTributacaoException {
		try {
			return aliquotaIcms().toString();
		} catch (Exception e) {
			log.error(new StringBuilder("Ocorreu um erro ao retornar a aliquota: ").append(e.getMessage()).toString());
			throw e;
		}
	}

	/**
	 * Treats aliquotaIcms() as a percentage: a valor of 250 at rate 18 gives 250 / 100 = 2.5,
	 * times 18 = 45.0. Dividing by 100 always terminates, so the exact divide cannot fail for a
	 * non-null valor. Any failure, including a missing rate or a null valor, is logged and returns
	 * null rather than zero, so callers must check for null.
	 */
	@Override
	public BigDecimal calcularIcmsValor(BigDecimal valor) {
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal icms = valorProdu.multiply(aliquotaIcms());

			return NumberHelper.zeroIfNull(icms);
		} catch (Exception e) {
			log.error(new StringBuilder("Ocorreu um erro ao calcular o valor do ICMS: ").append(e.getMessage())
					.toString());
			return null;
		}
	}

	/**
	 * Applies the same percentage formula with a rate supplied by the caller, skipping the rate
	 * lookup. A null valor or aliquota reaches the catch block and returns null.
	 */
	@Override
	public BigDecimal calcularIcmsValor(BigDecimal valor, BigDecimal aliquota) {
		try {
			BigDecimal valorProdu = valor.divide(new BigDecimal(100));
			BigDecimal icms = valorProdu.multiply(aliquota);

			return NumberHelper.zeroIfNull(icms);
		} catch (Exception e) {
			log.error(new StringBuilder("Ocorreu um erro ao calcular o valor do ICMS: ").append(e.getMessage())
					.toString());
			return null;
		}
	}

}
