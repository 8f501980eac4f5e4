/*
 * Resolves the CSTs, CFOP, tipo de item and rates that a sale item uses for ICMS, IPI, PIS, COFINS
 * and FCP, through a layered lookup. When a product is present and isProdutoUtilizaCstNcm is
 * false, most getters try the product parameter, then the NCM tributação, then the company-wide
 * tributação. Otherwise they read the dated ICMS, IPI or PIS/COFINS entry of the NCM table for
 * vigencia, pick a field by the CFOP's group, and fall back to the company-wide value or throw.
 * The table path calls getCfop, and the table-path PIS and COFINS rates call getCstPisCofins, so
 * those lookups run again inside each call. The regime flags set in the constructors steer only
 * the PIS/COFINS CST choice.
 */
package br.com.velvonor.ecf.aplicacao.tributacaoVenda;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroIcmsException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroIpiException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroPisCofinsException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroProdutoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.RegimeTributarioService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cfop.CfopOfCstTEnum;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.cst.ConversaoCstCsosnEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroIPI;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroPISCOFINS;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import static br.com.velvonor.ecf.aplicacao.helpers.NumberHelper.zeroIfNull;
import static java.lang.String.format;
import static java.util.Arrays.asList;

/**
 * Implements the AbstractTributacaoVenda lookups on the inherited produto, vigencia, cfop,
 * parametroProduto, tributacaoNcm, tributacaoGeralEmpresa and isProdutoUtilizaCstNcm state and the
 * inherited parametroNCM(vigencia) call, adding only the services, regime flags and scratch code
 * below.
 */
public class ConsumidorFinalTributacaoVenda extends AbstractTributacaoVenda {

    private Logger log = Logger.getLogger(ConsumidorFinalTributacaoVenda.class);

    /**
     * Both services are created anew by every constructor. cfopService sorts the resolved CFOP
     * into commerce or industry, entry or exit, and in-state or out-of-state groups, and that
     * group picks the NCM-table field to read. cstService turns a code string plus a tax name into
     * a CST.
     */
    private CFOPService cfopService;
    private CSTService cstService;

    /**
     * The regime flags are read once at construction, so an instance keeps the regime it saw when
     * it was built. In the PIS/COFINS choice Simples Nacional is checked first, then Lucro Real
     * for entry CFOPs only, then Lucro Presumido.
     */
    private boolean isLucroReal;
    private boolean isLucroPresumido;
    /**
     * True for Simples Nacional and also for MEI, because each constructor ORs the two service
     * checks.
     */
    private boolean isSimplesNacional;

    /**
     * Holds the CST code chosen by the table-path methods. Each of them sets it to "" before
     * choosing, so only the value written during the current call is read.
     */
    private String cstCodigo;

    /**
     * Passes an explicit CFOP to the superclass. Each regime check uses its own fresh
     * RegimeTributarioService, and the three constructors differ only in what they pass to super.
     */
    public ConsumidorFinalTributacaoVenda(Produto produto, Date vigencia, CFOP cfop) {
        super(produto, vigencia, cfop);

        this.cfopService = new CFOPService();
        this.cstService = new CSTService();

        this.isLucroReal = new RegimeTributarioService().isEmpresaLucroReal();
        this.isSimplesNacional
                = new RegimeTributarioService().isEmpresaSimplesNacional() ||
                new RegimeTributarioService().isEmpresaSimplesNacionalMEI();
        this.isLucroPresumido = new RegimeTributarioService().isEmpresaLucroPresumido();
    }

    /**
     * Same setup as above, with a null CFOP passed to the superclass.
     */
    public ConsumidorFinalTributacaoVenda(Produto produto, Date vigencia) {
        super(produto, vigencia, null);

        this.cfopService = new CFOPService();
        this.cstService = new CSTService();
        this.isLucroReal = new RegimeTributarioService().isEmpresaLucroReal();
        this.isSimplesNacional =
                new RegimeTributarioService().isEmpresaSimplesNacional()
                        || new RegimeTributarioService().isEmpresaSimplesNacionalMEI();
        this.isLucroPresumido = new RegimeTributarioService().isEmpresaLucroPresumido();
    }

    /**
     * Starts from an NCM rather than a Produto and passes a null CFOP. The regime flags are set
     * exactly as in the other constructors.
     */
    public ConsumidorFinalTributacaoVenda(NCM ncm, Date vigencia) {
        super(ncm, vigencia, null);

        this.cfopService = new CFOPService();
        this.cstService = new CSTService();
        this.isLucroReal = new RegimeTributarioService().isEmpresaLucroReal();
        this.isSimplesNacional =
                new RegimeTributarioService().isEmpresaSimplesNacional()
                        || new RegimeTributarioService().isEmpresaSimplesNacionalMEI();
        this.isLucroPresumido = new RegimeTributarioService().isEmpresaLucroPresumido();

    }

