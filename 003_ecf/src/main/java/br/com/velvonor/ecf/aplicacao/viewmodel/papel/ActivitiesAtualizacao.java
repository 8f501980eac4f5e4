package br.com.velvonor.ecf.aplicacao.viewmodel.papel;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import java.util.List;

import org.apache.log4j.Logger;

public class ActivitiesAtualizacao extends ActivitiesPapel{
	
	private Logger log = Logger.getLogger(PapelViewModel.class);
	
	public ActivitiesAtualizacao(Papel papel) {
		super(papel);
	}
	
	/**
	 * <b>Atualiza</b> Somente as activities que serão utilizadas
	 * durante o processo de atualização.
	 * Isso impede que o usuário acesse qualquer outra funcionalidade do sistema
	 * Compreende: Ajuda > Enviar Log / Enviar Solicitação / Visualizar Log
	 */
	@Override
	public List<String> getIdsActivities(){
		// Only the three Ajuda entries are added here, so every other screen stays unreachable
		// until the forced update is done.
		log.info("Buscando as activities do sistema FORÇANDO ATUALIZAÇÃO...");
		setActivityAjudaEnviarSolicitacao();
		setActivityAjudaEnviarLog();
		setActivityAjudaVisualizarLog();		
		// The list comes from the ActivitiesPapel base and is returned as is, with no copy made.
		return this.lista;
	}
	
	
}
