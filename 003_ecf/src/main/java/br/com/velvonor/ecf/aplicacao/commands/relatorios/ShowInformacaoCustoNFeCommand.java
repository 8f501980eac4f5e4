/*
 * Builds the cost report for a set of NF-e invoices and shows it in the report view. Unlike the
 * sibling commands it calls the Jasper generator directly with its own parameter map, and any
 * exception is shown to the user and logged instead of thrown. The parameters hold the company
 * footer text, logo, company id and the invoices' numbers joined by commas.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowInformacaoCustoNFeCommand extends VelvonorReportCommand {

	private List<NotaFiscal> nfes;

	private Logger log = Logger.getLogger(this.getClass());
	
	public ShowInformacaoCustoNFeCommand(final List<NotaFiscal> nfes) {
		this.nfes = nfes;
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			JasperPrint relatorio = JasperReportsGenerator.generateReport(Relatorios.RELATORIO_CUSTO_NFE, getParametros());
			getReportView().setReport(relatorio);
		} catch (Exception e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao gerar relatório", e);
			this.log.error(e);
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " - " + EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		parametros.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		parametros.put("numerosNfes", getNumeroNotaFiscal(nfes));

		return parametros;
	}

	/**
	 * Reads "numero" by reflection from each invoice's id object and skips null numbers; the
	 * separator is added only when text is already present and the current number exists. Numbers
	 * 10, null, 12 give "10, 12"; an empty list gives "".
	 */
	private String getNumeroNotaFiscal(final List<NotaFiscal> notas) {
		String result = "";
		for(NotaFiscal element : notas) {
			if(!result.isEmpty() && ReflectionHelper.getValue(element.getNotaFiscalId(), "numero") != null) {
				result += ", ";
			}

			if(ReflectionHelper.getValue(element.getNotaFiscalId(), "numero") != null) {
				result += ReflectionHelper.getValue(element.getNotaFiscalId(), "numero");
			}
		}

		return result;
	}
}
