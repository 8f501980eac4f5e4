/*
 * Generates an account statement for one customer from accounts handed to the constructor, either
 * as an A4 report or in an 80 mm layout. execute picks the path from the isA4 flag. getParametros
 * fills the header and footer, plus the logo for A4 only.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRelatorioExtratoCommand extends VelvonorReportCommand {

	private ClienteFornecedor cli;
	private boolean isA4;
	private List<ContaPagarReceber> contas;

	public ShowRelatorioExtratoCommand(ClienteFornecedor cli, boolean isA4, List<ContaPagarReceber> contas) {
		this.cli = cli;
		this.isA4 = isA4;
		this.contas = contas;
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(isA4){
			gerarRelatorio(Relatorios.EXTRATO_CONTA, "Não foi possível gerar o relatório", contas);
		}else{
			// The narrow layout goes through gerarRelatorioJrxml, with the left margin taken from
			// the logged-in company's print settings.
			gerarRelatorioJrxml(Relatorios.EXTRATO_DE_CONTAS_80MM, "Não foi possível gerar o relatório",
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftExtratoConta(), contas);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> params = new HashMap<String, Object>();
		// cli must not be null, since its name is read directly.
		params.put("cliente", cli.getNome());
		params.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getNomeFantasia() + " - "
				+ EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		// The header has two lines: trade name, " - " and formatted CNPJ, then a space, a line
		// break, a space, and "Telefone:" followed by the phone.
		params.put("cabecalho", EmpresaHelper.getEmpresaLogada().getNomeFantasia() + " - "
				+ EmpresaHelper.getEmpresaLogada().getCnpjFormatado() + " " + "\n "
				+ "Telefone:" + EmpresaHelper.getEmpresaLogada().getTelefone());
		if(isA4){
			params.put("imagem", ImageHelper.getImagemLogo());
		}
		return params;
	}

}
