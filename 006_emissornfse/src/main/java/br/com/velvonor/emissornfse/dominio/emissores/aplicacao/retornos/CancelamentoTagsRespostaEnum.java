/*
 * Maps each provider to the tag names of the success flag and the cancellation date in its
 * cancellation response. The two constants differ even in letter case, for example Sucesso versus
 * sucesso, so a lookup must use the exact constant.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.retornos;

public enum CancelamentoTagsRespostaEnum {

    ISS_NET("Sucesso", "DataHora"),
    EQUIPLANO("sucesso", "dtCancelamento");

    String sucesso;
    String dataCancelamento;

    CancelamentoTagsRespostaEnum(final String sucesso, final String dataCancelamento) {

        this.sucesso = sucesso;
        this.dataCancelamento = dataCancelamento;
    }

    public String getSucesso() {
        return sucesso;
    }

    public String getDataCancelamento() {
        return dataCancelamento;
    }
}
