/*
 * Builds the list of activity ids used while BloqueioSistemaHelper reports the system as blocked,
 * which is the first case PapelViewModel checks. getIdsActivities runs the inherited setActivity
 * helpers in a fixed order on the papel passed to the constructor. It then appends one literal id
 * to the inherited lista and returns that same list.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.papel;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import java.util.List;

import org.apache.log4j.Logger;

public class ActivitiesBloqueio extends ActivitiesPapel{
	
	/**
	 * The logger is registered under PapelViewModel's category, so these messages appear alongside
	 * that class's own.
	 */
	private Logger log = Logger.getLogger(PapelViewModel.class);
	
	public ActivitiesBloqueio(Papel papel) {
		super(papel);
	}
	
	/**
	 * <b>BLoqueia</b> todas as activities do sistema.
	 * Isso impede que o usuário acesse qualquer funcionalidade do sistema
	 */
	@Override
	public List<String> getIdsActivities(){
		log.info("Buscando as activities do sistema BLOQUEADO...");
		setIDsActivitiesMenuArquivo();
		setActivityCadastroClienteFornecedor();
		setActivityCadastroProduto();
		setActivityCadastroServico();
		setActivityCadastroFuncionario();
		setActivityCadastroEmpresa();
		setActivityCadastroUsuario();
		setActivityCadastroPapel();
		setActivityCadastroSatFiscal();
		setActivityNFeGerenciarNfe();
		setActivityNFeConsultarDisponibilidadeNfe();
		setActivityNFCeGerenciarNfce();
		setActivityNFCeConsultarDisponibilidadeNfce();
		setActivityServicosGerenciarNfse();
		setActivityServicosGerenciarAuxiliarServico();
		setActivityServicosGerenciarOrdemServico();
		setActivityTransportesGerenciarCte();
		setActivityTransportesGerenciarMdfe();
		setActivityTransportesConsultarDisponibilidadeCte();
		setActivitySATGerenciarCuponsFiscais();
		setActivityConfiguracoesAlterarSenha();
		setActivityConfiguracoesBarraFerramentas();
		setActivityConfiguracoesParametroModulo();
		setActivityConfiguracoesPeriodoTeste();
		setActivityBackupBackupBancoDeDados();
		setActivityAjudaEnviarSolicitacao();
		setActivityAjudaEnviarLog();
		setActivityAjudaVisualizarLog();
		// Each call appends to the same list again; PapelViewModel creates a new instance for
		// every lookup.
		this.lista.add("br.com.velvonor.ecf.activityDesbloqueioSistema");
		return this.lista;
	}

}
