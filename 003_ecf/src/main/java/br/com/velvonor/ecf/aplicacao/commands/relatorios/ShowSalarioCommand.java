/*
 * Prints one salary entry passed to the constructor using a single fixed template, with no dialog.
 * getParametros sends the entry id, the description of its salary type, the logged company's name
 * and formatted CNPJ joined by " - ", the CNPJ again on its own, and the logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowSalarioCommand extends VelvonorReportCommand {

    private LancamentoSalario salario;

    public ShowSalarioCommand(LancamentoSalario salario) {
        this.salario = salario;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        gerarRelatorio(Relatorios.RELATORIO_SALARIO);
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
        Map<String, Object> map = new HashMap<>();
        map.put("salario", salario.getId());
        // The entry must have a salary type, because its description is read here.
        map.put("tipo", salario.getTipoSalario().getDescricao());
        map.put("empresa", new StringBuilder(String.valueOf(EmpresaHelper.getEmpresaLogada().getRazaoSocial())).append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
        map.put("imagem", ImageHelper.getImagemLogo());
        map.put("cnpj", EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
        return map;
    }
}
