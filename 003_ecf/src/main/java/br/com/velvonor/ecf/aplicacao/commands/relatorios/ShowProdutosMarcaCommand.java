/*
 * Deprecated command that opens a brand dialog and, on OK, runs the products-by-brand report with
 * the chosen brand's id, or null when none is chosen, plus the footer and company entries.
 * getParametros reads the dialog stored by execute and copies the brand into the field behind
 * getMarca, replacing anything given to setMarca.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioProdutosMarcaDialog;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

@Deprecated
public class ShowProdutosMarcaCommand extends VelvonorReportCommand {
	
	private JasperPrint jprint;
	private Marca marca;
	private ParametrosRelatorioProdutosMarcaDialog pd;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pd = new ParametrosRelatorioProdutosMarcaDialog();
		if (pd.open() == Window.OK) 	
			gerarRelatorio(Relatorios.PRODUTOS_POR_MARCA, "Não foi encontrado nenhum produto com os dados informados.");
		return null;
	}

	public JasperPrint getJprint() {
		return jprint;
	}

	public void setJprint(JasperPrint jprint) {
		this.jprint = jprint;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		// Requires execute to have created pd; the field is refreshed on every call.
		marca = pd.getMarca();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("marca", marca != null ? marca.getId() : null);
		param.putAll(this.getParametrosRodapeWithEmpresa());
		return param;
	}

}
