/*
 * Creates contact types for the logged-in company and decides whether the current contact type may
 * be edited. Unsaved records are always editable, and saved ones may need a password dialog
 * depending on the company preference.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.TipoContatoService;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import org.eclipse.jface.dialogs.Dialog;

public class TipoContatoViewModel extends TipoContatoService {

	public TipoContatoViewModel() {

	}

	/**
	 * The new type starts active and belongs to the logged-in company.
	 */
	public TipoContato newTipoContato() {
		TipoContato tipoContato = new TipoContato();
		tipoContato.setEmpresa(EmpresaHelper.getEmpresaLogada());
		tipoContato.setAtivo(true);
		return tipoContato;
	}

	/**
	 * A null id means the record was never saved, so editing is free. A null tipo contato skips to
	 * the preference checks. When the preference's editarContato is set, only an OK from the
	 * password dialog allows editing. If there is no preference or the flag is off, editing is
	 * allowed.
	 */
	public boolean getLiberarEdicao() {
		if ((getTipoContato() != null) && (getTipoContato().getId() == null)) {
			return true;
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getEditarContato()) {
			SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_CONTATO);
			if (dialog.open() == Dialog.OK) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}
