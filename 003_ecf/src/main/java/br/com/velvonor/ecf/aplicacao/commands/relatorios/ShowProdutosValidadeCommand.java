/*
 * Opens a product expiry-date report once its parameter dialog is confirmed, then turns the
 * dialog's choices into report parameters. getParametros reads the date range, department,
 * subdepartment and brand, and maps a one-letter grouping code to a group name. It then builds an
 * ORDER BY fragment and an extra "agrupamento" value through getOrdenacao and tipoOrdenacao. The
 * dialog field is created in execute and read by all three of those methods, so they need execute
 * to have run first.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioProdutoValidadeDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowProdutosValidadeCommand extends VelvonorReportCommand{

	private ParametrosRelatorioProdutoValidadeDialog dialog;
	private String agrupamento;
	private String ordenacao;
	private Map<String,Object> param;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametrosRelatorioProdutoValidadeDialog();
		if (dialog.open() == Window.OK){
			gerarRelatorio(Relatorios.PRODUTOS_VALIDADE,"Não foi encontrado nenhum resultado com os dados informados.");
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		// Kept in a field rather than a local because getOrdenacao writes the "agrupamento" entry
		// into this same map.
		param = new HashMap<String, Object>();
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		Departamento departamento = dialog.getDepartamento();
		Subdepartamento subdepartamento = dialog.getSubdepartamento();
		Marca marca = dialog.getMarca();
		// P and S match in either case, M only in upper case; when no code matches, "agrupar" is
		// not put at all.
		if (dialog.getAgrupar().equalsIgnoreCase("P")) {
			param.put("agrupar","departamento");
		}
		if (dialog.getAgrupar().equalsIgnoreCase("S")) {
			param.put("agrupar","subdepartamento");
		}
		if (dialog.getAgrupar().equals("M")) {
			param.put("agrupar","marca");
		}
		this.agrupamento = dialog.getAgrupar();
		this.ordenacao = dialog.getOrdem();
		// This must run after the map is created, since getOrdenacao also stores "agrupamento" in
		// it.
		param.put("ordem",this.getOrdenacao(agrupamento, ordenacao));
		param.put("departamento",departamento != null?departamento.getId():null);
		param.put("subdepartamento",subdepartamento != null?subdepartamento.getId():null);
		param.put("marca",marca != null?marca.getId():null);
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.putAll(getParametrosRodapeWithEmpresa());
		return param;
	}

	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}

	public String getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(String ordenacao) {
		this.ordenacao = ordenacao;
	}

	/**
	 * Appends the grouping column first, then the sort column. For example, grouping "S" with
	 * order "D" gives "order by subdepartamento, p.descricao" and sets agrupamento to
	 * "departamento"; groupings P and M leave agrupamento as an empty string.
	 */
	private String getOrdenacao(String tipoAgrupamento,String tipoOrdenacao){
		StringBuilder ordenacaoQuerry = new StringBuilder("order by ");
		StringBuilder agrupamentoQuerry = new StringBuilder();
		if (tipoAgrupamento != null && tipoAgrupamento.equals("P")) {
			ordenacaoQuerry.append("departamento, ");
		}
		if (tipoAgrupamento != null && tipoAgrupamento.equals("S")) {
			ordenacaoQuerry.append("subdepartamento, ");
			agrupamentoQuerry.append("departamento");
		}
		if (tipoAgrupamento != null && tipoAgrupamento.equals("M")) {
			ordenacaoQuerry.append("marca, ");
		}
		tipoOrdenacao(tipoOrdenacao, ordenacaoQuerry);
		param.put("agrupamento",agrupamentoQuerry.toString());
		return ordenacaoQuerry.toString();
	}

	/**
	 * D and DV are read from the dialog itself and matched ignoring case, while CI is read from
	 * the argument and must match exactly; a code that matches none of them appends nothing.
	 */
	private void tipoOrdenacao(String tipoOrdenacao, StringBuilder ordenacao) {
		if (dialog.getOrdem().equalsIgnoreCase("D")) {
			ordenacao.append("p.descricao");
		}
		if (dialog.getOrdem().equalsIgnoreCase("DV")) {
			ordenacao.append("p.datavalidade");
		}
		if (tipoOrdenacao.equals("CI")) {
			ordenacao.append("codigoInterno");
		}
	}
}
