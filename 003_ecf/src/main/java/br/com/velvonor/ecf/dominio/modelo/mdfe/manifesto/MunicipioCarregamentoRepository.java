package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Guice default binding for this repository points at ProdutoRepositoryImpl, the class named here.
 */
@ImplementedBy(ProdutoRepositoryImpl.class)
public interface MunicipioCarregamentoRepository extends BasicRepository<MunicipioCarregamento> {

}
