/*
 * Repository contract for LacresMDFe with no extra methods. Guice injects LacresMDFeRepositoryImpl
 * when nothing else is bound.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LacresMDFeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LacresMDFeRepositoryImpl.class)
public interface LacresMDFeRepository extends BasicRepository<LacresMDFe> {
}
