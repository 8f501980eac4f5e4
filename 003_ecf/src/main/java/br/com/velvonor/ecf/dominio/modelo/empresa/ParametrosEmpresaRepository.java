/*
 * Repository contract for ParametrosEmpresa that adds nothing to BasicRepository; Guice binds it
 * to ParametrosEmpresaRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.empresa;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametrosEmpresaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametrosEmpresaRepositoryImpl.class)
public interface ParametrosEmpresaRepository extends BasicRepository<ParametrosEmpresa> {

}
