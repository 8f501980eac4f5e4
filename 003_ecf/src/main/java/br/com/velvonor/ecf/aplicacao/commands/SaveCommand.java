package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.telas.dialogs.FinalizarContaGourmetDialog;
import br.com.velvonor.ecf.telas.editors.AuxiliarServicoEditor;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ConhecimentoTransporteEditor;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.OrdemServicoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.UsuarioEditor;
import br.com.velvonor.ecf.telas.views.relatorios.VelvonorReportView;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for the save command: checks editor-specific rules, asks for confirmation and then saves
 * the active editor; report views are saved instead through their viewer.
 */
public class SaveCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando salvar iniciando...");

		// Null when no editor is active, so the instanceof test below then takes the report
		// branch.
		IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
		if (editorPart instanceof VelvonorEditor) {
			VelvonorEditor editor = VelvonorEditor.class.cast(editorPart);

			// Se for emitir a nota fiscal
			if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
				NotaFiscalEditor editorNfe = (NotaFiscalEditor) editorPart;

				// se o retorno da nota fiscal for uma das condições abaixo,
				// não salvar o registro
				if (Arrays.asList("100", "101", "102").contains(editorNfe.getViewModel().getNotaFiscal().getCodigoRetorno()) || !editorNfe.bloquearBtnSalvar()) {
					return null;
				}

			}

			// Se for emitir CTe
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.EmitirCTeEditor")) {
				ConhecimentoTransporteEditor editorCte = (ConhecimentoTransporteEditor) editorPart;

				// Condição para estados não permitidos para salvar registro
				if (Arrays.asList("100", "101", "102", "150").contains(editorCte.getViewModel().getCte().getCodigoRetorno())) {
					return null;
				}
			}

			// se o retorno for uma das opções abaixo,
			// nao deixar salvar o registro
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
				PontoDeVendaNfcEditor editorPdvNfc = (PontoDeVendaNfcEditor) editorPart;

				// opções de estados não permitidos
				if (Arrays.asList("100", "101", "102").contains(editorPdvNfc.getViewModel().getNotaFiscalConsumidor().getCodigoRetorno())) {
					return null;
				}
				// não foi informado nenhuma forma de pagamento.
				else if (editorPdvNfc.getViewModel().getNotaFiscalConsumidor().getFormasPagamentos() == null || editorPdvNfc.getViewModel().getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
					return null;
				}
				// verificando se o valor pago é menor que o total da venda
				else if (editorPdvNfc.getViewModel().getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
					return null;
				}
				// verifica regras de acesso ao doSaveAs
				else if (!editorPdvNfc.isSaveAsAllowed()) {
					return null;
				}
			}
			// verifica se existe formas de pgto
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
				PontoDeVendaNfcEditor editorPdvNfc = (PontoDeVendaNfcEditor) editorPart;

				// opções de estados não permitidos
				if (Arrays.asList("100", "101", "102").contains(editorPdvNfc.getViewModel().getNotaFiscalConsumidor().getCodigoRetorno())) {
					return null;
				}
				// não foi informado nenhuma forma de pagamento.
				else if (editorPdvNfc.getViewModel().getNotaFiscalConsumidor().getFormasPagamentos() == null || editorPdvNfc.getViewModel().getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
					return null;
				}
				// verificando se o valor pago é menor que o total da venda
				else if (editorPdvNfc.getViewModel().getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
					return null;
				}
			}
			// verifica se existe formas de pgto
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
				AuxiliarVendaEditor editorAuxVenda = (AuxiliarVendaEditor) editorPart;
				// não foi informado nenhuma forma de pagamento.
				if (editorAuxVenda.getViewModel().getAuxiliarVenda().getFormasPagamento() == null || editorAuxVenda.getViewModel().getAuxiliarVenda().getFormasPagamento().isEmpty()) {
					return null;
				}

				// verificando se o valor pago é menor que o total da venda
				else if (editorAuxVenda.getViewModel().getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
					return null;
				}
			}

			// não permitir salvar ordem de serviço cancelada
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrdemServicoEditor")) {
				OrdemServicoEditor editorOrdem = (OrdemServicoEditor) editorPart;
				if (editorOrdem.isCancelado()) {
					return null;
				}
			}

			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.consignacaoEditor")) {
				ConsignacaoEditor editorConsignacao = (ConsignacaoEditor) editorPart;
				if (editorConsignacao.isCancelada() || editorConsignacao.isConcluida()) {
					return null;
				}
			}

			// não permitir salvar devolução ou troca de produto
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor")) {
				DevolucaoTrocaProdutoEditor editorDevolucao = (DevolucaoTrocaProdutoEditor) editorPart;
				if (!editorDevolucao.isPermitirSalvar()) {
					return null;
				}
			}

			// regras de permissão de salvamento
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {
				// The cast sits inside the try, but only ParametrosGourmetException is caught; a
				// missing parameter record shows an error and then falls through to the
				// confirmation below.
				try {
					ContaGourmetEditor contaGourmetEditor = (ContaGourmetEditor) editorPart;
					if (!contaGourmetEditor.isAberta()) {
						return null;
					}
					ParametroGourmet parametroGourmet = EmpresaHelper.getParametrosGourmetEmpresaLogada();
					// With automatic saving on, the record is saved without the yes/no question,
					// and the method returns early, so the finalizar-conta dialog check at the end
					// is skipped.
					if (parametroGourmet.isSalvamentoAutomatico()) {
						editor.doSave(Job.getJobManager().createProgressGroup());
						return null;
					}
				} catch (ParametrosGourmetException e) {
					log.error("Não existe parâmetros do gourmet para empresa", e);
					MessageHelper.openErrorStatus("Não encontrado os parâmetros do gourmet", e.getMessage());
				}
			}

			// nao permitir salvar formulário caso a opção checarPapeis estiver
			// desmarcada
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.usuarioEditor")) {
				UsuarioEditor editorUsuario = (UsuarioEditor) editorPart;
				if (!editorUsuario.getViewModel().isChecarPapeis()) {
					return null;
				}
			}

			// regras de permissão de salvamento
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")) {
				PedidoEditor editorPedido = (PedidoEditor) editorPart;
				// verifica se o pedido está concluído ou fechado
				if (editorPedido.isFechadoConcluido()) {
					return null;
				}
			}

			// permitir salvar registro caso o auxilar de serviço esteja
			// liberado para edição
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorAuxiliarServicoEditor")) {
				AuxiliarServicoEditor editorAuxiliar = (AuxiliarServicoEditor) editorPart;
				if (!editorAuxiliar.getViewModel().getAuxiliarLiberadoEdicao()) {
					return null;
				}
			}

			// crédito de cliente não é salvo por este comando
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.creditoClienteEditor")) {
				return null;
			}

			// Only a return value of YES_ID from the question saves; any other answer leaves the editor
			// unchanged.
			if (MessageHelper.openQuestionYesNo("Tem certeza que deseja salvar o registro?") == IDialogConstants.YES_ID) {
				editor.doSave(Job.getJobManager().createProgressGroup());
			}
		} else {
			// Assumes an active window and page exist; only the active part is tested for null.
			final IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
			if (activePart != null) {
				if ("br.com.velvonor.ecf.genericReport".equals(activePart.getSite().getId())) {
					// Saving the report runs on a separate thread, so execute returns before the
					// file dialog finishes.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							log.debug("Abrindo dialog para selecionar local pra salvar o relatório");
							VelvonorReportView gr = (VelvonorReportView) activePart;
							gr.getJasperviewer().salvarRelatorio();
						}
					});
					thread.start();
				}
			}
		}

		// se existir um dialog de finalizar conta gourmet
		dialogForFinalizarContaGourmet(event);

		return null;
	}

	/**
	 * When the active shell holds a FinalizarContaGourmetDialog, validates the payment, emits the
	 * auxiliary sale and closes the dialog as if OK had been pressed only when both steps succeed.
	 */
	private void dialogForFinalizarContaGourmet(ExecutionEvent event) {
		// verificar se existe algum dialogFinalizarContaGourmet aberto para
		// executar o valida pagamento e emitir
		Shell active = HandlerUtil.getActiveShell(event);
		if (active.getData() instanceof FinalizarContaGourmetDialog) {
			FinalizarContaGourmetDialog dialog = ((FinalizarContaGourmetDialog) active.getData());
			// se estiver tudo ok com pagamento, imprimir auxilia venda
			if (dialog.getViewModel().validarPagamentoEmissao()) {
				// se a impressão auxiliar vinda for um sucesso
				if (dialog.getViewModel().emitirAuxiliarVenda().isOK()) {
					// irá simular o ok
					dialog.superOkPressed();
				}
			}
		}
	}

}
