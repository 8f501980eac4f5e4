/*
 * Checks and changes user passwords, comparing and storing only the MD5Helper hash. Both change
 * methods reload the user by id before setting the hash and saving.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioRepository;

public class AlteracaoSenhaService extends VelvonorService<Usuario> {

	@Override
	protected UsuarioRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(UsuarioRepository.class);
	}
	
	public boolean verificarSenhaAtual(String senha) {
		// Hashes the typed password and compares it with the hash on the cached logged-in user,
		// not with a fresh database read.
		return MD5Helper.hash(senha).equals(UsuarioHelper.getUsuarioLogado().getSenha());
	}
	
	public void alterarSenha(String novaSenha) {
		
		Usuario u = getRepository().find(UsuarioHelper.getUsuarioLogado().getId());
		
		u.setSenha(MD5Helper.hash(novaSenha));
		
		getRepository().saveOrUpdate(u);
	}
	
	public void alterarSenha(String novaSenha, Usuario user) {
		
		Usuario u = getRepository().find(user.getId());
		
		u.setSenha(MD5Helper.hash(novaSenha));
		
		getRepository().saveOrUpdate(u);
		
		// Only this overload refreshes the cached logged-in user after saving.
		UsuarioHelper.atualizarUsuarioLogado();
	}

	@Override
	public boolean isDirty() {
		return false;
	}
}
