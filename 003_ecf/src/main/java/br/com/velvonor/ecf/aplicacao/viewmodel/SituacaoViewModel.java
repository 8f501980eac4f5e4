package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;

/**
 * New states are created already tied to the logged company, in black (the colour radio buttons
 * of SituacaoDialog read it).
 */
public class SituacaoViewModel extends SituacaoService {

    public Situacao newSituacao() {
        Situacao situacao = new Situacao();
        situacao.setEmpresa(EmpresaHelper.getEmpresaLogada());
        situacao.setCor(Cores.BLACK);
        return situacao;
    }
}
