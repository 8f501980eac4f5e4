/*
 * Prints the vouchers summary in an 80mm, 58mm or A4 layout. With a caixa from the constructor, no
 * dialog is shown and the company's cash-closing parameters choose the layout. Without one, the
 * dialog's printer type chooses it. The left margin always comes from the cash-closing parameters.
 * getParametros sends the period as formatted text, taken from the caixa or from the dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioResumoValesDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioResumoValesCommand extends VelvonorReportCommand {

	private Logger log = Logger.getLogger(ShowRelatorioResumoValesCommand.class);
	/**
	 * Set only by the one-argument constructor; a non-null value selects the path with no dialog
	 * in execute.
	 */
	private Caixa caixa;
	private ParametroRelatorioResumoValesDialog dialog;

	public ShowRelatorioResumoValesCommand(Caixa caixa) {
		super();
		this.caixa = caixa;
	}
	public ShowRelatorioResumoValesCommand() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Each getParametrosFechamentoCaixa call here may throw ParametroFechamentoCaixaException;
		// the catch below logs it and no report is produced.
		if (caixa != null){
			try {
				if (EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumovales().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VALES_80MM, "Nenhum vale encontrado com os parâmetros informados.",
							EmpresaHelper.getParametrosFechamentoCaixa().getMargemLeftResumoVales(), null, false);
				} else if (EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumovales().equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VALES_58MM, "Nenhum vale encontrado com os parâmetros informados.",
							EmpresaHelper.getParametrosFechamentoCaixa().getMargemLeftResumoVales(), null, false);
				} else {
					// Any saved model other than 80mm or 58mm prints on A4.
					gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VALES_A4, "Nenhum vale encontrado com os parâmetros informados.",
							EmpresaHelper.getParametrosFechamentoCaixa().getMargemLeftResumoVales(), null, false);
				}
			} catch (ParametroFechamentoCaixaException e) {
				log.error(e.getMessage(), e);
			}
		} else {
			// The dialog exists only on this path, which is how getParametros knows to read dates
			// from the dialog instead of from caixa.
			dialog = new ParametroRelatorioResumoValesDialog();
			if (dialog.open() == Window.OK){
				try {
					// Calls on the dialog path leave out the trailing false argument used on the
					// caixa path.
					if (dialog.getTipo().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
						gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VALES_80MM, "Nenhum vale encontrado com os parâmetros informados.",
								EmpresaHelper.getParametrosFechamentoCaixa().getMargemLeftResumoVales(), null);
					} else if (dialog.getTipo().equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
						gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VALES_58MM, "Nenhum vale encontrado com os parâmetros informados.",
								EmpresaHelper.getParametrosFechamentoCaixa().getMargemLeftResumoVales(), null);
					} else {
						// As on the caixa path, any printer type other than 80mm or 58mm falls
						// back to A4.
						gerarRelatorioJrxml(Relatorios.RELATORIO_RESUMO_VALES_A4, "Nenhum vale encontrado com os parâmetros informados.",
								EmpresaHelper.getParametrosFechamentoCaixa().getMargemLeftResumoVales(), null);
					}
				} catch (ParametroFechamentoCaixaException e) {
					log.error(e.getMessage(), e);
				}
			}
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {

		Map<String, Object> param = new HashMap<String, Object>();
		if (dialog == null){
			// Both caixa dates must be non-null, because SimpleDateFormat.format throws on null,
			// so this path expects a caixa that has been closed.
			param.put("periodoInicial", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(caixa.getDataAbertura()));
			param.put("periodoFinal", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(caixa.getDataFechamento()));
		} else {
			param.put("periodoInicial", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dialog.getDataInicial()));
			param.put("periodoFinal", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dialog.getDataFinal()));
		}

		// The footer entries are added last, so a footer key with the same name as a period key
		// would replace it.
		param.putAll(getParametrosRodapeWithEmpresa());

		return param;
	}

}
