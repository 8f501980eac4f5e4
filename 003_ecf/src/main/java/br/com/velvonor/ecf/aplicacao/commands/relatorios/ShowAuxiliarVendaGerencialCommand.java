/*
 * Prints the 80mm management report for one AuxiliarVenda. The sale is wrapped in a one-element
 * list and passed to gerarRelatorioJrxml with the auxiliary-sale left margin. Automatic printing
 * goes to the custom printer only when a management print group is configured; otherwise the base
 * command's own settings apply. getParametros supplies the subreport directory, the logo and the
 * coupon message from the logged company's preferences.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowAuxiliarVendaGerencialCommand extends VelvonorReportCommand {

	private AuxiliarVenda av;

	public ShowAuxiliarVendaGerencialCommand(final AuxiliarVenda auxiliarVenda) {
		av = auxiliarVenda;
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		List<AuxiliarVenda> list = new ArrayList<AuxiliarVenda>();
		list.add(av);

		if (isImprimirAutomaticamente() && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioGerencialAuxVendas() != null) {
			setImpressoraPersonalizada(true);
			setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioGerencialAuxVendas());
			// The print number is fixed at 1 here rather than read from the print parameters.
			setPrintNumber(1);
		}

		// Unlike ShowAuxiliarVendaCommand, which passes null, the sale list is the third argument
		// here.
		gerarRelatorioJrxml(Relatorios.RELATORIO_GERENCIAL_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftAuxiliarVenda(), list);

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		parametros.put("SUBREPORT_DIR", reportsPath());
		parametros.put("Imagem", ImageHelper.getImagemLogo());
		parametros.put("mensagemCupom", pref.getMensagemCupom());
		return parametros;
	}

}
