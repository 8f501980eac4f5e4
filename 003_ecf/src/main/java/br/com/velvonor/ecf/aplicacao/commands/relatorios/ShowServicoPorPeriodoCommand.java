/*
 * Opens a dialog for services over a period and, when the user confirms, generates the
 * SERVICO_PERIODO report. The dialog is kept in a field because getParametros reads every filter
 * from it, so parameters can only be built after execute has created and opened it. Entities are
 * sent as ids, the dates are sent as given, the sort column comes from getOrder, and the footer
 * text is built from the logged company.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosServicosPeriodoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowServicoPorPeriodoCommand extends VelvonorReportCommand {

	/**
	 * Set by execute and read by getParametros. It is null until execute runs.
	 */
	private ParametrosServicosPeriodoDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosServicosPeriodoDialog(ShellHelper.getActiveShell());
		// The report is generated only on OK. Cancelling or closing the dialog does nothing, and
		// execute returns null either way.
		if(dialog.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.SERVICO_PERIODO, "Não foi encontrado nenhum serviço com os dados informados.");
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		
		Funcionario funcionario =  dialog.getFuncionario();
		ClienteFornecedor cliente = dialog.getCliente();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		boolean tipoDoc = dialog.isTipoDocumento();
		boolean funcionarioResponsavel = dialog.isResponsavel();
		
		param.put("auxiliarServico", dialog.isAuxiliarServico());
		param.put("notaFiscalServico", dialog.isNotaFiscalServico());
		
		// A missing selection is stored as an explicit null value under its key, so the key is
		// present even when nothing was chosen.
		if (funcionario == null) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}	
		if (cliente == null) {
			param.put("cliente", null);
		} else {
			param.put("cliente", cliente.getId());
		}
		
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		
		// The sort key comes from getOrder. For example, with the responsible flag true the value
		// is nome whatever tipoDoc is.
		param.put("order", getOrder(tipoDoc,funcionarioResponsavel));
		
		param.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		
		param.put("empresas", dialog.getEmpresas());
		
		return param;
	}
	
	/**
	 * Picks one sort column in a fixed order of precedence: funcionario true gives nome, else
	 * tipoDoc true gives origem, else nomefantasia. For example, (tipoDoc=true, funcionario=false)
	 * returns origem and (true, true) returns nome.
	 */
	public String getOrder(boolean tipoDoc, boolean funcionario) {
		
		StringBuilder orderBy = new StringBuilder();
		
		if (funcionario) {
			orderBy.append("nome");	
		}
		else if (tipoDoc) {
			orderBy.append("origem");
		}else {
			orderBy.append("nomefantasia");
		}
		
		return orderBy.toString();
	}
}
