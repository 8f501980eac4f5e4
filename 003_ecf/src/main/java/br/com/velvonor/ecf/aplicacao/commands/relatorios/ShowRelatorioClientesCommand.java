/*
 * Prints the client list in the detailed or the summary layout chosen in a dialog. The dialog's
 * filters for registration type, seller, state, municipality and active status are turned into
 * report parameters. The base-class footer and company parameters are then added.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioClienteDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioClientesCommand extends VelvonorReportCommand	{

	/**
	 * Created in execute and read by getParametros, so getParametros relies on execute having run.
	 */
	private ParametrosRelatorioClienteDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		dialog = new ParametrosRelatorioClienteDialog();
		
		if (dialog.open() == Dialog.OK) {
			
			// The model must be exactly "Detalhado" or "Resumido"; any other value closes the
			// dialog without printing.
			if(dialog.getModelo().equals("Detalhado")){
				gerarRelatorio(Relatorios.RELATORIO_CLIENTES_DETALHADO, "Não foi encontrado nenhum cliente com os dados informados.");
			} else if(dialog.getModelo().equals("Resumido")) {
				gerarRelatorio(Relatorios.RELATORIO_CLIENTES_RESUMIDO, "Não foi encontrado nenhum cliente com os dados informados.");
			}

		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> parametros = new HashMap<String, Object>();
		
		// Registration type "T" is sent as null; any other code is passed through unchanged.
		if ( dialog.getTipoCadastro().equals("T") ) {
			parametros.put("TIPOCADASTRO", null);
		} else {
			parametros.put("TIPOCADASTRO", dialog.getTipoCadastro() );
		}
		
		// Seller, state and municipality keys are left out of the map when nothing is chosen,
		// rather than being set to null.
		if ( dialog.getVendedor() != null ) {
			parametros.put("vendedor", dialog.getVendedor().getId());
		}

		if ( dialog.getEstado() != null ) {
			parametros.put("estado", dialog.getEstado().getId());
		}

		if ( dialog.getMunicipio() != null ) {
			parametros.put("municipio", dialog.getMunicipio().getId());
		}

		// Case-insensitive: "T" gives null, "A" gives true, and any other value gives false.
		if( dialog.getSituacao().equalsIgnoreCase("T")) {
			parametros.put("situacao", null );
		} else if( dialog.getSituacao().equalsIgnoreCase("A")) {
			parametros.put("situacao", true );
		} else {
			parametros.put("situacao", false );
		}

		// Added last, so any same-named key from the footer map replaces a value set above.
		parametros.putAll(getParametrosRodapeWithEmpresa());

		return parametros;
	}
}
