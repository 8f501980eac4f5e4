/*
 * Collects filters in a dialog and, on OK, generates the CONTAS_BAIXADAS report. execute turns the
 * chosen entities into ids held in fields, and getParametros later reads those fields together
 * with the dialog, so getParametros depends on execute having run first. When an employee is
 * chosen, the document numbers of the orders that employee registered are split by note type into
 * comma-joined id lists.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.dialogs.ParametrosContasPagasRecebidasDialog;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowContasPagarReceberBaixadasCommand extends VelvonorReportCommand {

    private Date dataInicial;

    private Date dataFinal;

    private List<Long> naturezas = Lists.newArrayList();

    private Long clifor;

    private Long grupoDespesaReceita;

    private Long usuario;

    private Long conta;

    /**
     * Holds the dialog's order code after execute; getParametros then overwrites it with the
     * matching column expression.
     */
    private String ordem;

    private Integer status;

    private ParametrosContasPagasRecebidasDialog dialogRelatorio;

    public ShowContasPagarReceberBaixadasCommand() {

    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Reset on each run so ids from an earlier run are not kept. The client, group, user and
        // account filters are cleared too, as they are only assigned when the dialog returns a
        // value.
        naturezas = new ArrayList<>();
        clifor = grupoDespesaReceita = usuario = conta = null;

        dialogRelatorio = new ParametrosContasPagasRecebidasDialog();

        if (dialogRelatorio.open() == Window.OK) {

            dataInicial = dialogRelatorio.getDataInicial();
            dataFinal = dialogRelatorio.getDataFinal();

            // A null selection leaves the fresh empty list in place, while an empty selection
            // sends NATUREZAS as null. For example, two naturezas with ids 4 and 9 give the list
            // [4, 9].
            if (dialogRelatorio.getNaturezas() != null) {
                if (!dialogRelatorio.getNaturezas().isEmpty()) {
                    for (Natureza natureza : dialogRelatorio.getNaturezas()) {
                        naturezas.add(natureza.getId());
                    }
                } else {
                    naturezas = null;
                }
            }
            if (dialogRelatorio.getClifor() != null) {
                clifor = dialogRelatorio.getClifor().getId();
            }

            if (dialogRelatorio.getGrupoDespesaReceita() != null) {
                grupoDespesaReceita = dialogRelatorio.getGrupoDespesaReceita().getId();
            }

            if (dialogRelatorio.getOrdem() != null) {
                ordem = dialogRelatorio.getOrdem();
            }

            if (dialogRelatorio.getUsuario() != null) {
                usuario = dialogRelatorio.getUsuario().getId();
            }

            if (dialogRelatorio.getConta() != null) {
                conta = dialogRelatorio.getConta().getId();
            }

            // A status of 2 from the dialog is sent as a null TIPO; other values pass unchanged.
            status = dialogRelatorio.getStatus();
            if (status == 2) {
                status = null;
            }

            gerarRelatorio(Relatorios.CONTAS_BAIXADAS, "Não foi encontrado nenhuma conta paga ou recebida no período informado.");

        }

        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {

        Map<String, Object> parametros = new HashMap<String, Object>();

        StringJoiner listaIdAuxiliarVenda = new StringJoiner(",");
        StringJoiner listaIdNFCe = new StringJoiner(",");
        StringJoiner listaIdNFe = new StringJoiner(",");


        // Codes "0" to "3" each map to their own column, and any other code falls to usuario.nome.
        // Because the mapped value replaces the field, ordem holds a column expression once this
        // has run.
        if (ordem.equals("0")) {
            ordem = "clifor.nomefantasia";
        } else if (ordem.equals("1")) {
            ordem = "contapagarreceber.datapagamento";
        } else if (ordem.equals("2")) {
            ordem = "natureza.descricao";
        } else if (ordem.equals("3")) {
            ordem = "conta.descricao";
        } else {
            ordem = "usuario.nome";
        }

        // Separa os ids dos documentos dos pedidos do vendedor por tipo de nota
        if (this.dialogRelatorio != null && this.dialogRelatorio.getFuncionario() != null) {

            // Reloads the chosen employee through the service, then fetches the orders registered
            // by that employee.
            FuncionarioService funcionarioService = new FuncionarioService();
            PedidoService pedidoService = new PedidoService();
            Funcionario funcionario = funcionarioService.find(this.dialogRelatorio.getFuncionario().getId());

            List<Pedido> pedidos = pedidoService.findPedidoPorFuncionarioCadastro(funcionario.getId());

            // With no orders, the auxiliary-sale list gets a fixed text instead of staying empty,
            // so that parameter still carries a value.
            if (pedidos.isEmpty()) {
                listaIdAuxiliarVenda.add("NAO TEM NENHUM PEDIDO PARA O VENDEDOR");
            }

            for (Pedido pedido : pedidos) {
                String numeroDocumento = pedido.getNumeroDocumento();

                if (numeroDocumento == null || numeroDocumento.isEmpty()) {
                    continue;
                }

                // Document numbers are read as type, "Nº", id. For example, "NFC-e Nº 123" splits
                // into "NFC-e " and " 123", which trim to type NFC-e and id 123. Numbers that do
                // not split into exactly two parts are skipped.
                String[] partes = numeroDocumento.split("Nº");

                if (partes.length != 2) {
                    continue;
                }

                String tipoNota = partes[0].trim();
                String idNota = partes[1].trim();

                // Only the three listed types are collected, and any other type is ignored. Ids
                // are joined with commas, so orders with NFC-e ids 123 and 456 give "123,456".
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

        parametros.put("DATAINICIAL", dataInicial);
        parametros.put("DATAFINAL", dataFinal);
        parametros.put("NATUREZAS", naturezas);
        parametros.put("CLIFOR", clifor);
        parametros.put("origem", dialogRelatorio.getOrigem().getId());
        parametros.put("GRUPO", grupoDespesaReceita);
        parametros.put("USUARIO", usuario);
        parametros.put("TIPO", status);
        parametros.put("ORDEM", ordem);
        parametros.put("empresas", dialogRelatorio.getEmpresas());
        // The footer text joins the logged company's razão social and formatted CNPJ with " - ".
        parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
        parametros.put("imagem", ImageHelper.getImagemLogo());
        parametros.put("CONTA", conta);
        parametros.put("TIPOORDENACAO", dialogRelatorio.getTipoOrdenacao());

        return parametros;
    }

}
