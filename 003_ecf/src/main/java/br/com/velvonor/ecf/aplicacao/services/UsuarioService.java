/*
 * Serves user lookups, login searches, cash-register links and access checks through
 * UsuarioRepository. It keeps one Usuario that the no-argument salvarUsuario and isDirty use.
 * Several calls depend on the session: findCaixaUsuarioLogado and registerUser take the logged-in
 * user from UsuarioHelper, and isAdministrador asks UsuarioHelper directly rather than checking
 * the held user.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioRepository;

import java.util.List;

public class UsuarioService extends VelvonorService<Usuario> {

	protected Usuario usuario;

	public List<Usuario> getAllUsuarios() {
		return getRepository().findAll();
	}

	public List<Usuario> findAllUsuariosExceto(Usuario usuario) {
		return getRepository().findAllUsuariosExceto(usuario);
	}

	public Usuario find(Long id) {
		return getRepository().find(id);
	}

	/**
	 * findLogin passes true and findLoginWhitCache passes false to the repository's findLogin, and
	 * the repository decides what that flag changes.
	 */
	public Usuario findLogin(String login) {
		return getRepository().findLogin(login, true);
	}
	
	public Usuario findLoginWhitCache(String login) {
		return getRepository().findLogin(login, false);
	}

	public List<Usuario> findUsuariosDesativados() {
		return getRepository().findUsuariosDesativados();
	}

	public List<Usuario> findUsuariosConectadosCaixa(Caixa caixa) {
		return getRepository().findUsuariosConectadosCaixa(caixa);
	}

	public Caixa findCaixaUsuarioLogado() {
		return getRepository().findCaixaUsuario(UsuarioHelper.getUsuarioLogado());
	}

	public Usuario findUsuarioPorFuncionario(Funcionario funcionario) {
		return getRepository().findUsuarioPorFuncionario(funcionario);
	}

	public Caixa findCaixaUsuario(Usuario usuario) {
		return getRepository().findCaixaUsuario(usuario);
	}

	public boolean isEmpresaLiberadoAcesso(Usuario usuario, Empresa empresa) {
		return getRepository().isEmpresaLiberadoAcesso(usuario, empresa);
	}

	public List<Usuario> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Gets the injector from InjectorHelper rather than the inherited getInjector, and looks the
	 * repository up on every call.
	 */
	protected UsuarioRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(UsuarioRepository.class);
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public boolean isAdministrador() {
		return UsuarioHelper.isAdministrador();
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(usuario);
	}

	/**
	 * Clears the held user after a successful save, so a later isDirty or salvarUsuario sees null.
	 * If saveOrUpdate throws, the field keeps the user.
	 */
	public void salvarUsuario() throws Exception {
		getRepository().saveOrUpdate(usuario);
		this.usuario = null;
	}

	/**
	 * Saves the given user and leaves the held field untouched.
	 */
	public void salvarUsuario(Usuario usuario) {
		getRepository().saveOrUpdate(usuario);
	}

	/**
	 * start and end go to the repository unchanged, and the repository decides how they bound the
	 * page.
	 */
	public List<Usuario> buscaUsuariosPaginados(int start, int end) {
		return getRepository().buscaUsuariosPaginados(start, end);
	}

	public String[] findUsuarioAutoComplete() {
		return getRepository().findUsuarioAutoComplete();
	}

	public void registerUser() {
		getRepository().registerCurrentUser(UsuarioHelper.getUsuarioLogado());
	}

	public List<Usuario> findUsuariosPorPapel(Papel papelSelecionado) {
		return getRepository().findUsuariosPorPapel(papelSelecionado);
	}

}
