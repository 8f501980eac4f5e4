/*
 * Shows a JasperPrint that was already filled and handed to the constructor, using the inherited
 * gerarRelatorioJasperPrint, so no template is run and getParametros returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowJasperPrintCommand extends VelvonorReportCommand{

	private JasperPrint jasperPrint;
	
	public ShowJasperPrintCommand(JasperPrint jasperPrint){
		this.jasperPrint = jasperPrint;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorioJasperPrint(jasperPrint);
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		return null;
	}
}
