/*
 * Gathers filters for the service invoice report and generates one of three layouts. execute opens
 * a new dialog, stores it and branches on the report type. getParametros reads the same dialog for
 * the company, period, optional client and status boxes, turning the boxes into one text condition
 * built from StatusNFSeRpsEnum values. The chosen type is also stored in the tipoRelatorio field
 * while the parameters are built.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioNFSeDialog;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioNFSeCommand extends VelvonorReportCommand {
	private ParametrosRelatorioNFSeDialog dialog;
	private String tipoRelatorio;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioNFSeDialog();
		if (dialog.open() == Window.OK) {
			String mensgemPersonalizada = "Não foi encontrado nenhuma nota fiscal de serviço com os dados informados.";
			// Type "1" is synthetic, "3" analytic, and every other value gives the
			// synthetic-by-client layout.
			if (dialog.getParametros().getTipoRelatorio().equals("1")) {
				gerarRelatorio(Relatorios.RELATORIO_NFS_SINTETICO, mensgemPersonalizada);
			}else if(dialog.getParametros().getTipoRelatorio().equals("3")){
				gerarRelatorio(Relatorios.RELATORIO_NFS_ANALITICO, mensgemPersonalizada);
			}else{
				gerarRelatorio(Relatorios.RELATORIO_NFS_SINTETICO_CLIENTE, mensgemPersonalizada);
			}
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		ParametrosRelatorioNFSeDialog.ParametrosRelatorio parametrosRelatorio = dialog.getParametros();
		Date dataInicial = parametrosRelatorio.getDataInicial();
		Date dataFinal = parametrosRelatorio.getDataFinal();
		tipoRelatorio = parametrosRelatorio.getTipoRelatorio();
		boolean normal = parametrosRelatorio.isNormal();
		boolean cancelados = parametrosRelatorio.isCancelados();
		boolean todosStatus = parametrosRelatorio.getTodosStatus();
		boolean pendente = parametrosRelatorio.isPendente();
		boolean processamento = parametrosRelatorio.isProcessamento();
		Long cliente = null;
		
		if(parametrosRelatorio.getCliente() != null){
			cliente = parametrosRelatorio.getCliente().getId();
		}

		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		StringBuilder sbStatus = new StringBuilder();

		if (todosStatus) {
			sbStatus = null;
		} else {
			if (normal) {
				sbStatus.append(sbStatus.toString().equals("") ? " in ('" + StatusNFSeRpsEnum.NORMAL + "'" : ", '" + StatusNFSeRpsEnum.NORMAL + "'");
			}
			if (cancelados) {
				sbStatus.append(sbStatus.toString().equals("") ? " in ('" + StatusNFSeRpsEnum.CANCELADO + "'" : ", '" + StatusNFSeRpsEnum.CANCELADO + "'");
			}
			if (pendente) {
				sbStatus.append(sbStatus.toString().equals("") ? " in ('" + StatusNFSeRpsEnum.PENDENTE + "'" : ", '" + StatusNFSeRpsEnum.PENDENTE + "'");
			}
			if (processamento) {
				sbStatus.append(sbStatus.toString().equals("") ? " in ('" + StatusNFSeRpsEnum.PROCESSAMENTO + "'" : ", '" + StatusNFSeRpsEnum.PROCESSAMENTO + "'");
			}
		}
		
		parm.put("status", sbStatus == null ? " = 'TODOS'" : sbStatus.toString() + ")");
		// The dates are put as new Date objects built from the dialog's millisecond values, so the
		// map holds its own instances; this requires both dates to be non-null.
		parm.put("dataInicial", new Date(dataInicial.getTime()));
		parm.put("dataFinal", new Date(dataFinal.getTime()));
		parm.put("imagem", ImageHelper.getImagemLogo());
		parm.put("cliente", cliente);
		
		return parm;
	}

}
