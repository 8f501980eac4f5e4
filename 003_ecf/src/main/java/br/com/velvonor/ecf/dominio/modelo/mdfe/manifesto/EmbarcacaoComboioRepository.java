/*
 * Repository contract for EmbarcacaoComboio with no extra methods. Without another binding, Guice
 * injects EmbarcacaoComboioRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.EmbarcacaoComboioRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(EmbarcacaoComboioRepositoryImpl.class)
public interface EmbarcacaoComboioRepository extends BasicRepository<EmbarcacaoComboio> {
}
