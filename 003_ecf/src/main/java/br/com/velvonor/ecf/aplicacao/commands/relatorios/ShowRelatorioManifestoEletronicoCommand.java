/*
 * Lets the user pick filters for the electronic manifest report, then generates either the
 * synthetic or the analytic layout. execute opens a new parameter dialog and stores it in a field.
 * getParametros later reads that same dialog, so it relies on execute having run first. It turns
 * the period, loading and unloading states, driver and status boxes into report parameters,
 * sending each entity as its id or null and folding the status boxes into one text condition.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioManifestoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioManifestoEletronicoCommand extends VelvonorReportCommand {
	private ParametrosRelatorioManifestoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioManifestoDialog();
		if(dialog.open() == Window.OK){
			// Type "1" picks the synthetic layout; every other value falls through to the analytic
			// one.
			if(dialog.getParametros().getTipoRelatorio().equals("1")) {
				gerarRelatorio(Relatorios.RELATORIOMANIFESTOSINTETICO, "Não foi encontrado nenhum manifesto com os dados informados.");
			} else {
				gerarRelatorio(Relatorios.RELATORIOMANIFESTOANALISTICO, "Não foi encontrado nenhum manifesto com os dados informados.");
			}
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		ParametrosRelatorioManifestoDialog.ParametrosRelatorioManifesto parametrosRelatorioManifesto = dialog.getParametros();
		Date dataInicial = parametrosRelatorioManifesto.getDataInicial();
		Date dataFinal =  parametrosRelatorioManifesto.getDataFinal();
		Estado carregamento = parametrosRelatorioManifesto.getCarregamento();
		Estado descarregamento = parametrosRelatorioManifesto.getDescarregamento();
		Motorista motorista = parametrosRelatorioManifesto.getMotorista();
		boolean autorizados = parametrosRelatorioManifesto.isAutorizados();
		boolean cancelados = parametrosRelatorioManifesto.isCancelados();
		boolean encerrados = parametrosRelatorioManifesto.isEncerrados();
		boolean pendentes = parametrosRelatorioManifesto.isPendentes();
		boolean rejeitados = parametrosRelatorioManifesto.isRejeitados();
		boolean todosStatus = parametrosRelatorioManifesto.getTodosStatus();

		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		parm.put("carregamento", carregamento != null ? carregamento.getId() : null);
		parm.put("descarregamento", descarregamento != null ? descarregamento.getId() : null);
		parm.put("motorista", motorista != null ? motorista.getId() : null);
		StringBuilder sbStatus = new StringBuilder();

		if(todosStatus) {
			sbStatus = null;
		} else {
			if(autorizados) {
				sbStatus.append(sbStatus.toString().equals("") ? " in ('100'" : ", '100'");
			}
			if(cancelados){
				sbStatus.append(sbStatus.toString().equals("") ? " in ('101'" : ", '101'");
			}
			if(encerrados){
				sbStatus.append(sbStatus.toString().equals("") ? " in ('132'" : ", '132'");
			}
			// The rejected and pending checks come after the in-list codes because, when text
			// already exists, they close that list with ")" and open a new "( M.codigoretorno ..."
			// branch. For example, autorizados plus rejeitados ends as " in ('100') or (
			// M.codigoretorno >= '200' )".
			if(rejeitados){
				sbStatus.append(sbStatus.toString().equals("") ? " >= ('200'" : ") or ( M.codigoretorno >= '200' ");
			}
			if(pendentes){
				sbStatus.append(sbStatus.toString().equals("") ? " not in ('100', '101', '132', '135'" : ") or ( M.codigoretorno not in ('100', '101', '132', '135')");
			}
		}
		parm.put("status", sbStatus == null ? " = 'TODOS'" : sbStatus.toString() + ")");
		parm.put("dataInicial", dataInicial);
		parm.put("dataFinal", dataFinal);
		parm.put("imagem", ImageHelper.getImagemLogo());
		return parm;
	}
}
