/*
 * Gives MunicipioDescarregamento the generic BasicRepository operations. Guice injects
 * MunicipioDescarregamentoRepositoryImpl when no explicit binding overrides it.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MunicipioDescarregamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(MunicipioDescarregamentoRepositoryImpl.class)
public interface MunicipioDescarregamentoRepository extends BasicRepository<MunicipioDescarregamento> {

}
