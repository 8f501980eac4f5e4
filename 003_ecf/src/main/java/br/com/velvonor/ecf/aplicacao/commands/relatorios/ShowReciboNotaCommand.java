/*
 * Prints a receipt for one duplicata, asking first whether to use the two-copy or the single-copy
 * layout. The duplicata id, the amount in words and the amount given to the constructor are handed
 * to the report as DUPLICATA, VALORPOREXTENSO and VALOR.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ShowReciboNotaCommand extends VelvonorReportCommand {

	private Long duplicataId;
	private String valorExtenso;
	private BigDecimal valorDuplicata;

	public ShowReciboNotaCommand(Long duplicataId, String valorExtenso, BigDecimal valorDuplicata) {
		this.duplicataId = duplicataId;
		this.valorExtenso = valorExtenso;
		this.valorDuplicata = valorDuplicata;
	}

	/**
	 * Leaves all three fields null, so getParametros then maps each of the three keys to null.
	 */
	public ShowReciboNotaCommand(){
		
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// A return of YES_ID from the yes/no prompt selects the two-copy receipt; any other answer
		// prints the single-copy layout.
		if(MessageHelper.openQuestionWarnYesNo("Você deseja gerar recibo em duas vias?") == IDialogConstants.YES_ID){
			// Both layouts share the same not-found message and differ only in the Relatorios
			// entry.
			gerarRelatorio(Relatorios.RECIBO_NOTA, "Não foi encontrado nenhum resultado com os dados informados.");
		} else {
			gerarRelatorio(Relatorios.RECIBO_NOTA_UNICA_VIA, "Não foi encontrado nenhum resultado com os dados informados.");
		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		// Overrides the base-class hook with the three constructor values; nothing is read from
		// the dialog or the event.
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("DUPLICATA", duplicataId);
		parametros.put("VALORPOREXTENSO", valorExtenso);
		parametros.put("VALOR", valorDuplicata);
		
		return parametros;
	}

}
