/*
 * Repository contract for TributacaoGeralEmpresa, bound by Guice to
 * TributacaoGeralEmpresaRepositoryImpl, adding findByEmpresa and findAtivoByEmpresa, each
 * returning a single TributacaoGeralEmpresa for a given Empresa.
 */
package br.com.velvonor.ecf.dominio.modelo.empresa;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TributacaoGeralEmpresaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(TributacaoGeralEmpresaRepositoryImpl.class)
public interface TributacaoGeralEmpresaRepository extends BasicRepository<TributacaoGeralEmpresa> {

	TributacaoGeralEmpresa findByEmpresa(Empresa empresa);
	TributacaoGeralEmpresa findAtivoByEmpresa(Empresa empresa);
}
