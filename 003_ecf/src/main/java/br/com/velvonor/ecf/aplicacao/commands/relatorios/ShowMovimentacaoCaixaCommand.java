/*
 * Builds the cash-movement report, either from a parameters dialog (execute) or for one caixa
 * chosen by the caller (setCaixa, setImprimirA4, then executeNoParametros). Both paths choose a
 * report layout, A4 summary, A4 detailed, 80mm or 58mm, and call the inherited generation methods.
 * getParametros then builds the report parameters from whichever source is active. The field caixa
 * decides which source is used. The dialog field prmc is only assigned in execute, so it stays
 * null on the caller-driven path unless execute ran first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioMovimentacaoCaixa;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowMovimentacaoCaixaCommand extends VelvonorReportCommand {
    private ParametrosRelatorioMovimentacaoCaixa prmc;
    /**
     * When non-null, getParametros reports only this caixa and ignores the dialog filters.
     * Otherwise the caixas come from the dialog.
     */
    private Caixa caixa;
    /**
     * Read only by executeNoParametros. When false, that method prints to a thermal layout
     * whatever the fechamento parameters say.
     */
    private boolean imprimirA4;
    private Logger log = Logger.getLogger(this.getClass());

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // A fresh dialog on each run, so filters from an earlier run are not reused.
        prmc = new ParametrosRelatorioMovimentacaoCaixa();
        // Cleared before the dialog so a caixa left by setCaixa cannot turn this run into a
        // single-caixa report.
        caixa = null;
        if (prmc.open() == Window.OK) {
            setImprimirAutomaticamente(false);
            setVisualizar(true);
            // The four checks are independent ifs, not an else chain. A dialog type that is A4
            // with a modelo other than "R" or "D", or that matches no check, produces no report.
            if (TipoImpressoraEnum.isFolhaA4(prmc.getTipo()) && prmc.getModelo().equals("R")) {
                gerarRelatorio(Relatorios.MOVIMENTACAO_CAIXA, "Não foi possível gerar o relatório pois não foi encontrado nenhuma movimentação no período informado.");
            }
            if (TipoImpressoraEnum.isFolhaA4(prmc.getTipo()) && prmc.getModelo().equals("D")) {
                gerarRelatorio(Relatorios.MOVIMENTACAO_CAIXA_DETALHADO, "Não foi possível gerar o relatório pois não foi encontrado nenhuma movimentação no período informado.");
            }
            if (TipoImpressoraEnum.IMPRESSAO_80MM == prmc.getTipo()) {
                // Thermal layouts take the left margin from the logged company's print parameters.
                // The last argument is passed as null.
                gerarRelatorioJrxml(Relatorios.MOVIMENTACAO_CAIXA_80MM, "Não foi possível gerar o relatório pois não foi encontrado nenhuma movimentação no período informado.",
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioMovCaixa(), null);
            }
            if (TipoImpressoraEnum.IMPRESSAO_58MM == prmc.getTipo()) {
                gerarRelatorioJrxml(Relatorios.MOVIMENTACAO_CAIXA_58MM, "Não foi possível gerar o relatório pois não foi encontrado nenhuma movimentação no período informado.",
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioMovCaixa(), null);
            }
        }
        // Cleared again after generation, so a later caller-driven run starts with no leftover
        // caixa unless setCaixa is called.
        caixa = null;
        return null;
    }

    /**
     * Expected call order: setCaixa and setImprimirA4, optionally enable automatic printing, then
     * call this method. It shows no dialog.
     */
    public Object executeNoParametros() {
        try {
            // Automatic printing switches to the company's custom printer settings and print
            // number. The print group is applied only when one is configured.
            if (isImprimirAutomaticamente()) {
                setImpressoraPersonalizada(true);
                setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioMovimentacaoCaixa());
                if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioMovimentacaoCaixa() != null) {
                    setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioMovimentacaoCaixa());
                }
            }
            // On A4 the fechamento parameter picks the summary layout when
            // isModeloResumidoMovimentacaoCaixa is true and the detailed layout otherwise. An
            // empty message and false are passed on this path.
            if (imprimirA4 && EmpresaHelper.getParametrosFechamentoCaixa().isModeloResumidoMovimentacaoCaixa()) {
                gerarRelatorio(Relatorios.MOVIMENTACAO_CAIXA, "", false);
            } else if (imprimirA4 && !EmpresaHelper.getParametrosFechamentoCaixa().isModeloResumidoMovimentacaoCaixa()) {
                gerarRelatorio(Relatorios.MOVIMENTACAO_CAIXA_DETALHADO, "", false);
            } else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioMovCaixa().equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
                gerarRelatorioJrxml(Relatorios.MOVIMENTACAO_CAIXA_58MM, "",
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioMovCaixa(), null, false);
            } else {
                gerarRelatorioJrxml(Relatorios.MOVIMENTACAO_CAIXA_80MM, "",
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioMovCaixa(), null, false);
            }
        } catch (ParametroFechamentoCaixaException e) {
            log.info("Erro ao buscar parâmetros de fechamento de caixa", e);
            MessageHelper.openExceptionErrorDialog("Erro ao buscar parâmetros de fechamento de caixa", e);
        }
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        Map<String, Object> parametro = new HashMap<>();
        List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
        listaCaixasSelecionados.clear();

        // Dialog branch. A null selection list leaves the list empty. An empty selection falls
        // back to the single dialog caixa, or to every caixa in the date range when none was
        // picked.
        if (caixa == null) {
            if (prmc.getListaCaixasSelecionados() != null) {
                if (prmc.getListaCaixasSelecionados().isEmpty()) {
                    if (prmc.getCaixa() != null) {
                        listaCaixasSelecionados.add(prmc.getCaixa());
                    } else {
                        listaCaixasSelecionados.addAll(new CaixaService().findAllByPeriodoSemEmpresa(prmc.getDataInicial(), prmc.getDataFinal()));
                    }
                } else {
                    listaCaixasSelecionados.addAll(prmc.getListaCaixasSelecionados());
                }
            }
            // FormatterHelper turns the chosen caixas into the single listaCaixas string, because
            // the report gets ids as text and not as a list.
            parametro.put("listaCaixas", FormatterHelper.gerarStringIdElement(listaCaixasSelecionados));
            parametro.put("MOVIMENTACAO_ID", prmc.getMovimentacaoId());
            // The dialog must have a usuario here, since its id is read without a null check.
            parametro.put("USUARIO_ID", prmc.getUsuario().getId());
            parametro.put("DATA_INICIAL", prmc.getDataInicial());
            parametro.put("DATA_FINAL", prmc.getDataFinal());
            parametro.put("VALOR_INICIAL", prmc.getValorInicial());
            parametro.put("VALOR_FINAL", prmc.getValorFinal());
            parametro.put("FORMA_PAGAMENTO", prmc.getFormaPagamento());
            // Default title. It is replaced below when exactly one caixa ends up selected.
            parametro.put("TITULO_RELATORIO", "Relatório de movimentações dos caixas");
        } else {
            // Single-caixa branch. Only the id string and the logo are set. The dialog filters
            // such as dates and values are left out of the map.
            parametro.put("listaCaixas", FormatterHelper.gerarStringIdElement(Lists.newArrayList(caixa)));
            parametro.put("imagem", ImageHelper.getImagemLogo());
        }
        parametro.put("ocultarEstornos", PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos());
        parametro.putAll(getParametrosRodape());
        parametro.put("SUBREPORT_DIR", reportsPath());

        // Thermal layouts always use the logged company's id. A4 layouts take whatever getEmpresas
        // returns from the dialog. With no dialog, as on the executeNoParametros path, the logged
        // company is used.
        if (prmc != null) {
            if (prmc.getTipo() == TipoImpressoraEnum.IMPRESSAO_58MM || prmc.getTipo() == TipoImpressoraEnum.IMPRESSAO_80MM) {
                parametro.put("EMPRESA_ID", EmpresaHelper.getEmpresaLogada().getId());
            } else {
                parametro.put("EMPRESA_ID", prmc.getEmpresas());
            }
        } else {
            parametro.put("EMPRESA_ID", EmpresaHelper.getEmpresaLogada().getId());
        }

        // Reached for a caixa set by setCaixa, or when the dialog branch yields exactly one caixa.
        // For example, a one-item selection list gets a per-caixa title and totals.
        if ((caixa != null) || (listaCaixasSelecionados.size() == 1)) {
            Caixa cx = caixa != null ? caixa : listaCaixasSelecionados.get(0);
            // Both informed closing values must be present to be summed. For example, 150.00
            // informed plus 50.00 in cheque gives FECHAMENTOCAIXA 200.00. If either value is null
            // the parameter is zero.
            if (cx.getValorFechamentoInformado() != null && cx.getValorFechamentoChequeInformado() != null) {
                parametro.put("FECHAMENTOCAIXA", cx.getValorFechamentoInformado().add(cx.getValorFechamentoChequeInformado()));
            } else {
                parametro.put("FECHAMENTOCAIXA", BigDecimal.ZERO);
            }
            parametro.put("VALORCAIXA", cx.getValorFechamento() != null ? cx.getValorFechamento() : BigDecimal.ZERO);
            parametro.put("ABERTURACAIXA", cx.getValorAbertura());
            // Overwrites the generic title with one naming the caixa id and the usuario's name, so
            // cx.getUsuario must not be null.
            parametro.put("TITULO_RELATORIO", new StringBuilder().append("Movimentação do caixa Nº ").append(cx.getId()).append(" de ").append(cx.getUsuario().getNome()).toString());
            // CAIXA_ID is added only for a closed caixa (dataFechamento set). An open caixa leaves
            // the key absent.
            if (cx.getDataFechamento() != null) {
                parametro.put("CAIXA_ID", cx.getId());
            }
        }
        return parametro;
    }

    public boolean isImprimirA4() {
        return imprimirA4;
    }

    public void setImprimirA4(boolean imprimirA4) {
        this.imprimirA4 = imprimirA4;
    }

    public void setCaixa(Caixa caixa) {
        this.caixa = caixa;
    }
}
