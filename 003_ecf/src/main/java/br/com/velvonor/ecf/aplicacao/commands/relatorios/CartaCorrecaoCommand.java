/*
 * Builds the parameter map for a correction-letter report about one invoice, then either hands it
 * to the inherited report generation or exports it to a file. The correction letter is looked up
 * once, in the constructor, so both paths use the letter text read at construction time.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoService;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CartaCorrecaoCommand extends VelvonorReportCommand {

	private CartaCorrecao carta;
	private NotaFiscal nota;

	public CartaCorrecaoCommand(NotaFiscal nota) {
		super();
		// Loaded once here; later calls to getParametros reuse this letter rather than querying
		// the service again.
		carta = new CartaCorrecaoService().getCartaCorrecaoFrom(nota);
		this.nota = nota;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		gerarRelatorio(Relatorios.CARTA_CORRECAO, "Ocorreu um erro ao gerar a carta de correção");

		return null;
	}

	public File exportarParaArquivoCartaCorrecao() {
		JasperPrint danfePrint = JasperReportsGenerator.generateReport(Relatorios.CARTA_CORRECAO, getParametros());

		return JasperReportsGenerator.exportarRelatorioParaArquivo(danfePrint, "CARTA DE CORREÇÃO");
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();

		String chave = "";

		// Without an access key the report receives an empty "chave" string rather than null.
		if (nota.getChaveAcessoSemDV() != null) {
			chave = ConstrutorJaxbAbstract.gerarChaveDeAcesso(nota.getChaveAcessoSemDV());
		}

		parametros.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// Number and series are passed as text, so both, and the invoice id itself, must be
		// non-null or toString throws.
		parametros.put("nota", nota.getNotaFiscalId().getNumero().toString());
		parametros.put("serie", nota.getNotaFiscalId().getSerie().toString());
		parametros.put("emissao", nota.getDataEmissao());
		parametros.put("conteudo", carta.getCorrecao());
		parametros.put("chave", chave);
		return parametros;
	}
}
