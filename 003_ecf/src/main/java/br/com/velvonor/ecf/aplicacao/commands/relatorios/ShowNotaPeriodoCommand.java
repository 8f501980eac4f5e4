/*
 * Opens the invoice period dialog and, on OK, generates either the analytic or the technical
 * invoice report. getParametros reads the dialog assigned in execute and converts its type and
 * status indexes through getTipo and getStatus. It then adds client, seller, user, the NF-e
 * environment, an optional CFOP code and the company footer values.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosNotaPeriodoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;

public class ShowNotaPeriodoCommand extends VelvonorReportCommand {

	private ParametrosNotaPeriodoDialog dialog;

	public ShowNotaPeriodoCommand() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosNotaPeriodoDialog();
		if(dialog.open() == WizardDialog.OK) {
			// Report index 0 selects the analytic layout; every other index selects the technical
			// one.
			if(dialog.getRelatorio() == 0) {
				gerarRelatorio(Relatorios.RELATORIO_DE_NOTAS_ANALITICO, "Não foi encontrado nenhuma nota com os dados informados.");
			} else {
				gerarRelatorio(Relatorios.RELATORIO_DE_NOTAS_TECNICO, "Não foi encontrado nenhuma nota com os dados informados.");
			}
		}
		return null;
	}

	/**
	 * Passes 0 and 1 through unchanged and returns null for any other index, so 2 becomes null in
	 * the tipoNota parameter.
	 */
	public Integer getTipo(int tipo) {
		if (tipo == 0) return 0;
		if (tipo == 1) return 1;
		return null;
	}

	public String getStatus(int status) {
		if (status == 0) return "100";
		if (status == 1) return "101";
		if (status == 2) return "102";
		if (status == 3) return null;
		return "todos";
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();

		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();

		// tipo and status are unboxed when passed to getTipo and getStatus, so the dialog must
		// supply non-null values.
		Integer tipo = dialog.getTipo();
		Integer status = dialog.getStatus();
		ClienteFornecedor cliente = dialog.getCliente();
		Funcionario vendedor = dialog.getVendedor();
		Usuario usuario = dialog.getUsuario();
		CFOP cfop = dialog.getCfop();

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("tipoNota", getTipo(tipo));
		param.put("status", getStatus(status));
		// Client, seller and user are dereferenced without checks, so the dialog must always
		// return objects; an empty selection has to be an object with a null id.
		param.put("cliente", cliente.getId());
		param.put("vendedor", vendedor.getId());
		param.put("usuario", usuario.getId());
		param.put("ambiente", PreferenciaHelper.getStringAmbienteNfe());

		// The CFOP filter is added only when a CFOP is set (the clear button leaves null) and
		// carries a code.
		if(cfop != null && cfop.getCodigo() != null) {
			param.put("cfop", cfop.getCodigo());
		}
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}
}
