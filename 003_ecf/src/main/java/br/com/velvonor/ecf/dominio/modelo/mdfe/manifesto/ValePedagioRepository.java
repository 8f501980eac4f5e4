/*
 * Repository contract for ValePedagio declaring nothing beyond BasicRepository; Guice falls back
 * to ValePedagioRepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ValePedagioRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ValePedagioRepositoryImpl.class)
public interface ValePedagioRepository extends BasicRepository<ValePedagio> {

}
