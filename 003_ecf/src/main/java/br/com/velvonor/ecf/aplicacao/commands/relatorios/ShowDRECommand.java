/*
 * Opens the DRE parameter dialog and, on OK, runs one of two reports chosen by the dialog's model
 * code. Both reports are fed by the same getParametros map of date range, companies, footer text
 * and logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioDREDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;

public class ShowDRECommand extends VelvonorReportCommand {

	private ParametroRelatorioDREDialog dialog;
		
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametroRelatorioDREDialog();
		// After OK, model "V" selects DRE_VENCIMENTO and any other code selects DRE_PAGAMENTO; a
		// null model would make equals throw.
		if(dialog.open() == Dialog.OK) {
			
			/*####### Realizando a chamada do relatório conforme o modelo definido #######*/
			if(dialog.getModelo().equals("V")) {
				/*------- Modelo: Vencimento -------*/	
				gerarRelatorio(Relatorios.DRE_VENCIMENTO,"Não foi encontrado nenhuma movimentação com os dados informados."); 
			}else {
				/*------- Modelo: Pagamento -------*/
				gerarRelatorio(Relatorios.DRE_PAGAMENTO,"Não foi encontrado nenhuma movimentação com os dados informados."); 
			}		
			
			// Returns Status.OK_STATUS only after a confirmed run; cancelling returns null, so a
			// caller can tell the two apart.
			return Status.OK_STATUS;
		 
		}
		return null;
		
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();		
		
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		param.put("empresas", dialog.getEmpresas());
		// Footer text joins the logged company's razão social and formatted CNPJ with " - "
		// between them.
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial()
				+ " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());		
		
		return param;		
	}
	
	
}
