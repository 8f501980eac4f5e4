/*
 * Imports a bank return file through a dialog and applies its results. Each valid boleto is
 * settled unless a bank movement already exists for its account, and each invalid one is saved
 * again through BoletoGeradoService. Nothing happens if the system is blocked or the dialog is not
 * closed with OK.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoBancariaViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.telas.dialogs.ImportarArquivoRetornoDialog;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ImportarArquivoRetornoCommand extends AbstractHandler {
	
	private Logger log = Logger.getLogger(ImportarArquivoRetornoCommand.class);
	
	private ImportarArquivoRetornoDialog arquivoRetornoDialog;
	private MovimentacaoBancariaViewModel movimentacaoBancariaViewModel; 

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(BloqueioSistemaHelper.isSistemaBloquado()) {
			return null;
		}
		arquivoRetornoDialog = new ImportarArquivoRetornoDialog();
		
		if(arquivoRetornoDialog.open() != Dialog.OK){
			return null;
		}

		movimentacaoBancariaViewModel = new MovimentacaoBancariaViewModel();
		
		if(!arquivoRetornoDialog.getBoletosValidos().isEmpty()){
			for (Pair<BoletoGerado, BoletoRetorno> pair : arquivoRetornoDialog.getBoletosValidos()) {

				BoletoGerado boleto = pair.getLeft();
				// A movement found for the boleto's account or its grouped accounts means the
				// boleto was already settled, so it is logged and skipped to avoid settling it a
				// second time.
				MovimentacaoBancaria movBancaria = movimentacaoBancariaViewModel.findMovimentacaoBancariaConta(boleto.getContaPagarReceber(), boleto.getContasAgrupadas());
				
				if(movBancaria != null){
					log.warn(String.format("O boleto %s já foi baixado anteriormente! Baixa rejeitada.", boleto.getNossoNumero()));				
					continue;
				}
				// Settles the stored boleto using the matching return record read from the file.
				movimentacaoBancariaViewModel.baixarBoletoGerado(pair.getLeft(), pair.getRight());						
			}
			// Shown once whenever the valid list is non-empty, even if every boleto in it was
			// skipped.
			NotifierHelper.notifySuccess("Sucesso", "Contas baixadas com sucesso!");	
		}
		
		if(!arquivoRetornoDialog.getBoletosInvalidos().isEmpty()){
			for (Pair<BoletoGerado, BoletoRetorno> pair : arquivoRetornoDialog.getBoletosInvalidos()) {				
				// The first failure stops both the loop and the method: later invalid boletos are
				// not saved and the success message is not shown.
				try {
					new BoletoGeradoService().salvar(pair.getLeft());
				} catch (Exception e) {
					Logger.getLogger(this.getClass()).error(e);
					NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao processar os boletos rejeitados.", e);
					return null;
				}
			}
			NotifierHelper.notifySuccess("Sucesso", "Boletos processados com sucesso!");
		}
		
		return null;
	}
}
