/*
 * Persistence contract for TerminalCarregamento with only the inherited basic operations. Guice
 * falls back to TerminalCarregamentoRepositoryImpl through ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TerminalCarregamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(TerminalCarregamentoRepositoryImpl.class)
public interface TerminalCarregamentoRepository extends BasicRepository<TerminalCarregamento> {

}
