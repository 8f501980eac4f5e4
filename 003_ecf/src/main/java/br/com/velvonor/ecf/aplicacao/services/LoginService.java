package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioDesativadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioExpirouException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioJaLogadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioPermissaoEmpresaException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioRepository;
import br.com.velvonor.ecf.telas.dialogs.LoginSistemaDialog;

import java.util.Date;

/**
 * Classe para trabalhar com as regras da classe {@link br.com.velvonor.ecf.dominio.modelo.usuario.Usuario}
 * responsável
 * pela tela de Login do sistema
 */
public class LoginService extends VelvonorService<Usuario> {

    /**
     * Only the dialog constructor sets this; armazenEmpresaLogada throws NullPointerException on
     * an instance built with the no-argument constructor.
     */
    private LoginSistemaDialog loginDialog;

    /**
     * Holds the user found by login, which armazenaUsuarioLogado later registers; login must run
     * first.
     */
    private Usuario u;

    public LoginService(LoginSistemaDialog dialog) {
        this.loginDialog = dialog;
    }

    public LoginService() {

    }

	/**
	 * Metodo responsável pelo login do usuario no sistema.
	 * 
	 * @param usuario
	 * @param senha
	 * @param empresa
	 * @return retorna o usuario logado
	 * @throws UsuarioDesativadoException 
	 * @throws UsuarioExpirouException 
	 * @throws UsuarioPermissaoEmpresaException 
	 */
    public Usuario login(String usuario, String senha, Empresa empresa)
            throws UsuarioDesativadoException, UsuarioExpirouException, UsuarioPermissaoEmpresaException {

        UsuarioRepository repository = getRepository();
        // The result is dereferenced right away, so a repository returning null for a wrong user
        // or password surfaces here as a NullPointerException.
        u = repository.findUsuario(usuario, senha);

        // valida se o usuario está desativado
		if (!u.isAtivo())
			throw new UsuarioDesativadoException();

		// valida se o usuario está expirado
		if (u.getExpira() != null && u.getExpira().equals(true) && u.getDataExpiracao().before(new Date()))
			throw new UsuarioExpirouException();

		// valida se o usuário tem permissão de acessar a empresa escolhida
        if (!repository.isEmpresaLiberadoAcesso(u, empresa))
            throw new UsuarioPermissaoEmpresaException();

        return u;
    }

    /**
     * Metodo responável por registrar o usuario logado, e as preferencias definidas por ele, no
     * sistema
     * 
     * @throws UsuarioJaLogadoException
     */
    public void armazenaUsuarioLogado() throws UsuarioJaLogadoException {

        // The user helper is initialised before preferences, which may depend on the logged user.
        UsuarioHelper.init(u);
        PreferenciaHelper.init();
    }

   /**
    * 
    * @return {@link UsuarioRepository}
    */
    @Override
	protected UsuarioRepository getRepository() {
        return InjectorHelper.getInjector().getInstance(UsuarioRepository.class);
    }

    public void armazenEmpresaLogada() {
        EmpresaHelper.init(loginDialog.getEmpresaSelecionada());
    }

    @Override
    public boolean isDirty() {

        return false;
    }
}
