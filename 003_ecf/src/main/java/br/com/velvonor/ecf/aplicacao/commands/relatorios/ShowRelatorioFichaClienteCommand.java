/*
 * Opens a dialog of customer-record filters and, on OK, generates the customer record report.
 * getParametros turns the dialog's choices into report parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioFichaClienteDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioFichaClienteCommand extends VelvonorReportCommand{

	private ParametrosRelatorioFichaClienteDialog prmcgd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Kept in a field because getParametros reads it after the dialog is opened.
		prmcgd = new ParametrosRelatorioFichaClienteDialog();
		if (prmcgd.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.RELATORIO_FICHA_CLIENTES, "Não foi encontrado nenhum resultado com os dados informados.");
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		// The company always comes from the logged-in company, not from the dialog.
		parametros.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametros.put("TIPOCADASTRO", prmcgd.getTipoCadastro());
		// CLIENTE and MUNICIPIO are added only when chosen, so with no selection the key is
		// missing from the map rather than mapped to null.
		if(prmcgd.getCliente() != null){
			parametros.put("CLIENTE", prmcgd.getCliente().getId());
		}
		if(prmcgd.getMunicipio() != null){
			parametros.put("MUNICIPIO", prmcgd.getMunicipio().getId());	
		}
		parametros.put("imagem", ImageHelper.getImagemLogo());
		parametros.put("ANIVERSARIANTES", prmcgd.isAniversariantes());
		return parametros;
	}
}
