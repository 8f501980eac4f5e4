/*
 * Prints service order labels on a sheet and lets printing start at a chosen label position by
 * putting blank labels ahead of the real ones. The constructor supplies the orders and the start
 * position, and execute builds the padded list and passes it as the report data.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.commands.GerarEtiquetaVaziaOrdemServico;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowImprimirEtiquetaOrdemServico3_8X2_1Command extends VelvonorReportCommand {
 private List<OrdemServico> ordemSer;
 private Long posicaoEtiqueta;



 @Override
 public Object execute(final ExecutionEvent event) throws ExecutionException {
  gerarRelatorio(Relatorios.RELATORIO_ETIQUETA_ORDEM_SERVICO3_8X2_1, "Não foi encontrado nenhuma ordem de serviço com os dados informados.", gerarLista(posicaoEtiqueta, ordemSer));
  return null;
 }

 @Override
 protected Map<String, Object> getParametros() {
  // No parameter map is built for this label report; all label content comes from the list passed
  // in execute.
  return null;
 }

 protected List<GerarEtiquetaVaziaOrdemServico> gerarLista(final Long posicaoEtiqueta, final List<OrdemServico> ordem) {
  List<GerarEtiquetaVaziaOrdemServico> lista = Lists.newArrayList();
  // Positions are counted from 1, so posicaoEtiqueta 3 adds two blank entries (i = 1 and 2) and
  // the first order prints on the third label; a value of 1 or less adds none.
  for(int i = 1; i < posicaoEtiqueta; i++) {
   lista.add(new GerarEtiquetaVaziaOrdemServico(null, null, null, null));
  }
  for(OrdemServico os : ordem) {
   // Each order gives one label with id, order number, the client's fantasy name or CPF/CNPJ, and
   // phone; every order must have a client, because both calls read it.
   lista.add(new GerarEtiquetaVaziaOrdemServico(os.getId(), os.getNumeroOrdem(), os.getCliente().getFantasiaCpfCnpj(), os.getCliente().getTelefone()));
  }
  System.out.println("LISTA:>:: " + lista);
  return lista;
 }

 public List<OrdemServico> getOs() {
  return ordemSer;
 }

 public void setOs(final List<OrdemServico> os) {
  this.ordemSer = os;
 }

 public Long getPosicaoEtiqueta() {
  return posicaoEtiqueta;
 }

 public void setPosicaoEtiqueta(final Long posicaoEtiqueta) {
  this.posicaoEtiqueta = posicaoEtiqueta;
 }

 public ShowImprimirEtiquetaOrdemServico3_8X2_1Command(final List<OrdemServico> ordemServico, final Long posicaoEtiqueta) {
  this.ordemSer = ordemServico;
  this.posicaoEtiqueta = posicaoEtiqueta;

 }
}
