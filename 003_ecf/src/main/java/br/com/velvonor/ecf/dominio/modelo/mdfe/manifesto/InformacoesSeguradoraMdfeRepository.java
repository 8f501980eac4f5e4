package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.InformacoesSeguradoraMdfeRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Default Guice binding; a module binding overrides it.
 */
@ImplementedBy(InformacoesSeguradoraMdfeRepositoryImpl.class)
public interface InformacoesSeguradoraMdfeRepository extends BasicRepository<InformacoesSeguradoraMdfe> {
}
