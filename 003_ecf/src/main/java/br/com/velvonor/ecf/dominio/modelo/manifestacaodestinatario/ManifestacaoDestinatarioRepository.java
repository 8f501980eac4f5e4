/*
 * Guice-bound repository for ManifestacaoDestinatario that adds a single lookup by access key,
 * returning one manifestation rather than a list.
 */
package br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ManifestacaoDestinatarioRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ManifestacaoDestinatarioRepositoryImpl.class)
public interface ManifestacaoDestinatarioRepository extends BasicRepository<ManifestacaoDestinatario> {

	public ManifestacaoDestinatario getChaveAcessoManifestada(String chaveAcesso);
}
