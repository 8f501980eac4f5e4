/*
 * Prints cash withdrawal reports on 80mm or 58mm thermal printers, with the width taken from the
 * company's withdrawal and supply print setting. execute goes through a dialog that supplies
 * companies, dates, registers and movement types. executeNoParametros skips the dialog and relies
 * on the register from the constructor. getParametros tells the modes apart by whether prrc is
 * null. Once execute has run on an instance, prrc stays set, so a later executeNoParametros on
 * that instance takes the dialog values.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioSangriaCaixaDialog;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.window.Window;

public class ShowSangriaDeCaixaCommand extends VelvonorReportCommand {

	/**
	 * Null until execute runs. getParametros uses that to choose between dialog inputs and the
	 * constructor register.
	 */
	private ParametrosRelatorioSangriaCaixaDialog prrc;
	private Caixa caixa;

    public ShowSangriaDeCaixaCommand() {}

    public ShowSangriaDeCaixaCommand(Caixa caixa) {
		this.caixa = caixa;
	}

	@Override
	public Object execute(ExecutionEvent event) {
		prrc = new ParametrosRelatorioSangriaCaixaDialog();
		// Preview mode is set before the dialog opens. executeNoParametros sets neither flag and
		// keeps whatever the base class holds.
		setImprimirAutomaticamente(false);
		setVisualizar(true);
		if(prrc.open() == Window.OK){
			// The dialog's register replaces any register given to the constructor.
			this.caixa = prrc.getCaixa();
			// Any printer type other than 80mm, including 58mm, uses the 58mm template.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioSangriasSuprimentosCaixa().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
				gerarRelatorioJrxml(Relatorios.SANGRIA_CAIXA_80MM, "Não foi encontrado nenhum resultado com os dados informados.", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), null);
			}else{
				gerarRelatorioJrxml(Relatorios.SANGRIA_CAIXA_58MM, "Não foi encontrado nenhum resultado com os dados informados.", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), null);
			}
		}
        return null;
    }
    
    /**
     * Picks the width the same way as execute.
     */
    public Object executeNoParametros(){//sem diálogo de parâmetros; usa o caixa informado no construtor
    	if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioSangriasSuprimentosCaixa().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
			gerarRelatorioJrxml(Relatorios.SANGRIA_CAIXA_80MM, "Não foi encontrado nenhum resultado com os dados informados.", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), null);
		}else{
			gerarRelatorioJrxml(Relatorios.SANGRIA_CAIXA_58MM, "Não foi encontrado nenhum resultado com os dados informados.", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftComprovanteSangria(), null);
		}
    	return null;
    }

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametro = new HashMap<>();
		List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
		listaCaixasSelecionados.clear();
		
		// Precedence is the explicit selection, then the dialog register, then registers found for
		// the period with findAllByPeriodoSemEmpresa. With no dialog, or a null selection, the
		// constructor register is used.
		if (prrc != null && prrc.getListaCaixasSelecionados() != null) {
			if (prrc.getListaCaixasSelecionados().isEmpty()) {
				if(prrc.getCaixa() != null){
					listaCaixasSelecionados.add(prrc.getCaixa());
				}else{
					listaCaixasSelecionados.addAll(new CaixaService().findAllByPeriodoSemEmpresa(prrc.getDataInicial(), prrc.getDataFinal()));
				}
			} else {
				listaCaixasSelecionados.addAll(prrc.getListaCaixasSelecionados());
			}
		}else{
			listaCaixasSelecionados.add(caixa);
		}

		// The dialog returns the company value ready to use. Without a dialog, the logged company
		// id is sent as a string.
		parametro.put("empresas", prrc != null ? prrc.getEmpresas() : EmpresaHelper.getEmpresaLogada().getId().toString());

		// Both date keys depend only on the end date being set. The start moves to zeroed hours
		// and the end to the last hour of its day.
		if(prrc != null && prrc.getDataFinal() != null) parametro.put("DATA_INICIAL", DateHelper.zerarHoras(prrc.getDataInicial()));
		if(prrc != null && prrc.getDataFinal() != null) parametro.put("DATA_FINAL", DateHelper.ultimaHoras(prrc.getDataFinal()));

		// listaCaixas is left out when no register was resolved, for example when the period
		// search returns nothing.
		if(!listaCaixasSelecionados.isEmpty())parametro.put("listaCaixas", FormatterHelper.gerarStringIdElement(listaCaixasSelecionados));
		// Movement types come from the dialog model when its list is not empty. Otherwise they
		// come from the closing parameters' withdrawal and supply list.
		if(prrc != null && !prrc.getModelo().getLista().isEmpty())	parametro.put("formas", prrc.getModelo().getLista());
		else{
			try {
				parametro.put("formas", EmpresaHelper.getParametrosFechamentoCaixa().getTipoMovimentacoesRelatorioSangriaSuprimento().getLista());
			} catch (ParametroFechamentoCaixaException e) {
				// If the closing parameters cannot be read, an error dialog is shown and null is
				// returned instead of the map.
				MessageHelper.openExceptionErrorDialog("Erro ao gerar o relatório", e);
				return null;
			}
		}

		return parametro;
	}

}
