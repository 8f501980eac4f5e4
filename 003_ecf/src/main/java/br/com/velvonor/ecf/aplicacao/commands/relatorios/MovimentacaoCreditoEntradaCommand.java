/*
 * Prints store-credit vouchers for a customer through the shared report command base. execute
 * first optionally routes output to a configured custom printer, then chooses either the A4 report
 * or a thermal receipt layout. getParametros supplies the logo, display flags and voucher
 * description that the layouts read. imprimirA4 is read inside execute, so it must be set before
 * execute runs.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class MovimentacaoCreditoEntradaCommand extends VelvonorReportCommand {
	
    /**
     * Held by reference and handed unchanged to the report as its data source.
     */
    private List<MovimentacaoCreditoEntrada> vales;
    /**
     * Set only through the constructor; the other flags stay false unless their setters are
     * called.
     */
    private boolean mostrarValorVale;
    private boolean imprimirA4;
    private boolean mostrarNomeCliente;
    private boolean mostrarDataHora;
	
    public MovimentacaoCreditoEntradaCommand(List<MovimentacaoCreditoEntrada> vales, boolean mostrarValorVale) {
	this.mostrarValorVale = mostrarValorVale;
	this.vales = vales;
    }
    
    public Object execute(ExecutionEvent event) throws ExecutionException {
    // Automatic printing forces the custom printer and takes the copy count from the logged
    // company's print parameters; the print group is set only when one is configured, otherwise
    // the base command's default is kept.
    if (isImprimirAutomaticamente()) {
	    	setImpressoraPersonalizada(true);
    		setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberValeCompra());
    			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoValeCompras() != null) {
    				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoValeCompras());
    			}
	   }
		// A4 wins over the printer type; otherwise only IMPRESSAO_80MM selects the 80 mm layout,
		// and every other type falls to the 58 mm layout, both with the voucher left margin.
		if (imprimirA4) {
			gerarRelatorio(Relatorios.RELATORIO_VALE_CLIENTE, "Nenhuma duplicata vencida foi encontrada", vales);
		} else {
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraValeCompra().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.VALE_PRESENTE_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftValeCompra(), vales);
			} else {
				gerarRelatorioJrxml(Relatorios.VALE_PRESENTE_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftValeCompra(), vales);
			}
		}
		return null;
    }
    
    @Override
    protected Map<String, Object> getParametros() {
       // Keys must match the parameter names declared in the report layouts, since Jasper binds
       // parameters by name.
       Map<String, Object> map = new HashMap<>();
	map.put("imagem", ImageHelper.getImagemLogo());
	map.put("mostrarValorVale", mostrarValorVale);
    map.put("mostrarNomeCliente", mostrarNomeCliente);
    map.put("mostrarDataHora", mostrarDataHora);
    map.put("descricaoParametrizadaVale", PreferenciaHelper.getPreferenciaEmpresaLogada().getDescricaoPadraoVales());
	return map;
    }
    
    public boolean isImprimirA4() {
		return imprimirA4;
	}
    
    public void setImprimirA4(boolean imprimirA4) {
		this.imprimirA4 = imprimirA4;
	}
    
    public boolean getMostrarNomeCliente() {
		return mostrarNomeCliente;
	}
    
    public void setMostrarNomeCliente(boolean mostrarNomeCliente) {
		this.mostrarNomeCliente = mostrarNomeCliente;
	}
    
    public boolean isMostrarDataHora() {
		return mostrarDataHora;
	}
    
    public void setMostrarDataHora(boolean mostrarDataHora) {
		this.mostrarDataHora = mostrarDataHora;
	}
    
    
}
