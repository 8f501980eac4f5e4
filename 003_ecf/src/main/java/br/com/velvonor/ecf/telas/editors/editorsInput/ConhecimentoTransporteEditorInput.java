/*
 * Prepares a Cte for the CT-e emission editor; an existing Cte is simply stored. The no-argument
 * constructor builds one from the logged-in company. It requires a linked ClienteFornecedor, then
 * copies the environment and emission-form codes from the CTeWebServiceManager configuration. It
 * also sets the company, the issuer and the sending municipality, and copies the RNTRC when one is
 * present. Equality and hash code follow the wrapped Cte.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;

import org.apache.commons.lang3.StringUtils;

public class ConhecimentoTransporteEditorInput extends VelvonorEditorInputAdapter {

	private Cte cte;

	public ConhecimentoTransporteEditorInput(Cte cte) {
		this.cte = cte;
	}
	
	public ConhecimentoTransporteEditorInput() throws Exception {
		
		cte = new Cte();
		
		ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();

		// The issuer and municipality come from this record, so without it construction fails with
		// a checked Exception.
		if(cliFor == null){
			throw new Exception("Não existe um cliente/fornecedor associado à empresa. Favor verificar.");
		}
		
		CTeWebServiceManager.CTeConfig configs = CTeWebServiceManager.getInstance().getConfiguracoes();
	
		cte.setAmbiente(configs.getAmbiente().getCodigo());
		cte.setFormaEmissao(configs.getFormaEmissao().getCodigo());
		
		cte.setEmpresa(EmpresaHelper.getEmpresaLogada());
		// The issuer is reloaded by id through the service, while the municipality below still
		// comes from the company's own record.
		cte.setEmitente(new ClienteFornecedorService().find(cliFor.getId()));
		cte.setMunicipioEnvio(cliFor.getMunicipio());
		
		// A blank or null RNTRC is skipped, leaving the road modal's value untouched.
		if(StringUtils.isNotBlank(cte.getEmpresa().getRntrc()))
			cte.getModalRodoviario().setRntrc(cte.getEmpresa().getRntrc());
	}

	public Cte getCte() {
		return cte;
	}
	
	public void setCte(Cte cte) {
		this.cte = cte;
	}
	
	@Override
	public String getName() {
		return "Emissão de CT-e";
	}

	@Override
	public String getToolTipText() {
		return "Emissão de conhecimento de transporte eletrônico";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cte == null) ? 0 : cte.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConhecimentoTransporteEditorInput other = (ConhecimentoTransporteEditorInput) obj;
		if (cte == null) {
			if (other.cte != null)
				return false;
		} else if (!cte.equals(other.cte))
			return false;
		return true;
	}
}
