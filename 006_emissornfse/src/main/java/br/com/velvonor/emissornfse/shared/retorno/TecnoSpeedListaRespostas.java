/*
 * Collects TecnoSpeedResposta objects in call order so that several replies can travel together as
 * one IConsultaNfseResposta.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultaNfseResposta;

import com.google.common.collect.Lists;

import java.util.List;

public class TecnoSpeedListaRespostas implements IConsultaNfseResposta {

    private List<TecnoSpeedResposta> respostas;

    public TecnoSpeedListaRespostas() {
        this.respostas = Lists.newArrayList();
    }

    public List<TecnoSpeedResposta> getRespostas() {
        return respostas;
    }

    public void addResposta(TecnoSpeedResposta tecnoSpeedResposta) {
        // Recreates the list if it is ever null; null and duplicate replies are appended as given.
        if (respostas == null)
            this.respostas = Lists.newArrayList();

        this.respostas.add(tecnoSpeedResposta);
    }
}
