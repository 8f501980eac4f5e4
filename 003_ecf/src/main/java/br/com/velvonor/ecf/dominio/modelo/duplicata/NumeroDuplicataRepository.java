/*
 * Repository contract for NumeroDuplicata that adds nothing to BasicRepository; Guice binds it to
 * NumeroDuplicataRepositoryImpl by default through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.duplicata;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NumeroDuplicataRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(NumeroDuplicataRepositoryImpl.class)
public interface NumeroDuplicataRepository extends BasicRepository<NumeroDuplicata> {
}
