/*
 * Salary entry queries on top of BasicRepository, bound by Guice to
 * LancamentoSalarioRepositoryImpl. Both filter by competencia, and findAllSalarioFuncionario also
 * narrows to one Funcionario.
 */
package br.com.velvonor.ecf.dominio.modelo.salario;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LancamentoSalarioRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(LancamentoSalarioRepositoryImpl.class)
public interface LancamentoSalarioRepository extends BasicRepository<LancamentoSalario> {

	public List<LancamentoSalario> findAllSalarioFuncionario(Funcionario funcionario, String competencia);

	public List<LancamentoSalario> findAllSalarioCompetencia(String competencia);
}
