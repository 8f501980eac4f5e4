/*
 * Opens a report of reserved products, filtered by product, customer and a type code, for the
 * logged-in company. The no-argument constructor creates a parameter dialog, so execute shows it
 * and copies its choices into fields. The product constructor instead presets the product with
 * type 0 and no dialog, so execute goes straight to report generation. The getParametros override
 * turns whichever fields are set into the report's parameter map.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioProdutosReservadosDialog;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowProdutosReservadosCommand extends VelvonorReportCommand{

	private ClienteFornecedor cliente;
	private Produto produto;
	private Integer tipo;
	private JasperPrint jprint;
	private ParametrosRelatorioProdutosReservadosDialog prpd;
	private Map<String, Object> parametros;

	public ShowProdutosReservadosCommand(Produto produto) {
		this.produto = produto;
		this.tipo = 0;
	}

	public ShowProdutosReservadosCommand() {
		this.prpd = new ParametrosRelatorioProdutosReservadosDialog();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Built through the product constructor there is no dialog, so this step is skipped and
		// the preset fields are used; cancelling the dialog returns without any report.
		if(prpd != null)
	        if(prpd.open() == Window.OK)
	        	getParametrosDialog();
	        else
	        	return null;

		gerarRelatorio(Relatorios.RELATORIO_PRODUTOS_RESERVADOS, "Não foi encontrado nenhum produto com os dados informados.");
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
		// A fresh map is built on each call; cliente_id and produto_id are left out of it entirely
		// when unset, rather than stored as null.
		parametros = new HashMap<String, Object>();
		parametros.put("tipo", this.tipo);

		if(this.cliente != null)
			parametros.put("cliente_id", this.cliente.getId());

		if(this.produto != null)
			parametros.put("produto_id", this.produto.getId());

		parametros.put("empresa", EmpresaHelper.getEmpresaLogada());
		parametros.putAll(getParametrosRodapeWithEmpresa());
		return parametros;
	}

	private void getParametrosDialog() {
		this.produto = prpd.getProduto();
		this.cliente = prpd.getClifor();
		this.tipo = prpd.getTipo();
	}
}
