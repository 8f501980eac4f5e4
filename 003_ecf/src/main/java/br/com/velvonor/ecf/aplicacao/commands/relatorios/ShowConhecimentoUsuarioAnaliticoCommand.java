/*
 * Opens the user parameters dialog and, on OK, generates the CONHECIMENTO_USUARIO_ANALITICO
 * report. getParametros then reads the user and the period from that same dialog instance and
 * appends the footer values with the company.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosConhecimentoUsuarioDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowConhecimentoUsuarioAnaliticoCommand extends VelvonorReportCommand {

	private ParametrosConhecimentoUsuarioDialog dialog;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosConhecimentoUsuarioDialog();
		
		if( dialog.open() == Window.OK) {
			
			gerarRelatorio(Relatorios.CONHECIMENTO_USUARIO_ANALITICO,"Não foi encontrado nenhum resultado com os dados informados.");
		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<String,Object>();
		Usuario user = dialog.getUsuario();
		Date dtInicial = dialog.getDtInicial();
		Date dtFinal = dialog.getDtFinal();
		
		// A missing user is sent as a null id rather than left out, so both branches put the
		// usuario key into the returned map.
		if(user == null){
			param.put("usuario", null);
		}else{
			param.put("usuario", user.getId());
		}
		param.put("dataInicial",dtInicial);
		param.put("dataFinal",dtFinal);
		
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
