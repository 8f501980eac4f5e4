/*
 * Prints a receipt for one client credit entry, given in the constructor. When automatic printing
 * is on, execute first applies the logged company's print parameters: a custom printer, the print
 * count and, if set, a print group. It then picks the layout, using the A4 report when imprimirA4
 * is true and otherwise a thermal jrxml layout of 80 mm or 58 mm with the configured left margin.
 * getParametros supplies the entry id, the logo and the entry value written out in words.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Impressão do crédito do cliente
 */
public class ShowCreditoClienteCommand extends VelvonorReportCommand {
	
	private MovimentacaoCreditoEntrada movimentacaoCreditoEntrada;
	
	/**
	 * False by default, so the thermal layout is used unless setImprimirA4(true) is called before
	 * execute.
	 */
	private boolean imprimirA4;
	
	public ShowCreditoClienteCommand(MovimentacaoCreditoEntrada movimentacaoCreditoEntrada){
		this.movimentacaoCreditoEntrada = movimentacaoCreditoEntrada;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(isImprimirAutomaticamente()) {
			setImpressoraPersonalizada(true);
			setPrintNumber(
				ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberCreditoCliente());
		
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoCreditoCliente() != null) {
				setGrupoImpresaPersonalizada(
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoCreditoCliente());
			}
		}
		
		if(imprimirA4) {
			gerarRelatorio(Relatorios.COMPROVANTE_CREDITO);
		}else {			
			// Only IMPRESSAO_80MM picks the 80 mm layout; every other printer type falls to the 58
			// mm one.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraCreditoCliente().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.COMPROVANTE_CREDITO_80MM, 
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftCreditoCliente(), null);
			}else {
				gerarRelatorioJrxml(Relatorios.COMPROVANTE_CREDITO_58MM, 
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftCreditoCliente(), null);
			}
		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", movimentacaoCreditoEntrada.getId()); 
		param.put("IMAGEM", ImageHelper.getImagemLogo());
		// CurrencyWriterHelper turns the credit value into its written-out form for the receipt.
		param.put("VALORPOREXTENSO", CurrencyWriterHelper.write(movimentacaoCreditoEntrada.getValor()));
		return param;
	}

	public boolean isImprimirA4() {
		return imprimirA4;
	}

	public void setImprimirA4(boolean imprimirA4) {
		this.imprimirA4 = imprimirA4;
	}

}