    /**
     * Returns the ICMS CST. For a product that does not use the NCM table, the first present
     * source wins: product parameter, then NCM tributação, then company-wide CST. If none is set,
     * the call fails. Every other case goes to the table path.
     */
    @Override
    public CST getCstIcms() throws NullTributacaoException {
        log.debug("Buscando pelo CST de ICMS nos parâmetros de imposto...");
        // Every product-level branch in this class uses this gate. A null produto, or a product
        // flagged to use the NCM CST, sends the lookup to the NCM table instead.
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.debug(format("Retornando aliquota %s de ICMS [Parâmetro de Produto]", parametroProduto.getAliquotaIcms()));
                return parametroProduto.getCstIcms();
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando aliquota %s de ICMS [Parâmetro de NCM]", tributacaoNcm.getAliquotaIcms()));
                return tributacaoNcm.getCstIcmsUsual();
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {
                log.debug(format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
                return tributacaoGeralEmpresa.getCstIcms();
            }
            // The product-level ICMS CST has no table fallback, so when all three product-level
            // sources are empty the search ends here with NullParametroProdutoException.
            log.error(getMensagemErroFaltaParametroGeral("CST ICMS"));
            throw new NullParametroProdutoException();
        } else {
            return getCstIcmsParametroPadraoSistema();
        }


    }

