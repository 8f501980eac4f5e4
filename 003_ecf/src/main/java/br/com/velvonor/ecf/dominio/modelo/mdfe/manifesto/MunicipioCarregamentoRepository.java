package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MunicipioCarregamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Guice default binding for this repository points at MunicipioCarregamentoRepositoryImpl, the
 * class named here.
 */
@ImplementedBy(MunicipioCarregamentoRepositoryImpl.class)
public interface MunicipioCarregamentoRepository extends BasicRepository<MunicipioCarregamento> {

}
