/*
 * Gives LacresUnidadeCarga the generic BasicRepository operations. Guice injects
 * LacresUnidadeCargaRepositoryImpl unless an explicit binding overrides it.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LacresUnidadeCargaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LacresUnidadeCargaRepositoryImpl.class)
public interface LacresUnidadeCargaRepository extends BasicRepository<LacresUnidadeCarga> {

}
