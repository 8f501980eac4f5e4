/*
 * Prints labels with the 2.2x3.2 template for the service orders given at construction, passing
 * that list directly as report data with no parameter map.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowImprimirEtiquetaOrdemServicoCommand extends VelvonorReportCommand {
 private List<OrdemServico> os;


 public ShowImprimirEtiquetaOrdemServicoCommand(final List<OrdemServico> ordemServico) {
  this.os = ordemServico;
 }

 @Override
 public Object execute(final ExecutionEvent event) throws ExecutionException {
  // The message is the text given for the case where the list yields nothing to print.
  gerarRelatorio(Relatorios.RELATORIO_ETIQUETA_ORDEM_SERVICO2_2X3_2, "Não foi encontrado nenhuma ordem de serviço com os dados informados.", os);
  return null;
 }

 @Override
 protected Map<String, Object> getParametros() {
  return null;
 }

}
