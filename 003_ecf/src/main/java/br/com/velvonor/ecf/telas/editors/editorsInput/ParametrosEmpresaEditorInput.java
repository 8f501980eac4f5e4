/*
 * Provides the ParametrosEmpresa that an editor edits, using the service's find result or, when
 * that is null, a new record bound to the logged-in company with PIS and COFINS rates of zero and
 * an ICMS rate of 12.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametrosEmpresaService;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;

import java.math.BigDecimal;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;

public class ParametrosEmpresaEditorInput extends VelvonorEditorInputAdapter {

	private ParametrosEmpresaService parametroEmpresaService = new ParametrosEmpresaService();
	private ParametrosEmpresa parametros;

	public ParametrosEmpresaEditorInput(ParametrosEmpresa parametros) {
		this.parametros = parametros;
	}

	public ParametrosEmpresaEditorInput() {
		try {

			// A null result and a NoResultException are handled differently: the first builds
			// defaults, while the second goes to the catch block.
			ParametrosEmpresa parametro = parametroEmpresaService.find();

			if (parametro == null) {
				parametro = new ParametrosEmpresa();
				parametro.setEmpresa(EmpresaHelper.getEmpresaLogada());
				parametro.setAliquotaPis(BigDecimal.ZERO);
				parametro.setAliquotaCofins(BigDecimal.ZERO);
				// new BigDecimal(12) is an exact integer value with scale 0.
				parametro.setAliquotaIcms(new BigDecimal(12));
			}

			this.parametros = parametro;
		} catch (NoResultException e) {
			Logger.getLogger(getClass()).warn("Nenhum resultado encontrado para a empresa em questão");
			Empresa empresaLogada = EmpresaHelper.getEmpresaLogada();
			parametroEmpresaService.getParametrosEmpresa().setEmpresa(empresaLogada);
		}
	}

	public ParametrosEmpresa getParametro() {
		return parametros;
	}

	public void setParametros(ParametrosEmpresa parametros) {
		this.parametros = parametros;
	}

}
