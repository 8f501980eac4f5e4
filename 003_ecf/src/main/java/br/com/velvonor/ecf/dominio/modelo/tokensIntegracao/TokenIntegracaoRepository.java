/*
 * Declares a lookup of TokenIntegracao by key on top of BasicRepository; Guice binds
 * TokenIntegracaoRepositoryImpl by default through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.tokensIntegracao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TokenIntegracaoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(TokenIntegracaoRepositoryImpl.class)
public interface TokenIntegracaoRepository extends BasicRepository<TokenIntegracao> {

	public TokenIntegracao findByChave(String chaveEconomia);
}
