package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.notificacao.ParametroNotificacao;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.notificacao.ParametroNotificacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.util.List;

/**
 * Holds one ParametroNotificacao in a protected field; salvar(), delete() and isDirty() act on it.
 */
public class ParametroNotificacaoService extends VelvonorService<ParametroNotificacao> {

	protected ParametroNotificacao parametroNotificacao;

	/**
	 * Salva {@link ParametroNotificacao} no banco de dados.
	 */
	public void salvar(){
		getRepository().saveOrUpdate(parametroNotificacao);
	}

	/**
	 * Salva o parametro de notificacao passado.
	 * @param parametroNotificacao - Parametro de mensagem que vai ser salvo.
	 */
	public void salvar(ParametroNotificacao parametroNotificacao){
		getRepository().saveOrUpdate(parametroNotificacao);
	}

	/**
	 * Remove {@link ParametroNotificacao} do banco de dados.
	 */
	public void delete(){
		getRepository().delete(parametroNotificacao);
	}

	/**
	 * Retorna uma lista de todos os parametros de notificacao.
	 *
	 * @return Uma lista com todos os parametros de notificacao.
	 */
	public List<ParametroNotificacao> findAll(){
		return getRepository().findAll();
	}

	/**
	 * Retorna o parametro de notificacao registrado pelo usuario.
	 *
	 * @param usuario - Usuario que o parametro foi registrado.
	 * @return O parametro de notificacao registrado pelo usuario.
	 */
	public ParametroNotificacao findParametro(Usuario usuario){
		// Looks up the parameter for the given user; findParametroUsuarioLogado resolves the user
		// inside the repository instead.
		return getRepository().findParametro(usuario);
	}

	/**
	 * Retorna o parametro de notificacao do usuario logado.
	 *
	 * @return {@link ParametroNotificacao} do usuario logado.
	 */
	public ParametroNotificacao findParametroUsuarioLogado(){
		return getRepository().findParametroUsuarioLogado();
	}

	/**
	 * Retorna o {@link ParametroNotificacao}.
	 * @return {@link ParametroNotificacao}
	 */
	public ParametroNotificacao getParametroNotificacao() {
		return parametroNotificacao;
	}

	/**
	 * Seta um parametro notificacao.
	 */
	public void setParametroNotificacao(ParametroNotificacao parametroNotificacao) {
		this.parametroNotificacao = parametroNotificacao;
	}

	@Override
	protected ParametroNotificacaoRepository getRepository() {
		// Uses InjectorHelper directly, resolving the repository on every call.
		return InjectorHelper.getInjector().getInstance(ParametroNotificacaoRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(parametroNotificacao);
	}

}
