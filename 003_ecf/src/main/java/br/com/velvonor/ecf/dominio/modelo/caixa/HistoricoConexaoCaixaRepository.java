/*
 * Repository for HistoricoConexaoCaixa rows, adding a lookup by Usuario and Caixa to
 * BasicRepository; Guice injects HistoricoConexaoCaixaRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.caixa;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.HistoricoConexaoCaixaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(HistoricoConexaoCaixaRepositoryImpl.class)
public interface HistoricoConexaoCaixaRepository extends BasicRepository<HistoricoConexaoCaixa> {

	public HistoricoConexaoCaixa findHistoricoCaixaUsuario(Usuario usuario, Caixa caixa);
}
