/*
 * Guice binds this Pais repository to PaisRepositoryImpl; it adds nothing to BasicRepository.
 */
package br.com.velvonor.ecf.dominio.modelo.localizacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.PaisRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(PaisRepositoryImpl.class)
public interface PaisRepository extends BasicRepository<Pais> {
}
