package br.com.velvonor.ecf.aplicacao.viewmodel.papel;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.PapelService;

import java.util.List;

import org.apache.log4j.Logger;

public class PapelViewModel extends PapelService{

	private Logger log = Logger.getLogger(PapelViewModel.class);
	
	/**
	 * Metodo usado para identificar as activitys que estão habilitadas
	 * para o grupo/usuários em questão
	 * @pre Este <b>precisa ser chamado</b> imediatamente apos o objeto PapelViewModel
	 * ser instaciado com o papel a ser usado!!
	 * @return {@link List} de {@link String} o nome as activities
	 */

	public List<String> getIdsActivities(){
		log.info("Buscando as activities do sistema...");
		// Blocking is checked before forced update, so a blocked system gets the blocked list even
		// while an update is pending.
		if (BloqueioSistemaHelper.isSistemaBloquado()){
			// A new helper is built on each call from the current papel, so the papel must be set
			// before this runs.
			ActivitiesBloqueio activiesBloqueio = new ActivitiesBloqueio(papel);
			return activiesBloqueio.getIdsActivities();
		}else if (VersaoHelper.isForceUpdate()){
			ActivitiesAtualizacao activitiesAtualizacao = new ActivitiesAtualizacao(papel);
			return activitiesAtualizacao.getIdsActivities();
		}else {
			// The default list applies only when the system is neither blocked nor forced to
			// update.
			ActivitiesPadrao activitiesPadrao = new ActivitiesPadrao(papel);
			return activitiesPadrao.getIdsActivities();
		}
	}
	
}
