/*
 * Prints the report of posted payable and receivable accounts from a filter dialog. execute copies
 * the confirmed choices into fields, turns the picked entities into ids and clears optional
 * filters left empty. getParametros maps the order code to a sort column. When a salesperson is
 * chosen, it also splits each of that employee's order document numbers into comma-separated id
 * lists by document type.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioContasLancadasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioContasLancadasCommand extends VelvonorReportCommand {
	private Date dataInicial;
	private Date dataFinal;
	private Long natureza;
	private Long clifor;
	private Long usuario;
	private Long grupoDespesaReceita;
	private String ordem;
	private Integer status;	
	private boolean ignoraContaParcial;
	
	private ParametrosRelatorioContasLancadasDialog dialogRelatorio;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		dialogRelatorio = new ParametrosRelatorioContasLancadasDialog();
		if(dialogRelatorio.open() == Window.OK){			
			dataInicial = dialogRelatorio.getDataInicial();
			dataFinal = dialogRelatorio.getDataFinal();

			// Optional filters left empty in the dialog are cleared, so no value from an earlier
			// run of this command is kept.
			natureza = clifor = usuario = grupoDespesaReceita = null;
			if (dialogRelatorio.getNatureza() != null) {				
				natureza = dialogRelatorio.getNatureza().getId();
			}
			if (dialogRelatorio.getClifor() != null) {				
				clifor = dialogRelatorio.getClifor().getId();
			}

			if (dialogRelatorio.getUsuario() != null) {
				usuario = dialogRelatorio.getUsuario().getId();
			}

			if (dialogRelatorio.getGrupoDespesaReceita() != null) {
				grupoDespesaReceita = dialogRelatorio.getGrupoDespesaReceita().getId();
			}
			// A null order from the dialog keeps the value from the previous run instead of
			// clearing it.
			if (dialogRelatorio.getOrdem() != null) {
				ordem = dialogRelatorio.getOrdem();
			}

			ignoraContaParcial = dialogRelatorio.isIgnoraContaParcial();
			status = dialogRelatorio.getStatus();
			// A status of 2 is passed to the report as a null TIPO, while any other status is
			// passed through unchanged.
			if(status == 2){
				status = null;
			}
			gerarRelatorio(Relatorios.RELATORIO_CONTAS_LANCADAS);

		}
		

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
        Map<String, Object> parametros = new HashMap<>();
        StringJoiner listaIdAuxiliarVenda = new StringJoiner(",");
        StringJoiner listaIdNFCe = new StringJoiner(",");
        StringJoiner listaIdNFe = new StringJoiner(",");
        
        // For example, "1" becomes contapagarreceber.datavencimento, and any code other than "0",
        // "1" or "2" sorts by contapagarreceber.datacadastro. ordem must be non-null by this
        // point.
        if (ordem.equals("0")) {
			ordem = "clifor.nomefantasia";
		} else if (ordem.equals("1")) {
			ordem = "contapagarreceber.datavencimento";
		} else if (ordem.equals("2")) {
			ordem = "natureza.descricao";
		} else {
			ordem = "contapagarreceber.datacadastro";
		}
        
		// The services are created on each call, and the employee lookup runs only when a
		// salesperson was picked in the dialog.
		if (dialogRelatorio != null && dialogRelatorio.getFuncionario() != null) {
	        FuncionarioService funcionarioService = new FuncionarioService();
	        UsuarioService usuarioService = new UsuarioService();
	        PedidoService pedidoService = new PedidoService();
	        
	        Funcionario funcionario = funcionarioService.find(dialogRelatorio.getFuncionario().getId()); 
	        List<Pedido> pedidos = pedidoService.findPedidoPorFuncionarioCadastro(funcionario.getId());

	        // With no orders, the Aux.Venda list gets a placeholder text instead of an id, while
	        // the NFC-e and NF-e lists stay empty.
	        if(pedidos.isEmpty()) {
	        	listaIdAuxiliarVenda.add("NAO TEM NENHUM PEDIDO PARA O VENDEDOR");
	        }
	        
	        // For example, "NFC-e Nº 123" splits into "NFC-e " and " 123", and after trimming
	        // "123" is added to the NFC-e list.
	        for(Pedido pedido : pedidos) {
	        	String numeroDocumento = pedido.getNumeroDocumento();
	            
            	if (numeroDocumento == null || numeroDocumento.isEmpty()) {
            		continue;
            	}
            	
            	// formato esperado: "<tipo> Nº <id>"
            	String[] partes = numeroDocumento.split("Nº");
            	
                // Documents with no "Nº", or with more than one, are skipped. "NF-e Nº" also
                // yields a single part, because split drops trailing empty strings.
                if (partes.length != 2) {
                	continue;
                }

                String tipoNota = partes[0].trim();
                String idNota = partes[1].trim();
                
                // A type other than these three matches no case and its id is dropped.
                switch (tipoNota) {
                    case "Aux.Venda":
                        listaIdAuxiliarVenda.add(idNota);
                        break;
                    case "NFC-e":
                        listaIdNFCe.add(idNota);
                        break;
                    case "NF-e":
                        listaIdNFe.add(idNota);
                        break;
                }
	        }
		}
		
		// An empty StringJoiner gives "", so a list with no ids reaches the report as an empty
		// string.
		parametros.put("listaIdAuxiliarVendaVendedor", listaIdAuxiliarVenda.toString());
		parametros.put("listaIdNFCeVend", listaIdNFCe.toString());
		parametros.put("listaIdNFeVend", listaIdNFe.toString());
		parametros.put("DATAINICIAL", dataInicial);
		parametros.put("DATAFINAL", dataFinal);
		parametros.put("NATUREZA", natureza);
		parametros.put("CLIFOR", clifor);
		parametros.put("USUARIO", usuario);
		// This relies on dialogRelatorio having been set by execute and on the dialog returning a
		// non-null origin.
		parametros.put("origem", dialogRelatorio.getOrigem().getId());
		parametros.put("GRUPO", grupoDespesaReceita);
		parametros.put("TIPO", status);
		parametros.put("ORDEM", ordem);
		parametros.put("empresas", dialogRelatorio.getEmpresas());
		// The footer joins the company's legal name and formatted CNPJ with " - ".
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial()+ " - "+ EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		parametros.put("IGNORACONTAPARCIAL", ignoraContaParcial);

		return parametros;
	}
}
