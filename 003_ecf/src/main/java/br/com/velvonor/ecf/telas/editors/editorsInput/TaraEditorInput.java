/*
 * Wraps a Tara for its editor. A new one gets the logged company, reloaded through
 * EmpresaService.findEmpresa by its id rather than the object EmpresaHelper holds.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;

public class TaraEditorInput extends VelvonorEditorInputAdapter {

	private Tara tara;

	public TaraEditorInput(Tara tara) {
		this.tara = tara;
	}

	public TaraEditorInput() {
		this.tara = new Tara();
		tara.setEmpresa(new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId()));
		
	}

	public Tara getTara() {
		return tara;
	}

}
