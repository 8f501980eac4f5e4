/*
 * Creates service-order parameter records for the logged-in company and reads the equipment label
 * from the stored parameters.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroOrdemServicoService;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;

import java.util.List;

public class ParametroOrdemServicoViewModel extends ParametroOrdemServicoService{

	public ParametroOrdemServico newParametroOrdemServico() {
		
		ParametroOrdemServico parametroOrdemServico = new ParametroOrdemServico();
		
		parametroOrdemServico.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
		return parametroOrdemServico;
	}
	
	public String getNomeEquipamento() {
		
		// Only the first record from findAll is read. A null or empty list falls back to the label
		// "Equipamentos".
		List<ParametroOrdemServico> parametro = findAll(); 
		
		if(parametro != null && !parametro.isEmpty()){
			return parametro.get(0).getNomeEquipamento();
		}
		
		return "Equipamentos";
	}
}
