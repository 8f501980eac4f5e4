/*
 * Repository contract for AutorizacaoXml with nothing beyond BasicRepository. Guice supplies
 * AutorizacaoXmlRepositoryImpl when no other binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AutorizacaoXmlRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(AutorizacaoXmlRepositoryImpl.class)
public interface AutorizacaoXmlRepository extends BasicRepository<AutorizacaoXml> {
}
