/*
 * Shows the bank statement dialog and, on OK, copies the chosen period and account id into fields
 * before generating the report. getParametros builds its map from those fields, so it never
 * touches the dialog. The parameters also carry the logged company's id, a footer with its
 * corporate name and formatted CNPJ, the logo, and the preference for hiding reversals.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametroExtratoBancarioDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowExtratoMovimentacaoBancariaCommand extends VelvonorReportCommand {

	/**
	 * These stay null until a dialog is confirmed, and later runs that are cancelled leave the
	 * previous values in place.
	 */
	private Date dtInicial;
	private Date dtFinal;
	private Long conta;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		ParametroExtratoBancarioDialog dialog = new ParametroExtratoBancarioDialog();
		
		if (dialog.open() == Window.OK) {
			dtInicial = dialog.getDataInicial();
			dtFinal = dialog.getDataFinal();
			// An account must be selected in the dialog, since its id is read directly.
			conta = dialog.getConta().getId();
			
			gerarRelatorio(Relatorios.EXTRATO_MOVIMENTACOES_BANCARIAS, "Nenhum resultado encontrado");
		}
		
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> parametros = new HashMap<>();
		
		parametros.put("DATAINICIAL", dtInicial);
		parametros.put("DATAFINAL", dtFinal);
		parametros.put("CONTA", conta);
		
		parametros.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		
		parametros.put("ocultarEstornos", PreferenciaHelper.getPreferenciaEmpresaLogada().isMovBancariaOcultarEstornos());
		
		return parametros;
	}

}
