/*
 * Opens the general price table dialog and, on OK, generates one of two price table reports,
 * depending on whether the logged company's preferences use the prazo value. getParametros turns
 * the dialog's display labels into the column names and sort expressions the report expects. It
 * reads pd, so it depends on execute having created the dialog first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioTabelaGeralValoresDialog;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowTabelaGeralValoresCommand extends VelvonorReportCommand {

	private JasperPrint jprint;
	/**
	 * Created in execute and read by getParametros. It is null before the first execute.
	 */
	private ParametrosRelatorioTabelaGeralValoresDialog pd;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pd = new ParametrosRelatorioTabelaGeralValoresDialog();
		if (pd.open() == Dialog.OK) {
			// The report is chosen after the dialog closes, using the logged company's preference
			// as it stands at that moment.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
				gerarRelatorio(Relatorios.TABELA_PRECOS_APRAZO, "Não foi encontrado nenhum resultado com os dados informados.");
			} else {
				gerarRelatorio(Relatorios.TABELA_PRECOS, "Não foi encontrado nenhum resultado com os dados informados.");
			}
		}
		return null;
	}

	public JasperPrint getJprint() {
		return jprint;
	}

	public void setJprint(JasperPrint jprint) {
		this.jprint = jprint;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Departamento departamento = pd.getDepartamento();
		Subdepartamento subdepartamento = pd.getSubdepartamento();
		// These defaults apply when the dialog's choice matches none of the labels tested below:
		// sort by product description and group by department.
		String ordenacao = "produto_descricao";
		String agrupamento = "departamento_descricao";
		Marca marca = pd.getMarca();
		
		Map<String, Object> param = new HashMap<String, Object>();
		
		// Labels are compared by exact text. Maior valor gives a descending unit-price sort, Menor
		// valor gives an ascending one, and any other label keeps the description default.
		// getOrdenacao must not return null, or equals throws.
		if (pd.getOrdenacao().equals("Maior valor")) {
			ordenacao = "produto_valorunitariocomercial desc";
		} else if (pd.getOrdenacao().equals("Menor valor")) {
			ordenacao = "produto_valorunitariocomercial asc";
		}
		
		// Grouping is resolved by two separate checks. Marca sets marca_descricao, and then the
		// following if/else-if can set subdepartamento_descricao or, for Lista geral,
		// produto_ativo. A label matching none of these keeps departamento_descricao.
		if (pd.getAgrupamento().equals("Marca")) {
			agrupamento = "marca_descricao";
		}
		if (pd.getAgrupamento().equals("Subdepartamento")) {
			agrupamento = "subdepartamento_descricao";
		}
		else if(pd.getAgrupamento().equals("Lista geral")){
			agrupamento = "produto_ativo";
		}
		
		// Optional filters are passed as ids, or as null when nothing was selected.
		param.put("marca", marca != null ? marca.getId() : null);
		param.put("ordenacao", ordenacao);
		param.put("agrupamento", agrupamento);
		param.put("departamento", departamento != null ? departamento.getId() : null);
		param.put("subdepartamento", subdepartamento != null ? subdepartamento.getId() : null);
		param.put("mostrarValorMinimo", pd.isMostrarValorMinimo());
		param.put("mostrarDescontoMax", pd.isMostrarDescontoMax());
		// The base class footer and company entries are merged last, so they replace any key of
		// the same name put above.
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

}
