/*
 * Deprecated command that opens a department and subdepartment dialog and, on OK, runs the
 * products-by-department report filtered by the chosen ids, each null when nothing was chosen.
 * getParametros reads the dialog stored by execute and copies the selected department into the
 * field behind getDepartamento, so a value given to setDepartamento is replaced whenever
 * parameters are built.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioProdutosDepartamentoDialog;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

@Deprecated
public class ShowProdutosDepartamentoCommand extends VelvonorReportCommand {

	private JasperPrint jprint;
	private Departamento departamento;
	private ParametrosRelatorioProdutosDepartamentoDialog pd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pd = new ParametrosRelatorioProdutosDepartamentoDialog();
		if (pd.open() == Window.OK) 	
			gerarRelatorio(Relatorios.PRODUTOS_POR_DEPARTAMENTO, "Não foi encontrado nenhum produto com os dados informados.");
		return null;
	}
	
	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public JasperPrint getJprint() {
		return jprint;
	}

	public void setJprint(JasperPrint jprint) {
		this.jprint = jprint;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		// Overwrites the field on each call; pd must already have been set by execute.
		departamento = pd.getDepartamento();
		Subdepartamento subdepartamento = pd.getSubdepartamento();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("departamento", departamento != null ? departamento.getId() : null);
		param.put("subdepartamento", subdepartamento != null ? subdepartamento.getId() : null);
		// Footer and company entries go in last and win on any shared key.
		param.putAll(this.getParametrosRodapeWithEmpresa());
		return param;
	}
	
	
}
