/*
 * Declares persistence access for ParametroCadastro and adds a lookup by company to the shared
 * basic repository operations.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroCadastroRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Guice binds this interface to ParametroCadastroRepositoryImpl unless an explicit binding
 * overrides it.
 */
@ImplementedBy(ParametroCadastroRepositoryImpl.class)
public interface ParametroCadastroRepository extends BasicRepository<ParametroCadastro> {
	
	ParametroCadastro findParametroCadastroEmpresa(Empresa empresa);

}
