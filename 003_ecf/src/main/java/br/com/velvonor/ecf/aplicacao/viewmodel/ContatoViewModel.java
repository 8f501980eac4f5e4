/*
 * Supports the contact screen on top of ContatoService. newContato builds a contact stamped with
 * the current date, the time as HH:mm and the logged-in company. getLiberarEdicao decides whether
 * a contact may be edited, asking for a password when the company preference requires it.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContatoService;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import java.util.Date;

import org.eclipse.jface.window.Window;

/**
 * Classe de controle da tela de contatos
 */
public class ContatoViewModel extends ContatoService {

    public Contato newContato() {
        Contato contato = new Contato();
        contato.setDataContato(new Date());
        contato.setHora(FormatterHelper.formatDataMask(new Date(), "HH:mm"));
        contato.setEmpresa(EmpresaHelper.getEmpresaLogada());
        return contato;
    }

    public boolean getLiberarEdicao() {
        // Contacts without an id are always editable without a password.
        if (getContato() != null && getContato().getId() == null) {
            return true;
        }
        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
        // With editarContato on, editing is allowed only when the password dialog closes with OK.
        // A missing preference or the flag off allows editing.
        if (pref != null && pref.getEditarContato()) {
            SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_CONTATO);
            if (cid.open() == Window.OK) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

}
