/*
 * Builds new Situacao records already tied to the logged-in company, inheriting everything else
 * from SituacaoService. It does not implement IViewModel.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;

public class SituacaoViewModel extends SituacaoService {

    public Situacao newSituacao() {
        Situacao situacao = new Situacao();
        situacao.setEmpresa(EmpresaHelper.getEmpresaLogada());
        return situacao;
    }
}
