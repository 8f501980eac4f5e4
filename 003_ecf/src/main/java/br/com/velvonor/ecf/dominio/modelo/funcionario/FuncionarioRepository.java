/*
 * Declares employee lookups beyond BasicRepository: all employees of a given company, the
 * deactivated ones, and one by a CPF string. Guice uses FuncionarioRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.funcionario;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.FuncionarioRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(FuncionarioRepositoryImpl.class)
public interface FuncionarioRepository extends BasicRepository<Funcionario> {

	public List<Funcionario> findAll(Empresa emp);

	public List<Funcionario> findAllDesativados();

	public Funcionario getFuncionario(String cpf);
}
