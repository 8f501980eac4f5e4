/*
 * Generates one of several product and stock reports chosen from a single dialog. execute opens
 * ParametrosRelatorioProdutoDialog and, on OK, picks the report: the balance option first, then
 * the hide-cost option, then the active or inactive choice. Every path except inativo first copies
 * the dialog's filters into fields through getParametrosDialog. getParametros builds a fresh map
 * from those fields and the dialog. getOrdenacao writes agrupamento into that same map, so it must
 * only run after getParametros has created it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioProdutoDialog;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowEstoqueProdutosAtivosInativosCommand extends VelvonorReportCommand {

    private ClienteFornecedor fornecedor;
    /**
     * In the shown code, jprint is only read and written through its getter and setter.
     */
    private JasperPrint jprint;
    private ParametrosRelatorioProdutoDialog dialog;

    private String agrupamento;
    private String ordenacao;
    private boolean estoqueNegativo;
    private boolean estoqueZerado;
    private boolean estoqueReservado;
    private boolean ignorarValorVenda;

    private Departamento departamento;
    private Marca marca;
    private Subdepartamento subdepartamento;
    private Map<String, Object> parametros;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        dialog = new ParametrosRelatorioProdutoDialog();

        if (dialog.open() != Window.OK) {
            return null;
        }

        // Balance is tested first, so it wins even when other options are also set.
        if (dialog.isEstoqueBalanco()) {
            estoqueBalanco();
            return null;
        }

        // Hiding the cost column selects the plain product listing, whatever the active or
        // inactive choice.
        if (dialog.isOcultarColunaCusto()) {
            listar();
        } else if (dialog.getAtivoInativo()) {
            ativo();
        } else {
            inativo();
        }

        return null;
    }

    public JasperPrint getJprint() {
        return jprint;
    }

    public void setJprint(JasperPrint jprint) {
        this.jprint = jprint;
    }

    private void ativo() {
        getParametrosDialog();
        gerarRelatorio(Relatorios.ESTOQUE_PRODUTOS_NOME,
                "Não foi encontrado nenhum produto com os dados informados.");
    }

    private void listar() {
        getParametrosDialog();
        gerarRelatorio(Relatorios.RELATORIO_PRODUTOS,
                "Não foi encontrado nenhum produto com os dados informados.");
    }

    /**
     * No getParametrosDialog call here. That is consistent with getParametros, which reads the
     * copied fields only when getAtivoInativo is true.
     */
    private void inativo() {
        gerarRelatorio(Relatorios.PRODUTOS_INATIVOS,
                "Não foi encontrado nenhum produto com os dados informados.");
    }

    private void estoqueBalanco() {
        getParametrosDialog();
        gerarRelatorio(Relatorios.ESTOQUE_PRODUTOS_BALANCO,
                "Não foi encontrado nenhum produto com os dados informados.");
    }

    @Override
    protected Map<String, Object> getParametros() {
        // The map is stored in a field, not a local variable, because getOrdenacao adds the
        // agrupamento key to it.
        this.parametros = new HashMap<>();

        // Filters apply only when active is chosen. If listar or estoqueBalanco runs with active
        // off, the map gets tipo=Inativos instead of the filters.
        if (dialog.getAtivoInativo()) {

            parametros.put("estoqueNegativo", this.estoqueNegativo);
            parametros.put("estoqueZerado", this.estoqueZerado);
            parametros.put("estoqueReservado", this.estoqueReservado);
            parametros.put("ignorarValorVenda", this.ignorarValorVenda);

            if (fornecedor != null) {
                parametros.put("forncedor", fornecedor.getId());
            }

            if (departamento != null) {
                parametros.put("departamento", departamento.getId());
            }

            if (marca != null) {
                parametros.put("marca", marca.getId());
            }

            if (subdepartamento != null) {
                parametros.put("subdepartamento", subdepartamento.getId());
            }

            // Sort and group come from the dialog codes snapshot. For example, agrupamento D with
            // ordenacao P gives "order by departamento, produto".
            parametros.put("ordenacao", getOrdenacao(agrupamento, this.ordenacao));
            parametros.put("localizacao", dialog.isShowLocalizacao());
        } else {
            parametros.put("tipo", "Inativos");
        }

        parametros.put("exibirCodBarras", dialog.isExibirCodBarras());

        parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - "
                + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
        parametros.put("imagem", ImageHelper.getImagemLogo());
        // When no company is chosen in the dialog, the report uses the logged company's id.
        parametros.put("empresa",
                dialog.getEmpresa() == null ? EmpresaHelper.getEmpresaLogada().getId() : dialog
                        .getEmpresa().getId());
        parametros.put("produtoCustoZerado", dialog.isProdutoCustoZerado());
        return parametros;

    }

    private String getOrdenacao(String tipoAgrupamento, String tipoOrdenacao) {
        // The group column is added ahead of the sort column. For example, M with MV gives "order
        // by marca, valorunitariocomercial desc" and agrupamento "marca". SA adds no sort prefix,
        // so SA with P gives "order by produto" and agrupamento "produto". A null agrupamento
        // leaves agrupamento empty.
        StringBuilder ordenacaoQuerry = new StringBuilder("order by ");
        StringBuilder agrupamentoQuerry = new StringBuilder();
        if (tipoAgrupamento != null && tipoAgrupamento.equals("D")) {
            ordenacaoQuerry.append("departamento, ");
            agrupamentoQuerry.append("departamento");
        }
        // Grouping by "S" sorts by subdepartamento and sets agrupamento to subdepartamento.
        if (tipoAgrupamento != null && tipoAgrupamento.equals("S")) {
            ordenacaoQuerry.append("subdepartamento, ");
            agrupamentoQuerry.append("subdepartamento");
        }
        if (tipoAgrupamento != null && tipoAgrupamento.equals("M")) {
            ordenacaoQuerry.append("marca, ");
            agrupamentoQuerry.append("marca");
        }
        if (tipoAgrupamento != null && tipoAgrupamento.equals("SA")) {
            agrupamentoQuerry.append("produto");
        }

        tipoOrdenacao(tipoOrdenacao, ordenacaoQuerry);
        parametros.put("agrupamento", agrupamentoQuerry.toString());
        return ordenacaoQuerry.toString();
    }

    private void tipoOrdenacao(String tipoOrdenacao, StringBuilder ordenacao) {
        // The codes are exact matches, so at most one branch appends. A null tipoOrdenacao throws
        // NullPointerException on the first equals.
        if (tipoOrdenacao.equals("P")) {
            ordenacao.append("produto");
        }
        if (tipoOrdenacao.equals("CI")) {
            ordenacao.append("codigointerno");
        }
        if (tipoOrdenacao.equals("L")) {
            ordenacao.append("localizacao");
        }
        if (tipoOrdenacao.equals("MV")) {// ordenar por maior valor de venda
            ordenacao.append("valorunitariocomercial desc");
        }
        if (tipoOrdenacao.equals("MeV")) {// ordenar por menor valor
            ordenacao.append("valorunitariocomercial asc");
        }

        if (tipoOrdenacao.equals("MC")) {// ordenar por maior valor de compra
            ordenacao.append("valorcompra desc");
        }
        if (tipoOrdenacao.equals("MeC")) {// ordenar por menor valor de compra
            ordenacao.append("valorcompra asc");
        }

        if (tipoOrdenacao.equals("MAQP")) {// ordenar por maior qtde de produtos
            ordenacao.append("quantidade_total desc");
        }
        if (tipoOrdenacao.equals("MEQP")) {// ordenar por menor qtde produto
            ordenacao.append("quantidade_total asc");
        }
    }

    private void getParametrosDialog() {
        // Snapshots the dialog's filters into fields, which getParametros and getOrdenacao read
        // later.
        this.ordenacao = dialog.getOrdenacao();
        this.agrupamento = dialog.getAgrupamento();
        this.estoqueNegativo = dialog.isEstoqueNegativo();
        this.estoqueZerado = dialog.isEstoqueZerado();
        this.estoqueReservado = dialog.isEstoqueReservado();
        this.departamento = dialog.getDepartamento();
        this.marca = dialog.getMarca();
        this.subdepartamento = dialog.getSubdepartamento();
        this.fornecedor = dialog.getClifor();
        this.ignorarValorVenda = dialog.isIgnorarValorVenda();
    }

}
