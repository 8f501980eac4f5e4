/*
 * Generates the card-payment summary report in a 58 mm or 80 mm layout, either from the main menu
 * or for one given cash register. Without a constructor caixa, execute opens a dialog, and the
 * dialog's period, register and model drive both the layout choice and the parameters. With a
 * caixa, no dialog is ever created. The null dialog field is then the signal that getParametros
 * and gerarRelatorio use to take the register's own dates and the closing parameters instead.
 * Exceptions from the private gerarRelatorio are only logged.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioResumoCartoesDialog;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowResumoCartoesCommand extends VelvonorReportCommand {

	private ParametrosRelatorioResumoCartoesDialog dialog;
	private Logger log = Logger.getLogger(this.getClass());
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Set only by the one-argument constructor. It is read in getParametros only when dialog is
	 * null.
	 */
	private Caixa caixa;

	public ShowResumoCartoesCommand() {
		super();
	}

	/**
	 * Used for printing a single register. This path skips the dialog, so the closing parameters
	 * choose the layout.
	 */
	public ShowResumoCartoesCommand(Caixa caixa) {
		super();
		this.caixa = caixa;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// In both branches a ParametroFechamentoCaixaException only has its message logged, so the
		// user gets no feedback from this method.
		if (this.caixa == null) {

			dialog = new ParametrosRelatorioResumoCartoesDialog();
			if (dialog != null)
				if (dialog.open() == Window.OK) {
					try {
						gerarRelatorio();
					} catch (ParametroFechamentoCaixaException e) {
						log.error(e.getMessage());
					}
				}
		} else {
			try {
				gerarRelatorio();
			} catch (ParametroFechamentoCaixaException e) {
				log.error(e.getMessage());
			}
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		List<Caixa> listaCaixas = Lists.newArrayList();
		Map<String, Object> param = new HashMap<String, Object>();

		// Dates are computed before the register list because the search by period below reads
		// these fields. When no register is picked, the start date passes through
		// DateHelper.zerarHoras; otherwise the register's start is used as given. The end date is
		// used as given only for a picked register that is already closed; in every other case it
		// goes through ultimaHoras.
		if (dialog != null) {
			// Dialog nao esta nulo
			if (dialog.getCaixa() == null) {

				this.dataInicial = DateHelper.zerarHoras(dialog.getDataInicial());
			} else {
				this.dataInicial = dialog.getDataInicial();
			}

			if (dialog.getCaixa() != null && dialog.getCaixa().getDataFechamento() != null) {
				this.dataFinal = dialog.getDataFinal();
			} else {
				this.dataFinal = DateHelper.ultimaHoras(dialog.getDataFinal());
			}
		}

		// gerarRelatorio chamado pela opcao caixa
		if (dialog == null) {
			// Only the given register is reported, over its own opening and closing dates. A
			// register that is still open supplies a null dataFinal.
			listaCaixas.add(caixa);
			param.put("dataInicial", caixa.getDataAbertura());
			param.put("dataFinal", caixa.getDataFechamento());

		} else { // gerarRelatorio chamado pelo menu principal

			// Precedence: an explicit multi-selection wins, then a single picked register, then
			// every register in the period. If getListaCaixas returns null, the list stays empty.
			if (dialog.getListaCaixas() != null) {

				if (dialog.getListaCaixas().isEmpty()) {

					if (dialog.getCaixa() != null) {
						listaCaixas.add(dialog.getCaixa());
					} else {
						listaCaixas.addAll(new CaixaService().findAllByPeriodo(this.dataInicial, this.dataFinal));
					}

				} else {
					listaCaixas.addAll(dialog.getListaCaixas());
				}
			}
			param.put("dataInicial", this.dataInicial);
			param.put("dataFinal", this.dataFinal);
		}

		// The registers are turned into a single id string by FormatterHelper for the report to
		// use.
		param.put("caixas", FormatterHelper.gerarStringIdElement(listaCaixas));
		param.put("empresaRodape",
				EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - "
						+ EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		log.info(param.toString());
		return param;
	}

	/**
	 * Picks the report variant. On the dialog path, only the 58 mm and 80 mm models generate
	 * anything, always the summarised version and through the three-argument overload. On the
	 * register path, the closing parameters pick the width, and "R" (case-insensitive) in the
	 * card-summary model picks the summarised version, anything else the detailed one. That path
	 * passes an extra false. A closing model that is neither 58 mm nor 80 mm generates no report.
	 */
	private void gerarRelatorio() throws ParametroFechamentoCaixaException {
		if (dialog != null) {
			if (dialog.getModeloRelatorio().equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CARTOES_RESUMIDO_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
						null);
			} else if (dialog.getModeloRelatorio().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CARTOES_RESUMIDO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
						null);
			}
		} else if (EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {

			if (EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoCartoes().equalsIgnoreCase("R")) {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CARTOES_RESUMIDO_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
						null, false);
			} else {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CARTOES_DETALHADO_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
						null, false);
			}
		} else if (EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {

			if (EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoCartoes().equalsIgnoreCase("R")) {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CARTOES_RESUMIDO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
						null, false);
			} else {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CARTOES_DETALHADO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
						null, false);
			}
		}
	}
}
