/*
 * Opens a filter dialog and, on OK, runs the products-below-minimum report with the chosen
 * department, subdepartment, brand and supplier ids plus grouping and ordering settings.
 * getParametros reads everything from the dialog kept by execute, turns the dialog's grouping code
 * into a group name and builds an order-by fragment. getOrdenacao also writes the agrupamento
 * entry into the shared param field, so param must exist before it runs. Footer and company
 * entries are merged last.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioProdutoAbaixoMinimoDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowProdutosAbaixoMinimoCommand extends VelvonorReportCommand {
	
	private ParametrosRelatorioProdutoAbaixoMinimoDialog dialog;
	private String agrupamento;
	private String ordenacao;
	private Map<String, Object> param;
	private ClienteFornecedor fornecedor;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		 dialog = new ParametrosRelatorioProdutoAbaixoMinimoDialog();
		 if (dialog.open() == Window.OK) 	
			 gerarRelatorio(Relatorios.PRODUTOS_ABAIXO_MINIMO, "Não foi encontrado nenhum resultado com os dados informados.");
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		
		// Recreated on every call so entries from a previous run do not linger; it must exist
		// before getOrdenacao, which writes into it.
		param = new HashMap<String, Object>();
		Departamento departamento = dialog.getDepartamento();
		Subdepartamento subdepartamento = dialog.getSubdepartamento();
		Marca marca = dialog.getMarca();
		ClienteFornecedor fornecedor = dialog.getFornecedor();
	
		//Seta Jasper para agrupar os produto selecionados
		if (dialog.getAgrupar().equalsIgnoreCase("P")) {
			param.put("agrupar", "departamento");
		}
		if (dialog.getAgrupar().equalsIgnoreCase("S")) {
			param.put("agrupar", "subdepartamento");
		}
		if (dialog.getAgrupar().equalsIgnoreCase("M")) {
			param.put("agrupar", "marca");
		}
		// Unlike the three codes above, SA is compared case-sensitively.
		if(dialog.getAgrupar().equals("SA")) {
			param.put("agrupar", "produto");
		}
		
		//chama os metodos para ordenar as querry 
		agrupamento = dialog.getAgrupar();
		ordenacao = dialog.getOrdem();
		
		param.put("ordem", getOrdenacao(agrupamento, ordenacao));
		param.put("departamento", departamento != null ? departamento.getId() : null);
		param.put("subdepartamento", subdepartamento != null ? subdepartamento.getId() : null);
		param.put("marca", marca != null ? marca.getId() : null);
		param.put("fornecedor", fornecedor != null ? fornecedor.getId() : null);
		// Added last, so any key the footer map shares with the entries above replaces them.
		param.putAll(this.getParametrosRodapeWithEmpresa());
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
	
	//Método que ordenação da consulta do relatório
	private String getOrdenacao(String tipoAgrupamento, String tipoOrdenacao) {
		// Example: grouping S with order D yields "order by subdepartamento, p.descricao" and
		// agrupamento "departamento"; grouping SA adds no column but sets agrupamento to
		// "produto".
		StringBuilder ordenacaoQuerry = new StringBuilder("order by ");
		StringBuilder agrupamentoQuerry = new StringBuilder();
		if (tipoAgrupamento != null && tipoAgrupamento.equals("P"))
			ordenacaoQuerry.append("departamento, ");
		if (tipoAgrupamento != null && tipoAgrupamento.equals("S")) {
			ordenacaoQuerry.append("subdepartamento, ");
			agrupamentoQuerry.append("departamento");
		}
		if (tipoAgrupamento != null && tipoAgrupamento.equals("M"))
			ordenacaoQuerry.append("marca, ");
		if (tipoAgrupamento != null && tipoAgrupamento.equals("SA")){
			agrupamentoQuerry.append("produto");
		}
		tipoOrdenacao(tipoOrdenacao, ordenacaoQuerry);
		param.put("agrupamento", agrupamentoQuerry.toString());
		
		return ordenacaoQuerry.toString();
	}
	
	//Complemento do método getOrdenacao()
	private void tipoOrdenacao(String tipoOrdenacao, StringBuilder ordenacao) {
		// The D check reads the dialog directly and ignores case, while CI is checked on the
		// argument and is case-sensitive; the two codes exclude each other, so at most one column
		// is appended.
		if (dialog.getOrdem().equalsIgnoreCase("D"))
			ordenacao.append("p.descricao");
		if (tipoOrdenacao.equals("CI"))
			ordenacao.append("codigoInterno");
		}
}
