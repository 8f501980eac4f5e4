/*
 * Builds the report for the single order given to the constructor, choosing the layout from the
 * matrix flag and printer type set on the command beforehand. execute may first switch to the
 * logged company's custom print settings, then picks one of five layouts. getParametros feeds each
 * layout the order id, the logo, the payment and observation text flattened into strings, and two
 * company preferences. exportarRelatorioParaArquivo builds the same parameters but always uses the
 * standard layout, and exports to a file instead.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.pedido.ParcelaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowPedidoCommand extends VelvonorReportCommand {

	private Pedido pedido;
	
	private static final String MENSAGEM_ERRO = "Não foi encontrado nenhum pedido com os dados informados.";

	private boolean imprimirA4;
	
	private boolean imprimirMatricial;
	
	/**
	 * Must be set before execute whenever imprimirMatricial is false, since the layout choice
	 * compares it directly.
	 */
	TipoImpressoraEnum tipoImpressora;

	public ShowPedidoCommand(Pedido p) {
		this.pedido = p;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Automatic printing takes the print number and, if configured, the print group from the
		// logged company's print parameters; a null group skips that call, so no custom group is
		// set here.
		if (isImprimirAutomaticamente()) {
			setImpressoraPersonalizada(true);
			setPrintNumber(ParametroImpressaoHelper
					.getParametroImpressaoEmpresaLogada()
					.getPrintNumberPedido());
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
					.getGrupoImpressaoPedido() != null) {
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper
						.getParametroImpressaoEmpresaLogada()
						.getGrupoImpressaoPedido());
			}
		}
		
		// The matrix flag takes precedence over printer type. Otherwise, A4 uses the economic or
		// the full order layout depending on a company setting, 80MM renders from the jrxml with
		// the company's left margin, and any other type falls back to the 58 layout.
		if (imprimirMatricial)
			gerarRelatorio(Relatorios.PEDIDO_MATRICIAL, MENSAGEM_ERRO);
		else 
			if (tipoImpressora.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.isGerarRelatorioPedidoEconomico())
					gerarRelatorio(Relatorios.PEDIDO_ECONOMICO, MENSAGEM_ERRO);
				else
					gerarRelatorio(Relatorios.PEDIDO, MENSAGEM_ERRO);
			}
			else
				if (tipoImpressora.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) 
					gerarRelatorioJrxml(Relatorios.PEDIDO_80MM, MENSAGEM_ERRO, 
							ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftPedido()
							,null);
				else
					gerarRelatorio(Relatorios.PEDIDO_58, MENSAGEM_ERRO);
		return null;
	
	}

	@Override
	protected Map<String, Object> getParametros() {
		// SUBREPORT_DIR points the layouts at reportsPath() so they can resolve their subreports.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", pedido.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("detalhePagamento", getDetalhesPagamento());
		param.put("observacoes", getDetalhesObservacoes());
		param.put("SUBREPORT_DIR",reportsPath());
		param.put("imprimir_localizacao", PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirLocalizacaoProdutoPedido());
		param.put("utilizarNcmPedido", PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarNcmPedido());
		return param;
	}

	/**
	 * Flattens the payment forms into one string. Each form is its description, a space and its
	 * value in the default locale's currency format, then one line per installment as "Parc.
	 * <number>-<due date> - <value>". A newline separates forms but none follows the last, so one
	 * form without installments gives a single line, and no forms give an empty string.
	 */
	private String getDetalhesPagamento() {

		StringBuilder pagamento = new StringBuilder();
		
		for (int i = 0; i < pedido.getFormasPagamento().size(); i++) {
			pagamento.append(pedido.getFormasPagamento().get(i).getForma().getDescricaoForma());
			pagamento.append(" ");
			pagamento.append(NumberFormat.getCurrencyInstance().format(
					pedido.getFormasPagamento().get(i).getValor()));
			if (pedido.getFormasPagamento().get(i).getParcelas() != null && !pedido.getFormasPagamento().get(i).getParcelas().isEmpty()) {
				for(ParcelaPagamentoPedido parcela : pedido.getFormasPagamento().get(i).getParcelas()){
					pagamento.append(System.lineSeparator());
					pagamento.append((new StringBuilder("Parc. ".concat(parcela.getNumeroParcela().toString()))).append("-").append(FormatterHelper.formatDate(parcela.getDataVencimento())).append(" - ").append(NumberFormat.getCurrencyInstance().format(parcela.getValor())).toString());
					
				}
				
			}
			if ((i + 1) != pedido.getFormasPagamento().size())
				pagamento.append(System.lineSeparator());
			
			
		}

		return pagamento.toString();
	}
	
	/**
	 * Joins the trimmed payment observations, skipping forms whose observation is null; a newline
	 * follows each one except the one from the last form. With no observations the result is
	 * empty.
	 */
	private String getDetalhesObservacoes() {
		StringBuilder observacao = new StringBuilder();
		
		for (int i = 0; i < pedido.getFormasPagamento().size(); i++) {
			if (pedido.getFormasPagamento().get(i).getObservacaoPagamento() != null){
				observacao.append(pedido.getFormasPagamento().get(i).getObservacaoPagamento().trim());
				if ((i + 1) != pedido.getFormasPagamento().size())
					observacao.append("\n");
			}
				
		}
		
		if (observacao.toString() == null){
			return "";
		}
		return observacao.toString();
	}

	
	
	public boolean isImprimirA4() {
		return imprimirA4;
	}

	public void setImprimirA4(boolean imprimirA4) {
		this.imprimirA4 = imprimirA4;
	}

	public boolean isImprimirMatricial() {
		return imprimirMatricial;
	}

	public void setImprimirMatricial(boolean imprimirMatricial) {
		this.imprimirMatricial = imprimirMatricial;
	}

	/**
	 * Always renders Relatorios.PEDIDO, whatever the printer type or matrix flag, and names the
	 * file after the order number; for example, order 15 gives "Pedido No. 15".
	 */
	public File exportarRelatorioParaArquivo(){
		JasperPrint pedidoPrint = JasperReportsGenerator.generateReport(Relatorios.PEDIDO, getParametros());
		return JasperReportsGenerator.exportarRelatorioParaArquivo(pedidoPrint, 
				 new StringBuilder("Pedido No. ").append(pedido.getNumeroPedido().toString()).toString());
	}

	public TipoImpressoraEnum getTipoImpressora() {
		return tipoImpressora;
	}

	public void setTipoImpressora(TipoImpressoraEnum tipoImpressora) {
		this.tipoImpressora = tipoImpressora;
	}
	
	
	
}
