/*
 * Prints or exports a single service order. execute first applies the company's automatic-printing
 * settings (custom printer, copy count, print group), then picks a layout. In A4 mode that is a
 * pre-order, economic or standard layout; otherwise it is an 80 mm or 58 mm thermal layout with
 * the configured left margin. Every path feeds getParametros, which passes the order id, the logo,
 * the barcode flag and whether one technician covers all services. exportarRelatorioParaArquivo
 * does not go through execute and always renders the standard layout to a file.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrdemServicoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowRelatorioOrdemServicoCommand extends VelvonorReportCommand {
	/**
	 * Defaults to A4, so callers that never call setImprimirA4 get a page layout; set it to false
	 * before execute to get a thermal layout.
	 */
	private boolean imprimirA4 = true;
	private OrdemServico ordemServico;
	private ModeloOrdemServicoEnum modeloOrdem;

	public ShowRelatorioOrdemServicoCommand(final OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}
	
	public ShowRelatorioOrdemServicoCommand(final OrdemServico ordemServico, final ModeloOrdemServicoEnum modeloOrdem) {
		this.ordemServico = ordemServico;
		this.modeloOrdem = modeloOrdem;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(isImprimirAutomaticamente()){
			setImpressoraPersonalizada(true);
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberOrdemServico());
			
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrdemServico() != null) {
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoOrdemServico());
			}
		}
		
		if(imprimirA4){
			// The pre-order layout takes priority over the economic setting. modeloOrdem is null
			// when the one-argument constructor was used, so that case falls through to the
			// company setting.
			if(ModeloOrdemServicoEnum.PRE_ORDEM_SERVICO.equals(modeloOrdem))
				gerarRelatorio(Relatorios.PRE_ORDEM_SERVICO, "Não foi encontrado nenhuma pré ordem de serviço com os dados informados.");
			else if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirOrdemServicoEconomico())
				gerarRelatorio(Relatorios.ORDEM_SERVICO_ECONOMICO, "Não foi encontrado nenhuma ordem de serviço com os dados informados.");
			else 
				gerarRelatorio(Relatorios.ORDEM_SERVICO, "Não foi encontrado nenhuma ordem de serviço com os dados informados.");
		} else {
			// Any printer type other than the 80 mm one falls through to the 58 mm layout.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrdemServico().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.ORDEM_SERVICO_80MM, "Não foi encontrado nenhuma ordem de serviço com os dados informados.", 
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftOrdemServico(), null);
			}else{
				gerarRelatorioJrxml(Relatorios.ORDEM_SERVICO_58MM, "Não foi encontrado nenhuma ordem de serviço com os dados informados.", 
						ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftOrdemServico(), null);
			}
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", ordemServico.getId());
		param.put("imagem", ImageHelper.getImagemLogo());
		param.put("codigoBarras", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirCodigodeBarras());
		param.put("responsavelGeral", verificaResponsavelGeral());
		
		return param;
	}
	
	//Verifica se todos os técnicos responsáveis dos serviçoes da OS são os mesmos
	private boolean verificaResponsavelGeral(){
		if(!ordemServico.getServicosOrdem().isEmpty()){
			Funcionario responsavel = ordemServico.getServicosOrdem().get(0).getResponsavel();
			// Items are compared only by responsible id, and items without a responsible are
			// skipped. With responsibles [A, null, A] the result is true, and with [A, B] it is
			// false. If the first item has no responsible, the result is always true.
			for(ItemOrdemServico item : ordemServico.getServicosOrdem()){
				if(responsavel != null && item.getResponsavel() != null && !item.getResponsavel().getId().equals(responsavel.getId()))
					return false;
			}
		}
		
		return true;
	}
	
	public boolean isImprimirA4() {
		return imprimirA4;
	}
	
	public void setImprimirA4(boolean imprimirA4) {
		this.imprimirA4 = imprimirA4;
	}

	public File exportarRelatorioParaArquivo() {
		// Uses the standard layout whatever imprimirA4, modeloOrdem or the economic setting say.
		// The file name comes from the order number, so order 15 gives "O.S. No. 15".
		JasperPrint danfePrint = JasperReportsGenerator.generateReport(Relatorios.ORDEM_SERVICO, getParametros());
		
		StringBuilder stringBuilder = new StringBuilder("O.S. No. ");
		stringBuilder.append(ordemServico.getNumeroOrdem().toString());
		
		return JasperReportsGenerator.exportarRelatorioParaArquivo(danfePrint, stringBuilder.toString());
	}
}
