/*
 * Opens a parameter dialog for the sales-by-customer report and, on OK, asks the inherited report
 * call to generate VENDAS_POR_CLIENTE, passing the message to show when no sales are found.
 * getParametros reads the dialog held in the field, so gerarRelatorio must have opened that dialog
 * first. getParametros turns the dialog's selections into report keys: ids rather than objects,
 * and null for filters left unselected.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametroVendasPorClienteDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowVendasPorClienteCommand extends VelvonorReportCommand{
	
	private ParametroVendasPorClienteDialog dialog;
	private ClienteFornecedor cliente;

	public ShowVendasPorClienteCommand() {
		this.dialog = new ParametroVendasPorClienteDialog();
	}

	/**
	 * Building the command with a customer runs the whole dialog-and-report flow at once. The
	 * dialog created here is then replaced by the one gerarRelatorio creates for the same
	 * customer.
	 */
	public ShowVendasPorClienteCommand(ClienteFornecedor cliente) {
		this.cliente = cliente;
		this.dialog = new ParametroVendasPorClienteDialog(this.cliente);
		
		gerarRelatorio(cliente);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Passing null opens the dialog with no customer preset.
		gerarRelatorio((ClienteFornecedor)null);
		return null;
	}
	
	public void gerarRelatorio(ClienteFornecedor cliente) {
		dialog = new ParametroVendasPorClienteDialog(cliente);
		if( dialog.open() == Dialog.OK ) {
			
			gerarRelatorio(Relatorios.VENDAS_POR_CLIENTE, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		
		cliente = null;
		
		
	}

	@Override
	public Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<>();
		// The field keeps the dialog's customer before the dialog's own value is cleared at the
		// end of this method.
		cliente = dialog.getCliente();
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		param.put("detalhado", dialog.isDetalhado());
		param.put("SUBREPORT_DIR", reportsPath());
		
		param.put("estado", dialog.getEstadoSelecionado() != null ? dialog.getEstadoSelecionado().getId() : null);
		param.put("municipio", dialog.getMunicipioSelecionado() != null ? dialog.getMunicipioSelecionado().getId() : null);
		param.put("vendedor", dialog.getFuncionarioSelecionado() != null ? dialog.getFuncionarioSelecionado().getId() : null);
		param.put("cliente", dialog.getClienteSelecionado() != null ? dialog.getClienteSelecionado().getId() : null );
		
		// getOrdem must not be null here; any value other than "C" selects ordering by municipio.
		if(dialog.getOrdem().equals("C")) {
			param.put("ordem", "cliente");
		} else {
			param.put("ordem", "municipio");
		}
		
		// When the dialog returns no type, the key is left out of the map entirely; "T" instead
		// puts the key with a null value.
		if(dialog.getTipoRegistro() != null) {
			if(dialog.getTipoRegistro().equals("T")) {
				param.put("tipoRegistro", null);
			} else {
				param.put("tipoRegistro", dialog.getTipoRegistro());
			}
		}
		
		param.putAll(getParametrosRodapeWithEmpresa());
		dialog.setCliente(null);
		return param;
	}

}
