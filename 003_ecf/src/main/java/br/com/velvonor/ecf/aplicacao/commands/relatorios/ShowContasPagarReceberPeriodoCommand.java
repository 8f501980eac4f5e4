/*
 * Opens the period parameters dialog and, on OK, generates the CONTAS_PERIODO_MES report.
 * getParametros reads every filter straight from the dialog, so it needs execute to have opened
 * it. Selected entities are reduced to their ids, or null when none is chosen. The chosen
 * employee's order documents are split by note type into comma-joined id lists, and the dialog's
 * codes are turned into a grouping column and a sort expression.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.dialogs.ParametrosContasPgRPeriodoDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowContasPagarReceberPeriodoCommand extends VelvonorReportCommand {

    /**
     * Both fields are recomputed from the dialog's codes on each getParametros call.
     */
    private String agrupamento;
    private String ordenacao;
    private ParametrosContasPgRPeriodoDialog dialog;
    JasperPrint jprint;

    public Object execute(ExecutionEvent event) throws ExecutionException {
        dialog = new ParametrosContasPgRPeriodoDialog();

        if (dialog.open() == Window.OK) {

            String mensgemPersonalizada = "Não foi encontrado nenhuma conta a pagar ou receber com o período informado.";
            gerarRelatorio(Relatorios.CONTAS_PERIODO_MES, mensgemPersonalizada);

        }

        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {

        Map<String, Object> parametros = new HashMap<String, Object>();

        StringJoiner listaIdAuxiliarVenda = new StringJoiner(",");
        StringJoiner listaIdNFCe = new StringJoiner(",");
        StringJoiner listaIdNFe = new StringJoiner(",");

        parametros.put("DATAINICIAL", dialog.getDataInicial());
        parametros.put("DATAFINAL", dialog.getDataFinal());
        // A missing selection is passed as a null id, so each of these filter keys is put into the
        // map whichever branch is taken.
        parametros.put("NATUREZA", dialog.getNatureza() != null ? dialog.getNatureza().getId() : null);
        parametros.put("CLIFOR", dialog.getClifor() != null ? dialog.getClifor().getId() : null);
        // Separa os ids dos documentos dos pedidos do vendedor por tipo de nota
        if (this.dialog != null && this.dialog.getFuncionario() != null) {

            // Orders are split the same way as the document numbers above. For example, "NF-e Nº
            // 77" adds 77 to the NF-e list, and an employee without orders puts a fixed text into
            // the auxiliary-sale list.
            FuncionarioService funcionarioService = new FuncionarioService();
            PedidoService pedidoService = new PedidoService();
            Funcionario funcionario = funcionarioService.find(this.dialog.getFuncionario().getId());

            List<Pedido> pedidos = pedidoService.findPedidoPorFuncionarioCadastro(funcionario.getId());

            if (pedidos.isEmpty()) {
                listaIdAuxiliarVenda.add("NAO TEM NENHUM PEDIDO PARA O VENDEDOR");
            }

            for (Pedido pedido : pedidos) {
                String numeroDocumento = pedido.getNumeroDocumento();

                if (numeroDocumento == null || numeroDocumento.isEmpty()) {
                    continue;
                }

                // Entries that are empty, or that do not split into exactly two parts around "Nº",
                // are skipped.
                String[] partes = numeroDocumento.split("Nº");

                if (partes.length != 2) {
                    continue;
                }

                String tipoNota = partes[0].trim();
                String idNota = partes[1].trim();

                switch (tipoNota) {
                    case "NFC-e":
                        listaIdNFCe.add(idNota);
                        break;
                    case "NF-e":
                        listaIdNFe.add(idNota);
                        break;
                    case "Aux.Venda":
                        listaIdAuxiliarVenda.add(idNota);
                        break;
                    default:
                }
            }
        }

        parametros.put("listaIdAuxiliarVendaVendedor", listaIdAuxiliarVenda.toString());
        parametros.put("listaIdNFCeVend", listaIdNFCe.toString());
        parametros.put("listaIdNFeVend", listaIdNFe.toString());

        parametros.put("origem", dialog.getOrigem().getId());
        parametros.put("GRUPO", dialog.getGrupoDespesaReceita() != null ? dialog.getGrupoDespesaReceita().getId() : null);
        parametros.put("USUARIO", dialog.getUsuario() != null ? dialog.getUsuario().getId() : null);
        parametros.put("empresas", dialog.getEmpresas());
        parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
        parametros.put("imagem", ImageHelper.getImagemLogo());
        // A type or status value of 2 is sent as null; any other value passes through.
        parametros.put("TIPO", dialog.getTipo() != 2 ? dialog.getTipo() : null);
        parametros.put("CONTA", dialog.getConta() != null ? dialog.getConta().getId() : null);
        parametros.put("agruparMes", dialog.isAgruparPorMes());
        parametros.put("tipoPeriodo", dialog.getTipoPeriodo());

        parametros.put("crediario", dialog.isCrediario());
        parametros.put("boleto", dialog.isBoleto());
        parametros.put("cartaoCredito", dialog.isCartoCredito());
        parametros.put("duplicata", dialog.isDuplicata());
        parametros.put("todasFormasPgt", dialog.isTodasFormasPagamento());
        parametros.put("status", dialog.getStatus() != 2 ? dialog.getStatus() : null);

        // Grouping codes other than "0" and "1" group by n.descricao.
        if (dialog.getAgrupamento().equals("0")) {
            agrupamento = "clifor.nomefantasia";
        } else if (dialog.getAgrupamento().equals("1")) {
            agrupamento = "c.datavencimento";
        } else {
            agrupamento = "n.descricao";
        }

        // Sort code "0" ends with c.datacadastro and any other code ends with c.datavencimento.
        // Month grouping puts year and month first. For example, grouping "0", sort "0" and
        // agruparPorMes true give "anoVencimento, mesVencimento, clifor.nomefantasia,
        // c.datacadastro"; with agruparPorMes false they give "clifor.nomefantasia, anoVencimento,
        // mesVencimento, c.datacadastro".
        if (dialog.getOrdenacao().equals("0")) {
            if (dialog.isAgruparPorMes()) {
                ordenacao = "anoVencimento, mesVencimento, " + agrupamento + ", c.datacadastro";
            } else {
                ordenacao = agrupamento + ", " + "anoVencimento, mesVencimento, " + "c.datacadastro";
            }

        } else {
            if (dialog.isAgruparPorMes()) {
                ordenacao = "anoVencimento, mesVencimento, " + agrupamento + ", c.datavencimento";
            } else {
                ordenacao = agrupamento + ", " + "anoVencimento, mesVencimento, " + "c.datavencimento";
            }
        }

        parametros.put("AGRUPAMENTO", agrupamento);
        parametros.put("ORDEM", ordenacao);

        return parametros;
    }
}
