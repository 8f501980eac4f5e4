/*
 * Produces the services-by-salesperson report. execute opens a filter dialog, keeps it in a field,
 * and on a return code of 0 generates the report. getParametros turns the dialog's choices into
 * report parameters, so it can only run after execute has assigned the dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.VelvonorReportCommand;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.dialogs.ParametrosServicoPorVendedorDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowServicoPorVendedorCommand extends VelvonorReportCommand {

	/**
	 * These are the status values sent to the report; a status that is filtered out is sent as
	 * null instead.
	 */
	private String emAberto = "ABERTO".toUpperCase();
	private String concluido = "CONCLUIDO".toUpperCase();

	private ParametrosServicoPorVendedorDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosServicoPorVendedorDialog(ShellHelper.getActiveShell());
		int resposta = dialog.open();

		// Only a return code of 0 generates the report; any other code ends with no output.
		if (resposta == 0) {
			gerarRelatorio(Relatorios.SERVICO_VENDEDOR, "Não foi encontrado nenhum resultado com os dados informados.");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		Map<String, Object> param = new HashMap<String, Object>();
		Funcionario funcionario = dialog.getFuncionario();
		ClienteFornecedor cliente = dialog.getCliente();
		Servico servico = dialog.getServico();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		// The "ambos" flag wins over the others and sends both statuses. Otherwise "concluido"
		// sends only "CONCLUIDO" with aberto null, and with neither flag set only "ABERTO" is
		// sent.
		if (dialog.getAmbos()) {
			param.put("concluido", concluido);
			param.put("aberto", emAberto);
		} else if (dialog.getConcluido()) {
			param.put("concluido", concluido);
			param.put("aberto", null);
		} else {
			param.put("aberto", emAberto);
			param.put("concluido", null);
		}

		// funcionario, cliente and servico are each sent as their id, or as null when the dialog
		// returns null.
		if (funcionario == null) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// The footer joins the company name and formatted CNPJ with " - ". String.valueOf turns a
		// null name into "null" rather than throwing.
		param.put("empresaRodape",
				new StringBuilder(String.valueOf(EmpresaHelper.getEmpresaLogada().getRazaoSocial())).append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("cliente", cliente == null ? null : cliente.getId());
		param.put("servico", servico == null ? null : servico.getId());

		System.out.println(new StringBuilder("PARAM: ").append(param).toString());
		return param;
	}

}
