/*
 * Declares the vehicle finders on top of BasicRepository<VeiculoCte>, and Guice's @ImplementedBy
 * binds VeiculoCteRepositoryImpl when no explicit binding is configured. Only findAll receives an
 * Empresa argument, so how the parameterless finders select rows by company, status or vehicle
 * type is decided entirely by the implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.VeiculoCteRepositoryImpl;

import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(VeiculoCteRepositoryImpl.class)
public interface VeiculoCteRepository extends BasicRepository<VeiculoCte> {

	List<VeiculoCte> findAll(Empresa empresa);

	VeiculoCte findByPlacaTodasEmpresas(String placa);

	List<VeiculoCte> getVeiculosProprios();

	List<VeiculoCte> getVeiculosTerceiros();

	List<VeiculoCte> getVeiculosTracao();

	List<VeiculoCte> getVeiculosTracaoTodos();

	List<VeiculoCte> getVeiculosReboque();

	List<VeiculoCte> getVeiculosReboqueTodos();

	List<VeiculoCte> findAvisoVeiculoTrocaOleo();

	List<VeiculoCte> findAllTracao();

	List<VeiculoCte> findAllReboque();

	List<VeiculoCte> findAllVeiculosCteDesativados();

	List<VeiculoCte> findAllAtivo();

	List<VeiculoCte> findAllDesativados();
}
