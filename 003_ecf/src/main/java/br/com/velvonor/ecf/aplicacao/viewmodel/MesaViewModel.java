/*
 * Manages the table held in the inherited mesa field and opens a table's bill. Saving stamps the
 * logged company, validates, rejects number 0 and numbers already used by another table, then
 * persists and notifies. abrirOuIniciarContaMesa reloads the table, confirms and clears any
 * reservation, then finds or builds the table's gourmet bill and opens it through a command.
 * alterarContaMesa moves a table's current bill into the pending slot and links a new one.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.OpenContaGourmetCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class MesaViewModel extends MesaService implements IViewModel {

	private Logger log = Logger.getLogger(MesaViewModel.class);
	
	@Override
	public IStatus salvarRegistro() {
		try {
			// The company is set before validar so validation sees it.
			mesa.setEmpresa(EmpresaHelper.getEmpresaLogada());
			validar(mesa);
			// Checked only after validar passes; this test rejects exactly 0, so negative numbers
			// get past it.
			if(mesa.getNumero()==0){
				throw new ValidationException("Informe um número maior que '0' para mesa.",null);
			}

			if(isNumeroCadastrado()){
				throw new ValidationException("Já existe uma mesa cadastrada com o número informado.",null);
			}
			
			salvar();
			log.info("Mesa salva com sucesso.");
			NotifierHelper.notifySuccess("Salvo com sucesso", "A mesa foi salva com sucesso!");
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Erro ao salvar a mesa: "+e.getMessage(), e);
			// Same index-name matching as in brands; a null message falls through to the generic error.
			if( e.getMessage() != null && e.getMessage().contains("idx_num_mesa_unique") )
				MessageHelper.openErrorStatus("Ocorreu um erro ao cadastrar/atualizar a mesa no banco.", "Já existe uma mesa cadastrada com o número informado!");
			else
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a mesa", e.getMessage());
			return Status.CANCEL_STATUS;
		}
		// Reached only after a successful save, because both catch blocks return CANCEL earlier.
		return Status.OK_STATUS;
	}
	
	@Override
	public IStatus excluirDesativarRegistro() {
		try {
			// Failures are caught and reported with a notification and CANCEL rather than
			// propagating.
			excluir();
			log.info("Mesa excluída com sucesso");
		} catch (Exception e) {
			log.error("Erro ao excluir a mesa: "+e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Occoreu um erro ao excluir mesa.");
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// No confirmation is asked, and ativa stays true in memory even if the following save
		// fails.
		mesa.setAtiva(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !mesa.isAtiva();
	}
	
	public boolean isNumeroCadastrado(){
		// A hit is a duplicate only when it is a different row: editing table id 5 with number 3
		// when the lookup returns id 5 gives false, while a new table with null id, or a hit with
		// id 7, gives true.
		Mesa mesaConsultada = getRepository().isNumeroCadastrado(mesa.getNumero());
		if(mesaConsultada==null){
			return false;
		}
		if(mesa.getId()!=null && mesa.getId().equals(mesaConsultada.getId())){
			return false;
		}
		return true;
	}
	

	public void abrirOuIniciarContaMesa(Mesa mesa){
		if(mesa==null){
			return;
		}
		
		//recarrega a mesa do banco para consultar se tem uma reserva para seu cliente
		mesa = this.find(mesa.getId());
		
		if(mesa.getReservada()){
			final int answer = MessageHelper.openQuestionYesNo("A mesa "+mesa.getNumero()+" está RESERVADA para "+mesa.getNomeReserva()+" para as "+mesa.getHoraReserva()+"\n"
					+ "Deseja iniciar uma conta para essa mesa, efetivando a reserva?");
			// Any answer other than YES, including closing the dialog, leaves the table and its
			// reservation untouched.
			if(answer != IDialogConstants.YES_ID){
				return;
			}
			//limpa a reserva para essa mesa
			this.cancelarReservaMesa(mesa);
		}
		
		// The reservation is already cleared and saved by this point, so it stays cancelled even
		// if opening the editor later fails.
		ContaGourmet contaGourmet = new ContaGourmetViewModel().findContaMesa(mesa);
		
		//se a mesa não possuir uma conta, cria uma nova
		if(contaGourmet == null){
			// The new bill is only built here; nothing in this method persists it before the
			// command opens it.
			contaGourmet = ContaGourmetViewModel.novaContaGourmet(mesa, null);		
			//pega o valor padrão da taxa de serviço das preferencias
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoComanda() && PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas()!=null){
				// Copied only when the preference enables the service rate and a rate is set.
				contaGourmet.setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());		
			}
		}
		
		OpenContaGourmetCommand command = new OpenContaGourmetCommand(contaGourmet);	
		try {
			// Editor failures are logged and shown to the user, not rethrown.
			command.execute(null);
		} catch (ExecutionException e) {
			Logger.getLogger(MesaViewModel.class).error("Ocorreu um erro ao abrir o editor. ", e );			
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edição", e.getMessage(),ExceptionHelper.getStackTrace(e));
		}		
	}
	
	public void cancelarReservaMesa(Mesa mesa) {
		// Clears every reservation field and the reserved flag, then saves the given table through
		// the argument form of salvar.
		mesa.setObservacaoReserva(null);
		mesa.setHoraReserva(null);
		mesa.setNomeReserva(null);
		mesa.setTelefoneReserva(null);
		mesa.setClienteReserva(null);		
		mesa.setReservada(false);
		salvar(mesa);		
	}
	
	/**
	 * Returns true only when the user confirms, the table has a current bill and has no pending
	 * one.
	 */
	public static boolean alterarContaMesa(final Mesa mesa, final ContaGourmet newConta) {
		if (MessageHelper.openQuestionYesNo("A mesa selecionada já tem uma conta vinculada. Deseja colocar a conta anterior como 'Aguardando Pagamento'?") != IDialogConstants.YES_ID) {
			return false;
		}
		
		// The question comes before these checks, so a user can confirm and still get a warning.
		if (mesa.getContaGourmet() == null) {
			NotifierHelper.notifyWarn("Atenção!", "Mesa não possuí uma conta gourmet para ser transferida");
			return false;
		}
		
		if (mesa.getContaGourmetPendente() != null) {
			NotifierHelper.notifyWarn("Atenção!", "Mesa já possuí uma conta gourmet aguardando pagamento");
			return false;
		}
		
		//passa a conta atual para aguardando pagamento
		mesa.setContaGourmetPendente(mesa.getContaGourmet());
		mesa.setContaGourmet(newConta);
		mesa.getContaGourmetPendente().setStatus(StatusContaGourmetEnum.AGUARDANDO_PAGAMENTO);
		
		ContaGourmetViewModel contaGourmetViewModel = new ContaGourmetViewModel();
		// Only the pending bill is persisted here; the table and newConta are changed in memory,
		// leaving their saving to the caller.
		contaGourmetViewModel.salvar(mesa.getContaGourmetPendente()); //Salva a conta pendente
		newConta.setMesa(mesa);
		
		return true;
	}
	
}
