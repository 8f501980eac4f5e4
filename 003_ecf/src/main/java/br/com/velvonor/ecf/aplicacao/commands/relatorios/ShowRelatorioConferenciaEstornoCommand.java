/*
 * Prints the reversal check for one gourmet account on the 80 mm layout. execute loads the gourmet
 * parameters and passes the reversal receipt left margin to gerarRelatorioJrxml. When automatic
 * printing is already on, it first sets the custom printer, copy count and optional print group.
 * getParametros passes the account id and the logo.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRelatorioConferenciaEstornoCommand extends VelvonorReportCommand {

	private ContaGourmet contaGourmet;
	
	public ShowRelatorioConferenciaEstornoCommand(ContaGourmet contaGourmet) {
		super();
		this.contaGourmet = contaGourmet;
	}
	

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		try {
			ParametroGourmet parametro = EmpresaHelper.getParametrosGourmetEmpresaLogada();
			//impressão automática do comprovante de estorno
			if(isImprimirAutomaticamente()) {
				setImpressoraPersonalizada(true);//utilizar esta impressora ao inves da padrao
				setPrintNumber(parametro.getPrintNumberComprovanteEstorno());//numero de vias
				// A null print group keeps whatever group the base class already uses; only the
				// copy count and the custom-printer flag are changed.
				if(parametro.getGrupoImpressaoComprovanteEstornoItem() != null) {
					setGrupoImpresaPersonalizada(parametro.getGrupoImpressaoComprovanteEstornoItem());//personalizar o grupo de impressao
				}
			}

			gerarRelatorioJrxml(RelatoriosEnum.CONFERENCIA_ESTORNO_ITEM_80M.getCaminhoRelatorio(), "Não foi possível gerar a conferência de estorno", parametro.getMargemLeftComprovanteEstorno(), null);
		} catch (ParametrosGourmetException e) {
			// A failure to read the gourmet parameters is logged with its stack trace and shown to
			// the user, and no report is generated.
			log.error(e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar o relatório", e);
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<>();
		// The account given to the constructor must be non-null here, because getId is called on
		// it directly.
		param.put("id", contaGourmet.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		return param;
	}
}