    /**
     * Table path for the ICMS CST. It needs an NCM parameter and an ICMS entry for vigencia; if
     * either is missing it returns the company-wide CST or throws. It then groups the CFOP from
     * getCfop, reads the matching CST field, applies the Simples Nacional petroleum override, and
     * converts the CST with ConversaoCstCsosnEnum.
     */
    private CST getCstIcmsParametroPadraoSistema() throws NullTributacaoException {
        ParametroNCM parametroNCM = parametroNCM(vigencia);
        if (parametroNCM == null) {

            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {
                log.debug(format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
                return tributacaoGeralEmpresa.getCstIcms();
            }
            log.error(getMensagemErroFaltaParametroPadrao("CST ICMS"));
            throw new NullParametroNcmException(produto != null ? produto.getNcmNumeroExcecao() : null);
        }

        // The NCM parameter holds dated ICMS entries, and only the one returned for vigencia is
        // read below.
        ParametroICMS parametroIcmsVigente = parametroNCM.getParametroIcmsByDataVigencia(vigencia);

        if (parametroIcmsVigente == null) {
            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIcms() != null) {
                log.debug(format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
                return tributacaoGeralEmpresa.getCstIcms();
            }
            log.error(getMensagemErroFaltaParametroPadrao("CST ICMS"));
            throw new NullParametroIcmsException(vigencia, produto, EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
        }

        cstCodigo = "";
        // getCfop repeats its own lookup here. On this path it derives the CFOP from the
        // consumer-final CST of the ICMS entry for vigencia, so the grouping below depends on that
        // derived CFOP.
        CFOP cfopParametro = getCfop();

        // The first matching group wins. A consumer-final CFOP takes the consumer-final CST. Any
        // commerce entry or exit, in or out of state, takes the resale CST. Out-of-state industry
        // entry or exit takes the establishment-sale CST, and in-state industry entry or exit
        // takes the production CST. A CFOP in none of these groups returns the company-wide CST or
        // throws.
        if (cfopService.isCfopConsumidorFinal(cfopParametro)) {
            cstCodigo = parametroIcmsVigente.getCstIcmsConsumidorFinal();
        } else if (cfopService.isComercioEntradaDentroEstado(cfopParametro)
                || cfopService.isComercioEntradaForaEstado(cfopParametro)
                || cfopService.isComercioSaidaDentroEstado(getCfop())
                || cfopService.isComercioSaidaForaEstado(cfopParametro)) {

            //Revenda de Produtos/Mercadorias
            cstCodigo = parametroIcmsVigente.getCstIcmsVendaRevendaPr();

        } else if (cfopService.isIndustriaEntradaForaEstado(cfopParametro)
                || cfopService.isIndustriaSaidaForaEstado(cfopParametro)) {

            //Venda a Estabelecimento Industrial
            cstCodigo = parametroIcmsVigente.getCstIcmsVendaProdEstabelecimento();

        } else if (cfopService.isIndustriaEntradaDentroEstado(cfopParametro) || cfopService.isIndustriaSaidaDentroEstado(cfopParametro)) {

            //Produção e Comercialização
            cstCodigo = parametroIcmsVigente.getCstIcmsVendaProducaoPr();

        } else {

            if (tributacaoGeralEmpresa != null
                    && tributacaoGeralEmpresa.getCstIcms() != null) {
                log.debug(format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
                return tributacaoGeralEmpresa.getCstIcms();
            }

            log.error(format("Não há Parâmetros na (Tabela de NCM) para o NCM: %s, CFOP: %s, [CST ICMS]", produto.getNumeroExcecao(), getCfop().getCodigo()));

            throw new NullParametroIcmsException(
                    format("%nNão há Parâmetros na (Tabela de NCM) para o NCM: %s, %nCFOP: %s, %n[CST ICMS]", produto.getNumeroExcecao(), getCfop().getCodigo()));
        }

        // The override runs after the CFOP choice and replaces whatever code was read, even an
        // empty one. A petroleum-derived product under Simples Nacional therefore gets "61" even
        // when the NCM entry has no CST for this CFOP. The regime is read from the logged-in
        // company's parameters at call time, not from the isSimplesNacional field, so MEI is not
        // covered by this check.
        if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()
                && produto != null && produto.isDerivadoPetroleo()) {
            // Derivados de petróleo no Simples Nacional usam o CST 61
            cstCodigo = "61";
        }

        // An empty code here means the chosen entry field was blank. The company-wide CST is the
        // last fallback before NullParametroIcmsException.
        if (StringUtils.isEmpty(cstCodigo)) {
            if (tributacaoGeralEmpresa != null
                    && tributacaoGeralEmpresa.getCstIcms() != null) {
                log.debug(format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIcms().getCodigo()));
                return tributacaoGeralEmpresa.getCstIcms();
            }

            log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop());
            throw new NullParametroIcmsException(vigencia, produto, EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
        }

        // The method returns the CSOSN counterpart that ConversaoCstCsosnEnum gives for the table
        // CST, not the table CST itself. The conversion runs twice, once for the log and once for
        // the result. Callers such as getAliquotaMaquina compare the converted code.
        CST cstTabelaNcm = cstService.findByCodigo(cstCodigo, "ICMS");

        log.debug(format("Retornando CST %s de ICMS [Parâmetro Padrão Sistema]",
                ConversaoCstCsosnEnum.findCSOSNConvertidoByCST(cstTabelaNcm).getCodigo()));
        return ConversaoCstCsosnEnum.findCSOSNConvertidoByCST(cstTabelaNcm);
    }

    /**
     * Returns the IPI CST, trying the product, NCM and company-wide sources in the same order as
     * getCstIcms.
     */
    @Override
    public CST getCstIpi() throws NullTributacaoException {
        log.debug("Buscando pelo CST de IPI nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.info(format("Retornando CST %s de IPI [Parâmetro de Produto]", parametroProduto.getCstIpi().getCodigo()));
                return parametroProduto.getCstIpi();
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando CST %s de IPI [Parâmetro de NCM]", tributacaoNcm.getCstIpiUsual().getCodigo()));
                return tributacaoNcm.getCstIpiUsual();
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {
                log.debug(format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
                return tributacaoGeralEmpresa.getCstIpi();
            }

            // This gap is only logged; execution falls through to the table path. The IPI CST can
            // therefore still come from the NCM table or its company-wide fallbacks, where the
            // ICMS and PIS/COFINS lookups would throw.
            log.error(getMensagemErroFaltaParametroGeral("CST de IPI"));
        }
        return getCstIpiParametroPadraoSistema();
    }

    /**
     * Table path for the IPI CST. It needs an NCM parameter and an IPI entry for vigencia. Any
     * commerce or industry entry CFOP reads the entry CST, and any commerce or industry exit CFOP
     * reads the exit CST. Other CFOPs and empty codes fall back to the company-wide IPI CST or
     * throw.
     */
    private CST getCstIpiParametroPadraoSistema() throws NullTributacaoException {

        ParametroNCM parametroNCM = parametroNCM(vigencia);

        if (parametroNCM == null) {
            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {
                log.debug(format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
                return tributacaoGeralEmpresa.getCstIpi();
            }
            log.error(getMensagemErroFaltaParametroPadrao("CST IPI"));
            throw new NullParametroNcmException(produto != null ? produto.getNcmNumeroExcecao() : null);
        }

        ParametroIPI parametroIpiByDataVigencia = parametroNCM.getParametroIpiByDataVigencia(vigencia);

        if (parametroIpiByDataVigencia == null) {
            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstIpi() != null) {
                log.debug(format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
                return tributacaoGeralEmpresa.getCstIpi();
            }
            log.error(getMensagemErroFaltaParametroPadrao("CST IPI"));
            throw new NullParametroIpiException(vigencia, produto);
        }
        cstCodigo = "";
        CFOP cfopParametro = getCfop();

        if (cfopService.isComercioEntradaDentroEstado(cfopParametro)
                || cfopService.isComercioEntradaForaEstado(cfopParametro)
                || cfopService.isIndustriaEntradaDentroEstado(cfopParametro)
                || cfopService.isIndustriaEntradaForaEstado(cfopParametro)) {

            //Entrada de Produtos
            cstCodigo = parametroIpiByDataVigencia.getCstIpiEntrada();

        } else if (cfopService.isComercioSaidaDentroEstado(cfopParametro)
                || cfopService.isComercioSaidaForaEstado(cfopParametro)
                || cfopService.isIndustriaSaidaDentroEstado(cfopParametro)
                || cfopService.isIndustriaSaidaForaEstado(cfopParametro)) {
            //Saída de Produtos
            cstCodigo = parametroIpiByDataVigencia.getCstIpiSaida();

        } else {
            if (tributacaoGeralEmpresa != null
                    && tributacaoGeralEmpresa.getCstIpi() != null) {
                log.debug(format("Retornando CST %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
                return tributacaoGeralEmpresa.getCstIpi();
            }

            log.error(format("Não há Parâmetros na (Tabela de NCM) para o NCM: %s, CFOP: %s, [CST IPI]", produto.getNumeroExcecao(), getCfop().getCodigo()));
            throw new NullParametroIpiException(
                    format("%nNão há Parâmetros na (Tabela de NCM) para o NCM: %s, %nCFOP: %s, %n[CST IPI]", produto.getNumeroExcecao(), getCfop().getCodigo()));
        }

        if (StringUtils.isEmpty(cstCodigo)) {
            if (tributacaoGeralEmpresa != null
                    && tributacaoGeralEmpresa.getCstIpi() != null) {
                log.debug(format("Retornando CST %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstIpi().getCodigo()));
                return tributacaoGeralEmpresa.getCstIpi();
            }
            log.error("Não foi possível encontrar o parâmetro do NCM correspondente ao CFOP: " + getCfop());
            throw new NullParametroIcmsException(vigencia, produto, EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
        }
        // Looked up under the "IPI" tax name. No CSOSN conversion is applied here, unlike the ICMS
        // table path.
        return cstService.findByCodigo(cstCodigo, "IPI");
    }

    /**
     * Returns the CST shared by PIS and COFINS. A product that does not use the NCM table tries
     * the product, NCM and company-wide sources in order and otherwise throws; every other case
     * goes to the table path. aliquotaPis and aliquotaCofins call this on their table path.
     */
    @Override
    public CST getCstPisCofins() throws NullTributacaoException {
        log.debug("Buscando pelo CST de PIS/COFINS nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.debug(format("Retornando CST %s de PIS/COFINS [Parâmetro de Produto]", parametroProduto.getCstPisCofins().getCodigo()));
                return parametroProduto.getCstPisCofins();
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando CST %s de PIS/COFINS [Parâmetro de NCM]", tributacaoNcm.getCstPisCofinsUsual().getCodigo()));
                return tributacaoNcm.getCstPisCofinsUsual();
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstPisCofins() != null) {
                log.debug(format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
                return tributacaoGeralEmpresa.getCstPisCofins();
            }

            log.error(getMensagemErroFaltaParametroGeral("CST de PIS/COFINS"));
            throw new NullParametroProdutoException();
        } else {
            return getCstPisCofinsParametroPadraoSistema();
        }
    }

    /**
     * Table path for the PIS/COFINS CST, where the tax regime drives the choice. Example: under
     * Simples Nacional, if the entry's comércio/revenda CST is "04" and the CFOP is a commerce
     * exit, the result is CST 04; any other Simples case gives 49. Every lookup uses the "PIS" tax
     * name, for COFINS as well.
     */
    private CST getCstPisCofinsParametroPadraoSistema() throws NullTributacaoException {
        ParametroNCM parametroNCM = parametroNCM(vigencia);

        if (parametroNCM == null) {
            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstPisCofins() != null) {
                log.debug(format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
                return tributacaoGeralEmpresa.getCstPisCofins();
            }

            log.error(getMensagemErroFaltaParametroPadrao("CST Pis/Cofins"));
            throw new NullParametroNcmException(produto != null ? produto.getNcmNumeroExcecao() : null);
        }

        ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);

        if (parametroPisCofinsByDataVigencia == null) {
            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCstPisCofins() != null) {
                log.debug(format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
                return tributacaoGeralEmpresa.getCstPisCofins();
            }
            log.error(getMensagemErroFaltaParametroPadrao("CST Pis/Cofins"));
            throw new NullParametroPisCofinsException(vigencia, produto);
        }

        cstCodigo = "";
        CFOP cfopParametro = getCfop();
        // The Simples branch returns directly, so its result never reaches the empty-code fallback
        // below.
        if (isSimplesNacional) {
            // 04 Operação Tributável (tributação monofásica (alíquota zero)) / 49 Outras Operações de Saída
            if ("04".equals(parametroPisCofinsByDataVigencia.getCstPisCofinsComercioRevenda())
                    && (cfopService.isComercioSaidaDentroEstado(cfopParametro)
                    || cfopService.isComercioSaidaForaEstado(cfopParametro))) {
                return cstService.findByCodigo("04", "PIS");
            }
            return cstService.findByCodigo("49", "PIS");

        } else if (cfopService.isComercioEntradaDentroEstado(cfopParametro)
                || cfopService.isComercioEntradaForaEstado(cfopParametro)
                || cfopService.isIndustriaEntradaDentroEstado(cfopParametro)
                || cfopService.isIndustriaEntradaForaEstado(cfopParametro)) {

            // For entry CFOPs, only Lucro Real fills the code. Commerce entries read the product
            // entry CST, and industry entries read the industry entry CST. Any other regime leaves
            // cstCodigo empty here. Because this branch comes before the Lucro Presumido check, an
            // entry CFOP under Lucro Presumido ends in the company-wide fallback or an exception.
            if (isLucroReal) {
                if (cfopService.isComercioEntradaDentroEstado(cfopParametro)
                        || cfopService.isComercioEntradaForaEstado(cfopParametro)) {
                    cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsEntradaProduto();
                } else {
                    cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsEntradaProdutoIndustria();
                }
            }
        } else if (isLucroPresumido) {
            // Lucro Presumido with a non-entry CFOP: CFOPs that cfopService.isIndustria accepts
            // read the industry CST, and all others read the commerce/resale CST.
            cstCodigo = cfopService.isIndustria(cfopParametro)
                    ? parametroPisCofinsByDataVigencia.getCstPisCofinsIndustria()
                    : parametroPisCofinsByDataVigencia.getCstPisCofinsComercioRevenda();
        } else if (cfopService.isComercioSaidaDentroEstado(cfopParametro)
                || cfopService.isComercioSaidaForaEstado(cfopParametro)) {

            // Reached when none of Simples, entry CFOP or Lucro Presumido applies, for example
            // Lucro Real on an exit. Commerce exits use the resale CST, and everything else uses
            // the industry CST, including CFOPs in no commerce group.
            cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsComercioRevenda();

        } else {
            cstCodigo = parametroPisCofinsByDataVigencia.getCstPisCofinsIndustria();
        }

        // StringUtils.isEmpty also catches a null field, so an unfilled entry ends in the
        // company-wide CST or in NullParametroPisCofinsException.
        if (StringUtils.isEmpty(cstCodigo)) {
            if (tributacaoGeralEmpresa != null
                    && tributacaoGeralEmpresa.getCstPisCofins() != null) {
                log.debug(format("Retornando CST %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCstPisCofins().getCodigo()));
                return tributacaoGeralEmpresa.getCstPisCofins();
            }

            log.error(format("Não há Parâmetros na (Tabela de NCM) para o NCM: %s, CFOP: %s, [CST PIS/COFINS]", produto.getNumeroExcecao(), getCfop().getCodigo()));
            throw new NullParametroPisCofinsException(
                    format("%nNão há Parâmetros na (Tabela de NCM) para o NCM: %s, %nCFOP: %s, %n[CST PIS/COFINS]", produto.getNumeroExcecao(), getCfop().getCodigo()));
        }

        return cstService.findByCodigo(cstCodigo, "PIS");
    }

    /**
     * Returns the CFOP. A product that does not use the NCM table takes the product, NCM or
     * company-wide CFOP and otherwise throws with a hint on how to fix it. In this method the cfop
     * given to the constructor appears only in the log message.
     */
    @Override
    public CFOP getCfop() throws NullTributacaoException {
        log.debug("Buscando pelo CFOP nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.debug(format("Retornando CFOP %s [Parâmetro de Produto]", parametroProduto.getCfop()));
                return parametroProduto.getCfop();
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando CFOP %s [Parâmetro de NCM]", tributacaoNcm.getCfop()));
                return tributacaoNcm.getCfop();
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCfop() != null) {
                log.debug(format("Retornando CFOP %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCfop()));
                return tributacaoGeralEmpresa.getCfop();
            }
            log.debug(
                    "Não foi encontrado nenhum parâmetro para o NCM: " + produto.getNcm() + ", CFOP: " + (cfop != null ? cfop.getCodigo() : null) + ", e produto: " +
                            produto.getDescricao() + 
                            ".Provavelmente não foi marcado para usar a nossa tabela e não foi cadastrado parâmetro de Produto ou NCM, " +
                            "ou, a nossa tabela está incompleta (•_•). Verifique os parâmetros gerais do sistema!");
            throw new NullParametroProdutoException("Produto " + produto.getDescricao() + " possui o CFOP não parametrizado em " +
                    "parâmetro de NCM ou de produto.\nSolução:\nInsira um parâmetro de NCM ou produto para o CFOP utilizado.");
        }

        // Table path. A missing NCM parameter or ICMS entry falls back to the company-wide CFOP
        // before throwing.
        ParametroNCM parametroNCM = parametroNCM(vigencia);
        if (parametroNCM == null) {

            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCfop() != null) {
                log.debug(format("Retornando CFOP %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCfop()));
                return tributacaoGeralEmpresa.getCfop();
            }

            log.error(getMensagemErroFaltaParametroPadrao("CFOP"));
            throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
        }


        ParametroICMS parametroIcmsByDataVigencia = parametroNCM.getParametroIcmsByDataVigencia(vigencia);

        if (parametroIcmsByDataVigencia == null) {
            if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getCfop() != null) {
                log.debug(format("Retornando CFOP %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getCfop()));
                return tributacaoGeralEmpresa.getCfop();
            }

            log.error(getMensagemErroFaltaParametroPadrao("CFOP"));
            throw new NullParametroIcmsException(produto);
        }

        log.info("Analizando CST para buscar CFOP correspondente.");
        // On this path the CFOP is not read from any field. It is derived from the entry's
        // consumer-final ICMS CST, whatever the kind of sale. CfopOfCstTEnum maps that CST,
        // together with the product, to a CFOP, and a null mapping ends in
        // NullParametroProdutoException with no company-wide fallback.
        CST cst = cstService.findByCodigo(parametroIcmsByDataVigencia.getCstIcmsConsumidorFinal(), "ICMS");
        CFOP cfopConvertidoCST = CfopOfCstTEnum.findCFOPConvertidoByCST(cst, produto);
        if (cfopConvertidoCST != null) {
            return cfopConvertidoCST;
        } else {
            throw new NullParametroProdutoException("Nenhum CFOP correspondente ao CST da Tabela de NCM! " + cst + "\n" +
                    "(Verifique os parâmetros de CFOP relacionado com o CST!)");
        }
    }

    /**
     * Returns the ICMS rate. The product and NCM rates pass through zeroIfNull, while the
     * company-wide rate is used only when it is non-null. The table path ignores the CFOP and
     * returns the rate of the ICMS entry for vigencia, through zeroIfNull.
     */
    @Override
    public BigDecimal aliquotaIcms() throws NullTributacaoException {
        log.debug("Buscando pela aliquota de ICMS nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.debug(format("Retornando aliquota %s de ICMS [Parâmetro de Produto]", parametroProduto.getAliquotaIcms()));
                return zeroIfNull(parametroProduto.getAliquotaIcms());
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando aliquota %s de ICMS [Parâmetro de NCM]", tributacaoNcm.getAliquotaIcms()));
                return zeroIfNull(tributacaoNcm.getAliquotaIcms());
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIcms() != null) {
                log.debug(format("Retornando aliquota %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIcms()));
                return tributacaoGeralEmpresa.getAliquotaIcms();
            }
            log.error(getMensagemErroFaltaParametroGeral("alíquota de ICMS"));
            throw new NullParametroProdutoException(produto);
        } else {
            ParametroNCM parametroNCM = parametroNCM(vigencia);

            if (parametroNCM == null) {
                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIcms() != null) {
                    log.debug(format("Retornando aliquota %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIcms()));
                    return tributacaoGeralEmpresa.getAliquotaIcms();
                }

                log.error(getMensagemErroFaltaParametroPadrao("alíquota de ICMS"));
                throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
            }

            ParametroICMS parametroIcmsByDataVigencia = parametroNCM.getParametroIcmsByDataVigencia(vigencia);

            if (parametroIcmsByDataVigencia == null) {

                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIcms() != null) {
                    log.debug(format("Retornando aliquota %s de ICMS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIcms()));
                    return tributacaoGeralEmpresa.getAliquotaIcms();
                }

                log.error(getMensagemErroFaltaParametroPadrao("alíquota de ICMS"));
                throw new NullParametroIcmsException(produto);
            }
            log.debug(format("Retornando aliquota %s de ICMS [Parâmetro Padrão Sistema]", zeroIfNull(parametroIcmsByDataVigencia.getAliquotaIcms())));
            return zeroIfNull(parametroIcmsByDataVigencia.getAliquotaIcms());
        }
    }

    /**
     * Returns the IPI rate in the same order as aliquotaIcms. The table path returns the ad
     * valorem rate of the IPI entry for vigencia and does not depend on the CFOP.
     */
    @Override
    public BigDecimal aliquotaIpi() throws NullTributacaoException {
        log.debug("Buscando pela aliquota de IPI nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.info(format("Retornando aliquota %s de IPI [Parâmetro de Produto]", parametroProduto.getAliquotaIpi()));
                return zeroIfNull(parametroProduto.getAliquotaIpi());
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando aliquota %s de IPI [Parâmetro de NCM]", tributacaoNcm.getAliquotaIpi()));
                return zeroIfNull(tributacaoNcm.getAliquotaIpi());
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIpi() != null) {
                log.debug(format("Retornando aliquota %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIpi()));
                return tributacaoGeralEmpresa.getAliquotaIpi();
            }
            log.error(getMensagemErroFaltaParametroGeral("alíquota de IPI"));
            throw new NullParametroProdutoException();
        } else {
            ParametroNCM parametroNCM = parametroNCM(vigencia);

            if (parametroNCM == null) {
                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIpi() != null) {
                    log.debug(format("Retornando aliquota %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIpi()));
                    return tributacaoGeralEmpresa.getAliquotaIpi();
                }

                log.error(getMensagemErroFaltaParametroPadrao("alíquota de IPI"));
                throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
            }

            ParametroIPI parametroIpiByDataVigencia = parametroNCM.getParametroIpiByDataVigencia(vigencia);

            if (parametroIpiByDataVigencia == null) {

                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaIpi() != null) {
                    log.debug(format("Retornando aliquota %s de IPI [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaIpi()));
                    return tributacaoGeralEmpresa.getAliquotaIpi();
                }

                log.error(getMensagemErroFaltaParametroPadrao("alíquota de IPI"));
                throw new NullParametroIpiException(vigencia, produto);
            }

            log.debug(format("Retornando aliquota %s de IPI [Parâmetro Padrão Sistema]", zeroIfNull(parametroIpiByDataVigencia.getAliquotaIpiAdValorem())));
            return zeroIfNull(parametroIpiByDataVigencia.getAliquotaIpiAdValorem());
        }
    }

    /**
     * Returns the COFINS rate. The product path mirrors the other rates. On the table path the
     * PIS/COFINS CST is resolved first, and codes 04 to 09 return zero before any rate field is
     * read. So a Simples Nacional sale that resolves to CST 04 gets zero, while CST 49 goes on to
     * the CFOP-based rate.
     */
    @Override
    public BigDecimal aliquotaCofins() throws NullTributacaoException {
        log.debug("Buscando pela aliquota de COFINS nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.info(format("Retornando aliquota %s de COFINS [Parâmetro de Produto]", parametroProduto.getAliquotaCofins()));
                return zeroIfNull(parametroProduto.getAliquotaCofins());
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando aliquota %s de COFINS [Parâmetro de NCM]", tributacaoNcm.getAliquotaCofins()));
                return zeroIfNull(tributacaoNcm.getAliquotaCofins());
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaCofins() != null) {
                log.debug(format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
                return tributacaoGeralEmpresa.getAliquotaCofins();
            }
            log.error(getMensagemErroFaltaParametroGeral("alíquota de COFINS"));
            throw new NullParametroProdutoException();
        } else if (asList("04", "05", "06", "07", "08", "09").contains(getCstPisCofins().getCodigo())) {
            // Operação tributável com aliquota zero
            // Operação sem incidencia de contribuição
            // suspensão da exigibilidade da contribuição social previdenciária
            return BigDecimal.ZERO;
        } else {
            // Reached only for CSTs outside 04 to 09. An exception from getCstPisCofins in the
            // condition above propagates to the caller before this point.
            ParametroNCM parametroNCM = parametroNCM(vigencia);

            if (parametroNCM == null) {
                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaCofins() != null) {
                    log.debug(format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
                    return tributacaoGeralEmpresa.getAliquotaCofins();
                }
                log.error(getMensagemErroFaltaParametroPadrao("alíquota de COFINS"));
                throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
            }

            ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);

            if (parametroPisCofinsByDataVigencia == null) {
                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaCofins() != null) {
                    log.debug(format("Retornando aliquota %s de COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
                    return tributacaoGeralEmpresa.getAliquotaCofins();
                }

                log.error(getMensagemErroFaltaParametroPadrao("alíquota de COFINS"));
                throw new NullParametroPisCofinsException(vigencia, produto);
            }

            BigDecimal valorAliquota;
            // The rate is chosen by CFOP group. Commerce entries use the differentiated entry
            // rate, industry entries use the industry differentiated entry rate, and exits of
            // either kind use the monofásico rate.
            CFOP cfopParametro = getCfop();
            if (cfopService.isComercioEntradaDentroEstado(cfopParametro)
                    || cfopService.isComercioEntradaForaEstado(cfopParametro)) {
                //Entrada de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsEntradaDiferenciada();
            } else if (cfopService.isComercioSaidaDentroEstado(cfopParametro)
                    || cfopService.isComercioSaidaForaEstado(cfopParametro)) {
                //Saída de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsMonofasico();
            } else if (cfopService.isIndustriaEntradaDentroEstado(cfopParametro)
                    || cfopService.isIndustriaEntradaForaEstado(cfopParametro)) {
                //Entrada de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsEntradaDiferenciadaIndustria();
            } else if (cfopService.isIndustriaSaidaDentroEstado(cfopParametro)
                    || cfopService.isIndustriaSaidaForaEstado(cfopParametro)) {
                //Saída de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaCofinsMonofasico();
            } else {

                // The fallback is gated on the company-wide tipo de item being set rather than on
                // the COFINS rate, and that rate is returned without zeroIfNull.
                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getTipoItem() != null) {
                    log.debug(format("Retornando aliquota %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaCofins()));
                    return tributacaoGeralEmpresa.getAliquotaCofins();
                }

                log.error(format("Não há Parâmetros na (Tabela de NCM) para o NCM: %s, CFOP: %s, [Alíquota COFINS]", produto.getNumeroExcecao(), getCfop().getCodigo()));
                throw new NullParametroPisCofinsException(
                        format("%nNão há Parâmetros na (Tabela de NCM) para o NCM: %s, %nCFOP: %s, %n[Alíquota COFINS]", produto.getNumeroExcecao(), getCfop().getCodigo()));
            }

            return zeroIfNull(valorAliquota);
        }
    }

    /**
     * Returns the PIS rate by the same steps as aliquotaCofins, reading the PIS fields of the same
     * PIS/COFINS entry. CST 04 to 09 again returns zero before any rate is read.
     */
    @Override
    public BigDecimal aliquotaPis() throws NullTributacaoException {
        log.debug("Buscando pela aliquota de PIS nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.info(format("Retornando aliquota %s de PIS [Parâmetro de Produto]", parametroProduto.getAliquotaPis()));
                return zeroIfNull(parametroProduto.getAliquotaPis());
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando aliquota %s de PIS [Parâmetro de NCM]", tributacaoNcm.getAliquotaPis()));
                return zeroIfNull(tributacaoNcm.getAliquotaPis());
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaPis() != null) {
                log.debug(format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaPis()));
                return tributacaoGeralEmpresa.getAliquotaPis();
            }
            log.error(getMensagemErroFaltaParametroGeral("alíquota de PIS"));
            throw new NullParametroProdutoException();
        } else if (asList("04", "05", "06", "07", "08", "09").contains(getCstPisCofins().getCodigo())) {
            // Operação tributável com aliquota zero
            // Operação sem incidencia de contribuição
            // suspensão da exigibilidade da contribuição social previdenciária
            return BigDecimal.ZERO;
        } else {
            ParametroNCM parametroNCM = parametroNCM(vigencia);

            if (parametroNCM == null) {
                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaPis() != null) {
                    log.debug(format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaPis()));
                    return tributacaoGeralEmpresa.getAliquotaPis();
                }
                log.error(getMensagemErroFaltaParametroPadrao("alíquota de PIS"));
                throw new NullParametroNcmException(produto.getNcmNumeroExcecao());
            }

            ParametroPISCOFINS parametroPisCofinsByDataVigencia = parametroNCM.getParametroPisCofinsByDataVigencia(vigencia);

            if (parametroPisCofinsByDataVigencia == null) {
                if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaPis() != null) {
                    log.debug(format("Retornando aliquota %s de PIS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaPis()));
                    return tributacaoGeralEmpresa.getAliquotaPis();
                }

                log.error(getMensagemErroFaltaParametroPadrao("alíquota de PIS"));
                throw new NullParametroPisCofinsException(vigencia, produto);
            }

            BigDecimal valorAliquota;
            CFOP cfopParametro = getCfop();
            if (cfopService.isComercioEntradaDentroEstado(cfopParametro)
                    || cfopService.isComercioEntradaForaEstado(cfopParametro)) {
                //Entrada de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaPisEntradaDiferenciada();
            } else if (cfopService.isComercioSaidaDentroEstado(cfopParametro)
                    || cfopService.isComercioSaidaForaEstado(cfopParametro)) {
                //Saída de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaPisMonofasico();
            } else if (cfopService.isIndustriaEntradaDentroEstado(cfopParametro) ||
                    cfopService.isIndustriaEntradaForaEstado(cfopParametro)) {
                //Entrada de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaPisEntradaDiferenciadaIndustria();

            } else if (cfopService.isIndustriaSaidaDentroEstado(cfopParametro)
                    || cfopService.isIndustriaSaidaForaEstado(cfopParametro)) {
                //Saída de Produtos
                valorAliquota = parametroPisCofinsByDataVigencia.getAliquotaPisMonofasico();

            } else {

                // Gated on tipoItem like the COFINS fallback, and it returns the general PIS
                // rate.
                if (tributacaoGeralEmpresa != null
                        && tributacaoGeralEmpresa.getTipoItem() != null) {
                    log.debug(format("Retornando aliquota %s de PIS/COFINS [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getAliquotaPis()));
                    return tributacaoGeralEmpresa.getAliquotaPis();
                }

                log.error(format("Não há Parâmetros na (Tabela de NCM) para o NCM: %s, CFOP: %s, [Alíquota PIS]",
                        produto != null ? produto.getNumeroExcecao() : "", getCfop() != null ? getCfop().getCodigo() : ""));
                // The log line above guards against a null produto or CFOP, but the exception
                // receives the raw produto and a further getCfop call, which repeats the whole
                // CFOP lookup.
                throw new NullParametroPisCofinsException(vigencia, produto, getCfop());

            }
            return zeroIfNull(valorAliquota);
        }
    }

    /**
     * Returns the tipo de item. When a product that does not use the NCM table has a product, NCM
     * or company-wide value, that value is returned; otherwise the result is code "01" from
     * TipoItemService. This method has no missing-parameter exception of its own and never reads
     * the NCM table.
     */
    @Override
    public TipoItem getTipoItem() throws NullTributacaoException {
        log.debug("Buscando pela tipo do item nos parâmetros de imposto...");
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                log.info(format("Retornando o tipo do item %s [Parâmetro de Produto]", parametroProduto.getTipoItem()));
                return parametroProduto.getTipoItem();
            } else if (tributacaoNcm != null) {
                log.debug(format("Retornando o tipo do item %s [Parâmetro de NCM]", tributacaoNcm.getTipoItem()));
                return tributacaoNcm.getTipoItem();
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getTipoItem() != null) {
                log.debug(format("Retornando o tipo do item %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getTipoItem()));
                return tributacaoGeralEmpresa.getTipoItem();
            }
        }
        return new TipoItemService().findCodigo("01");
    }

    /**
     * Maps the resolved ICMS CST to a two-letter code: "FF" when the code is 60 or 30, and "NN"
     * otherwise. getCstIcms may run twice, each time repeating the full lookup, and any exception
     * it raises propagates.
     */
    @Override
    public String getAliquotaMaquina() throws NullTributacaoException {
        if (getCstIcms().getCodigo().equals("60") || getCstIcms().getCodigo().equals("30")) return "FF";
        else return "NN";
    }

    /**
     * The single-argument form returns zero for every valor. A computed ICMS amount comes only
     * from the two-argument overload.
     */
    @Override
    public BigDecimal calcularIcmsValor(BigDecimal valor) {
        return BigDecimal.ZERO;
    }

    /**
     * Computes valor × aliquota / 100, with the rate given as a percentage. Example: valor 250.00
     * and aliquota 18 give 250.00 / 100 = 2.50, then 2.50 × 18 = 45.00. Dividing by 100 always
     * gives a terminating quotient, so the divide never needs a rounding mode.
     */
    @Override
    public BigDecimal calcularIcmsValor(BigDecimal valor, BigDecimal aliquota) {
        try {
            BigDecimal valorProdu = valor.divide(new BigDecimal(100));
            BigDecimal icms = valorProdu.multiply(aliquota);
            return zeroIfNull(icms);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao calcular o valor do ICMS: " + e.getMessage());
            // Any failure, such as a null valor or aliquota, is logged and yields null rather than
            // zero, so callers must handle a null result.
            return null;
        }
    }

    /**
     * Returns the FCP rate from the product, NCM or company-wide source for a product that does
     * not use the NCM table. There is no NCM-table lookup for FCP.
     */
    @Override
    public BigDecimal aliquotaFcp() throws NullTributacaoException {
        if (produto != null && !isProdutoUtilizaCstNcm) {
            if (parametroProduto != null) {
                return zeroIfNull(parametroProduto.getAliquotaFcp());
            } else if (tributacaoNcm != null) {
                return zeroIfNull(tributacaoNcm.getAliquotaFcp());
            } else if (tributacaoGeralEmpresa != null && tributacaoGeralEmpresa.getAliquotaFcp() != null) {
                log.debug(format("Retornando o tipo do item %s [Parâmetro Geral Empresa]", tributacaoGeralEmpresa.getTipoItem()));
                return tributacaoGeralEmpresa.getAliquotaFcp();
            }
        }
        // Reached both on the table path and when a product has no FCP source at all; in either
        // case the rate is zero.
        return BigDecimal.ZERO;
    }
}
