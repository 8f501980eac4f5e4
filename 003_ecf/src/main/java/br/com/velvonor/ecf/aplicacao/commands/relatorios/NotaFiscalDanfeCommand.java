/*
 * Produces the DANFE report for the one note passed to the constructor. execute reads the logged
 * company's print parameters and may ask whether to print, view or cancel. It then sets the
 * inherited printer fields to match and passes a one-element list to gerarRelatorio. getParametros
 * fills the report parameters from company preferences and the same note, including the
 * client-credit text. exportarRelatorioParaArquivo reuses those parameters to write a file without
 * any prompt.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class NotaFiscalDanfeCommand extends VelvonorReportCommand {
	/**
	 * Every method except the boleto export and setPrintNumber dereferences this note, so a null
	 * note makes them throw.
	 */
	private NotaFiscal notaFiscal;

	public NotaFiscalDanfeCommand(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<NotaFiscal> notas = Lists.newArrayList();
		notas.add(notaFiscal);

		int qtde = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getQuantidadeItensFocoDialogImpressao();

		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir()) {
			// The last argument is true only when the note has fewer items than qtde: with qtde
			// 10, a 3-item note passes true and a 10-item note passes false.
			int opcao = MessageHelper.openQuestionCustom("O que deseja fazer?", "Imprimir",
					ImageEnum.ICONE_IMPRESSORA.getImage(), "Visualizar", ImageEnum.ICONE_RELATORIO.getImage(),
					"Cancelar", ImageEnum.ICONE_CANCELAR.getImage(), notaFiscal.getItensNotaFiscal().size() < qtde);

			// o usuário deseja imprimir o relatório escolhido de forma direta (em uma impressora parametrizada)
			if (opcao == 1000) {
				setImpressoraPersonalizada(true);
				setGrupoImpresaPersonalizada(
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfe());
				setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberDanfe());
			}
			// o usuário deseja cancelar a impressão
			else if (opcao == 1002) {
				// Returning here skips both the title and the report call. Any option other than
				// 1000 or 1002 skips both branches and leaves the printer fields as they were.
				return null;
			}
			// caso contrário, o usuário deseja visualizar o relatorio
		}
		// se o usuário especificou "imprimir diretamente" na parametrização de preferências
		else if (isImprimirAutomaticamente()) {
			// Applies the same DANFE settings as the print choice without asking, except that a
			// null group is not passed to the setter.
			setImpressoraPersonalizada(true);
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfe() != null) {
				setGrupoImpresaPersonalizada(
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfe());
			}
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberDanfe());
		}

		// Gives 'DANFE-<numero>-<serie>': number 123 and series 1 give 'DANFE-123-1'.
		String titulo = new StringBuilder("DANFE-").append(notaFiscal.getNotaFiscalId().getNumero()).append("-")
				.append(notaFiscal.getNotaFiscalId().getSerie()).toString();

		gerarRelatorio(RelatoriosEnum.DANFE, "Não foi possível gerar a DANFE", notas, titulo);
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<>();
		parametros.put("SUBREPORT_DIR", reportsPath());
		parametros.put("mensagemCupom", PreferenciaHelper.getPreferenciaEmpresaLogada().getMensagemCupom());
		// The report receives the inverse of isOcultarInfoAdicional under this key.
		parametros.put("SHOWINFOADICIONAL",
				!PreferenciaHelper.getPreferenciaEmpresaLogada().isOcultarInfoAdicional());
		parametros.put("Imagem", ImageHelper.getImagemLogo());
		parametros.put("isVendaAPrazo", notaFiscal.isVendaAPrazo());
		parametros.put("isRetirada", notaFiscal.isRetirada());

		// The tax-code column label follows the company's regime: 'CSOSN' for Simples Nacional,
		// 'CST' otherwise.
		if (EmpresaHelper.isEmpresaSimplesNacional()) {
			parametros.put("CST_CSOSN", "CSOSN");
		} else {
			parametros.put("CST_CSOSN", "CST");
		}
		parametros.put("informacaoCredito", getPagamentoCreditoClienteString());
		return parametros;
	}

	/**
	 * The parameters and the file name come from the note held by the command, not from the list.
	 * The file is named 'DANFE-' plus that note's access key, whatever the list contains.
	 */
	public File exportarRelatorioParaArquivo(List<NotaFiscal> listaNotaFiscal) {
		JasperPrint danfePrint = JasperReportsGenerator.generateReport(RelatoriosEnum.DANFE, getParametros(),
				listaNotaFiscal);
		return JasperReportsGenerator.exportarRelatorioParaArquivo(danfePrint,
				new StringBuilder("DANFE-").append(notaFiscal.getNumeroChaveAcesso()).toString());
	}

	/**
	 * Ignores the held note and returns the file from a new BoletoGeradoViewModel's
	 * gerarJasperPrintBoleto for the given list.
	 */
	public File exportarRelatorioBoletoParaArquivo(List<BoletoGerado> listaBoletos) throws InterruptedException {
		BoletoGeradoViewModel view = new BoletoGeradoViewModel();
		return view.gerarJasperPrintBoleto(listaBoletos);
	}

	/**
	 * Walks the note's payment forms in order and appends one sentence per client-credit payment,
	 * with the client's name and current credit balance. A client already seen is skipped through
	 * the list's equals-based contains. Sentences are joined with no separator, so two different
	 * clients give two sentences back to back. The result is an empty string when no payment uses
	 * client credit.
	 */
	public String getPagamentoCreditoClienteString() {
		StringBuilder informacaoCredito = new StringBuilder();

		List<ClienteFornecedor> listaClientes = Lists.newArrayList();

		for (int i = 0; i < notaFiscal.getFormasPagamento().size(); i++) {
			if (notaFiscal.getFormasPagamento().get(i).getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				// Each client-credit payment must carry an outgoing credit movement with its
				// credit record and client; a null anywhere in that chain raises
				// NullPointerException.
				ClienteFornecedor cliente = notaFiscal.getFormasPagamento().get(i).getMovimentacaoCreditoSaida()
						.getCreditoCliente().getClienteFornecedor();
				if (!listaClientes.contains(cliente)) {
					informacaoCredito.append(new StringBuilder("Saldo em crédito do cliente ").append(cliente.getNome())
							.append(" disponível: R$ ").append(cliente.getCreditoCliente().getValorCredito()).toString());
					listaClientes.add(cliente);
				}
			}
		}
		if (informacaoCredito.toString().length() == 0) {
			return "";
		} else {
			return informacaoCredito.toString();
		}
	}

	@Override
	public void setPrintNumber(int printNumber) {
		super.setPrintNumber(printNumber);
	}
}
