package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.commands.ConexaoAutomaticaCaixaCommand;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.AbrirFecharCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.LoginCaixaDialog;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Keeps the open caixa of the logged user in a static field that is reloaded from the database on
 * every read.
 */
@SuppressWarnings("nls")
public class CaixaHelper {

	private static Caixa caixaUsuarioLogado;

	private static Logger log = Logger.getLogger(CaixaHelper.class);

	private CaixaHelper() {
		init();
	}

	public static void init() {
		log.info("Inicializando o CaixaHelper...");

		atualizarCaixaUsuario();
	}

	/**
	 * Each call queries the database again, so the cached value never outlives a single read.
	 */
	public synchronized static Caixa getCaixaUsuarioLogado() {
		atualizarCaixaUsuario();

		return caixaUsuarioLogado;
	}

	public synchronized static void setCaixaUsuarioLogado(Caixa caixaUsuario) {
		log.info("Inserindo o caixa nº " + ((caixaUsuario != null) ? caixaUsuario.getId() : "S/N") + " como novo caixa do usuário logado");

		caixaUsuarioLogado = caixaUsuario;
	}

	/**
	 * With no open caixa this returns true; otherwise the logged user must own the open caixa.
	 */
	public static boolean isProprietarioCaixa() {
		if (CaixaHelper.getCaixaUsuarioLogado() == null){
			return true;
		}
		return UsuarioHelper.getUsuarioLogado().getId().equals(CaixaHelper.getCaixaUsuarioLogado().getUsuario().getId());
	}

	private static void atualizarCaixaUsuario() {
		log.info("Atualizando o caixa do usuário logado [buscando informação no banco de dados]");

		caixaUsuarioLogado = new UsuarioService().findCaixaUsuarioLogado();
	}

	/**
	 * Returns true when a caixa is already open, or once one is opened through the login and open
	 * dialogs or by automatic connection.
	 */
	public static boolean abrirCaixa(String msg) {
		StatusLineHelper.update();
		Caixa caixaUsuarioLogado = getCaixaUsuarioLogado();

		Usuario usuarioConexaoCaixa = UsuarioHelper.getUsuarioLogado().getUsuarioConexaoCaixa();
		// Se o usuario logado nao tiver com o caixa aberto e não tiver um caixa associado
		if (caixaUsuarioLogado == null && usuarioConexaoCaixa == null) {
			if(MessageHelper.openConfirm(msg)) {
				LoginCaixaDialog lcd = new LoginCaixaDialog(UsuarioHelper.getUsuarioLogado());
				if(lcd.open() == AbrirFecharCaixaDialog.OK) {
					AbrirFecharCaixaDialog afcd = new AbrirFecharCaixaDialog();
					afcd.open();
					if(afcd.getReturnCode() == AbrirFecharCaixaDialog.OK) {
						return true;
					}
				}
			}
			return false;
		}
		// caixa vazio, mas com conexão automatica
		if (caixaUsuarioLogado == null && usuarioConexaoCaixa != null) {
			new ConexaoAutomaticaCaixaCommand().executeCommand();
			// The result is read again after the command, so this returns true only if the command
			// left a caixa open.
			return (UsuarioHelper.getCaixaUsuarioLogado() != null);
		}
		return true;
	}

	//Não permite baixa com data anterior à abertura do caixa do usuário logado.
	public static boolean verificaBaixa(Date dataBaixa){
		// This reads the static field directly without reloading it, and rejects the baixa if no
		// caixa has been loaded; opening time is cut to midnight, so
		// any moment on the opening day is accepted.
		Caixa caixa = caixaUsuarioLogado;
		if(caixa == null){
			log.warn("Operação não permitida: O usuário está tentando fazer uma baixa sem caixa aberto!");
			MessageHelper.openInformation("Você está tentando fazer uma baixa sem caixa aberto!");
			return false;
		}
		if((DateHelper.zerarHoras(caixa.getDataAbertura()).after(dataBaixa))){
			log.warn("Operação não permitida: O usuário está tentando fazer uma baixa com o caixa fechado!");
			MessageHelper.openInformation("Você está tentando fazer uma baixa com o caixa fechado anteriormente!");
			return false;
		}else{
			return true;
		}
	}

	public static boolean isContaCaixa(Conta conta) {
		return new ContaService().getContaCaixa().equals(conta);
	}

}
