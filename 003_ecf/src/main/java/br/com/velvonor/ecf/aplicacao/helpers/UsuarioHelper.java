package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.commands.ConexaoAutomaticaCaixaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioJaLogadoException;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.lang.reflect.Method;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Guarda o usuário logado em um campo estático compartilhado por toda a aplicação.
 */
public abstract class UsuarioHelper {

	/**
	 * Shared by all static methods of this helper.
	 */
	private static Logger log = Logger.getLogger(UsuarioHelper.class);

	/** Descrição do papel que tem acesso a tudo (não pode ser desativado). */
	public static final String PAPEL_ADMINISTRADOR = "Administrador";

	/**
	 * One logged user for the whole application; null until init.
	 */
	private static Usuario usuarioLogado;

	private UsuarioHelper() {
	}

	/**
	 * Registra o usuário que acabou de logar. Logar de novo com o usuário já logado (troca de
	 * usuário para o mesmo) lança UsuarioJaLogadoException e mantém o estado.
	 */
	public static synchronized void init(Usuario usuario) throws UsuarioJaLogadoException {
		// Only a repeated id counts as the same user. A null usuario, or ids not yet set, always
		// pass and replace the current user, so null clears it.
		if (usuarioLogado != null && usuario != null && usuarioLogado.getId() != null
				&& usuarioLogado.getId().equals(usuario.getId())) {
			throw new UsuarioJaLogadoException();
		}
		log.debug("Inicializando usuário");
		usuarioLogado = usuario;
		log.info("Usuário " + usuario + " inicializado");
	}

	public static Usuario getUsuarioLogado() {
		return usuarioLogado;
	}

	public static Papel getPapelUsuarioLogado() {
		return usuarioLogado != null ? usuarioLogado.getPapel() : null;
	}

	/**
	 * O caixa aberto do usuário logado na empresa logada (consultado no banco a cada chamada).
	 */
	public static Caixa getCaixaUsuarioLogado() {
		return CaixaHelper.getCaixaUsuarioLogado();
	}

	public static boolean isAdministrador() {
		Papel papel = getPapelUsuarioLogado();
		return papel != null && PAPEL_ADMINISTRADOR.equals(papel.getDescricao());
	}

	/**
	 * Recarrega do banco o papel do usuário logado, para que permissões alteradas valham sem novo
	 * login.
	 */
	public static void atualizarPapelUsuarioLogado() {
		Papel papel = getPapelUsuarioLogado();
		// A non-null papel implies usuarioLogado is non-null here.
		if (papel != null && papel.getId() != null) {
			usuarioLogado.setPapel(new PapelService().find(papel.getId()));
		}
	}

	/**
	 * Recarrega do banco o usuário logado (por exemplo depois de trocar a senha).
	 */
	public static void atualizarUsuarioLogado() {
		if (usuarioLogado != null && usuarioLogado.getId() != null) {
			Usuario atualizado = new UsuarioService().find(usuarioLogado.getId());
			// If the user is no longer in the database, the stale instance is kept.
			if (atualizado != null) {
				usuarioLogado = atualizado;
			}
		}
	}

	/**
	 * Conecta o usuário ao caixa aberto do seu usuário de conexão automática, quando houver.
	 */
	public static void verificarConexaoCaixaAutomatica() {
		if (usuarioLogado != null && usuarioLogado.getUsuarioConexaoCaixa() != null) {
			new ConexaoAutomaticaCaixaCommand().executeCommand();
		}
	}

	/**
	 * Texto do caixa na barra de status.
	 */
	public static String getToStringCaixaUsuario() {
		Caixa caixa = getCaixaUsuarioLogado();
		if (caixa == null) {
			return "Caixa fechado";
		}
		StringBuilder texto = new StringBuilder("Caixa nº ").append(caixa.getId());
		// The owner's name is added only when the caixa belongs to someone else, e.g. "Caixa nº 12
		// (name)"; for the logged user's own caixa it is just "Caixa nº 12".
		if (caixa.getUsuario() != null && usuarioLogado != null && !caixa.getUsuario().equals(usuarioLogado)) {
			texto.append(" (").append(caixa.getUsuario().getNome()).append(")");
		}
		return texto.toString();
	}

	/**
	 * Preenche o Log (cadastro e alteração) de uma entidade que o tenha, com o usuário logado e a
	 * data informada. O cadastro é preenchido só uma vez.
	 */
	public static void setLog(Object entidade, Date data) {
		// Works by reflection on any entity; entidade must not be null. A getLog that returns
		// something other than exactly Log is ignored.
		try {
			Method getLog = entidade.getClass().getMethod("getLog");
			if (!Log.class.equals(getLog.getReturnType())) {
				return;
			}
			Log registro = (Log) getLog.invoke(entidade);
			if (registro == null) {
				registro = new Log();
				entidade.getClass().getMethod("setLog", Log.class).invoke(entidade, registro);
			}
			// The first save sets cadastro; each later save updates only alteracao.
			if (registro.getDataCadastro() == null) {
				registro.setDataCadastro(data);
				registro.setUsuarioCadastro(usuarioLogado);
			}
			registro.setDataAlteracao(data);
			registro.setUsuarioAlteracao(usuarioLogado);
		} catch (NoSuchMethodException e) {
			log.debug("Entidade sem log: " + entidade.getClass().getSimpleName());
		} catch (ReflectiveOperationException e) {
			log.error("Não foi possível registrar o log da entidade " + entidade.getClass().getSimpleName(), e);
		}
	}
}
