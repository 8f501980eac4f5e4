/*
 * Prints or previews the receipt for the return or exchange given to the constructor. execute
 * reads the logged company's print settings. When those settings say to ask, a three-button
 * question chooses between printing, viewing and cancelling. Otherwise, when automatic printing is
 * on, the print settings are applied without asking. The layout then comes from
 * tipoImpressoraDevolucao: A4 goes through gerarRelatorio, and 80 mm or any other type goes
 * through the jrxml path with the configured left margin. setTipoImpressoraDevolucao has to be
 * called before execute, because execute calls equals on that field.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowDevolucaoTrocaProdutosCommand extends VelvonorReportCommand {

	private DevolucaoTrocaProduto devolucaoTrocaProduto;
	private boolean imprimirA4;

	/**
	 * Package-private; this class only assigns it through setTipoImpressoraDevolucao.
	 */
	TipoImpressoraEnum tipoImpressoraDevolucao;

	public ShowDevolucaoTrocaProdutosCommand(
			DevolucaoTrocaProduto devolucaoTrocaProduto) {
		this.devolucaoTrocaProduto = devolucaoTrocaProduto;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Threshold for the question's last argument, which is true only when the return has fewer
		// items than this. For example, with qtde 5, three items pass true and five items pass
		// false.
		int qtde = ParametroImpressaoHelper
				.getParametroImpressaoEmpresaLogada()
				.getQuantidadeItensFocoDialogImpressao();

		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
				.isPerguntarSeDesejaImprimir()) {
			int opcao = MessageHelper.openQuestionCustom(
					"O que deseja fazer?",
					"Imprimir",
					ImageEnum.ICONE_IMPRESSORA.getImage(),
					"Visualizar",
					ImageEnum.ICONE_RELATORIO.getImage(),
					"Cancelar",
					ImageEnum.ICONE_CANCELAR.getImage(),
					devolucaoTrocaProduto.getItensDevolucao().size() < qtde);

			// 1000: botão "Imprimir"
			if (opcao == 1000) {

				// Print button: enables the custom printer and takes the group and the number of
				// copies from the return and exchange settings.
				setImpressoraPersonalizada(true);

				setGrupoImpresaPersonalizada(ParametroImpressaoHelper
						.getParametroImpressaoEmpresaLogada()
						.getGrupoImpressaoDevolucaoTroca());

				setPrintNumber(ParametroImpressaoHelper
						.getParametroImpressaoEmpresaLogada()
						.getPrintNumberDevolucaoTroca());

			// 1002: botão "Cancelar"
			} else if (opcao == 1002) {
				// Cancel leaves before any report is generated. Any other result, such as
				// Visualizar, falls through and generates the report with no print settings
				// changed.
				return null;
			}

		} else if (isImprimirAutomaticamente()) {

			// In automatic mode the group is set only when one is configured, whereas the Imprimir
			// branch sets it even when it is null.
			setImpressoraPersonalizada(true);

			setPrintNumber(ParametroImpressaoHelper
					.getParametroImpressaoEmpresaLogada()
					.getPrintNumberDevolucaoTroca());

			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
					.getGrupoImpressaoDevolucaoTroca() != null) {

				setGrupoImpresaPersonalizada(ParametroImpressaoHelper
						.getParametroImpressaoEmpresaLogada()
						.getGrupoImpressaoDevolucaoTroca());
			}
		}

		if (tipoImpressoraDevolucao
				.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {

			gerarRelatorio(Relatorios.DEVOLUCAO_TROCA);
		} else if (tipoImpressoraDevolucao
				.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
			gerarRelatorioJrxml(Relatorios.DEVOLUCAO_TROCA_80MM,
					ParametroImpressaoHelper
							.getParametroImpressaoEmpresaLogada()
							.getMargemLeftDevolucaoTroca(), null);
		} else {
			// This branch covers every type other than A4 and 80 mm, including any value added to
			// the enum later.
			gerarRelatorioJrxml(Relatorios.DEVOLUCAO_TROCA_58MM,
					ParametroImpressaoHelper
							.getParametroImpressaoEmpresaLogada()
							.getMargemLeftDevolucaoTroca(), null);
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		// The report is looked up by the return's id, together with the logo and the receipt
		// message from the company preferences.
		Map<String, Object> param = new HashMap<>();
		param.put("id", devolucaoTrocaProduto.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("mensagemCupom", PreferenciaHelper
				.getPreferenciaEmpresaLogada().getMensagemCupom());

		return param;
	}

	public boolean isImprimirA4() {
		return imprimirA4;
	}

	public void setImprimirA4(boolean imprimirA4) {
		this.imprimirA4 = imprimirA4;
	}

	public TipoImpressoraEnum getTipoImpressoraDevolucao() {
		return tipoImpressoraDevolucao;
	}

	public void setTipoImpressoraDevolucao(
			TipoImpressoraEnum tipoImpressoraDevolucao) {
		this.tipoImpressoraDevolucao = tipoImpressoraDevolucao;
	}

}
