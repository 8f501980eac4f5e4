/*
 * Generates the cash summary report in an 80 mm, 58 mm or A4 layout. execute(ExecutionEvent) takes
 * the layout, period and registers from a dialog. The no-argument execute() picks the layout from
 * the company's closing parameters and relies on a register given to the constructor.
 * getParametros merges both sources: the dialog, when present, supplies the register list, and the
 * register field supplies the dates when set.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioResumoCaixaDialog;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowResumoDeCaixaCommand extends VelvonorReportCommand {

	private ParametrosRelatorioResumoCaixaDialog prrc;

	/**
	 * Loaded once, when the command is built, through a new CaixaService. Later changes to the
	 * closing parameters are not seen by this instance.
	 */
	private ParametroFechamentoCaixa parametrosFechamentoCaixa = new CaixaService().getParametrosFechamentoCaixa();
	
	/**
	 * deve conter algum caixa para gerar relatorio resumo a partir da opcao
	 * caixas.
	 */
	private Caixa caixa;

	public ShowResumoDeCaixaCommand() {
	}

	/**
	 * Meant for the no-argument execute(), where prrc stays null and this register supplies the
	 * dates and the one-item list.
	 */
	public ShowResumoDeCaixaCommand(Caixa caixa) {
		this.caixa = caixa;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		prrc = new ParametrosRelatorioResumoCaixaDialog();
		if (prrc.open() == Window.OK) {

			// Replaces any register passed to the constructor with the dialog's choice, which may
			// be null. That decides which dates getParametros uses.
			caixa = prrc.getCaixa();

			// gera pela configuração do dialog
			if (prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				// A non-empty multi-selection uses the list layout and no empty-result message.
				// Without one, the single-register layout is used with the message.
				if (prrc.getListaCaixasSelecionados() != null
						&& !prrc.getListaCaixasSelecionados().isEmpty()) {
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VENDAS_LIST_80MM,
							ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
									.getMargemLeftRelatorioResumoCaixa(), null);
				} else {
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CAIXA_80MM,
							"Não foi encontrado nenhum resultado com os dados informados.",
							ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
									.getMargemLeftRelatorioResumoCaixa(), null);
				}
			}

			// These model checks are independent ifs, not else-ifs, so each compares the same
			// dialog model on its own.
			if (prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
				gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CAIXA_58MM,
						"Não foi encontrado nenhum resultado com os dados informados.",
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
								.getMargemLeftRelatorioResumoCaixa(), null);
			}
			
			// A4 goes through gerarRelatorio without a left margin, unlike the thermal layouts.
			if (prrc.getModelo().equals(TipoImpressoraEnum.IMPRESSAO_A4)){
				gerarRelatorio(Relatorios.RELATORIO_RESUMO_CAIXA_A4,
						"Não foi encontrado nenhum resultado com os dados informados.");
			}
		}

		return null;
	}

	/**
	 * Metodo para imprimir relatório resumo vendas posterior ao fechamento de
	 * caixa
	 */
	public void execute(){
		// Any closing model that is neither A4 nor 80 mm falls to the 58 mm layout. Because prrc
		// is never opened here, getParametros depends on this.caixa being set.
		if(parametrosFechamentoCaixa.getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_A4)){
			gerarRelatorio(Relatorios.RELATORIO_RESUMO_CAIXA_A4,
					"Não foi encontrado nenhum resultado com os dados informados.",
					null);
		}else if (parametrosFechamentoCaixa.getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
			gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CAIXA_80MM,
					"Não foi encontrado nenhum resultado com os dados informados.",
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.getMargemLeftRelatorioResumoCaixa(),
					null);
		} else {
			gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_CAIXA_58MM,
					"Não foi encontrado nenhum resultado com os dados informados.",
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.getMargemLeftRelatorioResumoCaixa(),
					null);
		}
	}

	@Override
	protected Map<String, Object> getParametros() {

		Map<String, Object> parametro = new HashMap<String, Object>();
		List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
		Caixa caixaAberto = CaixaHelper.getCaixaUsuarioLogado();
		
		MovimentacaoCaixaService movimentacaoCaixaService = new MovimentacaoCaixaService();

		movimentacaoCaixaService.getTotalEmCaixaFormas(caixaAberto);
		
		parametro.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
		parametro.put("USUARIO", UsuarioHelper.getUsuarioLogado().getId());
		
		// With a register set, its opening and closing times bound the report. Otherwise the
		// dialog dates go through DateHelper.zerarHoras and ultimaHoras.
		if (this.caixa == null) {
			parametro.put("DATA_INICIAL", DateHelper.zerarHoras(prrc.getDataInicial()));
			parametro.put("DATA_FINAL", DateHelper.ultimaHoras(prrc.getDataFinal()));
		} else {
			parametro.put("DATA_INICIAL", caixa.getDataAbertura());
			parametro.put("DATA_FINAL", caixa.getDataFechamento());
		}

		// The precedence matches the card summary: an explicit selection, then the dialog's single
		// register, then all registers found in the period. Without dialog data, only the field
		// register is used, if there is one.
		if (prrc != null && prrc.getListaCaixasSelecionados() != null) {

			if (prrc.getListaCaixasSelecionados().isEmpty()) {

				if (prrc.getCaixa() != null) {
					listaCaixasSelecionados.add(prrc.getCaixa());
				} else {
					listaCaixasSelecionados.addAll(
							new CaixaService().findAllByPeriodo(DateHelper.zerarHoras(prrc.getDataInicial()),
									DateHelper.ultimaHoras(prrc.getDataFinal())));
				}
			} else {
				listaCaixasSelecionados.addAll(prrc.getListaCaixasSelecionados());
			}
		} else {
			if (this.caixa != null) {
				listaCaixasSelecionados.add(this.caixa);
			}
		}

		// The report receives the registers as the id string that FormatterHelper builds.
		parametro.put("listaCaixas", FormatterHelper.gerarStringIdElement(listaCaixasSelecionados));
		parametro.put("ocultarEstornos",
				PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos());
		parametro.put("imagem", ImageHelper.getImagemLogo());
		// Lets the report find its subreports in the same folder as the main reports.
		parametro.put("SUBREPORT_DIR", reportsPath());

		return parametro;
	}

}
