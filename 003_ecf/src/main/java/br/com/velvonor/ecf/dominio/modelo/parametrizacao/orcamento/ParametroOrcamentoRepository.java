/*
 * Adds a per-company lookup of budget parameters to the generic repository. Guice injects the
 * named implementation class by default wherever this interface is requested.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroOrcamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroOrcamentoRepositoryImpl.class)
public interface ParametroOrcamentoRepository extends BasicRepository<ParametroOrcamento> {
    ParametroOrcamento findByEmpresa(Empresa empresa);
}
