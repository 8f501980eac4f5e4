/*
 * Opens a dialog for a user and a date range. On OK it asks for the analytic
 * sales-by-note-per-user report. getParametros then reads the user and dates from the same dialog
 * instance held in the field, which execute must have assigned first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosNotaUsuarioDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowVendaNotaUsuarioAnaliticoCommand extends VelvonorReportCommand {

	/**
	 * Null until execute creates the dialog, so getParametros relies on execute having run.
	 */
	private ParametrosNotaUsuarioDialog pvud;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		pvud = new ParametrosNotaUsuarioDialog();

		if (pvud.open() == Window.OK) {
			gerarRelatorio(Relatorios.VENDA_NOTA_USUARIO_ANALITICO,
					"Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		Usuario user = pvud.getUsuario();
		Date dtInicial = pvud.getDataInicial();
		Date dtFinal = pvud.getDataFinal();
		
		// The "usuario" key is always written: null when no user was chosen, otherwise the user's
		// id.
		if (user == null) {
			param.put("usuario", null);
		} else {
			param.put("usuario", user.getId());
		}
		
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}
}
