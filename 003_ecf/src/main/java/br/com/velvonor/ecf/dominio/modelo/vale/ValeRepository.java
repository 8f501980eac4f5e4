/*
 * Declares Vale queries by employee, period and status on top of BasicRepository, with Guice
 * binding the interface to ValeRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.vale;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ValeRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(ValeRepositoryImpl.class)
public interface ValeRepository extends BasicRepository<Vale> {
	
	/**
	 * The parameter called query is a Funcionario, not a search text, and the sortField string is
	 * combined with a Status filter.
	 */
	public List<Vale> findAllValeFuncionarioByStatus(Funcionario query,
			String sortField, Status status);
	
	public List<Vale> findAllValesPeriodo(Date dataInicial, Date dataFinal);

	public List<Vale> findAllValesStatus(Status status);

	/**
	 * Filters by both status and employee.
	 */
	public List<Vale> findAllValesStatusFuncionario(Status status,
			Funcionario funcionario);

}
