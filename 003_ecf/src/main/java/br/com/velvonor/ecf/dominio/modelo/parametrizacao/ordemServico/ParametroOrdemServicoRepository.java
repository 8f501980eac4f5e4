/*
 * Adds a per-company lookup of service-order parameters to the generic repository. The entity type
 * is imported from the ordemServico model package rather than this one, and Guice injects the
 * named implementation class by default.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ordemServico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroOrdemServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroOrdemServicoRepositoryImpl.class)
public interface ParametroOrdemServicoRepository extends BasicRepository<ParametroOrdemServico> {

    ParametroOrdemServico findByEmpresa(Empresa empresa);

}
