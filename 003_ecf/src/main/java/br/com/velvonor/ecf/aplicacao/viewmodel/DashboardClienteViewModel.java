/*
 * Supplies the figures for a customer dashboard: sale and service counts, totals, averages and
 * rankings for a chosen period, how long since the last sale or service, and the ten latest
 * orders, service orders and quotes. Each period-based getter first calls setPeriodoFiltro, which
 * rewrites dataInicial and dataFinal from the public tipoFiltro. It then passes those bounds
 * through DateHelper, with an aggregate operator, to query methods inherited from the parent class
 * for the current getClienteFornecedor(). Because the bounds are shared fields rebuilt on every
 * call, a new tipoFiltro takes effect on the next getter call with no other reset. History-based
 * getters take the first element of the history list as the latest entry.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.TipoOperadorSQLEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoVendaCliente;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.servico.HistoricoServicoCliente;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

public class DashboardClienteViewModel extends ClienteFornecedorViewModel {
    /**
     * Each constant holds a day count that setPeriodoFiltro subtracts from today to build the
     * start date. GERAL is routed to setPeriodoGeral instead, which uses fixed calendar bounds
     * rather than its count.
     */
    public enum TipoFiltroPeriodoEnum {
        GERAL(5000),
        MES(30),
        BIMESTRE(60),
        TRIMESTRE(90),
        QUADRIMESTRE(120),
        SEMESTRE(180);

        private int quantidadeDias;

        TipoFiltroPeriodoEnum(int quantidadeDias) {
            this.quantidadeDias = quantidadeDias;
        }

        public int getQuantidadeDias() {
            return quantidadeDias;
        }
    }

    /**
     * Public and mutable so the view can set it directly; setPeriodoFiltro treats null the same as
     * GERAL.
     */
    public TipoFiltroPeriodoEnum tipoFiltro = TipoFiltroPeriodoEnum.GERAL;
    /**
     * Both bounds are recomputed by setPeriodoFiltro at the start of every period-based getter, so
     * between calls they hold whatever the last filter produced.
     */
    private Date dataInicial;
    private Date dataFinal;

    // <editor-fold defaultstate="collapsed" desc="VENDAS">
    public BigDecimal getQuantidadeTotalVendas() {
        // Must run before the query so the bounds match the current tipoFiltro.
        setPeriodoFiltro();
        BigDecimal quantidadeTotal
                = this.getTotalVendasPeriodoPorTipo(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                TipoOperadorSQLEnum.COUNT,
                this.getClienteFornecedor()
        );

        return quantidadeTotal;
    }

    public BigDecimal getValorTotalVendas() {
        setPeriodoFiltro();
        BigDecimal valorTotal
                = this.getTotalVendasPeriodoPorTipo(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                TipoOperadorSQLEnum.SUM,
                this.getClienteFornecedor()
        );

        // A null result, which an SQL SUM gives over no rows, is shown as zero.
        return valorTotal != null ? valorTotal : BigDecimal.ZERO;
    }

    public BigDecimal getValorMedioVendas() {
        setPeriodoFiltro();
        BigDecimal valorMedio
                = this.getTotalVendasPeriodoPorTipo(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                TipoOperadorSQLEnum.AVG,
                this.getClienteFornecedor()
        );
        // The average is rounded to two decimal places by MoneyHelper, and a null average becomes
        // zero.
        return valorMedio != null ? MoneyHelper.arredondarDuasCasas(valorMedio) : BigDecimal.ZERO;    }

    public Date getDataUltimaVenda() {
        List<HistoricoVendaCliente> historicoVendaCliente
                = this.getHistoricoVendasClienteFornecedor(this.getClienteFornecedor());

        if (historicoVendaCliente != null && !historicoVendaCliente.isEmpty()) {
            //A lista já vem ordenada por ordem decrescente
            return historicoVendaCliente.get(0).getDataEmissao();
        }
        return null;
    }

    public String getDescricaoTempoUltimaVenda() {
        List<HistoricoVendaCliente> historicoVendaCliente
                = this.getHistoricoVendasClienteFornecedor(this.getClienteFornecedor());

        if (historicoVendaCliente != null && !historicoVendaCliente.isEmpty()) {
            //A lista já vem ordenada por ordem decrescente
            Date dataUltimaCompra = historicoVendaCliente.get(0).getDataEmissao();
            // The system time zone turns the emission instant into a calendar day. Period then
            // counts whole years, months and days between that day and today.
            LocalDate localDateUltimaCompra = dataUltimaCompra.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate localDateHoje = LocalDate.now();

            Period period = Period.between(localDateUltimaCompra, localDateHoje);
            // Only the largest non-zero unit is reported. For example, 1 year 3 months takes the
            // "1 ano" branch, 0 years 2 months 20 days gives "2 meses", and 0 years 0 months 1 day
            // gives "Ontem". A date after today yields negative fields, which fail every test and
            // fall through to the last branch.
            if (period.getYears() > 1) {
                return period.getYears() + " anos \ud83d\ude29";
            } else if (period.getYears() == 1) {
                return "1 ano \ud83d\ude25";
            } else if (period.getMonths() > 1) {
                return period.getMonths() + " meses \ud83d\ude0c";
            } else if (period.getMonths() == 1) {
                return "1 mes \ud83d\ude42";
            } else if (period.getDays() > 1) {
                return period.getDays() + " dias \ud83d\ude03";
            } else if (period.getDays() == 1) {
                return "Ontem \ud83d\ude06";
            } else {
                return "Hoje \ud83e\udd29";
            }
        }
        // Returned when the history is null or empty.
        return "NENHUMA \ud83e\udd37\u200d\u2642\ufe0f";
    }

    /**
     * Reads the history straight from the repository for the current customer, with no period
     * filter applied.
     */
    public List<HistoricoVendaCliente> getHistoricoVendasClienteFornecedor(){
        return this.getRepository().getHistoricoVendasClienteFornecedor(this.getClienteFornecedor());
    }

    /**
     * Rows are untyped Object arrays whose columns are set by the inherited ranking query.
     */
    public List<Object[]> getRankingProdutosVendidos() {
        setPeriodoFiltro();
        return this.getRankingProdutosVendidosClienteFornecedor(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                this.getClienteFornecedor()
        );
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SERVICOS">
    public BigDecimal getQuantidadeTotalServicos() {
        // Follows the same pattern as the sales figures, using the services query with COUNT, SUM
        // and AVG.
        setPeriodoFiltro();
        BigDecimal quantidadeTotal = this.getTotalServicosPeriodoPorTipo(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                TipoOperadorSQLEnum.COUNT,
                this.getClienteFornecedor()
        );

        return quantidadeTotal;
    }

    public BigDecimal getValorTotalServicos() {
        setPeriodoFiltro();
        BigDecimal valorTotal
                = this.getTotalServicosPeriodoPorTipo(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                TipoOperadorSQLEnum.SUM,
                this.getClienteFornecedor()
        );
        return valorTotal != null ? valorTotal : BigDecimal.ZERO;
    }

    public BigDecimal getValorMedioServicos() {
        setPeriodoFiltro();
        BigDecimal valorMedio = this.getTotalServicosPeriodoPorTipo(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                TipoOperadorSQLEnum.AVG,
                this.getClienteFornecedor()
        );
        // Rounded and null-guarded in the same way as getValorMedioVendas.
        return valorMedio != null ? MoneyHelper.arredondarDuasCasas(valorMedio) : BigDecimal.ZERO;
    }

    public List<Object[]> getRankingServicosVendidos() {
        setPeriodoFiltro();
        return this.getRankingServicosVendidosClienteFornecedor(
                DateHelper.zerarHoras(this.dataInicial),
                DateHelper.ultimaHoras(this.dataFinal),
                this.getClienteFornecedor()
        );
    }

    public List<HistoricoServicoCliente> getHistoricoServicosClienteFornecedor(){
        // A new ServicoService is built on each call and nothing is cached, so
        // getDataUltimoServico and getDescricaoTempoUltimoServico each query again.
        ServicoService service = new ServicoService();
        return service.getHistoricoServicosClienteFornecedor(this.getClienteFornecedor());
    }

    public Date getDataUltimoServico() {
        List<HistoricoServicoCliente> historicoServico
                = this.getHistoricoServicosClienteFornecedor();

        if (historicoServico != null && !historicoServico.isEmpty()) {
            //A lista já vem ordenada por ordem decrescente
            return historicoServico.get(0).getDataEmissao();
        }
        return null;
    }

    /**
     * Uses the same ladder as getDescricaoTempoUltimaVenda; only the empty-history text differs,
     * NENHUM instead of NENHUMA.
     */
    public String getDescricaoTempoUltimoServico() {
        List<HistoricoServicoCliente> historicoServico
                = this.getHistoricoServicosClienteFornecedor();

        if (historicoServico != null && !historicoServico.isEmpty()) {
            //A lista já vem ordenada por ordem decrescente
            Date dataUltimaCompra = historicoServico.get(0).getDataEmissao();
            LocalDate localDateUltimaCompra = dataUltimaCompra.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate localDateHoje = LocalDate.now();

            Period period = Period.between(localDateUltimaCompra, localDateHoje);
            if (period.getYears() > 1) {
                return period.getYears() + " anos \ud83d\ude29";
            } else if (period.getYears() == 1) {
                return "1 ano \ud83d\ude25";
            } else if (period.getMonths() > 1) {
                return period.getMonths() + " meses \ud83d\ude0c";
            } else if (period.getMonths() == 1) {
                return "1 mes \ud83d\ude42";
            } else if (period.getDays() > 1) {
                return period.getDays() + " dias \ud83d\ude03";
            } else if (period.getDays() == 1) {
                return "Ontem \ud83d\ude06";
            } else {
                return "Hoje \ud83e\udd29";
            }
        }
        return "NENHUM \ud83e\udd37\u200d\u2642\ufe0f";
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="PEDIDOS">
    public List<Pedido> getUltimosPedidos() {
        PedidoService pedidoService = new PedidoService();
        // Capped at 10 entries; which ones count as latest is decided by the service.
        return pedidoService.getUltimosPedidosByCliente(this.getClienteFornecedor(), 10);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ORDENS DE SERVIÇO">
    public List<OrdemServico> getUltimasOrdensServico() {
        OrdemServicoService ordemServicoService = new OrdemServicoService();
        // Same cap of 10 as getUltimosPedidos.
        return ordemServicoService.getUltimasOrdensServicoByCliente(this.getClienteFornecedor(), 10);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ORÇAMENTOS">
    public List<Orcamento> getUltimosOrcamentos() {
        OrcamentoService orcamentoService = new OrcamentoService();
        return orcamentoService.getUltimosOrcamentosByCliente(this.getClienteFornecedor(), 10);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="GETTERS & SETTERS MÉTODOS">
    private void setPeriodoFiltro() {
        // For MES, the start is midnight 30 days before today and the end is midnight today, both
        // in the system zone. Callers then pass them through zerarHoras and ultimaHoras before
        // querying.
        if (this.tipoFiltro != null && !this.tipoFiltro.equals(TipoFiltroPeriodoEnum.GERAL)) {
            this.dataInicial = Date.from(LocalDate.now()
                    .minusDays(this.tipoFiltro.getQuantidadeDias())
                    .atStartOfDay(ZoneId.systemDefault())
                    .toInstant());
            this.dataFinal = Date.from(LocalDate.now()
                    .atStartOfDay(ZoneId.systemDefault())
                    .toInstant());
        } else {
            this.setPeriodoGeral();
        }
    }

    private void setPeriodoGeral() {
        // These fixed bounds serve GERAL and a null filter; records outside them are not counted.
        this.dataInicial = Date.from(LocalDate.of(2010, 1, 1)
                .atStartOfDay(ZoneId.systemDefault())
                .toInstant());
        this.dataFinal = Date.from(LocalDate.of(2030, 1, 1)
                .atStartOfDay(ZoneId.systemDefault())
                .toInstant());
    }
    // </editor-fold>

}
