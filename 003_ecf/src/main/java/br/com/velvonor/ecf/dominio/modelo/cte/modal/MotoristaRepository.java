/*
 * Declares the Motorista queries beyond BasicRepository: drivers of one Empresa, deactivated
 * drivers, and three single-result lookups by CPF, CNH or RG. Guice binds MotoristaRepositoryImpl
 * through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MotoristaRepositoryImpl;

import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(MotoristaRepositoryImpl.class)
public interface MotoristaRepository extends BasicRepository<Motorista> {

	List<Motorista> findAll(Empresa empresa);

	List<Motorista> findAllDesativados();

	Motorista getMotoristaTodasEmpresas(String cpf);

	Motorista getMotoristaTodasEmpresasCnh(String cnh);

	Motorista getMotoristaTodasEmpresasRg(String rg);
}
