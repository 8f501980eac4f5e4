/*
 * Holds one TokenIntegracao and forwards listing, lookups, saving and deleting to a
 * TokenIntegracaoRepository from the injector. saveOrUpdate() and excluir() use the field, while
 * saveOrUpdate(TokenIntegracao) saves its argument directly. isDirty asks the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracao;
import br.com.velvonor.ecf.dominio.modelo.tokensIntegracao.TokenIntegracaoRepository;

import java.util.List;

public class TokenIntegracaoService  extends VelvonorService<TokenIntegracao>{

	protected TokenIntegracao tokenIntegracao;
	
	@Override
	protected TokenIntegracaoRepository getRepository() {
		return getInjector().getInstance(TokenIntegracaoRepository.class);
	}
	@Override
	public boolean isDirty() {
		// The dirty state comes from the repository, not from the held token.
		return getRepository().isDirty();
	}
	
	public List<TokenIntegracao> findAll(){
		return getRepository().findAll();
	}
	
	
	public TokenIntegracao find(Long id) {
		return getRepository().find(id);
	}
	
	public TokenIntegracao findByChave(String chave) {
		// Looks a token up by its key text, which is passed through as given.
		return getRepository().findByChave(chave);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(tokenIntegracao);
	}
	
	public void saveOrUpdate(TokenIntegracao token) {
		// The argument is saved without replacing the held field, so excluir still targets the
		// earlier token.
		getRepository().saveOrUpdate(token);
	}
	
	public void excluir() {
		getRepository().delete(tokenIntegracao);
	}

	public TokenIntegracao getTokenIntegracao() {
		return tokenIntegracao;
	}

	public void setTokenIntegracao(TokenIntegracao tokenIntegracao) {
		this.tokenIntegracao = tokenIntegracao;
	}
}
